package oracle.dbtools.raptor.utils;

import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * Prints rows as a table: the headings, a line of dashes under each, then the rows, every column
 * as wide as its widest value. A null value prints as blank.
 */
public class ListPrinter implements IListPrinter {
    private static final String NL = System.lineSeparator();

    public ListPrinter() {
    }

    @Override
    public void printListofList(ScriptRunnerContext ctx, List<List<?>> rows) {
        ctx.write(format(rows));
    }

    /**
     * The table text followed by a blank line; "no rows selected" when there is no row under the
     * headings.
     */
    public static String format(List<List<?>> rows) {
        if (rows == null || rows.size() < 2) {
            return "no rows selected" + NL + NL;
        }
        int[] widths = new int[rows.get(0).size()];
        for (List<?> row : rows) {
            for (int i = 0; i < widths.length; i++) {
                widths[i] = Math.max(widths[i], text(row.get(i)).length());
            }
        }
        StringBuilder sb = new StringBuilder();
        line(sb, rows.get(0), widths);
        for (int i = 0; i < widths.length; i++) {
            sb.append(i > 0 ? " " : "").append("-".repeat(widths[i]));
        }
        sb.append(NL);
        for (List<?> row : rows.subList(1, rows.size())) {
            line(sb, row, widths);
        }
        return sb.append(NL).toString();
    }

    private static void line(StringBuilder sb, List<?> row, int[] widths) {
        StringBuilder l = new StringBuilder();
        for (int i = 0; i < widths.length; i++) {
            l.append(i > 0 ? " " : "").append(String.format("%-" + Math.max(widths[i], 1) + "s", text(row.get(i))));
        }
        sb.append(l.toString().stripTrailing()).append(NL);
    }

    private static String text(Object o) {
        return o == null ? "" : o.toString();
    }
}
