/*
 * Models an attributeGroup that is either a named definition or a reference to one; which it is
 * depends on the constructor used. When a reference is set it takes priority everywhere: getName,
 * getRefName and getXML read the reference's text, not the stored name. getXML writes a ref or
 * name attribute. It then writes the child declarations in list order, or a self-closing tag.
 */
package com.belratia.jxp.xsd;

import com.belratia.common.lang.DataTypeDecl;

import java.util.Vector;

public class AttributeGroupNode implements AttributeGroup {
	String name = null;
	XsdTypeRef ref = null;
	XsdChildren children = null;
	XsdDeclNode parent = null;
	XSDDecl xsd = null;

	public AttributeGroupNode(XSDDecl xsd, String name) {
		this.xsd = xsd;
		this.name = name;
	}
	
	public AttributeGroupNode(XSDDecl xsd, XsdTypeRef ref) {
		this.xsd = xsd;
		this.ref = ref;
	}

	/**
	 * Returns the reference text when a reference exists, so getNodeName on a reference node
	 * yields the referenced name, not a stored one.
	 */
	public String getName() {
		if (ref != null) {
			return ref.toString();
		}
		return name;
	}
	
	public String getRefName() {
		if (ref != null) {
			return ref.toString();
		}
		return null;
	}

	public XsdTypeRef getRef() {
		return ref;
	}

	public boolean isRef() {
		if (ref != null)
			return true;
		else
			return false;
	}
	
	public XsdChildren	getChildren()	{ return children;}
	public void			setChildren(XsdChildren children) {
		this.children = children;
	}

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
		return XSD_ATTRGRP_DECL;
	}

	public String getNodeName() {
		return getName();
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
		return "AttributeGroup";
	}

	public String getXML() {
		StringBuffer sb = new StringBuffer();
		String prefix = "";
		
		if (xsd != null) {
			prefix = xsd.getSchemaPrefix(true);
		}

		// Computed before the branch but written only in the name branch.
		String name = getNodeName();
		String typeRefName = "";
		if (ref != null) {
			sb.append("<" + prefix + "attributeGroup" + " ref=\"");
			typeRefName = ref.toString();
			XSDDecl tmpxsd = ref.getXsdDecl();
			// The prefixed form is used only when both the referenced type's schema and this
			// node's schema are known; otherwise the plain reference text is written.
			if (tmpxsd != null && xsd != null) {
				typeRefName = xsd.getTyperefNameAdditionPrefix(
													tmpxsd.getNameSpace(),
													ref.toString());
			}
			sb.append(typeRefName);
			sb.append("\"");
		}
		else {
			sb.append("<" + prefix + "attributeGroup" + " name=\"");
			sb.append(name);
			// The trailing space gives output such as <attributeGroup name="g" /> without
			// children, or <attributeGroup name="g" > followed by the children.
			sb.append("\" ");
		}

		if (hasChildren()) {
				sb.append(">\n");
				Vector childList =children.getChildrenList();
				int n = childList.size();
				for (int i=0; i<n; i++) {
					XsdDeclNode node =(XsdDeclNode)childList.elementAt(i);
					sb.append(node.toString());
				}
				sb.append("</" + prefix + "attributeGroup" + ">\n");
		}
		else {
			sb.append("/>\n");
		}
		return sb.toString();
	}
}
