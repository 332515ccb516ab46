package com.belratia.msg.xsd;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Error handler collecting SAX parse problems of an XML Schema
 *
 */
public class XsdErrorHandler extends DefaultHandler {

	private boolean result = true;
    private List exceptions = new ArrayList();
    
    /**
     * Create a new <code>XsdErrorHandler</code> instance.
     */
	public XsdErrorHandler() {
        super();
    }
    
    /**
     * Process a SAX warning.
     */
    public void warning(SAXParseException exp) throws SAXException {
        // Warnings also mark the schema as failed.
        result = false;
        // Nothing is rethrown, so parsing continues and every problem is collected.
        exceptions.add(exp);
    }
    
    /**
     * Process a SAX error.
     */
    public void error(SAXParseException exp) throws SAXException {
        result = false;
        exceptions.add(exp);
    }
    
    /**
     * Process a SAX fatal error.
     */
    public void fatalError(SAXParseException exp) throws SAXException {
        result = false;
        exceptions.add(exp);
    }

    public boolean getResult() {
        return result;
    }

    /**
     * Returns null rather than an empty list when no problem was reported.
     */
    public List getExceptions() {
        if (exceptions.size() == 0) {
            return null;
        }
        else {
            return exceptions;
        }
    }

}
