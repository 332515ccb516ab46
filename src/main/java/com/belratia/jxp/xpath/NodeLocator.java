package com.belratia.jxp.xpath;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * collection of nodes:
 * iterates over <tt>Node</tt>s and returns them
 * as a <tt>NodeList</tt>.
 */
interface NodeLocator {
    /**
     * Return next <tt>Node</tt> in this collection.
     */
    public Node next();

    /**
     * Return collection of nodes.
     */
    public NodeList getNodeList();
}
