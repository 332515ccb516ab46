package com.belratia.jxp.dtd;

import com.belratia.common.io.XReader;
import com.belratia.common.lang.DataTypeDecl;

/**
 * Notation ( <!NOTAION ...> ) Node
 * 
 */
public class NotationDeclNode implements NotationDecl
{
  String notationName;
  String systemId;
  String publicId;
  DTDDecl dtd = null;

  int type = 0;

  /** System ID ValueType */
  public static final int SYSTEM	= 1;

  /** Public ID ValueType */
  public static final int PUBLIC	= 2;

  /** Input stream on importing contents. */
  private XReader in;


  /**
   * Used only by cloneNode.
   */
  private NotationDeclNode() {}

  /**
   * Create Instance.
   *
   * @param dtd the Parent Schema obj
   * @param notationName the Entity name
   * @param notationContents the String contents
   */
  NotationDeclNode( DTDDecl dtd, String notationName, String notationContents )
    throws DTDException
  {
    // Fields are set before parsing so that error reports can name the notation.
    this.dtd = dtd;
    this.notationName = notationName;

    in = XReader.createReader( notationContents.toCharArray(), null );
    parseNotationDecl();
    in = null;
  }

  /**
   * Assume to import notation declaration.
   *
   * @param	in	the XML data string buffer
   */
  NotationDeclNode( DTDDecl dtd, XReader in )
	throws DTDException
  {
    this.dtd = dtd;
    this.in = in;

    // The name must be followed by whitespace before SYSTEM or PUBLIC.
    notationName = in.peekXmlName();
    if( notationName != null ) {
      if( !in.peekWhitespace() )
	DTDDocument.fatal( "NEED_NOTATION_NAME", in );
      parseNotationDecl();
    } else {
      DTDDocument.fatal( "NEED_NOTATION_NAME", in );
    }

    this.in = null;
  }

  /**
   * Create instance
   *
   * @param notationName the name of notation
   * @param publicId the Public ID name
   * @param systemId the system ID name
   */
  public NotationDeclNode( DTDDecl dtd, String notationName, String publicId, String systemId )
  {
    this.dtd = dtd;
    this.notationName = notationName;
    this.publicId = publicId;
    this.systemId = systemId;

    // A null or empty public ID both mean SYSTEM, so ("n", "", "a.dtd") prints as SYSTEM "a.dtd".
    if( this.publicId == null )
      type = SYSTEM;
    else if( this.publicId.equals( "" ))
      type = SYSTEM;
    else
      type = PUBLIC;
  }

  /**
   * PRIVATE: Import notation contents (Public ID, System ID).
   */
  private boolean parseNotationDecl()
    throws DTDException
  {
//    ---  DTD Parse  ------------------
//    	content ::= name ws type
//    	type    ::= ( 'SYSTEM' {t} SystemLiteral )
//    		   | ( 'PUBLIC' {t} PubidLiteral [{t} SystemLiteral] )
//    ----------------------------------

    in.peekWhitespace();

    if( in.peek( "SYSTEM" )){
      type = SYSTEM;
      if( !in.peekWhitespace() )
	DTDDocument.fatal( "NEED_SYSTEMID", in );
      return parseSystemLiteral();
    } else if( in.peek( "PUBLIC" )){
      type = PUBLIC;
      if( !in.peekWhitespace() )
	DTDDocument.fatal( "NEED_PUBLICID", in );
      if( !parsePubidLiteral() )
	DTDDocument.fatal( "NEED_PUBLICID", in );

      // The system literal after PUBLIC is optional and is read only when whitespace follows the
      // public literal.
      if( in.peekWhitespace() )
	parseSystemLiteral();

      return true;
    }

    // With neither keyword, type stays 0 and getContents returns null.
    return false;
  }

  private boolean parseSystemLiteral()
    throws DTDException
  {
    systemId = in.peekQuotedString();
    if( systemId == null )
      DTDDocument.fatal( "NEED_SYSTEMID", in );

    return (systemId != null);
  }

  private boolean parsePubidLiteral()
    throws DTDException
  {
    publicId = in.peekQuotedString();
    if( publicId == null )
      DTDDocument.fatal( "NEED_SYSTEMID", in );

    return (publicId != null);
  }

  public NotationDecl cloneNode( boolean deep )
  {
    // The copy keeps dtd null.
    NotationDeclNode edecl = new NotationDeclNode();
    edecl.type = type;
    edecl.notationName = notationName;
    edecl.publicId = publicId;
    edecl.systemId = systemId;
    return edecl;
  }

  public DataTypeDecl getDataTypeDecl() { return null; }

  public String getNodeTypeName() { return "Notation"; }

  public String getNodeName() { return notationName; }

  public String getPublicId() { return publicId; }

  public String getSystemId() { return systemId; }

  public int getType() { return type; }

  /**
   * Notation node type code.
   */
  public int getNodeType() { return NOTATION_DECL; }

  /**
   * Link to Parent Node
   */
  public DeclNode getParentDecl() { return null; }

  public String getXML()
  {
    return "<!NOTATION " + notationName + " " + getContents() + ">";
  }

  public String toString()
  {
    return getXML();
  }

  /**
   * Literals are always wrapped in double quotes, with no switch to single quotes.
   */
  private String getContents()
  {
    if( type == SYSTEM )
      return "SYSTEM \"" + systemId + "\"";
    else if( type == PUBLIC ) {
      String s = "PUBLIC \"" + publicId + "\"";
      if( systemId != null ) s += " \"" + systemId + "\"";
      return s;
    }
    return null;
  }

  /**
   * Link to Parent Schema Node
   */
  public DeclNode getOwner()
  {
    return dtd;
  }

  public static void main( String argv[] )
  {
    try {
      NotationDeclNode el = new NotationDeclNode
	( null, "AAA", "PUBLIC \"SDF\"  \"http://dtd.example/a.xml\"" );
      System.out.println( el.getXML() );
    } catch ( DTDException e ) {
System.out.println( e.getMessage() );
    }
  }
 
}
