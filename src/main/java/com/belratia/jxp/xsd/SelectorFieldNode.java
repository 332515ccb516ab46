/*
 * Models one identity-constraint selector or field declaration and turns it back into schema XML.
 * The int type picks the local name through getModeName, which getName, getNodeName and getXML all
 * share. The xpath and the child container are optional, and the owning XSDDecl only supplies the
 * namespace prefix. getXML writes the start tag and adds the xpath attribute when it is set. It
 * then writes either a self-closing end or each child's toString output between an open and a
 * close tag.
 */
package com.belratia.jxp.xsd;

import com.belratia.common.lang.DataTypeDecl;

import java.util.Vector;

public class SelectorFieldNode implements SelectorField {

    String xpath = null;

    XsdChildren children = null;

    XsdDeclNode parent = null;

    XSDDecl xsd = null;

    /**
     * Compared only with SELECTOR and FIELD; any other value leaves the mode name null.
     */
    int type;

	public SelectorFieldNode( XSDDecl xsd, int type, String xpath ) {

		this.xsd = xsd;
		this.type = type;
		this.xpath = xpath;
	}

	public SelectorFieldNode( XSDDecl xsd, int type ) {

		this.xsd = xsd;
		this.type = type;
	}

	public void setType(int type) {
		this.type = type;
	}
	public int getType() {
		return type;
	}

	public void setXpath(String xpath) {
		this.xpath = xpath;
	}
	public String getXpath() {
		return xpath;
	}

	public XsdChildren getChildren() {
		return children;
	}

	public void setChildren( XsdChildren children ) {
		this.children = children;
	}

	/**
	 * True only when a container is set and its list holds at least one entry, so an empty
	 * container still serializes as a self-closing tag.
	 */
	public boolean hasChildren() {

		if ( children != null ) {
			Vector childList = children.getChildrenList();
			if ( childList.size() > 0 ) {
				return true;
			} else {
				return false;
			}
		}

		return false;
	}

	public int getNodeType() {

		// The same node code is reported whether the mode is selector or field.
		return XSD_SELECTOR_DECL;
	}

	public String getNodeName() {
		return getModeName();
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
		return "SelectorField";
	}

	public String getName() {
		return getModeName();
	}

	// type 0 is a selector, type 1 a field
	private String getModeName() {

		if ( type == SELECTOR ) {
			return "selector";
		} else if ( type == FIELD ) {
			return "field";
		} else {
			return null;
		}
	}

	public String getXML() {
		String typeRefbaseName = "";
		String prefix = "";

		StringBuffer sb = new StringBuffer();
		if ( xsd != null ) {
			prefix = xsd.getSchemaPrefix( true );
		}

		sb.append("<" + prefix + getModeName() );

		if ( xpath != null ) {
			sb.append(" xpath=\"");
			sb.append( xpath );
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
			sb.append("</" + prefix + getModeName() + ">\n");

		} else {
			// Example: schema prefix xs: and xpath .//item give <xs:selector xpath=".//item"/>
			// followed by a newline.
			sb.append("/>\n");
		}

		return sb.toString();
	}	
}
