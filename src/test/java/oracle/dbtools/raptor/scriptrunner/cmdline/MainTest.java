/*
 * Runs the command-line loop of Main over scripted input and checks what it writes. cli() points
 * the context's output at a byte buffer and returns a Main for connecting, and run() feeds lines
 * through a BufferedReader and returns the flushed text of that run only. A system property naming
 * the shared temp directory is set once before any test, and the connecting tests use local
 * database URLs to log on, run SQL and check errors such as ORA-01017.
 */
package oracle.dbtools.raptor.scriptrunner.cmdline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.raptor.console.ConsoleService;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.scriptrunner.commands.TreeCommand;

class MainTest {
    @TempDir
    static Path dir;

    private final ScriptRunnerContext ctx = new ScriptRunnerContext();
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /**
     * Runs once before any test builds a Main or connects, so the property is in place for all of
     * them.
     */
    @BeforeAll
    static void standIn() {
        System.setProperty("oracle.standin.dir", dir.toString());
    }

    /**
     * Clearing the buffer first makes the result hold only this call's output; flushing the
     * context's stream moves anything it still holds into the buffer before it is read.
     */
    private String run(String lines) throws Exception {
        out.reset();
        new Main(ctx).run(new BufferedReader(new StringReader(lines)), null);
        ctx.getOutputStream().flush();
        return out.toString("UTF-8");
    }

    /**
     * Must come before run(), since output reaches the buffer only once the context writes to it.
     */
    private Main cli() throws Exception {
        ctx.setOutputStream(out);
        return new Main(ctx);
    }

    @Test
    void treeAndItsAliasesRunUnconnected() throws Exception {
        cli();
        String text = run("tree\ntr\ntre\n");
        // split with limit -1 keeps a trailing empty piece, so pieces minus one is the number of
        // matches even when the text ends with one; three lines give 3.
        assertEquals(3, text.split("tree command executed", -1).length - 1, text);
    }

    @Test
    void treeHelpPrintsTheOptions() throws Exception {
        cli();
        String help = run("tree -help\n");
        assertTrue(help.contains("-charlie (-c)  default: false") && help.contains("Walks a SQL script"), help);
        // The bare word help prints exactly what -help prints, and getHelp returns that same text.
        assertEquals(help, run("tree help\n"));
        assertEquals(help, new TreeCommand().getHelp());
    }

    @Test
    void anOptionErrorIsNotASuccess() throws Exception {
        cli();
        // A value the boolean check refuses stops the command before it runs, so no executed line
        // appears.
        assertFalse(run("tree -beta maybe\n").contains("executed"));
    }

    @Test
    void aLineNoCommandTakesNeedsAConnectionAndTheLoopGoesOn() throws Exception {
        cli();
        // SQL with no connection prints Not connected first, and the loop still goes on to the
        // tree line.
        String text = run("select 1 from dual;\ntree\n");
        assertTrue(text.startsWith("Not connected") && text.contains("tree command executed"), text);
    }

    @Test
    void aScriptRunsItsCommandsUntilExitAndAMissingOneIsSaid() throws Exception {
        cli();
        java.nio.file.Files.writeString(dir.resolve("s.sql"), "tree\nexit\ntree\n");
        // The missing script is reported and the loop goes on; the script's exit ends the whole
        // session, so neither the script's second tree nor the final tree line runs and the count
        // is 1.
        String text = run("@nosuch.sql\n@" + dir.resolve("s.sql") + "\ntree\n");
        assertEquals(1, text.split("tree command executed", -1).length - 1, text);
        assertTrue(text.contains("Cannot open the script nosuch.sql"), text);
    }

    @Test
    void theFirstLogonCreatesTheUserAndAnotherPasswordIsRefused() throws Exception {
        // The first logon on database one takes scott/tiger, and the table it makes lets the later
        // logon show the data survived.
        cli().connect("scott/tiger@//localhost:1521/one");
        run("create table emp (id number primary key, name varchar2(30));\n");
        ctx.getCurrentConnection().close();

        // A separate context with its own Main, so the refused logon cannot reuse the first
        // connection.
        ScriptRunnerContext other = new ScriptRunnerContext();
        other.setOutputStream(out);
        out.reset();
        // A different password for the same user is refused with ORA-01017 and leaves no current
        // connection.
        new Main(other).connect("scott/lion@//localhost:1521/one");
        assertTrue(out.toString().contains("ORA-01017"));
        assertNull(other.getCurrentConnection());

        // The original password still logs on and the emp table is there, empty.
        cli().connect("scott/tiger@//localhost:1521/one");
        assertTrue(run("select count(*) from emp;\n").contains("0"));
    }

    @Test
    void missingFieldsArePromptedAndARefusedLogonPromptsAgain() throws Exception {
        cli().connect("hr/hr@//localhost:1521/two");
        // Closing and clearing the connection makes the next connect start with no session.
        ctx.getCurrentConnection().close();
        ctx.setCurrentConnection(null);
        // The three answers are taken in order across the prompts; the refused first password
        // makes the connect prompt again, and the test checks all three were used.
        Deque<String> answers = new ArrayDeque<>(Arrays.asList("wrong", "", "hr"));
        // The console is found under this context property; every masked read must use '*'.
        ctx.putProperty("script.runner.jline", new ConsoleService() {
            public String readInput(String prompt) {
                return answers.poll();
            }

            public String readInput(String prompt, Character mask) {
                assertEquals('*', mask.charValue());
                return answers.poll();
            }
        });
        cli().connect("hr@//localhost:1521/two");
        assertTrue(out.toString().contains("ORA-01017") && answers.isEmpty());
        assertTrue(run("select sys_context('userenv', 'session_user') from dual;\n").contains("HR"));

        ctx.setCurrentConnection(null);
        // The queue is now empty, so poll returns null, which the connect treats as end of input
        // and gives up with no connection.
        cli().connect("hr@//localhost:1521/two");
        assertNull(ctx.getCurrentConnection(), "ctrl+d cancels the connect");
    }

    @Test
    void sqlRunsAndAnErrorDoesNotEndTheLoop() throws Exception {
        cli().connect("scott/tiger@//localhost:1521/three");
        // The insert spans two lines and runs as one statement, and the failing select on nosuch
        // does not stop the lines after it.
        String text = run("create table dept (id number, name varchar2(20));\ninsert into dept\nvalues (10, 'SALES');\n"
                + "select * from nosuch;\nselect name from dept;\ndrop table dept;\n");
        assertTrue(text.contains("1 row inserted.") && text.contains("ORA-00942") && text.contains("SALES")
                && text.contains("dropped"), text);
    }
}
