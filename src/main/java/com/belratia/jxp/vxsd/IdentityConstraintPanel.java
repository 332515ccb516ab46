/*
 * Edits one identity constraint (unique, key or keyref) that is stored as
 * IdentityConstraintNodeData in the user object of a tree node. init builds the controls once: a
 * radio group for the kind, text fields for the name and the referenced key, and an
 * XSDResultPanel. setTreeNode then loads a node into those controls, and it must run before any
 * edit handler because each handler reads the node field. Every edit writes straight into the node
 * data and ends with viewResult, which rebuilds the constraint from the node and shows its text.
 */
package com.belratia.jxp.vxsd;

import com.belratia.common.gui.TextFieldEx;
import com.belratia.jxp.xsd.IdentityConstraint;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * 一意性制約編集パネルを作成する
 */
class IdentityConstraintPanel extends XsdContentsEditPanel {

    /**
     * The labels are in button order, and each index i serves as both button i and the type value
     * passed when that button is clicked.
     */
    private static String[] IDENTITY_INFO_NAMES = {
        getMessage("LAB_UNIQUE"), getMessage("LAB_KEY"), getMessage("LAB_KEYREF")
    };

    private JPanel typePanel;
    /**
     * setTreeNode maps UNIQUE, KEY and KEYREF to buttons 0, 1 and 2, while a click stores the raw
     * button index as the type, so both orderings must agree.
     */
    private JRadioButton[] identityBtn = new JRadioButton[3];
    private JPanel textPanel;
    private TextFieldEx nameField;
    private TextFieldEx refkeyField;
    private XSDResultPanel result;

    @Override
    public void init(XSDEditorPanel parentPanel) {
        this.parentPanel = parentPanel;

        // gc stacks the sections of this panel one per row, while c lays out the inside of each
        // titled section and is reused from one section to the next.
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridy = 0; gc.gridx = 0;
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1.0;
        gc.insets = new Insets(2,2,2,2);

        setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0; c.gridx = 0;
        c.gridheight = 1; c.gridwidth = 1;
        c.insets = new Insets(2,2,2,2);
        c.fill = GridBagConstraints.BOTH;

        // タイプ指定コンポーネントの設定
        typePanel = new JPanel();
        add(typePanel, gc);
        gc.gridy++;

        typePanel.setLayout(new GridBagLayout());
        typePanel.setOpaque(true);
        typePanel.setBorder(BorderFactory.createTitledBorder(getMessage("TL_IDENTITY")));

        c.gridx=0;
        c.gridy=0;
        typePanel.add(new JLabel(getMessage("LAB_IDENTITY_KIND")), c);

        c.gridx=1;
        c.gridy=0;
        ButtonGroup btngroup = new ButtonGroup();
        // The buttons are created here, before the loop below, because that loop needs them
        // non-null to set their fonts and group them; the group keeps the selection exclusive.
        setupRadioBtn(c);
        for (int i=0; i<identityBtn.length; i++) {
            identityBtn[i].setFont(getDefaultFont());
            btngroup.add(identityBtn[i]);
        }

        add(typePanel, gc);
        gc.gridy++;

        // 名前定義部分のコンポーネントの設定

        textPanel = new JPanel();
        textPanel.setLayout(new GridBagLayout());

        textPanel.setBorder(BorderFactory.createTitledBorder(""));

        c.gridx=0;
        c.gridy=0;
        c.weightx = 1;
        textPanel.add(new JLabel(getMessage("LAB_ID_NAME")), c);

        // The override reports success even when nameChanged rejects the input and restores the
        // old text.
        nameField = new TextFieldEx() {
            @Override
            public boolean valueChanged(Object Source, String value) {
                nameChanged(value.trim());
                return true;
            }
        };
        c.gridx++;
        c.weightx = 5;
        // REMAINDER makes the field fill the rest of its row, so the next label starts a new row.
        c.gridwidth = GridBagConstraints.REMAINDER;
        textPanel.add(nameField, c);

        c.gridx--;
        c.gridy++;
        c.weightx = 1;
        c.gridwidth = 1;
        textPanel.add(new JLabel(getMessage("LAB_KEYREF_NAME")), c);

        refkeyField = new TextFieldEx() {
            @Override
            public boolean valueChanged(Object Source, String value) {
                refkeyChanged(value.trim());
                return true;
            }
        };
        c.gridx++;
        c.weightx = 5;
        c.gridwidth = GridBagConstraints.REMAINDER;
        textPanel.add(refkeyField, c);

        add(textPanel, gc);
        gc.gridy++;

        // 結果表示

        gc.gridwidth = GridBagConstraints.REMAINDER;
        // The result panel takes the last row with all the vertical weight, so it absorbs any
        // extra height.
        gc.gridheight = GridBagConstraints.REMAINDER;
        gc.weighty = 1.0;
        gc.weightx = 1.0;
        result = new XSDResultPanel(parentPanel);
        add(result, gc);

    }

    private void setupRadioBtn(GridBagConstraints c)
    {
        c.weightx = 1;
        for (int i = 0; i < identityBtn.length; i++) {
            identityBtn[i] = new JRadioButton(IDENTITY_INFO_NAMES[i]);
            // The index is copied into a final local so that each listener keeps its own value
            // rather than the loop counter.
            final int type = i;
            identityBtn[i].addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    identityChanged((JRadioButton)e.getSource(), type);
                }
            });
            typePanel.add(identityBtn[i], c);
            c.gridy++;
        }
    }

    void viewResult() {
        // Builds the constraint from the node's current data; a null result shows empty text.
        IdentityConstraint declnode = XSDEditorPanel.createIdentity(null, node);
        String rs = (declnode == null) ? "" : declnode.toString();
        result.viewResult(rs);
    }

    private void identityChanged(JRadioButton rbtn, int type) {
        // Deselection events are ignored, so only the newly chosen kind is stored.
        if (!rbtn.isSelected()) return;

        IdentityConstraintNodeData data = (IdentityConstraintNodeData)node.getUserObject();
        data.setType(type);
        // keyref の場合のみ参照キーを入力可能にする
        if (type == IdentityConstraint.KEYREF) {
            refkeyField.setEnabled(true);
            refkeyField.setText(data.getRefer());
        } else {
            // Other kinds clear only the displayed reference and leave the stored refer value, so
            // switching back to keyref shows it again.
            refkeyField.setEnabled(false);
            refkeyField.setText(null);
        }
        // After the type changes, the tree node and its structure are refreshed and updateXsd runs
        // before the preview is redrawn.
        nodeChanged();
        nodeStructureChanged();
        updateXsd();
        viewResult();

    }

    boolean nameChanged(String value)
    {
        IdentityConstraintNodeData data = (IdentityConstraintNodeData)node.getUserObject();
        String s = data.getNodeName();
        if (data != null) {
            // An empty name is refused: a dialog is shown, the previous name is put back in the
            // field, and the data is left unchanged.
            if( value.equals("")) {
                JOptionPane.showMessageDialog(parentPanel, getMessage("REQUIRED"));
                nameField.setText(s);
                return false;
            } else {
                data.setNodeName(value);
            }
        }
        nodeChanged();
        viewResult();
        return true;
    }

    boolean refkeyChanged(String value)
    {
        IdentityConstraintNodeData data = (IdentityConstraintNodeData)node.getUserObject();
        String s = data.getRefer();
        if (data != null) {
            // Clearing the reference is refused only when a non-empty reference already exists.
            // With refer "k1", an empty input brings back "k1"; with no prior reference, the empty
            // string is stored.
            if( value.equals("") && data.getRefer() != null && !data.getRefer().equals("")) {
                JOptionPane.showMessageDialog(parentPanel, getMessage("REQUIRED"));
                refkeyField.setText(s);
                return false;
            } else {
                data.setRefer(value);
            }
        }
        nodeChanged();
        viewResult();
        return true;
    }

    /**
     * 表示画面設定
     * @param node
     */
    @Override
    public void setTreeNode(DefaultMutableTreeNode node) {
        this.node = node;

        Object data = node.getUserObject();

        // For nodes holding other data, the controls keep their current state, but the panel still
        // relays out and redraws the preview.
        if(data instanceof IdentityConstraintNodeData) {
            String refKey = null;
            IdentityConstraintNodeData icdata = (IdentityConstraintNodeData)data;
            if (icdata.getType() == IdentityConstraint.UNIQUE) {
                identityBtn[0].setSelected(true);
                refkeyField.setEnabled(false);
            } else if (icdata.getType() == IdentityConstraint.KEY) {
                identityBtn[1].setSelected(true);
                refkeyField.setEnabled(false);
            } else if (icdata.getType() == IdentityConstraint.KEYREF){
                identityBtn[2].setSelected(true);
                refkeyField.setEnabled(true);
                refKey = icdata.getRefer();
            } else {
                // An unknown type falls back to unique and is written back into the data, so later
                // builds see UNIQUE.
                identityBtn[0].setSelected(true);
                refkeyField.setEnabled(false);
                icdata.setType(IdentityConstraint.UNIQUE);
            }

            nameField.setText(icdata.getNodeName());
            // refKey stays null for every kind except keyref, so the other kinds show an empty
            // reference field.
            refkeyField.setText(refKey);
        }
        revalidate();
        viewResult();

    }

}
