package com.belratia.msg.division.input;

/**
 * <p>
 * Description: 固定長タグ移送データ分割単位レコード
 * </p>
 */
public class FixTagDivisionRecord {

	/**
	 * 分割キー群
	 */
	private String[] key = new String[0];

	/**
	 * レコード
	 */
	private byte[] record = new byte[0];

	/**
	 * @param key
	 *            分割キー群を設定します。
	 */
	public void setKey(String[] key) {
		// Stored as given, not copied; the reader assigns fresh arrays on each read.
		this.key = key;
	}

	/**
	 * @param record
	 *            レコードを設定します。
	 */
	public void setRecord(byte[] record) {
		this.record = record;
	}

	/**
	 * @return 分割キー群を返します。
	 */
	public String[] getKey() {
		return key;
	}

	/**
	 * @return レコードを返します。
	 */
	public byte[] getRecord() {
		return record;
	}
}
