package com.belratia.map;

import static com.belratia.map.MapTexts.CSV_DATA;
import static com.belratia.map.MapTexts.csv;
import static com.belratia.map.MapTexts.write;
import static com.belratia.map.MapTexts.xml;
import static com.belratia.map.MappingEditorTest.find;
import static com.belratia.map.MappingEditorTest.onEdt;
import static com.belratia.map.MappingEditorTest.showing;
import static com.belratia.map.MappingEditorTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belratia.common.gui.FileOrUrlOpenDialog;
import com.belratia.js.ScriptEngine;
import com.belratia.msg.BaseMessage;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The script debugger panel as the editor opens it for a loaded map: an input file is loaded
 * through its open dialog, then the script runs with breakpoints, step, step over, continue,
 * the evaluation viewer and terminate.
 */
public class ScriptDebugerPanelTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String SCRIPT =
        "function twice(x) {\n"                         // 1
        + "    return x * 2;\n"                         // 2
        + "}\n"                                         // 3
        + "var n = 1;\n"                                // 4
        + "n = twice(n);\n"                             // 5
        + "OUT/orders/order[]/@id = IN/id[];\n"         // 6
        + "n = n + 10;\n"                               // 7
        + "OUT/orders/order[]/item = IN/item[];\n"      // 8
        + "n = n + 100;\n";                             // 9

    /**
     * Keeps the real user.home so that closeEditor can restore it.
     */
    private String home;
    private MappingEditor editor;
    private ScriptDebugerPanel panel;

    @Before
    public void openEditor() throws Exception {
        home = System.getProperty("user.home");
        // The editor then runs with a home directory inside the temporary folder.
        System.setProperty("user.home", tmp.newFolder("home").getPath());
        editor = onEdt(() -> MappingEditor.getInstance());
    }

    @After
    public void closeEditor() throws Exception {
        // The dispose is only queued, not waited for, and user.home is restored straight after.
        SwingUtilities.invokeLater(() -> editor.dispose());
        System.setProperty("user.home", home);
    }

    /** Fires the debugger menu's item of this name, later on the event thread. */
    private void command(final String name) {
        // Returns before the action runs. Each menu item whose component name matches gets every
        // one of its listeners called, with the name as the command. Callers must wait before
        // checking the effect.
        SwingUtilities.invokeLater(() -> {
            for (Component c : panel.getMenu().getMenuComponents()) {
                if (name.equals(c.getName())) {
                    for (ActionListener l : ((JMenuItem)c).getActionListeners()) {
                        l.actionPerformed(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, name));
                    }
                }
            }
        });
    }

    private void breakAt(final int line) throws Exception {
        onEdt(() -> {
            // The line is selected synchronously on the event thread, so the queued break command
            // sees that selection.
            editor.scriptEditor.selectLine(line);
            return null;
        });
        command(ScriptDebugerPanel.CMD_BREAK);
    }

    private void stopsAt(final int line) throws Exception {
        // Requires both the line and the STATE_STOP status, because the current line alone can
        // match while the engine is still running.
        waitFor("a halt at line " + line, () -> panel.debugEngine.getCurrentLine() == line
                && panel.debugEngine.getStatus() == ScriptEngine.STATE_STOP);
    }

    /**
     * Bounds all the waits in the test to 90 seconds.
     */
    @Test(timeout = 90000)
    public void debugsTheScriptOnAnInputFile() throws Exception {
        File mapFile = write(new File(tmp.getRoot(), "debug.map"),
                             csv("IN", "INPUT") + xml("OUT", "OUTPUT") + "[SCRIPT]\n" + SCRIPT);
        final File input = write(new File(tmp.getRoot(), "orders.csv"), CSV_DATA);
        onEdt(() -> {
            editor.setVisible(true);
            editor.loadMapFile(mapFile.toURI().toURL());
            // Choosing WKS_DEBUGER makes the debugger panel the editor's workspace, as the
            // identity check below confirms.
            editor.paraList.setSelectedItem(MappingEditor.WKS_DEBUGER);
            return null;
        });
        panel = editor.scriptDebugerPanel;
        assertTrue(editor.getWorkSpace() == panel);
        waitFor("the compiled script",
                () -> panel.debugEngine.getStatus() == ScriptEngine.STATE_READY);

        // load the input file through the input pane's open dialog
        onEdt(() -> {
            panel.focusGained(new FocusEvent(panel.getLeftComponent(), FocusEvent.FOCUS_GAINED));
            return null;
        });
        command(ScriptDebugerPanel.CMD_LOADDOC);
        // Finds the file chooser inside the shown open dialog, and approveSelection then acts as
        // its Open button.
        final JFileChooser chooser = find(showing(FileOrUrlOpenDialog.class), JFileChooser.class);
        onEdt(() -> {
            chooser.setSelectedFile(input);
            chooser.approveSelection();
            return null;
        });
        final BaseMessage in = (BaseMessage)panel.msgTable.get("IN");
        // Reading is asynchronous, so the test waits until IN is ready and the panel has stopped
        // processing the document.
        waitFor("the loaded input", () -> in.isReady() && !panel.isDocumentProcessing());

        breakAt(5);
        breakAt(9);
        // Events run in order, so an empty call here waits until both queued break commands have
        // run before the marks are read.
        onEdt(() -> null);
        assertArrayEquals(new int[] {5, 9}, editor.scriptEditor.getMarks());

        command(ScriptDebugerPanel.CMD_RUN);
        stopsAt(5);
        command(ScriptDebugerPanel.CMD_STEP);
        stopsAt(2);
        command(ScriptDebugerPanel.CMD_STEPOVER);
        stopsAt(6);
        command(ScriptDebugerPanel.CMD_STEP);
        stopsAt(7);
        // run at a halt continues to the next breakpoint
        command(ScriptDebugerPanel.CMD_RUN);
        stopsAt(9);

        // the evaluation viewer shows the value of the word at the caret
        onEdt(() -> {
            JTextComponent text = (JTextComponent)editor.scriptEditor.getDragComponent();
            text.setCaretPosition(SCRIPT.indexOf("n = n + 100"));
            return null;
        });
        command(ScriptDebugerPanel.CMD_EVAL);
        final EvalViewer viewer = showing(EvalViewer.class);
        assertEquals("12", onEdt(() -> viewer.table.getValueAt(0, 2)));
        onEdt(() -> {
            viewer.setVisible(false);
            return null;
        });

        command(ScriptDebugerPanel.CMD_TERMINATE);
        waitFor("the end", () -> panel.debugEngine.getStatus() == ScriptEngine.STATE_TERMINATE);
        // line 9 never ran
        assertEquals(12, panel.debugEngine.getVariableReference().getData("n").intValue());
    }
}
