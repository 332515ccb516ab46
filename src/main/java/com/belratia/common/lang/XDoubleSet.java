/*
 * Stores a growable array of doubles with a live count and converts elements to other primitive
 * and text forms by Java casts. Reads past count return a default of 0, false or "0.0" instead of
 * throwing. Writes past count grow the array through expendsCapacity. doubleValues and objectValue
 * trim m_val to count and hand out that array itself, so the set and the caller then share it,
 * while the other bulk getters build fresh arrays.
 */
package com.belratia.common.lang;

import java.util.Arrays;

import org.w3c.dom.Node;

/**
 * This class is a XData of double[].
 */
public final class XDoubleSet extends XDataSet {

    static int BASESIZE = 32;

    double[] m_val = null;

    public XDoubleSet( int capacity ) {
        m_val = new double[capacity];
    }

    public XDoubleSet( double[] val ) {
        m_val = val;
        count = val.length;
    }

    @Override
    public int getType() {
        return XDATA_DOUBLE_SET;
    }

    @Override
    public String getTypeName() {
        return "double[]";
    }

    @Override
    public boolean booleanValue() throws XDataException {
        // Reads the first element; NaN is non-zero and so counts as true.
        return ( count == 0 ) ? false : m_val[0] != 0;
    }

    @Override
    public boolean booleanValue( int index ) throws XDataException {
        return ( count <= index ) ? false : m_val[index] != 0;
    }

    @Override
    public double doubleValue() throws XDataException {
        return ( count == 0 ) ? 0 : m_val[0];
    }

    @Override
    public double doubleValue( int index ) throws XDataException {
        return ( count <= index ) ? 0 : m_val[index];
    }

    @Override
    public float floatValue() throws XDataException {
        return ( count == 0 ) ? 0 : ( float ) m_val[0];
    }

    @Override
    public float floatValue( int index ) throws XDataException {
        return ( count <= index ) ? 0 : ( float ) m_val[index];
    }

    @Override
    public int intValue() throws XDataException {
        return ( count == 0 ) ? 0 : ( int ) m_val[0];
    }

    @Override
    public int intValue( int index ) throws XDataException {
        return ( count <= index ) ? 0 : ( int ) m_val[index];
    }

    @Override
    public long longValue() throws XDataException {
        return ( count == 0 ) ? 0l : ( long ) m_val[0];
    }

    @Override
    public long longValue( int index ) throws XDataException {
        return ( count <= index ) ? 0 : ( long ) m_val[index];
    }

    @Override
    public Object objectValue() {
        // The backing array is first trimmed to count, so it holds only the values.
        if ( m_val.length != count ) m_val = Arrays.copyOf( m_val, count );
        return m_val;
    }

    @Override
    public Object objectValue( int index ) {
        // Past count a boxed 0 is returned, so callers cannot tell a missing element from a stored
        // zero.
        return ( count <= index ) ? new Double( 0 ) : new Double( m_val[index] );
    }

    @Override
    public String stringValue() {
        // The fallback "0.0" is the same text String.valueOf gives for a stored zero.
        return ( count <= 0 ) ? "0.0" : String.valueOf( m_val[0] );
    }

    @Override
    public String stringValue( int index ) {
        return ( count <= index ) ? "0.0" : String.valueOf( m_val[index] );
    }

    @Override
    public Object[] objectValues() throws XDataException {
        final Object[] result = new Object[count];
        for ( int i = 0; i < count; i++ ) {
            result[i] = new Double( m_val[i] );
        }
        return result;
    }

    @Override
    public int[] intValues() throws XDataException {
        final int[] result = new int[count];
        for ( int i = 0; i < count; i++ ) {
            // The cast truncates toward zero and saturates, so 3e10 becomes 2147483647 and NaN
            // becomes 0.
            result[i] = ( int ) m_val[i];
        }
        return result;
    }

    @Override
    public long[] longValues() throws XDataException {
        final long[] result = new long[count];
        for ( int i = 0; i < count; i++ ) {
            result[i] = ( long ) m_val[i];
        }
        return result;
    }

    @Override
    public float[] floatValues() throws XDataException {
        final float[] result = new float[count];
        for ( int i = 0; i < count; i++ ) {
            result[i] = ( float ) m_val[i];
        }
        return result;
    }

    @Override
    public double[] doubleValues() throws XDataException {
        // Unlike the other bulk getters, this returns the set's own array after trimming it to
        // count, not a fresh copy.
        if ( m_val.length != count ) {
            final double[] result = new double[count];
            System.arraycopy( m_val, 0, result, 0, count );
            m_val = result;
        }
        return m_val;
    }

    @Override
    public String[] stringValues() throws XDataException {
        final String[] result = new String[count];
        for ( int i = 0; i < count; i++ ) {
            result[i] = String.valueOf( m_val[i] );
        }
        return result;
    }

    @Override
    public boolean[] booleanValues() throws XDataException {
        final boolean[] result = new boolean[count];
        for ( int i = 0; i < count; i++ ) {
            result[i] = m_val[i] != 0;
        }
        return result;
    }

    public boolean containArray() {
        return false;
    }

    @Override
    public int getDimension() {
        return 1;
    }

    @Override
    public XDataSet extendDataSet( int length ) {
        final double[] result = new double[length];
        int size;
        if ( count > 0 ) {
            for ( int k = 0; k < length; k += size ) {
                // Fills length slots by repeating the live values: values 1.0, 2.0 with length 5
                // give 1.0 2.0 1.0 2.0 1.0. An empty set gives all zeros.
                size = length - k < count ? length - k : count;
                System.arraycopy( m_val, 0, result, k, size );
            }
        }
        return new XDoubleSet( result );
    }

    @Override
    public boolean equals( XData obj ) throws XDataException {
        if ( count <= 0 ) {
            return false;
        }
        if ( obj.isNode() ) {
            return obj.equals( this );
        }
        if ( obj instanceof XDataSet && obj.size() != count ) {
            return false;
        }
        for ( int i = 0; i < count; i++ ) {
            // Uses ==, so a NaN element makes the sets unequal. An empty set never equals
            // anything, Node arguments do the comparison themselves, and sets of different sizes
            // are not equal.
            if ( m_val[i] != obj.doubleValue( i ) ) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void sort( boolean rise ) throws XDataException {
        // Arrays.sort on doubles puts -0.0 before 0.0 and NaN last. The descending order is the
        // ascending result reversed, so NaN then comes first.
        Arrays.sort( m_val, 0, count );
        if ( !rise ) {
            reverse();
        }
    }

    @Override
    public void reverse() throws XDataException {
        for ( int i = 0, j = count - 1; i < j; i++, j-- ) {
            final double tmp = m_val[i];
            m_val[i] = m_val[j];
            m_val[j] = tmp;
        }
    }

    /**
     * Grows only when every slot is used, then stores at the old count and advances it.
     */
    public void append( double value ) {
        if ( count >= m_val.length ) {
            expendsCapacity( count + 1 );
        }
        m_val[count++] = value;
    }

    @Override
    public void setValue( int index, double val ) {
        if ( index >= count ) {
            // Growing pads skipped slots with 0.0, the default of a new double array. With count
            // 2, setValue(4, x) gives count 5 and zeros at 2 and 3.
            expendsCapacity( index + 1 );
            count = index + 1;
        }
        m_val[index] = val;
    }

    @Override
    public void setValue( int index, float value ) throws XDataException {
        setValue( index, ( double ) value );
    }

    @Override
    public void setValue( int index, int value ) throws XDataException {
        setValue( index, ( double ) value );
    }

    @Override
    public void setValue( int index, long value ) throws XDataException {
        setValue( index, ( double ) value );
    }

    @Override
    public void setValue( int index, String value ) throws XDataException {
        try {
            // Double.parseDouble trims surrounding whitespace. Text that does not parse, or null,
            // is reported as VALUE_CANT_TO_TYPE.
            setValue( index, Double.parseDouble( value ) );
        }
        catch ( final Exception e ) {
            XData.error( "VALUE_CANT_TO_TYPE", new Object[] { value, getTypeName() } );
        }
    }

    @Override
    public void setValue( int index, boolean value ) throws XDataException {
        setValue( index, value ? 1.0 : 0.0 );
    }

    @Override
    public void setValue( int index, Node value ) throws XDataException {
        final XNode xn = new XNode( value );
        setValue( index, xn.doubleValue() );
    }

    @Override
    public void setValue( int index, XData value ) throws XDataException {
        // Uses the argument's scalar doubleValue, not its element at index.
        setValue( index, value.doubleValue() );
    }

    @Override
    public synchronized void expendsCapacity( int minCapacity ) {
        final int oldCapacity = m_val.length;
        if ( minCapacity > oldCapacity ) {
            final double[] oldData = m_val;
            // The new size comes from expectCapacity given the old and required sizes. Only the
            // live count values are copied, and the rest start at 0.0.
            final int newCapacity = expectCapacity( oldCapacity, minCapacity );
            m_val = new double[newCapacity];
            System.arraycopy( oldData, 0, m_val, 0, count );
        }
    }

}
