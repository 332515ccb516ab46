package com.belratia.jxp.dtd;

import com.belratia.common.io.XReader;
import com.belratia.common.lang.DataTypeDecl;

/**
 * Impl. AttlistDecl.
 *
 * @see com.belratia.jxp.dtd.AttlistDecl
 */
public class AttlistDeclNode implements AttlistDecl {

	// Name of ELEMENT that this node defined.
	String elemName;
	// Array that holds AttDef nodes
	private AttDefNode attdefs[] = new AttDefNode [2];
	// Number of ATTDEFs elements in this declaration.
	private int elementCount = 0;

	// Owner of the nodes.
	DTDDecl dtd = null;
	
	/**
	 * Reader used only while a parsing constructor runs; it is null at all other times.
	 */
	private XReader in = null;

	/** Creates an ATTLIST node from the declaration contents. */
	AttlistDeclNode(DTDDecl dtd, String elemName, String declContents)
			throws DTDException {
		// Parses an ATTLIST body without the element name, such as an entity's replacement text.
		this (dtd, elemName, declContents.toCharArray ());
	}

	/** Creates an ATTLIST node from the declaration contents. */
	AttlistDeclNode(DTDDecl dtd, String elemName, char[] declContents)
			throws DTDException {
		this.dtd = dtd;
		this.elemName = elemName;
		this.in = XReader.createReader (declContents, null);
		parseDeclContent ();
		this.in = null;
	}

	/** Creates an ATTLIST node. */
	AttlistDeclNode(DTDDecl dtd, XReader in)
		throws DTDException {
		this.dtd = dtd;
		this.in = in;
		// Parse the ELEMENT name
		elemName = in.peekXmlName ();
		if (elemName != null) {
			// Whitespace is required between the element name and the first attribute definition.
			if (!in.peekWhitespace ()) {
				DTDDocument.fatal ("NEED_ELEM_NAME", in);
			}
			parseDeclContent ();
		} else {
			DTDDocument.fatal ("NEED_ELEM_NAME", in);
		}
		this.in = null;
	}

	/**
	 * Returns a name of the element which the attribute defined.
	 * @see com.belratia.jxp.dtd.AttlistDecl#getElementName()
	 */
	public String getElementName() {
		return elemName;
	}

	public int getNodeType() {
		return ATTLIST_DECL;
	}

	/**
	 * This node doesn't support a DataTypeDecl.
	 * So, this method returns null.
	 * @see com.belratia.jxp.dtd.DeclNode#getDataTypeDecl()
	 * @see com.belratia.common.lang.DataTypeDecl
	 */
	public DataTypeDecl getDataTypeDecl () {
		return null;
	}

	/**
	 * @see com.belratia.jxp.dtd.DeclNode#getParentDecl()
	 */
	public DeclNode getParentDecl() {
		return dtd.getDeclNodeByKey (elemName);
	}

	/**
	 * Returns the names of the contained attributes, separated by commas.
	 * @see com.belratia.jxp.dtd.DeclNode#getNodeName()
	 */
	public String getNodeName() {
		// Example: attributes a and b give "a,b".
		String s = "";
		for (int i = 0; i < elementCount; i++) {
			s += attdefs [i].getNodeName ();
			if (i < elementCount - 1) {
				s += ",";
			}
		}
		return s;
	}

	/**
	 * Returns an ATTDEF node at the specified offset.
	 * @see com.belratia.jxp.dtd.AttlistDecl#getAttDef(int)
	 */
	public AttDef getAttDef(int index) {
		if (index >= 0 && index < elementCount) {
			return attdefs [index];
		} else {
			return null;
		}
	}

	/**
	 * Returns the number of the contained ATTDEF nodes.
	 */
	public int getSize() {
		return elementCount;
	}

	/**
	 * Returns XML representation of this node.
	 */
	public String getXML() {
		return "<!ATTLIST " + elemName + " " + makeDeclContent () + ">";
	}
	
	/**
	 * Returns string representation of this node.
	 */
	public String toString() {
		return "<!ATTLIST " + elemName + " " + makeDeclContent () + ">";
	}

	/**
	 * Parses the attribute definition and sets AttDef nodes.
	 */
	private boolean 
		parseDeclContent()
			throws DTDException {
		in.peekWhitespace ();
		// Each AttDefNode consumes one definition. Parsing continues only while whitespace follows
		// and the next character is not '>', which is left unread for the caller.
		while (!in.isEOF ()) {
			AttDefNode attdef = 
					new AttDefNode (dtd, elemName, in);
			if (attdef == null) {
				break;
			}
			ensureCapacity (elementCount + 1);
			attdefs [elementCount++] = attdef;
			if (!(in.peekWhitespace () && !in.isChar ('>'))) {
				break;
			}
		}
		return true;
	}

	/**
	 * Returns the string of this declaration.
	 */
	private String makeDeclContent() {
		StringBuffer sb = new StringBuffer ();
		for (int i = 0; i < elementCount; i++) {
			sb.append (attdefs [i].makeDeclContent ());
			if (i < elementCount - 1) {
				// Definitions after the first go on new lines indented by two tabs.
				sb.append ("\n\t\t");
			}
		}
		return sb.toString ();
	}

	/**
	 * Expands the size of the ATTDEF array when a new is inserted.
	 */
	private final synchronized void
		ensureCapacity(int minCapacity) {
			int oldCapacity = attdefs.length;
			if (minCapacity > oldCapacity) {
				AttDef oldData[] = attdefs;
				// Capacity grows by two each time (2, 4, 6, ...), or straight to minCapacity if
				// that is larger. Only the first elementCount entries are copied.
				int newCapacity = oldCapacity + 2;
				if (newCapacity < minCapacity) {
					newCapacity = minCapacity;
				}
				attdefs = new AttDefNode [newCapacity];
				System.arraycopy (oldData, 0, attdefs, 0, elementCount);
			}
		}
	
	/**
	 * Returns an owner of the node.
	 * @see com.belratia.jxp.dtd.DeclNode#getOwner()
	 */
	public DeclNode getOwner() {
		return dtd;
	}

	/**
	 * Test program
	 */
	public static void main(String args[]) {
		try {
			AttlistDeclNode al = new AttlistDeclNode (null, "AAA",
				"MMM (aaa | bbb | ccc) 'aaa' \n NNN  NMTOKEN #REQUIRED");
			System.out.println (al.toString ());
		} catch (DTDException e) {
		}
	}

	/**
	 * Returns the string "AttList".
	 * @see com.belratia.jxp.dtd.DeclNode#getNodeTypeName()
	 */
	public String getNodeTypeName() {
		return "AttList";
	}
}
