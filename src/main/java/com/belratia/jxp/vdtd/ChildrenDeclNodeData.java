/*
 * Tree-node data for a sequence or choice group in a DTD content model. It holds the group type
 * and an occurrence code, which is 0 for exactly once or a character such as '+', '?' or '*'
 * stored as an int. The constructors either set defaults or copy both values from a Children
 * declaration. toString gives the bracketed occurrence for the tree label, and getImageIcon picks
 * an icon by type.
 */
package com.belratia.jxp.vdtd;

import com.belratia.common.gui.ImageLoader;
import com.belratia.jxp.dtd.Children;

import javax.swing.ImageIcon;

/**
 * ChildrenDeclNodeData
 *
 */
public class ChildrenDeclNodeData extends DeclNodeData
{
    //  type of content particle(sequence, chice...)
    protected int type;
    // occurrence (+ , * , ? , 0 for just one)
    protected int occurrence;

    /**
     * Consructor
     */
    public ChildrenDeclNodeData(String name) {
        super(CHILDREN_DECL, name);
        // A new group defaults to a sequence that occurs exactly once.
        type = Children.SEQ;
        occurrence = 0;
    }

    /**
     * Consructor
     */
    public ChildrenDeclNodeData(Children decl) {
        // Delegates with a null node name, so only the type and the occurrence come from the
        // declaration.
        this(null, decl);
    }

    /**
     * Consructor
     */
    public ChildrenDeclNodeData(String name, Children decl) {
        super(CHILDREN_DECL, name);
        type = decl.getType();
        occurrence = decl.getOccurrence();
    }

    protected Object clone() {
        // The copy is built through the name constructor and then has the defaulted type and
        // occurrence overwritten, so it matches this node.
        ChildrenDeclNodeData ch = new ChildrenDeclNodeData(nodename);
        ch.type = type;
        ch.occurrence = occurrence;
        return ch;
    }
    
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
    
    public int getOccurrence() {
        return occurrence;
    }

    public void setOccurrence(int occurrence) {
        this.occurrence = occurrence;
    }

    public String toString() {
        if (occurrence != 0) {
            // The int code is cast back to a char, so '+' gives "[+]"; a zero code gives a single
            // space instead.
            return "[" + String.valueOf((char)occurrence) + "]";
        }
        return " ";
    }

    public ImageIcon getImageIcon() {
        // Any type other than Children.SEQ gets the choice icon.
        if (type == Children.SEQ) {
            return ImageLoader.load("seq.gif", "SEQ");
        }
        else {
            return ImageLoader.load("choice.gif", "CHOICE");
        }
    }
}
