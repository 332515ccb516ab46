/*
 * Exposes one accessor that returns all declaration nodes as an XsdDeclNodeList.
 */
package com.belratia.jxp.xsd;

/**
 * スキーマ宣\u8A00ノード\u3092取\u5F97\u3059るIF
 * 
 */
public interface XSDSchemaDecl {

  XsdDeclNodeList getAllDeclNode();

}
