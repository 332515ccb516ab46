/*
 * Text field that offers its text to a ValueChangedListener when focus leaves or Enter is pressed,
 * keeping the text if the listener returns true and restoring oldText otherwise. oldText follows
 * setText and each accepted value, so a refusal undoes every edit since the last accepted one.
 */
package com.belratia.common.gui;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

public class TextFieldEx extends JTextField
	implements FocusListener,KeyListener{
	boolean ishandel=false;
	String oldText="";
	public TextFieldEx()
	{
		super();
		this.addFocusListener(this);
		this.addKeyListener(this);
		GuiUtils.addWindowsEditorHotKey(this);
	}

	public TextFieldEx(int len)
	{
		super(len);
		this.addFocusListener(this);
		this.addKeyListener(this);
	}
	ValueChangedListener listener=null;
	public void setValueChangedListener(ValueChangedListener listener)
	{
		this.listener=listener;
	}
	public void setText(String v)
	{
		oldText=v;
		super.setText(v);
	}
	public void focusGained(FocusEvent e) {
	}
	public void focusLost(FocusEvent e) {
		if(!ishandel)
		{
			ishandel=true;
			if(valueChanged(this,this.getText()))
			{
				oldText=this.getText();
			}
			else{
				// Restoring through super.setText puts the text back without touching oldText;
				// e.g. from a the user types ab, the listener refuses, and the field shows a
				// again.
				super.setText(oldText);
			}
		}
		ishandel=false;
	}

	public void keyTyped(KeyEvent e) {

	}

	public void keyPressed(KeyEvent e) {
		// A nested Enter during a check returns here before the flag reset, which leaves the
		// running check guarded.
		if(ishandel)return;
		int keyCode = e.getKeyCode();
		if (keyCode == KeyEvent.VK_ENTER) {
			ishandel=true;
			if(valueChanged(this,this.getText()))
			{
				oldText=this.getText();
			}
			else{
				super.setText(oldText);
			}
		}
		ishandel=false;
	}
	public String getOldText()
	{
		return oldText;
	}

	public void keyReleased(KeyEvent e) {

	}
	/**
	 * @return falseなら修正を受け付けない
	 */
	public boolean valueChanged(Object Source,String value)
	{
		if(listener != null )
			return listener.valueChanged(Source, value);
		else return true;
	}
}
