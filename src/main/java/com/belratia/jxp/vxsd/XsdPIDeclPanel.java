/*
 * Edits an XML processing instruction stored in a tree node's XDeclNodeData, made of a one-line
 * target name and a multi-line body. init builds both widgets, and setTreeNode then loads a node's
 * name and value into them. The name field reports changes through nameChanged. The body area
 * commits its text through an EnterListener on focus loss or Enter, which stores the text as the
 * node value and signals contentsChanged.
 */
package com.belratia.jxp.vxsd;

import com.belratia.common.gui.TextFieldEx;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;

class XsdPIDeclPanel extends XsdContentsEditPanel {

	private boolean	ishandel = false;
	private JTextArea valueField;
	private TextFieldEx nameField;

	public void init(XSDEditorPanel parentPanel)
	{
		this.parentPanel = parentPanel;
		//----- main panel
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridy = 0;
		gc.gridx = 0;
		gc.fill = GridBagConstraints.BOTH;
		gc.weightx = 1.0;
		gc.insets = new java.awt.Insets(2,2,2,2);
		setLayout(new GridBagLayout());

		//----- defined panel
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.gridx = 0;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.insets = new java.awt.Insets(2,2,2,2);
		c.fill = GridBagConstraints.BOTH;

		JPanel	tp = new JPanel();
		tp.setLayout(new GridBagLayout());
		tp.setOpaque(true);
		tp.setBorder(BorderFactory.createTitledBorder(getMessage("TL_PI")));
		JLabel label = new JLabel(getMessage("LAB_PI"));
		tp.add(label, c);
		c.gridx++;
		c.weightx = 1.0;
		nameField = new TextFieldEx(10) {
			public boolean valueChanged(Object e, String text) {
					nameChanged(text.trim()); return true; };
		};
		tp.add(nameField, c);
		add(tp, gc);

		//---- contents
		gc.gridy++;

		tp = new JPanel(new BorderLayout());
		tp.setBorder(BorderFactory.createTitledBorder(getMessage("TL_CONTENTS")));

		valueField = new JTextArea();
		// The body is committed only on focus loss or Enter, not on each keystroke, and it is
		// trimmed before it is stored.
		EnterListener enterListener = new EnterListener() {
			public void valueChanged(String text) {
							contentsChanged(text.trim()); };
		};
		valueField.addFocusListener(enterListener);
		valueField.addKeyListener(enterListener);
		JScrollPane scroll = new JScrollPane(valueField);
		scroll.setPreferredSize(new Dimension(100,100));
		tp.add(scroll, BorderLayout.CENTER);

		gc.gridwidth = GridBagConstraints.REMAINDER;
		gc.gridheight = GridBagConstraints.REMAINDER;
		gc.weighty = 1.0;
		gc.weightx = 1.0;
		add(tp, gc);
		
	}

	/**
	 * Writes the trimmed body as the node value, then tells the base class that the contents
	 * changed.
	 */
	void contentsChanged(String value)
	{
		XDeclNodeData data = (XDeclNodeData)node.getUserObject();
		data.setNodeValue(value);
		contentsChanged();
	}

	/**
	 * Only a name that differs from the stored one is passed on to nameChangedTo; no validity
	 * check is done here.
	 */
	void nameChanged(String value)
	{
		XDeclNodeData data = 
			(XDeclNodeData)node.getUserObject();
		String s = data.getNodeName();
		if (! value.equals(s)) {
			nameChangedTo(value);
		}
	}

	public void setTreeNode(DefaultMutableTreeNode node)
	{
		Object	data = node.getUserObject();
		this.node = node;
		
		XDeclNodeData	elem = (XDeclNodeData)data;

		nameField.setText(elem.getNodeName());
		// The node value is cast to String, so a value of another type would throw
		// ClassCastException.
		valueField.setText((String)elem.getNodeValue());
		try {
			// Puts the caret at the start of the loaded text; any exception from select is
			// ignored.
			valueField.select(0,0);
		}
		catch (Exception e) {}
	}

	/**
	 * Turns focus loss and the Enter key into one valueChanged call with the component's full
	 * text; the anonymous subclass in init overrides valueChanged to act on it.
	 */
	class EnterListener implements FocusListener, KeyListener {

		/**
		 * Set while valueChanged runs, so an event raised during that call does not commit again;
		 * it is reset after each event.
		 */
		boolean	ishandel = false;
		
		//----- FocusListener -----
		public void focusGained(FocusEvent e) {}
		public void focusLost(FocusEvent e) {
			if (! ishandel) {
				ishandel = true;
				JTextComponent textField = (JTextComponent)e.getSource();
				valueChanged(textField.getText());
			}
			ishandel = false;
		}

		//----- KeyListener -----
		public void keyTyped(KeyEvent e) {}
		/**
		 * Only Enter commits the text; any other key press just resets the flag.
		 */
		public void keyPressed(KeyEvent e) {
			if (!ishandel) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					ishandel = true;
					JTextComponent textField = (JTextComponent)e.getSource();
					valueChanged(textField.getText());
				}
			}
			ishandel = false;
		}
		public void keyReleased(KeyEvent e) {}

		// called with the text on focus loss or Enter
		public void valueChanged(String text)
		{
		}
	}
	
}
