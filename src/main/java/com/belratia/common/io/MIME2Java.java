package com.belratia.common.io;

import java.nio.charset.Charset;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Maps encoding names between the IANA (MIME) form written in XML declarations and message
 * properties, e.g. "Shift_JIS", and the Java form the JDK streams use and report, e.g. "SJIS".
 * Names are matched without regard to case.
 */
public class MIME2Java {

    /**
     * Standard encodings: IANA name, Java name. The IANA names are listed in the encoding boxes in
     * this order.
     */
    private static final String[][] STANDARD = {
        {"UTF-8",        "UTF8"},
        {"UTF-16",       "UTF-16"},
        {"UTF-16BE",     "UnicodeBigUnmarked"},
        {"UTF-16LE",     "UnicodeLittleUnmarked"},
        {"US-ASCII",     "ASCII"},
        {"ISO-8859-1",   "ISO8859_1"},
        {"ISO-8859-2",   "ISO8859_2"},
        {"ISO-8859-3",   "ISO8859_3"},
        {"ISO-8859-4",   "ISO8859_4"},
        {"ISO-8859-5",   "ISO8859_5"},
        {"ISO-8859-6",   "ISO8859_6"},
        {"ISO-8859-7",   "ISO8859_7"},
        {"ISO-8859-8",   "ISO8859_8"},
        {"ISO-8859-9",   "ISO8859_9"},
        {"ISO-8859-13",  "ISO8859_13"},
        {"ISO-8859-15",  "ISO8859_15"},
        {"Shift_JIS",    "SJIS"},
        {"Windows-31J",  "MS932"},
        {"EUC-JP",       "EUC_JP"},
        {"ISO-2022-JP",  "ISO2022JP"},
        {"EUC-KR",       "EUC_KR"},
        {"ISO-2022-KR",  "ISO2022KR"},
        {"GB2312",       "EUC_CN"},
        {"GBK",          "GBK"},
        {"GB18030",      "GB18030"},
        {"Big5",         "Big5"},
        {"KOI8-R",       "KOI8_R"},
        {"windows-1250", "Cp1250"},
        {"windows-1251", "Cp1251"},
        {"windows-1252", "Cp1252"},
        {"windows-1253", "Cp1253"},
        {"windows-1254", "Cp1254"},
        {"windows-1257", "Cp1257"},
    };

    /**
     * Further IANA names and aliases that map to a Java name: alias, Java name.
     */
    private static final String[][] ALIASES = {
        {"UTF8",            "UTF8"},
        {"ASCII",           "ASCII"},
        {"ISO_8859-1",      "ISO8859_1"},
        {"ISO-LATIN-1",     "ISO8859_1"},
        {"LATIN1",          "ISO8859_1"},
        {"L1",              "ISO8859_1"},
        {"ISO-IR-100",      "ISO8859_1"},
        {"CP819",           "ISO8859_1"},
        {"IBM819",          "ISO8859_1"},
        {"CSISOLATIN1",     "ISO8859_1"},
        {"SHIFT-JIS",       "SJIS"},
        {"MS_KANJI",        "SJIS"},
        {"CSSHIFTJIS",      "SJIS"},
        {"X-SJIS",          "SJIS"},
        {"CP932",           "MS932"},
        {"WINDOWS-932",     "MS932"},
        {"X-EUC-JP",        "EUC_JP"},
        {"CSEUCPKDFMTJAPANESE", "EUC_JP"},
        {"CSISO2022JP",     "ISO2022JP"},
        {"CSEUCKR",         "EUC_KR"},
        {"CSGB2312",        "EUC_CN"},
        {"CSBIG5",          "Big5"},
        {"CSKOI8R",         "KOI8_R"},
    };

    /** upper-cased IANA name or alias to Java name */
    private static final Hashtable<String, String> IANA2JAVA = new Hashtable<String, String>();

    /** upper-cased Java name to IANA name */
    private static final Hashtable<String, String> JAVA2IANA = new Hashtable<String, String>();

    static {
        for (int i = 0; i < STANDARD.length; i++) {
            IANA2JAVA.put(STANDARD[i][0].toUpperCase(Locale.ENGLISH), STANDARD[i][1]);
            JAVA2IANA.put(STANDARD[i][1].toUpperCase(Locale.ENGLISH), STANDARD[i][0]);
        }
        for (int i = 0; i < ALIASES.length; i++) {
            IANA2JAVA.put(ALIASES[i][0].toUpperCase(Locale.ENGLISH), ALIASES[i][1]);
        }
    }

    private MIME2Java() {
    }

    /**
     * Converts an IANA encoding name to the Java name, e.g. "Shift_JIS" to "SJIS". A name not in
     * the table that the JDK still supports is returned as it is.
     *
     * @param mimeCharsetName IANA encoding name, may be null
     * @return the Java name, or null when the name is null or no known encoding
     */
    public static String convert(String mimeCharsetName) {
        if (mimeCharsetName == null) {
            return null;
        }
        String s = IANA2JAVA.get(mimeCharsetName.toUpperCase(Locale.ENGLISH));
        if (s != null) {
            return s;
        }
        return isSupported(mimeCharsetName) ? mimeCharsetName : null;
    }

    /**
     * Converts a Java encoding name, such as a reader or writer reports, to its IANA name, e.g.
     * "UTF8" to "UTF-8". An IANA name of the table is returned in its standard spelling; any other
     * name the JDK supports gives the JDK's canonical name.
     *
     * @param encoding Java encoding name, may be null
     * @return the IANA name, or null when the name is null or no known encoding
     */
    public static String reverse(String encoding) {
        if (encoding == null) {
            return null;
        }
        String upper = encoding.toUpperCase(Locale.ENGLISH);
        String s = JAVA2IANA.get(upper);
        if (s != null) {
            return s;
        }
        String java = IANA2JAVA.get(upper);
        if (java != null) {
            return JAVA2IANA.get(java.toUpperCase(Locale.ENGLISH));
        }
        if (isSupported(encoding)) {
            String name = Charset.forName(encoding).name();
            s = JAVA2IANA.get(convertOrSelf(name).toUpperCase(Locale.ENGLISH));
            return s != null ? s : name;
        }
        return null;
    }

    /**
     * @return the IANA names of the standard encodings, for the encoding boxes (a new array)
     */
    public static String[] getAllStandardEncoding() {
        String[] names = new String[STANDARD.length];
        for (int i = 0; i < STANDARD.length; i++) {
            names[i] = STANDARD[i][0];
        }
        return names;
    }

    /**
     * @return the IANA name of the platform's default encoding, or "UTF-8" when it has none
     */
    public static String getDefaultStandardEncoding() {
        String s = reverse(Charset.defaultCharset().name());
        return s != null ? s : "UTF-8";
    }

    private static String convertOrSelf(String name) {
        String s = IANA2JAVA.get(name.toUpperCase(Locale.ENGLISH));
        return s != null ? s : name;
    }

    private static boolean isSupported(String name) {
        try {
            return Charset.isSupported(name);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
