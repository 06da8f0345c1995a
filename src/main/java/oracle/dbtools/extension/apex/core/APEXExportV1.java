/*
 * Exports application, workspace, feedback or static-file scripts by calling PL/SQL export
 * functions that return a CLOB, then writes each CLOB as a UTF-8 file under the working directory
 * or keeps its text in an ordered map. processArgs fills the option fields from the runner
 * context's "apex.parms" parameters and takes connection values from args. doCapture then runs one
 * export path, checking the flags in the order workspace, feedback, static files, applications.
 * Every path ends in writeFileorStoreClob, which can pass the result to an APEXExportSplitter.
 * setCtx must run before processArgs, and the connection and working directory must be set before
 * doCapture.
 */
package oracle.dbtools.extension.apex.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.sql.rowset.serial.SerialClob;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.extension.apex.command.ApexCommand;
import oracle.dbtools.extension.apex.help.ApexMessages;
import oracle.dbtools.extension.apex.interfaces.ApexExportInterface;
import oracle.dbtools.extension.apex.utility.APEXExportSplitter;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.InvalidParameterException;
import oracle.dbtools.raptor.query.QueryXMLSupport;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleDriver;

public class APEXExportV1 implements ApexExportInterface{
	/**
	 * Leaves _noFileStoreClob false, so main opens its own connection and each export is written
	 * to a file.
	 */
	public APEXExportV1(){}
	/**********
	 * When true, exports are kept as clobs in a map and the connection must be supplied by the caller
	 * instead of being opened here.
	 * @param noFileStoreClob
	 */
	public APEXExportV1(boolean noFileStoreClob){
		_noFileStoreClob=noFileStoreClob;
	}
	/**
	 * Static, so one setOutStream or usage(out) call redirects progress text for every instance.
	 */
	private static OutputStream _out;
	
	/**
	 * Writes the text and a newline as UTF-8 to _out, and falls back to standard output when _out
	 * is unset or the stream write throws.
	 */
	private static void write(Object o){
		if (_out==null||o==null){
			System.out.println(o.toString());
		}else{
			try{
				_out.write(o.toString().getBytes("UTF8"));
				_out.write("\n".getBytes("UTF8"));
			}catch(IOException io){
				System.out.println(o.toString());
			}
		}
		
	}
	
	public static final void usage(){
		write(ApexMessages.getString("LB_APEX_OLD_USAGE"));
	}
	/**
	 * Stores the stream before printing, so later progress text from write goes to the same place.
	 */
	public static final void usage(OutputStream out){
		_out=out;
		usage();
	}

	// global variables
	public boolean _debug = false;
	/**
	 * When true, lines starting with "--   Date and Time:" are dropped from the output in both
	 * file and clob mode.
	 */
	public boolean _skipDate = false;
	/**
	 * Takes precedence over the workspace id in exportFiles and exports every application returned
	 * by the gStmtInstance query.
	 */
	public boolean _instance = false;
	public boolean _pubReports = false;
	public boolean _savedReports = false;
	public boolean _IRNotifications = false;
	public boolean _expWorkspace = false;
	public boolean _expMinimal = false;
	public boolean _expTeamdevdata = false;
	public boolean _expFeedback = false;
	public boolean _expTranslations = false;
	public boolean _expFiles = false;
	public boolean _expOriginalIds = false;
	/**
	 * processArgs resets this to false, so after it runs exportFiles uses the gStmt query unless
	 * the field is set again.
	 */
	public boolean _expLocked = false;


	/**
	 * When true, each export is handed to the splitter after it is written or stored.
	 */
	private boolean _split = false;

	/**
	 * A null or zero id means all workspaces for workspace and feedback exports; for application
	 * exports a non-zero id exports every application in that workspace.
	 */
	private BigDecimal _workspaceID;
	private String _deploymentSystem;
	private Date _expFeedbackSince;

	/**
	 * Opened by setupConnection in file mode; in clob mode it must come from setConnection.
	 */
	private Connection _gConn; // The connection passed in
	private boolean _noFileStoreClob = false; // true => store files as clobs in a map
	/**
	 * Together with the user name and password, used only to open the thin connection in
	 * setupConnection.
	 */
	private String _url;
	private String _userName;
	private String _password;
	private BigDecimal _appID;

	// clob data for the return
	private final LinkedHashMap<String, String> _clobData = new LinkedHashMap<String, String>();

	/**
	 * Loaded lazily, once, by getXMLQueries.
	 */
	private QueryXMLSupport _queries=null;
	private APEXExportSplitter _splitter=null;
  private final boolean _splitFlat=false;	
  /**
   * Passed to the splitter on every getSplitter call, together with _cwd, _splitFlat and _debug.
   */
  private boolean _splitUpdate;
  private boolean _splitNoCheckSum;
  private String _cwd;
  private ScriptRunnerContext _ctx;
	
	/**
	 * With a non-zero workspace id, looks up its name through gStmtWorkspace and exports feedback
	 * once for each row returned, so an unknown id exports nothing. Otherwise it exports feedback
	 * for each workspace listed by gStmtWorkspacesFeedback.
	 */
	private void ExpFeed(BigDecimal workspaceID, String deploymentSystem, Date expFeedbackSince) throws SQLException, IOException {
		if (workspaceID != null && workspaceID.longValue() != 0) {
			String wkspName = null;
			PreparedStatement stmt = _gConn.prepareStatement(this.getXMLQueries().getQuery("gStmtWorkspace",_gConn).getSql());
			stmt.setBigDecimal(1, workspaceID);
			ResultSet result = stmt.executeQuery();
			while (result.next()) {
				wkspName = result.getString(1);
				write("Exporting Feedback for Workspace " + workspaceID + ":'"
						+ wkspName + "' \n");
				if (this._debug) {
					java.util.Date now = new java.util.Date();
					write(" Start " + now + "\n");
				}
				exportFeedback(workspaceID, deploymentSystem, expFeedbackSince);
				java.util.Date now = new java.util.Date();
				write("  Completed at " + now + "\n");
			}
			result.close();
			stmt.close();
		} else {
			String wkspName = null;
			PreparedStatement stmt = _gConn
					.prepareStatement(this.getXMLQueries().getQuery("gStmtWorkspacesFeedback",_gConn).getSql());
			ResultSet result = stmt.executeQuery();
			while (result.next()) {
				BigDecimal wkspID = result.getBigDecimal(1);
				wkspName = result.getString(2);
				write("Exporting Feedback for Workspace " + wkspID + ":'"
						+ wkspName + "' \n");
				if (this._debug) {
					java.util.Date now = new java.util.Date();
					write(" Start " + now + "\n");
				}
				exportFeedback(wkspID, deploymentSystem, expFeedbackSince);
				java.util.Date now = new java.util.Date();
				write("  Completed at " + now + "\n");
			}
			result.close();
			stmt.close();
		}
	}

	/**
	 * A null deploymentSystem selects export_feedback_to_development(workspace, since); otherwise
	 * export_feedback_to_deployment(workspace, system, since) is called. Bind 1 is always the CLOB
	 * result, and workspace 1234 gives the file fb1234.sql.
	 */
	private void exportFeedback(BigDecimal workspaceID, String deploymentSystem, Date expFeedbackSince) throws SQLException, IOException {
		String lstmt = null;
		if (deploymentSystem == null) {
			lstmt = "begin ? := wwv_flow_utilities.export_feedback_to_development(?,?); end;";
		} else {
			lstmt = "begin ? := wwv_flow_utilities.export_feedback_to_deployment(?,?,?); end;";
		}
		OracleCallableStatement cstmt = (OracleCallableStatement) _gConn
				.prepareCall(lstmt);
		if (deploymentSystem == null) {
			cstmt.setDate(3, expFeedbackSince);
			cstmt.setBigDecimal(2, workspaceID);
			cstmt.registerOutParameter(1, Types.CLOB);
		} else {
			cstmt.setDate(4, expFeedbackSince);
			cstmt.setString(3, deploymentSystem);
			cstmt.setBigDecimal(2, workspaceID);
			cstmt.registerOutParameter(1, Types.CLOB);
		}
		cstmt.execute();
		Clob clob = cstmt.getCLOB(1);
		String theFileName = "fb" + workspaceID + ".sql";
		writeFileorStoreClob(theFileName, clob);
		cstmt.close();
	}


	/**
	 * Boolean options are bound as 'Y'/'N' strings. The last one is turned into a PL/SQL boolean
	 * by the CASE expression in the call text. expPkgAppMapping is true for instance-wide and
	 * workspace-wide exports and false for a single application.
	 */
	private void exportFile(BigDecimal appID, boolean expPkgAppMapping) throws SQLException, IOException {
		OracleCallableStatement cstmt = (OracleCallableStatement) _gConn.prepareCall(
								"begin\n"+
								"    ? := wwv_flow_utilities.export_application_to_clob (\n"+
								"             p_application_id            => ?,\n"+
								"             p_export_ir_public_reports  => ?,\n"+
								"             p_export_ir_private_reports => ?,\n"+
								"             p_export_ir_notifications   => ?,\n"+
								"             p_export_translations       => ?,\n"+
								"             p_export_pkg_app_mapping    => ?,\n"+
								"             p_with_original_ids         => case when ?='Y' then true else false end );\n"+
								"end;");
		
		cstmt.registerOutParameter(1, Types.CLOB);
		cstmt.setBigDecimal(2, appID);
		cstmt.setString(3, _pubReports?"Y":"N");
		cstmt.setString(4, _savedReports?"Y":"N");
		cstmt.setString(5, _IRNotifications?"Y":"N");
		cstmt.setString(6, _expTranslations?"Y":"N");
		cstmt.setString(7,expPkgAppMapping?"Y":"N");
		cstmt.setString(8,_expOriginalIds?"Y":"N");
		cstmt.execute();
		Clob clob = cstmt.getCLOB(1);
		// Defaults to "1", so if gStmtIsWS returns no row the file gets the "ws" prefix. Only a
		// result of 0 gives "f", so application 100 becomes f100.sql.
		String isWSString = "1";
		// file name prefix depends on whether the id is an application ("f") or a websheet ("ws")
		PreparedStatement stmt = _gConn.prepareStatement(this.getXMLQueries().getQuery("gStmtIsWS",_gConn).getSql());
		stmt.setBigDecimal(1, appID);
		ResultSet result = stmt.executeQuery();
		while (result.next()) {
			// If several rows come back, the last one decides the prefix.
			isWSString = result.getBigDecimal(1).toString();
		}
		result.close();
		stmt.close();
		String theFileName;
		if (isWSString.equals("0")) {
			theFileName = "f" + appID + ".sql";
		}
		else theFileName = "ws" + appID + ".sql";
		writeFileorStoreClob(theFileName,clob);
		cstmt.close();
	}

	
	/**
	 * Picks one of three scopes: every application in the instance, every application in a
	 * non-zero workspace after the security group check, or the single application id.
	 */
	private void exportFiles(BigDecimal appIDToExport, BigDecimal workspaceID, String userName) throws SQLException, IOException {
		if (_instance) {
			String appName = null;
			PreparedStatement stmt = _gConn.prepareStatement(this.getXMLQueries().getQuery("gStmtInstance",_gConn).getSql());
			ResultSet result = stmt.executeQuery();
			while (result.next()) {
				BigDecimal appID = result.getBigDecimal(1);
				appName = result.getString(2);
				write("Exporting Application " + appID + ":'" + appName + "' \n");
				if (_debug) {
					java.util.Date now = new java.util.Date();
					write(" Start " + now + "\n");
				}
				exportFile(appID, true);
				java.util.Date now = new java.util.Date();
				write("  Completed at " + now + "\n");
			}
			result.close();
			stmt.close();
		}else if (workspaceID != null && workspaceID.longValue() != 0) {
			// Starts at zero so that an empty gStmtGetSGID result fails the comparison below,
			// because the workspace id in this branch is non-zero.
			BigDecimal securityGroupID = BigDecimal.ZERO;
			String appName = null;
			// Sets the session's security group, then reads it back. A mismatch means this user
			// cannot use the workspace, and the export fails with an SQLException.
			PreparedStatement stmt = _gConn.prepareStatement(this.getXMLQueries().getQuery("gStmtSetSGID",_gConn).getSql());
			stmt.setBigDecimal(1, workspaceID);
			stmt.executeUpdate();
			stmt.close();
			stmt = _gConn.prepareStatement(this.getXMLQueries().getQuery("gStmtGetSGID",_gConn).getSql());
			ResultSet result = stmt.executeQuery();
			while (result.next()) {
				securityGroupID = result.getBigDecimal(1);
			}
			result.close();
			stmt.close();
			if (!securityGroupID.equals(workspaceID)) {
				throw new SQLException("Invalid Workspace ID '" + workspaceID + "' for User '" + userName + "'");
			}
			if (!_expLocked) {
				stmt = _gConn.prepareStatement(this.getXMLQueries().getQuery("gStmt",_gConn).getSql());
			} else {
				stmt = _gConn.prepareStatement(this.getXMLQueries().getQuery("gStmt2",_gConn).getSql());
			}
			// The same workspace id is bound to both placeholders of the chosen query.
			stmt.setBigDecimal(1, workspaceID);
			stmt.setBigDecimal(2, workspaceID);
			result = stmt.executeQuery();
			while (result.next()) {
				BigDecimal appID = result.getBigDecimal(1);
				appName = result.getString(2);
				write("Exporting Application " + appID + ":'" + appName + "' \n");
				if (this._debug) {
					java.util.Date now = new java.util.Date();
					write(" Start " + now + "\n");
				}
				exportFile(appID, true);
				java.util.Date now = new java.util.Date();
				write("  Completed at " + now + "\n");
			}
			result.close();
			stmt.close();
		} else {
			// Unlike the other branches, this message has no trailing newline and no application
			// name.
			write("Exporting application " + appIDToExport);
			if (_debug) {
				java.util.Date now = new java.util.Date();
				write(" Start " + now + "\n");
			}
			exportFile(appIDToExport, false);
			java.util.Date now = new java.util.Date();
			write("  Completed at " + now + "\n");
		}
	}

	/**
	 * Exports the workspace's static files as one script named files_<id>.sql.
	 */
	private void exportStaticFiles(BigDecimal workspaceID) throws SQLException, IOException {
		String lstmt = "begin ? := wwv_flow_utilities.export_files_to_clob(?); end;";
		OracleCallableStatement cstmt = (OracleCallableStatement) _gConn
				.prepareCall(lstmt);
		cstmt.setBigDecimal(2, workspaceID);
		cstmt.registerOutParameter(1, Types.CLOB);
		cstmt.execute();
		Clob clob = cstmt.getCLOB(1);
		String theFileName = "files_" + workspaceID + ".sql";
		writeFileorStoreClob(theFileName,clob);
		cstmt.close();
	}

	/**
	 * Builds the call text with literal booleans. teamdevdata becomes the second argument, and
	 * minimal adds a third argument true, which is otherwise left out. For example, teamdevdata
	 * false and minimal true give "export_workspace_to_clob(?, false,true); end;".
	 */
	private void exportWorkspace(BigDecimal workspaceID, boolean teamdevdata, boolean minimal) throws SQLException, IOException {
		String lstmt = null;
		if (teamdevdata) {
			lstmt = "begin ? := wwv_flow_utilities.export_workspace_to_clob(?, true";
		} else {
			lstmt = "begin ? := wwv_flow_utilities.export_workspace_to_clob(?, false";
		}
		if (minimal) {
			lstmt += ",true); end;";
		} else {
			lstmt += "); end;";
		}
		OracleCallableStatement cstmt = (OracleCallableStatement) _gConn
				.prepareCall(lstmt);
		cstmt.setBigDecimal(2, workspaceID);
		cstmt.registerOutParameter(1, Types.CLOB);
		cstmt.execute();
		Clob clob = cstmt.getCLOB(1);
		String theFileName = "w" + workspaceID + ".sql";
		writeFileorStoreClob(theFileName,clob);
		cstmt.close();
	}

	/**
	 * Same lookup pattern as ExpFeed: one named workspace exported once per row from
	 * gStmtWorkspace, or every workspace from gStmtWorkspaces when the id is null or zero.
	 */
	private void exportWorkspaces(BigDecimal workspaceID, boolean teamdevdata, boolean minimal) throws SQLException, IOException {
		if (workspaceID != null && workspaceID.longValue() != 0) {
			String wkspName = null;
			PreparedStatement stmt = _gConn.prepareStatement(this.getXMLQueries().getQuery("gStmtWorkspace",_gConn).getSql());
			stmt.setBigDecimal(1, workspaceID);
			ResultSet result = stmt.executeQuery();
			while (result.next()) {
				wkspName = result.getString(1);
				write("Exporting Workspace " + workspaceID + ":'" + wkspName + "' \n");
				if (this._debug) {
					java.util.Date now = new java.util.Date();
					write(" Start " + now + "\n");
				}
				exportWorkspace(workspaceID, teamdevdata, minimal);
				java.util.Date now = new java.util.Date();
				write("  Completed at " + now + "\n");
			}
			result.close();
			stmt.close();
		} else {
			String wkspName = null;
			PreparedStatement stmt = _gConn.prepareStatement(this.getXMLQueries().getQuery("gStmtWorkspaces",_gConn).getSql());
			ResultSet result = stmt.executeQuery();
			while (result.next()) {
				BigDecimal wkspID = result.getBigDecimal(1);
				wkspName = result.getString(2);
				write("Exporting Workspace " + wkspID + ":'" + wkspName + "' \n");
				if (this._debug) {
					java.util.Date now = new java.util.Date();
					write(" Start " + now + "\n");
				}
				exportWorkspace(wkspID, teamdevdata, minimal);
				java.util.Date now = new java.util.Date();
				write("  Completed at " + now + "\n");
			}
			result.close();
			stmt.close();
		}
	}


	/**
	 * One splitter is reused, but its options are set again on each call so the current _cwd and
	 * _debug values apply.
	 */
	private APEXExportSplitter getSplitter(){
		if (_splitter==null){
			_splitter=new APEXExportSplitter();
		}
		_splitter.setOptions(_cwd, _splitFlat,_splitNoCheckSum,_debug,_splitUpdate);
		return _splitter;
	}

	/**
	 * Synchronized lazy load of the query definitions in commands.xml through the ApexCommand
	 * class loader. Each getQuery call also takes the connection.
	 */
	private synchronized QueryXMLSupport getXMLQueries(){
		
		if (_queries==null){
			
			_queries =QueryXMLSupport.getQueryXMLSupport(new MetaResource(ApexCommand.class.getClassLoader(),"oracle/dbtools/raptor/newscriptrunner/commands/commands.xml"));
		}
		return _queries;
	}

	/**
	 * File mode always opens a new thin connection from "jdbc:oracle:thin:@" plus _url. Clob mode
	 * requires setConnection first; without it, this prints usage and exits the JVM. Autocommit is
	 * turned on in both modes.
	 */
	private  void setupConnection() throws Exception {
    if (!_noFileStoreClob) {
      this._gConn = DriverManager.getConnection("jdbc:oracle:thin:@" + this._url, this._userName, this._password);
    }  else if (_gConn==null) {
        usage();
        System.exit(1);
    } 
    _gConn.setAutoCommit(true);
  }
	
	/**
	 * In clob mode the map key is the file under _cwd, and skipExportDate drops the date line as
	 * file mode does. In file mode the file goes under _cwd using File.separator.
	 */
	private void writeFileorStoreClob( String theFileName, Clob clob) throws IOException, SQLException{
	  if (_noFileStoreClob) {
      if (_skipDate) {
        // The multiline regex removes each whole date line, including its newline. The CLOB is
        // read fully into memory, with its length cast to int.
        clob = new SerialClob(clob.getSubString(1, (int)clob.length()).replaceAll("(?m)^--   Date and Time:.*\n", "").toCharArray());
      }
      if (_split) {
        // processFile2 returns the split parts, keyed by file name.
        LinkedHashMap<String, String> map = getSplitter().processFile2(theFileName,clob);
        for( Map.Entry<String, String> item : map.entrySet()) {
          String fileName = item.getKey();
          // String.replace changes every ".sql" in the name, so f100.sql is stored as f100.xml.
          fileName = fileName.replace(".sql", ".xml");
          // convert back to clob to write
          Clob myClob = new SerialClob(item.getValue().toCharArray());
          _clobData.put( new File(_cwd, fileName).getPath(), myClob.getSubString(1, (int)myClob.length()));
        }
      } else {
            // Unlike file mode, clob mode keeps any lines before the first "set define" line.
            _clobData.put(new File(_cwd, theFileName).getPath(), clob.getSubString(1, (int)clob.length()));
      }
	  } else {
	    // The old file is deleted and recreated so a previous export is replaced rather than
	    // appended to.
	    File theFile = new File(_cwd + File.separator + theFileName);
	    theFile.delete();
	    theFile.createNewFile();
	    try (Reader instream = clob.getCharacterStream();
	        FileOutputStream foutstream = new FileOutputStream(theFile);
	        OutputStreamWriter owstream = new OutputStreamWriter(foutstream, "UTF-8" );
	        BufferedReader in = new BufferedReader(instream)) {
	      String line = null;
	      boolean firstTime = true;
	       
	      // skip everything before the first "set define" line
	      while ((line = in.readLine()) != null) {
	        // readLine strips the line terminator, so each line is written back with "\n", and
	        // CRLF endings become LF.
	        line += "\n";
	        if (firstTime) {
	          // Lines are dropped until one starts with "set define", and that line is written; if
	          // no line starts that way, the file stays empty.
	          if (line.indexOf("set define") == 0) {
	            firstTime = false;
	            owstream.write(line, 0, line.length());
	          }
	        } else if ((!this._skipDate) || (line.indexOf("--   Date and Time:") != 0))
	          owstream.write(line, 0, line.length());
	      }
	      // Flushes before the splitter reads the file, because the writer is still open inside
	      // the try block at that point.
	      owstream.flush();
	       
	       
	      if (this._debug) {
	        write(" Wrote " + theFile.length() + " bytes" + " to " + theFile.getAbsolutePath() + "\n");
	      }
	      if (_split) {
	        // The splitter works on the file already written to disk, not on the CLOB.
	        getSplitter().processFile(theFile.getAbsolutePath());
	      }
	       
	    }
	  }    
	}
	

	
	/**
	 * Runs exactly one export per call; the first true flag among workspace, feedback and files
	 * wins, and application export is the fallback.
	 */
	@Override
	public void doCapture() throws SQLException, IOException {
		if (_expWorkspace) {
			exportWorkspaces(_workspaceID, _expTeamdevdata, _expMinimal);
		} else if (_expFeedback) {
			ExpFeed(_workspaceID, _deploymentSystem, _expFeedbackSince);
		} else if (_expFiles) {
			exportStaticFiles(_workspaceID);
		} else {
			exportFiles(_appID, _workspaceID, _userName);
		}
	}

	/**
	 * Returns the live map itself, which is filled only in clob mode and stays empty in file mode.
	 */
	@Override
	public LinkedHashMap<String, String> getResults() {
		return _clobData;
	}

	/**
	 * Instance method despite its name; setCtx must be called first because processArgs reads the
	 * context. The connection is closed only when every step succeeds.
	 */
	public void main(String[] args) throws Exception {

		processArgs(args);

		DriverManager.registerDriver(new OracleDriver());

		setupConnection();
		
		doCapture();
		
		_gConn.close();
	}
	/**
	 * Missing values or lookup errors give false, and Boolean.valueOf is true only for "true" in
	 * any letter case.
	 */
	private boolean  getBool(String name){
		try{
			return Boolean.valueOf(getString(name)).booleanValue();
		}catch(Exception e){
			return false;
		}
	}
	/**
	 * Expects yyyy-MM-dd; a missing or unparsable value gives null.
	 */
	private Date getDate(String name){
		try{
			return  new Date(new SimpleDateFormat("yyyy-MM-dd").parse(getString(name)).getTime());
		}catch(Exception e){
			return null;
		}
	}
	
	/**
	 * Parses through Long, so "1.5", non-numeric text or a value beyond the long range all give
	 * null.
	 */
	private BigDecimal getDec(String name){
		try{
			if (getString(name)==null){
				return null;
			}
			return BigDecimal.valueOf(Long.valueOf(getString(name)).longValue());
		}catch(Exception e){
			return null;
		}
	}
	
	/**
	 * All options come from the "apex.parms" parameter group of the context set by setCtx.
	 */
	private String getString(String name){
		return _ctx.getParameterInstance().getParameterAsString("apex.parms",name);
	}
	
	/**
	 * From args only the connection of main in file mode is taken (-db, -user, -password); every
	 * other value comes from the context. Only an application id and a workspace id that are both
	 * given as 0 are rejected; null ids pass.
	 */
	@Override
	public void processArgs(String[] args) throws  InvalidParameterException {

		// The i + 1 bound ignores a trailing flag with no value, and ++i skips over each consumed
		// value; unrecognised tokens are passed over one at a time.
		for (int i = 0; args != null && i + 1 < args.length; i++) {
			if (args[i].equalsIgnoreCase("-db")) _url = args[++i];
			else if (args[i].equalsIgnoreCase("-user")) _userName = args[++i];
			else if (args[i].equalsIgnoreCase("-password")) _password = args[++i];
		}
	
	    _workspaceID = getDec("workspaceid");
	    
	    _appID = getDec("applicationid");
	    
	    _debug = getBool("debug");
	    
	    _skipDate = getBool("skipexportdate");

	    _pubReports = getBool("exppubreports");
		
	    _savedReports = getBool("expsavedreports");
	    
	   _IRNotifications = getBool("expirnotif");

		_expTranslations = getBool("exptranslations");

		_instance = getBool("instance");

		_expWorkspace = getBool("expworkspace");

		_expMinimal = getBool("expminimal");

		_expFiles = getBool("expfiles");

		_expFeedback = getBool("expfeedback");

		_expTeamdevdata = getBool("expteamdevdata");

		_deploymentSystem = getString("deploymentsystem");

		_expFeedbackSince = getDate("expfeedbacksince");
		
		_expOriginalIds=getBool("exporiginalids");

		_split = getBool("split");

		_expLocked = false;

		if (_debug) {
			write("-db\t\t\t" + _url);
			write("-user\t\t\t" + _userName);
			// The password is masked, and null prints as "null".
			write("-password\t\t" + (_password == null ? null : "********"));
			write("-workspaceid\t\t" + _workspaceID);
			write("-applicationid\t\t" + _appID);
			write("-debug\t\t\t" + _debug);
			write("-skipExportDate\t\t" + _skipDate);
			write("-expPubReports\t\t" + _pubReports);
			write("-expSavedReports\t " + _savedReports);
			write("-expIRNotif \t" + _IRNotifications);
			write("-expTranslations " + _expTranslations);
			write("-instance \t" + _instance);
			write("-expWorkspace \t" + _expWorkspace);
			write("-expMinimal \t" + _expMinimal);
			write("-expFiles \t" + _expFiles);
			write("-expFeedback \t" + _expFeedback);
			write("-expTeamdevdata \t" + _expTeamdevdata);
			write("-deploymentSystem \t" + _deploymentSystem);
			write("-expFeedbackSince \t" + _expFeedbackSince);
			write("-expOriginalIds \t" + _expOriginalIds);
			write("-split \t\t" + _split);
			write("-expLocked \t" + _expLocked);
		}
		// For example, application 0 with workspace 0 throws, while application 0 with no
		// workspace id passes.
		if (((_appID != null) && (_appID.longValue() == 0L))
				&& ((_workspaceID != null) && (_workspaceID.longValue() == 0)))
			throw new InvalidParameterException();
	}
	
	@Override
	public void setConnection(Connection conn){
	    // In clob mode this connection is the only one used, and this class does not close it.
	    _gConn = conn;
	}

	@Override
	public void setCtx(ScriptRunnerContext ctx) {
		_ctx=ctx;
	}

	@Override
	public void setCWD(String cwd) {
		_cwd=cwd;
	}

	@Override
	public void setOutStream(OutputStream out) {
		// Sets the static stream, so the change affects every instance and usage().
		_out=out;
	}
}
