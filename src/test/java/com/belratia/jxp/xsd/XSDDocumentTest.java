/*
 * Tests XSDDocument loading: type references across xs:include, element references, attribute
 * defaults and use, mixed content, complexContent extension and built-in types. It also covers
 * saving and reloading, and errors reported with message IDs and line numbers. Schemas are built
 * from HEAD plus a body and written to the temporary folder, then loaded through the shared load
 * helper. One test also checks that XSDExtractor derives DTD attribute declarations from a DOM
 * document.
 */
package com.belratia.jxp.xsd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belratia.common.io.XReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class XSDDocumentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * HEAD binds the xs prefix, and every schema built from it uses "xs:" names.
     */
    private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">\n";

    private File writeFile(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
        w.write(text);
        w.close();
        return f;
    }

    /**
     * The item type is a parameter so one schema serves two tests: with SkuType, declared further
     * down, it resolves, and with NoSuchType, declared nowhere, it fails. The schema includes
     * common.xsd, so writeCommon must run before it is loaded.
     */
    private String order(String itemType) {
        return HEAD
            + "  <xs:include schemaLocation=\"common.xsd\"/>\n"
            + "  <xs:element name=\"order\" type=\"OrderType\"/>\n"
            + "  <xs:element name=\"note\" type=\"xs:string\"/>\n"
            + "  <xs:complexType name=\"OrderType\">\n"
            + "    <xs:sequence>\n"
            + "      <xs:element name=\"item\" type=\"" + itemType + "\" maxOccurs=\"unbounded\"/>\n"
            + "      <xs:choice>\n"
            + "        <xs:element name=\"card\" type=\"xs:string\"/>\n"
            + "        <xs:element name=\"cash\" type=\"xs:decimal\"/>\n"
            + "      </xs:choice>\n"
            + "      <xs:element ref=\"note\" minOccurs=\"0\"/>\n"
            + "      <xs:element name=\"addr\" type=\"AddressType\"/>\n"
            + "    </xs:sequence>\n"
            + "    <xs:attribute name=\"id\" type=\"xs:ID\" use=\"required\"/>\n"
            + "    <xs:attribute name=\"status\" type=\"xs:string\" default=\"new\"/>\n"
            + "  </xs:complexType>\n"
            + "  <xs:simpleType name=\"SkuType\">\n"
            + "    <xs:restriction base=\"xs:string\">\n"
            + "      <xs:pattern value=\"[A-Z]{3}-[0-9]{4}\"/>\n"
            + "      <xs:maxLength value=\"8\"/>\n"
            + "    </xs:restriction>\n"
            + "  </xs:simpleType>\n"
            + "</xs:schema>\n";
    }

    private void writeCommon() throws Exception {
        writeFile("common.xsd", HEAD
            + "  <xs:complexType name=\"AddressType\">\n"
            + "    <xs:sequence><xs:element name=\"city\" type=\"xs:string\"/></xs:sequence>\n"
            + "  </xs:complexType>\n"
            + "</xs:schema>\n");
    }

    /**
     * Every file-based test loads through these same three calls in this order: load with the URL
     * and the file's folder, then setDefaultDataTypeDecl, then resolveAttrOnElement.
     */
    private XSDDocument load(File f) throws Exception {
        XSDDocument xsd = new XSDDocument();
        xsd.load(f.toURI().toURL().toString(), f.getParent());
        xsd.setDefaultDataTypeDecl();
        xsd.resolveAttrOnElement();
        return xsd;
    }

    @Test
    public void loadResolvesTypeReferencesAcrossAnInclude() throws Exception {
        writeCommon();
        XSDDocument xsd = load(writeFile("order.xsd", order("SkuType")));

        XsdElementDeclNode order = (XsdElementDeclNode) xsd.getElementDecl("order");
        assertNotNull(order);
        // getTypeAttr().getDeclNode() yields the declaration that the type attribute names, here
        // the complex type OrderType.
        XsdDeclNode orderType = order.getTypeAttr().getDeclNode();
        assertEquals(XsdDeclNode.XSD_COMPLEXTYPE_DECL, orderType.getNodeType());
        assertEquals("OrderType", orderType.getNodeName());

        XsdElementDeclNode item = (XsdElementDeclNode) xsd.getElementDecl("item");
        XsdDeclNode sku = item.getTypeAttr().getDeclNode();
        assertEquals(XsdDeclNode.XSD_SIMPLETYPE_DECL, sku.getNodeType());
        assertEquals("SkuType", sku.getNodeName());

        // the type declared in the included file
        XsdElementDeclNode addr = (XsdElementDeclNode) xsd.getElementDecl("addr");
        XsdTypeRef addrType = addr.getTypeAttr();
        assertEquals("AddressType", addrType.getDeclNode().getNodeName());
        // AddressType is declared in common.xsd, and the reference resolved to it reports a schema
        // object other than xsd itself.
        assertTrue(addrType.getXsdDecl() != xsd);

        // the element reference stands for the global declaration it names
        assertSame(xsd.getElementDecl("note"), order.getSubElementDecl("note"));

        // children of the sequence, the choice and the reference, in order
        assertEquals(Arrays.asList("item", "card", "cash", "note", "addr"), order.getChildNames());

        XsdAttDef status = xsd.getAttListDecl("order", "status");
        assertNotNull(status);
        assertEquals(XsdAttDefault.DEFAULT, status.getAttDefault().getType());
        assertEquals("new", status.getAttDefault().getValue());
        // use="required" is read through getUseType, while the default of status is read through
        // getType.
        assertEquals(XsdAttDefault.REQUIRED, xsd.getAttListDecl("order", "id").getAttDefault().getUseType());

        // An unknown name gives null rather than an exception.
        assertNull(xsd.getElementDecl("nothing"));
    }

    /** Element contents and attributes taken from a document, empty elements included. */
    @Test
    public void extractorListsTheAttributesOfEmptyElements() throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new InputSource(new StringReader("<a><b x=\"1\"/><c>t</c></a>")));
        // getXML returns DTD syntax. b is empty but carries x, so the attribute must still be
        // listed.
        String dtd = new XSDExtractor(doc).getXML();
        assertTrue(dtd, dtd.contains("<!ATTLIST b x"));
    }

    /** An element of mixed content with child elements has sub-elements. */
    @Test
    public void mixedElementHasItsChildElementsAsSubElements() throws Exception {
        XSDDocument xsd = load(writeFile("mixed.xsd", HEAD
            + "  <xs:element name=\"p\">\n"
            + "    <xs:complexType mixed=\"true\">\n"
            + "      <xs:sequence><xs:element name=\"b\" type=\"xs:string\"/></xs:sequence>\n"
            + "    </xs:complexType>\n"
            + "  </xs:element>\n"
            + "</xs:schema>\n"));
        XsdElementDeclNode p = (XsdElementDeclNode) xsd.getElementDecl("p");
        // mixed="true" on the complex type gives the MIXED content type, yet the element inside
        // the sequence still counts as a sub-element.
        assertEquals(XsdElementDecl.MIXED, p.getType());
        assertTrue(p.hasSubElementDecls());
    }

    @Test
    public void extensionListsTheBaseTypeElementsFirst() throws Exception {
        File f = writeFile("ext.xsd", HEAD
            + "  <xs:element name=\"person\" type=\"Employee\"/>\n"
            + "  <xs:element name=\"tag\" type=\"xs:string\"/>\n"
            + "  <xs:complexType name=\"Person\">\n"
            + "    <xs:sequence><xs:element name=\"name\" type=\"xs:string\"/></xs:sequence>\n"
            + "  </xs:complexType>\n"
            + "  <xs:complexType name=\"Employee\">\n"
            + "    <xs:complexContent>\n"
            + "      <xs:extension base=\"Person\">\n"
            + "        <xs:sequence><xs:element name=\"dept\" type=\"xs:string\"/></xs:sequence>\n"
            + "      </xs:extension>\n"
            + "    </xs:complexContent>\n"
            + "  </xs:complexType>\n"
            + "</xs:schema>\n");
        XSDDocument xsd = load(f);
        XsdElementDeclNode person = (XsdElementDeclNode) xsd.getElementDecl("person");
        // Elements of the base type Person come before those added by the Employee extension.
        assertEquals(Arrays.asList("name", "dept"), person.getChildNames());
        assertEquals(2, person.getSubElementDecls().getLength());
        // a built-in type holds no child elements
        assertEquals(0, ((XsdElementDeclNode) xsd.getElementDecl("tag")).getSubElementDecls().getLength());
    }

    @Test
    public void schemaWithAnIdLoadsEachElementWithItsOwnTypeAndSavesToItsUrl() throws Exception {
        // The schema element carries an id attribute, and each element has its own built-in type.
        File f = writeFile("typed.xsd", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<xs:schema id=\"typed\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">\n"
            + "  <xs:element name=\"qty\" type=\"xs:int\"/>\n"
            + "  <xs:element name=\"price\" type=\"xs:decimal\"/>\n"
            + "</xs:schema>\n");
        XSDDocument xsd = load(f);
        // decimal gets the same data type whether or not an int element comes before it
        assertEquals(0, xsd.getElementDecl("price").getDataTypeDecl().type);

        File saved = new File(tmp.getRoot(), "saved.xsd");
        // save takes a URL string. Reloading through the same helper shows that the saved file
        // parses and keeps its declarations.
        xsd.save(saved.toURI().toURL().toString());
        assertNotNull(load(saved).getElementDecl("price"));
    }

    @Test
    public void unresolvedTypeReferenceIsReportedAsInvalidRef() throws Exception {
        // common.xsd is still written, so that the include does not fail first and the only error
        // is the missing type.
        writeCommon();
        File f = writeFile("order.xsd", order("NoSuchType"));
        try {
            load(f);
            fail("an unresolved type reference must be reported");
        } catch (XSDException e) {
            assertEquals("INVALID_REF", e.getMessageID());
        }
    }

    @Test
    public void malformedDeclarationRaisesXSDExceptionWithItsLine() throws Exception {
        String text = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">\n"
            + "<xs:element name=\"a\" type=\"xs:string\"/>\n"
            + "<xs:element type=\"xs:string\"/>\n"
            + "</xs:schema>\n";
        XSDDocument xsd = new XSDDocument("msg");
        // The text is parsed directly with parseXSDDecl, not through load, so the schema prefix is
        // set by hand to match the "xs:" used in the text.
        xsd.putProperty("schemaPrefix", "xs");
        try {
            xsd.parseXSDDecl(XReader.createReader(new StringReader(text)), false, null);
            fail("an element without a name must be rejected");
        } catch (XSDException e) {
            assertEquals("INVALID_ELEMENT", e.getMessageID());
            assertEquals(3, e.getLineNumber());
        }
    }
}
