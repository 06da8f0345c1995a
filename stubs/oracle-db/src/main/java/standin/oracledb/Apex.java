// Stand-in for Oracle Database, which cannot run here (see the README); not the vendor's code.
package standin.oracledb;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.tools.SimpleResultSet;

/**
 * Stand-in for Oracle Database: the APEX part. Its dictionary is the plain APEX_* tables of {@code dictionary.sql},
 * which users fill with SQL; no APEX_RELEASE row means APEX is not installed. The exports compute their script text
 * from those rows: {@code set define off}, a header with the {@code --   Date and Time:} line (unless left out), then
 * each component after its {@code prompt --<path>} line. Answered here:
 * <ul>
 * <li>{@code begin ? := wwv_flow_utilities.export_<what>(...); end;} (application, workspace, files, feedback);</li>
 * <li>the {@code APEX_EXPORT.GET_<what>} block of the exporter, whose files (name, contents) come back through
 * its {@code open ? for} cursor;</li>
 * <li>the session's security group: {@code wwv_flow_api.set_security_group_id} (a known workspace only, one that
 * APEX_WORKSPACE_SCHEMAS opens to the user) and the
 * function {@code wwv_flow_api.get_security_group_id()};</li>
 * <li>an application export run back, one {@code begin wwv_flow_imp.<call>(...); end;} block at a time (see
 * {@link #imports}).</li>
 * </ul>
 * In a named argument, {@code ?} takes the next parameter, {@code ? = 'Y'} (also inside a case expression) is true
 * when that parameter is Y, and {@code apex_string.split(?, ',')} is a list.
 */
public final class Apex {
    static final Pattern UTILITIES = Pattern.compile(
            "(?is)\\s*begin\\s+\\?\\s*:=\\s*wwv_flow_utilities\\.(export_\\w+)\\s*\\((.*)\\)\\s*;\\s*end\\s*;?\\s*$");
    static final Pattern EXPORT = Pattern.compile("(?is)\\s*declare\\s+l_files\\s+apex_t_export_files\\s*;\\s*begin\\s+"
            + "l_files\\s*:=\\s*apex_export\\.(get_\\w+)\\s*\\((.*)\\)\\s*;\\s*open\\s+\\?\\s+for\\b.*");
    static final Pattern SET_SECURITY_GROUP = Pattern.compile(
            "(?is)\\s*begin\\s+wwv_flow_api\\.set_security_group_id\\s*\\(");
    static final Pattern IMPORT = Pattern.compile(
            "(?is)\\s*begin\\s+wwv_flow_imp\\.(\\w+)\\s*(?:\\((.*)\\))?\\s*;\\s*end\\s*;?\\s*$");
    private static final Pattern ARGUMENT = Pattern.compile("(?is)(p_\\w+)\\s*=>\\s*(.*?)[\\s,]*");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("HH:mm EEEE MMMM d, yyyy",
            Locale.ENGLISH);

    private Apex() {
    }

    /**
     * WWV_FLOW_UTILITIES.EXPORT_*_TO_CLOB and EXPORT_FEEDBACK_TO_*: the script into OUT parameter 1.
     */
    static void utilities(Connection h2, Matcher m, Map<Integer, Object> params) throws SQLException {
        String[] args = m.group(2).split(",");
        BigDecimal ws = number(params.get(2));
        switch (m.group(1).toLowerCase()) {
        case "export_application_to_clob":
            params.put(1, application(h2, arguments(m.group(2), params, 2), true).values().iterator().next());
            break;
        case "export_workspace_to_clob":
            params.put(1, workspace(h2, ws, true, args[1].trim().equalsIgnoreCase("true"),
                    args.length > 2 && args[2].trim().equalsIgnoreCase("true")));
            break;
        case "export_files_to_clob":
            params.put(1, files(h2, ws, true));
            break;
        case "export_feedback_to_development":
            params.put(1, feedback(h2, ws, true, null, params.get(3)));
            break;
        case "export_feedback_to_deployment":
            params.put(1, feedback(h2, ws, true, (String) params.get(3), params.get(4)));
            break;
        default:
            throw StandIn.ora(6550, "identifier 'WWV_FLOW_UTILITIES." + m.group(1).toUpperCase()
                    + "' must be declared");
        }
    }

    /**
     * APEX_EXPORT.GET_APPLICATION (the files of each type in p_type), GET_WORKSPACE, GET_WORKSPACE_FILES and
     * GET_FEEDBACK (one file), as a (NAME, CONTENTS) cursor into the OUT parameter after the arguments.
     */
    static void export(Connection h2, Matcher m, Map<Integer, Object> params) throws SQLException {
        Map<String, Object> a = arguments(m.group(2), params, 1);
        BigDecimal ws = number(a.get("p_workspace_id"));
        boolean withDate = !Boolean.FALSE.equals(a.get("p_with_date"));
        Map<String, String> out = new LinkedHashMap<>();
        String name = null;
        String text = null;
        switch (m.group(1).toLowerCase()) {
        case "get_application":
            out = application(h2, a, withDate);
            break;
        case "get_workspace":
            text = workspace(h2, ws, withDate, Boolean.TRUE.equals(a.get("p_with_team_development")),
                    Boolean.FALSE.equals(a.get("p_with_misc")));
            name = "w" + ws + ".sql";
            break;
        case "get_workspace_files":
            text = files(h2, ws, withDate);
            name = "files_" + ws + ".sql";
            break;
        case "get_feedback":
            text = feedback(h2, ws, withDate, (String) a.get("p_deployment_system"), a.get("p_since"));
            name = "fb" + ws + ".sql";
            break;
        default:
            throw StandIn.ora(6550, "identifier 'APEX_EXPORT." + m.group(1).toUpperCase() + "' must be declared");
        }
        if (name != null) {
            out.put(name, text);
        }
        SimpleResultSet files = new SimpleResultSet();
        files.addColumn("NAME", Types.VARCHAR, 255, 0);
        files.addColumn("CONTENTS", Types.CLOB, 0, 0);
        for (Map.Entry<String, String> file : out.entrySet()) {
            Clob contents = h2.createClob();
            contents.setString(1, file.getValue());
            files.addRow(file.getKey(), contents);
        }
        params.put((int) m.group(2).chars().filter(ch -> ch == '?').count() + 1, files);
    }

    static void setSecurityGroup(Connection h2, Matcher m, Map<Integer, Object> params) throws SQLException {
        BigDecimal ws = number(params.get(1));
        if (rows(h2, "select WORKSPACE from APEX_WORKSPACES where WORKSPACE_ID = ?", ws).isEmpty()) {
            throw StandIn.ora(20001, "workspace " + ws + " was not found");
        }
        // For a user that may not use the workspace the group stays as it was, as get_security_group_id shows.
        if (!rows(h2, "select 1 from APEX_WORKSPACE_SCHEMAS where WORKSPACE_ID = ?", ws).isEmpty() && rows(h2,
                "select 1 from APEX_WORKSPACE_SCHEMAS where WORKSPACE_ID = ? and SCHEMA = @STANDIN_USER", ws).isEmpty()) {
            return;
        }
        try (PreparedStatement ps = h2.prepareStatement("set @APEX_SECURITY_GROUP_ID = ?")) {
            ps.setBigDecimal(1, ws);
            ps.execute();
        }
    }

    /**
     * WWV_FLOW_API.GET_SECURITY_GROUP_ID(): the session's security group, 0 before one is set.
     */
    public static long getSecurityGroupId(Connection c) throws SQLException {
        List<Object[]> sg = rows(c, "select @APEX_SECURITY_GROUP_ID");
        return sg.get(0)[0] == null ? 0 : ((Number) sg.get(0)[0]).longValue();
    }

    /**
     * WWV_FLOW_IMP: IMPORT_BEGIN keeps the workspace and application of the import in the session, CREATE_FLOW
     * replaces the application (its components go), CREATE_COMPONENT adds one, IMPORT_END ends the import and commits.
     */
    static void imports(Connection h2, Matcher m, Map<Integer, Object> params) throws SQLException {
        String call = m.group(1).toLowerCase();
        // Only these four WWV_FLOW_IMP calls are answered here, and only while an APEX_RELEASE row
        // exists. Any other call fails with ORA-06550, whereas the APEX package also has other
        // calls, such as component_begin and component_end.
        if (release(h2) == null || !call.matches("import_begin|create_flow|create_component|import_end")) {
            throw StandIn.ora(6550, "identifier 'WWV_FLOW_IMP." + call.toUpperCase() + "' must be declared");
        }
        Map<String, Object> a = m.group(2) == null ? Map.of() : Ords.arguments(m.group(2), null, Map.of());
        if (call.equals("import_begin") || call.equals("import_end")) {
            update(h2, "set @APEX_IMPORT_WORKSPACE = ?", a.get("p_default_workspace_id"));
            update(h2, "set @APEX_IMPORT_APPLICATION = ?", a.get("p_default_application_id"));
        } else if (call.equals("create_flow")) {
            update(h2, "delete from APEX_APPL_EXPORT_COMPS where APPLICATION_ID = ?", a.get("p_id"));
            update(h2, "merge into APEX_APPLICATIONS key (APPLICATION_ID) values (@APEX_IMPORT_WORKSPACE, ?, ?, ?, "
                    + "@STANDIN_USER, sysdate)", a.get("p_id"), a.get("p_name"), a.get("p_owner"));
        } else {
            update(h2, "merge into APEX_APPL_EXPORT_COMPS key (APPLICATION_ID, TYPE_NAME, ID) values "
                    + "(@APEX_IMPORT_APPLICATION, ?, ?, ?, @STANDIN_USER, sysdate)", a.get("p_type"), a.get("p_id"),
                    a.get("p_name"));
        }
        if (call.equals("import_end") && !h2.getAutoCommit()) {
            h2.commit();
        }
    }

    static void update(Connection h2, String sql, Object... values) throws SQLException {
        try (PreparedStatement ps = h2.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            ps.execute();
        } catch (SQLException e) {
            throw StandIn.oracle(e);
        }
    }

    /**
     * The files of each type in p_type (a comma list, APPLICATION_SOURCE when not given), name -> text, all from the
     * same rows: the script, each component's code, the SHA-1 or SHA-256 of the script without its date line, and the
     * application with its components in YAML or JSON.
     */
    private static Map<String, String> application(Connection h2, Map<String, Object> a, boolean withDate)
            throws SQLException {
        BigDecimal id = number(a.get("p_application_id"));
        List<Object[]> app = rows(h2, "select APPLICATION_NAME, WORKSPACE_ID, OWNER from APEX_APPLICATIONS "
                + "where APPLICATION_ID = ? union all select WEBSHEET_APPLICATION_NAME, WORKSPACE_ID, null "
                + "from APEX_WS_APPLICATIONS where WEBSHEET_APPLICATION_ID = ?", id, id);
        if (app.isEmpty()) {
            throw StandIn.ora(20001, "application " + id + " was not found");
        }
        StringBuilder options = new StringBuilder();
        a.forEach((k, v) -> {
            if (!k.matches("p_(application_id|with_date|components|type)") && (Boolean.TRUE.equals(v)
                    || v instanceof String && !v.equals("N"))) {
                options.append(' ').append(k).append('=').append(Boolean.TRUE.equals(v) ? "Y" : v);
            }
        });
        @SuppressWarnings("unchecked")
        List<String> only = (List<String>) a.get("p_components");
        Object[] row = app.get(0);
        Map<String, String> parts = new LinkedHashMap<>();
        Map<String, String> code = new LinkedHashMap<>();
        StringBuilder yaml = new StringBuilder("application:\n  id: " + id + "\n  name: " + quote(row[0])
                + "\n  components:\n");
        StringBuilder json = new StringBuilder("{\"application\": {\"id\": " + id + ", \"name\": " + quote(row[0])
                + ", \"components\": [");
        parts.put("application/set_environment", "wwv_flow_imp.import_begin(p_release => " + literal(release(h2))
                + ", p_default_workspace_id => " + row[1] + ", p_default_application_id => " + id + ");");
        parts.put("application/create_application", "wwv_flow_imp.create_flow(p_id => " + id + ", p_owner => "
                + literal(row[2]) + ", p_name => " + literal(row[0]) + ");");
        for (Object[] c : rows(h2, "select TYPE_NAME, ID, NAME from APEX_APPL_EXPORT_COMPS where APPLICATION_ID = ? "
                + "order by TYPE_NAME, ID", id)) {
            String type = c[0].toString().toUpperCase();
            if (only == null || only.contains(type + ":" + c[1])) {
                // Each component is written as one wwv_flow_imp.create_component call carrying
                // only its type, id and name. This is unlike an APEX export, which writes each
                // component's full definition through APEX's page and shared-component APIs.
                code.put(type.equals("PAGE") ? String.format("application/pages/page_%05d", ((Number) c[1]).intValue())
                        : "application/shared_components/" + type.toLowerCase().replaceAll("\\W+", "_") + "_" + c[1],
                        "wwv_flow_imp.create_component(p_type => " + literal(type) + ", p_id => " + c[1]
                                + ", p_name => " + literal(c[2]) + ");");
                yaml.append("  - type: ").append(quote(type)).append("\n    id: ").append(c[1]).append("\n    name: ")
                        .append(quote(c[2])).append('\n');
                json.append(json.charAt(json.length() - 1) == '[' ? "" : ", ").append("{\"type\": ").append(quote(type))
                        .append(", \"id\": ").append(c[1]).append(", \"name\": ").append(quote(c[2])).append('}');
            }
        }
        parts.putAll(code);
        parts.put("application/end_environment", "wwv_flow_imp.import_end;");
        List<String> about = List.of("Application:     " + id, "Name:            " + row[0],
                "Options:        " + options);
        String base = (websheet(h2, id) ? "ws" : "f") + id;
        Map<String, String> files = new LinkedHashMap<>();
        for (String type : Objects.toString(a.get("p_type"), "APPLICATION_SOURCE").toUpperCase().split("\\s*,\\s*")) {
            switch (type) {
            case "APPLICATION_SOURCE":
                files.put(base + ".sql", script(h2, withDate, "Application Export:", about, parts));
                break;
            case "EMBEDDED_CODE":
                code.forEach((path, body) -> files.put(base + "/embedded_code/" + path + ".sql", body + "\n"));
                break;
            case "CHECKSUM-SH1":
            case "CHECKSUM-SH256":
                files.put(base + ".sha" + type.substring(11), digest("SHA-" + type.substring(11),
                        script(h2, false, "Application Export:", about, parts)));
                break;
            case "READABLE_YAML":
                files.put(base + "/readable/application.yaml", yaml.toString());
                break;
            case "READABLE_JSON":
                files.put(base + "/readable/application.json", json + "]}}\n");
                break;
            default:
                throw StandIn.ora(20001, "export type " + type + " is not known");
            }
        }
        return files;
    }

    private static String digest(String algorithm, String text) throws SQLException {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance(algorithm)
                    .digest(text.getBytes(StandardCharsets.UTF_8))) + "\n";
        } catch (NoSuchAlgorithmException e) {
            throw new SQLException(e);
        }
    }

    /**
     * A text in double quotes, as both YAML and JSON read it.
     */
    private static String quote(Object v) {
        return v == null ? "null" : "\"" + v.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String workspace(Connection h2, BigDecimal ws, boolean withDate, boolean teamDevelopment,
            boolean minimal) throws SQLException {
        List<Object[]> name = rows(h2, "select WORKSPACE from APEX_WORKSPACES where WORKSPACE_ID = ?", ws);
        if (name.isEmpty()) {
            throw StandIn.ora(20001, "workspace " + ws + " was not found");
        }
        Map<String, String> parts = new LinkedHashMap<>();
        parts.put("workspace/create_workspace", "wwv_flow_imp.create_workspace(p_id => " + ws + ", p_name => "
                + literal(name.get(0)[0]) + ");");
        if (teamDevelopment) {
            parts.putAll(feedbackParts(h2, ws, null, null));
        }
        if (!minimal) {
            parts.putAll(fileParts(h2, ws));
        }
        return script(h2, withDate, "Workspace Export:", List.of("Workspace:       " + name.get(0)[0] + " (" + ws + ")",
                "Team Development: " + (teamDevelopment ? "Y" : "N"), "Minimal:         " + (minimal ? "Y" : "N")),
                parts);
    }

    private static String files(Connection h2, BigDecimal ws, boolean withDate) throws SQLException {
        if (rows(h2, "select 1 from APEX_WORKSPACES where WORKSPACE_ID = ?", ws).isEmpty()) {
            throw StandIn.ora(20001, "workspace " + ws + " was not found");
        }
        return script(h2, withDate, "Workspace Static Files Export:", List.of("Workspace:       " + ws),
                fileParts(h2, ws));
    }

    /**
     * The feedback of the workspace created since the given day; for a deployment system only its own.
     */
    private static String feedback(Connection h2, BigDecimal ws, boolean withDate, String deploymentSystem,
            Object since) throws SQLException {
        return script(h2, withDate, "Feedback Export: to " + (deploymentSystem == null ? "development" : "deployment"),
                List.of("Workspace:       " + ws, "Since:           " + (since == null ? "" : since),
                        "Deployment System: " + (deploymentSystem == null ? "" : deploymentSystem)),
                feedbackParts(h2, ws, deploymentSystem, since));
    }

    private static Map<String, String> feedbackParts(Connection h2, BigDecimal ws, String deploymentSystem,
            Object since) throws SQLException {
        Map<String, String> parts = new LinkedHashMap<>();
        for (Object[] f : rows(h2, "select FEEDBACK_ID, FEEDBACK, DEPLOYMENT_SYSTEM, "
                + "to_char(CREATED_ON, 'yyyy-mm-dd hh24:mi:ss') from APEX_TEAM_FEEDBACK where WORKSPACE_ID = ? "
                + "and (CREATED_ON >= cast(? as date) or cast(? as date) is null) and (DEPLOYMENT_SYSTEM = ? "
                + "or cast(? as varchar2(255)) is null) order by FEEDBACK_ID", ws, since, since, deploymentSystem,
                deploymentSystem)) {
            parts.put("team_development/feedback/feedback_" + f[0], "wwv_flow_team_api.create_feedback(p_id => " + f[0]
                    + ", p_feedback => " + literal(f[1]) + ", p_deployment_system => " + literal(f[2])
                    + ", p_created_on => to_date(" + literal(f[3]) + ", 'yyyy-mm-dd hh24:mi:ss'));");
        }
        return parts;
    }

    private static Map<String, String> fileParts(Connection h2, BigDecimal ws) throws SQLException {
        Map<String, String> parts = new LinkedHashMap<>();
        for (Object[] f : rows(h2, "select FILE_NAME, MIME_TYPE, FILE_CONTENT from APEX_WORKSPACE_STATIC_FILES "
                + "where WORKSPACE_ID = ? order by FILE_NAME", ws)) {
            parts.put("workspace/files/" + f[0], "wwv_flow_imp_shared.create_workspace_static_file(p_file_name => "
                    + literal(f[0]) + ", p_mime_type => " + literal(f[1]) + ", p_file_content => " + literal(f[2])
                    + ");");
        }
        return parts;
    }

    private static String script(Connection h2, boolean withDate, String title, List<String> about,
            Map<String, String> parts) throws SQLException {
        String line = "-".repeat(80) + "\n";
        StringBuilder sb = new StringBuilder("set define off verify off feedback off\n")
                .append("whenever sqlerror exit sql.sqlcode rollback\n").append(line).append("--\n-- ").append(title)
                .append('\n');
        for (String a : about) {
            sb.append("--   ").append(a.stripTrailing()).append('\n');
        }
        if (withDate) {
            sb.append("--   Date and Time:   ").append(LocalDateTime.now().format(DATE)).append('\n');
        }
        sb.append("--   Exported By:     ").append(Functions.sysContext(h2, "USERENV", "SESSION_USER")).append('\n')
                .append("--   Version:         ").append(release(h2)).append("\n--\n").append(line);
        parts.forEach((path, body) -> sb.append("prompt --").append(path).append("\nbegin\n").append(body)
                .append("\nend;\n/\n"));
        return sb.toString();
    }

    private static boolean websheet(Connection h2, BigDecimal id) throws SQLException {
        return !rows(h2, "select 1 from APEX_WS_APPLICATIONS where WEBSHEET_APPLICATION_ID = ?", id).isEmpty();
    }

    private static String release(Connection h2) throws SQLException {
        List<Object[]> r = rows(h2, "select VERSION_NO from APEX_RELEASE");
        return r.isEmpty() ? null : (String) r.get(0)[0];
    }

    /**
     * The named arguments of a call, name (lower case) -> value; the first ? is parameter {@code first}.
     */
    private static Map<String, Object> arguments(String text, Map<Integer, Object> params, int first) {
        Map<String, Object> a = new LinkedHashMap<>();
        int next = first;
        for (String arg : text.split("(?i)(?=\\bp_\\w+\\s*=>)")) {
            Matcher m = ARGUMENT.matcher(arg);
            if (m.matches()) {
                String expr = m.group(2);
                Object v = expr.contains("?") ? params.get(next++) : expr;
                if (expr.matches("(?s).*\\?\\s*=\\s*'Y'.*")) {
                    v = "Y".equals(v);
                } else if (expr.toLowerCase().startsWith("apex_string.split")) {
                    v = v == null ? null : List.of(v.toString().toUpperCase().split("\\s*,\\s*"));
                }
                a.put(m.group(1).toLowerCase(), v);
            }
        }
        return a;
    }

    static List<Object[]> rows(Connection h2, String sql, Object... values) throws SQLException {
        List<Object[]> rows = new ArrayList<>();
        try (PreparedStatement ps = h2.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Object[] row = new Object[rs.getMetaData().getColumnCount()];
                    for (int i = 0; i < row.length; i++) {
                        row[i] = rs.getObject(i + 1) instanceof Clob ? rs.getString(i + 1) : rs.getObject(i + 1);
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    private static BigDecimal number(Object v) {
        return v == null ? null : new BigDecimal(v.toString());
    }

    static String literal(Object v) {
        return v == null ? "null" : "'" + v.toString().replace("'", "''") + "'";
    }
}
