package liquibase.ext.ora.rollback;

/**
 * Rolls a PL/SQL-family object back: a null or empty source drops it, any other source is the DDL
 * to restore.
 */
public class RollbackOraclePlSqlStatement extends liquibase.ext.ora.statement.RollbackOraclePlSqlStatement {
}
