/*
 * Edits a model group particle stored as MgsDeclNodeData: its kind (sequence, choice, any or all),
 * its minimum and maximum occurrence, and, for any, the namespace and processContents combos
 * inherited from AnyAttributePanel. init builds the controls once. setTreeNode loads a node and
 * decides from its parent and children which kinds and occurrence fields are allowed; it must run
 * before any handler, since each handler reads the node field. Each edit writes into the node data
 * and ends with viewResult, which rebuilds the declaration from the node and shows its text.
 */
package com.belratia.jxp.vxsd;

import com.belratia.common.gui.TextFieldEx;
import com.belratia.jxp.xsd.MgsDecl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * モデルグループ宣言アトリビュートパネルを作成する
 */
class MgsDeclPanel extends AnyAttributePanel {

    /**
     * The label order fixes the button indices: 0 is sequence, 1 choice, 2 any and 3 all.
     */
    private static String[] PARTICLE_INFO_NAMES = {
        getMessage("LAB_SEQ"), getMessage("LAB_CHOICE"), getMessage("LAB_ELEM_ANY") , getMessage("LAB_ALL")
    };

    private JPanel typePanel;
    /**
     * setParticleBtn selects ParticleBtn[getModel()], so these indices must equal the MgsDecl
     * model values, whereas ParticleChanged maps each button to its constant explicitly.
     */
    private JRadioButton[] ParticleBtn = new JRadioButton[4];
    private JPanel textPanel;
    private TextFieldEx minField;
    private TextFieldEx maxField;
    private JCheckBox NoLimitBtn;
    private TextFieldEx nsField;
    private XSDResultPanel result;

    @Override
    public void init(XSDEditorPanel parentPanel) {
        this.parentPanel = parentPanel;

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
        typePanel.setBorder(BorderFactory.createTitledBorder(getMessage("TL_PARTICLE")));

        ButtonGroup pargroup = new ButtonGroup();

        c.gridx=1;
        c.weightx = 0;
        c.gridy=0;
        ParticleBtn[0] = new JRadioButton(PARTICLE_INFO_NAMES[0]);
        typePanel.add(ParticleBtn[0], c);
        c.gridy++;

        c.weightx = 1;
        ParticleBtn[1] = new JRadioButton(PARTICLE_INFO_NAMES[1]);
        typePanel.add(ParticleBtn[1], c);
        c.gridy++;

        c.weightx = 0;
        ParticleBtn[2] = new JRadioButton(PARTICLE_INFO_NAMES[2]);
        typePanel.add(ParticleBtn[2], c);
        c.gridy++;

        c.weightx = 0;
        ParticleBtn[3] = new JRadioButton(PARTICLE_INFO_NAMES[3]);
        typePanel.add(ParticleBtn[3], c);

        // One shared listener serves all four buttons and tells them apart by the event source.
        ActionListener al = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ParticleChanged((JRadioButton)e.getSource());
            }
        };

        for (int i=0; i<4; i++) {
            ParticleBtn[i].setFont(getDefaultFont());
            pargroup.add(ParticleBtn[i]);
            ParticleBtn[i].addActionListener(al);
        }

        add(typePanel, gc);
        gc.gridy++;

        // 発現回数指定
        textPanel = new JPanel();
        textPanel.setLayout(new GridBagLayout());

        textPanel.setBorder(BorderFactory.createTitledBorder(getMessage("TL_APPEAR")));

        c.gridx=0;
        c.gridy++;
        c.weightx = 0;
        c.gridwidth = 1;
        textPanel.add(new JLabel(getMessage("LAB_MINAPEEAR")), c);

        c.gridx++;
        c.weightx = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;

        JPanel arpnl = new JPanel();
        // The row has four cells: the minimum field, the maximum label, the maximum field and the
        // unbounded check box. GridLayout fills them in add order and does not use the constraints
        // passed with each add.
        arpnl.setLayout(new GridLayout(1, 4));

        minField = new TextFieldEx() {
            @Override
            public boolean valueChanged(Object Source, String value) {
                minChanged(value.trim());
                return true;
            }
        };
        arpnl.add(minField, c);

        arpnl.add(new JLabel(getMessage("LAB_MAXAPEEAR")), c);

        maxField = new TextFieldEx() {
            @Override
            public boolean valueChanged(Object Source, String value) {
                maxChanged(value.trim());
                return true;
            }
        };
        arpnl.add(maxField, c);

        NoLimitBtn = new JCheckBox(getMessage("LAB_UNBOUNDED"));
        NoLimitBtn.setFont(getDefaultFont());

        NoLimitBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Unchecking the box resets the maximum to "1" rather than to its previous value.
                String value = (NoLimitBtn.isSelected())? "unbounded" : "1";
                limitBtnEnabler(value);
            }
        });

        arpnl.add(NoLimitBtn, c);

        textPanel.add(arpnl, c);
        add(textPanel, gc);
        gc.gridy++;

        // Any アトリビュートの設定
        JPanel anyPanel = getAnyPanel();
        ((TitledBorder)anyPanel.getBorder()).setTitle(msgCatalog.getMessage("TL_MGS_ANY"));

        // The inherited any-attribute panel is reused under a retitled border, and its combos are
        // enabled only for the any kind.
        add(anyPanel, gc);
        gc.gridy++;

        // 結果表示

        gc.gridwidth = GridBagConstraints.REMAINDER;
        gc.gridheight = GridBagConstraints.REMAINDER;
        gc.weighty = 1.0;
        gc.weightx = 1.0;
        result = new XSDResultPanel(parentPanel);
        add(result, gc);
    }

    @Override
    void viewResult() {
        MgsDecl declnode = XSDEditorPanel.createMgsDecl(null, node);
        String rs = (declnode == null) ? "" : declnode.toString();
        result.viewResult(rs);
    }

    public void ParticleChanged(JRadioButton rbtn) {
        // Deselection events are ignored, so only the newly chosen kind is stored.
        if (!rbtn.isSelected()) return;

        MgsDeclNodeData data = (MgsDeclNodeData)node.getUserObject();
        boolean isAny = false; // Any attribute の処理

        // Re-enables the unbounded box that an earlier switch to all may have disabled, but only
        // while the occurrence fields are in use.
        if(maxField.isEnabled()) NoLimitBtn.setEnabled(true);

        if(rbtn == ParticleBtn[0]) {
            data.setModel(MgsDecl.SEQUENCE);
        } else if (rbtn == ParticleBtn[1]) {
            data.setModel(MgsDecl.CHOICE);
        } else if (rbtn == ParticleBtn[3]) {
            // Choosing all clears both bounds from the data and the fields and turns unbounded
            // off, because minChanged and maxChanged accept only narrow limits under all.
            data.setModel(MgsDecl.ALL);
            data.setMinOcc(null);
            minField.setText("");
            data.setMaxOcc(null);
            maxField.setText("");
            NoLimitBtn.setSelected(false);
            NoLimitBtn.setEnabled(false);
        } else if (rbtn == ParticleBtn[2]) {
            data.setModel(MgsDecl.ANY);
            isAny = true;
            // Choosing any loads the node's stored namespace and processContents into the combos.
            setDataToAnyCombos(data);
        }

        // NSPACE 欄の制御
        namespaceCombo.setEnabled(isAny);
        processContentsCombo.setEnabled(isAny);

        nodeChanged();
        nodeStructureChanged();
        updateXsd();
        viewResult();

    }

    boolean minChanged(String value)
    {
        MgsDeclNodeData data = (MgsDeclNodeData)node.getUserObject();
        String s = data.getMinOcc();
        if(data != null) {
            // An empty field removes the minimum from the data.
            if ( value.equals("")) {
                data.setMinOcc(null);
            } else {
                int mindata = -1;
                try {
                    // Non-numeric input leaves -1, so negative numbers and non-numeric text both
                    // reach the INVALID_SIZE dialog, and the old text is restored.
                    mindata = Integer.parseInt(value);
                } catch (Exception e) {
                }

                if (mindata < 0 ) {
                    JOptionPane.showMessageDialog(parentPanel, getMessage("INVALID_SIZE"));
                    minField.setText(s);
                    return false;
                } else if (ParticleBtn[3].isSelected() == true && mindata != 1) {
                    JOptionPane.showMessageDialog(parentPanel, getMessage("INVALID_LIMIT"));
                    minField.setText(s);
                    return false;
                }

                // Storing the parsed number normalises the text; for example, "007" is saved and
                // shown as "7".
                data.setMinOcc(Integer.toString(mindata));
                minField.setText(Integer.toString(mindata));
            }
        }

        nodeChanged();
        viewResult();
        return true;
    }

    boolean maxChanged(String value)
    {
        MgsDeclNodeData data = (MgsDeclNodeData)node.getUserObject();
        String s = data.getMaxOcc();
        if(data != null) {
            if ( value.equals("")) {
                data.setMaxOcc(null);
            } else if (value.equals("unbounded")) {
                data.setMaxOcc(value);
            } else {
                int maxdata = -1;
                try {
                    maxdata = Integer.parseInt(value);
                } catch (Exception e) {
                }

                if (maxdata < 0 ) {
                    JOptionPane.showMessageDialog(parentPanel, getMessage("INVALID_SIZE"));
                    maxField.setText(s);
                    return false;
                } else if (ParticleBtn[3].isSelected() == true && 
                            maxdata != 1 && maxdata != 0 ) {
                    // Under all, the maximum may be only 0 or 1; for example, "2" is refused and
                    // the old text restored.
                    JOptionPane.showMessageDialog(parentPanel, getMessage("INVALID_LIMIT_ZERO"));
                    maxField.setText(s);
                    return false;
                }
                data.setMaxOcc(Integer.toString(maxdata));
                maxField.setText(Integer.toString(maxdata));
            }
        }

        nodeChanged();
        viewResult();
        return true;
    }

    void limitBtnEnabler(String value)
    {
        MgsDeclNodeData data = (MgsDeclNodeData)node.getUserObject();
        if (data != null) {
            // Stores the check box's value as the maximum and shows it in the field.
            data.setMaxOcc(value);
            maxField.setText(value);
        }
        nodeChanged();
        viewResult();
    }

    /**
     * 表示画面設定
     * @param node
     */
    @Override
    public void setTreeNode(DefaultMutableTreeNode node) {
        this.node = node;

        Object data = node.getUserObject();

        if(data instanceof MgsDeclNodeData) {
            MgsDeclNodeData mgsdata = (MgsDeclNodeData)data;

            setParticleBtn(mgsdata);

            DefaultMutableTreeNode node1 = null;
            try {
                // If the node has no parent, node1 stays null and the occurrence fields keep their
                // previous state.
                node1 = (DefaultMutableTreeNode) node.getParent();
            } catch (Exception e) {
            }

            if(node1 != null) {
                Object data1 = node1.getUserObject();

                // Outside a model group, the stored bounds are shown, with null shown as empty,
                // and the box is checked only for "unbounded". Directly under a model group, the
                // fields are emptied and disabled.
                if(!(data1 instanceof ModelGroupNodeData)) {
                    String mint = mgsdata.getMinOcc();
                    String maxt = mgsdata.getMaxOcc();
                    minField.setEnabled(true);
                    maxField.setEnabled(true);
                    NoLimitBtn.setEnabled(true);
                    minField.setText(mint != null ? mint : "");
                    maxField.setText(maxt != null ? maxt : "");
                    NoLimitBtn.setSelected("unbounded".equals(maxt));
                } else {
                    // parent is ModelGroup
                    minField.setText("");
                    maxField.setText("");
                    NoLimitBtn.setSelected(false);
                    minField.setEnabled(false);
                    maxField.setEnabled(false);
                    NoLimitBtn.setEnabled(false);
                }
            }

            // All never permits unbounded, so the box is turned off here even if it was enabled
            // above.
            if(ParticleBtn[3].isSelected()) NoLimitBtn.setEnabled(false);

            setupAnyPanel (mgsdata);
        }
        revalidate();
        viewResult();
    }

    private void setParticleBtn(MgsDeclNodeData data) {
        // Any and all are re-enabled first so that restrictions from the previously shown node do
        // not carry over before they are checked again.
        ParticleBtn[data.getModel()].setSelected(true);
        ParticleBtn[2].setEnabled(true);
        ParticleBtn[3].setEnabled(true);

        // These checks use the editor's selected tree node rather than the node argument, and they
        // read that node's parent, so the selected node must have a parent.
        DefaultMutableTreeNode selNode = parentPanel.getSelectedTreeNode();
        // When getChildNodeInvalid is true for a nested particle or a model group, both all and
        // any are disabled; when it is true for an element, only any is disabled.
        if (parentPanel.getChildNodeInvalid(selNode, XDeclNodeData.XSD_MGS_DECL) || 
            parentPanel.getChildNodeInvalid(selNode, XDeclNodeData.XSD_MODELGRP_DECL) ) {
            ParticleBtn[3].setEnabled(false); // All は無効
            ParticleBtn[2].setEnabled(false); // Any は無効
        }
        if (parentPanel.getChildNodeInvalid(selNode, XDeclNodeData.XSD_ELEMENT_DECL) ) {
            ParticleBtn[2].setEnabled(false); // Any は無効
        }
        
        // 親ノードがモデルグループだった場合の処理を行う
        // モデルグループ指定、All は無効とする
        XDeclNodeData parent = (XDeclNodeData)((DefaultMutableTreeNode)selNode.getParent()).getUserObject();
        int parentNode = parent.getNodeType();
        // Nested directly inside another particle, all is disabled; directly under a complex type,
        // model group or derivation, any is disabled.
        if (parentNode == XDeclNodeData.XSD_MGS_DECL) {
            ParticleBtn[3].setEnabled(false);
        } else if (parentNode == XDeclNodeData.XSD_COMPLEXTYPE_DECL || 
                    parentNode == XDeclNodeData.XSD_MODELGRP_DECL ||
                    parentNode == XDeclNodeData.XSD_DERIVATION_DECL ) {
            ParticleBtn[2].setEnabled(false); // Any は無効
        }

    }

    // Any アトリビュートの処理
    private void setupAnyPanel (MgsDeclNodeData mgsdata)
    {
        // The any kind is detected from the button state that setParticleBtn set, so that call
        // must come first.
        boolean isAny = ParticleBtn[2].isSelected();

        if (isAny) {
            setDataToAnyCombos (mgsdata);
        }

        // NSPACE 欄の制御
        namespaceCombo.setEnabled(isAny);
        processContentsCombo.setEnabled(isAny);
        
    }
}
