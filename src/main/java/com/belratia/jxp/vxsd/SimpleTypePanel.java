/*
 * Edits a simpleType tree node through a name combo listing the document's external global simple
 * types, a final combo, and three derivation radio buttons that replace the node's child subtree,
 * plus a preview of the generated declaration. init builds the widgets and must run before
 * setTreeNode, which binds the node and loads the widgets from its data with change events
 * switched off. The change handlers write back into the SimpleTypeNodeData, notify the tree,
 * update the schema where needed and rebuild the preview.
 */
package com.belratia.jxp.vxsd;

import com.belratia.common.gui.ComboTextFieldEx;
import com.belratia.common.lang.XmlNames;
import com.belratia.jxp.xsd.Derivation;
import com.belratia.jxp.xsd.SimpleType;
import com.belratia.jxp.xsd.XSDDocument;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultButtonModel;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * SimpleTypePanel is a panel for simpleType element. 
 */
class SimpleTypePanel 
	extends XsdContentsEditPanel
{
	/** Name Panel */
	private JPanel			namePanel;
	/** Name label */
	private JLabel			nameLabel;
	/** Element label */
	private JLabel			eleLabel;
	/** Simple name panel */
	private ComboTextFieldEx simpleField;
	/** Final panel */
	private ComboTextFieldEx finalField;

	/** Derivation panel */
	private JPanel			derivationPanel;
	/** Derivation */
	private JLabel			derivationLabel1;
	/** Derivation */
	private JLabel			derivationLabel2;
	/** Derivation */
	private JRadioButton[]	derivationOption1 = new JRadioButton[3];

	/** Result panel */
	private XSDResultPanel	result;

	/**
	 * Init. 
	 * @param parentPanel	parent
	 */
	public void init(XSDEditorPanel parentPanel)
	{
		this.parentPanel = parentPanel;
		// gc stacks the name section, the derivation section and the preview down one column; c is
		// reused for the controls inside each section, so its gridx and gridy are reset or
		// advanced before each add.
		GridBagConstraints	gc = new GridBagConstraints();
		gc.gridy = 0;
		gc.gridx = 0;
		gc.fill = gc.BOTH;
		gc.weightx = 1.0;
		gc.insets = new Insets( 2, 2, 2, 2 );
		setLayout(new GridBagLayout() );

		if ( parentPanel.getExtendEnabled() )
		{
		}

		GridBagConstraints	c = new GridBagConstraints();
		c.gridy = 0;
		c.gridx = 0;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.insets = new Insets( 2, 2, 2, 2 );
		c.fill = c.BOTH;

		Font defaultFont = getDefaultFont();
		//----- Name Panel -------
		namePanel = new JPanel();
		namePanel.setLayout( new GridBagLayout() );
		namePanel.setOpaque( true );
		// L10N: Simple
		namePanel.setBorder( BorderFactory.createTitledBorder( 
			getMessage( "TL_SIMPLE" ) ) );

		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.gridwidth = 1;
		// L10N: Name
		nameLabel = new JLabel( getMessage( "LAB_NAME" ) );
		namePanel.add( nameLabel, c );

		c.gridx++;
		c.weightx = 1.0;
		c.gridwidth = 0;
		JPanel rd = new JPanel();
		rd.setLayout( new GridLayout(1, 2 ) );
		simpleField = new ComboTextFieldEx() {
			public boolean valueChanged( Object source, String value )
			{
				// A null value is ignored; otherwise the trimmed name is checked in
				// simpleNameChanged, and the callback reports true either way.
				if ( value != null )
					simpleNameChanged( value.trim() );
				return true;
			}
		};
		rd.add( simpleField, c );
		namePanel.add( rd, c );

		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.gridwidth = 1;
		// L10N: Final
		namePanel.add( new JLabel( getMessage( "LAB_FINAL" ) ), c );
		c.gridx++;

		c.gridwidth = 0;
		// The first four entries are the XSD final keywords; the fifth is a localized label for no
		// final, which finalChanged stores as null and setTreeNode selects by index 4.
		String[] finals = new String[] 
		{ 
			"#all", 
			"restriction", 
			"list", 
			"union", 
			// L10N
			getMessage( "LAB_NOTHING" ) 
		};
		finalField = new ComboTextFieldEx( false ) {
			public boolean valueChanged( Object source, String value )
			{
				finalChanged( value.trim() );
				return true;
			}
		};
		// Events are off while the list is filled, so populating the combo does not call
		// finalChanged, which reads the bound node's data.
		finalField.setEnabledEvent( false );
		finalField.setList( finals );
		finalField.setEnabledEvent( true );
		namePanel.add( finalField, c );

		add( namePanel, gc );
		gc.gridy++;

		//------ Derivation Panel ------
		derivationPanel = new JPanel();
		derivationPanel.setLayout( new GridBagLayout() );
		// L10N: SimpleType
		derivationPanel.setBorder( BorderFactory.createTitledBorder( 
			getMessage( "TL_SIMPLETYPE" ) ) );

		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.0;
		c.gridwidth = 1;
		// L10N: Derivation 
		derivationLabel1 = new JLabel( getMessage( "LAB_DERIVATION" ) );
		derivationPanel.add( derivationLabel1, c );

		ButtonGroup		derivationGroup1 = new ButtonGroup();
		c.gridx++;
		c.weightx = 1.0;
		derivationOption1[0] = new JRadioButton( "restriction" );
		derivationPanel.add( derivationOption1[0], c );

		c.gridx++;
		c.weightx = 1.0;
		derivationOption1[1] = new JRadioButton( "list" );
		derivationPanel.add( derivationOption1[1], c );

		c.gridx++;
		c.weightx = 1.0;
		derivationOption1[2] = new JRadioButton( "union" );
		derivationPanel.add( derivationOption1[2], c );

		// One listener serves all three buttons; derivationChanged1 tells them apart by comparing
		// the event source with each array slot.
		ActionListener	derivationListener = new ActionListener() {
            public void actionPerformed( ActionEvent e )
			{
				derivationChanged1( e ); 
			}
		};
		for ( int i = 0; i < 3; i++ )
		{
			derivationOption1[i].addActionListener( derivationListener );
			derivationGroup1.add( derivationOption1[i] );
			derivationOption1[i].setFont( defaultFont );	
		}

		add( derivationPanel, gc );
		gc.gridy++;

		//----- XSD Panel
		gc.gridwidth = 0;
		gc.gridheight = 0;
		gc.weighty = 1.0;
		gc.weightx = 1.0;
		result = new XSDResultPanel( parentPanel );	
		add( result, gc );
	}

	/**
	 * Redraws. 
	 */
	void reviewNamePanel( boolean mustdo )
	{
		boolean	showAttr = true;
		namePanel.revalidate();
		revalidate();

		// Fills the name combo with the document's external global simple types, then shows the
		// node's current name; events stay off during both so neither step triggers
		// simpleNameChanged.
		Vector	vet = new Vector();
		((XSDDocument)parentPanel.xsd).getExternalGlobalSimpleType( vet );
		simpleField.setEnabledEvent( false );
		simpleField.setList( vet );
		SimpleTypeNodeData	data = (SimpleTypeNodeData)node.getUserObject();
		if ( data != null )
		{
			String	name = data.getNodeName();
			simpleField.setText( name );
		}
		simpleField.setEnabledEvent( true );
	}

	/**
	 * Name changes event.
	 * @param value	change value
	 */
	void simpleNameChanged( String value )
	{
		SimpleTypeNodeData	data = (SimpleTypeNodeData)node.getUserObject();
		String s = data.getNodeName();
		// An empty name is refused and the field reset to the stored name s; since the caller
		// trims, a name of only spaces lands here too.
		if ( ( value == null ) || ( value.equals( "" ) ) )
		{
			JOptionPane.showMessageDialog( parentPanel, 
				// L10N
				getMessage( "REQUIRED", value ) );
			simpleField.setText( s );
			return;
		}
			
		// Re-entering the current name does nothing, so the XML-name and duplicate checks run only
		// on a real change.
		if ( s.equals( value ) == false )
		{
			if ( XmlNames.isName( value ) == false )
			{
				JOptionPane.showMessageDialog( parentPanel, 
					// L10N
					getMessage( "INVALID_NAME", value ) );
				simpleField.setText( s );
				return;
			}

			// Rejects the new name when hasNameWithoutSelectSameParent reports another simple type
			// declaration using it; this dialog is parented to the frame rather than the panel.
			if ( parentPanel.hasNameWithoutSelectSameParent( XDeclNodeData.XSD_SIMPLETYPE_DECL, value ) )
			{
				JOptionPane.showMessageDialog( parentPanel.getFrame(), 
					// L10N
					getMessage( "DOUBLE_NAME", new Object[] { value } ) );
				simpleField.setText( s );
				return;
			}
		
			// Only after all checks pass is the name applied, the schema updated and the preview
			// rebuilt, in that order.
			nameChangedTo( XSDDocument.getValueOnly( value ) );
			updateXsd();
			viewResult();
		}
	}

	/**
	 * RemoveChild node. 
	 */
	void removeChildNode( DefaultMutableTreeNode node )
	{
		// n is read once before the loop; each pass takes the current first child rather than
		// child i, so the loop relies on every removeDeclNode call detaching that child from node.
		int	n = node.getChildCount();
		DefaultMutableTreeNode	node1 = null;
		for ( int i = 0; i < n; i++ )
		{
			try {
			node1 = (DefaultMutableTreeNode)node.getFirstChild();
			}
			catch( Exception e )
			{
			}
			parentPanel.removeDeclNode( node1, false );
		}
	}
	
	/**
	 * Derivation changes event.
	 * @param	e		event
	 */
	void derivationChanged1( ActionEvent e ) 
	{
		JRadioButton	derivationOpt = (JRadioButton)e.getSource();
		// Re-clicking the already selected option still passes this check. The test below then
		// keeps the existing derivation subtree when it already matches the option.
		if ( derivationOpt.isSelected() == false )
			return;
		// Any exception from getValidFirstChild leaves curTreeNode null, which the check below
		// treats as no existing derivation child.
		DefaultMutableTreeNode	curTreeNode = null;
		try {
		curTreeNode = getValidFirstChild( node );
		}
		catch( Exception ex )
		{
		}
		Object	curData = ( curTreeNode == null ) ? null : curTreeNode.getUserObject();
		if ( ( derivationOpt == derivationOption1[0] && curData instanceof DerivationNodeData
				&& ((DerivationNodeData)curData).getType() == Derivation.RESTRICTION )
			|| ( derivationOpt == derivationOption1[1] && curData instanceof XsdListNodeData )
			|| ( derivationOpt == derivationOption1[2] && curData instanceof XsdUnionNodeData ) )
			return;
		DefaultMutableTreeNode	listTreeNode = null;
		DefaultMutableTreeNode	deriTreeNode = null;
		DefaultMutableTreeNode	unionTreeNode = null;
		XDeclNodeData	derivationNode = null;
		XDeclNodeData	listNode = null;
		XDeclNodeData	unionNode = null;
		SimpleTypeNodeData	data = (SimpleTypeNodeData)node.getUserObject();

		// Each branch sets the matching SimpleType kind, clears every child and attaches one fresh
		// child of that kind; e.g. choosing list on a restriction type drops the restriction
		// subtree and adds a single list node.
		if ( derivationOpt == derivationOption1[0] )
		{
			data.setType( SimpleType.RESTRICTION );
			removeChildNode( node );
			derivationNode = new DerivationNodeData( 
				Derivation.RESTRICTION,	"restriction"
			);
			deriTreeNode = new DefaultMutableTreeNode( derivationNode );
			if ( deriTreeNode != null )
				node.add( deriTreeNode );
		}
		else if ( derivationOpt == derivationOption1[1] )
		{
			data.setType( SimpleType.LIST );
			removeChildNode( node );
			listNode = new XsdListNodeData( "list" );
			listTreeNode = new DefaultMutableTreeNode( listNode );
			if ( listTreeNode != null )
				node.add( listTreeNode );
		}
		else if ( derivationOpt == derivationOption1[2] )
		{
			data.setType( SimpleType.UNION );
			removeChildNode( node );
			unionNode = new XsdUnionNodeData( "union" );
			unionTreeNode = new DefaultMutableTreeNode( unionNode );
			if ( unionTreeNode != null )
				node.add( unionTreeNode );
		}
		// After the subtree swap the tree is told about both the node and its structure, then the
		// schema is updated and the name list and preview are refreshed.
		setEnabled();
		nodeChanged();
		nodeStructureChanged();
		updateXsd();
		reviewNamePanel( true );
		viewResult();
	}

	/**
	 * Final changes event.
	 */
	void finalChanged( String value ) 
	{
		SimpleTypeNodeData	data = (SimpleTypeNodeData)node.getUserObject();
		if ( data != null )
		{
			// Only the four XSD keywords are kept; any other text, including the fifth entry,
			// clears final to null, e.g. picking union stores "union".
			if (	value.equals( "#all" )			||
					value.equals( "restriction" )	||
					value.equals( "list" )			||
					value.equals( "union" ) )
				data.setFinal( value );
			else
				data.setFinal( null );
			nodeChanged();
			viewResult();
		}
	}

	/**
	 * View result. 
	 */
	void viewResult()
	{
		SimpleType	simpleDecl = 
			XSDEditorPanel.createSimpleType( null, node ); 
		String	rs = ( simpleDecl == null ) ? "" : simpleDecl.toString();
		result.viewResult( rs );
	}

	/**
	 * Sets TreeNode. 
	 */
	public void setTreeNode( DefaultMutableTreeNode node )
	{
		this.node = node;
		Object	data = node.getUserObject();
	
		if ( data instanceof SimpleTypeNodeData )
		{
			simpleField.setEnabledEvent( false );
			SimpleTypeNodeData	cm = (SimpleTypeNodeData)data;
			// The name field is editable only when the parent node's text is schema; any other
			// parent keeps it disabled.
			if ( node.getParent().toString().equals( "schema" ) )
			{
				simpleField.setEnabled( true );
			}
			else
			{
				simpleField.setEnabled( false );
			}

			DefaultMutableTreeNode	node1 = null;
			try {
			node1 = getValidFirstChild( node );
			}
			catch( Exception e )
			{
			}
			((DefaultButtonModel)derivationOption1[0].getModel()).getGroup().clearSelection();
			if ( node1 != null )
			{
				Object	data1 = node1.getUserObject();
				if ( data1 instanceof DerivationNodeData )
				{
					DerivationNodeData	drnode = (DerivationNodeData)data1;
					// A derivation child of a type other than 0 leaves all three buttons
					// unselected.
					if ( drnode.getType() == Derivation.RESTRICTION )
						derivationOption1[0].setSelected( true );
				}
				else if ( data1 instanceof XsdListNodeData )
				{
					derivationOption1[1].setSelected( true );
				}
				else if ( data1 instanceof XsdUnionNodeData )
				{
					derivationOption1[2].setSelected( true );
				}
			}
			
			String	sFinal = cm.getFinal();
			// Index 4 ("nothing") is the default when final is null or unrecognised. Events are
			// off meanwhile, so showing the value does not store it back.
			finalField.setEnabledEvent( false );
			finalField.setSelectedIndex( 4 );
			if ( sFinal != null )
			{
				if ( sFinal.equals( "#all" ) )
					finalField.setSelectedIndex( 0 );
				else if ( sFinal.equals( "restriction" ) )
					finalField.setSelectedIndex( 1 );
				else if ( sFinal.equals( "list" ) )
					finalField.setSelectedIndex( 2 );
				else if ( sFinal.equals( "union" ) )
					finalField.setSelectedIndex( 3 );
				else
					finalField.setSelectedIndex( 4 );
			}
			finalField.setEnabledEvent( true );
			// setEnabled reads the name field's state set above, so final is editable only when
			// the name is; the check below then locks name and derivation for a declaration
			// checkAlreadyUseDecl reports as in use, leaving final as setEnabled set it.
			setEnabled();
			reviewNamePanel( true );
			if ( parentPanel.checkAlreadyUseDecl( node ) )
			{
				simpleField.setEnabled( false );
				setEnabledDerivation( false );
			}
			// Name events come back on only at the end, so loading the combo list and text during
			// setup never runs simpleNameChanged.
			simpleField.setEnabledEvent( true );
			viewResult();
		}
	}

	/**
	 * Sets derivation enabled. 
	 * @param enabled	enabled flag
	 */
	void setEnabledDerivation( boolean enabled )
	{
		derivationOption1[0].setEnabled( enabled );
		derivationOption1[1].setEnabled( enabled );
		derivationOption1[2].setEnabled( enabled );
	}

	/**
	 * Sets final enabled. 
	 * @param enabled	enabled flag
	 */
	void setEnabledFinal( boolean enabled )
	{
		finalField.setEnabled( enabled );
	}

	/**
	 * Sets enabled. 
	 */
	void setEnabled()
	{
		setEnabledDerivation( true );
		// Derivation buttons are re-enabled on every call; final follows the name field, so a type
		// whose parent is not schema also gets final disabled.
		if ( simpleField.isEnabled() )
		{
			setEnabledFinal( true );
		}
		else
		{
			setEnabledFinal( false );
		}
	}

	/**
	 * Checks specified name is valid or not.
	 * @param s		name
	 * @return	is valid name
	 */
	boolean isName( String s )
	{
		// Accepts a non-empty string whose first character is a letter and whose others are
		// letters, digits or underscores; e.g. "a_1" passes while "1a", "a-b" and null fail.
		if ( s == null )
			return false;
		int n = s.length();
		if ( n < 1 )
			return false;

		char c = s.charAt( 0 );
		if ( ! Character.isLetter( c ) )
			return false;

		for ( int i = 1; i < n; i++ )
		{
			c = s.charAt( i );
			if ( ! ( ( Character.isLetterOrDigit( c ) ) || ( c == '_' ) ) )
				return false;
		}
		return true;
	}
}
