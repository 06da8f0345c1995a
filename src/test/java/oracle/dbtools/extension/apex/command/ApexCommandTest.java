/*
 * Drives the apex command end to end through typed lines, against a database the test fills with
 * workspaces, applications, components, feedback and static files, and checks both the console
 * output and the files written to the working directory. The connection and its data are set up
 * once for the class, while each test gets a context that writes into a buffer and uses a
 * temporary directory as its current directory. The release row is rewritten before every command,
 * so one line can be tried under the older and the newer exporter.
 */
package oracle.dbtools.extension.apex.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * The apex jobs, typed as a user would, on the stand-in filled with SQL. 19.2 runs APEXExportV1,
 * 23.2.0 APEXExport.
 */
class ApexCommandTest {
    /**
     * Its path is put into a system property before the connection is opened in fill, so it must
     * exist by then; being static, it lasts for the whole class.
     */
    @TempDir
    static Path standIn;
    static Connection conn;
    /**
     * A new directory for each test becomes the context's current directory, so exported files
     * land here and no test sees another's files.
     */
    @TempDir
    Path cwd;
    ScriptRunnerContext ctx = new ScriptRunnerContext();
    ByteArrayOutputStream out = new ByteArrayOutputStream();

    @BeforeAll
    static void fill() throws SQLException {
        System.setProperty("oracle.standin.dir", standIn.toString());
        conn = DriverManager.getConnection("jdbc:oracle:thin:@apex", "dev", "pw");
        // Workspace 1000 (SALES) owns applications 100 and 101 and workspace 2000 (HR) owns 200;
        // only application 100 has export components, and workspace 1000 has one static file and
        // two feedback rows, one with no deployment system and one tagged PROD.
        sql("insert into apex_workspaces values (1000, 'SALES')", "insert into apex_workspaces values (2000, 'HR')",
                "insert into apex_applications values (1000, 100, 'Orders', 'DEV', 'ANNA', date '2024-01-05')",
                "insert into apex_applications values (1000, 101, 'Customers', 'DEV', 'BOB', date '2024-02-05')",
                "insert into apex_applications values (2000, 200, 'People', 'DEV', 'ANNA', date '2024-03-05')",
                "insert into apex_appl_export_comps values (100, 'PAGE', 1, 'Home', 'ANNA', date '2024-01-05')",
                "insert into apex_appl_export_comps values (100, 'LOV', 10, 'Statuses', 'BOB', date '2024-02-10')",
                "insert into apex_team_feedback values (1000, 1, 'Blue button', null, date '2024-01-10')",
                "insert into apex_team_feedback values (1000, 2, 'Slow page', 'PROD', date '2024-02-10')",
                "insert into apex_workspace_static_files values (1000, 'app.js', 'text/javascript', 'go();')");
    }

    @BeforeEach
    void context() {
        ctx.setOutputStream(out);
        ctx.setCurrentConnection(conn);
        ctx.setCWD(cwd.toString());
    }

    /**
     * Runs the statements in order on one Statement that is closed afterwards; the first failure
     * stops the rest.
     */
    static void sql(String... statements) throws SQLException {
        try (Statement s = conn.createStatement()) {
            for (String sql : statements) {
                s.execute(sql);
            }
        }
    }

    /**
     * Sets the release the command will read, or leaves the table empty when release is null, then
     * runs one line and returns all it printed. The anonymous command supplies only the raw and
     * lowered text, and every call, error cases included, requires handleEvent to return true.
     */
    String apex(String release, String line) throws Exception {
        sql("delete from apex_release");
        if (release != null) {
            sql("insert into apex_release values ('" + release + "')");
        }
        // The buffer is shared by all calls in a test, so it is cleared to hold only this
        // command's output.
        out.reset();
        assertTrue(new ApexCommand().handleEvent(conn, ctx, new ISQLCommand() {
            public String getSql() {
                return line;
            }

            public String getLoweredTrimmedSQL() {
                return line.toLowerCase();
            }
        }));
        return out.toString(StandardCharsets.UTF_8);
    }

    String file(String name) throws Exception {
        return Files.readString(cwd.resolve(name));
    }

    /**
     * Each row pairs a release with the option name its export header should contain, since
     * -exppubreports is written differently by each exporter.
     */
    @ParameterizedTest
    @CsvSource({ "19.2.0.00.18, p_export_ir_public_reports=Y", "23.2.0, p_with_ir_public_reports=Y" })
    void exportWritesTheApplicationThroughTheExporterOfTheRelease(String release, String option) throws Exception {
        assertTrue(apex(release, "apex export -applicationid 100 -exppubreports").contains("Exporting application 100"));
        String f100 = file("f100.sql");
        // Without -skipexportdate the export starts with set define off and carries a date line in
        // its header.
        assertTrue(f100.startsWith("set define off") && f100.contains("--   Date and Time:"), f100);
        assertTrue(f100.contains(option) && f100.contains("prompt --application/pages/page_00001"), f100);
    }

    @ParameterizedTest
    @ValueSource(strings = { "19.2", "23.2.0" })
    void skipExportDateAndSplit(String release) throws Exception {
        apex(release, "apex export -applicationid 100 -skipexportdate -split");
        assertFalse(file("f100.sql").contains("Date and Time"));
        // With -split each component goes into its own file under f100/, and install.sql includes
        // them with @@, the LOV before the page.
        assertTrue(file("f100/application/pages/page_00001.sql").startsWith("prompt --application/pages/page_00001\n"));
        assertTrue(file("f100/install.sql").contains("@@application/shared_components/lov_10.sql\n"
                + "@@application/pages/page_00001.sql\n"));
    }

    @Test
    void eachExportTypeOfAListGivesItsFiles() throws Exception {
        // One run with six comma-separated export types writes one output for each type.
        apex("23.2.0", "apex export -applicationid 100 -exptype "
                + "APPLICATION_SOURCE,EMBEDDED_CODE,CHECKSUM-SH1,CHECKSUM-SH256,READABLE_YAML,READABLE_JSON");
        assertTrue(file("f100.sql").contains("prompt --application/pages/page_00001"));
        assertTrue(file("f100/embedded_code/application/pages/page_00001.sql").contains("p_name => 'Home'"));
        // Each checksum file holds a single lowercase hex digest and a newline: 40 digits for
        // SHA-1, 64 for SHA-256.
        assertTrue(file("f100.sha1").matches("[0-9a-f]{40}\n") && file("f100.sha256").matches("[0-9a-f]{64}\n"));
        assertTrue(file("f100/readable/application.yaml").contains("  - type: \"LOV\"\n    id: 10\n"));
        assertTrue(file("f100/readable/application.json")
                .contains("{\"type\": \"PAGE\", \"id\": 1, \"name\": \"Home\"}"));
    }

    @ParameterizedTest
    @ValueSource(strings = { "19.2", "23.2.0" })
    void workspaceAndInstanceExportTheirApplications(String release) throws Exception {
        // A workspace export writes f<id>.sql for each application the workspace owns and nothing
        // for another workspace's applications.
        apex(release, "apex export -workspaceid 1000");
        assertTrue(Files.exists(cwd.resolve("f100.sql")) && Files.exists(cwd.resolve("f101.sql")));
        assertFalse(Files.exists(cwd.resolve("f200.sql")));
        // -instance covers all workspaces, so it also reaches application 200.
        assertTrue(apex(release, "apex export -instance").contains("Exporting Application 200:'People'"));
        assertTrue(file("f200.sql").contains("--   Name:            People"));
    }

    @ParameterizedTest
    @ValueSource(strings = { "19.2", "23.2.0" })
    void workspaceFilesAndFeedbackExports(String release) throws Exception {
        apex(release, "apex export -expworkspace");
        assertTrue(file("w2000.sql").contains("p_name => 'HR'"));
        apex(release, "apex export -expfiles -workspaceid 1000");
        assertTrue(file("files_1000.sql").contains("p_file_name => 'app.js'"));
        // With -deploymentsystem PROD only feedback tagged PROD is written, so the row with no
        // deployment system is left out.
        apex(release, "apex export -expfeedback -deploymentsystem PROD");
        assertTrue(file("fb1000.sql").contains("p_feedback => 'Slow page'"));
        assertFalse(file("fb1000.sql").contains("Blue button"));
    }

    @ParameterizedTest
    @ValueSource(strings = { "19.2", "23.2.0" })
    void feedbackSinceLeavesOutOlderFeedback(String release) throws Exception {
        // The cutoff falls between the dates of the two feedback rows, so only the later one is
        // kept.
        apex(release, "apex export -expfeedback -workspaceid 1000 -expfeedbacksince 2024-02-01");
        assertTrue(file("fb1000.sql").contains("Slow page"));
        assertFalse(file("fb1000.sql").contains("Blue button"));
    }

    @Test
    void listVersionAndHelp() throws Exception {
        // list prints a heading line and then a row for each application; the pattern needs some
        // line that lists application 101 of SALES.
        assertTrue(apex("23.2.0", "apex list").matches("(?s)WORKSPACE +APPLICATION_ID.*\nSALES +101 +Customers .*"));
        assertEquals("23.2.0\n", apex("23.2.0", "apex version"));
        // Help needs no release row, so it works while the release table is empty.
        assertTrue(apex(null, "apex -help").contains("version "));
        assertTrue(apex(null, "apex export -help").contains("-expfeedbacksince"));
        // With -list and -changessince, the LOV changed after the cutoff is shown as LOV:10 with
        // its name and author.
        assertTrue(apex("23.2.0", "apex export -applicationid 100 -list -changessince 2024-02-01")
                .contains("LOV:10    Statuses BOB"));
    }

    @Test
    void notInstalledAndNonNumericIds() throws Exception {
        // With no release row, version and export alike print only this line.
        String notInstalled = "APEX is not installed in this database, or this connection cannot see it.\n";
        assertEquals(notInstalled, apex(null, "apex version"));
        assertEquals(notInstalled, apex(null, "apex export -applicationid 100"));
        assertEquals("The application ID and the workspace ID must be numbers.\n",
                apex("19.2", "apex export -applicationid abc"));
        // Even after a schema row for workspace 2000 is added, exporting that workspace reports an
        // invalid workspace id and writes no file.
        sql("insert into apex_workspace_schemas values (2000, 'HR')");
        assertTrue(apex("19.2", "apex export -workspaceid 2000").startsWith("Invalid Workspace ID '2000'"));
        assertFalse(Files.exists(cwd.resolve("f200.sql")));
    }
}
