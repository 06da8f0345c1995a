// Stand-in for Oracle Database, which cannot run here (see the README); not the vendor's code.
package standin.oracledb;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Oracle Database: GRANT and REVOKE of object privileges, kept in {@code STANDIN.TAB_PRIVS} (grantor,
 * grantee, owner, object, privilege) where USER_TAB_PRIVS_MADE sees them. All users share one H2 user, so a grant
 * is recorded, not enforced.
 */
final class Grants {
    /** Groups: 1 privileges, 2 owner, 3 object, 4 grantees, 5 with grant option. */
    static final Pattern GRANT = Pattern.compile("(?is)\\s*grant\\s+(.+?)\\s+on\\s+" + Catalog.NAME
            + "\\s+to\\s+(.+?)(\\s+with\\s+grant\\s+option)?\\s*;?\\s*$");
    /** Groups: 1 privileges, 2 owner, 3 object, 4 grantees. */
    static final Pattern REVOKE = Pattern.compile("(?is)\\s*revoke\\s+(.+?)\\s+on\\s+" + Catalog.NAME
            + "\\s+from\\s+(.+?)\\s*;?\\s*$");
    /** What ALL [PRIVILEGES] grants on an object of each type; EXECUTE on the others. */
    private static final Map<String, String> ALL = Map.of("TABLE", "ALTER,DELETE,INDEX,INSERT,REFERENCES,SELECT,UPDATE",
            "VIEW", "DELETE,INSERT,SELECT,UPDATE", "SEQUENCE", "ALTER,SELECT");

    private Grants() {
    }

    static void grant(Connection h2, Matcher m, Map<Integer, Object> params) throws SQLException {
        for (String[] p : privileges(h2, m)) {
            StandIn.update(h2, "merge into STANDIN.TAB_PRIVS (GRANTEE, OWNER, TABLE_NAME, PRIVILEGE, GRANTOR, "
                    + "GRANTABLE) key (GRANTEE, OWNER, TABLE_NAME, PRIVILEGE, GRANTOR) values (?, ?, ?, ?, @STANDIN_USER, ?)",
                    p[0], p[1], p[2], p[3], m.group(5) == null ? "NO" : "YES");
        }
    }

    static void revoke(Connection h2, Matcher m, Map<Integer, Object> params) throws SQLException {
        for (String[] p : privileges(h2, m)) {
            if (StandIn.update(h2, "delete from STANDIN.TAB_PRIVS where GRANTEE = ? and OWNER = ? and TABLE_NAME = ? and "
                    + "PRIVILEGE = ? and GRANTOR = @STANDIN_USER", p) == 0) {
                throw StandIn.ora(1927, "cannot REVOKE privileges you did not grant");
            }
        }
    }

    /** Grantee, owner, object and privilege of each privilege the statement names. */
    private static List<String[]> privileges(Connection h2, Matcher m) throws SQLException {
        String owner = m.group(2) == null ? h2.getSchema() : Catalog.ident(m.group(2));
        String object = Catalog.ident(m.group(3));
        List<String[]> type = Metadata.rows(h2, "select OBJECT_TYPE from SYS.ALL_OBJECTS where OWNER = ? and "
                + "OBJECT_NAME = ? and OBJECT_TYPE <> 'INDEX'", owner, object);
        if (type.isEmpty()) {
            throw StandIn.ora(942, "table or view does not exist");
        }
        String privileges = m.group(1).trim().toUpperCase().replaceAll("\\s+", " ");
        if (privileges.matches("ALL( PRIVILEGES)?")) {
            privileges = ALL.getOrDefault(type.get(0)[0], "EXECUTE");
        }
        List<String[]> list = new ArrayList<>();
        for (String grantee : m.group(4).split(",")) {
            grantee = Catalog.ident(grantee.trim());
            if (!grantee.equals("PUBLIC") && Metadata.rows(h2, "select NAME from STANDIN.USERS where NAME = ?",
                    grantee).isEmpty()) {
                throw StandIn.ora(1917, "user or role '" + grantee + "' does not exist");
            }
            for (String privilege : privileges.split("\\s*,\\s*")) {
                list.add(new String[] { grantee, owner, object, privilege });
            }
        }
        return list;
    }
}
