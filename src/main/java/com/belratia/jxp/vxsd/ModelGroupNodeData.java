/*
 * Holds the tree-node data for a model group declaration: an optional reference to another group
 * and the minimum and maximum occurrence as strings. These values are filled from a ModelGroup or
 * set one by one. The reference picks the icon and feeds the two lookup methods, which return null
 * unless it exists and is a type node. The two move checks decide where the node may sit among its
 * siblings. One refuses a spot right after a header node. Under a complex type or derivation, the
 * other keeps the group ahead of attribute-like declarations.
 */
package com.belratia.jxp.vxsd;

import com.belratia.common.gui.ImageLoader;
import com.belratia.jxp.xsd.ModelGroup;
import com.belratia.jxp.xsd.XsdTypeRef;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

public class ModelGroupNodeData extends XDeclNodeData {
	
	//---------------------------------------------------------------------
	//
	//  ModelGroup variable
	//
	//---------------------------------------------------------------------

	protected XsdTypeRef ref = null;
	/**
	 * Bounds are kept as text so an unset bound can stay null and the maximum can hold
	 * "unbounded".
	 */
	protected String minOcc;
	protected String maxOcc;

	//---------------------------------------------------------------------
	//
	//  ModelGroup constructors
	//
	//---------------------------------------------------------------------
    public ModelGroupNodeData(String name) {
        super(XSD_MODELGRP_DECL, name);
    }
	
    protected Object clone() {
    	// The copy points at the same XsdTypeRef instance as this node, so changes made through
    	// that object show in both.
    	ModelGroupNodeData gr = new ModelGroupNodeData(nodename);
        gr.ref = getRef();
        gr.minOcc = getMinOccours();
        gr.maxOcc = getMaxOccours();
        return gr;
    }

    public void setRef(XsdTypeRef ref) {
		this.ref = ref;
	}
	public XsdTypeRef getRef() {
		return ref;
	}	
    public void setMinOccours(String minOcc) {
		this.minOcc = minOcc;
	}
	public String getMinOccours() {
		return minOcc;
	}	
    public void setMaxOccours(String maxOcc) {
		this.maxOcc = maxOcc;
	}
	public String getMaxOccours() {
		return maxOcc;
	}

	public ModelGroupNodeData(ModelGroup decl) {
        // Copies the name, reference and occurrence strings of a parsed declaration without
        // checking them.
        super(XSD_MODELGRP_DECL, decl.getName());
        ref = decl.getRef();
		minOcc = decl.getMinOccoursString();
		maxOcc = decl.getMaxOccoursString();
	}
	
	//---------------------------------------------------------------------
	//
	//  ModelGroup methods 
	//
	//---------------------------------------------------------------------
	/**
	 * Get the name of namespace of the node.
	 */
	public String getNameSpapceRefNode() {
		if ( ref == null ) {
			return null;
		}
		// A reference that is not a type node counts as no reference here, as in getNameRefNode.
		if ( ! ref.isTypeNode() ) {
			return null;
		}
		return ref.getNamespaceTargetNode();
	}

	/**
	 * Get the name of the referenced node.
	 */
	public String getNameRefNode() {
		if ( ref == null ) {
			return null;
		}
		if ( ! ref.isTypeNode() ) {
			return null;
		}
		// The referenced name is the reference's toString form, without any prefix added.
		return ref.toString();
	}
	
	/**
	 * Get the icon for this node.
	 */
	public ImageIcon getImageIcon() {
		// Any non-null reference, type node or not, gets the group-reference icon.
		if ( ref != null ) {
			return ImageLoader.load( "groupref.gif", "AT" );
		} else {
			return ImageLoader.load( "group.gif", "AT" );
		}
	}

	
	/**
	 *  Determine whether the type of the self node can move to before type
	 */
	protected boolean canMoveToBefore(DefaultMutableTreeNode parentNode,
									  DefaultMutableTreeNode selectedNode) {
		int upNodeType = getUpNodeType( parentNode, selectedNode );
		// The only restriction is that the node directly above the target must not be a header
		// node.
		return ! this.isHeaderNode( upNodeType );
	}

	/**
	 *  Determine whether the type of the self node can move to after type
	 */
	protected boolean canMoveToAfter(DefaultMutableTreeNode parentNode,
									 DefaultMutableTreeNode selectedNode) {
		XDeclNodeData parent = (XDeclNodeData)parentNode.getUserObject();
		int parentType = parent.getNodeType();
		// Only children of a complex type or derivation are restricted; under any other parent a
		// move after the selection is allowed.
		if ( parentType != XSD_COMPLEXTYPE_DECL && parentType != XSD_DERIVATION_DECL ) {
			return true;
		}
		// The move is refused when the node below the target is an attribute definition, an
		// attribute group or an any-attribute.
		int downNodeType = getDownNodeType( parentNode, selectedNode );
    	return ! 
    		( downNodeType == XSD_ATTDEF_DECL 
    	 		|| downNodeType == XSD_ATTRGRP_DECL 
    			|| downNodeType == XSD_ANYATTR_DECL ); 
	}
}
