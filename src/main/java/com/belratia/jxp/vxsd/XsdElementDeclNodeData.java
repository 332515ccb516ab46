/*
 * Carries the data of one element declaration as the user object of a schema tree node. A node is
 * built either from just a name, in which case its content type defaults to MIXED, or by copying
 * every attribute out of an XsdElementDecl, which is also kept so getElementDecl can return it.
 * Attributes such as minOccurs or nillable are held as strings, with null meaning not set. The
 * entity name is stored in the inherited nodevalue, and whether a ref is present decides which
 * icon the tree shows.
 */
package com.belratia.jxp.vxsd;

import com.belratia.common.gui.ImageLoader;
import com.belratia.common.lang.DataTypeDecl;
import com.belratia.jxp.xsd.XsdElementDecl;
import com.belratia.jxp.xsd.XsdTypeRef;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

public class XsdElementDeclNodeData extends XDeclNodeData {

	/**
	 * Set to XsdElementDecl.MIXED by the name constructor, or copied from the declaration by the
	 * other constructor.
	 */
	protected int type;
	protected XsdTypeRef typeAttr;
	protected XsdTypeRef ref;
	protected String minOcc = null;
	protected String maxOcc = null;
	protected String sDefault = null;
	protected String sAbstract = null;
	protected String block = null;
	protected String fixed = null;
	protected String sFinal = null;
	protected String nillable = null;
	protected XsdTypeRef subtitutionGroup = null;
	protected String form = null;
	protected DataTypeDecl dtDecl = null;

	/**
	 * The declaration this node was built from; it stays null for nodes built from a name and for
	 * clones, and getElementDecl returns it.
	 */
	protected XsdElementDecl tmpdecl;


	/**
	 * Defaults to false, and clone carries it over.
	 */
	protected boolean isEntityRef;


	public XsdElementDeclNodeData(String name) {
		super(XSD_ELEMENT_DECL, name);
		type = XsdElementDecl.MIXED;
	}


	/**
	 * Reads every attribute from decl once, at construction, and keeps decl itself in tmpdecl.
	 */
	public XsdElementDeclNodeData(XsdElementDecl decl) {
		super(XSD_ELEMENT_DECL, decl.getName());
		 type = decl.getType();
		 typeAttr = decl.getTypeAttr();
		 ref = decl.getRef();
		 minOcc = decl.getMinOccursString();
		 maxOcc = decl.getMaxOccursString();
		 fixed = decl.getFixed();
		 sDefault = decl.getDefault();
		 sAbstract = decl.getAbstract();
		 block = decl.getBlock();
		 sFinal = decl.getFinal();
		 nillable = decl.getNillable();
		 subtitutionGroup = decl.getSubtitutionGroup();
		 form = decl.getForm();
		 dtDecl = decl.getDataTypeDecl();

		tmpdecl = decl;
	}


	protected Object clone() {
		// Builds the copy through the name constructor and then copies fields one by one, so
		// tmpdecl is not carried over and the copy's getElementDecl returns null. The XsdTypeRef
		// fields are shared with the original.
		XsdElementDeclNodeData el = new XsdElementDeclNodeData(nodename);
		el.type = type;
		el.typeAttr = typeAttr;
		el.ref = ref;
		el.minOcc = minOcc;
		el.maxOcc = maxOcc;
		el.fixed = getFixed();
		el.sDefault = getDefault();
		el.sAbstract = getAbstract();
		el.block = getBlock();
		el.sFinal = getFinal();
		el.nillable = getNillable();
		el.subtitutionGroup = getSubtitutionGroup();
		el.form = form;
		el.isEntityRef = isEntityRef;
		el.nodevalue = nodevalue;
		if (dtDecl != null) {
			// The data type declaration is replaced by its own clone, so changes made through one
			// node's setDataTypeDecl target do not reach the other.
			el.dtDecl = (DataTypeDecl)dtDecl.clone();
		}
		return el;
	}


	public boolean isEntityRef() {
		return isEntityRef;
	}
	public void setEntityRef(boolean b) {
		isEntityRef = b;
	}


	public void setType(int type) {
		this.type = type;
	}
	public int getType() {
		return type;
	}


	public void setTypeAttr(XsdTypeRef typeattribute) {
		typeAttr = typeattribute;
	}
	public XsdTypeRef getTypeAttr() {
		return typeAttr;
	}


	public void setRef(XsdTypeRef ref) {
		this.ref = ref;
	}
	public XsdTypeRef getRef() {
		return ref;
	}


	public void setMinOccurs(String minOcc) {
		this.minOcc = minOcc;
	}
	public String getMinOccurs() {
		return minOcc;
	}


	public void setMaxOccurs(String maxOcc) {
		this.maxOcc = maxOcc;
	}
	public String getMaxOccurs() {
		return maxOcc;
	}


	public void setFixed(String fixed) {
		this.fixed = fixed;
	}
	public String getFixed() {
		return fixed;
	}


	public void setDefault(String sDefault) {
		this.sDefault = sDefault;
	}
	public String getDefault() {
		return sDefault;
	}


	public void setAbstract(String sAbstract) {
		this.sAbstract = sAbstract;
	}
	public String getAbstract() {
		return sAbstract;
	}


	public void setBlock(String block) {
		this.block = block;
	}
	public String getBlock() {
		return block;
	}


	public void setFinal(String sFinal) {
		this.sFinal = sFinal;
	}
	public String getFinal() {
		return sFinal;
	}


	public void setNillable(String nillable) {
		this.nillable = nillable;
	}
	public String getNillable() {
		return nillable;
	}


	public void setSubtitutionGroup(XsdTypeRef subtitutionGroup) {
		this.subtitutionGroup = subtitutionGroup;
	}
	public XsdTypeRef getSubtitutionGroup() {
		return subtitutionGroup;
	}


	public void setForm(String form) {
		this.form = form;
	}
	public String getForm() {
		return form;
	}


	/**
	 * Sets the DataTypeDecl object.
	 *
	 * @param dtDecl the DataTypeDecl object
	 */
	public void setDataTypeDecl(DataTypeDecl dtDecl) {
		this.dtDecl = dtDecl;
	}
	/**
	 * Gets the DataTypeDecl object.
	 *
	 * @return the DataTypeDecl object
	 */
	public DataTypeDecl getDataTypeDecl() {
		return dtDecl;
	}


	public String getNameSpapceRefNode() {
		// Both ref-based getters return null unless a ref exists and isTypeNode reports true.
		if (ref == null) {
			return null;
		}
		if (ref.isTypeNode() == false) {
			return null;
		}
		return ref.getNamespaceTargetNode();
	}


	public String getNameRefNode() {
		if (ref == null) {
			return null;
		}
		if (ref.isTypeNode() == false) {
			return null;
		}
		return ref.toString();
 	}


	public XsdElementDecl getElementDecl() {
		return tmpdecl;
	}


	public ImageIcon getImageIcon() {
		if (ref != null) {
			// A node with a ref gets the element-reference icon, and any other node gets the plain
			// element icon.
			return ImageLoader.load("elementref.gif","EL");
		}
		return ImageLoader.load("element.gif","EL");
	}


	public String getEntityName() {
		// The entity name lives in the inherited nodevalue; the cast throws if nodevalue holds
		// something other than a String.
		return (String)nodevalue;
	}


	public void setEntityName(String name) {
		nodevalue = name;
	}


	/**
	 * Answers whether or not this type of info can be moved to before this node.
	 *
	 * @param parentNode the parent node
	 * @param selectedNode the specified selected child of parent node
	 * @return false if the node above is a header type node
	 */
	protected boolean canMoveToBefore(DefaultMutableTreeNode parentNode,
		DefaultMutableTreeNode selectedNode) {
		// Refuses the move when the node directly above selectedNode is of a header type, as
		// judged by isHeaderNode.
		int upNodeType = getUpNodeType(parentNode, selectedNode);
		return !isHeaderNode(upNodeType);
	}

}
