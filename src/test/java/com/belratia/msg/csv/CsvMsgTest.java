package com.belratia.msg.csv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.belratia.common.lang.XData;
import com.belratia.common.lang.XString;
import com.belratia.common.lang.XStringSet;
import com.belratia.msg.BaseMessage;
import com.belratia.msg.MessageException;
import com.belratia.msg.MsgDecl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CsvMsgTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final Charset SJIS = Charset.forName("Shift_JIS");

    /**
     * A CSV file in Shift_JIS with a header line, ';' as separator and quoted fields holding the
     * separator, commas and doubled quotes is read; its values come back by XPath, and write
     * gives the same data back.
     */
    @Test
    public void readsQuotedFieldsAndWritesThemBack() throws Exception {
        // An input message writes with the platform line separator.
        String nl = System.lineSeparator();
        String data = "\"id\";\"name\";\"note\"" + nl
                + "1;\"Tanaka, Taro\";\"say \"\"hi\"\"; ok\"" + nl
                + "2;\"\u5c71\u7530\";\"plain\"" + nl;
        File in = tmp.newFile("in.csv");
        Files.write(in.toPath(), data.getBytes(SJIS));

        BaseMessage msg = MsgDecl.declare(
                "name = IN\n"
                + "type = CSV\n"
                + "direction = INPUT\n"
                + "encoding = Shift_JIS\n"
                + "withhead = YES\n"
                + "split = ;\n"
                + "quote = \"\n"
                + "url = " + in.toURI().toURL() + "\n"
                + "<!FIELD id>\n"
                + "<!FIELD name>\n"
                + "<!FIELD note>\n"
                + "<DATA field=\"id\" type=\"int\"\\>\n");
        msg.init();

        // Indexes in these paths count from 0, and [] selects every occurrence.
        assertEquals("Tanaka, Taro", msg.getDocumentData("name[0]", null).stringValue());
        assertEquals("say \"hi\"; ok", msg.getDocumentData("note[0]", null).stringValue());
        assertEquals("\u5c71\u7530", msg.getDocumentData("name[1]", null).stringValue());
        XData ids = msg.getDocumentData("id[]", null);
        assertEquals(2, ids.size());
        assertEquals(2, ids.intValue(1));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        msg.write(out);
        assertEquals(data, new String(out.toByteArray(), SJIS));
    }

    /**
     * An output message takes values through XPath into typed columns, and write formats each
     * column by its declaration, with the configured line separator.
     */
    @Test
    public void outputFormatsTypedColumns() throws Exception {
        BaseMessage msg = MsgDecl.declare(
                "name = OUT\ntype = CSV\ndirection = OUTPUT\nwithhead = NO\nquote = '\n"
                + "lineSeparator = LF\n"
                + "<!FIELD id>\n<!FIELD name>\n"
                + "<DATA field=\"id\" type=\"int\" size=\"3\" fillchar=\"0\"\\>\n");
        msg.init();
        XStringSet ids = new XStringSet(2);
        ids.append("7");
        ids.append("12");
        XStringSet names = new XStringSet(2);
        names.append("a'b");
        names.append("c");
        MsgDecl.set(msg, "id[]", ids);
        MsgDecl.set(msg, "name[]", names);

        StringWriter out = new StringWriter();
        msg.write(out);
        assertEquals("007,'a''b'\n012,'c'\n", out.toString());
    }

    /** A number padded with several fill characters is read without any of them. */
    @Test
    public void paddedNumberIsReadWithoutItsFill() throws Exception {
        File in = tmp.newFile("padded.csv");
        Files.write(in.toPath(), "**42,ab\n".getBytes("UTF-8"));
        BaseMessage msg = MsgDecl.declare(
                "name = IN\ntype = CSV\nencoding = UTF-8\nwithhead = NO\n"
                + "url = " + in.toURI().toURL() + "\n"
                + "<!FIELD id>\n<!FIELD name>\n"
                + "<DATA field=\"id\" type=\"int\" size=\"4\" fillchar=\"*\"\\>\n");
        msg.init();
        assertEquals(42, msg.getDocumentData("id[0]", null).intValue());
    }

    /** A line with fewer fields than columns gets type defaults; the header is not a row. */
    @Test
    public void shortLineTakesColumnDefaults() throws Exception {
        File in = tmp.newFile("short.csv");
        Files.write(in.toPath(), "a,b\nx\n".getBytes("UTF-8"));
        BaseMessage msg = MsgDecl.declare(
                "name = IN\ntype = CSV\nencoding = UTF-8\nwithhead = YES\n"
                + "url = " + in.toURI().toURL() + "\n"
                + "<!FIELD a>\n<!FIELD b>\n<DATA field=\"b\" type=\"int\"\\>\n");
        msg.init();
        XData a = msg.getDocumentData("a[]", null);
        assertEquals(1, a.size());
        assertEquals("x", a.stringValue(0));
        assertEquals(0, msg.getDocumentData("b[0]", null).intValue());
    }

    /** Unknown encodings, message types and fields are refused when the message is declared. */
    @Test
    public void declarationErrorsAreRefused() throws Exception {
        String[] bad = {
            "name = IN\ntype = CSV\nencoding = NO-SUCH-CODE\n<!FIELD a>\n",
            "name = IN\ntype = TSV\n<!FIELD a>\n",
            "name = 1IN\ntype = CSV\n<!FIELD a>\n",
            "name = IN\ntype = CSV\nsplit = \"\"\n<!FIELD a>\n",
            "name = IN\ntype = CSV\n<!FIELD a>\n<DATA field=\"b\" type=\"int\"\\>\n",
        };
        for (String decl : bad) {
            try {
                MsgDecl.declare(decl);
                fail("accepted: " + decl);
            } catch (MessageException e) {
                // expected
            }
        }
    }

    @Test
    public void tokenizerSplitsOutsideQuotesOnly() {
        CSVTokenizer t = new CSVTokenizer("aa, \"b,b\" ,\"c\"\"d\",\"e\"\"\"", "\"", ",");
        assertEquals(4, t.countTokens());
        assertEquals("aa", t.nextToken());
        assertEquals("b,b", t.nextToken());
        assertEquals("c\"d", t.nextToken());
        assertEquals("e\"", t.nextToken());
        assertFalse(t.hasMoreTokens());
    }

    /** With the default quotes an apostrophe inside a name is text, and "" is one quote. */
    @Test
    public void tokenizerDefaultQuotesKeepApostrophesAndCollapseDoubledQuotes() {
        CSVTokenizer t = new CSVTokenizer("O'Brien,\"a\"\"b\",c");
        assertEquals("O'Brien", t.nextToken());
        assertEquals("a\"b", t.nextToken());
        assertEquals("c", t.nextToken());
        assertFalse(t.hasMoreTokens());
    }

    /** map looks codes up in the rows read last, also with the same key column as before. */
    @Test
    public void mapUsesTheRowsReadAgain() throws Exception {
        CsvMsg msg = (CsvMsg) MsgDecl.declare("name = CODES\ntype = CSV\n<!FIELD code>\n<!FIELD name>\n");
        msg.init();
        XData[] args = {new XString("A01"), new XString("code"), new XString("name")};
        String map = String.valueOf(CsvMsg.METHOD_MAP);
        msg.read(new StringReader("A01,Apple\n"));
        assertEquals("Apple", msg.invoke(map, args).stringValue());
        msg.read(new StringReader("A01,Avocado\n"));
        assertEquals("Avocado", msg.invoke(map, args).stringValue());
    }

    @Test
    public void tokenizerKeepsEmptyFieldsAndRunsOfSpaces() {
        CSVTokenizer t = new CSVTokenizer("a,,c", null, ",");
        assertEquals("a", t.nextToken());
        assertEquals("", t.nextToken());
        assertEquals("c", t.nextToken());

        // A blank separator means spaces and tabs, and a run of them splits once.
        CSVTokenizer s = new CSVTokenizer("x   y\tz", null, " ");
        assertEquals(3, s.countTokens());
        assertEquals("x", s.nextToken());
        assertEquals("y", s.nextToken());
        assertEquals("z", s.nextToken());
    }
}
