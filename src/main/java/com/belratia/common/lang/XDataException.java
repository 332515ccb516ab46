package com.belratia.common.lang;

import org.xml.sax.SAXException;

/**
 * XData の例外クラス
 */
@SuppressWarnings("serial")
public class XDataException extends SAXException
{
	/** 処理停止の有無を識別する */
	private boolean throwException = true;

	/** メッセージID */
	String msgID;

	/**
	 *  コンストラクタ
	 *  @param message メッセージ
	 *  @param e 元になった例外
	 */
	public XDataException(String message, Exception e) {
		super(message, e);
	}

	/**
	 *  コンストラクタ
	 *  @param message メッセージ
	 */
	public XDataException(String message) {
		// A null cause is passed. The stop flag keeps its default of true unless a constructor
		// sets it.
		super(message, null);
	}

	/**
	 *  コンストラクタ
	 *  @param message メッセージ
	 *  @param e 元になった例外
	 *  @param throwException 処理停止の有無
	 */
	public XDataException(String message, Exception e, boolean throwException) {
		super(message, e);
		// XData.error overloads without a flag pass false here.
		this.throwException = throwException;
	}

	/**
	 *  コンストラクタ
	 *  @param message メッセージ
	 *  @param throwException 処理停止の有無
	 */
	public XDataException(String message, boolean throwException) {
		super(message, null);
		this.throwException = throwException;
	}

	/**
	 * 処理停止の有無を取得する<br>
	 * @return 処理停止の場合は true
	 */
	public boolean isThrowException() {
		return throwException;
	}

	/**
	 * メッセージIDを取得する
	 */
	public String getMessageID() {
		// This is set only by XData.error(String, Object[], boolean), so it is null for exceptions
		// built any other way.
		return msgID;
	}

}
