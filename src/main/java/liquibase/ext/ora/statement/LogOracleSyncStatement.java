package liquibase.ext.ora.statement;

/**
 * Writes the action log row of a change that changelog-sync marks as ran.
 */
public class LogOracleSyncStatement extends liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlStatement {
}
