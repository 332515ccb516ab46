/*
 * Checks MapDocument by round-tripping map text: open parses a string through an XReader with a
 * system id, save writes the document back into a string, and text reads a Swing Document whole.
 * The tests compare saved text with the input and inspect the declaration segments with their
 * property, schema and script documents. Some tests edit those documents in place to watch
 * renames, timestamps and the dirty flag. A Recorder listener logs insert, rename and remove
 * events as strings, so their order can be checked in one assertion, and refused maps must surface
 * as SAXParseException carrying a line or a public id.
 */
package com.belratia.map;

import static com.belratia.map.MapTexts.csv;
import static com.belratia.map.MapTexts.xml;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belratia.common.io.XReader;
import com.belratia.common.util.Properties;
import com.belratia.msg.MessageException;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.Document;

import org.junit.Test;
import org.xml.sax.SAXParseException;

/**
 * The map-file rules of MapDocument: what it reads, what it writes back, and the changes it
 * reports to its listeners.
 */
public class MapDocumentTest {

    /** A map with comments, special characters in a property, inline schemas and a script. */
    static final String MAP = "# orders map\n"
            + "\n"
            + "[MSGDECL]\n"
            + "# the input\n"
            + "name = IN\n"
            + "type = CSV\n"
            + "direction = INPUT\n"
            + "encoding = UTF-8\n"
            + "withhead = YES\n"
            + "note = a&#91;b&#93; &#38; &#60;c&#62;\n"
            + "<!FIELD id>\n"
            + "<!FIELD item>\n"
            + "<!FIELD qty>\n"
            + "<DATA field=\"qty\" type=\"int\"\\>\n"
            + "# after the schema\n"
            + xml("OUT", "OUTPUT")
            + "[SCRIPT]\n"
            + "// copy the rows\n"
            + "OUT/orders/order[]/@id = IN/id[];\n";

    /**
     * Wraps the text in an XReader named test.map so parse faults carry a system id; openDocument
     * throws SAXParseException for a refused map, which the refusal test catches.
     */
    static MapDocument open(String text) throws Exception {
        XReader in = XReader.createReader(new StringReader(text));
        in.setSystemId("test.map");
        return MapDocument.openDocument(in);
    }

    /**
     * Saves into a StringWriter so a test can compare the written map with the text it opened.
     */
    static String save(MapDocument doc) throws Exception {
        StringWriter w = new StringWriter();
        doc.save(w);
        return w.toString();
    }

    /**
     * Reads the Swing Document from offset 0 for its full length, giving its whole text as one
     * string.
     */
    static String text(Document d) throws Exception {
        return d.getText(0, d.getLength());
    }

    @Test
    public void openSaveOpenKeepsEverything() throws Exception {
        // A freshly opened map is not dirty and saves back character for character, with its
        // comments, blank line and character references in the note.
        MapDocument doc = open(MAP);
        assertFalse(doc.isDirty());
        String saved = save(doc);
        assertEquals(MAP, saved);

        // Reopening the saved text: its two MSGDECL sections give two segments in file order, IN
        // before OUT.
        MapDocument again = open(saved);
        MapDocument.DeclSegment[] decls = again.getDeclSegments();
        assertEquals(2, decls.length);
        assertEquals("IN", decls[0].getMsgName());
        assertEquals("CSV", decls[0].getMsgType());
        assertEquals("INPUT", decls[0].getDirection());
        assertEquals("OUTPUT", decls[1].getDirection());
        Properties ps = decls[0].getProperties();
        // The references in the note are decoded in the property value, so the stored text comes
        // back as a[b] & <c>.
        assertEquals("a[b] & <c>", ps.getValue("note"));
        // Comment lines stay with their section: the one after [MSGDECL] opens the property text
        // and the one after the DATA line closes the schema text.
        assertTrue(text(decls[0].getPropertyDocument()).startsWith("# the input\n"));
        assertTrue(text(decls[0].getSchemaDocument()).endsWith("# after the schema\n"));
        assertNotNull(decls[0].getSchemaModel());
        assertNotNull(decls[1].getSchemaModel());
        // The script document holds everything after the [SCRIPT] header, its comment line
        // included, but not the header itself.
        assertEquals("// copy the rows\nOUT/orders/order[]/@id = IN/id[];\n",
                     text(again.getScriptDocument()));
        // The script segment's character count has to match the script document's length.
        assertEquals(again.getScriptDocument().getLength(),
                     again.getScriptSegment().getDocumentSegment().count);
    }

    /** Description and parameters live in comment lines before the first section. */
    @Test
    public void descriptionAndParametersSurviveSaving() throws Exception {
        MapDocument doc = open(MAP);
        // Setting the description and parameters marks the document dirty, and saving clears the
        // flag again.
        doc.setDescription("first line\nsecond [line]");
        Properties ps = new Properties();
        ps.append("shop", "Tokyo & [Osaka]");
        doc.setParameters(ps);
        doc.addParameter("day", " 1 ");
        assertTrue(doc.isDirty());
        String saved = save(doc);
        assertFalse(doc.isDirty());
        // Description and parameters are written ahead of the first section, so the original map
        // survives unchanged as the tail of the saved text.
        assertTrue(saved, saved.endsWith(MAP));

        MapDocument again = open(saved);
        // Reopened, the two-line description, the ampersand and brackets, and the leading and
        // trailing spaces of " 1 " all come back as set.
        assertEquals("first line\nsecond [line]", again.getDescription());
        assertEquals(2, again.getParameters().getSize());
        assertEquals("Tokyo & [Osaka]", again.getParameters().getValue("shop"));
        assertEquals(" 1 ", again.getParameters().getValue("day"));
    }

    /** The faults the mapping processor refuses are refused on opening, with their line. */
    @Test
    public void refusesWhatTheProcessorRefuses() throws Exception {
        // Each map holds one fault: the name IN declared twice, an unknown section, a declaration
        // with no type line, two name lines, a property line without '=', and text before the
        // first section.
        String[] bad = {
            csv("IN", "INPUT") + csv("IN", "OUTPUT") + "[SCRIPT]\n",
            csv("IN", "INPUT") + "[OTHER]\n",
            "[MSGDECL]\nname = IN\n<!FIELD id>\n",
            "[MSGDECL]\ntype = CSV\nname = A\nname = B\n",
            "[MSGDECL]\ntype CSV\n",
            "text before\n" + csv("IN", "INPUT"),
        };
        int[] lines = {12, 11, 2, 4, 2, 1};
        for (int i = 0; i < bad.length; i++) {
            // Every map must throw SAXParseException; an accepted map reaches fail(), and any
            // other exception ends the test as an error.
            try {
                open(bad[i]);
                fail("opened map " + i);
            } catch (SAXParseException e) {
                assertEquals("line of map " + i, lines[i], e.getLineNumber());
            }
        }
    }

    /**
     * Logs each listener callback as one string in call order, so a test can check the whole event
     * sequence with a single toString comparison.
     */
    static class Recorder implements MapDocument.MapDocListener {
        final List<String> calls = new ArrayList<String>();
        public void renamed(String oldName, String newName) {
            calls.add("renamed " + oldName + " " + newName);
        }
        public void inserted(String newName, int index) {
            calls.add("inserted " + newName + " " + index);
        }
        public void removed(String msgName) {
            calls.add("removed " + msgName);
        }
    }

    @Test
    public void declarationChangesAreReportedToListeners() throws Exception {
        MapDocument doc = MapDocument.createDocument();
        Recorder r = new Recorder();
        doc.addMapDocumentListener(r);
        // The timestamp is taken before any change, so the insertions below can be shown to move
        // it forward.
        long before = doc.getLastModifie();

        // With no name and no position, the first CSV is named NewCSV_Msg at index 0 and the
        // second NewCSV_Msg1 at index 1, as the recorded events show.
        doc.insertDeclSegment("CSV", null, null);
        doc.insertDeclSegment("CSV", null, null);
        // Named OUT, the XML message lands at index 1, right after NewCSV_Msg, the segment the
        // third argument names, and NewCSV_Msg1 moves to index 2.
        doc.insertDeclSegment("XML", "OUT", "NewCSV_Msg");
        assertEquals(3, doc.decls.length);
        assertEquals("OUT", doc.getDeclSegments()[1].getMsgName());
        assertTrue(doc.isDirty());
        assertTrue(doc.getLastModifie() > before);

        // The rename is also written into the property text, as the line name=IN2.
        assertTrue(doc.reName("NewCSV_Msg1", "IN2"));
        assertTrue(text(doc.getDeclSegment("IN2").getPropertyDocument()).contains("name=IN2\n"));
        // reName refuses a name another message already uses, and a name starting with a digit,
        // each with MessageException.
        try {
            doc.reName("IN2", "OUT");
            fail("renamed to a used name");
        } catch (MessageException e) {
        }
        try {
            doc.reName("IN2", "2x");
            fail("renamed to no name");
        } catch (MessageException e) {
        }
        // getNewMsgName appends the lowest free number: NewCSV_Msg is still taken, but NewCSV_Msg1
        // is free again after its rename to IN2; OUT gives OUT1.
        assertEquals("NewCSV_Msg1", doc.getNewMsgName("NewCSV_Msg"));
        assertEquals("OUT1", doc.getNewMsgName("OUT"));
        assertTrue(doc.removeDeclSegment("OUT"));
        // Removing succeeds once; the second call finds no OUT and returns false.
        assertFalse(doc.removeDeclSegment("OUT"));

        assertEquals("[inserted NewCSV_Msg 0, inserted NewCSV_Msg1 1, inserted OUT 1, "
                     + "renamed NewCSV_Msg1 IN2, removed OUT]", r.calls.toString());
        // Once the listener is removed, removing IN2 records nothing, so the count stays at the
        // five events above.
        doc.removeMapDocumentListener(r);
        doc.removeDeclSegment("IN2");
        assertEquals(5, r.calls.size());
    }

    /** A name typed into the property text renames the message when it is next read. */
    @Test
    public void editedPropertyTextRenamesAndStampsTheSegment() throws Exception {
        MapDocument doc = open(MAP);
        Recorder r = new Recorder();
        doc.addMapDocumentListener(r);
        MapDocument.DeclSegment in = doc.getDeclSegment("IN");
        long stamp = in.getLastModifie();
        Document pd = in.getPropertyDocument();
        String t = text(pd);
        // k is the offset just past "name = " on the IN line; removing two characters there
        // deletes IN, and inserting SRC gives name = SRC.
        int k = t.indexOf("name = IN") + "name = ".length();
        pd.remove(k, 2);
        pd.insertString(k, "SRC", null);
        // The edit alone moves the segment's timestamp and sets the dirty flag; by the time
        // getMsgName is read, the segment is renamed, IN no longer looks it up and one renamed
        // event has fired.
        assertTrue(in.getLastModifie() > stamp);
        assertTrue(doc.isDirty());
        assertEquals("SRC", in.getMsgName());
        assertNull(doc.getDeclSegment("IN"));
        assertEquals("[renamed IN SRC]", r.calls.toString());

        // a name used already is not taken
        pd.remove(k, 3);
        pd.insertString(k, "OUT", null);
        // Replacing SRC with OUT, a name the other message already has, leaves the message name at
        // SRC.
        assertEquals("SRC", in.getMsgName());

        // a faulty property line is reported at its line of the property text
        pd.insertString(pd.getLength(), "= broken\n", null);
        // The appended line is the eighth of the property text, after the comment, name, type,
        // direction, encoding, withhead and note lines; the error gives [Property] as its public
        // id.
        try {
            in.getProperties();
            fail("read a faulty property text");
        } catch (SAXParseException e) {
            assertEquals("[Property]", e.getPublicId());
            assertEquals(8, e.getLineNumber());
        }
    }

    @Test
    public void schemaModelAndPropertiesAreWrittenBackAsText() throws Exception {
        MapDocument doc = open(MAP);
        MapDocument.DeclSegment out = doc.getDeclSegment("OUT");
        Object model = out.getSchemaModel();
        // A null model empties the schema text; setting the model back regenerates DTD text from
        // it, and the model can be read again.
        out.setSchemaModel(null);
        assertEquals(0, out.getSchemaDocument().getLength());
        out.setSchemaModel(model);
        assertTrue(text(out.getSchemaDocument()).contains("<!ELEMENT orders"));
        assertNotNull(out.getSchemaModel());

        Properties ps = out.getProperties();
        ps.repleace("encoding", "Shift_JIS");
        ps.repleace("name", "DEST");
        // A new name set through setProperties renames the segment, so a lookup by DEST finds the
        // same segment object.
        out.setProperties(ps);
        assertEquals("DEST", out.getMsgName());
        assertEquals(out, doc.getDeclSegment("DEST"));
        String saved = save(doc);
        // On saving, the properties are written as name=value lines without spaces, in the order
        // name, type, direction, encoding.
        assertTrue(saved, saved.contains("[MSGDECL]\nname=DEST\ntype=XML\ndirection=OUTPUT\n"
                                         + "encoding=Shift_JIS\n"));
        assertEquals("Shift_JIS", open(saved).getDeclSegment("DEST").getProperties()
                                                 .getValue("encoding"));

        // a schema is read with its message's properties: an RDB output may insert
        assertNotNull(open("[MSGDECL]\nname=DB\ntype=RDB\ndirection=OUTPUT\nconnect=jdbc:h2:mem:db\n"
                           + "<!TABLE T1 (INSERT ID, NAME TO ITEMS)>\n[SCRIPT]\n")
                      .getDeclSegment("DB").getSchemaModel());

        // a broken schema is reported as "[Schema]"
        out.getSchemaDocument().insertString(0, "<!ELEMENT >\n", null);
        // A broken ELEMENT line put before the schema text makes getSchemaModel throw with public
        // id [Schema], the schema counterpart of [Property].
        try {
            out.getSchemaModel();
            fail("read a broken schema");
        } catch (SAXParseException e) {
            assertEquals("[Schema]", e.getPublicId());
        }
    }

    /** The message library form: one declaration written and read on its own. */
    @Test
    public void declarationWrittenToTheLibraryReadsBack() throws Exception {
        MapDocument doc = open(MAP);
        StringWriter w = new StringWriter();
        // writeTo writes this one declaration on its own, and readMsgDecl parses that text back
        // into a standalone segment, schema model included.
        doc.getDeclSegment("IN").writeTo(w);
        MapDocument.DeclSegment decl =
            MapDocument.readMsgDecl(XReader.createReader(new StringReader(w.toString())));
        assertEquals("IN", decl.getMsgName());
        assertEquals("CSV", decl.getMsgType());
        assertNotNull(decl.getSchemaModel());
        decl.setMsgName("COPY");

        MapDocument other = MapDocument.createDocument();
        // The renamed copy goes into a fresh document; its property text now reads name=COPY, and
        // the note's special characters still come back decoded.
        other.insertDeclSegment(decl, null);
        assertEquals("COPY", other.getDeclSegment("COPY").getProperties().getValue("name"));
        assertEquals("a[b] & <c>", other.getDeclSegment("COPY").getProperties().getValue("note"));
    }

    @Test
    public void namesOfParametersAndMessages() {
        // A name must not be empty or null and must not begin with a digit; letters, digits and an
        // underscore pass, as in shop_1.
        assertTrue(MapDocument.isName("shop_1"));
        assertFalse(MapDocument.isName(""));
        assertFalse(MapDocument.isName(null));
        assertFalse(MapDocument.isName("1shop"));
    }
}
