package com.belratia.jxp.dtd;

/**
 * Impl. AttDefault: the default declaration of one attribute (#REQUIRED, #IMPLIED, #FIXED with
 * its value, or a bare default value).
 * @see com.belratia.jxp.dtd.AttDefault
 */
public class AttDefaultImpl implements AttDefault {
	// Type # (REQUIRED, IMPLIED, FIXED or DEFAULT).
	int type;
	// The value for FIXED and DEFAULT, null for the others.
	String value;

	/** Creates a default declaration without a value. */
	public AttDefaultImpl(int type) {
		this (type, null);
	}

	/** Creates a default declaration with its value. */
	public AttDefaultImpl(int type, String value) {
		this.type = type;
		this.value = value;
	}

	/**
	 * Returns the type of this attribute.
	 * @see com.belratia.jxp.dtd.AttDefault#getType()
	 */
	public int getType() {
		return type;
	}

	/**
	 * Returns the string value of this attribute.
	 * @see com.belratia.jxp.dtd.AttDefault#getValue()
	 */
	public String getValue() {
		return value;
	}
}
