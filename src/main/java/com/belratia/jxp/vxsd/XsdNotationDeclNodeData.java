/*
 * Holds the editable state of an XSD notation declaration tree node: its name through the
 * XDeclNodeData base, plus a type code and public and system identifiers. It also supplies the
 * node's icon and its move rule.
 */
package com.belratia.jxp.vxsd;

import com.belratia.common.gui.ImageLoader;
import com.belratia.jxp.xsd.XsdNotationDecl;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

/***
 * Notation declaration data
 ***/
public class XsdNotationDeclNodeData 
				extends XDeclNodeData {

	protected String	publicId = null;
	protected String	systemId = null;
	/**
	 * Type code read from and written to the notation declaration; it is 0 until set.
	 */
	protected int		type = 0;

	public XsdNotationDeclNodeData(String notationName)
	{
		super(XSD_NOTATION_DECL, notationName, null);
	}

	/**
	 * Copies the name, the type and both identifiers from a parsed declaration.
	 */
	public XsdNotationDeclNodeData(XsdNotationDecl decl)
	{
		super(XSD_NOTATION_DECL, decl.getNodeName(), null);
		type = decl.getType();
		publicId = decl.getPublicId();
		systemId = decl.getSystemId();
	}

	/**
	 * Creates a new node with the same name, then copies the type and both identifiers into it.
	 */
	protected Object clone()
	{
		XsdNotationDeclNodeData data = 
					new XsdNotationDeclNodeData(nodename);
		data.type = type;
		data.publicId = publicId;
		data.systemId = systemId;
		return data;
	}

	public String getPublicId() { return publicId; }
	public String getSystemId() { return systemId; }
	public int	getType() { return type; }

	public void setPublicId(String publicId) { this.publicId = publicId; }
	public void setSystemId(String systemId) { this.systemId = systemId; }
	public void setType(int type) { this.type = type; }

	public ImageIcon getImageIcon() 
	{	
		return ImageLoader.load("notation.gif", "NOTATION");
	}

	/**
	 * A move before the selected node is refused only when the type from getUpNodeType is a header
	 * node type.
	 */
	protected boolean canMoveToBefore(DefaultMutableTreeNode parentNode,
									  DefaultMutableTreeNode selectedNode)
	{
		int	upNodeType = getUpNodeType(parentNode, selectedNode);
		return !isHeaderNode(upNodeType);
	}

}
