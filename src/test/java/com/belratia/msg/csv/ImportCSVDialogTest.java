package com.belratia.msg.csv;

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
 * ImportCSVDialog builds a CSV schema from the header line of a chosen CSV file, which then
 * becomes a message's schema.
 */
public class ImportCSVDialogTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void importsTheHeaderOfACsvFileIntoAMessageSchema() throws Exception {
        final File in = tmp.newFile("people.csv");
        Files.write(in.toPath(), "id,name,mail\n1,a,b\n".getBytes("UTF-8"));
        String s = MsgDecl.importSchema(MessageFactory.CSV_TYPE, owner -> {
            ImportCSVDialog d = new ImportCSVDialog(owner, "import", in.getParent());
            assertEquals("CSV", d.getImportType());
            // nothing is imported before the choice is approved
            assertNull(d.getCsvSchema());
            d.chooser.setSelectedFile(in);
            d.chooser.approveSelection();
            CsvSchema schema = d.getCsvSchema();
            d.dispose();
            return schema;
        });
        assertTrue(s, s.matches("(?s)\\s*<!FIELD id>\\s*<!FIELD name>\\s*<!FIELD mail>.*"));
    }
}
