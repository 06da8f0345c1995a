/*
 * Keeps a companion actions table beside the Liquibase changelog table, with its insert trigger,
 * primary key and details view, and produces the SQL that records or removes action rows for
 * Oracle extension statements. The constructor fills the schema and changelog table name into the
 * DDL and SQL templates, wraps them in change objects and calls createUpdateLogTable, which runs
 * those changes only when the table's column count differs from 8. getActionLogSql chooses between
 * genActionLoggingSql, which builds a PL/SQL block that inserts an action row, and
 * genRollbackActionLogging, which builds a delete. getActionFromActionLog reads stored text back.
 * Every method uses the same database, and the resolved templates and change objects are held per
 * instance.
 */
package oracle.dbtools.raptor.liquibase.actionlogging;

import java.io.IOException;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;
import java.util.List;

import liquibase.Scope;
import liquibase.changelog.ChangeLogHistoryServiceFactory;
import liquibase.database.Database;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.DatabaseException;
import liquibase.executor.Executor;
import liquibase.executor.ExecutorService;
import liquibase.executor.LoggingExecutor;
import liquibase.ext.ora.change.CreateInternalSxmlChange;
import liquibase.ext.ora.change.RunInternalScriptChange;
import liquibase.ext.ora.statement.AbstractOracleStatement;
import liquibase.ext.ora.statement.RollbackOraclePlSqlStatement;
import liquibase.ext.ora.statement.RollbackOracleSxmlStatement;
import liquibase.ext.ora.statement.RunApexScriptStatement;
import liquibase.ext.ora.statement.RunOracleScriptStatement;
import liquibase.ext.ora.statement.RunOrdsScriptStatement;
import liquibase.statement.SqlStatement;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.liquibase.util.DbmsMetaUtils;
import oracle.dbtools.raptor.liquibase.util.LbUtils;
import oracle.dbtools.raptor.liquibase.util.LiquibaseStringUtils;
import oracle.dbtools.raptor.liquibase.util.QueryUtils;

public class ActionLogTableManager {

    /**
     * Templates with %USER_NAME% and %DATABASECHANGELOG% placeholders; the constructor replaces
     * both in this instance's copy.
     */
    public String delLogRecordComment = "delete from %USER_NAME%.%DATABASECHANGELOG%_ACTIONS where id =";
    public String addLogRecordComment = "-- Logging Oracle Liquibase extension actions to";
    public String LogActionSuccessMessage = "Action logged sucessfully.";

    /**
     * On each insert the trigger sets SEQUENCE to one more than the highest SEQUENCE already
     * stored for the same id, author and filename, or 0 when there is none. For example, with rows
     * at 0 and 1 the next row gets 2. The primary key depends on this value because it includes
     * SEQUENCE.
     */
    private String LogTriggerSource = "--create log table trigger\n"
    							+ "CREATE OR REPLACE TRIGGER %USER_NAME%.%DATABASECHANGELOG%_ACTIONS_TRG BEFORE\r\n"
								+ "    INSERT ON %USER_NAME%.%DATABASECHANGELOG%_ACTIONS\r\n"
								+ "    FOR EACH ROW\r\n"
								+ "DECLARE\r\n"
								+ "    new_seq  NUMBER;\r\n"
								+ "BEGIN\r\n" 
								+ "    SELECT\r\n"
								+ "        nvl(MAX(sequence + 1), 0)\r\n"
								+ "    INTO new_seq\r\n" 
								+ "    FROM\r\n"
								+ "        %USER_NAME%.%DATABASECHANGELOG%_ACTIONS\r\n"
								+ "    WHERE\r\n"
								+ "            id = :new.id\r\n"
								+ "        AND author = :new.author\r\n"
								+ "        AND filename = :new.filename;\r\n" 
								+ "\r\n"
								+ "    :new.sequence := new_seq;\r\n"
								+ "END;\n"
								+ "/\n"
								+ "-- end trigger\n";

    /**
     * The view left joins the changelog to the actions table on id, author and filename. Changelog
     * rows with no action keep null action columns. Rows are ordered by select-list positions 1
     * and 7, which are DEPLOYMENT_ID and DATEEXECUTED.
     */
    private String LogViewsource = " <VIEW xmlns=\"http://xmlns.oracle.com/ku\" version=\"1.0\">\n"
                                    + "   <SCHEMA>%USER_NAME%</SCHEMA>\n"
                                    + "   <NAME>%DATABASECHANGELOG%_DETAILS</NAME>\n" 
                                    + "   <COL_LIST>\n"
                                    + "      <COL_LIST_ITEM>\n" 
                                    + "         <NAME>DEPLOYMENT_ID</NAME>\n"
                                    + "      </COL_LIST_ITEM>\n" 
                                    + "      <COL_LIST_ITEM>\n"
                                    + "         <NAME>ID</NAME>\n" 
                                    + "      </COL_LIST_ITEM>\n" 
                                    + "      <COL_LIST_ITEM>\n"
                                    + "         <NAME>AUTHOR</NAME>\n"
                                    + "      </COL_LIST_ITEM>\n" 
                                    + "      <COL_LIST_ITEM>\n"
                                    + "         <NAME>FILENAME</NAME>\n" 
                                    + "      </COL_LIST_ITEM>\n"
                                    + "      <COL_LIST_ITEM>\n" 
                                    + "         <NAME>SQL</NAME>\n"
                                    + "      </COL_LIST_ITEM>\n" 
                                    + "      <COL_LIST_ITEM>\n"
                                    + "         <NAME>SXML</NAME>\n" 
                                    + "      </COL_LIST_ITEM>\n"
                                    + "      <COL_LIST_ITEM>\n" 
                                    + "         <NAME>DATEEXECUTED</NAME>\n"
                                    + "      </COL_LIST_ITEM>\n" 
                                    + "      <COL_LIST_ITEM>\n"
                                    + "         <NAME>EXECTYPE</NAME>\n" 
                                    + "      </COL_LIST_ITEM>\n"
                                    + "      <COL_LIST_ITEM>\n" 
                                    + "         <NAME>MD5SUM</NAME>\n"
                                    + "      </COL_LIST_ITEM>\n" 
                                    + "      <COL_LIST_ITEM>\n"
                                    + "         <NAME>DESCRIPTION</NAME>\n"
                                    + "      </COL_LIST_ITEM>\n"
                                    + "      <COL_LIST_ITEM>\n"
                                    + "         <NAME>COMMENTS</NAME>\n"
                                    + "      </COL_LIST_ITEM>\n"
                                    + "      <COL_LIST_ITEM>\n"
                                    + "         <NAME>LIQUIBASE</NAME>\n"
                                    + "      </COL_LIST_ITEM>\n"
                                    + "      <COL_LIST_ITEM>\n"
                                    + "         <NAME>CONTEXTS</NAME>\n"
                                    + "      </COL_LIST_ITEM>\n"
                                    + "      <COL_LIST_ITEM>\n" 
                                    + "         <NAME>LABELS</NAME>\n"
                                    + "      </COL_LIST_ITEM>\n" 
                                    + "   </COL_LIST>\n"
                                    + "   <SUBQUERY>SELECT  da.deployment_id,  "
                                    + "  da.id,    da.author,    da.filename,  da.sql, "
                                    + " da.sxml,    d.dateexecuted,    d.exectype,    d.md5sum,  d.description,"
                                    + "    d.comments,    d.liquibase,    d.contexts,    d.labels "
                                    + "\nFROM %USER_NAME%.%DATABASECHANGELOG% d "
                                    + " LEFT JOIN %USER_NAME%.%DATABASECHANGELOG%_ACTIONS da"
                                    + " ON d.id = da.id AND d.author = da.author AND d.filename = da.filename ORDER BY "
                                    + "  1,7</SUBQUERY>\n" 
                                    + "</VIEW>";

    /**
     * Matches action rows to changelog rows by id alone and copies author and filename only where
     * one of them is still null. It is run only when an existing table is being upgraded.
     */
    private String MergeSqlv1 = "MERGE INTO %USER_NAME%.%DATABASECHANGELOG%_ACTIONS tt USING %USER_NAME%.%DATABASECHANGELOG% st ON ( tt.id = st.id )\r\n"
                                + "WHEN MATCHED THEN UPDATE SET tt.author = st.author,tt.filename = st.filename where tt.author is null or tt.filename is null;";

   /**
    * Together with the next statement this sets STATUS on every row: rows with null SQL or exactly
    * '--skipped' become SKIPPED and the rest become RAN. A null SQL fails the next statement's
    * conditions, so each row matches exactly one of the two.
    */
   private String MergeSqlv2a = "update %USER_NAME%.%DATABASECHANGELOG%_ACTIONS SET status = 'SKIPPED' where to_char(sql) is null or to_char(sql) = '--skipped';";
   private String MergeSqlv2b = "update %USER_NAME%.%DATABASECHANGELOG%_ACTIONS SET status = 'RAN' where to_char(sql) is not null and to_char(sql) != '--skipped';";
   
	
	/**
	 * Declares exactly eight columns, which is why createUpdateLogTable treats a count of 8 as
	 * current. The constructor replaces %PHYSICAL_PROPERTIES% with one of the two blocks below.
	 */
	private String LogTableSource = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><TABLE xmlns=\"http://xmlns.oracle.com/ku\" version=\"1.0\">\r\n"
									+ " <SCHEMA>%USER_NAME%</SCHEMA>\r\n"
									+ "   <NAME>%DATABASECHANGELOG%_ACTIONS</NAME>\r\n" 
									+ "   <RELATIONAL_TABLE>\r\n"
									+ "      <COL_LIST>\r\n" 
									+ "         <COL_LIST_ITEM>\r\n"
									+ "            <NAME>ID</NAME>\r\n" 
									+ "            <DATATYPE>VARCHAR2</DATATYPE>\r\n"
									+ "            <LENGTH>255</LENGTH>\r\n"
									+ "            <NOT_NULL/>\r\n" 
									+ "         </COL_LIST_ITEM>\r\n"
									+ "         <COL_LIST_ITEM>\r\n"
									+ "            <NAME>SEQUENCE</NAME>\r\n"
									+ "            <DATATYPE>NUMBER</DATATYPE>\r\n"
									+ "            <NOT_NULL/>\r\n" 
									+ "         </COL_LIST_ITEM>\r\n"
									+ "         <COL_LIST_ITEM>\r\n"
									+ "            <NAME>SQL</NAME>\r\n"
									+ "            <DATATYPE>CLOB</DATATYPE>\r\n"
									+ "         </COL_LIST_ITEM>\r\n"
									+ "         <COL_LIST_ITEM>\r\n" 
									+ "            <NAME>SXML</NAME>\r\n"
									+ "            <DATATYPE>CLOB</DATATYPE>\r\n"
									+ "         </COL_LIST_ITEM>\r\n"
									+ "         <COL_LIST_ITEM>\r\n" 
									+ "            <NAME>AUTHOR</NAME>\r\n"
									+ "            <DATATYPE>VARCHAR2</DATATYPE>\r\n"
									+ "            <LENGTH>255</LENGTH>\r\n"
									+ "         </COL_LIST_ITEM>\r\n"
									+ "         <COL_LIST_ITEM>\r\n"
									+ "            <NAME>FILENAME</NAME>\r\n"
									+ "            <DATATYPE>VARCHAR2</DATATYPE>\r\n"
									+ "            <LENGTH>255</LENGTH>\r\n"
									+ "         </COL_LIST_ITEM>\r\n"
									+ "         <COL_LIST_ITEM>\r\n"  
									+ "            <NAME>DEPLOYMENT_ID</NAME>\r\n"
									+ "            <DATATYPE>VARCHAR2</DATATYPE>\r\n"
									+ "            <LENGTH>10</LENGTH>\r\n"
									+ "         </COL_LIST_ITEM>\r\n"
									+ "         <COL_LIST_ITEM>\r\n"  
									+ "            <NAME>STATUS</NAME>\r\n"
									+ "            <DATATYPE>VARCHAR2</DATATYPE>\r\n"
									+ "            <LENGTH>20</LENGTH>\r\n"
									+ "         </COL_LIST_ITEM>\r\n"
									+ "      </COL_LIST>\r\n" 
									+ "      %PHYSICAL_PROPERTIES%" 
									+ "   </RELATIONAL_TABLE>\r\n"
									+ "</TABLE>";
	
	/**
	 * Used when no tablespace parameter is set, so the table takes the schema's default storage.
	 */
	private String props_no_ts = "      <PHYSICAL_PROPERTIES>\r\n"
								 + "         <HEAP_TABLE/>\r\n"
								 + "      </PHYSICAL_PROPERTIES>\r\n";
	/**
	 * Used when the liquibase-tablespace-name parameter is non-empty; %TABLESPACE% is filled from
	 * that parameter.
	 */
	private String props_ts = " <PHYSICAL_PROPERTIES>\n"
					        + "         <HEAP_TABLE>\n"
					        + "            <SEGMENT_ATTRIBUTES>\n"
					        + "               <SEGMENT_CREATION_DEFERRED></SEGMENT_CREATION_DEFERRED>\n"
					        + "               <PCTFREE>10</PCTFREE>\n"
					        + "               <PCTUSED>40</PCTUSED>\n"
					        + "               <INITRANS>1</INITRANS>\n"
					        + "               <MAXTRANS>255</MAXTRANS>\n"
					        + "               <TABLESPACE>%TABLESPACE%</TABLESPACE>\n"
					        + "               <LOGGING>Y</LOGGING>\n"
					        + "            </SEGMENT_ATTRIBUTES>\n"
					        + "            <COMPRESS>N</COMPRESS>\n"
					        + "         </HEAP_TABLE>\n"
					        + "      </PHYSICAL_PROPERTIES>\n";
	
	/**
	 * SEQUENCE is part of the key, so repeated actions for the same change can coexist as separate
	 * rows.
	 */
	private String PkSql = "ALTER TABLE %USER_NAME%.%DATABASECHANGELOG%_ACTIONS ADD CONSTRAINT %DATABASECHANGELOG%_ACTIONS_PK PRIMARY KEY (id,author,filename,sequence);";
    /**
     * These change objects are set up once in the constructor and run again on every
     * createUpdateLogTable call that finds an outdated table.
     */
    private final CreateInternalSxmlChange CreateorUpdateLogTableChange = new CreateInternalSxmlChange();
    private final RunInternalScriptChange CreateorUpdateLogTableTriggerChange = new RunInternalScriptChange();
    /**
     * Shared by the three upgrade statements; its source is overwritten before each execution, so
     * they must run one after another.
     */
    private final RunInternalScriptChange UpdateLogDataChange = new RunInternalScriptChange();
    private final RunInternalScriptChange CreatePkChange = new RunInternalScriptChange();
    private final CreateInternalSxmlChange CreateorUpdateLogViewChange = new CreateInternalSxmlChange();
    private Database database = null;
    
    public ActionLogTableManager(Database database) {
        String schema;
        // schema from the parameter, otherwise the database default schema
         if (LbUtils.getParameter("liquibase-schema-name") !=null && !LbUtils.getParameter("liquibase-schema-name").equals("")) {
             schema = LbUtils.getParameter("liquibase-schema-name");
         } else {
            schema = database.getDefaultSchemaName();
         }
         // replace template items with correct names
         this.database = database;
         // Each template is resolved in this order, changelog name first and then schema. Nothing
         // after the constructor needs to substitute these fields again.
         delLogRecordComment = delLogRecordComment.replaceAll("%DATABASECHANGELOG%", database.getDatabaseChangeLogTableName());
         delLogRecordComment = delLogRecordComment.replaceAll("%USER_NAME%", schema);
         addLogRecordComment = addLogRecordComment.replaceAll("%DATABASECHANGELOG%", database.getDatabaseChangeLogTableName());
         addLogRecordComment = addLogRecordComment.replaceAll("%USER_NAME%", schema);
         LogTriggerSource = LogTriggerSource.replaceAll("%DATABASECHANGELOG%", database.getDatabaseChangeLogTableName());
         LogTriggerSource = LogTriggerSource.replaceAll("%USER_NAME%", schema);
         LogViewsource = LogViewsource.replaceAll("%DATABASECHANGELOG%", database.getDatabaseChangeLogTableName());
         LogViewsource = LogViewsource.replaceAll("%USER_NAME%", schema);
         MergeSqlv1 = MergeSqlv1.replaceAll("%DATABASECHANGELOG%", database.getDatabaseChangeLogTableName());
         MergeSqlv1 = MergeSqlv1.replaceAll("%USER_NAME%", schema);
         MergeSqlv2a = MergeSqlv2a.replaceAll("%DATABASECHANGELOG%", database.getDatabaseChangeLogTableName());
         MergeSqlv2a = MergeSqlv2a.replaceAll("%USER_NAME%", schema);
         MergeSqlv2b = MergeSqlv2b.replaceAll("%DATABASECHANGELOG%", database.getDatabaseChangeLogTableName());
         MergeSqlv2b = MergeSqlv2b.replaceAll("%USER_NAME%", schema);    
         LogTableSource = LogTableSource.replaceAll("%DATABASECHANGELOG%", database.getDatabaseChangeLogTableName());   
         LogTableSource = LogTableSource.replaceAll("%USER_NAME%", schema);
         PkSql = PkSql.replaceAll("%DATABASECHANGELOG%", database.getDatabaseChangeLogTableName());   
         PkSql = PkSql.replaceAll("%USER_NAME%", schema);          
         // Replacing a string that consists only of the placeholder yields the changelog table
         // name itself. It is used as the prefix for the change objects' names.
         String baseName = "%DATABASECHANGELOG%".replaceAll("%DATABASECHANGELOG%", database.getDatabaseChangeLogTableName()); 
         // A tablespace name is only used when it is non-null and non-empty; otherwise the plain
         // heap-table properties are used.
         if ( LbUtils.getParameter("liquibase-tablespace-name") !=null && !LbUtils.getParameter("liquibase-tablespace-name").equals("")) {
        	 props_ts = props_ts.replaceAll("%TABLESPACE%",LbUtils.getParameter("liquibase-tablespace-name"));
        	 LogTableSource = LogTableSource.replaceAll("%PHYSICAL_PROPERTIES%", props_ts); 
         } else {
        	 LogTableSource = LogTableSource.replaceAll("%PHYSICAL_PROPERTIES%", props_no_ts); 
         }
         // The table and view are created from SXML with an object type. The trigger and primary
         // key are passed as literal script text through sourceType STRING.
         CreateorUpdateLogTableChange.setSource(LogTableSource);
         CreateorUpdateLogTableChange.setOwnerName(schema);
         CreateorUpdateLogTableChange.setObjectType("TABLE");
         CreateorUpdateLogTableChange.setObjectName(baseName+"_ACTIONS");
         CreateorUpdateLogTableTriggerChange.setSource(LogTriggerSource);
         CreateorUpdateLogTableTriggerChange.setOwnerName(schema);
         CreateorUpdateLogTableTriggerChange.setSourceType("STRING");
         CreateorUpdateLogTableTriggerChange.setObjectName(baseName+"_TRG");
          // view change
         CreateorUpdateLogViewChange.setSource(LogViewsource);
         CreateorUpdateLogViewChange.setOwnerName(schema);
         CreateorUpdateLogViewChange.setObjectType("VIEW");
         CreateorUpdateLogViewChange.setObjectName(baseName+"_DETAILS"); 
         // PK constraint task
         CreatePkChange.setSource(PkSql);
         CreatePkChange.setOwnerName(schema);
         CreatePkChange.setSourceType("STRING");
         CreatePkChange.setObjectName(baseName+"_PK");
        // A failure here is logged and not rethrown, so the manager is still built. Callers such
        // as getActionFromActionLog call createUpdateLogTable again later.
        try {
            createUpdateLogTable();
        } catch (DatabaseException e) {
            LbUtils.log(e, getClass());
        }
    }
    /**
     * Checks the table's current shape and runs the creation or upgrade changes. It returns at
     * once when the layout already has eight columns. It logs any DatabaseException from the
     * executor and then rethrows it.
     */
    public void createUpdateLogTable() throws DatabaseException  {
        String schema;
        if ( LbUtils.getParameter("liquibase-schema-name") !=null && !LbUtils.getParameter("liquibase-schema-name").equals("")) {
            schema = LbUtils.getParameter("liquibase-schema-name");
        } else {
            schema = database.getDefaultSchemaName();
        }
        // Requires a JdbcConnection-backed database. The underlying JDBC connection is used for
        // the metadata query below.
        Connection con = ((JdbcConnection)database.getConnection()).getUnderlyingConnection();
        try {
            String sql;
            DBUtil dbUtil = DBUtil.getInstance(con);
            // column count of the existing actions table, 0 if it does not exist
            int cols = 0;
            try {
                // The schema is escaped for the string literal. The changelog table name is
                // matched literally, so the case must equal the stored dictionary name.
                sql = "select count(*) from all_tab_columns where table_name='%DATABASECHANGELOG%_ACTIONS' and owner = '"+escapeLiteral(schema)+"'";
                sql = sql.replaceAll("%DATABASECHANGELOG%", database.getDatabaseChangeLogTableName());
                // Any error in the query or the parse is swallowed and leaves cols at 0, which is
                // handled the same as a missing table.
                cols = Integer.parseInt(dbUtil.executeReturnOneCol(sql)); 
            } catch (Exception e) {                
            }
            // 8 matches the column count in LogTableSource. Any other non-zero count is taken as
            // an older layout that needs upgrading.
            if (cols==8) {
                // all done return
                return;
            }            
            // Uses whichever executor is registered for this database under the "jdbc" name.
            Executor exec = Scope.getCurrentScope().getSingleton(ExecutorService.class).getExecutor("jdbc", database);
            // create or update the table, migrate old data, then add PK, trigger and view
            exec.execute(CreateorUpdateLogTableChange);
            // Runs only when a table already existed, for example with 6 columns. The table change
            // runs first so the added columns exist before the upgrade statements fill author,
            // filename and status.
            if (cols> 0) {
                UpdateLogDataChange.setSource(MergeSqlv1);
                UpdateLogDataChange.setSourceType("STRING");
                exec.execute(UpdateLogDataChange);
                UpdateLogDataChange.setSource(MergeSqlv2a);
                UpdateLogDataChange.setSourceType("STRING");
                exec.execute(UpdateLogDataChange);
                UpdateLogDataChange.setSource(MergeSqlv2b);
                UpdateLogDataChange.setSourceType("STRING");
                exec.execute(UpdateLogDataChange);
            }
            // The primary key is added after the upgrade because it needs author, filename and
            // sequence in place. The view runs last because it selects from the actions table.
            exec.execute(CreatePkChange);
            exec.execute(CreateorUpdateLogTableTriggerChange);
            exec.execute(CreateorUpdateLogViewChange);
        } catch (DatabaseException e) {
            LbUtils.log(e, ActionLogTableManager.class);
            throw e;
        }
    }
  
 

    /**
     * Builds one anonymous PL/SQL block that inserts an action row with the statement text and
     * SXML, then fills in schema and table names. Both texts are Base64-encoded in Java and
     * decoded in the database with utl_encode, so quotes and line breaks in them never reach a SQL
     * literal.
     */
    private String genActionLoggingSql(String id, String author, String filename, String actions, String sxml) throws DatabaseException {
        try {
            String schema;
            // schema from the parameter, otherwise the database default schema
	        if ( LbUtils.getParameter("liquibase-schema-name") !=null && !LbUtils.getParameter("liquibase-schema-name").equals("")) {
	            schema = LbUtils.getParameter("liquibase-schema-name");
	        } else {
                schema = database.getDefaultSchemaName();
	        }
	        StringBuilder sb = new StringBuilder();
	        Executor exec = Scope.getCurrentScope().getSingleton(ExecutorService.class).getExecutor("jdbc", database);
            String rawAction = "";
            String rawSxml = "";
            if (actions != null) {
                // Base64 output uses only letters, digits, '+', '/' and '='. It can go inside
                // quoted literals unescaped.
                rawAction = new String(Base64.getEncoder().encode(actions.getBytes()));
            }
            if (sxml != null) {
                rawSxml = new String(Base64.getEncoder().encode(sxml.getBytes()));
            }
            sb.append(addLogRecordComment);
            sb.append("\n DECLARE ");
            // The id, author and filename go into quoted literals, so their single quotes are
            // doubled by escapeLiteral.
            sb.append("\n id varchar2(2000) := '"+escapeLiteral(id)+"';");
            sb.append("\n status varchar2(2000) := 'PREPARING';");
            sb.append("\n rawAction clob;");
            sb.append("\n rawSxml clob;");
            sb.append("\n myrow varchar2(2000);");
            // In Oracle an empty string literal is null. Where no SXML is given, the insert stores
            // null, and the later sxml || :sxml appends start from null.
            sb.append("\n action clob := '';");
            sb.append("\n sxml clob := '';");
            // Each row is tagged with the deployment id of the current changelog history service.
            sb.append("\n dep varchar2(2000) := '"+ChangeLogHistoryServiceFactory.getInstance().getChangeLogService(database).getDeploymentId()+"';");
            sb.append("\n author varchar2(2000) := '"+escapeLiteral(author)+"';");
            sb.append("\n filename varchar2(2000) := '"+escapeLiteral(filename)+"';");
            // The dynamic insert returns the new row's rowid into myrow. The chunked path below
            // uses it to append further pieces to the same row.
            sb.append("\n insertlog varchar2(2000) := 'insert into %USER_NAME%.%DATABASECHANGELOG%_ACTIONS (id,author,filename,sql,sxml,deployment_id,status) values (:id,:author,:filename,:action,:sxml,:dep,:status) returning rowid into :out';");
            sb.append("\n updateaction varchar2(2000) := 'update %USER_NAME%.%DATABASECHANGELOG%_ACTIONS set sql = sql ||:action where rowid = :myrow ';");
            sb.append("\n updatesxml varchar2(2000) := 'update %USER_NAME%.%DATABASECHANGELOG%_ACTIONS set sxml = sxml ||:sxml where rowid = :myrow ';");
            sb.append("\n begin ");
            // With null actions the block only assigns an empty value and executes no insert, so
            // no row is logged.
            if (actions == null) {
                sb.append("\n action := '';");
            } else {
                // the base64 text is ASCII; payloads of 32000 chars or more are passed in chunks of at most
                // 32000 chars, the first action chunk inserts the row and the rest are appended to it
                if (rawAction.length() >= 32000 || rawSxml.length()>=32000) {
                    // each chunk is the base64 of whole characters of the text, so it decodes on its own
                    List<String> actionchunks = LiquibaseStringUtils.base64Chunks(actions);
                    List<String> sxmlchunks = LiquibaseStringUtils.base64Chunks(sxml);
                    boolean first = true;
                    // process chunks of action
                    for(String s: actionchunks) {
                        sb.append("\n rawAction := '"+s+"';");
                        sb.append("\n action := utl_raw.cast_to_varchar2(utl_encode.base64_decode(utl_raw.cast_to_raw(rawAction)));");
                        if (first) {
                            sb.append("\n execute immediate insertlog using id,author,filename,action,sxml,dep,status returning into myrow;");
                            first = false;
                        } else {
                            sb.append("\n execute immediate updateaction using action,myrow;");
                        }
                    } 
                    // SXML chunks run after all action chunks, so myrow already holds the inserted
                    // row when each piece is appended.
                    for(String s: sxmlchunks) {
                        sb.append("\n rawSxml := '"+s+"';");
                        sb.append("\n sxml := utl_raw.cast_to_varchar2(utl_encode.base64_decode(utl_raw.cast_to_raw(rawSxml)));");
                        sb.append("\n execute immediate updatesxml using sxml,myrow;\n"); 
                        }
                } else {
                    // The q'{...}' quoting cannot be closed early because Base64 text contains no
                    // '}' character. An empty encoded text skips the assignment and leaves the
                    // declared empty value.
                    if (rawAction.length() > 0) {
                        sb.append("\naction := utl_raw.cast_to_varchar2(utl_encode.base64_decode(utl_raw.cast_to_raw(q'{"+rawAction+"}')));");
                    }
                    if (rawSxml.length() > 0) {
                        sb.append("\nsxml := utl_raw.cast_to_varchar2(utl_encode.base64_decode(utl_raw.cast_to_raw(q'{"+rawSxml+"}')));");
                        }
                    // On the short path one insert stores both action and SXML.
                    sb.append("\n execute immediate insertlog using id,author,filename,action,sxml,dep,status returning into myrow;");
                }
            }
            sb.append("\nend;");
            if (exec instanceof LoggingExecutor) {
                sb.append("\n/        --\n"); //remove the comment added by LoggingExecutor
                }
            String ret = "";
            // Placeholders inside the declared insert and update strings are resolved here, along
            // with any in addLogRecordComment.
            ret = (sb.toString().replaceAll("%USER_NAME%", schema));
            return ret.replaceAll("%DATABASECHANGELOG%", database.getDatabaseChangeLogTableName());
        } catch (Exception e) {
        	LbUtils.log(e, ActionLogTableManager.class);
            throw e;
        }
    }
    /**
     * Builds a delete for the row with the highest SEQUENCE for this id, filename and author. For
     * example, with rows at sequences 0, 1 and 2, only the row at 2 is removed. Each rollback
     * undoes one logged action.
     */
    private String genRollbackActionLogging(String id, String author, String filename) {
        String schema;
        // schema from the parameter, otherwise the database default schema
         if ( LbUtils.getParameter("liquibase-schema-name") !=null && !LbUtils.getParameter("liquibase-schema-name").equals("")) {
             schema = LbUtils.getParameter("liquibase-schema-name");
         } else {
             schema = database.getDefaultSchemaName();
         }
        StringBuilder sb = new StringBuilder();
        // delete the latest entry rather than the specific entry
        sb.append("delete from "+schema+"."+database.getDatabaseChangeLogTableName()+"_ACTIONS");
        // Each value is escaped before being placed in a literal, and the same three conditions
        // are repeated in the subquery so it picks the maximum within the same change.
        sb.append(" where id = '"+escapeLiteral(id)+"' and filename = '"+escapeLiteral(filename));
        sb.append("\' and author ='" + escapeLiteral(author) + "' and sequence = (select Max(sequence) from ");
        sb.append(schema+"."+database.getDatabaseChangeLogTableName()+"_ACTIONS where id = '");
        sb.append(escapeLiteral(id)+ "' and filename = '"+escapeLiteral(filename)+"\' and author ='" + escapeLiteral(author) + "')");
        return sb.toString();
    }

    // doubles single quotes for use inside a SQL string literal
    private static String escapeLiteral(String value) {
        // A null value stays null and becomes the text "null" when concatenated into the SQL.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Runs the "actionLogSxmlQuery" query, binding change id, author and filename to parameters 1
     * to 3, and joins column 1 of all rows into one string. It returns null as soon as any row has
     * a null value, dropping text already gathered, and returns an empty string when there are no
     * rows.
     */
    public String getActionFromActionLog(String changeId, String author, String filename) throws SQLException, IOException, DatabaseException {
    	Connection conn = ((JdbcConnection)database.getConnection()).getUnderlyingConnection();
        String actionLogSxmlQuery = QueryUtils.getXMLQueries().getQuery("actionLogSxmlQuery", conn).getSql();
    	// Only the changelog table name is filled in the loaded query text; the query is used
    	// exactly as loaded apart from that.
    	actionLogSxmlQuery = actionLogSxmlQuery.replaceAll("%DATABASECHANGELOG%", database.getDatabaseChangeLogTableName());
        Clob sxml;
        StringBuilder sb = new StringBuilder();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // Makes sure the actions table exists and is current before it is queried. Its
            // DatabaseException propagates to the caller.
            createUpdateLogTable();
            stmt = conn.prepareStatement(actionLogSxmlQuery);
            stmt.setString(1, changeId);
            stmt.setString(2, author);
            stmt.setString(3, filename);
            rs = stmt.executeQuery();
            // Rows are appended in the order the query returns them.
            while (rs.next()){
                sxml = rs.getClob(1);
                if (sxml == null) {
                    return null;
                }
                sb.append(LiquibaseStringUtils.clobToString(sxml));
            }
            return sb.toString();
        } finally {
            // The result set is closed before the statement, and errors from either close are
            // ignored so they cannot hide the method's own result or exception.
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
            }
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
            }
        }
    }
    /**
     * Returns SQL that records or reverses an action for an Oracle extension statement, or null
     * for any other statement. Rollback statements get the delete of the latest row; all others
     * get the insert block, with the object's SXML from DbmsMetaUtils.getObjectFromDb.
     */
    public String getActionLogSql(SqlStatement statement, String sqltorun) throws DatabaseException {
        StringBuilder sb = new StringBuilder();
        
            // if not action for statement then just return null
            if (!(statement instanceof AbstractOracleStatement)) return null;
            if (statement instanceof RollbackOraclePlSqlStatement || statement instanceof RollbackOracleSxmlStatement) {
                AbstractOracleStatement st = (AbstractOracleStatement)statement;
                sb.append(genRollbackActionLogging(st.getId(), st.getAuthor(), st.getFile()));
            } else {
                AbstractOracleStatement st = (AbstractOracleStatement)statement;
                // scripts longer than 32768 chars are not captured
                if (statement instanceof RunOracleScriptStatement || statement instanceof RunApexScriptStatement || statement instanceof RunOrdsScriptStatement) {
                    // The cutoff is on the raw text length. Longer Oracle, APEX and ORDS scripts
                    // are logged as the placeholder message instead of their content. Other
                    // statement types are not shortened, and genActionLoggingSql chunks large
                    // text.
                    if (sqltorun.length() > 32768) {
                        sqltorun = "Not capturing long script";
                    }
                }
                // The SXML is looked up through the underlying JDBC connection with the
                // statement's object type and name. Its result may be null, which
                // genActionLoggingSql handles.
                sb.append(genActionLoggingSql(st.getId(), st.getAuthor(), st.getFile(), sqltorun, DbmsMetaUtils.getObjectFromDb(((JdbcConnection)database.getConnection()).getUnderlyingConnection(), st.getObjectType(), st.getObjectName())));
            }
        return sb.toString();
    }
}
