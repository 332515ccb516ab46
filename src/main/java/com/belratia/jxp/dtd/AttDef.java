package com.belratia.jxp.dtd;

/**
 * This interface provides ATTLIST declarations and their methods.
 * @see com.belratia.jxp.dtd.DeclNode
 */
public
interface AttDef extends DeclNode {
	/** Returns the element name the attribute is defined. */
	String getElementName();
	/** Returns name of the attribute. */
	String getAttributeName();
	/** Returns true if the attribute is substituted with an entity. */
	boolean isEntityRef();
	/** Replaces all the entity references in this node recursively. */
	void repleaceEntity() throws DTDException;
	/** Returns default information of the attribute. */
	AttDefault getAttDefault();
	/** Returns type information of the attribute. */
	AttType getAttType();
}
