/*
 * Declares a small option model for the parser and help tests: two sub-commands, run and list,
 * where only run takes options. The getters give the names, aliases, set name and help bundle
 * names that the parser and CommandHelp look up, and getCommandModel maps each sub-command to its
 * options keyed by full name.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser;

import java.util.Map;

import oracle.dbtools.raptor.newscriptrunner.parameterparser.Help.AbstractCommandConstants;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parameter.StandardParameter;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parameter.StandardParameter.CASE;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.BooleanValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.PositiveIntegerValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.StringValidator;

/**
 * An lb-like option model for the tests: sub-commands with aliases, option aliases, a required
 * option, allowed values, case and defaults. Its help bundle does not exist.
 */
public class MiniOptions extends AbstractCommandConstants {
    /**
     * Required and non-empty, stored upper-cased, so "jo ann" becomes JO ANN.
     */
    static final StandardParameter NAME_P = StandardParameter.withValidator(StringValidator.class).isStandard()
            .isRequired(true).allowNull(false).paramCase(CASE.UPPER).build();
    /**
     * The default a is upper-cased to A before it is checked against A,B, so an omitted mode
     * passes.
     */
    static final StandardParameter MODE_P = StandardParameter.withValidator(StringValidator.class).isStandard()
            .allowedValues("A,B").defaultValue("a").paramCase(CASE.UPPER).allowNull(false).build();
    /**
     * Must be a whole number above zero; no default, so the key is absent when the option is not
     * given.
     */
    static final StandardParameter COUNT_P = StandardParameter.withValidator(PositiveIntegerValidator.class)
            .isStandard().allowNull(false).build();
    /**
     * Given bare, as -verbose, the value is stored as "true".
     */
    static final StandardParameter VERBOSE_P = StandardParameter.withValidator(BooleanValidator.class)
            .isStandard().allowedValues("true,false").build();

    public String getBaseCommandName() {
        return "Mini";
    }

    public String getBaseCommandShortName() {
        return "mini";
    }

    /**
     * Keys are the short forms; the lookup ignores case, since R reaches run in the tests.
     */
    public Map<String, String> getCommandAliases() {
        return Map.of("r", "run");
    }

    public String getParameterSetName() {
        return "mini.parms";
    }

    public String getHelpPropertiesFilename() {
        return "no.such.Bundle";
    }

    public String getBackupHelpPropertiesFilename() {
        return null;
    }

    /**
     * Maps short option names to the full names used as keys in getCommandModel and in the parsed
     * set.
     */
    public Map<String, String> getParameterAliases() {
        return Map.of("n", "name", "m", "mode");
    }

    /**
     * list maps to an empty option map, so a list parse holds only the fixed keys BASE_COMMAND,
     * COMMAND and HELP.
     */
    public Map<String, Map<String, StandardParameter>> getCommandModel() {
        return Map.of("run", Map.of("name", NAME_P, "mode", MODE_P, "count", COUNT_P, "verbose", VERBOSE_P),
                "list", Map.of());
    }
}
