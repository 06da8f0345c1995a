/*
 * Looks up localized text in the commands bundle by key. When a current script context exists, the
 * context's connection is passed to the inherited lookup; otherwise the bundle loaded for the
 * default locale at class load is read. A lookup that throws MissingResourceException returns the
 * key wrapped in exclamation marks, e.g. "!HELP!" for HELP.
 */
package oracle.dbtools.raptor.scriptrunner.commands;

import java.sql.Connection;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.utils.NLSMessages;

public class Messages extends NLSMessages {
    private static final String BUNDLE_NAME = "oracle.dbtools.raptor.scriptrunner.commands.Messages"; //$NON-NLS-1$
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }


    public static String getString(String key) {
        try {
            if (ScriptRunnerContext.getCurrentContext()!=null) {
                Connection conn = ScriptRunnerContext.getCurrentContext().getCurrentConnection();
                return getString(BUNDLE_NAME,key,conn);
            }
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }


}
