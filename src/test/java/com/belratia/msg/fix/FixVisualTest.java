/*
 * Builds the Swing schema editor, schema viewer and document viewer for a FIX message declared
 * from FixMsgTest.SCHEMA over FixMsgTest.DATA, and checks them through TreeText's text renderings,
 * which put one node per line.
 */
package com.belratia.msg.fix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belratia.msg.BaseMessage;
import com.belratia.msg.MessageFactory;
import com.belratia.msg.MsgDecl;
import com.belratia.msg.TreeText;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JTree;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The FIX schema editor, schema viewer and document viewer that VisualMessageFactory gives.
 */
public class FixVisualTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private BaseMessage declare(File in) throws Exception {
        return MsgDecl.declare("name = IN\ntype = FIX\ndirection = INPUT\nencoding = US-ASCII\n"
                + "id1_start = 1\nid1_size = 1\n"
                + "url = " + in.toURI().toURL() + "\n" + FixMsgTest.SCHEMA);
    }

    private File data() throws Exception {
        File in = tmp.newFile("in.dat");
        Files.write(in.toPath(), FixMsgTest.DATA.getBytes("US-ASCII"));
        return in;
    }

    /** The editor loads the schema, a field is added to a record, and the schema written back holds it. */
    @Test
    public void schemaEditorAddsAFieldAndWritesTheSchemaBack() throws Exception {
        // editSchema runs the callback on the editor and returns the schema text; the detail node
        // is selected first so that addNewFieldDeclNode adds the field to that record.
        String s = MsgDecl.editSchema(declare(data()), MessageFactory.FIX_TYPE, se -> {
            FixSchemaEditor fe = (FixSchemaEditor)se;
            fe.setSelectedTreeNode(TreeText.find(fe.getRoot(),
                data -> "detail".equals(((com.belratia.jxp.vdtd.DeclNodeData)data).getNodeName())));
            fe.addNewFieldDeclNode();
        });
        // Only the prefix of the new field's name is checked, because something follows it.
        assertTrue(s, s.contains("<!RECORD detail (kind,item,qty,detail_New_Field_"));
        assertTrue(s, s.contains("<!FIELD detail_New_Field_"));
    }

    /** The schema viewer shows records and fields; the document viewer shows the records read. */
    @Test
    public void viewersShowSchemaAndDocument() throws Exception {
        final BaseMessage msg = declare(data());
        // init reads the records, which the document viewer needs.
        msg.init();
        // The viewers are built and read on the Swing event thread.
        MsgDecl.onEventThread(() -> {
            String st = TreeText.of((JTree)MsgDecl.schemaViewer(msg, MessageFactory.FIX_TYPE));
            // Fields are listed under each record, so kind appears twice, and detail is marked [*]
            // for its occurrence.
            assertEquals("file\nhead\nkind\ndate\ndetail[*]\nkind\nitem\nqty\n", st);
            String dt = TreeText.of((JTree)MsgDecl.documentViewer(msg, MessageFactory.FIX_TYPE));
            assertTrue(dt, dt.startsWith("file\nhead\nkind -- H\ndate -- 20240105\n"));
            // The item value keeps its trailing fill spaces.
            assertTrue(dt, dt.contains("detail\nkind -- D\nitem -- ink  \nqty -- 010\n"));
            // Splitting on "detail\n" gives one piece more than the number of matches, so this
            // checks for three detail records.
            assertEquals(3, dt.split("detail\n").length - 1);
        });
    }
}
