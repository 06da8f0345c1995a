package liquibase.ext.ora.statement;

/**
 * Base of the statements whose source is DDL, PL/SQL or a script.
 */
public abstract class AbstractCommonPlSqlStatement extends AbstractOracleStatement {
}
