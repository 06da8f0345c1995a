/*
 * Handles only CreateInternalSxmlStatement on Oracle. By returning CREATE from createOrDrop it
 * sends the inherited generateSql down the SXML create path; validation and the null result for
 * other databases come from the base class.
 */
package liquibase.ext.ora.generator;

import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;
import liquibase.ext.ora.statement.AbstractCommonSxmlStatement;
import liquibase.ext.ora.statement.CreateInternalSxmlStatement;

/**
 * Generator for Oracle internal SXML document. Creates the object.
 */
public class CreateInternalSxmlGenerator extends AbstractCommonSxmlGenerator<AbstractCommonSxmlStatement> {
	
     @Override
    public boolean supports(AbstractCommonSxmlStatement statement, Database database) {
        return database instanceof OracleDatabase && statement instanceof CreateInternalSxmlStatement;
    }
 
    @Override
    public AbstractCommonSxmlGenerator.ACTIONS createOrDrop() {
       return ACTIONS.CREATE; 
    }

	
    
}
