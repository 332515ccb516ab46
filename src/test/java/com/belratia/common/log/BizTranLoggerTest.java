/*
 * Tests the two loggers from LoggerFactory. The API logger writes each run's entries only to the
 * per-run log named in MappingInfo. The command logger also keeps a cumulative log in the Log
 * folder of the program folder: it is named by 17 digits plus .txt and renamed with an OK_ or NG_
 * prefix by the run's result. setUp adds a lib/biztran.jar path under a temporary home folder to
 * java.class.path and drops any cached logger; tearDown restores the class path and drops the
 * logger again, so every test builds a fresh logger. Entries are checked by reading the files back
 * in the platform's default encoding.
 */
package com.belratia.common.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belratia.common.util.MappingInfo;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BizTranLoggerTest {

    /**
     * Removes the per-run logs and the home folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Class path from before setUp, put back in tearDown so later tests see the unchanged value.
     */
    private String classPath;
    /**
     * The folder where the command logger places its cumulative log; tests list it to see files
     * created, renamed or deleted.
     */
    private File logDir;

    @Before
    public void setUp() throws Exception {
        // The program's folder holds lib/biztran.jar; the cumulative log goes to its Log folder.
        classPath = System.getProperty("java.class.path");
        File home = tmp.newFolder("home");
        // The jar file is never created; the tests depend only on its path being on the class
        // path.
        System.setProperty("java.class.path", classPath + File.pathSeparator
                + new File(home, "lib" + File.separator + "biztran.jar").getPath());
        logDir = new File(home, "Log");
        logDir.mkdirs();
        // Clears a logger left from another test, so getLogger or getAPILogger builds a new one
        // against this class path.
        LoggerFactory.deleteLogger();
    }

    @After
    public void tearDown() {
        System.setProperty("java.class.path", classPath);
        LoggerFactory.deleteLogger();
    }

    /** Text as it comes back from a file written in the platform's encoding. */
    private static String enc(String s) {
        // Round-trips through the default charset so expected text with non-ASCII labels matches
        // what read returns.
        return new String(s.getBytes());
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()));
    }

    private static String exitCodeLine(int code) {
        // An exit-code line as written in every entry: padded label, the code, then the platform
        // line separator; code 0 appears for a normal end.
        return enc("    終了コード            ：" + code + System.getProperty("line.separator"));
    }

    /** Sets up the run the way MappingProcessor2.execMapping does before mapping. */
    private static MappingInfo runWithLog(Logger logger, File log, WriterMode mode) {
        // The MappingInfo belongs to the logger itself, so the paths and parameters set here are
        // the values its entries print.
        MappingInfo mapInfo = logger.getMappingInfo();
        mapInfo.setMapFilePath("/maps/a.map");
        mapInfo.setInputFilePath("/in/a.csv");
        mapInfo.setOutputFilePath("/out/a.xml");
        mapInfo.setParameters(new String[] {"p=1", "q=2"});
        mapInfo.setLogFilePath(log == null ? null : log.getPath());
        mapInfo.setWriteMode(mode);
        // addLog is called only for a non-null path, so a null log argument leaves the run without
        // a per-run log.
        if (mapInfo.getLogFilePath() != null) {
            logger.addLog(mapInfo.getLogFilePath(), mapInfo.getWriteMode());
        }
        return mapInfo;
    }

    @Test
    public void updateModeReplacesTheLogWithNormalAndErrorEntries() throws Exception {
        File log = tmp.newFile("run.log");
        // Existing text shows whether UPDATE replaces the file or adds to it.
        Files.write(log.toPath(), "OLD CONTENT".getBytes());

        Logger logger = LoggerFactory.getAPILogger();
        runWithLog(logger, log, WriterMode.UPDATE);
        logger.normal();
        logger.error(AppMessage.IO_INFILE_NOT_FOUND);

        String text = read(log);
        // UPDATE cleared the old text before the first entry, yet the second entry of the same run
        // was added after the first rather than replacing it.
        assertFalse(text.contains("OLD CONTENT"));
        int normal = text.indexOf(exitCodeLine(0));
        int error = text.indexOf(exitCodeLine(AppMessage.IO_INFILE_NOT_FOUND.getCode()));
        assertTrue(normal >= 0 && error > normal);
        assertTrue(text.startsWith("====="));
        assertTrue(text.contains(enc("<正常終了>")) && text.contains(enc("<異常終了>")));
        // The text between the two exit-code lines belongs to the normal entry, so the normal-exit
        // message must appear there.
        assertTrue(text.substring(normal, error).contains(enc(AppMessage.NORMAL_EXIT.getMessage())));
        assertTrue(text.contains(enc("マッピングファイル    ：/maps/a.map")));
        assertTrue(text.contains(enc("パラメータ            ：p=1, q=2")));
        assertTrue(text.substring(error).contains(enc(AppMessage.IO_INFILE_NOT_FOUND.getMessage())));
        // each entry ends with its footer line
        String footer = "--------------------------------------------------------------------------------"
                + System.getProperty("line.separator");
        assertTrue(text.endsWith(footer));
        // The first footer falls between the normal entry's exit code and the error entry's, so
        // each entry closes with its own footer.
        assertTrue(text.indexOf(footer) > normal && text.indexOf(footer) < error);
    }

    @Test
    public void appendModeAddsToTheLogAndTheApiLoggerNeitherRenamesNorDeletes() throws Exception {
        File log = tmp.newFile("run.log");
        Files.write(log.toPath(), "OLD CONTENT\n".getBytes());

        Logger logger = LoggerFactory.getAPILogger();
        runWithLog(logger, log, WriterMode.APPEND);
        logger.error(AppMessage.MAPFILE_NOT_FOUND, new IllegalStateException("broken"));

        String text = read(log);
        // APPEND keeps the old bytes, and the new entry starts right after their newline.
        assertTrue(text.startsWith("OLD CONTENT\n====="));
        assertTrue(text.contains(exitCodeLine(AppMessage.MAPFILE_NOT_FOUND.getCode())));
        // The exception is written as class name, a spaced colon, then its message.
        assertTrue(text.contains("java.lang.IllegalStateException : broken"));

        // renameByResult returns true for the API logger, yet the file content stays the same and
        // deleteLogFile leaves run.log where it is.
        assertTrue(logger.renameByResult());
        logger.deleteLogFile();
        assertEquals(text, read(log));
        String[] files = tmp.getRoot().list();
        Arrays.sort(files);
        // Only home and run.log remain in the temporary root, so no prefixed copy was made beside
        // the log.
        assertEquals(Arrays.asList("home", "run.log"), Arrays.asList(files));
    }

    @Test
    public void withoutLogPathTheRunWritesNoFile() throws Exception {
        Logger logger = LoggerFactory.getAPILogger();
        runWithLog(logger, null, WriterMode.UPDATE);
        logger.normal();
        logger.error(AppMessage.IO_INFILE_NOT_FOUND);
        // an empty path turns the per-process log off as well
        logger.addLog("", WriterMode.APPEND);
        logger.normal();
        // Neither a null path nor an empty one produced a file: the Log folder is empty and the
        // root holds only home.
        assertEquals(0, logDir.list().length);
        assertEquals(Arrays.asList("home"), Arrays.asList(tmp.getRoot().list()));
    }

    @Test
    public void commandLoggerRenamesItsCumulativeLogByResultAndDeletesIt() throws Exception {
        File log = new File(tmp.getRoot(), "user.log");
        Logger logger = LoggerFactory.getLogger();
        runWithLog(logger, log, WriterMode.UPDATE);
        // getLogger created its cumulative log before any entry was written: exactly one file,
        // named by 17 digits and .txt.
        String[] names = logDir.list();
        assertEquals(1, names.length);
        assertTrue(names[0].matches("\\d{17}\\.txt"));

        logger.normal();
        // A normal result adds the OK_ prefix and keeps the digits of the name.
        assertTrue(logger.renameByResult());
        File ok = new File(logDir, "OK_" + names[0]);
        assertEquals(Arrays.asList(ok.getName()), Arrays.asList(logDir.list()));
        assertTrue(read(ok).contains(exitCodeLine(0)));
        // the per-process log got the same entry
        assertEquals(read(ok), read(log));

        // a later error turns OK_ into NG_, and the entry is added to the renamed file
        logger.error(AppMessage.IO_INFILE_NOT_FOUND);
        // Once an error has been logged, the OK_ file becomes NG_, and the normal entry still
        // comes before the error entry.
        assertTrue(logger.renameByResult());
        File ng = new File(logDir, "NG_" + names[0]);
        assertEquals(Arrays.asList(ng.getName()), Arrays.asList(logDir.list()));
        String text = read(ng);
        assertTrue(text.indexOf(exitCodeLine(0)) < text.indexOf(
                exitCodeLine(AppMessage.IO_INFILE_NOT_FOUND.getCode())));
        // NG_ stays NG_
        assertTrue(logger.renameByResult());
        assertTrue(ng.isFile());

        // deleteLogFile removes only the cumulative log; the per-run user.log is kept.
        logger.deleteLogFile();
        assertEquals(0, logDir.list().length);
        assertTrue(log.isFile());
    }

    @Test
    public void firstRenameAfterAnErrorGivesNg() throws Exception {
        Logger logger = LoggerFactory.getLogger();
        // Name of the cumulative log created by getLogger, read before any rename.
        String name = logDir.list()[0];
        logger.error(AppMessage.IO_INFILE_NOT_FOUND);
        logger.normal();
        // An error followed by a normal entry still gives NG_, so one error decides the run's
        // result.
        assertTrue(logger.renameByResult());
        assertTrue(new File(logDir, "NG_" + name).isFile());
    }

    @Test
    public void newCumulativeLogRollsAwayTheOldestResultLogs() throws Exception {
        // 999 finished logs (OK_/NG_), one log of another run still being written, and a folder
        long t = System.currentTimeMillis() - 1000000L;
        // Names alternate OK_ and NG_, and file i is i seconds newer than file 0, which makes file
        // 0 the oldest result log.
        for (int i = 0; i < 999; i++) {
            File f = new File(logDir, (i % 2 == 0 ? "OK_" : "NG_") + String.format("2020%013d", i) + ".txt");
            f.createNewFile();
            f.setLastModified(t + i * 1000L);
        }
        // A name without OK_ or NG_ counts as a log still being written; it is older than every
        // result log, yet it must survive.
        File running = new File(logDir, "20200101000000000.txt");
        running.createNewFile();
        running.setLastModified(t - 5000L);
        // A directory with the OK_ prefix is not a log file and must be left alone.
        new File(logDir, "OK_folder").mkdir();

        Logger logger = LoggerFactory.getLogger();
        logger.normal();
        logger.renameByResult();

        // the oldest result log made room for this run's; the others stay
        assertFalse(new File(logDir, "OK_" + String.format("2020%013d", 0) + ".txt").exists());
        assertTrue(new File(logDir, "NG_" + String.format("2020%013d", 1) + ".txt").exists());
        assertTrue(running.exists());
        assertTrue(new File(logDir, "OK_folder").isDirectory());
        // 999 result logs, minus the oldest, plus this run's log, the running log and the folder
        // gives 999 + 1 + 1 entries.
        assertEquals(999 + 1 + 1, logDir.list().length);
    }

    @Test
    public void aLockedLogIsWrittenOnceTheOtherHolderReleasesIt() throws Exception {
        File log = tmp.newFile("shared.log");
        Logger logger = LoggerFactory.getAPILogger();
        runWithLog(logger, log, WriterMode.APPEND);

        // A separate channel takes an exclusive lock on the whole log before the logger writes.
        RandomAccessFile other = new RandomAccessFile(log, "rw");
        final FileLock lock = other.getChannel().lock();
        // Releases the lock 700 ms later on another thread, while normal() below is still waiting
        // for it.
        Thread release = new Thread() {
            public void run() {
                try {
                    Thread.sleep(700);
                    lock.release();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        release.start();
        // normal() has to wait for the lock rather than fail or skip; the assertion below finds
        // its entry once the lock is released.
        logger.normal();
        // join ensures the lock is released before the channel is closed and the file is read.
        release.join();
        other.close();
        assertTrue(read(log).contains(exitCodeLine(0)));
    }
}
