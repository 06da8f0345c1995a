/*
 * Accepts only true or false, ignoring surrounding spaces and letter case, and returns the
 * matching Boolean.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.validators;

import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ParameterFailedValidationException;

/**
 * Only true or false, in any letter case.
 */
public class BooleanValidator extends AbstractValidatorService<Boolean> {
    @Override
    public Boolean getCleanParm(String value) throws ParameterFailedValidationException {
        String v = value.trim().toLowerCase();
        if (!v.equals("true") && !v.equals("false")) {
            throw fail(value, "only true or false is allowed");
        }
        // The lowered form is what gets checked, so allowed values must be written in lower case
        // to match.
        checkAllowed(v);
        return Boolean.valueOf(v);
    }
}
