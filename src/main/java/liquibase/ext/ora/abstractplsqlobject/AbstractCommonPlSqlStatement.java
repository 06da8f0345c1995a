package liquibase.ext.ora.abstractplsqlobject;

/**
 * The statement of an object created from DDL or PL/SQL text. It is the 001 statement of the
 * same name, so the generators and OracleDatabaseV2 both accept it.
 */
public abstract class AbstractCommonPlSqlStatement extends liquibase.ext.ora.statement.AbstractCommonPlSqlStatement {
}
