/*
 * Modal search dialog that collects the search text, a forward or backward direction and a case
 * option, and records whether it was closed with OK. Callers preset the fields, show it, and read
 * isOK and the getters once setVisible returns, since a modal dialog blocks there until hidden.
 */
package com.belratia.common.gui;

import com.belratia.common.lang.MessageCatalog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class FindDailog extends JDialog
	implements ActionListener {
	
	JButton cancelButton;
	JButton okButton;
	JTextField textField;
	JRadioButton forwardButton;
	JRadioButton backwardButton;
	JCheckBox ignoreCaseBox;
	
	boolean isok = false;
	
	/**
	 * Shares the catalog already held by GuiUtils; every label below is looked up through it.
	 */
	static MessageCatalog msgCatalog = GuiUtils.msgCatalog;
	static String getMessage( String MsgId ) { return msgCatalog.getMessage(MsgId); }
	
	public FindDailog(Frame parent) {
		super(parent, true); // JDialog(parent, isModal )
		setTitle( getMessage("CMD_FIND") );
		
		JPanel tp = new JPanel(); 
		tp.setLayout( new GridBagLayout() );
		tp.setBorder(BorderFactory.createTitledBorder(""));
		GridBagConstraints c = new GridBagConstraints();
		
		// Row 0: label in column 0, text field spanning columns 1 to 3 and taking the extra width.
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.weighty = 0;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.insets = new Insets( 2, 2, 2, 2 );
		tp.add( new JLabel( getMessage("DLG_FIND_CHAR") ), c );
		c.gridx++;
		c.weightx = 1;
		c.gridwidth = 3;
		textField = new JTextField("",20);
		tp.add( textField, c );
		
		// Row 1: the direction buttons start in column 1 under the text field; the weighted empty
		// Box with REMAINDER takes the rest of the width, keeping the buttons to the left.
		c.gridx = 1;
		c.gridy++;
		c.weightx = 0;
		c.gridwidth = 1;
		
		// The ButtonGroup keeps exactly one direction selected, forward by default.
		forwardButton = new JRadioButton( getMessage("BUTTON_FINDNEXT"), true );
		backwardButton = new JRadioButton( getMessage("BUTTON_FINDPREV") );
		ButtonGroup g = new ButtonGroup();
		g.add( forwardButton );
		g.add( backwardButton );
		tp.add( forwardButton, c );
		c.gridx++;
		tp.add( backwardButton, c );
		c.gridx++;
		c.weightx = 1;
		c.gridwidth = GridBagConstraints.REMAINDER;
		tp.add( new Box(BoxLayout.Y_AXIS), c );
		
		c.gridx = 1;
		c.gridy++;
		c.weightx = 0;
		c.gridwidth = 2;
		
		ignoreCaseBox = new JCheckBox( getMessage("DLG_INGCASE") );
		tp.add( ignoreCaseBox, c );
			
		c.weightx = 1;
		c.gridx = 0;
		tp.add( new Box(BoxLayout.Y_AXIS), c );
		
		getContentPane().setLayout( new BorderLayout() );
		getContentPane().add( tp, BorderLayout.CENTER );
		
		//-- window_south --//  
		tp = new JPanel( );
		tp.setLayout( new FlowLayout( FlowLayout.CENTER, 10, 10 ) );
		okButton = new JButton(getMessage("BUTTON_OK") );
		okButton.addActionListener( this );
		tp.add( okButton );
		cancelButton = new JButton(getMessage("BUTTON_CANCEL") );
		cancelButton.addActionListener( this );
		tp.add( cancelButton );
		getContentPane().add( tp, BorderLayout.SOUTH );

		pack();

		// Centres on the parent: a parent at x=100, 600 wide, and a dialog 300 wide give x = 100 +
		// (600-300)/2 = 250.
		Rectangle rect = parent.getBounds();
		Dimension size = getSize();
		setLocation( rect.x+(rect.width-size.width)/2, rect.y+(rect.height-size.height)/2 );
		
	}
	
	public boolean isOK() {
		return isok;
	}	
	
	public void setText(String text) {
		textField.setText(text);
	}
	
	/**
	 * Trimmed, so leading and trailing spaces are not part of the search text.
	 */
	public String getText() {
		return textField.getText().trim();
	}
	
	public boolean isForward() {
		return forwardButton.isSelected();
	}
	
	public void setForward(boolean b) {
		forwardButton.setSelected( b );
		backwardButton.setSelected( !b );
	}
	
	/**
	 * Both this and setIgnoreCase invert the box state, so setIgnoreCase(b) followed by
	 * ignoreCase() returns b.
	 */
	public boolean ignoreCase() {
		return !ignoreCaseBox.isSelected();
	}
	
	public void setIgnoreCase(boolean b) {
		ignoreCaseBox.setSelected(!b);
	}
	
	public void setVisible( boolean b ) {
		// Each showing starts unconfirmed, so a cancel or close after an earlier OK reads false.
		if( b ) isok = false;
		super.setVisible( b );
	}
	
	public void actionPerformed( ActionEvent e ) {
		// Both buttons close the dialog; only OK sets the flag, so Cancel leaves the false value
		// set when it was shown.
		if( e.getSource() == okButton ) {
			isok = true;
		}
		setVisible( false );
	}
}
