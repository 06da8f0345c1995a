/*
 * Base for generators that turn a PL/SQL statement into Oracle SQL through MetadataSqlGenerator. A
 * subclass chooses the path by returning CREATE or DROP from createOrDrop and limits its
 * statements in supports; generateSql then asks the metadata layer for create or drop SQL.
 * validate requires an object name and an owner name, requires a source for Create statements, and
 * for the three Run script statements checks that a STRING, FILE or URL source can be found before
 * any SQL is generated.
 */
package liquibase.ext.ora.generator;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;
import liquibase.exception.UnexpectedLiquibaseException;
import liquibase.exception.ValidationErrors;
import liquibase.ext.ora.statement.AbstractCommonPlSqlStatement;
import liquibase.ext.ora.statement.RunApexScriptStatement;
import liquibase.ext.ora.statement.RunOracleScriptStatement;
import liquibase.ext.ora.statement.RunOrdsScriptStatement;
import liquibase.sql.Sql;
import liquibase.sqlgenerator.SqlGeneratorChain;
import liquibase.sqlgenerator.core.AbstractSqlGenerator;
import liquibase.statement.SqlStatement;

import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.raptor.liquibase.generator.MetadataSqlGenerator;
import oracle.dbtools.raptor.liquibase.util.LbUtils;
import oracle.dbtools.raptor.liquibase.util.LiquibaseFileUtils;

/**
 * Generator for Oracle stored procedures.
 */
public abstract class  AbstractCommonPlSqlGenerator<StatementType extends SqlStatement> extends AbstractSqlGenerator<AbstractCommonPlSqlStatement> {

	/**
	 * With only two values, any createOrDrop result other than CREATE, including null, takes the
	 * drop path in generateSql.
	 */
	protected enum ACTIONS { CREATE, DROP };
    /**
     * Queried by generateSql on each call, so an implementation may return a value set from the
     * current statement just before it delegates here.
     */
    public abstract AbstractCommonPlSqlGenerator.ACTIONS createOrDrop();
    
    /**
     * Returns null for non-Oracle databases. When metadata generation throws, the exception is
     * logged and rethrown as an UnexpectedLiquibaseException.
     */
    @Override
    public Sql[] generateSql(AbstractCommonPlSqlStatement statement, Database database, SqlGeneratorChain sqlGeneratorChain) {

        if (!(database instanceof OracleDatabase)) {
            return null;
        }

        Sql[] sqls = null;

        // CREATE selects the create call; DROP and null both fall to the else branch and produce
        // drop SQL.
        if (ACTIONS.CREATE.equals(createOrDrop())) {
        	
        	try {
        		
				sqls = MetadataSqlGenerator.getCreateSqlPlSql(statement, database);
				
			} catch (Exception e) {
				LbUtils.log("PL/SQL CREATE Generation FAILED", LiquibaseFileUtils.class);
				LbUtils.log(e, LiquibaseFileUtils.class);
				throw new UnexpectedLiquibaseException(e);
			}
        	
        } else {
        	
        	try {
        		
				sqls = MetadataSqlGenerator.getDropSqlPlSql(statement, database);
				
			} catch (Exception e) {
				LbUtils.log("PL/SQL DROP Generation FAILED", LiquibaseFileUtils.class);
				LbUtils.log(e, LiquibaseFileUtils.class);
				throw new UnexpectedLiquibaseException(e);
			}
        	
        }
        
        return sqls;
        
    }

    @Override
    public abstract boolean supports(AbstractCommonPlSqlStatement statement, Database database);

    @Override
    public ValidationErrors validate(AbstractCommonPlSqlStatement statement, Database database,
                                     SqlGeneratorChain sqlGeneratorChain) {
        ValidationErrors validationErrors = new ValidationErrors();
        validationErrors.checkRequiredField("objectName", statement.getObjectName());
        validationErrors.checkRequiredField("ownerName", statement.getOwnerName());
        // The test is on the class name, so any statement class whose simple name begins with
        // Create must carry source, while other statements pass with only object and owner names.
        if(statement instanceof AbstractCommonPlSqlStatement  && statement.getClass().getSimpleName().startsWith("Create")){

        		validationErrors.checkRequiredField("source", statement.getSource());
        		
        } 
        
        // Only the three Run script statements have their sourceType checked here. The value is
        // upper-cased first, so "file" and "FILE" match alike.
        if(statement instanceof RunOracleScriptStatement || statement instanceof RunApexScriptStatement || statement instanceof RunOrdsScriptStatement) {
        	
        	if(statement.getSourceType() != null && "STRING".equals(statement.getSourceType().toUpperCase())) {
                validationErrors.checkRequiredField("source", statement.getSource());
          
        	} else if(statement.getSourceType() != null && "FILE".equals(statement.getSourceType().toUpperCase())) {
        	
        		Path cwd = null;
        		Path path = null;
    			
    			try {
    			  	cwd = Paths.get(FileUtils.getCWD(LbUtils.getContext())).toAbsolutePath();
    			    path = cwd.resolve(statement.getSource());
    			    // The file is read only to prove it exists and is readable relative to the
    			    // working directory. Its content is discarded, and the Run generators'
    			    // getSqlString reads it again.
    			    String content = new String(Files.readAllBytes(path));
    			
    			} catch(Exception e) {
    				// With the debug parameter on, the working directory and the resolved path are
    				// written to the context so that a wrong relative path can be traced.
    				if (LbUtils.getBoolenParameter("debug")) {
    					LbUtils.getContext().write("cwd      - " + cwd + "\n");
    					LbUtils.getContext().write("relative - " + path + "\n");
    					
    					e.printStackTrace();
    				}
    				validationErrors.addError("generateSql unable to find and load file, check paths");
    			}
            
        	} else if(statement.getSourceType() != null && "URL".equals(statement.getSourceType().toUpperCase())) {
        	
        		URL url = null;
        		URI uri = null;
        		URL fileURL = null;
        		
        		// A URL that is not yet a valid URI is rebuilt through the multi-argument URI
        		// constructor, which quotes characters such as spaces in the path. The stream is
        		// opened and closed only to prove the URL is reachable.
        		try {
        			
        			url = new URL(statement.getSource());
        			try {
        				uri = url.toURI();
        			} catch (URISyntaxException e) {
        				uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
        			}
        			fileURL = uri.toURL();
        			BufferedReader in = new BufferedReader(new InputStreamReader(fileURL.openStream()));
        			
        			in.close();
        			
        		} catch(Exception e) {
       				
        			validationErrors.addError("generateSql unable to find and load file, check urls");
        			
        		}
        		
        	} else {
        		// A null sourceType also lands here, giving the message "Invalid source type
        		// :null".
        		validationErrors.addError("Invalid source type :" + statement.getSourceType());
        	} 
        }
        
        // Problems are collected rather than thrown, so a missing name and a source problem come
        // back together in one result.
        return validationErrors;
        
    }

   
}
