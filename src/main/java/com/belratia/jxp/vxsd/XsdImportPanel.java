/*
 * Edits an import node's namespace and schema location. Each edit is written into the bound
 * XsdImportNodeData and is followed by a refreshed preview. A location change must pass three
 * checks before it is stored: no duplicate name among import siblings, a namespace already set,
 * and an external document that loads from the location. The location field stays disabled while
 * the namespace is empty. Both fields are locked when checkAlreadyUseExternalXsd reports that the
 * node is in use.
 */
package com.belratia.jxp.vxsd;

import com.belratia.common.gui.TextFieldEx;
import com.belratia.common.io.FileEx;
import com.belratia.jxp.xsd.XSDDocument;
import com.belratia.jxp.xsd.XsdImport;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

class XsdImportPanel extends XsdContentsEditPanel {
	private TextFieldEx nameField;
	private TextFieldEx nsField;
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
	    tp.setBorder(BorderFactory.createTitledBorder(getMessage("TL_IMPORT")));
		JLabel nslabel = new JLabel(getMessage("LAB_NAMESPACE"));
	    tp.add(nslabel, c);
		c.gridx++;
	    c.weightx = 1.0;
		nsField = new TextFieldEx(10) {
	        public boolean valueChanged(Object Source, String value) {
	            nsChanged(value.trim());
	            return true;
	        }
		};
		tp.add(nsField, c);

		c.gridx--;
		c.weightx = 0.0;
		c.gridy++;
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
	 * Returns false and undoes the edit when a check fails. The duplicate and load checks put the
	 * old text back, but the missing-namespace check leaves the typed text in the field without
	 * storing it.
	 */
	boolean nameChanged(String value) {
		Object data = node.getUserObject();
		if (data instanceof XsdImportNodeData) {
			XsdImportNodeData ic = (XsdImportNodeData)data;
			String s = ic.getSchemaLocation();
			// The first location set on a node (null before) skips every check and is stored
			// directly.
			if (s == null) {
				ic.setSchemaLocation(value);
				nodeChanged();
				viewResult();
			} else if (!s.equals(value)) {
			// ルート配下以外の兄弟に同じ名前のノードがあるかチェック
				if (parentPanel.hasNameWithoutSelectSameParent(XDeclNodeData.XSD_IMPORT_DECL, value)) {
					JOptionPane.showMessageDialog(parentPanel.getFrame(), 
							getMessage("DOUBLE_NAME", new Object[] { value }));
					nameField.setText(s);
					return false;
				}
				// namespaceのチェック
				// namespaceがnullかチェック
				if (ic.getNamespace() == null ||
						ic.getNamespace().equals("")) {
					JOptionPane.showMessageDialog(parentPanel.getFrame(), 
						getMessage("REQUIRED_DECL", getMessage("TL_NAMESPACE")));
					return false;
				}
				// The loading context for relative locations is worked out from the frame title.
				XSDDocument xsd = (XSDDocument)parentPanel.xsd;
				String parentPath = null;
				// The first 12 characters of the title are dropped. The rest counts as a file path
				// only if it starts with "file:/" and exists, and then its directory is passed as
				// parentPath. Otherwise parentPath stays null.
				String fileName = parentPanel.getFrame().getTitle().substring(12);
				if (fileName.startsWith("file:/")) {
					File f = new FileEx(fileName);
					if (f.exists()) {
						parentPath = f.getParent();
					}
				}
				// The external schema is loaded under the node's namespace. On failure nothing is
				// stored and the field shows the old location again.
				if (!xsd.createExternalXSDDocument(ic.getNamespace(), value, parentPath)) {
					JOptionPane.showMessageDialog(parentPanel.getFrame(), 
									getMessage("INVALID_URL", new Object[] { value }));
					nameField.setText(s);
					return false;
				}
				// Called with the old location s before the node takes the new one, so
				// checkExternalXsd acts on the document that was replaced.
				parentPanel.checkExternalXsd(s, true);
				ic.setSchemaLocation(value);
				nodeChanged();
				viewResult();
			}
		}
		return true;
	}
	
	/**
	 * Any real change, or a first set over a null or empty namespace, is stored and the tree is
	 * notified. An empty result then warns the user and disables the location field, since
	 * nameChanged cannot proceed without a namespace.
	 */
	boolean nsChanged(String value) {
		Object data = node.getUserObject();
		if (data instanceof XsdImportNodeData) {
			XsdImportNodeData ic = (XsdImportNodeData)data;
			String s = ic.getNamespace();
			if (s == null || s.equals("")) {
				ic.setNamespace(value);
				nodeChanged();
				viewResult();
			} else if (!s.equals(value)) {
				ic.setNamespace(value);
				nodeChanged();
				viewResult();
			}
			if (ic.getNamespace() == null ||
						ic.getNamespace().equals("")) {
				JOptionPane.showMessageDialog(parentPanel.getFrame(), 
						getMessage("REQUIRED_DECL", getMessage("TL_NAMESPACE")));
				nameField.setEnabled(false);
				return false;
			} else {
				nameField.setEnabled(true);
			}
		}
		return true;
	}
	
	void viewResult() {
		XsdImport declnode = XSDEditorPanel.createImport(null, node);
		String rs = declnode == null ? "" : declnode.toString();
		result.viewResult(rs);
	}

	/**
	 * Both fields are enabled first and then disabled as needed, so that state carried over from a
	 * previously bound node does not stick. An empty namespace locks only the location, and a node
	 * whose external schema is in use locks both fields.
	 */
	public void setTreeNode(DefaultMutableTreeNode node) { 
		this.node = node;
		XsdImportNodeData imp = (XsdImportNodeData)node.getUserObject();
		nsField.setText(imp.getNamespace());
		nameField.setText(imp.getSchemaLocation());
		revalidate();
		nameField.setEnabled(true);
		nsField.setEnabled(true);
		if (imp.getNamespace() == null ||
						imp.getNamespace().equals("")) {
			nameField.setEnabled(false);
		}
		if (parentPanel.checkAlreadyUseExternalXsd(node)) {
			nsField.setEnabled(false);
			nameField.setEnabled(false);
		}
		viewResult();
	}
}
