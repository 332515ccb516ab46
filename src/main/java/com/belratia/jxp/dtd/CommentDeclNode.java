/*
 * Keeps the text of one DTD comment and an optional owning declaration, and renders it as comment
 * markup; getParentDecl always returns null, while getOwner returns whatever the constructor
 * received.
 */
package com.belratia.jxp.dtd;

import com.belratia.common.lang.DataTypeDecl;

/**
 * the class which presents comment.
 */
public class CommentDeclNode implements CommentDecl {

    String text;
    DeclNode owner;

    public CommentDeclNode(String comment) {
        this.text = comment;
        this.owner = null;
    }

    public CommentDeclNode(DeclNode owner, String comment) {
        this.text = comment;
        this.owner = owner;
    }

    public int getNodeType() {
        return COMMENT;
    }
    public DataTypeDecl getDataTypeDecl() {return null;}
    public String getNodeName() {return "#comment";}
    public String getComment() {
        return text;
    }

    /**
     * Pads the text with one space on each side, so "note" renders as <!-- note -->.
     */
    public String toString() {
        return "<!-- " + text + " -->";
    }
    public DeclNode getParentDecl() {return null;}
    public DeclNode getOwner() {return owner;}
    public String getNodeTypeName() { return "Comment"; }

}
