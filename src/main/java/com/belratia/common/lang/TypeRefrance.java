/*
 * Chooses a class: the first entry of the given array, or the default type (XData unless one is
 * supplied) when the array is empty.
 */
package com.belratia.common.lang;

/**
 * The object reference of the class object 
 */
public class TypeRefrance
{
    Class defaultType;
    public TypeRefrance()
	{
        defaultType = XData.class;
	}
    public TypeRefrance(Class type)
	{
        defaultType = type;
	}

    public Class getType(Class[] datatype)
	{
        if (datatype.length > 0) {
            return datatype[0];
        } else {
            return defaultType;
        }
	}

}
