/*
 * Covers the three CSV GUI components that VisualMessageFactory gives. All of them use an input
 * message IN with a header line, an int field id and a field name, which reads a two-row file. The
 * schema editor must add a new field after the existing ones and write it back. The schema viewer
 * must show both fields, and the document viewer must show both data rows.
 */
package com.belratia.msg.csv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belratia.msg.BaseMessage;
import com.belratia.msg.MessageFactory;
import com.belratia.msg.MsgDecl;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JTable;
import javax.swing.JTree;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The CSV schema editor, schema viewer and document viewer that VisualMessageFactory gives.
 */
public class CsvVisualTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private BaseMessage declare(File in) throws Exception {
        return MsgDecl.declare("name = IN\ntype = CSV\ndirection = INPUT\nencoding = UTF-8\n"
            + "withhead = YES\nurl = " + in.toURI().toURL() + "\n"
            + "<!FIELD id>\n<!FIELD name>\n<DATA field=\"id\" type=\"int\"\\>\n");
    }

    /**
     * Three lines, but the first is the header, so the message holds two rows.
     */
    private File data() throws Exception {
        File in = tmp.newFile("in.csv");
        Files.write(in.toPath(), "id,name\n1,pen\n2,ink\n".getBytes("UTF-8"));
        return in;
    }

    /** The editor loads the schema, a field is added, and the schema written back holds it. */
    @Test
    public void schemaEditorAddsAFieldAndWritesTheSchemaBack() throws Exception {
        // Selecting the root's last child, the name field, makes the new field come after name,
        // which the pattern below checks.
        String s = MsgDecl.editSchema(declare(data()), MessageFactory.CSV_TYPE, se -> {
            assertTrue(se instanceof CsvSchemaEditor);
            ((CsvSchemaEditor)se).setSelectedTreeNode(
                (javax.swing.tree.DefaultMutableTreeNode)((CsvSchemaEditor)se).getRoot().getLastChild());
            ((CsvSchemaEditor)se).addNewFieldDeclNode();
        });
        assertTrue(s, s.matches("(?s).*<!FIELD id>.*<!FIELD name>.*<!FIELD New_Field_\\w*>.*"));
        assertTrue(s, s.contains("field=\"id\""));
    }

    /** The schema viewer shows the fields; the document viewer shows the rows read from a file. */
    @Test
    public void viewersShowSchemaAndDocument() throws Exception {
        final BaseMessage msg = declare(data());
        // init reads the file from its url, so the document viewer has rows to show.
        msg.init();
        // The Swing viewers are built and queried on the event thread.
        MsgDecl.onEventThread(() -> {
            JTree tree = (JTree)MsgDecl.schemaViewer(msg, MessageFactory.CSV_TYPE);
            Object root = tree.getModel().getRoot();
            assertEquals(2, tree.getModel().getChildCount(root));
            assertEquals("id", tree.getModel().getChild(root, 0).toString());
            assertEquals("name", tree.getModel().getChild(root, 1).toString());

            JTable table = (JTable)MsgDecl.documentViewer(msg, MessageFactory.CSV_TYPE);
            assertEquals(2, table.getRowCount());
            // Cells are looked up by column name, so the check does not depend on column order.
            assertEquals("pen", String.valueOf(table.getValueAt(0, table.getColumnModel()
                .getColumnIndex("name"))));
            assertEquals("2", String.valueOf(table.getValueAt(1, table.getColumnModel()
                .getColumnIndex("id"))));
        });
    }
}
