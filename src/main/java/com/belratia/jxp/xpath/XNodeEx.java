/*
 * Node wrapper that remembers its position in a NodeList, so predicate evaluation can move one
 * object across the list with setPosition instead of creating one per item.
 */
package com.belratia.jxp.xpath;

import com.belratia.common.lang.XNode;

import org.w3c.dom.NodeList;

/**
 * NodeList内の位置を保持するNodeクラス
 * [XPathの拡張]
 *
 */
public class XNodeEx extends XNode {
	int position;
	NodeList nodelist;
	public XNodeEx(NodeList nodelist, int position) {
		super(nodelist.item(position));
		this.position = position;
		this.nodelist = nodelist;
	}
	public void setPosition(int position) {
		m_val = nodelist.item(position);
		this.position = position;
	}
	public int getPosition() {
		return position;
	}
	/**
	 * Last zero-based index, which is 0 both for an empty list and for a one-item list.
	 */
	public int getLast() {
		int n = nodelist.getLength(); 
		return (n == 0) ? 0: n-1;
	}
}
