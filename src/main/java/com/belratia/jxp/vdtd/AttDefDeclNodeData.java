/*
 * Holds the editable state of one attribute definition for a DTD tree node: its type, its default,
 * the owning element name, an optional data type declaration and an entity-reference flag. Every
 * constructor falls back to a CDATA type and a REQUIRED default when none is supplied. getDeclMode
 * then turns this state back into an AttDefNode for a given DTD. The inherited nodename serves as
 * the attribute name and, for entity references, as the entity name.
 */
package com.belratia.jxp.vdtd;

import com.belratia.common.gui.ImageLoader;
import com.belratia.common.lang.DataTypeDecl;
import com.belratia.jxp.dtd.AttDef;
import com.belratia.jxp.dtd.AttDefNode;
import com.belratia.jxp.dtd.AttDefault;
import com.belratia.jxp.dtd.AttDefaultImpl;
import com.belratia.jxp.dtd.AttType;
import com.belratia.jxp.dtd.AttTypeImpl;
import com.belratia.jxp.dtd.DTDDecl;
import com.belratia.jxp.dtd.DeclNode;

import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * This class represents the extend property of Attribute Definition in DTD.
 *
 */
public class AttDefDeclNodeData extends DeclNodeData {

    AttType attType;
    AttDefault attDefault;
    String elementname;
    DataTypeDecl dtDecl = null;
    /**
     * When true, the node stands for an entity reference, so getDeclMode ignores type, default and
     * data type, and setEntityName may rename it.
     */
    boolean isEntityRef;

    public void setEntityRef(boolean b) {
	isEntityRef = b;
    }

    public boolean isEntityRef() {
	return isEntityRef;
    }

    public String getEntityName() {
	return nodename;
    }

    public void setEntityName(String name) {
	// Renaming through this setter only takes effect for entity references; for ordinary
	// attributes the call is silently ignored.
	if (isEntityRef) {
	    nodename = name;
	}
    }

    public AttDefDeclNodeData(AttDef decl) {
	super(ATTDEF_DECL, decl.getAttributeName());
	isEntityRef = decl.isEntityRef();
	attType = decl.getAttType();
	if (attType == null) {
	    attType = new AttTypeImpl(AttType.CDATA, (Vector)null);
	}
	elementname = decl.getElementName();
	attDefault = decl.getAttDefault();
	if (attDefault == null) {
	    attDefault = new AttDefaultImpl(AttDefault.REQUIRED);
	}
	dtDecl = decl.getDataTypeDecl();
    }

    public AttDefDeclNodeData(String elemName, String attName) {
	super(ATTDEF_DECL, attName);

	elementname = elemName;
	attType = new AttTypeImpl(AttType.CDATA, (Vector)null);
	attDefault = new AttDefaultImpl(AttDefault.REQUIRED);
	dtDecl = null;
    }

    public AttDefDeclNodeData(String elemName, String attName, boolean isEntity) {
	super(ATTDEF_DECL, attName);

	elementname = elemName;
	attType = new AttTypeImpl(AttType.CDATA, (Vector)null);
	attDefault = new AttDefaultImpl(AttDefault.REQUIRED);
	dtDecl = null;
	isEntityRef = isEntity;
    }

    public Object clone() {
	// The copy shares the same type and default objects rather than rebuilding them; only the data
	// type declaration is cloned, and it stays null when this one is null.
	AttDefDeclNodeData att = new AttDefDeclNodeData(elementname, nodename);
	att.attType = attType;
	att.attDefault = attDefault;
	att.isEntityRef = isEntityRef;
	if (dtDecl != null) {
	    att.dtDecl = (DataTypeDecl)dtDecl.clone();
	}
	return att;
    }

    public AttType getAttType() {
	return attType;
    }

    public void setAttType(AttType attType) {
	this.attType = attType;
    }

    public void setAttType(int dataType, Vector names) {
	this.attType = new AttTypeImpl(dataType, names);
    }

    public String getElementName() {
	return elementname;
    }

    public void setElementName(String element) {
	this.elementname = element;
    }

    public AttDefault getAttDefault() {
	return attDefault;
    }

    public void setAttDefault(AttDefault def) {
	this.attDefault = def;
    }

    public void setAttDefault(int type, String value) {
	this.attDefault = new AttDefaultImpl(type, value);
    }

    public DataTypeDecl getDataTypeDecl() {
	return dtDecl;
    }

    public void setDataTypeDecl(DataTypeDecl dtDecl) {
	this.dtDecl = dtDecl;
    }

    public ImageIcon getImageIcon() {
	return ImageLoader.load("attr.gif", "AT");
    }

    public DeclNode getDeclMode(DTDDecl dtd){
	try {
	    if (isEntityRef) {
		return new AttDefNode(dtd, elementname, nodename);
	    } else {
		AttDefNode attdef = new AttDefNode(dtd, elementname, nodename,
							attType, attDefault);
		// The data type declaration is passed on only when it is present and isDefalut reports
		// that it is not in its default state.
		if (dtDecl != null && !dtDecl.isDefalut()) {
		    attdef.setDataTypeDecl(dtDecl);
		}
		return attdef;
	    }
	} catch (Exception e) {
	    return null;
	}
    }

}
