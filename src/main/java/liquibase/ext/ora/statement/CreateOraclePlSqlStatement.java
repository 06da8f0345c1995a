package liquibase.ext.ora.statement;

/**
 * Creates an object from its DDL or PL/SQL text (the createOracle* changes).
 */
public class CreateOraclePlSqlStatement extends liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlStatement {
}
