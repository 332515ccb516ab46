/*
 * Defines the numeric codes and the schema type names for the built-in data types, plus the two
 * accessors that a data type node exposes. The int codes are what callers compare against, and the
 * String values are the exact names matched when a type name is turned into a code.
 * XsdDataTypeImpl's String constructor is the place that pairs each name with its code.
 */
package com.belratia.jxp.xsd;

/**
 * XSD Data Type Declaration.
 */
public interface XsdDataType extends XsdDeclNode {
	/**
	 * Constant this type is string.
	 */
	public static int STRING = 0;
	/**
	 * Codes run consecutively from 0, and the name constants below are listed in the same order,
	 * so the nth name pairs with code n for "string" (0) through "NOTATION" (43).
	 */
	public static int NORMALIZED_STRING = 1;
	public static int TOKEN = 2;
	public static int BYTE = 3;
	public static int UNSIGNED_BYTE = 4;
	public static int BASE64_BINARY = 5;
	public static int HEX_BINARY = 6;
	public static int INTEGER = 7;
	public static int POSITIVE_INTEGER = 8;
	public static int NEGATIVE_INTEGER = 9;
	public static int NON_NEGATIVE_INTEGER = 10;
	public static int NON_POSITIVE_INTEGER = 11;
	public static int INT = 12;
	public static int UNSIGNED_INT = 13;
	public static int LONG = 14;
	public static int UNSIGNED_LONG = 15;
	public static int SHORT = 16;
	public static int UNSIGNED_SHORT = 17;
	public static int DECIMAL = 18;
	public static int FLOAT = 19;
	public static int DOUBLE = 20;
	public static int BOOLEAN = 21;
	public static int TIME = 22;
	public static int DATETIME = 23;
	public static int DURATION = 24;
	public static int DATE = 25;
	public static int G_MONTH = 26;
	public static int G_YEAR = 27;
	public static int G_YEAR_MONTH = 28;
	public static int G_DAY = 29;
	public static int G_MONTH_DAY = 30;
	public static int NAME = 31;
	public static int QNAME = 32;
	public static int NCNAME = 33;
	public static int ANYURI = 34;
	public static int LANGUAGE = 35;
	public static int ID = 36;
	public static int IDREF = 37;
	public static int IDREFS = 38;
	public static int ENTITY = 39;
	public static int ENTITIES = 40;
	public static int NMTOKEN = 41;
	public static int NMTOKENS = 42;
	public static int NOTATION = 43;
	/**
	 * No name constant corresponds to this code (44), so the name-based constructor in
	 * XsdDataTypeImpl never yields it; only a caller passing the code directly can produce it.
	 */
	public static int USER_DERAIVATION = 44;
	/**
	 * "anyType" pairs with 45, not 44, because the code list has the extra entry above it.
	 */
	public static int ANYTYPE = 45;


	/**
	 * Constants Data type.
	 */
	public static String string = "string";
	/**
	 * Values are unprefixed local names and are compared case-sensitively, so the capital letters
	 * in values such as "dateTime", "QName" or "NCName" must be kept exactly.
	 */
	public static String normalizedString = "normalizedString";
	public static String token = "token";
	/**
	 * Several field names differ in spelling from their values (bbyte, iint, llong, sshort,
	 * ffloat, ddouble, bboolean); the values themselves are the plain type names.
	 */
	public static String bbyte = "byte";
	public static String unsignedByte = "unsignedByte";
	public static String base64Binary = "base64Binary";
	public static String hexBinary = "hexBinary";
	public static String integer = "integer";
	/**
	 * The field names start with a capital letter here, but the values do not: "positiveInteger"
	 * and "negativeInteger".
	 */
	public static String PositiveInteger = "positiveInteger";
	public static String NegativeInteger = "negativeInteger";
	public static String nonNegativeInteger = "nonNegativeInteger";
	public static String nonPositiveInteger = "nonPositiveInteger";
	public static String iint = "int";
	public static String unsignedInt = "unsignedInt";
	public static String llong = "long";
	public static String unsignedLong = "unsignedLong";
	public static String sshort = "short";
	public static String unsignedShort = "unsignedShort";
	public static String decimal = "decimal";
	public static String ffloat = "float";
	public static String ddouble = "double";
	public static String bboolean = "boolean";
	public static String time = "time";
	public static String datetime = "dateTime";
	public static String duration = "duration";
	public static String date = "date";
	public static String gMonth = "gMonth";
	public static String gYear = "gYear";
	public static String gYearMonth = "gYearMonth";
	public static String gDay = "gDay";
	public static String gMonthDay = "gMonthDay";
	public static String Name = "Name";
	public static String QName = "QName";
	public static String NCName = "NCName";
	public static String anyURI = "anyURI";
	public static String language = "language";
	/**
	 * The reverse applies to these fields: the names are lower case, but the values are the
	 * upper-case names "ID" through "NOTATION".
	 */
	public static String id = "ID";
	public static String idref = "IDREF";
	public static String idrefs = "IDREFS";
	public static String entity = "ENTITY";
	public static String entities = "ENTITIES";
	public static String nmtoken = "NMTOKEN";
	public static String nmtokens = "NMTOKENS";
	public static String notation = "NOTATION";
	public static String anytype = "anyType";

	/**
	 * Returns Data Type
	 */
	public int getDataType();
	/**
	 * Returns Data Type String
	 */
	public String getDataString();

}
