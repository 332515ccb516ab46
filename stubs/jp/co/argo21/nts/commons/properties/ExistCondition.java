/*
 * Small working stand-in for the maker's properties-validation library, which no registry serves.
 * Own code written from its callers in com.belratia.msg.division; it checks commons-configuration
 * Configuration values.
 */
package jp.co.argo21.nts.commons.properties;

import org.apache.commons.configuration.Configuration;

/**
 * Holds when the property is set in the configuration.
 */
public class ExistCondition {

    /**
     * Tells whether the condition holds.
     * @param config the configuration.
     * @param key the property name.
     * @return true when the property is set.
     */
    public boolean isSatisfied(Configuration config, String key) {
        return config.containsKey(key);
    }
}
