package com.belratia.jxp.dtd;

/**
 * This interface provides ATTLIST declarations and their methods.
 * @see com.belratia.jxp.dtd.DeclNode
 */
public
interface AttlistDecl extends DeclNode {
	/** Returns name of the element which the attribute defined. */
	String getElementName();
	/** Returns an ATTDEF node at the specified offset. */
	AttDef getAttDef(int offset);
	/** Returns the number of the contained ATTDEF nodes. */
	int getSize();
}
