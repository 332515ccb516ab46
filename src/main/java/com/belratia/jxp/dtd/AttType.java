package com.belratia.jxp.dtd;

import java.util.Vector;

/**
 * This interface provides definitions of attribute data type.
 */
public
interface AttType {
	/** CDATA type. */
	public final static int CDATA = 0;
	/**
	 * These keywords are matched by the parser and by the AttTypeImpl(String, Vector) constructor.
	 * ID is a prefix of IDREF and IDREFS, ENTITY of ENTITIES, and NMTOKEN of NMTOKENS.
	 */
	final static String cdata = "CDATA";
	/** ID type. */
	public final static int ID = 1;
	final static String id = "ID";
	/** IDREF type. */ 
	public final static int IDREF = 2;
	final static String idref = "IDREF";
	/** IDREFS type. */
	public final static int IDREFS = 3;
	final static String idrefs = "IDREFS";
	/** ENTITY type. */
	public final static int ENTITY = 4;
	final static String entity = "ENTITY";
	/** ENTITIES type. */
	public final static int ENTITIES = 5;
	final static String entities = "ENTITIES";
	/** NMTOKEN type. */
	public final static int NMTOKEN = 6;
	final static String nmtoken = "NMTOKEN";
	/** NMTOKENS type. */
	public final static int NMTOKENS = 7;
	final static String nmtokens = "NMTOKENS";
	/** ENUMERATION type. */
	public final static int ENUMERATION = 8;
	/**
	 * Never written in DTD syntax, where an enumeration is a bare parenthesized list; only the
	 * string constructor of AttTypeImpl uses it.
	 */
	final static String enumeration = "ENUMERATION";
	/** NOTATION type. */
	public final static int NOTATION = 9;
	final static String notation = "NOTATION";

	/**
	 * If one attribute value is listed as possible values,
	 * this method will list those values.
	 */
	Vector getNames();
	/**
	 * Returns data type # of this attribute.
	 * @see com.belratia.jxp.dtd.AttType#CDATA
	 * @see com.belratia.jxp.dtd.AttType#ID
	 * @see com.belratia.jxp.dtd.AttType#IDREF
	 * @see com.belratia.jxp.dtd.AttType#IDREFS
	 * @see com.belratia.jxp.dtd.AttType#ENTITY
	 * @see com.belratia.jxp.dtd.AttType#ENTITIES
	 * @see com.belratia.jxp.dtd.AttType#NMTOKEN
	 * @see com.belratia.jxp.dtd.AttType#NMTOKENS
	 * @see com.belratia.jxp.dtd.AttType#ENUMERATION
	 * @see com.belratia.jxp.dtd.AttType#NOTATION
	 */
	int getDataType();
	/** Returns the name of the substitute entity. */
	String getEntityName();
	/** Returns true if the attribute is substituted with an entity. */
	boolean isEntityRef();
}
