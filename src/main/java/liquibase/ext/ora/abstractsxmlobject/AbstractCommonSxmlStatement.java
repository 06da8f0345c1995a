package liquibase.ext.ora.abstractsxmlobject;

/**
 * The statement of an object described by an SXML document. It extends the statement of the
 * same name in liquibase.ext.ora.statement, so the generators and OracleDatabaseV2 both accept it.
 */
public abstract class AbstractCommonSxmlStatement extends liquibase.ext.ora.statement.AbstractCommonSxmlStatement {
}
