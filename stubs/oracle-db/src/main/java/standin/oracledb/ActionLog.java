// Stand-in for Oracle Database, which cannot run here (see the README); not the vendor's code.
package standin.oracledb;

import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.api.Trigger;

/**
 * Stand-in for Oracle Database: the PL/SQL of the Liquibase action log (the changelog table's _ACTIONS table),
 * answered in Java with its effect: the row trigger that numbers the log rows of a change, and the anonymous block
 * that inserts one log row from Base64 text.
 */
final class ActionLog {
    private static final String COMMENTS = "(?:\\s*--[^\\n]*\\n)*\\s*";
    private static final String NAME = "((?:\"[^\"]+\"|[\\w$#]+)(?:\\s*\\.\\s*(?:\"[^\"]+\"|[\\w$#]+))?)";
    /** Groups: 1 trigger, 2 table. */
    static final Pattern TRIGGER = Pattern.compile("(?is)" + COMMENTS + "create\\s+or\\s+replace\\s+trigger\\s+" + NAME
            + "\\s+before\\s+insert\\s+on\\s+" + NAME + "\\s+for\\s+each\\s+row\\s+declare\\s+new_seq\\s+number\\s*;\\s*"
            + "begin\\s+select\\s+nvl\\s*\\(\\s*max\\s*\\(\\s*sequence\\s*\\+\\s*1\\s*\\)\\s*,\\s*0\\s*\\)\\s+into\\s+new_seq"
            + "\\s+from\\s+\\S+\\s+where\\s+id\\s*=\\s*:new\\.id\\s+and\\s+author\\s*=\\s*:new\\.author\\s+and\\s+filename"
            + "\\s*=\\s*:new\\.filename\\s*;\\s*:new\\.sequence\\s*:=\\s*new_seq\\s*;\\s*end\\s*;.*");
    /** Group 1: the rest of the block. */
    static final Pattern BLOCK = Pattern.compile("(?is)" + COMMENTS + "declare\\s+(id\\s+varchar2\\s*\\(\\d+\\)\\s*:=.*"
            + "insertlog\\s+varchar2\\s*\\(\\d+\\)\\s*:=\\s*'insert\\s+into\\s.*)");
    private static final Pattern VARIABLE = Pattern.compile("(?i)(?<!\\w)(\\w+)\\s+varchar2\\s*\\(\\d+\\)\\s*:=\\s*'((?:[^']|'')*)'");
    private static final Pattern INSERT = Pattern.compile("(?i)insert\\s+into\\s+(\\S+)\\s*\\(([^)]*)\\)");
    /** Group 1 the variable, 2 the Base64 text: q'{...}' literals, or pieces assigned to rawAction / rawSxml. */
    private static final Pattern TEXT = Pattern.compile("(?i)(action|sxml)\\s*:=\\s*utl_raw\\.cast_to_varchar2\\s*\\(\\s*"
            + "utl_encode\\.base64_decode\\s*\\(\\s*utl_raw\\.cast_to_raw\\s*\\(\\s*q'\\{([^}]*)\\}'|raw(action|sxml)"
            + "\\s*:=\\s*'([^']*)'");

    private ActionLog() {
    }

    /**
     * Replaces the trigger with an H2 trigger doing the same numbering. H2 checks NOT NULL before its row triggers
     * run, so SEQUENCE gets a default (0, also for an explicit null) that the trigger then overwrites.
     */
    static void trigger(Connection h2, Matcher m, Map<Integer, Object> params) throws SQLException {
        try (Statement s = h2.createStatement()) {
            s.execute("drop trigger if exists " + m.group(1));
            s.execute("create trigger " + m.group(1) + " before insert on " + m.group(2) + " for each row call '"
                    + Sequence.class.getName() + "'");
            s.execute("alter table " + m.group(2) + " alter column \"SEQUENCE\" set default 0");
            s.execute("alter table " + m.group(2) + " alter column \"SEQUENCE\" set default on null");
        }
    }

    /**
     * Inserts the log row the block describes. The block of a change with no action inserts nothing. Texts are
     * decoded in the platform charset, as the client encoded them; '' is null, as in Oracle.
     */
    static void block(Connection h2, Matcher m, Map<Integer, Object> params) throws SQLException {
        String block = m.group(1);
        if (!block.matches("(?is).*execute\\s+immediate\\s+insertlog\\b.*")) {
            return;
        }
        Map<String, String> values = new HashMap<>();
        Matcher v = VARIABLE.matcher(block);
        while (v.find()) {
            values.putIfAbsent(v.group(1).toLowerCase(), v.group(2).replace("''", "'"));
        }
        Map<String, StringBuilder> texts = Map.of("action", new StringBuilder(), "sxml", new StringBuilder());
        Matcher t = TEXT.matcher(block);
        while (t.find()) {
            String var = (t.group(1) != null ? t.group(1) : t.group(3)).toLowerCase();
            byte[] bytes = Base64.getDecoder().decode(t.group(1) != null ? t.group(2) : t.group(4));
            texts.get(var).append(new String(bytes, Charset.defaultCharset()));
        }
        values.put("sql", texts.get("action").toString());
        values.put("sxml", texts.get("sxml").toString());
        values.put("deployment_id", values.get("dep"));
        Matcher insert = INSERT.matcher(values.get("insertlog"));
        insert.find();
        List<String> cols = new ArrayList<>();
        for (String col : insert.group(2).split(",")) {
            cols.add(col.trim().toLowerCase());
        }
        try (PreparedStatement ps = h2.prepareStatement("insert into " + insert.group(1) + " (" + String.join(", ", cols)
                + ") values (" + "?, ".repeat(cols.size() - 1) + "?)")) {
            for (int i = 0; i < cols.size(); i++) {
                String value = values.get(cols.get(i));
                ps.setString(i + 1, value == null || value.isEmpty() ? null : value);
            }
            ps.executeUpdate();
        }
    }

    /**
     * The numbering of the _ACTIONS trigger: a new row gets NVL(MAX(SEQUENCE + 1), 0) over the rows of the same ID,
     * AUTHOR and FILENAME.
     */
    public static class Sequence implements Trigger {
        private String select;
        private final int[] at = new int[4];

        @Override
        public void init(Connection c, String schema, String trigger, String table, boolean before, int type)
                throws SQLException {
            String[] cols = { "ID", "AUTHOR", "FILENAME", "SEQUENCE" };
            try (PreparedStatement ps = c.prepareStatement("select ORDINAL_POSITION from INFORMATION_SCHEMA.COLUMNS "
                    + "where TABLE_SCHEMA = ? and TABLE_NAME = ? and COLUMN_NAME = ?")) {
                for (int i = 0; i < cols.length; i++) {
                    ps.setString(1, schema);
                    ps.setString(2, table);
                    ps.setString(3, cols[i]);
                    try (ResultSet rs = ps.executeQuery()) {
                        rs.next();
                        at[i] = rs.getInt(1) - 1;
                    }
                }
            }
            select = "select nvl(max(\"SEQUENCE\" + 1), 0) from \"" + schema + "\".\"" + table
                    + "\" where \"ID\" = ? and \"AUTHOR\" = ? and \"FILENAME\" = ?";
        }

        @Override
        public void fire(Connection c, Object[] oldRow, Object[] newRow) throws SQLException {
            try (PreparedStatement ps = c.prepareStatement(select)) {
                for (int i = 0; i < 3; i++) {
                    ps.setObject(i + 1, newRow[at[i]]);
                }
                try (ResultSet rs = ps.executeQuery()) {
                    rs.next();
                    newRow[at[3]] = rs.getBigDecimal(1);
                }
            }
        }
    }
}
