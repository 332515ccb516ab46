/*
 * Node data for an element declaration that adds a content type code, an optional data type
 * declaration and an entity-reference flag, with the entity name kept in the inherited node value.
 * It is built either from a bare name or by copying the fields of an ElementDecl.
 */
package com.belratia.jxp.vdtd;

import com.belratia.common.gui.ImageLoader;
import com.belratia.common.lang.DataTypeDecl;
import com.belratia.jxp.dtd.ElementDecl;

import javax.swing.ImageIcon;

public class ElementDeclNodeData extends DeclNodeData
{
    protected DataTypeDecl dtDecl = null;
    protected int    type;
    protected boolean isEntityRef;

    public ElementDeclNodeData(String name)
    {
        super(DeclNodeData.ELEMENT_DECL, name);
        // A new element starts with content type ElementDecl.EMPTY and no data type declaration.
        type = ElementDecl.EMPTY;
    }

    public ElementDeclNodeData(ElementDecl decl)
    {
        super(DeclNodeData.ELEMENT_DECL, decl.getName());
        type = decl.getType();
        dtDecl = decl.getDataTypeDecl();
        nodevalue = decl.getEntityName();
        isEntityRef = decl.isEntityRef();
    }

    protected Object clone()
    {
        ElementDeclNodeData el =
            new ElementDeclNodeData(nodename);
        el.type = type;
        el.isEntityRef = isEntityRef;
        el.nodevalue = nodevalue;
        // The declaration is cloned because DataTypeDeclPanel changes its fields in place, which
        // would otherwise show in both copies.
        if (dtDecl != null)
            el.dtDecl = (DataTypeDecl)dtDecl.clone();
        return el;
    }

    public boolean isEntityRef()
    {
        return isEntityRef;
    }

    public void setEntityRef(boolean b)
    {
        isEntityRef = b;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public int getType()
    {
        return type;
    }

    public DataTypeDecl getDataTypeDecl()
    {
        return dtDecl;
    }

    public void setDataTypeDecl(DataTypeDecl dtDecl)
    {
        this.dtDecl = dtDecl;
    }

    public ImageIcon getImageIcon()
    {
        return ImageLoader.load("element.gif", "EL");
    }

    public String getEntityName()
    {
        // Reads nodevalue as a String; a value of another type set through setNodeValue would make
        // this cast throw.
        return (String)nodevalue;
    }

    public void setEntityName(String name)
    {
        nodevalue = name;
    }

}
