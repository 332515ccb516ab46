/*
 * Small working stand-in for the maker's properties-validation library, which no registry serves.
 * Own code written from its callers in com.belratia.msg.division; it checks commons-configuration
 * Configuration values.
 */
package jp.co.argo21.nts.commons.properties;

import org.apache.commons.configuration.Configuration;

/**
 * Checks every value of one property with a Validatable. A property that is not set is checked
 * as one null value.
 */
public class SimpleValidator implements PropertiesValidator.ValueValidator {

    private String key = null;
    private Validatable validatable = null;

    /**
     * Constructor.
     * @param key the property name.
     * @param validatable the check of each value.
     */
    public SimpleValidator(String key, Validatable validatable) {
        this.key = key;
        this.validatable = validatable;
    }

    public void validate(Configuration config) throws PropertyParseException {
        String[] values = config.getStringArray(this.key);
        if (values.length == 0) {
            values = new String[] { null };
        }
        for (int i = 0; i < values.length; i++) {
            try {
                this.validatable.validate(values[i]);
            } catch (PropertyParseException e) {
                throw new PropertyParseException(this.key + " : " + e.getMessage());
            }
        }
    }
}
