/*
 * Evaluates one location step of an XPath expression: for each context node it collects the nodes
 * on the chosen axis that pass the node test, then filters them through the step's predicates and
 * returns a single node or a node set. Child and attribute steps with a plain element or attribute
 * name go to XPathSurpport lookups, which can also apply a leading index predicate and report that
 * filtering is already done, so predicate evaluation is skipped. Those lookups record the step
 * name in resultName, which eval reads to attach a type declaration from the support. The short
 * path methods render the step compactly, and XPath uses that text as a cache key.
 */
package com.belratia.jxp.xpath;

import com.belratia.common.lang.NodeListImpl;
import com.belratia.common.lang.XData;
import com.belratia.common.lang.XNode;
import com.belratia.common.lang.XNodeSet;
import com.belratia.common.util.BizTranCache;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class StepExpr implements Expr {
	public static final int AXISOP_NULL                 = 0;

	public static final int AXISOP_DOCUMENT             = 1;
	public static final int AXISOP_ANCESTORS            = 2;
	public static final int AXISOP_ANCESTORS_OR_SELF    = 3;
	public static final int AXISOP_ATTRIBUTES           = 4;
	public static final int AXISOP_CHILDREN             = 5;
	public static final int AXISOP_DESCENDANTS          = 6;
	public static final int AXISOP_DESCENDANTS_OR_SELF  = 7;
	public static final int AXISOP_FOLLOWING            = 8;
	public static final int AXISOP_FOLLOWING_SIBLINGS   = 9;
	public static final int AXISOP_PARENT               = 10;
	public static final int AXISOP_PRECEDING            = 11;
	public static final int AXISOP_PRECEDING_SIBLINGS   = 12;
	public static final int AXISOP_SELF                 = 13;
	public static final int AXISOP_NAMESPACE            = 14;

	/**
	 * Axis names indexed by the AXISOP constants, so entry AXISOP_CHILDREN (5) is "child";
	 * toString reads this array directly by axis code.
	 */
	static final String[] AXISNAME_STRING = {
		"null",
		"document",
		"ancestor",
		"ancestor-or-self",
		"attribute",
		"child",
		"descendant",
		"descendant-or-self",
		"following",
		"following-sibling",
		"parent",
		"preceding",
		"preceding-sibling",
		"self",
		"namespace"
	};
	/**
	 * Reverse map from axis name to its AXISOP code as an Integer; the loop starts at 1, so "null"
	 * is never a key.
	 */
	static final Hashtable AXISNAME_TABLE = new Hashtable(23);
    static {
    	for (int i = 1; i < AXISNAME_STRING.length; i++)
    		AXISNAME_TABLE.put(AXISNAME_STRING[i], new Integer(i));
    }
	/**
	 * Unknown names, including "null", yield AXISOP_NULL, an axis for which eval has no case and
	 * so selects nothing.
	 */
	static int getAxisOp(String AxisName) {
		Integer tmp = (Integer)AXISNAME_TABLE.get(AxisName);
		return (tmp==null) ? AXISOP_NULL: tmp.intValue();
	}
	/**
	 * Maps "//", ".." and "." to steps that accept every node type on the descendant-or-self,
	 * parent and self axes; any other string yields null.
	 */
	public static StepExpr getAbbreviatedStepExpr(String abbreviated) {
		//"//"
		if (abbreviated.equals("//"))
			return new StepExpr(AXISOP_DESCENDANTS_OR_SELF, NodeTypeTest.getAllNodeTypeTest());
		//".."
		else if (abbreviated.equals(".."))
			return new StepExpr(AXISOP_PARENT, NodeTypeTest.getAllNodeTypeTest());
		//"."
		else if (abbreviated.equals("."))
			return new StepExpr(AXISOP_SELF, NodeTypeTest.getAllNodeTypeTest());
		else
			return null;
	}
	
	protected int axis;
	protected NodeTest nodetest;
	/**
	 * Predicates in the order appended, null until the first appendPredicate. Order matters:
	 * evalPredicate applies them left to right and selectChild inspects only the first.
	 */
	protected Expr[] predicaties;
	
	/**
	 * Name from the last child or attribute lookup done through the support, prefixed with "@" for
	 * attributes; it persists between eval calls and the other axes never reset it.
	 */
	protected String resultName;
	
	protected StepExpr(int axis) {
		this(axis, null);
	}
	protected StepExpr(int axis, NodeTest nodetest) {
		this.axis = axis;
		this.nodetest = nodetest;
	}
		
	public int getType() {
		return OP_PATHSTEP;
	}
	
	/**
	 * Grows the array by one per call, copying the existing entries, so predicates keep their
	 * source order.
	 */
	public void appendPredicate(Expr predicate) {
		if (predicaties == null) {
			predicaties = new Expr[1];
			predicaties[0] = predicate;
		}
		else {
			int n = predicaties.length;
			Expr[] temp = new Expr[n+1];
			System.arraycopy(predicaties, 0, temp, 0, n);
			temp[n] = predicate;
			predicaties = temp;
		}
	}
		
	/**
	 * Runs the axis for every context node into one shared results list, so a node reached from
	 * several context nodes can appear more than once, and each node's matches follow those of the
	 * node before it.
	 */
	public XData eval(XData context, XPathSurpport surpport) throws SAXException {
		int n = context.size();
		// Holds the flag from the most recent axis call, so the last context node decides whether
		// evalPredicate runs over the whole list.
		boolean indexComplete = false;
		NodeListImpl results = new NodeListImpl();
		
		// These keep a value only while every context node agrees; a mismatch sets them to null.
		// For example, two "order" context nodes and a child step "item" leave parentName "order"
		// and tmpResultName "item" for the getTypeDecl call below.
		String tmpResultName = null;
		String parentName = null;
		for (int i = 0; i < n; i++) {
			Node node = context.nodeValue(i);
			switch (axis) {
				case AXISOP_ANCESTORS:
					indexComplete = selectAncestors(node, results, surpport);
					break;
				case AXISOP_ANCESTORS_OR_SELF:
					indexComplete = selectAncestorsOrSelf(node, results, surpport);
					break;
				case AXISOP_ATTRIBUTES:
					indexComplete = selectAttribute(node, results, surpport);
					break;
				case AXISOP_DESCENDANTS:
					indexComplete = selectDescendants(node, results, surpport, false);
					break;
				case AXISOP_DESCENDANTS_OR_SELF:
					indexComplete = selectDescendants(node, results, surpport, true);
					break;
				case AXISOP_PRECEDING_SIBLINGS:
					indexComplete = selectPrecedingSiblings(node, results, surpport);
					break;
				case AXISOP_PRECEDING:
					indexComplete = selectPreceding(node, results, surpport);
					break;
				case AXISOP_FOLLOWING:
					indexComplete = selectFollowing(node, results, surpport);
					break;
				case AXISOP_FOLLOWING_SIBLINGS:
					indexComplete = selectFollowingSiblings(node, results, surpport);
					break;
				case AXISOP_PARENT:
					indexComplete = selectParent(node, results, surpport);
					break;
				case AXISOP_CHILDREN:
					indexComplete = selectChild(node, results, surpport);
					if (n > 1)
						BizTranCache.popXPath();
					break;
				case AXISOP_SELF:
					indexComplete = selectSelf(node, results, surpport);
					break;
				case AXISOP_NAMESPACE:
					indexComplete = selectNamespace(node, results, surpport);
					break;
			}

			if (i == 0) {
				tmpResultName = resultName;
				// Nodes created without namespace awareness have no local name in DOM, so their
				// node name is used instead.
				if (node.getLocalName() == null)
					parentName = node.getNodeName();
				else
					parentName = node.getLocalName();
			}
			else {
				if (tmpResultName != null && !tmpResultName.equals(resultName))
					tmpResultName = null;
				String parentNameCur = null;
				if (node.getLocalName() == null)
					parentNameCur = node.getNodeName();
				else
					parentNameCur = node.getLocalName();
				if (!parentNameCur.equals(parentName))	
					parentName = null;
			}
		}

		NodeList nl;
		// When the axis already applied the index predicate through the support, the raw results
		// are final.
		if (! indexComplete)
			nl = evalPredicate(results, surpport);
		else
			nl = results;

		// One hit becomes an XNode and several an XNodeSet, each tagged with a type declaration
		// when a common result name is known; no hits give an empty XNodeSet with no type.
		int count = nl.getLength();
		if (count == 1) {
			Node nd = nl.item(0);
			XNode xnd = new XNode(nd);
			if (tmpResultName != null)
				xnd.setTypeDecl(surpport.getTypeDecl(parentName, tmpResultName));
			return xnd;
		}
		if (count > 1) {
			XNodeSet xnds = new XNodeSet(nl);
			if (tmpResultName != null)
				xnds.setTypeDecl(surpport.getTypeDecl(parentName, tmpResultName));
			return xnds;
		}
		return new XNodeSet(nl);
	}
	
	/**
	 * Named element tests go through surpport.getElementNodeList and return true, telling eval
	 * that predicate filtering is done; other tests scan the DOM child list and return false.
	 */
	boolean selectChild(Node context, NodeListImpl results, XPathSurpport surpport) throws SAXException {
		if (nodetest instanceof ElementTest) {
			String name = ((ElementTest)nodetest).name;
			if (predicaties == null || predicaties.length == 0) {
				surpport.getElementNodeList(context, name, 0, 0, results, false);
				resultName = name;
				return true;
			}
			else if (predicaties[0] instanceof IndexExpr) {
				// Only the first predicate is checked; when it is an index, predicates after it
				// are not applied, because eval skips evalPredicate on a true return.
				IndexExpr expr = (IndexExpr)predicaties[0];
				int n = expr.getSize();
				// An index predicate with no entries fetches the support's default number of
				// children, but only when that number is between 1 and XPathSurpport.MAX_CHILDREN;
				// otherwise nothing is added.
				if (n == 0) {
					int max = surpport.getDefaultNumber();
					if (max > 0 && max <= XPathSurpport.MAX_CHILDREN)
						surpport.getElementNodeList(context, name, max, results);
				}
				else {
					XData data = new XNode(context);
					for (int i = 0; i < n; i++) {
						int first = expr.getFirst(i, data, surpport);
						int last = expr.getLast(i, data, surpport);
						// A negative last means a single index, and a reversed range is swapped,
						// so first 5 and last 2 fetch positions 2 through 5.
						if (last < 0)
							last = first;
						else if (last < first) {
							int tmp = first;
							first = last;
							last = tmp;
						}
						surpport.getElementNodeList(context, name, first, last, results, true);
					}
				}
				resultName = name;
				return true;
			}
		}
		// Reached for tests other than ElementTest or when the first predicate is not an index;
		// predicates are then applied afterwards by evalPredicate.
		NodeList nl = context.getChildNodes();
		if (nodetest.isAllNode())
			results.addNodes(nl);
		else {
			int n = nl.getLength();
			for (int i = 0; i < n; i++) {
				Node node = nl.item(i);
				if (nodetest.test(node)) 
					results.addNode(node);
			}
		}
		return false;
	}
	
	boolean selectAttribute(Node context, NodeListImpl results, XPathSurpport surpport) throws SAXException {
		if (! nodetest.isAllNode() && nodetest instanceof AttributeTest) {
			String name = ((AttributeTest)nodetest).name;
			surpport.getAttrNode(context, name, results);
			resultName = "@" + name;
			return true;
		}
		NamedNodeMap atts = context.getAttributes();
		if (atts == null)
			return false;
		int n = atts.getLength();
		for (int i = 0; i < n; i++) {
			Node node = atts.item(i);
			if (nodetest.test(node))
				results.addNode(node);
		}
		return false;
	}

	/**
	 * Walks up from the parent to the top, including the Document node if it passes the test. Each
	 * match is inserted at the list length taken on entry, so farther ancestors land before nearer
	 * ones: for a/b/c with context c the list gains a then b. Contexts that are not elements
	 * select nothing.
	 */
	boolean selectAncestors(Node context, NodeListImpl results, XPathSurpport surpport) {
		if (context.getNodeType() == Node.ELEMENT_NODE) {
			int pos = results.getLength();
			for (Node node = context.getParentNode();
					   node != null; node = node.getParentNode()) {
				if (nodetest.test(node)) 
					results.insertNode(node, pos);
			}
		}
		return false;
	}
	/**
	 * Same as selectAncestors but starts at the context itself, which ends up last, after all its
	 * ancestors.
	 */
	boolean selectAncestorsOrSelf(Node context, NodeListImpl results, XPathSurpport surpport) {
		if (context.getNodeType() == Node.ELEMENT_NODE) {
			int pos = results.getLength();
			for (Node node = context;
					   node != null; node = node.getParentNode()) {
				if (nodetest.test(node)) 
					results.insertNode(node, pos);
			}
		}
		return false;
	}
	/**
	 * Adds later siblings nearest first; only element contexts select anything.
	 */
	boolean selectFollowingSiblings(Node context, NodeListImpl results, XPathSurpport surpport) {
		if (context.getNodeType() == Node.ELEMENT_NODE) {
			for (Node node = context.getNextSibling();
					   node != null; node = node.getNextSibling()) {
				if (nodetest.test(node)) 
					results.addNode(node);
			}
		}
		return false;
	}
	/**
	 * Walks in document order starting after the context's subtree: nextNode stays null for the
	 * context, so its children are never entered and the walk moves straight to its next sibling
	 * or an ancestor's next sibling.
	 */
	boolean selectFollowing(Node context, NodeListImpl results, XPathSurpport surpport) {
		Document doc = context.getOwnerDocument();
		Node nextNode;
		
		for (Node node = context; null != node; node = nextNode) {
			nextNode = null;
			if (node != context) {
				if (nodetest.test(node))
					results.addNode(node);
				nextNode = node.getFirstChild();
			}
			else
				nextNode = null;
			// Find the next node in document order.
			while (null == nextNode) {
				nextNode = node.getNextSibling();
				// With no sibling the walk climbs; reaching the Document or the top of the tree
				// ends it.
				if (null == nextNode) {
					node = node.getParentNode();
					if (doc == node || null == node) {
						nextNode = null;
						break;
					}
				}
				else
					break;
			}
		}
		return false;
	}
	/**
	 * Preorder walk confined to the context's subtree, with onSelf deciding whether the context
	 * itself is tested. For context a with children b (holding d) and c, the order is b, d, c.
	 */
	boolean selectDescendants(Node context, NodeListImpl results, XPathSurpport surpport, boolean onSelf) { 
		Node nextNode;
		for (Node node = context; null != node; node = nextNode) {
			if ((onSelf || context != node) && nodetest.test(node))
				results.addNode(node);
			nextNode = node.getFirstChild();
			// The context check keeps a childless context from moving to its siblings, and the
			// climb below stops on returning to the context, so nothing outside the subtree is
			// visited.
			while (null == nextNode && !context.equals(node)) {
				nextNode = node.getNextSibling();
				if (null == nextNode) {
					node = node.getParentNode();
					if (node == null || context.equals(node)) {
						nextNode = null;
						break;
					}
				}
				else
					break;
			}
		}
		return false;
	}
	/**
	 * Adds the parent when it exists and passes the test; a Document parent counts like any other
	 * node.
	 */
	boolean selectParent(Node context, NodeListImpl results, XPathSurpport surpport) {
		Node node = context;
		
		context = context.getParentNode();
		
		if (null != context)
			if (nodetest.test(context))
				results.addElement(context);
		return false;
	}
	
	/**
	 * Walks from the document root in document order until it reaches the context, adding nodes
	 * that pass the test unless they are ancestors of the context. Each match rescans the
	 * context's ancestor chain, so cost grows with depth. Results are in document order, unlike
	 * selectPrecedingSiblings.
	 */
	boolean selectPreceding(Node context, NodeListImpl results, XPathSurpport surpport) {
		Document doc;
		if (context instanceof Document)
			doc = (Document)context;
		else
			doc = context.getOwnerDocument();

		Node nextNode;
		for (Node node = doc; null != node && !context.equals(node); node = nextNode) {
			if (nodetest.test(node)) {
				boolean isParent = false;
				for (Node parent = context.getParentNode(); null != parent; parent = parent.getParentNode()) {
					if (parent.equals(node)) {
						isParent = true;
						break;
					}
				}
				if (!isParent)
					results.addNode(node);
			}
			nextNode = node.getFirstChild();
			while (null == nextNode) {
				nextNode = node.getNextSibling();
				if (null == nextNode) {
					node = node.getParentNode();
					if (null == node || doc.equals(node)) {
						nextNode = null;
						break;
					}
				}
				else
					break;
			}
		}
		return false;
	}
	/**
	 * Adds earlier siblings nearest first, so the list is in reverse document order; unlike the
	 * following-sibling axis there is no element check.
	 */
	boolean selectPrecedingSiblings(Node context, NodeListImpl results, XPathSurpport surpport) {
		for (Node node = context.getPreviousSibling();
				   node != null; node = node.getPreviousSibling()) {
			if (nodetest.test(node)) 
				results.addNode(node);
		}
		return false;
	}
	boolean selectSelf(Node context, NodeListImpl results, XPathSurpport surpport) {
		if (nodetest.test(context))
			results.addNode(context);
		return false;
	}
	/**
	 * The namespace axis is not implemented: every call throws a SAXException, so any step on this
	 * axis fails eval.
	 */
	boolean selectNamespace(Node context, NodeListImpl results, XPathSurpport surpport) throws SAXException {
		throw new SAXException("サポートしていない");
	}
		
	/**
	 * Applies the predicates one after another, each working on the previous one's output; an
	 * empty list at any stage is returned as is. Positions are zero-based throughout.
	 */
	NodeList evalPredicate(NodeList context, XPathSurpport surpport) throws SAXException {
		if (predicaties == null || predicaties.length == 0)
			return context;
	
		NodeListImpl results = null;
		for (int i = 0; i < predicaties.length; i++) {
			int n = context.getLength();
			if (n <= 0)
				return context;
			if (predicaties[i] instanceof IndexExpr) {
				IndexExpr expr = (IndexExpr)predicaties[i];
				int index_num = expr.getSize();
				// An index with no entries keeps every node.
				if (index_num == 0)
					results = new NodeListImpl(context);
				else {
					XData data = new XNodeSet(context);
					results = new NodeListImpl(n);
					for (int j = 0; j < index_num; j++) {
						int first = expr.getFirst(j, data, surpport);
						int last = expr.getLast(j, data, surpport);
						if (last < 0)
							last = first;
						else if (last < first) {
							int tmp = first;
							first = last;
							last = tmp;
						}
						// Indices outside 0..n-1 are skipped, and overlapping ranges add a node
						// more than once: with n of 3, the range 1 to 5 keeps items 1 and 2.
						for (int k = first; k <= last; k++) {
							if (k >= 0 && k < n) {
								Node nd = context.item(k);
								results.addNode(nd);
							}
						}
					}
				}
			}
			else {
				// Other predicates see an XNodeEx cursor over the current list, starting at
				// position 0.
				XNodeEx item = new XNodeEx(context, 0);
				XData value = predicaties[i].eval(item, surpport);
				// A numeric result, taken only from the evaluation at position 0, selects that
				// single zero-based position; out of range gives an empty list.
				if (value.isNumber()) {
					int k = value.intValue();
					if (k >= 0 && k < n) {
						item.setPosition(k);
						results = new NodeListImpl(item.nodeValue());
					}
					else
						results = new NodeListImpl();
				}
				else {
					// Otherwise the value acts as a boolean filter: position 0 reuses the result
					// already computed, and each later position is evaluated afresh.
					results = new NodeListImpl(n);
					if (value.booleanValue())
						results.addNode(item.nodeValue());
					for (int j = 1; j < n; j++) {
						item.setPosition(j);
						value = predicaties[i].eval(item, surpport);
						if (value.booleanValue())
							results.addNode(item.nodeValue());
					}
				}
			}
			context = results;
		}
		return results;
	}
	public String getShortPath() {
		switch (axis) {
			case StepExpr.AXISOP_ATTRIBUTES: return "@" + nodetest.toString();
			case StepExpr.AXISOP_CHILDREN: return nodetest.toString();
			case StepExpr.AXISOP_DESCENDANTS_OR_SELF: return "";
			case StepExpr.AXISOP_PARENT: return "..";
			case StepExpr.AXISOP_SELF: return ".";
			default: return toString();
		}
	}
	/**
	 * Like getShortPath, but child steps keep their predicates: a single-position index shows as
	 * [n], a range as [0] and an empty index as [*]. Every predicate on a child step is cast to
	 * IndexExpr, so a non-index predicate throws ClassCastException here.
	 */
	public String getShortPath(XPathSurpport xpathSurpport) {
		switch (axis) {
			case StepExpr.AXISOP_ATTRIBUTES: return "@" + nodetest.toString();
			case StepExpr.AXISOP_CHILDREN: 
				if (predicaties == null)
					return nodetest.toString();
				else {
					StringBuffer sb = new StringBuffer(nodetest.toString());
					for (int i = 0; i < predicaties.length; i++) {
						if (((IndexExpr)predicaties[i]).getSize() > 0) {
							int index = getFirstLast(i, xpathSurpport);
							if (predicaties.length != 0) {
								sb.append('[');
								sb.append(index);
								sb.append(']');
							}
						}
						else {
							sb.append("[*]");
						}
					}
					return sb.toString();
				}
			case StepExpr.AXISOP_DESCENDANTS_OR_SELF: return "";
			case StepExpr.AXISOP_PARENT: return "..";
			case StepExpr.AXISOP_SELF: return ".";
			default: return toString();
		}
	}
	/**
	 * Evaluates the i-th index predicate's first entry with no context data. First 3 and last -1
	 * give 3; first 2 and last 4 give 0, as does a SAXException, which is printed.
	 */
	private int getFirstLast(int i, XPathSurpport xpathSurpport) {
		try {
			int first = ((IndexExpr)predicaties[i]).getFirst(0, null, xpathSurpport);
			int last = ((IndexExpr)predicaties[i]).getLast(0, null, xpathSurpport);
			if (last < 0)
				last = first;
			if (first != last)
				return 0;
			else
				return first;
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return 0;
	}
	/**
	 * Long form: the axis name, "::", the test, then each predicate in brackets.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		sb.append(AXISNAME_STRING[axis]);
		sb.append("::");
		sb.append(nodetest.toString());
		if (predicaties != null) {
			for (int i = 0; i < predicaties.length; i++) {
				sb.append('[');
				sb.append(predicaties[i].toString());
				sb.append(']');
			}
		}
		
		return sb.toString();
	}

	/**
	 * Element name for element tests, null for any other test.
	 */
	public String getName() {
		if (nodetest instanceof ElementTest) {
			return ((ElementTest)nodetest).name;
		}
		else
			return null;
	}
}
