package com.belratia.common.lang;

/**
 * Rules of XML 1.0 names (Name, Nmtoken) and of names in namespaces
 * (NCName, and the prefix and local part of a qualified name).
 */
public final class XmlNames {

    private XmlNames() {
    }

    /**
     * Tells whether the text is an XML Name: a NameStartChar followed by NameChars.
     * Colons are allowed anywhere a NameChar is.
     * @param value the text
     * @return true if it is a Name
     */
    public static boolean isName(String value) {
        return isName(value, true);
    }

    /**
     * Tells whether the text is an unqualified name (NCName): a Name holding no colon.
     * @param value the text
     * @return true if it is an NCName
     */
    public static boolean isUnqualifiedName(String value) {
        return isName(value, false);
    }

    /**
     * Tells whether the text is an XML Nmtoken: one or more NameChars, so that it may
     * begin with a digit, '-' or '.'.
     * @param token the text
     * @return true if it is a Nmtoken
     */
    public static boolean isNmtoken(String token) {
        if (token == null || token.length() == 0) {
            return false;
        }
        for (int i = 0; i < token.length(); ) {
            int c = token.codePointAt(i);
            if (!XmlChars.isNameChar(c)) {
                return false;
            }
            i += Character.charCount(c);
        }
        return true;
    }

    /**
     * Returns the prefix of a qualified name, the text before its first colon.
     * @param qname the qualified name
     * @return the prefix, or null when the name has no colon
     */
    public static String getPrefix(String qname) {
        int k = qname.indexOf(':');
        return k < 0 ? null : qname.substring(0, k);
    }

    /**
     * Returns the local part of a qualified name, the text after its first colon.
     * @param qname the qualified name
     * @return the local part, or the whole name when it has no colon
     */
    public static String getLocalPart(String qname) {
        int k = qname.indexOf(':');
        return k < 0 ? qname : qname.substring(k + 1);
    }

    private static boolean isName(String value, boolean colonAllowed) {
        if (value == null || value.length() == 0) {
            return false;
        }
        boolean first = true;
        for (int i = 0; i < value.length(); ) {
            int c = value.codePointAt(i);
            if (c == ':' && !colonAllowed) {
                return false;
            }
            if (first ? !XmlChars.isNameStartChar(c) : !XmlChars.isNameChar(c)) {
                return false;
            }
            first = false;
            i += Character.charCount(c);
        }
        return true;
    }
}
