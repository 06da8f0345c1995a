/*
 * The validators' fail method builds this for an empty value on a non-nullable option or a value
 * that fails conversion.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.exception;

public class ParameterFailedValidationException extends Exception {
    public ParameterFailedValidationException(String message) {
        super(message);
    }

    public ParameterFailedValidationException(String message, Throwable cause) {
        super(message, cause);
    }
}
