/*
 * Tests the Oracle change types of the n0 namespace (SXML objects, PL/SQL units, scripts, jobs,
 * grants, constraints) by writing them into x.xml and running lb update, rollback-count,
 * changelog-sync and their -sql variants. changelog wraps the change sets built by changeSet and
 * emp into one file in cwd, which each command then reads. Results are checked in the dictionary
 * views and in the databasechangelog, databasechangelog_actions and databasechangelog_details
 * tables. Several tests roll back one change set at a time to show that an object returns to the
 * version logged by an earlier change set.
 */
package oracle.dbtools.raptor.scriptrunner.commands.liquibase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;

import org.junit.jupiter.api.Test;

/**
 * The extension's change types in changelogs, applied and rolled back by the lb command through
 * OracleDatabaseV2 on the stand-in, each test on its own database with its changelog x.xml.
 */
class OracleExtensionJobsTest extends LbJobsBase {
    /**
     * Overwrites x.xml each time, so a second call within the same test replaces the whole
     * changelog. The change sets are applied in the order they are given.
     */
    private void changelog(String... changeSets) throws Exception {
        Files.writeString(cwd.resolve("x.xml"), """
                <databaseChangeLog xmlns="http://www.liquibase.org/xml/ns/dbchangelog"
                    xmlns:n0="http://www.oracle.com/xml/ns/dbchangelog-ext"
                    xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
                    xsi:schemaLocation="http://www.liquibase.org/xml/ns/dbchangelog
                    http://www.liquibase.org/xml/ns/dbchangelog/dbchangelog-4.17.xsd">
                """ + String.join("", changeSets) + "</databaseChangeLog>\n");
    }

    /**
     * The source goes into CDATA so that SXML or SQL with angle brackets or quotes passes through
     * unparsed. ownerName is always LB, and id must be unique within a changelog.
     */
    private static String changeSet(String id, String change, String attributes, String source) {
        return "<changeSet id=\"" + id + "\" author=\"me\"><n0:" + change + " " + attributes + " ownerName=\"LB\">"
                + "<n0:source><![CDATA[" + source + "]]></n0:source></n0:" + change + "></changeSet>\n";
    }

    /** Table EMP (ID, NAME and these columns) keyed on ID. */
    private static String emp(String columns) {
        // The id is "emp" plus the length of columns: emp("") gives "emp0", and emp(HIRED) gives
        // "emp" plus HIRED.length(), the id that the action-log query later looks up.
        return changeSet("emp" + columns.length(), "createSxmlObject", "objectName=\"EMP\" objectType=\"TABLE\"",
                "<TABLE xmlns=\"http://xmlns.oracle.com/ku\" version=\"1.0\"><SCHEMA>LB</SCHEMA><NAME>EMP</NAME>"
                + "<RELATIONAL_TABLE><COL_LIST><COL_LIST_ITEM><NAME>ID</NAME><DATATYPE>NUMBER</DATATYPE></COL_LIST_ITEM>"
                + "<COL_LIST_ITEM><NAME>NAME</NAME><DATATYPE>VARCHAR2</DATATYPE><LENGTH>30</LENGTH></COL_LIST_ITEM>"
                + columns + "</COL_LIST><PRIMARY_KEY_CONSTRAINT_LIST><PRIMARY_KEY_CONSTRAINT_LIST_ITEM><COL_LIST>"
                + "<COL_LIST_ITEM><NAME>ID</NAME></COL_LIST_ITEM></COL_LIST></PRIMARY_KEY_CONSTRAINT_LIST_ITEM>"
                + "</PRIMARY_KEY_CONSTRAINT_LIST></RELATIONAL_TABLE></TABLE>");
    }

    /** Over 24000 bytes of two- and three-byte characters, so a logged text with it is cut inside a character. */
    private static final String LONG = "é€".repeat(5000);

    /**
     * Adds a DATE column, so emp(HIRED) describes EMP with three columns.
     */
    private static final String HIRED = "<COL_LIST_ITEM><NAME>HIRED</NAME><DATATYPE>DATE</DATATYPE></COL_LIST_ITEM>";

    @Test
    void aTableIsCreatedAlteredByItsSxmlAndRolledBackToTheLoggedOne() throws Exception {
        // First creates EMP, then describes it again with HIRED, so the second change set alters
        // the table.
        changelog(emp(""), emp(HIRED));
        // update-sql only prints the script. It must contain the create, the insert into the
        // action log and a base64 decode.
        String sql = lb("update-sql -changelog-file x.xml");
        assertTrue(sql.contains("CREATE TABLE \"EMP\"") && sql.contains("insert into DATABASECHANGELOG_ACTIONS")
                && sql.contains("utl_encode.base64_decode"), sql);
        lb("update -changelog-file x.xml");
        // ID, NAME and HIRED.
        assertEquals(3, count("user_tab_columns where table_name = 'EMP'"));
        // The first 12 characters of each executed statement, trimmed and in execution order:
        // "ALTER TABLE " trims to "ALTER TABLE".
        assertEquals("CREATE TABLE,ALTER TABLE", value("select listagg(trim(to_char(substr(sql, 1, 12))), ',') "
                + "within group (order by dateexecuted) from databasechangelog_details where exectype = 'EXECUTED'"));
        assertTrue(value("select sql from databasechangelog_actions where id = 'emp" + HIRED.length() + "'")
                .contains("ALTER TABLE \"EMP\" ADD (\"HIRED\" DATE)"));
        // Rolling back one change set undoes only the alter, which drops HIRED and leaves the
        // table as the first change set logged it.
        lb("rollback-count -changelog-file x.xml -count 1");
        assertEquals(0, count("user_tab_columns where table_name = 'EMP' and column_name = 'HIRED'"));
        // The second rollback drops EMP and clears its action rows as well.
        lb("rollback-count -changelog-file x.xml -count 1");
        assertEquals(0, count("user_objects where object_name = 'EMP'"));
        assertEquals(0, count("databasechangelog_actions"));
    }

    @Test
    void aTableWithoutLogRowIsDroppedOnRollback() throws Exception {
        changelog(emp(""));
        // The action rows are deleted in the same run right after the update, so the rollback has
        // no logged row for EMP.
        run("lb update -changelog-file x.xml\ndelete from databasechangelog_actions;\ncommit;");
        lb("rollback-count -changelog-file x.xml -count 1");
        assertEquals(0, count("user_objects where object_name = 'EMP'"));
    }

    @Test
    void viewSequenceAndIndexComeAndGo() throws Exception {
        String ku = " xmlns=\"http://xmlns.oracle.com/ku\" version=\"1.0\"><SCHEMA>LB</SCHEMA>";
        // The view, sequence and index follow emp(""), because the view selects from EMP and the
        // index is on EMP.NAME.
        changelog(emp(""), changeSet("v", "createSxmlObject", "objectName=\"EMP_V\" objectType=\"VIEW\"", "<VIEW" + ku
                + "<NAME>EMP_V</NAME><SUBQUERY>select id from emp</SUBQUERY></VIEW>"),
                changeSet("s", "createSxmlObject", "objectName=\"EMP_SEQ\" objectType=\"SEQUENCE\"", "<SEQUENCE" + ku
                        + "<NAME>EMP_SEQ</NAME><START_WITH>100</START_WITH><INCREMENT>10</INCREMENT><MINVALUE>1</MINVALUE>"
                        + "<MAXVALUE>99999</MAXVALUE></SEQUENCE>"),
                changeSet("i", "createSxmlObject", "objectName=\"EMP_IX\" objectType=\"INDEX\"", "<INDEX" + ku
                        + "<NAME>EMP_IX</NAME><TABLE_INDEX><ON_TABLE><SCHEMA>LB</SCHEMA><NAME>EMP</NAME></ON_TABLE>"
                        + "<COL_LIST><COL_LIST_ITEM><NAME>NAME</NAME></COL_LIST_ITEM></COL_LIST></TABLE_INDEX></INDEX>"));
        lb("update -changelog-file x.xml");
        assertEquals(3, count("user_objects where object_name in ('EMP_V', 'EMP_SEQ', 'EMP_IX')"));
        // The first nextval is the START_WITH value.
        assertEquals("100", value("select emp_seq.nextval from dual"));
        lb("rollback-count -changelog-file x.xml -count 3");
        // In LIKE, the underscore matches any single character, so 'EMP_%' needs at least four
        // characters. EMP itself, which was not rolled back, is not counted.
        assertEquals(0, count("user_objects where object_name like 'EMP_%'"));
    }

    @Test
    void plsqlUnitsAreKeptRestoredAndDropped() throws Exception {
        // Has no CREATE OR REPLACE prefix, and LONG sits in a comment so that the logged text is
        // very large.
        String proc = "PROCEDURE raise_pay(p number) AS\n-- " + LONG + "\nBEGIN\n  NULL;\nEND;";
        // Seven units are created, and then p2 re-creates RAISE_PAY with a second parameter.
        changelog(changeSet("p", "createOracleProcedure", "objectName=\"RAISE_PAY\" objectType=\"PROCEDURE\" "
                + "replaceIfExists=\"true\"", proc),
                changeSet("f", "createOracleFunction", "objectName=\"PAY\" objectType=\"FUNCTION\"",
                        "CREATE OR REPLACE FUNCTION pay RETURN NUMBER AS BEGIN RETURN 1; END;"),
                changeSet("ps", "createOraclePackageSpec", "objectName=\"PAYROLL\" objectType=\"PACKAGE_SPEC\"",
                        "CREATE OR REPLACE PACKAGE payroll AS PROCEDURE run; END;"),
                changeSet("pb", "createOraclePackageBody", "objectName=\"PAYROLL\" objectType=\"PACKAGE_BODY\"",
                        "CREATE OR REPLACE PACKAGE BODY payroll AS PROCEDURE run IS BEGIN NULL; END; END;"),
                changeSet("t", "createOracleTrigger", "objectName=\"LOG_TRG\" objectType=\"TRIGGER\"",
                        "CREATE OR REPLACE TRIGGER log_trg BEFORE INSERT ON databasechangelog FOR EACH ROW BEGIN NULL; END;"),
                changeSet("sy", "createOracleSynonym", "objectName=\"ONE\" objectType=\"SYNONYM\"",
                        "CREATE OR REPLACE SYNONYM one FOR databasechangelog"),
                changeSet("ty", "createOracleTypeSpec", "objectName=\"POINT\" objectType=\"TYPE_SPEC\"",
                        "CREATE OR REPLACE TYPE point AS OBJECT (x NUMBER, y NUMBER);"),
                changeSet("p2", "createOracleProcedure", "objectName=\"RAISE_PAY\" objectType=\"PROCEDURE\" "
                        + "replaceIfExists=\"true\"", proc.replace("(p number)", "(p number, q number)")));
        lb("update -changelog-file x.xml");
        // Six names but seven objects, because PAYROLL has both a spec and a body.
        assertEquals(7, count("user_objects where object_name in ('RAISE_PAY', 'PAY', 'PAYROLL', 'LOG_TRG', 'ONE', 'POINT')"));
        // ONE is a synonym for databasechangelog, which holds one row for each of the eight change
        // sets.
        assertEquals(8, count("one"));
        // The whole LONG text survives in the logged SQL of the first version.
        assertTrue(value("select sql from databasechangelog_actions where id = 'p'").contains(LONG));
        // Undoing p2 restores the logged one-parameter RAISE_PAY.
        lb("rollback-count -changelog-file x.xml -count 1");
        assertTrue(value("select dbms_metadata.get_ddl('PROCEDURE', 'RAISE_PAY') from dual")
                .contains("PROCEDURE \"LB\".\"RAISE_PAY\"(p number) AS"));
        // The remaining seven change sets are rolled back, dropping every unit.
        lb("rollback-count -changelog-file x.xml -count 7");
        assertEquals(0, count("user_objects where object_name in ('RAISE_PAY', 'PAY', 'PAYROLL', 'LOG_TRG', 'ONE', 'POINT')"));
        // a unit without objectType has no drop to roll back with: the rollback script fails instead of leaving it out
        changelog(changeSet("q", "createOracleProcedure", "objectName=\"RAISE_PAY\"", proc));
        // The sync marks q as run without running it, and the delete removes its action row, so
        // the rollback has only the change set's own attributes to work from.
        run("lb changelog-sync -changelog-file x.xml\ndelete from databasechangelog_actions;\ncommit;");
        String sql = lb("rollback-count-sql -changelog-file x.xml -count 1");
        // The script must report failure and must not claim success.
        assertTrue(sql.contains("The command failed") && !sql.contains("completed successfully"), sql);
    }

    @Test
    void scriptsRunFromTextFileAndUrl() throws Exception {
        // Given as a bare file name, it is written in cwd next to x.xml.
        Files.writeString(cwd.resolve("f.sql"), "-- from a file\ninsert into emp values (2, 'FILE');\n");
        // The URL source is this file's file: URI.
        Path url = Files.writeString(cwd.resolve("u.sql"), "-- from a url\ninsert into emp\nvalues (3, 'URL');\n");
        // The STRING script creates emp and inserts row 1, and the later change sets insert rows 2
        // to 5, so each needs the earlier ones.
        changelog(changeSet("s", "runOracleScript", "objectName=\"SCRIPT\" objectType=\"SCRIPT\" sourceType=\"STRING\"",
                "create table emp (id number, name varchar2(30));\ninsert into emp values (1, 'STRING');"),
                changeSet("f", "runOracleScript", "objectName=\"SCRIPT\" objectType=\"SCRIPT\" sourceType=\"FILE\"", "f.sql"),
                changeSet("u", "runOracleScript", "objectName=\"SCRIPT\" objectType=\"SCRIPT\" sourceType=\"URL\"",
                        url.toUri().toString()),
                changeSet("c", "createOracleComment", "objectName=\"emp_comments\" objectType=\"COMMENT\" "
                        + "sourceType=\"STRING\"", "COMMENT ON TABLE emp IS 'Staff';"),
                changeSet("a", "runApexScript", "objectName=\"APEX\" objectType=\"SCRIPT\" sourceType=\"STRING\"",
                        "insert into emp values (4, 'APEX');"),
                changeSet("o", "runOrdsScript", "objectName=\"ORDS\" objectType=\"SCRIPT\" sourceType=\"STRING\"",
                        "insert into emp values (5, 'ORDS');"));
        lb("update -changelog-file x.xml");
        // Ordered by id, the names show that each script ran exactly once and in change-set order.
        assertEquals("STRING,FILE,URL,APEX,ORDS", value("select listagg(name, ',') within group (order by id) from emp"));
        assertEquals("Staff", value("select comments from all_tab_comments where table_name = 'EMP'"));
        // One action row for each of the six change sets.
        assertEquals(6, count("databasechangelog_actions"));
    }

    @Test
    void aJobIsCreatedReplacedAndRestoredAndAGrantIsRevoked() throws Exception {
        // Logs on once as scott/tiger to this database before the grant to SCOTT is applied.
        DriverManager.getConnection("jdbc:oracle:thin:@" + db, "scott", "tiger").close();
        String job = "BEGIN\n  DBMS_SCHEDULER.create_job(job_name => 'NIGHTLY', job_type => 'PLSQL_BLOCK',\n"
                + "    job_action => 'BEGIN NULL; END;', repeat_interval => 'FREQ=DAILY', enabled => TRUE);\nEND;";
        // The source of j2 drops NIGHTLY if it exists and then re-creates it with WEEKLY. Removing
        // the job's first "BEGIN\n" lets its create_job call and END close j2's own declare block.
        changelog(changeSet("j", "createOracleJob", "objectName=\"NIGHTLY\" objectType=\"JOB\"", job),
                changeSet("j2", "createOracleJob", "objectName=\"NIGHTLY\" objectType=\"JOB\"", "declare jobs number;\n"
                        + "begin\nselect count(1) into jobs from USER_SCHEDULER_JOBS where job_name = 'NIGHTLY';\n"
                        + "if jobs > 0 then\n  dbms_scheduler.drop_job(job_name => 'NIGHTLY');\nend if;\n"
                        + job.replace("BEGIN\n", "").replace("DAILY", "WEEKLY")),
                changeSet("g", "createOracleGrant", "objectName=\"CUSTOMERS\" objectType=\"OBJECT_GRANT\"",
                        "GRANT SELECT ON \"CUSTOMERS\" TO \"SCOTT\""));
        // CUSTOMERS is created in the same run, before the update that grants on it.
        run("create table customers (id number);\nlb update -changelog-file x.xml");
        assertEquals("FREQ=WEEKLY", value("select repeat_interval from user_scheduler_jobs where job_name = 'NIGHTLY'"));
        assertEquals("SCOTT SELECT", value("select grantee || ' ' || privilege from user_tab_privs_made"));
        // Rolling back the grant and j2 revokes the privilege and restores the DAILY, enabled job.
        lb("rollback-count -changelog-file x.xml -count 2");
        assertEquals(0, count("user_tab_privs_made"));
        assertEquals("FREQ=DAILY TRUE", value("select repeat_interval || ' ' || enabled from user_scheduler_jobs"));
        lb("rollback-count -changelog-file x.xml -count 1");
        // The last rollback removes the job entirely.
        assertEquals(0, count("all_objects where object_type = 'JOB'"));
    }

    @Test
    void changelogSyncSqlPrintsTheLogTableOnceAndChangelogSyncLogsSkippedActionsThatRollbackOnlyRemoves() throws Exception {
        // LONG again makes the logged source very large.
        String pay = "CREATE OR REPLACE FUNCTION pay RETURN NUMBER AS\n--- " + LONG + "\nBEGIN RETURN 1; END;";
        changelog(emp(""), changeSet("f", "createOracleFunction", "objectName=\"PAY\" objectType=\"FUNCTION\"", pay));
        // Both objects exist before the sync. The "/" ends the PL/SQL unit in the typed script.
        run("create table emp (id number primary key);\n" + pay + "\n/");
        // Splitting on the create statement gives two pieces when it occurs exactly once inside
        // the text: "a X b" split on X gives "a " and " b".
        assertEquals(2, lb("changelog-sync-sql -changelog-file x.xml").split("CREATE TABLE \"DATABASECHANGELOG_ACTIONS\"").length);
        lb("changelog-sync -changelog-file x.xml");
        // Both synced change sets are logged with the marker text instead of executed SQL.
        assertEquals(2, count("databasechangelog_actions where to_char(sql) = '--skipped'"));
        // The SXML column keeps the full function text, including LONG.
        assertTrue(value("select sxml from databasechangelog_actions where id = 'f'").contains(LONG));
        lb("rollback-count -changelog-file x.xml -count 2");
        assertEquals(0, count("databasechangelog_actions"));
        // The rollback removed only the action rows: EMP, created outside lb, is still there.
        assertEquals(1, count("user_objects where object_name = 'EMP'"));
    }

    @Test
    void aTriggerWithItsAlterAConstraintWithEnableAndExistingSequencesAndIndexesApply() throws Exception {
        String ku = " xmlns=\"http://xmlns.oracle.com/ku\" version=\"1.0\"><SCHEMA>LB</SCHEMA>";
        // s and s2 are identical, and s3 changes the increment to 5. Likewise i3 moves the index
        // to ID.
        String seq = "<SEQUENCE" + ku + "<NAME>EMP_SEQ</NAME><START_WITH>100</START_WITH><INCREMENT>10</INCREMENT>"
                + "<MINVALUE>1</MINVALUE><MAXVALUE>99999</MAXVALUE></SEQUENCE>";
        String ix = "<INDEX" + ku + "<NAME>EMP_IX</NAME><TABLE_INDEX><ON_TABLE><SCHEMA>LB</SCHEMA><NAME>EMP</NAME>"
                + "</ON_TABLE><COL_LIST><COL_LIST_ITEM><NAME>NAME</NAME></COL_LIST_ITEM></COL_LIST></TABLE_INDEX></INDEX>";
        String s = "objectName=\"EMP_SEQ\" objectType=\"SEQUENCE\"";
        String i = "objectName=\"EMP_IX\" objectType=\"INDEX\"";
        // The trigger source holds two statements separated by "/": the create and its ALTER ...
        // ENABLE.
        changelog(emp(""), changeSet("t", "createOracleTrigger", "objectName=\"EMP_AI\" objectType=\"TRIGGER\"",
                "CREATE OR REPLACE TRIGGER \"LB\".\"EMP_AI\" BEFORE INSERT ON emp FOR EACH ROW\nBEGIN\n  NULL;\nEND;\n/\n"
                + "ALTER TRIGGER \"LB\".\"EMP_AI\" ENABLE"),
                changeSet("c", "createOracleConstraint", "objectName=\"EMP_UK\" objectType=\"CONSTRAINT\"",
                        "ALTER TABLE \"LB\".\"EMP\" ADD CONSTRAINT \"EMP_UK\" UNIQUE (\"NAME\") ENABLE"),
                changeSet("s", "createSxmlObject", s, seq), changeSet("i", "createSxmlObject", i, ix),
                changeSet("s2", "createSxmlObject", s, seq), changeSet("i2", "createSxmlObject", i, ix),
                changeSet("s3", "createSxmlObject", s, seq.replace(">10<", ">5<")),
                changeSet("i3", "createSxmlObject", i, ix.replace(">NAME<", ">ID<")));
        lb("update -changelog-file x.xml");
        // All nine change sets are recorded.
        assertEquals(9, count("databasechangelog"));
        // s2 and i2 match the objects that already exist, so each is logged as having nothing to
        // do.
        assertEquals(2, count("databasechangelog_actions where to_char(sql) = '-- object is the same nothing to do'"));
        // The sequence and the index column each yield one row, so this cross join returns one
        // value, showing that s3 and i3 altered the existing objects.
        assertEquals("5 ID", value("select s.increment_by || ' ' || c.column_name from all_sequences s, all_ind_columns c "
                + "where s.sequence_name = 'EMP_SEQ' and c.index_name = 'EMP_IX'"));
    }
}
