package oracle.dbtools.raptor.newscriptrunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.raptor.newscriptrunner.commands.SetDDLSettings;

/**
 * The session: connection, output, current directory, properties, parameter sets and DDL options.
 */
public class ScriptRunnerContext {
    private static ScriptRunnerContext current;

    private final Map<String, Object> properties = new HashMap<>();
    private final ParameterStore parameters = new ParameterStore(this);
    private Connection currentConnection;
    private Connection baseConnection;
    private String connectUrl;
    private String connectUser;
    private String connectPassword;
    // System.out itself, so that text the commands print there keeps its place
    private OutputStream out = System.out;
    private String cwd = System.getProperty("user.dir");
    private boolean substitutionOn = true;
    private boolean scanOn = true;
    private int sqlError;

    public ScriptRunnerContext() {
    }

    public static ScriptRunnerContext getCurrentContext() {
        return current;
    }

    public static void setCurrentContext(ScriptRunnerContext ctx) {
        current = ctx;
    }

    public static String getOutputEncoding() {
        return "UTF-8";
    }

    public Connection getCurrentConnection() {
        return currentConnection;
    }

    public void setCurrentConnection(Connection conn) {
        currentConnection = conn;
    }

    public Connection getBaseConnection() {
        return baseConnection;
    }

    public void setBaseConnection(Connection conn) {
        baseConnection = conn;
    }

    /**
     * Remembers how the session connected, so that cloneCLIConnection can open another session.
     */
    public void setConnectInfo(String url, String user, String password) {
        connectUrl = url;
        connectUser = user;
        connectPassword = password;
    }

    /**
     * Opens a new connection to the same database as the same user.
     */
    public Connection cloneCLIConnection() throws SQLException {
        if (connectUrl == null) {
            throw new SQLException("Not connected");
        }
        return DriverManager.getConnection(connectUrl, connectUser, connectPassword);
    }

    public ParameterStore getParameterInstance() {
        return parameters;
    }

    public Object getProperty(String key) {
        return properties.get(key);
    }

    public void putProperty(String key, Object value) {
        properties.put(key, value);
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public void setSubstitutionOn(boolean on) {
        substitutionOn = on;
    }

    public boolean isSubstitutionOn() {
        return substitutionOn;
    }

    public void setScanOn(boolean on) {
        scanOn = on;
    }

    public boolean isScanOn() {
        return scanOn;
    }

    public void setSqlError(int mode) {
        sqlError = mode;
    }

    public int getSqlError() {
        return sqlError;
    }

    public String getCWD() {
        return cwd;
    }

    public void setCWD(String dir) {
        cwd = new File(dir).getAbsolutePath();
    }

    /**
     * Resolves a file name against the current directory. An absolute path stays as it is, and
     * an empty name gives the directory with a trailing separator.
     */
    public String prependCD(String name) {
        String n = name == null ? "" : name.trim();
        if (new File(n).isAbsolute()) {
            return n;
        }
        return cwd + File.separator + n;
    }

    public OutputStream getOutputStream() {
        return out;
    }

    public void setOutputStream(OutputStream out) {
        this.out = out;
    }

    public void write(String s) {
        try {
            out.write(s.getBytes(Charset.forName(getOutputEncoding())));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void writeln(String s) {
        write(s + System.lineSeparator());
    }

    /**
     * The DDL transform options, backed by the ddl.parms set; null until they are set up.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public Map<String, String> getDDLOptions() {
        return (Map) parameters.getParameters(SetDDLSettings.DDL_PARMS);
    }

    public void setDDLOptions(String option, String value) {
        if (getDDLOptions() == null) {
            SetDDLSettings.resetDDLParameters(this);
        }
        parameters.putParameter(SetDDLSettings.DDL_PARMS, option, value);
    }
}
