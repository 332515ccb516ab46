package com.belratia.common.lang;

/**
 * Character classes of XML 1.0 (Fifth Edition): white space and the characters
 * allowed in names and name tokens.
 */
public final class XmlChars {

    private XmlChars() {
    }

    /**
     * Tells whether the character is XML white space (S ::= (#x20 | #x9 | #xD | #xA)+).
     * @param c the character
     * @return true for a space, tab, carriage return or line feed
     */
    public static boolean isSpace(char c) {
        return c == ' ' || c == '\t' || c == '\r' || c == '\n';
    }

    /**
     * Tells whether the code point may start an XML name (NameStartChar, the colon included).
     * @param c the code point
     * @return true if a name may start with it
     */
    public static boolean isNameStartChar(int c) {
        return c == ':' || (c >= 'A' && c <= 'Z') || c == '_' || (c >= 'a' && c <= 'z')
            || (c >= 0xC0 && c <= 0xD6) || (c >= 0xD8 && c <= 0xF6)
            || (c >= 0xF8 && c <= 0x2FF) || (c >= 0x370 && c <= 0x37D)
            || (c >= 0x37F && c <= 0x1FFF) || (c >= 0x200C && c <= 0x200D)
            || (c >= 0x2070 && c <= 0x218F) || (c >= 0x2C00 && c <= 0x2FEF)
            || (c >= 0x3001 && c <= 0xD7FF) || (c >= 0xF900 && c <= 0xFDCF)
            || (c >= 0xFDF0 && c <= 0xFFFD) || (c >= 0x10000 && c <= 0xEFFFF);
    }

    /**
     * Tells whether the code point may stand in an XML name after its first character (NameChar).
     * @param c the code point
     * @return true if a name or name token may hold it
     */
    public static boolean isNameChar(int c) {
        return isNameStartChar(c) || c == '-' || c == '.' || (c >= '0' && c <= '9')
            || c == 0xB7 || (c >= 0x300 && c <= 0x36F) || (c >= 0x203F && c <= 0x2040);
    }
}
