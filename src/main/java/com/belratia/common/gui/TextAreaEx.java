/*
 * Text area that calls valueChanged with its whole text when Enter is pressed, or on focus loss if
 * the document was edited. The document listener methods set isChenged on every insert, removal or
 * attribute change, and setText and clearChanged reset it. The default valueChanged accepts
 * everything and both callers ignore its result, so a subclass overrides it to react.
 */
package com.belratia.common.gui;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class TextAreaEx extends JTextArea
	implements FocusListener,KeyListener,DocumentListener{
	boolean ishandel=false;
	boolean isChenged=false;
	public TextAreaEx()
	{
		super();
		this.addFocusListener(this);
		this.addKeyListener(this);
		Document doc=this.getDocument();
		doc.addDocumentListener(this);
		GuiUtils.addWindowsEditorHotKey(this);
	}

	public void focusGained(FocusEvent e) {
	}

	/**
	 * 内容が変更されていれば通知します
	 */
	public void focusLost(FocusEvent e) {
		// isChenged is not cleared after this call, so each later focus loss notifies again until
		// setText or clearChanged runs.
		if(isChenged && !ishandel)
		{
			ishandel=true;
			valueChanged(this,this.getText());
		}
		ishandel=false;
	}
	public void clearChanged()
	{
		isChenged=false;
	}

	public void keyTyped(KeyEvent e) {

	}

	/**
	 * Returnキーが入力されたら通知
	 */
	public void keyPressed(KeyEvent e) {
		if(ishandel)return;
		int keyCode = e.getKeyCode();
		if (keyCode == KeyEvent.VK_ENTER) {
			ishandel=true;
			valueChanged(this,this.getText());
		}
		ishandel=false;
	}

	public void keyReleased(KeyEvent e) {

	}
	public void insertUpdate(DocumentEvent e)
	{
		isChenged=true;
	}
	public void removeUpdate(DocumentEvent e)
	{
		isChenged=true;
	}
	public void changedUpdate(DocumentEvent e)
	{
		isChenged=true;
	}
	public void setText(String v)
	{
		Document doc=this.getDocument();
		// Detaching first keeps the programmatic replacement from marking the text as edited;
		// afterwards the listener is re-added to whatever document is current.
		if(doc != null)
			doc.removeDocumentListener(this);
		super.setText(v);
		doc=this.getDocument();
		doc.addDocumentListener(this);
		isChenged=false;
	}


	/**
	 * @return falseなら修正を受け付けない
	 */
	public boolean valueChanged(Object Source,String value)
	{
		return true;
	}
}
