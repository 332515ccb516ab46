/*
 * Adds an element name and an attribute name to a DataTypeDecl built from properties.
 */
package com.belratia.common.lang;

import com.belratia.common.util.Properties;

public class XsdDataTypeDecl extends DataTypeDecl {
	private String element = null;
	private String attribute = null;

    public XsdDataTypeDecl(Properties properties) {
        super(properties);
    }

	public void setElement(String ele) { element = ele; }
	public String getElement() {
		// An unset name or the literal text "null" is read back as "".
		if ( element == null ) { return ""; }
		if ( element.equals("null") ) { return ""; }
		return element;
	}

	public void setAttribute(String attr) { attribute = attr; }
	public String getAttribute() {
		// Same rule as getElement: null or "null" gives "".
		if ( attribute == null ) { return ""; }
		if ( attribute.equals("null") ) { return ""; }
		return attribute;
	}

}
