/*
 * Tree-node data for an import declaration, holding a namespace and a schema location. The schema
 * location doubles as the node's display name, and the movement rules keep the node among the
 * leading include, import and annotation siblings.
 */
package com.belratia.jxp.vxsd;

import com.belratia.common.gui.ImageLoader;
import com.belratia.jxp.xsd.XsdImport;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

public class XsdImportNodeData extends XDeclNodeData {
	protected String	namespace;
	protected String	schemaLocation;

	/**
	 * Only the location is known here, so namespace stays null until setNamespace is called.
	 */
	public XsdImportNodeData(String schemaLocation) {
		super(XSD_IMPORT_DECL, schemaLocation);
		this.schemaLocation = schemaLocation;
	}

	public XsdImportNodeData(XsdImport decl) {
		super(XSD_IMPORT_DECL, decl.getSchemaLocation());
		namespace = decl.getNameSpace();
		schemaLocation = decl.getSchemaLocation();
	}

	/**
	 * Rebuilt from nodename, which setSchemaLocation keeps equal to schemaLocation, and then both
	 * fields are copied over.
	 */
	protected Object clone() {
		XsdImportNodeData im = new XsdImportNodeData(nodename);
		im.namespace = namespace;
		im.schemaLocation = schemaLocation;
		return im;
	} 

	public void setNamespace(String namespace) {this.namespace = namespace;}
	public String getNamespace() {return namespace;}

	/**
	 * The node name is updated together with the location, so the tree label follows the edited
	 * location.
	 */
	public void setSchemaLocation(String schemaLocation) {
		this.schemaLocation = schemaLocation;
		setNodeName(schemaLocation);
	}
	public String getSchemaLocation() {return schemaLocation;}

	public ImageIcon getImageIcon() {
		return ImageLoader.load("import.gif","CM");
	}

	/**
	 * selectedNode must have a sibling before it. The move is allowed only if that sibling is an
	 * include, import or annotation, so an import cannot climb above a declaration of any other
	 * kind.
	 */
	protected boolean canMoveToBefore(DefaultMutableTreeNode parentNode, 
										DefaultMutableTreeNode selectedNode) {
		DefaultMutableTreeNode upNode = (DefaultMutableTreeNode)parentNode.getChildBefore(selectedNode);
		int upNodeType = ((XDeclNodeData)upNode.getUserObject()).getNodeType();
		return (upNodeType == XSD_INCLUDE_DECL ||
			upNodeType == XSD_IMPORT_DECL ||
			upNodeType == XSD_ANNOTATION_DECL);
	}
	/**
	 * The mirror rule for moving down: the next sibling must exist and be an include, import or
	 * annotation.
	 */
	protected boolean canMoveToAfter(DefaultMutableTreeNode parentNode, 
										DefaultMutableTreeNode selectedNode) {
		DefaultMutableTreeNode downNode = (DefaultMutableTreeNode)parentNode.getChildAfter(selectedNode);
		int downNodeType = ((XDeclNodeData)downNode.getUserObject()).getNodeType();
		return (downNodeType == XSD_INCLUDE_DECL ||
			downNodeType == XSD_IMPORT_DECL ||
			downNodeType == XSD_ANNOTATION_DECL);
	}
}
