package com.belratia.msg.division;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belratia.common.log.AppMessage;
import com.belratia.map.MappingProcessor2;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Divided mappings through the Mapping2 API: the input is divided by key, each part is mapped
 * with the map file, and the outputs are united by the unioner of the output type.
 */
public class DividedMappingTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The program's folder: lib/biztran.jar lies in it, and the division folders go there. */
    private File home;
    private String classPath;

    @Before
    public void setUp() throws IOException {
        home = tmp.newFolder("home");
        classPath = System.getProperty("java.class.path");
        System.setProperty("java.class.path", classPath + File.pathSeparator
                + new File(home, "lib" + File.separator + "biztran.jar").getPath());
    }

    @After
    public void tearDown() {
        System.setProperty("java.class.path", classPath);
    }

    private File write(String name, String text, String encoding) throws IOException {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), text.getBytes(encoding));
        return f;
    }

    /** Runs the mapping with the division API, keeping the division folders, and checks rc 0. */
    private String map(String mapText, String input, String props, String encoding) throws IOException {
        File map = write("div.map", mapText, "UTF-8");
        File in = write("in.dat", input, encoding);
        File divProps = write("div.properties", props, "ISO-8859-1");
        File out = new File(tmp.getRoot(), "out.dat");
        MappingProcessor2 mapping = (MappingProcessor2) MappingProcessor2.createMappingProcessor2();
        mapping.setTestFlag(true);
        int rc = mapping.execMapping(map.getPath(), in.getPath(), null, divProps.getPath(),
                out.getPath(), null, true, null, false);
        assertEquals(0, rc);
        return new String(Files.readAllBytes(out.toPath()), encoding);
    }

    /** The number of parts the input was divided into (the kept division folder). */
    private int parts() {
        int n = 0;
        for (File run : home.listFiles()) {
            File input = new File(run, "input");
            if (input.isDirectory()) {
                n += input.list().length;
            }
        }
        return n;
    }

    private static final String CSV_MAP =
            "[MSGDECL]\nname = IN\ntype = CSV\ndirection = INPUT\nencoding = UTF-8\n"
            + "<!FIELD key>\n<!FIELD val>\n"
            + "[MSGDECL]\nname = OUT\ntype = CSV\ndirection = OUTPUT\nencoding = UTF-8\n"
            + "<!FIELD val>\n<!FIELD key>\n"
            + "[SCRIPT]\nOUT/val[] = IN/val[];\nOUT/key[] = IN/key[];\n";

    /**
     * A CSV input divided by its first column: no key's rows are split between parts, each part
     * is mapped (columns swapped), and CsvUnioner joins the parts in order.
     */
    @Test
    public void csvDividedByKeyColumn() throws Exception {
        String out = map(CSV_MAP, "A,1\nA,2\nB,3\nC,4\nC,5\nC,6\nD,7\n",
                "input.filesize = 20\n"
                + "input.msgtype = CSV\ninput.encoding = UTF-8\n"
                + "output.msgtype = CSV\noutput.encoding = UTF-8\n"
                + "input.csv.key.index.top = 1\n", "UTF-8");
        // A,A,B | C,C,C | D
        assertEquals(3, parts());
        assertEquals("1,A\r\n2,A\r\n3,B\r\n4,C\r\n5,C\r\n6,C\r\n7,D\r\n", out);
    }

    /**
     * A group bigger than the size limit is put alone in a part named with its key, and that part
     * is divided again by the child key.
     */
    @Test
    public void csvOversizedGroupDividedAgainByChildKey() throws Exception {
        String mapText = "[MSGDECL]\nname = IN\ntype = CSV\ndirection = INPUT\nencoding = UTF-8\n"
                + "<!FIELD key>\n<!FIELD val>\n<!FIELD sub>\n"
                + "[MSGDECL]\nname = OUT\ntype = CSV\ndirection = OUTPUT\nencoding = UTF-8\n"
                + "<!FIELD val>\n<!FIELD key>\n<!FIELD sub>\n"
                + "[SCRIPT]\nOUT/val[] = IN/val[];\nOUT/key[] = IN/key[];\nOUT/sub[] = IN/sub[];\n";
        String out = map(mapText, "A,1,x\nB,2,x\nB,3,x\nB,4,y\nB,5,y\nB,6,z\nC,7,z\n",
                "input.filesize = 20\n"
                + "input.msgtype = CSV\ninput.encoding = UTF-8\n"
                + "output.msgtype = CSV\noutput.encoding = UTF-8\n"
                + "input.csv.key.index.top = 1\n"
                + "input.child.key.top = sub\n"
                + "input.csv.key.index.sub = 3\n", "UTF-8");
        // top: A | B... (over the limit alone, divided again: x,x | y,y | z) | C
        assertEquals(3 + 3, parts());
        assertEquals("1,A,x\r\n2,B,x\r\n3,B,x\r\n4,B,y\r\n5,B,y\r\n6,B,z\r\n7,C,z\r\n", out);
    }

    /**
     * A fixed-length input divided by a key field; each part is mapped (fields reordered) and
     * FixFlatUnioner joins the parts byte for byte.
     */
    @Test
    public void fixFlatDividedByKeyField() throws Exception {
        String decl = "type = FIX\nencoding = US-ASCII\nid1_start = 1\nid1_size = 1\n";
        String mapText = "[MSGDECL]\nname = IN\ndirection = INPUT\n" + decl
                + "<!RECORD file (rec*)>\n"
                + "<!RECORD rec (key,item,qty)>\n<!FIELD key>\n<!FIELD item>\n<!FIELD qty>\n"
                + "<DATA record=\"file\" rec_type=\"normal\" lrecl=\"0\" condition=\"true\"\\>\n"
                + "<DATA record=\"rec\" rec_type=\"normal\" lrecl=\"6\" condition=\"ID1='K'\"\\>\n"
                + "<DATA field=\"key\" size=\"2\"\\>\n"
                + "<DATA field=\"item\" size=\"3\"\\>\n"
                + "<DATA field=\"qty\" size=\"1\"\\>\n"
                + "[MSGDECL]\nname = OUT\ndirection = OUTPUT\n" + decl
                + "<!RECORD file (rec*)>\n"
                + "<!RECORD rec (item,key,qty)>\n<!FIELD item>\n<!FIELD key>\n<!FIELD qty>\n"
                + "<DATA record=\"file\" rec_type=\"normal\" lrecl=\"0\" condition=\"true\"\\>\n"
                + "<DATA record=\"rec\" rec_type=\"normal\" lrecl=\"6\" condition=\"true\"\\>\n"
                + "<DATA field=\"item\" size=\"3\"\\>\n"
                + "<DATA field=\"key\" size=\"2\"\\>\n"
                + "<DATA field=\"qty\" size=\"1\"\\>\n"
                + "[SCRIPT]\n"
                + "OUT/file/rec[]/item = IN/file/rec[]/item;\n"
                + "OUT/file/rec[]/key = IN/file/rec[]/key;\n"
                + "OUT/file/rec[]/qty = IN/file/rec[]/qty;\n";
        String out = map(mapText, "K1pen1K1ink2K2cap3K3box4K3bag5K3cup6K4pad7",
                "input.filesize = 30\n"
                + "input.msgtype = FIX_FLAT\ninput.encoding = US-ASCII\n"
                + "output.msgtype = FIX_FLAT\noutput.encoding = US-ASCII\n"
                + "input.fixflat.record.length = 6\n"
                + "input.fixflat.key.index.top = 1\n"
                + "input.fixflat.key.length.top = 2\n", "US-ASCII");
        // K1,K1,K2 | K3,K3,K3,K4
        assertEquals(2, parts());
        assertEquals("penK11inkK12capK23boxK34bagK35cupK36padK47", out);
    }

    private static final String TAG_PROPS = "msgtype = FIX_TAG\n%1$s.encoding = US-ASCII\n"
            + "%1$s.fixtag.key.index = 1\n%1$s.fixtag.key.length = 1\n"
            + "%1$s.fixtag.record.length.H = 5\n%1$s.fixtag.record.length.B = 5\n"
            + "%1$s.fixtag.record.length.F = 5\n"
            + "%1$s.fixtag.key.bodystart.top = B\n%1$s.fixtag.key.footerstart.top = F\n";

    /** Header H, bodies B (no and qty swapped on output), footer F, five bytes a record. */
    private static String fixTagMap() {
        String decl = "type = FIX\nencoding = US-ASCII\nid1_start = 1\nid1_size = 1\n";
        String records = "<!RECORD head (hk,date)>\n<!FIELD hk>\n<!FIELD date>\n"
                + "<!RECORD foot (fk,cnt)>\n<!FIELD fk>\n<!FIELD cnt>\n";
        String data = "<DATA record=\"file\" rec_type=\"normal\" lrecl=\"0\" condition=\"true\"\\>\n"
                + "<DATA record=\"head\" rec_type=\"normal\" lrecl=\"5\" condition=\"ID1='H'\"\\>\n"
                + "<DATA field=\"hk\" size=\"1\"\\>\n<DATA field=\"date\" size=\"4\"\\>\n"
                + "<DATA record=\"body\" rec_type=\"normal\" lrecl=\"5\" condition=\"ID1='B'\"\\>\n"
                + "<DATA field=\"bk\" size=\"1\"\\>\n%s"
                + "<DATA record=\"foot\" rec_type=\"normal\" lrecl=\"5\" condition=\"ID1='F'\"\\>\n"
                + "<DATA field=\"fk\" size=\"1\"\\>\n<DATA field=\"cnt\" size=\"4\"\\>\n";
        String no = "<DATA field=\"no\" size=\"2\"\\>\n";
        String qty = "<DATA field=\"qty\" size=\"2\"\\>\n";
        return "[MSGDECL]\nname = IN\ndirection = INPUT\n" + decl
                + "<!RECORD file (head,body*,foot)>\n" + records
                + "<!RECORD body (bk,no,qty)>\n<!FIELD bk>\n<!FIELD no>\n<!FIELD qty>\n"
                + String.format(data, no + qty)
                + "[MSGDECL]\nname = OUT\ndirection = OUTPUT\n" + decl
                + "<!RECORD file (head,body*,foot)>\n" + records
                + "<!RECORD body (bk,qty,no)>\n<!FIELD bk>\n<!FIELD qty>\n<!FIELD no>\n"
                + String.format(data, qty + no)
                + "[SCRIPT]\n"
                + "OUT/file/head/hk = IN/file/head/hk;\n"
                + "OUT/file/head/date = IN/file/head/date;\n"
                + "OUT/file/body[]/bk = IN/file/body[]/bk;\n"
                + "OUT/file/body[]/qty = IN/file/body[]/qty;\n"
                + "OUT/file/body[]/no = IN/file/body[]/no;\n"
                + "OUT/file/foot/fk = IN/file/foot/fk;\n"
                + "OUT/file/foot/cnt = IN/file/foot/cnt;\n";
    }

    /**
     * A tagged fixed-record input (header H, body B, footer F): every part gets the header and
     * the footer, and FixTagUnioner keeps the first part's header, every body, and the last
     * part's footer.
     */
    @Test
    public void fixTagWithHeaderBodyAndFooter() throws Exception {
        String out = map(fixTagMap(), "H0105B0110B0220B0330B0440F0004",
                "input.filesize = 25\n"
                + "input." + String.format(TAG_PROPS, "input")
                + "output." + String.format(TAG_PROPS, "output"), "US-ASCII");
        // H,B1,B2,F | H,B3,B4,F
        assertEquals(2, parts());
        assertEquals("H0105B1001B2002B3003B4004F0004", out);
    }

    /**
     * An input below the size limit is mapped whole. A record whose tag the division
     * properties give no length stops the division, and an output record whose tag they give
     * no length stops the union, each with its code.
     */
    @Test
    public void smallInputAndDivisionAndUnionFailures() throws Exception {
        String props = "input.filesize = 25\n"
                + "input." + String.format(TAG_PROPS, "input")
                + "output." + String.format(TAG_PROPS, "output");
        assertEquals("H0105B1001F0001", map(fixTagMap(), "H0105B0110F0001", props, "US-ASCII"));
        assertEquals(0, parts());

        File map = write("div.map", fixTagMap(), "UTF-8");
        File in = write("in.dat", "H0105B0110B0220B0330B0440F0004", "US-ASCII");
        String out = new File(tmp.getRoot(), "fail.dat").getPath();
        File noInputLength = write("a.properties",
                props.replace("input.fixtag.record.length.B = 5\n", ""), "ISO-8859-1");
        assertEquals(AppMessage.IO_DIVIDEPROP_DIVIDE_FAIL.getCode(),
                MappingProcessor2.createMappingProcessor2().execMapping(map.getPath(), in.getPath(),
                        null, noInputLength.getPath(), out, null, true, null, false));
        File noOutputLength = write("b.properties",
                props.replace("output.fixtag.record.length.B = 5\n", ""), "ISO-8859-1");
        assertEquals(AppMessage.IO_DIVIDEPROP_UNION_FAIL.getCode(),
                MappingProcessor2.createMappingProcessor2().execMapping(map.getPath(), in.getPath(),
                        null, noOutputLength.getPath(), out, null, true, null, false));
    }

    private static final String XML_MAP =
            "[MSGDECL]\nname = IN\ntype = XML\ndirection = INPUT\nencoding = UTF-8\n"
            + "<!ELEMENT orders (order*)>\n<!ELEMENT order (item, qty)>\n"
            + "<!ATTLIST order id CDATA #REQUIRED>\n"
            + "<!ELEMENT item (#PCDATA)>\n<!ELEMENT qty (#PCDATA)>\n"
            + "[MSGDECL]\nname = OUT\ntype = XML\ndirection = OUTPUT\nencoding = UTF-8\n"
            + "<!ELEMENT list (entry*)>\n<!ELEMENT entry (name, count)>\n"
            + "<!ATTLIST entry no CDATA #REQUIRED>\n"
            + "<!ELEMENT name (#PCDATA)>\n<!ELEMENT count (#PCDATA)>\n"
            + "[SCRIPT]\n"
            + "OUT/list/entry[]/@no = IN/orders/order[]/@id;\n"
            + "OUT/list/entry[]/name = IN/orders/order[]/item;\n"
            + "OUT/list/entry[]/count = IN/orders/order[]/qty;\n";

    private static final String XML_PROPS = "input.msgtype = XML\ninput.encoding = UTF-8\n"
            + "output.msgtype = XML\noutput.encoding = UTF-8\n"
            + "input.xml.tag.name.top = order\ninput.xml.tag.parent.name.top = /orders\n"
            + "output.xml.tag.name.top = entry\noutput.xml.tag.parent.name.top = /list\n";

    /**
     * An XML input divided at its order elements; each part is mapped to another vocabulary and
     * XmlUnioner writes one document: the first part's header, every entry, the last footer.
     */
    @Test
    public void xmlDividedAtElement() throws Exception {
        String[] items = {"pen", "ink", "cap", "box"};
        StringBuilder in = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<orders>");
        for (int i = 0; i < items.length; i++) {
            in.append("<order id=\"" + (i + 1) + "\"><item>" + items[i] + "</item><qty>" + (i + 2)
                    + "</qty></order>");
        }
        in.append("</orders>\n");
        String out = map(XML_MAP, in.toString(), "input.filesize = 170\n" + XML_PROPS, "UTF-8");
        // two orders a part
        assertEquals(2, parts());
        assertTrue(out, out.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"));
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(out.getBytes("UTF-8")));
        assertEquals("list", doc.getDocumentElement().getTagName());
        NodeList entries = doc.getElementsByTagName("entry");
        assertEquals(items.length, entries.getLength());
        for (int i = 0; i < items.length; i++) {
            Element e = (Element) entries.item(i);
            assertEquals(String.valueOf(i + 1), e.getAttribute("no"));
            assertEquals(items[i], e.getElementsByTagName("name").item(0).getTextContent());
            assertEquals(String.valueOf(i + 2), e.getElementsByTagName("count").item(0).getTextContent());
        }
    }

    /**
     * An escaped ampersand in an attribute and a '<' in a CDATA section stay escaped in the parts
     * and in the united document, so each part maps and the result parses.
     */
    @Test
    public void xmlMarkupCharactersStayEscapedThroughDivisionAndUnion() throws Exception {
        String order = "<order id=\"A&amp;%1$d\"><item><![CDATA[p<%1$d]]></item><qty>%1$d</qty></order>";
        StringBuilder in = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<orders>");
        for (int i = 1; i <= 4; i++) {
            in.append(String.format(order, i));
        }
        in.append("</orders>\n");
        String out = map(XML_MAP, in.toString(), "input.filesize = 200\n" + XML_PROPS, "UTF-8");
        assertEquals(2, parts());
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(out.getBytes("UTF-8")));
        NodeList entries = doc.getElementsByTagName("entry");
        assertEquals(4, entries.getLength());
        Element e = (Element) entries.item(3);
        assertEquals("A&4", e.getAttribute("no"));
        assertEquals("p<4", e.getElementsByTagName("name").item(0).getTextContent());
    }
}
