/*
 * CommandParser throws this when the command word, after alias lookup, has no model and help is
 * off.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.exception;

public class InvalidCommandException extends Exception {
    public InvalidCommandException(String message) {
        super(message);
    }

    public InvalidCommandException(String message, Throwable cause) {
        super(message, cause);
    }
}
