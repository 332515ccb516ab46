/*
 * Concatenates the files of a split folder byte for byte, in sorted name order, into one output
 * file, either truncating or appending to it. Before copying, it takes an exclusive OS file lock
 * on the output file. It retries every half second for up to five minutes, so concurrent writers
 * to the same file cannot interleave. Every failure is rethrown as a BizTranException that carries
 * the union-failure message.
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
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Arrays;

import org.apache.commons.lang.time.StopWatch;

/**
 * CSV結合クラス
 */
public class CsvUnioner {

    /** タイムアウト値(書込み用) */
    public static final long TIMEOUT_VALUE_WRITE = 300000L;

    /**
     * 結合処理
     * @param  outputFileName   結合ファイル名
     * @param  inputFolder      分割フォルダ
     * @param  postscriptFlag   追記フラグ
     * @throws BizTranException 業務例外
     */
    public void union(String outputFileName, File inputFolder, boolean postscriptFlag) throws BizTranException {
        // Declared outside the try so the finally block can release the lock and close the channel
        // on every path, including the timeout and exceptions.
        FileChannel fc = null;
        FileLock lock = null;

        try {
            // 結合後ファイルオープン
            FileOutputStream fos = new FileOutputStream(outputFileName, postscriptFlag);
            BufferedOutputStream bos = new BufferedOutputStream(fos);

            // ファイルロック獲得
            fc = fos.getChannel();
            // tryLock returns null at once when another process holds the lock. A lock already
            // held in this JVM makes it throw OverlappingFileLockException, which the general
            // catch wraps.
            lock = fc.tryLock();

            StopWatch sw = new StopWatch();
            sw.start();

            // TIMEOUT_VALUE_WRITE is 300000 ms, so with 500 ms sleeps this polls about 600 times
            // before giving up. The IOException thrown then carries no message.
            while (lock == null) {
                if (sw.getTime() >= TIMEOUT_VALUE_WRITE) {
                    // 排他権がないので処理中断
                    if (fc != null) {
                        fc.close();
                        // Nulled so the finally block does not close the channel a second time.
                        fc = null;
                    }
                    if (bos != null) {
                        bos.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                    throw new IOException();
                }
                Thread.sleep(500);
                lock = fc.tryLock();
            }

            File[] divOutputFiles = inputFolder.listFiles();
            // File.compareTo orders by abstract path name, so pieces named 001, 002, 010 are
            // joined in that order. Piece names must sort in the split order.
            Arrays.sort(divOutputFiles);
            int readLength;
            for (int j=0; j<divOutputFiles.length; j++) {
                FileInputStream fis = new FileInputStream(divOutputFiles[j]);
                BufferedInputStream bis = new BufferedInputStream(fis);
                try {
                    byte[] byteArray = new byte[100 * 1024];
                    while ((readLength = bis.read(byteArray)) != -1) {
                        bos.write(byteArray, 0, readLength);
                    }
                } finally {
                    bis.close();
                    fis.close();
                }
            }
            bos.close();
            fos.close();

        } catch (IOException ioe) {
            throw new BizTranException(AppMessage.IO_DIVIDEPROP_UNION_FAIL, ioe.getMessage());

        } catch (Exception e) {
            // その他の例外も結合失敗として通知する
            if (e instanceof InterruptedException) {
                // Restores the interrupt status that was cleared when Thread.sleep threw, so
                // callers can still see the interruption.
                Thread.currentThread().interrupt();
            }
            throw new BizTranException(AppMessage.IO_DIVIDEPROP_UNION_FAIL, e.getMessage());

        } finally {
            try {
                if (lock != null) lock.release();
                if (fc != null) fc.close();

            } catch (Exception e) {
                // 排他ロック解除時の例外はエラーメッセージなしとする
            }
        }
    }
}
