/*
 * Gives static access to one shared MessagesBase instance built over a resource bundle named after
 * this class and loaded with this class's loader. Each public static method forwards a key to the
 * matching instance method, so callers never create or hold the instance. The string constants are
 * the keys passed to these lookups.
 */
package oracle.dbtools.extension.apex.help;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class ApexMessages extends MessagesBase {
	/**
	 * Lookup keys; each value is the bundle key written out exactly, so renaming a constant is
	 * safe but changing its value changes which entry is read.
	 */
	public static final String SQLclVersion_VERSION = "SQLclVersion.VERSION";
	public static final String ApexImportFinalPanel_14 = "ApexImportFinalPanel.14";
	public static final String ApexImportFinalPanel_13 = "ApexImportFinalPanel.13";
	public static final String ApexImporter_0 = "ApexImporter.0";
	public static final String NOT_CONNECTED = "NOT_CONNECTED";
	public static final String ApexDropAction_5 = "ApexDropAction.5";
	public static final String EXT_DESC = "EXT_DESC";
	public static final String PublishQueryToApexApplication_27 = "PublishQueryToApexApplication.27";
	public static final String PublishQueryToApexApplication_26 = "PublishQueryToApexApplication.26";
	public static final String LB_APEX_OLD_USAGE = "LB_APEX_OLD_USAGE";
	public static final String NOT_INSTALLED = "NOT_INSTALLED";
	public static final String PublishQueryToApexApplication_28 = "PublishQueryToApexApplication.28";
	public static final String FAILED_REQUEST = "FAILED_REQUEST";
	public static final String ApexImportFinalPanel_3 = "ApexImportFinalPanel.3";
	public static final String ApexDropAction_13 = "ApexDropAction.13";
	public static final String ApexDropAction_12 = "ApexDropAction.12";
	public static final String APEX = "APEX";
	public static final String ApexDropAction_16 = "ApexDropAction.16";
	public static final String HELP_ERROR = "HELP_ERROR";
	public static final String PublishQueryToApexApplication_25 = "PublishQueryToApexApplication.25";
	public static final String LB_APEX_NEW_USAGE = "LB_APEX_NEW_USAGE";
	public static final String PublishQueryToApexApplication_24 = "PublishQueryToApexApplication.24";
	
    /**
     * Static fields initialize in textual order, and this one is computed by a method call, so it
     * must stay above INSTANCE; if INSTANCE came first, the constructor would receive null here.
     */
    private static final String BUNDLE_NAME = ApexMessages.class.getName();
    /**
     * Created eagerly when the class loads, so every static method below can use it without a null
     * check or lock.
     */
    private static final ApexMessages INSTANCE = new ApexMessages();

    /**
     * Private so the single INSTANCE is the only object over this bundle.
     */
    private ApexMessages() {
        super(BUNDLE_NAME, ApexMessages.class.getClassLoader());
    }

    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    /** 
	 * Get an internationalized string
	 * 
	 * @param   key             The key for the string
	 * @return  String          Internationalized string
	 */	
	public static String get( String key )
	{
		// Same result as getString; both names are kept so either call style reaches the same
		// lookup.
		return getString(key);
	}


    public static Image getImage(String key) {
        return INSTANCE.getImageImpl(key);
    }

    /**
     * The varargs arguments are passed through unchanged as an Object array to formatImpl.
     */
    public static String format(String key, Object... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }

    public static Icon getIcon(String key) {
        return INSTANCE.getIconImpl(key);
    }

    public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }
}
