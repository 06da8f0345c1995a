package oracle.dbtools.raptor.newscriptrunner;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named sets of parsed parameters (lb.parameters, Tree.parms, ddl.parms, apex.parms), each a map
 * from parameter name to value.
 */
public class ParameterStore {
    private final ScriptRunnerContext ctx;
    private final Map<String, HashMap<String, Object>> sets = new HashMap<>();

    ParameterStore(ScriptRunnerContext ctx) {
        this.ctx = ctx;
    }

    /**
     * The set, or null when it does not exist.
     */
    public HashMap<String, Object> getParameters(String set) {
        return sets.get(set);
    }

    /**
     * Replaces a whole set.
     */
    public void setParameters(String set, Map<String, ?> values) {
        sets.put(set, new LinkedHashMap<>(values));
    }

    public Object getParameter(String set, String name) {
        Map<String, Object> m = sets.get(set);
        return m == null ? null : m.get(name);
    }

    public String getParameterAsString(String set, String name) {
        Object v = getParameter(set, name);
        return v == null ? null : v.toString();
    }

    public boolean getParameterAsBoolean(String set, String name) {
        return "true".equalsIgnoreCase(getParameterAsString(set, name));
    }

    public void putParameter(String set, String name, String value) {
        sets.computeIfAbsent(set, k -> new LinkedHashMap<>()).put(name, value);
    }

    /**
     * Writes the set as two lines, the names and then the values.
     */
    public void printParametersAsRow(String set) {
        Map<String, Object> m = sets.get(set);
        if (m == null) {
            return;
        }
        StringBuilder names = new StringBuilder();
        StringBuilder values = new StringBuilder();
        for (Map.Entry<String, Object> e : m.entrySet()) {
            String v = String.valueOf(e.getValue());
            int w = Math.max(e.getKey().length(), v.length()) + 1;
            names.append(String.format("%-" + w + "s", e.getKey()));
            values.append(String.format("%-" + w + "s", v));
        }
        ctx.writeln(names.toString().trim());
        ctx.writeln(values.toString().trim());
    }
}
