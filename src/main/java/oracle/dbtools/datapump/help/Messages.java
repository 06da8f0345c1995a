package oracle.dbtools.datapump.help;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Help messages shared by the commands. A missing key comes back as !key!.
 */
public class Messages {
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(Messages.class.getName());

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
