/*
 * Drives XReader over files, char arrays, byte streams and readers, checking that peek methods
 * consume input only on a match. Line and column numbers start at 1 and point at the next
 * character. CR LF and a lone LF each count as one line break. Going back through ungetc, back,
 * backup and restore gives the same text and positions again. Further tests check encoding
 * detection, and that dropping old text on refill keeps positions right.
 */
package com.belratia.common.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XReaderTest {

    /**
     * A fresh directory for each test, removed afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A map-file-like text read as MappingProcessor and the schema parsers read it. */
    @Test
    public void readsMapFileText() throws Exception {
        File f = tmp.newFile("a.map");
        try (OutputStream out = new FileOutputStream(f)) {
            // The first line ends in CR LF and the others in LF, so both kinds of break are
            // counted in one file.
            out.write(("[MSGDECL]\r\nname = IN1\r\n<!FIELD a x=\"q 1\">\n"
                    + "[SCRIPT]\nvar s = 'v';").getBytes("UTF-8"));
        }
        XReader in = XReader.createReader(f);
        assertEquals(f.getParentFile().getAbsolutePath(), in.getParentPath());
        // No byte order mark or declaration is present, and the reader reports UTF-8 for this
        // file.
        assertEquals("UTF-8", in.getEncoding());

        assertTrue(in.peekc('['));
        assertEquals("MSGDECL", in.peekName());
        assertTrue(in.peekc(']'));
        assertFalse(in.peekSpace());
        assertTrue(in.peekWhitespace());          // CR LF: one line break
        assertEquals(2, in.getLineNumber());
        assertEquals(1, in.getColumnNumber());

        assertEquals("name", in.peekName());
        in.peekSpace();
        assertTrue(in.peekc('='));
        in.peekSpace();
        assertEquals("IN1", in.readToEol());      // the CR is not part of the value
        assertEquals(3, in.getLineNumber());

        assertFalse(in.peek("<!ELEMENT"));        // a mismatch reads nothing
        assertTrue(in.peek("<!FIELD"));
        assertTrue(in.peekWhitespace());
        assertEquals("a", in.peekName());
        in.peekWhitespace();
        // peekXmlName reads "x", and peekName then returns null at '=' without moving.
        assertEquals("x", in.peekXmlName());
        assertNull(in.peekName());                // no name at '=': nothing read
        assertTrue(in.peekc('='));
        assertEquals(13, in.getColumnNumber());
        // The quotes are removed and the inner space is kept.
        assertEquals("q 1", in.peekQuotedString());
        assertTrue(in.peekc('>'));
        assertTrue(in.peekWhitespace());          // LF alone: one line break
        assertEquals(4, in.getLineNumber());

        // Everything read from here on, line break included, comes back from rememberText.
        in.startRemembering();
        assertEquals("[SCRIPT]", in.readLine());
        // "VAR" matches the lower-case "var" in the text.
        assertTrue(in.peekIgnoreCase("VAR"));
        in.peekWhitespace();
        assertEquals("s", in.peekName());
        in.peekWhitespace();
        assertTrue(in.peekc('='));
        in.peekWhitespace();
        // Single quotes are accepted as well as double quotes.
        assertEquals("v", in.peekQuotedString());
        assertEquals(';', in.getc());
        assertEquals("[SCRIPT]\nvar s = 'v';", in.rememberText());
        assertEquals(5, in.getLineNumber());
        in.close();
    }

    /** ungetc, back and backup/restore give the same characters and positions again. */
    @Test
    public void goesBack() {
        XReader in = XReader.createReader("ab\r\ncd\nef".toCharArray(), null);
        assertEquals('a', in.getc());
        // ungetc steps back over the 'a', so peekName reads the whole "ab".
        in.ungetc();
        assertEquals("ab", in.peekName());
        in.peekWhitespace();
        assertEquals(2, in.getLineNumber());
        // In "ab\r\n" the CR is column 3 and the LF column 4.
        in.ungetc();                              // back over the LF: line 1, column 4 (the LF)
        assertEquals(1, in.getLineNumber());
        assertEquals(4, in.getColumnNumber());
        assertEquals('\n', in.getc());

        // backup records the position; restore later returns to it, with its line and column.
        in.backup();
        assertEquals("cd", in.peekName());
        assertTrue(in.peekWhitespace());
        assertEquals(3, in.getLineNumber());
        in.restore();
        assertEquals(2, in.getLineNumber());
        assertEquals(1, in.getColumnNumber());
        // A peek string may span a line break.
        assertTrue(in.peek("cd\ne"));
        // back(4) undoes the four characters of "cd\ne", and lookupChar shows 'c' without
        // consuming it.
        in.back(4);
        assertEquals('c', in.lookupChar());
        assertEquals(2, in.getLineNumber());
    }

    /** At the end of input getc gives '\0' and ungetc undoes that read only. */
    @Test
    public void endOfInput() {
        XReader in = XReader.createReader("x = true".toCharArray(), null);
        assertEquals("x", in.peekName());
        in.peekWhitespace();
        assertTrue(in.peekc('='));
        in.peekWhitespace();
        assertTrue(in.peek("true"));
        assertTrue(in.isEOF());
        // Reading past the end gives '\0' and not an exception.
        assertEquals('\0', in.getc());
        in.ungetc();                              // as JsParser does after a word
        assertTrue(in.isEOF());
        in.back(4);
        // lookupWord reads ahead without consuming, so peek("true") matches again afterwards.
        assertEquals("true", in.lookupWord());
        assertTrue(in.peek("true"));

        // At the end every peek fails without error, readLine gives null, and readToEol and
        // lookupWord give "".
        assertNull(in.peekName());
        assertNull(in.peekQuotedString());
        assertFalse(in.peekc('x'));
        assertFalse(in.peekWhitespace());
        assertNull(in.readLine());
        assertEquals("", in.readToEol());
        assertEquals("", in.lookupWord());
    }

    /** readStringTo gives the text before the delimiter, or null / the rest when it is missing. */
    @Test
    public void readsDelimitedText() {
        XReader in = XReader.createReader(" c -- d --> rest".toCharArray(), null);
        // The lone "--" before 'd' does not end the text. The delimiter itself is consumed, so the
        // next character is the space after "-->".
        assertEquals(" c -- d ", in.readStringTo("-->", false));
        assertEquals(' ', in.getc());
        in.backup();
        // No second "-->" follows, so the result is null; restore returns to a known position
        // before the next read.
        assertNull(in.readStringTo("-->", false));
        in.restore();
        // With true, a missing delimiter returns the rest of the input instead of null.
        assertEquals("rest", in.readStringTo("?>", true));

        XReader n = XReader.createReader("x41;5 ".toCharArray(), null);
        // The "x" prefix reads hex digits, so "41" gives 0x41.
        assertEquals(0x41, n.peekCharNumber());   // reads the ';' too
        // Without the "x" the digits are read as decimal; "5" ends at the space, with no ';'
        // needed.
        assertEquals(5, n.peekCharNumber());
        // With no digits, -1 comes back and the space is left unread, as the getc after it shows.
        assertEquals(-1, n.peekCharNumber());
        assertEquals(' ', n.getc());

        XReader x = XReader.createReader("1.5]..".toCharArray(), null);
        // Reads "1.5" and stops at ']'.
        assertEquals(1.5, x.peekNumber().doubleValue(), 0);
        assertTrue(x.peekc(']'));
        assertNull(x.peekNumber());               // '.' alone is a step, not a number
        assertEquals('.', x.getc());
    }

    /** An encoding named by the XML declaration or a byte order mark decodes the bytes. */
    @Test
    public void detectsEncoding() throws Exception {
        byte[] sjis = "<?xml version=\"1.0\" encoding=\"Shift_JIS\"?><a>\u3042</a>"
                .getBytes("Shift_JIS");
        // The declaration inside the bytes names Shift_JIS. The source reports that name, and its
        // character stream is an XReader that decodes with it.
        org.xml.sax.InputSource is =
                XReader.createInputSource(null, new ByteArrayInputStream(sjis), false, null);
        assertEquals("Shift_JIS", is.getEncoding());
        XReader in = (XReader) is.getCharacterStream();
        // skipTo moves past "<a>", so the next character is the decoded U+3042.
        assertTrue(in.skipTo("<a>"));
        assertEquals('\u3042', in.getc());

        byte[] bom = {(byte) 0xef, (byte) 0xbb, (byte) 0xbf, 'h', 'i'};
        // The three leading bytes are the UTF-8 byte order mark; they are skipped, so the first
        // name read is "hi".
        XReader b = XReader.createReader(new ByteArrayInputStream(bom), null);
        assertEquals("hi", b.peekName());
    }

    /** Text far behind is dropped on refill, while lines, columns and back() stay right. */
    @Test
    public void longStreamKeepsPositions() {
        StringBuilder sb = new StringBuilder();
        // 3000 lines "line0" to "line2999", with CR LF after even numbers and LF after odd ones.
        for (int i = 0; i < 3000; i++) {
            sb.append("line").append(i).append(i % 2 == 0 ? "\r\n" : "\n");
        }
        // a source that hands out 7 characters at a time
        Reader src = new StringReader(sb.toString()) {
            public int read(char[] b, int o, int l) throws java.io.IOException {
                return super.read(b, o, Math.min(l, 7));
            }
        };
        XReader in = XReader.createReader(src);
        String last = null;
        String s;
        while ((s = in.readLine()) != null) {
            last = s;
        }
        assertEquals("line2999", last);
        assertEquals(3001, in.getLineNumber());
        in.back(1);                               // back over the last LF
        assertEquals(3000, in.getLineNumber());
        assertEquals(9, in.getColumnNumber());
        in.back(8);
        assertEquals("line2999", in.peekName());
        try {
            // The start of the text was dropped during refills, so top cannot return there and
            // throws.
            in.top();                             // the start was dropped
            fail();
        } catch (IllegalStateException e) {
        }
        XReader all = XReader.createReader(new StringReader(sb.toString()));
        all.setEnableAbandon(false);
        while (all.readLine() != null) {
        }
        all.top();
        assertEquals("line0", all.readLine());
        assertEquals(2, all.getLineNumber());
    }
}
