/*
 * Runs Liquibase operations for a script-runner session. Most public commands share one shape.
 * getParameters turns the options into a map, and Scope.child runs a lambda with that map as scope
 * values. Inside it, getLiquibase builds an instance over a cloned session connection and a
 * search-path resource accessor, one operation runs, and the instance is closed before
 * clearSystemProps removes the JVM system properties GetLiquibase set. Text results are captured
 * in a StringWriter or UTF-8 buffer and are either returned or written to output-file. The diff
 * commands also open a database from the reference-url credentials, and the APEX, ORDS and object
 * generators pass a caller-supplied Connection to SchemaGenerator.
 */
package oracle.dbtools.raptor.liquibase.core;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

import liquibase.CatalogAndSchema;
import liquibase.Contexts;
import liquibase.LabelExpression;
import liquibase.Liquibase;
import liquibase.Scope;
import liquibase.Scope.ScopedRunner;
import liquibase.Scope.ScopedRunnerWithReturn;
import liquibase.change.CheckSum;
import liquibase.changelog.ChangeLogHistoryService;
import liquibase.changelog.ChangeLogHistoryServiceFactory;
import liquibase.changelog.RanChangeSet;
import liquibase.changelog.visitor.OracleActionChangeListener;
import liquibase.command.CommandResults;
import liquibase.command.CommandScope;
import liquibase.command.core.InternalDiffCommandStep;
import liquibase.command.core.InternalSnapshotCommandStep;
import liquibase.database.Database;
import liquibase.database.DatabaseFactory;
import liquibase.database.ext.OracleDatabaseV2;
import liquibase.database.jvm.JdbcConnection;
import liquibase.diff.DiffResult;
import liquibase.diff.compare.CompareControl;
import liquibase.diff.output.DiffOutputControl;
import liquibase.diff.output.ObjectChangeFilter;
import liquibase.diff.output.StandardObjectChangeFilter;
import liquibase.diff.output.changelog.DiffToChangeLog;
import liquibase.exception.ChangeLogParseException;
import liquibase.exception.CommandExecutionException;
import liquibase.exception.DatabaseException;
import liquibase.exception.LiquibaseException;
import liquibase.lockservice.LockService;
import liquibase.lockservice.LockServiceFactory;
import liquibase.resource.ResourceAccessor;
import liquibase.resource.SearchPathResourceAccessor;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.DatabaseObjectFactory;
import liquibase.ui.ConsoleUIService;
import liquibase.util.StringUtil;

import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.extension.apex.exceptions.AppNotInstalledException;
import oracle.dbtools.raptor.liquibase.actionlogging.ActionLogTableManager;
import oracle.dbtools.raptor.liquibase.exception.CreateDirectoryException;
import oracle.dbtools.raptor.liquibase.exception.ObjectNotFoundException;
import oracle.dbtools.raptor.liquibase.generator.SchemaGenerator;
import oracle.dbtools.raptor.liquibase.util.LbUtils;
import oracle.dbtools.raptor.liquibase.util.LiquibaseFileUtils;
import oracle.dbtools.raptor.liquibase.util.LiquibaseStringUtils;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.InvalidParameterException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parameter.StandardParameter;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.AbstractValidatorService;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.DateTimeValidator;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LBOptions;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.Messages;

/**
 * Wrapper class that abstracts a connection to
 * liquibase
 * 
 *
 */
public class CommandGenerator {	
	
    /**
     * One deployment for the history report: the run of consecutive RanChangeSets that
     * HistoryCommand grouped under the same deployment id, kept in the order the history service
     * returned them.
     */
    private static class DeploymentDetails {
        /**
         * Filled only by HistoryCommand, which adds the first changeset right after creating the
         * group, so the list is never empty when printReport or getDeploymentId is called from
         * there.
         */
        public List<RanChangeSet> changeSets = new ArrayList<>();

        /**
         * The group's id is the id of its first member. Every member shares it, so any index would
         * do, but index 0 is the only one certain to exist.
         */
        public String getDeploymentId() {
			if(changeSets.size() == 0) return null;
			
			return changeSets.get(0).getDeploymentId();
		}
        
        /**
         * Prints one header line, then each changeset's toString indented by two spaces, then a
         * blank line. The header takes its time and id from the first changeset. It reads
         * changeSets.get(0), so it needs at least one member.
         */
        public void printReport(PrintWriter output) {
        	DateFormat dateFormat = null;
        	
            if (dateFormat == null) {
                // SHORT date and SHORT time style for the default locale, used only to format the
                // first changeset's execution timestamp in the header.
                dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
            }

            String executionTime = null;
            RanChangeSet firstChangeSet = changeSets.get(0);
            if (changeSets.size() > 1) {
                RanChangeSet last = changeSets.get(changeSets.size() - 1);
                // The span runs from the first changeset's timestamp to the last one's, so it does
                // not include how long the last changeset itself took. A single changeset leaves
                // executionTime null and the header has no "in ..." part.
                long executionMs = last.getDateExecuted().getTime() - firstChangeSet.getDateExecuted().getTime();

                // Float division turns milliseconds into seconds. For example, first at
                // 10:00:00.000 and last at 10:00:02.500 gives 2500 ms, which prints as "2.5s";
                // exactly 1000 ms prints as "1.0s".
                executionTime = (executionMs/1000f) + "s";
            }

            // Example header for three changesets spanning 2500 ms: "- Database updated at <short
            // date time>. Applied 3 changeset(s) in 2.5s, DeploymentId: <id of first>".
            StringBuilder message = new StringBuilder("- Database updated at ").append(dateFormat.format(firstChangeSet.getDateExecuted())).append(". Applied ").append(changeSets.size()).append(" changeset(s)");
            if (executionTime != null) {
                message.append(" in ").append(executionTime);
            }
            message.append(", DeploymentId: ").append(firstChangeSet.getDeploymentId());
            output.println(message.toString());

            for (RanChangeSet changeSet : changeSets) {
                output.println("  " + changeSet.toString());
            }
            
            output.println("");
        }
        
    }

    /**
     * Collects every DeploymentDetails group that HistoryCommand builds. Only the count is used,
     * in toString.
     */
    private static class DeploymentHistory {
        public final List<DeploymentDetails> deployments = new ArrayList<>();

        @Override
        public String toString() {
            return deployments.size()+" past deployments";
        }
    }
	
	/**
	 * Computes the checksum of the changeset named by changeset-identifier in the changelog-file.
	 * It skips the action-log table setup and the loaded-change count, because it only reads the
	 * changelog.
	 */
	public static String CalculateCheckSumCommand() throws Exception {
		// The map from getParameters becomes the values of a child Scope that is active only while
		// the lambda runs. ScopedRunnerWithReturn carries the lambda's result out, and the cast to
		// String matches what the lambda returns.
		return (String)Scope.child(getParameters(), (ScopedRunnerWithReturn) () -> {
			Liquibase lb = null;
			try {
				lb = getLiquibase(false, false);
				CheckSum checkSum = null;
				if (LbUtils.getParameter("changeset-identifier") != null && LbUtils.getParameter("changeset-identifier") != "") {
					checkSum = lb.calculateCheckSum(LbUtils.getParameter("changeset-identifier"));
				}
				// The instance is closed before the system properties are cleared. Every command
				// below keeps this same order on both the success path and the catch path.
				lb.close();
				// Removes every property GetLiquibase set from the parameter map, so values from
				// this command do not stay in the JVM for the next command run in the same
				// process.
				clearSystemProps();
				return checkSum.toString();
			} catch (Exception e) {
				// lb is still null when GetLiquibase itself threw. GetLiquibase closes its own
				// connection or instance on the failures it catches, so only a fully built
				// instance is closed here.
				if(lb != null)
					lb.close();
				clearSystemProps();
				throw e;
			}

		});
	}
	
	/**
	 * Records every changeset of the changelog as run in the history table without executing any
	 * of them. The action-log table is prepared and the loaded-change count is reported first.
	 */
	public static void ChangeLogSyncCommand() throws Exception {
		Scope.child(getParameters(), (ScopedRunner) () -> {
			Liquibase lb = null;
			try {
				lb = getLiquibase(true, true);
				// An empty tag selects the overload that syncs the whole changelog; any other
				// value is passed as the tag for the tag overload, together with the contexts and
				// labels filters.
				if("".equals(LbUtils.getParameter("tag")))
					lb.changeLogSync(new Contexts(LbUtils.getParameter("contexts")), new LabelExpression(LbUtils.getParameter("labels")));
				else
					lb.changeLogSync(LbUtils.getParameter("tag"), new Contexts(LbUtils.getParameter("contexts")), new LabelExpression(LbUtils.getParameter("labels")));
				((JdbcConnection)lb.getDatabase().getConnection()).getUnderlyingConnection().commit();	
				lb.getDatabase().commit();		
				lb.close();
				clearSystemProps();
			} catch (Exception e) {
				if(lb != null)
					lb.close();
				clearSystemProps();
				throw e;
			}
		});	
	}
	
	/**
	 * Produces the SQL that ChangeLogSyncCommand would run instead of running it. It uses the same
	 * tag, contexts and labels choice, and the action-log table is not touched.
	 */
	public static String ChangeLogSyncSqlCommand() throws Exception {
		// Created outside the lambda so the text written during the scope is still readable after
		// close; the lambda captures it as an effectively final local.
		StringWriter out = new StringWriter();
		return (String)Scope.child(getParameters(), (ScopedRunnerWithReturn) () -> {
			Liquibase lb = null;
			try {
				lb = getLiquibase(false, true);
				if("".equals(LbUtils.getParameter("tag")))
					lb.changeLogSync(new Contexts(LbUtils.getParameter("contexts")), new LabelExpression(LbUtils.getParameter("labels")), out);
				else
					lb.changeLogSync(LbUtils.getParameter("tag"), new Contexts(LbUtils.getParameter("contexts")), new LabelExpression(LbUtils.getParameter("labels")), out);
				lb.close();
				clearSystemProps();
				// A non-empty output-file sends the SQL to LiquibaseFileUtils.writeFile, and the
				// message reports the file name that call returns. Otherwise the SQL text itself
				// is the result.
				if (LbUtils.getParameter("output-file") != null && !("").equals(LbUtils.getParameter("output-file"))) {
					String file = LiquibaseFileUtils.writeFile(LbUtils.getContext(), LbUtils.getParameter("output-file"), out.toString());
					return Messages.format("CHANGELOG_GENERATED", file);
				} else {
					return out.toString();
				}
			} catch (Exception e) {
				if(lb != null)
					lb.close();
				clearSystemProps();
				throw e;
			}

		});		
	}
	
	/**
	 * Clears the stored checksums in the history table through the Liquibase instance; the
	 * changelog is parsed but no count is reported.
	 */
	public static void ClearCheckSumsCommand() throws Exception {
		Scope.child(getParameters(), (ScopedRunner) () -> {
			Liquibase lb = null;
			try {
				lb = getLiquibase(false, false);
				lb.clearCheckSums();
				lb.close();
				clearSystemProps();
			} catch (Exception e) {
				if (lb != null) {
					lb.close();
				}
				clearSystemProps();
				throw e;
			}

		});
	}
	
	/**
	 * Every Liquibase instance and the diff source database get their connection here. It normally
	 * wraps a fresh clone of the session connection, so closing the instance does not close the
	 * session's own connection.
	 */
	private static JdbcConnection cloneActiveConn() throws DatabaseException {
		
		try {
			// cloneCLIConnection gives a separate JDBC connection. Schema changes below affect
			// only that clone, not the session the user typed into.
			JdbcConnection sourceConn = new JdbcConnection(LbUtils.getContext().cloneCLIConnection());
			// When default-schema-name is given, the same name is set both as the JDBC schema and
			// through JdbcConnection.setCatalog, so the clone works in that schema.
			if (LbUtils.getParameter("default-schema-name") != null && LbUtils.getParameter("default-schema-name") != "") {				
				sourceConn.getUnderlyingConnection().setSchema(LbUtils.getParameter("default-schema-name"));
				sourceConn.setCatalog(LbUtils.getParameter("default-schema-name"));
			}
			return sourceConn;
		} catch(Exception e) {
			// Any failure while cloning or switching schema falls back to wrapping the session's
			// current connection, so the command still runs, but on the shared session connection
			// and its current schema.
			return new JdbcConnection(LbUtils.getContext().getCurrentConnection());
		}
	}
	
	/**
	 * copies the APEX parameters into the context so they can be shared.
	 */
	private static void cloneParmsToApex() {
		// Each APEX export option is copied as read into the "apex.parms" group of the context's
		// parameter instance. GenerateApexObjectCommand calls this before it builds its
		// SchemaGenerator.
		LbUtils.getContext().getParameterInstance().putParameter("apex.parms", "applicationid", LbUtils.getParameter("applicationid"));
		LbUtils.getContext().getParameterInstance().putParameter("apex.parms", "workspaceid", LbUtils.getParameter("workspaceid"));
		LbUtils.getContext().getParameterInstance().putParameter("apex.parms", "instance", LbUtils.getParameter("instance"));
		LbUtils.getContext().getParameterInstance().putParameter("apex.parms", "expworkspace", LbUtils.getParameter("expworkspace"));
		LbUtils.getContext().getParameterInstance().putParameter("apex.parms", "expminimal", LbUtils.getParameter("expminimal"));
		LbUtils.getContext().getParameterInstance().putParameter("apex.parms", "expfiles", LbUtils.getParameter("expfiles"));
		LbUtils.getContext().getParameterInstance().putParameter("apex.parms", "exptype", LbUtils.getParameter("exptype"));
		LbUtils.getContext().getParameterInstance().putParameter("apex.parms", "skipexportdate", LbUtils.getParameter("skipexportdate"));
		LbUtils.getContext().getParameterInstance().putParameter("apex.parms", "exppubreports", LbUtils.getParameter("exppubreports"));
		LbUtils.getContext().getParameterInstance().putParameter("apex.parms", "expsavedreports", LbUtils.getParameter("expsavedreports"));
		LbUtils.getContext().getParameterInstance().putParameter("apex.parms", "expirnotif", LbUtils.getParameter("expirnotif"));
		LbUtils.getContext().getParameterInstance().putParameter("apex.parms", "exptranslations", LbUtils.getParameter("exptranslations"));
		LbUtils.getContext().getParameterInstance().putParameter("apex.parms", "expfeedback", LbUtils.getParameter("expfeedback"));
		LbUtils.getContext().getParameterInstance().putParameter("apex.parms", "expteamdevdata", LbUtils.getParameter("expteamdevdata"));
		LbUtils.getContext().getParameterInstance().putParameter("apex.parms", "deploymentsystem", LbUtils.getParameter("deploymentsystem"));
		LbUtils.getContext().getParameterInstance().putParameter("apex.parms", "expfeedbacksince", LbUtils.getParameter("expfeedbacksince"));
		LbUtils.getContext().getParameterInstance().putParameter("apex.parms", "exporiginalids", LbUtils.getParameter("exporiginalids"));
		LbUtils.getContext().getParameterInstance().putParameter("apex.parms", "expnosubscriptions", LbUtils.getParameter("expnosubscriptions"));
		LbUtils.getContext().getParameterInstance().putParameter("apex.parms", "expcomments", LbUtils.getParameter("expcomments"));
		LbUtils.getContext().getParameterInstance().putParameter("apex.parms", "expsupportingobjects", LbUtils.getParameter("expsupportingobjects"));
		LbUtils.getContext().getParameterInstance().putParameter("apex.parms", "expaclassignments", LbUtils.getParameter("expaclassignments"));
		LbUtils.getContext().getParameterInstance().putParameter("apex.parms", "dir", LbUtils.getParameter("dir"));
		LbUtils.getContext().getParameterInstance().putParameter("apex.parms", "changessince", LbUtils.getParameter("changessince"));
		LbUtils.getContext().getParameterInstance().putParameter("apex.parms", "changesby", LbUtils.getParameter("changesby"));
		LbUtils.getContext().getParameterInstance().putParameter("apex.parms", "nochecksum", LbUtils.getParameter("nochecksum"));
		LbUtils.getContext().getParameterInstance().putParameter("apex.parms", "split", LbUtils.getParameter("split"));
		LbUtils.getContext().getParameterInstance().putParameter("apex.parms", "expcomponents", LbUtils.getParameter("expcomponents"));
		LbUtils.getContext().getParameterInstance().putParameter("apex.parms", "debug", LbUtils.getParameter("debug"));
	}	

	/**
	 * 
	 * @return a diff of data only
	 * @throws Exception
	 */
	public static String DataCommand() throws Exception{
		// Generates a changelog of table data for the default catalog and schema. The objects are
		// limited by include-objects or exclude-objects, and the result is written as UTF-8.
		Charset charset = StandardCharsets.UTF_8;		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Autoflushing UTF-8 stream over an in-memory buffer. The bytes are decoded with the same
		// charset after the scope ends, so non-ASCII text survives the round trip.
		PrintStream ps = new PrintStream(baos, true, charset.name());
		
		Scope.child(getParameters(), (ScopedRunner) () -> {
			Liquibase lb = null;
			try {
				lb = getLiquibase(true, true);
				DiffOutputControl diffOutputControl = new DiffOutputControl();
				diffOutputControl.setObjectChangeFilter(getObjectChangeFilter());
				DiffToChangeLog diffToChangeLog = new DiffToChangeLog(diffOutputControl);
				// getSnapshotTypes("data") turns the word into the matching DatabaseObject type
				// set, so the snapshot behind the changelog covers data only. Null catalog or
				// schema options are passed through as null.
				lb.generateChangeLog(new CatalogAndSchema(LbUtils.getParameter("default-catalog-name"), LbUtils.getParameter("default-schema-name")), diffToChangeLog, ps, getSnapshotTypes("data"));
				ps.flush();
				lb.close();
				clearSystemProps();
			} catch (Exception e) {
				if (lb != null) {
					lb.close();
				}
				clearSystemProps();
				throw e;
			} finally {
				// Closed on every path; a ByteArrayOutputStream still returns its bytes after
				// close, so the buffer is read after this.
				ps.close();
			}
        });	
		// Decoding happens after Scope.child returns, so a failure inside the lambda propagates
		// before anything is decoded or written.
		String ret = new String(baos.toByteArray(), charset);
        // Same output rule as the other text commands: a non-empty output-file gets the text and
        // the result is the FILE_GENERATED message.
        if (LbUtils.getParameter("output-file") != null && !("").equals(LbUtils.getParameter("output-file"))) {
            String file = LiquibaseFileUtils.writeFile(LbUtils.getContext(), LbUtils.getParameter("output-file"), ret);
            return Messages.format("FILE_GENERATED", file);
        } else {
        	return ret;
        }		
		
	}		
	
	/**
	 * Writes Liquibase's HTML database documentation for the changelog into output-directory and
	 * returns a completion message. The action-log table is prepared first.
	 */
	public static String DbDocCommand() throws Exception {
		StringBuilder out = new StringBuilder();
		Scope.child(getParameters(), (ScopedRunner) () -> {
			Liquibase lb = null;
			try {
				lb = getLiquibase(true, true);
				// A leading "~" becomes the user.home property. For example, "~/docs" with home
				// "/home/u" gives "/home/u/docs"; a tilde elsewhere in the value is kept.
				String dir = LbUtils.getParameter("output-directory").replaceFirst("^~", System.getProperty("user.home"));
				// Relative directories are prefixed with prependCD(""), the context's current
				// directory. If that returns "/work/", then "docs" becomes "/work/docs"; absolute
				// paths are used unchanged.
				if(!Paths.get(dir).isAbsolute()) {
					dir = LbUtils.getContext().prependCD("") + dir;
				}
				Path out_dir = Paths.get(dir);
				lb.generateDocumentation(out_dir.toString(), new Contexts(LbUtils.getParameter("contexts")), new LabelExpression(LbUtils.getParameter("labels")));
				// The message shows the option as the user typed it, not the resolved path. "." or
				// an empty value is shown as "current directory".
				out.append(MessageFormat.format(Messages.getString("LB_DBDOC_DONE"), (".".equals(LbUtils.getParameter("output-directory")) || "".equals(LbUtils.getParameter("output-directory")) ? "current directory" : LbUtils.getParameter("output-directory"))));
				lb.close();
				clearSystemProps();
			} catch (Exception e) {
				if(lb != null)
					lb.close();
				clearSystemProps();
				throw e;
			}						
        });

		return out.toString();
	}		

	/**
	 * This command generates a change log from the differences between
	 * the current database and the reference database
	 * @return
	 * @throws Exception
	 */
	public static String DiffChangelogCommand() throws Exception {
		// Builds a changelog of the changes between the session database (sourceDb) and the
		// database at reference-url (targetDb). It uses the diff-types, include and filter
		// options, and its output is UTF-8 text.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream printStream = new PrintStream(out, true, "UTF-8");
		// Both databases are opened before the scope and outside it, each with its own JDBC
		// connection. The finally block below owns their closing.
		Database targetDb = getTargetDb();
		Database sourceDb = getSourceDb();
		try {
			Scope.child(getParameters(), (ScopedRunner) () -> {
				Liquibase lb = null;
				try {
					lb = getLiquibase(false, false);
					// sourceDb goes in the reference position of lb.diff and targetDb in the
					// target position, the same pairing DiffCommand makes explicit with
					// REFERENCE_DATABASE_ARG. An empty diff-types gives a null type set.
					DiffResult diffResult = lb.diff(sourceDb, targetDb, new CompareControl(getSnapshotTypesSet(LbUtils.getParameter("diff-types"))));
					// include-catalog, include-schema and include-tablespace decide whether those
					// names appear in the generated changes; the fourth argument, the schema
					// comparisons, is left null.
					DiffOutputControl diffOutputControl = new DiffOutputControl(LbUtils.getBoolenParameter("include-catalog"), LbUtils.getBoolenParameter("include-schema"), LbUtils.getBoolenParameter("include-tablespace"), null);
				
					diffOutputControl.setObjectChangeFilter(getChangeLogObjectFilter());
					DiffToChangeLog diffToChangeLog = new DiffToChangeLog(diffResult, diffOutputControl);
					diffToChangeLog.print(printStream);
					// Closing flushes the autoflush stream into out; the buffer is read with the
					// same UTF-8 charset after both databases are closed.
					printStream.close();
					lb.close();
					clearSystemProps();
				} catch (Exception e) {
					if(lb != null)
						lb.close();
					clearSystemProps();
					throw e;
				}
			
			});
		} finally {
			// Both databases are closed whether or not the diff succeeds.
			targetDb.close();
			sourceDb.close();
		}
		// Read only after the finally block, so the databases are already closed when the text is
		// decoded and written out.
		String ret = out.toString("UTF-8");		
        if (LbUtils.getParameter("output-file") != null && !("").equals(LbUtils.getParameter("output-file"))) {
            String file = LiquibaseFileUtils.writeFile(LbUtils.getContext(), LbUtils.getParameter("output-file"), ret);
            return Messages.format("FILE_GENERATED", file);
        } else {
        	return ret;
        }
	}
	/**
	 * This command generates difference data about two schemas
	 * @return an interal diff as string
	 * @throws SQLException 
	 * @throws LiquibaseException 
	 * @throws UnsupportedEncodingException 
	 */
	
	public static String DiffCommand() throws SQLException, LiquibaseException, UnsupportedEncodingException, ClassNotFoundException {
		
		// Runs Liquibase's internalDiff command step directly, without a Liquibase instance or a
		// Scope child, so getParameters is never applied as system properties here. The report is
		// returned as UTF-8 text or written to output-file.
		Charset charset = StandardCharsets.UTF_8;		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(baos, true, charset.name());	
		Database targetDb = getTargetDb();
		Database sourceDb = getSourceDb();
		
		try {
			// The command arguments name sourceDb, the session clone, as the reference database
			// and targetDb, from reference-url, as the target. diff-types sets both the compare
			// control and the snapshot types.
			CommandScope diffCommand = new CommandScope("internalDiff");
			diffCommand
			.addArgumentValue(InternalDiffCommandStep.REFERENCE_DATABASE_ARG, sourceDb)
				.addArgumentValue(InternalDiffCommandStep.TARGET_DATABASE_ARG, targetDb)
				.addArgumentValue(InternalDiffCommandStep.COMPARE_CONTROL_ARG, new CompareControl(getSnapshotTypesSet(LbUtils.getParameter("diff-types"))))
				.addArgumentValue(InternalDiffCommandStep.OBJECT_CHANGE_FILTER_ARG, getObjectChangeFilter())
				.addArgumentValue(InternalDiffCommandStep.SNAPSHOT_TYPES_ARG, getSnapshotTypes(LbUtils.getParameter("diff-types")));
			diffCommand.setOutput(ps);			
			
			try {
				// Only CommandExecutionException is caught here, wrapped so that callers see a
				// LiquibaseException as the method signature declares.
				diffCommand.execute();
			} catch (CommandExecutionException e) {
				throw new LiquibaseException(e);
			}
			ps.flush();
			String ret = new String(baos.toByteArray(), charset);
			 if (LbUtils.getParameter("output-file") != null && !("").equals(LbUtils.getParameter("output-file"))) {
			     String file = LiquibaseFileUtils.writeFile(LbUtils.getContext(), LbUtils.getParameter("output-file"), ret);
			     return Messages.format("FILE_GENERATED", file);
			 } else {
			        return ret;
			 }
		} catch (NullPointerException | IOException e) {
			throw new LiquibaseException(e);
		} finally {
			targetDb.close();
			sourceDb.close();
			ps.close();
		}		
	}
	
	/**
	 * Drops every object Liquibase finds in the instance's database. The action-log table is
	 * prepared and the loaded count is reported before the drop.
	 */
	public static void DropAllCommand() throws Exception {
		Scope.child(getParameters(), (ScopedRunner) () -> {
			Liquibase lb = null;
			try {
				lb = getLiquibase(true, true);
				lb.dropAll();
				lb.close();
				clearSystemProps();
			} catch (Exception e) {
				if(lb != null)
					lb.close();
				clearSystemProps();
				throw e;
			}

		});
	}	

	/**
	 * Produces the rollback SQL for the next count changesets that an update would apply, filtered
	 * by contexts and labels. It writes SQL only and does not change the database.
	 */
	public static String FutureRollbackCountSqlCommand() throws Exception  {
		StringWriter out = new StringWriter();
		Scope.child(getParameters(), (ScopedRunner) () -> {
			Liquibase lb = null;
			try {
				lb = getLiquibase(false, true);
				// getIntParameter supplies the count; the value is boxed through Integer.valueOf
				// before being passed as the number of changesets.
				lb.futureRollbackSQL(Integer.valueOf(LbUtils.getIntParameter("count")), new Contexts(LbUtils.getParameter("contexts")), new LabelExpression(LbUtils.getParameter("labels")), out);
				lb.close();
				clearSystemProps();
			} catch (Exception e) {
				if(lb != null)
					lb.close();
				clearSystemProps();
				throw e;
			}

		});		
		String ret = out.toString();
		if (LbUtils.getParameter("output-file") != null && !("").equals(LbUtils.getParameter("output-file"))) {
			String file = LiquibaseFileUtils.writeFile(LbUtils.getContext(), LbUtils.getParameter("output-file"), ret);
			return Messages.format("FILE_GENERATED", file);
		} else {
			return ret;
		}
	}

	/**
	 * Produces the rollback SQL for every changeset an update would still apply under the contexts
	 * and labels filters, returned or written to output-file.
	 */
	public static String FutureRollbackSqlCommand() throws Exception {
		StringWriter out = new StringWriter();
		Scope.child(getParameters(), (ScopedRunner) () -> {
			Liquibase lb = null;
			try {
				lb = getLiquibase(false, true);
				lb.futureRollbackSQL(new Contexts(LbUtils.getParameter("contexts")), new LabelExpression(LbUtils.getParameter("labels")), out);
				lb.close();
				clearSystemProps();
			} catch (Exception e) {
				if(lb != null)
					lb.close();
				clearSystemProps();
				throw e;
			}

		});		
		String ret = out.toString();
		if (LbUtils.getParameter("output-file") != null && !("").equals(LbUtils.getParameter("output-file"))) {
			String file = LiquibaseFileUtils.writeFile(LbUtils.getContext(), LbUtils.getParameter("output-file"), ret);
			return Messages.format("FILE_GENERATED", file);
		} else {
			return ret;
		}
	}

	/**
	 * Produces the rollback SQL for the changesets an update up to tag would apply. Unlike the
	 * other future-rollback variants, it also prepares the action-log table first.
	 */
	public static String FutureRollbackTagSqlCommand() throws Exception {
		StringWriter out = new StringWriter();
		Scope.child(getParameters(), (ScopedRunner) () -> {
			Liquibase lb = null;
			try {
				lb = getLiquibase(true, true);
				lb.futureRollbackSQL(LbUtils.getParameter("tag"), new Contexts(LbUtils.getParameter("contexts")), new LabelExpression(LbUtils.getParameter("labels")), out);
				lb.close();
				clearSystemProps();
			} catch (Exception e) {
				if(lb != null)
					lb.close();
				clearSystemProps();
				throw e;
			}

		});
		String ret = out.toString();
		if (LbUtils.getParameter("output-file") != null && !("").equals(LbUtils.getParameter("output-file"))) {
			String file = LiquibaseFileUtils.writeFile(LbUtils.getContext(), LbUtils.getParameter("output-file"), ret);
			return Messages.format("FILE_GENERATED", file);
		} else {
			return ret;
		}
	}	
	
	/**
	 * Writes the APEX export changelogs that SchemaGenerator produces for the copied APEX options.
	 * The result names the controller, the single changelog, or NO_OUTPUT.
	 */
	public static String GenerateApexObjectCommand(final Connection conn) throws DatabaseException, NoSuchAlgorithmException, AppNotInstalledException, SQLException, IOException, InvalidParameterException, CreateDirectoryException, ObjectNotFoundException {

		LinkedList<String> names = new LinkedList<String>();
		
		// Must run before the generator exists, so that the "apex.parms" group holds this
		// command's options rather than those of an earlier call.
		cloneParmsToApex();
		SchemaGenerator gen = new SchemaGenerator(conn);	
		HashMap<String,String> changes = gen.getApexChangeLogs();
		
		// The map goes from file name to file content. HashMap iteration order is unspecified, so
		// the order of names, and of entries in the generated controller, follows that order.
		for(String key :changes.keySet()) {
			// The entry under the default screen-output name is never written to disk; every other
			// entry is.
			if(key.equals(LBOptions.DEFAULT_SCREEN_OUTPUT_NAME)) continue;
			String file = LiquibaseFileUtils.writeFile(LbUtils.getContext(), key, changes.get(key));
			// The export scripts themselves are not changelogs: controller.xml wraps them.
			if(changes.get(key).contains("<databaseChangeLog")) names.add(file);
		}
		
		// With more than one changelog, a controller file that references every written changelog is
		// also generated, and its name is what the message reports.
		if(names.size()>1) {
			return Messages.format("FILE_GENERATED", LiquibaseFileUtils.writeFile(LbUtils.getContext(), LBOptions.DEFAULT_CONTROLLER_NAME, gen.genController(names)));
		} else if(names.size()==1) {
			// Exactly one changelog was written, so no controller is made and that file's name, as
			// returned by writeFile, is reported.
			return Messages.format("FILE_GENERATED", names.getFirst());
		}
		else
			return Messages.getString("NO_OUTPUT"); 
	}		
	

	/**
	 * Will perform a diff and generate a changeLog
	 * 
	 * @return
	 * @throws Exception
	 */
	public static String GenerateChangelogCommand() throws Exception {
		// Generates a changelog describing the objects in the default catalog and schema. It has
		// no reference database and no changelog file, and the result is written to changelog-file
		// rather than output-file.
		Charset charset = StandardCharsets.UTF_8;		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(baos, true, charset.name());	
		// Built before the scope and captured by the lambda. The changelog filter also leaves out
		// the action-log objects next to the include or exclude rules.
		DiffOutputControl diffOutputControl = new DiffOutputControl(LbUtils.getBoolenParameter("include-catalog"), LbUtils.getBoolenParameter("include-schema"), LbUtils.getBoolenParameter("include-tablespace"), null);
		diffOutputControl.setObjectChangeFilter(getChangeLogObjectFilter());
		DiffToChangeLog diffToChangeLog = new DiffToChangeLog(diffOutputControl);
		
		try {
			Scope.child(getParameters(), (ScopedRunner) () -> {
				Liquibase lb = null;
				try {
					// A null changelog means no changelog is parsed, so the search path holds only
					// the working directories and any search-path entries, and the instance's file
					// name is null.
					lb = GetLiquibase(null, LbUtils.getContext().prependCD(""), false, false);
					lb.generateChangeLog(new CatalogAndSchema(LbUtils.getParameter("default-catalog-name"), LbUtils.getParameter("default-schema-name")), diffToChangeLog, ps, getSnapshotTypes(LbUtils.getParameter("diff-types")));
					ps.flush();
					lb.close();
					clearSystemProps();
				} catch (Exception e) {
					if(lb != null)
						lb.close();
					clearSystemProps();
					throw e;
				}

			});	

			// When changelog-file is non-empty it names the generated file and the message is
			// CHANGELOG_GENERATED; otherwise the decoded UTF-8 text is returned.
			if (LbUtils.getParameter("changelog-file") != null && !("").equals(LbUtils.getParameter("changelog-file"))) {
				String file = LiquibaseFileUtils.writeFile(LbUtils.getContext(), LbUtils.getParameter("changelog-file"), new String(baos.toByteArray(), charset));
				return Messages.format("CHANGELOG_GENERATED", file);
			} else {
				return new String(baos.toByteArray(), charset);
			}
		} finally {
			ps.close();
		}		
		
	}
	
	/**
	 * will generate a index xml file for a directory of a changeLog
	 * 
	 * @return
	 * @throws LiquibaseException
	 * @throws IOException
	 */
	public static String GenerateControlFileCommand() throws LiquibaseException, IOException {
		// Writes a controller (master) changelog for the location given by changelog-file through
		// SchemaGenerator.writeMasterLog and reports the resolved path. No database connection is
		// used.
		StringWriter out = new StringWriter();
		// LiquibaseFileUtils.getPath resolves changelog-file against the context. The same Path is
		// passed to writeMasterLog and shown in the message.
		Path path = LiquibaseFileUtils.getPath(LbUtils.getContext(), LbUtils.getParameter("changelog-file"), false);
		SchemaGenerator.writeMasterLog(path);
		out.append( Messages.format("CONTROLLER_CREATED", path.toString()));
		return out.toString();
	}			
	
	/**
	 * Writes one object's changelog from SchemaGenerator to "<object-name>_<object-type>.xml",
	 * lower-cased, and returns the path writeFile reports, without a message wrapper.
	 */
	public static String GenerateDbObjectCommand(final Connection conn) throws DatabaseException, NoSuchAlgorithmException, SQLException, IOException, ObjectNotFoundException {
		
		// The option itself is rewritten, so any later read of object-type in this session,
		// including the file name below, sees PACKAGE_SPEC.
		if( "PACKAGE".equals(LbUtils.getParameter("object-type"))) {
			LbUtils.setParameter("object-type", "PACKAGE_SPEC");
		}
		
		SchemaGenerator gen = new SchemaGenerator(conn);	
		String change = gen.getChangeLog();
		// Example: object-name EMP_PKG and object-type PACKAGE give "EMP_PKG_PACKAGE_SPEC.XML",
		// lower-cased to "emp_pkg_package_spec.xml"; TABLE EMP gives "emp_table.xml".
		String fileName = (LbUtils.getParameter("object-name")+"_"+LbUtils.getParameter("object-type")+".XML").toLowerCase();
		return LiquibaseFileUtils.writeFile(LbUtils.getContext(), fileName, change);		
	}		

	/**
	 * Writes the ORDS REST module changelog from SchemaGenerator and returns the FILE_GENERATED
	 * message.
	 */
	public static String GenerateOrdsModuleCommand(final Connection conn) throws DatabaseException, NoSuchAlgorithmException, SQLException, IOException, ObjectNotFoundException {
		SchemaGenerator gen = new SchemaGenerator(conn);	
		String change = gen.getOrdsModuleChangeLog();
		String module = LbUtils.getParameter("module-name");
		// module-name is used as given, without lower-casing. For example, "hr.v1" gives
		// "ords_rest_module_hr.v1.xml".
		String fileName = "ords_rest_module_"+module+".xml";
		return Messages.format("FILE_GENERATED", LiquibaseFileUtils.writeFile(LbUtils.getContext(), fileName, change));				
	}		
	
	/**
	 * Writes the ORDS schema changelog under the fixed name ords_rest_schema.xml and reports the
	 * file written.
	 */
	public static String GenerateOrdsSchemaCommand(final Connection conn) throws DatabaseException, NoSuchAlgorithmException, SQLException, IOException, ObjectNotFoundException {
		SchemaGenerator gen = new SchemaGenerator(conn);	
		String change = gen.getOrdsSchemaChangeLog();
		return Messages.format("FILE_GENERATED", LiquibaseFileUtils.writeFile(LbUtils.getContext(), "ords_rest_schema.xml", change));
	}	
	
	/**
	 * Returns SchemaGenerator's export result map unchanged. Writing or reporting it is left to
	 * the caller.
	 */
	public static HashMap<String,Object> GenerateSchemaCommand(final Connection conn) throws Exception {
		SchemaGenerator gen = new SchemaGenerator(conn);	
		return gen.doSchemaExport(true);
	}			
/**
	 * execute LB GetLiquibase without any parameters, default to using LBOptions
	 * 
	 * @param checkActionTable
	 * @param showCount
	 * @return a Liquibase instance
	 * @throws Exception
	 */
	private static Liquibase getLiquibase(boolean checkActionTable, boolean showCount) throws Exception{
		// The command variants all go through here: changelog-file and the context's current
		// directory (prependCD("")) are the changelog and working-directory inputs of
		// GetLiquibase.
		return GetLiquibase(LbUtils.getParameter("changelog-file"), LbUtils.getContext().prependCD(""), checkActionTable, showCount);
	}
	
	/**
	 * clear the system properties that were set from the current params
	 */
	private static void clearSystemProps() {
		// Recomputes the map instead of keeping the one GetLiquibase used, so it clears the right
		// keys only while the options and defaults-file are unchanged. If the defaults file cannot
		// be read, nothing is cleared.
		try {
			HashMap<String, Object> parms = getParameters();
			for (String key : parms.keySet()) {
				System.clearProperty(key);
			}
		} catch (IOException e) {
		}
	}
	
	/**
	 * Perform wizardry and jujitsu to establish liquibase
	 * @param changelog
	 * @param cwd
	 * @param checkActionLogTable
	 * @param showCount
	 * @return a Liquibase instance
	 * @throws Exception in case any Liquibase error occurs
	 */
	public static Liquibase GetLiquibase(String changelog, String cwd, boolean checkActionLogTable, boolean showCount) throws Exception {
		
		// Builds the search path from the changelog's root and parent directory, the working
		// directory, "." and any search-path entries, then opens the instance on a cloned
		// connection. It also copies the options into system properties and changelog parameters,
		// and applies table and schema options. On request it prepares the lock service and
		// action-log table and reports the change count. The caller owns the returned instance and
		// must close it and call clearSystemProps.
		String fileName;
		String rPath = "";
		ArrayList<File> list = new ArrayList<>();  
		
		// The changelog is opened by its bare file name, with its directories added to the search
		// path, so a changelog that includes siblings by relative name can find them.
		if(changelog != null) {
						
			// LiquibaseStringUtils.trim runs before any path tests, so the startsWith and
			// isAbsolute checks below see the value without its surrounding spaces.
			changelog = LiquibaseStringUtils.trim(changelog);
			Path filePath;

			// Only one leading "../" is stripped. For "../sub/b.xml", "sub/b.xml" is appended to the
			// directory above the current one.
			if(changelog.startsWith("../")) {
				//remove the first leading "../"
				changelog = changelog.replaceFirst("../", "");
				//resolve what is left against the parent of the cwd dir
				filePath = Paths.get(Paths.get(LbUtils.getContext().prependCD("")).normalize().getParent() + File.separator + changelog);
			} 
			else if(Paths.get(changelog).isAbsolute()) {
				//if absolute do not add to cwd
				filePath = Paths.get(changelog).normalize();
			}
			else {
				// Relative names are resolved through the context's current directory; for
				// example, "sub/a.xml" under "/work" becomes "/work/sub/a.xml" after normalize.
				filePath = Paths.get(LbUtils.getContext().prependCD(changelog)).normalize();
			}
			
			// For "/work/app/main.xml", "/" and "/work/app" are added; fileName becomes "main.xml"
			// and Liquibase finds it through the "/work/app" entry.
			if(filePath != null && filePath.getRoot()!=null) {
				list.add(filePath.getRoot().toFile());
			}
			if(filePath != null && filePath.getParent()!=null) {
				list.add(filePath.getParent().toFile());
			}
			// Only the last name element is kept; everything before it reaches Liquibase only
			// through the search path entries added above.
			fileName = filePath.getFileName().toString();
		} else {
			fileName = null;
		}
		
		// The working directory is added only if the changelog's directories did not already
		// include it; removeDuplicates below drops any later repeats.
		Path CWD = Paths.get(FileUtils.getCWD(LbUtils.getContext()));
		
		if(!list.contains(CWD.toFile())) {
			list.add(CWD.toFile());
		}
		
		// "." is relative to the JVM's own working directory, which can differ from the context's
		// current directory.
		list.add(Paths.get(".").toFile());
		
		// The search-path option is split with the validator class configured on
		// LBOptions.SEARCH_PATH_P, so it accepts the same format as command-line validation.
		StandardParameter sp = LBOptions.SEARCH_PATH_P;
		Class<?> clazz = sp.getValidator();		
		
		try {
			// The search-path value is validated and split by the validator class configured on
			// LBOptions.SEARCH_PATH_P, created reflectively. A failure here fails the command, and a
			// single entry that cannot become a Path is skipped.
			if (LbUtils.getParameter("search-path") != null && !("").equals(LbUtils.getParameter("search-path"))) {
				@SuppressWarnings("unchecked")
				AbstractValidatorService<Object> validator =  (AbstractValidatorService<Object>) clazz.getConstructor().newInstance();				
				validator.setupValidator(sp.isNullable(), sp.getAllowed(), sp.getDateFormat(), "search-path", LbUtils.getContext());

				validator.validate(LbUtils.getParameter("search-path"));
				// Each parsed entry is added after the built-in directories, so the search path
				// keeps the order: changelog root, changelog parent, working directory, ".", then
				// user entries.
				List<?> paths = validator.StringToTypeList(LbUtils.getParameter("search-path"));
				for (Object s : paths) {
					try {
						Path p = Paths.get(s.toString());
						list.add(p.toFile());
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {
			throw e;
		}
		
		File[] mypaths = new File[list.size()];
		// removeDuplicates keeps the first occurrence of each File, so a user entry equal to the
		// changelog's parent keeps its earlier place.
		ArrayList<File> deDup = removeDuplicates(list);
		deDup.toArray(mypaths);
		String dir = "";
		SearchPathResourceAccessor spa = new SearchPathResourceAccessor(new ResourceAccessor[0]);
		for (File f : mypaths) {
			try {
				dir = f.toString();
				// Backslashes are turned into forward slashes before registration; for example,
				// "C:\work\app" becomes "C:/work/app".
				dir = dir.replaceAll("\\\\", "/");
				spa.addResourceAccessor(dir);
			} catch (Exception e) {
				// A directory that cannot be registered is skipped. Only a FileNotFoundException
				// is reported to the context; other failures are dropped without a message.
				if(e instanceof FileNotFoundException) {
					LbUtils.getContext().write("search-dir path not found: " + dir + System.lineSeparator());
				}
			}
		}
		
		Liquibase lb = null;
		// The connection is created only after the search path is complete; from here on every
		// failure path must close it or the instance that owns it.
		JdbcConnection conn = cloneActiveConn();
		HashMap<String, Object> parms = getParameters();
		// Each option is set as a JVM system property using its toString. These stay set until
		// clearSystemProps runs, which is why every caller pairs the two.
		for (String key : parms.keySet()) {
			System.setProperty(key, parms.get(key).toString());
		}
		try {
			// Until the constructor succeeds no instance owns the cloned connection, so it is
			// closed here before the error is rethrown.
			lb = new Liquibase(fileName, spa, conn);
		} catch (Exception e) {
			conn.close();
			throw e;
		}
		// The same Oracle listener class receives both executed-change and changelog-sync events,
		// in separate instances.
		lb.setChangeExecListener(new OracleActionChangeListener());
		lb.setChangeLogSyncListener(new OracleActionChangeListener());
		
		// Every option also becomes a changelog parameter under the same key, so a changelog can
		// refer to these values by name.
		for (String key : parms.keySet()) {
			lb.setChangeLogParameter(key, parms.get(key));
		}
		
		// The one name is applied as both default schema and default catalog of the Liquibase
		// database.
		if (LbUtils.getParameter("liquibase-schema-name") != null && !("").equals(LbUtils.getParameter("liquibase-schema-name"))) {
			lb.getDatabase().setDefaultSchemaName(LbUtils.getParameter("liquibase-schema-name"));
			lb.getDatabase().setDefaultCatalogName(LbUtils.getParameter("liquibase-schema-name"));
		}
		// The lock table name is the changelog table name with "LOCK" appended directly; for
		// example, "MYLOG" gives "MYLOGLOCK". getParameters applies the same rule.
		if (LbUtils.getParameter("database-changelog-table-name") != null && !("").equals(LbUtils.getParameter("database-changelog-table-name"))) {
			lb.getDatabase().setDatabaseChangeLogTableName(LbUtils.getParameter("database-changelog-table-name"));
			lb.getDatabase().setDatabaseChangeLogLockTableName(LbUtils.getParameter("database-changelog-table-name") + "LOCK");
		}		
		// Applied only when the option is given; UpdateSqlCommand sets the same two flags again
		// with no such check.
		if (LbUtils.getParameter("output-default-schema") != null && !("").equals(LbUtils.getParameter("output-default-schema"))) {
			lb.getDatabase().setOutputDefaultSchema(LbUtils.getBoolenParameter("output-default-schema"));
			lb.getDatabase().setOutputDefaultCatalog(LbUtils.getBoolenParameter("output-default-schema"));
		}
		if (lb.getDatabase() instanceof OracleDatabaseV2) {
			// The extension's changes made in one schema apply to the connected one unless include-schema is set.
			((OracleDatabaseV2) lb.getDatabase()).includeSchema(LbUtils.getBoolenParameter("include-schema"));
		}

		//clear last error
		LbUtils.resetErrors();
		
		// init the lock service before creating or updating the action log table
		if(checkActionLogTable) {
			try {
				LockService lockService = LockServiceFactory.getInstance().getLockService(lb.getDatabase());
				lockService.init();
			
				// Creates the action-log table, or brings it up to date, next to the changelog
				// table, for the commands that pass checkActionLogTable.
				ActionLogTableManager tm = new ActionLogTableManager(lb.getDatabase());
				tm.createUpdateLogTable();
			} catch (Exception e) {
				// The instance, and with it the cloned connection, is closed before the error goes on.
				lb.close();
				throw e;
			}
		}
		try {
		// getDatabaseChangeLog parses the changelog here, so parse errors surface at this point
		// when showCount is set; the count is of changesets in the parsed changelog.
		if( showCount) {
			if(lb.getDatabaseChangeLog()!=null && lb.getDatabaseChangeLog().getChangeSets() != null) {
				LbUtils.report("-- Loaded " + lb.getDatabaseChangeLog().getChangeSets().size() + " change(s)", LbUtils.class);
			} else {
				LbUtils.report("-- Loaded no changes" , LbUtils.class);
			}
		}
		} catch (LiquibaseException e) {
			// The accessor was built as a SearchPathResourceAccessor above, so the cast holds; its
			// locations are joined with commas to list where the changelog was looked for.
			if(lb.getResourceAccessor() != null) {
				SearchPathResourceAccessor ra  = (SearchPathResourceAccessor)lb.getResourceAccessor();
				List<String> paths = ra.describeLocations();
				rPath = String.join(",", paths);
			}
			// Example: locations "/work/app" and "/work" become "path: " then "/work/app," and
			// "/work" each on its own line. That text replaces the first-found "path:\n" marker in
			// Liquibase's message.
			String pathMsg = "path: " + System.lineSeparator() + rPath.replaceAll(",", "," + System.lineSeparator()) + System.lineSeparator();
			String eMessage = e.getMessage().trim();
			String message = eMessage.replace("path:\n", pathMsg);
			lb.close();
			throw new ChangeLogParseException(message);
		}		
		return lb;
	}		

	/**
	 * builds the filter of objects to include or exclude
	 * 
	 * @return
	 * @throws LiquibaseException
	 */
	private static ObjectChangeFilter getObjectChangeFilter() throws LiquibaseException {
		// Builds the include or exclude filter from the two options. Only null counts as absent,
		// so an empty string also counts as set.
		String excludeObjects = LbUtils.getParameter("exclude-objects");
		String includeObjects = LbUtils.getParameter("include-objects");

		// Asking for both filters is rejected with LB_BAD_FILTER before any database work starts,
		// since one filter cannot both include and exclude.
		if ((excludeObjects != null) && (includeObjects != null)) {
			throw new LiquibaseException(Messages.getString("LB_BAD_FILTER"));
		} else if (excludeObjects != null) {
			// The pattern is upper-cased first; for example, "emp, dept" is matched as "EMP,
			// DEPT".
			return new StandardObjectChangeFilter(StandardObjectChangeFilter.FilterType.EXCLUDE, excludeObjects.toUpperCase());
		} else if (includeObjects != null) {
			return new StandardObjectChangeFilter(StandardObjectChangeFilter.FilterType.INCLUDE, includeObjects.toUpperCase());
		}

		// With neither option, a filter with no type and an empty pattern is returned, so callers
		// always receive a non-null filter.
		return new StandardObjectChangeFilter(null, "");
	}

	/**
	 * the filter of generate-changelog and diff-changelog: besides the objects included or excluded,
	 * the changelog table's action log (its _ACTIONS table and _DETAILS view) is left out, as
	 * Liquibase leaves out its own tables
	 */
	private static ObjectChangeFilter getChangeLogObjectFilter() throws LiquibaseException {
		// The include or exclude filter from getObjectChangeFilter is combined with a fixed
		// exclusion of the action-log objects.
		ObjectChangeFilter objects = getObjectChangeFilter();
		String table = LbUtils.getParameter("database-changelog-table-name");
		// With table name DATABASECHANGELOG the excluded names are "DATABASECHANGELOG_ACTIONS,
		// DATABASECHANGELOG_DETAILS". An object is kept only when both the exclusion and the user
		// filter accept it.
		return new StandardObjectChangeFilter(StandardObjectChangeFilter.FilterType.EXCLUDE, table + "_ACTIONS, " + table + "_DETAILS") {
			@Override
			public boolean include(DatabaseObject object) {
				return super.include(object) && objects.include(object);
			}
		};
	}

	/**
	 * convert the LBOptions to system parms
	 * 
	 * @return the parms
	 * @throws IOException when conversion fails
	 */
	private static HashMap<String, Object> getParameters() throws IOException {
		// Maps options to Liquibase configuration keys for the Scope and system properties.
		// putParam drops null and empty values, and defaults-file entries are applied last so they
		// override any same-named key above.
		HashMap<String, Object> parms = new HashMap<>();
		// The lock table key follows the same "LOCK" suffix rule as GetLiquibase, so both routes
		// agree on the names.
		if (LbUtils.getParameter("database-changelog-table-name") != null && !("").equals(LbUtils.getParameter("database-changelog-table-name"))) {
			putParam("liquibase.databaseChangelogTableName", LbUtils.getParameter("database-changelog-table-name"), parms);
			putParam("liquibase.databaseChangelogLockTableName", LbUtils.getParameter("database-changelog-table-name") + "LOCK", parms);
		}
		
		//liquibase info parms
		putParam("defaultsFile", LbUtils.getParameter("defaults-file"), parms);
		putParam("liquibase.liquibaseSchemaName", LbUtils.getParameter("liquibase-schema-name"), parms);
		putParam("liquibase.liquibaseCatalogName", LbUtils.getParameter("liquibase-catalog-name"), parms);
		putParam("liquibase.liquibaseTablespaceName", LbUtils.getParameter("liquibase-tablespace-name"), parms);
		putParam("liquibase.searchPath", LbUtils.getParameter("search-path"), parms);
		putParam("liquibase.secureParsing", LbUtils.getParameter("secure-parsing"), parms);
		
		//liquibase command parms
		putParam("liquibase.command.changelogFile", LbUtils.getParameter("changelog-file"), parms);
		putParam("liquibase.command.changesetIdentifier", LbUtils.getParameter("changeset-identifier"), parms);
		putParam("liquibase.command.defaultSchemaName", LbUtils.getParameter("default-schema-name"), parms);
		putParam("liquibase.command.defaultCatalogName", LbUtils.getParameter("default-catalog-name"), parms);
		putParam("liquibase.command.contexts", LbUtils.getParameter("contexts"), parms);
		putParam("liquibase.command.labels", LbUtils.getParameter("labels"), parms);
		putParam("liquibase.command.outputDefaultCatalog", LbUtils.getParameter("output-default-schema"), parms);
		putParam("liquibase.command.outputDefaultSchema", LbUtils.getParameter("output-default-schema"), parms);
		putParam("liquibase.command.tag", LbUtils.getParameter("tag"), parms);
		putParam("liquibase.command.outputDirectory", LbUtils.getParameter("output-directory"), parms);
		putParam("liquibase.command.diffTypes", LbUtils.getParameter("diff-types"), parms);
		putParam("liquibase.command.excludeObjects", LbUtils.getParameter("exclude-objects"), parms);
		putParam("liquibase.command.includeObjects", LbUtils.getParameter("include-objects"), parms);
		putParam("liquibase.command.includeCatalog", LbUtils.getParameter("include-catalog"), parms);
		putParam("liquibase.command.includeSchema", LbUtils.getParameter("include-schema"), parms);
		putParam("liquibase.command.includeTablespace", LbUtils.getParameter("include-tablespace"), parms);
		putParam("liquibase.command.referenceUsername", LbUtils.getParameter("reference-username"), parms);
		putParam("liquibase.command.referencePassword", LbUtils.getParameter("reference-password"), parms);
		putParam("liquibase.command.referenceUrl", LbUtils.getParameter("reference-url"), parms);
		putParam("liquibase.command.referenceDefaultCatalogName", LbUtils.getParameter("reference-default-catalog-name"), parms);
		putParam("liquibase.command.referenceDefaultSchemaName", LbUtils.getParameter("reference-default-schema-name"), parms);
		putParam("liquibase.command.schemas", LbUtils.getParameter("schemas"), parms);
		putParam("liquibase.command.count", LbUtils.getParameter("count"), parms);
		putParam("liquibase.command.overwriteOutputFile", LbUtils.getParameter("overwrite-output-file"), parms);
		putParam("liquibase.command.verbose", LbUtils.getParameter("verbose"), parms);
		putParam("liquibase.command.changeExecListenerClass", LbUtils.getParameter("change-exec-listener-class"), parms);
		putParam("liquibase.command.changeExecListenerPropertiesFile", LbUtils.getParameter("change-exec-listener-properties-file"), parms);
		putParam("liquibase.command.rollbackScript", LbUtils.getParameter("rollback-script"), parms);
		putParam("date", LbUtils.getParameter("date"), parms);
		putParam("liquibase.command.snapshotFormat", LbUtils.getParameter("snapshot-format"), parms);
		
		// parseDefaultFileProperties re-reads the file on every call, including the calls from
		// clearSystemProps, and its keys may be any property names found in it.
		if(LbUtils.getParameter("defaults-file") != null && !("").equals(LbUtils.getParameter("defaults-file"))) {
			Map<String, Object> defParms = parseDefaultFileProperties(LbUtils.getParameter("defaults-file"));
			for(Map.Entry<?, ?> entry : defParms.entrySet()) {  
				putParam((String)entry.getKey(),entry.getValue(), parms);
			}	
		}
		return parms;
	}

	/**
	 * grab a string that represents the current schema
	 * 
	 * @param database
	 * @return string represeting a schema
	 */
	private static String getSchema(Database database) {
		// The default-schema-name option wins when non-empty; otherwise the database's own default
		// schema is used for the snapshot.
		String schemaParams = LbUtils.getParameter("default-schema-name");
		if ((schemaParams != null) && !schemaParams.isEmpty()) {
			return schemaParams;
		}
		return database.getDefaultSchemaName();
	}

	/**
	 * take a string and produce an array of DatabaseObject types
	 * 
	 * @param rawtypes
	 * @return
	 */
	private static Class<? extends DatabaseObject>[] getSnapshotTypes(String rawtypes) {
		// Copies the parsed type set into an array for the Liquibase APIs that take varargs types;
		// the array order follows the set's iteration order.
		Set<Class<? extends DatabaseObject>> types = getSnapshotTypesSet(rawtypes);
		Class<? extends DatabaseObject>[] returnTypes = new Class[types.size()];
		int i = 0;
		for (Class<? extends DatabaseObject> type : types) {
			returnTypes[(i++)] = type;
		}
		return returnTypes;
	}

	/**
	 * take a string and produce a set of the DatabaseObject objects
	 * 
	 * @param rawtypes
	 * @return the database objects
	 */
	private static Set<Class<? extends DatabaseObject>> getSnapshotTypesSet(String rawtypes) {
		// Returns null for a null or empty option; otherwise the trimmed tokens are rejoined. For
		// example, " table , view" becomes "table,view" before DatabaseObjectFactory parses it.
		String[] snapshotTypes = splitAndTrim(rawtypes);
		if ((snapshotTypes == null) || (snapshotTypes.length == 0) || (snapshotTypes[0] == null)) {
			return null;
		}
		return DatabaseObjectFactory.getInstance().parseTypes(StringUtil.join(snapshotTypes, ","));
	}

	/**
	 * @return the source database
	 * @throws DatabaseException database may not be supported or authorized
	 * @throws SQLException when the database has problems
	 */
	private static Database getSourceDb() throws DatabaseException, SQLException {
		// The session side of a diff: a cloned session connection, wrapped in whatever Database
		// implementation Liquibase detects for it.
		return DatabaseFactory.getInstance().findCorrectDatabaseImplementation(cloneActiveConn());
	}

	/**
	 * @return the target database
	 * @throws DatabaseException database may not be supported or authorized
	 * @throws SQLException database may not be supported or authorized
	 */
	private static Database getTargetDb() throws DatabaseException, SQLException {
		// Opens a new JDBC connection with the reference-url, reference-username and
		// reference-password options. The Database returned owns it, and the diff commands close
		// it in their finally blocks.
		JdbcConnection targetConn = new JdbcConnection(
				DriverManager.getConnection(LbUtils.getParameter("reference-url"), LbUtils.getParameter("reference-username"), LbUtils.getParameter("reference-password")));
		return DatabaseFactory.getInstance().findCorrectDatabaseImplementation(targetConn);
	}

	/**
	 * returns the history of a change log
	 * 
	 * @return
	 * @throws Exception
	 */
	public static String HistoryCommand() throws Exception {
		// Prints the deployment history from the changelog table. Ran changesets are grouped by
		// deployment id in the order the history service returns them, and each group's report is
		// printed as soon as the next group starts.
		return (String)Scope.child(getParameters(), (ScopedRunnerWithReturn) () -> {
			StringWriter sw = new StringWriter();
			PrintWriter output = new PrintWriter(sw);
			Liquibase lb = null;
			try {
				lb = getLiquibase(false, false);
				Database database = lb.getDatabase();
				ChangeLogHistoryService historyService = ChangeLogHistoryServiceFactory.getInstance().getChangeLogService(database);
				DeploymentHistory deploymentHistory = new DeploymentHistory();
				DeploymentDetails deployment = null;
				output.write("Liquibase History for "+database.getConnection().getURL());
				output.write(System.lineSeparator());
				// The history service reads the changelog table of the instance's database; the
				// changelog file is parsed but plays no part in the report.
				for(RanChangeSet ranChangeSet : historyService.getRanChangeSets()) {
			        String thisDeploymentId = ranChangeSet.getDeploymentId();
			        // A new group starts whenever the id differs from the current group's. For
			        // example, ids A, A, B, A give three reports: two changesets, then one, then
			        // one. Two null ids count as equal.
			        if (deployment == null || !Objects.equals(thisDeploymentId, deployment.getDeploymentId())) {
			            if (deployment != null) {
			                deployment.printReport(output);
			            }
			            deployment = new DeploymentDetails();
			            deploymentHistory.deployments.add(deployment);
			        }

			        deployment.changeSets.add(ranChangeSet);
			    }

			    // No rows at all leaves deployment null; otherwise the last group is still
			    // unprinted, because groups are printed only when the next one begins.
			    if (deployment == null) {
			        output.println("No changesets deployed");
			    } else {
			        deployment.printReport(output);
			    }				
			    output.flush();
				lb.close();
				clearSystemProps();
				return sw.toString();
			} catch (Exception e) {
				if(lb != null)
					lb.close();
				clearSystemProps();
				throw e;
			}
		});
	}

	/**
	 * Prints the current changelog locks through Liquibase into a UTF-8 buffer and returns the
	 * text; this command has no output-file branch.
	 */
	public static String ListLocksCommand() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream printStream = new PrintStream(out, true, "UTF-8");
		Scope.child(getParameters(), (ScopedRunner) () -> {
			Liquibase lb = null;
			try {
				lb = getLiquibase(false, false);
				lb.reportLocks(printStream);
				lb.close();
				clearSystemProps();
				printStream.flush();
			} catch (Exception e) {
				if(lb != null)
					lb.close();
				clearSystemProps();
				throw e;
			}		
		});	
		
		// The same charset name as the PrintStream, so the decoded text matches what reportLocks
		// wrote.
		return out.toString("UTF-8");
	}

	/**
	 * Marks only the next pending changeset, under the contexts and labels filters, as run without
	 * executing it.
	 */
	public static void MarkNextChangesetRanCommand() throws Exception {
		Scope.child(getParameters(), (ScopedRunner) () -> {
			Liquibase lb = null;
			try {
				lb = getLiquibase(false, true);
				lb.markNextChangeSetRan(new Contexts(LbUtils.getParameter("contexts")), new LabelExpression(LbUtils.getParameter("labels")));
				lb.close();
				clearSystemProps();
			} catch (Exception e) {
				if(lb != null)
					lb.close();
				clearSystemProps();
				throw e;
			}

		});
	}

	/**
	 * Produces the SQL that MarkNextChangesetRanCommand would run, returned or written to
	 * output-file.
	 */
	public static String MarkNextChangesetRanSqlCommand() throws Exception {
		StringWriter out = new StringWriter();
		Scope.child(getParameters(), (ScopedRunner) () -> {
			Liquibase lb = null;
			try {
				lb = getLiquibase(false, true);
				lb.markNextChangeSetRan(new Contexts(LbUtils.getParameter("contexts")), new LabelExpression(LbUtils.getParameter("labels")), out);
				lb.close();
				clearSystemProps();
			} catch (Exception e) {
				if(lb != null)
					lb.close();
				clearSystemProps();
				throw e;
			}

		});
		String ret = out.toString();
		if (LbUtils.getParameter("output-file") != null && !("").equals(LbUtils.getParameter("output-file"))) {
			String file = LiquibaseFileUtils.writeFile(LbUtils.getContext(), LbUtils.getParameter("output-file"), ret);
			return Messages.format("FILE_GENERATED", file);
		} else {
			return ret;
		}
	}
	
	 /**
	  * Loads the defaults file as java.util.Properties, relative to the JVM working directory when
	  * not absolute. Keys starting with "parameter." lose that prefix: "parameter.env=dev" becomes
	  * key "env", while other keys are kept unchanged.
	  */
	 protected static Map<String, Object> parseDefaultFileProperties(String propertyFileName) throws IOException {
			try {
				Map<String, Object> changeLogParameters = new HashMap<>();
				File propertyFile = new File(propertyFileName);						
			
			    Properties props = new Properties();
			    try (FileInputStream stream = new FileInputStream(propertyFile)) {
			    	props.load(stream);
			    }

			    for (Map.Entry<?, ?> entry : props.entrySet()) {
			    	// Only the first match at the start of the key is removed, so a key with no
			    	// such prefix goes in as written, with its value unchanged.
			    	changeLogParameters.put(((String) entry.getKey()).replaceFirst("^parameter.",""), entry.getValue());
			    }		
				return changeLogParameters;
			} catch (Exception e) {
				// A file that cannot be read or loaded fails the command with its cause.
				throw new IOException(e.getMessage(), e);
			}

		}
	 
	/**
	 * Null and empty-string values are never stored, so an option left blank neither sets a system
	 * property nor overrides a key from elsewhere.
	 */
	private static void putParam(String key, Object value, HashMap<String,Object> map) {
		if(value == null || "".equals(value)) return;
		map.put(key,value);
	}

	/**
	 * Forces release of the changelog lock in the instance's database, regardless of which process
	 * holds it.
	 */
	public static void ReleaseLocksCommand() throws Exception {
		Scope.child(getParameters(), (ScopedRunner) () -> {
			Liquibase lb = null;
			try {
				lb = getLiquibase(false, false);
				lb.forceReleaseLocks();
				lb.close();
				clearSystemProps();
			} catch (Exception e) {
				if(lb != null)
					lb.close();
				clearSystemProps();
				throw e;
			}		
		});
	}

	/**
	 * duplicates are superfluous in a path statement
	 * 
	 * @param list
	 * @param <T>
	 * @return a arrayList with no duplicates
	 */
	private static <T> ArrayList<T> removeDuplicates(ArrayList<T> list) {

		// Create a new LinkedHashSet
		Set<T> set = new LinkedHashSet<>();

		// Add the elements to set
		set.addAll(list);

		// Clear the list
		list.clear();

		// add the elements of set
		// with no duplicates to the list
		list.addAll(set);

		// return the list
		return list;
	}

	/**
	 * Rolls back the changesets applied after tag, using rollback-script when given, under the
	 * contexts and labels filters.
	 */
	public static void RollbackCommand() throws Exception {
		Scope.child(getParameters(), (ScopedRunner) () -> {
			Liquibase lb = null;
			try {
				lb = getLiquibase(false, true);
				lb.rollback(LbUtils.getParameter("tag"), LbUtils.getParameter("rollback-script"), new Contexts(LbUtils.getParameter("contexts")), new LabelExpression(LbUtils.getParameter("labels")));
				lb.close();
				clearSystemProps();
			} catch (Exception e) {
				if (lb != null) {
					lb.close();
				}
				clearSystemProps();
				throw e;
			}

		});
	}

	/**
	 * Rolls back the last count applied changesets, with the same rollback-script, contexts and
	 * labels handling as RollbackCommand.
	 */
	public static void RollbackCountCommand() throws Exception {
		Scope.child(getParameters(), (ScopedRunner) () -> {
			Liquibase lb = null;
			try {
				lb = getLiquibase(false, true);
				lb.rollback( LbUtils.getIntParameter("count"), LbUtils.getParameter("rollback-script"),
						new Contexts(LbUtils.getParameter("contexts")), new LabelExpression(LbUtils.getParameter("labels")));
				lb.close();
				clearSystemProps();
			} catch (Exception e) {
				if (lb != null) {
					lb.close();
				}
				clearSystemProps();
				throw e;
			}

		});
	}

	/**
	 * Produces the SQL for rolling back the last count changesets instead of executing it,
	 * returned or written to output-file.
	 */
	public static String RollbackCountSqlCommand() throws Exception {
		StringWriter out = new StringWriter();
		Scope.child(getParameters(), (ScopedRunner) () -> {
			Liquibase lb = null;
			try {
				lb = getLiquibase(false, true);
				lb.rollback(LbUtils.getIntParameter("count"), LbUtils.getParameter("rollback-script"),
						new Contexts(LbUtils.getParameter("contexts")), new LabelExpression(LbUtils.getParameter("labels")), out);
				lb.close();
				clearSystemProps();
			} catch (Exception e) {
				if (lb != null) {
					lb.close();
				}
				clearSystemProps();
				throw e;
			}
		});
		String ret = out.toString();
		if (LbUtils.getParameter("output-file") != null && !("").equals(LbUtils.getParameter("output-file"))) {
			String file = LiquibaseFileUtils.writeFile(LbUtils.getContext(), LbUtils.getParameter("output-file"), ret);
			return Messages.format("FILE_GENERATED", file);
		} else {
			return ret;
		}
	}

	/**
	 * Produces the SQL for rolling back to tag, returned or written to output-file.
	 */
	public static String RollbackSqlCommand() throws Exception {
		StringWriter out = new StringWriter();
		Scope.child(getParameters(), (ScopedRunner) () -> {
			Liquibase lb = null;
			try {
				lb = getLiquibase(false, true);
				lb.rollback(LbUtils.getParameter("tag"), LbUtils.getParameter("rollback-script"),
						new Contexts(LbUtils.getParameter("contexts")), new LabelExpression(LbUtils.getParameter("labels")), out);
				lb.close();
				clearSystemProps();
			} catch (Exception e) {
				if (lb != null) {
					lb.close();
				}
				clearSystemProps();
				throw e;
			}
		});
		String ret = out.toString();
		if (LbUtils.getParameter("output-file") != null && !("").equals(LbUtils.getParameter("output-file"))) {
			String file = LiquibaseFileUtils.writeFile(LbUtils.getContext(), LbUtils.getParameter("output-file"), ret);
			return Messages.format("FILE_GENERATED", file);
		} else {
			return ret;
		}
	}

	/**
	 * Rolls back changesets applied after the date option. The fixed pattern below is used, not
	 * the DATE_P validator that RollbackToDateSqlCommand uses.
	 */
	public static void RollbackToDateCommand() throws Exception {
		SimpleDateFormat dtFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Scope.child(getParameters(), (ScopedRunner) () -> {
			Liquibase lb = null;
			try {
				lb = getLiquibase(false, true);
				// Double quotes are stripped first so a quoted value still matches "yyyy-MM-dd
				// HH:mm:ss"; a value that does not match throws ParseException, which the catch
				// closes out.
				Date date = dtFmt.parse(LbUtils.getParameter("date").replaceAll("\"", ""));
				lb.rollback(date, LbUtils.getParameter("rollback-script"),
						new Contexts(LbUtils.getParameter("contexts")), new LabelExpression(LbUtils.getParameter("labels")));
				lb.close();
				clearSystemProps();
			} catch (Exception e) {
				if (lb != null) {
					lb.close();
				}
				clearSystemProps();
				throw e;
			}
		});
	}

	/**
	 * Produces the rollback SQL back to the date option, returned or written to output-file.
	 */
	public static String RollbackToDateSqlCommand() throws Exception {
		StringWriter out = new StringWriter();
		Scope.child(getParameters(), (ScopedRunner) () -> {
			Liquibase lb = null;
			try {
				lb = getLiquibase(false, true);
				StandardParameter sp = LBOptions.DATE_P;
				Class<?> clazz = sp.getValidator();
				// The validator class and date format come from LBOptions.DATE_P, so this accepts
				// the same date formats as command-line validation; getCleanParm returns the
				// parsed Date.
				DateTimeValidator validator = (DateTimeValidator)clazz.getConstructor().newInstance();				
				validator.setupValidator(sp.isNullable(), sp.getAllowed(), sp.getDateFormat(), "date", LbUtils.getContext());
				Date date = validator.getCleanParm(LbUtils.getParameter("date"));
				lb.rollback(date, LbUtils.getParameter("rollback-script"),
						new Contexts(LbUtils.getParameter("contexts")), new LabelExpression(LbUtils.getParameter("labels")), out);
				lb.close();
				clearSystemProps();
			} catch (Exception e) {
				if (lb != null) {
					lb.close();
				}
				clearSystemProps();
				throw e;
			}
		});
		String ret = out.toString();
		if (LbUtils.getParameter("output-file") != null && !("").equals(LbUtils.getParameter("output-file"))) {
			String file = LiquibaseFileUtils.writeFile(LbUtils.getContext(), LbUtils.getParameter("output-file"), ret);
			return Messages.format("FILE_GENERATED", file);
		} else {
			return ret;
		}
	}

	/**
	 * provide a report of the current database snapshot
	 * 
	 * @return
	 * @throws Exception 
	 */
	public static String SnapShotCommand() throws Exception {
		// Takes a snapshot of one schema of the instance's database, chosen by getSchema, and
		// renders it in snapshot-format.
		StringWriter out = new StringWriter();
		Scope.child(getParameters(), (ScopedRunner) () -> {
			Liquibase lb = null;
			try {
				lb = getLiquibase(false, false);
				// Liquibase's internalSnapshot step is used directly; printSnapshot then
				// serializes the command's results into the returned text.
				CommandScope snapshotCommand = new CommandScope("internalSnapshot");
				snapshotCommand.addArgumentValue(InternalSnapshotCommandStep.DATABASE_ARG, lb.getDatabase())
						.addArgumentValue(InternalSnapshotCommandStep.SCHEMAS_ARG,
								InternalSnapshotCommandStep.parseSchemas(lb.getDatabase(), new String[] { getSchema(lb.getDatabase()) }))
						.addArgumentValue(InternalSnapshotCommandStep.SERIALIZER_FORMAT_ARG, LbUtils.getParameter("snapshot-format"));
                CommandResults commandResults = snapshotCommand.execute();
                String result = InternalSnapshotCommandStep.printSnapshot(snapshotCommand, commandResults);
                out.write(result);
                out.flush();
				lb.close();
				clearSystemProps();
			} catch (Exception e) {
				if (lb != null) {
					lb.close();
				}
				clearSystemProps();
				throw e;
			}
		});
		String ret = out.toString();
		if (LbUtils.getParameter("output-file") != null && !("").equals(LbUtils.getParameter("output-file"))) {
			String file = LiquibaseFileUtils.writeFile(LbUtils.getContext(), LbUtils.getParameter("output-file"), ret);
			return Messages.format("FILE_GENERATED", file);
		} else {
			return ret;
		}
	}

	/**
	 * Snapshots the database behind the instance from getLiquibase, with the schema choice, format
	 * and output handling the same as in SnapShotCommand.
	 */
	public static String SnapShotReferenceCommand() throws Exception {
		StringWriter out = new StringWriter();
		Scope.child(getParameters(), (ScopedRunner) () -> {
			Liquibase lb = null;
			try {
				lb = getLiquibase(false, false);
				CommandScope snapshotCommand = new CommandScope("internalSnapshot");
				snapshotCommand.addArgumentValue(InternalSnapshotCommandStep.DATABASE_ARG, lb.getDatabase())
						.addArgumentValue(InternalSnapshotCommandStep.SCHEMAS_ARG,
								InternalSnapshotCommandStep.parseSchemas(lb.getDatabase(), new String[] { getSchema(lb.getDatabase()) }))
						.addArgumentValue(InternalSnapshotCommandStep.SERIALIZER_FORMAT_ARG, LbUtils.getParameter("snapshot-format"));
                CommandResults commandResults = snapshotCommand.execute();
                String result = InternalSnapshotCommandStep.printSnapshot(snapshotCommand, commandResults);
                out.write(result);
                out.flush();
				lb.close();
				clearSystemProps();
			} catch (Exception e) {
				if (lb != null) {
					lb.close();
				}
				clearSystemProps();
				throw e;
			}
		});
		String ret = out.toString();
		if (LbUtils.getParameter("output-file") != null && !("").equals(LbUtils.getParameter("output-file"))) {
			String file = LiquibaseFileUtils.writeFile(LbUtils.getContext(), LbUtils.getParameter("output-file"), ret);
			return Messages.format("FILE_GENERATED", file);
		} else {
			return ret;		}
	}

	/**
	 * take a string and split it into token lists
	 * 
	 * @param string
	 * @return
	 */
	private static String[] splitAndTrim(String string) {
		// Returns null for a null or empty string, which getSnapshotTypesSet treats as "no types
		// given".
		if ((string == null) || ("").equals(string)) {
			return null;
		}
		// String.split drops trailing empty tokens but keeps inner ones: "a, b ,c" gives
		// "a","b","c", and "a,,b" gives "a","","b".
		String[] result = string.split(",");
		
		for (int i = 0; i < result.length; i++) {
			result[i] = result[i].trim();
		}
		return result;
	}

	/**
	 * provides the status
	 * 
	 * @return
	 * @throws Exception
	 */
	public static String StatusCommand() throws Exception {
		// Reports which changesets are not yet applied, in detail when verbose is set, filtered by
		// contexts and labels.
		return (String)Scope.child(getParameters(), (ScopedRunnerWithReturn) () -> {

			Liquibase lb = null;
			try {
				lb = getLiquibase(false, true);			
				StringWriter out = new StringWriter();			
				lb.reportStatus(LbUtils.getBoolenParameter("verbose"), new Contexts(LbUtils.getParameter("contexts")), new LabelExpression(LbUtils.getParameter("labels")), out);
				lb.close();
				clearSystemProps();
				return out.toString();
			} catch (Exception e) {
				if (lb != null) {
					lb.close();
				}
				clearSystemProps();
				throw e;
			}
		});								
	}

	/**
	 * tags a liquibase instance
	 * @throws Exception
	 */
	public static void TagCommand() throws Exception {
		// Tags the current database state with the tag option after the action-log table is
		// prepared, then writes a success message naming the tag and connection URL.
		Scope.child(getParameters(), (ScopedRunner) () -> {
			Liquibase lb = null;
			try {
				lb = getLiquibase(true, false);			
				lb.tag(LbUtils.getParameter("tag"));
				// The message is written to the context directly; the method itself returns
				// nothing.
				LbUtils.getContext().write(Messages.format("LB_TAG_SUCCESS", LbUtils.getParameter("tag"), lb.getDatabase().getConnection().getURL()));
				lb.close();
				clearSystemProps();
			} catch (Exception e) {
				if (lb != null) {
					lb.close();
				}
				clearSystemProps();
				throw e;
			}

		});		
	}

	/**
	 * confirm a tag exists
	 * @return
	 * @throws Exception
	 */
	public static boolean TagExistsCommand() throws Exception {
		// Answers whether the tag is present in the changelog history; the lambda's boolean comes
		// back as Object and is unboxed by the cast.
		return (Boolean)Scope.child(getParameters(), (ScopedRunnerWithReturn) () -> {
			Liquibase lb = null;
			try {
				lb = getLiquibase(false, false);
				if (lb.tagExists(LbUtils.getParameter("tag"))) {
					lb.close();
					clearSystemProps();
					return true;
				}
				lb.close();
				clearSystemProps();
				return false;
			} catch (Exception e) {
				if(lb != null)
					lb.close();
				clearSystemProps();
				throw e;
			}	
		});
	}

	/**
	 * Reports changesets recorded in the database history that the changelog does not contain,
	 * returned or written to output-file.
	 */
	public static String UnexpectedChangessetsCommand() throws Exception {
		StringWriter out = new StringWriter();
		Scope.child(getParameters(), (ScopedRunner) () -> {
			Liquibase lb = null;
			try {
				lb = getLiquibase(false, true);
				lb.reportUnexpectedChangeSets(LbUtils.getBoolenParameter("verbose"), new Contexts(LbUtils.getParameter("contexts")), new LabelExpression(LbUtils.getParameter("labels")), out);
				lb.close();
				clearSystemProps();
			} catch (Exception e) {
				if(lb != null)
					lb.close();
				clearSystemProps();
				throw e;
			}
		});
		String ret =out.toString();	
        if (LbUtils.getParameter("output-file") != null && !("").equals(LbUtils.getParameter("output-file"))) {
            String file = LiquibaseFileUtils.writeFile(LbUtils.getContext(), LbUtils.getParameter("output-file"), ret);
            return Messages.format("FILE_GENERATED", file);
        } else {
        	return ret;
        }		
	}

	/**
	 * Applies every pending changeset under the contexts and labels filters, after preparing the
	 * lock service and action-log table.
	 */
	public static void UpdateCommand() throws Exception {
		Scope.child(getParameters(), (ScopedRunner) () -> {
			Liquibase lb = null;
			try {
				lb = getLiquibase(true, true);
				lb.update(new Contexts(LbUtils.getParameter("contexts")), new LabelExpression(LbUtils.getParameter("labels")));
				lb.close();
				clearSystemProps();
			} catch (Exception e) {
				if (lb != null) {
					lb.close();
				}
				clearSystemProps();
				throw e;
			}
		});		
	}

	/**
	 * Applies only the next count pending changesets, with the same preparation as UpdateCommand.
	 */
	public static void UpdateCountCommand() throws Exception {
		Scope.child(getParameters(), (ScopedRunner) () -> {
			Liquibase lb = null;
			try {
				lb = getLiquibase(true, true);
				lb.update(LbUtils.getIntParameter("count"), new Contexts(LbUtils.getParameter("contexts")), new LabelExpression(LbUtils.getParameter("labels")));
				lb.close();
				clearSystemProps();
			} catch (Exception e) {
				if (lb != null) {
					lb.close();
				}
				clearSystemProps();
				throw e;
			}
		});		
	}

	/**
	 * Produces the SQL for the next count pending changesets without executing it.
	 */
	public static String UpdateCountSqlCommand() throws Exception {
		StringWriter out = new StringWriter();
		Scope.child(getParameters(), (ScopedRunner) () -> {
			Liquibase lb = null;
			try {
				lb = getLiquibase(false, true);
				lb.update(LbUtils.getIntParameter("count"), new Contexts(LbUtils.getParameter("contexts")), new LabelExpression(LbUtils.getParameter("labels")), out);
				lb.close();
				clearSystemProps();
			} catch (Exception e) {
				if (lb != null) {
					lb.close();
				}
				clearSystemProps();
				throw e;
			}

		});
		String ret = out.toString();
        if (LbUtils.getParameter("output-file") != null && !("").equals(LbUtils.getParameter("output-file"))) {
        	String file = LiquibaseFileUtils.writeFile(LbUtils.getContext(), LbUtils.getParameter("output-file"), ret);
            return Messages.format("FILE_GENERATED", file);
         } else {
           return ret;
         }
	}

	/**
	 * Produces the update SQL for all pending changesets, returned or written to output-file.
	 */
	public static String UpdateSqlCommand() throws Exception {
		StringWriter out = new StringWriter();
		Scope.child(getParameters(), (ScopedRunner) () -> {
			Liquibase lb = null;
			try {
				lb = getLiquibase(false, true);
				// Both flags are set from output-default-schema even when the option is blank,
				// which GetLiquibase alone would skip.
				lb.getDatabase().setOutputDefaultSchema(LbUtils.getBoolenParameter("output-default-schema"));
				lb.getDatabase().setOutputDefaultCatalog(LbUtils.getBoolenParameter("output-default-schema"));
				lb.update(new Contexts(LbUtils.getParameter("contexts")), new LabelExpression(LbUtils.getParameter("labels")), out);
				lb.close();
				clearSystemProps();
			} catch (Exception e) {
				if(lb != null)
					lb.close();
				clearSystemProps();
				throw e;
			}

		});		

		String ret = out.toString();
        if (LbUtils.getParameter("output-file") != null && !("").equals(LbUtils.getParameter("output-file"))) {
            String file = LiquibaseFileUtils.writeFile(LbUtils.getContext(), LbUtils.getParameter("output-file"), ret);
            return Messages.format("FILE_GENERATED", file);
         } else {
           return ret;
         }
	}

	/**
	 * Runs update, rollback and update again through Liquibase. With an output-file, Liquibase's
	 * console output is captured; without one the buffer stays empty and an empty string is
	 * returned.
	 */
	public static String UpdateTestingRollbackCommand() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HashMap<String, Object> parms = getParameters();
		if (LbUtils.getParameter("output-file") != null && !("").equals(LbUtils.getParameter("output-file"))) {
			// With an output file, what Liquibase prints of the changesets run and rolled back goes into it.
			ConsoleUIService ui = new ConsoleUIService();
			ui.setOutputStream(new PrintStream(out, true, StandardCharsets.UTF_8));
			parms.put(Scope.Attr.ui.name(), ui);
		}
		// The possibly extended map is passed to Scope.child, so the ConsoleUIService is the
		// scope's UI only when output-file was given.
		Scope.child(parms, (ScopedRunner) () -> {
			Liquibase lb = null;
			try {
				lb = getLiquibase(false, true);	
				lb.updateTestingRollback(new Contexts(LbUtils.getParameter("contexts")), new LabelExpression(LbUtils.getParameter("labels")));
				lb.close();
				clearSystemProps();
			} catch (Exception e) {
				if (lb != null) {
					lb.close();
				}
				clearSystemProps();
				throw e;
			}
		});		

		// The captured console text is decoded with the same UTF-8 charset the PrintStream used.
		String ret = out.toString(StandardCharsets.UTF_8);
        if (LbUtils.getParameter("output-file") != null && !("").equals(LbUtils.getParameter("output-file"))) {
            String file = LiquibaseFileUtils.writeFile(LbUtils.getContext(), LbUtils.getParameter("output-file"), ret);
            return Messages.format("FILE_GENERATED", file);
         } else {
           return ret;
        }
	}

	/**
	 * Applies pending changesets up to and including tag, after preparing the lock service and
	 * action-log table.
	 */
	public static void UpdateToTagCommand() throws Exception {
		Scope.child(getParameters(), (ScopedRunner) () -> {
			Liquibase lb = null;
			try {
				lb = getLiquibase(true, true);		
				lb.update(LbUtils.getParameter("tag"), new Contexts(LbUtils.getParameter("contexts")), new LabelExpression(LbUtils.getParameter("labels")));
				lb.close();
				clearSystemProps();
			} catch (Exception e) {
				if (lb != null) {
					lb.close();
				}
				clearSystemProps();
				throw e;
			}
		});								
	}

	/**
	 * Produces the SQL for updating up to tag without executing it, returned or written to
	 * output-file.
	 */
	public static String UpdateToTagSqlCommand() throws Exception {
		StringWriter out = new StringWriter();
		Scope.child(getParameters(), (ScopedRunner) () -> {
			Liquibase lb = null;
			try {
				lb = getLiquibase(false, true);
				lb.update(LbUtils.getParameter("tag"), new Contexts(LbUtils.getParameter("contexts")), new LabelExpression(LbUtils.getParameter("labels")), out);
				lb.close();
				clearSystemProps();
			} catch (Exception e) {
				if (lb != null) {
					lb.close();
				}
				clearSystemProps();
				throw e;
			}
		});		

		String ret = out.toString();
        if (LbUtils.getParameter("output-file") != null && !("").equals(LbUtils.getParameter("output-file"))) {
            String file = LiquibaseFileUtils.writeFile(LbUtils.getContext(), LbUtils.getParameter("output-file"), ret);
            return Messages.format("FILE_GENERATED", file);
         } else {
           return ret;
        }
	}

	/**
	 * Validates the changelog against Liquibase's checks; any failure propagates from the scope as
	 * an exception.
	 */
	public static String ValidateCommand() throws Exception {
		Scope.child(getParameters(), (ScopedRunner) () -> {
			Liquibase lb = null;
			try {
				lb = getLiquibase(false, true);
				lb.validate();
				lb.close();
				clearSystemProps();
			} catch (Exception e) {
				if (lb != null) {
					lb.close();
				}
				clearSystemProps();
				throw e;
			}
		});					
		// Reached only when validate threw nothing, so the VALIDATE_PASS message always means a
		// successful check.
		return Messages.getString("VALIDATE_PASS");
	}

}
