package oracle.dbtools.raptor.scriptrunner.commands.liquibase;

/**
 * A step of the Oracle extension failed; keeps the original exception and the method it failed in.
 */
public class ProcessFailedException extends Exception {
    private static final long serialVersionUID = 1L;
    private final Exception originalException;

    public ProcessFailedException(Exception original, String methodName) {
        super(methodName + ": " + original.getMessage(), original);
        originalException = original;
    }

    public Exception getOriginalException() {
        return originalException;
    }
}
