package liquibase.ext.ora.statement;

/**
 * Writes one row of the action log.
 */
public class LogOracleActionStatement extends liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlStatement {
}
