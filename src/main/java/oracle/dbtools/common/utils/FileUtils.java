package oracle.dbtools.common.utils;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * File helpers tied to the session.
 */
public class FileUtils {
    private FileUtils() {
    }

    /**
     * The session's current directory, absolute and without a trailing separator.
     */
    public static String getCWD(ScriptRunnerContext ctx) {
        return ctx.getCWD();
    }
}
