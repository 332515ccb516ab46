/*
 * Writes a small DTD to a temporary file and drives ImportDTDDialog inside MsgDecl.importSchema by
 * picking the file and approving it. The schema text returned for an XML message must keep the
 * element and attribute declarations.
 */
package com.belratia.msg.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belratia.msg.MessageFactory;
import com.belratia.msg.MsgDecl;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ImportDTDDialog reads the DTD of a chosen file, which then becomes an XML message's schema.
 */
public class ImportDTDDialogTest {

    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void importsADtdFileIntoAMessageSchema() throws Exception {
        final File in = tmp.newFile("orders.dtd");
        Files.write(in.toPath(), "<!ELEMENT orders (order*)>\n<!ELEMENT order (#PCDATA)>\n<!ATTLIST order id CDATA #IMPLIED>\n".getBytes("UTF-8"));
        String s = MsgDecl.importSchema(MessageFactory.XML_TYPE, owner -> {
            // The dialog is given the file's folder as its third argument.
            ImportDTDDialog d = new ImportDTDDialog(owner, "import", in.getParent());
            assertEquals("DTD", d.getImportType());
            // nothing is imported before the choice is approved
            assertNull(d.getDTD());
            // Selecting and approving in code acts as the user's choice; getDTD is non-null only
            // after this approval.
            d.chooser.setSelectedFile(in);
            d.chooser.approveSelection();
            com.belratia.jxp.dtd.DTDDocument schema = d.getDTD();
            // The dialog is disposed before its DTD is handed back.
            d.dispose();
            return schema;
        });
        assertTrue(s, s.contains("<!ELEMENT orders (order*)>"));
        assertTrue(s, s.contains("<!ATTLIST order id CDATA #IMPLIED>"));
    }
}
