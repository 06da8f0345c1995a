/*
 * Checks that each change type the schema generator can write into a changelog, plus four more
 * element names, can be created through the change factory and produces statements that run and
 * roll back on Oracle. For each name it builds the change, gathers its statements and one rollback
 * statement, checks their classes by kind, then checks every statement against both statement base
 * classes and the SQL generator factory.
 */
package liquibase.ext.ora;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import liquibase.change.Change;
import liquibase.change.ChangeFactory;
import liquibase.database.ext.OracleDatabaseV2;
import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlChange;
import liquibase.ext.ora.abstractsxmlobject.AbstractCommonSxmlChange;
import liquibase.ext.ora.oraclestatement.AbstractOracleStatement;
import liquibase.ext.ora.rollback.RollbackOraclePlSqlChange;
import liquibase.ext.ora.rollback.RollbackOracleSxmlChange;
import liquibase.sqlgenerator.SqlGeneratorFactory;
import liquibase.statement.SqlStatement;
import oracle.dbtools.raptor.liquibase.generator.SchemaGenerator;

public class OracleChangesTest {

    /**
     * Every element the changelog generators write is a registered change whose statement, and
     * the statement of its rollback, is of both the engine's and the generators' class and has a
     * generator on Oracle.
     */
    @Test
    void everyWrittenElementRunsAndRollsBackThroughBothNames() {
        OracleDatabaseV2 db = new OracleDatabaseV2();
        // The generator map's values are the element names; copying them into a new list lets the
        // extra names be appended without changing the map itself.
        List<String> names = new ArrayList<>(SchemaGenerator.ddlChangeTypes.values());
        names.addAll(List.of("createSxmlObject", "runOracleScript", "runApexScript", "runOrdsScript"));
        for (String name : names) {
            Change change = ChangeFactory.getInstance().create(name);
            List<SqlStatement> statements = new ArrayList<>(List.of(change.generateStatements(db)));
            // Changes are split by base class: an SXML change is rolled back through the SXML
            // rollback change, and any other change is cast to the PL/SQL base, so a name of
            // neither kind ends the test with a ClassCastException.
            if (change instanceof AbstractCommonSxmlChange) {
                // Only the first rollback statement is appended; the checks below read index 1 as
                // the rollback, which holds when the change yields a single statement.
                statements.add(new RollbackOracleSxmlChange((AbstractCommonSxmlChange) change).generateStatements(db)[0]);
                assertTrue(statements.get(0) instanceof liquibase.ext.ora.abstractsxmlobject.AbstractCommonSxmlStatement, name);
                assertTrue(statements.get(1) instanceof liquibase.ext.ora.statement.RollbackOracleSxmlStatement, name);
            } else {
                statements.add(new RollbackOraclePlSqlChange((AbstractCommonPlSqlChange) change).generateStatements(db)[0]);
                assertTrue(statements.get(0) instanceof liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlStatement, name);
                assertTrue(statements.get(1) instanceof liquibase.ext.ora.rollback.RollbackOraclePlSqlStatement, name);
            }
            for (SqlStatement statement : statements) {
                // The same simple class name exists in two packages, and a statement must be an
                // instance of both; the element name is the failure message, so a failing element
                // is named in the report.
                assertTrue(statement instanceof AbstractOracleStatement && statement instanceof liquibase.ext.ora.statement.AbstractOracleStatement, name);
                assertTrue(SqlGeneratorFactory.getInstance().supports(statement, db), name);
            }
        }
    }
}
