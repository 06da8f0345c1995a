package oracle.dbtools.raptor.newscriptrunner.parameterparser.parameter;

import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.AbstractValidatorService;

/**
 * The definition of one option: its validator and rules. It holds no parsed value, so one
 * instance may serve many commands.
 */
public class StandardParameter {

    /** How the given value is stored: upper case, lower case or as typed. */
    public static enum CASE {
        UPPER, LOWER, PERSIST
    }

    private final Class<? extends AbstractValidatorService<?>> validator;
    private boolean required;
    private boolean nullable = true;
    private String defaultValue;
    private String allowed;
    private String dateFormat;
    private CASE paramCase = CASE.PERSIST;

    private StandardParameter(Class<? extends AbstractValidatorService<?>> validator) {
        this.validator = validator;
    }

    /**
     * Starts a definition checked by the given validator class, which is created through its
     * no-argument constructor.
     */
    public static Builder withValidator(Class<? extends AbstractValidatorService<?>> validator) {
        return new Builder(validator);
    }

    public Class<? extends AbstractValidatorService<?>> getValidator() {
        return validator;
    }

    public boolean isRequired() {
        return required;
    }

    /** False when the option, if given, must have a non-empty value. */
    public boolean isNullable() {
        return nullable;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    /** The allowed values as given, separated by commas, or null for any value. */
    public String getAllowed() {
        return allowed;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public CASE getCase() {
        return paramCase;
    }

    /**
     * Sets up a StandardParameter; the methods may be called in any order, and the last call of
     * one wins.
     */
    public static class Builder {
        private final StandardParameter p;

        private Builder(Class<? extends AbstractValidatorService<?>> validator) {
            p = new StandardParameter(validator);
        }

        /** Marks a named option (-name value), the only kind the parser knows. */
        public Builder isStandard() {
            return this;
        }

        public Builder isRequired(boolean required) {
            p.required = required;
            return this;
        }

        public Builder allowNull(boolean nullable) {
            p.nullable = nullable;
            return this;
        }

        public Builder defaultValue(String value) {
            p.defaultValue = value;
            return this;
        }

        public Builder allowedValues(String csv) {
            p.allowed = csv;
            return this;
        }

        public Builder paramCase(CASE c) {
            p.paramCase = c;
            return this;
        }

        /** A SimpleDateFormat pattern, for the date validators. */
        public Builder dateFormat(String format) {
            p.dateFormat = format;
            return this;
        }

        public StandardParameter build() {
            return p;
        }
    }
}
