package com.belratia.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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

    @Test
    public void repleaceKeepsPlaceAppendAddsAndNullFallsToDefault() {
        Properties ps = new Properties();
        ps.append("name", "In");
        ps.append("encoding", null);
        ps.append("type", "CSV");
        ps.repleace("name", "Out");
        ps.repleace("direction", "OUTPUT");
        ps.append("type", "XML");

        assertEquals(5, ps.getSize());
        assertEquals("name", ps.getName(0));
        assertEquals("Out", ps.getValue(0));
        assertEquals("direction", ps.getName(3));
        // the first entry of a name wins
        assertEquals("CSV", ps.getValue("type"));
        // a null value and a missing name both give the default
        assertTrue(ps.contain("encoding"));
        assertEquals("UTF-8", ps.getValue("encoding", "UTF-8"));
        assertFalse(ps.contain("url"));
        assertEquals("x", ps.getValue("url", "x"));
        assertNull(ps.getValue("url"));

        Properties copy = ps.cloneProperties();
        copy.repleace("name", "Copy");
        ps.removeAll();
        assertEquals(0, ps.getSize());
        assertEquals("Copy", copy.getValue("name"));
        assertEquals(5, copy.getSize());
    }
}
