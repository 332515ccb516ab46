/*
 * Checks XNode and XNodeSet as scripts see them, over two v elements parsed from a small XML
 * string. One test builds nodes through the createNode method called by its number. The other
 * compares a single node, and a set of nodes, with an XStringSet.
 */
package com.belratia.common.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Node values as scripts use them: nodes made by createNode, and a node or node set compared
 * with every item of a string set.
 */
public class XNodeTest {

    /**
     * Parses a new document on every call, so each test gets its own nodes; item 0 holds text b
     * and item 1 holds c.
     */
    private static NodeList values() throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new InputSource(new StringReader("<r><v>b</v><v>c</v></r>")));
        return doc.getElementsByTagName("v");
    }

    /**
     * createNode is reached through invoke, using the method number turned into a string, with
     * kind and value passed as XString arguments; the DOM node is unwrapped from the XData it
     * returns.
     */
    private static Node create(XNode node, String kind, String value) throws Exception {
        XData made = node.invoke(String.valueOf(XNode.METHOD_CREATENODE),
            new XData[] {new XString(kind), new XString(value)});
        return made.nodeValue();
    }

    @Test
    public void createNodeMakesTheKindAskedFor() throws Exception {
        XNode node = new XNode(values().item(0));
        Node pi = create(node, "pi", "target");
        assertEquals(Node.PROCESSING_INSTRUCTION_NODE, pi.getNodeType());
        assertEquals("target", pi.getNodeName());
        Node cdata = create(node, "cdata", "a<b");
        assertEquals(Node.CDATA_SECTION_NODE, cdata.getNodeType());
        assertEquals("a<b", cdata.getNodeValue());
    }

    @Test
    public void comparisonWithAStringSetLooksAtEveryItem() throws Exception {
        NodeList list = values();
        XNode b = new XNode(list.item(0));
        // The set {a, b} holds b, so equals is true; {a, c} holds no b, so it is false.
        assertTrue(b.equals(new XStringSet(new String[] {"a", "b"})));
        assertFalse(b.equals(new XStringSet(new String[] {"a", "c"})));
        // notEquals is true because c differs from b, even though b is also in the set.
        assertTrue(b.notEquals(new XStringSet(new String[] {"b", "c"})));

        XNodeSet bc = new XNodeSet(list);
        // The node set {b, c} equals {x, c} through the c item alone.
        assertTrue(bc.equals(new XStringSet(new String[] {"x", "c"})));
        assertTrue(bc.lessThan(new XStringSet(new String[] {"a", "bb"})));
    }
}
