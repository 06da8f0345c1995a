/*
 * Runs scripts through ScriptExecutor on a fresh in-memory H2 database in Oracle mode and compares
 * the printed output, with carriage returns removed so the expected text holds on any platform.
 * Each test opens a new connection and executor and closes the connection afterwards. run swaps in
 * a new output buffer, sets the script and runs it, while the executor's script runner context,
 * where the error properties are read, persists across runs.
 */
package oracle.dbtools.raptor.newscriptrunner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ScriptExecutorTest {
    private Connection conn;
    private ScriptExecutor exec;
    private ByteArrayOutputStream out;

    @BeforeEach
    void open() throws Exception {
        conn = DriverManager.getConnection("jdbc:h2:mem:exec;MODE=Oracle");
        exec = new ScriptExecutor(conn);
    }

    @AfterEach
    void close() throws Exception {
        conn.close();
    }

    private String run(String script) {
        out = new ByteArrayOutputStream();
        exec.setOut(out);
        exec.setStmt(script);
        exec.run();
        return out.toString(StandardCharsets.UTF_8).replace("\r", "");
    }

    @Test
    void splitsStatementsAndSkipsComments() {
        // REM lines, line comments and a block comment are skipped although they contain
        // semicolons; a semicolon in a string literal or a trailing comment does not end a
        // statement, and a statement with no semicolon ends at a slash line or at the end of the
        // script.
        String text = run("set echo on\nREM a remark\n-- comment;\n/* block;\n still; */\n"
                + "create table t (id number, name varchar2(10));\n"
                + "insert into t values (1, 'a;'); -- trailing;\n"
                + "insert into t values (2,\n'b')\n/\n"
                + "prompt Two rows\n"
                + "select id, name from t order by id;\n"
                + "delete from t where id = 9\n");
        // Each statement prints a feedback line and a blank line and prompt prints its text; in
        // the query table each column is as wide as its widest value, so ID is two wide and 1 is
        // followed by two spaces before a;.
        assertEquals("Table T created.\n\n1 row inserted.\n\n1 row inserted.\n\nTwo rows\n"
                + "ID NAME\n-- ----\n1  a;\n2  b\n\n0 rows deleted.\n\n", text);
        // A run in which no statement fails leaves sqldev.error false.
        assertFalse((Boolean) exec.getScriptRunnerContext().getProperty("sqldev.error"));
    }

    @Test
    void plsqlUnitRunsUpToSlashLine() {
        // H2 has no PL/SQL, so the error report shows the unit exactly as it was sent; a comment may follow the slash
        String text = run("create or replace\nprocedure p as\nbegin\n  null;\nend;\n/        --\nselect 1 as one from dual;\n");
        // The PL/SQL unit is sent up to but not including the slash line, the comment after the
        // slash is dropped, and the next query still runs after the error.
        assertTrue(text.startsWith("Error starting at line : 1 in command -\n"
                + "create or replace\nprocedure p as\nbegin\n  null;\nend;\nError report -\n"), text);
        assertTrue(text.endsWith("ONE\n---\n1\n\n"), text);
    }

    @Test
    void errorSetsPropertiesAndNextRunResetsThem() {
        ScriptRunnerContext ctx = exec.getScriptRunnerContext();
        String text = run("select * from missing;\n");
        assertTrue(text.contains("Error report -\n"), text);
        // A failure prints an error report and sets sqldev.error together with the last error code
        // and a message that names the missing table.
        assertTrue((Boolean) ctx.getProperty("sqldev.error"));
        assertNotNull(ctx.getProperty("sqldev.last.err.sqlcode"));
        assertTrue(((String) ctx.getProperty("sqldev.last.err.message.forsqlcode")).contains("MISSING"));

        // The next run clears these first, so a run with no error leaves the flag false and the
        // message null.
        run("select 1 from dual;");
        assertFalse((Boolean) ctx.getProperty("sqldev.error"));
        assertNull(ctx.getProperty("sqldev.last.err.message.forsqlcode"));
    }

    @Test
    void stopsAtFirstErrorOnlyWhenAsked() {
        // By default a failing statement does not stop the script.
        assertTrue(run("select * from missing;\nselect 2 as two from dual;\n").contains("TWO"));
        // After setSqlError(4) the first failure ends the run, so the following query never
        // prints.
        exec.getScriptRunnerContext().setSqlError(4);
        assertFalse(run("select * from missing;\nselect 2 as two from dual;\n").contains("TWO"));
    }
}
