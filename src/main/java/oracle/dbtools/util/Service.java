package oracle.dbtools.util;

/**
 * Helpers for Oracle identifiers.
 */
public class Service {

    private Service() {
    }

    /**
     * The name as it is stored in the dictionary: a quoted name loses its quotes and keeps its
     * case, an unquoted one is upper-cased. "Emp" gives Emp, emp gives EMP.
     */
    public static String handleMixedCase(String name) {
        if (name == null) {
            return null;
        }
        String n = name.trim();
        if (n.length() > 1 && n.startsWith("\"") && n.endsWith("\"")) {
            return n.substring(1, n.length() - 1);
        }
        return n.toUpperCase();
    }
}
