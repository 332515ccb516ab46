/*
 * Evaluates XPath strings against one Document using a DefaultXPathSurpport with extension turned
 * off. Every call parses the path again, then reads or writes the matched data through XData.
 */
package com.belratia.jxp.xpath;

import com.belratia.common.lang.XData;
import com.belratia.common.lang.XDataSet;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class XDOMAccess {
	Document doc;
	XPathParser parser;
	XPathSurpport surpport;
	
	public XDOMAccess(Document doc) {
		this.doc = doc;
		parser = new XPathParser();
		surpport = new DefaultXPathSurpport(doc);
		surpport.setExtendable(false);
	}
	public String getValue(String path) throws SAXException {
		XPath xpath = parser.parse(path);
		XData data = xpath.eval(doc, surpport);
		return data.stringValue();
	}
	public String[] getValues(String path) throws SAXException {
		XPath xpath = parser.parse(path);
		XData data = xpath.eval(doc, surpport);
		// Node sets give one string per member; any other result becomes a one-element array.
		if (data instanceof XDataSet)
			return ((XDataSet)data).stringValues();
		else
			return new String[] {data.stringValue()};
	}
	public void setValue(String path, String value) throws SAXException {
		XPath xpath = parser.parse(path);
		XData data = xpath.eval(doc, surpport);
		data.setValue(value);
	}
	/**
	 * Writes the values into the matched items by position; matches beyond the array's length are
	 * left unchanged, and extra values are ignored.
	 */
	public void getValues(String path, String[] values) throws SAXException {
		XPath xpath = parser.parse(path);
		XData data = xpath.eval(doc, surpport);
		int n = data.size();
		for (int i = 0; i < n; i++) {
			if (i < values.length)
				data.setValue(i, values[i]);
		}
	}
}
