/*
 * SAXException subtype for this package's errors, built from a message, a wrapped exception, both,
 * or neither.
 */
package com.belratia.msg.division;

import org.xml.sax.SAXException;

public class BizTranSAXException extends SAXException {

	private static final long serialVersionUID = 1511966501176858941L;

	public BizTranSAXException(){
		super();
	}

	public BizTranSAXException(Exception e){
		super(e);
	}

	public BizTranSAXException(String message, Exception e){
		super(message,e);
	}

	public BizTranSAXException(String message){
		super(message);
	}
	
}
