package com.belratia.msg.division.input;

import java.util.List;

/**
 * CSV形式の入力分割キー実装クラス。
 *
 */
public class CSVDivisionKey {
	private String divKey;
	private List<String> keyList;

	/**
	 * コンストラクタ。
	 *
	 * @param divKey 分割キー名
	 * @param keyList 分割キー値リスト
	 */
	public CSVDivisionKey(String divKey,List<String> keyList) {
		this.divKey = divKey;
		this.keyList = keyList;
	}

	/**
	 * 分割キー名取得メソッド。
	 *
	 * @return 分割キー名
	 */
	public String getDivKey() {
		return this.divKey;
	}

	/**
	 * 分割キー値リスト取得メソッド。
	 *
	 * @return 分割キー値リスト
	 */
	public List<String>getKeyList() {
		return this.keyList;
	}

	/**
	 * 分割キー比較メソッド。
	 *
	 * @param target 分割キー
	 * @return 等しいか否か
	 */
	@Override
	public boolean equals(Object target) {
		// Equal only when the key name and every value match in order. An empty value list equals
		// only another empty list.
		if (null == target || !(target instanceof CSVDivisionKey)){
			return false;
		}
		CSVDivisionKey targetKey = (CSVDivisionKey)target;
		// divKey must be non-null on this side.
		if (!this.divKey.equals(targetKey.getDivKey())){
			return false;
		}
		if (!this.keyList.equals(targetKey.getKeyList())){
			return false;
		}
		return true;
	}
}
