package oracle.dbtools.raptor.newscriptrunner.parameterparser.parser;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.CommandParserConstants;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.Help.AbstractCommandConstants;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.CommandOptionsClassException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ConnectionNotValidException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ExtraParameterException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.InvalidCommandException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.MissingRequiredParameterException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ParameterFailedValidationException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parameter.StandardParameter;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.AbstractValidatorService;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.BooleanValidator;

/**
 * Parses a command line against the option model of an AbstractCommandConstants class and stores
 * the result in the context's parameter set of that name. The set is replaced on each call and
 * holds BASE_COMMAND, COMMAND (the long name, absent when the line names none), HELP ("true" or
 * "false") and every given option under its long name, as text after case conversion, with the
 * defaults of the options not given.
 */
public class CommandParser {

    private CommandParser() {
    }

    /**
     * Same as loadParams(setName, commandLine, ctx, options, true, false, true): the command is
     * the word after the base word, as in "lb update -changelog-file x.xml" or "lb help".
     */
    public static void loadParams(String setName, String commandLine, ScriptRunnerContext ctx,
            Class<? extends AbstractCommandConstants> options)
            throws CommandOptionsClassException, InvalidCommandException, ParameterFailedValidationException,
            MissingRequiredParameterException, ConnectionNotValidException, ExtraParameterException {
        loadParams(setName, commandLine, ctx, options, true, false, true);
    }

    /**
     * Options are written -name value or --name value, by long name or short alias. An option
     * checked by BooleanValidator may be given without a value, which means true. The word help
     * after the base word, or -help anywhere, sets HELP and turns off every check.
     *
     * @param subCommand the word after the base word names the command (lb update ...)
     * @param baseIsCommand when no command word is given, the base word itself, resolved through
     *            the command aliases, is the command (tr and tre mean tree)
     * @param validate check option values with their validators and check required options
     */
    public static void loadParams(String setName, String commandLine, ScriptRunnerContext ctx,
            Class<? extends AbstractCommandConstants> options, boolean subCommand, boolean baseIsCommand,
            boolean validate)
            throws CommandOptionsClassException, InvalidCommandException, ParameterFailedValidationException,
            MissingRequiredParameterException, ConnectionNotValidException, ExtraParameterException {
        AbstractCommandConstants model;
        try {
            model = options.getConstructor().newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new CommandOptionsClassException("Cannot read the options of " + options.getName(), e);
        }
        // a stale set must not survive a failed parse
        ctx.getParameterInstance().setParameters(setName, new LinkedHashMap<>());

        // one leading quote (and a closing one) around the whole line is ignored
        String line = commandLine.trim();
        if (line.startsWith("\"")) {
            line = line.substring(1).replaceFirst("\"$", "");
        }
        List<String> tokens = ArgumentTokenizer.tokenize(line, false, true);
        String base = tokens.isEmpty() ? "" : tokens.get(0).toLowerCase();
        int i = 1;
        boolean help = false;
        String word = null;
        if (tokens.size() > 1 && !isOption(tokens.get(1))) {
            if (tokens.get(1).equalsIgnoreCase("help")) {
                help = true;
                i++;
            } else if (subCommand) {
                word = tokens.get(i++);
            }
        }
        // -help anywhere wins over every other option
        for (String t : tokens) {
            help |= isOption(t) && t.replaceFirst("^--?", "").equalsIgnoreCase("help");
        }
        String command = word != null ? word.toLowerCase() : baseIsCommand ? base : null;
        Map<String, StandardParameter> model4cmd = null;
        if (command != null) {
            command = model.getCommandAliases().getOrDefault(command, command);
            model4cmd = model.getCommandModel().get(command);
            if (model4cmd == null) {
                if (!help) {
                    throw new InvalidCommandException("Unknown command: " + (word != null ? word : base));
                }
                command = null;
            }
        }

        Map<String, String> given = new LinkedHashMap<>();
        for (; i < tokens.size(); i++) {
            String t = tokens.get(i);
            String name = t.replaceFirst("^--?", "").toLowerCase();
            if (name.equals("help") && isOption(t)) {
                continue;
            }
            name = model.getParameterAliases().getOrDefault(name, name);
            StandardParameter p = model4cmd == null || !isOption(t) ? null : model4cmd.get(name);
            if (p == null) {
                if (help) {
                    continue;
                }
                throw new ExtraParameterException(isOption(t) ? "Unknown option " + t
                        + (command == null ? "" : " for " + command) : "Unexpected argument " + t);
            }
            String value = "";
            if (i + 1 < tokens.size() && !isOption(tokens.get(i + 1))) {
                value = ArgumentTokenizer.tokenize(tokens.get(++i), true, true).get(0);
            } else if (p.getValidator() == BooleanValidator.class) {
                value = "true";
            }
            given.put(name, toCase(value, p));
        }

        if (validate && !help && model4cmd != null) {
            for (Map.Entry<String, String> e : given.entrySet()) {
                StandardParameter p = model4cmd.get(e.getKey());
                AbstractValidatorService<?> v;
                try {
                    v = p.getValidator().getConstructor().newInstance();
                } catch (ReflectiveOperationException | RuntimeException ex) {
                    throw new CommandOptionsClassException("Cannot create the validator of " + e.getKey(), ex);
                }
                v.setupValidator(p.isNullable(), p.getAllowed(), p.getDateFormat(), e.getKey(), ctx);
                v.validate(e.getValue());
            }
            for (Map.Entry<String, StandardParameter> e : model4cmd.entrySet()) {
                if (e.getValue().isRequired() && !given.containsKey(e.getKey())) {
                    throw new MissingRequiredParameterException("Option -" + e.getKey() + " is required for " + command);
                }
            }
        }

        Map<String, String> set = new LinkedHashMap<>();
        set.put(CommandParserConstants.BASE_COMMAND, base);
        if (command != null) {
            set.put(CommandParserConstants.COMMAND, command);
        }
        set.put(CommandParserConstants.HELP, String.valueOf(help));
        if (model4cmd != null) {
            for (Map.Entry<String, StandardParameter> e : model4cmd.entrySet()) {
                if (e.getValue().getDefaultValue() != null) {
                    set.put(e.getKey(), toCase(e.getValue().getDefaultValue(), e.getValue()));
                }
            }
        }
        set.putAll(given);
        ctx.getParameterInstance().setParameters(setName, set);
    }

    private static boolean isOption(String token) {
        return token.length() > 1 && token.charAt(0) == '-';
    }

    private static String toCase(String value, StandardParameter p) {
        switch (p.getCase()) {
        case UPPER:
            return value.toUpperCase();
        case LOWER:
            return value.toLowerCase();
        default:
            return value;
        }
    }
}
