/*
 * Models a restriction or extension step of a type definition and writes it as XML. The base type
 * can be held as a type reference or as a plain name. getXML prefers the reference, getting its
 * prefixed form through this node's schema, and falls back to the name. The mode picks the element
 * name through getModeName, which getName and getNodeName share. Children are nested in list
 * order, or the tag closes itself.
 */
package com.belratia.jxp.xsd;

import com.belratia.common.lang.DataTypeDecl;

import java.util.Vector;

public class DerivationNode implements Derivation {
	int derivationMode;
	XsdTypeRef base = null;
	String baseName = null;
	XsdChildren children = null;
	XsdDeclNode parent = null;
	XSDDecl xsd = null;

	public DerivationNode(XSDDecl xsd, int derivationMode, String baseName) {
		this.xsd = xsd;
		this.derivationMode = derivationMode;
		this.baseName = baseName;
	}

	public DerivationNode(XSDDecl xsd, int derivationMode, XsdTypeRef basenode) {
		this.xsd = xsd;
		this.derivationMode = derivationMode;
		this.base = basenode;
	}
	
	/**
	 * Leaves the mode at 0, which is RESTRICTION, with no base, so getXML writes a restriction
	 * element with no base attribute until a base is set.
	 */
	public DerivationNode(XSDDecl xsd) {
		this.xsd = xsd;
	}
	
	/**
	 * Only stores the value; getXML writes the base attribute from baseName when base is not set.
	 */
	public void setBaseName(String baseName) {
		this.baseName = baseName;
	}

	public String getBaseName() {
		return baseName;
	}

	public void setBase(XsdTypeRef base) {
		this.base = base;
	}

	public XsdTypeRef getBase() {
		return base;
	}

	public int getDerivationMode() {
		return derivationMode;
	}

	public void setDerivationMode (int mode) {
		derivationMode = mode;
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
		return XSD_DERIVATION_DECL;
	}
	public String getNodeName() {
		return getModeName();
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
		return "Derivation";
	}
	public String getName() {
		return getModeName();
	}
	/**
	 * Maps 0 to restriction and 1 to extension; any other mode yields null.
	 */
	private String getModeName() {
		if (derivationMode == RESTRICTION)
			return restriction;
		else if (derivationMode == EXTENSION)
			return extension;
		else
			return null;
	}

	public String getXML() {
		String typeRefbaseName="";
		String prefix = "";
		StringBuffer sb= new StringBuffer();

		if (xsd != null) {
			prefix = xsd.getSchemaPrefix(true);
		}
		
		sb.append("<" + prefix + getModeName());
		

		// A reference set through setBase overrides any stored baseName; baseName is written only
		// when there is no reference.
		if (base != null) {
			sb.append(" base=\"");
			typeRefbaseName =base.toString();
			XSDDecl tmpxsd = base.getXsdDecl();
			// The prefixed name is used only when both the referenced type's schema and this
			// node's schema are known; otherwise base.toString() is written as it is.
			if (tmpxsd != null && xsd != null) {
				typeRefbaseName = xsd.getTyperefNameAdditionPrefix(
													tmpxsd.getNameSpace(),
													base.toString());
			}
			sb.append(typeRefbaseName);
			sb.append("\"");
		}
		else if (baseName != null) {
			// Example: extension mode, baseName "T", no children and xsd null give <extension
			// base="T"/>.
			sb.append(" base=\"" + baseName + "\"");
		}

		if (hasChildren()) {
				sb.append(">\n");
				Vector childList =children.getChildrenList();
				int n = childList.size();
				for (int i=0; i<n; i++) {
					XsdDeclNode node =(XsdDeclNode)childList.elementAt(i);
					sb.append(node.toString());
				}
				sb.append("</" + prefix + getModeName() + ">\n");
		}
		else {
			sb.append("/>\n");
		}
		return sb.toString();
	}
}
