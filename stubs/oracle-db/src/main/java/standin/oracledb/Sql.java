// Stand-in for Oracle Database, which cannot run here (see the README); not the vendor's code.
package standin.oracledb;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Oracle Database: the place every statement text (Statement, PreparedStatement, CallableStatement)
 * passes before H2.
 * <ol>
 * <li>{@link #INTERCEPTORS}, in order, the first whose pattern matches the start of the text: statement shapes the
 * stand-in answers in Java instead of H2 (kept PL/SQL units, Oracle-supplied procedures, known PL/SQL blocks).</li>
 * <li>{@link #REWRITES}, all in order: text changes that make Oracle SQL acceptable to H2.</li>
 * <li>What is still an anonymous PL/SQL block is refused with ORA-06550: the stand-in has no PL/SQL engine.</li>
 * </ol>
 */
final class Sql {
    /**
     * Answers an intercepted statement. {@code params} holds the IN values by position (set by the client) and
     * takes the OUT values by position (read by the client).
     */
    @FunctionalInterface
    interface Handler {
        void handle(Connection h2, Matcher m, Map<Integer, Object> params) throws SQLException;
    }

    /** {@code formals}: the parameter names of a called procedure, for binds by name, in order. */
    record Interceptor(Pattern pattern, Handler handler, List<String> formals) {
        Interceptor(Pattern pattern, Handler handler) {
            this(pattern, handler, List.of());
        }
    }

    record Call(Handler handler, Matcher matcher, List<String> formals) {
        void run(Connection h2, Map<Integer, Object> params) throws SQLException {
            handler.handle(h2, matcher, params);
        }

        /** The position of a parameter bound by name. */
        int position(String name) throws SQLException {
            int i = formals.indexOf(name.toUpperCase());
            if (i < 0) {
                throw StandIn.ora(6550, "PLS-00306: wrong number or types of arguments in call: " + name);
            }
            return i + 1;
        }
    }

    /**
     * {@code alter table t add [constraint n] primary key|unique (c, ...) [using index i] [enable]}: groups 1 the
     * statement without {@code using index} and {@code enable}, 2 the table, 5 primary key or unique, 6 the columns,
     * 7 the index.
     */
    private static final Pattern ADD_KEY = Pattern.compile("(?is)(\\s*alter\\s+table\\s+(" + Catalog.NAME
            + ")\\s+add\\s+(?:constraint\\s+\\S+\\s+)?(primary\\s+key|unique)\\s*\\(([^)]*)\\))"
            + "(?:\\s+using\\s+index\\s+([\\w$#.\"]+))?(?:\\s+enable)?\\s*;?\\s*$");

    static final List<Interceptor> INTERCEPTORS = new ArrayList<>(List.of(
            new Interceptor(ActionLog.TRIGGER, ActionLog::trigger),
            new Interceptor(ActionLog.BLOCK, ActionLog::block),
            new Interceptor(Scheduler.BLOCK, Scheduler::block),
            new Interceptor(Grants.GRANT, Grants::grant), new Interceptor(Grants.REVOKE, Grants::revoke),
            new Interceptor(Catalog.CREATE_UNIT, Catalog::keep),
            new Interceptor(Catalog.DROP_UNIT, Catalog::drop), new Interceptor(Catalog.ALTER_TRIGGER, Catalog::alterTrigger),
            new Interceptor(Pattern.compile("(?i)\\s*\\{?\\s*call\\s+(sys\\.)?dbms_utility\\.db_version\\s*\\("),
                    Functions::dbVersion),
            new Interceptor(Apex.UTILITIES, Apex::utilities), new Interceptor(Apex.EXPORT, Apex::export),
            new Interceptor(Apex.SET_SECURITY_GROUP, Apex::setSecurityGroup), new Interceptor(Apex.IMPORT, Apex::imports),
            new Interceptor(Ords.EXPORT, Ords::export), new Interceptor(Ords.SCRIPT, Ords::run),
            new Interceptor(ADD_KEY, Sql::addKey), new Interceptor(Metadata.SET_TRANSFORM_PARAM, Metadata::setTransformParam),
            new Interceptor(LbCapture.LOAD, LbCapture::load, LbCapture.LOAD_FORMALS),
            new Interceptor(LbCapture.SORT, LbCapture::sort)));

    /** {@code begin ? := f(...); end;}: a call of a function of {@link Functions#REGISTRY}. */
    private static final Pattern BEGIN_CALL = Pattern.compile("(?is)^\\s*begin\\s+\\?\\s*:=\\s*([^;]+?)\\s*;\\s*end\\s*;?\\s*$");

    /** {@code drop table ... purge}: the stand-in has no recycle bin. */
    private static final Pattern PURGE = Pattern.compile("(?is)^(\\s*drop\\s+table\\s.*?)\\s+purge(\\s*;?\\s*)$");
    /** {@code alter table t drop primary key|constraint n drop index}: H2 drops a key's index with the key. */
    private static final Pattern DROP_KEY_INDEX = Pattern.compile("(?is)^(\\s*alter\\s+table\\s+\\S+\\s+drop\\s+"
            + "(?:primary\\s+key|constraint\\s+\\S+))\\s+drop\\s+index(\\s*;?\\s*)$");
    /** {@code alter table t add ... enable}: H2 takes the constraint without the state it has by default. */
    private static final Pattern ADD_ENABLE = Pattern.compile("(?is)^(\\s*alter\\s+table\\s+\\S+\\s+add\\s.*?)\\s+enable"
            + "(\\s*;?\\s*)$");
    /** {@code alter table t modify c default v}: H2 takes {@code alter column c set default v}. */
    private static final Pattern MODIFY_DEFAULT = Pattern.compile("(?is)^(\\s*alter\\s+table\\s+\\S+\\s+)modify\\s+(\\S+)\\s+"
            + "(default\\s.*)$");
    /** {@code from t a join ... using (c, ...)}: group 1 the first alias. */
    private static final Pattern USING_JOIN = Pattern.compile("(?is)\\bfrom\\s+[\\w$#.\"]+\\s+"
            + "(?!(?:inner|left|right|full|cross|natural|join)\\b)(\\w+)\\s+"
            + "(?:(?:inner|left|right|full)\\s+(?:outer\\s+)?)?join\\b.*?\\busing\\s*\\(\\s*(\\w+(?:\\s*,\\s*\\w+)*)\\s*\\)");

    /** {@code create [or replace] public synonym n ...}, {@code drop public synonym n}: a synonym in schema PUBLIC. */
    private static final Pattern PUBLIC_SYNONYM = Pattern.compile("(?is)^(\\s*(?:create\\s+(?:or\\s+replace\\s+)?|drop\\s+))"
            + "public\\s+synonym\\s+");

    /** {@code create or replace force view ... ;}: H2 keeps the text of a view it cannot compile yet, ';' included. */
    private static final Pattern FORCE_VIEW = Pattern.compile("(?is)^(\\s*create\\s+(?:or\\s+replace\\s+)?force\\s+view\\s.*?)\\s*;\\s*$");

    static final List<UnaryOperator<String>> REWRITES = new ArrayList<>(List.of(
            sql -> BEGIN_CALL.matcher(sql).replaceFirst("? = call $1"),
            sql -> PURGE.matcher(sql).replaceFirst("$1$2"),
            sql -> DROP_KEY_INDEX.matcher(sql).replaceFirst("$1$2"),
            sql -> ADD_ENABLE.matcher(sql).replaceFirst("$1$2"),
            sql -> MODIFY_DEFAULT.matcher(sql).replaceFirst("$1alter column $2 set $3"),
            Sql::qualifyUsingColumns,
            sql -> FORCE_VIEW.matcher(sql).replaceFirst("$1"),
            sql -> PUBLIC_SYNONYM.matcher(sql).replaceFirst("$1synonym PUBLIC."),
            Sql::sessionUser));

    /** USER outside quotes; H2 would answer it with its own login. */
    private static final Pattern USER = Pattern.compile("(?i)('[^']*'|\"[^\"]*\")|(?<![\\w$#.])user(?![\\w$#\"(])");

    /** USER is the session's user, as in Oracle. */
    private static String sessionUser(String sql) {
        if (sql.matches("(?is)\\s*(create|alter|drop)\\s+user\\b.*")) {
            return sql;
        }
        Matcher m = USER.matcher(sql);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            m.appendReplacement(sb, m.group(1) != null ? Matcher.quoteReplacement(m.group(1)) : "SYS_CONTEXT('USERENV', 'SESSION_USER')");
        }
        return m.appendTail(sb).toString();
    }

    private static final Pattern BLOCK = Pattern.compile("(?i)\\s*(begin|declare)\\b");

    private Sql() {
    }

    /**
     * The Java answer of the text, or null when H2 runs it.
     */
    static Call intercept(String sql) {
        for (Interceptor i : INTERCEPTORS) {
            Matcher m = i.pattern().matcher(sql);
            if (m.lookingAt()) {
                return new Call(i.handler(), m, i.formals());
            }
        }
        return BLOCK.matcher(rewrite(sql)).lookingAt() ? new Call(Sql::refuse, null, List.of()) : null;
    }

    static String rewrite(String sql) {
        for (UnaryOperator<String> r : REWRITES) {
            sql = r.apply(sql);
        }
        return sql;
    }

    /**
     * Oracle makes the columns of a new primary key NOT NULL; H2 refuses a nullable one: they are made NOT NULL
     * first. A key {@code using index} an existing index: H2 makes its own index for a key (shown under the key's
     * name, see {@code STANDIN.INDEXES}), so the named one is dropped.
     */
    private static void addKey(Connection h2, Matcher m, Map<Integer, Object> params) throws SQLException {
        try (Statement s = h2.createStatement()) {
            if (m.group(5).toLowerCase().startsWith("primary")) {
                for (String column : m.group(6).split(",")) {
                    s.execute("alter table " + m.group(2) + " alter column " + column.trim() + " set not null");
                }
            }
            if (m.group(7) != null) {
                s.execute("drop index " + m.group(7));
            }
            s.execute(m.group(1));
        } catch (SQLException e) {
            throw StandIn.oracle(e);
        }
    }

    /**
     * H2 finds a column named in {@code join ... using (...)} ambiguous where the query names it unqualified: such
     * names outside string literals and the {@code using} lists get the first table's alias.
     */
    private static String qualifyUsingColumns(String sql) {
        Matcher m = USING_JOIN.matcher(sql);
        if (!m.find()) {
            return sql;
        }
        String alias = m.group(1);
        Pattern names = Pattern.compile("(?i)'(?:[^']|'')*'|\\busing\\s*\\([^)]*\\)|(?<![.\\w$#\"])("
                + m.group(2).replaceAll("\\s*,\\s*", "|") + ")\\b(?![\\w$#\"])");
        return names.matcher(sql).replaceAll(r -> Matcher.quoteReplacement(r.group(1) == null ? r.group()
                : alias + "." + r.group(1)));
    }

    private static void refuse(Connection h2, Matcher m, Map<Integer, Object> params) throws SQLException {
        throw StandIn.ora(6550, "the Oracle Database stand-in does not run PL/SQL");
    }
}
