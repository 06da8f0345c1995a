package oracle.dbtools.common.utils;

/**
 * A dotted version number such as 21.1.0.
 */
public class Version implements Comparable<Version> {
    private final int[] parts;

    /**
     * Each dot-separated part counts by its leading digits; a part without any counts as 0.
     */
    public Version(String version) {
        String[] p = version.trim().split("\\.");
        parts = new int[p.length];
        for (int i = 0; i < p.length; i++) {
            String digits = p[i].trim().replaceFirst("^(\\d*).*$", "$1");
            parts[i] = digits.isEmpty() ? 0 : Integer.parseInt(digits);
        }
    }

    /**
     * Compares part by part over the parts both versions have, so 19.2.0.00.18 equals 19.2: a
     * release counts as the version it belongs to.
     */
    @Override
    public int compareTo(Version other) {
        for (int i = 0; i < Math.min(parts.length, other.parts.length); i++) {
            if (parts[i] != other.parts[i]) {
                return Integer.compare(parts[i], other.parts[i]);
            }
        }
        return 0;
    }
}
