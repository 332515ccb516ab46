/*
 * Holds the editable state of one notation declaration node in the DTD tree: its name through the
 * superclass, plus a public ID, a system ID and a type code. It is filled either from a name alone
 * or by copying the fields of a parsed NotationDecl. clone builds a separate node data carrying
 * the same four values.
 */
package com.belratia.jxp.vdtd;

import com.belratia.common.gui.ImageLoader;
import com.belratia.jxp.dtd.NotationDecl;

import javax.swing.ImageIcon;

/**
 * Notation Declaration
 */
public class NotationDeclNodeData extends DeclNodeData {

    protected String publicId = null;
    protected String systemId = null;
    /**
     * Type code that the editing panel compares with NotationDecl.SYSTEM and NotationDecl.PUBLIC;
     * it stays 0 until it is set.
     */
    protected int type = 0;


    /**
     * Constructor
     *
     * @param notationName Notation name
     */
    public NotationDeclNodeData(String notationName) {

        super(NOTATION_DECL, notationName, null);
    }

    /**
     * Constructor
     *
     * @param decl Notation declaration
     */
    public NotationDeclNodeData(NotationDecl decl) {

        super(NOTATION_DECL, decl.getNodeName(), null);

        type = decl.getType();
        publicId = decl.getPublicId();
        systemId = decl.getSystemId();
    }

    protected Object clone(){

        NotationDeclNodeData data = new NotationDeclNodeData(nodename);
        data.type = this.type;
        data.publicId = this.publicId;
        data.systemId = this.systemId;
        return (data);
    }

    public String getPublicId() {return(publicId);}
    public String getSystemId() {return(systemId);}
    public int getType() {return(type);}

    public void setPublicId(String publicId) {this.publicId = publicId;}
    public void setSystemId(String systemId) {this.systemId = systemId;}
    public void setType(int type) {this.type = type;}

    public ImageIcon getImageIcon() {
        return (ImageLoader.load("notation.gif", "NOTATION"));
    }
}
