/*
 * Wraps one double for the XData layer, converting it to other primitive types by Java casts and
 * taking new values from strings, nodes, other XData values and plain numbers. extendDataSet turns
 * the scalar into an XDoubleSet of a chosen length with every slot holding the same value.
 */
package com.belratia.common.lang;

import java.util.Date;

import org.w3c.dom.Node;

/**
 * This class is a XData of double.
 */
public final class XDouble extends XData {

    double m_val;

    public XDouble( double val ) {
        m_val = val;
    }

    public XDouble( Double val ) {
        this( val.doubleValue() );
    }

    @Override
    public boolean booleanValue() throws XDataException {
        // NaN is not equal to 0.0, so NaN reads as true.
        return m_val != 0.0;
    }

    @Override
    public int getType() {
        return XDATA_DOUBLE;
    }

    @Override
    public String getTypeName() {
        return "double";
    }

    @Override
    public double doubleValue() throws XDataException {
        return m_val;
    }

    @Override
    public float floatValue() throws XDataException {
        return ( float ) m_val;
    }

    @Override
    public int intValue() throws XDataException {
        // The cast truncates toward zero and saturates at the int range: 2.9 gives 2, -2.9 gives
        // -2, and NaN gives 0.
        return ( int ) m_val;
    }

    @Override
    public long longValue() throws XDataException {
        return ( long ) m_val;
    }

    @Override
    public Object objectValue() {
        return new Double( m_val );
    }

    @Override
    public String stringValue() {
        return String.valueOf( m_val );
    }

    @Override
    public void setValue( int value ) throws XDataException {
        m_val = value;
    }

    @Override
    public void setValue( long value ) throws XDataException {
        m_val = value;
    }

    @Override
    public void setValue( float value ) throws XDataException {
        m_val = value;
    }

    @Override
    public void setValue( double value ) throws XDataException {
        m_val = value;
    }

    @Override
    public void setValue( String value ) throws XDataException {
        try {
            // Text that fails to parse, including a null string, is reported as
            // VALUE_CANT_TO_TYPE, and the old value stays if XData.error returns.
            m_val = Double.parseDouble( value );
        }
        catch ( final Exception e ) {
            XData.error( "VALUE_CANT_TO_TYPE", new Object[] { value, getTypeName() } );
        }
    }

    @Override
    public void setValue( boolean value ) throws XDataException {
        m_val = value ? 1 : 0;
    }

    @Override
    public void setValue( Date value ) throws XDataException {
        // Dates have no numeric form here, so any Date sets the value to 0.
        m_val = 0;
    }

    @Override
    public void setValue( Node value ) throws XDataException {
        setValue( XNode.getStringFromNode( value ) );
    }

    @Override
    public void setValue( Object value ) throws XDataException {
        setValue( value.toString() );
    }

    @Override
    public void setValue( XData value ) throws XDataException {
        m_val = value.doubleValue();
    }

    @Override
    public boolean equals( XData obj ) throws XDataException {
        if ( obj.isNode() ) {
            return obj.equals( this );
        }
        // Uses a plain == comparison, so a NaN value never equals anything and 0.0 equals -0.0.
        return m_val == obj.doubleValue();
    }

    @Override
    public XDataSet extendDataSet( int length ) {
        final double[] result = new double[length];
        for ( int i = 0; i < length; i++ ) {
            result[i] = m_val;
        }
        return new XDoubleSet( result );
    }

}
