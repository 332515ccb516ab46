/*
 * Evaluates a primary expression to a node set and keeps only the nodes for which each predicate,
 * tried in append order, yields true with that node as context. appendPredicate is called before
 * eval, and toString rebuilds the bracketed form.
 */
package com.belratia.jxp.xpath;

import com.belratia.common.lang.NodeListImpl;
import com.belratia.common.lang.XData;
import com.belratia.common.lang.XNode;
import com.belratia.common.lang.XNodeSet;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * FilterExpr : PrimaryExpr (\[ Predicate \]) *
 */
public class FilterExpr implements Expr {
	// ----------------------------------------------
	//	Instance variables
	// ----------------------------------------------
	Expr expr;
	
	Expr[] predicaties;


	// ----------------------------------------------
	//	Constructor
	// ----------------------------------------------
	FilterExpr(Expr expr) {
		this.expr = expr;
	}

	public int getType() { return Expr.OP_FLITER; }

    // Append a predicate
	void appendPredicate(Expr predicate) {
		
		// The array grows by one per call and keeps earlier predicates in place, so a third append
		// yields length 3 with the first two at 0 and 1.
		if(predicaties == null){
			predicaties = new Expr[1];
			predicaties[0] = predicate;
		}else{
			int n = predicaties.length;
			Expr temp[] = new Expr[n + 1];
			System.arraycopy(predicaties, 0, temp, 0, n);
			temp[n] = predicate;
			predicaties = temp;
		}		
	}


	/**
	 * Eval done.
	 */
	public XData eval(XData context, XPathSurpport surpport)
						throws SAXException {

		XData obj1 = expr.eval(context, surpport);
		NodeList nodeset1 = obj1.nodeset();
        
		for(int i=0; i < predicaties.length; i++) {
			int n = nodeset1.getLength();

			int j = 0;
			// Filtering happens in place: after a removal j stays put because later nodes shift
			// down, e.g. [a,b,c] with b failing removes index 1, n becomes 2 and c is tested at
			// index 1.
			if (nodeset1 instanceof NodeListImpl) {
				NodeListImpl nset = (NodeListImpl) nodeset1;
				while (j < n) {
					XData obj2 = predicaties[i].eval(new XNode(nset.item(j)), surpport);
					if (!obj2.booleanValue()) {
						nset.removeElementAt(j);
						n--;
					}
					else
						j++;
				}
			}
			else {
				// A new list replaces nodeset1, so the next predicate sees only the survivors.
				NodeListImpl nset = new NodeListImpl();
				for (j=0; j < n; j++) {
					Node node2 = nodeset1.item(j);
					XData obj2 = predicaties[i].eval(new XNode(node2), surpport);
					if (obj2.booleanValue())
						nset.addNode(node2);
				}
				nodeset1 = nset;
			}
		}
		return new XNodeSet(nodeset1);
	}


	/**
	 * Get a string of me
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(expr.toString());

		if(predicaties != null) {
			for(int i = 0 ; i < predicaties.length ; i++){
				sb.append('[');
				sb.append(predicaties[i].toString());
				sb.append(']');
			}
		}
		return sb.toString();
	}
}
