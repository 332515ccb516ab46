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
 * Judges one property by its conditions: it holds when every condition holds.
 */
public class ConditionJudgmentLeaf {

    private String key = null;
    private List<ExistCondition> conditions = new ArrayList<ExistCondition>();

    /**
     * Constructor.
     * @param key the property name.
     */
    public ConditionJudgmentLeaf(String key) {
        this.key = key;
    }

    /**
     * Adds a condition.
     * @param condition the condition.
     */
    public void addCondition(ExistCondition condition) {
        this.conditions.add(condition);
    }

    /**
     * Tells whether every condition holds for the property.
     * @param config the configuration.
     * @return true when all hold.
     */
    public boolean judge(Configuration config) {
        for (ExistCondition condition : this.conditions) {
            if (!condition.isSatisfied(config, this.key)) {
                return false;
            }
        }
        return true;
    }
}
