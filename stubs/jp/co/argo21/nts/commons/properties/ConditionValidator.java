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
 * Runs its checks only when its judgment holds for the configuration.
 */
public class ConditionValidator implements PropertiesValidator.ValueValidator {

    private ConditionJudgmentLeaf judgment = null;
    private List<PropertiesValidator.ValueValidator> validators = new ArrayList<PropertiesValidator.ValueValidator>();

    /**
     * Constructor.
     * @param judgment when the checks apply.
     * @param validator the first check.
     */
    public ConditionValidator(ConditionJudgmentLeaf judgment, PropertiesValidator.ValueValidator validator) {
        this.judgment = judgment;
        this.validators.add(validator);
    }

    /**
     * Adds a check.
     * @param validator the check.
     */
    public void addValidator(PropertiesValidator.ValueValidator validator) {
        this.validators.add(validator);
    }

    public void validate(Configuration config) throws PropertyParseException {
        if (!this.judgment.judge(config)) {
            return;
        }
        for (PropertiesValidator.ValueValidator validator : this.validators) {
            validator.validate(config);
        }
    }
}
