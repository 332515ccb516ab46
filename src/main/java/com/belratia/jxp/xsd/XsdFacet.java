package com.belratia.jxp.xsd;

/**
 * XSD Facet Class Declarations.
 * <p>
 *
 */
public interface XsdFacet extends XsdDeclNode {
	/**
	 * Facet codes run 0 to 11 and pair with the names below. XsdFacetNode maps each code back to
	 * its name.
	 */
	public static final int LENGTH = 0;
	public static final int MIN_LENGTH = 1;
	public static final int MAX_LENGTH = 2;
	public static final int PATTERN = 3;
	public static final int ENUMERATION = 4;
	public static final int WHITESPACE = 5;
	public static final int MAX_INCLUSIVE = 6;
	public static final int MAX_EXCLUSIVE = 7;
	public static final int MIN_INCLUSIVE = 8;
	public static final int MIN_EXCLUSIVE = 9;
	/**
	 * TOTAL_DIGITS comes before FRACTION_DIGITS numerically, even though XsdFacetNode tests them
	 * in the reverse order.
	 */
	public static final int TOTAL_DIGITS = 10;
	public static final int FRACTION_DIGITS = 11;

	/**
	 * These are XML Schema facet element names and are written out as given. Note that whitespace
	 * holds "whiteSpace".
	 */
	public static final String length = "length";
	public static final String minLength = "minLength";
	public static final String maxLength = "maxLength";
	public static final String pattern = "pattern";
	public static final String enumeration = "enumeration";
	public static final String whitespace = "whiteSpace";
	public static final String maxInclusive = "maxInclusive";
	public static final String maxExclusive = "maxExclusive";
	public static final String minInclusive = "minInclusive";
	public static final String minExclusive = "minExclusive";
	public static final String totalDigits =  "totalDigits";
	public static final String fractionDigits =  "fractionDigits";

	/**
	 * Returns a Children Object.
	 */
	public XsdChildren getChildren();

	/**
	 * Returns this Facets name.
	 * return name of this facet.
	 */
	public String getName();
	/**
	 * Returns Fixed String.
	 * @return "true" or "false"
	 */
	public String getFixed();
	/**
	 * Returns Fixed.
	 * @return the Fixed value of this value.
	 */
	public boolean getFixedBool();
	/**
	 * Set Fixed value.
	 * @param fixedBool value to set.
	 */
	public void setFixed(boolean fixedBool);
	/**
	 * Set Fixed value.
	 * @param fixedStr value to set String,"true" or "false".
	 */
	public void setFixed(String fixedStr);

	/**
	 * Returns the value.
	 * @return the value if it exist.
	 */
	public String getValue();
	/**
	 * Set a value.
	 * @param value value to set.
	 */
	public void setValue(String value);

	/**
	 * Returns the Facet Type.
	 * @return the Facet Type.
	 */
	public int getType();
	/**
	 * Set the Facet Type.
	 * @param type value to set.
	 */
	public void setType(int type);

	/**
	 * this Facet have?
	 * @return true if this facet have children.
	 */
	public boolean hasChildren();

}
