// Stand-in for Oracle Database, which cannot run here (see the README); not the vendor's code.
package standin.oracledb;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Oracle Database: the jobs and programs of DBMS_SCHEDULER, kept in {@code STANDIN.SCHEDULER} where
 * ALL_OBJECTS and the USER_/ALL_SCHEDULER_* views see them (they never run). The anonymous blocks that call
 * DBMS_SCHEDULER are run in Java, statement by statement: {@code dbms_scheduler.create_job|create_program|drop_job|
 * drop_program|enable|disable(...)} with positional or named arguments (evaluated by H2),
 * {@code select ... into v from ...}, {@code if <condition> then ... end if}, {@code commit} and {@code null}; any
 * other statement is refused as PL/SQL the stand-in does not run.
 */
final class Scheduler {
    /** Groups: 1 the declarations, 2 the statements. */
    static final Pattern BLOCK = Pattern.compile("(?is)\\s*(?:declare\\s+(.*?))?\\bbegin\\s+(?=.*\\bdbms_scheduler\\s*\\.)"
            + "(.*)\\bend\\s*;?\\s*$");
    /** The parameters of each procedure in their order; create_job takes program_name by name only. */
    private static final Map<String, List<String>> PARAMETERS = Map.of(
            "CREATE_JOB", List.of("JOB_NAME", "JOB_TYPE", "JOB_ACTION", "NUMBER_OF_ARGUMENTS", "START_DATE",
                    "REPEAT_INTERVAL", "END_DATE", "JOB_CLASS", "ENABLED", "AUTO_DROP", "COMMENTS", "PROGRAM_NAME"),
            "CREATE_PROGRAM", List.of("PROGRAM_NAME", "PROGRAM_TYPE", "PROGRAM_ACTION", "NUMBER_OF_ARGUMENTS", "ENABLED",
                    "COMMENTS"),
            "DROP_JOB", List.of("JOB_NAME", "FORCE", "DEFER", "COMMIT_SEMANTICS"),
            "DROP_PROGRAM", List.of("PROGRAM_NAME", "FORCE"),
            "ENABLE", List.of("NAME", "COMMIT_SEMANTICS"),
            "DISABLE", List.of("NAME", "FORCE", "COMMIT_SEMANTICS"));
    /** Parameters kept in a column of another name. */
    private static final Map<String, String> COLUMNS = Map.of("JOB_TYPE", "ACTION_TYPE", "PROGRAM_TYPE", "ACTION_TYPE",
            "JOB_ACTION", "ACTION", "PROGRAM_ACTION", "ACTION");
    private static final Pattern CALL = Pattern.compile("(?is)(?:sys\\s*\\.\\s*)?dbms_scheduler\\s*\\.\\s*(\\w+)\\s*"
            + "(?:\\((.*)\\))?");
    private static final Pattern SELECT_INTO = Pattern.compile("(?is)(select\\s.*?)\\binto\\s+(\\w+)\\s+(from\\s.*)");
    /**
     * Only IF ... THEN ... END IF is handled here, unlike PL/SQL, which also allows ELSIF and
     * ELSE. Such branches stay among the inner statements, so a false condition skips them and a
     * true one refuses them with ORA-06550.
     */
    private static final Pattern IF = Pattern.compile("(?is)if\\s+(.*?)\\s+then\\s+(.*)");
    private static final Pattern NAMED = Pattern.compile("(?s)(\\w+)\\s*=>\\s*(.*)");
    /** USER outside quotes: the logged-on user, not H2's. */
    private static final Pattern USER = Pattern.compile("(?i)(?<![\\w$#.\"'])user(?![\\w$#\"'(])");

    private Scheduler() {
    }

    static void block(Connection h2, Matcher m, Map<Integer, Object> params) throws SQLException {
        Map<String, Object> variables = new HashMap<>();
        for (String declaration : split(m.group(1) == null ? "" : m.group(1), ';')) {
            variables.put(declaration.split("\\s+")[0].toUpperCase(), null);
        }
        run(h2, split(m.group(2), ';'), variables);
    }

    private static void run(Connection h2, List<String> statements, Map<String, Object> variables) throws SQLException {
        for (int i = 0; i < statements.size(); i++) {
            String statement = statements.get(i);
            Matcher m;
            if ((m = IF.matcher(statement)).matches()) {
                List<String> inner = new ArrayList<>(List.of(m.group(2)));
                for (int depth = m.group(2).matches("(?is)if\\s.*") ? 2 : 1; depth > 0;) {
                    String next = statements.get(++i);
                    depth += next.matches("(?is)if\\s.*") ? 1 : next.matches("(?i)end\\s+if") ? -1 : 0;
                    inner.add(next);
                }
                inner.remove(inner.size() - 1);
                String condition = m.group(1);
                for (Map.Entry<String, Object> v : variables.entrySet()) {
                    condition = condition.replaceAll("(?i)(?<![\\w$#.])" + v.getKey() + "(?![\\w$#])",
                            v.getValue() == null ? "null" : v.getValue().toString());
                }
                if (Boolean.TRUE.equals(values(h2, "case when " + condition + " then true else false end").get(0))) {
                    run(h2, inner, variables);
                }
            } else if ((m = SELECT_INTO.matcher(statement)).matches()) {
                try (Statement s = h2.createStatement();
                        ResultSet rs = s.executeQuery(USER.matcher(m.group(1) + m.group(3)).replaceAll("@STANDIN_USER"))) {
                    if (!rs.next()) {
                        throw StandIn.ora(1403, "no data found");
                    }
                    // When the query gives several rows, this stub keeps the first, where PL/SQL
                    // raises ORA-01422 for a SELECT INTO that returns more than one row.
                    variables.put(m.group(2).toUpperCase(), rs.getObject(1));
                }
            } else if ((m = CALL.matcher(statement)).matches()) {
                call(h2, m.group(1).toUpperCase(), m.group(2) == null ? "" : m.group(2));
            } else if (!statement.matches("(?i)commit|null")) {
                throw StandIn.ora(6550, "the Oracle Database stand-in does not run PL/SQL");
            }
        }
    }

    private static void call(Connection h2, String procedure, String text) throws SQLException {
        List<String> parameters = PARAMETERS.get(procedure);
        if (parameters == null) {
            throw StandIn.ora(6550, "PLS-00302: component '" + procedure + "' must be declared");
        }
        Map<String, String> args = new LinkedHashMap<>();
        List<String> list = text.isBlank() ? List.of() : split(text, ',');
        for (int i = 0; i < list.size(); i++) {
            Matcher named = NAMED.matcher(list.get(i));
            String name = named.matches() ? named.group(1).toUpperCase() : i < parameters.size() ? parameters.get(i) : "";
            // Arguments named outside these lists give PLS-00306 here. Examples are schedule_name
            // or credential_name, which Oracle's overloads of these procedures accept.
            if (!parameters.contains(name)) {
                throw StandIn.ora(6550, "PLS-00306: wrong number or types of arguments in call to '" + procedure + "'");
            }
            args.put(name, named.matches() ? named.group(2) : list.get(i));
        }
        List<Object> values = values(h2, String.join(", ", args.values()));
        Map<String, Object> arg = new HashMap<>();
        int i = 0;
        for (String name : args.keySet()) {
            arg.put(name, values.get(i++));
        }
        String kind = procedure.endsWith("JOB") ? "JOB" : "PROGRAM";
        // ENABLE and DISABLE read a single name here, where Oracle accepts a comma-separated list
        // of names in that argument.
        String[] name = name(h2, (String) arg.get(parameters.get(0)));
        switch (procedure) {
        case "CREATE_JOB":
        case "CREATE_PROGRAM":
            List<String> columns = new ArrayList<>(List.of("OWNER", "NAME", "OBJECT_TYPE"));
            List<Object> row = new ArrayList<>(List.of(name[0], name[1], kind));
            for (String p : args.keySet()) {
                if (!p.equals(parameters.get(0))) {
                    columns.add(COLUMNS.getOrDefault(p, p));
                    row.add(arg.get(p));
                }
            }
            try {
                StandIn.update(h2, "insert into STANDIN.SCHEDULER (" + String.join(", ", columns) + ") values ("
                        + "?, ".repeat(columns.size() - 1) + "?)", row.toArray());
            } catch (SQLException e) {
                throw e.getErrorCode() == 23505 ? StandIn.ora(27477, "\"" + name[0] + "\".\"" + name[1] + "\" already exists")
                        : e;
            }
            break;
        case "DROP_JOB":
        case "DROP_PROGRAM":
            // FORCE, DEFER and COMMIT_SEMANTICS are evaluated but change nothing here. In Oracle,
            // FORCE is what lets DROP_JOB stop a running job and DROP_PROGRAM drop a program that
            // jobs still use.
            if (StandIn.update(h2, "delete from STANDIN.SCHEDULER where OWNER = ? and NAME = ? and OBJECT_TYPE = ?",
                    name[0], name[1], kind) == 0) {
                throw StandIn.ora(27475, "\"" + name[0] + "." + name[1] + "\" must be a " + kind.toLowerCase());
            }
            break;
        default:
            if (StandIn.update(h2, "update STANDIN.SCHEDULER set ENABLED = ? where OWNER = ? and NAME = ?",
                    procedure.equals("ENABLE"), name[0], name[1]) == 0) {
                throw StandIn.ora(27476, "\"" + name[0] + "\".\"" + name[1] + "\" does not exist");
            }
        }
    }

    /**
     * GET_DDL('PROCOBJ', name): the block that creates the job or program again, every kept attribute named.
     */
    static String ddl(Connection h2, String schema, String name) throws SQLException {
        try (PreparedStatement ps = h2.prepareStatement("select * from STANDIN.SCHEDULER where OWNER = ? and NAME = ?")) {
            ps.setString(1, schema);
            ps.setString(2, name);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    return null;
                }
                String kind = rs.getString("OBJECT_TYPE");
                List<String> parameters = PARAMETERS.get("CREATE_" + kind);
                StringBuilder ddl = new StringBuilder("BEGIN\ndbms_scheduler.create_" + kind.toLowerCase() + "('\""
                        + name + "\"'");
                for (String p : parameters.subList(1, parameters.size())) {
                    Object v = rs.getObject(COLUMNS.getOrDefault(p, p));
                    if (v != null) {
                        ddl.append(",\n").append(p.toLowerCase()).append("=>").append(literal(v));
                    }
                }
                return ddl.append(");\nCOMMIT;\nEND;\n").toString();
            }
        }
    }

    private static String literal(Object v) {
        if (v instanceof Boolean || v instanceof Number) {
            return v.toString().toUpperCase();
        } else if (v instanceof OffsetDateTime) {
            return "TO_TIMESTAMP_TZ('" + DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSSSS xxx").format((OffsetDateTime) v)
                    + "', 'YYYY-MM-DD HH24:MI:SS.FF TZH:TZM')";
        }
        return "'" + v.toString().replace("'", "''") + "'";
    }

    /** Owner and name: "Name" as written, name in upper case, the current schema when none is given. */
    private static String[] name(Connection h2, String text) throws SQLException {
        Matcher m = Pattern.compile(Catalog.NAME).matcher(text == null ? "" : text.trim());
        if (!m.matches()) {
            throw StandIn.ora(27452, "\"" + text + "\" is an invalid name for a database object");
        }
        return new String[] { m.group(1) == null ? h2.getSchema() : Catalog.ident(m.group(1)), Catalog.ident(m.group(2)) };
    }

    /** The values of comma-separated SQL expressions, evaluated by H2. */
    private static List<Object> values(Connection h2, String expressions) throws SQLException {
        List<Object> values = new ArrayList<>();
        if (expressions.isBlank()) {
            return values;
        }
        try (Statement s = h2.createStatement(); ResultSet rs = s.executeQuery("select " + Sql.rewrite(expressions)
                + " from dual")) {
            rs.next();
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                Object v = rs.getObject(i);
                values.add(v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros() : v);
            }
        } catch (SQLException e) {
            throw StandIn.oracle(e);
        }
        return values;
    }

    /** The parts of a text between separators outside quotes and parentheses; empty parts are left out. */
    private static List<String> split(String text, char separator) {
        List<String> parts = new ArrayList<>();
        boolean quoted = false;
        int depth = 0;
        int from = 0;
        for (int i = 0; i <= text.length(); i++) {
            char ch = i < text.length() ? text.charAt(i) : separator;
            if (ch == '\'') {
                quoted = !quoted;
            } else if (!quoted && (ch == '(' || ch == ')')) {
                depth += ch == '(' ? 1 : -1;
            } else if (!quoted && depth == 0 && ch == separator) {
                if (!text.substring(from, i).isBlank()) {
                    parts.add(text.substring(from, i).trim());
                }
                from = i + 1;
            }
        }
        return parts;
    }
}
