/*
 * Wraps one boolean as XData and converts it on demand: numeric views give 1 or 0, the string view
 * gives true or false, and dates and DOM nodes are refused with an error. Setters map any non-zero
 * number to true. Text is parsed with Boolean.valueOf, so only "true" in any letter case gives
 * true. equals hands node comparisons to the node, and extendDataSet repeats the value into an
 * XBooleanSet of the requested length.
 */
package com.belratia.common.lang;

import java.util.Date;

import org.w3c.dom.Node;

/**
 * boolean type node
 * 
 */
public final class XBoolean extends XData
{

	boolean m_val;

	/**
	 * Constructor
	 * 
	 * @param b the value of obj
	 */
	public XBoolean(boolean b)
	{
		m_val = b;
	}

	public XBoolean(Boolean b)
	{
		this(b.booleanValue());
	}

	/**
	 * It's a XData run-time system internal method.
	 */
	public int getType()
	{
		return XDATA_BOOLEAN;
	}

	/**
	 * Returns the value type.
	 */
	public String getTypeName()
	{
		return "boolean";
	}

	public boolean booleanValue() throws XDataException
	{
		return m_val;
	}

	public int intValue() throws XDataException
	{
		return m_val ? 1 : 0;
	}

	public long longValue() throws XDataException
	{
		return m_val ? 1 : 0;
	}

	public float floatValue() throws XDataException
	{
		return m_val ? 1 : 0;
	}

	public double doubleValue() throws XDataException
	{
		return m_val ? 1 : 0;
	}

	public String stringValue()
	{
		return m_val ? "true" : "false";
	}

	public Date dateValue() throws XDataException
	{
		error("CANT_TO_DATE", new Object[]
		{
				getTypeName()
		});
		return null;
	}

	public Node nodeValue() throws XDataException
	{
		error("CANT_TO_NODE", new Object[]
		{
				getTypeName()
		});
		return null;
	}

	public Object objectValue()
	{
		return new Boolean(m_val);
	}

	public void setValue(int value) throws XDataException
	{
		m_val = value == 0 ? false : true;
	}

	public void setValue(long value) throws XDataException
	{
		m_val = value == 0 ? false : true;
	}

	public void setValue(float value) throws XDataException
	{
		m_val = value == 0 ? false : true;
	}

	public void setValue(double value) throws XDataException
	{
		m_val = value == 0 ? false : true;
	}

	public void setValue(String value) throws XDataException
	{
		m_val = Boolean.valueOf(value);
	}

	public void setValue(boolean value) throws XDataException
	{
		m_val = value;
	}

	public void setValue(Date value) throws XDataException
	{
		// A date has no boolean reading, so the value is reset to false.
		m_val = false;
	}

	public void setValue(Node value) throws XDataException
	{
		setValue(XNode.getStringFromNode(value));
	}

	public void setValue(Object value) throws XDataException
	{
		// Any object goes through toString and then the string rule, so an object whose text is
		// not "true" gives false.
		setValue(value.toString());
	}

	public void setValue(XData value) throws XDataException
	{
		m_val = value.booleanValue();
	}

	public boolean equals(XData obj2) throws XDataException
	{
		// When the other side is a node, the comparison is delegated to the node's equals with
		// this as the argument.
		if (obj2.getPrimitiveType() == XDATA_NODE) {
			return obj2.equals(this);
		}

		return m_val == obj2.booleanValue();
	}

	public XDataSet extendDataSet(int length)
	{
		// For length 3 and value true this gives {true, true, true}; length 0 gives an empty set.
		boolean[] result = new boolean[length];
		for (int i = 0; i < length; ++i) {
			result[i] = m_val;
		}
		return new XBooleanSet(result);
	}

	public String toString()
	{
		return String.valueOf(m_val);
	}
}
