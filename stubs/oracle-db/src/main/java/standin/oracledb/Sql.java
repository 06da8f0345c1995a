package standin.oracledb;

import java.sql.Connection;
import java.sql.SQLException;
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

    record Interceptor(Pattern pattern, Handler handler) {
    }

    record Call(Handler handler, Matcher matcher) {
        void run(Connection h2, Map<Integer, Object> params) throws SQLException {
            handler.handle(h2, matcher, params);
        }
    }

    static final List<Interceptor> INTERCEPTORS = new ArrayList<>(List.of(
            new Interceptor(ActionLog.TRIGGER, ActionLog::trigger),
            new Interceptor(ActionLog.BLOCK, ActionLog::block),
            new Interceptor(Catalog.CREATE_UNIT, Catalog::keep),
            new Interceptor(Catalog.DROP_UNIT, Catalog::drop),
            new Interceptor(Pattern.compile("(?i)\\s*\\{?\\s*call\\s+(sys\\.)?dbms_utility\\.db_version\\s*\\("),
                    Functions::dbVersion),
            new Interceptor(Apex.UTILITIES, Apex::utilities), new Interceptor(Apex.EXPORT, Apex::export),
            new Interceptor(Apex.SET_SECURITY_GROUP, Apex::setSecurityGroup)));

    /** {@code begin ? := f(...); end;}: a call of a function of {@link Functions#REGISTRY}. */
    private static final Pattern BEGIN_CALL = Pattern.compile("(?is)^\\s*begin\\s+\\?\\s*:=\\s*([^;]+?)\\s*;\\s*end\\s*;?\\s*$");

    static final List<UnaryOperator<String>> REWRITES = new ArrayList<>(List.of(
            sql -> BEGIN_CALL.matcher(sql).replaceFirst("? = call $1"),
            // H2 has no recycle bin to bypass
            sql -> sql.replaceFirst("(?is)^(\\s*drop\\s+table\\s+\\S+)\\s+purge\\s*(;?\\s*)$", "$1$2")));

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
                return new Call(i.handler(), m);
            }
        }
        return BLOCK.matcher(rewrite(sql)).lookingAt() ? new Call(Sql::refuse, null) : null;
    }

    static String rewrite(String sql) {
        for (UnaryOperator<String> r : REWRITES) {
            sql = r.apply(sql);
        }
        return sql;
    }

    private static void refuse(Connection h2, Matcher m, Map<Integer, Object> params) throws SQLException {
        throw StandIn.ora(6550, "the Oracle Database stand-in does not run PL/SQL");
    }
}
