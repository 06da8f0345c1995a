package oracle.dbtools.raptor.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reports an exception that the program carries on after.
 */
public class ExceptionHandler {
    private static final Logger LOGGER = Logger.getLogger(ExceptionHandler.class.getName());

    private ExceptionHandler() {
    }

    /**
     * Prints the message on standard error; the stack trace goes to the log at FINE.
     */
    public static void handleException(Throwable e) {
        System.err.println(e.getLocalizedMessage() == null ? e.toString() : e.getLocalizedMessage());
        LOGGER.log(Level.FINE, e.toString(), e);
    }
}
