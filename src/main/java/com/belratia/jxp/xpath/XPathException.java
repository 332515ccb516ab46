/*
 * Defines the parse error raised by the XPath parser: a SAXParseException that also carries the
 * catalog key of its message. A static initializer loads a language-specific message catalog once,
 * when the class initializes. Every static fatal overload funnels into the four-argument form.
 * That form builds the message from the catalog or wraps a cause, attaches position information
 * from the locator, and always throws.
 */
package com.belratia.jxp.xpath;

import com.belratia.common.lang.MessageCatalog;

import java.util.Locale;

import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;

/**
 *  XPath例外クラス
 */

public class XPathException extends SAXParseException {


	/**
	 * Set once by the static block below; XPathParser copies this reference into its own field
	 * during its class initialization, which forces this block to run first.
	 */
	public static MessageCatalog msgCatalog;
	static {
        // The user.msg.lang system property overrides the JVM default locale's language code, so a
        // setting of en selects MessageCatalog_en whatever the locale is.
        String  lang = System.getProperty("user.msg.lang", null);
        if( lang == null ) {
            lang = Locale.getDefault().getLanguage();
        }

        // ここでメッセージクラスを取得
        String  classbase = com.belratia.jxp.xpath.XPathException.class.getName();
        int k = classbase.lastIndexOf(".");
        // Builds the catalog class name in this package, e.g.
        // "com.belratia.jxp.xpath.MessageCatalog_ja". k + 1 keeps the trailing dot.
        classbase = classbase.substring(0, k + 1) + "MessageCatalog_";
        // Any failure to load, instantiate or cast the localized class falls back to the English
        // catalog; if that fails too, the process exits with status 1, since every later message
        // lookup needs a catalog.
        try {
            msgCatalog = (MessageCatalog)Class.forName(classbase + lang).newInstance();
        }
        catch(Exception e) {
            try {
                msgCatalog = (MessageCatalog)Class.forName(classbase + "en").newInstance();
            }
            catch(Exception e1) {
                System.out.println(e1);
                System.exit(1);
            }
        }
	}
  public static void fatal(String msgId, Locator locator) throws XPathException { fatal(msgId, new Object[0], null, locator); }
  public static void fatal(String msgId, String param, Locator locator) throws XPathException { fatal(msgId, new Object[] { (Object)param }, null, locator); }
  public static void fatal(String msgId, Object[] parameters, Locator locator) throws XPathException { fatal(msgId, parameters, null, locator); }
  public static void fatal(Exception e, Locator locator) throws XPathException { fatal(null, null, e, locator);  }
	/**
	 * With a message id, the text comes from the catalog and the id is kept for getMessageID;
	 * without one, the message is null and e becomes the cause. A null locator gives empty public
	 * and system ids with line and column 0.
	 */
	public static void fatal(String msgId, Object[] p, Exception e, Locator lctr) throws XPathException {
		XPathException x;
        if( msgId != null ) {
            String msg = msgCatalog.getMessage(msgId, p);
            if( lctr == null ) {
                x = new XPathException(msg, "", "", 0, 0, null);
            } else {
                x = new XPathException(msg, lctr);
            }
            x.msgID = msgId;
        } else {
            if( lctr == null ) {
                x = new XPathException(null, "", "", 0, 0, e);
            } else {
                x = new XPathException(null, lctr, e);
            }
        }

		throw x;
	}

    public XPathException(String message, Locator locator) {
        super(message, locator);
    }

    public XPathException(String message, Locator locator,  Exception ex) {
        super(message, locator, ex);
    }

    public XPathException(String message, String publicId, String systemId, int lineNumber, int columnNumber) {
        super(message, publicId, systemId, lineNumber, columnNumber);
    }

    public XPathException(String message, String publicId, String systemId, int lineNumber, int columnNumber, Exception ex) {
        super(message, publicId, systemId, lineNumber, columnNumber, ex);
    }

	/**
	 * Set only inside fatal when a message id is given, so it stays null for exceptions built
	 * directly through the constructors or from a cause.
	 */
	String msgID;
	public String getMessageID() { return msgID; }
}
