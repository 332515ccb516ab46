/*
 * Password field that passes its typed value to a ValueChangedListener when focus leaves or Enter
 * is pressed, and reverts to the last accepted value if the listener refuses it. setText and each
 * accepted edit update oldText, which is the value a refusal restores through super.setText.
 */
package com.belratia.common.gui;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JPasswordField;

public class PasswordFieldEx extends JPasswordField
	implements FocusListener,KeyListener{
	boolean ishandel=false;
	String oldText="";
	public PasswordFieldEx()
	{
		super();
		this.addFocusListener(this);
		this.addKeyListener(this);
		GuiUtils.addWindowsEditorHotKey(this);
	}

	public PasswordFieldEx(int len)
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
			// The char array becomes a String only to hand to the listener and to keep as oldText.
			String s=new String(this.getPassword());
			if(valueChanged(this,s))
			{
				oldText=s;
			}
			else{
				super.setText(oldText);
			}
		}
		ishandel=false;
	}

	public void keyTyped(KeyEvent e) {

	}

	public void keyPressed(KeyEvent e) {
		// While a check is running, this returns before the reset below, so the outer check keeps
		// ishandel set.
		if(ishandel)return;
		int keyCode = e.getKeyCode();
		if (keyCode == KeyEvent.VK_ENTER) {
			ishandel=true;
			String s=new String(this.getPassword());

			if(valueChanged(this,s))
			{
				oldText=s;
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

	/**
	 * リスナーが登録されていれば通知します
	 * @return falseなら修正を受け付けない
	 */
	public boolean valueChanged(Object Source,String value)
	{
		// With no listener every value is accepted; e.g. typing abc and pressing Enter makes abc
		// the new oldText.
		if(listener != null )
			return listener.valueChanged(Source, value);
		else return true;
	}

	public void keyReleased(KeyEvent e) {

	}
}
