package oracle.dbtools.raptor.newscriptrunner.parameterparser;

/**
 * Keys that CommandParser adds to a parsed parameter set beside the options. They are upper case,
 * so they never clash with option names.
 */
public interface CommandParserConstants {
    /** The long command name, after alias mapping; absent when the line names no command. */
    String COMMAND = "COMMAND";
    /** "true" when help was asked for, else "false". */
    String HELP = "HELP";
    /** The first word of the line, lower case (lb, liquibase, tree, ...). */
    String BASE_COMMAND = "BASE_COMMAND";
}
