package oracle.dbtools.db;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.raptor.utils.ExceptionHandler;

/**
 * Runs SQL on one connection with named binds: each :NAME in the text whose NAME is a key of the
 * binds map (the keys have no colon) is sent as a positional bind with that value. Other colons,
 * such as := or :new in trigger text, and colons inside quotes or comments stay as they are.
 * CLOB values come back as strings.
 */
public class DBUtil {
    private static final Pattern TOKENS = Pattern.compile(
            "'[^']*'|\"[^\"]*\"|--[^\\n]*|/\\*.*?\\*/|:([A-Za-z][\\w$#]*)", Pattern.DOTALL);

    private final Connection conn;

    private DBUtil(Connection conn) {
        this.conn = conn;
    }

    public static DBUtil getInstance(Connection conn) {
        return new DBUtil(conn);
    }

    /**
     * The first column of the first row, or null when there is no row or the query fails.
     */
    public String executeReturnOneCol(String sql) {
        return executeReturnOneCol(sql, Collections.emptyMap());
    }

    public String executeReturnOneCol(String sql, Map<String, ?> binds) {
        try (PreparedStatement ps = prepare(sql, binds); ResultSet rs = ps.executeQuery()) {
            return rs.next() ? value(rs, 1) : null;
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * The column headings, then every row. An error is reported and gives no rows.
     */
    public List<List<?>> executeReturnListofList(String sql, Map<String, ?> binds) {
        try (PreparedStatement ps = prepare(sql, binds); ResultSet rs = ps.executeQuery()) {
            return rows(rs);
        } catch (SQLException e) {
            ExceptionHandler.handleException(e);
            return new ArrayList<>();
        }
    }

    /**
     * The column headings, then every row of the result, as text.
     */
    public static List<List<?>> rows(ResultSet rs) throws SQLException {
        int cols = rs.getMetaData().getColumnCount();
        List<List<?>> rows = new ArrayList<>();
        List<String> row = new ArrayList<>();
        for (int i = 1; i <= cols; i++) {
            row.add(rs.getMetaData().getColumnLabel(i));
        }
        rows.add(row);
        while (rs.next()) {
            row = new ArrayList<>();
            for (int i = 1; i <= cols; i++) {
                row.add(value(rs, i));
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * Runs a statement or PL/SQL block.
     */
    public boolean execute(String sql, Map<String, ?> binds) throws SQLException {
        try (PreparedStatement ps = prepare(sql, binds)) {
            return ps.execute();
        }
    }

    /**
     * The update count; an error is reported and gives -1.
     */
    public int executeUpdate(String sql, Map<String, ?> binds) {
        try (PreparedStatement ps = prepare(sql, binds)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            ExceptionHandler.handleException(e);
            return -1;
        }
    }

    private PreparedStatement prepare(String sql, Map<String, ?> binds) throws SQLException {
        List<Object> values = new ArrayList<>();
        String text = toPositional(sql, binds, values);
        boolean block = text.trim().matches("(?is)(begin|declare)\\b.*");
        PreparedStatement ps = block ? conn.prepareCall(text) : conn.prepareStatement(text);
        try {
            for (int i = 0; i < values.size(); i++) {
                if (values.get(i) == null) {
                    ps.setNull(i + 1, Types.VARCHAR);
                } else {
                    ps.setObject(i + 1, values.get(i));
                }
            }
        } catch (SQLException e) {
            ps.close();
            throw e;
        }
        return ps;
    }

    /**
     * The text with each bound :NAME replaced by ?, adding the values in order of appearance.
     */
    static String toPositional(String sql, Map<String, ?> binds, List<Object> values) {
        Matcher m = TOKENS.matcher(sql);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String name = m.group(1);
            if (name != null && binds.containsKey(name)) {
                values.add(binds.get(name));
                m.appendReplacement(sb, "?");
            } else {
                m.appendReplacement(sb, Matcher.quoteReplacement(m.group()));
            }
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static String value(ResultSet rs, int col) throws SQLException {
        Object o = rs.getObject(col);
        if (o instanceof Clob) {
            Clob c = (Clob) o;
            return c.getSubString(1, (int) c.length());
        }
        return o == null ? null : rs.getString(col);
    }
}
