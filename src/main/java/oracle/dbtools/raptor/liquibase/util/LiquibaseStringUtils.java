package oracle.dbtools.raptor.liquibase.util;

import java.io.IOException;
import java.io.Reader;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * String helpers for changelog text, script output and CLOBs.
 */
public class LiquibaseStringUtils {

	public static String trim(String s) {
		return s == null ? null : s.trim();
	}

	/**
	 * The whole CLOB as text; null for a null CLOB.
	 */
	public static String clobToString(Clob clob) throws SQLException, IOException {
		if (clob == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		try (Reader r = clob.getCharacterStream()) {
			char[] buf = new char[LiquibaseFileUtils.DEFAULT_BUFFER_SIZE];
			int n;
			while ((n = r.read(buf)) != -1) {
				sb.append(buf, 0, n);
			}
		}
		return sb.toString();
	}

	public static String stripCR(String s) {
		return s == null ? null : s.replace("\r", "");
	}

	/**
	 * Cuts the text into pieces of at most 8000 characters, in order, each in Base64 of the platform charset: at most
	 * 24000 bytes, so at most 32000 Base64 characters. No piece ends inside a surrogate pair, so each decodes to
	 * whole characters on its own. None for null or empty text.
	 */
	public static List<String> base64Chunks(String s) {
		List<String> parts = new ArrayList<>();
		for (int i = 0, end; s != null && i < s.length(); i = end) {
			end = Math.min(s.length(), i + 8000);
			if (end < s.length() && Character.isHighSurrogate(s.charAt(end - 1))) {
				end--;
			}
			parts.add(Base64.getEncoder().encodeToString(s.substring(i, end).getBytes()));
		}
		return parts;
	}

	/**
	 * Replaces every occurrence of the placeholder key; a null value removes it.
	 */
	public static String replaceVal(String key, String value, String text) {
		return text.replace(key, value == null ? "" : value);
	}
}
