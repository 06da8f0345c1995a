package oracle.dbtools.raptor.newscriptrunner;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.utils.ListPrinter;

/**
 * Runs script text on a connection the way the command line does. A statement ends with a ';'
 * at the end of a line (outside quotes and comments) or with a line holding only '/'. PL/SQL
 * units (CREATE [OR REPLACE] PROCEDURE, FUNCTION, PACKAGE, TYPE, TRIGGER) and BEGIN or DECLARE
 * blocks run up to a '/' line, their own ';' kept. Comment lines between statements are skipped;
 * PROMPT prints its text, EXEC runs its call as a block, EXIT and QUIT end the script, and the
 * other command-line settings (SET, REM, SPOOL, WHENEVER, DEFINE, COLUMN, ...) are skipped. Text
 * left at the end without a terminator still runs. &amp; stays literal.
 *
 * Each statement writes what the command line shows: a query's rows as a table, a row count for
 * DML, "Table EMP created." for DDL, "PL/SQL procedure successfully completed." for a block. SQL
 * errors never escape run(): the error text is written to the output and the context gets
 * sqldev.error, sqldev.last.err.sqlcode, sqldev.last.err.message.forsqlcode and
 * sqldev.last.err.type, all reset at the start of every run. The run stops at the first error
 * when the context's SQL error mode is set or script.runner.exit_int_whenever is present, and
 * goes on with the next statement otherwise.
 */
public class ScriptExecutor implements Runnable {
    static final String ERROR = "sqldev.error";
    static final String ERR_CODE = "sqldev.last.err.sqlcode";
    static final String ERR_MESSAGE = "sqldev.last.err.message.forsqlcode";
    static final String ERR_TYPE = "sqldev.last.err.type";
    static final String EXIT_WHENEVER = "script.runner.exit_int_whenever";
    private static final String NL = System.lineSeparator();

    private static final Pattern PLSQL = Pattern.compile(
            "(?is)(create\\s+(or\\s+replace\\s+)?((non)?editionable\\s+)?(procedure|function|package|type|trigger)|begin|declare)\\b.*");
    private static final Pattern DDL = Pattern.compile("(?is)(create|alter|drop|truncate)\\s+(?:or\\s+replace\\s+)?"
            + "(?:(?:non)?editionable\\s+|(?:no)?force\\s+|global\\s+temporary\\s+|private\\s+temporary\\s+|unique\\s+"
            + "|bitmap\\s+|public\\s+)*(package\\s+body|type\\s+body|materialized\\s+view|database\\s+link|\\w+)"
            + "(?:\\s+(?:if\\s+(?:not\\s+)?exists\\s+)?((?:\"[^\"]+\"|[\\w$#]+)(?:\\.(?:\"[^\"]+\"|[\\w$#]+))?))?");
    private static final Map<String, String> DONE = Map.of("CREATE", "created", "ALTER", "altered", "DROP", "dropped",
            "TRUNCATE", "truncated");
    private static final Pattern LEADING_COMMENTS = Pattern.compile("\\s*(?:/\\*.*?\\*/\\s*)*");
    private static final Pattern PROMPT = Pattern.compile("(?i)pro(m(pt?)?)?");
    private static final Pattern SKIPPED = Pattern.compile("(?i)set|rem(ark)?|spo(ol)?|whenever|def(ine)?"
            + "|undef(ine)?|col(umn)?|cl(ear)?|sho(w)?|tti(tle)?|bti(tle)?|bre(ak)?|comp(ute)?|pau(se)?|timi(ng)?"
            + "|var(iable)?");

    private final Connection conn;
    private ScriptRunnerContext ctx = new ScriptRunnerContext();
    private Reader reader;
    private OutputStream out;

    public ScriptExecutor(Reader script, Connection conn) {
        this.reader = script;
        this.conn = conn;
    }

    public ScriptExecutor(Connection conn) {
        this(new StringReader(""), conn);
    }

    public ScriptRunnerContext getScriptRunnerContext() {
        return ctx;
    }

    public void setScriptRunnerContext(ScriptRunnerContext ctx) {
        this.ctx = ctx;
    }

    /**
     * Where the output goes; without it, the context's output stream.
     */
    public void setOut(OutputStream out) {
        this.out = out;
    }

    /**
     * Replaces the script, so the executor can run another one.
     */
    public void setStmt(String sql) {
        reader = new StringReader(sql);
    }

    /**
     * True for a slash line, which ends a PL/SQL block or runs the buffer; a comment may follow the slash, as in the
     * action-log blocks that the lb jobs write.
     */
    public static boolean isSlash(String line) {
        return line.matches("\\s*/\\s*(--.*)?");
    }

    /**
     * True for a SQL*Plus command that takes one line and no terminator (PROMPT, EXEC, SET, ...).
     */
    public static boolean isSqlPlusLine(String line) {
        String t = line.trim();
        String word = t.split("\\s+", 2)[0].replaceFirst(";$", "");
        return PROMPT.matcher(word).matches() || word.matches("(?i)exec(ute)?") || skipped(t, word);
    }

    /**
     * A SQL*Plus setting or report line, which the executor passes over; SET TRANSACTION and the like are SQL.
     */
    private static boolean skipped(String line, String word) {
        return SKIPPED.matcher(word).matches() && !line.matches("(?is)set\\s+(transaction|role|constraints?)\\b.*");
    }

    /**
     * True when a SQL error ends the script (WHENEVER SQLERROR EXIT).
     */
    static boolean stopsOnError(ScriptRunnerContext ctx) {
        return ctx.getSqlError() != 0 || ctx.getProperty(EXIT_WHENEVER) != null;
    }

    @Override
    public void run() {
        Map<String, Object> p = ctx.getProperties();
        p.put(ERROR, Boolean.FALSE);
        p.remove(ERR_CODE);
        p.remove(ERR_MESSAGE);
        p.remove(ERR_TYPE);
        try {
            StringBuilder sb = new StringBuilder();
            char[] chunk = new char[8192];
            for (int n; (n = reader.read(chunk)) > 0;) {
                sb.append(chunk, 0, n);
            }
            runScript(sb.toString().split("\\r?\\n", -1));
            output().flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void runScript(String[] lines) {
        StringBuilder buf = new StringBuilder();
        Lexer lexer = new Lexer();
        boolean plsql = false;
        boolean inComment = false;
        int start = 0;
        for (int n = 0; n < lines.length; n++) {
            String line = lines[n];
            if (buf.length() == 0) {
                if (inComment) {
                    int end = line.indexOf("*/");
                    if (end < 0) {
                        continue;
                    }
                    line = line.substring(end + 2);
                    inComment = false;
                }
                Matcher c = LEADING_COMMENTS.matcher(line);
                line = c.lookingAt() ? line.substring(c.end()) : line;
                if (line.startsWith("/*")) {
                    inComment = true;
                    continue;
                }
                String t = line.trim();
                if (t.isEmpty() || t.startsWith("--") || isSlash(t)) {
                    continue;
                }
                String word = t.split("\\s+", 2)[0];
                String arg = t.substring(word.length()).trim();
                word = word.replaceFirst(";$", "");
                if (PROMPT.matcher(word).matches()) {
                    write(arg + NL);
                    continue;
                } else if (word.matches("(?i)exit|quit")) {
                    return;
                } else if (word.matches("(?i)exec(ute)?")) {
                    if (!execute("begin " + arg.replaceFirst(";$", "") + "; end;", n + 1)) {
                        return;
                    }
                    continue;
                } else if (skipped(t, word)) {
                    continue;
                }
                start = n + 1;
                lexer = new Lexer();
            } else if (isSlash(line)) {
                boolean go = execute(buf.toString().trim(), start);
                buf.setLength(0);
                plsql = false;
                if (!go) {
                    return;
                }
                continue;
            }
            int before = buf.length();
            buf.append(line).append('\n');
            plsql = plsql || PLSQL.matcher(buf).matches();
            int semi = plsql ? -1 : lexer.endingSemicolon(line);
            if (semi >= 0) {
                buf.setLength(before);
                boolean go = execute((buf + line.substring(0, semi)).trim(), start);
                buf.setLength(0);
                if (!go) {
                    return;
                }
            }
        }
        if (buf.toString().trim().length() > 0) {
            execute(buf.toString().trim(), start);
        }
    }

    /**
     * Runs one statement and writes its result or error. False when the script must stop.
     */
    private boolean execute(String sql, int line) {
        if (sql.isEmpty()) {
            return true;
        }
        Connection c = conn != null ? conn : ctx.getCurrentConnection();
        try {
            if (c == null) {
                throw new SQLException("Not connected.");
            }
            try (Statement st = c.createStatement()) {
                st.setEscapeProcessing(false);
                if (st.execute(sql)) {
                    try (ResultSet rs = st.getResultSet()) {
                        write(ListPrinter.format(DBUtil.rows(rs)));
                    }
                    return true;
                }
                String feedback = feedback(sql, st.getUpdateCount());
                SQLWarning w = st.getWarnings();
                if (w != null && sql.matches("(?is)create\\s.*") && PLSQL.matcher(sql).matches()) {
                    // a unit stored with compilation errors
                    ctx.putProperty(ERR_TYPE, "COMPILATION");
                    feedback = feedback.replaceFirst("\\.$", " with compilation errors.") + NL + w.getMessage();
                }
                if (!feedback.isEmpty()) {
                    write(feedback + NL + NL);
                }
            }
            return true;
        } catch (SQLException e) {
            ctx.putProperty(ERROR, Boolean.TRUE);
            ctx.putProperty(ERR_CODE, e.getErrorCode());
            ctx.putProperty(ERR_MESSAGE, e.getMessage());
            ctx.putProperty(ERR_TYPE, "SQLERROR");
            write("Error starting at line : " + line + " in command -" + NL + sql + NL + "Error report -" + NL
                    + e.getMessage() + NL + NL);
            return !stopsOnError(ctx);
        }
    }

    /**
     * The line the command line shows after a statement that returned no rows, or "".
     */
    private static String feedback(String sql, int count) {
        String verb = sql.split("[\\s(]+", 2)[0].toUpperCase();
        switch (verb) {
        case "INSERT":
        case "UPDATE":
        case "DELETE":
        case "MERGE":
            return count + (count == 1 ? " row " : " rows ") + verb.toLowerCase().replaceFirst("e?$", "ed") + ".";
        case "BEGIN":
        case "DECLARE":
            return "PL/SQL procedure successfully completed.";
        case "COMMIT":
            return "Commit complete.";
        case "ROLLBACK":
            return "Rollback complete.";
        case "GRANT":
            return "Grant succeeded.";
        case "REVOKE":
            return "Revoke succeeded.";
        case "COMMENT":
            return "Comment created.";
        default:
            break;
        }
        Matcher m = DDL.matcher(sql);
        if (!m.lookingAt()) {
            return "";
        }
        String type = m.group(2).replaceAll("\\s+", " ").toLowerCase();
        String name = m.group(3);
        if (name == null || type.matches("session|system")) {
            name = "";
        } else {
            name = " " + (name.contains("\"") ? name.replace("\"", "") : name.toUpperCase());
        }
        return Character.toUpperCase(type.charAt(0)) + type.substring(1) + name + " "
                + DONE.get(m.group(1).toUpperCase()) + ".";
    }

    private OutputStream output() {
        return out != null ? out : ctx.getOutputStream();
    }

    private void write(String s) {
        try {
            output().write(s.getBytes(ScriptRunnerContext.getOutputEncoding()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Follows quotes (including q'[...]') and block comments across the lines of one statement.
     */
    private static final class Lexer {
        private char close;
        private boolean qQuote;
        private boolean block;

        /**
         * The index of a ';' that is the line's last character outside quotes and comments, or -1.
         */
        int endingSemicolon(String line) {
            int last = -1;
            int len = line.length();
            for (int i = 0; i < len; i++) {
                char c = line.charAt(i);
                char next = i + 1 < len ? line.charAt(i + 1) : 0;
                if (block) {
                    if (c == '*' && next == '/') {
                        block = false;
                        i++;
                    }
                } else if (close != 0) {
                    if (c == close && (!qQuote || next == '\'')) {
                        i += qQuote ? 1 : 0;
                        close = 0;
                        last = i;
                    }
                } else if (c == '-' && next == '-') {
                    break;
                } else if (c == '/' && next == '*') {
                    block = true;
                    i++;
                } else if ((c == 'q' || c == 'Q') && next == '\'' && i + 2 < len
                        && (i == 0 || !Character.isLetterOrDigit(line.charAt(i - 1)) || "nN".indexOf(line.charAt(i - 1)) >= 0)) {
                    qQuote = true;
                    int k = "[{(<".indexOf(line.charAt(i + 2));
                    close = k >= 0 ? "]})>".charAt(k) : line.charAt(i + 2);
                    i += 2;
                } else if (c == '\'' || c == '"') {
                    qQuote = false;
                    close = c;
                } else if (!Character.isWhitespace(c)) {
                    last = i;
                }
            }
            return close == 0 && !block && last >= 0 && line.charAt(last) == ';' ? last : -1;
        }
    }
}
