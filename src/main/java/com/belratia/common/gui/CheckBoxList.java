/*
 * Keeps one Boolean per item in a Vector that runs in step with the DefaultListModel, so index i
 * of the model and of the flag vector describe the same row. A mouse press on a cell, or the space
 * key on the selected row, flips that row's flag and repaints its cell. The renderer then reads
 * the flag to tick its check box. getSelectedValues reads the same flags, so it reports ticked
 * rows rather than highlighted ones.
 */
package com.belratia.common.gui;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

/**
 * A list of check boxes. Each item is a name; a click on an item (or the space key) ticks or
 * unticks it, and getSelectedValues returns the ticked names in list order.
 */
public class CheckBoxList extends JList {

    /**
     * The model created in the constructor; addItem and removeAllItems change it together with
     * checked, which keeps both the same length.
     */
    private DefaultListModel model;
    /** Boolean per item: ticked or not. */
    private Vector checked = new Vector();

    public CheckBoxList() {
        super(new DefaultListModel());
        model = (DefaultListModel)getModel();
        setCellRenderer(new CheckBoxRenderer());
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                int index = locationToIndex(e.getPoint());
                // locationToIndex gives the nearest row even for a press below the last row, so
                // the bounds test makes only a press inside a cell toggle it.
                if (index >= 0 && getCellBounds(index, index).contains(e.getPoint())) {
                    toggle(index);
                }
            }
        });
        addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                    int index = getSelectedIndex();
                    if (index >= 0) toggle(index);
                }
            }
        });
    }

    public void addItem(String item) {
        model.addElement(item);
        // New items start unticked, and the flag is appended so its index matches the model's new
        // element.
        checked.addElement(Boolean.FALSE);
    }

    public void removeAllItems() {
        model.removeAllElements();
        checked.removeAllElements();
    }

    private boolean isChecked(int index) {
        return ((Boolean)checked.elementAt(index)).booleanValue();
    }

    private void setChecked(int index, boolean b) {
        checked.setElementAt(Boolean.valueOf(b), index);
        // Only this cell is repainted, which makes the renderer read the new flag.
        repaint(getCellBounds(index, index));
    }

    private void toggle(int index) {
        setChecked(index, !isChecked(index));
    }

    /**
     * Returns the ticked items in list order (an empty array when none is ticked).
     */
    public Object[] getSelectedValues() {
        Vector v = new Vector();
        for (int i = 0; i < model.getSize(); i++) {
            if (isChecked(i)) v.addElement(model.getElementAt(i));
        }
        return v.toArray();
    }

    class CheckBoxRenderer extends JCheckBox implements ListCellRenderer {
        public Component getListCellRendererComponent(JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {
            setText(String.valueOf(value));
            // The range test lets the renderer show an unticked box for a row that has no flag,
            // instead of failing in elementAt.
            setSelected(index >= 0 && index < checked.size() && isChecked(index));
            setFont(list.getFont());
            setEnabled(list.isEnabled());
            setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
            setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
            setBorderPainted(cellHasFocus);
            // The focus border is always installed, and setBorderPainted above shows it only on
            // the focused cell.
            setBorder(UIManager.getBorder("List.focusCellHighlightBorder"));
            return this;
        }
    }
}
