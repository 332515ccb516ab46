/*
 * Holds one anyAttribute wildcard of a schema model and writes it back as XML text. The
 * constructors fill namespace and processContents, with "##any" and "strict" as the fallback
 * values. getXML, which toString also uses, writes any non-null values as attributes. It then
 * writes either a self-closing tag or an open tag that wraps each child's toString output in list
 * order.
 */
package com.belratia.jxp.xsd;

import com.belratia.common.lang.DataTypeDecl;

import java.util.Vector;

public class AnyAttributeNode implements AnyAttribute {
	String nameSpace = null;
	String processContents = null;
	XsdChildren children = null;
	XsdDeclNode parent = null;
	/**
	 * Schema that owns the node, used only to fetch the element prefix; when it is null the tag is
	 * written with no prefix.
	 */
	XSDDecl xsd = null;

	public AnyAttributeNode (XSDDecl xsd, String nameSpace, String processContents) {
		this.xsd = xsd;
		this.nameSpace= nameSpace;
		this.processContents = processContents;
	}

	public AnyAttributeNode (XSDDecl xsd, String nameSpace) {
		this.xsd = xsd;
		this.nameSpace= nameSpace;
		// With only a namespace given, processContents falls back to "strict"; passing null to the
		// three-argument constructor instead leaves the attribute out of getXML.
		this.processContents = "strict";
	}

	public AnyAttributeNode (XSDDecl xsd) {
		this.xsd = xsd;
		this.nameSpace= "##any";
		this.processContents = "strict";
	}
	
	public void	setNameSpace(String nameSpace) {
		this.nameSpace= nameSpace;
	}

	public String	getNameSpace() {
		return nameSpace;
	}

	public void	setProcessContents(String processContents) {
		this.processContents= processContents;
	}

	public String	getProcessContents() {
		return processContents;
	}

	public XsdChildren	getChildren()	{ return children;}
	public void			setChildren(XsdChildren children) {
		this.children = children;
	}

	/**
	 * True only when a children holder is set and its list has at least one entry; a set but empty
	 * holder still counts as childless, so getXML writes a self-closing tag.
	 */
	public boolean hasChildren() {
		if (children != null) {
			Vector childList =children.getChildrenList();
			if (childList.size() > 0) {
				return true;
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}
	}
	
	public int getNodeType() {
		return XSD_ANYATTR_DECL;
	}

	public String getNodeName() {
		return getNodeTypeName();
	}

	public DataTypeDecl getDataTypeDecl(){
		return null;
	}

	public XsdDeclNode	getParentDecl() {
		return parent;
	}
	public void			setParentDecl(XsdDeclNode node) {
		parent = node;
	}
	public XsdDeclNode	getOwner() {
		return null;
	}
	public String toString() {
		return getXML();
	}

	public String getNodeTypeName() {
		return "AnyAttribute";
	}

	/**
	 * Example: built with the one-argument constructor, xsd null and no children, this yields
	 * <anyAttribute namespace="##any" processContents="strict"/> and a newline.
	 */
	public String getXML() {
		StringBuffer sb = new StringBuffer();
		String prefix = "";
		
		if (xsd != null) {
			prefix = xsd.getSchemaPrefix(true);
		}

		sb.append("<" + prefix + "anyAttribute");

		
		if (nameSpace != null) {
			sb.append(" namespace=\"");
			sb.append(nameSpace);
			sb.append("\"");
		}
		if (processContents != null) {
			sb.append(" processContents=\"");
			sb.append(processContents);
			sb.append("\"");
		}

		if (hasChildren()) {
				sb.append(">\n");
				Vector childList =children.getChildrenList();
				int n = childList.size();
				for (int i=0; i<n; i++) {
					// Each entry is cast to XsdDeclNode, so a list entry of another type throws
					// ClassCastException here.
					XsdDeclNode node =(XsdDeclNode)childList.elementAt(i);
					sb.append(node.toString());
				}
				sb.append("</" + prefix + "anyAttribute" + ">\n");
		}
		else {
			sb.append("/>\n");
		}	
		return sb.toString();
	}
}
