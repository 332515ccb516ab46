/*
 * Wraps a JTextArea in a scroll pane whose row header is a mark column, and keeps three kinds of
 * state in step with the text. Document listeners set the changed flag, repaint the column and
 * notify status listeners; caret and undo events recompute which named actions are enabled. Marks
 * are Position objects of the document, so they move with edits, and the current line is a
 * highlighter entry. Search settings persist between findText and refindText. setDocument moves
 * the listeners to the new document and drops every mark, the current line and all undo edits.
 */
package com.belratia.common.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;

/**
 * A plain text editor with a mark column. Lines are numbered from 1. A line can carry a mark
 * (a breakpoint: toggled by the MARKLINE action, read back with getMarks and getMarkTag) and one
 * line at a time can be shown as the current line (moveLineMark). The editor tracks changes of
 * its document, tells StatusChangedListeners of content and selection changes, and hands out its
 * edit actions by name: UNDO, REDO, CUT, COPY, PASTE, DELETE, SELECTALL, FINDTEXT, REFINDTEXT,
 * MARKLINE.
 */
public class TextEditorPanel extends JPanel implements TextDragAndDrop, EditStatus {

    /** Width of the mark column in pixels. */
    private static final int MARK_WIDTH = 16;

    /**
     * Colour of the mark dots drawn in the mark column.
     */
    private static final Color MARK_COLOR = new Color(200, 0, 0);
    /**
     * Background of the highlight that moveLineMark puts on the current line.
     */
    private static final Color LINE_COLOR = new Color(255, 255, 160);

    private JTextArea textArea;
    private JScrollPane scrollPane;
    private MarkColumn markColumn;

    /**
     * Actions keyed by their Action.NAME value, e.g. "UNDO"; filled once by registAction.
     */
    private Hashtable actions = new Hashtable(17);
    /**
     * Notified through fireStatusChanged of content and caret changes.
     */
    private Vector statusListeners = new Vector(2);

    /** Marks as document positions, so that they follow the text when lines are inserted. */
    private Vector marks = new Vector();
    /** The current line shown by moveLineMark; 0 for none. */
    private int currentLine = 0;
    /**
     * Highlighter handle of the current-line highlight, kept so the next moveLineMark call can
     * remove it; null when no line is highlighted.
     */
    private Object currentLineTag = null;

    /**
     * Set by every insert or remove in the document; reset by setText, setDocument and
     * clearChanged.
     */
    private boolean changed = false;
    /**
     * Collects the undoable edits of the shown document and supplies the actions that UNDO and
     * REDO delegate to.
     */
    private GuiUtils.UndoHandler undoHandler;

    // search status
    private FindDialog findDialog = null;
    /**
     * Last search text, or null when there is none; REFINDTEXT is enabled only while it is set.
     */
    private String searchText = null;
    private boolean searchForward = true;
    private boolean searchIgnoreCase = false;

    /**
     * Inserts and removes count as content changes; attribute changes arrive in changedUpdate and
     * are ignored.
     */
    private DocumentListener docListener = new DocumentListener() {
        public void insertUpdate(DocumentEvent e) {
            contentsChanged(e);
        }
        public void removeUpdate(DocumentEvent e) {
            contentsChanged(e);
        }
        public void changedUpdate(DocumentEvent e) {
        }
    };

    /**
     * Forwards each edit to the undo handler first, so that updateActions sees the new canUndo
     * state.
     */
    private UndoableEditListener undoListener = new UndoableEditListener() {
        public void undoableEditHappened(UndoableEditEvent e) {
            undoHandler.undoableEditHappened(e);
            updateActions();
        }
    };

    public TextEditorPanel() {
        super(new BorderLayout());
        textArea = new JTextArea() {
            // Returning false keeps the text area at its own width, so long lines scroll sideways
            // instead of being fitted to the viewport.
            public boolean getScrollableTracksViewportWidth() {
                return false;
            }
        };
        textArea.setTabSize(4);
        textArea.setFont(new java.awt.Font("Monospaced", java.awt.Font.PLAIN, 12));
        GuiUtils.addWindowsEditorHotKey(textArea);
        scrollPane = new JScrollPane(textArea);
        markColumn = new MarkColumn();
        // As a row header the column scrolls vertically together with the text, so a y coordinate
        // in it matches the same y in the text area.
        scrollPane.setRowHeaderView(markColumn);
        add(scrollPane, BorderLayout.CENTER);

        undoHandler = new GuiUtils.UndoHandler();
        // These listeners sit on the initial document; setDocument detaches them and re-attaches
        // them to the new one.
        textArea.getDocument().addDocumentListener(docListener);
        textArea.getDocument().addUndoableEditListener(undoListener);
        textArea.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent e) {
                updateActions();
                fireStatusChanged(StatusChangedListener.SELECT_CHANGED, e);
            }
        });
        // A press in the mark column selects the whole line under the pointer; it does not toggle
        // a mark.
        markColumn.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                int line = lineAtY(e.getY());
                if (line > 0) {
                    selectLine(line);
                }
            }
        });
        // updateActions only changes actions that already exist, so it runs after registAction to
        // set the initial enabled states.
        registAction();
        updateActions();
    }

    // ---------------------------------------------------------------------
    // actions
    // ---------------------------------------------------------------------
    private void registAction() {
        // After undo or redo the handler's canUndo and canRedo change, hence the updateActions
        // call.
        putAction(new EditAction("UNDO", "CMD_UNDO", "undo") {
            public void actionPerformed(ActionEvent e) {
                undoHandler.getUndoAction().actionPerformed(e);
                updateActions();
            }
        });
        putAction(new EditAction("REDO", "CMD_REDO", "redo") {
            public void actionPerformed(ActionEvent e) {
                undoHandler.getRedoAction().actionPerformed(e);
                updateActions();
            }
        });
        putAction(new EditAction("CUT", "CMD_CUT", "cut") {
            public void actionPerformed(ActionEvent e) {
                textArea.cut();
            }
        });
        putAction(new EditAction("COPY", "CMD_COPY", "copy") {
            public void actionPerformed(ActionEvent e) {
                textArea.copy();
            }
        });
        putAction(new EditAction("PASTE", "CMD_PASTE", "paste") {
            public void actionPerformed(ActionEvent e) {
                textArea.paste();
            }
        });
        putAction(new EditAction("DELETE", "CMD_DELETE", "delete") {
            public void actionPerformed(ActionEvent e) {
                // Replacing the selection with an empty string deletes it; with no selection
                // nothing changes.
                textArea.replaceSelection("");
            }
        });
        putAction(new EditAction("SELECTALL", "CMD_SELECTALL", null) {
            public void actionPerformed(ActionEvent e) {
                // Focus moves to the text area first, then the whole text is selected.
                textArea.requestFocus();
                textArea.selectAll();
            }
        });
        putAction(new EditAction("FINDTEXT", "CMD_FIND", "find") {
            public void actionPerformed(ActionEvent e) {
                findText();
            }
        });
        putAction(new EditAction("REFINDTEXT", "CMD_REFIND", null) {
            public void actionPerformed(ActionEvent e) {
                refindText();
            }
        });
        // Toggles the mark on the line holding the selection start: an existing mark is removed,
        // otherwise one is added.
        putAction(new EditAction("MARKLINE", "CMD_MARKLINE", "break") {
            public void actionPerformed(ActionEvent e) {
                int line = getSelectLine();
                Object tag = getMarkTag(line);
                if (tag != null) {
                    removeMark(tag);
                } else {
                    addMark(line);
                }
            }
        });
    }

    private void putAction(Action a) {
        // The key is the name passed to EditAction, so getAction("COPY") finds the COPY action.
        actions.put(a.getValue(Action.NAME), a);
    }

    /**
     * Returns the action of the given name, or null when the editor has none by that name.
     */
    public Action getAction(String name) {
        if (name == null) return null;
        return (Action)actions.get(name);
    }

    /**
     * Enables editing actions by editability and selection: COPY needs only a selection, PASTE
     * only editability, CUT and DELETE need both, and UNDO and REDO need editability plus an
     * available undo or redo.
     */
    private void updateActions() {
        boolean editable = textArea.isEditable();
        // A selection exists when its start and end offsets differ.
        boolean selected = textArea.getSelectionStart() != textArea.getSelectionEnd();
        setEnabled("UNDO", editable && undoHandler.getUndoManager().canUndo());
        setEnabled("REDO", editable && undoHandler.getUndoManager().canRedo());
        setEnabled("CUT", editable && selected);
        setEnabled("COPY", selected);
        setEnabled("PASTE", editable);
        setEnabled("DELETE", editable && selected);
        setEnabled("SELECTALL", true);
        setEnabled("FINDTEXT", true);
        setEnabled("REFINDTEXT", searchText != null);
        setEnabled("MARKLINE", true);
    }

    private void setEnabled(String name, boolean b) {
        Action a = getAction(name);
        if (a != null) a.setEnabled(b);
    }

    class EditAction extends AbstractAction {
        EditAction(String name, String desc, String image) {
            // The icon comes from image plus ".gif", e.g. "undo" loads "undo.gif"; a null image
            // gives an action without an icon.
            super(name, image == null ? (Icon)null : ImageLoader.load(image + ".gif", name));
            // The tooltip is the message text for the key desc, e.g. "CMD_UNDO".
            putValue(SHORT_DESCRIPTION, GuiUtils.getMessage(desc));
        }
        /**
         * Does nothing; each action in registAction overrides it.
         */
        public void actionPerformed(ActionEvent e) {
        }
    }

    // ---------------------------------------------------------------------
    // document and status
    // ---------------------------------------------------------------------
    /**
     * Shows the given document. Marks, the current line and the undo history of the previous
     * document are dropped and the editor counts as unchanged.
     */
    public void setDocument(Document doc) {
        // Detaching from the old document stops its later edits from marking this editor changed
        // or reaching the undo handler.
        Document old = textArea.getDocument();
        if (old != null) {
            old.removeDocumentListener(docListener);
            old.removeUndoableEditListener(undoListener);
        }
        // Marks are positions in the old document and the current-line highlight covers its
        // offsets, so both are cleared before the document changes.
        marks.removeAllElements();
        moveLineMark(0);
        textArea.setDocument(doc);
        doc.addDocumentListener(docListener);
        doc.addUndoableEditListener(undoListener);
        // Dropping the edits keeps undo from applying old-document edits to the new one.
        undoHandler.discardAllEdits();
        changed = false;
        textArea.setCaretPosition(0);
        updateActions();
        markColumn.repaint();
    }

    /**
     * Replaces the whole text; the editor then counts as unchanged.
     */
    public void setText(String text) {
        // setText fires remove and insert events, which set changed through contentsChanged, so
        // the flag is reset only afterwards.
        textArea.setText(text);
        textArea.setCaretPosition(0);
        undoHandler.discardAllEdits();
        changed = false;
        updateActions();
    }

    public void setEditable(boolean b) {
        textArea.setEditable(b);
        updateActions();
    }

    public void setTabSize(int size) {
        textArea.setTabSize(size);
    }

    /**
     * Called for every insert and remove; the column is repainted because marks and the current
     * line may have moved to other lines.
     */
    private void contentsChanged(DocumentEvent e) {
        changed = true;
        updateActions();
        markColumn.repaint();
        fireStatusChanged(StatusChangedListener.CONTENTS_CHANGED, new EventObject(this));
    }

    public boolean isChanged() {
        return changed;
    }

    public void clearChanged() {
        changed = false;
    }

    public void addStatusChangedListener(StatusChangedListener l) {
        statusListeners.addElement(l);
    }

    public void removeStatusChangedListener(StatusChangedListener l) {
        statusListeners.removeElement(l);
    }

    public void clearStatusChangedListener() {
        statusListeners.removeAllElements();
    }

    private void fireStatusChanged(int id, EventObject e) {
        // Iterating over a copy lets a listener add or remove listeners during its callback
        // without disturbing the loop.
        Vector v = (Vector)statusListeners.clone();
        for (int i = 0; i < v.size(); i++) {
            ((StatusChangedListener)v.elementAt(i)).statusChanged(id, e);
        }
    }

    // ---------------------------------------------------------------------
    // focus
    // ---------------------------------------------------------------------
    public void requestFocus() {
        textArea.requestFocus();
    }

    public boolean requestDefaultFocus() {
        return textArea.requestFocusInWindow();
    }

    // ---------------------------------------------------------------------
    // lines and words
    // ---------------------------------------------------------------------
    /**
     * Selects the whole of the given line (from 1) and scrolls it into view. A line out of range
     * selects nothing.
     */
    public void selectLine(int line) {
        Element root = textArea.getDocument().getDefaultRootElement();
        // Lines run from 1 to the number of elements of the root, one element per line.
        if (line < 1 || line > root.getElementCount()) return;
        Element el = root.getElement(line - 1);
        int start = el.getStartOffset();
        // The last line element ends one past the document length, e.g. "ab" has length 2 but its
        // only line ends at 3, so the end is clamped.
        int end = Math.min(el.getEndOffset(), textArea.getDocument().getLength());
        // Placing the caret at the end and moving it to the start selects the line with the caret
        // at its start, which is then scrolled into view.
        textArea.setCaretPosition(end);
        textArea.moveCaretPosition(start);
        scrollToOffset(start);
    }

    /**
     * Returns the line (from 1) that holds the caret.
     */
    public int getSelectLine() {
        Element root = textArea.getDocument().getDefaultRootElement();
        return root.getElementIndex(textArea.getSelectionStart()) + 1;
    }

    /**
     * Returns the selected text without surrounding spaces, or when nothing is selected the word
     * (letters, digits, '_' and '$') at the caret; null when there is none.
     */
    public String getSelectWord() {
        String s = textArea.getSelectedText();
        if (s != null) {
            s = s.trim();
            return s.length() == 0 ? null : s;
        }
        String text = textArea.getText();
        int pos = textArea.getCaretPosition();
        // Scans outward from the caret while word characters continue; in "foo bar" with the caret
        // at 5, start stops at 4 and end at 7, giving "bar".
        int start = pos, end = pos;
        while (start > 0 && isWordChar(text.charAt(start - 1))) start--;
        while (end < text.length() && isWordChar(text.charAt(end))) end++;
        // Equal bounds mean the caret has no word character on either side.
        if (start == end) return null;
        return text.substring(start, end);
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$';
    }

    private void scrollToOffset(int offset) {
        try {
            // modelToView gives null before the text is laid out, and then nothing scrolls; a bad
            // offset is likewise ignored.
            Rectangle r = textArea.modelToView(offset);
            if (r != null) textArea.scrollRectToVisible(r);
        } catch (BadLocationException e) {
        }
    }

    private int lineOfOffset(int offset) {
        return textArea.getDocument().getDefaultRootElement().getElementIndex(offset) + 1;
    }

    private int lineAtY(int y) {
        // Only y matters, and it maps directly because the mark column and the text area scroll
        // together.
        int offset = textArea.viewToModel(new Point(0, y));
        if (offset < 0) return 0;
        return lineOfOffset(offset);
    }

    // ---------------------------------------------------------------------
    // marks
    // ---------------------------------------------------------------------
    private Object addMark(int line) {
        // Out-of-range lines add nothing and return null.
        Element root = textArea.getDocument().getDefaultRootElement();
        if (line < 1 || line > root.getElementCount()) return null;
        try {
            // The Position sits at the line's start offset and moves with later inserts and
            // removes, so the mark stays with its text.
            Position p = textArea.getDocument().createPosition(
                root.getElement(line - 1).getStartOffset());
            marks.addElement(p);
            markColumn.repaint();
            return p;
        } catch (BadLocationException e) {
            return null;
        }
    }

    /**
     * Returns the mark on the given line, or null when the line carries none.
     */
    public Object getMarkTag(int line) {
        // Returns the first mark whose position now lies on the line; the Position itself serves
        // as the tag passed to removeMark.
        for (int i = 0; i < marks.size(); i++) {
            Position p = (Position)marks.elementAt(i);
            if (lineOfOffset(p.getOffset()) == line) return p;
        }
        return null;
    }

    /**
     * Returns the marked lines in ascending order, each once.
     */
    public int[] getMarks() {
        java.util.TreeSet set = new java.util.TreeSet();
        for (int i = 0; i < marks.size(); i++) {
            set.add(Integer.valueOf(lineOfOffset(((Position)marks.elementAt(i)).getOffset())));
        }
        int[] lines = new int[set.size()];
        int k = 0;
        for (java.util.Iterator it = set.iterator(); it.hasNext(); ) {
            lines[k++] = ((Integer)it.next()).intValue();
        }
        return lines;
    }

    public void removeMark(Object tag) {
        // The tag is matched with equals, so a tag that is not a stored mark removes nothing.
        marks.removeElement(tag);
        markColumn.repaint();
    }

    public void clearAllMark() {
        marks.removeAllElements();
        // Also clears the current line, which moveLineMark(0) does.
        moveLineMark(0);
        markColumn.repaint();
    }

    /**
     * Shows the given line (from 1) as the current line and scrolls to it; 0 clears it.
     */
    public void moveLineMark(int line) {
        // The old highlight goes first, so at most one line is highlighted.
        if (currentLineTag != null) {
            textArea.getHighlighter().removeHighlight(currentLineTag);
            currentLineTag = null;
        }
        currentLine = 0;
        Element root = textArea.getDocument().getDefaultRootElement();
        // A line out of range, including 0, leaves currentLine at 0 and no highlight.
        if (line >= 1 && line <= root.getElementCount()) {
            currentLine = line;
            Element el = root.getElement(line - 1);
            try {
                // The highlight spans the whole line element, including its line break.
                currentLineTag = textArea.getHighlighter().addHighlight(
                    el.getStartOffset(), el.getEndOffset(),
                    new DefaultHighlighter.DefaultHighlightPainter(LINE_COLOR));
            } catch (BadLocationException e) {
            }
            scrollToOffset(el.getStartOffset());
        }
        markColumn.repaint();
    }

    /**
     * The column left of the text: a dot on each marked line, an arrow on the current line.
     */
    class MarkColumn extends JComponent {
        public Dimension getPreferredSize() {
            // Height follows the text area so the row header scrolls through the full length of
            // the text.
            return new Dimension(MARK_WIDTH, textArea.getPreferredSize().height);
        }

        protected void paintComponent(Graphics g) {
            // Only the clip area is filled, which is all a partial repaint needs.
            Rectangle clip = g.getClipBounds();
            g.setColor(getBackground() != null ? getBackground() : Color.lightGray);
            g.fillRect(clip.x, clip.y, clip.width, clip.height);
            int[] lines = getMarks();
            g.setColor(MARK_COLOR);
            for (int i = 0; i < lines.length; i++) {
                Rectangle r = lineRect(lines[i]);
                if (r != null) {
                    // Dot diameter is at most 10 and fits the line; a 15-pixel line gives d = 10,
                    // drawn at x = 3 and r.y + 2.
                    int d = Math.min(10, r.height - 2);
                    g.fillOval((MARK_WIDTH - d) / 2, r.y + (r.height - d) / 2, d, d);
                }
            }
            if (currentLine > 0) {
                Rectangle r = lineRect(currentLine);
                if (r != null) {
                    // The arrow is a triangle from x = 3 to x = MARK_WIDTH - 3, 8 pixels tall and
                    // centred on the line's middle.
                    int cy = r.y + r.height / 2;
                    g.setColor(Color.blue);
                    g.fillPolygon(new int[] {3, MARK_WIDTH - 3, 3},
                                  new int[] {cy - 4, cy, cy + 4}, 3);
                }
            }
        }

        private Rectangle lineRect(int line) {
            Element root = textArea.getDocument().getDefaultRootElement();
            if (line < 1 || line > root.getElementCount()) return null;
            try {
                // Only the y and height of the rectangle of the line's first character are used;
                // it is null when the line cannot be mapped.
                return textArea.modelToView(root.getElement(line - 1).getStartOffset());
            } catch (BadLocationException e) {
                return null;
            }
        }
    }

    // ---------------------------------------------------------------------
    // find
    // ---------------------------------------------------------------------
    private void findText() {
        // The dialog is made once and reused; its owner is this panel's frame or, outside any
        // frame, the shared hidden frame.
        if (findDialog == null) {
            Frame f = GuiUtils.getFrame(this);
            if (f == null) f = OwnerFrame.get();
            findDialog = new FindDialog(f);
        }
        String s = textArea.getSelectedText();
        // A single-line selection is offered as the search text; otherwise the last search text is
        // offered.
        if (s != null && s.indexOf('\n') < 0) findDialog.setText(s);
        else if (searchText != null) findDialog.setText(searchText);
        findDialog.setForward(searchForward);
        findDialog.setIgnoreCase(searchIgnoreCase);
        findDialog.setVisible(true);
        // A cancelled dialog leaves the previous search settings unchanged.
        if (!findDialog.isOK()) return;
        searchText = findDialog.getText();
        searchForward = findDialog.isForward();
        searchIgnoreCase = findDialog.ignoreCase();
        // An empty text clears the search, which disables REFINDTEXT.
        if (searchText.length() == 0) {
            searchText = null;
            updateActions();
            return;
        }
        updateActions();
        // After OK the search runs at once from the current selection.
        refindText();
    }

    /**
     * Finds the next (or previous) occurrence of the last search text from the caret and selects
     * it. Returns false when there is none.
     */
    private boolean refindText() {
        if (searchText == null) return false;
        String text = textArea.getText();
        String key = searchText;
        // Lower-casing both strings makes the comparison case-insensitive.
        if (searchIgnoreCase) {
            text = text.toLowerCase();
            key = key.toLowerCase();
        }
        int k;
        if (searchForward) {
            // The forward search starts at the selection end, so the match already selected is
            // skipped: in "abab" with 0-2 selected, it finds 2.
            k = text.indexOf(key, textArea.getSelectionEnd());
        } else {
            // The backward search accepts matches starting before the selection start: in "abab"
            // with 2-4 selected, k = 1 and lastIndexOf finds 0.
            k = textArea.getSelectionStart() - 1;
            k = k < 0 ? -1 : text.lastIndexOf(key, k);
        }
        if (k < 0) {
            // With no match the selection stays as it is and the toolkit beeps.
            java.awt.Toolkit.getDefaultToolkit().beep();
            return false;
        }
        // Selecting from k to its end leaves the caret after the match, where the next forward
        // search begins.
        textArea.setCaretPosition(k);
        textArea.moveCaretPosition(k + key.length());
        scrollToOffset(k);
        return true;
    }

    /** A shared hidden frame that owns the find dialog of an editor outside any frame. */
    static class OwnerFrame {
        /**
         * Created on first use and shared by every editor that has no frame of its own.
         */
        static Frame frame;
        static Frame get() {
            if (frame == null) frame = new Frame();
            return frame;
        }
    }

    // ---------------------------------------------------------------------
    // TextDragAndDrop
    // ---------------------------------------------------------------------
    public Component getDragComponent() {
        return textArea;
    }

    public String getSelectedText() {
        return textArea.getSelectedText();
    }

    public boolean dragStart(Component comp, int x, int y) {
        // A drag can start only while text is selected.
        return textArea.getSelectedText() != null;
    }

    /**
     * Moves the caret to the point under the drag; a read-only editor accepts no drop.
     */
    public boolean dragOver(Component comp, int x, int y, String text) {
        if (!textArea.isEditable()) return false;
        // The offset is measured in the text area's coordinates; a negative one means no position
        // there, and the drop is refused.
        int offset = textArea.viewToModel(new Point(x, y));
        if (offset < 0) return false;
        // The caret follows the pointer to show where the text would go.
        textArea.setCaretPosition(offset);
        return true;
    }

    /**
     * Inserts the text at the point of the drop and selects it; a read-only editor accepts no
     * drop.
     */
    public boolean drop(Component comp, int x, int y, String text) {
        if (!textArea.isEditable() || text == null) return false;
        int offset = textArea.viewToModel(new Point(x, y));
        if (offset < 0) return false;
        try {
            // Inserting through the document fires its listeners, so the drop sets changed and
            // becomes an undoable edit.
            textArea.getDocument().insertString(offset, text, null);
        } catch (BadLocationException e) {
            return false;
        }
        // The inserted text is selected, with the caret at its end.
        textArea.setCaretPosition(offset);
        textArea.moveCaretPosition(offset + text.length());
        textArea.requestFocus();
        return true;
    }
}
