/*
 * Describes a whole schema document as a node. It covers loading from a URL or an XML string,
 * saving and writing, walking the top-level declaration nodes, and looking up element and
 * attribute declarations by name or by DOM node. It also answers namespace and prefix questions,
 * and node classes call getSchemaPrefix(true) to prefix their own tag names. Most int constants
 * alias the node codes of XsdDeclNode, so callers can compare getNodeType results under either
 * name; one reuses a derivation mode.
 */
package com.belratia.jxp.xsd;

import com.belratia.common.util.Properties;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public interface XSDDecl extends XsdDeclNode {

    /**
     * Plain codes 0, 1 and 2, defined here rather than taken from XsdDeclNode.
     */
    public static final int XSD_TYPE = 0;
    public static final int XSD_REF = 1;
    public static final int XSD_BASE = 2;

    /** Node types as XsdElementDeclNode compares them (the codes of XsdDeclNode). */
    public static final int XSD_ELEMENT = XSD_ELEMENT_DECL;
    /** A sequence/choice/all children container (XsdChildren). */
    public static final int XSD_OCC_CHOICE = XSD_CHILDREN_DECL;
    /**
     * Alias of XSD_COMPLEXTYPE_DECL, like the unannotated aliases that follow.
     */
    public static final int XSD_COMPLEXTYPE = XSD_COMPLEXTYPE_DECL;
    /** A built-in data type reached through a type reference: it holds no children. */
    public static final int XSD_COMPLEXTYPEREF = XSD_BUILD_DATA;
    public static final int XSD_MGS = XSD_MGS_DECL;
    public static final int XSD_MODELGROUP = XSD_MODELGRP_DECL;
    public static final int XSD_CONTENTMODEL = XSD_CONTENTMODEL_DECL;
    public static final int XSD_DERIVATION = XSD_DERIVATION_DECL;
    /** Derivation mode of an extension (Derivation.EXTENSION). */
    public static final int XSD_EXTENSION = Derivation.EXTENSION;

    /**
     * Builds an element declaration from a name and an XPath; a failure surfaces as XSDException.
     */
    public XsdElementDecl createElementDecl( String name, String xpath ) throws XSDException;

    public void appendChild( XsdDeclNode node ) throws XSDException;

	public void createXmlSchemaDocument( String rootName );


	public boolean createExternalXSDDocument( String nameSpace,
											  String schemaLocation, 
											  String version );

	public String getURL();

	public void setURL( String url );

	public XsdDeclNode getFirstChild();

	public XsdDeclNode getLastChild();

	public String getNodeName();

	public String getNameSpace();

	public XsdElementDecl getRootElement();

	public int getNodeType();

	public Properties getProperties();

	public void putProperty( String key, String value );

	public String getVersion();

	public String getEncoding();

	public Document getOwnerDocument();

	public XsdDeclNode getPreviousSibling();

	public XsdDeclNode getNextSibling();

	public boolean hasChildNodes();

	public XsdDeclNode getPreviousChild( XsdDeclNode child );

	public XsdDeclNode getNextChild( XsdDeclNode child );

	public XsdDeclNodeList getAllDeclNode();

	public Vector getAllDeclName();

	public XsdDeclNodeList getAttListDecls( String elementName );

	public XsdAttDef getAttListDecl( String elementName, String attName );

	public XsdElementDecl getElementDecl( String elementName );

	public XsdElementDecl getElementDecl( Node node );

	public Enumeration getAllEntityDecls();

	public void resolveHierarchy();

	public void resolveAttrOnElement();

	/**
	 * Reports its outcome both as a boolean and through XSDException or IOException.
	 */
	public boolean load(String url, String nameSpace)
        throws XSDException, IOException ;

	public void save(String url)
        throws IOException ;

	public void loadByXML(String xml)
        throws XSDException, IOException ;

	public void write(Writer out)
        throws IOException;

	public void write(Writer out, boolean withXsd)
        throws IOException;

	public String getPublicId();

	/**
	 * Node classes pass true here and append their tag name directly after the returned string.
	 */
	public String getSchemaPrefix(boolean lastColon);

	public String getInstancePrefix(boolean lastColon);

	public String getSchemaLocation();

	public String getPluralSchemaLocation();

	public String getPluralSchemaLocationURL();

	public String getSystemId();

	public String getAbsolutePath(String[] targetDecl, char prefixSep);

	public XsdDeclNode getTypeXsdDeclNode(String typeRef, int entityType, int derivedtype);

	public String getPrefixByNamespace(String namespace);

	public String getTyperefNameAdditionPrefix(String typeRef, String iPrefix);

	/**
	 * Removing the declarations can fail with XSDException.
	 */
	public void removeDecls() throws XSDException ;

	public void setProperties( Properties proeprties );

	public boolean getWithxsd();
}
