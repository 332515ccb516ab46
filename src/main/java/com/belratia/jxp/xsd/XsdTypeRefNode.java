package com.belratia.jxp.xsd;

/**
 * Type reference info 
 */
public class XsdTypeRefNode implements XsdTypeRef{
  XSDDecl xsd = null;
  XsdDeclNode declnode = null;
  int targetNodeType;
  int targetFindType;
  /**
   * True once the reference is tied to a schema. toString returns nodeString either way.
   */
  boolean isTypeNode = false;

  String nodePrefix = null;
  String nodeString = null;
	
  /**
	 * Constructs TypeRef.
	 * @param xsd XsdDecl.
	 * @param declnode declaration node.
	 * @param nodeType target node type.
	 * @param findType target find type.
	 */
  public XsdTypeRefNode(XSDDecl xsd, XsdDeclNode declnode, int nodeType, int findType)
  {
    targetNodeType	= nodeType;
    targetFindType	= findType;    

    // The reference is a type node only when both xsd and declnode are given. nodeString stays
    // null in this form, so toString returns null.
    if(xsd==null || declnode==null){
      this.xsd = xsd;
      this.declnode = declnode;
      isTypeNode = false;
    }else{
      this.xsd = xsd;
      this.declnode = declnode;
      isTypeNode = true;
    }
  }

  /**
	 * Constructs TypeRef.
	 * @param xsd XsdDecl.
	 * @param nodeString declaration node name.
	 * @param nodeType target node type.
	 * @param findType target find type.
	 */
  public XsdTypeRefNode(XSDDecl xsd, String nodeString, int nodeType, int findType)
  {
    this.targetNodeType	= nodeType;
    this.targetFindType	= findType;    

    this.xsd = xsd;
    this.nodeString = nodeString;
    // Marked as a type node whether or not xsd is null.
    this.isTypeNode = true;
  }

  /**
	 * Constructs TypeRef.
	 * @param prefix prefix of target namespace.
	 * @param type declaration node name.
	 * @param nodeType target node type.
	 * @param findType target find type.
	 */
  public XsdTypeRefNode(String prefix, String type, int nodeType, int findType)
  {
    targetNodeType	= nodeType;
    targetFindType	= findType;

    this.nodePrefix = prefix;
    this.nodeString = type;
    // A prefix and name pair carries no schema, so it is not a type node until setXsdDecl attaches
    // one with a name set.
    this.isTypeNode = false;
  }
	
  /**
	 * Get string.
	 * @return string
	 */
  public String toString()
  {
    if(isTypeNode==true){
      return nodeString;
    }else{
      return nodeString;
    }
  }
	
  /**
	 * Get name space of target node.
	 * @return name space of target node.
	 */
  public String getNamespaceTargetNode()
  {
    // Non-type references have no namespace and yield null. A type node needs a non-null xsd here.
    if(isTypeNode==false){
      return null;
    }
    return xsd.getNameSpace();
  }

  /**
	 * Get XsdDeclNode.
	 * @return xsd declaration node
	 */
  public XsdDeclNode getXsdDeclNode()
  {
    if(xsd==null){
      return null;
    }
    // Looks the declaration up by name on every call instead of returning the stored declnode.
    // Returns null without a schema.
    return xsd.getTypeXsdDeclNode(nodeString, targetNodeType, targetFindType);
	}	

  /* (non-Javadoc)
   * @see com.belratia.jxp.xsd.XsdTypeRef#getXsdDecl()
   */
  public XSDDecl getXsdDecl()
  {
    return xsd;
  }

  /* (non-Javadoc)
   * @see com.belratia.jxp.xsd.XsdTypeRef#setXsdDecl(com.belratia.jxp.xsd.XSDDecl)
   */
  public void setXsdDecl(XSDDecl xsd)
  {
    this.xsd = xsd;
    // Attaching a schema makes this a type node only if a name is set. Passing null never clears
    // the flag.
    if(nodeString!=null){
      isTypeNode = true;
    }
  }

  /**
	 * Get declaration node.
	 * @return declaration node.
	 */
  public XsdDeclNode getDeclNode()
  {
    if(xsd==null){
      return null;
    }
    // Same lookup as getXsdDeclNode; the declnode field is not consulted.
    return xsd.getTypeXsdDeclNode(nodeString, targetNodeType, targetFindType);
  }
  /* (non-Javadoc)
   * @see com.belratia.jxp.xsd.XsdTypeRef#setXsdDeclNode(com.belratia.jxp.xsd.XsdDeclNode)
   */
  public void setXsdDeclNode(XsdDeclNode declnode)
  {
    this.declnode = declnode;
    // Setting declnode makes this a type node only when a schema is already attached.
    if(xsd!=null){
      isTypeNode = true;
    }
  }

  /**
   * Check if this is type node defined in XSD.
   * @return type node or not
   */
  public boolean isTypeNode()
  {
    return isTypeNode;
  }

  /* (non-Javadoc)
   * @see com.belratia.jxp.xsd.XsdTypeRef#getNodePrefix()
   */
  public String getNodePrefix()
  {
    return nodePrefix;
  }
  /* (non-Javadoc)
   * @see com.belratia.jxp.xsd.XsdTypeRef#setNodePrefix(java.lang.String)
   */
  public void setNodePrefix(String nodePrefix)
  {
    this.nodePrefix = nodePrefix;
  }

  public String getNodeString()
  {
    return nodeString;
  }
  public void setNodeString(String nodeString)
  {
    this.nodeString = nodeString;
  }

  public int getTargetNodeType()
  {
    return targetNodeType;
  }
  public int getTargetFindType()
  {
    return targetFindType;
  }
}
