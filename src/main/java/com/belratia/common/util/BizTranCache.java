/*
 * Holds static caches shared by every caller: compiled expressions keyed by name and line, integer
 * line statuses keyed by path and line, and nodes keyed by a slash-joined path built from a stack
 * of names. setXPath and popXPath move along that stack, setNode stores a node at the current
 * path, and getNode looks a path up and resets the stack to it. Map entries stay until init clears
 * the maps and the stack.
 */
package com.belratia.common.util;

import com.belratia.jxp.xpath.Expr;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import org.w3c.dom.Node;

/**
 * BizTranCache クラス
 */
public class BizTranCache {

	private static Map nodeCache; // XPATH_NAME, 対象のノード
	private static Map lineCache; // XPATH_NAME+行番号, 値
	private static Map exprCache; // XPATHEXPR, コンパイル済み式

	private static Stack nodeNameStack;

	static {
		nodeCache = Collections.synchronizedMap(new HashMap());
		lineCache = Collections.synchronizedMap(new HashMap());
		exprCache = Collections.synchronizedMap(new HashMap());

		nodeNameStack = new Stack();
	}


	/**
	 * コンストラクタ
	 */
	public BizTranCache() {
		super();
	}

	public static void init() {
		nodeCache.clear();
		lineCache.clear();
		exprCache.clear();
		nodeNameStack.clear();
	}

	public static void setExpr(String name, int line, Expr expr) {
		exprCache.put(name + ":" + line , expr);
	}

	public static Expr getExpr(String name, int line) {
		return (Expr)exprCache.get(name + ":" + line );
	}

	public static void setNode(Node node) {
		// Needs a non-empty stack, as getXPath returns null otherwise. The level is the slash
		// count: names A, B, C give "A/B/C" and level 2.
		String xpath = getXPath();

		// パス中の "/" の数を階層の深さとする
		int count = 0;
		int pos = -1;
		while (true) {
			pos = xpath.indexOf("/", pos+1);
			if (pos == -1) {
				break;
			}
			count++;
		}
		nodeCache.put(xpath, new BizTranCacheNodeSet(node, count));
	}

	public static BizTranCacheNodeSet getNode(String parent, String self) {
		String name = parent;
		BizTranCacheNodeSet nodelevel = (BizTranCacheNodeSet) nodeCache.get(self+ "/" + name);

		// 見つかるまで末尾の要素を削って親のパスで検索する
		int pos = name.lastIndexOf('/');
		while (nodelevel == null && pos != -1){
			name = name.substring(0, pos);
			nodelevel = (BizTranCacheNodeSet) nodeCache.get(self+ "/" + name);
			pos = name.lastIndexOf('/');
		}

		// Resets the stack to self plus the matched parent path, so getXPath then yields the key
		// that was found; a miss leaves only self on the stack and returns a set with a null node
		// at level 0.
		nodeNameStack.clear();
		nodeNameStack.add(self);
		if (nodelevel != null) {
			nodeNameStack.add(name);
		} else {
			nodelevel = new BizTranCacheNodeSet(null, 0);
		}

		return nodelevel;
	}

	public static void setLine(String xpath, int line, int lineStatus) {
		lineCache.put(xpath + ":" + line, new Integer(lineStatus));
	}

	public static int getLine(String xpath, int line) {
		Integer i = (Integer) lineCache.get(xpath + ":" + line);
		return (i == null) ? 0 : i.intValue();
	}

	public static void setXPath(String name) {
		nodeNameStack.add(name);
	}

	public static void popXPath() {
		nodeNameStack.pop();
	}

	public static String getXPath() {
		if (nodeNameStack.empty()) {
			return null;
		}

		StringBuffer names = new StringBuffer();
		Iterator i = nodeNameStack.iterator();
		while (i.hasNext()) {
			names.append((String)i.next()).append("/");
		}
		names.deleteCharAt(names.length() - 1);

		return names.toString();
	}

	public static void clearXPath() {
		nodeNameStack.clear();
	}

}
