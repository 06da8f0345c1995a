package liquibase.ext.ora.statement;

/**
 * Creates or alters an object of the action log from its SXML document.
 */
public class CreateInternalSxmlStatement extends liquibase.ext.ora.abstractsxmlobject.AbstractCommonSxmlStatement {
}
