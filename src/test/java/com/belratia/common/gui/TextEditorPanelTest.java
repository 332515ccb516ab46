/*
 * Checks the shared text editor panel with PlainDocument content filled in by a helper, most of it
 * on the event dispatch thread. The tests edit the document directly as well as through the panel.
 * This shows that marks, the changed flag, undo/redo and status events follow document changes
 * whatever their source. Lines are numbered from 1. The drop test first shows the panel in a
 * frame, so that text offsets can be turned into screen points.
 */
package com.belratia.common.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.PlainDocument;

import org.junit.Test;

/**
 * The text editor the schema, script and debugger panels share: breakpoint marks toggled by
 * MARKLINE that follow the text, selection by line and word, change tracking with listeners, and
 * dropping text into it.
 */
public class TextEditorPanelTest {

    private static void onEdt(Runnable r) throws Exception {
        // Runs the block on the event dispatch thread and waits; an exception from it comes back
        // wrapped, so the calling test fails.
        SwingUtilities.invokeAndWait(r);
    }

    private static PlainDocument doc(String text) throws Exception {
        PlainDocument d = new PlainDocument();
        // Fills a new document before it is attached, so that text is the starting point and not
        // an edit.
        d.insertString(0, text, null);
        return d;
    }

    @Test
    public void marksToggleByLineAndFollowInsertedLines() throws Exception {
        onEdt(() -> {
            try {
                TextEditorPanel te = new TextEditorPanel();
                PlainDocument d = doc("var a = 1;\nvar b = 2;\nvar c = a + b;\n");
                te.setDocument(d);
                te.selectLine(2);
                assertEquals(2, te.getSelectLine());
                // MARKLINE works on the selected line and toggles its mark, so the same call adds
                // and removes.
                te.getAction("MARKLINE").actionPerformed(new ActionEvent(te, 0, "MARKLINE"));
                te.selectLine(3);
                te.getAction("MARKLINE").actionPerformed(new ActionEvent(te, 0, "MARKLINE"));
                assertArrayEquals(new int[] {2, 3}, te.getMarks());
                assertNull(te.getMarkTag(1));
                assertNotNull(te.getMarkTag(3));

                // a line inserted above moves the marks down with their text
                d.insertString(0, "// head\n", null);
                // One line inserted at offset 0 moves each mark down by one, 2,3 to 3,4, so marks
                // stay on their text and not on fixed numbers.
                assertArrayEquals(new int[] {3, 4}, te.getMarks());

                // MARKLINE on a marked line removes its mark; removeMark removes by tag
                te.selectLine(3);
                te.getAction("MARKLINE").actionPerformed(new ActionEvent(te, 0, "MARKLINE"));
                assertArrayEquals(new int[] {4}, te.getMarks());
                // removeMark takes the tag object, not a line number.
                te.removeMark(te.getMarkTag(4));
                assertEquals(0, te.getMarks().length);

                te.selectLine(1);
                te.getAction("MARKLINE").actionPerformed(new ActionEvent(te, 0, "MARKLINE"));
                // clearAllMark removes every mark whether it was set before or after the edits.
                te.clearAllMark();
                assertEquals(0, te.getMarks().length);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void selectLineAndWord() throws Exception {
        onEdt(() -> {
            try {
                TextEditorPanel te = new TextEditorPanel();
                te.setDocument(doc("first line\nsum = total_1 + x;\nlast"));
                // The drag component is the underlying text area; the test selects and moves the
                // caret through it.
                JTextArea area = (JTextArea)te.getDragComponent();
                te.selectLine(2);
                // A selected line includes its trailing line break.
                assertEquals("sum = total_1 + x;\n", area.getSelectedText());
                // a selection gives the selected text without spaces around it
                area.select(16, 25);
                // "first line\n" takes offsets 0 to 10, so offset 16 is the space after '=' and 24
                // the space before '+'. select(16, 25) covers " total_1 " and comes back trimmed.
                assertEquals("total_1", te.getSelectWord());
                // no selection: the word at the caret
                area.setCaretPosition(19);
                // Offset 19 falls inside total_1, and the whole word, digit and underscore
                // included, is returned.
                assertEquals("total_1", te.getSelectWord());
                area.setCaretPosition(16);
                // Caret 16 sits between '=' and a space, touching no word character, so there is
                // no word.
                assertNull(te.getSelectWord());
                // a line out of range selects nothing
                area.setCaretPosition(0);
                te.selectLine(9);
                assertNull(area.getSelectedText());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void changeTrackingAndStatusListeners() throws Exception {
        onEdt(() -> {
            try {
                TextEditorPanel te = new TextEditorPanel();
                final Vector events = new Vector();
                te.addStatusChangedListener(new StatusChangedListener() {
                    public void statusChanged(int status, EventObject evt) {
                        // Records each status code so the test can check which kinds were
                        // reported.
                        events.addElement(Integer.valueOf(status));
                    }
                });
                PlainDocument d = doc("abc\n");
                te.setDocument(d);
                // Attaching a document is not a change.
                assertFalse(te.isChanged());
                // An edit made straight on the document still sets the changed flag and reports
                // CONTENTS_CHANGED.
                d.insertString(0, "x", null);
                assertTrue(te.isChanged());
                assertTrue(events.contains(Integer.valueOf(StatusChangedListener.CONTENTS_CHANGED)));
                assertTrue(te.getAction("UNDO").isEnabled());
                // Undo takes the text back to "abc\n" and then enables REDO.
                te.getAction("UNDO").actionPerformed(new ActionEvent(te, 0, "UNDO"));
                assertEquals("abc\n", ((JTextArea)te.getDragComponent()).getText());
                assertTrue(te.getAction("REDO").isEnabled());
                // clearChanged resets the flag without undoing anything.
                te.clearChanged();
                assertFalse(te.isChanged());

                // selection changes are told as SELECT_CHANGED; cut needs a selection
                events.removeAllElements();
                ((JTextArea)te.getDragComponent()).select(0, 2);
                assertTrue(events.contains(Integer.valueOf(StatusChangedListener.SELECT_CHANGED)));
                assertTrue(te.getAction("CUT").isEnabled());
                // Read-only turns CUT off but leaves COPY on, since copying does not modify the
                // text.
                te.setEditable(false);
                assertFalse(te.getAction("CUT").isEnabled());
                assertTrue(te.getAction("COPY").isEnabled());

                te.clearStatusChangedListener();
                events.removeAllElements();
                // setText replaces the content without setting the changed flag; the listeners
                // were cleared, so nothing is reported.
                te.setText("new text");
                assertFalse(te.isChanged());
                assertTrue(events.isEmpty());
                // An unknown action name gives null rather than an exception.
                assertNull(te.getAction("NOSUCH"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void dropInsertsAtThePointOnlyWhenEditable() throws Exception {
        // One-element arrays let the lambdas hand the panel and frame from the first block to the
        // second.
        final JFrame[] frame = new JFrame[1];
        final TextEditorPanel[] te = new TextEditorPanel[1];
        onEdt(() -> {
            try {
                te[0] = new TextEditorPanel();
                te[0].setDocument(doc("line1\nline2\n"));
                frame[0] = new JFrame();
                frame[0].getContentPane().add(te[0]);
                frame[0].setSize(300, 200);
                // Shown in an earlier block, so that the area has a size when modelToView is
                // called in the next one.
                frame[0].setVisible(true);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        onEdt(() -> {
            try {
                JTextArea area = (JTextArea)te[0].getDragComponent();
                Rectangle r = area.modelToView(6); // start of line 2
                Point p = new Point(r.x, r.y + r.height / 2);
                te[0].setEditable(false);
                // While read-only, both dragOver and drop refuse, and the text stays as it was.
                assertFalse(te[0].dragOver(area, p.x, p.y, "a = b;\n"));
                assertFalse(te[0].drop(area, p.x, p.y, "a = b;\n"));
                te[0].setEditable(true);
                assertTrue(te[0].dragOver(area, p.x, p.y, "a = b;\n"));
                assertTrue(te[0].drop(area, p.x, p.y, "a = b;\n"));
                assertEquals("line1\na = b;\nline2\n", area.getText());
                assertEquals("a = b;\n", te[0].getSelectedText());
                assertTrue(te[0].isChanged());
            } catch (Exception e) {
                throw new RuntimeException(e);
            } finally {
                // The frame is disposed even when an assertion fails.
                frame[0].dispose();
            }
        });
    }
}
