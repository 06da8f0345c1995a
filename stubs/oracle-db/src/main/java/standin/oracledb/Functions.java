// Stand-in for Oracle Database, which cannot run here (see the README); not the vendor's code.
package standin.oracledb;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Stand-in for Oracle Database: functions and procedures of Oracle Database answered in Java.
 */
public final class Functions {
    /**
     * Functions SQL can call: {@code SCHEMA.NAME} (a package name as schema; {@code SYS} for names called without
     * one) -> the static Java method {@code class.method} that answers. Each logon makes them H2 aliases; a method
     * whose first parameter is a {@link Connection} gets the session's.
     */
    public static final Map<String, String> REGISTRY = new LinkedHashMap<>(Map.of(
            "SYS.SYS_CONTEXT", Functions.class.getName() + ".sysContext",
            "DBMS_METADATA.GET_SXML", Metadata.class.getName() + ".getSxml",
            "DBMS_METADATA.GET_DDL", Metadata.class.getName() + ".getDdl",
            "DBMS_METADATA.GET_DEPENDENT_DDL", Metadata.class.getName() + ".getDependentDdl",
            "SQLCL_LB_CAPTURE.SXMLTODDL", LbCapture.class.getName() + ".sxmlToDDL",
            "SQLCL_LB_CAPTURE.XMLTODDL", LbCapture.class.getName() + ".xmlToDDL",
            "SQLCL_LB_CAPTURE.GETALTERDDL", LbCapture.class.getName() + ".getAlterDDL",
            "SQLCL_LB_CAPTURE.DDL_SETUP", LbCapture.class.getName() + ".ddlSetup",
            "WWV_FLOW_API.GET_SECURITY_GROUP_ID", Apex.class.getName() + ".getSecurityGroupId"));

    private Functions() {
    }

    /**
     * SYS_CONTEXT('USERENV', parameter); null for other namespaces.
     */
    public static String sysContext(Connection c, String namespace, String parameter) throws SQLException {
        if (!"USERENV".equalsIgnoreCase(namespace)) {
            return null;
        }
        try (Statement s = c.createStatement();
                ResultSet rs = s.executeQuery("select @STANDIN_USER, @STANDIN_DATABASE, CURRENT_SCHEMA")) {
            rs.next();
            switch (parameter.toUpperCase()) {
            case "CURRENT_SCHEMA":
                return rs.getString(3);
            case "CURRENT_USER":
            case "SESSION_USER":
                return rs.getString(1);
            case "DB_NAME":
            case "SERVICE_NAME":
                return rs.getString(2).replaceAll("\\?.*", "").replaceAll(".*[/:@]", "");
            default:
                throw StandIn.ora(2003, "invalid USERENV parameter");
            }
        }
    }

    /**
     * DBMS_UTILITY.DB_VERSION(version OUT, compatibility OUT).
     */
    static void dbVersion(Connection h2, Matcher m, Map<Integer, Object> params) {
        params.put(1, StandIn.VERSION);
        params.put(2, StandIn.VERSION.replaceAll("^(\\d+\\.\\d+\\.\\d+).*", "$1"));
    }
}
