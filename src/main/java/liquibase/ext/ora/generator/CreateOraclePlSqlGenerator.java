/*
 * Claims CreateOraclePlSqlStatement on an OracleDatabase and fixes the base generator's action to
 * CREATE; AbstractCommonPlSqlGenerator produces the SQL itself.
 */
package liquibase.ext.ora.generator;

import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;
import liquibase.ext.ora.statement.AbstractCommonPlSqlStatement;
import liquibase.ext.ora.statement.CreateOraclePlSqlStatement;

/**
 * Generator for the createOracle* changes. Creates the object from its DDL.
 */
public class CreateOraclePlSqlGenerator extends AbstractCommonPlSqlGenerator<AbstractCommonPlSqlStatement> {

    @Override
    public boolean supports(AbstractCommonPlSqlStatement statement, Database database) {
        // The parameter is the base type, so this instanceof test does the narrowing; a log,
        // rollback or script statement fails it.
        return database instanceof OracleDatabase && statement instanceof CreateOraclePlSqlStatement;
    }

    @Override
    public AbstractCommonPlSqlGenerator.ACTIONS createOrDrop() {
       return ACTIONS.CREATE;
    }
}
