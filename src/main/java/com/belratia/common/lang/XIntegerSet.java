package com.belratia.common.lang;

import java.util.Arrays;

import org.w3c.dom.Node;

/**
 * <b>XIntegerSet</b> represents a set of int values as XData objects.<p>
 * The class contains the <i>m_val</i> field of
 * a set of the int primitive type.
 * @see com.belratia.common.lang.XData
 */
public final class XIntegerSet extends XDataSet {

    static int BASESIZE=32;

    /**
     * field of data set.
     */
    int [] m_val = null;

    /**
     * Constructs an empty XIntegerSet instance with the given capacity.
     * @param capacity an empty set's capacity
     */
    public XIntegerSet( int capacity ) {
        // The storage is allocated up front, but count starts at 0, so every reader treats the set
        // as empty until values are appended or set.
        m_val = new int[ capacity ];
        this.count = 0;
    }

    /**
     * Constructs a XIntegerSet instance from int array.
     * @param val from a int array
     */
    public XIntegerSet( int[] val ) {
        // The caller's array becomes the storage directly, so writes through this set show up in
        // that array.
        m_val = val;
        count = val.length;
    }

    /**
     * Returns the data type code of int array.
     * @return      data type code of int array
     */
    public int getType() {
        // This is the single-int code 1 plus 256.
        return XDATA_INT_SET;
    }

    /**
     * Returns the data type name, "int[]".
     * @return      the data type name, "int[]"
     */
    public String getTypeName() {
        return "int[]";
    }

    /**
     * Returns the first value converted to boolean primitive.
     * @return      boolean value
     */
    public boolean booleanValue() throws XDataException {
        return ( count == 0 ) ? false : ( m_val[ 0 ] == 0 ? false : true );
    }

    /**
     * Returns the indicated value converted to boolean primitive.
     * @return      boolean value
     */
    public boolean booleanValue ( int index ) throws XDataException {
        // An index at or past count reads as false instead of failing. A negative index throws
        // ArrayIndexOutOfBoundsException. The other indexed getters below follow the same rule.
        return ( count <= index ) ? false : ( m_val[ index ] == 0 ? false : true );
    }

    /**
     * Returns the first value converted to double primitive.
     * @return      double value
     */
    public double doubleValue() throws XDataException {
        return ( count == 0 ) ? 0.0 : (double)m_val[ 0 ];
    }

    /**
     * Returns the indicated value converted to double primitive.
     * @return      double value
     */
    public double doubleValue( int index ) throws XDataException {
        return ( count <= index ) ? 0.0 : (double)m_val[ index ];
    }

    /**
     * Returns the first value converted to float primitive.
     * @return      float value
     */
    public float floatValue() throws XDataException {
        return ( count == 0 ) ? 0 : (float)m_val[ 0 ];
    }

    /**
     * Returns the indicated value converted to float primitive.
     * @return      float value
     */
    public float floatValue( int index ) throws XDataException {
        // Ints beyond 2^24 in magnitude may round, so 16777217 reads as 16777216.0f.
        return ( count <= index ) ? 0.0f : (float)m_val[ index ];
    }

    /**
     * Returns the first value converted to int primitive.
     * @return      int value
     */
    public int intValue() throws XDataException {
        return ( count == 0 ) ? 0 : m_val[ 0 ];
    }

    /**
     * Returns the indicated value converted to int primitive.
     * @return      int value
     */
    public int intValue( int index ) throws XDataException {
        return ( count <= index ) ? 0 : m_val[ index ];
    }

    /**
     * Returns the first value converted to long primitive.
     * @return      long value
     */
    public long longValue() throws XDataException {
        return ( count == 0 ) ? 0l : (long)m_val[ 0 ];
    }

    /**
     * Returns the indicated value converted to long primitive.
     * @return      long value
     */
    public long longValue( int index ) throws XDataException {
        return ( count <= index ) ? 0l : (long)m_val[ index ];
    }

    /**
     * Returns the underlying int array as Java Object.
     * @return      Object value
     */
    public Object objectValue() {
        // The storage array is first trimmed to count, so it holds only the values.
        if ( m_val.length != count ) m_val = Arrays.copyOf( m_val, count );
        return m_val;
    }

    /**
     * Returns the indicated value converted to Java Object.
     * @return      Object value
     */
    public Object objectValue( int index ) {
        return ( count <= index ) ? new Integer( 0 ) : new Integer( m_val[ index ] );
    }

    /**
     * Returns the first value converted to String.
     * @return      String value
     */
    public String stringValue() {
        // An empty set gives "0", the same text String.valueOf gives for 0.
        return ( count <= 0 ) ? "0" : String.valueOf( m_val[ 0 ] );
    }

    /**
     * Returns the indicated value converted to String.
     * @return      String value
     */
    public String stringValue( int index ) {
        return ( count <= index ) ? "0" : String.valueOf( m_val[ index ] );
    }

    /**
     * Returns all the values converted to Object array. <br>
     * @return      a Object array
     */
    public Object [] objectValues() throws XDataException {
        Object [] result = new Object[ count ];
        for ( int i = 0; i < count; i++ ) {
            result[ i ] = new Integer( m_val[ i ] );
        }
        return result;
    }

    /**
     * Returns all the values converted to int array. <br>
     * @return      a int array
     */
    public int [] intValues() throws XDataException {
        // The storage is trimmed to exactly count entries and the trimmed array is kept. The
        // returned array is the set's own storage, so later changes through either side are
        // shared. After the trim, the next append has to grow the storage again.
        if ( m_val.length != count ) {
            int[] result = new int[ count ];
            System.arraycopy( m_val, 0, result, 0, count );
            this.m_val = result;
        }
        return m_val;
    }

    /**
     * Returns all the values converted to long array. <br>
     * @return      a long array
     */
    public long [] longValues() throws XDataException {
        long [] result = new long[ count ];
        for ( int i = 0; i < count; i++ ) {
            result[ i ] = (long)m_val[ i ];
        }
        return result;
    }


    /**
     * Returns all the values converted to float array. <br>
     * @return      a float array
     */
    public float [] floatValues() throws XDataException {
        float [] result = new float[ count ];
        for ( int i = 0; i < count; i++ ) {
            result[ i ] = (float)m_val[ i ];
        }
        return result;
    }

    /**
     * Returns all the values converted to double array. <br>
     * @return      a double array
     */
    public double [] doubleValues() throws XDataException {
        double [] result = new double[ count ];
        for ( int i = 0; i < count; i++ ) {
            result[ i ] = (double)m_val[ i ];
        }
        return result;
    }

    /**
     * Returns all the values converted to String array. <br>
     * @return      a String array
     */
    public String [] stringValues() throws XDataException {
        String [] result = new String[ count ];
        for ( int i = 0; i < count; i++ ) {
            result[ i ] = String.valueOf( m_val[ i ] );
        }
        return result;
    }

    /**
     * Returns all the values converted to boolean array. <br>
     * @return      a boolean array
     */
    public boolean [] booleanValues() throws XDataException {
        boolean [] result = new boolean[ count ];
        for ( int i = 0; i < count; i++ ) {
            // Any nonzero entry maps to true.
            result[ i ] = m_val[ i ] == 0 ? false : true;
        }
        return result;
    }

    /**
     * Determines whether this object contains arrays.
     * @return true|false
     */
    public boolean containArray() {
        return false;
    }

    /**
     * Returns the dimension of this XData object.
     * @return dimension
     */
    public int getDimension()
    {
        return 1;
    }

    /**
     * Determines if the given XData is the same as this object.
     * @param obj2     any XData object
     * @return         <code>true</code>    each other is same
     */
    public boolean equals( XData obj2 ) throws XDataException {
        // An empty set never equals anything, not even another empty set.
        if ( count <= 0 ) return false;
        if ( obj2.isNode() ) {
            return obj2.equals( this );
        } else {
            // Sets of different sizes are not equal.
            if ( obj2 instanceof XDataSet && obj2.size() != count ) return false;
            for ( int i = 0; i < count; i++ ) {
                // Each entry is compared against obj2's value converted to int, so a float set
                // holding 2.5 matches 2 here.
                if ( m_val[ i ] != obj2.intValue( i ) ) return false;
            }
        }
        return true;
    }

    /**
     * Sort the data of the XData.
     * @param rise true|false
     */
    public void sort( boolean rise ) throws XDataException {
        // Only the first count entries are sorted. Descending order comes from reversing the
        // ascending result.
        Arrays.sort( m_val, 0, count );
        if ( !rise ) reverse();
    }

    /**
     * Reverses the order of the elements in the XData.
     */
    public void reverse() throws XDataException {
        int t;
        // With count 0 or 1 the loop body never runs.
        for ( int i=0, j=count-1; i<j; i++, j-- ) {
            t = m_val[ i ];
            m_val[ i ] = m_val[ j ];
            m_val[ j ] = t;
        }
    }

    /**
     * Appends the specified int primitive value to the end of this set. <br>
     * @param val      the int primitive to append
     */
    public void append( int val ) {
        // The storage grows only when it is full. count always indexes the first free slot.
        if ( count >= m_val.length ) {
            expendsCapacity( count + 1 );
        }
        m_val[ count++ ] = val;
    }

    /**
     * Sets the int primitive value at the specified position in this set. <br>
     * @param index     the index of the value to replace
     * @param val      the replacement value
     */
    public void setValue( int index, int val ) throws XDataException {
        // Writing past the end extends count to index + 1. Slots between the old count and index
        // join the set holding whatever the storage has there, which is zero in freshly grown
        // storage.
        if ( index >= count ) {
            expendsCapacity( index + 1 );
            count = index + 1;
        }
        // A negative index is not checked and throws ArrayIndexOutOfBoundsException here.
        m_val[ index ] = val;
    }

    /**
     * Sets the long primitive value at the specified position in this set. <br>
     * @param index     the index of the value to replace
     * @param val      the replacement value
     */
    public void setValue( int index, long val ) throws XDataException {
        // Narrowing keeps only the low 32 bits, so 4294967297L is stored as 1.
        setValue( index, (int)val );
    }

    /**
     * Sets the float primitive value at the specified position in this set. <br>
     * @param index     the index of the value to replace
     * @param val      the replacement value
     */
    public void setValue( int index, float val ) throws XDataException {
        // The cast truncates toward zero and saturates. 2.9f gives 2, NaN gives 0, and 1e10f gives
        // Integer.MAX_VALUE.
        setValue( index, (int)val );
    }

    /**
     * Sets the double primitive value at the specified position in this set. <br>
     * @param index     the index of the value to replace
     * @param val      the replacement value
     */
    public void setValue( int index, double val ) throws XDataException {
        setValue( index, (int)val );
    }

    /**
     * Sets the String value at the specified position in this set. <br>
     * @param index     the index of the value to replace
     * @param val      the replacement value
     */
    public void setValue( int index, String val ) throws XDataException {
        try {
            // parseInt rejects "2.5" and "3000000000", so the double path stores them as 2 and
            // 2147483647. A null or unparsable string reaches error(...) without touching the set.
            setValue( index, Integer.parseInt( val ) );
        } catch ( Exception e ) {
            try {
                setValue( index, Double.parseDouble( val ) );
            } catch ( Exception e2 ) {
                error( "VALUE_CANT_TO_TYPE", new Object[]{ val, getTypeName() } );
            }
        }
    }

    /**
     * Sets the boolean primitive value at the specified position in this set. <br>
     * @param index     the index of the value to replace
     * @param val      the replacement value
     */
    public void setValue( int index, boolean val ) throws XDataException {
        setValue( index, ( val ? 1 : 0 ) );
    }

    /**
     * Sets the DOM Node object at the specified position in this set. <br>
     * @param index     the index of the value to replace
     * @param val      the replacement value
     */
    public void setValue( int index, Node val ) throws XDataException {
        XNode xn = new XNode( val );
        // The node's content is stored through its own int conversion.
        setValue( index, xn.intValue() );
    }

    /**
     * Sets the XData object at the specified position in this set. <br>
     * @param index     the index of the value to replace
     * @param val      the replacement value
     */
    public void setValue( int index, XData val ) throws XDataException {
        setValue( index, val.intValue() );
    }

    /**
     * Expends a capacity of the object, if needed.
     * @param minCapacity minimum capacity
     */
    public synchronized void expendsCapacity( int minCapacity ) {
        int oldCapacity = m_val.length;
        // Capacity only ever grows, and a request within the current length leaves the storage as
        // it is. Only the first count entries are copied, and the rest of the new array is zero.
        if ( minCapacity > oldCapacity ) {
            int[] oldData = m_val;
            int newCapacity = expectCapacity( oldCapacity, minCapacity );
            m_val = new int[ newCapacity ];
            System.arraycopy( oldData, 0, m_val, 0, count );
        }
    }

    /**
     * Makes a new XDataSet with the given length using value of this object. <br>
     * The new XDataSet is composed from the object which has length times value
     * of this XData object.
     * @param length        length
     * @return              a XDataSet
     */
    public XDataSet extendDataSet( int length )
    {
        int[] result = new int[ length ];
        // An empty set gives a result of all zeros.
        if ( count > 0 ) {
            int len, k;
            for ( k = 0; k < length; k += len ) {
                // The values are copied in whole runs, with a shorter last run. For example,
                // values {1,2,3} with length 7 give 1,2,3,1,2,3,1.
                len = length - k < count ? length - k : count;
                System.arraycopy( m_val, 0, result, k, len );
            }
        }
        return new XIntegerSet( result );
    }

}
