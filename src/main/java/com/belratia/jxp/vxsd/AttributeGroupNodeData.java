package com.belratia.jxp.vxsd;

import com.belratia.common.gui.ImageLoader;
import com.belratia.jxp.xsd.AttributeGroup;
import com.belratia.jxp.xsd.XsdTypeRef;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Node data for <attributeGroup> node.
 * This class is used in the GUI JTree(XSDEditorPanel.java) to encapsulates <attributeGroup>.
 */
public class AttributeGroupNodeData extends XDeclNodeData {

    /** the xsd:attributeGroup/@ref value */
    protected XsdTypeRef ref = null;

    /**
     * Constructs an attributeGroup node with a name value
     * @param name the attributeGroup name
     */
    public AttributeGroupNodeData(String name) {
        // A node built this way has no ref, so it shows the plain attribute group icon.
        super(XSD_ATTRGRP_DECL, name);
    }

    /**
     * Constructs an attributeGroup node using decl
     * @param decl an attributeGroup node
     */
    public AttributeGroupNodeData(AttributeGroup decl) {
        super(XSD_ATTRGRP_DECL, decl.getName());
        ref = decl.getRef();
    }

    /**
     * Makes a copy of the object.
     * @return cloned AttributeGroupNodeData
     */
    @Override
    protected Object clone() {
        AttributeGroupNodeData gr = new AttributeGroupNodeData(nodename);
        // The copy shares the same XsdTypeRef object as the original rather than a new one.
        gr.ref = getRef();
        return gr;
    }

	/**
     * Set the refrence node's value
     * @param ref the reference of node
     */
    public void setRef(XsdTypeRef ref) {
        this.ref = ref;
    }

    /**
     * Get a reference node of the current node
     * @return refrence node if it is a reference node, otherwise null
     */
    public XsdTypeRef getRef() {
        return ref;
    }

    /**
     * Get the namespace value prefixed to <code>typeref</code> node
     * @return namespace in the refrence node
     */
    public String getNameSpapceRefNode() {
        // Null both when there is no ref and when the ref is not a type node, so callers cannot
        // tell the two cases apart.
        if(ref == null) {
            return null;
        }
        if (!ref.isTypeNode()) { //select is not reference
            return null;
        }

        return ref.getNamespaceTargetNode();
    }


    /**
     * Get the name of the reference node
     * @return name in the refrence node
     */
    public String getNameRefNode() {
        if(ref == null) {
            return null;
        }
        if (!ref.isTypeNode()) { //select is not reference
            return null;
        }
        // The reference name comes from XsdTypeRef.toString, without the prefix the panel adds.
        return ref.toString();
    }

    /**
     * Gets the icon for the node
     * @return the icon for the node
     */
    @Override
    public ImageIcon getImageIcon() {
        // Any ref, even one that is not a type node, selects the reference icon.
        if(ref != null) {
            return ImageLoader.load( "attgrpref.gif", "AT");
        }
        return ImageLoader.load( "attgrp.gif", "AT");
    }

    /**
     * Determines whether the object can move to before in
     * the GUI JTree which composes XML nodes.
     *
     * @param parentNode the parent node
     * @param selectedNode in the parent node
     * @return true when it can move, false when it can not move.
     */
    @Override
    protected boolean canMoveToBefore(DefaultMutableTreeNode parentNode,
            DefaultMutableTreeNode selectedNode) {

        XDeclNodeData parent = (XDeclNodeData) parentNode.getUserObject();
        int parentType = parent.getNodeType();
        // Parents of type 71 or 57 only forbid a header node as the neighbour; 57 is the type this
        // class uses.
        if(parentType == XSD_SCHEMA_DECL ||
                parentType == XSD_ATTRGRP_DECL) {
            int upNodeType = getUpNodeType(parentNode, selectedNode);
            return !isHeaderNode(upNodeType);
        }
        else if(parentType == XSD_COMPLEXTYPE_DECL ||
                parentType == XSD_DERIVATION_DECL) {
            int upNodeType = getUpNodeType(parentNode, selectedNode);
            return (!isHeaderNode(upNodeType))
            	&& (upNodeType != XSD_MODELGRP_DECL)
            	&& (upNodeType != XSD_MGS_DECL);
        }
        // Under any other parent type the move is allowed without checking the neighbour.
        return true;    // else can move
    }

    /**
     * Determines whether the object can move to after in
     * the GUI JTree which composes XML nodes.
     *
     * @param parentNode the parent node
     * @param selectedNode in the parent node
     * @return true when it can move, false when it can not move.
     */
    @Override
    protected boolean canMoveToAfter(DefaultMutableTreeNode parentNode,
            DefaultMutableTreeNode selectedNode) {
    	int downNodeType = getDownNodeType(parentNode, selectedNode);
    	// Moving after is refused only when the node below is of type 70, the type
    	// AnyAttributeNodeData uses.
    	return (downNodeType != XSD_ANYATTR_DECL);
    }
}
