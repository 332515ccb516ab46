package com.belratia.common.lang;

import java.util.Date;

import org.w3c.dom.Node;

/**
 * <b>XLong</b> represents long values as XData objects. <p>
 * The class contains the <i>m_val</i> field of the long primitive type.
 * @see com.belratia.common.lang.XData
 */
public final class XLong extends XData {

    /**
     * long value.
     */
    long m_val;

    /**
     * Constructs an XLong with the given long value.
     * @param val a long value
     */
    public XLong( long val ) {
        m_val = val;
    }

    /**
     * Constructs an XLong with the given Long object.
     * @param val a long object
     */
    public XLong( Long val ) {
        this( val.longValue() );
    }

    /**
     * Returns the data type code of long.
     * @return      the data type code of long
     */
    public int getType() {
        return XDATA_LONG;
    }

    /**
     * Returns the data type name, "long".
     * @return      data type name, "long"
     */
    public String getTypeName() {
        return "long";
    }

    /**
     * Returns the value converted to boolean primitive.
     * @return      boolean value
     */
    public boolean booleanValue() throws XDataException {
        return ( m_val == 0 ? false : true );
    }

    /**
     * Returns the value converted to double primitive.
     * @return      double value
     */
    public double doubleValue() throws XDataException {
        // A double holds 53 bits of precision, so longs above 2^53 may round: 9007199254740993L
        // becomes 9007199254740992.0.
        return (double)m_val;
    }

    /**
     * Returns the value converted to float primitive.
     * @return      float value
     */
    public float floatValue() throws XDataException {
        // The implicit widening to float keeps about 24 bits of precision, so 123456789L becomes
        // 123456792.0f.
        return m_val;
    }

    /**
     * Returns the value converted to int primitive.
     * @return      int value
     */
    public int intValue() throws XDataException {
        // Narrowing keeps only the low 32 bits, so 4294967297L gives 1.
        return (int)m_val;
    }

    /**
     * Returns the value converted to long primitive.
     * @return      long value
     */
    public long longValue() throws XDataException {
        return m_val;
    }

    /**
     * Returns the value converted to Java Object.
     * @return      Object value
     */
    public Object objectValue() {
        return new Long( m_val );
    }

    /**
     * Returns the value converted to String.
     * @return      String value
     */
    public String stringValue() {
        return String.valueOf( m_val );
    }

    /**
     * Returns the value as a string.
     * @return      String value
     */
    public String toString() {
        return String.valueOf( m_val );
    }

    /**
     * Sets a int primitive value.
     * @param value          a int primitive value
     */
    public void setValue( int value ) throws XDataException {
        m_val = (long)value;
    }

    /**
     * Sets a long primitive value.
     * @param value          a long primitive value
     */
    public void setValue( long value ) throws XDataException {
        m_val = value;
    }

    /**
     * Sets a float primitive value.
     * @param value          a float primitive value
     */
    public void setValue( float value ) throws XDataException {
        // The cast truncates toward zero and saturates. 1e30f gives Long.MAX_VALUE, and NaN gives
        // 0.
        m_val = (long)value;
    }

    /**
     * Sets a double primitive value.
     * @param value          a double primitive value
     */
    public void setValue( double value ) throws XDataException {
        m_val = (long)value;
    }

    /**
     * Sets a String value.
     * @param value          a String value
     */
    public void setValue( String value ) throws XDataException {
        try {
            // parseLong rejects "1.5", "1e3" and out-of-range digits, so the double path stores 1,
            // 1000, or Long.MAX_VALUE / Long.MIN_VALUE. Null or unparsable input reaches
            // error(...) and leaves m_val unchanged.
            m_val = Long.parseLong( value );
        } catch ( Exception e ) {
            try {
                m_val = (long)Double.parseDouble( value );
            } catch ( Exception e2 ) {
                error( "VALUE_CANT_TO_TYPE", new Object[]{ value, getTypeName() } );
            }
        }
    }

    /**
     * Sets a boolean primitive value.
     * @param value          a boolean primitive value
     */
    public void setValue( boolean value ) throws XDataException {
        m_val = ( value ? 1l : 0l );
    }

    /**
     * Sets a Date value; the value becomes 0.
     * @param value          a Date value
     */
    public void setValue( Date value ) throws XDataException {
        m_val = 0l;
    }

    /**
     * Sets a DOM Node object.
     * @param value          a Node object
     */
    public void setValue( Node value ) throws XDataException {
        setValue( XNode.getStringFromNode( value ) );
    }

    /**
     * Sets a Object value.
     * @param value          a Object value
     */
    public void setValue( Object value ) throws XDataException {
        // A null value throws NullPointerException here, before any parsing.
        setValue( value.toString() );
    }

    /**
     * Sets a XData object.
     * @param value          a XData object
     */
    public void setValue( XData value ) throws XDataException {
        m_val = value.longValue();
    }

    /**
     * Determines if the given XData is the same as this object.
     * @param obj2     any XData object
     * @return         <code>true</code>    each other is same
     */
    public boolean equals( XData obj2 ) throws XDataException {
        if ( obj2.isNode() ) {
            // When the operand is a node, the comparison runs from the node's side.
            return obj2.equals( this );
        } else {
            // The other value is converted to long before comparing, so an XFloat holding 2.5
            // equals an XLong holding 2.
            return ( m_val == obj2.longValue() );
        }
    }

    /**
     * Makes a new XDataSet with the given length using value of this object. <br>
     * The new XDataSet is composed from the object which has length times value
     * of this XData object.
     * @param length        length
     * @return              a XDataSet
     */
    public XDataSet extendDataSet( int length ) {
        // A negative length throws NegativeArraySizeException, and zero gives an empty set.
        long[] result = new long[ length ];
        for ( int i = 0; i < length; i++ )
            result[ i ] = m_val;
        return new XLongSet( result );
    }

}
