package com.belratia.jxp.xpath;

import org.w3c.dom.Node;

/***
 * processing-instruction Test
 */
public class ProcessingInstrictionTest implements NodeTest {
  String name;

  ProcessingInstrictionTest(String name) {
    this.name = name;
  }

  public boolean test(Node context) {
    // Matches processing instructions by target name. A null name never matches.
    return context.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE
        && context.getNodeName().equals(name);
  }

  public boolean isAllNode() {
     return false;
  }

  public String toString() {
     return "processing-instruction(" + name + ")";
  }
}
