package com.belratia.jxp.dtd;

import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;

/**
 * A DTD parse error with its place: public and system id, line and column, taken from the reader
 * (a Locator such as XReader) when the error is built. The message is the catalog text that
 * {@link DTDDocument}.fatal looked up for {@link #msgID}; when a cause is wrapped without a message,
 * getMessage gives the cause's message.
 */
public class DTDException extends SAXParseException {

    /** ID of the message in the DTD message catalog, or null for a wrapped cause */
    public String msgID;

    /**
     * @param message error text
     * @param locator where the error was found; its position is copied now
     */
    public DTDException(String message, Locator locator) {
        super(message, locator);
    }

    /**
     * @param message error text, or null to use the cause's
     * @param locator where the error was found; its position is copied now
     * @param e the cause
     */
    public DTDException(String message, Locator locator, Exception e) {
        super(message, locator, e);
    }

    /**
     * @param message error text
     * @param publicId public id of the document, may be null
     * @param systemId system id of the document, may be null
     * @param lineNumber line of the error, 0 when unknown
     * @param columnNumber column of the error, 0 when unknown
     */
    public DTDException(String message, String publicId, String systemId,
            int lineNumber, int columnNumber) {
        super(message, publicId, systemId, lineNumber, columnNumber);
    }

    /**
     * @param message error text, or null to use the cause's
     * @param publicId public id of the document, may be null
     * @param systemId system id of the document, may be null
     * @param lineNumber line of the error, 0 when unknown
     * @param columnNumber column of the error, 0 when unknown
     * @param e the cause
     */
    public DTDException(String message, String publicId, String systemId,
            int lineNumber, int columnNumber, Exception e) {
        super(message, publicId, systemId, lineNumber, columnNumber, e);
    }
}
