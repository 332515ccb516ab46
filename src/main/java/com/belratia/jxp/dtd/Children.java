package com.belratia.jxp.dtd;

import java.util.Vector;

/**
 * This node denotes an ELEMENT declaration which
 * has a list of child ELEMENTS.
 * @see com.belratia.jxp.dtd.DeclNode
 * @see com.belratia.jxp.dtd.DTDDecl
 */
public
interface Children extends DeclNode {
	/** # of a choice type. */
	public final static int CHOICE = 0;
	/** # of a sequence type. */
	public final static int SEQ = 1;
	/**
	 * Returns the occurrence # of this node.
	 */
	int getOccurrence();
	/**
	 * Returns # of this type, SEQ or CHOICE.
	 * @see com.belratia.jxp.dtd.Children#SEQ
	 * @see com.belratia.jxp.dtd.Children#CHOICE
	 */
	int getType();
	/**
	 * Returns a list of child ELEMENT nodes.
	 */
	Vector getCPList();
	/**
	 * Test if the node has a node with the specified name.
	 */
	boolean containsTag(String tag);
	/**
	 * Returns names of all the child ELEMENTS.
	 */
	String getSubTags();
}
