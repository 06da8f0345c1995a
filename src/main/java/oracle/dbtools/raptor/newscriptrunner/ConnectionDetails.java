package oracle.dbtools.raptor.newscriptrunner;

/**
 * The parts of a connect command: user[/password][@database] [as role]. The user keeps any
 * double quotes it was typed with; slash and at are the positions of '/' and '@' in the full
 * string, or -1.
 */
public class ConnectionDetails {
    private final String fullString;
    private final String connectName;
    private String connectPassword;
    private String connectDB;
    private final String role;
    private final int slash;
    private final int at;
    private final boolean callUsage;

    public ConnectionDetails(String fullString, String connectName, String connectPassword, String connectDB,
            String role, int slash, int at, boolean callUsage) {
        this.fullString = fullString;
        this.connectName = connectName;
        this.connectPassword = connectPassword;
        this.connectDB = connectDB;
        this.role = role;
        this.slash = slash;
        this.at = at;
        this.callUsage = callUsage;
    }

    public String getFullString() {
        return fullString;
    }

    public String getConnectName() {
        return connectName;
    }

    public String getConnectPassword() {
        return connectPassword;
    }

    public void setConnectPassword(String connectPassword) {
        this.connectPassword = connectPassword;
    }

    public String getConnectDB() {
        return connectDB;
    }

    public void setConnectDB(String connectDB) {
        this.connectDB = connectDB;
    }

    /**
     * The role clause as typed, e.g. "as sysdba", or null.
     */
    public String getRole() {
        return role;
    }

    public int getSlash() {
        return slash;
    }

    public int getAt() {
        return at;
    }

    /**
     * True when the command asked for its usage (connect -help).
     */
    public boolean getCallUsage() {
        return callUsage;
    }
}
