/*
 * Tree-node data for a list declaration: a name plus an optional item type reference. It may move
 * up past any sibling except an annotation.
 */
package com.belratia.jxp.vxsd;

import com.belratia.common.gui.ImageLoader;
import com.belratia.jxp.xsd.XsdList;
import com.belratia.jxp.xsd.XsdTypeRef;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

public class XsdListNodeData extends XDeclNodeData {
	/**
	 * Stays null when built from a name alone, until setItemType is called.
	 */
	protected XsdTypeRef itemType = null;
 
	public XsdListNodeData(String name) {
		super(XSD_LIST_DECL, name);
	}

	public XsdListNodeData(XsdList decl) {
		super(XSD_LIST_DECL, decl.getName());
		itemType = decl.getItemType();
	}

	protected Object clone() {
		XsdListNodeData list = new XsdListNodeData(nodename);
		// The clone refers to the same XsdTypeRef object, so a change made inside that object
		// shows in both nodes.
		list.itemType = getItemType();
		return list;
	}

	public void setItemType(XsdTypeRef itemType) {this.itemType = itemType;}
	public XsdTypeRef getItemType() {return itemType;}

	public ImageIcon getImageIcon() {
		return ImageLoader.load("list.gif","AT");
	}

	/**
	 * The sibling before selectedNode is read with getUpNodeType, and any type but annotation
	 * allows the move, so a list cannot move above an annotation.
	 */
	protected boolean canMoveToBefore(DefaultMutableTreeNode parentNode, 
										DefaultMutableTreeNode selectedNode) {
		int upNodeType = getUpNodeType(parentNode, selectedNode);
		return (upNodeType != XSD_ANNOTATION_DECL);
	}
}
