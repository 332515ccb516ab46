/*
 * Contract for declaration nodes in a parsed DTD. Each node reports a numeric type code, its name,
 * its data type declaration, and links to its parent and owner declarations.
 */
package com.belratia.jxp.dtd;

import com.belratia.common.lang.DataTypeDecl;
import org.w3c.dom.Node;

public interface DeclNode
{
    /**
     * DTD-specific type codes.
     */
    public static final int ELEMENT_DECL         = 20;
    public static final int ATTLIST_DECL        = 21;
    public static final int ATTDEF_DECL        = 22;
    public static final int PSEUDONODE = 23;
    public static final int NS_DECL         = 25;
    public static final int TEXT_DECL             = 26;
    public static final int DTD_DECL             = 27;
    public static final int PEREF_DECL = 28;
    public static final int TABLE_DECL		= 29;
    public static final int CHILDREN_DECL		= 30;
    public static final int CP_DECL		= 31;
    public static final int DATATYPE_DECL		= 32; /** DataType DeclNode */
    /**
     * These codes reuse the org.w3c.dom.Node numbering, so comments, entities, notations and
     * processing instructions compare equal to their DOM counterparts.
     */
    public static final int COMMENT		= Node.COMMENT_NODE;
    public static final int ENTITY_DECL		= Node.ENTITY_NODE;
    public static final int NOTATION_DECL		= Node.NOTATION_NODE;
    public static final int PROCESSING_INSTRUCTION		= Node.PROCESSING_INSTRUCTION_NODE;
    public static final int EXTANDS_DECL = 41;

    public int getNodeType();
    public String getNodeTypeName();
    public String getNodeName();
    public DataTypeDecl getDataTypeDecl();
    public DeclNode getParentDecl();
    public DeclNode getOwner();
} // DeclNode
