/*
 * Declares the contract for XSD appinfo and documentation nodes: a source, a language, text
 * content, and a mode chosen by the APPINFO or DOCUMENTATION constants.
 */
package com.belratia.jxp.xsd;

public interface XsdAppinfoDoc extends XsdDeclNode {
    public static final int APPINFO = 0;
    public static final int DOCUMENTATION = 1;
    public static final String appinfo  = "appinfo";
    public static final String documentation ="documentation";

    public XsdChildren 	getChildren(); 
    public String	getSource();
    public String	getLang();
    public String	getText();

    public void		setSource(String src);
    public void		setLang(String lang);
    public void		setText(String text);
    
    public int 		getType();
    public void		setType(int type);
    public boolean 	hasChildren();
};
