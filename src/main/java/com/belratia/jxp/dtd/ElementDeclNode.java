/*
 * Models one DTD element declaration: its name, a content model of EMPTY, ANY, mixed or children,
 * its attribute definitions and the element declarations that list it as a parent. The content can
 * be set directly by a constructor or parsed from text through a temporary XReader held in the in
 * field. parseDeclContent tries the forms in a fixed order: a whole-spec parameter entity
 * reference, EMPTY, ANY, a mixed group, then a children group. repleaceEntity later swaps
 * parameter entity references for the entity values found in the owning DTD and re-parses where
 * needed. getXML turns the current state back into declaration text.
 */
package com.belratia.jxp.dtd;

import com.belratia.common.io.XReader;
import com.belratia.common.lang.DataTypeDecl;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Element declaration node.
 * Content spec types: 0 = EMPTY, 1 = ANY, 2 = mixed, 3 = children.
 *
 */
public class ElementDeclNode implements ElementDecl {

	String      name;
	int         type;
	/**
	 * For MIXED this holds the listed element names (null for plain "(#PCDATA)"); when the whole
	 * content spec is an entity reference, it holds only that entity's name.
	 */
	Vector      childNames        = null;  
	Children    children          = null;
	Hashtable   attributeDefs = null;
	DTDDecl     dtd    = null;
	DataTypeDecl dtDecl = null;
	boolean     isEntityRef = false;
	/**
	 * Created on first addParentDecl; getParentDecl returns its first entry.
	 */
	DeclNodeListImpl  parents=null;
	
    /**
     * Set only while a constructor or repleaceEntity is parsing, and cleared afterwards so the
     * node keeps no reader.
     */
    private XReader in = null;

	/**
	 * Constructs an element node for the specified DTD and
	 * element name. The default type is EMPTY. 
     *
	 * @param name the element name
	 */
	public ElementDeclNode(DTDDecl dtd, String name) {
		this.dtd = dtd;
		this.name = name;
		this.type = EMPTY;
		// Same setup as the first constructor, except the content type is supplied by the caller
		// rather than defaulting to EMPTY.
		this.isEntityRef = false;
	}

	/**
	 * Constructs an element node for the specified DTD, element 
	 * name, type.
	 * 
	 * @param name the element name
	 * @param type the content spec type
	 */
	public ElementDeclNode(DTDDecl dtd, String name, int type) {
		this.dtd = dtd;
		this.name = name;
		this.type = type;
		this.isEntityRef = false;
	}

	/**
	 * Constructs an element node for the specified DTD, element 
	 * name and child list.
	 *
	 * @param name the element name
	 * @param v the child name list
	 */
	public ElementDeclNode(DTDDecl dtd, String name, Vector v) {
		this.dtd    = dtd;
		this.name = name;
		this.type = MIXED;
		this.childNames = v;
		this.isEntityRef = false;
	}

	/**
	 * Constructs an element node for the specified DTD, element 
	 * name and entity. 
     *
	 * @param declName the element name
	 * @param refName the entity name
	 */
	public ElementDeclNode(DTDDecl dtd, String declName, String refName) {
		this.dtd    = dtd;
		this.name   = declName;
		this.type   = EMPTY;
		this.isEntityRef = true;
		// The entity name is stored as the single childNames entry, which getEntityName,
		// makeDeclContent and repleaceEntity read back.
		this.childNames = new Vector();
		this.childNames.addElement(refName);
	}

	/**
	 * Constructs an element node for the specified DTD, element 
	 * name and child elements.
	 * 
	 * @param declName the element name
	 * @param children the child elements
	 */
	public ElementDeclNode(DTDDecl dtd, String declName, Children children) {
		this.dtd = dtd;
		this.name = declName;
		this.type = CHILDREN;
		// The children group is given this node as its parent, so a Children passed here must be a
		// ChildrenNode.
		this.children = children;
		((ChildrenNode)children).parent = this;
	}

	/**
	 * Constructs an ELEMENT declaration node.
	 *
	 * @param declName the element name
	 * @param contentspec a content spec string
	 */
	ElementDeclNode(DTDDecl dtd, String declName, 
					char[] contentspec) throws DTDException {
		this.dtd    = dtd;
		this.name   = declName;
		// The dtd may be null, as in main; the reader then gets no public id, system id or
		// encoding.
		this.in = XReader.createReader(contentspec, null);
		if (dtd != null) {
			in.setPublicId(dtd.getPublicId());
			in.setSystemId(dtd.getSystemId());
			in.setEncoding(dtd.getEncoding());
		}
		// Once this returns, type, childNames or children have been set from the parsed text, and
		// in is cleared.
		parseDeclContent();
		in = null;
	}

	/**
	 * Constructs an element node for the specified DTD, text.
	 *
	 * @param dtd the DTD declaration node
	 * @param in the reader to parse 
	 * @exception DTDException
	 */
	ElementDeclNode(DTDDecl dtd, XReader in) throws DTDException {
		this.dtd      = dtd;
		this.in  = in;

		// The element name must be followed by whitespace before the content spec; a missing name
		// and missing whitespace both raise NEED_ELEM_NAME.
		name = in.peekXmlName();
		if (name != null) {
			if (!in.peekWhitespace()) {
				DTDDocument.fatal("NEED_ELEM_NAME", in, name); 
			}
            parseDeclContent();
		} else {
			DTDDocument.fatal("NEED_ELEM_NAME", in, name); 
		} 
		this.in = null;
	}

	/**
	 * The <code>getNodeType</code> returns the node type of element
	 * declarations.
	 *
	 * @return int 20
	 * @see DeclNode     
	 */
	@Override
	public int getNodeType() {
		return ELEMENT_DECL;
	}

	@Override
	public DeclNode getParentDecl() {
		if(parents == null) return null;
		if(parents.size() <= 0) return null;
		return parents.elementAt(0);
	}

	public DeclNodeList getParentDecls() {
		// Gives callers a fresh empty list instead of null when no parent has been recorded.
		if(parents == null) return new DeclNodeListImpl(0);
		return parents;
	}

	void addParentDecl(ElementDecl node) {
		if(parents == null) parents = new DeclNodeListImpl(1); 
		parents.addElement(node);
	}

	@Override
	public boolean isEntityRef() {
		return isEntityRef;
	}

	@Override
	public int getType() {
		return this.type;
	}

	@Override
	public String getNodeTypeName() {
		return "Element";
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public String getNodeName() {
		return this.name;
	}

	@Override
	public Children getChildren() {
		return this.children;
	}

	@Override
	public DeclNodeList getAttListDecls() {
		DeclNodeListImpl list;
		Hashtable atts = getAttDefs();
		if(atts != null) {
			list = new DeclNodeListImpl(atts.size());
			// The entries follow Hashtable enumeration order, not the order in which the
			// attributes were declared.
			Enumeration enumattr =  atts.elements();
			while(enumattr.hasMoreElements()) { 
				list.addElement((DeclNode)enumattr.nextElement());
			}
		} else {    
			list = new DeclNodeListImpl(0);
		}
		return list;
	}

	@Override
	public AttDef getAttListDecl(String attribute) {
		Hashtable atts = getAttDefs();
		if(atts == null) return null;
		return (AttDef)atts.get(attribute);
	}

	@Override
	public boolean hasSubElementDecls() {
		// A plain "(#PCDATA)" leaves childNames null, so it reports no sub-elements, while a
		// CHILDREN model always reports some.
		if(this.type == MIXED) {
			return this.childNames != null;
		} else if(this.type == CHILDREN) { 
			return true; 
		}
		return false;
	}

	@Override
	public boolean hasAttListDecl() {
		Hashtable atts = getAttDefs();
		if(atts == null) {
			return false;
		}
		return atts.isEmpty() ? false : true;
	}

	@Override
	public DeclNodeList getSubElementDecls() {
		Vector nv = getChildNames();
		if(nv == null) return new DeclNodeListImpl(0);
		int n = nv.size();
		DeclNodeListImpl list = new DeclNodeListImpl(n);
		for(int i=0; i < n; i ++) {
			String s = (String)nv.elementAt(i);
			// #PCDATA is skipped, and so are names without an element declaration in the DTD, so
			// the list can be shorter than getChildNames.
			if(!s.equalsIgnoreCase("#PCDATA")) {
				DeclNode node = this.dtd.getElementDecl(s);
				if(node != null) list.addElement(node);
			}
		}
		return list;
	}

	public ContentParticle getContentParticle(String name) {
		if(this.type == MIXED) {
			if(this.childNames ==  null) return null;
			// A name in a mixed list may occur any number of times, so a match is reported as a
			// new particle with the '*' occurrence.
			return this.childNames.contains(name) ? 
				new ContentParticleImpl('*', name) : null; 
		} else if(this.type == CHILDREN) { 
			if(this.children != null) {
				return ((ChildrenNode)this.children).getContentParticle(name);
			}
		}
		return null;
	}

	@Override
	public DeclNode getSubElementDecl(String name) {
		if(this.dtd == null) return null;
		// An unexpanded entity reference has no real child list to check against.
		if(this.isEntityRef) return null;

		if(this.type == MIXED) {
			if(this.childNames ==  null) return null;
			return this.childNames.contains(name) ? 
				this.dtd.getElementDecl(name) : null; 
		} else if(this.type == CHILDREN) { 
			if(this.children != null) {
				return ((ChildrenNode)this.children).getContentParticle(name) 
					!= null ? this.dtd.getElementDecl(name) : null;
			}
		}
		return null;
	}

	@Override
	public Vector getChildNames() {
		if(this.isEntityRef) return new Vector();

		if(this.type == MIXED) {
			// For MIXED the stored Vector itself is returned, so changes made by the caller affect
			// this node.
			return this.childNames == null ? new Vector() : this.childNames;
		} else if(this.type == CHILDREN) {
			Vector v = new Vector();
			((ChildrenNode)this.children).getSubTags(v);
			return v;
		}
		return new Vector();
	}

	public Hashtable getAttDefs() {
		return this.attributeDefs;
	}

	void addAttDefs(Vector attdefs) {
		int n = attdefs.size();
		for(int i=0; i < n; i ++) {
			addAttDef((AttDef)attdefs.elementAt(i));
		}		
	}

	@Override
	public void addAttDef(AttDef attdef) {
		if(this.attributeDefs == null) {
			this.attributeDefs = new Hashtable(5);
		}
		// Definitions are keyed by attribute name, so a second definition with the same name
		// replaces the first.
		this.attributeDefs.put(attdef.getAttributeName(), attdef);
	}

	void removeAttDef(AttDef attdef) {
		if(this.attributeDefs == null) return;
		this.attributeDefs.remove(attdef.getAttributeName()); 
	}

	@Override
	public DataTypeDecl getDataTypeDecl() {
		return this.dtDecl;
	}

	public void setDataTypeDecl(DataTypeDecl dtDecl) {
		this.dtDecl = dtDecl;
	}

	private boolean parseDeclContent() throws DTDException {
		this.in.peekWhitespace();
		// A content spec made only of "%name;" is kept as an entity reference with a placeholder
		// type of EMPTY until repleaceEntity resolves it.
		if(this.in.peekc('%')) {
			this.type = EMPTY;
			this.isEntityRef = true;
			String entityName = this.in.peekXmlName(); 
			if(entityName == null) { 
				DTDDocument.fatal("NEED_ENTITY_REF", this.in, "%");
			}
			if(!this.in.peekc(';')) {
				DTDDocument.fatal("INVALID_ENTITY_REF", this.in, 
								  new Object[] {entityName, ";"});
			}
			this.childNames = new Vector();
			this.childNames.addElement(entityName);

		} else if(this.in.peek("EMPTY")) {
			this.type = EMPTY;
		} else if(this.in.peek("ANY")) {
			this.type = ANY;
		} else if(parseElementMixed()) {
			this.type = MIXED;
		} else {
			this.type = CHILDREN;
			// The new ChildrenNode receives this node and the reader; this method does not keep
			// the returned object.
			new ChildrenNode(this, this.in);
		}
		this.in.peekWhitespace();
		return true;
	}

	private boolean parseElementMixed() throws DTDException {
		// Marks the position before '(' so that restore can rewind to it if this is not a mixed
		// group.
		this.in.backup();
		if(!this.in.peekc('(')) {
			DTDDocument.fatal("NEED_CHAR", this.in, "(");
		}
		this.in.peekWhitespace();
		if(!this.in.peek("#PCDATA")) {
			this.in.restore();
			return false;	
		}
		this.in.peekWhitespace();

		if(this.in.peek(")")) {
			// an optional '*' may follow "(#PCDATA)"
			this.in.peek("*");
			this.childNames = null;
		} else {
			// After "#PCDATA", anything other than ')' must be a '|' list, so reaching the end of
			// input or '>' means the group was never closed.
			if(this.in.isEOF() || this.in.isChar('>')) {
				DTDDocument.fatal("NEED_CHAR", this.in, ")");
			}
			this.childNames = new Vector();
			while(this.in.peek("|")) {
				this.in.peekWhitespace();
				if (this.in.peekc('%')) {
					String entity = this.in.peekXmlName();
					if(entity == null) { 
						DTDDocument.fatal("NEED_ENTITY_REF", this.in, "%");
					}
					if(!this.in.peekc(';')) {
						DTDDocument.fatal("INVALID_ENTITY_REF", this.in, 
										  new Object[] {entity, ";"});
					}
					// The reference is stored as "%name;" so the MIXED branch of repleaceEntity
					// can find and expand it later.
					this.childNames.addElement("%"+entity+";");
				} else {
					String subtag = this.in.peekXmlName();
					if(subtag == null) {
						DTDDocument.fatal("INVALID_CHAR", this.in, "|");
					}
					// A name listed twice in a mixed group is a fatal error.
					if (this.childNames.contains(subtag)) {
						DTDDocument.fatal("DOUBLE_NAME", this.in, subtag);
					} else {
						this.childNames.addElement(subtag);  
					}
				}
				this.in.peekWhitespace();
			}
			// A mixed group that lists names must end with ")*"; for example "(#PCDATA | a | b)*"
			// leaves childNames as [a, b].
			if(!this.in.peek(")*")) {
				DTDDocument.fatal("NEED_CHAR", this.in, ")*");
			}
		} 
		return true; 
	}

	 
	/* (non Java-doc)
	 *
	 * @see DeclNode#getXML
	 */
	public String getXML() {
		StringBuffer sb = new StringBuffer();
		sb.append("<!ELEMENT ");
		sb.append(this.name);
		sb.append(' ');
		makeDeclContent(sb);
		sb.append('>');
		return sb.toString();
	}

	/**
	 * Returns the entity name we are referring to, or null if we are
	 * not referring to an entity.  
	 */
	@Override
	public String getEntityName() {
		if(!isEntityRef) {
			return null;
		}
		if(this.childNames == null) {
			return null;
		}
		if(this.childNames.size() < 1) {
			return null;
		}
		// The first childNames entry holds the referenced entity's name.
		return this.childNames.elementAt(0).toString();
	}
		
	@Override
	public String toString() {
		return getXML();
	}

	private void makeDeclContent(StringBuffer sb) 
	{
		if(this.isEntityRef) {
			// %aaa;
			if(this.childNames == null) return;
			if(this.childNames.size() < 1) return;
			// Only the first entry is printed; for example, an entry "ent" comes out as "%ent;".
			String s = (String)this.childNames.elementAt(0);
			if(s != null) {
				s = s.trim();
				if(s.equals("")) return; 
				sb.append('%');
				sb.append(s);
				sb.append(';');
			}
			return;
		}

		switch(this.type) {
			case EMPTY: // EMPTY
				sb.append("EMPTY");
				break;
			case ANY: // ANY
				sb.append("ANY");
				break;
			case MIXED:
			{	// Mixed
				sb.append("(#PCDATA");
				if(this.childNames == null) {
					sb.append(")");
					break;
				}
				// An empty but non-null list prints "(#PCDATA)" with no '*'; a list [a, b] prints
				// "(#PCDATA | a | b)*".
				int n = this.childNames.size();
				for(int i=0; i < n; i ++) {
					sb.append(" | ");
					sb.append(this.childNames.elementAt(i));
				}
				sb.append(')');
				if(n != 0) {
					sb.append('*');
				}
				break;
			}
			case CHILDREN: // children
				if(this.children == null) {
					// A CHILDREN node with no group is printed as "(EMPTY)".
					sb.append("(EMPTY)");
					break;
				}
				((ChildrenNode)this.children).makeChildren(sb);
				break;
			default:
				break;
		}
	}

	@Override
	public void repleaceEntity() throws DTDException {
		if(this.dtd == null) return;

		if(this.isEntityRef) {
			if(this.childNames != null) {
				String entityName = (String)this.childNames.elementAt(0);
				// An entity that is not declared returns before the flag is cleared, so the
				// reference stays in place.
				if(entityName == null) return;
				EntityDeclNode decl = (EntityDeclNode)this.dtd.getEntityDecl(entityName);
				if(decl == null) return;
				String s = decl.getEntityValue();
				if(s != null) {
					if(s.equals("ANY")) {
						this.type = ANY;
					} else if(s.equals("EMPTY")) {
						this.type = EMPTY;
					} else {
						// Non-keyword values are wrapped in parentheses so they parse as a group;
						// for example "a|b" becomes "(a|b)".
						if(!s.startsWith("(")) s = "(" + s + ")";
						this.in = XReader.createReader(s.toCharArray(), null);
						this.in.setPublicId(this.dtd.getPublicId());
						this.in.setSystemId(this.dtd.getSystemId());
						this.in.setEncoding(this.dtd.getEncoding());
						parseDeclContent();
						this.in = null;
					}
				}			
			}
			// The flag is cleared once the value has been applied, and also when there was no name
			// list or no value to apply.
			this.isEntityRef = false;
		} else if(this.type == MIXED) {
			// mixed
			if(this.childNames == null) return;
			int n = this.childNames.size();
			// i advances by hand because the list grows during the loop. For example, with [x,
			// %e;] and e = "a|b", a and b are inserted before the reference, which is then
			// removed, giving [x, a, b]. i ends past the new names, so references inside them are
			// not expanded.
			for(int i=0; i < n;) {	
				String s = (String)this.childNames.elementAt(i);
				if(s.startsWith("%") && s.endsWith(";")) {
					String entity = s.substring(1, s.length() - 1);
					EntityDeclNode decl = (EntityDeclNode)this.dtd.getEntityDecl(entity);
					s = (decl == null) ? null : decl.getEntityValue();
					if(s == null) {
						// unresolved reference stays as is
						i ++;
						continue;
					}
					StringTokenizer st = new StringTokenizer(s, "|");
					while(st.hasMoreElements()) {
						this.childNames.insertElementAt(st.nextToken().trim(), i);
						i ++;
					}
					this.childNames.removeElementAt(i); // %aaa;
					n = this.childNames.size();
				} else i ++;
			}
		} else if(this.type == CHILDREN) {
			// The group is printed to text, expanded and re-parsed, so this.children may be a new
			// object after this call.
			repleaceEntity((ChildrenNode)this.children);
			if(this.children != null) {
				Vector v = this.children.getCPList();
				// If the expanded top level is a single particle that holds its own group, that
				// inner group becomes this node's children, dropping one level of nesting.
				if(v.size() == 1) {
					ContentParticleImpl cp = (ContentParticleImpl)v.elementAt(0);
					Children child = cp.children;
					if(child != null) {
						this.children = child;
					}
				}			
			}
		}
	}

	private void repleaceEntity(ChildrenNode child)  throws DTDException {
		StringBuffer sb = new StringBuffer();
		if(child == null) {
			sb.append("(EMPTY)");
		} else {
			child.makeChildren(sb);
		}
		String s = sb.toString();
		boolean hasEntity = false;
		int k = 0, k1;
		// After a substitution k is not moved on, so the inserted text is scanned again and any
		// references inside it are expanded as well. For example, "(a,%e;)" with e = "b|c" becomes
		// "(a,(b|c))".
		while((k = s.indexOf('%', k)) >= 0) {
			k1 = s.indexOf(';', k); 
			// indexOf returns -1 when no ';' follows the '%', which ends the scan.
			if(k1 <= 0) break;
			String name = s.substring(k + 1, k1);
			EntityDeclNode decl = (EntityDeclNode)this.dtd.getEntityDecl(name);
			String s1 = (decl == null) ? null : decl.getEntityValue();
			if(s1 != null) {
				hasEntity = true;
				s = s.substring(0, k) + "(" + s1 + ")" + s.substring(k1 + 1);
			} else {
				// An unresolved reference is skipped by resuming the search at its ';'.
				k = k1;
			}		
		}
		if(!hasEntity) return;

		try {
			// The substituted text is parsed again as a fresh contentspec. If that parse fails,
			// the exception is passed to the caller and this node keeps its previous content.
			ElementDeclNode node = new ElementDeclNode(this.dtd, this.name, s.toCharArray());
			this.type = node.type;
			this.childNames = node.childNames;
			this.children = node.children; 
			// The re-parsed group was built for the temporary node, so its parent link is pointed
			// back at this node.
			if(this.children != null) {
				((ChildrenNode)this.children).parent = this;
			}
		}catch(DTDException ex) {
			throw ex;
		}
	}

	private void repleaceEntity1(ChildrenNode child)  throws DTDException {
		// Walks the group's particles: each entity-reference particle resolves itself against the
		// DTD, and each nested group goes through the text-based repleaceEntity.
		Vector v = child.getCPList();
		int n = v.size();
		for(int i=0; i < n; i ++) {
			ContentParticleImpl cp = (ContentParticleImpl)v.elementAt(i);
			if(cp.isEntityRef()) {
				cp.repleaceEntity(this.dtd);
			}
			else {
				ChildrenNode child1 = (ChildrenNode)cp.getChildren();
				if(child1 != null) 	repleaceEntity(child1);
			}
		}		
	}

	@Override
	public DeclNode getOwner() {
		return this.dtd;
	}

	public static void main(String[] args) {
		try {
		    // Parses a sample children content spec with no DTD and prints the declaration rebuilt
		    // by getXML.
		    ElementDeclNode e = new ElementDeclNode(null, "AAA", "(CCC,(RRR|DDD)*)*".toCharArray()); 
			System.out.println(e.toString()); 
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

}
