/*
 * Implements appinfo and documentation nodes, where the int mode picks the element name through
 * getModeName. getXML writes that name with the schema prefix, an optional source attribute, an
 * xml:lang attribute only in documentation mode, and the text as the element body. getName,
 * getNodeName and toString all derive from the same mode and getXML, so changing the mode changes
 * every output.
 */
package com.belratia.jxp.xsd;

import com.belratia.common.lang.DataTypeDecl;

import java.util.Vector;

public class XsdAppinfoDocNode implements XsdAppinfoDoc {
    int			type;	// type of annotation mode
    String		source = null;
    String		lang    = null;
    String		text    = null;
    XsdChildren		children = null;
    XsdDeclNode		parent = null;
    XSDDecl		xsd = null;

    //----- construction methods  ------
    // appinfo or documentation node with a source attribute
    public XsdAppinfoDocNode(XSDDecl xsd, int type, 
			     String source)
    {
	this.xsd = xsd;
	this.type   = type;
	this.source = source;
    }
    // appinfo or documentation node without a source attribute
    public XsdAppinfoDocNode(XSDDecl xsd, int type)
    {
	this.xsd = xsd;
	this.type   = type;
    }

    //-----  implement methods  ------
    public void setType(int type)	{ this.type = type; }
    public int getType()  		{ return type; }
    public void setSource(String source){ this.source = source; }
    public String getSource()  	{ return source; }
    public void setLang(String lang)	{ this.lang = lang; }
    public String getLang()  	{ return lang; }
    public void setText(String text)	{ this.text = text; }
    public String getText()  	{ return text; }
    public XsdChildren getChildren() { return children; }
    public void setChildren(XsdChildren children){ this.children = children; }
    public boolean hasChildren() {
	if(children != null) {
	    Vector childList = children.getChildrenList();
	    if(childList.size() > 0) return true;
	    else return false;
	} else return false;
    }

    //-----  override methods  ------
    public int    		getNodeType()    	{ return XSD_APPDOC_DECL; }
    public String    	getNodeName()       {
return getModeName();
}
    public DataTypeDecl	getDataTypeDecl()  	{ return null; }
    public XsdDeclNode 	getParentDecl()     	{ return parent; }
    public void	setParentDecl(XsdDeclNode node) { parent = node; }
    public XsdDeclNode	getOwner()    		{ return null; }
    public String	toString()    		{ return getXML(); }
    public String getNodeTypeName() { return "AppinfoDoc"; }
    public String    	getName()           	{
    	return getModeName();
    }


    /**
     * Maps APPINFO to "appinfo" and DOCUMENTATION to "documentation"; any other mode yields null,
     * which then also becomes the node's name.
     */
    private String getModeName() {
	if( type == APPINFO ) {
	    return appinfo;
	} else if( type == DOCUMENTATION ) {
	    return documentation;
	}
	return null;
    }   
    // Generate XML representation for this node
    public String	getXML() {
	String typeRefbaseName = "";
	String prefix = "";
	StringBuffer sb = new StringBuffer();
	if(xsd != null) prefix = xsd.getSchemaPrefix(true);
	sb.append("<"+prefix+getModeName());
	// An empty source string is treated like null, so no source attribute is written for it.
	if( source != null && !source.equals("")) 
	    sb.append(" source=\""+source+"\" ");
	// The language is ignored in appinfo mode even when set; for example, mode DOCUMENTATION with
	// lang "en" writes xml:lang="en".
	if( type == DOCUMENTATION && lang != null && !lang.equals("")) 
	    sb.append(" xml:lang=\""+lang+"\" ");
	// Text is appended as given, without escaping, and followed by a newline; null or empty text
	// gives a self-closing tag.
	if( text != null && !text.equals("") ) {
	    sb.append(">\n");
	    sb.append(text+"\n");
	    sb.append("</"+prefix+getModeName()+">\n");
	} else {
	    sb.append("/>\n");
	}
	return sb.toString();
    } 
}
