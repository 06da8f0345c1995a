// Stand-in for Oracle Database, which cannot run here (see the README); not the vendor's code.
package standin.oracledb;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Oracle Database: a statement of a {@link Session}. Texts run through {@link Sql}; a statement
 * prepared from an intercepted text has no H2 statement: it keeps its parameters by position and its Java handler
 * answers them.
 */
final class Stmt implements InvocationHandler {
    private final Session session;
    private final Statement h2;
    private final Sql.Call call;
    private final Map<Integer, Object> params = new HashMap<>();
    private boolean closed;

    Stmt(Session session, Statement h2, Sql.Call call) {
        this.session = session;
        this.h2 = h2;
        this.call = call;
    }

    @Override
    public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
        String name = m.getName();
        if (name.equals("getConnection")) {
            return session.proxy;
        }
        if (name.equals("getCLOB")) {
            // This stub answers getCLOB as the standard getClob, so the value is a plain
            // java.sql.Clob, whereas Oracle's driver returns its own CLOB type here.
            m = java.sql.CallableStatement.class.getMethod("getClob", int.class);
        }
        if (call != null) {
            return intercepted(proxy, m, a);
        }
        if (a != null && a.length > 0 && a[0] instanceof String && (name.startsWith("execute") || name.equals("addBatch"))) {
            Sql.Call c = Sql.intercept((String) a[0]);
            if (c != null) {
                c.run(session.h2, params);
                return none(m.getReturnType());
            }
            a[0] = Sql.rewrite((String) a[0]);
        }
        Object r = Session.call(h2, m, a);
        return r instanceof ResultSet ? rows((ResultSet) r) : r;
    }

    /** Rows whose numbers read as text the way Oracle writes them: 100, not 1E+2. */
    private static ResultSet rows(ResultSet rs) {
        return (ResultSet) Proxy.newProxyInstance(Stmt.class.getClassLoader(), new Class<?>[] { ResultSet.class }, (p, m, a) -> {
            if (m.getName().equals("getString")) {
                Object v = m.getParameterTypes()[0] == int.class ? rs.getObject((Integer) a[0]) : rs.getObject((String) a[0]);
                if (v instanceof BigDecimal) {
                    BigDecimal d = ((BigDecimal) v).stripTrailingZeros();
                    return (d.scale() < 0 ? d.setScale(0) : d).toPlainString();
                }
            }
            return Session.call(rs, m, a);
        });
    }

    private Object intercepted(Object proxy, Method m, Object[] a) throws SQLException {
        String name = m.getName();
        Object index = a == null || a.length == 0 ? null : a[0];
        if (name.startsWith("execute")) {
            call.run(session.h2, params);
        } else if (name.startsWith("set") && (index instanceof Integer || index instanceof String) && a.length > 1) {
            params.put(index instanceof String ? call.position((String) index) : (Integer) index,
                    name.equals("setNull") ? null : a[1]);
        } else if (name.startsWith("get") && index instanceof Integer) {
            return value(params.get(index), m.getReturnType());
        } else if (name.equals("clearParameters")) {
            params.clear();
        } else if (name.equals("close")) {
            // Closing only sets the flag: later calls on an intercepted statement still run in
            // this stub, unlike Oracle's driver, which throws a SQLException for a closed
            // statement.
            closed = true;
        } else if (name.equals("isClosed")) {
            return closed;
        } else if (m.getDeclaringClass() == Object.class) {
            return name.equals("equals") ? a[0] == proxy : name.equals("hashCode") ? hashCode() : toString();
        }
        return none(m.getReturnType());
    }

    /** An OUT value in the type the getter returns. */
    private Object value(Object v, Class<?> type) throws SQLException {
        if (v instanceof Clob && type != Clob.class && type != Object.class) {
            v = ((Clob) v).getSubString(1, (int) ((Clob) v).length());
        }
        if (v == null || type.isInstance(v)) {
            return v == null ? none(type) : v;
        } else if (type == String.class) {
            return v.toString();
        } else if (type == Clob.class) {
            Clob clob = session.h2.createClob();
            clob.setString(1, v.toString());
            return clob;
        } else if (type == int.class) {
            return ((Number) v).intValue();
        } else if (type == long.class) {
            return ((Number) v).longValue();
        } else if (type == BigDecimal.class) {
            return new BigDecimal(v.toString());
        }
        return v;
    }

    private static Object none(Class<?> type) {
        return type == boolean.class ? (Object) false : type == int.class ? (Object) 0 : type == long.class ? (Object) 0L : null;
    }
}
