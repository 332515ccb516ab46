/*
 * Detail panel for a comment node: a scrollable text area bound to the node's value. init wires an
 * EnterListener so that losing focus or pressing Enter passes the trimmed text to commentChanged.
 * commentChanged stores the text on the node's DeclNodeData and marks the document contents
 * changed without a tree node refresh. setTreeNode loads the node's value into the area.
 */
package com.belratia.jxp.vdtd;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;

class CommentDeclPanel extends ContentsEditPanel
{
    boolean ishandel = false;
    JTextArea valueField;

    /**
     * initialize comment panel
     */
    public void init(DTDEditorPanel parentPanel) {
        this.parentPanel = parentPanel;
        
        // create component
        valueField = new JTextArea();
        // EnterListener's valueChanged is empty, so this override is what connects the listener to
        // the node data.
        EnterListener nl = new EnterListener() {
            public void valueChanged(String value) {
                // Trimming drops surrounding whitespace, including leading and trailing line
                // breaks, before the value is stored.
                commentChanged(value.trim());
            }
        };
        valueField.addFocusListener(nl);
        valueField.addKeyListener(nl);

        JScrollPane sp = new JScrollPane(valueField);
        sp.setPreferredSize(new Dimension(100, 100));

        // create base panel
        setLayout(new BorderLayout());
        // create content panel
        JPanel tp = new JPanel(new BorderLayout());
        String s = DTDEditorPanel.msgCatalog.getMessage("TL_COMMENT");
        tp.setBorder(BorderFactory.createTitledBorder(s));
        tp.add(sp, BorderLayout.CENTER);

        add(tp, BorderLayout.CENTER);
    }

    /**
     * called when comment changed.
     */
    void commentChanged(String value) {
        // Uses the node stored by setTreeNode, so it must be called after a node has been set.
        DeclNodeData data = (DeclNodeData)node.getUserObject();
        data.setNodeValue(value);
        // Only contentsChanged is called, not nodeChanged, so the parent marks the contents
        // changed without refreshing this tree node.
        contentsChanged();
    }

    /**
     * set Tree Node to detail panel
     */
    public void setTreeNode(DefaultMutableTreeNode node) {
        Object data = node.getUserObject();
        this.node = node;
        if (data instanceof DeclNodeData) {
            DeclNodeData elem = (DeclNodeData)data;
            // The node value is cast to String for the text area.
            valueField.setText((String)elem.getNodeValue());
            try {
                // Puts the caret at the start; any exception from the selection is ignored.
                valueField.select(0,0);
            }
            catch (Exception ignore) {}
        }
    }

     /**
     * Action Listener Class
     */
    class EnterListener implements FocusListener, KeyListener {

        /**
         * Set while valueChanged runs, so a focus or key event raised during handling does not
         * report the text again; each handler clears it afterwards.
         */
        boolean ishandel = false;

        /**
         * called when focus get
         */
        public void focusGained(FocusEvent e) {
        }

        /**
         * called when focus lost
         */
        public void focusLost(FocusEvent e) {
            // Every focus loss reports the full text, even if it was not edited.
            if (ishandel == false) {
                ishandel = true;
                JTextComponent textField = (JTextComponent)e.getSource();
                valueChanged(textField.getText());
            }
            ishandel = false;
        }

        /**
         * called when key typed
         */
        public void keyTyped(KeyEvent e) {
        }

        /**
         * called when key push
         */
        public void keyPressed(KeyEvent e) {
            // Only the Enter key reports the text; every other key just resets the flag.
            if (ishandel == false && e.getKeyCode() == KeyEvent.VK_ENTER) {
                ishandel = true;
                JTextComponent textField = (JTextComponent)e.getSource();
                valueChanged(textField.getText());
            }
            ishandel = false;
        }

        /**
         * called when key up
         */
        public void keyReleased(KeyEvent e) {
        }

        /**
         * called when value changed
         */
        public void valueChanged(String value) {
        }
    }
}
