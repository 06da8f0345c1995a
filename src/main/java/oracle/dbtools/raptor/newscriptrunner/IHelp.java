package oracle.dbtools.raptor.newscriptrunner;

/**
 * A command that can describe itself to the help command.
 */
public interface IHelp {
    String getCommand();

    String getHelp();

    boolean isSqlPlus();
}
