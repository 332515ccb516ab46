package com.belratia.msg.xml;

import com.belratia.jxp.parser.XmlParser;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is the factory to generate and manage objects for DOM tree.
 */
public class DOMTreeEntryFactory
{
	Node node;
	/**
	 * Holds the child array softly, so it may be freed under memory pressure and is then rebuilt
	 * on the next access.
	 */
	Reference ref;
	int childLength;

	String name;
	String value;
	int type;

	/**
	 * Constructor.
	 * @param node the org.w3c.dom.Node object
	 */
	public DOMTreeEntryFactory(Node node)
	{
		this.node = node;
		childLength = 0;
		name = node.getNodeName();
		this.type = node.getNodeType();
		if (node != null)
		{
			int type = node.getNodeType();
			if (type == Node.ELEMENT_NODE)
			{
				// The value is kept only for non-blank text; otherwise toString shows just the
				// name.
				String s = XmlParser.getElementText(node);
				if (!"".equals(s.trim()))
					value = s;
			} else if (type == Node.ATTRIBUTE_NODE)
			{
				String s = node.getNodeValue().trim();
				if (!"".equals(s.trim()))
					value = s;
			} else if (type == Node.COMMENT_NODE)
			{
				String s = node.getNodeValue();
				if (!s.startsWith("{{") && !s.endsWith("}}"))
					value = s;
			}
		}
	}

	/**
	 * Constructor.
	 * @param name the name of this node
	 * @param value the value of this node
	 * @param type the node type
	 */
	public DOMTreeEntryFactory(String name, String value, int type)
	{
		this.name = name;
		this.value = value;
		this.type = type;
		node = null;
		childLength = 0;
	}

	/**
	 * Returns the org.w3c.dom.Node object.
	 */
	public Node getNode()
	{
		return node;
	}

	/**
	 * Returns the node type.
	 * @return node type
	 * @see org.w3c.dom.Node
	 */
	public int getType()
	{
		return type;
	}

	/**
	 * Returns an object to manage all child nodes of this node.
	 * @return The children of this node.
	 */
	private DOMTreeEntryFactory[] getChildObject()
	{
		DOMTreeEntryFactory[] childObject = null;
		if (ref != null)
		{
			childObject = (DOMTreeEntryFactory[])ref.get();
		}
		if (childObject == null)
		{
			if (this.node == null)
			{
				childObject = new DOMTreeEntryFactory[0];
				ref = new SoftReference(childObject);
				childLength = 0;
				return childObject;
			}
			NodeList children = this.node.getChildNodes();
			NamedNodeMap nmap = this.node.getAttributes();

			int childNodeCount = children.getLength();
			int attrCount = 0;
			if (nmap != null)
			{
				attrCount = nmap.getLength();
			}
			// Sized for every attribute and child, but only kept entries are filled. Slots from
			// childLength on stay null, so callers must bound by childLength, never by the array
			// length.
			childObject = new DOMTreeEntryFactory[childNodeCount + attrCount];

			int index = 0;
			// Attributes come first, then element and comment children. Text and other node types
			// are left out.
			for (int i = 0; i < attrCount; i++)
			{
				Node node = nmap.item(i);
				int type = node.getNodeType();
				if (type == Node.ATTRIBUTE_NODE)
				{
					childObject[index++] = new DOMTreeEntryFactory(node);
				}
			}

			for (int i = 0; i < childNodeCount; i++)
			{
				Node node = children.item(i);
				int type = node.getNodeType();
				if (type == Node.ELEMENT_NODE)
				{
					childObject[index++] = new DOMTreeEntryFactory(node);
				}else if (type == Node.COMMENT_NODE )
				{
					String value = node.getNodeValue();
					if (!value.startsWith("{{") && !value.endsWith("}}"))
					{
						childObject[index++] = new DOMTreeEntryFactory(node);
					}
				}
			}
			// childLength is reset on every rebuild to match the new array.
			ref = new SoftReference(childObject);
			childLength = index;
		}
		return childObject;
	}

	/**
	 * Returns the number of child nodes of this node.
	 * @return The number of child nodes of this node.
	 */
	public int getChildCount()
	{
		// Entries built from a name and value have no node and so never have children.
		if (node == null)
		{
			return 0;
		}
		getChildObject();
		return childLength;
	}

	/**
	 * Returns the child node whichs specified index.
	 * @param index the index of the child node to get
	 * @return The child node whichs specified index
	 */
	public DOMTreeEntryFactory getChild(int index)
	{
		DOMTreeEntryFactory[] childObject = getChildObject();
		if (0 <= index && index < childLength)
		{
			return childObject[index];
		}
		return null;
	}

	/**
	 * Returns whether this node is leaf or not.
	 * @return if this node is leaf, true else false
	 */
	public boolean isLeaf()
	{
		getChildObject();
		if (childLength > 0)
		{
			return false;
		}
		return true;
	}

	/**
	 * Returns the index of the specified child node from this node.
	 * @param child the child node to find the index
	 * @return The index of the specifed child node
	 */
	public int getIndexOfChild(DOMTreeEntryFactory child)
	{
		DOMTreeEntryFactory[] childObject = getChildObject();
		for (int i = 0; i < childLength; i++)
		{
			Node node = childObject[i].getNode();
			// Matches on the wrapped Node, so a new wrapper for the same node is found. An entry
			// without a node never matches, and the result is -1.
			if (node != null && node.equals(child.getNode()))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns this node value as a string.
	 * @return a string representation of this object
	 */
	public String toString()
	{
		return (value == null) ? name : name + " -- " + value;
	}
}
