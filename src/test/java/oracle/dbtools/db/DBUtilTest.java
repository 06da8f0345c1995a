/*
 * Runs DBUtil against an in-memory H2 database in Oracle mode to check how named binds are matched
 * and when a single-column query gives null.
 */
package oracle.dbtools.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class DBUtilTest {

    @Test
    void namedBindsAndNullResults() throws Exception {
        try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:dbutil;MODE=Oracle")) {
            DBUtil db = DBUtil.getInstance(conn);
            Map<String, String> binds = new HashMap<>();
            binds.put("NAME", "a");
            db.execute("create table t (name varchar2(10), note clob)", new HashMap<>());
            // The bind inside the quoted literal is not replaced, so the note column stores the
            // text :NAME itself.
            db.execute("insert into t values (:NAME, ':NAME')", binds);

            // A bind used twice takes the same value, and :OTHER inside the trailing comment needs
            // no entry in the map.
            assertEquals(":NAME", db.executeReturnOneCol(
                    "select note from t where name = :NAME and name = :NAME -- :OTHER", binds));
            binds.put("NAME", "b");
            assertNull(db.executeReturnOneCol("select note from t where name = :NAME", binds));
            // A query on a table that does not exist also comes back as null instead of throwing.
            assertNull(db.executeReturnOneCol("select note from missing"));
        }
    }
}
