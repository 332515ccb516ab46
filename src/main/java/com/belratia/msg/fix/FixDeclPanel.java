/*
 * Builds and runs a Swing form for editing a FIX message declaration node: its name, encoding,
 * direction, URL, text or binary file type, and three start/size pairs for partial IDs. init
 * creates every widget, and it must run before setTreeNode, which loads the selected node's
 * properties into those widgets. Each widget's listener writes its value back into that same
 * Properties object, shows the whole list in the result panel and calls contentsChanged. A rename
 * goes through the parent FixSchemaEditor first and is applied only if the editor accepts it.
 */
package com.belratia.msg.fix;

import com.belratia.common.gui.ComboTextFieldEx;
import com.belratia.common.gui.TextFieldEx;
import com.belratia.common.io.MIME2Java;
import com.belratia.common.util.Properties;
import com.belratia.jxp.vdtd.ContentsEditPanel;
import com.belratia.jxp.vdtd.DTDEditorPanel;
import com.belratia.jxp.vdtd.ResultPanel;
import com.belratia.msg.MessageException;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class FixDeclPanel extends ContentsEditPanel
{
	// ダイレクション
    ComboTextFieldEx dirField;
	// ファイルタイプ
	JRadioButton[] fileopt = new JRadioButton[2];
	// ファイルタイプ（グループ）
	ButtonGroup bg;
	// URL
	TextFieldEx urlField;
	// 部分ID1
	TextFieldEx s_id1;
	/**
	 * Its listener stores the value under id1_size, so this field holds a size rather than an end
	 * position (the same holds for e_id2 and e_id3).
	 */
	TextFieldEx e_id1;
	// 部分ID2
	TextFieldEx s_id2;
	TextFieldEx e_id2;
	// 部分ID3
	TextFieldEx s_id3;
	TextFieldEx e_id3;
	// ブロック
	TextFieldEx block;
	/**
	 * Reassigned on each pass of the layout loop, so after init it refers only to the label in the
	 * last ID row.
	 */
	JLabel s_id_label;
	JLabel e_id_label;
	// 電文識別子名
	protected TextFieldEx nameField;
	// エンコード
    protected ComboTextFieldEx encodingField;
	// 編集結果
	protected ResultPanel result;
	// プロパティーパネル
	protected JPanel propertyPanel;

	// 未定義を表す値
	static String NON = DTDEditorPanel.msgCatalog.getMessage("UNDEF_MARK");
	// エンコードの一覧（先頭は未定義）
	static String[] ENCODINGS;

	static {
		// Puts the undefined mark ahead of the standard encodings so that combo index 0 means no
		// encoding; with n encodings the array has n + 1 entries, and encoding i sits at index i +
		// 1.
		String[] codes = MIME2Java.getAllStandardEncoding();
		ENCODINGS = new String[codes.length + 1];
		ENCODINGS[0] = NON;
		System.arraycopy(codes, 0, ENCODINGS, 1, codes.length);
	}

	/**
	 * 初期化
	 * @param parentPanel 親パネル
	 */
	public void init(DTDEditorPanel parentPanel)
	{
		// Must be set before any listener fires, since nameChanged casts parentPanel to
		// FixSchemaEditor and asks it to approve renames.
		super.parentPanel = parentPanel;

		// gc stacks the three sections (identifier, properties, result) in one column, while c
		// lays out rows inside a section; c is reused, so each section and row resets gridx,
		// gridy, gridwidth and weightx.
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridy = 0;
		gc.gridx = 0;
		gc.fill = gc.BOTH;
		gc.weightx = 1.0;
		gc.insets = new Insets(2, 2, 2, 2);
		setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		//
		// 電文識別子パネル
		//
		{
			c.gridy = 0;
			c.gridx = 0;
			c.gridheight = 1;
			c.gridwidth = 1;
			c.insets = new Insets(2, 2, 2, 2);
			c.fill = c.BOTH;
			JPanel tp = new JPanel();
			tp.setLayout(new GridBagLayout());
			tp.setOpaque(true);
			tp.setBorder(BorderFactory.createTitledBorder(
				MessageException.getMessage("FIX_DECL")));
			JLabel label = new JLabel(MessageException.getMessage("LAB_NAME"));
			tp.add(label, c);
			c.gridx++;
			c.weightx = 1.0;
			c.gridwidth = c.REMAINDER;
			nameField = new TextFieldEx(10){
				public boolean valueChanged(Object source, String value){
					// The name is trimmed before comparison, so "  Order " is handled as "Order".
					FixDeclPanel.this.nameChanged(value.trim());
					return true;
				}
			};
			tp.add(nameField, c);
			add(tp, gc);
		}
		gc.gridy++;

		//
		// プロパティーパネル
		//
		{
			propertyPanel = new JPanel();
			propertyPanel.setLayout(new GridBagLayout());
			propertyPanel.setOpaque(true);
			propertyPanel.setBorder(BorderFactory.createTitledBorder(
				ContentsEditPanel.getMessage("TL_PROPERTY")));

			c.gridy = 0;
			c.gridx = 0;
			c.weightx = 0.0;
			c.gridwidth = 1;
			JLabel label = new JLabel(getMessage("LAB_ENCODING"));
			propertyPanel.add(label, c);
			c.gridx++;
			c.weightx = 1.0;
			c.gridwidth = c.REMAINDER;
			encodingField = new ComboTextFieldEx(false){
				public boolean valueChanged(Object source, String value){
					FixDeclPanel.this.propertyChanged("encoding", value);
					return true;
				}
			};
			// Events are switched off around setList, the same pattern setTreeNode uses, so
			// filling the list is not treated as an edit of the node.
			encodingField.setEnabledEvent(false);
			encodingField.setList(ENCODINGS);
			encodingField.setEnabledEvent(true);
			propertyPanel.add(encodingField, c);
			//
			c.gridx = 0;
			c.gridy++;
			c.weightx = 0.0;
			c.gridwidth = 1;
			label = new JLabel(MessageException.getMessage("LAB_DIRECTION"));
		    propertyPanel.add(label, c);
		    c.gridx++;
		    c.weightx = 1.0;
	    	c.gridwidth = c.REMAINDER;
			dirField = new ComboTextFieldEx(false){
				public boolean valueChanged(Object source, String value){
					FixDeclPanel.this.propertyChanged("direction", value);
					return true;
				}
			};
		    // INPUT is index 0, which setTreeNode selects when no direction is stored.
		    dirField.addItem("INPUT");
		    dirField.addItem("OUTPUT");	
		    dirField.addItem("APPEND");	
			propertyPanel.add(dirField, c);
			//
			c.gridx = 0;
			c.gridy++;
			c.weightx = 0.0;
			c.gridwidth = 1;
			label = new JLabel(MessageException.getMessage("LAB_DOC_URL"));
	    	propertyPanel.add(label, c);
	    	c.gridx++;
	    	c.weightx = 1.0;
	    	c.gridwidth = c.REMAINDER;
			urlField = new TextFieldEx(){
				public boolean valueChanged(Object source, String value){
					FixDeclPanel.this.propertyChanged("url", value);
					return true;
				}
			};
	    	propertyPanel.add(urlField, c);
	    	//
			c.gridx = 0;
			c.gridy++;
			c.weightx = 0.0;
			c.gridwidth = 1;
			label = new JLabel(MessageException.getMessage("LAB_FILE"));
			propertyPanel.add(label, c);
			c.gridx++;
			c.weightx = 1.0;
			c.gridwidth = c.REMAINDER;
			JPanel rd = new JPanel();
			rd.setLayout(new GridLayout(1,2));
			fileopt[0] = new JRadioButton(
				MessageException.getMessage("LAB_FILE_TEXT"), true);
			fileopt[1] = new JRadioButton(
				MessageException.getMessage("LAB_FILE_BINARY"));
			rd.add(fileopt[0]);
			fileopt[0].setFont(getDefaultFont());
			rd.add(fileopt[1]);
			fileopt[1].setFont(getDefaultFont());
			bg = new ButtonGroup();
			bg.add(fileopt[0]);
			bg.add(fileopt[1]);
			// One listener serves both buttons, and typeChanged tells them apart by identity.
			ActionListener al = new ActionListener(){
				public void actionPerformed(ActionEvent e){
					FixDeclPanel.this.typeChanged((JRadioButton)e.getSource());
				}
			};
			fileopt[0].addActionListener(al);
			fileopt[1].addActionListener(al);
			// The binary button starts disabled, so TEXT is the only type a user can pick here;
			// setTreeNode can still select binary when the stored value is not TEXT.
			fileopt[1].setEnabled(false);
			propertyPanel.add(rd, c);
			//
	    	s_id1 = new TextFieldEx(){
				public boolean valueChanged(Object source, String value){
					FixDeclPanel.this.idChanged("id1_start", value);
					return true;
				}
			};
	    	e_id1 = new TextFieldEx(){
				public boolean valueChanged(Object source, String value){
					FixDeclPanel.this.idChanged("id1_size", value);
					return true;
				}
			};
	    	s_id2 = new TextFieldEx(){
				public boolean valueChanged(Object source, String value){
					FixDeclPanel.this.idChanged("id2_start", value);
					return true;
				}
			};
	    	e_id2 = new TextFieldEx(){
				public boolean valueChanged(Object source, String value){
					FixDeclPanel.this.idChanged("id2_size", value);
					return true;
				}
			};
	    	s_id3 = new TextFieldEx(){
				public boolean valueChanged(Object source, String value){
					FixDeclPanel.this.idChanged("id3_start", value);
					return true;
				}
			};
	    	e_id3 = new TextFieldEx(){
				public boolean valueChanged(Object source, String value){
					FixDeclPanel.this.idChanged("id3_size", value);
					return true;
				}
			};
	    	// These arrays pair each label key with its start and size fields, so the loop lays
	    	// out one row per ID: label, start caption, start field, end caption, size field.
	    	String[] labID = {
	    		"LAB_ID1", "LAB_ID2", "LAB_ID3"
	    	};
	    	TextFieldEx[] s_id = {
	    		s_id1, s_id2, s_id3
	    	};
	    	TextFieldEx[] e_id = {
	    		e_id1, e_id2, e_id3
	    	};
			for(int i = 0; i < 3; i++) {
				c.gridx = 0;
				c.gridy++;
				c.weightx = 0.0;
				c.gridwidth = 1;
				label = new JLabel(MessageException.getMessage(labID[i]));
	    		propertyPanel.add(label, c);
				c.gridx++;
		    	// Captions get weight 0 and fields get weight 1, so any extra width is split
		    	// between the two text fields.
		    	c.weightx = 0.0;
				s_id_label = new JLabel(MessageException.getMessage("LAB_ID_START"));
	    		propertyPanel.add(s_id_label, c);
		    	c.gridx++;
		    	c.weightx = 1.0;
	    		propertyPanel.add(s_id[i], c);
				c.gridx++;
		    	c.weightx = 0.0;
				e_id_label = new JLabel(MessageException.getMessage("LAB_ID_END"));
	    		propertyPanel.add(e_id_label, c);
		    	c.gridx++;
		    	c.weightx = 1.0;
	    		propertyPanel.add(e_id[i], c);
			}
			add(propertyPanel, gc);
		}
		gc.gridy++;
		// The result panel takes the remaining cells and all extra height (weighty 1.0), while the
		// two sections above keep their preferred height.
		gc.gridwidth = gc.REMAINDER;
		gc.gridheight = gc.REMAINDER;
		gc.weighty = 1.0;
		gc.weightx = 1.0;
		result = new ResultPanel(parentPanel);
		add(result, gc);
	}

	/**
	 * 名前変更
	 * @param value 名前
	 */
	protected void nameChanged(String value)
	{
		// node is the tree node given to setTreeNode, and its user object must be a
		// FixDeclNodeData for this cast to succeed.
		FixDeclNodeData dnd = (FixDeclNodeData)node.getUserObject();
		String s = dnd.getNodeName();
		// An unchanged name returns early, so committing the same text again neither asks the
		// editor nor rebuilds the tree.
		if(s.equals(value)) return;
		// The editor is asked only for names that pass isName. If it refuses, the field shows the
		// stored name again.
		boolean b = isName(value);
		if(b) {
			// エディタが名前変更を受け付けなければ何もしない
			if(!(((FixSchemaEditor)parentPanel).msgNameChanged(s, value))) {
				nameField.setText(s);
				return;
			}
		}
		// 名前の形式が不正ならエラーとする
		if(!b) {
			// For example "1abc" or "a-b" fails isName, so this dialog is shown and the stored
			// name is put back in the field.
			JOptionPane.showMessageDialog(parentPanel,
				getMessage("INVALID_NAME", value));
			nameField.setText(s);
		} else {
			dnd.setNodeName(value);
			Properties ps = dnd.getProperties();
			ps.repleace("name", value);
			JTree tree = parentPanel.getStructTree();
			DefaultTreeModel treeModel = (DefaultTreeModel)(tree.getModel());
			// After an accepted rename, the structure display is refreshed, tree row 0 is selected
			// and the change is recorded.
			nodeStructureChanged();
			tree.setSelectionRow(0);
			contentsChanged();
		}
	}

	/**
	 * プロパティー変更
	 * @param field フィールド
	 * @param value 値
	 */
	protected void propertyChanged(String field, String value)
	{
		// The properties come from the node each time, so the edit lands in whatever node
		// setTreeNode last loaded.
		FixDeclNodeData dnd = (FixDeclNodeData)node.getUserObject();
		Properties ps = dnd.getProperties();
		// フィールドの値
		if(value != null && value.length() == 0) {
			value = null;
		} else if(NON.equals(value)) {
			value = null;
		}
		ps.repleace(field, value);
		// The result panel shows every property, one per line, straight after the edit.
		result.setText(ps.toString("\n", false));
		contentsChanged();
	}

	/**
	 * プロパティー変更
	 * @param field フィールド
	 * @param value 値
	 */
	protected void idChanged(String field, String value)
	{
		// Handles the six ID fields the same way propertyChanged handles other fields; start and
		// size are stored as typed, with no numeric check here.
		FixDeclNodeData dnd = (FixDeclNodeData)node.getUserObject();
		Properties ps = dnd.getProperties();
		// フィールドの値
		if(value != null && value.length() == 0) {
			value = null;
		} else if(NON.equals(value)) {
			value = null;
		}
		ps.repleace(field, value);
		result.setText(ps.toString("\n", false));
		contentsChanged();
	}

	/**
	 * ファイル形式変更
	 * @param type ファイル形式
	 */
	protected void typeChanged(JRadioButton type)
	{
		// Returns unless the button is now selected, so only the chosen option is written.
		if(!type.isSelected()) return;

		FixDeclNodeData dnd = (FixDeclNodeData)node.getUserObject();
		Properties ps = dnd.getProperties();
		if(type == fileopt[0]) ps.repleace("file", "TEXT");
		else ps.repleace("file", "BINARY");
		result.setText(ps.toString("\n", false));
		contentsChanged();
	}

	/**
	 * ノードを選択したときに呼び出される
	 * @param node ノード
	 */
	public void setTreeNode(DefaultMutableTreeNode node)
	{
		super.setTreeNode(node);
		///
		Object obj = node.getUserObject();
		FixDeclNodeData dnd = (FixDeclNodeData)obj;
		nameField.setText(dnd.getNodeName());
		Properties ps = dnd.getProperties();
		// With no properties, the widgets below keep whatever the previously shown node put in
		// them.
		if(ps == null) return;
		// エンコード
		String value = ps.getValue("encoding");
		// Events are off while the combo is set, so loading a node does not write back into its
		// properties.
		encodingField.setEnabledEvent(false);
		if(value == null || value.length() == 0) {
			encodingField.setSelectedIndex(0);
		} else {
		    // The match ignores case, so a stored value differing only in case from a listed
		    // encoding selects that entry; a value not found is set as the combo's item by
		    // setSelectedItem.
		    int n = ENCODINGS.length;
		    int selectedIndex = -1;
		    for(int i = 0; i < n; i++){
		        if(value.equalsIgnoreCase(ENCODINGS[i])){
					encodingField.setSelectedIndex(i);
					selectedIndex = i;
		            break;
		        }
		    }
			if(selectedIndex < 0) encodingField.setSelectedItem(value);
		}
		encodingField.setEnabledEvent(true);
		//
		value = ps.getValue("direction");
		dirField.setEnabledEvent(false);
		if(value == null || value.length() == 0) {
			dirField.setSelectedIndex(0);
		} else {
			// Unlike encoding, direction is not searched for a case-insensitive match; the stored
			// text goes straight to setSelectedItem.
			dirField.setSelectedItem(value);
		}
		dirField.setEnabledEvent(true);
		// URL
		value = ps.getValue("url");
		// A missing value clears the field so text from the previously shown node does not stay.
		if(value == null) urlField.setText("");
		else urlField.setText(value);
		// ファイル形式
		value = ps.getValue("file");
		// A missing "file" shows TEXT. Any value other than TEXT (in any case) selects the binary
		// button.
		if(value == null) fileopt[0].setSelected(true);
		else if(value.equalsIgnoreCase("TEXT")) fileopt[0].setSelected(true);
		else fileopt[1].setSelected(true);
		// 部分ID1
		value = ps.getValue("id1_start");
		// Each ID field is cleared when its key is missing, for the same reason as the URL field.
		if(value == null) s_id1.setText("");
		else s_id1.setText(value);
		value = ps.getValue("id1_size");
		if(value == null) e_id1.setText("");
		else e_id1.setText(value);
		// 部分ID2
		value = ps.getValue("id2_start");
		if(value == null) s_id2.setText("");
		else s_id2.setText(value);
		value = ps.getValue("id2_size");
		if(value == null) e_id2.setText("");
		else e_id2.setText(value);
		// 部分ID3
		value = ps.getValue("id3_start");
		if(value == null) s_id3.setText("");
		else s_id3.setText(value);
		value = ps.getValue("id3_size");
		if(value == null) e_id3.setText("");
		else e_id3.setText(value);
		//
		result.setText(ps.toString("\n", false));
	}

	/**
	 * 名前かどうか判断する。
	 * @param s 名前
	 * @return 名前の形式かどうか
     */
	boolean isName(String s)
	{
		// 1文字目は文字のみ、2文字以降は文字、数字、アンダースコアのみ許可する
		char c;
		// For example "Msg_01" passes, while "_x", "9a", "a b" and "" fail; Character.isLetter
		// also accepts non-ASCII letters such as kana.
		if(s == null) return false;
		int n = s.length();
		if(n < 1) return false;
		c = s.charAt(0);
		if(!Character.isLetter(c)) return false;
		for(int i = 1; i < n; i++){
			c = s.charAt(i);
			if(!Character.isLetterOrDigit(c) && c != '_'){
				return false;
			}
		}
		return true;
	}
}
