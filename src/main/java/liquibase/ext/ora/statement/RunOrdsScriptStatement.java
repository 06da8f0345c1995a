package liquibase.ext.ora.statement;

/**
 * Runs an ORDS export script.
 */
public class RunOrdsScriptStatement extends liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlStatement {
}
