/*
 * Runs the XML (DTD) schema editor and viewers through MsgDecl helpers. declare writes a document
 * with two orders to a temporary file and declares an input message with XmlMsgTest.DTD inline.
 * The editor test adds an element from the root and checks the DTD text written back. The viewer
 * test compares trees flattened by TreeText, on the event thread.
 */
package com.belratia.msg.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belratia.jxp.dtd.DTDDecl;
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
 * The XML (DTD) schema editor, schema viewer and document viewer that VisualMessageFactory gives.
 */
public class XmlVisualTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * TemporaryFolder.newFile fails if the file already exists, so declare can be called only once
     * per test.
     */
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
        String s = MsgDecl.editSchema(declare(), MessageFactory.XML_TYPE, se -> {
            XmlDtdEditor xe = (XmlDtdEditor)se;
            // The root is selected so that the new element is declared at the top level.
            xe.setSelectedTreeNode(xe.getRoot());
            xe.addNewElementDeclNode();
        });
        // The written content model has spaces around the comma, unlike the declared one.
        assertTrue(s, s.contains("<!ELEMENT order (item , qty)>"));
        assertTrue(s, s.contains("<!ATTLIST order id CDATA #REQUIRED>"));
        assertTrue(s, s.contains("<!ELEMENT New_Element_1 EMPTY>"));
    }

    /** The schema viewer shows the element tree; the document viewer shows the document read. */
    @Test
    public void viewersShowSchemaAndDocument() throws Exception {
        final BaseMessage msg = declare();
        msg.init();
        MsgDecl.onEventThread(() -> {
            // In the schema tree, order's attribute id comes before its child elements item and
            // qty.
            assertEquals("orders\norder\nid\nitem\nqty\n",
                TreeText.of((JTree)MsgDecl.schemaViewer(msg, MessageFactory.XML_TYPE)));
            XmlDtdViewer all = new XmlDtdViewer();
            // Set with true, the viewer's root data is named DTD.
            all.setDTD((DTDDecl)msg.getSchema(), true);
            assertEquals("DTD", all.getRootData().getNodeName());
            // The document tree shows each attribute and text value as name -- value, with the
            // orders in document order.
            assertEquals("orders\norder\nid -- A1\nitem -- pen\nqty -- 2\n"
                + "order\nid -- B2\nitem -- ink\nqty -- 5\n",
                TreeText.of((JTree)MsgDecl.documentViewer(msg, MessageFactory.XML_TYPE)));
        });
    }
}
