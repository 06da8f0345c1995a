/*
 * Prompts on the interactive console for connection fields that are missing, or for all of them on
 * a retry, and returns the connect details to use. get3Fields builds a masked summary of what is
 * already known and asks for a username line that may also carry a password and database. It
 * parses that reply as a connect command and then asks only for what the reply still lacks.
 * getOneField does each prompt and records a Ctrl+D in ctrld, which get3Fields clears first; after
 * a Ctrl+D, later prompts return empty text unasked and get3Fields returns null.
 */
package oracle.dbtools.raptor.scriptrunner.cmdline.handlers;

import oracle.dbtools.raptor.console.ConsoleService;
import oracle.dbtools.raptor.newscriptrunner.ConnectionDetails;
import oracle.dbtools.raptor.newscriptrunner.IGetPromptedConnectFieldsProvider;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerDbArb;
import oracle.dbtools.raptor.newscriptrunner.ScriptUtils;
import oracle.dbtools.raptor.utils.ExceptionHandler;

public class SQLCliPromptedConnectFieldsProvider
		implements IGetPromptedConnectFieldsProvider {

	/**
	 * Set when the console returns null for a prompt; shared by get3Fields and getOneField for one
	 * connect attempt.
	 */
	boolean ctrld = false;

	@Override
	public ConnectionDetails get3Fields(ScriptRunnerContext scriptRunnerContext,
			ConnectionDetails inCd, boolean retry) {
		ConnectionDetails retCd=null;
		String connectName = inCd.getConnectName();
		String connectPassword = inCd.getConnectPassword();
		String connectDB = inCd.getConnectDB();

		// Without a console reader in the context nobody can be asked, so null is returned instead
		// of the partial input.
		if (scriptRunnerContext.getProperty("script.runner.jline")==null) {
			return null; // no jline entry point to handle prompts - must be redirected stdin
		}                
		ctrld=false;
		if (retry || (connectName == null || connectName.equals("")
				|| connectPassword == null || connectPassword.equals("")|| connectDB == null
				|| connectDB.equals(""))) {
			// check with the user

			String retrying = "";
			if (retry) {
				retrying = ScriptRunnerDbArb
						.getString("CONNECT_RETRYING")
						+ " ";
			}

			String redacted = "";
			String name = inCd.getConnectName();
			String password = inCd.getConnectPassword();
			String db = inCd.getConnectDB();
			String role = inCd.getRole();
			if (name != null && !name.equals("")) {
				if ((name.indexOf(" ") != -1) && !name.startsWith("\"")) {
					name = "\"" + name + "\"";
				}
				redacted = name;
			}
			if (password != null && !password.equals("")) {
				redacted = redacted + "/*********";
			} else if (inCd.getSlash() != -1) {
				redacted = redacted + "/";
			}
			if (db != null && !db.equals("")) {
				redacted = redacted + "@" + db;
			}
			if (role != null && !role.equals("")) {
				redacted = redacted + " " + role.trim();
			}

			// ask for username
			// if contains @ and / don't issue another prompt
			// check for password prompt

			String namePlus = getOneField(scriptRunnerContext, ScriptRunnerDbArb
					.getString("CONNECT_USERNAME") + " "
					+ retrying, inCd.getFullString(), redacted, false, retry);
			// process namePlus as if to command input
			ConnectionDetails cd = ScriptUtils
					.getConnectionDetails("connect " + namePlus);

			// get Password
			if ( cd!=null && cd.getCallUsage()) {
				return cd;
			} else if ((namePlus != null && !namePlus.equals("")
					&& ((cd.getSlash() != -1) || (cd
					.getAt() != -1)))) {
				// input held a password and/or a database
				connectName = cd.getConnectName();
				// A slash in the reply means it supplied the password itself; otherwise the
				// password is asked for separately behind a masked prompt.
				if (cd.getSlash() != -1) {
					// got password in this input
					connectPassword = cd.getConnectPassword();
				} else {
					connectPassword = getOneField(scriptRunnerContext,
							ScriptRunnerDbArb
									.getString("CONNECT_PASSWORD")
									+ " " + retrying, connectPassword,
							connectPassword, true, retry);
				}
				connectDB = cd.getConnectDB();
				cd.setConnectPassword(connectPassword);
				retCd = cd;
			} else {
				// asked same password - simple
				cd.setConnectPassword(getOneField(scriptRunnerContext,
						ScriptRunnerDbArb
								.getString("CONNECT_PASSWORD")
								+ " " + retrying, connectPassword,
								connectPassword, true, retry));
				retCd = cd;
			}

			// get connectDB (if allowed)
			if (System.getenv("SQLCLDBPROMPT") != null
					&& !System.getenv("SQLCLDBPROMPT")
							.equals("") && cd!=null &&
							cd.getAt() == -1) {
				String promptDatabase = getOneField(scriptRunnerContext,
						ScriptRunnerDbArb
								.getString("CONNECT_DATABASE")
								+ " " + retrying, connectDB, connectDB, false,
								retry);
				if (promptDatabase != null) {
					cd.setConnectDB(promptDatabase);
				}
			}
			if (ctrld) {
				return null;
			}
			return retCd;
		}
		return inCd;
	}

	// prompts for a value when retrying or when none exists yet
	String getOneField(ScriptRunnerContext ctx, String prompt,
			String existing, String redacted, boolean hide, boolean retry) {
		if (ctrld) { // once crtl+d always ctrl+d
			return "";
		}
		if (retry || existing == null || existing.equals("")) { // need to ask
			ConsoleService reader = (ConsoleService) ctx
					.getProperty("script.runner.jline");
			if (reader != null) {
				// In silent mode the prompt text stays empty and input is read with a blank mask
				// character; otherwise it ends with the masked or quoted default, e.g. prompt +
				// "('scott'?) ".
				String haveASpace = "";  // want some text for ConsoleService
				if (ctx.getProperty("script.runner.sqlplus.silent")==null) {
					if (hide) {
						haveASpace = prompt + "(**********?) ";
					} else {
						if (redacted == null) {
							redacted = "";
						}
						haveASpace = prompt + "('" + redacted + "'?) ";
					}
				} 
				String fromConsole = null;
				try {
					if (ctx.getProperty("script.runner.sqlplus.silent")==null) {
						if (hide) {
							fromConsole = reader.readInput(haveASpace,
									Character.valueOf('*'));
						} else {
							fromConsole = reader.readInput(haveASpace);
						}
					} else {
						fromConsole = reader.readInput(haveASpace, Character.valueOf(' '));
					}
					if (retry && (fromConsole != null && fromConsole.equals(""))) {
						// empty input on retry keeps the existing value
						fromConsole = existing;
					}
					if (fromConsole == null) { // ctrl+d pressed
						ctrld = true;
						fromConsole = "";
					}
				} catch (Exception e) {
					// After an exception the handler is told and whatever fromConsole holds,
					// possibly null, is returned.
					ExceptionHandler.handleException(e);
				}
				return fromConsole;
			}
		}
		// With no retry and an existing value, or with no console reader, the existing value comes
		// back unprompted.
		return existing;
	}
}
