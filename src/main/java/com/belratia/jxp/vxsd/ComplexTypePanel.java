/*
 * Swing form that edits one complex type node of the schema tree and shows the declaration built
 * from it. init builds three titled sections (model and name, other attributes, derivation) above
 * a result preview, and must run before setTreeNode, which points the panel at a node and loads
 * its data into the widgets with change events held back. Each widget listener then either writes
 * an attribute into the node's ComplexTypeNodeData or rebuilds the node's child subtree. After a
 * change the handlers notify the tree, call updateXsd and redraw the preview, so every handler
 * depends on node having been set first.
 */
package com.belratia.jxp.vxsd;

import com.belratia.common.gui.ComboTextFieldEx;
import com.belratia.common.lang.XmlNames;
import com.belratia.jxp.xsd.ComplexType;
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 *  Edit panel for a complex type declaration.
 */
class ComplexTypePanel extends XsdContentsEditPanel {

	private static String[] ELE_TYPE_NAMES
		= { getMessage("LAB_ELE_GLOBAL"), getMessage("LAB_ELE_LOCAL"),
				getMessage("LAB_ELE_REF") };

	/**
	 * Holds the type's model choice and name; its layout is refreshed again by reviewNamePanel.
	 */
	private JPanel namePanel;

	private JLabel nameLabel;

	private JLabel eleLabel;

	private JRadioButton eleOption[] = new JRadioButton[3];

	/**
	 * Editable name combo; its enabled state also tells setEnabled whether the type is global or
	 * local.
	 */
	private ComboTextFieldEx complexField;

	/**
	 * Index 0 builds a sequence model, index 1 a derived content model; modelChanged compares the
	 * clicked source against these two entries.
	 */
	private JRadioButton modelOption[] = new JRadioButton[2];

	private JPanel valuePanel;

	/**
	 * In both abstractOption and mixOption, index 0 is the "true" button and index 1 the "false"
	 * button.
	 */
	private JRadioButton abstractOption[] = new JRadioButton[2];
	private JRadioButton mixOption[] = new JRadioButton[2];
	/**
	 * The final and block combos keep their list order in step with the fixed indexes that
	 * setTreeNode selects.
	 */
	private ComboTextFieldEx finalField;
	private ComboTextFieldEx blockField;
	
	private JPanel derivationPanel;

	private JLabel derivationLabel1;
	private JLabel derivationLabel2;
	/**
	 * Only the first two entries are created: complexContent and simpleContent.
	 */
	private JRadioButton derivationOption1[] = new JRadioButton[3];
	/**
	 * Index 0 is restriction and index 1 is extension; derivationChanged1 reads this selection
	 * when it rebuilds a content model.
	 */
	private JRadioButton derivationOption2[] = new JRadioButton[2];

	/**
	 * Preview area that viewResult fills with the text of the generated declaration.
	 */
	private XSDResultPanel result;

	
	/**
	 * @see com.belratia.jxp.vxsd.XsdContentsEditPanel#init(XSDEditorPanel)
	 */
	public void init(XSDEditorPanel parentPanel) {
		this.parentPanel = parentPanel;
		// gc places the four sections in the outer panel, one per row, by raising gridy after each
		// add.
		GridBagConstraints gc = new GridBagConstraints();

		gc.gridy = 0;
		gc.gridx = 0;
		gc.fill = GridBagConstraints.BOTH;
		gc.weightx = 1.0;
		gc.insets = new Insets(2, 2, 2, 2);

		setLayout(new GridBagLayout());
		
		if (parentPanel.getExtendEnabled()) {
			
		}

		// c is reused in every inner panel, so each row below resets gridx, gridy, weightx and
		// gridwidth before adding.
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.gridx = 0;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.insets = new Insets(2, 2, 2, 2);
		c.fill = GridBagConstraints.BOTH;

		Font defaultFont = getDefaultFont();


		// Top

		namePanel = new JPanel();
		namePanel.setLayout(new GridBagLayout());
		namePanel.setOpaque(true);
		namePanel.setBorder(
			BorderFactory.createTitledBorder(
				getMessage("TL_COMPLEX")));

		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0.0;
		c.gridwidth = 1;
		
		eleLabel = new JLabel(getMessage("LAB_COMPLEXTYPE"));
		namePanel.add(eleLabel, c);
		
		c.gridx = 1;
		c.gridy = 0;
		c.weightx = 0.0;
		c.gridwidth = 1;
		// The REMAINDER width overrides the value set just above, so each model button fills the
		// rest of its row.
		c.gridwidth = GridBagConstraints.REMAINDER;

		ButtonGroup modelGroup = new ButtonGroup();
		
		modelOption[0] = new JRadioButton(getMessage("LAB_COMPLEX"));		
		namePanel.add(modelOption[0], c);
		c.gridy++;
		
		modelOption[1] = new JRadioButton(getMessage("LAB_COMPLEX_DERI"));		
		namePanel.add(modelOption[1], c);
		
		ActionListener modelListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				modelChanged((JRadioButton) e.getSource());
			}
		};
		
		// A shared ButtonGroup makes the two model buttons mutually exclusive, and one listener
		// serves both because modelChanged tells them apart by source.
		for (int i = 0; i < 2; i++) {
			modelOption[i].addActionListener(modelListener);
			modelGroup.add(modelOption[i]);
			modelOption[i].setFont(defaultFont);
		}

		

		// Name

		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.gridwidth = 1;
		
		nameLabel = new JLabel(getMessage("LAB_NAME"));
		namePanel.add(nameLabel, c);
		c.gridx++;
		c.weightx = 1.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		
		JPanel complexPanel = new JPanel();
		complexPanel.setLayout(new GridLayout(1, 2));
		
		// Only a non-null value is passed on, trimmed; returning true lets the combo accept the
		// text, and complexNameChanged restores the old name itself when it rejects the input.
		complexField = new ComboTextFieldEx() {
			public boolean valueChanged(Object source, String value) {
				if (value != null) {
					complexNameChanged(value.trim());
				}
				return true;
			}
		};
		
		complexPanel.add(complexField, c);

		namePanel.add(complexPanel, c);
		
		add(namePanel, gc);
		gc.gridy++;

		
		// Attribute
		
		valuePanel = new JPanel();
		valuePanel.setLayout(new GridBagLayout());
		valuePanel.setBorder(
			BorderFactory.createTitledBorder(
				getMessage("TL_OTHER_ATTR")));


		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.0;
		c.gridwidth = 1;

		valuePanel.add(new JLabel(getMessage("LAB_ABSTRACT")), c);
		c.gridx++;
		c.weightx = 1.0;

		ButtonGroup abstractGroup = new ButtonGroup();
		abstractOption[0] = new JRadioButton("true");
		valuePanel.add(abstractOption[0], c);
		c.gridx++;
		c.weightx = 1.0;
		abstractOption[1] = new JRadioButton("false");
		valuePanel.add(abstractOption[1], c);
		
		ActionListener abstractListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				abstractChanged(e);
			}
		};
		
		for (int i = 0; i < 2; i++) {
			abstractOption[i].addActionListener(abstractListener);
			abstractGroup.add(abstractOption[i]);
			abstractOption[i].setFont(defaultFont);
		}

		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.gridwidth = 1;
		
		valuePanel.add(new JLabel(getMessage("LAB_MIXED")), c);
		c.gridx++;
		c.weightx = 1.0;
		
		ButtonGroup mixGroup = new ButtonGroup();
		mixOption[0] = new JRadioButton("true");
		valuePanel.add(mixOption[0], c);
		c.gridx++;
		c.weightx = 1.0;
		mixOption[1] = new JRadioButton("false");
		valuePanel.add(mixOption[1], c);
		
		ActionListener mixListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mixedChanged(e);
			}
		};
		
		for (int i = 0; i < 2; i++) {
			mixOption[i].addActionListener(mixListener);
			mixGroup.add(mixOption[i]);
			mixOption[i].setFont(defaultFont);
		}

		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.gridwidth = 1;
		
		valuePanel.add(new JLabel(getMessage("LAB_FINAL")), c);
		c.gridx++;
		c.gridwidth = GridBagConstraints.REMAINDER;
		
		// Positions 0 to 3 match the indexes setTreeNode selects; the last entry is not one of the
		// three values finalChanged accepts, so choosing it clears the attribute.
		String[] finals = { "#all", "extension", "restriction", "指定なし" };
		
		finalField = new ComboTextFieldEx(false) {
			public boolean valueChanged(Object source, String value) {
				finalChanged(value.trim());
				return true;
			}
		};
		// Events are switched off while the list loads, so filling the combo does not call
		// finalChanged before any node is set.
		finalField.setEnabledEvent(false);
		finalField.setList(finals);
		finalField.setEnabledEvent(true);
		
		valuePanel.add(finalField, c);

		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.gridwidth = 1;

		valuePanel.add(new JLabel(getMessage("LAB_BLOCK")), c);
		c.gridx++;
		c.gridwidth = GridBagConstraints.REMAINDER;
		
		// Same pattern as finals, with substitution added, so the entry that clears the attribute
		// sits at index 4.
		String[] blocks = { "#all", "extension", "restriction", "substitution", "指定なし" };
		
		blockField = new ComboTextFieldEx(false) {
			public boolean valueChanged(Object source, String value) {
				blockChanged(value.trim());
				return true;
			}
		};
		blockField.setEnabledEvent(false);
		blockField.setList(blocks);
		blockField.setEnabledEvent(true);
		
		valuePanel.add(blockField, c);

		
		add(valuePanel, gc);
		gc.gridy++;
		
		
		derivationPanel = new JPanel();
		derivationPanel.setLayout(new GridBagLayout());
		derivationPanel.setBorder(
			BorderFactory.createTitledBorder(
				getMessage("DECL_COMPLEX") + getMessage("LAB_DERIVATION")));

		
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.0;
		c.gridwidth = 1;

		derivationLabel1 = new JLabel(
			getMessage("LAB_DERIVATION"));
		derivationPanel.add(derivationLabel1, c);

		ButtonGroup derivationGroup1 = new ButtonGroup();
		c.gridx++;
		c.weightx = 1.0;
		derivationOption1[0] = new JRadioButton("complexContent");
		derivationPanel.add(derivationOption1[0], c);
		c.gridx++;
		c.weightx = 1.0;
		derivationOption1[1] = new JRadioButton("simpleContent");
		derivationPanel.add(derivationOption1[1], c);

		ActionListener derivationListener1 = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				derivationChanged1(e);
			}
		};
		// Only two buttons are created, so the loop bound is 2 even though the array has room for
		// three.
		for (int i = 0; i < 2; i++) {
			derivationOption1[i].addActionListener(derivationListener1);
			derivationGroup1.add(derivationOption1[i]);
			derivationOption1[i].setFont(defaultFont);
		}

		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.gridwidth = 1;

		derivationLabel2 = new JLabel(
			getMessage("LAB_REST_EXTN"));
		derivationPanel.add(derivationLabel2, c);

		ButtonGroup derivationGroup2 = new ButtonGroup();
		c.gridx++;
		c.weightx = 1.0;
		derivationOption2[0] = new JRadioButton("restriction");
		derivationPanel.add(derivationOption2[0], c);
		c.gridx++;
		c.weightx = 1.0;
		derivationOption2[1] = new JRadioButton("extension");
		derivationPanel.add(derivationOption2[1], c);

		ActionListener derivationListener2 = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				derivationChanged2(e);
			}
		};
		for (int i = 0; i < 2; i++) {
			derivationOption2[i].addActionListener(derivationListener2);
			derivationGroup2.add(derivationOption2[i]);
			derivationOption2[i].setFont(defaultFont);
		}


		add(derivationPanel, gc);
		gc.gridy++;


		// Result

		gc.gridwidth = 0;
		gc.gridheight = 0;
		gc.weighty = 1.0;
		gc.weightx = 1.0;
		result = new XSDResultPanel(parentPanel);
		add(result, gc);
	}

	/**
	 * Refresh the name panel and the list of complex type names.
	 */
	private void reviewNamePanel(boolean mustdo) {

		// Other

		boolean showAttr = true;

		// Relays out the form and then reloads the name combo; the mustdo argument is not read
		// here.
		namePanel.revalidate();

		valuePanel.setVisible(showAttr);
		revalidate();
		
		// クラス名プルダウンの再設定
		
		Vector vet = new Vector();
		((XSDDocument) parentPanel.xsd).getExternalGlobalComplexType(vet);
		// The combo's choices are reloaded from the document's external global complex types, and
		// events stay off until the current node name is written back, so neither step calls
		// complexNameChanged.
		complexField.setEnabledEvent(false);
		complexField.setList(vet);
		
		ComplexTypeNodeData data = (ComplexTypeNodeData) node.getUserObject();
		if (data != null) {
			String name = data.getNodeName();
			
			complexField.setText(name);
		}
		
		// This re-enables name events even when the caller, such as setTreeNode, switched them off
		// earlier; that caller enables them again afterwards.
		complexField.setEnabledEvent(true);
	}

	/**
	 * Click complex type
	 */
	void modelChanged(JRadioButton modelOpt) {
		// Only a button that is now selected triggers a rebuild, so a deselection event from the
		// same group does nothing.
		if ( !modelOpt.isSelected()) {
			return;
		}
		// Re-clicking the option the children already match keeps them.
		DefaultMutableTreeNode first = getValidFirstChild(node);
		if (first != null && (modelOpt == modelOption[0] ? first.getUserObject() instanceof MgsDeclNodeData
				: first.getUserObject() instanceof ContentModelNodeData)) {
			return;
		}

		ComplexTypeNodeData data
			= (ComplexTypeNodeData) node.getUserObject();
		
		
		// ツリーノード
		
		DefaultMutableTreeNode complexTreeNode = null;
		DefaultMutableTreeNode mgsTreeNode = null;
		DefaultMutableTreeNode eleTreeNode = null;
		
		DefaultMutableTreeNode modelTreeNode = null;
		DefaultMutableTreeNode deriTreeNode = null;
		
		// ノードデータ
		
		XDeclNodeData complexNode = null;
		XDeclNodeData mgsNode = null;
		XDeclNodeData eleNode = null;
		
		XDeclNodeData modelNode = null;
		XDeclNodeData deriNode = null;

		int type = 0;
		
		// Sequence model: the old children are removed and replaced by a sequence holding one
		// element with a default generated name, so the type has valid content right away.
		if (modelOpt == modelOption[0]) {

			// シーケンスノード

			setEnabledDerivation(false);	
			
			// 既存の子孫ノードの削除
			removeChildNode(node);
			
			// 子要素のシーケンスノード
			mgsNode = new MgsDeclNodeData("sequence");
			mgsTreeNode = new DefaultMutableTreeNode(mgsNode);
			
			// 型ノード（要素）
			if (mgsTreeNode != null) {
				
				node.add(mgsTreeNode);
				
				eleNode = (XDeclNodeData)
					new XsdElementDeclNodeData(
							parentPanel.getNewDefaultNodeName(XDeclNodeData.XSD_ELEMENT_DECL));
				
				// The default type name is the schema prefix plus "string"; findTypeReference may
				// return null, and then the element keeps no type attribute.
				String defaultTypeName = 
					((XSDDocument)parentPanel.xsd).getSchemaPrefix(true) + "string";
				
				XsdTypeRef deftype = ((XSDDocument)parentPanel.xsd).findTypeReference(
						defaultTypeName, XDeclNodeData.XSD_ELEMENT_DECL, XSDDecl.XSD_TYPE, true);
						
				if (deftype != null) {
					((XsdElementDeclNodeData)eleNode).setTypeAttr(deftype);
				}
				
				eleTreeNode = new DefaultMutableTreeNode(eleNode);
				if (eleTreeNode != null) {
					mgsTreeNode.add(eleTreeNode);
				}
			}

		} else if (modelOpt == modelOption[1]) {
			
			// 派生ノード

			setEnabledDerivation(true);
			
			// 既存の子孫ノードの削除
			removeChildNode(node);

			modelNode = new ContentModelNodeData(ContentModel.COMPLEX_CONTENT, "complexContent");
			modelTreeNode = new DefaultMutableTreeNode(modelNode);
			if (modelTreeNode != null) {
				
				node.add(modelTreeNode);
				
				deriNode = new DerivationNodeData(Derivation.RESTRICTION, "restriction");
				deriTreeNode = new DefaultMutableTreeNode(deriNode);
				
				if (deriTreeNode != null) {
					
					modelTreeNode.add(deriTreeNode);
				}
			}
			
			// setSelected fires no ActionEvent, so aligning the derivation buttons with the new
			// complexContent/restriction subtree does not re-enter derivationChanged1 or
			// derivationChanged2.
			derivationOption2[0].setSelected(true);
			derivationOption1[0].setSelected(true);
			
		}

		// 制限

		setEnabled();

		// setEnabled, the tree notifications, updateXsd, the name panel refresh and the preview
		// then run in that order, and resetEditStatus is called last.
		nodeChanged();
		nodeStructureChanged();
		// Xsdツリーを更新する
		updateXsd();

		reviewNamePanel(false);
		viewResult();
		parentPanel.resetEditStatus();
	}

	/**
	 * Complex type name is changed
	 */
	void complexNameChanged(String value) {
		// データ取り込み

		ComplexTypeNodeData data = (ComplexTypeNodeData) node.getUserObject();
		// The stored name is read first so that each rejected input can be undone by writing it
		// back into the field.
		String s = data.getNodeName();

		// 必須チェック

		if (value == null || value.equals("")) {
			// An empty name is refused and the field is reset to the stored name.
			JOptionPane.showMessageDialog(
				parentPanel,
				getMessage("REQUIRED", value));
			complexField.setText(s);
			return;
		}

		// 一致チェック

		if (s.equals(value)) {
			// Nothing to do
		}
		// 有効かチェック
		else if (!XmlNames.isName(value)) {
			// Names that XmlNames.isName rejects are refused and the previous name is put back.
			JOptionPane.showMessageDialog(
				parentPanel,
				getMessage("INVALID_NAME",
					value));
			// 一つ前に戻す
			complexField.setText(s);
		}

		// 重複チェック

		else if (parentPanel.hasNameWithoutSelectSameParent(
				XDeclNodeData.XSD_COMPLEXTYPE_DECL, value)) {
			// A name already used by another complex type declaration is refused; unlike the two
			// checks above, this dialog is parented to the frame.
			JOptionPane.showMessageDialog(
				parentPanel.getFrame(),
				getMessage("DOUBLE_NAME", new Object[]{ value }));
			// 一つ前に戻す
			complexField.setText(s);
		} else {
			// 変更処理

			this.nameChangedTo(XSDDocument.getValueOnly(value));

			// Xsdツリーを更新する
			updateXsd();
			viewResult();
		}
	}

	/**
	 * すべての子ノードを削除する
	 */
	void removeChildNode(DefaultMutableTreeNode node) {
		
		// The count is read once because it shrinks as children go; each pass takes whatever child
		// is first at that moment and hands it to removeDeclNode together with its descendants.
		int n = node.getChildCount();
		
		DefaultMutableTreeNode node1 = null;
		
		for (int i = 0; i < n; i++) {
			
			// 先頭から削除する
			
			try {
				node1 = (DefaultMutableTreeNode)node.getFirstChild();
			}
			catch (Exception e) {
			}
			
			// 子孫ノードの削除
			parentPanel.removeDeclNode(node1, false);
		}
	}


	/**
	 * Complex type / content model
	 */
	void derivationChanged1(ActionEvent e) {
		// Rebuilds the single content-model child as complexContent or simpleContent and puts
		// under it a derivation that matches the restriction/extension button currently selected.
		JRadioButton derivationOpt = (JRadioButton) e.getSource();

		if ( !derivationOpt.isSelected()) {
			return;
		}
		// Re-clicking the content kind the type already has keeps its children.
		DefaultMutableTreeNode first = getValidFirstChild(node);
		if (first != null && first.getUserObject() instanceof ContentModelNodeData
				&& ((ContentModelNodeData) first.getUserObject()).getType()
					== (derivationOpt == derivationOption1[0] ? ContentModel.COMPLEX_CONTENT : ContentModel.SIMPLE_CONTENT)) {
			return;
		}
		
		// コンテントノード

		DefaultMutableTreeNode contentModelNode = null;
		DefaultMutableTreeNode deriTreeNode = null;
		
		// 派生ノード

		XDeclNodeData contentModel = null;
		XDeclNodeData derivationNode = null;

		ComplexTypeNodeData data
			= (ComplexTypeNodeData) node.getUserObject();
		
		// コンテント
		
		if (derivationOpt == derivationOption1[0]) {
			
			// コンプレックスコンテント
			
			// 既存の子孫ノードの削除
			removeChildNode(node);
		
			contentModel = new ContentModelNodeData(
				ContentModel.COMPLEX_CONTENT, "complexContent");
			contentModelNode = new DefaultMutableTreeNode(contentModel);
			if (contentModelNode != null) {
				
				node.add(contentModelNode);
			}
			
		} else if (derivationOpt == derivationOption1[1]) {
			
			// シンプルコンテント
			
			// 既存の子孫ノードの削除
			removeChildNode(node);
		
			contentModel = new ContentModelNodeData(
				ContentModel.SIMPLE_CONTENT, "simpleContent");
			contentModelNode = new DefaultMutableTreeNode(contentModel);
			if (contentModelNode != null) {
				
				node.add(contentModelNode);
			}
		}
		
		
		// 派生
		
		if ((derivationOpt == derivationOption1[0]
			|| derivationOpt == derivationOption1[1]) && contentModelNode != null) {
			
			// Example: picking simpleContent while extension is selected leaves node ->
			// simpleContent -> extension; if neither derivation button is selected, the content
			// model gets no child.
			if (derivationOption2[0].isSelected()) {
				
				// restriction

				derivationNode = new DerivationNodeData(Derivation.RESTRICTION, "restriction");
				deriTreeNode = new DefaultMutableTreeNode(derivationNode);
				
				if (deriTreeNode != null) {
					
					contentModelNode.add(deriTreeNode);
				}
				
			} else if (derivationOption2[1].isSelected()) {

				// extension
	
				derivationNode = new DerivationNodeData(Derivation.EXTENSION, "extension");
				deriTreeNode = new DefaultMutableTreeNode(derivationNode);
				
				if (deriTreeNode != null) {
					
					contentModelNode.add(deriTreeNode);
				}
			}
		}

		// 制限

		setEnabled();

		nodeChanged();
		nodeStructureChanged();
		// Xsdツリーを更新する
		updateXsd();

		// Unlike modelChanged, this path does not call resetEditStatus.
		reviewNamePanel(true);
		viewResult();
	}

	
	/**
	 * Complex type / derivation
	 */
	void derivationChanged2(ActionEvent e) {
		// Replaces only the derivation under the existing content model; the content model node
		// itself is kept.
		JRadioButton derivationOpt = (JRadioButton) e.getSource();

		if ( !derivationOpt.isSelected()) {
			return;
		}
		
		// ツリーノード

		DefaultMutableTreeNode complexModelNode = null;
		DefaultMutableTreeNode contentModelNode = null;
		DefaultMutableTreeNode deriTreeNode = null;
		
		// ノードデータ

		XDeclNodeData contenModel = null;
		XDeclNodeData derivationNode = null;

		ComplexTypeNodeData data
			= (ComplexTypeNodeData) node.getUserObject();
		
		try {
			contentModelNode = getValidFirstChild(node);
		}
		catch (Exception e1) {
		}
		// Re-clicking the derivation the content model already has keeps its children.
		DefaultMutableTreeNode deri = (contentModelNode == null) ? null : getValidFirstChild(contentModelNode);
		if (deri != null && deri.getUserObject() instanceof DerivationNodeData
				&& ((DerivationNodeData) deri.getUserObject()).getType()
					== (derivationOpt == derivationOption2[0] ? Derivation.RESTRICTION : Derivation.EXTENSION)) {
			return;
		}
		
		// 派生
		
		if (contentModelNode != null) {
			
			Object data1 = contentModelNode.getUserObject();
			
			// If the first child is not a content model, for example a sequence, the tree is left
			// as it is, but the refresh steps below still run.
			if (data1 instanceof ContentModelNodeData) {
				
				if (derivationOpt == derivationOption2[0]) {
					
					// restriction
					
					removeChildNode(contentModelNode);
		
					derivationNode = new DerivationNodeData(Derivation.RESTRICTION, "restriction");
					deriTreeNode = new DefaultMutableTreeNode(derivationNode);
					
					if (deriTreeNode != null) {
						
						contentModelNode.add(deriTreeNode);
					}
					
				} else if (derivationOpt == derivationOption2[1]) {

					// extension
		
					removeChildNode(contentModelNode);
		
					derivationNode = new DerivationNodeData(Derivation.EXTENSION, "extension");
					deriTreeNode = new DefaultMutableTreeNode(derivationNode);
					
					if (deriTreeNode != null) {
						
						contentModelNode.add(deriTreeNode);
					}
				}
			}
		}

		// 制限

		setEnabled();

		nodeChanged();
		nodeStructureChanged();
		// Xsdツリーを更新する
		updateXsd();

		reviewNamePanel(true);
		viewResult();
	}
	
	/**
	 * Complex type / abstract
	 */
	void abstractChanged(ActionEvent e) {
		// The attribute is stored as the string "true" or "false", never null, once either button
		// has been clicked.
		JRadioButton abstractOpt = (JRadioButton) e.getSource();

		if (abstractOpt.isSelected()) {

			// 属性値を設定

			ComplexTypeNodeData data
				= (ComplexTypeNodeData) node.getUserObject();

			if (abstractOpt == abstractOption[0]) {
				data.setAbstract("true");

			} else if (abstractOpt == abstractOption[1]) {
				data.setAbstract("false");
			}

			// ツリー表示の調整

			nodeChanged();
			viewResult();
		}
	}
	
	/**
	 * Complex type / mixed
	 */
	void mixedChanged(ActionEvent e) {
		// Stores "true" or "false" as text; setTreeNode also reads "1" as true when it loads the
		// value.
		JRadioButton mixOpt = (JRadioButton) e.getSource();

		if (mixOpt.isSelected()) {

			// 属性値を設定

			ComplexTypeNodeData data
				= (ComplexTypeNodeData) node.getUserObject();

			if (mixOpt == mixOption[0]) {
				data.setMixed("true");

			} else if (mixOpt == mixOption[1]) {
				data.setMixed("false");
			}

			// ツリー表示の調整

			nodeChanged();
			viewResult();
		}
	}

	/**
	 * Complex type / final
	 */
	void finalChanged(String value) {
		
		// 属性値を取得

		ComplexTypeNodeData data
			= (ComplexTypeNodeData) node.getUserObject();


		// 値設定

		if (data != null) {

			// 使用可能の値の範囲をチェックする
			
			if (value.equals("#all") 
				|| value.equals("extension")
				|| value.equals("restriction"))
			{
				// Only the three legal final values are stored; any other text, including the
				// list's last entry, is stored as null, so the attribute is dropped.
				data.setFinal(value);
			}
			else {
				data.setFinal(null);
			}

			// ツリー表示の調整

			nodeChanged();
			viewResult();
		}
	}

	/**
	 * Complex type / block
	 */
	void blockChanged(String value) {
		
		// 属性値を取得

		ComplexTypeNodeData data
			= (ComplexTypeNodeData) node.getUserObject();


		// 値設定

		if (data != null) {
			
			// 使用可能の値の範囲をチェックする
			
			if (value.equals("#all")
					|| value.equals("extension")
					|| value.equals("restriction")
					|| value.equals("substitution"))
			{
				// Block accepts substitution as well as the three final values; any other value is
				// stored as null.
				data.setBlock(value);
			}
			else {
				data.setBlock(null);
			}
			
			// ツリー表示の調整
			
			nodeChanged();
			viewResult();
		}
	}

	
	/**
	 * Show the generated complex type declaration
	 */
	void viewResult() {
		// データ取り込み

		ComplexType complexDecl
			= XSDEditorPanel.createComplexType(null, node);
		// The declaration is built fresh from the current subtree on every call; when the builder
		// returns null the preview shows an empty string.
		String rs = (complexDecl == null ? "" : complexDecl.toString());

		// 結果画面にセット

		result.viewResult(rs);
	}

	/**
	 * Sets the tree node to edit and loads its attributes.
	 */
	public void setTreeNode(DefaultMutableTreeNode node) {
		// node is set before the type check, so the handlers work on this node even when its user
		// object is not a ComplexTypeNodeData and nothing is loaded.
		this.node = node;

		// 属性の取り込み

		Object data = node.getUserObject();
		if (data instanceof ComplexTypeNodeData) {
			// イベント処理中断
			complexField.setEnabledEvent(false);
			
			ComplexTypeNodeData cm = (ComplexTypeNodeData) data;

			// The name is editable only when the parent node's text is "schema"; otherwise the
			// field is disabled, and setEnabled treats that as a local type.
			if ("schema".equals(node.getParent().toString())) {
				complexField.setEnabled(true);
			}
			else {
				complexField.setEnabled(false);
			}
			
			DefaultMutableTreeNode node1 = null;
			DefaultMutableTreeNode node2 = null;

			
			// The sequence model is selected by default, so a node without a recognised first
			// child shows as a sequence.
			modelOption[0].setSelected(true);
			
			try {
				node1 = getValidFirstChild(node);
			}
			catch (Exception e) {
			}
			
			if (node1 != null) {

				Object data1 = node1.getUserObject();

				// The model and derivation buttons are set from the first valid child and
				// grandchild without rebuilding anything, since setSelected fires no action
				// events.
				if (data1 instanceof MgsDeclNodeData) {
					modelOption[0].setSelected(true);
					
				} else if (data1 instanceof ContentModelNodeData) {

					modelOption[1].setSelected(true);
					
					ContentModelNodeData cmnode = (ContentModelNodeData)data1;
					if (cmnode.getType() == ContentModel.COMPLEX_CONTENT) {
						derivationOption1[0].setSelected(true);

					} else if (cmnode.getType() == ContentModel.SIMPLE_CONTENT) {
						derivationOption1[1].setSelected(true);
					}
		
					try {
						node2 = getValidFirstChild(node1);
					}
					catch (Exception e) {
					}
					
					if (node2 != null) {
						
						data1 = node2.getUserObject();

						if (data1 instanceof DerivationNodeData) {
							DerivationNodeData derinode = (DerivationNodeData)data1;
							if (derinode.getType() == Derivation.RESTRICTION) {
								derivationOption2[0].setSelected(true);
	
							} else if (derinode.getType() == Derivation.EXTENSION) {
								derivationOption2[1].setSelected(true);
							}
						}
					}
				}
			}
			
			
			// final / block

			
			String sFinal = cm.getFinal();
			finalField.setEnabledEvent(false);
			// Index 3 is the entry that clears the attribute; it stays selected when final is null
			// or holds a value outside the list.
			finalField.setSelectedIndex(3);
			if (sFinal != null) {
				if (sFinal.equals("#all")) {
					finalField.setSelectedIndex(0);
				}
				else if (sFinal.equals("extension")) {
					finalField.setSelectedIndex(1);
				}
				else if (sFinal.equals("restriction")) {
					finalField.setSelectedIndex(2);
				}
			}
			finalField.setEnabledEvent(true);
			
			String block = cm.getBlock();
			blockField.setEnabledEvent(false);
			// Index 4 plays the same role for block, which has one more legal value than final.
			blockField.setSelectedIndex(4);
			
			if (block != null) {
				if (block.equals("#all")) {
					blockField.setSelectedIndex(0);
				}
				else if (block.equals("extension")) {
					blockField.setSelectedIndex(1);
				}
				else if (block.equals("restriction")) {
					blockField.setSelectedIndex(2);
				}
				else if (block.equals("substitution")) {
					blockField.setSelectedIndex(3);
				}
			}
			blockField.setEnabledEvent(true);

			
			String sAbstract = cm.getAbstract();
			// Only the exact string "true" selects the true button; null or any other value shows
			// as false.
			if (sAbstract != null && sAbstract.equals("true")) {
				abstractOption[0].setSelected(true);
			} else {
				abstractOption[1].setSelected(true);
			}
			
			
			String mix = cm.getMixed();
			// Only "true" or "1" selects true; null or anything else shows as false.
			if (mix != null && (mix.equals("true") || mix.equals("1"))) {
				mixOption[0].setSelected(true);
			} else {
				mixOption[1].setSelected(true);
			}
			
			
			// 制限

			setEnabled();

			reviewNamePanel(true);
			
			// A declaration that is already in use gets its name, model and derivation locked;
			// doing this last keeps setEnabled from undoing it.
			if (parentPanel.checkAlreadyUseDecl(node)) {
				complexField.setEnabled(false);
				modelOption[0].setEnabled(false);
				modelOption[1].setEnabled(false);
				setEnabledDerivation(false);
			}
			
			// イベント処理再開
			complexField.setEnabledEvent(true);
			
			// The preview is redrawn after all the widgets match the node.
			viewResult();
		}
	}

	//===== Enabled Control ====================================

	/**
	 * モデルの活性制御
	 */
	void setEnabledModel(boolean enabled) {
		modelOption[0].setEnabled(enabled);
		modelOption[1].setEnabled(enabled);
	}

	/**
	 * 派生の活性制御
	 */
	void setEnabledDerivation(boolean enabled) {
		// Only the two created buttons of derivationOption1 are touched.
		derivationOption1[0].setEnabled(enabled);
		derivationOption1[1].setEnabled(enabled);
		derivationOption2[0].setEnabled(enabled);
		derivationOption2[1].setEnabled(enabled);
	}

	/**
	 * アブストラクトの活性制御
	 */
	void setEnabledAbstract(boolean enabled) {
		abstractOption[0].setEnabled(enabled);
		abstractOption[1].setEnabled(enabled);
	}


	/**
	 * mixedの活性制御
	 */
	void setEnabledMixed(boolean enabled) {
		mixOption[0].setEnabled(enabled);
		mixOption[1].setEnabled(enabled);
	}


	/**
	 * final / blockの活性制御
	 */
	void setEnabledFinalBlock(boolean enabled) {
		finalField.setEnabled(enabled);
		blockField.setEnabled(enabled);
	}

	/**
	 * グローバルかローカルかで活性状態を切り分ける。
	 * 入力パネルの活性状態を設定します。
	 */
	void setEnabled() {

		// The derivation buttons are enabled only while the derived model is selected.
		if (modelOption[1].isSelected()) {
			// 派生のみ活性化
			setEnabledDerivation(true);
		} else {
			setEnabledDerivation(false);
		}


		// A global type, whose name field is enabled, may set abstract, final and block; for a
		// local type those are disabled, while model and mixed stay enabled in both cases.
		if (complexField.isEnabled()) {
			
			// グローバルの場合
			
			setEnabledModel(true);
			setEnabledAbstract(true);
			setEnabledMixed(true);
			setEnabledFinalBlock(true);
			
		} else {
			
			// ローカルの場合

			setEnabledModel(true);
			setEnabledAbstract(false);
			setEnabledMixed(true);
			setEnabledFinalBlock(false);
		}
	}

}
