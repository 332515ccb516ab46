package com.belratia.jxp.xpath;

import org.w3c.dom.Node;

/**
 * Element name test
 */
public class ElementTest implements NodeTest {
	// ----------------------------------------------
	//	Instance variables
	// ----------------------------------------------
	String name;


	// ----------------------------------------------
	//	Constructor
	// ----------------------------------------------
	ElementTest(String name) {
		this.name = name;
	}


	/**
	 * If it is expressd with all pattern in order
	 * to inform it to an outer interface. 
	 */
	public boolean isAllNode() { return name.indexOf("*") >= 0; }


	/**
	 * Test name
	 */
	public boolean test(Node context) {
		// Exact match on the full node name, prefix included. A "*" in name is matched literally
		// here, not as a wildcard.
		return context.getNodeType() == Node.ELEMENT_NODE
			&& context.getNodeName().equals(name);
	}


	/**
	 * Get a string of me
	 */
	public String toString() {
		return name;
	}
}
