package com.belratia.jxp.xsd;

import com.belratia.common.io.XReader;
import com.belratia.common.lang.DataTypeDecl;

import java.util.Vector;

/**
 * XsdNotationDecl implementation class
 */
public class XsdNotationDeclNode implements XsdNotationDecl {
	String notationName; /* The notation's name, often associated with a processor. */
	String publicId;	 /* The public identifier for this notation. Optional. */
	String systemId;	 /* The system identifier for this notation. Optional. */	

	XSDDecl xsd = null;
	XsdChildren children = null;
	XsdDeclNode parent = null; /* parent node */

  XsdDeclNode owner; /* owner document */
  int type = 0;
  /**
   * These repeat the interface constants with the same values, so comparisons may use either.
   */
  public  static final int SYSTEM = 1;
  public  static final int PUBLIC = 2;

	/**
	 * The reader is held only while a constructor parses. It is cleared afterwards so the node
	 * keeps no input.
	 */
	private XReader in;

  /**
   * Used only by cloneNode, which fills the fields itself.
   */
  private XsdNotationDeclNode() {}

	/**
	 * Parses contents of the form PUBLIC "pub" "sys" or SYSTEM "sys". A null notationContents
	 * throws NullPointerException at toCharArray.
	 */
	XsdNotationDeclNode(XSDDecl xsd, String notationName, String notationContents)
    throws XSDException 
	{
    this.xsd = xsd;
    this.notationName = notationName;

    // make a temporary reader
		in = XReader.createReader(notationContents.toCharArray(), null);

		// The result is not checked. Contents starting with neither SYSTEM nor PUBLIC leave type
		// at 0 and both identifiers null.
		parseNotationDecl();
	
		in = null; // nothing left
	}

	/*
	* <!NOTATION NDATA_Declaration_Name (Name :=)
	* 			SYSTEM UNREF_SystemLiteral
	* 			|  PUBLIC URN_PubidLiteral SystemLiteral? > RBTEXT TEXT_Data_Characters
	*/
	XsdNotationDeclNode(XSDDecl xsd, XReader in) throws XSDException 	{
		this.xsd = xsd;
		this.in = in;

		/* xml name */
		notationName = in.peekXmlName();
		// The name must be followed by whitespace before the keyword. A missing name and missing
		// whitespace are both reported as NEED_NOTATION_NAME.
		if (notationName != null) {
			 if(!in.peekWhitespace()){
				 XSDDocument.fatal("NEED_NOTATION_NAME", in);
			 }
			 parseNotationDecl();
		} else {
			XSDDocument.fatal("NEED_NOTATION_NAME",in);
		}
		this.in = null; // nothing left
	}

  /*
  * Construct a notation declaration
  */
  public XsdNotationDeclNode(XSDDecl xsd, String notationName, String publicId, String systemId)
  {
    this.xsd = xsd;
    this.notationName = notationName;

    this.publicId = publicId;
    this.systemId = systemId;

    // A null or empty public id yields SYSTEM, so passing "" or null builds a system-only
    // notation.
    if(publicId==null){
      type = SYSTEM;
    }else{
      if(publicId.equals("")){
        type = SYSTEM;
      }else{
        type = PUBLIC;
      }
    }
  }

	/*
	* internal parse
	* <!NOTATION NDATA_Declaration_Name (Name :=)
	* 			SYSTEM UNREF_SystemLiteral
	* 			|  PUBLIC URN_PubidLiteral SystemLiteral? > RBTEXT TEXT_Data_Characters
	*/
	private boolean parseNotationDecl() throws XSDException 
	{
		// Leading whitespace is optional, so the result is ignored.
		in.peekWhitespace();

		if (in.peek("SYSTEM")) {
			type = SYSTEM;
			if(!in.peekWhitespace()){
				 XSDDocument.fatal("NEED_SYSTEMID", in);
			 }
			// SYSTEM requires a quoted literal after whitespace. The method's result is whether
			// that literal was found.
			return parseSystemLiteral();
		}
		
		if (in.peek("PUBLIC")) {
			type = PUBLIC;
			if(!in.peekWhitespace()){
				 XSDDocument.fatal("NEED_PUBLICID", in);
			 }
			if (!parsePubidLiteral()) {
				XSDDocument.fatal("NEED_PUBLICID", in);
			}

			// After PUBLIC the system literal is optional and is tried only when whitespace
			// follows the public id. PUBLIC succeeds even without it.
			if (in.peekWhitespace()) {
			// get an optional system literal after whitespace
				parseSystemLiteral();
			}
			return true;
		}
		return false;
	}

	/*
	* internal parse of the quoted system literal
	*/
	private boolean parseSystemLiteral() throws XSDException {
		systemId = in.peekQuotedString();
		// A null result means no quoted literal was found at the reader position.
		if (systemId == null) {
			XSDDocument.fatal("NEED_SYSTEMID", in);
		}
		return (systemId != null);
	}

	/*
	* internal parse of the quoted public id literal
	*/
	private boolean parsePubidLiteral() throws XSDException {
		publicId = in.peekQuotedString();
		if (publicId == null) {
			XSDDocument.fatal("NEED_SYSTEMID", in);
		}
		return (publicId != null);
	}
	
	/*
	*  Return a copy of this notation declaration.
	* @param deep Unused
	* @return XsdNotationDecl object
	*/
  public XsdNotationDecl cloneNode(boolean deep) 
	{
		// Only the name, the type and the two identifiers are copied. The copy has no schema,
		// children or parent, and deep is ignored.
		XsdNotationDeclNode edecl = new  XsdNotationDeclNode();
		edecl.notationName = this.notationName;
		edecl.type = this.type;
		edecl.publicId = this.publicId;
		edecl.systemId = this.systemId;
		return edecl;
	}

 /**
   * return null
   * @return DataTypeDecl
   */
  public DataTypeDecl getDataTypeDecl() {
    return null;
  }


	public String getNodeTypeName() 
	{
		return "Notation";
	}

	public String getNodeName() 
	{
		return this.notationName;
	}

  /**
   *  Returns the public identifier of this notation. If the
   * public identifier was not specified, this is <code>null</code>.
   */
  public String getPublicId()
	{
		return publicId;
	}

  /**
   *  Returns the system identifier of this notation. If the
   * system identifier was not specified, this is <code>null</code>.
   */
  public String getSystemId()
	{
		return systemId;
	}

  /* (non-Javadoc)
   * @see com.belratia.jxp.xsd.XsdNotationDecl#getType()
   */
  public int getType()
	{
		return type;
	}

  /* (non-Javadoc)
   * @see com.belratia.jxp.xsd.XsdDeclNode#getNodeType()
   */
  public int getNodeType()
	{
		return XSD_NOTATION_DECL;
	}	


  /* (non-Javadoc)
   * @see com.belratia.jxp.xsd.XsdDeclNode#getParentDecl()
   */
  public XsdDeclNode getParentDecl(){
    return parent;
  }

	
	public String getXML() {
		String typeRefbaseName = "";
		String prefix = "";
		StringBuffer sb = new StringBuffer(); 	
	  
		if(xsd!=null){
	 		prefix = xsd.getSchemaPrefix(true);
		}

		// Each non-empty attribute is written with a trailing space. For example, name "AAA" and
		// public "SDF" with no schema give <notation name="AAA"  public="SDF" /> and a newline.
		sb.append("<"+prefix+"notation");
    
    // name
  	if(notationName!=null && !notationName.equals("")) {
	  	sb.append(" name=\""+notationName+"\" ");
    }
  	if(publicId!=null && !publicId.equals("")) {
      sb.append(" public=\""+publicId+"\" ");
    }
    // system
  	if(systemId!=null && !systemId.equals("")) {
      sb.append(" system=\""+systemId+"\" ");
    }
    
    
  	if(hasChildren()==true){
	  	sb.append(">\n");
      Vector childList = children.getChildrenList();
      int n = childList.size();
      for(int i=0;i<n;i++){
        XsdDeclNode node = (XsdDeclNode)(childList.elementAt(i));
        sb.append(node.toString());
      }
      sb.append("</"+prefix+"notation>\n");
  	}else{
	  sb.append("/>\n");
	}
  									
		return sb.toString();
	
}

  public String toString() 
	{
    return getXML();
  }

	private String getContents() {
		if(type==XsdNotationDecl.SYSTEM) {
			return "system \"" + systemId + "\"";
		} else if(type==XsdNotationDecl.PUBLIC) {
			String s = "public \"" + publicId + "\"";
			if(systemId != null) {
				return s + " \"" + systemId + "\"";
			} else {
				return s;
			}
		}
		return null;
	}
	
  /* (non-Javadoc)
   * @see com.belratia.jxp.xsd.XsdDeclNode#getOwner()
   */
  public XsdDeclNode getOwner() 
	{
    // The owner is the schema passed at construction, which may be null.
    return xsd;
  }

  /* (non-Javadoc)
   * @see com.belratia.jxp.xsd.XsdDeclNode#setParentDecl(com.belratia.jxp.xsd.XsdDeclNode)
   */
  public void setParentDecl(XsdDeclNode node)
	{
    this.parent = node;
  }

  /* (non-Javadoc)
   * @see com.belratia.jxp.xsd.XsdDeclNode#getChildren()
   */
  public XsdChildren getChildren(){
    return children;
  }
  /* (non-Javadoc)
   * @see com.belratia.jxp.xsd.XsdDeclNode#setChildren(com.belratia.jxp.xsd.XsdChildren)
   */
  public void setChildren(XsdChildren children)
	{
    this.children = children;
  }
  /**
   * Determines if this node has a children list
   * @return <code>boolean</code>
   */
  public boolean hasChildren()
	{
    if(children!=null){
      Vector childList = children.getChildrenList();
      if(childList.size()>0){
        return true;
      }else{
        return false;
      }
    }else{
      return false;
    }
  }


/**
 * Main
 * @param argv command line.
 */
public static void main(String argv[])
{
  try{
    // Parses a PUBLIC notation with a system literal and prints its markup. The schema is null, so
    // no prefix appears.
    XsdNotationDeclNode	 el = new XsdNotationDeclNode(null,"AAA", "PUBLIC \"SDF\"  \"http://schemas.example/a.xml\"");
    System.out.println(el.getXML());
  }catch(XSDException e){
    System.out.println(e.getMessage());
  }
}

}
