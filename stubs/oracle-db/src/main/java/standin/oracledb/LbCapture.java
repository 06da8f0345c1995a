package standin.oracledb;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Stand-in for Oracle Database: the functions of the package SQLCL_LB_CAPTURE that the lb command installs
 * (cmQueries.xml, query createCapturePackage), answered in Java with the effect of its PL/SQL, which wraps
 * DBMS_METADATA. They answer only while the package is kept in the catalog of the current schema. SXML documents
 * are read for TABLE (columns and constraints; no storage, the stand-in has none) and VIEW.
 */
public final class LbCapture {
    private LbCapture() {
    }

    /**
     * SXMLTODDL(sxml, type): the ";"-terminated CREATE statement; a view is always CREATE OR REPLACE FORCE.
     */
    public static String sxmlToDDL(Connection c, String sxml, String type) throws SQLException {
        declared(c, "SXMLTODDL");
        return ddl(sxml, type);
    }

    /**
     * XMLTODDL(xml, type): a document is converted, DDL text is returned as it is.
     */
    public static String xmlToDDL(Connection c, String xml, String type) throws SQLException {
        declared(c, "XMLTODDL");
        return xml != null && xml.trim().startsWith("<") ? ddl(xml, type) : xml;
    }

    /**
     * GETALTERDDL(source, dest, type): the ALTER TABLE statements that turn the columns of the source table into
     * those of the destination; empty when they are equal.
     */
    public static String getAlterDDL(Connection c, String source, String dest, String type) throws SQLException {
        declared(c, "GETALTERDDL");
        if (!"TABLE".equals(type)) {
            throw unsupported(type);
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

    static String ddl(String sxml, String type) throws SQLException {
        Element root = parse(sxml);
        if ("VIEW".equals(type)) {
            List<String> cols = new ArrayList<>();
            for (Element col : children(child(root, "COL_LIST"), "COL_LIST_ITEM")) {
                cols.add(quote(text(col, "NAME")));
            }
            return "CREATE OR REPLACE FORCE VIEW " + name(root) + (cols.isEmpty() ? "" : " (" + String.join(", ", cols)
                    + ")") + " AS\n" + text(root, "SUBQUERY") + ";";
        } else if (!"TABLE".equals(type)) {
            throw unsupported(type);
        }
        List<String> items = new ArrayList<>();
        for (Element col : columns(root).values()) {
            items.add(column(col));
        }
        Element table = child(root, "RELATIONAL_TABLE");
        for (String[] kind : new String[][] { { "PRIMARY_KEY", "PRIMARY KEY" }, { "UNIQUE_KEY", "UNIQUE" },
                { "CHECK", "CHECK" }, { "FOREIGN_KEY", "FOREIGN KEY" } }) {
            for (Element k : children(child(table, kind[0] + "_CONSTRAINT_LIST"), kind[0] + "_CONSTRAINT_LIST_ITEM")) {
                String item = (text(k, "NAME") == null ? "" : "CONSTRAINT " + quote(text(k, "NAME")) + " ") + kind[1];
                if (kind[0].equals("CHECK")) {
                    item += " (" + text(k, "CONDITION") + ")";
                } else {
                    item += " (" + names(child(k, "COL_LIST")) + ")";
                }
                Element ref = child(k, "REFERENCES");
                if (ref != null) {
                    item += " REFERENCES " + name(ref) + " (" + names(child(ref, "COL_LIST")) + ")"
                            + (text(ref, "ON_DELETE") == null ? "" : " ON DELETE " + text(ref, "ON_DELETE"));
                }
                items.add(item);
            }
        }
        return "CREATE TABLE " + name(root) + "\n   (\t" + String.join(",\n\t", items) + "\n   ) ;";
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

    private static SQLException unsupported(String type) {
        return StandIn.ora(31600, "invalid input value " + type + " for parameter OBJECT_TYPE in function OPENW");
    }

    private static Element parse(String sxml) throws SQLException {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return f.newDocumentBuilder().parse(new InputSource(new StringReader(sxml.trim()))).getDocumentElement();
        } catch (Exception e) {
            throw StandIn.ora(31011, "XML parsing failed: " + e.getMessage());
        }
    }

    /** The columns of a table document by name, in order. */
    private static Map<String, Element> columns(Element root) {
        Map<String, Element> cols = new LinkedHashMap<>();
        for (Element col : children(child(child(root, "RELATIONAL_TABLE"), "COL_LIST"), "COL_LIST_ITEM")) {
            cols.put(text(col, "NAME"), col);
        }
        return cols;
    }

    private static String column(Element col) {
        String dflt = text(col, "DEFAULT");
        return quote(text(col, "NAME")) + " " + datatype(col) + (dflt == null ? "" : " DEFAULT " + dflt)
                + (child(col, "NOT_NULL") == null ? "" : " NOT NULL");
    }

    /** VARCHAR2(255), VARCHAR2(20 CHAR), NUMBER(10,2), NUMBER(38,0) for a scale alone, TIMESTAMP(6), CLOB. */
    private static String datatype(Element col) {
        String type = text(col, "DATATYPE");
        String length = text(col, "LENGTH");
        String precision = text(col, "PRECISION");
        String scale = text(col, "SCALE");
        if (length != null) {
            return type + "(" + length + (child(col, "CHAR_SEMANTICS") == null ? "" : " CHAR") + ")";
        } else if (type.startsWith("TIMESTAMP") && scale != null) {
            return type.replaceFirst("TIMESTAMP", "TIMESTAMP(" + scale + ")");
        } else if (precision != null || scale != null) {
            return type + "(" + (precision == null ? "38" : precision) + (scale == null ? "" : "," + scale) + ")";
        }
        return type;
    }

    /** "SCHEMA"."NAME" of a document or a REFERENCES element. */
    private static String name(Element e) {
        return (text(e, "SCHEMA") == null ? "" : quote(text(e, "SCHEMA")) + ".") + quote(text(e, "NAME"));
    }

    private static String names(Element colList) {
        List<String> names = new ArrayList<>();
        for (Element col : children(colList, "COL_LIST_ITEM")) {
            names.add(quote(text(col, "NAME")));
        }
        return String.join(", ", names);
    }

    private static String quote(String name) {
        return '"' + name + '"';
    }

    private static String text(Element parent, String name) {
        Element e = child(parent, name);
        return e == null ? null : e.getTextContent().trim();
    }

    private static Element child(Element parent, String name) {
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
