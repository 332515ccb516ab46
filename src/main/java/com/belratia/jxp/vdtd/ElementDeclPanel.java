/*
 * Edits the element declaration held in a tree node's ElementDeclNodeData through a Swing form.
 * The form has a name field and four radio buttons for the content type. When the parent editor
 * allows parameter references, a check box swaps the type buttons for a combo box of entity names.
 * setTreeNode must run before any handler, because every handler reads the node field it sets.
 * Handlers write each change into the node data and rebuild or clear the node's child tree where
 * the content type demands it. Accepted edits finish with viewResult, which shows the rebuilt
 * declaration text in the result panel.
 */
package com.belratia.jxp.vdtd;

import com.belratia.common.gui.ComboTextFieldEx;
import com.belratia.common.gui.TextFieldEx;
import com.belratia.common.lang.XmlNames;
import com.belratia.jxp.dtd.Children;
import com.belratia.jxp.dtd.ChildrenNode;
import com.belratia.jxp.dtd.ContentParticleImpl;
import com.belratia.jxp.dtd.ElementDecl;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultMutableTreeNode;

class ElementDeclPanel extends ContentsEditPanel {

	// indexed by element content type: 0 EMPTY, 1 ANY, 2 mixed, 3 children
	static String[] ELEMENT_TYPE_NAMES = {
		getMessage("LAB_ELEM_EMPTY"),
		getMessage("LAB_ELEM_ANY"),
		getMessage("LAB_ELEM_MIX"),
		getMessage("LAB_ELEM_CHILD"),
	};

	TextFieldEx nameField;
	/**
	 * One button per content type, created only at indices 0 to 3 in init; typeChanged and
	 * setTreeNode treat the button at index i as the one labelled ELEMENT_TYPE_NAMES[i].
	 */
	JRadioButton[] contentOption = new JRadioButton[5];
	JPanel entityPanel;
	JPanel typePanel;
	ComboTextFieldEx entityField;
	JCheckBox entityRefField;
	ResultPanel result;
	/**
	 * Created only when the parent editor has extension enabled, so every use checks for null; it
	 * is enabled only while the content type is MIXED.
	 */
	JButton bt;

	/**
	 * Stacks the sections as rows of the outer grid, advancing gc.gridy after each one: optional
	 * button, name box, type box, entity box, then result panel. The inner constraints c are
	 * shared by both titled boxes and are reset before the entity box.
	 */
	public void init(DTDEditorPanel parentPanel) {
		this.parentPanel = parentPanel;

		GridBagConstraints gc = new GridBagConstraints();
		gc.gridy = 0;
		gc.gridx = 0;
		gc.fill = GridBagConstraints.BOTH;
		gc.weightx= 1.0;
		gc.insets = new java.awt.Insets(2, 2, 2, 2);
		setLayout(new GridBagLayout());

		if (parentPanel.getExtendEnabled()) {
			bt = new JButton(getMessage("TO_DATA_DECL"));
			bt.setMargin(new java.awt.Insets(0,0,0,0));
			bt.setBorder(null);
			bt.setBackground(SystemColor.activeCaption);
			bt.setForeground(Color.white);
			bt.setHorizontalAlignment(SwingConstants.RIGHT);
			bt.setFocusPainted(false);
			bt.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						toDataTypeDeclPanel();
					}
				});
			add(bt, gc);
			gc.gridy++;
		}

		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.gridx = 0;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.insets = new java.awt.Insets(2, 2, 2, 2);
		c.fill = GridBagConstraints.BOTH;
		JPanel tp = new JPanel();

		// element node name
		tp.setLayout(new GridBagLayout());
		tp.setOpaque(true);
		tp.setBorder(BorderFactory.createTitledBorder(getMessage("TL_ELEM")));
		javax.swing.JLabel label = new javax.swing.JLabel(getMessage("LAB_NAME"));
		tp.add(label, c);
		c.gridx++;
		c.weightx= 1.0;
		nameField = new TextFieldEx(10) {
			public boolean valueChanged(Object Source, String value) {
				nameChanged(value.trim());
				return true;
			}
		};
		tp.add(nameField, c);
		entityRefField = new JCheckBox(getMessage("LAB_PARAM_REF"));
		// The check box is created even when parameter references are off, so the handlers and
		// setTreeNode can always query it. It is added and wired only when references are on, in
		// column 1 of the next row under the name field.
		if (parentPanel.peRefEnabled) {
			c.gridx = 0;
			c.weightx= 0.0;
			c.gridy++;
			c.gridx++;
			c.weightx= 1.0;
			entityRefField.setFont(getDefaultFont());
			tp.add(entityRefField, c);
			entityRefField.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						entityRefCheckChanged();
					}
				});
		}
		add(tp, gc);
		gc.gridy++;

		// element type
		typePanel = new JPanel();
		typePanel.setBorder(BorderFactory.createTitledBorder(getMessage("TL_CONTENTS")));
		typePanel.setLayout(new BoxLayout(typePanel, BoxLayout.Y_AXIS));
		javax.swing.ButtonGroup group = new javax.swing.ButtonGroup();
		ActionListener al = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					typeChanged((JRadioButton)e.getSource());
				}
			};
		for (int i = 0; i < 4; i++) {
			typePanel.add(contentOption[i] = new JRadioButton(ELEMENT_TYPE_NAMES[i]));
			group.add(contentOption[i]);
			contentOption[i].setFont(getDefaultFont());
			contentOption[i].addActionListener(al);
		}
		add(typePanel, gc);
		gc.gridy++;

		// entity name
		entityPanel = new JPanel();
		
		c.gridy = 0;
		c.gridx = 0;
		c.weightx= 0.0;
		entityPanel.setLayout(new GridBagLayout());
		entityPanel.setOpaque(true);
		entityPanel.setBorder(BorderFactory.createTitledBorder(getMessage("TL_ELEM")));
		label = new javax.swing.JLabel(getMessage("LAB_NAME"));
		entityPanel.add(label, c);
		c.gridx++;
		c.weightx= 1.0;
		entityField = new ComboTextFieldEx() {
			public boolean valueChanged(Object source, String value) {
				entityNameChanged(value.trim());
				return true;
			}
		};
		entityPanel.add(entityField, c);
		add(entityPanel, gc);
		gc.gridy++;

		// result view
		gc.gridwidth = GridBagConstraints.REMAINDER;
		gc.gridheight = GridBagConstraints.REMAINDER;
		gc.weighty = 1.0;
		gc.weightx= 1.0;
		result = new ResultPanel(parentPanel);
		add(result, gc);
	}

	void toDataTypeDeclPanel() {
		parentPanel.toDataTypeDeclPanel();
	}

	/**
	 * Runs when the check box is clicked; if the box already matches the stored flag, nothing
	 * happens.
	 */
	void entityRefCheckChanged() {
		ElementDeclNodeData data = (ElementDeclNodeData) node.getUserObject();
		boolean b = entityRefField.isSelected();
		if (data.isEntityRef() == b) {
			return;
		}
		int type = data.getType();
		String message;
		if (b) {
			message = getMessage("QST_TO_PARAM", 
				new Object[] { ELEMENT_TYPE_NAMES[type] });
		} else {
			message = getMessage("QST_FROM_PARAM", 
				new Object[] { ELEMENT_TYPE_NAMES[type] });
		}
		message += "\n" + getMessage("WAR_MSG_LOST");
		// Switching modes discards the current content, so the user must confirm. On any answer
		// but yes, the box is put back to the stored flag and nothing else changes.
		int rs = JOptionPane.showConfirmDialog(
			parentPanel.getFrame(), message, 
			"Select an Option", 
			JOptionPane.YES_NO_OPTION);
		if (rs != JOptionPane.YES_OPTION) {
			entityRefField.setSelected(data.isEntityRef());
			return;
		}
		data.setEntityRef(b);
		entityPanel.setVisible(b);
		typePanel.setVisible(!b);
		// Turning references on resets the type to EMPTY, disables the data-type button, fills the
		// entity list and drops all child nodes. Turning them off only swaps the panels back.
		// setSelected fires no action event, so typeChanged does not run from this line.
		if (entityRefField.isSelected()) {
			data.setType(ElementDecl.EMPTY);
			contentOption[0].setSelected(true);
			if (bt != null) bt.setEnabled(false);
			loadEntities(data.getEntityName());
			node.removeAllChildren();
			nodeStructureChanged();
		}
		revalidate();
		viewResult();
	}

	/**
	 * Ignores deselection events, reference mode and a click on the type that is already stored.
	 */
	void typeChanged(JRadioButton typeopt) {
		if (!typeopt.isSelected()) {
			return;
		}

		if (entityRefField.isSelected()) return;
		int type = 0;
		if (typeopt == contentOption[0]) {
			type = ElementDecl.EMPTY;
		} else if (typeopt == contentOption[1]) {
			type = ElementDecl.ANY;
		} else if (typeopt == contentOption[2]) {
			type = ElementDecl.MIXED;
		} else if (typeopt == contentOption[3]) {
			type = ElementDecl.CHILDREN;
		} else {
			return;
		}

		ElementDeclNodeData data = (ElementDeclNodeData) node.getUserObject();
		int oldtype = data.getType();
		if (type == oldtype) return;

		// Moving to EMPTY or ANY removes all child nodes. The user is asked first only when the
		// old type is MIXED or CHILDREN, since EMPTY and ANY hold no children. A refusal reselects
		// the old button, using oldtype itself as the array index.
		if (type == ElementDecl.EMPTY || type == ElementDecl.ANY) {
			// EMPTY,ANY
			if (oldtype != ElementDecl.EMPTY && oldtype != ElementDecl.ANY) {
				String message = getMessage( "QST_ELEM_CHANG", 
					new Object[] { ELEMENT_TYPE_NAMES[oldtype],
													ELEMENT_TYPE_NAMES[type]  });
				message += "\n" + getMessage("WAR_MSG_LOST");
				int rs = JOptionPane.showConfirmDialog(
					parentPanel.getFrame(), message, 
					"Select an Option", 
					JOptionPane.YES_NO_OPTION);
				if (rs != JOptionPane.YES_OPTION) {
					contentOption[oldtype].setSelected(true);
					return;
				}
			}
			data.setType(type);
			node.removeAllChildren();
			
		} else {
			// PCdata,Children
			ElementDecl declnode = DTDEditorPanel.createElementDecl(null, node);
			Vector subnames = null;
			if (declnode != null) subnames = declnode.getChildNames();

			data.setType(type);
			node.removeAllChildren();
			if (type == ElementDecl.CHILDREN) {
    		Vector cplist = new Vector();
				if (subnames != null) {
					int n = subnames.size();
					for(int i = 0; i < n; i++) {
						cplist.addElement(new ContentParticleImpl('\0', (String)subnames.elementAt(i)));
					}
				}
				ChildrenNode children = new ChildrenNode(Children.SEQ, '\0', cplist);
				DTDEditorPanel.addElementChilden(node, children);
				parentPanel.nodeStructureChanged(node);
				parentPanel.expandedAllChildren(node);
			} else {
				// グループにして値を設定!
				if (subnames != null) {
					for(int j = 0; j < subnames.size(); j++) {
						DeclNodeData userdata = new CpDeclNodeData((String)subnames.elementAt(j), 0);
						node.add(new DefaultMutableTreeNode(userdata));
					}
				}
			}
		}
		// The data-type button is usable only for MIXED content.
		if (bt != null) bt.setEnabled(type == ElementDecl.MIXED);
		nodeChanged();
		nodeStructureChanged();
		viewResult();
	}

	void entityNameChanged(String value) {
		ElementDeclNodeData data = (ElementDeclNodeData) node.getUserObject();
		data.setEntityName(value);
		viewResult();
	}

	/**
	 * An unchanged name returns true without touching anything. A new name must be a valid XML
	 * name and must pass the parent's duplicate check among element declarations. On rejection,
	 * the field is reset to the stored name and false is returned.
	 */
	boolean nameChanged(String value) {
		Object data = node.getUserObject();
		if (data instanceof ElementDeclNodeData) {
			ElementDeclNodeData elem = (ElementDeclNodeData) data;
			elem.getType();
			String s = elem.getNodeName();
			if (!s.equals(value)) {
				if (!XmlNames.isName(value)) {
					JOptionPane.showMessageDialog(parentPanel.getFrame(), 
						getMessage("INVALID_NAME", new Object[] { value }));
					nameField.setText(s);
					return false;
				}
				
				if (parentPanel.hasNameWithoutSelect(
					DeclNodeData.ELEMENT_DECL, value)) {
					JOptionPane.showMessageDialog(parentPanel.getFrame(), 
						getMessage("DOUBLE_NAME", new Object[] { value }));
					nameField.setText(s);
					return false;
				}

				nameChangedTo(value);
				viewResult();
			}
		}
		return true;
	}

	/**
	 * Rebuilds the declaration from the node on every call. A null result shows as empty text.
	 */
	void viewResult() {
		ElementDecl declnode = DTDEditorPanel.createElementDecl(null, node);
		String rs = (declnode == null)? "" : declnode.toString();
		result.viewResult(rs);
    }

	
	/**
	 * Copies the node's data into the controls; selecting buttons with setSelected fires no action
	 * events, so no type handler or prompt runs here. Reference mode applies only when both the
	 * stored flag and the editor's peRefEnabled are true.
	 */
	public void setTreeNode(DefaultMutableTreeNode node) {
		this.node = node;
		ElementDeclNodeData elem = (ElementDeclNodeData) node.getUserObject();
		nameField.setText(elem.getNodeName());
		int type = elem.getType();
		if (type == ElementDecl.EMPTY) {
			contentOption[0].setSelected(true);
		} else if (type == ElementDecl.ANY) {
			contentOption[1].setSelected(true);
		} else if (type == ElementDecl.MIXED) {
			contentOption[2].setSelected(true);
		} else if (type == ElementDecl.CHILDREN) {
			contentOption[3].setSelected(true);
		}
		if (bt != null) bt.setEnabled(type == ElementDecl.MIXED);

		entityRefField.setVisible(parentPanel.peRefEnabled);
		entityRefField.setSelected(elem.isEntityRef() & parentPanel.peRefEnabled);
		typePanel.setVisible(!entityRefField.isSelected());
		entityPanel.setVisible(elem.isEntityRef() & parentPanel.peRefEnabled);
		if (entityPanel.isVisible()) loadEntities(elem.getEntityName());

		revalidate();
		viewResult();
	}

	/**
	 * Fills the combo with the entity names parentPanel returns for this node and puts the given
	 * name in its text. The update is wrapped between setEnabledEvent(false) and
	 * setEnabledEvent(true).
	 */
	void loadEntities(String select) {
		Vector vet = parentPanel.getAllValueEntitysBefore(node);
		entityField.setEnabledEvent(false);
		entityField.setList(vet);
		entityField.setText(select);
		entityField.setEnabledEvent(true);
	}

}
// class ElementDeclPanel
