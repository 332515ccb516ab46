/*
 * Models an XSD annotation element that holds child declarations and writes itself as schema XML.
 * getXML writes the annotation tag with the owning schema's prefix. When there are children, it
 * writes the XML of each child in list order followed by a closing tag; otherwise it writes a
 * self-closing tag. toString returns the same text, and the parent and children are plain
 * references set by callers.
 */
package com.belratia.jxp.xsd;

import com.belratia.common.lang.DataTypeDecl;

import java.util.Vector;

public class XsdAnnotationNode implements XsdAnnotation {
    XsdChildren		children = null;
    XsdDeclNode		parent = null;
    XSDDecl		xsd = null;

    public XsdAnnotationNode(XSDDecl xsd) {
	this.xsd = xsd;
    }

    //-----  override methods  ------
    public int    		getNodeType() {
return XSD_ANNOTATION_DECL;
} 
    public DataTypeDecl	getDataTypeDecl() { return null; } 
    public String    	getName()         { return getNodeName(); }
    public String    	getNodeName()     { return "annotation";}
    
    // Generate XML representation for this annotation
    public String	getXML() {
	StringBuffer sb = new StringBuffer();
	String prefix = "";
	// The prefix comes from the schema passed to the constructor; without a schema the tag is
	// written with no prefix.
	if(xsd != null) prefix = xsd.getSchemaPrefix(true);
	sb.append("<"+prefix+"annotation");
	// A children object with an empty list counts as no children, so both cases end with a
	// self-closing tag.
	if( hasChildren() ) {
	    sb.append(">\n");
	    Vector childList = children.getChildrenList();
	    int n = childList.size();
	    for(int i=0; i<n; i++){
		XsdDeclNode node = (XsdDeclNode)childList.elementAt(i);
		sb.append(node.toString());
	    }
	    sb.append("</"+prefix+"annotation>\n");
	} else {
	    sb.append("/>\n");
	}
	return sb.toString();
    }

    public String	toString() { return getXML(); }

    //-----  implement methods  ------
    public XsdDeclNode	getParentDecl(){ return parent; }
    public void		setParentDecl(XsdDeclNode node) { parent = node; }
    public XsdDeclNode	getOwner()    	  { return owner; }
    public String getNodeTypeName() { return "annotaion";}
    public XsdChildren	getChildren() { return children; }
    public void		setChildren(XsdChildren children) { this.children = children; }
    /**
     * True only when a children object is set and its list holds at least one node.
     */
    public boolean hasChildren() {
	if(children != null) {
	    Vector childList = children.getChildrenList();
	    if(childList.size() > 0) return true;
	    else return false;
	} else return false;
    }

    //-----  member variables ------
    XsdDeclNode		owner = null;
};
