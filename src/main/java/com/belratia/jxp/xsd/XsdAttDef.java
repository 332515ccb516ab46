/*
 * Declares the contract for an XSD attribute declaration, defined either by name and type or by
 * reference, with its use and default settings.
 */
package com.belratia.jxp.xsd;

// Attribute declaration of a schema
public interface XsdAttDef extends XsdDeclNode {
    public XsdAttDefault getAttDefault();
    public XsdTypeRef  getAttType();
    public String      getName();
    public String      getAttributeName();
    public String      getRefName();
    public XsdTypeRef	getRef();
    public String	getForm();
    public String	getElementName();
    public boolean	isEntityRef();
    public XSDDecl     getXsd();
    public boolean	isLocal();
};
