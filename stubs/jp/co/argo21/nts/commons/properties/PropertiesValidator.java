/*
 * Small working stand-in for the maker's properties-validation library, which no registry serves.
 * Own code written from its callers in com.belratia.msg.division; it checks commons-configuration
 * Configuration values.
 */
package jp.co.argo21.nts.commons.properties;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.Configuration;

/**
 * Holds the checks of one configuration and runs them in the order they were added.
 */
public class PropertiesValidator {

    /**
     * A check on the properties of a configuration.
     */
    public static interface ValueValidator {

        /**
         * Checks the configuration.
         * @param config the configuration.
         * @throws PropertyParseException a value does not pass.
         */
        public void validate(Configuration config) throws PropertyParseException;
    }

    private Configuration config = null;
    private List<ValueValidator> validators = new ArrayList<ValueValidator>();

    /**
     * Constructor.
     * @param config the configuration to check.
     */
    public PropertiesValidator(Configuration config) {
        this.config = config;
    }

    /**
     * Adds a check; nothing is checked before validate().
     * @param validator the check.
     */
    public void addValueValidator(ValueValidator validator) {
        this.validators.add(validator);
    }

    /**
     * Runs every check in the order added; the first failure stops the run.
     * @throws PropertyParseException a value does not pass.
     */
    public void validate() throws PropertyParseException {
        for (ValueValidator validator : this.validators) {
            validator.validate(this.config);
        }
    }
}
