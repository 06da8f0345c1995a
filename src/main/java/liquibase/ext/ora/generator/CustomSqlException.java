package liquibase.ext.ora.generator;

/**
 * A script of the capture objects failed; the message is the last error the script runner saw.
 */
public class CustomSqlException extends Exception {
    private static final long serialVersionUID = 1L;

    public CustomSqlException(String message) {
        super(message);
    }
}
