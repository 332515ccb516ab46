package com.belratia.common.lang;

import java.util.Date;

import org.w3c.dom.Node;

/**
 * <b>XInteger</b> represents int values as XData objects. <p>
 * The class contains the <i>m_val</i> field of the int primitive type.
 * @see com.belratia.common.lang.XData
 */
public final class XInteger extends XData {

    /**
     * int value.
     */
    int m_val;

    /**
     * Constructs an XInteger with the given int value.
     * @param val a int value
     */
    public XInteger( int val ) {
        m_val = val;
    }

    /**
     * Constructs an XInteger with the given Integer object.
     * @param value a int object
     */
    public XInteger( Integer value ) {
        this( value.intValue() );
    }

    /**
     * Returns the value converted to float primitive.
     * @return      float value
     */
    public float floatValue() throws XDataException {
        // Widening to float may round, so 16777217 becomes 16777216.0f.
        return m_val;
    }

    /**
     * Returns the data type code of int.
     * @return      the data type code of int
     */
    public int getType() {
        // Type code for a single int. The int[] set reports 257, which is this code plus 256.
        return XDATA_INT;
    }

    /**
     * Returns the data type name, "int".
     * @return      the data type name, "int"
     */
    public String getTypeName() {
        return "int";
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
        return (double)m_val;
    }

    /**
     * Returns the value converted to int primitive.
     * @return      int value
     */
    public int intValue() throws XDataException {
        return m_val;
    }

    /**
     * Returns the value converted to long primitive.
     * @return      long value
     */
    public long longValue() throws XDataException {
        return (long)m_val;
    }

    /**
     * Returns the value converted to Java Object.
     * @return      Object value
     */
    public Object objectValue() {
        return new Integer(m_val);
    }

    /**
     * Returns the value converted to String.
     * @return      String value
     */
    public String stringValue() {
        return String.valueOf( m_val );
    }

    /**
     * Sets a int primitive value.
     * @param value          a int primitive value
     */
    public void setValue( int value ) throws XDataException {
        m_val = value;
    }

    /**
     * Sets a long primitive value.
     * @param value          a long primitive value
     */
    public void setValue( long value ) throws XDataException {
        // Narrowing keeps only the low 32 bits, so 4294967297L becomes 1.
        m_val = (int)value;
    }

    /**
     * Sets a float primitive value.
     * @param value          a float primitive value
     */
    public void setValue( float value ) throws XDataException {
        // The cast truncates toward zero and saturates. 2.9f gives 2, NaN gives 0, and 1e10f gives
        // Integer.MAX_VALUE.
        m_val = (int)value;
    }

    /**
     * Sets a double primitive value.
     * @param value          a double primitive value
     */
    public void setValue( double value ) throws XDataException {
        m_val = (int)value;
    }

    /**
     * Sets a String value.
     * @param value          a String value
     */
    public void setValue( String value ) throws XDataException {
        try {
            // parseInt rejects decimals, exponents and out-of-range digits, so "2.5", "1e3" and
            // "3000000000" take the double path. They become 2, 1000 and 2147483647. Null or
            // unparsable input reaches error(...) and leaves m_val unchanged.
            m_val = Integer.parseInt( value );
        } catch ( Exception e ) {
            try {
                m_val = (int)Double.parseDouble( value );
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
        m_val = ( value ? 1 : 0 );
    }

    /**
     * Sets a Date value; the value becomes 0.
     * @param value          a Date value
     */
    public void setValue( Date value ) throws XDataException {
        m_val = 0;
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
        m_val = value.intValue();
    }

    /**
     * Returns the primitive value as a string.
     * @return      String value
     */
    public String toString() {
        return String.valueOf( m_val );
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
            // The other value is converted to int before comparing, so an XFloat holding 2.5
            // equals an XInteger holding 2.
            return ( m_val == obj2.intValue() );
        }
    }

    /**
     * Makes a new XDataSet with the given length using value of this object.
     * The new XDataSet is composed from the object which has length times value
     * of this XData object.
     * @param length        length
     * @return              a XDataSet
     */
    public XDataSet extendDataSet( int length ) {
        // A negative length throws NegativeArraySizeException, and zero gives an empty set.
        int[] result = new int[ length ];
        for ( int i = 0; i < length; i++ ) {
            result[i] = m_val;
        }
        return new XIntegerSet( result );
    }

}
