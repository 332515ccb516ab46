/*
 * Edits one facet node of a schema tree: a combo picks the facet kind, a text field holds its
 * value, and a true/false radio pair sets the fixed flag. init must run first to build the
 * widgets, and setTreeNode then binds a tree node and loads its XSDFacetNodeData into them. Each
 * handler writes the edited field back into that shared node data and calls viewResult. viewResult
 * rebuilds an XsdFacet from the node and shows its text in the result panel. fixedbtnEnabler sits
 * between the facet choice and the fixed buttons, so that enumeration and pattern facets always
 * end up with fixed set to "false".
 */
package com.belratia.jxp.vxsd;

import com.belratia.common.gui.ComboTextFieldEx;
import com.belratia.common.gui.TextFieldEx;
import com.belratia.jxp.xsd.XsdFacet;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.tree.DefaultMutableTreeNode;

class XsdFacetPanel extends XsdContentsEditPanel {
	private JPanel FacetPanel;
	private ComboTextFieldEx facetField;
	/**
	 * Array position is the facet type number: facetChanged stores the combo's selected index as
	 * the type, and setTreeNode shows facets[type], so the order must match the type values in
	 * XsdFacet, e.g. index 3 "pattern" and index 4 "enumeration".
	 */
	private String[] facets = {
		"length", "minLength", "maxLength", "pattern",
		"enumeration", "whiteSpace", 
		"maxInclusive", "maxExclusive", "minInclusive", "minExclusive",
		"totalDigits", "fractionDigits"
	};
	private TextFieldEx valueField;
	private JRadioButton[] fixedbtn = new JRadioButton[2];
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
		Font defaultFont = getDefaultFont();
		FacetPanel = new JPanel();
		FacetPanel.setLayout(new GridBagLayout());
		FacetPanel.setOpaque(true);
	    FacetPanel.setBorder(BorderFactory.createTitledBorder(getMessage("TL_FACET")));
		c.gridy = 0; 
		c.gridx = 0; 
		c.weightx = 0.0; 
		c.gridwidth = 1;
		FacetPanel.add(new JLabel(getMessage("LAB_FACET")), c);
		c.gridx++; 
		c.weightx = 1.0; 
		c.gridwidth = GridBagConstraints.REMAINDER;
		
		JPanel fp = new JPanel();
		fp.setLayout(new java.awt.GridLayout(1,2));
		facetField = new ComboTextFieldEx(false) {
			public boolean valueChanged(Object source, String value) {
				facetChanged();
				return true;
			}
		};
		// The list is loaded while the combo's events are switched off, keeping the load apart
		// from the valueChanged handler, which reads node before any node is bound.
		facetField.setEnabledEvent(false);
		facetField.setList(facets);
		facetField.setEnabledEvent(true);
		fp.add(facetField, c);
		FacetPanel.add(fp, c);

		// Value
		c.gridx = 0; 
		c.weightx = 0.0; 
		c.gridy++;
		c.gridwidth = 1;
		FacetPanel.add(new JLabel(getMessage("LAB_INPUT_VALUE2")), c);
		c.gridx++; 
		c.weightx = 1.0; 
		c.gridwidth = GridBagConstraints.REMAINDER;
		valueField = new TextFieldEx() {
			public boolean valueChanged(Object source, String value) {
				facetValueChanged(value.trim());
				return true;
			}
		};
		FacetPanel.add(valueField, c);

		// fixed
		c.gridx = 0; 
		c.weightx = 0.0; 
		c.gridy++;
		c.gridwidth = 1;
		FacetPanel.add(new JLabel("fixed"), c);
		c.gridx++; 
		c.weightx = 1.0; 
		c.gridwidth = 2;
	    c.gridwidth = GridBagConstraints.REMAINDER;
	
			JPanel rb = new JPanel();
			rb.setLayout(new java.awt.GridLayout(1,2));
			ButtonGroup rbGroup = new ButtonGroup();
			
			fixedbtn[0] = new JRadioButton("true");
			rb.add(fixedbtn[0], c);
			fixedbtn[1] = new JRadioButton("false");
			rb.add(fixedbtn[1], c);
			ActionListener al = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					rbChanged(e);
				}
			};

			// One listener serves both buttons, and the ButtonGroup makes them exclusive, so
			// selecting one deselects the other.
			for (int i = 0; i < 2; i++) {
			    fixedbtn[i].addActionListener(al);
			    rbGroup.add(fixedbtn[i]);
			    fixedbtn[i].setFont(defaultFont);
			}
			FacetPanel.add(rb, c);

		add(FacetPanel, gc);

		gc.gridy++;
		gc.gridwidth = GridBagConstraints.REMAINDER;
		// The result panel takes the rest of the height (weighty 1.0), and the facet box above
		// keeps its preferred height.
		gc.gridheight = 0;
		gc.weighty = 1.0;
		gc.weightx = 1.0;
		result = new XSDResultPanel(parentPanel);
		add(result, gc);
	}

	/**
	 * fixedbtnEnabler runs before setType and gets the new index. Picking "pattern" (3) therefore
	 * forces fixed to "false" in the data before the type is stored and the tree is told of the
	 * change.
	 */
	void facetChanged() {
		int type = facetField.getSelectedIndex();
		XSDFacetNodeData data = (XSDFacetNodeData)node.getUserObject();
		if (data != null) {
			fixedbtnEnabler(type, data);
			data.setType(type);
			nodeChanged();
			viewResult();
		}
	}

	/**
	 * Only the value is stored and the preview refreshed. Unlike a facet or fixed change,
	 * nodeChanged is not called here.
	 */
	void facetValueChanged(String value) {
		XSDFacetNodeData data = (XSDFacetNodeData)node.getUserObject();
		if (data != null) {
			data.setValue(value);
			viewResult();
		}
	}

	/**
	 * Each radio click reaches this handler. Only a selected button acts: fixedbtn[0] stores
	 * "true" and fixedbtn[1] stores "false".
	 */
	void rbChanged(ActionEvent e) {
		JRadioButton rb = (JRadioButton)e.getSource();
		if (rb.isSelected()) {
			XSDFacetNodeData data = (XSDFacetNodeData)node.getUserObject();
			if (rb == fixedbtn[0]) {
				data.setFixed("true");
			} else if (rb == fixedbtn[1]) {
				data.setFixed("false");
			}
			nodeChanged();
			viewResult();
		}
	}

	/**
	 * A null facet from createFacet shows as an empty preview, not the text "null".
	 */
	void viewResult() {
		XsdFacet declnode = XSDEditorPanel.createFacet(null, node);
		String rs = declnode == null ? "" : declnode.toString();
		result.viewResult(rs);
	}

	/**
	 * A user object that is not XSDFacetNodeData leaves the widgets as they were, but the panel
	 * still revalidates and refreshes the preview. The stored type must be a valid index into
	 * facets (0 to 11).
	 */
	public void setTreeNode(DefaultMutableTreeNode node) { 
		this.node = node;
		Object data = node.getUserObject();
		if (data instanceof XSDFacetNodeData) {
			XSDFacetNodeData fnode = (XSDFacetNodeData)data;
			// Facet
			facetField.setText(facets[fnode.getType()]);
			// Value
			valueField.setText(fnode.getValue());
			// fixed
			fixedbtnEnabler(fnode.getType(), fnode);
			
			// A null fixed value, or any value other than "true", selects "false". fixedbtnEnabler
			// has already set "false" for enumeration and pattern, so those types always land
			// here.
			if (fnode.getFixed() != null && fnode.getFixed().equals("true")) {
				fixedbtn[0].setSelected(true);
			} else {
				fixedbtn[1].setSelected(true);
			}
		}
		revalidate();
		viewResult();
	}

	// enumeration (4) and pattern (3) facets cannot be fixed
	void fixedbtnEnabler(int type, XSDFacetNodeData data) {
		// Locking both buttons and writing "false" into the data keeps these facets from ever
		// carrying fixed="true", even when they are reached by changing the facet type.
		if (type == XsdFacet.ENUMERATION ||
					type == XsdFacet.PATTERN) {
			fixedbtn[0].setEnabled(false);
			fixedbtn[1].setEnabled(false);
			data.setFixed("false");
			fixedbtn[1].setSelected(true);
		} else {
			fixedbtn[0].setEnabled(true);
			fixedbtn[1].setEnabled(true);
		}
		viewResult();
	}
}
