package com.belratia.jxp.xsd;

/**
 * XSD Node declaration List.
 * <p>
 *
 */
public interface XsdDeclNodeList {
	/**
	 * Each operation has two names. In XsdDeclNodeListImpl, item returns null out of range while
	 * elementAt throws.
	 */
	public int getLength();
	public int size();
	public XsdDeclNode item(int index);
	public XsdDeclNode elementAt(int index);
}
