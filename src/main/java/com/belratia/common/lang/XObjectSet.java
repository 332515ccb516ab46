/*
 * Keeps a growable list of arbitrary objects in an array, with the inherited count marking how
 * many leading slots are in use. Indexed getters return a neutral default (0, false, empty string
 * or null) for an index at or past count. Otherwise they take a value that already has the wanted
 * type, unwrap an XObject, or parse the element's toString. Bulk getters choose one conversion
 * from the first element and apply it to every element. append grows the storage through
 * expendsCapacity, which copies only the used part.
 */
package com.belratia.common.lang;

/**
 * Object set
 */
public final class XObjectSet extends XDataSet {
	protected Object[] m_obj = null;
	/**
	 * Reported by getElementType; it stays XDATA_OBJECT unless the two-argument constructor sets
	 * it.
	 */
	int	elementType = XDATA_OBJECT;
	
	public XObjectSet(int size) {
		m_obj = new Object[size];
	}
    
	public XObjectSet(int elementType, int size) {
		m_obj = new Object[size];
		this.elementType = elementType;
	}
	
	public XObjectSet() {
		m_obj = new Object[BASESIZE];
	}
	
	public XObjectSet(Object[] obj) {
		// The given array becomes the storage itself, and every slot counts as used.
		m_obj = obj;
		count = obj.length;
	}

	@Override
	public int getType() {
		return XDATA_OBJECT_SET;
	}

	@Override
	public String getTypeName() {
		return "Object[]";
	}
	
	public int getElementType() {
		return elementType;
	}
	
	@Override
	public double doubleValue() throws XDataException {
		return doubleValue(0);
	}

	@Override
	public double doubleValue(int index) throws XDataException {
		if (count <= index) {
			return 0.0;
		} else if (m_obj[index] instanceof Number) {
			return ((Number) m_obj[index]).doubleValue();
		} else if (m_obj[index] instanceof XObject) {
			return ((XObject) m_obj[index]).doubleValue();
		} else {
			try {
				// Unparsable text gives 0.0, so "3.5" yields 3.5 while "abc" yields 0.0.
				return Double.parseDouble(m_obj[index].toString());
			} catch (Exception e) {
				return 0.0;
			}
		}
	}

	@Override
	public boolean booleanValue() throws XDataException {
		return booleanValue(0);
	}

	@Override
	public boolean booleanValue(int index) throws XDataException {
		if (count <= index) {
			return false;
		} else if (m_obj[index] instanceof Boolean) {
			return (Boolean) m_obj[index];
		} else if (m_obj[index] instanceof XObject) {
			return  ((XObject) m_obj[index]).booleanValue();
		} else {
			// Boolean.valueOf is true only for the text "true" in any letter case, so "yes" gives
			// false.
			return  Boolean.valueOf(m_obj[index].toString());
		}
	}

	@Override
	public Object objectValue() {
		// Returns the whole backing array, including unused slots past count.
		return m_obj;
	}

	@Override
	public Object objectValue(int index) {
		return count <= index ? null : m_obj[index];
	}

	@Override
	public String stringValue() {
		return stringValue(0);
	}

	@Override
	public String stringValue(int index) {
		if (count <= index) {
			return "";
		} else if (m_obj[index] instanceof XObject) {
			return  ((XObject) m_obj[index]).stringValue();
		} else {
			return m_obj[index].toString();
		}
	}

	@Override
	public float floatValue() throws XDataException {
		return (float) doubleValue(0);
	}

	@Override
	public float floatValue(int index) throws XDataException {
		return (float) doubleValue(index);
	}

	@Override
	public int intValue() throws XDataException {
		// Goes through longValue and narrows, so 4294967297 (2^32 + 1) becomes 1.
		return (int) longValue(0);
	}

	@Override
	public int intValue(int index) throws XDataException {
		return (int) longValue(index);
	}

	@Override
	public long longValue() throws XDataException {
		return longValue(0);
	}

	@Override
	public long longValue(int index) throws XDataException {
		if (count <= index) {
			return 0L;
		} else if (m_obj[index] instanceof Number) {
			return ((Number) m_obj[index]).longValue();
		} else if (m_obj[index] instanceof XObject) {
			return ((XObject) m_obj[index]).longValue();
		} else {
			try {
				return Long.parseLong(m_obj[index].toString());
			} catch (Exception e) {
				return 0L;
			}
		}
	}

	@Override
	public Object[] objectValues() throws XDataException {
		// Trims the storage to exactly count elements so callers get no unused slots; the trimmed
		// array then becomes the storage, and a later append grows it again.
		if (m_obj.length != count) {
			Object[] tmp = m_obj;
			m_obj = new Object[count];
			System.arraycopy(tmp, 0, m_obj, 0, count);
		}
		return m_obj;
	}

	@Override
	public double[] doubleValues() throws XDataException {
		double[]	result = new double[count];
		if (count <= 0) {
			return result;
		} else if (m_obj[0] instanceof Number) {
			for (int i = 0; i < count; i++) {
				result[i] = ((Number) m_obj[i]).doubleValue();
			}
		} else if (m_obj[0] instanceof XObject) {
			for (int i = 0; i < count; i++) {
				result[i] = ((XObject) m_obj[i]).doubleValue();
			}
		} else {
			for (int i = 0; i < count; i++) {
				try {
					result[i] = Double.parseDouble(m_obj[i].toString());
				} catch (Exception e) {
					result[i] = 0.0;
				}
			}
		}
		return result;
	}

	@Override
	public String[] stringValues() throws XDataException {
		String[]	result = new String[count];
		if (count <= 0) {
			return result;
		} else if (m_obj[0] instanceof XObject) {
			for (int i = 0; i < count; i++) {
				result[i] = ((XObject) m_obj[i]).stringValue();
			}
		} else {
			for (int i = 0; i < count; i++) {
				result[i] = m_obj[i].toString();
			}
		}
		return result;
	}

	@Override
	public boolean[] booleanValues() throws XDataException {
		boolean[]	result = new boolean[count];
		if (count <= 0) {
			return result;
		} else if (m_obj[0] instanceof Boolean) {
			for (int i = 0; i < count; i++) {
				result[i] = (Boolean) m_obj[i];
			}
		} else if (m_obj[0] instanceof XObject) {
			for (int i = 0; i < count; i++) {
				result[i] = ((XObject) m_obj[i]).booleanValue();
			}
		} else {
			for (int i = 0; i < count; i++) {
				result[i] = Boolean.valueOf(m_obj[i].toString());
			}
		}
		return result;
	}
	
	public boolean containArray() {
		if (m_obj.length <= 0) return false;
		return m_obj[0] instanceof XDataSet;		
	}

    public void append(Object obj) {
    	// When every slot is used, the storage grows to hold at least one more element before the
    	// write.
    	if (count >= m_obj.length) {
    		expendsCapacity(count+1);
    	}
    	m_obj[count++] = obj;
    }

	@Override
	public synchronized void expendsCapacity(int minCapacity) {
		// expectCapacity picks the new size; only the first count elements are copied, since later
		// slots hold no data.
		int oldCapacity = m_obj.length;
        if (minCapacity > oldCapacity) {
            Object oldData[] = m_obj;
            int newCapacity = expectCapacity(oldCapacity, minCapacity);
            m_obj = new Object[newCapacity];
            System.arraycopy(oldData, 0, m_obj, 0, count);
        }
	}

	@Override
	public void reverse() throws XDataException {
		// Swaps pairs from both ends toward the middle within the used range; with an odd count
		// the middle element stays in place.
		for(int start = 0, end = count - 1; start < end; start++, end--) {
			Object tmp = m_obj[start];
			m_obj[start] = m_obj[end];
			m_obj[end] = tmp;
		}
	}

	@Override
	public XDataSet extendDataSet(int length) {
		Object[]	result = new Object[length];
		if (count > 0) {
			// Repeats the elements to fill the length, a full run of count per pass and a shorter
			// run at the end; for count 3 (a, b, c) and length 7 the result is a, b, c, a, b, c,
			// a.
			for(int k = 0; k < length; k += length - k < count ? length - k : count) {
				int size = length - k < count ? length - k : count;
				System.arraycopy(m_obj, 0, result, k, size);
			}
		}
		return new XObjectSet(result);
	}

}
