/*
 * Holds a named XData value with a writable flag that setData respects and writeData bypasses. A
 * null value is stored as XNull, so getData never returns null.
 */
package com.belratia.common.lang;

/**
 * Named operand holding an XData value.
 */
public class Variable implements Operand
{

	public String name;
	/**
	 * Optional display name for getReference; while it is null, the variable name is reported.
	 */
	String reference = null;
	Class datatype = XData.class;

	XData data;

	private boolean writeable = true;

	@Override
	public void setDataType(Class datatype)
	{
		this.datatype = datatype;
	}

	@Override
	public Class getDataType()
	{
		return datatype;
	}

	@Override
	public Object clone()
	{
		// The copy shares the same XData object, so changes made inside that value show through
		// both variables.
		Variable v = new Variable(name, data);
		v.reference = reference;
		v.datatype = datatype;
		v.writeable = writeable;
		return v;
	}

	public Variable(String name, XData value)
	{
		this(name, value, true);
	}

	public Variable(String name, XData value, boolean writeable)
	{
		this.name = name;
		this.writeable = writeable;
		// writeData is used so that a read-only variable still receives its initial value.
		writeData(value);
	}

	public int getType()
	{
		return VARIABLE;
	}

	public XData getData()
	{
		return data;
	}

	public boolean getWriteable()
	{
		return writeable;
	}

	public void setData(XData data)
	{
		if (writeable) {
			if (data != null) {
				this.data = data;
			} else {
				this.data = new XNull();
			}
		}
	}

	public void writeData(XData data)
	{
		if (data != null) {
			this.data = data;
		} else {
			this.data = new XNull();
		}
	}

	public String getReference()
	{
		return reference == null ? name : reference;
	}

	public void setReference(String refer)
	{
		reference = refer;
	}

	public String getEncoding()
	{
		return null;
	}

}
