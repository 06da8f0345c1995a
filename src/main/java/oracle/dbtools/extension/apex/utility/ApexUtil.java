/*
 * Static helpers for APEX commands: reading parameters from the shared command context, turning
 * file names into paths under the current directory, writing files, and running queries loaded
 * from ApexCommandQueries.xml. The query set is parsed once and cached behind a synchronized
 * getter. newApexVersion records the database's APEX version in _version as a side effect, so
 * _version stays empty until that method has run. Report rows go through a list printer that tests
 * can replace.
 */
package oracle.dbtools.extension.apex.utility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.HashMap;
import java.util.List;

import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.extension.apex.command.ApexCommand;
import oracle.dbtools.extension.apex.exceptions.AppNotInstalledException;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryXMLSupport;
import oracle.dbtools.raptor.utils.IListPrinter;
import oracle.dbtools.raptor.utils.ListPrinter;

public class ApexUtil {

	static QueryXMLSupport _queries = null;
	/**
	 * Holds the hyphen-free version string from the latest newApexVersion call.
	 */
	public static String _version = "";

	public static BigDecimal getBigDecimal(String value) {
		// Parses through Long, so "12" gives 12 but "1.5", null or an out-of-range value throws
		// NumberFormatException.
		return BigDecimal.valueOf(Long.valueOf(value));
	}

	public static Boolean getBoolParm(String name) {
		// parseBoolean yields true only for "true" in any case; a missing parameter (null) gives
		// false.
		return Boolean.parseBoolean(getParm(name));
	}

	public static int getInt(String name) {
		// A missing or non-numeric parameter throws NumberFormatException.
		return Integer.valueOf(getParm(name));
	}

	public static String getParm(String name) {
		// Depends on ApexCommand.ctx being set before any parameter is read.
		return ApexCommand.ctx.getParameterInstance().getParameterAsString("apex.parms", name);
	}

	public static File getFile(ScriptRunnerContext ctx, String fileName, boolean create) throws IOException {
		return getPath(ctx, fileName, create).toFile();
	}

	public static String getFileString(ScriptRunnerContext ctx, String fileName, boolean create) throws IOException {
		return getPath(ctx, fileName, create).toString();
	}

	public static Path getPath(ScriptRunnerContext ctx, String fileName, boolean create) throws IOException {
		Path out = null;
		if (fileName == null) {
			// With no name, the result is the context's current directory.
			return Paths.get(ctx.prependCD(""));
		}
		// A name that already contains the working directory text is used as given; otherwise it
		// is resolved under it, so with cwd "/w" the name "out/a.sql" becomes "/w/out/a.sql".
		if (fileName.contains(FileUtils.getCWD(ctx))) {
			out = Paths.get(fileName);
		} else {
			out = Paths.get(FileUtils.getCWD(ctx), fileName);
		}

		if (create) {

			if (out.toFile().getParentFile() != null)
				out.toFile().getParentFile().mkdirs();

			// createNewFile leaves an existing file untouched and returns false, so calling this
			// twice is harmless.
			out.toFile().createNewFile();
		}
		return out;
	}

	public static String writeFile(ScriptRunnerContext ctx, String fileName, String data) throws IOException {
		// FileWriter truncates the file created or found here, so earlier content is replaced.
		File file = getFile(ctx, fileName, true);
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
			writer.write(data);
		}
		URI path = Paths.get(FileUtils.getCWD(ctx)).toUri();
		// Gives the path relative to the working directory, e.g. "/w/out/a.sql" becomes
		// "out/a.sql"; a file outside it comes back as its full URI.
		URI relative = path.relativize(file.toURI());
		return relative.toString();
	}

	public static synchronized QueryXMLSupport getXMLQueries() {
		if (_queries == null) {
			// Parsed only on the first call; the method lock stops two threads from loading it at
			// once.
			_queries = QueryXMLSupport.getQueryXMLSupport(
					new MetaResource(ApexCommand.class.getClassLoader(), "oracle/dbtools/extension/apex/xml/ApexCommandQueries.xml"));
		}
		return _queries;
	}

	public static boolean newApexVersion(Connection conn) throws AppNotInstalledException {
		DBUtil dbUtil = DBUtil.getInstance(conn);
		String version = dbUtil.executeReturnOneCol(getXMLQueries().getQuery("apex.version", conn).getSql());
		// target scheme is not APEX schema.
		if (version == null || version.isEmpty()) {
			throw new AppNotInstalledException();
		}
		// Hyphens are removed before parsing, and the result is kept in _version.
		String cleanversion = version.replaceAll("-", "");
		_version = cleanversion;
		Version source = new Version(cleanversion);
		// Strictly greater, so "19.2" gives false and "20.1" gives true.
		return source.compareTo(new Version("19.2")) > 0;// new APEX
		// version is
		// greater than
		// 19.2
	}

	/**
	 * Can be swapped through setListPrinter, which changes the output of every later printList
	 * call.
	 */
	private static IListPrinter _listPrinter = new ListPrinter();
	
	public static void printList(Connection conn, ScriptRunnerContext ctx, String report) {
		Query colSQL = getXMLQueries().getQuery(report, conn);
		DBUtil dbUtil = DBUtil.getInstance(conn);
		// The report query runs with an empty bind map.
		HashMap<String, String> binds = new HashMap<String, String>();
		List<List<?>> rows = dbUtil.executeReturnListofList(colSQL.getSql(), binds);
		_listPrinter.printListofList(ctx, rows);
	}

	public static void setListPrinter(IListPrinter listprinter) {
		_listPrinter = listprinter;
	}

}
