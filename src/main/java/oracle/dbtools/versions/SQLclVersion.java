package oracle.dbtools.versions;

/**
 * The version of the program.
 */
public class SQLclVersion {
    private static final String VERSION = "1.0";

    private SQLclVersion() {
    }

    public static String getSQLclVersion() {
        return VERSION;
    }
}
