package com.belratia.common.util;

import org.w3c.dom.Node;

/**
 * A node cached by BizTranCache under an XPath, with the depth of that path (the number of "/"
 * in it). The messages resume an XPath evaluation from this node at this depth.
 */
public class BizTranCacheNodeSet {

	private Node node;

	private int depth;

	public BizTranCacheNodeSet(Node node, int depth) {
		this.node = node;
		this.depth = depth;
	}

	public Node getNode() {
		return node;
	}

	public int getDepth() {
		return depth;
	}
}
