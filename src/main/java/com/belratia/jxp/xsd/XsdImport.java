package com.belratia.jxp.xsd;

/**
 * XSD Namespace Import Declaration.
 *
 */
public interface XsdImport extends XsdDeclNode {
	/**
	 * Returns a Children Object.
	 */
	public XsdChildren getChildren();

	/**
	 * Returns Namespace.
	 * @return Namespace.
	 */
	public String getNameSpace();
	/**
	 * Set Namespace.
	 * @param ref NameSpace to set.
	 */
	public void setNameSpace(String ref);

	/**
	 * Returns schemaLocation.
	 * @return schemaLocation.
	 */
	public String getSchemaLocation();
	/**
	 * Set schemaLocation.
	 * @param schemaLocation to set.
	 */
	public void setSchemaLocation(String schemaLocation);

	/**
	 * Check if this node has children.
	 */
	public boolean hasChildren();
}
