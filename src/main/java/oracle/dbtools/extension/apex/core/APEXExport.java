package oracle.dbtools.extension.apex.core;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.extension.apex.command.ApexCommand;
import oracle.dbtools.extension.apex.help.ApexMessages;
import oracle.dbtools.extension.apex.interfaces.ApexExportInterface;
import oracle.dbtools.extension.apex.utility.APEXExportSplitter;
import oracle.dbtools.extension.apex.utility.ApexUtil;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.InvalidParameterException;
import oracle.dbtools.raptor.query.QueryXMLSupport;
import oracle.dbtools.raptor.utils.ListPrinter;

/**
 * APEX export for releases above 19.2, through the database's APEX_EXPORT package. Like
 * APEXExportV1, doCapture runs one mode: workspace definitions, feedback, static files or
 * applications; with -list it prints the components of the applications instead of exporting
 * them. Each APEX_EXPORT call returns files (name and contents), which are written under the
 * working directory (or its -dir subdirectory), or kept in the results map in clob mode.
 */
public class APEXExport implements ApexExportInterface {
	public APEXExport() {
	}

	/**
	 * When true, exports are kept as text in the results map instead of being written to files.
	 */
	public APEXExport(boolean noFileStoreClob) {
		_noFileStoreClob = noFileStoreClob;
	}

	private static final String YES = "? = 'Y'";

	private OutputStream _out;
	private ScriptRunnerContext _ctx;
	private Connection _gConn;
	private String _cwd;
	private boolean _noFileStoreClob = false;
	private final LinkedHashMap<String, String> _clobData = new LinkedHashMap<String, String>();
	private QueryXMLSupport _queries = null;
	private APEXExportSplitter _splitter = null;

	private BigDecimal _appID;
	private BigDecimal _workspaceID;
	private boolean _debug, _skipDate, _instance, _expWorkspace, _expMinimal, _expTeamdevdata, _expFiles,
			_expFeedback, _split, _list, _noCheckSum;
	private String _deploymentSystem, _changesSince, _changesBy, _dir, _components, _type, _supportingObjects;
	private Date _expFeedbackSince;
	/**
	 * The Y/N application options, by APEX_EXPORT.GET_APPLICATION parameter name.
	 */
	private final Map<String, Boolean> _appFlags = new LinkedHashMap<String, Boolean>();

	private void write(String s) {
		try {
			if (_out == null) {
				System.out.println(s);
			} else {
				_out.write((s + "\n").getBytes(StandardCharsets.UTF_8));
			}
		} catch (IOException io) {
			System.out.println(s);
		}
	}

	private void usage() {
		write(ApexMessages.getString(ApexMessages.LB_APEX_NEW_USAGE));
	}

	private String getString(String name) {
		return _ctx.getParameterInstance().getParameterAsString("apex.parms", name);
	}

	private boolean getBool(String name) {
		return Boolean.parseBoolean(getString(name));
	}

	/**
	 * A missing value gives null; a non-numeric one throws NumberFormatException.
	 */
	private BigDecimal getDec(String name) {
		return getString(name) == null ? null : ApexUtil.getBigDecimal(getString(name));
	}

	private Date getDate(String name) throws InvalidParameterException {
		try {
			return getString(name) == null ? null
					: new Date(new SimpleDateFormat("yyyy-MM-dd").parse(getString(name)).getTime());
		} catch (ParseException e) {
			throw new InvalidParameterException(name + ": " + e.getLocalizedMessage());
		}
	}

	/**
	 * Every value comes from the context's "apex.parms" set; args is ignored. An application id
	 * and a workspace id both given as 0 are rejected, as in APEXExportV1.
	 */
	@Override
	public void processArgs(String[] args) throws InvalidParameterException {
		_workspaceID = getDec("workspaceid");
		_appID = getDec("applicationid");
		_debug = getBool("debug");
		_skipDate = getBool("skipexportdate");
		_instance = getBool("instance");
		_expWorkspace = getBool("expworkspace");
		_expMinimal = getBool("expminimal");
		_expTeamdevdata = getBool("expteamdevdata");
		_expFiles = getBool("expfiles");
		_expFeedback = getBool("expfeedback");
		_deploymentSystem = getString("deploymentsystem");
		_expFeedbackSince = getDate("expfeedbacksince");
		_split = getBool("split");
		_list = getBool("list");
		_changesSince = getString("changessince");
		_changesBy = getString("changesby");
		_noCheckSum = getBool("nochecksum");
		_dir = getString("dir");
		_components = getString("expcomponents");
		_type = getString("exptype");
		_supportingObjects = getString("expsupportingobjects");
		_appFlags.put("p_with_ir_public_reports", getBool("exppubreports"));
		_appFlags.put("p_with_ir_private_reports", getBool("expsavedreports"));
		_appFlags.put("p_with_ir_notifications", getBool("expirnotif"));
		_appFlags.put("p_with_translations", getBool("exptranslations"));
		_appFlags.put("p_with_original_ids", getBool("exporiginalids"));
		_appFlags.put("p_with_no_subscriptions", getBool("expnosubscriptions"));
		_appFlags.put("p_with_comments", getBool("expcomments"));
		_appFlags.put("p_with_acl_assignments", getBool("expaclassignments"));
		if (_appID != null && _appID.longValue() == 0L && _workspaceID != null && _workspaceID.longValue() == 0L) {
			throw new InvalidParameterException();
		}
	}

	/**
	 * Only one mode runs. Precedence is expWorkspace, then expFeedback, then expFiles, then
	 * applications (instance, then a nonzero workspace, then the single application id).
	 */
	@Override
	public void doCapture() throws SQLException, IOException {
		boolean oneWorkspace = _workspaceID != null && _workspaceID.longValue() != 0;
		if (_expWorkspace) {
			for (String[] ws : oneWorkspace ? workspace() : rows("gStmtWorkspaces")) {
				call("Exporting Workspace " + ws[0] + ":'" + ws[1] + "'", "apex_export.get_workspace",
						"p_workspace_id", "?", new BigDecimal(ws[0]), "p_with_date", YES, !_skipDate,
						"p_with_team_development", YES, _expTeamdevdata, "p_with_misc", YES, !_expMinimal);
			}
		} else if (_expFeedback) {
			for (String[] ws : oneWorkspace ? workspace() : rows("gStmtWorkspacesFeedback")) {
				call("Exporting Feedback for Workspace " + ws[0] + ":'" + ws[1] + "'", "apex_export.get_feedback",
						"p_workspace_id", "?", new BigDecimal(ws[0]), "p_with_date", YES, !_skipDate, "p_since", "?",
						_expFeedbackSince, "p_deployment_system", "?", _deploymentSystem);
			}
		} else if (_expFiles) {
			call("Exporting Static Files for Workspace " + _workspaceID, "apex_export.get_workspace_files",
					"p_workspace_id", "?", _workspaceID, "p_with_date", YES, !_skipDate);
		} else if (_instance || oneWorkspace) {
			for (String[] app : _instance ? rows("gStmtInstance") : rows("gStmt", _workspaceID, _workspaceID)) {
				exportApplication(new BigDecimal(app[0]), "Exporting Application " + app[0] + ":'" + app[1] + "'",
						true);
			}
		} else if (_appID != null) {
			exportApplication(_appID, "Exporting application " + _appID, false);
		} else {
			usage();
		}
	}

	/**
	 * With -list, prints the application's components (TYPE:ID as -expcomponents takes them),
	 * filtered by -changessince and -changesby, instead of exporting.
	 */
	private void exportApplication(BigDecimal appID, String message, boolean pkgAppMapping)
			throws SQLException, IOException {
		if (_list) {
			HashMap<String, String> binds = new HashMap<String, String>();
			binds.put("APPLICATION_ID", appID.toString());
			binds.put("CHANGES_SINCE", _changesSince);
			binds.put("CHANGES_BY", _changesBy);
			write("Components of Application " + appID);
			new ListPrinter().printListofList(_ctx, DBUtil.getInstance(_gConn).executeReturnListofList(
					ApexUtil.getXMLQueries().getQuery("apex.components", _gConn).getSql(), binds));
			return;
		}
		List<Object> args = new ArrayList<Object>(Arrays.asList("p_application_id", "?", appID));
		// p_type is only named for other types, so releases without it still export the source.
		if (_type != null && !_type.equals("APPLICATION_SOURCE")) {
			args.addAll(Arrays.asList("p_type", "?", _type));
		}
		if (_components != null) {
			args.addAll(Arrays.asList("p_components", "apex_string.split(?, ',')", _components));
		}
		args.addAll(Arrays.asList("p_with_date", YES, !_skipDate, "p_with_pkg_app_mapping", YES, pkgAppMapping));
		for (Map.Entry<String, Boolean> flag : _appFlags.entrySet()) {
			args.addAll(Arrays.asList(flag.getKey(), YES, flag.getValue()));
		}
		args.addAll(Arrays.asList("p_with_supporting_objects", "?", _supportingObjects));
		call(message, "apex_export.get_application", args.toArray());
	}

	/**
	 * Calls an APEX_EXPORT function and stores the files it returns. The arguments come in
	 * threes: parameter name, value expression holding one ?, and the bound value (booleans are
	 * bound as Y or N).
	 */
	private void call(String message, String function, Object... args) throws SQLException, IOException {
		write(message);
		if (_debug) {
			write(" Start " + new java.util.Date());
		}
		StringBuilder text = new StringBuilder("declare\n  l_files apex_t_export_files;\nbegin\n  l_files := ")
				.append(function).append("(");
		for (int i = 0; i < args.length; i += 3) {
			text.append(i == 0 ? "\n" : ",\n").append("      ").append(args[i]).append(" => ").append(args[i + 1]);
		}
		text.append(");\n  open ? for select name, contents from table(l_files);\nend;");
		CallableStatement cstmt = _gConn.prepareCall(text.toString());
		int n = 1;
		for (int i = 2; i < args.length; i += 3, n++) {
			Object value = args[i] instanceof Boolean ? ((Boolean) args[i] ? "Y" : "N") : args[i];
			if (value == null) {
				cstmt.setNull(n, Types.VARCHAR);
			} else {
				cstmt.setObject(n, value);
			}
		}
		cstmt.registerOutParameter(n, Types.REF_CURSOR);
		cstmt.execute();
		ResultSet files = cstmt.getObject(n, ResultSet.class);
		while (files.next()) {
			store(files.getString(1), files.getClob(2));
		}
		files.close();
		cstmt.close();
		write("  Completed at " + new java.util.Date());
	}

	/**
	 * Writes one returned file under the working directory (and -dir), or keeps it in the results
	 * map; with -split the file is cut into one piece per component.
	 */
	private void store(String name, Clob clob) throws SQLException, IOException {
		String path = _dir == null ? name : Paths.get(_dir, name).toString();
		if (_noFileStoreClob) {
			Map<String, String> pieces = new LinkedHashMap<String, String>();
			if (_split) {
				pieces = getSplitter().processFile2(path, clob);
			} else {
				pieces.put(path, clob.getSubString(1, (int) clob.length()));
			}
			for (Map.Entry<String, String> piece : pieces.entrySet()) {
				_clobData.put(Paths.get(_cwd, piece.getKey()).toString(), piece.getValue());
			}
		} else {
			String written = ApexUtil.writeFile(_ctx, path, clob.getSubString(1, (int) clob.length()));
			if (_debug) {
				write(" Wrote " + written);
			}
			if (_split) {
				getSplitter().processFile(path);
			}
		}
	}

	private APEXExportSplitter getSplitter() {
		if (_splitter == null) {
			_splitter = new APEXExportSplitter();
		}
		_splitter.setOptions(_cwd, false, _noCheckSum, _debug, true);
		return _splitter;
	}

	/**
	 * The given workspace as an (id, name) row; none when it does not exist.
	 */
	private List<String[]> workspace() throws SQLException {
		List<String[]> ws = new ArrayList<String[]>();
		for (String[] row : rows("gStmtWorkspace", _workspaceID)) {
			ws.add(new String[] { _workspaceID.toString(), row[0] });
		}
		return ws;
	}

	/**
	 * Runs a commands.xml query and returns its rows as text.
	 */
	private List<String[]> rows(String query, BigDecimal... binds) throws SQLException {
		List<String[]> rows = new ArrayList<String[]>();
		PreparedStatement stmt = _gConn.prepareStatement(getXMLQueries().getQuery(query, _gConn).getSql());
		for (int i = 0; i < binds.length; i++) {
			stmt.setBigDecimal(i + 1, binds[i]);
		}
		ResultSet result = stmt.executeQuery();
		while (result.next()) {
			String[] row = new String[result.getMetaData().getColumnCount()];
			for (int i = 0; i < row.length; i++) {
				row[i] = result.getString(i + 1);
			}
			rows.add(row);
		}
		result.close();
		stmt.close();
		return rows;
	}

	private synchronized QueryXMLSupport getXMLQueries() {
		if (_queries == null) {
			_queries = QueryXMLSupport.getQueryXMLSupport(new MetaResource(ApexCommand.class.getClassLoader(),
					"oracle/dbtools/raptor/newscriptrunner/commands/commands.xml"));
		}
		return _queries;
	}

	@Override
	public LinkedHashMap<String, String> getResults() {
		return _clobData;
	}

	@Override
	public void setConnection(Connection conn) {
		_gConn = conn;
	}

	@Override
	public void setCtx(ScriptRunnerContext ctx) {
		_ctx = ctx;
	}

	@Override
	public void setCWD(String cwd) {
		_cwd = cwd;
	}

	@Override
	public void setOutStream(OutputStream out) {
		_out = out;
	}
}
