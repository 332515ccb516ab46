package com.belratia.msg.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belratia.msg.BaseMessage;
import com.belratia.msg.MsgDecl;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ImportDTDDialog builds a CSV schema from the header line of a chosen CSV file, which then
 * becomes a message's schema.
 */
public class ImportDTDDialogTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void importsADtdFileIntoAMessageSchema() throws Exception {
        final File in = tmp.newFile("orders.dtd");
        Files.write(in.toPath(), "<!ELEMENT orders (order*)>\n<!ELEMENT order (#PCDATA)>\n<!ATTLIST order id CDATA #IMPLIED>\n".getBytes("UTF-8"));
        final BaseMessage msg = MsgDecl.declare("name = OUT\ntype = XML\nencoding = UTF-8\n");
        final StringWriter out = new StringWriter();
        SwingUtilities.invokeAndWait(() -> {
            JFrame owner = new JFrame();
            try {
                ImportDTDDialog d = new ImportDTDDialog(owner, "import", in.getParent());
                assertEquals("DTD", d.getImportType());
                // nothing is imported before the choice is approved
                assertNull(d.getDTD());
                d.chooser.setSelectedFile(in);
                d.chooser.approveSelection();
                com.belratia.jxp.dtd.DTDDocument schema = d.getDTD();
                msg.setSchema(schema);
                msg.writeSchema(out);
                d.dispose();
            } catch (Exception e) {
                throw new RuntimeException(e);
            } finally {
                owner.dispose();
            }
        });
        String s = out.toString();
        assertTrue(s, s.contains("<!ELEMENT orders (order*)>"));
        assertTrue(s, s.contains("<!ATTLIST order id CDATA #IMPLIED>"));
    }
}
