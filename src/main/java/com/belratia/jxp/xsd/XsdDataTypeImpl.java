/*
 * Represents one built-in data type as a declaration node that carries only an int code and its
 * name. A type can be built from both values given together, or from the name alone, in which case
 * the code is looked up against the name constants. The node takes no part in tree structure: it
 * has no parent, owner, children or DataTypeDecl, and its setters discard their argument. Its node
 * name and printed form are simply the type name, so such a node can stand wherever a type
 * reference is printed or compared by name.
 */
package com.belratia.jxp.xsd;

import com.belratia.common.lang.DataTypeDecl;

/**
 * XSD Data Type Declaration Implimentation.
 *
 */
public class XsdDataTypeImpl implements XsdDataType {
	//
	// タイプ
	//
	int dataType;
	//
	// タイプの文字表現
	//
	String dataTypeStrng;

	/**
	 * Constractor
	 */
	public XsdDataTypeImpl(int dataType, String dataTypeString) {
		// The code and the name are not checked against each other; e.g. (INT, "long") reports 12
		// from getDataType but "long" from getDataString.
		this.dataType = dataType;
		this.dataTypeStrng = dataTypeString;
	}

	/**
	 * Constractor
	 */
	public XsdDataTypeImpl(String dataType) {
		// dataType must not be null. Matching is exact and case-sensitive, so "xs:string" or
		// "String" matches nothing. An unmatched name leaves dataType at 0, which equals STRING.
		// The name is stored as given in dataTypeStrng.
		this.dataTypeStrng = dataType;
		// Each name constant is distinct, so at most one branch matches and the order of the chain
		// does not change the result; e.g. "gYearMonth" gives 28 and "anyType" gives 45.
		if (dataType.equals(XsdDataType.string)) {
			this.dataType = XsdDataType.STRING;
		} else if (dataType.equals(XsdDataType.normalizedString)) {
			this.dataType = XsdDataType.NORMALIZED_STRING;
		} else if (dataType.equals(XsdDataType.token)) {
			this.dataType = XsdDataType.TOKEN;
		} else if (dataType.equals(XsdDataType.bbyte)) {
			this.dataType = XsdDataType.BYTE;
		} else if (dataType.equals(XsdDataType.unsignedByte)) {
			this.dataType = XsdDataType.UNSIGNED_BYTE;
		} else if (dataType.equals(XsdDataType.base64Binary)) {
			this.dataType = XsdDataType.BASE64_BINARY;
		} else if (dataType.equals(XsdDataType.hexBinary)) {
			this.dataType = XsdDataType.HEX_BINARY;
		} else if (dataType.equals(XsdDataType.integer)) {
			this.dataType = XsdDataType.INTEGER;
		} else if (dataType.equals(XsdDataType.PositiveInteger)) {
			this.dataType = XsdDataType.POSITIVE_INTEGER;
		} else if (dataType.equals(XsdDataType.NegativeInteger)) {
			this.dataType = XsdDataType.NEGATIVE_INTEGER;
		} else if (dataType.equals(XsdDataType.nonNegativeInteger)) {
			this.dataType = XsdDataType.NON_NEGATIVE_INTEGER;
		} else if (dataType.equals(XsdDataType.nonPositiveInteger)) {
			this.dataType = XsdDataType.NON_POSITIVE_INTEGER;
		} else if (dataType.equals(XsdDataType.iint)) {
			this.dataType = XsdDataType.INT;
		} else if (dataType.equals(XsdDataType.unsignedInt)) {
			this.dataType = XsdDataType.UNSIGNED_INT;
		} else if (dataType.equals(XsdDataType.llong)) {
			this.dataType = XsdDataType.LONG;
		} else if (dataType.equals(XsdDataType.unsignedLong)) {
			this.dataType = XsdDataType.UNSIGNED_LONG;
		} else if (dataType.equals(XsdDataType.sshort)) {
			this.dataType = XsdDataType.SHORT;
		} else if (dataType.equals(XsdDataType.unsignedShort)) {
			this.dataType = XsdDataType.UNSIGNED_SHORT;
		} else if (dataType.equals(XsdDataType.decimal)) {
			this.dataType = XsdDataType.DECIMAL;
		} else if (dataType.equals(XsdDataType.ffloat)) {
			this.dataType = XsdDataType.FLOAT;
		} else if (dataType.equals(XsdDataType.ddouble)) {
			this.dataType = XsdDataType.DOUBLE;
		} else if (dataType.equals(XsdDataType.bboolean)) {
			this.dataType = XsdDataType.BOOLEAN;
		} else if (dataType.equals(XsdDataType.time)) {
			this.dataType = XsdDataType.TIME;
		} else if (dataType.equals(XsdDataType.datetime)) {
			this.dataType = XsdDataType.DATETIME;
		} else if (dataType.equals(XsdDataType.duration)) {
			this.dataType = XsdDataType.DURATION;
		} else if (dataType.equals(XsdDataType.date)) {
			this.dataType = XsdDataType.DATE;
		} else if (dataType.equals(XsdDataType.gMonth)) {
			this.dataType = XsdDataType.G_MONTH;
		} else if (dataType.equals(XsdDataType.gYear)) {
			this.dataType = XsdDataType.G_YEAR;
		} else if (dataType.equals(XsdDataType.gYearMonth)) {
			this.dataType = XsdDataType.G_YEAR_MONTH;
		} else if (dataType.equals(XsdDataType.gDay)) {
			this.dataType = XsdDataType.G_DAY;
		} else if (dataType.equals(XsdDataType.gMonthDay)) {
			this.dataType = XsdDataType.G_MONTH_DAY;
		} else if (dataType.equals(XsdDataType.Name)) {
			this.dataType = XsdDataType.NAME;
		} else if (dataType.equals(XsdDataType.QName)) {
			this.dataType = XsdDataType.QNAME;
		} else if (dataType.equals(XsdDataType.NCName)) {
			this.dataType = XsdDataType.NCNAME;
		} else if (dataType.equals(XsdDataType.anyURI)) {
			this.dataType = XsdDataType.ANYURI;
		} else if (dataType.equals(XsdDataType.language)) {
			this.dataType = XsdDataType.LANGUAGE;
		} else if (dataType.equals(XsdDataType.id)) {
			this.dataType = XsdDataType.ID;
		} else if (dataType.equals(XsdDataType.idref)) {
			this.dataType = XsdDataType.IDREF;
		} else if (dataType.equals(XsdDataType.idrefs)) {
			this.dataType = XsdDataType.IDREFS;
		} else if (dataType.equals(XsdDataType.entity)) {
			this.dataType = XsdDataType.ENTITY;
		} else if (dataType.equals(XsdDataType.entities)) {
			this.dataType = XsdDataType.ENTITIES;
		} else if (dataType.equals(XsdDataType.nmtoken)) {
			this.dataType = XsdDataType.NMTOKEN;
		} else if (dataType.equals(XsdDataType.nmtokens)) {
			this.dataType = XsdDataType.NMTOKENS;
		} else if (dataType.equals(XsdDataType.notation)) {
			this.dataType = XsdDataType.NOTATION;
		} else if (dataType.equals(XsdDataType.anytype)) {
			// This is the last branch, so USER_DERAIVATION (44) is never assigned here.
			this.dataType = XsdDataType.ANYTYPE;
		}
	}

	public String getDataString() {
		// Returns the name exactly as passed to either constructor, so with the (int, String) form
		// it may not be one of the name constants.
		return dataTypeStrng;
	}
	public int getDataType() {
		return dataType;
	}
	public String toString() {
		return dataTypeStrng;
	}
	public int getNodeType() {
		// Reports XSD_BUILD_DATA (73), not XSD_DATATYPE_DECL (74), so code that switches on node
		// type must test for 73 to recognise these nodes.
		return XSD_BUILD_DATA;
	}
	public String getNodeTypeName() { return "Data Type"; }

	public String getNodeName() {
		// Same value as getDataString, so XsdDeclNodeListImpl.addOnlyElement treats two of these
		// nodes with the same type name as one entry and replaces the earlier one.
		return dataTypeStrng;
	}

	public XsdDeclNode getParentDecl() {
		// Always null, because setParentDecl below stores nothing.
		return null;
	}
	public XsdDeclNode getOwner() {
		return null;
	}
	/**
	 * Deliberately empty: the argument is dropped and getParentDecl still returns null.
	 */
	public void setParentDecl(XsdDeclNode decl) {
	}
	public XsdChildren getChildren() {
		// Always null; setChildren below discards its argument, so hasChildren-style checks on
		// this node never find children.
		return null;
	}
	public void setChildren(XsdChildren children) {
	}
	/**
	 * No DataTypeDecl is attached to a built-in type node.
	 */
	public DataTypeDecl getDataTypeDecl() { return null; }

}
