/*
 * Drives CommandParser.loadParams against two option models, the test MiniOptions and TreeOptions,
 * and reads back the parameter set it stores in the context under the set name. Two helpers fix
 * the flags each model is parsed with, and the tests check aliases, case, defaults, thrown errors,
 * help handling, tokenizing and the text CommandHelp builds. Within one test the same context is
 * reused, so each parse replaces the set the previous one stored, and CommandHelp reads whatever
 * set is there when it is called.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.Help.AbstractCommandConstants;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.Help.CommandHelp;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.CommandOptionsClassException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ExtraParameterException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.InvalidCommandException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.MissingRequiredParameterException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ParameterFailedValidationException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parser.ArgumentTokenizer;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parser.CommandParser;
import oracle.dbtools.raptor.scriptrunner.commands.TreeOptions;

class CommandParserTest {
    /**
     * JUnit builds a new test instance for each test method by default, so every test starts with
     * an empty context and no parameter set.
     */
    private final ScriptRunnerContext ctx = new ScriptRunnerContext();

    private Map<String, Object> mini(String line) throws Exception {
        // For mini the word after the base command is taken as the sub-command, as the tests below
        // show; the set is then read back by the same name.
        CommandParser.loadParams("mini.parms", line, ctx, MiniOptions.class, true, false, true);
        return ctx.getParameterInstance().getParameters("mini.parms");
    }

    private Map<String, Object> tree(String line) throws Exception {
        // Parsed with different flags from mini, so the first word itself becomes the command, as
        // the tree tests show.
        CommandParser.loadParams(TreeOptions.CMD_PARMS, line, ctx, TreeOptions.class, false, true, true);
        return ctx.getParameterInstance().getParameters(TreeOptions.CMD_PARMS);
    }

    @Test
    void subCommandAndOptionAliasesCaseDefaultsAndBareBoolean() throws Exception {
        // Traced: R matches the alias r and becomes run, -n maps to name and the quotes come off
        // before upper-casing gives JO ANN, a double-dash --count is accepted, mode is not given
        // so its default a is upper-cased to A, and the bare -verbose is stored as "true"; every
        // value is kept as a string.
        assertEquals(Map.of("BASE_COMMAND", "mini", "COMMAND", "run", "HELP", "false", "name", "JO ANN",
                "mode", "A", "count", "3", "verbose", "true"), mini("mini R -n \"jo ann\" --count 3 -verbose"));
        // the set is replaced, so count and name do not survive
        assertEquals(Map.of("BASE_COMMAND", "mini", "COMMAND", "list", "HELP", "false"), mini("mini list"));
    }

    @Test
    void baseWordIsTheCommandForTree() throws Exception {
        // The short form tre is accepted and stored as the full name tree; the bare -c becomes
        // true, -b takes the word after it, delta is filled from its default and file, having no
        // default, is absent.
        Map<String, Object> set = tree("tre -c -b false");
        assertEquals("tree", set.get("COMMAND"));
        assertEquals(List.of("true", "false", "true"), List.of(set.get("charlie"), set.get("beta"), set.get("delta")));
        assertNull(set.get("file"));
    }

    @Test
    void errors() throws Exception {
        // nope is not a sub-command of the model, so the parse fails before any option is looked
        // at.
        assertThrows(InvalidCommandException.class, () -> mini("mini nope -n x"));
        // -colour is not in run's option map, so it counts as an extra parameter.
        assertThrows(ExtraParameterException.class, () -> mini("mini run -n x -colour red"));
        // tree takes no positional word, so stray is extra.
        assertThrows(ExtraParameterException.class, () -> tree("tree stray"));
        // name is marked required and only mode is given.
        assertThrows(MissingRequiredParameterException.class, () -> mini("mini run -m b"));
        // c is outside the allowed values A,B even after upper-casing.
        assertThrows(ParameterFailedValidationException.class, () -> mini("mini run -n x -m c"));
        // The quoted empty string reaches the validator as empty, and name does not allow null.
        assertThrows(ParameterFailedValidationException.class, () -> mini("mini run -n \"\""));
        // maybe is neither true nor false, so the boolean check rejects it.
        assertThrows(ParameterFailedValidationException.class, () -> tree("tree -b maybe"));
        // The abstract constants class itself is refused as an options class; the four-argument
        // overload uses default flags.
        assertThrows(CommandOptionsClassException.class, () -> CommandParser.loadParams("x", "x", ctx,
                AbstractCommandConstants.class));
        // a failed parse leaves no stale set behind
        assertEquals(Map.of(), ctx.getParameterInstance().getParameters("mini.parms"));
    }

    @Test
    void helpSkipsTheChecks() throws Exception {
        // With help asked, the invalid -m c and the missing required name raise nothing and HELP
        // is stored as "true".
        assertEquals("true", mini("mini run -help -m c").get("HELP"));
        assertEquals("run", mini("mini run -help").get("COMMAND"));
        // An unknown sub-command with --help gives a set with no COMMAND instead of an
        // InvalidCommandException.
        assertNull(mini("mini nope --help").get("COMMAND"));
        // For tree the bare word help counts as the help flag.
        assertEquals("true", tree("tree help").get("HELP"));
        // The four-argument overload gives the same result, and getParameterAsBoolean turns the
        // stored "true" into a boolean.
        CommandParser.loadParams(TreeOptions.CMD_PARMS, "tree help", ctx, TreeOptions.class);
        assertTrue(ctx.getParameterInstance().getParameterAsBoolean(TreeOptions.CMD_PARMS, "HELP"));
    }

    @Test
    void tokenizerKeepsQuotedSpacesAndDashes() {
        // Runs of spaces are collapsed; with these flags both quote kinds group words and the
        // quotes are kept along with the dashes.
        assertEquals(List.of("lb", "-x", "\"p q\"", "'r s'"), ArgumentTokenizer.tokenize(" lb -x \"p q\"  'r s'", false, true));
        // With the flags swapped, double quotes still group and are removed, but single quotes no
        // longer group, so 'r s' splits at its space.
        assertEquals(List.of("-x", "p q", "'r", "s'"), ArgumentTokenizer.tokenize("-x \"p q\" 'r s'", true, false));
    }

    @Test
    void helpIsOverviewOrDetailFromTheParsedSet() throws Exception {
        // Before any parse the context holds no set, so the help is the overview of sub-commands,
        // where list comes before run and run shows its alias in parentheses.
        CommandHelp help = new CommandHelp(ctx, MiniOptions.class);
        String overview = help.getCommandHelp();
        assertTrue(overview.indexOf("list") < overview.indexOf("run (r)"), overview);
        mini("mini r -help");
        // The same CommandHelp now finds a parsed set with HELP for run, so it gives the detailed
        // option list.
        String detail = help.getCommandHelp();
        // The default is shown as declared, lower-case a, not as the upper-cased value that gets
        // stored.
        assertTrue(detail.contains("-mode (-m)  default: a  values: A,B"), detail);
        assertTrue(detail.indexOf("-count") < detail.indexOf("-name (-n)  (required)"), detail);
        // tree's base word is its command: detailed help with the bundle text, with no parse at all
        String treeHelp = new CommandHelp(new ScriptRunnerContext(), TreeOptions.class).getCommandHelp();
        assertTrue(treeHelp.contains("Walks a SQL script") && treeHelp.contains("-file (-f)"), treeHelp);
    }
}
