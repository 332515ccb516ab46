package com.belratia.jxp.vxsd;

import com.belratia.common.gui.ImageLoader;
import com.belratia.jxp.xsd.ContentModel;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Node data class for the content model node.
 * This class is used in the GUI JTree to encapsulates <complexContent> and
 * <simpleContent>.
 */
public class ContentModelNodeData extends XDeclNodeData {

    /**
     * The kind of the content model:
     * 0 for complexContent, 1 for simpleContent.
     */
    protected int type;

    /**
     * The value of the mixed attribute for this <code>ContentModel</code>
     * the normal set is {true | false}, Default = false
     */
    protected String mixed = null;

    /**
     * Constructs an model node with a name value
     * @param type the type of the model
     * @param name the model name
     */
    public ContentModelNodeData(int type, String name) {
        // type is stored as given; only 0 and 1 have a name in clone.
        super(XSD_CONTENTMODEL_DECL, name);
        this.type = type;
    }

    /**
     * Constructs a model node using decl
     * @param decl a content model node
     */
    public ContentModelNodeData(ContentModel decl) {
        // Both the name and the type come from the declaration, so they are not checked against
        // each other.
        super(XSD_CONTENTMODEL_DECL, decl.getName());
        type = decl.getType();
        mixed = decl.getMixed();
    }

    /**
     * Makes a copy of the object.
     * @return cloned ContentModelNodeData
     */
    @Override
    protected Object clone() {
        // The copy's name comes from the type, not from nodename; a type other than 0 or 1 gives a
        // copy with a null name.
        String name = null;
        if(type == ContentModel.COMPLEX_CONTENT) {
            name = "complexContent";
        }
        else if(type == ContentModel.SIMPLE_CONTENT) {
            name = "simpleContent";
        }
        ContentModelNodeData dr = new ContentModelNodeData(type, name);

        // copy attribute values
        dr.mixed = getMixed();

        return dr;
    }

    /**
     * Set the type of the model
     * @param type the type of the model (0: complexContent, 1: simpleContent)
     */
    public void setType(int type) {
        this.type = type; // simpleContent||complexContent
    }

    /**
     * Get the type of the model
     * @return the type of the model (0: complexContent, 1: simpleContent)
     */
    public int getType() {
        return type;
    }

    /**
     * Get the mixed value of the ContentModel
     * @return the mixed[true | false(default)]
     */
    public String getMixed() {
        return mixed;
    }

    /**
     * Set the mixed value of the ContentModel
     * @param mixed the the mixed[true | false(default)]
     */
    public void setMixed(String mixed) {
        this.mixed = mixed;
    }

    /**
     * Gets the image icon
     * @return ImageIcon
     */
    @Override
    public ImageIcon getImageIcon() {
        return ImageLoader.load( "contentmodel.gif", "SM");
    }

    /**
     * Determines whether the object can move to before in
     * the GUI JTree which composes XML nodes.
     * <pre>
     * &lt;!ELEMENT complexType (simpleContent|complexContent, .&gt;
     * </pre>
     *
     * @param parentNode the parent node
     * @param selectedNode in the parent node
     * @return true when it can move, false when it can not move.
     */
    @Override
    protected boolean canMoveToBefore(DefaultMutableTreeNode parentNode,
            DefaultMutableTreeNode selectedNode) {
        // A complexType holds at most one content model, as its first child, so this node never
        // moves within its parent.
        return false;    // can not move
    }

    /**
     * Determines whether the object can move to after in
     * the GUI JTree which composes XML nodes.
     * <pre>
     * &lt;!ELEMENT complexType (simpleContent|complexContent, .&gt;
     * </pre>
     *
     * @param parentNode the parent node
     * @param selectedNode in the parent node
     * @return true when it can move, false when it can not move.
     */
    @Override
    protected boolean canMoveToAfter(DefaultMutableTreeNode parentNode,
            DefaultMutableTreeNode selectedNode) {
        // Moving down is refused for the same reason as moving up.
        return false;    // can not move
    }
}
