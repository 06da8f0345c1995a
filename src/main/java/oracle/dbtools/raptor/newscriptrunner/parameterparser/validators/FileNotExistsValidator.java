package oracle.dbtools.raptor.newscriptrunner.parameterparser.validators;

import java.io.File;

import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ParameterFailedValidationException;

/**
 * A file that must not exist yet, relative to the current directory.
 */
public class FileNotExistsValidator extends AbstractValidatorService<File> {
    @Override
    public File getCleanParm(String value) throws ParameterFailedValidationException {
        File f = new File(ctx == null ? value.trim() : ctx.prependCD(value));
        if (f.exists()) {
            throw fail(value, "the file already exists");
        }
        return f;
    }
}
