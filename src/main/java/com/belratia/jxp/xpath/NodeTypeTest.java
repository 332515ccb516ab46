/*
 * Tests a node by its DOM node type; the static factories build comment, text and
 * processing-instruction tests, plus a type 0 wildcard that matches every node and is the only
 * case where isAllNode is true.
 */
package com.belratia.jxp.xpath;

import org.w3c.dom.Node;

/***
 *  <b>NodeTypeTest</b>
 * <p>
 * <CODE>NodeTypeTest</CODE> TypeTestExpr := 'text' '(' ')' |
 *                       'processing-instruction' '(' Identifier? ')' |
 *                       'processing-instruction' '(' Literal ')'
 * <p>
 */
public class NodeTypeTest implements NodeTest {
  /**
   * DOM node type constants start at 1, so 0 cannot collide with a real type and is free to mean
   * any node.
   */
  int  type;	// 0 matches any node type
  public static NodeTypeTest getAllNodeTypeTest() {
     return new NodeTypeTest(0);
  }
  public static NodeTypeTest getCommentNodeTypeTest() {
     return new NodeTypeTest(Node.COMMENT_NODE);
  }
  public static NodeTypeTest getTextNodeTypeTest() {
     return new NodeTypeTest(Node.TEXT_NODE);
  }
  public static NodeTypeTest getPINodeTypeTest() {
     return new NodeTypeTest(Node.PROCESSING_INSTRUCTION_NODE);
  }

  NodeTypeTest(int type) {
     this.type = type;
  }

  public boolean test(Node context) {
     // E.g. type 3, TEXT_NODE, accepts only text nodes, while type 0 accepts elements, attributes
     // and everything else.
     return (context.getNodeType() == type || type == 0);
  }

  public boolean isAllNode() {
     return (type == 0);
  }

  public String toString() {
     switch (type) {
        case Node.TEXT_NODE:
           return "text()";
        case Node.PROCESSING_INSTRUCTION_NODE:
           return "processing-instruction()";
        case Node.COMMENT_NODE:
           return "comment()";
     }
     // Type 0, and any other type given to the package-private constructor, prints as node().
     return "node()";
  }
}
