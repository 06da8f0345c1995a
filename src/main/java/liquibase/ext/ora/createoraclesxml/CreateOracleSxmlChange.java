package liquibase.ext.ora.createoraclesxml;

import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.ext.ora.abstractsxmlobject.AbstractCommonSxmlChange;
import liquibase.ext.ora.abstractsxmlobject.AbstractCommonSxmlStatement;
import liquibase.ext.ora.statement.CreateOracleSxmlStatement;

/**
 * createSxmlObject: creates the object its SXML document describes, or alters the existing one
 * to match it.
 */
@DatabaseChange(name = "createSxmlObject", description = "Create or alter an object from its SXML document", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class CreateOracleSxmlChange extends AbstractCommonSxmlChange {

    @Override
    protected AbstractCommonSxmlStatement createStatement() {
        return new CreateOracleSxmlStatement();
    }
}
