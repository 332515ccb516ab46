/*
 * Collects every SAX warning, error and fatal error in one list for later retrieval through
 * getExceptions. Warnings are only logged through Debug. Errors and fatal errors are rethrown,
 * which stops the parse. reset clears the list between runs.
 */
package com.belratia.js;

import com.belratia.common.io.Debug;

import java.util.Vector;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ScriptErrorHandler implements ErrorHandler {

    private Vector v = null;


    public ScriptErrorHandler () {
    	v = new Vector();
    }

    public void warning (SAXParseException e) throws SAXException {
		v.addElement(e);
		Debug.println(e.getMessage());
    }

    public void error (SAXParseException e) throws SAXException {
		v.addElement(e);
		throw e;
    }

    public void fatalError (SAXParseException e) throws SAXException {
		v.addElement(e);
		throw e;
    }

    public void reset() {
    	v.clear();
    }

    public SAXParseException[] getExceptions() {
	    SAXParseException[] exceptions =  new SAXParseException[v.size()];
    	v.copyInto(exceptions);
	   	return exceptions;
    }

}
