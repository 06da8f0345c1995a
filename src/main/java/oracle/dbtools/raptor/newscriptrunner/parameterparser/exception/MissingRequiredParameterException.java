/*
 * CommandParser throws this when validation is on and a required option of the command was not
 * given.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.exception;

public class MissingRequiredParameterException extends Exception {
    public MissingRequiredParameterException(String message) {
        super(message);
    }

    public MissingRequiredParameterException(String message, Throwable cause) {
        super(message, cause);
    }
}
