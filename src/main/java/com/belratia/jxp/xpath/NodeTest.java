package com.belratia.jxp.xpath;

import org.w3c.dom.Node;

/***
 *  <b>NodeTest</b>
 * <p>
 * <CODE>NodeTest</CODE> is to define possible test patterns.
 * <p>
 */
public interface NodeTest {

  /**
   * NodeTest function
   * @param node a node to test
   */
  public abstract boolean test(Node node);

  /**
   * is All Node test
   */
  public abstract boolean isAllNode();
}
