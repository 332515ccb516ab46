/*
 * Holds the editable state of an attribute declaration node in the schema tree: its type and
 * reference, its use with a default or fixed value, its form, an optional data type declaration,
 * the owning element name and an entity flag. Values come either from an XsdAttDef or from a name,
 * and setters replace them one at a time. The same object also picks the node's icon and decides
 * where the node may be moved among its siblings.
 */
package com.belratia.jxp.vxsd;

import com.belratia.common.gui.ImageLoader;
import com.belratia.common.lang.DataTypeDecl;
import com.belratia.jxp.xsd.XSDDecl;
import com.belratia.jxp.xsd.XsdAttDef;
import com.belratia.jxp.xsd.XsdAttDefault;
import com.belratia.jxp.xsd.XsdAttDefaultImpl;
import com.belratia.jxp.xsd.XsdDeclNode;
import com.belratia.jxp.xsd.XsdTypeRef;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 *
 * The object is data of attribute node.
 *
 */
public class XsdAttDefDeclNodeData extends XDeclNodeData
{
	protected XsdTypeRef attType = null;
	protected XsdAttDefault attDefault = null;
	protected XsdTypeRef ref = null; 
  String elementname=null;
  protected String form;

  DataTypeDecl dtDecl = null;

  /**
   * When true, the node name doubles as the entity name and setEntityName may change it; when
   * false, setEntityName does nothing.
   */
  boolean isEntityRef;

  public void setEntityRef(boolean b){ isEntityRef = b; }
  public boolean isEntityRef(){ return isEntityRef; }

  public String getEntityName(){ return nodename; }
  public void setEntityName(String name) { if( isEntityRef ){ nodename = name; } }

	/** 
	 * Constructor for this class.
   * @param decl a attribute definition
   */
	public XsdAttDefDeclNodeData( XsdAttDef decl )
	{
		super( XSD_ATTDEF_DECL, decl.getName() );
		ref = decl.getRef();
		attType = decl.getAttType();
		attDefault = decl.getAttDefault();
		form = decl.getForm();
    isEntityRef = decl.isEntityRef();

    dtDecl = decl.getDataTypeDecl();
	}
	
	/** 
	 * Constructor for this class.
   * @param attname a attribute name
   * @param attType a attribute type
   */
	public XsdAttDefDeclNodeData( String attname, XsdTypeRef attType )
	{
		// Leaves attDefault null, unlike the constructors that take only names, which start with a
		// required use.
		super( XSD_ATTDEF_DECL, attname );
		this.attType = attType;
		this.attDefault = null;

    dtDecl = null;
	}
	
	/** 
	 * Constructor for this class.
   * @param attname attribute name
   */
	public XsdAttDefDeclNodeData( String attname )
	{
		super( XSD_ATTDEF_DECL, attname );
		this.attDefault = 
			new XsdAttDefaultImpl( XsdAttDefault.REQUIRED, null, null );
    dtDecl = null;
	}
	
  public XsdAttDefDeclNodeData( String element, String attname, boolean isentity)
  {
    super( XSD_ATTDEF_DECL , attname );
    elementname=element;
    this.attDefault =
      new XsdAttDefaultImpl( XsdAttDefault.REQUIRED, null, null );
    dtDecl = null;

    isEntityRef = isentity;
  }

  /**
   * Built through the name-only constructor, whose required default is then replaced by this
   * object's default. ref, attType and attDefault are shared with the copy; only dtDecl is cloned,
   * so the copy gets its own data type declaration.
   */
  public Object clone(){
    XsdAttDefDeclNodeData att = new XsdAttDefDeclNodeData( nodename );
		att.ref = ref;
		att.attType = attType;
		att.attDefault = attDefault;
		att.form = form;
    att.isEntityRef = isEntityRef;

    if( dtDecl != null ){ att.dtDecl = (DataTypeDecl)dtDecl.clone(); }

    return att;
  }
	
	public XsdTypeRef getAttType(){ return attType; }
	public void setAttType(XsdTypeRef attType){ this.attType=attType; }

	public XsdTypeRef getRef(){ return ref; }
	public void setRef( XsdTypeRef ref ){ this.ref=ref; }	
	
	public String getForm(){ return form; }
	public void setForm( String newform ){ this.form=newform; }	
  
  public String getElementName(){ return elementname; }
  public void setElementName(String element){ elementname=element; }

	public XsdAttDefault getAttDefault(){ return attDefault; }
	public void setAttDefault(XsdAttDefault def)
		{ attDefault = def; }
	/**
	 * Maps a kind to a new default. DEFAULT gives optional use with value passed as the second
	 * argument; FIXED gives use NONE with value passed as the third argument; any other kind gives
	 * use NONE with neither. For example, setAttDefault(FIXED, "1") yields use NONE with "1" in
	 * the third argument.
	 */
	public void setAttDefault( int type, String value){
		if( type == XsdAttDefault.DEFAULT )
				attDefault = 
			new XsdAttDefaultImpl( XsdAttDefault.OPTIONAL, value, null );
		else if( type == XsdAttDefault.FIXED )
				attDefault = 
			new XsdAttDefaultImpl( XsdAttDefault.NONE, null, value );
		else
				attDefault = 
			new XsdAttDefaultImpl( XsdAttDefault.NONE, null, null );
	}
  /**
   * Works like the two-argument form, except that DEFAULT keeps the caller's usetype instead of
   * forcing optional; FIXED and any other kind ignore usetype.
   */
  public void setAttDefault( int usetype, int type, String value){
    if( type == XsdAttDefault.DEFAULT )
        attDefault =
      new XsdAttDefaultImpl( usetype, value, null );
    else if( type == XsdAttDefault.FIXED )
        attDefault =
      new XsdAttDefaultImpl( XsdAttDefault.NONE, null, value );
    else
        attDefault =
      new XsdAttDefaultImpl( XsdAttDefault.NONE, null, null );
  }
  /**
   * Sets only the use and drops any default or fixed value.
   */
  public void setAttDefault( int useType ){
        attDefault = 
			new XsdAttDefaultImpl( useType, null, null );
	}

	public String getNameSpapceRefNode() 
	{
		// Both reference lookups return null unless a reference exists and it is a type node.
		if( ref == null )  return null;
		if( !ref.isTypeNode() )  return null;
		return ref.getNamespaceTargetNode();
	}

	public String getNameRefNode() 
	{
		if( ref == null )  return null;
		if( !ref.isTypeNode() )  return null;
		return ref.toString();
	}

  public DataTypeDecl getDataTypeDecl(){ return dtDecl; }
  public void setDataTypeDecl(DataTypeDecl dtDecl){ this.dtDecl=dtDecl; }

  public ImageIcon getImageIcon() 
  {
	  if( ref != null ) {
      return ImageLoader.load("attrref.gif", "AT");
    }
    return ImageLoader.load("attr.gif", "AT");
  }

	public XsdDeclNode getDeclMode( XSDDecl xsd ){ return null; }

  /**
   * Under a schema or attribute group, the attribute may go before any node except one for which
   * isHeaderNode is true. Under a complex type or derivation, it also may not go before a model
   * group or XSD_MGS_DECL node. Under any other parent the move is allowed.
   */
  protected boolean canMoveToBefore
		( DefaultMutableTreeNode parentNode, DefaultMutableTreeNode selectedNode )
	{
    XDeclNodeData parent = (XDeclNodeData)parentNode.getUserObject();
    int parentType = parent.getNodeType();
    if( parentType == XSD_SCHEMA_DECL || 
          parentType == XSD_ATTRGRP_DECL ){
      int upNodeType = getUpNodeType(parentNode,selectedNode);
      return !isHeaderNode(upNodeType);
    }
		else if( parentType == XSD_COMPLEXTYPE_DECL || 
					parentType == XSD_DERIVATION_DECL ){
			int upNodeType = getUpNodeType(parentNode,selectedNode);
			return !( isHeaderNode(upNodeType) || 
				upNodeType==XSD_MODELGRP_DECL || 
				upNodeType==XSD_MGS_DECL );
		}
    else return true;
	}

  protected boolean canMoveToAfter
    ( DefaultMutableTreeNode parentNode, DefaultMutableTreeNode selectedNode )
  {
	  // Moving after a node is refused only when the following node is an XSD_ANYATTR_DECL,
	  // whatever the parent.
	  int downNodeType = getDownNodeType(parentNode,selectedNode);
		return ( downNodeType != XSD_ANYATTR_DECL );
  }
}
