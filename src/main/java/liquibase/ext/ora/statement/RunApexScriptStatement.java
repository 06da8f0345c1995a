package liquibase.ext.ora.statement;

/**
 * Runs an APEX export script.
 */
public class RunApexScriptStatement extends liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlStatement {
}
