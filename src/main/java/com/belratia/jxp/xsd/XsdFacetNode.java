/*
 * Holds one restriction facet of a simple type, made up of a type code, an optional value, a fixed
 * flag and an optional list of child nodes. The type code selects the facet's element name, and
 * that name serves as node name, as getName and as the tag written by getXML. getXML builds the
 * facet as schema text, using the schema's prefix when a schema is attached. It writes value and
 * fixed as attributes and nests each child through that child's toString. toString delegates to
 * getXML, so facets nested inside other nodes print recursively.
 */
package com.belratia.jxp.xsd;

import com.belratia.common.lang.DataTypeDecl;

import java.util.Vector;

/**
 * XSD Facet Class Declarations.
 *
 */
public class XsdFacetNode implements XsdFacet {
	//
	// タイプ
	//
	int type;
	//
	// 値
	//
	String value = null;
	//
	// Fixed フラグ
	//
	boolean fixed = false;
	//
	// Childrenリストへの参照
	//
	XsdChildren children = null;
	//
	// 親
	//
	XsdDeclNode parent = null;
	//
	// スキーマ全体
	//
	XSDDecl xsd = null;


	/**
	 * Constractor.
	 */
	public XsdFacetNode(XSDDecl xsd, int type, String value, String fixed) {
		this.xsd = xsd;
		this.type = type;
		this.value = value;
		// Goes through the String setter, so only the exact text "true" sets the flag; "TRUE", "1"
		// or null leave it false.
		setFixed(fixed);
	}


	/**
	 * Constractor.
	 */
	public XsdFacetNode(XSDDecl xsd, int type, String value) {
		this.xsd = xsd;
		this.type = type;
		this.value = value;
		this.fixed = false;
	}

	public void setType(int type) { this.type = type; }
	public int getType() { return type; }
	public void setValue(String value) { this.value = value; }
	public String getValue() { return value; }
	public void setFixed(boolean fixed) { this.fixed = fixed; }
	public void setFixed(String fixed) {
		if (fixed == null) {
			this.fixed = false;
		}
		else if (fixed.equals("true")) {
			this.fixed = true;
		} else {
			this.fixed = false;
		}
	}
	public boolean getFixedBool() { return fixed; }
	public String getFixed() {
		if (fixed) {
			return "true";
		} else {
			return "false";
		}
	}

	private String getTypeName() {
		// Maps the code to its facet element name; a code outside LENGTH..FRACTION_DIGITS (0..11)
		// gives "", so node name, getName and the written tag are all empty.
		if (type == LENGTH) {
			return XsdFacet.length;
		} else if (type == MIN_LENGTH) {
			return XsdFacet.minLength;
		} else if (type == MAX_LENGTH) {
			return XsdFacet.maxLength;
		} else if (type == PATTERN) {
			return XsdFacet.pattern;
		} else if (type == ENUMERATION) {
			return XsdFacet.enumeration;
		} else if (type == WHITESPACE) {
			return XsdFacet.whitespace;
		} else if (type == MAX_INCLUSIVE) {
			return XsdFacet.maxInclusive;
		} else if (type == MAX_EXCLUSIVE) {
			return XsdFacet.maxExclusive;
		} else if (type == MIN_INCLUSIVE) {
			return XsdFacet.minInclusive;
		} else if (type == MIN_EXCLUSIVE) {
			return XsdFacet.minExclusive;
		} else if (type == FRACTION_DIGITS) {
			return XsdFacet.fractionDigits;
		} else if (type == TOTAL_DIGITS) {
			return XsdFacet.totalDigits;
		} else {
			return "";
		}
	}

	public XsdChildren getChildren() {
		return children;
	}
	public void setChildren(XsdChildren children) {
		this.children = children;
	}
	//
	// Childrenの有無をチェックする
	//
	public boolean hasChildren() {
		// Returns true only when a children object is set and its list has at least one entry.
		if (children != null) {
			Vector childList = children.getChildrenList();
			if (childList.size() > 0) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	public int getNodeType() { return XSD_FACET_DECL; }
	public String getNodeName() {
		return getTypeName();
	}
	public DataTypeDecl getDataTypeDecl() { return null; }

	public XsdDeclNode getParentDecl() {
		return parent;
	}
	public void setParentDecl(XsdDeclNode decl) {
		parent = decl;
	}

	public XsdDeclNode getOwner() {
		// No owner field exists, so a facet never reports a top-level owner.
		return null;
	}

	public String toString() {
		return getXML();
	}
	public String getNodeTypeName() { return "Facet"; }
	public String getName() { return getTypeName(); }

	public String getXML() {
		String typeRefbaseName = "";
		String prefix = "";
		StringBuffer sb = new StringBuffer();

		if (xsd != null) {
			// When no schema is attached, the prefix stays "" and the tag is written without one.
			prefix = xsd.getSchemaPrefix(true);
		}
		sb.append("<" + prefix + getTypeName());
		if (value != null) {
			sb.append(" value=\"");
			sb.append(value);
			sb.append("\"");
		}
		// The attribute is written only when the flag is true; fixed="false" is never emitted.
		if (fixed) {
			sb.append(" fixed=\"true\"");
		}
		// ==== Attribute 出力終了 ====
		// ==== Children & Sub Element 出力====
		if (hasChildren()) {
			// With children, the start tag is closed and each child's toString is appended in list
			// order before the matching end tag.
			sb.append(">\n");
			Vector childList = children.getChildrenList();
			int n = childList.size();
			for (int i=0; i<n; i++){
				XsdDeclNode node = (XsdDeclNode)childList.elementAt(i);
				sb.append(node.toString());
			}
			// ==== Children & Sub Element出力終了====
			sb.append("</" + prefix + getTypeName() + ">\n");
		} else {
			// Without children the tag self-closes; e.g. PATTERN with value "[0-9]+" and no schema
			// gives <pattern value="[0-9]+"/> followed by a newline.
			sb.append("/>\n");
		}
		return sb.toString();

	}
}
