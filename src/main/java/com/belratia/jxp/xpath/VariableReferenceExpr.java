/*
 * Resolves a variable by name through the support at evaluation time; an undefined name raises
 * XPathException with the UNDEF_VAR catalog message, and toString renders it as $name.
 */
package com.belratia.jxp.xpath;

import com.belratia.common.lang.XData;

import org.xml.sax.SAXException;

public class VariableReferenceExpr implements Expr {
	String name;
	
	VariableReferenceExpr(String name) {
		this.name = name;
	}
	
	public XData eval(XData context, XPathSurpport support) throws SAXException {
		XData res = support.getVariableData(name);
		if (res == null) {
			String msg = XPathParser.msgCatalog.getMessage("UNDEF_VAR", new Object[] {name});
			throw new XPathException(msg, "", "", 0, 0);
		}
		return res;
	}
	
	public String toString() {
		return "$"+name;
	}
	public int getType() {
		return OP_VARIABLE;
	}
}
