/*
 * Represents one XML Schema identity constraint (unique, key or keyref) as a node in the schema
 * declaration tree and serializes it back to XSD text. The int type code selects the element name
 * through getTypeName. getXML then builds the tag from the schema prefix of the owning XSDDecl,
 * the name, a refer attribute for keyref only, and the serialized children. Node kind, parent link
 * and owner follow the shared XsdDeclNode contract, and this node reports no data type and no
 * owner.
 */
package com.belratia.jxp.xsd;

import com.belratia.common.lang.DataTypeDecl;

import java.util.Vector;

public class IdentityConstraintNode implements IdentityConstraint{

	String name = null;
	int type;
	String refer = null;
	XsdChildren            children = null;
	XsdDeclNode            parent = null;

	XSDDecl xsd = null;

	public IdentityConstraintNode( XSDDecl xsd, String name, int type){
		this.xsd = xsd;
		this.name = name;
		this.type = type;
	}

	public void setName(String name){
		this.name = name;
	}
	public String getName(){
		return this.name;
	}
	public void setType(int type){
		this.type = type;
	}
	public int getType(){
		return this.type;
	}
	public void setRefer(String refer){
		this.refer = refer;
	}
	public String getRefer(){
		return this.refer;
	}
	public XsdChildren getChildren(){
		return this.children;
	}
	public void setChildren(XsdChildren children){
		this.children = children;
	}

	/**
	 * True whenever a children holder is set, even if its list is empty. In that case getXML
	 * writes an open and a close tag with nothing between them, not a self-closing tag.
	 */
	public boolean hasChildren(){
                if(children != null){
                        return true;
                }else
                        return false;
        }

	public int getNodeType(){
		return XSD_IDENTITY_DECL;
	}

	public String getNodeName(){
		return getTypeName();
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

	// 0 = unique, 1 = key, 2 = keyref
	private String getTypeName(){
		// A type code other than the three known values gives an empty string, which getXML then
		// uses as the element name.
		if(this.type == UNIQUE){
			return "unique";	
                }else if(this.type == KEY){
			return "key";	
                }else if(this.type == KEYREF){
			return "keyref";	
                }else
			return "";
	}

	public String toString() {
		return getXML();
	}
	public String getNodeTypeName(){
                return "IdentityConstraint";
        }

	public String getXML(){
		StringBuffer  sb = new StringBuffer();
		String prefix = "";
		if(xsd != null){ prefix = xsd.getSchemaPrefix(true); }
		sb.append("<" + prefix + getTypeName());
		if(name != null){
			sb.append(" name=\"");
			sb.append(name);
			sb.append("\"");
		}
		// refer is written only for KEYREF, so a refer set on a unique or key node is kept but
		// never serialized.
		if( refer != null && this.type == KEYREF ){
			sb.append(" refer=\"");
			sb.append(refer);
			sb.append("\"");
		}

                if(hasChildren()){
			sb.append(">\n");
			Vector   childList = children.getChildrenList();
			int n = childList.size();
			for(int i=0 ; i<n ; i++){
				XsdDeclNode node = (XsdDeclNode)childList.elementAt(i);
				sb.append( node.toString() );
			}
			sb.append("</" + prefix + getTypeName() + ">\n");
                }else{
                        sb.append("/>\n");
		}
		return sb.toString();
	}
}
