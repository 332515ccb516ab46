/*
 * Edits one XML Schema element declaration held as XsdElementDeclNodeData in a
 * DefaultMutableTreeNode: init builds the Swing form once, setTreeNode loads a node into the
 * widgets, and each widget listener writes its change back into that same data object. Choosing
 * the element kind, content model or derivation rebuilds the node's child subtree, then runs
 * setEnabled, nodeChanged, nodeStructureChanged, updateXsd, reviewNamePanel and viewResult in that
 * order. Attribute edits such as occurs, value, form or final call only nodeChanged and
 * viewResult, which redraws the declaration built by XSDEditorPanel.createElementDecl. init must
 * run before setTreeNode, because every field setTreeNode touches is created there.
 */
package com.belratia.jxp.vxsd;

import com.belratia.common.gui.ComboTextFieldEx;
import com.belratia.common.gui.TextFieldEx;
import com.belratia.common.lang.XmlNames;
import com.belratia.jxp.xsd.ContentModel;
import com.belratia.jxp.xsd.Derivation;
import com.belratia.jxp.xsd.XSDDecl;
import com.belratia.jxp.xsd.XSDDocument;
import com.belratia.jxp.xsd.XsdElementDecl;
import com.belratia.jxp.xsd.XsdTypeRef;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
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

/**
 * For EDIT element declaration panel.
 */
class XsdElementDeclPanel extends XsdContentsEditPanel {

  /**
   * Radio labels for the three element kinds, read by index when init creates eleOption: 0 global,
   * 1 local, 2 reference, the same order setTreeNode and setEnabled assume.
   */
  private static String[] ELE_TYPE_NAMES = {
    getMessage("LAB_ELE_GLOBAL"),
    getMessage("LAB_ELE_LOCAL"),
    getMessage("LAB_ELE_REF")
  };
  /**
   * Titled box for the kind, name and content-model rows; reviewNamePanel revalidates it on each
   * refresh.
   */
  private JPanel namePanel;
  private ComboTextFieldEx eleField;
  private JCheckBox nameEntityRef;
  /**
   * Element-kind buttons in one ButtonGroup. Handlers test eleOption[2].isSelected() to decide
   * whether the name field holds a reference to a global element or the element's own name.
   */
  private JRadioButton[] eleOption = new JRadioButton[3];
  /**
   * Name combo; in reference mode its text is resolved against the document's global elements,
   * whose names reviewNamePanel loads as the list on each refresh.
   */
  private ComboTextFieldEx nameField;
  /**
   * Content-model buttons: 0 gives the element a type attribute and no children, 1 a complexType
   * with a sequence, 2 a complexType with complexContent or simpleContent and a derivation.
   * setTreeNode selects one by inspecting the node's children.
   */
  private JRadioButton[] modelOption = new JRadioButton[3];
  /**
   * Type combo listing built-in types, global complex and simple types, and a trailing none entry
   * that eleTypeChanged turns into a null type.
   */
  private ComboTextFieldEx typesField;
  private JPanel valuePanel;
  private TextFieldEx minField;
  private TextFieldEx maxField;
  /**
   * Unbounded checkbox; toggling it writes unbounded or 1 into maxOccurs and into maxField through
   * checkChanged.
   */
  private JCheckBox checkField;
  /**
   * Default, Fixed and none choices for valueField; the handlers below keep at most one of default
   * and fixed non-null.
   */
  private JRadioButton[] valueDefOption = new JRadioButton[3];
  private TextFieldEx valueField;
  private JRadioButton[] abstractOption = new JRadioButton[2];
  private JRadioButton[] nillOption = new JRadioButton[2];
  /**
   * Final, block and form are selected by index in setTreeNode, so those indexes must match the
   * lists init passes to setList.
   */
  private ComboTextFieldEx finalField;
  private ComboTextFieldEx blockField;
  private ComboTextFieldEx formField;
  private ComboTextFieldEx substitutionField;
  /**
   * Content kind choice: slot 0 is complexContent and slot 1 is simpleContent.
   */
  private JRadioButton[] derivationOption1 = new JRadioButton[3];
  /**
   * Derivation kind choice: slot 0 restriction, slot 1 extension. It has its own ButtonGroup, so
   * it is chosen independently of the content kind.
   */
  private JRadioButton[] derivationOption2 = new JRadioButton[2];
  /**
   * Preview area; viewResult replaces its text with the declaration built from the current node.
   */
  private XSDResultPanel result;


  /**
   * Initialize contents for EDIT element.
   * @param parentPanel XSDEditorPanel
   */
  public void init(XSDEditorPanel parentPanel) {

    // Builds every widget and wires each one to its handler. parentPanel is kept because all
    // handlers reach the document through parentPanel.xsd and edit the tree through it.
    this.parentPanel = parentPanel;
    GridBagConstraints gc;
    gc = new GridBagConstraints();
    // gc places each titled section: REMAINDER width puts every section on its own full-width row,
    // stacked in the order they are added.
    gc.fill = GridBagConstraints.BOTH;
    gc.gridwidth = GridBagConstraints.REMAINDER;
    gc.weightx = 1;
    gc.insets = new Insets(2, 2, 2, 2);

    setLayout(new GridBagLayout());
    Font defaultFont = getDefaultFont();

    // The jump button is added only when getExtendEnabled is true; clicking it hands over through
    // toDataTypeDeclPanel.
    if(parentPanel.getExtendEnabled()) {
      // Top Button for TypeDecl
      JButton bt = new JButton(getMessage("TO_DATA_DECL"));
      bt.setMargin(new Insets(0,  0,  0,  0));
      bt.setBorder(null);
      bt.setBackground(SystemColor.activeCaption);
      bt.setForeground(Color.white);
      bt.setHorizontalAlignment(SwingConstants.RIGHT);
      bt.setFocusPainted(false);
      bt.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          XsdElementDeclPanel.this.toDataTypeDeclPanel();
        }
      });

      add(bt, gc);
    }

    // Place components Panel
    GridBagConstraints c = new GridBagConstraints();
    // c is one constraint object reused by every section; each row resets gridx, weightx and
    // gridwidth before adding, so a row that skipped a reset would inherit the previous row's
    // values. gridy keeps counting across sections, which is harmless because GridBagLayout gives
    // empty rows no size.
    c.gridy = 0;
    c.gridx = 0;
    c.gridheight = 1;
    c.gridwidth = 1;
    c.insets = new Insets(2, 2, 2, 2);
    c.fill = GridBagConstraints.BOTH;

    // Name Panel
    namePanel = new JPanel();
    namePanel.setLayout(new GridBagLayout());
    namePanel.setOpaque(true);
    namePanel.setBorder(BorderFactory.createTitledBorder(getMessage("TL_ELEM")));

    JLabel eleLabel = new JLabel(getMessage("LAB_ELE"));
    namePanel.add(eleLabel, c);
    c.gridx++;
    // The label cell keeps weightx 0 while the control cell takes weightx 1 and the rest of the
    // row, so extra width goes to the controls.
    c.weightx = 1;
    c.gridwidth = GridBagConstraints.REMAINDER;
    // A new JPanel starts with FlowLayout, which the cast on the next line relies on to left-align
    // the buttons.
    JPanel eleOptionPanel = new JPanel();
    ((FlowLayout) eleOptionPanel.getLayout()).setAlignment(FlowLayout.LEFT);
    ButtonGroup elegroup = new ButtonGroup();
    eleOption[0] = new JRadioButton(ELE_TYPE_NAMES[0]);
    // FlowLayout ignores the constraint argument, so passing c here does not place the button; c
    // only matters for panels using GridBagLayout.
    eleOptionPanel.add(eleOption[0], c);
    eleOption[1] = new JRadioButton(ELE_TYPE_NAMES[1]);
    eleOptionPanel.add(eleOption[1], c);
    eleOption[2] = new JRadioButton(ELE_TYPE_NAMES[2]);
    eleOptionPanel.add(eleOption[2], c);
    ActionListener eleListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        XsdElementDeclPanel.this.eleOptionChanged((JRadioButton) e.getSource());
      }
    };
    // One listener serves all three buttons and passes the clicked button to eleOptionChanged; the
    // ButtonGroup keeps at most one selected.
    for (int i = 0; i < 3; i++) {
      eleOption[i].addActionListener(eleListener);
      elegroup.add(eleOption[i]);
      eleOption[i].setFont(defaultFont);
    }
    namePanel.add(eleOptionPanel, c);

    c.gridx = 0;
    c.gridy++;
    c.weightx = 0;
    c.gridwidth = 1;
    JLabel nameLabel = new JLabel(getMessage("LAB_NAME"));
    namePanel.add(nameLabel, c);
    c.gridx++;
    c.weightx = 1;
    c.gridwidth = GridBagConstraints.REMAINDER;
    JPanel nameFieldPanel = new JPanel();
    nameFieldPanel.setLayout(new GridLayout(1,2));
    nameField = new ComboTextFieldEx() {
      public boolean valueChanged(Object source, String value) {
        // Null values are skipped; other text is trimmed before eleNameChanged validates or
        // resolves it.
        if (value != null) {
          eleNameChanged(value.trim());
        }
        return true;
      }
    };
    nameFieldPanel.add(nameField, c);
    namePanel.add(nameFieldPanel, c);

    c.gridx = 0;
    c.gridy++;
    c.weightx = 0;
    c.gridwidth = 1;
    namePanel.add(new JLabel(getMessage("LAB_CONTENTMODEL")), c);
    c.gridx++;
    c.weightx = 1;
    c.gridwidth = GridBagConstraints.REMAINDER;
    JPanel modelOptionPanel = new JPanel();
    ((FlowLayout) modelOptionPanel.getLayout()).setAlignment(FlowLayout.LEFT);
    ButtonGroup modelGroup = new ButtonGroup();
    modelOption[0] = new JRadioButton(getMessage("LAB_SIMPLE"));
    modelOptionPanel.add(modelOption[0], c);
    modelOption[1] = new JRadioButton(getMessage("LAB_COMPLEX"));
    modelOptionPanel.add(modelOption[1], c);
    modelOption[2] = new JRadioButton(getMessage("LAB_COMPLEX_DERI"));
    modelOptionPanel.add(modelOption[2], c);
    ActionListener modelListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        XsdElementDeclPanel.this.modelChanged((JRadioButton) e.getSource());
      }
    };
    for (int i = 0; i < 3; i++) {
      modelOption[i].addActionListener(modelListener);
      modelGroup.add(modelOption[i]);
      modelOption[i].setFont(defaultFont);
    }
    namePanel.add(modelOptionPanel, c);
    add(namePanel, gc);

    // Data Type Panel
    JPanel eletypePanel = new JPanel();
    eletypePanel.setLayout(new GridBagLayout());
    eletypePanel.setBorder(BorderFactory.createTitledBorder(getMessage("TL_DATATYPE")));
    c.gridy = 0;
    c.gridx = 0;
    c.weightx = 0;
    c.gridwidth = 1;
    JLabel typesLabel = new JLabel(getMessage("LAB_ELE_TYPE"));
    eletypePanel.add(typesLabel, c);
    c.gridx++;
    c.weightx = 1;
    c.gridwidth = GridBagConstraints.REMAINDER;
    typesField = new ComboTextFieldEx(false) {
      public boolean valueChanged(Object source, String value) {
        // The value argument is ignored here: eleTypeChanged reads the field text itself.
        eleTypeChanged();
        return true;
      }
    };
    eletypePanel.add(typesField, c);
    add(eletypePanel, gc);

    // Other Panel
    valuePanel = new JPanel();
    valuePanel.setLayout(new GridBagLayout());
    valuePanel.setBorder(BorderFactory.createTitledBorder(getMessage("TL_OTHER_ATTR")));

    c.gridx = 0;
    c.gridy++;
    c.weightx = 0;
    c.gridwidth = 1;
    valuePanel.add(new JLabel(getMessage("LAB_MINAPEEAR")), c);
    c.gridx++;
    c.weightx = 1;
    c.gridwidth = GridBagConstraints.REMAINDER;
    JPanel timesPanel = new JPanel();
    // Four cells hold the min field, the max label, the max field and the unbounded checkbox in
    // one row.
    timesPanel.setLayout(new GridLayout(1,4));
    minField = new TextFieldEx() {
      public boolean valueChanged(Object Source, String value) {
        minChanged(value.trim());
        return true;
      }
    };
    timesPanel.add(minField, c);
    timesPanel.add(new JLabel(getMessage("LAB_MAXAPEEAR")), c);
    maxField = new TextFieldEx() {
      public boolean valueChanged(Object Source, String value) {
        maxChanged(value.trim());
        return true;
      }
    };
    timesPanel.add(maxField, c);
    checkField = new JCheckBox(getMessage("LAB_UNBOUNDED"));
    checkField.setFont(getDefaultFont());
    checkField.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Checked stores unbounded, while unchecked falls back to 1 rather than clearing
        // maxOccurs.
        String value = checkField.isSelected()? "unbounded" : "1";
        XsdElementDeclPanel.this.checkChanged(value);
      }
    });
    timesPanel.add(checkField, c);
    valuePanel.add(timesPanel, c);

    c.gridx = 0;
    c.gridy++;
    c.weightx = 0;
    c.gridwidth = 1;
    valuePanel.add(new JLabel(getMessage("LAB_DATAVALUE")), c);
    c.gridx++;
    c.weightx = 1;
    c.gridwidth = GridBagConstraints.REMAINDER;
    JPanel valueDefPanel = new JPanel();
    valueDefPanel.setLayout(new GridLayout(1,3));
    ButtonGroup defgroup = new ButtonGroup();
    // Default and Fixed keep their literal labels; only the none label comes from getMessage.
    valueDefOption[0] = new JRadioButton("Default");
    valueDefPanel.add(valueDefOption[0], c);
    valueDefOption[1] = new JRadioButton("Fixed");
    valueDefPanel.add(valueDefOption[1], c);
    valueDefOption[2] = new JRadioButton(getMessage("LAB_NONE"));
    valueDefPanel.add(valueDefOption[2], c);
    ActionListener valueDefListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        XsdElementDeclPanel.this.valueDefTypeChanged(e);
      }
    };
    for (int i = 0; i < 3; i++) {
      valueDefOption[i].addActionListener(valueDefListener);
      defgroup.add(valueDefOption[i]);
      valueDefOption[i].setFont(defaultFont);
    }
    valuePanel.add(valueDefPanel, c);

    c.gridx = 0;
    c.gridy++;
    c.weightx = 0;
    c.gridwidth = 1;
    valuePanel.add(new JLabel(getMessage("LAB_INPUT_VALUE2")), c);

    c.gridx++;
    c.weightx = 1;
    c.gridwidth = GridBagConstraints.REMAINDER;
    // Changes to the value text go to eleValueChanged, which stores it as default or fixed
    // depending on the selected option.
    valueField = new TextFieldEx() {
      public boolean valueChanged(Object Source, String value) {
        eleValueChanged(value.trim());
        return true;
      }
    };
    valuePanel.add(valueField, c);

    c.gridx = 0;
    c.gridy++;
    c.weightx = 0;
    c.gridwidth = 1;
    valuePanel.add(new JLabel(getMessage("LAB_ABSTRACT")), c);
    c.gridx++;
    c.weightx = 1;
    c.gridwidth = GridBagConstraints.REMAINDER;
    JPanel  abstractNillPanel = new JPanel();
    // Five cells: two abstract buttons, the nillable label, then two nillable buttons.
    abstractNillPanel.setLayout(new GridLayout(1,5));
    ButtonGroup abstractGroup = new ButtonGroup();
    abstractOption[0] = new JRadioButton("true");
    abstractNillPanel.add(abstractOption[0], c);
    abstractOption[1] = new JRadioButton("false");
    abstractNillPanel.add(abstractOption[1], c);
    ActionListener abstractListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        XsdElementDeclPanel.this.abstractChanged(e);
      }
    };
    for (int i = 0; i < 2; i++) {
      abstractOption[i].addActionListener(abstractListener);
      abstractGroup.add(abstractOption[i]);
      abstractOption[i].setFont(defaultFont);
    }
    abstractNillPanel.add(new JLabel(getMessage("LAB_NILL")), c);
    ButtonGroup nillGroup = new ButtonGroup();
    nillOption[0] = new JRadioButton("true");
    abstractNillPanel.add(nillOption[0], c);
    nillOption[1] = new JRadioButton("false");
    abstractNillPanel.add(nillOption[1], c);
    ActionListener nillListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        XsdElementDeclPanel.this.nillChanged(e);
      }
    };
    for (int i = 0; i < 2; i++) {
      nillOption[i].addActionListener(nillListener);
      nillGroup.add(nillOption[i]);
      nillOption[i].setFont(defaultFont);
    }
    valuePanel.add(abstractNillPanel,c);

    //final block substitution
    c.gridx = 0;
    c.gridy++;
    c.weightx = 1;
    c.gridwidth = 1;
    valuePanel.add(new JLabel(getMessage("LAB_FINAL")) , c);
    c.gridx++;
    c.weightx = 2;
    JPanel finalPanel = new JPanel();
    finalPanel.setLayout(new GridLayout(1,3));
    // The none entry is last, at index 3; setTreeNode selects index 3 for a null final, and
    // finalChanged maps it to null because it is not one of the three keywords.
    String[] finals = {"#all", "extension", "restriction", getMessage("LAB_NONE")};
    finalField = new ComboTextFieldEx(false) {
      public boolean valueChanged(Object source, String value) {
        XsdElementDeclPanel.this.finalChanged(value.trim());
        return true;
      }
    };
    // Events are switched off while the list is loaded, so loading it does not reach finalChanged.
    finalField.setEnabledEvent(false);
    finalField.setList(finals);
    finalField.setEnabledEvent(true);
    finalPanel.add(finalField,c);
    valuePanel.add(finalPanel, c);

    c.gridx++;
    c.weightx = 1;
    valuePanel.add(new JLabel(getMessage("LAB_BLOCK")), c);
    c.gridx++;
    c.weightx = 2;
    c.gridwidth = GridBagConstraints.REMAINDER;
    JPanel blockPanel = new JPanel();
    blockPanel.setLayout(new GridLayout(1,3));
    // Block also allows substitution; none is last at index 4, matching setTreeNode's default
    // selection.
    String[] blocks = {"#all", "extension", "restriction", "substitution", getMessage("LAB_NONE")};
    blockField =  new ComboTextFieldEx(false) {
      public boolean valueChanged(Object source, String value) {
        XsdElementDeclPanel.this.blockChanged(value.trim());
        return true;
      }
    };
    blockField.setEnabledEvent(false);
    blockField.setList(blocks);
    blockField.setEnabledEvent(true);
    blockPanel.add(blockField, c);
    valuePanel.add(blockPanel, c);

    c.gridx = 0;
    c.gridy++;
    c.weightx = 1;
    c.gridwidth = 1;
    valuePanel.add(new JLabel(getMessage("LAB_FORM")), c);
    c.gridx++;
    c.weightx = 2;
    JPanel formPanel = new JPanel();
    formPanel.setLayout(new GridLayout(1,3));
    // none sits at index 2, the index reviewNamePanel and setTreeNode select when form is neither
    // keyword.
    String[] forms = {"qualified", "unqualified", getMessage("LAB_NONE")};
    formField = new ComboTextFieldEx(false) {
      public boolean valueChanged(Object source, String value) {
        XsdElementDeclPanel.this.formChanged(value.trim());
        return true;
      }
    };
    formField.setEnabledEvent(false);
    formField.setList(forms);
    formField.setEnabledEvent(true);
    formPanel.add(formField,c);
    valuePanel.add(formPanel,c);

    c.gridx++;
    c.weightx = 1;
    valuePanel.add(new JLabel(getMessage("LAB_SUBSTITUTION")), c);
    c.gridx++;
    c.weightx = 2;
    c.gridwidth = GridBagConstraints.REMAINDER;
    // No list is set here; reviewNamePanel fills it from the document's global elements, plus a
    // none entry, on every refresh.
    substitutionField = new ComboTextFieldEx(false) {
      public boolean valueChanged(Object source, String value) {
        XsdElementDeclPanel.this.substitutionChanged(value.trim());
        return true;
      }
    };
    substitutionField.setEnabledEvent(false);
    substitutionField.setEnabledEvent(true);
    valuePanel.add(substitutionField,c);

    add(valuePanel, gc);

    // Derivation Panel
    JPanel derivationPanel = new JPanel();
    // Both derivation rows are built here; setEnabled enables them only while modelOption[2] is
    // selected.
    derivationPanel.setLayout(new GridBagLayout());
    derivationPanel.setBorder(BorderFactory.createTitledBorder(getMessage("TL_ELE_DERIVATION")));

    c.gridx = 0;
    c.gridy++;
    c.weightx = 0;
    c.gridwidth = 1;
    JLabel derivationLabel1 = new JLabel(getMessage("LAB_DERIVATION"));
    derivationPanel.add(derivationLabel1,c);

    // Separate groups let one content button and one derivation button be selected at the same
    // time.
    ButtonGroup derivationGroup1 = new ButtonGroup();
    c.gridx++;
    c.weightx = 1;
    derivationOption1[0] = new JRadioButton("complexContent");
    derivationPanel.add(derivationOption1[0],c);

    c.gridx++;
    c.weightx = 1;
    derivationOption1[1] = new JRadioButton("simpleContent");
    derivationPanel.add(derivationOption1[1],c);
    ActionListener derivationListener1 = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        XsdElementDeclPanel.this.derivationChanged1(e);
      }
    };
    for (int i = 0; i < 2; i++) {
      derivationOption1[i].addActionListener(derivationListener1);
      derivationGroup1.add(derivationOption1[i]);
      derivationOption1[i].setFont(defaultFont);
    }

    c.gridx = 0;
    c.gridy++;
    c.weightx = 0;
    c.gridwidth = 1;
    JLabel derivationLabel2 = new JLabel(getMessage("LAB_REST_EXTN"));
    derivationPanel.add(derivationLabel2,c);

    ButtonGroup derivationGroup2 = new ButtonGroup();
    c.gridx++;
    c.weightx = 1;
    derivationOption2[0] = new JRadioButton("restriction");
    derivationPanel.add(derivationOption2[0],c);

    c.gridx++;
    c.weightx = 1;
    derivationOption2[1] = new JRadioButton("extension");
    derivationPanel.add(derivationOption2[1],c);
    ActionListener derivationListener2 = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        XsdElementDeclPanel.this.derivationChanged2(e);
      }
    };
    for (int i = 0; i < 2; i++) {
      derivationOption2[i].addActionListener(derivationListener2);
      derivationGroup2.add(derivationOption2[i]);
      derivationOption2[i].setFont(defaultFont);
    }

    add(derivationPanel, gc);

    // Result Panel
    gc.gridheight = 0;
    // gc.gridheight was set to 0 just above, which equals GridBagConstraints.REMAINDER, making the
    // result panel the last cell in its column.
    result = new XSDResultPanel(parentPanel);
    add(result, gc);
  }

  // Change to Data Type Decl Panel ( Top Button Click )
  void toDataTypeDeclPanel() {
    // Called by the top button's listener; the parent editor performs the switch.
    parentPanel.toDataTypeDeclPanel();
  }

  // Review Name Panel
  void reviewNamePanel(boolean mustdo) {
    // Refreshes the name, type, substitution and form widgets from the document and the current
    // node; it runs at the end of every structural change and of setTreeNode. showAttr is fixed at
    // true, so the type field and the value panel are shown on every call.
    boolean showAttr = true;

    typesField.setVisible(showAttr);
    namePanel.revalidate();
    typesField.getText();
    valuePanel.setVisible(showAttr);
    revalidate();

    String name;

    // Name ComboBox
    Vector vet = new Vector();
    ((XSDDocument) parentPanel.xsd).getExternalGlobalElement(vet);
    // The list holds the document's global element names. Events stay off until the text is set
    // below, so refilling does not run eleNameChanged.
    nameField.setEnabledEvent(false);
    nameField.setList(vet);
    XsdElementDeclNodeData data = (XsdElementDeclNodeData) node.getUserObject();

    // The name shown is the node's own name unless the node holds a reference that resolved to a
    // type node; then it is the referenced name with its namespace prefix from
    // getTyperefNameAdditionPrefix.
    if (data.getRef() == null) {
      name = data.getNodeName();
    }
    else {
      if( !data.getRef().isTypeNode() ){
        name = data.getNodeName();
      }else {
        name = ((XSDDocument) parentPanel.xsd).getTyperefNameAdditionPrefix(data.getNameSpapceRefNode(), data.getNameRefNode());
      }
    }
    nameField.setText(name);
    nameField.setEnabledEvent(true);

    // Data Type ComboBox
    Vector vectype = new Vector();
    ((XSDDocument) parentPanel.xsd).getExternalBuiltinDataType(vectype);
    ((XSDDocument) parentPanel.xsd).getExternalGlobalComplexType(vectype);
    ((XSDDocument) parentPanel.xsd).getExternalGlobalSimpleType(vectype);
    typesField.setEnabledEvent(false);
    // The none label goes last; eleTypeChanged turns that text back into a null type.
    vectype.addElement(getMessage("LAB_NONE"));
    typesField.setList(vectype);

    XsdTypeRef typeref = data.getTypeAttr();

    // A type that is present but not resolved to a type node leaves the field text as it already
    // was; only a missing type shows none.
    if( typeref != null) {
      if( typeref.isTypeNode() ) {
        name = ((XSDDocument) parentPanel.xsd).getTyperefNameAdditionPrefix(typeref.getXsdDecl().getNameSpace(), typeref.getNodeString());
        typesField.setText(name);
      }
    }else {
      typesField.setText(getMessage("LAB_NONE"));
    }
    typesField.setEnabledEvent(true);


    // Substitution ComboBOx
    Vector vecsubstitution = new Vector();
    ((XSDDocument) parentPanel.xsd).getExternalGlobalElement(vecsubstitution);
    substitutionField.setEnabledEvent(false);
    vecsubstitution.addElement(getMessage("LAB_NONE"));
    substitutionField.setList(vecsubstitution);

    XsdTypeRef subname = data.getSubtitutionGroup();

    // A missing substitution group shows empty text rather than the none entry that ends the list.
    if (subname != null) {
      if( subname.isTypeNode() ) {
        name = ((XSDDocument) parentPanel.xsd).getTyperefNameAdditionPrefix(subname.getXsdDecl().getNameSpace(), subname.getNodeString());
        substitutionField.setText(name);
      }
    }else {
      substitutionField.setText("");
    }
    substitutionField.setEnabledEvent(true);

    // Form ComboBox
    if (data.getForm() != null) {
      // Index order follows the forms list from init: 0 qualified, 1 unqualified, 2 none for any
      // other text. A null form skips this block and keeps the selection setTreeNode already made.
      String form = data.getForm();
      if(form.equals("qualified")){
        formField.setSelectedIndex(0);
      }else if (form.equals("unqualified")){
        formField.setSelectedIndex(1);
      }else {
        formField.setSelectedIndex(2);
      }
    }

  }


// Element Reference ///////////////////////////////////////////////////////
  // Change radio button option for element reference
  void eleOptionChanged(JRadioButton eleOpt) {
    // Reacts to a kind button: global or local clears any reference, while reference resolves the
    // name text to a global element. On success the common refresh chain runs; a failed reference
    // shows an error and reverts the button without touching the data.
    if (!eleOpt.isSelected()) {
      return;
    }

    XsdElementDeclNodeData data = (XsdElementDeclNodeData) node.getUserObject();

    int type = 0;
    if (eleOpt == eleOption[0]) {
      data.setRef(null);

    }

    else if (eleOpt == eleOption[1]) {
      data.setRef(null);

      // element change 'elemref' to 'elemdecl' should be change modeloption to simple//
      modelOption[0].setSelected(true);
      // setSelected does not fire ActionListener, so modelChanged is called directly to rebuild
      // the node as a simple element.
      modelChanged(modelOption[0]);
    }

    else if (eleOpt == eleOption[2]) {
      // An existing reference object is passed to findTypeReference for reuse; otherwise the
      // three-argument form supplies a new one. The name field's current text is what gets
      // resolved.
      XSDDocument xsd = (XSDDocument) parentPanel.xsd;
      XsdTypeRef eleref = data.getRef();
      if (eleref != null) {
        xsd.findTypeReference(eleref, nameField.getText(), XDeclNodeData.XSD_ELEMENT_DECL, XSDDecl.XSD_REF, true);
      }
      else {
        eleref = xsd.findTypeReference(nameField.getText(), XDeclNodeData.XSD_ELEMENT_DECL, XSDDecl.XSD_REF, true);
      }

      // A null or unresolved result leaves the data as it is; the kind button goes back to global
      // when the parent prints as schema, else to local. This setSelected call fires no listener,
      // so no handler runs again.
      if( eleref == null || !eleref.isTypeNode() ){
        JOptionPane.showMessageDialog(parentPanel, getMessage("INVALID_REF", nameField.getText()));
        if( node.getParent().toString() == "schema" ){
          eleOption[0].setSelected(true);  // tekitou
        }else{
          eleOption[1].setSelected(true);  // tekitou
        }
        return;
      }

      // A reference replaces inline content and the type attribute, so both are dropped before
      // storing it. The simple model button is only selected, not handled, so modelChanged does
      // not run here.
      removeChildNode(node);
      data.setTypeAttr(null);

      data.setRef(eleref);
      modelOption[0].setSelected(true);

    }
    // setEnabled runs after all selections are final, because it decides enabling from them.
    setEnabled();

    nodeChanged();
    // Structure change is reported after nodeChanged since children may have been removed or
    // replaced.
    nodeStructureChanged();

    // To Undo
    updateXsd();

    // reviewNamePanel then shows the resolved name, and viewResult runs last so the preview sees
    // the final data.
    reviewNamePanel(false);

    viewResult();
  }

  //Change Model Option ==>  Simple, Complex, Complex->Derivation
  void modelChanged(JRadioButton modelOpt) {
    // Rebuilds the element for the chosen content model. Every branch first removes the node's
    // children, so switching models discards whatever was under the element before. The tail then
    // refreshes enabling, tree views, undo state, combos and the preview.
    if (!modelOpt.isSelected()) {
      return;
    }

    XsdElementDeclNodeData data = (XsdElementDeclNodeData)node.getUserObject();

    DefaultMutableTreeNode complexTreeNode = null;
    DefaultMutableTreeNode mgsTreeNode = null;
    DefaultMutableTreeNode eleTreeNode = null;
    DefaultMutableTreeNode modelTreeNode = null;
    DefaultMutableTreeNode deriTreeNode=null;
    XDeclNodeData complexNode = null;
    XDeclNodeData mgsNode = null;
    XDeclNodeData eleNode = null;
    XDeclNodeData modelNode = null;
    XDeclNodeData deriNode=null;
    int type=0;

    // Simple: no children and a type attribute reset to the schema prefix plus string, reusing the
    // existing type reference object when there is one.
    if (modelOpt == modelOption[0]) {
      // Element :: Simple
      setEnabledDerivation(false);
      removeChildNode(node);

      XsdTypeRef eletype = data.getTypeAttr();
      XSDDocument xsd = (XSDDocument) parentPanel.xsd;
      String defaultTypeName = xsd.getSchemaPrefix(true)+"string";
      if (eletype != null) {
        xsd.findTypeReference(eletype, defaultTypeName, XDeclNodeData.XSD_ELEMENT_DECL, XSDDecl.XSD_TYPE, true);
      }
      else {
        eletype = xsd.findTypeReference(defaultTypeName, XDeclNodeData.XSD_ELEMENT_DECL, XSDDecl.XSD_TYPE, true);
      }
      data.setTypeAttr(eletype);
      typesField.setEnabledEvent(false);
      // The type text is shown only when the lookup resolved to a type node; events are off so
      // setting it does not call eleTypeChanged.
      if( eletype.isTypeNode() ){
        typesField.setText(defaultTypeName);
      }
      typesField.setEnabledEvent(true);

    }else if (modelOpt == modelOption[1]) {
      // Element :: Complex
      setEnabledDerivation(false);
      // Complex: ref and type are cleared because the new complexType child defines the content.
      // It gets a sequence holding one new element named by getNewDefaultNodeName and typed as
      // string when that type is found.
      data.setRef(null);
      data.setTypeAttr(null);
      removeChildNode(node);

      complexNode = new ComplexTypeNodeData();
      complexTreeNode = new DefaultMutableTreeNode(complexNode);
      if (complexTreeNode != null) {
        node.add(complexTreeNode);
        mgsNode = new MgsDeclNodeData("sequence");
        mgsTreeNode = new DefaultMutableTreeNode(mgsNode);
        if (mgsTreeNode != null) {
          complexTreeNode.add(mgsTreeNode);
          eleNode = new XsdElementDeclNodeData(parentPanel.getNewDefaultNodeName(XDeclNodeData.XSD_ELEMENT_DECL));
          String defaultTypeName = ((XSDDocument) parentPanel.xsd).getSchemaPrefix(true)+"string";
          XsdTypeRef deftype = ((XSDDocument) parentPanel.xsd).findTypeReference(defaultTypeName, XDeclNodeData.XSD_ELEMENT_DECL, XSDDecl.XSD_TYPE, true);

          if( deftype != null){
            ((XsdElementDeclNodeData)eleNode).setTypeAttr(deftype);
          }

          eleTreeNode = new DefaultMutableTreeNode(eleNode);

          if (eleTreeNode != null) {
            mgsTreeNode.add(eleTreeNode);
          }
        }
      }
    }else if (modelOpt == modelOption[2]) {
      // element -> Complex-> Derivation
      setEnabledDerivation(true);
      // Derivation: builds complexType, then complexContent, then restriction, and selects the
      // matching complexContent and restriction buttons. Those setSelected calls fire no
      // ActionListener, so derivationChanged1 and derivationChanged2 do not rebuild the new
      // subtree.
      data.setTypeAttr(null);
      data.setRef(null);
      removeChildNode(node);
      complexNode = new ComplexTypeNodeData();
      complexTreeNode = new DefaultMutableTreeNode(complexNode);
      if( complexTreeNode != null){
        node.add(complexTreeNode);
        modelNode = new ContentModelNodeData(ContentModel.COMPLEX_CONTENT,"complexContent");
        modelTreeNode = new DefaultMutableTreeNode(modelNode);
        if(modelTreeNode != null){
          complexTreeNode.add(modelTreeNode);

          //model->restriction
          deriNode = new DerivationNodeData(Derivation.RESTRICTION,"restriction");
          deriTreeNode = new DefaultMutableTreeNode(deriNode);
          if(deriTreeNode != null){
            modelTreeNode.add(deriTreeNode);
          }
        }
        // Derivation Option2 Selected Default "restriction"
        derivationOption2[0].setSelected(true);
      }

      // Derivation Option1 Selected Default "complexContent"
      derivationOption1[0].setSelected(true);
    }
    setEnabled();

    nodeChanged();
    nodeStructureChanged();

    // To Undo
    updateXsd();

    reviewNamePanel(false);

    viewResult();
  }

  // Name Change
  void eleNameChanged(String value) {

    // Applies a typed name. In reference mode the text must resolve to a global element; otherwise
    // it must be a valid XML name not already used by a sibling element. Any rejection shows a
    // dialog, restores the previous text and returns before data, undo state or preview change.
    XsdElementDeclNodeData data = (XsdElementDeclNodeData) node.getUserObject();

    // s holds the stored name, used to detect unchanged edits and to restore the field after a
    // rejection.
    String s = data.getNodeName();

    if( eleOption[2].isSelected() ){
      XSDDocument xsd = (XSDDocument) parentPanel.xsd;
      XsdTypeRef eleref = null;

      // Element Reference

      eleref = xsd.findTypeReference(nameField.getText(), XDeclNodeData.XSD_ELEMENT_DECL, XSDDecl.XSD_REF, true);
      // On failure the field gets back the prefixed name of the reference still stored in data, as
      // reviewNamePanel would show it.
      if( eleref == null || !eleref.isTypeNode() ){
        JOptionPane.showMessageDialog(parentPanel, getMessage("INVALID_REF", nameField.getText()));
        s = ((XSDDocument) parentPanel.xsd).getTyperefNameAdditionPrefix(data.getNameSpapceRefNode(), data.getNameRefNode());
        nameField.setText(s);
        return;
      }
      // In reference mode the reference is resolved again even when the text did not change.
      data.setRef(eleref);
      nameChangedTo(XSDDocument.getValueOnly(value));
      updateXsd();
      viewResult();
    }else{
      // Example: stored name item and field text item returns without any change; only a different
      // name goes through the two checks below.
      if ((!s.equals(value))) {
        if (!XmlNames.isName(value)) {

          // invalid
          JOptionPane.showMessageDialog(parentPanel, getMessage("INVALID_NAME", value));
          nameField.setText(s);
          return;

        }else if (parentPanel.hasNameWithoutSelectSameParent(XDeclNodeData.XSD_ELEMENT_DECL, value)) {

          JOptionPane.showMessageDialog(parentPanel.getFrame(), getMessage("DOUBLE_NAME",new Object[]{value}));
          nameField.setText(s);
          return;

        }else{

          nameChangedTo(XSDDocument.getValueOnly(value));
          updateXsd();
          viewResult();
        }
      }
    }
  }

  // Remove Child Nodes from Element Node
  void removeChildNode(DefaultMutableTreeNode node) {

    // Empties the given node; the parameter shadows the node field, so callers pick the subtree.
    // The child count is read once and the first child is removed on each pass, so n passes remove
    // all n children while indexes shift. Example: three children mean three passes, each taking
    // the then-first child.
    int n = node.getChildCount();
    DefaultMutableTreeNode node1 = null;
    for (int i = 0; i < n;  i++) {
      try {
        node1 = (DefaultMutableTreeNode) node.getFirstChild();
      }
      catch (Exception e) {}
      parentPanel.removeDeclNode(node1, false);
    }
  }

  // Change Derivation Option 1 ==> complexContent or simpleContent
  void derivationChanged1(ActionEvent e) {
    // Switches the complexType's content model between complexContent and simpleContent. The
    // complexType is the element's first valid child; its old content model is dropped and a new
    // one is added carrying the derivation chosen in derivationOption2.
    JRadioButton derivationOpt = (JRadioButton)e.getSource();
    if( !derivationOpt.isSelected() ) {
      return;
    }

    DefaultMutableTreeNode complexModelNode = null;
    DefaultMutableTreeNode contenModelNode = null;
    DefaultMutableTreeNode deriTreeNode = null;
    XDeclNodeData contenModel = null;
    XDeclNodeData derivationNode = null;
    XsdElementDeclNodeData data = (XsdElementDeclNodeData)node.getUserObject();

    try {
      complexModelNode = getValidFirstChild(node);
    }
    catch (Exception e1) {}

    if( complexModelNode != null) {
      Object data1 = complexModelNode.getUserObject();
      if( data1 instanceof ComplexTypeNodeData) {

      }
    }
    // Re-clicking the content kind the complexType already has keeps its children.
    DefaultMutableTreeNode cm = (complexModelNode == null) ? null : getValidFirstChild(complexModelNode);
    // Example: the tree holds simpleContent and the simpleContent button is clicked, so the types
    // match and the method returns; clicking complexContent instead falls through and rebuilds.
    if (cm != null && cm.getUserObject() instanceof ContentModelNodeData
        && ((ContentModelNodeData)cm.getUserObject()).getType() == (derivationOpt == derivationOption1[0] ? ContentModel.COMPLEX_CONTENT : ContentModel.SIMPLE_CONTENT)) {
      return;
    }

    // complexContent
    if (derivationOpt == derivationOption1[0]) {
      // All children of the complexType go, including the old derivation and anything under it,
      // before the new content model is attached.
      removeChildNode(complexModelNode);
      contenModel = new ContentModelNodeData(ContentModel.COMPLEX_CONTENT, "complexContent");
      contenModelNode = new DefaultMutableTreeNode(contenModel);
      if( contenModelNode != null) {
        complexModelNode.add(contenModelNode);
      }
    }
    // simpleContent
    else if (derivationOpt == derivationOption1[1]) {
      removeChildNode(complexModelNode);
      contenModel = new ContentModelNodeData(ContentModel.SIMPLE_CONTENT, "simpleContent");
      contenModelNode = new DefaultMutableTreeNode(contenModel);
      if( contenModelNode != null) {
        complexModelNode.add(contenModelNode);
      }
    }

    // ContentModel : restriction or extension
    if (derivationOpt == derivationOption1[0] || derivationOpt == derivationOption1[1]) {

      // The new content model gets a restriction or extension child matching derivationOption2; if
      // neither button is selected it stays empty.
      if( contenModelNode != null) {
        // Restriction
        if (derivationOption2[0].isSelected()) {
          // model->restriction
          derivationNode = new DerivationNodeData(Derivation.RESTRICTION, "restriction");
          deriTreeNode = new DefaultMutableTreeNode(derivationNode);
          if( deriTreeNode != null) {
            contenModelNode.add(deriTreeNode);
          }
        }
        // Extension
        else if (derivationOption2[1].isSelected()) {
          // model->extension
          derivationNode = new DerivationNodeData(Derivation.EXTENSION, "extension");
          deriTreeNode = new DefaultMutableTreeNode(derivationNode);
          if( deriTreeNode != null) {
            contenModelNode.add(deriTreeNode);
          }
        }
      }
    }

    setEnabled();

    nodeChanged();

    nodeStructureChanged();

    // To Undo
    updateXsd();
    reviewNamePanel(true);
    viewResult();

  }

  // ChangeDrivationOption 2 ==> Reatriction or Extension
  void derivationChanged2(ActionEvent e) {
    // Switches the derivation under the content model between restriction and extension. It walks
    // element, complexType, content model; the swap replaces every child of the content model with
    // one new derivation node, so anything defined under the old derivation is lost.
    JRadioButton derivationOpt = (JRadioButton)e.getSource();
    if( !derivationOpt.isSelected() ) {
      return;
    }

    DefaultMutableTreeNode complexModelNode = null;
    DefaultMutableTreeNode contenModelNode = null;
    DefaultMutableTreeNode deriTreeNode = null;
    XDeclNodeData contenModel = null;
    XDeclNodeData derivationNode = null;
    XsdElementDeclNodeData data = (XsdElementDeclNodeData)node.getUserObject();

    try {
      complexModelNode = getValidFirstChild(node);
    }
    catch (Exception e1) {}

    // Complex
    if( complexModelNode != null) {
      // The walk goes one level deeper only when the first child is a ComplexTypeNodeData;
      // otherwise contenModelNode stays null.
      Object data1 = complexModelNode.getUserObject();
      if( data1 instanceof ComplexTypeNodeData) {

        try {
          contenModelNode = getValidFirstChild(complexModelNode);
        }
        catch (Exception e1) {}

        // content model
        if( contenModelNode != null) {
          Object data2 = contenModelNode.getUserObject();
          if( data2 instanceof ContentModelNodeData) {

          }
        }
      }
    }
    // Re-clicking the derivation the content model already has keeps its children.
    DefaultMutableTreeNode deri = (contenModelNode == null) ? null : getValidFirstChild(contenModelNode);
    // Example: the content model already holds restriction and restriction is clicked, so nothing
    // is rebuilt and the refresh chain is skipped.
    if (deri != null && deri.getUserObject() instanceof DerivationNodeData
        && ((DerivationNodeData)deri.getUserObject()).getType() == (derivationOpt == derivationOption2[0] ? Derivation.RESTRICTION : Derivation.EXTENSION)) {
      return;
    }

    // Restriction
    if (derivationOpt == derivationOption2[0]) {
      removeChildNode(contenModelNode);
      derivationNode = new DerivationNodeData(Derivation.RESTRICTION, "restriction");
      deriTreeNode = new DefaultMutableTreeNode(derivationNode);
      if( deriTreeNode != null) {
        contenModelNode.add(deriTreeNode);
      }
    }
    // Extension
    else if (derivationOpt == derivationOption2[1]) {
      removeChildNode(contenModelNode);
      derivationNode = new DerivationNodeData(Derivation.EXTENSION, "extension");
      deriTreeNode = new DefaultMutableTreeNode(derivationNode);
      if( deriTreeNode != null) {
        contenModelNode.add(deriTreeNode);
      }
    }

    setEnabled();

    nodeChanged();

    nodeStructureChanged();

    // To Undo
    updateXsd();

    reviewNamePanel(true);
    viewResult();

  }

  // Change Data Type Field
  void eleTypeChanged() {
    // Stores the chosen type: the none label clears it, other text is resolved as a type
    // reference, reusing the existing object when present. The node's children are untouched, so
    // only nodeChanged and the preview follow, without nodeStructureChanged.
    typesField.getSelectedIndex();
    String typeString = typesField.getText();
    XsdElementDeclNodeData data = (XsdElementDeclNodeData)node.getUserObject();
    if( typeString.equals(getMessage("LAB_NONE"))) {
      data.setTypeAttr(null);
    }else {
      XSDDocument xsd = (XSDDocument) parentPanel.xsd;
      XsdTypeRef eletype = data.getTypeAttr();
      if (eletype != null) {
        xsd.findTypeReference(eletype, typeString, XDeclNodeData.XSD_ELEMENT_DECL, XSDDecl.XSD_TYPE, true);
      }
      else {
        eletype = xsd.findTypeReference(typeString, XDeclNodeData.XSD_ELEMENT_DECL, XSDDecl.XSD_TYPE, true);
      }
      data.setTypeAttr(eletype);
    }

    this.revalidate();
    nodeChanged();

    viewResult();
  }

  void valueTypeChanged(ActionEvent e) {
  }

  // Change Value Default or Fixed Field
  void valueDefTypeChanged(ActionEvent e) {

    // Moves the current value text between default and fixed when an option is picked. Example:
    // text 5 with Fixed gives fixed 5 and default null; none clears both. Empty text returns
    // before any change, so an option picked with an empty field takes effect later through
    // eleValueChanged.
    JRadioButton valueOpt = (JRadioButton)e.getSource();
    String value = valueField.getText();
    if( valueOpt.isSelected() ) {

      XsdElementDeclNodeData data = (XsdElementDeclNodeData) node.getUserObject();
      if( data == null) {
        return;
      }

      if (value == null || value.equals("")) {
        return;
      }

      if (valueOpt == valueDefOption[0]) {

        // Default
        data.setDefault(value);
        data.setFixed(null);

      }
      else if (valueOpt == valueDefOption[1]) {

        // Fixed
        data.setFixed(value);
        data.setDefault(null);
      }
      else if (valueOpt == valueDefOption[2]) {

        data.setDefault(null);
        data.setFixed(null);
      }

      nodeChanged();
      viewResult();
    }
  }

  // Change Value TextField
  void eleValueChanged(String value) {

    // Stores edited value text under whichever option is selected. Empty text clears both default
    // and fixed whatever the option; with none selected both are cleared too, and with no option
    // selected they are left unchanged.
    XsdElementDeclNodeData data = (XsdElementDeclNodeData) node.getUserObject();
    if( data == null) {
      return;
    }

    if (value == null || value.equals("")) {
      data.setDefault(null);
      data.setFixed(null);

    }else {
      if(valueDefOption[2].isSelected() ){
        data.setDefault(null);
        data.setFixed(null);
      }else{
        // if option is "default"
        if (valueDefOption[0].isSelected()) {

          // Default
          data.setDefault(value);
          data.setFixed(null);
        }
        // if option is "fixed"
        else if (valueDefOption[1].isSelected()) {

          // Fixed
          data.setDefault(null);
          data.setFixed(value);

        }

      }
    }

    nodeChanged();
    viewResult();
  }


  // Change Form Value
  void formChanged(String value) {

    // Only qualified or unqualified are stored; the none label or any other text stores null.
    XsdElementDeclNodeData data = (XsdElementDeclNodeData) node.getUserObject();

    if (data != null) {
      if (value.equals("qualified") || value.equals("unqualified")){
        data.setForm(value);
      }else {
        data.setForm(null);   // none
      }
      nodeChanged();
      viewResult();
    }

  }

  // Change Abstract Value
  void abstractChanged(ActionEvent e) {

    // Stores abstract as the text true or false, the form setTreeNode later compares with equals.
    JRadioButton abstractOpt = (JRadioButton)e.getSource();

    if( abstractOpt.isSelected() ) {

      XsdElementDeclNodeData data = (XsdElementDeclNodeData) node.getUserObject();

      if (abstractOpt == abstractOption[0])  data.setAbstract("true");
      else if (abstractOpt == abstractOption[1])    data.setAbstract("false");

      nodeChanged();
      viewResult();
    }

  }

  // Chang Nillable Value
  void nillChanged(ActionEvent e) {

    // Stores nillable as the text true or false, read back the same way by setTreeNode.
    JRadioButton nillOpt = (JRadioButton)e.getSource();

    if( nillOpt.isSelected() ) {

      XsdElementDeclNodeData data = (XsdElementDeclNodeData) node.getUserObject();

      if (nillOpt == nillOption[0])  data.setNillable("true");
      else if (nillOpt == nillOption[1])    data.setNillable("false");

      nodeChanged();
      viewResult();
    }

  }


  // Change Final Value
  void finalChanged(String value) {

    // Only #all, extension or restriction are stored; the none label, the last list entry, becomes
    // null.
    XsdElementDeclNodeData data = (XsdElementDeclNodeData) node.getUserObject();

    if (data != null) {
      if (value.equals("#all") || value.equals("extension") || value.equals("restriction")){
        data.setFinal(value);
      }else {
        data.setFinal(null);
      }
      nodeChanged();
      viewResult();
    }

  }

  // Change Block Value
  void blockChanged(String value) {

    // Same scheme as finalChanged, with substitution as a fourth allowed keyword.
    XsdElementDeclNodeData data = (XsdElementDeclNodeData) node.getUserObject();

    if (data != null) {
      if (value.equals("#all") || value.equals("extension") || value.equals("restriction") || value.equals("substitution")){
        data.setBlock(value);
      }else {
        data.setBlock(null);
      }
      nodeChanged();
      viewResult();
    }

  }

  // Change its Substitution Value
  void substitutionChanged(String value) {
    // Resolves the chosen text as an element reference for substitutionGroup. The value parameter
    // is not read; the field text decides. The none label clears the group, and an existing
    // reference object is passed to findTypeReference for reuse.
    XsdElementDeclNodeData data = (XsdElementDeclNodeData) node.getUserObject();

    substitutionField.getSelectedIndex();
    String typeString = substitutionField.getText();
    if( typeString.equals(getMessage("LAB_NONE"))) {
      data.setSubtitutionGroup(null);
    }else {
      XSDDocument xsd = (XSDDocument)parentPanel.xsd;

      XsdTypeRef subtype = data.getSubtitutionGroup();
      if( subtype != null) {
        xsd.findTypeReference(subtype, typeString, XDeclNodeData.XSD_ELEMENT_DECL, XSDDecl.XSD_REF, true);
      }else {
        subtype = xsd.findTypeReference(typeString, XDeclNodeData.XSD_ELEMENT_DECL, XSDDecl.XSD_REF, true);
      }
      data.setSubtitutionGroup(subtype);
    }

    this.revalidate();
    nodeChanged();

    viewResult();
  }

  // Set Minimum Count
  void minChanged(String value) {
    // Updates minOccurs from the trimmed field text; empty text clears it.
    XsdElementDeclNodeData data = (XsdElementDeclNodeData) node.getUserObject();
    // s is the stored value before this edit, put back into the field when the text is rejected.
    String s = data.getMinOccurs();

    if (data != null) {
      if (value.equals("")) {
        data.setMinOccurs(null);
      }else {
        // The value -1 marks a failed parse, so any negative number, a non-number and a value beyond
        // int range are all rejected and the previous text is restored. An accepted value is stored in
        // canonical form; for example, "007" becomes "7".
        int mindata = -1;
        try {
          mindata = Integer.parseInt(value);
        }
        catch (Exception e) {}

        if (mindata < 0) {
          JOptionPane.showMessageDialog(parentPanel, getMessage("INVALID_SIZE"));
          minField.setText(s);
          return;

        }
        else {
          // The field is rewritten with the canonical number so it matches the stored text.
          data.setMinOccurs(Integer.toString(mindata));
          minField.setText(Integer.toString(mindata));
        }
      }
    }
    nodeChanged();
    viewResult();

  }

  // Set Maximum Count
    void maxChanged(String value) {

    // Updates maxOccurs: empty clears it, unbounded is stored as typed, anything else must parse
    // as a non-negative int. Example: 010 is stored and shown as 10, while -3 or abc brings back
    // the previous value after a dialog.
    XsdElementDeclNodeData data = (XsdElementDeclNodeData) node.getUserObject();
    String s = data.getMaxOccurs();

    if (data != null) {
      if (value.equals("")) {
        data.setMaxOccurs(null);

      }else if (!value.equals("unbounded")) {
        int maxdata = -1;
        try {
          maxdata = Integer.parseInt(value);
        }
        catch (Exception e) {}

        if (maxdata < 0) {
          JOptionPane.showMessageDialog(parentPanel, getMessage("INVALID_SIZE"));
          maxField.setText(s);
          return;
        }
        else {
          data.setMaxOccurs(Integer.toString(maxdata));
          maxField.setText(Integer.toString(maxdata));
        }
      }else {
        data.setMaxOccurs(value);
      }
    }
    nodeChanged();
    viewResult();
  }

  // Check Unbounded
    void checkChanged(String value) {

    // Writes the checkbox result into both data and maxField, so the text field shows unbounded or
    // 1 in step with the box.
    XsdElementDeclNodeData data = (XsdElementDeclNodeData) node.getUserObject();

    if (data != null) {
        data.setMaxOccurs(value);
        maxField.setText(value);
    }
    nodeChanged();
    viewResult();
  }

  // Review XSD Element Declartion
  void viewResult() {

    // createElementDecl builds the declaration from the current node; a null result shows empty
    // text.
    XsdElementDecl eledef1 = XSDEditorPanel.createElementDecl(null, node);

    String rs = (eledef1 == null) ? "" : eledef1.toString();

    result.viewResult(rs);

  }

  // Set Tree Data
  public void setTreeNode(DefaultMutableTreeNode node) {

    // Loads a node into the form. The node is stored first because every handler reads this.node,
    // and nothing else happens unless the user object is an XsdElementDeclNodeData. Selections use
    // setSelected, which fires no ActionListener, so loading never rebuilds the tree; the final
    // steps apply enabling, fill combos, apply locks and draw the preview.
    this.node = node;
    Object data = node.getUserObject();

    if (data instanceof XsdElementDeclNodeData) {

      // Name and type events stay off until the end of loading so setting their text does not
      // write back into the node.
      nameField.setEnabledEvent(false);
      typesField.setEnabledEvent(false);
      XsdElementDeclNodeData ele = (XsdElementDeclNodeData) data;

      // Element Option
      if( ele.getRef() != null ){
        // The kind comes from the data: any reference means ref; otherwise the parent printing as
        // schema means global, else local.
        eleOption[2].setSelected(true);  // ref
      }else{
        if( node.getParent().toString() == "schema" )
          eleOption[0].setSelected(true); // global
        else
          eleOption[1].setSelected(true); // local
      }

      nameField.setEnabled(true);
      // A top-level element can only be global; a nested one can be local or a reference, never
      // global.
      if( node.getParent().toString() == "schema" ){
        eleOption[0].setEnabled(true);   // global
        eleOption[1].setEnabled(false);  // local
        eleOption[2].setEnabled(false);  // ref
      }else{
        eleOption[0].setEnabled(false);  // global
        eleOption[1].setEnabled(true);   // local
        eleOption[2].setEnabled(true);   // ref
      }

      // Data Type
      ele.getTypeAttr();


      // Model Option (ComplexType etc)
      DefaultMutableTreeNode node1 = null;
      DefaultMutableTreeNode node2 = null;
      DefaultMutableTreeNode node3 = null;

        // Simple is the default, replaced below when the first valid child is a complexType: a
        // model group under it means complex, a content model means derivation, and the content
        // and derivation buttons then follow the nodes' types.
        modelOption[0].setSelected(true); // simple
        if( node.getChildCount() == 0 ){
          modelOption[0].setSelected(true); // simple
        }else{
          try {
            node1 = getValidFirstChild(node);
          }
          catch (Exception e) {}

          if( node1 != null) {
            Object data1 = node1.getUserObject();
            if( data1 instanceof ComplexTypeNodeData) {

              try {
                node2 = getValidFirstChild(node1);
              }
              catch (Exception e) {}

              // content model
              if( node2 != null) {
                data1 = node2.getUserObject();

                // Mgs
                if( data1 instanceof MgsDeclNodeData) {
                  modelOption[1].setSelected(true); // Complex

                // Model
                }else if( data1 instanceof ContentModelNodeData ) {
                  modelOption[2].setSelected(true); // Complex -> Derivation
                  ContentModelNodeData cmnode = (ContentModelNodeData)data1;
                  if( cmnode.getType() == ContentModel.COMPLEX_CONTENT) {
                    derivationOption1[0].setSelected(true); // complexContent
                  }else  if( cmnode.getType() == ContentModel.SIMPLE_CONTENT) {
                    derivationOption1[1].setSelected(true); // simpleContent
                  }

                  // content model
                  try {
                    node3 = getValidFirstChild(node2);
                  }
                  catch (Exception e) {}

                  // derivation
                  if( node3 != null) {
                    data1 = node3.getUserObject();
                    if( data1 instanceof DerivationNodeData) {
                      DerivationNodeData derinode = (DerivationNodeData)data1;
                      if( derinode.getType() == Derivation.RESTRICTION) {
                        derivationOption2[0].setSelected(true); // restriction
                      }else if(derinode.getType() == Derivation.EXTENSION) {
                        derivationOption2[1].setSelected(true); // extension
                      }
                    }
                  }
                }
              }
            }
          }
        }

      // Min-Max Count
      String min = ele.getMinOccurs();
      String max = ele.getMaxOccurs();

      // A missing min shows empty text.
      if( min != null && min != ""){
        minField.setText(min);
      }else{
        minField.setText("");
      }
      // The checkbox is cleared first so a previous node's unbounded state does not carry over; it
      // is set again only for unbounded.
      checkField.setSelected(false);
      if( max != null && max != ""){
        maxField.setText(max);
        if( max.equals("unbounded")) {
          checkField.setSelected(true);
        }
      }else{
        maxField.setText("");
      }

      // value Default/Fixed
      String sDefault = ele.getDefault();
      String fixed = ele.getFixed();
      // If both default and fixed are set, default wins and fixed is not shown.
      if( sDefault != null && sDefault != "")  {
        valueDefOption[0].setSelected(true);
        valueField.setText(sDefault);
      }else if( fixed != null && fixed != "") {
        valueDefOption[1].setSelected(true);
        valueField.setText(fixed);
      }else {
            valueDefOption[2].setSelected(true); // none
            valueField.setText("");
      }

      // final
      String sFinal = ele.getFinal();
      // The index must match the finals list built in init, where the none entry is last at index
      // 3. Events are off meanwhile, so showing the value does not store it back.
      finalField.setEnabledEvent(false);
      finalField.setSelectedIndex(3);  // none
      if( sFinal != null) {
        if( sFinal.equals("#all") ) {
          finalField.setSelectedIndex(0);
        }else if( sFinal.equals("extension") ) {
          finalField.setSelectedIndex(1);
        }else if( sFinal.equals("restriction") ) {
          finalField.setSelectedIndex(2);
        }
      }
      finalField.setEnabledEvent(true);

      // form
      String form = ele.getForm();
      // Index 2 is none in the forms list; a form other than the two keywords keeps it.
      formField.setSelectedIndex(2); // none
      if( form != null ){
        if( form.equals("qualified")) {
          formField.setSelectedIndex(0);
        }else if( form.equals("unqualified")) {
          formField.setSelectedIndex(1);
        }
      }

      // block
      String block = ele.getBlock();
      blockField.setEnabledEvent(false);
      // Index 4 is none in the blocks list, kept when block is null or any other text.
      blockField.setSelectedIndex(4); // none
      if( block != null) {
        if( block.equals("#all")) {
          blockField.setSelectedIndex(0);
        }else if( block.equals("extension")) {
          blockField.setSelectedIndex(1);
        }else if( block.equals("restriction")) {
          blockField.setSelectedIndex(2);
        }else if( block.equals("substitution")) {
          blockField.setSelectedIndex(3);
        }
      }
      blockField.setEnabledEvent(true);

      // abstract
      String sAbstract = ele.getAbstract();
      // Anything but the text true, null included, shows false.
      if( sAbstract != null && sAbstract.equals("true") )    abstractOption[0].setSelected(true);
      else                         abstractOption[1].setSelected(true);

      // nillable
      String nill = ele.getNillable();
      if( nill != null && nill.equals("true") )    nillOption[0].setSelected(true);
      else                         nillOption[1].setSelected(true);

      // setEnabled needs every radio state above to be set, since it decides from the selected
      // kind and model.
      setEnabled();

      reviewNamePanel(true);

      // For a declaration checkAlreadyUseDecl reports as in use, the name, reference kind,
      // derivation model and derivation buttons are locked after setEnabled, so this overrides its
      // choices.
      if( parentPanel.checkAlreadyUseDecl(node) ) {
        nameField.setEnabled(false);
        eleOption[2].setEnabled(false); // Reference fixed
        modelOption[2].setEnabled(false); // Complex -> Derivation fixed
        setEnabledDerivation(false);
      }

      nameField.setEnabledEvent(true);
      typesField.setEnabledEvent(true);

      viewResult();
    }
  }

  /**
   * Helpers that switch groups of controls on or off; setEnabled combines them per kind and model.
   */
  void setEnabledModel(boolean enabled) {
    modelOption[0].setEnabled(enabled);
    modelOption[1].setEnabled(enabled);
    modelOption[2].setEnabled(enabled);
  }

  void setEnabledType(boolean enabled) {
    typesField.setEnabled(enabled);
  }

  void setEnabledTimes(boolean enabled) {
    minField.setEnabled(enabled);
    maxField.setEnabled(enabled);
    checkField.setEnabled(enabled);
  }

  void setEnabledForm(boolean enabled) {
    formField.setEnabled(enabled);
  }

  void setEnabledBlock(boolean enabled) {
    blockField.setEnabled(enabled);
  }

  void setEnabledDerivation(boolean enabled) {
    derivationOption1[0].setEnabled(enabled);
    derivationOption1[1].setEnabled(enabled);
    derivationOption2[0].setEnabled(enabled);
    derivationOption2[1].setEnabled(enabled);
  }

  void setEnabledAbstract(boolean enabled) {
    abstractOption[0].setEnabled(enabled);
    abstractOption[1].setEnabled(enabled);
  }

  void setEnabledNill(boolean enabled) {
    nillOption[0].setEnabled(enabled);
    nillOption[1].setEnabled(enabled);
  }


  void setEnabledDefault(boolean enabled) {
    valueDefOption[0].setEnabled(enabled);
    valueDefOption[1].setEnabled(enabled);
    valueDefOption[2].setEnabled(enabled);
    valueField.setEnabled(enabled);
  }

  /**
   * Toggles final and substitution together; block has its own helper, setEnabledBlock.
   */
  void setEnabledFinalBlock(boolean enabled) {
    finalField.setEnabled(enabled);
    substitutionField.setEnabled(enabled);
  }


  /**
   * Derives control enabling from the selected model and kind. Type is editable only for a simple,
   * non-reference element, and then only when getChildNodeInvalid returns false for the
   * simple-type kind. The kind table follows XML Schema: occurs bounds only for local and
   * referenced elements, form only for local ones, abstract, final and substitutionGroup only for
   * global ones, and a reference keeps nothing but occurs.
   */
  void setEnabled() {

    if( modelOption[2].isSelected() ) {
      setEnabledDerivation(true);
      setEnabledType(false);
    }else {
      setEnabledDerivation(false);

      if( eleOption[2].isSelected() ){
        setEnabledType(false);
      }else if( modelOption[0].isSelected() ){
        boolean b = !parentPanel.getChildNodeInvalid(node, XDeclNodeData.XSD_SIMPLETYPE_DECL);
        setEnabledType(b);
      }else{
        setEnabledType(false);
      }
    }

    if( eleOption[0].isSelected() ){
      // Global
      setEnabledModel(true);
      setEnabledTimes(false);
      setEnabledDefault(true);
      setEnabledForm(false);
      setEnabledAbstract(true);
      setEnabledNill(true);
      setEnabledFinalBlock(true);
      setEnabledBlock(true);
    }else if( eleOption[1].isSelected() ){
      // Local
      setEnabledModel(true);
      setEnabledTimes(true);
      setEnabledDefault(true);
      setEnabledForm(true);
      setEnabledAbstract(false);
      setEnabledNill(true);
      setEnabledFinalBlock(false);
      setEnabledBlock(true);
    }else if( eleOption[2].isSelected() ){
      // Reference
      setEnabledModel(false);
      setEnabledTimes(true);
      setEnabledDefault(false);
      setEnabledForm(false);
      setEnabledAbstract(false);
      setEnabledNill(false);
      setEnabledFinalBlock(false);
      setEnabledBlock(false);
    }
  }

  /**
   * Accepts a letter followed by letters, digits or underscores. Examples: a1_b passes, while 1a,
   * a-b, empty text and null fail.
   */
  boolean isName(String s) {
    if (s == null) return false;
    int n = s.length();
    if (n < 1) return false;
    char c;
    c = s.charAt(0);
    if (!Character.isLetter(c)) return false;
    for (int i = 1; i < n;  i++) {
      c = s.charAt(i);
      if (!Character.isLetterOrDigit(c)) {
        if (c != '_') {
          return false;
        }
      }
    }
    return true;
  }

}
