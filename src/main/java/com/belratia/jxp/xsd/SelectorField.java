/*
 * Declares the contract for the selector and field parts of an identity constraint: int type codes
 * paired with their element names, and an XPath expression string.
 */
package com.belratia.jxp.xsd;

/**
 * Interface of Selector & Field.
 */
 
public interface SelectorField extends XsdDeclNode{
        public final static int SELECTOR = 0;
        public final static int FIELD    = 1;

        public final static String selector = "selector";
        public final static String field = "field";


        public XsdChildren getChildren();
        public String getName();
	public String getXpath();
        public void setXpath(String xpath);
        public int getType();
        public void setType( int type );
        public boolean hasChildren();
}
