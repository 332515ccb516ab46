/*
 * Opens the frame on the event thread, collects its text fields and buttons depth-first, and fills
 * the first three with the arguments. It clicks the fourth component later, so a modal dialog
 * opened by the click cannot block the setup. The main thread then polls for a showing dialog,
 * prints its option-pane message, and closes the dialog. It exits with 98 if the JVM is still
 * alive ten seconds after that, and with 99 if no dialog shows within 30 seconds.
 */
package com.belratia.map;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Test helper run in a child JVM by MappingProcessorTestProgramTest: opens the
 * MappingProcessorTestFrame, fills its three fields with the arguments, presses its button, prints
 * the message of the dialog that follows and closes it (the frame then ends the JVM itself).
 */
public final class MappingProcessorTestFrameDriver {

    private MappingProcessorTestFrameDriver() {
    }

    /**
     * Collection order matters: main expects the three text fields first and the button fourth.
     */
    private static void collect(Container c, List<Component> found) {
        for (Component child : c.getComponents()) {
            if (child instanceof JTextField || child instanceof JButton) {
                found.add(child);
            }
            if (child instanceof Container) {
                collect((Container) child, found);
            }
        }
    }

    public static void main(final String[] args) throws Exception {
        final List<Component> found = new ArrayList<Component>();
        SwingUtilities.invokeAndWait(() -> {
            MappingProcessorTestFrame frame = new MappingProcessorTestFrame();
            frame.setVisible(true);
            collect(frame.getContentPane(), found);
            // args must hold at least three values, and the first three collected components must
            // be text fields, or the cast throws.
            for (int i = 0; i < 3; i++) {
                ((JTextField) found.get(i)).setText(args[i]);
            }
        });
        // invokeLater is used because the click may open a modal dialog, which would block
        // invokeAndWait.
        SwingUtilities.invokeLater(() -> ((JButton) found.get(3)).doClick());
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    List<JOptionPane> panes = new ArrayList<JOptionPane>();
                    for (Component c : ((JDialog) w).getContentPane().getComponents()) {
                        if (c instanceof JOptionPane) {
                            panes.add((JOptionPane) c);
                        }
                    }
                    // Prints the message of the first option pane, or nothing after the prefix
                    // when the dialog has none. The parent test searches for this "dialog: " line.
                    System.out.println("dialog: " + (panes.isEmpty() ? "" : panes.get(0).getMessage()));
                    System.out.flush();
                    // Closing the dialog lets the frame end the JVM. Status 98 appears only if
                    // that has not happened within the ten-second sleep.
                    SwingUtilities.invokeLater(w::dispose);
                    Thread.sleep(10000);
                    System.exit(98);
                }
            }
            Thread.sleep(100);
        }
        // Status 99 means that no dialog appeared within 30 seconds.
        System.exit(99);
    }
}
