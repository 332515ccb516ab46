/*
 * Represents the root schema element. It holds the top-level attributes as nullable strings, a
 * table from namespace prefix to URI, and the top-level declarations as children. getXML writes
 * only the attributes that are set, one xmlns attribute per table entry, and then the XML of each
 * child in list order. The table passed to the constructor replaces the initial empty one, and
 * getXmlnsList returns that same table object rather than a copy.
 */
package com.belratia.jxp.xsd;

import com.belratia.common.lang.DataTypeDecl;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Element  of Schema Decl.
 */
 public class SchemaDeclNode implements SchemaDecl{

	String targetNamespace   = null;
        Hashtable      xmlnsList = new Hashtable(1);
        String             version = null;
        String        finalDefault = null;
        String        blockDefault = null;
        String    elementFormDefault = null;
        String  attributeFormDefault = null;
	String  prefix;

        XsdChildren            children = null;
        XsdDeclNode            parent = null;

	XSDDecl xsd = null;

	public SchemaDeclNode(XSDDecl xsd, Hashtable xmlnsList ){
		this.xsd = xsd;
		this.xmlnsList = xmlnsList;
	}
	public void setTargetNamespace(String targetNamespace){this.targetNamespace = targetNamespace;}
	public String getTargetNamespace(){ return this.targetNamespace;}
	public void setElementFormDefault(String elementFormDefault){
		this.elementFormDefault = elementFormDefault;}
	public String getElementFormDefault(){ return this.elementFormDefault;}
	public void setAttributeFormDefault(String attributeFormDefault){
		this.attributeFormDefault = attributeFormDefault;}
	public String getAttributeFormDefault(){ return this.attributeFormDefault;}

	public void setFinalDefault(String finalDefault){ this.finalDefault = finalDefault;}
	public String getFinalDefault(){ return this.finalDefault;}
	public void setBlockDefault(String blockDefault){ this.blockDefault = blockDefault;}
	public String getBlockDefault(){ return this.blockDefault;}
	public void setVersion(String version){ this.version = version;}
	public String getVersion(){ return this.version;}

	public Hashtable getXmlnsList(){ return this.xmlnsList; }
	public void setXmlnsList(Hashtable xmlnsList){this.xmlnsList= xmlnsList;}
	public XsdChildren getChildren(){ return this.children; }

	public void setChildren(XsdChildren children){this.children = children;}
	/**
	 * True whenever a holder is set, even an empty one. getXML writes separate open and close tags
	 * in both branches, so the schema element is never self-closing.
	 */
	public boolean hasChildren(){
                if(children != null){
                        return true;
                }else
                        return false;
        }

	public int getNodeType(){
		return XSD_SCHEMA;
	}
	public String getNodeName(){
		return "schema";		
	}
	public String getName(){
		return "schema";		
	}
	public DataTypeDecl getDataTypeDecl() {
		return null;
	}

	public XsdDeclNode getParentDecl(){
		return this.parent;
	}
	public void setParentDecl( XsdDeclNode node){
		this.parent = node;
	}

	public XsdDeclNode getOwner() {
		return null;
	}
	public String toString() {
		return getXML();
	}
	public String getNodeTypeName(){
                return "Schema";
        }
	public String getXML(){
		StringBuffer  sb = new StringBuffer();
		String prefix = "";
		// The schema prefix from the owning XSDDecl is used on both the opening and the closing
		// tag. Without an XSDDecl the tags are unprefixed.
		if(xsd != null){ prefix = xsd.getSchemaPrefix(true); }
		sb.append("<" + prefix + "schema");
		if(targetNamespace != null){
			sb.append(" ");
			sb.append(" targetNamespace=\"" + targetNamespace + "\"");
                }
		// Hashtable key order is not defined, so the xmlns attributes may come out in a different
		// order from the source schema.
		Enumeration enumKey = xmlnsList.keys();
                String key = null;
		String nsPrefix = null;
		String tmpNSapce = null;
		while(enumKey.hasMoreElements()){
                        key = (String)enumKey.nextElement();
                        tmpNSapce = (String)xmlnsList.get(key);
			// "none" marks the default namespace
			if( key == "none" ){
				key = "";
                        }else{
				// Any other key is treated as a prefix, so the key xs produces the attribute
				// xmlns:xs="uri".
				key = ":" + key;
			}
			sb.append(" ");
                        sb.append( "xmlns" + key + "=\"" + tmpNSapce + "\"" );
                }
		// The optional schema attributes follow in a fixed order: elementFormDefault,
		// attributeFormDefault, blockDefault, finalDefault, version.
		if(elementFormDefault != null){
			sb.append(" elementFormDefault=\"" + elementFormDefault + "\"");
                }
		if(attributeFormDefault != null){
			sb.append(" attributeFormDefault=\"" + attributeFormDefault + "\"");
                }
		if(blockDefault != null){
			sb.append(" blockDefault=\"" + blockDefault + "\"");
                }
		if(finalDefault != null){
			sb.append(" finalDefault=\"" + finalDefault + "\"");
                }
		if(version != null){
			sb.append(" version=\"" + version + "\"");
                }
                if(hasChildren()){
			sb.append(">\n");
			Vector   childList = children.getChildrenList();
			int n = childList.size();
			// Children are written through toString, which for the node classes here returns their
			// getXML output, so each nested declaration serializes itself recursively.
			for(int i=0 ; i<n ; i++){
				XsdDeclNode node = (XsdDeclNode)childList.elementAt(i);
				sb.append( node.toString() );
			}
			sb.append("</" + prefix + "schema>\n");
                }else{
			sb.append(">\n");
			sb.append("</" + prefix + "schema>\n");
                }
		return sb.toString();
	}
}
