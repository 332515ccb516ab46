/*
 * Union of two expressions evaluated against the same context: the right node list is appended to
 * the left one, with no duplicate removal and no reordering into document order. When either side
 * has no node set or an empty one, the other side is returned alone.
 */
package com.belratia.jxp.xpath;

import com.belratia.common.lang.NodeListImpl;
import com.belratia.common.lang.XData;
import com.belratia.common.lang.XNodeSet;

import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class UnionExpr implements Expr {
	Expr l_expr;
	Expr r_expr;
	
	UnionExpr(Expr l_expr, Expr r_expr) {
		this.l_expr = l_expr;
		this.r_expr = r_expr;
	}
	public XData eval(XData context, XPathSurpport support) throws SAXException {
		XData obj1 = l_expr.eval(context, support);
		XData obj2 = r_expr.eval(context, support);
		
		NodeList nodeset1 = obj1.nodeset();
		NodeList nodeset2 = obj2.nodeset();
		if (nodeset1 == null)
			return new XNodeSet(nodeset2);
		if (nodeset2 == null)
			return new XNodeSet(nodeset1);
		int n1 = nodeset1.getLength();
		if (n1 == 0)
			return new XNodeSet(nodeset2);
		int n2 = nodeset2.getLength();
		if (n2 == 0)
			return new XNodeSet(nodeset1);
		NodeListImpl nl;
		// A left list that is already a NodeListImpl is appended to in place, so the left
		// operand's own result list grows.
		if (nodeset1 instanceof NodeListImpl)
			nl = (NodeListImpl)nodeset1;
		else
			nl = new NodeListImpl(nodeset1);
						
		nl.addNodes(nodeset2);
		
		return new XNodeSet(nl);
	}
	public String toString() {
		return l_expr.toString() + " | " + r_expr.toString();
	}
	public int getType() {
		return OP_UNION;
	}
}
