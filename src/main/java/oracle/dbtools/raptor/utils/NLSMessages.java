package oracle.dbtools.raptor.utils;

import java.sql.Connection;
import java.util.ResourceBundle;

/**
 * Base of the message classes that look keys up for a session.
 */
public class NLSMessages {
    protected NLSMessages() {
    }

    /**
     * The key's text in the bundle, in the default locale. The connection is the session the
     * message is for; it may be null. A missing key throws MissingResourceException.
     */
    protected static String getString(String bundleName, String key, Connection conn) {
        return ResourceBundle.getBundle(bundleName).getString(key);
    }
}
