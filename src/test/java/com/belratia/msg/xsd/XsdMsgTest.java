/*
 * Reads XML documents through XSD-typed input messages. XSD declares a book with a title, any
 * number of int prices and an isbn attribute, and DOC is a book with two prices. declare builds
 * the declaration: fixed header lines, then optional extra property lines, the data file's URL and
 * the schema inline. One test reads values by path and writes the document back. The other turns
 * validation on and checks files that name the schema by noNamespaceSchemaLocation.
 */
package com.belratia.msg.xsd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belratia.msg.BaseMessage;
import com.belratia.msg.MsgDecl;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XsdMsgTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Package-visible so the dialog and visual tests in this package load the same schema.
     */
    static final String XSD =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n"
            + "  <xsd:element name=\"book\">\n"
            + "    <xsd:complexType>\n"
            + "      <xsd:sequence>\n"
            + "        <xsd:element name=\"title\" type=\"xsd:string\"/>\n"
            + "        <xsd:element name=\"price\" type=\"xsd:int\" maxOccurs=\"unbounded\"/>\n"
            + "      </xsd:sequence>\n"
            + "      <xsd:attribute name=\"isbn\" type=\"xsd:string\"/>\n"
            + "    </xsd:complexType>\n"
            + "  </xsd:element>\n"
            + "</xsd:schema>\n";

    static final String DOC =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<book isbn=\"4-1\"><title>Java</title><price>100</price><price>200</price></book>\n";

    /**
     * extra goes in front of the url line, so it must end with a newline; pass "" for none.
     */
    private BaseMessage declare(String extra, File data) throws Exception {
        return MsgDecl.declare("name = IN\ntype = XSD\ndirection = INPUT\nencoding = UTF-8\n"
                + extra + "url = " + data.toURI().toURL() + "\n" + XSD);
    }

    /** The schema inline: values come back by XPath and write gives the data back. */
    @Test
    public void readsWithInlineSchemaAndWritesBack() throws Exception {
        File in = tmp.newFile("book.xml");
        Files.write(in.toPath(), DOC.getBytes("UTF-8"));
        BaseMessage msg = declare("", in);
        msg.init();

        assertEquals("Java", msg.getDocumentData("book/title", null).stringValue());
        assertEquals("4-1", msg.getDocumentData("book/@isbn", null).stringValue());
        // Indexes count from 0, so price[1] is the second price, 200.
        assertEquals(200, msg.getDocumentData("book/price[1]", null).intValue());

        StringWriter out = new StringWriter();
        msg.write(out);
        // Whitespace between tags is removed, so the writer's indentation does not matter.
        String s = out.toString().replaceAll(">\\s+<", "><");
        assertTrue(s, s.contains(
                "<book isbn=\"4-1\"><title>Java</title><price>100</price><price>200</price></book>"));
    }

    /**
     * The data file names its schema by schemaLocation; with validate on, a valid file passes
     * and an invalid one is reported with its errors.
     */
    @Test
    public void validatesAgainstSchemaLocation() throws Exception {
        File xsd = tmp.newFile("book.xsd");
        Files.write(xsd.toPath(), XSD.getBytes("UTF-8"));
        // The schema has no target namespace, so the file names it by noNamespaceSchemaLocation,
        // with the schema file's URI.
        String head = "<book xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
                + "xsi:noNamespaceSchemaLocation=\"" + xsd.toURI() + "\" isbn=\"4-1\">";

        File good = tmp.newFile("good.xml");
        Files.write(good.toPath(), (head + "<title>Java</title><price>100</price></book>")
                .getBytes("UTF-8"));
        // validate = YES is what makes doValidate true.
        BaseMessage ok = declare("validate = YES\n", good);
        ok.init();
        assertTrue(ok.doValidate());
        // The temporary folder's path is passed as validateMessage's argument.
        assertTrue(ok.validateMessage(tmp.getRoot().getPath()));
        assertEquals("Java", ok.getDocumentData("book/title", null).stringValue());

        File bad = tmp.newFile("bad.xml");
        // cheap is not an xsd:int, so this file breaks the schema where the good one does not.
        Files.write(bad.toPath(), (head + "<title>Java</title><price>cheap</price></book>")
                .getBytes("UTF-8"));
        BaseMessage ng = declare("validate = YES\n", bad);
        ng.init();
        assertFalse(ng.validateMessage(tmp.getRoot().getPath()));
        assertNotNull(ng.getExceptions());
        // The errors gathered must name the value that failed.
        assertTrue(ng.getExceptions().toString(), ng.getExceptions().toString().contains("cheap"));
    }
}
