package oracle.dbtools.raptor.newscriptrunner.commands;

/**
 * A command that works on a connection.
 */
public interface Connected {
    boolean needsConnection();
}
