/*
 * Splits a FIX tag message file into several output files by reading the input twice. The first
 * pass reads records with FixTagDivisionReader and sorts them by key. Records before the first
 * body-start key go to the header list, and records from the first footer-start key onward go to
 * the footer list. Both lists add to headerFooterSize. The second pass reads each body loop into a
 * temporary file with FixTagDivisionBodyLoopReader. Then, using the header list and the configured
 * maximum size, it decides whether the loop is appended to the current output file or starts the
 * next one. The footer records are written last.
 */
package com.belratia.msg.division.input;

import com.belratia.common.log.AppMessage;
import com.belratia.common.log.BizTranException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * FIX タグファイル 入力メッセージ分割クラス。
 * 
 */
public class FixTagDivisioner {
    // 分割設定
    private FixTagDivisionProperties fixTagDivProp;
    // エンコード
    private String encoding = null;
    // 分割キー
    private String[] divKeys = null;

    // ライター
    private FixTagDivisionFileWriter writer = null;

    /**
     * FixTagDivisioner constructor.
     * 
     * @param fixTagDivProp
     *                   分割設定
     * @param divKeys
     *                   分割キー
     * @param encoding
     *                   エンコード
     */
    public FixTagDivisioner(FixTagDivisionProperties fixTagDivProp,
            String[] divKeys, String encoding) {
        // 分割設定
        this.fixTagDivProp = fixTagDivProp;
        // 分割キー
        this.divKeys = divKeys;
        // エンコード
        if (encoding == null) {
            // A null encoding falls back to the JVM's platform default from the file.encoding
            // system property.
            this.encoding = System.getProperty("file.encoding");
        } else {
            this.encoding = encoding;
        }
    }

    /**
     * 入力メッセージを分割する。
     * 
     * @param inputFileName
     *                   対象ファイル
     * @param outputFolderName
     *                   出力先フォルダ
     * @exception com.belratia.common.log.BizTranException
     */
    public void divide(String inputFileName,
            String outputFolderName)
            throws BizTranException {
        // レコード配列（メッセージヘッダの到達判定用）
        List<byte[]> headerBytesList = new ArrayList<byte[]>();
        // レコード配列（メッセージフッタの到達判定用）
        List<byte[]> footerBytesList = new ArrayList<byte[]>();
        // ファイルサイズ算出用
        int headerFooterSize = 0;

        // Declared outside the try so the finally block can close it; the second pass reuses the
        // same variable.
        FileInputStream fis = null;
        try {
            // Both flags keep their value across records: header mode ends at the first body-start
            // match and never resumes, and footer mode, once set, stays on for every later record.
            boolean isHeader = true; // 対象レコードのメッセージ開始判定
            boolean isFooter = false; // 対象レコードのメッセージ終了判定

            // 対象ファイル
            File inputFile = new File(inputFileName);
            // FileInputStream
            fis = new FileInputStream(inputFile);
            // リーダ
            FixTagDivisionReader reader = new FixTagDivisionReader(fis,
                    fixTagDivProp, encoding);

            // A new record object is created after each read, so a record whose bytes went into a
            // list is not the one filled by the next read.
            FixTagDivisionRecord record = new FixTagDivisionRecord();
            // getNextRecord returns -1 when the input is exhausted.
            while ((reader.getNextRecord(record)) != -1) {
                // 対象レコードのキーの取得
                String[] thisKey = record.getKey();
                // The loop stops at the first key that matches, so the order of divKeys decides
                // which key wins when several could match.
                for (String divKey : divKeys) {
                    // 分割設定のメッセージ開始／終了判定キーの取得
                    FixTagDivisionKeyBodyFooter bodyFooterKey = fixTagDivProp
                            .getKeyBodyFooter(divKey);
                    // 分割設定のメッセージ開始判定と比較
                    if (Arrays.equals(bodyFooterKey.getKeyBodyStart(), thisKey)) {
                        // The flag clears before the header check below, so the body-start record
                        // itself is not counted in the header.
                        isHeader = false;
                        break;
                    }
                    // 分割設定のメッセージ終了判定と比較
                    if (Arrays.equals(bodyFooterKey.getKeyFooterStart(), thisKey)) {
                        // The flag is set before the footer check below, so the footer-start
                        // record and every record after it land in the footer list.
                        isFooter = true;
                        break;
                    }
                }
                //　ヘッダの場合
                if (isHeader) {
                    // ヘッダに記録
                    headerBytesList.add(record.getRecord());
                    // サイズを加算
                    headerFooterSize += record.getRecord().length;
                }
                //　フッタの場合
                if (isFooter) {
                    // フッタに記録
                    footerBytesList.add(record.getRecord());
                    // サイズを加算
                    headerFooterSize += record.getRecord().length;
                }
                //　レコード初期化
                record = new FixTagDivisionRecord();
            }
        } catch (IOException e) {
            // Reading failures become a BizTranException carrying only the cause's message; close
            // failures in the finally block are ignored.
            throw new BizTranException(
                    AppMessage.IO_DIVIDEPROP_DIVIDE_FAIL, e.getMessage());
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
            }
        }

        // Second pass: the input is reopened from the beginning so body loops can be read after
        // the header and footer sizes are known.
        try {
            // 対象ファイル
            File inputFile = new File(inputFileName);
            // FileInputStream
            fis = new FileInputStream(inputFile);
            // ボディループ読み込みリーダー
            FixTagDivisionBodyLoopReader reader = new FixTagDivisionBodyLoopReader(
                    fis, fixTagDivProp, encoding, divKeys);
            // 分割出力ライター
            writer = new FixTagDivisionFileWriter(headerBytesList,
                    outputFolderName);
            // 一時ファイル
            File tmpBodyFile = new File(outputFolderName
                    .concat(File.separator).concat("tmpBodyFile"));

            String divKey = null;
            // Stays true only if getNextBodyLoop returns null on its first call.
            boolean noBodyFlag = true;
            // 一時ファイルにボディループ書き出し
            while ((divKey = reader.getNextBodyLoop(tmpBodyFile)) != null) {
                noBodyFlag = false;
                // 出力ファイルのボディサイズを取得
                long bodySize = writer.getBodySize();
                // tmpのボディサイズを取得
                long tmpBodySize = tmpBodyFile.length();
                // ヘッダフッタ + ボディ + tmpのボディサイズ < 最大サイズの場合
                if (headerFooterSize + bodySize + tmpBodySize < fixTagDivProp
                        .getFileSize()) {
                    // Example with maximum 1000 and header plus footer 200: with body 500 and temp
                    // 250, 950 < 1000, so the loop is appended. With temp 350 the sum reaches
                    // 1050, so the next file is started; since 200 + 350 < 1000 it stays open.
                    // With body 0 and temp 900 the else branch writes the loop alone, tags it and
                    // moves on.
                    writer.writeBody(tmpBodyFile);
                // ボディサイズ > 0の場合
                } else if (bodySize > 0) {
                    // 次ファイルに切り替え
                    writer.nextFile();
                    // ボディを書き込み
                    writer.writeBody(tmpBodyFile);
                    // ヘッダフッタ + tmpボディサイズ >= 最大サイズの場合
                    if (headerFooterSize + tmpBodySize >= fixTagDivProp
                            .getFileSize()) {
                        // 該当ファイルに分割キーを付加
                        writer.setDivKey(divKey);
                        // 次ファイルに切り替え
                        writer.nextFile();
                    }
                // ボディサイズ = 0の場合
                } else {
                    // ボディを出力
                    writer.writeBody(tmpBodyFile);
                    // 分割キーを付加
                    writer.setDivKey(divKey);
                    // 次ファイルに切り替え
                    writer.nextFile();
                }
                // 一時ファイルを削除
                if (tmpBodyFile.exists()) {
                    // The temporary file is removed after every loop so the next getNextBodyLoop
                    // call starts with a new one. A failed delete aborts the whole division.
                    if (!tmpBodyFile.delete()) {
                        throw new BizTranException(
                                AppMessage.IO_DIVIDEPROP_DIVIDE_FAIL,
                                "一時ファイルの削除に失敗しました。："
                                        + tmpBodyFile);
                    }
                }
            }

            if (noBodyFlag) {
                // With no body loop, writeBody is still called once, with null, before the footer
                // is written.
                writer.writeBody(null);
                // 一時ファイルを削除
                if (tmpBodyFile.exists()) {
                    if (!tmpBodyFile.delete()) {
                        throw new BizTranException(
                                AppMessage.IO_DIVIDEPROP_DIVIDE_FAIL,
                                "一時ファイルの削除に失敗しました。："
                                        + tmpBodyFile);
                    }
                }
            }
            // フッタを書き込み
            writer.writeFooter(footerBytesList);
        } catch (IOException e) {
            // Second-pass I/O failures are wrapped in the same way as the first pass's.
            throw new BizTranException(
                    AppMessage.IO_DIVIDEPROP_DIVIDE_FAIL, e.getMessage());
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
            }
        }
    }
}
