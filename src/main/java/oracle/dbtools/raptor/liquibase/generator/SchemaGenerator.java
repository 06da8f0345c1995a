/*
 * Turns database objects into Liquibase XML changelogs, either one object at a time or as a
 * whole-schema export. Every method exchanges its inputs through the shared parameter store in
 * LbUtils ("object-name", "object-type", "ddl", "filename" and option flags). Callers set those
 * keys first, then call getChangeLog, which reads them. A schema export runs a fixed pipeline on
 * temporary capture objects: create, load rows per object type, derive names, dependencies and
 * file names, sort, split out referential constraints, then read the rows back into per-object
 * changelogs and one controller that includes them. ORDS and APEX exports take the same path, as a
 * single SCRIPT changelog each.
 */
package oracle.dbtools.raptor.liquibase.generator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import liquibase.exception.DatabaseException;

import oracle.dbtools.app.SqlRecognizer;
import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.extension.apex.core.APEXExport;
import oracle.dbtools.extension.apex.core.APEXExportV1;
import oracle.dbtools.extension.apex.exceptions.AppNotInstalledException;
import oracle.dbtools.extension.apex.interfaces.ApexExportInterface;
import oracle.dbtools.extension.apex.utility.ApexUtil;
import oracle.dbtools.raptor.liquibase.exception.ObjectNotFoundException;
import oracle.dbtools.raptor.liquibase.util.DbmsMetaUtils;
import oracle.dbtools.raptor.liquibase.util.LbUtils;
import oracle.dbtools.raptor.liquibase.util.LiquibaseFileUtils;
import oracle.dbtools.raptor.liquibase.util.LiquibaseStringUtils;
import oracle.dbtools.raptor.liquibase.util.QueryUtils;
import oracle.dbtools.raptor.liquibase.util.StopWatch;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.SetDDLSettings;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.InvalidParameterException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.UnknownPropertySetNameException;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LBOptions;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.Messages;

/**
 * Generates Liquibase changelogs for schema objects over a JDBC connection.
 */
public class SchemaGenerator {
	
	/**
	 * The utility for this generator's own connection.
	 */
	DBUtil dbUtil;

	/**
	 * Object types whose captured metadata is plain DDL rather than SXML, mapped to the change
	 * element name getChangeLog writes. processCaptureTable and writeChangeLog use membership in
	 * this map to choose between using the text as is and converting it from SXML. For a type that
	 * is in neither this map nor the SXML set, and is not SCRIPT or COMMENT, the lookup in
	 * getChangeLog yields null.
	 */
	public static final HashMap<String, String> ddlChangeTypes = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;
		{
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
			put("COMMENT", "createOracleComment");
		}
	};
	
	/**
	 * Object types loaded into the capture table, each with the rank passed to the load call.
	 * loadCaptureTable walks them in insertion order, making one call per entry. This short list
	 * has no REF_CONSTRAINT, which is why rank 100 is absent. It is used when the REF_CONSTRAINTS
	 * DDL setting is anything other than "ON".
	 */
	public static LinkedHashMap<String, Integer> ordered_types_short= new LinkedHashMap<String, Integer>() {
		private static final long serialVersionUID = 1L;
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
	}};
	
	/**
	 * The same ranks as ordered_types_short, plus REF_CONSTRAINT at 100, between VIEW (90) and
	 * DIMENSION (110). loadCaptureTable uses this map only when the REF_CONSTRAINTS DDL setting is
	 * exactly "ON".
	 */
	public static LinkedHashMap<String, Integer> ordered_types_long= new LinkedHashMap<String, Integer>() {
		private static final long serialVersionUID = 1L;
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
			put("REF_CONSTRAINT", 100);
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
	}};
	
	/**
	 * Maps underscore type keys to their spaced keyword spelling, for example DB_LINK to "DATABASE
	 * LINK". A key with no entry here has the same spelling in both forms.
	 */
	public static final HashMap<String,String> typeNameTransform = new HashMap<String,String>() {
		private static final long serialVersionUID = 1L;
		{
			put("PACKAGE_SPEC","PACKAGE");
			put("PACKAGE_BODY","PACKAGE BODY");
			put("TYPE_SPEC","TYPE");
			put("TYPE_BODY","TYPE BODY");
			put("MATERIALIZED_VIEW_LOG","MATERIALIZED VIEW LOG");
			put("MATERIALIZED_VIEW","MATERIALIZED VIEW");
			put("DB_LINK","DATABASE LINK");
			put("PUBLIC_SYNONYM","PUBLIC SYNONYM");
	}};

	/**
	 * A one-include changelog template. The {filename.xml} token is returned as is, because
	 * nothing here substitutes it.
	 */
	public static String getMasterLog() {
		return
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?> \n" + 
				"<databaseChangeLog\n" + 
				"  xmlns=\"http://www.liquibase.org/xml/ns/dbchangelog\"\n" + 
				"  xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" + 
				"  xsi:schemaLocation=\"http://www.liquibase.org/xml/ns/dbchangelog\n" + 
				"                      http://www.liquibase.org/xml/ns/dbchangelog/dbchangelog-latest.xsd\">\n" + 
				"  <include file=\"{filename.xml}\"/> \n" + 
				"</databaseChangeLog> \n";
	}

	/**
	 * Reads the installed version with the checkApexVersion query. A null or empty single-column
	 * result is treated as "not installed or not visible" and raises AppNotInstalledException.
	 */
	public static boolean newApexVersion(Connection conn) throws AppNotInstalledException {
		
		DBUtil dbUtil = DBUtil.getInstance(conn);
		String query = QueryUtils.getXMLQueries().getQuery("checkApexVersion", conn).getSql();

		String vstr = dbUtil.executeReturnOneCol(query);
		if(vstr==null || vstr.isEmpty()) {
			throw new AppNotInstalledException("APEX is not installed in DB or this connection has no access.");
		}
		
		Version source = new Version(vstr);
		// The comparison is strictly greater, so "19.2" returns false and "20.1" returns true.
		return source.compareTo(new Version("19.2"))>0;
	}
	
	public static void writeMasterLog(Path path) throws IOException {
		// FileWriter creates the file or truncates an existing one, so any earlier content at the
		// path is replaced by the template.
		BufferedWriter writer = new BufferedWriter(new FileWriter(path.toFile())); 
		writer.write(SchemaGenerator.getMasterLog());
		writer.close();
	}

	/**
	 * The parameter key that holds the current object's source text. Every reader and writer of
	 * the source in this class goes through this key.
	 */
	String DDL = "ddl";
	private final Connection conn;
	/**
	 * Generated names of capture rows whose object name the recognizer could not find. The list
	 * lives on the instance, is filled by processCaptureTable and is reported by doSchemaExport
	 * under LB_NO_PARSE.
	 */
	private final List<String> file_names = new ArrayList<String>();
	
	public SchemaGenerator(Connection connection) {
		dbUtil = DBUtil.getInstance(connection);
		conn = connection;
	}

	/**
	 * Guarantees that the "ddl" parameter holds source text before getChangeLog reads it. If the
	 * parameter is empty, the source is fetched by object type and name. If that still gives
	 * nothing, ObjectNotFoundException is thrown. For JOB objects the text is rewritten before
	 * being stored back under the same key.
	 */
	private void cleanDdlParam() throws DatabaseException, ObjectNotFoundException {
		String ddl = LbUtils.getParameter(DDL);
		if (ddl == null || ddl.isEmpty()) {
			ddl = DbmsMetaUtils.getObjectFromDb(conn, LbUtils.getParameter("object-type"),
					LbUtils.getParameter("object-name"));
			if (ddl == null || ddl.length() == 0) {
				throw new ObjectNotFoundException(Messages.getString("LB_NO_OBJECT"));
			}
		}
		
		// Jobs: strip quotes from the DDL
		if ("JOB".equalsIgnoreCase(LbUtils.getParameter("object-type"))) {
			// Removes every double quote in the job DDL, including those around identifiers.
			ddl = ddl.replaceAll("\"","");
		}
		// A program is dropped first when it exists, so the changelog can run again.
		if ("JOB".equalsIgnoreCase(LbUtils.getParameter("object-type")) && ddl.toUpperCase().contains("CREATE_PROGRAM")) {
			// The object name is spliced straight into the block, which deletes an existing
			// scheduler program of that name before the original job body runs.
			String oName = LbUtils.getParameter("object-name");
			String dropProgram = "declare \n" + "  programs number;\n" + "begin\n"
					+ "select count(1) into programs from USER_SCHEDULER_PROGRAMS where program_name = '" + oName + "';\n"
					+ "if programs > 0 then\n" + "    dbms_scheduler.drop_program('" + oName + "',true);\n" + "end if;\n";
			// Only the first case-sensitive "BEGIN" is replaced. The inserted prefix supplies its
			// own declare and begin, so the original block body continues after "end if;".
			// quoteReplacement keeps any $ or \ in the object name literal.
			ddl=ddl.replaceFirst("BEGIN", Matcher.quoteReplacement(dropProgram));
		}
		LbUtils.setParameter(DDL, ddl);
	}
	
	/**
	 * For each row of the recursion query (sequence, name, type), this refetches the object's DDL
	 * without referential constraints and writes it back to that row. It then stores the object's
	 * referential constraints as a separate REF_CONSTRAINT row, so they can be applied after the
	 * objects they reference.
	 */
	private void cleanupCaptureTable(StringBuilder sb) throws SQLException, UnknownPropertySetNameException, DatabaseException {
		StopWatch stopWatch = new StopWatch("Method cleanupCaptureTable",sb);
		
		String queryCaptureTable = QueryUtils.getXMLQueries().getQuery("queryCaptureTableRecursion",conn).getSql();
		String getRefConstraints = QueryUtils.getXMLQueries().getQuery("getRefConstraints",conn).getSql();

		PreparedStatement pstatement = null;
		ResultSet rs = null;

		try {
			pstatement = conn.prepareStatement(queryCaptureTable);
			rs = pstatement.executeQuery();
			
			int counter = 1;
			while (rs.next()) {
				int seq = rs.getInt(1);
				String name = rs.getString(2);
				String type = rs.getString(3);
				// REF_CONSTRAINTS is switched off only around this fetch and then set to ON,
				// whatever it was before the loop.
				SetDDLSettings.setDDLParameter(LbUtils.getContext(),new SetDDLSettings.Parameter("REF_CONSTRAINTS","OFF"),false);
				String newMeta = DbmsMetaUtils.getObjectFromDb(conn, type, name);
				SetDDLSettings.setDDLParameter(LbUtils.getContext(),new SetDDLSettings.Parameter("REF_CONSTRAINTS","ON"),false);
				HashMap<String,String> binds = new HashMap<String,String>();
				binds.put("ONAME"        , name);
				String refs = dbUtil.executeReturnOneCol(getRefConstraints, binds);
				updateCaptureTableMeta(newMeta, seq, type);
				Clob refClob = conn.createClob();
				refClob.setString(1, refs);
				// The counter starts at 1 and becomes the sequence of each inserted row. A table
				// named EMP gets the file name "emp_refs.xml".
				insertCaptureTable(counter++, refClob, (name.toLowerCase() + "_refs.xml").toLowerCase());
			}
		} finally {
			if (pstatement != null) {
				try {
					pstatement.close();
				} catch (SQLException e) {

				}
			}
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {

				}
			}
		}

		stopWatch.end(sb);
	}

	/**
	 * With createFiles true, each changelog and the controller are written under the working
	 * directory and progress goes to the context. With false, nothing is written: the returned map
	 * holds file name to changelog text, the controller under DEFAULT_CONTROLLER_NAME, and the
	 * collected screen text under DEFAULT_SCREEN_OUTPUT_NAME. The capture objects are dropped in
	 * finally even when a stage fails.
	 */
	public HashMap<String, Object> doSchemaExport(boolean createFiles) 
			throws Exception{
		
		StringBuilder sb = null;
		HashMap<String, Object> params = LbUtils.getParameters();
		HashMap<String, Object> ret = new HashMap<>();
		// Both flags arrive as strings. A missing key gives parseBoolean(null), which is false.
		boolean pubSyns = Boolean.parseBoolean((String) params.get("synonyms"));
		boolean grants = Boolean.parseBoolean((String) params.get("grants"));
			
		// A null sb means "print as we go". StopWatch and every stage receive that same null.
		if(!createFiles) {
			sb = new StringBuilder();	// we will need to return a String buffer	
		}
		
		if(sb == null) {
			LbUtils.getContext().write("\n" + Messages.getString("LB_FLAGS") + "\n");
			LbUtils.getContext().write(Messages.getString("LB_GRANTS") + "\t\t" + grants + "\n");
			LbUtils.getContext().write(Messages.getString("LB_SYNS") + "\t\t" + pubSyns + "\n\n");

		}
		else {
			sb.append("\n").append(Messages.getString("LB_FLAGS")).append("\n");
			sb.append(Messages.getString("LB_GRANTS")).append("\t\t").append(grants).append("\n");
			sb.append(Messages.getString("LB_SYNS")).append("\t\t").append(pubSyns).append("\n");
		}
		
		// This runs before the try block, so the drop in finally covers only the stages that
		// follow.
		SchemaGeneratorUtils.createCaptureObjects(conn);
		boolean split = false;
		if(params.get("split") != null) {
			split = Boolean.parseBoolean((String) params.get("split"));
		}
		// Real work
		try {
			// These four stages must run in this order. Loading creates the rows, processing fills
			// in names, dependencies and file names, and the sort call runs next. The
			// REF_CONSTRAINT rows that cleanupCaptureTable inserts are added only after the sort
			// call has completed.
			loadCaptureTable(sb);
			processCaptureTable(sb);
			sortCaptureTable(sb);
			cleanupCaptureTable(sb); 
			// --- 
			// now write out all the captured DDL objects as changelogs and create
			// our controller file
			// --- 
			StopWatch stopWatch = new StopWatch("Method writeChangeLogs",sb);
			
			// Lists the generated "_bad_" file names so the user can see which objects had no
			// recognizable name.
			if(file_names.size() > 0) {
				if(createFiles)
					LbUtils.getContext().write("\n" + Messages.getString("LB_NO_PARSE") + "\n");
				else 
					sb.append("\n").append(Messages.getString("LB_NO_PARSE")).append("\n");
				for(String name : file_names) {
					if(createFiles)
						LbUtils.getContext().write(name + "\n");
					else 
						sb.append(name).append("\n");
				}
			}

			LinkedList<String> includes = new LinkedList<String>();

			// Each row gives name, type, file name and a DDL CLOB. Row order becomes the include
			// order in the controller.
			String writeFiles = QueryUtils.getXMLQueries().getQuery("writeCaptureTable",conn).getSql();
			PreparedStatement pstatement = conn.prepareStatement(writeFiles);
			ResultSet rs = pstatement.executeQuery();

			while (rs.next()) {
				LbUtils.setParameter("object-name", rs.getString(1));
				String oType= rs.getString(2).toLowerCase();
				String filename = rs.getString(3).toLowerCase();
				LbUtils.setParameter("object-type", oType.toUpperCase());
				// With split on, files go into a subdirectory named by the lower-case type. For
				// example, TABLE with "emp_table.xml" becomes "table/emp_table.xml".
				if(split) {
					filename = oType + "/" + filename;
					LbUtils.setParameter("filename", filename);
				}
				else {
					LbUtils.setParameter("filename", filename);
				}
				// Because the DDL is already set, cleanDdlParam inside getChangeLog does not
				// refetch from the database, unless the CLOB converts to empty text.
				LbUtils.setParameter(DDL, LiquibaseStringUtils.clobToString(rs.getClob(4)));
				
				if(createFiles) {
					// writeChangeLog returns the path relative to the working directory with
					// forward slashes, and that string becomes the include entry.
					filename = writeChangeLog(); // We returned a canonical form of filename so we can include it.
				}
				else {
					// Keyed by the same, possibly split, file name that the controller includes.
					ret.put(filename, getChangeLog());
				}
				
				includes.add(filename);
			}
			rs.close();
			pstatement.close();
			
			if(createFiles) {
				LiquibaseFileUtils.writeFile(LbUtils.getContext(), LBOptions.DEFAULT_CONTROLLER_NAME, genController(includes));
			}
			else {
				ret.put(LBOptions.DEFAULT_CONTROLLER_NAME, genController(includes));
			}
			
			stopWatch.end(sb);
			
			// For in-memory use so we can print it all out at the end.
			if(sb == null) {
				LbUtils.getContext().write("\n");
			}
			else {
				ret.put(LBOptions.DEFAULT_SCREEN_OUTPUT_NAME, sb.toString());
			}
			
			return ret;
		}
		finally {
			SchemaGeneratorUtils.dropCaptureObjects(conn);
		}
	}
	
	/**
	 * Assembles the controller as header, one include per file in list order, then footer. An
	 * empty list yields a changelog with no includes.
	 */
	public String genController(LinkedList<String> files) {
		StringBuilder sb = new StringBuilder();
		sb.append(getControllerHeader());
		for(String file : files) {
			sb.append(getControllerInclude(file));
		}
		sb.append(getControllerFooter());
		return sb.toString();
	}
	
	/**
	 * Picks the export implementation by APEX version, runs the capture and gets the results as an
	 * ordered map from file name to content. All pieces except the install script are concatenated
	 * into one APEX SCRIPT changelog. That changelog is put under "controller.xml", replacing any
	 * result with that key, and the whole map is returned.
	 */
	public LinkedHashMap<String, String> getApexChangeLogs() throws AppNotInstalledException, SQLException, IOException, DatabaseException, 
	      NoSuchAlgorithmException, InvalidParameterException, ObjectNotFoundException {
		
		ApexExportInterface apexExport = null;
		
		if(ApexUtil.newApexVersion(conn)) {
			apexExport = new APEXExport(true);
		}
		else {
			apexExport = new APEXExportV1(true);
		}
		
		apexExport.setCtx(LbUtils.getContext());
		apexExport.setConnection(conn);
		apexExport.processArgs(null);
		apexExport.setCWD(FileUtils.getCWD(LbUtils.getContext()));
		apexExport.setOutStream(LbUtils.getContext().getOutputStream());
		apexExport.doCapture();
		LinkedHashMap<String, String>  data = apexExport.getResults();

		// Every entry of the export results, in order, is turned into our own changelog; the -split
		// install script is left out, as its @@ lines would run the pieces again.
		StringBuilder all = new StringBuilder();
		for (Map.Entry<String, String> entry : data.entrySet()) {
			// Only the last path element is tested, and the whole of it must match. "install.sql"
			// in any directory is skipped, while "install2.sql" is kept.
			if (!Paths.get(entry.getKey()).getFileName().toString().matches("install\\.(sql|xml)")) all.append(entry.getValue());
		}
		LbUtils.setParameter("object-name", "APEX");
		LbUtils.setParameter("object-type", "SCRIPT");
		String ddl = all.toString();
		if(ddl.endsWith("/\n")) {
			ddl=ddl.replaceAll("/\n$", "");	// remove trailing slash
		}
		LbUtils.setParameter(DDL, ddl);
		LbUtils.setParameter("filename", "controller.xml");
		data.put("controller.xml", getChangeLog());
		return data;
		
	}
	
		
	/**
	 * Fills one changeSet template from the parameter store after cleanDdlParam has settled the
	 * source. "object-type" must be set, because it is upper-cased for the SXML test. The
	 * changeSet id is the SHA-1 of the source, so identical source always gives the same id, and
	 * any edit to the source gives a new one.
	 */
	public String getChangeLog() throws DatabaseException, SQLException, NoSuchAlgorithmException, ObjectNotFoundException {
		
		cleanDdlParam();
		String oType = LbUtils.getParameter("object-type");
		String oName = LbUtils.getParameter("object-name");
		String ddlXml = LbUtils.getParameter(DDL);
		String context = LbUtils.getParameter("contexts");
		String label = LbUtils.getParameter("labels");
		boolean fail = LbUtils.getBoolenParameter("fail-on-error");
		boolean replace = LbUtils.getBoolenParameter("replace");
		boolean runonchange = LbUtils.getBoolenParameter("runonchange");
		boolean runalways = LbUtils.getBoolenParameter("runalways");
		boolean disableTrans = false;
		String schema ="";
		
		String change = ""
			+ "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<databaseChangeLog \n"
			+ "\txmlns=\"http://www.liquibase.org/xml/ns/dbchangelog\" \n"
			+ "\txmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" \n"
			+ "\txmlns:n0=\"http://www.oracle.com/xml/ns/dbchangelog-ext\" \n"
			+ "\txsi:schemaLocation=\"http://www.liquibase.org/xml/ns/dbchangelog \n"
			+ "\thttp://www.liquibase.org/xml/ns/dbchangelog/dbchangelog-latest.xsd\">\n"
			+ "\t<changeSet id=\"%ID%\" author=\"%AUTHOR%\" %FAILONERROR% %CONTEXTS% %LABELS% %RUNOPTIONS% >\n"
			+ "\t\t<n0:%CHANGE_TYPE% "
			+ "objectName=\"%OBJECT_NAME%\" objectType=\"%OBJECT_TYPE%\" ownerName=\"%OWNER_NAME%\" %SOURCE_TYPE% %REPLACEXISTS% >\n"
			+ "\t\t\t<n0:source><![CDATA[%SOURCE%]]></n0:source>\n"
			+ "\t\t</n0:%CHANGE_TYPE%>\n"
			+ "\t</changeSet>\n"
			+ "</databaseChangeLog>\n";
		
		// The owner and author both come from the connection's current schema, not from where the
		// object was read.
		schema = conn.getSchema();
		
		change = LiquibaseStringUtils.replaceVal("%ID%", getSha1fromString(ddlXml), change);
		change = LiquibaseStringUtils.replaceVal("%AUTHOR%", "("+ conn.getSchema() +")-Generated", change);
		// Quotes are stripped from the name, so "\"My Tab\"" becomes My Tab. When the name is
		// null, the placeholder stays in the output.
		if(oName!=null) 
			change = LiquibaseStringUtils.replaceVal("%OBJECT_NAME%", oName.replaceAll("\"", ""), change);
		if(oType!=null) 
			change = LiquibaseStringUtils.replaceVal("%OBJECT_TYPE%", oType, change);
		if(schema!=null) 
			change = LiquibaseStringUtils.replaceVal("%OWNER_NAME%", schema, change);
		
		// Split any "]]>" in the source so the CDATA section stays intact
		change = LiquibaseStringUtils.replaceVal("%SOURCE%", ddlXml.replaceAll("\\]\\]\\>", "]]]]><![CDATA[>"), change);
	
		// Branch order matters. SXML types win first, then COMMENT, then SCRIPT split by object
		// name: ORDS, APEX, or any other name. Everything else uses the DDL map. Only the APEX
		// branch sets disableTrans.
		if(DbmsMetaUtils.isSxmlType(oType.toUpperCase())) { // Type supported by SXML
			change = LiquibaseStringUtils.replaceVal("%CHANGE_TYPE%", "createSxmlObject", change);
		} else if ("COMMENT".equalsIgnoreCase(oType)) { // Part of Table
			change = LiquibaseStringUtils.replaceVal("%CHANGE_TYPE%", "createOracleComment", change);
			change = LiquibaseStringUtils.replaceVal("%SOURCE_TYPE%", "sourceType=\"STRING\"", change);
		} else if ("SCRIPT".equalsIgnoreCase(oType) && oName.equals("ORDS")) {
			change = LiquibaseStringUtils.replaceVal("%CHANGE_TYPE%", "runOrdsScript", change);
			change = LiquibaseStringUtils.replaceVal("%SOURCE_TYPE%", "sourceType=\"STRING\"", change);
		} else if ("SCRIPT".equalsIgnoreCase(oType) && oName.equals("APEX")) {
			change = LiquibaseStringUtils.replaceVal("%CHANGE_TYPE%", "runApexScript", change);
			change = LiquibaseStringUtils.replaceVal("%SOURCE_TYPE%", "sourceType=\"STRING\"", change);
			disableTrans = true;
		} else if ("SCRIPT".equalsIgnoreCase(oType)) {
			change = LiquibaseStringUtils.replaceVal("%CHANGE_TYPE%", "runOracleScript", change);
			change = LiquibaseStringUtils.replaceVal("%SOURCE_TYPE%", "sourceType=\"STRING\"", change);
		} else { // Not SXML, use the DDL based change types
			change = LiquibaseStringUtils.replaceVal("%CHANGE_TYPE%", ddlChangeTypes.get(oType.toUpperCase()), change);
		}
		
		// Branches that set sourceType have already replaced this placeholder. For the others it
		// is blanked here.
		change = LiquibaseStringUtils.replaceVal("%SOURCE_TYPE%", "" , change);
		
		// The comparison is case-sensitive, so only the exact type "TRIGGER" matches. "END;\nALTER
		// TRIGGER T ENABLE" becomes "END;\n/\nALTER TRIGGER T ENABLE", which ends the trigger body
		// before the ALTER statement.
		if ("TRIGGER".equals(oType)) {
			change = change.replaceAll("\\nALTER TRIGGER", "\n/\nALTER TRIGGER");
		}
		
		// Each optional attribute is written only when its option is set. Otherwise null is handed
		// to replaceVal for that placeholder. The same pattern follows for replace, contexts and
		// labels.
		if (fail) {
			change = LiquibaseStringUtils.replaceVal("%FAILONERROR%", "failOnError=\"true\"", change);
		}
		else {
			change = LiquibaseStringUtils.replaceVal("%FAILONERROR%", null, change);
		}
		
		if (replace) {
			change = LiquibaseStringUtils.replaceVal("%REPLACEXISTS%", "replaceIfExists=\"true\"", change);
		}
		else {
			change = LiquibaseStringUtils.replaceVal("%REPLACEXISTS%", null, change);
		}
		
		if (context != null && !context.isEmpty()) {
			change = LiquibaseStringUtils.replaceVal("%CONTEXTS%", "context=\"" + context + "\"", change);
		}
		else {
			change = LiquibaseStringUtils.replaceVal("%CONTEXTS%", null, change);
		}
		
		if (label != null && !label.isEmpty()) {
			change = LiquibaseStringUtils.replaceVal("%LABELS%", "labels=\"" + label + "\"", change);
		}
		else {
			change = LiquibaseStringUtils.replaceVal("%LABELS%", null, change);
		}

		// Options accumulate with trailing spaces. runonchange together with the APEX script gives
		// 'runOnChange="true" runInTransaction="false" '.
		String runOptions="";
		if (runonchange) {
			runOptions = "runOnChange=\"true\" ";
		}
		if (runalways) {
			runOptions += "runAlways=\"true\" ";
		}
		if (disableTrans) {
			runOptions += "runInTransaction=\"false\" ";
		}
		if(runOptions!=null && !runOptions.isEmpty()) {
			change = LiquibaseStringUtils.replaceVal("%RUNOPTIONS%", runOptions, change);
		}
		else {
			change = LiquibaseStringUtils.replaceVal("%RUNOPTIONS%", null, change);
		}
		
		return change;
	}
	
	/**
	 * Runs the ddlSetup statement, then the comment query bound to the object name, and
	 * concatenates each row's CLOB. It returns the text when it is non-empty. It returns null when
	 * there are no rows, when the text is empty, or on error code 31608. Any other SQL error is
	 * rethrown.
	 */
	private String getComments(String oName) throws IOException, SQLException {
		String querycomments = QueryUtils.getXMLQueries().getQuery("querycomments", conn).getSql();
		String ddlSetup = QueryUtils.getXMLQueries().getQuery("ddlSetup", conn).getSql();

		StringBuilder sb = new StringBuilder();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			
			// Setup
			stmt = conn.prepareStatement(ddlSetup);
			// The setup statement is executed and closed before the comment query is prepared, and
			// its result is not read.
			stmt.executeQuery();
			stmt.close();
			
			stmt = conn.prepareStatement(querycomments);
			stmt.setString(1, oName);
			rs = stmt.executeQuery();

			while (rs.next()) {
				 Clob clob = rs.getClob(1);
				 String sql = LiquibaseStringUtils.clobToString(clob);
				 sb.append(sql);
			}
			if (sb.toString().length() > 0) {
				return sb.toString();
			}
		} catch (SQLException e1) {
			if (e1.getErrorCode() == 31608) {
				// Error 31608: treated as no comments for this object
				return null;
			}
			throw e1;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {

				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {

				}
			}
		}
		return null;
	}

	/**
	 * Closes the root element that getControllerHeader opens.
	 */
	private String getControllerFooter() {
		return "" 	
				+ "</databaseChangeLog> \n";
	}

	private String getControllerHeader() {
		return ""
		   	+ "<?xml version=\"1.0\" encoding=\"UTF-8\"?> \n"
			+ "<databaseChangeLog\n"
			+ "  xmlns=\"http://www.liquibase.org/xml/ns/dbchangelog\"\n"
			+ "  xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
			+ "  xsi:schemaLocation=\"http://www.liquibase.org/xml/ns/dbchangelog\n"
			+ "                      http://www.liquibase.org/xml/ns/dbchangelog/dbchangelog-latest.xsd\">\n";
	}

	/**
	 * "table/emp_table.xml" yields '  <include file="table/emp_table.xml"/> '.
	 */
	private String getControllerInclude(String fileName) {
		String include = "  <include file=\"%FILE%\"/> \n";
		return LiquibaseStringUtils.replaceVal("%FILE%", fileName, include);
	}

	/**
	 * Calls the ORDS module export function, which returns a CLOB script. It then stores the
	 * script as an ORDS SCRIPT under "ddl" and delegates to getChangeLog, which picks
	 * runOrdsScript.
	 */
	public String getOrdsModuleChangeLog()
			throws DatabaseException, NoSuchAlgorithmException, SQLException, IOException, ObjectNotFoundException {
		String module = LbUtils.getParameter("module-name");
		boolean enable = LbUtils.getBoolenParameter("include-enable-schema");
		boolean privs = LbUtils.getBoolenParameter("include-privs");

		CallableStatement stmt = null;
		try {
			String ordsQuery = "begin ? := ords_metadata.ords_export.export_module(P_MODULE_NAME => ?, P_INCLUDE_ENABLE_SCHEMA => case when ?=0 then true else false end, P_INCLUDE_PRIVS => case when ?=0 then true else false end); end;";
			stmt = conn.prepareCall(ordsQuery);
			stmt.registerOutParameter(1, Types.CLOB);
			stmt.setString(2, module);
			// Flags are bound as integers. The case expression turns 0 into TRUE and anything else
			// into FALSE, so enable=true binds 0 and reaches the function as TRUE.
			stmt.setInt(3, enable ? 0 : 1);
			stmt.setInt(4, privs ? 0 : 1);
			stmt.execute();
			 Clob script = stmt.getClob(1);
			 LbUtils.setParameter("object-name", "ORDS");
			 LbUtils.setParameter("object-type", "SCRIPT");
			 LbUtils.setParameter(DDL, LiquibaseStringUtils.clobToString(script));
			return getChangeLog();
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {

				}
			}
		}
	}

	/**
	 * Same flow as getOrdsModuleChangeLog but exports the whole schema, so there is no module name
	 * to bind. The two flags move to binds 2 and 3.
	 */
	public String getOrdsSchemaChangeLog() throws SQLException, IOException, DatabaseException, NoSuchAlgorithmException, ObjectNotFoundException {
		boolean enable = LbUtils.getBoolenParameter("include-enable-schema");
		boolean privs = LbUtils.getBoolenParameter("include-privs");

		CallableStatement stmt = null;
		try {
			String ordsQuery = "begin ? := ords_metadata.ords_export.export_schema(P_INCLUDE_ENABLE_SCHEMA => case when ?=0 then true else false end , P_INCLUDE_PRIVS => case when ?=0 then true else false end); end; ";
			stmt = conn.prepareCall(ordsQuery);
			stmt.registerOutParameter(1, Types.CLOB);
			stmt.setInt(2, enable ? 0 : 1);
			stmt.setInt(3, privs ? 0 : 1);
			stmt.execute();
			 Clob script = stmt.getClob(1);
			 LbUtils.setParameter("object-name", "ORDS");
			 LbUtils.setParameter("object-type", "SCRIPT");
			 LbUtils.setParameter(DDL, LiquibaseStringUtils.clobToString(script));
			return getChangeLog();
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {

				}
			}
		}
	}
	
	/**
	 * Hashes the UTF-8 bytes with SHA-1. The signum 1 keeps the BigInteger non-negative, and %040x
	 * pads to 40 hex digits, so a digest whose first byte is 0x00 still gives 40 characters.
	 */
	private final String getSha1fromString(String data) throws NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("SHA-1");
        digest.reset();
    	digest.update(data.getBytes(StandardCharsets.UTF_8));
    	return String.format("%040x", new BigInteger(1, digest.digest()));    	
	}
	
	/**
	 * Adds a REF_CONSTRAINT row with rank 100, the same rank as REF_CONSTRAINT in
	 * ordered_types_long. Each insert is committed. On failure it logs, rolls back and rethrows.
	 */
	private void insertCaptureTable(int seq, Clob meta, String filename) throws SQLException {
		String insertCaptureTable = QueryUtils.getXMLQueries().getQuery("insertCaptureTable",conn).getSql();
		
		try (PreparedStatement insert = conn.prepareStatement(insertCaptureTable)) {
			insert.setInt(1, 100);
			insert.setString(2, "REF_CONSTRAINT");
			insert.setInt(3, seq);
			insert.setClob(4, meta);
			insert.setString(5, filename);
			insert.executeUpdate();
			conn.commit();
		} catch (SQLException e) {
			LbUtils.log(e, this.getClass());
			try {
				conn.rollback();
			} catch (SQLException e1) {
			}
			throw e;
		}
	}
	
	/**
	 * Adds a COMMENT row with rank 65, which sits between TABLE (60) and MATERIALIZED_VIEW_LOG
	 * (70). The file name and object name are read from the parameter store, so the caller must
	 * set them first. The commit also commits the pending updateCaptureTable change for the
	 * current row.
	 */
	private void insertCommentCaptureTable(Clob source) throws SQLException {
		String insertCaptureTable = QueryUtils.getXMLQueries().getQuery("insertCommentCaptureTable",conn).getSql();
		
		try (PreparedStatement insert = conn.prepareStatement(insertCaptureTable)) {
			insert.setInt(1, 65);
			insert.setString(2, "COMMENT");
			insert.setClob(3, source);
			insert.setString(4, LbUtils.getParameter("filename"));
			insert.setString(5, LbUtils.getParameter("object-name"));
			insert.executeUpdate();
			conn.commit();
		} catch (SQLException e) {
			LbUtils.log(e, this.getClass());
			try {
				conn.rollback();
			} catch (SQLException e1) {
			}
			throw e;
		}
	}

	/**
	 * Fills the capture table by executing the load call once per type in the chosen map, reusing
	 * one CallableStatement with named parameters. Public synonyms are skipped unless "synonyms"
	 * is set, and grant types are skipped unless "grants" is set. The stopwatch records a split
	 * per type and ends in finally.
	 */
	private void loadCaptureTable(StringBuilder sb) throws SQLException {

		ScriptRunnerContext ctx = LbUtils.getContext();
		boolean pubSyns = LbUtils.getBoolenParameter("synonyms");
		boolean grants = LbUtils.getBoolenParameter("grants");
		String filter = LbUtils.getParameter("filter");

		StopWatch stopWatch = new StopWatch("Method loadCaptureTable",sb);

		// Populate capture table, one call per object type
		String callLoadCapture = QueryUtils.getXMLQueries().getQuery("callLoadCapture",conn).getSql();

		String key="";
		try (CallableStatement statement = conn.prepareCall(callLoadCapture)) {
			LinkedHashMap<String, Integer> ordered_types;
			
			// The match is case-sensitive: only "ON" selects the long list with REF_CONSTRAINT.
			if(ctx.getParameterInstance().getParameter("ddl.parms","REF_CONSTRAINTS").equals("ON")) {
				ordered_types = ordered_types_long;
			}
			else {
				ordered_types = ordered_types_short;
			}
			for(Map.Entry<String, Integer> entry : ordered_types.entrySet()) {
				// Handle include options, skip disabled ones
				key = entry.getKey();
				if("PUBLIC_SYNONYM".equals(key) && pubSyns == false) {
					continue;
				}
				
				if(("OBJECT_GRANT".equals(key) || "SYSTEM_GRANT".equals(key) || "ROLE_GRANT".equals(key)) && grants == false) {
					continue;
				}
				
				Integer rank = entry.getValue();
				statement.setString("otype",key);
				statement.setInt("rank", rank);
				// The DDL settings and the filter are bound only when a ddl.parms set exists.
				// Otherwise just the type and rank are bound.
				if (ctx.getParameterInstance().getParameters("ddl.parms") != null) {
					statement.setString("inherit",(String) ctx.getParameterInstance().getParameters("ddl.parms").get("INHERIT"));
					statement.setString("sqlterminator", (String) ctx.getParameterInstance().getParameters("ddl.parms").get("SQLTERMINATOR"));
					statement.setString("specification", (String) ctx.getParameterInstance().getParameters("ddl.parms").get("SPECIFICATION"));
					statement.setString("size_byte_keyword", (String) ctx.getParameterInstance().getParameters("ddl.parms").get("SIZE_BYTE_KEYWORD"));
					statement.setString("pretty", (String) ctx.getParameterInstance().getParameters("ddl.parms").get("PRETTY"));
					statement.setString("force", (String) ctx.getParameterInstance().getParameters("ddl.parms").get("FORCE"));
					statement.setString("inserts", (String) ctx.getParameterInstance().getParameters("ddl.parms").get("INSERT"));
					statement.setString("body", (String) ctx.getParameterInstance().getParameters("ddl.parms").get("BODY"));
					statement.setString("constraints_as_alter", (String) ctx.getParameterInstance().getParameters("ddl.parms").get("CONSTRAINTS_AS_ALTER"));
					statement.setString("ref_constraints", (String) ctx.getParameterInstance().getParameters("ddl.parms").get("REF_CONSTRAINTS"));
					if(filter!=null) {
						// Every double quote is removed from the filter before binding. A null
						// filter is bound as null.
						statement.setString("filter", filter.replaceAll("\"", ""));
					}
					else {
						statement.setString("filter", filter);
					}
				}
				statement.execute();
				stopWatch.split("Type - " + key,sb);
			}
		} finally {
			stopWatch.end(sb);
		}
	}

	/**
	 * Walks every capture row (type, metadata, sequence). It turns the metadata into DDL and uses
	 * SqlRecognizer to find the object name and referenced types. It then assigns a file name,
	 * writes these back to the row, and adds a comments row for tables and views. Each row is
	 * committed before the next is read.
	 */
	private void processCaptureTable(StringBuilder sb) throws SQLException, IOException {
		StopWatch stopWatch = new StopWatch("Method processCaptureTable",sb);
		String queryCaptureTable = QueryUtils.getXMLQueries().getQuery("queryCaptureTable",conn).getSql();
		int counter = 0;
		PreparedStatement pstatement = null;
		ResultSet rs = null;
		try {
			pstatement = conn
					.prepareStatement(queryCaptureTable);
			rs = pstatement.executeQuery();
			int badFile = 0;
			String ddl;
			while (rs.next()) {
				String name = null;
				String depList = null;
				String type = rs.getString(1);
				Clob meta = rs.getClob(2);
				int seq = rs.getInt(3);
				// Types in ddlChangeTypes already hold DDL, which is trimmed with the exact phrase
				// "REFERENCING FOR EACH ROW" removed. All other types are converted from SXML.
				if (ddlChangeTypes.containsKey(type)) {
					ddl = LiquibaseStringUtils.trim(LiquibaseStringUtils.clobToString(meta)).replace("REFERENCING FOR EACH ROW", "");
				} else {
					ddl = DbmsMetaUtils.getDdlFromSxml(conn, (meta.getSubString(1, (int) meta.length())).trim(), type);
				}
				SqlRecognizer recognizer = new SqlRecognizer(ddl);
				List<String> names = recognizer.getObjectNames();
				List<String> deps = recognizer.getReferencedTypes();
				
				if(names!= null && names.size() > 0) {
					// Only the first recognized name is used, with its quotes removed.
					name = names.get(0).replaceAll("\"", "");
				}
				
				if(deps!= null && deps.size() > 0) {
					// Remove quotes from Quoted table names
					depList = String.join(",", deps);
					depList = depList.replaceAll("\"", "").toUpperCase();
				}
				
				String fileName;
				// A named TABLE EMP gives "emp_table.xml". An unnamed VIEW gives "view_bad_0.xml"
				// and is recorded for reporting, with its name left null.
				if(name != null) {
					fileName = ( name + "_" + type +".xml").toLowerCase();
				}
				else if(!"REF_CONSTRAINT".equals(type) && !"ROLE_GRANT".equals(type) && !"OBJECT_GRANT".equals(type) && !"SYSTEM_GRANT".equals(type) && !"MATERIALIZED_VIEW_LOG".equals(type)) {
					// Name could not be recognized, remember the file to report it
					fileName = (type + "_BAD_" + badFile++ + ".xml").toLowerCase();
					file_names.add(fileName);
				}
				else {
					// Grants, referential constraints and materialized view logs with no name get
					// a synthetic one. The counter is shared across these types, so an
					// OBJECT_GRANT at counter 3 becomes "object_grant3" with file
					// "object_grant3.xml".
					name = type.toLowerCase() + counter;
					fileName = (type + counter++ + ".xml").toLowerCase();
				}
				LbUtils.setParameter("object-name", name);
				LbUtils.setParameter("filename", fileName);
				
				LbUtils.setParameter(DDL, ddl);
				LbUtils.setParameter("object-type", type);
				if(deps!= null && deps.size() > 0) {
					updateCaptureTable(name, depList, deps.size(), fileName, seq, type);
				}
				else {
					updateCaptureTable(name, null, 0, fileName, seq, type);
				}
				
				// Comments for TABLE and VIEW
				if(name!=null && ("TABLE".equalsIgnoreCase(type) || "VIEW".equalsIgnoreCase(type))) {
					// The comments row reuses the parameter store: for EMP, the object name
					// becomes "EMP_comments" and the file "emp_comments.xml", both read back by
					// insertCommentCaptureTable.
					String comments = getComments(name);
					if (comments!=null) {
						fileName = ( name + "_comments.xml").toLowerCase();
						LbUtils.setParameter("object-name", name+"_comments");
						LbUtils.setParameter("filename", fileName);
						LbUtils.setParameter(DDL, comments);
						LbUtils.setParameter("object-type", "COMMENT");
						Clob sourceClob = conn.createClob();
						sourceClob.setString(1, comments);
						insertCommentCaptureTable(sourceClob);
					}
				}

				// Commits the updateCaptureTable change, which does not commit by itself.
				conn.commit();
			}
			
		} finally {
			if (pstatement != null) {
				try {
					pstatement.close();
				} catch (SQLException e) {

				}
			}
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {

				}
			}
		}
		
		stopWatch.end(sb);
	}	
		
	/**
	 * Executes the capture sort call once. On failure it commits, logs and rethrows, and the
	 * stopwatch is ended only on success.
	 */
	private void sortCaptureTable(StringBuilder sb) throws SQLException {
		StopWatch stopWatch = new StopWatch("Method sortCaptureTable",sb);
		String query = QueryUtils.getXMLQueries().getQuery("callSortCapture",conn).getSql();
		try (CallableStatement statement = conn.prepareCall(query)) {
			statement.execute();
			stopWatch.end(sb);
		} catch (SQLException e) {
			try{
				conn.commit();
			}
			catch(SQLException e1) {
				
			}
			LbUtils.log(e, this.getClass());
			throw e;
		}
	}

	/**
	 * Writes name, dependency list, dependency count and file name to the row identified by
	 * sequence and type. It switches the connection to manual commit, which stays in effect after
	 * return, and does not commit, leaving that to the caller.
	 */
	private void updateCaptureTable(String name, String depList, int depCount, String fileName, int seq, String type) throws SQLException {
		String updateCaptureTable = QueryUtils.getXMLQueries().getQuery("updateCaptureTable",conn).getSql();
		PreparedStatement update = null;

		try {
			conn.setAutoCommit(false);
			update = conn.prepareStatement(updateCaptureTable);
			update.setString(1, name);
			update.setString(2, depList);
			update.setInt(3, depCount);
			update.setString(4, fileName);
			update.setInt(5, seq);
			update.setString(6, type);
			update.executeUpdate();
		} finally {
			if (update != null) {
				try {
					update.close();
				} catch (SQLException e) {

				}
			}
		}
	}
	
	/**
	 * Replaces the metadata of the row identified by sequence and type with refetched DDL. Each
	 * update is committed. On failure it logs, rolls back and rethrows.
	 */
	private void updateCaptureTableMeta(String meta, int seq, String type) throws SQLException {
		String updateCaptureTable = QueryUtils.getXMLQueries().getQuery("updateCaptureTableMeta",conn).getSql();
		
		try (PreparedStatement update = conn.prepareStatement(updateCaptureTable)) {
			update.setString(1, meta);
			update.setInt(2, seq);
			update.setString(3, type);
			update.executeUpdate();
			conn.commit();
		} catch (SQLException e) {
			LbUtils.log(e, this.getClass());
			try {
				conn.rollback();
			} catch (SQLException e1) {
			}
			throw e;
		}
	}

	/**
	 * Builds the changelog with getChangeLog and writes it to the working directory joined with
	 * the "filename" parameter, creating any missing parent directories. With the "sql" option it
	 * also writes the plain DDL next to it. It returns the file's path relative to the working
	 * directory. Errors are logged and rethrown, and both writers are closed in finally.
	 */
	public String writeChangeLog() throws Exception {
		BufferedWriter xmlwriter = null;
		BufferedWriter sqlwriter = null;
		try {
			String data = getChangeLog();
			String cwd = FileUtils.getCWD(LbUtils.getContext());
			Path path = Paths.get(cwd+"/"+LbUtils.getParameter("filename"));
			File file = LiquibaseFileUtils.getFile(LbUtils.getContext(), path.toString(), false);
			@SuppressWarnings("unused")
			boolean success = path.getParent().toFile().mkdirs();
			xmlwriter = new BufferedWriter(new FileWriter(file));
			xmlwriter.write(data);
			if(LbUtils.getBoolenParameter("sql")) {
				// The SQL file takes the XML file's path with ".xml" replaced by ".sql", so
				// "emp_table.xml" becomes "emp_table.sql".
				Path sqlPath = Paths.get(file.toString().replace(".xml", ".sql"));
				File sqlFile = sqlPath.toFile();
				sqlwriter = new BufferedWriter(new FileWriter(sqlFile));
				
				// The type is looked up as stored. doSchemaExport stores it upper-cased, which
				// matches the map keys, so DDL types are written as they are and others are
				// converted from SXML.
				if(SchemaGenerator.ddlChangeTypes.containsKey(LbUtils.getParameter("object-type"))) {
					sqlwriter.write(LbUtils.getParameter(DDL));
				}
				else {
					String sql = DbmsMetaUtils.getDdlFromSxml(conn,LbUtils.getParameter(DDL), LbUtils.getParameter("object-type"));
					sqlwriter.write(sql);
				}
			}
			Path pathAbsolute = Paths.get(file.toString());
			Path pathBase = Paths.get(cwd.toString());
			// With working directory /work and file /work/table/emp_table.xml, the relative path
			// is "table/emp_table.xml". Backslashes from Windows paths are then turned into
			// forward slashes.
			Path pathRelative = pathBase.relativize(pathAbsolute);
			// Always return the relative path in posix form
			return pathRelative.toString().replace('\\', '/');
		} catch (Exception e) {
			e.printStackTrace();
			LbUtils.log(LbUtils.exceptionToString(e),this.getClass());
			throw e;
		} finally {
			try {
				if (xmlwriter != null) {
					xmlwriter.close();
				}
			} catch (IOException e) {}
			try {
				if (sqlwriter != null) {
					sqlwriter.close();
				}
			} catch (IOException e) {}
		}
	}
}
