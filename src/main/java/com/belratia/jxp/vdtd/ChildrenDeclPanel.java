/*
 * Detail panel for a sequence or choice group node. init must run first: it builds radio groups
 * for the connector type and the occurrence, plus a result panel. setTreeNode then stores the
 * node, selects the radio buttons that match its ChildrenDeclNodeData and shows the result. Each
 * radio action writes the new value into that data object and calls nodeChanged so the parent
 * panel refreshes the tree and marks the contents changed. viewResult then walks up to the
 * enclosing element declaration and shows its rebuilt text.
 */
package com.belratia.jxp.vdtd;

import com.belratia.jxp.dtd.Children;
import com.belratia.jxp.dtd.ElementDecl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.tree.DefaultMutableTreeNode;

class ChildrenDeclPanel extends ContentsEditPanel
{
    /**
     * Index 0 is sequence and index 1 is choice.
     */
    JRadioButton[] connectOption = new JRadioButton[2];
    /**
     * Indexes 0 to 3 map to the codes 0, '+', '?' and '*', in the same order in occurrenceChanged
     * and setTreeNode.
     */
    JRadioButton[] occurrenceOption = new JRadioButton[4];
    ResultPanel result;
    
    /**
     * initialize detail information panel
     * @param parentPanel Parent component
     */
    public void init(DTDEditorPanel parentPanel) {
        this.parentPanel = parentPanel;

        // create base panel
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridy = 0;
        gc.gridx = 0;
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1.0;
        gc.insets = new Insets(2,2,2,2);
        setLayout(new GridBagLayout());

        // create connect panel
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.gridx = 0;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.insets = new Insets(2,2,2,2);
        c.fill = GridBagConstraints.BOTH;
        JPanel tp = new JPanel();
        tp.setBorder(BorderFactory.createTitledBorder(getMessage("TL_APP_SEQ")));
        tp.setLayout(new BoxLayout(tp, BoxLayout.Y_AXIS));
        ButtonGroup group = new ButtonGroup();
        tp.add(connectOption[0] = new JRadioButton(getMessage("LAB_SEQ")));
        tp.add(connectOption[1] = new JRadioButton(getMessage("LAB_CHOICE")));
        group.add(connectOption[0]);
        connectOption[0].setFont(getDefaultFont());
        group.add(connectOption[1]);
        connectOption[1].setFont(getDefaultFont());
        ActionListener al = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                typeChanged((JRadioButton)e.getSource());
            }
        };
        connectOption[0].addActionListener(al);
        connectOption[1].addActionListener(al);
        // Each titled panel goes in column 0 and gridy is advanced, so the panels stack
        // vertically.
        add(tp, gc);
        gc.gridy++;

        // create occurence panel
        tp = new JPanel();
        tp.setBorder(BorderFactory.createTitledBorder(getMessage("TL_APP_NUM")));
        tp.setLayout(new BoxLayout(tp, BoxLayout.Y_AXIS));
        group = new ButtonGroup();
        tp.add(occurrenceOption[0] = new JRadioButton(getMessage("LAB_JUSTONE")));
        tp.add(occurrenceOption[1] = new JRadioButton(getMessage("LAB_ONEMORE")));
        tp.add(occurrenceOption[2] = new JRadioButton(getMessage("LAB_ZEROONE")));
        tp.add(occurrenceOption[3] = new JRadioButton(getMessage("LAB_ZEROMORE")));
        al = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                occurrenceChanged((JRadioButton)e.getSource());
            }
        };
        for (int i=0; i<4; i++) {
            group.add(occurrenceOption[i]);
            occurrenceOption[i].setFont(getDefaultFont());
            occurrenceOption[i].addActionListener(al);
        }
        add(tp, gc);
        gc.gridy++;

        // create result panel
        gc.gridwidth = GridBagConstraints.REMAINDER;
        gc.gridheight = GridBagConstraints.REMAINDER;
        gc.weighty = 1.0;
        gc.weightx = 1.0;
        result = new ResultPanel(parentPanel);
        add(result, gc);
    }

    /**
     * called when connect type changed
     */
    void typeChanged(JRadioButton typeopt) {
        // Acts only on a button that is now selected, so only the chosen option is applied.
        if (typeopt.isSelected() == false) {
            // change by system
            return;
        }
        // 1 = sequence, 0 = choice
        int type = 0;
        if (typeopt == connectOption[0]) {
            type = Children.SEQ;
        }
        else if (typeopt == connectOption[1]) {
            type = Children.CHOICE;
        }
        // Relies on setTreeNode having stored a node whose user object is a ChildrenDeclNodeData;
        // the cast fails otherwise.
        ChildrenDeclNodeData data = (ChildrenDeclNodeData)node.getUserObject();
        int oldtype = data.getType();
        // Reselecting the current type returns before nodeChanged, so the contents are not marked
        // changed.
        if (type == oldtype) {
            return;
        }
        data.setType(type);
        // nodeChanged notifies the parent of this node and flags a contents change; viewResult
        // then redraws the declaration text with the new connector.
        nodeChanged();
        viewResult();
    }

    /**
     * called when occurrence changed.
     */
    void occurrenceChanged(JRadioButton occurrenceopt) {
        if (occurrenceopt.isSelected() == false) {
            // change by system
            return;
        }
        // The "just one" button, index 0, matches none of the branches and keeps code 0. For
        // example, the third button stores '?'.
        int occurrence = 0;
        if (occurrenceopt == occurrenceOption[1]) {
            occurrence = '+';
        }
        else if (occurrenceopt == occurrenceOption[2]) {
            occurrence = '?';
        }
        else if (occurrenceopt == occurrenceOption[3]) {
            occurrence = '*';
        }

        ChildrenDeclNodeData data = (ChildrenDeclNodeData)node.getUserObject();
        int oldoccurrence = data.getOccurrence();
        // An unchanged occurrence is ignored, so no change notification is sent.
        if (occurrence == oldoccurrence) {
            return;
        }
        data.setOccurrence(occurrence);
        nodeChanged();
        viewResult();
    }

    /**
     * display result of edit 
     */
    void viewResult() {
        // Starts at the parent because the group node itself is not an element declaration. The
        // walk stops at the first ancestor holding ElementDeclNodeData, and the result text is
        // left unchanged if there is none.
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
        while (parent != null) {
            Object data = parent.getUserObject();
            if (data instanceof ElementDeclNodeData) {
                ElementDecl declnode =
                    DTDEditorPanel.createElementDecl(null, parent);
                // An empty string is shown when createElementDecl returns null for the subtree.
                String rs = (declnode == null) ? "" : declnode.toString();
                result.viewResult(rs);
                return;
            }
            parent = (DefaultMutableTreeNode)parent.getParent();
        }
    }

    /**
     * set Tree Node to detail panel
     */
    public void setTreeNode(DefaultMutableTreeNode node) {
        Object data = node.getUserObject();
        // The node is stored even when its data is of another type; in that case the radios and
        // the result are left as they were.
        this.node = node;
        if (data instanceof ChildrenDeclNodeData) {
            ChildrenDeclNodeData elem = (ChildrenDeclNodeData)data;
            int type = elem.getType();
            int oc = elem.getOccurrence();
            // Any type other than Children.SEQ selects the choice button.
            if (type == Children.SEQ) {
                connectOption[0].setSelected(true);
            }
            else {
                connectOption[1].setSelected(true);
            }
            // A code other than 0, '+', '?' or '*' leaves the occurrence buttons as they were.
            if (oc == 0) {
                occurrenceOption[0].setSelected(true);
            }
            else if (oc == '+') {
                occurrenceOption[1].setSelected(true);
            }
            else if (oc == '?') {
                occurrenceOption[2].setSelected(true);
            }
            else if (oc == '*') {
                occurrenceOption[3].setSelected(true);
            }
            viewResult();
        }
    }
}
