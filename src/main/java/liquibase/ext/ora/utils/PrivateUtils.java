package liquibase.ext.ora.utils;

import java.io.IOException;
import java.sql.Clob;
import java.sql.SQLException;

import oracle.dbtools.raptor.liquibase.util.LiquibaseStringUtils;

/**
 * The string helpers of the extension; they are those of LiquibaseStringUtils, plus ltrim.
 */
public class PrivateUtils {

    public static String clobToString(Clob clob) throws SQLException, IOException {
        return LiquibaseStringUtils.clobToString(clob);
    }

    /**
     * Replaces every occurrence of key; a null value removes it.
     */
    public static String replaceVal(String key, String value, String text) {
        return LiquibaseStringUtils.replaceVal(key, value, text);
    }

    public static String trim(String text) {
        return LiquibaseStringUtils.trim(text);
    }

    /**
     * Removes leading white space only; null stays null.
     */
    public static String ltrim(String text) {
        return text == null ? null : text.replaceFirst("^\\s+", "");
    }
}
