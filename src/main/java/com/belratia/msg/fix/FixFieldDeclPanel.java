package com.belratia.msg.fix;

import com.belratia.common.gui.ComboTextFieldEx;
import com.belratia.common.gui.TextFieldEx;
import com.belratia.common.lang.XData;
import com.belratia.common.lang.XmlNames;
import com.belratia.jxp.vdtd.ContentsEditPanel;
import com.belratia.jxp.vdtd.DTDEditorPanel;
import com.belratia.jxp.vdtd.DeclNodeData;
import com.belratia.jxp.vdtd.ResultPanel;
import com.belratia.msg.csv.CsvSchema;
import com.belratia.msg.csv.FieldDecl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * JXP Fixeフィールドタグ定義パネル。
 *
 */
public class FixFieldDeclPanel extends ContentsEditPanel {

  //フィールド名入力フィールド
  protected TextFieldEx nameField;

  //表示パネル
  protected ResultPanel result;

  //タイプオプション選択
  protected ComboTextFieldEx typeOption;

  //データサイズテキスト
  protected TextFieldEx sizeField;

  //Fixe形式ファイルの先頭位置からの開始位置
  protected JLabel startlabel;

  //Fixe形式ファイルのタグ終了位置（全体サイズ）
  protected JLabel alllabel;

  //寄せ方向ボタン
  protected JRadioButton[] text=new JRadioButton[3];

  //埋め方向ボタン
  protected JRadioButton[] space=new JRadioButton[4];

  //形式パターンテキスト
  protected TextFieldEx formatField;

  //値パターンテキスト
  protected TextFieldEx valueField;

  //データタイプ宣言データ
  protected FixMetaData dtDecl;


  /**
   * パネル初期化。
   * 内部コンポーネントをレイアウトします。
   * @param parentPanel 親パネル
   */
  public void init(DTDEditorPanel parentPanel) {
    // Three rows are stacked in one column using gc: the name box, then the data type box, then
    // the result view. The result row takes the remaining width and height with weighty 1.0, so
    // extra vertical space goes to the preview rather than to the input boxes.
    super.init(parentPanel);
    GridBagConstraints gc = new GridBagConstraints();
    gc.gridy = 0;
    gc.gridx = 0;
    gc.fill = GridBagConstraints.BOTH;
    gc.weightx = 1.0;
    gc.insets = new Insets(2, 2, 2, 2);

    setLayout(new GridBagLayout());

    GridBagConstraints c = new GridBagConstraints();
    c.gridy = 0;
    c.gridx = 0;
    c.gridheight = 1;
    c.gridwidth = 1;
    c.insets = new Insets(2, 2, 2, 2);
    c.fill = GridBagConstraints.BOTH;

    JPanel tp = new JPanel();
    tp.setLayout(new GridBagLayout());
    tp.setOpaque(true);
    tp.setBorder(BorderFactory.createTitledBorder(com.belratia.msg.MessageException.getMessage("FIELD_DECL")));

    JLabel label = new JLabel(getMessage("LAB_NAME")); // 名称(N)
    tp.add(label, c);

    c.gridx++;
    c.weightx = 1.0;

    nameField = new TextFieldEx(10) {
      public boolean valueChanged(Object source, String value) {
        FixFieldDeclPanel.this.nameChanged(value.trim());
        return true;
      }
    };
    tp.add(nameField, c);
    add(tp, gc);
    gc.gridy++;

    tp = createDataTypePanel();
    add(tp, gc);
    gc.gridy++;

    //最後に入れる
    gc.gridwidth = GridBagConstraints.REMAINDER;
    gc.gridheight = GridBagConstraints.REMAINDER;
    gc.weighty = 1.0;
    gc.weightx = 1.0;

    result = new ResultPanel(parentPanel);
    add(result, gc);
  }


  /**
   * データタイプ宣言パネル生成。
   * データタイプの定義画面を生成します。
   * @return コンポーネント
   */
  JPanel createDataTypePanel() {
    JPanel tp = new JPanel();
    GridBagConstraints c = new GridBagConstraints();
    c.gridy = 0;
    c.gridx = 0;
    c.gridheight = 1;
    c.gridwidth = 1;
    c.insets = new Insets(2, 2, 2, 2);
    c.fill = GridBagConstraints.BOTH;

    tp.setLayout(new GridBagLayout());
    tp.setOpaque(true);
    tp.setBorder(BorderFactory.createTitledBorder(getMessage("TL_DATATYPE")));

    //項目名
    JLabel label = new JLabel(getMessage("LAB_DATATYPE")); // 仕様(T)
    tp.add(label, c);

    c.gridx++;
    c.weightx = 1.0;

    // The order of these seven names fixes the combo indexes. typeOptionChanged stores the index
    // plus one as the type code, and setTreeNode selects the type minus one. Reordering this list
    // changes which type each entry writes.
    String[] typenames =new String[7];
    typenames[0]=XData.getTypeName(XData.XDATA_INT);
    typenames[1]=XData.getTypeName(XData.XDATA_LONG);
    typenames[2]=XData.getTypeName(XData.XDATA_FLOAT);
    typenames[3]=XData.getTypeName(XData.XDATA_DOUBLE);
    typenames[4]=XData.getTypeName(XData.XDATA_BOOLEAN);
    typenames[5]=XData.getTypeName(XData.XDATA_STRING);
    typenames[6]=XData.getTypeName(XData.XDATA_DATE);

    this.typeOption = new ComboTextFieldEx(false) {
      public boolean valueChanged(Object source, String value) {
        FixFieldDeclPanel.this.typeOptionChanged();
        return true;
      }
    };
    // Events are off while the list is filled, so filling the combo does not call
    // typeOptionChanged before any node or declaration exists.
    typeOption.setEnabledEvent(false);
    typeOption.setList(typenames);
    typeOption.setEnabledEvent(true);
    tp.add(this.typeOption, c);

    c.gridx = 0;
    c.gridy++;
    c.weightx = 0.0;
    label = new JLabel(com.belratia.msg.MessageException.getMessage("LAB_DATALENGTH")); //サイズ(S)
    tp.add(label, c);

    c.gridx++;
    c.weightx = 1.0;
    this.sizeField = new TextFieldEx(10) {
      public boolean valueChanged(Object source, String value) {
        FixFieldDeclPanel.this.sizeChanged(value.trim());
        return true;
      }
    };
    tp.add(this.sizeField, c);

    c.gridx = 0;
    c.gridy++;
    c.weightx = 1.0;
    c.gridwidth = 0;
    JPanel text_panel=new JPanel();
    text_panel.setLayout(new GridLayout(1,4));

    label = new JLabel(com.belratia.msg.MessageException.getMessage("LAB_DATASTART")); //データ開始位置
    text_panel.add(label);
    startlabel = new JLabel();
    // The start is computed only when a node and a declaration are already present. Otherwise both
    // labels show 0 until setTreeNode recomputes them.
    String s = "0";
    if (node != null && dtDecl != null) {
      calculateStartPosition(0);
      s = String.valueOf(dtDecl.start);
    }
    startlabel.setText(s);
    text_panel.add(startlabel);
    label = new JLabel(com.belratia.msg.MessageException.getMessage("LAB_DATA_ALLSIZE")); //データ全体サイズ
    text_panel.add(label);
    alllabel = new JLabel();
    String s1 = "0";
    alllabel.setText(s1);
    text_panel.add(alllabel);
    tp.add(text_panel,c);

    c.gridx = 0;
    c.gridy++;
    c.weightx = 0.0;
    c.gridwidth=1;
    label = new JLabel(com.belratia.msg.MessageException.getMessage("LAB_DATATEXT"));  //寄せ方向
    tp.add(label, c);

    c.gridx++;
    c.weightx = 1.0;
    JPanel rd=new JPanel();
    rd.setLayout(new GridLayout(1,2));
    ButtonGroup bg=new ButtonGroup();
    // text[1] is left and text[0] is right. textChanged and setTreeNode map text[0] to
    // JUSTIFIED_RIGHT and any other button to JUSTIFIED_LEFT. text[2] is added hidden and outside
    // the button group, so only the first two can be picked.
    text[1]=new JRadioButton(com.belratia.msg.MessageException.getMessage("LAB_TEXT_LEFT")); //左寄せ
    rd.add(text[1]);
    text[0]=new JRadioButton(com.belratia.msg.MessageException.getMessage("LAB_TEXT_RIGHT")); //右寄せ
    rd.add(text[0]);
    text[2]=new JRadioButton();
    rd.add(text[2]);
    text[2].setVisible(false);
    bg.add(text[1]);
    text[1].setFont(getDefaultFont());
    bg.add(text[0]);
    text[0].setFont(getDefaultFont());
    java.awt.event.ActionListener al=new java.awt.event.ActionListener(){
        public void actionPerformed(java.awt.event.ActionEvent e) {
          FixFieldDeclPanel.this.textChanged((JRadioButton)e.getSource());
        }
      };
    text[0].addActionListener(al);
    text[1].addActionListener(al);
    tp.add(rd,c);

    c.gridx = 0;
    c.gridy++;
    c.weightx = 0.0;
    label = new JLabel(com.belratia.msg.MessageException.getMessage("LAB_DATASPACE"));  //埋め方向
    tp.add(label, c);

    c.gridx++;
    c.weightx = 1.0;
    JPanel sp=new JPanel();
    sp.setLayout(new GridLayout(1,4));
    ButtonGroup bg1=new ButtonGroup();
    space[1]=new JRadioButton(com.belratia.msg.MessageException.getMessage("LAB_SPACE_HALF"));
    sp.add(space[1]);
    space[2]=new JRadioButton(com.belratia.msg.MessageException.getMessage("LAB_SPACE_FULL"));
    sp.add(space[2]);
    space[3]=new JRadioButton(com.belratia.msg.MessageException.getMessage("LAB_SPACE_CHANGE"));
    sp.add(space[3]);
    space[0]=new JRadioButton(com.belratia.msg.MessageException.getMessage("LAB_SPACE_ZERO"));
    sp.add(space[0]);
    bg1.add(space[0]);
    space[0].setFont(getDefaultFont());
    bg1.add(space[1]);
    space[1].setFont(getDefaultFont());
    bg1.add(space[2]);
    space[2].setFont(getDefaultFont());
    bg1.add(space[3]);
    space[3].setFont(getDefaultFont());
    java.awt.event.ActionListener al1=new java.awt.event.ActionListener(){
        public void actionPerformed(java.awt.event.ActionEvent e) {
          FixFieldDeclPanel.this.spaceChanged((JRadioButton)e.getSource());
        }
      };
    space[0].addActionListener(al1);
    space[1].addActionListener(al1);
    space[2].addActionListener(al1);
    space[3].addActionListener(al1);
    tp.add(sp,c);

    c.gridx = 0;
    c.gridy++;
    c.weightx = 0.0;
    label = new JLabel(getMessage("LAB_DATAFORMAT")); //形式パターン(F)
    tp.add(label, c);

    c.gridx++;
    c.weightx = 1.0;
    this.formatField = new TextFieldEx(10) {
      public boolean valueChanged(Object source, String value) {
        FixFieldDeclPanel.this.formatChanged(value.trim());
        return true;
      }
    };
    tp.add(this.formatField, c);

    c.gridx = 0;
    c.gridy++;
    c.weightx = 0.0;
    label = new JLabel(getMessage("LAB_DATAVALUE")); //デフォルト値(D)
    tp.add(label, c);

    c.gridx++;
    c.weightx = 1.0;
    this.valueField = new TextFieldEx(10) {
      public boolean valueChanged(Object source, String value) {
        FixFieldDeclPanel.this.defaultChanged(value.trim());
        return true;
      }
    };
    tp.add(this.valueField, c);

    return tp;
  }

  /**
   * 値タイプ選択変更。
   */
  void typeOptionChanged() {
    dtDecl.type = typeOption.getSelectedIndex() + 1;

    // Every non-string type is forced to right justification padded with '0', and the full-width
    // and asterisk fill buttons are disabled. The string type resets to left justification padded
    // with spaces. Any justification or fill chosen earlier is overwritten either way.
    if(dtDecl.type!=XData.XDATA_STRING){ //タイプ6以外のときは右寄せ・ゼロ埋めにする
      dtDecl.justified=FixMetaData.JUSTIFIED_RIGHT;
      text[0].setSelected(true);
      dtDecl.fillchar='0';
      space[0].setSelected(true);
      space[2].setEnabled(false);
      space[3].setEnabled(false);
    }else{
      dtDecl.justified=FixMetaData.JUSTIFIED_LEFT;
      dtDecl.fillchar=' ';
      text[1].setSelected(true);
      space[1].setSelected(true);
      space[2].setEnabled(true);
      space[3].setEnabled(true);
    }
    setDataTypeDecl();
  }

  /**
   * 値サイズ変更。
   * @param value サイズ
   */
  void sizeChanged(String value) {
    // -1 marks a failed parse. An empty field means 0, and any negative number is rejected.
    int size = -1;

    if (value.length() == 0) {
      size = 0;
    } else {
      try {
        size = Integer.parseInt(value);
      } catch (Exception e) {
        ;
      }
    }
    // For example, "abc" (a parse failure) and "-3" both end here. The dialog is shown, the field
    // is reset to the stored size and dtDecl is left unchanged.
    if (size < 0) {
      // "{0} の値が正しくありません。"
      JOptionPane.showMessageDialog(parentPanel, getMessage("INVALID_SIZE"));
      sizeField.setText(String.valueOf(dtDecl.size));
      return;
    }
    // An unchanged size does nothing. A new size is first used to recompute the start and end
    // labels and dtDecl.allsize, and only then stored in dtDecl.size and published through
    // setDataTypeDecl.
    if (size != dtDecl.size) {
      boolean correct_size=calculateStartPosition(size);//データ位置再計算
      if(correct_size){
        dtDecl.size = size;
        setDataTypeDecl();
      }else{
        sizeField.setText(String.valueOf(dtDecl.size));
      }
    }
  }

  /**
   * 寄せ方向変更
   * @param textopt
   * 選択された寄せ方向ボタン
   */
  void textChanged(JRadioButton textopt){
    // Only a selected source is applied. Comparing it with text[0] decides right versus left, and
    // the result is published at once.
    if(!textopt.isSelected())return;
    if(textopt==text[0]){
      dtDecl.justified=FixMetaData.JUSTIFIED_RIGHT;
    }else{
      dtDecl.justified=FixMetaData.JUSTIFIED_LEFT;
    }
    setDataTypeDecl();
  }

  /**
   * 埋め方向変更
   * @param spaceopt
   * 選択された埋め方向ボタン
   */
  void spaceChanged(JRadioButton spaceopt){
    if(!spaceopt.isSelected())return;
    if(spaceopt==space[0]){
      dtDecl.fillchar='0';
    }else if(spaceopt==space[1]){
      dtDecl.fillchar=' ';
    }else if(spaceopt==space[2]){
      dtDecl.fillchar='\u3000';
    }else{
      dtDecl.fillchar='*';
    }
    setDataTypeDecl();
  }

  /**
   * 形式パターン変更。
   * @param value パターン
   */
  void formatChanged(String value) {
    // The edited text goes through parseSpecialChar before it is stored, mirroring makeSpecialChar
    // in setTreeNode. An empty result or the literal text "null" both become a null format.
    if(value!=null){
      value = com.belratia.common.util.Properties.parseSpecialChar(value);
      if (value.length() == 0 || value.equals("null")){
        value=null;
      }
    }
    // This comparison works when either value is null. The format is stored and published only
    // when it really differs, so clearing a format that is already null does nothing.
    if (value == null ? dtDecl.format != null : !value.equals(dtDecl.format)) {
      dtDecl.format = value;
      setDataTypeDecl();
    }
  }

  /**
   * デフォルト値変更。
   * @param value デフォルト値
   */
  void defaultChanged(String value) {
    // Unlike formatChanged, empty text is not turned into null. Clearing the field while a null
    // value is held stores an empty string, and that counts as a change.
    if(value!=null)value = com.belratia.common.util.Properties.parseSpecialChar(value);
    if (value == null ? dtDecl.value != null : !value.equals(dtDecl.value)) {
      dtDecl.value = value;
      setDataTypeDecl();
    }
  }

  /**
   * データタイプ宣言設定。
   * 変更後のノード設定と更新通知を行います。
   */
  void setDataTypeDecl() {
    // Requires node to be set and its user object to be a DeclNodeData. Every listener ends here
    // after editing dtDecl, so the node, the change notice and the preview stay in step.
    DeclNodeData data = (DeclNodeData) node.getUserObject();
    data.setDataTypeDecl(dtDecl);
    contentsChanged();
    viewResult();
  }

  /**
   * 自フィールドの開始位置と終了位置を再計算し、表示します。
   * @param current_size 自フィールドのサイズ
   * @return 常に true
   */
  private boolean calculateStartPosition(int current_size){
    FixFieldDeclNodeData data=(FixFieldDeclNodeData)node.getUserObject();

    DefaultMutableTreeNode parent=(DefaultMutableTreeNode)node.getParent();
    DeclNodeData parentdata=(DeclNodeData)parent.getUserObject();
    int i,m;
    // Columns are 1-based: current_start begins at 1 and each earlier field adds its size. For
    // example, earlier fields of size 5 and 3 get starts 1 and 6 and allsize 5 and 8, and
    // current_start becomes 9. A current size of 4 then gives allsize 12.
    int current_start=1;
    // Only siblings before this node are counted. Their start and allsize are rewritten along the
    // way as a side effect.
    int n=parent.getIndex(node);
    for(i=0;i<n;i++){  //自分より前にあるフィールドの位置を再計算する
      DefaultMutableTreeNode c_node=(DefaultMutableTreeNode)parent.getChildAt(i);
      DeclNodeData c_data=(DeclNodeData)c_node.getUserObject();
      if(c_data.getNodeType()==CsvSchema.FIELD_DECL){
        FixFieldDeclNodeData f_data=(FixFieldDeclNodeData)c_data;
        FixMetaData f_decl=(FixMetaData)f_data.getDataTypeDecl();
        f_decl.start=current_start;
        f_decl.allsize=f_decl.start+f_decl.size-1;
        current_start+=f_decl.size;
      }else if(c_data.getNodeType()==FixSchema.RECORD_DECL){  //レコードタグ (繰り返し)
        RecordDeclNodeData r_data=(RecordDeclNodeData)c_data;
        FixMetaData r_decl=(FixMetaData)r_data.getDataTypeDecl();
        // Only repeat records take space. A record of any other rec_type adds nothing to the
        // position.
        if(r_decl.rec_type==FixMetaData.REPEAT){
          int repeat=r_decl.repeat;
          int rlength=r_decl.reclength;
          m=c_node.getChildCount();
          int all_field=0;
          for(int j=0;j<m;j++){  //繰り返し定義情報(record)中にあるフィールドの位置を再計算
            DefaultMutableTreeNode cc_node=(DefaultMutableTreeNode)c_node.getChildAt(j);
            DeclNodeData cc_data=(DeclNodeData)cc_node.getUserObject();
            if(cc_data.getNodeType()==CsvSchema.FIELD_DECL){
              FixFieldDeclNodeData ff_data=(FixFieldDeclNodeData)cc_data;
              FixMetaData ff_decl=(FixMetaData)ff_data.getDataTypeDecl();
              // Fields inside a repeat record are numbered from 0, relative to the record. For
              // example, sizes 4 and 6 give starts 0 and 4 and allsize 3 and 9. Their total is not
              // used for the outer position: a reclength of 10 repeated 3 times advances
              // current_start by 30 whatever the inner sizes are.
              ff_decl.start=all_field;
              ff_decl.allsize=ff_decl.start+ff_decl.size-1;
              all_field+=ff_decl.size;
            }
          }
          current_start+=rlength*repeat;//レコード長×繰り返し回数分の文字数を足す
        }
      }
    }
    // allsize is the last column this field occupies. With start 9 and size 0 it becomes 8, one
    // before the start.
    int all_f_size=current_start+current_size-1;

    this.alllabel.setText(String.valueOf(all_f_size));
    this.dtDecl.allsize=all_f_size;

    dtDecl.start=current_start;
    this.startlabel.setText(String.valueOf(dtDecl.start));
    return true;
  }

  /**
   * 名称変更反映。
   * 新しい名称を設定し、表示通知します。
   * @param value 名称
   */
  void nameChanged(String value) {
    FixFieldDeclNodeData data = (FixFieldDeclNodeData) node.getUserObject();
    String s = data.getNodeName();
    // Nothing happens when the name is unchanged. A name that XmlNames.isName rejects, or that
    // parentPanel.hasNameWithoutSelect reports as taken, shows a dialog and puts the old name
    // back. Only a name that passes both checks reaches nameChangedTo.
    if (!s.equals(value)) {
      //名称チェック
      if(!XmlNames.isName(value)){
        JOptionPane.showMessageDialog(parentPanel, getMessage("INVALID_NAME", value));
        nameField.setText(s); // 不正なとき元の名称に戻す
      }else if (parentPanel.hasNameWithoutSelect(value)) {
        //重複メッセージ　"'{0}'は重複しています。"
        JOptionPane.showMessageDialog(parentPanel,
                                      getMessage("DOUBLE_NAME",new Object[]{value}));
        nameField.setText(s); // 重複したとき元の名称に戻す
      } else {
        nameChangedTo(value);
        viewResult();
      }
    }
  }

  /**
   * 結果表示。
   * DTD宣言と表示
   */
  void viewResult() {

    // The preview is the FieldDecl string for the node name, a separator line, then dtDecl's XML
    // with a field attribute holding the same name. When dtDecl is null the separator is followed
    // by nothing. When getXML returns null the separator is left out.
    FixFieldDeclNodeData data = (FixFieldDeclNodeData) node.getUserObject();
    FieldDecl declnode=new FieldDecl(null, data.getNodeName());
    String rs = declnode == null ? "" : declnode.toString();
    String att= "field=\"" + data.getNodeName() + "\"";
    String rs1 = dtDecl == null ? "" : dtDecl.getXML(att);
    if (rs1 != null) {
      rs += "\n---------\n" + rs1;
    }
    result.setText(rs);
  }

  /**
   * ツリーノード更新。
   * ノード変更時に呼び出されます。
   * @param node 変更後のツリーノード
   */
  public void setTreeNode(DefaultMutableTreeNode node) {

    this.node = node;
    DeclNodeData d = (DeclNodeData) node.getUserObject();
    FixFieldDeclNodeData data = null;
    // Only field declaration nodes are loaded. Any other node type updates node but leaves dtDecl
    // and the controls as they were.
    if (d.getNodeType() == CsvSchema.FIELD_DECL) {
      data = (FixFieldDeclNodeData) d;
      nameField.setText(data.getNodeName());
      dtDecl = (FixMetaData)data.getDataTypeDecl();
      if (dtDecl == null)dtDecl = new FixMetaData();
      // Events are off while the type index is set, because typeOptionChanged would reset
      // justification and fill from the type and overwrite the loaded values.
      this.typeOption.setEnabledEvent(false);
      typeOption.setSelectedIndex(dtDecl.type - 1);
      this.typeOption.setEnabledEvent(true);
      sizeField.setText(String.valueOf(dtDecl.size));
      // Positions are recomputed before setDataTypeDecl, so the stored declaration carries the
      // current start and allsize.
      calculateStartPosition(dtDecl.size);
      setDataTypeDecl();
      startlabel.setText(String.valueOf(dtDecl.start));
      alllabel.setText(String.valueOf(dtDecl.allsize));
      if(dtDecl.justified==FixMetaData.JUSTIFIED_RIGHT){
        text[0].setSelected(true);
      }else{
        text[1].setSelected(true);
      }
      if(dtDecl.type!=XData.XDATA_STRING){
        space[2].setEnabled(false);
        space[3].setEnabled(false);
      }else{
        space[2].setEnabled(true);
        space[3].setEnabled(true);
      }
      // A fill character not matched here selects the asterisk button, matching the fallback in
      // spaceChanged.
      if(dtDecl.fillchar=='0'){
        space[0].setSelected(true);
      }else if(dtDecl.fillchar==' '){
        space[1].setSelected(true);
      }else if(dtDecl.fillchar=='\u3000'){
        space[2].setSelected(true);
      }else{
        space[3].setSelected(true);
      }
      if(dtDecl.format==null){
        formatField.setText("");
      }else{
        formatField.setText(com.belratia.common.util.Properties.makeSpecialChar(dtDecl.format));
      }
      if(dtDecl.value==null){
        valueField.setText("");
      }else{
        valueField.setText(com.belratia.common.util.Properties.makeSpecialChar(dtDecl.value));
      }
      viewResult();
    }
  }
  //
  //文字チェック
  //先頭は文字、以降は文字・数字・_のみ
  //
  static boolean isName(String s){
    // Character.isLetter and isLetterOrDigit accept Unicode letters and digits, not only ASCII.
    // For example, "a_1" passes, while "1a", "a-b" and "" fail.
    if (s==null)return false;
    int n=s.length();
    if(n<1)return false;
    char c=s.charAt(0);
    if(!Character.isLetter(c))return false;
    for(int i=1;i<n;i++){
      c=s.charAt(i);
      if(!Character.isLetterOrDigit(c) && c!='_')return false;
    }
    return true;
  }
}
