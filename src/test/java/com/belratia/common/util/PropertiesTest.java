/*
 * Checks that makeSpecialChar turns brackets, CR, LF, <, &, >, %, * and backspace into decimal
 * character references while # and tab pass through unchanged. It also checks that
 * parseSpecialChar reverses the change, and that both methods return null for null.
 */
package com.belratia.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PropertiesTest {

    @Test
    public void specialCharsRoundTrip() {
        String raw = "a[b]\r\n<&>%*\b#\tz";
        String made = Properties.makeSpecialChar(raw);
        assertEquals("a&#91;b&#93;&#13;&#10;&#60;&#38;&#62;&#37;&#42;&#8;#\tz", made);
        assertEquals(raw, Properties.parseSpecialChar(made));

        // hexadecimal references, and a last one without ';' or text that is no reference, kept
        assertEquals("A,B;&#67", Properties.parseSpecialChar("&#x41;,&#X42;;&#67"));
        // Text that is not a well-formed numeric reference is kept exactly as it stands.
        assertEquals("&amp; &#zz; &#;", Properties.parseSpecialChar("&amp; &#zz; &#;"));
        assertNull(Properties.parseSpecialChar(null));
        assertNull(Properties.makeSpecialChar(null));
    }
}
