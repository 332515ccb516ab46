/*
 * Turns SAX parse errors into a BizTranException. The first message line is the AppMessage text.
 * Each parse error becomes one line by formatting the AppMessage format pattern with the line
 * number as {0} and the parser message as {1}. The overload with a file name inserts a formatted
 * NG-file line at index 1, which moves the error lines up by one. The single-exception overload
 * wraps its argument in a list and delegates.
 */
package com.belratia.common.log;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXParseException;

/**
 * エラーメッセージを編集し、業務例外インスタンスを生成する。
 */
public class XMLSchemaErrorMessageHandler {

    /**
     * 業務処理用例外インスタンス生成。
     * @param appMessage
     *          アプリケーションメッセージ。
     * @param exceptions
     *          XML解析例外のリスト。
     * @return
     *          業務処理用例外インスタンス。
     */
    public static BizTranException createBizTranExcepton(AppMessage appMessage, List exceptions) {
        BizTranException e = new BizTranException();
        // エラーコードの設定
        e.setStsCode(appMessage.getCode());
        // エラーメッセージの取得
        String format = appMessage.getFormat();
        // エラーメッセージの設定
        String messages[] = new String[exceptions.size() + 1];
        // The array is sized to the list size plus one, so three parse errors give four lines,
        // with the errors at indexes 1 to 3.
        messages[0] = appMessage.getMessage();
        for (int i = 0; i < exceptions.size(); i++) {
            // Every list element must be a SAXParseException; any other type fails this cast with
            // a ClassCastException.
            SAXParseException ex = (SAXParseException) exceptions.get(i);
            // The line number is passed as a String, so MessageFormat prints it as is instead of
            // applying locale number grouping (1234 rather than "1,234").
            Object parameters[] = new String[] {String.valueOf(ex.getLineNumber()), ex.getMessage()};
            messages[i+1] = MessageFormat.format(format, parameters);
        }
        e.setMessages(messages);
        return e;
    }

    /**
     * 業務処理用例外インスタンス生成。
     * @param appMessage
     *          アプリケーションメッセージ。
     * @param exceptions
     *          XML解析例外のリスト。
     * @param ngFileName
     *          ＮＧファイル名。
     * @return
     *          業務処理用例外インスタンス。
     */
    public static BizTranException createBizTranExcepton(AppMessage appMessage, List exceptions, String ngFileName) {
        BizTranException e = new BizTranException();
        // エラーコードの設定
        e.setStsCode(appMessage.getCode());
        // エラーメッセージの取得
        String ngFile = appMessage.getNgFile();
        String format = appMessage.getFormat();
        // エラーメッセージの設定
        String messages[] = new String[exceptions.size() + 2];
        // The array is sized to the list size plus two: two parse errors give four lines, with the
        // errors at indexes 2 and 3.
        messages[0] = appMessage.getMessage();
        Object files[] = new String[] {ngFileName};
        // The NG-file pattern is formatted with the given file name as {0}.
        messages[1] = MessageFormat.format(ngFile, files);
        for (int i = 0; i < exceptions.size(); i++) {
            SAXParseException ex = (SAXParseException) exceptions.get(i);
            Object parameters[] = new String[] {String.valueOf(ex.getLineNumber()), ex.getMessage()};
            messages[i+2] = MessageFormat.format(format, parameters);
        }
        e.setMessages(messages);
        return e;
    }

    /**
     * 業務処理用例外インスタンス生成。
     * @param appMessage
     *          アプリケーションメッセージ。
     * @param e
     *          SAX解析例外。
     * @return
     *          業務処理用例外インスタンス。
     */
    public static BizTranException createBizTranExcepton(AppMessage appMessage, SAXParseException e) {
        List saxException = new ArrayList();
        saxException.add(e);
        // Reuses the list-based overload, so the result has exactly two lines.
        return createBizTranExcepton(appMessage, saxException);
    }
}
