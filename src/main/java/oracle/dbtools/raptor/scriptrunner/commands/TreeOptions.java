/*
 * Declares the command model for tree: its short names, its option names and aliases, and one
 * StandardParameter per option with its validator, default and allowed values. The parser and the
 * help builder read these through the overridden getters, which return the static maps. Help text
 * comes from a properties resource, with no backup resource.
 */
package oracle.dbtools.raptor.scriptrunner.commands;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.raptor.newscriptrunner.parameterparser.Help.AbstractCommandConstants;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parameter.StandardParameter;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.BooleanValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.FileNotExistsValidator;

public class TreeOptions extends AbstractCommandConstants{
	@Override
	public String getBaseCommandName() {
		return COMMAND;
	}
	@Override
	public String getBaseCommandShortName() {
		return COMMAND_S;
	}
	/**
	 * The short command names tr and tre both map to tree.
	 */
	public static final Map<String, String> commandAliases = new HashMap<>() {{
		put(COMMAND_S, COMMAND);
		put(COMMAND_S2, COMMAND);
	}};

	@Override
	public Map<String, String> getCommandAliases() {
		return commandAliases;
	}

	public static final String CMD_PARMS = "Tree.parms";
	@Override
	public String getParameterSetName() {
		return CMD_PARMS;
	}
	
	// handle help text in external file
	@Override
	public String getHelpPropertiesFilename() {
		return "oracle.dbtools.tree.help.Help";
	}
	@Override
	public String getBackupHelpPropertiesFilename() {
		return null;
	}

    public static final String COMMAND = "tree";
    public static final String COMMAND_S="tr";
    public static final String COMMAND_S2 = "tre";
    public static final String FILE = "file";
    public static final String FILE_S = "f";
    public static final String BETA = "beta";
    public static final String BETA_S = "b";
    public static final String CHARLIE = "charlie";
    public static final String CHARLIE_S = "c";
    public static final String DELTA = "delta";
    public static final String DELTA_S = "d";
    
	/**
	 * The file option is optional but may not be null, is checked by FileNotExistsValidator, and
	 * uses the PERSIST case setting.
	 */
	public static final StandardParameter FILE_P = StandardParameter.withValidator(FileNotExistsValidator.class)
			.isStandard().isRequired(false).allowNull(false).paramCase(StandardParameter.CASE.PERSIST)
			.build();
	/**
	 * beta and delta default to true and charlie to false; each accepts only true or false.
	 */
	public static final StandardParameter BETA_P = StandardParameter.withValidator(BooleanValidator.class)
			.isStandard().isRequired(false).allowNull(false).defaultValue("true").allowedValues("true,false")
			.build();
	public static final StandardParameter CHARLIE_P = StandardParameter.withValidator(BooleanValidator.class)
			.isStandard().isRequired(false).allowNull(false).defaultValue("false").allowedValues("true,false")
			.build();
	public static final StandardParameter DELTA_P = StandardParameter.withValidator(BooleanValidator.class)
			.isStandard().isRequired(false).allowNull(false).defaultValue("true").allowedValues("true,false")
			.build();


    /**
     * One-letter option aliases: f, b, c and d stand for file, beta, charlie and delta.
     */
    public static final Map<String, String> parameterAliases = new HashMap<>() {{
        put(FILE_S, FILE);
        put(BETA_S, BETA);
        put(CHARLIE_S, CHARLIE);
        put(DELTA_S, DELTA);
    }};
    @Override
	public Map<String,String> getParameterAliases() {
		return parameterAliases;
	}

    public static final Map<String, Map<String, StandardParameter>> commandModel = new HashMap<>() {{
    	 // Map.ofEntries has unspecified iteration order and rejects duplicate keys, so the
    	 // LinkedHashMap keeps the order ofEntries yields, not the order written here.
    	 put(COMMAND, new LinkedHashMap<>(Map.ofEntries(
    			 Map.entry(DELTA,DELTA_P),
    			 Map.entry(BETA,BETA_P),
    			 Map.entry(CHARLIE,CHARLIE_P),
    			 Map.entry(FILE, FILE_P)
    			 )));
    }};
      @Override
	public Map<String, Map<String, StandardParameter>>getCommandModel() {
    	return commandModel;
    }

}
