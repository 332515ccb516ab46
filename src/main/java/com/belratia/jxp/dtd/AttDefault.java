package com.belratia.jxp.dtd;

/**
 * This interface provides definition of default attribute value.
 */
public
interface AttDefault {
	/** Value of the attribute is required in XML tags. */
	public final static int REQUIRED = 3;
	/**
	 * These strings are the DTD keywords that AttDefNode reads and writes. DEFAULT has no keyword
	 * because it is a bare quoted value.
	 */
	final static String required = "#REQUIRED";
	/** Value of the attribute is implied. */
	public final static int IMPLIED = 2;
	final static String implied = "#IMPLIED";
	/** Value of the attribute is constant. */
	public final static int FIXED = 1;
	final static String fixed = "#FIXED";
	/** Value of the attribute is default. */
	public final static int DEFAULT = 0;

	/** Returns the type of this attribute. */
	int getType();
	/** Returns the string value of this attribute. */
	String getValue();
}
