/*
 * Runs the dictionary and script queries that the Liquibase commands need against a JDBC
 * connection. Named SQL texts come from a query XML resource that getXMLQueries loads once on
 * first use and shares with all callers. doesObjectExist and getXmlFromActionsLog bind parameters
 * into those texts and close their own statements and results. runSqlReturnResult instead feeds
 * SQL through the script runner with a fresh context, captures what it prints, and turns runner
 * errors into a DatabaseException or a status message. The Database-based helpers reach the JDBC
 * connection underneath the Liquibase connection through DBUtil.
 */
package oracle.dbtools.raptor.liquibase.util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import liquibase.database.Database;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.DatabaseException;
import liquibase.ext.ora.statement.AbstractOracleStatement;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.liquibase.generator.SchemaGenerator;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.query.QueryXMLSupport;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LbCommand;

public class QueryUtils {
	/**
	 * Cached query set, filled on the first call to getXMLQueries.
	 */
	static QueryXMLSupport s_xml = null;

    public static boolean doesObjectExist(Connection conn, String oName, String oType, String oOwner) {
    	// The query takes three binds in this order: object name, object type and owner.
    	String objectExistsQuery= getXMLQueries().getQuery("objectExistsQuery",conn).getSql();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
			int count = 0;
            stmt= conn.prepareStatement(objectExistsQuery);
            stmt.setString(1, oName);
            // Types that are keys in SchemaGenerator.typeNameTransform are bound under their
            // mapped name; other types are bound as given.
            if (SchemaGenerator.typeNameTransform.containsKey(oType)) {
            	stmt.setString(2, SchemaGenerator.typeNameTransform.get(oType));
            } else {
                stmt.setString(2, oType);
            }
            stmt.setString(3, oOwner);
            rs = stmt.executeQuery();
            // The first column is read as a count. With several rows the last one wins, and no
            // rows leaves 0, which gives false.
            while (rs.next()) {
    			count = rs.getInt(1);
        	}
            
            if (count > 0) {
            	return true;
            }
		} catch (SQLException e) {
        	// A failing query reports the object as absent rather than throwing.
        	return false;
		} finally {
            // Close failures are ignored so they cannot replace the result.
            try {
                if (rs != null) {
                    rs.close();
                }
            }catch (Exception ex) {}
            try {
                if (stmt != null){
                    stmt.close();
                }
            }catch (Exception ex) {}
        }
    	
		return false;
    }


	@SuppressWarnings({ "unused" })
	public static String getSchedulerObjectType(String name, Database database) {
		DBUtil dbUtil = DBUtil.getInstance(((JdbcConnection)database.getConnection()).getUnderlyingConnection());
		HashMap<String, String> binds = new HashMap<String, String>();
		binds.put("OBJECT_NAME", name);
		// Matches by name only, across every owner visible to the connection, and keeps a single
		// row when several objects share the name.
		return dbUtil.executeReturnOneCol("select object_type from all_objects where object_name = :OBJECT_NAME and rownum = 1", binds);
	}

	@SuppressWarnings({ "unused" })
	public static String getXmlFromActionsLog(Connection conn, AbstractOracleStatement statement, Database database) throws SQLException, IOException {
		// replaceAll puts the Liquibase changelog table name into the query text. The three binds
		// are changeset id, author and file.
		String actionLogSxmlQuery = getXMLQueries().getQuery("actionLogSxmlQuery", conn).getSql().replaceAll("%DATABASECHANGELOG%", database.getDatabaseChangeLogTableName());

		Clob sxml;
		StringBuilder sb = new StringBuilder();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.prepareStatement(actionLogSxmlQuery);
            stmt.setString(1, statement.getId());
            stmt.setString(2, statement.getAuthor());
            stmt.setString(3, statement.getFile());
            rs = stmt.executeQuery();
    		// The CLOBs of all rows are joined in row order; no rows gives an empty string.
    		while (rs.next()) 
    		{
    			sxml = rs.getClob(1);
    			
    			// A null CLOB in any row makes the whole result null, even after earlier rows were
    			// appended.
    			if (sxml==null) 
    				return null;
    			sb.append(LiquibaseStringUtils.clobToString(sxml));
    		}
        } 
        finally 
    	{
	    	try {
	    		if (rs != null){
	    			rs.close();
	    		}
	    	} catch (Exception ex) {}
	    	
	    	try {
	    		if (stmt != null){
	    			stmt.close();
	    		}
	    	} catch (Exception ex) {}
    	}
		
		return sb.toString();
	}
	
	
	/**
	 * synchronized so that concurrent first calls load the resource only once.
	 */
	public synchronized static QueryXMLSupport getXMLQueries() {
		if (s_xml == null) {
		      s_xml = QueryXMLSupport.getQueryXMLSupport(new MetaResource(LbCommand.class.getClassLoader(), "oracle/dbtools/raptor/scriptrunner/commands/liquibase/cmQueries.xml"));
		}
		return s_xml;
	}

	@SuppressWarnings({ "unused" })
	public static String runSqlReturnResult(String sql, Connection conn) throws DatabaseException {
		try {
			return runSqlReturnResult(sql,conn,false);
		} catch (DatabaseException e){
			LbUtils.log(e, QueryUtils.class);
			throw e;
		}
	}
	@SuppressWarnings("unused")
	public static String runSqlReturnResult(String sql, Connection conn, boolean scan) throws DatabaseException {

		try {

		    // The captured output bytes are decoded with this encoding.
		    String encoding = ScriptRunnerContext.getOutputEncoding();
			StringReader rdr = new StringReader(sql);
			ScriptExecutor runner = new ScriptExecutor(rdr, conn);
	        // A fresh context per call keeps settings and error state from earlier runs out of
	        // this one.
	        ScriptRunnerContext ctx = new ScriptRunnerContext();
	        ctx.putProperty("script.runner.using.systemout", true);
	        // scan switches variable substitution and scanning on or off together.
	        ctx.setSubstitutionOn(scan);
	        ctx.setScanOn(scan);
	        ctx.setSqlError(4);        
	        ctx.putProperty("sqlplus.error.logging", true);
	        ctx.putProperty("script.runner.exit_int_whenever", 2);
	        ctx.putProperty("script.runner.exit_int_whenever.wassqlcode", true);


	        // Both the base and the current connection point at conn, so the script runs there.
	        ctx.setBaseConnection(conn);
	        ctx.setCurrentConnection(conn);
	       
	        runner.setScriptRunnerContext(ctx);
		    
		    // Runner output goes to an in-memory buffer instead of the console.
		    ByteArrayOutputStream BaS = new ByteArrayOutputStream();
		    BufferedOutputStream BoS = new BufferedOutputStream(BaS);
		    runner.setOut(BoS);
		    runner.run();
		    // Flush before reading BaS; otherwise bytes still held by the buffered stream would be
		    // missing.
		    BoS.flush();
	
		    // For runner errors with a recorded SQL code, codes 2275 and 2443 become the skip
		    // messages below instead of failures. Other codes throw with the captured output, or
		    // with the runner's error message when nothing was printed.
		    if ((Boolean)runner.getScriptRunnerContext().getProperty("sqldev.error") && runner.getScriptRunnerContext().getProperty("sqldev.last.err.sqlcode") != null) {
		    	if ((Integer)runner.getScriptRunnerContext().getProperty("sqldev.last.err.sqlcode") == 2275) {
		    		return "Referential constraint already exists skipping";
		    	} else if ((Integer)runner.getScriptRunnerContext().getProperty("sqldev.last.err.sqlcode") == 2443) {
		    		return "Referential constraint already dropped skipping";
		    	} else if (BaS.toString().length()>0) {
		    		throw new DatabaseException(BaS.toString(encoding).trim());
		    	} else {
		    		throw new DatabaseException((String)runner.getScriptRunnerContext().getProperty("sqldev.last.err.message.forsqlcode"));
			    }
	    	}
	
		    // Any other recorded error type also fails, carrying the printed output.
		    String type = (String)ctx.getProperty("sqldev.last.err.type");
		    if (type!=null) {
		    	throw new DatabaseException(BaS.toString(encoding).trim());
		    }
		    // Carriage returns are removed, and empty output is reported with a fixed success
		    // message.
		    String result = LiquibaseStringUtils.stripCR(BaS.toString(encoding));
		    if (result==null || result.equals("")) {
		    	return "Statement executed successfully";
		    } else {
		    	return result;
		    }

		} catch (UnsupportedEncodingException e) {
			// UnsupportedEncodingException must be caught before IOException, its superclass. Only
			// this case is logged here.
			LbUtils.log(e, QueryUtils.class);
			throw new DatabaseException(e);
		} catch (IOException e) {
			throw new DatabaseException(e);
		}
	}
	@SuppressWarnings({ "unused" })
	public static int updateTable(String sql, Database database) {
		DBUtil dbUtil = DBUtil.getInstance(((JdbcConnection)database.getConnection()).getUnderlyingConnection());
		return dbUtil.executeUpdate(sql, new HashMap<String, Object>());
	}
}
