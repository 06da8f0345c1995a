package oracle.dbtools.raptor.newscriptrunner;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages of the script runner (connect prompts). A missing key comes back as !key!.
 */
public class ScriptRunnerDbArb {
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(ScriptRunnerDbArb.class.getName());

    private ScriptRunnerDbArb() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
