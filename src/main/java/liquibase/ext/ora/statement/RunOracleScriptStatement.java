package liquibase.ext.ora.statement;

/**
 * Runs a script on the schema of its owner.
 */
public class RunOracleScriptStatement extends liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlStatement {
}
