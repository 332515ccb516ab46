/*
 * Declares a complexContent or simpleContent node. The int type selects which: COMPLEX_CONTENT 0
 * and SIMPLE_CONTENT 1 map to the element names in the matching string constants. The node also
 * has a mixed flag and children.
 */
package com.belratia.jxp.xsd;


public interface ContentModel extends XsdDeclNode {
	public static final int COMPLEX_CONTENT = 0;
	public static final int SIMPLE_CONTENT = 1;
	public static final String complexContent = "complexContent";
	public static final String simpleContent = "simpleContent";

	public void	setType(int type);
	public int	getType();
	String		getName();

	String getMixed();
	boolean getMixedBool();
	void setMixed(String mixed);

	void setMixed(boolean mixed);

	XsdChildren	getChildren();

	boolean	hasChildren();
}
