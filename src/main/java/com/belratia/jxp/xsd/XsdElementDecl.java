package com.belratia.jxp.xsd;

import java.util.Vector;

/**
 * XSD Element Declaration.
 *
 */
public interface XsdElementDecl extends XsdDeclNode {
	/**
	 * Constant for an anonymous element.
	 */
	public static final int ANONYMOUS = 0;
	/**
	 * Constant for an named element.
	 */
	public static final int NAMEDBY = 1;
	/**
	 * Constant for an ref.
	 */
	public static final int REF = 2;
	/**
	 * Constant for an Mixed.
	 */
	public static final int MIXED = 5;
	/**
	 * Constant for an Anything.
	 */
	public static final int ANY = 6;
	/**
	 * Constant for the empty
	 */
	public static final int EMPTY = 7;
	/**
	 * Constant for the children
	 */
	public static final int CHILDREN = 8;

	/**
	 * Returns the all Child Element names vector.
	 * @return the Vector of the all Child Element names.
	 */
	public Vector getChildNames();

	/**
	 * Returns a Children Object.
	 */
	public XsdChildren getChildren();

	/**
	 * Returns the Name.
	 * @return the name of this Element Declaration.
	 */
	public String getName();

	/**
	 * Returns the Type.
	 * @return the type of this Element Declaration.
	 */
	public int getType();

	/**
	 * Returns the Type(string).
	 * @return the type(String) of this Element Declaration.
	 */
	public XsdTypeRef getTypeAttr();

	/**
	 * Returns the Attribute Declaration.
	 * @return the XsdDeclNodeList object of Attribute declaration of the element.
	 */
	public XsdDeclNodeList getAttListDecls();
	/**
	 * Returns the Attribute Declaration.
	 */
	public XsdAttDef getAttListDecl(String attDeclName);
	/**
	 * Sub-element declarations come back as a node list. getSubElementDecl looks one up by name
	 * instead.
	 */
	public XsdDeclNodeList getSubElementDecls();
	public XsdDeclNode getSubElementDecl(String name);
	/**
	 * Check if this element have sub element.
	 * @return true if this element have sub element.
	 */
	public boolean hasSubElementDecls();
	/**
	 * Replase Entity at Defoud value & Fixed value, etc.
	 * @exception XSDException
	 */
	public void repleaceEntity() throws XSDException;
	/**
	 * Returns a "ref".
	 * @return "ref" String
	 */
	public String getRefName();

	/**
	 * Returns a "ref".
	 * @return "ref" String
	 */
	public XsdTypeRef getRef();
	/**
	 * Retuerns minOccurs
	 * @return minOccurs pf this element.
	 */
	public int getMinOccurs();
	/**
	 * Retuerns minOccurs String.
	 * @return minOccurs String pf this element.
	 */
	public String getMinOccursString();
	/**
	 * Set minOccurs.
	 * @param minOccursStr The minOccurs String to set.
	 */
	public void setMinOccurs(String minOccursStr);
	/**
	 * Retuerns maxOccurs.
	 * @return maxOccurs of this element.
	 */
	public int getMaxOccurs();
	/**
	 * Retuerns maxOccurs String
	 * @return maxOccurs String of this element.
	 */
	public String getMaxOccursString();
	/**
	 * Set maxOccurs
	 * @param maxOccursStr The maxOccurs String to set.
	 */
	public void setMaxOccurs(String maxOccursStr);
	/**
	 * Retuerns default value pf this element.
	 * @return the default value pf this element. if not default then return null.
	 */
	public String getDefault();
	/**
	 * Retuerns fixed value pf this element.
	 * @return the fixed value pf this element. if not fixed then return null.
	 */
	public String getFixed();
	/**
	 * Retuerns Block pf this element.
	 * @return Block value pf this element. if not fixed then return null.
	 */
	public String getBlock();
	/**
	 * Retuerns Final pf this element.
	 * @return Final value of this element. if not exist returns null.
	 */
	public String getFinal();
	/**
	 * Retuerns Form of this element.
	 * @return Form pf this element. if not exist returns null.
	 */
	public String getForm();
	/**
	 * Retuerns SubtitutionGroup of this element.
	 * @return SubtitutionGroup value pf this element. if not fixed then return null.
	 */
	public XsdTypeRef getSubtitutionGroup();
	/**
	 * Retuerns Abstract of this element.
	 * @return Abstract of this element. if not exist returns null.
	 */
	public String getAbstract();
	/**
	 * Retuerns Nillable pf this element.
	 * @return Nillable value of this element. if not exist returns null.
	 */
	public String getNillable();
	/**
	 * this ref is exist?
	 */
	public boolean isRef();
	/**
	 * Returns Schema
	 */
	public XSDDecl getXsd();
}
