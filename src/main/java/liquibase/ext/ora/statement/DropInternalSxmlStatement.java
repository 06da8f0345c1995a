package liquibase.ext.ora.statement;

/**
 * Drops an object described by an SXML document.
 */
public class DropInternalSxmlStatement extends liquibase.ext.ora.abstractsxmlobject.AbstractCommonSxmlStatement {
}
