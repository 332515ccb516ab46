/*
 * Runs the MappingProcessorTest program two ways, each on a CSV-to-XML map and CSV data written
 * into a per-test temporary folder. Command mode is called in-process with System.err captured and
 * the logger reset before and after. The frame is driven in a child JVM by
 * MappingProcessorTestFrameDriver, and the test reads that JVM's stdout and exit status. Both
 * expect the pass-file refusal: an exception report with no output written, or the exception
 * dialog followed by exit status 3.
 */
package com.belratia.map;

import static com.belratia.map.MapTexts.CSV_DATA;
import static com.belratia.map.MapTexts.CSV_TO_XML;
import static com.belratia.map.MapTexts.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import com.belratia.common.log.LoggerFactory;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * MappingProcessorTest, the test program: it maps through the Mapping API in command mode and in
 * its frame, and both show the refusal at the pass-file check.
 */
public class MappingProcessorTestProgramTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void commandModeShowsTheRefusal() throws Exception {
        File map = write(tmp.newFile("m.map"), CSV_TO_XML);
        File in = write(tmp.newFile("in.csv"), CSV_DATA);
        File out = new File(tmp.getRoot(), "out.xml");
        // The logger is deleted and the API logger is requested again before main runs; the logger
        // is deleted again in the finally block.
        LoggerFactory.deleteLogger();
        LoggerFactory.getAPILogger();
        PrintStream err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // The autoflushing UTF-8 stream lets the captured bytes be decoded with the same charset
        // below.
        System.setErr(new PrintStream(buf, true, "UTF-8"));
        try {
            MappingProcessorTest.main(new String[] {map.getPath(), in.getPath(), out.getPath()});
        } finally {
            // System.err is restored in finally, even if main throws.
            System.setErr(err);
            LoggerFactory.deleteLogger();
        }
        String printed = buf.toString("UTF-8");
        assertTrue(printed, printed.contains(MappingException.class.getName())
                && printed.contains("BizTranException"));
        // File.length is 0 for a missing file as well as an empty one, so this holds when nothing
        // was written.
        assertEquals(0, out.length());
    }

    /** The frame's button maps the three named files; the refusal shows as its error dialog. */
    @Test
    public void frameShowsTheRefusal() throws Exception {
        // The frame needs a display, so the test is skipped in a headless JVM.
        assumeFalse("needs a display (xvfb-run)", GraphicsEnvironment.isHeadless());
        File map = write(tmp.newFile("m.map"), CSV_TO_XML);
        File in = write(tmp.newFile("in.csv"), CSV_DATA);
        File out = new File(tmp.getRoot(), "out.xml");
        File stdout = new File(tmp.getRoot(), "stdout.txt");
        // The child gets the temporary folder as its home and working directory. Its stdout and
        // stderr go to files, so no pipe needs draining while it runs.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "-Duser.home=" + tmp.getRoot(),
                "-Dsun.stdout.encoding=UTF-8", MappingProcessorTestFrameDriver.class.getName(),
                map.getPath(), in.getPath(), out.getPath())
                .directory(tmp.getRoot()).redirectOutput(stdout)
                .redirectError(new File(tmp.getRoot(), "stderr.txt")).start();
        // The 60-second bound covers the driver's 30-second wait for a dialog plus its ten-second
        // grace.
        assertTrue("frame did not end", p.waitFor(60, TimeUnit.SECONDS));
        String shown = new String(Files.readAllBytes(stdout.toPath()), StandardCharsets.UTF_8);
        // exec() shows "例外発生" (an exception occurred) and then ends the JVM with status 3.
        assertTrue(shown, shown.contains("dialog: \u4f8b\u5916\u767a\u751f"));
        // Status 3, rather than the driver's 98 or 99, shows that the frame ended the JVM itself.
        assertEquals(3, p.exitValue());
    }
}
