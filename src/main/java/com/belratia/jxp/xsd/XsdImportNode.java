/*
 * Represents one import declaration of a schema as a node that holds a namespace, a schema
 * location, an optional imported document and optional children, and renders it back to XML.
 * getXML builds the tag with the owning schema's prefix and writes each attribute that is not
 * null. It then either self-closes the tag or wraps the children's toString output. Because
 * toString delegates to getXML, children nest recursively.
 */
package com.belratia.jxp.xsd;

import com.belratia.common.lang.DataTypeDecl;

import java.util.Vector;

/**
 * xsd:import
 */
public class XsdImportNode implements XsdImport{
  String nameSpace=null;
  String schemaLocation=null;
  /**
   * Imported document; it is only stored and returned here, and getXML never reads it.
   */
  XSDDocument	importXsd = null;
  XsdChildren children = null;
  XsdDeclNode parent = null; /* parent node */
  /**
   * Owning schema, used only to fetch the tag prefix; when it is null the tag has no prefix.
   */
  XSDDecl xsd = null;

  /* import */
  public XsdImportNode(XSDDecl xsd,String nameSpace, String schemaLocation)
  {
      this.xsd = xsd;
      this.nameSpace = nameSpace;
      this.schemaLocation = schemaLocation;
  }

  public void setNameSpace(String nameSpace)
  {
      this.nameSpace = nameSpace;
  }
  public String getNameSpace()
  {
      return this.nameSpace;
  }

  public void setSchemaLocation(String schemaLocation)
  {
      this.schemaLocation = schemaLocation;
  }
  public String getSchemaLocation()
  {
      return this.schemaLocation;
  }

  public void setImportXsd(XSDDocument XSDDoc)
  {
      importXsd = XSDDoc;
  }
  public XSDDocument  getImportXsd()
  {
      return importXsd;
  }

  public  XsdChildren getChildren()
  {
      return children;
  }
  public void setChildren(XsdChildren children)
  {
      this.children = children;
  }

  /**
   * Returns false when no children object is set or its list is empty; getXML relies on this to
   * choose between a self-closing tag and an open/close pair.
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

  public int getNodeType()
  {
      return XSD_IMPORT_DECL;
  }

  public String getNodeName()
  {
      // The schema location doubles as the node name, so the name is null when no location was
      // given.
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
      return null;
  }

  public String toString()
  {
    return getXML();
  }
  public String getNodeTypeName()
  {
     return "Import";
  }
  
  public String getXML()
  {
    StringBuffer sb = new StringBuffer(); 	

    // Example: prefix "xs:", namespace "urn:a", location "a.xsd" and no children yield a
    // self-closing xs:import element carrying namespace="urn:a" and schemaLocation="a.xsd",
    // followed by a newline.
    String prefix = "";
    if(xsd!=null){
      prefix = xsd.getSchemaPrefix(true);
    }
    sb.append("<"+prefix+"import");
    if(nameSpace!=null){
      sb.append(" namespace=\"");
      sb.append(nameSpace);
      sb.append("\"");
    }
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
        // The cast expects every list entry to be an XsdDeclNode; any other entry throws
        // ClassCastException.
        XsdDeclNode node = (XsdDeclNode)(childList.elementAt(i));
        sb.append(node.toString());
      }
      sb.append("</"+prefix+"import>\n");
    }else{
      sb.append("/>\n");
    }

    return sb.toString();
  }

}
