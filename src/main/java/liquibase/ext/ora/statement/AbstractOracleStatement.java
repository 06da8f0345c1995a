package liquibase.ext.ora.statement;

/**
 * A statement of the Oracle extension; the fields are those of the OracleDatabaseV2 statement.
 */
public abstract class AbstractOracleStatement extends liquibase.ext.ora.oraclestatement.AbstractOracleStatement {
}
