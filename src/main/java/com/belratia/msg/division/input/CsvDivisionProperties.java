package com.belratia.msg.division.input;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * CSV入力ファイル分割プロパティ読み込みクラス。
 *
 */
public class CsvDivisionProperties {
	private PropertiesConfiguration propConf = null;
	private long fileSize;
	private Map<String,int[]> keyIndexMap;

	/**
	 * コンストラクタ。
	 *
	 * @param propConf プロパティ読み込みクラス
	 * @param divKeys 設定分割キー（マルチキー）
	 * @param fileSize 設定ファイルサイズ
	 */
	public CsvDivisionProperties(PropertiesConfiguration propConf
								,String[] divKeys,long fileSize) {
		this.propConf =propConf;
		this.fileSize = fileSize;
		this.keyIndexMap = new HashMap<String,int[]>();
	 	// Indexes are parsed once here, so a non-numeric value fails at construction with
	 	// NumberFormatException, not while reading.
	 	for (String divKey : divKeys){
	 		this.keyIndexMap.put(divKey,getIntArray(divKey));
	 	}
	}

	/**
	 * 数値キー配列取得メソッド。
	 *
	 * @param key キー
	 * @return 数値キー配列
	 */
	private int[] getIntArray(String key){
		// The property input.csv.key.index.<key> lists 1-based columns, e.g. "2,5" gives {2, 5}. A
		// missing property gives an empty array.
		String[] values =
			propConf.getStringArray("input.csv.key.index." + key);
		int[] result = new int[values.length];
	 	for (int i=0;i<values.length;i++){
	 		result[i] = Integer.parseInt(values[i]);
	 	}
	 	return result;
	}

	/**
	 * キー位置配列取得メソッド。
	 *
	 * @param key キー
	 * @return 数値キー配列
	 */
	public int[] getKeyIndex(String key){
		// Returns null for a key that was not passed to the constructor.
		return this.keyIndexMap.get(key);
	}

	/**
	 * ファイルサイズ取得メソッド。
	 *
	 * @return ファイルサイズ
	 */
	public long getFileSize() {
		return this.fileSize;
	}
}
