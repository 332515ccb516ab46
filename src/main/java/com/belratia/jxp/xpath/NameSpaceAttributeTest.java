/*
 * Matches attribute nodes whose qualified-name prefix equals name, the "prefix:*" test; nodes of
 * any other type never match.
 */
package com.belratia.jxp.xpath;

import org.w3c.dom.Node;

/***
 * &lt;namespace name&gt;:*
 */
public class NameSpaceAttributeTest implements NodeTest {
  String name;

  NameSpaceAttributeTest(String name) {
    this.name = name;
  }

  public boolean test(Node context) {
    if (context.getNodeType() == Node.ATTRIBUTE_NODE) {
       String s  = context.getNodeName();
       int n = s.indexOf(":");
       // A name with no colon, or one starting with it (n == 0), has no prefix and fails;
       // "xlink:href" yields "xlink".
       if (n <= 0) return false;
       return name.equals(s.substring(0, n));
    }
    return false;
  }

  public boolean isAllNode() {
     return false;
  }

  public String toString() {
     return name + ":*";
  }
}
