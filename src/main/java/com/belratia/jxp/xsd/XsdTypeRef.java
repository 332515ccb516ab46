package com.belratia.jxp.xsd;

/**
 * Type reference interface
 */
public interface XsdTypeRef {

  /**
   * Check if this is type node defined in XSD.
   * @return type node or not
   */
  boolean isTypeNode();

  /**
   * Get XsdDecl.
   * @return xsd declaration node
   */
  public XSDDecl getXsdDecl();

  /**
   * Get this TypeRef node.
   * @return xsd declaration node
   */
  public XsdDeclNode getDeclNode();

  /**
   * Set XsdDecl.
   * @param xsd declaration node
   */
  void setXsdDecl(XSDDecl xsd);
  /**
   * Set this TypeRef node.
   * @param declnode declaration node
   */
  void setXsdDeclNode(XsdDeclNode declnode);

  /**
   * Get node prefix of this reference.
   * @return node prefix
   */
  String getNodePrefix();
  /**
   * Set node prefix of this reference.
   * @param prefix node prefix
   */
  void setNodePrefix(String prefix);
  /**
   * Get node string of this reference.
   * @return node string
   */
  String getNodeString();
  /**
   * Set node string of this reference.
   * @param s node string
   */
  void setNodeString(String s);

  /**
   * Get target node type
   * @return target node type
   */
  int getTargetNodeType();
  /**
   * Get find type
   * @return find type
   */
  int getTargetFindType();

  /**
   * Convert to string.
   * @return string representation.
   */
  String toString();

  /**
   * Get name space of target node
   * @return target node
   */
  String getNamespaceTargetNode();
}
