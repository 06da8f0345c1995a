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
import liquibase.ext.ora.statement.AbstractCommonPlSqlStatement;
import liquibase.ext.ora.statement.RunOracleScriptStatement;
import liquibase.sql.Sql;
import liquibase.sql.UnparsedSql;
import liquibase.sqlgenerator.SqlGeneratorChain;
import liquibase.structure.DatabaseObject;

import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.raptor.liquibase.util.LbUtils;

/**
 * Generator for Oracle proprietary script.
 */
public class RunOracleScriptGenerator extends AbstractCommonPlSqlGenerator<AbstractCommonPlSqlStatement> {

    /**
     * Never consulted, since generateSql is overridden without calling the base implementation.
     */
    @Override
    public ACTIONS createOrDrop() {
    	return null;
    }
    
    @Override
	public Sql[] generateSql(AbstractCommonPlSqlStatement statement, Database database, SqlGeneratorChain sqlGeneratorChain) {

    	return new Sql[] { new UnparsedSql(getSqlString(statement), new DatabaseObject[0]) };  	
    	
	}
    
    /**
     * Builds SQL from a STRING, FILE or URL source. sourceType must be non-null, and any other
     * type yields an empty script. A file or URL that cannot be read is logged and thrown as an
     * UnexpectedLiquibaseException.
     */
    public static String getSqlString(AbstractCommonPlSqlStatement statement) {
		
		StringBuilder sql = new StringBuilder();
		
		if ("STRING".equals(statement.getSourceType().toUpperCase())) {
			
			sql.append(statement.getSource());
			
		} else if ("FILE".equals(statement.getSourceType().toUpperCase())) {
			
			String content = "";
			Path cwd = null;
			Path path = null;
			
			// FILE paths resolve against the context's working directory, and the bytes are
			// decoded with the platform default charset.
			try {
				
				cwd = Paths.get(FileUtils.getCWD(LbUtils.getContext())).toAbsolutePath();
				path = cwd.resolve(statement.getSource());
				content = new String(Files.readAllBytes(path));
				
			} catch(Exception e) {
				LbUtils.log(e, LbUtils.class);
				throw new UnexpectedLiquibaseException(e);
			}
			
			sql.append(content);
		
		} else if ("URL".equals(statement.getSourceType().toUpperCase())) {
		
			URL url = null;
			URI uri = null;
			URL fileURL = null;
			
			// A URL that is not yet a valid URI, such as one with spaces, is rebuilt through the URI
			// constructor, which quotes its illegal characters, before it is opened.
			try {
				
				url = new URL(statement.getSource());
				try {
					uri = url.toURI();
				} catch(URISyntaxException e) {
					uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
				}
				fileURL = uri.toURL();
				try (BufferedReader in = new BufferedReader(new InputStreamReader(fileURL.openStream()))) {
					String inputLine;
				
					while ((inputLine = in.readLine()) != null) {
						sql.append(inputLine).append("\n");
					}
				
				}
				
			} catch(Exception e) {
				LbUtils.log(e, LbUtils.class);
				throw new UnexpectedLiquibaseException(e);
			}
			
		}
		
		String outSql = null;
		
		outSql = sql.toString();
		
		// remove terminator
		if (outSql.endsWith("/\n") || outSql.endsWith("/")) {
			// For example "END;\n/\n" becomes "END;\n" and "END;/" becomes "END;".
			outSql = outSql.replaceAll("/\n$", "");
			outSql = outSql.replaceAll("/$", "");
		}
		
		// replace schema.
		
		return LbUtils.processSchema(outSql, statement.getOwnerName());
		
	}
    
    /**
     * Matches only RunOracleScriptStatement on Oracle.
     */
    @Override
    public boolean supports(AbstractCommonPlSqlStatement statement, Database database) {
        return database instanceof OracleDatabase && statement instanceof RunOracleScriptStatement;
    }

	
    
}
