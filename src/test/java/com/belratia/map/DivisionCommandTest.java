package com.belratia.map;

import static org.junit.Assert.assertEquals;

import com.belratia.common.log.Logger;
import com.belratia.common.log.LoggerFactory;
import com.belratia.common.util.MappingInfo;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command's division option (/d:) behind the pass-file check: the arguments read by
 * ArgumentAnalyzer2 drive execMapping(logger, mapInfo) as main calls it after the check.
 */
public class DivisionCommandTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String classPath;

    @Before
    public void setUp() throws Exception {
        // The program's folder holds lib/biztran.jar and Log; the division folders go there too.
        File home = tmp.newFolder("home");
        new File(home, "Log").mkdir();
        classPath = System.getProperty("java.class.path");
        System.setProperty("java.class.path", classPath + File.pathSeparator
                + new File(home, "lib" + File.separator + "biztran.jar").getPath());
    }

    @After
    public void tearDown() {
        System.setProperty("java.class.path", classPath);
        LoggerFactory.deleteLogger();
    }

    /** A folder of CSV files, each divided by key, mapped and united under its own name. */
    @Test
    public void divisionOptionOnAFolder() throws Exception {
        File map = tmp.newFile("div.map");
        Files.write(map.toPath(), ("[MSGDECL]\nname = IN\ntype = CSV\ndirection = INPUT\nencoding = UTF-8\n"
                + "<!FIELD key>\n<!FIELD val>\n"
                + "[MSGDECL]\nname = OUT\ntype = CSV\ndirection = OUTPUT\nencoding = UTF-8\n"
                + "<!FIELD val>\n<!FIELD key>\n"
                + "[SCRIPT]\nOUT/val[] = IN/val[];\nOUT/key[] = IN/key[];\n").getBytes("UTF-8"));
        File props = tmp.newFile("div.properties");
        Files.write(props.toPath(), ("input.filesize = 12\n"
                + "input.msgtype = CSV\ninput.encoding = UTF-8\n"
                + "output.msgtype = CSV\noutput.encoding = UTF-8\n"
                + "input.csv.key.index.top = 1\n").getBytes("ISO-8859-1"));
        File in = tmp.newFolder("in");
        File out = tmp.newFolder("out");
        Files.write(new File(in, "a.txt").toPath(), "A,1\nA,2\nB,3\nC,4\n".getBytes("UTF-8"));
        Files.write(new File(in, "b.txt").toPath(), "X,5\nY,6\nY,7\n".getBytes("UTF-8"));

        Logger logger = LoggerFactory.getLogger();
        MappingInfo mapInfo = logger.getMappingInfo();
        new ArgumentAnalyzer2().analyze(new String[] {"/m:" + map.getPath(), "/i:" + in.getPath(),
                "/o:" + out.getPath(), "/f", "/d:" + props.getPath()}, mapInfo);
        int rc = new MappingProcessor2().execMapping(logger, mapInfo);

        assertEquals(0, rc);
        // in folder mode each united output takes the output message's extension
        assertEquals("1,A\r\n2,A\r\n3,B\r\n4,C\r\n",
                new String(Files.readAllBytes(new File(out, "a.csv").toPath()), "UTF-8"));
        assertEquals("5,X\r\n6,Y\r\n7,Y\r\n",
                new String(Files.readAllBytes(new File(out, "b.csv").toPath()), "UTF-8"));
    }
}
