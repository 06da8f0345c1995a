package oracle.dbtools.raptor.newscriptrunner.parameterparser.Help;

import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.TreeSet;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.CommandParserConstants;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.CommandHelpClassException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parameter.StandardParameter;

/**
 * Help text built from an option model and its help bundle. The parsed parameter set is read when
 * the text is asked for: with a command in it, the text describes that command and its options;
 * otherwise it lists all commands. Bundle keys are the long name in upper case with '-' as '_'
 * (UPDATE_SQL), and the same plus _P for an option (CHANGELOG_FILE_P); without a bundle or key the
 * text is made from the model alone.
 */
public class CommandHelp {
    private static final String LF = System.lineSeparator();
    private final ScriptRunnerContext ctx;
    private final Class<? extends AbstractCommandConstants> options;

    public CommandHelp(ScriptRunnerContext ctx, Class<? extends AbstractCommandConstants> options) {
        this.ctx = ctx;
        this.options = options;
    }

    public String getCommandHelp() throws CommandHelpClassException {
        AbstractCommandConstants model;
        try {
            model = options.getConstructor().newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new CommandHelpClassException("Cannot read the options of " + options.getName(), e);
        }
        ResourceBundle bundle = bundle(model.getHelpPropertiesFilename());
        if (bundle == null && model.getBackupHelpPropertiesFilename() != null) {
            bundle = bundle(model.getBackupHelpPropertiesFilename());
        }
        Map<String, Map<String, StandardParameter>> commands = model.getCommandModel();
        // a base word that is itself a command (tree) always gets the detailed help
        String base = model.getBaseCommandName().toLowerCase();
        boolean baseIsCommand = commands.containsKey(base);
        String command = ctx.getParameterInstance().getParameterAsString(model.getParameterSetName(),
                CommandParserConstants.COMMAND);
        if (command == null && baseIsCommand) {
            command = base;
        }
        String usage = baseIsCommand ? base : model.getBaseCommandShortName() + " <command>";
        StringBuilder sb = new StringBuilder();
        if (command == null || !commands.containsKey(command)) {
            sb.append(text(bundle, key(model.getBaseCommandName()), model.getBaseCommandName())).append(LF);
            sb.append("Usage: ").append(usage).append(" [options]").append(LF).append(LF);
            sb.append("Commands:").append(LF);
            for (String c : new TreeSet<>(commands.keySet())) {
                sb.append(String.format("  %-32s %s", c + aliases(model.getCommandAliases(), c, ""),
                        text(bundle, key(c), "")).stripTrailing()).append(LF);
            }
            sb.append(LF).append("Type ").append(model.getBaseCommandShortName())
                    .append(" <command> -help for the options of a command.").append(LF);
            return sb.toString();
        }
        sb.append(command).append(aliases(model.getCommandAliases(), command, "")).append(LF);
        String t = text(bundle, key(command), "");
        sb.append(t.isEmpty() ? "" : t + LF);
        sb.append("Usage: ").append(baseIsCommand ? usage : model.getBaseCommandShortName() + " " + command)
                .append(" [options]").append(LF);
        Map<String, StandardParameter> opts = new TreeMap<>(commands.get(command));
        if (!opts.isEmpty()) {
            sb.append(LF).append("Options:").append(LF);
        }
        for (Map.Entry<String, StandardParameter> e : opts.entrySet()) {
            StandardParameter p = e.getValue();
            sb.append("  -").append(e.getKey()).append(aliases(model.getParameterAliases(), e.getKey(), "-"));
            sb.append(p.isRequired() ? "  (required)" : "");
            sb.append(p.getDefaultValue() == null ? "" : "  default: " + p.getDefaultValue());
            sb.append(p.getAllowed() == null ? "" : "  values: " + p.getAllowed()).append(LF);
            t = text(bundle, key(e.getKey()) + "_P", "");
            if (!t.isEmpty()) {
                sb.append("      ").append(t).append(LF);
            }
        }
        return sb.toString();
    }

    private ResourceBundle bundle(String name) {
        try {
            return name == null ? null : ResourceBundle.getBundle(name, java.util.Locale.getDefault(),
                    options.getClassLoader());
        } catch (MissingResourceException e) {
            return null;
        }
    }

    private static String key(String name) {
        return name.toUpperCase().replace('-', '_');
    }

    private static String text(ResourceBundle bundle, String key, String fallback) {
        return bundle != null && bundle.containsKey(key) ? bundle.getString(key) : fallback;
    }

    /** The short names of a long name, sorted, as " (-a, -b)"; empty when there are none. */
    private static String aliases(Map<String, String> aliasMap, String longName, String prefix) {
        TreeSet<String> shorts = new TreeSet<>();
        for (Map.Entry<String, String> e : aliasMap.entrySet()) {
            if (e.getValue().equals(longName)) {
                shorts.add(prefix + e.getKey());
            }
        }
        return shorts.isEmpty() ? "" : " (" + String.join(", ", shorts) + ")";
    }
}
