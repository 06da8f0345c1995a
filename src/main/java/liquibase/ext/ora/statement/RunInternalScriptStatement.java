package liquibase.ext.ora.statement;

/**
 * Runs a script of the action log as it is.
 */
public class RunInternalScriptStatement extends liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlStatement {
}
