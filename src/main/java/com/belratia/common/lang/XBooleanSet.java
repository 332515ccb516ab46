/*
 * Stores a growable array of booleans as XData. count marks how many leading slots are in use, and
 * m_val may be longer. Scalar getters read index 0, and indexed getters at or past count return
 * false, 0, or an empty string instead of failing. append and setValue grow the storage through
 * expendsCapacity, which takes the new size from expectCapacity and copies the used part. Numeric,
 * text and node setters reduce their input to a boolean first.
 */
package com.belratia.common.lang;

import org.w3c.dom.Node;

/**
 * array of boolean type
 * 
 */
public final class XBooleanSet extends XDataSet
{

	/**
	 * Backing array; only the first count entries are meaningful, and the rest is spare capacity.
	 */
	boolean[] m_val = null;

	public XBooleanSet(int capacity)
	{
		super();
		m_val = new boolean[capacity];
		count = 0;
	}

	public XBooleanSet(boolean[] val)
	{
		super();
		// The given array is used directly, not copied, and its whole length counts as filled.
		m_val = val;
		count = val.length;
	}

	public int getType()
	{
		return XDATA_BOOLEAN_SET;
	}

	public String getTypeName()
	{
		return "boolean[]";
	}

	public boolean booleanValue() throws XDataException
	{
		return booleanValue(0);
	}

	public boolean booleanValue(int index) throws XDataException
	{
		return count <= index ? false : m_val[index];
	}

	public double doubleValue() throws XDataException
	{
		return doubleValue(0);
	}

	public double doubleValue(int index) throws XDataException
	{
		return count <= index ? 0 : m_val[index] ? 1 : 0;
	}

	public float floatValue() throws XDataException
	{
		return floatValue(0);
	}

	public float floatValue(int index) throws XDataException
	{
		return count <= index ? 0 : m_val[index] ? 1 : 0;
	}

	public int intValue() throws XDataException
	{
		return intValue(0);
	}

	public int intValue(int index) throws XDataException
	{
		return count <= index ? 0 : m_val[index] ? 1 : 0;
	}

	public long longValue() throws XDataException
	{
		return longValue(0);
	}

	public long longValue(int index) throws XDataException
	{
		return count <= index ? 0 : m_val[index] ? 1 : 0;
	}

	public Object objectValue()
	{
		return objectValue(0);
	}

	public Object objectValue(int index)
	{
		// Past count a fresh false Boolean is returned, matching what booleanValue gives there.
		return count <= index ? new Boolean(false) : new Boolean(m_val[index]);
	}

	public String stringValue()
	{
		return stringValue(0);
	}

	public String stringValue(int index)
	{
		return count <= index ? "" : String.valueOf(m_val[index]);
	}

	public Object[] objectValues() throws XDataException
	{
		Object[] result = new Object[count];
		for (int i = 0; i < count; i++) {
			result[i] = new Boolean(m_val[i]);
		}
		return result;
	}

	public int[] intValues() throws XDataException
	{
		int[] result = new int[count];
		for (int i = 0; i < count; i++) {
			result[i] = m_val[i] ? 1 : 0;
		}
		return result;
	}

	public long[] longValues() throws XDataException
	{
		long[] result = new long[count];
		for (int i = 0; i < count; i++) {
			result[i] = m_val[i] ? 1 : 0;
		}
		return result;
	}

	public float[] floatValues() throws XDataException
	{
		float[] result = new float[count];
		for (int i = 0; i < count; i++) {
			result[i] = m_val[i] ? 1f : 0f;
		}
		return result;
	}

	public double[] doubleValues() throws XDataException
	{
		double[] result = new double[count];
		for (int i = 0; i < count; i++) {
			result[i] = m_val[i] ? 1d : 0d;
		}
		return result;
	}

	public String[] stringValues() throws XDataException
	{
		String[] result = new String[count];
		for (int i = 0; i < count; i++) {
			result[i] = String.valueOf(m_val[i]);
		}
		return result;
	}

	public boolean[] booleanValues() throws XDataException
	{
		// Trims the backing array to count so the caller gets exactly the used values. The
		// returned array is m_val itself, so writing into it changes this set.
		if (m_val.length != count) {
			boolean[] result = new boolean[count];
			System.arraycopy(m_val, 0, result, 0, count);
			m_val = result;
		}
		return m_val;
	}

	public boolean containArray()
	{
		return false;
	}

	public int getDimension()
	{
		return 1;
	}

	public void reverse() throws XDataException
	{
		boolean tmp;
		for (int start = 0, end = count - 1; start < end; start++, end--) {
			tmp = m_val[start];
			m_val[start] = m_val[end];
			m_val[end] = tmp;
		}
	}

	public boolean equals(XData obj2) throws XDataException
	{
		// An empty set never equals anything, not even another empty set.
		if (count <= 0) {
			return false;
		}

		if (obj2.isNode()) {
			return obj2.equals(this);
		}

		// Sets of different sizes are not equal.
		if (obj2 instanceof XDataSet && obj2.size() != count) {
			return false;
		}
		// Each element is compared with obj2.booleanValue(i); a set of a different size never
		// reaches this loop.
		for (int i = 0; i < count; i++) {
			if (m_val[i] != obj2.booleanValue(i)) {
				return false;
			}
		}
		return true;
	}

	public XDataSet extendDataSet(int length)
	{
		boolean[] result = new boolean[length];
		if (count > 0) {
			// Tiles the values to fill length: values {a,b,c} with length 7 are copied in chunks
			// of 3, 3 and 1, giving a,b,c,a,b,c,a. An empty set leaves every slot false.
			for (int k = 0, size = 0; k < length; k += size) {
				size = length - k < count ? length - k : count;
				System.arraycopy(m_val, 0, result, k, size);
			}
		}
		return new XBooleanSet(result);
	}

	/**
	 * Add a value to the last in this object. <br>
	 * The array is expanded if necessary.
	 * 
	 * @param value
	 *            the value adding to the last in this object.
	 */
	public void append(boolean value)
	{
		// Expend the array, if necessary.
		if (count >= m_val.length) {
			// Asks for one more slot; expectCapacity decides how large the new array actually is.
			expendsCapacity(count + 1);
		}
		// Append the data.
		m_val[count++] = value;
	}

	public void setValue(int index, boolean val)
	{
		// Writing past the end grows the set. With count 2 and index 5, count becomes 6 and slots
		// 2 to 4 stay false.
		if (index >= count) {
			// Expend the array, if necessary.
			expendsCapacity(index + 1);

			count = index + 1;
		}
		// Set the value of data
		m_val[index] = val;
	}

	public void setValue(int index, float value) throws XDataException
	{
		// Any non-zero float, NaN included, counts as true.
		if (value == 0) {
			setValue(index, false);
		} else {
			setValue(index, true);
		}
	}

	public void setValue(int index, int value) throws XDataException
	{
		setValue(index, value != 0 ? true : false);
	}

	public void setValue(int index, long value) throws XDataException
	{
		setValue(index, value != 0 ? true : false);
	}

	public void setValue(int index, String value) throws XDataException
	{
		setValue(index, Boolean.valueOf(value).booleanValue());
	}

	public void setValue(int index, Node value) throws XDataException
	{
		// The node is wrapped in an XNode and converted by that class's boolean rule.
		XNode xn = new XNode(value);
		setValue(index, xn.booleanValue());
	}

	public void setValue(int index, XData value) throws XDataException
	{
		setValue(index, value.booleanValue());
	}

	/**
	 * Grows the array so that it can hold at least minCapacity values.
	 * @param minCapacity
	 */
	public synchronized void expendsCapacity(int minCapacity)
	{
		int oldCapacity = m_val.length;
		// Only grows; a smaller minCapacity leaves the array untouched, and just the first count
		// entries are copied across.
		if (minCapacity > oldCapacity) {
			boolean[] oldData = m_val;
			int newCapacity = expectCapacity(oldCapacity, minCapacity);
			m_val = new boolean[newCapacity];
			System.arraycopy(oldData, 0, m_val, 0, count);
		}
	}
}
