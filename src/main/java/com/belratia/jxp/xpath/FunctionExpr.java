/*
 * Evaluates calls to XPath core functions against DOM nodes and XData values. A static Hashtable
 * maps each function name to either the simple name of a nested class or, once resolved, the Class
 * itself. getFunctionExpr loads that class by reflection, caches it in the table, creates a fresh
 * instance and stores the called name in it. Callers then append argument expressions with
 * addParameter, can validate their count with check, and call eval with a context value and a
 * support object that supplies a document when a value has none. Most nested classes implement one
 * function, while booleanFunc and numberFunc each serve several names and branch on the stored
 * name.
 */
package com.belratia.jxp.xpath;

import com.belratia.common.lang.DataTypeDecl;
import com.belratia.common.lang.NodeListImpl;
import com.belratia.common.lang.XBoolean;
import com.belratia.common.lang.XData;
import com.belratia.common.lang.XDouble;
import com.belratia.common.lang.XInteger;
import com.belratia.common.lang.XNode;
import com.belratia.common.lang.XNodeSet;
import com.belratia.common.lang.XString;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Class to evaluate Function Expressions
 * In case of adding a myFuncExpress(myFunc), register the pair of the name
 * and the name of the class to evaluate into the static function functionTable.
 * <pre>
 * <code>
 *   registFunction("funcName", "nameOfMyFuncExp");
 *   ...
 *   static class nameOfMyFuncExp extends FunctionExpr {
 *     public XData eval(XData context, XPathSurpport surpport) throws SAXException {
 *        if (name.equals("funcNameJustRegist")) {
 *          // Your function class, returns an XData
 *          // You can use "parameters" to access to the input parameters
 *          // User context node is passed into "context" parameter
 *        	...
 *        }
 *        ...
 *     }
 *   }
 * </code>
 * </pre>
 *
 */

public class FunctionExpr implements Expr {

    // list of functions
    public static final String FUNC_LAST = "last";
    public static final String FUNC_POSITION = "position";
    public static final String FUNC_COUNT = "count";
    public static final String FUNC_ID = "id";
    public static final String FUNC_IDREF = "idref";
    public static final String FUNC_KEY = "key";
    public static final String FUNC_KEYREF = "keyref";
    public static final String FUNC_DOC = "doc";
    public static final String FUNC_DOCUMENT = "document";
    public static final String FUNC_DOCREF = "docref";
    public static final String FUNC_LOCAL_NAME = "local-name";
    public static final String FUNC_NAMESPACE = "namespace-uri";
    public static final String FUNC_NAME = "name";
    public static final String FUNC_GENERATE_ID = "generate-id";

    /**
     * The five names from here to lang are all registered to booleanFunc, whose eval and check
     * pick their behaviour by comparing the stored name against these constants.
     */
    public static final String FUNC_NOT = "not";
    public static final String FUNC_TRUE = "true";
    public static final String FUNC_FALSE = "false";
    public static final String FUNC_BOOLEAN = "boolean";
    public static final String FUNC_LANG = "lang";

    /**
     * These five names are all registered to numberFunc, which branches on the stored name the
     * same way.
     */
    public static final String FUNC_NUMBER = "number";
    public static final String FUNC_FLOOR = "floor";
    public static final String FUNC_CEILING = "ceiling";
    public static final String FUNC_ROUND = "round";
    public static final String FUNC_SUM = "sum";

    /**
     * The value is "string", and the static block registers it to the string class, so this
     * constant is the key for string().
     */
    public static final String FUNC_STARTS = "string";
    public static final String FUNC_STARTS_WITH = "starts-with";
    public static final String FUNC_CONTAINS = "contains";
    public static final String FUNC_SUBSTRING_BEFORE = "substring-before";
    public static final String FUNC_SUBSTRING_AFTER = "substring-after";
    public static final String FUNC_NORMALIZE_SPACE = "normalize-space";
    public static final String FUNC_TRANSLATE = "translate";

    public static final String FUNC_CONCAT = "concat";

    public static final String FUNC_SYSTEM_PROPERTY = "system-property";
    public static final String FUNC_EXT_FUNCTION_AVAILABLE = "function-available";
    public static final String FUNC_EXT_ELEM_AVAILABLE = "element-available";

    public static final String FUNC_SUBSTRING = "substring";
    public static final String FUNC_LENGTH = "string-length";
    public static final String FUNC_UNPARSED_ENTITY_URI = "unparsed-entity-uri";
    public static final String FUNC_DOCLOCATION = "document-location";

    // lookup table for functionName -> class name or class
    public static Hashtable functionTable = new Hashtable();

    /**
     * Filled by getFunctionExpr with the key used for the lookup, so one class registered under
     * several keys can tell which function it is evaluating; toString and the error arguments of
     * check also read it.
     */
    protected String name;

    /**
     * Starts as an empty array rather than null, so a new instance reports zero arguments and
     * addParameter takes its copying branch; the null checks in the methods below cover a caller
     * that sets the field to null.
     */
    protected Expr [] parameters = new Expr[0];

    /**
     * The value may be a class name or a Class; registering a name that is already present
     * replaces its entry.
     */
    static void registFunction(String name, Object cls) {
        functionTable.put(name, cls);
    }

    /**
     * Returns null when the name is not in the table, when its class cannot be loaded, or when an
     * instance cannot be created or cast, so callers must treat null as an unknown function.
     */
    static FunctionExpr getFunctionExpr(String name) {
        // check function Table
        Object cls = functionTable.get(name);
        // Stays null when the entry is absent or is neither a String nor a Class, which leads to
        // the null return below.
        Class clazz = null;
        if (cls instanceof String) {
            String className = (String) cls;
            // A name without a dot is taken as a nested class of FunctionExpr, so "last" resolves
            // to "com.belratia.jxp.xpath.FunctionExpr$last". Names registered in the static block
            // must therefore match the nested class names exactly.
            if (className.indexOf(".") < 0) {
                String s = FunctionExpr.class.getName();
                className = s + "$" + className;
            }
            // Check class
            try {
                // On success the String entry is swapped for the loaded Class, so later lookups of
                // the same name skip Class.forName; on failure the entry stays a String and the
                // next lookup tries loading again.
                clazz = Class.forName(className);
                // replace by class
                functionTable.put(name, clazz);
            } catch (Exception e) {
                return null;
            }
        } else if (cls instanceof Class) {
            clazz = (Class) cls;
        }

        if (clazz == null)
            return null;

        try {
            // A new instance is made for every lookup, so each call site gets its own parameters
            // array; newInstance needs a reachable no-argument constructor, which the nested
            // classes get by default, and a class that is not a FunctionExpr fails the cast and is
            // also turned into null.
            FunctionExpr expr = (FunctionExpr) clazz.newInstance();
            // The name is assigned after construction because the no-argument constructor cannot
            // receive it.
            expr.name = name;
            return expr;
        } catch (Exception e) {
            return null;
        }
    }

    FunctionExpr() { }
    public int getType() { return OP_FUNCTION; }

    /**
     * Arguments are kept in the order they are added, which is the order eval reads them by index;
     * each call copies the whole array into one that is a slot longer.
     */
    public void addParameter(Expr parameter) {
        if (parameters == null) {
            parameters = new Expr[1];
            parameters[0] = parameter;
        } else {
            Expr [] tmp = new Expr[parameters.length + 1];
            System.arraycopy(parameters,0, tmp,0, parameters.length);
            tmp[parameters.length] = parameter;
            parameters = tmp;
        }
    }

    /**
     * Returns null; each registered function class overrides this with its own evaluation.
     */
    public XData eval(XData context, XPathSurpport surpport) throws SAXException {
        return null;
    }
    public String getFunctionName() {
        return name;
    }

    /**
     * Renders the call with each argument's own toString, separated by commas without spaces; a
     * call named concat with arguments rendered as a and b gives "concat(a,b)", and no arguments
     * give "concat()". id uses this text as the value stored for each searched token.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(name);
        sb.append('(');
        if (parameters != null) {
            for (int i = 0; i < parameters.length; i++) {
                sb.append(parameters[i].toString());
                if (i < parameters.length - 1) {
                    sb.append(',');
                }
            }
        }
        sb.append(')');
        return sb.toString();
    }
    /**
     * returned node is first in document order in the nodeset of parameters.
     */
    protected Node getFirstNodeInDocumentOrder(XData context, XPathSurpport surpport) throws SAXException {
        // The first argument, or the context value when there is none, must be a node-set;
        // local_name, namespace_uri and name all obtain their node here and turn a null result
        // into the empty string.
        XData param;
        if (parameters != null && parameters.length > 0) {
            param = parameters[0].eval(context, surpport);
        } else {
            // use context node
            param = context;
        }
        if (!param.isNode()) {
            // The function name and the argument position "1" are passed as the message arguments.
            XPathException.fatal("INVALID_PARAM", new Object[] {getFunctionName(), "1"},
                        null /* context */);
        }
        // An empty node-set has no first node, so null is returned instead of sorting.
        if (param.size() == 0) {
            return null;
        }

        Node ref;
        // Only a set of more than one node is sorted; the owner document of the value's nodeValue
        // is passed to the sort, and the first element of the sorted list is the node earliest in
        // document order.
        if (param.size() > 1) {
            Document doc = param.nodeValue().getOwnerDocument();
            if (null == doc) {
                XPathException.fatal("NO_OWNERDOC", new Object[0], null);
            }
            NodeListImpl nodelist = DefaultXPathSurpport.sortNodesByDocumentOrder(((XNodeSet)param).nodeset(), doc);
            ref = nodelist.elementAt(0);
        } else {
            ref = param.nodeValue();
        }
        return ref;
    }

    /**
     * Default argument check that accepts no arguments at all; last and position do not override
     * it, so any argument given to them is reported with NEED_PARAM.
     */
    public void check() throws XPathException {
        if (parameters != null && parameters.length > 0) {
            XPathException.fatal("NEED_PARAM", new Object[] {getFunctionName(), "1"},
                        null /* context */);
        }
    }

    ////////////////////////////////////////////
    // functions
    ////////////////////////////////////////////
    static class last extends FunctionExpr {
        /**
         * getLast is treated as a zero-based index and converted to the one-based XPath size, so a
         * value of 4 yields 5; a context that is not an XNodeEx carries no position data and
         * yields 0.
         */
        public XData eval(XData context, XPathSurpport surpport) throws SAXException {
            if (context instanceof XNodeEx) {
                int lastIndex = ((XNodeEx)context).getLast();
                return new XInteger(lastIndex + 1);
            } else {
                return new XInteger(0);
            }
        }
    }

    static class position extends FunctionExpr {
        /**
         * Same conversion as last: a zero-based getPosition of 0 yields 1, and a context without
         * position data yields 0.
         */
        public XData eval(XData context, XPathSurpport surpport) throws SAXException {
            if (context instanceof XNodeEx) {
                int index = ((XNodeEx)context).getPosition();
                return new XInteger(index + 1);
            } else {
                return new XInteger(0);
            }
        }
    }

    static class count extends FunctionExpr {
        public XData eval(XData context, XPathSurpport surpport) throws SAXException {
            // check requires at least one argument, so the first one is read directly; the result
            // is the size the evaluated value reports.
            XData param = parameters[0].eval(context, surpport);
            return new XInteger(param.size());
        }
        public void check() throws XPathException {
            if (parameters == null || parameters.length == 0) {
                XPathException.fatal("NEED_PARAM", new Object[] {getFunctionName(), "1"},
                            null /* context */);
            }
        }
    }

    static class id extends FunctionExpr {
        /**
         * Collects the elements whose ID attribute matches any whitespace-separated token of the
         * argument and returns them as a node-set ordered by document position.
         */
        public XData eval(XData context, XPathSurpport surpport) throws SAXException {
            XData param = parameters[0].eval(context, surpport);
            // A single non-node value is searched as one reference list; a node-set contributes
            // one reference list per node, read through stringValue(i).
            int nRefs = 1;
            Document doc = null;
            if (param.isNode()) {
                nRefs = param.size();
                // The document searched is the owner of the set's nodeValue, so every reference is
                // looked up in that one document.
                doc = param.nodeValue().getOwnerDocument();
            } else {
                doc = surpport.getDocument();
            }
            if (null == doc) {
                XPathException.fatal("NO_OWNERDOC", new Object[0], null);
            }
            XNodeSet nodes = new XNodeSet();

            // With no document there is nothing to search, so an empty set is returned.
            if (doc == null)
                return nodes;

            // A null-typed argument, or a non-node value whose string is empty, has no references,
            // so the search is skipped.
            if (param.getType() == XData.XDATA_NULL || (!param.isNode() && param.stringValue().length() == 0))
                return nodes;

            // Records each token already searched so that a repeated token, as in "a b a", is
            // looked up only once; only the presence of a key is used.
            Hashtable usedrefs = new Hashtable();
            String currentPattern = this.toString();
            NodeListImpl mnl = nodes.mutableNodeset();

            // Keys are document-order positions from docOrder, so iterating the values yields the
            // found elements in document order regardless of the order of the tokens.
            SortedMap map = new TreeMap();

            for (int i = 0; i < nRefs; i++) {
                String refval = param.stringValue(i);

                if (null != refval) {
                    // Without a delimiter argument StringTokenizer splits on space, tab, newline,
                    // carriage return and form feed, and it returns no empty tokens.
                    StringTokenizer tokenizer = new StringTokenizer(refval);

                    while (tokenizer.hasMoreTokens()) {
                        String ref = tokenizer.nextToken();

                        if ((null != ref) && (null == usedrefs.get(ref))) {
                            usedrefs.put(ref, currentPattern);
                            // The search starts at the document node; for each token only the
                            // first matching element in depth-first order is recorded.
                            getElementByID(ref, doc, 0, map);
                        }
                    }
                }
            }
            Iterator it = map.values().iterator();
            while (it.hasNext()) {
                mnl.addElement((Node)it.next());
            }
            nodes.size();
            return nodes;
        }
        /**
         * Returns the node containing the specified ID.
         * @param ref       Element reference. 
         * @param parent    Parent node to search.
         * @param i         Index of element. (offset order of document node.)
         * @param map       Sorted map to contain target index and node.
         * @return          Target node or null if not found. 
         */
        private Node getElementByID(String ref, Node parent, int i, SortedMap map) {
            // Depth-first search in document order: each element child's attribute named exactly
            // "ID" is compared before its descendants and before later siblings, and the first
            // match is stored under its docOrder key, ending the search. Tokens are not empty, so
            // an element lacking the attribute, for which DOM getAttribute gives the empty string,
            // does not match.
            if (!parent.hasChildNodes()) {
                return null;
            }
            for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
                // The counter grows for every child, text nodes included, and the recursive call
                // passes the child's value down. A matched node's key is its position in document
                // order, counting every node, so keys of different nodes never coincide.
                i++;
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    String s = ((Element) child).getAttribute("ID");
                    if ((s != null) && ref.equals(s)) {
                        map.put(new Integer(docOrder(child)), child);
                        return child;
                    } else {
                        Node found = getElementByID(ref, child, i, map);
                        if (found != null)
                            return found;
                    }
                }
            }
            return null;
        }
        private int docOrder(Node node) {
            // Counts the nodes that come before this one in a preorder walk from the root: at each
            // level it adds the full subtree size of every earlier sibling, plus one for the step
            // up. For a document whose element A has children B, holding one text node, and C, C
            // gets 2 for B's subtree plus 1, then 1 more at A's level, giving 4, matching the
            // order document 0, A 1, B 2, text 3, C 4. Attributes are not DOM children, so they
            // are not counted.
            int n = 0;
            for (Node p = node; p.getParentNode() != null; p = p.getParentNode()) {
                for (Node s = p.getPreviousSibling(); s != null; s = s.getPreviousSibling()) {
                    n += subtreeSize(s);
                }
                n++;
            }
            return n;
        }
        private int subtreeSize(Node node) {
            // Counts the node itself plus all descendants recursively; B with one text child gives
            // 2, and a leaf gives 1.
            int n = 1;
            for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling()) {
                n += subtreeSize(c);
            }
            return n;
        }
        public void check() throws XPathException {
            // Requires at least one argument; further arguments are accepted, while eval reads
            // only the first.
            if (parameters == null || parameters.length == 0) {
                XPathException.fatal("NEED_PARAM", new Object[] {getFunctionName(), "1"},
                            null /* context */);
            }
        }
    }

    static class local_name extends FunctionExpr {
        public XData eval(XData context, XPathSurpport surpport) throws SAXException {
            // Drops everything up to and including the first colon, so "xsl:template" becomes
            // "template"; a name without a colon, or whose colon is the first character, is
            // returned whole, as are DOM names such as "#text" for text nodes.
            Node ref = getFirstNodeInDocumentOrder(context, surpport);
            if (ref == null) {
                return new XString("");
            }
            String s = ref.getNodeName();
            int k = s.indexOf(":");
            if (k > 0) {
                s = s.substring(k + 1);
            }
            return new XString(s);
        }
        public void check() throws XPathException {
            // Accepts zero or one argument; with none, the context value supplies the node.
            if (parameters != null && parameters.length > 1) {
                XPathException.fatal("INVALID_PARAM", new Object[] {getFunctionName(), "2"},
                             null /* context */);
            }
        }
    }

    static class namespace_uri extends FunctionExpr {
        public XData eval(XData context, XPathSurpport surpport) throws SAXException {
            // Finds the URI bound to the node's prefix by searching for the declaring xmlns
            // attribute rather than asking DOM for the namespace URI.
            Node ref = getFirstNodeInDocumentOrder(context, surpport);
            if (ref == null) {
                return new XString("");
            }
            String s = ref.getNodeName();
            int k = s.indexOf(":");
            // A non-element without a prefix, such as an attribute named href or a text node, is
            // given no namespace and yields the empty string.
            if (k <= 0 && ref.getNodeType() != Node.ELEMENT_NODE) {
                return new XString("");
            }

            // A prefixed name looks for its declaration, e.g. "a:b" searches for an attribute
            // named "xmlns:a", and an unprefixed element looks for "xmlns". The search starts at
            // the node itself and moves up through its ancestors.
            String nsdef = (k <= 0) ? "xmlns" : "xmlns:" + s.substring(0, k);

            // Walks from the node through its ancestors, so the nearest declaration wins: an inner
            // xmlns:a shadows an outer one for the same prefix.
            while (ref != null) {
                if (ref.getNodeType() == Node.ELEMENT_NODE) {
                    Element em = (Element)ref;
                    NamedNodeMap map = em.getAttributes();
                    if (map != null) {
                        int n = map.getLength();
                        for (int i = 0; i < n; i++) {
                            Node attr = map.item(i);
                            String attrname = attr.getNodeName();
                            // Attribute names are compared exactly as written, so the declaration
                            // must use the same prefix spelling.
                            if (nsdef.equals(attrname)) {
                                return new XString(attr.getNodeValue());
                            }
                        }
                    }
                }
                ref = ref.getParentNode();
            }
            // No matching declaration on the node or any ancestor yields the empty string.
            return new XString("");
        }
        public void check() throws XPathException {
            if (parameters != null && parameters.length > 1) {
                XPathException.fatal("INVALID_PARAM", new Object[] {getFunctionName(), "2"},
                             null /* context */);
            }
        }
    }

    static class name extends FunctionExpr {
        public XData eval(XData context, XPathSurpport surpport) throws SAXException {
            // Returns the DOM node name with any prefix kept, so an element written xsl:template
            // yields "xsl:template"; an empty set yields the empty string.
            Node ref = getFirstNodeInDocumentOrder(context, surpport);
            if (ref == null) {
                return new XString("");
            }
            return new XString(ref.getNodeName());
        }
        public void check() throws XPathException {
            if (parameters != null && parameters.length > 1) {
                XPathException.fatal("INVALID_PARAM", new Object[] {getFunctionName(), "2"},
                             null /* context */);
            }
        }
    }

    static class string extends FunctionExpr {
        public XData eval(XData context, XPathSurpport surpport) throws SAXException {
            // Converts its argument, or the context value when there is none, to a string; for
            // node-sets only the first node in document order is used.
            XData param;
            if (parameters != null && parameters.length > 0) {
                param = parameters[0].eval(context, surpport);
            } else {
                // use context node
                param = context;
            }
            // A value that reports size zero, such as an empty node-set, gives the empty string
            // before any node handling.
            if (param.size() == 0) {
                return new XString("");
            }
            if (param.isNode()) {
                // A Document node has no owner document in DOM, so the support object's document
                // is used for sorting in that case.
                Document doc = param.nodeValue().getOwnerDocument();
                if (null == doc) {
                    doc = surpport.getDocument();
                    if (null == doc) {
                        XPathException.fatal("NO_OWNERDOC", new Object[0], null);
                    }
                }
                // The set's type declaration is copied onto a single-node wrapper so the chosen
                // node's string value is computed with the same declaration as the set.
                DataTypeDecl dt = ((XNodeSet)param).getTypeDecl();
                Node ref;
                if (param.size() > 1) {
                    NodeListImpl nodelist = DefaultXPathSurpport.sortNodesByDocumentOrder(((XNodeSet)param).nodeset(), doc);
                    ref = nodelist.elementAt(0);
                } else {
                    ref = param.nodeValue();
                }
                XNode xn = new XNode(ref);
                xn.setTypeDecl(dt);
                return new XString(xn.stringValue());
            }
            // Values that are not node-sets use their own string conversion.
            return new XString(param.stringValue());
        }
        public void check() throws XPathException {
            // Zero or one argument is accepted; a second one is reported with NEED_PARAM and
            // position "2".
            if (parameters != null && parameters.length > 1) {
                XPathException.fatal("NEED_PARAM", new Object[] {getFunctionName(), "2"},
                             null /* context */);
            }
        }
    }

    static class concat extends FunctionExpr {
        public XData eval(XData context, XPathSurpport surpport) throws SAXException {
            // Every argument is evaluated in order and its string value appended, so "ab", "c" and
            // "d" give "abcd"; with fewer than two arguments the result is the empty string, a
            // case check reports in advance.
            if (parameters != null && parameters.length > 1) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < parameters.length; i ++) {
                    XData param = parameters[i].eval(context, surpport);
                    sb.append(param.stringValue());
                }
                return new XString(sb.toString());
            } else {
                return new XString("");
            }
        }
        public void check() throws XPathException {
            // At least two arguments are required; there is no upper limit.
            if (parameters == null || parameters.length < 2) {
                XPathException.fatal("NEED_PARAM", new Object[] {getFunctionName(), "2"},
                             null /* context */);
            }
        }
    }

    static class starts_with extends FunctionExpr {
        public XData eval(XData context, XPathSurpport surpport) throws SAXException {
            // Both arguments are converted with stringValue and compared with String.startsWith,
            // so an empty second string gives true.
            XData param1 = parameters[0].eval(context, surpport);
            XData param2 = parameters[1].eval(context, surpport);
            String s1 = param1.stringValue();
            String s2 = param2.stringValue();
            return new XBoolean(s1.startsWith(s2));
        }
        public void check() throws XPathException {
            if (parameters == null || parameters.length != 2) {
                XPathException.fatal("NEED_PARAM", new Object[] {getFunctionName(), "2"},
                             null /* context */);
            }
        }
    }

    static class contains extends FunctionExpr {
        public XData eval(XData context, XPathSurpport surpport) throws SAXException {
            // Uses String.indexOf, so an empty second string gives true and the match is
            // case-sensitive.
            XData param1 = parameters[0].eval(context, surpport);
            XData param2 = parameters[1].eval(context, surpport);
            String s1 = param1.stringValue();
            String s2 = param2.stringValue();
            return new XBoolean(s1.indexOf(s2) >= 0);
        }
        public void check() throws XPathException {
            if (parameters == null || parameters.length != 2) {
                XPathException.fatal("NEED_PARAM", new Object[] {getFunctionName(), "2"},
                             null /* context */);
            }
        }
    }

    static class substring_before extends FunctionExpr {
        public XData eval(XData context, XPathSurpport surpport) throws SAXException {
            XData param1 = parameters[0].eval(context, surpport);
            XData param2 = parameters[1].eval(context, surpport);
            String s1 = param1.stringValue();
            String s2 = param2.stringValue();
            // k is the index of the first occurrence; only a match after position 0 yields text,
            // so ("1999/04/01", "/") gives "1999", while no match or a match at the start gives
            // the empty string.
            int k = s1.indexOf(s2);
            String s = "";
            if (k > 0) {
                s = s1.substring(0, k);
            }
            return new XString(s);
        }
        public void check() throws XPathException {
            if (parameters == null || parameters.length != 2) {
                XPathException.fatal("NEED_PARAM", new Object[] {getFunctionName(), "2"},
                             null /* context */);
            }
        }
    }

    static class substring_after extends FunctionExpr {
        public XData eval(XData context, XPathSurpport surpport) throws SAXException {
            XData param1 = parameters[0].eval(context, surpport);
            XData param2 = parameters[1].eval(context, surpport);
            String s1 = param1.stringValue();
            String s2 = param2.stringValue();
            // The text after the first occurrence is returned, so ("1999/04/01", "/") gives
            // "04/01"; an empty second string matches at 0 and returns the whole first string, and
            // no match gives the empty string.
            int k = s1.indexOf(s2);
            String s = "";
            if (k >= 0) {
                s = s1.substring(k + s2.length());
            }
            return new XString(s);
        }
        public void check() throws XPathException {
            if (parameters == null || parameters.length != 2) {
                XPathException.fatal("NEED_PARAM", new Object[] {getFunctionName(), "2"},
                             null /* context */);
            }
        }
    }

    static class substring extends FunctionExpr {
        public XData eval(XData context, XPathSurpport surpport) throws SAXException {
            XData param1 = parameters[0].eval(context, surpport);
            XData param2 = parameters[1].eval(context, surpport);
            String s1 = param1.stringValue();
            // Start is one-based and the third argument is a length, so ("hello",2,3) gives
            // "ell". Positions outside the string are clamped to it.
            int start = param2.intValue() - 1;
            // begin is clamped into 0..length, so a start of 0 or less begins at the first
            // character and a start past the end gives the empty string.
            int begin = Math.min(Math.max(start, 0), s1.length());
            // With two arguments the rest of the string from begin is returned, so ("hello", 2)
            // gives "ello".
            if (parameters.length == 2) {
                return new XString(s1.substring(begin));
            } else {
                param2 = parameters[2].eval(context, surpport);
                // end is start plus the length, kept no lower than begin and no higher than the
                // string length; ("hello", 0, 3) gives start -1, begin 0, end 2, so "he", and
                // ("hello", 4, 10) gives begin 3, end 5, so "lo".
                int end = Math.min(Math.max(start + param2.intValue(), begin), s1.length());
                return new XString(s1.substring(begin, end));
            }
        }
        public void check() throws XPathException {
            // Two or three arguments are accepted; the error names "3" as the expected count.
            if (parameters == null || (parameters.length != 2 && parameters.length != 3)) {
                XPathException.fatal("NEED_PARAM", new Object[] {getFunctionName(), "3"},
                             null /* context */);
            }
        }
    }

    static class string_length extends FunctionExpr {
        public XData eval(XData context, XPathSurpport surpport) throws SAXException {
            String s1;
            if (parameters != null && parameters.length >= 1) {
                XData param1 = parameters[0].eval(context, surpport);
                s1 = param1.stringValue();
            } else {
                // use context node
                s1 = context.stringValue();
            }
            // The length counts Java UTF-16 chars, so a character outside the Basic Multilingual
            // Plane counts as 2.
            return new XInteger(s1.length());
        }
        public void check() throws XPathException {
            if (parameters != null && parameters.length > 1) {
                XPathException.fatal("INVALID_PARAM", new Object[] {getFunctionName(), "2"},
                             null /* context */);
            }
        }
    }

    static class normalize_space extends FunctionExpr {
        public XData eval(XData context, XPathSurpport surpport) throws SAXException {
            String s1;
            if (parameters != null && parameters.length >= 1) {
                XData param1 = parameters[0].eval(context, surpport);
                s1 = param1.stringValue();
            } else {
                // use context node
                s1 = context.stringValue();
            }
            // Any run of space, newline, backspace, tab or carriage return separates tokens. Each
            // token is appended, with one space between tokens.
            StringTokenizer tokenizer = new StringTokenizer(s1, " \n\b\t\r");
            // Spaces are added only between tokens, so leading and trailing whitespace vanish: "
            // a \t b\n" gives "a b", and a string made only of whitespace gives the empty string.
            StringBuffer sb = new StringBuffer();
            while (tokenizer.hasMoreElements()) {
                String s = (String)tokenizer.nextElement();
                if (s.length() > 0) {
                    if (sb.length() > 0) {
                        sb.append(' ');
                    }
                    sb.append(s);
                }
            }
            return new XString(sb.toString());
        }
        public void check() throws XPathException {
            // Zero or one argument; with none the context value's string is normalized.
            if (parameters != null && parameters.length > 1) {
                XPathException.fatal("INVALID_PARAM", new Object[] {getFunctionName(), "2"},
                             null /* context */);
            }
        }
    }

    static class translate extends FunctionExpr {
        /**
         * Maps each character of the first string through the second and third: a character absent
         * from the second string is kept, one found at index k is replaced by the third string's
         * character at k, and one whose k is past the end of the third string is dropped.
         */
        public XData eval(XData context, XPathSurpport surpport) throws SAXException {
            XData param1 = parameters[0].eval(context, surpport);
            XData param2 = parameters[1].eval(context, surpport);
            XData param3 = parameters[2].eval(context, surpport);
            String s1 = param1.stringValue();
            String s2 = param2.stringValue();
            String s3 = param3.stringValue();

            StringBuffer sb = new StringBuffer();
            int n = s1.length();
            for (int i = 0; i < n; i++) {
                char c = s1.charAt(i);
                // indexOf returns the first occurrence, so a character listed twice in the second
                // string is decided by its first position. For ("--aaa--", "abc-", "ABC") each a
                // maps to A and each hyphen, at index 3 of a three-character third string, is
                // removed, giving "AAA"; ("bar", "abc", "ABC") gives "BAr".
                int k = s2.indexOf(c);
                if (k < 0) {
                    sb.append(c);
                } else if (k < s3.length()) {
                    sb.append(s3.charAt(k));
                }
            }
            return new XString(sb.toString());
        }
        public void check() throws XPathException {
            // Exactly three arguments are required.
            if (parameters == null || parameters.length != 3) {
                XPathException.fatal("NEED_PARAM", new Object[] {getFunctionName(), "3"},
                             null /* context */);
            }
        }
    }

    static class booleanFunc extends FunctionExpr {
        public XData eval(XData context, XPathSurpport surpport) throws SAXException {
            // One class serves boolean, not, true, false and lang; the branch is chosen by the
            // name stored at lookup, and any other name falls through to false.
            if (name.equals(FUNC_BOOLEAN)) {
                return new XBoolean(booleanValue(context, surpport));
            } else if (name.equals(FUNC_NOT)) {
                return new XBoolean(!booleanValue(context, surpport));
            } else if (name.equals(FUNC_TRUE)) {
                return new XBoolean(true);
            } else if (name.equals(FUNC_FALSE)) {
                return new XBoolean(false);
            } else if (name.equals(FUNC_LANG)) {
                // Only the context node itself is examined, not its ancestors; a context that is
                // not an element yields false.
                Node node = context.nodeValue();
                // element-node?
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    // getAttribute gives the empty string when the attribute is missing, so such
                    // an element matches only an empty argument. The part from the first hyphen on
                    // is cut, so "en-US" becomes "en", and the comparison ignores case, so
                    // lang("EN") is true there.
                    String lang = ((Element)node).getAttribute("xml:lang");
                    int k = lang.indexOf("-");
                    if (k > 0) {
                        lang = lang.substring(0, k);
                    }
                    XData param1 = parameters[0].eval(context, surpport);
                    String s = param1.stringValue();
                    return new XBoolean(lang.equalsIgnoreCase(s));
                }
            }
            return new XBoolean(false);
        }

        /**
         * A node-set is true when non-empty, a string when non-empty, and other values use their
         * own booleanValue; with no argument the context value is converted.
         */
        private boolean booleanValue(XData context, XPathSurpport surpport) throws SAXException {
            XData param1;
            if (parameters != null && parameters.length >= 1) {
                param1 = parameters[0].eval(context, surpport);
            } else {
                // use context node
                param1 = context;
            }
            if (param1.isNode()) {
                return param1.size() > 0;
            } else if (param1.isString()) {
                return param1.stringValue().length() > 0;
            } else {
                return param1.booleanValue();
            }
        }

        public void check() throws XPathException {
            // true and false take no arguments, boolean takes zero or one, and every other name
            // served here, not and lang, needs exactly one.
            if (name.equals(FUNC_TRUE) || name.equals(FUNC_FALSE)) {
                if (parameters != null && parameters.length > 0) {
                    XPathException.fatal("INVALID_PARAM", new Object[] {getFunctionName(), "1"},
                                 null /* context */);
                }
            } else if (name.equals(FUNC_BOOLEAN)) {
                if (parameters != null && parameters.length > 1) {
                    XPathException.fatal("INVALID_PARAM", new Object[] {getFunctionName(), "2"},
                                 null /* context */);
                }
            } else {
                if (parameters == null || parameters.length != 1) {
                    XPathException.fatal("NEED_PARAM", new Object[] {getFunctionName(), "1"},
                                 null /* context */);
                }
            }
        }
    }

    static class numberFunc extends FunctionExpr {
        public XData eval(XData context, XPathSurpport surpport) throws SAXException {
            // number converts its argument, or the context value when there is none, with
            // doubleValue.
            if (name.equals(FUNC_NUMBER)) {
                XData param1;
                if (parameters != null && parameters.length > 0) {
                    param1 = parameters[0].eval(context, surpport);
                } else {
                    // use context node
                    param1 = context;
                }
                return new XDouble(param1.doubleValue());
            } else if (name.equals(FUNC_SUM)) {
                // Adds doubleValue(i) for each item the value reports, so an empty set sums to 0.
                XData param1 = parameters[0].eval(context, surpport);
                double sum = 0;
                int n = param1.size();
                for (int i = 0; i < n; i++) {
                    sum += param1.doubleValue(i);
                }
                return new XDouble(sum);
            } else if (name.equals(FUNC_FLOOR)) {
                XData param1 = parameters[0].eval(context, surpport);
                // Math.floor and Math.ceil keep NaN and infinities unchanged; floor(-1.5) is -2
                // and ceiling(-1.5) is -1.
                return new XDouble(Math.floor(param1.doubleValue()));
            } else if (name.equals(FUNC_CEILING)) {
                XData param1 = parameters[0].eval(context, surpport);
                return new XDouble(Math.ceil(param1.doubleValue()));
            } else if (name.equals(FUNC_ROUND)) {
                XData param1 = parameters[0].eval(context, surpport);
                // Math.round rounds halves toward positive infinity and returns a long, so 2.5
                // gives 3, -2.5 gives -2, and NaN gives 0.
                return new XDouble(Math.round(param1.doubleValue()));
            }
            // A name not matched above yields 0.
            return new XDouble(0);
        }
        public void check() throws XPathException {
            // number accepts zero or one argument; sum, floor, ceiling and round need exactly one.
            if (name.equals(FUNC_NUMBER)) {
                if (parameters != null && parameters.length > 1) {
                    XPathException.fatal("INVALID_PARAM", new Object[] {getFunctionName(), "2"},
                                 null /* context */);
                }
            } else {
                if (parameters == null || parameters.length != 1) {
                    XPathException.fatal("NEED_PARAM", new Object[] {getFunctionName(), "1"},
                                 null /* context */);
                }
            }
        }
    }

    static {
        // Runs once when the class is initialised, before any lookup can happen; every entry
        // starts as a class-name string and is replaced by its Class on the first successful
        // lookup.
        registFunction(FUNC_LAST, "last");
        registFunction(FUNC_POSITION, "position");
        registFunction(FUNC_COUNT, "count");
        registFunction(FUNC_ID, "id");
        registFunction(FUNC_LOCAL_NAME, "local_name");
        registFunction(FUNC_NAMESPACE, "namespace_uri");
        registFunction(FUNC_NAME, "name");

        registFunction(FUNC_STARTS, "string");
        registFunction(FUNC_STARTS_WITH, "starts_with");
        registFunction(FUNC_CONTAINS, "contains");
        registFunction(FUNC_SUBSTRING_BEFORE, "substring_before");
        registFunction(FUNC_SUBSTRING_AFTER, "substring_after");
        registFunction(FUNC_NORMALIZE_SPACE, "normalize_space");
        registFunction(FUNC_TRANSLATE, "translate");

        registFunction(FUNC_CONCAT, "concat");

        // The same class name is registered under several keys, and each lookup still builds a
        // separate instance carrying its own key.
        String func = "booleanFunc";
        registFunction(FUNC_NOT, func);
        registFunction(FUNC_TRUE, func);
        registFunction(FUNC_FALSE, func);
        registFunction(FUNC_BOOLEAN, func);
        registFunction(FUNC_LANG, func);

        func = "numberFunc";
        registFunction(FUNC_NUMBER, func);
        registFunction(FUNC_FLOOR, func);
        registFunction(FUNC_CEILING, func);
        registFunction(FUNC_ROUND, func);
        registFunction(FUNC_SUM, func);
    }
}
