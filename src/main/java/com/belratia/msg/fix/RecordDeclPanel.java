package com.belratia.msg.fix;

import com.belratia.common.gui.TextFieldEx;
import com.belratia.common.lang.XmlNames;
import com.belratia.jxp.vdtd.ContentsEditPanel;
import com.belratia.jxp.vdtd.DTDEditorPanel;
import com.belratia.jxp.vdtd.DeclNodeData;
import com.belratia.jxp.vdtd.ResultPanel;
import com.belratia.msg.MessageException;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.tree.DefaultMutableTreeNode;

/**
* レコード宣言エディタパネルを実現するクラスです．
*
*/
public class RecordDeclPanel extends ContentsEditPanel {

    //  ****************************************************
    //  * Protected member variables
    //  ****************************************************
    /** レコード名入力フィールド */
    protected TextFieldEx nameField;
    /** レコード宣言の XML文字列を表示するパネル */
    protected ResultPanel result;
    /** レコードタイプ選択ボタン */
    protected JRadioButton[] rectypeOption = new JRadioButton[2];
    /** ラジオボタングループ */
    protected ButtonGroup bg;
    /** レコード長入力フィールド */
    protected TextFieldEx reclField;
    /** 条件(正規レコード)入力フィールド */
    protected TextFieldEx conditionField;
    /** 繰り返し数入力フィールド */
    protected TextFieldEx repeatField;
    /** 条件(繰り返しレコード)入力フィールド */
    protected TextFieldEx skipField;
    /**
     * Sits next to the skip field and shows the skip text's character count; it is visible only
     * while the record type is repeat.
     */
    protected JLabel skipLabel;
    /**
     * Index order is relied on by occurrenceChanged and setTreeNode: 0 is just one (stored as 0),
     * 1 is '+', 2 is '?', 3 is '*'.
     */
    protected JRadioButton[] occurrenceOption = new JRadioButton[4];
    protected ButtonGroup group;
    //  現在編集しているレコード宣言
    protected FixMetaData dtDecl;
    //  property panel
    protected JPanel propertyPanel;
    
    //  ****************************************************
    //  * Public methods
    //  ****************************************************
    public void init(DTDEditorPanel parentPanel) {
        super.init(parentPanel);
        // gc stacks the panel's sections vertically, one per row, each filling the width; gridy is
        // incremented before each later section is added.
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridy = 0;
        gc.gridx = 0;
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1.0d;
        gc.insets = new Insets(2, 2, 2, 2);
        
        setLayout(new GridBagLayout());
        
        // c is reused for the two-column label/field grids inside the sub-panels; the label column
        // gets weightx 0 and the field column 1, so the fields absorb extra width.
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.gridx = 0;
        c.gridheight = 1;
        c.gridwidth  = 1;
        c.insets = new Insets(2, 2, 2, 2);
        // Control name
        c.fill = GridBagConstraints.BOTH;
        JPanel tp = new JPanel();
        tp.setLayout(new GridBagLayout());
        tp.setOpaque (true);
        tp.setBorder(BorderFactory.createTitledBorder(
                            MessageException.getMessage("RECORD_DECL")));
        JLabel label = new JLabel(
                    ContentsEditPanel.getMessage("LAB_NAME"));
        tp.add(label, c);
        c.gridx++;
        c.weightx = 1d;
        // valueChanged returns true even when nameChanged rejects the name, because rejection is
        // handled by resetting the field text instead.
        nameField = new TextFieldEx(10) {
            public boolean valueChanged(Object source, String value) {
                nameChanged(value.trim());
                return true;
            }
        };
        tp.add(nameField, c);
        add(tp, gc);
        
        //  ============================================
        //  Attribute panel
        gc.gridy++;
        propertyPanel = new JPanel();
        propertyPanel.setLayout(new GridBagLayout());
        propertyPanel.setOpaque (true);
        propertyPanel.setBorder(BorderFactory.createTitledBorder(
                            ContentsEditPanel.getMessage("TL_PROPERTY")));
        
        // Restart at the top-left of the property panel; this first row holds the record-type
        // buttons in column 1.
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0d;
        label = new JLabel(MessageException.getMessage(""));
        c.gridx++;
        c.weightx = 1d;
        JPanel rd = new JPanel();
        rd.setLayout(new GridLayout(1, 2));
        // Normal starts selected; both buttons share one listener that dispatches on the event
        // source.
        rectypeOption[0] = new JRadioButton(
                        MessageException.getMessage("LAB_RECTYPE_NORMAL"), true);
        rectypeOption[1] = new JRadioButton(
                        MessageException.getMessage("LAB_RECTYPE_REPEAT"));
        rd.add(rectypeOption[0]);
        rectypeOption[0].setFont(getDefaultFont());
        rd.add(rectypeOption[1]);
        rectypeOption[1].setFont(getDefaultFont());
        bg = new ButtonGroup();
        bg.add(rectypeOption[0]);
        bg.add(rectypeOption[1]);
        ActionListener al = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                typeChanged((JRadioButton) e.getSource());
            }
        };
        rectypeOption[0].addActionListener(al);
        rectypeOption[1].addActionListener(al);
        propertyPanel.add(rd, c);
        
        c.gridx = 0;
        c.gridy++;
        c.weightx = 0d;
        label = new JLabel(MessageException.getMessage("LAB_LRECL"));
        propertyPanel.add(label, c);
        c.gridx++;
        c.weightx = 1d;
        // The record length text is parsed and range-checked in lreclChanged, which reverts the
        // field on bad input.
        reclField = new TextFieldEx() {
            public boolean valueChanged(Object source, String value) {
                lreclChanged(value);
                return true;
            }
        };
        propertyPanel.add(reclField, c);
        
        c.gridx = 0;
        c.gridy++;
        c.weightx = 0d;
        label = new JLabel(MessageException.getMessage("LAB_CONDITION"));
        propertyPanel.add(label, c);
        c.gridx++;
        c.weightx = 1d;
        conditionField = new TextFieldEx() {
            public boolean valueChanged(Object source, String value) {
                conditionChanged(value);
                return true;
            }
        };
        propertyPanel.add(conditionField, c);
        
        c.gridx = 0;
        c.gridy++;
        c.weightx = 0d;
        label = new JLabel(MessageException.getMessage("LAB_REPEAT"));
        propertyPanel.add(label, c);
        c.gridx++;
        c.weightx = 1d;
        repeatField = new TextFieldEx() {
            public boolean valueChanged(Object source, String value) {
                repeatChanged(value);
                return true;
            }
        };
        propertyPanel.add(repeatField, c);
        
        c.gridx = 0;
        c.gridy++;
        c.weightx = 0d;
        label = new JLabel(MessageException.getMessage("LAB_SKIP"));
        propertyPanel.add(label, c);
        c.gridx++;
        c.weightx = 1d;
        // The skip row places the input field and its count label side by side in a 1x2 grid.
        JPanel sk = new JPanel();
        sk.setLayout(new GridLayout(1, 2));
        skipField = new TextFieldEx() {
            public boolean valueChanged(Object source, String value) {
                skipChanged(value);
                return true;
            }
        };
        sk.add(skipField);
        skipLabel = new JLabel();
        sk.add(skipLabel);
        propertyPanel.add(sk, c);
        
        add(propertyPanel, gc);
        
        //  ============================================
        // Appears number
        {
            gc.gridy++;
            tp = new JPanel();
            tp.setBorder(BorderFactory.createTitledBorder(
                                    getMessage("TL_APP_NUM")));
            tp.setLayout(new BoxLayout(tp, BoxLayout.Y_AXIS));
            group = new ButtonGroup();
            tp.add(occurrenceOption[0] =
                    new JRadioButton(getMessage("LAB_JUSTONE")));
            tp.add(occurrenceOption[1] =
                    new JRadioButton(getMessage("LAB_ONEMORE")));
            tp.add(occurrenceOption[2] =
                    new JRadioButton(getMessage("LAB_ZEROONE")));
            tp.add(occurrenceOption[3] =
                    new JRadioButton(getMessage("LAB_ZEROMORE")));
            al = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    occurrenceChanged((JRadioButton) e.getSource());
                }
            };
            // Each button joins the exclusive group and gets the shared listener; none is selected
            // until setTreeNode or typeChanged selects one.
            for (int i = 0; i < 4; i++) {
                group.add(occurrenceOption[i]);
                occurrenceOption[i].setFont(getDefaultFont());
                occurrenceOption[i].addActionListener(al);
            }
            add(tp, gc);
        }
        
        // The result panel takes the remaining rows and all vertical weight, so it absorbs any
        // resizing of the editor.
        gc.gridy++;
        gc.gridwidth = GridBagConstraints.REMAINDER;
        gc.gridheight = GridBagConstraints.REMAINDER;
        gc.weighty = 1d;
        gc.weightx = 1d;
        result = new ResultPanel(parentPanel);
        add(result, gc);
    }

    /** レコード名変更への対応を行う．
     */
    void nameChanged(String value) {
        //  レコード名の変更への対応
        RecordDeclNodeData data = (RecordDeclNodeData) node.getUserObject();
        // Both failure paths below restore this old name into the field, so the field never keeps
        // a rejected value.
        String s = data.getNodeName();
        // 名前が変わっていなければ、何もしない。
        if (!s.equals(value)) {
            // 名前の妥当性をチェックする
            if (!XmlNames.isName(value)) {
                JOptionPane.showMessageDialog(parentPanel,
                    getMessage("INVALID_NAME", value));
                nameField.setText(s);
                return;
            }
            // 同じ名前があるかどうかをチェック
            if (parentPanel.hasNameWithoutSelect(value)) {
                JOptionPane.showMessageDialog(parentPanel,
                    ContentsEditPanel.getMessage("DOUBLE_NAME",
                                new Object [] {value}));
                nameField.setText(s);
                return;
            }
            
            // Refresh the preview only after a successful rename, so it shows the new name.
            nameChangedTo(value);
            viewResult();
        }
    }

    /** レコードタイプ変更への対応を行う．
     */
    void typeChanged(JRadioButton type) {
    	// Action events can arrive from a button that is not selected; only the newly chosen type
    	// is applied.
    	if (!type.isSelected()) return;
        RecordDeclNodeData recdata = (RecordDeclNodeData) node.getUserObject();
        // Normal records use the condition field and allow any occurrence, and the occurrence
        // resets to just one. Repeat records use the repeat and skip fields, and the occurrence is
        // fixed to '*'.
        if (type == rectypeOption[0]) {
            //  正規レコードを選択した場合
            dtDecl.rec_type = FixMetaData.NORMAL;
            conditionField.setEnabled(true);
            repeatField.setEnabled(false);
            skipField.setEnabled(false);
            skipLabel.setVisible(false);
            occurrenceOption[0].setEnabled(true);
            occurrenceOption[0].setSelected(true);
            occurrenceOption[1].setEnabled(true);
            occurrenceOption[2].setEnabled(true);
            occurrenceOption[3].setEnabled(true);
            // The occurrence is written straight to the node data; setDataTypeDecl below then
            // reports the change and refreshes the preview for both branches.
            recdata.setOccurrence(0);
        } else {
            //  繰り返しレコードを選択した場合
            dtDecl.rec_type = FixMetaData.REPEAT;
            conditionField.setEnabled(false);
            repeatField.setEnabled(true);
            skipField.setEnabled(true);
            skipLabel.setText("");
            skipLabel.setVisible(true);
            occurrenceOption[0].setEnabled(false);
            occurrenceOption[1].setEnabled(false);
            occurrenceOption[2].setEnabled(false);
            occurrenceOption[3].setEnabled(false);
            occurrenceOption[3].setSelected(true);
            recdata.setOccurrence('*');
        }
        setDataTypeDecl();
    }

    /** 条件フィールド変化(正規レコード)への対応を行う．
     */
    void conditionChanged(String value) {
        if (value.length() == 0) value = "";
        // Only a real change is stored and reported, which avoids redundant contentsChanged calls;
        // a null stored condition never equals the input, so the first value is always stored.
        if (!value.equals(dtDecl.condition)) {
            dtDecl.condition = value;
            setDataTypeDecl();
        }
    }

    /** レコード長変更への対応
     */
    void lreclChanged(String value) {
        // -1 marks invalid input: it survives only if parsing fails, while empty text means 0. For
        // example, "abc" stays -1 and is rejected, "-5" parses but is rejected, and "80" is
        // stored.
        int size = -1;
        if (value.length() == 0) {
            size = 0;
        } else {
            try { size = Integer.parseInt(value); } catch (Exception e) {}
        }
        // On rejection the field shows the last accepted length again and nothing is stored.
        if (size < 0) {
            JOptionPane.showMessageDialog(parentPanel,
                getMessage("INVALID_LRECL"));
            reclField.setText(String.valueOf(dtDecl.reclength));
            return;
        }
        if (size != dtDecl.reclength) {
            dtDecl.reclength = size;
            setDataTypeDecl();
        }
    }

    /** 繰り返し数変化(繰り返しレコード)への対応を行う．
     */
    void repeatChanged(String value) {
        // The same parse as lreclChanged, except that zero is also rejected, so empty text (0)
        // fails too. For example, "3" is stored, while "0" or "" restores the field to
        // dtDecl.repeat.
        int size = -1;
        if (value.length() == 0) {
            size = 0;
        } else {
            try { size = Integer.parseInt(value); } catch (Exception e) {}
        }
        if (size <= 0) {
            JOptionPane.showMessageDialog(parentPanel,
                                          MessageException.getMessage("INVALID_REPEAT"));
            repeatField.setText(String.valueOf(dtDecl.repeat));
            return;
        }
        if (size != dtDecl.repeat) {
            dtDecl.repeat = size;
            setDataTypeDecl();
        }
    }

    /** 条件フィールド変化(繰り返しレコード)への対応を行う．
     */
    void skipChanged(String value) {
        // A null value is ignored and leaves dtDecl.skip unchanged.
        if (value == null) return;
        if (value.length() == 0) value = "";
        // The count label is refreshed only when the skip text actually changes, after the new
        // value has been stored and previewed.
        if (!value.equals(dtDecl.skip)) {
            dtDecl.skip = value;
            setDataTypeDecl();
            checkSkipField(value);
        }
    }

    /**空白、文字数の指定確認を行う．
     */
    void checkSkipField(String value) {
    	// Empty input clears the label text and returns early.
    	int size = value.length();
    	String space = "";
    	if (size == 0) { skipLabel.setText(""); return; }
    	// 先頭の文字だけで空白指定かどうかを判定する
    	char c = value.charAt(0);
    	if (c == ' ') {
    		space = "空白";
    	}
    	// A full-width space, then the optional marker, then the count. For example, " AB" gives
    	// the marker with 3, and "AB" gives 2 with no marker.
    	skipLabel.setText("　" + space + size + "文字指定");
    }

    /** 出現回数変化の対応を行う．
     */
    void occurrenceChanged(JRadioButton occurrenceopt) {
    	if (!occurrenceopt.isSelected()) return;
        // A null grandparent means the node hangs directly under the root, so it is a top-level
        // record; such a record always gets occurrence 0, whichever button was chosen.
        DefaultMutableTreeNode parent =
            (DefaultMutableTreeNode) node.getParent();
        DefaultMutableTreeNode p_parent =
            (DefaultMutableTreeNode) parent.getParent();
        int occurrence;
        if (p_parent == null) {
            occurrence = 0;
        } else if (occurrenceopt == occurrenceOption[1]) {
            occurrence = '+';
        } else if (occurrenceopt == occurrenceOption[2]) {
            occurrence = '?';
        } else if (occurrenceopt == occurrenceOption[3]) {
            occurrence = '*';
        } else {
            occurrence = 0;
        }
        RecordDeclNodeData data = (RecordDeclNodeData) node.getUserObject();
        int oldoccurrence = data.getOccurrence();
        // If the occurrence is unchanged, return before nodeChanged, so no change is reported.
        if (occurrence == oldoccurrence) return;

        data.setOccurrence(occurrence);
        nodeChanged();
        viewResult();
    }

    /** ツリーノードを元にレコード宣言ノードを作成する．
     */
    private RecordDecl createRecordDecl(FixSchema schema,
    									DefaultMutableTreeNode treenode) {
        // The node's name, its type and the occurrences of its record children are gathered here
        // to build a RecordDecl for the preview.
        DeclNodeData userobj = (DeclNodeData) treenode.getUserObject();
        String nodename = userobj.getNodeName();
        int type = userobj.getNodeType();
        // 45 はレコード宣言ノード
        if (type != FixSchema.RECORD_DECL) return null;
        //  parameter for RecordDecl constructor
        int n = treenode.getChildCount();
        Vector children = new Vector();
        for (int i = 0; i < n; i++) {
            DefaultMutableTreeNode subnode =
                (DefaultMutableTreeNode) treenode.getChildAt(i);
            DeclNodeData userobj1 = (DeclNodeData) subnode.getUserObject();
            String s = userobj1.getNodeName();
            int type1 = userobj1.getNodeType();
            String[] child = new String[2];
            child[0] = s;
            if (type1 == FixSchema.RECORD_DECL) {
                RecordDeclNodeData data =
                    (RecordDeclNodeData) userobj1;
                int occurrence = data.getOccurrence();
                child[1] = String.valueOf((char) occurrence);
            } else {
                child[1] = String.valueOf('\0');
            }
            children.addElement(child);
        }
        // viewResult passes a null schema here, so the RecordDecl is built only for display.
        RecordDecl record = new RecordDecl(schema, nodename, children);
        RecordDeclNodeData recorddata = (RecordDeclNodeData) userobj;
        record.setOccurrence((char) (recorddata.getOccurrence()));
        dtDecl = (FixMetaData) userobj.getDataTypeDecl();
        if (dtDecl == null) dtDecl = new FixMetaData();
        record.setDataTypeDecl(dtDecl);
        return record;
    }

    //  Data Type 宣言をセット
    void setDataTypeDecl() {
        // The node must receive dtDecl before viewResult runs, because viewResult's
        // createRecordDecl reloads dtDecl from the node and would otherwise discard unsaved edits.
        DeclNodeData data = (DeclNodeData) node.getUserObject();
        data.setDataTypeDecl(dtDecl);
        contentsChanged();
        viewResult();
    }
    
    /** 編集結果を表示する．
     */
    void viewResult() {
        RecordDeclNodeData data = (RecordDeclNodeData) node.getUserObject();
        // createRecordDecl also refreshes dtDecl from the node, so the XML below reflects the
        // node's stored metadata.
        RecordDecl declnode = createRecordDecl((FixSchema) null, node);
        String rs = (declnode == null) ? "" : declnode.toString();
        // header string
        String att = "record=\"" + data.getNodeName() + "\"";
        String rs1 = (dtDecl == null) ? "" : dtDecl.getXML(att);
        // The metadata XML is appended after a separator line only when getXML returns non-null.
        if (rs1 != null) {
            rs += "\n---------\n" + rs1;
        }
        result.viewResult(rs);
    }

    /** 編集対象のノードをセットする．
    * @param node  編集対象のノード
    */
    public void setTreeNode(DefaultMutableTreeNode node) {
        // Every handler reads this node, so this call must precede any user edit.
        this.node = node;
        RecordDeclNodeData data = (RecordDeclNodeData) node.getUserObject();
        nameField.setText(data.getNodeName());

        DefaultMutableTreeNode parent =
            (DefaultMutableTreeNode) node.getParent();
        DefaultMutableTreeNode p_parent =
            (DefaultMutableTreeNode) parent.getParent();
        // Data Type 宣言をセット
        dtDecl = (FixMetaData) data.getDataTypeDecl();
        if (dtDecl == null) dtDecl = new FixMetaData();

        reclField.setText(String.valueOf(dtDecl.reclength));

        int rectype = dtDecl.rec_type;
        // A top-level record cannot change its type or occurrence, so those buttons are disabled
        // here; later blocks refine this per record type.
        if (p_parent == null) {
            rectypeOption[0].setSelected(true);
            rectypeOption[0].setEnabled(false);
            rectypeOption[1].setEnabled(false);
            occurrenceOption[0].setSelected(true);
            occurrenceOption[0].setEnabled(false);
            occurrenceOption[1].setEnabled(false);
            occurrenceOption[2].setEnabled(false);
            occurrenceOption[3].setEnabled(false);
        } else {
            rectypeOption[0].setEnabled(true);
            rectypeOption[1].setEnabled(true);
            occurrenceOption[0].setEnabled(true);
            occurrenceOption[1].setEnabled(true);
            occurrenceOption[2].setEnabled(true);
            occurrenceOption[3].setEnabled(true);
        }
        // This may re-enable occurrence buttons for a top-level normal record; the block below
        // disables buttons 1–3 again, so that order must be kept.
        if (rectype == FixMetaData.NORMAL) {
            rectypeOption[0].setSelected(true);
            conditionField.setEnabled(true);
            repeatField.setEnabled(false);
            skipField.setEnabled(false);
            skipLabel.setVisible(false);
            occurrenceOption[0].setEnabled(true);
            occurrenceOption[1].setEnabled(true);
            occurrenceOption[2].setEnabled(true);
            occurrenceOption[3].setEnabled(true);
        } else if (rectype == FixMetaData.REPEAT) {
            rectypeOption[1].setSelected(true);
            conditionField.setEnabled(false);
            repeatField.setEnabled(true);
            skipField.setEnabled(true);
            skipLabel.setVisible(true);
            occurrenceOption[0].setEnabled(false);
            occurrenceOption[1].setEnabled(false);
            occurrenceOption[2].setEnabled(false);
            occurrenceOption[3].setEnabled(false);
        }
        // Load the remaining stored values into their fields; repeat is shown as a number even for
        // normal records.
        conditionField.setText(dtDecl.condition);
        repeatField.setText(String.valueOf(dtDecl.repeat));
        skipField.setText(dtDecl.skip);
        // checkSkipField needs a non-null value; no skip clears the label.
        checkSkipField(dtDecl.skip != null ? dtDecl.skip : "");
            
        if (p_parent == null) {
            // A top-level record's occurrence is forced to 0 in the node data without calling
            // nodeChanged.
            data.setOccurrence(0);
            occurrenceOption[0].setSelected(true);
            occurrenceOption[1].setEnabled(false);
            occurrenceOption[2].setEnabled(false);
            occurrenceOption[3].setEnabled(false);
        } else {
            // Stored occurrence codes map to the buttons by index; any other value leaves the
            // current selection unchanged.
            int occurrence = data.getOccurrence();
            if (occurrence == 0) {
                occurrenceOption[0].setSelected(true);
            } else if (occurrence == '+') {
                occurrenceOption[1].setSelected(true);
            } else if (occurrence == '?') {
                occurrenceOption[2].setSelected(true);
            } else if (occurrence == '*') {
                occurrenceOption[3].setSelected(true);
            }
        }
        // The preview is rebuilt for the newly bound node.
        viewResult();
    }


    /**
	 * 日本語を考慮した、name文字列（レコード名、フィールド名）のチェックを行う。
	 * 英数字やアンダースコア以外に、日本語が使用可能。
	 * 
	 * @param s チェックする文字列
	 * @return 正しければ、true；そうでなければ false
	 */
	static boolean isName(String s) {
		// Null or empty input fails. The first character must be a letter, and Character.isLetter
		// accepts Unicode letters such as kana and kanji. The rest may be letters, digits or '_'.
		// For example, "a_1" passes, while "1a" and "_a" fail.
		if (s == null) return false;
		int n = s.length();
		if (n < 1) return false;
		char c = s.charAt(0);
		if (!Character.isLetter(c)) return false;
		for (int i = 1; i < n; i++) {
			c = s.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_') return false;
		}
		return true;
	}
}
