package com.belratia.msg.division.output;

import com.belratia.common.log.AppMessage;
import com.belratia.common.log.BizTranException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * Unites the divided outputs of a tagged fixed-record (FIX_TAG) message.
 */
public class FixTagUnioner {

    /** Position: before the first body */
    private static final int STATE_BEFORE_BODY = 1;

    /** Position: in the bodies */
    private static final int STATE_IN_BODY = 2;

    /** Position: in the footer */
    private static final int STATE_AFTER_BODY = 3;

    /** Union settings of the FIX_TAG output */
    private FixTagUnionProperties fixTagUniProp;

    /** Division keys */
    private String[] divKeys = null;

    /** Encoding of the output */
    private String encoding = null;

    /**
     * Constructor.
     * @param fixTagUniProp union settings of the FIX_TAG output
     * @param divKeys       division keys
     * @param encoding      encoding of the output
     */
    public FixTagUnioner(FixTagUnionProperties fixTagUniProp, String[] divKeys, String encoding) {
        this.fixTagUniProp = fixTagUniProp;
        this.divKeys = divKeys;
        // A null encoding falls back to the JVM default, as in FixTagDivisioner.
        if (encoding == null) {
            this.encoding = System.getProperty("file.encoding");
        } else {
            this.encoding = encoding;
        }
    }

    /**
     * Unites the files of the folder into one output file.
     * @param  outputFileName   united file name
     * @param  inputFolder      folder of the divided outputs
     * @param  postscriptFlag   true to append to an existing output file
     * @throws BizTranException IO_DIVIDEPROP_UNION_FAIL, or the reader's error for a bad record
     */
    public void union(String outputFileName, File inputFolder, boolean postscriptFlag) throws BizTranException {
        // Sorted pathname order decides the order, as in XmlUnioner. Records before the first
        // body start are header and are kept from the first file only; records from the first
        // footer start on are footer and are kept from the last file only; every body record of
        // every file is written in turn.
        File[] divInputFiles = inputFolder.listFiles();
        Arrays.sort(divInputFiles);
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(outputFileName, postscriptFlag));
            for (int i=0; i<divInputFiles.length; i++) {
                boolean isFirst = (i == 0);
                boolean isLast = (i == divInputFiles.length-1);
                BufferedInputStream bis = new BufferedInputStream(new FileInputStream(divInputFiles[i]));
                try {
                    FixTagUnionReader reader = new FixTagUnionReader(bis, fixTagUniProp, encoding);
                    int state = STATE_BEFORE_BODY;
                    FixTagUnionRecord record = new FixTagUnionRecord();
                    while (reader.getNextRecord(record) != -1) {
                        // Once the footer is reached, every later record of the file is footer.
                        if (state != STATE_AFTER_BODY) {
                            if (fixTagUniProp.isBodyStart(divKeys, record)) {
                                state = STATE_IN_BODY;
                            } else if (fixTagUniProp.isFooterStart(divKeys, record)) {
                                state = STATE_AFTER_BODY;
                            }
                        }
                        if ((state == STATE_BEFORE_BODY && isFirst)
                                || state == STATE_IN_BODY
                                || (state == STATE_AFTER_BODY && isLast)) {
                            bos.write(record.getRecord());
                        }
                        record = new FixTagUnionRecord();
                    }
                } finally {
                    bis.close();
                }
            }
            bos.close();
            bos = null;
        } catch (BizTranException e) {
            throw e;
        } catch (Exception e) {
            throw new BizTranException(AppMessage.IO_DIVIDEPROP_UNION_FAIL, e);
        } finally {
            try {
                if (bos != null) bos.close();
            } catch (Exception e) {
            }
        }
    }
}
