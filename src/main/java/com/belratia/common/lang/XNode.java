/*
 * Wraps a DOM Node as a script data value: registObject publishes a table of named methods to
 * ObjectManager, and every entry routes through invoke with its numeric ID as a string, which
 * invoke parses and dispatches to DOM navigation, node creation or string formatting before
 * falling back to XData.invoke. Reads start from stringValue0, which pulls raw text according to
 * the node type, and then pass through the optional typeDecl to yield typed values. Writes go the
 * other way: typeDecl formats the value and setNodeData stores the text into the node. The
 * comparison operators test this node's text against each item of the other operand and succeed
 * when any item satisfies the relation. getChildren and the inner viewer class expose type, name,
 * value, attributes and children as a browsable tree.
 */
package com.belratia.common.lang;

import com.belratia.jxp.parser.XmlParser;

import java.text.DateFormat;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Object Extension by Node
 */
public class XNode extends XData {

	/**
	 * Indexed by the DOM node type code, so element (1) maps to "element" and text (3) to "text";
	 * slot 0 matches no DOM type. The array is static and shared, and registNodeType may replace
	 * it, so it is read fresh by getNodeTypeName, invoke and createNode each time.
	 */
	static String[] NODE_TYPE_STRING = { "non", "element", "attribute",
			"text", "cdata", "entity", "entity_ref", "pi", "comment",
			"document", "document_type", "document_fragment", "notation" };

	/**
	 * If the code is past the end, the array is replaced by one of length type + 1 holding the old
	 * names, and then the name is stored. For example, registering 15 on the 13-entry table gives
	 * 16 entries with slots 13 and 14 left null; a code that is already present is simply renamed.
	 */
	public static void registNodeType(int type, String typeName) {
		if (type >= NODE_TYPE_STRING.length) {
			String[] tmp = NODE_TYPE_STRING;
			NODE_TYPE_STRING = new String[type + 1];
			System.arraycopy(tmp, 0, NODE_TYPE_STRING, 0, tmp.length);
		}
		NODE_TYPE_STRING[type] = typeName;
	}

	/**
	 * Register method to the object
	 */
	public static void registObject() {
		Class cls = XNode.class;
		// Registration happens once per class; later calls return here without touching the
		// existing declaration.
		if (ObjectManager.isRegisted(cls)) {
			return; // regist already
		}
		// creating declaration of this object
		ObjectDeclaration od = ObjectManager
				.createObjectDeclaration(cls, "Node");
		// Every script method below shares this one reflective target, invoke(String, XData[]).
		// Each is told apart by the String.valueOf of its METHOD_ constant, which invoke parses
		// back to an int. Where a trailing number is given, it matches how many entries of
		// parameters the corresponding invoke case reads.
		java.lang.reflect.Method md = null;
		try {
			md = cls.getMethod("invoke",
					new Class[] { String.class, XData[].class });
		} catch (Exception e) {
			// If the lookup fails, the declaration created above is left with no methods added.
			return;
		}
		// add method to this object
		od.addMethodDeclaration("getNodeName", md,
				String.valueOf(METHOD_GETNODENAME), XString.class);
		od.addMethodDeclaration("getNodeValue", md,
				String.valueOf(METHOD_GETNODEVALUE), XString.class);
		od.addMethodDeclaration("getNodeType", md,
				String.valueOf(METHOD_GETNODETYPE), XInteger.class);
		od.addMethodDeclaration("getNodeTypeName", md,
				String.valueOf(METHOD_GETNODETYPENAME), XString.class);
		od.addMethodDeclaration("getParentNode", md,
				String.valueOf(METHOD_GETPARENTNODE), cls);
		od.addMethodDeclaration("getChildNodes", md,
				String.valueOf(METHOD_GETCHILDNODES), XNodeSet.class);
		od.addMethodDeclaration("getFirstChild", md,
				String.valueOf(METHOD_GETFIRSTNODE), cls);
		od.addMethodDeclaration("getLastChild", md,
				String.valueOf(METHOD_GETLASTNODE), cls);
		od.addMethodDeclaration("getPreviousSibling", md,
				String.valueOf(METHOD_GETPREVIOUSSIBLING), cls);
		od.addMethodDeclaration("getNextSibling", md,
				String.valueOf(METHOD_GETNEXTSIBLING), cls);
		od.addMethodDeclaration("getAttributes", md,
				String.valueOf(METHOD_GETATTRIBUTES), XNodeSet.class);
		od.addMethodDeclaration("getOwnerDocument", md,
				String.valueOf(METHOD_GETOWNERDOCUMENT), cls);
		od.addMethodDeclaration("setNodeValue", md,
				String.valueOf(METHOD_SETNODEVALUE), XVoid.class, 1);
		od.addMethodDeclaration("insertBefore", md,
				String.valueOf(METHOD_INSERTBEFORE), cls, 2);
		od.addMethodDeclaration("replaceChild", md,
				String.valueOf(METHOD_REPLEACECHILD), cls, 2);
		od.addMethodDeclaration("removeChild", md,
				String.valueOf(METHOD_REMOVECHILD), cls, 1);
		od.addMethodDeclaration("appendChild", md,
				String.valueOf(METHOD_APPENDCHILD), cls, 1);
		od.addMethodDeclaration("hasChildNodes", md,
				String.valueOf(METHOD_HASCHILDNODES), XBoolean.class);
		od.addMethodDeclaration("cloneNode", md,
				String.valueOf(METHOD_CLONENODE), cls, 1);

		// Methods of oparating node
		od.addMethodDeclaration("createNode", md,
				String.valueOf(METHOD_CREATENODE), cls, 2);
		// The result type is declared as XData because invoke returns whatever castToType produces
		// for the declared primitive type.
		od.addMethodDeclaration("getValue", md, String.valueOf(METHOD_GETVALUE),
				XData.class);
		// tryToCast
		od.addMethodDeclaration("sum", md,
				String.valueOf(METHOD_SUM), XDouble.class);
		od.addMethodDeclaration("average", md,
				String.valueOf(METHOD_AVERAGE), XDouble.class);
		// for String
		od.addMethodDeclaration("trim", md, String.valueOf(METHOD_TRIM),
				XData.class);
		od.addMethodDeclaration("suppressZero", md,
				String.valueOf(METHOD_SUPPRESSZERO), XData.class);
		od.addMethodDeclaration("paddingZero", md,
				String.valueOf(METHOD_PADDINGZERO), XData.class, 1);
		od.addMethodDeclaration("addDateDelimiter", md,
				String.valueOf(METHOD_ADDDATEDELIMITER), XData.class, 1);
		od.addMethodDeclaration("deleteDateDelimiter", md,
				String.valueOf(METHOD_DELETEDATEDELIMITER), XData.class, 1);
		od.addMethodDeclaration("addDecimalPoint", md,
				String.valueOf(METHOD_ADDDECIMALPOINT), XData.class, 1);
		od.addMethodDeclaration("deleteDecimalPoint", md,
				String.valueOf(METHOD_DELETEDECIMALPOINT), XData.class, 1);
	}

	/**
	 * Return true if the value is Empty
	 */
	public boolean isEmpty() {
		// A missing node counts as empty. Otherwise the node is cast to its declared primitive
		// type (string when there is no typeDecl), and the answer comes from that value's isEmpty.
		// A null cast result or any exception during the cast also counts as empty.
		if (m_val == null)
			return true;

		int type = (typeDecl == null) ? XDATA_STRING : typeDecl
				.getType();

		try {
			XData dd = castToType(type);
			return (dd == null || dd.isEmpty());
		} catch (Exception e) {
			return true;
		}
	}

	/** 
	* Exec specified method without method table.
	* If no method exists, throws NoSuchMethodException
	* @param id method ID
	* @param parameters method parameters
	* @return XData
	* @exception XDataException
	* @exception NoSuchMethodException
	*/
	public XData invoke(String id, XData[] parameters) throws XDataException,
			NoSuchMethodException {
		// The id must be the decimal text of a METHOD_ constant, as registObject supplies.
		// Non-numeric text raises NoSuchMethodException at once, without reaching XData.invoke.
		int idd = -1;
		try {
			idd = Integer.parseInt(id);
		} catch (Exception e) {
			throw new NoSuchMethodException();
		}
		switch (idd) {
		case METHOD_GETNODENAME:
			// Results are wrapped in fresh XNode objects whose typeDecl is unset, so they read and
			// write as plain strings regardless of this node's declaration.
			return new XString(m_val.getNodeName());
		case METHOD_GETNODEVALUE:
			return new XString(m_val.getNodeValue());
		case METHOD_GETNODETYPE:
			return new XInteger(m_val.getNodeType());
		case METHOD_GETNODETYPENAME:
			// The type name is looked up by the DOM type code in NODE_TYPE_STRING, so names added
			// through registNodeType show up here.
			return new XString(NODE_TYPE_STRING[m_val.getNodeType()]);
		case METHOD_GETPARENTNODE:
			return new XNode(m_val.getParentNode());
		case METHOD_GETCHILDNODES:
			return new XNodeSet(m_val.getChildNodes());
		case METHOD_GETFIRSTNODE:
			return new XNode(m_val.getFirstChild());
		case METHOD_GETLASTNODE:
			return new XNode(m_val.getLastChild());
		case METHOD_GETPREVIOUSSIBLING:
			return new XNode(m_val.getPreviousSibling());
		case METHOD_GETNEXTSIBLING:
			return new XNode(m_val.getNextSibling());
		case METHOD_GETATTRIBUTES: {
			// Attributes are copied one by one into a new XNodeSet by index instead of wrapping
			// the NamedNodeMap itself.
			NamedNodeMap nodes = m_val.getAttributes();
			int n = nodes.getLength();
			XNodeSet res = new XNodeSet();
			for (int i = 0; i < n; i++) {
				res.setValue(i, nodes.item(i));
			}
			return res;
		}
		case METHOD_GETOWNERDOCUMENT:
			return new XNode(m_val.getOwnerDocument());
		case METHOD_SETNODEVALUE:
			// This goes straight to DOM setNodeValue with the parameter's string value and
			// bypasses typeDecl formatting and setNodeData, unlike the setValue overloads.
			m_val.setNodeValue(parameters[0].stringValue());
			return XVOID;
		case METHOD_INSERTBEFORE:
			// Arguments follow the DOM order: the new child first, then the reference child
			// (insertBefore) or the old child (replaceChild). For replaceChild and removeChild,
			// the wrapped result is the node that was taken out.
			return new XNode(m_val.insertBefore(parameters[0].nodeValue(),
					parameters[1].nodeValue()));
		case METHOD_REPLEACECHILD:
			return new XNode(m_val.replaceChild(parameters[0].nodeValue(),
					parameters[1].nodeValue()));
		case METHOD_REMOVECHILD:
			return new XNode(m_val.removeChild(parameters[0].nodeValue()));
		case METHOD_APPENDCHILD:
			return new XNode(m_val.appendChild(parameters[0].nodeValue()));
		case METHOD_HASCHILDNODES:
			return new XBoolean(m_val.hasChildNodes());
		case METHOD_CLONENODE:
			// The parameter's boolean value selects a deep clone (true) or a shallow clone
			// (false).
			return new XNode(m_val.cloneNode(parameters[0].booleanValue()));
		case METHOD_CREATENODE: {
			// New nodes always come from the owner document of this node, so they can be inserted
			// into the same tree with the methods above.
			Document doc = m_val.getOwnerDocument();
			int type = 0;
			// The type can be given as a number or as a name from NODE_TYPE_STRING. The name
			// search starts at 1, so "non" never matches; an unknown name leaves type at 0 and
			// falls through to the error branch. For example, "text" finds index 3 and reaches
			// createTextNode.
			if (!parameters[0].isNumber()) {
				String s = parameters[0].stringValue();
				for (int i = 1; i < NODE_TYPE_STRING.length; i++) {
					if (NODE_TYPE_STRING[i].equals(s)) {
						type = i;
						break;
					}
				}
			} else {
				type = parameters[0].intValue();
			}
			String value = parameters[1].stringValue();
			Node node = null;
			if (type == Node.ELEMENT_NODE) {
				node = doc.createElement(value);
			} else if (type == Node.ATTRIBUTE_NODE) {
				node = doc.createAttribute(value);
			} else if (type == Node.TEXT_NODE) {
				node = doc.createTextNode(value);
			} else if (type == Node.COMMENT_NODE) {
				node = doc.createComment(value);
			} else if (type == Node.PROCESSING_INSTRUCTION_NODE) {
				// The value becomes the processing-instruction target and its data is empty.
				node = doc.createProcessingInstruction(value, "");
			} else if (type == Node.ENTITY_REFERENCE_NODE) {
				node = doc.createEntityReference(value);
			} else if (type == Node.CDATA_SECTION_NODE) {
				node = doc.createCDATASection(value);
			} else if (type == Node.DOCUMENT_FRAGMENT_NODE) {
				// A fragment ignores the value parameter.
				node = doc.createDocumentFragment();
			} else {
				// Every type code not handled above, including document and document type, is
				// reported as INVALID_PARAMETER against createNode's first argument.
				XData.error("INVALID_PARAMETER", new Object[] { "createNode",
						"1" }, true);
			}
			return new XNode(node);
		}
		case METHOD_GETVALUE: {
			// The declared primitive type comes from typeDecl; without one the node is treated as
			// a string.
			int type = (typeDecl == null) ? XDATA_STRING : typeDecl
					.getType();
			return castToType(type);
		}
		case METHOD_SUM: // sum
		case METHOD_AVERAGE: { // average
			int type = (typeDecl == null) ? XDATA_STRING : typeDecl
					.getType();
			XData dd = castToType(type);
			// The original id string is passed through, so the cast value runs its own sum or
			// average handling.
			return dd.invoke(id, new XData[0]);
		}
		case METHOD_TRIM: {
			int type = (typeDecl == null) ? XDATA_STRING : typeDecl
					.getType();
			if (type == XDATA_STRING) {
				// trim and the other formatting cases work on stringValue, so any typeDecl string
				// conversion is applied before XStringFormat sees the text.
				return new XString(XStringFormat.trim(stringValue()));
			}
			return castToType(type);
		}
		case METHOD_SUPPRESSZERO: {
			int type = (typeDecl == null) ? XDATA_STRING : typeDecl
					.getType();
			if (type == XDATA_STRING) {
				return new XString(XStringFormat.suppressZero(stringValue()));
			}
			return castToType(type);
		}
		case METHOD_PADDINGZERO: {
			int type = (typeDecl == null) ? XDATA_STRING : typeDecl
					.getType();
			if (type == XDATA_STRING) {
				// The first parameter's int value is the padding width passed to
				// XStringFormat.paddingZero.
				return new XString(XStringFormat.paddingZero(stringValue(),
						parameters[0].intValue()));
			}
			return castToType(type);
		}
		case METHOD_ADDDATEDELIMITER: {
			int type = (typeDecl == null) ? XDATA_STRING : typeDecl
					.getType();
			if (type == XDATA_STRING) {
				// The first parameter's string value is passed as the delimiter argument.
				return new XString(XStringFormat.addDateDelimiter(
						stringValue(), parameters[0].stringValue()));
			}
			return castToType(type);
		}
		case METHOD_DELETEDATEDELIMITER: {
			int type = (typeDecl == null) ? XDATA_STRING : typeDecl
					.getType();
			if (type == XDATA_STRING) {
				return new XString(XStringFormat.deleteDateDelimiter(
						stringValue(), parameters[0].stringValue()));
			}
			return castToType(type);
		}
		case METHOD_ADDDECIMALPOINT: {
			int type = (typeDecl == null) ? XDATA_STRING : typeDecl
					.getType();
			if (type == XDATA_STRING) {
				// The first parameter's int value is passed as the decimal position argument.
				return new XString(XStringFormat.addDecimalPoint(stringValue(),
						parameters[0].intValue()));
			}
			return castToType(type);
		}
		case METHOD_DELETEDECIMALPOINT: {
			int type = (typeDecl == null) ? XDATA_STRING : typeDecl
					.getType();
			if (type == XDATA_STRING) {
				return new XString(XStringFormat.deleteDecimalPoint(
						stringValue(), parameters[0].intValue()));
			}
			return castToType(type);
		}
		}
		// Any ID not matched above, such as those this class does not define itself, is handled by
		// XData.invoke.
		return super.invoke(id, parameters);
	}

	/**
	 * Node Data
	 */
	protected Node m_val;
	/**
	 * Type Declaration
	 */
	protected DataTypeDecl typeDecl;

	/**
	 * Creates a wrapper for the given node.
	 */
	public XNode(Node val) {
		// Only the node is stored; typeDecl stays null until setTypeDecl is called, so reads and
		// writes start out as plain strings.
		m_val = val;
	}

	/**
	 * Get Type
	 */
	public int getType() {
		// This is always the node type; getPrimitiveType reports the data type the node's text is
		// interpreted as.
		return XDATA_NODE;
	}

	/**
	 * Get Type Name
	 */
	public String getTypeName() {
		return "Node";
	}

	/**
	 * Get Primitive Type
	 */
	public int getPrimitiveType() {
		// Return primitive type
		if (typeDecl != null) {
			// The declared type wins; without a declaration the text is treated as a string.
			return typeDecl.getType();
		} else {
			return XDATA_STRING;
		}
	}

	/**
	 * Set Type Declaration
	 */
	public void setTypeDecl(DataTypeDecl typeDecl) {
		// Replacing the declaration changes how every reader parses the node text and how every
		// setter formats values from then on.
		this.typeDecl = typeDecl;
	}

	/**
	 * Get Type Declaration
	 */
	public DataTypeDecl getTypeDecl() {
		return typeDecl;
	}

	/**
	 * Return the value in a Double.
	 */
	public double doubleValue() throws XDataException {
		// Unparsable text gives NaN here, whereas longValue, floatValue and intValue fall back to
		// 0. The raw text is used, so typeDecl parses it directly.
		String s = stringValue0();
		try {
			return (typeDecl != null) ? typeDecl.doubleValue(s) : Double
					.parseDouble(s);
		} catch (NumberFormatException nfe) {
			return Double.NaN;
		}
	}

	/**
	 * Cast and return the value in a long integer.
	 */
	public long longValue() throws XDataException {
		String s = stringValue0();
		try {
			// Without typeDecl, Long.parseLong rejects decimals, so "12.5" yields 0 rather than
			// 12.
			return (typeDecl != null) ? typeDecl.longValue(s) : Long
					.parseLong(s);
		} catch (NumberFormatException nfe) {
			return 0L;
		}
	}

	/**
	 * Cast and return the value in a float.
	 */
	public float floatValue() throws XDataException {
		String s = stringValue0();
		try {
			return (typeDecl != null) ? typeDecl.floatValue(s) : Float
					.parseFloat(s);
		} catch (NumberFormatException nfe) {
			return 0f;
		}
	}

	/**
	 * Cast and return the value in an integer.
	 */
	public int intValue() throws XDataException {
		String s = stringValue0();
		try {
			return (typeDecl != null) ? typeDecl.intValue(s) : Integer
					.parseInt(s);
		} catch (NumberFormatException nfe) {
			return 0;
		}
	}

	/**
	 * Return the value as a Node.
	 */
	public Node nodeValue() {
		return m_val;
	}

	/**
	 * Return the value in a String.
	 */
	public String stringValue() {
		String s = stringValue0();
		return (typeDecl != null) ? typeDecl.stringValue(s) : s;
	}
	/**
	 * Return the raw text of the node, without the type declaration applied.
	 */
	private String stringValue0() {
		String s = "";
		switch (m_val.getNodeType()) {
		case Node.ELEMENT_NODE:
		case Node.DOCUMENT_NODE:
			s = XmlParser.getElementText(m_val);
			break;
		case Node.TEXT_NODE:
		case Node.CDATA_SECTION_NODE:
			s = ((Text) m_val).getData();
			break;
		case Node.ENTITY_REFERENCE_NODE:
		case Node.ATTRIBUTE_NODE:
		case Node.COMMENT_NODE:
		default:
			s = m_val.getNodeValue();
		}
		return s;
	}

	/**
	 * Return the value in a Object.
	 */
	public Object objectValue() {
		return m_val;
	}

	/**
	 * Return the value in a boolean.
	 */
	public boolean booleanValue() throws XDataException {
		// Unlike the numeric readers, this starts from the typed stringValue. Without a typeDecl
		// the text is trimmed, so " true " gives true and every other word gives false.
		String s = stringValue();
		try {
			return (typeDecl != null) ? typeDecl.booleanValue(s) : Boolean
					.valueOf(s.trim()).booleanValue();
		} catch (NumberFormatException nfe) {
			return false;
		}
	}

	/**
	 * Return the value in a Date object.
	 */
	public Date dateValue() throws XDataException {
		String s = stringValue0();
		try {
			// Without typeDecl the text is parsed with the Date(String) constructor; an
			// IllegalArgumentException from parsing gives null.
			return (typeDecl != null) ? typeDecl.dateValue(s) : new Date(s);
		} catch (IllegalArgumentException nfe) {
			return null;
		}
	}

	/**
	 * Set the value by an integer value
	 */
	public void setValue(int value) throws XDataException {
		String s;
		if (typeDecl != null) {
			// The typeDecl formats the number; otherwise String.valueOf is used, so 42 becomes
			// "42". The text is then written into the node by setNodeData.
			s = typeDecl.formatValue(value);
		} else {
			s = String.valueOf(value);
		}
		setNodeData(m_val, s);
	}

	/**
	 * Set the value by a long integer value
	 */
	public void setValue(long value) throws XDataException {
		String s;
		if (typeDecl != null) {
			s = typeDecl.formatValue(value);
		} else {
			s = String.valueOf(value);
		}
		setNodeData(m_val, s);
	}

	/**
	 * Set the value by a float value
	 */
	public void setValue(float value) throws XDataException {
		String s;
		if (typeDecl != null) {
			// Without typeDecl, 1.5f is written as "1.5".
			s = typeDecl.formatValue(value);
		} else {
			s = String.valueOf(value);
		}
		setNodeData(m_val, s);
	}

	/**
	 * Set the value by a double value
	 */
	public void setValue(double value) throws XDataException {
		String s;
		if (typeDecl != null) {
			s = typeDecl.formatValue(value);
		} else {
			s = String.valueOf(value);
		}
		setNodeData(m_val, s);
	}

	/**
	 * Set the value by a string value
	 */
	public void setValue(String value) throws XDataException {
		// The text is normalised through typeDecl. A real type parses it as a double, so bad text
		// throws NumberFormatException. An integer type tries a long first and then truncates a
		// double, so "12.9" becomes 12. A boolean type uses Boolean.valueOf. Any other declared
		// type, or no declaration, stores the text as given.
		String s;
		if (typeDecl != null) {
			if (typeDecl.isReal()) {
				double doubleValue = Double.parseDouble(value);
				s = typeDecl.formatValue(doubleValue);
			} else if (typeDecl.isInteger()) {
				long longValue = 0;
				try {
					longValue = Long.parseLong(value);
				} catch (NumberFormatException e) {
					longValue = (long) Double.parseDouble(value);
				}
				s = typeDecl.formatValue(longValue);
			} else if (typeDecl.type == XDATA_BOOLEAN) {
				Boolean bool = Boolean.valueOf(value);
				s = typeDecl.formatValue(bool.booleanValue());
			} else {
				s = value;
			}
		} else {
			s = value;
		}
		setNodeData(m_val, s);
	}

	/**
	 * Set the value by a boolean value
	 */
	public void setValue(boolean value) throws XDataException {
		// The value goes through the String overload, so "true" or "false" is normalised by
		// typeDecl just like script text.
		setValue(String.valueOf(value));
	}

	/**
	 * Set the value by an Date value
	 */
	public void setValue(Date value) throws XDataException {
		String s;
		if (typeDecl != null) {
			s = typeDecl.formatValue(value);
		} else if (value != null) {
			// With no typeDecl the date uses the default locale's date-time format; a null date
			// with no typeDecl writes an empty string.
			s = DateFormat.getDateTimeInstance().format(value);
		} else {
			s = "";
		}
		setNodeData(m_val, s);
	}

	/**
	 * Set the value by a Node value
	 */
	public void setValue(Node value) throws XDataException {
		// Unlike every other setter, this rebinds the wrapper to a different node instead of
		// writing text into the current one.
		m_val = value;
	}

	/**
	 * Set the value by an Object value
	 */
	public void setValue(Object value) throws XDataException {
		setValue(value.toString());
	}

	/**
	 * Set the value by a XData value
	 */
	public void setValue(XData value) throws XDataException {
		// A node operand rebinds this wrapper, and anything else has its string value written into
		// the current node.
		if (value.isNode()) {
			setValue(value.nodeValue());
		} else {
			setValue(value.stringValue());
		}
	}

	/**
	 * Recursively collect the text from below the node.
	 * 
	 * @param node
	 *            The node to start from.
	 * @param buf
	 *            A StringBuffer to insert data into.
	 */
	public static void getNodeData(Node node, StringBuffer buf) {

		// Text is collected depth-first in document order. Text and CDATA data are appended as
		// they are, and an attribute contributes its value. Element attributes are not visited,
		// and comments and processing instructions add nothing. For example,
		// <a>x<b>y</b><!--c--></a> yields "xy".
		String data = null;
		switch (node.getNodeType()) {
		case Node.DOCUMENT_NODE:
		case Node.ELEMENT_NODE: {
			for (Node child = node.getFirstChild(); null != child; child = child
					.getNextSibling()) {
				getNodeData(child, buf);
			}
			break;
		}
		case Node.TEXT_NODE:
		case Node.CDATA_SECTION_NODE:
			buf.append(((Text) node).getData());
			break;
		case Node.ATTRIBUTE_NODE:
			buf.append(node.getNodeValue());
			break;
		case Node.DOCUMENT_FRAGMENT_NODE: {
			NodeList mnl = node.getChildNodes();
			int n = mnl.getLength();
			for (int i = 0; i < n; i++) {
				getNodeData(mnl.item(i), buf);
			}
			break;
		}
		default:
			break;
		}

	}

	/**
	 * Set the text from below the node.
	 * 
	 * @param node
	 *            The node to start from.
	 * @param value
	 *            A string represented value.
	 */
	public static void setNodeData(Node node, String value) {

		// Elements delegate to XmlParser.setElementText, and text, CDATA and attributes are set
		// directly. A fragment writes the same value into each of its children. Document nodes and
		// all other types are left unchanged.
		String data = null;
		switch (node.getNodeType()) {
		case Node.ELEMENT_NODE:
			XmlParser.setElementText(node, value);
			break;
		case Node.TEXT_NODE:
		case Node.CDATA_SECTION_NODE:
			((Text) node).setData(value);
			break;
		case Node.ATTRIBUTE_NODE:
			node.setNodeValue(value);
			break;
		case Node.DOCUMENT_FRAGMENT_NODE: {
			NodeList mnl = node.getChildNodes();
			int n = mnl.getLength();
			for (int i = 0; i < n; i++) {
				setNodeData(mnl.item(i), value);
			}
			break;
		}
		default:
			break;
		}

	}

	/**
	 * Return a node list containing this node.
	 */
	public NodeList nodeset() {
		// The list holds only the wrapped node, so the comparison code can treat a single node
		// like a node set of size one.
		return new NodeListImpl(m_val);
	}

	/**
	 * Return a new node list containing this node.
	 */
	public NodeList mutableNodeset() {
		// A new list is built on each call, exactly as in nodeset.
		return new NodeListImpl(m_val);
	}

	/**
	 * Compares this XData to the specified object<br>
	 * in the relation of operator '&lt;'.
	 */
	public boolean lessThan(XData obj2) throws XDataException {
		// Each operator uses "any item" semantics. The result is true if the relation holds
		// between this node and at least one item of obj2. Node sets and strings are compared as
		// strings, numbers as doubles, and a boolean operand compares this node's truth value as
		// 1.0 or 0.0.
		boolean isLT = false;

		obj2.getType();
		// Node operands are checked first, so a numeric-looking node set is still compared as
		// text. For example, this text "5" against items "10" and "7" is not less than "10" in
		// string order, but it is less than "7", so the result is true.
		if (obj2.isNode()) {
			int len = obj2.size();
			// get string value here rather than double value
			String s1 = stringValue();
			for (int i = 0; i < len; i++) {
				String s2 = obj2.stringValue(i);
				if (s1.compareTo(s2) < 0) {
					isLT = true;
					break;
				}
			}
		} else if (obj2.isBoolean()) {
			// The boolean branch compares against the single doubleValue of obj2, not against each
			// item.
			double num1 = (booleanValue()) ? 1.0d : 0.0d;
			double num2 = obj2.doubleValue();
			isLT = (num1 < num2);
		} else if (obj2.isNumber()) {
			int len = obj2.size();
			double num1 = doubleValue();
			for (int i = 0; i < len; i++) {
				double num2 = obj2.doubleValue(i);
				if (num1 < num2) {
					isLT = true;
					break;
				}
			}
		} else if (obj2.isString()) {
			int len = obj2.size();
			// get string value here rather than double value
			String s1 = stringValue();
			for (int i = 0; i < len; i++) {
				String s2 = obj2.stringValue(i);
				if (s1.compareTo(s2) < 0) {
					isLT = true;
					break;
				}
			}
		} else {
			// Operands of no recognised kind are compared numerically as single values.
			isLT = doubleValue() < obj2.doubleValue();
		}

		return isLT;
	}

	/**
	 * Compares this XData to the specified object<br>
	 * in the relation of operator '&lt;='.
	 */
	public boolean lessThanOrEqual(XData obj2) throws XDataException {
		boolean isLTE = false;

		obj2.getType();
		if (obj2.isNode()) {
			int len = obj2.size();
			// get string value here rather than double value
			String s1 = stringValue();
			for (int i = 0; i < len; i++) {
				String s2 = obj2.stringValue(i);
				if (s1.compareTo(s2) <= 0) {
					isLTE = true;
					break;
				}
			}
		} else if (obj2.isBoolean()) {
			double num1 = (booleanValue()) ? 1.0d : 0.0d;
			double num2 = obj2.doubleValue();
			isLTE = (num1 <= num2);
		} else if (obj2.isNumber()) {
			int len = obj2.size();
			double num1 = doubleValue();
			for (int i = 0; i < len; i++) {
				double num2 = obj2.doubleValue(i);
				if (num1 <= num2) {
					isLTE = true;
					break;
				}
			}
		} else if (obj2.isString()) {
			int len = obj2.size();
			// get string value here rather than double value
			String s1 = stringValue();
			for (int i = 0; i < len; i++) {
				String s2 = obj2.stringValue(i);
				if (s1.compareTo(s2) <= 0) {
					isLTE = true;
					break;
				}
			}
		} else {
			isLTE = doubleValue() <= obj2.doubleValue();
		}

		return isLTE;
	}

	/**
	 * Compares this XData to the specified object<br>
	 * in the relation of operator '&gt;'.
	 */
	public boolean greaterThan(XData obj2) throws XDataException {
		boolean isGT = false;

		obj2.getType();
		// Because node operands compare as strings, "5" is greater than "10" here even though 5 <
		// 10 as numbers.
		if (obj2.isNode()) {
			int len = obj2.size();
			// get string value here rather than double value
			String s1 = stringValue();
			for (int i = 0; i < len; i++) {
				String s2 = obj2.stringValue(i);
				if (s1.compareTo(s2) > 0) {
					isGT = true;
					break;
				}
			}
		} else if (obj2.isBoolean()) {
			double num1 = (booleanValue()) ? 1.0d : 0.0d;
			double num2 = obj2.doubleValue();
			isGT = (num1 > num2);
		} else if (obj2.isNumber()) {
			int len = obj2.size();
			double num1 = doubleValue();
			for (int i = 0; i < len; i++) {
				double num2 = obj2.doubleValue(i);
				if (num1 > num2) {
					isGT = true;
					break;
				}
			}
		} else if (obj2.isString()) {
			int len = obj2.size();
			// get string value here rather than double value
			String s1 = stringValue();
			for (int i = 0; i < len; i++) {
				String s2 = obj2.stringValue(i);
				if (s1.compareTo(s2) > 0) {
					isGT = true;
					break;
				}
			}
		} else {
			isGT = doubleValue() > obj2.doubleValue();
		}

		return isGT;
	}

	/**
	 * Compares this XData to the specified object<br>
	 * in the relation of operator '&gt;='.
	 */
	public boolean greaterThanOrEqual(XData obj2) throws XDataException {
		boolean isGTE = false;

		obj2.getType();
		if (obj2.isNode()) {
			int len = obj2.size();
			// get string value here rather than double value
			String s1 = stringValue();
			for (int i = 0; i < len; i++) {
				String s2 = obj2.stringValue(i);
				if (s1.compareTo(s2) >= 0) {
					isGTE = true;
					break;
				}
			}
		} else if (obj2.isBoolean()) {
			double num1 = (booleanValue()) ? 1.0d : 0.0d;
			double num2 = obj2.doubleValue();
			isGTE = (num1 >= num2);
		} else if (obj2.isNumber()) {
			int len = obj2.size();
			double num1 = doubleValue();
			for (int i = 0; i < len; i++) {
				double num2 = obj2.doubleValue(i);
				if (num1 >= num2) {
					isGTE = true;
					break;
				}
			}
		} else if (obj2.isString()) {
			int len = obj2.size();
			// get string value here rather than double value
			String s1 = stringValue();
			for (int i = 0; i < len; i++) {
				String s2 = obj2.stringValue(i);
				if (s1.compareTo(s2) >= 0) {
					isGTE = true;
					break;
				}
			}
		} else {
			isGTE = doubleValue() >= obj2.doubleValue();
		}

		return isGTE;
	}

	/**
	 * Compares this XData to the specified object<br>
	 * in the relation of operator '='.
	 */
	public boolean equals(XData obj2) throws XDataException {
		boolean isEqual = false;

		obj2.getType();
		if (obj2.isNode()) {
			// Each item of the other node set is read raw through getStringFromNode, so that
			// operand's typeDecl is not applied, while this side uses the typed stringValue.
			NodeList list2 = obj2.nodeset();
			int len2 = list2.getLength();
			// get string value here rather than double value
			String s1 = stringValue();

			for (int k = 0; k < len2; k++) {
				Node n2 = list2.item(k);
				String s2 = getStringFromNode(n2);
				if (s2.equals(s1)) {
					isEqual = true;
					break;
				}
			}
		} else if (obj2.isBoolean()) {
			isEqual = (booleanValue() == obj2.booleanValue());
		} else if (obj2.isNumber()) {
			int len2 = obj2.size();
			double num1 = doubleValue();
			for (int k = 0; k < len2; k++) {
				double num2 = obj2.doubleValue(k);
				if (num1 == num2) {
					isEqual = true;
					break;
				}
			}
		} else if (obj2.isString()) {
			int len2 = obj2.size();
			// get string value here rather than double value
			String s1 = stringValue();
			for (int k = 0; k < len2; k++) {
				String s2 = obj2.stringValue(k);
				if (s1.equals(s2)) {
					isEqual = true;
					break;
				}
			}
		} else {
			// Operands of other kinds defer to XData.equals.
			isEqual = super.equals(obj2);
		}

		return isEqual;
	}

	/**
	 * Compares this XData to the specified object<br>
	 * in the relation of operator '!='.
	 */
	public boolean notEquals(XData obj2) throws XDataException {
		boolean notEqual = false;

		obj2.getType();
		if (obj2.isNode()) {
			NodeList list2 = obj2.nodeset();
			int len2 = list2.getLength();
			// get string value here rather than double value
			String s1 = stringValue();

			// The result is true as soon as any item differs. Against items "a" and "b", a node
			// holding "a" makes both equals and notEquals true.
			for (int k = 0; k < len2; k++) {
				Node n2 = list2.item(k);
				String s2 = getStringFromNode(n2);
				if (!s2.equals(s1)) {
					notEqual = true;
					break;
				}
			}
		} else if (obj2.isBoolean()) {
			notEqual = (booleanValue() != obj2.booleanValue());
		} else if (obj2.isNumber()) {
			int len2 = obj2.size();
			double num1 = doubleValue();
			for (int k = 0; k < len2; k++) {
				double num2 = obj2.doubleValue(k);
				if (num1 != num2) {
					notEqual = true;
					break;
				}
			}
		} else if (obj2.isString()) {
			int len2 = obj2.size();
			// get string value here rather than double value
			String s1 = stringValue();
			for (int k = 0; k < len2; k++) {
				String s2 = obj2.stringValue(k);
				if (!s1.equals(s2)) {
					notEqual = true;
					break;
				}
			}
		} else {
			notEqual = super.notEquals(obj2);
		}

		return notEqual;
	}

	/**
	 * Get the string data
	 */
	static String getStringFromNode(Node n) {
		// Returns the text used when comparing against raw nodes. Elements, documents and any
		// other type gather descendant text through getNodeData. Attributes, comments and
		// processing instructions return their DOM node value. An entity reference, which
		// getNodeData skips, gives "".
		String s = "";
		switch (n.getNodeType()) {
		case Node.ELEMENT_NODE:
		case Node.DOCUMENT_NODE: {
			StringBuffer buf = new StringBuffer();
			getNodeData(n, buf);
			s = (buf.length() > 0) ? buf.toString() : "";
			break;
		}
		case Node.TEXT_NODE:
		case Node.CDATA_SECTION_NODE:
			s = ((Text) n).getData();
			break;
		case Node.ATTRIBUTE_NODE:
		case Node.COMMENT_NODE:
		case Node.PROCESSING_INSTRUCTION_NODE:
			s = n.getNodeValue();
			break;
		default: {
			StringBuffer buf = new StringBuffer();
			getNodeData(n, buf);
			s = (buf.length() > 0) ? buf.toString() : "";
		}
		}
		return s;
	}

	/**
	 * Extend dataset
	 */
	public XDataSet extendDataSet(int length) {
		// The set holds length references to this same node rather than copies; for example,
		// length 3 gives a three-item set whose items are all m_val.
		NodeListImpl nl = new NodeListImpl(length);
		for (int i = 0; i < length; i++) {
			nl.addElement(m_val);
		}
		return new XNodeSet(nl);
	}

	/**
	 * Get node type name
	 */
	public String getNodeTypeName() {
		return NODE_TYPE_STRING[m_val.getNodeType()];
	}
	/**
	 * Get node type
	 */
	public int getNodeType() {
		return m_val.getNodeType();
	}
	/**
	 * Chk if Has children
	 */
	public boolean hasChildenDataViewer() {
		// This always reports children, because getChildren always returns at least the three
		// type, name and value rows.
		return true;
	}

	/**
	 * Get children
	 */
	public XDataViewer[] getChildren() {

		// A missing node yields an empty array instead of the fixed rows.
		if (m_val == null)
			return new XDataViewer[] {};

		NamedNodeMap atts = m_val.getAttributes();
		NodeList list = m_val.getChildNodes();
		int n1 = (atts == null) ? 0 : atts.getLength();
		int n2 = (list == null) ? 0 : list.getLength();

		// There are three fixed rows, plus one for attributes and one for children when present.
		// An element with two attributes and no child nodes therefore yields four entries.
		int n = 3;
		if (n1 > 0)
			n++;
		if (n2 > 0)
			n++;

		XDataViewer[] res = new XDataViewer[n];
		String stringType = XData.getTypeName(XDATA_STRING);
		res[0] = new BaseDataViewer(stringType, "NodeType", getNodeTypeName());
		res[1] = new BaseDataViewer(stringType, "NodeName", m_val.getNodeName());
		// The value row is labelled with the primitive type name. String.valueOf turns a null node
		// value, as elements have in DOM, into the text "null".
		res[2] = new BaseDataViewer(getPrimitiveTypeName(), "NodeValue",
				String.valueOf(m_val.getNodeValue()));
		int k = 3;
		if (n1 > 0) {
			XNodeSet attset = new XNodeSet();
			for (int i = 0; i < n1; i++) {
				try {
					// A failure while copying one attribute is ignored, so the row is still added
					// with the attributes that were copied.
					attset.setValue(i, atts.item(i));
				} catch (Exception e) {
				}
			}
			res[k++] = new ChildernDataViewer("attribute", attset);
		}
		if (n2 > 0) {
			res[k++] = new ChildernDataViewer("children", new XNodeSet(list));
		}
		return res;
	}
	/**
	 * Groups a node set under a label ("attribute" or "children") in the viewer tree. Expanding
	 * the row delegates to the set's own getChildren, and the row's type is shown as "Node[]" with
	 * an empty value.
	 */
	class ChildernDataViewer implements XDataViewer {
		String name;
		XNodeSet value;

		public ChildernDataViewer(String name, XNodeSet value) {
			this.name = name;
			this.value = value;
		}

		public boolean hasChildenDataViewer() {
			return true;
		}

		public XDataViewer[] getChildren() {
			return value.getChildren();
		}

		public String getEvalType() {
			return "Node[]";
		}

		public String getEvalName() {
			return name;
		}

		public Object getEvalValue() {
			return "";
		}
	}

	/**
	 * The node row itself shows a blank value; its details are available only through getChildren.
	 */
	public Object getEvalValue() {
		return "";
	}

	///////////////////////////////////////////////////////////////
	// Static Final Definitions
	///////////////////////////////////////////////////////////////
	public static final int METHOD_GETNODENAME = 257;
	/**
	 * Each ID is turned into text with String.valueOf in registObject and parsed back in invoke,
	 * so the values must stay distinct. The sequence skips 266–271 and 282–287.
	 */
	public static final int METHOD_GETNODEVALUE = 258;
	public static final int METHOD_GETNODETYPE = 259;
	public static final int METHOD_GETNODETYPENAME = 260;
	public static final int METHOD_GETPARENTNODE = 261;
	public static final int METHOD_GETCHILDNODES = 262;
	public static final int METHOD_GETFIRSTNODE = 263;
	public static final int METHOD_GETLASTNODE = 264;
	public static final int METHOD_GETPREVIOUSSIBLING = 265;
	public static final int METHOD_GETNEXTSIBLING = 272;
	public static final int METHOD_GETATTRIBUTES = 273;
	public static final int METHOD_GETOWNERDOCUMENT = 274;
	public static final int METHOD_SETNODEVALUE = 275;
	public static final int METHOD_INSERTBEFORE = 276;
	public static final int METHOD_REPLEACECHILD = 277;
	public static final int METHOD_REMOVECHILD = 278;
	public static final int METHOD_APPENDCHILD = 279;
	public static final int METHOD_HASCHILDNODES = 280;
	public static final int METHOD_CLONENODE = 281;

	// Method of operating mode
	public static final int METHOD_CREATENODE = 288;
	/**
	 * Like the navigation IDs, these must match the case labels in invoke exactly, or the
	 * registered name falls through to XData.invoke.
	 */
	public static final int METHOD_GETVALUE = 289;

	// method of format string
	public static final int METHOD_TRIM = 290;
	/**
	 * The formatting IDs 290–296 form one block; each case in invoke checks for a string primitive
	 * type before formatting.
	 */
	public static final int METHOD_SUPPRESSZERO = 291;
	public static final int METHOD_PADDINGZERO = 292;
	public static final int METHOD_ADDDATEDELIMITER = 293;
	public static final int METHOD_DELETEDATEDELIMITER = 294;
	public static final int METHOD_ADDDECIMALPOINT = 295;
	public static final int METHOD_DELETEDECIMALPOINT = 296;
}
