/*
 * Infers a DTD-style content model from a sample DOM document. The constructor walks the tree once
 * from the root element. Each distinct element name gets one ElementEntity, kept both in this
 * Vector in order of first mention and in elementTable by name. Each entity gathers the distinct
 * names of its child elements, a #PCDATA marker for non-blank text, and its attribute names.
 * getXML then renders every entity into ELEMENT and ATTLIST lines through getElementContents and
 * getAttributeContents.
 */
package com.belratia.jxp.xsd;

import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XSDExtractor extends Vector {

	/**
	 * One per distinct element name; occ counts how many elements of that name extractNodeToXSD
	 * has visited, and contents lists ContentsEntity items in first-seen order.
	 */
	class ElementEntity {
		String elemname;
		Vector contents;
		int occ;

		public ElementEntity(String name) {

            super();
			occ = 0;
			elemname = name ;
			contents = new Vector();
		}
	}

	class ContentsEntity {

		protected String elemname;
		// 0: element, 1: repeated element, 2: attribute
		protected int elemtype;

		ContentsEntity(String name) {

            super();
			elemname = name;
			elemtype = 0;
		}
	}

	/**
	 * Maps a name to its ElementEntity and holds the same objects as the Vector, so extraction
	 * finds names without a scan.
	 */
	Hashtable elementTable = new Hashtable();

	public XSDExtractor( Document document ) {

        super();

		Node root = document.getDocumentElement();
		extractNodeToXSD(root);
	}

	/**
	 * Scans the Vector's backing array up to size() and returns -1 when the name is absent.
	 */
	private int findElementEntity(String name) {

		int n = size();
		for (int i = 0; i < n; i++) {
			if (name.equals(((ElementEntity) elementData[i]).elemname)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Child elements, #PCDATA and attributes share this one name space, so an attribute with the
	 * same name as a child element is not recorded again.
	 */
	private int findSubName( Vector v, String name) {
		
		v.size();
		for (int i = 0; i < v.size(); i++) {
			if (name.equals(((ContentsEntity) v.elementAt(i)).elemname))
				return i;
		}

		return -1;
	}

	private boolean extractNodeToXSD( Node node ) {

		if ( node.getNodeType() != Node.ELEMENT_NODE ) {
			return true;
		}

		String nname = node.getNodeName();
		boolean multi = false;

		ElementEntity pe = (ElementEntity) elementTable.get(nname);
		if (pe == null) {
			pe = new ElementEntity(nname);
			addElement(pe);
			elementTable.put(nname, pe);
		}

		// Counted before the children are scanned, so occ stays 1 throughout the first visit of
		// this name.
		pe.occ++;
        
		NodeList children = node.getChildNodes();
		int nChildren = children.getLength();

		Vector v = pe.contents;

		for ( int i = 0; i < nChildren; i++ ) {
			Node child = children.item(i);
			int k;
			ContentsEntity se = null;

			if ( child.getNodeType() == Node.ELEMENT_NODE ) {

				String name = child.getNodeName();
				// A child's entity is registered here, before any recursion, so it is listed even
				// if it is never visited itself.
				if (elementTable.get(name) == null) {
					ElementEntity spe = new ElementEntity(name);
					addElement(spe);
					elementTable.put(name, spe);
				}

				k = findSubName(v, name);
				if (k < 0) {
					se = new ContentsEntity(name);
				}

			} else if ( child.getNodeType() == Node.TEXT_NODE ) {

				String s = child.getNodeValue();
				// Whitespace-only text, such as indentation, does not count as content.
				if (s == null || s.trim().equals("")) {
					continue;
				}

				k = findSubName(v, "#PCDATA");
				if (k < 0) {
					se = new ContentsEntity("#PCDATA");
				}

			} else {
				// Comments, CDATA section nodes and other node kinds add nothing.
				k = -1;
			}

			if (k >= 0) {		
				se = (ContentsEntity) v.elementAt(k);
				// Repeats are marked only during the first visit of the parent name. In
				// <a><b/><b/></a>, the second b is found at k 0 with occ 1 and gets type 1. The
				// same pair under a later <a> leaves the entry unchanged.
				if (pe.occ < 2) se.elemtype = 1;
			} else {
				if (se != null)	v.addElement(se);
			}
		}

		NamedNodeMap attrs = node.getAttributes();

		int n = attrs.getLength();

		for (int i = 0; i < n; i++) {

			Node child = attrs.item(i);
			int k = findSubName(v, child.getNodeName());

			if ( k < 0 ) {
				ContentsEntity se = new ContentsEntity(child.getNodeName());
				se.elemtype = 2;
				v.addElement(se);
			}
		}
        
		for ( int i = 0; i < nChildren; i++ ) {
			Node child = children.item(i);
			// Only children with child nodes or attributes are visited; an empty element like <d/>
			// keeps occ 0.
			if (child.hasChildNodes() || child.hasAttributes())
				extractNodeToXSD( child );
		}

		return true;
	}

	/**
	 * All ELEMENT lines come first, then all ATTLIST lines, both in list order. For example, <a
	 * x="1"><b/><b/></a> gives <!ELEMENT a (b*)> and <!ATTLIST a x CDATA  #IMPLIED>. Element b has
	 * no contents, so it gets no line.
	 */
	public String getXML() {

		int max = size();
		StringBuffer buf = new StringBuffer();

		for (int i = 0; i < max; i++) {
			String sn = getElementName(i);
			String ec = getElementContents(i);
			if (ec != null) {
				buf.append("<!ELEMENT ");
				buf.append(sn);
				buf.append(" ");
				buf.append(ec);
				buf.append(">\n");
			}
		}

		for (int i = 0; i < max; i++) {
			String sn = getElementName(i);
			String ac = getAttributeContents(i);
			if (ac != null) {
				buf.append("<!ATTLIST ");
				buf.append(sn);
				buf.append(" ");
				buf.append(ac);
				buf.append(">\n");
			}
		}

		return buf.toString();
	} 

	/**
	 * One slot per recorded element, in list order, each filled by getElementDecl.
	 */
	public XsdElementDecl[] getElementDecls( XSDDecl xsd ) {

        int n = size();
        XsdElementDecl[] res = new XsdElementDecl[n];

		for (int i = 0; i < n; i++) {
            ElementEntity pe = (ElementEntity)elementAt(i);
            res[i] = getElementDecl( pe, xsd );
        }

		return res;
	}

	private XsdElementDecl getElementDecl( ElementEntity pe, XSDDecl xsd ) {

		String name = pe.elemname;

		Vector v = pe.contents;
		int n = v.size();
		boolean hasPCData = false;
		boolean hasElement = false;
		boolean hasAttr = false;
        
        Vector elem_names = new Vector();
                
		for (int i = 0; i < n; i++) {

			ContentsEntity se = (ContentsEntity) v.elementAt(i);
			if (se.elemname.equals("#PCDATA")) {
				hasPCData = true;
			} else if (se.elemtype != 2) {
                elem_names.addElement( se.elemname );
				hasElement = true;
			} else {
				hasAttr = true;
			}
		}

		return null;
	}

	public String getElementName(int index) {

		int max = size()-1;

		if (index <= max && index >= 0) {
			ElementEntity pe = (ElementEntity) elementAt(index);
			return pe.elemname;
		}

		return null;
	}

	public String getElementContents( int index ) {

		int max = size()-1;

		if (index <= max && index >= 0) {
			ElementEntity pe = (ElementEntity) elementAt(index);

			Vector v = pe.contents;
			int max1 = v.size()-1;

			if (max1 < 0) {
				return null;
			}

			StringBuffer buf = new StringBuffer("(");
			boolean hasElement = false;
			boolean hasPCData = false;
		
			// Builds a comma sequence of child elements, with * after repeated ones, until the
			// first #PCDATA entry; attributes are skipped.
			for (int i = 0; i <= max1; i++) {
			
				ContentsEntity se = (ContentsEntity) v.elementAt(i);
				if (se.elemname.equals("#PCDATA")) {
					hasPCData = true;
					break;
				}

				if (se.elemtype == 0)  {
					if(hasElement) {
						buf.append(",");
					}
					hasElement = true;
					buf.append(se.elemname);
				} else if (se.elemtype == 1 ) {
					if(hasElement) {
						buf.append(",");
					}
					hasElement = true;
					buf.append(se.elemname);
					buf.append("*");
				}
			}

			// Text makes the content mixed, so the sequence built above is thrown away and
			// rebuilt.
			if (hasPCData) {
				buf = new StringBuffer("(");
				hasElement = false;
				// This case needs exactly two entries, one #PCDATA and one attribute. 1 minus the
				// #PCDATA index picks the other entry, so <t id="1">hi</t> gives (#PCDATA).
				if (max1 == 1 && ((ContentsEntity) v.elementAt(1 - findSubName(v, "#PCDATA"))).elemtype == 2) {
					ContentsEntity se = (ContentsEntity) v.elementAt(findSubName(v, "#PCDATA"));
					buf.append(se.elemname);
					hasElement = true;
					buf.append(')');
					if (se.elemtype == 1) {
						buf.append('*');
					}
				} else {
					// Otherwise the mixed form lists every element entry after #PCDATA, as in
					// (#PCDATA|b|c)*, and a lone text entry gives (#PCDATA)*.
					buf.append("#PCDATA");
					hasElement = true;
					for (int i = 0; i <= max1; i++) {
						ContentsEntity se = (ContentsEntity) v.elementAt(i);
						if (se.elemtype == 2 || se.elemname.equals("#PCDATA")) {
							continue;
						}
						if (hasElement) {
							buf.append("|");
						}
						hasElement = true;
						buf.append(se.elemname);
					}
					buf.append(")*");
				}
			} else {
				buf.append(")");
			}

			// Attribute-only contents leave hasElement false, so such an element gets no ELEMENT
			// line.
			if (hasElement) {
				return buf.toString();
			}
		}

		return null;
	}

	public String getAttributeContents(int index) {

		int max = size()-1;

		if (index <= max && index >= 0) {

			ElementEntity pe = (ElementEntity) elementAt(index);

			Vector v = pe.contents;
			int max1 = v.size()-1;

			if (max1 < 0) {
				return null;
			}

			StringBuffer buf = new StringBuffer();
			boolean hasElement = false;
		
			for (int i = 0; i <= max1; i++) {
			
				ContentsEntity se = (ContentsEntity) v.elementAt(i);

				// Each attribute becomes name CDATA #IMPLIED, joined by newlines, so several
				// attributes spread one ATTLIST over several lines.
				if (se.elemtype == 2) {
					if (hasElement) {
						buf.append("\n");
					}

					hasElement = true;
					buf.append(se.elemname);
					buf.append(" CDATA  #IMPLIED");
				}
			}

			if (hasElement) {
				return buf.toString();
			}
		}

		return null;
	}
}
