/*
 * Runs two IXmlParser implementations on the same document with an external DTD: the one from
 * XmlParser.getXmlParser, expected to be Xerces, and DefaultParser. parseBook writes book.dtd and
 * book.xml into the same folder and parses by file URI, so the relative SYSTEM id finds the
 * written DTD. Each test then writes the DOM back and checks the DOCTYPE and the escaped text.
 */
package com.belratia.jxp.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlParserTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File writeFile(String name, String text) throws Exception {
        // A plain File under the root is used rather than newFile. FileOutputStream creates or
        // truncates the file, so writing the same name again does not fail.
        File f = new File(tmp.getRoot(), name);
        Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
        w.write(text);
        w.close();
        return f;
    }

    private Document parseBook(IXmlParser parser) throws Exception {
        // The DTD gives book one title child and an optional id attribute.
        writeFile("book.dtd", "<!ELEMENT book (title)>\n<!ELEMENT title (#PCDATA)>\n"
            + "<!ATTLIST book id CDATA #IMPLIED>\n");
        File xml = writeFile("book.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<!DOCTYPE book SYSTEM \"book.dtd\">\n"
            + "<book id=\"b1\"><title>XML &amp; DTD</title></book>\n");
        // A URI string is passed rather than a path, so the parser has a base against which to
        // find book.dtd.
        return parser.createXmlDocument(xml.toURI().toString());
    }

    @Test
    public void xercesAdapterParsesAndWritesDocumentWithDoctype() throws Exception {
        IXmlParser parser = XmlParser.getXmlParser();
        assertTrue(parser instanceof Xerces);

        Document doc = parseBook(parser);
        Element root = doc.getDocumentElement();
        assertEquals("book", root.getNodeName());
        assertEquals("b1", root.getAttribute("id"));
        // The &amp; in the source becomes a single '&' in the DOM text that getElementText
        // returns.
        assertEquals("XML & DTD", XmlParser.getElementText(root.getElementsByTagName("title").item(0)));
        // The SYSTEM id comes back as written in the DOCTYPE, not as an absolute URI.
        assertEquals("book.dtd", parser.getSystemId(doc.getDoctype()));

        StringWriter out = new StringWriter();
        parser.writeXmlDocument(doc, out, "UTF-8", false);
        String text = out.toString();
        assertTrue(text, text.contains("<!DOCTYPE book SYSTEM \"book.dtd\">"));
        // On output '&' is escaped again as &amp;, and no whitespace is added between book and
        // title.
        assertTrue(text, text.contains("<book id=\"b1\"><title>XML &amp; DTD</title></book>"));
    }

    @Test
    public void defaultParserWritesDocumentRootAndElementThroughTransformer() throws Exception {
        DefaultParser parser = new DefaultParser();
        Document doc = parseBook(parser);

        StringWriter out = new StringWriter();
        parser.writeXmlDocument(doc, out, "UTF-8", false);
        String text = out.toString();
        // The Transformer output begins with an XML declaration.
        assertTrue(text, text.startsWith("<?xml"));
        assertTrue(text, text.contains("<!DOCTYPE book SYSTEM \"book.dtd\">"));
        assertTrue(text, text.contains("<title>XML &amp; DTD</title>"));

        out = new StringWriter();
        parser.writeXmlElement((Element) doc.getElementsByTagName("title").item(0), out);
        // An equality check, not a contains check: writing a single element produces only that
        // element, with no XML declaration or DOCTYPE before it.
        assertEquals("<title>XML &amp; DTD</title>", out.toString());
    }
}
