/*
 * Tests the FIX fixed-length message type: reading records by their ID1 conditions, querying by
 * path, writing back, padding on output, FixSchema parsing and its toString round trip, and
 * RecordCondition parsing and evaluation. Each declaration sets ID1 as the first byte of a record
 * (id1_start 1, id1_size 1), which is the byte the schema's conditions test. SCHEMA and DATA are
 * package-visible so that FixVisualTest can reuse them. Every record in SCHEMA is nine bytes, and
 * the file record has lrecl 0 and condition true.
 */
package com.belratia.msg.fix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belratia.common.io.XReader;
import com.belratia.common.lang.XData;
import com.belratia.common.lang.XString;
import com.belratia.msg.BaseMessage;
import com.belratia.msg.MessageException;
import com.belratia.msg.MsgDecl;
import com.belratia.msg.csv.FieldDecl;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FixMsgTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A header record then detail records, told apart by the first byte (ID1). */
    static final String SCHEMA =
            "<!RECORD file (head,detail*)>\n"
            + "<!RECORD head (kind,date)>\n"
            + "<!FIELD kind>\n"
            + "<!FIELD date>\n"
            + "<!RECORD detail (kind,item,qty)>\n"
            + "<!FIELD kind>\n"
            + "<!FIELD item>\n"
            + "<!FIELD qty>\n"
            + "<DATA record=\"file\" rec_type=\"normal\" lrecl=\"0\" condition=\"true\"\\>\n"
            + "<DATA record=\"head\" rec_type=\"normal\" lrecl=\"9\" condition=\"ID1='H'\"\\>\n"
            + "<DATA field=\"kind\" size=\"1\"\\>\n"
            + "<DATA field=\"date\" size=\"8\"\\>\n"
            + "<DATA record=\"detail\" rec_type=\"normal\" lrecl=\"9\" condition=\"ID1='D'\"\\>\n"
            + "<DATA field=\"kind\" size=\"1\"\\>\n"
            + "<DATA field=\"item\" size=\"5\" fillchar=\"half-space\"\\>\n"
            + "<DATA field=\"qty\" size=\"3\" type=\"int\" justified=\"right\" fillchar=\"zero\"\\>\n";

    /**
     * One head record and then three detail records, nine bytes each; item is space-padded to five
     * bytes and qty is zero-filled and right-justified to three.
     */
    static final String DATA = "H20240105" + "Dpen  002" + "Dink  010" + "Dcap  100";

    /**
     * The url points the message at the file; nothing is read until init is called.
     */
    private BaseMessage declare(File in) throws Exception {
        return MsgDecl.declare("name = IN\ntype = FIX\ndirection = INPUT\nencoding = US-ASCII\n"
                + "id1_start = 1\nid1_size = 1\n"
                + "url = " + in.toURI().toURL() + "\n" + SCHEMA);
    }

    /**
     * Fixed-length records of two kinds are read by their record conditions; values come back
     * by XPath and write gives the same bytes back.
     */
    @Test
    public void readsRecordKindsByConditionAndWritesThemBack() throws Exception {
        File in = tmp.newFile("in.txt");
        Files.write(in.toPath(), DATA.getBytes("US-ASCII"));
        BaseMessage msg = declare(in);
        msg.init();

        // Indexes in these paths count from 0, and [] selects every occurrence.
        assertEquals("20240105", msg.getDocumentData("file/head/date", null).stringValue());
        // The item field keeps its padding ("ink" plus two spaces), so it is trimmed before the
        // comparison.
        assertEquals("ink", msg.getDocumentData("file/detail[1]/item", null).stringValue().trim());
        XData qty = msg.getDocumentData("file/detail[]/qty", null);
        assertEquals(3, qty.size());
        // Index 2 is the third detail record, whose quantity is stored as "100".
        assertEquals("100", qty.stringValue(2));

        StringWriter out = new StringWriter();
        // The values keep their fill bytes, so writing them back reproduces DATA byte for byte.
        msg.write(out);
        assertEquals(DATA, out.toString());
    }

    /** Bytes that no record condition takes are reported, and the document is dropped. */
    @Test
    public void unmatchedRecordIsReported() throws Exception {
        File in = tmp.newFile("bad.txt");
        // "X" matches neither condition, so the second record cannot be parsed.
        Files.write(in.toPath(), ("H20240105" + "Xpen  002").getBytes("US-ASCII"));
        BaseMessage msg = declare(in);
        try {
            msg.init();
            fail("unparsed record accepted");
        } catch (Exception e) {
            assertNull(msg.getDocument());
        }
    }

    /** On output a short value of a field with no fillchar is padded with spaces. */
    @Test
    public void outputPadsAFieldWithoutFillcharWithSpaces() throws Exception {
        // With no url the output message starts empty and is filled by set calls.
        BaseMessage msg = MsgDecl.declare("name = OUT\ntype = FIX\ndirection = OUTPUT\nencoding = US-ASCII\n"
                + "id1_start = 1\nid1_size = 1\n" + SCHEMA);
        msg.init();
        MsgDecl.set(msg, "file/head/kind", new XString("H"));
        // A four-character value in the eight-byte date field is followed by four spaces; with no
        // detail set, only the nine-byte head is written.
        MsgDecl.set(msg, "file/head/date", new XString("2024"));
        StringWriter out = new StringWriter();
        msg.write(out);
        assertEquals("H2024    ", out.toString());
    }

    @Test
    public void schemaKeysFieldsByRecordAndComputesStartPositions() throws Exception {
        FixSchema schema = new FixSchema("file");
        schema.parseSchemaDecl(XReader.createReader(new StringReader(SCHEMA)));
        // Links each record to its parent, which getParentDecl below depends on.
        schema.resolveHierarchy();

        assertEquals("file", schema.getRootElement().getNodeName());
        RecordDecl detail = schema.getRecordDecl("detail");
        assertEquals('*', detail.getOccurrence());
        assertEquals(schema.getRecordDecl("file"), detail.getParentDecl());

        FieldDecl headKind = schema.getFieldDecl("kind", schema.getRecordDecl("head"));
        FieldDecl detailKind = schema.getFieldDecl("kind", detail);
        // Fields are keyed by their record, so the two kind fields are separate declarations.
        assertFalse(headKind == detailKind);

        FixMetaData qty = (FixMetaData) schema.getFieldDecl("qty", detail).getDataTypeDecl();
        // Counting from 1, detail's kind takes byte 1 and item bytes 2 to 6, so qty starts at 1 +
        // 1 + 5 = 7; allsize 9 equals the sum of the field sizes 1 + 5 + 3.
        assertEquals(7, qty.start);
        assertEquals(9, qty.allsize);
        assertEquals(FixMetaData.JUSTIFIED_RIGHT, qty.justified);
        // fillchar="zero" is stored as the character '0'.
        assertEquals('0', qty.fillchar);
        assertEquals("ID1='D'", ((FixMetaData) detail.getDataTypeDecl()).condition);
    }

    @Test
    public void conditionJoinsTermsWithAndBeforeOr() throws Exception {
        RecordCondition c = new RecordCondition();
        // & binds tighter than |, so this reads as (ID1='A' and ID2='B') or ID3='C'; array index i
        // holds the value of ID(i+1).
        c.parseConditions("ID1='A' & ID2='B' | ID3='C'");
        assertTrue(c.evalute(new String[] {"A", "B", "x"}));
        c = new RecordCondition();
        c.parseConditions("ID1='A' & ID2='B' | ID3='C'");
        assertTrue(c.evalute(new String[] {"x", "x", "C"}));
        c = new RecordCondition();
        c.parseConditions("ID1='A' & ID2='B' | ID3='C'");
        // A alone satisfies neither the and-pair nor the third term.
        assertFalse(c.evalute(new String[] {"A", "x", "x"}));

        c = new RecordCondition();
        // Lowercase id and double quotes are accepted, and IDs the condition does not use may be
        // null.
        c.parseConditions("id2 = \"7\"");
        assertTrue(c.evalute(new String[] {null, "7", null}));
    }

    /** Doubled operators as in "==", "&&" and "||" are taken, and the condition can be asked again. */
    @Test
    public void conditionTakesDoubledOperatorsAndEvaluatesAgain() throws Exception {
        RecordCondition c = new RecordCondition();
        c.parseConditions("id1 =='A' && ID2=='B' || id3=='C'");
        // The same parsed condition gives independent results for different inputs.
        assertFalse(c.evalute(new String[] {"A", "x", "x"}));
        assertTrue(c.evalute(new String[] {"x", "x", "C"}));
    }

    /** A record condition holding '"' is written so that the schema reads it back unchanged. */
    @Test
    public void schemaWritesAQuotedConditionBack() throws Exception {
        FixSchema schema = new FixSchema("file");
        schema.parseSchemaDecl(XReader.createReader(new StringReader(
                SCHEMA.replace("condition=\"ID1='H'\"", "condition='ID1=\"H\"'"))));
        FixSchema back = new FixSchema("file");
        // The condition in single quotes holds double quotes, and reading the toString output back
        // must give the same text.
        back.parseSchemaDecl(XReader.createReader(new StringReader(schema.toString())));
        assertEquals("ID1=\"H\"", ((FixMetaData) back.getRecordDecl("head").getDataTypeDecl()).condition);
    }

    @Test
    public void conditionRejectsBadIdsAndDanglingOperators() {
        // Each string is refused: ID4, a term with no '=', a trailing '&', two terms with no
        // operator between them, and a name other than ID.
        String[] bad = {"ID4='A'", "ID1 'A'", "ID1='A' &", "ID1='A' ID2='B'", "X1='A'"};
        for (String s : bad) {
            try {
                new RecordCondition().parseConditions(s);
                fail("accepted: " + s);
            } catch (MessageException e) {
                // expected
            }
        }
    }
}
