package com.belratia.msg.xsd;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 
 * XsdDOMTreeModel model for a JTree component.
 * 
 */
public class XsdDOMTreeModel implements TreeModel
{
	/**
	 * The document is only read. Edits are ignored and no listeners are kept, so the tree is never
	 * told of later document changes.
	 */
	Document doc;  // Document to reference.

	/**
	 * @param doc
	 */
	public XsdDOMTreeModel(Document doc)
	{
		this.doc = doc;
	}

	/**
	 * @return Object
	 */
	public Object getRoot() {
		// A new root entry is made on every call. Without a document element, a "No Document" root
		// with no children is shown.
		Element elem = null;
		if (doc != null) {
			elem = doc.getDocumentElement();
		}
		if (elem != null) {
			return new XsdDOMTreeEntryFactory(elem);
		}
		return new XsdDOMTreeEntryFactory("No Document", null, Node.ELEMENT_NODE);
	}

	/**
	 * @param parent
	 * @param index
	 * @return Object
	 */
	public Object getChild(Object parent, int index) {
		return ((XsdDOMTreeEntryFactory)parent).getChild(index);
	}

	/**
	 * @param parent
	 * @return int
	 */
	public int getChildCount(Object parent) {
		return ((XsdDOMTreeEntryFactory)parent).getChildCount();
	}

	/**
	 * @param node
	 * @return boolean
	 */
	public boolean isLeaf(Object node) {
		return ((XsdDOMTreeEntryFactory)node).isLeaf();
	}

	/**
	 * @param path
	 * @param newValue
	 */
	public void valueForPathChanged(TreePath path, Object newValue) { }

	/**
	 * @param parent
	 * @param child
	 * @return int
	 */
	public int getIndexOfChild(Object parent, Object child) {
		return ((XsdDOMTreeEntryFactory)parent).getIndexOfChild((XsdDOMTreeEntryFactory)child);
	}

	/**
	 * @param l
	 */
	public void addTreeModelListener(TreeModelListener l) {}

	/**
	 * @param l
	 */
	public void removeTreeModelListener(TreeModelListener l) { }
}
