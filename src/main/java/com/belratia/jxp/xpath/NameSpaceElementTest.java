/*
 * Matches element nodes whose qualified-name prefix equals name, the "prefix:*" test; nodes of any
 * other type never match.
 */
package com.belratia.jxp.xpath;

import org.w3c.dom.Node;

/***
 * &lt;namespace name&gt;:*
 */
public class NameSpaceElementTest implements NodeTest {
  String name;

  NameSpaceElementTest(String name) {
    this.name = name;
  }

  public boolean test(Node context) {
    if (context.getNodeType() == Node.ELEMENT_NODE) {
       String s  = context.getNodeName();
       int n = s.indexOf(":");
       // An unprefixed name, or one starting with a colon, fails; "xs:element" yields prefix "xs",
       // compared case-sensitively.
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
