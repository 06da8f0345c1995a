/*
 * A checked exception carrying a message and, in its second constructor, the cause it wraps.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.exception;

public class UnknownPropertySetNameException extends Exception {
    public UnknownPropertySetNameException(String message) {
        super(message);
    }

    public UnknownPropertySetNameException(String message, Throwable cause) {
        super(message, cause);
    }
}
