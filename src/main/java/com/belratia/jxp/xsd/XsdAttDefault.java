package com.belratia.jxp.xsd;

/**
 * Two separate codes share one numbering. getType uses DEFAULT or FIXED, and getUseType uses
 * REQUIRED, OPTIONAL, PROHIBITED, or NONE when unset.
 */
public interface XsdAttDefault {
    // attribute default and use types
    public static final int NONE      = 0;
    public static final int DEFAULT	= 1;
    public static final int FIXED	= 2;
    public static final int REQUIRED	= 3;
    public static final int OPTIONAL	= 4;
    public static final int PROHIBITED	= 5;

    /**
     * These strings match the use keywords parsed by XsdAttDefNode.
     */
    public static final String prohibited  = "prohibited";
    public static final String optional    = "optional";
    public static final String required    = "required";

    /**
     * Get the default type (DEFAULT, FIXED).
     */
    public int	getType();
    public void	setType(int type);

    /**
     * Get the required type (PROHIBITED, OPTIONAL, REQUIRED).
     */
    public int	getUseType();
    public void	setUseType(int useType);


    /**
     * Get the default value.
     */
    public String getValue();
    public void setValue(String value);
};
