/*
 * Contract for an element declaration. It exposes the element's content type, its child content
 * model, and its attribute definitions, and it allows entity references in the declaration to be
 * replaced with their content.
 */
package com.belratia.jxp.dtd;

import java.util.Vector;

public interface ElementDecl extends DeclNode
{
    /**
     * Content type codes returned by getType, named after the four XML element content
     * specifications.
     */
    public static final int EMPTY      = 0;
    public static final int ANY        = 1;
    public static final int MIXED      = 2;
    public static final int CHILDREN   = 3;

    public void addAttDef(AttDef att);
    public Vector getChildNames();
    public Children getChildren();
    public String getName();
    public int getType();
    public DeclNodeList getAttListDecls();
    public AttDef getAttListDecl(String attName);
    public DeclNodeList getSubElementDecls();
    public DeclNode getSubElementDecl(String elemName);
    public boolean hasSubElementDecls();
    public boolean hasAttListDecl();

    public void repleaceEntity() throws DTDException;
    public String getEntityName();
    public boolean isEntityRef();
} // ElementDecl
