package oracle.dbtools.raptor.newscriptrunner.parameterparser.validators;

import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ParameterFailedValidationException;

/**
 * Any text; one of the allowed values when they are set.
 */
public class StringValidator extends AbstractValidatorService<String> {
    @Override
    public String getCleanParm(String value) throws ParameterFailedValidationException {
        checkAllowed(value);
        return value;
    }
}
