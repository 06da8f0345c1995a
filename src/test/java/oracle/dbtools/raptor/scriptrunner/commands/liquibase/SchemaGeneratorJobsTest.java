/*
 * Creates a schema of tables, foreign keys, a view, a sequence, an index, PL/SQL units, synonyms
 * and a grant as user LB, then runs the lb command's generate-object and generate-schema and
 * checks the changelog files written to the working directory. It also checks the order in which
 * controller.xml includes those files. It then connects as U3 and runs lb update on those
 * changelogs, counting the objects that appear in U3. Every test relies on the @BeforeEach setup
 * having made LB the current connection and created SCHEMA there.
 */
package oracle.dbtools.raptor.scriptrunner.commands.liquibase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * SchemaGenerator's jobs through the lb command on the stand-in: generate-object and generate-schema on a schema
 * made with SQL (user LB), their changelogs applied by update in other schemas of the same database.
 */
class SchemaGeneratorJobsTest extends LbJobsBase {
    /**
     * EMP_DEPT_FK and the self-referencing EMP_MGR_FK are the two referential constraints the
     * tests count in U3. PL/SQL units end with a "/" line so that run can tell where each block
     * stops.
     */
    static final String SCHEMA = """
            create table DEPT (ID number(4) constraint DEPT_PK primary key, NAME varchar2(30) not null);
            comment on table DEPT is 'Departments';
            comment on column DEPT.NAME is 'Department name';
            create table EMP (ID number(6) constraint EMP_PK primary key, NAME varchar2(40), DEPT_ID number(4) constraint EMP_DEPT_FK references DEPT (ID), MGR_ID number(6) constraint EMP_MGR_FK references EMP (ID));
            create view EMP_V as select e.NAME, d.NAME DNAME from EMP e join DEPT d on d.ID = e.DEPT_ID;
            create sequence EMP_SEQ start with 100;
            create index EMP_NAME_IX on EMP (NAME);
            create procedure RAISE_PAY(p number) as
            begin
              update EMP set NAME = NAME where ID = p;
            end;
            /
            create package EMP_PKG as
              procedure hire(p_name varchar2);
            end;
            /
            create package body EMP_PKG as
              procedure hire(p_name varchar2) is
              begin
                insert into EMP (ID, NAME) values (EMP_SEQ.nextval, p_name);
              end;
            end;
            /
            create trigger EMP_TRG before insert on EMP for each row
            begin
              :new.NAME := upper(:new.NAME);
            end;
            /
            create synonym STAFF for EMP;
            create public synonym EVERYONE for EMP;
            grant select on EMP to U2;
            """;

    @BeforeEach
    void schema() throws Exception {
        // U2 is connected first and LB last, so the script below and the later lb calls run as LB.
        cli.connect("u2/u2@" + db);
        cli.connect("lb/lb@" + db);
        run(SCHEMA);
    }

    /**
     * A from-and-where fragment for count. EMP_PKG has one row per package spec and one per
     * package body, so a full rebuild gives 10 rows for these 9 names.
     */
    private static final String OBJECTS = "user_objects where object_name in ('DEPT', 'EMP', 'EMP_V', 'EMP_SEQ', "
            + "'EMP_NAME_IX', 'RAISE_PAY', 'EMP_PKG', 'EMP_TRG', 'STAFF')";

    @Test
    void generateObjectWritesAChangelogThatUpdateAppliesInAnotherSchema() throws Exception {
        String[][] objects = { { "table", "DEPT" }, { "table", "EMP" }, { "view", "EMP_V" }, { "sequence", "EMP_SEQ" },
                { "index", "EMP_NAME_IX" }, { "procedure", "RAISE_PAY" }, { "package", "EMP_PKG" }, { "trigger", "EMP_TRG" },
                { "synonym", "STAFF" } };
        for (String[] o : objects) {
            // The expected file is the lower-cased name, "_", then the type, with package written
            // as package_spec. For example, EMP_PKG/package gives emp_pkg_package_spec.xml. The
            // second argument names the object in a failure message.
            assertTrue(lb("generate-object -object-type " + o[0] + " -object-name " + o[1]).contains("Changelog created: "
                    + o[1].toLowerCase() + "_" + o[0].replace("package", "package_spec") + ".xml"), o[1]);
        }
        assertTrue(read("emp_pkg_package_spec.xml").contains("<n0:createOraclePackageSpec objectName=\"EMP_PKG\""));
        // An object that does not exist gives the LB_NO_OBJECT message instead of a changelog.
        assertTrue(lb("generate-object -object-type table -object-name NOPE").contains(Messages.getString("LB_NO_OBJECT")));
        // The updates run as U3, in array order. DEPT must come before EMP for EMP_DEPT_FK, and
        // both tables must exist before EMP_V and STAFF.
        cli.connect("u3/u3@" + db);
        for (String[] o : objects) {
            String file = o[1].toLowerCase() + "_" + o[0].replace("package", "package_spec") + ".xml";
            assertTrue(lb("update -changelog-file " + file).contains("Operation completed successfully."), file);
        }
        // Nine names, and only the package spec was generated and applied, so EMP_PKG counts once.
        assertEquals(9, count(OBJECTS));
        assertEquals(2, count("all_constraints where owner = 'U3' and constraint_type = 'R'"));
    }

    @Test
    void generateSchemaWritesEachObjectInDependencyOrderAndUpdateRebuildsThem() throws Exception {
        // A disabled scheduler program on RAISE_PAY, so that generate-schema also writes a job
        // changelog.
        run("begin\ndbms_scheduler.create_program(program_name => 'PAY_PRG', program_type => 'STORED_PROCEDURE', "
                + "program_action => 'RAISE_PAY', enabled => FALSE);\nend;\n/");
        assertTrue(lb("generate-schema -sql -grants -synonyms").contains("Export grants\t\ttrue"));
        // Foreign keys come last in emp_refs.xml, after both tables and the self-referencing EMP
        // exist. Job files are left out here and checked by content below.
        assertEquals(List.of("emp_seq_sequence.xml", "dept_table.xml", "emp_table.xml", "dept_comments.xml",
                "emp_v_view.xml", "raise_pay_procedure.xml", "emp_pkg_package_spec.xml", "staff_synonym.xml",
                "emp_name_ix_index.xml", "emp_trg_trigger.xml", "emp_pkg_package_body.xml", "everyone_public_synonym.xml",
                "object_grant0.xml", "emp_refs.xml"), includes().stream().filter(f -> !f.startsWith("job")).toList());
        String job = read(includes().stream().filter(f -> f.startsWith("job")).findFirst().get());
        // Splitting on create_program gives 2 pieces only when that call occurs exactly once.
        assertTrue(job.contains("dbms_scheduler.drop_program(") && job.split("create_program").length == 2, job);
        assertFalse(read("emp_table.xml").contains("FOREIGN_KEY"));
        // The .sql companions exist because -sql was passed.
        assertTrue(read("emp_refs.sql").contains("ALTER TABLE \"LB\".\"EMP\" ADD CONSTRAINT \"EMP_MGR_FK\" FOREIGN KEY"));
        assertTrue(read("dept_table.sql").startsWith("CREATE TABLE \"LB\".\"DEPT\""));
        assertTrue(read("object_grant0.xml").contains("GRANT SELECT ON \"LB\".\"EMP\" TO \"U2\";"));
        cli.connect("u3/u3@" + db);
        assertTrue(lb("update -changelog-file controller.xml").contains("Operation completed successfully."));
        // 10 = the nine names plus the EMP_PKG package body, which is now applied too.
        assertEquals(10, count(OBJECTS));
        assertEquals(2, count("all_constraints where owner = 'U3' and constraint_type = 'R'"));
        assertEquals(1, count("all_col_comments where owner = 'U3' and comments = 'Department name'"));
        // The public synonym EVERYONE is recreated pointing at U3's EMP.
        assertEquals(1, count("all_synonyms where owner = 'PUBLIC' and table_owner = 'U3'"));
        assertEquals(1, count("user_scheduler_programs where program_name = 'PAY_PRG'"));
    }

    @Test
    void generateSchemaOptionsChangeWhatIsWritten() throws Exception {
        // -split puts each file in a folder named for its type. -filter EMP% drops DEPT, its
        // comments, RAISE_PAY, STAFF, EVERYONE and the grant, but emp_refs.xml stays.
        lb("generate-schema -split -filter EMP% -fail-on-error -replace -runonchange -runalways -contexts dev -labels v1");
        assertEquals(List.of("sequence/emp_seq_sequence.xml", "table/emp_table.xml", "view/emp_v_view.xml",
                "package_spec/emp_pkg_package_spec.xml", "index/emp_name_ix_index.xml", "trigger/emp_trg_trigger.xml",
                "package_body/emp_pkg_package_body.xml", "ref_constraint/emp_refs.xml"), includes());
        String emp = read("table/emp_table.xml");
        assertTrue(emp.contains("failOnError=\"true\" context=\"dev\" labels=\"v1\" runOnChange=\"true\" runAlways=\"true\"")
                && emp.contains("replaceIfExists=\"true\""), emp);
        // Without -sql, no .sql file is written next to the XML.
        assertFalse(Files.exists(cwd.resolve("table/emp_table.sql")));
    }

    @Test
    void legacySyntaxGeneratesAnObject() throws Exception {
        // The older option names -type and -name still produce the same file name.
        assertTrue(lb("genobject -type table -name EMP").contains("Changelog created: emp_table.xml"));
    }

    /** The files controller.xml includes, in order. */
    private List<String> includes() throws Exception {
        // Captures the file attribute of each include element, in document order.
        return Pattern.compile("<include file=\"([^\"]+)\"/>").matcher(read("controller.xml")).results()
                .map(m -> m.group(1)).toList();
    }
}
