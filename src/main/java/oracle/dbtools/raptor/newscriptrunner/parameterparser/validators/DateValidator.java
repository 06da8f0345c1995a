/*
 * Parses the trimmed value strictly with SimpleDateFormat, using the option's format or the
 * defaultFormat a subclass may override, and returns the Date.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.validators;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ParameterFailedValidationException;

/**
 * A date in exactly the option's date format (yyyy-MM-dd when none is set).
 */
public class DateValidator extends AbstractValidatorService<Date> {
    protected String defaultFormat() {
        return "yyyy-MM-dd";
    }

    @Override
    public Date getCleanParm(String value) throws ParameterFailedValidationException {
        String format = dateFormat == null ? defaultFormat() : dateFormat;
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // Non-lenient parsing rejects impossible fields, such as day 31 of a 30-day month, instead
        // of rolling them over.
        sdf.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        Date d = sdf.parse(value.trim(), pos);
        // parse stops at the first character it cannot use, so the index check rejects any text
        // left after a valid date.
        if (d == null || pos.getIndex() != value.trim().length()) {
            throw fail(value, "the date format is " + format);
        }
        return d;
    }
}
