/*
 * A checked exception that carries a message and, in its second constructor, the underlying cause.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.exception;

public class CommandHelpClassException extends Exception {
    public CommandHelpClassException(String message) {
        super(message);
    }

    public CommandHelpClassException(String message, Throwable cause) {
        super(message, cause);
    }
}
