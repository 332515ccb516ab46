/*
 * Wraps a DOM NodeList as a script data set named "Node[]", reading each node's text on demand as
 * a string, number, date or boolean. The optional typeDecl picks the primitive type used when
 * values are read, written, sorted or cast; without it every node is treated as a string.
 * registObject publishes script methods that all reach invoke by numeric id, which reads node
 * properties, casts the whole set through castToType, or applies an XStringFormat routine to each
 * element. sort, reverse, mutableNodeset, expendsCapacity and setValue with a Node put a
 * NodeListImpl into m_val, while the scalar setters write text into the existing nodes through
 * XNode.setNodeData. The comparison methods return true when any pair of elements satisfies the
 * test.
 */
package com.belratia.common.lang;

import com.belratia.jxp.parser.XmlParser;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * This class represents Node[].
 * 
 */
public class XNodeSet extends XDataSet {

	/**
	 * Backing list for every read; it may be any NodeList handed to the constructor, and several
	 * methods swap in a NodeListImpl. The inherited count field is refreshed from it by size().
	 */
	protected NodeList m_val;

	/**
	 * When null, values are handled as strings and numeric reads parse the raw node text directly;
	 * when set, it parses, formats and supplies the default values returned for indexes past the
	 * end.
	 */
	protected DataTypeDecl typeDecl;

	/**
	 * regist this class in the ObjectManager
	 */
	public static void registObject() {
		Class cls = XNodeSet.class;
		// Registration runs at most once per class; an already registered class returns at once so
		// the method entries are not declared twice.
		if (ObjectManager.isRegisted(cls)) {
			return;
		}
		ObjectDeclaration od = ObjectManager.createObjectDeclaration(cls,
				"Node[]");
		java.lang.reflect.Method md = null;
		try {
			md = cls.getMethod("invoke", new Class[] { String.class, XData[].class });
		} catch (Exception e) {
			// If invoke cannot be found, the declaration created above is left with no method
			// entries.
			return;
		}

		// every declared method is dispatched through invoke() by its numeric id
		od.addMethodDeclaration("getNodeName", md, String.valueOf(XNode.METHOD_GETNODENAME),
				XStringSet.class);
		od.addMethodDeclaration("getNodeValue", md, String.valueOf(XNode.METHOD_GETNODEVALUE),
				XStringSet.class);
		od.addMethodDeclaration("getNodeType", md, String.valueOf(XNode.METHOD_GETNODETYPE),
				XIntegerSet.class);
		od.addMethodDeclaration("getNodeTypeName", md, String.valueOf(XNode.METHOD_GETNODETYPENAME),
				XStringSet.class);
		// The trailing 1 appears on exactly the entries whose invoke case reads parameters[0].
		od.addMethodDeclaration("setNodeValue", md, String.valueOf(XNode.METHOD_SETNODEVALUE),
				XVoid.class, 1);

		od.addMethodDeclaration("getValue", md, String.valueOf(XNode.METHOD_GETVALUE),
				XDataSet.class);

		// sum and average use the inherited METHOD_SUM and METHOD_AVERAGE ids rather than XNode
		// ids; invoke handles them here before falling back to the superclass.
		od.addMethodDeclaration("sum", md, String.valueOf(METHOD_SUM),
				XDouble.class);
		od.addMethodDeclaration("average", md, String.valueOf(METHOD_AVERAGE),
				XDouble.class);

		od.addMethodDeclaration("trim", md, String.valueOf(XNode.METHOD_TRIM),
				XDataSet.class);
		od.addMethodDeclaration("suppressZero", md, String.valueOf(XNode.METHOD_SUPPRESSZERO),
				XDataSet.class);
		od.addMethodDeclaration("paddingZero", md, String.valueOf(XNode.METHOD_PADDINGZERO),
				XDataSet.class, 1);
		od.addMethodDeclaration("addDateDelimiter", md, String.valueOf(XNode.METHOD_ADDDATEDELIMITER),
				XDataSet.class, 1);
		od.addMethodDeclaration("deleteDateDelimiter", md, String.valueOf(XNode.METHOD_DELETEDATEDELIMITER),
				XDataSet.class, 1);
		od.addMethodDeclaration("addDecimalPoint", md, String.valueOf(XNode.METHOD_ADDDECIMALPOINT),
				XDataSet.class, 1);
		od.addMethodDeclaration("deleteDecimalPoint", md, String.valueOf(XNode.METHOD_DELETEDECIMALPOINT),
				XDataSet.class, 1);
	}

	/**
	 * is this object empty?
	 */
	public boolean isEmpty() {
		// A null list counts as empty.
		if (m_val == null) {
			return true;
		}
		// Otherwise emptiness is judged on the cast value, so a set that still holds nodes is
		// empty when its cast result is null or empty; any exception during the cast also counts
		// as empty.
		int type = (typeDecl == null) ? XDATA_STRING : typeDecl.getType();
		try {
			XData dd = castToType(type);
			return (dd == null || dd.isEmpty());
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * invoke a method with the specified parameters
	 * 
	 * @param id
	 *            method id
	 * @param parameters
	 *            data object list
	 * @throws XDataException
	 *             raised the method exception
	 * @throws NoSuchMethodException
	 *             raised Reflection exception
	 */
	public XData invoke(String id, XData[] parameters) throws XDataException,
			NoSuchMethodException {
		int idd = -1;
		try {
			// A non-numeric id is reported as NoSuchMethodException, the same way an unknown
			// method would be.
			idd = Integer.parseInt(id);
		} catch (Exception e) {
			throw new NoSuchMethodException();
		}

		switch (idd) {
		case XNode.METHOD_GETNODENAME: // getNodeName() : String[]
		{
			// Builds one name per node in list order, so the result has exactly size() entries.
			int n = size();
			String[] ss = new String[n];
			for (int i = 0; i < n; ++i) {
				Node node = nodeValue(i);
				ss[i] = node.getNodeName();
			}
			return new XStringSet(ss);
		}
		case XNode.METHOD_GETNODEVALUE: // getNodeValue() : String[]
		{
			int n = size();
			String[] ss = new String[n];
			for (int i = 0; i < n; ++i) {
				Node node = nodeValue(i);
				ss[i] = node.getNodeValue();
			}
			return new XStringSet(ss);
		}
		case XNode.METHOD_GETNODETYPE: // getNodeType() : int[]
		{
			int n = size();
			int[] types = new int[n];
			for (int i = 0; i < n; ++i) {
				Node node = nodeValue(i);
				types[i] = node.getNodeType();
			}
			return new XIntegerSet(types);
		}
		case XNode.METHOD_GETNODETYPENAME: // getNodeTypeName() : String[]
		{
			int n = size();
			String[] ss = new String[n];
			for (int i = 0; i < n; ++i) {
				Node node = nodeValue(i);
				// The DOM node type number is used as the index into XNode.NODE_TYPE_STRING; an
				// element node, type 1, reads entry 1.
				ss[i] = XNode.NODE_TYPE_STRING[node.getNodeType()];
			}
			return new XStringSet(ss);
		}
		case XNode.METHOD_SETNODEVALUE: // setNodeValue(String s) : void
		{
			int n = size();
			String[] ss = new String[n];
			for (int i = 0; i < n; ++i) {
				// Element i receives the i-th string of the argument, so a set argument supplies a
				// different value per node; parameters[0] must be present.
				String s = parameters[0].stringValue(i);
				Node node = nodeValue(i);
				node.setNodeValue(s);
			}
			return XData.XVOID;
		}
		case XNode.METHOD_GETVALUE: // getValue() : XData
		{
			// Converts the whole set to the declared primitive type, or to strings when there is
			// no typeDecl.
			int type = (typeDecl == null) ? XDATA_STRING : typeDecl.getType();
			return castToType(type);
		}
		case METHOD_SUM: { // sum() : double
			int type = (typeDecl == null) ? XDATA_STRING : typeDecl.getType();
			XData data = castToType(type);
			// The cast runs first; when it yields a data set its sum is returned, otherwise the
			// cast value is returned unchanged.
			if (data instanceof XDataSet) {
				return ((XDataSet) data).sum();
			}
			return data;
		}
		case METHOD_AVERAGE: { // average() : double
			int type = (typeDecl == null) ? XDATA_STRING : typeDecl.getType();
			XData data = castToType(type);
			// Same cast-then-delegate path as sum, with average in place of sum.
			if (data instanceof XDataSet) {
				return ((XDataSet) data).average();
			}
			return data;
		}

		case XNode.METHOD_TRIM: { // trim() : String
			int type = (typeDecl == null) ? XDATA_STRING : typeDecl.getType();
			// The formatting cases only reformat when the primitive type is string; for any other
			// declared type the cast value is returned unformatted and any argument is ignored.
			if (type == XDATA_STRING) {
				String[] results = new String[size()];
				for (int i = 0; i < size(); i++) {
					results[i] = XStringFormat.trim(stringValue(i));
				}
				return new XStringSet(results);
			}
			return castToType(type);
		}
		case XNode.METHOD_SUPPRESSZERO: { // suppressZero() : String
			int type = (typeDecl == null) ? XDATA_STRING : typeDecl.getType();
			if (type == XDATA_STRING) {
				String[] results = new String[size()];
				for (int i = 0; i < size(); i++) {
					results[i] = XStringFormat.suppressZero(stringValue(i));
				}
				return new XStringSet(results);
			}
			return castToType(type);
		}
		case XNode.METHOD_PADDINGZERO: { // paddingZero(int size) : String
			int type = (typeDecl == null) ? XDATA_STRING : typeDecl.getType();
			if (type == XDATA_STRING) {
				String[] results = new String[size()];
				for (int i = 0; i < size(); i++) {
					// The pad width is read as a single int from the argument on every pass, so
					// each element gets the same width.
					results[i] = XStringFormat.paddingZero(stringValue(i),
							parameters[0].intValue());
				}
				return new XStringSet(results);
			}
			return castToType(type);
		}
		case XNode.METHOD_ADDDATEDELIMITER: { // addDateDelimiter(String delimiter) : String
			int type = (typeDecl == null) ? XDATA_STRING : typeDecl.getType();
			if (type == XDATA_STRING) {
				String[] results = new String[size()];
				for (int i = 0; i < size(); i++) {
					results[i] = XStringFormat.addDateDelimiter(stringValue(i),
							parameters[0].stringValue());
				}
				return new XStringSet(results);
			}
			return castToType(type);
		}
		case XNode.METHOD_DELETEDATEDELIMITER: { // deleteDateDelimiter(String delimiter) : String
			int type = (typeDecl == null) ? XDATA_STRING : typeDecl.getType();
			if (type == XDATA_STRING) {
				String[] results = new String[size()];
				for (int i = 0; i < size(); i++) {
					results[i] = XStringFormat.deleteDateDelimiter(stringValue(i),
							parameters[0].stringValue());
				}
				return new XStringSet(results);
			}
			return castToType(type);
		}
		case XNode.METHOD_ADDDECIMALPOINT: { // addDecimalPoint(int point) : String
			int type = (typeDecl == null) ? XDATA_STRING : typeDecl.getType();
			if (type == XDATA_STRING) {
				String[] results = new String[size()];
				for (int i = 0; i < size(); i++) {
					// The point position is a single int shared by all elements, read again on
					// each pass.
					results[i] = XStringFormat.addDecimalPoint(stringValue(i),
							parameters[0].intValue());
				}
				return new XStringSet(results);
			}
			return castToType(type);
		}
		case XNode.METHOD_DELETEDECIMALPOINT: { // deleteDecimalPoint(int point) : String
			int type = (typeDecl == null) ? XDATA_STRING : typeDecl.getType();
			if (type == XDATA_STRING) {
				String[] results = new String[size()];
				for (int i = 0; i < size(); i++) {
					results[i] = XStringFormat.deleteDecimalPoint(stringValue(i),
							parameters[0].intValue());
				}
				return new XStringSet(results);
			}
			return castToType(type);
		}

		default:
			return super.invoke(id, parameters);
		}
	}

	/**
	 * sort elements
	 * 
	 * @param rise
	 *            true:rising false:fall
	 * @throws XDataException
	 */
	public void sort(boolean rise) throws XDataException {
		int n = size();
		// Sorting uses the declared type, or string when typeDecl is null.
		int type = (typeDecl == null) ? XDATA_STRING : typeDecl.getType();
		// map the primitive type onto one of the comparison kinds below
		if (type == XDATA_INT || type == XDATA_LONG || type == XDATA_BOOLEAN) {
			// int, long and boolean all sort as long keys, and float and double sort as double
			// keys, so only four key kinds remain below.
			type = XDATA_LONG;
		} else if (type == XDATA_FLOAT || type == XDATA_DOUBLE) {
			type = XDATA_DOUBLE;
		}

		// Each IndexValue pairs an element's original position with its key and the direction
		// flag; after sorting, the positions drive the rebuild. With rise true, keys "b","a","c"
		// at positions 0,1,2 come out as positions 1,0,2.
		IndexValue[] indexValue = new IndexValue[n];
		if (type == XDATA_LONG) {
			for (int i = 0; i < n; ++i) {
				indexValue[i] = new IndexValue(i, new Long(longValue(i)), rise);
			}
		} else if (type == XDATA_DOUBLE) {
			for (int i = 0; i < n; ++i) {
				indexValue[i] = new IndexValue(i, new Double(doubleValue(i)),
						rise);
			}
		} else if (type == XDATA_DATE) {
			for (int i = 0; i < n; ++i) {
				indexValue[i] = new IndexValue(i, dateValue(i), rise);
			}
		} else { // STRING type is default
			for (int i = 0; i < n; ++i) {
				indexValue[i] = new IndexValue(i, stringValue(i), rise);
			}
		}

		// Arrays.sort on objects is stable, so elements that compare as equal keep their original
		// relative order.
		Arrays.sort(indexValue);

		// The sorted order goes into a new list rather than reordering in place, so the NodeList
		// previously held is not altered by this method.
		NodeListImpl mnl = new NodeListImpl();
		for (int i = 0; i < n; ++i) {
			mnl.addNode(nodeValue(indexValue[i].getIndex()));
		}
		m_val = mnl;
	}

	/**
	 * reverse elements array order
	 */
	public void reverse() throws XDataException {
		int n = size();
		// Fills a new list from the end; for three nodes, passes 0,1,2 take items 2,1,0.
		NodeListImpl mnl = new NodeListImpl();
		for (int i = 0; i < n; ++i) {
			mnl.addNode(m_val.item(n - i - 1));
		}
		m_val = mnl;
	}

	//
	// Constructors
	//

	public XNodeSet() {
		m_val = new NodeListImpl();
		// A new set starts with an empty NodeListImpl and a count of 0.
		count = m_val.getLength();
	}

	public XNodeSet(Node[] nodes) {
		// Copies the array's references into a new list sized to the array, so later changes to
		// the array do not affect this set; the array itself must not be null.
		NodeListImpl nl = new NodeListImpl(nodes.length);
		for (int i = 0; i < nodes.length; i++) {
			nl.addElement(nodes[i]);
		}
		m_val = nl;
		count = m_val.getLength();
	}

	public XNodeSet(NodeList val) {
		// The given list is stored as is, so later changes made to it elsewhere show through; it
		// must not be null because its length is read at once.
		m_val = val;
		count = m_val.getLength();
	}

	public XNodeSet(Node node) {
		NodeListImpl nl = new NodeListImpl();
		// A null node yields an empty set; count is assigned only when a node is added.
		if (null != node) {
			nl.addNode(node);
			count = 1;
		}
		m_val = nl;
	}

	//
	// Methods
	//

	/**
	 * get the data type identifier
	 * 
	 * @return the node set type identifier
	 */
	public int getType() {
		return XDATA_NODE_SET;
	}

	/**
	 * returns the primitive value of Data type.
	 * 
	 * @return data type
	 */
	public int getPrimitiveType() {
		// Mirrors the fallback used throughout: string when no typeDecl is set.
		return (typeDecl != null) ? typeDecl.getType() : XDATA_STRING;
	}

	/**
	 * set the DataTypeDecl.
	 * 
	 * @param typeDecl
	 *            the DataTypeDecl
	 */
	public void setTypeDecl(DataTypeDecl typeDecl) {
		this.typeDecl = typeDecl;
	}

	/**
	 * get the DataTypeDecl.
	 * 
	 * @return the DataTypeDecl.
	 */
	public DataTypeDecl getTypeDecl() {
		return typeDecl;
	}

	/**
	 * get the data type's name
	 * 
	 * @return the data type's name
	 */
	public String getTypeName() {
		return "Node[]";
	}

	//
	// Implement Abstract methods
	//

	/**
	 * get double value.
	 */
	public double doubleValue(int index) throws XDataException {
		if (index >= size()) {
			// Indexes past the end return the typeDecl default, or 0.0 without one.
			return (typeDecl != null) ? typeDecl.doubleValue() : 0.0;
		}
		String s = stringValue0(index);
		try {
			// The node text is parsed by typeDecl or by Double.parseDouble; "12.5" gives 12.5.
			return (typeDecl != null) ? typeDecl.doubleValue(s)
					: Double.parseDouble(s);
		} catch (NumberFormatException nfe) {
			// Unparsable text gives NaN here, whereas the long, float and int readers give 0;
			// "abc" gives NaN.
			return Double.NaN;
		}
	}

	/**
	 * get the long value.
	 */
	public long longValue(int index) throws XDataException {
		if (index >= size()) {
			return (typeDecl != null) ? typeDecl.longValue() : 0;
		}
		String s = stringValue0(index);
		try {
			// Long.parseLong rejects a fraction, so "12.5" goes to the catch below and yields 0.
			return (typeDecl != null) ? typeDecl.longValue(s) : Long
					.parseLong(s);
		} catch (NumberFormatException nfe) {
			return 0;
		}
	}

	/**
	 * get the float value.
	 */
	public float floatValue(int index) throws XDataException {
		if (index >= size()) {
			return (typeDecl != null) ? typeDecl.floatValue() : 0.0f;
		}
		String s = stringValue0(index);
		try {
			return (typeDecl != null) ? typeDecl.floatValue(s) : Float
					.parseFloat(s);
		} catch (NumberFormatException nfe) {
			return 0.0f;
		}
	}

	/**
	 * get the integer value.
	 */
	public int intValue(int index) throws XDataException {
		if (index >= size()) {
			return (typeDecl != null) ? typeDecl.intValue() : 0;
		}
		String s = stringValue0(index);
		try {
			// Integer.parseInt also fails on values outside int range, such as "3000000000", which
			// then yields 0.
			return (typeDecl != null) ? typeDecl.intValue(s) : Integer
					.parseInt(s);
		} catch (NumberFormatException nfe) {
			return 0;
		}
	}

	/**
	 * get the string value.
	 */
	public String stringValue(int index) {
		if (index >= size()) {
			// Past the end the result is the typeDecl default, or an empty string.
			return (typeDecl != null) ? typeDecl.stringValue() : "";
		}
		String s = stringValue0(index);
		return (typeDecl != null) ? typeDecl.stringValue(s) : s;
	}

	/**
	 * get the Date value.
	 */
	public Date dateValue(int index) throws XDataException {
		if (index >= size()) {
			return (typeDecl != null) ? typeDecl.dateValue() : null;
		}
		String s = stringValue0(index);
		try {
			// Without typeDecl the text goes through the Date(String) constructor, which throws
			// IllegalArgumentException on text it cannot parse; that case returns null.
			return (typeDecl != null) ? typeDecl.dateValue(s) : new Date(s);
		} catch (IllegalArgumentException nfe) {
			return null;
		}
	}

	/**
	 * get string from the node.
	 */
	private String stringValue0(int index) {
		// Callers check the upper bound before calling, since NodeList.item returns null past the
		// end.
		NodeList nl = nodeset();
		Node node = nl.item(index);
		switch (node.getNodeType()) {
		// Elements and documents yield their text content through XmlParser.getElementText.
		case Node.ELEMENT_NODE:
		case Node.DOCUMENT_NODE:
			return XmlParser.getElementText(node);
		// Attributes, comments and processing instructions yield their DOM node value.
		case Node.ATTRIBUTE_NODE:
		case Node.COMMENT_NODE:
		case Node.PROCESSING_INSTRUCTION_NODE:
			return node.getNodeValue();
		case Node.CDATA_SECTION_NODE:
		// CDATA sections and text nodes yield their character data; the cast holds because
		// CDATASection extends Text in DOM.
		case Node.TEXT_NODE:
			return ((Text) node).getData();
		default:
			return node.getNodeValue();
		}
	}

	/**
	 * get the Object value.
	 * 
	 */
	public Object objectValue() {
		// Returns the backing list itself, so changes through it affect this set.
		return m_val;
	}

	/**
	 * get the Object value.
	 * 
	 */
	public Object objectValue(int index) {
		// Returns null when the list is empty; otherwise the index goes straight to item, which in
		// DOM returns null when out of range.
		return (m_val.getLength() > 0) ? m_val.item(index) : null;
	}

	/**
	 * get boolean value.
	 */
	public boolean booleanValue(int index) throws XDataException {
		if (index >= size()) {
			return (typeDecl != null) ? typeDecl.booleanValue() : false;
		}
		String s = stringValue0(index);
		// Without typeDecl, only "true" in any letter case, after trimming, reads as true; " TRUE
		// " gives true and "yes" gives false.
		return (typeDecl != null) ? typeDecl.booleanValue(s) : Boolean
				.valueOf(s.trim()).booleanValue();
	}

	/**
	 * get the Node value.
	 */
	public Node nodeValue(int index) {
		// Unlike the value readers, this checks both bounds and returns null outside them.
		return (index < 0 || index >= m_val.getLength()) ? null : m_val
				.item(index);
	}

	//
	// Methods original
	//

	/**
	 * get the name shared by all nodes, or null if the names differ or the
	 * list is empty.
	 */
	public String getNodeName() {
		int n = m_val.getLength();
		if (n == 0) {
			return null;
		}
		String name = m_val.item(0).getNodeName();
		// Stops at the first name that differs from the first node's; names a, a, b give null.
		for (int i = 1; i < n; ++i) {
			if (!m_val.item(i).getNodeName().equals(name)) {
				return null;
			}
		}
		return name;
	}

	/**
	 * returns the number of elements in this node list.
	 * 
	 * @return number of nodes in this node list
	 */
	public int size() {
		// The length is read again on every call because m_val can be replaced or changed after
		// count was last set.
		count = m_val.getLength();
		return count;
	}

	//
	// Node List methods
	//

	/**
	 * get the Node part.
	 */
	public NodeList nodeset() {
		return m_val;
	}

	/**
	 * get the mutable NodeList part.
	 */
	public NodeListImpl mutableNodeset() {
		NodeListImpl mnl;

		// A NodeListImpl is returned as is.
		if (m_val instanceof NodeListImpl) {
			mnl = (NodeListImpl) m_val;
		} else {
			// Any other list type is wrapped in a new NodeListImpl built from it and stored, so
			// later calls return the same object and edits through it reach this set.
			mnl = new NodeListImpl(nodeset());
			m_val = mnl;
		}

		return mnl;
	}

	/**
	 * less than?
	 */
	public boolean lessThan(XData obj2) throws XDataException {
		boolean isLT = false;
		obj2.getType();
		// Node sets compare node strings pairwise; a boolean compares this set's boolean as 1.0 or
		// 0.0; numbers compare each element's double with each of obj2's; strings compare with
		// compareTo; any other type falls back to scalar doubles.
		if (obj2.isNode()) {
			NodeList list1 = nodeset();
			NodeList list2 = obj2.nodeset();
			int len1 = list1.getLength();
			int len2 = list2.getLength();
			for (int i = 0; i < len1; i++) {
				String s1 = XNode.getStringFromNode(list1.item(i));
				for (int k = 0; k < len2; k++) {
					String s2 = XNode.getStringFromNode(list2.item(k));
					// The break leaves only the inner loop; the outer loop goes on, but the flag
					// cannot fall back to false. Node values ["3","9"] against a number 5 give
					// true through 3 < 5.
					if (s1.compareTo(s2) < 0) {
						isLT = true;
						break;
					}
				}
			}
		} else if (obj2.isBoolean()) {
			// Uses the no-argument booleanValue inherited from XDataSet rather than an
			// element-wise test.
			double num1 = booleanValue() ? 1.0 : 0.0;
			double num2 = obj2.doubleValue();
			isLT = num1 < num2;
		} else if (obj2.isNumber()) {
			NodeList list1 = nodeset();
			int len1 = list1.getLength();
			int len2 = obj2.size();
			for (int i = 0; i < len1; i++) {
				double num1 = doubleValue(i);
				for (int k = 0; k < len2; k++) {
					double num2 = obj2.doubleValue(k);
					if (num1 < num2) {
						isLT = true;
						break;
					}
				}
			}
		} else if (obj2.isString()) {
			NodeList list1 = nodeset();
			int len1 = list1.getLength();
			int len2 = obj2.size();
			for (int i = 0; i < len1; i++) {
				String s1 = XNode.getStringFromNode(list1.item(i));
				for (int k = 0; k < len2; k++) {
					String s2 = obj2.stringValue(k);
					if (s1.compareTo(s2) < 0) {
						isLT = true;
						break;
					}
				}
			}
		} else {
			isLT = doubleValue() < obj2.doubleValue();
		}
		return isLT;
	}

	/**
	 * less than or equal?
	 */
	public boolean lessThanOrEqual(XData obj2) throws XDataException {
		boolean isLTE = false;
		obj2.getType();
		if (obj2.isNode()) {
			NodeList list1 = nodeset();
			NodeList list2 = obj2.nodeset();
			int len1 = list1.getLength();
			int len2 = list2.getLength();
			for (int i = 0; i < len1; i++) {
				String s1 = XNode.getStringFromNode(list1.item(i));
				for (int k = 0; k < len2; k++) {
					String s2 = XNode.getStringFromNode(list2.item(k));
					// Same any-pair rule as lessThan, with ties accepted; "a" against "a" gives
					// true.
					if (s1.compareTo(s2) <= 0) {
						isLTE = true;
						break;
					}
				}
			}
		} else if (obj2.isBoolean()) {
			double num1 = booleanValue() ? 1.0 : 0.0;
			double num2 = obj2.doubleValue();
			isLTE = num1 <= num2;
		} else if (obj2.isNumber()) {
			NodeList list1 = nodeset();
			int len1 = list1.getLength();
			int len2 = obj2.size();
			for (int i = 0; i < len1; i++) {
				double num1 = doubleValue(i);
				for (int k = 0; k < len2; k++) {
					double num2 = obj2.doubleValue(k);
					if (num1 <= num2) {
						isLTE = true;
						break;
					}
				}
			}
		} else if (obj2.isString()) {
			NodeList list1 = nodeset();
			int len1 = list1.getLength();
			int len2 = obj2.size();
			for (int i = 0; i < len1; i++) {
				String s1 = XNode.getStringFromNode(list1.item(i));
				for (int k = 0; k < len2; k++) {
					String s2 = obj2.stringValue(k);
					if (s1.compareTo(s2) <= 0) {
						isLTE = true;
						break;
					}
				}
			}
		} else {
			isLTE = doubleValue() <= obj2.doubleValue();
		}
		return isLTE;
	}

	/**
	 * greater than?
	 */
	public boolean greaterThan(XData obj2) throws XDataException {
		boolean isGT = false;
		obj2.getType();
		if (obj2.isNode()) {
			NodeList list1 = nodeset();
			NodeList list2 = obj2.nodeset();
			int len1 = list1.getLength();
			int len2 = list2.getLength();
			for (int i = 0; i < len1; i++) {
				String s1 = XNode.getStringFromNode(list1.item(i));
				for (int k = 0; k < len2; k++) {
					String s2 = XNode.getStringFromNode(list2.item(k));
					// This is not the negation of lessThanOrEqual: node values ["3","9"] against a
					// number 5 make both lessThan and greaterThan true.
					if (s1.compareTo(s2) > 0) {
						isGT = true;
						break;
					}
				}
			}
		} else if (obj2.isBoolean()) {
			double num1 = booleanValue() ? 1.0 : 0.0;
			double num2 = obj2.doubleValue();
			isGT = num1 > num2;
		} else if (obj2.isNumber()) {
			NodeList list1 = nodeset();
			int len1 = list1.getLength();
			int len2 = obj2.size();
			for (int i = 0; i < len1; i++) {
				double num1 = doubleValue(i);
				for (int k = 0; k < len2; k++) {
					double num2 = obj2.doubleValue(k);
					if (num1 > num2) {
						isGT = true;
						break;
					}
				}
			}
		} else if (obj2.isString()) {
			NodeList list1 = nodeset();
			int len1 = list1.getLength();
			int len2 = obj2.size();
			for (int i = 0; i < len1; i++) {
				String s1 = XNode.getStringFromNode(list1.item(i));
				for (int k = 0; k < len2; k++) {
					String s2 = obj2.stringValue(k);
					if (s1.compareTo(s2) > 0) {
						isGT = true;
						break;
					}
				}
			}
		} else {
			isGT = doubleValue() > obj2.doubleValue();
		}
		return isGT;
	}

	/**
	 * greater than or equal?
	 */
	public boolean greaterThanOrEqual(XData obj2) throws XDataException {
		boolean isGTE = false;
		obj2.getType();
		if (obj2.isNode()) {
			NodeList list1 = nodeset();
			NodeList list2 = obj2.nodeset();
			int len1 = list1.getLength();
			int len2 = list2.getLength();
			for (int i = 0; i < len1; i++) {
				String s1 = XNode.getStringFromNode(list1.item(i));
				for (int k = 0; k < len2; k++) {
					String s2 = XNode.getStringFromNode(list2.item(k));
					// An empty set on either side skips the loops and leaves the result false in
					// the node, number and string branches.
					if (s1.compareTo(s2) >= 0) {
						isGTE = true;
						break;
					}
				}
			}
		} else if (obj2.isBoolean()) {
			double num1 = booleanValue() ? 1.0 : 0.0;
			double num2 = obj2.doubleValue();
			isGTE = num1 >= num2;
		} else if (obj2.isNumber()) {
			NodeList list1 = nodeset();
			int len1 = list1.getLength();
			int len2 = obj2.size();
			for (int i = 0; i < len1; i++) {
				double num1 = doubleValue(i);
				for (int k = 0; k < len2; k++) {
					double num2 = obj2.doubleValue(k);
					if (num1 >= num2) {
						isGTE = true;
						break;
					}
				}
			}
		} else if (obj2.isString()) {
			NodeList list1 = nodeset();
			int len1 = list1.getLength();
			int len2 = obj2.size();
			for (int i = 0; i < len1; i++) {
				String s1 = XNode.getStringFromNode(list1.item(i));
				for (int k = 0; k < len2; k++) {
					String s2 = obj2.stringValue(k);
					if (s1.compareTo(s2) >= 0) {
						isGTE = true;
						break;
					}
				}
			}
		} else {
			isGTE = doubleValue() >= obj2.doubleValue();
		}
		return isGTE;
	}

	/**
	 * equals ?
	 */
	public boolean equals(XData obj2) throws XDataException {
		boolean isEqual = false;
		obj2.getType();
		if (obj2.isNode()) {
			NodeList list1 = nodeset();
			NodeList list2 = obj2.nodeset();
			int len1 = list1.getLength();
			int len2 = list2.getLength();
			for (int i = 0; i < len1; i++) {
				String s1 = XNode.getStringFromNode(list1.item(i));
				for (int k = 0; k < len2; k++) {
					String s2 = XNode.getStringFromNode(list2.item(k));
					if (s2.equals(s1)) {
						isEqual = true;
						break;
					}
				}
			}
		} else if (obj2.isBoolean()) {
			isEqual = (booleanValue() == obj2.booleanValue());
		} else if (obj2.isNumber()) {
			NodeList list1 = nodeset();
			int len1 = list1.getLength();
			int len2 = obj2.size();
			for (int i = 0; i < len1; i++) {
				double num1 = doubleValue(i);
				for (int k = 0; k < len2; k++) {
					double num2 = obj2.doubleValue(k);
					// Exact double equality, so an element that parsed to NaN never matches.
					if (num1 == num2) {
						isEqual = true;
						break;
					}
				}
			}
		} else if (obj2.isString()) {
			NodeList list1 = nodeset();
			int len1 = list1.getLength();
			int len2 = obj2.size();
			for (int i = 0; i < len1; i++) {
				String s1 = XNode.getStringFromNode(list1.item(i));
				for (int k = 0; k < len2; k++) {
					String s2 = obj2.stringValue(k);
					if (s1.equals(s2)) {
						isEqual = true;
						break;
					}
				}
			}
		} else {
			// Types not handled above use the superclass comparison.
			isEqual = super.equals(obj2);
		}
		return isEqual;
	}

	/**
	 * not equals ?
	 */
	public boolean notEquals(XData obj2) throws XDataException {
		boolean notEqual = false;
		obj2.getType();
		if (obj2.isNode()) {
			NodeList list1 = nodeset();
			NodeList list2 = obj2.nodeset();
			int len1 = list1.getLength();
			int len2 = list2.getLength();
			for (int i = 0; i < len1; i++) {
				String s1 = XNode.getStringFromNode(list1.item(i));
				for (int k = 0; k < len2; k++) {
					String s2 = XNode.getStringFromNode(list2.item(k));
					// Also any-pair, so it is not the negation of equals: ["a","b"] against "b"
					// makes both equals and notEquals true.
					if (!s2.equals(s1)) {
						notEqual = true;
						break;
					}
				}
			}
		} else if (obj2.isBoolean()) {
			notEqual = (booleanValue() != obj2.booleanValue());
		} else if (obj2.isNumber()) {
			NodeList list1 = nodeset();
			int len1 = list1.getLength();
			int len2 = obj2.size();
			for (int i = 0; i < len1; i++) {
				double num1 = doubleValue(i);
				for (int k = 0; k < len2; k++) {
					double num2 = obj2.doubleValue(k);
					// An element that parsed to NaN differs from every number, so any non-empty
					// argument makes the result true.
					if (num1 != num2) {
						notEqual = true;
						break;
					}
				}
			}
		} else if (obj2.isString()) {
			NodeList list1 = nodeset();
			int len1 = list1.getLength();
			int len2 = obj2.size();
			for (int i = 0; i < len1; i++) {
				String s1 = XNode.getStringFromNode(list1.item(i));
				for (int k = 0; k < len2; k++) {
					String s2 = obj2.stringValue(k);
					if (!s1.equals(s2)) {
						notEqual = true;
						break;
					}
				}
			}
		} else {
			notEqual = super.notEquals(obj2);
		}
		return notEqual;
	}

	/**
	 * -----------------------------------------------------------------------
	 * New Data set methods
	 * -----------------------------------------------------------------------
	 */

	/**
	 * get the dimension if the DataSet return 0 then this is scalar. return -1
	 * when unlimited dimension.
	 * 
	 * @return 1
	 */
	public int getDimension() {
		// A node set is always treated as a one-dimensional set.
		return 1;
	}

	/**
	 * extend this dataset capacity
	 * 
	 * @param length
	 *            increase number
	 */
	public XDataSet extendDataSet(int length) {
		// Builds a new set of exactly length entries by cycling the current nodes: two nodes with
		// length 5 give items 0,1,0,1,0, and a smaller length keeps only the leading nodes.
		NodeListImpl nl = new NodeListImpl(length);

		count = m_val.getLength();
		if (count == 0) {
			// With no nodes to repeat, the result is an empty set whatever the length.
			return new XNodeSet(nl);
		}
		for (int i = 0; i < length; ++i) {
			nl.addElement(m_val.item(i % count));
		}
		// The new set shares the node objects but carries no typeDecl, and this set is left
		// unchanged.
		return new XNodeSet(nl);
	}

	//
	// ----- set Node ----
	//

	/**
	 * set the value at the index.
	 */
	public void setValue(int index, boolean value) throws XDataException {
		// Booleans are stored as "true" or "false" through the string setter, so a typeDecl string
		// format still applies.
		setValue(index, String.valueOf(value));
	}

	/**
	 * set the value at the index.
	 */
	public void setValue(int index, int value) throws XDataException {
		// Numbers are formatted by typeDecl when present, else by String.valueOf, so 7 is written
		// as "7".
		String s = (typeDecl != null) ? typeDecl.formatValue(value) : String.valueOf(value);
		setValue0(index, s);
	}

	/**
	 * set the value at the index.
	 */
	public void setValue(int index, long value) throws XDataException {
		String s = (typeDecl != null) ? typeDecl.formatValue(value) : String.valueOf(value);
		setValue0(index, s);
	}

	/**
	 * set the value at the index.
	 */
	public void setValue(int index, float value) throws XDataException {
		String s = (typeDecl != null) ? typeDecl.formatValue(value) : String.valueOf(value);
		setValue0(index, s);
	}

	/**
	 * set the value at the index.
	 */
	public void setValue(int index, double value) throws XDataException {
		String s = (typeDecl != null) ? typeDecl.formatValue(value) : String.valueOf(value);
		setValue0(index, s);
	}

	/**
	 * set the value at the index.
	 */
	public void setValue(int index, String value) throws XDataException {
		String s = (typeDecl != null) ? typeDecl.formatValue(value) : value;
		setValue0(index, s);
	}

	/**
	 * set the value at the index.
	 */
	private void setValue0(int index, String value) throws XDataException {
		// Writes only into nodes that already exist; an index past the end is silently skipped and
		// the list is never grown, unlike setValue with a Node.
		if (index < m_val.getLength()) {
			Node node = m_val.item(index);
			XNode.setNodeData(node, value);
		}
	}

	/**
	 * set the value at the index.
	 */
	public void setValue(int index, Date value) throws XDataException {
		String s = null;
		if (typeDecl != null) {
			s = typeDecl.formatValue(value);
		} else if (value != null) {
			// Without typeDecl, a date is written in the default locale's date-time format, and a
			// null date is written as an empty string.
			s = DateFormat.getDateTimeInstance().format(value);
		} else {
			s = "";
		}
		setValue0(index, s);
	}

	/**
	 * increases the array capacity, if necessary, to ensure that it can hold at
	 * least the number of components specified by the minimum capacity
	 * argument.
	 * 
	 * @param minCapacity
	 *            the desired minimum capacity
	 */
	public synchronized void expendsCapacity(int minCapacity) {
		int oldCapacity = m_val.getLength();
		// No change when the list already holds at least minCapacity nodes.
		if (minCapacity <= oldCapacity) {
			return;
		}
		NodeListImpl mnl;
		if (m_val instanceof NodeListImpl) {
			mnl = (NodeListImpl) m_val;
		} else {
			// A list of another type is replaced by a NodeListImpl built from it before capacity
			// is reserved.
			mnl = new NodeListImpl(m_val);
			m_val = mnl;
		}
		mnl.ensureCapacity(minCapacity);
		expectCapacity(mnl.size(), minCapacity);
	}

	/**
	 * set the Node value.
	 */
	public void setValue(int index, Node value) throws XDataException {
		// Replaces the node reference itself, not its text, after making sure m_val is a
		// NodeListImpl.
		NodeListImpl mnl;
		if (m_val instanceof NodeListImpl) {
			mnl = (NodeListImpl) m_val;
		} else {
			mnl = new NodeListImpl(m_val);
			m_val = mnl;
		}
		int n = mnl.size();
		if (index < n) {
			mnl.setElementAt(value, index);
		} else {
			// The list grows with null entries up to the index; size 2 and index 4 add slots 2, 3
			// and 4, then slot 4 gets the node while 2 and 3 stay null.
			for (int i = n; i <= index; ++i) {
				mnl.addElement(null);
			}
			mnl.setElementAt(value, index);
		}
	}

	/**
	 * set the value.
	 */
	public void setValue(int index, XData value) throws XDataException {
		// With typeDecl, the value is formatted for this index and then passed through the string
		// setter, where typeDecl formats it again; without one, its scalar string is used.
		String s = (typeDecl != null) ? typeDecl.formatValue(value, index) : value.stringValue();
		setValue(index, s);
	}

	/**
	 * get children object
	 * 
	 * @return XDataViewer object list
	 */
	public XDataViewer[] getChildren() {
		int n = size();
		XDataViewer[] res = new XDataViewer[n];
		for (int i = 0; i < n; ++i) {
			// Each child wraps one node in a new XNode that shares this set's typeDecl, so
			// children convert values the same way as the set.
			XNode node = new XNode(nodeValue(i));
			node.setTypeDecl(getTypeDecl());
			res[i] = node;
		}
		return res;
	}

}
