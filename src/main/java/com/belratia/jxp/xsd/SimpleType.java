/*
 * Contract for a schema simpleType declaration: a name, a final value, a child container, and a
 * derivation kind coded RESTRICTION 0, LIST 1 or UNION 2.
 */
package com.belratia.jxp.xsd;

public interface SimpleType extends XsdDeclNode {

	public static final int RESTRICTION = 0;

	public static final int LIST = 1;

	public static final int UNION = 2;

	public XsdChildren getChildren(); 

	public String getName();

	public void setName( String name );

	public void setType( int type );

	public int getType();

	public void setFinal( String sFinal );

	public String getFinal();

	public boolean hasChildren();
}
