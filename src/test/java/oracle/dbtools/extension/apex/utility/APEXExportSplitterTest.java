/*
 * Checks how APEXExportSplitter cuts an export script into one piece per prompt --... component
 * plus an install script, first in memory and then on disk. The in-memory case reads the pieces
 * from the returned map; the disk case writes flat file names and checks when a piece that is
 * already there gets rewritten.
 */
package oracle.dbtools.extension.apex.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.sql.rowset.serial.SerialClob;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class APEXExportSplitterTest {
    /**
     * Two components, each opened by a prompt line; the two lines before the first prompt are the
     * header, which ends up in install.sql.
     */
    static final String EXPORT = "set define off\n--   Date and Time: now\nprompt --application/a\nbegin a; end;\n/\n"
            + "prompt --application/pages/p1\nbegin p; end;\n/\n";

    @Test
    void cutsAtEachComponentAndInstallsThemInOrder() throws Exception {
        APEXExportSplitter splitter = new APEXExportSplitter();
        splitter.setOptions("/", false, false, false, false);
        // The keys come back in the order the pieces are made, components in file order and
        // install.sql last; each piece runs from its prompt line up to the next prompt.
        Map<String, String> pieces = splitter.processFile2("f1.sql", new SerialClob(EXPORT.toCharArray()));
        assertEquals(List.of("f1/application/a.sql", "f1/application/pages/p1.sql", "f1/install.sql"),
                List.copyOf(pieces.keySet()));
        assertEquals("prompt --application/pages/p1\nbegin p; end;\n/\n", pieces.get("f1/application/pages/p1.sql"));
        // install.sql keeps the header and includes each piece with @@, relative to the f1 folder.
        assertEquals("set define off\n--   Date and Time: now\n@@application/a.sql\n@@application/pages/p1.sql\n",
                pieces.get("f1/install.sql"));
    }

    @Test
    void flatFilesAndUnchangedPiecesLeftAlone(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("f1.sql"), EXPORT);
        Files.createDirectories(dir.resolve("f1"));
        Files.writeString(dir.resolve("f1/application_a.sql"), "prompt --application/a\nbegin a; end;\n/\n");
        // The piece already on disk has the same text as the new one; its modification time is set
        // to zero so a rewrite would show.
        dir.resolve("f1/application_a.sql").toFile().setLastModified(0);
        APEXExportSplitter splitter = new APEXExportSplitter();
        splitter.setOptions(dir.toString(), true, false, false, true);
        splitter.processFile("f1.sql");
        assertEquals(0, dir.resolve("f1/application_a.sql").toFile().lastModified());
        // The path application/pages/p1 becomes the flat name application_pages_p1.sql.
        assertEquals("prompt --application/pages/p1\nbegin p; end;\n/\n",
                Files.readString(dir.resolve("f1/application_pages_p1.sql")));
        // Only the second boolean differs from the first run; with it true the unchanged piece is
        // written again and its time moves off zero.
        splitter.setOptions(dir.toString(), true, true, false, true);
        splitter.processFile("f1.sql");
        assertEquals(false, dir.resolve("f1/application_a.sql").toFile().lastModified() == 0);
    }
}
