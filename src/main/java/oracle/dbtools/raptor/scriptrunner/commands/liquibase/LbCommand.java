/*
 * Runs the SQLcl lb/liquibase command. handleEvent claims statements that begin with lb or
 * liquibase and parses them into the lb.parameters set of the shared ScriptRunnerContext. It then
 * dispatches on the parsed command name to CommandGenerator and writes any returned text to the
 * context. When the new-style parse throws, parseOldWay rewrites legacy command and option words
 * through the LBOptions mappings, and the result is parsed again, with a colored before-and-after
 * shown to the user. Liquibase's console output is pointed at the SQLcl output stream on every
 * run, and LiquibaseFileUtils.cleanup runs after every statement this listener claims.
 */
package oracle.dbtools.raptor.scriptrunner.commands.liquibase;

import java.io.IOException;
import java.io.PrintStream;
import java.security.InvalidParameterException;
import java.sql.Connection;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import liquibase.Scope;
import liquibase.exception.LiquibaseException;
import liquibase.ui.ConsoleUIService;

import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.extension.SQLCLService;
import oracle.dbtools.raptor.liquibase.core.CommandGenerator;
import oracle.dbtools.raptor.liquibase.util.LbUtils;
import oracle.dbtools.raptor.liquibase.util.LiquibaseFileUtils;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptUtils;
import oracle.dbtools.raptor.newscriptrunner.commands.Connected;
import oracle.dbtools.raptor.newscriptrunner.commands.SetDDLSettings;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.CommandParserConstants;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.Help.CommandHelp;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.CommandHelpClassException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.CommandOptionsClassException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ConnectionNotValidException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ExtraParameterException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.InvalidCommandException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.MissingRequiredParameterException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ParameterFailedValidationException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.UnknownPropertySetNameException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.interfaces.ICommandSyntax;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parameter.StandardParameter;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parser.ArgumentTokenizer;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parser.CommandParser;

/**
 * The fields hold per-run state (help, log file name, colored syntax strings) that handleEvent and
 * parseOldWay overwrite on each call, so one instance carries only the most recent run's values.
 */
public class LbCommand extends CommandListener implements IHelp, SQLCLService, Connected, ICommandSyntax {

    /**
     * Platform line separator, used for the banner and the success output.
     */
    private final String LF = System.lineSeparator();
    /**
     * Rebuilt in getHelp and on every handleEvent, so it always reflects the context of the latest
     * call; handleEvent prints it when the help parameter is set.
     */
    private CommandHelp help;
    /**
     * Assigned only when the log parameter is true, and read by write_success in the same run,
     * which also checks that parameter, so a stale name from an earlier run is not printed.
     */
    private String _logfile;

    // old and new syntax with color highlighting, shown when a legacy command is remapped
    String colored_old;
    /**
     * Both are set to empty before the legacy reparse, then parseOldWay seeds them with the raw
     * command and wraps changed words in ANSI red (old) or green (new) with a reset code after
     * each.
     */
    String colored_new;

    /**
     * No work is done before or after the statement; all handling happens in handleEvent.
     */
    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    @Override
    public String getCommand() {
        // Upper-casing the literal gives "LIQUIBASE".
        return "Liquibase".toUpperCase();
    }

    @Override
    public Class<? extends CommandListener> getCommandListener() {
        return getClass();
    }

    @Override
    public String getCommandLongName() {
        return "Liquibase";
    }

    @Override
    public Map<String, Map<String, StandardParameter>> getCommandModel() {
        // Every instance returns the same static model held by LBOptions.
        return LBOptions.commandModel;
    }

    @Override
    public String getCommandShortName() {
        return "lb";
    }

    @Override
    public String getExtensionDescription() {
        return Messages.getString("LB_EXTENTION_DESC");
    }

    @Override
    public String getExtensionName() {
        return "Liquibase";
    }

    @Override
    public String getExtensionVersion() {
        // The version comes from the message bundle rather than from the Liquibase library;
        // LbUtils.getVersion serves the lb version command instead.
        return Messages.getString("SQLclVersion.VERSION");

    }

    @Override
    public String getHelp() {
        // Stays empty only until one of the branches below assigns it; both the success path and
        // the catch set it.
        String retval = "";
        try {
            help = new CommandHelp(new ScriptRunnerContext(), LBOptions.class);

        ScriptRunnerContext theCtx = new ScriptRunnerContext();
            help = new CommandHelp(theCtx, LBOptions.class);

            // Parsing the fixed line "lb help" into a fresh context fills that context's
            // lb.parameters, so the help text is built without touching the caller's session.
            CommandParser.loadParams("lb.parameters", "lb help", theCtx, LBOptions.class);
 
            retval = help.getCommandHelp();
        } catch (CommandHelpClassException | CommandOptionsClassException | InvalidCommandException | ParameterFailedValidationException | MissingRequiredParameterException | ConnectionNotValidException | ExtraParameterException e) {
            // Any listed parse or help failure returns the HELP_ERROR message instead of
            // propagating.
            retval = Messages.getString("HELP_ERROR");
        }
        return retval;
    }

    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

        String _command;
        boolean _help;

        // One leading and one trailing double quote are stripped before the prefix test, so "lb
        // status" in quotes still matches. A bare lb is matched by equality, and "lb " with its
        // space keeps words like lbx from matching. The liquibase test lowercases the raw SQL.
        if ((cmd.getLoweredTrimmedSQL().replaceAll("^\"|\"$", "").startsWith("lb ")) || (cmd.getSql().replaceAll("^\"|\"$", "").toLowerCase().startsWith("liquibase")) || (cmd.getLoweredTrimmedSQL().equals("lb"))) {
            try {
                // This sets a JVM-wide system property to the SQLcl working directory, so anything
                // in the process that reads user.dir sees the new value.
                System.setProperty("user.dir", FileUtils.getCWD(ctx));
                //Liquibase SYS is not supported now
                if (conn!=null && conn.getSchema().equals("SYS")) {
                    throw new LiquibaseException(Messages.getString("SYS_UNSUPPORTED"));
                }
                // LbUtils keeps this context, and the later getParameter and getBoolenParameter
                // calls read from it, so this must run before any parameter lookup.
                LbUtils.setContext(ctx);
                // DDL settings are reset only when the ddl.parms set is absent, so values the user
                // already set in this session are kept.
                if(LbUtils.getContext().getParameterInstance().getParameters("ddl.parms")==null){
                   SetDDLSettings.resetDDLParameters(LbUtils.getContext());
                }
                help = new CommandHelp(ctx, LBOptions.class);

                //redirect output to sqlcl console
                ConsoleUIService service = (ConsoleUIService) Scope.getCurrentScope().getUI();
                // The autoflush PrintStream pushes output out promptly. Output and error share it,
                // so both appear in the SQLcl console in the order they are written.
                PrintStream stream = new PrintStream(ctx.getOutputStream(), true);
                service.setOutputStream(stream);
                service.setErrorStream(stream);

                try {
                    // Continuation characters are handled before parsing, so a command split
                    // across lines is parsed as one line.
                    CommandParser.loadParams("lb.parameters",
                             ScriptUtils.checkforContinuationChars(cmd.getSql()),
                            ctx, LBOptions.class, true, false, true);
                    // The isSqlCl flag is recorded only when the new-syntax parse succeeds; the
                    // legacy path below does not set it.
                    LbUtils.getContext().getParameterInstance().putParameter("lb.parameters", "isSqlCl", "true");
                }
                catch(InvalidCommandException | InvalidParameterException | ParameterFailedValidationException | ExtraParameterException e) {
                    //  2nd time is a charm
                    try {
                        // Cleared first so no text from an earlier legacy remap survives if
                        // parseOldWay throws before assigning them.
                        colored_old = "";
                        colored_new = "";

                        // 1st time we'll get it wrong. switch to old options
                        String mappedcmd = parseOldWay(conn, ctx,
                                ScriptUtils.checkforContinuationChars(cmd.getSql().replaceAll("^\"|\"$", "")));

                        // If the rewritten text still fails, this exception leaves the inner try
                        // and is handled by the outer catch as a normal error.
                        CommandParser.loadParams("lb.parameters", mappedcmd, ctx, LBOptions.class);
                        
                        // The remap notice is written only after the rewritten text parses, so
                        // users never see a suggestion that itself fails.
                        ctx.write("\n" + Messages.getString("LB_REPARSED"));
                        ctx.write("\nOld Syntax: " + colored_old + "\n");
                        ctx.write("New Syntax: " + colored_new + "\n");
                    }
                    catch (InvalidParameterException | InvalidCommandException e1 ) {
                        // These two types are rethrown unchanged; other failures from the reparse
                        // also propagate, so the outer catch handles all of them.
                        throw e1;
                    }
                }

                // Check if the log parameter is passed
                if (LbUtils.getBoolenParameter("log")) {
                    // enableLogging returns the log file name, kept in _logfile for write_success.
                    _logfile = LiquibaseFileUtils.enableLogging();
                }

                // when lb help is called
                _command = LbUtils.getParameter(CommandParserConstants.COMMAND);
                _help = LbUtils.getBoolenParameter(CommandParserConstants.HELP);
                // The help path returns before the banner and the dispatch; the finally block
                // still runs cleanup.
                if (_help) {
                    ctx.write(help.getCommandHelp());
                    return true;
                }

                // handle the main function
                Scope.getCurrentScope().getUI().sendMessage("--" + LbUtils.getBanner() + LF);

                // Commands are matched case-insensitively. Each branch either writes the text the
                // generator returns or runs a generator call for its effect only. All but version
                // and generate-control-file call checkConnection first.
                if ("calculate-checksum".equalsIgnoreCase(_command)) {
                    LbUtils.checkConnection(conn);
                    ctx.write(CommandGenerator.CalculateCheckSumCommand());
                } else if ("clear-checksums".equalsIgnoreCase(_command)) {
                    LbUtils.checkConnection(conn);
                    CommandGenerator.ClearCheckSumsCommand();
                } else if ("version".equalsIgnoreCase(_command)) {
                    // version needs no connection check, so it still answers when conn is null.
                    ctx.write(LbUtils.getVersion());
                } else if ("history".equalsIgnoreCase(_command)) {
                    LbUtils.checkConnection(conn);
                    ctx.write(CommandGenerator.HistoryCommand());
                } else if ("status".equalsIgnoreCase(_command)) {
                    LbUtils.checkConnection(conn);
                    ctx.write(CommandGenerator.StatusCommand());
                } else if ("validate".equalsIgnoreCase(_command)) {
                    LbUtils.checkConnection(conn);
                    ctx.write(CommandGenerator.ValidateCommand());
                } else if ("changelog-sync".equalsIgnoreCase(_command)) {
                    LbUtils.checkConnection(conn);
                    CommandGenerator.ChangeLogSyncCommand();
                } else if ("changelog-sync-sql".equalsIgnoreCase(_command)) {
                    LbUtils.checkConnection(conn);
                    ctx.write(CommandGenerator.ChangeLogSyncSqlCommand());
                } else if ("changelog-sync-to-tag".equalsIgnoreCase(_command)) {
                    LbUtils.checkConnection(conn);
                    CommandGenerator.ChangeLogSyncCommand();
                } else if ("changelog-sync-to-tag-sql".equalsIgnoreCase(_command)) {
                    LbUtils.checkConnection(conn);
                    ctx.write(CommandGenerator.ChangeLogSyncSqlCommand());
                } else if ("data".equalsIgnoreCase(_command)) {
                    LbUtils.checkConnection(conn);
                    ctx.write(CommandGenerator.DataCommand());
                } else if ("diff".equalsIgnoreCase(_command)) {
                    LbUtils.checkConnection(conn);
                    ctx.write(CommandGenerator.DiffCommand());
                } else if ("diff-changelog".equalsIgnoreCase(_command)) {
                    LbUtils.checkConnection(conn);
                    ctx.write(CommandGenerator.DiffChangelogCommand());
                } else if ("db-doc".equalsIgnoreCase(_command)) {
                    LbUtils.checkConnection(conn);
                    ctx.write(CommandGenerator.DbDocCommand());
                } else if ("future-rollback-count-sql".equalsIgnoreCase(_command)) {
                    LbUtils.checkConnection(conn);
                    ctx.write(CommandGenerator.FutureRollbackCountSqlCommand());
                } else if ("future-rollback-from-tag-sql".equalsIgnoreCase(_command)) {
                    LbUtils.checkConnection(conn);
                    ctx.write(CommandGenerator.FutureRollbackTagSqlCommand());
                } else if ("future-rollback-sql".equalsIgnoreCase(_command)) {
                    LbUtils.checkConnection(conn);
                    ctx.write(CommandGenerator.FutureRollbackSqlCommand());
                } else if ("generate-changelog".equalsIgnoreCase(_command)) {
                    LbUtils.checkConnection(conn);
                    ctx.write(CommandGenerator.GenerateChangelogCommand());
                } else if ("generate-control-file".equalsIgnoreCase(_command)) {
                    // generate-control-file is the other command run without a connection check.
                    ctx.write(CommandGenerator.GenerateControlFileCommand());
                } else if ("generate-object".equalsIgnoreCase(_command)) {
                    LbUtils.checkConnection(conn);
                    // Only generate-object wraps its result in the CHANGELOG_CREATED message; the
                    // other generate commands write the result as returned.
                    ctx.write(Messages.format("CHANGELOG_CREATED", CommandGenerator.GenerateDbObjectCommand(conn)));
                } else if ("generate-apex-object".equalsIgnoreCase(_command)) {
                    LbUtils.checkConnection(conn);
                    ctx.write(CommandGenerator.GenerateApexObjectCommand(conn));
                } else if ("generate-ords-module".equalsIgnoreCase(_command)) {
                    LbUtils.checkConnection(conn);
                    ctx.write(CommandGenerator.GenerateOrdsModuleCommand(conn));
                } else if ("generate-ords-schema".equalsIgnoreCase(_command)) {
                    LbUtils.checkConnection(conn);
                    ctx.write(CommandGenerator.GenerateOrdsSchemaCommand(conn));
                } else if ("generate-schema".equalsIgnoreCase(_command)) {
                    LbUtils.checkConnection(conn);
                    CommandGenerator.GenerateSchemaCommand(conn);
                } else if ("list-locks".equalsIgnoreCase(_command)) {
                    LbUtils.checkConnection(conn);
                    ctx.write(CommandGenerator.ListLocksCommand());
                } else if ("release-locks".equalsIgnoreCase(_command)) {
                    LbUtils.checkConnection(conn);
                    CommandGenerator.ReleaseLocksCommand();
                } else if ("mark-next-changeset-ran".equalsIgnoreCase(_command)) {
                    LbUtils.checkConnection(conn);
                    CommandGenerator.MarkNextChangesetRanCommand();
                } else if ("mark-next-changeset-ran-sql".equalsIgnoreCase(_command)) {
                    LbUtils.checkConnection(conn);
                    ctx.write(CommandGenerator.MarkNextChangesetRanSqlCommand());
                } else if ("rollback".equalsIgnoreCase(_command)) {
                    LbUtils.checkConnection(conn);
                    CommandGenerator.RollbackCommand();
                } else if ("rollback-count".equalsIgnoreCase(_command)) {
                    LbUtils.checkConnection(conn);
                    CommandGenerator.RollbackCountCommand();
                } else if ("rollback-count-sql".equalsIgnoreCase(_command)) {
                    LbUtils.checkConnection(conn);
                    ctx.write(CommandGenerator.RollbackCountSqlCommand());
                } else if ("rollback-sql".equalsIgnoreCase(_command)) {
                    LbUtils.checkConnection(conn);
                    ctx.write(CommandGenerator.RollbackSqlCommand());
                } else if ("rollback-to-date".equalsIgnoreCase(_command)) {
                    LbUtils.checkConnection(conn);
                    CommandGenerator.RollbackToDateCommand();
                } else if ("rollback-to-date-sql".equalsIgnoreCase(_command)) {
                    LbUtils.checkConnection(conn);
                    ctx.write(CommandGenerator.RollbackToDateSqlCommand());
                } else if ("snapshot".equalsIgnoreCase(_command)) {
                    LbUtils.checkConnection(conn);
                    ctx.write(CommandGenerator.SnapShotCommand());
                } else if ("tag-exists".equalsIgnoreCase(_command)) {
                    LbUtils.checkConnection(conn);
                    // The boolean result picks the success or failure message, both filled with
                    // the parsed tag parameter.
                    if(CommandGenerator.TagExistsCommand())
                        ctx.write(Messages.format("LB_TAGCHECK_SUCCESS", LbUtils.getParameter("tag")));
                    else
                        ctx.write(Messages.format("LB_TAGCHECK_FAIL", LbUtils.getParameter("tag")));
                } else if ("tag".equalsIgnoreCase(_command)) {
                    LbUtils.checkConnection(conn);
                    CommandGenerator.TagCommand();
                } else if ("unexpected-changesets".equalsIgnoreCase(_command)) {
                    LbUtils.checkConnection(conn);
                    ctx.write(CommandGenerator.UnexpectedChangessetsCommand());
                } else if ("update".equalsIgnoreCase(_command)) {
                    LbUtils.checkConnection(conn);
                    CommandGenerator.UpdateCommand();
                } else if ("update-sql".equalsIgnoreCase(_command)) {
                    LbUtils.checkConnection(conn);
                    ctx.write(CommandGenerator.UpdateSqlCommand());
                } else if ("update-count".equalsIgnoreCase(_command)) {
                    LbUtils.checkConnection(conn);
                    CommandGenerator.UpdateCountCommand();
                } else if ("update-count-sql".equalsIgnoreCase(_command)) {
                    LbUtils.checkConnection(conn);
                    ctx.write(CommandGenerator.UpdateCountSqlCommand());
                } else if ("update-to-tag".equalsIgnoreCase(_command)) {
                    LbUtils.checkConnection(conn);
                    CommandGenerator.UpdateToTagCommand();
                } else if ("update-to-tag-sql".equalsIgnoreCase(_command)) {
                    LbUtils.checkConnection(conn);
                    ctx.write(CommandGenerator.UpdateToTagSqlCommand());
                } else if ("update-testing-rollback".equalsIgnoreCase(_command)) {
                    LbUtils.checkConnection(conn);
                    ctx.write(CommandGenerator.UpdateTestingRollbackCommand());
                } else if ("drop-all".equalsIgnoreCase(_command)) {
                    LbUtils.checkConnection(conn);
                    CommandGenerator.DropAllCommand();
                } else {
                    // An unrecognised command, or a null one, ends up here, and is no success.
                    ctx.write(Messages.getString("COMMAND_ERROR"));
                    // Returning here skips both write_success and the debug parameter dump, but
                    // the finally block still cleans up.
                    return true;
                }
                // Reached only for a recognised command that finished without throwing.
                write_success(ctx);
            } catch (Exception e) {
                //SQLCl handle errors well and gives error log
                //We can use it directly rather than printing anything from our side

                String eLog = LbUtils.writeErrorLog();
                // A non-empty error log from LbUtils is shown inside the LB_ERROR message. A null
                // or empty result falls back to reporting the exception itself.
                if (eLog != null && !eLog.isEmpty()) {
                    ctx.write(Messages.format("LB_ERROR", eLog));
                }
                else {
                    LbUtils.report(e, getClass());
                }

                // A plain substring test on the lowercased raw SQL, so -debug anywhere in the text
                // sets the debug parameter even when the parse failed.
                if (cmd.getSql().toLowerCase().contains("-debug")){
                    LbUtils.setParameter("debug","true");
                };

                //handle whenever
                ScriptUtils.doWhenever(ctx, cmd, conn,true);
                // Returns true, so the statement counts as handled even though it failed.
                return true;

            } finally {
                // Runs on every exit from the try, including the help, unknown-command and error
                // returns.
                LiquibaseFileUtils.cleanup();
            }
            // print the parsed parameters in debug mode
            if(LbUtils.getBoolenParameter("debug"))
                ctx.getParameterInstance().printParametersAsRow("lb.parameters");

            // The debug dump above runs only on the normal success path.
            return true;
        }
        // The statement did not start with lb or liquibase, so this listener leaves it alone.
        return false;
    }

    @Override
    public boolean isSqlPlus() {
        return false;
    }

    @Override
    public boolean needsConnection() {
        // The host is told a connection is needed, while handleEvent still checks the connection
        // per command through LbUtils.checkConnection.
        return true;
    }

    /*
    arg[0] -> liquibase/lb
    arg[1] -> calculate-checksum, clear-checksums etc
     */
    private String parseOldWay(Connection conn, ScriptRunnerContext ctx, String cmd)
            throws InvalidParameterException, IOException, InvalidCommandException, ParameterFailedValidationException, UnknownPropertySetNameException {

        // newcmd collects the rewrites that are parsed again; the two colored strings are only for
        // display.
        String newcmd = cmd;
        colored_old = cmd;
        colored_new = cmd;
        boolean genapex = false;
        boolean genords = false;

        // _args drives the loop, and _argList keeps the original tokens for index lookups such as
        // the value after -type.
        List<String> rawArgs = ArgumentTokenizer.tokenize(cmd, false, true);
        String _args[] = rawArgs.toArray(new String[0]);
        final LinkedList<String> _argList = new LinkedList<String>(Arrays.asList(_args));

        for (String arg : _args) {
            //Remove "-" or "--" infront of params
            while(arg.startsWith("-")) {
                // Leading dashes are removed one at a time, and the word is lowercased only when
                // it had a dash. The comparisons below call toLowerCase again, so bare words match
                // in any case.
                arg = arg.substring(1).toLowerCase();
            }

            // Once genobject has set an apex or ords flag, a later type option is skipped because
            // its text was already removed from newcmd.
            if ((genapex || genords) && (arg.toLowerCase().equals("type"))) {
                continue;
            }

            // Without an exact -type token after the first position, genobject is left as written,
            // and the legacy maps are not consulted for it.
            if ("genobject".equals(arg.toLowerCase())) {
                if (_argList.indexOf("-type") > 0) {
                    // Example: for the tokens lb genobject -type apex, -type is at index 2, so
                    // type is APEX.
                    String type = _argList.get(_argList.indexOf("-type") + 1).toUpperCase();
                    if (!("APEX".equals(type)) && !("ORDS".equals(type))) {
                        // token(arg, false) matches genobject only as a whole word, not inside
                        // another word or after a dash.
                        newcmd = newcmd.replaceAll(token(arg, false), "generate-object");
                        colored_old = colored_old.replace(arg, "\033[31m" + arg + "\033[0m");
                        colored_new = colored_new.replace(arg, "\033[32m" + "generate-object" + "\033[0m");
                    } else {
                        if ("APEX".equals(type)) {
                            genapex = true;
                            newcmd = newcmd.replaceAll(token(arg, false), "generate-apex-object");
                            colored_old = colored_old.replace(arg, "\033[31m" + arg + "\033[0m");
                            colored_new = colored_new.replace(arg, "\033[32m" + "generate-apex-object" + "\033[0m");
                        } else if ("ORDS".equals(type)) {
                            genords = true;
                            newcmd = newcmd.replaceAll(token(arg, false), "generate-ords-module");
                            colored_old = colored_old.replace(arg, "\033[31m" + arg + "\033[0m");
                            colored_new = colored_new.replace(arg, "\033[32m" + "generate-ords-module" + "\033[0m");
                        }
                        // Continuing the example, lb generate-apex-object -type apex becomes lb
                        // generate-apex-object with a trailing space. The -type text is matched in
                        // any case.
                        newcmd = newcmd.replaceAll("(?i)-type " + type, "");
                        // The old display highlights the -type pair with its value as the user
                        // typed it, rather than the uppercased copy.
                        colored_old = colored_old.replaceAll("(?i)-type " + type, "\033[31m-type " + _argList.get(_argList.indexOf("-type") + 1) + "\033[0m");
                        colored_new = colored_new.replaceAll("(?i)-type " + type, "");
                    }
                }
            } else if ((genords) && (arg.toLowerCase().equals("name"))) {
                // Once genords is set, a later name option is renamed to module-name, and only
                // where it follows one or two dashes.
                newcmd = newcmd.replaceAll(token(arg, true), "module-name");
                colored_old = colored_old.replace(arg, "\033[31m" + arg + "\033[0m");
                colored_new = colored_new.replace(arg, "\033[32m" + "module-name" + "\033[0m");

            } else {
                // A word that is a legacy command is swapped for its mapped name. The same word
                // can also be checked against the parameter map below.
                if (LBOptions.legacyCommandMapping.containsKey(arg.toLowerCase())) {
                    newcmd = newcmd.replaceAll(token(arg, false), LBOptions.legacyCommandMapping.get(arg.toLowerCase()));
                    colored_old = colored_old.replace(arg, "\033[31m" + arg + "\033[0m");
                    colored_new = colored_new.replace(arg, "\033[32m" + LBOptions.legacyCommandMapping.get(arg.toLowerCase()) + "\033[0m");
                }
                if (LBOptions.legacyParamMapping.containsKey(arg.toLowerCase())) {
                    // token(arg, true) limits the match to an option word right after its dashes,
                    // so a bare value with the same spelling is not renamed.
                    newcmd = newcmd.replaceAll(token(arg, true), LBOptions.legacyParamMapping.get(arg.toLowerCase()));
                    // The colored strings use plain replace, which changes every occurrence of the
                    // dashed text, not only whole tokens.
                    colored_old = colored_old.replace("-" + arg, "\033[31m-" + arg + "\033[0m");
                    colored_new = colored_new.replace("-" + arg, "\033[32m-" + LBOptions.legacyParamMapping.get(arg.toLowerCase()) + "\033[0m");
                }
            }

        }
        // If nothing matched, the text comes back unchanged apart from the quote stripping done by
        // the caller.
        return newcmd;
    }

    // A whole token of the command text: a word, or an option word right after its dashes.
    private static String token(String word, boolean option) {
        // Both forms require whitespace or the end of the string after the word. The option form
        // also requires one or two dashes directly before it, at the start or after whitespace,
        // and Pattern.quote makes the word match literally. Example: token("x", true) matches x in
        // "-x 1" and "--x", but not in "-xy" or "a x".
        return (option ? "(?<=(?:^|\\s)--?)" : "(?<=^|\\s)") + Pattern.quote(word) + "(?=\\s|$)";
    }
        /**
         * Writes a blank line, then the log file name when logging is on, then the success message
         * and a final line break, in that order.
         */
        private void write_success(ScriptRunnerContext ctx){

        ctx.write(LF);
            // Get the log file name
            if (LbUtils.getBoolenParameter("log")){
                // Reads the log flag again rather than testing _logfile, so a name left from an
                // earlier logged run is not printed.
                ctx.write("Produced logfile: " + _logfile + LF);
            }
        ctx.write(Messages.getString("LB_OPERATION_SUCCESS"));
        ctx.write(LF);

    }


}
