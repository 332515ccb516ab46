package com.belratia.jxp.dtd;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Impl. AttType.
 * @see com.belratia.jxp.dtd.AttType
 */
public class AttTypeImpl implements AttType {
	// Type #.
	int dataType;
	// If the attribute has an enumerated value,
	// this variable will have the value.
	Vector names;
	// Flag showing if the attribute is substituted with an entity.
	boolean isEntityRef = false;

	/** Creates a new attribute type from its type name. */
	public AttTypeImpl(String dataType, Vector names) {
		// An unrecognized name leaves dataType at its initial value 0, which is CDATA.
		if (dataType.equals (AttType.cdata)) {
			this.dataType = AttType.CDATA;
		} else if (dataType.equals (AttType.id)) {
			this.dataType = AttType.ID;
		} else if (dataType.equals (AttType.idref)) {
			this.dataType = AttType.IDREF;
		} else if (dataType.equals (AttType.idrefs)) {
			this.dataType = AttType.IDREFS;
		} else if (dataType.equals (AttType.entity)) {
			this.dataType = AttType.ENTITY;
		} else if (dataType.equals (AttType.entities)) {
			this.dataType = AttType.ENTITIES;
		} else if (dataType.equals (AttType.nmtoken)) {
			this.dataType = AttType.NMTOKEN;
		} else if (dataType.equals (AttType.nmtokens)) {
			this.dataType = AttType.NMTOKENS;
		} else if (dataType.equals (AttType.enumeration)) {
			this.dataType = AttType.ENUMERATION;
		} else if (dataType.equals (AttType.notation)) {
			this.dataType = AttType.NOTATION;
		}
		this.names = names;
		this.isEntityRef = false;
	}

	/** Creates a new attribute type substituted with an entity. */
	public AttTypeImpl(int dataType, String entityName) {
		// In the entity-reference form, names holds exactly one item, the entity name, at index 0,
		// which getEntityName reads.
		this ( dataType, (Vector) null);
		this.names = new Vector (1);
		this.names.addElement (entityName);
		this.isEntityRef = true;
	}

	/**
	 * Returns the name of the substitute entity.
	 * @see com.belratia.jxp.dtd.AttType#getEntityName()
	 */
	public String getEntityName () {
		if (isEntityRef && names != null && names.size () > 0) {
			return (String) names.elementAt (0);
		}
		return null;
	}

	/** Creates a new attribute type. */
	public AttTypeImpl(int dataType, Vector names) {
		this.dataType = dataType;
		this.names = names;
	}

	/**
	 * Returns values of the attribute with an enumerated type.
	 * @see com.belratia.jxp.dtd.AttType#getNames()
	 */
	public Vector getNames() {
		return names;
	}

	/**
	 * @see com.belratia.jxp.dtd.AttType#getDataType()
	 */
	public int getDataType () {
		return dataType;
	}

	/** 
	 * Returns true if the attribute is substituted with an entity.
	 */
	public boolean isEntityRef() {
		return isEntityRef;
	}
	
	/**
	 * Replaces entity references in this node and its sub nodes.
	 */
	public void repleaceEntity(DTDDecl dtd)
			throws DTDException {

		if (names == null) {
			return;
		}
		int n = names.size ();
		if (n == 0) {
			return;
		}
		if (isEntityRef) {
			// If this node is substituted with an entity,
			// get the entity contents and change this node to normal.
			String entity = (String) names.elementAt (0);
			EntityDeclNode decl =
				(EntityDeclNode) dtd.getEntityDecl (entity);
			String value = decl.getEntityValue ();
			// The outer parentheses of the entity text are removed before splitting on '|'; for
			// example "(a|b)" becomes the names a and b.
			if (value != null && value.startsWith ("(") && value.endsWith (")")) {
				value = value.substring (1, value.length () - 1);
			}
			if (value != null) {
				StringTokenizer st =
					new StringTokenizer (value, "|");
				// The Vector is refilled in place, so anyone holding the Vector from getNames sees
				// the expanded list.
				names.removeAllElements ();
				while (st.hasMoreElements ()) {
					names.addElement (st.nextElement ());
				}
			}
			isEntityRef = false;
		} else {
			// Replace definitions to the substitute entity contents.
			int i = 0;
			while (i < n) {
				String s = (String) names.elementAt (i);
				// Items that start with '%' are parameter entity references, stored by the parser
				// as "%name".
				if (s.charAt (0) == '%') {
					String enyity = s.substring (1);
					EntityDeclNode decl =
							(EntityDeclNode) dtd.getEntityDecl (enyity);
					String value = decl.getEntityValue ();
					// Expanded items replace the reference at position i, and i moves past them so
					// they are not scanned again. n is refreshed because the size changed.
					// Example: [a, %e, c] with e = "x|y" gives [a, x, y, c].
					if (value != null) {
						names.removeElementAt (i);
						StringTokenizer st =
							new StringTokenizer (value, "|");
						while (st.hasMoreElements ()) {
							names.insertElementAt (st.nextElement (), i);
							i++;
						}
						n = names.size ();
						continue;
					}
				}
				i++;
			}
		}
	}
}
