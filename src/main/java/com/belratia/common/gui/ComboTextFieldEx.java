/*
 * Wraps a combo box whose selections can be vetoed. When events are enabled, each newly selected
 * item is trimmed and passed to a ValueChangedListener, and a refusal puts back the last accepted
 * text. The ishandel flag marks changes made by the code itself (list swaps, setText, the revert)
 * so they skip that check, and oldText holds the last accepted value.
 */
package com.belratia.common.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.plaf.basic.BasicComboBoxEditor;

/**
 * JComboBox with an extension of the event.
 * <P>
 */
public class ComboTextFieldEx extends JComboBox implements ItemListener {
	/**
	 * True while the code itself changes the selection or model; itemStateChanged ignores events
	 * fired meanwhile.
	 */
	boolean ishandel = false;
	String oldText = "";
	ValueChangedListener listener = null;
	/**
	 * Off by default, so no selection is checked until setEnabledEvent(true) is called.
	 */
	boolean enabledEvent = false;
		
	/**
	 * Constructor.
	 */
	public ComboTextFieldEx() {
		this(true);
	}
	
	/**
	 * Constructor.
	 * @param editable editable mode
	 */
	public ComboTextFieldEx(boolean editable) {
    	setBorder(LineBorder.createBlackLineBorder());
    	Font font = new Font(this.getFont().getName(), Font.PLAIN, 12);
    	setFont( font );
    	
		BasicComboBoxEditor comboedit = new BasicComboBoxEditor();
		// The combo itself is always editable so the text field editor is used; whether the user
		// may type is set on the field below.
		setEditable(true);
		setEditor(comboedit);
		JTextField tf = (JTextField)comboedit.getEditorComponent();
		tf.setMaximumSize(new Dimension( 200, 10 ) );
		tf.setEditable( editable );
		tf.setBackground(Color.white);
		GuiUtils.addWindowsEditorHotKey( tf );
		addItemListener(this);
	}
	
	/**
	 * Constructor.
	 * @param items a string array
	 */
	public ComboTextFieldEx( String[] items ) {
		// Passing false keeps the list selectable but stops typing in the text field.
		this(false);
		setList( items );
	}
		
	public void setEnabledEvent( boolean b ) {
		enabledEvent = b;
	}
	
	public void itemStateChanged( ItemEvent event ) {
		if( !ishandel &&
			enabledEvent && 
			event.getStateChange() == ItemEvent.SELECTED )
		{
			// Set before the possible revert, because setSelectedItem(oldText) fires another
			// SELECTED event that would otherwise reach the listener again.
			ishandel = true;
			String newText = (String)getSelectedItem();
			if( newText == null ) newText = "";
			newText = newText.trim();
			
			if( valueChanged(this, newText ) ) {
				oldText = newText;
			} else {
				setSelectedItem(oldText);
			}			
			ishandel = false;
		}
	}
		
	public void setList( Vector vector ) {
		ishandel = true;
		setModel( new DefaultComboBoxModel(vector) );
		ishandel = false;
	}
	
	public void setList( String[] ss ) {
		ishandel = true;
		setModel( new DefaultComboBoxModel(ss) );
		ishandel = false;
	}

	public void setValueChangedListener(ValueChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * With no listener every value is accepted.
	 */
	public boolean valueChanged( Object Source, String value ) {
		if( listener != null ) {
			return listener.valueChanged(Source, value);
		}
		return true;
	}
	
	public String getText() {
		JTextField tf = (JTextField)getEditor().getEditorComponent();
		return tf.getText();
	}

	public void setText( String value ) {
		ishandel = true;
		JTextField tf = (JTextField)getEditor().getEditorComponent();
		if(value==null) value="";
		tf.setText(value);
		// Text set here counts as accepted, so a later rejected choice reverts to it.
		oldText = value;
		setSelectedItem(value);
		ishandel = false;
	}
}
