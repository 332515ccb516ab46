package com.belratia.jxp.xpath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belratia.common.lang.XData;
import com.belratia.common.lang.XNodeSet;
import com.belratia.common.util.BizTranCache;
import com.belratia.common.util.BizTranCacheNodeSet;

import java.io.StringReader;
import java.util.Arrays;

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

    /** XDOMAccess writes one value to each node the path matches, in document order. */
    @Test
    public void domAccessSetsOneValuePerMatchedNode() throws Exception {
        select("/order/item[]/qty");
        XDOMAccess access = new XDOMAccess(doc);
        access.getValues("/order/item[]/qty", new String[] {"3", "6", "8"});
        assertEquals(Arrays.asList("3", "6", "8"), Arrays.asList(access.getValues("/order/item[]/qty")));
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

    /** sum() adds every node of its set, and normalize-space() leaves no trailing space. */
    @Test
    public void sumAndNormalizeSpaceInPredicates() throws Exception {
        assertEquals(1, select("/descendant::order[sum(descendant::qty) = 14]").size());
        XData b2 = select("/order/descendant::item[normalize-space(@code) = \"B2\"]/@code");
        assertEquals(1, b2.size());
        assertEquals("B2", b2.stringValue(0));
    }

    /** An attribute step after "//" passes over the document and text nodes. */
    @Test
    public void attributeStepAfterDescendantOrSelf() throws Exception {
        DefaultXPathSurpport surpport = new DefaultXPathSurpport(doc);
        surpport.setExtendable(false);
        XData named = new XPathParser().parse("//@code").eval(new XNodeSet(doc), surpport);
        assertEquals(3, named.size());
        assertEquals("B3", named.stringValue(2));
        assertEquals(3, new XPathParser().parse("//@*").eval(new XNodeSet(doc), surpport).size());
    }

    /**
     * Matches before the line cached by an earlier parent are all found again, and no element is
     * added for them.
     */
    @Test
    public void matchesBeforeTheCachedLineAreAllFound() throws Exception {
        doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(
            new StringReader("<order><box><a/><a/><a/><item/></box><box><item/><item/><a/><a/></box></order>")));
        assertEquals(1, select("/order/box[0]/item[0]").size());
        assertEquals(2, select("/order/box[1]/item[0 to 1]").size());
        assertEquals(4, doc.getDocumentElement().getLastChild().getChildNodes().getLength());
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
