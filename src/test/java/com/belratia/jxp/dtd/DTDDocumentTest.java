/*
 * Tests DTDDocument on DTD text written to a temporary folder: it loads and writes files back,
 * builds element declarations from content-model strings, and raises DTDException on bad input. It
 * also checks validation of DOM documents through XmlValidation, parameter entities and external
 * modules, and declarations built from an XML file. Each test makes its own DTDDocument, so no
 * state is shared between tests. File tests write UTF-8 text with writeFile first and then load it
 * by path.
 */
package com.belratia.jxp.dtd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.StringReader;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

public class DTDDocumentTest {

    /**
     * TemporaryFolder makes a fresh folder before each test and deletes it afterwards, so the same
     * file names can be used in every test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The list is both the input and the expected output of the round-trip test. Each entry must
     * already be in the exact form write produces: single spaces, " , " and " | " separators, and
     * the comment, XML declaration and processing instruction kept in place.
     */
    private static final String[] DECLS = {
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>",
        "<!-- book list -->",
        "<!ELEMENT books (book+)>",
        "<!ELEMENT book (title , (author | editor)* , price?)>",
        "<!ELEMENT title (#PCDATA)>",
        "<!ELEMENT author (#PCDATA | em)*>",
        "<!ELEMENT em (#PCDATA)>",
        "<!ELEMENT editor EMPTY>",
        "<!ELEMENT price ANY>",
        "<!ATTLIST book id ID #REQUIRED>",
        "<!ATTLIST book lang CDATA \"en\">",
        "<!ATTLIST editor role NMTOKEN #IMPLIED>",
        "<!ATTLIST price currency (yen | usd) #FIXED \"yen\">",
        "<!ENTITY pub \"Belratia Press\">",
        "<!ENTITY logo SYSTEM \"logo.gif\" NDATA gif>",
        "<!NOTATION gif SYSTEM \"image/gif\">",
        "<?app mode=\"test\"?>",
    };

    private File writeFile(String name, String text) throws Exception {
        // TemporaryFolder.newFile fails if the name already exists, so each name can be written
        // only once per test.
        File f = tmp.newFile(name);
        // UTF-8 is named explicitly so the bytes do not depend on the platform's default charset.
        // Closing the writer flushes it before load reads the file.
        Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
        w.write(text);
        w.close();
        return f;
    }

    /** Declarations as written, each with its whitespace runs collapsed. */
    private static List<String> lines(String text) {
        List<String> list = new ArrayList<String>();
        // Splitting on an optional CR before LF makes CRLF output from write compare the same as
        // LF output.
        for (String s : text.split("\r?\n")) {
            // For example, "  <!ELEMENT  a\tEMPTY>" becomes "<!ELEMENT a EMPTY>". Blank lines are
            // dropped by the length check below.
            s = s.trim().replaceAll("\\s+", " ");
            if (s.length() > 0) {
                list.add(s);
            }
        }
        return list;
    }

    @Test
    public void readAndWriteGivesSameDeclarations() throws Exception {
        StringBuilder sb = new StringBuilder();
        for (String s : DECLS) {
            sb.append(s).append('\n');
        }
        File f = writeFile("book.dtd", sb.toString());

        DTDDocument dtd = new DTDDocument();
        // load reports success through its boolean result; a false result would fail here before
        // any lookup runs.
        assertTrue(dtd.load(f.getPath()));

        ElementDecl book = dtd.getElementDecl("book");
        assertNotNull(book);
        AttDef lang = dtd.getAttListDecl("book", "lang");
        // The quoted "en" after CDATA is a plain default, so its type is DEFAULT and the value is
        // kept without quotes. The #FIXED declaration of currency gives FIXED instead.
        assertEquals(AttDefault.DEFAULT, lang.getAttDefault().getType());
        assertEquals("en", lang.getAttDefault().getValue());
        assertEquals(AttDefault.FIXED, dtd.getAttListDecl("price", "currency").getAttDefault().getType());

        StringWriter out = new StringWriter();
        dtd.write(out);
        List<String> expected = new ArrayList<String>();
        for (String s : DECLS) {
            expected.add(s);
        }
        // The comparison is ordered, so write must emit each declaration on its own line in the
        // order it was read.
        assertEquals(expected, lines(out.toString()));
    }

    @Test
    public void contentModelsParseIntoGroupsWithOccurrences() throws Exception {
        DTDDocument dtd = new DTDDocument();
        // The content model is parsed straight from a string, without any file. The trailing '+'
        // belongs to the outer group as a whole.
        ElementDecl e = dtd.createElementDecl("book", "(title, (author | editor)*, price?)+");
        // The casts rely on createElementDecl returning an ElementDeclNode whose element content
        // is a ChildrenNode.
        ChildrenNode children = (ChildrenNode) ((ElementDeclNode) e).getChildren();
        assertEquals(ContentParticle.SEQ, children.getType());
        assertEquals('+', children.getOccurrence());
        // The three particles are title, the (author | editor)* group and price?. Index 1 is the
        // nested choice group.
        assertEquals(3, children.getCPList().size());
        ContentParticle inner = (ContentParticle) children.getCPList().elementAt(1);
        ChildrenNode group = (ChildrenNode) inner.getChildren();
        assertEquals(ContentParticle.CHOICE, group.getType());
        // getSubTags flattens the names depth first, joined by commas and without occurrence
        // marks.
        assertEquals("title,author,editor,price", children.getSubTags());
        // The input ", " separators come back as " , ", and the outer '+' is kept.
        assertEquals("(title , (author | editor)* , price?)+", children.toString());

        ElementDecl mixed = dtd.createElementDecl("p", "(#PCDATA | em | b)*");
        assertEquals("<!ELEMENT p (#PCDATA | em | b)*>", mixed.toString());
        ElementDecl empty = dtd.createElementDecl("br", "EMPTY");
        assertEquals("<!ELEMENT br EMPTY>", empty.toString());
    }

    @Test
    public void mixedSeparatorsInOneGroupAreRejected() {
        DTDDocument dtd = new DTDDocument();
        try {
            // One group that mixes ',' and '|' cannot be a sequence and a choice at once. The test
            // expects it to be refused with msgID NEED_CHAR, read as a public field of the
            // exception.
            dtd.createElementDecl("a", "(b , c | d)");
            fail("a group mixing ',' and '|' must be rejected");
        } catch (DTDException e) {
            assertEquals("NEED_CHAR", e.msgID);
        }
    }

    @Test
    public void malformedDeclarationRaisesDTDExceptionWithItsLine() throws Exception {
        File f = writeFile("bad.dtd",
            "<!ELEMENT a (b)>\n"
            + "<!ELEMENT b (#PCDATA)>\n"
            + "<!ATTLIST b x CDATA>\n");
        DTDDocument dtd = new DTDDocument();
        try {
            // The boolean result is ignored here, because only the exception is expected.
            dtd.load(f.getPath());
            fail("an attribute without its default must be rejected");
        } catch (DTDException e) {
            assertEquals(3, e.getLineNumber());
        }
    }

    @Test
    public void notationAndEntityAttributesLoadAndValidate() throws Exception {
        // The notation gif is declared before the entity that names it. The img attributes then
        // use a NOTATION type and a required ENTITY type.
        File f = writeFile("img.dtd",
            "<!NOTATION gif SYSTEM \"image/gif\">\n"
            + "<!ENTITY logo SYSTEM \"logo.gif\" NDATA gif>\n"
            + "<!ELEMENT img EMPTY>\n"
            + "<!ATTLIST img type NOTATION (gif) #IMPLIED>\n"
            + "<!ATTLIST img src ENTITY #REQUIRED>\n");
        DTDDocument dtd = new DTDDocument();
        assertTrue(dtd.load(f.getPath()));
        assertEquals(AttType.NOTATION, dtd.getAttListDecl("img", "type").getAttType().getDataType());

        final List<String> errors = new ArrayList<String>();
        // Messages of all three severities go into one list, so the size counts every report
        // whatever its level.
        ErrorHandler handler = new ErrorHandler() {
            public void warning(SAXParseException e) { errors.add(e.getMessage()); }
            public void error(SAXParseException e) { errors.add(e.getMessage()); }
            public void fatalError(SAXParseException e) { errors.add(e.getMessage()); }
        };
        // type="gif" is in the notation list and src="logo" names the declared unparsed entity, so
        // no report is expected.
        new XmlValidation(dtd, parse("<img type=\"gif\" src=\"logo\"/>"), handler).parse();
        assertEquals(new ArrayList<String>(), errors);
        // src="none" names no declared entity. The list is shared with the first run and was empty
        // after it, so a size of 1 means exactly one report for this document.
        new XmlValidation(dtd, parse("<img src=\"none\"/>"), handler).parse();
        assertEquals(1, errors.size());
    }

    /**
     * The document has no DOCTYPE, so the DOM carries no DTD of its own; XmlValidation receives
     * the DTD as a separate argument.
     */
    private static org.w3c.dom.Document parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new InputSource(new StringReader(xml)));
    }

    @Test
    public void mixedContentTakesEveryParameterEntity() throws Exception {
        // %inline; expands to two names and %more; to one, so the mixed group must take in all
        // three names.
        File f = writeFile("p.dtd",
            "<!ENTITY % inline \"em | b\">\n"
            + "<!ENTITY % more \"code\">\n"
            + "<!ELEMENT p (#PCDATA | %inline; | %more;)*>\n");
        DTDDocument dtd = new DTDDocument();
        assertTrue(dtd.load(f.getPath()));
        // resolveEntity runs after load. The references are expanded in place, giving (#PCDATA |
        // em | b | code)*.
        dtd.resolveEntity();
        assertEquals("<!ELEMENT p (#PCDATA | em | b | code)*>", dtd.getElementDecl("p").toString());
    }

    @Test
    public void parameterReferencesToModulesAreAllResolved() throws Exception {
        // m1.dtd declares the general entity who again, after main.dtd has already declared it.
        writeFile("m1.dtd", "<!ENTITY who \"module\">\n<!ELEMENT a (#PCDATA)>\n");
        writeFile("m2.dtd", "<!ELEMENT b (#PCDATA)>\n");
        // The module files sit beside main.dtd, matching the relative SYSTEM ids "m1.dtd" and
        // "m2.dtd".
        File f = writeFile("main.dtd",
            "<!ENTITY who \"main\">\n"
            + "<!ENTITY % m1 SYSTEM \"m1.dtd\">\n"
            + "<!ENTITY % m2 SYSTEM \"m2.dtd\">\n"
            + "%m1;\n"
            + "%m2;\n");
        DTDDocument dtd = new DTDDocument();
        assertTrue(dtd.load(f.getPath()));
        // Only after this call are the declarations from both modules expected in the document.
        dtd.resolveParameterRefrance();
        assertNotNull(dtd.getElementDecl("a"));
        assertNotNull(dtd.getElementDecl("b"));
        // the first declaration of an entity binds
        assertEquals("main", dtd.getEntityDecl("who").getEntityValue());
    }

    @Test
    public void declarationsFromXmlKeepAttributesOfEmptyElements() throws Exception {
        // Both item elements are empty but carry id, so the derived declarations must keep
        // attributes even for elements without content.
        File f = writeFile("list.xml", "<list><item id=\"1\"/><item id=\"2\"/></list>");
        DTDDocument dtd = new DTDDocument();
        dtd.loadByXML(f.getPath());
        assertNotNull(dtd.getAttListDecl("item", "id"));
    }
}
