package com.belratia.msg.xml;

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
 * The XML (DTD) schema editor, schema viewer and document viewer that VisualMessageFactory gives.
 */
public class XmlVisualTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private BaseMessage declare() throws Exception {
        File in = tmp.newFile("orders.xml");
        Files.write(in.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<orders><order id=\"A1\"><item>pen</item><qty>2</qty></order>"
                + "<order id=\"B2\"><item>ink</item><qty>5</qty></order></orders>\n")
                .getBytes("UTF-8"));
        return MsgDecl.declare("name = IN\ntype = XML\ndirection = INPUT\nencoding = UTF-8\n"
                + "url = " + in.toURI().toURL() + "\n" + XmlMsgTest.DTD);
    }

    /** The editor loads the DTD, an element is added, and the DTD written back holds it. */
    @Test
    public void schemaEditorAddsAnElementAndWritesTheSchemaBack() throws Exception {
        final BaseMessage msg = declare();
        final StringWriter out = new StringWriter();
        SwingUtilities.invokeAndWait(() -> {
            try {
                SchemaEditor se = VisualMessageFactory.getInstance()
                    .createSchemaEditor(MessageFactory.XML_TYPE);
                XmlDtdEditor xe = (XmlDtdEditor)se;
                se.load(new Properties(), msg.getProperties(), msg.getSchema());
                xe.setSelectedTreeNode(xe.getRoot());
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
        assertTrue(s, s.contains("<!ELEMENT order (item , qty)>"));
        assertTrue(s, s.contains("<!ATTLIST order id CDATA #REQUIRED>"));
        assertTrue(s, s.contains("<!ELEMENT New_Element_1 EMPTY>"));
    }

    /** The schema viewer shows the element tree; the document viewer shows the document read. */
    @Test
    public void viewersShowSchemaAndDocument() throws Exception {
        final BaseMessage msg = declare();
        msg.init();
        SwingUtilities.invokeAndWait(() -> {
            try {
                SchemaViewer sv = VisualMessageFactory.getInstance()
                    .createSchemaViewer(MessageFactory.XML_TYPE);
                sv.load(msg.getProperties(), msg.getSchema());
                assertEquals("orders\norder\nid\nitem\nqty\n", TreeText.of((JTree)sv.getViewer()));
                DocumentViewer dv = VisualMessageFactory.getInstance()
                    .createDocumentViewer(MessageFactory.XML_TYPE);
                dv.setDocument(msg.getDocument());
                assertEquals("orders\norder\nid -- A1\nitem -- pen\nqty -- 2\n"
                    + "order\nid -- B2\nitem -- ink\nqty -- 5\n", TreeText.of((JTree)dv.getViewer()));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }
}
