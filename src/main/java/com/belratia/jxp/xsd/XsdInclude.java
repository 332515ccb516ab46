package com.belratia.jxp.xsd;

/**
 * xsd:include
 */
public interface XsdInclude extends XsdDeclNode {

  /**
   * Set Schema Location
   * @param schemaLocation Schema Location
   */
  public void setSchemaLocation(String schemaLocation);

  /**
   *  Returns the Schema Location.
   * @return Schema Location
   */
  public String getSchemaLocation();

  
  /**
   *  Returns the future children nodes of this element.
   * @return the future children nodes
   */
  public  XsdChildren getChildren();

  /**
   * True only when a children list exists and is non-empty. A null list counts as none.
   */
  public boolean hasChildren();


}
