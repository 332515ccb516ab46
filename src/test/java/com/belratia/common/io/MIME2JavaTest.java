/*
 * Checks both directions of the encoding name map: convert turns an IANA name, given in any letter
 * case, into the Java name. reverse turns the name a Java writer reports back into the IANA
 * spelling.
 */
package com.belratia.common.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;

import org.junit.Test;

public class MIME2JavaTest {

    @Test
    public void encodingNameBothWays() throws Exception {
        String java = MIME2Java.convert("shift_jis");
        assertEquals("SJIS", java);
        // the name a writer reports comes back as the IANA name
        OutputStreamWriter w = new OutputStreamWriter(new ByteArrayOutputStream(), java);
        assertEquals("Shift_JIS", MIME2Java.reverse(w.getEncoding()));
        assertEquals("UTF-8", MIME2Java.reverse(
                new OutputStreamWriter(new ByteArrayOutputStream(), MIME2Java.convert("UTF-8")).getEncoding()));
        // A name the table does not know gives null rather than an exception.
        assertNull(MIME2Java.convert("no-such-encoding"));
    }
}
