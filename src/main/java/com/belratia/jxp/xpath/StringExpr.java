/*
 * Literal string expression: eval ignores the context and returns a new XString of the stored
 * text, and toString wraps the text in double quotes without escaping.
 */
package com.belratia.jxp.xpath;

import com.belratia.common.lang.XData;
import com.belratia.common.lang.XString;

import org.xml.sax.SAXException;

public class StringExpr implements Expr {
	String value;
	
	StringExpr(String value) {
		this.value = value;
	}
	public XData eval(XData context, XPathSurpport surpport) throws SAXException {
		return new XString(value);
	}
	public String toString() {
		return "\"" + value + "\"";
	}
	public int getType() {
		return OP_STRING;
	}
}
