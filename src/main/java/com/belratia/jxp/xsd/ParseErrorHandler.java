/*
 * SAX error handler that prints each recoverable parse error to standard error as "[error
 * line:column] message" and then rethrows it, so parsing stops at the first such error instead of
 * continuing.
 */
package com.belratia.jxp.xsd;

import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

class ParseErrorHandler extends DefaultHandler {

   	/** Error. */
   	public void error(SAXParseException ex) throws SAXParseException {
		System.err.print("[error ");
		System.err.print(Integer.toString(ex.getLineNumber()));
		System.err.print(":");
		System.err.print(Integer.toString(ex.getColumnNumber()));
		System.err.print("] ");
		System.err.println(ex.getMessage());

		throw ex;
   	} // error(SAXParseException)

} // class ParseErrorHandler
