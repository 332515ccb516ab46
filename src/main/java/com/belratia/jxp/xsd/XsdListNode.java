/*
 * Represents a list type declaration in a schema as an optional item type reference plus optional
 * children, and renders it back to XML. getXML takes the tag prefix from the owning schema and
 * writes an itemType attribute when a reference is set. When that reference carries its own
 * schema, the name is resolved through the owning schema. It then either self-closes the tag or
 * nests each child's toString. toString delegates to getXML, and the name reported by getName and
 * getNodeName is the fixed type name "list", not a name taken from the schema.
 */
package com.belratia.jxp.xsd;

import com.belratia.common.lang.DataTypeDecl;

import java.util.Vector;

/**
 * XsdList implementation class.
 */
public class XsdListNode implements XsdList{
  /**
   * Null when the node is built with the one-argument constructor; in that case no itemType
   * attribute is written.
   */
  XsdTypeRef itemType = null;
  XsdChildren children = null;
  XsdDeclNode parent = null; /* parent node */

  XSDDecl xsd = null;

  public XsdListNode(XSDDecl xsd, XsdTypeRef itemType)
  {
    this.xsd = xsd;
    this.itemType = itemType;
  }
  public XsdListNode(XSDDecl xsd)
  {
    this.xsd = xsd;
	this.itemType =null;
  }

	
  /* (non-Javadoc)
   * @see com.belratia.jxp.xsd.XsdList#getName()
   */
  public String getName()
  {
    // Returns the constant "list" from getNodeTypeName, so every list node reports the same name.
    return getNodeTypeName();
  }

  /**
   * Returns the name of the itemType, or null if there is none.
   * @return the itemType name
   */
  public String getItemTypeName()
  {
		// Uses the reference's toString, which may differ from the name getXML writes once
		// getTyperefNameAdditionPrefix has adjusted it.
		if(itemType!=null){
			return itemType.toString();
		}else{
			return null;
		}
  }
	
  /* (non-Javadoc)
   * @see com.belratia.jxp.xsd.XsdList#getItemType()
   */
  public XsdTypeRef getItemType()
  {
    return itemType;
  }

  /**
   * Returns whether an itemType is set.
   * @return true if an itemType is set
   */
  public boolean isItemType()
  {
    if(itemType!=null){
      return true;
    }else{
      return false;
    }
  }
	
  /* (non-Javadoc)
   * @see com.belratia.jxp.xsd.XsdList#getChildren()
   */
  public  XsdChildren getChildren()
  {
      return this.children;
  }
  /* (non-Javadoc)
   * @see com.belratia.jxp.xsd.XsdDeclNode#setChildren(com.belratia.jxp.xsd.XsdChildren)
   */
  public void setChildren(XsdChildren children)
  {
      this.children = children;
  }

  /* (non-Javadoc)
   * @see com.belratia.jxp.xsd.XsdList#hasChildren()
   */
  public boolean hasChildren()
  {
    // Returns false for a null children object or an empty list; getXML then closes the tag with a
    // slash instead of writing an end tag.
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

  public int getNodeType() {
    return XSD_LIST_DECL;
  }
  public String getNodeName() {
    return this.getName();
  }
  public DataTypeDecl getDataTypeDecl() {
    return null;
  }
  public XsdDeclNode getParentDecl() {
    return this.parent;
  }
  public void setParentDecl(XsdDeclNode node) {
    this.parent = node;
  }
  
  public XsdDeclNode getOwner() {
    return null;
  }

  public String toString()
  {
    return getXML();
  }
  
public String getNodeTypeName() {
    return "list";
}

public String getXML() 
{
	StringBuffer sb = new StringBuffer(); 	
	
	String prefix = "";
	if(xsd!=null){
		prefix = xsd.getSchemaPrefix(true);
	}

  getNodeName();

	/* list */

  String typeRefName = ""	;

  // Example: prefix "xs:", an item type whose toString is "T" and which has no schema of its own,
  // and no children yield a self-closing xs:list element with itemType="T" and a newline.
  if(itemType!=null){
    sb.append("<"+prefix+"list itemType=\"");
    typeRefName = itemType.toString();

    // This is the schema that owns the referenced type. Only when both it and this node's schema
    // are known is the name rewritten by getTyperefNameAdditionPrefix from that schema's
    // namespace; otherwise the bare toString name is written.
    XSDDecl tmpxsd = itemType.getXsdDecl();
    if(tmpxsd!=null && xsd != null){
      typeRefName = xsd.getTyperefNameAdditionPrefix(tmpxsd.getNameSpace(), itemType.toString());
    }
    sb.append(typeRefName);
    sb.append("\"");
 
  }else{
	  sb.append("<"+prefix+"list");
  }

	if(hasChildren()==true){
		sb.append(">\n");
    Vector childList = children.getChildrenList();
    int n = childList.size();
    for(int i=0;i<n;i++){
      // Each child must be an XsdDeclNode or the cast throws; its toString supplies its nested
      // XML.
      XsdDeclNode node = (XsdDeclNode)(childList.elementAt(i));
      sb.append(node.toString());
    }
		sb.append("</"+prefix+"list>\n");
	}else{
	  sb.append("/>\n");
	}

	return sb.toString();
}

}
