/*
 * Tree data for the schema document node (type XSD_DECL), whose value is a Properties list of
 * document-level settings such as name, version and encoding. The name lives in nodename and is
 * copied into the "name" property each time getProperties is read.
 */
package com.belratia.jxp.vxsd;

import com.belratia.common.util.Properties;
import com.belratia.common.util.Property;
import com.belratia.jxp.xsd.XSDDecl;

// CLASS XSDDeclNodeData 
public class XSDDeclNodeData extends XDeclNodeData {

	public XSDDeclNodeData(String name) {
		super(XSD_DECL, name);
		nodevalue = new Properties();
	}

	public XSDDeclNodeData(XSDDecl xsd) {
		this(null, xsd);
	}

	/**
	 * Name fallback order: argument, "name" property, schema node name, then the URL's last path
	 * segment without extension; e.g. "dir/po.xsd" gives "po", no URL gives "XSD", and ".xsd"
	 * keeps its dot because k must be above 0.
	 */
	public XSDDeclNodeData(String name, XSDDecl xsd) {
		super(XSD_DECL, name);

		if(name == null) name = xsd.getProperties().getValue("name");
		if(name == null) name = xsd.getNodeName();
		if(name == null) {
			// derive the name from the file part of the URL, without extension
			name = xsd.getURL();
			if(name == null)
				name = "XSD";
			else {
				int k = name.lastIndexOf("/");
				if(k < 0) k = name.lastIndexOf("\\");
				if(k >= 0)
					name = name.substring(k+1);
				k = name.lastIndexOf(".");
				if(k > 0)
					name = name.substring(0, k);
			}
		}
		nodename = name ;
		nodevalue = xsd.getProperties();
	}

	/**
	 * Copies each name/value pair into the new node's own Properties, so editing the clone does
	 * not change this node's list.
	 */
	protected Object clone() {
		XSDDeclNodeData xsd = new XSDDeclNodeData(nodename);

		Properties ps = (Properties)nodevalue;
		Properties ps1 = (Properties)xsd.nodevalue;
		int n = ps.getSize();
		for(int i=0; i < n; i++)
			ps1.append(new Property(ps.getName(i), ps.getValue(i)));
		return xsd;
	}

	/**
	 * Writes the current nodename into "name" before returning, so a rename via setNodeName shows
	 * up in the properties on the next read.
	 */
	public Properties getProperties() {
		Properties ps = (Properties)nodevalue;
		ps.repleace("name", nodename);
		return (Properties)nodevalue;
	}

	public void setProperties(Properties properties) {
		nodevalue = properties;
	}
}
