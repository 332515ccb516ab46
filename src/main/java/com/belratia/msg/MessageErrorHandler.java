package com.belratia.msg;

import com.belratia.common.io.Debug;

import java.util.Vector;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * A class for the error handler.
 * It collects every reported exception.
 */
public class MessageErrorHandler implements ErrorHandler {
    /** vector for error messages */
    private Vector v;

    /** Constructor */
    public MessageErrorHandler() {
        // Holds every warning, error and fatal error reported since construction or the last
        // reset, in arrival order.
        v = new Vector();
    }

    /** 
     * Observe Warning.
	 * @param e exception 
     */
    public void warning(SAXParseException e) throws org.xml.sax.SAXException {
        // keep the exception
        v.addElement(e);
        // A warning is stored and printed but not rethrown, so parsing goes on after it.
        Debug.println(e.getMessage());
    }

    /** 
     * Observe Error.
	 * @param e exception 
     */
    public void error(SAXParseException e) throws org.xml.sax.SAXException {
        // keep the exception
        v.addElement(e);

        // re-throw in order to handle this error as the exception
        throw e;
    }

    /** 
     * Observe Fatal Error.
	 * @param e exception 
     */
    public void fatalError(SAXParseException e) throws org.xml.sax.SAXException {
        // keep the exception
        v.addElement(e);

        // re-throw in order to handle this error as the exception
        throw e;
    }

    /**
     * Reset error message vector.
     */
    public void reset() {
        // Call this between parses, or the exceptions from earlier parses stay in the list.
        v.clear();
    }

    /**
     * Get error messages.
     * @return SAXParseException[] error messages
     */
    public SAXParseException[] getExceptions() {
        // Returns a new array, so later reports do not change an array already handed out.
        SAXParseException[] e = new SAXParseException[v.size()];
        v.copyInto(e);
        return e;
    }
}
