package oracle.dbtools.raptor.newscriptrunner;

/**
 * Fills in the user, password or database missing from a connect command, usually by prompting.
 * Returns null to cancel the connect.
 */
public interface IGetPromptedConnectFieldsProvider {
    ConnectionDetails get3Fields(ScriptRunnerContext ctx, ConnectionDetails in, boolean retry);
}
