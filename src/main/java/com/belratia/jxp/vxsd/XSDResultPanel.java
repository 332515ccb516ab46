/*
 * Read-only, line-wrapped text area in a scroll pane, titled with the "TL_RESULT" message, used to
 * show generated text. setText and viewResult both replace the whole text and put the caret back
 * at the start.
 */
package com.belratia.jxp.vxsd;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

// CLASS XSDResultPanel 
public class XSDResultPanel extends JScrollPane {

	JTextArea textArea ;
	XSDEditorPanel editPanel;

	//--------------------------------------------------------
	public XSDResultPanel(XSDEditorPanel editPanel) {

		super();
		this.editPanel = editPanel;
		textArea = new JTextArea();
		textArea.setLineWrap(true);
		textArea.setEditable(false);
		// Uses the scroll pane's background so the read-only area does not look editable.
		textArea.setBackground(getBackground());
		setPreferredSize(new Dimension(100, 100));
		setBorder(BorderFactory.createTitledBorder(
			XsdContentsEditPanel.getMessage("TL_RESULT")));

		getViewport().setView(textArea);
		textArea.setAutoscrolls(true);
	}

	public void setText(String text) {
		textArea.setText(text);
		// Moves the caret to the start so the view opens on the first line.
		textArea.select(0, 0);
	}

	//--------------------------------------------------------
	/**
	 * Shows the result text, appending a separator line when it
	 * contains a '%' followed later by ';'.
	 */
	public void viewResult(String rs) {
		// A separator line is appended only when a ';' follows the first '%', e.g. "a%b;c" gets it
		// but "a;b%c" does not.
		int pos1 = rs.indexOf("%");
		if(pos1 >= 0) {
			int pos2 = rs.indexOf(";", pos1+1);
			if(pos2 > 0) rs += "\n--------------------\n";
		}
		textArea.setText(rs);
		textArea.select(0, 0);
	}
}
