/*
 * Wraps one DOM node as a tree entry whose children are built on demand from its attributes, then
 * its element and comment children, and cached behind a soft reference. The array sits under a
 * SoftReference, so the garbage collector may drop it and any later call rebuilds it from the DOM
 * node. childLength, not the array length, bounds every lookup, because the array is sized for all
 * attributes and child nodes but text nodes and filtered comments leave trailing empty slots. Each
 * entry's text is its node name, followed by " -- " and a value when one is kept.
 */
package com.belratia.msg.xsd;

import com.belratia.jxp.parser.XmlParser;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * XsdDOMTreeEntryFactory creates map of entries that constitute a DOM tree.
 * 
 */
public class XsdDOMTreeEntryFactory {

	Node node;
	/**
	 * Soft reference to the cached child array; null until getChildObject first runs.
	 */
	Reference ref;
	/**
	 * Count of filled slots in the child array, valid only after getChildObject has run.
	 */
	int childLength;
	String name;
	String value;
	int type;
	
	/**
	 * @param node node to map.
	 */
	public XsdDOMTreeEntryFactory(Node node) {
		this.node = node;
		this.childLength = 0;
		this.name = node.getNodeName();
		this.type = node.getNodeType();
		
		if ( node != null ) {
			int t = node.getNodeType();
			if ( t == Node.ELEMENT_NODE ) {
				// Element text is kept only when it is non-blank after trimming; otherwise
				// toString shows the bare name.
				String v = XmlParser.getElementText(node);
				if ( ! "".equals(v.trim()) ) {
					this.value = v;
				}				
			} else if ( t == Node.ATTRIBUTE_NODE ) {
				String v = node.getNodeValue().trim();
				if ( ! "".equals(v.trim()) ) {
					this.value = v;
				}
			} else if ( t == Node.COMMENT_NODE ) {
				String v = node.getNodeValue();
				// A comment whose text starts with "{{" or ends with "}}" gets no value; the same
				// test filters comment children in getChildObject.
				if ( ! v.startsWith("{{") && ! v.endsWith("}}") ) {
					this.value = v;
				}				
			}
		}
		
	}
	
	/**
	 * @param name 
	 * @param value
	 * @param type
	 */
	public XsdDOMTreeEntryFactory(String name, String value, int type) {
		// Entry with no DOM node, such as the "No Document" root; it never has children.
		this.name = name;
		this.value = value;
		this.type = type;
		this.node = null;
		this.childLength = 0;
	}
	
	/**
	 * @return Node
	 */
	public Node getNode() {
		return node;
	}

	/**
	 * @return Type
	 */
	public int getType() {
		return type;
	}

	/**
	 * @return XsdDOMTreeEntryFactory[]
	 */
	private XsdDOMTreeEntryFactory[] getChildObject() {
		XsdDOMTreeEntryFactory[] childObject = null;

		if ( ref != null ) {
			childObject = (XsdDOMTreeEntryFactory[])ref.get();
		}
		
		if ( childObject == null) {
			if ( this.node == null ) {
				
				childObject = new XsdDOMTreeEntryFactory[0];
				this.ref = new SoftReference(childObject);
				childLength = 0;
				return childObject;	
			}
			
			NodeList children = this.node.getChildNodes();
			NamedNodeMap nmap = this.node.getAttributes();
			// Example: two attributes plus text, element and text children give an array of 5, of
			// which 3 are filled (the attributes, then the element), so childLength becomes 3 and
			// slots 3 and 4 stay null.
			int ten = children.getLength();
			int an = 0;
			
			if ( nmap != null ) {
				an = nmap.getLength();
			}

			childObject = new XsdDOMTreeEntryFactory[ten + an];
			int index = 0;
					
			for ( int i = 0; i < an; i++ ) {
				Node node = nmap.item(i);
				int type = node.getNodeType();
				if ( type == Node.ATTRIBUTE_NODE ) {
					childObject[index++] = new XsdDOMTreeEntryFactory(node);
				}
			}
			
			for ( int i = 0; i < ten; i++ ) {
				Node node = children.item(i);
				int type = node.getNodeType();
				if ( type == Node.ELEMENT_NODE ) {
					childObject[index++] = new XsdDOMTreeEntryFactory(node);
				} else if ( type == Node.COMMENT_NODE ) {
					String value = node.getNodeValue();
					if ( ! value.startsWith("{{") && ! value.endsWith("}}") ) {
						childObject[index++] = new XsdDOMTreeEntryFactory(node);
					}
				}
			}

			this.ref = new SoftReference(childObject);
			this.childLength = index;		
		}

		return childObject;
	}

	/**
	 * @return Childcount
	 */
	public int getChildCount() {
		if ( this.node == null ) return 0;

		XsdDOMTreeEntryFactory[] childObject = getChildObject();
		// getChildObject is called only to refresh childLength; its result is not needed here.
		return childLength;
	}
	
	/**
	 * @param index
	 * @return XsdDOMTreeEntryFactory
	 */
	public XsdDOMTreeEntryFactory getChild(int index) {
		XsdDOMTreeEntryFactory[] childObject = getChildObject();
		if ( index >= 0 && index < childLength ) {
			return childObject[index];
		}
		return null;
	}

	/**
	 * @return boolean
	 */
	public boolean isLeaf() {
		XsdDOMTreeEntryFactory[] childObject = getChildObject();
		if ( this.childLength > 0 ) {
			return false;
		} 
		return true;
	}
	
	/**
	 * @param child
	 * @return int
	 */
	public int getIndexOfChild(XsdDOMTreeEntryFactory child) {
		XsdDOMTreeEntryFactory[] childObject = getChildObject();
		for ( int i = 0; i < this.childLength; i++ ) {
			Node childNode = childObject[i].getNode();
			// Matches on the underlying DOM node, because wrappers are rebuilt whenever the cache
			// is dropped and so cannot be compared by identity; a child with no node never matches
			// and gives -1.
			if ( childNode != null && childNode.equals(child.getNode()) ) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * @return String
	 */
	public String toString() {
		return (value == null) ? name : name + " -- " + value;
	}
}
