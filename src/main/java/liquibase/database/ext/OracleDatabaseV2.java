/*
 * Extends the Oracle database support so that the extension's SXML and PL/SQL changes run through
 * a script runner, and each run is recorded as a row in DATABASECHANGELOG_ACTIONS. The row holds
 * the executed SQL and the object's SXML as it was before the change. executeStatements reads an
 * object's current SXML and hands it to executeWithActionLogging. That method runs each statement
 * and then inserts a log row, or deletes the newest one for rollback statements.
 * executeRollbackStatements reads the logged text back to restore, drop or revoke.
 * createUpdateLogTable builds the table, key, trigger and view those log rows rely on, and
 * failures that may continue are gathered in allErrors.
 */
package liquibase.database.ext;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import liquibase.Scope;
import liquibase.change.Change;
import liquibase.changelog.ChangeLogHistoryServiceFactory;
import liquibase.changelog.DatabaseChangeLog;
import liquibase.database.Database;
import liquibase.database.DatabaseConnection;
import liquibase.database.core.OracleDatabase;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.DatabaseException;
import liquibase.exception.LiquibaseException;
import liquibase.executor.Executor;
import liquibase.executor.ExecutorService;
import liquibase.executor.LoggingExecutor;
import liquibase.executor.jvm.JdbcExecutor;
import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlChange;
import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlStatement;
import liquibase.ext.ora.abstractsxmlobject.AbstractCommonSxmlChange;
import liquibase.ext.ora.abstractsxmlobject.AbstractCommonSxmlStatement;
import liquibase.ext.ora.createoraclesxml.CreateOracleSxmlChange;
import liquibase.ext.ora.createoracletrigger.CreateTriggerChange;
import liquibase.ext.ora.generator.Generator;
import liquibase.ext.ora.oraclestatement.AbstractOracleStatement;
import liquibase.ext.ora.rollback.RollbackOraclePlSqlChange;
import liquibase.ext.ora.rollback.RollbackOraclePlSqlStatement;
import liquibase.ext.ora.rollback.RollbackOracleSxmlChange;
import liquibase.ext.ora.rollback.RollbackOracleSxmlStatement;
import liquibase.ext.ora.runoraclescript.RunOracleScriptChange;
import liquibase.ext.ora.runoraclescript.RunOracleScriptStatement;
import liquibase.ext.ora.utils.PrivateUtils;
import liquibase.sql.Sql;
import liquibase.sql.UnparsedSql;
import liquibase.sql.visitor.SqlVisitor;
import liquibase.sqlgenerator.SqlGeneratorFactory;
import liquibase.statement.AbstractSqlStatement;
import liquibase.statement.SqlStatement;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.liquibase.util.LiquibaseStringUtils;
import oracle.dbtools.raptor.query.QueryXMLSupport;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.Messages;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.ProcessFailedException;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LbCommand;
import oracle.dbtools.util.Service;

public class OracleDatabaseV2 extends OracleDatabase  {

    /**
     * Each entry is "logid\nmessage" for a statement that failed but was allowed to continue. The
     * list only grows until resetErrors clears it.
     */
    private final List<String> allErrors = new ArrayList<String>();
    /**
     * When false, the SQL builders strip quoted owner and catalog qualifiers from their output
     * before returning it.
     */
    private boolean includeSchema = true;
    /**
     * Cleared once createUpdateLogTable has built the log objects or has found all seven columns
     * in place, so later calls return at once.
     */
    private Boolean processLogTable = true;
    /**
     * Lazily created DDL generator on the current JDBC connection. Each method that uses it sets
     * it back to null in a finally block, so every call builds a fresh one.
     */
    private Generator gen = null;
    /**
     * SXML for DATABASECHANGELOG_ACTIONS with seven columns: ID, SEQUENCE, SQL, SXML, AUTHOR,
     * FILENAME and DEPLOYMENT_ID. createUpdateLogTable counts exactly these seven to decide that
     * no upgrade is needed. %USER_NAME% is replaced with the default schema by getCreateSqlSxml
     * when the statement has no file.
     */
    private final String LogTableSource = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><TABLE xmlns=\"http://xmlns.oracle.com/ku\" version=\"1.0\">\r\n" + 
    		" <SCHEMA>%USER_NAME%</SCHEMA>\r\n" + 
    		"   <NAME>DATABASECHANGELOG_ACTIONS</NAME>\r\n" + 
    		"   <RELATIONAL_TABLE>\r\n" + 
    		"      <COL_LIST>\r\n" + 
    		"         <COL_LIST_ITEM>\r\n" + 
    		"            <NAME>ID</NAME>\r\n" + 
    		"            <DATATYPE>VARCHAR2</DATATYPE>\r\n" + 
    		"            <LENGTH>255</LENGTH>\r\n" + 
    		"            <NOT_NULL/>\r\n" + 
    		"         </COL_LIST_ITEM>\r\n" + 
    		"         <COL_LIST_ITEM>\r\n" + 
    		"            <NAME>SEQUENCE</NAME>\r\n" + 
    		"            <DATATYPE>NUMBER</DATATYPE>\r\n" + 
    		"            <NOT_NULL/>\r\n" + 
    		"         </COL_LIST_ITEM>\r\n" + 
    		"         <COL_LIST_ITEM>\r\n" + 
    		"            <NAME>SQL</NAME>\r\n" + 
    		"            <DATATYPE>CLOB</DATATYPE>\r\n" + 
    		"         </COL_LIST_ITEM>\r\n" + 
    		"         <COL_LIST_ITEM>\r\n" + 
    		"            <NAME>SXML</NAME>\r\n" + 
    		"            <DATATYPE>CLOB</DATATYPE>\r\n" + 
    		"         </COL_LIST_ITEM>\r\n" + 
    		"         <COL_LIST_ITEM>\r\n" + 
    		"            <NAME>AUTHOR</NAME>\r\n" + 
    		"            <DATATYPE>VARCHAR2</DATATYPE>\r\n" + 
    		"            <LENGTH>255</LENGTH>\r\n" + 
    		"         </COL_LIST_ITEM>\r\n" + 
    		"         <COL_LIST_ITEM>\r\n" + 
    		"            <NAME>FILENAME</NAME>\r\n" + 
    		"            <DATATYPE>VARCHAR2</DATATYPE>\r\n" + 
    		"            <LENGTH>255</LENGTH>\r\n" + 
    		"         </COL_LIST_ITEM>\r\n" + 
    		"         <COL_LIST_ITEM>\r\n" + 
    		"            <NAME>DEPLOYMENT_ID</NAME>\r\n" + 
    		"            <DATATYPE>VARCHAR2</DATATYPE>\r\n" + 
    		"            <LENGTH>10</LENGTH>\r\n" + 
    		"         </COL_LIST_ITEM>\r\n" + 
    		"      </COL_LIST>\r\n" + 
    		"      <PHYSICAL_PROPERTIES>\r\n" + 
    		"         <HEAP_TABLE/>\r\n" + 
    		"      </PHYSICAL_PROPERTIES>\r\n" + 
    		"   </RELATIONAL_TABLE>\r\n" + 
    		"</TABLE>";
    /**
     * Before each insert, sets SEQUENCE to one more than the highest SEQUENCE already logged for
     * the same id, author and filename, or 0 for the first row. For example, with rows 0 and 1
     * present, MAX(sequence + 1) is 2. This gives each repeat action of a change set its own key,
     * and getRollbackAction deletes the highest one.
     */
    private final String LogTriggerSource = "--create log table trigger\n" + 
    		"CREATE OR REPLACE TRIGGER databasechangelog_actions_trg BEFORE\r\n" + 
    		"    INSERT ON databasechangelog_actions\r\n" + 
    		"    FOR EACH ROW\r\n" + 
    		"DECLARE\r\n" + 
    		"    new_seq  NUMBER;\r\n" + 
    		"BEGIN\r\n" + 
    		"    SELECT\r\n" + 
    		"        nvl(MAX(sequence + 1), 0)\r\n" + 
    		"    INTO new_seq\r\n" + 
    		"    FROM\r\n" + 
    		"        databasechangelog_actions\r\n" + 
    		"    WHERE\r\n" + 
    		"            id = :new.id\r\n" + 
    		"        AND author = :new.author\r\n" + 
    		"        AND filename = :new.filename;\r\n" + 
    		"\r\n" + 
    		"    :new.sequence := new_seq;\r\n" + 
    		"END;\n" + 
    		"/\n" + 
    		"-- end trigger\n";
    /**
     * SXML for DATABASECHANGELOG_DETAILS, which left-joins every DATABASECHANGELOG row to its
     * logged actions on id, author and filename. A change set with no logged action still appears,
     * with empty action columns. ORDER BY 1,7 sorts by deployment_id and then dateexecuted.
     */
    private final String LogViewsource = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><VIEW xmlns=\"http://xmlns.oracle.com/ku\" version=\"1.0\">\r\n" + 
    		"   <SCHEMA>%USER_NAME%</SCHEMA>\r\n" + 
    		"   <NAME>DATABASECHANGELOG_DETAILS</NAME>\r\n" + 
    		"   <COL_LIST>\r\n" + 
    		"      <COL_LIST_ITEM>\r\n" + 
    		"         <NAME>DEPLOYMENT_ID</NAME>\r\n" + 
    		"      </COL_LIST_ITEM>\r\n" + 
    		"      <COL_LIST_ITEM>\r\n" + 
    		"         <NAME>ID</NAME>\r\n" + 
    		"      </COL_LIST_ITEM>\r\n" + 
    		"      <COL_LIST_ITEM>\r\n" + 
    		"         <NAME>AUTHOR</NAME>\r\n" + 
    		"      </COL_LIST_ITEM>\r\n" + 
    		"      <COL_LIST_ITEM>\r\n" + 
    		"         <NAME>FILENAME</NAME>\r\n" + 
    		"      </COL_LIST_ITEM>\r\n" + 
    		"      <COL_LIST_ITEM>\r\n" + 
    		"         <NAME>SQL</NAME>\r\n" + 
    		"      </COL_LIST_ITEM>\r\n" + 
    		"      <COL_LIST_ITEM>\r\n" + 
    		"         <NAME>SXML</NAME>\r\n" + 
    		"      </COL_LIST_ITEM>\r\n" + 
    		"      <COL_LIST_ITEM>\r\n" + 
    		"         <NAME>DATEEXECUTED</NAME>\r\n" + 
    		"      </COL_LIST_ITEM>\r\n" + 
    		"      <COL_LIST_ITEM>\r\n" + 
    		"         <NAME>EXECTYPE</NAME>\r\n" + 
    		"      </COL_LIST_ITEM>\r\n" + 
    		"      <COL_LIST_ITEM>\r\n" + 
    		"         <NAME>MD5SUM</NAME>\r\n" + 
    		"      </COL_LIST_ITEM>\r\n" + 
    		"      <COL_LIST_ITEM>\r\n" + 
    		"         <NAME>DESCRIPTION</NAME>\r\n" + 
    		"      </COL_LIST_ITEM>\r\n" + 
    		"      <COL_LIST_ITEM>\r\n" + 
    		"         <NAME>COMMENTS</NAME>\r\n" + 
    		"      </COL_LIST_ITEM>\r\n" + 
    		"      <COL_LIST_ITEM>\r\n" + 
    		"         <NAME>LIQUIBASE</NAME>\r\n" + 
    		"      </COL_LIST_ITEM>\r\n" + 
    		"      <COL_LIST_ITEM>\r\n" + 
    		"         <NAME>CONTEXTS</NAME>\r\n" + 
    		"      </COL_LIST_ITEM>\r\n" + 
    		"      <COL_LIST_ITEM>\r\n" + 
    		"         <NAME>LABELS</NAME>\r\n" + 
    		"      </COL_LIST_ITEM>\r\n" + 
    		"   </COL_LIST>\r\n" + 
    		"   <SUBQUERY>SELECT  da.deployment_id,    da.id,    da.author,    da.filename,  da.sql,     da.sxml,    d.dateexecuted,    d.exectype,    d.md5sum,  d.description,    d.comments,    d.liquibase,    d.contexts,    d.labels \r\n" + 
    		"FROM databasechangelog d  LEFT JOIN databasechangelog_actions da ON d.id = da.id AND d.author = da.author AND d.filename = da.filename ORDER BY   1,7</SUBQUERY>\r\n" + 
    		"</VIEW>";

    /**
     * Run only when the actions table already exists with a column count other than seven. For
     * each actions row whose id matches a DATABASECHANGELOG row, it copies that row's author and
     * filename over the stored ones.
     */
    private final String MergeSql ="MERGE INTO databasechangelog_actions tt\r\n" + 
    		"USING databasechangelog st ON ( tt.id = st.id )\r\n" + 
    		"WHEN MATCHED THEN UPDATE SET tt.author = st.author,\r\n" + 
    		"    tt.filename = st.filename;";
    
    /**
     * The key spans id, author, filename and sequence. Repeat actions of one change set stay
     * distinct only because the trigger gives each of them a new sequence.
     */
    private final String PkSql = "ALTER TABLE databasechangelog_actions ADD PRIMARY KEY (id,author,filename,sequence);";
    
    
    /**
     * The five changes that build the log table, its trigger, the data fix-up, the key and the
     * details view. The constructor fills them, and createUpdateLogTable and createLogView
     * generate and run them.
     */
    final CreateOracleSxmlChange CreateorUpdateLogTableChange = new CreateOracleSxmlChange();
    final CreateTriggerChange CreateorUpdateLogTableTriggerChange = new CreateTriggerChange();
    final RunOracleScriptChange UpdateLogDataChange = new RunOracleScriptChange();
    final RunOracleScriptChange CreatePkChange = new RunOracleScriptChange();
    final CreateOracleSxmlChange CreateorUpdateLogViewChange = new CreateOracleSxmlChange();
        
    
    
    
    public BufferedOutputStream getOutWriter() {
		return m_out;
	}
    
	/**
	 * Clears the list that getAllErrors hands out, because getAllErrors returns this same list and
	 * not a copy.
	 */
	public void resetErrors() {
		allErrors.clear();
	}
    
    
	/**
	 * When set, executeWithActionLogging writes each script-run statement's id line, its SQL, and
	 * its output or error text to this stream. When null, that echo is skipped.
	 */
	public void setOutWriter(BufferedOutputStream out) {
		this.m_out = out;
	}
    
	private BufferedOutputStream m_out = null;
    
	/**
	 * Only configures the five log-object changes. Nothing touches the database until
	 * createUpdateLogTable or createLogView generates SQL from them.
	 */
	public OracleDatabaseV2()  {
		 CreateorUpdateLogTableChange.setSource(LogTableSource);
		 CreateorUpdateLogTableChange.setObjectName("DATABASECHANGELOG_ACTIONS");
		 CreateorUpdateLogTableChange.setObjectType("TABLE");
		 
		 CreateorUpdateLogTableTriggerChange.setSource(LogTriggerSource);
		 CreateorUpdateLogTableTriggerChange.setObjectType("TRIGGER");
		 CreateorUpdateLogTableTriggerChange.setObjectName("DATABASECHANGELOG_ACTIONS_TRG");
		 
		 CreateorUpdateLogViewChange.setSource(LogViewsource);
		 CreateorUpdateLogViewChange.setObjectName("DATABASECHANGELOG_DETAILS");
		 CreateorUpdateLogViewChange.setObjectType("VIEW");
		 
		 UpdateLogDataChange.setSource(MergeSql);
		 UpdateLogDataChange.setSourceType("STRING");
		 
		 CreatePkChange.setSource(PkSql);
		 CreatePkChange.setSourceType("STRING");
		 
        
    }


    /**
     * Shared cache of named queries, loaded from the cmQueries.xml resource with LbCommand's class
     * loader on first use.
     */
    static QueryXMLSupport s_xml = null;

    /**
     * synchronized so that threads calling this concurrently for the first time load the resource
     * once and all see the same instance.
     */
    protected static synchronized QueryXMLSupport getXMLQueries() {
        if (s_xml == null) {
             s_xml = QueryXMLSupport
                     .getQueryXMLSupport(new MetaResource(LbCommand.class.getClassLoader(),
                             "oracle/dbtools/raptor/scriptrunner/commands/liquibase/cmQueries.xml"));
         }
        return s_xml;
     }

	/**
	 * Looks up the type of an object with this exact name in ALL_OBJECTS, with the name bound as
	 * :OBJECT_NAME. Owner is not part of the filter, and rownum = 1 keeps one row when several
	 * schemas have an object of that name. getDropSqlPlSql builds no SQL when the result is null.
	 */
	private String getSchedulerObjectType(String name, Database database) {
		DBUtil dbUtil = DBUtil.getInstance((((JdbcConnection) database.getConnection()).getUnderlyingConnection()));
		HashMap<String, String> binds = new HashMap<String,String>();
		binds.put("OBJECT_NAME", name);
		return dbUtil.executeReturnOneCol("select object_type from all_objects where object_name = :OBJECT_NAME and rownum = 1",binds);
	}

    // Doubles single quotes so a value can sit inside a SQL string literal
    private static String escapeQuotes(String value) {
        // String.valueOf turns a null value into the text "null", so callers embed 'null' instead
        // of failing. For example, O'Neil becomes O''Neil.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Returns the live list, not a copy, so a caller sees later additions and loses its contents
     * when resetErrors runs.
     */
    public List<String> getAllErrors() {
        return allErrors;
    }
    

    /**
     * Produces one UnparsedSql. Views are replaced, existing objects are altered by diffing their
     * database SXML against the desired one, and missing objects are created. Failures are raised
     * as ProcessFailedException.
     */
    public Sql[] getCreateSqlSxml(AbstractOracleStatement stmt) throws ProcessFailedException {
        try {
            String sql = null;
            String oName = stmt.getObjectName();
            String oType = stmt.getObjectType();
            String sxml = stmt.getSource();
            // A statement without an owner falls back to the connection's default schema. The same
            // name is the qualifier stripped further down.
            String schema = stmt.getOwnerName();

            if (schema == null) {
                schema = getDefaultSchemaName();
            }


            boolean includeSchema = this.includeSchema();
            // A statement with no file has %USER_NAME% in its source replaced with the default
            // schema, both in the statement and in the local sxml copy used below. Its owner is
            // set to match.
            if (stmt.getFile() == null) {
                stmt.setObjectOwner(this.getDefaultSchemaName());
                stmt.setSource(stmt.getSource().replaceAll("%USER_NAME%", this.getDefaultSchemaName()));
                sxml = sxml.replaceAll("%USER_NAME%", this.getDefaultSchemaName());
            }

            if (oType.equalsIgnoreCase("VIEW")) {
                //views are ALWAYS replaced
                sql = getDdlFromSXML(sxml, stmt);
            } else {


                // For other types, an existing object is diffed with the database's SXML as the
                // source and the desired SXML as the target, which gives the statements that bring
                // it to the desired form. A missing object is created from the SXML alone.
                if (this.doesObjectExist(oName, oType)) {
                    String dbTableSxml = getXMLFromDb(stmt);
                    sql = getAlterDdlDFromSXML(dbTableSxml, sxml, stmt);
                } else {
                    // Not in database, just add with SXML
                    sql = getDdlFromSXML(sxml, stmt);
                }
            }
            // Null or blank output from the generator is turned into the no-op comment below, so
            // the caller still gets one statement.
            if (sql == null) {
                sql = "";
            }
            // Removes quoted qualifiers by regex, e.g. "HR"."T" becomes "T" when the schema is HR.
            if (!includeSchema) {
                sql = sql.replaceAll("\"" + schema + "\".", "");
                sql = sql.replaceAll("\"" + this.getDefaultCatalogName() + "\".", "");
            }

            if (sql.trim().equalsIgnoreCase("")) {
                sql = "-- object is the same nothing to do";
            }
            // Every ";;" anywhere in the text is collapsed to ";", not just a trailing one.
            if (sql.endsWith(";;")) {
                sql = sql.replace(";;", ";");
            }
            return new Sql[]{new UnparsedSql(sql.trim())};

        } catch (Exception e) {        	
            // ProcessFailedException passes through unchanged. Anything else is wrapped with the
            // name at index 1 of the current thread's stack trace, the frame for this method.
            if (e instanceof ProcessFailedException) throw (ProcessFailedException) e;
            throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
        }
    }
    
    /**
     * Returns the index of the n-th occurrence of c, or -1 when n is not positive or c occurs
     * fewer than n times. For a"b"c"d"e with n = 4, pos moves 1, 3, 5, 7, and the result is 7.
     */
    private int nthOccurrence(String str, char c, int n) {
        if(n <=0)
        	return -1;
    	int pos = str.indexOf(c, 0);
            while (n-- > 1 && pos != -1)
                pos = str.indexOf(c, pos+1);
            return pos;
        }

    /**
     * Reverts to the SXML in the actions log when there is one. Otherwise the object is dropped.
     * Failures are raised as ProcessFailedException.
     */
    public Sql[] getDropSqlSxml(AbstractOracleStatement statement) throws  ProcessFailedException {
        String oldSxml = null;
        String outSql = null;
        StringBuilder sql = new StringBuilder();   
        try {
            String oType = statement.getObjectType();
            String sxml = statement.getSource();
            // The logged SXML is the object's state before this change, so a diff from the current
            // source to it gives the DDL that undoes the change. An empty string from the log
            // counts as nothing logged.
            oldSxml = getXmlFromActionsLog(statement);
            if ((oldSxml != null) && (!oldSxml.equals(""))) {
                sql.append(getAlterDdlDFromSXML(sxml, oldSxml, statement));
            } else {
            	// A materialized view log is dropped by turning its generated CREATE DDL into DROP
            	// and cutting it after the fourth double quote, the end of the quoted owner and
            	// table name. For example, DROP MATERIALIZED VIEW LOG ON "HR"."T" ( ... ) becomes
            	// DROP MATERIALIZED VIEW LOG ON "HR"."T". With fewer than four quotes, loc is -1
            	// and the text becomes empty.
            	if (oType.equals("MATERIALIZED_VIEW_LOG")) {        		
            		String create = null;
            		create = getDdlFromSXML(sxml, statement);           
        		 	String drop = create.replace("CREATE", "DROP");
        		 	//strip everything after the 4th occurrence of '"'
        		 	int loc = nthOccurrence(drop,'"', 4);
         	        drop = drop.substring(0,loc+1);
        		 	sql.append(drop);
        		
            	 } else {
            		 sql.append("DROP ");
            		// When the type has an entry in Generator.typeChanges, that entry is written
            		// after DROP instead of the type name itself.
            		if (Generator.typeChanges.containsKey(statement.getObjectType())) {
            			sql.append(Generator.typeChanges.get(statement.getObjectType()) + " ");            			
            		} else {
            			sql.append(statement.getObjectType() + " ");
            		}
            		sql.append("\"" + statement.getObjectName() + "\"");
            		// TABLE drops get CASCADE CONSTRAINTS, so foreign keys in other tables that
            		// refer to the table do not block the drop.
            		if (statement.getObjectType().equals("TABLE")) {
            			sql.append(" CASCADE CONSTRAINTS");
            		}
            	}
            }
            	
            // Only the owner qualifier is stripped here. Unlike the create path, this one does not
            // strip the catalog.
            if (!this.includeSchema()) {
                outSql = sql.toString().replaceAll("\"" + statement.getOwnerName() + "\".", "");
            } else {
                outSql = sql.toString();
            }
            return new Sql[]{new UnparsedSql(outSql)};

        } catch (Exception e) {        	
            if (e instanceof ProcessFailedException) throw (ProcessFailedException) e;
            throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
        }


    }


    /**
     * Prefixes CREATE, plus OR REPLACE when requested, unless the type is a GRANT or JOB or the
     * first 15 characters already contain CREATE or ALTER. For other types the source must be at
     * least 15 characters long, or substring throws. For example, "PROCEDURE p AS ..." becomes
     * "CREATE OR REPLACE PROCEDURE p AS ...".
     */
    public Sql[] getCreateSqlPlSql(AbstractOracleStatement statement) {
        String outSql = null;
        StringBuilder sql = new StringBuilder();
        
        // The type test here is case-sensitive. Only the first 15 upper-cased characters are
        // searched, so "create or replace ..." or "ALTER TABLE ..." is kept as written, while a
        // CREATE further into the text does not count.
        if ((!statement.getObjectType().matches("(OBJECT_)?GRANT")) && (!statement.getObjectType().equals("JOB")) 
        		&& (!statement.getSource().toUpperCase().substring(0,15).contains("CREATE")) && (!statement.getSource().toUpperCase().substring(0,15).contains("ALTER")))  {
        	sql.append("CREATE ");	
        	if ((statement.getReplaceIfExists() != null) && statement.getReplaceIfExists()) {
                    sql.append("OR REPLACE ");
                }
            }
        	// The source is appended in every case; only the prefix depends on the test above.
        	sql.append(statement.getSource());	
            // Uses plain replace, not a regex, so the schema name is inserted exactly as returned.
            sql = new StringBuilder(sql.toString().replace("%USER_NAME%", this.getDefaultSchemaName()));

        if (!this.includeSchema()) {
            outSql = sql.toString().replaceAll("\"" + statement.getOwnerName() + "\".", "");
            outSql = outSql.replaceAll("\"" + this.getDefaultCatalogName() + "\".", "");
        } else {
            outSql = sql.toString();
        }
        // A blank result becomes a comment so the caller still receives one statement.
        if ((outSql== null) || (outSql.trim().equals(""))) {
            return new Sql[]{new UnparsedSql("-- object is the same nothing to do")};
        }
        return new Sql[]{new UnparsedSql(outSql)};
    }

    /**
     * Builds rollback SQL for a PL/SQL-kind statement, in this order of preference: DDL rebuilt
     * from the logged XML, then a DBMS_SCHEDULER drop for a JOB, then DROP type "name", then a
     * REVOKE made from a grant's text or a DROP made from a materialized view log's CREATE.
     * Returns null for script statements and for jobs whose scheduler type is not found.
     */
    public Sql[] getDropSqlPlSql(AbstractOracleStatement statement) throws ProcessFailedException {
        String outSql = null;
        String oName=null;
        StringBuilder sql = new StringBuilder();
        String action = null;   	
        if (statement instanceof RunOracleScriptStatement)  return null; // Script ddl cannot be rolled back automatically
        try {
        	// %OBJECT_NAME% marks a name that was never filled in. Only a real name is passed
        	// through Service.handleMixedCase.
        	if ((statement.getObjectName() != null) && (!statement.getObjectName().equals("%OBJECT_NAME%")))
        		oName = Service.handleMixedCase(statement.getObjectName());
        	
        	// A failed log lookup is swallowed, leaving action null, so the method falls through
        	// to the drop branches.
        	try {
        		action = getXmlFromActionsLog(statement);
        	}
        	catch (Exception e) {};
        	        	
        	if ((action != null) && (!action.equalsIgnoreCase(""))) {
                sql.append(getDdlFromXML(action, statement));
            } else if ((statement.getObjectType() != null) && (statement.getObjectType().contentEquals("JOB"))){
            	// The job's scheduler type picks both the procedure and its parameter name. For a
            	// subtype of JOB named X the text is BEGIN DBMS_SCHEDULER.drop_job (job_name =>
            	// 'X' ,FORCE=>TRUE); end; with the name quoted by escapeQuotes.
            	String subType = getSchedulerObjectType(oName, this);
            	if (subType != null) {
            		return new Sql[]{new UnparsedSql("BEGIN DBMS_SCHEDULER.drop_" + subType.toLowerCase() + " ("
            														+ subType.toLowerCase() + "_name => '" + escapeQuotes(oName) + "' ,FORCE=>TRUE); end;")};
            	} else {
            		return null;
            	}
            } else {
                // A named object that is not a grant is dropped by type and quoted name, e.g. DROP
                // PROCEDURE "P" when PROCEDURE has no typeChanges entry. This type test ignores
                // letter case.
                if ((oName != null) && (!oName.equals("%OBJECT_NAME%")) && (!statement.getObjectType().matches("(?i)(OBJECT_)?GRANT"))) {
                    sql.append("DROP ");
                	if (Generator.typeChanges.containsKey(statement.getObjectType())) {
            			sql.append(Generator.typeChanges.get(statement.getObjectType()) + " ");            			
            		} else {
            			sql.append(statement.getObjectType() + " ");
            		}                	            		
            		sql.append("\"" + oName + "\"");
                } else { 
                	if (statement.getObjectType().matches("(?i)(OBJECT_)?GRANT")) {
                		String dropsql = statement.getSource();
                		// Case-sensitive replacement of the whole words GRANT and TO: "GRANT SELECT
                		// ON t TO u" becomes "REVOKE SELECT ON t FROM u".
                		dropsql = dropsql.replaceAll("\\bGRANT\\b","REVOKE");
                		dropsql = dropsql.replaceAll("\\bTO\\b","FROM");
                		sql.append(dropsql);               		
                	} else if (statement.getObjectType().equalsIgnoreCase("MATERIALIZED_VIEW_LOG")) { 
                		String dropsql = statement.getSource();
                		dropsql = dropsql.replaceAll("CREATE","DROP");
                		sql.append(dropsql);
                	}
                }
            	// A type spelled job in another letter case misses the exact JOB check above,
            	// reaches this point and gets no SQL.
            	if ((statement.getObjectType() != null) && (statement.getObjectType().equalsIgnoreCase("JOB"))) {
                		return null;
                }
            }
            // Added after whichever branch built the text, including DDL rebuilt from the log, for
            // a TABLE type in any letter case.
            if (statement.getObjectType().equalsIgnoreCase("TABLE"))
            	sql.append(" CASCADE CONSTRAINTS");
            
        	// Strips quoted owner and catalog qualifiers, e.g. "HR"."T" becomes "T".
        	if (!this.includeSchema()) {
            outSql = sql.toString().replaceAll("\"" + statement.getOwnerName() + "\".", "");
            outSql = outSql.replaceAll("\"" + this.getDefaultCatalogName() + "\".", "");
        	} else {
        	outSql = sql.toString();
        	}    
        	return new Sql[]{new UnparsedSql(outSql)};
        
        } catch (Exception e) {
        	if (e instanceof ProcessFailedException) throw (ProcessFailedException) e;
    		// Non-ProcessFailedException errors are wrapped with the name at index 1 of the
    		// current thread's stack trace, the frame for this method.
    		throw new ProcessFailedException(e,Thread.currentThread().getStackTrace()[1].getMethodName());
        	 
        }
    }
    
    /**
     * Usually null, because each method that uses the generator clears gen when it finishes.
     */
    public Generator getGenerator() {
    	return gen;
    }
  
    /**
     * Builds a script statement that deletes only the newest logged action of the change set, the
     * row with the highest sequence. An object changed several times by one change set therefore
     * loses one log row per rollback. Values are inlined as SQL literals through escapeQuotes, and
     * continueOnError is set so a failing delete does not stop the caller.
     */
    public SqlStatement getRollbackAction(String id, String author, String filename) {
    	StringBuffer sb = new StringBuffer();
    	sb.append("delete from DATABASECHANGELOG_actions where id = '" + escapeQuotes(id) + "' and filename = '" + escapeQuotes(filename) + "' and author ='" + escapeQuotes(author)
    			   					+ "' and sequence = (select Max(sequence) from DATABASECHANGELOG_actions where id = '" + escapeQuotes(id) + "' and filename = '" + escapeQuotes(filename) + "' and author ='" + escapeQuotes(author) + "')" );
    	RunOracleScriptStatement stmt  = new RunOracleScriptStatement();    	
    	stmt.setObjectName("rollbackAction");
    	stmt.setContinueOnError(true);
    	stmt.setObjectOwner(author);
		stmt.setUseScriptRunner(true);		
		stmt.setSource(sb.toString());
		stmt.setSourceType("STRING");      	   	
    	return stmt;
    }
    
    /**
     * Builds an anonymous PL/SQL block that inserts one action row with the executed SQL, the
     * prior SXML and the current deployment id. Both texts are Base64-encoded here and decoded in
     * the database with utl_encode, so quotes and line breaks in them need no escaping inside the
     * literals. getBytes uses the platform's default charset for the encoding.
     */
    private SqlStatement logAction(String id, String author, String filename, String actions, String sxml
    		) throws  DatabaseException {
    	
    	StringBuffer sb = new StringBuffer();    	
    	
    	String rawAction ="";
    	String rawSxml = "";
    	
    	if (actions != null)
    		rawAction = new String(Base64.getEncoder().encode(actions.getBytes()));
    	if (sxml != null)
    		rawSxml = new String(Base64.getEncoder().encode(sxml.getBytes()));    	
    	
    	       
        sb.append("-- Logging Oracle Extension actions to the Database. ");
    	sb.append("\n DECLARE ");
        sb.append("\n id varchar2(200) := '" +  escapeQuotes(id)  +  "';");
        sb.append("\n rawAction clob;");
        sb.append("\n rawSxml clob;");
        sb.append("\n myrow varchar2(2000);");
        sb.append("\n action clob := '';");
        sb.append("\n sxml clob := '';");
        // The deployment id comes from the change-log history service for this database and is
        // inlined as a literal.
        sb.append("\n dep varchar2(200) := '" +  ChangeLogHistoryServiceFactory.getInstance().getChangeLogService(this).getDeploymentId()    +  "';");
        sb.append("\n author varchar2(200) := '" + escapeQuotes(author) + "';");
        sb.append("\n filename varchar2(200) := '" + escapeQuotes(filename) + "';");        
        sb.append("\n insertlog varchar2(200) := 'insert into DATABASECHANGELOG_ACTIONS (id,author,filename,sql,sxml,deployment_id) values (:id,:author,:filename,:action,:sxml,:dep) returning rowid into :out';");
        sb.append("\n updateaction varchar2(200) := 'update DATABASECHANGELOG_ACTIONS set sql = sql ||:action where rowid = :myrow ';");
        sb.append("\n updatesxml varchar2(200) := 'update DATABASECHANGELOG_ACTIONS set sxml = sxml ||:sxml where rowid = :myrow ';");        
        sb.append("\n begin "); 
        
        
        // A null action inserts no row: the block only assigns an empty action, and no execute
        // immediate is emitted.
        if (actions == null) {        	
        	sb.append("\n action := '';");
        } else if ((rawAction.length() < 32000) && (rawSxml.length() < 32000)) {        	       	
        	// Empty encodings are skipped, leaving the variables at their '' defaults, which
        	// Oracle treats as null.
        	if (rawAction.length() > 0)
                 sb.append("\naction := utl_raw.cast_to_varchar2(utl_encode.base64_decode(utl_raw.cast_to_raw(q'{" + rawAction + "}')));");
        	if (rawSxml.length() > 0)
               sb.append("\nsxml := utl_raw.cast_to_varchar2(utl_encode.base64_decode(utl_raw.cast_to_raw(q'{" + rawSxml + "}')));");
        	sb.append("\n execute immediate insertlog using id,author,filename,action,sxml,dep returning into myrow;");
        } else {
        	// Longer texts go in pieces of at most 32000 characters, which stays under the PL/SQL 32767
        	// limit. Each piece is the Base64 of whole characters of the text, so it decodes on its own.
        	List<String> actionchunks =LiquibaseStringUtils.base64Chunks(actions);
        	List<String> sxmlchunks =LiquibaseStringUtils.base64Chunks(sxml);
        	// The first action piece inserts the row and captures its rowid in myrow. Every later
        	// action piece is appended to that same row through updateaction.
        	boolean first = true;
        	for (String piece : actionchunks) {
        		sb.append("\n rawAction := '" + piece + "';");
        		sb.append("\n action := utl_raw.cast_to_varchar2(utl_encode.base64_decode(utl_raw.cast_to_raw(rawAction)));");
        		if (first) {        		
        			sb.append("\n execute immediate insertlog using id,author,filename,action,sxml,dep returning into myrow;");
        			first = false;
        		} else {
        			sb.append("\n execute immediate updateaction using action,myrow;");
        		}
        	}
        	// SXML pieces are appended only after all action pieces. The insert stored sxml as
        	// null, and Oracle treats null || x as x, so the first append starts the column.
        	for (String piece : sxmlchunks) {
        		sb.append("\n rawSxml := '" + piece + "';");
        		sb.append("\n sxml := utl_raw.cast_to_varchar2(utl_encode.base64_decode(utl_raw.cast_to_raw(rawSxml)));");        		
        		sb.append("\n execute immediate updatesxml using sxml,myrow;");
        	}
        }
        // The slash line ends the PL/SQL block for the script runner.
        sb.append("\nend;");
        sb.append("\n/");
        sb.append("\n-- ");        
        RunOracleScriptStatement stmt  = new RunOracleScriptStatement();    	
        stmt.setObjectName("logAction");
        stmt.setObjectOwner(author);
        stmt.setUseScriptRunner(true);
        stmt.setSource(sb.toString());
        stmt.setSourceType("STRING");  
        // A failure to log does not by itself stop the run when this statement goes through the
        // executor.
        stmt.setContinueOnError(true);
       	return stmt;
    }

    @Override
    public boolean isCorrectDatabaseImplementation(DatabaseConnection conn) throws DatabaseException {
        // Accepts any connection whose product name is oracle in any letter case.
        return "oracle".equalsIgnoreCase(conn.getDatabaseProductName());
    }

    @Override
    public int getPriority() {
        // Liquibase compares this value among implementations that accept the same connection.
        return 99;
    }

    @Override
    public void executeRollbackStatements(SqlStatement[] statements, List<SqlVisitor> sqlVisitors) throws LiquibaseException {
        // Statement-level rollback goes through the same logging path with no prior SXML. Each
        // rollback statement that succeeds deletes its newest log row.
        executeWithActionLogging(statements, sqlVisitors,null);

    }

    /**
     * Rolls back an extension change using its logged state. "--skipped" only removes the log row.
     * Any other non-empty text becomes the source to restore. Empty or null means no prior state,
     * so the object is dropped (source set to null), or a grant revoked. Changes of other kinds go to the base
     * implementation.
     */
    @Override
    public void executeRollbackStatements(Change change, List<SqlVisitor> sqlVisitors) throws LiquibaseException {
    	try {
    	String action = null;
    	boolean skipped = false;
    	String id = null;
    	String author=null;
    	String file = null;
    	boolean drop = false;
    	SqlStatement[] statements = null;
    	
    	if (change instanceof AbstractCommonSxmlChange) {
    		id = ((AbstractCommonSxmlChange) change).getId();
    		author = ((AbstractCommonSxmlChange) change).getAuthor();
    		file = ((AbstractCommonSxmlChange) change).getFile();
    		 // The log is read before supportsRollback is checked, so a failing log query is
    		 // reported even for a change that cannot be rolled back.
    		 action = getXmlFromActionsLog(id,author,file);
    		if (!change.supportsRollback(this)) {
                throw new LiquibaseException("Rollback not supported");
            }
    		if ((action != null) && (action.equalsIgnoreCase("--skipped"))) {
    			skipped = true;    			   			
    		} else if ((action != null) && (!action.equalsIgnoreCase(""))) {    			
    			((AbstractCommonSxmlChange) change).setSource(action);
    		} else {
    			drop=true;    		
    		}
    	} else if (change instanceof AbstractCommonPlSqlChange) {
    		id = ((AbstractCommonPlSqlChange) change).getId();
    		author = ((AbstractCommonPlSqlChange) change).getAuthor();
    		file = ((AbstractCommonPlSqlChange) change).getFile();
    		action = getXmlFromActionsLog(id,author,file);
    		
    		if (!change.supportsRollback(this)) {
                throw new LiquibaseException("Rollback not supported");
            }    		
    		if ((action != null) && (action.equalsIgnoreCase("--skipped"))) {
    			skipped = true;    			   			
    		} else if ((action != null) && (!action.equalsIgnoreCase(""))) {    					
    			((AbstractCommonPlSqlChange) change).setSource(action);
    		} else if (String.valueOf(((AbstractCommonPlSqlChange) change).getObjectType()).matches("(?i)(OBJECT_)?GRANT")) {
    			// A grant leaves no state to restore: its rollback runs the REVOKE that
    			// getDropSqlPlSql makes of its text.
    			((AbstractCommonPlSqlChange) change).setSource(getDropSqlPlSql((AbstractOracleStatement) change.generateStatements(this)[0])[0].toSql());
    		} else {
    			drop=true;    		
    		}
    	} else {
    		super.executeRollbackStatements(change, sqlVisitors);
    		return;
    	}  
    	// A skipped change only removes its newest log row. Under a LoggingExecutor that delete is
    	// written out. Otherwise it is run straight on the connection and committed by
    	// runRollbackSql.
    	if (skipped) {
    		Executor currentExecutor = Scope.getCurrentScope().getSingleton(ExecutorService.class).getExecutor("jdbc",this);
    		SqlStatement logstmt = getRollbackAction(id,author, file);    		
    		if (currentExecutor instanceof LoggingExecutor) {
    			currentExecutor.execute(logstmt, sqlVisitors);
    		} else {
    			Sql[] logSql = SqlGeneratorFactory.getInstance().generateSql(logstmt, this);
    			runRollbackSql(logSql[0].toSql(), ((JdbcConnection) this.getConnection()).getUnderlyingConnection());
    		}     		
    		
    	} else {
    		// The rollback change wraps the original, whose source may have just been replaced
    		// with the logged text. A null source asks it for the drop form.
    		if (change instanceof AbstractCommonSxmlChange) {        		
    			RollbackOracleSxmlChange rb = new RollbackOracleSxmlChange((AbstractCommonSxmlChange) change);
    			if (drop) 
    				rb.setSource(null);
    			statements = rb.generateStatements(this);
    		} else  if (change instanceof AbstractCommonPlSqlChange) {
    			RollbackOraclePlSqlChange rb = new RollbackOraclePlSqlChange((AbstractCommonPlSqlChange) change );
    			if (drop)
    				rb.setSource(null);
        		statements = rb.generateStatements(this);
        	}     		

    		// Runs through executeWithActionLogging, which deletes the newest log row after each
    		// rollback statement succeeds.
    		executeRollbackStatements(statements, sqlVisitors);
    	}
    	} catch (Exception e) {
    		// LiquibaseException passes through. Other exceptions are wrapped with the name of the
    		// method at the top of their own stack trace.
    		if (e instanceof LiquibaseException) throw (LiquibaseException) e;   
    		throw new LiquibaseException(e.getStackTrace()[0].getMethodName(),e);
    	}
    }

    public void execute(SqlStatement[] statements, List<SqlVisitor> sqlVisitors) throws LiquibaseException {
    	// Plain statement arrays run through the logging path with no prior SXML.
    	executeWithActionLogging(statements, sqlVisitors,null);
    }
  
    /**
     * For extension changes, copies the change set's failOnError into each statement and hands the
     * statements to executeWithActionLogging. The SXML passed along is the object's current state,
     * which later becomes the state rollback restores. Other changes use the base behaviour.
     */
    @Override
    public void executeStatements(Change change,
                                  DatabaseChangeLog changeLog,
                                  List<SqlVisitor> sqlVisitors)
            throws  LiquibaseException {
    	try {
        if ((change instanceof AbstractCommonSxmlChange) || (change instanceof AbstractCommonPlSqlChange))  {
            SqlStatement[] statements = change.generateStatements(this);
            for (SqlStatement stmt : statements) {
                if (stmt instanceof AbstractSqlStatement) {
                    AbstractSqlStatement sqlStatement = ((AbstractSqlStatement) stmt);
                    // Only applied when failOnError is given; otherwise each statement keeps its
                    // own continueOnError. For example, failOnError false gives continueOnError
                    // true.
                    if (change.getChangeSet().getFailOnError() != null) {
                        sqlStatement.setContinueOnError(!change.getChangeSet().getFailOnError());
                    }


                }
            }
            // Only the first statement's type and name are used for the SXML lookup. The text read
            // is logged with every statement in the array.
            if (change instanceof AbstractCommonSxmlChange) {
            	executeWithActionLogging(statements, sqlVisitors, getXMLFromDb((AbstractCommonSxmlStatement) statements[0]));
            } else if (change instanceof AbstractCommonPlSqlChange) {
            	AbstractCommonPlSqlChange plSqlChange = (AbstractCommonPlSqlChange) change;
                // PL/SQL objects are read from the database only when they already exist, so
                // creating a new object logs null SXML.
                if (this.doesObjectExist(plSqlChange.getObjectName(), plSqlChange.getObjectType())) { 
                	executeWithActionLogging(statements, sqlVisitors, getXMLFromDb((AbstractCommonPlSqlStatement) statements[0])); } else { executeWithActionLogging(statements, sqlVisitors, null);
            	}
            }
        } else {
        	super.executeStatements(change, changeLog, sqlVisitors);
        }
    	} catch (Exception e) {
    		// DatabaseException passes through. Any other failure, including
    		// ProcessFailedException, is wrapped with the name at the top of its stack trace.
    		if (e instanceof DatabaseException) throw (DatabaseException) e;   
    		throw new DatabaseException(e.getStackTrace()[0].getMethodName(),e);
    	}        
    }
    

    /**
     * Reads the object's current XML through a fresh Generator on the underlying JDBC connection.
     * gen is cleared in finally, so the next call starts over even when this one throws.
     */
    public String getXMLFromDb(AbstractOracleStatement stmt) throws ProcessFailedException {
        if (gen == null) {
            Connection conn = ((JdbcConnection) this.getConnection()).getUnderlyingConnection();
            gen = new Generator(conn, null);
        }
        try {
            return gen.getObjectFromDb(stmt.getObjectType(), stmt.getObjectName());
        } finally {
            gen = null;
        }
    }

    /**
     * Turns SXML into DDL for the given type. doSetup runs before each conversion, and Destroy
     * plus clearing gen in finally release the generator even when the conversion throws.
     */
    public String getDdlFromSXML(String sourceSxml, AbstractOracleStatement stmt) throws ProcessFailedException {
        if (gen == null) {
            Connection conn = ((JdbcConnection) this.getConnection()).getUnderlyingConnection();
            gen = new Generator(conn, null);
        }
        try {
            gen.doSetup();
            return gen.getDdlFromSXML(sourceSxml, stmt.getObjectType());
        } finally {
        	gen.Destroy();
            gen = null;
        }
    }
    
    /**
     * Turns the XML form held in the actions log into DDL; getDropSqlPlSql uses it. doSetup runs
     * only when the generator is created here.
     */
    public String getDdlFromXML(String sourceSxml, AbstractOracleStatement stmt) throws ProcessFailedException {
        if (gen == null) {
            Connection conn = ((JdbcConnection) this.getConnection()).getUnderlyingConnection();
            gen = new Generator(conn, null);
            gen.doSetup();
        }
        try {            
            return gen.getDdlFromXML(sourceSxml, stmt.getObjectType());
        } finally {
        	gen.Destroy();
            gen = null;
        }
    }

    /**
     * Returns the DDL that takes an object from sourceSxml to destSxml. With no destination it
     * returns the first SQL the registered generator produces for the statement.
     */
    public String getAlterDdlDFromSXML(String sourceSxml, String destSxml, AbstractOracleStatement stmt) throws ProcessFailedException {
    	String sql = null;
    	if (destSxml == null) {
    		if (stmt instanceof AbstractOracleStatement) {                              
    			Sql[] generatedSql = SqlGeneratorFactory.getInstance().generateSql(stmt, this);
    			sql=generatedSql[0].toSql();
    		}
    		return sql;
        }
        if (gen == null) {
            Connection conn = ((JdbcConnection) this.getConnection()).getUnderlyingConnection();
            gen = new Generator(conn, null);
            gen.doSetup();
        }
        try {            
            return gen.getAlterDdlDFromSXML(sourceSxml, destSxml, stmt.getObjectType());
        } finally {
        	gen.Destroy();
            gen = null;
        }
    }



    public boolean includeSchema() {
        return this.includeSchema;
    }

    /**
     * Read by each SQL builder each time it runs, so a change takes effect for SQL generated
     * afterwards.
     */
    public void includeSchema(boolean incSchema) {
        this.includeSchema = incSchema;
    }

    /**
     * Runs the named objectExistsQuery with the name as the first bind and the type, mapped
     * through Generator.typeChanges when listed, as the second. Any count above zero means the
     * object exists. An SQLException is reported as false, and the result set and statement are
     * closed in finally.
     */
    public boolean doesObjectExist(String oName, String oType) {
        Connection conn = ((JdbcConnection) this.getConnection()).getUnderlyingConnection();
        String objectExistsQuery = getXMLQueries().getQuery("objectExistsQuery", conn).getSql();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            int count = 0;
            stmt = conn.prepareStatement(objectExistsQuery);
            stmt.setString(1, oName);
            if (Generator.typeChanges.containsKey(oType)) {
            	stmt.setString(2, Generator.typeChanges.get(oType));            			
            } else {
            	stmt.setString(2, oType);
            }            
            rs = stmt.executeQuery();
            // Keeps the first column of the last row read; no rows leave count at 0.
            while (rs.next()) {
                count = rs.getInt(1);
            }
            if (count > 0) {
                return true;
            } else {
                return false;
            }
        } catch(SQLException e) {
        	return false;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e2) {
                //NOOP
            }
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e2) {
                //NOOP
            }
        }
    }


    /**
     * Reads the logged text for one change set, with binds in the order id, author, filename. The
     * CLOBs of all returned rows are concatenated. A null CLOB in any row returns null at once,
     * and no rows give an empty string. Failures are wrapped in ProcessFailedException.
     */
    public String getXmlFromActionsLog(String changeId, String author, String filename) throws ProcessFailedException {
    	Connection conn = ((JdbcConnection) this.getConnection()).getUnderlyingConnection();    	
        String actionLogSxmlQuery = getXMLQueries().getQuery("actionLogSxmlQuery", conn).getSql();
        StringBuilder sb = new StringBuilder();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.prepareStatement(actionLogSxmlQuery);
            stmt.setString(1, changeId);
            stmt.setString(2,  author);
            stmt.setString(3,  filename);
            rs = stmt.executeQuery();
            while (rs.next()) {
                Clob sxml = rs.getClob(1);
                if (sxml == null) {
                	return null;
                }
                    sb.append(PrivateUtils.clobToString(sxml));               
                
            }
            return sb.toString();
        } catch (Exception e) {
        	if (e instanceof ProcessFailedException) throw (ProcessFailedException) e;
    		throw new ProcessFailedException(e,e.getStackTrace()[0].getMethodName());
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e2) {
                //NOOP
            }
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e2) {
                //NOOP
            }
        }
    }
    
    /**
     * Same lookup as the overload above, keyed by the statement's id, author and file, with the
     * same null and empty-string results.
     */
    public String getXmlFromActionsLog(AbstractOracleStatement statement) throws ProcessFailedException {
    	Connection conn = ((JdbcConnection) this.getConnection()).getUnderlyingConnection();    	
        String actionLogSxmlQuery = getXMLQueries().getQuery("actionLogSxmlQuery", conn).getSql();
        StringBuilder sb = new StringBuilder();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.prepareStatement(actionLogSxmlQuery);
            stmt.setString(1, statement.getId());
            stmt.setString(2,  statement.getAuthor());
            stmt.setString(3,  statement.getFile());
            rs = stmt.executeQuery();
            while (rs.next()) {
                Clob sxml = rs.getClob(1);
                if (sxml == null) {
                	return null;
                }
                    sb.append(PrivateUtils.clobToString(sxml));               
                
            }
            return sb.toString();
        } catch (Exception e) {
        	if (e instanceof ProcessFailedException) throw (ProcessFailedException) e;
    		throw new ProcessFailedException(e,e.getStackTrace()[0].getMethodName());
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e2) {
                //NOOP
            }
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e2) {
                //NOOP
            }
        }
    }
    
    /**
     * Runs the text through the script runner with substitution and scanning off. Output is
     * captured in memory and returned in the runner's output encoding. Unlike runSqlReturnResult,
     * it does not read the runner's error property, so script errors do not raise here.
     */
    public String runRollbackSql(String sql, Connection conn) throws  ProcessFailedException {
        try {
           String encoding = ScriptRunnerContext.getOutputEncoding();
            StringReader rdr = new StringReader(sql);
            ScriptExecutor runner = new ScriptExecutor(rdr, conn);
            ScriptRunnerContext ctx = new ScriptRunnerContext();
            ctx.putProperty("script.runner.using.systemout", true);
            ctx.setSubstitutionOn(false);
            ctx.setScanOn(false);
            runner.setScriptRunnerContext(ctx);
            ByteArrayOutputStream BaS = new ByteArrayOutputStream();
            BufferedOutputStream BoS = new BufferedOutputStream(BaS);
            runner.setOut(BoS);
            runner.run();
            BoS.flush();
            // Commits the connection after the script, whether or not the script reported errors.
            conn.commit();
            return BaS.toString(encoding);
        } catch (Exception e) {
        	if (e instanceof ProcessFailedException) throw (ProcessFailedException) e;
        	throw new ProcessFailedException(e,e.getStackTrace()[0].getMethodName());
        }
    }

    public String runSqlReturnResult(String sql, Connection conn) throws ProcessFailedException  {
        // Runs with substitution and scanning off.
        return runSqlReturnResult(sql, conn, false);
    }

    
  
    /**
     * Runs the text through the script runner with its output captured in memory. scan turns both
     * substitution and scanning on; executeWithActionLogging passes true only when logging a
     * RunOracleScriptStatement. When the runner's sqldev.error property is true, the captured
     * output becomes a DatabaseException message, which the catch below wraps in
     * ProcessFailedException.
     */
    public String runSqlReturnResult(String sql, Connection conn, boolean scan) throws  ProcessFailedException  {
        try {            
        	String encoding = ScriptRunnerContext.getOutputEncoding();
            StringReader rdr = new StringReader(sql);
            ScriptExecutor runner = new ScriptExecutor(rdr, conn);
            ScriptRunnerContext ctx = new ScriptRunnerContext();           
            ctx.putProperty("script.runner.using.systemout", true);
            ctx.setSubstitutionOn(scan);
            ctx.setScanOn(scan);
            ctx.setSqlError(4);
            ctx.putProperty("script.runner.exit_int_whenever", 2);
            ctx.putProperty("script.runner.exit_int_whenever.wassqlcode", true);
            runner.setScriptRunnerContext(ctx);
            ByteArrayOutputStream BaS = new ByteArrayOutputStream();
            BufferedOutputStream BoS = new BufferedOutputStream(BaS);
            runner.setOut(BoS);
            runner.run();
            BoS.flush();
            if ((Boolean) runner.getScriptRunnerContext().getProperty("sqldev.error")) {                
                throw new DatabaseException(BaS.toString(encoding));             
            } else {
                return BaS.toString(encoding);
            }
        } catch (Exception e) {
        	if (e instanceof ProcessFailedException) throw (ProcessFailedException) e;
        	throw new ProcessFailedException(e,e.getStackTrace()[0].getMethodName());
        }
    }
  
    
    /**
     * Brings the actions table to its current shape. With 7 columns there is nothing to do. With 0
     * columns the table is created; with any other count the SXML change alters it and the merge
     * copies author and filename from DATABASECHANGELOG. Then the key and trigger are added. Under
     * a LoggingExecutor the same changes, plus the view, are only written out.
     */
    public void createUpdateLogTable() throws DatabaseException {
    	Sql[] sql = null;
    	boolean create = false;
    	String sqlToRun = null;
    	try {
    		if (!processLogTable) return;
    		DBUtil dbUtil = DBUtil.getInstance((((JdbcConnection) this.getConnection()).getUnderlyingConnection()));
    		// A null count makes parseInt throw, and that error is rethrown wrapped in a
    		// DatabaseException.
    		String cols = dbUtil.executeReturnOneCol("select count(*) from user_tab_columns where table_name='DATABASECHANGELOG_ACTIONS' ");   		
    		if ((cols != null) && (Integer.parseInt(cols) == 7)) {
    			processLogTable = false;
    			return;
    		} else {
    			if (Integer.parseInt(cols) == 0) {
    				create = true;
    			} else {
    				create = false;
    			}
    		}
    		Executor exec = Scope.getCurrentScope().getSingleton(ExecutorService.class).getExecutor("jdbc",this);
    		if (exec instanceof LoggingExecutor) {
    			 exec.execute(CreateorUpdateLogTableChange);
    			 if (!create)
    				 exec.execute(UpdateLogDataChange);
    			 exec.execute(CreatePkChange);
    			 exec.execute(CreateorUpdateLogTableTriggerChange);
    			 exec.execute(CreateorUpdateLogViewChange);
    		} else {

    			sql = SqlGeneratorFactory.getInstance().generateSql(CreateorUpdateLogTableChange, this);
    			// No SQL for the table is reported with the BAD_PERMISSION message.
    			if (sql.length == 0)
    				throw new DatabaseException(Messages.getString("BAD_PERMISSION"));
    			sqlToRun = sql[0].toSql();
    			runSqlReturnResult(sqlToRun, ((JdbcConnection) this.getConnection()).getUnderlyingConnection());
    			if (!create) {
    				sql = SqlGeneratorFactory.getInstance().generateSql(UpdateLogDataChange, this);   	
    				sqlToRun = sql[0].toSql();
    				runSqlReturnResult(sqlToRun, ((JdbcConnection) this.getConnection()).getUnderlyingConnection());
    			}
    			// If the key cannot be added, the table is dropped. processLogTable is still true,
    			// so the next call counts 0 columns and rebuilds the table from scratch.
    			try {
    				sql = SqlGeneratorFactory.getInstance().generateSql(CreatePkChange, this);    			
    				sqlToRun = sql[0].toSql();
    				runSqlReturnResult(sqlToRun, ((JdbcConnection) this.getConnection()).getUnderlyingConnection());
    			} catch(Exception e){    				
    				runSqlReturnResult("drop table DATABASECHANGELOG_ACTIONS", ((JdbcConnection) this.getConnection()).getUnderlyingConnection());
    				throw e;
    			}
    			// The same drop-and-rethrow applies when the trigger fails, since the key needs
    			// the trigger's sequence numbers.
    			try {
    				sql = SqlGeneratorFactory.getInstance().generateSql(CreateorUpdateLogTableTriggerChange, this);
    				sqlToRun = sql[0].toSql();
    				runSqlReturnResult(sqlToRun, ((JdbcConnection) this.getConnection()).getUnderlyingConnection());
    			} catch(Exception e){    				
    				runSqlReturnResult("drop table DATABASECHANGELOG_ACTIONS", ((JdbcConnection) this.getConnection()).getUnderlyingConnection());
    				throw e;
    			}
    		}
    		// Reached only when every step above succeeded.
    		processLogTable = false;
    	} catch (Exception e) {
    		// A ProcessFailedException from the script runner is reported with the BAD_PERMISSION
    		// message and its underlying cause.
    		if (e instanceof ProcessFailedException)  throw new DatabaseException(Messages.getString("BAD_PERMISSION"),((ProcessFailedException)e).getOriginalException());
        	if (e instanceof DatabaseException) throw (DatabaseException) e;    		     
    		throw new DatabaseException(e);
    	}
    }

    /**
     * Creates or replaces the details view by running its generated SQL on the connection. Any
     * failure is written to ctx with the BAD_VIEW_PERMISSION message and is not thrown.
     */
    public void createLogView(ScriptRunnerContext ctx) {
    	Sql[] sql = null;
    	String sqlToRun = null;
    	try {
				sql = SqlGeneratorFactory.getInstance().generateSql(CreateorUpdateLogViewChange, this);
    			sqlToRun = sql[0].toSql();
    			runSqlReturnResult(sqlToRun, ((JdbcConnection) this.getConnection()).getUnderlyingConnection());
    	} catch (Exception e) {
    		ctx.write(MessageFormat.format(
                    Messages.getString("BAD_VIEW_PERMISSION"),
                    e.getMessage()));
    	}
    }
     
    
    
    /**
     * Runs each statement by one of three routes. Script-runner statements on a JdbcExecutor run
     * directly and then log an action row, or delete the newest row for a rollback. Oracle
     * statements on a LoggingExecutor have the same SQL and log step written out. Everything else
     * goes to the current executor. A failure stops the loop unless the statement allows
     * continuing.
     */
    public void executeWithActionLogging(SqlStatement[] statements, List<SqlVisitor> sqlVisitors, String sxml) throws DatabaseException {
    	String logid = null;
    	Sql[] sql = null;
    	String sqlToRun = null;
    	    
        for (SqlStatement statement : statements) {
            // Skip statements that are marked to be skipped when no generator supports them
        	if ((!statement.skipOnUnsupported()) || SqlGeneratorFactory.getInstance().supports(statement, this)) {
            	  
            	// The executor is looked up for each statement, and its kind chooses both the
            	// console label and the route below.
            	Executor currentExecutor = Scope.getCurrentScope().getSingleton(ExecutorService.class).getExecutor("jdbc",this);
            	String actionType = null;
            	if (currentExecutor instanceof LoggingExecutor) {
            		actionType = "ScriptRunner Logging: ";
            	} else {
            		actionType = "ScriptRunner Executing: ";
            	}
            	           	
            	if (statement instanceof AbstractOracleStatement) {  
            		AbstractOracleStatement stmt = (AbstractOracleStatement)statement;
                    // logid has the form file::id::author, e.g. db.xml::1::me. It labels the
                    // console lines, the output stream entries and the allErrors entries.
                    logid = stmt.getFile() + "::" + stmt.getId() + "::" + stmt.getAuthor();
                    System.out.print(actionType  + logid);
            	} else {
            		logid = statement.toString();
            		System.out.print(actionType + logid);                   	
                }
                
                if ((statement instanceof AbstractOracleStatement) && ((AbstractOracleStatement) statement).useScriptRunner() && (currentExecutor instanceof JdbcExecutor)) {  
                	
                	sql = SqlGeneratorFactory.getInstance().generateSql(statement, this);
                	// Only a null array is caught here; an empty one fails at sql[0] and is
                	// handled in the catch below.
                	if (sql == null)
                		throw new DatabaseException("Unable to Generate Sql");
	    			sqlToRun =sql[0].toSql();            	
                	try {
	                    String result = null;

	                    // Rollback statements run with runRollbackSql, which commits and does not
	                    // raise on script errors. Forward statements use runSqlReturnResult, which
	                    // throws when the runner reports an error.
	                    if ((statement instanceof RollbackOracleSxmlStatement) || (statement instanceof RollbackOraclePlSqlStatement)) {	                    			                				                				                			             			                  	   
	                		 result = runRollbackSql(sqlToRun, ((JdbcConnection) this.getConnection()).getUnderlyingConnection());	   
	                	} else  {                		
	                	   result = runSqlReturnResult(sqlToRun, ((JdbcConnection) this.getConnection()).getUnderlyingConnection());	         
	                	}
	                    System.out.println(" -- DONE");	                    
	                    if (m_out != null) {	                    	       
	                        logid = "-- " + logid + "\n";
	                        m_out.write(logid.getBytes());
	                    	m_out.write(sqlToRun.getBytes());
	                    	m_out.write(result.getBytes());	                            
	                        m_out.flush();
	                    }
	                    
	                    // The log step runs only after the statement succeeded. A rollback deletes
	                    // the newest log row of its change set. A forward statement inserts a row
	                    // with its SQL and the given SXML, and a script statement's log block runs
	                    // with substitution on.
	                    try {
		                    SqlStatement logstmt = null;		                    
	                        if (statement instanceof RollbackOracleSxmlStatement) {
	                        	RollbackOracleSxmlStatement rb = (RollbackOracleSxmlStatement) statement;
	                        	logstmt =  getRollbackAction(rb.getId(), rb.getAuthor(), rb.getFile());
	                            Sql[] logSql = SqlGeneratorFactory.getInstance().generateSql(logstmt, this);
         	            		result = runRollbackSql(logSql[0].toSql(), ((JdbcConnection) this.getConnection()).getUnderlyingConnection());
	                        } else if (statement instanceof RollbackOraclePlSqlStatement) {
	                        	RollbackOraclePlSqlStatement rb = (RollbackOraclePlSqlStatement) statement;
	                        	logstmt =  getRollbackAction(rb.getId(), rb.getAuthor(), rb.getFile());
	                            Sql[] logSql = SqlGeneratorFactory.getInstance().generateSql(logstmt, this);
         	            		result = runRollbackSql(logSql[0].toSql(), ((JdbcConnection) this.getConnection()).getUnderlyingConnection());
	                        } else {
	                        	AbstractOracleStatement st = (AbstractOracleStatement) statement;
	                        	logstmt = logAction(st.getId(), st.getAuthor(), st.getFile(), sqlToRun,sxml);
	                            Sql[] logSql = SqlGeneratorFactory.getInstance().generateSql(logstmt, this);
	                            if (statement instanceof RunOracleScriptStatement) {
	                            	result = runSqlReturnResult(logSql[0].toSql(), ((JdbcConnection) this.getConnection()).getUnderlyingConnection(), true);
	                            } else {
	                            	result = runSqlReturnResult(logSql[0].toSql(), ((JdbcConnection) this.getConnection()).getUnderlyingConnection());
	                            }	                       	                        	
	                        } 	                    	
		                    
	                    } catch(Exception e) {
	                    	// Log failures are rethrown as DatabaseException and land in the outer
	                    	// catch, so they are handled like a failure of the statement itself.
	                    	if (e instanceof ProcessFailedException) {
	                    		throw new DatabaseException(((ProcessFailedException) e).getOriginalException());
	                    	}
	                		throw new DatabaseException(e);
	                    }
	                    
	                } catch(Exception e) {
	                	System.out.println(" -- ERROR");
	                    // When the statement does not allow continuing, the loop stops. A
	                    // ProcessFailedException is unwrapped to its original cause, and a
	                    // DatabaseException is rethrown as is.
	                    if (!statement.continueOnError()) {
	                    	if (e instanceof ProcessFailedException) {
	                    		throw new DatabaseException(((ProcessFailedException) e).getOriginalException());
	                    	} else if (e instanceof DatabaseException){
	                    		throw (DatabaseException) e;
	                    	}
	                		throw new DatabaseException(e);
	                    }
	                    // When continuing, the error text is taken from the underlying exception
	                    // when there is one, echoed to the output stream and added to allErrors as
	                    // "logid\nmessage".
	                    String error=null;
	                    if (e instanceof ProcessFailedException) {
		                    System.out.println("Error executing statement '" + statement.toString() + "', but continuing\n" + ((ProcessFailedException) e).getOriginalException().getMessage());	                    
	                    	error = ((ProcessFailedException) e).getOriginalException().getMessage();
	                    } else {	
		                    System.out.println("Error executing statement '" + statement.toString() + "', but continuing\n" + e.getMessage());	                    
		                    error = e.getMessage();
	                    }
	                    
	                    try {
	                    if (statement instanceof AbstractOracleStatement) {  
	                		AbstractOracleStatement stmt = (AbstractOracleStatement)statement;
	                        logid = stmt.getFile() + "::" + stmt.getId() + "::" + stmt.getAuthor();                 		
	                    } else {
	                    	logid = statement.toString();
	                    }
	                    if (m_out != null) {	                       
	                        logid = "-- " + logid + "\n";
	                        m_out.write(logid.getBytes());
	                    	m_out.write(sqlToRun.getBytes());
	                    	m_out.write(error.getBytes());
	                        m_out.flush();
	                    }
	                    }catch (Exception e1) {}
	                    // Any failure while echoing the error is ignored above, so the error is
	                    // still added to this list.
	                    allErrors.add(logid + "\n" + error);	                    
	                }
                } else if ((statement instanceof AbstractOracleStatement) && (currentExecutor instanceof LoggingExecutor)) {
                	try {
                		AbstractOracleStatement stmt = (AbstractOracleStatement)statement;
                		currentExecutor.execute(statement, sqlVisitors);
	                    if (statement instanceof RollbackOracleSxmlStatement) {
                        	RollbackOracleSxmlStatement rb = (RollbackOracleSxmlStatement) statement;
                        	SqlStatement logstmt =  getRollbackAction(rb.getId(), rb.getAuthor(), rb.getFile());
                            currentExecutor.execute(logstmt, sqlVisitors);
                        } else if (statement instanceof RollbackOraclePlSqlStatement) {
                        	RollbackOraclePlSqlStatement rb = (RollbackOraclePlSqlStatement) statement;
                        	SqlStatement logstmt =  getRollbackAction(rb.getId(), rb.getAuthor(), rb.getFile());
                            currentExecutor.execute(logstmt, sqlVisitors);
                        } else {
                        	sql = SqlGeneratorFactory.getInstance().generateSql(statement, this);
                        	if (sql == null)
                        		throw new DatabaseException("Unable to Generate Sql");
                			sqlToRun =sql[0].toSql();
                        	SqlStatement logstmt = logAction(stmt.getId(), stmt.getAuthor(), stmt.getFile(), sqlToRun,sxml);
                        	currentExecutor.execute(logstmt, sqlVisitors);                        	
                        }
                    	System.out.println(" -- DONE");	                    
                    } catch(DatabaseException e) {
                    	if (!statement.continueOnError()) {
                    		throw e;
                        }
                        System.out.println("-- ERROR , but continuing\n" + e.getMessage());
                    }
            	} else {
            		// Other statements go straight to the executor. A DatabaseException is printed
            		// with the LB_DB_ERROR message and skipped when the statement allows
            		// continuing.
            		try {	            			
            			currentExecutor.execute(statement, sqlVisitors);
            			if (!(currentExecutor instanceof LoggingExecutor)) 
            				System.out.println("Liquibase Executed:" + statement.toString());
            		} catch(DatabaseException e) {
            			if (!statement.continueOnError()) {
            				throw e;
            			} else {
            				 System.out.println(MessageFormat.format(
						                    Messages.getString("LB_DB_ERROR"),
						                    e.getMessage()));
            			}
            		}	                    	                  
            	}
            }
        }
    }
   
}
