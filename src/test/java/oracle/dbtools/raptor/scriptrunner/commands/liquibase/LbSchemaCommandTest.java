/*
 * Tests the lb jobs that read a schema: diff, diff-changelog, generate-changelog, snapshot, data,
 * db-doc and drop-all. Before each test, SCHEMA is typed into the test's database, and a second
 * database named db plus "_other" is built directly over JDBC with a DEPT whose NAME is
 * varchar2(20), nullable and not unique, an extra table OLD, and no EMP, view or sequence.
 * reference carries the options that point a job at that second database. Each test checks the
 * printed messages, the files written in cwd, or dictionary counts.
 */
package oracle.dbtools.raptor.scriptrunner.commands.liquibase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The lb jobs that snapshot the schema, typed as a user would on a schema built with SQL, each test on its own
 * stand-in database; the reference database {@code <test>_other} holds a schema that differs.
 */
class LbSchemaCommandTest extends LbJobsBase {
    /**
     * Run as typed lines: DEPT.NAME is varchar2(30), not null and unique, and one DEPT row and one
     * EMP row are committed so that the data and rebuild checks have rows to find.
     */
    static final String SCHEMA = """
            create table DEPT (ID number(10) constraint DEPT_PK primary key, NAME varchar2(30) not null constraint DEPT_NAME_UK unique);
            create table EMP (ID number(10) constraint EMP_PK primary key, NAME varchar2(40), DEPT_ID number(10) constraint EMP_DEPT_FK references DEPT (ID));
            create index EMP_NAME_IX on EMP (NAME);
            create view EMP_V as select e.NAME, d.NAME DNAME from EMP e join DEPT d on d.ID = e.DEPT_ID;
            create sequence EMP_SEQ start with 100;
            insert into DEPT values (10, 'SALES');
            insert into EMP values (1, 'ANN', 10);
            commit;
            """;
    String reference;

    @BeforeEach
    void schemas() throws Exception {
        run(SCHEMA);
        // A direct JDBC connection, so the cli stays connected to db while the reference schema is
        // built.
        try (Connection c = DriverManager.getConnection("jdbc:oracle:thin:@" + db + "_other", "lb", "lb");
                Statement s = c.createStatement()) {
            s.execute("create table DEPT (ID number(10) constraint DEPT_PK primary key, NAME varchar2(20))");
            s.execute("create table OLD (X number)");
        }
        // Starts with a space so it can follow a command name directly. The password comes last,
        // so replaceFirst("lb$", "wrong") changes only the reference password.
        reference = " -reference-url jdbc:oracle:thin:@" + db + "_other -reference-username lb -reference-password lb";
    }

    @Test
    void diffReportsWhatDiffers() throws Exception {
        // Limited to tables and to EMP, the report names only the missing EMP, with neither OLD
        // nor any column change.
        assertTrue(lb("diff" + reference + " -diff-types tables -include-objects EMP -output-file d.txt").contains("Output written to d.txt"));
        String diff = read("d.txt");
        assertTrue(diff.contains("Missing Table(s): \n     EMP\n") && !diff.contains("OLD") && !diff.contains("Missing Column(s)"), diff);
        // Without filters, the report is printed and shows the missing EMP, the unexpected OLD,
        // the narrowed NAME type and the missing foreign key.
        diff = lb("diff" + reference);
        assertTrue(diff.contains("Missing Table(s): \n     EMP\n") && diff.contains("Unexpected Table(s): \n     OLD\n")
                && diff.contains("type changed from 'VARCHAR(30 BYTE)' to 'VARCHAR(20 BYTE)'")
                && diff.contains("Missing Foreign Key(s): \n     EMP_DEPT_FK(EMP[DEPT_ID] -> DEPT[ID])"), diff);
        assertTrue(lb("diff" + reference + " -include-objects EMP -exclude-objects DEPT").contains("include-objects and exclude-objects cannot be used together."));
        // The wrong reference password surfaces as the database's logon error in the printed
        // output.
        assertTrue(lb("diff" + reference.replaceFirst("lb$", "wrong")).contains("ORA-01017: invalid username/password; logon denied"));
    }

    @Test
    void diffChangelogBringsTheReferenceSchemaInLine() throws Exception {
        // Writes changes that turn the reference schema into this one, limited to tables, columns
        // and views, with EMP_V excluded.
        assertTrue(lb("diff-changelog" + reference + " -diff-types tables,columns,views -exclude-objects EMP_V -output-file dc.xml")
                .contains("Output written to dc.xml"));
        // Switches the cli, and with it value and count, to the reference database so that the
        // update is applied there.
        cli.connect("lb/lb@" + db + "_other");
        assertTrue(lb("update -changelog-file dc.xml").contains("Operation completed successfully."));
        assertEquals(1, count("user_objects where object_name = 'EMP'"));
        // OLD is gone and EMP_V was never created, because the view was excluded.
        assertEquals(0, count("user_objects where object_name in ('EMP_V', 'OLD')"));
        // NAME has been widened back to 30 and made not null.
        assertEquals(1, count("all_tab_cols where table_name = 'DEPT' and column_name = 'NAME' and nullable = 'N' and data_length = 30"));
    }

    @Test
    void generateChangelogRebuildsTheSchemaInAnEmptyOne() throws Exception {
        // Only DEPT's table is written, so EMP appears nowhere in dept.xml.
        assertTrue(lb("generate-changelog -changelog-file dept.xml -diff-types tables -include-objects DEPT").contains("Changelog written to dept.xml"));
        String dept = read("dept.xml");
        assertTrue(dept.contains("tableName=\"DEPT\"") && !dept.contains("EMP"), dept);
        lb("generate-changelog -changelog-file all.xml");
        cli.connect("lb/lb@" + db + "_empty");
        lb("update -changelog-file all.xml");
        // generated after an update, it leaves out the action log that the update made
        lb("generate-changelog -changelog-file again.xml");
        // A third database is built from the changelog generated after the update, which shows
        // that again.xml alone recreates the schema.
        cli.connect("lb/lb@" + db + "_again");
        assertTrue(lb("update -changelog-file again.xml").contains("Operation completed successfully."));
        assertEquals(3, count("user_objects where object_name in ('EMP', 'EMP_V', 'EMP_SEQ')"));
        // DEPT_NAME_UK counts here as the index behind the unique constraint.
        assertEquals(2, count("all_indexes where index_name in ('EMP_NAME_IX', 'DEPT_NAME_UK')"));
        assertEquals(3, count("all_constraints where constraint_name in ('EMP_PK', 'DEPT_NAME_UK', 'EMP_DEPT_FK')"));
        // One joined row proves that the ANN and SALES rows were carried over as well.
        assertEquals(1, count("emp join dept on dept.id = emp.dept_id"));
    }

    @Test
    void snapshotWritesJsonYamlOrText() throws Exception {
        // JSON goes to a file, while YAML and text are printed.
        assertTrue(lb("snapshot -snapshot-format json -output-file s.json").contains("Output written to s.json"));
        assertTrue(read("s.json").contains("\"name\": \"EMP_DEPT_FK\""));
        assertTrue(lb("snapshot -snapshot-format yaml").contains("name: EMP_NAME_IX"));
        String text = lb("snapshot -snapshot-format txt");
        // In the text form, EMP_SEQ is listed on its own line indented by eight spaces.
        assertTrue(text.contains("Database snapshot for jdbc:oracle:thin:@" + db) && text.contains("        EMP_SEQ\n"), text);
    }

    @Test
    void dataWritesTheRowsAsAChangelog() throws Exception {
        // The rows are written as insert changes: the EMP insert and the DEPT name SALES are both
        // checked.
        assertTrue(lb("data -output-file d.xml").contains("Output written to d.xml"));
        String data = read("d.xml");
        assertTrue(data.contains("<insert catalogName=\"LB\" schemaName=\"LB\" tableName=\"EMP\">")
                && data.contains("<column name=\"NAME\" value=\"SALES\"/>"), data);
    }

    @Test
    void dbDocWritesHtmlPages() throws Exception {
        lb("generate-changelog -changelog-file c.xml");
        // db-doc reads the generated changelog and writes HTML pages in which table pages have
        // lower-case names.
        assertTrue(lb("db-doc -changelog-file c.xml -output-directory docs").contains("Database documentation written to docs"));
        assertTrue(Files.exists(cwd.resolve("docs/index.html")) && Files.exists(cwd.resolve("docs/tables/emp.html")));
    }

    @Test
    void dropAllDropsEveryObject() throws Exception {
        lb("drop-all");
        // Nothing is left at all in user_objects.
        assertEquals(0, count("user_objects"));
    }
}
