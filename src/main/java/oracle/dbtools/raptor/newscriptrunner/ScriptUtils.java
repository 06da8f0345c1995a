package oracle.dbtools.raptor.newscriptrunner;

import java.sql.Connection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for command lines: continuation lines, WHENEVER SQLERROR, connect strings.
 */
public class ScriptUtils {
    /**
     * Set by doWhenever when a failed command ends the script: the exit code (an Integer).
     */
    public static final String EXIT = "script.runner.exit";

    private static final Pattern CONTINUATION = Pattern.compile("(?m)(?:^|[ \\t]+)-[ \\t]*\\r?\\n");
    private static final Pattern CONNECT = Pattern.compile("(?i)^\\s*conn(ect)?(\\s+|$)");
    private static final Pattern ROLE = Pattern.compile("(?i)\\s+(as\\s+sys\\w+)\\s*$");

    private ScriptUtils() {
    }

    /**
     * Joins continuation lines: a line ending in " -" goes on with the next line, the dash and
     * line break becoming one space. A dash inside a line, as in -debug, stays.
     */
    public static String checkforContinuationChars(String sql) {
        return CONTINUATION.matcher(sql).replaceAll(" ");
    }

    /**
     * Applies WHENEVER SQLERROR after a failed command. When the session is set to stop at an
     * error, the exit code (script.runner.exit_int_whenever, else the SQL error mode) is put in
     * the property script.runner.exit for the command loop, and true is returned.
     */
    public static boolean doWhenever(ScriptRunnerContext ctx, ISQLCommand cmd, Connection conn, boolean isSqlError) {
        if (!isSqlError || !ScriptExecutor.stopsOnError(ctx)) {
            return false;
        }
        Object code = ctx.getProperty(ScriptExecutor.EXIT_WHENEVER);
        ctx.putProperty(EXIT, code instanceof Integer ? code : Integer.valueOf(ctx.getSqlError()));
        return true;
    }

    /**
     * Parses "connect user[/password][@database] [as role]". The user keeps its double quotes,
     * a password loses them; '/' and '@' inside double quotes do not count. A missing user is "",
     * a missing password, database or role null. "connect -help" gives only the usage flag.
     */
    public static ConnectionDetails getConnectionDetails(String connectCommand) {
        String full = CONNECT.matcher(connectCommand).replaceFirst("").trim();
        if (full.matches("(?i)-(h|help|\\?)")) {
            return new ConnectionDetails(full, "", null, null, null, -1, -1, true);
        }
        String rest = full;
        String role = null;
        Matcher m = ROLE.matcher(" " + full);
        if (m.find()) {
            role = m.group(1);
            rest = full.substring(0, Math.max(0, m.start() - 1)).trim();
        }
        int slash = -1;
        int at = -1;
        boolean quoted = false;
        for (int i = 0; i < rest.length() && at < 0; i++) {
            char c = rest.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (!quoted && c == '/' && slash < 0) {
                slash = i;
            } else if (!quoted && c == '@') {
                at = i;
            }
        }
        int nameEnd = slash >= 0 ? slash : at >= 0 ? at : rest.length();
        String password = slash < 0 ? null
                : rest.substring(slash + 1, at >= 0 ? at : rest.length()).trim().replace("\"", "");
        String db = at < 0 ? null : rest.substring(at + 1).trim();
        return new ConnectionDetails(full, rest.substring(0, nameEnd).trim(), password, db, role, slash, at, false);
    }
}
