package oracle.dbtools.extension.apex.utility;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cuts one export script into a file per component. A component starts at its
 * "prompt --<path>" line and runs to the next one; the lines before the first component go to
 * the install script, which then runs every piece in order with @@. For f100.sql the pieces are
 * f100/application/pages/page_00001.sql and so on, and the install script is f100/install.sql.
 */
public class APEXExportSplitter {
	private static final String MARKER = "prompt --";

	private String _cwd;
	private boolean _flat;
	private boolean _noCheckSum;
	private boolean _debug;
	private boolean _update;

	/**
	 * flat puts every piece in the one directory (the path's slashes become underscores). With
	 * update, a piece whose file already holds the same text is left alone, unless noCheckSum
	 * asks to write every piece.
	 */
	public void setOptions(String cwd, boolean flat, boolean noCheckSum, boolean debug, boolean update) {
		_cwd = cwd;
		_flat = flat;
		_noCheckSum = noCheckSum;
		_debug = debug;
		_update = update;
	}

	/**
	 * Splits the export file into pieces beside it; a relative name is taken under the working
	 * directory.
	 */
	public void processFile(String fileName) throws IOException {
		Path file = Paths.get(_cwd).resolve(fileName);
		Map<String, String> pieces = split(file.getFileName().toString(), Files.readString(file, StandardCharsets.UTF_8));
		for (Map.Entry<String, String> piece : pieces.entrySet()) {
			Path out = file.resolveSibling(piece.getKey());
			if (_update && !_noCheckSum && Files.exists(out)
					&& Files.readString(out, StandardCharsets.UTF_8).equals(piece.getValue())) {
				continue;
			}
			Files.createDirectories(out.getParent());
			Files.writeString(out, piece.getValue(), StandardCharsets.UTF_8);
			if (_debug) {
				System.out.println(" Wrote " + out);
			}
		}
	}

	/**
	 * The same cut in memory: piece path to text, in install order, the install script last.
	 */
	public LinkedHashMap<String, String> processFile2(String fileName, Clob clob) throws SQLException, IOException {
		return split(fileName, clob.getSubString(1, (int) clob.length()));
	}

	private LinkedHashMap<String, String> split(String fileName, String text) {
		String base = fileName.replaceFirst("\\.sql$", "") + "/";
		LinkedHashMap<String, StringBuilder> parts = new LinkedHashMap<>();
		StringBuilder install = new StringBuilder();
		StringBuilder piece = install;
		for (String line : text.split("(?<=\n)")) {
			if (line.startsWith(MARKER)) {
				String path = line.substring(MARKER.length()).trim();
				String name = (_flat ? path.replace('/', '_') : path) + ".sql";
				piece = parts.get(base + name);
				if (piece == null) {
					parts.put(base + name, piece = new StringBuilder());
					install.append("@@").append(name).append('\n');
				}
			}
			piece.append(line);
		}
		LinkedHashMap<String, String> pieces = new LinkedHashMap<>();
		parts.forEach((name, part) -> pieces.put(name, part.toString()));
		pieces.put(base + "install.sql", install.toString());
		return pieces;
	}
}
