/*
 * Shows a W3C DOM document as an always-expanded Swing tree. setDocument wraps a Document (or
 * null) in an XsdDOMTreeModel, installs it as the tree model and opens up to 10000 rows. Any other
 * object type is reported through MessageException instead. The constructor loads the icons and
 * font, selects the nearest row on a plain left press, installs the inner renderer and limits
 * selection to one path. The renderer picks an icon from each entry's node type and fills the
 * selection background beside the icon.
 */
package com.belratia.msg.xsd;

import com.belratia.common.gui.GuiUtils;
import com.belratia.common.gui.ImageLoader;
import com.belratia.msg.DocumentViewer;
import com.belratia.msg.MessageException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * XML Schema document viewer in tree
 */
public class XsdDocumentViewer extends JTree implements DocumentViewer {


    /** Color on selected node */
    public static java.awt.Color SelectedBackgroundColor = UIManager.getColor("Tree.selectionBackground");

    //--- Image ---
    /** Default Font */
    private Font defaultFont = null;

    /**
     * Icon the renderer shows for ELEMENT_NODE entries; the next two fields serve attribute and
     * comment entries the same way.
     */
    private ImageIcon elementIcon = null;

    private ImageIcon attrIcon = null;

    private ImageIcon commentIcon = null;


    /**
     * The document now shown; setDocument compares against it by identity to choose between reView
     * and a fresh model.
     */
    private Document doc = null;

    private TreeModel treeModel;

    private String msgname = null;

    /**
     * Create a new <code>XsdDocumentViewer</code> instance.
     */
    public XsdDocumentViewer() {
        super();

        elementIcon = ImageLoader.load("element.gif", "Element");
        attrIcon = ImageLoader.load("attr.gif", "Attribute");
        commentIcon = ImageLoader.load("comment.gif", "Comment");
        try {
            defaultFont = new Font("Dialog", Font.PLAIN, 12);
        } catch (Exception ex) {
            // Falls back to whatever font the component already has.
            defaultFont = getFont();
        }

        addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    JTree tree = (JTree)e.getSource();
                    int x = e.getX();
                    int y = e.getY();

                   TreePath path = tree.getClosestPathForLocation(x, y);
                   // Comparing getModifiers for equality means only a bare left press, with no
                   // modifier key held, moves the selection; a press below the last row still
                   // selects the nearest row.
                   if (path != null && e.getModifiers()==InputEvent.BUTTON1_MASK) {
                       tree.setSelectionPath(path);
                   }
                }
        });

        GuiUtils.setLookAndFeel(GuiUtils.lookAndFeelClassName, this);
        setCellRenderer(new MyTreeCellRenderer());
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    }


    /**
     * Builds a new model from the same document, so edits made to the DOM in place appear, then
     * reopens the rows.
     */
    public void reView() {
        treeModel = new XsdDOMTreeModel(doc);
        setModel(treeModel);
        expand(10000);
    }

    public void setDocument(Object doc) throws SAXException {
        if (doc == null) {
            this.doc = null;
            treeModel = new XsdDOMTreeModel(null);
            setModel(treeModel);
        }
        else if (doc instanceof  org.w3c.dom.Document) {
            if (this.doc== doc) {
                // Same instance as before: the tree is refreshed rather than replaced.
                reView();
            }
            else {
                this.doc = (Document)doc;
                treeModel = new XsdDOMTreeModel((Document)doc);
                setModel(treeModel);
                expand(10000);
            }
        }
        else {
            // The previous model stays installed, so the old tree remains visible while
            // getDocument now returns null.
            this.doc = null;
            MessageException.error("CANT_VIEW_DOC", new Object[]{doc.getClass().getName(),
                                   getMsgType()}, null);
        }
    }

    public String getMsgType() {
        return "XSD";
    }

    public String getMsgName() {
        return msgname;
    }

    public void setMsgName(String msgname) {
        this.msgname = msgname;
    }

    public Object getDocument() {
        return doc;
    }

    public java.awt.Component getViewer() {
        return this;
    }

    /**
     * The row count is read again after each expandRow, because expanding a row inserts its
     * children below it; the loop ends once it passes a row with nothing more to open.
     */
    public void expandAll() {
        int row = 0; 
        int rows = getRowCount();
        while (row < rows) {
            expandRow(row); 
            row++; 
            rows = getRowCount();
        } 
    }

    /**
     * Each inner pass expands only the rows known when it began; the outer loop then refreshes the
     * count and stops when no new rows appeared or max was reached. Example: a root with two leaf
     * children gives rows=1, expands row 0, then rows=3, expands rows 1 and 2, sees 3 rows again
     * and stops.
     */
    public void expand(int max) {
        int row = 0; 
        int rows = getRowCount();

        while (row < max) {
            while (row < rows) {
                expandRow(row); 
                row++;
                if (row >= max) break;
            }

            rows = getRowCount();
            if (row >= rows) break;
        }
    }





 /** 
   * Tree cell renderer showing an icon by node type
   */
    class MyTreeCellRenderer extends JLabel implements TreeCellRenderer {
        protected boolean       selected;

        public MyTreeCellRenderer() {
        }

        public Component getTreeCellRendererComponent(JTree tree, Object value,
                                boolean pSelected, boolean expanded, boolean leaf, int row, boolean hasFocus) {

            String stringValue = tree.convertValueToText(value, pSelected, expanded, leaf, row, hasFocus);

            setText(stringValue);
            setToolTipText(stringValue);

            try {
                // If the value is not an XsdDOMTreeEntryFactory the cast throws, and this reused
                // label keeps the icon and font of the previously rendered cell.
                XsdDOMTreeEntryFactory domTreeEntry = (XsdDOMTreeEntryFactory) value;
                int type = domTreeEntry.getType();

                if (type == Node.ELEMENT_NODE) {
                    setIcon(elementIcon);
                } else if (type == Node.ATTRIBUTE_NODE) {
                    setIcon(attrIcon);
                } else if (type == Node.COMMENT_NODE) {
                    setIcon(commentIcon);
                } else {
                    setIcon(null);
                }
                setFont(defaultFont);
            } catch (Exception ex) {
                // ignore
            }

            // Kept for paint, which draws the selection background itself.
            selected = pSelected;
            return this;
        }


        public void paint(Graphics g) {
            Color bColor;
            Icon currentI = getIcon();

            if (selected) {
                bColor = SelectedBackgroundColor;
            } else if (getParent() != null) {
                bColor = getParent().getBackground();
            } else {
                bColor = getBackground();
            }

            g.setColor(bColor);

            if (currentI != null && getText() != null) {
                // The fill starts after the icon and its gap, leaving the icon unhighlighted; a
                // 16-pixel icon with a 4-pixel gap starts the fill at x=20.
                int offset = (currentI.getIconWidth() + getIconTextGap());
                g.fillRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1);
            } else {
                g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
            }

            // Called after the fill so the icon and text are drawn on top of the background.
            super.paint(g);
        }
    }

}
