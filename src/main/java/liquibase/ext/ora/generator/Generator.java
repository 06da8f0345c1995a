/*
 * Exports schema objects from an Oracle connection into Liquibase XML changelog files, one
 * changeSet per object, plus a controller.xml that includes them in order. For a schema export,
 * doSchemaExport calls doSetup to create a capture table (and a capture package if missing), then
 * loadCaptureTable fills the table type by type in ordered_types order. processCaptureTable then
 * parses each row's DDL for names and dependencies, sortCaptureTable reorders the rows,
 * cleanupCaptureTable splits referential constraints into rows of their own, and every row is read
 * back and written through writeChangeLog and getChangeLog. Its finally block drops the package
 * and table again. ORDS and APEX exports and a master log use separate entry points that share
 * writeChangeLog, getChangeLog and writeControllerFile. Each instance holds one connection, script
 * context and executor, while the query catalog and dbUtil are static and shared, and every
 * constructor call reassigns dbUtil.
 */
package liquibase.ext.ora.generator;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import liquibase.ext.ora.utils.NullOutputStream;
import liquibase.ext.ora.utils.PrivateUtils;
import liquibase.ext.ora.utils.StopWatch;

import oracle.dbtools.app.SqlRecognizer;
import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.extension.apex.core.APEXExport;
import oracle.dbtools.extension.apex.core.APEXExportV1;
import oracle.dbtools.extension.apex.interfaces.ApexExportInterface;
import oracle.dbtools.extension.apex.exceptions.AppNotInstalledException;
import oracle.dbtools.raptor.query.QueryXMLSupport;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.Messages;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.ProcessFailedException;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LbCommand;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * An instance is bound to one connection and one script context for its whole life; file_names and
 * the executor keep state between calls, so one instance serves one export at a time.
 */
public class Generator {
	/**
	 * Maps the underscore-joined type keys used in this class to their space-separated keyword
	 * form, e.g. PACKAGE_BODY to "PACKAGE BODY" and DB_LINK to "DATABASE LINK".
	 */
	public static final HashMap<String, String> typeChanges = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;

		{
			put("PACKAGE_SPEC", "PACKAGE");
			put("PACKAGE_BODY", "PACKAGE BODY");
			put("TYPE_SPEC", "TYPE");
			put("TYPE_BODY", "TYPE BODY");
			put("MATERIALIZED_VIEW_LOG", "MATERIALIZED VIEW LOG");
			put("MATERIALIZED_VIEW", "MATERIALIZED VIEW");
			put("DB_LINK", "DATABASE LINK");
			put("PUBLIC_SYNONYM", "PUBLIC SYNONYM");
		}
	};

	/**
	 * Every statement, commit and rollback in this class runs on this connection, so the capture
	 * table updates and the DBMS_METADATA session settings from modifyDDL all share one session.
	 */
	private Connection conn = null;
	private ScriptRunnerContext ctx = null;
	/**
	 * Collects the file names that processCaptureTable built with the _bad_ pattern because no
	 * object name could be parsed; doSchemaExport prints them. Nothing clears the list, so entries
	 * stay for the life of the instance.
	 */
	private final List<String> file_names = new ArrayList<String>();
	/**
	 * Filled by setApexArgs and handed to the APEX exporter's processArgs; it stays null until
	 * setApexArgs is called.
	 */
	private String[] _apexArgs = null;
	/**
	 * Shared by the four capture create and drop methods, each of which sets the statement and
	 * output stream and then runs it, so their calls must not interleave.
	 */
	private ScriptExecutor m_executor = null;
	/**
	 * A changeSet template whose %NAME% tokens are filled in by name; it has the same text as the
	 * template that getChangeLog builds locally.
	 */
	private final String RawChangeLogString = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<databaseChangeLog \n"
			+ "\txmlns=\"http://www.liquibase.org/xml/ns/dbchangelog\" \n"
			+ "\txmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" \n"
			+ "\txmlns:n0=\"http://www.oracle.com/xml/ns/dbchangelog-ext\" \n"
			+ "\txsi:schemaLocation=\"http://www.liquibase.org/xml/ns/dbchangelog \n"
			+ "\thttp://www.liquibase.org/xml/ns/dbchangelog/dbchangelog-3.9.xsd\">\n"
			+ "\t<changeSet id=\"%ID%\" author=\"%AUTHOR%\" failOnError=\"%FAILONERROR%\" %CONTEXTS% %LABELS% %RUNOPTIONS% >\n"
			+ "\t\t<n0:%CHANGE_TYPE% objectName=\"%OBJECT_NAME%\" objectType=\"%OBJECT_TYPE%\" ownerName=\"%OWNER_NAME%\" %SOURCE_TYPE% %REPLACEXISTS% >\n"
			+ "\t\t\t<n0:source><![CDATA[%SOURCE%]]></n0:source>\n" + "\t\t</n0:%CHANGE_TYPE%>\n"
			+ "\t</changeSet>\n" + "</databaseChangeLog>\n";

	/**
	 * writeMasterLog writes this text exactly as it stands, so the include element keeps the
	 * literal {filename.xml} value.
	 */
	private final String masterXmlString = "<?xml version=\"1.0\" encoding=\"UTF-8\"?> \n" + "<databaseChangeLog\n"
			+ "  xmlns=\"http://www.liquibase.org/xml/ns/dbchangelog\"\n"
			+ "  xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
			+ "  xsi:schemaLocation=\"http://www.liquibase.org/xml/ns/dbchangelog\n" + "                      http://www.liquibase.org/xml/ns/dbcha"
			+ "ngelog/dbchangelog-3.9.xsd\">\n" + "  <include file=\"{filename.xml}\"/> \n" + "</databaseChangeLog> \n";

	/**
	 * Insertion order is the capture order: loadCaptureTable walks these entries in sequence and
	 * passes each number as the row's rank, so TYPE_SPEC (10) is captured before TABLE (60) and
	 * OBJECT_GRANT (220) comes last. The numbers rise by 10 except for the step from VIEW at 90 to
	 * DIMENSION at 110.
	 */
	public static LinkedHashMap<String, Integer> ordered_types = new LinkedHashMap<String, Integer>() {
		{
			put("TYPE_SPEC", 10);
			put("TYPE_BODY", 20);
			put("SEQUENCE", 30);
			put("DIRECTORY", 40);
			put("CLUSTER", 50);
			put("TABLE", 60);
			put("MATERIALIZED_VIEW_LOG", 70);
			put("MATERIALIZED_VIEW", 80);
			put("VIEW", 90);
			put("DIMENSION", 110);
			put("FUNCTION", 120);
			put("PROCEDURE", 130);
			put("PACKAGE_SPEC", 140);
			put("DB_LINK", 150);
			put("SYNONYM", 160);
			put("INDEX", 170);
			put("TRIGGER", 180);
			put("PACKAGE_BODY", 190);
			put("JOB", 200);
			put("PUBLIC_SYNONYM", 210);
			put("OBJECT_GRANT", 220);
		}
	};

	// Object Types not handled by SXML
	private static final HashMap<String, String> ddlChangeTypes = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;

		{
			// Keys are capture type names and values become the n0 element name in getChangeLog.
			// processCaptureTable also checks membership here to treat the stored text as DDL
			// instead of converting it from SXML.
			put("CONSTRAINT", "createOracleConstraint");
			put("REF_CONSTRAINT", "createOracleRefConstraint");
			put("DIMENSION", "createOracleDimension");
			put("FUNCTION", "createOracleFunction");
			put("PROCEDURE", "createOracleProcedure");
			put("PACKAGE_SPEC", "createOraclePackageSpec");
			put("PACKAGE_BODY", "createOraclePackageBody");
			put("TYPE_SPEC", "createOracleTypeSpec");
			put("TYPE_BODY", "createOracleTypeBody");
			put("PUBLIC_SYNONYM", "createOraclePublicSynonym");
			put("SYNONYM", "createOracleSynonym");
			put("OBJECT_GRANT", "createOracleGrant");
			put("DB_LINK", "createOracleDbLink");
			put("TRIGGER", "createOracleTrigger");
			put("JOB", "createOracleJob");
			put("DIRECTORY", "createOracleDirectory");
		}
	};

	/**
	 * isSxmlType resolves type strings against these constant names with valueOf, which is exact
	 * and case-sensitive, so only an uppercase name that matches exactly selects the SXML path.
	 * TYPE is listed, but TYPE_SPEC and TYPE_BODY are not, so those two take the DDL path.
	 */
	enum SXML_OBJECT_TYPES {
		AQ_QUEUE,
		AQ_QUEUE_TABLE,
		AQ_TRANSFORM,
		ASSOCIATION,
		AUDIT,
		AUDIT_OBJ,
		CLUSTER,
		CONTEXT,
		DEFAULT_ROLE,
		FGA_POLICY,
		INDEX,
		LIBRARY,
		MATERIALIZED_VIEW,
		MATERIALIZED_VIEW_LOG,
		OPERATOR,
		PROFILE,
		PROXY,
		REFRESH_GROUP,
		RESOURCE_COST,
		RLS_CONTEXT,
		RLS_GROUP,
		RLS_POLICY,
		RMGR_CONSUMER_GROUP,
		RMGR_INTITIAL_CONSUMER_GROUP,
		RMGR_PLAN,
		RMGR_PLAN_DIRECTIVE,
		ROLE,
		ROLLBACK_SEGMENT,
		SEQUENCE,
		TABLE,
		TABLESPACE,
		TRUSTED_DB_LINK,
		TYPE,
		USER,
		VIEW,
		XMLSCHEMA,
		XS_USER,
		XS_ROLE,
		XS_ROLESET,
		XS_ROLE_GRANT,
		XS_SECURITY_CLASS,
		XS_DATA_SECURITY,
		XS_ACL,
		XS_ACL_PARAM,
		XS_NAMESPACE
	};

	/**
	 * Created lazily by getXMLQueries and then shared by all instances.
	 */
	static QueryXMLSupport _queries = null;
	/**
	 * Static and overwritten by each constructor, so instances built on different connections all
	 * use the DBUtil of the most recently constructed one.
	 */
	static DBUtil dbUtil;

	/**
	 * Synchronized so that concurrent first calls create only one catalog. It loads cmQueries.xml
	 * through LbCommand's class loader, and each query is then fetched by name with getQuery(name,
	 * conn).
	 */
	protected static synchronized QueryXMLSupport getXMLQueries() {
		if (_queries == null) {
			_queries = QueryXMLSupport.getQueryXMLSupport(new MetaResource(LbCommand.class.getClassLoader(),
					"oracle/dbtools/raptor/scriptrunner/commands/liquibase/cmQueries.xml"));
		}
		return _queries;
	}

	/**
	 * Only stores references and builds the executor; no database objects are touched until
	 * doSetup or one of the export methods runs.
	 */
	public Generator(Connection _conn, ScriptRunnerContext _ctx) throws ProcessFailedException {
		dbUtil = DBUtil.getInstance(_conn);
		conn = _conn;
		ctx = _ctx;
		m_executor = new ScriptExecutor(conn);
	}

	/**
	 * The capture table always ends up freshly created, because an existing one is dropped first,
	 * so rows from an earlier run never carry over. The package is created only when missing, so
	 * an existing one is reused as it is. Other exceptions are wrapped with the name of the
	 * running method taken from the current stack trace, the same pattern used throughout the
	 * class.
	 */
	public void doSetup() throws ProcessFailedException {
		try {
			if (!doesCaptureTableExist()) {
				createCaptureTable();
			} else {
				dropCaptureTable();
				createCaptureTable();
			}
			if (!doesCapturePackageExist()) {
				createCapturePackage();
			}

		} catch (Exception e) {
			if (e instanceof ProcessFailedException) {
				throw (ProcessFailedException) e;
			}
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}
	}

	/**
	 * Best effort: a failure to drop the package does not stop the table drop, and both
	 * CustomSqlExceptions are discarded.
	 */
	public void Destroy() {
		try {
			dropCapturePackage();
		} catch (CustomSqlException e) {
			// Do Nothing
		}
		try {
			dropCaptureTable();
		} catch (CustomSqlException e) {
			// Do Nothing
		}
	}

	/**
	 * valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
	 * null, and both are caught, so "TABLE" gives true while "table", "PACKAGE_SPEC" and null all
	 * give false.
	 */
	public static boolean isSxmlType(String name) {
		try {
			SXML_OBJECT_TYPES.valueOf(name);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Serializes the parsed SXML DOM back to text with a default identity Transformer, so the
	 * output is a normalized re-serialization and its formatting can differ from the text that was
	 * parsed.
	 */
	private String getStringFromDocument(Document doc) throws ProcessFailedException {
		DOMSource domSource = new DOMSource(doc);
		StringWriter writer = new StringWriter();
		StreamResult result = new StreamResult(writer);
		TransformerFactory tf = TransformerFactory.newInstance();
		try {
			Transformer transformer = tf.newTransformer();
			transformer.transform(domSource, result);
			return writer.toString();
		} catch (Exception e) {
			if (e instanceof ProcessFailedException) {
				throw (ProcessFailedException) e;
			}
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());

		}

	}

	/**
	 * The catalog query returns a count as text; any non-zero value means the package exists, and
	 * text that is not numeric raises NumberFormatException from Integer.valueOf.
	 */
	private boolean doesCapturePackageExist() {
		String count = dbUtil.executeReturnOneCol(getXMLQueries().getQuery("checkLbPackage", conn).getSql());
		return Integer.valueOf(count) != 0;
	}

	/**
	 * Same count check as doesCapturePackageExist, using the checkLbtable query.
	 */
	private boolean doesCaptureTableExist() {
		String count = dbUtil.executeReturnOneCol(getXMLQueries().getQuery("checkLbtable", conn).getSql());
		return Integer.valueOf(count) != 0;

	}

	/**
	 * Only a version strictly above 19.2 counts as new: "20.1" gives true, while "19.2" itself
	 * gives false and writeApexChangeLog then uses APEXExportV1. A null or empty version means
	 * APEX is missing or not visible and is reported as AppNotInstalledException.
	 */
	public static boolean newApexVersion(Connection conn) throws AppNotInstalledException {
		DBUtil dbUtil = DBUtil.getInstance(conn);
		String version = dbUtil.executeReturnOneCol(getXMLQueries().getQuery("checkApexVersion", conn).getSql());
		if (version == null || version.isEmpty()) {
			throw new AppNotInstalledException("APEX is not installed in DB or this connecion has no access.");
		}

		// Compare Versions
		Version source = new Version(version);
		return source.compareTo(new Version("19.2")) > 0;

	}

	/**
	 * Only the exact text "2" returns true; a count of "1" or "3", null, or empty all return
	 * false.
	 */
	public static boolean isOrdsInstalled(Connection conn) throws AppNotInstalledException {
		DBUtil dbUtil = DBUtil.getInstance(conn);
		String count = dbUtil.executeReturnOneCol(getXMLQueries().getQuery("checkOrdsInstalled", conn).getSql());
		if (count != null && !count.isEmpty() && count.equals("2")) {
			return true;
		}
		return false;
	}

	/**
	 * Sends two SXML documents as temporary CLOBs to SQLCL_LB_CAPTURE.getAlterDDL together with
	 * the object type, and returns the returned CLOB as text, or an empty string when the function
	 * returns null.
	 */
	public String getAlterDdlDFromSXML(String sourceSxml, String destSxml, String oType) throws ProcessFailedException {
		StringBuilder sb = new StringBuilder();
		CallableStatement stmt = null;
		try {
			// Escape call syntax: parameter 1 is the function result, registered as a CLOB OUT
			// parameter, and parameters 2 to 4 are the source document, destination document and
			// type, in that order.
			String sxmltoDdlQuery = "{? = call SQLCL_LB_CAPTURE.getAlterDDL(?, ?, ?)}";
			Clob sourceClob = conn.createClob();
			sourceClob.setString(1, sourceSxml);

			Clob destClob = conn.createClob();
			destClob.setString(1, destSxml);
			stmt = conn.prepareCall(sxmltoDdlQuery);
			stmt.registerOutParameter(1, Types.CLOB);
			stmt.setClob(2, sourceClob);
			stmt.setClob(3, destClob);
			stmt.setString(4, oType);
			stmt.execute();
			Clob clob = stmt.getClob(1);
			if (clob != null) {
				sb.append(PrivateUtils.clobToString(clob));
			}
			return sb.toString();
		} catch (Exception e) {
			if (e instanceof ProcessFailedException) {
				throw (ProcessFailedException) e;
			}
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
				// Do Nothing
			}
		}
	}

	/**
	 * Same call pattern as getAlterDdlDFromSXML with a single document, calling
	 * SQLCL_LB_CAPTURE.xmlToDDL; a null result gives an empty string.
	 */
	public String getDdlFromXML(String sourceSxml, String oType) throws ProcessFailedException {
		StringBuilder sb = new StringBuilder();
		CallableStatement stmt = null;
		try {
			String sxmltoDdlQuery = "{? = call SQLCL_LB_CAPTURE.xmlToDDL(?, ?)}";
			Clob myClob = conn.createClob();
			myClob.setString(1, sourceSxml);

			stmt = conn.prepareCall(sxmltoDdlQuery);
			stmt.registerOutParameter(1, Types.CLOB);
			stmt.setClob(2, myClob);
			stmt.setString(3, oType);
			stmt.execute();
			Clob clob = stmt.getClob(1);
			if (clob != null) {
				sb.append(PrivateUtils.clobToString(clob));
			}
			return sb.toString();
		} catch (Exception e) {
			if (e instanceof ProcessFailedException) {
				throw (ProcessFailedException) e;
			}
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * processCaptureTable uses this to turn stored SXML into DDL through
	 * SQLCL_LB_CAPTURE.sxmlToDDL. Unlike the two methods above, the temporary input CLOB is freed
	 * in the finally block after the statement is closed.
	 */
	public String getDdlFromSXML(String sourceSxml, String oType) throws ProcessFailedException {
		StringBuilder sb = new StringBuilder();
		CallableStatement stmt = null;
		Clob myClob = null;
		try {
			String sxmltoDdlQuery = "{? = call SQLCL_LB_CAPTURE.sxmlToDDL(?, ?)}";
			myClob = conn.createClob();
			myClob.setString(1, sourceSxml);

			stmt = conn.prepareCall(sxmltoDdlQuery);
			stmt.registerOutParameter(1, Types.CLOB);
			stmt.setClob(2, myClob);
			stmt.setString(3, oType);
			stmt.execute();
			Clob clob = stmt.getClob(1);
			if (clob != null) {
				sb.append(PrivateUtils.clobToString(clob));
			}
			return sb.toString();
		} catch (Exception e) {
			if (e instanceof ProcessFailedException) {
				throw (ProcessFailedException) e;
			}
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
				if (myClob != null) {
					myClob.free();
				}
			} catch (SQLException e) {
				// Do Nothing
			}
		}
	}

	/**
	 * Needs filename, type and name in params; ddl is optional. The target path is the context's
	 * working directory plus "/" plus filename, so a filename such as "sub/emp_table.xml" lands in
	 * a subfolder, which is created on demand. The final DDL is written back into params before
	 * getChangeLog runs, so the caller's map is changed.
	 */
	public void writeChangeLog(HashMap<String, String> params) throws ProcessFailedException {
		String cwd = FileUtils.getCWD(ctx);
		Path path = Paths.get(cwd + "/" + params.get("filename"));
		File file = path.toFile();
		File dir = path.getParent().toFile();
		BufferedWriter writer = null;
		String ddl = params.get("ddl");
		String type = params.get("type");
		String oName = params.get("name");
		// A PL/SQL prefix that opens a block but does not close it. It replaces the first "BEGIN"
		// of a job DDL, so the original statements and their END finish the block. For example,
		// "BEGIN dbms_scheduler.create_job(...); END;" becomes "declare jobs number; begin select
		// count(1) ...; if jobs > 0 then dbms_scheduler.drop_job(...); end if;
		// dbms_scheduler.create_job(...); END;".
		String dropProgram = "declare \n" + "  programs number;\n" + "begin\n"
				+ "select count(1) into programs from USER_SCHEDULER_PROGRAMS where program_name = '" + oName + "';\n"
				+ "if programs > 0 then\n" + "    dbms_scheduler.drop_program('" + oName + "',true);\n" + "end if;\n";
		String dropJob = "declare \n" + "  jobs number;\n" + "begin\n"
				+ "select count(1) into jobs from USER_SCHEDULER_JOBS where job_name = '" + oName + "';\n"
				+ "if jobs > 0 then\n" + "    dbms_scheduler.drop_job(job_name => '" + oName + "');\n" + "end if;\n";
		try {
			// With no DDL supplied, the object is read from the database; a null result
			// (getObjectFromDb returns null when its query fails) or empty text stops the write
			// with a ProcessFailedException.
			if ((ddl == null || ddl.isEmpty())) {
				ddl = getObjectFromDb(params.get("type"), params.get("name"));
				if (ddl == null || ddl.length() == 0) {
					throw new ProcessFailedException(new Exception("Unable to retrieve object metadata"),
							Thread.currentThread().getStackTrace()[1].getMethodName());
				}
			} else {
				// Only caller-supplied JOB DDL is prefixed here; DDL fetched from the database
				// already had its drop prefix added by getObjectFromDb. create_job is checked
				// first, so text containing both calls gets only the job drop. replaceFirst is
				// case-sensitive, so lowercase "begin" is left alone, and quoteReplacement keeps
				// "$" or "\" in an object name from being read as group references.
				if (type.equalsIgnoreCase("JOB")) {
					if (ddl.contains("create_job")) {
						ddl = ddl.replaceFirst("BEGIN", Matcher.quoteReplacement(dropJob));
					} else if (ddl.contains("create_program")) {
						ddl = ddl.replaceFirst("BEGIN", Matcher.quoteReplacement(dropProgram));
					}
				}
			}
			params.put("ddl", ddl);
			// Builds any missing parent directories before the FileWriter opens the file, which
			// would otherwise fail with an IOException.
			if (dir != null) {
				dir.mkdirs();
			}
			writer = new BufferedWriter(new FileWriter(file));
			writer.write(getChangeLog(params));
		} catch (Exception e) {
			if (e instanceof ProcessFailedException) {
				throw (ProcessFailedException) e;
			}
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				// Do Nothing
			}
		}
	}

	/**
	 * Runs the createCapturePackage script through the shared ScriptExecutor with its output sent
	 * to a NullOutputStream, then reads the executor context's error flag and message. A set flag
	 * is raised as a CustomSqlException carrying that message. The three methods that follow use
	 * the same steps with their own catalog scripts.
	 */
	private void createCapturePackage() throws CustomSqlException {
		String createCapturePackage = getXMLQueries().getQuery("createCapturePackage", conn).getSql();
		m_executor.setStmt(createCapturePackage);
		m_executor.setOut(new BufferedOutputStream(new NullOutputStream()));
		m_executor.run();

		ScriptRunnerContext m_scriptRunnerContext = m_executor.getScriptRunnerContext();
		// The error flag and the message are read from the context properties left by this run,
		// which is why they are read right after run().
		Boolean hasErrors = (Boolean) m_scriptRunnerContext.getProperties().get("sqldev.error");
		String error = (String) m_scriptRunnerContext.getProperties().get("sqldev.last.err.message.forsqlcode");
		if (hasErrors) {
			throw new CustomSqlException(error);
		}
	}

	private void dropCapturePackage() throws CustomSqlException {
		String dropCapturePackage = getXMLQueries().getQuery("dropCapturePackage", conn).getSql();
		m_executor.setStmt(dropCapturePackage);
		m_executor.setOut(new BufferedOutputStream(new NullOutputStream()));
		m_executor.run();

		ScriptRunnerContext m_scriptRunnerContext = m_executor.getScriptRunnerContext();
		Boolean hasErrors = (Boolean) m_scriptRunnerContext.getProperties().get("sqldev.error");
		String error = (String) m_scriptRunnerContext.getProperties().get("sqldev.last.err.message.forsqlcode");
		if (hasErrors) {
			throw new CustomSqlException(error);
		}
	}

	private void dropCaptureTable() throws CustomSqlException {
		String dropCaptureTable = getXMLQueries().getQuery("dropCaptureTable", conn).getSql();
		m_executor.setStmt(dropCaptureTable);
		m_executor.setOut(new BufferedOutputStream(new NullOutputStream()));
		m_executor.run();

		ScriptRunnerContext m_scriptRunnerContext = m_executor.getScriptRunnerContext();
		Boolean hasErrors = (Boolean) m_scriptRunnerContext.getProperties().get("sqldev.error");
		String error = (String) m_scriptRunnerContext.getProperties().get("sqldev.last.err.message.forsqlcode");
		if (hasErrors) {
			throw new CustomSqlException(error);
		}
	}

	private void createCaptureTable() throws CustomSqlException {
		String createCaptureTable = getXMLQueries().getQuery("createCaptureTable", conn).getSql();
		m_executor.setStmt(createCaptureTable);
		m_executor.setOut(new BufferedOutputStream(new NullOutputStream()));
		m_executor.run();

		ScriptRunnerContext m_scriptRunnerContext = m_executor.getScriptRunnerContext();
		Boolean hasErrors = (Boolean) m_scriptRunnerContext.getProperties().get("sqldev.error");
		String error = (String) m_scriptRunnerContext.getProperties().get("sqldev.last.err.message.forsqlcode");
		if (hasErrors) {
			throw new CustomSqlException(error);
		}
	}

	/**
	 * Runs callLoadCapture once per ordered_types entry, reusing one prepared call and binding the
	 * type key and its rank by parameter name. An absent "synonyms" or "grants" flag parses as
	 * false, so public synonyms and grants are skipped unless they are requested explicitly.
	 */
	private void loadCaptureTable(HashMap<String, String> params) throws ProcessFailedException {
		boolean report = Boolean.parseBoolean(params.get("report"));
		boolean pubSyns = Boolean.parseBoolean(params.get("synonyms"));
		boolean grants = Boolean.parseBoolean(params.get("grants"));
		StopWatch stopWatch = new StopWatch("Method loadCaptureTable");
		String callLoadCapture = getXMLQueries().getQuery("callLoadCapture", conn).getSql();
		CallableStatement statement = null;
		// Declared outside the loop so that the failure message names the type that was being
		// loaded, e.g. "type -VIEW failed".
		String key = "";
		try {
			statement = conn.prepareCall(callLoadCapture);

			for (Map.Entry<String, Integer> entry : ordered_types.entrySet()) {
				key = entry.getKey();
				if (key.equals("PUBLIC_SYNONYM") && !pubSyns) {
					continue;
				}
				if ((key.equals("OBJECT_GRANT") || key.equals("SYSTEM_GRANT") || key.equals("ROLE_GRANT")) && !grants) {
					continue;
				}

				Integer rank = entry.getValue();
				statement.setString("otype", key);
				statement.setInt("rank", rank);
				// The sixteen DDL option values are bound only when the context has an options map
				// whose DEFAULT entry is not "ON"; otherwise those named parameters are left unset
				// for this call.
				if (ctx.getDDLOptions() != null && !ctx.getDDLOptions().get("DEFAULT").equals("ON")) {
					statement.setString("storage", ctx.getDDLOptions().get("STORAGE"));
					statement.setString("inherit", ctx.getDDLOptions().get("INHERIT"));
					statement.setString("sqlterminator", ctx.getDDLOptions().get("SQLTERMINATOR"));
					statement.setString("oid", ctx.getDDLOptions().get("OID"));
					statement.setString("specification", ctx.getDDLOptions().get("SPECIFICATION"));
					statement.setString("tablespace", ctx.getDDLOptions().get("TABLESPACE"));
					statement.setString("size_byte_keyword", ctx.getDDLOptions().get("SIZE_BYTE_KEYWORD"));
					statement.setString("pretty", ctx.getDDLOptions().get("PRETTY"));
					statement.setString("ref_constraints", ctx.getDDLOptions().get("REF_CONSTRAINTS"));
					statement.setString("force", ctx.getDDLOptions().get("FORCE"));
					statement.setString("partitioning", ctx.getDDLOptions().get("PARTITIONING"));
					statement.setString("constraints", ctx.getDDLOptions().get("CONSTRAINTS"));
					statement.setString("inserts", ctx.getDDLOptions().get("INSERT"));
					statement.setString("body", ctx.getDDLOptions().get("BODY"));
					statement.setString("constraints_as_alter", ctx.getDDLOptions().get("CONSTRAINTS_AS_ALTER"));
					statement.setString("segment_attributes", ctx.getDDLOptions().get("SEGMENT_ATTRIBUTES"));
				}
				statement.execute();
				// With report on, each type's load time is recorded as its own split labelled with
				// the type key.
				if (report) {
					stopWatch.split("Type - " + key);
				}
			}
		} catch (Exception e) {
			if (e instanceof ProcessFailedException) {
				throw (ProcessFailedException) e;
			}
			throw new ProcessFailedException(e,
					"type -" + key + " failed\n" + Thread.currentThread().getStackTrace()[1].getMethodName());
		} finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException e) {
					// Do Nothing
				}
			}
			if (report) {
				stopWatch.end();
			}
		}
	}

	/**
	 * Records the parsed name, the comma-separated dependency list and its size, and the file name
	 * on the row identified by seq and type. The bind order must match the placeholders of the
	 * updateCaptureTable query. Each row is committed on its own, and a failure rolls back before
	 * the exception is wrapped.
	 */
	private void updateCaptureTable(String name, String depList, int depCount, String fileName, int seq, String type)
			throws ProcessFailedException {
		String updateCaptureTable = getXMLQueries().getQuery("updateCaptureTable", conn).getSql();
		PreparedStatement update = null;
		try {
			update = conn.prepareStatement(updateCaptureTable);
			update.setString(1, name);
			update.setString(2, depList);
			update.setInt(3, depCount);
			update.setString(4, fileName);
			update.setInt(5, seq);
			update.setString(6, type);
			update.executeUpdate();
			conn.commit();
		} catch (Exception e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
				// Do Nothing
			}
			if (e instanceof ProcessFailedException) {
				throw (ProcessFailedException) e;
			}
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		} finally {
			if (update != null) {
				try {
					update.close();
				} catch (SQLException e) {
					// Do Nothing
				}
			}
		}
	}

	/**
	 * Replaces the stored metadata of the row identified by seq and type; cleanupCaptureTable uses
	 * it to store DDL that was fetched without referential constraints. It commits on success and
	 * rolls back on failure.
	 */
	private void updateCaptureTableMeta(String meta, int seq, String type) throws ProcessFailedException {
		String updateCaptureTable = getXMLQueries().getQuery("updateCaptureTableMeta", conn).getSql();
		PreparedStatement update = null;
		try {
			update = conn.prepareStatement(updateCaptureTable);
			update.setString(1, meta);
			update.setInt(2, seq);
			update.setString(3, type);
			update.executeUpdate();
			conn.commit();
		} catch (Exception e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
				// Do Nothing
			}
			if (e instanceof ProcessFailedException) {
				throw (ProcessFailedException) e;
			}
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		} finally {
			if (update != null) {
				try {
					update.close();
				} catch (SQLException e) {
					// Do Nothing
				}
			}
		}

	}

	/**
	 * Same insert as insertCaptureTable with the object name bound as a sixth value;
	 * processCaptureTable uses it for the COMMENT rows of tables and views.
	 */
	private void insertCommentCaptureTable(int rank, String type, int seq, Clob meta, String filename, String oname)
			throws ProcessFailedException {
		String insertCaptureTable = getXMLQueries().getQuery("insertCommentCaptureTable", conn).getSql();
		PreparedStatement insert = null;
		try {
			insert = conn.prepareStatement(insertCaptureTable);
			insert.setInt(1, rank);
			insert.setString(2, type);
			insert.setInt(3, seq);
			insert.setClob(4, meta);
			insert.setString(5, filename);
			insert.setString(6, oname);
			insert.executeUpdate();
			conn.commit();
		} catch (Exception e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
				// Do Nothing
			}
			if (e instanceof ProcessFailedException) {
				throw (ProcessFailedException) e;
			}
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		} finally {
			if (insert != null) {
				try {
					insert.close();
				} catch (SQLException e) {
					// Do Nothing
				}
			}
		}

	}

	/**
	 * Adds one capture row with the given rank, type, seq, metadata CLOB and file name, committing
	 * at once; cleanupCaptureTable uses it for REF_CONSTRAINT rows.
	 */
	private void insertCaptureTable(int rank, String type, int seq, Clob meta, String filename)
			throws ProcessFailedException {
		String insertCaptureTable = getXMLQueries().getQuery("insertCaptureTable", conn).getSql();
		PreparedStatement insert = null;
		try {
			insert = conn.prepareStatement(insertCaptureTable);
			insert.setInt(1, rank);
			insert.setString(2, type);
			insert.setInt(3, seq);
			insert.setClob(4, meta);
			insert.setString(5, filename);
			insert.executeUpdate();
			conn.commit();
		} catch (Exception e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
				// Do Nothing
			}
			if (e instanceof ProcessFailedException) {
				throw (ProcessFailedException) e;
			}
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		} finally {
			if (insert != null) {
				try {
					insert.close();
				} catch (SQLException e) {
					// Do Nothing
				}
			}
		}

	}

	/**
	 * Sets a DBMS_METADATA session transform parameter on this connection and records ON or OFF
	 * for it in the context's DDL options, so later loadCaptureTable calls bind the same value.
	 * Any state other than "on", in any letter case, counts as off. The setting lasts for the
	 * session until it is changed again.
	 */
	private void modifyDDL(DBUtil dbUtil, String state, String option) throws ProcessFailedException {
		String optionSQL = "";
		if (state.toLowerCase().equals("on")) {
			optionSQL = "begin dbms_metadata.set_transform_param(dbms_metadata.session_transform,:OPTION,true); end;";
			ctx.setDDLOptions(option, "ON");
		} else {
			optionSQL = "begin dbms_metadata.set_transform_param(dbms_metadata.session_transform,:OPTION,false); end;";
			ctx.setDDLOptions(option, "OFF");
		}

		Map<String, String> binds = new HashMap<String, String>();
		binds.put("OPTION", option);
		try {
			dbUtil.execute(optionSQL, binds);
		} catch (Exception e) {
			if (e instanceof ProcessFailedException) {
				throw (ProcessFailedException) e;
			}
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}

	}

	/**
	 * For each row returned by queryCaptureTableRecursion, it re-reads the object's DDL with
	 * REF_CONSTRAINTS off, stores that as the row's metadata, and adds a separate REF_CONSTRAINT
	 * row, with rank 100 and seq values counting from 1, holding the getRefConstraints text.
	 * doSchemaExport calls it after sortCaptureTable, so these new rows are not part of that sort
	 * call.
	 */
	private void cleanupCaptureTable(boolean report) throws ProcessFailedException {
		StopWatch stopWatch = new StopWatch("Method cleanupCaptureTable");
		String queryCaptureTable = getXMLQueries().getQuery("queryCaptureTableRecursion", conn).getSql();
		String getRefConstraints = getXMLQueries().getQuery("getRefConstraints", conn).getSql();
		PreparedStatement pstatement = null;
		DBUtil dbUtil = DBUtil.getInstance(conn);
		ResultSet rs = null;
		try {
			pstatement = conn.prepareStatement(queryCaptureTable);
			rs = pstatement.executeQuery();
			int counter = 1;
			int seq = 0;
			String name = null;
			String type = null;
			while (rs.next()) {
				seq = rs.getInt(1);
				name = rs.getString(2);
				type = rs.getString(3);
				// Switching off, fetching and switching back on in this order means only this one
				// fetch omits foreign keys, and REF_CONSTRAINTS is left ON (and recorded as ON in
				// the context) after the loop.
				modifyDDL(dbUtil, "off", "REF_CONSTRAINTS");
				String newMeta = getObjectFromDb(type, name);
				modifyDDL(dbUtil, "on", "REF_CONSTRAINTS");
				HashMap<String, String> binds = new HashMap<String, String>();
				binds.put("ONAME", name);
				String refs = dbUtil.executeReturnOneCol(getRefConstraints, binds);
				updateCaptureTableMeta(newMeta, seq, type);
				Clob refClob = conn.createClob();
				refClob.setString(1, refs);
				// Both halves are lowercased, so an object named ORDERS gives "orders_refs.xml".
				insertCaptureTable(100, "REF_CONSTRAINT", counter++, refClob, (name.toLowerCase() + "_REFS.xml").toLowerCase());
			}
		} catch (Exception e) {
			if (e instanceof ProcessFailedException) {
				throw (ProcessFailedException) e;
			}
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		} finally {
			if (pstatement != null) {
				try {
					pstatement.close();
				} catch (SQLException e) {
					// Do Nothing
				}
			}
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					// Do Nothing
				}
			}
		}
		if (report) {
			stopWatch.end();
		}

	}

	/**
	 * A single call to the callSortCapture routine; the ordering rules are applied inside the
	 * database, not in Java.
	 */
	private void sortCaptureTable(boolean report) throws ProcessFailedException {
		StopWatch stopWatch = new StopWatch("Method sortCaptureTable");
		String query = getXMLQueries().getQuery("callSortCapture", conn).getSql();
		CallableStatement statement = null;
		try {
			statement = conn.prepareCall(query);
			statement.execute();
		} catch (Exception e) {
			if (e instanceof ProcessFailedException) {
				throw (ProcessFailedException) e;
			}
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		} finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException e) {
					// Do Nothing
				}
			}
		}
		if (report) {
			stopWatch.end();
		}

	}

	/**
	 * For each capture row (type, metadata, seq) it obtains DDL, parses it with SqlRecognizer for
	 * the object name and referenced types, picks an output file name, and stores these on the row
	 * with updateCaptureTable. Tables and views may also get a COMMENT row. The values it puts
	 * into params are replaced again before files are written in doSchemaExport.
	 */
	private void processCaptureTable(HashMap<String, String> params) throws ProcessFailedException {
		boolean report = Boolean.parseBoolean(params.get("report"));
		StopWatch stopWatch = new StopWatch("Method parseCaptureTableRecords");
		String queryCaptureTable = getXMLQueries().getQuery("queryCaptureTable", conn).getSql();
		PreparedStatement pstatement = null;
		ResultSet rs = null;
		try {
			pstatement = conn.prepareStatement(queryCaptureTable);
			rs = pstatement.executeQuery();
			int counter = 0;
			int badFile = 0;
			while (rs.next()) {
				List<String> names = null;
				List<String> deps = null;
				String sql = null;
				String name = null;
				String depList = null;
				String fileName = null;
				String type = rs.getString(1);
				Clob meta = rs.getClob(2);
				int seq = rs.getInt(3);
				String clobData = PrivateUtils.trim(PrivateUtils.clobToString(meta));
				// Types in ddlChangeTypes already hold DDL, and only the exact phrase "REFERENCING
				// FOR EACH ROW" is removed from them; every other type holds SXML, which is
				// converted by getDdlFromSXML.
				if (ddlChangeTypes.containsKey(type)) {
					sql = clobData.replace("REFERENCING FOR EACH ROW", "");
				} else {
					sql = getDdlFromSXML(clobData, type);
				}
				SqlRecognizer recognizer = null;

				recognizer = new SqlRecognizer(sql);
				names = recognizer.getObjectNames();
				deps = recognizer.getReferencedTypes();

				// The first recognized name, with its double quotes removed, is taken as the
				// object name.
				if (names != null && names.size() > 0) {
					name = names.get(0).replaceAll("\"", "");
				}
				// Dependencies are joined, stripped of quotes and uppercased, e.g. "Foo" and BAR
				// give "FOO,BAR".
				if (deps != null && deps.size() > 0) {
					depList = String.join(",", deps);
					depList = depList.replaceAll("\"", "").toUpperCase();
				}

				// Named objects give "<name>_<type>.xml" in lowercase, e.g. EMP and TABLE give
				// "emp_table.xml". Unnamed grants, referential constraints and materialized view
				// logs take a counter that all these types share, e.g. "object_grant0.xml" then
				// "ref_constraint1.xml". Any other unnamed object becomes "<type>_bad_<n>.xml" and
				// is listed in file_names for the report.
				if (name != null) {
					fileName = (name + "_" + type + ".xml").toLowerCase();
				} else if (name == null && (type.equals("REF_CONSTRAINT") || type.equals("ROLE_GRANT")
						|| type.equals("OBJECT_GRANT") || type.equals("SYSTEM_GRANT") || type.equals("MATERIALIZED_VIEW_LOG"))) {
					fileName = (type + (counter++) + ".xml").toLowerCase();
				} else {
					fileName = (type + "_BAD_" + (badFile++) + ".xml").toLowerCase();
					file_names.add(fileName);
				}

				createOrReplaceParam(params, "name", name);
				createOrReplaceParam(params, "filename", fileName);
				createOrReplaceParam(params, "ddl", clobData);
				createOrReplaceParam(params, "type", type);
				updateCaptureTable(name, depList, deps.size(), fileName, seq, type);

				// Tables and views with comments get an extra COMMENT row with rank 65 and the same
				// seq, written to <name>_comments.xml. A failure here is swallowed, so comments never
				// stop the capture.
				if (name != null && (type.equalsIgnoreCase("TABLE") || type.equalsIgnoreCase("VIEW"))) {
					try {
						String comments = getComments(name);
						if (comments != null && !comments.isEmpty()) {
							fileName = (name + "_comments.xml").toLowerCase();
							createOrReplaceParam(params, "name", name + "_comments");
							createOrReplaceParam(params, "filename", fileName);
							createOrReplaceParam(params, "ddl", comments);
							createOrReplaceParam(params, "type", "COMMENT");
							Clob sourceClob = conn.createClob();
							sourceClob.setString(1, comments);
							// Only the suffix is uppercased, so a table named EMP is stored under
							// the object name "EMP_COMMENTS".
							insertCommentCaptureTable(65, "COMMENT", seq, sourceClob, fileName, name + "_comments".toUpperCase());
						}
					} catch (Exception e) {
						// Do Nothing
					}
				}

			}
		} catch (Exception e) {
			if (e instanceof ProcessFailedException) {
				throw (ProcessFailedException) e;
			}
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		} finally {
			if (pstatement != null) {
				try {
					pstatement.close();
				} catch (SQLException e) {
					// Do Nothing
				}
			}
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					// Do Nothing
				}
			}
		}
		if (report) {
			stopWatch.end();
		}
	}

	/**
	 * Runs the catalog's ddlSetup statement first and discards its result, then queries the
	 * comment DDL for the object name and concatenates every returned CLOB in row order. No rows
	 * give an empty string, which processCaptureTable treats as having no comments.
	 */
	private String getComments(String oName) throws ProcessFailedException {
		String querycomments = getXMLQueries().getQuery("querycomments", conn).getSql();
		String ddlSetup = getXMLQueries().getQuery("ddlSetup", conn).getSql();
		StringBuilder sb = new StringBuilder();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement(ddlSetup);
			stmt.executeQuery();
			stmt.close();
			stmt = conn.prepareStatement(querycomments);
			stmt.setString(1, oName);
			rs = stmt.executeQuery();
			while (rs.next()) {
				Clob clob = rs.getClob(1);
				sb.append(PrivateUtils.clobToString(clob));
			}
			return sb.toString();
		} catch (Exception e) {
			if (e instanceof ProcessFailedException) {
				throw (ProcessFailedException) e;
			}
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					// Do Nothing
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					// Do Nothing
				}
			}
		}

	}

	/**
	 * The opening of controller.xml, which writeControllerFile writes before the include lines;
	 * getControllerFooter supplies the matching close.
	 */
	private String getControllerHeader() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?> \n" + "<databaseChangeLog\n"
				+ "  xmlns=\"http://www.liquibase.org/xml/ns/dbchangelog\"\n"
				+ "  xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
				+ "  xsi:schemaLocation=\"http://www.liquibase.org/xml/ns/dbchangelog\n" + "                      http://www.liquibase.org/xml/ns/dbchangelog/dbchangelog-3.9.xsd\">\n";
	}

	private String getControllerFooter() {
		return "</databaseChangeLog> \n";
	}

	/**
	 * Fills the %FILE% token, so "emp_table.xml" becomes an include element whose file attribute
	 * is "emp_table.xml".
	 */
	private String getControllerInclude(String fileName) {
		String include = "  <include file=\"%FILE%\"/> \n";
		include = PrivateUtils.replaceVal("%FILE%", fileName, include);
		return include;
	}

	/**
	 * Writes controller.xml in the context's current directory, with one include per entry in list
	 * order. Liquibase runs included files in that order, so the caller's list order decides the
	 * deployment order.
	 */
	private void writeControllerFile(LinkedList<String> files) throws ProcessFailedException {
		try {
			String fileName = "controller.xml".toLowerCase();
			BufferedWriter writer = new BufferedWriter(new FileWriter(ctx.prependCD(fileName.toLowerCase())));
			writer.write(getControllerHeader());
			for (String file : files) {
				writer.write(getControllerInclude(file));
			}
			writer.write(getControllerFooter());
			writer.close();
		} catch (Exception e) {
			if (e instanceof ProcessFailedException) {
				throw (ProcessFailedException) e;
			}
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}
	}

	/**
	 * The capture steps depend on each other's order: rows must be loaded before parsing, parsed
	 * before sorting, and sorted before cleanup adds the REF_CONSTRAINT rows. doSetup runs before
	 * the try, so a setup failure skips the final drops, while any later failure still drops the
	 * capture package and table.
	 */
	public void doSchemaExport(HashMap<String, String> params) throws ProcessFailedException {
		doSetup();
		boolean report = Boolean.parseBoolean(params.get("report"));
		boolean pubSyns = Boolean.parseBoolean(params.get("synonyms"));
		boolean grants = Boolean.parseBoolean(params.get("grants"));
		try {
			if (report) {
				ctx.write("\n" + Messages.getString("LB_FLAGS") + "\n");
				ctx.write(Messages.getString("LB_GRANTS") + "\t\t" + grants + "\n");
				ctx.write(Messages.getString("LB_SYNS") + "\t\t" + pubSyns + "\n");
			}
			loadCaptureTable(params);
			processCaptureTable(params);
			sortCaptureTable(report);
			cleanupCaptureTable(report);
			// Started here, it times only the reporting of unparsed files and the writing of the
			// changelogs and controller.
			StopWatch stopWatch = new StopWatch("Method writeChangeLogs");
			if (file_names.size() > 0) {
				ctx.write("\n" + Messages.getString("LB_NO_PARSE") + "\n");
				for (String name : file_names) {
					ctx.write(name + "\n");
				}
			}
			LinkedList<String> includes = new LinkedList<String>();
			// The writeCaptureTable query returns name, type, file name and DDL in that column
			// order, and its row order becomes the include order in controller.xml. The same
			// params map is reused for every row, so caller flags such as replace, fail, context
			// and label apply to every file.
			String writeFiles = getXMLQueries().getQuery("writeCaptureTable", conn).getSql();
			try (PreparedStatement pstatement = conn.prepareStatement(writeFiles);
					ResultSet rs = pstatement.executeQuery()) {
				while (rs.next()) {
					createOrReplaceParam(params, "name", rs.getString(1));
					createOrReplaceParam(params, "type", rs.getString(2));
					String filename = rs.getString(3);
					createOrReplaceParam(params, "filename", filename);
					createOrReplaceParam(params, "ddl", PrivateUtils.clobToString(rs.getClob(4)));
					writeChangeLog(params);
					includes.add(filename);

				}
			}
			writeControllerFile(includes);
			if (report) {
				stopWatch.end();
			}
		} catch (Exception e) {
			if (e instanceof ProcessFailedException) {
				throw (ProcessFailedException) e;
			}
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		} finally {
			try {
				dropCapturePackage();
			} catch (CustomSqlException e) {
				// Do nothing
			}
			try {
				dropCaptureTable();
			} catch (CustomSqlException e) {
				// Do nothing
			}
		}
	}

	/**
	 * Chooses the metadata query by type. SXML types use querysxml. PUBLIC_SYNONYM and
	 * PUBLIC_DB_LINK use queryddlPublic with owner PUBLIC and the type renamed to SYNONYM or
	 * DB_LINK. JOB uses queryddlJob with type PROCOBJ. Every other type uses queryddl. Parameters
	 * 1 and 2 are always the type and the name, and when several rows come back the last one wins.
	 */
	public String getObjectFromDb(String oType, String oName) throws ProcessFailedException {
		String objectType = oType.toUpperCase();
		String objectName = oName;
		PreparedStatement pstatement = null;
		ResultSet rs = null;
		String result = null;
		String dropJob = null;
		try {
			if (isSxmlType(objectType.toUpperCase())) {
				String querysxml = getXMLQueries().getQuery("querysxml", conn).getSql();
				pstatement = conn.prepareStatement(querysxml);
			} else if (objectType.equals("PUBLIC_SYNONYM")) {
				String queryddl = getXMLQueries().getQuery("queryddlPublic", conn).getSql();
				pstatement = conn.prepareStatement(queryddl);
				objectType = "SYNONYM";
				pstatement.setString(3, "PUBLIC");
			} else if (objectType.equals("JOB")) {
				String queryddl = getXMLQueries().getQuery("queryddlJob", conn).getSql();
				pstatement = conn.prepareStatement(queryddl);
				objectType = "PROCOBJ";
				// The same unclosed prefix as in writeChangeLog, but it counts jobs in
				// all_scheduler_jobs filtered on the current user as owner.
				dropJob = "declare \n" + "  jobs number;\n" + "begin\n"
						+ "select count(1) into jobs from all_scheduler_jobs where owner = user and job_name = '" + oName + "';\n"
						+ "if jobs > 0 then\n" + "    dbms_scheduler.drop_job(job_name => '" + oName + "');\n" + "end if;\n";
			} else if (objectType.equals("PUBLIC_DB_LINK")) {
				String queryddl = getXMLQueries().getQuery("queryddlPublic", conn).getSql();
				pstatement = conn.prepareStatement(queryddl);
				objectType = "DB_LINK";
				pstatement.setString(3, "PUBLIC");
			} else {
				String queryddl = getXMLQueries().getQuery("queryddl", conn).getSql();
				pstatement = conn.prepareStatement(queryddl);
			}

			pstatement.setString(1, objectType);
			pstatement.setString(2, objectName);
			try {
				rs = pstatement.executeQuery();
			} catch (SQLException e) {
				// A failing query is reported as null, not as an exception; writeChangeLog turns
				// that null into "Unable to retrieve object metadata".
				return null;
			}
			while (rs != null && rs.next()) {
				result = rs.getString(1);
			}
			// Checked against the original oType, so a type renamed above is still judged by the
			// name the caller passed. SXML text is parsed and re-serialized by
			// getStringFromDocument instead of being returned raw.
			if (isSxmlType(oType.toUpperCase())) {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// SXML never carries a DOCTYPE; refusing one blocks external entities
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				DocumentBuilder db = dbf.newDocumentBuilder();
				InputSource is = new InputSource();
				is.setCharacterStream(new StringReader(result));
				Document doc = db.parse(is);
				return getStringFromDocument(doc);
			}
			// Prepend a drop of an existing job before its creation
			if (oType.equalsIgnoreCase("JOB")) {
				result = result.replaceFirst("BEGIN", Matcher.quoteReplacement(dropJob));
			}
			// Non-SXML DDL is returned with leading whitespace removed.
			return PrivateUtils.ltrim(result);

		} catch (Exception e) {
			if (e instanceof ProcessFailedException) {
				throw (ProcessFailedException) e;
			}
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					// Do Nothing
				}
			}
			if (pstatement != null) {
				try {
					pstatement.close();
				} catch (SQLException e) {
					// Do Nothing
				}
			}
		}
	}

	/**
	 * Writes the fixed master template to the lowercased name, resolved against the context's
	 * current directory.
	 */
	public void writeMasterLog(String name) throws ProcessFailedException {
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(ctx.prependCD(name.toLowerCase())));
			writer.write(masterXmlString);
			writer.close();
		} catch (Exception e) {
			if (e instanceof ProcessFailedException) {
				throw (ProcessFailedException) e;
			}
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}
	}

	/**
	 * With no module name it exports the whole ORDS schema; otherwise it exports the named module.
	 * Each boolean is bound as 0 or 1, and the PL/SQL case turns 0 into TRUE, so enable=true binds
	 * 0 and passes P_INCLUDE_ENABLE_SCHEMA => true. The script is then written as an ORDS change
	 * under the name SCRIPT, and the file name must already be in params.
	 */
	public void writeOrdsChangeLog(HashMap<String, String> params) throws ProcessFailedException {
		String module = params.get("name");
		boolean enable = Boolean.parseBoolean(params.get("enable"));
		boolean privs = Boolean.parseBoolean(params.get("privs"));
		CallableStatement stmt = null;
		Clob script = null;
		try {
			if (params.get("name") == null || params.get("name").isEmpty()) {
				String ordsQuery = "begin ? := ords_metadata.ords_export.export_schema("
						+ "P_INCLUDE_ENABLE_SCHEMA => case when ?=0 then true else false end ," + " P_INCLUDE_PRIVS => case when ?=0 then true else false end);"
						+ " end; ";
				stmt = conn.prepareCall(ordsQuery);
				stmt.registerOutParameter(1, Types.CLOB);
				stmt.setInt(2, enable == true ? 0 : 1);
				stmt.setInt(3, privs == true ? 0 : 1);
			} else {
				String ordsQuery = "begin ? := ords_metadata.ords_export.export_module(" + "P_MODULE_NAME => ?, "
						+ "P_INCLUDE_ENABLE_SCHEMA => case when ?=0 then true else false end, " + "P_INCLUDE_PRIVS => case when ?=0 then true else false end); end;";
				stmt = conn.prepareCall(ordsQuery);
				stmt.registerOutParameter(1, Types.CLOB);
				stmt.setString(2, module);
				stmt.setInt(3, enable == true ? 0 : 1);
				stmt.setInt(4, privs == true ? 0 : 1);
			}
			stmt.execute();
			script = stmt.getClob(1);

			createOrReplaceParam(params, "name", "SCRIPT");
			createOrReplaceParam(params, "type", "ORDS");
			createOrReplaceParam(params, "ddl", PrivateUtils.clobToString(script));
			writeChangeLog(params);
		} catch (Exception e) {
			if (e instanceof ProcessFailedException) {
				throw (ProcessFailedException) e;
			}
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					// Do Nothing
				}
			}
		}
	}

	/**
	 * Either branch leaves key mapped to value, and a null value is stored as well.
	 */
	protected void createOrReplaceParam(HashMap<String, String> params, String key, String value) {
		if (params.containsKey(key)) {
			params.replace(key, value);
		} else {
			params.put(key, value);
		}
	}

	/**
	 * Picks the APEX exporter by installed version and raises ProcessFailedException when APEX is
	 * absent. The exporter writes to the context's output, resolves files against the working
	 * directory, and takes its arguments from setApexArgs. Each captured script becomes an APEX
	 * changelog whose name has ".sql" replaced by ".xml", e.g. f100.sql gives f100.xml. Two or
	 * more files also produce controller.xml, one file is reported by name, and zero files print
	 * nothing.
	 */
	public void writeApexChangeLog(HashMap<String, String> params) throws ProcessFailedException {
		LinkedList<String> names = new LinkedList<String>();
		ApexExportInterface genApex = null;
		try {
			if (newApexVersion(conn)) {
				genApex = new APEXExport(true);
			} else {
				genApex = new APEXExportV1(true);
			}
		} catch (AppNotInstalledException e) {
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}
		genApex.setConnection(conn);
		genApex.setOutStream(ctx.getOutputStream());
		genApex.setCWD(FileUtils.getCWD(ctx));
		try {
			genApex.processArgs(this._apexArgs);
			genApex.doCapture();
			LinkedHashMap<String, Clob> data = genApex.getClobData();

			for (Map.Entry<String, Clob> item : data.entrySet()) {
				String fileName = item.getKey();
				fileName = fileName.replace(".sql", ".xml");
				names.add(fileName);
				Clob script = item.getValue();
				params.put("name", "SCRIPT");
				params.put("type", "APEX");
				params.put("ddl", PrivateUtils.clobToString(script));
				params.put("filename", fileName);
				writeChangeLog(params);
			}
			if (data.size() > 1) {
				writeControllerFile(names);
				ctx.write(MessageFormat.format(Messages.getString("LB_FILE_CREATED"), "controller.xml".toLowerCase()));
			} else if (data.size() == 1) {
				String filename = (String) data.keySet().toArray()[0];
				ctx.write(MessageFormat.format(Messages.getString("LB_FILE_CREATED"), filename.replace(".sql", ".xml")));
			}
		} catch (Exception e) {
			if (e instanceof ProcessFailedException) {
				throw (ProcessFailedException) e;
			}
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}
	}

	/**
	 * Returns the SHA-1 of the UTF-8 bytes as 40 lowercase hex digits. BigInteger(1, ...) treats
	 * the digest as positive, so there is no minus sign, and %040x restores leading zeros that the
	 * number would drop.
	 */
	private final String getSha1fromString(String data) throws ProcessFailedException {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			digest.reset();
			digest.update(data.getBytes("utf8"));
			return String.format("%040x", new BigInteger(1, digest.digest()));
		} catch (Exception e) {
			if (e instanceof ProcessFailedException) {
				throw (ProcessFailedException) e;
			}
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}
	}

	/**
	 * Fills the changeSet template from params. The id is the SHA-1 of the DDL text, so identical
	 * DDL gives the same id on every run and any change to the text gives a new id. The author is
	 * the current schema in parentheses, e.g. "(HR)-Generated".
	 */
	private String getChangeLog(HashMap<String, String> params) throws ProcessFailedException {
		String oType = params.get("type");
		String oName = params.get("name");
		String ddlXml = params.get("ddl");
		String fail = params.get("fail");
		String context = params.get("context");
		String label = params.get("label");
		boolean replace = Boolean.parseBoolean(params.get("replace"));
		boolean runonchange = Boolean.parseBoolean(params.get("runonchange"));
		boolean runalways = Boolean.parseBoolean(params.get("runalways"));
		String schema = "";
		String change = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<databaseChangeLog \n"
				+ "\txmlns=\"http://www.liquibase.org/xml/ns/dbchangelog\" \n"
				+ "\txmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" \n"
				+ "\txmlns:n0=\"http://www.oracle.com/xml/ns/dbchangelog-ext\" \n"
				+ "\txsi:schemaLocation=\"http://www.liquibase.org/xml/ns/dbchangelog \n"
				+ "\thttp://www.liquibase.org/xml/ns/dbchangelog/dbchangelog-3.9.xsd\">\n"
				+ "\t<changeSet id=\"%ID%\" author=\"%AUTHOR%\" failOnError=\"%FAILONERROR%\" %CONTEXTS% %LABELS% %RUNOPTIONS% >\n"
				+ "\t\t<n0:%CHANGE_TYPE% objectName=\"%OBJECT_NAME%\" objectType=\"%OBJECT_TYPE%\" ownerName=\"%OWNER_NAME%\" %SOURCE_TYPE% %REPLACEXISTS% >\n"
				+ "\t\t\t<n0:source><![CDATA[%SOURCE%]]></n0:source>\n"
				+ "\t\t</n0:%CHANGE_TYPE%>\n"
				+ "\t</changeSet>\n"
				+ "</databaseChangeLog>\n";
		try {
			schema = conn.getSchema();
			change = PrivateUtils.replaceVal("%ID%", getSha1fromString(ddlXml), change);
			change = PrivateUtils.replaceVal("%AUTHOR%", "(" + conn.getSchema() + ")-Generated", change);

			if (oName != null) {
				change = PrivateUtils.replaceVal("%OBJECT_NAME%", oName.replaceAll("\"", ""), change);
			}
			if (oType != null) {
				change = PrivateUtils.replaceVal("%OBJECT_TYPE%", oType, change);
			}
			if (schema != null) {
				change = PrivateUtils.replaceVal("%OWNER_NAME%", schema, change);
			}
			change = PrivateUtils.replaceVal("%SOURCE%", ddlXml, change);

			// The element name follows the type: SXML types become createSxmlObject, while SCRIPT,
			// APEX, ORDS and COMMENT become runOracleScript with sourceType="STRING". Every other
			// type uses the ddlChangeTypes entry for its uppercased name.
			if (isSxmlType(oType.toUpperCase())) {
				change = PrivateUtils.replaceVal("%CHANGE_TYPE%", "createSxmlObject", change);
			}

			else if (oType.equalsIgnoreCase("SCRIPT") || oType.equalsIgnoreCase("APEX") || oType.equalsIgnoreCase("ORDS")
					|| oType.equalsIgnoreCase("COMMENT")) {// Scripts, APEX, ORDS and comments
				change = PrivateUtils.replaceVal("%CHANGE_TYPE%", "runOracleScript", change);
				change = PrivateUtils.replaceVal("%SOURCE_TYPE%", "sourceType=\"STRING\"", change);
			} else {
				change = PrivateUtils.replaceVal("%CHANGE_TYPE%", ddlChangeTypes.get(oType.toUpperCase()), change);
			}

			// Clears the source-type token for every branch except the script types, which have
			// already filled it.
			change = PrivateUtils.replaceVal("%SOURCE_TYPE%", "", change);
			// Only an exact "TRIGGER" type gets a "/" line before each line that starts with ALTER
			// TRIGGER, so that "...END;\nALTER TRIGGER T ENABLE" becomes "...END;\n/\nALTER
			// TRIGGER T ENABLE" and the body and the ALTER run as separate statements.
			if (oType.equals("TRIGGER")) {
				change = change.replaceAll("\\nALTER TRIGGER", "\n/\nALTER TRIGGER");
			}

			change = PrivateUtils.replaceVal("%FAILONERROR%", fail, change);

			if (replace) {
				change = PrivateUtils.replaceVal("%REPLACEXISTS%", "replaceifexists=\"true\"", change);
			} else {
				change = PrivateUtils.replaceVal("%REPLACEXISTS%", null, change);
			}

			if (context != null && !context.isEmpty()) {
				change = PrivateUtils.replaceVal("%CONTEXTS%", "context=\"" + context + "\"", change);
			} else {
				change = PrivateUtils.replaceVal("%CONTEXTS%", null, change);
			}

			if (label != null && !label.isEmpty()) {
				change = PrivateUtils.replaceVal("%LABELS%", "label=\"" + label + "\"", change);
			} else {
				change = PrivateUtils.replaceVal("%LABELS%", null, change);
			}

			// Both flags give 'runOnChange="true" runAlways="true"'; with neither, the token gets
			// the empty branch.
			String runOptions = "";
			if (runonchange) {
				runOptions = "runOnChange=\"true\" ";
			}
			if (runalways) {
				runOptions += "runAlways=\"true\"";
			}

			if (runOptions != null && !runOptions.isEmpty()) {
				change = PrivateUtils.replaceVal("%RUNOPTIONS%", runOptions, change);
			} else {
				change = PrivateUtils.replaceVal("%RUNOPTIONS%", null, change);
			}
			return change;
		} catch (Exception e) {
			if (e instanceof ProcessFailedException) {
				throw (ProcessFailedException) e;
			}
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}
	}

	/**
	 * Copies the list into the array that writeApexChangeLog passes to the exporter; call it
	 * before writeApexChangeLog, or the exporter receives null.
	 */
	public void setApexArgs(ArrayList<String> apexArgs) {
		this._apexArgs = apexArgs.toArray(new String[0]);
	}

}
