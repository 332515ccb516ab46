/*
 * Declares a schema declaration node that exposes its comment text.
 */
package com.belratia.jxp.xsd;

public interface XsdCommentDecl extends XsdDeclNode {
public String getComment();
};
