package com.belratia.msg.fix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belratia.common.util.Properties;
import com.belratia.msg.BaseMessage;
import com.belratia.msg.DocumentViewer;
import com.belratia.msg.MessageFactory;
import com.belratia.msg.MsgDecl;
import com.belratia.msg.SchemaEditor;
import com.belratia.msg.SchemaViewer;
import com.belratia.msg.TreeText;
import com.belratia.msg.VisualMessageFactory;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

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
        final BaseMessage msg = declare(data());
        final StringWriter out = new StringWriter();
        SwingUtilities.invokeAndWait(() -> {
            try {
                SchemaEditor se = VisualMessageFactory.getInstance()
                    .createSchemaEditor(MessageFactory.FIX_TYPE);
                FixSchemaEditor fe = (FixSchemaEditor)se;
                se.load(new Properties(), msg.getProperties(), msg.getSchema());
                DefaultMutableTreeNode detail = null;
                for (java.util.Enumeration en = fe.getRoot().depthFirstEnumeration(); en.hasMoreElements(); ) {
                    DefaultMutableTreeNode n = (DefaultMutableTreeNode)en.nextElement();
                    if ("detail".equals(((com.belratia.jxp.vdtd.DeclNodeData)n.getUserObject()).getNodeName())) {
                        detail = n;
                    }
                }
                fe.setSelectedTreeNode(detail);
                fe.addNewFieldDeclNode();
                assertTrue(se.isChanged());
                msg.setSchema(se.getSchema());
                msg.writeSchema(out);
                se.close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        String s = out.toString();
        assertTrue(s, s.contains("<!RECORD detail (kind,item,qty,detail_New_Field_"));
        assertTrue(s, s.contains("<!FIELD detail_New_Field_"));
    }

    /** The schema viewer shows records and fields; the document viewer shows the records read. */
    @Test
    public void viewersShowSchemaAndDocument() throws Exception {
        final BaseMessage msg = declare(data());
        msg.init();
        SwingUtilities.invokeAndWait(() -> {
            try {
                SchemaViewer sv = VisualMessageFactory.getInstance()
                    .createSchemaViewer(MessageFactory.FIX_TYPE);
                sv.load(msg.getProperties(), msg.getSchema());
                String st = TreeText.of((JTree)sv.getViewer());
                assertEquals("file\nhead\nkind\ndate\ndetail[*]\nkind\nitem\nqty\n", st);
                DocumentViewer dv = VisualMessageFactory.getInstance()
                    .createDocumentViewer(MessageFactory.FIX_TYPE);
                dv.setDocument(msg.getDocument());
                String dt = TreeText.of((JTree)dv.getViewer());
                assertTrue(dt, dt.startsWith("file\nhead\nkind -- H\ndate -- 20240105\n"));
                assertTrue(dt, dt.contains("detail\nkind -- D\nitem -- ink  \nqty -- 010\n"));
                assertEquals(3, dt.split("detail\n").length - 1);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }
}
