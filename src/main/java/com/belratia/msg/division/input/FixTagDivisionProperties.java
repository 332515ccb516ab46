/*
 * Holds the split settings for tagged fixed-length data, read from a PropertiesConfiguration. They
 * are the 1-based positions and lengths of the key fields, the body start and footer start keys
 * for each division key, the file size limit, and the record length for each key combination.
 * minLength is derived in the constructor and gives how many leading bytes must be read before all
 * key fields can be extracted.
 */
package com.belratia.msg.division.input;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * <p>
 * Description: 固定長タグ移送データ分割設定 Properties
 * </p>
 */
public class FixTagDivisionProperties {

	/**
	 * プロパティ設定
	 */
	private PropertiesConfiguration propConf = null;

	/**
	 * ファイルサイズ
	 */
	private long fileSize;

	/**
	 * 分割キーの位置配列
	 */
	private int[] keyIndex = null;

	/**
	 * 分割キーの長さ配列
	 */
	private int[] keyLength = null;

	/**
	 * 分割キーMap
	 */
	private Map<String, FixTagDivisionKeyBodyFooter> keyMap;

	/**
	 * 最小レコード長（分割キーを確認できる部分の末尾までのレコード長）
	 */
	private int minLength;

	/**
	 * コンストラクタ
	 * 
	 * @param propConf
	 *            プロパティ設定
	 * @param divKeys
	 *            分割区分
	 * @param fileSize
	 *            ファイルサイズ
	 */
	public FixTagDivisionProperties(PropertiesConfiguration propConf, String[] divKeys, long fileSize) {
		this.propConf = propConf;
		this.fileSize = fileSize;
		// keyIndex and keyLength are parallel arrays and must have the same number of entries.
		keyIndex = getIntArray(propConf, "input.fixtag.key.index");
		keyLength = getIntArray(propConf, "input.fixtag.key.length");

		keyMap = new HashMap<String, FixTagDivisionKeyBodyFooter>();
		for (String divKey : divKeys) {
			keyMap.put(divKey, new FixTagDivisionKeyBodyFooter(propConf.getStringArray("input.fixtag.key.bodystart." + divKey),
					propConf.getStringArray("input.fixtag.key.footerstart." + divKey)));
		}

		minLength = 0;
		// minLength is the furthest byte any key field reaches. E.g. indexes 1 and 5 with lengths
		// 3 and 2 give 3 and 6, so 6. With no key fields it stays 0.
		for (int i = 0; i < keyIndex.length; i++) {
			int tmpLength = keyIndex[i] + keyLength[i] - 1;
			if (minLength < tmpLength) {
				minLength = tmpLength;
			}
		}
	}

	/**
	 * プロパティ設定から文字配列をint配列に変換して返します
	 * 
	 * @param propConf
	 *            プロパティ設定
	 * @param key
	 *            変換対象キー
	 * @return int配列
	 */
	private int[] getIntArray(PropertiesConfiguration propConf, String key) {
		String[] values = propConf.getStringArray(key);
		int[] result = new int[values.length];
		for (int i = 0; i < values.length; i++) {
			// A non-numeric value makes parseInt throw NumberFormatException.
			result[i] = Integer.parseInt(values[i]);
		}
		return result;
	}

	/**
	 * @return 分割キーの位置配列を返します。
	 */
	public int[] getKeyIndex() {
		return keyIndex;
	}

	/**
	 * @return 分割キーの長さ配列を返します。
	 */
	public int[] getKeyLength() {
		return keyLength;
	}

	/**
	 * @return 指定分割区分に応じた、ボディ開始キー群、フッター開始キー群を返します
	 */
	public FixTagDivisionKeyBodyFooter getKeyBodyFooter(String divKey) {
		return keyMap.get(divKey);
	}

	/**
	 * @return 分割後ファイルのサイズ上限を返します。
	 */
	public long getFileSize() {
		return fileSize;
	}

	/**
	 * @return 分割キーを確認できる部分の末尾までのレコード長を返します。
	 */
	public int getMinLength() {
		return minLength;
	}

	/**
	 * 指定された分割区分からレコードの全長を返します
	 * 
	 * @param keys
	 *            分割区分
	 * @return レコード全長
	 */
	public int getRecordLength(String[] keys) {
		// Key values are joined with dots, e.g. A and 01 look up input.fixtag.record.length.A.01.
		StringBuffer sb = new StringBuffer();
		for (String key : keys) {
			sb.append(".");
			sb.append(key);
		}
		return propConf.getInt("input.fixtag.record.length" + sb.toString());
	}
}
