package oracle.dbtools.raptor.newscriptrunner.parameterparser.validators;

import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ParameterFailedValidationException;

/**
 * A comma-separated list; every element must be one of the allowed values when they are set.
 */
public class StringListValidator extends AbstractValidatorService<String> {
    @Override
    public String getCleanParm(String value) throws ParameterFailedValidationException {
        for (String s : value.split(",")) {
            checkAllowed(s.trim());
        }
        return value;
    }
}
