package com.belratia.jxp.xsd;

import com.belratia.common.lang.DataTypeDecl;

import java.util.Vector;

/**
 * PI declaration node
 */
public class XsdPIDeclNode implements XsdPIDecl{
  String text;
  XSDDecl xsd;
  String name;
  XsdChildren children = null;
  XsdDeclNode parent = null; /* parent node */

  XsdDeclNode owner; /* owner document */

  /**
   * Construct PI decl.
   */
  public XsdPIDeclNode(String name, String contents)
  {
      // This form leaves xsd null, so getOwner returns null.
      text = contents;
      xsd = null;
      this.name=name;
  }

  /**
   * Construct PI decl.
   */
  public XsdPIDeclNode(XSDDecl xsd,String name, String contents)
  {
      text = contents;
      this.xsd = xsd;
      this.name=name;
  }

  public int getNodeType()
  {
      return XSD_PROCESSING_INSTRUCTION;
  }

  /**
   * If this node is PIDecl, return null
   * @return DataTypeDecl  data type declaration info
   */
  public DataTypeDecl getDataTypeDecl()
  {
      return null;
  }

  public String getNodeName()
  {
      return name;
  }

  public String getContents()
  {
      return text;
  }

  public String toString()
  {
      // Written as a processing instruction. For example, name "target" and contents "x=1" give
      // <?target x=1?> and a newline. Children are never written here.
      return "<?" + name +" "+ text+"?>\n";
  }

  /* (non-Javadoc)
   * @see com.belratia.jxp.xsd.XsdDeclNode#getParentDecl()
   */
  public XsdDeclNode getParentDecl(){
	return parent;
  }

  /* (non-Javadoc)
   * @see com.belratia.jxp.xsd.XsdDeclNode#setParentDecl(com.belratia.jxp.xsd.XsdDeclNode)
   */
  public void setParentDecl(XsdDeclNode node)
  {
    this.parent = node;
  }

  /**
   * Returns node type name.
   * @return (String) node name
   */
  public String getNodeTypeName()
  {
     return "PIDecl";
  }

  /**
   * Returns owner XSDDecl.
   * @return XsdDeclNode XsdDeclNode
   */
  public XsdDeclNode getOwner()
  {
      // Null when the node was built without a schema.
      return xsd;
  }

  /**
   *  Returns the future children nodes of this element.
   * @return the future children nodes
   */
  public  XsdChildren getChildren()
  {
      return children;
  }
  /**
   *  Set the future children nodes of this element.
   * @param children the future children nodes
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
    // True only for a set, non-empty children list.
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

}
