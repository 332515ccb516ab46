package com.belratia.jxp.dtd;

/**
 * SchemaDecl is an interface of the Schema Declaration.
 * 
 */
public interface SchemaDecl {
  /**
   * Returns every declaration node; PERefDeclNode scans this list by node type.
   */
  public DeclNodeList getAllDeclNode();
}
