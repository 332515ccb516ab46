package com.belratia.jxp.vxsd;

import com.belratia.common.gui.ImageLoader;
import com.belratia.jxp.xsd.SimpleType;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Simple Node Data
 * @see <CODE>SimpleType</CODE>
 */
public class SimpleTypeNodeData 
	extends XDeclNodeData 
{
	/** Type */
	protected int	type;
	/** abstract is a reserved word of Java. */
	protected boolean	sAbstract;
	/** final is a reserved word of Java */
	protected String	sFinal = null;

	/**
	 * Constructs a node data by node type. 
	 * @param type	node type
	 */
	public SimpleTypeNodeData( int type )
	{
		// This constructor leaves the name null.
		super( XSD_SIMPLETYPE_DECL, null );
		this.type = type;
	}

	/**
	 * Constructs a node data by node name. 
	 * @param name	TreeNode name
	 */
	public SimpleTypeNodeData( String name )
	{
		// This constructor leaves type at 0 and final at null.
		super( XSD_SIMPLETYPE_DECL, name );
	}

	/**
	 * Constructs a node data. 
	 * @param decl	SimpleType
	 */
	public SimpleTypeNodeData( SimpleType decl )
	{
		super( XSD_SIMPLETYPE_DECL, decl.getName() );
		this.type = decl.getType();
		this.sFinal = decl.getFinal();
	}

	/**
	 * Clones this object. 
	 * @return clone of this object
	 */
	protected Object clone()
	{
		// The clone copies the name, type and final string. sAbstract is not copied, so the clone
		// holds false.
		SimpleTypeNodeData	 el = new SimpleTypeNodeData( nodename );
		el.type = getType();
		el.sFinal = getFinal();
		return (Object)el;
	}

	/**
	 * Sets node type. 
	 * @param type	node type
	 */
	public void setType( int type )
	{
		this.type = type;
	}

	/**
	 * Gets node type. 
	 * @return node type
	 */
	public int getType()
	{
		return type;
	}

	/**
	 * Sets final string. 
	 * @param sFinal	final string
	 */
	public void setFinal( String sFinal )
	{
		this.sFinal = sFinal;
	}

	/**
	 * Gets final string. 
	 * @return final string
	 */
	public String getFinal()
	{
		return sFinal;
	}

	/**
	 * Returns icon images
	 * @return icon images
	 */
	public ImageIcon getImageIcon()
	{
		return ImageLoader.load( "simple.gif", "SM" );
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
		int	upNodeType = getUpNodeType( parentNode, selectedNode );
		// A simple type cannot move above any node whose type isHeaderNode accepts.
		return ( ! isHeaderNode( upNodeType ) ); 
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
		XDeclNodeData	parent = 
			(XDeclNodeData)parentNode.getUserObject();
		int	parentType = parent.getNodeType();
		
		// Under a parent of type 50, moving down is refused when the next node has type 59. Under
		// a parent of type 62, it is refused when the next node has type 65. Under any other
		// parent it is always allowed.
		if ( parentType == XSD_ELEMENT_DECL )
		{
			int downNodeType = getDownNodeType( parentNode, 
				selectedNode );
			return downNodeType != XSD_IDENTITY_DECL;
		}
		else if ( parentType == XSD_DERIVATION_DECL )
		{
			int downNodeType = getDownNodeType( parentNode, 
					selectedNode );
			return downNodeType != XSD_FACET_DECL;
		}
		else
		{
			return true;
		}
	}
}
