package oracle.dbtools.raptor.scriptrunner.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

class TreeCommandTest {

    private static String run(String line) throws Exception {
        ScriptRunnerContext ctx = new ScriptRunnerContext();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ctx.setOutputStream(out);
        ISQLCommand cmd = new ISQLCommand() {
            public String getSql() {
                return line;
            }

            public String getLoweredTrimmedSQL() {
                return line.trim().toLowerCase();
            }
        };
        assertTrue(new TreeCommand().handleEvent(null, ctx, cmd));
        return out.toString("UTF-8");
    }

    @Test
    void treeRunsUnconnectedAndHelpShowsItsOptions() throws Exception {
        assertTrue(run("tre -c -f not-there.sql").startsWith("tree command executed"));
        String help = run("tree -help");
        assertTrue(help.contains("-charlie (-c)  default: false") && help.contains("Walks a SQL script"), help);
        assertEquals(help, new TreeCommand().getHelp());
    }
}
