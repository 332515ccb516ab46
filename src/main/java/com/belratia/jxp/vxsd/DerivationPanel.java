/*
 * Edits a derivation tree node: its mode, chosen with two radio buttons, and its base type, typed
 * or picked in a combo field whose list depends on the parent node. init builds the form once.
 * setTreeNode loads a DerivationNodeData into the form, and modeChanged and baseNameChanged write
 * user changes back to that data, notify the tree and refresh the preview. The preview text comes
 * from XSDEditorPanel.createDerivation on the current node. Switching the mode removes every child
 * of the derivation node before the new mode is set.
 */
package com.belratia.jxp.vxsd;

import com.belratia.common.gui.ComboTextFieldEx;
import com.belratia.jxp.xsd.ContentModel;
import com.belratia.jxp.xsd.Derivation;
import com.belratia.jxp.xsd.XSDDecl;
import com.belratia.jxp.xsd.XSDDocument;
import com.belratia.jxp.xsd.XsdTypeRef;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.tree.DefaultMutableTreeNode;

class DerivationPanel extends XsdContentsEditPanel {
  private JPanel deriPanel;
  /**
   * Index 0 is restriction and index 1 is extension; modeChanged, setTreeNode and enabledRadioBtn
   * all depend on that order.
   */
  private JRadioButton[] modeOption = new JRadioButton[2];
  private JPanel basePanel;
  private ComboTextFieldEx baseField;
  private XSDResultPanel result;
  
  public void init(XSDEditorPanel parentPanel) {
    this.parentPanel = parentPanel;
    GridBagConstraints gc = new GridBagConstraints();
    gc.gridy = 0;
    gc.gridx = 0;
    gc.fill = GridBagConstraints.BOTH;
    gc.weightx=1;
    gc.insets = new Insets(2,2,2,2);
    setLayout(new GridBagLayout());

    if (parentPanel.getExtendEnabled()) {
        // No action
    }

    GridBagConstraints c = new GridBagConstraints();
    c.gridy=0;
    c.gridx=0;
    c.gridheight=1;
    c.gridwidth=1;
    c.insets = new Insets(2,2,2,2);
    c.fill = GridBagConstraints.BOTH;
    
    Font defaultFont = getDefaultFont();

    deriPanel = new JPanel();
    deriPanel.setLayout(new GridBagLayout()); 
    deriPanel.setOpaque(true);
    deriPanel.setBorder(
	BorderFactory.createTitledBorder(getMessage("TL_DERIVATIONINFO")));
    c.gridy = 0;
    c.gridx=0;
    c.weightx=0.0d;
    c.gridwidth=1;
    deriPanel.add(new JLabel(getMessage("LAB_DERIVATION")), c);
    c.gridx=1;
    c.gridy=0;
    c.weightx=1.0d;
    c.gridwidth=GridBagConstraints.REMAINDER;
    ButtonGroup modelGroup = new ButtonGroup();
    modeOption[0] = new JRadioButton(getMessage("LAB_RESTRICTION"));
    deriPanel.add(modeOption[0], c);
    c.gridy++; 
    modeOption[1] = new JRadioButton(getMessage("LAB_EXTENSION"));
    deriPanel.add(modeOption[1], c);
    ActionListener modeListener = new ActionListener() {
	  public void actionPerformed( ActionEvent e ) {
	      modeChanged((JRadioButton)e.getSource());
	  }
    };
    for (int i = 0 ; i < modeOption.length; i++) {
	modeOption[i].addActionListener(modeListener);
	modelGroup.add(modeOption[i]);
	modeOption[i].setFont(defaultFont);
    }
    add(deriPanel, gc);

    // Base Type 
    gc.gridy++;
    basePanel = new JPanel();
    basePanel.setLayout(new GridBagLayout()); 
    basePanel.setOpaque(true);
    basePanel.setBorder(
	BorderFactory.createTitledBorder(getMessage("TL_BASEDATATYPE")));
    c.gridx=0;
    c.gridy++;
    c.weightx=0.0d;
    c.gridwidth=1;
    basePanel.add(new JLabel(getMessage("LAB_BASETYPE")), c);
    c.gridx++;
    c.weightx=1.0d;
    c.gridwidth=GridBagConstraints.REMAINDER;
    JPanel baseFieldPanel = new JPanel();
    baseFieldPanel.setLayout(new GridLayout(1, 2));
    // A non-null edit is trimmed and passed to baseNameChanged, and a null value is ignored; true
    // is returned in both cases.
    baseField = new ComboTextFieldEx(false) {
	    public boolean valueChanged(Object source, String value) {
		if (value != null)
		    baseNameChanged(value.trim());
		return true;
	    }
    };
    baseFieldPanel.add(baseField, c);
    basePanel.add(baseFieldPanel, c);
    add(basePanel, gc);

    gc.gridy++;
    gc.gridwidth=GridBagConstraints.REMAINDER;
    gc.gridheight=GridBagConstraints.REMAINDER;
    gc.weighty = 1.0d;
    gc.weightx = 1.0d;
    result = new XSDResultPanel(parentPanel);
    add(result, gc);
  }

  /**
   * Base candidates come from the parent node. Complex content offers global complex types, while
   * simple content or a simpleType parent offers built-in and global simple types. Any other
   * parent offers none. The "none" label is always appended last, so the list is never empty.
   */
  void reviewNamePanel() {
	boolean showAttr = true ;
	deriPanel.setVisible(showAttr);
	basePanel.setVisible(showAttr);
	deriPanel.revalidate();
	revalidate();
	
	// Set Base Type List
	Vector vet = new Vector();
	DefaultMutableTreeNode parentNode = null;
	try {
	    parentNode = (DefaultMutableTreeNode)node.getParent();
	} catch (Exception e) {}
	if (parentNode != null) {
	    Object parentData = parentNode.getUserObject();
	    if (parentData instanceof ContentModelNodeData) {
		ContentModelNodeData cmdata = (ContentModelNodeData)parentData;
		if (cmdata.getType() == ContentModel.COMPLEX_CONTENT) {
		    ((XSDDocument)parentPanel.xsd).getExternalGlobalComplexType(vet);
		} else if (cmdata.getType() == ContentModel.SIMPLE_CONTENT){
		    ((XSDDocument)parentPanel.xsd).getExternalBuiltinDataType(vet);
		    ((XSDDocument)parentPanel.xsd).getExternalGlobalSimpleType(vet);
		}
	    } else if (parentData instanceof SimpleTypeNodeData) {
		((XSDDocument)parentPanel.xsd).getExternalBuiltinDataType(vet);
		((XSDDocument)parentPanel.xsd).getExternalGlobalSimpleType(vet); 
	    }

	}
	vet.addElement(getMessage("LAB_NONE"));
	// Events from baseField are switched off while the list and text are filled from the node
	// data, and switched back on at the end of this method.
	baseField.setEnabledEvent(false);
        baseField.setList(vet);
	DerivationNodeData data = (DerivationNodeData)node.getUserObject();
	if (data != null) {
		XsdTypeRef typeref = data.getBase();
		// A null base shows the "none" label; a base that is not a type node leaves the field text
		// as it was.
		if (typeref != null) {
		    if (typeref.isTypeNode()) {
			String name = 
			    ((XSDDocument)parentPanel.xsd).getTyperefNameAdditionPrefix(
				typeref.getXsdDecl().getNameSpace(),
				typeref.getNodeString());
			baseField.setText(name);
		    }
		} else
		    baseField.setText(getMessage("LAB_NONE"));
	}
	baseField.setEnabledEvent(true);
  }

  /**
   * Returning when the clicked mode already matches the stored type keeps a repeated click from
   * discarding the node's children.
   */
  void modeChanged(JRadioButton modeOpt) {
    if (modeOpt.isSelected() == false)
      return;
    DerivationNodeData data = (DerivationNodeData)node.getUserObject();
    if ((modeOpt == modeOption[0] && data.getType() == Derivation.RESTRICTION)
	|| (modeOpt == modeOption[1] && data.getType() == Derivation.EXTENSION))
      return;
    DefaultMutableTreeNode complexTreeNode = null;
    XDeclNodeData complexNode = null;
    int type = 0;
    if (modeOpt == modeOption[0]) {
	// Children are removed before setType renames the node to "restriction" or "extension".
	removeChildNode(node);
	data.setType(Derivation.RESTRICTION);
    } else if (modeOpt == modeOption[1]) {
	removeChildNode(node);
	data.setType(Derivation.EXTENSION);
    }
    enabledBaseField(data);
    // Both the node and the structure notifications are sent because children may have been
    // removed. updateXsd and reviewNamePanel then refresh the document and the base list for the
    // new mode.
    nodeChanged();
    nodeStructureChanged();
    updateXsd();

    reviewNamePanel();
    viewResult();
  }

  /**
   * The value argument is not read; the base comes from baseField.getText(). Choosing the "none"
   * label clears the base. If a base already exists, that XsdTypeRef is passed to
   * findTypeReference and kept. Only when there is none is a new reference taken from
   * findTypeReference's result.
   */
  void baseNameChanged(String value) {
    DerivationNodeData data = (DerivationNodeData)node.getUserObject();
    baseField.getSelectedIndex();
    String baseString = baseField.getText();
    if (baseString.equals(getMessage("LAB_NONE")))
	data.setBase(null);
    else {
	XSDDocument xsd = (XSDDocument)parentPanel.xsd;
	XsdTypeRef baseType = data.getBase();
	if (baseType != null)
	    xsd.findTypeReference(baseType, baseString, XDeclNodeData.XSD_DERIVATION_DECL, XSDDecl.XSD_BASE, true);
	else
	    baseType = xsd.findTypeReference(baseString, XDeclNodeData.XSD_DERIVATION_DECL, XSDDecl.XSD_BASE, true);
	data.setBase(baseType);
    }
    revalidate();
    nodeChanged();

    viewResult();
  }

  /**
   * Removes the first child once for each child counted at the start, so shifting indices never
   * cause a child to be skipped; with 3 children, the first child is removed 3 times.
   * removeDeclNode is called with false as its second argument.
   */
  void removeChildNode(DefaultMutableTreeNode node) {
    int n = node.getChildCount();
    DefaultMutableTreeNode childNode = null;
    for (int i = 0; i < n; i++) {
	try {
	    childNode = (DefaultMutableTreeNode)node.getFirstChild(); 
	} catch (Exception e) {}
	parentPanel.removeDeclNode(childNode, false);
    }
  }

  void viewResult() {
      Derivation deriDecl = 
	  XSDEditorPanel.createDerivation(null, node);
      String rs = (deriDecl == null)? "" : deriDecl.toString();
      result.viewResult(rs);
  }

  /**
   * Mode types other than RESTRICTION and EXTENSION leave both radio buttons as they were.
   * setSelected fires no ActionEvent, so loading a node never reaches modeChanged. reviewNamePanel
   * turns baseField events back on before it returns, so the calls after it run with events
   * enabled.
   */
  public void setTreeNode(DefaultMutableTreeNode node) {
    this.node = node;

    Object data = node.getUserObject();
    if (data instanceof DerivationNodeData) {
	baseField.setEnabledEvent(false);
	DerivationNodeData dv = (DerivationNodeData)data;
        if (dv.getType() == Derivation.RESTRICTION){
	    modeOption[0].setSelected(true);
	}
        if (dv.getType() == Derivation.EXTENSION){
	    modeOption[1].setSelected(true);
	}
	reviewNamePanel();
	enabledBaseField(dv);
	enabledRadioBtn();
	baseField.setEnabledEvent(true);
	viewResult();
    }
  }

  /**
   * The base field is disabled for a restriction when getChildNodeInvalid(node, 53) is true, and
   * enabled otherwise.
   */
  void enabledBaseField(DerivationNodeData dv) {
	baseField.setEnabled(!(dv.getType() == Derivation.RESTRICTION && 
	    parentPanel.getChildNodeInvalid(node, XDeclNodeData.XSD_SIMPLETYPE_DECL)));
  }

  /**
   * Only the extension option is changed: it is disabled under a simpleType parent and enabled
   * otherwise, while the restriction option keeps its state. The parent's user object must be an
   * XDeclNodeData, or the cast fails.
   */
  private void enabledRadioBtn () {
	  XDeclNodeData parent = (XDeclNodeData)((DefaultMutableTreeNode)node.getParent()).getUserObject();
	  modeOption[1].setEnabled(parent.getNodeType() != XDeclNodeData.XSD_SIMPLETYPE_DECL);
  }
}
