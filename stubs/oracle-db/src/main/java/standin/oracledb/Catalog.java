// Stand-in for Oracle Database, which cannot run here (see the README); not the vendor's code.
package standin.oracledb;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Oracle Database: keeps PL/SQL units as text in {@code STANDIN.OBJECTS} (owner, name, type, text),
 * where ALL_OBJECTS sees them with status VALID. They are not compiled nor run.
 */
final class Catalog {
    private static final String UNIT = "(procedure|function|package\\s+body|package|type\\s+body|type|trigger)\\s+";
    static final String NAME = "(?:(\"[^\"]+\"|[\\w$#]+)\\s*\\.\\s*)?(\"[^\"]+\"|[\\w$#]+)";
    /** Groups: 1 or replace, 2 text from the unit type on, 3 type, 4 owner, 5 name. */
    static final Pattern CREATE_UNIT = Pattern.compile("(?is)\\s*create\\s+(or\\s+replace\\s+)?"
            + "(?:(?:non)?editionable\\s+)?(" + UNIT + NAME + ".*)");
    /** Groups: 1 type, 2 owner, 3 name. */
    static final Pattern DROP_UNIT = Pattern.compile("(?is)\\s*drop\\s+" + UNIT + NAME
            + "(?:\\s+force|\\s+validate)?\\s*;?\\s*$");
    /** Groups: 1 owner, 2 name. */
    static final Pattern ALTER_TRIGGER = Pattern.compile("(?is)\\s*alter\\s+trigger\\s+" + NAME
            + "\\s+(?:enable|disable|compile\\b[^;]*)\\s*;?\\s*$");

    private Catalog() {
    }

    static void keep(Connection h2, Matcher m, Map<Integer, Object> params) throws SQLException {
        String owner = owner(h2, m.group(4));
        String name = ident(m.group(5));
        String type = m.group(3).toUpperCase().replaceAll("\\s+", " ");
        if (m.group(1) != null && StandIn.update(h2, "update STANDIN.OBJECTS set TEXT = ?, STATUS = 'VALID', "
                + "LAST_DDL_TIME = sysdate where OWNER = ? and OBJECT_NAME = ? and OBJECT_TYPE = ?",
                m.group(2), owner, name, type) > 0) {
            return;
        }
        try {
            StandIn.update(h2, "insert into STANDIN.OBJECTS (TEXT, OWNER, OBJECT_NAME, OBJECT_TYPE) values (?, ?, ?, ?)",
                    m.group(2), owner, name, type);
        } catch (SQLException e) {
            throw e.getErrorCode() == 23505 ? StandIn.ora(955, "name is already used by an existing object") : e;
        }
    }

    static void drop(Connection h2, Matcher m, Map<Integer, Object> params) throws SQLException {
        String name = ident(m.group(3));
        String type = m.group(1).toUpperCase().replaceAll("\\s+", " ");
        if (StandIn.update(h2, "delete from STANDIN.OBJECTS where OWNER = ? and OBJECT_NAME = ? and OBJECT_TYPE in (?, ?)",
                owner(h2, m.group(2)), name, type,
                type.equals("PACKAGE") || type.equals("TYPE") ? type + " BODY" : type) == 0) {
            throw StandIn.ora(4043, "object " + name + " does not exist");
        }
    }

    /**
     * ALTER TRIGGER ... ENABLE, DISABLE or COMPILE of a kept trigger: its LAST_DDL_TIME is set, as the stand-in
     * neither compiles nor fires triggers.
     */
    static void alterTrigger(Connection h2, Matcher m, Map<Integer, Object> params) throws SQLException {
        String name = ident(m.group(2));
        if (StandIn.update(h2, "update STANDIN.OBJECTS set LAST_DDL_TIME = sysdate where OWNER = ? and OBJECT_NAME = ? "
                + "and OBJECT_TYPE = 'TRIGGER'", owner(h2, m.group(1)), name) == 0) {
            throw StandIn.ora(4080, "trigger '" + name + "' does not exist");
        }
    }

    private static String owner(Connection h2, String owner) throws SQLException {
        return owner == null ? h2.getSchema() : ident(owner);
    }

    /** A name as the dictionary holds it: quoted as written, unquoted in upper case. */
    static String ident(String name) {
        return name.startsWith("\"") ? name.substring(1, name.length() - 1) : name.toUpperCase();
    }
}
