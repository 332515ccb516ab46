/*
 * Holds the data behind each node of a Swing tree that shows an XML schema: an integer type code,
 * a name and an optional value object. Static lookups turn a type code into a display name from
 * DECLNAMES, a localized description from XSDEditorPanel's message catalog, and an icon.
 * canMoveToUp and canMoveToDown read the XDeclNodeData user objects of the parent and of the
 * neighbouring sibling. They allow the move at once when either is a comment or processing
 * instruction, and otherwise defer to canMoveToBefore or canMoveToAfter, which allow every move
 * here and which subclasses override.
 */
package com.belratia.jxp.vxsd;

import com.belratia.common.gui.ImageLoader;
import com.belratia.common.lang.DataTypeDecl;
import com.belratia.common.lang.MessageCatalog;
import com.belratia.jxp.xsd.XsdDeclNode;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

// CLASS XDeclNodeData 
public class XDeclNodeData {
	
	// Data types 
	public static final int XSD_NAME		= 80;

	public static final int XSD_TYPE		= 81;

	public static final int XSD_BASE		= 82;

	// Contents types 
	public static final int XSD_DECL		= 72;
	/**
	 * Only getImageIcon handles this code; getNodeTypeName and getNodeTypeNameDes both return ""
	 * for it.
	 */
	public static final int XSD_SCHEMA_DECL		= 71;
	public static final int XSD_ELEMENT_DECL	= 50;
	public static final int XSD_COMPLEXTYPE_DECL	= 52;
	public static final int XSD_MGS_DECL		= 54;
	public static final int XSD_ATTRGRP_DECL	= 57;

	public static final int XSD_ATTDEF_DECL		= 55;
	public static final int XSD_MODELGRP_DECL	= 56;

	public static final int XSD_SIMPLETYPE_DECL	= 53;
	public static final int XSD_INCLUDE_DECL	= 69;
	public static final int XSD_IMPORT_DECL		= 68;

	public static final int XSD_DERIVATION_DECL	= 62;
	public static final int XSD_FACET_DECL		= 65;

	public static final int XSD_CONTENTMODEL_DECL	= 58;
	public static final int XSD_IDENTITY_DECL	= 59;
	public static final int XSD_LIST_DECL		= 64;
	public static final int XSD_UNION_DECL		= 63;
	public static final int XSD_SELECTOR_DECL	= 60;

	public static final int XSD_ANYATTR_DECL	= 70;
	public static final int XSD_ANNOTATION_DECL	= 66;
	public static final int XSD_APPDOC_DECL		= 67;

	public static final int XSD_DATATYPE_DECL	= 74;

	// Other types 
	public static final int XSD_COMMENT		= 8;
	public static final int XSD_NOTATION_DECL	= 12;
	public static final int XSD_PROCESSING_INSTRUCTION = 7;

	/**
	 * getNodeTypeName picks entries by position, not by type code, so reordering this array
	 * changes the names shown; "ContentModel" appears at index 3 (used for XSD_MGS_DECL) and again
	 * at index 9 (used for XSD_CONTENTMODEL_DECL).
	 */
	public static final String[] DECLNAMES = {
		"Element",
		"Attribute",
		"ComplexType",
		"ContentModel",
		"AttributeGroup",
		"Group",
		"SimpleType",
		"Derivation",
		"Facet",
		"ContentModel",
		"include",
		"import",
		"list",
		"union",
		"unique_key",
		"selector_field",
		"Notation",
		"PIDecl",
		"Comment",
		"appinfo/documentation",
		"annotation",
		"Block",
		"Field",
		"DataFormat",
		""		
	};

	/**
	 * May be null; getNodeName maps null to "" but toString returns it unchanged.
	 */
	protected String nodename ;
	protected int nodetype ;

	/**
	 * Maps a type code to its DECLNAMES entry, e.g. XSD_MGS_DECL (54) returns DECLNAMES[3],
	 * "ContentModel"; codes with no case, such as XSD_DECL, XSD_SCHEMA_DECL, XSD_ANYATTR_DECL or
	 * XSD_DATATYPE_DECL, return "".
	 */
	public static final String getNodeTypeName(int nodetype) {
		switch(nodetype) {
			case XSD_PROCESSING_INSTRUCTION:
				return DECLNAMES[17];
			case XSD_COMMENT:
				return DECLNAMES[18];
			case XSD_NOTATION_DECL:
				return DECLNAMES[16];
			case XSD_ELEMENT_DECL:
				return DECLNAMES[0];
			case XSD_COMPLEXTYPE_DECL:
				return DECLNAMES[2];
			case XSD_SIMPLETYPE_DECL:
				return DECLNAMES[6];
			case XSD_MGS_DECL:
				return DECLNAMES[3];
			case XSD_MODELGRP_DECL:
				return DECLNAMES[5];
			case XSD_ATTRGRP_DECL:
				return DECLNAMES[4];
			case XSD_ATTDEF_DECL:
				return DECLNAMES[1];
			case XSD_CONTENTMODEL_DECL:
				return DECLNAMES[9];
			case XSD_IDENTITY_DECL:
				return DECLNAMES[14];
			case XSD_SELECTOR_DECL:
				return DECLNAMES[15];
			case XSD_DERIVATION_DECL:
				return DECLNAMES[7];
			case XSD_UNION_DECL:
				return DECLNAMES[13];
			case XSD_LIST_DECL:
				return DECLNAMES[12];
			case XSD_INCLUDE_DECL:
				return DECLNAMES[10];
			case XSD_IMPORT_DECL:
				return DECLNAMES[11];
			case XSD_FACET_DECL:
				return DECLNAMES[8];
			case XSD_ANNOTATION_DECL:
				return DECLNAMES[20];
			case XSD_APPDOC_DECL:
				return DECLNAMES[19];
		}
		return "";
	}

	/**
	 * Covers fewer codes than getNodeTypeName: identity, selector, list, union, include and import
	 * fall through and return "" even though they have names there.
	 */
	public static final String getNodeTypeNameDes(int nodetype) {
		// XSDEditorPanel.msgCatalog must be set before this is called, or any matched case throws
		// NullPointerException.
		final MessageCatalog ctl = XSDEditorPanel.msgCatalog;

		switch(nodetype) {
		case XSD_PROCESSING_INSTRUCTION:
			return ctl.getMessage("DECL_PI");
		case XSD_COMMENT:
			return ctl.getMessage("DECL_COMMENT");
		case XSD_NOTATION_DECL:
			return ctl.getMessage("DECL_NOTATION");
		case XSD_ELEMENT_DECL:
			return ctl.getMessage("DECL_ELEM");
		case XSD_COMPLEXTYPE_DECL:
			return ctl.getMessage("DECL_COMPLEX");
		case XSD_SIMPLETYPE_DECL:
			return ctl.getMessage("DECL_SIMPLE");
		case XSD_MGS_DECL:
			return ctl.getMessage("DECL_MGS");
		case XSD_MODELGRP_DECL:
			return ctl.getMessage("DECL_MODELGRP");
		case XSD_ATTRGRP_DECL:
			return ctl.getMessage("DECL_ATTRGRP");
		case XSD_ATTDEF_DECL:
			return ctl.getMessage("DECL_ATTR");
		case XSD_CONTENTMODEL_DECL:
			return ctl.getMessage("DECL_SIMPLE");
		case XSD_DERIVATION_DECL:
			return ctl.getMessage("DECL_SIMPLE");
		case XSD_FACET_DECL:
			return ctl.getMessage("DECL_SIMPLE");
		case XSD_ANNOTATION_DECL:
			return ctl.getMessage("DECL_ANNOTATION");
		case XSD_APPDOC_DECL:
			return ctl.getMessage("DECL_APPINFO");
		}
		return "";
	}

	/**
	 * Payload that depends on the node kind; XSDDeclNodeData keeps its Properties list here.
	 */
	protected Object nodevalue = null ;

	/**
	 * Leaves nodename null and nodetype 0, a code that matches none of the constants above, so the
	 * icon falls to the folder default.
	 */
	XDeclNodeData() {
		// empty 
	}

	/**
	 * Constractor
	 */
	public XDeclNodeData(int nodetype, String nodename) {
		this(nodetype, nodename, null);
	}

	/**
	 * Constractor
	 */
	public XDeclNodeData(int nodetype, String nodename, Object nodevalue) {
		this.nodename = nodename ;
		this.nodetype = nodetype ;
		this.nodevalue = nodevalue ;
	}

	//==========================================================
	// Property methods 
	//==========================================================

	public XsdDeclNode getDeclMode() { return null; }

	public int getNodeType() { return this.nodetype; }
	public String getNodeTypeNameDes() { return getNodeTypeNameDes(this.nodetype); }
	public String getNodeTypeName() { return getNodeTypeName(this.nodetype); }

	/**
	 * Returns "" for a null name so callers can call equals on the result, as
	 * XSDDeclPanel.nameChanged does.
	 */
	public String getNodeName() {
		if (this.nodename == null) return "" ;
		return this.nodename;
	}
	public void setNodeName(String nodename) {
		this.nodename = nodename;
	}
	public Object getNodeValue() { return this.nodevalue; }
	public void setNodeValue(Object value) {
		this.nodevalue = value;
	}

	public DataTypeDecl getDataTypeDecl() { return null; }
	public void setDataTypeDecl(DataTypeDecl dtDecl) { }

	/**
	 * JTree's default renderer uses toString for the node label, so this raw field, which may be
	 * null, is what the tree displays.
	 */
	public String toString() { return nodename ; }
	public boolean hasDataFromat() { return false; }

	/**
	 * Several kinds share an image (element.gif or attr.gif); any code not listed, such as
	 * XSD_DECL, identity, list or union, gets folder.gif.
	 */
	public ImageIcon getImageIcon() {
		switch(nodetype) {
		case XSD_ELEMENT_DECL:
			return ImageLoader.load("element.gif", "EL");
		case XSD_COMPLEXTYPE_DECL:
			return ImageLoader.load("element.gif", "EL");
		case XSD_SIMPLETYPE_DECL:
			return ImageLoader.load("attr.gif", "AT");
		case XSD_MGS_DECL:
			return ImageLoader.load("element.gif", "EL");
		case XSD_ATTDEF_DECL:
			return ImageLoader.load("attr.gif", "AT");
		case XSD_MODELGRP_DECL:
			return ImageLoader.load("element.gif", "EL");
		case XSD_ATTRGRP_DECL:
			return ImageLoader.load("element.gif", "EL");
		case XSD_CONTENTMODEL_DECL:
			return ImageLoader.load("derivation.gif", "AT");
		case XSD_DERIVATION_DECL:
			return ImageLoader.load("derivation.gif", "AT");
		case XSD_FACET_DECL:
			return ImageLoader.load("facet.gif", "AT");
		case XSD_ANNOTATION_DECL:
			return ImageLoader.load("annotation.gif", "ANNOTATION");
		case XSD_APPDOC_DECL:
			return ImageLoader.load("appinfo.gif", "APPDOC");			
		case XSD_SCHEMA_DECL:
			return ImageLoader.load("elementgr.gif", "EL");
		case XSD_PROCESSING_INSTRUCTION:
			return ImageLoader.load("pi.gif", "PI");			
		case XSD_COMMENT:
			return ImageLoader.load("comment.gif", "COMMENT");
		case XSD_NOTATION_DECL:
			return ImageLoader.load("notation.gif", "NOTATION");
		default:
			return ImageLoader.load("folder.gif", "Folder");				
		}
	}

	/**
	 * The copy holds the same nodevalue reference as this node, so a mutable value object ends up
	 * shared between the two nodes.
	 */
	protected Object clone() {
		return new XDeclNodeData(nodetype, nodename, nodevalue);
	}

	/**
	 * parentNode's user object must be an XDeclNodeData or the cast throws; a comment or
	 * processing-instruction parent allows any move.
	 */
	public boolean canMoveToUp(DefaultMutableTreeNode parentNode,
								DefaultMutableTreeNode selectedNode) {
		XDeclNodeData parent = (XDeclNodeData)parentNode.getUserObject();
		int type = parent.getNodeType();
		if(type == XDeclNodeData.XSD_COMMENT
				|| type == XDeclNodeData.XSD_PROCESSING_INSTRUCTION) {
			// Move to Up 
			return true;
		}
		// getChildBefore returns null for the first child, so selectedNode must not be first or
		// the next line throws NullPointerException.
		DefaultMutableTreeNode upNode = (DefaultMutableTreeNode)parentNode.getChildBefore(selectedNode);
		int upNodeType = ((XDeclNodeData)upNode.getUserObject()).getNodeType();
		if(upNodeType == XDeclNodeData.XSD_COMMENT
				|| upNodeType == XDeclNodeData.XSD_PROCESSING_INSTRUCTION) {
			// Move to Up 
			return true;
		}
		// Neither the parent nor the sibling above is a comment or processing instruction, so the
		// node kind decides through the overridable hook.
		return canMoveToBefore(parentNode, selectedNode);
	}

	/**
	 * Same precondition as canMoveToUp: currentNode must have a sibling before it.
	 */
	protected int getUpNodeType(DefaultMutableTreeNode parentNode,
								DefaultMutableTreeNode currentNode) {
		DefaultMutableTreeNode upNode = (DefaultMutableTreeNode)parentNode.getChildBefore(currentNode);
		return ((XDeclNodeData)upNode.getUserObject()).getNodeType();
	}

	protected boolean canMoveToBefore(DefaultMutableTreeNode parentNode,
									DefaultMutableTreeNode selectedNode) {
		return true;
	}

	/**
	 * Mirror of canMoveToUp; getChildAfter returns null for the last child, so selectedNode must
	 * not be last.
	 */
	public boolean canMoveToDown(DefaultMutableTreeNode parentNode, DefaultMutableTreeNode selectedNode) {
		XDeclNodeData parent = (XDeclNodeData)parentNode.getUserObject();
		int type = parent.getNodeType();
		if(type == XDeclNodeData.XSD_COMMENT
				|| type == XDeclNodeData.XSD_PROCESSING_INSTRUCTION) {
			// Move to Down 
			return true;
		}
		//取得
		DefaultMutableTreeNode downNode = (DefaultMutableTreeNode)parentNode.getChildAfter(selectedNode);
		int downNodeType = ((XDeclNodeData)downNode.getUserObject()).getNodeType();
		if(downNodeType == XDeclNodeData.XSD_COMMENT
				|| downNodeType == XDeclNodeData.XSD_PROCESSING_INSTRUCTION) {
			// Move to Down 
			return true;
		}
		// The node kind decides through the overridable hook.
		return canMoveToAfter(parentNode, selectedNode);
	}

	protected boolean canMoveToAfter(DefaultMutableTreeNode parentNode,
						DefaultMutableTreeNode selectedNode) {
		return true;
	}

	/**
	 * Same precondition as canMoveToDown: currentNode must have a sibling after it.
	 */
	protected int getDownNodeType(DefaultMutableTreeNode parentNode,
								DefaultMutableTreeNode currentNode) {
		DefaultMutableTreeNode downNode = (DefaultMutableTreeNode)parentNode.getChildAfter(currentNode);
		return ((XDeclNodeData)downNode.getUserObject()).getNodeType();
	}

	/**
	 * True only for the include (69), import (68) and annotation (66) codes.
	 */
	protected boolean isHeaderNode(int nodeType) {
		return nodeType == XDeclNodeData.XSD_INCLUDE_DECL
				|| nodeType == XDeclNodeData.XSD_IMPORT_DECL
				|| nodeType == XDeclNodeData.XSD_ANNOTATION_DECL ;
	}
}
