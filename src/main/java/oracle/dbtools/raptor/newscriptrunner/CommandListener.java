package oracle.dbtools.raptor.newscriptrunner;

import java.sql.Connection;

/**
 * A command of the program. The start offers each command line to every listener until one
 * returns true from handleEvent.
 */
public abstract class CommandListener {

    public abstract boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd);

    public abstract void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd);

    public abstract void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd);

    /**
     * True when the first word of the line (one leading quote ignored) is one of the aliases,
     * compared case-insensitively.
     */
    protected boolean startsWithAlias(String sql, String[] aliases) {
        String[] words = sql.trim().replaceFirst("^\"", "").split("\\s+", 2);
        for (String alias : aliases) {
            if (words[0].equalsIgnoreCase(alias)) {
                return true;
            }
        }
        return false;
    }
}
