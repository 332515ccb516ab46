/*
 * Base for operands that reach their value through another operand, orient. getData and setData
 * first read orient's current value, or use null when there is no orient. They hand it to the
 * subclass's getData(ref) or setData(ref, data), which decides how expression applies to it.
 * SPLITS lists the separator characters that isExtOperandSplit accepts.
 */
package com.belratia.common.lang;

public abstract class ExtOperand implements Operand {

	/**
	 * Public and not final, so changing it changes what isExtOperandSplit accepts for every
	 * caller.
	 */
	public static String SPLITS = "/";

	public static boolean isExtOperandSplit(char c) {
		for (int i=0, n=SPLITS.length(); i < n; i++) {
			if (c == SPLITS.charAt(i)) return true;
		}
		return false;
	}

	protected Operand orient;

	protected Object expression;

	protected String reference;

	protected Class datatype = XData.class;

	public ExtOperand(Operand orient, Object expression) {
		this.orient = orient;
		this.expression = expression;
	}

	public void setDataType(Class datatype) {
		this.datatype = datatype;
	}

	public Class getDataType() {
		return datatype;
	}

	/**
	 * Operandの種別を取得する。
	 * @return	拡張演算項目の種別
	 */
	public int getType() {
		return EXTENDS;
	}

	/**
	 * 値を取得する
	 * @return XData
	 * @exception XDataException
	 */
	public XData getData() throws XDataException {
		XData ref = (orient==null) ? null : orient.getData();
		return getData(ref);
	}

	/**
	 * 値を設定する。
	 * @param data 設定する値
	 * @exception XDataException
	 */
	public void setData(XData data) throws XDataException {
		XData ref = (orient==null) ? null : orient.getData();
		setData(ref, data);
	}

	protected abstract XData getData(XData ref) throws XDataException;

	protected abstract void setData(XData ref, XData data) throws XDataException;

	/**
	 * リファレンスを取得する。
	 * @return	リファレンス
	 */
	public String getReference() {
		return(reference);
	}

	/**
	 * リファレンスを設定する。
	 * @param	reference リファレンス
	 */
	public void setReference(String reference) {
		this.reference = reference;
	}

}
