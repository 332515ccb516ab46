package com.belratia.jxp.dtd;

/**
 * Notation ( <!NOTAION ...> ) Node
 * 
 */
public interface NotationDecl extends DeclNode
{
  /** System ID ValueType */
  public static final int SYSTEM	= 1;

  /** Public ID ValueType */
  public static final int PUBLIC	= 2;

  /**
   * Returns the copy typed as a notation, so callers need no cast.
   */
  public NotationDecl cloneNode( boolean deep );

  public String getPublicId();

  /**
   * Returns system ID name
   */
  public String getSystemId();

  /**
   * Returns the value type ( SYSTEM or PUBLIC )
   */
  public int getType();

}
