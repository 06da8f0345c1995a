// Stand-in for Oracle Database, which cannot run here (see the README); not the vendor's code.
package oracle.jdbc;

import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * Stand-in for Oracle Database: the callable statement its connections hand out.
 */
public interface OracleCallableStatement extends CallableStatement {
    /**
     * The CLOB value of an OUT parameter, as {@link #getClob(int)}.
     */
    Clob getCLOB(int parameterIndex) throws SQLException;
}
