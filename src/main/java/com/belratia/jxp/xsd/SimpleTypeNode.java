/*
 * Holds a simpleType declaration's name, final value, derivation kind and child container, and
 * rebuilds its schema XML on demand. getXML, which toString also uses, puts the owning XSDDecl's
 * schema prefix before the tag name. It writes the name and final attributes when present and
 * nests each child's toString output. The derivation kind is stored and returned but never written
 * into the XML.
 */
package com.belratia.jxp.xsd;

import com.belratia.common.lang.DataTypeDecl;

import java.util.Vector;

public class SimpleTypeNode implements SimpleType {

    String name = null;

    String sFinal = null;

    /**
     * Stays 0, which equals RESTRICTION, when a constructor without a type argument is used.
     */
    int type;

    XsdChildren children = null;

    XsdDeclNode parent = null;

    XSDDecl xsd = null;

	public SimpleTypeNode( XSDDecl xsd, String name, int type ) {

		this.xsd = xsd;
		this.name = name;
		this.type = type;
	}

	public SimpleTypeNode( XSDDecl xsd, String name ) {

		this.xsd = xsd;
		this.name = name;
	}

	public SimpleTypeNode( XSDDecl xsd ) {

		this.xsd = xsd;
	}

	public SimpleTypeNode( XSDDecl xsd, int type ) {

		this.xsd = xsd;
		this.type = type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setType( int type ) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setFinal( String sFinal ) {
		this.sFinal = sFinal;
	}

	public String getFinal() {
		return sFinal;
	}

	public XsdChildren getChildren() {
		return children;
	}

	public void setChildren( XsdChildren children ) {
		this.children = children;
	}

	/**
	 * Unlike the selector node, only null is checked, so an empty container yields an open and a
	 * close tag with nothing between them.
	 */
	public boolean hasChildren() {

		return children != null;
	}

	public int getNodeType() {

		return XSD_SIMPLETYPE_DECL;
	}

	public String getNodeName() {

		return name;
	}

	public DataTypeDecl getDataTypeDecl() {
		return null;
	}

	public XsdDeclNode getParentDecl() {
		return parent;
	}
	public void setParentDecl( XsdDeclNode node ) {
		parent = node;
	}

	public XsdDeclNode getOwner() {
		return null;
	}

	public String toString() {
		return getXML();
	}

	public String getNodeTypeName() {
		return "SimpleType";
	}

	public String getXML() {
		StringBuffer sb = new StringBuffer();

		String prefix = "";
		if ( xsd != null ) {
			prefix = xsd.getSchemaPrefix( true );
		}

		sb.append("<" + prefix + "simpleType");

		// A null or empty name leaves the type anonymous, with no name attribute.
		if (( name != null ) && ( !name.equals("") )) {
			sb.append(" name=\"");
			sb.append(name);
			sb.append("\"");
		}

		// Written exactly as given, even when it is empty.
		if ( sFinal != null ) {
			sb.append(" final=\"");
			sb.append(sFinal);
			sb.append("\"");
		}

		if ( hasChildren() ) {

			sb.append(">\n");

            Vector childList = children.getChildrenList();
            int n = childList.size();
            for ( int i = 0; i < n; i++ ) {
                XsdDeclNode node = (XsdDeclNode) childList.elementAt(i);
				sb.append(node.toString());
			}

			sb.append("</" + prefix + "simpleType>\n");

		} else {
			sb.append("/>\n");
		}

		return sb.toString();
	}	
}
