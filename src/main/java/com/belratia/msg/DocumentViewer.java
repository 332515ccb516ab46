/*
 * Contract for a viewer of one message: its name and type, an AWT component, document access, and
 * reView.
 */
package com.belratia.msg;

import java.awt.Component;

import org.xml.sax.SAXException;

public interface DocumentViewer {
	String getMsgName();

	String getMsgType();

	java.awt.Component getViewer();

	void setDocument(Object doc) throws SAXException;

	Object getDocument();

	void reView();
}
