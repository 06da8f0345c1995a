package oracle.dbtools.app;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads DDL text for the objects it creates and the objects it refers to. Comments and string
 * literals are skipped; unquoted names are upper-cased, quoted names keep their quotes and case,
 * and a schema prefix stays on a referenced name ("HR"."EMP").
 */
public class SqlRecognizer {
    // Words that may stand between CREATE and the kind of object.
    private static final Set<String> MODIFIERS = new HashSet<String>(Arrays.asList("OR", "REPLACE", "NO", "FORCE",
            "NOFORCE", "EDITIONABLE", "NONEDITIONABLE", "EDITIONING", "GLOBAL", "PRIVATE", "TEMPORARY", "UNIQUE",
            "BITMAP", "PUBLIC", "SHARED", "AND", "RESOLVE", "COMPILE", "NOCOMPILE"));
    // Words that end a FROM list, or follow a table name without being its alias.
    private static final Set<String> CLAUSES = new HashSet<String>(Arrays.asList("WHERE", "GROUP", "ORDER",
            "HAVING", "CONNECT", "START", "UNION", "INTERSECT", "MINUS", "EXCEPT", "JOIN", "INNER", "LEFT", "RIGHT",
            "FULL", "CROSS", "NATURAL", "OUTER", "ON", "USING", "FETCH", "FOR", "WITH", "PIVOT", "UNPIVOT", "MODEL",
            "WINDOW", "RETURNING", "RETURN", "INTO", "SET", "VALUES", "PARTITION", "SAMPLE", "AS", "OF", "OR", "NOWAIT",
            "SKIP", "WAIT", "LOOP", "THEN", "BULK", "LIMIT", "IS", "BEGIN", "END"));

    private final List<String> tokens = new ArrayList<String>();
    private final List<String> names = new ArrayList<String>();
    private final List<String> references = new ArrayList<String>();
    private int pos = 0;

    public SqlRecognizer(String ddl) {
        tokenize(ddl == null ? "" : ddl);
        // Per open parenthesis: whether a SELECT or DELETE opened a FROM clause at that level,
        // so that EXTRACT(YEAR FROM d) names no table.
        List<Boolean> query = new ArrayList<Boolean>();
        query.add(false);
        String onTarget = null;
        while (pos < tokens.size()) {
            String t = tokens.get(pos++);
            if (t.equals("(")) {
                query.add(false);
            } else if (t.equals(")")) {
                if (query.size() > 1) {
                    query.remove(query.size() - 1);
                }
            } else if (t.equals(";") || t.equals("/")) {
                onTarget = null;
            } else if (t.equals("SELECT") || t.equals("DELETE")) {
                query.set(query.size() - 1, true);
            } else if (t.equals("CREATE")) {
                onTarget = create();
            } else if (t.equals("FROM") && query.get(query.size() - 1)) {
                fromList();
            } else if (t.equals("JOIN") || t.equals("REFERENCES") || t.equals("UNDER")
                    || (t.equals("UPDATE") && !CLAUSES.contains(peek()))
                    || (t.equals("INTO") && pos > 1 && (tokens.get(pos - 2).equals("INSERT") || tokens.get(pos - 2).equals("MERGE")))
                    || (t.equals("FOR") && "SYNONYM".equals(onTarget))) {
                // INTO counts only after INSERT or MERGE: "SELECT x INTO v" names a variable.
                reference();
            } else if (t.equals("ON") && onTarget != null && !onTarget.equals("SYNONYM")) {
                // The table of an index, trigger or log; a trigger may be ON SCHEMA or DATABASE.
                onTarget = null;
                if (!peek().equals("SCHEMA") && !peek().equals("DATABASE")) {
                    reference();
                }
            } else if (t.equals("ALTER") && isName(peek())) {
                next();
                reference();
            }
        }
    }

    /**
     * The names of the objects created, in order; empty when none is recognized.
     */
    public List<String> getObjectNames() {
        return names;
    }

    /**
     * The objects referred to, each once, without the objects created; never null.
     */
    public List<String> getReferencedTypes() {
        List<String> refs = new ArrayList<String>();
        for (String ref : references) {
            if (!refs.contains(ref) && !names.contains(simple(ref))) {
                refs.add(ref);
            }
        }
        return refs;
    }

    /**
     * Reads the object kind and name after CREATE. Returns the kind when an ON (index, trigger,
     * log) or FOR (synonym) clause names the object it belongs to.
     */
    private String create() {
        while (MODIFIERS.contains(peek())) {
            next();
        }
        String kind = next();
        if (kind.equals("MATERIALIZED")) {
            next();
            if (peek().equals("LOG")) {
                // CREATE MATERIALIZED VIEW LOG ON t: the log has no name of its own.
                next();
                return "LOG";
            }
        } else if (((kind.equals("PACKAGE") || kind.equals("TYPE")) && peek().equals("BODY"))
                || kind.equals("DATABASE") || kind.equals("JAVA")) {
            next();
        }
        if (peek().equals("IF")) {
            pos += 3;
        }
        if (isName(peek())) {
            names.add(simple(next()));
        }
        return kind.equals("INDEX") || kind.equals("TRIGGER") || kind.equals("SYNONYM") ? kind : null;
    }

    /**
     * Each table of a FROM list; a subquery in it is read by the main loop.
     */
    private void fromList() {
        int depth = 0;
        boolean expectTable = true;
        while (pos < tokens.size()) {
            String t = peek();
            if (depth == 0 && (t.equals(")") || t.equals(";") || t.equals("/") || CLAUSES.contains(t))) {
                return;
            }
            if (expectTable) {
                if (t.equals("(")) {
                    return;
                }
                reference();
                expectTable = false;
            } else {
                next();
                if (t.equals("(")) {
                    depth++;
                } else if (t.equals(")")) {
                    depth--;
                } else if (t.equals(",") && depth == 0) {
                    expectTable = true;
                }
            }
        }
    }

    // Takes the next token as a referenced name; any other token is left for the main loop.
    private void reference() {
        if (isName(peek())) {
            references.add(next());
        }
    }

    private String peek() {
        return pos < tokens.size() ? tokens.get(pos) : "";
    }

    private String next() {
        return pos < tokens.size() ? tokens.get(pos++) : "";
    }

    private static boolean isName(String token) {
        return token.startsWith("\"") || (token.length() > 0 && Character.isLetter(token.charAt(0)) && !CLAUSES.contains(token));
    }

    // The object part of a dotted name: "HR"."EMP" gives "EMP" with its quotes.
    private static String simple(String name) {
        return name.substring(name.endsWith("\"") ? name.lastIndexOf('"', name.length() - 2) : name.lastIndexOf('.') + 1);
    }

    /**
     * Words (upper-cased), quoted names and single characters; a dotted name is one token.
     */
    private void tokenize(String s) {
        int i = 0;
        int n = s.length();
        while (i < n) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (s.startsWith("--", i)) {
                i = end(s, s.indexOf('\n', i), 1);
            } else if (s.startsWith("/*", i)) {
                i = end(s, s.indexOf("*/", i + 2), 2);
            } else if (c == '\'') {
                // A literal ends at a quote that is not doubled.
                int j = i + 1;
                while (j < n && !(s.charAt(j) == '\'' && (j + 1 == n || s.charAt(j + 1) != '\''))) {
                    j += s.charAt(j) == '\'' ? 2 : 1;
                }
                i = j + 1;
            } else if (c == '"' || Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#') {
                int j = i;
                do {
                    if (s.charAt(j) == '.') {
                        j++;
                    }
                    if (j < n && s.charAt(j) == '"') {
                        j = end(s, s.indexOf('"', j + 1), 1);
                    } else {
                        while (j < n && (Character.isLetterOrDigit(s.charAt(j)) || "_$#".indexOf(s.charAt(j)) >= 0)) {
                            j++;
                        }
                    }
                } while (j + 1 < n && s.charAt(j) == '.' && (s.charAt(j + 1) == '"' || Character.isLetter(s.charAt(j + 1))));
                String word = s.substring(i, j);
                tokens.add(word.indexOf('"') >= 0 ? word : word.toUpperCase());
                i = j;
            } else {
                tokens.add(String.valueOf(c));
                i++;
            }
        }
    }

    // The position after a terminator found at index (of the given length), or the end of the text.
    private static int end(String s, int index, int length) {
        return index < 0 ? s.length() : index + length;
    }
}
