package com.belratia.jxp.vdtd;

import com.belratia.common.gui.ImageLoader;
import com.belratia.common.lang.DataTypeDecl;
import com.belratia.common.lang.XmlNames;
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

public class NSDeclNodeData extends AttDefDeclNodeData {
	//----------------------------------------------------------------
	@Override
	public void setEntityRef(boolean b) {
	}

	//----------------------------------------------------------------
	@Override
	public boolean isEntityRef() {
		// Entity references are never used for namespace declarations: setters ignore input and
		// getters return constants.
		return false;
	}

	//----------------------------------------------------------------
	@Override
	public String getEntityName() {
		return "";
	}

	//----------------------------------------------------------------
	@Override
	public void setEntityName(String name) {
	}

	//----------------------------------------------------------------
	@Override
	public int getNodeType() {
		return NS_DECL;
	};

	//----------------------------------------------------------------
	public NSDeclNodeData(AttDef decl) {
		super(decl);
		// The type is always CDATA with no enumerated names, whatever the source declaration held.
		attType = new AttTypeImpl(AttType.CDATA, (Vector)null);

		// Name
		if (!nodename.equals("xmlns") && !nodename.startsWith("xmlns:")) {
			nodename = "xmlns:" + nodename;
		}

		// DefaultValue
		String s = attDefault.getValue();
		if (attDefault.getType() != AttDefault.FIXED || s == null) {
			if (s == null) {
				s = "http://namespace";
			}
			attDefault = new AttDefaultImpl(AttDefault.FIXED, s);
		}
	}

	//----------------------------------------------------------------
	public NSDeclNodeData(String elemName, String attName) {
		super(elemName, attName);
		attType = new AttTypeImpl(AttType.CDATA, (Vector)null);

		// Name
		if (!nodename.equals("xmlns") && !nodename.startsWith("xmlns:")) {
			nodename = "xmlns:" + nodename;
		}

		// DefaultValue
		attDefault = new AttDefaultImpl(AttDefault.FIXED, "http://namespace");
	}

	//----------------------------------------------------------------
	@Override
	public Object clone() {
		// Goes through the name constructor, whose xmlns check leaves the already prefixed name as
		// it is, then assigns the same type and default objects to the copy.
		NSDeclNodeData att = new NSDeclNodeData(elementname, nodename);
		att.attType = attType;
		att.attDefault = attDefault;
		return (Object)att;
	}

	//----------------------------------------------------------------
	@Override
	public AttType getAttType() {
		return attType;
	}

	//----------------------------------------------------------------
	// IGNOR
	@Override
	public void setAttType(AttType attType) {
	}

	//----------------------------------------------------------------
	// IGNOR
	@Override
	public void setAttType(int dataType, Vector names) {
	}

	//----------------------------------------------------------------
	@Override
	public String getElementName() {
		return elementname;
	}

	//----------------------------------------------------------------
	@Override
	public void setElementName(String element) {
		elementname = element;
	}

	//----------------------------------------------------------------
	@Override
	public AttDefault getAttDefault() {
		return attDefault;
	}

	//----------------------------------------------------------------
	@Override
	public void setAttDefault(AttDefault def) {
		attDefault = def;
	}

	//----------------------------------------------------------------
	@Override
	public void setAttDefault(int type, String value) {
		// The requested default type is ignored, so every stored default stays FIXED.
		attDefault = new AttDefaultImpl(AttDefault.FIXED, value);
	}

	//----------------------------------------------------------------
	@Override
	public DataTypeDecl getDataTypeDecl() {
		return dtDecl;
	}

	//----------------------------------------------------------------
	@Override
	public void setDataTypeDecl(DataTypeDecl dtDecl) {
		this.dtDecl = dtDecl;
	}

//----------------------------------------------------------------
	@Override
	public ImageIcon getImageIcon() {
		return ImageLoader.load("namespace.gif", "NS");
	}

	//----------------------------------------------------------------
	@Override
	public DeclNode getDeclMode(DTDDecl dtd) {
		try {
			AttDefNode attdef = new AttDefNode(dtd, elementname, nodename,
				attType, attDefault);
			// A data type declaration is attached only when one is set and isDefalut reports
			// false.
			if (dtDecl != null && !dtDecl.isDefalut()) {
				attdef.setDataTypeDecl(dtDecl);
			}
			return attdef;
		}
		catch(Exception e) {
		}
		// Any exception while building the node makes the method return null.
		return null;
	}

	//----------------------------------------------------------------
	public boolean isNamespaceDef() {
		return true;
	}

	//----------------------------------------------------------------
	public String getNamespaceDefURI() {
		return attDefault.getValue();
	}

	//----------------------------------------------------------------
	public String getPrefix() {
		// Names that do not start with "xmlns" yield null; others return XmlNames.getLocalPart of
		// the name.
		if (nodename.startsWith("xmlns")) {
			return XmlNames.getLocalPart(nodename);
		}
		return null;
	}
}
