/*
 * Emits the inline source of a LogOracleSyncStatement on Oracle as one raw SQL statement with a
 * trailing slash terminator removed. It bypasses the metadata generation of the base class.
 */
package liquibase.ext.ora.generator;

import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;
import liquibase.ext.ora.statement.AbstractCommonPlSqlStatement;
import liquibase.ext.ora.statement.LogOracleSyncStatement;
import liquibase.sql.Sql;
import liquibase.sql.UnparsedSql;
import liquibase.sqlgenerator.SqlGeneratorChain;
import liquibase.structure.DatabaseObject;

/**
 * Generator override does ddl for LogOracleSyncStatement
 */
public class LogOracleSyncGenerator extends AbstractCommonPlSqlGenerator<AbstractCommonPlSqlStatement> {

    /**
     * Not consulted, because generateSql is overridden and does not call the base version.
     */
    @Override
    public ACTIONS createOrDrop() {
    	return null;
    }

	@Override
	public Sql[] generateSql(AbstractCommonPlSqlStatement statement, Database database, SqlGeneratorChain sqlGeneratorChain) {

		StringBuilder sql = new StringBuilder();

		// sourceType must be non-null here. Any type other than STRING, compared without regard to
		// case, leaves the builder empty and yields an empty SQL string.
		if ("STRING".equals(statement.getSourceType().toUpperCase())) {

			sql.append(statement.getSource());

		}

		
		String outSql = null;
		
		outSql = sql.toString();
		
		// remove terminator
		if (outSql.endsWith("/\n") || outSql.endsWith("/")) {
			// Example: "BEGIN p; END;\n/\n" loses its final "/\n" and becomes "BEGIN p; END;\n"; a
			// bare trailing "/" is removed by the next line.
			outSql = outSql.replaceAll("/\n$", "");
			outSql = outSql.replaceAll("/$", "");
		}
		return new Sql[] { new UnparsedSql(outSql, new DatabaseObject[0]) };

	}

    @Override
    public boolean supports(AbstractCommonPlSqlStatement statement, Database database) {
        return database instanceof OracleDatabase && statement instanceof LogOracleSyncStatement;
    }

	
    
}
