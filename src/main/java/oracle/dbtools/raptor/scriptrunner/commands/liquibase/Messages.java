package oracle.dbtools.raptor.scriptrunner.commands.liquibase;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Message lookup for the lb command; the bundle is Messages.properties beside this class. A
 * missing key comes back as !key!.
 */
public class Messages extends MessagesBase {
    private static final String BUNDLE_NAME = Messages.class.getName();
    private static final Messages INSTANCE = new Messages();

    private Messages() {
        super(BUNDLE_NAME, Messages.class.getClassLoader());
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    public static String format(String key, Object... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }
}
