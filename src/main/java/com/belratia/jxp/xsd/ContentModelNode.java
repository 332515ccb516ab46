/*
 * Models a complexContent or simpleContent wrapper and writes it as XML. The int type picks the
 * element name through getModeName, which getName, getNodeName and getXML all share, so changing
 * the type renames the written element. getXML adds mixed only when it is true. It then nests the
 * children's XML, or closes the tag at once.
 */
package com.belratia.jxp.xsd;

import com.belratia.common.lang.DataTypeDecl;

import java.util.Vector;

public class ContentModelNode implements ContentModel {
	int type;
	boolean mixed;
	XsdChildren children = null;
	XsdDeclNode parent = null;
	XSDDecl xsd = null;

	public ContentModelNode (XSDDecl xsd, int type, String mixed) {
		this.xsd = xsd;
		this.type = type;
		setMixed(mixed);
	}

	/**
	 * This form leaves mixed at its default of false.
	 */
	public ContentModelNode (XSDDecl xsd, int type) {
		this.xsd = xsd;
		this.type = type;
	}

	public void	setType(int type) {
		this.type = type;
	}

	public int	getType() {
		return type;
	}

	/**
	 * Only the exact string "true" sets mixed; null or any other text clears it.
	 */
	public void setMixed(String mixed) {
		if (mixed == null)
			this.mixed = false;
		else if (mixed.equals("true"))
			this.mixed = true;
		else
			this.mixed = false;
	}
	public void setMixed(boolean mixed) {
		this.mixed = mixed;
	}
	
	public String getMixed() {
		if(mixed)
			return "true";
		else
			return "false";
	}
	
	public boolean getMixedBool() {
		return mixed;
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
		return XSD_CONTENTMODEL_DECL;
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
		return "ContentModel";
	}

	public String getName() {
		return getModeName();
	}

	/**
	 * Maps 0 to complexContent and 1 to simpleContent; any other type value yields null.
	 */
	private String getModeName() {
		if (type == COMPLEX_CONTENT)
			return complexContent ;
		else if (type == SIMPLE_CONTENT)
			return simpleContent ;
		else
			return null;
	}

	public String getXML() {
		String typeRefbaseName="";
		String prefix = "";
		StringBuffer sb= new StringBuffer();

		
		if (xsd != null)
		{
			prefix = xsd.getSchemaPrefix(true);
		}
		
		// Example: type SIMPLE_CONTENT, mixed false, no children and xsd null give
		// <simpleContent/>.
		sb.append("<" + prefix + getModeName());
		if (mixed) {
			sb.append(" mixed=\"true\"");
		}
		
		if (hasChildren()) {
				sb.append(">\n");
				Vector childList =children.getChildrenList();
				int n = childList.size();
				for (int i=0; i<n; i++) {
					XsdDeclNode node =(XsdDeclNode)childList.elementAt(i);
					sb.append(node.toString());
				}
				// The closing tag reuses getModeName, so it always matches the opening one.
				sb.append("</" + prefix + getModeName() + ">\n");
		}
		else {
			sb.append("/>\n");
		}
		return sb.toString();
	}
}
