/*
 * Detail panel for a content-particle node. It has a name combo field, an optional
 * parameter-entity check box, occurrence radios and a result panel. setTreeNode loads the node's
 * CpDeclNodeData into the controls. It then calls reviewPanel(true), which sets the label, shows
 * or hides the occurrence panel and fills the name list with element declarations or value
 * entities. A name edit is checked with XmlNames.isName and then renamed through the parent.
 * Check-box and occurrence edits write the data and call nodeChanged, and each edit ends by
 * redrawing the enclosing element declaration in the result panel.
 */
package com.belratia.jxp.vdtd;

import com.belratia.common.gui.ComboTextFieldEx;
import com.belratia.common.lang.XmlNames;
import com.belratia.jxp.dtd.ElementDecl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;

class CpDeclPanel extends ContentsEditPanel
{
    ComboTextFieldEx nameField;
    JLabel nameLabel;
    JPanel namePanel;
    JPanel numPanel;
    /**
     * The check box is always created because reviewPanel and setTreeNode read it, even when it is
     * not shown.
     */
    JCheckBox entityRefField;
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

        // create element name panel
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.gridx = 0;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.insets = new Insets(2,2,2,2);
        c.fill = GridBagConstraints.BOTH;
        namePanel = new JPanel();
        namePanel.setLayout(new GridBagLayout());
        namePanel.setOpaque(true);
        namePanel.setBorder(BorderFactory.createTitledBorder
                            (getMessage("TL_ELEM")));
        nameLabel = new JLabel(getMessage("LAB_ELEM_NAME"));
        namePanel.add(nameLabel, c);
        c.gridx++;
        c.weightx = 1.0;
        getDefaultFont();
        nameField = new ComboTextFieldEx() {
            public boolean valueChanged(Object source, String value) {
                nameChanged(value);
                return true;
            }
        };
        namePanel.add(nameField, c);

        // Add Entity ref
        entityRefField = new JCheckBox(getMessage("LAB_PARAM_REF"));
        // The check box is placed and wired only when parameter-entity references are enabled.
        // gridx goes to 0 and is then incremented, so the box sits in column 1 on the next row,
        // under the name field.
        if (parentPanel.peRefEnabled) {
            c.gridx = 0;
            c.weightx = 0.0;
            c.gridy++;
            c.gridx++;
            c.weightx = 1.0;
            entityRefField.setFont(getDefaultFont());
            namePanel.add(entityRefField, c);
            entityRefField.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    entityRefCheckChanged();
                }
            });
        }
        add(namePanel, gc);
        gc.gridy++;

        // create occurence panel
        numPanel = new JPanel();
        numPanel.setBorder(BorderFactory.createTitledBorder(getMessage("TL_APP_NUM")));
        numPanel.setLayout(new BoxLayout(numPanel, BoxLayout.Y_AXIS));
        ButtonGroup group = new ButtonGroup();
        numPanel.add(occurrenceOption[0] = new JRadioButton(getMessage("LAB_JUSTONE")));
        numPanel.add(occurrenceOption[1] = new JRadioButton(getMessage("LAB_ONEMORE")));
        numPanel.add(occurrenceOption[2] = new JRadioButton(getMessage("LAB_ZEROONE")));
        numPanel.add(occurrenceOption[3] = new JRadioButton(getMessage("LAB_ZEROMORE")));
        ActionListener al = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                occurrenceChanged((JRadioButton)e.getSource());
            }
        };
        for (int i=0; i<4; i++) {
            group.add(occurrenceOption[i]);
            occurrenceOption[i].setFont(getDefaultFont());
            occurrenceOption[i].addActionListener(al);
        }
        add(numPanel, gc);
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
     * called when name changed.
     */
    void nameChanged(String value) {
        CpDeclNodeData data = (CpDeclNodeData)node.getUserObject();
        String s = data.getNodeName();
        // An unchanged name does nothing, so no rename reaches the parent.
        if (s.equals(value) == false) {
            // An invalid XML name shows a dialog with the rejected value and puts the old name
            // back in the editor; the node is not changed.
            if (! XmlNames.isName(value)) {
                JOptionPane.showMessageDialog(parentPanel,
                    getMessage("INVALID_NAME", value));
                JTextField tt = (JTextField) nameField.getEditor().getEditorComponent();
                tt.setText(s);
                return;
            }
            // The rename goes through the parent's treeNodeNameChanged and is not written to the
            // data directly, so viewResult runs after the parent has updated the node.
            nameChangedTo(value);
            viewResult();
        }
    }

    /**
     * called when Emtity ref changed.
     */
    void entityRefCheckChanged() {
        CpDeclNodeData data = (CpDeclNodeData)node.getUserObject();
        // The flag is stored before reviewPanel runs, so the reload that follows uses the node's
        // new kind.
        data.setIsEntity(entityRefField.isSelected());
        reviewPanel(false);
        nodeChanged();
        viewResult();
    }

    /**
     * review panel contents
     * @param mustdo
     */
    void reviewPanel(boolean mustdo) {
        // showAttr is true for an element reference. The panel is relabelled and the list reloaded
        // only when the occurrence panel's visibility differs from that, or when mustdo forces it.
        boolean showAttr = ! entityRefField.isSelected();
        if (numPanel.isVisible() != showAttr || mustdo) {
            if (showAttr) {
                nameLabel.setText(getMessage("LAB_ELEM_NAME"));
            }
            else {
                nameLabel.setText(getMessage("LAB_REF_NAME"));
            }
            numPanel.setVisible(showAttr);
            revalidate();
            Vector vet;
            if (showAttr) {
                // element declarations
                vet = parentPanel.getAllDeclNodesBefore(DeclNodeData.ELEMENT_DECL, null);
            }
            else {
                vet = parentPanel.getAllValueEntitysBefore(node);
            }
            // The list and the text are loaded with events switched off on the field, and events
            // are switched back on at the end.
            nameField.setEnabledEvent(false);
            nameField.setList(vet);
            CpDeclNodeData data = (CpDeclNodeData)node.getUserObject();
            nameField.setText(data.getNodeName());
            nameField.setEnabledEvent(true);
        }
    }    
    
    /**
     * called when occurrence changed.
     */
    void occurrenceChanged(JRadioButton occurrenceopt) {
        if (occurrenceopt.isSelected() == false) {
            // change by system
            return;
        }
        int occurrence = 0;
        // Button 0 keeps code 0; for example, the last button stores '*'.
        if (occurrenceopt == occurrenceOption[1]) {
            occurrence = '+';
        }
        else if (occurrenceopt == occurrenceOption[2]) {
            occurrence = '?';
        }
        else if (occurrenceopt == occurrenceOption[3]) {
            occurrence = '*';
        }

        CpDeclNodeData data = (CpDeclNodeData)node.getUserObject();
        int oldoccurrence = data.getOccurrence();
        // Reselecting the current occurrence returns before any notification.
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
        // Walks up to the first ancestor holding ElementDeclNodeData, rebuilds that declaration
        // and shows its text, or an empty string if none is built. The text is left unchanged when
        // no such ancestor exists.
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
        while (parent != null) {
            Object data = parent.getUserObject();
            if (data instanceof ElementDeclNodeData) {
                ElementDecl declnode =
                    DTDEditorPanel.createElementDecl(null, parent);
                String rs = (declnode == null) ? "" : declnode.toString();
                result.viewResult(rs);
                break;
            }
            parent = (DefaultMutableTreeNode)parent.getParent();
        }
    }

    /**
     * set Tree Node to detail panel
     */
    public void setTreeNode(DefaultMutableTreeNode node) {
        Object data = node.getUserObject();
        this.node = node;
        if (data instanceof CpDeclNodeData) {
            CpDeclNodeData elem = (CpDeclNodeData)data;
            entityRefField.setVisible(parentPanel.peRefEnabled);
            // With parameter-entity references disabled the box is hidden and unchecked, even for
            // entity data, so the panel shows element mode.
            entityRefField.setSelected(elem.isEntity() & parentPanel.peRefEnabled);
            JTextField tt = (JTextField) nameField.getEditor().getEditorComponent();
            // Sets the editor text directly before reviewPanel reloads the field's list and text.
            tt.setText(elem.getNodeName()); 
            int oc = elem.getOccurrence();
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
            numPanel.setVisible(entityRefField.isSelected());
            // mustdo is true because the node has changed, so the label and the name list are
            // rebuilt even if the panel's visibility already matches.
            reviewPanel(true);
            viewResult();
        }
    }
}
