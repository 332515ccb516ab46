/*
 * Runs whole mappings through the Mapping2 API on files in a temporary folder, then checks the
 * output text or database rows and the returned AppMessage code. The map helper writes the map
 * text to a new temporary file and calls the eight-argument execMapping with no table file and no
 * log; mapNormally adds the input file and asserts a normal end. Map and data texts come from
 * MapTexts, and each test pairs two message kinds (CSV, XML, FIX, XSD, RDB) with a script that
 * copies fields between them. Error cases expect a specific code, and no output file left behind.
 */
package com.belratia.map;

import static com.belratia.map.MapTexts.CSV_DATA;
import static com.belratia.map.MapTexts.CSV_TO_XML;
import static com.belratia.map.MapTexts.FIX_DATA;
import static com.belratia.map.MapTexts.FIX_TO_XSD;
import static com.belratia.map.MapTexts.XML_DATA;
import static com.belratia.map.MapTexts.csv;
import static com.belratia.map.MapTexts.fix;
import static com.belratia.map.MapTexts.flat;
import static com.belratia.map.MapTexts.read;
import static com.belratia.map.MapTexts.write;
import static com.belratia.map.MapTexts.xml;
import static com.belratia.map.MapTexts.xsd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belratia.common.log.AppMessage;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Mapping2 API: MappingProcessor2.createMappingProcessor2().execMapping(...) maps an input
 * file to an output file by a map file and returns an AppMessage code.
 */
public class Mapping2Test {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The code a successful run returns; each normal-end assertion compares against it.
     */
    private static final int OK = AppMessage.NORMAL_EXIT.getCode();

    /** The 8-argument form: map, input, table file, output, log, overwrite log, params, postscript. */
    private int map(String map, File in, File out, String... params) throws Exception {
        // Each call writes the map into its own new temporary file, so a test that maps more than
        // once never reuses a map file.
        File mapFile = write(tmp.newFile(), map);
        return MappingProcessor2.createMappingProcessor2().execMapping(mapFile.getPath(),
                in.getPath(), null, out.getPath(), null, true, params, false);
    }

    /** Maps inText, written to the file inName, into the file outName, checks a normal end and gives that file. */
    private File mapNormally(String map, String inName, String inText, String outName, String... params)
            throws Exception {
        // The output file is only named here; the mapping run creates it.
        File out = new File(tmp.getRoot(), outName);
        assertEquals(OK, map(map, write(tmp.newFile(inName), inText), out, params));
        return out;
    }

    /** The example map shipped beside the README turns its CSV into XML. */
    @Test
    public void csvToXmlWithTheExampleMap() throws Exception {
        File in = new File(tmp.getRoot(), "orders.csv");
        // The example input is copied into the temporary folder from a path relative to the
        // working directory, so the output lands beside it.
        Files.copy(new File("examples/orders.csv").toPath(), in.toPath());
        File out = new File(tmp.getRoot(), "orders.xml");
        int rc = MappingProcessor2.createMappingProcessor2().execMapping("examples/csv2xml.map",
                in.getPath(), null, out.getPath(), null, true, new String[] {"shop=Tokyo"}, false);
        assertEquals(OK, rc);
        // flat removes whitespace between tags, so indentation does not matter; the assertion
        // message prints the actual output on failure.
        assertTrue(flat(out), flat(out).contains("<orders shop=\"Tokyo\"><order id=\"A1\"><item>pen</item>"
                + "<qty>2</qty></order><order id=\"B2\"><item>ink</item><qty>5</qty></order>"
                + "<order id=\"C3\"><item>cap</item><qty>12</qty></order></orders>"));
    }

    @Test
    public void xmlToCsv() throws Exception {
        File out = mapNormally(xml("IN", "INPUT") + csv("OUT", "OUTPUT")
                + "[SCRIPT]\n"
                + "OUT/id[] = IN/orders/order[]/@id;\n"
                + "OUT/item[] = IN/orders/order[]/item;\n"
                + "OUT/qty[] = IN/orders/order[]/qty;\n",
                "in.xml", XML_DATA, "out.csv");
        // CRLF line ends are turned into LF and trailing whitespace trimmed before comparing with
        // CSV_DATA. The output carries the same header line because the output message declares
        // withhead=YES.
        assertEquals(CSV_DATA, read(out).replace("\r\n", "\n").trim() + "\n");
    }

    @Test
    public void fixToXsd() throws Exception {
        // FIX_DATA holds 9-character records with no line breaks: H and an 8-digit date, then D, a
        // 5-character item padded with spaces and a zero-filled 3-digit qty. So item keeps its
        // padding ("pen  "), and qty 002 reads as 2.
        File out = mapNormally(FIX_TO_XSD, "in.txt", FIX_DATA, "out.xml");
        assertTrue(flat(out), flat(out).contains("<orders date=\"20240105\"><order><item>pen  </item>"
                + "<qty>2</qty></order><order><item>ink  </item><qty>10</qty></order></orders>"));
    }

    @Test
    public void xsdToFix() throws Exception {
        File out = mapNormally(xsd("IN", "INPUT") + fix("OUT", "OUTPUT")
                + "[SCRIPT]\n"
                + "OUT/file/head/kind = \"H\";\n"
                + "OUT/file/head/date = IN/orders/@date;\n"
                + "OUT/file/detail[]/item = IN/orders/order[]/item;\n"
                + "OUT/file/detail[]/qty = IN/orders/order[]/qty;\n"
                + "OUT/file/detail[]/kind = \"D\";\n",
                "in.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                        + "<orders date=\"20240105\"><order><item>pen</item><qty>2</qty></order>"
                        + "<order><item>ink</item><qty>10</qty></order></orders>\n",
                "out.txt");
        // The reverse direction: items are padded with spaces to 5 characters and qty is
        // right-justified with zeros to 3, giving Dpen  002 and Dink  010 after the head record
        // H20240105.
        assertEquals("H20240105Dpen  002Dink  010", read(out));
    }

    /** An RDB output message inserts the CSV rows into a table (embedded H2). */
    @Test
    public void csvToRdbTable() throws Exception {
        // A file-based H2 database in the temporary folder; the orders table is created before the
        // run, because the RDB message inserts into it.
        String url = "jdbc:h2:" + new File(tmp.getRoot(), "db").getAbsolutePath();
        try (Connection c = DriverManager.getConnection(url, "sa", "")) {
            c.createStatement().execute("CREATE TABLE orders(id VARCHAR(10), item VARCHAR(10), qty INT)");
        }
        // The jdbc.driver system property names the H2 driver for the run; finally clears it so
        // later tests do not see it.
        System.setProperty("jdbc.driver", "org.h2.Driver");
        int rc;
        try {
            // The DB message's T1 schema inserts id, item and qty into orders, and the script
            // fills each column from the CSV column of the same name.
            rc = map(csv("IN", "INPUT")
                    + "[MSGDECL]\nname = DB\ntype = RDB\ndirection = OUTPUT\n"
                    + "connect = " + url + "\nuser = sa\n"
                    + "<!TABLE T1 (INSERT id, item, qty TO orders)>\n"
                    + "[SCRIPT]\n"
                    + "DB/T1/id[] = IN/id[];\n"
                    + "DB/T1/item[] = IN/item[];\n"
                    + "DB/T1/qty[] = IN/qty[];\n",
                    write(tmp.newFile("in.csv"), CSV_DATA), new File(tmp.getRoot(), "none"));
        } finally {
            System.clearProperty("jdbc.driver");
        }
        assertEquals(OK, rc);
        // Rows are read back ordered by id and joined as id,item,qty; so both data rows, and not
        // the header line, must have been inserted.
        StringBuilder rows = new StringBuilder();
        try (Connection c = DriverManager.getConnection(url, "sa", "");
                Statement st = c.createStatement();
                ResultSet rs = st.executeQuery("SELECT id, item, qty FROM orders ORDER BY id")) {
            while (rs.next()) {
                rows.append(rs.getString(1)).append(',').append(rs.getString(2)).append(',')
                        .append(rs.getInt(3)).append(';');
            }
        }
        assertEquals("A1,pen,2;B2,ink,5;", rows.toString());
    }

    /** The 9-argument form with a log file: the run's log is written there. */
    @Test
    public void logFileIsWrittenWhereNamed() throws Exception {
        File mapFile = write(tmp.newFile("m.map"), CSV_TO_XML);
        File log = new File(tmp.getRoot(), "run.log");
        int rc = MappingProcessor2.createMappingProcessor2().execMapping(mapFile.getPath(),
                write(tmp.newFile("in.csv"), CSV_DATA).getPath(), null,
                new File(tmp.getRoot(), "out.xml").getPath(), log.getPath(), true,
                new String[] {"shop=x"}, false, false);
        assertEquals(OK, rc);
        assertTrue(log.isFile());
        // The written log has to mention the map file's path.
        assertTrue(read(log), read(log).contains(mapFile.getPath()));
    }

    /**
     * A missing or malformed map file, a missing input file and a main message (named by the
     * table file) that the map does not declare each end with their AppMessage code.
     */
    @Test
    public void errorsReturnTheirAppMessageCodes() throws Exception {
        File in = write(tmp.newFile("in.csv"), CSV_DATA);
        File out = new File(tmp.getRoot(), "out.xml");
        Mapping2 api = MappingProcessor2.createMappingProcessor2();

        // A map path that does not exist gives MAPFILE_NOT_FOUND.
        assertEquals(AppMessage.MAPFILE_NOT_FOUND.getCode(), api.execMapping(
                new File(tmp.getRoot(), "no.map").getPath(), in.getPath(), null, out.getPath(),
                null, true, new String[] {"shop=x"}, false));
        // The map's unknown section [NOSUCH] makes its content illegal.
        assertEquals(AppMessage.MAPFILE_CONTENT_ILLEGAL.getCode(),
                map("[MSGDECL]\nname = IN\ntype = CSV\n[NOSUCH]\n", in, out));
        assertEquals(AppMessage.IO_INFILE_NOT_FOUND.getCode(),
                map(CSV_TO_XML, new File(tmp.getRoot(), "no.csv"), out, "shop=x"));

        // The table file names NOSUCH as the main message, but CSV_TO_XML declares only IN and
        // OUT, so the run ends with IO_TABLE_INFILE_ABNORMAL.
        File mapFile = write(tmp.newFile("m.map"), CSV_TO_XML);
        File table = write(tmp.newFile("table.txt"), "NOSUCH, *\n");
        assertEquals(AppMessage.IO_TABLE_INFILE_ABNORMAL.getCode(), api.execMapping(
                mapFile.getPath(), in.getPath(), table.getPath(), out.getPath(), null, true,
                new String[] {"shop=x"}, false));
        // None of the failing runs may leave the output file behind.
        assertTrue(!out.exists());
    }
}
