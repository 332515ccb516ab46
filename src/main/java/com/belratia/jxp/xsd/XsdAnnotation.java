/*
 * A declaration node that adds a name and a child check, and redeclares getChildren to return
 * XsdChildren.
 */
package com.belratia.jxp.xsd;

public interface XsdAnnotation extends XsdDeclNode {
  boolean hasChildren();

  String getName();

  /*
   * (非 Javadoc)
   * 
   * @see com.belratia.jxp.xsd.XsdDeclNode#getChildren()
   */
  @Override
  XsdChildren getChildren();
}
