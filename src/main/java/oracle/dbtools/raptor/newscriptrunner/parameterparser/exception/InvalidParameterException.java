package oracle.dbtools.raptor.newscriptrunner.parameterparser.exception;

/**
 * A parameter value that cannot be used. The no-argument form has an empty message.
 */
public class InvalidParameterException extends Exception {
    public InvalidParameterException() {
        super("");
    }

    public InvalidParameterException(String message) {
        super(message);
    }
}
