package liquibase.ext.ora.rollback;

import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlChange;
import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlStatement;

/**
 * The rollback of a PL/SQL-family change, built by OracleDatabaseV2 from the change it undoes. A
 * null source asks for the object to be dropped.
 */
@DatabaseChange(name = "rollbackOraclePlSql", description = "Roll back a PL/SQL object", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class RollbackOraclePlSqlChange extends AbstractCommonPlSqlChange {

    public RollbackOraclePlSqlChange(AbstractCommonPlSqlChange change) {
        setChangeSet(change.getChangeSet());
        setObjectName(change.getObjectName());
        setObjectType(change.getObjectType());
        setOwnerName(change.getOwnerName());
        setSource(change.getSource());
        setSourceType(change.getSourceType());
        setReplaceIfExists(change.getReplaceIfExists());
    }

    @Override
    protected AbstractCommonPlSqlStatement createStatement() {
        return new RollbackOraclePlSqlStatement();
    }
}
