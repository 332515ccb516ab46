package com.belratia.jxp.xpath;

import com.belratia.common.lang.DataTypeDecl;
import com.belratia.common.lang.NodeListImpl;
import com.belratia.common.lang.VariableReference;
import com.belratia.common.lang.XData;
import com.belratia.common.util.BizTranCache;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 *  A simple XPathSurpport implmetation
 */
public class DefaultXPathSurpport implements XPathSurpport {
	// ----------------------------------------------
	//	Class variables
	// ----------------------------------------------
	private static int order = 0;


	// ----------------------------------------------
	//	Instance variables
	// ----------------------------------------------
	protected boolean extendable = true;
	protected int defaultNumber = 1;
	protected Document doc;
	protected VariableReference variableReference;

	public DefaultXPathSurpport() {
		doc = null;
	}

	public DefaultXPathSurpport(Document doc) {
		this.doc = doc;
	}

	/**
	 * Reset the state of the surpport
	 */
	public void reset() {
		// Empties the document but keeps the same Document object, so later supplementing still
		// uses it.
		if (doc != null) {			// remove all nodes from doc
			Node node;
			while((node = doc.getFirstChild()) != null)
				doc.removeChild(node);
		}
		// order is static, so this also zeroes the counter shared with every other instance and
		// with nodeOrderOfDocument.
		order = 0;
		defaultNumber = 1;
	}
	
	/**
	 * Does the name have the type Variable ?
	 *
	 */
	public boolean isVariable(String name) {
		return variableReference == null ?
					false : variableReference.definedVariable(name);
	}

	/**
	 * Get the data of the Variable specified with the name.
	 *
	 */
	public XData getVariableData(String name) {
		return variableReference == null ?
					null : variableReference.getData(name);
	}

	/**
	 * Get the DOM document for supplementing
	 *
	 */
	public Document getDocument() {
		return doc;
	}

	/**
	 * Set the DOM document for supplementing
	 *
	 */
	public void setDocument(Document doc) {
		this.doc = doc;
	}

	
	/**
	 * Get a list of Element nodes matched with the name
	 *
	 * @param parent the parent node
	 * @param name the name of the element
	 * @param results receives the matched Element nodes
	 */
	public void getElementNodeList(Node parent, String name,
				int first, int last, NodeListImpl results, boolean isList)
				 throws SAXException {
		String bakPath;
		// The cache key drops every [n] index from the cached XPath. When first is 0 the step name
		// is appended too, so first 0 and first > 0 are stored under different keys.
		if(first > 0)
			bakPath = BizTranCache.getXPath().replaceAll("\\[\\d+\\]", "");
		else
			bakPath = BizTranCache.getXPath().replaceAll("\\[\\d+\\]", "").concat("/").concat(name);
				
		NodeList nl = parent.getChildNodes();
		int count = nl.getLength();
		int num = 0;
		int pos = 0;
		boolean textNodeFlag = false;
		// walk back from the cached line over preceding siblings with the same name
		int j = BizTranCache.getLine(bakPath, first) - 1;
		while(j > -1) {
			Node cur = nl.item(j);
			if(cur == null)
				break;
			String curName = null;
			if(cur.getLocalName() == null) 
				curName = cur.getNodeName();
			else 
				curName = cur.getLocalName();
			
			// Text nodes are stepped over but noted, so the start can be shifted past one after
			// the walk.
			if("#text".equals(curName)){
				j--;
				textNodeFlag = true;
				continue;
			}
			if(!curName.equals(name))
				break;
			j--;
		}
		// j now sits on the node that stopped the walk. Step to the one after it, and one further
		// when a text node was passed.
		if(j < 0)
			j = 0;
		else{
			j++;
			if(textNodeFlag)
				j++;	
		}
		
		for(; j < count; j++){
			Node cur = nl.item(j);
			String curName = null;
			if(cur.getLocalName() == null) 
				curName = cur.getNodeName();
			else 
				curName = cur.getLocalName();

			if(cur.getNodeType() == Node.ELEMENT_NODE
						&& curName.equals(name)) {
				// num counts matches from the scan start, so results hold matches first through
				// last inclusive. For example, first 1 and last 2 keeps the second and third
				// matches.
				if(num >= first){
					results.addElement(cur);
					// The step gets a [num] suffix, except the very first match of a non-list,
					// which stays bare.
					if (num != 0 || isList) {
						curName = curName.concat("[").concat(String.valueOf(num)).concat("]");					
		        	}
					BizTranCache.setXPath(curName);
					BizTranCache.setNode(cur);
					
					// The line is recorded only once per key, so later calls start from the first
					// position seen.
					if(BizTranCache.getLine(bakPath, first) == 0)
						BizTranCache.setLine(bakPath, first, j);
				}
				num++;
				pos = j + 1;
				if (num > last){
					break;
				}
			}
		}
		
		// Nothing matched from the cached start. Rescan the children before it and move the cached
		// line to any match found there.
		if(num == 0){
			int cachedLine = BizTranCache.getLine(bakPath, first);
			for(j = 0; j < cachedLine ; j++){
				Node cur = nl.item(j);
				if(cur == null)
					break;	
				
				String curName = null;
				if(cur.getLocalName() == null) 
					curName = cur.getNodeName();
				else 
					curName = cur.getLocalName();
			
				if(cur.getNodeType() == Node.ELEMENT_NODE
							&& curName.equals(name)) {
					if(num >= first){
						results.addElement(cur);
						if (num != 0 || isList) {
							curName = curName.concat("[").concat(String.valueOf(num)).concat("]");					
			        	}
						BizTranCache.setXPath(curName);
						BizTranCache.setNode(cur);
						BizTranCache.setLine(bakPath, first, j);
					}
					num++;
					pos = j + 1;
					if (num > last){
						break;
					}
				}
			}
		}

		// With no match, a parent carrying the requested name is itself returned, and no elements
		// are supplemented.
		if(results.getLength() == 0) {
			String pName = null;
			if(parent.getLocalName() == null) 
				pName = parent.getNodeName();
			else 
				pName = parent.getLocalName();
			
			if(name.equals(pName)) {
				// the parent itself matches
				results.addElement(parent);
				return;
			}
		}

		// Too few matches: append last + 1 - num new elements and rescan from just after the last
		// match. For example, last 2 with one match found appends two.
		if(last >= num && isExtendable()) {
			supplementElements(parent, name, last + 1 - num, pos);

			// The child list is fetched again so the appended elements are seen.
			nl = parent.getChildNodes();
			count = nl.getLength();
			for(int j1 = pos; j1 < count; j1++){
				Node cur = nl.item(j1);
				String curName = null;
				if(cur.getLocalName() == null) 
					curName = cur.getNodeName();
				else 
					curName = cur.getLocalName();
	
				if(cur.getNodeType() == Node.ELEMENT_NODE
							&& curName.equals(name)) {
					if(num >= first){
						results.addElement(cur);
						if (num != 0 || isList) {
							curName = curName.concat("[").concat(String.valueOf(num)).concat("]");					
			        	}
						BizTranCache.setXPath(curName);
						BizTranCache.setNode(cur);
					}
					num++;
					if (num > last)
						break;
				}
			}
		}
	}

	/**
	 * Get a list of Element nodes matched with the name
	 *
	 * @param parent the parent node
	 * @param name the name of the element
	 * @param max the max number of result
	 * @param results receives the matched Element nodes
	 */
	public void getElementNodeList(Node parent, 
			String name, int max, NodeListImpl results) 
					 throws SAXException {
		// Check data validity
		String pname = parent.getNodeName();
		// Only element parents are validated; the base check accepts everything.
		if(parent.getNodeType() == Node.ELEMENT_NODE &&
			! check(pname, name, 0))
			XPathException.fatal("INVALID_ELEM",
				new Object[]{pname, name + "[*]"}, null);

		NodeList nl = parent.getChildNodes();
		int count = nl.getLength();
		int num = 0;
		int pos = 0;
		for(int i = 0; i < count; i++){
			Node cur = nl.item(i);
			String curName = null;
			if(cur.getLocalName() == null) 
				curName = cur.getNodeName();
			else 
				curName = cur.getLocalName();
			
			if(cur.getNodeType() == Node.ELEMENT_NODE
						&& curName.equals(name)) {
				results.addElement(cur);
				if (num != 0) {
					curName = curName.concat("[").concat(String.valueOf(num)).concat("]");					
	        	}
				BizTranCache.setXPath(curName);
				BizTranCache.setNode(cur);
				num++;
				pos = i + 1;
				// Each match is pushed onto the cached XPath and popped again unless it is the
				// last child. Only a match in that position leaves its step behind.
				if (i + 1 < count) {
					BizTranCache.popXPath();
				}				
			}
		}
		
		// Supplement up to max matches, then rescan from after the last existing match and stop
		// once max is reached.
		if(num < max && isExtendable()) {
			supplementElements(parent, name, max - num, pos);

			nl = parent.getChildNodes();
			count = nl.getLength();
			
			for(int i = pos; i < count; i++){
				Node cur = nl.item(i);
				String curName = null;
				if(cur.getLocalName() == null) 
					curName = cur.getNodeName();
				else 
					curName = cur.getLocalName();
	
				if(cur.getNodeType() == Node.ELEMENT_NODE
							&& curName.equals(name)) {
					results.addElement(cur);
					if (num != 0) {
						curName = curName.concat("[").concat(String.valueOf(num)).concat("]");					
		        	}
					BizTranCache.setXPath(curName);
					BizTranCache.setNode(cur);					
					num++;

					if (i + 1 < count) {
						BizTranCache.popXPath();
					}					

					if (num >= max)
						break;
				}
			}
		}
	}
	
	/**
	 * Get the Attribute node matched with the name
	 *
	 * @param parent the parent node
	 * @param name the name of the attribute
	 * @param results receives the matched Attribute node
	 */
	public void getAttrNode(Node parent, String name, NodeListImpl results) 
					 throws SAXException {
		// Check data validity
		String pname = null;
		if(parent.getLocalName() == null) 
			pname = parent.getNodeName();
		else 
			pname = parent.getLocalName();

		if(parent.getNodeType() == Node.ELEMENT_NODE &&
			! check(pname, "@" + name, 0))
			XPathException.fatal("INVALID_ATTR",
				new Object[]{ pname, name }, null);

		// Get the Attribute node
		if(parent.getNodeType() != Node.ELEMENT_NODE)
			return;
		Attr attr = ((Element)parent).getAttributeNode(name);

		if(attr != null) {
			results.addElement(attr);
			return;
		}

		// extendable ?
		if(isExtendable()) {
			supplementAttr(parent, name);
			attr = ((Element)parent).getAttributeNode(name);
			if(attr != null){
				results.addElement(attr);
				return;
			}
		}
	}

	/**
	 * Supplement the Attribute node with the name to the parent node
	 *
	 * @param parent the parent node
	 * @param name  the name of the expected Attribute node
	 */
	protected void supplementAttr(Node parent, String name) throws SAXException {
		Element element = (Element)parent;
		element.setAttribute(name, "");
	}

	/**
	 * Supplement the Element nodes with the name to the parent node
	 *
	 * @param parent the parent node
	 * @param name  the name of the expected Element node
	 * @param count how many nodes do we need
	 * @param position Element position
	 */
    protected void supplementElements(Node parent, String name, int count, int position) throws SAXException {
		// The document is taken from the first parent seen and kept. Later parents must belong to
		// it, since DOM rejects appending a node created by another document.
		if(doc == null) {
			if (parent.getNodeType() == Node.DOCUMENT_NODE)
				doc = (Document)parent;
			else
				doc = parent.getOwnerDocument();
		}
		// New elements always go at the end of parent; position is not used.
		for (int i = 0; i < count; ++i) {
			Element node = doc.createElement(name);
			parent.appendChild(node);
		}
    }  
    
	/**
	 * Check if the data is valid or not (for extensions of the subclass)
	 */
	public boolean check(String parent, String name, int index) {
		// Base implementation accepts every name and index; subclasses override it to reject data.
		return true;
	}

	/**
	 * Get the type declaration (for extensions of the subclass)
	 */
	public DataTypeDecl getTypeDecl(String parent, String name) {
		return DataTypeDecl.getDefaultDataTypeDecl();
	}

	/**
	 * get default number while supplementing
	 * @return default number
	 */
	public int getDefaultNumber() {
		// When supplementing is off, the fixed 10000000 is returned instead of defaultNumber.
		return isExtendable() ? defaultNumber : MAX_CHILDREN;
	}

	/**
	 * set default number while supplementing
	 * @param defaultNumber default number
	 */
	public void setDefaultNumber(int defaultNumber) {
		this.defaultNumber = defaultNumber;
	}

	/**
	 * Is the surpport extendable ?
	 */
	public boolean isExtendable() {
		return extendable;
	}

	/**
	 * extendable Changer
	 */
	public void setExtendable(boolean extendable) {
		this.extendable = extendable;
	}

	/**
	 * Set VariableSurpport to this
	 */
	public void setVariableReference(VariableReference ref) {
		this.variableReference = ref;
	}

	/**
	 * Get VariableSurpport from this
	 */
	public VariableReference getVariableReference() {
		return variableReference;
	}


    /**
     * Sort the nodes in document order
     * @param nodelist
     * @param document
     * @return
     */
    public static NodeListImpl sortNodesByDocumentOrder(NodeList nodelist, Document document)
    {
        int n = nodelist.getLength();
        int indexes[] = new int[n];
        Node nodes[] = new Node[n];
        for(int i = 0; i < n; i++)
        {
            nodes[i] = nodelist.item(i);
            int index = nodeOrderOfDocument(nodes[i], document);
            // Nodes not found under document sort after every found node, provided the document
            // has fewer than MAX_CHILDREN nodes.
            if(index < 0)
                index = MAX_CHILDREN;
            indexes[i] = index;
        }

        // Exchange sort on the precomputed keys, so equal keys may not keep their input order.
        // Each key already cost a full tree walk.
        for(int i = 0; i < n; i++)
        {
            for(int j = i + 1; j < n; j++)
                if(indexes[i] > indexes[j])
                {
                    Node tmp = nodes[i];
                    nodes[i] = nodes[j];
                    nodes[j] = tmp;
                    int k = indexes[i];
                    indexes[i] = indexes[j];
                    indexes[j] = k;
                }

        }

        NodeListImpl res = new NodeListImpl(n);
        for(int i = 0; i < n; i++)
            res.addElement(nodes[i]);

        return res;
    }

    /**
     * Returns the node's 1-based pre-order position among the document's descendants, or -1 when
     * absent. Attributes, for example, are not children. For a root R with children A and B, R is
     * 1, A is 2 and B is 3. Overwrites the shared static order.
     */
    public static int nodeOrderOfDocument(Node node, Document document)
    {
        order = 0;
        if(nodeOrderOfDocument0(node, document))
            return order;
        else
            return -1;
    }

    private static boolean nodeOrderOfDocument0(Node node, Node parent)
    {
        for(Node node1 = parent.getFirstChild(); node1 != null; node1 = node1.getNextSibling())
        {
            // Counted before the match test, so every visited node, leaf or not, advances the
            // position.
            order++;
            if(node.equals(node1))
                return true;
            if(!node1.hasChildNodes())
                continue;
            if(nodeOrderOfDocument0(node, node1))
                return true;
        }

        return false;
    }	
}
