/*
 * Holds keys for a second resource bundle, named after this class, and reaches it through one
 * eagerly created MessagesBase instance. Every public static method forwards its key to the
 * matching method on that instance and returns its result. The class works just like ApexMessages
 * but reads its own bundle, so the two never share entries. Callers use only the static methods
 * and the key constants.
 */
package oracle.dbtools.extension.apex.help;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class Help extends MessagesBase {
	/**
	 * Each constant's value equals its own name, so the bundle must contain an entry spelled
	 * exactly the same for each key that is looked up.
	 */
	public static final String CHANGESBY_P = "CHANGESBY_P";
	public static final String WORKSPACEID_P = "WORKSPACEID_P";
	public static final String NOCHECKSUM_P = "NOCHECKSUM_P";
	public static final String EXPORT = "EXPORT";
	public static final String CHANGESSINCE_P = "CHANGESSINCE_P";
	public static final String INSTANCE_P = "INSTANCE_P";
	public static final String EXPPUBREPORTS_P = "EXPPUBREPORTS_P";
	public static final String EXPFILES_P = "EXPFILES_P";
	public static final String EXPWORKSPACE_P = "EXPWORKSPACE_P";
	public static final String DEPLOYMENTSYSTEM_P = "DEPLOYMENTSYSTEM_P";
	public static final String APPLICATIONID_P = "APPLICATIONID_P";
	public static final String EXPCOMPONENTS_P = "EXPCOMPONENTS_P";
	public static final String EXPFEEDBACKSINCE_P = "EXPFEEDBACKSINCE_P";
	public static final String EXPSUPPORTINGOBJECTS_P = "EXPSUPPORTINGOBJECTS_P";
	public static final String EXPTEAMDEVDATA_P = "EXPTEAMDEVDATA_P";
	public static final String EXPCOMMENTS_P = "EXPCOMMENTS_P";
	public static final String EXPTRANSLATIONS_P = "EXPTRANSLATIONS_P";
	public static final String DIR_P = "DIR_P";
	public static final String EXPFEEDBACK_P = "EXPFEEDBACK_P";
	public static final String EXPMINIMAL_P = "EXPMINIMAL_P";
	public static final String LOG = "LOG";
	public static final String EXPTYPE_P = "EXPTYPE_P";
	public static final String DEBUG_P = "DEBUG_P";
	public static final String EXPSAVEDREPORTS_P = "EXPSAVEDREPORTS_P";
	public static final String SPLIT_P = "SPLIT_P";
	public static final String LIST_P = "LIST_P";
	public static final String SKIPEXPORTDATE_P = "SKIPEXPORTDATE_P";
	public static final String EXPIRNOTIF_P = "EXPIRNOTIF_P";
	public static final String EXPNOSUBSCRIPTIONS_P = "EXPNOSUBSCRIPTIONS_P";
	public static final String VERSION = "VERSION";
	public static final String EXPORIGINALIDS_P = "EXPORIGINALIDS_P";
	public static final String EXPACLASSIGNMENTS_P = "EXPACLASSIGNMENTS_P";
	public static final String LIST = "LIST";
	/**
	 * Must be declared before INSTANCE: it is not a compile-time constant, so it is null until
	 * this initializer runs, and the constructor on the next line reads it.
	 */
	private static final String BUNDLE_NAME = Help.class.getName();
    /**
     * Built once during class initialization; all static accessors share it.
     */
    private static final Help INSTANCE = new Help();

	/**
	 * Private so the only instance is INSTANCE, and it is tied to this class's loader for finding
	 * the bundle.
	 */
	private Help() {
		super(BUNDLE_NAME, Help.class.getClassLoader());
	}
	

	 /**
	  * Returns the bundle held by the shared instance, for callers that need raw access instead of
	  * single-key lookups.
	  */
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
			// Alias for getString that returns the same value for the same key.
			return getString(key);
		}


	 public static Image getImage(String key) {
		 return INSTANCE.getImageImpl(key);
	 }

	 /**
	  * Arguments are forwarded as they are given; how they fill the pattern is left to formatImpl.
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
