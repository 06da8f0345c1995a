/*
 * Sets up java.util.logging for a Liquibase run and picks unique file paths under the working
 * directory. enableLogging builds a timestamped log name, resolves it through getPath and passes
 * it to configureLogging, which attaches a file handler to the root logger and turns console
 * handlers off. cleanup closes and detaches that handler, so the two are used as a pair. The write
 * helpers also go through getPath and create the file before writing. The handler and the last log
 * and error names live in static fields shared by every caller.
 */
package oracle.dbtools.raptor.liquibase.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import liquibase.Scope;
import liquibase.logging.LogService;
import liquibase.logging.core.JavaLogService;

import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.CommandParserConstants;

/*
 root object to deal with liquibase file names.
*/
public class LiquibaseFileUtils 
{
	static String logFileName = null;
	static String errorFileName = null;
	/**
	 * Handler that enableLogging attaches to the root logger; null when no file logging is active.
	 * cleanup closes and clears it.
	 */
	static FileHandler logHandler = null;
	public static final int DEFAULT_BUFFER_SIZE = 8 * 1024;

	private static FileHandler configureLogging(Level logLevel, File logFile) throws IOException 
	{

		// This is a local variable, not the static field, so each call starts from null and a
		// non-null logFile always gets a new handler here.
		FileHandler logHandler = null; //reset logHandler upon logging initialization
	    // Record layout: date and time, level, source, message, then any thrown exception, one
	    // record per line.
	    System.setProperty("java.util.logging.SimpleFormatter.format", "[%1$tF %1$tT] %4$s [%2$s] %5$s%6$s%n");
		Logger liquibaseLogger = Logger.getLogger("liquibase");
		// The cast fails if the current scope holds a log service of another kind. Parenting it to
		// the "liquibase" logger makes the levels set below apply to Liquibase's records.
		JavaLogService logService = (JavaLogService) Scope.getCurrentScope().get(Scope.Attr.logService, LogService.class);
		logService.setParent(liquibaseLogger);
		Logger rootLogger = Logger.getLogger("");
		
		Level cliLogLevel = logLevel;
		//initialize log handler if not set yet
		if (logFile != null) {
			if (logHandler == null) {
				// true opens the file in append mode, so a reused name adds to the existing log.
				logHandler = new FileHandler(logFile.getAbsolutePath(), true);
				logHandler.setFormatter(new SimpleFormatter());
				rootLogger.addHandler(logHandler);
			}
			logHandler.setLevel(logLevel);
			// OFF is not given to the file handler, which gets FINE instead; the loggers
			// themselves still receive OFF below.
			if (logLevel == Level.OFF) {
				logHandler.setLevel(Level.FINE);
			}
			// Once a file receives the log, console handlers are switched off so command output is
			// not mixed with log records.
			cliLogLevel = Level.OFF;
		}
		rootLogger.setLevel(logLevel);
		liquibaseLogger.setLevel(logLevel);

		// Only ConsoleHandlers on the root logger change here; the file handler keeps the level
		// set above.
		for (Handler handler : rootLogger.getHandlers()) {
			if (handler instanceof ConsoleHandler) {
				handler.setLevel(cliLogLevel);
			}
		}
		// Null when logFile is null.
		return logHandler;
	}
 
	public static void cleanup() 
	{
		if (logHandler!=null) {
		    logHandler.flush();
		    logHandler.close();
		    // The next enableLogging attaches a handler of its own.
		    Logger.getLogger("").removeHandler(logHandler);
		    logHandler = null;
		}
		LbUtils.resetErrors();
	}
 
	public static String enableLogging() throws IOException 
	{
		DateFormat dateFormat = new SimpleDateFormat("MM-dd-hh-mm-ss"); 
		// The name prefix is the COMMAND parameter, or BASE_COMMAND when COMMAND is unset.
		String fName = (LbUtils.getParameter(CommandParserConstants.COMMAND)==null) ? LbUtils.getParameter(CommandParserConstants.BASE_COMMAND) : LbUtils.getParameter(CommandParserConstants.COMMAND) ;

		// For example, command "update" gives "update-execute-03-14-02-05-09.log". errorFileName
		// gets the same kind of stamp with "-error-", but it is not created here.
		logFileName =  fName + "-execute-" + dateFormat.format(new Date()).toString() + ".log";
		errorFileName =  fName + "-error-" + dateFormat.format(new Date()).toString() + ".log";
		// create is false, so no file is made. getPath still bumps a taken name to a free one.
		File logFile = getFile(LbUtils.getContext(),logFileName,false);
		
		if (LbUtils.getBoolenParameter("debug")) {
			logHandler = configureLogging(Level.FINEST, logFile); //FINEST logging level is used when --debug is active
		} else {
			logHandler = configureLogging(Level.INFO,logFile);
		}

		// Returns the name built above, not the resolved path, and the two differ when getPath
		// renamed the file for uniqueness.
		return logFileName;
	}

	public static File getFile(ScriptRunnerContext ctx, String fileName, boolean create) throws IOException {
		return getPath(ctx, fileName, create).toFile();
	}
	public static String getFileString(ScriptRunnerContext ctx,String fileName, boolean create)  throws IOException
	{
		return getPath(ctx, fileName, create).toString();
	}
	public static Path getPath(ScriptRunnerContext ctx, String fileName, boolean create) throws IOException {
		Path out = null;
		if (fileName == null) {
			// A null name yields the context's current directory.
			return  Paths.get(ctx.prependCD(""));
		}
		// The base is the file name's text before the first dot, e.g. "out/a.b.log" gives "a"; a
		// name without a dot uses the whole file name. Only the file name is renamed below.
		String name = Paths.get(fileName).getFileName().toString();
		String[] parts = name.split("\\.");
		String front = (parts.length > 1) ? parts[0] : name;
		// A name that already contains the working directory text is used as given; any other name
		// is resolved against that directory.
		if (fileName.contains(FileUtils.getCWD(ctx))) {
			out = Paths.get(fileName);
		} else {
			out = Paths.get(FileUtils.getCWD(ctx),fileName);
		}
        int i = 1;
        String oldfront =front;
        String newfront = oldfront+i;
        // Each pass replaces every occurrence of the previous base in the file name: "a.log"
        // becomes "a1.log", then "a2.log", and so on until the path is free. Directory parts keep
        // their names.
        while (Files.exists(out)) {
        	// path exists change name slightly. (so unique)
        	out = out.resolveSibling(out.getFileName().toString().replace(oldfront, newfront));
        	oldfront =newfront;
            i++;
            newfront = front + i;
        }

        // Parent directories are made first so that createNewFile does not fail on a missing
        // folder.
        if (create) {
        	if (out.toFile().getParentFile()!=null) {
        		out.toFile().getParentFile().mkdirs();
        	}
        	out.toFile().createNewFile();
        }
		return out;
	}
	public static String writeErrorLog(String data) throws IOException {
		
		// The name is the changelog-file parameter, "-err-", the current time in milliseconds and
		// ".log". This name is returned, not the resolved path.
		errorFileName = LbUtils.getParameter("changelog-file") + "-err-" + new Date().getTime() + ".log";
		File file = getFile(LbUtils.getContext(),errorFileName,true);
        // FileWriter truncates the file and encodes with the platform default charset.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
            writer.write(data);
        }
        return errorFileName;
	}
	public static String writeFile(ScriptRunnerContext ctx,String fileName, String data) throws IOException {

		// The file is placed using LbUtils' context, while ctx only serves as the base for the
		// returned relative path.
		File file = getFile(LbUtils.getContext(),fileName,true);
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
            writer.write(data);
        }
    	URI path = Paths.get(FileUtils.getCWD(ctx)).toUri();
	    // Gives a path relative to ctx's working directory, such as "out/a1.sql". A file outside
	    // that directory comes back as its full URI, unchanged.
	    URI relative = path.relativize(file.toURI());
		return relative.toString();
	}
	/**
	 * Overwrites file with the stream's remaining bytes, copied in 8 KiB chunks. The input stream
	 * is left open for the caller to close.
	 */
	public static void writeInputStreamToFile(InputStream inputStream,File file)
	        throws IOException {
	    try (FileOutputStream outputStream = new FileOutputStream(file, false)) {
	        int read;
	        byte[] bytes = new byte[DEFAULT_BUFFER_SIZE ];
	        while ((read = inputStream.read(bytes)) != -1) {
	            outputStream.write(bytes, 0, read);
	        }
	    }
	}
}
