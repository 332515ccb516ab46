package com.belratia.msg.division.input;

/**
 * <p>
 * Description: 固定長タグ移送データ　ヘッダー・フッター
 * </p>
 */
public class FixTagDivisionKeyBodyFooter {

	/**
	 * ボディ開始キー群
	 */
	private String[] keyBodyStart = null;

	/**
	 * フッター開始キー群
	 */
	private String[] keyFooterStart = null;

	/**
	 * 固定長タグ移送データ　ヘッダー・フッター
	 * 
	 * @param keyBodyStart
	 *            ボディ開始キー群
	 * @param keyFooterStart
	 *            フッター開始キー群
	 */
	public FixTagDivisionKeyBodyFooter(String[] keyBodyStart, String[] keyFooterStart) {
		// Arrays are kept as given, not copied. They are compared element by element with record
		// key parts, so order and count matter.
		this.keyBodyStart = keyBodyStart;
		this.keyFooterStart = keyFooterStart;
	}

	/**
	 * @return ボディ開始キー群を返します。
	 */
	public String[] getKeyBodyStart() {
		return keyBodyStart;
	}

	/**
	 * @return フッター開始キー群を返します。
	 */
	public String[] getKeyFooterStart() {
		return keyFooterStart;
	}
}
