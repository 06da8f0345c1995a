package liquibase.ext.ora.abstractsxmlobject;

/**
 * The statement of an object described by an SXML document. It is the 001 statement of the same
 * name, so the generators and OracleDatabaseV2 both accept it.
 */
public abstract class AbstractCommonSxmlStatement extends liquibase.ext.ora.statement.AbstractCommonSxmlStatement {
}
