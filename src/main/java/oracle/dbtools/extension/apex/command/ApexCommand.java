/*
 * Handles a command line once it matches the apex alias. The text is parsed against ApexOptions
 * into the context's parameter set, and the subcommand word is read back. Export goes to
 * ApexActions; list and version go to ApexUtil. Help is written, and no connection is needed, when
 * no subcommand or the help option is given; every failure becomes a message.
 */
package oracle.dbtools.extension.apex.command;

import java.sql.Connection;

import oracle.dbtools.extension.SQLCLService;
import oracle.dbtools.extension.apex.core.ApexActions;
import oracle.dbtools.extension.apex.exceptions.AppNotInstalledException;
import oracle.dbtools.extension.apex.help.ApexMessages;
import oracle.dbtools.extension.apex.utility.ApexUtil;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ParameterStore;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.Connected;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.CommandParserConstants;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.Help.CommandHelp;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parser.CommandParser;

/**
 * Registered as an extension of the program. It answers to apex: export runs the APEX export,
 * list prints the applications, version prints the APEX release, and -help prints help.
 */
public class ApexCommand extends CommandListener implements SQLCLService, IHelp, Connected {
	/**
	 * The context of the apex command being run; ApexUtil reads the "apex.parms" set through it.
	 */
	public static ScriptRunnerContext ctx;

	/**
	 * Holds only the word apex; handleEvent passes it to startsWithAlias to decide whether a
	 * command belongs here.
	 */
	private String[] aliases = new String[] { ApexOptions.COMMAND };

	@Override
	public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
	}

	@Override
	public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
	}

	@Override
	public String getCommand() {
		return "APEX";
	}

	@Override
	public Class<? extends CommandListener> getCommandListener() {
		// The service names this same class as its listener, so the class found through
		// META-INF/services also handles the commands.
		return getClass();
	}

	@Override
	public String getExtensionDescription() {
		return ApexMessages.getString(ApexMessages.EXT_DESC);
	}

	@Override
	public String getExtensionName() {
		return ApexMessages.getString(ApexMessages.APEX);
	}

	@Override
	public String getExtensionVersion() {
		return ApexMessages.getString(ApexMessages.SQLclVersion_VERSION);
	}

	/**
	 * Help is built on a fresh context, so the session's parameters are untouched.
	 */
	@Override
	public String getHelp() {
		try {
			ScriptRunnerContext theCtx = new ScriptRunnerContext();
			CommandHelp help = new CommandHelp(theCtx, ApexOptions.class);
			CommandParser.loadParams(ApexOptions.CMD_PARMS, "apex help", theCtx, ApexOptions.class);
			return help.getCommandHelp();
		} catch (Exception e) {
			return ApexMessages.getString(ApexMessages.HELP_ERROR);
		}
	}

	@Override
	public boolean handleEvent(Connection conn, ScriptRunnerContext context, ISQLCommand cmd) {
		if (!startsWithAlias(cmd.getSql(), aliases)) {
			// Returning false leaves commands that do not start with apex to other listeners.
			return false;
		}
		// Set before parsing, and overwritten by each apex command run, because ApexUtil.getParm
		// in the export branch reads through it.
		ctx = context;
		try {
			CommandHelp help = new CommandHelp(ctx, ApexOptions.class);
			CommandParser.loadParams(ApexOptions.CMD_PARMS, cmd.getSql(), ctx, ApexOptions.class, true, false, true);
			ParameterStore parms = ctx.getParameterInstance();
			String command = parms.getParameterAsString(ApexOptions.CMD_PARMS, CommandParserConstants.COMMAND);
			// The help option wins; a bare "apex" also gets the overview.
			if (command == null || parms.getParameterAsBoolean(ApexOptions.CMD_PARMS, CommandParserConstants.HELP)) {
				ctx.write(help.getCommandHelp());
				return true;
			}
			// Checked after help, so help still prints when there is no connection.
			if (conn == null) {
				ctx.write(ApexMessages.getString(ApexMessages.NOT_CONNECTED));
				return true;
			}
			// A command word that matches none of the cases writes nothing and still returns true.
			switch (command) {
			case ApexOptions.EXPORT:
				// The 19.2 exporter reads a non-numeric id as none, so the ids are checked here.
				for (String id : new String[] { "applicationid", "workspaceid" }) {
					if (ApexUtil.getParm(id) != null) {
						// The result is thrown away and only a NumberFormatException matters:
						// -applicationid abc fails here and prints ApexCmd.0 before any export
						// starts.
						ApexUtil.getBigDecimal(ApexUtil.getParm(id));
					}
				}
				ApexActions.do_export(conn, ctx);
				break;
			case ApexOptions.LIST:
				// Runs before printList, and before _version is read, on the same connection.
				ApexUtil.newApexVersion(conn);
				ApexUtil.printList(conn, ctx, "apex.list");
				break;
			case ApexOptions.VERSION:
				ApexUtil.newApexVersion(conn);
				ctx.write(ApexUtil._version + "\n");
				break;
			}
		} catch (NumberFormatException e) {
			// The specific catches come first; any other exception is wrapped in the
			// FAILED_REQUEST message with its localized text.
			ctx.write(ApexMessages.getString("ApexCmd.0"));
		} catch (AppNotInstalledException e) {
			ctx.write(e.getLocalizedMessage() + "\n");
		} catch (Exception e) {
			ctx.write(ApexMessages.format(ApexMessages.FAILED_REQUEST, e.getLocalizedMessage()));
		}
		// Once the alias has matched, true is returned even after an error, so no other listener
		// runs the command.
		return true;
	}

	@Override
	public boolean isSqlPlus() {
		return false;
	}

	@Override
	public boolean needsConnection() {
		return true;
	}
}
