package oracle.dbtools.raptor.utils;

import java.awt.Image;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Base of the message classes with one instance behind static accessors. The bundle is loaded
 * on first use through the given class loader; a missing key comes back as !key!.
 */
public class MessagesBase {
    private final String bundleName;
    private final ClassLoader loader;
    private ResourceBundle bundle;

    protected MessagesBase(String bundleName, ClassLoader loader) {
        this.bundleName = bundleName;
        this.loader = loader;
    }

    protected synchronized ResourceBundle getResourceBundle() {
        if (bundle == null) {
            bundle = ResourceBundle.getBundle(bundleName, Locale.getDefault(), loader);
        }
        return bundle;
    }

    protected String getStringImpl(String key) {
        try {
            return getResourceBundle().getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }

    protected String formatImpl(String key, Object... args) {
        return MessageFormat.format(getStringImpl(key), args);
    }

    /**
     * The value parsed as an integer, or null when the key is missing or not a number.
     */
    protected Integer getIntegerImpl(String key) {
        try {
            return Integer.valueOf(getResourceBundle().getString(key).trim());
        } catch (MissingResourceException | NumberFormatException e) {
            return null;
        }
    }

    /**
     * The classpath image the key names, or null.
     */
    protected Icon getIconImpl(String key) {
        try {
            URL url = loader.getResource(getResourceBundle().getString(key));
            return url == null ? null : new ImageIcon(url);
        } catch (MissingResourceException e) {
            return null;
        }
    }

    protected Image getImageImpl(String key) {
        Icon icon = getIconImpl(key);
        return icon == null ? null : ((ImageIcon) icon).getImage();
    }
}
