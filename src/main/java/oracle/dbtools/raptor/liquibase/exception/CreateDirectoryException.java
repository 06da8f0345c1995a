package oracle.dbtools.raptor.liquibase.exception;

/**
 * An output directory could not be created.
 */
public class CreateDirectoryException extends Exception {
	private static final long serialVersionUID = 1L;

	public CreateDirectoryException(String message) {
		super(message);
	}
}
