/*
 * Edits a notation declaration tree node through a name field, a SYSTEM/PUBLIC radio pair, public
 * ID and system ID fields, and a result pane that shows the declaration built from the node.
 * setTreeNode must be called before any edit handler, because every handler reads the
 * NotationDeclNodeData from the stored node. Each handler validates its value and writes it into
 * that data object. Where it does so, it marks the contents changed, then calls viewResult, which
 * rebuilds the declaration text from the node and hands it to the ResultPanel.
 */
package com.belratia.jxp.vdtd;

import com.belratia.common.gui.TextFieldEx;
import com.belratia.common.lang.XmlNames;
import com.belratia.jxp.dtd.NotationDecl;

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
 * Notation declaration panel
 */
class NotationDeclPanel extends ContentsEditPanel {

	TextFieldEx nameField;
	/**
	 * Index 0 is the SYSTEM option and index 1 the PUBLIC option; typeChanged(ActionEvent) and
	 * setTreeNode rely on this order.
	 */
	JRadioButton[] typeOption = new JRadioButton[2];
	TextFieldEx publicField;
	TextFieldEx systemField;
	ResultPanel result;


	/**
	 * Initialize
	 */
	public void init(DTDEditorPanel parentPanel) {

		this.parentPanel = parentPanel;
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridy = 0; gc.gridx = 0;
		gc.fill = GridBagConstraints.BOTH;
		gc.weightx = 1.0;
		gc.insets = new Insets(2, 2, 2, 2);
		setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0; c.gridx = 0;
		c.gridheight = 1; c.gridwidth = 1;
		c.insets = new Insets(2, 2, 2, 2);
		c.fill = GridBagConstraints.BOTH;

		JPanel tp;
		tp = new JPanel();
		tp.setLayout(new GridBagLayout());
		tp.setOpaque(true);
		tp.setBorder(BorderFactory.createTitledBorder(
		                 getMessage("TL_NOTATION")));
		JLabel label = new JLabel(getMessage("LAB_NAME"));
		tp.add(label, c);
		c.gridx++;
		c.weightx = 1.0;

		nameField = new TextFieldEx(10) {
			public boolean valueChanged(Object source, String value) {
				NotationDeclPanel.this.nameChanged(value.trim());
				return (true);
			}
		};
		tp.add(nameField, c);
		add(tp, gc);
		gc.gridy++;

		// Type
		tp = new JPanel();
		tp.setBorder(BorderFactory.createTitledBorder(
		                 getMessage("TL_NOTATION_TYPE")));
		tp.setLayout(new GridBagLayout());
		ButtonGroup group = new ButtonGroup();
		c.gridy = 0; c.gridx = 0;
		c.gridheight = 1; c.gridwidth = 1; c.weightx = 1.0;
		tp.add(typeOption[0] = new JRadioButton(getMessage("LAB_SYSTEM")), c);
		c.gridy ++;
		tp.add(typeOption[1] = new JRadioButton(getMessage("LAB_PUBLIC")), c);

		ActionListener al = new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				NotationDeclPanel.this.typeChanged(e);
			}
		};

		for (int i = 0; i < 2; i++) {
			group.add(typeOption[i]);
			typeOption[i].setFont(getDefaultFont());
			typeOption[i].addActionListener(al);
		}
		add(tp, gc);
		gc.gridy++;

		// Contents
		tp = new JPanel();
		tp.setLayout(new GridBagLayout());
		tp.setOpaque(true);
		tp.setBorder(BorderFactory.createTitledBorder(
		                 getMessage("TL_CONTENTS")));
		c.gridy = 0; c.gridx = 0;
		c.gridheight = 1; c.gridwidth = 1; c.weightx = 0.0;
		label = new JLabel(getMessage("LAB_PUBLIC"));
		tp.add(label, c);

		c.gridx++;
		c.weightx = 1.0;
		publicField = new TextFieldEx(16) {
			public boolean valueChanged(Object source, String value) {
				NotationDeclPanel.this.publicChanged(value.trim());
				return (true);
			}
		};
		tp.add(publicField, c);
		c.gridx = 0; c.gridy ++;
		c.weightx = 0.0;
		label = new JLabel(getMessage("LAB_REF_URL"));
		tp.add(label, c);

		c.gridx++;
		c.weightx = 1.0;
		systemField = new TextFieldEx(16) {
			public boolean valueChanged(Object source, String value) {
				NotationDeclPanel.this.refChanged(value.trim());
				return (true);
			}
		};
		tp.add(systemField, c);
		add(tp, gc);
		gc.gridy++;

		// Only the result pane gets vertical weight, so it takes the remaining rows and all extra
		// height while the three titled sections above keep their natural size.
		gc.gridwidth = GridBagConstraints.REMAINDER;
		gc.gridheight = GridBagConstraints.REMAINDER;
		gc.weighty = 1.0;
		gc.weightx = 1.0;

		result = new ResultPanel(parentPanel);	
		add(result, gc);
	}

	/**
	 * Notation name changed.
	 *
	 * @param value Value
	 */
	void nameChanged(String value) {

		NotationDeclNodeData data =
		    (NotationDeclNodeData)node.getUserObject();
		String s = data.getNodeName();
		// An unchanged name is ignored. A rejected name, whether it is not a valid XML name or is
		// reported as already used for a notation, shows a dialog and puts the stored name back in
		// the field, so the field and the data stay in step.
		if (!s.equals(value)) {
			if (XmlNames.isName(value) == false) {
				JOptionPane.showMessageDialog(parentPanel,
				                              getMessage("INVALID_NAME", value));
				nameField.setText(s);
				return;
			}

			if (parentPanel.hasNameWithoutSelect(
			            DeclNodeData.NOTATION_DECL, value) ) {
				JOptionPane.showMessageDialog(parentPanel,
				                              getMessage("DOUBLE_NAME", value));
				nameField.setText(s);
			} else {
				nameChangedTo(value);
				viewResult();
			}
		}
	}

	void typeChanged(ActionEvent e) {

		JRadioButton opt = (JRadioButton)e.getSource();
		// Only the option that becomes selected acts. The type is stored, then the document is
		// marked changed, since this path comes from a user click.
		if (opt.isSelected()) {
			if (opt == typeOption[0]) {
				typeChanged(NotationDecl.SYSTEM);
			} else {
				typeChanged(NotationDecl.PUBLIC);
			}
			contentsChanged();
		}
	}

	/**
	 * Type changed: 1 is SYSTEM, anything else is PUBLIC.
	 *
	 * @param type Notation type
	 */
	void typeChanged(int type) {

		NotationDeclNodeData data =
		    (NotationDeclNodeData)node.getUserObject();
		// Any type other than SYSTEM is treated and stored as PUBLIC. SYSTEM disables the public
		// ID field but leaves the stored public ID as it was.
		if (type == NotationDecl.SYSTEM) {
			publicField.setEnabled(false);
			data.setType(NotationDecl.SYSTEM);
		} else {
			publicField.setEnabled(true);
			data.setType(NotationDecl.PUBLIC);
		}
		viewResult();
	}

	/**
	 * System ID changed.
	 *
	 * @param value URL string
	 */
	void refChanged(String value) {

		NotationDeclNodeData data =
		    (NotationDeclNodeData)node.getUserObject();
		try {
			data.setSystemId(value);
			contentsChanged();
			viewResult();
		} catch (Exception e) {
			String s = getMessage("INVALID_URL", value) + "\n" + e.getMessage();
			JOptionPane.showMessageDialog(parentPanel, s);
		}
	}

	/**
	 * Public ID changed.
	 *
	 * @param value Public ID
	 */
	void publicChanged(String value) {

		NotationDeclNodeData data =
		    (NotationDeclNodeData)node.getUserObject();
		// isPublicId rejects the empty string because it is shorter than 7, so a public ID cannot
		// be cleared here. On rejection the data is left unchanged and the field keeps the
		// rejected text.
		if (isPublicId(value) == false) {
			JOptionPane.showMessageDialog(parentPanel,
			                              getMessage("INVALID_PUBLICID"));
		} else {
			data.setPublicId(value);
			contentsChanged();
			viewResult();
		}
	}


	/**
	 * View result
	 */
	void viewResult() {

		NotationDecl declnode =
		    DTDEditorPanel.createNotationDecl(null, node);

		// createNotationDecl may return null, in which case the pane is given an empty string.
		String rs = ((declnode == null)? "" : declnode.toString());
		result.viewResult(rs);
	}

	public void setTreeNode(DefaultMutableTreeNode node) {

		NotationDeclNodeData data =
		    (NotationDeclNodeData)node.getUserObject();
		// The node must be stored before the typeChanged and viewResult calls below, because both
		// read this.node rather than the parameter.
		this.node = node;
		nameField.setText(data.getNodeName());
		publicField.setText(data.getPublicId());
		systemField.setText(data.getSystemId());

		if (data.getType() == NotationDecl.SYSTEM) {
			typeOption[0].setSelected(true);
		} else {
			typeOption[1].setSelected(true);
		}
		// setSelected does not fire the action listener, so typeChanged(int) is called directly to
		// set the enabled state of the public field. It also rewrites any non-SYSTEM type as
		// PUBLIC without marking the document changed.
		typeChanged(data.getType());
		viewResult();
	}

	/**
	 * Test Public ID
	 *
	 * @param s String to test
	 * @return It's Public ID?
	 */
	boolean isPublicId(String s) {

		// Requires a '+' or '-' first, then '//' at positions 1 and 2, then two more '//'
		// separators. For example, "-//A//B//EN" finds '//' at 4 and then at 7, so it passes;
		// "+//A//B" has no '//' from index 6 on, so it fails.
		if (s.length() < 7)
			return (false);
		if (s.charAt(0) != '+' && s.charAt(0) != '-')
			return (false);
		if (s.charAt(1) != '/' || s.charAt(2) != '/')
			return (false);
		int k = s.indexOf("//", 3);
		if (k < 0)
			return (false);
		k = s.indexOf("//", k + 2);
		return (k > 0);
	}

}
