package com.belratia.common.lang;

import java.util.Date;

import org.w3c.dom.Node;

/**
 * <b>XFloat</b> represents float values as XData objects. <p>
 * The class contains the <i>m_val</i> field of the float
 * primitive type.
 * @see com.belratia.common.lang.XData
 */
public final class XFloat extends XData {

    /**
     * float value.
     */
    float m_val;

    /**
     * Constructs an XFloat with the given float value.
     * @param val a float value
     */
    public XFloat( float val ) {
        m_val = val;
    }

    /**
     * Constructs an XFloat with the given Float object.
     * @param val a float object
     */
    public XFloat( Float val ) {
        this( val.floatValue() );
    }

    /**
     * Returns the data type code of float.
     * @return      data type code of float
     */
    public int getType() {
        // Type code for a single float. The float[] set reports 259, which is this code plus 256.
        return XDATA_FLOAT;
    }

    /**
     * Returns the data type name, "float".
     * @return      data type name, "float"
     */
    public String getTypeName() {
        return "float";
    }

    /**
     * Returns the value converted to boolean primitive.
     * @return      boolean value
     */
    public boolean booleanValue() throws XDataException {
        // Any nonzero value gives true, NaN included. Both 0.0f and -0.0f give false.
        return (m_val == 0 ? false : true);
    }

    /**
     * Returns the value converted to double primitive.
     * @return      double value
     */
    public double doubleValue() throws XDataException {
        return (double)m_val;
    }

    /**
     * Returns the value converted to float primitive.
     * @return      float value
     */
    public float floatValue() throws XDataException {
        return m_val;
    }

    /**
     * Returns the value converted to int primitive.
     * @return      int value
     */
    public int intValue() throws XDataException {
        // The cast truncates toward zero and saturates. 3.9f gives 3, -3.9f gives -3, NaN gives 0,
        // and 1e10f gives Integer.MAX_VALUE.
        return (int)m_val;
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
        return new Float( m_val );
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
        // Not every int above 2^24 in magnitude fits a float exactly. 16777217 is stored as
        // 16777216.
        m_val = (float)value;
    }

    /**
     * Sets a long primitive value.
     * @param value          a long primitive value
     */
    public void setValue( long value ) throws XDataException {
        m_val = (float)value;
    }

    /**
     * Sets a float primitive value.
     * @param value          a float primitive value
     */
    public void setValue( float value ) throws XDataException {
        m_val = value;
    }

    /**
     * Sets a double primitive value.
     * @param value          a double primitive value
     */
    public void setValue( double value ) throws XDataException {
        // Doubles beyond the float range become infinite, so 1e39 is stored as
        // Float.POSITIVE_INFINITY.
        m_val = (float)value;
    }

    /**
     * Sets the object value from given string.
     * @param value          a String value
     */
    public void setValue( String value ) throws XDataException {
        try {
            // A null or unparsable string makes both parses throw, and error(...) then gets the
            // value and "float". m_val keeps its previous value because no assignment happens.
            m_val = Float.parseFloat( value );
        } catch ( Exception e ) {
            try {
                m_val = (float)Double.parseDouble( value );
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
        m_val = ( value ? 1f : 0f );
    }

    /**
     * Sets a Date value; the value becomes 0.
     * @param value          a Date value
     */
    public void setValue( Date value ) throws XDataException {
        m_val = 0f;
    }

    /**
     * Sets a DOM Node object.
     * @param value          a Node object
     */
    public void setValue( Node value ) throws XDataException {
        setValue( XNode.getStringFromNode( value ) );
    }

    /**
     * Set object value.
     * @param value          a Object
     */
    public void setValue( Object value ) throws XDataException {
        // A null value throws NullPointerException here, before any parsing.
        setValue( value.toString() );
    }

    /**
     * Set XData value.
     * @param value          a XData object
     */
    public void setValue( XData value ) throws XDataException {
        m_val = value.floatValue();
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
            // When the operand is a node, the comparison runs from the node's side, so the node
            // decides how its content is matched.
            return obj2.equals( this );
        } else {
            // This uses ==, so NaN never equals anything, not even another NaN, while 0.0f equals
            // -0.0f.
            return ( m_val == obj2.floatValue() );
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
        float[] result = new float[ length ];
        for ( int i = 0; i < length; i++ ) {
            result[i] = m_val;
        }
        return new XFloatSet( result );
    }

}
