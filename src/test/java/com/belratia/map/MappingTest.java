/*
 * Tests the mapping API end to end. Each test gets a fresh API logger, which is deleted again
 * afterwards. The first test calls all four execMapping overloads and checks that each one fails
 * with the pass-file status code and declares no message. The second loads a map file that
 * declares three messages and reads the input through getMessage. It then runs the script and
 * checks the XML and CSV outputs. The last test checks the message id a MappingException carries
 * when a map is malformed.
 */
package com.belratia.map;

import static com.belratia.map.MapTexts.CSV_DATA;
import static com.belratia.map.MapTexts.CSV_TO_XML;
import static com.belratia.map.MapTexts.csv;
import static com.belratia.map.MapTexts.write;
import static com.belratia.map.MapTexts.xml;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belratia.common.log.AppMessage;
import com.belratia.common.log.LoggerFactory;
import com.belratia.msg.BaseMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Mapping API: MappingProcessor.createMappingProcessor(). Its execMapping calls stop at the
 * pass-file check; a map loaded with loadMapping runs with execMapping() on messages read and
 * written through getMessage.
 */
public class MappingTest {

    /**
     * Gives each test its own directory for map and data files, which is removed after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        // The API logger keeps the refused calls from writing a cumulative log.
        LoggerFactory.deleteLogger();
        LoggerFactory.getAPILogger();
    }

    @After
    public void tearDown() {
        // Deletes the logger made in setUp so that it does not carry into later tests.
        LoggerFactory.deleteLogger();
    }

    /**
     * Lets a lambda throw the checked MappingException, which Runnable cannot.
     */
    private interface Call {
        void run() throws MappingException;
    }

    /**
     * Passes only when the call throws a MappingException whose status code is the pass-file code.
     * A normal return fails the test, and a runtime exception propagates and errors it.
     */
    private static void assertRefused(Call call) {
        try {
            call.run();
            fail("execMapping ran without a pass file");
        } catch (MappingException e) {
            assertEquals(AppMessage.PASSFILE_NOT_FOUND.getCode(), e.getStsCode());
        }
    }

    @Test
    public void execMappingRefusesAtThePassFileCheck() throws Exception {
        final Mapping mapping = MappingProcessor.createMappingProcessor();
        final String map = write(tmp.newFile("m.map"), CSV_TO_XML).getPath();
        final String[] params = {"shop=x"};
        // The four calls cover a map given as a path or as a reader, with data given as character
        // streams or as byte streams.
        assertRefused(() -> mapping.execMapping(map, new StringReader(CSV_DATA), new StringWriter(), params));
        assertRefused(() -> mapping.execMapping(map, new ByteArrayInputStream(CSV_DATA.getBytes(StandardCharsets.UTF_8)),
                new ByteArrayOutputStream(), params));
        assertRefused(() -> mapping.execMapping(new StringReader(CSV_TO_XML), new StringReader(CSV_DATA),
                new StringWriter(), params));
        assertRefused(() -> mapping.execMapping(new StringReader(CSV_TO_XML),
                new ByteArrayInputStream(CSV_DATA.getBytes(StandardCharsets.UTF_8)), new ByteArrayOutputStream(), params));
        // None of the refused calls leaves a declared message behind.
        assertEquals(0, mapping.getMessages().length);
    }

    /** loadMapping, then the input read through getMessage, execMapping() and the output written. */
    @Test
    public void loadedMapRunsOnMessagesReadThroughGetMessage() throws Exception {
        // Declares CSV input IN, XML output OUT and CSV output COPY, in that order, followed by a
        // script that fills both outputs from IN's columns.
        File map = write(tmp.newFile("m.map"), csv("IN", "INPUT") + xml("OUT", "OUTPUT")
                + csv("COPY", "OUTPUT")
                + "[SCRIPT]\n"
                + "COPY/id[] = IN/id[];\nCOPY/item[] = IN/item[];\nCOPY/qty[] = IN/qty[];\n"
                + "OUT/orders/@shop = \"Kyoto\";\n"
                + "OUT/orders/order[]/@id = IN/id[];\n"
                + "OUT/orders/order[]/item = IN/item[];\n"
                + "OUT/orders/order[]/qty = IN/qty[];\n");
        MappingProcessor p = (MappingProcessor) MappingProcessor.createMappingProcessor();
        p.loadMapping(map.getPath());
        assertEquals(3, p.getMessages().length);
        assertEquals(p.getMessage("IN"), p.getInputMessages()[0]);
        // getMessage(int) follows the declaration order, so IN is 0 and OUT is 1.
        assertEquals(p.getMessage("OUT"), p.getMessage(1));

        File in = write(tmp.newFile("in.csv"), CSV_DATA);
        p.getMessage("IN").read(in.toURI().toURL());
        // With no arguments, execMapping runs the loaded script on the messages already read.
        p.execMapping();
        BaseMessage out = p.getMessage("OUT");
        StringWriter w = new StringWriter();
        out.write(w);
        // Collapses the whitespace between tags so the check does not depend on how the writer
        // indents.
        String s = w.toString().replaceAll(">\\s+<", "><");
        assertTrue(s, s.contains("<orders shop=\"Kyoto\"><order id=\"A1\"><item>pen</item><qty>2</qty>"
                + "</order><order id=\"B2\"><item>ink</item><qty>5</qty></order></orders>"));
        // a CSV output is written with its line ends
        w = new StringWriter();
        p.getMessage("COPY").write(w);
        // Normalising CRLF makes the expected text hold on any platform line separator.
        assertEquals("id,item,qty\nA1,pen,2\nB2,ink,5\n", w.toString().replace("\r\n", "\n"));
    }

    /** A malformed map stops loadMapping with a MappingException carrying its message id. */
    @Test
    public void loadMappingReportsASectionOutOfOrder() throws Exception {
        MappingProcessor p = (MappingProcessor) MappingProcessor.createMappingProcessor();
        try {
            // A [SCRIPT] section that comes before any message declaration is refused with
            // MUST_BEFOR_PARA.
            p.loadMapping(new StringReader("[SCRIPT]\nvar a = 1;\n"));
            fail("a script before any message was accepted");
        } catch (MappingException e) {
            assertEquals("MUST_BEFOR_PARA", e.getMessageID());
        }
        try {
            // The same processor is reused after the failed load. Declaring IN twice is refused
            // even though the two declarations have different directions.
            p.loadMapping(new FileReader(write(tmp.newFile(), csv("IN", "INPUT") + csv("IN", "OUTPUT"))));
            fail("a message name declared twice was accepted");
        } catch (MappingException e) {
            assertEquals("DOUBLE_MSGNAME", e.getMessageID());
        }
    }
}
