package liquibase.ext.ora.rollback;

/**
 * Rolls an SXML object back: a null or empty source drops it, any other source is the state to
 * restore.
 */
public class RollbackOracleSxmlStatement extends liquibase.ext.ora.statement.RollbackOracleSxmlStatement {
}
