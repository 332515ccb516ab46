/*
 * Holds the editable state of an XSD union tree node: its name and a Vector of member types taken
 * from a parsed union. It also supplies the node's icon and the rule for where it may be moved.
 * clone gives each copy its own member list.
 */
package com.belratia.jxp.vxsd;

import com.belratia.common.gui.ImageLoader;
import com.belratia.jxp.xsd.XsdUnion;

import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

/***
 * Union declaration data
 ***/
public class XsdUnionNodeData 
				extends XDeclNodeData {

	/**
	 * Member types of the union; null until a list is set.
	 */
	protected Vector	memberType = null;

	public XsdUnionNodeData(String name)
	{
		super(XSD_UNION_DECL, name);
	}

	/**
	 * Keeps the Vector returned by getMemberTypeVector as the member list.
	 */
	public XsdUnionNodeData(XsdUnion decl)
	{
		super(XSD_UNION_DECL, decl.getName());
		memberType = decl.getMemberTypeVector();
	}

	protected Object clone()
	{
		XsdUnionNodeData uni = 
					new XsdUnionNodeData(nodename);
		// The copy gets its own Vector, so later changes to its contents stay in that node.
		uni.memberType = (memberType == null) ? null : new Vector(memberType);
		return uni;
	}

	/**
	 * Stores the given Vector itself, so later changes made through that Vector show up in this
	 * node.
	 */
	public void	setMemberTypeVector(Vector memberType) { this.memberType = memberType; }

	public Vector getMemberTypeVector() { return memberType; }

	public ImageIcon getImageIcon() 
	{	
		return ImageLoader.load("union.gif", "AT");
	}

	/**
	 * A move before the selected node is refused only when getUpNodeType reports an annotation
	 * declaration.
	 */
	protected boolean canMoveToBefore(DefaultMutableTreeNode parentNode, 
									  DefaultMutableTreeNode selectedNode)
	{
		int	upNodeType = getUpNodeType(parentNode, selectedNode);
		
		return upNodeType != XSD_ANNOTATION_DECL;
	}
}
