/*
 * Declares an attributeGroup node, either a named definition or a reference, with optional
 * children.
 */
package com.belratia.jxp.xsd;


public interface AttributeGroup extends XsdDeclNode {

	XsdChildren	getChildren();

	String	getName();

	XsdTypeRef	getRef();
	String	getRefName();

	boolean	hasChildren();
}
