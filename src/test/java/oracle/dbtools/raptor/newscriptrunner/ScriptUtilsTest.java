/*
 * Checks how ScriptUtils splits a connect command into user, password, database and role, and how
 * it joins lines that end in a continuation dash.
 */
package oracle.dbtools.raptor.newscriptrunner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ScriptUtilsTest {

    @Test
    void parsesUserPasswordDatabaseAndRole() {
        ConnectionDetails cd = ScriptUtils.getConnectionDetails("connect scott/tiger@//host:1521/orcl as sysdba");
        assertEquals("scott", cd.getConnectName());
        assertEquals("tiger", cd.getConnectPassword());
        assertEquals("//host:1521/orcl", cd.getConnectDB());
        assertEquals("as sysdba", cd.getRole());
        // The slash and at offsets count from the start of the text after the connect word: in
        // scott/tiger@//host:1521/orcl the slash sits at 5 and the at sign at 11.
        assertEquals(5, cd.getSlash());
        assertEquals(11, cd.getAt());
    }

    @Test
    void quotedUserKeepsSlashAndBareSlashCounts() {
        ConnectionDetails cd = ScriptUtils.getConnectionDetails("connect \"my/user\"/");
        assertEquals("\"my/user\"", cd.getConnectName());
        assertEquals("", cd.getConnectPassword());
        // The quoted name "my/user" is 9 characters long with its quotes, so the slash inside it
        // is skipped and the separating slash is at 9; a slash with nothing after it gives an
        // empty password, while no slash at all gives null.
        assertEquals(9, cd.getSlash());
        assertEquals(-1, cd.getAt());
        assertNull(cd.getConnectDB());

        cd = ScriptUtils.getConnectionDetails("connect scott");
        assertEquals(-1, cd.getSlash());
        assertNull(cd.getConnectPassword());
    }

    @Test
    void helpAsksForUsage() {
        assertTrue(ScriptUtils.getConnectionDetails("connect -help").getCallUsage());
    }

    @Test
    void joinsContinuationLinesOnly() {
        // Only the trailing dash and its newline are dropped, leaving the space before the dash,
        // so the two lines meet as "-debug -changelog-file"; the dashes that start options stay.
        assertEquals("lb update -debug -changelog-file x.xml",
                ScriptUtils.checkforContinuationChars("lb update -debug -\n-changelog-file x.xml"));
    }
}
