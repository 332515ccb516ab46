package com.belratia.jxp.vxsd;

import com.belratia.common.gui.ImageLoader;
import com.belratia.jxp.xsd.SelectorField;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Selector Field Node Data
 * @see <CODE>SelectorField</CODE>
 */
public class SelectorFieldNodeData 
	extends XDeclNodeData 
{
	/** Node type; <CODE>selector</CODE> or <CODE>field</CODE> */
	protected int		type;
	/** XPath string */
	protected String	xpath = null;

	/**
	 * Constructs a node data. 
	 * @param type	node type
	 * @param name	TreeNode name
	 * @param xpath	XPath string
	 */
	public SelectorFieldNodeData( int type, String name, 
		String xpath )
	{
		// Node type 60 is what canMoveToBefore checks for to recognise a selector/field neighbour.
		super( XSD_SELECTOR_DECL, name );
		this.type = type;
		this.xpath = xpath;
	}

	/**
	 * Constructs a node data. 
	 * @param decl	SelectorField
	 */
	public SelectorFieldNodeData( SelectorField decl )
	{
		super( XSD_SELECTOR_DECL, decl.getName() );
		this.type = decl.getType();
		this.xpath = decl.getXpath();
	}

	/**
	 * Clones this object. 
	 * @return clone of this object
	 */
	protected Object clone()
	{
		String	name = null;
		// The clone's name is rebuilt from type rather than copied: 0 gives "selector", 1 gives
		// "field", and any other type gives a null name.
		if ( type == SelectorField.SELECTOR )
		{
			name = "selector";
		}
		else if ( type == SelectorField.FIELD )
		{	
			name = "field";
		}
		return new SelectorFieldNodeData( type, name, getXpath() );
	}

	/**
	 * Sets node type. 
	 * @param type	node type; <CODE>selector</CODE> or <CODE>field</CODE> 
	 */
	public void setType( int type )
	{
		this.type = type;
	}

	/**
	 * Gets node type. 
	 * @return node type; <CODE>selector</CODE> or <CODE>field</CODE> 
	 */
	public int getType()
	{
		return type;
	}

	/**
	 * Gets XPath string. 
	 * @return XPath string
	 */
	public String getXpath()
	{
		return this.xpath;
	}

	/**
	 * Sets XPath string. 
	 * @param xpath	XPath string
	 */
	public void setXpath( String xpath )
	{
		this.xpath = xpath;
	}

	/**
	 * Returns icon images
	 * @return icon images
	 */
	public ImageIcon getImageIcon()
	{
		return ImageLoader.load( "selectorField.gif", "SM" );
	}

	/**
	 * Checks adding moved sub-tree to previous node.
	 * @param	parentNode	parent tree node
	 * @param	selectedNode	node to move
	 */
	protected boolean canMoveToBefore(
		DefaultMutableTreeNode	parentNode,
		DefaultMutableTreeNode	selectedNode ) 
  	{
		// Precondition: selectedNode must be a child of parentNode and not its first child,
		// because getChildBefore returns null for the first child.
		DefaultMutableTreeNode	upNode = 
			(DefaultMutableTreeNode)parentNode.getChildBefore(
				selectedNode );
		XDeclNodeData	data = (XDeclNodeData)upNode.getUserObject();
		int	upNodeType = data.getNodeType();

		// Moving up is refused when the node above has node type 66. If the node above is another
		// selector/field node (type 60), the move is allowed only when that node is a field.
		boolean can = (upNodeType != XSD_ANNOTATION_DECL);
		if ( upNodeType == XSD_SELECTOR_DECL )
		{
			can = 
				can && (((SelectorFieldNodeData)data).getType() == SelectorField.FIELD);
		}
		return can;
  	}

	/**
	 * Checks adding moved sub-tree to next node.
	 * @param	parentNode	parent tree node
	 * @param	selectedNode	node to move
	 */
	protected boolean canMoveToAfter(
		DefaultMutableTreeNode	parentNode,
		DefaultMutableTreeNode	selectedNode ) 
	{
		SelectorFieldNodeData	data = 
			(SelectorFieldNodeData)selectedNode.getUserObject(); 
		// Only field nodes (type 1) may move down, so a selector never moves after its neighbour.
		return (data.getType() == SelectorField.FIELD);
	}
}
