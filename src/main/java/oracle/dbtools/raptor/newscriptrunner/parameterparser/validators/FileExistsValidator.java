/*
 * Resolves the path and returns the File only when something exists there.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.validators;

import java.io.File;

import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ParameterFailedValidationException;

/**
 * A file that exists, relative to the current directory.
 */
public class FileExistsValidator extends AbstractValidatorService<File> {
    @Override
    public File getCleanParm(String value) throws ParameterFailedValidationException {
        // With a context the raw, untrimmed value goes through prependCD; without one the trimmed
        // value is used as given.
        File f = new File(ctx == null ? value.trim() : ctx.prependCD(value));
        if (!f.exists()) {
            throw fail(value, "the file does not exist");
        }
        return f;
    }
}
