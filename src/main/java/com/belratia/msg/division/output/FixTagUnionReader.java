/*
 * Cuts one fixed-length record at a time out of a byte stream, using the layout in
 * FixTagUnionProperties. Each call reads minLength bytes, decodes the key fields from them, and
 * looks up the full record length for that key combination. It then reads the rest and fills the
 * caller's FixTagUnionRecord with the keys and the joined bytes.
 */
package com.belratia.msg.division.output;

import com.belratia.common.log.AppMessage;
import com.belratia.common.log.BizTranException;

import java.io.BufferedInputStream;
import java.io.IOException;

/**
 * FIX_TAG形式読込クラス
 */
public class FixTagUnionReader {
    /** 入力ストリーム */
    private BufferedInputStream bis;

    /** 分割設定 */
    private FixTagUnionProperties uniProp;

    /** 入力ファイルエンコーディング */
    private String encoding;

    /**
     * コンストラクタ
     * @param bis      入力ストリーム
     * @param uniProp  分割設定
     * @param encoding 入力ファイルエンコーディング
     */
    public FixTagUnionReader(BufferedInputStream bis, FixTagUnionProperties uniProp, String encoding) {
        this.bis = bis;
        this.uniProp = uniProp;
        this.encoding = encoding;
    }

    /**
     * 次レコード取得
     * @param  result              レコード格納先
     * @return レコード長(終端なら-1)
     * @throws BizTranException    業務例外(IO_DIVIDEPROP_DIVIDE_FAIL)
     */
    public int getNextRecord(FixTagUnionRecord result) throws BizTranException {
        try {
            // 最小長のレコード取得
            byte[] keyRecord = new byte[uniProp.getMinLength()];
            // A return of -1 here is the only end-of-stream signal. A short read is not retried
            // and shows up later as a length mismatch.
            int keyRecordLength = bis.read(keyRecord);
            if (keyRecordLength == -1) {
                return -1;
            }
            // 分割キーを取得
            int[] keyIndex = uniProp.getKeyIndex();
            int[] keyLength = uniProp.getKeyLength();
            String[] thisKey = new String[keyIndex.length];
            for (int j=0; j<keyIndex.length; j++) {
                byte[] key = new byte[keyLength[j]];
                // Positions in the configuration are 1-based, hence the -1: index 5 with length 3
                // takes keyRecord[4] to keyRecord[6].
                System.arraycopy(keyRecord, keyIndex[j]-1, key, 0, keyLength[j]);
                thisKey[j] = new String(key, encoding);
            }
            // レコード長取得
            int recordLength = uniProp.getRecordLength(thisKey);
            // レコードの残りを取得
            int remainLength = recordLength - uniProp.getMinLength();
            // The configured record length must be at least minLength. For example, minLength 7
            // and record length 20 leave 13 bytes to read here.
            byte[] remainRecord = new byte[remainLength];
            int remainRecordLength = bis.read(remainRecord);
            // レコードの整合性チェック
            if (recordLength != keyRecordLength + remainRecordLength) {
                String message = "レコード長が不正です　分割キー：";
                for (String key : thisKey) {
                    message = message + key + " ";
                }
                throw new BizTranException(AppMessage.IO_DIVIDEPROP_DIVIDE_FAIL, message);
            }
            // レコードを連結
            byte[] allRecord = new byte[recordLength];
            System.arraycopy(keyRecord, 0, allRecord, 0, keyRecord.length);
            System.arraycopy(remainRecord, 0, allRecord, keyRecord.length, remainRecord.length);
            // リザルトに結合レコードを設定
            result.setKey(thisKey);
            result.setRecord(allRecord);
            return recordLength;
        } catch (IOException ioe) {
            throw new BizTranException(AppMessage.IO_DIVIDEPROP_DIVIDE_FAIL, ioe);
        }
    }
}
