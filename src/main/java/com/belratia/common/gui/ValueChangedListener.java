package com.belratia.common.gui;

/**
 * 値変更リスナー
 *
 *
 */
public interface ValueChangedListener {
	/**
	 * @param Source 変更したオブジェクト
	 * @param value 変更値
	 * @return false なら変更を受け付けない
	 */
	public boolean valueChanged(Object Source,String value);
}
