/*
 * Base for tests that type lines into the command-line Main and read back what it printed, which
 * is collected in the shared byte buffer out. Before all tests, a class-wide temporary directory
 * is published in the oracle.standin.dir system property and user.dir is saved. Before each test,
 * a fresh work directory becomes the context's current directory, and Main connects as user() to a
 * database named after the test. After that, run and lb feed lines, value and count query whatever
 * connection is current, and read loads files written under cwd.
 */
package oracle.dbtools.raptor.scriptrunner.commands.liquibase;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.TestInfo;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.scriptrunner.cmdline.Main;

/**
 * Lines typed as a user would into Main, each test connected to its own stand-in database db (the test's name, and its
 * values when it has some), with the current directory cwd.
 */
abstract class LbJobsBase {
    /**
     * Static, so JUnit creates it once for the whole class before the BeforeAll method reads it.
     */
    @TempDir
    static Path standIn;
    static String userDir;
    Path cwd;
    String db;
    final ScriptRunnerContext ctx = new ScriptRunnerContext();
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    Main cli;

    @BeforeAll
    static void standIn() {
        System.setProperty("oracle.standin.dir", standIn.toString());
        // Kept so that restore can put the JVM-wide property back once every test has run.
        userDir = System.getProperty("user.dir");
    }

    @AfterAll
    static void restore() {
        // lb sets user.dir to the current directory
        System.setProperty("user.dir", userDir);
    }

    @BeforeEach
    void connect(@TempDir Path tmp, TestInfo test) throws Exception {
        // Each test gets its own temporary directory, so files such as x.xml or d.txt never leak
        // between tests.
        cwd = Files.createDirectories(tmp.resolve("work"));
        // Set before Main is built, so everything the commands print lands in out.
        ctx.setOutputStream(out);
        ctx.setCWD(cwd.toString());
        cli = new Main(ctx);
        String name = test.getTestMethod().get().getName();
        // Display-name characters that are not word characters are stripped and the method name is
        // cut out. For a plain test, display "diffReportsWhatDiffers()" becomes
        // "diffReportsWhatDiffers", which is then removed, so db equals the method name. For
        // display "[1] x=2" on method t, db is "t1x2".
        db = name + test.getDisplayName().replaceAll("\\W", "").replace(name, "");
        // user() supplies the user/password part, so a subclass can connect as someone other than
        // lb.
        cli.connect(user() + "@" + db);
    }

    String user() {
        return "lb/lb";
    }

    /** Runs the lines and gives what they printed. */
    String run(String lines) throws Exception {
        // Cleared first so that the returned text holds only this call's output.
        out.reset();
        // The trailing newline ends the last line, so a single command without a newline still
        // runs.
        cli.run(new BufferedReader(new StringReader(lines + "\n")), null);
        return out.toString(StandardCharsets.UTF_8);
    }

    String lb(String args) throws Exception {
        return run("lb " + args);
    }

    /**
     * Reads the first column of the first row through the context's current connection, which
     * follows the latest cli.connect.
     */
    String value(String query) throws SQLException {
        try (Statement s = ctx.getCurrentConnection().createStatement(); ResultSet rs = s.executeQuery(query)) {
            rs.next();
            return rs.getString(1);
        }
    }

    int count(String from) throws SQLException {
        // from is pasted after the word from, so it may carry a where clause or a join, as in "emp
        // join dept on dept.id = emp.dept_id".
        return Integer.parseInt(value("select count(*) from " + from));
    }

    String read(String file) throws Exception {
        // Paths are resolved against the test's work directory, where the lb output files are
        // written.
        return Files.readString(cwd.resolve(file));
    }
}
