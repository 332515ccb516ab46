package com.belratia.jxp.xsd;

/**
 * xsd:list
 */
public interface XsdList extends XsdDeclNode {

  /**
   * Returns the name of list.
   * @return the name of list.
   */
  public String getName();


  /**
   *  Returns the future children nodes of this element.
   * @return the future children nodes
   */
  public  XsdChildren getChildren();


  /**
   * Returns the itemType of list.
   * @return the itemType
   */
  public XsdTypeRef getItemType();

  /**
   * Returns the boolean if this node has children or not.
   * @return boolean if this node has children or not
   */
  public boolean hasChildren();

}
