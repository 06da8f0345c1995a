package liquibase.ext.ora.statement;

/**
 * Rolls an SXML object back to its logged state, or drops it when there is none.
 */
public class RollbackOracleSxmlStatement extends liquibase.ext.ora.abstractsxmlobject.AbstractCommonSxmlStatement {
}
