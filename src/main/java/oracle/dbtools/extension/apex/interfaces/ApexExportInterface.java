/*
 * Defines how an export is set up and run. The caller supplies a working directory, output stream,
 * script context, connection and argument array, then calls doCapture, and then reads the named
 * text results. A default method turns those results into CLOBs for callers that need JDBC types.
 */
package oracle.dbtools.extension.apex.interfaces;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.sql.rowset.serial.SerialClob;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.InvalidParameterException;

public interface ApexExportInterface {

	public void setCWD(String cwd);
	
	public void setOutStream(OutputStream outstream);
	
	public void doCapture() throws SQLException, IOException;
	
	public void setCtx(ScriptRunnerContext ctx);
	
	public void processArgs(String[] args) throws InvalidParameterException;
	
	public LinkedHashMap<String, String> getResults();
	
	public void setConnection(Connection conn);

	/**
	 * The results as CLOBs, in the same order.
	 */
	public default LinkedHashMap<String, Clob> getClobData() throws SQLException {
		// LinkedHashMap keeps insertion order, so the CLOB map follows the order of getResults.
		LinkedHashMap<String, Clob> data = new LinkedHashMap<String, Clob>();
		for (Map.Entry<String, String> item : getResults().entrySet()) {
			// Each value is copied into an in-memory SerialClob, so the map does not depend on the
			// source strings; a null value throws NullPointerException from toCharArray and stops
			// the conversion.
			data.put(item.getKey(), new SerialClob(item.getValue().toCharArray()));
		}
		return data;
	}
}
