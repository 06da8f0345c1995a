/*
 * A checked exception with a message and optional cause, listed in the throws clauses of
 * CommandParser.loadParams.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.exception;

public class ConnectionNotValidException extends Exception {
    public ConnectionNotValidException(String message) {
        super(message);
    }

    public ConnectionNotValidException(String message, Throwable cause) {
        super(message, cause);
    }
}
