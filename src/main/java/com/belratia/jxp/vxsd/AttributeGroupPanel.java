/*
 * Edits an attributeGroup tree node. init builds a group-info panel with two radio buttons (global
 * group or group reference) and an editable name combo, with a result panel below; it must run
 * before setTreeNode, because the fields it creates are used there. setTreeNode stores the node,
 * picks the radio button from the parent's type, refills the combo through reviewGroupPanel and
 * shows the generated XSD. Each edit in the combo goes to ggTextChanged, which checks the text
 * either as a reference lookup or as an XML name, then renames the node, updates the schema and
 * refreshes the result.
 */
package com.belratia.jxp.vxsd;

import com.belratia.common.gui.ComboTextFieldEx;
import com.belratia.common.lang.XmlNames;
import com.belratia.jxp.xsd.AttributeGroup;
import com.belratia.jxp.xsd.XSDDecl;
import com.belratia.jxp.xsd.XSDDocument;
import com.belratia.jxp.xsd.XsdTypeRef;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Panel class for the attributeGroup node.
 * This class is used to display and edit <attributeGroup> in {@link XSDEditorPanel}.
*/
class AttributeGroupPanel extends XsdContentsEditPanel {

    /**
     * Index 0 labels the global-group button and index 1 the reference button; ggTextChanged picks
     * its branch by whether button 1 is selected.
     */
    private static String[] GROUPINFO_NAME = {getMessage("LAB_ELEM_GLOBALGROUP"),
                                                getMessage("LAB_ELEM_REF_GROUP")};
    /**
     * A single empty entry serves as the combo's first list; reviewGroupPanel replaces it with the
     * document's external global attribute groups.
     */
    private static String[] GROUP_TYPE_NAME = {""};

    /** Group select button name  */
    private JRadioButton[] GlobalGroupBtn =  new JRadioButton[2];

    /** Global Group text  */
	private ComboTextFieldEx ggText;

    /** Panel for result */
    private XSDResultPanel result;


    /**
     * Initialize the editor panel.
     * @param parentPanel an owner object
     */
    @Override
    public void init(XSDEditorPanel parentPanel) {
        // parentPanel is kept because ggTextChanged and reviewGroupPanel reach the schema document
        // and the dialog parent through it.
        this.parentPanel = parentPanel;
        GridBagConstraints gc = new GridBagConstraints();

        // Setup main
        gc.gridy = 0;
        gc.gridx = 0;
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1.0;
        gc.insets = new Insets(2, 2, 2, 2);

        setLayout(new GridBagLayout());

        // Setup for attribute group info
        GridBagConstraints c = new GridBagConstraints();

        c.gridy = 0;
        c.gridx = 0;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.insets = new Insets(2, 2, 2, 2);
        c.fill = GridBagConstraints.BOTH;

        JPanel GroupInfoPanel = new JPanel();
        GroupInfoPanel.setLayout(new GridBagLayout());
        GroupInfoPanel.setOpaque(true);
        GroupInfoPanel.setBorder(BorderFactory.createTitledBorder(
                                    getMessage("TL_ELEM_GROUPINFO")) );

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0.0;
        c.gridwidth = 1;
        GroupInfoPanel.add(new JLabel(getMessage("LAB_ATTRGRP")), c);
        c.gridx = 1;
        c.gridy = 0;
        c.weightx = 0.0;
        c.gridwidth = 1;
        // REMAINDER overrides the width of 1 set just above, so each radio button ends its row;
        // gridy++ puts the second button on the next row.
        c.gridwidth = GridBagConstraints.REMAINDER;
        ButtonGroup rbg0 = new ButtonGroup();
        GlobalGroupBtn[0] = new JRadioButton(GROUPINFO_NAME[0]);
        GroupInfoPanel.add(GlobalGroupBtn[0], c);
        c.gridy++;
        GlobalGroupBtn[1] = new JRadioButton(GROUPINFO_NAME[1]);
        GroupInfoPanel.add(GlobalGroupBtn[1], c);
        // Both buttons share one ButtonGroup, so selecting one clears the other.
        for (int i = 0; i < 2; i++) {
            GlobalGroupBtn[i].setFont( getDefaultFont() );
            rbg0.add(GlobalGroupBtn[i]);
        }

        c.gridx = 0;
        c.gridy++;
        c.weightx = 0.0;
        c.gridwidth = 1;
        GroupInfoPanel.add(new JLabel(getMessage("LAB_NAME")), c);
        c.gridx++;
        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        JPanel cmbboxp = new JPanel();
        cmbboxp.setLayout(new GridLayout(1, 2));
        // Non-null text is trimmed and passed to ggTextChanged; null changes are ignored, and true
        // is always returned.
        ggText = new ComboTextFieldEx() {
            @Override
            public boolean valueChanged(Object source, String value) {
                if (value != null) {
                    ggTextChanged(value.trim());
                }
                return true;
            }
        };
        // Events are switched off while the list is loaded, the same pattern reviewGroupPanel
        // uses, so loading values is not handled as a user edit.
        ggText.setEnabledEvent(false);
        ggText.setList(GROUP_TYPE_NAME);
        ggText.setEnabledEvent(true);
        cmbboxp.add(ggText, c);

        GroupInfoPanel.add(cmbboxp, c);
        add(GroupInfoPanel, gc);
        gc.gridy++;

        gc.gridwidth = GridBagConstraints.REMAINDER;
        gc.gridheight = GridBagConstraints.REMAINDER;
        gc.weighty = 1.0;
        gc.weightx = 1.0;
		result = new XSDResultPanel(parentPanel);
        add(result, gc);
    }


	/**
	 * Rebuilds an AttributeGroup from the current node and shows its text; a null result shows an
	 * empty string.
	 */
	void viewResult() {
		AttributeGroup declnode = XSDEditorPanel.createAttributeGroup(null,node);
		String rs = (declnode == null) ? "" : declnode.toString();
		result.viewResult( rs );
	}

    /**
     * Validates the edited text and applies it to the node, restoring the previous combo text on
     * any failure, so invalid input never reaches the node data.
     */
    void ggTextChanged(String value) {
	     AttributeGroupNodeData data = (AttributeGroupNodeData)node.getUserObject();
		 String s = data.getNodeName();
		 // The lookup uses the combo's raw text rather than the trimmed value; if it finds nothing
		 // or a non-type node, the combo is reset to the prefixed name of the current reference
		 // and the data is left unchanged.
		 if( GlobalGroupBtn[1].isSelected() ) {		// ref <= GlobalGroupBtn[1] = Ref Attr Group
		     XsdTypeRef grpref = null;

			 XSDDocument xsd = (XSDDocument)parentPanel.xsd;
			 grpref = xsd.findTypeReference( ggText.getText(), XDeclNodeData.XSD_ATTRGRP_DECL, XSDDecl.XSD_REF, true);
	         if (grpref == null || !(grpref.isTypeNode()) ) {
				JOptionPane.showMessageDialog( parentPanel, getMessage("INVALID_REF", ggText.getText()));
                s = ((XSDDocument)parentPanel.xsd).getTyperefNameAdditionPrefix(
										data.getNameSpapceRefNode(), data.getNameRefNode());
				ggText.setText( s );
           		return;
	         }
			 // The reference is set before the rename, and updateXsd runs before viewResult, so
			 // the result panel shows the new data.
			 data.setRef(grpref);
		     nameChangedTo( XSDDocument.getValueOnly(value) );
			 updateXsd();
			 viewResult();
		 } else {		// local name <= GlobalGroupBtn[0] = Global Attr Group
			 // Text equal to the current node name needs no validation or update.
			 if(s.equals( value ) ) {
			 } else {
		 		//check xml name isName
		 	 	if ( XmlNames.isName(value) == false ) {
		 			JOptionPane.showMessageDialog( parentPanel, getMessage("INVALID_NAME", value));
			 		ggText.setText(s);
			 		return;
			 	}

	         	// A name already used by another attributeGroup under the same parent is refused,
	         	// and the old name is restored.
	         	if (parentPanel.hasNameWithoutSelectSameParent( XDeclNodeData.XSD_ATTRGRP_DECL, value)) {
		         JOptionPane.showMessageDialog( parentPanel.getFrame(),
									getMessage("DOUBLE_NAME", new Object[]{value}));

	         	 ggText.setText(s);
	         	 return;
	         	}
		 		//xml使用可能のときの変更処理
		 		nameChangedTo( XSDDocument.getValueOnly(value) );
		 		updateXsd();
				viewResult();
		 	 }
		 }
	}

	/**
     * Refresh the attribute group name combo box.
     */
    void reviewGroupPanel() {
		revalidate();

       // The list comes from the document's external global attribute groups; events stay off
       // until the display text has been set.
       Vector vet = new Vector();
       ((XSDDocument)parentPanel.xsd).getExternalGlobalAttributeGroup(vet);

       ggText.setEnabledEvent(false);
       ggText.setList( vet);

       //--- Global Group for selection ---//
	   AttributeGroupNodeData data = (AttributeGroupNodeData)node.getUserObject();
	   String name;
       // The node name is shown when there is no reference or the reference is not a type node;
       // otherwise the reference name with its namespace prefix is shown.
       if (data.getRef() == null) {
	     name = data.getNodeName();
       } else {
  	 	if(!(data.getRef().isTypeNode()) ) {
	 		name = data.getNodeName();
  	 	} else {
		 	name = ((XSDDocument)parentPanel.xsd).getTyperefNameAdditionPrefix(
											data.getNameSpapceRefNode(), data.getNameRefNode());
	 	}
       }
  	   ggText.setText( name );

  	   ggText.setEnabledEvent(true);
    }

    /**
     * Set the current editing node
     * @param node the node that set the data to the editor panel
     */
    @Override
    public void setTreeNode(DefaultMutableTreeNode node){
        this.node = node;
        Object data = node.getUserObject();
        if(data instanceof AttributeGroupNodeData ) {
            AttributeGroupNodeData agdata = (AttributeGroupNodeData) data;
            DefaultMutableTreeNode node1 = null;
            try {
            	// A node without a parent skips the radio setup and keeps the previous selection.
            	node1 = (DefaultMutableTreeNode)node.getParent();
			} catch (Exception e) {}
        	if (node1 != null) {
                Object data1 = node1.getUserObject();
            	// Under schema the global button is selected, elsewhere the reference button, for
            	// example inside a complexType; both buttons are disabled in either case, so the
            	// user cannot switch between them.
            	if(!(data1 instanceof SchemaDeclNodeData ) ) {	//<schema>の直下にある全てのノードは、すべてグローバル定義でなければならない。
                	GlobalGroupBtn[0].setEnabled( false ) ;
					GlobalGroupBtn[1].setEnabled( false ) ;
                	GlobalGroupBtn[1].setSelected( true );
	            } else {
	                GlobalGroupBtn[0].setEnabled( false ) ;
					GlobalGroupBtn[1].setEnabled( false ) ;
	                GlobalGroupBtn[0].setSelected( true );
	            }
			}
       }

        // The combo is re-enabled first, so a disabled state left by a previously shown node does
        // not carry over.
        ggText.setEnabled(true);
        // Select Combo box
        reviewGroupPanel();
        // Disable name editing when the declaration is already in use
        if ( parentPanel.checkAlreadyUseDecl(node) == true ) {
	        ggText.setEnabled(false);
        }
        
        viewResult();

    }
}
