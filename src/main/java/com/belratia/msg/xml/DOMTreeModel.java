package com.belratia.msg.xml;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class provides DOM object to be browsed on JTree.
 */
public class DOMTreeModel implements TreeModel
{
	Document doc;

	/**
	 * Constructor.
	 * @param doc the org.w3c.dom.Document object
	 */
	public DOMTreeModel(Document doc)
	{
		this.doc = doc;
	}

	/**
	 * Returns the root of the tree rooted at the document element.
	 */
	public Object getRoot()
	{
		// Builds a new wrapper on each call. getIndexOfChild matches children by their Node, so
		// distinct wrappers still resolve.
		Element elem = null;
		if (doc != null)
		{
			elem = doc.getDocumentElement();
		}
		if (elem != null)
		{
			return new DOMTreeEntryFactory(elem);
		}
		// Returned when there is no document or no document element. It has no node and so no
		// children.
		return new DOMTreeEntryFactory("No Document", null, Node.ELEMENT_NODE);
	}

	/**
	 * Returns the child of the specified object, at the specified index.
	 */
	public Object getChild(Object parent, int index)
	{
		// Objects passed to this model must be DOMTreeEntryFactory instances, or the casts throw
		// ClassCastException.
		return ((DOMTreeEntryFactory)parent).getChild(index);
	}

	/**
	 * Returns the number of children the specified object.
	 */
	public int getChildCount(Object parent)
	{
		return ((DOMTreeEntryFactory)parent).getChildCount();
	}

	/**
	 * Returns whether the specified node is a leaf node.
	 */
	public boolean isLeaf(Object node)
	{
		return ((DOMTreeEntryFactory)node).isLeaf();
	}

	/**
	 * This method is for dummy, do nothing.
	 */
	public void valueForPathChanged(TreePath path, Object newValue)
	{
	}

	/**
	 * Returns the index of the child of the specified object.
	 */
	public int getIndexOfChild(Object parent, Object child)
	{
		return ((DOMTreeEntryFactory)parent).getIndexOfChild((DOMTreeEntryFactory)child);
	}

	/**
	 * This method is for dummy, do nothing.
	 */
	public void addTreeModelListener(TreeModelListener l)
	{
	}

	/**
	 * This method is for dummy, do nothing.
	 */
	public void removeTreeModelListener(TreeModelListener l)
	{
	}
}
