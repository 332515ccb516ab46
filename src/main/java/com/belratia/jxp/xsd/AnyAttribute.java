/*
 * Declares the contract for an anyAttribute schema node: its wildcard namespace, its
 * processContents value and optional child declarations.
 */
package com.belratia.jxp.xsd;

public interface AnyAttribute extends XsdDeclNode {

	XsdChildren	getChildren();

	String		getNameSpace();
	void		setNameSpace(String nameSpace);
	String		getProcessContents();
	void		setProcessContents(String processContents);
	boolean		hasChildren();
}
