/*
 * CommandParser throws this when the options class or an option's validator cannot be
 * instantiated, keeping the cause.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.exception;

public class CommandOptionsClassException extends Exception {
    public CommandOptionsClassException(String message) {
        super(message);
    }

    public CommandOptionsClassException(String message, Throwable cause) {
        super(message, cause);
    }
}
