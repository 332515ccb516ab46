/*
 * Runs divided Mapping2 mappings over a one-field CSV map and a one-line input with various
 * division properties, and compares each return code with an AppMessage code; a second test builds
 * DivisionProperties straight from a MappingInfo to read the parsed size limit. The CSV and
 * FIX_FLAT strings are valid bases, and each case changes them by a single text replacement so
 * that one assertion covers one fault. All files go in the per-test temporary folder, and reused
 * names are simply overwritten by the next write.
 */
package com.belratia.msg.division;

import static org.junit.Assert.assertEquals;

import com.belratia.common.log.AppMessage;
import com.belratia.common.util.MappingInfo;
import com.belratia.map.MappingProcessor2;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The division properties file is read and checked before anything is divided or mapped.
 */
public class DivisionPropertiesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Valid CSV base: a 1k limit, which is 1024 bytes by the suffix test below, and key column 1;
     * each replacement target such as "= 1k" or "index.top = 1" occurs only once in it.
     */
    private static final String CSV = "input.filesize = 1k\n"
            + "input.msgtype = CSV\ninput.encoding = UTF-8\n"
            + "output.msgtype = CSV\noutput.encoding = UTF-8\n"
            + "input.csv.key.index.top = 1\n";

    /**
     * FIX_FLAT base of six-byte records keyed by two bytes from position 1; it is only used with
     * its record length or key index altered.
     */
    private static final String FIX_FLAT = "input.filesize = 1k\n"
            + "input.msgtype = FIX_FLAT\ninput.encoding = US-ASCII\n"
            + "output.msgtype = FIX_FLAT\noutput.encoding = US-ASCII\n"
            + "input.fixflat.record.length = 6\n"
            + "input.fixflat.key.index.top = 1\n"
            + "input.fixflat.key.length.top = 2\n";

    private File write(String name, String text) throws IOException {
        File f = new File(tmp.getRoot(), name);
        // Every text written here is ASCII, so ISO-8859-1 gives the same bytes as any
        // ASCII-compatible encoding.
        Files.write(f.toPath(), text.getBytes("ISO-8859-1"));
        return f;
    }

    /** The return code of a divided mapping through Mapping2 with these division properties. */
    private int run(String props) throws IOException {
        // One field a, copied from IN to OUT; the map declares no encoding for either message.
        File map = write("m.map", "[MSGDECL]\nname = IN\ntype = CSV\ndirection = INPUT\n<!FIELD a>\n"
                + "[MSGDECL]\nname = OUT\ntype = CSV\ndirection = OUTPUT\n<!FIELD a>\n"
                + "[SCRIPT]\nOUT/a[] = IN/a[];\n");
        File in = write("in.csv", "x\n");
        File out = new File(tmp.getRoot(), "out.csv");
        // A null props names a file that is never written, which is how the not-found code is
        // reached.
        String divProps = props == null ? new File(tmp.getRoot(), "none.properties").getPath()
                : write("div.properties", props).getPath();
        // The code is returned without an assertion so that each caller can expect a different
        // AppMessage code.
        return MappingProcessor2.createMappingProcessor2().execMapping(map.getPath(), in.getPath(),
                null, divProps, out.getPath(), null, true, null, false);
    }

    /**
     * A missing required key, a non-number where a number is needed, key lists that do not pair
     * up, and an unknown message type or encoding are refused as an abnormal properties file;
     * no output is written.
     */
    @Test
    public void faultyPropertiesAreRefused() throws Exception {
        int abnormal = AppMessage.IO_DIVIDEPROP_ABNORMAL.getCode();
        // The unaltered base must pass, which shows that each later failure comes from its own
        // replacement; out.csv is then deleted so that the final exists check sees only what the
        // refused runs wrote.
        assertEquals(0, run(CSV));
        new File(tmp.getRoot(), "out.csv").delete();

        assertEquals("no input.msgtype", abnormal, run(CSV.replace("input.msgtype = CSV\n", "")));
        assertEquals("no key column", abnormal, run(CSV.replace("input.csv.key.index.top = 1\n", "")));
        assertEquals("key column not a number", abnormal, run(CSV.replace("index.top = 1", "index.top = one")));
        // Only k and m count as suffixes, so "1g" is not a number.
        assertEquals("file size not a number", abnormal, run(CSV.replace("= 1k", "= 1g")));
        assertEquals("record length not a number", abnormal,
                run(FIX_FLAT.replace("record.length = 6", "record.length = six")));
        // Two key indexes against a single key length do not pair up.
        assertEquals("two key fields, one length", abnormal,
                run(FIX_FLAT.replace("key.index.top = 1", "key.index.top = 1,3")));
        assertEquals("unknown message type", abnormal, run(CSV.replace("output.msgtype = CSV", "output.msgtype = TSV")));
        assertEquals("unknown encoding", abnormal, run(CSV.replace("input.encoding = UTF-8", "input.encoding = NO-SUCH")));
        assertEquals(false, new File(tmp.getRoot(), "out.csv").exists());

        // The properties path does not exist, which gives a code of its own rather than the
        // abnormal one.
        assertEquals(AppMessage.IO_DIVIDEPROP_NOT_FOUND.getCode(), run(null));
    }

    /** The size limit takes a byte count, or kilobytes or megabytes with a k or m suffix. */
    @Test
    public void fileSizeTakesKiloAndMegaSuffixes() throws Exception {
        // DivisionProperties reads the file named in the MappingInfo when it is constructed, so
        // resetting the path and constructing again reads the next file.
        MappingInfo info = new MappingInfo();
        info.setDoDivide(true);
        info.setDividePropFilePath(write("a.properties", CSV.replace("= 1k", "= 300")).getPath());
        assertEquals(300L, new DivisionProperties(info).getFileSize());
        info.setDividePropFilePath(write("b.properties", CSV.replace("= 1k", "= 2K")).getPath());
        // The suffix is taken in either case: 2K is 2 * 1024 = 2048.
        assertEquals(2048L, new DivisionProperties(info).getFileSize());
        info.setDividePropFilePath(write("c.properties", CSV.replace("= 1k", "= 3m")).getPath());
        // 3m is 3 * 1024 * 1024 = 3145728 bytes.
        assertEquals(3L * 1024 * 1024, new DivisionProperties(info).getFileSize());
        assertEquals(true, info.isDoDivide());
    }
}
