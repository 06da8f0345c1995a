package oracle.dbtools.raptor.newscriptrunner.parameterparser.validators;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ParameterFailedValidationException;

/**
 * Checks an option value and turns it into its type T. Subclasses need a public no-argument
 * constructor; setupValidator gives them the option's rules.
 */
public abstract class AbstractValidatorService<T> {
    protected boolean nullable = true;
    protected List<String> allowed;
    protected String dateFormat;
    protected String paramName;
    protected ScriptRunnerContext ctx;

    public AbstractValidatorService() {
    }

    /**
     * Takes the rules of one option: whether it may be empty, the allowed values (separated by
     * commas, null for any), the date pattern, the option name (for messages) and the context
     * (for the current directory).
     */
    public void setupValidator(boolean nullable, String allowed, String dateFormat, String paramName,
            ScriptRunnerContext ctx) {
        this.nullable = nullable;
        this.allowed = allowed == null ? null : Arrays.asList(allowed.split(","));
        this.dateFormat = dateFormat;
        this.paramName = paramName;
        this.ctx = ctx;
    }

    /**
     * An empty value passes only when the option is nullable; any other value must convert.
     */
    public void validate(String value) throws ParameterFailedValidationException {
        if (value == null || value.trim().isEmpty()) {
            if (!nullable) {
                throw fail(value, "a value is required");
            }
            return;
        }
        getCleanParm(value);
    }

    /** The value converted to T; throws when it is not valid. */
    public abstract T getCleanParm(String value) throws ParameterFailedValidationException;

    /** Splits a comma-separated value and converts each trimmed element. */
    public List<T> StringToTypeList(String value) throws ParameterFailedValidationException {
        List<T> list = new ArrayList<>();
        for (String s : value.split(",")) {
            list.add(getCleanParm(s.trim()));
        }
        return list;
    }

    /** Rejects a value outside the allowed values, when there are any. */
    protected void checkAllowed(String value) throws ParameterFailedValidationException {
        if (allowed != null && !allowed.contains(value)) {
            throw fail(value, "allowed values are " + String.join(",", allowed));
        }
    }

    protected ParameterFailedValidationException fail(String value, String why) {
        return new ParameterFailedValidationException(
                "Invalid value \"" + (value == null ? "" : value) + "\" for " + paramName + ": " + why);
    }
}
