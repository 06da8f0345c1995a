/*
 * Checked exception with an optional message and no state beyond what Exception already holds.
 */
package oracle.dbtools.extension.apex.exceptions;

public class DoNothingException extends Exception {
	private static final long serialVersionUID = 1L;

	public DoNothingException() {
		super();
	}

	public DoNothingException(String message) {
		super(message);
	}
}
