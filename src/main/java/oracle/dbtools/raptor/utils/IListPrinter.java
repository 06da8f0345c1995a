package oracle.dbtools.raptor.utils;

import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * Prints rows to the session; the first row holds the column headings.
 */
public interface IListPrinter {
    void printListofList(ScriptRunnerContext ctx, List<List<?>> rows);
}
