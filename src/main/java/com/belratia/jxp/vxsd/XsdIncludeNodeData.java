/*
 * Tree-node data for an include declaration, holding only a schema location, which is also the
 * node's display name. It keeps the same movement rule as imports: an include may move only next
 * to include, import or annotation siblings.
 */
package com.belratia.jxp.vxsd;

import com.belratia.common.gui.ImageLoader;
import com.belratia.jxp.xsd.XsdInclude;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

public class XsdIncludeNodeData extends XDeclNodeData {
	protected String	schemaLocation;

	/**
	 * The node name and schemaLocation start out equal, and setSchemaLocation keeps them equal, so
	 * clone can rebuild from nodename.
	 */
	public XsdIncludeNodeData(String schemaLocation) {
		super(XSD_INCLUDE_DECL, schemaLocation);
		this.schemaLocation = schemaLocation;
	}
	public XsdIncludeNodeData(XsdInclude decl) {
		super(XSD_INCLUDE_DECL, decl.getSchemaLocation());
		schemaLocation = decl.getSchemaLocation();
	}

	protected Object clone() {
		XsdIncludeNodeData ic = new XsdIncludeNodeData(nodename);
		ic.schemaLocation = schemaLocation;
		return ic;
	} 

	public void setSchemaLocation(String schemaLocation) {
		this.schemaLocation = schemaLocation;
		setNodeName(schemaLocation);
	}
	public String getSchemaLocation() {return schemaLocation;}

	public ImageIcon getImageIcon() {
		return ImageLoader.load("include.gif","CM");
	}

	/**
	 * Uses the inherited getUpNodeType helper to read the previous sibling's type. The move is
	 * allowed only when that type is include, import or annotation.
	 */
	protected boolean canMoveToBefore(DefaultMutableTreeNode parentNode,
										DefaultMutableTreeNode selectedNode) {
		int upNodeType = getUpNodeType(parentNode, selectedNode);
		return (upNodeType == XSD_INCLUDE_DECL ||
			upNodeType == XSD_IMPORT_DECL ||
			upNodeType == XSD_ANNOTATION_DECL);
	}
	protected boolean canMoveToAfter(DefaultMutableTreeNode parentNode, 
										DefaultMutableTreeNode selectedNode) {
		int downNodeType = getDownNodeType(parentNode, selectedNode);
		return (downNodeType == XSD_INCLUDE_DECL ||
			downNodeType == XSD_IMPORT_DECL ||
			downNodeType == XSD_ANNOTATION_DECL);
	}
}
