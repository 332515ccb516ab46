/*
 * Swaps a fixed set of look-alike characters between pairs of code points in the strings held by
 * an XData, one table per encoding and direction. The input-side method passes each non-empty
 * value through sjisToUnicode or eucToUnicode, and the output-side method through unicodeToSjis or
 * unicodeToEuc. Each of those four converters copies its string char by char and replaces only the
 * chars in its table.
 */
package com.belratia.common.util;

import com.belratia.common.lang.XData;
import com.belratia.common.lang.XDataException;

/**
 * EncodeConverter クラス
 */
public class EncodeConverter {

	/**
	 * コンストラクタ
	 */
	public EncodeConverter() {
		super();
	}

	/**
	 * XDataの文字列データをエンコーディング変換する（入力側）
	 * @param	XData	対象のXData
	 * @param	String	エンコーディング
	 * @return	XData
	 */
	public static XData convertEncodingInput(XData tmp, String encoding)
			throws XDataException {

		// 入力側（各エンコーディング → Unicode）
		if (encoding == null) return tmp;

		// Each index is read, converted and written back with setValue, and the same XData
		// instance is returned. Values are touched only while isNumber is false, and null or empty
		// strings are skipped. The Shift_JIS name matches in any letter case, while "EUC-JP" must
		// be given in exactly that form; any other name leaves every value as it was.
		for (int i=0; i < tmp.size(); ++i) {
			if (!tmp.isNumber()) {
				String str = tmp.stringValue(i);
				if (str == null || str.length() == 0) {
					continue;
				}
				if ("SHIFT_JIS".equalsIgnoreCase(encoding)) {
					str = sjisToUnicode(str);
				} else if ("EUC-JP".equals(encoding)) {
					str = eucToUnicode(str);
				} else {
					continue;
				}
				tmp.setValue(i, str);
			}
		}
		return tmp;
	}


	/**
	 * XDataの文字列データをエンコーディング変換する（出力側）
	 * @param	XData	対象のXData
	 * @param	String	エンコーディング
	 * @return	XData
	 */
	public static XData convertEncodingOutput(XData tmp, String encoding)
			throws XDataException {

		// 出力側（Unicode → 各エンコーディング）
		if (encoding == null) return tmp;

		// Same walk as convertEncodingInput, using the converters that go from Unicode to the
		// named encoding.
		for (int i=0; i < tmp.size(); ++i) {
			if (!tmp.isNumber()) {
				String str = tmp.stringValue(i);
				if (str == null || str.length() == 0) {
					continue;
				}
				if ("SHIFT_JIS".equalsIgnoreCase(encoding)) {
					str = unicodeToSjis(str);
				} else if ("EUC-JP".equals(encoding)) {
					str = unicodeToEuc(str);
				} else {
					continue;
				}
				tmp.setValue(i, str);
			}
		}
		return tmp;
	}


	/**
	 * Unicode → SJIS　文字列変換
	 * @param	String  変換前文字列
	 * @return  String  変換後文字列
	 */
	public static String unicodeToSjis(String s)
	{
	    // Builds a new string; chars outside the seven cases are appended unchanged, so "A～B"
	    // comes back as "A〜B" with only the wave char replaced.
	    StringBuffer sb = new StringBuffer();

	    for (int i = 0; i < s.length(); i++) {
	        char c = s.charAt(i);
	        switch (c) {
	        // 「―」
	        case (char)0x2015:
	            c = (char)0x2014;
	            break;
	        // 「∥」
	        case (char)0x2225:
	            c = (char)0x2016;
	            break;
	        // 全角「－」
	        case (char)0xFF0D:
	            c = (char)0x2212;
	            break;
	        // 波線  「～」
	        case (char)0xFF5E:
	            c = (char)0x301C;
	            break;
	        // 「￠」セントマーク
	        case (char)0xFFE0:
	            c = (char)0x00A2;
	            break;
        	// 「￡」£記号
	        case (char)0xFFE1:
	            c = (char)0x00A3;
	            break;
        	// 「￢」否定記号
	        case (char)0xFFE2:
	            c = (char)0x00AC;
	            break;
	        }
	        sb.append(c);
	    }

	    return sb.toString();
	}

	/**
	 * SJIS → Unicode文字列変換
	 * @param	String  変換前文字列
	 * @return  String  変換後文字列
	 */
	public static String sjisToUnicode(String s)
	{
	    // Inverse of unicodeToSjis: each of its seven pairs is mapped back. A string passed
	    // through unicodeToSjis and then this method comes back unchanged, provided it held none
	    // of the chars that unicodeToSjis produces.
	    StringBuffer sb = new StringBuffer();

	    for (int i = 0; i < s.length(); i++) {
	        char c = s.charAt(i);
	        switch (c) {
	        // 「—」
	        case (char)0x2014:
	            c = (char)0x2015;
	            break;
	        // 「‖」
	        case (char)0x2016:
	            c = (char)0x2225;
	            break;
	        // マイナス記号「−」
	        case (char)0x2212:
	            c = (char)0xFF0D;
	            break;
	        // 波線  「〜」
	        case (char)0x301C:
	            c = (char)0xFF5E;
	            break;
	        // 「￠」セントマーク
	        case (char)0x00A2:
	            c = (char)0xFFE0;
	            break;
        	// 「￡」£記号
	        case (char)0x00A3:
	            c = (char)0xFFE1;
	            break;
        	// 「￢」否定記号
	        case (char)0x00AC:
	            c = (char)0xFFE2;
	            break;
	        }
	        sb.append(c);
	    }

	    return sb.toString();

	}


	/**
	 * Unicode → EUC 文字列変換
	 * @param	String  変換前文字列
	 * @return  String  変換後文字列
	 */
	public static String unicodeToEuc(String s)
	{
	    // Uses the same seven pairs as unicodeToSjis, plus one more, 0xFFE4 to 0x00A6, for eight
	    // in all.
	    StringBuffer sb = new StringBuffer();

	    for (int i = 0; i < s.length(); i++) {
	        char c = s.charAt(i);
	        switch (c) {
	        // 「―」
	        case (char)0x2015:
	            c = (char)0x2014;
	            break;
	        // 「∥」
	        case (char)0x2225:
	            c = (char)0x2016;
	            break;
	        // 全角「－」
	        case (char)0xFF0D:
	            c = (char)0x2212;
	            break;
	        // 「～」
	        case (char)0xFF5E:
	            c = (char)0x301C;
	            break;
	        // 「￠」セントマーク
	        case (char)0xFFE0:
	            c = (char)0x00A2;
	            break;
        	// 「￡」£記号
	        case (char)0xFFE1:
	            c = (char)0x00A3;
	            break;
        	// 「￢」否定記号
	        case (char)0xFFE2:
	            c = (char)0x00AC;
	            break;
	        // 「￤」
	        case (char)0xFFE4:
	            c = (char)0x00A6;
	            break;
	        }
	        sb.append(c);
	    }

	    return sb.toString();
	}

	/**
	 * EUC → Unicode 文字列変換
	 * @param	String  変換前文字列
	 * @return  String  変換後文字列
	 */
	public static String eucToUnicode(String s)
	{
	    // Reverses all eight pairs of unicodeToEuc, including 0x00A6 back to 0xFFE4. The cases are
	    // ordered by source code point, but the order does not change the result, because each
	    // char matches at most one case.
	    StringBuffer sb = new StringBuffer();

	    for (int i = 0; i < s.length(); i++) {
	        char c = s.charAt(i);
	        switch (c) {
	        // 「￠」セントマーク
	        case (char)0x00A2:
	            c = (char)0xFFE0;
	            break;
        	// 「￡」£記号
	        case (char)0x00A3:
	            c = (char)0xFFE1;
	            break;
	        // 「¦」
	        case (char)0x00A6:
	            c = (char)0xFFE4;
	            break;
        	// 「￢」否定記号
	        case (char)0x00AC:
	            c = (char)0xFFE2;
	            break;
	        // 「—」
	        case (char)0x2014:
	            c = (char)0x2015;
	            break;
	        // 「‖」
	        case (char)0x2016:
	            c = (char)0x2225;
	            break;
	        // 「−」マイナス記号
	        case (char)0x2212:
	            c = (char)0xFF0D;
	            break;
	        // 「〜」
	        case (char)0x301C:
	            c = (char)0xFF5E;
	            break;
	        }
	        sb.append(c);
	    }

	    return sb.toString();
	}

}
