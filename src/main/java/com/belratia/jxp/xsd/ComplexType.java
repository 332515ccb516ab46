/*
 * Declares a complexType node: its name, the abstract and mixed flags in string and boolean form,
 * the block and final values, and its children.
 */
package com.belratia.jxp.xsd;


public interface ComplexType extends XsdDeclNode {
	public static final int CHOICE = 0;
	public static final int SEQ = 1;
	public static final int NAME = 2;
	
	XsdChildren	getChildren();

	String		getName();

	String		getAbstract();
	boolean		getAbstractBool();
	
	String		getMixed();
	boolean		getMixedBool();

	String		getBlock();
	String		getFinal();

	boolean		hasChildren();
}
