/*
 * Keeps a stack of tag names that addLeaf pushes and removeLeaf pops, and renders it as an
 * absolute path such as "/a/b", or "/" when the stack is empty.
 */
package com.belratia.msg.division;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

/**
 * XPath取得クラス。
 *
 */
public class XPathCreateor {

	ArrayList<String> tagNameList = new ArrayList<String>();

	/**
	 * タグ名を追加するメソッド。
	 *
	 * @param tagName タグ名
	 */
	public void addLeaf(String tagName) {
		this.tagNameList.add(tagName);
	}

	/**
	 * タグ名を削除するメソッド。
	 *
	 */
	public void removeLeaf() {
		// Calling this on an empty list throws IndexOutOfBoundsException.
		this.tagNameList.remove(this.tagNameList.size() -1);
	}

	/**
	 * 文字列化メソッド。
	 *
	 * @return XPath値文字列
	 */
	@Override
	public String toString() {
		return "/".concat(StringUtils.join(this.tagNameList,"/"));
	}

	/**
	 * XPath階層数取得メソッド。
	 *
	 * @return XPath階層数
	 */
	public int getLength() {
		return this.tagNameList.size();
	}
}
