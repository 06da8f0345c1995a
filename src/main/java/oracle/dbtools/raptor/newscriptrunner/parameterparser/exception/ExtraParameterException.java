/*
 * CommandParser throws this for an unknown option or stray argument, but only when help was not
 * asked for.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.exception;

public class ExtraParameterException extends Exception {
    public ExtraParameterException(String message) {
        super(message);
    }

    public ExtraParameterException(String message, Throwable cause) {
        super(message, cause);
    }
}
