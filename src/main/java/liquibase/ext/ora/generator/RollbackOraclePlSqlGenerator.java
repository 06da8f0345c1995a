/*
 * Builds rollback SQL for a RollbackOraclePlSqlStatement on Oracle by choosing create or drop from
 * the statement's source and then reusing the base PL/SQL metadata path. generateSql sets act
 * before calling super, which reads it back through createOrDrop, so that order must hold.
 */
package liquibase.ext.ora.generator;

import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;
import liquibase.ext.ora.statement.AbstractCommonPlSqlStatement;
import liquibase.ext.ora.statement.RollbackOraclePlSqlStatement;
import liquibase.sql.Sql;
import liquibase.sqlgenerator.SqlGeneratorChain;

/**
 * Generator override overrides generator class for sql metadata and auto flag.
 */
public class RollbackOraclePlSqlGenerator extends AbstractCommonPlSqlGenerator<AbstractCommonPlSqlStatement> {

	/**
	 * Holds the choice made by the latest generateSql call and stays null until the first call.
	 */
	AbstractCommonPlSqlGenerator.ACTIONS act;
	
    @Override
    public AbstractCommonPlSqlGenerator.ACTIONS createOrDrop() {
       return act; 
    }
	
    @Override
    public Sql[] generateSql(AbstractCommonPlSqlStatement stmt, Database database, SqlGeneratorChain sqlGeneratorChain) {

        if (!(database instanceof OracleDatabase)) {
            return null;
        }
        
        String ddl = stmt.getSource();
         
        // OR REPLACE is always set
        
        stmt.setReplaceIfExists(true);
        
        // determine whether to CREATE or DROP
        
        if ( (ddl == null) || ("".equalsIgnoreCase(ddl)) ) {
        	
        	act = ACTIONS.DROP;
        	
        } else {
        	act = ACTIONS.CREATE;
        }
        
        // The base generateSql reads act through createOrDrop: a null or empty source gives DROP,
        // and anything else gives CREATE with replace enabled.
        return super.generateSql(stmt, database, sqlGeneratorChain);
             
    }

    @Override
    public boolean supports(AbstractCommonPlSqlStatement statement, Database database) {
        return database instanceof OracleDatabase && statement instanceof RollbackOraclePlSqlStatement;
    }

	
    
}
