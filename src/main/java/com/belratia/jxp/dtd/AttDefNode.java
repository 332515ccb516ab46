package com.belratia.jxp.dtd;

import com.belratia.common.io.XReader;
import com.belratia.common.lang.DataTypeDecl;
import com.belratia.common.lang.XmlChars;

import java.util.Vector;

/**
 * Impl. AttDef.
 * @see com.belratia.jxp.dtd.AttDef
 */
public class AttDefNode implements AttDef {
	// Element that the attribute defined.
	String elementname;
	// Name of the attribute.
	String name;

	// Type information of the attribute.
	AttType attType;
	// Default information of the attribute.
	AttDefault attDefault;

	// Owner of the node.
	DTDDecl dtd = null;

	// DataType of attribute.
	DataTypeDecl dtDecl;

	// Flag showing if the attribute is substituted with an entity.
	boolean isEntityRef = false;
	
	/**
	 * Reader used only while the parsing constructor runs; it is null at all other times.
	 */
	private XReader in = null;

	/** Creates an attribute definition node. */
	public AttDefNode(String elementName, String attributeName,
		AttType attType, AttDefault attDefault) {
	        this (null, elementName, attributeName, attType, attDefault);
	}

	/** Creates an attribute definition node. */
	public AttDefNode(DTDDecl dtd, String elementName, String attributeName,
		AttType attType, AttDefault attDefault) {
		this.elementname = elementName;
		this.name = attributeName;
		this.attType = attType;
		this.attDefault = attDefault;
		this.isEntityRef = false;
		this.dtd = dtd;
	}

	/** Creates an attribute definition node with an entity. */
	public AttDefNode(DTDDecl dtd, String elementname, String entityName) {
		this.elementname = elementname;
		this.name = entityName;
		this.attType = null;
		this.attDefault = null;
		this.isEntityRef = true;
		this.dtd = dtd;
	}

	/** Creates an attribute definition node parsed from the reader. */
	AttDefNode(DTDDecl dtd, String elementname, XReader in)
			throws DTDException {
		this.dtd = dtd;
		this.elementname = elementname;
		this.in = in;
		parseAttDef ();
		// The reader is dropped after parsing so the node does not keep the input stream open.
		this.in = null;
	}

	/**
	 * Returns the type name of this node, AttList.
	 * This method is defined only for the adaptability with DeclNode and
	 * always returns the type name string AttList.
	 * @see com.belratia.jxp.dtd.DeclNode#getNodeTypeName()
	 */
	public String getNodeTypeName() {
		return "AttList";
	}

	/**
	 * Returns # of this node type.
	 * This method always returns 22.
	 * @see com.belratia.jxp.dtd.DeclNode#getNodeType()
	 */
	public int getNodeType() {
		return ATTDEF_DECL;
	}

	/**
	 * Returns name of the attribute.
	 * @see com.belratia.jxp.dtd.DeclNode#getNodeName()
	 */
	public String getNodeName() {
		return name;
	}

	/**
	 * Returns name of the element the attribute defined.
	 * @see com.belratia.jxp.dtd.AttDef#getElementName()
	 */
	public String getElementName() {
		return elementname;
	}

	/**
	 * Returns true if the attribute is substituted with an entity.
	 * @see com.belratia.jxp.dtd.AttDef#isEntityRef()
	 */
	public boolean isEntityRef() {
		return isEntityRef;
	}

	/**
	 * Returns the name of the substitute entity.
	 */
	public String getEntityName() {
		return name;
	}

	/**
	 * Sets the name of the substitute entity.
	 */
	public void setEntityName(String s) {
		// Ignored for a normal attribute, where name holds the attribute name rather than an
		// entity name.
		if (isEntityRef) {
			name = s;
		}
	}

	/** Parses name of the attribute */
	private void parseAttDef()
			throws DTDException {

		in.peekWhitespace();
		// "%name;" here stands for a whole attribute definition; type and default stay null until
		// repleaceEntity expands it.
		if (in.peekc('%')) {
			String entity = in.peekXmlName();
			if (entity == null) {
				DTDDocument.fatal ("NEED_ENTITY_REF", in, "%");
			}
			if (!in.peekc(';')) {
				DTDDocument.fatal ("INVALID_ENTITY_REF", in,
						new Object[] { entity, ";" });
			}
			name = entity;
			attType = null;
			attDefault = null;
			isEntityRef = true;
		} else {
			name = in.peekXmlName();
			if (name == null) {
				DTDDocument.fatal ("NEED_ATTR_NAME", in);
			}
			// Whitespace is required between the attribute name and its type.
			if (!in.peekWhitespace()) {
				DTDDocument.fatal ("NEED_ATTR_NAME", in);
			}
			attType = parseAttType ();
			in.peekWhitespace();
			attDefault = parseAttDefault (attType);
			isEntityRef = false;
		}
	}

	/** Parses data type information of the attribute */
	private AttType parseAttType ()
			throws DTDException {
		int typecode;
		// Each longer keyword is tried before the keyword that is its prefix, so that IDREFS is
		// not taken as ID followed by REFS, and likewise ENTITIES and NMTOKENS.
		if (in.peek (AttType.cdata)) {
			typecode = AttType.CDATA;
		} else if (in.peek (AttType.idrefs)) {
			typecode = AttType.IDREFS;
		} else if (in.peek (AttType.idref)) {
			typecode = AttType.IDREF;
		} else if (in.peek (AttType.id)) {
			typecode = AttType.ID;
		} else if (in.peek (AttType.entities)) {
			typecode = AttType.ENTITIES;
		} else if (in.peek (AttType.entity)) {
			typecode = AttType.ENTITY;
		} else if (in.peek (AttType.nmtokens)) {
			typecode = AttType.NMTOKENS;
		} else if (in.peek (AttType.nmtoken)) {
			typecode = AttType.NMTOKEN;
		} else {
			// Anything other than a tokenized keyword is read as NOTATION or as a bare
			// enumeration.
			return parseEnumeratedType ();
		}
		return new AttTypeImpl (typecode, (Vector) null);
	}

	/** Parses attribute value of enumerated type */
	private AttType parseEnumeratedType ()
			throws DTDException {
		int typecode;
		if (in.peek (AttType.notation)) {
			typecode = AttType.NOTATION;
			in.peekWhitespace ();
		} else {
			typecode = AttType.ENUMERATION;
		}
		// Items are separated by '|'. An item written as "%name;" is stored as "%name" so that
		// AttTypeImpl.repleaceEntity can expand it later. The loop ends at ')' or at end of input.
		if (in.peekc ('(')) {
			in.peekWhitespace();
			Vector v = new Vector ();
			do {
				boolean isentity = in.peekc ('%');
				String nmtoken = in.peekNmtoken ();
				if (isentity) {
					if (nmtoken == null) {
						DTDDocument.fatal ("NEED_ENTITY_REF", in, "%");
					}
					if (!in.peekc (';')) {
						DTDDocument.fatal ("INVALID_ENTITY_REF", in,
							new Object[] { nmtoken, ";" });
					}
					v.addElement ( "%" + nmtoken );
				} else {
					if (nmtoken == null) {
						DTDDocument.fatal ("INVALID_ATTTYPE", in);
					}
					v.addElement (nmtoken);
				}
				in.peekWhitespace ();
				if (in.peekc ('|')) {
					in.peekWhitespace ();
				}
			} while (!in.peekc (')') && !in.isEOF ());
			return new AttTypeImpl (typecode, v);
		} else if (in.peekc ('%')) {
			String nmtoken = in.peekNmtoken ();
			if (nmtoken == null) {
				DTDDocument.fatal ("NEED_ENTITY_REF", in, "%");
			}
			if (!in.peekc (';')) {
				DTDDocument.fatal ("INVALID_ENTITY_REF", in,
						new Object[] { nmtoken, ";" });
			}
			return new AttTypeImpl (typecode, nmtoken);
		} else {
			DTDDocument.fatal ("INVALID_CHAR", in, String.valueOf (in.getc ()));
		}
		return null;
	}

	/** Parses default information of the attribute */
	private AttDefault parseAttDefault (AttType attType)
		throws DTDException {
		int typecode;
		String attvalue = null;
		// #REQUIRED and #IMPLIED carry no value, so attvalue stays null for them.
		if (in.peek (AttDefault.required)) {
			typecode = AttDefault.REQUIRED;
		} else if (in.peek (AttDefault.implied)) {
			typecode = AttDefault.IMPLIED;
		} else {
			if (in.peek (AttDefault.fixed)) {
				typecode = AttDefault.FIXED;
				// #FIXED must be followed by whitespace before its quoted value.
				if (!in.peekWhitespace ()) {
					DTDDocument.fatal ("INVALID_ATTVALUE", in);
				}
			} else {
				typecode = AttDefault.DEFAULT;
			}
			// Non-CDATA defaults are also trimmed and have space runs collapsed. CDATA keeps the
			// value as read, with each whitespace character already turned into a space.
			if (attType.getDataType () != AttType.CDATA) {
				attvalue = normalize (parseAttValue (), false);
			} else {
				attvalue = parseAttValue ();
			}
			if (attvalue == null) {
				DTDDocument.fatal ("INVALID_ATTVALUE", in);
			}
		}
		return new AttDefaultImpl (typecode, attvalue);
	}

	/** Parse attribute value. */
	private String parseAttValue ()
			throws DTDException {
		// The opening quote, ' or ", is also the only closing quote, so the other quote character
		// may appear inside the value.
		char quote = in.getc ();
		if (quote != '\'' && quote != '"') {
			DTDDocument.fatal ("NEED_QUOTE", in);
		}
		StringBuffer strTmp = new StringBuffer ();
		char c;
		// Reaching end of input before the closing quote ends the value without an error.
		while (!in.isEOF () && (c = in.getc ()) != quote) {
			if (c == '&') {
				if (in.peekc ('#')) {
					// Numeric character reference.
					int tmp = in.peekCharNumber ();
					// A negative result means no digits followed "&#".
					if (tmp < 0) {
						DTDDocument.fatal ("NEED_NUM_AFTER", in, "&#");
					}
					// Code points above 0xFFFF become a UTF-16 surrogate pair. For example,
					// &#x1F600; gives 0xF600 after the subtraction, then 0xD83D and 0xDE00.
					if (tmp > 0xffff) {
						if (tmp <= 0x10ffff) {
							tmp -= 0x10000;
							strTmp.append (
								(char) (0xd800 | (tmp >> 10) & 0x3ff));
							strTmp.append (
								(char) (0xdc00 | (tmp >> 0) & 0x3ff));
						} else {
							// Values above 0x10FFFF are not Unicode code points; they are reported
							// in hex.
							String s = "&#x" + Integer.toHexString (tmp);
							DTDDocument.fatal ("INVALID_CHAR", in, s);
							continue;
						}
					} else {
						strTmp.append ((char) tmp);
					}
				} else {
					// General entity reference.
					String entityName = in.peekXmlName ();
					if (entityName != null) {
						if (!in.peekc (';')) {
							DTDDocument.fatal ("INVALID_ENTITY_REF", in,
								new Object[] { entityName, ";" });
						}
						strTmp.append ('&');
						strTmp.append (entityName);
						strTmp.append (';');
					} else {
						DTDDocument.fatal ("NEED_ENTITY_REF", in, "&");
					}
				}
			} else if (c == ' ' || c == '\t' || c == '\n' || c == '\r') {
				strTmp.append (' ');
			} else if (c == '<') {
				// A '<' is not allowed in an attribute value.
				DTDDocument.fatal ("INVALID_CHAR", in, "<");
				strTmp.append ( c );
			} else {
				strTmp.append ( c );
			}
		}
		return strTmp.toString ();
	}

	/** Return attribute type. */
	protected static void makeAttType (
			StringBuffer sb, AttType attType) {
		// An enumeration writes no keyword, only " (a | b)". NOTATION writes its keyword first.
		// The entity-reference form writes "%name;" in place of the list.
		int typecode = attType.getDataType ();
		if (typecode == AttType.CDATA) {
			sb.append ("CDATA");
		} else if (typecode == AttType.IDREFS) {
			sb.append ("IDREFS");
		} else if (typecode == AttType.IDREF) {
			sb.append ("IDREF");
		} else if (typecode == AttType.ID) {
			sb.append ("ID");
		} else if (typecode == AttType.ENTITY) {
			sb.append ("ENTITY");
		} else if (typecode == AttType.ENTITIES) {
			sb.append ("ENTITIES");
		} else if (typecode == AttType.NMTOKENS) {
			sb.append ("NMTOKENS");
		} else if (typecode == AttType.NMTOKEN) {
			sb.append ("NMTOKEN");
		} else if (typecode == AttType.ENUMERATION ||
				typecode == AttType.NOTATION) {
			if (typecode == AttType.NOTATION) {
				sb.append ("NOTATION");
			}
			Vector names = attType.getNames ();
			if (names != null) {
				int n = names.size ();
				if (((AttTypeImpl) attType).isEntityRef && n >= 1) {
					String s = (String) names.elementAt (0);
					if (typecode == AttType.NOTATION) {
						sb.append (' ');
					}
					sb.append ('%');
					sb.append (s);
					sb.append (';');
					return;
				} else {
					sb.append (" (");
					for (int i = 0; i < n; i++) {
						sb.append ((String) names.elementAt (i));
						if (i < n -1) {
							sb.append (" | ");
						}
					}
					sb.append (')');
				}
			}
		}
	}

	/** Return default information. */
	static void makeAttDefault (
			StringBuffer sb, AttDefault defaultDecl) {
		// The quoted value uses double quotes unless it contains a double quote, in which case
		// single quotes are used; for example a"b is written as 'a"b'.
		int typecode = defaultDecl.getType ();
		if (typecode == AttDefault.REQUIRED) {
			sb.append (AttDefault.required);
		} else if (typecode == AttDefault.IMPLIED) {
			sb.append (AttDefault.implied);
		} else if (typecode == AttDefault.FIXED) {
			sb.append (AttDefault.fixed);
			sb.append (' ');
			String s = defaultDecl.getValue ();
			if (s == null) {
				s = "null";
			}
			char quote = s.indexOf ("\"") < 0 ? '\"' : '\'';
			sb.append (quote);
			sb.append (s);
			sb.append (quote);
		} else {
			sb.append (' ');
			String s = defaultDecl.getValue ();
			if (s == null) {
				s = "null";
			}
			char quote = s.indexOf ("\"") < 0 ? '\"' : '\'';
			sb.append (quote);
			sb.append (s);
			sb.append (quote);
		}
	}

	/**
	 * Replaces all the entity references in this node recursively.
	 */
	public void repleaceEntity()
			throws DTDException {
		// A node without an owner DTD or a name has nothing to resolve against.
		if (dtd == null || name == null) {
			return;
		}

		if (isEntityRef) {
			// If this node is substituted with an entity,
			// get the entity contents and change this node to normal.
			EntityDecl decl = dtd.getEntityDecl (name);
			String s = decl.getEntityValue ();
			AttlistDecl attlist =
				new AttlistDeclNode (dtd, elementname, s);
			// Insert attribute definitions to the entity contents
			// immediately before this node and remove the node from DTD.
			int n = attlist.getSize ();
			// Each definition is inserted before this node while this node is still in the DTD,
			// which keeps the entity's order. This node is removed only after all insertions.
			for (int i = 0; i < n; i++) {
				AttDef att = attlist.getAttDef (i);
				dtd.insertBefore (att, this);
			}
			dtd.removeChild (this);
			isEntityRef = false;
		} else {
			((AttTypeImpl) attType).repleaceEntity (dtd);
		}
	}

	/**
	 * Returns default information of the attribute.
	 * @see com.belratia.jxp.dtd.AttDef#getAttDefault()
	 */
	public AttDefault getAttDefault () {
		return attDefault;
	}

	/**
	 * Returns type information of the attribute.
	 * @see com.belratia.jxp.dtd.AttDef#getAttType()
	 */
	public AttType getAttType () {
		return attType;
	}

	/**
	 * Returns DataTypeDecl of this node.
	 * @see com.belratia.jxp.dtd.DeclNode#getDataTypeDecl()
	 * @see com.belratia.common.lang.DataTypeDecl
	 */
	public DataTypeDecl getDataTypeDecl() {
		return dtDecl;
	}

	/**
	 * Sets DataTypeDecl of this node.
	 * @see com.belratia.common.lang.DataTypeDecl
	 */
	public void setDataTypeDecl(DataTypeDecl dtDecl) {
		this.dtDecl = dtDecl;
	}

	/**
	 * Returns name of the attribute.
	 * @see com.belratia.jxp.dtd.AttDef#getAttributeName()
	 */
	public String getAttributeName() {
		return name;
	}

	/**
	 * Not implemented because an attribute has no parent node.
	 * @see com.belratia.jxp.dtd.DeclNode#getParentDecl()
	 */
	public DeclNode getParentDecl() {
		return null;
	}
	
	/**
	 * Returns XML representation of this node.
	 */
	public String getXML() {
		return "<!ATTLIST " + elementname + " " + makeDeclContent () + ">";
	}
	
	/** Returns string representation of this node. */
	public String toString() {
		return "<!ATTLIST " + elementname + " " + makeDeclContent () + ">";
	}
	
	/** Returns the string of this declaration. */
	String makeDeclContent() {
		// An unexpanded entity reference prints only "%name;", with no type or default.
		if (isEntityRef) {
			return "%" + name + ";";
		}

		StringBuffer sb = new StringBuffer ();
		sb.append (name);
		sb.append (' ');
		makeAttType (sb, attType);
		sb.append (' ');
		makeAttDefault (sb, attDefault);
		return sb.toString ();
	}

	/**
	 * Returns an owner of the node.
	 * @see com.belratia.jxp.dtd.DeclNode#getOwner()
	 */
	public DeclNode getOwner() {
		return dtd;
	}
	
	/**
	 * Normalize the string.
	 * Trims the string, changes whitespace characters into a space and
	 * collapses runs of whitespace into one space.
	 */
	static String normalize (String s, boolean invalidIfNeeded) {
		// Trim the string.
		String s2 = s.trim ();
		boolean didStrip = false;
		// String.trim returns the same object when nothing is trimmed, so an identity test detects
		// trimming. Setting s2 to null records that trimming happened.
		if (s != s2) {
			s = s2;
			s2 = null;
			didStrip = true;
		}
		// Collapse runs of whitespace in the string.
		StringBuffer strTmp = new StringBuffer ();
		for (int i = 0; i < s.length (); i++) {
			char c = s.charAt (i);
			if (XmlChars.isSpace (c)) {
				strTmp.append (' ');
				while (++i < s.length () &&
						XmlChars.isSpace (s.charAt (i))) {
					didStrip = true;
				}
				// Steps back one place so the loop's own increment lands on the first non-space
				// character.
				i--;
			} else {
				strTmp.append (c);
			}
		}
		if (invalidIfNeeded && (s2 == null || didStrip)) {
			return null;
		}
		// The rebuilt buffer is used only when something was trimmed or collapsed; otherwise s is
		// returned unchanged.
		if (didStrip) {
			s = strTmp.toString ();
		}
		return s;
	}
}
