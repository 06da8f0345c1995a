package liquibase.ext.ora.generator;

import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;
import liquibase.ext.ora.statement.AbstractCommonPlSqlStatement;
import liquibase.ext.ora.statement.RunOrdsScriptStatement;

/**
 * Emits a RunOrdsScriptStatement script the way RunApexScriptGenerator emits an APEX one.
 */
public class RunOrdsScriptGenerator extends RunApexScriptGenerator {

	@Override
	public boolean supports(AbstractCommonPlSqlStatement statement, Database database) {
		return database instanceof OracleDatabase && statement instanceof RunOrdsScriptStatement;
	}
}
