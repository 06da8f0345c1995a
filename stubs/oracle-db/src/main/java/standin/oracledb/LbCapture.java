package standin.oracledb;

import static standin.oracledb.Metadata.child;
import static standin.oracledb.Metadata.columns;
import static standin.oracledb.Metadata.column;
import static standin.oracledb.Metadata.datatype;
import static standin.oracledb.Metadata.name;
import static standin.oracledb.Metadata.parse;
import static standin.oracledb.Metadata.quote;
import static standin.oracledb.Metadata.text;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Stand-in for Oracle Database: the functions of the package SQLCL_LB_CAPTURE that the lb command installs
 * (cmQueries.xml, query createCapturePackage), answered in Java with the effect of its PL/SQL, which wraps
 * DBMS_METADATA ({@link Metadata}). They answer only while the package is kept in the catalog of the current
 * schema. getAlterDDL compares the columns of two TABLE documents.
 */
public final class LbCapture {
    private LbCapture() {
    }

    /**
     * SXMLTODDL(sxml, type): the ";"-terminated CREATE statement; a view is always CREATE OR REPLACE FORCE.
     */
    public static String sxmlToDDL(Connection c, String sxml, String type) throws SQLException {
        declared(c, "SXMLTODDL");
        return Metadata.convert(sxml, type, true);
    }

    /**
     * XMLTODDL(xml, type): a document is converted, DDL text is returned as it is.
     */
    public static String xmlToDDL(Connection c, String xml, String type) throws SQLException {
        declared(c, "XMLTODDL");
        return xml != null && xml.trim().startsWith("<") ? Metadata.convert(xml, type, true) : xml;
    }

    /**
     * GETALTERDDL(source, dest, type): the ALTER TABLE statements that turn the columns of the source table into
     * those of the destination; empty when they are equal.
     */
    public static String getAlterDDL(Connection c, String source, String dest, String type) throws SQLException {
        declared(c, "GETALTERDDL");
        if (!"TABLE".equals(type)) {
            throw Metadata.invalid(type);
        }
        Element to = parse(dest);
        String table = name(to) + " ";
        Map<String, Element> before = columns(parse(source));
        Map<String, Element> after = columns(to);
        StringBuilder ddl = new StringBuilder();
        for (Map.Entry<String, Element> col : after.entrySet()) {
            Element old = before.get(col.getKey());
            if (old == null) {
                ddl.append("ALTER TABLE " + table + "ADD (" + column(col.getValue()) + ");\n");
                continue;
            }
            // The type is always given; NOT NULL only when it changes, as Oracle refuses it otherwise.
            String change = "";
            String dflt = text(col.getValue(), "DEFAULT");
            if (!String.valueOf(dflt).equals(String.valueOf(text(old, "DEFAULT")))) {
                change += " DEFAULT " + (dflt == null ? "NULL" : dflt);
            }
            boolean notNull = child(col.getValue(), "NOT_NULL") != null;
            if (notNull != (child(old, "NOT_NULL") != null)) {
                change += notNull ? " NOT NULL" : " NULL";
            }
            if (!change.isEmpty() || !datatype(old).equals(datatype(col.getValue()))) {
                ddl.append("ALTER TABLE " + table + "MODIFY (" + quote(col.getKey()) + " " + datatype(col.getValue())
                        + change + ");\n");
            }
        }
        for (String col : before.keySet()) {
            if (!after.containsKey(col)) {
                ddl.append("ALTER TABLE " + table + "DROP COLUMN " + quote(col) + ";\n");
            }
        }
        return ddl.toString();
    }

    /** The package body must be kept in the current schema, as Oracle needs it compiled to call it. */
    private static void declared(Connection c, String function) throws SQLException {
        try (Statement s = c.createStatement();
                ResultSet rs = s.executeQuery("select count(*) from STANDIN.OBJECTS where OWNER = CURRENT_SCHEMA "
                        + "and OBJECT_NAME = 'SQLCL_LB_CAPTURE' and OBJECT_TYPE = 'PACKAGE BODY'")) {
            rs.next();
            if (rs.getInt(1) == 0) {
                throw StandIn.ora(6550, "PLS-00201: identifier 'SQLCL_LB_CAPTURE." + function + "' must be declared");
            }
        }
    }
}
