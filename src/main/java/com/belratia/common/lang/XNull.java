/*
 * Represents the null value: always empty, typed XDATA_NULL, printed as "null", and equal to a
 * null reference or any XDATA_NULL object.
 */
package com.belratia.common.lang;

public final class XNull extends XData
{
	public boolean isEmpty() {
		return true;
	}

	public int getType() {
		return XDATA_NULL;
	}

        public String getTypeName() {
                return "null";
        }

        public String stringValue() {
                return "null";
        }

	public boolean equals(XObject obj2) {
		return obj2 == null || obj2.getType() == XDATA_NULL;
	}
}
