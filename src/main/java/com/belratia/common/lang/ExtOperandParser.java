package com.belratia.common.lang;

import com.belratia.common.io.XReader;

import org.xml.sax.SAXException;

/**
 * 拡張演算項目解析用のインタフェース
 */
public interface ExtOperandParser {

	/**
	 * 引数の式から演算要因を生成する。
	 * @param orient    リファレンス
	 * @param token     リファレンス
	 * @param reader    式の読み込み
	 * @return          ExtOperandオブジェクト
	 * @throws SAXException
	 */
	public ExtOperand parseOperand(Operand orient, VariableReference token, XReader reader) throws SAXException;
}
