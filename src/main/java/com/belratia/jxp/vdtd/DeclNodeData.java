/*
 * Holds the user object of one declaration tree node: a type code, a name shown through toString
 * and an optional value whose meaning depends on the subclass. Static lookups turn a type code
 * into a short name from DECLNAMES or a localized description from DTDEditorPanel.msgCatalog, and
 * getImageIcon picks the tree icon. The base class carries no data type declaration: it returns
 * null and ignores setDataTypeDecl. Subclasses such as ElementDeclNodeData override these methods
 * to hold one.
 */
package com.belratia.jxp.vdtd;

import com.belratia.common.gui.ImageLoader;
import com.belratia.common.lang.DataTypeDecl;
import com.belratia.common.lang.MessageCatalog;
import com.belratia.jxp.dtd.DeclNode;

import javax.swing.ImageIcon;

public class DeclNodeData {
    /**
     * Type codes compared in the switch statements below; they are not contiguous, but each must
     * stay distinct or the case labels no longer compile.
     */
    public static final int ELEMENT_DECL   = 20;
    public static final int ATTLIST_DECL   = 21;
    public static final int ATTDEF_DECL    = 22;
    public static final int PSEUDONODE     = 23;
    public static final int DTD_DECL       = 27;
    public static final int PEREF_DECL     = 28;
    public static final int CHILDREN_DECL  = 30;
    public static final int CP_DECL        = 31;
    public static final int NS_DECL        = 25;
    public static final int DATATYPE_DECL  = 32;
    public static final int COMMENT        = 8;
    public static final int ENTITY_DECL    = 6;
    public static final int NOTATION_DECL  = 12;
    public static final int PROCESSING_INSTRUCTION = 7;

    /**
     * Indexed by getNodeTypeName, not by the type codes: DATATYPE_DECL (32) maps to index 8,
     * "DataFormat".
     */
    public static final String[] DECLNAMES = {
        "Element", "Attribute", "Entity", "Notation",
        "PEDecl",    "Comment", "Block",  "Field",
        "DataFormat", "Children", "ContentParticle", "PIDecl"        };

    /**
     * ATTLIST_DECL and ATTDEF_DECL share "Attribute"; codes with no case, such as PSEUDONODE,
     * DTD_DECL or NS_DECL, give an empty string.
     */
    public static final String getNodeTypeName(int nodetype)
    {
        switch(nodetype) {
        case ELEMENT_DECL: return DeclNodeData.DECLNAMES[0];
        case ATTLIST_DECL: return DeclNodeData.DECLNAMES[1];
        case ATTDEF_DECL:  return DeclNodeData.DECLNAMES[1];
        case ENTITY_DECL:  return DeclNodeData.DECLNAMES[2];
        case NOTATION_DECL:return DeclNodeData.DECLNAMES[3];
        case PEREF_DECL:   return DeclNodeData.DECLNAMES[4];
        case COMMENT:      return DeclNodeData.DECLNAMES[5];
        case DATATYPE_DECL:return DeclNodeData.DECLNAMES[8];
        case CHILDREN_DECL:return DeclNodeData.DECLNAMES[9];
        case CP_DECL:      return DeclNodeData.DECLNAMES[10];
        case PROCESSING_INSTRUCTION: return DeclNodeData.DECLNAMES[11];
        }
        return "";
    }

    /**
     * Needs DTDEditorPanel.msgCatalog set before the call; covers the same codes as
     * getNodeTypeName and returns an empty string for the rest.
     */
    public static final String getNodeTypeNameDes(int nodetype)
    {
        MessageCatalog ctl = DTDEditorPanel.msgCatalog;
        switch(nodetype) {
        case ELEMENT_DECL: return ctl.getMessage("DECL_ELEM");
        case ATTDEF_DECL:  return ctl.getMessage("DECL_ATTR");
        case ATTLIST_DECL: return ctl.getMessage("DECL_ATTR");
        case ENTITY_DECL:  return ctl.getMessage("DECL_ENTITY");
        case NOTATION_DECL:return ctl.getMessage("DECL_NOTATION");
        case PEREF_DECL:   return ctl.getMessage("DECL_PEREF");
        case COMMENT:      return ctl.getMessage("DECL_COMMENT");
        case CHILDREN_DECL:return ctl.getMessage("DECL_CHILDREN");
        case CP_DECL:      return ctl.getMessage("DECL_CP");
        case DATATYPE_DECL:return ctl.getMessage("DECL_DT");
        case PROCESSING_INSTRUCTION: return ctl.getMessage("DECL_PI");
        }
        return "";
    }

    protected String    nodename;
    protected int        nodetype;
    /**
     * Subclass-specific value; ElementDeclNodeData keeps the entity name here.
     */
    protected Object     nodevalue = null;

    DeclNodeData()
    {
    }

    public DeclNodeData(int nodetype, String nodename)
    {
        this(nodetype, nodename, null);
    }

    public DeclNodeData(int nodetype, String nodename, Object nodevalue)
    {
        this.nodename = nodename;
        this.nodetype = nodetype;
        this.nodevalue = nodevalue;
    }

    public DeclNode getDeclMode()
    {
        return null;
    }

    public int getNodeType()
    {
        return nodetype;
    }

    public String getNodeTypeNameDes()
    {
        return getNodeTypeNameDes(nodetype);
    }

    public String getNodeTypeName()
    {
        return getNodeTypeName(nodetype);
    }

    public String getNodeName()
    {
        return nodename;
    }

    public void setNodeName(String nodename)
    {
        this.nodename = nodename;
    }


    public Object getNodeValue()
    {
        return nodevalue;
    }

    public void setNodeValue(Object value)
    {
        nodevalue = value;
    }

    /**
     * Base nodes carry no data type declaration: this returns null and the setter below discards
     * its argument, so edits in DataTypeDeclPanel last only for subclasses that override both.
     */
    public DataTypeDecl getDataTypeDecl()
    {
        return null;
    }

    public void setDataTypeDecl(DataTypeDecl dtDecl)
    { }

    /**
     * DefaultMutableTreeNode.toString returns its user object's toString, so this name is the
     * default tree label.
     */
    public String toString()
    {
        return nodename;
    }

    public boolean hasDataFromat()
    {
        return false;
    }

    /**
     * CP_DECL reuses the element image and both attribute codes use the attr image; any other
     * code, including DATATYPE_DECL and CHILDREN_DECL, falls back to the folder image.
     */
    public ImageIcon getImageIcon()
    {
        switch (nodetype) {
        case ENTITY_DECL:
            return ImageLoader.load("entity.gif", "ENTITY");
        case ELEMENT_DECL:
            return ImageLoader.load("element.gif", "EL");
        case ATTDEF_DECL:
            return ImageLoader.load("attr.gif", "AT");
        case ATTLIST_DECL:
            return ImageLoader.load("attr.gif", "AT");
        case PEREF_DECL:
            return ImageLoader.load("peref.gif", "PEREF");
        case NOTATION_DECL:
            return ImageLoader.load("notation.gif", "NOTATION");
        case COMMENT:
            return ImageLoader.load("comment.gif", "COMMENT");
        case PROCESSING_INSTRUCTION:
            return ImageLoader.load("pi.gif", "PI");
        case CP_DECL:
            return ImageLoader.load("element.gif", "EL");
        default:
            return ImageLoader.load("folder.gif", "Folder");
        }
    }

    /**
     * Builds a plain DeclNodeData that shares the same value object, so a subclass must override
     * this to keep its runtime class, as ElementDeclNodeData does.
     */
    protected Object clone()
    {
        return new DeclNodeData(nodetype, nodename, nodevalue);
    }

}
