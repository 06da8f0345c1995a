/*
 * Declares the changelog elements for objects kept as DDL text. Each element is a nested class
 * whose @DatabaseChange name is the element name. Properties and generateStatements come from
 * AbstractCommonPlSqlChange, so each subclass chooses only the statement type its one statement is
 * built as and whether rollback is supported. DdlChange subclasses build
 * CreateOraclePlSqlStatement with rollback on, and ConstraintChange turns rollback off. The
 * comment, APEX and ORDS elements inherit RunOracleScriptChange's refusal of rollback, and APEX
 * and ORDS also swap in their own statement type.
 */
package liquibase.ext.ora.change;

import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlChange;
import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlStatement;
import liquibase.ext.ora.runoraclescript.RunOracleScriptChange;
import liquibase.ext.ora.statement.CreateOraclePlSqlStatement;
import liquibase.ext.ora.statement.RunApexScriptStatement;
import liquibase.ext.ora.statement.RunOrdsScriptStatement;

/**
 * The changelog elements that Generator and SchemaGenerator write for objects kept as DDL text,
 * one class per element name (createSxmlObject, createOracleTrigger and runOracleScript have
 * their own files).
 */
public class OracleChanges {

    /**
     * Creates the object from its DDL; rollback restores the logged DDL or drops the object.
     */
    public abstract static class DdlChange extends AbstractCommonPlSqlChange {
        /**
         * No subclass in this file overrides this, so every createOracle* element here yields one
         * CreateOraclePlSqlStatement, which is the type CreateOraclePlSqlGenerator accepts.
         */
        @Override
        protected AbstractCommonPlSqlStatement createStatement() {
            return new CreateOraclePlSqlStatement();
        }
    }

    /**
     * Constraints are added by ALTER TABLE, which has no drop to roll back with.
     */
    public abstract static class ConstraintChange extends DdlChange {
        /**
         * Replaces the true inherited from AbstractCommonPlSqlChange for both constraint elements;
         * their statements are unchanged, so they still run as CreateOraclePlSqlStatement.
         */
        @Override
        public boolean supportsRollback(Database database) {
            return false;
        }
    }

    /**
     * The changelog parser matches on the element name; the empty body leaves all behaviour to
     * ConstraintChange.
     */
    @DatabaseChange(name = "createOracleConstraint", description = "Add a constraint", priority = ChangeMetaData.PRIORITY_DEFAULT)
    public static class CreateConstraint extends ConstraintChange {
    }

    @DatabaseChange(name = "createOracleRefConstraint", description = "Add referential constraints", priority = ChangeMetaData.PRIORITY_DEFAULT)
    public static class CreateRefConstraint extends ConstraintChange {
    }

    /**
     * From here to createOracleDirectory, every element is an empty DdlChange that differs only in
     * name and description, with rollback supported.
     */
    @DatabaseChange(name = "createOracleDimension", description = "Create a dimension", priority = ChangeMetaData.PRIORITY_DEFAULT)
    public static class CreateDimension extends DdlChange {
    }

    @DatabaseChange(name = "createOracleFunction", description = "Create a function", priority = ChangeMetaData.PRIORITY_DEFAULT)
    public static class CreateFunction extends DdlChange {
    }

    @DatabaseChange(name = "createOracleProcedure", description = "Create a procedure", priority = ChangeMetaData.PRIORITY_DEFAULT)
    public static class CreateProcedure extends DdlChange {
    }

    @DatabaseChange(name = "createOraclePackageSpec", description = "Create a package specification", priority = ChangeMetaData.PRIORITY_DEFAULT)
    public static class CreatePackageSpec extends DdlChange {
    }

    @DatabaseChange(name = "createOraclePackageBody", description = "Create a package body", priority = ChangeMetaData.PRIORITY_DEFAULT)
    public static class CreatePackageBody extends DdlChange {
    }

    @DatabaseChange(name = "createOracleTypeSpec", description = "Create a type specification", priority = ChangeMetaData.PRIORITY_DEFAULT)
    public static class CreateTypeSpec extends DdlChange {
    }

    @DatabaseChange(name = "createOracleTypeBody", description = "Create a type body", priority = ChangeMetaData.PRIORITY_DEFAULT)
    public static class CreateTypeBody extends DdlChange {
    }

    @DatabaseChange(name = "createOraclePublicSynonym", description = "Create a public synonym", priority = ChangeMetaData.PRIORITY_DEFAULT)
    public static class CreatePublicSynonym extends DdlChange {
    }

    @DatabaseChange(name = "createOracleSynonym", description = "Create a synonym", priority = ChangeMetaData.PRIORITY_DEFAULT)
    public static class CreateSynonym extends DdlChange {
    }

    @DatabaseChange(name = "createOracleGrant", description = "Grant object privileges", priority = ChangeMetaData.PRIORITY_DEFAULT)
    public static class CreateGrant extends DdlChange {
    }

    @DatabaseChange(name = "createOracleDbLink", description = "Create a database link", priority = ChangeMetaData.PRIORITY_DEFAULT)
    public static class CreateDbLink extends DdlChange {
    }

    @DatabaseChange(name = "createOracleJob", description = "Create a scheduler job or program", priority = ChangeMetaData.PRIORITY_DEFAULT)
    public static class CreateJob extends DdlChange {
    }

    @DatabaseChange(name = "createOracleDirectory", description = "Create a directory", priority = ChangeMetaData.PRIORITY_DEFAULT)
    public static class CreateDirectory extends DdlChange {
    }

    /**
     * COMMENT ON statements run as a script, so no CREATE is put in front of them.
     */
    @DatabaseChange(name = "createOracleComment", description = "Comment on a table or view", priority = ChangeMetaData.PRIORITY_DEFAULT)
    public static class CreateComment extends RunOracleScriptChange {
    }

    /**
     * Keeps the no-rollback rule of RunOracleScriptChange; only the statement type changes.
     */
    @DatabaseChange(name = "runApexScript", description = "Run an APEX export script", priority = ChangeMetaData.PRIORITY_DEFAULT)
    public static class RunApexScript extends RunOracleScriptChange {
        @Override
        protected AbstractCommonPlSqlStatement createStatement() {
            // AbstractCommonPlSqlChange.generateStatements fills its fields like any other
            // element's, so only this type tells the APEX script apart.
            return new RunApexScriptStatement();
        }
    }

    /**
     * Builds RunOrdsScriptStatement, the type RunOrdsScriptGenerator accepts; that generator
     * extends the APEX one, so ORDS scripts are emitted the same way.
     */
    @DatabaseChange(name = "runOrdsScript", description = "Run an ORDS export script", priority = ChangeMetaData.PRIORITY_DEFAULT)
    public static class RunOrdsScript extends RunOracleScriptChange {
        @Override
        protected AbstractCommonPlSqlStatement createStatement() {
            return new RunOrdsScriptStatement();
        }
    }
}
