/*
 * Gathers several XDataException instances into one exception that takes its message, cause, stop
 * flag and message ID from the first, and keeps every added exception, the first included, in
 * insertion order.
 */
package com.belratia.common.lang;

import java.util.Vector;

/**
 * 複数の例外をまとめる XData の例外クラス
 */
@SuppressWarnings("serial")
public class XDataMultipleException extends XDataException
{
	/** 例外リスト */
	private Vector v;

	/**
	 * コンストラクタ
	 */
	public XDataMultipleException(XDataException ex) {
		super(ex.getMessage(), ex.getException(), ex.isThrowException());
		msgID = ex.msgID;
		v = new Vector();
		v.addElement(ex);
	}

	/**
	 * 例外を追加する
	 */
	public void addException(XDataException ex) {
		v.addElement(ex);
	}

	/**
	 * 例外配列を取得する
	 */
	public XDataException[] getExceptions() {
		XDataException[] exs = new XDataException[v.size()];
		v.copyInto(exs);
		return exs;
	}
}
