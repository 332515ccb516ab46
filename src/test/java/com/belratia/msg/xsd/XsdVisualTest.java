/*
 * Runs the XSD schema editor, its edit menu and the viewers from VisualMessageFactory through
 * MsgDecl helpers. declare writes XsdMsgTest.DOC to a temporary file and declares an input message
 * with schemaPrefix xsd and XsdMsgTest.XSD inline. TreeText.find picks a tree node by the type of
 * its data, which is how the editor tests select a sequence or a complex type before adding an
 * element. The schema text written back is checked for the added element and for kept final and
 * block lists. The viewer tests compare flattened trees on the event thread.
 */
package com.belratia.msg.xsd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belratia.jxp.vxsd.XSDEditorPanel;
import com.belratia.jxp.xsd.XSDDecl;
import com.belratia.msg.BaseMessage;
import com.belratia.msg.MessageFactory;
import com.belratia.msg.MsgDecl;
import com.belratia.msg.TreeText;
import com.belratia.msg.VisualMessageFactory;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JMenu;
import javax.swing.JTree;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The XSD schema editor, schema viewer and document viewer that VisualMessageFactory gives.
 */
public class XsdVisualTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Like other TemporaryFolder files, this can be made only once per test, so declare is called
     * once.
     */
    private BaseMessage declare() throws Exception {
        File in = tmp.newFile("book.xml");
        Files.write(in.toPath(), XsdMsgTest.DOC.getBytes("UTF-8"));
        // schemaPrefix = xsd makes the written schema use the xsd: prefix that the expected text
        // has.
        return MsgDecl.declare("name = IN\ntype = XSD\ndirection = INPUT\nencoding = UTF-8\nschemaPrefix = xsd\n"
                + "url = " + in.toURI().toURL() + "\n" + XsdMsgTest.XSD);
    }

    /** The editor loads the schema, an element is added to the sequence, and the schema written back holds it. */
    @Test
    public void schemaEditorAddsAnElementToASequenceAndWritesTheSchemaBack() throws Exception {
        String s = MsgDecl.editSchema(declare(), MessageFactory.XSD_TYPE, se -> {
            XmlXsdEditor xe = (XmlXsdEditor)se;
            // The schema has one sequence, so the node whose data is an MgsDeclNodeData is that
            // sequence.
            xe.setSelectedTreeNode(TreeText.find(xe.getRoot(),
                data -> data instanceof com.belratia.jxp.vxsd.MgsDeclNodeData));
            xe.addNewElementDeclNode();
        });
        // The new element goes last in the sequence with type xsd:string; whitespace is collapsed
        // first, and price is written with a space before />.
        assertTrue(s, s.replaceAll("\\s+", " ").contains("<xsd:sequence> "
            + "<xsd:element name=\"title\" type=\"xsd:string\"/> "
            + "<xsd:element name=\"price\" type=\"xsd:int\" maxOccurs=\"unbounded\" /> "
            + "<xsd:element name=\"New_Element_1\" type=\"xsd:string\"/> </xsd:sequence>"));
    }

    /** The edit menu of the XSD schema editor holds an item for each action, annotation included. */
    @Test
    public void schemaEditorMenuHoldsTheAnnotationItem() throws Exception {
        MsgDecl.onEventThread(() -> {
            // The editor is built with no message; its menu items are matched by component name,
            // and found stays true once any item matches.
            JMenu menu = VisualMessageFactory.getInstance().createSchemaEditor(MessageFactory.XSD_TYPE).getMenu();
            boolean found = false;
            for (Component c : menu.getMenuComponents())
                found |= XSDEditorPanel.CMD_NEW_ANNOTATION.equals(c.getName());
            assertTrue(found);
        });
    }

    /** The schema viewer shows the element tree; the document viewer shows the document read. */
    @Test
    public void viewersShowSchemaAndDocument() throws Exception {
        final BaseMessage msg = declare();
        msg.init();
        MsgDecl.onEventThread(() -> {
            // isbn, the attribute, is listed before the elements title and price.
            assertEquals("book\nisbn\ntitle\nprice\n",
                TreeText.of((JTree)MsgDecl.schemaViewer(msg, MessageFactory.XSD_TYPE)));
            XmlXsdViewer all = new XmlXsdViewer();
            all.setXSD((XSDDecl)msg.getSchema(), true);
            assertEquals("XSD", all.getRootData().getNodeName());
            // Both prices are shown, in document order.
            assertEquals("book\nisbn -- 4-1\ntitle -- Java\nprice -- 100\nprice -- 200\n",
                TreeText.of((JTree)MsgDecl.documentViewer(msg, MessageFactory.XSD_TYPE)));
        });
    }

    /** Viewing a complex type whose final and block list several derivations keeps both. */
    @Test
    public void schemaEditorKeepsAListedFinalAndBlockOfAViewedComplexType() throws Exception {
        // The named complex type T is added before the closing tag, with final and block each
        // listing two derivations.
        BaseMessage msg = MsgDecl.declare("name = IN\ntype = XSD\ndirection = INPUT\nencoding = UTF-8\nschemaPrefix = xsd\n"
                + XsdMsgTest.XSD.replace("</xsd:schema>", "<xsd:complexType name=\"T\" final=\"extension restriction\""
                + " block=\"extension restriction\"><xsd:sequence><xsd:element name=\"a\" type=\"xsd:string\"/>"
                + "</xsd:sequence></xsd:complexType></xsd:schema>"));
        String s = MsgDecl.editSchema(msg, MessageFactory.XSD_TYPE, se -> {
            XmlXsdEditor xe = (XmlXsdEditor)se;
            // Selecting the complex type makes the editor view it; a sequence is selected next and
            // an element added, so the schema is written back after an edit.
            xe.setSelectedTreeNode(TreeText.find(xe.getRoot(),
                data -> data instanceof com.belratia.jxp.vxsd.ComplexTypeNodeData));
            xe.setSelectedTreeNode(TreeText.find(xe.getRoot(),
                data -> data instanceof com.belratia.jxp.vxsd.MgsDeclNodeData));
            xe.addNewElementDeclNode();
        });
        // Both attributes must come back with both derivations listed.
        assertTrue(s, s.contains("final=\"extension restriction\"") && s.contains("block=\"extension restriction\""));
    }
}
