/*
 * Holds the tree-node data for a model group particle (sequence, choice, all or any): its model
 * constant, its occurrence bounds kept as strings, and the namespace and processContents values
 * from the any-attribute data it extends. It picks the tree icon from the model and limits where
 * the node may be moved among its siblings.
 */
package com.belratia.jxp.vxsd;

import com.belratia.common.gui.ImageLoader;
import com.belratia.jxp.xsd.MgsDecl;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * モデルグループ宣言を表すデータ<br>
 */
public class MgsDeclNodeData extends AnyAttributeNodeData {

    protected int model;
    /**
     * The occurrence bounds are strings, where null means not set and maxOcc may hold "unbounded".
     */
    protected String minOcc;
    protected String maxOcc;

    public MgsDeclNodeData(String name) {
        super(XSD_MGS_DECL, name);
        // A new node starts as a sequence but keeps the name it was given; only setModel renames
        // it.
        this.model = MgsDecl.SEQUENCE;
    }

    public MgsDeclNodeData(MgsDecl decl) {
        super(XSD_MGS_DECL, decl.getName());
        this.model = decl.getModel();
        this.minOcc = decl.getMinOccoursString();
        this.maxOcc = decl.getMaxOccoursString();
        this.namespace = decl.getNameSpace();
        this.processContents = decl.getProcessContents();
    }

    @Override
    protected Object clone() {
        // The copy carries over the name, the model and both occurrence bounds.
        MgsDeclNodeData el = new MgsDeclNodeData(nodename);
        el.model = getModel();
        el.minOcc = getMinOcc();
        el.maxOcc = getMaxOcc();
        return el;
    }

    public void setModel(int model) {
        this.model = model;
        // Renames the node to the model's keyword; a model outside these four constants changes
        // only the stored value.
        if (model == MgsDecl.SEQUENCE) {
            setNodeName("sequence");
        }
        if (model == MgsDecl.CHOICE) {
            setNodeName("choice");
        }
        if (model == MgsDecl.ANY) {
            setNodeName("any");
        }
        if (model == MgsDecl.ALL) {
            setNodeName("all");
        }
    }

    public int getModel() {
        return model;
    }

    public void setMinOcc(String minOcc) {
        this.minOcc = minOcc;
    }

    public String getMinOcc() {
        return minOcc;
    }

    public void setMaxOcc(String maxOcc) {
        this.maxOcc = maxOcc;
    }

    public String getMaxOcc() {
        return maxOcc;
    }

    @Override
    public ImageIcon getImageIcon() {
        if (model == MgsDecl.SEQUENCE) {
            return ImageLoader.load("seq.gif", "SEQ");
        } else if (model == MgsDecl.CHOICE) {
            return ImageLoader.load("choice.gif", "CHOICE");
        } else if (model == MgsDecl.ALL) {
            return ImageLoader.load("all.gif", "ALL");
        } else if (model == MgsDecl.ANY) {
            return ImageLoader.load("any.gif", "ANY");
        }

        // Any unrecognised model shows the sequence icon.
        return ImageLoader.load("seq.gif", "SEQ"); // default

    }

    @Override
    protected boolean canMoveToBefore(DefaultMutableTreeNode parentNode, DefaultMutableTreeNode selectedNode) {
        // 直前のノードの種別によるチェック
        int upNodeType = getUpNodeType(parentNode, selectedNode);
        // Moving up is refused only when the node directly above is an annotation.
        if (upNodeType == XSD_ANNOTATION_DECL) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean canMoveToAfter(DefaultMutableTreeNode parentNode, DefaultMutableTreeNode selectedNode) {
        // 親ノードによるチェック
        XDeclNodeData parent = (XDeclNodeData)parentNode.getUserObject();
        int parentType = parent.getNodeType();
        // The next sibling is checked only inside a complex type or derivation. There the node may
        // not move below an attribute, attribute group or any-attribute, which keeps those after
        // the particle.
        if (parentType != XSD_COMPLEXTYPE_DECL && parentType != XSD_DERIVATION_DECL ) {
            return true;
        }
        // 直後のノードによるチェック
        int downNodeType = getDownNodeType(parentNode, selectedNode);
        if (downNodeType != XSD_ATTDEF_DECL && 
            downNodeType != XSD_ATTRGRP_DECL && 
            downNodeType != XSD_ANYATTR_DECL ) {
            return true;
        }
        return false;
    }

}
