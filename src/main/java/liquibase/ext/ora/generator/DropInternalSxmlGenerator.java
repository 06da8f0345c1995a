/*
 * Handles only DropInternalSxmlStatement on Oracle. By returning DROP from createOrDrop it sends
 * the inherited generateSql down the SXML drop path; validation and the null result for other
 * databases come from the base class.
 */
package liquibase.ext.ora.generator;

import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;
import liquibase.ext.ora.statement.AbstractCommonSxmlStatement;
import liquibase.ext.ora.statement.DropInternalSxmlStatement;

/**
 * Generator for Oracle internal SXML document. Drops the object.
 */
public class DropInternalSxmlGenerator extends AbstractCommonSxmlGenerator<AbstractCommonSxmlStatement> {
	
     @Override
    public boolean supports(AbstractCommonSxmlStatement statement, Database database) {
        return database instanceof OracleDatabase && statement instanceof DropInternalSxmlStatement;
    }
 
    @Override
    public AbstractCommonSxmlGenerator.ACTIONS createOrDrop() {
       return ACTIONS.DROP; 
    }

	
    
}
