/*
 * Small working stand-in for the maker's properties-validation library, which no registry serves.
 * Own code written from its callers in com.belratia.msg.division; it checks commons-configuration
 * Configuration values.
 */
package jp.co.argo21.nts.commons.properties;

/**
 * Thrown when a property value does not pass its check.
 */
public class PropertyParseException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     * @param message what failed.
     */
    public PropertyParseException(String message) {
        super(message);
    }
}
