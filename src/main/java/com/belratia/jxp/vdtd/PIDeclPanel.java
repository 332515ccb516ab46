/*
 * Edits a processing instruction node through a target name field and a multi-line contents area.
 * A name that differs from the stored one goes straight to nameChangedTo. Contents are committed
 * through EnterListener when Enter is pressed or focus leaves the area; they are stored trimmed as
 * the node value and the document is marked changed. setTreeNode loads both fields and must come
 * before any edit.
 */
package com.belratia.jxp.vdtd;

import com.belratia.common.gui.TextFieldEx;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Processing Instruction panel
 */
class PIDeclPanel extends ContentsEditPanel {

    JTextArea valueField;
    TextFieldEx nameField;
    boolean ishandel = false;


    /**
     * Initialize
     */
    public void init(DTDEditorPanel parentPanel) {

        this.parentPanel = parentPanel;
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridy = 0; gc.gridx = 0;
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1.0;
        gc.insets = new Insets(2, 2, 2, 2);
        setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0; c.gridx = 0;
        c.gridheight = 1; c.gridwidth = 1;
        c.insets = new Insets(2, 2, 2, 2);
        c.fill = GridBagConstraints.BOTH;

        JPanel tp;

        tp = new JPanel();
        tp.setLayout(new GridBagLayout());
        tp.setOpaque(true);
        tp.setBorder(BorderFactory.createTitledBorder(
                         getMessage("TL_PI")));
        JLabel label = new JLabel(getMessage("LAB_PI"));
        tp.add(label, c);
        c.gridx++;
        c.weightx = 1.0;

        nameField = new TextFieldEx(10) {
                               public boolean valueChanged(Object source, String value) {
                                   PIDeclPanel.this.nameChanged(value.trim());
                                   return (true);
                               }
                           };
        tp.add(nameField, c);
        add(tp, gc);
        gc.gridy++;

        tp = new JPanel(new BorderLayout());
        tp.setBorder(BorderFactory.createTitledBorder(
                         getMessage("TL_CONTENTS")));

        valueField = new JTextArea();

        EnterListener nl = new EnterListener() {
                               public void valueChanged(String value) {
                                   // Trimming removes leading and trailing whitespace, including
                                   // any line breaks, before the value is stored.
                                   PIDeclPanel.this.contentsChanged(value.trim());
                               }
                           };
        valueField.addFocusListener(nl);
        valueField.addKeyListener(nl);

        JScrollPane sp = new JScrollPane(valueField);
        sp.setPreferredSize(new Dimension(100, 100));
        tp.add(sp, BorderLayout.CENTER);

        gc.gridwidth = GridBagConstraints.REMAINDER;
        gc.gridheight = GridBagConstraints.REMAINDER;
        gc.weighty = 1.0;
        gc.weightx = 1.0;
        add(tp, gc);
    }

    void contentsChanged(String value) {

        DeclNodeData data = (DeclNodeData)node.getUserObject();
        // The value is stored and the document marked changed on every commit, even when the text
        // equals the stored value.
        data.setNodeValue(value);
        contentsChanged();
    }

    void nameChanged(String value) {

        DeclNodeData data =
            (DeclNodeData)node.getUserObject();
        String s = data.getNodeName();
        // Unlike the notation panel, this does not check the name as an XML name or for
        // duplicates.
        if (!value.equals(s)) {
            nameChangedTo(value);
        }
    }

    public void setTreeNode(DefaultMutableTreeNode node) {

        Object data = node.getUserObject();
        this.node = node;

        DeclNodeData elem = (DeclNodeData)data;
        nameField.setText(elem.getNodeName());
        // The node value is cast to String, so it must be a String or null.
        valueField.setText((String)elem.getNodeValue());
        try {
            // Moves the caret to the start so that long contents show from the top.
            valueField.select(0, 0);
        } catch (Exception e) {}
    }

    /**
     * Commits a text component's value on focus loss or on Enter by calling valueChanged.
     * valueChanged does nothing here and is overridden by the panel.
     */
    class EnterListener implements FocusListener, KeyListener {

        boolean ishandel = false;

        public void focusGained(FocusEvent e) {}

        public void focusLost(FocusEvent e) {

            // The flag is set while valueChanged runs, so a focus loss triggered from inside it,
            // for example by a dialog, does not commit again. It is cleared afterwards whether or
            // not this call committed.
            if (!ishandel) {
                ishandel = true;
                JTextComponent textField = (JTextComponent)e.getSource();
                valueChanged(textField.getText());
            }
            ishandel = false;
        }

        public void keyTyped(KeyEvent e) {}

        public void keyPressed(KeyEvent e) {

            // Only the Enter key commits; any other key just clears the flag.
            if (!ishandel && (e.getKeyCode() == KeyEvent.VK_ENTER)) {
                ishandel = true;
                JTextComponent textField = (JTextComponent)e.getSource();
                valueChanged(textField.getText());
            }
            ishandel = false;
        }

        public void keyReleased(KeyEvent e) {}

        public void valueChanged(String value) {}
    }
}
