package com.belratia.jxp.vxsd;

import com.belratia.common.gui.ImageLoader;
import com.belratia.jxp.xsd.ComplexType;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Node data class for the complexType node.
 * This class is used in the GUI JTree to encapsulates <complexType>.
 */
public class ComplexTypeNodeData extends XDeclNodeData {

    /**
     * The value of the abstract attribute for this <code>complexType</code>.
     */
    private String sAbstract = null;

    /**
     * The value of the final attribute for this <code>complexType</code>.
     */
    private String sFinal = null;

    /**
     * The value of the block attribute for this <code>complexType</code>.
     */
    private String block = null;

    /**
     * The value of the mixed attribute for this <code>complexType</code>.
     * value = {true | false}, Default = false
     */
    private String mixed = null;


    /**
     * Constructs a complexType node with a blank name value
     */
    public ComplexTypeNodeData() {
        // The name starts as null, and the abstract, final, block and mixed attributes all stay
        // null, meaning not set.
        super(XSD_COMPLEXTYPE_DECL, null);
    }

    /**
     * Constructs a complexType node with a name value
     * @param name the complexType name
     */
    public ComplexTypeNodeData(String name) {
        super(XSD_COMPLEXTYPE_DECL, name);
    }

    /**
     * Constructs a complexType node using decl
     * @param decl a complexType node
     */
    public ComplexTypeNodeData(ComplexType decl) {
        super(XSD_COMPLEXTYPE_DECL, decl.getName());
        // All four attribute values are taken as strings from the declaration, including null when
        // one is absent.
        sAbstract = decl.getAbstract();
        block = decl.getBlock();
        sFinal = decl.getFinal();
        mixed = decl.getMixed();
    }

    /**
     * Makes a copy of the object.
     * @return cloned ComplexTypeNodeData
     */
    @Override
    protected Object clone() {
        // The copy gets the same name and all four attribute strings; the node type is always 52.
        ComplexTypeNodeData el = new ComplexTypeNodeData( nodename );

        // copy attribute values
        el.sAbstract = getAbstract();
        el.block = getBlock();
        el.sFinal = getFinal();
        el.mixed = getMixed();

        return el;
    }

    /**
     * Set the block value of the <code>complexType</code>
     * @param block the the block[(#All|List of (extension | restriction))]
     */
    public void setBlock(String block) {
        // Whatever string is given is stored as-is, with no check against the allowed tokens.
        this.block = block;	// #ALL | extention restriction | (restriction extention)
    }

    /**
     * Get the block value of the <code>complexType</code>
     * @return block the the block[(#All|List of (extension | restriction))]
     */
    public String getBlock() {
        return block;
    }

    /**
     * Set the final value of the <code>complexType</code>
     * @param sFinal the the fianl[(#All|List of (extension | restriction))]
     */
    public void setFinal(String sFinal) {
        this.sFinal = sFinal;
    }

    /**
     * Get the final value of the <code>complexType</code>
     * @return sFinal the the fianl[(#All|List of (extension | restriction))]
     */
    public String getFinal() {
        return sFinal;
    }

    /**
     * Set the mixed value of the <code>complexType</code>
     * @param mixed the the mixed[true | false(default)]
     */
    public void setMixed(String mixed) {
        // The value is kept as a string, so null, "true" and "false" stay distinct; null does not
        // become "false".
        this.mixed = mixed;
    }

    /**
     * Get the mixed value of the <code>complexType</code>
     * @return mixed the the mixed[true | false(default)]
     */
    public String getMixed() {
        return mixed;
    }

    /**
     * Set the <code>complexType</code> abstract value
     * @param sAbstract the the abstract[true | false(default)]
     */
    public void setAbstract(String sAbstract) {
        this.sAbstract = sAbstract;
    }

    /**
     * Get the <code>complexType</code> abstract value
     * @return sAbstract the the abstract[true | false(default)]
     */
    public String getAbstract() {
        return sAbstract;
    }

    /**
     * Gets the image icon
     * @return ImageIcon
     */
    @Override
    public ImageIcon getImageIcon() {
        return ImageLoader.load( "complex.gif" , "CM");
    }

    /**
     * Determines whether the object can move to before in
     * the GUI JTree which composes XML nodes.
     * <pre>
     * &lt;!ELEMENT schema ((simpleType | complexType |...)*&gt;
     * &lt;!ELEMENT redefine (annotation | simpleType | complexType | group |
     *                      attributeGroup)*&gt;
     * </pre>
     *
     * @param parentNode the parent node
     * @param selectedNode in the parent node
     * @return true when it can move, false when it can not move.
     */
    @Override
    protected  boolean canMoveToBefore(DefaultMutableTreeNode parentNode,
            DefaultMutableTreeNode selectedNode) {
        int upNodeType = getUpNodeType(parentNode, selectedNode);
        // A complexType may sit anywhere except directly after a header node.
        return (!isHeaderNode(upNodeType));
    }

    /**
     * Determines whether the object can move to after in
     * the GUI JTree which composes XML nodes.
     * <pre>
     * &lt;!ELEMENT schema ((simpleType | complexType |...)*&gt;
     * &lt;!ELEMENT redefine (annotation | simpleType | complexType | group |
     *                      attributeGroup)*&gt;
     * </pre>
     *
     * @param parentNode the parent node
     * @param selectedNode in the parent node
     * @return true when it can move, false when it can not move.
     */
    @Override
    protected boolean canMoveToAfter(DefaultMutableTreeNode parentNode,
            DefaultMutableTreeNode selectedNode) {
        XDeclNodeData parent = (XDeclNodeData) parentNode.getUserObject();
        int parentType = parent.getNodeType();
        // Only a parent of type 50 limits moving after; there, a following node of type 59 blocks
        // the move.
        if(parentType == XSD_ELEMENT_DECL) {
            int downNodeType = getDownNodeType(parentNode, selectedNode);
            return (downNodeType != XSD_IDENTITY_DECL);
        }
        // Under any other parent, such as a redefine, moving after is always allowed.
        return true;
    }
}
