/*
 * Declares the contract for a model group node: either a named group with its own children or a
 * reference to one, with occurrence bounds held as strings.
 */
package com.belratia.jxp.xsd;

/**
 * Interface of ModelGroup.
 */
public interface ModelGroup extends XsdDeclNode {
	public XsdChildren getChildren();
	public String getName();
	public XsdTypeRef getRef();
	public String getRefName();
	public String getMinOccoursString();
	public int getMinOccours();
	public void setMinOccours(String minOcc);
	public String getMaxOccoursString();
	public int getMaxOccours();
	public void setMaxOccours(String maxOcc);
	public boolean hasChildren();
}
