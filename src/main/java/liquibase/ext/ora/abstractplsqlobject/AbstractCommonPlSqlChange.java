package liquibase.ext.ora.abstractplsqlobject;

import liquibase.change.AbstractChange;
import liquibase.change.DatabaseChangeProperty;
import liquibase.database.Database;
import liquibase.statement.SqlStatement;

/**
 * A change whose object is created from DDL, PL/SQL or script text. Its properties are the
 * attributes and the source element of the changelog; id, author and file come from the change
 * set and are null without one.
 */
public abstract class AbstractCommonPlSqlChange extends AbstractChange {
    private String objectName;
    private String objectType;
    private String ownerName;
    private String source;
    private String sourceType;
    private Boolean replaceIfExists;

    /**
     * The statement the change runs as; the fields are filled by generateStatements.
     */
    protected abstract AbstractCommonPlSqlStatement createStatement();

    /**
     * One statement, built without touching the database. An absent source type keeps the
     * statement's STRING.
     */
    @Override
    public SqlStatement[] generateStatements(Database database) {
        AbstractCommonPlSqlStatement stmt = createStatement();
        stmt.setOrigin(getChangeSet());
        stmt.setObjectName(objectName);
        stmt.setObjectType(objectType);
        stmt.setOwnerName(ownerName);
        stmt.setSource(source);
        if (sourceType != null) {
            stmt.setSourceType(sourceType);
        }
        stmt.setReplaceIfExists(replaceIfExists);
        return new SqlStatement[] { stmt };
    }

    /**
     * OracleDatabaseV2 restores the logged DDL, or drops the object. Scripts and constraints
     * override this.
     */
    @Override
    public boolean supportsRollback(Database database) {
        return true;
    }

    @Override
    public String getConfirmationMessage() {
        return objectType + " " + objectName + " created";
    }

    public String getId() {
        return getChangeSet() == null ? null : getChangeSet().getId();
    }

    public String getAuthor() {
        return getChangeSet() == null ? null : getChangeSet().getAuthor();
    }

    public String getFile() {
        return getChangeSet() == null ? null : getChangeSet().getFilePath();
    }

    @DatabaseChangeProperty(requiredForDatabase = "none")
    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    @DatabaseChangeProperty(requiredForDatabase = "none")
    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    @DatabaseChangeProperty(requiredForDatabase = "none")
    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    @DatabaseChangeProperty(requiredForDatabase = "none")
    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @DatabaseChangeProperty(requiredForDatabase = "none")
    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    @DatabaseChangeProperty(requiredForDatabase = "none")
    public Boolean getReplaceIfExists() {
        return replaceIfExists;
    }

    public void setReplaceIfExists(Boolean replaceIfExists) {
        this.replaceIfExists = replaceIfExists;
    }
}
