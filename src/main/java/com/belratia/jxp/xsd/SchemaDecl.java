/*
 * Declares read access to the schema root node: the target namespace, the namespace declaration
 * table, the form, final and block defaults, the version and the children.
 */
package com.belratia.jxp.xsd;

import java.util.Hashtable;

/**
 * Interface of Schema Decl.
 */
 public interface SchemaDecl extends XsdDeclNode{
        public XsdChildren getChildren();

        public String getTargetNamespace();

        public Hashtable getXmlnsList();

        public String getElementFormDefault();
        public String getAttributeFormDefault();
        public String getFinalDefault();
        public String getBlockDefault();
        public String getVersion();
        public String getName();
        public boolean hasChildren();
}
