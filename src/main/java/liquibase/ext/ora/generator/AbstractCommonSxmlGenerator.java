/*
 * Base for generators that produce Oracle create or drop SQL from an SXML source through
 * MetadataSqlGenerator. A subclass returns CREATE or DROP from createOrDrop and limits its
 * statement types in supports; generateSql then picks the matching metadata call. validate
 * requires object name, owner name and source for every statement, and typeChanges holds a shared
 * table of object type names.
 */
package liquibase.ext.ora.generator;

import java.util.HashMap;

import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;
import liquibase.exception.UnexpectedLiquibaseException;
import liquibase.exception.ValidationErrors;
import liquibase.ext.ora.statement.AbstractCommonSxmlStatement;
import liquibase.sql.Sql;
import liquibase.sqlgenerator.SqlGeneratorChain;
import liquibase.sqlgenerator.core.AbstractSqlGenerator;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.generator.MetadataSqlGenerator;
import oracle.dbtools.raptor.liquibase.util.LbUtils;
import oracle.dbtools.raptor.liquibase.util.LiquibaseFileUtils;

/**
 * Generator for Oracle objects described by SXML documents.
 */
public abstract class  AbstractCommonSxmlGenerator<StatementType extends SqlStatement> extends AbstractSqlGenerator<AbstractCommonSxmlStatement> {

	protected enum ACTIONS { CREATE, DROP };
    public abstract AbstractCommonSxmlGenerator.ACTIONS createOrDrop();
     
    /**
     * Returns null for non-Oracle databases. When SXML generation throws, the exception is logged
     * and rethrown as an UnexpectedLiquibaseException.
     */
    @Override
    public Sql[] generateSql(AbstractCommonSxmlStatement statement, Database database, SqlGeneratorChain sqlGeneratorChain) {
    	
        if (!(database instanceof OracleDatabase)) {
            return null;
        }
        
        Sql[] sqls = null;

        // Any value other than CREATE, including null, selects the drop path.
        if (ACTIONS.CREATE.equals(createOrDrop())) {
        	
        	try {
        		
				sqls = MetadataSqlGenerator.getCreateSqlSxml(statement, database);
				
			} catch (Exception e) {
				LbUtils.log("SXML CREATE Generation FAILED", LiquibaseFileUtils.class);
				LbUtils.log(e, LiquibaseFileUtils.class);
				throw new UnexpectedLiquibaseException(e);
			}
        	
        } else {
        	
        	try {
        		
				sqls = MetadataSqlGenerator.getDropSqlSxml(statement, database);
				
			} catch (Exception e) {
				LbUtils.log("SXML DROP Generation FAILED", LiquibaseFileUtils.class);
				LbUtils.log(e, LiquibaseFileUtils.class);
				throw new UnexpectedLiquibaseException(e);
			}
        	
        }
             
        return sqls;
        
    }

    @Override
    public abstract boolean supports(AbstractCommonSxmlStatement statement, Database database);

    @Override
    public ValidationErrors validate(AbstractCommonSxmlStatement statement, Database database, SqlGeneratorChain sqlGeneratorChain) {
    	
        ValidationErrors validationErrors = new ValidationErrors();
        validationErrors.checkRequiredField("objectName", statement.getObjectName());
        validationErrors.checkRequiredField("ownerName", statement.getOwnerName());
        // Unlike the PL/SQL base, source is required for drop statements as well as for create
        // statements.
        validationErrors.checkRequiredField("source", statement.getSource());
        
        return validationErrors;
    }
   
    /**
     * Maps object type names to their spaced keyword form, for example TYPE_BODY to TYPE BODY and
     * DB_LINK to DATABASE LINK. It is filled once by the initializer block of an anonymous HashMap
     * subclass.
     */
    protected static final HashMap<String, String> typeChanges = new HashMap<String, String>() {
		// Needed because the anonymous subclass inherits Serializable from HashMap.
		private static final long serialVersionUID = 1L;

		{
			put("PACKAGE SPEC", "PACKAGE");
			put("TYPE_SPEC", "TYPE");
			put("TYPE_BODY", "TYPE BODY");
			put("MATERIALIZED_VIEW_LOG", "MATERIALIZED VIEW LOG");
			put("MATERIALIZED_VIEW", "MATERIALIZED VIEW");
			put("DB_LINK", "DATABASE LINK");
	}};
    
}
