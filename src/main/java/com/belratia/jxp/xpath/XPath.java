/*
 * Holds the root expression of a parsed XPath and evaluates it against XData, a single Node, or a
 * NodeList wrapped as a node set. The num overloads instead evaluate one sub-expression chosen by
 * getCachedExpr, which stores it in BizTranCache under the compact path string plus num.
 */
package com.belratia.jxp.xpath;

import com.belratia.common.lang.XData;
import com.belratia.common.lang.XNode;
import com.belratia.common.lang.XNodeSet;
import com.belratia.common.util.BizTranCache;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * XPathデータを表現するクラス
 *
 */
public class XPath {
	Expr expr;
	int line;
	
	XPath(Expr expr) {
		this.expr = expr;
	}
	
    /**
     * XDataを評価する。
     *
     * @param node 入力XData
     * @return 結果XData
     */
    public XData eval(XData node, XPathSurpport surpport) throws SAXException {
    	return expr.eval(node, surpport);
    }

    /**
     * Nodeを評価する。
     *
     * @param node 入力Node
     * @return 結果XData
     */
	public XData eval(Node node, XPathSurpport surpport) throws SAXException {
    	return expr.eval(new XNodeSet(node), surpport);
	}

    /**
     * NodeListを評価する。
     *
     * @param nl 入力NodeList
     * @return 結果XData
     */
	public XData eval(NodeList nl, XPathSurpport surpport) throws SAXException {
		// An empty list yields null rather than an empty result.
		if (nl.getLength() > 0)
    		return expr.eval(new XNodeSet(nl), surpport);
    	else
    		return null;
	}

    /**
     * 一つ一つのNodeのStepExrrを評価する。高速化のため。
     *
     * @param parent 入力XNode
     * @return 結果XData
     */
	public XData eval(XNode parent, XPathSurpport surpport, int num) throws SAXException {
		Expr cExpr = getCachedExpr(surpport, num);
		return cExpr.eval(parent, surpport);
	}
    /**
     * 一つ一つのNodeのStepExrrを評価する。高速化のため。
     *
     * @param parent 入力XNodeSet
     * @return 結果XData
     */
	public XData eval(XNodeSet parent, XPathSurpport surpport, int num) throws SAXException {
		Expr cExpr = getCachedExpr(surpport, num);
		return cExpr.eval(parent, surpport);
	}

	/**
	 * Replaces the expression with PathExpr.getR_step() up to num times and stops early at a
	 * StepExpr; num 0 returns the whole expression. The key uses the support-aware short path, so
	 * index values are part of it, and separate XPath objects with the same compact path share
	 * entries.
	 */
	private Expr getCachedExpr(XPathSurpport surpport, int num) {
		String nodePath = getNodePathString(surpport);
		//キャッシュをチェック
		Expr ex = BizTranCache.getExpr(nodePath, num);
		if (ex != null)
			return ex;
		
		ex = expr;
		for (int i = 0; i < num; i++) {
			if (ex instanceof PathExpr)
				ex = ((PathExpr)ex).getR_step();
			else if (ex instanceof StepExpr) {
				//キャッシュをセット
				BizTranCache.setExpr(nodePath, num, ex);
				return ex;
			}
		}
		BizTranCache.setExpr(nodePath, num, ex);
		return ex;
	}
	
    /**
     * 文字表現取得
     *
     */
    public String getProlixPathString() {
    	return expr.toString();
    }
	/**
	 * Compact path of the root when it is a path or step expression, and an empty string for any
	 * other expression.
	 */
	public String getNodePathString() {
		String s;
		if (expr instanceof PathExpr)
			s = ((PathExpr)expr).getShortPath();
		else if (expr instanceof StepExpr)
			s = ((StepExpr)expr).getShortPath();
		else
			s = "";
		return s;
	}
	public String getNodePathString(XPathSurpport xpathSurpport) {
		String s;
		if (expr instanceof PathExpr)
			s = ((PathExpr)expr).getShortPath(xpathSurpport);
		else if (expr instanceof StepExpr)
			s = ((StepExpr)expr).getShortPath(xpathSurpport);
		else
			s = "";
		return s;
	}
}
