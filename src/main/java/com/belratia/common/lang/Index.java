/*
 * Reads or writes one element or an inclusive range of the array held by another operand, as in
 * token[n] or token[n..m]. getData evaluates the indexed operand, returns it unchanged if it is
 * not an array, and otherwise works out the bounds and hands them to a per-type helper that copies
 * the selected elements. For one index the helper returns a scalar, and for a range it returns a
 * new set. setData follows the same path in reverse, writing elements of the given value into the
 * existing array at the indexed positions.
 */
package com.belratia.common.lang;

/**
 * Implementation class for Operand interface
 * correspondent to "token[number]", "token[number..number]".
 *
 */

public final class Index implements Operand
{
  /**
   * The operand whose value is indexed; min is the first index expression and max the last, or
   * null when only one index was given.
   */
  Operand orient;
  Operand min;
  Operand max;

  public Index( Operand orient, Operand min, Operand max )
  {
    this.orient = orient;
    this.min = min;
    this.max = max;
  }

  public int getType()
  {
    return INDEX;
  }

  public XData getData() throws XDataException
  {
    XData data = orient.getData();
    // A value that is not an array is returned unchanged, so indexing a scalar yields the scalar
    // itself, and min and max are never evaluated.
    if ( !data.isArray() ) return data;

    int minIndex = min.getData().intValue();
    int maxIndex;

    // With no max the range collapses to one element: [3] gives minIndex = maxIndex = 3.
    if ( max == null ) maxIndex = minIndex;
    else  maxIndex = max.getData().intValue();
    // Reversed bounds are swapped, so [5..2] reads the same elements as [2..5], in ascending
    // order; the helpers need minIndex <= maxIndex so that count is positive.
    if ( minIndex > maxIndex ) {
      int tmp = minIndex;
      minIndex = maxIndex;
      maxIndex = tmp;
    }

    int type = data.getType();
    switch ( type ) {
      case XData.XDATA_INT_SET:
        return intValue( data, minIndex, maxIndex );
      case XData.XDATA_LONG_SET:
        return longValue( data, minIndex, maxIndex );
      case XData.XDATA_FLOAT_SET:
        return floatValue( data, minIndex, maxIndex );
      case XData.XDATA_DOUBLE_SET:
        return doubleValue( data, minIndex, maxIndex );
      case XData.XDATA_BOOLEAN_SET:
        return booleanValue( data, minIndex, maxIndex );
      case XData.XDATA_STRING_SET:
        return stringValue( data, minIndex, maxIndex );
      case XData.XDATA_DATE_SET:
        return dateValue( data, minIndex, maxIndex );
      case XData.XDATA_OBJECT_SET:
        return objectValue( data, minIndex, maxIndex );
      case XData.XDATA_NODE_SET:
        return nodeValue( data, minIndex, maxIndex );
      default:
        // Array types without a case here are reported through XData.error; the null return below
        // is reached only if that call returns.
        XData.error( "CANT_INDEX", XData.getTypeName(type) );
    }
    return null;
  }

  public void setData( XData data ) throws XDataException
  {
    XData old = orient.getData();
    // When orient holds no array, its whole value is replaced by data and no index expression is
    // evaluated.
    if ( !old.isArray() ) {
      orient.setData( data );
      return;
    }

    int minIndex = min.getData().intValue();
    int maxIndex;

    if ( max == null ) maxIndex = minIndex;
    else  maxIndex = max.getData().intValue();
    if ( minIndex > maxIndex ) {
      int tmp = minIndex;
      minIndex = maxIndex;
      maxIndex = tmp;
    }

    // Dispatch uses the type of the existing array, so data is read with that array's element
    // accessor.
    int type = old.getType();
    switch ( type ) {
      case XData.XDATA_INT_SET:
        intValueSet( old, data, minIndex, maxIndex );
        break;
      case XData.XDATA_LONG_SET:
        longValueSet( old, data, minIndex, maxIndex );
        break;
      case XData.XDATA_FLOAT_SET:
        floatValueSet( old, data, minIndex, maxIndex );
        break;
      case XData.XDATA_DOUBLE_SET:
        doubleValueSet( old, data, minIndex, maxIndex );
        break;
      case XData.XDATA_BOOLEAN_SET:
        booleanValueSet( old, data, minIndex, maxIndex );
        break;
      case XData.XDATA_STRING_SET:
        stringValueSet( old, data, minIndex, maxIndex );
        break;
      case XData.XDATA_DATE_SET:
        dateValueSet( old, data, minIndex, maxIndex );
        break;
      case XData.XDATA_OBJECT_SET:
        objectValueSet( old, data, minIndex, maxIndex );
        break;
      case XData.XDATA_NODE_SET:
        nodeValueSet( old, data, minIndex, maxIndex );
        break;
      default:
        XData.error( "CANT_INDEX", XData.getTypeName(type) );
    }
  }

  XData booleanValue( XData data, int minIndex, int maxIndex ) throws XDataException
  {
    // A single index yields a scalar wrapper rather than a one-element set.
    if ( maxIndex == minIndex )
      return new XBoolean( data.booleanValue(minIndex) );

    // The range is inclusive: [2..4] gives count 3 and copies elements 2, 3 and 4 into res[0],
    // res[1] and res[2].
    int count = maxIndex - minIndex + 1;
    boolean res[] = new boolean[count];

    for ( int i = 0; i < count; i++ )
      res[i] = data.booleanValue(i + minIndex);

    return new XBooleanSet( res );
  }

  XData intValue( XData data, int minIndex, int maxIndex ) throws XDataException
  {
    // Same pattern as booleanValue, with int elements.
    if ( maxIndex == minIndex )
      return new XInteger( data.intValue(minIndex) );

    int count = maxIndex - minIndex + 1;
    int res[] = new int[count];

    for ( int i = 0; i < count; i++ )
      res[i] = data.intValue(i + minIndex);

    return new XIntegerSet( res );
  }

  XData longValue( XData data, int minIndex, int maxIndex ) throws XDataException
  {
    if ( maxIndex == minIndex )
      return new XLong( data.longValue(minIndex) );

    int count = maxIndex - minIndex + 1;
    long res[] = new long[count];

    for ( int i = 0; i < count; i++ )
      res[i] = data.longValue(i + minIndex);

    return new XLongSet( res );
  }

  XData floatValue( XData data, int minIndex, int maxIndex ) throws XDataException
  {
    if ( maxIndex == minIndex )
      return new XFloat( data.floatValue(minIndex) );

    int count = maxIndex - minIndex + 1;
    float res[] = new float[count];

    for ( int i = 0; i < count; i++ )
      res[i] = data.floatValue(i + minIndex);

    return new XFloatSet( res );
  }

  XData doubleValue( XData data, int minIndex, int maxIndex ) throws XDataException
  {
    if ( maxIndex == minIndex )
      return new XDouble( data.doubleValue(minIndex) );

    int count = maxIndex - minIndex + 1;
    double res[] = new double[count];

    for ( int i = 0; i < count; i++ )
      res[i] = data.doubleValue(i + minIndex);

    return new XDoubleSet( res );
  }

  XData stringValue( XData data, int minIndex, int maxIndex ) throws XDataException
  {
    if( maxIndex == minIndex )
      return new XString( data.stringValue(minIndex) );

    int count = maxIndex - minIndex + 1;
    String res[] = new String[count];

    for ( int i = 0; i < count; i++ )
      res[i] = data.stringValue(i + minIndex);

    return new XStringSet( res );
  }

  XData dateValue( XData data, int minIndex, int maxIndex ) throws XDataException
  {
    if( maxIndex == minIndex )
      return new XDate( data.dateValue(minIndex) );

    int count = maxIndex - minIndex + 1;
    java.util.Date res[] = new java.util.Date[count];

    for ( int i = 0; i < count; i++ )
      res[i] = data.dateValue(i + minIndex);

    return new XDateSet( res );
  }

  XData objectValue( XData data, int minIndex, int maxIndex ) throws XDataException
  {
    if( maxIndex == minIndex )
      return new XObject( data.objectValue(minIndex) );

    int count = maxIndex - minIndex + 1;
    Object res[] = new Object[count];

    for ( int i = 0; i < count; i++ )
      res[i] = data.objectValue(i + minIndex);

    XObjectSet tem = new XObjectSet( res );
    // The sliced set keeps the source's primitive element type so typing survives the copy.
    tem.elementType = data.getPrimitiveType();
    return tem;
  }

  XData nodeValue( XData data, int minIndex, int maxIndex ) throws XDataException
  {
    if( maxIndex == minIndex )
      return new XNode( data.nodeValue(minIndex) );

    int count = maxIndex - minIndex + 1;
    // Range elements are appended in index order to a fresh node list.
    NodeListImpl res = new NodeListImpl();

    for ( int i = 0; i < count; i++ )
      res.addNode( data.nodeValue(i + minIndex) );

    XNodeSet tem = new XNodeSet( res );
    // The declared type of the source node set is carried over to the slice; the cast holds
    // because this method is reached only for XDATA_NODE_SET.
    tem.typeDecl = ((XNodeSet)data).typeDecl;
    return tem;
  }

  void booleanValueSet( XData old, XData data, int minIndex, int maxIndex )
      throws XDataException
  {
    // data is read from 0 while old is written from minIndex: for [2..4], data elements 0, 1 and 2
    // go to old positions 2, 3 and 4, so data needs at least count elements.
    int count = maxIndex - minIndex + 1;
    for ( int i = 0; i < count; i++ )
      old.setValue( i + minIndex, data.booleanValue(i) );
  }

  void intValueSet( XData old, XData data, int minIndex, int maxIndex )
      throws XDataException
  {
    // Same offset mapping as booleanValueSet, using int elements.
    int count = maxIndex - minIndex + 1;
    for ( int i = 0; i < count; i++ )
      old.setValue( i + minIndex, data.intValue(i) );
  }

  void longValueSet( XData old, XData data, int minIndex, int maxIndex )
      throws XDataException
  {
    int count = maxIndex - minIndex + 1;
    for ( int i = 0; i < count; i++ )
      old.setValue( i + minIndex, data.longValue(i) );
  }

  void floatValueSet( XData old, XData data, int minIndex, int maxIndex )
      throws XDataException
  {
    int count = maxIndex - minIndex + 1;
    for ( int i = 0; i < count; i++ )
      old.setValue( i + minIndex, data.floatValue(i) );
  }

  void doubleValueSet( XData old, XData data, int minIndex, int maxIndex )
      throws XDataException
  {
    int count = maxIndex - minIndex + 1;
    for ( int i = 0; i < count; i++ )
      old.setValue( i + minIndex, data.doubleValue(i) );
  }

  void stringValueSet( XData old, XData data, int minIndex, int maxIndex )
      throws XDataException
  {
    int count = maxIndex - minIndex + 1;
    for ( int i = 0; i < count; i++ )
      old.setValue( i + minIndex, data.stringValue(i) );
  }

  void dateValueSet( XData old, XData data, int minIndex, int maxIndex )
      throws XDataException
  {
    int count = maxIndex - minIndex + 1;
    for ( int i = 0; i < count; i++ )
      old.setValue( i + minIndex, data.dateValue(i) );
  }

  void objectValueSet( XData old, XData data, int minIndex, int maxIndex )
      throws XDataException
  {
    int count = maxIndex - minIndex + 1;
    for ( int i = 0; i < count; i++ )
      old.setValue( i + minIndex, data.objectValue(i) );
  }

  void nodeValueSet( XData old, XData data, int minIndex, int maxIndex )
      throws XDataException
  {
    int count = maxIndex - minIndex + 1;
    for ( int i = 0; i < count; i++ ) {
      old.setValue( i + minIndex, data.nodeValue(i) );
    }
  }

  /**
   * The data type and reference come from the indexed operand, not from this index expression.
   */
  public Class getDataType()
  {
    return orient.getDataType();
  }

  /**
   * The body is empty, so the given type is ignored.
   */
  public void setDataType( Class datatype ) {};

  public String getReference()
  {
    return orient.getReference();
  }

  public String getEncoding()
  {
    // No encoding is given for an indexed value.
    return null;
  }

  /**
   * The body is empty, so the reference cannot be changed here.
   */
  public void setReference( String reference ) {};
}
