/*
 * Keeps DDL transform settings as a named parameter set in the context and pushes each change to
 * the session's DBMS_METADATA transforms. resetDDLParameters must create the ddl.parms set before
 * setDDLParameter can be used. setDDLParameter then records the value, applies it on the current
 * connection if there is one, and can print a confirmation line.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.UnknownPropertySetNameException;

/**
 * The DDL transform settings of the session, kept in the ddl.parms set and applied to the
 * session with DBMS_METADATA.SET_TRANSFORM_PARAM.
 */
public class SetDDLSettings {
    public static final String DDL_PARMS = "ddl.parms";

    /**
     * One setting, such as REF_CONSTRAINTS OFF.
     */
    public static class Parameter {
        private final String name;
        private final String value;

        public Parameter(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Sets every setting to the DBMS_METADATA default.
     */
    public static void resetDDLParameters(ScriptRunnerContext ctx) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String on : new String[] { "DEFAULT", "STORAGE", "SPECIFICATION", "TABLESPACE",
                "SIZE_BYTE_KEYWORD", "PRETTY", "REF_CONSTRAINTS", "PARTITIONING", "CONSTRAINTS", "BODY",
                "SEGMENT_ATTRIBUTES", "OID" }) {
            m.put(on, "ON");
        }
        for (String off : new String[] { "INHERIT", "SQLTERMINATOR", "FORCE", "INSERT", "CONSTRAINTS_AS_ALTER" }) {
            m.put(off, "OFF");
        }
        ctx.getParameterInstance().setParameters(DDL_PARMS, m);
    }

    /**
     * Records the setting and applies it to the session's connection. The flag asks for a
     * confirmation line.
     */
    public static void setDDLParameter(ScriptRunnerContext ctx, Parameter p, boolean feedback)
            throws SQLException, UnknownPropertySetNameException {
        // Without the set, nothing is stored and no call is made;
        // ScriptRunnerContext.setDDLOptions avoids this by resetting first.
        if (ctx.getParameterInstance().getParameters(DDL_PARMS) == null) {
            throw new UnknownPropertySetNameException(DDL_PARMS);
        }
        // The value is stored before the database call, so if that call throws SQLException, the
        // set already holds the new value.
        ctx.getParameterInstance().putParameter(DDL_PARMS, p.getName(), p.getValue());
        Connection conn = ctx.getCurrentConnection();
        // Without a connection the setting is only recorded; DEFAULT is recorded but never sent to
        // the database.
        if (conn != null && !"DEFAULT".equals(p.getName())) {
            try (CallableStatement cs = conn.prepareCall(
                    "begin dbms_metadata.set_transform_param(dbms_metadata.session_transform, ?, ?); end;")) {
                cs.setString(1, p.getName());
                // Only the exact string "ON" gives true, so "on" or any other value turns the
                // transform off.
                cs.setBoolean(2, "ON".equals(p.getValue()));
                cs.execute();
            }
        }
        if (feedback) {
            ctx.writeln("DDL Option " + p.getName() + " " + p.getValue());
        }
    }
}
