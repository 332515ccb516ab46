/*
 * Joins the split files of a folder into one output file as a raw byte copy in sorted file-name
 * order. It appends when postscriptFlag is true and truncates otherwise, takes no lock, and
 * rethrows I/O failures as BizTranException.
 */
package com.belratia.msg.division.output;

import com.belratia.common.log.AppMessage;
import com.belratia.common.log.BizTranException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * フラット形式結合クラス
 */
public class FixFlatUnioner {

    /**
     * 結合処理
     * @param  outputFileName   結合ファイル名
     * @param  inputFolder      分割フォルダ
     * @param postscriptFlag    追記フラグ
     * @throws BizTranException 業務例外
     */
    public void union(String outputFileName, File inputFolder, boolean postscriptFlag) throws BizTranException {
        try {
            // 結合後ファイルオープン
            FileOutputStream fos = new FileOutputStream(outputFileName, postscriptFlag);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            try {
                File[] divOutputFiles = inputFolder.listFiles();
                // Sorting by path name keeps the pieces in name order, because listFiles returns
                // them in no guaranteed order.
                Arrays.sort(divOutputFiles);
                int readLength;
                for (int j=0; j<divOutputFiles.length; j++) {
                    FileInputStream fis = new FileInputStream(divOutputFiles[j]);
                    BufferedInputStream bis = new BufferedInputStream(fis);
                    try {
                        // Copies in 100 KiB chunks and writes only readLength bytes, because the
                        // last read of a file usually fills only part of the buffer.
                        byte[] byteArray = new byte[100 * 1024];
                        while ((readLength = bis.read(byteArray)) != -1) {
                            bos.write(byteArray, 0, readLength);
                        }
                        bis.close();
                    } finally {
                        fis.close();
                    }
                }

                // Closing the buffered stream flushes its remaining bytes into fos before fos is
                // closed in the finally block.
                bos.close();
            } finally {
                fos.close();
            }

        } catch (IOException ioe) {
            throw new BizTranException(AppMessage.IO_DIVIDEPROP_UNION_FAIL, ioe.getMessage());
        }
    }
}
