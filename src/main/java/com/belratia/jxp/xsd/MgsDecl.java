/*
 * Declares the contract for a compositor node (sequence, choice, any or all): the int model codes
 * with their matching element names, plus occurrence bounds that are stored as raw strings and
 * read back as ints.
 */
package com.belratia.jxp.xsd;

/**
 * Interface for Model Group Decl.
 */
 
public interface MgsDecl extends AnyAttribute {
	public static final int  SEQUENCE = 0;
	public static final int       CHOICE = 1;
	public static final int           ANY = 2;
	public static final int           ALL = 3;

	public static final String sequence = "sequence";
	public static final String choice = "choice";
	public static final String any = "any";
	public static final String all = "all";
	public String getName();
	public int getModel();
	public String getMinOccoursString();
	public int getMinOccours();
	public void setMinOccours(String minOcc);
	public String getMaxOccoursString();
	public int getMaxOccours();
	public void setMaxOccours(String maxOcc);


}
