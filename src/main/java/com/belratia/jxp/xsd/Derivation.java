/*
 * Declares a restriction or extension node. The int mode picks the element name, RESTRICTION 0 or
 * EXTENSION 1. The base type is given as a type reference or as a plain name.
 */
package com.belratia.jxp.xsd;


public interface Derivation extends XsdDeclNode {

	public static final int RESTRICTION = 0;
	public static final int EXTENSION = 1;
	public static final String extension = "extension";
	public static final String restriction = "restriction";
	
	public int	getDerivationMode();
	public void	setDerivationMode(int mode);
	public XsdTypeRef getBase();
	public void setBase(XsdTypeRef base);
	public String getName();
	public String getBaseName();
	public void setBaseName(String baseName);
	XsdChildren	getChildren();
	boolean	hasChildren();

}
