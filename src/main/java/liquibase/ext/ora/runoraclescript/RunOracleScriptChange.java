package liquibase.ext.ora.runoraclescript;

import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlChange;
import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlStatement;

/**
 * runOracleScript: runs a script given as a string, a file or a URL.
 */
@DatabaseChange(name = "runOracleScript", description = "Run a script", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class RunOracleScriptChange extends AbstractCommonPlSqlChange {

    @Override
    protected AbstractCommonPlSqlStatement createStatement() {
        return new RunOracleScriptStatement();
    }

    /**
     * What a script did cannot be undone from the log.
     */
    @Override
    public boolean supportsRollback(Database database) {
        return false;
    }
}
