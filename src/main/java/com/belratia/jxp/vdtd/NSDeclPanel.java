/*
 * Edits a namespace declaration node: the owning element name is shown read-only, while the prefix
 * and namespace URI can be edited. A prefix edit renames the attribute to xmlns or xmlns:prefix
 * and asks the parent panel to rewrite names that used the old prefix. A URI edit stores a FIXED
 * default. Each edit refreshes the preview built by viewResult, which setTreeNode also calls once
 * the fields are filled.
 */
package com.belratia.jxp.vdtd;

import com.belratia.common.gui.TextFieldEx;
import com.belratia.common.lang.XmlNames;
import com.belratia.jxp.dtd.AttDef;
import com.belratia.jxp.dtd.AttDefault;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

class NSDeclPanel extends ContentsEditPanel {
	//----------------------------------------------------------------
	TextFieldEx elemField, prefixField, namespaceField;
	ResultPanel	result;

	//----------------------------------------------------------------
	@Override
	public void init(DTDEditorPanel parentPanel) {
		this.parentPanel = parentPanel;
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridy = 0;
		gc.gridx = 0;
		gc.fill   = gc.BOTH;
		gc.weightx = 1;
		gc.insets = new Insets(2, 2, 2, 2);
		setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.gridx = 0;
		c.gridheight = 1;
		c.gridwidth =  1;
		c.insets = new Insets(2, 2, 2, 2);
		c.fill =  c.BOTH;
		getDefaultFont();

		// name
		JPanel tp = new JPanel();
		add(tp, gc);
		gc.gridy++;

		tp.setLayout(new GridBagLayout());
		tp.setOpaque(true);
		tp.setBorder(BorderFactory.createTitledBorder(getMessage("TL_NAMESPACE")));
		JLabel label = new JLabel(getMessage("LAB_TAG_NAME"));
		tp.add(label, c);
		c.gridx++;
		c.weightx = 1;
		// Read-only, because the element is fixed by where the declaration sits in the tree.
		elemField = new TextFieldEx();
		elemField.setEditable(false);
		tp.add(elemField, c);

		// prefix
		c.gridx = 0;
		c.weightx = 0;
		c.gridy ++;
		label = new JLabel(getMessage("LAB_PREFIX"));
		tp.add(label, c);
		c.gridx++;
		c.weightx = 1;
		prefixField = new TextFieldEx() {
			@Override
			public boolean valueChanged(Object source, String value) {
				if (value != null) {
					prefixChanged(value.trim());
				}
				return true;
			}
		};
		tp.add(prefixField, c);

		// value
		c.gridx = 0;
		c.gridy ++;
		c.weightx = 0;
		label = new JLabel(getMessage("LAB_NAMESPACE"));
		tp.add(label, c);
		c.gridx++;
		c.weightx = 1;
		c.gridwidth = 1;
		namespaceField = new TextFieldEx() {
			@Override
			public boolean valueChanged(Object Source, String value) {
				if (value != null) {
					namespaceChanged(value.trim());
				}
				return true;
			}
		};
		tp.add(namespaceField, c);

		// result
		gc.gridwidth = 0;
		gc.gridheight = 0;
		gc.weighty = 1;
		gc.weightx = 1;
		result = new ResultPanel(parentPanel);
		add(result, gc);
	}

	//----------------------------------------------------------------
	void prefixChanged(String value) {
		// The current prefix is whatever follows the first ':' in the node name, for example "a"
		// for "xmlns:a" and "" for "xmlns". An empty new prefix is allowed and means the default
		// namespace; any other prefix must be an unqualified name, or a dialog appears and the old
		// prefix is put back.
		AttDefDeclNodeData data = (AttDefDeclNodeData)node.getUserObject();

		String s = "";
		String nodename = data.getNodeName();
		int k = nodename.indexOf(':');
		if (k >= 0)
			s = nodename.substring(k+1);

		if (s.equals(value))
			return;
		if (value.length() != 0 && !XmlNames.isUnqualifiedName(value)) {
			JOptionPane.showMessageDialog(parentPanel,
				getMessage("INVALID_NAME", value));
			prefixField.setText(s);
			return;
		}

		if (value.length() != 0) {
			nameChangedTo("xmlns:"+value);
		}
		else {
			nameChangedTo("xmlns");
		}

		// Change prefixed names
		if (s.length() > 0) {
			if (value.length() != 0) {
				parentPanel.nameSpaceChanged(s+":", value+":");
			}
			else {
				parentPanel.nameSpaceChanged(s+":", "");
			}
		}
		// Reloads the element name from the data after the rename.
		elemField.setText(data.getElementName());
		viewResult();
	}


	//----------------------------------------------------------------
	void namespaceChanged(String value) {
		AttDefDeclNodeData data = (AttDefDeclNodeData)node.getUserObject();
		data.getAttDefault();
		// Always stored as FIXED, matching the rule kept by NSDeclNodeData.
		data.setAttDefault(AttDefault.FIXED, value);

		nodeChanged();
		viewResult();
	}

	//----------------------------------------------------------------
	void viewResult() {
		AttDef attdef =
			DTDEditorPanel.createAttdef(null, node);
		// A node that yields no AttDef shows an empty preview.
		String rs = (attdef == null) ? "" : attdef.toString();
		result.viewResult(rs);
	}

	//----------------------------------------------------------------
	@Override
	public void setTreeNode(DefaultMutableTreeNode node) {
		this.node = node;

		// Only NSDeclNodeData fills the fields; for other user objects only the node reference
		// changes.
		Object data = node.getUserObject();
		if (data instanceof NSDeclNodeData) {
			NSDeclNodeData attdef = (NSDeclNodeData)data;
			String elename = attdef.getElementName();
			elemField.setText(elename);

			String s = attdef.getNodeName();
			if (s.equals("xmlns")) {
				prefixField.setText("");
			}
			else if (s.startsWith("xmlns:")) {
				// Skips the six characters of "xmlns:"; a name in neither form leaves the prefix
				// field untouched.
				prefixField.setText(s.substring(6));
			}

			AttDefault attvalue = attdef.getAttDefault();
			s = attvalue.getValue();
			// A null value shows the placeholder URI in the field without storing it.
			if (s != null)
				namespaceField.setText(s);
			else
				namespaceField.setText("http://namespace");

			viewResult();
		}
	}
}
