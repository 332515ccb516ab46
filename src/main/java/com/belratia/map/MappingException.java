package com.belratia.map;

import com.belratia.common.lang.MessageCatalog;
import com.belratia.common.log.BizTranException;

import java.util.Locale;

import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;

/**
 * マッピング処理に失敗した場合に発生する例外処理クラスです。
 * 
 *
 */
public class MappingException extends SAXParseException {
    /** メッセージカタログ・インスタンス */
    public static MessageCatalog msgCatalog;
	/**
	 * Set only by error() when it builds the message from the catalog. It is null for wrapped
	 * causes and for the public constructors.
	 */
	String msgID;  // ID of Message Catalog

    /**
     * 静的生成処理としてエラー処理用メッセージクラスを生成します。
     */
    static {
        // The system property user.msg.lang overrides the default locale's language, for example
        // "ja".
        String lang = System.getProperty("user.msg.lang", null);
        if (lang == null)
            lang = Locale.getDefault().getLanguage();
        String classbase = MappingException.class.getName();
        int k = classbase.lastIndexOf(".");
        // Keeps the package prefix with its trailing dot, for example
        // com.belratia.map.MessageCatalog_ja for "ja".
        classbase = classbase.substring(0, k + 1) + "MessageCatalog_";
        try {
            msgCatalog = (MessageCatalog) Class
                    .forName(classbase + lang)
                    .newInstance();
        } catch (Exception e) {
        	// Any failure to load the language catalog falls back to the English one. If that also
        	// fails, the process exits with status 1 during class initialization.
        	try {
	            msgCatalog = (MessageCatalog) Class.forName(
	                    classbase + "en").newInstance();
        	} catch (Exception e1) {
    	        System.err.println(e1);
    	        System.exit(1);
        	}
        }
    }
    
    /**
     * エラーメッセージをメッセージカタログから取得します。
     * 
     * @param msgId メッセージID
     * @return エラーメッセージ
     */
    public static String getMessage(String msgId) {
        return msgCatalog.getMessage(msgId);
    }

    /**
     * エラーメッセージをメッセージカタログから取得します。
     * 
     * @param msgId メッセージID
     * @param param プレースホールダーに埋め込むパラメータ
     * @return エラーメッセージ
     * 
     */
    public static String getMessage(String msgId, String param) {
        return msgCatalog.getMessage(msgId, new Object[] { param });
    }

    /**
     * エラーメッセージをメッセージカタログから取得します。
     * 
     * @param msgId メッセージID
     * @param param プレースホールダーに埋め込むパラメータの配列
     * @return エラーメッセージ
     * 
     */
    public static String getMessage(String msgId, Object[] param) {
        return msgCatalog.getMessage(msgId, param);
    }
    
    /**
     * エラーを発生させ、マッピング処理で使う例外MappingExceptionをスローします。
     * 
     * @param msg メッセージID
     * @param arg プレースホールダーに埋め込むパラメータ
     * @param locator ロケータ
     * 
     * @throws MappingException
     */
    public static void error(String msg, String arg, Locator locator)
        throws MappingException {
        error(msg,new Object[] {arg},null,locator);
    }

    /**
     * エラーを発生させ、マッピング処理で使う例外MappingExceptionをスローします。
     * 
     * @param msg メッセージID
     * @param args プレースホールダーに埋め込むパラメータの配列
     * @param locator ロケータ
     * 
     * @throws MappingException
     */
    public static void error(String msg, Object[] args, Locator locator)
        throws MappingException {
        error(msg,args,null,locator);
    }
    
    /**
     * エラーを発生させ、マッピング処理で使う例外MappingExceptionをスローします。
     * 
     * 
     * @param msg メッセージID
     * @param args プレースホールダーに埋め込むパラメータの配列
     * @param exception 元となる例外クラス
     * @param locator ロケータ
     * 
     * @throws MappingException
     */
    public static void error(String msg, Object[] args, Exception exception,
            Locator locator) throws MappingException {
        // This method always throws. When a cause is given, the message stays null, msgID stays
        // unset, and the position getters report the cause's location if it is a
        // SAXParseException. Without a locator, the ids are empty and the line and column are 0.
        if (exception != null) {
            if (locator != null)
                throw new MappingException(null, locator, exception);
            else
                throw new MappingException(null, "", "", 0, 0, exception);
        } else {
            // Without a cause, the message is formatted from the catalog with args, and msg is
            // kept as the message ID.
            String fmsg = msgCatalog.getMessage(msg, args);
            MappingException e;        
            if (locator != null)
                e = new MappingException(fmsg,locator);
            else
                e = new MappingException(fmsg,"","",0,0);
            e.msgID = msg;
            throw e;
        }
    }
    
    /**
     * エラーを発生させ、マッピング処理で使う例外MappingExceptionを生成します。
     * 
     * @param message メッセージ文字列
     * @param locator ロケータ
     */
    public MappingException(String message, Locator locator) {
    	super(message,locator);
    }

    /**
     * 例外元が指定された場合のインスタンスを生成します。
     * 
     * @param message メッセージ文字列
     * @param locator ロケータ
     * @param e　元となる例外クラス
     */
    public MappingException(String message, Locator locator, Exception e) {
    	super(message, locator, e);
    }

    /**
     * 
     * @param message メッセージ文字列
     * @param publicId パブリックID
     * @param systemId システムID
     * @param lineNumber エラーライン番号
     * @param columnNumber エラー桁番
     */
    public MappingException(String message, String publicId, String systemId,
            int lineNumber, int columnNumber) {
    	super(message,publicId,systemId,lineNumber,columnNumber);	
    }

    /**
     * 
     * @param message メッセージ文字列
     * @param publicId パブリックID
     * @param systemId システムID
     * @param lineNumber エラーライン番号
     * @param columnNumber エラー桁番
     * @param e　元となる例外クラス
     */
    public MappingException(String message, String publicId, String systemId,
            int lineNumber, int columnNumber, Exception e) {
        super(message, publicId, systemId, lineNumber, columnNumber, e);	
	}

    /**
     * メッセージIDを返します。
     * 
     * @return メッセージID
     */
	public String getMessageID() {
		return msgID;
	}

    /**
     * このエラーの公有IDを返します。
     * nullの場合もあります。
     *
     * @see org.xml.sax.SAXParseException#getPublicId()
     * @return エラーを発生させたXMLドキュメントの公有ID
     */
    public String getPublicId() {
        // A wrapped SAXParseException's location takes precedence over this exception's own. The
        // three getters below follow the same rule.
        Exception exception = getException();
        if ( exception != null && 
        		exception instanceof SAXParseException )
        	return ((SAXParseException)exception).getPublicId();
        return super.getPublicId();
    }

	/**
	 * このエラーのシステムIDを返します。
	 * nullの場合もあります。
	 * 
	 * @see org.xml.sax.SAXParseException#getSystemId()
	 * @return エラーを発生させたXMLドキュメントのシステムID
	 */
    public String getSystemId() {
        Exception exception = getException();
        if ( exception != null && 
            exception instanceof SAXParseException )
        	return ((SAXParseException)exception).getSystemId();
        return super.getSystemId();
    }

	/**
	 * エラーの該当ライン番号を返します。
	 * 
	 * @see org.xml.sax.SAXParseException#getLineNumber()
	 * @return エラー発生ライン番号
	 */
    public int getLineNumber() {
        Exception exception = getException();
        if ( exception != null && 
            exception instanceof SAXParseException )
        	return ((SAXParseException)exception).getLineNumber();
        return super.getLineNumber();
    }

	/**
	 * エラーの該当カラム番号を返します。
	 * 
	 * @see org.xml.sax.SAXParseException#getColumnNumber()
	 * @return エラー発生カラム番号
	 */
    public int getColumnNumber() {
        Exception exception = getException();
        if ( exception != null && 
            exception instanceof SAXParseException )
        	return ((SAXParseException)exception).getColumnNumber();
        return super.getColumnNumber();
    }

    /**
     * エラー発生時のステータス値を返します。
     * 
     * @return ステータス値
     */
    public int getStsCode() {
    	// Precondition: the cause must be a BizTranException. Any other cause fails the cast, and
    	// a missing one fails on the call. getMessages has the same requirement.
    	BizTranException e = (BizTranException)getException();
        return e.getStsCode();
    }

    /**
     * エラーメッセージを取得します。
     * 
     * @return エラーメッセージ
     */
    public String[] getMessages() {
    	BizTranException e = (BizTranException)getException();
        return e.getMessages();
    }
}
