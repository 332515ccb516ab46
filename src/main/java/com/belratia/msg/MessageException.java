package com.belratia.msg;

import com.belratia.common.lang.MessageCatalog;

import java.util.Locale;

import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;

/**
 * A class of the exception for Messages.
 */

public class MessageException extends org.xml.sax.SAXParseException {
    /** message catalog */
    public static MessageCatalog msgCatalog = null;

    static {
        // The user.msg.lang system property takes precedence over the default locale's language.
        String lang = System.getProperty("user.msg.lang", null);
        if (lang == null) {
            lang = Locale.getDefault().getLanguage();
        }

        String classbase = MessageException.class.getName();
        int k = classbase.lastIndexOf(".");
        // For example, with language "ja" this yields com.belratia.msg.MessageCatalog_ja.
        classbase = classbase.substring(0, k + 1) + "MessageCatalog_";
        try {
            msgCatalog = (MessageCatalog) Class.forName(classbase + lang).newInstance();
        } catch (Exception e) {
            // An unknown language falls back to the English catalog.
            try {
                // use english (default)
                msgCatalog = (MessageCatalog) Class.forName(classbase + "en").newInstance();
            } catch (Exception ee) {
                // cannot load English catalog, error exit
                System.err.println(ee);
                // Every getMessage and error call uses msgCatalog, so the JVM exits rather than
                // run with a null catalog.
                System.exit(1);
            }
        }
    }

    /** message ID */
    String msgID;

    /**
     * Get a message for the specified id.
     * @param msgId      message id which has to be got a message.
     * @return String    message
     */
    public static String getMessage(String msgId) {
        return msgCatalog.getMessage(msgId);
    }

    /**
     * Get a message for the specified id and the value.
     * @param msgId      message id which has to be got a message.
     * @param param      parameter
     * @return String    message
     */
    public static String getMessage(String msgId, String param) {
        return msgCatalog.getMessage(msgId, new Object[] { param });
    }

    /**
     * Get a message for the specified id and the values.
     * @param msgId      message id which has to be got a message.
     * @param param      value
     * @return String    message
     */
    public static String getMessage(String msgId, Object[] param) {
        return msgCatalog.getMessage(msgId, param);
    }

    /**
     * Throw a exception for the specified id.
     * @param msg    message id which has to be got a message.
     * @param arg    argument for the message
     * @param locator    location to exception happend.
     * @exception MessageException
     */
    public static void error(String msg, String arg, Locator locator) throws MessageException {
        // Like every error overload, this never returns normally: it always throws.
        error(msg, new Object[] { arg }, null, locator);
    }

    /**
     * Throw a exception for the specified id.
     * @param msg    message id which has to be got a message.
     * @param args   arguments for the message
     * @param locator    location to exception happend.
     * @exception MessageException
     */
    public static void error(String msg, Object[] args, Locator locator) throws MessageException {
        error(msg, args, null, locator);
    }

    /**
     * Throw a exception for the specified id.
     * <br>If an exception is specified, it is wrapped and thrown.
     *
     * @param msg    message id which has to be got a message.
     * @param args   arguments for the message
     * @param e      an exception object which was caught.
     * @param locator    location to exception happend.
     * @exception MessageException
     */
    public static void error(String msg, Object[] args, Exception e, Locator locator) throws MessageException {
        // When a caught exception is given, msg and args are ignored: the wrapper has a null
        // message and msgID stays null, and the location getters below read from the wrapped
        // exception.
        if (e != null) {
            if (locator != null) {
                throw new MessageException(null, locator, e);
            } else {
                // With no locator, the public and system ids are empty and the line and column are
                // 0.
                throw new MessageException(null, "", "", 0, 0, e);
            }
        } else {
            // The catalog formats args into the message text for the id msg.
            String fmsg = msgCatalog.getMessage(msg, args);
            MessageException me;
            if (locator != null) {
                me = new MessageException(fmsg, locator);
            } else {
                me = new MessageException(fmsg, "", "", 0, 0);
            }
            // msgID is set only on this path, so getMessageID returns null for wrapped exceptions.
            me.msgID = msg;
            throw me;
        }
    }

    /**
     * Constructor.
     * @param message   the detailed message. 
     * @param locator The locator indicates where the exception occurred.
     */
    public MessageException(String message, Locator locator) {
        super(message, locator);
    }

    /**
     * Constructor.
     * @param message   the detailed message. 
     * @param locator The locator indicates where the exception occurred.
     *   May be null if no location information is available.
     * @param e  Another exception to embed with this exception.
     */
    public MessageException(String message, Locator locator, Exception e) {
        super(message, locator, e);
    }

    /**
     * Constructor.
     * @param message  The error or warning message.
     * @param publicId   The public identifier of the entity that generated. 
     *            the error or warning.
     * @param systemId  The system identifier of the entity that generated.
     *            the error or warning.
     * @param lineNumber    The line number of the end of the text that caused.
     *            the error or warning.
     * @param columnNumber   The column number of the end of the text that cause.
     *            the error or warning.
     */
    public MessageException(String message, String publicId, String systemId, int lineNumber,
            int columnNumber) {
        super(message, publicId, systemId, lineNumber, columnNumber);
    }

    /**
     * Constructor.
     * @param message  The error or warning message.
     * @param publicId   The public identifier of the entity that generated. 
     *            the error or warning.
     * @param systemId  The system identifier of the entity that generated.
     *            the error or warning.
     * @param lineNumber    The line number of the end of the text that caused.
     *            the error or warning.
     * @param columnNumber   The column number of the end of the text that cause.
     *            the error or warning.
     * @param e  Another exception to embed with this exception.
     */
    public MessageException(String message, String publicId, String systemId, int lineNumber,
            int columnNumber, Exception e) {
        super(message, publicId, systemId, lineNumber, columnNumber, e);
    }

    /**
     * Get message id
     * @return String messageID
     */
    public String getMessageID() {
        return msgID;
    }

    /**
     * Return the public identifier.
     * @return The public identifier, or an empty string if none is available.
     */
    public String getPublicId() {
        String s;
        Exception exception = getException();
        // When the wrapped exception is a SAXParseException, its location is used in place of this
        // one's. This also applies to the other location getters.
        if (exception != null && exception instanceof SAXParseException) {
            s = ((SAXParseException) exception).getPublicId();
        } else {
            s = super.getPublicId();
        }
        // Unlike getSystemId, this never returns null: a missing id becomes "".
        return ((s == null) ? "" : s);
    }

    /**
     * Return the system identifier.
     * @return The system identifier, or null if none is available.
     */
    public String getSystemId() {
        String s;
        Exception exception = getException();
        if (exception != null && exception instanceof SAXParseException) {
            s = ((SAXParseException) exception).getSystemId();
        } else {
            s = super.getSystemId();
        }
        return s;
    }

    /**
     * Return the line number.
     * @return int The line number, or -1 if none is available.
     */
    public int getLineNumber() {
        int i;
        Exception exception = getException();
        if (exception != null && exception instanceof SAXParseException) {
            i = ((SAXParseException) exception).getLineNumber();
        } else {
            i = super.getLineNumber();
        }
        return i;
    }

    /**
     * Return the column number.
     * @return int  The column number, or -1 if none is available.
     */
    public int getColumnNumber() {
        int i;
        Exception exception = getException();
        if (exception != null && exception instanceof SAXParseException) {
            i = ((SAXParseException) exception).getColumnNumber();
        } else {
            i = super.getColumnNumber();
        }
        return i;
    }
}
