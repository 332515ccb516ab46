package com.belratia.map;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Test helper: the [MSGDECL] sections the mapping tests combine into map files, and small
 * writers for the files they read.
 */
final class MapTexts {

    private MapTexts() {
    }

    /** A CSV message with a header line: id, item, qty (an int). */
    static String csv(String name, String direction) {
        return "[MSGDECL]\nname=" + name + "\ntype=CSV\ndirection=" + direction + "\n"
                + "encoding=UTF-8\nwithhead=YES\n"
                + "<!FIELD id>\n<!FIELD item>\n<!FIELD qty>\n<DATA field=\"qty\" type=\"int\"\\>\n";
    }

    /** An XML message whose schema is a DTD: orders/order[@id]/(item, qty). */
    static String xml(String name, String direction) {
        return "[MSGDECL]\nname=" + name + "\ntype=XML\ndirection=" + direction + "\n"
                + "encoding=UTF-8\n"
                + "<!ELEMENT orders (order*)>\n"
                + "<!ATTLIST orders shop CDATA #IMPLIED>\n"
                + "<!ELEMENT order (item, qty)>\n"
                + "<!ATTLIST order id CDATA #REQUIRED>\n"
                + "<!ELEMENT item (#PCDATA)>\n"
                + "<!ELEMENT qty (#PCDATA)>\n";
    }

    /** A fixed-length message: a head record (H + date) then detail records (D + item + qty). */
    static String fix(String name, String direction) {
        return "[MSGDECL]\nname=" + name + "\ntype=FIX\ndirection=" + direction + "\n"
                + "encoding=US-ASCII\nid1_start=1\nid1_size=1\n"
                + "<!RECORD file (head,detail*)>\n"
                + "<!RECORD head (kind,date)>\n<!FIELD kind>\n<!FIELD date>\n"
                + "<!RECORD detail (kind,item,qty)>\n<!FIELD kind>\n<!FIELD item>\n<!FIELD qty>\n"
                + "<DATA record=\"file\" rec_type=\"normal\" lrecl=\"0\" condition=\"true\"\\>\n"
                + "<DATA record=\"head\" rec_type=\"normal\" lrecl=\"9\" condition=\"ID1='H'\"\\>\n"
                + "<DATA field=\"kind\" size=\"1\"\\>\n<DATA field=\"date\" size=\"8\"\\>\n"
                + "<DATA record=\"detail\" rec_type=\"normal\" lrecl=\"9\" condition=\"ID1='D'\"\\>\n"
                + "<DATA field=\"kind\" size=\"1\"\\>\n"
                + "<DATA field=\"item\" size=\"5\" fillchar=\"half-space\"\\>\n"
                + "<DATA field=\"qty\" size=\"3\" type=\"int\" justified=\"right\" fillchar=\"zero\"\\>\n";
    }

    /** An XSD message, the schema inline: orders[@date]/order*(item, qty). */
    static String xsd(String name, String direction) {
        return "[MSGDECL]\nname=" + name + "\ntype=XSD\ndirection=" + direction + "\n"
                + "encoding=UTF-8\nschemaPrefix=xsd\n"
                + "<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n"
                + " <xsd:element name=\"orders\">\n"
                + "  <xsd:complexType>\n"
                + "   <xsd:sequence>\n"
                + "    <xsd:element name=\"order\" maxOccurs=\"unbounded\">\n"
                + "     <xsd:complexType>\n"
                + "      <xsd:sequence>\n"
                + "       <xsd:element name=\"item\" type=\"xsd:string\"/>\n"
                + "       <xsd:element name=\"qty\" type=\"xsd:int\"/>\n"
                + "      </xsd:sequence>\n"
                + "     </xsd:complexType>\n"
                + "    </xsd:element>\n"
                + "   </xsd:sequence>\n"
                + "   <xsd:attribute name=\"date\" type=\"xsd:string\"/>\n"
                + "  </xsd:complexType>\n"
                + " </xsd:element>\n"
                + "</xsd:schema>\n";
    }

    /** CSV in, XML out; the parameter "shop" goes to orders/@shop. */
    static final String CSV_TO_XML = csv("IN", "INPUT") + xml("OUT", "OUTPUT")
            + "[SCRIPT]\n"
            + "OUT/orders/@shop = shop;\n"
            + "OUT/orders/order[]/@id = IN/id[];\n"
            + "OUT/orders/order[]/item = IN/item[];\n"
            + "OUT/orders/order[]/qty = IN/qty[];\n";

    /** FIX in, XSD out: the head's date and each detail's item and qty. */
    static final String FIX_TO_XSD = fix("IN", "INPUT") + xsd("OUT", "OUTPUT")
            + "[SCRIPT]\n"
            + "OUT/orders/@date = IN/file/head/date;\n"
            + "OUT/orders/order[]/item = IN/file/detail[]/item;\n"
            + "OUT/orders/order[]/qty = IN/file/detail[]/qty;\n";

    static final String FIX_DATA = "H20240105Dpen  002Dink  010";

    static final String CSV_DATA = "id,item,qty\nA1,pen,2\nB2,ink,5\n";

    static final String XML_DATA = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<orders><order id=\"A1\"><item>pen</item><qty>2</qty></order>"
            + "<order id=\"B2\"><item>ink</item><qty>5</qty></order></orders>\n";

    static File write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** The XML text with the whitespace between tags removed. */
    static String flat(File file) throws IOException {
        return read(file).replaceAll(">\\s+<", "><").trim();
    }
}
