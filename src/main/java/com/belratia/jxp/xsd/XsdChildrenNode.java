/*
 * Holds the list of child declaration nodes for an element's content model, together with a group
 * type and an occurrence character. A node is built either around a given list or from a content
 * specification read through an XReader. In the reader case the node also installs itself as the
 * element's children and marks the element's content as CHILDREN. insertChild appends nodes in
 * order and creates the list on first use, while the string-based insert and remove calls return
 * false.
 */
package com.belratia.jxp.xsd;

import com.belratia.common.io.XReader;
import com.belratia.common.lang.DataTypeDecl;

import java.util.Vector;

public class XsdChildrenNode implements XsdChildren {
    Vector	cplist;		// child nodes
    int		type;		// choice,seq
    char	occurrence;
    XsdDeclNode	parent = null;

    // Create XsdChildrenNode with specified parent node
    public XsdChildrenNode(XsdDeclNode parentnode) {
	parent = parentnode;
	cplist = new Vector();
    }

    // Create XsdChildrenNode with specified type, occurence and children list
    public XsdChildrenNode(int type, char occurrence, Vector cplist){
	this.type = type;
	this.occurrence = occurrence;
	this.cplist = cplist;
	setCplistParent(this);
    }

    // Create XsdChildrenNode from specified XsdElementDecl and Contents 
    public XsdChildrenNode(XsdElementDecl elementdecl, String contentspec) throws XSDException {
	this(elementdecl, contentspec.toCharArray());
    }
    // Create XsdChildrenNode from specified XsdElementDecl and content characters
    XsdChildrenNode(XsdElementDecl elementdecl, char[] contentspec) throws XSDException { 
	// The reader takes the public id, system id and encoding of the owning schema only when that
	// owner is an XSDDocument.
	XReader in = XReader.createReader(contentspec, null);
	XSDDecl dtd = (XSDDecl)elementdecl.getOwner();
	if( dtd != null && dtd instanceof XSDDocument ) {
	    XSDDocument dtd1 = (XSDDocument) dtd;
	    in.setPublicId(dtd1.publicId);
	    in.setSystemId(dtd1.systemId);
	    in.setEncoding(dtd1.getEncoding());
	}
	// Parsing only skips leading whitespace, so the child list built by these constructors stays
	// null until insertChild creates it.
	parseChildren(in);
	// Only XsdElementDeclNode instances are updated; other element implementations keep their own
	// content type and children.
	if( elementdecl instanceof XsdElementDeclNode ) {
	    ((XsdElementDeclNode)elementdecl).type = XsdElementDecl.CHILDREN;
	    ((XsdElementDeclNode)elementdecl).children = this;
	}
	setCplistParent(this);
	parent = elementdecl;
    }
    // Create XsdChildrenNode with specified parent decl and XReader 
    XsdChildrenNode(XsdDeclNode parentdecl, XReader in) throws XSDException {
	parseChildren(in);
	if( parentdecl instanceof XsdElementDeclNode ) {
	    ((XsdElementDeclNode)parentdecl).type = XsdElementDecl.CHILDREN;
	    ((XsdElementDeclNode)parentdecl).children = this;
	}
	setCplistParent(this);
	parent = parentdecl;
    }

    //-----  override methods  ------
    public int		getNodeType() { return XSD_CHILDREN_DECL; }
    public String    	getNodeName() { return ""; }
    public DataTypeDecl getDataTypeDecl()	{ return null; } 

    public XsdDeclNode getParentDecl() { return parent; }
    public XsdDeclNode getOwner() { return null; }
    public String getNodeTypeName() { return "Children"; }
    public XsdChildren getChildren() { return null; }

    // no-op
    public void setChildren(XsdChildren children) {}
    /**
     * The parent is fixed by the constructors; this setter and setChildren leave the node
     * unchanged.
     */
    public void setParentDecl(XsdDeclNode node) { }

    private void setCplistParent(XsdChildrenNode child) {} //dummy
    private final boolean parseChildren(XReader in) throws XSDException {
	in.peekWhitespace();
	return true;
    }

    //-----  implement methods  ------
    public String toString(){
	StringBuffer sb = new StringBuffer();
	makeChildren(sb);
	return sb.toString();
    }

    void makeChildren(StringBuffer sb) {
    }

    public String getSubTags() {
	if(cplist == null) return null;
	int size = cplist.size();
	StringBuffer sb = new StringBuffer();

	return sb.toString();
    }
    public void getSubTags(Vector taglist) {
    }

    public boolean containsTag(String name){
	return false;
    }
    public Vector getChildrenList() { return cplist; }
    /**
     * The occurrence char is widened to its character code as an int.
     */
    public int getOccurrence()      { return occurrence; }
    public void setOccurrence(char occurrence){ this.occurrence = occurrence; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }

    public boolean insertChild(XsdDeclNode node) {
	// The list is created here when missing, so nodes built from a content spec can accept
	// children without prior setup.
	if(cplist == null) {
	    cplist = new Vector();
	}
	cplist.addElement(node);
	return true;
    }
    public boolean insertChild(String tagname, String refname){
	return insertChild( tagname, refname, true );
    }
    public  boolean insertChild(String tagname, String refname, boolean canAdd){
	return false;
    }
    public  boolean removeChild(String tagname){
	return false;
    }
}
