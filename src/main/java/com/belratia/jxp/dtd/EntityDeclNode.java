package com.belratia.jxp.dtd;

import com.belratia.common.io.Debug;
import com.belratia.common.io.XReader;
import com.belratia.common.lang.DataTypeDecl;

/**
 * Class for Entity Declaration
 * 
 */
public class EntityDeclNode implements EntityDecl
{
  /** Entity Name */
  String entityName = null;

  /** Entity value */
  String entityValue = null;

  /** Public ID */
  String publicId = null;

  /** System ID */
  String systemId = null;

  /** Notation Name (NDATA) */
  String notationName = null;

  /** Entity type */
  int type = ENTITYVALUE;

  /** Parameter Entity flag */
  boolean pedecl = false;

  /** Entity type definition - Normal Entity */
  public static final int ENTITYVALUE	= 0;

  /** Entity type definition - System ID */
  public static final int SYSTEM	= 1;

  /** Entity type definition - Public ID */
  public static final int PUBLIC	= 2;

  /** Input stream on importing contents. */
  private XReader in = null;

  /** Maintain parent document object */
  DTDDecl dtd = null;

  /** The external D.T.D. obj */
  private DTDDecl externalDTD = null;

  /**
   * Constructor.
   */
  private EntityDeclNode() {}

  /**
   * Create instance.
   *
   * @param	dtd	the Parent D.T.D. obj
   * @param	entityName	the Entity name
   * @param	entityDef	the String contents of importing this entity
   */
  EntityDeclNode( DTDDecl dtd, String entityName, String entityDef )
	throws DTDException
  { this( dtd, entityName, entityDef, false ); }

  /**
   * Create instance.
   *
   * @param	dtd	the Parent D.T.D. obj
   * @param	entityName	the Entity name
   * @param	entityDef	the String contents of importing this entity
   * @param	peDecl true is this entity is for PERef
   */
  EntityDeclNode( DTDDecl dtd, String entityName, String entityDef, boolean peDecl )
	throws DTDException
  {
    // Fields are set before parsing because parseEntityDecl reads pedecl and entityName.
    this.dtd = dtd;
    this.entityName = entityName;
    this.pedecl = peDecl;

    in = XReader.createReader( entityDef.toCharArray(), null );
    // The reader exists only while parsing and is dropped once the declaration has been read.
    parseEntityDecl();
    in = null;
  }

  /**
   * Assume to import entity declaration syntex
   *
   * @param	in	the XML data string buffer
   */
  EntityDeclNode( DTDDecl dtd, XReader in )
	throws DTDException
  {
    this.dtd = dtd;
    this.in = in;

    // A leading '%' marks a parameter entity, and whitespace must separate it from the name.
    pedecl = in.peekc( '%' );
    if( pedecl ) {
      if( !in.peekWhitespace() )
	DTDDocument.fatal( "NEED_ENTITY_REF", in, "%" );
    }

    // The name must be followed by whitespace before the definition starts.
    entityName = in.peekXmlName();
    if( entityName != null ) {
      if( !in.peekWhitespace() )
	DTDDocument.fatal( "NEED_ENTITY_NAME", in );
      parseEntityDecl();
    } else {
      DTDDocument.fatal( "NEED_ENTITY_NAME", in );
    }
    // The caller's reader is not kept after the constructor returns.
    this.in = null;
  }

  /**
   * Create Entity value
   */
  public EntityDeclNode( DTDDecl dtd, String entityName, boolean pedecl, String entityValue )
  {
    // Builds an inline-value entity directly, with no parsing.
    this.dtd = dtd;
    this.entityName = entityName;
    this.type = ENTITYVALUE;
    this.pedecl = pedecl;
    this.entityValue = entityValue;
  }

  /**
   * Create Entity value
   * <B>When MAKE PUBLIC Entity, ALWAYS SET SystemID</B><br>
   */
  public EntityDeclNode( DTDDecl dtd, String entityName, boolean pedecl, String publicId, String systemId, String notationName )
  {
    this.dtd = dtd;
    this.entityName = entityName;
    // Only a null public ID gives SYSTEM, so an empty string still counts as PUBLIC here.
    if( publicId == null ) this.type = SYSTEM;
    else this.type = PUBLIC;
    this.publicId = publicId;
    this.pedecl = pedecl;
    this.systemId = systemId;
    this.notationName = notationName;
  }

  public String getNodeName() { return entityName; }

  public String getPublicId() { return publicId; }

  public String getSystemId() { return systemId; }

  public String getNotationName() { return notationName; }

  public int getType() { return type; }

  public boolean getPeDecl() { return pedecl; }

  public String getEntityValue() { return entityValue; }

 /**
  * Replace parameter refernce including in Entity value contents.
  */
  public void repleaceEntity()
    throws DTDException
  {
    // Only inline values are rewritten; external entities, detached nodes and null values are left
    // as they are.
    if( type != ENTITYVALUE ) return;
    if( dtd == null ) return;
    if( entityValue == null ) return;

    // Example: "a%x;b" with x declared as "Q" becomes "aQb", and an undeclared x stays as "%x;".
    int pos1 = entityValue.indexOf( "%" );
    if( pos1 < 0 ) return;

    StringBuffer sb = new StringBuffer();
    EntityDecl decl;
    int pos = 0;
    while( pos1 >= 0 ) {
      sb.append( entityValue.substring( pos, pos1 ));
      pos = pos1 + 1;
      pos1 = entityValue.indexOf( ";", pos );    
      // With no ';' left, or an empty name as in "%;", the rest from the '%' on is kept as it is and
      // the scan stops.
      if( pos1 <= pos ) {
	pos--;
	break;
      }
      String entity = entityValue.substring( pos, pos1 );
      // This is a single pass: inserted values are not scanned again, so references inside them
      // stay unexpanded.
      decl = dtd.getEntityDecl( entity );
      if( decl != null ){
	sb.append( decl.getEntityValue() );
      } else {
	sb.append( "%" );
	sb.append( entity );
	sb.append( ";" );
      }
      pos = pos1 + 1;
      pos1 = entityValue.indexOf( "%", pos );    
    }
    sb.append( entityValue.substring( pos ));
    
    entityValue = sb.toString();
  }

  /**
   * PRIVATE: Import entity definition.
   * Reads the external ID (Public ID, System ID, Notation Name)
   * or the inline entity contents.
   */
  private boolean parseEntityDecl()
    throws DTDException
  {
    // Leading whitespace is optional here, so the result is ignored.
    in.peekWhitespace();

    if( pedecl ) {
      if( entityName == null ) return false;

      //
      // Parameter Entity(External Subset)
      // PEDecl		::= 'PUBLIC' ws PubidLiteral ws ... System Literal
      //		  | 'SYSTEM' ws SystemLiteral
      //		  | EntityValue
      //
      if( parseExternalID() ) {
	return true;
      } else {
	return parseEntityvalue();
      }
    } else {
      //
      // GE Entity : External Subset
      //
      if( parseExternalID() ) {
	// Whitespace is required before NDATA; without it the declaration ends with no notation name.
	if( !in.peekWhitespace() )
	  return true;

	//
	// NDATA
	//
	if( in.peek( "NDATA" )){
	  // NDATA is read only for general entities; the parameter-entity branch never looks for it.
	  if( !in.peekWhitespace() )
	    DTDDocument.fatal( "NEED_NOTATION_NAME", in );
	  notationName = in.peekXmlName();
	  if( notationName == null )
	    DTDDocument.fatal( "NEED_NOTATION_NAME", in );
	} else {
	  notationName = null;
	}
      } else {
	//
	// GE Entity : Internal Subset
	//
	return parseEntityvalue();
      }
    }

    return true;
  }

  private boolean parseEntityvalue()
    throws DTDException
  {
    type = ENTITYVALUE;
    // A null result means no quoted literal was found at this point.
    entityValue = in.peekQuotedString();
    if( entityValue == null )
      DTDDocument.fatal( "INVALID_ENTITY_V", in, entityName );

    return true;
  }

  /**
   * PRIVATE: Analize ExternalID
   */
  private boolean parseExternalID()
    throws DTDException
  {
    // The type is set as soon as a keyword matches, before its literals are read.
    if( in.peek( "SYSTEM" )) {		// SYSTEM
      type = SYSTEM;
      if( !in.peekWhitespace() )
	DTDDocument.fatal( "NEED_SYSTEMID", in );
      return parseSystemLiteral();
    } else if( in.peek( "PUBLIC" )) {	// PUBLIC
      type = PUBLIC;
      if( !in.peekWhitespace() )
	DTDDocument.fatal( "NEED_PUBLICID", in );

      // PUBLIC needs both a public and a system literal here, unlike notation declarations.
      if( !parsePubidLiteral() )
	DTDDocument.fatal( "NEED_PUBLICID", in );

      if( !in.peekWhitespace() )
	DTDDocument.fatal( "NEED_SYSTEMID", in );

      return parseSystemLiteral();
    }
    return false;
  }

  private boolean parseSystemLiteral()
    throws DTDException
  {
    // When this returns false, parseEntityDecl goes on to try an inline value instead.
    systemId = in.peekQuotedString();
    return (systemId != null);
  }

  private boolean parsePubidLiteral()
    throws DTDException
  {
    publicId = in.peekQuotedString();
    return (publicId != null);
  }

  public EntityDecl cloneNode( boolean deep )
  {
    // The names, value, IDs, type, parameter flag and parent D.T.D. are copied.
    EntityDeclNode edecl = new EntityDeclNode();
    edecl.entityName = entityName;
    edecl.type = type;
    edecl.pedecl = pedecl;
    edecl.dtd = dtd;
    edecl.entityValue = entityValue;
    edecl.publicId = publicId;
    edecl.systemId = systemId;
    edecl.notationName = notationName;
    return edecl;
  }

  /**
   * Link to Parent Node
   */
  public DeclNode getParentDecl() { return null; }

  /**
   * PERefDeclNode matches on this code to find entity declarations.
   */
  public int getNodeType() { return ENTITY_DECL; }

  public String getNodeTypeName() { return "Entity"; }

  public DataTypeDecl getDataTypeDecl() { return null; }

  public String getXML()
  {
    if( pedecl ) {
      return "<!ENTITY % " + entityName + " " + getContents() + ">";
    } else {
      return "<!ENTITY " + entityName + " " + getContents() + ">";
    }
  }

  public String toString()
  {
    return getXML();
  }

  private String getContents()
  {
    String quote;

    // A value containing '"' is wrapped in single quotes, so say "hi" is written as 'say "hi"'.
    if( type == ENTITYVALUE ) {
      if( entityValue == null ) return "\"null\"";
      if( entityValue.indexOf( "\"" ) >= 0 )
	quote = "'";
      else
	quote = "\"";
      return quote + entityValue + quote;
    }

    String s;
    if( type == SYSTEM ) {
      if( systemId == null ) {
	s = "SYSTEM \"null\"";
	return s;
      }
      if( systemId.indexOf( "\"" ) >= 0 )
	quote = "'";
      else
	quote = "\"";
	s = "SYSTEM " + quote + systemId + quote;
    } else {
      // PUBLIC always writes two literals, and the text "null" stands in for a missing one.
      if( publicId == null )
	s = "PUBLIC \"null\"";
      else {
	if( publicId.indexOf( "\"" ) >= 0 )
	  quote = "'";
	else
	  quote = "\"";
	s = "PUBLIC " + quote + publicId + quote;	
      }

      if( systemId == null )
	s += " \"null\"";
      else {
	if( systemId.indexOf( "\"" ) >= 0 )
	  quote = "'";
	else
	  quote = "\"";
	s += " " + quote + systemId + quote;	
      }
    }

    // NDATA is written only for general entities.
    if( !pedecl ) {
      if( notationName != null )
	s += " NDATA " + notationName;
    }

    return s;
  }

  /**
   * Get the External DTD object.
   */
  public DTDDecl getExternalDTD()
  {
    return externalDTD;
  }

  /**
   * Load exitenal DTD document if it has.
   */
  void loadExternalDTD()
  {
    externalDTD = null;

    String urlid = systemId;
    if( urlid == null ) return;
    if( dtd == null ) return;

    // A system ID is treated as absolute if it starts with '/' or '\', or contains ":/" or ":\".
    if( urlid.charAt( 0 ) != '/' &&
	urlid.charAt( 0 ) != '\\' &&
	urlid.indexOf( ":/" ) < 0 &&
	urlid.indexOf( ":\\" ) < 0 ) {
      String path = dtd.getURL();
      if( path == null )
	return;
      int k = path.lastIndexOf( "/" );
      if( k < 0 )
	k = path.lastIndexOf( "\\" );
      // When the only separator is at index 0, nothing is prepended.
      if( k > 0 ) {
	urlid = path.substring( 0, k +1 ) + urlid;
      }
    }

    DTDDocument externalDTD = new DTDDocument();
    // Load errors are printed rather than thrown, and parameter references are still resolved
    // afterwards.
    try {
      externalDTD.load( urlid );
    } catch (Exception e) {
      Debug.println( e );
    }
    externalDTD.resolveParameterRefrance();
    this.externalDTD = externalDTD;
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
      EntityDeclNode el = new EntityDeclNode
	( null, "AAA", "PUBLIC \"SDF\"  \"http://dtd.example/a.xml\"" );
      System.out.println( el.getXML() );
    } catch ( DTDException e ) {
System.out.println( e.getMessage() );
    }
  }
 
}
