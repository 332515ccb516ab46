/*
 * Models a complexType declaration, named or anonymous, and writes it as XML. The flag setters
 * accept booleans or strings but store only booleans, so getAbstract and getMixed always answer
 * "true" or "false". getXML writes only the attributes that are set, and writes the name only when
 * it is non-empty. It then writes either the children's XML between open and close tags or a
 * self-closing tag.
 */
package com.belratia.jxp.xsd;

import com.belratia.common.lang.DataTypeDecl;

import java.util.Vector;

public class ComplexTypeNode implements ComplexType {
	String name = null;
	boolean mixed = false;
	boolean bAbstract = false;
	String sFinal = null;
	String sBlock = null;
	String prefix;
	XsdChildren children = null;
	XsdDeclNode parent = null;
	XSDDecl xsd = null;

	public ComplexTypeNode (XSDDecl xsd, String name) {
		this.xsd = xsd;
		this.name = name;
	}

	public ComplexTypeNode (XSDDecl xsd) {
		this.xsd = xsd;
	}
		
	// Only a named type can be renamed; an anonymous type keeps a null name.
	public void setName(String name) {
		if (this.name != null)
			this.name = name;
	}
	
	public String getName() {
		return this.name;
	}

	/**
	 * Only the exact string "true" sets the flag; null, "false", "1" or "TRUE" all clear it.
	 */
	public void setAbstract(String sAbstract) {
		if (sAbstract == null)
			this.bAbstract = false;
		else if (sAbstract.equals("true"))
			this.bAbstract = true;
		else
			this.bAbstract = false;
	}
	
	public void setAbstract(boolean bAbstract) {
		this.bAbstract = bAbstract;
	}

	public String getAbstract() {
		if(bAbstract)
			return "true";
		else
			return "false";
	}
	
	public boolean getAbstractBool() {
		return bAbstract;
	}
	
	/**
	 * Same rule as setAbstract: only the exact string "true" turns mixed on.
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
	
	public void setBlock(String sBlock) {
		this.sBlock = sBlock;
	}
	
	public String getBlock() {
		return sBlock;
	}
	
	public void setFinal(String sFinal) {
		this.sFinal= sFinal;
	}

	public String getFinal() {
		return sFinal;
	}

	public XsdChildren	getChildren()	{ return children;}
	public void			setChildren(XsdChildren children) {
		this.children = children;
	}

	/**
	 * Counts as having children whenever a holder is set, even an empty one; getXML then writes an
	 * open and a close tag with nothing between them.
	 */
	public boolean hasChildren() {
		return (children != null);
	}

	public int getNodeType() {
		return XSD_COMPLEXTYPE_DECL;
	}

	/**
	 * Types made with the one-argument constructor return null here.
	 */
	public String getNodeName() {
		return name;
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
		return "ComplexType";
	}

	public String getXML() {
		StringBuffer sb = new StringBuffer();
		String prefix = "";
		
		if (xsd != null) {
			prefix = xsd.getSchemaPrefix(true);
		}

		sb.append("<" + prefix + "complexType");

		
		if (name != null && !name.equals("")) {
			sb.append(" name=\"");
			sb.append(name);
			sb.append("\"");
		}
		
		// abstract and mixed are written only when true; false is the schema default and is left
		// out.
		if (bAbstract) {
			sb.append(" abstract=\"true\"");
		}

		if (mixed) {
			sb.append(" mixed=\"true\"");
		}
		
		if (sFinal != null) {
			sb.append(" final=\"");
			sb.append(sFinal);
			sb.append("\"");
		}

		if (sBlock != null) {
			sb.append(" block=\"");
			sb.append(sBlock);
			sb.append("\"");
		}
		

		// Example: name "T", abstract true, no children holder and xsd null give <complexType
		// name="T" abstract="true"/>.
		if (hasChildren()) {
				sb.append(">\n");
				Vector childList =children.getChildrenList();
				int n = childList.size();
				for (int i=0; i<n; i++) {
					XsdDeclNode node =(XsdDeclNode)childList.elementAt(i);
					sb.append(node.toString());
				}
				sb.append("</" + prefix + "complexType" + ">\n");
		}
		else {
			sb.append("/>\n");
		}	
		return sb.toString();
	}
}
