/*
 * Registers a tree command as a SQLcl extension service and handles it in handleEvent. A line
 * starting with tree, tre or tr is parsed against the TreeOptions parameter set into the context's
 * parameter instance. The help flag or an unknown subcommand writes the help text, and the tree
 * subcommand writes a fixed message. Parse errors are written as their localized message. Begin
 * and end events only log, and needsConnection reports that a connection is required.
 */
package oracle.dbtools.raptor.scriptrunner.commands;

import java.sql.Connection;
import java.util.logging.Logger;

import oracle.dbtools.extension.SQLCLService;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.Connected;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.CommandParserConstants;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.Help.CommandHelp;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.CommandHelpClassException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.CommandOptionsClassException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ConnectionNotValidException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ExtraParameterException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.InvalidCommandException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.MissingRequiredParameterException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ParameterFailedValidationException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parser.CommandParser;
import oracle.dbtools.versions.SQLclVersion;

public class TreeCommand  extends CommandListener implements SQLCLService,IHelp,Connected{
    protected final Logger LOGGER = Logger.getLogger(getClass().getName()); 

    /**
     * Prefixes checked by startsWithAlias before any parsing; a line matching none returns false
     * and is left to other listeners.
     */
    private String[] aliases = new String[]{"tree","tre","tr"};
    private CommandHelp help;

    public TreeCommand() {

    }

    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        LOGGER.info("Tree command - begin");
    }

    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        LOGGER.info("Tree command - end");
    }

    @Override
    public String getCommand() {
        return "TREE";
    }

    @Override
    public Class<? extends CommandListener> getCommandListener() {
        // The extension hands back its own class as the listener to register.
        return getClass();
    }
    

    @Override
    public String getExtensionDescription() {
        return "Tree command will walk a sql file and list the files it calls.";
    }

    @Override
    public String getExtensionName() {
        return "Tree Command Extension";
    }

    @Override
    public String getExtensionVersion() {
        // The extension reports the running SQLcl version as its own.
        return SQLclVersion.getSQLclVersion();
    }

    @Override
    public String getHelp() {
		try {
			// A new context keeps the parse of the fixed line "tree help" away from the running
			// session; any parse or help exception gives a fixed error text instead.
			ScriptRunnerContext theCtx = new ScriptRunnerContext();
			help=new CommandHelp(theCtx,TreeOptions.class);
			CommandParser.loadParams(TreeOptions.CMD_PARMS, "tree help", theCtx,TreeOptions.class);

			return help.getCommandHelp();
		} catch (CommandHelpClassException | CommandOptionsClassException | InvalidCommandException
				| ParameterFailedValidationException | MissingRequiredParameterException | ConnectionNotValidException | ExtraParameterException e) {
			 return "errors abound\n";
		}
    }

    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		if (!startsWithAlias(cmd.getSql(),aliases)) {
			return false;
		}
		try {
			// The help object is rebuilt on each call and kept in the field; both the help flag
			// and the default case write its text.
			help=new CommandHelp(ctx,TreeOptions.class);
	    	CommandParser.loadParams(TreeOptions.CMD_PARMS, cmd.getSql(), ctx,TreeOptions.class,false,true,true);
			// Both values are read back from the parameter set named by TreeOptions.CMD_PARMS,
			// which loadParams has just filled.
			String _command = ctx.getParameterInstance().getParameterAsString(TreeOptions.CMD_PARMS,CommandParserConstants.COMMAND);
			boolean _help = ctx.getParameterInstance().getParameterAsBoolean(TreeOptions.CMD_PARMS,CommandParserConstants.HELP);
			if (_help) {
				ctx.write(help.getCommandHelp());
				return true;
			}
			// The subcommand is compared with TreeOptions.COMMAND, "tree"; any other value falls
			// to the help text.
			switch(_command) {
			case TreeOptions.COMMAND:
				ctx.writeln("tree command executed\n");
				return true;
			default:
				ctx.write(help.getCommandHelp());
				return true;                                
			}
		}catch (CommandOptionsClassException e) {
			ctx.write(e.getLocalizedMessage() + "\n");
		}catch (InvalidCommandException e) {
			ctx.write(e.getLocalizedMessage() + "\n");
		}catch (ParameterFailedValidationException e) {
			ctx.write(e.getLocalizedMessage() + "\n");
		}catch (CommandHelpClassException e) {
			ctx.write(e.getLocalizedMessage() + "\n");
		} catch (MissingRequiredParameterException e) {
			ctx.write(e.getLocalizedMessage() + "\n");
		}catch (ConnectionNotValidException e) {
			ctx.write(e.getLocalizedMessage() + "\n");
		} catch (ExtraParameterException e) {
			ctx.write(e.getLocalizedMessage() + "\n");
		}
		// Reached only after a parse exception. Its message is written, and the line is still
		// reported as handled.
		return true;
	}


    @Override
    public boolean isSqlPlus() {
        return false;
    }

    /* (non-Javadoc)
     * @see oracle.dbtools.raptor.newscriptrunner.commands.Connected#needsConnection()
     */
    @Override
    public boolean needsConnection() {
        // Returning true, through the Connected interface, marks the command as needing a database
        // connection.
        return true;
    }

}
