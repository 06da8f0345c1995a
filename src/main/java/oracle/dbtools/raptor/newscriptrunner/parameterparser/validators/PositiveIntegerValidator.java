/*
 * Parses the trimmed value as an int and returns it when it is above zero.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.validators;

import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ParameterFailedValidationException;

/**
 * A whole number greater than zero.
 */
public class PositiveIntegerValidator extends AbstractValidatorService<Integer> {
    @Override
    public Integer getCleanParm(String value) throws ParameterFailedValidationException {
        // Zero, negatives, non-numbers and values past the int range, such as 2147483648, all end
        // at the one failure below.
        try {
            int i = Integer.parseInt(value.trim());
            if (i > 0) {
                return i;
            }
        } catch (NumberFormatException e) {
            // reported below
        }
        throw fail(value, "a whole number greater than 0 is required");
    }
}
