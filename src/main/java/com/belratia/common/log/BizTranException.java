/*
 * Exception carrying a status code and an array of message lines, filled either directly or from
 * an AppMessage. The constructors that take a Throwable flatten it into lines: the AppMessage
 * text, an optional extra message, "ClassName:localized message", and then one line per stack
 * frame. The cause is not passed to super, so it is kept only as text in messages. The setters let
 * XMLSchemaErrorMessageHandler fill an instance made with the no-argument constructor.
 */
package com.belratia.common.log;

import java.util.ArrayList;
import java.util.List;

/**
 * 業務処理例外。
 */
public class BizTranException extends Exception {

    /**  例外メッセージ・コード */
    private int stsCode;
    /**  例外メッセージ */
    private String[] messages;

    /**
     * コンストラクタ。
     */
    public BizTranException() {
        // Leaves messages null, so getMessages returns null until setMessages is called.
        super();
        this.stsCode = 0;
    }

    /**
     * コンストラクタ。
     * @param stsCode
     *            例外メッセージ・コード。
     * @param messages
     *            例外メッセージ
     */
    public BizTranException(int stsCode, String[] messages) {
        super();
        this.stsCode = stsCode;
        // The array is stored as given, so later changes by the caller show through getMessages.
        this.messages = messages;
    }

    /**
     * コンストラクタ。
     * @param appMessage
     *          例外メッセージ。
     */
    public BizTranException(AppMessage appMessage) {
        super();
        this.stsCode = appMessage.getCode();
        // Produces a one-line message array holding only the AppMessage text.
        this.messages = new String[] { appMessage.getMessage() };
    }

    /**
     * コンストラクタ。
     * @param appMessage
     *          例外メッセージ。
     * @param message
     *          エラーメッセージ。
     */
    public BizTranException(AppMessage appMessage, String message) {
        super();
        this.stsCode = appMessage.getCode();
        // Produces two lines: the AppMessage text at index 0 and the extra message at index 1.
        this.messages = new String[] { appMessage.getMessage(), message };
    }

    /**
     * コンストラクタ。
     * @param appMessage
     *          例外メッセージ。
     * @param error
     *          原因例外。
     */
    public BizTranException(AppMessage appMessage, Throwable error) {
        super();
        this.stsCode = appMessage.getCode();
        // For example, an IOException with message "x" and two stack frames yields four lines: the
        // AppMessage text, "java.io.IOException:x", and the two frame strings. The raw List is
        // turned back into a String[] by toArray with a String[0] argument and a cast.
        List errMsgList = new ArrayList();
        errMsgList.add(appMessage.getMessage());
        // If the Throwable has no message, string concatenation appends the text "null".
        errMsgList.add(error.getClass().getName() + ":" + error.getLocalizedMessage());
        StackTraceElement[] stElem = error.getStackTrace();
        for (int i = 0; i < stElem.length; i++) {
            errMsgList.add(stElem[i].toString());
        }
        this.messages = (String[]) errMsgList.toArray(new String[0]);
    }

    /**
     * コンストラクタ。
     * @param appMessage
     *          例外メッセージ。
     * @param message
     *          エラーメッセージ。
     * @param error
     *          原因例外。
     */
    public BizTranException(AppMessage appMessage, String message, Throwable error) {
        super();
        this.stsCode = appMessage.getCode();
        List errMsgList = new ArrayList();
        errMsgList.add(appMessage.getMessage());
        // The extra message is added even when it is null, so index 1 can hold a null element.
        errMsgList.add(message);
        errMsgList.add(error.getClass().getName() + ":" + error.getLocalizedMessage());
        StackTraceElement[] stElem = error.getStackTrace();
        for (int i = 0; i < stElem.length; i++) {
            errMsgList.add(stElem[i].toString());
        }
        this.messages = (String[]) errMsgList.toArray(new String[0]);
    }

    /**
     * 例外メッセージの取得。
     * @return 例外メッセージ。
     */
    public String[] getMessages() {
        // Returns the internal array itself, not a copy.
        return messages;
    }

    /**
     * 例外メッセージの設定。
     * @param messages
     *          例外メッセージ。
     */
    public void setMessages(String[] messages) {
        this.messages = messages;
    }

    /**
     * 例外メッセージ・コードの取得。
     * @return 例外メッセージ・コード。
     */
    public int getStsCode() {
        return this.stsCode;
    }

    /**
     * 例外メッセージ・コードの設定。
     * @param stsCode
     *          例外メッセージ・コード。
     */
    public void setStsCode(int stsCode) {
        this.stsCode = stsCode;
    }
}
