/*
 * Edits an XSD notation declaration stored in a tree node's XsdNotationDeclNodeData. init lays out
 * a name field, a system/public radio pair, public-id and reference fields and a result panel, and
 * setTreeNode, which must follow init, loads a node into them. Each field's change callback
 * validates its value and writes it into the node data. It then signals nameChangedTo or
 * contentsChanged from the base class and redraws the generated declaration through viewResult.
 * The radio choice also enables or disables the public-id field.
 */
package com.belratia.jxp.vxsd;

import com.belratia.common.gui.TextFieldEx;
import com.belratia.common.lang.XmlNames;
import com.belratia.jxp.xsd.XsdNotationDecl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.tree.DefaultMutableTreeNode;

class XsdNotationDeclPanel	extends XsdContentsEditPanel {

	private TextFieldEx		nameField;
	/**
	 * Index 0 is the system choice and index 1 the public choice; typeChanged(ActionEvent) relies
	 * on this order.
	 */
	private JRadioButton	[] typeOption = new JRadioButton[2];
	private TextFieldEx		publicField;
	private TextFieldEx		systemField;
	private XSDResultPanel	result;

	public void init(XSDEditorPanel parentPanel)
	{
		this.parentPanel = parentPanel;
		//----- main panel
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridy = 0;
		gc.gridx = 0;
		gc.fill = GridBagConstraints.BOTH;
		gc.weightx = 1.0;
		gc.insets = new java.awt.Insets(2,2,2,2);
		setLayout(new GridBagLayout());

		//----- defined panel
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.gridx = 0;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.insets = new java.awt.Insets(2,2,2,2);
		c.fill = GridBagConstraints.BOTH;

		JPanel	tp = new JPanel();
		tp.setLayout(new GridBagLayout());
		tp.setOpaque(true);
		tp.setBorder(BorderFactory.createTitledBorder(getMessage("TL_NOTATION")));
		JLabel label = new JLabel(getMessage("LAB_NAME"));
		tp.add(label, c);
		c.gridx++;
		c.weightx = 1.0;
		nameField = new TextFieldEx(10) {
			public boolean valueChanged(Object e, String text) {
							nameChanged(text.trim()); return true; };
		};
		tp.add(nameField, c);
		add(tp, gc);

		//----- notation type panel
		gc.gridy++;
		tp = new JPanel();
		tp.setBorder(BorderFactory.createTitledBorder(getMessage("TL_NOTATION_TYPE")));
		tp.setLayout(new GridBagLayout());
		// The group makes the two choices mutually exclusive.
		ButtonGroup	group = new ButtonGroup();

		c.gridy = 0;
		c.gridx = 0;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 1.0;
		tp.add(typeOption[0]= new JRadioButton(getMessage("LAB_SYSTEM")), c);
		c.gridy++;
		tp.add(typeOption[1]= new JRadioButton(getMessage("LAB_PUBLIC")), c);

		ActionListener typeListener  = new ActionListener() {
			public void actionPerformed(ActionEvent ev) { typeChanged(ev); }
		};

		// Each button gets the default font and the shared listener that calls typeChanged.
		for (int i=0; i<2; i++) {
			group.add(typeOption[i]);
			typeOption[i].setFont(getDefaultFont());
			typeOption[i].addActionListener(typeListener);
		}
		add(tp, gc);

		//---- contents (publicId and systemId)
		gc.gridy++;
		tp = new JPanel();
		tp.setLayout(new GridBagLayout());
		tp.setOpaque(true);
		tp.setBorder(BorderFactory.createTitledBorder(getMessage("TL_CONTENTS")));
		c.gridy = 0; c.gridx = 0;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 0.0;
		label = new JLabel(getMessage("LAB_PUBLIC"));
		tp.add(label, c);
		c.gridx++;
		c.weightx = 1.0;
		publicField = new TextFieldEx(16) {
					public boolean valueChanged(Object e, String text) { 
							publicChanged(text.trim()); return true; };
		};
		tp.add(publicField, c);
		//---
		c.gridx = 0; c.gridy++;
		c.weightx = 0.0;
		label = new JLabel(getMessage("LAB_REF_URL"));
		tp.add(label, c);
		c.gridx++;
		c.weightx = 1.0;
		systemField = new TextFieldEx(16) {
					public boolean valueChanged(Object e, String text) {
						refChanged(text.trim()); return true; };
		};
		tp.add(systemField, c);
		add(tp, gc);

		//----- result
		gc.gridy++;
		gc.gridwidth = GridBagConstraints.REMAINDER;
		gc.gridheight = GridBagConstraints.REMAINDER;
		gc.weighty = 1.0;
		gc.weightx = 1.0;
		result = new XSDResultPanel(parentPanel);
		add(result, gc);
	}

	/**
	 * An unchanged name does nothing. A name that is not a valid XML name, or that another
	 * notation already uses, is refused with a dialog and the field is reset to the stored name.
	 */
	void nameChanged(String value)
	{
		XsdNotationDeclNodeData data = 
			(XsdNotationDeclNodeData)node.getUserObject();
		String s = data.getNodeName();
		if (! s.equals(value)) {
			if (! XmlNames.isName(value)) {
				JOptionPane.showMessageDialog(parentPanel,
					this.getMessage("INVALID_NAME", value));
				nameField.setText(s);
				return;
			}
			if (parentPanel.hasNameWithoutSelect(XDeclNodeData.XSD_NOTATION_DECL, value)) {
				JOptionPane.showMessageDialog(parentPanel,
					this.getMessage("DOUBLE_NAME", value));
				nameField.setText(s);
				return;
			}

			nameChangedTo(value);
			viewResult();
		}
	}

	/**
	 * Acts only when the source button is selected; the type is stored before contentsChanged is
	 * signalled.
	 */
	void typeChanged(ActionEvent e)
	{
		JRadioButton opt = (JRadioButton)e.getSource();

		if (opt.isSelected()) {
			if (opt == typeOption[0])
				typeChanged(XsdNotationDecl.SYSTEM);
			else
				typeChanged(XsdNotationDecl.PUBLIC);
			contentsChanged();
		}
	}

	/**
	 * SYSTEM disables the public-id field. Any other code enables it and is stored as PUBLIC.
	 */
	void typeChanged(int type)
	{
		XsdNotationDeclNodeData data = 
				(XsdNotationDeclNodeData)node.getUserObject();
		if (type == XsdNotationDecl.SYSTEM) {
			publicField.setEnabled(false);
			data.setType(XsdNotationDecl.SYSTEM);
		}
		else {
			publicField.setEnabled(true);
			data.setType(XsdNotationDecl.PUBLIC);
		}
		viewResult();
	}

	/**
	 * Stores the system identifier. Any exception while storing or refreshing is shown in an
	 * invalid-URL dialog with the exception's message, and the field keeps the typed text.
	 */
	void refChanged(String value)
	{
		XsdNotationDeclNodeData data = 
				(XsdNotationDeclNodeData)node.getUserObject();
		try {
			data.setSystemId(value);
			contentsChanged();
			viewResult();
		}
		catch (Exception e) {
			String s = getMessage("INVALID_URL", value) + "\n" +
				e.getMessage();
			JOptionPane.showMessageDialog(parentPanel, s);
		}
	}

	/**
	 * A value that fails isPublicId is refused with a dialog, and the stored publicId stays as it
	 * was.
	 */
	void publicChanged(String value)
	{
		XsdNotationDeclNodeData data = 
			(XsdNotationDeclNodeData)node.getUserObject();
		if (! isPublicId(value)) {
			JOptionPane.showMessageDialog(parentPanel,
				this.getMessage("INVALID_PUBLICID"));
			return;
		}
		data.setPublicId(value);
		contentsChanged();
		viewResult();
	}

	void viewResult()
	{
		XsdNotationDecl declnode= XSDEditorPanel.createNotationDecl(null, node);
		String rs = declnode==null?"":declnode.toString();
		result.viewResult(rs);
	}

	/**
	 * Loads the node's values into the fields, then calls typeChanged so the public field's
	 * enabled state matches the type. That call also writes the type back as SYSTEM or PUBLIC; no
	 * contentsChanged is signalled here.
	 */
	public void setTreeNode(DefaultMutableTreeNode node)
	{
		XsdNotationDeclNodeData data = 
				(XsdNotationDeclNodeData)node.getUserObject();
		this.node = node;
		nameField.setText(data.getNodeName());
		publicField.setText(data.getPublicId());
		systemField.setText(data.getSystemId());
		if (data.getType() == XsdNotationDecl.SYSTEM)
			typeOption[0].setSelected(true);
		else
			typeOption[1].setSelected(true);
		typeChanged(data.getType());
		viewResult();

	}

	/**
	 * Checks only the shape of a public identifier: at least 7 characters, a leading + or -, then
	 * //, then two more // pairs. For "-//A//B//C" the second pair is found at index 4 and the
	 * third at index 7, so it passes; "+//A//B" has no third pair and fails.
	 */
	boolean isPublicId(String s)
	{
		if (s.length() < 7) return false;
		if (s.charAt(0) != '+' && s.charAt(0) != '-')
			return false;
		if (s.charAt(1) != '/' || s.charAt(2) != '/')
			return false;
		int k = s.indexOf("//", 3);
		if (k < 0)	return false;
		k = s.indexOf("//", k+2);
		return k>0 ? true : false;
	}
}
