/*
 * Edits an include node's schema location, with a preview of the generated include declaration. A
 * new location is stored only if no other include sibling already uses it and an external document
 * loads from it. Otherwise the field shows the old value again. The field is disabled while the
 * node's external schema is reported as in use.
 */
package com.belratia.jxp.vxsd;

import com.belratia.common.gui.TextFieldEx;
import com.belratia.common.io.FileEx;
import com.belratia.jxp.xsd.XSDDocument;
import com.belratia.jxp.xsd.XsdInclude;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

class XsdIncludePanel extends XsdContentsEditPanel {
	private TextFieldEx nameField;
	private JPanel typePanel;
	private XSDResultPanel result;

	public void init(XSDEditorPanel parentPanel) {
		this.parentPanel = parentPanel;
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
	    tp.setBorder(BorderFactory.createTitledBorder(getMessage("TL_INCLUDE")));
	    JLabel label = new JLabel(getMessage("LAB_SCHEMALOCATION"));
	    tp.add(label, c);
		c.gridx++;
	    c.weightx = 1.0;
		nameField = new TextFieldEx(10) {
	        public boolean valueChanged(Object Source, String value) {
	            nameChanged(value.trim());
	            return true;
	        }
		};
		tp.add(nameField, c);

	    add(tp, gc);

		gc.gridy++;
		gc.gridwidth = GridBagConstraints.REMAINDER;
		gc.gridheight = 0;
		gc.weighty = 1.0;
		gc.weightx = 1.0;
		result = new XSDResultPanel(parentPanel);
		add(result, gc);
	}

	/**
	 * A change is checked for duplicates, loaded, then stored and notified. Entering the current
	 * value again does nothing and returns true.
	 */
	boolean nameChanged(String value) {
		Object data = node.getUserObject();
		if (data instanceof XsdIncludeNodeData) {
			XsdIncludeNodeData ic = (XsdIncludeNodeData)data;
			String s = ic.getSchemaLocation();
			if (!s.equals(value)) {
			// ルート配下以外の兄弟に同じ名前のノードがあるかチェック
				if (parentPanel.hasNameWithoutSelectSameParent(XDeclNodeData.XSD_INCLUDE_DECL, value)) {
					JOptionPane.showMessageDialog(parentPanel.getFrame(), 
							getMessage("DOUBLE_NAME", new Object[] { value }));
					nameField.setText(s);
					return false;
				}
				XSDDocument xsd = (XSDDocument)parentPanel.xsd;
				String parentPath = null;
				// Same title handling as imports: the first 12 characters are dropped, and a
				// surviving "file:/" path that exists supplies the parent directory used to
				// resolve a relative location.
				String fileName = parentPanel.getFrame().getTitle().substring(12);
				if (fileName.startsWith("file:/")) {
					File f = new FileEx(fileName);
					if (f.exists()) {
						parentPath = f.getParent();
					}
				}
				// Unlike an import, an include is loaded under the editing document's own
				// namespace, taken from xsd.getNameSpace().
				if (!xsd.createExternalXSDDocument(xsd.getNameSpace(), value, parentPath)) {
					JOptionPane.showMessageDialog(parentPanel.getFrame(), 
									getMessage("INVALID_URL", new Object[] { value }));
					nameField.setText(s);
					return false;
				}
				// The old location is passed before the node changes, as in the import panel.
				parentPanel.checkExternalXsd(s, true);
				ic.setSchemaLocation(value);

				nodeChanged();
				viewResult();
			}
		}
		return true;
	}
	
	void viewResult() {
		XsdInclude declnode = XSDEditorPanel.createInclude(null, node);
		String rs = declnode == null ? "" : declnode.toString();
		result.viewResult(rs);
	}

	public void setTreeNode(DefaultMutableTreeNode node) { 
		this.node = node;
		XsdIncludeNodeData inc = (XsdIncludeNodeData)node.getUserObject();
		nameField.setText(inc.getSchemaLocation());
		revalidate();
		// The single location field is locked exactly when checkAlreadyUseExternalXsd reports the
		// node in use.
		nameField.setEnabled(!parentPanel.checkAlreadyUseExternalXsd(node));
		viewResult();
	}
}
