/*
 * Holds a growable array of longs whose used length is kept in count, apart from the array's
 * capacity, and exposes it through the XDataSet conversion methods. The getters, single and
 * indexed, read from m_val and return zero, false or "0" for any position at or beyond count
 * instead of throwing. The setValue overloads all turn their input into a long and pass it to
 * setValue(int,long), which grows the array through expendsCapacity and moves count forward when
 * writing past the end. objectValue and longValues trim m_val to count and then return the
 * internal array itself.
 */
package com.belratia.common.lang;

import java.util.Arrays;

import org.w3c.dom.Node;

/**
 * <p>Description: Define a 64bit interger array's holder</p>
 */
public final class XLongSet extends XDataSet {
	/**
	 * Only slots 0 to count-1 hold data; the slots from count up to the array's length are spare
	 * capacity.
	 */
	long[] m_val = null;

	/**
	 * Constructor<p>
	 * <code>XLongSet xls = <b>new XLongSet(capacity)</b></code>
	 */
	public XLongSet(int capacity){
		m_val = new long[capacity];
		count = 0;
	}

	/**
	 * Keeps the given array itself, without copying, so count is its full length and later writes
	 * through this set show in the caller's array.
	 */
	public XLongSet(long[] val){
		m_val = val;
		count = val.length;
	}

	@Override
	public int getType(){
		return 257;
	}

	@Override
	public String getTypeName(){
		return "long[]";
	}

	@Override
	public boolean booleanValue() throws XDataException{
		return (count==0)?false:(m_val[0]!=0);
	}
	@Override
	public boolean booleanValue(int index) throws XDataException{
		return (count<=index)?false:(m_val[index]!=0);
	}

	@Override
	public double doubleValue() throws XDataException{
		return (count==0)?0:m_val[0];
	}
	@Override
	public double doubleValue(int index) throws XDataException{
		return (count<=index)?0:m_val[index];
	}

	@Override
	public float floatValue() throws XDataException{
		return (count==0)?0:m_val[0];
	}
	@Override
	public float floatValue(int index) throws XDataException{
		return (count<=index)?0:m_val[index];
	}

	@Override
	public int intValue() throws XDataException{
		// The int cast keeps only the low 32 bits, so 4294967297 becomes 1.
		return (count==0)?0:(int)m_val[0];
	}
	@Override
	public int intValue(int index) throws XDataException{
		return (count<=index)?0:(int)m_val[index];
	}

	@Override
	public long longValue() throws XDataException{
		return (count==0)?0:m_val[0];
	}
	@Override
	public long longValue(int index) throws XDataException{
		return (count<=index)?0:m_val[index];
	}

	@Override
	public Object objectValue(){
		// After trimming, the caller gets the internal array, not a copy, so setValue calls that
		// fit in it change what the caller holds.
		if(m_val.length!=count) m_val = Arrays.copyOf(m_val,count);
		return m_val;
	}
	@Override
	public Object objectValue(int index){
		return (count<=index)?new Long(0):new Long(m_val[index]);
	}

	@Override
	public String stringValue(){
		return (count<=0)?"0":String.valueOf(m_val[0]);
	}
	@Override
	public String stringValue(int index){
		return (count<=index)?"0":String.valueOf(m_val[index]);
	}

	@Override
	public Object[] objectValues() throws XDataException{
		Object[] result = new Object[count];
		for(int i=0;i<count;i++){
			result[i] = new Long(m_val[i]);
		}
		return result;
	}

	@Override
	public int[] intValues() throws XDataException{
		int[] result = new int[count];
		for(int i=0;i<count;i++){
			result[i] = (int)m_val[i];
		}
		return result;
	}

	@Override
	public long[] longValues() throws XDataException{
		// trim the internal array to the used size
		if(m_val.length!=count){
			long[] result = new long[count];
			System.arraycopy(m_val,0,result,0,count);
			m_val = result;
		}
		// Like objectValue, this hands out the internal array, now exactly count long.
		return m_val;
	}

	@Override
	public float[] floatValues() throws XDataException{
		float[] result = new float[count];
		for(int i=0;i<count;i++){
			result[i] = (float)m_val[i];
		}
		return result;
	}

	@Override
	public double[] doubleValues() throws XDataException{
		double[] result = new double[count];
		for(int i=0;i<count;i++){
			result[i] = (double)m_val[i];
		}
		return result;
	}

	@Override
	public String[] stringValues() throws XDataException{
		String[] result = new String[count];
		for(int i=0;i<count;i++){
			result[i] = String.valueOf(m_val[i]);
		}
		return result;
	}

	@Override
	public boolean[] booleanValues() throws XDataException{
		boolean[] result = new boolean[count];
		for(int i=0;i<count;i++){
			result[i] = (m_val[i]!=0);
		}
		return result;
	}

	public boolean containArray(){
		return false;
	}

	@Override
	public int getDimension(){
		return 1;
	}
	@Override
	public boolean equals(XData obj2) throws XDataException{
		// An empty set never equals anything, not even another empty set. Sets of different sizes
		// are not equal.
		if(count<=0) return false;

		// Nodes do their own comparison, so the call is made on the node with the roles swapped.
		if(obj2.isNode()){
			return obj2.equals(this);
		}
		// Only XDataSet arguments are checked for size; for any other XData, each of the count
		// positions is compared against obj2.longValue(i).
		if(obj2 instanceof XDataSet && obj2.size()!=count) return false;
		for(int i=0;i<count;i++){
			if(m_val[i] != obj2.longValue(i)) return false;
		}
		return true;
	}

	public void append(long value){
		// Growth happens before the write, and expectCapacity chooses how far beyond count+1 the
		// array grows.
		if(count>=m_val.length) expendsCapacity(count+1);
		m_val[count++] = value;
	}

	/**
	 * Sort underline dataset
	 * @param ass if true then sort by rise
	 */
	@Override
	public void sort(boolean ass) throws XDataException{
		// Only the used range is sorted, so spare slots never move into the data; descending order
		// is the ascending result reversed.
		Arrays.sort(m_val,0,count);
		if(!ass) reverse();
	}

	/**
	 * Reverse order of underline dataset
	 */
	@Override
	public void reverse() throws XDataException{
		// With count 0 or 1 the loop never runs, and with an odd count the middle element stays in
		// place.
		int end = count - 1;
		for(int start=0;start<end;start++,end--){
			long tmp = m_val[start];
			m_val[start] = m_val[end];
			m_val[end] = tmp;
		}
	}

	/**
	 * Set value in specified index.<br>
	 * If index is larger then current size then underline array will expends.
	 * @param index index of value
	 * @param val value
	 */
	@Override
	public void setValue(int index, long val) throws XDataException{
		// Writing index 5 into a set of count 2 grows the array to at least 6 and sets count to 6.
		if(index>=count){
			expendsCapacity(index+1);
			count = index + 1;
		}
		m_val[index] = val;
	}

	@Override
	public void setValue(int index, int value) throws XDataException{
		setValue(index, (long)value);
	}

	@Override
	public void setValue(int index, float value) throws XDataException{
		// The cast truncates toward zero, so 2.9 is stored as 2 and -2.9 as -2.
		setValue(index,(long)value);
	}

	@Override
	public void setValue(int index, double value) throws XDataException{
		setValue(index,(long)value);
	}

	/**
	 * Set string value at specified index.<br>
	 * The string is parsed as a long, or else as a double.
	 */
	@Override
	public void setValue(int index, String value) throws XDataException{
		try{
			// "3.7" fails Long.parseLong, then parses as the double 3.7 and is stored as 3; text
			// that neither parses reports VALUE_CANT_TO_TYPE with the value and "long[]".
			setValue(index,Long.parseLong(value));
		}catch(Exception e){
			try{
				setValue(index,Double.parseDouble(value));
			}catch(Exception e1){
				error("VALUE_CANT_TO_TYPE",new Object[]{value,getTypeName()});
			}
		}
	}

	/**
	 * Set boolean value at specified index.<br>
	 * Set 0 for false,1 for true
	 */
	@Override
	public void setValue(int index, boolean value) throws XDataException{
		setValue(index,value?(long)1:(long)0);
	}

	/**
	 * Set the long value of a node at specified index.
	 */
	@Override
	public void setValue(int index, Node value) throws XDataException{
		// The DOM node is wrapped in an XNode so that its long conversion decides the stored
		// value.
		XNode xn = new XNode(value);
		setValue(index,xn.longValue());
	}

	@Override
	public void setValue(int index, XData value) throws XDataException{
		setValue(index,value.longValue());
	}

	// expends internal array
	@Override
	public synchronized void expendsCapacity(int minCapacity){
		int oldCapacity = m_val.length;
		// The array only grows, and just the count used elements are copied into the new one.
		if(minCapacity > oldCapacity){
			long oldData[] = m_val;
			int newCapacity = expectCapacity(oldCapacity,minCapacity);
			m_val = new long[newCapacity];
			System.arraycopy(oldData,0,m_val,0,count);
		}
	}

	// extend dataset's data
	@Override
	public XDataSet extendDataSet(int length){
		long[] result = new long[length];
		// The used values repeat to fill the new length: [1,2,3] extended to 7 gives
		// [1,2,3,1,2,3,1], a shorter length truncates, and an empty set gives all zeros.
		if(count>0){
			for(int k=0;k<length;){
				int size = (length-k)<count?(length-k):count;
				System.arraycopy(m_val,0,result,k,size);
				k+=size;
			}
		}
		return new XLongSet(result);
	}
}
