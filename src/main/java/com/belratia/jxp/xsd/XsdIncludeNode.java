/*
 * Represents an include declaration of a schema as a node with a schema location, an optional
 * included document, optional children and a parent link, and renders it back to XML. getXML
 * prefixes the tag with the owning schema's prefix and writes schemaLocation when it is set. It
 * then either self-closes the tag or writes each child's toString between open and close tags.
 * toString delegates to getXML, and getNodeName reuses the schema location, so a node without a
 * location has a null name.
 */
package com.belratia.jxp.xsd;

import com.belratia.common.lang.DataTypeDecl;

import java.util.Vector;

/**
 * xsd:include
 */
public class XsdIncludeNode implements XsdInclude{
  String schemaLocation=null;
  XsdChildren children = null;
  XsdDeclNode parent = null; /* parent node */
  /**
   * Included document; it is stored for callers only and is never read when rendering.
   */
  XSDDocument includeXsd = null;
  /**
   * Owning schema, consulted only for the tag prefix; when it is null the tag is written without a
   * prefix.
   */
  XSDDecl xsd = null;

  /* include */
  public XsdIncludeNode(XSDDecl xsd, String schemaLocation)
  {
      this.xsd = xsd;
      this.schemaLocation = schemaLocation;
  }

  /* (non-Javadoc)
  * @see com.belratia.jxp.xsd.XsdInclude#setSchemaLocation(java.lang.String)
  */
  public void setSchemaLocation(String schemaLocation)
  {
      this.schemaLocation = schemaLocation;
  }

  /* (non-Javadoc)
  * @see com.belratia.jxp.xsd.XsdInclude#getSchemaLocation()
  */
  public String getSchemaLocation()
  {
      return schemaLocation;
  }

  /**
   * Set xsd document.
   * @param XSDDoc xsd document
   */
  public void setIncludeXsd(XSDDocument XSDDoc)
  {
      includeXsd = XSDDoc;
  }

  /**
   *  Returns the included xsd document.
   * @return the included xsd document.
   */
  public XSDDocument  getIncludeXsd()
  {
      return includeXsd;
  }

  /* (non-Javadoc)
   * @see com.belratia.jxp.xsd.XsdInclude#getChildren()
   */
  public  XsdChildren getChildren()
  {
      return children;
  }
  /* (non-Javadoc)
   * @see com.belratia.jxp.xsd.XsdDeclNode#setChildren(com.belratia.jxp.xsd.XsdChildren)
   */
  public void setChildren(XsdChildren children)
  {
      this.children = children;
  }

  /* (non-Javadoc)
   * @see com.belratia.jxp.xsd.XsdInclude#hasChildren()
   */
  public boolean hasChildren()
  {
    // A null children object and an empty list both count as no children, which makes getXML emit
    // a self-closing tag.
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

  public int getNodeType()
  {
      return XSD_INCLUDE_DECL;
  }

  public String getNodeName()
  {
      return schemaLocation;
  }

  public DataTypeDecl getDataTypeDecl()
  {
      return null;
  }

  public XsdDeclNode getParentDecl()
  {
      return parent;
  }
  public void setParentDecl(XsdDeclNode node)
  {
      parent = node;
  }
  
  public XsdDeclNode getOwner()
  {
      // Always returns null, even when a schema was passed to the constructor; only the xsd field
      // ties this node to a schema.
      return null;
  }

  public String toString()
  {
    return getXML();
  }
  
  public String getNodeTypeName()
  {
     return "Include";
  }
  
  public String getXML()
  {
    StringBuffer sb = new StringBuffer(); 	

    // Example: prefix "xs:" and location "b.xsd" with no children yield a self-closing xs:include
    // element with schemaLocation="b.xsd", then a newline; a null location drops the attribute
    // entirely.
    String prefix = "";
    if(xsd!=null){
      prefix = xsd.getSchemaPrefix(true);
    }
    sb.append("<"+prefix+"include");
    if(schemaLocation!=null){
      sb.append(" schemaLocation=\"");
      sb.append(schemaLocation);
      sb.append("\"");
    }

    if(hasChildren()==true){
      sb.append(">\n");
      Vector childList = children.getChildrenList();
      int n = childList.size();
      for(int i=0;i<n;i++){
        XsdDeclNode node = (XsdDeclNode)(childList.elementAt(i));
        sb.append(node.toString());
      }
      sb.append("</"+prefix+"include>\n");
    }else{
      sb.append("/>\n");
    }

    return sb.toString();
  }

}
