/*
 * Tree data for a facet node: nodetype is always XSD_FACET_DECL, and the facet kind, value and
 * fixed strings sit in their own fields rather than in nodevalue. setType keeps the node name in
 * step with the kind. canMoveToBefore stops a facet from moving up past an annotation or simple
 * type sibling.
 */
package com.belratia.jxp.vxsd;

import com.belratia.common.gui.ImageLoader;
import com.belratia.jxp.xsd.XsdFacet;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

// CLASS XSDFacetNodeData 
public class XSDFacetNodeData extends XDeclNodeData {

	/**
	 * An XsdFacet kind constant, separate from the inherited nodetype.
	 */
	protected int type; // facet kind

	protected String value = null;
	protected String fixed = null;


	public XSDFacetNodeData(int type,  String name) {
		super(XDeclNodeData.XSD_FACET_DECL, name);
		this.type = type;
	}

	public XSDFacetNodeData(XsdFacet decl) {
		super(XDeclNodeData.XSD_FACET_DECL, decl.getName());
		this.type = decl.getType();
		this.value = decl.getValue();
		this.fixed = decl.getFixed();
	}

	/**
	 * Builds through the constructor, so the name is copied as is rather than derived again from
	 * the kind.
	 */
	protected Object clone() {
		XSDFacetNodeData fc 
			= new XSDFacetNodeData(getType(), nodename);
		fc.value = getValue();
		fc.fixed = getFixed();
		return fc;
	}

	/**
	 * Sets the facet kind and renames the node to the matching facet name.
	 */
	public void setType(int type) {
		// A kind not in the list below changes the type but keeps the current node name.
		this.type = type;

		if(type == XsdFacet.LENGTH)
			setNodeName("length");
		if(type == XsdFacet.MIN_LENGTH)
			setNodeName("minLength");
		if(type == XsdFacet.MAX_LENGTH)
			setNodeName("maxLength");
		if(type == XsdFacet.PATTERN)
			setNodeName("pattern");
		if(type == XsdFacet.ENUMERATION)
			setNodeName("enumeration");
		if(type == XsdFacet.WHITESPACE)
			setNodeName("whiteSpace");
		if(type == XsdFacet.MAX_INCLUSIVE)
			setNodeName("maxInclusive");
		if(type == XsdFacet.MAX_EXCLUSIVE)
			setNodeName("maxExclusive");
		if(type == XsdFacet.MIN_INCLUSIVE)
			setNodeName("minInclusive");
		if(type == XsdFacet.MIN_EXCLUSIVE)
			setNodeName("minExclusive");
		if(type == XsdFacet.TOTAL_DIGITS)
			setNodeName("totalDigits");
		if(type == XsdFacet.FRACTION_DIGITS)
			setNodeName("fractionDigits");
	}

	public int getType() {
		return type;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setFixed(String fixed) {
		this.fixed = fixed;
	}

	public String getFixed() {
		return fixed;
	}

	/**
	 * Every facet kind shows the same icon.
	 */
	public ImageIcon getImageIcon() {
		return ImageLoader.load("facet.gif", "SEQ");
	}

	//---------------------------------------------------------
	protected boolean canMoveToBefore(DefaultMutableTreeNode parentNode,
								DefaultMutableTreeNode selectedNode) {
		// Reached only when neither the parent nor the sibling above is a comment or processing
		// instruction; a facet directly below an annotation or simple type may not move above it.
		int upNodeType = getUpNodeType(parentNode, selectedNode);
		return !(upNodeType == XDeclNodeData.XSD_ANNOTATION_DECL
				|| upNodeType == XDeclNodeData.XSD_SIMPLETYPE_DECL);
	}

}
