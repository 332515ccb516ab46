/*
 * Writes XsdMsgTest.XSD to a temporary file and loads it through ImportXSDDialog. It then confirms
 * ImportXSDOptionDialog, whose defaults are the prefix xsd and rewrite on; OK stores the prefix in
 * the schema document's properties. The schema text returned for an XSD message is compared with
 * whitespace collapsed.
 */
package com.belratia.msg.xsd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belratia.jxp.xsd.XSDDocument;
import com.belratia.msg.MessageFactory;
import com.belratia.msg.MsgDecl;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ImportXSDDialog loads the XML Schema of a chosen file; ImportXSDOptionDialog (rewrite, schema
 * prefix) is confirmed, and the schema becomes an XSD message's schema.
 */
public class ImportXSDDialogTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void importsAnXsdFileIntoAMessageSchema() throws Exception {
        final File in = tmp.newFile("book.xsd");
        Files.write(in.toPath(), XsdMsgTest.XSD.getBytes("UTF-8"));
        String s = MsgDecl.importSchema(MessageFactory.XSD_TYPE, owner -> {
            ImportXSDDialog d = new ImportXSDDialog(owner, "import", in.getParent());
            assertEquals("XSD", d.getImportType());
            // Nothing is loaded before a file is approved.
            assertNull(d.getXSD());
            d.chooser.setSelectedFile(in);
            d.chooser.approveSelection();
            XSDDocument xsd = d.getXSD();
            d.dispose();

            ImportXSDOptionDialog od = new ImportXSDOptionDialog(owner, "option");
            od.setXSD(xsd);
            assertEquals("xsd", od.getPrefix());
            assertTrue(od.isRewrite());
            // Clicking OK in code makes isOk true and writes schemaPrefix into the XSDDocument's
            // properties.
            od.okButton.doClick();
            assertTrue(od.isOk());
            assertEquals("xsd", xsd.getProperties().getValue("schemaPrefix"));
            od.dispose();
            return xsd;
        }).replaceAll("\\s+", " ");
        assertTrue(s, s.contains("<xsd:element name=\"book\" > <xsd:complexType> <xsd:sequence> "
            + "<xsd:element name=\"title\" type=\"xsd:string\"/>"));
        assertTrue(s, s.contains("<xsd:attribute name=\"isbn\" type=\"xsd:string\"/>"));
    }
}
