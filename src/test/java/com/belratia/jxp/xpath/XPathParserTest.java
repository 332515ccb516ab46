package com.belratia.jxp.xpath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belratia.common.lang.XData;
import com.belratia.common.lang.XNodeSet;
import com.belratia.common.util.BizTranCache;
import com.belratia.common.util.BizTranCacheNodeSet;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * An XPath parsed with XPathParser and evaluated on a DOM document the way XmlMsg does it:
 * the cache is seeded with the path and the message name, then the path runs on the document.
 */
public class XPathParserTest {

    private Document doc;

    @Before
    public void setUp() throws Exception {
        String xml = "<order>"
            + "<item code=\"A1\"><qty>2</qty></item>"
            + "<item code=\"B2\"><qty>5</qty></item>"
            + "<item code=\"B3\"><qty>7</qty></item>"
            + "</order>";
        doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new InputSource(new StringReader(xml)));
        BizTranCache.init();
    }

    private XData select(String path) throws Exception {
        XPath xpath = new XPathParser().parse(path);
        DefaultXPathSurpport surpport = new DefaultXPathSurpport(doc);
        BizTranCacheNodeSet cached = BizTranCache.getNode(xpath.getNodePathString(surpport), "order");
        return xpath.eval(new XNodeSet(doc), surpport, cached.getDepth());
    }

    /** A path with a number index picks that (zero-based) element. */
    @Test
    public void pathWithIndexSelectsElement() throws Exception {
        XData result = select("/order/item[1]/qty");
        assertEquals(1, result.size());
        assertEquals("5", result.nodeValue().getTextContent());
    }

    /**
     * A predicate calling a function keeps only the elements for which it holds, in order.
     * (On the child axis XmlMsg takes index predicates only, so the descendant axis is used.)
     */
    @Test
    public void functionPredicateFiltersElements() throws Exception {
        XData result = select("/order/descendant::item[starts-with(@code, \"B\")]");
        assertEquals(2, result.size());
        assertEquals("B2", ((Element) result.nodeValue(0)).getAttribute("code"));
        assertEquals("B3", ((Element) result.nodeValue(1)).getAttribute("code"));
    }

    /** A comparison predicate on a child value and an index range. */
    @Test
    public void comparisonPredicateAndRange() throws Exception {
        XData big = select("/order/descendant::item[qty > 4]/@code");
        assertEquals(2, big.size());
        assertEquals("B2", big.stringValue(0));
        assertEquals("B3", big.stringValue(1));

        XData range = select("/order/item[0 to 1]");
        assertEquals(2, range.size());
        assertEquals("A1", ((Element) range.nodeValue(0)).getAttribute("code"));
        assertTrue(range.nodeValue(1) == doc.getDocumentElement().getChildNodes().item(1));
    }

    /** A predicate left open is refused with NEED_CHAR at the reader's line. */
    @Test
    public void unclosedPredicateIsRefused() {
        try {
            new XPathParser().parse("/order/item[1");
            fail("no XPathException");
        } catch (XPathException e) {
            assertEquals("NEED_CHAR", e.getMessageID());
            assertEquals(1, e.getLineNumber());
        }
    }
}
