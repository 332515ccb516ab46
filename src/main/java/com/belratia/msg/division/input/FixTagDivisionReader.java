/*
 * Reads one tagged fixed-length record per call. It first reads the minLength leading bytes and
 * decodes each key field from them. It then looks up the full record length for that key
 * combination and reads the rest. The whole record and its decoded keys are stored into the
 * caller's FixTagDivisionRecord, with fresh arrays each time.
 */
package com.belratia.msg.division.input;

import com.belratia.common.log.AppMessage;
import com.belratia.common.log.BizTranException;

import java.io.FileInputStream;

/**
 * <p>
 * Description: 固定長タグ移送データ分割用リーダ
 * </p>
 */
public class FixTagDivisionReader {

	/**
	 * 入力
	 */
	private FileInputStream fis;

	/**
	 * 分割設定
	 */
	private FixTagDivisionProperties divProp;

	/**
	 * エンコーディング
	 */
	private String encoding;

	/**
	 * 固定長タグ移送データ分割用リーダ
	 * 
	 * @param fis
	 *            入力
	 * @param divProp
	 *            分割設定
	 * @param encoding
	 *            エンコーディング
	 */
	public FixTagDivisionReader(FileInputStream fis, FixTagDivisionProperties divProp, String encoding) {
		this.fis = fis;
		this.divProp = divProp;
		this.encoding = encoding;
	}

	/**
	 * 次のレコードを固定長タグ移送データ分割用レコード構造に設定して分割キーをもとに返します
	 * 
	 * @param result
	 *            固定長タグ移送データ分割用レコード構造
	 * @return 固定長タグ移送データレコード長
	 * @throws BizTranException
	 */
	public int getNextRecord(FixTagDivisionRecord result) throws BizTranException {
		try {
			byte[] keyRecord = new byte[divProp.getMinLength()];
			int keyRecordLength = fis.read(keyRecord);
			// -1 is returned only when the end of input is hit before any byte of a record.
			if (keyRecordLength == -1) {
				return -1;
			}

			int[] keyIndex = divProp.getKeyIndex();
			int[] keyLength = divProp.getKeyLength();
			String[] thisKey = new String[keyIndex.length];
			for (int j = 0; j < keyIndex.length; j++) {
				byte[] key = new byte[keyLength[j]];
				// Positions in the settings are 1-based, hence the minus one.
				System.arraycopy(keyRecord, keyIndex[j] - 1, key, 0, keyLength[j]);
				thisKey[j] = new String(key, encoding);
			}

			int recordLength = divProp.getRecordLength(thisKey);
			int remainLength = recordLength - divProp.getMinLength();
			byte[] remainRecord = new byte[remainLength];
			int remainRecordLength = fis.read(remainRecord);
			// A short read fails this check. E.g. a record length of 20 with minLength 6 expects 6
			// + 14 bytes. At the end of input, read returns -1, so the sum falls short.
			if (recordLength != (keyRecordLength + remainRecordLength)) {
				String message = "レコード長が不正です　分割キー：";
				for (String key : thisKey) {
					message = message + key + " ";
				}
				throw new BizTranException(AppMessage.IO_DIVIDEPROP_DIVIDE_FAIL, message);
			}

			byte[] allRecord = new byte[recordLength];
			System.arraycopy(keyRecord, 0, allRecord, 0, keyRecord.length);
			System.arraycopy(remainRecord, 0, allRecord, keyRecord.length, remainRecord.length);

			result.setKey(thisKey);
			result.setRecord(allRecord);

			return recordLength;
		} catch (Exception e) {
			// Any failure here, including settings lookup and decoding, is wrapped in
			// BizTranException.
			throw new BizTranException(AppMessage.IO_DIVIDEPROP_DIVIDE_FAIL, e);
		}
	}
}
