/*
 * Loads, for each configured key name, the byte positions and lengths of its fields in a
 * fixed-length record. It serves those together with the target file size and the record length.
 */
package com.belratia.msg.division.input;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * 固定長入力ファイル分割プロパティ読み込みクラス。
 *
 */
public class FixFlatDivisionProperties {
	private PropertiesConfiguration propConf = null;
	private long fileSize;
	/**
	 * Maps each key name to its fields in property order; FixFlatDivisionReader reads the fields
	 * in this order.
	 */
	private Map<String,List<FixFlatDivisionKeyIndex>> keyMap;

	/**
	 * コンストラクタ。
	 *
	 * @param propConf プロパティ読み込みクラス
	 * @param divKeys 設定分割キー（マルチキー）
	 * @param fileSize 設定ファイルサイズ
	 */
	public FixFlatDivisionProperties(PropertiesConfiguration propConf
									,String[] divKeys,long fileSize) {
		this.propConf =propConf;
		this.fileSize = fileSize;
		this.keyMap =
			new HashMap<String,List<FixFlatDivisionKeyIndex>>();
	 	for (String divKey : divKeys){
	 		this.keyMap.put(divKey,this.getFixFlatDivisionKey(divKey));
	 	}
	}

	/**
	 * 固定長キー取得メソッド。
	 *
	 * @param key キー
	 * @return 固定長キーのリスト
	 */
	private List<FixFlatDivisionKeyIndex>
			getFixFlatDivisionKey(String key){
		String[] index 
			= propConf.getStringArray("input.fixflat.key.index." + key);
		String[] length 
			= propConf.getStringArray("input.fixflat.key.length." + key);
		List<FixFlatDivisionKeyIndex> keyList
						=new ArrayList<FixFlatDivisionKeyIndex>();
		// Index and length lists are paired by position, so index.<key> 1,10 with length.<key> 4,2
		// gives the fields (1,4) and (10,2). The length list must have at least as many entries as
		// the index list.
		for(int i=0; i<index.length; i++) {
			keyList.add(new FixFlatDivisionKeyIndex(
					Integer.parseInt(index[i])
				   ,Integer.parseInt(length[i])
			));
		}
		return keyList;
	}

	/**
	 * キー位置リスト取得メソッド。
	 *
	 * @param key キー
	 * @return 固定長キーのリスト
	 */
	public List<FixFlatDivisionKeyIndex> getKeyIndex(String key){
		return this.keyMap.get(key);
	}

	/**
	 * ファイルサイズ取得メソッド。
	 *
	 * @return ファイルサイズ
	 */
	public long getFileSize() {
		return this.fileSize;
	}

	/**
	 * レコード長取得メソッド。
	 *
	 * @return レコード長
	 */
	public int getRecordLength() {
		// Read from the configuration on every call rather than cached.
		return propConf.getInt("input.fixflat.record.length");
	}
}
