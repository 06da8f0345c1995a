package oracle.dbtools.raptor.liquibase.generator;

import java.sql.Connection;

import liquibase.ext.ora.generator.Generator;

import oracle.dbtools.raptor.scriptrunner.commands.liquibase.ProcessFailedException;

/**
 * Creates and drops the capture table and package that generate-schema works with.
 */
public class SchemaGeneratorUtils {

    /**
     * The capture table is created anew; an existing capture package is kept.
     */
    public static void createCaptureObjects(Connection conn) throws ProcessFailedException {
        new Generator(conn, null).doSetup();
    }

    /**
     * Each drop is tried on its own, and failures are ignored.
     */
    public static void dropCaptureObjects(Connection conn) throws ProcessFailedException {
        new Generator(conn, null).Destroy();
    }
}
