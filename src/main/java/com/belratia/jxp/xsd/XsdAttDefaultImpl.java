package com.belratia.jxp.xsd;

/**
 * Impl. XsdAttDefault: the use, default and fixed settings of one XSD attribute.
 * @see com.belratia.jxp.xsd.XsdAttDefault
 */
public class XsdAttDefaultImpl implements XsdAttDefault {
    // DEFAULT or FIXED, NONE when neither value is given.
    private int type;
    // REQUIRED, OPTIONAL, PROHIBITED or NONE.
    private int useType;
    // The default or fixed value.
    private String value;

    /**
     * Creates the settings from the use type and the default and fixed values. A default value
     * makes the type DEFAULT, else a fixed value makes it FIXED.
     */
    public XsdAttDefaultImpl(int useType, String sDefault, String fixed) {
        this.useType = useType;
        if (sDefault != null) {
            this.type = DEFAULT;
            this.value = sDefault;
        } else if (fixed != null) {
            this.type = FIXED;
            this.value = fixed;
        } else {
            this.type = NONE;
            this.value = null;
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUseType() {
        return useType;
    }

    public void setUseType(int useType) {
        this.useType = useType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
