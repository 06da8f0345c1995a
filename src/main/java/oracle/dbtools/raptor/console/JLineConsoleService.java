package oracle.dbtools.raptor.console;

import java.io.IOException;

import org.jline.reader.EndOfFileException;
import org.jline.reader.LineReader;
import org.jline.reader.LineReaderBuilder;
import org.jline.reader.UserInterruptException;
import org.jline.reader.impl.DefaultParser;
import org.jline.terminal.TerminalBuilder;

/**
 * The console on the system terminal, with line editing and history. Lines come back as typed:
 * no '!' history expansion and no backslash escapes, so SQL text passes unchanged.
 */
public class JLineConsoleService implements ConsoleService {
    private final LineReader reader;

    public JLineConsoleService() throws IOException {
        reader = LineReaderBuilder.builder()
                .terminal(TerminalBuilder.builder().system(true).build())
                .parser(new DefaultParser().escapeChars(new char[0]))
                .option(LineReader.Option.DISABLE_EVENT_EXPANSION, true)
                .build();
    }

    @Override
    public String readInput(String prompt) {
        return readInput(prompt, null);
    }

    /**
     * Ctrl-C drops the line being typed and gives an empty line.
     */
    @Override
    public String readInput(String prompt, Character mask) {
        try {
            return reader.readLine(prompt, mask);
        } catch (EndOfFileException e) {
            return null;
        } catch (UserInterruptException e) {
            return "";
        }
    }
}
