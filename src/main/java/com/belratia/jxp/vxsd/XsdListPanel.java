/*
 * Edits an XSD list derivation held in a tree node whose user object is an XsdListNodeData. init
 * builds the layout once, with an item-type combo and a result panel. setTreeNode must then be
 * called to bind a node: it fills the combo through initItemCombo, shows the stored item type and
 * renders the result. Editing the combo calls itemTypeChanged, which updates the node data,
 * notifies the editor through nodeChanged and redraws the result through viewResult. The node and
 * parentPanel fields come from the XsdContentsEditPanel base.
 */
package com.belratia.jxp.vxsd;

import com.belratia.common.gui.ComboTextFieldEx;
import com.belratia.jxp.xsd.ContentModel;
import com.belratia.jxp.xsd.XSDDecl;
import com.belratia.jxp.xsd.XSDDocument;
import com.belratia.jxp.xsd.XsdList;
import com.belratia.jxp.xsd.XsdTypeRef;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

class XsdListPanel  extends XsdContentsEditPanel {

	private JPanel			basePanel;
	private ComboTextFieldEx itemCombo;
	/**
	 * Shows the text of the XsdList built from the current node; viewResult refreshes it.
	 */
	private XSDResultPanel	result;

	/**
	 * Builds the widgets for the panel. It must run before setTreeNode, because the other methods
	 * use itemCombo, basePanel and result without null checks.
	 */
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

		//------ base check enabled
		if (parentPanel.getExtendEnabled()) {
		}

		//----- defined panel
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.gridx = 0;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.insets = new java.awt.Insets(2,2,2,2);
		c.fill = GridBagConstraints.BOTH;
		getDefaultFont();

		basePanel = new JPanel();
		basePanel.setLayout(new GridBagLayout());
		basePanel.setOpaque(true);
		basePanel.setBorder(BorderFactory.createTitledBorder(getMessage("TL_LIST")));

		c.gridx = 0; c.gridy++;
		c.weightx = 0.0;
		c.gridwidth = 1;
		basePanel.add(new JLabel(getMessage("LAB_ITEM_TYPE")), c);

		c.gridx++;
		c.weightx = 1.0;
		c.gridwidth = GridBagConstraints.REMAINDER;

		JPanel	p = new JPanel();
		p.setLayout(new java.awt.GridLayout(1,2));
		itemCombo = new ComboTextFieldEx(false) {
			public boolean valueChanged(Object e, String text) {
				// A null text is ignored; otherwise the trimmed text triggers itemTypeChanged, and
				// the callback returns true in both cases.
				if (text != null) itemTypeChanged(text.trim()); return true;
			};
		};
		p.add(itemCombo, c);
		basePanel.add(p, c);

		add(basePanel, gc);

		// The result panel goes in the row below the list box and takes the remaining width and
		// all extra vertical space.
		gc.gridy++;
		gc.gridwidth = GridBagConstraints.REMAINDER;
		gc.gridheight = GridBagConstraints.REMAINDER;
		gc.weighty = 1.0;
		gc.weightx = 1.0;
		result = new XSDResultPanel(parentPanel);
		add(result, gc);
	}

	/**
	 * Fills the combo with the type names allowed under the node's parent. Complex content offers
	 * global complex types, while simple content or a simple type parent offers built-in data
	 * types followed by global simple types.
	 */
	void initItemCombo()
	{
		basePanel.setVisible(true);

		revalidate();

		Vector	items = new Vector();
		DefaultMutableTreeNode	parent = null;
		try {
			// Any exception here leaves parent null, so only the none entry is offered; this
			// happens when node is still null or the parent is not a DefaultMutableTreeNode.
			parent = (DefaultMutableTreeNode)node.getParent();
		}
		catch (Exception ex) {}
		if (parent != null) {
			java.lang.Object parentData = parent.getUserObject();
			if (parentData instanceof ContentModelNodeData) {
				ContentModelNodeData contentData = (ContentModelNodeData)parentData;
				if (contentData.getType() == ContentModel.COMPLEX_CONTENT) {
					((XSDDocument)parentPanel.xsd).getExternalGlobalComplexType(items);
				}
				else if (contentData.getType() == ContentModel.SIMPLE_CONTENT) {
					((XSDDocument)parentPanel.xsd).getExternalBuiltinDataType(items);
					((XSDDocument)parentPanel.xsd).getExternalGlobalSimpleType(items);
				}
			}
			else if (parentData instanceof SimpleTypeNodeData) {
				((XSDDocument)parentPanel.xsd).getExternalBuiltinDataType(items);
				((XSDDocument)parentPanel.xsd).getExternalGlobalSimpleType(items);
			}
		}
		// The localized none entry is appended last in every case, so the list is never empty and
		// the user can clear the item type.
		items.addElement(getMessage("LAB_NONE"));

		// Replacing the list is bracketed by setEnabledEvent(false) and setEnabledEvent(true), so
		// the event setting is on again afterwards.
		itemCombo.setEnabledEvent(false);
		itemCombo.setList(items);
		itemCombo.setEnabledEvent(true);

	}

	/**
	 * Reads the selection back from itemCombo rather than from value. If it equals the none label
	 * the item type is cleared; otherwise the name is resolved as a base-kind reference inside a
	 * derivation declaration.
	 */
	void itemTypeChanged(String value)
	{
		XsdListNodeData	data = (XsdListNodeData)node.getUserObject();

		String selectedString = itemCombo.getText();

		if (selectedString.equals(getMessage("LAB_NONE"))) {
			data.setItemType(null);
		}
		else {
			XSDDocument	xsd = (XSDDocument)parentPanel.xsd;
			XsdTypeRef typeref = data.getItemType();
			// With no current reference a new one is looked up. With one, the existing object is
			// passed to findTypeReference together with the new name, and that same object is
			// stored back.
			if (typeref == null) {
				typeref = xsd.findTypeReference(selectedString,
								XDeclNodeData.XSD_DERIVATION_DECL,
								XSDDecl.XSD_BASE, true);
			}
			else {
				xsd.findTypeReference(typeref,
								selectedString,
								XDeclNodeData.XSD_DERIVATION_DECL,
								XSDDecl.XSD_BASE, true);
			}
			data.setItemType(typeref);
		}

		revalidate();
		nodeChanged();
		viewResult();
	}

	void viewResult()
	{
		// createList builds the list from the node; a null result is shown as an empty string.
		XsdList	deriDecl = XSDEditorPanel.createList(null, node);
		String rs = deriDecl==null?"":deriDecl.toString();
		result.viewResult(rs);
	}

	/**
	 * Binds treeNode to this panel. node is replaced in every case, but the widgets are refreshed
	 * only when the user object is an XsdListNodeData.
	 */
	public void setTreeNode(DefaultMutableTreeNode treeNode)
	{
		this.node = treeNode;
		Object o = treeNode.getUserObject();
		if (o instanceof XsdListNodeData) {
			XsdListNodeData data = (XsdListNodeData)o;
			initItemCombo();
			// The stored type is written with setEnabledEvent off, the same bracketing that
			// initItemCombo uses around setList.
			itemCombo.setEnabledEvent(false);
			if (data != null) {
				XsdTypeRef	typeref = data.getItemType();
				if (typeref != null) {
					// A reference that is not a type node leaves the combo text as it is. A type
					// node's name is shown with the namespace prefix from
					// getTyperefNameAdditionPrefix.
					if (typeref.isTypeNode()) {
						String name = ((XSDDocument)parentPanel.xsd).
								 getTyperefNameAdditionPrefix(typeref.getXsdDecl().getNameSpace(),
								typeref.getNodeString());
						itemCombo.setText(name);
					}
				}
				else
					itemCombo.setText(getMessage("LAB_NONE"));
			}
			itemCombo.setEnabledEvent(true);
			// The combo is disabled whenever getChildNodeInvalid reports true for this node with
			// the simple-type declaration kind.
			if (parentPanel.getChildNodeInvalid(treeNode,
				XDeclNodeData.XSD_SIMPLETYPE_DECL)) {
				itemCombo.setEnabled(false);
			}
			else {
				itemCombo.setEnabled(true);
			}
			viewResult();
		}
	}

}
