/*
 * Represents a parameter entity reference in a DTD, built either by reading a name and a required
 * ';' from a reader or from a given name. getEntityDecl resolves that name through the owning DTD,
 * and getXML writes it back as "%name;".
 */
package com.belratia.jxp.dtd;

import com.belratia.common.io.XReader;
import com.belratia.common.lang.DataTypeDecl;

/**
 * Parameter entity reference ( %name; ) node.
 */
public class PERefDeclNode implements PERefDecl
{
  /** Entity Name */
  String entityName = null;

  /** Input stream on importing contents. */
  private XReader in = null;

  /** Maintain parent document object */
  DTDDecl dtd = null;

  private PERefDeclNode() {}

  PERefDeclNode( DTDDecl dtd, XReader in )
	throws DTDException
  {
    this.dtd = dtd;
    this.in = in;

    entityName = in.peekXmlName();
    if( entityName == null )
      DTDDocument.fatal( "NEED_ENTITY_REF", in, "%" );

    if( !in.peekc( ';' ))
      DTDDocument.fatal( "INVALID_ENTITY_REF", in, new Object[] { entityName, ";" } );

    // The reader is used only while the constructor parses, so it is released afterwards.
    this.in = null;
  }

  public PERefDeclNode( DTDDecl dtd, String entityName )
  {
    this.dtd = dtd;
    this.entityName = entityName;
  }

  public String getNodeName() { return entityName; }

  public String getNodeTypeName() { return "PERef"; }

  /**
   * Return EntityDecl object
   */
  public EntityDecl getEntityDecl()
  {
    if( dtd == null ) return null;
    EntityDecl et = dtd.getEntityDecl( entityName );
    if( et != null )
      return et;

    // When the direct lookup misses, the scan returns the first entity declaration with this name
    // whose parameter flag is set; general entities of the same name are skipped.
    DeclNodeList nodes = dtd.getAllDeclNode();
    int n = nodes.getLength();
    DeclNode node;
    for( int i=0; i<n; i++ ) {
      node = nodes.item( i );
      if( node.getNodeType() == ENTITY_DECL ) {
	if( entityName.equals( node.getNodeName() )) {
	  if( ((EntityDecl)node).getPeDecl() )
	    return (EntityDeclNode)node;
	}
      }
    }

    return null;
  }

  public PERefDecl cloneNode( boolean deep )
  {
    // The copy has no parent DTD, so getEntityDecl on it returns null.
    return new PERefDeclNode( null, entityName );
  }

  /**
   * Link to Parent Node
   */
  public DeclNode getParentDecl() { return null; }

  public int getNodeType() { return PEREF_DECL; }

  public DataTypeDecl getDataTypeDecl() { return null; }

  public String getXML()
  {
    return "%" + entityName + ";";
  }

  public String toString()
  {
    return getXML();
  }

  /**
   * Link to Parent Schema Node
   */
  public DeclNode getOwner()
  {
    return dtd;
  }

}
