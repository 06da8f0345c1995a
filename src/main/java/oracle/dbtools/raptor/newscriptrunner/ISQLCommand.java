package oracle.dbtools.raptor.newscriptrunner;

/**
 * One command line as typed.
 */
public interface ISQLCommand {
    String getSql();

    String getLoweredTrimmedSQL();
}
