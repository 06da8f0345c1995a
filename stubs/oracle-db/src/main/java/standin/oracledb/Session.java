// Stand-in for Oracle Database, which cannot run here (see the README); not the vendor's code.
package standin.oracledb;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jdbc.OracleCallableStatement;

/**
 * Stand-in for Oracle Database: a logged-on session, the {@link Connection} handed to the client. It delegates to
 * the H2 connection; statements pass through {@link Sql} (interceptors, rewrites, refusal of PL/SQL blocks) and its
 * metadata says it is Oracle.
 */
final class Session implements InvocationHandler {
    /** H2's error 90109: groups 1 schema, 2 view. */
    private static final Pattern INVALID_VIEW = Pattern.compile("View \"([^.\"]+)\\.([^\"]+)\" is invalid");
    final Connection h2;
    private final String url;
    private final String user;
    final Connection proxy;

    private Session(Connection h2, String url, String user) {
        this.h2 = h2;
        this.url = url;
        this.user = user;
        proxy = (Connection) Proxy.newProxyInstance(Session.class.getClassLoader(),
                new Class<?>[] { Connection.class }, this);
    }

    static Connection open(Connection h2, String url, String user) {
        return new Session(h2, url, user).proxy;
    }

    @Override
    public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
        switch (m.getName()) {
        case "createStatement":
            return statement(Statement.class, call(h2, m, a), null);
        case "prepareStatement":
        case "prepareCall":
            String sql = (String) a[0];
            Sql.Call call = Sql.intercept(sql);
            Class<?> type = m.getReturnType() == CallableStatement.class ? OracleCallableStatement.class
                    : m.getReturnType();
            if (call != null) {
                return statement(type, null, call);
            }
            a[0] = Sql.rewrite(sql);
            return statement(type, call(h2, m, a), null);
        case "nativeSQL":
            return Sql.rewrite((String) a[0]);
        case "getMetaData":
            return metaData((DatabaseMetaData) call(h2, m, a));
        default:
            return call(h2, m, a);
        }
    }

    private Object statement(Class<?> type, Object target, Sql.Call call) {
        return Proxy.newProxyInstance(Session.class.getClassLoader(), new Class<?>[] { type },
                new Stmt(this, (Statement) target, call));
    }

    private Object metaData(DatabaseMetaData md) {
        return Proxy.newProxyInstance(Session.class.getClassLoader(), new Class<?>[] { DatabaseMetaData.class },
                (p, m, a) -> {
                    switch (m.getName()) {
                    case "getDatabaseProductName":
                        return "Oracle";
                    case "getDatabaseProductVersion":
                        return StandIn.PRODUCT_VERSION;
                    case "getDatabaseMajorVersion":
                        return StandIn.MAJOR_VERSION;
                    case "getDatabaseMinorVersion":
                        return 0;
                    case "getURL":
                        return url;
                    case "getUserName":
                        return user;
                    case "getConnection":
                        return proxy;
                    default:
                        return call(md, m, a);
                    }
                });
    }

    /**
     * Calls the H2 object, giving H2 errors their Oracle form.
     */
    static Object call(Object target, Method m, Object[] a) throws Throwable {
        return call(target, m, a, true);
    }

    private static Object call(Object target, Method m, Object[] a, boolean retry) throws Throwable {
        try {
            return m.invoke(target, a);
        } catch (InvocationTargetException e) {
            if (retry && e.getCause() instanceof SQLException && recompiled(target, (SQLException) e.getCause())) {
                return call(target, m, a, false);
            }
            throw e.getCause() instanceof SQLException ? StandIn.oracle((SQLException) e.getCause()) : e.getCause();
        }
    }

    /**
     * As Oracle compiles an invalid view again when it is used (a FORCE view made before its tables), an invalid
     * view is recompiled: the one H2 names, or where H2 finds no such column (an invalid view has none for it), the
     * invalid views of the current schema. False when there is none or that fails.
     */
    private static boolean recompiled(Object target, SQLException e) {
        Matcher view = INVALID_VIEW.matcher(String.valueOf(e.getMessage()));
        boolean named = e.getErrorCode() == 90109 && view.lookingAt();
        if (!named && e.getErrorCode() != 42122) {
            return false;
        }
        try (Statement s = (target instanceof Connection ? (Connection) target : ((Statement) target).getConnection())
                .createStatement()) {
            List<String> views = new ArrayList<>();
            if (named) {
                views.add("\"" + view.group(1) + "\".\"" + view.group(2) + "\"");
            } else {
                try (ResultSet rs = s.executeQuery("select TABLE_SCHEMA, TABLE_NAME from INFORMATION_SCHEMA.VIEWS "
                        + "where STATUS = 'INVALID' and TABLE_SCHEMA = CURRENT_SCHEMA")) {
                    while (rs.next()) {
                        views.add("\"" + rs.getString(1) + "\".\"" + rs.getString(2) + "\"");
                    }
                }
            }
            for (String v : views) {
                s.execute("alter view " + v + " recompile");
            }
            return !views.isEmpty();
        } catch (Exception x) {
            return false;
        }
    }
}
