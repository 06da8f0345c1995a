package liquibase.ext.ora.generator;

import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;
import liquibase.ext.ora.statement.AbstractCommonSxmlStatement;
import liquibase.ext.ora.statement.RollbackOracleSxmlStatement;
import liquibase.sql.Sql;
import liquibase.sqlgenerator.SqlGeneratorChain;

/**
 * Generator for the rollback of an SXML object, the twin of RollbackOraclePlSqlGenerator.
 */
public class RollbackOracleSxmlGenerator extends AbstractCommonSxmlGenerator<AbstractCommonSxmlStatement> {

	/**
	 * Set by generateSql just before delegating, because the base class picks its branch by
	 * reading createOrDrop.
	 */
	AbstractCommonSxmlGenerator.ACTIONS act;

    @Override
    public AbstractCommonSxmlGenerator.ACTIONS createOrDrop() {
       return act;
    }

    /**
     * A null or empty source drops the object. Otherwise the object is brought back to the
     * logged SXML.
     */
    @Override
    public Sql[] generateSql(AbstractCommonSxmlStatement stmt, Database database, SqlGeneratorChain sqlGeneratorChain) {
        if ((stmt.getSource() == null) || ("".equals(stmt.getSource()))) {
        	act = ACTIONS.DROP;
        } else {
        	act = ACTIONS.CREATE;
        }
        return super.generateSql(stmt, database, sqlGeneratorChain);
    }

    @Override
    public boolean supports(AbstractCommonSxmlStatement statement, Database database) {
        return database instanceof OracleDatabase && statement instanceof RollbackOracleSxmlStatement;
    }
}
