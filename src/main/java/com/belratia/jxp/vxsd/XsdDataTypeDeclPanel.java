/*
 * Edits the data type declaration attached to a schema tree node and shows the XML it produces.
 * init builds the widgets: a header button that returns to the contents panel, a titled panel with
 * fields for type, size, fill character, format and default value, and a result panel. setTreeNode
 * then loads the node's DataTypeDecl into those fields, or creates an empty one if the node has
 * none. Each field handler normalizes its text and changes the declaration only when the value
 * actually differs. setDataTypeDecl then stores the declaration on the node, notifies the parent
 * and refreshes the preview. init must run before setTreeNode, because setTreeNode fills the
 * widgets that init creates.
 */
package com.belratia.jxp.vxsd;

import com.belratia.common.gui.ComboTextFieldEx;
import com.belratia.common.gui.TextFieldEx;
import com.belratia.common.lang.DataTypeDecl;
import com.belratia.common.lang.XData;
import com.belratia.common.util.Properties;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Creates Schema Data Type panel
 */
public class XsdDataTypeDeclPanel extends XsdContentsEditPanel {

	private DataTypeDecl dtDecl;
	private ComboTextFieldEx typeOption;
	private TextFieldEx sizeField;
	private TextFieldEx fillField;
	private TextFieldEx formatField;
	private TextFieldEx valueField;
	private JButton button;
	private XSDResultPanel result;


	XsdDataTypeDeclPanel() {
	}


	/**
	 * Sets parentPanel directly and then lays out a single column using gc: the header button,
	 * then the field panel, then the result panel, with gridy advanced after each one.
	 */
	public void init(XSDEditorPanel parentPanel) {
		this.parentPanel = parentPanel;

		GridBagConstraints gc = new GridBagConstraints();
		gc.gridy = 0;
		gc.gridx = 0;
		gc.fill = GridBagConstraints.BOTH;
		gc.weightx = 1.0;
		gc.weighty = 0.0;
		gc.insets = new Insets(2,2,2,2);

		this.setLayout(new GridBagLayout());
		
		// The button starts with empty text; setTreeNode sets its label to match the kind of node
		// being edited.
		button = new JButton("");
		button.setMargin(new Insets(0,0,0,0));
		button.setBorder(null);
		button.setBackground(SystemColor.activeCaption);
		button.setForeground(Color.white);
		button.setHorizontalAlignment(SwingConstants.LEFT);
		button.setFocusPainted(false);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				XsdDataTypeDeclPanel.this.toContentsDeclPanel();
			}
		});
		this.add(button, gc);
		gc.gridy++;


		// These constraints lay out the inner panel in rows, with the label in column 0 and the
		// stretching field in column 1.
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.gridx = 0;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.insets = new Insets(2,2,2,2);
		c.fill = GridBagConstraints.BOTH;

		JPanel tp = new JPanel();
		tp.setLayout(new GridBagLayout());
		tp.setOpaque(true);
		tp.setBorder(BorderFactory.createTitledBorder(getMessage("TL_DATATYPE")));

		JLabel label = new JLabel(getMessage("LAB_DATATYPE"));
		tp.add(label,c);
		c.gridx++;

		c.weightx = 1.0;
		// The position in this list determines the stored type code: typeOptionChanged stores
		// index + 1, and setTreeNode selects type - 1, so the third entry is stored as 3.
		String typenames[] = {
			XData.getTypeName(XData.XDATA_INT),
			XData.getTypeName(XData.XDATA_LONG),
			XData.getTypeName(XData.XDATA_FLOAT),
			XData.getTypeName(XData.XDATA_DOUBLE),
			XData.getTypeName(XData.XDATA_BOOLEAN),
			XData.getTypeName(XData.XDATA_STRING),
			XData.getTypeName(XData.XDATA_DATE)
		};
		typeOption = new ComboTextFieldEx(false) {
			public boolean valueChanged(Object source, String value) {
				XsdDataTypeDeclPanel.this.typeOptionChanged();
				return true;
			};
		};
		// Events are turned off around setList so that filling the list does not run
		// typeOptionChanged, which needs the dtDecl that only setTreeNode supplies.
		typeOption.setEnabledEvent(false);
		typeOption.setList(typenames);
		typeOption.setEnabledEvent(true);
		tp.add(typeOption,c);


		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		label = new JLabel(getMessage("LAB_DATASIZE"));
		tp.add(label,c);
		c.gridx++;
		c.weightx = 1.0;
		sizeField = new TextFieldEx(10) {
			public boolean valueChanged(Object source, String value) {
				XsdDataTypeDeclPanel.this.sizeChanged(value.trim());
				return true;
			};
		};
		tp.add(sizeField,c);


		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		label = new JLabel(getMessage("LAB_DATAFILL"));
		tp.add(label,c);
		c.gridx++;
		c.weightx = 1.0;
		fillField = new TextFieldEx(10) {
			public boolean valueChanged(Object source, String value) {
				XsdDataTypeDeclPanel.this.fillChanged(value.trim());
				return true;
			};
		};
		tp.add(fillField,c);


		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		label = new JLabel(getMessage("LAB_DATAFORMAT"));
		tp.add(label,c);
		c.gridx++;
		c.weightx = 1.0;
		formatField = new TextFieldEx(10) {
			public boolean valueChanged(Object source, String value) {
				XsdDataTypeDeclPanel.this.formatChanged(value.trim());
				return true;
			};
		};
		tp.add(formatField,c);

		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		label = new JLabel(getMessage("LAB_DATAVALUE"));
		tp.add(label,c);
		c.gridx++;
		c.weightx = 1.0;
		valueField = new TextFieldEx(10) {
			public boolean valueChanged(Object source, String value) {
				XsdDataTypeDeclPanel.this.defaultChanged(value.trim());
				return true;
			};
		};
		tp.add(valueField,c);

		this.add(tp,gc);
		gc.gridy++;

		// The result panel takes all the remaining rows and the whole vertical weight, so it
		// absorbs any extra height.
		gc.gridwidth = GridBagConstraints.REMAINDER;
		gc.gridheight = GridBagConstraints.REMAINDER;
		gc.weighty = 1.0;
		gc.weightx = 1.0;
		result = new XSDResultPanel(parentPanel);
		this.add(result, gc);
	}


	void typeOptionChanged() {
		dtDecl.type = typeOption.getSelectedIndex() + 1;
		setDataTypeDecl();
	}


	void sizeChanged(String value) {
		// -1 marks text that cannot be parsed, and empty text means 0. For example, "abc" shows
		// the INVALID_SIZE dialog and puts the stored size back in the field, "" stores 0, and
		// "12" stores 12.
		int size = -1;
		if (value.length() == 0) {
			size = 0;
		} else {
			try {
				size = Integer.parseInt(value);
			} catch (Exception e) {
				// nop
			}
		}

		if (size == -1) {
			JOptionPane.showMessageDialog(parentPanel, getMessage("INVALID_SIZE"));
			sizeField.setText(String.valueOf(dtDecl.size));
			return;
		}
		// Stores and notifies only on a real change, so re-entering the same size does not mark
		// the contents as changed.
		if (size != dtDecl.size) {
			dtDecl.size = size;
			setDataTypeDecl();
		}
	}


	void fillChanged(String value) {
		char fill;
		// A fill character of 0 stands for no fill. Otherwise escape sequences are resolved first
		// and only the first resulting character is kept, so "ab" stores 'a'.
		if (value.length() == 0) {
			fill = 0;
		} else {
			value = Properties.parseSpecialChar(value);
			fill = value.charAt(0);
		}
		if (fill != dtDecl.fillchar) {
			dtDecl.fillchar = fill;
			setDataTypeDecl();
		}
	}


	void formatChanged(String value) {
		if (value != null) {
			value = Properties.parseSpecialChar(value);
			// Empty text and the literal text "null" both clear the format to null.
			if (value.length() == 0 || value.equals("null")) {
				value = null;
			}
		}
		// Compares while allowing for null on both sides, and notifies only when the format
		// actually differs.
		if (value == null ? dtDecl.format != null : !value.equals(dtDecl.format)) {
			dtDecl.format = value;
			setDataTypeDecl();
		}
	}


	void defaultChanged(String value) {
		if (value != null) {
			// Unlike formatChanged, empty text and the text "null" are not turned into null here;
			// the text is only unescaped.
			value = Properties.parseSpecialChar(value);
		} 
		if (value == null ? dtDecl.value != null : !value.equals(dtDecl.value)) {
			dtDecl.value = value;
			setDataTypeDecl();
		}
	}


	void setDataTypeDecl() {
		// Writes the same dtDecl instance back to the node. When setTreeNode had to create a new
		// declaration, this first edit is what attaches it to the node.
		XDeclNodeData data = (XDeclNodeData)node.getUserObject();
		data.setDataTypeDecl(dtDecl);
		contentsChanged();
		viewResult();
	}


	/**
	 * The node's user object must be an XDeclNodeData, and the button label depends on whether the
	 * node is an element declaration, an attribute declaration or something else.
	 */
	public void setTreeNode(DefaultMutableTreeNode node) {
		super.setTreeNode(node);
		XDeclNodeData data = (XDeclNodeData)node.getUserObject();
		int type = data.getNodeType();
		if (type == XDeclNodeData.XSD_ELEMENT_DECL) {
			button.setText(getMessage("TO_ELEM_DECL"));
		} else if (type == XDeclNodeData.XSD_ATTDEF_DECL) {
			button.setText(getMessage("TO_ATTR_DECL"));
		} else {
			button.setText(getMessage("TO_NODE_DECL"));
		}

		dtDecl = data.getDataTypeDecl();
		if (dtDecl == null) {
			dtDecl = new DataTypeDecl();
		}

		// Selecting the stored type with events turned off keeps loading a node from counting as
		// an edit.
		typeOption.setEnabledEvent(false);
		typeOption.setSelectedIndex(dtDecl.type - 1);
		typeOption.setEnabledEvent(true);

		sizeField.setText(String.valueOf(dtDecl.size));

		// A fill character of 0 is shown as empty text, which mirrors how fillChanged reads empty
		// input.
		if (dtDecl.fillchar == 0) {
			fillField.setText(""); 
		} else {
			String value = String.valueOf(dtDecl.fillchar);
			fillField.setText(Properties.makeSpecialChar(value)); 
		}

		if (dtDecl.format == null) {
			formatField.setText("");
		} else {
			formatField.setText(Properties.makeSpecialChar(dtDecl.format));
		}

		if (dtDecl.value == null) {
			valueField.setText("");
		} else {
			valueField.setText(Properties.makeSpecialChar(dtDecl.value));
		}

		viewResult();
	}


	/**
	 * Walks up the ancestors, starting from the node's parent, to the nearest element declaration
	 * and returns its name. It returns "" if a SchemaDeclNodeData is reached first.
	 */
	String getElement() {
		DefaultMutableTreeNode pnode = (DefaultMutableTreeNode)node.getParent();
		String name = "";
		while (true) {
			XDeclNodeData data = (XDeclNodeData)pnode.getUserObject();
			if (data instanceof XsdElementDeclNodeData) {
				name = data.getNodeName();
				break;
			}
			if (data instanceof SchemaDeclNodeData) {
				// schema
				break;
			}
			pnode = (DefaultMutableTreeNode)pnode.getParent();
		}
		return name;
	}


	void viewResult() {
		XDeclNodeData data = (XDeclNodeData)node.getUserObject();
		int type = data.getNodeType();
		String att;
		// For an attribute named a under an element named e, this produces element="e" attr="a";
		// any node that is neither an element nor an attribute gets an empty attribute string.
		if (type == XDeclNodeData.XSD_ELEMENT_DECL) {
			att = "element=\"" + data.getNodeName() + "\"";
		} else if (type == XDeclNodeData.XSD_ATTDEF_DECL) {
			att = "element=\"" + getElement() + "\" "
				+ "attr=\"" + data.getNodeName() + "\"";
		} else {
			att = "";
		}
		String rs = (dtDecl == null) ? "" : dtDecl.getXML(att);
		// When getXML returns null, the preview shows the localized NO_DT_DECL message instead.
		if (rs == null) {
			rs = XsdContentsEditPanel.getMessage("NO_DT_DECL");
		}
		result.setText(rs);
	}


	void toContentsDeclPanel() {
		parentPanel.toContentsDeclPanel();
	}

}
