package com.belratia.jxp.dtd;

import org.xml.sax.SAXException;

/**
 * Interface for Entity Declaration nodes.
 *
 */
public interface EntityDecl extends DeclNode {
	/**
	 * These are the values returned by getType: an internal entity value, or an external entity
	 * given by a SYSTEM or PUBLIC identifier.
	 */
	int ENTITYVALUE = 0;
	int SYSTEM      = 1;
	int PUBLIC      = 2;

	// for SYSTEM and PUBLIC entities
	String getPublicId();
	String getSystemId();
	String getNotationName();


	/**
	 * Returns the entity type.
	 *
	 * @return an int value
	 * @see ENTITYVALUE, SYSTEM, PUBLIC 
	 */
	int getType();
	boolean getPeDecl();
	String getEntityValue();
	EntityDecl cloneNode(boolean deep);
	DTDDecl getExternalDTD();
	void repleaceEntity() throws SAXException;
}
