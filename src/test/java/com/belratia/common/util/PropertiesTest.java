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

        // hexadecimal references, a last one without ';', and text that is no reference
        assertEquals("A,B;C", Properties.parseSpecialChar("&#x41;,&#X42;;&#67"));
        assertEquals("&amp; &#zz; &#;", Properties.parseSpecialChar("&amp; &#zz; &#;"));
        assertNull(Properties.parseSpecialChar(null));
        assertNull(Properties.makeSpecialChar(null));
    }
}
