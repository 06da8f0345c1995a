package liquibase.ext.ora.rollback;

import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.ext.ora.abstractsxmlobject.AbstractCommonSxmlChange;
import liquibase.ext.ora.abstractsxmlobject.AbstractCommonSxmlStatement;

/**
 * The rollback of an SXML change, built by OracleDatabaseV2 from the change it undoes. A null
 * source asks for the object to be dropped.
 */
@DatabaseChange(name = "rollbackOracleSxml", description = "Roll back an SXML object", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class RollbackOracleSxmlChange extends AbstractCommonSxmlChange {

    public RollbackOracleSxmlChange(AbstractCommonSxmlChange change) {
        setChangeSet(change.getChangeSet());
        setObjectName(change.getObjectName());
        setObjectType(change.getObjectType());
        setOwnerName(change.getOwnerName());
        setSource(change.getSource());
    }

    @Override
    protected AbstractCommonSxmlStatement createStatement() {
        return new RollbackOracleSxmlStatement();
    }
}
