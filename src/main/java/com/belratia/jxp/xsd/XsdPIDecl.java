package com.belratia.jxp.xsd;

/**
 * PI declaration node class
 */
public interface XsdPIDecl extends XsdDeclNode {

  /**
   * Return PI contents.
   * @return PI contents
   */
  public String getContents();
}
