/*
 * Models an XSD union declaration and writes it back out as schema text. It keeps a vector of
 * member type references, an optional children holder, a parent link and the schema declaration
 * that supplies the namespace prefix. getXML, which toString also uses, emits a union element
 * whose memberTypes attribute joins the member names with spaces. It then either nests each
 * child's toString output or closes the element with />.
 */
package com.belratia.jxp.xsd;

import com.belratia.common.lang.DataTypeDecl;

import java.util.Vector;

public class XsdUnionNode implements XsdUnion
{
	Vector memberType = null;
	XsdChildren 	children = null;
	XsdDeclNode		parent = null;
	XSDDecl xsd = null;
	
	public XsdUnionNode( XSDDecl xsd, Vector memberType )
	{
		this.xsd = xsd;
		this.memberType = memberType;
	}

	public XsdUnionNode( XSDDecl xsd )
	{
		this.xsd = xsd;
		this.memberType = null;
	}
	
	public String getName()
	{
		return getNodeTypeName();
	}

//	------------------------------------------------------------
//	Methods
//	
//	Get member types.
//	@return member types
	public Vector getMemberTypeVector()
	{
		return this.memberType;
	}

//	Get member type size.
//	@return memberType size
	public int getMemberTypeSize()
	{
		// Expects the vector from the two-argument constructor; the one-argument constructor
		// leaves it null.
		return this.memberType.size();
	}

//	Get specified member type.
//	@return member type specified by index
	public XsdTypeRef getMemberType( int index )
	{
		// An empty vector yields null instead of an index error; on a non-empty vector the index
		// must lie in 0..size-1.
		if( memberType.size() == 0 )
			return null;
		else
			return (XsdTypeRef) memberType.elementAt( index );
	}

//	------------------------------------------------------------
//	Children
//
	public XsdChildren getChildren()
	{
		return children;
	}
	

	public void setChildren( XsdChildren children )
	{
		this.children = children;
	}
		
	public boolean hasChildren()
	{
		// True only when a children holder is set and its list has at least one entry; a holder
		// with an empty list counts as no children.
		if( children != null )
		{
			Vector childList = children.getChildrenList();
			if( childList.size() > 0 ) 
				return true;
			else
				return false; 
		}
		return false;
	} 

	public int getNodeType()
	{
		return XSD_UNION_DECL;
	}

	public String getNodeName()
	{
		return getName();
	}

	public DataTypeDecl getDataTypeDecl()
	{
		return null;
	}

//	================================================================
//	Parent
//

	public XsdDeclNode getParentDecl()
	{
		return parent;
	}
	
	
	public void setParentDecl( XsdDeclNode node )
	{
		this.parent = node;
	}
	
	
	public XsdDeclNode getOwner()
	{
		return null;
	}

//	---------------------------------------------------------------
//	toString
//
	
	public String toString()
	{
		return getXML();
	}


	public String getNodeTypeName()
	{
		return "union";
	}

	public String getXML()
	{
		StringBuffer sb = new StringBuffer();

		String prefix = "";
		if( xsd != null )
		{
			// The prefix stays empty when no schema declaration was given, which gives a bare
			// union tag.
			prefix = xsd.getSchemaPrefix(true);
		}

		getNodeName();

		String typeRefName = "";
		XsdTypeRef typeRef = null;

		XSDDecl tmpxsd = null;

		if( memberType != null && memberType.size() > 0 )
		{
			sb.append("<" +prefix + "union memberTypes=\"" );
			for( int i = 0; i < memberType.size( ); i++ )
			{
				typeRef = (XsdTypeRef) memberType.elementAt( i );

				if( typeRef != null )
				{
					typeRefName = typeRef.toString();
					tmpxsd = typeRef.getXsdDecl();

					// When both this node and the referenced type know their schema, the name is
					// rebuilt from the referenced schema's namespace so that it carries the
					// matching prefix; otherwise the reference's own toString is used.
					if( tmpxsd != null && xsd != null )
					{
						typeRefName = xsd.getTyperefNameAdditionPrefix( tmpxsd.getNameSpace(), typeRef.toString() );
					}

					if( i > 0 ) sb.append( " " );
					sb.append( typeRefName );
				}
			}
			sb.append("\"");
		}
		else
			sb.append("<" +prefix + "union" );

 		// Example: with prefix p, members A and B and no children, the result is <punion
 		// memberTypes="A B"/> plus a newline; with children, the opening tag ends in > and a
 		// closing </punion> follows them.
 		if( hasChildren() )
		{
			sb.append(">\n");
			
			Vector childList = children.getChildrenList();
			int n = childList.size();
			XsdDeclNode node = null;
			for( int i = 0; i < n; i++ )
			{
				node = (XsdDeclNode) childList.elementAt( i ); 
				sb.append( node.toString() );
			}
			sb.append("</" +prefix + "union>\n");
		}
		else
		{
			
			sb.append( "/>\n");
		}		

		return sb.toString();
	}


}
