/*
 * Editing panel for the schema document node: a name field, version and encoding combo fields, and
 * an XSDResultPanel previewing the XML declaration built from them. init must run once before
 * setTreeNode, which loads an XSDDeclNodeData into the fields. User edits reach nameChanged or
 * propertyChanged through the fields' valueChanged callbacks; these update the node's Properties,
 * refresh the preview or tree and call contentsChanged. Programmatic field updates are bracketed
 * by setEnabledEvent(false) and setEnabledEvent(true).
 */
package com.belratia.jxp.vxsd;

import com.belratia.common.gui.ComboTextFieldEx;
import com.belratia.common.gui.TextFieldEx;
import com.belratia.common.io.MIME2Java;
import com.belratia.common.util.Properties;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

// CLASS XSDDeclPanel 
public class XSDDeclPanel extends XsdContentsEditPanel {

	protected TextFieldEx nameField;

	protected ComboTextFieldEx versionField;
	protected ComboTextFieldEx encodingField;

	protected XSDResultPanel result;

	protected JPanel propertyPanel;
	

	/**
	 * Placeholder meaning "not set"; propertyChanged stores null instead of this text.
	 */
	private static String NON = getMessage("UNDEF_MARK");

	private static String[] VERSIONS 
		= new String[] { NON, "1.0" };

	private static String[] ENCODINGS;
	static {
		String[] codes = MIME2Java.getAllStandardEncoding();
		ENCODINGS = new String[codes.length+1];
		ENCODINGS[0] = NON;
		System.arraycopy(codes, 0, ENCODINGS, 1, codes.length);
	}

	public void init(XSDEditorPanel parentPanel) {
		
		this.parentPanel = parentPanel;

		// gc stacks the three sections in one column; c lays out label/field pairs inside each
		// section and is reused across them.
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

		//--Name---------------------------------
		JPanel tp = new JPanel();
		tp.setLayout(new GridBagLayout());
		tp.setOpaque(true);
		tp.setBorder(BorderFactory.createTitledBorder(getMessage("TL_XSD")));

		JLabel label = new JLabel(getMessage("LAB_NAME"));
		tp.add(label, c);
		c.gridx++;
		c.weightx = 1.0;
		nameField = new TextFieldEx(10) {
			public boolean valueChanged(Object source, String value) {
				nameChanged(value.trim());
				return true;
			}
		};
		tp.add(nameField, c);
		add(tp, gc);

		//--Property------------------------------------
		gc.gridy++;
		propertyPanel = new JPanel();
		propertyPanel.setLayout(new GridBagLayout());
		propertyPanel.setOpaque(true);
		propertyPanel.setBorder(BorderFactory.createTitledBorder(getMessage("TL_PROPERTY")));

		// Reset because c was advanced while laying out the name section.
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0.0;
		label = new JLabel(getMessage("LAB_VERSION"));
		propertyPanel.add(label, c);

		c.gridx++;
		c.weightx = 1.0;
		versionField = new ComboTextFieldEx(false) {
			public boolean valueChanged(Object source, String value) {
				propertyChanged("version", value);
				return true;
			}
		};
		versionField.setEnabledEvent(false);
		versionField.setList(VERSIONS);
		versionField.setEnabledEvent(true);
		propertyPanel.add(versionField, c);

		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		label = new JLabel(getMessage("LAB_ENCODING"));
		propertyPanel.add(label, c);
		c.gridx++;
		c.weightx = 1.0;
		encodingField = new ComboTextFieldEx(false) {
			public boolean valueChanged(Object source, String value) {
				propertyChanged("encoding", value);
				return true;
			}
		};
		encodingField.setEnabledEvent(false);
		encodingField.setList(ENCODINGS);
		encodingField.setEnabledEvent(true);
		propertyPanel.add(encodingField, c);

		add(propertyPanel, gc);

		//--
		gc.gridy++;
		// The last section takes the remaining cells and all vertical weight, so only the preview
		// grows when the panel is resized.
		gc.gridwidth = GridBagConstraints.REMAINDER; //end row
		gc.gridheight = GridBagConstraints.REMAINDER; //end column
		gc.weighty = 1.0;
		gc.weightx = 1.0;
		result = new XSDResultPanel(parentPanel);
		add(result, gc);
	}

	/**
	 * Does nothing if the name is unchanged; an invalid name shows a dialog and restores the old
	 * text; otherwise it updates the node and its "name" property, rebuilds the tree structure and
	 * selects row 0.
	 */
	protected void nameChanged(String value) {
		XSDDeclNodeData data = (XSDDeclNodeData)node.getUserObject();
		String s = data.getNodeName();
		// s is never null because getNodeName maps null to "".
		if(!s.equals(value)) {
			if(!XSDDeclPanel.isName(value)) {
				JOptionPane.showMessageDialog(
					parentPanel,
					getMessage("INVALID_NAME", value)
				);
				nameField.setText(s);
				return;
			}
			data.setNodeName(value);

			Properties ps = data.getProperties();
			ps.repleace("name", value);

			JTree tree = parentPanel.getStructTree();
			DefaultTreeModel treeModel = (DefaultTreeModel)tree.getModel();

			nodeStructureChanged();
			tree.setSelectionRow(0);
			contentsChanged();
		}
	}

	/**
	 * An empty string and NON both become null, so "no value" is stored one way; the preview is
	 * rebuilt from the updated list.
	 */
	protected void propertyChanged(String field, String value) {
		XSDDeclNodeData data = (XSDDeclNodeData)node.getUserObject();
		Properties ps = data.getProperties(); 

		if(value != null && value.length() == 0) value = null;
		else if(NON.equals(value)) value = null;

		ps.repleace(field, value);
		result.setText(stringProperties(ps));
		contentsChanged();
	}
	
	/**
	 * The node's user object must be an XSDDeclNodeData; a missing version or encoding is shown as
	 * NON.
	 */
	public void setTreeNode(DefaultMutableTreeNode node) {

		Object obj = node.getUserObject();
		XSDDeclNodeData data = (XSDDeclNodeData)obj;
		
		this.node = node;

		nameField.setText(data.getNodeName());

		Properties ps = data.getProperties();
		if(ps == null) return;

		String value = ps.getValue("version", NON);
		versionField.setEnabledEvent(false);
		versionField.setText(value);
		versionField.setEnabledEvent(true);
	
		value = ps.getValue("encoding", NON);
		encodingField.setEnabledEvent(false);
		int selectedIndex = -1;
		int n = ENCODINGS.length;
		// Case-insensitive match, so a stored "utf-8" selects a list entry spelled "UTF-8"; with
		// no match the raw value is set as the item.
		for(int i=0; i < n; i++) {
			if(value.equalsIgnoreCase(ENCODINGS[i])) {
				encodingField.setSelectedIndex(i);
				selectedIndex = i;
				break;
			}
		}
		if(selectedIndex < 0)
			encodingField.setSelectedItem(value);
		encodingField.setEnabledEvent(true);

		result.setText(stringProperties(ps));
	}

	/**
	 * Builds the XML declaration text from the version and encoding properties.
	 */
	protected String stringProperties(Properties properties) {
		// Examples: version "1.0" only gives <?xml version="1.0"?>; both set gives <?xml
		// version="1.0" encoding="UTF-8"?>; neither set gives "".
		String s = properties.getValue("version");
		String s1 = properties.getValue("encoding");

		StringBuffer sb = new StringBuffer();
		if(s != null || s1 != null) {
			sb.append("<?xml ");
			if(s != null) {
				sb.append("version=");
				sb.append("\"");
				sb.append(s);
				sb.append("\"");
				if(s1 != null)
					sb.append(" ");
			}
			if(s1 != null) {
				sb.append("encoding=");
				sb.append("\"");
				sb.append(s1);
				sb.append("\"");
			}
			sb.append("?>");
		}
		return sb.toString();
	}

	/**
	 * Requires a letter first, then only letters, digits or '_': "po_1" passes, while "1po",
	 * "po-x" and "a.b" fail, as do null and "".
	 */
	public static boolean isName(String s) {
		if(s == null) return false;
		int n = s.length();
		if(n < 1) return false;
		char c = s.charAt(0);
		if(!Character.isLetter(c)) return false;
		for(int i=1; i < n; i++) {
			c = s.charAt(i);
			if(!Character.isLetterOrDigit(c)
					&& c != '_')
				return false;
		}
		return true;
	}
}
