package oracle.dbtools.raptor.liquibase.exception;

/**
 * The database object asked for does not exist.
 */
public class ObjectNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	public ObjectNotFoundException(String message) {
		super(message);
	}
}
