/*
 * Supplies the lookup tables that turn a typed lb subcommand and its option words into long names
 * and StandardParameter validation rules. A subcommand word goes through legacyCommandMapping or
 * commandAliases to a long name, and that long name keys commandModel. The inner map it returns
 * goes from long option names to definitions, and option words reach those long names through
 * legacyParamMapping or parameterAliases. The instance getters return the same static maps, so
 * every LBOptions instance and every caller reads and writes one shared set of tables.
 * isChangeLogRequired is a separate static test on a long command name; it compares against string
 * constants only and reads none of the maps.
 */
package oracle.dbtools.raptor.scriptrunner.commands.liquibase;

import static java.util.Map.entry;

import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.raptor.newscriptrunner.parameterparser.Help.AbstractCommandConstants;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parameter.StandardParameter;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parameter.StandardParameter.CASE;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.BooleanValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.DateTimeValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.DateValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.FileExistsValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.PositiveIntegerValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.StringListValidator;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.StringValidator;

/**
 * Names, short aliases, liquibase.* property keys and validation rules for the lb / Liquibase
 * command, plus the tables that tie commands to their options. Every table is static and is filled
 * once during class initialization. Static initializers run top to bottom, so any field that is
 * not a compile-time constant must be declared above the table that uses it.
 */
public class LBOptions extends AbstractCommandConstants  {
    public static final String DEV_VER =
        "301";
    /**
     * Compile-time constant: any class that uses it gets the string "isSqlCl" copied in when it is
     * compiled, so a new value here reaches that class only after it is recompiled. The field name
     * and the value are spelled differently, so a search for uses should cover both the constant
     * and the literal.
     */
    public static final String IS_SCLCL =
        "isSqlCl";
    // the param set name, for changes to standard aliases, model,and commands
    public static final String LB_PARMS =
        "lb.parameters";
    /**
     * A parameter-set name beside LB_PARMS. Of the two, getParameterSetName in this class returns
     * LB_PARMS.
     */
    public static final String APEX_PARMS =
        "apex.parameters";
    // the command names
    public static final String COMMAND_LONGNAME =
        "Liquibase";
    /**
     * getBaseCommandShortName returns this and getBaseCommandName returns COMMAND_LONGNAME. "lb"
     * names the command as a whole. It is not a key of commandAliases, which holds only subcommand
     * aliases such as "up" for "update".
     */
    public static final String COMMAND_SHORTNAME =
        "lb";
    /**
     * Unlike the static final names above, this field and the next four are not final. They are
     * not compile-time constants, can be reassigned at run time, and every reader then sees the
     * new value.
     */
    public static String DEFAULT_SCREEN_OUTPUT_NAME =
        "screenoutput.log";
    /**
     * Like DEFAULT_SCREEN_OUTPUT_NAME, a bare file name with no directory part. Code that copied
     * the value into its own field or variable keeps the old string after a later reassignment;
     * only reads of this field see the new one.
     */
    public static String DEFAULT_LOG_NAME =
        "logoutput.log";
    /**
     * The value is a .txt name. It differs from DIFF_TXT only in Result versus Report.
     */
    public static String DIFF_XML =
        "diffResult.txt";
    /**
     * Its value, diffReport.txt, differs from DIFF_XML's diffResult.txt, so the two default names
     * never clash when both are used in one directory.
     */
    public static String DIFF_TXT =
        "diffReport.txt";
    /**
     * The only default name here that ends in .xml. As a non-final static it is read from the
     * field at run time on each use, and is not copied into callers at compile time as the static
     * final names are.
     */
    public static String DEFAULT_CONTROLLER_NAME =
        "controller.xml";

    /**
     * Each command pairs its long name with an _S short alias. The long name is what commandModel
     * and isChangeLogRequired expect.
     */
    public static final String CALCULATE_CHECKSUM =
        "calculate-checksum";
    /**
     * Short aliases mostly take the first two letters of the first word and then the first letter
     * of each later word. calculate-checksum gives ca + c = "cac", and mark-next-changeset-ran
     * gives ma + n + c + r = "mancr". The rollback family is the exception and starts with "rb".
     * commandAliases maps "cac" back to "calculate-checksum", whose option map has twelve entries;
     * changelog-file and changeset-identifier are both marked required there.
     */
    public static final String CALCULATE_CHECKSUM_S =
        "cac";
    /**
     * The four changelog-sync commands share one thirteen-entry option set. The -sql form adds
     * output-file, the -to-tag form adds the required tag, and -to-tag-sql adds both, for fifteen.
     * Each of the four long names is an exact match in isChangeLogRequired, which returns true.
     * The legacy word "changelogsync" maps here through legacyCommandMapping.
     */
    public static final String CHANGELOG_SYNC =
        "changelog-sync";
    /**
     * "chs" is also CHANGESSINCE_S. That constant lives only in parameterAliases, so the two never
     * share a map.
     */
    public static final String CHANGELOG_SYNC_S =
        "chs";
    /**
     * commandModel maps drop-all to an empty option map, as it does version. No option is defined
     * for it, not even debug, which every other command except version lists. isChangeLogRequired
     * returns false for it.
     */
    public static final String DROP_ALL =
        "drop-all";
    /**
     * Resolved by commandAliases to drop-all; "dra" follows the two-letters-then-initials pattern,
     * dr + a.
     */
    public static final String DROP_ALL_S =
        "dra";
    /**
     * isChangeLogRequired compares this name exactly while ignoring case, so "CHANGELOG-SYNC-SQL"
     * returns true, but a longer name that only starts with it does not. Its option map is the
     * changelog-sync set plus output-file, fourteen entries.
     */
    public static final String CHANGELOG_SYNC_SQL =
        "changelog-sync-sql";
    /**
     * Every -sql command alias here ends in s: chss, chstts, furs, furcs, furfts, mancrs, rbs,
     * rbcs, rbtds, ups, upcs and uptts. That trailing s is all that tells "chss"
     * (changelog-sync-sql) from "chs" (changelog-sync).
     */
    public static final String CHANGELOG_SYNC_SQL_S =
        "chss";
    /**
     * Its option map lists tag with the shared TAG_P definition, which is required. Together with
     * the required changelog-file, this command has two options marked required.
     */
    public static final String CHANGELOG_SYNC_TO_TAG =
        "changelog-sync-to-tag";
    /**
     * chs + t + t, with the last two letters taken from "to" and "tag". Appending s gives
     * CHANGELOG_SYNC_TO_TAG_SQL_S, "chstts".
     */
    public static final String CHANGELOG_SYNC_TO_TAG_S =
        "chstt";
    /**
     * The largest of the changelog-sync maps at fifteen entries: the shared thirteen plus
     * output-file and tag.
     */
    public static final String CHANGELOG_SYNC_TO_TAG_SQL =
        "changelog-sync-to-tag-sql";
    public static final String CHANGELOG_SYNC_TO_TAG_SQL_S =
        "chstts";
    /**
     * Its nine options are the changelog table name, liquibase-schema-name,
     * liquibase-tablespace-name, secure-parsing, log, debug, defaults-file and the two
     * default-schema options. It has no changelog-file and no search-path. isChangeLogRequired
     * returns false for it. The legacy word "clearchecksums" maps here.
     */
    public static final String CLEAR_CHECKSUMS =
        "clear-checksums";
    /**
     * list-locks and release-locks get the same nine-entry option set. The three maps are separate
     * HashMap instances, so a change to one inner map leaves the others as they are, although all
     * three hold the same StandardParameter objects.
     */
    public static final String CLEAR_CHECKSUMS_S =
        "clc";
    /**
     * The data command lists thirteen options, including output-file, schemas and the
     * exclude-objects and include-objects filters. It has no changelog-file and no search-path.
     */
    public static final String DATA =
        "data";
    /**
     * "da" is also DATE_S, which lives only in parameterAliases.
     */
    public static final String DATA_S =
        "da";
    /**
     * db-doc is the only command that lists output-directory, whose definition is marked required.
     * It also lists the shared CHANGELOG_FILE_P, which is marked required too, so it has two
     * required options.
     */
    public static final String DB_DOC =
        "db-doc";
    /**
     * Maps to db-doc; the legacy spelling "dbdoc" reaches the same long name through
     * legacyCommandMapping instead.
     */
    public static final String DB_DOC_S =
        "dbd";
    /**
     * diff lists eighteen options. Three of them, reference-username, reference-password and
     * reference-url, are marked required, while reference-default-schema-name is not. Unlike
     * diff-changelog it has no changelog-file, no search-path and no include-schema or
     * include-tablespace.
     */
    public static final String DIFF =
        "diff";
    /**
     * "di" is also DIR_S, which lives only in parameterAliases.
     */
    public static final String DIFF_S =
        "di";
    /**
     * With twenty-two entries, this is the largest option map outside generate-apex-object. Its
     * changelog-file entry is not CHANGELOG_FILE_P but a definition built inline with
     * isRequired(false) and no paramCase call. generate-changelog and history use the same inline
     * form. Each inline build creates its own StandardParameter, so those three commands do not
     * share one object for changelog-file.
     */
    public static final String DIFF_CHANGELOG =
        "diff-changelog";
    /**
     * di + c. HashMap lookups are exact, so "dic" never falls back to "di" (diff), and "di" never
     * matches "dic".
     */
    public static final String DIFF_CHANGELOG_S =
        "dic";
    /**
     * Lists the required count option, checked as a positive integer, among fifteen entries. The
     * name starts with "future", so neither prefix test in isChangeLogRequired matches it, and it
     * is not one of the exact names there; that method returns false for all three future-rollback
     * commands.
     */
    public static final String FUTURE_ROLLBACK_COUNT_SQL =
        "future-rollback-count-sql";
    /**
     * fu + r + c + s, with one letter each from rollback, count and sql.
     */
    public static final String FUTURE_ROLLBACK_COUNT_SQL_S =
        "furcs";
    /**
     * Same fifteen-entry layout as future-rollback-count-sql, with the required tag in place of
     * count.
     */
    public static final String FUTURE_ROLLBACK_FROM_TAG_SQL =
        "future-rollback-from-tag-sql";
    public static final String FUTURE_ROLLBACK_FROM_TAG_SQL_S =
        "furfts";
    /**
     * The plain form lists fourteen options: the eight shared ones, output-file, changelog-file,
     * contexts, labels and the two default-schema options, with neither count nor tag.
     */
    public static final String FUTURE_ROLLBACK_SQL =
        "future-rollback-sql";
    public static final String FUTURE_ROLLBACK_SQL_S =
        "furs";
    /**
     * Lists nineteen options. Besides the usual changelog table and schema options, it takes
     * data-output-directory, diff-types, the include and exclude filters, include-schema,
     * include-tablespace, schemas and overwrite-output-file, and no other command lists that last
     * one. Its changelog-file uses the optional inline definition described at DIFF_CHANGELOG.
     */
    public static final String GENERATE_CHANGELOG =
        "generate-changelog";
    /**
     * The generate-* aliases all begin with ge: gec, gecf, geo, geom, geos, geao and ges. Because
     * lookups are exact, "gec" resolves only to generate-changelog and never to
     * generate-control-file.
     */
    public static final String GENERATE_CHANGELOG_S =
        "gec";
    /**
     * The value is hyphenated as "generate-control-file", although the constant name runs
     * CONTROLFILE together. Its option map has three entries: the required shared changelog-file,
     * log and debug. The legacy word "gencontrolfile" maps here.
     */
    public static final String GENERATE_CONTROLFILE =
        "generate-control-file";
    public static final String GENERATE_CONTROLFILE_S =
        "gecf";
    /**
     * The value is "generate-object", with no "db" in it. Its nine options are object-type and
     * object-name, both required, plus defaults-file, fail-on-error, replace, runonchange,
     * runalways, log and debug. It lists none of the changelog table or Liquibase schema options.
     */
    public static final String GENERATE_DB_OBJECT =
        "generate-object";
    public static final String GENERATE_DB_OBJECT_S =
        "geo";

    /**
     * generate-ords-module lists four options: the required module-name, include-enable-schema and
     * include-privs, both defaulting to true, and debug. It has no log option.
     */
    public static final String GENERATE_ORDS_MODULE =
        "generate-ords-module";
    public static final String GENERATE_ORDS_MODULE_S =
        "geom";
    /**
     * Takes the options of generate-ords-module except module-name: include-enable-schema,
     * include-privs and debug.
     */
    public static final String GENERATE_ORDS_SCHEMA =
        "generate-ords-schema";
    public static final String GENERATE_ORDS_SCHEMA_S =
        "geos";

    /**
     * Its option map in commandModel has twenty-nine entries: every APEX export option plus split,
     * log and debug. isChangeLogRequired returns false for it.
     */
    public static final String GENERATE_APEX_OBJECT =
        "generate-apex-object";
    public static final String GENERATE_APEX_OBJECT_S =
        "geao";

    /**
     * generate-schema lists fourteen options, among them sql, filter, synonyms and grants, which
     * legacyParamMapping maps to themselves, and also split, contexts and labels. It lists
     * database-changelog-table-name but not defaults-file. The legacy word "genschema" maps here
     * through legacyCommandMapping.
     */
    public static final String GENERATE_SCHEMA =
        "generate-schema";
    public static final String GENERATE_SCHEMA_S =
        "ges";
    public static final String HELP =
        "help";
    public static final String HELP_S =
        "he";
    /**
     * history lists eleven options, with changelog-file in its optional inline form.
     * isChangeLogRequired returns false for "history", which is neither an update or rollback name
     * nor one of its exact names.
     */
    public static final String HISTORY =
        "history";
    public static final String HISTORY_S =
        "hi";
    /**
     * Same nine options as clear-checksums and release-locks, with no changelog-file. The legacy
     * word "listlocks" maps here.
     */
    public static final String LIST_LOCKS =
        "list-locks";
    public static final String LIST_LOCKS_S =
        "lil";
    /**
     * Eleven options: the eight shared Liquibase ones, the required changelog-file and the two
     * default-schema options.
     */
    public static final String MARK_NEXT_CHANGESET_RAN =
        "mark-next-changeset-ran";
    public static final String MARK_NEXT_CHANGESET_RAN_S =
        "mancr";
    /**
     * Adds output-file to the mark-next-changeset-ran set, twelve entries in all.
     */
    public static final String MARK_NEXT_CHANGESET_RAN_SQL =
        "mark-next-changeset-ran-sql";
    public static final String MARK_NEXT_CHANGESET_RAN_SQL_S =
        "mancrs";
    /**
     * Nine options, like list-locks. Its alias "rel" is a different key from REPLACE_S, "re",
     * which sits in parameterAliases. The legacy word "releaselocks" maps here.
     */
    public static final String RELEASE_LOCKS =
        "release-locks";
    public static final String RELEASE_LOCKS_S =
        "rel";
    /**
     * Every command whose long name starts with "rollback" makes isChangeLogRequired return true
     * through its prefix test, so a new rollback-* name is covered without editing that method.
     * rollback itself lists seventeen options, including the required tag, rollback-script and the
     * two change-exec-listener options.
     */
    public static final String ROLLBACK =
        "rollback";
    /**
     * The rollback aliases all begin with "rb" rather than the "ro" the usual two-letter rule
     * would give. ROLLBACK_SCRIPT_S, a parameter alias, does use "ros".
     */
    public static final String ROLLBACK_S =
        "rb";
    /**
     * rollback-sql adds output-file to the rollback set, for eighteen entries. The legacy word
     * "rollbacksql" maps here, and that run-together spelling also passes the "rollback" prefix
     * test in isChangeLogRequired without mapping.
     */
    public static final String ROLLBACK_SQL =
        "rollback-sql";
    public static final String ROLLBACK_SQL_S =
        "rbs";
    /**
     * Seventeen options, with the required count in place of the tag that rollback takes;
     * rollback-script and the listener options stay.
     */
    public static final String ROLLBACK_COUNT =
        "rollback-count";
    public static final String ROLLBACK_COUNT_S =
        "rbc";
    /**
     * Eighteen entries: the rollback-count set plus output-file.
     */
    public static final String ROLLBACK_COUNT_SQL =
        "rollback-count-sql";
    public static final String ROLLBACK_COUNT_SQL_S =
        "rbcs";
    /**
     * Lists the required date, in yyyy-MM-dd HH:mm:ss form, instead of tag or count; seventeen
     * entries in all.
     */
    public static final String ROLLBACK_TO_DATE =
        "rollback-to-date";
    public static final String ROLLBACK_TO_DATE_S =
        "rbtd";
    /**
     * Eighteen entries: the rollback-to-date set plus output-file.
     */
    public static final String ROLLBACK_TO_DATE_SQL =
        "rollback-to-date-sql";
    public static final String ROLLBACK_TO_DATE_SQL_S =
        "rbtds";

    /**
     * snapshot lists twelve options, including snapshot-format, schemas and output-file, but no
     * changelog-file and no search-path.
     */
    public static final String SNAPSHOT =
        "snapshot";
    public static final String SNAPSHOT_S =
        "sn";
    /**
     * Fourteen options, including verbose, which defaults to true. The long name is an exact match
     * in isChangeLogRequired.
     */
    public static final String STATUS =
        "status";
    public static final String STATUS_S =
        "st";
    /**
     * tag-exists lists the same ten options as the tag command, including the required tag option.
     */
    public static final String TAG_EXISTS =
        "tag-exists";
    public static final String TAG_EXISTS_S =
        "tae";
    /**
     * Fifteen options: the eight shared ones plus output-file, changelog-file, contexts, labels,
     * the two default-schema options and verbose.
     */
    public static final String UNEXPECTED_CHANGESETS =
        "unexpected-changesets";
    public static final String UNEXPECTED_CHANGESETS_S =
        "unc";
    /**
     * update and every name that begins with it pass the "update" prefix test in
     * isChangeLogRequired, including the legacy "updatesql". The update command lists fifteen
     * options: the shared eight, the two change-exec-listener options, changelog-file, contexts,
     * labels and the two default-schema options.
     */
    public static final String UPDATE =
        "update";
    /**
     * "up" is the start of ups, upc, upcs, uptt, uptts and uptr as well; exact lookups keep each
     * one pointing at its own command.
     */
    public static final String UPDATE_S =
        "up";
    /**
     * Sixteen entries: the update set plus output-file. The legacy word "updatesql" maps here.
     */
    public static final String UPDATE_SQL =
        "update-sql";
    public static final String UPDATE_SQL_S =
        "ups";
    /**
     * Sixteen entries: the update set plus the required count.
     */
    public static final String UPDATE_COUNT =
        "update-count";
    public static final String UPDATE_COUNT_S =
        "upc";
    /**
     * Seventeen entries: the update set plus count and output-file.
     */
    public static final String UPDATE_COUNT_SQL =
        "update-count-sql";
    public static final String UPDATE_COUNT_SQL_S =
        "upcs";
    /**
     * Sixteen entries: the update set plus the required tag.
     */
    public static final String UPDATE_TO_TAG =
        "update-to-tag";
    public static final String UPDATE_TO_TAG_S =
        "uptt";
    /**
     * Seventeen entries: the update set plus tag and output-file.
     */
    public static final String UPDATE_TO_TAG_SQL =
        "update-to-tag-sql";
    public static final String UPDATE_TO_TAG_SQL_S =
        "uptts";
    /**
     * Sixteen entries: the update set plus output-file, although the name has no -sql suffix. It
     * passes the "update" prefix test in isChangeLogRequired.
     */
    public static final String UPDATE_TESTING_ROLLBACK =
        "update-testing-rollback";
    public static final String UPDATE_TESTING_ROLLBACK_S =
        "uptr";
    /**
     * Eleven options, the same set as mark-next-changeset-ran. The long name is an exact match in
     * isChangeLogRequired.
     */
    public static final String VALIDATE =
        "validate";
    public static final String VALIDATE_S =
        "va";
    /**
     * "ve" is also VERBOSE_S, which lives only in parameterAliases.
     */
    public static final String VERSION =
        "version";
    /**
     * The version command maps to an empty option map in commandModel, so a lookup of any option
     * name under it finds nothing.
     */
    public static final String VERSION_S =
        "ve";
    // ords
    public static final String ORDS =
        "ords";
    // apex
    public static final String APEX =
        "apex";

    // ddl
    public static final String DDL =
        "ddl";
    // filename
    public static final String FILENAME =
        "filename";

    /**
     * Short command alias to long command name. Keys are the _S constants, values are the names
     * used as keys in commandModel. A new command needs its two constants, a put here and an entry
     * in commandModel. Some alias strings (da, di, chs, ve) also appear as parameter aliases, but
     * the two tables are separate maps, so they do not overwrite each other. final fixes only the
     * field; the map itself stays mutable, and getCommandAliases hands out this same instance.
     */
    public final static Map<String, String> commandAliases =
        new HashMap<String, String>() {

                  // HashMap is Serializable, so each anonymous subclass made by the double-brace
                  // initializers in this class declares its own ID. The same holds for the other
                  // maps below.
                  private static final long serialVersionUID = 1L;

                  {
                      // alias names
                      put(GENERATE_DB_OBJECT_S, GENERATE_DB_OBJECT);
                      // Each value stored here is a long name that is also a commandModel key. For
                      // example, "gecf" gives "generate-control-file", whose option map has three
                      // entries. An alias that is not a key gets null from HashMap.get, so a
                      // caller has to check for that before using the result as a commandModel
                      // key.
                      put(GENERATE_CONTROLFILE_S, GENERATE_CONTROLFILE);

                      // put replaces silently: a second put with an existing key keeps the later
                      // value and raises no error. The Map.ofEntries lists in commandModel behave
                      // differently and reject a repeated key when the class loads.
                      put(CALCULATE_CHECKSUM_S, CALCULATE_CHECKSUM);
                      put(CHANGELOG_SYNC_S, CHANGELOG_SYNC);
                      put(CHANGELOG_SYNC_SQL_S, CHANGELOG_SYNC_SQL);
                      put(CHANGELOG_SYNC_TO_TAG_S, CHANGELOG_SYNC_TO_TAG);
                      put(CHANGELOG_SYNC_TO_TAG_SQL_S,
                          CHANGELOG_SYNC_TO_TAG_SQL);
                      put(CLEAR_CHECKSUMS_S, CLEAR_CHECKSUMS);
                      put(DATA_S, DATA);
                      put(DROP_ALL_S, DROP_ALL);
                      put(DB_DOC_S, DB_DOC);
                      put(DIFF_S, DIFF);
                      put(DIFF_CHANGELOG_S, DIFF_CHANGELOG);
                      put(FUTURE_ROLLBACK_COUNT_SQL_S,
                          FUTURE_ROLLBACK_COUNT_SQL);
                      put(FUTURE_ROLLBACK_FROM_TAG_SQL_S,
                          FUTURE_ROLLBACK_FROM_TAG_SQL);
                      put(FUTURE_ROLLBACK_SQL_S, FUTURE_ROLLBACK_SQL);

                      // As written, every value put in this map is a key of commandModel, and the
                      // two maps cover the same forty-six commands. Nothing at class load checks
                      // that they stay matched.
                      put(GENERATE_CHANGELOG_S, GENERATE_CHANGELOG);
                      // This put and the next one repeat keys already added at the top with the
                      // same values, so they leave the map unchanged.
                      put(GENERATE_CONTROLFILE_S, GENERATE_CONTROLFILE);
                      put(GENERATE_DB_OBJECT_S, GENERATE_DB_OBJECT);

                      // "geos" and "geom" differ only in their last letter, taken from schema and
                      // module.
                      put(GENERATE_ORDS_SCHEMA_S, GENERATE_ORDS_SCHEMA);
                      put(GENERATE_ORDS_MODULE_S, GENERATE_ORDS_MODULE);

                      // ge + a + o, from apex and object.
                      put(GENERATE_APEX_OBJECT_S, GENERATE_APEX_OBJECT);

                      put(GENERATE_SCHEMA_S, GENERATE_SCHEMA);
                      put(HISTORY_S, HISTORY);
                      put(LIST_LOCKS_S, LIST_LOCKS);
                      put(MARK_NEXT_CHANGESET_RAN_S, MARK_NEXT_CHANGESET_RAN);
                      put(MARK_NEXT_CHANGESET_RAN_SQL_S,
                          MARK_NEXT_CHANGESET_RAN_SQL);
                      put(RELEASE_LOCKS_S, RELEASE_LOCKS);
                      // The six rollback aliases are rb, rbs, rbc, rbcs, rbtd and rbtds; each -sql
                      // form is its base alias plus s.
                      put(ROLLBACK_S, ROLLBACK);
                      put(ROLLBACK_SQL_S, ROLLBACK_SQL);
                      put(ROLLBACK_COUNT_S, ROLLBACK_COUNT);
                      put(ROLLBACK_COUNT_SQL_S, ROLLBACK_COUNT_SQL);
                      put(ROLLBACK_TO_DATE_S, ROLLBACK_TO_DATE);
                      put(ROLLBACK_TO_DATE_SQL_S, ROLLBACK_TO_DATE_SQL);
                      put(SNAPSHOT_S, SNAPSHOT);
                      // "st" (status) and "sn" (snapshot) are command aliases, while "sc"
                      // (schemas) and "sp" (split) live in parameterAliases; similar strings,
                      // separate maps.
                      put(STATUS_S, STATUS);
                      // TAG_S and TAG are declared much further down. This is not an illegal
                      // forward reference because the use sits inside the anonymous subclass. Both
                      // are static final String literals, so their values are inlined here rather
                      // than read as null.
                      put(TAG_S, TAG);
                      // "tae" here resolves to tag-exists, while "ta" resolves to the tag command
                      // in this map and to the tag option in parameterAliases.
                      put(TAG_EXISTS_S, TAG_EXISTS);
                      put(UNEXPECTED_CHANGESETS_S, UNEXPECTED_CHANGESETS);
                      put(UPDATE_S, UPDATE);
                      put(UPDATE_COUNT_S, UPDATE_COUNT);
                      put(UPDATE_TESTING_ROLLBACK_S, UPDATE_TESTING_ROLLBACK);
                      put(UPDATE_TO_TAG_S, UPDATE_TO_TAG);
                      put(UPDATE_SQL_S, UPDATE_SQL);
                      put(UPDATE_COUNT_SQL_S, UPDATE_COUNT_SQL);
                      put(UPDATE_TO_TAG_SQL_S, UPDATE_TO_TAG_SQL);
                      put(VALIDATE_S, VALIDATE);
                      put(VERSION_S, VERSION);
                  }
              };

    // -------------------------------------------------------------------------------------------------------------------
    // PARAMTERS
    // -------------------------------------------------------------------------------------------------------------------
    public static final String DATABASE_CHANGELOG_TABLE_NAME =
        "database-changelog-table-name";
    /**
     * Each option follows one pattern: the bare constant is the long option name used as a
     * commandModel key, _L is the liquibase.* property key, _S is the short alias and _P holds the
     * validation rules. Not every option has all four.
     */
    public static final String DATABASE_CHANGELOG_TABLE_NAME_L =
        "liquibase.databaseChangelogTableName";
    /**
     * Built by the usual rule: da + c + t + n, from database, changelog, table and name.
     */
    public static final String DATABASE_CHANGELOG_TABLE_NAME_S =
        "dactn";
    /**
     * When the option is omitted, the default table name is DATABASECHANGELOG. Almost every
     * command lists this option. generate-schema lists it too, although it takes none of the other
     * shared Liquibase table options.
     */
    public static StandardParameter DATABASE_CHANGELOG_TABLE_NAME_P =
        StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).allowNull(false).defaultValue("DATABASECHANGELOG").paramCase(CASE.UPPER).build();

    /**
     * Only a long name and an _L key are declared for this option. There is no _S alias and no _P
     * definition, so parameterAliases has no short form for it.
     */
    public static final String DATABASE_CHANGELOG_LOCK_TABLE_NAME =
        "database-changelog-lock-table-name";
    /**
     * _L keys keep the camel-case spelling, databaseChangelogLockTableName, while long names are
     * hyphenated. These constant pairs fix the link between the two spellings; no rule in this
     * class derives one from the other.
     */
    public static final String DATABASE_CHANGELOG_LOCK_TABLE_NAME_L =
        "liquibase.databaseChangelogLockTableName";
    public static final String DEFAULTS_FILE =
        "defaults-file";
    /**
     * Unlike most _L keys, this one has no "liquibase." prefix, a trait it shares with DATE_L.
     */
    public static final String DEFAULTS_FILE_L =
        "defaultsFile";
    /**
     * Every command that lists the changelog table name also lists defaults-file, except
     * generate-schema. generate-object lists it too. generate-control-file, the ORDS and APEX
     * commands, version and drop-all do not.
     */
    public static final String DEFAULTS_FILE_S =
        "def";
    /**
     * Checked with FileExistsValidator. The other path options here, changelog-file, output-file
     * and output-directory, use StringValidator.
     */
    public static StandardParameter DEFAULTS_FILE_P =
        StandardParameter.withValidator(FileExistsValidator.class).isStandard().isRequired(false).allowNull(false).paramCase(CASE.PERSIST).build();
    /**
     * Declared with a long name and an _L key only; it has neither _S nor _P, unlike
     * LIQUIBASE_SCHEMA_NAME below, which has all four constants.
     */
    public static final String LIQUIBASE_CATALOG_NAME =
        "liquibase-catalog-name";
    public static final String LIQUIBASE_CATALOG_NAME_L =
        "liquibase.liquibaseCatalogName";

    /**
     * One of the options with all four constants: the long name, a liquibase.* key, a short alias
     * and a definition.
     */
    public static final String LIQUIBASE_SCHEMA_NAME =
        "liquibase-schema-name";
    public static final String LIQUIBASE_SCHEMA_NAME_L =
        "liquibase.liquibaseSchemaName";
    /**
     * Uses "lb" for the first word rather than the two-letter rule, which would give "lisn";
     * LIQUIBASE_TABLESPACE_NAME_S does the same with "lbtn".
     */
    public static final String LIQUIBASE_SCHEMA_NAME_S =
        "lbsn";
    /**
     * The Liquibase _P fields, such as this one, are static but not final, while the APEX _P
     * fields further down are final. Assigning a new object to one of these fields after class
     * load does not change commandModel, whose maps keep the object that was in the field when
     * they were built. Every map that lists database-changelog-table-name also lists this, except
     * generate-schema.
     */
    public static StandardParameter LIQUIBASE_SCHEMA_NAME_P =
        StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).allowNull(false).paramCase(CASE.UPPER).build();

    public static final String LIQUIBASE_TABLESPACE_NAME =
        "liquibase-tablespace-name";
    public static final String LIQUIBASE_TABLESPACE_NAME_L =
        "liquibase.liquibaseTablespaceName";
    public static final String LIQUIBASE_TABLESPACE_NAME_S =
        "lbtn";
    /**
     * Listed beside liquibase-schema-name in exactly the same maps, and built the same way:
     * CASE.UPPER, no default, not required.
     */
    public static StandardParameter LIQUIBASE_TABLESPACE_NAME_P =
        StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).allowNull(false).paramCase(CASE.UPPER).build();

    /**
     * Of the commands that list database-changelog-table-name, clear-checksums, data, diff,
     * generate-schema, list-locks, release-locks, snapshot, tag and tag-exists leave search-path
     * out; the rest list it.
     */
    public static final String SEARCH_PATH =
        "search-path";
    public static final String SEARCH_PATH_L =
        "liquibase.searchPath";
    public static final String SEARCH_PATH_S =
        "sep";
    /**
     * Takes a list through StringListValidator. The other name options here take a single string.
     */
    public static StandardParameter SEARCH_PATH_P =
        StandardParameter.withValidator(StringListValidator.class).isStandard().isRequired(false).allowNull(false).paramCase(CASE.PERSIST).build();

    /**
     * Listed by every command that lists liquibase-schema-name, always with the one shared
     * SECURE_PARSING_P.
     */
    public static final String SECURE_PARSING =
        "secure-parsing";
    /**
     * _L keys fall into two groups. The general options above, like this one, use the liquibase.
     * prefix, while the per-command options from CHANGE_EXEC_LISTENER_CLASS_L onward use
     * liquibase.command., apart from DATE_L.
     */
    public static final String SECURE_PARSING_L =
        "liquibase.secureParsing";
    public static final String SECURE_PARSING_S =
        "scp";
    /**
     * Defaults to true, and only true or false are allowed.
     */
    public static StandardParameter SECURE_PARSING_P =
        StandardParameter.withValidator(BooleanValidator.class).isStandard().isRequired(false).defaultValue("true").allowNull(false).allowedValues("true,false").build();

    /**
     * Listed by exactly the thirteen commands whose long names start with update or rollback,
     * which are the names that pass the prefix tests in isChangeLogRequired. The future-rollback
     * commands do not list it.
     */
    public static final String CHANGE_EXEC_LISTENER_CLASS =
        "change-exec-listener-class";
    public static final String CHANGE_EXEC_LISTENER_CLASS_L =
        "liquibase.command.changeExecListenerClass";
    public static final String CHANGE_EXEC_LISTENER_CLASS_S =
        "chelc";
    /**
     * Marked CASE.PERSIST, like the file and path options, whereas the schema, tablespace and
     * object name options are marked CASE.UPPER.
     */
    public static StandardParameter CHANGE_EXEC_LISTENER_CLASS_P =
        StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).paramCase(CASE.PERSIST).allowNull(false).build();

    /**
     * Always listed together with change-exec-listener-class, in the same thirteen update and
     * rollback commands.
     */
    public static final String CHANGE_EXEC_LISTENER_PROPERTIES_FILE =
        "change-exec-listener-properties-file";
    public static final String CHANGE_EXEC_LISTENER_PROPERTIES_FILE_L =
        "liquibase.command.changeExecListenerPropertiesFile";
    public static final String CHANGE_EXEC_LISTENER_PROPERTIES_FILE_S =
        "chelpf";
    public static StandardParameter CHANGE_EXEC_LISTENER_PROPERTIES_FILE_P =
        StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).paramCase(CASE.PERSIST).allowNull(false).build();

    public static final String CHANGESET_IDENTIFIER =
        "changeset-identifier";
    public static final String CHANGESET_IDENTIFIER_L =
        "liquibase.command.changesetIdentifier";
    public static final String CHANGESET_IDENTIFIER_S =
        "chi";
    /**
     * Marked required. Only calculate-checksum lists it.
     */
    public static StandardParameter CHANGESET_IDENTIFIER_P =
        StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(true).allowNull(false).paramCase(CASE.PERSIST).paramCase(CASE.PERSIST).build();

    /**
     * Long option name for the changelog. Its _L key sits under liquibase.command., and the legacy
     * word "changelog" maps here through legacyParamMapping.
     */
    public static final String CHANGELOG_FILE =
        "changelog-file";
    public static final String CHANGELOG_FILE_L =
        "liquibase.command.changelogFile";
    public static final String CHANGELOG_FILE_S =
        "chf";
    /**
     * This shared definition is required. Commands where changelog-file is optional build their
     * own inline definition in commandModel instead of using this one.
     */
    public static StandardParameter CHANGELOG_FILE_P =
        StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(true).allowNull(false).paramCase(CASE.PERSIST).build();

    /**
     * contexts and labels are always listed as a pair. The legacy singular "context" maps here.
     */
    public static final String CONTEXTS =
        "contexts";
    public static final String CONTEXTS_L =
        "liquibase.command.contexts";
    public static final String CONTEXTS_S =
        "co";
    /**
     * Checked as one string with StringValidator, unlike search-path and diff-types, which use
     * StringListValidator.
     */
    public static StandardParameter CONTEXTS_P =
        StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).paramCase(CASE.PERSIST).allowNull(false).build();

    /**
     * The legacy singular "label" maps here through legacyParamMapping.
     */
    public static final String LABELS =
        "labels";
    public static final String LABELS_L =
        "liquibase.command.labels";
    public static final String LABELS_S =
        "la";
    public static StandardParameter LABELS_P =
        StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).paramCase(CASE.PERSIST).allowNull(false).build();

    public static final String SNAPSHOT_FORMAT =
        "snapshot-format";
    public static final String SNAPSHOT_FORMAT_L =
        "liquibase.command.snapshotFormat";
    public static final String SNAPSHOT_FORMAT_S =
        "snf";
    /**
     * Only JSON, YAML or TXT are allowed, in upper case. Only snapshot lists it.
     */
    public static StandardParameter SNAPSHOT_FORMAT_P =
        StandardParameter.withValidator(StringValidator.class).isStandard().paramCase(CASE.UPPER).allowedValues("JSON,YAML,TXT").isRequired(false).allowNull(false).build();

    public static final String REFERENCE_USERNAME =
        "reference-username";
    public static final String REFERENCE_USERNAME_L =
        "liquibase.command.referenceUsername";
    public static final String REFERENCE_USERNAME_S =
        "reu";
    /**
     * Marked required. Only diff and diff-changelog list it, together with reference-password and
     * reference-url, which are also required.
     */
    public static StandardParameter REFERENCE_USERNAME_P =
        StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(true).allowNull(false).paramCase(CASE.UPPER).build();

    public static final String REFERENCE_PASSWORD =
        "reference-password";
    public static final String REFERENCE_PASSWORD_L =
        "liquibase.command.referencePassword";
    public static final String REFERENCE_PASSWORD_S =
        "rep";
    /**
     * Marked CASE.PERSIST, where REFERENCE_USERNAME_P uses CASE.UPPER, so the two reference
     * credentials get different case handling.
     */
    public static StandardParameter REFERENCE_PASSWORD_P =
        StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(true).allowNull(false).paramCase(CASE.PERSIST).build();

    public static final String REFERENCE_URL =
        "reference-url";
    public static final String REFERENCE_URL_L =
        "liquibase.command.referenceUrl";
    public static final String REFERENCE_URL_S =
        "reur";
    /**
     * Required and marked CASE.PERSIST, like reference-password; diff and diff-changelog list all
     * three reference options together.
     */
    public static StandardParameter REFERENCE_URL_P =
        StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(true).allowNull(false).paramCase(CASE.PERSIST).build();

    /**
     * Declared with an _L key only; the default-schema counterpart below also has _S and _P.
     */
    public static final String REFERENCE_DEFAULT_CATALOG_NAME =
        "reference-default-catalog-name";
    public static final String REFERENCE_DEFAULT_CATALOG_NAME_L =
        "liquibase.command.referenceDefaultCatalogName";

    public static final String REFERENCE_DEFAULT_SCHEMA_NAME =
        "reference-default-schema-name";
    public static final String REFERENCE_DEFAULT_SCHEMA_NAME_L =
        "liquibase.command.referenceDefaultSchemaName";
    public static final String REFERENCE_DEFAULT_SCHEMA_NAME_S =
        "redsn";
    /**
     * Optional, unlike the reference username, password and url.
     */
    public static StandardParameter REFERENCE_DEFAULT_SCHEMA_NAME_P =
        StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).allowNull(false).paramCase(CASE.UPPER).build();
    public static final String DEFAULT_CATALOG_NAME =
        "default-catalog-name";
    public static final String DEFAULT_CATALOG_NAME_L =
        "liquibase.command.defaultCatalogName";
    /**
     * Listed by every command that lists database-changelog-table-name except generate-schema, and
     * always alongside output-default-schema.
     */
    public static final String DEFAULT_SCHEMA_NAME =
        "default-schema-name";
    public static final String DEFAULT_SCHEMA_NAME_L =
        "liquibase.command.defaultSchemaName";
    /**
     * "desn" and DEPLOYMENTSYSTEM_S "des" are separate keys in parameterAliases, and DEBUG_S "de"
     * is a third; exact lookups keep them apart.
     */
    public static final String DEFAULT_SCHEMA_NAME_S =
        "desn";
    public static StandardParameter DEFAULT_SCHEMA_NAME_P =
        StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).allowNull(false).paramCase(CASE.UPPER).build();
    /**
     * Declared with an _L key only; no _S or _P is declared for it.
     */
    public static final String OUTPUT_DEFAULT_CATALOG =
        "output-default-catalog";
    public static final String OUTPUT_DEFAULT_CATALOG_L =
        "liquibase.command.outputDefaultCatalog";
    public static final String OUTPUT_DEFAULT_SCHEMA =
        "output-default-schema";
    public static final String OUTPUT_DEFAULT_SCHEMA_L =
        "liquibase.command.outputDefaultSchema";
    public static final String OUTPUT_DEFAULT_SCHEMA_S =
        "ouds";
    /**
     * A boolean that defaults to false but, unlike most booleans here, makes no allowNull call, so
     * it keeps whatever the builder defaults to. OVERWRITE_OUTPUT_FILE_P, LOG_P, SQL_P,
     * SYNONYMS_P, GRANTS_P, SPLIT_P and the two ORDS booleans are built the same way.
     */
    public static StandardParameter OUTPUT_DEFAULT_SCHEMA_P =
        StandardParameter.withValidator(BooleanValidator.class).isStandard().isRequired(false).defaultValue("false").allowedValues("true,false").build();
    /**
     * output-directory and data-output-directory are separate options with their own definitions:
     * db-doc lists the first, and generate-changelog the second.
     */
    public static final String OUTPUT_DIRECTORY =
        "output-directory";
    public static final String OUTPUT_DIRECTORY_L =
        "liquibase.command.outputDirectory";
    /**
     * "oud", "ouds" and "ouf" share a prefix, but exact lookups map each to its own option.
     */
    public static final String OUTPUT_DIRECTORY_S =
        "oud";
    /**
     * Marked required. Only db-doc lists it.
     */
    public static StandardParameter OUTPUT_DIRECTORY_P =
        StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(true).allowNull(false).paramCase(CASE.PERSIST).build();
    /**
     * Listed by the six rollback commands only, and by none of the future-rollback ones.
     */
    public static final String ROLLBACK_SCRIPT =
        "rollback-script";
    public static final String ROLLBACK_SCRIPT_L =
        "liquibase.command.rollbackScript";
    public static final String ROLLBACK_SCRIPT_S =
        "ros";
    public static StandardParameter ROLLBACK_SCRIPT_P =
        StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).allowNull(false).paramCase(CASE.PERSIST).build();
    /**
     * Only generate-changelog lists this option.
     */
    public static final String DATA_OUTPUT_DIRECTORY =
        "data-output-directory";
    public static final String DATA_OUTPUT_DIRECTORY_L =
        "liquibase.command.dataOutputDirectory";
    public static final String DATA_OUTPUT_DIRECTORY_S =
        "daod";
    public static StandardParameter DATA_OUTPUT_DIRECTORY_P =
        StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).allowNull(false).paramCase(CASE.PERSIST).build();
    /**
     * Listed by diff, diff-changelog and generate-changelog, all with the same DIFF_TYPES_P and
     * its eleven-name default.
     */
    public static final String DIFF_TYPES =
        "diff-types";
    public static final String DIFF_TYPES_L =
        "liquibase.command.diffTypes";
    /**
     * "dit" and DIR_S "di" are both keys of parameterAliases; an exact lookup of "di" gives dir,
     * not diff-types.
     */
    public static final String DIFF_TYPES_S =
        "dit";
    /**
     * The default is the whole allowed list of eleven names. If a type is added to allowedValues
     * but not to defaultValue, omitting the option no longer covers every allowed type. This
     * option uses CASE.LOWER, unlike most name options here, which use UPPER.
     */
    public static StandardParameter DIFF_TYPES_P =
        StandardParameter.withValidator(StringListValidator.class).isStandard().allowedValues("catalogs,tables,views,columns,indexes,foreignkeys,primarykeys,uniqueconstraints,data,storedprocedures,sequences").defaultValue("catalogs,tables,views,columns,indexes,foreignkeys,primarykeys,uniqueconstraints,data,storedprocedures,sequences").allowNull(false).paramCase(CASE.LOWER).build();
    /**
     * exclude-objects and include-objects are always listed together, by data, diff,
     * diff-changelog and generate-changelog.
     */
    public static final String EXCLUDE_OBJECTS =
        "exclude-objects";
    public static final String EXCLUDE_OBJECTS_L =
        "liquibase.command.excludeObjects";
    public static final String EXCLUDE_OBJECTS_S =
        "exo";
    /**
     * Both object filters use StringValidator with CASE.UPPER and declare no default value.
     */
    public static StandardParameter EXCLUDE_OBJECTS_P =
        StandardParameter.withValidator(StringValidator.class).isStandard().paramCase(CASE.UPPER).isRequired(false).paramCase(CASE.UPPER).allowNull(false).build();
    public static final String INCLUDE_CATALOG =
        "include-catalog";
    public static final String INCLUDE_CATALOG_L =
        "liquibase.command.includeCatalog";
    public static final String INCLUDE_OBJECTS =
        "include-objects";
    public static final String INCLUDE_OBJECTS_L =
        "liquibase.command.includeObjects";
    public static final String INCLUDE_OBJECTS_S =
        "ino";
    public static StandardParameter INCLUDE_OBJECTS_P =
        StandardParameter.withValidator(StringValidator.class).isStandard().paramCase(CASE.UPPER).isRequired(false).paramCase(CASE.UPPER).allowNull(false).build();
    /**
     * Listed only by diff-changelog and generate-changelog, always beside include-tablespace; both
     * default to false.
     */
    public static final String INCLUDE_SCHEMA =
        "include-schema";
    public static final String INCLUDE_SCHEMA_L =
        "liquibase.command.includeSchema";
    public static final String INCLUDE_SCHEMA_S =
        "ins";
    public static StandardParameter INCLUDE_SCHEMA_P =
        StandardParameter.withValidator(BooleanValidator.class).isStandard().isRequired(false).defaultValue("false").allowNull(false).allowedValues("true,false").build();
    public static final String INCLUDE_TABLESPACE =
        "include-tablespace";
    public static final String INCLUDE_TABLESPACE_L =
        "liquibase.command.includeTablespace";
    public static final String INCLUDE_TABLESPACE_S =
        "int";
    public static StandardParameter INCLUDE_TABLESPACE_P =
        StandardParameter.withValidator(BooleanValidator.class).isStandard().isRequired(false).defaultValue("false").allowNull(false).allowedValues("true,false").build();
    /**
     * Listed by data, diff, diff-changelog, generate-changelog and snapshot. Although the name is
     * plural, the value is checked as one string with StringValidator.
     */
    public static final String SCHEMAS =
        "schemas";
    public static final String SCHEMAS_L =
        "liquibase.command.schemas";
    public static final String SCHEMAS_S =
        "sc";
    public static StandardParameter SCHEMAS_P =
        StandardParameter.withValidator(StringValidator.class).isStandard().paramCase(CASE.UPPER).isRequired(false).allowNull(false).build();
    public static final String OUTPUT_FILE =
        "output-file";
    public static final String OUTPUT_FILE_S =
        "ouf";
    /**
     * No _L property key exists for output-file. This definition also sets no allowNull.
     */
    public static StandardParameter OUTPUT_FILE_P =
        StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).paramCase(CASE.PERSIST).build();
    public static final String OVERWRITE_OUTPUT_FILE =
        "overwrite-output-file";
    public static final String OVERWRITE_OUTPUT_FILE_L =
        "liquibase.command.overwriteOutputFile";
    public static final String OVERWRITE_OUTPUT_FILE_S =
        "ovof";
    public static StandardParameter OVERWRITE_OUTPUT_FILE_P =
        StandardParameter.withValidator(BooleanValidator.class).isStandard().isRequired(false).defaultValue("false").allowedValues("true,false").build();
    /**
     * replace, runonchange and runalways are listed together by generate-object and
     * generate-schema, and each defaults to false. legacyParamMapping maps each of these old names
     * to itself.
     */
    public static final String REPLACE =
        "replace";
    /**
     * "re" is a parameter alias; the command alias RELEASE_LOCKS_S, "rel", is a different key in a
     * different map.
     */
    public static final String REPLACE_S =
        "re";
    public static StandardParameter REPLACE_P =
        StandardParameter.withValidator(BooleanValidator.class).isStandard().isRequired(false).defaultValue("false").allowNull(false).allowedValues("true,false").build();
    public static final String RUNONCHANGE =
        "runonchange";
    public static final String RUNONCHANGE_S =
        "rc";
    public static StandardParameter RUNONCHANGE_P =
        StandardParameter.withValidator(BooleanValidator.class).isStandard().isRequired(false).defaultValue("false").allowNull(false).allowedValues("true,false").build();
    public static final String RUNALWAYS =
        "runalways";
    public static final String RUNALWAYS_S =
        "ra";
    public static StandardParameter RUNALWAYS_P =
        StandardParameter.withValidator(BooleanValidator.class).isStandard().defaultValue("false").isRequired(false).allowNull(false).allowedValues("true,false").build();
    /**
     * No _L key is declared. generate-object and generate-schema list it, and the old name "fail"
     * maps here through legacyParamMapping.
     */
    public static final String FAIL_ON_ERROR =
        "fail-on-error";

    public static final String FAIL_ON_ERROR_S =
        "foe";
    public static StandardParameter FAIL_ON_ERROR_P =
        StandardParameter.withValidator(BooleanValidator.class).isStandard().isRequired(false).defaultValue("false").allowNull(false).allowedValues("true,false").build();
    public static final String VERBOSE =
        "verbose";
    public static final String VERBOSE_L =
        "liquibase.command.verbose";
    public static final String VERBOSE_S =
        "ve";
    /**
     * Defaults to true. status and unexpected-changesets list it. "ve" is also the command alias
     * VERSION_S.
     */
    public static StandardParameter VERBOSE_P =
        StandardParameter.withValidator(BooleanValidator.class).isStandard().isRequired(false).defaultValue("true").allowNull(false).allowedValues("true,false").build();
    /**
     * legacyParamMapping maps the old name "count" to this same string.
     */
    public static final String COUNT =
        "count";
    public static final String COUNT_L =
        "liquibase.command.count";
    /**
     * Spelled "cu", not "co", which is CONTEXTS_S.
     */
    public static final String COUNT_S =
        "cu";
    /**
     * Checked with PositiveIntegerValidator and required. update-count, update-count-sql,
     * rollback-count, rollback-count-sql and future-rollback-count-sql list it.
     */
    public static StandardParameter COUNT_P =
        StandardParameter.withValidator(PositiveIntegerValidator.class).isStandard().isRequired(true).allowNull(false).build();
    /**
     * Listed by every command except the two ORDS ones, version and drop-all; legacyParamMapping
     * maps "log" to itself.
     */
    public static final String LOG =
        "log";
    public static final String LOG_S =
        "lo";
    public static StandardParameter LOG_P =
        StandardParameter.withValidator(BooleanValidator.class).isStandard().defaultValue("false").isRequired(false).allowedValues("true,false").build();
    public static final String DATE =
        "date";
    /**
     * Unlike the other _L keys, this holds the bare name "date" with no liquibase. prefix.
     */
    public static final String DATE_L =
        "date";
    /**
     * "da" is also the command alias DATA_S, which lives only in commandAliases.
     */
    public static final String DATE_S =
        "da";
    /**
     * The value must match yyyy-MM-dd HH:mm:ss: a date, one space, then a 24-hour time including
     * seconds. It is required, and only rollback-to-date and rollback-to-date-sql list it.
     */
    public static StandardParameter DATE_P =
        StandardParameter.withValidator(DateTimeValidator.class).isStandard().dateFormat("yyyy-MM-dd HH:mm:ss").isRequired(true).allowNull(false).build();
    /**
     * "tag" is both a command (a commandModel key, alias "ta" in commandAliases) and a parameter
     * (alias "ta" in parameterAliases). The tag command lists tag as its own required option.
     */
    public static final String TAG =
        "tag";
    public static final String TAG_L =
        "liquibase.command.tag";
    public static final String TAG_S =
        "ta";
    /**
     * Listed by nine commands: the two changelog-sync-to-tag ones, future-rollback-from-tag-sql,
     * rollback, rollback-sql, tag, tag-exists and the two update-to-tag ones. All nine use this
     * one required definition.
     */
    public static StandardParameter TAG_P =
        StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(true).allowNull(false).paramCase(CASE.PERSIST).build();
    /**
     * The old generic word "name" maps here through legacyParamMapping.
     */
    public static final String OBJECT_NAME =
        "object-name";
    public static final String OBJECT_NAME_S =
        "obn";
    /**
     * Required and upper case. Only generate-object lists it, together with object-type.
     */
    public static StandardParameter OBJECT_NAME_P =
        StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(true).allowNull(false).paramCase(CASE.UPPER).build();
    /**
     * The old generic word "type" maps here through legacyParamMapping.
     */
    public static final String OBJECT_TYPE =
        "object-type";
    public static final String OBJECT_TYPE_S =
        "obt";
    /**
     * Required and marked CASE.UPPER, but it declares no allowedValues list, unlike
     * snapshot-format.
     */
    public static StandardParameter OBJECT_TYPE_P =
        StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(true).allowNull(false).paramCase(CASE.UPPER).build();
    /**
     * sql, filter, synonyms and grants are listed only by generate-schema.
     */
    public static final String SQL =
        "sql";
    public static final String SQL_S =
        "sq";
    public static StandardParameter SQL_P =
        StandardParameter.withValidator(BooleanValidator.class).isStandard().isRequired(false).defaultValue("false").allowedValues("true,false").build();
    public static final String FILTER =
        "filter";
    public static final String FILTER_S =
        "fi";
    public static StandardParameter FILTER_P =
        StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).allowNull(false).paramCase(CASE.PERSIST).build();
    /**
     * Like grants, a boolean defaulting to false that legacyParamMapping maps to itself.
     */
    public static final String SYNONYMS =
        "synonyms";
    public static final String SYNONYMS_S =
        "syn";
    public static StandardParameter SYNONYMS_P =
        StandardParameter.withValidator(BooleanValidator.class).isStandard().isRequired(false).defaultValue("false").allowedValues("true,false").build();
    public static final String GRANTS =
        "grants";
    public static final String GRANTS_S =
        "gr";
    public static StandardParameter GRANTS_P =
        StandardParameter.withValidator(BooleanValidator.class).isStandard().isRequired(false).defaultValue("false").allowedValues("true,false").build();
    /**
     * Listed by generate-schema and generate-apex-object, which share this one StandardParameter
     * object.
     */
    public static final String SPLIT =
        "split";
    public static final String SPLIT_S =
        "sp";
    public static StandardParameter SPLIT_P =
        StandardParameter.withValidator(BooleanValidator.class).isStandard().isRequired(false).defaultValue("false").allowedValues("true,false").build();
    public static final String INCLUDE_ENABLE_SCHEMA =
        "include-enable-schema";
    public static final String INCLUDE_ENABLE_SCHEMA_S =
        "ines";
    /**
     * Defaults to true. Both generate-ords commands list it.
     */
    public static StandardParameter INCLUDE_ENABLE_SCHEMA_P =
        StandardParameter.withValidator(BooleanValidator.class).isStandard().isRequired(false).defaultValue("true").allowedValues("true,false").build();
    /**
     * Listed by both ORDS commands, defaulting to true like include-enable-schema.
     */
    public static final String INCLUDE_PRIVS =
        "include-privs";
    public static final String INCLUDE_PRIVS_S =
        "inp";
    public static StandardParameter INCLUDE_PRIVS_P =
        StandardParameter.withValidator(BooleanValidator.class).isStandard().isRequired(false).defaultValue("true").allowedValues("true,false").build();

    public static final String MODULE_NAME =
        "module-name";
    public static final String MODULE_NAME_S =
        "mon";
    /**
     * Required and upper case. Only generate-ords-module lists it.
     */
    public static StandardParameter MODULE_NAME_P =
        StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(true).allowNull(false).paramCase(CASE.UPPER).build();

    // APEX options
    public static final String APPLICATIONID =
        "applicationid";
    public static final String APPLICATIONID_S =
        "api";
    /**
     * Built with only a validator and isRequired(false), with no allowNull, case or default call.
     * WORKSPACEID_P, DEPLOYMENTSYSTEM_P and CHANGESBY_P use the same minimal form.
     */
    public static final StandardParameter APPLICATIONID_P =
        StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).build();

    public static final String WORKSPACEID =
        "workspaceid";
    public static final String WORKSPACEID_S =
        "woi";
    public static final StandardParameter WORKSPACEID_P =
        StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).build();

    /**
     * Only generate-apex-object lists instance, as with every APEX option from here down to
     * expcomponents.
     */
    public static final String INSTANCE =
        "instance";
    /**
     * "in" is also the start of "ino", "ins", "int", "ines" and "inp" in parameterAliases; exact
     * lookups map each to its own option.
     */
    public static final String INSTANCE_S =
        "in";
    /**
     * The APEX boolean options declare no defaultValue, unlike the Liquibase booleans above, which
     * default to true or false.
     */
    public static final StandardParameter INSTANCE_P =
        StandardParameter.withValidator(BooleanValidator.class).isStandard().isRequired(false).allowNull(false).allowedValues("true,false").build();

    public static final String EXPWORKSPACE =
        "expworkspace";
    /**
     * The APEX aliases abbreviate run-together names, so the hyphen rule does not apply:
     * expworkspace gives "exw" and expsavedreports gives "exsr".
     */
    public static final String EXPWORKSPACE_S =
        "exw";
    public static final StandardParameter EXPWORKSPACE_P =
        StandardParameter.withValidator(BooleanValidator.class).isStandard().isRequired(false).allowNull(false).allowedValues("true,false").build();

    public static final String EXPMINIMAL =
        "expminimal";
    public static final String EXPMINIMAL_S =
        "exm";
    public static final StandardParameter EXPMINIMAL_P =
        StandardParameter.withValidator(BooleanValidator.class).isStandard().isRequired(false).allowNull(false).allowedValues("true,false").build();

    public static final String EXPFILES =
        "expfiles";
    public static final String EXPFILES_S =
        "exf";
    public static final StandardParameter EXPFILES_P =
        StandardParameter.withValidator(BooleanValidator.class).isStandard().isRequired(false).allowNull(false).allowedValues("true,false").build();

    public static final String SKIPEXPORTDATE =
        "skipexportdate";
    public static final String SKIPEXPORTDATE_S =
        "sked";
    public static final StandardParameter SKIPEXPORTDATE_P =
        StandardParameter.withValidator(BooleanValidator.class).isStandard().isRequired(false).allowNull(false).allowedValues("true,false").build();

    public static final String EXPPUBREPORTS =
        "exppubreports";
    public static final String EXPPUBREPORTS_S =
        "expr";
    public static final StandardParameter EXPPUBREPORTS_P =
        StandardParameter.withValidator(BooleanValidator.class).isStandard().isRequired(false).allowNull(false).allowedValues("true,false").build();

    public static final String EXPSAVEDREPORTS =
        "expsavedreports";
    public static final String EXPSAVEDREPORTS_S =
        "exsr";
    public static final StandardParameter EXPSAVEDREPORTS_P =
        StandardParameter.withValidator(BooleanValidator.class).isStandard().isRequired(false).allowNull(false).allowedValues("true,false").build();

    public static final String EXPTYPE =
        "exptype";
    /**
     * The value is checked as a list with StringListValidator, unlike expcomponents, which is one
     * string.
     */
    public static final String EXPTYPE_S =
        "exty";
    /**
     * A list from six allowed values, upper case, defaulting to APPLICATION_SOURCE. Two of the
     * allowed values contain hyphens rather than underscores.
     */
    public static final StandardParameter EXPTYPE_P =
        StandardParameter.withValidator(StringListValidator.class).isStandard().isRequired(false).allowNull(false).defaultValue("APPLICATION_SOURCE").allowedValues("APPLICATION_SOURCE,EMBEDDED_CODE,CHECKSUM-SH1,CHECKSUM-SH256,READABLE_YAML,READABLE_JSON").paramCase(CASE.UPPER).build();

    public static final String EXPIRNOTIF =
        "expirnotif";
    public static final String EXPIRNOTIF_S =
        "exirn";
    public static final StandardParameter EXPIRNOTIF_P =
        StandardParameter.withValidator(BooleanValidator.class).isStandard().isRequired(false).allowNull(false).allowedValues("true,false").build();

    public static final String EXPTRANSLATIONS =
        "exptranslations";
    public static final String EXPTRANSLATIONS_S =
        "ext";
    public static final StandardParameter EXPTRANSLATIONS_P =
        StandardParameter.withValidator(BooleanValidator.class).isStandard().isRequired(false).allowNull(false).allowedValues("true,false").build();

    public static final String EXPFEEDBACK =
        "expfeedback";
    public static final String EXPFEEDBACK_S =
        "exfb";
    public static final StandardParameter EXPFEEDBACK_P =
        StandardParameter.withValidator(BooleanValidator.class).isStandard().isRequired(false).allowNull(false).allowedValues("true,false").build();

    public static final String EXPTEAMDEVDATA =
        "expteamdevdata";
    public static final String EXPTEAMDEVDATA_S =
        "extdd";
    public static final StandardParameter EXPTEAMDEVDATA_P =
        StandardParameter.withValidator(BooleanValidator.class).isStandard().isRequired(false).allowNull(false).allowedValues("true,false").build();

    public static final String DEPLOYMENTSYSTEM =
        "deploymentsystem";
    /**
     * One of three close keys in parameterAliases, "de", "des" and "desn"; see
     * DEFAULT_SCHEMA_NAME_S.
     */
    public static final String DEPLOYMENTSYSTEM_S =
        "des";
    public static final StandardParameter DEPLOYMENTSYSTEM_P =
        StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).build();

    public static final String EXPFEEDBACKSINCE =
        "expfeedbacksince";
    public static final String EXPFEEDBACKSINCE_S =
        "exfs";
    /**
     * Date-only format yyyy-MM-dd, the same as changessince. Only generate-apex-object lists it.
     */
    public static final StandardParameter EXPFEEDBACKSINCE_P =
        StandardParameter.withValidator(DateValidator.class).isStandard().isRequired(false).allowNull(false).dateFormat("yyyy-MM-dd").build();
    public static final String EXPORIGINALIDS =
        "exporiginalids";
    public static final String EXPORIGINALIDS_S =
        "exoi";
    public static final StandardParameter EXPORIGINALIDS_P =
        StandardParameter.withValidator(BooleanValidator.class).isStandard().isRequired(false).allowNull(false).allowedValues("true,false").build();

    public static final String EXPNOSUBSCRIPTIONS =
        "expnosubscriptions";
    public static final String EXPNOSUBSCRIPTIONS_S =
        "exns";
    public static final StandardParameter EXPNOSUBSCRIPTIONS_P =
        StandardParameter.withValidator(BooleanValidator.class).isStandard().isRequired(false).allowNull(false).allowedValues("true,false").build();

    public static final String EXPCOMMENTS =
        "expcomments";
    public static final String EXPCOMMENTS_S =
        "exc";
    public static final StandardParameter EXPCOMMENTS_P =
        StandardParameter.withValidator(BooleanValidator.class).isStandard().isRequired(false).allowNull(false).allowedValues("true,false").build();

    public static final String EXPSUPPORTINGOBJECTS =
        "expsupportingobjects";
    public static final String EXPSUPPORTINGOBJECTS_S =
        "exso";
    /**
     * A single letter from Y, N or I, defaulting to N. It is checked as a string, not with
     * BooleanValidator.
     */
    public static final StandardParameter EXPSUPPORTINGOBJECTS_P =
        StandardParameter.withValidator(StringValidator.class).isStandard().defaultValue("N").allowedValues("Y,N,I").paramCase(CASE.UPPER).isRequired(false).build();

    public static final String EXPACLASSIGNMENTS =
        "expaclassignments";
    public static final String EXPACLASSIGNMENTS_S =
        "exca";
    public static final StandardParameter EXPACLASSIGNMENTS_P =
        StandardParameter.withValidator(BooleanValidator.class).isStandard().isRequired(false).allowNull(false).allowedValues("true,false").build();

    /**
     * Only generate-apex-object lists dir.
     */
    public static final String DIR =
        "dir";
    /**
     * "di" is also the command alias DIFF_S, which lives only in commandAliases.
     */
    public static final String DIR_S =
        "di";
    public static final StandardParameter DIR_P =
        StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).paramCase(CASE.PERSIST).build();

    /**
     * Only generate-apex-object lists changessince, and it is checked with a date-only format.
     */
    public static final String CHANGESSINCE =
        "changessince";
    public static final String CHANGESSINCE_S =
        "chs";
    /**
     * This is date-only (yyyy-MM-dd), checked by DateValidator. DATE_P above uses
     * DateTimeValidator and also needs a time part. CHANGESSINCE_S "chs" is the same string as the
     * command alias CHANGELOG_SYNC_S; they sit in different maps.
     */
    public static final StandardParameter CHANGESSINCE_P =
        StandardParameter.withValidator(DateValidator.class).isStandard().isRequired(false).dateFormat("yyyy-MM-dd").allowNull(false).build();

    public static final String CHANGESBY =
        "changesby";
    public static final String CHANGESBY_S =
        "chb";
    /**
     * Uses the minimal builder form, with no allowNull and no case call.
     */
    public static final StandardParameter CHANGESBY_P =
        StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).build();

    public static final String NOCHECKSUM =
        "nochecksum";
    /**
     * Two letters, like "de" and "in"; no other key in parameterAliases is "no".
     */
    public static final String NOCHECKSUM_S =
        "no";
    public static final StandardParameter NOCHECKSUM_P =
        StandardParameter.withValidator(BooleanValidator.class).isStandard().isRequired(false).allowNull(false).allowedValues("true,false").build();

    public static final String DEBUG =
        "debug";
    public static final String DEBUG_S =
        "de";
    /**
     * Although declared among the APEX options, this is the debug definition that every non-empty
     * command map uses, the Liquibase ones included. Being final, the field cannot be reassigned,
     * unlike LOG_P.
     */
    public static final StandardParameter DEBUG_P =
        StandardParameter.withValidator(BooleanValidator.class).isStandard().isRequired(false).allowNull(false).allowedValues("true,false").build();

    public static final String EXPCOMPONENTS =
        "expcomponents";
    public static final String EXPCOMPONENTS_S =
        "ex";
    /**
     * StringValidator with CASE.UPPER, no default and no allowedValues list.
     */
    public static final StandardParameter EXPCOMPONENTS_P =
        StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).paramCase(CASE.UPPER).build();

    //  for parameter alias

    public final static Map<String, String> parameterAliases =
        new HashMap<String, String>() {

                  private static final long serialVersionUID = 1L;

                  {
                      // Maps each short option alias to its long option name, for every command at
                      // once. An alias resolves whether or not the current command lists that
                      // option; whether the option belongs to the command is a separate question
                      // answered by that command's map in commandModel.
                      put(APPLICATIONID_S, APPLICATIONID);
                      put(CHANGE_EXEC_LISTENER_CLASS_S,
                          CHANGE_EXEC_LISTENER_CLASS);
                      put(CHANGE_EXEC_LISTENER_PROPERTIES_FILE_S,
                          CHANGE_EXEC_LISTENER_PROPERTIES_FILE);
                      put(CHANGELOG_FILE_S, CHANGELOG_FILE);
                      put(CONTEXTS_S, CONTEXTS);
                      put(COUNT_S, COUNT);
                      put(CHANGESET_IDENTIFIER_S, CHANGESET_IDENTIFIER);
                      put(CHANGESSINCE_S, CHANGESSINCE);
                      put(CHANGESBY_S, CHANGESBY);
                      put(DATABASE_CHANGELOG_TABLE_NAME_S,
                          DATABASE_CHANGELOG_TABLE_NAME);
                      put(DEFAULTS_FILE_S, DEFAULTS_FILE);
                      put(DATE_S, DATE);
                      put(DATA_OUTPUT_DIRECTORY_S, DATA_OUTPUT_DIRECTORY);
                      put(DEFAULT_SCHEMA_NAME_S, DEFAULT_SCHEMA_NAME);
                      put(DEBUG_S, DEBUG);
                      put(DIFF_TYPES_S, DIFF_TYPES);
                      put(DIR_S, DIR);
                      put(EXCLUDE_OBJECTS_S, EXCLUDE_OBJECTS);
                      put(EXPTYPE_S, EXPTYPE);
                      put(EXPWORKSPACE_S, EXPWORKSPACE);
                      put(EXPMINIMAL_S, EXPMINIMAL);
                      put(EXPFILES_S, EXPFILES);
                      put(EXPPUBREPORTS_S, EXPPUBREPORTS);
                      put(EXPSAVEDREPORTS_S, EXPSAVEDREPORTS);
                      put(EXPIRNOTIF_S, EXPIRNOTIF);
                      put(EXPTRANSLATIONS_S, EXPTRANSLATIONS);
                      put(EXPFEEDBACK_S, EXPFEEDBACK);
                      put(EXPTEAMDEVDATA_S, EXPTEAMDEVDATA);
                      // "des", "desn" and "de" are three distinct keys here, each mapping to a
                      // different option.
                      put(DEPLOYMENTSYSTEM_S, DEPLOYMENTSYSTEM);
                      put(EXPFEEDBACKSINCE_S, EXPFEEDBACKSINCE);
                      put(EXPORIGINALIDS_S, EXPORIGINALIDS);
                      put(EXPNOSUBSCRIPTIONS_S, EXPNOSUBSCRIPTIONS);
                      put(EXPCOMMENTS_S, EXPCOMMENTS);
                      put(EXPSUPPORTINGOBJECTS_S, EXPSUPPORTINGOBJECTS);
                      put(EXPACLASSIGNMENTS_S, EXPACLASSIGNMENTS);
                      // "ex" is the start of many keys here, such as exo, exw and exty; exact
                      // lookups give "ex" only expcomponents.
                      put(EXPCOMPONENTS_S, EXPCOMPONENTS);


                      put(FILTER_S, FILTER);
                      put(FAIL_ON_ERROR_S, FAIL_ON_ERROR);
                      put(GRANTS_S, GRANTS);
                      put(INCLUDE_ENABLE_SCHEMA_S, INCLUDE_ENABLE_SCHEMA);
                      put(INCLUDE_PRIVS_S, INCLUDE_PRIVS);
                      put(INCLUDE_OBJECTS_S, INCLUDE_OBJECTS);
                      put(INCLUDE_SCHEMA_S, INCLUDE_SCHEMA);
                      put(INCLUDE_TABLESPACE_S, INCLUDE_TABLESPACE);

                      put(INSTANCE_S, INSTANCE);
                      put(LIQUIBASE_SCHEMA_NAME_S, LIQUIBASE_SCHEMA_NAME);
                      put(LIQUIBASE_TABLESPACE_NAME_S,
                          LIQUIBASE_TABLESPACE_NAME);
                      put(LABELS_S, LABELS);
                      put(LOG_S, LOG);
                      put(MODULE_NAME_S, MODULE_NAME);
                      put(NOCHECKSUM_S, NOCHECKSUM);
                      put(OUTPUT_DIRECTORY_S, OUTPUT_DIRECTORY);
                      put(OUTPUT_DEFAULT_SCHEMA_S, OUTPUT_DEFAULT_SCHEMA);
                      put(OBJECT_NAME_S, OBJECT_NAME);
                      put(OBJECT_TYPE_S, OBJECT_TYPE);
                      put(OVERWRITE_OUTPUT_FILE_S, OVERWRITE_OUTPUT_FILE);
                      put(OUTPUT_FILE_S, OUTPUT_FILE);
                      put(REFERENCE_PASSWORD_S, REFERENCE_PASSWORD);
                      put(REFERENCE_USERNAME_S, REFERENCE_USERNAME);
                      // In this map "ve" resolves to verbose; the same string in commandAliases
                      // resolves to version, so the result depends on which map is consulted.
                      put(VERBOSE_S, VERBOSE);
                      put(REFERENCE_URL_S, REFERENCE_URL);
                      put(REFERENCE_DEFAULT_SCHEMA_NAME_S,
                          REFERENCE_DEFAULT_SCHEMA_NAME);
                      put(ROLLBACK_SCRIPT_S, ROLLBACK_SCRIPT);
                      put(REPLACE_S, REPLACE);
                      put(RUNONCHANGE_S, RUNONCHANGE);
                      put(RUNALWAYS_S, RUNALWAYS);
                      put(SECURE_PARSING_S, SECURE_PARSING);
                      put(SEARCH_PATH_S, SEARCH_PATH);
                      put(SNAPSHOT_FORMAT_S, SNAPSHOT_FORMAT);
                      put(SQL_S, SQL);
                      put(SYNONYMS_S, SYNONYMS);
                      put(SPLIT_S, SPLIT);
                      put(SCHEMAS_S, SCHEMAS);
                      put(SKIPEXPORTDATE_S, SKIPEXPORTDATE);
                      // In this map "ta" resolves to the tag option; in commandAliases it resolves
                      // to the tag command.
                      put(TAG_S, TAG);
                      put(WORKSPACEID_S, WORKSPACEID);

                  }
              };


    /**
     * Long command name to a map of long option name to definition. Each inner map is a new
     * HashMap copied from Map.ofEntries, so it is mutable. Map.ofEntries throws
     * IllegalArgumentException on a repeated option key, and Map.entry throws NullPointerException
     * on a null value; either fault in any list fails class initialization with
     * ExceptionInInitializerError. Most Liquibase maps start with the same eight: changelog table
     * name, liquibase-schema-name, liquibase-tablespace-name, search-path, secure-parsing, log,
     * debug and defaults-file.
     */
    public final static Map<String, Map<String, StandardParameter>> commandModel =
        new HashMap<String, Map<String, StandardParameter>>() {


                  private static final long serialVersionUID = 1L;

                  {
                      // calculate-checksum
                      put(CALCULATE_CHECKSUM,
                          new HashMap<String, StandardParameter>(Map.ofEntries(entry(DATABASE_CHANGELOG_TABLE_NAME,
                                                                                     DATABASE_CHANGELOG_TABLE_NAME_P),
                                                                               entry(LIQUIBASE_SCHEMA_NAME,
                                                                                     LIQUIBASE_SCHEMA_NAME_P),
                                                                               entry(LIQUIBASE_TABLESPACE_NAME,
                                                                                     LIQUIBASE_TABLESPACE_NAME_P),
                                                                               entry(SEARCH_PATH,
                                                                                     SEARCH_PATH_P),
                                                                               entry(SECURE_PARSING,
                                                                                     SECURE_PARSING_P),
                                                                               entry(LOG, LOG_P),
                                                                               entry(DEBUG, DEBUG_P),
                                                                               entry(DEFAULTS_FILE,
                                                                                     DEFAULTS_FILE_P),
                                                                               entry(CHANGELOG_FILE,
                                                                                     CHANGELOG_FILE_P),
                                                                               entry(CHANGESET_IDENTIFIER,
                                                                                     CHANGESET_IDENTIFIER_P),
                                                                               entry(OUTPUT_DEFAULT_SCHEMA,
                                                                                     OUTPUT_DEFAULT_SCHEMA_P),
                                                                               entry(DEFAULT_SCHEMA_NAME,
                                                                                     DEFAULT_SCHEMA_NAME_P))));

                      // clear-checksums
                      put(CLEAR_CHECKSUMS,
                          new HashMap<String, StandardParameter>(Map.ofEntries(entry(DATABASE_CHANGELOG_TABLE_NAME,
                                                                                     DATABASE_CHANGELOG_TABLE_NAME_P),
                                                                               entry(LIQUIBASE_SCHEMA_NAME,
                                                                                     LIQUIBASE_SCHEMA_NAME_P),
                                                                               entry(LIQUIBASE_TABLESPACE_NAME,
                                                                                     LIQUIBASE_TABLESPACE_NAME_P),
                                                                               entry(SECURE_PARSING,
                                                                                     SECURE_PARSING_P),
                                                                               entry(LOG, LOG_P),
                                                                               entry(DEBUG, DEBUG_P),
                                                                               entry(DEFAULTS_FILE,
                                                                                     DEFAULTS_FILE_P),
                                                                               entry(OUTPUT_DEFAULT_SCHEMA,
                                                                                     OUTPUT_DEFAULT_SCHEMA_P),
                                                                               entry(DEFAULT_SCHEMA_NAME,
                                                                                     DEFAULT_SCHEMA_NAME_P))));
                      // changelog-sync
                      put(CHANGELOG_SYNC,
                          new HashMap<String, StandardParameter>(Map.ofEntries(entry(DATABASE_CHANGELOG_TABLE_NAME,
                                                                                     DATABASE_CHANGELOG_TABLE_NAME_P),
                                                                               entry(LIQUIBASE_SCHEMA_NAME,
                                                                                     LIQUIBASE_SCHEMA_NAME_P),
                                                                               entry(LIQUIBASE_TABLESPACE_NAME,
                                                                                     LIQUIBASE_TABLESPACE_NAME_P),
                                                                               entry(SEARCH_PATH,
                                                                                     SEARCH_PATH_P),
                                                                               entry(SECURE_PARSING,
                                                                                     SECURE_PARSING_P),
                                                                               entry(LOG, LOG_P),
                                                                               entry(DEBUG, DEBUG_P),
                                                                               entry(DEFAULTS_FILE,
                                                                                     DEFAULTS_FILE_P),
                                                                               entry(CHANGELOG_FILE,
                                                                                     CHANGELOG_FILE_P),
                                                                               entry(CONTEXTS, CONTEXTS_P),
                                                                               entry(LABELS, LABELS_P),
                                                                               entry(OUTPUT_DEFAULT_SCHEMA,
                                                                                     OUTPUT_DEFAULT_SCHEMA_P),
                                                                               entry(DEFAULT_SCHEMA_NAME,
                                                                                     DEFAULT_SCHEMA_NAME_P))));
                      // changelog-sync-sql
                      put(CHANGELOG_SYNC_SQL,
                          new HashMap<String, StandardParameter>(Map.ofEntries(entry(DATABASE_CHANGELOG_TABLE_NAME,
                                                                                     DATABASE_CHANGELOG_TABLE_NAME_P),
                                                                               entry(LIQUIBASE_SCHEMA_NAME,
                                                                                     LIQUIBASE_SCHEMA_NAME_P),
                                                                               entry(LIQUIBASE_TABLESPACE_NAME,
                                                                                     LIQUIBASE_TABLESPACE_NAME_P),
                                                                               entry(SEARCH_PATH,
                                                                                     SEARCH_PATH_P),
                                                                               entry(SECURE_PARSING,
                                                                                     SECURE_PARSING_P),
                                                                               entry(LOG, LOG_P),
                                                                               entry(DEBUG, DEBUG_P),
                                                                               entry(DEFAULTS_FILE,
                                                                                     DEFAULTS_FILE_P),
                                                                               entry(OUTPUT_FILE,
                                                                                     OUTPUT_FILE_P),
                                                                               entry(CHANGELOG_FILE,
                                                                                     CHANGELOG_FILE_P),
                                                                               entry(CONTEXTS, CONTEXTS_P),
                                                                               entry(LABELS, LABELS_P),
                                                                               entry(DEFAULT_SCHEMA_NAME,
                                                                                     DEFAULT_SCHEMA_NAME_P),
                                                                               entry(OUTPUT_DEFAULT_SCHEMA,
                                                                                     OUTPUT_DEFAULT_SCHEMA_P))));
                      // changelog-sync-to-tag
                      put(CHANGELOG_SYNC_TO_TAG,
                          new HashMap<String, StandardParameter>(Map.ofEntries(entry(DATABASE_CHANGELOG_TABLE_NAME,
                                                                                     DATABASE_CHANGELOG_TABLE_NAME_P),
                                                                               entry(LIQUIBASE_SCHEMA_NAME,
                                                                                     LIQUIBASE_SCHEMA_NAME_P),
                                                                               entry(LIQUIBASE_TABLESPACE_NAME,
                                                                                     LIQUIBASE_TABLESPACE_NAME_P),
                                                                               entry(SEARCH_PATH,
                                                                                     SEARCH_PATH_P),
                                                                               entry(SECURE_PARSING,
                                                                                     SECURE_PARSING_P),
                                                                               entry(LOG, LOG_P),
                                                                               entry(DEBUG, DEBUG_P),
                                                                               entry(DEFAULTS_FILE,
                                                                                     DEFAULTS_FILE_P),
                                                                               entry(CHANGELOG_FILE,
                                                                                     CHANGELOG_FILE_P),
                                                                               entry(CONTEXTS, CONTEXTS_P),
                                                                               entry(LABELS, LABELS_P),
                                                                               entry(OUTPUT_DEFAULT_SCHEMA,
                                                                                     OUTPUT_DEFAULT_SCHEMA_P),
                                                                               entry(DEFAULT_SCHEMA_NAME,
                                                                                     DEFAULT_SCHEMA_NAME_P),
                                                                               entry(TAG, TAG_P))));
                      // changelog-sync-to-tag-sql
                      put(CHANGELOG_SYNC_TO_TAG_SQL,
                          new HashMap<String, StandardParameter>(Map.ofEntries(entry(DATABASE_CHANGELOG_TABLE_NAME,
                                                                                     DATABASE_CHANGELOG_TABLE_NAME_P),
                                                                               entry(LIQUIBASE_SCHEMA_NAME,
                                                                                     LIQUIBASE_SCHEMA_NAME_P),
                                                                               entry(LIQUIBASE_TABLESPACE_NAME,
                                                                                     LIQUIBASE_TABLESPACE_NAME_P),
                                                                               entry(SEARCH_PATH,
                                                                                     SEARCH_PATH_P),
                                                                               entry(SECURE_PARSING,
                                                                                     SECURE_PARSING_P),
                                                                               entry(LOG, LOG_P),
                                                                               entry(DEBUG, DEBUG_P),
                                                                               entry(DEFAULTS_FILE,
                                                                                     DEFAULTS_FILE_P),
                                                                               entry(OUTPUT_FILE,
                                                                                     OUTPUT_FILE_P),
                                                                               entry(CHANGELOG_FILE,
                                                                                     CHANGELOG_FILE_P),
                                                                               entry(CONTEXTS, CONTEXTS_P),
                                                                               entry(LABELS, LABELS_P),
                                                                               entry(DEFAULT_SCHEMA_NAME,
                                                                                     DEFAULT_SCHEMA_NAME_P),
                                                                               entry(OUTPUT_DEFAULT_SCHEMA,
                                                                                     OUTPUT_DEFAULT_SCHEMA_P),
                                                                               entry(TAG, TAG_P))));

                      // DB_DOC (requires changelog-file)
                      put(DB_DOC,
                          new HashMap<String, StandardParameter>(Map.ofEntries(entry(DATABASE_CHANGELOG_TABLE_NAME,
                                                                                     DATABASE_CHANGELOG_TABLE_NAME_P),
                                                                               entry(LIQUIBASE_SCHEMA_NAME,
                                                                                     LIQUIBASE_SCHEMA_NAME_P),
                                                                               entry(LIQUIBASE_TABLESPACE_NAME,
                                                                                     LIQUIBASE_TABLESPACE_NAME_P),
                                                                               entry(SEARCH_PATH,
                                                                                     SEARCH_PATH_P),
                                                                               entry(SECURE_PARSING,
                                                                                     SECURE_PARSING_P),
                                                                               entry(LOG, LOG_P),
                                                                               entry(DEBUG, DEBUG_P),
                                                                               entry(DEFAULTS_FILE,
                                                                                     DEFAULTS_FILE_P),
                                                                               entry(CHANGELOG_FILE,
                                                                                     CHANGELOG_FILE_P),
                                                                               entry(OUTPUT_DEFAULT_SCHEMA,
                                                                                     OUTPUT_DEFAULT_SCHEMA_P),
                                                                               entry(DEFAULT_SCHEMA_NAME,
                                                                                     DEFAULT_SCHEMA_NAME_P),
                                                                               entry(OUTPUT_DIRECTORY,
                                                                                     OUTPUT_DIRECTORY_P))));

                      // DIFF_CHANGELOG (changelog-file optional)

                      put(DIFF_CHANGELOG,
                          new HashMap<String, StandardParameter>(Map.ofEntries(entry(DATABASE_CHANGELOG_TABLE_NAME,
                                                                                     DATABASE_CHANGELOG_TABLE_NAME_P),
                                                                               entry(LIQUIBASE_SCHEMA_NAME,
                                                                                     LIQUIBASE_SCHEMA_NAME_P),
                                                                               entry(LIQUIBASE_TABLESPACE_NAME,
                                                                                     LIQUIBASE_TABLESPACE_NAME_P),
                                                                               entry(SEARCH_PATH,
                                                                                     SEARCH_PATH_P),
                                                                               entry(SECURE_PARSING,
                                                                                     SECURE_PARSING_P),
                                                                               entry(LOG, LOG_P),
                                                                               entry(DEBUG, DEBUG_P),
                                                                               entry(DEFAULTS_FILE,
                                                                                     DEFAULTS_FILE_P),
                                                                               entry(OUTPUT_FILE,
                                                                                     OUTPUT_FILE_P),
                                                                               entry(CHANGELOG_FILE,
                                                                                     StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).allowNull(false).build()),
                                                                               entry(OUTPUT_DEFAULT_SCHEMA,
                                                                                     OUTPUT_DEFAULT_SCHEMA_P),
                                                                               entry(DEFAULT_SCHEMA_NAME,
                                                                                     DEFAULT_SCHEMA_NAME_P),
                                                                               entry(DIFF_TYPES, DIFF_TYPES_P),
                                                                               entry(EXCLUDE_OBJECTS,
                                                                                     EXCLUDE_OBJECTS_P),
                                                                               entry(INCLUDE_OBJECTS,
                                                                                     INCLUDE_OBJECTS_P),
                                                                               entry(INCLUDE_SCHEMA,
                                                                                     INCLUDE_SCHEMA_P),
                                                                               entry(INCLUDE_TABLESPACE,
                                                                                     INCLUDE_TABLESPACE_P),
                                                                               entry(REFERENCE_USERNAME,
                                                                                     REFERENCE_USERNAME_P),
                                                                               entry(REFERENCE_PASSWORD,
                                                                                     REFERENCE_PASSWORD_P),
                                                                               entry(REFERENCE_URL,
                                                                                     REFERENCE_URL_P),
                                                                               entry(REFERENCE_DEFAULT_SCHEMA_NAME,
                                                                                     REFERENCE_DEFAULT_SCHEMA_NAME_P),
                                                                               entry(SCHEMAS, SCHEMAS_P))));
                      // DIFF

                      put(DIFF,
                          new HashMap<String, StandardParameter>(Map.ofEntries(entry(DATABASE_CHANGELOG_TABLE_NAME,
                                                                                     DATABASE_CHANGELOG_TABLE_NAME_P),
                                                                               entry(LIQUIBASE_SCHEMA_NAME,
                                                                                     LIQUIBASE_SCHEMA_NAME_P),
                                                                               entry(LIQUIBASE_TABLESPACE_NAME,
                                                                                     LIQUIBASE_TABLESPACE_NAME_P),
                                                                               entry(SECURE_PARSING,
                                                                                     SECURE_PARSING_P),
                                                                               entry(LOG, LOG_P),
                                                                               entry(DEBUG, DEBUG_P),
                                                                               entry(DEFAULTS_FILE,
                                                                                     DEFAULTS_FILE_P),
                                                                               entry(OUTPUT_FILE,
                                                                                     OUTPUT_FILE_P),
                                                                               entry(OUTPUT_DEFAULT_SCHEMA,
                                                                                     OUTPUT_DEFAULT_SCHEMA_P),
                                                                               entry(DEFAULT_SCHEMA_NAME,
                                                                                     DEFAULT_SCHEMA_NAME_P),
                                                                               entry(DIFF_TYPES, DIFF_TYPES_P),
                                                                               entry(EXCLUDE_OBJECTS,
                                                                                     EXCLUDE_OBJECTS_P),
                                                                               entry(INCLUDE_OBJECTS,
                                                                                     INCLUDE_OBJECTS_P),
                                                                               entry(REFERENCE_USERNAME,
                                                                                     REFERENCE_USERNAME_P),
                                                                               entry(REFERENCE_PASSWORD,
                                                                                     REFERENCE_PASSWORD_P),
                                                                               entry(REFERENCE_URL,
                                                                                     REFERENCE_URL_P),
                                                                               entry(REFERENCE_DEFAULT_SCHEMA_NAME,
                                                                                     REFERENCE_DEFAULT_SCHEMA_NAME_P),
                                                                               entry(SCHEMAS, SCHEMAS_P))));

                      // DATA

                      put(DATA,
                          new HashMap<String, StandardParameter>(Map.ofEntries(entry(DATABASE_CHANGELOG_TABLE_NAME,
                                                                                     DATABASE_CHANGELOG_TABLE_NAME_P),
                                                                               entry(LIQUIBASE_SCHEMA_NAME,
                                                                                     LIQUIBASE_SCHEMA_NAME_P),
                                                                               entry(LIQUIBASE_TABLESPACE_NAME,
                                                                                     LIQUIBASE_TABLESPACE_NAME_P),
                                                                               entry(SECURE_PARSING,
                                                                                     SECURE_PARSING_P),
                                                                               entry(LOG, LOG_P),
                                                                               entry(DEBUG, DEBUG_P),
                                                                               entry(DEFAULTS_FILE,
                                                                                     DEFAULTS_FILE_P),
                                                                               entry(OUTPUT_FILE,
                                                                                     OUTPUT_FILE_P),
                                                                               entry(OUTPUT_DEFAULT_SCHEMA,
                                                                                     OUTPUT_DEFAULT_SCHEMA_P),
                                                                               entry(DEFAULT_SCHEMA_NAME,
                                                                                     DEFAULT_SCHEMA_NAME_P),
                                                                               entry(EXCLUDE_OBJECTS,
                                                                                     EXCLUDE_OBJECTS_P),
                                                                               entry(INCLUDE_OBJECTS,
                                                                                     INCLUDE_OBJECTS_P),
                                                                               entry(SCHEMAS, SCHEMAS_P))));


                      // FUTURE_ROLLBACK_COUNT_SQL
                      put(FUTURE_ROLLBACK_COUNT_SQL,
                          new HashMap<String, StandardParameter>(Map.ofEntries(entry(DATABASE_CHANGELOG_TABLE_NAME,
                                                                                     DATABASE_CHANGELOG_TABLE_NAME_P),
                                                                               entry(LIQUIBASE_SCHEMA_NAME,
                                                                                     LIQUIBASE_SCHEMA_NAME_P),
                                                                               entry(LIQUIBASE_TABLESPACE_NAME,
                                                                                     LIQUIBASE_TABLESPACE_NAME_P),
                                                                               entry(SEARCH_PATH,
                                                                                     SEARCH_PATH_P),
                                                                               entry(SECURE_PARSING,
                                                                                     SECURE_PARSING_P),
                                                                               entry(LOG, LOG_P),
                                                                               entry(DEBUG, DEBUG_P),
                                                                               entry(DEFAULTS_FILE,
                                                                                     DEFAULTS_FILE_P),
                                                                               entry(OUTPUT_FILE,
                                                                                     OUTPUT_FILE_P),
                                                                               entry(CHANGELOG_FILE,
                                                                                     CHANGELOG_FILE_P),
                                                                               entry(CONTEXTS, CONTEXTS_P),
                                                                               entry(LABELS, LABELS_P),
                                                                               entry(COUNT, COUNT_P),
                                                                               entry(DEFAULT_SCHEMA_NAME,
                                                                                     DEFAULT_SCHEMA_NAME_P),
                                                                               entry(OUTPUT_DEFAULT_SCHEMA,
                                                                                     OUTPUT_DEFAULT_SCHEMA_P))));

                      // FUTURE_ROLLBACK_FROM_TAG_SQL
                      put(FUTURE_ROLLBACK_FROM_TAG_SQL,
                          new HashMap<String, StandardParameter>(Map.ofEntries(entry(DATABASE_CHANGELOG_TABLE_NAME,
                                                                                     DATABASE_CHANGELOG_TABLE_NAME_P),
                                                                               entry(LIQUIBASE_SCHEMA_NAME,
                                                                                     LIQUIBASE_SCHEMA_NAME_P),
                                                                               entry(LIQUIBASE_TABLESPACE_NAME,
                                                                                     LIQUIBASE_TABLESPACE_NAME_P),
                                                                               entry(SEARCH_PATH,
                                                                                     SEARCH_PATH_P),
                                                                               entry(SECURE_PARSING,
                                                                                     SECURE_PARSING_P),
                                                                               entry(LOG, LOG_P),
                                                                               entry(DEBUG, DEBUG_P),
                                                                               entry(DEFAULTS_FILE,
                                                                                     DEFAULTS_FILE_P),
                                                                               entry(OUTPUT_FILE,
                                                                                     OUTPUT_FILE_P),
                                                                               entry(CHANGELOG_FILE,
                                                                                     CHANGELOG_FILE_P),
                                                                               entry(CONTEXTS, CONTEXTS_P),
                                                                               entry(LABELS, LABELS_P),
                                                                               entry(TAG, TAG_P),
                                                                               entry(DEFAULT_SCHEMA_NAME,
                                                                                     DEFAULT_SCHEMA_NAME_P),
                                                                               entry(OUTPUT_DEFAULT_SCHEMA,
                                                                                     OUTPUT_DEFAULT_SCHEMA_P))));

                      // FUTURE_ROLLBACK_SQL
                      put(FUTURE_ROLLBACK_SQL,
                          new HashMap<String, StandardParameter>(Map.ofEntries(entry(DATABASE_CHANGELOG_TABLE_NAME,
                                                                                     DATABASE_CHANGELOG_TABLE_NAME_P),
                                                                               entry(LIQUIBASE_SCHEMA_NAME,
                                                                                     LIQUIBASE_SCHEMA_NAME_P),
                                                                               entry(LIQUIBASE_TABLESPACE_NAME,
                                                                                     LIQUIBASE_TABLESPACE_NAME_P),
                                                                               entry(SEARCH_PATH,
                                                                                     SEARCH_PATH_P),
                                                                               entry(SECURE_PARSING,
                                                                                     SECURE_PARSING_P),
                                                                               entry(LOG, LOG_P),
                                                                               entry(DEBUG, DEBUG_P),
                                                                               entry(DEFAULTS_FILE,
                                                                                     DEFAULTS_FILE_P),
                                                                               entry(OUTPUT_FILE,
                                                                                     OUTPUT_FILE_P),
                                                                               entry(CHANGELOG_FILE,
                                                                                     CHANGELOG_FILE_P),
                                                                               entry(CONTEXTS, CONTEXTS_P),
                                                                               entry(LABELS, LABELS_P),
                                                                               entry(DEFAULT_SCHEMA_NAME,
                                                                                     DEFAULT_SCHEMA_NAME_P),
                                                                               entry(OUTPUT_DEFAULT_SCHEMA,
                                                                                     OUTPUT_DEFAULT_SCHEMA_P))));

                      // GENERATE_CHANGELOG
                      put(GENERATE_CHANGELOG,
                          new HashMap<String, StandardParameter>(Map.ofEntries(entry(DATABASE_CHANGELOG_TABLE_NAME,
                                                                                     DATABASE_CHANGELOG_TABLE_NAME_P),
                                                                               entry(LIQUIBASE_SCHEMA_NAME,
                                                                                     LIQUIBASE_SCHEMA_NAME_P),
                                                                               entry(LIQUIBASE_TABLESPACE_NAME,
                                                                                     LIQUIBASE_TABLESPACE_NAME_P),
                                                                               entry(SEARCH_PATH,
                                                                                     SEARCH_PATH_P),
                                                                               entry(SECURE_PARSING,
                                                                                     SECURE_PARSING_P),
                                                                               entry(LOG, LOG_P),
                                                                               entry(DEBUG, DEBUG_P),
                                                                               entry(DEFAULTS_FILE,
                                                                                     DEFAULTS_FILE_P),
                                                                               entry(CHANGELOG_FILE,
                                                                                     StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).allowNull(false).build()),
                                                                               entry(DATA_OUTPUT_DIRECTORY,
                                                                                     DATA_OUTPUT_DIRECTORY_P),
                                                                               entry(DIFF_TYPES, DIFF_TYPES_P),

                                                                               entry(EXCLUDE_OBJECTS,
                                                                                     EXCLUDE_OBJECTS_P),
                                                                               entry(INCLUDE_OBJECTS,
                                                                                     INCLUDE_OBJECTS_P),
                                                                               entry(INCLUDE_SCHEMA,
                                                                                     INCLUDE_SCHEMA_P),
                                                                               entry(INCLUDE_TABLESPACE,
                                                                                     INCLUDE_TABLESPACE_P),
                                                                               entry(OVERWRITE_OUTPUT_FILE,
                                                                                     OVERWRITE_OUTPUT_FILE_P),
                                                                               entry(SCHEMAS, SCHEMAS_P),
                                                                               entry(DEFAULT_SCHEMA_NAME,
                                                                                     DEFAULT_SCHEMA_NAME_P),
                                                                               entry(OUTPUT_DEFAULT_SCHEMA,
                                                                                     OUTPUT_DEFAULT_SCHEMA_P))));
                      // GENERATE_DB_OBJECT
                      put(GENERATE_DB_OBJECT,
                          new HashMap<String, StandardParameter>(Map.ofEntries(entry(OBJECT_TYPE, OBJECT_TYPE_P),
                                                                               entry(OBJECT_NAME, OBJECT_NAME_P),

                                                                               entry(DEFAULTS_FILE,
                                                                                     DEFAULTS_FILE_P),
                                                                               entry(FAIL_ON_ERROR,
                                                                                     FAIL_ON_ERROR_P),
                                                                               entry(REPLACE, REPLACE_P),
                                                                               entry(RUNONCHANGE,
                                                                                     RUNONCHANGE_P),
                                                                               entry(RUNALWAYS, RUNALWAYS_P),
                                                                               entry(LOG, LOG_P),
                                                                               entry(DEBUG, DEBUG_P))));

                      // GENERATE_CONTROLFILE
                      put(GENERATE_CONTROLFILE,
                          new HashMap<String, StandardParameter>(Map.ofEntries(entry(CHANGELOG_FILE,
                                                                                     CHANGELOG_FILE_P),

                                                                               entry(LOG, LOG_P),
                                                                               entry(DEBUG, DEBUG_P))));

                      // GENERATE_ORDS_MODULE
                      put(GENERATE_ORDS_MODULE,
                          new HashMap<String, StandardParameter>(Map.ofEntries(entry(MODULE_NAME,
                                                                                     MODULE_NAME_P),
                                                                               entry(INCLUDE_ENABLE_SCHEMA,
                                                                                     INCLUDE_ENABLE_SCHEMA_P),
                                                                               entry(INCLUDE_PRIVS,
                                                                                     INCLUDE_PRIVS_P),

                                                                               entry(DEBUG, DEBUG_P))));
                      // GENERATE_ORDS_SCHEMA
                      put(GENERATE_ORDS_SCHEMA,
                          new HashMap<String, StandardParameter>(Map.ofEntries(entry(INCLUDE_ENABLE_SCHEMA,
                                                                                     INCLUDE_ENABLE_SCHEMA_P),
                                                                               entry(INCLUDE_PRIVS,
                                                                                     INCLUDE_PRIVS_P),

                                                                               entry(DEBUG, DEBUG_P))));
                      // GENERATE_APEX OBJECT
                      put(GENERATE_APEX_OBJECT,
                          new HashMap<String, StandardParameter>(Map.ofEntries(entry(LOG, LOG_P),
                                                                               entry(DEBUG, DEBUG_P))));

                      // replaces the GENERATE_APEX_OBJECT entry above
                      put(GENERATE_APEX_OBJECT,
                          new HashMap<String, StandardParameter>(Map.ofEntries(entry(APPLICATIONID,
                                                                                     APPLICATIONID_P),
                                                                               entry(WORKSPACEID,
                                                                                     WORKSPACEID_P),
                                                                               entry(INSTANCE,
                                                                                     INSTANCE_P),
                                                                               entry(EXPWORKSPACE,
                                                                                     EXPWORKSPACE_P),
                                                                               entry(EXPMINIMAL,
                                                                                     EXPMINIMAL_P),
                                                                               entry(EXPFILES, EXPFILES_P),
                                                                               entry(EXPTYPE, EXPTYPE_P),
                                                                               entry(SKIPEXPORTDATE,
                                                                                     SKIPEXPORTDATE_P),
                                                                               entry(EXPPUBREPORTS,
                                                                                     EXPPUBREPORTS_P),
                                                                               entry(EXPSAVEDREPORTS,
                                                                                     EXPSAVEDREPORTS_P),
                                                                               entry(EXPIRNOTIF,
                                                                                     EXPIRNOTIF_P),
                                                                               entry(EXPTRANSLATIONS,
                                                                                     EXPTRANSLATIONS_P),
                                                                               entry(EXPFEEDBACK,
                                                                                     EXPFEEDBACK_P),
                                                                               entry(EXPTEAMDEVDATA,
                                                                                     EXPTEAMDEVDATA_P),
                                                                               entry(DEPLOYMENTSYSTEM,
                                                                                     DEPLOYMENTSYSTEM_P),
                                                                               entry(EXPFEEDBACKSINCE,
                                                                                     EXPFEEDBACKSINCE_P),
                                                                               entry(EXPORIGINALIDS,
                                                                                     EXPORIGINALIDS_P),
                                                                               entry(EXPNOSUBSCRIPTIONS,
                                                                                     EXPNOSUBSCRIPTIONS_P),
                                                                               entry(EXPCOMMENTS, EXPCOMMENTS_P),
                                                                               entry(EXPSUPPORTINGOBJECTS,
                                                                                     EXPSUPPORTINGOBJECTS_P),
                                                                               entry(EXPACLASSIGNMENTS,
                                                                                     EXPACLASSIGNMENTS_P),
                                                                               entry(DIR, DIR_P),
                                                                               entry(CHANGESSINCE,
                                                                                     CHANGESSINCE_P),
                                                                               entry(CHANGESBY,
                                                                                     CHANGESBY_P),
                                                                               entry(NOCHECKSUM,
                                                                                     NOCHECKSUM_P),
                                                                               entry(EXPCOMPONENTS,
                                                                                     EXPCOMPONENTS_P),
                                                                               entry(SPLIT, SPLIT_P),
                                                                               entry(LOG, LOG_P),
                                                                               entry(DEBUG, DEBUG_P))));

                      // GENERATE_SCHEMA
                      put(GENERATE_SCHEMA,
                          new HashMap<String, StandardParameter>(Map.ofEntries(entry(DATABASE_CHANGELOG_TABLE_NAME,
                                                                                     DATABASE_CHANGELOG_TABLE_NAME_P),

                                                                               entry(SYNONYMS, SYNONYMS_P),
                                                                               entry(GRANTS, GRANTS_P),
                                                                               entry(SPLIT, SPLIT_P),
                                                                               entry(SQL, SQL_P),

                                                                               entry(FILTER, FILTER_P),

                                                                               entry(FAIL_ON_ERROR,
                                                                                     FAIL_ON_ERROR_P),

                                                                               entry(REPLACE, REPLACE_P),
                                                                               entry(RUNONCHANGE,
                                                                                     RUNONCHANGE_P),
                                                                               entry(RUNALWAYS, RUNALWAYS_P),
                                                                               entry(LOG, LOG_P),

                                                                               entry(CONTEXTS, CONTEXTS_P),
                                                                               entry(LABELS, LABELS_P),
                                                                               entry(DEBUG, DEBUG_P))));

                      //  LIST_LOCKS
                      put(LIST_LOCKS,
                          new HashMap<String, StandardParameter>(Map.ofEntries(entry(DATABASE_CHANGELOG_TABLE_NAME,
                                                                                     DATABASE_CHANGELOG_TABLE_NAME_P),
                                                                               entry(LIQUIBASE_SCHEMA_NAME,
                                                                                     LIQUIBASE_SCHEMA_NAME_P),
                                                                               entry(LIQUIBASE_TABLESPACE_NAME,
                                                                                     LIQUIBASE_TABLESPACE_NAME_P),
                                                                               entry(SECURE_PARSING,
                                                                                     SECURE_PARSING_P),
                                                                               entry(LOG, LOG_P),
                                                                               entry(DEBUG, DEBUG_P),
                                                                               entry(DEFAULTS_FILE,
                                                                                     DEFAULTS_FILE_P),
                                                                               entry(OUTPUT_DEFAULT_SCHEMA,
                                                                                     OUTPUT_DEFAULT_SCHEMA_P),

                                                                               entry(DEFAULT_SCHEMA_NAME,
                                                                                     DEFAULT_SCHEMA_NAME_P))));

                      //  RELEASE_LOCKS
                      put(RELEASE_LOCKS,
                          new HashMap<String, StandardParameter>(Map.ofEntries(entry(DATABASE_CHANGELOG_TABLE_NAME,
                                                                                     DATABASE_CHANGELOG_TABLE_NAME_P),
                                                                               entry(LIQUIBASE_SCHEMA_NAME,
                                                                                     LIQUIBASE_SCHEMA_NAME_P),
                                                                               entry(LIQUIBASE_TABLESPACE_NAME,
                                                                                     LIQUIBASE_TABLESPACE_NAME_P),
                                                                               entry(SECURE_PARSING,
                                                                                     SECURE_PARSING_P),
                                                                               entry(LOG, LOG_P),
                                                                               entry(DEBUG, DEBUG_P),
                                                                               entry(DEFAULTS_FILE,
                                                                                     DEFAULTS_FILE_P),
                                                                               entry(OUTPUT_DEFAULT_SCHEMA,
                                                                                     OUTPUT_DEFAULT_SCHEMA_P),
                                                                               entry(DEFAULT_SCHEMA_NAME,
                                                                                     DEFAULT_SCHEMA_NAME_P))));

                      //  HISTORY  (changelog file optional)
                      put(HISTORY,
                          new HashMap<String, StandardParameter>(Map.ofEntries(entry(DATABASE_CHANGELOG_TABLE_NAME,
                                                                                     DATABASE_CHANGELOG_TABLE_NAME_P),
                                                                               entry(LIQUIBASE_SCHEMA_NAME,
                                                                                     LIQUIBASE_SCHEMA_NAME_P),
                                                                               entry(LIQUIBASE_TABLESPACE_NAME,
                                                                                     LIQUIBASE_TABLESPACE_NAME_P),
                                                                               entry(SEARCH_PATH,
                                                                                     SEARCH_PATH_P),
                                                                               entry(SECURE_PARSING,
                                                                                     SECURE_PARSING_P),
                                                                               entry(LOG, LOG_P),
                                                                               entry(DEBUG, DEBUG_P),
                                                                               entry(DEFAULTS_FILE,
                                                                                     DEFAULTS_FILE_P),
                                                                               entry(CHANGELOG_FILE,
                                                                                     StandardParameter.withValidator(StringValidator.class).isStandard().isRequired(false).allowNull(false).build()),
                                                                               entry(OUTPUT_DEFAULT_SCHEMA,
                                                                                     OUTPUT_DEFAULT_SCHEMA_P),

                                                                               entry(DEFAULT_SCHEMA_NAME,
                                                                                     DEFAULT_SCHEMA_NAME_P))));

                      // STATUS
                      put(STATUS,
                          new HashMap<String, StandardParameter>(Map.ofEntries(entry(DATABASE_CHANGELOG_TABLE_NAME,
                                                                                     DATABASE_CHANGELOG_TABLE_NAME_P),
                                                                               entry(LIQUIBASE_SCHEMA_NAME,
                                                                                     LIQUIBASE_SCHEMA_NAME_P),
                                                                               entry(LIQUIBASE_TABLESPACE_NAME,
                                                                                     LIQUIBASE_TABLESPACE_NAME_P),
                                                                               entry(SEARCH_PATH,
                                                                                     SEARCH_PATH_P),
                                                                               entry(SECURE_PARSING,
                                                                                     SECURE_PARSING_P),
                                                                               entry(LOG, LOG_P),
                                                                               entry(DEBUG, DEBUG_P),
                                                                               entry(DEFAULTS_FILE,
                                                                                     DEFAULTS_FILE_P),
                                                                               entry(CHANGELOG_FILE,
                                                                                     CHANGELOG_FILE_P),
                                                                               entry(CONTEXTS, CONTEXTS_P),
                                                                               entry(LABELS, LABELS_P),
                                                                               entry(OUTPUT_DEFAULT_SCHEMA,
                                                                                     OUTPUT_DEFAULT_SCHEMA_P),
                                                                               entry(DEFAULT_SCHEMA_NAME,
                                                                                     DEFAULT_SCHEMA_NAME_P),
                                                                               entry(VERBOSE, VERBOSE_P))));

                      // VALIDATE
                      put(VALIDATE,
                          new HashMap<String, StandardParameter>(Map.ofEntries(entry(DATABASE_CHANGELOG_TABLE_NAME,
                                                                                     DATABASE_CHANGELOG_TABLE_NAME_P),
                                                                               entry(LIQUIBASE_SCHEMA_NAME,
                                                                                     LIQUIBASE_SCHEMA_NAME_P),
                                                                               entry(LIQUIBASE_TABLESPACE_NAME,
                                                                                     LIQUIBASE_TABLESPACE_NAME_P),
                                                                               entry(SEARCH_PATH,
                                                                                     SEARCH_PATH_P),
                                                                               entry(SECURE_PARSING,
                                                                                     SECURE_PARSING_P),
                                                                               entry(LOG, LOG_P),
                                                                               entry(DEBUG, DEBUG_P),
                                                                               entry(DEFAULTS_FILE,
                                                                                     DEFAULTS_FILE_P),

                                                                               entry(CHANGELOG_FILE,
                                                                                     CHANGELOG_FILE_P),
                                                                               entry(OUTPUT_DEFAULT_SCHEMA,
                                                                                     OUTPUT_DEFAULT_SCHEMA_P),
                                                                               entry(DEFAULT_SCHEMA_NAME,
                                                                                     DEFAULT_SCHEMA_NAME_P))));

                      // VERSION
                      //  none

                      put(VERSION,
                          new HashMap<String, StandardParameter>());

                      // MARK_NEXT_CHANGESET_RAN
                      put(MARK_NEXT_CHANGESET_RAN,
                          new HashMap<String, StandardParameter>(Map.ofEntries(entry(DATABASE_CHANGELOG_TABLE_NAME,
                                                                                     DATABASE_CHANGELOG_TABLE_NAME_P),
                                                                               entry(LIQUIBASE_SCHEMA_NAME,
                                                                                     LIQUIBASE_SCHEMA_NAME_P),
                                                                               entry(LIQUIBASE_TABLESPACE_NAME,
                                                                                     LIQUIBASE_TABLESPACE_NAME_P),
                                                                               entry(SEARCH_PATH,
                                                                                     SEARCH_PATH_P),
                                                                               entry(SECURE_PARSING,
                                                                                     SECURE_PARSING_P),
                                                                               entry(LOG, LOG_P),
                                                                               entry(DEBUG, DEBUG_P),
                                                                               entry(DEFAULTS_FILE,
                                                                                     DEFAULTS_FILE_P),
                                                                               entry(CHANGELOG_FILE,
                                                                                     CHANGELOG_FILE_P),
                                                                               entry(OUTPUT_DEFAULT_SCHEMA,
                                                                                     OUTPUT_DEFAULT_SCHEMA_P),
                                                                               entry(DEFAULT_SCHEMA_NAME,
                                                                                     DEFAULT_SCHEMA_NAME_P))));

                      // MARK_NEXT_CHANGESET_RAN_SQL
                      put(MARK_NEXT_CHANGESET_RAN_SQL,
                          new HashMap<String, StandardParameter>(Map.ofEntries(entry(DATABASE_CHANGELOG_TABLE_NAME,
                                                                                     DATABASE_CHANGELOG_TABLE_NAME_P),
                                                                               entry(LIQUIBASE_SCHEMA_NAME,
                                                                                     LIQUIBASE_SCHEMA_NAME_P),
                                                                               entry(LIQUIBASE_TABLESPACE_NAME,
                                                                                     LIQUIBASE_TABLESPACE_NAME_P),
                                                                               entry(SEARCH_PATH,
                                                                                     SEARCH_PATH_P),
                                                                               entry(SECURE_PARSING,
                                                                                     SECURE_PARSING_P),
                                                                               entry(LOG, LOG_P),
                                                                               entry(DEBUG, DEBUG_P),
                                                                               entry(DEFAULTS_FILE,
                                                                                     DEFAULTS_FILE_P),
                                                                               entry(OUTPUT_FILE,
                                                                                     OUTPUT_FILE_P),
                                                                               entry(CHANGELOG_FILE,
                                                                                     CHANGELOG_FILE_P),
                                                                               entry(DEFAULT_SCHEMA_NAME,
                                                                                     DEFAULT_SCHEMA_NAME_P),
                                                                               entry(OUTPUT_DEFAULT_SCHEMA,
                                                                                     OUTPUT_DEFAULT_SCHEMA_P))));

                      // ROLLBACK
                      put(ROLLBACK,
                          new HashMap<String, StandardParameter>(Map.ofEntries(entry(DATABASE_CHANGELOG_TABLE_NAME,
                                                                                     DATABASE_CHANGELOG_TABLE_NAME_P),
                                                                               entry(LIQUIBASE_SCHEMA_NAME,
                                                                                     LIQUIBASE_SCHEMA_NAME_P),
                                                                               entry(LIQUIBASE_TABLESPACE_NAME,
                                                                                     LIQUIBASE_TABLESPACE_NAME_P),
                                                                               entry(SEARCH_PATH,
                                                                                     SEARCH_PATH_P),
                                                                               entry(SECURE_PARSING,
                                                                                     SECURE_PARSING_P),
                                                                               entry(LOG, LOG_P),
                                                                               entry(DEBUG, DEBUG_P),
                                                                               entry(DEFAULTS_FILE,
                                                                                     DEFAULTS_FILE_P),
                                                                               entry(CHANGE_EXEC_LISTENER_CLASS,
                                                                                     CHANGE_EXEC_LISTENER_CLASS_P),
                                                                               entry(CHANGE_EXEC_LISTENER_PROPERTIES_FILE,
                                                                                     CHANGE_EXEC_LISTENER_PROPERTIES_FILE_P),
                                                                               entry(CHANGELOG_FILE,
                                                                                     CHANGELOG_FILE_P),
                                                                               entry(CONTEXTS, CONTEXTS_P),
                                                                               entry(LABELS, LABELS_P),
                                                                               entry(DEFAULT_SCHEMA_NAME,
                                                                                     DEFAULT_SCHEMA_NAME_P),
                                                                               entry(OUTPUT_DEFAULT_SCHEMA,
                                                                                     OUTPUT_DEFAULT_SCHEMA_P),
                                                                               entry(ROLLBACK_SCRIPT,
                                                                                     ROLLBACK_SCRIPT_P),
                                                                               entry(TAG, TAG_P))));
                      // ROLLBACK_SQL
                      put(ROLLBACK_SQL,
                          new HashMap<String, StandardParameter>(Map.ofEntries(entry(DATABASE_CHANGELOG_TABLE_NAME,
                                                                                     DATABASE_CHANGELOG_TABLE_NAME_P),
                                                                               entry(LIQUIBASE_SCHEMA_NAME,
                                                                                     LIQUIBASE_SCHEMA_NAME_P),
                                                                               entry(LIQUIBASE_TABLESPACE_NAME,
                                                                                     LIQUIBASE_TABLESPACE_NAME_P),
                                                                               entry(SEARCH_PATH,
                                                                                     SEARCH_PATH_P),
                                                                               entry(SECURE_PARSING,
                                                                                     SECURE_PARSING_P),
                                                                               entry(LOG, LOG_P),
                                                                               entry(DEBUG, DEBUG_P),
                                                                               entry(DEFAULTS_FILE,
                                                                                     DEFAULTS_FILE_P),
                                                                               entry(OUTPUT_FILE,
                                                                                     OUTPUT_FILE_P),
                                                                               entry(CHANGE_EXEC_LISTENER_CLASS,
                                                                                     CHANGE_EXEC_LISTENER_CLASS_P),
                                                                               entry(CHANGE_EXEC_LISTENER_PROPERTIES_FILE,
                                                                                     CHANGE_EXEC_LISTENER_PROPERTIES_FILE_P),
                                                                               entry(CHANGELOG_FILE,
                                                                                     CHANGELOG_FILE_P),
                                                                               entry(CONTEXTS, CONTEXTS_P),
                                                                               entry(LABELS, LABELS_P),
                                                                               entry(DEFAULT_SCHEMA_NAME,
                                                                                     DEFAULT_SCHEMA_NAME_P),
                                                                               entry(OUTPUT_DEFAULT_SCHEMA,
                                                                                     OUTPUT_DEFAULT_SCHEMA_P),
                                                                               entry(ROLLBACK_SCRIPT,
                                                                                     ROLLBACK_SCRIPT_P),
                                                                               entry(TAG, TAG_P))));

                      // ROLLBACK_COUNT
                      put(ROLLBACK_COUNT,
                          new HashMap<String, StandardParameter>(Map.ofEntries(entry(DATABASE_CHANGELOG_TABLE_NAME,
                                                                                     DATABASE_CHANGELOG_TABLE_NAME_P),

                                                                               entry(LIQUIBASE_SCHEMA_NAME,
                                                                                     LIQUIBASE_SCHEMA_NAME_P),
                                                                               entry(LIQUIBASE_TABLESPACE_NAME,
                                                                                     LIQUIBASE_TABLESPACE_NAME_P),
                                                                               entry(SEARCH_PATH,
                                                                                     SEARCH_PATH_P),
                                                                               entry(SECURE_PARSING,
                                                                                     SECURE_PARSING_P),
                                                                               entry(LOG, LOG_P),
                                                                               entry(DEBUG, DEBUG_P),
                                                                               entry(DEFAULTS_FILE,
                                                                                     DEFAULTS_FILE_P),
                                                                               entry(CHANGE_EXEC_LISTENER_CLASS,
                                                                                     CHANGE_EXEC_LISTENER_CLASS_P),
                                                                               entry(CHANGE_EXEC_LISTENER_PROPERTIES_FILE,
                                                                                     CHANGE_EXEC_LISTENER_PROPERTIES_FILE_P),
                                                                               entry(CHANGELOG_FILE,
                                                                                     CHANGELOG_FILE_P),
                                                                               entry(CONTEXTS, CONTEXTS_P),
                                                                               entry(LABELS, LABELS_P),
                                                                               entry(DEFAULT_SCHEMA_NAME,
                                                                                     DEFAULT_SCHEMA_NAME_P),
                                                                               entry(OUTPUT_DEFAULT_SCHEMA,
                                                                                     OUTPUT_DEFAULT_SCHEMA_P),

                                                                               entry(COUNT, COUNT_P),
                                                                               entry(ROLLBACK_SCRIPT,
                                                                                     ROLLBACK_SCRIPT_P))));
                      // ROLLBACK_COUNT_SQL
                      put(ROLLBACK_COUNT_SQL,
                          new HashMap<String, StandardParameter>(Map.ofEntries(entry(DATABASE_CHANGELOG_TABLE_NAME,
                                                                                     DATABASE_CHANGELOG_TABLE_NAME_P),
                                                                               entry(LIQUIBASE_SCHEMA_NAME,
                                                                                     LIQUIBASE_SCHEMA_NAME_P),
                                                                               entry(LIQUIBASE_TABLESPACE_NAME,
                                                                                     LIQUIBASE_TABLESPACE_NAME_P),
                                                                               entry(SEARCH_PATH,
                                                                                     SEARCH_PATH_P),
                                                                               entry(SECURE_PARSING,
                                                                                     SECURE_PARSING_P),
                                                                               entry(LOG, LOG_P),
                                                                               entry(DEBUG, DEBUG_P),
                                                                               entry(DEFAULTS_FILE,
                                                                                     DEFAULTS_FILE_P),
                                                                               entry(OUTPUT_FILE,
                                                                                     OUTPUT_FILE_P),
                                                                               entry(CHANGE_EXEC_LISTENER_CLASS,
                                                                                     CHANGE_EXEC_LISTENER_CLASS_P),
                                                                               entry(CHANGE_EXEC_LISTENER_PROPERTIES_FILE,
                                                                                     CHANGE_EXEC_LISTENER_PROPERTIES_FILE_P),
                                                                               entry(CHANGELOG_FILE,
                                                                                     CHANGELOG_FILE_P),
                                                                               entry(CONTEXTS, CONTEXTS_P),
                                                                               entry(LABELS, LABELS_P),
                                                                               entry(COUNT, COUNT_P),
                                                                               entry(DEFAULT_SCHEMA_NAME,
                                                                                     DEFAULT_SCHEMA_NAME_P),
                                                                               entry(OUTPUT_DEFAULT_SCHEMA,
                                                                                     OUTPUT_DEFAULT_SCHEMA_P),
                                                                               entry(ROLLBACK_SCRIPT,
                                                                                     ROLLBACK_SCRIPT_P))));
                      // ROLLBACK_TO_DATE
                      put(ROLLBACK_TO_DATE,
                          new HashMap<String, StandardParameter>(Map.ofEntries(entry(DATABASE_CHANGELOG_TABLE_NAME,
                                                                                     DATABASE_CHANGELOG_TABLE_NAME_P),
                                                                               entry(LIQUIBASE_SCHEMA_NAME,
                                                                                     LIQUIBASE_SCHEMA_NAME_P),
                                                                               entry(LIQUIBASE_TABLESPACE_NAME,
                                                                                     LIQUIBASE_TABLESPACE_NAME_P),
                                                                               entry(SEARCH_PATH,
                                                                                     SEARCH_PATH_P),
                                                                               entry(SECURE_PARSING,
                                                                                     SECURE_PARSING_P),
                                                                               entry(LOG, LOG_P),
                                                                               entry(DEBUG, DEBUG_P),
                                                                               entry(DEFAULTS_FILE,
                                                                                     DEFAULTS_FILE_P),
                                                                               entry(CHANGE_EXEC_LISTENER_CLASS,
                                                                                     CHANGE_EXEC_LISTENER_CLASS_P),
                                                                               entry(CHANGE_EXEC_LISTENER_PROPERTIES_FILE,
                                                                                     CHANGE_EXEC_LISTENER_PROPERTIES_FILE_P),
                                                                               entry(CHANGELOG_FILE,
                                                                                     CHANGELOG_FILE_P),
                                                                               entry(CONTEXTS, CONTEXTS_P),
                                                                               entry(LABELS, LABELS_P),
                                                                               entry(DEFAULT_SCHEMA_NAME,
                                                                                     DEFAULT_SCHEMA_NAME_P),
                                                                               entry(OUTPUT_DEFAULT_SCHEMA,
                                                                                     OUTPUT_DEFAULT_SCHEMA_P),

                                                                               entry(DATE, DATE_P),
                                                                               entry(ROLLBACK_SCRIPT,
                                                                                     ROLLBACK_SCRIPT_P))));
                      // ROLLBACK_TO_DATE_SQL
                      put(ROLLBACK_TO_DATE_SQL,
                          new HashMap<String, StandardParameter>(Map.ofEntries(entry(DATABASE_CHANGELOG_TABLE_NAME,
                                                                                     DATABASE_CHANGELOG_TABLE_NAME_P),
                                                                               entry(LIQUIBASE_SCHEMA_NAME,
                                                                                     LIQUIBASE_SCHEMA_NAME_P),
                                                                               entry(LIQUIBASE_TABLESPACE_NAME,
                                                                                     LIQUIBASE_TABLESPACE_NAME_P),
                                                                               entry(SEARCH_PATH,
                                                                                     SEARCH_PATH_P),
                                                                               entry(SECURE_PARSING,
                                                                                     SECURE_PARSING_P),
                                                                               entry(LOG, LOG_P),
                                                                               entry(DEBUG, DEBUG_P),
                                                                               entry(DEFAULTS_FILE,
                                                                                     DEFAULTS_FILE_P),
                                                                               entry(OUTPUT_FILE,
                                                                                     OUTPUT_FILE_P),
                                                                               entry(CHANGE_EXEC_LISTENER_CLASS,
                                                                                     CHANGE_EXEC_LISTENER_CLASS_P),
                                                                               entry(CHANGE_EXEC_LISTENER_PROPERTIES_FILE,
                                                                                     CHANGE_EXEC_LISTENER_PROPERTIES_FILE_P),
                                                                               entry(CHANGELOG_FILE,
                                                                                     CHANGELOG_FILE_P),
                                                                               entry(CONTEXTS, CONTEXTS_P),
                                                                               entry(LABELS, LABELS_P),
                                                                               entry(DEFAULT_SCHEMA_NAME,
                                                                                     DEFAULT_SCHEMA_NAME_P),
                                                                               entry(OUTPUT_DEFAULT_SCHEMA,
                                                                                     OUTPUT_DEFAULT_SCHEMA_P),

                                                                               entry(DATE, DATE_P),
                                                                               entry(ROLLBACK_SCRIPT,
                                                                                     ROLLBACK_SCRIPT_P))));

                      // SNAPSHOT
                      put(SNAPSHOT,
                          new HashMap<String, StandardParameter>(Map.ofEntries(entry(DATABASE_CHANGELOG_TABLE_NAME,
                                                                                     DATABASE_CHANGELOG_TABLE_NAME_P),
                                                                               entry(LIQUIBASE_SCHEMA_NAME,
                                                                                     LIQUIBASE_SCHEMA_NAME_P),
                                                                               entry(LIQUIBASE_TABLESPACE_NAME,
                                                                                     LIQUIBASE_TABLESPACE_NAME_P),
                                                                               entry(SECURE_PARSING,
                                                                                     SECURE_PARSING_P),
                                                                               entry(LOG, LOG_P),
                                                                               entry(DEBUG, DEBUG_P),
                                                                               entry(DEFAULTS_FILE,
                                                                                     DEFAULTS_FILE_P),
                                                                               entry(OUTPUT_FILE,
                                                                                     OUTPUT_FILE_P),
                                                                               entry(OUTPUT_DEFAULT_SCHEMA,
                                                                                     OUTPUT_DEFAULT_SCHEMA_P),
                                                                               entry(DEFAULT_SCHEMA_NAME,
                                                                                     DEFAULT_SCHEMA_NAME_P),
                                                                               entry(SCHEMAS, SCHEMAS_P),
                                                                               entry(SNAPSHOT_FORMAT,
                                                                                     SNAPSHOT_FORMAT_P))));

                      // TAG
                      put(TAG,
                          new HashMap<String, StandardParameter>(Map.ofEntries(entry(DATABASE_CHANGELOG_TABLE_NAME,
                                                                                     DATABASE_CHANGELOG_TABLE_NAME_P),
                                                                               entry(LIQUIBASE_SCHEMA_NAME,
                                                                                     LIQUIBASE_SCHEMA_NAME_P),
                                                                               entry(LIQUIBASE_TABLESPACE_NAME,
                                                                                     LIQUIBASE_TABLESPACE_NAME_P),
                                                                               entry(SECURE_PARSING,
                                                                                     SECURE_PARSING_P),
                                                                               entry(LOG, LOG_P),
                                                                               entry(DEBUG, DEBUG_P),
                                                                               entry(DEFAULTS_FILE,
                                                                                     DEFAULTS_FILE_P),
                                                                               entry(OUTPUT_DEFAULT_SCHEMA,
                                                                                     OUTPUT_DEFAULT_SCHEMA_P),
                                                                               entry(DEFAULT_SCHEMA_NAME,
                                                                                     DEFAULT_SCHEMA_NAME_P),
                                                                               entry(TAG, TAG_P))));

                      // TAG_EXISTS
                      put(TAG_EXISTS,
                          new HashMap<String, StandardParameter>(Map.ofEntries(entry(DATABASE_CHANGELOG_TABLE_NAME,
                                                                                     DATABASE_CHANGELOG_TABLE_NAME_P),
                                                                               entry(LIQUIBASE_SCHEMA_NAME,
                                                                                     LIQUIBASE_SCHEMA_NAME_P),
                                                                               entry(LIQUIBASE_TABLESPACE_NAME,
                                                                                     LIQUIBASE_TABLESPACE_NAME_P),
                                                                               entry(SECURE_PARSING,
                                                                                     SECURE_PARSING_P),
                                                                               entry(LOG, LOG_P),
                                                                               entry(DEBUG, DEBUG_P),
                                                                               entry(DEFAULTS_FILE,
                                                                                     DEFAULTS_FILE_P),
                                                                               entry(OUTPUT_DEFAULT_SCHEMA,
                                                                                     OUTPUT_DEFAULT_SCHEMA_P),
                                                                               entry(DEFAULT_SCHEMA_NAME,
                                                                                     DEFAULT_SCHEMA_NAME_P),
                                                                               entry(TAG, TAG_P))));

                      // UNEXPECTED_CHANGESETS
                      put(UNEXPECTED_CHANGESETS,
                          new HashMap<String, StandardParameter>(Map.ofEntries(entry(DATABASE_CHANGELOG_TABLE_NAME,
                                                                                     DATABASE_CHANGELOG_TABLE_NAME_P),
                                                                               entry(LIQUIBASE_SCHEMA_NAME,
                                                                                     LIQUIBASE_SCHEMA_NAME_P),
                                                                               entry(LIQUIBASE_TABLESPACE_NAME,
                                                                                     LIQUIBASE_TABLESPACE_NAME_P),
                                                                               entry(SEARCH_PATH,
                                                                                     SEARCH_PATH_P),
                                                                               entry(SECURE_PARSING,
                                                                                     SECURE_PARSING_P),
                                                                               entry(LOG, LOG_P),
                                                                               entry(DEBUG, DEBUG_P),
                                                                               entry(DEFAULTS_FILE,
                                                                                     DEFAULTS_FILE_P),
                                                                               entry(OUTPUT_FILE,
                                                                                     OUTPUT_FILE_P),
                                                                               entry(CHANGELOG_FILE,
                                                                                     CHANGELOG_FILE_P),
                                                                               entry(CONTEXTS, CONTEXTS_P),
                                                                               entry(LABELS, LABELS_P),
                                                                               entry(OUTPUT_DEFAULT_SCHEMA,
                                                                                     OUTPUT_DEFAULT_SCHEMA_P),
                                                                               entry(DEFAULT_SCHEMA_NAME,
                                                                                     DEFAULT_SCHEMA_NAME_P),
                                                                               entry(VERBOSE, VERBOSE_P))));

                      // UPDATE
                      put(UPDATE,
                          new HashMap<String, StandardParameter>(Map.ofEntries(entry(DATABASE_CHANGELOG_TABLE_NAME,
                                                                                     DATABASE_CHANGELOG_TABLE_NAME_P),
                                                                               entry(LIQUIBASE_SCHEMA_NAME,
                                                                                     LIQUIBASE_SCHEMA_NAME_P),
                                                                               entry(LIQUIBASE_TABLESPACE_NAME,
                                                                                     LIQUIBASE_TABLESPACE_NAME_P),
                                                                               entry(SEARCH_PATH,
                                                                                     SEARCH_PATH_P),
                                                                               entry(SECURE_PARSING,
                                                                                     SECURE_PARSING_P),
                                                                               entry(LOG, LOG_P),
                                                                               entry(DEBUG, DEBUG_P),
                                                                               entry(DEFAULTS_FILE,
                                                                                     DEFAULTS_FILE_P),
                                                                               entry(CHANGE_EXEC_LISTENER_CLASS,
                                                                                     CHANGE_EXEC_LISTENER_CLASS_P),
                                                                               entry(CHANGE_EXEC_LISTENER_PROPERTIES_FILE,
                                                                                     CHANGE_EXEC_LISTENER_PROPERTIES_FILE_P),
                                                                               entry(CHANGELOG_FILE,
                                                                                     CHANGELOG_FILE_P),
                                                                               entry(CONTEXTS, CONTEXTS_P),
                                                                               entry(LABELS, LABELS_P),
                                                                               entry(OUTPUT_DEFAULT_SCHEMA,
                                                                                     OUTPUT_DEFAULT_SCHEMA_P),
                                                                               entry(DEFAULT_SCHEMA_NAME,
                                                                                     DEFAULT_SCHEMA_NAME_P))));

                      // UPDATE_SQL
                      put(UPDATE_SQL,
                          new HashMap<String, StandardParameter>(Map.ofEntries(entry(DATABASE_CHANGELOG_TABLE_NAME,
                                                                                     DATABASE_CHANGELOG_TABLE_NAME_P),
                                                                               entry(LIQUIBASE_SCHEMA_NAME,
                                                                                     LIQUIBASE_SCHEMA_NAME_P),
                                                                               entry(LIQUIBASE_TABLESPACE_NAME,
                                                                                     LIQUIBASE_TABLESPACE_NAME_P),
                                                                               entry(SEARCH_PATH,
                                                                                     SEARCH_PATH_P),
                                                                               entry(SECURE_PARSING,
                                                                                     SECURE_PARSING_P),
                                                                               entry(LOG, LOG_P),
                                                                               entry(DEBUG, DEBUG_P),
                                                                               entry(DEFAULTS_FILE,
                                                                                     DEFAULTS_FILE_P),
                                                                               entry(OUTPUT_FILE,
                                                                                     OUTPUT_FILE_P),

                                                                               entry(CHANGE_EXEC_LISTENER_CLASS,
                                                                                     CHANGE_EXEC_LISTENER_CLASS_P),
                                                                               entry(CHANGE_EXEC_LISTENER_PROPERTIES_FILE,
                                                                                     CHANGE_EXEC_LISTENER_PROPERTIES_FILE_P),
                                                                               entry(CHANGELOG_FILE,
                                                                                     CHANGELOG_FILE_P),
                                                                               entry(CONTEXTS, CONTEXTS_P),
                                                                               entry(LABELS, LABELS_P),
                                                                               entry(DEFAULT_SCHEMA_NAME,
                                                                                     DEFAULT_SCHEMA_NAME_P),
                                                                               entry(OUTPUT_DEFAULT_SCHEMA,
                                                                                     OUTPUT_DEFAULT_SCHEMA_P))));

                      // UPDATE_COUNT
                      put(UPDATE_COUNT,
                          new HashMap<String, StandardParameter>(Map.ofEntries(entry(DATABASE_CHANGELOG_TABLE_NAME,
                                                                                     DATABASE_CHANGELOG_TABLE_NAME_P),
                                                                               entry(LIQUIBASE_SCHEMA_NAME,
                                                                                     LIQUIBASE_SCHEMA_NAME_P),
                                                                               entry(LIQUIBASE_TABLESPACE_NAME,
                                                                                     LIQUIBASE_TABLESPACE_NAME_P),
                                                                               entry(SEARCH_PATH,
                                                                                     SEARCH_PATH_P),
                                                                               entry(SECURE_PARSING,
                                                                                     SECURE_PARSING_P),
                                                                               entry(LOG, LOG_P),
                                                                               entry(DEBUG, DEBUG_P),
                                                                               entry(DEFAULTS_FILE,
                                                                                     DEFAULTS_FILE_P),

                                                                               entry(CHANGE_EXEC_LISTENER_CLASS,
                                                                                     CHANGE_EXEC_LISTENER_CLASS_P),
                                                                               entry(CHANGE_EXEC_LISTENER_PROPERTIES_FILE,
                                                                                     CHANGE_EXEC_LISTENER_PROPERTIES_FILE_P),
                                                                               entry(CHANGELOG_FILE,
                                                                                     CHANGELOG_FILE_P),
                                                                               entry(CONTEXTS, CONTEXTS_P),
                                                                               entry(LABELS, LABELS_P),

                                                                               entry(COUNT, COUNT_P),
                                                                               entry(OUTPUT_DEFAULT_SCHEMA,
                                                                                     OUTPUT_DEFAULT_SCHEMA_P),
                                                                               entry(DEFAULT_SCHEMA_NAME,
                                                                                     DEFAULT_SCHEMA_NAME_P))));

                      // UPDATE_COUNT_SQL
                      put(UPDATE_COUNT_SQL,
                          new HashMap<String, StandardParameter>(Map.ofEntries(entry(DATABASE_CHANGELOG_TABLE_NAME,
                                                                                     DATABASE_CHANGELOG_TABLE_NAME_P),
                                                                               entry(LIQUIBASE_SCHEMA_NAME,
                                                                                     LIQUIBASE_SCHEMA_NAME_P),
                                                                               entry(LIQUIBASE_TABLESPACE_NAME,
                                                                                     LIQUIBASE_TABLESPACE_NAME_P),
                                                                               entry(SEARCH_PATH,
                                                                                     SEARCH_PATH_P),
                                                                               entry(SECURE_PARSING,
                                                                                     SECURE_PARSING_P),
                                                                               entry(LOG, LOG_P),
                                                                               entry(DEBUG, DEBUG_P),
                                                                               entry(DEFAULTS_FILE,
                                                                                     DEFAULTS_FILE_P),
                                                                               entry(OUTPUT_FILE,
                                                                                     OUTPUT_FILE_P),

                                                                               entry(CHANGE_EXEC_LISTENER_CLASS,
                                                                                     CHANGE_EXEC_LISTENER_CLASS_P),
                                                                               entry(CHANGE_EXEC_LISTENER_PROPERTIES_FILE,
                                                                                     CHANGE_EXEC_LISTENER_PROPERTIES_FILE_P),
                                                                               entry(CHANGELOG_FILE,
                                                                                     CHANGELOG_FILE_P),
                                                                               entry(CONTEXTS, CONTEXTS_P),
                                                                               entry(LABELS, LABELS_P),
                                                                               entry(COUNT, COUNT_P),
                                                                               entry(DEFAULT_SCHEMA_NAME,
                                                                                     DEFAULT_SCHEMA_NAME_P),
                                                                               entry(OUTPUT_DEFAULT_SCHEMA,
                                                                                     OUTPUT_DEFAULT_SCHEMA_P))));

                      // UPDATE_TO_TAG
                      put(UPDATE_TO_TAG,
                          new HashMap<String, StandardParameter>(Map.ofEntries(entry(DATABASE_CHANGELOG_TABLE_NAME,
                                                                                     DATABASE_CHANGELOG_TABLE_NAME_P),
                                                                               entry(LIQUIBASE_SCHEMA_NAME,
                                                                                     LIQUIBASE_SCHEMA_NAME_P),
                                                                               entry(LIQUIBASE_TABLESPACE_NAME,
                                                                                     LIQUIBASE_TABLESPACE_NAME_P),
                                                                               entry(SEARCH_PATH,
                                                                                     SEARCH_PATH_P),
                                                                               entry(SECURE_PARSING,
                                                                                     SECURE_PARSING_P),
                                                                               entry(LOG, LOG_P),
                                                                               entry(DEBUG, DEBUG_P),
                                                                               entry(DEFAULTS_FILE,
                                                                                     DEFAULTS_FILE_P),

                                                                               entry(CHANGE_EXEC_LISTENER_CLASS,
                                                                                     CHANGE_EXEC_LISTENER_CLASS_P),
                                                                               entry(CHANGE_EXEC_LISTENER_PROPERTIES_FILE,
                                                                                     CHANGE_EXEC_LISTENER_PROPERTIES_FILE_P),
                                                                               entry(CHANGELOG_FILE,
                                                                                     CHANGELOG_FILE_P),
                                                                               entry(CONTEXTS, CONTEXTS_P),
                                                                               entry(LABELS, LABELS_P),
                                                                               entry(TAG, TAG_P),
                                                                               entry(OUTPUT_DEFAULT_SCHEMA,
                                                                                     OUTPUT_DEFAULT_SCHEMA_P),
                                                                               entry(DEFAULT_SCHEMA_NAME,
                                                                                     DEFAULT_SCHEMA_NAME_P))));

                      // UPDATE_TO_TAG_SQL
                      put(UPDATE_TO_TAG_SQL,
                          new HashMap<String, StandardParameter>(Map.ofEntries(entry(DATABASE_CHANGELOG_TABLE_NAME,
                                                                                     DATABASE_CHANGELOG_TABLE_NAME_P),
                                                                               entry(LIQUIBASE_SCHEMA_NAME,
                                                                                     LIQUIBASE_SCHEMA_NAME_P),
                                                                               entry(LIQUIBASE_TABLESPACE_NAME,
                                                                                     LIQUIBASE_TABLESPACE_NAME_P),
                                                                               entry(SEARCH_PATH,
                                                                                     SEARCH_PATH_P),
                                                                               entry(SECURE_PARSING,
                                                                                     SECURE_PARSING_P),
                                                                               entry(LOG, LOG_P),
                                                                               entry(DEBUG, DEBUG_P),
                                                                               entry(DEFAULTS_FILE,
                                                                                     DEFAULTS_FILE_P),
                                                                               entry(OUTPUT_FILE,
                                                                                     OUTPUT_FILE_P),

                                                                               entry(CHANGE_EXEC_LISTENER_CLASS,
                                                                                     CHANGE_EXEC_LISTENER_CLASS_P),
                                                                               entry(CHANGE_EXEC_LISTENER_PROPERTIES_FILE,
                                                                                     CHANGE_EXEC_LISTENER_PROPERTIES_FILE_P),
                                                                               entry(CHANGELOG_FILE,
                                                                                     CHANGELOG_FILE_P),
                                                                               entry(CONTEXTS, CONTEXTS_P),
                                                                               entry(LABELS, LABELS_P),
                                                                               entry(TAG, TAG_P),
                                                                               entry(DEFAULT_SCHEMA_NAME,
                                                                                     DEFAULT_SCHEMA_NAME_P),
                                                                               entry(OUTPUT_DEFAULT_SCHEMA,
                                                                                     OUTPUT_DEFAULT_SCHEMA_P))));
                      // UPDATE_TESTING_ROLLBACK
                      put(UPDATE_TESTING_ROLLBACK,
                          new HashMap<String, StandardParameter>(Map.ofEntries(entry(DATABASE_CHANGELOG_TABLE_NAME,
                                                                                     DATABASE_CHANGELOG_TABLE_NAME_P),
                                                                               entry(LIQUIBASE_SCHEMA_NAME,
                                                                                     LIQUIBASE_SCHEMA_NAME_P),
                                                                               entry(LIQUIBASE_TABLESPACE_NAME,
                                                                                     LIQUIBASE_TABLESPACE_NAME_P),
                                                                               entry(SEARCH_PATH,
                                                                                     SEARCH_PATH_P),
                                                                               entry(SECURE_PARSING,
                                                                                     SECURE_PARSING_P),
                                                                               entry(LOG, LOG_P),
                                                                               entry(DEBUG, DEBUG_P),
                                                                               entry(DEFAULTS_FILE,
                                                                                     DEFAULTS_FILE_P),
                                                                               entry(OUTPUT_FILE,
                                                                                     OUTPUT_FILE_P),
                                                                               entry(CHANGE_EXEC_LISTENER_CLASS,
                                                                                     CHANGE_EXEC_LISTENER_CLASS_P),
                                                                               entry(CHANGE_EXEC_LISTENER_PROPERTIES_FILE,
                                                                                     CHANGE_EXEC_LISTENER_PROPERTIES_FILE_P),
                                                                               entry(CHANGELOG_FILE,
                                                                                     CHANGELOG_FILE_P),
                                                                               entry(CONTEXTS, CONTEXTS_P),
                                                                               entry(LABELS, LABELS_P),

                                                                               entry(DEFAULT_SCHEMA_NAME,
                                                                                     DEFAULT_SCHEMA_NAME_P),


                                                                               entry(OUTPUT_DEFAULT_SCHEMA,
                                                                                     OUTPUT_DEFAULT_SCHEMA_P))));
                      // DROPALL
                      put(DROP_ALL,
                          new HashMap<String, StandardParameter>());

                  }
              };



    // -------------------------------------------------------------------------------------------------------------------
    // API CHANGES
    // -------------------------------------------------------------------------------------------------------------------
    // legacy command names
    public static final String GENOBJECT =
        "genobject";
    /**
     * Legacy names drop the hyphens and may shorten a word: "genschema" stands for
     * generate-schema. legacyCommandMapping maps it to that long name.
     */
    public static final String GENSCHEMA =
        "genschema";
    public static final String GENCONTROLFILE =
        "gencontrolfile";
    /**
     * This run-together name already passes the "update" prefix test in isChangeLogRequired;
     * legacyCommandMapping turns it into "update-sql".
     */
    public static final String UPDATESQL =
        "updatesql";
    /**
     * Passes the "rollback" prefix test in isChangeLogRequired as it stands; legacyCommandMapping
     * turns it into "rollback-sql".
     */
    public static final String ROLLBACKSQL =
        "rollbacksql";
    /**
     * Maps to "db-doc"; a single hyphen was removed to make this legacy spelling.
     */
    public static final String DBDOC =
        "dbdoc";
    public static final String CHANGELOGSYNC =
        "changelogsync";
    /**
     * Maps to "list-locks", which has a nine-entry option map with no changelog-file.
     */
    public static final String LISTLOCKS =
        "listlocks";
    public static final String RELEASELOCKS =
        "releaselocks";
    /**
     * Maps to "clear-checksums", which has the same nine options as list-locks.
     */
    public static final String CLEARCHECKSUMS =
        "clearchecksums";

    // mappings (remove extra characters where close).
    public final static Map<String, String> legacyCommandMapping =
        new HashMap<String, String>() {
                  private static final long serialVersionUID = 1L;

                  {
                      // Values are long command names, so a mapped name can be used directly as a
                      // commandModel key. For example, "updatesql" becomes "update-sql" and
                      // "listlocks" becomes "list-locks". Lookups are by exact key, so the caller
                      // supplies the lower-case spelling used here.
                      put(GENSCHEMA, GENERATE_SCHEMA);
                      // "gencontrolfile" maps to "generate-control-file", whose three options are
                      // changelog-file, log and debug.
                      put(GENCONTROLFILE, GENERATE_CONTROLFILE);
                      // "updatesql" becomes "update-sql", a command with sixteen options.
                      put(UPDATESQL, UPDATE_SQL);
                      put(ROLLBACKSQL, ROLLBACK_SQL);
                      put(DBDOC, DB_DOC);
                      put(CHANGELOGSYNC, CHANGELOG_SYNC);
                      put(LISTLOCKS, LIST_LOCKS);
                      put(RELEASELOCKS, RELEASE_LOCKS);
                      put(CLEARCHECKSUMS, CLEAR_CHECKSUMS);
                  }
              };

    // legacy
    public final static Map<String, String> legacyParamMapping =
        new HashMap<String, String>() {
                  // Old parameter names to current long parameter names, for example "changelog"
                  // to "changelog-file", "fail" to "fail-on-error", "type" to "object-type",
                  // "name" to "object-name", "label" to "labels" and "context" to "contexts".
                  // Several keys map to an identical string, such as "sql", "filter", "count",
                  // "debug" and "log". A lookup of those returns the name unchanged, while the
                  // name is still a key of this map. The keys are literals, not the constants
                  // above, so renaming a constant does not rename its legacy key.
                  private static final long serialVersionUID = 1L;

                  {
                      // aliases
                      put("changelog", CHANGELOG_FILE);
                      //   generate-schema
                      put("sql", SQL);
                      // "filter" maps to itself; generate-schema is the only command that lists
                      // it.
                      put("filter", FILTER);

                      // generically named
                      put("type", OBJECT_TYPE);
                      // "name" maps to "object-name", which only generate-object lists, as a
                      // required option.
                      put("name", OBJECT_NAME);
                      put("label", LABELS);


                      // Both old singular forms, "context" and "label", map to plural long names.
                      put("context", CONTEXTS);
                      // general
                      put("count", COUNT);
                      // "debug" maps to itself, and every non-empty command map lists debug.
                      put("debug", DEBUG);


                      put("synonyms", SYNONYMS);
                      put("grants", GRANTS);
                      put("log", LOG);
                      //   genobject
                      put("fail", FAIL_ON_ERROR);
                      // replace, runonchange and runalways map to themselves, and all three
                      // default to false.
                      put("replace", REPLACE);
                      put("runonchange", RUNONCHANGE);
                      put("runalways", RUNALWAYS);
                  }
              };

    // -------------------------------------------------------------------------------------------------------------------
    public String getBackupHelpPropertiesFilename() {
        // There is no backup help file, so this returns null and callers receive null.
        return null;
    }

    /**
     * Each getter returns a static value, so every LBOptions instance answers the same; an
     * instance adds no state of its own.
     */
    public String getParameterSetName() {
        return LB_PARMS;
    }

    // need the long name
    public String getBaseCommandName() {
        // Returns "Liquibase", while getBaseCommandShortName returns "lb".
        return COMMAND_LONGNAME;
    }

    /**
     * Returns "lb", the word for the command as a whole; subcommand aliases live in
     * commandAliases.
     */
    public String getBaseCommandShortName() {
        return COMMAND_SHORTNAME;
    }

    /**
     * Returns the shared static map itself, not a copy. A change made through it is seen by every
     * LBOptions instance and by every later lookup.
     */
    public Map<String, String> getCommandAliases() {
        return commandAliases;
    }
    // the aliases for the parameters
    public Map<String, String> getParameterAliases() {
        // Same shared instance as parameterAliases. Changes made by a caller are global.
        return parameterAliases;
    }

    /**
     * Same shared instance as commandModel. Changing an inner map, or a StandardParameter inside
     * one, affects every command that shares that object.
     */
    public Map<String, Map<String, StandardParameter>> getCommandModel() {
        return commandModel;
    }

    /**
     * Returns a name, while getBackupHelpPropertiesFilename returns null.
     */
    public String getHelpPropertiesFilename() {
        // A dotted name in this class's package, not a file-system path.
        return "oracle.dbtools.raptor.scriptrunner.commands.liquibase.Help";
    }

    /**
     * True when the command is one of those listed below. The argument must be the long name, in
     * any letter case; a short alias such as "up" or "rb" returns false, so map it through
     * commandAliases first. A null argument throws NullPointerException from toLowerCase.
     */
    public static boolean isChangeLogRequired(String command) {
        // The first two checks are prefix matches. update, update-sql, update-count,
        // update-count-sql, update-to-tag, update-to-tag-sql, update-testing-rollback and every
        // rollback-* name all return true. So do the run-together legacy names "updatesql" and
        // "rollbacksql", and any later command whose name starts with either word. The remaining
        // checks are exact, case-insensitive matches. For example, "changelogsync" returns false
        // while "changelog-sync" returns true.
        return command.toLowerCase().startsWith("update") ||
            command.toLowerCase().startsWith("rollback") ||
            CALCULATE_CHECKSUM.equalsIgnoreCase(command) ||
            STATUS.equalsIgnoreCase(command) ||
            VALIDATE.equalsIgnoreCase(command) ||
            CHANGELOG_SYNC.equalsIgnoreCase(command) ||
            CHANGELOG_SYNC_SQL.equalsIgnoreCase(command) ||
            CHANGELOG_SYNC_TO_TAG.equalsIgnoreCase(command) ||
            CHANGELOG_SYNC_TO_TAG_SQL.equalsIgnoreCase(command) ||
            GENERATE_CHANGELOG.equalsIgnoreCase(command) ||
            UNEXPECTED_CHANGESETS.equalsIgnoreCase(command) ||
            DIFF_CHANGELOG.equalsIgnoreCase(command);
    }
}
