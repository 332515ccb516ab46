/*
 * Drives DTDEditorFrame on the Swing event thread. It writes a DTD of four declarations, loads it
 * by file URL, and checks the title and how file names are resolved. It then adds an element
 * through the panel's new-element action and saves. Finally it reloads the file with DTDDocument
 * off the event thread to confirm that the new element and the untouched declarations were both
 * written.
 */
package com.belratia.jxp.vdtd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belratia.jxp.dtd.DTDDocument;

import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * DTDEditorFrame opens an external DTD file, takes an edit and saves it back.
 */
public class DTDEditorFrameTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void opensEditsAndSavesAnExternalDTD() throws Exception {
        final File dir = tmp.newFolder("dtd");
        final File file = new File(dir, "orders.dtd");
        // The file holds two element declarations, one attribute list and one entity; later checks
        // count on these four.
        Files.write(file.toPath(), ("<!ELEMENT orders (order+)>\n"
            + "<!ELEMENT order (#PCDATA)>\n"
            + "<!ATTLIST order id CDATA #REQUIRED>\n"
            + "<!ENTITY co \"Company\">\n").getBytes("UTF-8"));
        // invokeAndWait runs the block on the event dispatch thread and waits for it to finish. An
        // exception thrown inside comes back wrapped in InvocationTargetException, so a failed
        // assertion still fails the test.
        SwingUtilities.invokeAndWait(() -> {
            DTDEditorFrame frame = new DTDEditorFrame(false);
            try {
                // start runs before loadDTD, and the test relies on that order.
                frame.start();
                assertTrue(frame.loadDTD(file.toURI().toURL().toString(), false));
                // The title is the file path followed by " - DTD". Taking the File name of the
                // title drops the folder, so ".../dtd/orders.dtd - DTD" becomes "orders.dtd -
                // DTD".
                assertEquals("orders.dtd - DTD", new File(frame.getTitle()).getName());

                // names relative to the DTD resolve in its folder; URLs stay as they are
                assertEquals(new File(dir, "sub/a.ent").getPath(), frame.getAbsoluteFileName("sub/a.ent"));
                assertEquals("http://x/a.ent", frame.getAbsoluteFileName("http://x/a.ent"));

                DTDEditorPanel panel = find(frame.getContentPane());
                assertNotNull(panel);
                // The root holds four children, matching the four declarations written above.
                assertEquals(4, panel.getRoot().getChildCount());
                // viewing an entity is no edit
                for (int i = 0; i < panel.getRoot().getChildCount(); i++) {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode)panel.getRoot().getChildAt(i);
                    // Selecting the entity node shows it in the panel. The check after the loop
                    // makes sure that selection alone does not set the changed flag.
                    if (node.getUserObject() instanceof EntityDeclNodeData) panel.setSelectedTreeNode(node);
                }
                assertFalse(panel.isChanged());
                // The root is selected first, so the new element is added at the top level. The
                // action is called with a null event.
                panel.setSelectedTreeNode(panel.getRoot());
                panel.getAction(DTDEditorPanel.CMD_NEW_ELEMENT).actionPerformed(null);
                assertTrue(panel.isChanged());
                // statusChanged is called by hand here so the title picks up the changed flag and
                // gains its leading "*".
                frame.statusChanged();
                assertTrue(frame.getTitle().startsWith("*"));

                // A successful save clears both the changed flag and the "*" in the title.
                assertTrue(frame.saveFile());
                assertFalse(panel.isChanged());
                assertFalse(frame.getTitle().startsWith("*"));
            } catch (Exception e) {
                // Runnable cannot throw checked exceptions, so they are wrapped to leave the
                // block.
                throw new RuntimeException(e);
            } finally {
                // The frame is disposed in finally, so no window is left open even when an
                // assertion fails.
                frame.dispose();
            }
        });
        String saved = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        assertTrue(saved, saved.contains("<!ATTLIST order id CDATA #REQUIRED>"));
        DTDDocument dtd = new DTDDocument();
        dtd.load(file.getPath());
        assertNotNull(dtd.getElementDecl("orders"));
        // New_Element_1 is the name the new-element action gave the element; finding it after a
        // reload shows the edit reached the file.
        assertNotNull(dtd.getElementDecl("New_Element_1"));
    }

    /**
     * Searches the component tree depth first and returns the first DTDEditorPanel found, or null
     * if there is none.
     */
    private static DTDEditorPanel find(java.awt.Container c) {
        for (int i = 0; i < c.getComponentCount(); i++) {
            java.awt.Component k = c.getComponent(i);
            if (k instanceof DTDEditorPanel) return (DTDEditorPanel)k;
            if (k instanceof java.awt.Container) {
                DTDEditorPanel p = find((java.awt.Container)k);
                if (p != null) return p;
            }
        }
        return null;
    }
}
