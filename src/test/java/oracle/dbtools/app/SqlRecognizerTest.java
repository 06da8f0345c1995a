/*
 * Checks what SqlRecognizer finds in a DDL statement: the names of the objects it creates and the
 * objects it refers to. Every case goes through one helper that compares both lists in order and
 * uses the DDL text as the failure message.
 */
package oracle.dbtools.app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

public class SqlRecognizerTest {

    private static void recognizes(String ddl, List<String> names, List<String> references) {
        SqlRecognizer r = new SqlRecognizer(ddl);
        assertEquals(names, r.getObjectNames(), ddl);
        assertEquals(references, r.getReferencedTypes(), ddl);
    }

    @Test
    void theCreatedNameWithoutSchemaAndTheObjectsItReads() {
        // The schema is dropped from the created name but kept in references, and quoted names
        // stay quoted; text in a string literal or after a line comment is ignored, the FROM
        // inside extract(...) is not taken as a table, and an inline view adds the table it reads.
        recognizes("CREATE OR REPLACE FORCE EDITIONABLE VIEW \"HR\".\"V\" (\"A\") AS SELECT extract(year from e.d), 'from x'"
                + " FROM hr.emp e LEFT JOIN dept d ON e.x = d.x, (select * from loc) l -- from c\n ORDER BY 1",
                List.of("\"V\""), List.of("HR.EMP", "DEPT", "LOC"));
        // The table's reference to itself is not listed; only the other table is, written as it
        // appears in the DDL.
        recognizes("CREATE TABLE \"HR\".\"EMP\" (\"ID\" NUMBER, \"D\" NUMBER REFERENCES \"HR\".\"DEPT\" (\"ID\"),"
                + " \"B\" NUMBER REFERENCES \"HR\".\"EMP\" (\"ID\"))", List.of("\"EMP\""), List.of("\"HR\".\"DEPT\""));
        // Unquoted names come back upper-cased, and the trigger's table is followed by each table
        // its body selects from, inserts into or updates, in order of appearance.
        recognizes("create or replace trigger trg before insert or update of x on emp for each row begin"
                + " select max(id) into :new.id from t1; insert into t2 values (1); update t3 set a = 1; end;",
                List.of("TRG"), List.of("EMP", "T1", "T2", "T3"));
    }

    @Test
    void logsGrantsAndConstraintsHaveNoNameOfTheirOwn() {
        recognizes("CREATE MATERIALIZED VIEW LOG ON \"HR\".\"EMP\" WITH ROWID", List.of(), List.of("\"HR\".\"EMP\""));
        // ALTER TABLE creates no named object of its own; it lists the altered table and then the
        // referenced one.
        recognizes("ALTER TABLE \"HR\".\"EMP\" ADD CONSTRAINT \"F\" FOREIGN KEY (\"D\") REFERENCES \"HR\".\"DEPT\" (\"ID\");",
                List.of(), List.of("\"HR\".\"EMP\"", "\"HR\".\"DEPT\""));
        recognizes("GRANT SELECT ON \"HR\".\"EMP\" TO \"SCOTT\"", List.of(), List.of());
        // A null statement gives two empty lists rather than an error.
        recognizes(null, List.of(), List.of());
    }
}
