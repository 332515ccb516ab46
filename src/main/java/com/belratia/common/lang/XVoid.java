package com.belratia.common.lang;

/**
 * The value of a script method that returns nothing (type code 16, "void").
 * One shared instance, {@link XData#XVOID}, is what such methods return.
 */
public final class XVoid extends XData {

    /**
     * Returns the data type code of void.
     * @return the data type code of void
     */
    public int getType() {
        return XDATA_VOID;
    }

    /**
     * Returns the data type name, "void".
     * @return the data type name, "void"
     */
    public String getTypeName() {
        return "void";
    }

    /**
     * A void value holds nothing.
     * @return always true
     */
    public boolean isEmpty() {
        return true;
    }

    /**
     * Returns the type name, as XNull does for null.
     * @return "void"
     */
    public String stringValue() {
        return "void";
    }
}
