/*
 * Small working stand-in for the maker's properties-validation library, which no registry serves.
 * Own code written from its callers in com.belratia.msg.division; it checks commons-configuration
 * Configuration values.
 */
package jp.co.argo21.nts.commons.properties;

/**
 * Passes a value made of one or more decimal digits (0-9) only.
 */
public class IsDigitValidator implements Validatable {

    public void validate(String target) throws PropertyParseException {
        boolean ok = target != null && target.length() > 0;
        for (int i = 0; ok && i < target.length(); i++) {
            char c = target.charAt(i);
            ok = c >= '0' && c <= '9';
        }
        if (!ok) {
            throw new PropertyParseException("target is not digit: \"" + target + "\"");
        }
    }
}
