package liquibase.ext.ora.statement;

/**
 * Base of the statements whose source is an SXML document.
 */
public abstract class AbstractCommonSxmlStatement extends AbstractOracleStatement {
}
