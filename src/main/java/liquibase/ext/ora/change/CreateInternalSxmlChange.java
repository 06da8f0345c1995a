package liquibase.ext.ora.change;

import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.ext.ora.abstractsxmlobject.AbstractCommonSxmlStatement;
import liquibase.ext.ora.createoraclesxml.CreateOracleSxmlChange;
import liquibase.ext.ora.statement.CreateInternalSxmlStatement;

/**
 * Creates or alters an object of the action log (table, view) from its SXML document. Built in
 * code only.
 */
@DatabaseChange(name = "createInternalSxml", description = "Create or alter an action log object", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class CreateInternalSxmlChange extends CreateOracleSxmlChange {

    @Override
    protected AbstractCommonSxmlStatement createStatement() {
        return new CreateInternalSxmlStatement();
    }
}
