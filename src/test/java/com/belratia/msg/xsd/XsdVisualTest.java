package com.belratia.msg.xsd;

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

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The XSD schema editor, schema viewer and document viewer that VisualMessageFactory gives.
 */
public class XsdVisualTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private BaseMessage declare() throws Exception {
        File in = tmp.newFile("book.xml");
        Files.write(in.toPath(), XsdMsgTest.DOC.getBytes("UTF-8"));
        return MsgDecl.declare("name = IN\ntype = XSD\ndirection = INPUT\nencoding = UTF-8\nschemaPrefix = xsd\n"
                + "url = " + in.toURI().toURL() + "\n" + XsdMsgTest.XSD);
    }

    /** The editor loads the schema, an element is added to the sequence, and the schema written back holds it. */
    @Test
    public void schemaEditorAddsAnElementToASequenceAndWritesTheSchemaBack() throws Exception {
        final BaseMessage msg = declare();
        final StringWriter out = new StringWriter();
        SwingUtilities.invokeAndWait(() -> {
            try {
                SchemaEditor se = VisualMessageFactory.getInstance()
                    .createSchemaEditor(MessageFactory.XSD_TYPE);
                XmlXsdEditor xe = (XmlXsdEditor)se;
                se.load(new Properties(), msg.getProperties(), msg.getSchema());
                javax.swing.tree.DefaultMutableTreeNode seq = null;
                for (java.util.Enumeration en = xe.getRoot().depthFirstEnumeration(); en.hasMoreElements(); ) {
                    javax.swing.tree.DefaultMutableTreeNode n = (javax.swing.tree.DefaultMutableTreeNode)en.nextElement();
                    if (n.getUserObject() instanceof com.belratia.jxp.vxsd.MgsDeclNodeData) seq = n;
                }
                xe.setSelectedTreeNode(seq);
                xe.addNewElementDeclNode();
                assertTrue(se.isChanged());
                msg.setSchema(se.getSchema());
                msg.writeSchema(out);
                se.close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        String s = out.toString();
        assertTrue(s, s.replaceAll("\\s+", " ").contains("<xsd:sequence> "
            + "<xsd:element name=\"title\" type=\"xsd:string\"/> "
            + "<xsd:element name=\"price\" type=\"xsd:int\" maxOccurs=\"unbounded\" /> "
            + "<xsd:element name=\"New_Element_1\" type=\"xsd:string\"/> </xsd:sequence>"));
    }

    /** The schema viewer shows the element tree; the document viewer shows the document read. */
    @Test
    public void viewersShowSchemaAndDocument() throws Exception {
        final BaseMessage msg = declare();
        msg.init();
        SwingUtilities.invokeAndWait(() -> {
            try {
                SchemaViewer sv = VisualMessageFactory.getInstance()
                    .createSchemaViewer(MessageFactory.XSD_TYPE);
                sv.load(msg.getProperties(), msg.getSchema());
                assertEquals("book\nisbn\ntitle\nprice\n", TreeText.of((JTree)sv.getViewer()));
                DocumentViewer dv = VisualMessageFactory.getInstance()
                    .createDocumentViewer(MessageFactory.XSD_TYPE);
                dv.setDocument(msg.getDocument());
                assertEquals("book\nisbn -- 4-1\ntitle -- Java\nprice -- 100\nprice -- 200\n",
                    TreeText.of((JTree)dv.getViewer()));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }
}
