/*
 * Describes the apex command for the parser and help: the parameter set name, the three subcommand
 * words, the help bundle, and commandModel, which maps each subcommand to its options. Only export
 * has options. Each is built by one of three small factories, or inline when it needs a default,
 * allowed values or upper-casing. ApexCommand parses against this class and APEXExport reads the
 * results by the same option names, so a renamed option must change in both.
 */
package oracle.dbtools.extension.apex.command;

import static java.util.Map.entry;

import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.raptor.newscriptrunner.parameterparser.Help.AbstractCommandConstants;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parameter.StandardParameter;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parameter.StandardParameter.CASE;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.BooleanValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.DateValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.StringListValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.StringValidator;

/**
 * Option model of the apex command, read by CommandParser and CommandHelp. Parsed values land in
 * the "apex.parms" set under the names the exporters read; the help texts are the Help bundle's
 * keys (the command name upper-cased, the option name upper-cased with _P).
 */
public class ApexOptions extends AbstractCommandConstants {
	/**
	 * Returned by getParameterSetName and passed by ApexCommand when parsing; APEXExport reads the
	 * set through the literal apex.parms, so the two must match.
	 */
	public static final String CMD_PARMS = "apex.parms";
	public static final String COMMAND = "apex";
	/**
	 * EXPORT, LIST and VERSION are both the keys of commandModel and the case labels in
	 * ApexCommand.handleEvent.
	 */
	public static final String EXPORT = "export";
	public static final String LIST = "list";
	public static final String VERSION = "version";

	@Override
	public String getBaseCommandName() {
		return COMMAND;
	}

	@Override
	public String getBaseCommandShortName() {
		return COMMAND;
	}

	@Override
	public Map<String, String> getCommandAliases() {
		return Map.of();
	}

	@Override
	public String getParameterSetName() {
		return CMD_PARMS;
	}

	@Override
	public String getHelpPropertiesFilename() {
		// Base name of the help bundle; no backup bundle is given.
		return "oracle.dbtools.extension.apex.help.Help";
	}

	@Override
	public String getBackupHelpPropertiesFilename() {
		return null;
	}

	@Override
	public Map<String, String> getParameterAliases() {
		return Map.of();
	}

	/**
	 * Only true or false is accepted, and null is refused.
	 */
	private static StandardParameter bool() {
		return StandardParameter.withValidator(BooleanValidator.class).isStandard().isRequired(false).allowNull(false)
				.allowedValues("true,false").build();
	}

	/**
	 * No allowed values and no allowNull setting; case mode PERSIST rather than the UPPER used by
	 * expcomponents and exptype.
	 */
	private static StandardParameter string() {
		return StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false)
				.paramCase(CASE.PERSIST).build();
	}

	/**
	 * The yyyy-MM-dd pattern is the same one APEXExport.getDate parses with.
	 */
	private static StandardParameter date() {
		return StandardParameter.withValidator(DateValidator.class).isStandard().isRequired(false).allowNull(false)
				.dateFormat("yyyy-MM-dd").build();
	}

	/**
	 * Booleans have no default, so an option not given stays null and reads as false.
	 */
	public static final Map<String, Map<String, StandardParameter>> commandModel = new HashMap<>() {{
		// expsupportingobjects defaults to N, and exptype defaults to APPLICATION_SOURCE, the type
		// APEXExport leaves out of its call. applicationid and workspaceid are strings here and
		// are checked as numbers only by ApexCommand.
		put(EXPORT, new HashMap<>(Map.ofEntries(
				entry("applicationid", string()),
				entry("workspaceid", string()),
				entry("instance", bool()),
				entry("expworkspace", bool()),
				entry("expminimal", bool()),
				entry("expteamdevdata", bool()),
				entry("expfiles", bool()),
				entry("expfeedback", bool()),
				entry("expfeedbacksince", date()),
				entry("deploymentsystem", string()),
				entry("skipexportdate", bool()),
				entry("exppubreports", bool()),
				entry("expsavedreports", bool()),
				entry("expirnotif", bool()),
				entry("exptranslations", bool()),
				entry("exporiginalids", bool()),
				entry("expnosubscriptions", bool()),
				entry("expcomments", bool()),
				entry("expsupportingobjects", StandardParameter.withValidator(StringValidator.class).isStandard()
						.isRequired(false).defaultValue("N").allowedValues("Y,N,I").paramCase(CASE.UPPER).build()),
				entry("expaclassignments", bool()),
				entry("expcomponents", StandardParameter.withValidator(StringValidator.class).isStandard()
						.isRequired(false).paramCase(CASE.UPPER).build()),
				entry("exptype", StandardParameter.withValidator(StringListValidator.class).isStandard()
						.isRequired(false).allowNull(false).defaultValue("APPLICATION_SOURCE")
						.allowedValues("APPLICATION_SOURCE,EMBEDDED_CODE,CHECKSUM-SH1,CHECKSUM-SH256,READABLE_YAML,READABLE_JSON")
						.paramCase(CASE.UPPER).build()),
				entry("split", bool()),
				entry("list", bool()),
				entry("changessince", date()),
				entry("changesby", string()),
				entry("nochecksum", bool()),
				entry("dir", string()),
				entry("debug", bool()))));
		// list and version take no options.
		put(LIST, new HashMap<>());
		put(VERSION, new HashMap<>());
	}};

	@Override
	public Map<String, Map<String, StandardParameter>> getCommandModel() {
		// Returns the shared static map itself, so a change made through it affects every later
		// parse.
		return commandModel;
	}
}
