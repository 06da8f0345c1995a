package liquibase.ext.ora.change;

import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlStatement;
import liquibase.ext.ora.runoraclescript.RunOracleScriptChange;
import liquibase.ext.ora.statement.RunInternalScriptStatement;

/**
 * Runs a script of the action log (trigger, key, data migration) as it is. Built in code only.
 */
@DatabaseChange(name = "runInternalScript", description = "Run an action log script", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class RunInternalScriptChange extends RunOracleScriptChange {

    @Override
    protected AbstractCommonPlSqlStatement createStatement() {
        return new RunInternalScriptStatement();
    }
}
