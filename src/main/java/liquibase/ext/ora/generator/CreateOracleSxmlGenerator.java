/*
 * Claims CreateOracleSxmlStatement on an OracleDatabase and fixes the base generator's action to
 * CREATE, unlike RollbackOracleSxmlGenerator, which switches per statement.
 */
package liquibase.ext.ora.generator;

import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;
import liquibase.ext.ora.statement.AbstractCommonSxmlStatement;
import liquibase.ext.ora.statement.CreateOracleSxmlStatement;

/**
 * Generator for createSxmlObject. Creates the object, or alters it to match the document.
 */
public class CreateOracleSxmlGenerator extends AbstractCommonSxmlGenerator<AbstractCommonSxmlStatement> {

    @Override
    public boolean supports(AbstractCommonSxmlStatement statement, Database database) {
        // Rejects CreateInternalSxmlStatement too, since it is a sibling of
        // CreateOracleSxmlStatement rather than a subclass.
        return database instanceof OracleDatabase && statement instanceof CreateOracleSxmlStatement;
    }

    @Override
    public AbstractCommonSxmlGenerator.ACTIONS createOrDrop() {
       return ACTIONS.CREATE;
    }
}
