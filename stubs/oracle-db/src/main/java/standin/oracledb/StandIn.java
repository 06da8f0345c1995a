// Stand-in for Oracle Database, which cannot run here (see the README); not the vendor's code.
package standin.oracledb;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Oracle Database: opens one H2 database (MODE=Oracle) per {@code <database>} text of a
 * {@code jdbc:oracle:thin:@<database>} URL, in the folder named by the system property {@code oracle.standin.dir}
 * (default {@code ~/.oracle-standin}), and logs a user on. A user is a schema: the first logon creates it with its
 * password (table {@code STANDIN.USERS}); a later logon with another password is refused with ORA-01017.
 * <p>
 * The first logon to a database in a run of the program (re)creates the dictionary of {@code dictionary.sql}
 * (views in schema {@code SYS}, found through the session's schema search path) and the Java functions of
 * {@link Functions#REGISTRY}.
 */
public final class StandIn {
    public static final String URL_PREFIX = "jdbc:oracle:thin:@";
    public static final int MAJOR_VERSION = 19;
    /** The version DBMS_UTILITY.DB_VERSION reports; its compatibility is the first three numbers. */
    public static final String VERSION = "19.0.0.0.0";
    public static final String PRODUCT_VERSION = "Oracle Database 19c Release " + VERSION + " - Stand-in over H2 "
            + org.h2.engine.Constants.VERSION;

    /** H2 error code -> Oracle error number and text ({@code %s}: the first quoted name of the H2 message). */
    private static final Map<Integer, String> ERRORS = Map.of(42102, "00942:table or view does not exist",
            42103, "00942:table or view does not exist", 42104, "00942:table or view does not exist",
            23505, "00001:unique constraint violated", 42101, "00955:name is already used by an existing object",
            42122, "00904:%s: invalid identifier", 90022, "00904:%s: invalid identifier",
            23502, "01400:cannot insert NULL", 90036, "02289:sequence does not exist");
    private static final Pattern QUOTED = Pattern.compile("\"[^\"]*\"");
    /** The databases whose dictionary this program has already (re)created. */
    private static final Set<String> SET_UP = ConcurrentHashMap.newKeySet();

    private StandIn() {
    }

    public static Connection connect(String url, Properties info) throws SQLException {
        String database = url.substring(URL_PREFIX.length());
        String user = info.getProperty("user", "").trim();
        user = user.startsWith("\"") ? user.replace("\"", "") : user.toUpperCase();
        String password = Objects.toString(info.getProperty("password"), "");
        if (user.isEmpty()) {
            throw ora(1017, "invalid username/password; logon denied");
        }
        String file = database.replaceAll("[^A-Za-z0-9_-]+", "_").replaceAll("^_+", "");
        String dir = System.getProperty("oracle.standin.dir", Paths.get(System.getProperty("user.home"),
                ".oracle-standin").toString());
        Properties h2Info = new Properties();
        h2Info.setProperty("user", "STANDIN");
        h2Info.setProperty("password", "");
        String path = Paths.get(dir, file.isEmpty() ? "default" : file).toAbsolutePath().toString();
        Connection h2 = org.h2.Driver.load().connect("jdbc:h2:file:" + path
                + ";MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;TRACE_LEVEL_FILE=0", h2Info);
        try {
            if (!SET_UP.contains(path)) {
                setUp(h2);
                SET_UP.add(path);
            }
            logon(h2, user, password, database);
        } catch (SQLException e) {
            h2.close();
            throw e;
        }
        return Session.open(h2, url, user);
    }

    private static void setUp(Connection h2) throws SQLException {
        String script;
        try (InputStream in = StandIn.class.getResourceAsStream("dictionary.sql")) {
            script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new SQLException(e);
        }
        try (Statement s = h2.createStatement()) {
            for (String sql : script.split(";\\s*\\n")) {
                if (!sql.isBlank()) {
                    s.execute(sql);
                }
            }
            for (Map.Entry<String, String> f : Functions.REGISTRY.entrySet()) {
                String name = f.getKey().replaceAll("([^.]+)", "\"$1\"");
                s.execute("create schema if not exists " + name.substring(0, name.indexOf('.')));
                s.execute("drop alias if exists " + name);
                s.execute("create alias " + name + " for '" + f.getValue() + "'");
            }
        }
    }

    private static void logon(Connection h2, String user, String password, String database) throws SQLException {
        try (PreparedStatement ps = h2.prepareStatement("select PASSWORD from STANDIN.USERS where NAME = ?")) {
            ps.setString(1, user);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next() && !rs.getString(1).equals(password)) {
                    throw ora(1017, "invalid username/password; logon denied");
                }
            }
        }
        String schema = '"' + user.replace("\"", "\"\"") + '"';
        try (PreparedStatement ps = h2.prepareStatement("merge into STANDIN.USERS key (NAME) values (?, ?)");
                Statement s = h2.createStatement()) {
            ps.setString(1, user);
            ps.setString(2, password);
            ps.executeUpdate();
            s.execute("create schema if not exists " + schema);
            s.execute("set schema " + schema);
            s.execute("set schema_search_path " + schema + ", SYS");
        }
        try (PreparedStatement ps = h2.prepareStatement("set @STANDIN_USER = ?");
                PreparedStatement db = h2.prepareStatement("set @STANDIN_DATABASE = ?")) {
            ps.setString(1, user);
            ps.execute();
            db.setString(1, database);
            db.execute();
        }
    }

    /**
     * Runs a change of the stand-in's own catalog and commits it, as the Oracle statements and procedures it
     * stands for do; the count of rows changed.
     */
    static int update(Connection h2, String sql, Object... values) throws SQLException {
        try (PreparedStatement ps = h2.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            int count = ps.executeUpdate();
            if (!h2.getAutoCommit()) {
                h2.commit();
            }
            return count;
        }
    }

    /**
     * An Oracle error: "ORA-nnnnn: text", error code nnnnn.
     */
    public static SQLException ora(int code, String text) {
        return new SQLException(String.format("ORA-%05d: %s", code, text), null, code);
    }

    /**
     * The Oracle form of an H2 error where one is known: an ORA error thrown inside a Java function, or one of
     * {@link #ERRORS}; otherwise the H2 error itself.
     */
    static SQLException oracle(SQLException e) {
        if (e.getCause() instanceof SQLException && String.valueOf(e.getCause().getMessage()).startsWith("ORA-")) {
            return (SQLException) e.getCause();
        }
        String ora = ERRORS.get(e.getErrorCode());
        if (ora == null) {
            return e;
        }
        Matcher name = QUOTED.matcher(e.getMessage());
        SQLException mapped = ora(Integer.parseInt(ora.substring(0, 5)),
                String.format(ora.substring(6), name.find() ? name.group() : ""));
        mapped.initCause(e);
        return mapped;
    }
}
