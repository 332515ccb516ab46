/*
 * Keeps one process-wide list of type names, seeded with the XML Schema built-in type names
 * without a prefix, and lets callers add more. The list is a static field, so every caller of
 * getInstance and every instance method works on the same Vector.
 */
package com.belratia.jxp.xsd;

import java.util.Vector;

public class DataTypeFactory {
	private static final DataTypeFactory	instance = new DataTypeFactory();
	/**
	 * The static block seeds it with 44 names; the capacity of 50 leaves room for a few
	 * registrations before the Vector grows.
	 */
	private static Vector BUILTIN_TYPE = new Vector(50);

	static {
		BUILTIN_TYPE.addElement("string");
		BUILTIN_TYPE.addElement("normalizedString");
		BUILTIN_TYPE.addElement("token");
		BUILTIN_TYPE.addElement("byte");
		BUILTIN_TYPE.addElement("unsignedByte");
		BUILTIN_TYPE.addElement("base64Binary");
		BUILTIN_TYPE.addElement("hexBinary");
		BUILTIN_TYPE.addElement("integer");
		BUILTIN_TYPE.addElement("positiveInteger");
		BUILTIN_TYPE.addElement("negativeInteger");
		BUILTIN_TYPE.addElement("nonNegativeInteger");
		BUILTIN_TYPE.addElement("nonPositiveInteger");
		BUILTIN_TYPE.addElement("int");
		BUILTIN_TYPE.addElement("unsignedInt");
		BUILTIN_TYPE.addElement("long");
		BUILTIN_TYPE.addElement("unsignedLong");
		BUILTIN_TYPE.addElement("short");
		BUILTIN_TYPE.addElement("unsignedShort");
		BUILTIN_TYPE.addElement("decimal");
		BUILTIN_TYPE.addElement("float");
		BUILTIN_TYPE.addElement("double");
		BUILTIN_TYPE.addElement("boolean");
		BUILTIN_TYPE.addElement("time");
		BUILTIN_TYPE.addElement("dateTime");
		BUILTIN_TYPE.addElement("duration");
		BUILTIN_TYPE.addElement("date");
		BUILTIN_TYPE.addElement("gMonth");
		BUILTIN_TYPE.addElement("gYear");
		BUILTIN_TYPE.addElement("gYearMonth");
		BUILTIN_TYPE.addElement("gDay");
		BUILTIN_TYPE.addElement("gMonthDay");
		BUILTIN_TYPE.addElement("Name");
		BUILTIN_TYPE.addElement("QName");
		BUILTIN_TYPE.addElement("NCName");
		BUILTIN_TYPE.addElement("anyURI");
		BUILTIN_TYPE.addElement("language");
		BUILTIN_TYPE.addElement("ID");
		BUILTIN_TYPE.addElement("IDREF");
		BUILTIN_TYPE.addElement("IDREFS");
		BUILTIN_TYPE.addElement("ENTITY");
		BUILTIN_TYPE.addElement("ENTITIES");
		BUILTIN_TYPE.addElement("NMTOKEN");
		BUILTIN_TYPE.addElement("NMTOKENS");
		BUILTIN_TYPE.addElement("anyType");
	};
	
	public static DataTypeFactory	getInstance()	{ return instance; }
   									
	private DataTypeFactory() {}

	/**
	 * Appends without checking for duplicates, so registering "string" again puts it in the list
	 * twice.
	 */
	public void	registDataType(String type) {
		BUILTIN_TYPE.addElement(type);
	}


	/**
	 * Returns the shared Vector itself, not a copy, so any change a caller makes to it is seen by
	 * every other caller.
	 */
	public Vector	getDataType() {
		return BUILTIN_TYPE;
	}
}
