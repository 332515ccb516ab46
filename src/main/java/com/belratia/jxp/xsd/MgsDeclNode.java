/*
 * Holds one compositor of a content model (sequence, choice, any or all) in the schema tree. It
 * keeps minOccurs and maxOccurs as the raw strings read from the schema and turns them into ints
 * on demand. containsTag searches the nested content recursively for an element name, while
 * getChildElement gathers only the direct children. getXML writes the compositor tag, adds
 * namespace and processContents only for the any model, and appends the toString output of each
 * child, which for the node classes here is their own XML.
 */
package com.belratia.jxp.xsd;

import java.util.Vector;

/**
 * Element of Mgs Decl.
 */
 public class MgsDeclNode extends AnyAttributeNode implements MgsDecl{
	int     model;  // sequence, choice, any, all
	 String 	        minOcc;
         String 	        maxOcc;

	public MgsDeclNode(XSDDecl xsd, int model){
		super(xsd);
		this.xsd = xsd;
		this.model = model;
	}

	public void setModel( int model ){this.model = model;}
	public int getModel(){return this.model;}
	public void setMinOccours(String minOcc){ this.minOcc = minOcc;}
	/**
	 * A missing bound defaults to 1; text that is not an integer also yields 1, so "3" gives 3 and
	 * "abc" gives 1.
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
	public String getMinOccoursString(){return this.minOcc;}
	public void setMaxOccours(String maxOcc){ this.maxOcc = maxOcc;}

	public String getMaxOccoursString(){return this.maxOcc;}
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
	
	/**
	 * Depth-first search. Nested compositors and groups are searched recursively, and an element
	 * matches either by its own name or through getSubElementDecl. The first hit returns true, and
	 * children of other node kinds are skipped.
	 */
	public boolean containsTag(String name){
		if(children == null){ return false; }
		Vector childlist = children.getChildrenList();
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
	 * Unlike ModelGroupNode.getChildElement, this adds compositors, elements and groups from the
	 * given holder as they are, without descending into them. Results are appended to the list the
	 * caller passes in.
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
				elelist.add( cp );
			}else if( cp.getNodeType() == XSD_ELEMENT_DECL ){
				XsdElementDeclNode el = (XsdElementDeclNode)cp;
				elelist.add( cp );
			}else if( cp.getNodeType() == XSD_MODELGRP_DECL ){
				ModelGroupNode g = (ModelGroupNode)cp;
				elelist.add( cp );
			}
		}
	}

    
	public boolean hasChildren(){
		if(children != null){
			Vector   childList = children.getChildrenList();
			if(childList.size() > 0){	
				return true;
			}
			else return false;
		}
		else return false;
	}

	public int getNodeType(){
		return XSD_MGS_DECL;
	}

	public String getName(){
		return getNodeName();		
	}
	public String getNodeName(){
		if(this.model == MgsDecl.SEQUENCE){
			return this.sequence;	
		}else if(this.model == MgsDecl.CHOICE){
			return this.choice;	
		}
		else if(this.model == MgsDecl.ANY){
			return this.any;	
		} 
		else if(this.model == MgsDecl.ALL){
			return this.all;	
		}
		// Model codes outside the four known values fall back to the capitalized "Sequence".
		return "Sequence";
	}
	public String getNodeTypeName(){
                return "Mgs";
        }

	public String getXML(){
		StringBuffer  sb = new StringBuffer();
		String prefix = "";
		if(xsd != null){ prefix = xsd.getSchemaPrefix(true); }
		String name = getNodeName();
		sb.append("<" + prefix + name);
		if( minOcc != null ){ sb.append(" minOccurs=\"" + minOcc + "\""); }
		if( maxOcc != null ){ sb.append(" maxOccurs=\"" + maxOcc + "\""); }

		if( this.model == MgsDecl.ANY ){
			if(nameSpace != null){ sb.append(" namespace=\"").append(nameSpace).append("\""); }
			if(processContents != null){ sb.append(" processContents=\"").append(processContents).append("\""); }
		}

                if(hasChildren()){
			sb.append(">\n");
			Vector   childList = children.getChildrenList();
			int n = childList.size();
			for(int i=0 ; i<n ; i++){
				XsdDeclNode node = (XsdDeclNode)childList.elementAt(i);
				sb.append( node.toString() );
			}
			sb.append("</" + prefix + name + ">\n");
                }else{
                        sb.append("/>\n");
		}
		return sb.toString();
	}
}
