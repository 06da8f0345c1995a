package oracle.dbtools.raptor.newscriptrunner.parameterparser.interfaces;

import java.util.Map;

import oracle.dbtools.raptor.newscriptrunner.parameterparser.parameter.StandardParameter;

/**
 * The names and option model of a command.
 */
public interface ICommandSyntax {
    String getCommandLongName();

    String getCommandShortName();

    Map<String, Map<String, StandardParameter>> getCommandModel();
}
