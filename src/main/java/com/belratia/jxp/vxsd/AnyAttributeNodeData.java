package com.belratia.jxp.vxsd;

import com.belratia.common.gui.ImageLoader;
import com.belratia.jxp.xsd.AnyAttribute;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Node data class for the anyAttribute node.
 * This class is used in the GUI JTree to encapsulates <anyAttribute>.
 */
public class AnyAttributeNodeData extends XDeclNodeData {

    /**
     * The value of the namespace attribute for this <code>any Attribute</code>.
     */
    protected String namespace;

    /**
     * The value of the processContents attribute for this <code>any Attribute</code>.
     */
    protected String processContents;


    /**
     * Constructs an anyAttribute node without attribute values.
     */
    public AnyAttributeNodeData() {
        // The no-argument form leaves namespace and processContents null, unlike the one-argument
        // form, which defaults processContents.
        super(XSD_ANYATTR_DECL, "AnyAttribute");
    }

    /**
     * Constructs an anyAttribute node with namespace attribute information
     * @param namespace the namespace attribute value
     */
    public AnyAttributeNodeData(String namespace) {
        // The node name is always "AnyAttribute" here, whatever namespace is passed.
        super(XSD_ANYATTR_DECL, "AnyAttribute");
        this.namespace = namespace;
        processContents = "strict";            // for DEFAULT value
    }

    /**
     * Constructs an anyAttribute node with 2 attributes
     * @param namespace the namespace attribute value
     * @param processContents the processContents attribute value
     */
    public AnyAttributeNodeData(String namespace, String processContents) {
        super(XSD_ANYATTR_DECL, "AnyAttribute");
        this.namespace = namespace;
        this.processContents = processContents;
    }

    /**
     * Construct an anyAttribute node with an XSD 'anyAttribute' Node.
     * @param decl an anyAttribute node
     */
    public AnyAttributeNodeData(AnyAttribute decl) {
        // The node name comes from the declaration, not the fixed "AnyAttribute" label the other
        // public constructors use.
        super(XSD_ANYATTR_DECL, decl.getNodeName());
        namespace = decl.getNameSpace();
        processContents = decl.getProcessContents();
    }

    /**
     * Construct an AnyAttribute node with a node type and a name.
     * @param kind node type
     * @param name node name
     */
    protected AnyAttributeNodeData(int kind, String name) {
        super(kind, name);
    }


    /**
     * Makes a copy of the object.
     * @return cloned AnyAttributeNodeData
     */
    @Override
    protected Object clone() {
        // This constructor keeps this object's node name; the attribute values are copied
        // below, so the copy ends up with this object's values.
        AnyAttributeNodeData im = new AnyAttributeNodeData(XSD_ANYATTR_DECL, nodename);

        // copy attribute values
        im.namespace = getNamespace();
        im.processContents = getProcessContents();
        return im;
    }

    /**
     * Set the namespace value of the <code>AnyAttribute</code>
     * @param namespace the namespace
     */
    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    /**
     * Gets the namespace value
     * @return the namespace attribute
     */
    public String getNamespace() {
        return namespace;
    }

    /**
     * Set the processContents value of the <code>AnyAttribute</code>
     * @param processContents the processContents [strict,lax,skip]
     */
    public void setProcessContents(String processContents) {
        this.processContents = processContents;
    }

    /**
     * Gets the processContents value
     * @return the processContents attribute
     */
    public String getProcessContents() {
        return processContents;
    }

    /**
     * Gets the image icon
     * @return ImageIcon
     */
    @Override
    public ImageIcon getImageIcon() {
        return ImageLoader.load( "anyattr.gif" , "CM");
    }

    /**
     * Determines whether the object can move to before in
     * the GUI JTree which composes XML nodes.
     *
     * @param parentNode the parent node
     * @param selectedNode the selected node
     * @return true when it can move, false when it can not move.
     */
    @Override
    protected boolean canMoveToBefore(DefaultMutableTreeNode parentNode,
            DefaultMutableTreeNode selectedNode) {
        // The parent's user object must be an XDeclNodeData, or the cast throws
        // ClassCastException.
        XDeclNodeData parent = (XDeclNodeData) parentNode.getUserObject();
        int upNodeType = getUpNodeType(parentNode, selectedNode);
        // A move is refused when the neighbouring node reported by getUpNodeType has type 66, 55
        // or 57; 57 is the type AttributeGroupNodeData uses.
        boolean can = (upNodeType != XSD_ANNOTATION_DECL)
        			&& (upNodeType != XSD_ATTDEF_DECL)
        			&& (upNodeType != XSD_ATTRGRP_DECL);
        int parentType = parent.getNodeType();
        // Parents of type 52, the type ComplexTypeNodeData uses, or of type 62 add two more
        // neighbour types that block the move.
        if(parentType == XSD_COMPLEXTYPE_DECL
        	|| parentType == XSD_DERIVATION_DECL) {
            can = can && (upNodeType != XSD_MODELGRP_DECL)
            		&& (upNodeType != XSD_MGS_DECL);
        }
        return can;
    }
}
