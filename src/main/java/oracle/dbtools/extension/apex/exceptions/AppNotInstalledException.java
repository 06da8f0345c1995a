package oracle.dbtools.extension.apex.exceptions;

import oracle.dbtools.extension.apex.help.ApexMessages;

/**
 * APEX is not installed in the database, or this connection cannot see it. Without a message it
 * carries the NOT_INSTALLED text, which is what the commands print.
 */
public class AppNotInstalledException extends Exception {
	private static final long serialVersionUID = 1L;

	public AppNotInstalledException() {
		super(ApexMessages.getString(ApexMessages.NOT_INSTALLED));
	}

	public AppNotInstalledException(String message) {
		super(message);
	}
}
