/*
 * Small working stand-in for the maker's properties-validation library, which no registry serves.
 * Own code written from its callers in com.belratia.msg.division; it checks commons-configuration
 * Configuration values.
 */
package jp.co.argo21.nts.commons.properties;

import org.apache.commons.configuration.Configuration;

/**
 * Passes when a property has as many values (a comma-separated list) as each of the other named
 * properties.
 */
public class ArrayCountValidator implements PropertiesValidator.ValueValidator {

    private String key = null;
    private String[] otherKeys = null;

    /**
     * Constructor.
     * @param key the property name.
     * @param otherKeys the properties that must have as many values.
     */
    public ArrayCountValidator(String key, String[] otherKeys) {
        this.key = key;
        this.otherKeys = otherKeys;
    }

    public void validate(Configuration config) throws PropertyParseException {
        int count = config.getStringArray(this.key).length;
        for (int i = 0; i < this.otherKeys.length; i++) {
            int other = config.getStringArray(this.otherKeys[i]).length;
            if (other != count) {
                throw new PropertyParseException(this.key + " has " + count + " values but "
                                                 + this.otherKeys[i] + " has " + other);
            }
        }
    }
}
