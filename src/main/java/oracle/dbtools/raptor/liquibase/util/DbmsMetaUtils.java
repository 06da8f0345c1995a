package oracle.dbtools.raptor.liquibase.util;

import java.sql.Connection;
import java.sql.SQLException;

import liquibase.exception.DatabaseException;
import liquibase.ext.ora.generator.Generator;

import oracle.dbtools.raptor.scriptrunner.commands.liquibase.ProcessFailedException;

/**
 * Object metadata read through DBMS_METADATA and the capture package.
 */
public class DbmsMetaUtils {

    /**
     * The SXML of an SXML type, otherwise the DDL; null when the object is not there.
     */
    public static String getObjectFromDb(Connection conn, String type, String name) throws DatabaseException {
        try {
            return new Generator(conn, null).getObjectFromDb(type, name);
        } catch (ProcessFailedException e) {
            throw new DatabaseException(e.getOriginalException());
        }
    }

    public static boolean isSxmlType(String type) {
        return Generator.isSxmlType(type);
    }

    /**
     * Needs the capture package, so it is called between the creation and the drop of the
     * capture objects.
     */
    public static String getDdlFromSxml(Connection conn, String sxml, String type) throws SQLException {
        try {
            return new Generator(conn, null).getDdlFromSXML(sxml, type);
        } catch (ProcessFailedException e) {
            throw new SQLException(e.getOriginalException());
        }
    }
}
