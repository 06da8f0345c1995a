/*
 * Runs lb sub-commands against a four-changeset changelog, written into the current directory
 * before each test, and checks both the printed text and the Liquibase tracking tables by row
 * count. Changeset 1 creates DEPT, 2 adds LOC, 3 tags v1 and 4 inserts SALES, so counts such as 1,
 * 3 and 4 in databasechangelog show how far a job went. Some tests skip the typed form and call
 * loadParams, LbUtils or private methods through reflection to check legacy rewriting, parameter
 * lookup and the Liquibase keys built from options.
 */
package oracle.dbtools.raptor.scriptrunner.commands.liquibase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import oracle.dbtools.raptor.liquibase.core.CommandGenerator;
import oracle.dbtools.raptor.liquibase.util.LbUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parser.CommandParser;

/**
 * The lb jobs typed as a user would, each test on its own stand-in database, with the changelog
 * c.xml in the current directory.
 */
class LbCommandTest extends LbJobsBase {
    /**
     * Only changesets 1 and 4 carry their own rollback blocks; the tag in changeset 3 marks the
     * point after the table is created and LOC added but before the insert.
     */
    static final String CHANGELOG = """
            <databaseChangeLog xmlns="http://www.liquibase.org/xml/ns/dbchangelog"
                xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
                xsi:schemaLocation="http://www.liquibase.org/xml/ns/dbchangelog
                http://www.liquibase.org/xml/ns/dbchangelog/dbchangelog-4.17.xsd">
              <changeSet id="1" author="me">
                <createTable tableName="DEPT">
                  <column name="ID" type="NUMBER"><constraints primaryKey="true"/></column>
                  <column name="NAME" type="VARCHAR2(30)"/>
                </createTable>
                <rollback><dropTable tableName="DEPT"/></rollback>
              </changeSet>
              <changeSet id="2" author="me">
                <addColumn tableName="DEPT"><column name="LOC" type="VARCHAR2(20)"/></addColumn>
              </changeSet>
              <changeSet id="3" author="me"><tagDatabase tag="v1"/></changeSet>
              <changeSet id="4" author="me">
                <insert tableName="DEPT"><column name="ID" valueNumeric="10"/><column name="NAME" value="SALES"/></insert>
                <rollback><delete tableName="DEPT"><where>ID = 10</where></delete></rollback>
              </changeSet>
            </databaseChangeLog>
            """;

    @BeforeEach
    void changelog() throws Exception {
        // Rewritten before every test, so one test's changes to the file cannot reach the next.
        Files.writeString(cwd.resolve("c.xml"), CHANGELOG);
    }

    @Test
    void helpVersionAndControlFileRunUnconnected() throws Exception {
        // Clearing the connection shows help, version and control-file need none, while update
        // then says Not connected.
        ctx.setCurrentConnection(null);
        String help = lb("help");
        assertTrue(help.contains("update-to-tag-sql (uptts)") && help.contains("Writes the SQL that update-to-tag would run."), help);
        // Sub-command help shows each option with its short alias, a required mark and an indented
        // description line.
        assertTrue(lb("update -help").contains("-changelog-file (-chf)  (required)\n      The changelog file."));
        assertTrue(lb("version").contains("Liquibase Version: 4.17.2"));
        assertTrue(lb("generate-control-file -changelog-file controller.xml").contains("Control file created"));
        // A second control file with the same name is given a numbered name, controller1.xml, in
        // the same directory.
        lb("generate-control-file -changelog-file controller.xml");
        assertTrue(Files.exists(cwd.resolve("controller1.xml")), "a second file gets a new name in the same directory");
        assertTrue(lb("update -changelog-file c.xml").contains("Not connected"));
    }

    @Test
    void updateJobsMakeTheTablesOrWriteTheirSql() throws Exception {
        assertTrue(lb("update-sql -changelog-file c.xml -output-file up.sql").contains("Output written to up.sql"));
        assertTrue(read("up.sql").contains("INSERT INTO DEPT (ID, NAME) VALUES (10, 'SALES');"));
        // -count 1 writes only changeset 1's SQL: the CREATE but not the ALTER from changeset 2.
        String sql = lb("update-count-sql -changelog-file c.xml -count 1");
        assertTrue(sql.contains("CREATE TABLE DEPT") && !sql.contains("ALTER TABLE"), sql);
        // Up to tag v1 covers changesets 1 to 3, so the ALTER appears and changeset 4's insert
        // does not.
        sql = lb("update-to-tag-sql -changelog-file c.xml -tag v1");
        assertTrue(sql.contains("ALTER TABLE DEPT ADD LOC") && !sql.contains("INSERT INTO DEPT"), sql);
        lb("update-count -changelog-file c.xml -count 1");
        assertEquals(1, count("databasechangelog"));
        lb("update-to-tag -changelog-file c.xml -tag v1");
        // After one changeset by count, update-to-tag adds 2 and 3, so the tracking table holds 3
        // rows.
        assertEquals(3, count("databasechangelog"));
        assertTrue(lb("update -changelog-file c.xml").contains("Operation completed successfully."));
        assertEquals(1, count("dept"));
        // The full update leaves the SALES row in DEPT and one details row per changeset, 4 in
        // all, with nothing in the actions table.
        assertEquals(4, count("databasechangelog_details"));
        assertEquals(0, count("databasechangelog_actions"));
    }

    @Test
    void statusJobsReportWhatRan() throws Exception {
        lb("update-count -changelog-file c.xml -count 2");
        String status = lb("status -changelog-file c.xml");
        // With 2 of 4 applied, changesets 3 and 4 are pending, named as path::id::author.
        assertTrue(status.contains("2 changesets have not been applied") && status.contains("c.xml::3::me"), status);
        assertTrue(lb("unexpected-changesets -changelog-file c.xml").contains("contains no unexpected changes"));
        assertTrue(lb("validate -changelog-file c.xml").contains("No validation errors found."));
        Files.writeString(Files.createDirectories(cwd.resolveSibling("sub")).resolve("p.xml"), CHANGELOG);
        // The path resolves against the current directory; since Liquibase identifies changesets
        // by file path as well, the copy under sub counts all 4 as not applied.
        status = lb("status -changelog-file ../sub/p.xml");
        assertTrue(status.contains("4 changesets have not been applied"), status);
        String history = lb("history");
        // history reports only the 2 applied changesets, by their identifiers.
        assertTrue(history.contains("Applied 2 changeset(s)") && history.contains("c.xml::2::me"), history);
    }

    @Test
    void tagAndRollbackJobs() throws Exception {
        lb("update -changelog-file c.xml");
        // After the full update the tag v2 goes on the latest applied changeset.
        assertTrue(lb("tag -tag v2").contains("Successfully tagged v2"));
        assertTrue(lb("tag-exists -tag v2").contains("The tag v2 exists"));
        assertTrue(lb("tag-exists -tag v9").contains("The tag v9 does not exist"));
        // Rolling back one changeset undoes the insert, so its rollback DELETE is written.
        assertTrue(lb("rollback-count-sql -changelog-file c.xml -count 1").contains("DELETE FROM DEPT WHERE ID = 10;"));
        assertTrue(lb("rollback-sql -changelog-file c.xml -tag v1").contains("Rolling Back ChangeSet: c.xml::4::me"));
        // A date before every changeset rolls back everything, down to changeset 1's DROP TABLE.
        assertTrue(lb("rollback-to-date-sql -changelog-file c.xml -date \"2000-01-01 00:00:00\"").contains("DROP TABLE DEPT;"));
        lb("rollback -changelog-file c.xml -tag v1");
        // The rollback to v1 runs changeset 4's rollback, deleting the SALES row.
        assertEquals(0, count("dept"));
        assertTrue(lb("future-rollback-sql -changelog-file c.xml").contains("DELETE FROM DEPT WHERE ID = 10;"));
        String sql = lb("future-rollback-count-sql -changelog-file c.xml -count 1");
        assertTrue(sql.contains("c.xml::3::me") && !sql.contains("c.xml::4::me"), sql);
        assertTrue(lb("future-rollback-from-tag-sql -changelog-file c.xml -tag v1").contains("Rolling Back ChangeSet"));
        lb("rollback-count -changelog-file c.xml -count 1");
        assertEquals(1, count("databasechangelog"));
        // Rolling back to a date before everything removes DEPT itself, checked through
        // user_objects.
        lb("rollback-to-date -changelog-file c.xml -date \"2000-01-01 00:00:00\"");
        assertEquals(0, count("user_objects where object_name = 'DEPT'"));
        assertTrue(lb("update-testing-rollback -changelog-file c.xml -output-file utr.txt").contains("Output written to utr.txt"));
        // The job applies the pending changesets, rolls them back newest first, 4 then 3, and
        // applies them again, so all 4 rows are there at the end.
        assertTrue(read("utr.txt").contains("Rolling Back Changeset: c.xml::4::me\nRolling Back Changeset: c.xml::3::me"));
        assertEquals(4, count("databasechangelog"));
    }

    @Test
    void syncChecksumAndLockJobs() throws Exception {
        String sql = lb("changelog-sync-to-tag-sql -changelog-file c.xml -tag v1");
        // Syncing to v1 records changesets 1 to 3 by their descriptions and leaves out the insert
        // of changeset 4.
        assertTrue(sql.contains("'tagDatabase'") && !sql.contains("'insert tableName=DEPT'"), sql);
        assertTrue(lb("changelog-sync-sql -changelog-file c.xml").contains("'insert tableName=DEPT'"));
        lb("changelog-sync-to-tag -changelog-file c.xml -tag v1");
        assertEquals(3, count("databasechangelog"));
        // The SQL inserts the tracking row for changeset 4, the next one not yet marked.
        assertTrue(lb("mark-next-changeset-ran-sql -changelog-file c.xml").contains("VALUES ('4', 'me', 'c.xml'"));
        lb("mark-next-changeset-ran -changelog-file c.xml");
        assertTrue(lb("status -changelog-file c.xml").contains("is up to date"));
        // With another tracking table name, sync records all four changesets in OTHERLOG and uses
        // its own lock table, OTHERLOGLOCK.
        lb("changelog-sync -changelog-file c.xml -database-changelog-table-name OTHERLOG");
        assertEquals(4, count("otherlog"));
        assertEquals(1, count("otherloglock"));
        assertTrue(lb("calculate-checksum -changelog-file c.xml -changeset-identifier c.xml::1::me").contains("8:"));
        lb("clear-checksums");
        // Changesets 1 to 3 from the sync to v1 plus 4 from mark-next make 4 rows, all with
        // checksums cleared.
        assertEquals(4, count("databasechangelog where md5sum is null"));
        assertTrue(lb("list-locks").contains("No locks"));
        assertTrue(lb("release-locks").contains("Operation completed successfully."));
    }

    @Test
    void legacySyntaxIsShownAndRun() throws Exception {
        Files.writeString(cwd.resolve("mychangelog.xml"), CHANGELOG);
        String text = lb("updatesql -changelog mychangelog.xml");
        // The legacy command and option are rewritten and each changed token is wrapped in the
        // ANSI green and reset codes; the rewritten command still runs and prints its SQL.
        assertTrue(text.contains("New Syntax: lb \033[32mupdate-sql\033[0m \033[32m-changelog-file\033[0m mychangelog.xml")
                && text.contains("CREATE TABLE DEPT"), text);
    }

    @Test
    void oldOptionNamesRunUnderACurrentCommand() throws Exception {
        String text = lb("update -changelog c.xml");
        // Only the old option name is rewritten and highlighted; update itself is already current,
        // and it still runs and creates DEPT.
        assertTrue(text.contains("New Syntax: lb update \033[32m-changelog-file\033[0m c.xml"), text);
        assertEquals(1, count("dept"));
        // An option with no current or legacy meaning is reported by name with its sub-command.
        assertTrue(lb("update -changelog c.xml -bogus x").contains("Unknown option -bogus for update"));
    }

    @Test
    void outputDefaultSchemaQualifiesTheSql() throws Exception {
        assertTrue(lb("update-sql -changelog-file c.xml -output-default-schema false").contains("CREATE TABLE DEPT ("));
        // With the flag on, table names are qualified with the connected schema, LB here.
        assertTrue(lb("update-sql -changelog-file c.xml -output-default-schema true").contains("CREATE TABLE LB.DEPT ("));
    }

    @Test
    void legacyTokensAreReplacedWholeAndOnlyAsTyped() throws Exception {
        // parseOldWay is private, so it is reached through reflection; a null connection is enough
        // for rewriting.
        Method parse = LbCommand.class.getDeclaredMethod("parseOldWay", java.sql.Connection.class,
                ScriptRunnerContext.class, String.class);
        parse.setAccessible(true);
        LbCommand lb = new LbCommand();
        // Only whole tokens are swapped: updatesql, -changelog, -context and -label change, while
        // changelog_master.xml, which starts with the same word, is left alone.
        assertEquals("lb update-sql -changelog-file changelog_master.xml -contexts dev -labels mylabel",
                parse.invoke(lb, null, ctx, "lb updatesql -changelog changelog_master.xml -context dev -label mylabel"));
        // The value type after -type stays as typed; only the option tokens become -object-type
        // and -object-name.
        assertEquals("lb generate-object -object-type type -object-name MYTYPE",
                parse.invoke(lb, null, ctx, "lb genobject -type type -name MYTYPE"));
        // -count has no legacy form and passes through unchanged.
        assertEquals("lb rollback-sql -changelog-file x.xml -count 1", parse.invoke(lb, null, ctx, "lb rollbacksql -changelog x.xml -count 1"));
    }

    @Test
    void parametersAreTheParsedValueTheDefaultOrNull() throws Exception {
        // The set is loaded straight into lb.parameters, and setContext makes LbUtils read from
        // this context.
        CommandParser.loadParams("lb.parameters", "lb update-count -chf c.xml -count 3", ctx, LBOptions.class, true, false, true);
        LbUtils.setContext(ctx);
        assertEquals("c.xml", LbUtils.getParameter("changelog-file"));
        // Not given on the line, so the declared default is returned.
        assertEquals("DATABASECHANGELOG", LbUtils.getParameter("database-changelog-table-name"));
        // Neither given nor defaulted, so null.
        assertNull(LbUtils.getParameter("contexts"));
        assertEquals(3, LbUtils.getIntParameter("count"));
        // debug was not given and reads as false, while secure-parsing reads as true without being
        // given.
        assertFalse(LbUtils.getBoolenParameter("debug"));
        assertTrue(LbUtils.getBoolenParameter("secure-parsing"));
    }

    @Test
    void errorsGiveTheirMessage() throws Exception {
        // An unknown sub-command is named in the error and nothing reports success.
        String text = lb("frobnicate -changelog-file c.xml");
        assertTrue(text.contains("frobnicate") && !text.contains("successfully"), text);
        assertFalse(run("lb").contains("successfully"), "an unknown or missing sub-command is no success");
        assertTrue(lb("update").contains("-changelog-file is required"));
        assertTrue(lb("update -changelog-file missing.xml").contains("The file missing.xml was not found"));
        Files.createDirectories(cwd.resolve("adir"));
        // A defaults file that is a directory fails, and the message names it.
        text = lb("status -changelog-file c.xml -defaults-file adir");
        assertTrue(text.contains("adir") && !text.contains("successfully"), text);
    }

    @Test
    void optionsBecomeLiquibaseKeysAndTheDefaultsFileWins() throws Exception {
        Path defaults = Files.writeString(cwd.resolve("d.properties"), "parameter.liquibase.command.labels=fromfile\n");
        // Short option aliases are used: chf, dactn, co, la and def.
        CommandParser.loadParams("lb.parameters", "lb update -chf c.xml -dactn MYLOG -co dev -la mine -def " + defaults,
                ctx, LBOptions.class, true, false, true);
        LbUtils.setContext(ctx);
        // getParameters is private and static, so it is invoked with a null target.
        Method get = CommandGenerator.class.getDeclaredMethod("getParameters");
        get.setAccessible(true);
        Map<?, ?> keys = (Map<?, ?>) get.invoke(null);
        assertEquals("MYLOG", keys.get("liquibase.databaseChangelogTableName"));
        // The lock table name is the tracking table name with LOCK appended.
        assertEquals("MYLOGLOCK", keys.get("liquibase.databaseChangelogLockTableName"));
        assertEquals("c.xml", keys.get("liquibase.command.changelogFile"));
        assertEquals("dev", keys.get("liquibase.command.contexts"));
        // The value from the defaults file replaces the -la mine given on the line.
        assertEquals("fromfile", keys.get("liquibase.command.labels"));
        // secure parsing is passed on as the string true although it was not given.
        assertEquals("true", keys.get("liquibase.secureParsing"));
        assertFalse(keys.containsKey("liquibase.command.tag"), "options not given are left out");
    }
}
