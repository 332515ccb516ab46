package com.belratia.jxp.parser;

import com.belratia.jxp.dtd.DTDDecl;
import com.belratia.jxp.dtd.ElementDecl;
import com.belratia.jxp.xsd.XSDDecl;
import com.belratia.jxp.xsd.XsdElementDecl;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 *
 * A factory class of IXmlParser instance.<br>
 *
 * The below represents supported XML parsers.
 * <ul>
 * <li>The crimson parser of JAXP1.0 (Java API for XML processing 1.0).</li>
 * <li>The crimson parser of JAXP1.1 (Java API for XML processing 1.1).</li>
 * <li>The xerces parser.</li>
 * <li>Default XML parser (org.w3c.dom.Document) is selected when above
 * parsers are not available.</li>
 * </ul>
 *
 */
public class XmlParser {
    // The XmlParser class sets it to a valid parser automatically.
    public static IXmlParser xmlParser = null;

    static {
        // Runs once when the class loads. The factory class is tested first. If it matches none of
        // the known names, the class of an empty document built by that factory is tested instead.
        IXmlParser parser = null;
        DocumentBuilderFactory factory =
                                    DocumentBuilderFactory.newInstance();
        // If a class of the DocumentBuilderFactory is jaxp1.0,
        if (isInstance(factory, "com.sun.xml.parser.DocumentBuilderFactoryImpl")) {
            parser = createParser("com.belratia.jxp.parser.JAXP1_0", factory);
        }
        // If a class of the DocumentBuilderFactory is jaxp1.1,
        else if (isInstance(factory, "org.apache.crimson.jaxp.DocumentBuilderFactoryImpl")) {
            parser = createParser("com.belratia.jxp.parser.JAXP1_1", factory);
        }
        // If a class of the DocumentBuilderFactory is xerces,
        else if (isInstance(factory, "org.apache.xerces.jaxp.DocumentBuilderFactoryImpl")) {
            parser = new Xerces(factory);
        }
        // Checks a class of DOM document
        else {
            // Any exception here leaves parser null, so xmlParser stays null until setXmlParser is
            // called, and callers of getXmlParser must allow for that.
            try {
                DocumentBuilder db = factory.newDocumentBuilder();
                Document doc = db.newDocument();
                // If a class of DOM document is jaxp1.0,
                if (isInstance(doc, "com.sun.xml.tree.XmlDocument")) {
                    parser = createParser("com.belratia.jxp.parser.JAXP1_0", factory);
                }
                // If a class of DOM document is jaxp1.1,
                else if (isInstance(doc, "org.apache.crimson.tree.XmlDocument")) {
                             parser = createParser("com.belratia.jxp.parser.JAXP1_1", factory);
                }
                // If a class of DOM document is xerces,
                else if (isInstance(doc, "org.apache.xerces.dom.DocumentImpl")) {
                    parser = new Xerces(factory);
                }
                // If a class of DOM document is other,
                else {
                    // An unrecognised DOM implementation falls back to DefaultParser with the same
                    // factory.
                    parser = new DefaultParser(factory);
                }
            } catch (Exception e) {}
        }
        // If the jxp parser is determined automatically,
        if (parser != null) {
            setXmlParser(parser);
        }
    }

    /**
     * Creates JAXP1_0 or JAXP1_1 by name: they build only against the JAXP 1.0 reference
     * parser, so they may be absent; then null is returned.
     */
    private static IXmlParser createParser(String clsName, DocumentBuilderFactory factory) {
        try {
            return (IXmlParser)Class.forName(clsName)
                .getConstructor(new Class[] {DocumentBuilderFactory.class}).newInstance(new Object[] {factory});
        } catch (Exception e) {
            return null;
        }
    }

    /**
     *
     * This checks class of a object.
     *
     * @param obj A checked object.
     * @param  clsName A class name.
     * @return True if a object is a specified class.
     */
    private static boolean isInstance(Object obj, String clsName) {
        try {
            // Naming the class by string means a parser library absent from the classpath counts
            // as no match instead of breaking this class's loading.
            Class cls = Class.forName(clsName);
            if (!cls.isInstance(obj)) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     *
     * This sets a IXmlParser implementation to use internally.<br>
     *
     * @param parser A parser
     *               {@link com.belratia.jxp.parser.IXmlParser}
     */
    public static void setXmlParser(IXmlParser parser) {
        // xmlParser is a public static field with no synchronization, and a change applies to
        // every later caller.
        xmlParser = parser;
    }

    /**
     *
     * This sets a IXmlParser implementation with the class name to use internally.<br>
     *
     * @param classname A parser class name
     * @throws java.lang.ClassNotFoundException
     * @throws java.lang.InstantiationException
     * @throws java.lang.IllegalAccessException
     */
    public static void setXmlParser(String classname)
    throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        Class cls = Class.forName(classname);
        // The class needs an accessible no-argument constructor. A class not implementing
        // IXmlParser throws ClassCastException and leaves the current parser in place.
        xmlParser = (IXmlParser)cls.newInstance();
    }

    /**
     *
     * Returns the XML parser to use.
     *
     * @return A IXmlParser implementation.
     */
    public static IXmlParser getXmlParser() {
        return xmlParser;
    }

    /**
     *
     * Copies the node to a specified parent element.<br>
     * The node isn't appended to it, and copied all nodes and values.
     *
     * @param  parent (org.w3c.dom.Element) The parent element
     * {@link org.w3c.dom.Element}
     * @param  node (org.w3c.dom.Node) The copied node.
     * {@link org.w3c.dom.Node}
     */
    public static void appendCopyChild(Element parent, Node node) {
        // Copies the children of node, not node itself, into parent, using parent's document so
        // the source may belong to another document. Elements are recreated with createElement
        // from their node names, so namespace information is not carried over. Processing
        // instructions and other unlisted node types are skipped.
        Document doc = parent.getOwnerDocument();
        Node child = node.getFirstChild();
        while (null != child) {
            int type = child.getNodeType();
            if (type == Node.ELEMENT_NODE) {
                Element copy = doc.createElement(child.getNodeName());
                // Adds the attributes to the copied element.
                NamedNodeMap attributes = child.getAttributes();
                int len = attributes.getLength();
                for (int i = 0; i < len; i++) {
                    Node attr = attributes.item(i);
                    copy.setAttribute(attr.getNodeName(), attr.getNodeValue());
                }
                // Adds the element to the copy parent element.
                parent.appendChild(copy);
                // Appends the child nodes to the copied element.
                appendCopyChild(copy, child);
            }
            else if (type == Node.CDATA_SECTION_NODE) {
                parent.appendChild(doc.createCDATASection(child.getNodeValue()));
            }
            else if (type == Node.TEXT_NODE) {
                String text = child.getNodeValue();
                // Whitespace-only text is dropped, so indentation from the source does not appear
                // in the copy.
                if (text.trim().length() > 0) {
                    // Appends a text if including a character.
                    parent.appendChild(doc.createTextNode(text));
                }
            }
            else if (type == Node.COMMENT_NODE) {
                parent.appendChild(doc.createComment(child.getNodeValue()));
            }
            else if (type == Node.ENTITY_REFERENCE_NODE) {
                parent.appendChild(doc.createEntityReference(child.getNodeName()));
            }
            child = child.getNextSibling();
        } // while
    }

    /**
     *
     * This changes a string to XML data text.
     *
     * &lt; ==> &amp;lt;<br>
     * &gt; ==> &amp;gt;<br>
     * &amp; ==> &amp;amp;<br>
     *
     * @param  data The specified string
     * @return The changed string
     */
    public static String toXmlText(String data) {
        // A null argument yields the four-character string "null", not an empty string.
        if (data == null) return "null";
        StringBuffer sb = new StringBuffer();
        int start = 0;
        int last = 0;
        int n = data.length();
        boolean escaped = false;
        // Unescaped runs are copied lazily, with start marking the first character not yet
        // appended. For "a<b", reaching '<' appends "a" then "&lt;" and sets start to 2. The tail
        // "b" is appended after the loop, giving "a&lt;b". Quotes pass through unchanged.
        while (last < n) {
            char c = data.charAt(last);
            if (c == '<') {
                sb.append(data.substring(start, last));
                start = last + 1;
                sb.append("&lt;");
                escaped = true;
            }
            else if (c == '>') {
                sb.append(data.substring(start, last));
                start = last + 1;
                sb.append("&gt;");
                escaped = true;
            }
            else if (c == '&') {
                sb.append(data.substring(start, last));
                start = last + 1;
                sb.append("&amp;");
                escaped = true;
            }
            last++;
        }
        if (escaped) {
            sb.append(data.substring(start, last));
            return sb.toString();
        }
        // Nothing needed escaping, so the same String instance is returned.
        return data;
    }

    /**
     *
     * Returns the text of the specified element (node) without a element tag.
     *
     * Contains CDATASection and
     * it's text nodes in a children of the specified node, and only "Text"
     * node extract.
     *
     * @param elem (org.w3c.dom.Node) The node to get a text.
     * {@link org.w3c.dom.Node}
     * @return A text within tags.
     */
    public static String getElementText(Node elem) {
        StringBuffer buf = new StringBuffer();
        Node child = elem.getFirstChild();
        for (; child != null; child = child.getNextSibling()) {
            int type = child.getNodeType();
            // CDATASection extends Text, so the cast holds for both types. Child elements are
            // skipped, so text inside nested elements is not included.
            if (type == Node.TEXT_NODE || type == Node.CDATA_SECTION_NODE) {
                // If this is a text or CDATA, obtains the value.
                buf.append(((Text)child).getData());
            }
            else if (type == Node.ENTITY_REFERENCE_NODE) {
                // If this is an entity reference,
                // expands all values under the node.
                buf.append(getElementText(child));
            }
        } // for
        return buf.toString();
    }

    /**
     *
     * Sets a value of the text nodes or CDATA section nodes to a specified value.
     * Contains "CDATASection" and it's text nodes in a children
     * of the specified node, and only "Text" nodes are changed.
     *
     * @param elem (org.w3c.dom.Node) The node to set a text.
     * {@link org.w3c.dom.Node}
     * @param value The specified value
     */
    public static void setElementText(Node elem, String value) {
        Node child = elem.getFirstChild();
        while (child != null) {
            int type = child.getNodeType();
            // Child elements are kept, while all text, CDATA and entity reference children are
            // removed. The new value then goes in as one text node placed first, ahead of any kept
            // elements, or appended when no children remain.
            if (type == Node.TEXT_NODE || type == Node.CDATA_SECTION_NODE
                                       || type == Node.ENTITY_REFERENCE_NODE)
            {
                // If this is a text, CDATA or entity reference, removes it.
                Node removingNode = child;
                // The next sibling is taken before removal, because a removed node no longer links
                // to its former siblings.
                child = child.getNextSibling();
                elem.removeChild(removingNode);
            } else {
                child = child.getNextSibling();
            }
        } // while
        // Creates a text node.
        Text text = elem.getOwnerDocument().createTextNode(value);
        // Sets a text to before the first node.
        elem.insertBefore(text, elem.getFirstChild());
    }

    /**
     *
     * Removes unnecessary nodes from a element recursively.
     * Removes text nodes that don't include a character
     * within this node and the below nodes.
     *
     * @param elem (org.w3c.dom.Element) The specified element.
     * {@link org.w3c.dom.Element}
     * @param dtd The class of DTD.
     * {@link com.belratia.jxp.dtd.DTDDecl}
     */
    public static void trimNode(Element elem, DTDDecl dtd) {
        NodeList children = elem.getChildNodes();
        int count = children.getLength();
        if (count == 0) return;
        // Obtains a element name and element declaration
        // in order to judge an element content.
        String name = elem.getNodeName();
        // Each element looks up its own declaration by node name, and a null dtd treats every
        // element as undeclared.
        ElementDecl decl = (dtd == null)? null: dtd.getElementDecl(name);
        // If the contentspec of the element is element contents,
        if (decl != null
            && decl.getType() == ElementDecl.MIXED) {
            // has records whether a whitespace-only text child was already seen; the first one is
            // kept and later ones are removed. Text holding other characters is never removed.
            boolean has = false;
            for (int i = 0; i < count; i++) {
                Node node = children.item(i);
                if (node.getNodeType() == Node.TEXT_NODE) {
                    // If the text is only white space,
                    if (containValidData(node.getNodeValue())) {
                        // Keeps only the first one.
                        if (has) {
                            elem.removeChild(node);
                            // The NodeList is live, so removal shifts later children down.
                            // Decrementing both count and i revisits the index that now holds the
                            // next node.
                            count--;
                            i--;
                        } else {
                            has = true;
                        }
                    }
                } else if (node.getNodeType() == Node.ELEMENT_NODE) {
                    trimNode((Element)node, dtd);
                }
            } // for
        } // if
        // If the contentspec of the element is not element contents,
        else {
            // Here every whitespace-only text child is removed. Element children are trimmed
            // recursively in both branches.
            for (int i = 0; i < count; i++) {
                Node node = children.item(i);
                // Removes a text node that does not include a character.
                if (node.getNodeType() == Node.TEXT_NODE
                    && containValidData(node.getNodeValue())) {
                    elem.removeChild(node);
                    count--;
                    i--;
                } else if (node.getNodeType() == Node.ELEMENT_NODE) {
                    trimNode((Element)node, dtd);
                }
            } // for
        } // else
    }

    /**
     *
     * Checks whether a string holds no character but returns, backspaces
     * and spaces.
     *
     * @param value An object to check
     * @return True if the string is empty or consists only of returns,
     *     backspaces and spaces.
     */
    private static boolean containValidData(String value) {
        // Returns true when the string holds only CR, LF, backspace and space, including the empty
        // string; tabs count as content. For " \r\n", first reaches 3 and last stays 3, so the
        // result is true. For " a ", first stops at 1 and last at 2, so the result is false. A
        // null value throws NullPointerException.
        int last = value.length();
        int first;
        // Skips the leading returns and spaces.
        for (first = 0; first < last; first++) {
            char c = value.charAt(first);
            if (c != 0x0d && c != 0x0a && c != 0x08 && c != 0x20) {
                break;
            }
        }
        // Skips the trailing returns and spaces.
        for (; last > first; last--) {
            char c = value.charAt(last - 1);
            if (c != 0x0d && c != 0x0a && c != 0x08 && c != 0x20) {
                break;
            }
        }
        // Nothing remains between them.
        return first == last;
    }

    /**
     *
     * Removes unnecessary nodes from a element recursively.
     * Removes text nodes that don't include a character
     * within this node and the below nodes.
     *
     * @param elem (org.w3c.dom.Element) The specified element.
     * {@link org.w3c.dom.Element}
     * @param xsd The class of XML schema.
     * {@link com.belratia.jxp.xsd.XSDDecl}
     */
    public static void trimNode(Element elem, XSDDecl xsd) {
        NodeList children = elem.getChildNodes();
        int count = children.getLength();
        if (count == 0) return;
        // Obtains a element name and element declaration
        // in order to judge an element content.
        String name = elem.getNodeName();
        // Any declared element, whatever its content, keeps its first whitespace-only text child,
        // while undeclared elements lose all of them.
        XsdElementDecl decl = (xsd == null)? null: xsd.getElementDecl(name);
        // If the element is declared,
        if (decl != null) {
            boolean has = false;
            for (int i = 0; i < count; i++) {
                Node node = children.item(i);
                if (node.getNodeType() == Node.TEXT_NODE) {
                    // If the text is only white space,
                    if (containValidData(node.getNodeValue())) {
                        // Keeps only the first one.
                        if (has) {
                            elem.removeChild(node);
                            count--;
                            i--;
                        } else {
                            has = true;
                        }
                    }
                } else if (node.getNodeType() == Node.ELEMENT_NODE) {
                    trimNode((Element)node, xsd);
                }
            } // for
        } // if
        // If the element is not declared,
        else {
            for (int i = 0; i < count; i++) {
                Node node = children.item(i);
                // Removes a text node that does not include a character.
                if (node.getNodeType() == Node.TEXT_NODE
                    && containValidData(node.getNodeValue())) {
                    elem.removeChild(node);
                    count--;
                    i--;
                } else if (node.getNodeType() == Node.ELEMENT_NODE) {
                    trimNode((Element)node, xsd);
                }
            } // for
        } // else
    }

    public static void main(String[] args) {
    }
}
