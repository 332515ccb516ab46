/*
 * Writes one string to the output file per call. It opens the stream through
 * FileOutputStreamGetter with the caller's append flag, encodes the text with the given charset or
 * the platform default, then flushes and closes it. XmlUnionSAXHandler calls it repeatedly for the
 * header, body chunks and footer, so each piece costs one open and close.
 */
package com.belratia.msg.division.output;

import com.belratia.msg.division.BizTranSAXException;
import com.belratia.msg.division.FileOutputStreamGetter;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
 * XML形式ファイル結合時の書き込みクラス
 */
public class XmlUnionFileWriter {

    /** 出力ファイル名(フルパス) */
    private String outputFileName = null;

    /** エンコーディング */
    private String encoding = null;

    /**
     * 出力ファイル名を設定
     * @param outputFileName 出力ファイル名(フルパス)
     * @param encoding       エンコーディング
     */
    public XmlUnionFileWriter(String outputFileName, String encoding) {
        this.outputFileName = outputFileName;
        this.encoding = encoding;
    }

    /**
     * ファイルに書き込む
     * @param  str                出力文字列
     * @param  isAdd              追記モード
     * @throws BizTranSAXException 業務例外
     */
    public void write(String str, boolean isAdd) throws BizTranSAXException {
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        BufferedWriter bw = null;
        try {
            fos = FileOutputStreamGetter.getFileOutputStream(outputFileName, isAdd);
            // A null encoding leaves OutputStreamWriter on the platform default charset.
            if (encoding == null) {
                osw = new OutputStreamWriter(fos);
            } else {
                osw = new OutputStreamWriter(fos, encoding);
            }
            bw = new BufferedWriter(osw);
            bw.write(str);
            // Flushing inside the try makes write errors surface as BizTranSAXException instead of
            // being lost in the silent close.
            bw.flush();
        } catch (FileNotFoundException e) {
            throw new BizTranSAXException("XML形式のファイル結合失敗", e);
        } catch (UnsupportedEncodingException e) {
            throw new BizTranSAXException("XML形式のファイル結合失敗", e);
        } catch (IOException e) {
            throw new BizTranSAXException("XML形式のファイル結合失敗", e);
        } finally {
            // Close failures are swallowed so they never replace an exception already thrown from
            // the try block.
            try {
                if (bw != null) bw.close();
                if (osw != null) osw.close();
                if (fos != null) fos.close();
            } catch (IOException ioe) {
            }
        }
    }
}
