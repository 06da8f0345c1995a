/*
 * Runs a SQL client around one ScriptRunnerContext: main connects once for each argument without
 * @, runs the last @ script, then reads standard input unless that script ended with exit or quit,
 * and finally commits and closes the current connection. Each line first goes to dispatch, which
 * offers it to the CommandListeners built from every SQLCLService. A line no listener takes is
 * grown by collectSql into a whole statement and run by ScriptExecutor. script calls run on a file
 * reader, so nested @ files recurse, and a false result from exit unwinds every level.
 */
package oracle.dbtools.raptor.scriptrunner.cmdline;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.extension.SQLCLService;
import oracle.dbtools.raptor.console.ConsoleService;
import oracle.dbtools.raptor.console.JLineConsoleService;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ConnectionDetails;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptUtils;
import oracle.dbtools.raptor.scriptrunner.cmdline.handlers.SQLCliPromptedConnectFieldsProvider;

/**
 * The start of the program: java -jar dbcli.jar [user[/password][@database]] [@script.sql]. It
 * connects, finds the commands through SQLCLService, and reads one command per line.
 */
public class Main {
    /**
     * Case-insensitive test for a first line that opens a PL/SQL block: begin, declare, or create
     * with optional or replace and editionable or noneditionable before procedure, function,
     * package, type or trigger. The word boundary stops beginning from matching.
     */
    private static final String PLSQL_START = "(?is)^\\s*(begin|declare|create\\s+(or\\s+replace\\s+)?(editionable\\s+|noneditionable\\s+)?(procedure|function|package|type|trigger)\\b).*";

    private final ScriptRunnerContext ctx;
    private final List<CommandListener> listeners = new ArrayList<>();

    public Main(ScriptRunnerContext ctx) throws ReflectiveOperationException {
        this.ctx = ctx;
        for (SQLCLService service : ServiceLoader.load(SQLCLService.class)) {
            listeners.add(service.getCommandListener().getDeclaredConstructor().newInstance());
        }
    }

    public static void main(String[] args) throws Exception {
        Logger.getLogger("").setLevel(Level.WARNING);
        ScriptRunnerContext ctx = new ScriptRunnerContext();
        ScriptRunnerContext.setCurrentContext(ctx);
        ConsoleService console = null;
        // A console, and with it prompts, exists only on a terminal; with piped input console
        // stays null and lines come from System.in with no prompt.
        if (System.console() != null) {
            console = new JLineConsoleService();
            ctx.putProperty("script.runner.jline", console);
        }
        Main cli = new Main(ctx);
        String script = null;
        // Arguments act in order: each non-@ argument makes its own connect call, and only the
        // last @ argument is kept as the script.
        for (String arg : args) {
            if (arg.startsWith("@")) {
                script = arg.substring(1);
            } else {
                cli.connect(arg);
            }
        }
        if (script == null || cli.script(script)) {
            cli.run(new BufferedReader(new InputStreamReader(System.in)), console);
        }
        ctx.getOutputStream().flush();
        // This commit runs on every normal end, whether the input ran out or exit was typed, and
        // only when autocommit is off.
        Connection conn = ctx.getCurrentConnection();
        if (conn != null) {
            // as SQL*Plus does, exit commits
            if (!conn.getAutoCommit()) {
                conn.commit();
            }
            conn.close();
        }
    }

    /**
     * Connects as user[/password][@database]. Missing fields and refused logons go to the
     * prompted-fields provider; three tries in all.
     */
    public void connect(String arg) throws IOException {
        ConnectionDetails cd = ScriptUtils.getConnectionDetails("connect " + arg);
        SQLCliPromptedConnectFieldsProvider prompter = new SQLCliPromptedConnectFieldsProvider();
        boolean retry = false;
        // Each pass makes at most one logon attempt, so three refused logons end with Not
        // connected; a null cd from parsing skips the loop entirely.
        for (int tries = 0; tries < 3 && cd != null; tries++) {
            // After a refused logon, retry forces the prompt even when all three fields are
            // filled, and retry is passed on to the provider.
            if (retry || isEmpty(cd.getConnectName()) || isEmpty(cd.getConnectPassword())
                    || isEmpty(cd.getConnectDB())) {
                cd = prompter.get3Fields(ctx, cd, retry);
                if (cd == null || isEmpty(cd.getConnectName()) || isEmpty(cd.getConnectPassword())
                        || isEmpty(cd.getConnectDB())) {
                    ctx.writeln(retry ? "Not connected." : "Not connected: user, password and database are needed.");
                    ctx.getOutputStream().flush();
                    return;
                }
            }
            // The database text after @ is appended as typed, so db gives jdbc:oracle:thin:@db.
            String url = "jdbc:oracle:thin:@" + cd.getConnectDB();
            try {
                Connection conn = DriverManager.getConnection(url, cd.getConnectName(), cd.getConnectPassword());
                ctx.setCurrentConnection(conn);
                ctx.setBaseConnection(conn);
                ctx.setConnectInfo(url, cd.getConnectName(), cd.getConnectPassword());
                ctx.writeln("Connected.");
                ctx.getOutputStream().flush();
                return;
            } catch (SQLException e) {
                ctx.writeln(e.getMessage());
                ctx.getOutputStream().flush();
                retry = true;
            }
        }
        ctx.writeln("Not connected.");
        ctx.getOutputStream().flush();
    }

    /**
     * Reads and runs commands until the input ends or exit/quit; false after exit/quit.
     */
    public boolean run(BufferedReader in, ConsoleService console) throws IOException {
        String line;
        while ((line = read(in, console, "SQL> ")) != null) {
            // A line ending in space-dash continues onto the next line with only the dash removed,
            // so "select 1 -" then "from dual" becomes "select 1 from dual"; end of input appends
            // nothing.
            while (line.endsWith(" -")) {
                String next = read(in, console, "> ");
                line = line.substring(0, line.length() - 1) + (next == null ? "" : next);
            }
            String text = line.trim();
            // Blank lines and -- lines are skipped only here; inside collectSql such lines become
            // part of the statement.
            if (text.isEmpty() || text.startsWith("--")) {
                continue;
            }
            // The match covers the whole line: exit, QUIT and exit; end the loop, but exit 1 goes
            // on to dispatch like any other line.
            if (text.matches("(?i)(exit|quit);?")) {
                return false;
            }
            if (text.startsWith("@")) {
                // Leading @ signs and one trailing semicolon are removed, so @@sub.sql; runs
                // sub.sql, and an exit inside that file stops this loop too.
                if (!script(text.replaceFirst("^@+", "").replaceFirst(";$", "").trim())) {
                    return false;
                }
            } else if (!dispatch(text)) {
                // collectSql reads further lines from the same reader, so a multi-line statement
                // in a script consumes the script lines that follow it.
                runSql(collectSql(text, in, console));
            }
            ctx.getOutputStream().flush();
        }
        return true;
    }

    /**
     * Runs the commands of a script file; false after exit/quit.
     */
    public boolean script(String name) throws IOException {
        // The name is resolved against the current directory. A missing file is reported and
        // returns true so the caller keeps reading; other IO errors propagate.
        try (BufferedReader in = new BufferedReader(new FileReader(ctx.prependCD(name)))) {
            return run(in, null);
        } catch (FileNotFoundException e) {
            ctx.writeln("Cannot open the script " + name);
            return true;
        }
    }

    /**
     * Offers the command to each listener until one takes it.
     */
    public boolean dispatch(String text) {
        // Each listener gets beginEvent and, through finally, endEvent, even when it declines or
        // throws; the first one returning true ends the search.
        ISQLCommand cmd = new Command(text);
        Connection conn = ctx.getCurrentConnection();
        for (CommandListener l : listeners) {
            l.beginEvent(conn, ctx, cmd);
            try {
                if (l.handleEvent(conn, ctx, cmd)) {
                    return true;
                }
            } finally {
                l.endEvent(conn, ctx, cmd);
            }
        }
        return false;
    }

    private String collectSql(String first, BufferedReader in, ConsoleService console) throws IOException {
        StringBuilder sql = new StringBuilder(first).append('\n');
        boolean plsql = first.matches(PLSQL_START);
        // SQL*Plus commands such as set and prompt take one line
        String line = ScriptExecutor.isSqlPlusLine(first) ? "/" : first;
        int n = 2;
        // PL/SQL ends only at a slash line, since its body holds semicolons; other SQL ends at a
        // line ending with a semicolon or at a slash line.
        while (!ScriptExecutor.isSlash(line) && (plsql || !line.trim().endsWith(";"))) {
            // Continuation prompts number lines from 2, padded to three places, e.g. "  2  ".
            line = read(in, console, String.format("%3d  ", n++));
            if (line == null) {
                break;
            }
            sql.append(line).append('\n');
        }
        return sql.toString();
    }

    public void runSql(String sql) {
        Connection conn = ctx.getCurrentConnection();
        if (conn == null) {
            ctx.writeln("Not connected: the line is not a command and there is no connection to run it as SQL.");
            return;
        }
        ScriptExecutor exec = new ScriptExecutor(new StringReader(sql), conn);
        exec.setScriptRunnerContext(ctx);
        exec.setOut(ctx.getOutputStream());
        exec.run();
    }

    private String read(BufferedReader in, ConsoleService console, String prompt) throws IOException {
        // Any console failure, such as the input ending, reads as null, which run treats as end of
        // input.
        if (console != null) {
            try {
                return console.readInput(prompt);
            } catch (Exception e) {
                return null;
            }
        }
        return in.readLine();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * One command line as typed.
     */
    static class Command implements ISQLCommand {
        private final String sql;

        Command(String sql) {
            this.sql = sql;
        }

        @Override
        public String getSql() {
            return sql;
        }

        @Override
        public String getLoweredTrimmedSQL() {
            return sql.trim().toLowerCase();
        }
    }
}
