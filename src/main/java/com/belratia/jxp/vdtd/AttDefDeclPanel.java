/*
 * A Swing panel for editing one attribute-list declaration held as AttDefDeclNodeData in the user
 * object of a tree node. init builds the layout once, and setTreeNode must run before any handler,
 * because each handler reads the stored node. setTreeNode fills the controls with field events
 * switched off, then calls reviewNamePanel and reviewTypePanel to set which parts are visible.
 * Each edit handler writes into the node data, calls nodeChanged or contentsChanged, and ends with
 * viewResult, which redraws the declaration text in the result panel.
 */
package com.belratia.jxp.vdtd;

import com.belratia.common.gui.ComboTextFieldEx;
import com.belratia.common.gui.ImageLoader;
import com.belratia.common.gui.TextFieldEx;
import com.belratia.common.lang.XmlNames;
import com.belratia.jxp.dtd.AttDef;
import com.belratia.jxp.dtd.AttDefault;
import com.belratia.jxp.dtd.AttType;
import com.belratia.jxp.dtd.AttTypeImpl;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 *  The class to display and edit the information of an ATTLIST element
 *  on the tree.
 */
class AttDefDeclPanel extends ContentsEditPanel
{
    JPanel  namePanel;
    JLabel  nameLabel;
    ComboTextFieldEx elemField;
    JCheckBox   nameEntityRef;
    ComboTextFieldEx nameField;
    JLabel  typesLabel;
    ComboTextFieldEx typesField;
    JPanel  typePanel;      // Attribute Type Panel
    JCheckBox   typeEntityRef;
    ComboTextFieldEx typeEntityRefField;
    JLabel  typeRefLabel;
    JPanel  typeDefPanel;   // Attribute Type Pulldown Buttons
    JList   typeList;
    JScrollPane typeListScroll;
    JLabel  typeInputLabel1;
    JLabel  typeInputLabel2;
    JLabel  typeInputLabel3;
    TextFieldEx typeField;
    JButton addButton;
    JButton delButton;
    JPanel  valuePanel;     // Default value panel
    /**
     * Indexes 0 to 3 stand for Implied, Required, Fixed and Default; valueTypeChanged,
     * attTypeChanged and setTreeNode all depend on this order.
     */
    JRadioButton[]  valueOption = new JRadioButton[4];
    TextFieldEx valueField;
    /**
     * Shows the text produced by viewResult after every change.
     */
    ResultPanel result;     // result document panel

    /**
     *  Initialization.
     */
    @Override
    public void init( DTDEditorPanel panel )
    {
        parentPanel = panel;
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridy = 0;
        gc.gridx = 0;
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1.0;
        // gc places the four stacked sections on this panel, one row each; gridy is advanced after
        // each add.
        gc.insets = new Insets( 2, 2, 2, 2 );
            // layout design
        setLayout( new GridBagLayout() );
        // The jump button is only added when extended mode is on; incrementing gridy then pushes
        // every later section down one row.
        if( parentPanel.getExtendEnabled() ) {
            JButton bt = new JButton( getMessage( "TO_DATA_DECL" ) );
            bt.setMargin( new Insets(0,0,0,0) );
            bt.setBorder( null );
            bt.setBackground( SystemColor.activeCaption );
            bt.setForeground( Color.white );
            bt.setHorizontalAlignment( SwingConstants.RIGHT );
            bt.setFocusPainted( false );
            bt.addActionListener( new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    toDataTypeDeclPanel();
                }
            });
            add( bt, gc );
            gc.gridy += 1;
        }
        // A separate constraints object lays out the grids inside the sub-panels; it is reused and
        // partly reset for each sub-panel.
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.gridx = 0;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.insets = new Insets( 2, 2, 2, 2 );
        c.fill = GridBagConstraints.BOTH;
            // common font
        Font defaultFont = getDefaultFont();
            // Element name panel
        namePanel = new JPanel();
        add( namePanel, gc );
        gc.gridy += 1;
        namePanel.setLayout( new GridBagLayout() );
        namePanel.setOpaque( true );
        namePanel.setBorder(
            BorderFactory.createTitledBorder( getMessage( "TL_ATTR" ) )
            );
        nameEntityRef = new JCheckBox( getMessage( "LAB_PARAM_REF" ) );
        // The checkbox is always created because other methods read isSelected, but it is only
        // placed and wired when parameter references are enabled.
        if( parentPanel.peRefEnabled ) {
            c.gridx = 0;
            c.weightx = 0.0;
            c.gridy += 1;
            c.gridx += 1;
            c.weightx = 1.0;
            nameEntityRef.setFont( defaultFont );
            namePanel.add( nameEntityRef, c );
            nameEntityRef.addActionListener( new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    entityRefCheckChanged();
                }
            });
        }

        c.gridx = 0;
        c.weightx = 0.0;
        c.gridy += 1;
        JLabel label = new JLabel( getMessage( "LAB_TAG_NAME" ) );
        namePanel.add( label, c );
        c.gridx += 1;
        c.weightx = 1.0;
        // The trimmed text is passed on; elemNameChanged compares it with the stored element name.
        elemField = new ComboTextFieldEx()
        {
            public boolean valueChanged( Object src, String value )
            {
                elemNameChanged( value.trim() );
                return true;
            }
        };
        namePanel.add( elemField, c );
        c.gridx = 0;
        c.weightx = 0.0;
        c.gridy += 1;
        nameLabel =  new JLabel( getMessage( "LAB_ATTR_NAME" ) );
        namePanel.add( nameLabel, c );
        c.gridx += 1;
        c.weightx = 1.0;
        nameField = new ComboTextFieldEx()
        {
            public boolean valueChanged( Object src, String value )
            {
                // Unlike the other fields, this one checks for null before trimming.
                if( value != null ) {
                    attNameChanged( value.trim() );
                }
                return  true;
            }
        };
        namePanel.add( nameField, c );
        c.gridx = 0;
        c.weightx = 0.0;
        c.gridy += 1;
        typesLabel = new JLabel( getMessage( "LAB_ATTR_TYPE" ) );
        namePanel.add( typesLabel, c );
        c.gridx += 1;
        c.weightx = 1.0;
        // The position of each entry in this list is compared directly with AttType data-type
        // constants by attTypeChanged and setTreeNode, so the order must match those constants,
        // for example CDATA at 0 and NOTATION at 9.
        String[]    typenames = {
                "CDATA", "ID", "IDREF", "IDREFS",
                "ENTITY", "ENTITIES", "NMTOKEN", "NMTOKENS",
                "ENUMERATION", "NOTATION"
                };
        typesField = new ComboTextFieldEx( false )
        {
            public boolean valueChanged( Object src, String value )
            {
                attTypeChanged();
                return true;
            }
        };
        // Events are switched off around setList, as in setTreeNode, so that filling the list does
        // not run attTypeChanged before a node is loaded.
        typesField.setEnabledEvent( false );
        typesField.setList( typenames );
        typesField.setEnabledEvent( true );
        namePanel.add( typesField, c );

            // Attribute type panel
        typePanel = new JPanel();
        typePanel.setLayout( new GridBagLayout() );
        typePanel.setOpaque( true );
        typePanel.setBorder(
            BorderFactory.createTitledBorder( getMessage( "LAB_ATTR_DEF" ) )
            );
        c.gridx = 0;
        c.gridy = 0;
        typeEntityRef = new JCheckBox( getMessage( "LAB_PARAM_REF" ) );
        typeEntityRefField = new ComboTextFieldEx()
        {
            public boolean valueChanged( Object Source, String value )
            {
                typeEntityChanged( value.trim() );
                return true;
            }
        };
        typeRefLabel = new JLabel( getMessage( "LAB_REF_VALUE" ) );
        // In reference mode the type panel gains a checkbox row and a reference row; gridy is
        // advanced past them so the input row follows below.
        if( parentPanel.peRefEnabled ) {
            c.gridx = 1;
            c.weightx = 1.0;
            typeEntityRef.setFont( defaultFont );
            typePanel.add( typeEntityRef, c );
            typeEntityRef.addActionListener( new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    typeEntityRefCheckChanged();
                }
            });
            c.gridx = 0;
            c.gridy += 1;
            c.weightx = 0.0;
            typePanel.add( typeRefLabel, c );
            c.gridx = 1;
            c.weightx = 1.0;
            typePanel.add( typeEntityRefField, c );
            c.gridy += 1;
        }

        c.gridx = 0;
        c.weightx = 0.0;
        typePanel.add( 
                typeInputLabel1 = new JLabel( getMessage( "LAB_INPUT_VALUE" ) ),
                c );
        c.gridx += 1;
        c.weightx = 1.0;
        typeField = new TextFieldEx( 16 );
        typePanel.add( typeField, c );

        // The add and remove buttons sit in column 1, on the row below the input field.
        c.gridx = 1;
        c.gridy += 1;
        ImageIcon downIcon  = ImageLoader.load( "todown.gif", "Down" );
        ImageIcon upIcon    = ImageLoader.load( "toup.gif", "Up" );
        typeDefPanel = new JPanel();
        typeDefPanel.setLayout( new FlowLayout( FlowLayout.CENTER, 20, 0 ));
        typeDefPanel.add( addButton = new JButton( downIcon ) );
        addButton.setMargin( new Insets(0,0,0,0) );
        typeDefPanel.add( delButton = new JButton( upIcon ) );
        delButton.setMargin( new Insets(0,0,0,0) );
        addButton.setBorder( null );
        delButton.setBorder( null );

        // Zero vertical insets keep the button row tight; the normal insets are restored straight
        // after.
        c.insets = new Insets( 0, 2, 0, 2 );
        typePanel.add( typeDefPanel, c );
        c.gridy += 1;
        c.insets = new Insets( 2, 2, 2, 2 );
        addButton.addActionListener( new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                attTypeNameAdd();
            }
        });
        delButton.addActionListener( new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                attTypeNameDel();
            }
        });

        c.gridx = 0;
        c.weightx = 0.0;
        typePanel.add(
            typeInputLabel2 = new JLabel( getMessage( "LAB_VALUE_LIST" ) ),
            c );
        c.gridx += 1;
        c.weightx = 1.0;
        // The value list spans two rows; the value panel below resets gridheight to 1.
        c.gridheight = 2;
        typeList = new JList( new DefaultListModel() );
        typeList.setFont( 
                new Font( typeList.getFont().getName(), Font.PLAIN, 11 )
                );
        typeList.setBackground( Color.white );
        typeList.addListSelectionListener( new ListSelectionListener()
                {
                    public void valueChanged( ListSelectionEvent e ) {
                        attTypeListChanged();
                    }
                } );
        typeListScroll = new JScrollPane( typeList );
        typeListScroll.setPreferredSize( new Dimension( 100, 60 ) );
        typePanel.add( typeListScroll, c );
        add( typePanel, gc );
        gc.gridy += 1;

        valuePanel = new JPanel();
        valuePanel.setLayout( new GridBagLayout() );
        valuePanel.setBorder( BorderFactory.createTitledBorder(
            getMessage( "TL_DEFAULT" ) ) );
        // c is reset here because the type panel left gridheight at 2 and gridy further down.
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        valuePanel.add( new JLabel( getMessage( "LAB_VALUE_TYPE" ) ), c );
        c.gridx = 1;
        c.weightx = 1.0;

        ButtonGroup g = new ButtonGroup();
        valueOption[0] = new JRadioButton( "Implied" );
        valuePanel.add( valueOption[0], c );
        c.gridx += 1;
        valueOption[1] = new JRadioButton( "Required" );
        valuePanel.add( valueOption[1], c );
        c.gridx = 1;
        c.gridy += 1;
        valueOption[2] = new JRadioButton( "Fixed" );
        valuePanel.add( valueOption[2], c );
        c.gridx += 1;
        valueOption[3] = new JRadioButton( "Default" );
        valuePanel.add( valueOption[3], c );

        ActionListener  al = new ActionListener()
            {
                public void actionPerformed( ActionEvent e )
                {
                    valueTypeChanged( e );
                }
            };
        // One shared listener, and one ButtonGroup so that at most one default option is selected
        // at a time.
        for( int i = 0; i < 4; i++ )    {
            valueOption[i].addActionListener( al );
            g.add( valueOption[i] );
            valueOption[i].setFont( defaultFont );
        }

        c.gridx = 0;
        c.gridy += 1;
        c.weightx = 0.0;
        label = new JLabel( getMessage( "LAB_INPUT_VALUE" ) );
        valuePanel.add( label, c );
        c.gridx += 1;
        c.weightx = 1.0;
        c.gridwidth = 2;
        valueField = new TextFieldEx()
            {
                public boolean valueChanged( Object src, String value )
                {
                    attValueChanged( value.trim() );
                    return true;
                }
            };
        valuePanel.add( valueField, c );
        add( valuePanel, gc );
        gc.gridy += 1;

        // The result panel takes the remaining width and height, and weighty 1.0 gives it any
        // extra vertical space.
        gc.gridwidth = GridBagConstraints.REMAINDER;
        gc.gridheight = GridBagConstraints.REMAINDER;
        gc.weighty = 1.0;
        gc.weightx = 1.0;
        result = new ResultPanel( panel );
        add( result, gc );
    }

    void toDataTypeDeclPanel()
    {
        parentPanel.toDataTypeDeclPanel();
    }

        /**
         *  The changed element name action.
         */
    void elemNameChanged( String value )
    {
        // The stored element name is changed only when the text differs from it; an invalid name
        // shows a dialog and puts the stored name back into the field.
        if( value == null )         return;
        AttDefDeclNodeData  data = (AttDefDeclNodeData)node.getUserObject();
        String  s = data.getElementName();
        if( !s.equals( value ) )    {
            if( !XmlNames.isName( value ) ) {
                JOptionPane.showMessageDialog( parentPanel,
                    getMessage( "INVALID_NAME", value ) );
                elemField.setText( s );
                return;
            }
            data.setElementName( value );
            nodeChanged();
            viewResult();
        }
    }

    /**
     * Stores the new flag, then reviewNamePanel swaps the name label and hides or shows the type
     * and default sections to match the flag.
     */
    void entityRefCheckChanged()
    {
        AttDefDeclNodeData  data = (AttDefDeclNodeData)node.getUserObject();
        data.setEntityRef( nameEntityRef.isSelected() );
        reviewNamePanel( false );
        nodeChanged();
        viewResult();
    }

    void typeEntityChanged( String value )
    {
        // Does nothing when the type is not in reference mode, or when the entity name is
        // unchanged. Otherwise it replaces the AttType with one that keeps the data type and
        // refers to the new entity name.
        if( typeEntityRef.isSelected() ) {
            AttDefDeclNodeData  data = (AttDefDeclNodeData)node.getUserObject();
            AttType atttype = data.getAttType();
            if( value.equals( atttype.getEntityName() ) )   return;
            data.setAttType( new AttTypeImpl( atttype.getDataType(), value ) );
            contentsChanged();
            viewResult();
        }
    }

    void typeEntityRefCheckChanged()
    {
        AttDefDeclNodeData  data = (AttDefDeclNodeData)node.getUserObject();
        AttType atttype = data.getAttType();
        // Acts only when the checkbox and the stored flag disagree. Turning it on builds the type
        // from the reference field's text; turning it off rebuilds the type from the values still
        // shown in the list, so the enumeration comes back. reviewTypePanel then switches the
        // visible controls.
        if( atttype.isEntityRef() != typeEntityRef.isSelected() )   {
            if( typeEntityRef.isSelected() ) {
                String  s = typeEntityRefField.getText();
                data.setAttType(
                    new AttTypeImpl( atttype.getDataType(), s ) );
            }
            else    {
                ListModel    model = typeList.getModel();
                int n = model.getSize();
                Vector  v = new Vector( n );
                for( int i = 0; i < n; i++ )    {
                    v.addElement( model.getElementAt( i ) );
                }
                data.setAttType( new AttTypeImpl( atttype.getDataType(), v ) );
            }
    
            reviewTypePanel( false );
            contentsChanged();
            viewResult();
        }
    }

        /**
         *  The method fits all component states as options choiced.
         */
    void reviewNamePanel( boolean mustdo )
    {
            // attribute name
        boolean ent = nameEntityRef.isSelected();
        // In reference mode only the name row stays visible. The type selector and the default
        // section are hidden, and the type panel is also hidden unless the type is ENUMERATION or
        // NOTATION.
        boolean showAttr = true;
        if( ent ) {
            showAttr = false;
            nameLabel.setText( getMessage( "LAB_REF_NAME" ) );
        }
        else    {
            nameLabel.setText( getMessage( "LAB_ATTR_NAME" ) );
        }
            // name type
        typesLabel.setVisible( showAttr );
        typesField.setVisible( showAttr );
        namePanel.revalidate();
            // panel
        String  s = typesField.getText();
        // Non-short-circuit operators; both sides are always evaluated, which has no effect here.
        boolean b = s.equals( "ENUMERATION" ) | s.equals( "NOTATION" );
        typePanel.setVisible( showAttr & b );
        valuePanel.setVisible( showAttr );
        revalidate();
        Vector  vet;
        // The name choices are existing attribute declarations in normal mode, or value entities
        // declared before this node in reference mode.
        if( showAttr )  {
            vet = parentPanel.getAllDeclNodesBefore( DeclNodeData.ATTDEF_DECL, null );
        }
        else    {
            vet = parentPanel.getAllValueEntitysBefore( node );
        }
        // Events are switched off so that loading the list and the stored name does not call
        // attNameChanged.
        nameField.setEnabledEvent( false );
        nameField.setList( vet );
        AttDefDeclNodeData  data = (AttDefDeclNodeData)node.getUserObject();
        nameField.setText( data.getNodeName() );
        nameField.setEnabledEvent( true );
    }

    void reviewTypePanel( boolean mustdo )
    {
        boolean showEntityRef = typeEntityRef.isSelected();
        // Runs only when the reference field's visibility disagrees with the checkbox, or when
        // mustdo forces it, as setTreeNode does. Example: with the checkbox ticked and the field
        // hidden, the reference row appears, and the input field, buttons and list are hidden.
        if( typeEntityRefField.isVisible() != showEntityRef | mustdo )  {
            typeEntityRefField.setVisible( showEntityRef );
            typeRefLabel.setVisible( showEntityRef );
            typeDefPanel.setVisible( !showEntityRef );
            typeListScroll.setVisible( !showEntityRef );
            typeInputLabel1.setVisible( !showEntityRef );    
            typeInputLabel2.setVisible( !showEntityRef );
            typeField.setVisible( !showEntityRef );
            if( showEntityRef ) {
                // Offers value entities declared before this node, and shows the stored entity
                // name, or empty text when there is none.
                typeEntityRefField.setList( 
                    parentPanel.getAllValueEntitysBefore( node ) );
                AttDefDeclNodeData  attdef = (AttDefDeclNodeData)node.getUserObject();
                AttType atttype = attdef.getAttType();
                String  s = atttype.getEntityName();
                if( s == null ) s = "";
                typeEntityRefField.setText( s );
            }
            typePanel.revalidate();
            revalidate();
        }
    }

        /**
         *  The changed name action.
         */
    void attNameChanged( String value )
    {
        AttDefDeclNodeData  data = (AttDefDeclNodeData)node.getUserObject();
        String s = data.getNodeName();
        // Same pattern as elemNameChanged: no change means no action, and an invalid name is
        // rejected with a dialog and the old text restored. Valid names are passed to
        // nameChangedTo.
        if( !s.equals( value ) )    {
            if( !XmlNames.isName( value ) ) {
                JOptionPane.showMessageDialog( parentPanel,
                    getMessage( "INVALID_NAME", value ) );
                nameField.setText( s );
                return;
            }
            nameChangedTo( value );
            viewResult();
        }
    }

    void attTypeChanged()
    {
        int type = typesField.getSelectedIndex();
        AttDefDeclNodeData  data = (AttDefDeclNodeData)node.getUserObject();
        AttType atttype = data.getAttType();
        int oldtype = atttype.getDataType();
        // The selected index is the new data type; nothing happens if it equals the stored one.
        if( oldtype != type )   {
                // type selected: CDATA (0), ENUMERATION (8), NOTATION (9)
            if( type == AttType.ENUMERATION ||
                type == AttType.NOTATION ||
                type == AttType.CDATA )
            {
                valueOption[2].setEnabled( true );
                valueOption[3].setEnabled( true );
                typesField.getText();
                boolean b = (type == AttType.ENUMERATION) |
                        (type == AttType.NOTATION );
                typePanel.setVisible( !nameEntityRef.isSelected() & b );
            }
            else    {
                // Fixed and Default are allowed only for CDATA, ENUMERATION and NOTATION. Example:
                // switching ENUMERATION to ID while Fixed is selected disables Fixed and Default,
                // selects Implied and stores IMPLIED with the old default value kept.
                valueOption[2].setEnabled( false );
                valueOption[3].setEnabled( false );
                if( valueOption[2].isSelected() ||
                    valueOption[3].isSelected() ) {
                    // setSelected fires no ActionEvent, so valueTypeChanged is not run; the
                    // default type is therefore written to the data here.
                    valueOption[0].setSelected( true );
                    data.setAttDefault( AttDefault.IMPLIED, data.getAttDefault().getValue() );
                }
                typePanel.setVisible( false );
            }
            revalidate();
                // change
            AttType atttype1 = new AttTypeImpl( type, atttype.getNames() );
            data.setAttType( atttype1 );
            nodeChanged();
            viewResult();
        }
    }

        /**
         *  The added name action.
         */
    void attTypeNameAdd()
    {
        String  value = typeField.getText().trim();
        // Accepts either a parameter reference such as "%colors;", whose inner "colors" must pass
        // isName, or a plain name. "%;" fails because its inner name is empty. The whole text,
        // percent sign included, is what gets stored.
        if( value.startsWith( "%" ) && value.endsWith( ";" ) )    {
                // parameter reference
            String  s = value.substring( 1, value.length() - 1 );
            if( !isName( s ) )  {
                JOptionPane.showMessageDialog( parentPanel,
                    getMessage( "INVALID_NAME", s ) );
                return;
            }
        }
        else if( !isName( value ) ) {
            JOptionPane.showMessageDialog( parentPanel,
                getMessage( "INVALID_NAME", value ) );
            return;
        }
        DefaultListModel    model = (DefaultListModel)typeList.getModel();
        // A value already in the list is ignored without a message. The names vector from the type
        // is appended to in place, and it is created when the type has none.
        if( !model.contains( value ) )  {
            model.addElement( value );
                // data
            AttDefDeclNodeData  data = (AttDefDeclNodeData)node.getUserObject();
            AttType atttype = data.getAttType();
            Vector  names = atttype.getNames();
            if( names == null ) names = new Vector();
            names.addElement( value );
            AttType atttype1 = new AttTypeImpl( atttype.getDataType(), names );
            data.setAttType( atttype1 );
            // The input is cleared only after a successful add, so rejected text stays for
            // correction.
            typeField.setText( "" );
            nodeChanged();
            viewResult();
        }
    }

        /**
         *  The deleted name action.
         */
    void attTypeNameDel()
    {
        int index = typeList.getSelectedIndex();
        // Does nothing without a selection. The entry is removed from the list first, then the
        // first equal entry is removed from the type's names.
        if( index < 0 ) return;
        DefaultListModel    model = (DefaultListModel)typeList.getModel();
        String  value;
        value = (String)model.getElementAt( index );
        model.remove( index );
            // data
        AttDefDeclNodeData  data = (AttDefDeclNodeData)node.getUserObject();
        AttType atttype = data.getAttType();
        Vector  names = atttype.getNames();
        // When the type has no names vector, the list entry is already gone but the data and
        // result are left as they were.
        if( names == null ) return;
        names.removeElement( value );
        AttType atttype1 = new AttTypeImpl( atttype.getDataType(), names );
        data.setAttType( atttype1 );
        nodeChanged();
        viewResult();
    }

        /**
         *  Copies the selected list value into the input field.
         */
    void attTypeListChanged()
    {
        String  sel = (String)typeList.getSelectedValue();
        // A null selection, for example after the list is cleared, is ignored. Otherwise the
        // chosen value is copied into the input field.
        if( sel == null ) return;
        typeField.setText( sel );
        AttDefDeclNodeData  data = (AttDefDeclNodeData)node.getUserObject();
        data.getAttDefault();
    }

    void valueTypeChanged( ActionEvent e )
    {
        JRadioButton    valueOpt = (JRadioButton)e.getSource();
        // Every button in the group fires this event; only the newly selected one is acted on. Its
        // position in valueOption chooses the AttDefault constant.
        if( valueOpt.isSelected() )   {
            int type = 0;
            if( valueOpt == valueOption[0] )  {
                type = AttDefault.IMPLIED;
            }
            else if( valueOpt == valueOption[1] ) {
                type = AttDefault.REQUIRED;
            }
            else if( valueOpt == valueOption[2] ) {
                type = AttDefault.FIXED;
            }
            else if( valueOpt == valueOption[3] ) {
                type = AttDefault.DEFAULT;
            }
            AttDefDeclNodeData  data = (AttDefDeclNodeData)node.getUserObject();
            AttDefault attdef = data.getAttDefault();
            // Only the default type changes; the existing default value text is kept.
            data.setAttDefault( type, attdef.getValue() );
            nodeChanged();
            viewResult();
        }
    }

    void attValueChanged( String value )
    {
            // data
        AttDefDeclNodeData  data = (AttDefDeclNodeData)node.getUserObject();
        AttDefault attdef = data.getAttDefault();
        // Keeps the current default type and stores the new text, which the field listener has
        // already trimmed.
        data.setAttDefault( attdef.getType(), value );
        nodeChanged();
        viewResult();
    }

        /**
         * The method sets the string as Attribute declaration.
         */
    void viewResult()
    {
        // Builds the declaration from the current node; when createAttdef returns null the result
        // panel shows empty text.
        AttDef  attdef = DTDEditorPanel.createAttdef( null, node );
        String  rs = (attdef == null) ? "" : attdef.toString();

        result.viewResult( rs );
    }

        /**
         *  The method sets a node to edit.
         */
    public void setTreeNode( DefaultMutableTreeNode node )
    {
        // The node is stored even when its user object is not attribute-list data; in that case
        // the controls are left as they were.
        this.node = node;
        Object  data = node.getUserObject();
        if( data instanceof AttDefDeclNodeData )   {
                // lock 
            elemField.setEnabledEvent( false );
            // Events stay off while the combo fields are filled and are switched back on at the
            // end, so loading a node runs none of the change handlers.
            nameField.setEnabledEvent( false );
            typesField.setEnabledEvent( false );
            typeEntityRefField.setEnabledEvent( false );
            AttDefDeclNodeData  attdef = (AttDefDeclNodeData)data;
                // references to parameters enable
            nameEntityRef.setVisible( parentPanel.peRefEnabled );
            // Masking with peRefEnabled keeps both reference checkboxes unticked when parameter
            // references are disabled, whatever the data says.
            nameEntityRef.setSelected( attdef.isEntityRef() &
                        parentPanel.peRefEnabled );
            String  elename = attdef.getElementName();
            Vector  vec = parentPanel.getAllElementsBefore( node );
            elemField.setList( vec );
            elemField.setText( elename );
            AttType atttype = attdef.getAttType();
            typeEntityRef.setSelected( atttype.isEntityRef() &
                        parentPanel.peRefEnabled );
            int type = atttype.getDataType();
            // Selecting by index relies on the type list order matching the AttType constants.
            typesField.setSelectedIndex( type );
                // Review value type
            if( type == AttType.ENUMERATION ||
                type == AttType.NOTATION ||
                type == AttType.CDATA ) {
                valueOption[2].setEnabled( true );
                valueOption[3].setEnabled( true );
            }
            else    {
                valueOption[2].setEnabled( false );
                valueOption[3].setEnabled( false );
            }
                // list
            Vector  v = atttype.getNames();
            DefaultListModel    listmodel = (DefaultListModel)typeList.getModel();
            listmodel.clear();
            if( v != null ) {
                for( int i = 0; i < v.size(); i++ ) {
                    listmodel.addElement( v.elementAt( i ) );
                }
            }
                // Review value type
            AttDefault  attvalue = attdef.getAttDefault();
            int vt = attvalue.getType();
            // setSelected fires no ActionEvent, so loading the default type does not call
            // valueTypeChanged.
            valueOption[0].setSelected( vt == AttDefault.IMPLIED );
            valueOption[1].setSelected( vt == AttDefault.REQUIRED );
            valueOption[2].setSelected( vt == AttDefault.FIXED );
            valueOption[3].setSelected( vt == AttDefault.DEFAULT );
            String  s = attvalue.getValue();
            if( s != null ) {
                valueField.setText( s );
            }
            else    {
                valueField.setText( "" );
            }
            // Called after every control is set because both methods read the checkbox and
            // type-field states; mustdo true makes reviewTypePanel apply visibility even when it
            // already looks right.
            reviewNamePanel( true );
            reviewTypePanel( true );
            elemField.setEnabledEvent( true );
            nameField.setEnabledEvent( true );
            typesField.setEnabledEvent( true );
            typeEntityRefField.setEnabledEvent( true );
            viewResult();
        }
    }

    boolean isName( String s )
    {
        // A stricter local name check used for enumeration values: the first character must be a
        // letter, and later ones letters, digits or '_'. "size_2" passes, while "a-b", "_a", empty
        // text and null fail.
        if( s == null )     return false;
        int n = s.length();        
        if( n < 1 ) return false;
        char c = s.charAt( 0 );
        if( !Character.isLetter( c ) )  {
            return false;
        }
        for( int i = 1; i < n; i++ )    {
            c = s.charAt( i );
            if( !Character.isLetterOrDigit( c ) && c != '_' )   {
                return false;
            }
        }       
        return  true;
    }
}
