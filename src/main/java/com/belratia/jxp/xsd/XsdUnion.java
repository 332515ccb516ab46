package com.belratia.jxp.xsd;

import java.util.Vector;

/**
 * xsd:union
 */
public interface XsdUnion extends XsdDeclNode {

  /**
   * Returns the name of Union.
   * @return the name of Union.
   */
  public String getName();

 
  /**
   *  Returns the future children nodes of this element.
   * @return the future children nodes
   */
  public  XsdChildren getChildren();

  /*
  * Returns the reference list.
  */
  public Vector getMemberTypeVector();
	
	/**
   * Returns the reference list size.
   * @return the reference list size
   */
  public int getMemberTypeSize();
  
	/**
   * Returns the reference type.
   * @param index index
   * @return the reference type
   */
  public XsdTypeRef getMemberType(int index);

  /**
   * Returns the boolean if this node has children or not.
   * @return boolean if this node has children or not
   */
  public boolean hasChildren();

}
