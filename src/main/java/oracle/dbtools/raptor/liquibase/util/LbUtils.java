package oracle.dbtools.raptor.liquibase.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import liquibase.Scope;
import liquibase.exception.LiquibaseException;
import liquibase.util.LiquibaseUtil;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LBOptions;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.Messages;

/**
 * Shared state and helpers of the lb command: the session context, the parsed lb.parameters set,
 * error logging and the banner. Nothing here throws a checked exception except checkConnection.
 */
public final class LbUtils {
	private static final String LF = System.lineSeparator();
	private static ScriptRunnerContext context;
	// errors logged since the last resetErrors, written out by writeErrorLog
	private static final StringBuilder errors = new StringBuilder();

	private LbUtils() {
	}

	public static void setContext(ScriptRunnerContext ctx) {
		context = ctx;
	}

	public static ScriptRunnerContext getContext() {
		return context;
	}

	/**
	 * The value parsed for the option, its declared default, or null when it was neither given
	 * nor has a default.
	 */
	public static String getParameter(String name) {
		return context.getParameterInstance().getParameterAsString(LBOptions.LB_PARMS, name);
	}

	public static void setParameter(String name, String value) {
		context.getParameterInstance().putParameter(LBOptions.LB_PARMS, name, value);
	}

	public static boolean getBoolenParameter(String name) {
		return Boolean.parseBoolean(getParameter(name));
	}

	public static int getIntParameter(String name) {
		return Integer.parseInt(getParameter(name));
	}

	/**
	 * A copy of the whole set; empty, never null, when nothing was parsed.
	 */
	public static HashMap<String, Object> getParameters() {
		HashMap<String, Object> parms = context.getParameterInstance().getParameters(LBOptions.LB_PARMS);
		return parms == null ? new HashMap<>() : new HashMap<>(parms);
	}

	public static void checkConnection(Connection conn) throws LiquibaseException {
		try {
			if (conn != null && !conn.isClosed()) {
				return;
			}
		} catch (SQLException e) {
			log(e, LbUtils.class);
		}
		throw new LiquibaseException(Messages.getString("NOT_CONNECTED"));
	}

	/**
	 * Records the error for writeErrorLog; the Liquibase log gets it at INFO, so it reaches a -log file
	 * but not the console.
	 */
	public static void log(Throwable e, Class<?> clazz) {
		Scope.getCurrentScope().getLog(clazz).info(e.getMessage(), e);
		errors.append(exceptionToString(e)).append(LF);
	}

	public static void log(String message, Class<?> clazz) {
		Scope.getCurrentScope().getLog(clazz).info(message);
		errors.append(message).append(LF);
	}

	/**
	 * Shows the message of the error, or its class name when it has none, to the user.
	 */
	public static void report(Throwable e, Class<?> clazz) {
		Scope.getCurrentScope().getLog(clazz).fine(e.getMessage(), e);
		report(e.getMessage() == null ? e.toString() : e.getMessage(), clazz);
	}

	public static void report(String message, Class<?> clazz) {
		context.write(message + LF);
	}

	/**
	 * Writes the errors logged since the last reset to an error file.
	 * 
	 * @return the file name, or null when nothing was logged or the file could not be written
	 */
	public static String writeErrorLog() {
		if (errors.length() == 0) {
			return null;
		}
		try {
			return LiquibaseFileUtils.writeErrorLog(errors.toString());
		} catch (IOException e) {
			return null;
		}
	}

	public static void resetErrors() {
		errors.setLength(0);
	}

	public static String exceptionToString(Throwable e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	public static String getBanner() {
		return "Starting Liquibase at " + new SimpleDateFormat("HH:mm:ss").format(new Date()) + " (version "
				+ LiquibaseUtil.getBuildVersion() + " #" + LiquibaseUtil.getBuildNumber() + " built at "
				+ LiquibaseUtil.getBuildTime() + ")";
	}

	public static String getVersion() {
		return Messages.format("LB_VERSION", LiquibaseUtil.getBuildVersion());
	}

	/**
	 * Script text runs in the connected schema: the quoted owner prefix "OWNER". is removed unless
	 * include-schema is set, as the SXML and PL/SQL generators do.
	 */
	public static String processSchema(String sql, String ownerName) {
		if (sql == null || ownerName == null || getBoolenParameter("include-schema")) {
			return sql;
		}
		return sql.replace("\"" + ownerName + "\".", "");
	}
}
