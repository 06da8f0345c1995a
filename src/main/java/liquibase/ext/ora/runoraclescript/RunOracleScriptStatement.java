package liquibase.ext.ora.runoraclescript;

/**
 * A script run as it is, through the script runner.
 */
public class RunOracleScriptStatement extends liquibase.ext.ora.statement.RunOracleScriptStatement {
}
