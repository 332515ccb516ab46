/*
 * Node data for a parameter entity reference, which carries only the name of the referenced
 * entity. clone returns a new instance with the same name, and getImageIcon supplies its tree
 * icon.
 */
package com.belratia.jxp.vdtd;

import com.belratia.common.gui.ImageLoader;
import com.belratia.jxp.dtd.PERefDecl;

import javax.swing.ImageIcon;

/**
 * Parameter entity reference
 */
public class PERefDeclNodeData extends DeclNodeData {

    public PERefDeclNodeData(String name) {

        super(PEREF_DECL, name);
    }

    public PERefDeclNodeData(PERefDecl decl) {

        super(PEREF_DECL, decl.getNodeName());
    }

    protected Object clone(){

        PERefDeclNodeData data = new PERefDeclNodeData(nodename);
        return (data);
    }


    public ImageIcon getImageIcon() {
        return (ImageLoader.load("peref.gif", "PEREF"));
    }
}
