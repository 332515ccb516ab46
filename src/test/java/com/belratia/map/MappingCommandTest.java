/*
 * Checks the two command-line front ends: ArgumentAnalyzer reads "-" options and ArgumentAnalyzer2
 * reads "/" options, each filling a MappingInfo that MappingProcessor2.execMapping(logger,
 * mapInfo) then runs. setUp gives each test a fresh API logger, its MappingInfo and a CSV_TO_XML
 * map file. tearDown drops the logger and clears the static add-decimal-zero flag; the folder
 * tests reset the static folder flag themselves, since both flags outlive a single run. main is
 * started in a child JVM and must stop at the pass-file check, and analyzeCode turns a refused
 * argument list into its BizTranException status code.
 */
package com.belratia.map;

import static com.belratia.map.MapTexts.CSV_DATA;
import static com.belratia.map.MapTexts.CSV_TO_XML;
import static com.belratia.map.MapTexts.flat;
import static com.belratia.map.MapTexts.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belratia.common.log.AppMessage;
import com.belratia.common.log.BizTranException;
import com.belratia.common.log.Logger;
import com.belratia.common.log.LoggerFactory;
import com.belratia.common.log.WriterMode;
import com.belratia.common.util.MappingInfo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The commands MappingProcessor ("-" options, ArgumentAnalyzer) and MappingProcessor2 ("/"
 * options, ArgumentAnalyzer2): main stops at the pass-file check; behind it the analysed
 * arguments drive execMapping(logger, mapInfo).
 */
public class MappingCommandTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final int OK = AppMessage.NORMAL_EXIT.getCode();

    private Logger logger;
    /**
     * Taken from the logger in setUp; the analysers write the parsed arguments into it.
     */
    private MappingInfo mapInfo;
    private File mapFile;

    @Before
    public void setUp() throws IOException {
        // The API logger writes only the log named by the arguments.
        LoggerFactory.deleteLogger();
        logger = LoggerFactory.getAPILogger();
        mapInfo = logger.getMappingInfo();
        mapFile = write(tmp.newFile("m.map"), CSV_TO_XML);
    }

    @After
    public void tearDown() {
        LoggerFactory.deleteLogger();
        // The flag is static and the /ad runs set it, so it is cleared after every test, whatever
        // the outcome.
        MappingProcessor2.setIsAddDecimalZero(false);
    }

    /** Runs main of the class in a child JVM; returns the exit code, stderr in err[0]. */
    private int runMain(Class<?> main, String[] err, String... args) throws Exception {
        List<String> cmd = new ArrayList<String>();
        // The child runs with the same java executable and class path as the running tests.
        cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        // The child's home and its working directory both point into the temporary folder.
        cmd.add("-Duser.home=" + tmp.getRoot());
        // stderr is read back as UTF-8 below, so the child is told to write it in that encoding.
        cmd.add("-Dsun.stderr.encoding=UTF-8");
        cmd.add(main.getName());
        for (String a : args) {
            cmd.add(a);
        }
        File errFile = new File(tmp.getRoot(), "stderr.txt");
        // stderr and stdout go to files rather than pipes, so a child that writes a lot cannot
        // block on a full pipe while waitFor waits.
        Process p = new ProcessBuilder(cmd).directory(tmp.getRoot())
                .redirectError(errFile).redirectOutput(new File(tmp.getRoot(), "stdout.txt")).start();
        // waitFor returns false if the child is still running after 60 seconds; the assertion
        // stops the test there, before exitValue, which would throw for a running process.
        assertTrue("child JVM did not end", p.waitFor(60, TimeUnit.SECONDS));
        err[0] = new String(Files.readAllBytes(errFile.toPath()), StandardCharsets.UTF_8);
        return p.exitValue();
    }

    @Test
    public void mainRefusesAtThePassFileCheck() throws Exception {
        File in = write(tmp.newFile("in.csv"), CSV_DATA);
        File out = new File(tmp.getRoot(), "out.xml");
        String[] err = new String[1];

        // MappingProcessor takes the map file first and "-" options, while MappingProcessor2 takes
        // "/m:" and the other slash options. Both must exit with PASSFILE_NOT_FOUND and print its
        // message.
        int rc = runMain(MappingProcessor.class, err,
                mapFile.getPath(), "-i", in.getPath(), "-o", out.getPath(), "shop=x");
        assertEquals(AppMessage.PASSFILE_NOT_FOUND.getCode(), rc);
        assertTrue(err[0], err[0].contains(AppMessage.PASSFILE_NOT_FOUND.getMessage()));

        rc = runMain(MappingProcessor2.class, err,
                "/m:" + mapFile.getPath(), "/i:" + in.getPath(), "/o:" + out.getPath(), "shop=x");
        assertEquals(AppMessage.PASSFILE_NOT_FOUND.getCode(), rc);
        assertTrue(err[0], err[0].contains(AppMessage.PASSFILE_NOT_FOUND.getMessage()));
        // Neither run gets past the check, so out.xml is never written.
        assertFalse(out.exists());
    }

    /** "-i", "-oNAME", "-lp" and a parameter: one file mapped, the log appended to. */
    @Test
    public void dashArgumentsMapOneFile() throws Exception {
        File in = write(tmp.newFile("in.csv"), CSV_DATA);
        File out = new File(tmp.getRoot(), "out.xml");
        File log = write(tmp.newFile("run.log"), "earlier run\n");
        // "-oOUT" names the output message OUT, the next argument is the output path, and "-lp"
        // sets the log to append mode, as the write-mode assertion shows.
        new ArgumentAnalyzer().analyze(new String[] {mapFile.getPath(), "-i", in.getPath(),
            "-oOUT", out.getPath(), "-lp", log.getPath(), "shop=Kobe"}, mapInfo);
        assertEquals("OUT", mapInfo.getOutputMsg());
        assertEquals(WriterMode.APPEND, mapInfo.getWriteMode());

        assertEquals(OK, new MappingProcessor2().execMapping(logger, mapInfo));
        assertTrue(flat(out), flat(out).contains("<orders shop=\"Kobe\"><order id=\"A1\">"));
        String text = MapTexts.read(log);
        // The earlier content must still open the log, and the new entry must mention the map
        // file.
        assertTrue(text, text.startsWith("earlier run\n") && text.contains(mapFile.getPath()));
    }

    /** "-folder": every file of the input folder gives an output named with its extension. */
    @Test
    public void dashArgumentsMapAFolder() throws Exception {
        File inDir = tmp.newFolder("in");
        File outDir = tmp.newFolder("out");
        write(new File(inDir, "a.csv"), CSV_DATA);
        write(new File(inDir, "b.csv"), "id,item,qty\nZ9,box,1\n");
        new ArgumentAnalyzer().analyze(new String[] {mapFile.getPath(), "-folder",
            "-i", inDir.getPath(), "-o", outDir.getPath(), "shop=x"}, mapInfo);

        // The run leaves the static MappingProcessor2.folder set, so finally resets it; otherwise
        // later single-file runs in this JVM would see folder mode.
        try {
            assertEquals(OK, new MappingProcessor2().execMapping(logger, mapInfo));
        } finally {
            MappingProcessor2.folder = false;
        }
        // a.csv becomes a.xml: each output keeps the input's base name and takes the output
        // message's extension.
        assertTrue(flat(new File(outDir, "a.xml")).contains("<order id=\"B2\"><item>ink</item>"));
        assertTrue(flat(new File(outDir, "b.xml")).contains("<order id=\"Z9\"><item>box</item>"));
    }

    /** "/" options: map, input, output, log, table file, validation and a parameter. */
    @Test
    public void slashArgumentsMapOneFileWithATableFile() throws Exception {
        File in = write(tmp.newFile("in.csv"), CSV_DATA);
        File out = new File(tmp.getRoot(), "out.xml");
        File log = new File(tmp.getRoot(), "run.log");
        // The table file line "IN, *" names IN, which the map declares, as the main message.
        File table = write(tmp.newFile("table.txt"), "IN, *\n");
        // The slash options may come in any order; here /i: comes before /m:.
        new ArgumentAnalyzer2().analyze(new String[] {"/i:" + in.getPath(),
            "/m:" + mapFile.getPath(), "/o:" + out.getPath(), "/l:" + log.getPath(),
            "/t:" + table.getPath(), "/v:NO", "shop=Nara"}, mapInfo);
        // "/v:NO" marks the validation flag as overridden and turns validation off.
        assertTrue(mapInfo.isOverwriteValidationFlag());
        assertFalse(mapInfo.isDoValidation());

        assertEquals(OK, new MappingProcessor2().execMapping(logger, mapInfo));
        assertTrue(flat(out), flat(out).contains("<orders shop=\"Nara\"><order id=\"A1\">"));
        assertTrue(log.isFile());
    }

    @Test
    public void slashArgumentsMapAFolder() throws Exception {
        File inDir = tmp.newFolder("in");
        File outDir = tmp.newFolder("out");
        write(new File(inDir, "a.csv"), CSV_DATA);
        // "/f" is the slash form of folder mode; folder is reset after the run for the same reason
        // as in the dash folder test.
        new ArgumentAnalyzer2().analyze(new String[] {"/m:" + mapFile.getPath(), "/f",
            "/i:" + inDir.getPath(), "/o:" + outDir.getPath(), "shop=x"}, mapInfo);
        try {
            assertEquals(OK, new MappingProcessor2().execMapping(logger, mapInfo));
        } finally {
            MappingProcessor2.folder = false;
        }
        assertTrue(flat(new File(outDir, "a.xml")).contains("<order id=\"A1\"><item>pen</item>"));
    }

    /**
     * Each call gets a new MappingInfo, so one refused list cannot affect the next, and a list
     * that is accepted fails the test.
     */
    private int analyzeCode(boolean slash, String... args) {
        try {
            if (slash) {
                new ArgumentAnalyzer2().analyze(args, new MappingInfo());
            } else {
                new ArgumentAnalyzer().analyze(args, new MappingInfo());
            }
            fail("accepted: " + String.join(" ", args));
        } catch (BizTranException e) {
            return e.getStsCode();
        }
        return -1;
    }

    /** Wrong arguments are refused with their AppMessage codes. */
    @Test
    public void wrongArgumentsGiveTheirCodes() throws Exception {
        String in = write(tmp.newFile("in.csv"), CSV_DATA).getPath();
        String map = mapFile.getPath();
        // Without a map file as the first argument, "-i" alone is refused for the missing map.
        assertEquals(AppMessage.ARG_MAPFILE_NOT_FOUND.getCode(), analyzeCode(false, "-i", in));
        assertEquals(AppMessage.ARG_UNKNOWN.getCode(), analyzeCode(false, map, "-x", in));
        // A map file and an input file but no output file.
        assertEquals(AppMessage.ARG_OUTFILE_NOT_FOUND.getCode(), analyzeCode(false, map, "-i", in));
        // A folder given to "-i" without "-folder" is refused.
        assertEquals(AppMessage.ARG_INFILE_IS_FOLDER.getCode(),
                analyzeCode(false, map, "-i", tmp.getRoot().getPath(), "-o", "x"));
        // Two "/m:" options are refused as plural map files.
        assertEquals(AppMessage.ARG_MAPFILE_PLURAL.getCode(),
                analyzeCode(true, "/m:" + map, "/m:" + map, "/i:" + in, "/o:x"));
        // "/v:" refuses "maybe", unlike the NO accepted in the table-file test.
        assertEquals(AppMessage.ARG_OVERWRITE_VALIDATIONFLAG_ERROR.getCode(),
                analyzeCode(true, "/m:" + map, "/v:maybe"));
        assertEquals(AppMessage.ARG_LOGFILE_IS_FOLDER.getCode(),
                analyzeCode(true, "/m:" + map, "/l:" + tmp.getRoot().getPath()));
    }

    /**
     * Checks behind the arguments: "/ad" needs a FIX to XSD map (its property lines read
     * "name=value", as the editor writes them), and a message named by "-i" that the map does
     * not declare is refused.
     */
    @Test
    public void mappingRefusesWhatTheMapDoesNotAllow() throws Exception {
        String in = write(tmp.newFile("in.csv"), CSV_DATA).getPath();
        String out = new File(tmp.getRoot(), "out.xml").getPath();

        // "/ad" passes argument analysis, but execMapping throws ARG_ADDDECIMAL_NOT_FIXTOXML for
        // this CSV to XML map; finally clears the static flag the option set.
        new ArgumentAnalyzer2().analyze(new String[] {"/m:" + mapFile.getPath(), "/i:" + in,
            "/o:" + out, "/ad", "shop=x"}, mapInfo);
        try {
            new MappingProcessor2().execMapping(logger, mapInfo);
            fail("/ad accepted for a CSV to XML map");
        } catch (BizTranException e) {
            assertEquals(AppMessage.ARG_ADDDECIMAL_NOT_FIXTOXML.getCode(), e.getStsCode());
        } finally {
            MappingProcessor2.setIsAddDecimalZero(false);
        }
        MappingInfo info = new MappingInfo();
        // With FIX_TO_XSD the same option is accepted; the map and input File objects become paths
        // through string concatenation.
        new ArgumentAnalyzer2().analyze(new String[] {"/m:" + write(tmp.newFile("f.map"),
            MapTexts.FIX_TO_XSD), "/i:" + write(tmp.newFile("in.txt"), MapTexts.FIX_DATA),
            "/o:" + out, "/ad"}, info);
        assertEquals(OK, new MappingProcessor2().execMapping(logger, info));
        // The zero-filled qty 010 still reads as 10 in the XML output.
        assertTrue(flat(new File(out)), flat(new File(out)).contains("<qty>10</qty>"));
        // The output is deleted so the last check can show that the refused run writes no new
        // file.
        new File(out).delete();
        MappingProcessor2.setIsAddDecimalZero(false);

        info = new MappingInfo();
        // "-iNOSUCH" names a main message the map does not declare; this time execMapping returns
        // IO_TABLE_INFILE_ABNORMAL instead of throwing.
        new ArgumentAnalyzer().analyze(new String[] {mapFile.getPath(), "-iNOSUCH", in, "-o", out,
            "shop=x"}, info);
        assertEquals(AppMessage.IO_TABLE_INFILE_ABNORMAL.getCode(),
                new MappingProcessor2().execMapping(logger, info));
        assertFalse(new File(out).exists());
    }
}
