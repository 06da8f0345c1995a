package liquibase.ext.ora.statement;

/**
 * Rolls a PL/SQL-family object back to its logged DDL, or drops it when there is none.
 */
public class RollbackOraclePlSqlStatement extends liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlStatement {
}
