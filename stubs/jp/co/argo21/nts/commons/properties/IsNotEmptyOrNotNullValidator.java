/*
 * Small working stand-in for the maker's properties-validation library, which no registry serves.
 * Own code written from its callers in com.belratia.msg.division; it checks commons-configuration
 * Configuration values.
 */
package jp.co.argo21.nts.commons.properties;

/**
 * Passes a value that is set and not empty.
 */
public class IsNotEmptyOrNotNullValidator implements Validatable {

    public void validate(String target) throws PropertyParseException {
        if (target == null || target.length() == 0) {
            throw new PropertyParseException("target is empty or null");
        }
    }
}
