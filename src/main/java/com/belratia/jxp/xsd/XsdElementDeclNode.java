/*
 * Models one XML Schema element declaration as a node in a tree of schema declaration nodes. It
 * holds the element's settings (minOccurs, maxOccurs, default, abstract and so on), a type or ref
 * reference, attribute definitions keyed by name, and its own child content. The lookup methods
 * (getSubElementDecls, getChildNames, the occurrence queries and the model-group searches) walk
 * child vectors recursively through choice, complexType, content model, derivation, mgs and model
 * group nodes. Where the type reference resolves to a declaration, they use that declaration's
 * children instead of the element's own. getXML turns the node back into schema markup, and the
 * reader-based constructors parse an optional "type=" prefix and a %name; entity reference.
 */
package com.belratia.jxp.xsd;

import com.belratia.common.io.XReader;
import com.belratia.common.lang.DataTypeDecl;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *
 * <<-- ELEMENT DECL NODE -->>
 * 　要素定義（Element Decl）クラスのノード
 *
 *
 * <!ELEMENT person (#PCDATA) >
 *
 */

public class XsdElementDeclNode implements XsdElementDecl {
	//  属性の定義
	Hashtable attributeDefs = null;
	/**
	 * Filled only by parsing: one entry holds the entity name read by parseDeclContent, which
	 * getEntityName and makeDeclContent read back as element 0.
	 */
	Vector  childNames = null;
	/**
	 * The element's own inline content; its getChildrenList() vector is what the walkers fall back
	 * to when no resolved type declaration supplies children.
	 */
	XsdChildren children = null;

	String  name;
	/**
	 * Content kind set by the constructors or setType; getType reports EMPTY instead when there
	 * are no children and no type attribute.
	 */
	int type;

	/**
	 * Reference to the named type; when it resolves to a declaration that is not a complex-type
	 * ref, the sub-element lookups use that declaration's children.
	 */
	XsdTypeRef typeAttr;
	/**
	 * When non-null, getName returns this reference's text and getXML writes ref="..." instead of
	 * name="...".
	 */
	XsdTypeRef ref;

	/**
	 * Both bounds are kept as the raw attribute text, so getXML writes back exactly what was set;
	 * getMinOccurs and getMaxOccurs parse them on demand.
	 */
	String  minOcc = null;
	String  maxOcc = null;
	String     sDefault = null;
	boolean bAbstract = false;
	String  block = null;
	String  fixed = null;
	String  sFinal = null;
	boolean nillable = false;
	XsdTypeRef subtitutionGroup = null;
	String  form = null;

	XSDDecl xsd = null;

	DataTypeDecl dtDecl = null;

	/**
	 * Separate from isRef(), which tests the ref field: parsing a %name; entity sets this flag
	 * without setting ref, so the two can disagree.
	 */
	boolean isRef = false;

	XsdDeclNodeListImpl parents = null;
	/**
	 * Single owning node used by isLocal; parents holds the list filled by addParentDecl and is
	 * independent of it.
	 */
	XsdDeclNode parent = null;

	/**
	 * Only set while a parsing constructor runs, then cleared so the node keeps no reader.
	 */
	private XReader in = null;
	/**
	 * Shared between getOccurrenceSubElement and the recursive search: set to an enclosing group's
	 * maxOccurs when the match is found, e.g. an element inside a sequence with maxOccurs 3 leaves
	 * 3 here.
	 */
	private int CurrentHigherMaxOcc = 0;

	//////////////////////////////////////////////////////////////////////
	//
	//  コンストラクタ
	//
	public XsdElementDeclNode(XSDDecl xsd, String name) {
		// A named element with no type attribute starts as CHILDREN, so hasSubElementDecls reports
		// true for it.
		this.xsd = xsd;
		this.name = name;
		type = CHILDREN;
		isRef = false;
	}

	/**
	 * An element with a type attribute starts as MIXED, so hasSubElementDecls depends on the names
	 * gathered from the referenced type.
	 */
	public XsdElementDeclNode(XSDDecl xsd, String name,XsdTypeRef typeModel){
		this.xsd = xsd;
		this.name = name;
		typeAttr = typeModel;
		type = MIXED;
		isRef = false;
	}

	/**
	 * A ref element has no name of its own (name stays null) and len1 is not read; getName and
	 * getXML use the reference text instead.
	 */
	public XsdElementDeclNode(XSDDecl xsd,XsdTypeRef refModel,int  len1){
		this.xsd = xsd;
		ref = refModel;
		type = REF;
	    isRef = true;
	}

	XsdElementDeclNode(XSDDecl xsd, String name, char[] contentspec)
		throws XSDException
    {
		// Parses the declaration from a character array through a private reader.
		this.xsd = xsd;
		this.name = name;
		in = XReader.createReader(contentspec, null);
		// Copies the schema's public id, system id and encoding onto the reader so that fatal
		// errors raised during parsing can report where they came from.
		if (xsd != null) {
			in.setPublicId(xsd.getPublicId());
			in.setSystemId(xsd.getSystemId());
			in.setEncoding(xsd.getEncoding());
		}
		parseDeclContent();
		in = null;
    }

	/**
	 * Parses from the caller's reader. A quoted name must come first and be followed by
	 * whitespace; a missing name or missing whitespace is passed to XSDDocument.fatal with
	 * NEED_ELEM_NAME.
	 */
	XsdElementDeclNode(XSDDecl xsd, String name, XReader in)
		throws XSDException
	{
    	this.xsd = xsd;
		this.in = in;

		this.name = in.peekQuotedString();
		if (this.name != null ) {
			if ( !in.peekWhitespace() ) {
				XSDDocument.fatal("NEED_ELEM_NAME", in, this.name);
			}
			parseDeclContent();
		} else {
			XSDDocument.fatal("NEED_ELEM_NAME", in, this.name);
		}
		// Only the field is cleared; the reader itself belongs to the caller and stays open.
		this.in = null;
	}

	//////////////////////////////////////////////////////////////////////
	//
	//    .ATTRIBUTES

	public void setDefault(String p_default){
		sDefault = p_default;
	}

	public String getDefault(){
		return sDefault;
	}


	public void setFixed(String p_fixed){
		fixed = p_fixed;
	}

	public String getFixed(){
		return fixed;
	}

	public void setBlock(String p_block){
		block = p_block;
	}

	public String getBlock(){
		return block;
	}

	public void setFinal(String p_final){
		sFinal = p_final;
	}

	public String getFinal(){
		return sFinal;
	}

	public void setForm(String p_form){
		form = p_form;
	}

	public String getForm(){
		return form;
	}

	public void setSubtitutionGroup(XsdTypeRef subgroup){
		subtitutionGroup = subgroup;
	}

	public XsdTypeRef getSubtitutionGroup(){
		return subtitutionGroup;
	}

	/**
	 * Only the exact, case-sensitive text "true" sets the flag; null, "TRUE" or "1" all give
	 * false.
	 */
	public void setAbstract(String p_abstract){
		if (p_abstract == null) bAbstract = false;
		else{
			if (p_abstract.equals("true")) bAbstract = true;
			else bAbstract = false;
		}
	}

	public void setAbstract(boolean p_abstract){
		bAbstract = p_abstract;
	}

	public String getAbstract(){
		if (bAbstract) return "true";
		else return "false";
	}
	public boolean getAbstractBool(){
		return bAbstract;
	}

	/**
	 * Same rule as setAbstract: only the exact text "true" makes the element nillable.
	 */
	public void setNillable(String p_nillable){
		if (p_nillable == null) nillable = false;
		else{
			if (p_nillable.equals("true")) nillable = true;
			else nillable = false;
		}
	}

	public void setNillable(boolean p_nillable){
		nillable = p_nillable;
	}

	public String getNillable(){
		if (nillable) return "true";
		else return "false";
	}

	public boolean getNillableBool(){
		return nillable;
	}

	public void setMinOccurs(String p_min){
		minOcc = p_min;
	}

	public String getMinOccursString(){
		return minOcc;
	}

	/**
	 * An absent or empty value gives the XML Schema default of 1, and unparsable text also falls
	 * back to 1; e.g. "0" gives 0 and "abc" gives 1.
	 */
	public int getMinOccurs(){
		if (minOcc == null || minOcc == "") return 1;
		int num = 1;
		try {
			num = Integer.parseInt(minOcc);
		}
		catch (java.lang.NumberFormatException e){
			num = 1;
		}
		return num;
	}

	public void setMaxOccurs(String p_max){
		maxOcc = p_max;
	}

	public String getMaxOccursString(){
		return maxOcc;
    }

	/**
	 * "unbounded" maps to XSD_MAXOCCURS and other text is parsed as a number; e.g. "5" gives 5,
	 * while null, "" or "x" give 1.
	 */
	public int getMaxOccurs(){
		if (maxOcc == null || maxOcc == "") return 1;
		if (maxOcc.equals("unbounded")) return XSD_MAXOCCURS;
		int num = 1;
		try {
			num = Integer.parseInt(maxOcc);
		}
		catch (java.lang.NumberFormatException e){
			num = 1;
		}

		return num;
	}

	//////////////////////////////////////////////////////////////////////
	//
	//  <<-- XsdDeclNode -->>
	//

	public int getNodeType(){
		return XSDDecl.XSD_ELEMENT;
	}

	public XSDDecl getXsd(){
		return xsd;
	}


	public XsdDeclNode getParentDecl(){
		return parent;
	}

	/**
	 * return the parent of xsd:element
	 */
	public XsdDeclNodeList getParentDecls(){
		// Returns a new empty list instead of null so callers can always iterate; anything added
		// to that empty list is not stored on this node.
		if (parents == null) return new XsdDeclNodeListImpl(0);
		return parents;
	}

	/**
	 * Creates the list on the first add; the same node can be added more than once, since
	 * duplicates are not checked.
	 */
	void addParentDecl(XsdElementDecl node){
		if (parents == null)
			parents = new XsdDeclNodeListImpl(1);

		parents.addElement(node);
	}

	public void addParentDecl(XsdDeclNode node){
		if (parents == null)
			parents = new XsdDeclNodeListImpl(1);

		parents.addElement(node);
	}

	public void setParentDecl(XsdDeclNode node){
		parent = node;
	}

	public boolean isRef() {
		// Tests the ref field, not the isRef flag, so a node marked by entity parsing alone still
		// reports false here.
		if (ref == null) return false;
		return true;
	}

	/**
	 * A declaration is local only when it has a parent that is not the schema itself and it is not
	 * a ref; top-level or parentless elements give false.
	 */
	public boolean isLocal() {
		if (parent == null) return false;

		if (parent.getNodeType() == XSDDecl.XSD_SCHEMA) return false;
		if (isRef()) return false;

		return true;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		// With no children and no type attribute the element is EMPTY; otherwise the stored type
		// is returned unchanged.
		if (!hasChildren() ) {
			if ( typeAttr == null ) {
				return EMPTY;
			}
		}
		else {
			children.getChildrenList();
		}

		return this.type;
	}

	public String getNodeTypeName() {
		return "Element";
	}

	public String getName() {
		// A ref element is named by its reference text, while getNodeName below returns the raw
		// name field, which is null for ref-built nodes.
		if ( ref != null ) {
			return ref.toString();
		}
		return name;
	}

	public String getNodeName() {
		return name;
	}

	public XsdTypeRef getTypeAttr() {
		return typeAttr;
	}

	public XsdTypeRef getRef(){
		return ref;
	}

	/**
	 * Requires a ref to be set; callers should check isRef() first.
	 */
	public String getRefName(){
		return ref.toString();
	}


	public XsdChildren getChildren(){
		return children;
	}

	/**
	 * An existing but empty children list counts as having no children, which also makes getXML
	 * write a self-closing tag.
	 */
	public boolean hasChildren(){
		if (children != null){
			Vector child = children.getChildrenList();
			if (child.size() > 0 )
				return true;
			else
				return false;
		}
		return false;
	}

	/**
	 * Copies the hashtable's values into a new list, so their order follows the hashtable's
	 * enumeration and not the order the attributes were added in.
	 */
	public XsdDeclNodeList getAttListDecls() {
		Hashtable atts = getAttDefs();
		if (atts != null){
			XsdDeclNodeListImpl list = new XsdDeclNodeListImpl(atts.size());
			Enumeration enumattr = atts.elements();
			while(enumattr.hasMoreElements()){
				XsdDeclNode node = (XsdDeclNode)enumattr.nextElement();
				list.addElement(node);
			}
			return list;
		}
		return new XsdDeclNodeListImpl(0);
	}

	/**
	 * Looks up by attribute name; returns null when no attributes were ever added or the name is
	 * unknown.
	 */
	public XsdAttDef getAttListDecl(String name) {
		Hashtable atts = getAttDefs();
		if (atts == null) return null;

		return (XsdAttDef)atts.get(name);
	}

	/**
	 * return true, if xsd:element(as the father) has childNames or xsd:choice
	 */
	public boolean hasSubElementDecls(){
		// Type 5 needs parsed child names or child elements of its type, type 8 always reports
		// subelements, and every other type reports none.
		if ( type == MIXED ){
			return ( childNames != null || getChildNames().size() > 0 );
		}else if(type == CHILDREN ){
			return true;
		}
		return false;
	}

	/**
	 * return the child element decl of xsd:element
	 */
	public XsdDeclNodeList getSubElementDecls(){
		Vector child = null;
		XsdDeclNodeListImpl list = null;
		XsdTypeRef typeattr = getTypeAttr();
		if ( typeattr != null ) {
			XSDDecl tmpxsd = typeattr.getXsdDecl();
			XsdDeclNode tmpdeclnode = typeattr.getDeclNode();

			if (tmpdeclnode != null && tmpdeclnode.getNodeType() != XSDDecl.XSD_COMPLEXTYPEREF){
				XsdChildren children = tmpdeclnode.getChildren();
				// A typed declaration without children yields an empty list right away, without
				// falling back to the element's own children.
				if (children == null) return new XsdDeclNodeListImpl(0);

				Vector nv = getChildNames();
				if (nv == null) return new XsdDeclNodeListImpl(0);
				int n = nv.size();
				list = new XsdDeclNodeListImpl(n);

				child = children.getChildrenList();
			}
		}

		// Used when there is no type attribute or it does not resolve to a usable declaration.
		if (child == null){
			if (this.children == null) return new XsdDeclNodeListImpl(0);

			Vector nv = getChildNames();
			if (nv == null) return new XsdDeclNodeListImpl(0);

			int n = nv.size();
			list = new XsdDeclNodeListImpl(n);

			child = this.children.getChildrenList();
		}

		GetSubElementChild(child,list,null);

		return list;
	}

	/**
	 * return the child(Element) of ComplexType
	 */
	private void GetSubElementChild(Vector child,XsdDeclNodeListImpl list,XsdDeclNode grp){
		int n = child.size();
		for( int i=0; i<n; i++){
			XsdDeclNode node = (XsdDeclNode) child.elementAt(i);

			if( node.getNodeType() == XSDDecl.XSD_OCC_CHOICE ){
				GetSubElementChild(((XsdChildren)node).getChildrenList(),list,grp);
			}else if( node.getNodeType() == XSDDecl.XSD_ELEMENT ){
				XsdElementDeclNode elenode = (XsdElementDeclNode) node;
				// Uses the isRef flag; a ref whose target is missing or is not an element adds
				// nothing.
				if (elenode.isRef){
					XsdTypeRef typeref = elenode.getRef();
					XsdDeclNode tmpdeclnode = typeref.getDeclNode();
					if (tmpdeclnode != null && tmpdeclnode.getNodeType() == XSDDecl.XSD_ELEMENT)
						list.addElement(tmpdeclnode);
				}else{
					list.addElement(node);
				}
			}else if( node.getNodeType() == XSDDecl.XSD_COMPLEXTYPE ){
				XsdChildren childnode  = ((ComplexTypeNode) node).getChildren();
                if (childnode != null){
                 	GetSubElementChild(childnode.getChildrenList(),list,grp);
				}
			}else if( node.getNodeType() == XSDDecl.XSD_CONTENTMODEL ){
				// Only complexContent is walked; a simpleContent model contributes no elements.
				if (((ContentModelNode)node).getType() == ContentModel.COMPLEX_CONTENT ){
					XsdChildren childnode  = ((ContentModelNode)node).getChildren();
                    if (childnode != null){
                        GetSubElementChild(childnode.getChildrenList(),list,grp);
                    }
				}
			}else if( node.getNodeType() == XSDDecl.XSD_DERIVATION ){
				DerivationNode drnode = (DerivationNode) node;
				if (!(drnode.getBase() == null)){
					// For an extension, the base complex type's elements are added first and the
					// derivation's own children after them, so inherited elements come before the
					// added ones; restrictions contribute only their own children.
					if(drnode.getDerivationMode() == XSDDecl.XSD_EXTENSION){
						XsdTypeRef baseref = drnode.getBase();
						XsdDeclNode tmpdeclnode = baseref.getDeclNode();
						if (tmpdeclnode != null && tmpdeclnode.getNodeType() == XSDDecl.XSD_COMPLEXTYPE){
							XsdChildren childnode  = ((ComplexTypeNode)tmpdeclnode).getChildren();
						    if (childnode != null){
                        		GetSubElementChild(childnode.getChildrenList(),list,grp);
							}
						}
					}
					XsdChildren childnode  = ((DerivationNode)node).getChildren();
                    if (childnode != null){
                        GetSubElementChild(childnode.getChildrenList(),list,grp);
					}
				}else{
					XsdChildren childnode  = ((DerivationNode)node).getChildren();
                    if (childnode != null){
                        GetSubElementChild(childnode.getChildrenList(),list,grp);
					}
				}
			}else if( node.getNodeType() == XSDDecl.XSD_MGS ){
				XsdChildren childnode  = ((MgsDeclNode)node).getChildren();
				if (childnode != null) GetSubElementChild(childnode.getChildrenList(),list,grp);
			}else if( node.getNodeType() == XSDDecl.XSD_MODELGROUP ){
				ModelGroupNode groupnode = (ModelGroupNode)node;
				// If the enclosing group has the same name as this one, the group is skipped and
				// the marker cleared; otherwise this group becomes the marker for the recursion
				// below.
				if (grp != null) {
					if (grp.getNodeName().equals(groupnode.getNodeName())){
						grp = null;
						continue;
					}
				}else grp = groupnode;

				// Only group references are expanded, through their resolved model group
				// declaration; a group node that is not a ref adds nothing.
				if (groupnode.isRef()){
					XsdTypeRef typeref = groupnode.getRef();
					XSDDecl tmpxsd = typeref.getXsdDecl();
					XsdDeclNode tmpdeclnode = typeref.getDeclNode();
					if(tmpdeclnode != null && tmpdeclnode.getNodeType() == XSDDecl.XSD_MODELGROUP) {
						XsdChildren childnode  = ((ModelGroupNode)tmpdeclnode).getChildren();
						if (childnode != null)
							GetSubElementChild(childnode.getChildrenList(),list,grp);
					}
				}

				// Cleared after each group so that a later sibling group, even one with the same
				// name, is still expanded.
				grp = null;
			}
		}
	}

	/**
	 * Finds the first mgs or model group node, searching the resolved type's complexType children
	 * when there is a type attribute, otherwise the element's own children. It returns null when
	 * the type is not a complexType or has no children.
	 */
	public XsdDeclNode getSubMgsDecl(){

		Vector child = null;
		XsdDeclNode mgs = null;
		XsdTypeRef typeattr = getTypeAttr();
		if ( typeattr != null ) {
			XSDDecl tmpxsd = typeattr.getXsdDecl();
			XsdDeclNode tmpdeclnode = typeattr.getDeclNode();

			if (tmpdeclnode.getNodeType() != XSDDecl.XSD_COMPLEXTYPE) return null;

			if( !((ComplexTypeNode)tmpdeclnode).hasChildren() ) return null;
			XsdChildren children = tmpdeclnode.getChildren();
			child = children.getChildrenList();
		}
		if (child == null){
			if (this.children == null) return null;
			child = this.children.getChildrenList();
		}
		mgs = GetSubMgs(child,false);
		return mgs;
	}

	/**
	 * Scans one level of children. A direct MGS or MODELGROUP node is returned at once, while
	 * results found inside container nodes are kept in mg and the loop continues, so a later
	 * container's result replaces an earlier one. With extension true, an extension derivation is
	 * searched through its base type's children instead of its own.
	 */
	private XsdDeclNode GetSubMgs(Vector child, boolean extension){
		int n = child.size();
		XsdDeclNode mg = null;
		for( int i=0; i<n; i++){
			XsdDeclNode node = (XsdDeclNode) child.elementAt(i);
			if( node.getNodeType() == XSDDecl.XSD_OCC_CHOICE ){
				mg = GetSubMgs(((XsdChildren)node).getChildrenList(),extension);
			}else if( node.getNodeType() == XSDDecl.XSD_COMPLEXTYPE ){
				XsdChildren childnode  = ((ComplexTypeNode) node).getChildren();
                if (childnode != null){
                 	mg = GetSubMgs(childnode.getChildrenList(),extension);
				}
			}else if( node.getNodeType() == XSDDecl.XSD_CONTENTMODEL ){
				XsdChildren childnode  = ((ContentModelNode)node).getChildren();
                if (childnode != null){
                    mg = GetSubMgs(childnode.getChildrenList(),extension);
                }
			}else if( node.getNodeType() == XSDDecl.XSD_DERIVATION ){
				XsdChildren childnode  = ((DerivationNode)node).getChildren();
				DerivationNode deri = ((DerivationNode)node);
				if(deri.getDerivationMode() == XSDDecl.XSD_EXTENSION && extension){
					XsdTypeRef base =  deri.getBase();
					if (base != null){
					XsdDeclNode basedecl = base.getDeclNode();
						if (basedecl != null && basedecl.getNodeType() == XSDDecl.XSD_COMPLEXTYPE){
							XsdChildren basechild = ((ComplexTypeNode)basedecl).getChildren();
							if (basechild != null)
								mg = GetSubMgs(basechild.getChildrenList(),extension);
						}
					}
				}else{
					if (childnode != null){
						mg = GetSubMgs(childnode.getChildrenList(),extension);
					}
				}
			}else if (node.getNodeType() == XSDDecl.XSD_MGS ){
				mg = (MgsDeclNode) node;
				return mg;
			}else if (node.getNodeType() == XSDDecl.XSD_MODELGROUP){
				mg = (ModelGroupNode) node;
				return mg;
			}
		}
		return mg;
	}

	/**
	 * Applies only to untyped elements with inline children. It follows the first complexType
	 * child, then that type's first content model, then its first derivation; only when that
	 * derivation is an extension does it search with extension=true, which returns the base type's
	 * model group.
	 */
	public XsdDeclNode getExtensionMgsDecl(){

		XsdDeclNode node1 = null;
		XsdDeclNode node2 = null;
		XsdDeclNode node3 = null;
		XsdDeclNode exMgs = null ;
		boolean extension = false;
		XsdTypeRef typeattr = getTypeAttr();
		if ( typeattr != null ) {
			return null;
		}
		if(!this.hasChildren()) return null;
		Vector child = children.getChildrenList();
		for (int i=0; i<child.size(); i++){
			node1 = (XsdDeclNode)child.elementAt(i);
			if (node1.getNodeType() == XSDDecl.XSD_COMPLEXTYPE && node1.getChildren() != null ){
				Vector cChildlist = node1.getChildren().getChildrenList();
				for( int j=0; j<cChildlist.size(); j++){
					node2 = (XsdDeclNode)cChildlist.elementAt(j);
					if( node2.getNodeType() == XSDDecl.XSD_CONTENTMODEL && node2.getChildren() != null ){
						Vector cmChildlist = node2.getChildren().getChildrenList();
						for( int k=0; k<cmChildlist.size(); k++){
							node3 = (XsdDeclNode)cmChildlist.elementAt(k);
							if( node3.getNodeType() == XSDDecl.XSD_DERIVATION ){
								if(((DerivationNode)node3).getDerivationMode() == XSDDecl.XSD_EXTENSION)
									extension = true;
								// Only the first derivation under the content model is inspected,
								// whether or not it is an extension.
								break;
							}
						}
						break;
					}
				}
				// Only the first complexType child is inspected.
				break;
			}
		}
		if (!extension) return null;

		exMgs = GetSubMgs(child,true);
		return exMgs;
	}

	/**
	 * Returns the named child's maxOccurs, or 0 when no such child exists. If the child's own
	 * maxOccurs is 1 but it sits in a sequence or group that repeats, the enclosing count is used;
	 * e.g. element b with maxOccurs 1 inside a sequence with maxOccurs 3 gives 3.
	 */
	public int getOccurrenceSubElement(String name){
		int max = 0;
		Vector child = null;
		// Reset on every call so a value left by an earlier query cannot leak into this one.
		CurrentHigherMaxOcc = 0;
		if ( typeAttr != null ) {
			XsdDeclNode tmpdeclnode = typeAttr.getDeclNode();
			if (tmpdeclnode != null && tmpdeclnode.getNodeType() != XSDDecl.XSD_COMPLEXTYPEREF){
				XsdChildren tmpchildren = tmpdeclnode.getChildren();
				if (tmpchildren != null) child = tmpchildren.getChildrenList();
			}
		}

		if (child == null){
			if (children == null) return 0;
			child = children.getChildrenList();
		}
		XsdElementDeclNode eledecl = null;
		eledecl = getOccurrenceSubElementChild(child,name);
		if (eledecl != null){
			max = eledecl.getMaxOccurs();
		}

		// The enclosing count replaces only an exact 1: an element with maxOccurs 2 inside a
		// sequence with maxOccurs 5 still gives 2.
		if (max == 1 && CurrentHigherMaxOcc > 1) max = CurrentHigherMaxOcc;

		return max;
	}

	/**
	 * Returns the child's own minOccurs, ignoring any enclosing groups, or 0 when the name is not
	 * found; the shared maxOccurs field is reset but not read here.
	 */
	public int getMinOccurrenceSubElement(String name){
		int min = 0;
		Vector child = null;
		CurrentHigherMaxOcc = 0;
		if ( typeAttr != null ) {
			XsdDeclNode tmpdeclnode = typeAttr.getDeclNode();
			if (tmpdeclnode != null && tmpdeclnode.getNodeType() != XSDDecl.XSD_COMPLEXTYPEREF){
				XsdChildren tmpchildren = tmpdeclnode.getChildren();
				if (tmpchildren != null) child = tmpchildren.getChildrenList();
			}
		}

		if (child == null){
			if (children == null) return 0;
			child = children.getChildrenList();
		}

		XsdElementDeclNode eledecl = null;
		eledecl = getOccurrenceSubElementChild(child,name);
		if (eledecl != null){
			min = eledecl.getMinOccurs();
		}
		return min;
	}

	/**
	 * Depth-first search that returns the first element declaration whose getName or ref node
	 * string equals name; for refs the ref element itself is returned, not its target.
	 */
	private XsdElementDeclNode getOccurrenceSubElementChild(Vector child ,String name){
		if (child == null) return null;

		int n = child.size();
		XsdElementDeclNode ele = null;
		for( int i=0; i<n; i++){
			XsdDeclNode node = (XsdDeclNode) child.elementAt(i);
			if( node.getNodeType() == XSDDecl.XSD_OCC_CHOICE ){
				ele = getOccurrenceSubElementChild(((XsdChildren)node).getChildrenList(),name);
				if ( ele != null)
					return ele;
			}else if( node.getNodeType() == XSDDecl.XSD_ELEMENT ){
				XsdElementDeclNode elenode = (XsdElementDeclNode)node;
				if (name.equals(elenode.getName())) return elenode;
				else if(elenode.isRef){
					XsdTypeRef ref = elenode.getRef();
					if(name.equals(ref.getNodeString())) return elenode;
				}
			}else if( node.getNodeType() == XSDDecl.XSD_COMPLEXTYPE ){
				XsdChildren childnode  = ((ComplexTypeNode) node).getChildren();
                if (childnode != null){
                 	ele = getOccurrenceSubElementChild(childnode.getChildrenList(),name);
					if ( ele != null)
						return ele;
				}
			}else if( node.getNodeType() == XSDDecl.XSD_CONTENTMODEL ){
				XsdChildren childnode  = ((ContentModelNode)node).getChildren();
                if (childnode != null){
                    ele = getOccurrenceSubElementChild(childnode.getChildrenList(),name);
                    if (ele != null)
                        return ele;
				}
			}else if( node.getNodeType() == XSDDecl.XSD_MGS ){
				XsdChildren childnode  = ((MgsDeclNode)node).getChildren();
				if (childnode != null) {
					int currentMaxOcc = 0;
					// The sequence's maxOccurs is recorded only when above 1, and written to the
					// shared field only after a match is found. On the way back up, outer
					// sequences overwrite inner ones, so with an outer 4 around an inner 2 the
					// result is 4.
					if (((MgsDeclNode) node).getMaxOccours() > 1)
						 currentMaxOcc = ((MgsDeclNode) node).getMaxOccours();

					ele = getOccurrenceSubElementChild(childnode.getChildrenList(),name);
					if (ele != null){
						if (currentMaxOcc != 0) CurrentHigherMaxOcc = currentMaxOcc;
						return ele;
					}
				}
			}else if( node.getNodeType() == XSDDecl.XSD_MODELGROUP ){
				ModelGroupNode groupnode = (ModelGroupNode)node;
				if (groupnode.isRef()){
					XsdTypeRef typeref = groupnode.getRef();
					XsdDeclNode tmpdeclnode = typeref.getDeclNode();
					if(tmpdeclnode != null && tmpdeclnode.getNodeType() == XSDDecl.XSD_MODELGROUP) {
						XsdChildren childnode  = ((ModelGroupNode)tmpdeclnode).getChildren();
						if (childnode != null) {
							int currentGrpMaxOcc = 0;
							// The group's own maxOccurs is read only when no count above 1 was
							// recorded before descending, and it is stored once a match inside the
							// group is found.
							if (CurrentHigherMaxOcc <= 1)
								currentGrpMaxOcc = groupnode.getMaxOccours();
							ele =
								getOccurrenceSubElementChild(childnode.getChildrenList(),name);
							if (ele != null){
								if (currentGrpMaxOcc != 0) CurrentHigherMaxOcc = currentGrpMaxOcc;
								return ele;
							}
						}
					}
				}
			}else if( node.getNodeType() == XSDDecl.XSD_DERIVATION ){
				DerivationNode derinode = (DerivationNode)node;
				// As in GetSubElementChild, an extension's base type is searched before the
				// derivation's own children, so an inherited declaration wins over a redeclared
				// one with the same name.
				if (derinode.getDerivationMode() == XSDDecl.XSD_EXTENSION && derinode.getBase() != null){
					XsdTypeRef typeref = derinode.getBase();
					XsdDeclNode tmpdeclnode = typeref.getDeclNode();
					if (tmpdeclnode != null && tmpdeclnode.getNodeType() == XSDDecl.XSD_COMPLEXTYPE){
						XsdChildren childnode  = ((ComplexTypeNode)tmpdeclnode).getChildren();
						if (childnode != null) {
							ele = getOccurrenceSubElementChild(childnode.getChildrenList(),name);
							if (ele != null) return ele;
						}
					}
				}
				XsdChildren childnode  = ((DerivationNode)node).getChildren();
				if (childnode != null) {
					ele = getOccurrenceSubElementChild(childnode.getChildrenList(),name);
					if (ele != null) return ele;
				}
   			}
		}
		return null;
	}

	/**
	 * subelement of xsd:element
	 */
    public XsdDeclNode getSubElementDecl(String name){

		// Refs and nodes without a schema have no sub-elements. Otherwise this scans the flattened
		// list from getSubElementDecls linearly, comparing getName.
		if (xsd == null || isRef ) return null;

		XsdDeclNodeList nodelist = getSubElementDecls();
		int n1 = nodelist.size();
		for (int j=0; j<n1; j++){
			XsdElementDeclNode elem = (XsdElementDeclNode)nodelist.item(j);
			if (name.equals(elem.getName())) return elem;
		}
		return null;
	}

	/**
	 * return the name of subelement(String)
	 */
	public Vector getChildNames(){
		Vector child = null;
		Vector childName = null;
		Vector nameList = new Vector();

		if (this.children != null)
			child = this.children.getChildrenList();
		XsdTypeRef typeattr = getTypeAttr();
		if ( typeattr != null ) {
			XSDDecl tmpxsd = typeattr.getXsdDecl();
			XsdDeclNode tmpdeclnode = typeattr.getDeclNode();
			if (tmpdeclnode != null && tmpdeclnode.getNodeType() != XSDDecl.XSD_COMPLEXTYPEREF){
				child = null;
				XsdChildren children = tmpdeclnode.getChildren();
				if (children != null)
					child = children.getChildrenList();
			}
		}

		GetSubElementChildName(child,nameList,null);

		return nameList;
	}

	/**
	 * return the name of child(String) of ComplexType
	 */
	private void GetSubElementChildName(Vector child,Vector namelist,XsdDeclNode grp){

		// A null list is allowed here, which happens when the chosen declaration has no children.
		if (child == null) return;
		int n = child.size();
		for( int i=0; i<n; i++){
			XsdDeclNode node = (XsdDeclNode) child.elementAt(i);
			if( node.getNodeType() == XSDDecl.XSD_OCC_CHOICE ){
				GetSubElementChildName(((XsdChildren)node).getChildrenList(),namelist,grp);
			}else if( node.getNodeType() == XSDDecl.XSD_ELEMENT ){
				XsdElementDeclNode elenode = (XsdElementDeclNode) node;
				if (elenode.isRef){
					XsdTypeRef typeref = elenode.getRef();
					XSDDecl tmpxsd = typeref.getXsdDecl();
					namelist.addElement(typeref.getNodeString());
				}else{
					namelist.addElement(elenode.getName());
				}
			}else if( node.getNodeType() == XSDDecl.XSD_COMPLEXTYPE ){
				XsdChildren childnode  = ((ComplexTypeNode) node).getChildren();
                if (childnode != null){
                 	GetSubElementChildName(childnode.getChildrenList(),namelist,grp);
				}
			}else if( node.getNodeType() == XSDDecl.XSD_CONTENTMODEL ){
				if (((ContentModelNode)node).getType() == ContentModel.COMPLEX_CONTENT ){
					XsdChildren childnode  = ((ContentModelNode)node).getChildren();
                    if (childnode != null){
                        GetSubElementChildName(childnode.getChildrenList(),namelist,grp);
                    }
				}
			}else if( node.getNodeType() == XSDDecl.XSD_DERIVATION ){
				DerivationNode drnode = (DerivationNode) node;
				if (!(drnode.getBase() == null)){
					if(drnode.getDerivationMode() == XSDDecl.XSD_EXTENSION){
						XsdTypeRef baseref = drnode.getBase();
						XsdDeclNode tmpdeclnode = baseref.getDeclNode();
						if (tmpdeclnode != null && tmpdeclnode.getNodeType() == XSDDecl.XSD_COMPLEXTYPE){
							XsdChildren childnode  = ((ComplexTypeNode)tmpdeclnode).getChildren();
						    if (childnode != null){
                        		GetSubElementChildName(childnode.getChildrenList(),namelist,grp);
							}
						}
					}
					XsdChildren childnode  = ((DerivationNode)node).getChildren();
                    if (childnode != null){
                        GetSubElementChildName(childnode.getChildrenList(),namelist,grp);
					}
				}else{
					XsdChildren childnode  = ((DerivationNode)node).getChildren();
                    if (childnode != null){
                        GetSubElementChildName(childnode.getChildrenList(),namelist,grp);
					}
				}
			}else if( node.getNodeType() == XSDDecl.XSD_MGS ){
				XsdChildren childnode  = ((MgsDeclNode)node).getChildren();
				if (childnode != null) GetSubElementChildName(childnode.getChildrenList(),namelist,grp);
			}else if( node.getNodeType() == XSDDecl.XSD_MODELGROUP ){
				ModelGroupNode groupnode = (ModelGroupNode)node;
				if (grp != null) {
					if (grp.getNodeName().equals(groupnode.getNodeName())){
						grp = null;
						continue;
					}
				}else grp = groupnode;

				if (groupnode.isRef()){
					XsdTypeRef typeref = groupnode.getRef();
					XsdDeclNode tmpdeclnode = typeref.getDeclNode();
					// Group references are expanded through their resolved declaration; grp
					// prevents expanding a same-named nested group twice, as in
					// GetSubElementChild.
					if(tmpdeclnode != null) {
						XsdChildren childnode  = ((ModelGroupNode)tmpdeclnode).getChildren();
						if (childnode != null)
							GetSubElementChildName(childnode.getChildrenList(),namelist,grp);
					}
				}

				grp = null;
			}
		}
	}

	public Hashtable getAttDefs(){

		return attributeDefs;
	}

	/**
	 * Adds each definition in order; since the table is keyed by attribute name, a later
	 * definition with the same name replaces an earlier one.
	 */
	void addAttDefs(Vector attlist){
		int n = attlist.size();
		for ( int i=0; i<n; i++){
			addAttDef((XsdAttDef)attlist.elementAt(i));
		}
	}

	public void addAttDef(XsdAttDef attdef){

		// The table is created on the first add, so getAttDefs returns null until then.
		if(attributeDefs == null) attributeDefs = new Hashtable(5);

		attributeDefs.put (attdef.getAttributeName(), attdef);
	}

	void removeAttDef(XsdAttDef attdef){
		if (attributeDefs == null) return;
		// Removes by name, so whatever definition currently holds that name is removed.
		attributeDefs.remove(attdef.getAttributeName());
	}

	public DataTypeDecl getDataTypeDecl() {
		return dtDecl;
	}

	public void setDataTypeDecl(DataTypeDecl value) {
		dtDecl = value;
	}

	public void setChildren(XsdChildren value) {
		children = value;
	}

	public void setTypeAttr(XsdTypeRef typeModel){
		typeAttr = typeModel;
	}

	public void setRefName(XsdTypeRef refModel){
		// Sets both the reference and the flag, keeping isRef() and the isRef field consistent.
		ref = refModel;
	    isRef = true;
	}

	/**
	 * Accepts optional whitespace and an optional "type =" prefix, then an optional %name; entity
	 * reference, which marks the node as a ref and stores the name as the only childNames entry. A
	 * missing name or missing ';' is passed to XSDDocument.fatal; otherwise it returns true.
	 */
	private boolean parseDeclContent() throws XSDException {

		if ( in.peekWhitespace() ) {
		}

		if (in.peek("type")) {
			if ( in.peekWhitespace() ) {
			}

			in.peek("=");

			if ( in.peekWhitespace() ) {
			}
		}

		if ( in.peekc('%') ) {
			isRef = true;
			String entityName = in.peekXmlName();
			if (entityName == null) {
				XSDDocument.fatal("NEED_ENTITY_REF", in, "%");
			}
			if (!in.peekc(';')) {
				XSDDocument.fatal("INVALID_ENTITY_REF", in, new Object[]{entityName, ";"});
			}
			childNames = new Vector();
			childNames.addElement(entityName);
		}

		if ( in.peekWhitespace() ) {
		}
		return true;
	}

	/**
	 * Parses DTD-style mixed content such as (#PCDATA | a | b)*. If #PCDATA does not follow the
	 * '(', the reader is restored to the backup point and false is returned. "(#PCDATA)" leaves
	 * childNames null. Each listed name is stored once, with a repeat raising DOUBLE_NAME, and
	 * entity refs are kept as "%name;"; the list must close with ")*".
	 */
	private boolean parseElementMixed() throws XSDException {
		in.backup();

		if (!in.peekc('(')) {
			XSDDocument.fatal("NEED_CHAR", in, "(");
		}

		if ( in.peekWhitespace() ) {
		}

		if (!in.peek("#PCDATA")) {
			in.restore();
			return false;
		}

		if ( in.peekWhitespace() ) {
		}

		if (in.peek(")")) {
			if ( in.peek( "*" ) ) {
			}
			childNames = null;
		} else {
			if (in.isEOF() || in.isChar('>')) {
				XSDDocument.fatal("NEED_CHAR", in, ")");
			}

			childNames = new Vector();
			while (in.peek("|")) {
				if ( in.peekWhitespace() ) {
				}

				if (in.peekc('%')) {
					String entity = in.peekXmlName();
					if (entity == null) {
						XSDDocument.fatal("NEED_ENTITY_REF", in, "%");
					}
					if (!in.peekc(';')) {
						XSDDocument.fatal("INVALID_ENTITY_REF", in, new Object[]{entity, ";"});
					}
					childNames.addElement("%" + entity + ";");
				} else {
					String subtag = in.peekXmlName();
					if (subtag == null) {
						XSDDocument.fatal("INVALID_CHAR", in, "|");
					}
					if (childNames.contains(subtag)) {
						XSDDocument.fatal("DOUBLE_NAME", in, subtag);
					} else {
						childNames.addElement(subtag);
					}
				}

				if ( in.peekWhitespace() ) {
				}
			}
			if (!in.peek(")*")) {
				XSDDocument.fatal("NEED_CHAR", in, ")*");
			}
		}

		return true;
	}

	/**
	 * Builds the start tag with the schema prefix, writing ref="..." for refs or name="..." plus
	 * an optional type="..." otherwise. Each setting is written only when present; abstract and
	 * nillable appear only when true.
	 */
	public String getXML(){
		StringBuffer sb = new StringBuffer();
		String prefix = "";
		String typeRefName = "";
		if (xsd != null) prefix = xsd.getSchemaPrefix(true);
		if ( ref != null) {
			sb.append("<"+prefix+"element ref=\"");

			typeRefName = ref.toString();
			XSDDecl tmpxsd = ref.getXsdDecl();
			// when TypeRef uri is not the xsdDecl's uri, get the TARGET_NAMESPACE_PREFIX
			if (tmpxsd != null && xsd != null )
				typeRefName = xsd.getTyperefNameAdditionPrefix(tmpxsd.getNameSpace(), ref.toString() );

			sb.append(typeRefName);
			sb.append("\"");
		}else{
			sb.append("<"+prefix+"element name=\"");
			sb.append(name);
			sb.append("\" ");
			if (typeAttr != null ){
				sb.append(" type=\"");

				typeRefName = typeAttr.toString();
				XSDDecl tmpxsd = typeAttr.getXsdDecl();
				// when TypeRef uri is not the xsdDecl's uri, get the TARGET_NAMESPACE_PREFIX
				if (tmpxsd != null && xsd != null )
					typeRefName = xsd.getTyperefNameAdditionPrefix(tmpxsd.getNameSpace(), typeAttr.toString() );

				sb.append(typeRefName);
				sb.append("\"");
			}
		}

		// A parsed entity reference is written right after the name or ref attribute as %name;.
		makeDeclContent(sb);

		if (minOcc != null && !minOcc.equals(""))	sb.append(" minOccurs=\"" + minOcc + "\" ");
		if (maxOcc != null && !maxOcc.equals(""))	sb.append(" maxOccurs=\"" + maxOcc + "\" ");
		if (sDefault != null) sb.append(" default=\"" + sDefault + "\" ");
		if (bAbstract) sb.append(" abstract=\"" + getAbstract() +"\" ");
		if (fixed != null) sb.append(" fixed=\"" + fixed + "\" ");
		if (block != null) sb.append(" block=\"" + block + "\" ");
		if (sFinal != null) sb.append(" final=\"" + sFinal + "\" ");
		if (nillable) sb.append(" nillable=\"" + getNillable() + "\" ");
		if (subtitutionGroup != null) sb.append(" substitutionGroup=\"" + subtitutionGroup + "\" ");
		if (form != null) sb.append(" form=\"" + form + "\" ");

		// Elements with content get an open tag, each child's toString output and a closing tag;
		// all others are written as a self-closing tag.
		if(hasChildren()){
			sb.append(">\n");
			Vector childList = children.getChildrenList();
			int n = childList.size();
			for(int i=0; i<n; i++){
				XsdDeclNode node = (XsdDeclNode)childList.elementAt(i);
				sb.append(node.toString());
			}
			sb.append("</"+prefix+"element>\n");
		}else{
			sb.append("/>\n");
		}

		return sb.toString();
	}

	/**
	 * Returns the first parsed entity name, without '%' and ';', only when the node is flagged as
	 * a ref and a name was stored; otherwise null.
	 */
	public String getEntityName() {
		if (!isRef) {
			return null;
		}
		if (childNames == null) {
			return null;
		}
		if (childNames.size() < 1) {
			return null;
		}
		return childNames.elementAt(0).toString();
	}

    public String toString() {

		return getXML();
	}

	/**
	 * Writes the stored entity name as %name; after trimming; a null or blank name writes nothing.
	 */
	private void makeDeclContent(StringBuffer sb) {
		if (isRef) {
			if (childNames == null) {
				return;
			}
			if (childNames.size() < 1) {
				return;
			}
			String s = (String)childNames.elementAt(0);
			if (s != null) {
				s = s.trim();
				if (s.equals("")) {
					return;
				}
				sb.append('%');
				sb.append(s);
				sb.append(';');
			}
		}
	}

	public void repleaceEntity() throws XSDException {

		if (xsd == null) return;
		if (isRef){
		}


		return;
	}

	/**
	 * Returns the same schema declaration as getXsd.
	 */
	public XsdDeclNode getOwner(){
		return xsd;
	}

	public static void main(String args[]) {

	}
}
