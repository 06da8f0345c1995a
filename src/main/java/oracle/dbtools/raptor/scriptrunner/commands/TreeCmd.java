/*
 * Walks a SQL script and writes an indented tree of the scripts its @ lines start, recursing into
 * each. process resolves the starting name and begins at a two-space indent; processFile collects
 * the called names and draws one branch per entry, picking the connector by whether the entry is
 * last. haveSubScripts decides whether to descend. handleEvent returns false, so this listener
 * claims no command line; help text comes from TreeOptions.
 */
package oracle.dbtools.raptor.scriptrunner.commands;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.Help.CommandHelp;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.CommandHelpClassException;

public class TreeCmd extends CommandListener implements IHelp {
	private CommandHelp help;


	private static final String NAME = "treeDemo";
	private static final String DESC = "TreeDemo: Lists all sqlfiles called from a script";

	public TreeCmd() {
	}

	@Override
	public String getCommand() {
		return "tree";
	}

	@Override
	public String getHelp() {
		try {
			ScriptRunnerContext theCtx = new ScriptRunnerContext();
			help=new CommandHelp(theCtx,TreeOptions.class);
			return help.getCommandHelp();
		} catch (CommandHelpClassException e) {
			 // On a help-class failure the fallback text comes from the datapump help messages
			 // bundle.
			 return oracle.dbtools.datapump.help.Messages.getString("HELP_ERROR");
		}
	}

	@Override
	public boolean isSqlPlus() {
		return false;
	}

	@Override
	public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		return false;
	}

	private void process(ScriptRunnerContext ctx, String filename2process) {

		String filename = ctx.prependCD(filename2process);

		Path p = Paths.get(filename);

		if (p.toAbsolutePath().toFile().exists()) {
			try {
				processFile(ctx, p, "  ");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Each line starting with @ after leading whitespace becomes one tree entry, the first word
	 * after its @ signs. Its path is resolved through prependCD and the walk recurses into it.
	 */
	private void processFile(ScriptRunnerContext ctx, Path parentPath, String prefix) throws IOException {
		// Lines split on \n alone still end in \r on Windows files, but trim removes it before the
		// name is taken; "  @@sub/b.sql arg" gives sub/b.sql.
		String content = Files.readString(parentPath.toAbsolutePath());
		String[] lines = content.split("\n");
		ArrayList<String> files = new ArrayList<String>();

		for (String line : lines) {
			if (line.trim().startsWith("@")) {
				files.add(line.replace("@", "").trim().split("\\s+")[0]);
			}
		}
		String[] fileList = files.toArray(new String[0]);
		for (int index = 0; index < fileList.length; index++) {
			String filename = fileList[index];

			filename = ctx.prependCD(filename);

			Path localpath = Paths.get(filename);
			// The last entry gets a corner and its children a plain four-space indent; the others
			// get a tee and their children a vertical bar, so the line runs on down to the next
			// sibling.
			if (index == fileList.length - 1) {
				ctx.write(prefix + "└── " + localpath + "\n");
				if (haveSubScripts(localpath)) {
					processFile(ctx, localpath, prefix + "    ");
				}
			} else {
				ctx.write(prefix + "├── " + localpath + "\n");
				if (haveSubScripts(localpath)) {
					processFile(ctx, localpath, prefix + "\u2502\u00a0\u00a0 ");
				}
			}
		}

	}

	private boolean haveSubScripts(Path p) throws IOException {
		if (p.toAbsolutePath().toFile().exists()) {
			String content = Files.readString(p);
			// Because @* may match nothing, find succeeds at the start of any content, so every
			// existing file counts as having subscripts and is read again by processFile.
			Matcher matcher = Pattern.compile("^\\s*@*", Pattern.CASE_INSENSITIVE).matcher(content);
			while (matcher.find()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		
	}

	@Override
	public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		
	}

}
