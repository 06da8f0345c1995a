package liquibase.ext.ora.statement;

/**
 * Creates an object from its SXML document, or alters the existing one to match it (createSxmlObject).
 */
public class CreateOracleSxmlStatement extends liquibase.ext.ora.abstractsxmlobject.AbstractCommonSxmlStatement {
}
