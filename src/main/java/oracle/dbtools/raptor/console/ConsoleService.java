package oracle.dbtools.raptor.console;

/**
 * Reads lines typed at the terminal.
 */
public interface ConsoleService {
    /**
     * The line typed after the prompt, or null at end of input (Ctrl-D).
     */
    String readInput(String prompt);

    /**
     * As readInput(prompt), echoing each typed character as mask (for passwords).
     */
    String readInput(String prompt, Character mask);
}
