/*
 * Swing editor panel for one attribute definition or declaration node in an XML Schema tree. init
 * builds the titled sections for name and kind, data type, value constraint (use, default or fixed
 * value, form) and derivation, plus a result panel. setTreeNode then loads a
 * DefaultMutableTreeNode whose user object is an XsdAttDefDeclNodeData into those controls. Each
 * control's listener writes back into that node data, and a change of kind or derivation also
 * rebuilds the node's child subtree, before refreshing the tree and the schema and calling
 * viewResult to redraw the attribute built from the node. init must run before setTreeNode,
 * because the loaders and handlers use the controls it creates and the node setTreeNode stores.
 */
package com.belratia.jxp.vxsd;

import com.belratia.common.gui.ComboTextFieldEx;
import com.belratia.common.gui.TextFieldEx;
import com.belratia.common.lang.XmlNames;
import com.belratia.jxp.xsd.Derivation;
import com.belratia.jxp.xsd.SimpleType;
import com.belratia.jxp.xsd.XSDDecl;
import com.belratia.jxp.xsd.XSDDocument;
import com.belratia.jxp.xsd.XsdAttDef;
import com.belratia.jxp.xsd.XsdAttDefault;
import com.belratia.jxp.xsd.XsdTypeRef;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultMutableTreeNode;

//***********************************************************************
//
// [属性定義／属性宣言NodeData]入力パネル
//
//***********************************************************************
class XsdAttDefDeclPanel extends XsdContentsEditPanel {

    //-----------------------
    // インスタンス変数
    //-----------------------

    // 属性利用の表示
    static private String[] ATTR_TYPE_NAMES = {
        getMessage("LAB_ATTR_GLOBAL")     // global attribute
        , getMessage("LAB_ATTR_LOCAL")    // local attribute
        , getMessage("LAB_REF")       // reference
    };

    /**
     * Titled section holding the kind radios and the name combo; it is added to the outer panel
     * right after the optional back button.
     */
    private JPanel namePanel;

    // 属性名入力パネル
    private ComboTextFieldEx elemField;
    private JCheckBox nameEntityRef;
    private JLabel attLabel;        // 属性利用ラベル
    /**
     * Kind radios in one ButtonGroup: index 0 is global, 1 local, 2 reference, matching
     * ATTR_TYPE_NAMES; handlers tell which kind is active by comparing identity against these
     * slots.
     */
    private JRadioButton[] attrOption = new JRadioButton[3];      // 属性利用ラジオボタン
    private JLabel nameLabel;       // 属性名ラベル
    /**
     * Editable combo for the attribute name, or for the referenced global attribute when the
     * reference kind is chosen; reviewNamePanel refills its list and text.
     */
    private ComboTextFieldEx nameField;     // 属性名

    // 属性の型定義入力パネル
    private JPanel atttypePanel;
    private JLabel typesLabel;         // 完全な型定義ラベル
    /**
     * Type combo listing built-in types, global simple types and a trailing none entry; choosing
     * the none entry clears the node's type reference.
     */
    private ComboTextFieldEx typesField;   // 完全な型定義名

    // 属性値制約パネル
    private JPanel valuePanel;
    /**
     * Use radios: 0 required, 1 optional, 2 prohibited, 3 none, mapped to the XsdAttDefault use
     * constants in valueTypeChanged and setTreeNode.
     */
    private JRadioButton[] valueOption = new JRadioButton[4];

    /**
     * Value-constraint radios: 0 default, 1 fixed, 2 none, mapped to the XsdAttDefault type
     * constants.
     */
    private JRadioButton[] valueDefOption = new JRadioButton[3];
    /**
     * Text of the default or fixed value; typing into it while the constraint is none switches the
     * constraint to default.
     */
    private TextFieldEx valueField;

    private JLabel formLabel;        // form typenameラベル
    /**
     * Form radios: 0 qualified, 1 unqualified, 2 none, stored on the node as the strings
     * qualified, unqualified or empty.
     */
    private JRadioButton[] formOption = new JRadioButton[3];

    // 派生方式の編集パネル
    private JPanel derivationPanel;
    private JLabel derivationLabel;     // 要素内容タイプラベル
    /**
     * Derivation radios: 0 restriction, 1 list, 2 union, 3 none; any choice but none gives the
     * node a nested simpleType child in place of a type reference.
     */
    private JRadioButton[] derivationOption = new JRadioButton[4];

    /**
     * Shows the attribute text that viewResult builds from the node.
     */
    private XSDResultPanel result;


    //-----------------------
    // 初期化
    //   引数
    //    parent <XSDEditorPanel> 親パネル
    //-----------------------
    public void init(XSDEditorPanel parentPanel) {

        // 親パネル設定
        this.parentPanel = parentPanel;

        // gc places the sections down the outer panel, one row each; every add is followed by
        // gc.gridy++, so they stack as back button, name, type, value, derivation and result.
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridy = 0;
        gc.gridx = 0;
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1.0;
        gc.insets = new Insets(2, 2, 2, 2);

        setLayout(new GridBagLayout());

        //----------------------------------
        // データ型宣言に戻るボタン
        //----------------------------------
        if (parentPanel.getExtendEnabled()) {
            // The back button exists only when the parent panel allows extension; without it
            // gc.gridy is not advanced, so every later section moves up one row.
            JButton bt = new JButton(getMessage("TO_DATA_DECL"));
            bt.setMargin(new Insets(0, 0, 0, 0));
            bt.setBorder(null);
            bt.setBackground(SystemColor.activeCaption);
            bt.setForeground(Color.white);
            bt.setHorizontalAlignment(SwingConstants.RIGHT);
            bt.setFocusPainted(false);
            bt.addActionListener(new ActionListener() {

                //-----------------------
                // ボタン押下イベント処理
                //   引数
                //    e <ActionEvent>ボタン押下イベント
                //-----------------------
                public void actionPerformed(ActionEvent e) {
                    toDataTypeDeclPanel();
                }
            });
            add(bt, gc);
            gc.gridy++;
        }

        //----------------------------------
        // 各パネルの生成
        //----------------------------------
        GridBagConstraints c = new GridBagConstraints();
        // c lays out controls inside each section and is shared by all of them, so each section
        // resets gridx, gridy and weightx before its first add, while fields such as gridwidth
        // carry over from the previous section unless set again.
        c.gridy = 0;
        c.gridx = 0;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.insets = new Insets(2, 2, 2, 2);
        c.fill = GridBagConstraints.BOTH;

        Font defaultFont = getDefaultFont();

        // 属性名入力パネル
        namePanel = new JPanel();
        // The section is placed in the outer panel before its children are added, which Swing
        // allows because layout happens later.
        add(namePanel, gc);
        gc.gridy++;
        namePanel.setLayout(new GridBagLayout());
        namePanel.setOpaque(true);
        namePanel.setBorder(BorderFactory.createTitledBorder(getMessage("TL_ATTR")));

        attLabel = new JLabel(getMessage("LAB_ATTR"));
        namePanel.add(attLabel, c);

        // 属性利用の表示
        ButtonGroup attgroup = new ButtonGroup();
        // Kind radios go in column 1, one per row from 0 to 2, so the name row below lands on row
        // 3.
        c.gridx = 1;
        c.weightx = 0.0;
        c.gridy = 0;
        attrOption[0] = new JRadioButton(ATTR_TYPE_NAMES[0]);
        namePanel.add(attrOption[0], c);
        c.gridy++;
        attrOption[1] = new JRadioButton(ATTR_TYPE_NAMES[1]);
        namePanel.add(attrOption[1], c);
        c.gridy++;
        attrOption[2] = new JRadioButton(ATTR_TYPE_NAMES[2]);
        namePanel.add(attrOption[2], c);

        // 属性利用の表示イベント設定
        ActionListener attrListener = new ActionListener() {

            //-----------------------
            // ラジオボタンの変更イベント設定
            //   引数
            //    e <ActionEvent>発生イベント
            //-----------------------
            public void actionPerformed(ActionEvent e) {
                attrOptionChanged((JRadioButton) e.getSource());
            }
        };

        // All three kind radios share one listener and one group; attrOptionChanged returns at
        // once unless the source button is selected.
        for (int i = 0; i < 3; i++) {
            attrOption[i].addActionListener(attrListener);
            attgroup.add(attrOption[i]);
            attrOption[i].setFont(defaultFont);
        }

        // 属性利用の次の行
        c.gridx = 0;
        c.weightx = 0.0;
        // c.gridy is 2 after the kind radios, so this puts the name label and field on row 3,
        // beneath them.
        c.gridy++;
        nameLabel = new JLabel(getMessage("LAB_ATTR_NAME"));
        namePanel.add(nameLabel, c);

        c.gridx++;
        c.weightx = 1.0;
        nameField = new ComboTextFieldEx() {

            //-----------------------
            // 値変更イベント処理
            //   引数
            //    source <Object> 発生イベント元のオブジェクト
            //    value <String> 入力値
            //   戻り値
            //    <boolean> success
            //-----------------------
            public boolean valueChanged(Object source, String value) {
                // A null value is ignored; otherwise the trimmed text goes to attNameChanged, and
                // true is returned in both cases.
                if (value != null) {
                    attNameChanged(value.trim());
                }
                return true;
            }
        };
        namePanel.add(nameField, c);

        //-----------------------
        // 要素および属性の型定義入力パネル
        //-----------------------
        atttypePanel = new JPanel();
        atttypePanel.setLayout(new GridBagLayout());
        atttypePanel.setBorder(BorderFactory.createTitledBorder(getMessage("TL_DATATYPE")));

        // Rows and columns restart at 0 because this is a new container.
        c.gridx = 0;
        c.weightx = 0.0;
        c.gridy = 0;
        typesLabel = new JLabel(getMessage("LAB_ATTR_TYPE"));
        atttypePanel.add(typesLabel, c);
        c.gridx++;
        c.weightx = 1.0;

        // The false argument goes to ComboTextFieldEx's constructor; on any change the passed
        // value is ignored and attTypeChanged reads the field text itself.
        typesField = new ComboTextFieldEx(false) {

            //-----------------------
            // 値変更イベント処理
            //   引数
            //    source <Object> 発生イベント元のオブジェクト
            //    value <String> 入力値
            //   戻り値
            //    <boolean> success
            //-----------------------
            public boolean valueChanged(Object source, String value) {
                attTypeChanged();
                return true;
            }
        };
        atttypePanel.add(typesField, c);
        add(atttypePanel, gc);
        gc.gridy++;

        //-----------------------
        // 属性値制約設定パネル
        //-----------------------
        valuePanel = new JPanel();
            valuePanel.setLayout(new GridBagLayout());
        valuePanel.setBorder(BorderFactory.createTitledBorder(getMessage("TL_DEFAULT")));

        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0.0;
        // 属性出現
        valuePanel.add(new JLabel(getMessage("LAB_APPEAR")), c);

        // Separate groups let one use option and one value-constraint option be selected at the
        // same time.
        ButtonGroup group = new ButtonGroup();
        ButtonGroup defgroup = new ButtonGroup();
        c.gridx++;
        valueOption[0] = new JRadioButton("Required");
        valuePanel.add(valueOption[0], c);
        c.gridx++;
        valueOption[1] = new JRadioButton("Optional");
        valuePanel.add(valueOption[1], c);
        c.gridx++;
        valueOption[2] = new JRadioButton("Prohibited");
        valuePanel.add(valueOption[2], c);
        c.gridx++;
        valueOption[3] = new JRadioButton(getMessage("LAB_NONE"));
        valuePanel.add(valueOption[3], c);

        // Second row of the section: the value-constraint kind.
        c.gridx = 0;
        c.gridy++;
        // データ値
        valuePanel.add(new JLabel(getMessage("LAB_DATAVALUE")), c);

        c.gridx++;
        valueDefOption[0] = new JRadioButton("Default");
        valuePanel.add(valueDefOption[0], c);
        c.gridx++;
        valueDefOption[1] = new JRadioButton("Fixed");
        valuePanel.add(valueDefOption[1], c);
        c.gridx++;
        valueDefOption[2] = new JRadioButton(getMessage("LAB_NONE"));
        valuePanel.add(valueDefOption[2], c);

        // 属性値「出現」イベント設定
        ActionListener valueListener = new ActionListener() {

            //-----------------------
            // ラジオボタンの変更イベント設定
            //   引数
            //    e <ActionEvent>発生イベント
            //-----------------------
            public void actionPerformed(ActionEvent e) {
                valueTypeChanged(e);
            }
        };

        // 属性値「データ値」イベント設定
        ActionListener valueDefListener = new ActionListener() {

            //-----------------------
            // ラジオボタンの変更イベント設定
            //   引数
            //    e <ActionEvent>発生イベント
            //-----------------------
            public void actionPerformed(ActionEvent e) {
                valueDefTypeChanged(e);
            }
        };

        // Listeners are attached only once both rows exist; each group holds only its own row's
        // buttons.
        for (int i = 0; i < 4; i++) {
            valueOption[i].addActionListener(valueListener);
            group.add(valueOption[i]);
            valueOption[i].setFont(defaultFont);
        }
        for (int i = 0; i < 3; i++) {
            valueDefOption[i].addActionListener(valueDefListener);
            defgroup.add(valueDefOption[i]);
            valueDefOption[i].setFont(defaultFont);
        }

        // 定義値入力フィールド
        c.gridx = 0;
        c.gridy++;
        c.weightx = 0.0;
        JLabel label = new JLabel(getMessage("LAB_INPUT_VALUE")); // 定義値入力
        valuePanel.add(label, c);
        c.gridx++;
        c.weightx = 1.0;
        // The value field spans four columns, the width of the four use radios above it.
        c.gridwidth = 4;

        valueField = new TextFieldEx() {

            //-----------------------
            // 値変更イベント処理
            //   引数
            //    Source <Object> 発生イベント元のオブジェクト
            //    value <String> 入力値
            //   戻り値
            //    <boolean> success
            //-----------------------
            public boolean valueChanged(Object Source, String value) {
                // Trims the typed text and passes it to attValueChanged; true is always returned.
                attValueChanged(value.trim());
                return true;
            }
        };
        valuePanel.add(valueField, c);

        // 形式(form)
        c.gridx = 0;
        c.gridy++;
        c.weightx = 1.0;
        // gridwidth goes back to 1 after the four-column value field, so the form row lines up
        // with the columns above.
        c.gridwidth = 1;
        formLabel = new JLabel(getMessage("LAB_FORM"));
        valuePanel.add(formLabel, c);

        // attribute form
        ButtonGroup formGroup = new ButtonGroup();
        c.gridx++;
        formOption[0] = new JRadioButton("qualified");
        valuePanel.add(formOption[0], c);
        c.gridx++;
        formOption[1] = new JRadioButton("unqualified");
        valuePanel.add(formOption[1], c);
        c.gridx++;
        formOption[2] = new JRadioButton(getMessage("LAB_NONE"));
        valuePanel.add(formOption[2], c);

        // attribute form 表示イベント設定
        ActionListener formListener = new ActionListener() {

            //-----------------------
            // ラジオボタンの変更イベント設定
            //   引数
            //    e <ActionEvent>発生イベント
            //-----------------------
            public void actionPerformed(ActionEvent e) {
                formChanged(e);
            }
        };

        for (int i = 0; i < 3; i++) {
            formOption[i].addActionListener(formListener);
            formGroup.add(formOption[i]);
            formOption[i].setFont(defaultFont);
        }

        add(valuePanel, gc);
        gc.gridy++;

        //-----------------------
        // 派生方式編集パネル
        //-----------------------
        derivationPanel = new JPanel();
        derivationPanel.setLayout(new GridBagLayout());
        derivationPanel.setBorder(BorderFactory.createTitledBorder(getMessage("TL_DERIVATION")));

        c.gridx = 0;
        // c.gridy is incremented rather than reset, so the derivation controls sit on row 4 of
        // their own panel; GridBagLayout gives the empty rows above no height, so they still
        // appear at the top.
        c.gridy++;
        c.weightx = 1.0;
        c.gridwidth = 1;
        derivationLabel = new JLabel(getMessage("LAB_DERIVATION")); // 派生方式
        derivationPanel.add(derivationLabel, c);

        ButtonGroup derivationGroup = new ButtonGroup();
        c.gridx++;
        derivationOption[0] = new JRadioButton("restriction");
        derivationPanel.add(derivationOption[0], c);
        c.gridx++;
        derivationOption[1] = new JRadioButton("list");
        derivationPanel.add(derivationOption[1], c);
        c.gridx++;
        derivationOption[2] = new JRadioButton("union");
        derivationPanel.add(derivationOption[2], c);
        c.gridx++;
        derivationOption[3] = new JRadioButton(getMessage("LAB_NONE"));
        derivationPanel.add(derivationOption[3], c);

        // the handling of derivation type
        ActionListener derivationListener = new ActionListener() {

            //-----------------------
            // Event processing of type selection
            //   param
            //    e <ActionEvent> action event
            //-----------------------
            public void actionPerformed(ActionEvent e) {
                derivationChanged(e);
            }
        };

        for (int i = 0; i < 4; i++) {
            derivationOption[i].addActionListener(derivationListener);
            derivationGroup.add(derivationOption[i]);
            derivationOption[i].setFont(defaultFont);
        }
        add(derivationPanel, gc);
        gc.gridy++;

        // 検討結果表示パネル
        gc.gridwidth = GridBagConstraints.REMAINDER;
        gc.gridheight = GridBagConstraints.REMAINDER;
        gc.weighty = 1.0;
        gc.weightx = 1.0;
        result = new XSDResultPanel(parentPanel);
        add(result, gc);
    }

    //-----------------------
    // データ型宣言パネルに戻る
    // ※ボタン押下処理
    //-----------------------
    void toDataTypeDeclPanel() {
        // Called by the back button; the parent panel performs the switch.
        parentPanel.toDataTypeDeclPanel();
    }

    //-----------------------
    // Enable/disable [name] panel
    //   parameter
    //    mustdo <boolean> not used
    //-----------------------
    void reviewNamePanel(boolean mustdo) {

        // Is attribute or reference?
        boolean showAttr = true;

        // name of attribute name or reference
        if (showAttr)
            nameLabel.setText(getMessage("LAB_ATTR_NAME")); // 属性名
        else
            nameLabel.setText(getMessage("LAB_REF_NAME")); // 参照名

        // Enabling/disabling [simple data type] panel
        typesLabel.setVisible(showAttr);
        typesField.setVisible(showAttr);
        // The label text and field visibility were just set, so the section is laid out again.
        namePanel.revalidate();

        // Enabling/disabling [valueconstraint] panel
        typesField.getText();
        valuePanel.setVisible(showAttr);
        revalidate();

        // attribute definition name combo box
        Vector vet = new Vector();
        ((XSDDocument)parentPanel.xsd).getExternalGlobalAttribute(vet);
        // Events are off while the list and text are replaced, so filling the combo does not reach
        // attNameChanged; they are switched on again after the text is set.
        nameField.setEnabledEvent(false);
        nameField.setList(vet);
        
        // node must hold an XsdAttDefDeclNodeData, otherwise this cast throws ClassCastException.
        XsdAttDefDeclNodeData data = (XsdAttDefDeclNodeData)node.getUserObject();
        String name;
        // The node's own name is shown unless the node refers to a type node, in which case the
        // referenced name is shown with a namespace prefix from getTyperefNameAdditionPrefix; a
        // reference that is not a type node still shows the node name.
        if (data.getRef() == null) {
            name = data.getNodeName();
        }
        else {
            if (!data.getRef().isTypeNode()) {
                name = data.getNodeName();
            }
            else {
                name = ((XSDDocument)parentPanel.xsd)
                    .getTyperefNameAdditionPrefix(data.getNameSpapceRefNode()
                                                  , data.getNameRefNode());
            }
        }
        nameField.setText(name);
        nameField.setEnabledEvent(true);

        // user type name combo box
        Vector vectype = new Vector();
        ((XSDDocument)parentPanel.xsd).getExternalBuiltinDataType(vectype);
        ((XSDDocument)parentPanel.xsd).getExternalGlobalSimpleType(vectype);
        typesField.setEnabledEvent(false);
        // The none entry is appended after the built-in and global simple types, so it is always
        // the last item in the list.
        vectype.addElement(getMessage("LAB_NONE")); // 指定なし
        typesField.setList(vectype);

        // typeref of attribute
        XsdTypeRef typeref = data.getAttType();
        // A null type shows the none entry and a type-node reference shows its prefixed name; any
        // other non-null type leaves the field text as it was.
        if (typeref != null) {
            if (typeref.isTypeNode()) {
                name = ((XSDDocument)parentPanel.xsd)
                    .getTyperefNameAdditionPrefix(typeref.getXsdDecl().getNameSpace()
                                                  , typeref.getNodeString());
                typesField.setText(name);
            }
        }
        else {
            typesField.setText(getMessage("LAB_NONE"));
        }
        typesField.setEnabledEvent(true);

        // form
        if (data.getForm() != null) {
            String form = data.getForm();
            // Only the exact strings qualified and unqualified select those radios; the empty
            // string stored for global and reference kinds, or any other value, selects none, as a
            // null form does below.
            if (form.equals("qualified"))
                formOption[0].setSelected(true);
            else if (form.equals("unqualified"))
                formOption[1].setSelected(true);
            else
                formOption[2].setSelected(true);
        }
        else {
            formOption[2].setSelected(true); // none
        }
        
    }

    //-----------------------
    // Event processing of attribute kind (global, local, reference) change
    //   param
    //    attrOpt <RadioButton>
    //-----------------------
    void attrOptionChanged(JRadioButton attrOpt) {

        // Acting only when the source is selected ties the handler to a real choice.
        if (!attrOpt.isSelected())
            return;

        XsdAttDefDeclNodeData data = (XsdAttDefDeclNodeData)node.getUserObject();
        int type = 0;
        // Global: any reference is dropped and form is cleared, matching setEnabled, which locks
        // the form radios for global attributes.
        if (attrOpt == attrOption[0]) {   //  global
            data.setRef(null);
            data.setForm("");
        }
        else if (attrOpt == attrOption[1]) {   //  local
            // Local: only the reference is dropped and the form is kept.
            data.setRef(null);
        }
        else if (attrOpt == attrOption[2]) {   //  Reference
            XSDDocument xsd = (XSDDocument)parentPanel.xsd;

            // Check reference name
            XsdTypeRef attref = data.getRef();
            // An existing reference object is looked up again with the name in the field and
            // attref keeps that same object; without one, findTypeReference returns a new
            // reference or null.
            if (attref != null) {
                xsd.findTypeReference(attref, nameField.getText(), XDeclNodeData.XSD_ATTDEF_DECL, XSDDecl.XSD_REF, true);
            }
            else {
                attref
                    = xsd.findTypeReference(nameField.getText(), XDeclNodeData.XSD_ATTDEF_DECL, XSDDecl.XSD_REF, true);
            }

            // A missing reference, or one that does not resolve to a type node, is refused: a
            // dialog shows the name, the kind radio reverts to global or local depending on how
            // the parent's toString() compares with schema, and the data is left unchanged.
            // setSelected fires no action event, so this revert does not re-enter the handler.
            if (attref == null || !attref.isTypeNode()) {
                JOptionPane.showMessageDialog(parentPanel, getMessage("INVALID_REF", nameField.getText())); // 指定された参照名は無効です。&nF
                if (node.getParent().toString() == "schema")
                    attrOption[0].setSelected(true); // global
                else
                    attrOption[1].setSelected(true); // local
                return;
            }

            // Remove child nodes
            removeChildNode();
            // A referenced attribute carries no type of its own, so its children are removed and
            // derivation shows none; the type, use, value constraint and form are cleared next.
            derivationOption[3].setSelected(true); // notspecified

            // new settings of attribute information
            data.setAttType(null);

            XsdAttDefault def = data.getAttDefault();
            // Use and constraint are reset only when the node already has an XsdAttDefault, and
            // their radios are moved to none to match.
            if (def != null) {
                def.setUseType(XsdAttDefault.NONE);
                def.setType(XsdAttDefault.NONE);
                valueOption[3].setSelected(true); // notspecified
                valueDefOption[2].setSelected(true); // none
            }
            data.setForm("");
            // The reference is stored last, once the node has been stripped of its own type
            // definition.
            data.setRef(attref);
        }
        // The refresh follows the data changes in order: enable states from the new selections,
        // tree notifications for the node and its changed children, the schema update, then
        // reviewNamePanel reloads the fields from the new data and viewResult redraws.
        setEnabled();
        nodeChanged();
        nodeStructureChanged();
        updateXsd();
        reviewNamePanel(false);
        viewResult();
    }

    //-----------------------
    // Event processing of changing name string
    //   param
    //    value <String>
    //-----------------------
    void attNameChanged(String value) {
        XsdAttDefDeclNodeData data = (XsdAttDefDeclNodeData)node.getUserObject();
        // s is the name before the change; it is put back in the field when the new one is
        // refused.
        String s = data.getNodeName();
        // In reference mode the name must resolve to a global attribute type node; the lookup uses
        // the field text, which differs from value only by the surrounding spaces trimmed from
        // value.
        if (attrOption[2].isSelected()) {   // typeref
            XSDDocument xsd = (XSDDocument)parentPanel.xsd;

            // find typeref node
            XsdTypeRef attref = null;
            attref = xsd.findTypeReference(nameField.getText(), XDeclNodeData.XSD_ATTDEF_DECL, XSDDecl.XSD_REF, true);

            // On failure the field shows the prefixed name of the node's current reference again
            // and nothing else changes.
            if (attref == null || !attref.isTypeNode()) {
                JOptionPane.showMessageDialog(parentPanel, getMessage("INVALID_REF", nameField.getText()));
                s = ((XSDDocument)parentPanel.xsd)
                    .getTyperefNameAdditionPrefix(data.getNameSpapceRefNode(), data.getNameRefNode());
                nameField.setText(s);
                return;
            }

            // set data on NODE
            data.setRef(attref);
            nameChangedTo(XSDDocument.getValueOnly(value));
            updateXsd();
            viewResult();
        }
        else {
            // Outside reference mode an unchanged name does nothing; a changed name must pass
            // XmlNames.isName, and a refused name puts the old name s back in the field.
            if (!s.equals(value)) {
                if (!XmlNames.isName(value)) {
                    JOptionPane.showMessageDialog(parentPanel, getMessage("INVALID_NAME", value)); // 名前に無効な文字が含まれています。&nF
                    nameField.setText(s);
                    return;
                }
                nameChangedTo(XSDDocument.getValueOnly(value));
                updateXsd();
                viewResult();
            }
        }
    }

    //-----------------------
    // Remove child nodes
    //-----------------------
    void removeChildNode() {

        // hierarchy change
        int n = node.getChildCount();
        // n is read before the loop because each removal shortens the child list; every pass takes
        // the current first child, so n passes remove all the children that were there.
        DefaultMutableTreeNode node1 = null;
        for (int i = 0; i < n; i++) {
            try {
                node1 = (DefaultMutableTreeNode)node.getFirstChild();
            }
            catch (Exception e) {
            }
            parentPanel.removeDeclNode(node1, false);
        }
    }

    //-----------------------
    // 派生方式変更イベント処理
    //   param
    //    e <ActionEvent>処理対象
    //-----------------------
    void derivationChanged(ActionEvent e) {

        JRadioButton derivationOpt = (JRadioButton)e.getSource();
        // Only the newly selected button acts.
        if (!derivationOpt.isSelected())
            return;
        // Re-clicking the choice the children already match keeps them.
        DefaultMutableTreeNode first = getValidFirstChild(node);
        // shown is the kind stored on the first valid child when that child is a
        // SimpleTypeNodeData, otherwise 3; the 0 to 3 bounds check keeps the array index in range.
        // With no such child shown is 3, so clicking none returns at once without touching the
        // tree.
        int shown = (first != null && first.getUserObject() instanceof SimpleTypeNodeData)
            ? ((SimpleTypeNodeData)first.getUserObject()).getType() : 3;
        if (shown >= 0 && shown <= 3 && derivationOpt == derivationOption[shown])
            return;

        DefaultMutableTreeNode simpleTreeNode = null;
        DefaultMutableTreeNode DeriTreeNode = null;
        XDeclNodeData simpleNode = null;
        XDeclNodeData derivationNode = null;
        XsdAttDefDeclNodeData data = (XsdAttDefDeclNodeData)node.getUserObject();

        // Every branch first removes all children, so the node holds at most one simpleType
        // subtree afterwards.
        if (derivationOpt == derivationOption[3]) { // Not specifined
            removeChildNode();
        }

        else if (derivationOpt == derivationOption[0]) {   // restriction
            removeChildNode();    //  Remove unnecessary nodes

            // Builds node, then a restriction simpleType child, then a restriction derivation
            // under it, created with a null second argument and the label restriction.
            simpleNode = new SimpleTypeNodeData(SimpleType.RESTRICTION);
            simpleTreeNode = new DefaultMutableTreeNode(simpleNode);
            if (simpleTreeNode != null) {
                node.add(simpleTreeNode);
                derivationNode = new DerivationNodeData(Derivation.RESTRICTION, null, "restriction");
                DeriTreeNode = new DefaultMutableTreeNode(derivationNode);
                if (DeriTreeNode != null) {
                    simpleTreeNode.add(DeriTreeNode);
                }
            }
        }

        else if (derivationOpt == derivationOption[1]) {   // list
            removeChildNode();

            // Same two-level shape, with a list child under the simpleType.
            simpleNode = new SimpleTypeNodeData(SimpleType.LIST);
            simpleTreeNode = new DefaultMutableTreeNode(simpleNode);
            if (simpleTreeNode != null) {
                node.add(simpleTreeNode);
                derivationNode = new XsdListNodeData("list");
                DeriTreeNode = new DefaultMutableTreeNode(derivationNode);
                if (DeriTreeNode != null) {
                    simpleTreeNode.add(DeriTreeNode);
                }
            }
        }

        else if (derivationOpt == derivationOption[2]) {   // union
            removeChildNode();

            // Same two-level shape, with a union child under the simpleType.
            simpleNode = new SimpleTypeNodeData(SimpleType.UNION);
            simpleTreeNode = new DefaultMutableTreeNode(simpleNode);
            if (simpleTreeNode != null) {
                node.add(simpleTreeNode);
                derivationNode = new XsdUnionNodeData("union");
                DeriTreeNode = new DefaultMutableTreeNode(derivationNode);
                if (DeriTreeNode != null) {
                    simpleTreeNode.add(DeriTreeNode);
                }
            }
        }

        // Reset attype except derivation
        if (derivationOpt != derivationOption[3])
            data.setAttType(null);   //  none

        // reviewNamePanel runs after updateXsd, so the type field and lists reflect the new
        // children and the cleared type.
        setEnabled();
        nodeChanged();
        nodeStructureChanged();
        updateXsd();
        reviewNamePanel(true);
        viewResult();
    }

    //-----------------------
    // コンボボックスの変更イベント処理
    //-----------------------
    void attTypeChanged() {
        typesField.getSelectedIndex();
        // The field text, not the selected index, decides the type; text equal to the none label
        // clears it.
        String typeString = typesField.getText();
        XsdAttDefDeclNodeData data = (XsdAttDefDeclNodeData)node.getUserObject();

        if (typeString.equals(getMessage("LAB_NONE"))) { // "指定なし"
            data.setAttType(null);
        }
        else {
            XSDDocument xsd = (XSDDocument)parentPanel.xsd;

            // 型を決定
            XsdTypeRef atttype = data.getAttType();
            // An existing XsdTypeRef is resolved again in place with the new text; without one a
            // fresh lookup runs, and its result, which may be null, is stored on the node.
            if (atttype != null) {
                xsd.findTypeReference(atttype, typeString, XDeclNodeData.XSD_ATTDEF_DECL, XSDDecl.XSD_TYPE, true);
            }
            else {
                atttype
                    = xsd.findTypeReference(typeString, XDeclNodeData.XSD_ATTDEF_DECL, XSDDecl.XSD_TYPE, true);
            }

            data.setAttType(atttype);
        }
        // The panel is laid out again, the tree node refreshed and the result redrawn from the
        // updated data.
        revalidate();
        nodeChanged();
        viewResult();
    }

    //-----------------------
    // attribute use type changed
    //   param
    //    e <ActionEvent>source of action
    //-----------------------
    void valueTypeChanged(ActionEvent e) {

        JRadioButton valueOpt = (JRadioButton)e.getSource();
        if (valueOpt.isSelected()) {
            // type stays 0 only if the source is none of the four use radios.
            int type = 0;
            if (valueOpt == valueOption[0])  // required
                type = XsdAttDefault.REQUIRED;
            else if (valueOpt == valueOption[1])  // optional
                type = XsdAttDefault.OPTIONAL;
            else if (valueOpt == valueOption[2])  // prohibited
                type = XsdAttDefault.PROHIBITED;
            else if (valueOpt == valueOption[3])  // notspecified
                type = XsdAttDefault.NONE;
            XsdAttDefDeclNodeData data = (XsdAttDefDeclNodeData)node.getUserObject();
            XsdAttDefault def = data.getAttDefault();
            // An existing XsdAttDefault gets only its use changed; otherwise one is created from
            // the use alone, so clicking Prohibited on a node with no constraint yields a
            // constraint with use prohibited.
            if (def != null) {
                def.setUseType(type);
            }
            else {
                data.setAttDefault(type);
            }
            nodeChanged();
            viewResult();
        }
    }

    //-----------------------
    // イベント処理：Type選択
    //   param
    //    e <ActionEvent>処理対象
    //-----------------------
    void valueDefTypeChanged(ActionEvent e) {

        JRadioButton valueOpt = (JRadioButton)e.getSource();
        if (valueOpt.isSelected()) {
            int type = 0;
            if (valueOpt == valueDefOption[0]) // Default
                type = XsdAttDefault.DEFAULT;
            else if (valueOpt == valueDefOption[1]) // Fixed
                type = XsdAttDefault.FIXED;
            else if (valueOpt == valueDefOption[2]) // None
                type = XsdAttDefault.NONE;

            XsdAttDefDeclNodeData data = (XsdAttDefDeclNodeData)node.getUserObject();
            XsdAttDefault def = data.getAttDefault();
            // Without an XsdAttDefault one is created with this constraint kind and no value; a
            // local attribute starts with use optional, a global one with use none, because
            // setEnabled locks use for global attributes.
            if (def != null) {
                def.setType(type);
            }
            else {
                if (node.getParent().toString() != "schema") {
                    data.setAttDefault(XsdAttDefault.OPTIONAL , type, null);
                }
                else {
                    data.setAttDefault(XsdAttDefault.NONE , type, null);
                }
            }
            // If ATTR/Default then ATTR/USE is Optional
            if (type == XsdAttDefault.DEFAULT) {
                // XML Schema allows a default value only with use optional, so for a local
                // attribute use is forced to optional and the use radios are locked; global
                // attribute declarations carry no use.
                if (node.getParent().toString() != "schema") {
                    XsdAttDefault def1 = data.getAttDefault();
                    def1.setUseType(XsdAttDefault.OPTIONAL);
                    valueOption[1].setSelected(true); // optional

                    // use cannot be changed while a default is set
                    setEnabledUse(false);
                }
            }
            else {
                // enabled when local
                if (node.getParent().toString() != "schema") {
                    // Choosing fixed or none unlocks the use radios again, for local attributes
                    // only.
                    setEnabledUse(true);
                }
            }
            nodeChanged();
            viewResult();
        }
    }

    //-----------------------
    // Event procesing of attribute value (attVal)
    //  param 
    //   value <String>
    // 
    //-----------------------
    void attValueChanged(String value) {

        XsdAttDefDeclNodeData data = (XsdAttDefDeclNodeData)node.getUserObject();
        XsdAttDefault def = data.getAttDefault();
        // A value typed on a node with no constraint first creates an XsdAttDefault with use none
        // that holds the value.
        if (def == null) {
            // create attribute default
            data.setAttDefault(XsdAttDefault.NONE , value);
            def = data.getAttDefault();
        }
        def.setValue(value);
        // A value needs a constraint kind, so none turns into default: typing 10 with constraint
        // none yields default 10, and a local attribute also gets use optional. An existing
        // default or fixed kind is kept.
        if (def.getType() == XsdAttDefault.NONE) {
            def.setType(XsdAttDefault.DEFAULT);
            valueDefOption[0].setSelected(true); // Default
            if (node.getParent().toString() != "schema") {
                def.setUseType(XsdAttDefault.OPTIONAL);
                valueOption[1].setSelected(true); // optional
            }
        }
        nodeChanged();
        viewResult();
    }

    //-----------------------
    // イベント処理：属性の表示
    //   param
    //    e <ActionEvent>処理対象
    //-----------------------
    void formChanged(ActionEvent e) {
        JRadioButton formOpt = (JRadioButton)e.getSource();
        if (formOpt.isSelected()) {
            XsdAttDefDeclNodeData data = (XsdAttDefDeclNodeData)node.getUserObject();
            int type = 0;
            // The none choice stores an empty string, which reviewNamePanel shows as none again.
            if (formOpt == formOption[0]) // qualified
                data.setForm("qualified");
            else if (formOpt == formOption[1]) // unqualified
                data.setForm("unqualified");
            else if (formOpt == formOption[2]) // none
                data.setForm("");
            nodeChanged();
            viewResult();
        }
    }

    //-----------------------
    // 検討結果を表示
    //-----------------------
    void viewResult() {

        // Builds a fresh XsdAttDef from the node and its children, with a null first argument; a
        // null result shows an empty string.
        XsdAttDef attdef1 = XSDEditorPanel.createAttdef(null, node);
        String rs = (attdef1 == null) ? "" : attdef1.toString();
        result.viewResult(rs);

    }


    //-----------------------
    // NodeDataの設定
    //   引数
    //    node <DefaultMutableTreeNode> 設定データを持つノード
    //-----------------------
    public void setTreeNode(DefaultMutableTreeNode node) {

        // The node is stored first because every handler and reviewNamePanel read it.
        this.node = node;

        Object data = node.getUserObject();
        // Nodes with any other user object are stored, but the controls keep what they showed
        // before.
        if (data instanceof XsdAttDefDeclNodeData) {
            // Name and type events are off during loading, so filling the fields does not write
            // back into the node; both are switched on again at the end.
            nameField.setEnabledEvent(false);
            typesField.setEnabledEvent(false);

            // 属性定義／属性宣言データ
            XsdAttDefDeclNodeData attdef = (XsdAttDefDeclNodeData) data;

            // 属性の使い方を選択
            if (attdef.getRef() != null) {
                // A stored reference selects the reference kind; otherwise how the parent's
                // toString() compares with schema picks global or local.
                attrOption[2].setSelected(true);
            } else {
                if (node.getParent().toString() == "schema")
                    attrOption[0].setSelected(true);
                else
                    attrOption[1].setSelected(true);
            }

            // when global, disable "local" selector and "reference"
            if (node.getParent().toString() == "schema") {
                // Only kinds that fit the node's place can be chosen: a node under schema may only
                // be global, other nodes may be local or a reference.
                attrOption[0].setEnabled(true);
                attrOption[1].setEnabled(false);
                attrOption[2].setEnabled(false);
            } else {
                attrOption[0].setEnabled(false);
                attrOption[1].setEnabled(true);
                attrOption[2].setEnabled(true);
            }

            // Get attribute type
            attdef.getAttType();

            // Find first simpleType node
            DefaultMutableTreeNode node1 = null, node2 = null;
            // Derivation starts at none and changes only when the first valid child is a
            // SimpleTypeNodeData of restriction, list or union kind.
            derivationOption[3].setSelected(true);    // init by notspecified
            if (node.getChildCount() > 0) {
                try {
                    // An exception from getValidFirstChild leaves node1 null, which keeps none
                    // selected.
                    node1 = getValidFirstChild(node);
                } catch (Exception e) {
                }
                if (node1 != null) {
                    Object data1 = node1.getUserObject();
                    if (data1 instanceof SimpleTypeNodeData) {
                        SimpleTypeNodeData simplenode = (SimpleTypeNodeData) data1;
                        if (simplenode.getType() == SimpleType.RESTRICTION)
                            derivationOption[0].setSelected(true);
                        else if (simplenode.getType() == SimpleType.LIST)
                            derivationOption[1].setSelected(true);
                        else if (simplenode.getType() == SimpleType.UNION)
                            derivationOption[2].setSelected(true);
                    }
                }
            }

            // Set attribute use
            XsdAttDefault attvalue = attdef.getAttDefault();
            int vu;
            if (attvalue != null) {
                // Each radio is set to whether it matches; in a ButtonGroup the false calls leave
                // the selection alone and the true call selects the matching button.
                vu = attvalue.getUseType();
                valueOption[0].setSelected(vu == XsdAttDefault.REQUIRED);
                valueOption[1].setSelected(vu == XsdAttDefault.OPTIONAL);
                valueOption[2].setSelected(vu == XsdAttDefault.PROHIBITED);
                valueOption[3].setSelected(vu == XsdAttDefault.NONE);
                int vt = attvalue.getType();
                valueDefOption[0].setSelected(vt == XsdAttDefault.DEFAULT);
                valueDefOption[1].setSelected(vt == XsdAttDefault.FIXED);
                valueDefOption[2].setSelected(vt == XsdAttDefault.NONE);
                // A null stored value shows an empty field.
                String s = attvalue.getValue();
                if (s != null)
                    valueField.setText(s);
                else
                    valueField.setText("");
            } else {
                // Without an XsdAttDefault, use and constraint both show none and the value field
                // is emptied.
                valueOption[3].setSelected(true);
                valueDefOption[2].setSelected(true);
                valueField.setText("");
            }

            // setEnabled runs after every radio is set, because it reads their selections.
            setEnabled();
            nameField.setEnabled(true);

            // Display input form
            reviewNamePanel(true);

            // if already declaration is used then disable form
            if (parentPanel.checkAlreadyUseDecl(node)) {
                // When checkAlreadyUseDecl reports the node in use, its name, reference choice and
                // derivation are locked; this comes after setEnabled and reviewNamePanel so
                // neither turns them back on.
                nameField.setEnabled(false);
                attrOption[2].setEnabled(false);
                setEnabledDerivation(false);
            }

            nameField.setEnabledEvent(true);
            typesField.setEnabledEvent(true);

            viewResult();

        }
    }

    //-----------------------
    // Enable/disable attribute type
    //   param
    //    enabled <boolean>
    //-----------------------
    void setEnabledType(boolean enabled) {
        typesField.setEnabled(enabled);
    }


    //-----------------------
    // Enable/disable attribute form
    //   param
    //    enabled <boolean>
    //-----------------------
    void setEnabledForm(boolean enabled) {
        formOption[0].setEnabled(enabled);
        formOption[1].setEnabled(enabled);
        formOption[2].setEnabled(enabled);
    }

    //-----------------------
    // Enable/disable derivation type
    //   param
    //    enabled <boolean>
    //-----------------------
    void setEnabledDerivation(boolean enabled) {
        derivationOption[0].setEnabled(enabled);
        derivationOption[1].setEnabled(enabled);
        derivationOption[2].setEnabled(enabled);
        derivationOption[3].setEnabled(enabled);
    }

    //-----------------------
    // Enable/disable attribute use type (required, optional etc)
    //   param
    //    enabled <boolean>
    //-----------------------
    void setEnabledUse(boolean enabled) {
        valueOption[0].setEnabled(enabled);
        valueOption[1].setEnabled(enabled);
        valueOption[2].setEnabled(enabled);
        valueOption[3].setEnabled(enabled);
    }

    //-----------------------
    // Enable/disable default or fixed value
    //   param
    //    enabled <boolean>
    //-----------------------
    void setEnabledDefault(boolean enabled) {
        valueDefOption[0].setEnabled(enabled);
        valueDefOption[1].setEnabled(enabled);
        valueDefOption[2].setEnabled(enabled);
        // The value field is locked and unlocked together with the constraint radios.
        valueField.setEnabled(enabled);
    }

    //-----------------------
    // Set enable/disable according to the current selections
    //-----------------------
    void setEnabled() {

        // Global locks form and use but opens derivation, type and constraint; local opens
        // everything; reference locks everything. The checks below then narrow it: a local
        // attribute with restriction derivation and a default value ends with type and use locked,
        // but form, derivation and constraint open.
        if (attrOption[0].isSelected()) {
            setEnabledForm(false);
            setEnabledDerivation(true);
            setEnabledUse(false);
            setEnabledType(true);
            setEnabledDefault(true);
        } else if (attrOption[1].isSelected()) {
            setEnabledForm(true);
            setEnabledDerivation(true);
            setEnabledUse(true);
            setEnabledType(true);
            setEnabledDefault(true);
        } else if (attrOption[2].isSelected()) {
            setEnabledForm(false);
            setEnabledDerivation(false);
            setEnabledUse(false);
            setEnabledType(false);
            setEnabledDefault(false);
        }

        // if a derivation is selected then disable type (of attribute)
        if (!derivationOption[3].isSelected())
            setEnabledType(false);

        // Default is to disable use option
        if (valueDefOption[0].isSelected())
            setEnabledUse(false);

    }

    /**
     * Accepts a non-empty string whose first character is a letter and whose remaining characters
     * are letters, digits or underscores: a_1 passes, while 1a, a-b, the empty string and null
     * fail.
     */
    boolean isName(String s) {
        if (s == null) {
            return false;
        } else {
            int n = s.length();

            if (n < 1) {
                return false;
            }
            char c = s.charAt(0);
            // 先頭の文字は英字のみ許可
            if (!Character.isLetter(c))
                return false;

            for (int i = 1; i < n; i++) {
                c = s.charAt(i);
                if (!Character.isLetterOrDigit(c) && c != '_')
                    return false;

            }
        }
        return true;
    }


}
