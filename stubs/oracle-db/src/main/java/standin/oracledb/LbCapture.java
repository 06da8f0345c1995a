// Stand-in for Oracle Database, which cannot run here (see the README); not the vendor's code.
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

/**
 * Stand-in for Oracle Database: the functions of the package SQLCL_LB_CAPTURE that the lb command installs
 * (cmQueries.xml, query createCapturePackage), answered in Java with the effect of its PL/SQL, which wraps
 * DBMS_METADATA ({@link Metadata}). They answer only while the package is kept in the catalog of the current
 * schema. getAlterDDL compares two TABLE, SEQUENCE or INDEX documents. The procedures load_capture and sort_capture
 * fill the capture table SQLCL_LB_CAPTURE_TABLE of the current schema.
 */
public final class LbCapture {
    static final Pattern LOAD = Pattern.compile("(?is)\\s*\\{\\s*call\\s+sqlcl_lb_capture\\s*\\.\\s*load_capture\\s*\\(");
    /** The parameters of load_capture in their order: the type, its rank, the DDL switches, the name filter. */
    static final List<String> LOAD_FORMALS = List.of("OTYPE", "RANK", "INHERIT", "SQLTERMINATOR", "SPECIFICATION",
            "SIZE_BYTE_KEYWORD", "PRETTY", "FORCE", "INSERTS", "BODY", "CONSTRAINTS_AS_ALTER", "REF_CONSTRAINTS", "FILTER");
    static final Pattern SORT = Pattern.compile("(?is)\\s*\\{\\s*call\\s+sqlcl_lb_capture\\s*\\.\\s*sort_capture\\s*\\}");
    /**
     * The names of the objects of each type that load_capture captures, bind 1 the schema. Foreign keys are not
     * loaded as REF_CONSTRAINT rows: they are split from their tables after the sort.
     */
    private static final Map<String, String> NAMES = Map.ofEntries(
            Map.entry("TABLE", "select TABLE_NAME from SYS.ALL_TABLES where OWNER = ?"),
            Map.entry("VIEW", "select VIEW_NAME from SYS.ALL_VIEWS where OWNER = ?"),
            Map.entry("SEQUENCE", "select SEQUENCE_NAME from SYS.ALL_SEQUENCES where SEQUENCE_OWNER = ?"),
            Map.entry("INDEX", "select INDEX_NAME from SYS.ALL_INDEXES i where OWNER = ? and not exists (select 1 from "
                    + "SYS.ALL_CONSTRAINTS k where k.OWNER = i.OWNER and k.INDEX_NAME = i.INDEX_NAME)"),
            Map.entry("SYNONYM", "select SYNONYM_NAME from SYS.ALL_SYNONYMS where OWNER = ?"),
            Map.entry("PUBLIC_SYNONYM", "select SYNONYM_NAME from SYS.ALL_SYNONYMS where OWNER = 'PUBLIC' and TABLE_OWNER = ?"),
            Map.entry("JOB", "select NAME from STANDIN.SCHEDULER where OWNER = ?"),
            Map.entry("OBJECT_GRANT", "select distinct TABLE_NAME from STANDIN.TAB_PRIVS where OWNER = ?"),
            unit("FUNCTION", "FUNCTION"), unit("PROCEDURE", "PROCEDURE"), unit("PACKAGE_SPEC", "PACKAGE"),
            unit("PACKAGE_BODY", "PACKAGE BODY"), unit("TYPE_SPEC", "TYPE"), unit("TYPE_BODY", "TYPE BODY"),
            unit("TRIGGER", "TRIGGER"));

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
     * GETALTERDDL(source, dest, type): the statements that turn the source object into the destination; empty when
     * they are equal. A table: ALTER TABLE for its columns; a sequence: ALTER SEQUENCE for its options (START WITH
     * aside, which ALTER SEQUENCE cannot change); an index: DROP INDEX and its CREATE.
     */
    public static String getAlterDDL(Connection c, String source, String dest, String type) throws SQLException {
        declared(c, "GETALTERDDL");
        if ("SEQUENCE".equals(type)) {
            return alterSequence(parse(source), parse(dest));
        } else if ("INDEX".equals(type)) {
            String create = Metadata.convert(dest, type, true);
            return create.equals(Metadata.convert(source, type, true)) ? ""
                    : "DROP INDEX " + name(parse(source)) + ";\n" + create + "\n";
        } else if (!"TABLE".equals(type)) {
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

    /** ALTER SEQUENCE with the options of the destination document that differ from the source's; empty if none. */
    private static String alterSequence(Element from, Element to) {
        StringBuilder change = new StringBuilder();
        for (String[] option : new String[][] { { "INCREMENT", " INCREMENT BY ", " INCREMENT BY 1" },
                { "MINVALUE", " MINVALUE ", " NOMINVALUE" }, { "MAXVALUE", " MAXVALUE ", " NOMAXVALUE" },
                { "CACHE", " CACHE ", " NOCACHE" } }) {
            String value = text(to, option[0]);
            if (!String.valueOf(value).equals(String.valueOf(text(from, option[0])))) {
                change.append(value == null ? option[2] : option[1] + value);
            }
        }
        if ((child(to, "CYCLE") == null) != (child(from, "CYCLE") == null)) {
            change.append(child(to, "CYCLE") == null ? " NOCYCLE" : " CYCLE");
        }
        return change.length() == 0 ? "" : "ALTER SEQUENCE " + name(to) + change + ";\n";
    }

    /**
     * DDL_SETUP: the DDL of the session is ";"-terminated and pretty.
     */
    public static int ddlSetup(Connection c) throws SQLException {
        declared(c, "DDL_SETUP");
        Metadata.setTransform(c, "SQLTERMINATOR", true);
        Metadata.setTransform(c, "PRETTY", true);
        return 1;
    }

    /**
     * LOAD_CAPTURE(otype, rank, switches..., filter): the switches given ON or OFF become transform parameters of the
     * session; each object of the type in the current schema (its name LIKE the filter) is inserted with the next
     * sequence number, its SXML for a table (its foreign keys when ref_constraints is not ON), view, index or
     * sequence, else its DDL; grants are ";"-terminated.
     */
    static void load(Connection h2, Matcher m, Map<Integer, Object> params) throws SQLException {
        declared(h2, "LOAD_CAPTURE");
        for (int i = 3; i <= 12; i++) {
            if (params.get(i) != null && i != 9) {
                Metadata.setTransform(h2, LOAD_FORMALS.get(i - 1), "ON".equalsIgnoreCase(params.get(i).toString()));
            }
        }
        String type = String.valueOf(params.get(1));
        if (!NAMES.containsKey(type)) {
            return;
        }
        String schema = h2.getSchema();
        for (String[] o : Metadata.rows(h2, "select N from (" + NAMES.get(type) + ") x(N) where N not like "
                + "'DATABASECHANGELOG%' and N not like 'SQLCL\\_LB\\_CAPTURE%' escape '\\' and (cast(? as varchar2(4000)) "
                + "is null or N like ?) order by 1", schema, (String) params.get(13), (String) params.get(13))) {
            String meta;
            try {
                if (type.equals("TABLE")) {
                    meta = Metadata.table(h2, schema, o[0], !"ON".equalsIgnoreCase(String.valueOf(params.get(12))));
                } else if (Metadata.SXML.containsKey(type)) {
                    meta = Metadata.getSxml(h2, type, o[0]);
                } else if (type.equals("OBJECT_GRANT")) {
                    Metadata.setTransform(h2, "SQLTERMINATOR", true);
                    meta = Metadata.getDependentDdl(h2, type, o[0]);
                } else {
                    meta = type.equals("PUBLIC_SYNONYM") ? Metadata.getDdl(h2, "SYNONYM", o[0], "PUBLIC")
                            : Metadata.getDdl(h2, type.equals("JOB") ? "PROCOBJ" : type, o[0]);
                }
            } catch (SQLException e) {
                if (e.getErrorCode() == 31603 || e.getErrorCode() == 31608) {
                    continue;
                }
                throw e;
            }
            try (PreparedStatement ps = h2.prepareStatement("insert into SQLCL_LB_CAPTURE_TABLE (OBJ_SEQ, OBJ_RANK, "
                    + "OBJ_TYPE, OBJ_NAME, META) select nvl(max(OBJ_SEQ), 0) + 1, ?, ?, ?, ? from SQLCL_LB_CAPTURE_TABLE")) {
                ps.setObject(1, params.get(2));
                ps.setString(2, type);
                ps.setString(3, o[0]);
                ps.setString(4, meta);
                ps.executeUpdate();
            }
        }
    }

    /**
     * SORT_CAPTURE: numbers the rows one by one, each time the row with the fewest unnumbered rows among those it
     * depends on (its deps, a comment on its object), then the lowest rank and sequence.
     */
    static void sort(Connection h2, Matcher m, Map<Integer, Object> params) throws SQLException {
        declared(h2, "SORT_CAPTURE");
        List<String[]> rows = new ArrayList<>(Metadata.rows(h2, "select OBJ_SEQ, OBJ_TYPE, upper(OBJ_NAME), ',' || "
                + "upper(DEPS) || ',' from SQLCL_LB_CAPTURE_TABLE order by OBJ_RANK, OBJ_SEQ"));
        try (PreparedStatement ps = h2.prepareStatement("update SQLCL_LB_CAPTURE_TABLE set SORT_ORDER = ? where OBJ_SEQ = ? "
                + "and OBJ_TYPE = ?")) {
            for (int n = 1; !rows.isEmpty(); n++) {
                String[] first = null;
                int least = Integer.MAX_VALUE;
                for (String[] c : rows) {
                    int blocking = 0;
                    for (String[] d : rows) {
                        blocking += d != c && d[2] != null && (c[3].contains("," + d[2] + ",") || c[3].contains("." + d[2]
                                + ",") || (c[1].equals("COMMENT") && (d[2] + "_COMMENTS").equals(c[2]))) ? 1 : 0;
                    }
                    if (blocking < least) {
                        least = blocking;
                        first = c;
                    }
                }
                rows.remove(first);
                ps.setInt(1, n);
                ps.setString(2, first[0]);
                ps.setString(3, first[1]);
                ps.executeUpdate();
            }
        }
    }

    private static Map.Entry<String, String> unit(String type, String catalogType) {
        return Map.entry(type, "select OBJECT_NAME from STANDIN.OBJECTS where OWNER = ? and OBJECT_TYPE = '" + catalogType + "'");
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
