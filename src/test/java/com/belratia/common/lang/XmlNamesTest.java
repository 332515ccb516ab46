package com.belratia.common.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * XML 1.0 names against name tokens and namespace-qualified names.
 */
public class XmlNamesTest {

    @Test
    public void namesNmtokensAndQualifiedNames() {
        // A Name may not start with a digit, '-' or '.', a Nmtoken may.
        assertTrue(XmlNames.isName("_item-1.x"));
        assertFalse(XmlNames.isName("1item"));
        assertTrue(XmlNames.isNmtoken("1item"));
        assertTrue(XmlNames.isNmtoken("-.5"));
        assertFalse(XmlNames.isNmtoken("a b"));
        assertFalse(XmlNames.isName(""));
        assertTrue(XmlNames.isName("\u65e5\u4ed8"));
        // A colon is a name character, but not in an unqualified name.
        assertTrue(XmlNames.isName("xs:element"));
        assertFalse(XmlNames.isUnqualifiedName("xs:element"));
        assertTrue(XmlNames.isUnqualifiedName("xs"));
        // Prefix and local part split at the colon.
        assertEquals("xs", XmlNames.getPrefix("xs:element"));
        assertNull(XmlNames.getPrefix("element"));
        assertEquals("element", XmlNames.getLocalPart("xs:element"));
        assertEquals("p", XmlNames.getLocalPart("xmlns:p"));
        // White space as XML counts it.
        assertTrue(XmlChars.isSpace('\t'));
        assertFalse(XmlChars.isSpace('\u3000'));
    }
}
