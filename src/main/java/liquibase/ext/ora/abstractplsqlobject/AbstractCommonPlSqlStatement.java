package liquibase.ext.ora.abstractplsqlobject;

/**
 * The statement of an object created from DDL or PL/SQL text. It extends the statement of the
 * same name in liquibase.ext.ora.statement, so the generators and OracleDatabaseV2 both accept it.
 */
public abstract class AbstractCommonPlSqlStatement extends liquibase.ext.ora.statement.AbstractCommonPlSqlStatement {
}
