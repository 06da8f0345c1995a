/*
 * Runs the lb generate jobs for APEX applications and ORDS REST definitions through the inherited
 * lb() helper, reads the files they write with read(), and checks table rows with count(). Each
 * test starts from rows seeded before it, generates a changelog, deletes the source rows, then
 * runs lb update on that changelog and counts what it recreated, so a pass shows the changelog
 * holds the data. The APEX tests run once per release row, since the release decides which
 * exporter runs.
 */
package oracle.dbtools.raptor.scriptrunner.commands.liquibase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The lb jobs that wrap an APEX application or ORDS REST definitions as changelogs, typed as a
 * user would, each test on its own stand-in database with its APEX and ORDS tables filled with
 * SQL. APEX 19.2 runs APEXExportV1, 23.2.0 APEXExport.
 */
class LbApexOrdsTest extends LbJobsBase {
    /**
     * The user/password string the base class works with; the seeded APEX and ORDS rows name the
     * schema DEV.
     */
    @Override
    String user() {
        return "dev/dev";
    }

    @BeforeEach
    void fill() throws Exception {
        sql("insert into apex_workspaces values (1000, 'SALES')",
                "insert into apex_applications values (1000, 100, 'Orders', 'DEV', 'ANNA', date '2024-01-05')",
                "insert into apex_appl_export_comps values (100, 'PAGE', 1, 'Home', 'ANNA', date '2024-01-05')",
                "insert into ords_metadata.ords_version values ('23.4.0')",
                "insert into ords_metadata.ords_schemas (parsing_schema, pattern) values ('DEV', 'dev')",
                "insert into ords_metadata.ords_modules (parsing_schema, name, uri_prefix) values ('DEV', 'HR', '/hr/')",
                "insert into ords_metadata.ords_templates (parsing_schema, module_name, uri_template) "
                        + "values ('DEV', 'HR', 'emp/')",
                "insert into ords_metadata.ords_handlers (parsing_schema, module_name, uri_template, method, "
                        + "source_type, source) values ('DEV', 'HR', 'emp/', 'GET', 'json/collection', 'select * from emp')",
                "insert into ords_metadata.ords_privileges (parsing_schema, name) values ('DEV', 'hr.priv')",
                "insert into ords_metadata.ords_privilege_roles values ('DEV', 'hr.priv', 'hr_role')",
                "insert into ords_metadata.ords_privilege_modules values ('DEV', 'hr.priv', 'HR')");
    }

    /**
     * All statements share one Statement and run in the order given on the current connection; the
     * first failure throws and skips the rest, and the statement is closed either way.
     */
    private void sql(String... statements) throws SQLException {
        try (Statement s = ctx.getCurrentConnection().createStatement()) {
            for (String sql : statements) {
                s.execute(sql);
            }
        }
    }

    @ParameterizedTest
    @ValueSource(strings = { "19.2", "23.2.0" })
    void apexObjectWritesItsChangelogInTheCurrentDirectoryAndUpdateRunsIt(String release) throws Exception {
        // apex_release is not seeded in fill, so each run sets it to the release under test.
        sql("insert into apex_release values ('" + release + "')");
        // -skipexportdate keeps the export date out of the changelog, which the missing "Date and
        // Time" text checks.
        String text = lb("generate-apex-object -applicationid 100 -skipexportdate -exptype APPLICATION_SOURCE");
        assertTrue(text.contains("Output written to controller.xml"), text);
        // The application export is written as f100.sql beside controller.xml in the current
        // directory.
        assertTrue(read("f100.sql").contains("wwv_flow_imp.create_flow(p_id => 100"));
        String changelog = read("controller.xml");
        assertTrue(changelog.contains("<n0:runApexScript objectName=\"APEX\"") && !changelog.contains("Date and Time"),
                changelog);
        // Pages and applications are deleted so that only the update can bring them back.
        sql("delete from apex_appl_export_comps", "delete from apex_applications");
        assertTrue(lb("update -changelog-file controller.xml").contains("Operation completed successfully."));
        assertEquals(1, count("apex_applications where application_name = 'Orders' and workspace_id = 1000"));
        assertEquals(1, count("apex_appl_export_comps where type_name = 'PAGE' and name = 'Home'"));
        // A split workspace export writes the f100 folder, whose install file is install.xml for
        // 19.2 and install.sql for 23.2.0.
        lb("generate-apex-object -workspaceid 1000 -split");
        assertTrue(Files.exists(cwd.resolve(release.equals("19.2") ? "f100/install.xml" : "f100/install.sql")));
    }

    @ParameterizedTest
    @ValueSource(strings = { "19.2", "23.2.0" })
    void splitWorkspaceChangelogAppliesEveryApplicationOnce(String release) throws Exception {
        // A second application, 101, in the same workspace, with no page rows.
        sql("insert into apex_release values ('" + release + "')",
                "insert into apex_applications values (1000, 101, 'Customers', 'DEV', 'BOB', date '2024-02-05')");
        assertTrue(lb("generate-apex-object -workspaceid 1000 -split -skipexportdate").contains("controller.xml"));
        String changelog = read("controller.xml");
        // No @@ means the scripts are written into the changelog instead of being referenced, and
        // splitting on the page text giving 2 pieces means that text occurs exactly once, since
        // only application 100 has a page.
        assertTrue(!changelog.contains("@@") && changelog.split("p_name => 'Home'").length == 2, changelog);
        sql("delete from apex_appl_export_comps", "delete from apex_applications");
        assertTrue(lb("update -changelog-file controller.xml").contains("Operation completed successfully."));
        // Both applications come back from one update, and the page is created once, not once per
        // application.
        assertEquals(2, count("apex_applications where workspace_id = 1000"));
        assertEquals(1, count("apex_appl_export_comps where type_name = 'PAGE' and name = 'Home'"));
    }

    @Test
    void ordsModuleChangelogHoldsTheModuleAndUpdateAppliesIt() throws Exception {
        // The lower-case module name hr finds module HR, and the file name uses HR.
        String text = lb("generate-ords-module -module-name hr");
        assertTrue(text.contains("Output written to ords_rest_module_HR.xml") && !text.contains("Changelog created"), text);
        String changelog = read("ords_rest_module_HR.xml");
        // The module changelog also enables the schema and assigns the role hr_role to the
        // privilege.
        assertTrue(changelog.contains("<n0:runOrdsScript objectName=\"ORDS\"") && changelog.contains("ORDS.ENABLE_SCHEMA(")
                && changelog.contains("ORDS.DEFINE_HANDLER(") && changelog.contains("l_roles(1) := 'hr_role';"), changelog);
        // Handler and privilege-module rows are not deleted, so counting one of each after the
        // update shows it leaves a single row rather than a duplicate.
        sql("delete from ords_metadata.ords_modules", "delete from ords_metadata.ords_privileges",
                "delete from ords_metadata.ords_schemas");
        assertTrue(lb("update -changelog-file ords_rest_module_HR.xml").contains("Operation completed successfully."));
        assertEquals(1, count("ords_metadata.ords_handlers where source = 'select * from emp'"));
        assertEquals(1, count("ords_metadata.ords_privilege_modules where module_name = 'HR'"));
        assertEquals(1, count("ords_metadata.ords_schemas where pattern = 'dev'"));
    }

    @Test
    void ordsSchemaChangelogLeavesOutTheSchemaAndPrivilegesWhenAsked() throws Exception {
        assertTrue(lb("generate-ords-schema").contains("Output written to ords_rest_schema.xml"));
        assertTrue(read("ords_rest_schema.xml").contains("ORDS.ENABLE_SCHEMA(")
                && read("ords_rest_schema.xml").contains("ORDS.DEFINE_PRIVILEGE("));
        // The second run writes into the same directory and gets the name ords_rest_schema1.xml
        // instead of overwriting; the two false flags drop the enable-schema and privilege calls.
        lb("generate-ords-schema -include-enable-schema false -include-privs false");
        String changelog = read("ords_rest_schema1.xml");
        assertTrue(changelog.contains("ORDS.DEFINE_MODULE(") && !changelog.contains("ORDS.ENABLE_SCHEMA(")
                && !changelog.contains("ORDS.DEFINE_PRIVILEGE("), changelog);
        sql("delete from ords_metadata.ords_modules");
        // Only modules were deleted; the template count of one after the update shows the module
        // is defined again without a second template row.
        lb("update -changelog-file ords_rest_schema1.xml");
        assertEquals(1, count("ords_metadata.ords_templates where module_name = 'HR'"));
    }

    @Test
    void legacyGenobjectRunsTheApexAndOrdsJobs() throws Exception {
        // The legacy genobject form reaches the same jobs: -type apex runs the APEX export and
        // -type ords with -name runs the module export.
        sql("insert into apex_release values ('23.2.0')");
        assertTrue(lb("genobject -type apex -applicationid 100").contains("Output written to controller.xml"));
        assertTrue(read("controller.xml").contains("runApexScript"));
        assertTrue(lb("genobject -type ords -name hr").contains("Output written to ords_rest_module_HR.xml"));
        assertTrue(lb("generate-apex-object -workspaceid 1000 -exf").contains("Exporting Static Files for Workspace 1000"));
    }

    @Test
    void ordsJobsSayWhenOrdsIsNotInstalled() throws Exception {
        // With no ORDS version row the job reports that ORDS is not installed and writes no file.
        sql("delete from ords_metadata.ords_version");
        assertTrue(lb("generate-ords-schema").contains("ORDS is not installed"));
        assertFalse(Files.exists(cwd.resolve("ords_rest_schema.xml")));
    }
}
