/*
 * Edits a selector or field tree node. A radio pair shows the node's kind, a text field edits its
 * XPath, and a result panel shows the declaration text built from the node. init must run before
 * setTreeNode, which binds the node whose user object xpathChanged later reads and writes. Each
 * accepted XPath edit updates the node data, signals nodeChanged and rebuilds the preview through
 * viewResult.
 */
package com.belratia.jxp.vxsd;

import com.belratia.common.gui.TextFieldEx;
import com.belratia.jxp.xsd.SelectorField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * SelectorFieldPanel is a panel for Selector or Field element. 
 */
class SelectorFieldPanel 
	extends XsdContentsEditPanel
{
	// L10N: Selector Field
	private static String[] 	SELECTOR_FIELD_INFO_NAMES = {
		getMessage( "LAB_SELECTOR" ),	// Selector
		getMessage( "LAB_FIELD" ) 		// Field
	}; 

	/** Type Panel */
	private JPanel				typePanel;
	/** Selector or Field buttons */
	private JRadioButton[] 		selectorFieldBtn = new JRadioButton[2];
	/** Text Panel */
	private JPanel				textPanel;
	// L10N
	/** XPath field panel */
	private TextFieldEx			xpathField;
	/** Result panel */
	private XSDResultPanel		result; 

	/**
	 * Init. 
	 * @param parentPanel	parent
	 */
	public void init(XSDEditorPanel parentPanel)
	{
		// gc stacks the sections down one column of this panel, with gridy advanced after each
		// add; c lays out the controls inside each section.
		this.parentPanel = parentPanel;
		GridBagConstraints	gc = new GridBagConstraints();
		gc.gridy = 0;
		gc.gridx = 0;
		gc.fill = gc.BOTH;
		gc.weightx = 1.0;
		gc.insets = new Insets( 2, 2, 2, 2 );
		setLayout( new GridBagLayout() );

		// ----- Type Panel
		GridBagConstraints	c = new GridBagConstraints();
		c.gridy = 0;
		c.gridx = 0;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.insets = new Insets( 2, 2, 2, 2 );
		c.fill = c.BOTH;

		typePanel = new JPanel();
		add( typePanel, gc );

		gc.gridy++;
		typePanel.setLayout( new GridBagLayout() );
		typePanel.setOpaque( true );
		// L10N: Selector Field
		typePanel.setBorder( 
			BorderFactory.createTitledBorder( getMessage( "TL_SERECTOR_FIELD" ) ) );

		ButtonGroup		pargroup = new ButtonGroup();

		c.gridx = 1;
		c.weightx = 0.0;
		c.gridy = 0;
		// Button 0 is the selector and button 1 the field; setTreeNode relies on this order when
		// mapping the node type to a button.
		selectorFieldBtn[0] = new JRadioButton( SELECTOR_FIELD_INFO_NAMES[0] );
		typePanel.add( selectorFieldBtn[0], c );

		c.gridy++;
		c.weightx = 1.0;
		selectorFieldBtn[1] = 
			new JRadioButton( SELECTOR_FIELD_INFO_NAMES[1] );
		typePanel.add( selectorFieldBtn[1], c );

		// Sharing one ButtonGroup makes the two buttons exclusive, so selecting one clears the
		// other.
		for ( int i = 0; i < selectorFieldBtn.length; i++ )
		{
			selectorFieldBtn[i].setFont( getDefaultFont() );
			pargroup.add( selectorFieldBtn[i] );	
			
		}

		add( typePanel, gc );

		gc.gridy++;
		// ----- Text Panel 
		textPanel = new JPanel();
		textPanel.setLayout( new GridBagLayout() );
		// L10N: Path Panel
		textPanel.setBorder( 
			BorderFactory.createTitledBorder( getMessage( "TL_XPATH" ) ) );

		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.gridwidth = 1;
		// L10N: XPath
		textPanel.add( new JLabel( getMessage( "LAB_XPATH" ) ), c );

		c.gridx++;
		c.weightx = 1.0;
		// A gridwidth of 0 is GridBagConstraints.REMAINDER, so the XPath field takes the rest of
		// the row after its label.
		c.gridwidth = 0;
		JPanel arpnl = new JPanel();
		arpnl.setLayout( new GridLayout(1, 4 ) );
		xpathField = new TextFieldEx() {
			public boolean valueChanged( Object Source, String value )
			{
				// Input is trimmed first, so a value of only spaces reaches xpathChanged as an
				// empty string and is rejected there.
				xpathChanged( value.trim() );
				return true;
			}
		};
		arpnl.add( xpathField, c );
		textPanel.add( arpnl, c );
		add( textPanel, gc );
		gc.gridy++;

		// REMAINDER in both directions plus weighty 1.0 lets the result panel take all leftover
		// space below the other sections.
		gc.gridwidth = 0;
		gc.gridheight = 0;
		gc.weighty = 1.0;
		gc.weightx = 1.0;
		result = new XSDResultPanel( parentPanel );
		add( result, gc );
	}

	/**
	 * View result. 
	 */
	void viewResult()
	{
		SelectorField	declnode = 
			XSDEditorPanel.createSelectorField( null, node ); 
		String	rs = ( declnode == null ) ? "" : declnode.toString();
		result.viewResult( rs );
	}

	/**
	 * XPath changes event.
	 * @return	false if the value is empty, otherwise true
	 */
	boolean xpathChanged( String value )
	{
		SelectorFieldNodeData	data = 
			(SelectorFieldNodeData)node.getUserObject();		
		String s = data.getXpath();
		if ( data != null )
		{
			// An empty XPath is refused: the dialog is shown, the field is reset to the stored
			// value s and the data stays as it was, so nodeChanged and viewResult are skipped.
			if ( ( value == null ) || ( value.equals( "" ) ) )
			{
				// L10N
				JOptionPane.showMessageDialog( parentPanel, 
					// L10N
					getMessage( "REQUIRED" ) );
				xpathField.setText( s );
				return false;
			}
			data.setXpath( value );
		}
		nodeChanged();
		viewResult();
		return true;
	}

	/**
	 * Sets TreeNode. 
	 */
	public void setTreeNode( DefaultMutableTreeNode node )
	{
		this.node = node;
		Object	data = node.getUserObject();
	
		if ( data instanceof SelectorFieldNodeData )
		{
			SelectorFieldNodeData	sfndata = (SelectorFieldNodeData)data;
			// The button for the other kind is disabled, so this panel shows the node's kind but
			// offers no way to switch it.
			if ( sfndata.getType() == SelectorField.SELECTOR )
			{
				selectorFieldBtn[0].setSelected( true );
				selectorFieldBtn[1].setEnabled( false );
			}
			else if ( sfndata.getType() == SelectorField.FIELD )
			{
				selectorFieldBtn[1].setSelected( true );
				selectorFieldBtn[0].setEnabled( false );
			}
			else
			{
				// Any type value matching neither constant is shown as a field and also written
				// back as FIELD, so later reads of the data see a field.
				selectorFieldBtn[1].setSelected( true );
				selectorFieldBtn[0].setEnabled( false );
				sfndata.setType( SelectorField.FIELD );	// Unknown type is treated as field.
			}
			xpathField.setText( sfndata.getXpath() );
		}
		revalidate();
		viewResult();
	}
}
