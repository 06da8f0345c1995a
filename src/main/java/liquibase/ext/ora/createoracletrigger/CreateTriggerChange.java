/*
 * Builds the same CreateOraclePlSqlStatement as the DdlChange classes in OracleChanges, so
 * CreateOraclePlSqlGenerator emits it and rollback stays supported, but it extends
 * AbstractCommonPlSqlChange directly.
 */
package liquibase.ext.ora.createoracletrigger;

import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlChange;
import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlStatement;
import liquibase.ext.ora.statement.CreateOraclePlSqlStatement;

/**
 * createOracleTrigger: creates a trigger from its DDL.
 */
@DatabaseChange(name = "createOracleTrigger", description = "Create a trigger", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class CreateTriggerChange extends AbstractCommonPlSqlChange {

    @Override
    protected AbstractCommonPlSqlStatement createStatement() {
        return new CreateOraclePlSqlStatement();
    }
}
