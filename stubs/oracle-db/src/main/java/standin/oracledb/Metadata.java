// Stand-in for Oracle Database, which cannot run here (see the README); not the vendor's code.
package standin.oracledb;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Stand-in for Oracle Database: the package DBMS_METADATA, answered in Java from the stand-in's own metadata.
 * <ul>
 * <li>GET_SXML(type, name [, schema]): the SXML document of an object of a type of {@link #SXML}, written from the
 * dictionary views (no storage clauses: the stand-in has none);</li>
 * <li>{@link #convert}: the DDL of such a document (DBMS_METADATA.CONVERT with the SXMLDDL transform);</li>
 * <li>GET_DDL(type, name [, schema]): the converted SXML document, or for the types of {@link #DDL} the DDL made from
 * the kept text of PL/SQL units ({@link Catalog}), from synonyms and from scheduler objects ({@link Scheduler});</li>
 * <li>GET_DEPENDENT_DDL(type, name [, schema]): the DDL of what {@link #DEPENDENT} finds on an object.</li>
 * <li>SET_TRANSFORM_PARAM(SESSION_TRANSFORM, name, value) blocks: kept as H2 variables of the session
 * ({@code @STANDIN_DDL_<name>}); REF_CONSTRAINTS (default true) keeps foreign keys in a table's SXML and DDL,
 * SQLTERMINATOR (default false) ends each statement of GET_DDL and GET_DEPENDENT_DDL with ";", a PL/SQL unit with
 * "/". The others change nothing here: the stand-in has no storage, tablespaces nor editions.</li>
 * </ul>
 * A missing object gives ORA-31603 (ORA-31608 for dependent DDL), a type with no entry ORA-31600. Another type is
 * one entry of {@link #SXML} (and a branch of {@link #convert}), {@link #DDL} or {@link #DEPENDENT}.
 */
public final class Metadata {
    /** The document or DDL of the object {@code schema.name}; null when there is none. */
    @FunctionalInterface
    interface Source {
        String get(Connection c, String schema, String name) throws SQLException;
    }

    /**
     * Oracle's GET_SXML also serves object types other than these four; in this stub any other
     * type gives ORA-31600.
     */
    static final Map<String, Source> SXML = Map.of("TABLE", Metadata::table, "VIEW", Metadata::view,
            "SEQUENCE", Metadata::sequence, "INDEX", Metadata::index);
    /**
     * Oracle's GET_DDL accepts many more object types, such as USER, ROLE, DB_LINK and
     * MATERIALIZED_VIEW. In this stub a type that is in none of these maps gives ORA-31600.
     */
    static final Map<String, Source> DDL = Map.ofEntries(Map.entry("PROCEDURE", unit("PROCEDURE")),
            Map.entry("FUNCTION", unit("FUNCTION")), Map.entry("PACKAGE", unit("PACKAGE", "PACKAGE BODY")),
            Map.entry("PACKAGE_SPEC", unit("PACKAGE")), Map.entry("PACKAGE_BODY", unit("PACKAGE BODY")),
            Map.entry("TYPE", unit("TYPE", "TYPE BODY")), Map.entry("TYPE_SPEC", unit("TYPE")),
            Map.entry("TYPE_BODY", unit("TYPE BODY")), Map.entry("TRIGGER", unit("TRIGGER")),
            Map.entry("SYNONYM", Metadata::synonym), Map.entry("PROCOBJ", Scheduler::ddl));
    /**
     * Oracle's GET_DEPENDENT_DDL also takes other dependent types, such as INDEX, CONSTRAINT and
     * TRIGGER. This stub answers only these three and gives ORA-31600 for the rest.
     */
    static final Map<String, Source> DEPENDENT = Map.of("OBJECT_GRANT", Metadata::grants, "COMMENT", Metadata::comments,
            "REF_CONSTRAINT", Metadata::refConstraints);
    /** Groups: 1 the name ({@code ?} or quoted), 2 the value ({@code ?}, true or false). */
    static final Pattern SET_TRANSFORM_PARAM = Pattern.compile("(?is)\\s*begin\\s+(?:sys\\s*\\.\\s*)?dbms_metadata\\s*\\."
            + "\\s*set_transform_param\\s*\\(\\s*(?:sys\\s*\\.\\s*)?dbms_metadata\\s*\\.\\s*session_transform\\s*,\\s*(\\?|'\\w+')"
            + "\\s*,\\s*(\\?|true|false)\\s*\\)\\s*;\\s*end\\s*;?\\s*$");
    private static final String KU = " xmlns=\"http://xmlns.oracle.com/ku\" version=\"1.0\"";
    private static final Pattern SCALED = Pattern.compile("(\\w+)\\((\\d+)\\)(.*)");

    private Metadata() {
    }

    public static String getSxml(Connection c, String type, String name) throws SQLException {
        return getSxml(c, type, name, null);
    }

    public static String getSxml(Connection c, String type, String name, String schema) throws SQLException {
        Source sxml = SXML.get(type);
        if (sxml == null) {
            throw invalid(type);
        }
        return found(sxml.get(c, schema(c, schema), name), type, name, schema(c, schema));
    }

    public static String getDdl(Connection c, String type, String name) throws SQLException {
        return getDdl(c, type, name, null);
    }

    public static String getDdl(Connection c, String type, String name, String schema) throws SQLException {
        String owner = schema(c, schema);
        if (SXML.containsKey(type)) {
            return "\n  " + convert(getSxml(c, type, name, owner), type, !end(c).isEmpty());
        } else if (!DDL.containsKey(type)) {
            throw invalid(type);
        }
        String ddl = found(DDL.get(type).get(c, owner, name), type, name, owner);
        return "\n  " + (end(c).isEmpty() ? ddl : type.equals("SYNONYM") ? ddl + ";" : ddl.stripTrailing() + "\n/");
    }

    public static String getDependentDdl(Connection c, String type, String name) throws SQLException {
        return getDependentDdl(c, type, name, null);
    }

    public static String getDependentDdl(Connection c, String type, String name, String schema) throws SQLException {
        if (!DEPENDENT.containsKey(type)) {
            throw invalid(type);
        }
        String ddl = DEPENDENT.get(type).get(c, schema(c, schema), name);
        if (ddl == null) {
            throw StandIn.ora(31608, "specified object of type " + type + " not found");
        }
        return ddl;
    }

    /**
     * The CREATE statement of an SXML document, ";"-terminated when asked; a view is CREATE OR REPLACE FORCE.
     */
    static String convert(String sxml, String type, boolean terminator) throws SQLException {
        Element root = parse(sxml);
        String end = terminator ? ";" : "";
        switch (type) {
        case "VIEW":
            return "CREATE OR REPLACE FORCE VIEW " + name(root) + (child(root, "COL_LIST") == null ? "" : " ("
                    + names(child(root, "COL_LIST")) + ")") + " AS\n" + text(root, "SUBQUERY") + end;
        case "SEQUENCE":
            StringBuilder seq = new StringBuilder("CREATE SEQUENCE " + name(root));
            // Oracle's DDL of a sequence also carries ORDER or NOORDER. This stub never writes
            // either keyword.
            for (String[] option : new String[][] { { "MINVALUE", " MINVALUE " }, { "MAXVALUE", " MAXVALUE " },
                    { "INCREMENT", " INCREMENT BY " }, { "START_WITH", " START WITH " }, { "CACHE", " CACHE " } }) {
                seq.append(text(root, option[0]) == null ? "" : option[1] + text(root, option[0]));
            }
            return seq + (child(root, "CACHE") == null ? " NOCACHE" : "") + (child(root, "CYCLE") == null ? " NOCYCLE"
                    : " CYCLE") + end;
        case "INDEX":
            Element index = child(root, "TABLE_INDEX");
            List<String> cols = new ArrayList<>();
            for (Element col : children(child(index, "COL_LIST"), "COL_LIST_ITEM")) {
                cols.add(quote(text(col, "NAME")) + (child(col, "DESC") == null ? "" : " DESC"));
            }
            return "CREATE " + (child(root, "UNIQUE") == null ? "" : "UNIQUE ") + "INDEX " + name(root) + " ON "
                    + name(child(index, "ON_TABLE")) + " (" + String.join(", ", cols) + ")" + (terminator ? " ;" : "");
        case "TABLE":
            break;
        default:
            throw invalid(type);
        }
        List<String> items = new ArrayList<>();
        for (Element col : columns(root).values()) {
            items.add(column(col));
        }
        Element table = child(root, "RELATIONAL_TABLE");
        for (String[] kind : new String[][] { { "PRIMARY_KEY", "PRIMARY KEY" }, { "UNIQUE_KEY", "UNIQUE" },
                { "CHECK", "CHECK" }, { "FOREIGN_KEY", "FOREIGN KEY" } }) {
            for (Element k : children(child(table, kind[0] + "_CONSTRAINT_LIST"), kind[0] + "_CONSTRAINT_LIST_ITEM")) {
                items.add(constraint(k, kind[1]));
            }
        }
        return "CREATE TABLE " + name(root) + "\n   (\t" + String.join(",\n\t", items) + "\n   )"
                + (terminator ? " ;" : "");
    }

    /** [CONSTRAINT "N"] PRIMARY KEY|UNIQUE|CHECK|FOREIGN KEY (...) [REFERENCES ...] of a table document. */
    private static String constraint(Element k, String kind) {
        // Oracle ends each constraint in a table's DDL with ENABLE or DISABLE. This stub writes
        // neither, so a constraint always ends at its column list, condition or REFERENCES clause.
        String item = (text(k, "NAME") == null ? "" : "CONSTRAINT " + quote(text(k, "NAME")) + " ") + kind;
        if (kind.equals("CHECK")) {
            item += " (" + text(k, "CONDITION") + ")";
        } else {
            item += " (" + names(child(k, "COL_LIST")) + ")";
        }
        Element ref = child(k, "REFERENCES");
        if (ref != null) {
            item += " REFERENCES " + name(ref) + " (" + names(child(ref, "COL_LIST")) + ")"
                    + (text(ref, "ON_DELETE") == null ? "" : " ON DELETE " + text(ref, "ON_DELETE"));
        }
        return item;
    }

    private static String table(Connection c, String schema, String name) throws SQLException {
        return table(c, schema, name, transform(c, "REF_CONSTRAINTS", true));
    }

    /**
     * Columns with their type, default and NOT NULL (a key column's is the key's), then the constraints; the foreign
     * keys only with {@code refs}.
     */
    static String table(Connection c, String schema, String name, boolean refs) throws SQLException {
        if (rows(c, "select TABLE_NAME from SYS.ALL_TABLES where OWNER = ? and TABLE_NAME = ?", schema, name).isEmpty()) {
            return null;
        }
        List<String[]> keys = rows(c, "select CONSTRAINT_NAME, CONSTRAINT_TYPE, SEARCH_CONDITION, R_OWNER, "
                + "R_CONSTRAINT_NAME, DELETE_RULE from SYS.ALL_CONSTRAINTS where OWNER = ? and TABLE_NAME = ? "
                + "order by CONSTRAINT_NAME", schema, name);
        List<String> keyColumns = new ArrayList<>();
        for (String[] k : keys) {
            if (k[1].equals("P")) {
                keyColumns.addAll(firsts(rows(c, CONS_COLUMNS, schema, k[0])));
            }
        }
        StringBuilder x = new StringBuilder("<TABLE" + KU + ">\n" + tag(1, "SCHEMA", schema) + tag(1, "NAME", name)
                + "   <RELATIONAL_TABLE>\n      <COL_LIST>\n");
        for (String[] col : rows(c, "select COLUMN_NAME, DATA_TYPE, DATA_LENGTH, DATA_PRECISION, DATA_SCALE, NULLABLE, "
                + "DATA_DEFAULT from SYS.ALL_TAB_COLS where OWNER = ? and TABLE_NAME = ? and HIDDEN_COLUMN = 'NO' "
                + "order by COLUMN_ID", schema, name)) {
            Matcher scaled = SCALED.matcher(col[1]);
            x.append("         <COL_LIST_ITEM>\n").append(tag(4, "NAME", col[0]))
                    .append(tag(4, "DATATYPE", scaled.matches() ? scaled.group(1) + scaled.group(3) : col[1]));
            if (scaled.matches()) {
                x.append(tag(4, "SCALE", scaled.group(2)));
            } else if (col[1].matches("N?VARCHAR2|N?CHAR|RAW")) {
                x.append(tag(4, "LENGTH", col[2]));
            } else if (col[1].matches("NUMBER|FLOAT")) {
                x.append(tag(4, "PRECISION", col[3])).append(tag(4, "SCALE", col[4]));
            }
            x.append(tag(4, "DEFAULT", col[6] == null ? null : col[6].trim()));
            x.append(col[5].equals("N") && !keyColumns.contains(col[0]) ? "            <NOT_NULL></NOT_NULL>\n" : "");
            x.append("         </COL_LIST_ITEM>\n");
        }
        x.append("      </COL_LIST>\n");
        for (String[] kind : new String[][] { { "C", "CHECK" }, { "P", "PRIMARY_KEY" }, { "U", "UNIQUE_KEY" },
                { "R", "FOREIGN_KEY" } }) {
            StringBuilder list = new StringBuilder();
            for (String[] k : keys) {
                if (!k[1].equals(kind[0]) || (k[1].equals("R") && !refs)) {
                    continue;
                }
                list.append("         <" + kind[1] + "_CONSTRAINT_LIST_ITEM>\n").append(tag(4, "NAME", k[0]));
                if (kind[0].equals("C")) {
                    list.append(tag(4, "CONDITION", k[2]));
                } else {
                    list.append(colList(5, firsts(rows(c, CONS_COLUMNS, schema, k[0]))));
                }
                if (kind[0].equals("R")) {
                    String refTable = rows(c, "select TABLE_NAME from SYS.ALL_CONSTRAINTS where OWNER = ? and "
                            + "CONSTRAINT_NAME = ?", k[3], k[4]).get(0)[0];
                    list.append("            <REFERENCES>\n").append(tag(5, "SCHEMA", k[3])).append(tag(5, "NAME", refTable))
                            .append(colList(6, firsts(rows(c, CONS_COLUMNS, k[3], k[4]))))
                            .append(tag(5, "ON_DELETE", k[5].equals("NO ACTION") ? null : k[5]))
                            .append("            </REFERENCES>\n");
                }
                list.append("         </" + kind[1] + "_CONSTRAINT_LIST_ITEM>\n");
            }
            if (list.length() > 0) {
                x.append("      <" + kind[1] + "_CONSTRAINT_LIST>\n").append(list)
                        .append("      </" + kind[1] + "_CONSTRAINT_LIST>\n");
            }
        }
        return x.append("   </RELATIONAL_TABLE>\n</TABLE>").toString();
    }

    private static final String CONS_COLUMNS = "select COLUMN_NAME from SYS.ALL_CONS_COLUMNS where OWNER = ? and "
            + "CONSTRAINT_NAME = ? order by POSITION";

    private static String view(Connection c, String schema, String name) throws SQLException {
        List<String[]> text = rows(c, "select TEXT from SYS.ALL_VIEWS where OWNER = ? and VIEW_NAME = ?", schema, name);
        if (text.isEmpty()) {
            return null;
        }
        return "<VIEW" + KU + ">\n" + tag(1, "SCHEMA", schema) + tag(1, "NAME", name) + colList(1, firsts(rows(c,
                "select COLUMN_NAME from SYS.ALL_TAB_COLS where OWNER = ? and TABLE_NAME = ? order by COLUMN_ID",
                schema, name))) + tag(1, "SUBQUERY", text.get(0)[0]) + "</VIEW>";
    }

    private static String sequence(Connection c, String schema, String name) throws SQLException {
        List<String[]> seq = rows(c, "select LAST_NUMBER, INCREMENT_BY, MIN_VALUE, MAX_VALUE, CYCLE_FLAG, CACHE_SIZE "
                + "from SYS.ALL_SEQUENCES where SEQUENCE_OWNER = ? and SEQUENCE_NAME = ?", schema, name);
        if (seq.isEmpty()) {
            return null;
        }
        String[] s = seq.get(0);
        return "<SEQUENCE" + KU + ">\n" + tag(1, "SCHEMA", schema) + tag(1, "NAME", name) + tag(1, "START_WITH", s[0])
                + tag(1, "INCREMENT", s[1]) + tag(1, "MINVALUE", s[2]) + tag(1, "MAXVALUE", s[3])
                + (s[4].equals("Y") ? "   <CYCLE></CYCLE>\n" : "") + tag(1, "CACHE", Long.parseLong(s[5]) > 1 ? s[5] : null)
                + "</SEQUENCE>";
    }

    private static String index(Connection c, String schema, String name) throws SQLException {
        List<String[]> index = rows(c, "select TABLE_OWNER, TABLE_NAME, UNIQUENESS from SYS.ALL_INDEXES "
                + "where OWNER = ? and INDEX_NAME = ?", schema, name);
        if (index.isEmpty()) {
            return null;
        }
        StringBuilder x = new StringBuilder("<INDEX" + KU + ">\n" + tag(1, "SCHEMA", schema) + tag(1, "NAME", name)
                + (index.get(0)[2].equals("UNIQUE") ? "   <UNIQUE></UNIQUE>\n" : "") + "   <TABLE_INDEX>\n"
                + "      <ON_TABLE>\n" + tag(3, "SCHEMA", index.get(0)[0]) + tag(3, "NAME", index.get(0)[1])
                + "      </ON_TABLE>\n      <COL_LIST>\n");
        for (String[] col : rows(c, "select COLUMN_NAME, DESCEND from SYS.ALL_IND_COLUMNS where INDEX_OWNER = ? "
                + "and INDEX_NAME = ? order by COLUMN_POSITION", schema, name)) {
            x.append("         <COL_LIST_ITEM>\n").append(tag(4, "NAME", col[0]))
                    .append("DESC".equals(col[1]) ? "            <DESC></DESC>\n" : "").append("         </COL_LIST_ITEM>\n");
        }
        return x.append("      </COL_LIST>\n   </TABLE_INDEX>\n</INDEX>").toString();
    }

    /**
     * CREATE OR REPLACE and the kept text of the units of these catalog types (a package: its specification, then
     * its body), the name written "SCHEMA"."NAME".
     */
    private static Source unit(String... types) {
        return (c, schema, name) -> {
            List<String> ddl = new ArrayList<>();
            for (String type : types) {
                for (String[] text : rows(c, "select TEXT from STANDIN.OBJECTS where OWNER = ? and OBJECT_NAME = ? "
                        + "and OBJECT_TYPE = ?", schema, name, type)) {
                    Matcher m = Catalog.CREATE_UNIT.matcher("create " + text[0]);
                    m.matches();
                    ddl.add("CREATE OR REPLACE " + type + " " + quote(schema) + "." + quote(name)
                            + m.group().substring(m.end(5)));
                }
            }
            return ddl.isEmpty() ? null : String.join("\n", ddl);
        };
    }

    private static String synonym(Connection c, String schema, String name) throws SQLException {
        List<String[]> syn = rows(c, "select TABLE_OWNER, TABLE_NAME from SYS.ALL_SYNONYMS where OWNER = ? "
                + "and SYNONYM_NAME = ?", schema, name);
        return syn.isEmpty() ? null : "CREATE OR REPLACE " + (schema.equals("PUBLIC") ? "PUBLIC SYNONYM "
                : "SYNONYM " + quote(schema) + ".") + quote(name) + " FOR "
                + quote(syn.get(0)[0]) + "." + quote(syn.get(0)[1]);
    }

    private static String grants(Connection c, String schema, String name) throws SQLException {
        StringBuilder ddl = new StringBuilder();
        for (String[] g : rows(c, "select PRIVILEGE, GRANTEE, GRANTABLE from STANDIN.TAB_PRIVS where OWNER = ? and "
                + "TABLE_NAME = ? order by GRANTEE, PRIVILEGE", schema, name)) {
            ddl.append("\n  GRANT " + g[0] + " ON " + quote(schema) + "." + quote(name) + " TO " + quote(g[1])
                    + (g[2].equals("YES") ? " WITH GRANT OPTION" : "") + end(c) + "\n");
        }
        return ddl.length() == 0 ? null : ddl.toString();
    }

    private static String comments(Connection c, String schema, String name) throws SQLException {
        StringBuilder ddl = new StringBuilder();
        for (String[] t : rows(c, "select t.TABLE_NAME, null, t.COMMENTS, o.OBJECT_TYPE from SYS.ALL_TAB_COMMENTS t join "
                + "SYS.ALL_OBJECTS o on o.OWNER = t.OWNER and o.OBJECT_NAME = t.TABLE_NAME and o.OBJECT_TYPE in "
                + "('TABLE', 'VIEW') where t.OWNER = ?1 and t.TABLE_NAME = ?2 and t.COMMENTS is not null union all "
                + "select TABLE_NAME, COLUMN_NAME, COMMENTS, 'COLUMN' from SYS.ALL_COL_COMMENTS where OWNER = ?1 and "
                + "TABLE_NAME = ?2 and COMMENTS is not null", schema, name)) {
            ddl.append("\n   COMMENT ON " + (t[1] == null ? "TABLE" : "COLUMN") + " " + quote(schema) + "." + quote(name)
                    + (t[1] == null ? "" : "." + quote(t[1])) + " IS '" + t[2].replace("'", "''") + "'" + end(c) + "\n");
        }
        return ddl.length() == 0 ? null : ddl.toString();
    }

    /** ALTER TABLE ... ADD CONSTRAINT ... FOREIGN KEY for each foreign key of a table. */
    private static String refConstraints(Connection c, String schema, String name) throws SQLException {
        String sxml = table(c, schema, name, true);
        if (sxml == null) {
            return null;
        }
        Element root = parse(sxml);
        StringBuilder ddl = new StringBuilder();
        for (Element k : children(child(child(root, "RELATIONAL_TABLE"), "FOREIGN_KEY_CONSTRAINT_LIST"),
                "FOREIGN_KEY_CONSTRAINT_LIST_ITEM")) {
            ddl.append("\n  ALTER TABLE " + name(root) + " ADD " + constraint(k, "FOREIGN KEY") + end(c) + "\n");
        }
        return ddl.length() == 0 ? null : ddl.toString();
    }

    static void setTransformParam(Connection h2, Matcher m, Map<Integer, Object> params) throws SQLException {
        int bind = 1;
        String name = m.group(1).equals("?") ? String.valueOf(params.get(bind++)) : m.group(1).replace("'", "");
        Object value = m.group(2).equals("?") ? params.get(bind) : m.group(2);
        setTransform(h2, name, Boolean.parseBoolean(String.valueOf(value)));
    }

    /**
     * Any name made of word characters is kept here, even one that is not a transform parameter,
     * where Oracle rejects unknown names with ORA-31600. Every value is read as a boolean, so any
     * text other than "true" (case ignored) becomes false, while Oracle has overloads that take
     * text and number values.
     */
    static void setTransform(Connection c, String name, boolean value) throws SQLException {
        if (!name.matches("\\w+")) {
            throw StandIn.ora(31600, "invalid input value " + name + " for parameter NAME in function SET_TRANSFORM_PARAM");
        }
        try (PreparedStatement ps = c.prepareStatement("set @STANDIN_DDL_" + name.toUpperCase() + " = ?")) {
            ps.setBoolean(1, value);
            ps.execute();
        }
    }

    /** A transform parameter of the session, or its default when it was not set. */
    static boolean transform(Connection c, String name, boolean dflt) throws SQLException {
        String value = rows(c, "select @STANDIN_DDL_" + name).get(0)[0];
        return value == null ? dflt : Boolean.parseBoolean(value);
    }

    /** ";" with SQLTERMINATOR. */
    private static String end(Connection c) throws SQLException {
        return transform(c, "SQLTERMINATOR", false) ? ";" : "";
    }

    private static String schema(Connection c, String schema) throws SQLException {
        return schema == null ? c.getSchema() : schema;
    }

    private static String found(String text, String type, String name, String schema) throws SQLException {
        if (text == null) {
            throw StandIn.ora(31603, "object \"" + name + "\" of type " + type + " not found in schema \"" + schema + "\"");
        }
        return text;
    }

    static SQLException invalid(String type) {
        return StandIn.ora(31600, "invalid input value " + type + " for parameter OBJECT_TYPE in function OPENW");
    }

    /** The rows of a query with String binds, each column as text. */
    static List<String[]> rows(Connection c, String sql, String... binds) throws SQLException {
        List<String[]> rows = new ArrayList<>();
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < binds.length; i++) {
                ps.setString(i + 1, binds[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                int n = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    String[] row = new String[n];
                    for (int i = 0; i < n; i++) {
                        row[i] = rs.getString(i + 1);
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    private static List<String> firsts(List<String[]> rows) {
        List<String> values = new ArrayList<>();
        for (String[] row : rows) {
            values.add(row[0]);
        }
        return values;
    }

    /** An element at this depth (3 spaces each, from 1); nothing for a null value. */
    private static String tag(int depth, String name, String value) {
        return value == null ? "" : "   ".repeat(depth) + "<" + name + ">" + value.replace("&", "&amp;")
                .replace("<", "&lt;").replace(">", "&gt;") + "</" + name + ">\n";
    }

    private static String colList(int depth, List<String> names) {
        StringBuilder x = new StringBuilder("   ".repeat(depth) + "<COL_LIST>\n");
        for (String name : names) {
            x.append("   ".repeat(depth + 1) + "<COL_LIST_ITEM>\n").append(tag(depth + 2, "NAME", name))
                    .append("   ".repeat(depth + 1) + "</COL_LIST_ITEM>\n");
        }
        return x.append("   ".repeat(depth) + "</COL_LIST>\n").toString();
    }

    static Element parse(String sxml) throws SQLException {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return f.newDocumentBuilder().parse(new InputSource(new StringReader(sxml.trim()))).getDocumentElement();
        } catch (Exception e) {
            throw StandIn.ora(31011, "XML parsing failed: " + e.getMessage());
        }
    }

    /** The columns of a table document by name, in order. */
    static Map<String, Element> columns(Element root) {
        Map<String, Element> cols = new LinkedHashMap<>();
        for (Element col : children(child(child(root, "RELATIONAL_TABLE"), "COL_LIST"), "COL_LIST_ITEM")) {
            cols.put(text(col, "NAME"), col);
        }
        return cols;
    }

    /**
     * Oracle writes NOT NULL ENABLE for such a column, while this stub writes only NOT NULL.
     */
    static String column(Element col) {
        String dflt = text(col, "DEFAULT");
        return quote(text(col, "NAME")) + " " + datatype(col) + (dflt == null ? "" : " DEFAULT " + dflt)
                + (child(col, "NOT_NULL") == null ? "" : " NOT NULL");
    }

    /** VARCHAR2(255), VARCHAR2(20 CHAR), NUMBER(10,2), NUMBER(38,0) for a scale alone, TIMESTAMP(6), CLOB. */
    static String datatype(Element col) {
        String type = text(col, "DATATYPE");
        String length = text(col, "LENGTH");
        String precision = text(col, "PRECISION");
        String scale = text(col, "SCALE");
        if (length != null) {
            return type + "(" + length + (child(col, "CHAR_SEMANTICS") == null ? "" : " CHAR") + ")";
        } else if (type.startsWith("TIMESTAMP") && scale != null) {
            return type.replaceFirst("TIMESTAMP", "TIMESTAMP(" + scale + ")");
        } else if (precision != null || scale != null) {
            // A scale with no precision comes out as NUMBER(38,s) here, where Oracle's DDL writes
            // NUMBER(*,s), for example NUMBER(*,0) for an INTEGER column.
            return type + "(" + (precision == null ? "38" : precision) + (scale == null ? "" : "," + scale) + ")";
        }
        return type;
    }

    /** "SCHEMA"."NAME" of a document or a REFERENCES element. */
    static String name(Element e) {
        return (text(e, "SCHEMA") == null ? "" : quote(text(e, "SCHEMA")) + ".") + quote(text(e, "NAME"));
    }

    private static String names(Element colList) {
        List<String> names = new ArrayList<>();
        for (Element col : children(colList, "COL_LIST_ITEM")) {
            names.add(quote(text(col, "NAME")));
        }
        return String.join(", ", names);
    }

    static String quote(String name) {
        return '"' + name + '"';
    }

    static String text(Element parent, String name) {
        Element e = child(parent, name);
        return e == null ? null : e.getTextContent().trim();
    }

    static Element child(Element parent, String name) {
        List<Element> list = children(parent, name);
        return list.isEmpty() ? null : list.get(0);
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(name)) {
                list.add((Element) n);
            }
        }
        return list;
    }
}
