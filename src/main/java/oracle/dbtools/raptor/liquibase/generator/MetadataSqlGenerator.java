/*
 * Four static pass-throughs sharing no state: each casts the database and returns the Sql array
 * that OracleDatabaseV2 builds, create or drop, for an SXML or a PL/SQL statement.
 */
package oracle.dbtools.raptor.liquibase.generator;

import liquibase.database.Database;
import liquibase.database.ext.OracleDatabaseV2;
import liquibase.ext.ora.statement.AbstractCommonPlSqlStatement;
import liquibase.ext.ora.statement.AbstractCommonSxmlStatement;
import liquibase.sql.Sql;

import oracle.dbtools.raptor.scriptrunner.commands.liquibase.ProcessFailedException;

/**
 * The SQL of the extension statements, made by the OracleDatabaseV2 they run on. A database of
 * another class fails with ClassCastException, which the generators log.
 */
public class MetadataSqlGenerator {

    public static Sql[] getCreateSqlSxml(AbstractCommonSxmlStatement statement, Database database) throws ProcessFailedException {
        // Casting null succeeds in Java, so a null database fails here with NullPointerException
        // on the call rather than ClassCastException.
        return ((OracleDatabaseV2) database).getCreateSqlSxml(statement);
    }

    public static Sql[] getDropSqlSxml(AbstractCommonSxmlStatement statement, Database database) throws ProcessFailedException {
        return ((OracleDatabaseV2) database).getDropSqlSxml(statement);
    }

    /**
     * Unlike the other three, this declares no ProcessFailedException, so callers of the PL/SQL
     * create need no catch for it.
     */
    public static Sql[] getCreateSqlPlSql(AbstractCommonPlSqlStatement statement, Database database) {
        return ((OracleDatabaseV2) database).getCreateSqlPlSql(statement);
    }

    public static Sql[] getDropSqlPlSql(AbstractCommonPlSqlStatement statement, Database database) throws ProcessFailedException {
        return ((OracleDatabaseV2) database).getDropSqlPlSql(statement);
    }
}
