/*
 * Small working stand-in for the maker's properties-validation library, which no registry serves.
 * Own code written from its callers in com.belratia.msg.division; it checks commons-configuration
 * Configuration values.
 */
package jp.co.argo21.nts.commons.properties;

/**
 * A check of one property value.
 */
public interface Validatable {

    /**
     * Checks one value.
     * @param target the value, or null when the property is not set.
     * @throws PropertyParseException the value does not pass.
     */
    public void validate(String target) throws PropertyParseException;
}
