/*
 * Exercises each validator directly, outside the parser. setup calls setupValidator with
 * nullability, allowed values and a format under the option name opt, then the tests check what
 * validate accepts and what getCleanParm converts a value into, while rejects asserts that each
 * bad input throws ParameterFailedValidationException. The file test points the context's current
 * directory at a temp folder so that relative names resolve there.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ParameterFailedValidationException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.AbstractValidatorService;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.BooleanValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.DateTimeValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.DateValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.FileExistsValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.FileNotExistsValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.PositiveIntegerValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.StringListValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.StringValidator;

class ValidatorsTest {
    private final ScriptRunnerContext ctx = new ScriptRunnerContext();

    /**
     * Returns the validator it was given with its concrete type, so callers can use type-specific
     * methods such as StringToTypeList.
     */
    private <V extends AbstractValidatorService<?>> V setup(V v, boolean nullable, String allowed, String format) {
        v.setupValidator(nullable, allowed, format, "opt", ctx);
        return v;
    }

    /**
     * Each value gets its own assertThrows with the value as the message, so a failure names the
     * input that slipped through.
     */
    private static void rejects(AbstractValidatorService<?> v, String... values) {
        for (String value : values) {
            assertThrows(ParameterFailedValidationException.class, () -> v.validate(value), value);
        }
    }

    @Test
    void booleanAndPositiveInteger() throws Exception {
        BooleanValidator b = setup(new BooleanValidator(), true, "true,false", null);
        // The check ignores case here: TRUE matches the allowed value true and converts to a
        // Boolean.
        assertEquals(true, b.getCleanParm("TRUE"));
        // Common truthy forms such as yes and 1 are not accepted.
        rejects(b, "yes", "1");
        PositiveIntegerValidator p = setup(new PositiveIntegerValidator(), false, null, null);
        assertEquals(7, p.getCleanParm("7"));
        // Zero fails the positive check, and the empty string fails because this validator does
        // not allow null.
        rejects(p, "0", "-2", "x", "");
    }

    @Test
    void stringsAndLists() throws Exception {
        StringValidator s = setup(new StringValidator(), false, "JSON,YAML", null);
        s.validate("JSON");
        // Allowed values compare with case, so json fails where JSON passed; a lone space is
        // refused as well.
        rejects(s, "json", "XML", " ");
        // With nullable set and no allowed list, the empty string passes.
        setup(new StringValidator(), true, null, null).validate("");
        StringListValidator l = setup(new StringListValidator(), false, "tables,views,check-sum", null);
        // The list is split on commas and each item trimmed, so "views, check-sum" gives two clean
        // items and the hyphen is kept.
        assertEquals(List.of("views", "check-sum"), l.StringToTypeList("views, check-sum"));
        // One item outside the allowed list, data, fails the whole list.
        rejects(l, "tables,data");
    }

    @Test
    void datesAreStrict() throws Exception {
        DateValidator d = setup(new DateValidator(), false, null, "yyyy-MM-dd");
        // 2024 is a leap year, so 29 February parses to the same Date a plain SimpleDateFormat
        // gives.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2024-02-29"), d.getCleanParm("2024-02-29"));
        // 2023 has no 29 February, so the date is refused rather than rolled into March; extra
        // time text and another layout are refused too.
        rejects(d, "2023-02-29", "2024-02-01 10:00:00", "01/02/2024");
        DateTimeValidator t = setup(new DateTimeValidator(), false, null, "yyyy-MM-dd HH:mm:ss");
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-01-31 23:59:58"),
                t.getCleanParm("2024-01-31 23:59:58"));
        // A date without its time fails the full pattern, and hour 24 is outside the HH range and
        // is not rolled over to the next day.
        rejects(t, "2024-01-31", "2024-01-31 24:00:00");
    }

    @Test
    void filesResolveAgainstTheCurrentDirectory(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("there.sql"), "x");
        // Must be set before validating, since relative names are resolved against this directory.
        ctx.setCWD(dir.toString());
        FileExistsValidator e = setup(new FileExistsValidator(), false, null, null);
        // The clean value is a File under the current directory, not a path relative to the JVM's
        // working directory.
        assertEquals(new File(dir.toFile(), "there.sql"), e.getCleanParm("there.sql"));
        rejects(e, "missing.sql");
        FileNotExistsValidator n = setup(new FileNotExistsValidator(), false, null, null);
        n.validate("missing.sql");
        // The file is refused under both its relative and its absolute name.
        rejects(n, "there.sql", dir.resolve("there.sql").toString());
    }
}
