package oracle.dbtools.raptor.newscriptrunner.parameterparser.validators;

/**
 * A date, one space, then a 24-hour time with seconds (yyyy-MM-dd HH:mm:ss unless the option sets
 * another format).
 */
public class DateTimeValidator extends DateValidator {
    @Override
    protected String defaultFormat() {
        return "yyyy-MM-dd HH:mm:ss";
    }
}
