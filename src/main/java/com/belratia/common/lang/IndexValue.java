/*
 * Pairs a position with a comparable value so sorting orders by value while the original index is
 * kept; rise selects ascending order when true and descending when false.
 */
package com.belratia.common.lang;

/**
 * A class to store index and a value.
 *
 */

class IndexValue implements Comparable
{
  int  index;
  Comparable value;
  boolean rise;

  public IndexValue( int index, Comparable value, boolean rise )
  {
    this.index = index;
    this.value = value;
    this.rise  = rise;
  }

  public int compareTo( Object o )
  {
    // Only the values are compared, and descending order negates their result.
    if ( rise )
      return value.compareTo(((IndexValue)o).getValue());
    else
      return -value.compareTo(((IndexValue)o).getValue());
  }

  public int getIndex()
  {
    return index;
  }

  public Comparable getValue()
  {
    return value;
  }
}
