package liquibase.ext.ora.utils;

/**
 * The timer of the lb command, writing its lines to the context of LbUtils.
 */
public class StopWatch extends oracle.dbtools.raptor.liquibase.util.StopWatch {

    public StopWatch(String action) {
        super(action, null);
    }

    public void split(String tag) {
        split(tag, null);
    }

    public void end() {
        end(null);
    }
}
