package oracle.dbtools.raptor.newscriptrunner.parameterparser.Help;

import java.util.Map;

import oracle.dbtools.raptor.newscriptrunner.parameterparser.parameter.StandardParameter;

/**
 * The option model of a command, read by CommandParser and CommandHelp. Subclasses need a public
 * no-argument constructor. The maps they hand out are shared and are only read.
 */
public abstract class AbstractCommandConstants {
    public abstract String getBaseCommandName();

    public abstract String getBaseCommandShortName();

    /** Short command name to long command name. */
    public abstract Map<String, String> getCommandAliases();

    /** The parameter set the parsed options are stored in. */
    public abstract String getParameterSetName();

    /** Base name of the help bundle. */
    public abstract String getHelpPropertiesFilename();

    /** Base name of a bundle tried when the first is missing, or null. */
    public abstract String getBackupHelpPropertiesFilename();

    /** Short option name to long option name. */
    public abstract Map<String, String> getParameterAliases();

    /** Long command name to its options (long option name to definition). */
    public abstract Map<String, Map<String, StandardParameter>> getCommandModel();
}
