/*
 * Declares a unique, key or keyref node. The int type selects which: UNIQUE 0, KEY 1 or KEYREF 2,
 * matching the string constants. The node also has a name, a refer value and children.
 */
package com.belratia.jxp.xsd;


public interface IdentityConstraint extends XsdDeclNode {
	public static final int UNIQUE = 0;
	public static final int KEY = 1;
	public static final int KEYREF = 2;
	public static final String unique = "unique";
	public static final String key = "key";
	public static final String keyref = "keyref";

	XsdChildren	getChildren();
	String	getName();
	void setName(String name);
	public void setType (int Type);
	public int getType();
	public String getRefer();
	public void setRefer(String refer);

	boolean	hasChildren();
}
