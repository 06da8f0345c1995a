package oracle.dbtools.extension;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;

/**
 * An extension of the program, found through META-INF/services.
 */
public interface SQLCLService {
    Class<? extends CommandListener> getCommandListener();

    String getExtensionDescription();

    String getExtensionName();

    String getExtensionVersion();
}
