/*
 * Dialog that shows one ViewerContent's component above OK and Cancel buttons and keeps the choice
 * in retValue. OK stores the content's selected object, while Cancel or closing the window stores
 * null, and either way the dialog hides. It is modal by default, so a caller can show it and read
 * getSelectedObject once setVisible returns.
 */
package com.belratia.common.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * １つのＧＵＩを含むダイアログコンポーネント
 *
 *
 */
public class ViewerDialog extends JDialog implements ActionListener {
	Object retValue=null;
	ViewerContent viewer;
	JButton		okButton,
				cancelButton;

	public ViewerDialog(Frame frame, ViewerContent viewer)
	{
		this(frame,viewer,true);
	}
	public ViewerDialog(Frame frame, ViewerContent viewer,boolean model) {
		super(frame,model);
		this.viewer=viewer;
		JPanel panel=new JPanel(new BorderLayout());
		panel.add(viewer.getViewer(),BorderLayout.CENTER);
		//ボタンパネル
		JPanel tp=new JPanel(new FlowLayout());
		tp.add(okButton=new JButton(FindDialog.getMessage("BUTTON_OK")));
		tp.add(cancelButton=new JButton(FindDialog.getMessage("BUTTON_CANCEL")));
		okButton.setName("OK");
		cancelButton.setName("CANSEL");
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);

		panel.add(tp,BorderLayout.SOUTH);

		this.setContentPane(panel);
		this.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				retValue=null;
				setVisible(false);
			}
		});

		// A fixed starting size; pack is not called, so the content's preferred size does not set
		// the dialog size.
		setSize(405,305);
	}

	public Object getSelectedObject()
	{
		return retValue;
	}
	public void actionPerformed(ActionEvent e)
	{
		Component c=(Component)e.getSource();
		// Buttons are told apart by component name, so any source not named OK counts as cancel.
		if(!"OK".equals(c.getName()))
		{
			retValue=null;
		}
		else{
			if(viewer!=null)retValue=viewer.getSelectedObject();
			else retValue=null;
		}

		setVisible(false);
	}
}
