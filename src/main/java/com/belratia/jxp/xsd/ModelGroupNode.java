/*
 * Represents an XSD group in the schema tree, built either as a named definition holding children
 * or as a reference through an XsdTypeRef. When a reference is set, getName and getRefName both
 * report its text. Occurrence bounds are kept as raw strings and parsed on demand, with a default
 * of 1. containsTag searches either the children of the referenced declaration or its own,
 * recursing through compositors and nested groups, and getChildElement flattens compositors to
 * collect elements and groups. getXML writes the reference form with occurrence attributes, or the
 * named form without them.
 */
package com.belratia.jxp.xsd;

import com.belratia.common.lang.DataTypeDecl;

import java.util.Vector;

/**
 * Element of Model Group.
 */
public class ModelGroupNode implements ModelGroup{
	String       name = null;
	XsdTypeRef    ref = null;
	String 	        minOcc;
        String 	        maxOcc;
	XsdChildren  children = null;
	XsdDeclNode  parent = null;
	XSDDecl xsd = null;

	/**
	 * Named-definition form: ref stays null, so isRef is false and getXML writes a name attribute.
	 */
	public ModelGroupNode(XSDDecl xsd, String name){
		this.xsd = xsd;
		this.name = name; 
	}
	/**
	 * Reference form: name stays null, so getName and getNodeName return the reference text
	 * instead.
	 */
	public ModelGroupNode(XSDDecl xsd, XsdTypeRef ref){
		this.xsd = xsd;
		this.ref= ref; 
	}
	public void setMinOccours(String minOcc){ this.minOcc = minOcc;}
	public String getMinOccoursString(){return this.minOcc;}
	/**
	 * Same rules as in MgsDeclNode: null, empty or non-numeric text gives 1, while "5" gives 5.
	 */
	public int getMinOccours(){
		if(this.minOcc == null || this.minOcc == ""){
			return 1;
		}
		int num = 1;
		try{ num = Integer.parseInt(this.minOcc);
		}catch(NumberFormatException e){}
		
		return num;
	}
	public void setMaxOccours(String maxOcc){ this.maxOcc = maxOcc;}

	public String getMaxOccoursString(){return this.maxOcc;}
	/**
	 * "unbounded" returns XSD_MAXOCCURS; any other text is parsed, with 1 as the fallback.
	 */
	public int getMaxOccours(){
		if(this.maxOcc == null || this.maxOcc == ""){
			return 1;
		}else if(maxOcc.equals("unbounded")){
                        return XSD_MAXOCCURS;
                }
		int num = 1;
		try{ num = Integer.parseInt(this.maxOcc);
		}catch(NumberFormatException e){}
		
		return num;
	}

	public String getName(){
		if(ref != null){
                        return ref.toString();
		}
		return this.name;
	}
	public String getRefName(){
		if(ref != null){
			return ref.toString();
		}
		return null;
	}

	public XsdTypeRef getRef(){ return this.ref;	}
	public boolean isRef(){
		if(ref != null) return true;
		return false;
	}
	public XsdChildren getChildren(){ return this.children; }
	public void setChildren(XsdChildren children){this.children = children;}
	public boolean hasChildren(){
		if(this.children != null){
			Vector   childList = children.getChildrenList();
			if(childList.size() > 0){	
				return true;
			}
			else return false;
		}
		else return false;
	}
	public int getNodeType(){
		return XSD_MODELGRP_DECL;
	}
	public String getNodeName(){
		return getName();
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
                return "Group";
        }

	public String getXML(){
		StringBuffer  sb = new StringBuffer();
		String prefix = "";
		if(xsd != null){ prefix = xsd.getSchemaPrefix(true); }

		String name = getNodeName();
		String typeRefName = "";
		if(ref != null ){
			sb.append("<" + prefix + "group ref=\"");
			typeRefName = ref.toString();
			// When both this schema and the referenced one are known, getTyperefNameAdditionPrefix
			// rewrites the reference name using the namespace of the referenced schema. Otherwise
			// the plain ref text is written.
			XSDDecl tmpxsd = ref.getXsdDecl();
			if(tmpxsd != null && xsd != null ){
				typeRefName = xsd.getTyperefNameAdditionPrefix( 
					tmpxsd.getNameSpace(), ref.toString() );
			}
			sb.append(typeRefName);
			sb.append("\"");
		
			if( minOcc != null ){ sb.append(" minOccurs=\"" + minOcc + "\""); }
			if( maxOcc != null ){ sb.append(" maxOccurs=\"" + maxOcc + "\""); }
		}else{
			// The named form writes no minOccurs or maxOccurs, even if they were set.
			sb.append("<" + prefix + "group name=\"");
			sb.append(name);
			sb.append("\" ");
		}
                if(hasChildren()){
			sb.append(">\n");
			Vector   childList = children.getChildrenList();
			int n = childList.size();
			for(int i=0 ; i<n ; i++){
				XsdDeclNode node = (XsdDeclNode)childList.elementAt(i);
				sb.append( node.toString() );
			}
			sb.append("</" + prefix + "group>\n");
                }else{
                        sb.append("/>\n");
		}
		return sb.toString();
	}

	/**
	 * Recurses through compositor children so that their elements and groups land directly in the
	 * caller's list. Groups are added as single entries and are not expanded.
	 */
	public void getChildElement( Vector elelist, XsdChildren child ){
		if(child == null){
			return;
		}
		Vector  childlist = child.getChildrenList();
		if(childlist.size() == 0){    return;                 }

		int n = childlist.size();
		for(int i=0 ; i<n ; i++){
			XsdDeclNode cp = (XsdDeclNode)childlist.elementAt(i);
			if( cp.getNodeType() == XSD_MGS_DECL ){
				MgsDeclNode mg = (MgsDeclNode)cp;
				XsdChildren mgchild = mg.getChildren();
				getChildElement( elelist, mgchild );
			}else if( cp.getNodeType() == XSD_ELEMENT_DECL ){
				XsdElementDeclNode el = (XsdElementDeclNode)cp;
				elelist.add( cp );
			}else if( cp.getNodeType() == XSD_MODELGRP_DECL ){
				ModelGroupNode g = (ModelGroupNode)cp;
				elelist.add( cp );
			}
		}
	}
	public boolean containsTag( String name ){

		Vector childlist = null;
		// For a reference, the search runs over the children of the referenced declaration, so a
		// reference shares its content with the definition it points to.
		if(ref != null){
			XsdDeclNode refnode = ref.getDeclNode();
			XsdChildren refChildren = refnode.getChildren();
			if( refChildren == null) return false;
                	childlist = refChildren.getChildrenList();
		}else{
			if(children == null){ return false; }
                	childlist = children.getChildrenList();
		}
		if(childlist == null){  return false;   }
		if(childlist.size() == 0){	return false; }
		int n = childlist.size();

		for(int i=0 ; i<n ; i++){
			XsdDeclNode cp = (XsdDeclNode)childlist.elementAt(i);
			if( cp.getNodeType() == XSD_MGS_DECL ){
				MgsDeclNode mg = (MgsDeclNode)cp;
				if( mg.containsTag( name )) return true;
			}else if( cp.getNodeType() == XSD_ELEMENT_DECL ){
				XsdElementDeclNode el = (XsdElementDeclNode)cp;

				if( name.equals( el.getName() ) ) return true;
				XsdDeclNode elenode = el.getSubElementDecl( name );
				if( elenode != null ) return true;

			}else if( cp.getNodeType() == XSD_MODELGRP_DECL ){
				ModelGroupNode gr = (ModelGroupNode)cp;
				if( gr.containsTag( name )) return true;
			}
		}
		return false;
	}

	
	/**
	 * Returns the model code of the first compositor child. The result is 0 both when there is no
	 * compositor child and when that compositor is a sequence.
	 */
	public int getChildMgs(){
                if(children == null){   return 0; }
                Vector  childlist = children.getChildrenList();
                if(childlist.size() == 0){    return 0;                 }

                int n = childlist.size();
                for(int i=0 ; i<n ; i++){
                        XsdDeclNode cp = (XsdDeclNode)childlist.elementAt(i);
                        if( cp.getNodeType() == XSD_MGS_DECL ){
                                MgsDeclNode mg = (MgsDeclNode)cp;
				return mg.getModel();
                        }
                }
		return 0;
	}

}
