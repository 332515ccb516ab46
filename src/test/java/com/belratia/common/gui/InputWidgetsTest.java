/*
 * Each test builds a widget on the event dispatch thread with invokeAndWait and drives it
 * directly, with no user input. An assertion that fails inside the runnable comes back wrapped in
 * InvocationTargetException, so the test still fails. The tests check a combo box whose listener
 * can refuse a choice, the find dialog's OK flag after closing, and the method chooser's parameter
 * table.
 */
package com.belratia.common.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * The shared input parts: the combo box that asks a listener before it takes a value, the find
 * dialog, and the method chooser that lists the chosen method's parameters.
 */
public class InputWidgetsTest {

    @Test
    public void comboAsksTheListenerOnlyForChoicesItDidNotMakeItself() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ComboTextFieldEx combo = new ComboTextFieldEx(new String[] {"a", "b", "c"});
            final List<String> asked = new ArrayList<String>();
            // Records every value the combo asks about and refuses only "c", so one refusal can be
            // told apart from silent acceptance.
            combo.setValueChangedListener((source, value) -> {
                asked.add(value);
                return !value.equals("c");
            });
            // Events are switched on before the checks; the assertions rely on the listener being
            // asked at all.
            combo.setEnabledEvent(true);
            // text set by the program is not asked for
            combo.setText("b");
            assertTrue(asked.toString(), asked.isEmpty());
            // a refused choice is asked once, and the accepted text comes back unasked
            combo.setSelectedItem("c");
            assertEquals(Arrays.asList("c"), asked);
            // After the refusal the combo shows "b" again, the text set earlier by the program.
            assertEquals("b", combo.getSelectedItem());
        });
    }

    @Test
    public void findDialogClosedAfterAnEarlierOkIsNoSearch() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame();
            final FindDailog dlg = new FindDailog(frame);
            try {
                // The OK click first puts the dialog in its OK state, so the later assertion shows
                // that closing clears it rather than it never having been set.
                dlg.okButton.doClick();
                assertTrue(dlg.isOK());
                // Sending WINDOW_CLOSING from windowOpened closes the modal dialog as soon as it
                // appears, which lets the blocking setVisible(true) return within the test.
                dlg.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowOpened(WindowEvent e) {
                        dlg.dispatchEvent(new WindowEvent(dlg, WindowEvent.WINDOW_CLOSING));
                    }
                });
                dlg.setVisible(true);
                assertFalse(dlg.isOK());
            } finally {
                dlg.dispose();
                frame.dispose();
            }
        });
    }

    @Test
    public void choosingAMethodListsItsReturnTypeAndParameters() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Built over String; the tree root's children carry reflected Method objects as user
            // data.
            JavaMethodDefiner definer = new JavaMethodDefiner(String.class);
            DefaultMutableTreeNode root = (DefaultMutableTreeNode)definer.methodsViewer.tree.getModel().getRoot();
            // Selects the node whose method is named charAt; the loop does not break, so a later
            // match would replace the selection, and String declares one charAt.
            for (int i = 0; i < root.getChildCount(); i++) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)root.getChildAt(i);
                Object member = node.getUserObject();
                if (member instanceof Method && ((Method)member).getName().equals("charAt")) {
                    definer.methodsViewer.tree.setSelectionPath(new TreePath(node.getPath()));
                }
            }
            // One row for the return type and one per parameter: charAt(int) gives the char return
            // row, then int.
            assertEquals(2, definer.parametersList.getRowCount());
            assertEquals("char(戻り値)", definer.parametersList.getValueAt(0, 0));
            assertEquals("int", definer.parametersList.getValueAt(1, 0));
        });
    }
}
