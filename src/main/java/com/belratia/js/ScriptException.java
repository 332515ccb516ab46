/*
 * A SAX parse exception for script errors whose location getters prefer the wrapped exception.
 * When the cause given to a constructor is itself a SAXParseException, the public id, system id,
 * line and column come from that cause instead of from this object's own values, so a nested parse
 * error keeps its original position.
 */
package com.belratia.js;

import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;

public class ScriptException extends SAXParseException {

	/**
	 * Package-private and set by no constructor here, so getMessageID returns null unless code in
	 * this package assigns it.
	 */
	String msgID;

	public ScriptException (String msg, Locator locator) {
		super(msg, locator);
	}

	public ScriptException (String msg, Locator locator, Exception excep) {
		super(msg, locator, excep);
	}

	public ScriptException (String msg, String publicId, String systemId, int lineNumber, int columnNumber) {
		super(msg, publicId, systemId, lineNumber, columnNumber);
	}

	public ScriptException (String msg, String publicId, String systemId, int lineNumber, int columnNumber, Exception excep) {
		super(msg, publicId, systemId, lineNumber, columnNumber, excep);
	}

	public String getMessageID() {
		return msgID;
	}

	public String getPublicId() {
		Exception exception = getException();
		if (exception != null && exception instanceof SAXParseException) {
			return ((SAXParseException) exception).getPublicId();
		}
		return super.getPublicId();
	}

	public String getSystemId() {
		Exception exception = getException();
		if (exception != null && exception instanceof SAXParseException) {
			return ((SAXParseException) exception).getSystemId();
		}
		return super.getSystemId();
	}

	public int getLineNumber() {
		Exception exception = getException();
		if (exception != null && exception instanceof SAXParseException) {
			return ((SAXParseException) exception).getLineNumber();
		}
		return super.getLineNumber();
	}

	public int getColumnNumber() {
		Exception exception = getException();
		if (exception != null && exception instanceof SAXParseException) {
			return ((SAXParseException) exception).getColumnNumber();
		}
		return super.getColumnNumber();
	}
}
