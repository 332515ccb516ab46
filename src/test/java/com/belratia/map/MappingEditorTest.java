/*
 * Tests the mapping editor's main window on the Swing event thread, using one editor that every
 * test shares. The editor is created once with user.home pointed at a temporary folder and is
 * disposed when the tests end. Helpers run callables on the event thread and rethrow their
 * exceptions, poll with a 20-second deadline, find windows and components, and read private
 * MappingEditor fields by reflection. Tests call newMap to get a fresh document without a blocking
 * save prompt. One test starts main in a child JVM and checks its exit code and stderr against the
 * pass-file refusal.
 */
package com.belratia.map;

import static com.belratia.map.MapTexts.CSV_DATA;
import static com.belratia.map.MapTexts.flat;
import static com.belratia.map.MapTexts.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belratia.common.log.AppMessage;
import com.belratia.common.util.PassFileUtil;
import com.belratia.msg.MessageFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The mapping editor's main window as another program gets it from MappingEditor.getInstance(),
 * in evaluation mode (no key file), and the refusal of MappingEditor.main at the pass file.
 */
public class MappingEditorTest {

    /**
     * A class rule wraps the BeforeClass and AfterClass methods, so this folder exists before the
     * editor is created and is deleted only after the editor is disposed.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Keeps the real user.home so it can be put back after the editor is gone.
     */
    private static String home;
    /**
     * The single editor shared by all tests, so the current document and visibility carry from one
     * test to the next; tests that need an empty map start with newMap.
     */
    private static MappingEditor editor;

    @BeforeClass
    public static void openEditor() throws Exception {
        // The editor keeps its settings and message library under user.home.
        home = System.getProperty("user.home");
        // The property is set before getInstance so that the editor created there reads its
        // settings and library from the temporary home.
        System.setProperty("user.home", tmp.newFolder("home").getPath());
        // The editor is built on the event thread, as Swing components should be.
        editor = onEdt(() -> MappingEditor.getInstance());
    }

    @AfterClass
    public static void closeEditor() throws Exception {
        onEdt(() -> {
            editor.dispose();
            return null;
        });
        // The real home is restored only after dispose, so the live editor never sees it.
        System.setProperty("user.home", home);
    }

    /**
     * Runs c on the event dispatch thread and waits for it. The one-element arrays carry the
     * result and the exception out of the lambda, because a lambda cannot assign the caller's
     * locals. invokeAndWait throws an Error if it is called from the event thread itself, so this
     * helper must not be nested inside another onEdt callable.
     */
    static <T> T onEdt(Callable<T> c) throws Exception {
        final Object[] res = new Object[1];
        final Exception[] err = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                res[0] = c.call();
            } catch (Exception e) {
                err[0] = e;
            }
        });
        // Rethrowing on the test thread makes a failing callable fail the test instead of being
        // lost on the event thread.
        if (err[0] != null) throw err[0];
        @SuppressWarnings("unchecked")
        T t = (T)res[0];
        return t;
    }

    /**
     * Runs c on the event thread every 20 ms until it returns true. If the 20-second deadline
     * passes first, fail throws an AssertionError that ends the loop.
     */
    static void waitFor(String what, Callable<Boolean> c) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!onEdt(c)) {
            if (System.currentTimeMillis() > end) fail("waited in vain for " + what);
            Thread.sleep(20);
        }
    }

    /** The showing window of this type, once there is one. */
    static <T extends Window> T showing(final Class<T> type) throws Exception {
        // found keeps the last showing match, so when several windows of the type are showing, the
        // one later in getWindows order is returned.
        final Object[] found = new Object[1];
        waitFor(type.getSimpleName(), () -> {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) found[0] = w;
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /**
     * Searches depth-first in getComponents order and tests each child before descending into it.
     * Returns the first component of the type, or null when there is none.
     */
    static <T extends Component> T find(Container c, Class<T> type) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k)) return type.cast(k);
            if (k instanceof Container) {
                T t = find((Container)k, type);
                if (t != null) return t;
            }
        }
        return null;
    }

    static Object field(Object o, String name) throws Exception {
        // The field is looked up on MappingEditor itself, whatever the class of o. setAccessible
        // lets the test read private fields, and a renamed field makes this throw
        // NoSuchFieldException.
        Field f = MappingEditor.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static MapDocument doc() throws Exception {
        // Returns null until the first map is created, as the evaluation-mode test asserts.
        return (MapDocument)field(editor, "mapDocument");
    }

    /** A new map; the current one is saved away first, so no save question blocks. */
    static void newMap() throws Exception {
        // The map is written to a throwaway StringWriter, so no file is touched; callers run this
        // on the event thread.
        if (doc() != null) doc().save(new java.io.StringWriter());
        editor.newFile();
    }

    static void setText(Document d, String text) throws Exception {
        // Replaces the whole contents by a remove followed by an insert at offset 0, so document
        // listeners see two events.
        d.remove(0, d.getLength());
        d.insertString(0, text, null);
    }

    static String text(Document d) throws Exception {
        return d.getText(0, d.getLength());
    }

    static List<String> workSpaces() {
        List<String> l = new ArrayList<String>();
        // Each item's toString is a work-space entry such as "IN -- CSV".
        for (int i = 0; i < editor.paraList.getItemCount(); i++) {
            l.add(editor.paraList.getItemAt(i).toString());
        }
        return l;
    }

    /** main stops at the pass-file check, which refuses, with its message and code. */
    @Test(timeout = 120000)
    public void mainRefusesAtThePassFileCheck() throws Exception {
        // The pass-file check must refuse in the test environment; otherwise there is no code or
        // message to compare.
        AppMessage refusal = PassFileUtil.readCheck();
        assertNotNull(refusal);
        // The child JVM uses the same classpath and a fresh home. Because main runs in its own
        // process, its exit does not end the test run.
        ProcessBuilder pb = new ProcessBuilder(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"),
            "-Duser.home=" + tmp.newFolder().getPath(),
            "com.belratia.map.MappingEditor");
        Process p = pb.start();
        // Closing stdin means any read the child makes from the console sees end of stream instead
        // of waiting.
        p.getOutputStream().close();
        // The 90-second wait fits inside the test's 120-second timeout.
        assertTrue("main did not end", p.waitFor(90, TimeUnit.SECONDS));
        InputStream err = p.getErrorStream();
        String stderr = new String(err.readAllBytes(), StandardCharsets.UTF_8);
        // stderr is the failure message. The exit status must equal the refusal's code.
        assertEquals(stderr, refusal.getCode(), p.exitValue());
        assertTrue(stderr, stderr.contains(refusal.getMessage()));
    }

    /** Without a key file the editor runs in evaluation mode, and FIX is among its messages. */
    @Test
    public void getInstanceOpensTheMainWindowInEvaluationMode() throws Exception {
        assertNotNull(editor);
        assertEquals(1, MappingEditor.MESSAGE);
        assertTrue(MessageFactory.getInstance().isEnabled("FIX"));
        onEdt(() -> {
            editor.setVisible(true);
            return null;
        });
        assertTrue(editor.isShowing());
        // The FIX type, enabled in evaluation mode, gets its add item in the menu bar.
        assertNotNull(menuItem("MENU_ADD_FIX"));
        assertNull(doc());
    }

    /**
     * Looks only at the direct items of each top-level menu and matches by component name, not
     * text; nested submenu items are not searched. Returns null when nothing matches.
     */
    static JMenuItem menuItem(String name) {
        for (int i = 0; i < editor.getJMenuBar().getMenuCount(); i++) {
            JMenu m = editor.getJMenuBar().getMenu(i);
            for (int k = 0; k < m.getItemCount(); k++) {
                JMenuItem item = m.getItem(k);
                if (item != null && name.equals(item.getName())) return item;
            }
        }
        return null;
    }

    /**
     * Matches by the visible text; a recent-file entry's text is its URL string, which the test
     * clicks by.
     */
    static JMenuItem fileMenuItem(String text) throws Exception {
        JMenu m = (JMenu)field(editor, "fileMenu");
        for (int k = 0; k < m.getItemCount(); k++) {
            JMenuItem item = m.getItem(k);
            if (item != null && text.equals(item.getText())) return item;
        }
        return null;
    }

    /**
     * A new map gets a message of each enabled type from the Message menu, a schema and a
     * script; it is saved, opened again by the recent-file entry, by dropping the file and by
     * the Open action, and the saved file maps through Mapping2.
     */
    @Test(timeout = 120000)
    public void newMapIsEditedSavedReopenedAndMapped() throws Exception {
        final String[] types = MessageFactory.getInstance().getEnabledMessageTypes();
        // The types are sorted so the i-th declaration can be compared with the i-th type. This
        // relies on each click appending its declaration after the earlier ones.
        Arrays.sort(types);
        onEdt(() -> {
            editor.setVisible(true);
            newMap();
            return null;
        });
        assertEquals(0, doc().getDeclSegments().length);
        for (final String type : types) {
            onEdt(() -> {
                // Each click adds one declaration named "New<type>_Msg"; the removal below relies
                // on that name.
                menuItem("MENU_ADD_" + type).doClick();
                return null;
            });
        }
        MapDocument.DeclSegment[] decls = doc().getDeclSegments();
        assertEquals(types.length, decls.length);
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], decls[i].getMsgType());
            // A work-space entry joins the message name and its type with " -- ".
            assertTrue(workSpaces().toString(),
                       workSpaces().contains(decls[i].getMsgName() + " -- " + types[i]));
        }

        // keep a CSV input and an XML output, edit their texts and the script
        final MapDocument.DeclSegment in = doc().getDeclSegment("NewCSV_Msg");
        final MapDocument.DeclSegment out = doc().getDeclSegment("NewXML_Msg");
        // Every declaration except the CSV and XML ones is removed, leaving the two that the
        // reopened file must contain.
        onEdt(() -> {
            for (String type : types) {
                if (!type.equals("CSV") && !type.equals("XML")) {
                    doc().removeDeclSegment("New" + type + "_Msg");
                }
            }
            // The name lines in the property texts rename the declarations to IN and OUT, as the
            // asserts after this step check.
            setText(in.getPropertyDocument(), "# orders in\nname = IN\ntype = CSV\n"
                    + "direction = INPUT\nencoding = UTF-8\nwithhead = YES\n");
            setText(in.getSchemaDocument(), "<!FIELD id>\n<!FIELD item>\n<!FIELD qty>\n");
            setText(out.getPropertyDocument(), "name = OUT\ntype = XML\ndirection = OUTPUT\n"
                    + "encoding = UTF-8\n");
            setText(out.getSchemaDocument(), "<!ELEMENT orders (order*)>\n"
                    + "<!ELEMENT order (item)>\n<!ATTLIST order id CDATA #REQUIRED>\n"
                    + "<!ELEMENT item (#PCDATA)>\n");
            // The script maps each CSV row's id and item to an order element with an id attribute
            // and an item child.
            setText(doc().getScriptDocument(),
                    "OUT/orders/order[]/@id = IN/id[];\nOUT/orders/order[]/item = IN/item[];\n");
            return null;
        });
        assertEquals("IN", in.getMsgName());
        assertEquals("OUT", out.getMsgName());
        assertTrue(workSpaces().toString(), workSpaces().contains("IN -- CSV"));
        assertTrue(doc().isDirty());

        final File mapFile = new File(tmp.getRoot(), "orders.map");
        // saveFile returns true when it writes the file, and the dirty flag is cleared afterwards.
        assertTrue(onEdt(() -> editor.saveFile(mapFile)));
        assertFalse(doc().isDirty());

        // opened again by a recent-file entry
        onEdt(() -> {
            newMap();
            editor.addRecentFile(mapFile.toURI().toURL(), true);
            // The entry just added is clicked by its URL text, which reopens the saved file in
            // place of the empty map.
            fileMenuItem(mapFile.toURI().toURL().toString()).doClick();
            return null;
        });
        assertReopened(mapFile);

        // and by dropping the file on the window
        onEdt(() -> {
            newMap();
            // The drop listener is taken by reflection and given a synthetic event, so no real
            // drag is needed.
            DropTargetListener l = (DropTargetListener)field(editor, "mapFileDropListener");
            l.drop(fileDrop(editor.paraList, mapFile));
            return null;
        });
        assertReopened(mapFile);

        // and by the Open action, the file approved in its chooser (the File menu of the editor
        // handed to another program has no Open item; the stand-alone window's item fires this)
        onEdt(() -> {
            newMap();
            return null;
        });
        final javax.swing.Action open = (javax.swing.Action)((java.util.Map<?, ?>)field(editor,
            "actions")).get(MappingEditor.CMD_OPEN_FILE);
        // The Open action shows a modal chooser, so it runs through invokeLater; invokeAndWait
        // would block until the dialog closed. showing then polls for the dialog from the test
        // thread.
        SwingUtilities.invokeLater(() -> open.actionPerformed(null));
        final JFileChooser chooser = find(showing(JDialog.class), JFileChooser.class);
        onEdt(() -> {
            chooser.setSelectedFile(mapFile);
            // Approving the selection closes the chooser and lets the action go on to load the
            // file.
            chooser.approveSelection();
            return null;
        });
        // The file is loaded after the modal dialog returns, so the test waits until both
        // declarations are present.
        waitFor("the opened file", () -> doc().getDeclSegments().length == 2);
        assertReopened(mapFile);

        // the saved file maps
        File input = write(new File(tmp.getRoot(), "orders.csv"), CSV_DATA);
        File output = new File(tmp.getRoot(), "orders.xml");
        // The saved map file is run on the CSV written above, and the return code must be the
        // normal-exit code.
        int rc = MappingProcessor2.createMappingProcessor2().execMapping(mapFile.getPath(),
                input.getPath(), null, output.getPath(), null, true, new String[0], false);
        assertEquals(AppMessage.NORMAL_EXIT.getCode(), rc);
        // The flattened output is both the failure message and the text that is searched.
        assertTrue(flat(output), flat(output).contains("<orders><order id=\"A1\"><item>pen</item>"
                   + "</order><order id=\"B2\"><item>ink</item></order></orders>"));
    }

    /**
     * Checks the current document against the saved map: its URL as file name, the two
     * declarations in order, the property text including its comment line, a parsed XML schema,
     * and the script verbatim. The reopened work-space entries have two spaces before "--", unlike
     * the one space seen while editing.
     */
    private static void assertReopened(File mapFile) throws Exception {
        MapDocument d = doc();
        assertEquals(mapFile.toURI().toURL().toString(), d.getFileName());
        assertEquals(2, d.getDeclSegments().length);
        assertEquals("IN", d.getDeclSegments()[0].getMsgName());
        assertEquals("OUT", d.getDeclSegments()[1].getMsgName());
        assertTrue(text(d.getDeclSegment("IN").getPropertyDocument()).startsWith("# orders in\n"));
        assertNotNull(d.getDeclSegment("OUT").getSchemaModel());
        assertEquals("OUT/orders/order[]/@id = IN/id[];\nOUT/orders/order[]/item = IN/item[];\n",
                     text(doc().getScriptDocument()));
        assertTrue(workSpaces().toString(), workSpaces().containsAll(Arrays.asList(
                   MappingEditor.WKS_MSGDECL, "IN  -- CSV", "OUT  -- XML", MappingEditor.WKS_SCRIPT)));
    }

    /** A drop of one file, as the window's drop target gets it. */
    static DropTargetDropEvent fileDrop(Component target, final File file) {
        // The DropTarget has a null listener; it only supplies the drop-target context that the
        // event needs.
        DropTarget dt = new DropTarget(target, null);
        return new DropTargetDropEvent(dt.getDropTargetContext(), new Point(1, 1),
                                       DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
            public Transferable getTransferable() {
                return new Transferable() {
                    public DataFlavor[] getTransferDataFlavors() {
                        return new DataFlavor[] {DataFlavor.javaFileListFlavor};
                    }
                    public boolean isDataFlavorSupported(DataFlavor f) {
                        return DataFlavor.javaFileListFlavor.equals(f);
                    }
                    public Object getTransferData(DataFlavor f) {
                        return Collections.singletonList(file);
                    }
                };
            }
            // acceptDrop and dropComplete do nothing because no real drag operation is in
            // progress.
            public void acceptDrop(int action) {
            }
            public void dropComplete(boolean ok) {
            }
        };
    }

    /**
     * A message saved to the library loads into another map and is removed again; the Message
     * menu reaches the library dialogs.
     */
    @Test(timeout = 60000)
    public void messageLibrarySavesLoadsAndRemovesAMessage() throws Exception {
        // The source declaration comes from the map fixture in MapDocumentTest.
        MapDocument first = MapDocumentTest.open(MapDocumentTest.MAP);
        // The library lives under the redirected user.home, so the test works on a temporary
        // library.
        MessageLibraryManager lib = new MessageLibraryManager();
        lib.setMsgToLibrary(first.getDeclSegment("IN"), "orders", "csvIn", "the input");
        assertTrue(lib.contains("orders", "csvIn"));

        // A second manager is used, so the message is found by an instance other than the one that
        // saved it.
        MessageLibraryManager again = new MessageLibraryManager();
        MapDocument.DeclSegment decl = again.getMsgFromLibrary("orders", "csvIn");
        MapDocument other = MapDocument.createDocument();
        // On an empty document, getNewMsgName("csvIn") returns "csvIn" unchanged, as the lookups
        // below expect.
        decl.setMsgName(other.getNewMsgName("csvIn"));
        other.insertDeclSegment(decl, null);
        assertEquals("CSV", other.getDeclSegment("csvIn").getMsgType());
        // The note value contains brackets, an ampersand and angle brackets, and it must survive
        // saving and loading unchanged.
        assertEquals("a[b] & <c>", other.getDeclSegment("csvIn").getProperties().getValue("note"));
        assertNotNull(other.getDeclSegment("csvIn").getSchemaModel());

        again.remove("orders", "csvIn");
        assertFalse(new MessageLibraryManager().contains("orders", "csvIn"));

        assertNotNull(menuItem(MappingEditor.CMD_SAVE_TO_LIB));
        assertNotNull(menuItem(MappingEditor.CMD_GET_FROM_LIB));
        // The library dialog is modal, so the click goes through invokeLater, and the dialog is
        // then found by polling.
        SwingUtilities.invokeLater(() -> menuItem(MappingEditor.CMD_DEL_FROM_LIB).doClick());
        final MessageLibraryDialog dlg = showing(MessageLibraryDialog.class);
        onEdt(() -> {
            dlg.dispose();
            return null;
        });
    }

    /** Saving a message leaves a user library that cannot be read as it is. */
    @Test(timeout = 60000)
    public void messageLibraryThatCannotBeReadIsNotOverwritten() throws Exception {
        MessageLibraryManager lib = new MessageLibraryManager();
        // The user library file is overwritten with bytes that are not a zip archive.
        File f = MessageLibraryManager.userTemplateFile;
        byte[] old = "no zip file".getBytes(StandardCharsets.US_ASCII);
        java.nio.file.Files.write(f.toPath(), old);
        try {
            lib.setMsgToLibrary(MapDocumentTest.open(MapDocumentTest.MAP).getDeclSegment("IN"),
                    "orders", "csvIn", "");
            fail("saved over a library that could not be read");
        } catch (java.io.IOException e) {
            // Saving must throw IOException and leave the file's bytes exactly as they were.
            assertTrue(Arrays.equals(old, java.nio.file.Files.readAllBytes(f.toPath())));
        } finally {
            // The file is deleted so later tests start without a user library file.
            f.delete();
        }
    }

    /** The settings dialog (modal) edits the map's description and parameters. */
    @Test(timeout = 60000)
    public void configDialogEditsParameters() throws Exception {
        onEdt(() -> {
            editor.setVisible(true);
            newMap();
            // This parameter is added before the dialog opens; the test checks that the dialog
            // keeps it.
            editor.addParameter("shop", "Tokyo");
            return null;
        });
        // viewSetDailog shows a modal dialog, and onEdt blocks until it closes. This thread
        // therefore polls every 50 ms for the dialog, with no limit but the test timeout, and
        // fills it through invokeAndWait while the modal loop runs.
        Thread driver = new Thread(() -> {
            try {
                ConfigDialog dlg = null;
                while (dlg == null) {
                    Thread.sleep(50);
                    for (Window w : Window.getWindows()) {
                        if (w instanceof ConfigDialog && w.isShowing()) dlg = (ConfigDialog)w;
                    }
                }
                final ConfigDialog d = dlg;
                SwingUtilities.invokeAndWait(() -> {
                    d.descriptionField.setText("orders of the day");
                    d.paramfield.setText("day = monday");
                    d.paramAddButton.doClick();
                    // "1x=bad" is left in the parameter field without pressing Add before OK. The
                    // asserts expect only shop and day, two parameters in all.
                    d.paramfield.setText("1x=bad");
                    d.okButton.doClick();
                });
            } catch (Exception e) {
                // An exception here ends only the driver thread; the asserts after join then fail
                // on the missing edits.
                throw new RuntimeException(e);
            }
        });
        driver.start();
        // The private dialog method is called by reflection.
        java.lang.reflect.Method m = MappingEditor.class.getDeclaredMethod("viewSetDailog");
        m.setAccessible(true);
        onEdt(() -> m.invoke(editor));
        // join returns once the driver has pressed OK and the modal call has returned.
        driver.join();
        assertEquals("orders of the day", doc().getDescription());
        assertEquals("Tokyo", doc().getParameters().getValue("shop"));
        assertEquals("monday", doc().getParameters().getValue("day"));
        assertEquals(2, doc().getParameters().getSize());
        assertTrue(doc().isDirty());
    }

    /** The information window shows version and serial number from the pass file, which refuses. */
    @Test
    public void informationWindowOpens() throws Exception {
        onEdt(() -> {
            editor.setVisible(true);
            // onEdt returns here while the window is still showing, so it is found at once,
            // without polling.
            editor.viewInformation();
            return null;
        });
        Window info = null;
        for (Window w : Window.getWindows()) {
            if (w instanceof MappingEditor.VersionDialog && w.isShowing()) info = w;
        }
        assertNotNull(info);
        List<String> labels = new ArrayList<String>();
        collectLabels(info, labels);
        // The exact label text, including its padding spaces, is compared.
        assertTrue(labels.toString(), labels.contains("Version     null"));
        assertTrue(labels.toString(), labels.contains("Serial No  null"));
        final Window w = info;
        onEdt(() -> {
            w.dispose();
            return null;
        });
    }

    /**
     * Collects the text of every JLabel depth-first, descending into every container.
     */
    static void collectLabels(Container c, List<String> labels) {
        for (Component k : c.getComponents()) {
            if (k instanceof JLabel) labels.add(((JLabel)k).getText());
            if (k instanceof Container) collectLabels((Container)k, labels);
        }
    }
}
