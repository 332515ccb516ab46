/*
 * Builds and runs the edit form for a model group tree node. The form has two radio buttons for a
 * global group versus a group reference, a name combo, minimum and maximum occurrence fields with
 * an unbounded check box, and a result preview. init must run first, because it creates every
 * field, and setTreeNode then stores the node and fills the fields from its ModelGroupNodeData.
 * How they are filled depends on whether the node's parent is the schema node. Each edit handler
 * checks its input, writes it into that node data, signals the change and calls viewResult.
 * viewResult rebuilds a ModelGroup from the node and shows its text.
 */
package com.belratia.jxp.vxsd;

import com.belratia.common.gui.ComboTextFieldEx;
import com.belratia.common.gui.TextFieldEx;
import com.belratia.common.lang.XmlNames;
import com.belratia.jxp.xsd.ModelGroup;
import com.belratia.jxp.xsd.XSDDecl;
import com.belratia.jxp.xsd.XSDDocument;
import com.belratia.jxp.xsd.XsdTypeRef;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.tree.DefaultMutableTreeNode;

//-----------------------------------------------------------------------
//
//  ModelGroup Panel
//
//-----------------------------------------------------------------------

class ModelGroupPanel extends XsdContentsEditPanel {

    /**
     * Labels for the two radio buttons: index 0 is a global group and index 1 a group reference;
     * ggTextChanged tests button 1 to pick reference mode.
     */
    private static String[]
    GROUPINFO_NAME = {
        getMessage( "LAB_GLOBALGROUP" ),
        getMessage( "LAB_REF_GROUP" )
    };
    /**
     * Initial combo list with one empty entry; reviewGroupPanel replaces it with the groups the
     * document reports.
     */
    private static String[]
    GROUP_TYPE_NAME = { "" };
    /**
     * The selection is set by setTreeNode, not by the user, because TextsEnabler always disables
     * both buttons.
     */
    private JRadioButton[]
    GlobalGroupBtn = new JRadioButton[2];
	
    private ComboTextFieldEx ggText;
    private TextFieldEx minField;
    private TextFieldEx maxField;
    private JCheckBox NoLimitBtn;
    private XSDResultPanel result;
    //---------------------------------------------------------------------
    //
    //  ModelGroupPanel Initialize
    //
    //---------------------------------------------------------------------
    public void init(XSDEditorPanel parentPanel) {
        // Must run before setTreeNode or any handler, because it creates every field they touch.
        this.parentPanel = parentPanel;

        // These outer constraints stack the group panel, the appearance panel and the result panel
        // by raising gridy after each add.
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridy = 0;
        gc.gridx = 0;
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1.0;
        gc.insets = new Insets( 2, 2, 2, 2 );
        setLayout( new GridBagLayout() );

        //-----------------------------------------------------------------
        // Property setting
        //-----------------------------------------------------------------
        GridBagConstraints c = new GridBagConstraints();
        // One constraints object is reused for both inner panels, so each position and width is
        // set again before every add.
        c.gridy = 0;
        c.gridx = 0;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.insets = new Insets( 2, 2, 2, 2 );
        c.fill = GridBagConstraints.BOTH;

		
        //** ModelGroup information panel Setting
        JPanel GroupInfoPanel = new JPanel();
        GroupInfoPanel.setLayout( new GridBagLayout() );
        GroupInfoPanel.setOpaque( true );
        GroupInfoPanel.setBorder( BorderFactory.createTitledBorder( getMessage( "TL_GROUPINFO" ) ) );
		
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0.0;
        c.gridwidth = 1;
        GroupInfoPanel.add( new JLabel( getMessage( "LAB_MODELGRP" ) ), c );
        c.gridx = 1;
        c.gridy = 0;
        c.weightx = 0.0;
        c.gridwidth = 1;
		
        // This overrides the width set just above: each radio button takes the rest of its row,
        // and the second goes one row lower.
        c.gridwidth = GridBagConstraints.REMAINDER;
        ButtonGroup rbg0 = new ButtonGroup();
        GlobalGroupBtn[0] = new JRadioButton( GROUPINFO_NAME[0] );
        GroupInfoPanel.add( GlobalGroupBtn[0], c );
        c.gridy++;
        GlobalGroupBtn[1] = new JRadioButton( GROUPINFO_NAME[1] );
        GroupInfoPanel.add( GlobalGroupBtn[1], c );
        // One ButtonGroup makes the two choices exclusive.
        for (int i = 0; i < 2; i++){
            GlobalGroupBtn[i].setFont(getDefaultFont());
            rbg0.add ( GlobalGroupBtn[i] );
        }

        c.gridx = 0;
        c.gridy++;
        c.weightx = 0.0;
        c.gridwidth = 1;
        GroupInfoPanel.add( new JLabel( getMessage( "LAB_NAME" ) ), c );
        c.gridx++;
        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;

        JPanel cmbboxp = new JPanel();
        cmbboxp.setLayout( new GridLayout( 1, 2 ) );
		
        // Null values are ignored and any other value is trimmed before it reaches ggTextChanged;
        // the callback returns true in every case.
        ggText = new ComboTextFieldEx() {
            public boolean valueChanged(Object source, String value) {
                if ( value != null ) {
                    ggTextChanged( value.trim() );
                }
                return true;
            };
        };
        // setList is wrapped in setEnabledEvent(false) and (true), the same pattern
        // reviewGroupPanel uses when it reloads the list.
        ggText.setEnabledEvent( false );
        ggText.setList( GROUP_TYPE_NAME );
        ggText.setEnabledEvent( true );
        cmbboxp.add( ggText, c );

        GroupInfoPanel.add( cmbboxp, c );
		
        add( GroupInfoPanel, gc );
        gc.gridy++;
		
        //** Appearance/size information panel Setting
        JPanel textPanel = new JPanel();
        textPanel.setLayout( new GridBagLayout() );
        textPanel.setOpaque( true );
        textPanel.setBorder( BorderFactory.createTitledBorder( getMessage( "TL_APPEAR" ) )  );

        // gridy is raised twice before the first label, but empty GridBagLayout rows take no
        // space, so no gap shows.
        c.gridx = 0;
        c.gridy++;
        c.weightx = 0.0;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy++;
        c.weightx = 0.0;
        c.gridwidth = 1;

        textPanel.add( new JLabel( getMessage( "LAB_MINAPEEAR" ) ), c );
        c.gridx++;
        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;

        JPanel txtp = new JPanel();
        // The minimum field, maximum label, maximum field and check box share one row of four
        // cells; GridLayout ignores the constraints passed to add.
        txtp.setLayout( new GridLayout( 1, 4 ) );
		
        minField = new TextFieldEx() {
            public boolean valueChanged(Object Source, String value) {
                // The trimmed text goes to minChanged, but its result is dropped and the callback
                // returns true.
                minChanged( value.trim() );
                return true;
            };
        };
        txtp.add( minField, c );
        txtp.add( new JLabel( getMessage( "LAB_MAXAPEEAR" ) ), c );
        maxField = new TextFieldEx() {
            public boolean valueChanged(Object Source, String value) {
                maxChanged( value.trim() );
                return true;
            };
        };
        txtp.add( maxField, c );
		
        NoLimitBtn = new JCheckBox( getMessage( "LAB_UNBOUNDED" ) );
        NoLimitBtn.setFont( getDefaultFont() );
        NoLimitBtn.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                // Ticking stores "unbounded"; clearing stores "1", not the number entered before.
                String value = NoLimitBtn.isSelected() ? "unbounded" : "1";
                limitBtnEnabler( value );
            }
        } );
        txtp.add( NoLimitBtn, c );
		
        textPanel.add( txtp, c );
		
        add( textPanel, gc );		
        gc.gridy++;

        //** Result panel
        gc.gridwidth = GridBagConstraints.REMAINDER;
        // gridheight 0 is GridBagConstraints.REMAINDER, so with weighty 1 the result panel takes
        // the rest of the column height.
        gc.gridheight = 0;
        gc.weighty = 1.0d;
        gc.weightx = 1.0d;
        result = new XSDResultPanel( parentPanel );
        add( result, gc );
    }

    void viewResult() {
        // The preview is rebuilt from the tree node on every call, and a null result shows as
        // empty text.
        ModelGroup declnode = XSDEditorPanel.createModelGroup( null, node );
        String rs = ( declnode == null )? "" : declnode.toString();
        result.viewResult( rs );	
    }


    //-----------------------------------------------------------------
    //
    //  ComboBox element name change event
    //
    //-----------------------------------------------------------------
    void ggTextChanged( String value ) {
        ModelGroupNodeData data = (ModelGroupNodeData)node.getUserObject();
        String s = data.getNodeName(); 

        // In reference mode the text must resolve to a type-node group reference; otherwise it
        // must be a valid XML name not flagged as a duplicate.
        if ( GlobalGroupBtn[1].isSelected() ) {
            XSDDocument xsd = (XSDDocument)parentPanel.xsd;
            XsdTypeRef grpref = null;
            // The lookup reads the combo's current text, not the trimmed value passed in.
            grpref = xsd.findTypeReference( ggText.getText(), XDeclNodeData.XSD_MODELGRP_DECL, XSDDecl.XSD_REF, true );
            if ( grpref == null || ! grpref.isTypeNode() ) {
                JOptionPane.showMessageDialog( parentPanel,
                getMessage( "INVALID_REF", ggText.getText() ) );
                // On a failed lookup the node data is untouched and the combo goes back to the
                // prefixed name of the current reference.
                s = ((XSDDocument)parentPanel.xsd).getTyperefNameAdditionPrefix(
                    data.getNameSpapceRefNode(), data.getNameRefNode() );
                ggText.setText( s );
            } else {
                // The reference is stored before the rename so that updateXsd and the preview both
                // see the new target.
                data.setRef( grpref );
                nameChangedTo ( XSDDocument.getValueOnly( value ) );
                updateXsd();
                viewResult();
            }
        } else {
            // An unchanged name skips every check and update.
            if ( s.equals( value ) ) { 
            } else if ( ! XmlNames.isName( value ) ) {
                JOptionPane.showMessageDialog( parentPanel,
                getMessage( "INVALID_NAME", value ) );
                ggText.setText( s );
            } else if ( parentPanel.hasNameWithoutSelectSameParent( XDeclNodeData.XSD_MODELGRP_DECL, value ) ) {
                // When hasNameWithoutSelectSameParent reports the name, a dialog shows and the old
                // name is restored.
                JOptionPane.showMessageDialog( parentPanel.getFrame(),
                  getMessage( "DOUBLE_NAME", new Object[] { value } ) );
                ggText.setText( s );	
            } else {
                nameChangedTo ( XSDDocument.getValueOnly( value ) );
                updateXsd();
                viewResult();
            }
        }
    }

    //-----------------------------------------------------------------
    //
    //  minField element value change event
    //
    //-----------------------------------------------------------------
    boolean minChanged( String value ) {
        // Empty text clears the minimum. Other text must parse as a non-negative int and is
        // written back in parsed form, so "007" is stored and shown as "7".
        ModelGroupNodeData data = (ModelGroupNodeData)node.getUserObject();
        String s = data.getMinOccours();
        if ( data != null ) {
            if ( value.equals( "" ) ) { //"noset"
                data.setMinOccours( null );
            }else{
                int mindata = -1;
                try{
					mindata = Integer.parseInt( value );
                }catch ( Exception e ) {
					
                }
				
                // A negative number is rejected in the same way as text that does not parse.
                if ( mindata < 0 ) {
                    JOptionPane.showMessageDialog( parentPanel,
                                 getMessage( "INVALID_SIZE" ) );
                    // On rejection the field shows the previously stored value again and false is
                    // returned, so nodeChanged and the preview are skipped.
                    minField.setText( s );
                    return false;
                }
                data.setMinOccours( Integer.toString( mindata ) );
                minField.setText( Integer.toString( mindata ) );
            }
        }
        nodeChanged();
        viewResult();
        return true;
    }

    //-----------------------------------------------------------------
    //
    //  maxField element value change event
    //
    //-----------------------------------------------------------------
    boolean maxChanged( String value ) {
        // Same rules as minChanged, except that the exact text "unbounded" is stored as is;
        // "Unbounded" fails to parse and is rejected.
        ModelGroupNodeData data = (ModelGroupNodeData)node.getUserObject();
        String s = data.getMaxOccours();
        if ( data != null ) {
            if ( value.equals( "" ) ) { //"noset"
                data.setMaxOccours( null );
            }else if ( ! value.equals( "unbounded" ) ) {
                int maxdata = -1;
                try{
                    maxdata = Integer.parseInt( value );
                }catch ( Exception e ) {
					
                }
                if ( maxdata < 0 ) {
                    JOptionPane.showMessageDialog( parentPanel,
                                 getMessage( "INVALID_SIZE" ) );
                    // The field is reset to the stored maximum, and nothing is written to the
                    // node.
                    maxField.setText( s );
                    return false;
                }
                data.setMaxOccours( Integer.toString( maxdata ) );
                maxField.setText( Integer.toString( maxdata ) );
            }else {
                // The check box is not updated here, so typing "unbounded" leaves it in its
                // previous state until setTreeNode runs again.
                data.setMaxOccours( value );
            }
        }
        nodeChanged();
        viewResult();
        return true;
    }

    //-----------------------------------------------------------------
    //
    //  maxField check box control event
    //
    //-----------------------------------------------------------------
    void limitBtnEnabler( String value ) {		
        // The check box value goes straight into the node data and the maximum field, without
        // maxChanged's checks.
        ModelGroupNodeData data = (ModelGroupNodeData)node.getUserObject();
        if ( data != null ) {
			data.setMaxOccours( value );
            maxField.setText( value );
        }
        nodeChanged();
        viewResult();
    }

    //-----------------------------------------------------------------
    //
    //  ModelGroup panel field default contents change method
    //
    //-----------------------------------------------------------------
    void reviewGroupPanel( boolean mustdo ) {
        boolean showAttr = true;
	
        // Layout is refreshed first; the combo list and text are refilled below.
        this.revalidate();
	
        // Global group name data
        Vector vet = new Vector();
        ((XSDDocument)parentPanel.xsd).getExternalGlobalGroup( vet );
        // getExternalGlobalGroup fills vet, which becomes the combo list before the name text is
        // set.
        ggText.setEnabledEvent( false );
        ggText.setList( vet );
        String name;
		ModelGroupNodeData data = (ModelGroupNodeData)node.getUserObject();
		// The plain node name is shown unless there is a reference that is a type node; then the
		// reference name with the prefix from getTyperefNameAdditionPrefix is shown.
		if ( data.getRef() == null ) {
			name = data.getNodeName();
		} else if ( ! data.getRef().isTypeNode() ) {
			name = data.getNodeName();
		} else {
			name = ((XSDDocument)parentPanel.xsd).getTyperefNameAdditionPrefix(
						data.getNameSpapceRefNode(), data.getNameRefNode() );
		}
 		ggText.setText( name );				
        ggText.setEnabledEvent( true );
    }

    //---------------------------------------------------------------------
    //
    //  ModelGroupPanel's treenode set method
    //
    //---------------------------------------------------------------------
    public void setTreeNode( DefaultMutableTreeNode targetNode ) {
        // Every handler later reads its ModelGroupNodeData through this field.
        node = targetNode;
        Object data = node.getUserObject();
		
        DefaultMutableTreeNode parentNode = null;
        // Only a ModelGroupNodeData node with a parent refills the fields; in other cases the
        // fields keep their old contents.
        if ( data instanceof ModelGroupNodeData ) {
            ModelGroupNodeData mgdata = (ModelGroupNodeData)data;
			
            try{
                // If the parent is not a DefaultMutableTreeNode, the cast failure is swallowed,
                // parentNode stays null and the fields are left as they were.
                parentNode = (DefaultMutableTreeNode)node.getParent();
            }catch ( Exception e ) {}
            if ( parentNode != null ) {
                data = parentNode.getUserObject();
                // Under any parent but the schema node, the group is shown as a reference with
                // editable bounds; a top-level group is shown as global with those inputs
                // disabled.
                if ( ! ( data instanceof SchemaDeclNodeData ) ){
                    TextsEnabler( true );
					
                    GlobalGroupBtn[1].setSelected( true );
                    String mint = mgdata.getMinOccours();
                    String maxt = mgdata.getMaxOccours();
                    // The fields are written when a value is present. A null or empty value
                    // clears the field.
                    if ( mint != null && mint != "" ) {
                        minField.setText( mint  );
                    } else {
                        minField.setText( "" );
                    }
                    if ( maxt != null && maxt != "" ) {
                        maxField.setText( maxt );
                        // The check box follows the stored maximum and is ticked only for
                        // "unbounded".
                        NoLimitBtn.setSelected( maxt.equals( "unbounded" ) );
                    } else {
                        maxField.setText( "" );
                        NoLimitBtn.setSelected( false );
                    }
                } else {
                    TextsEnabler( false );
                    GlobalGroupBtn[0].setSelected( true );
                }
            }
        }
        // This re-enables the combo after TextsEnabler(false), so a global group's name stays
        // editable; only checkAlreadyUseDecl can lock it.
        ggText.setEnabled( true );
		
        reviewGroupPanel( true );
        if ( parentPanel.checkAlreadyUseDecl( node ) ) {
			ggText.setEnabled( false );
        }
        revalidate();
        viewResult();
	}

    /**
     * Both radio buttons are always disabled; tf toggles only the name and occurrence inputs.
     */
    private void TextsEnabler( boolean tf ) {
        GlobalGroupBtn[0].setEnabled( false );
        GlobalGroupBtn[1].setEnabled( false );
        minField.setEnabled( tf );
        maxField.setEnabled( tf );
        NoLimitBtn.setEnabled( tf );	
        ggText.setEnabled( tf );
    }
	
}
