package liquibase.ext.ora.abstractsxmlobject;

import liquibase.change.AbstractChange;
import liquibase.change.DatabaseChangeProperty;
import liquibase.database.Database;
import liquibase.statement.SqlStatement;

/**
 * A change whose object is described by an SXML document. Its properties are the attributes and
 * the source element of the changelog; id, author and file come from the change set and are
 * null without one.
 */
public abstract class AbstractCommonSxmlChange extends AbstractChange {
    private String objectName;
    private String objectType;
    private String ownerName;
    private String source;

    /**
     * The statement the change runs as; the fields are filled by generateStatements.
     */
    protected abstract AbstractCommonSxmlStatement createStatement();

    /**
     * One statement, built without touching the database.
     */
    @Override
    public SqlStatement[] generateStatements(Database database) {
        AbstractCommonSxmlStatement stmt = createStatement();
        stmt.setOrigin(getChangeSet());
        stmt.setObjectName(objectName);
        stmt.setObjectType(objectType);
        stmt.setOwnerName(ownerName);
        stmt.setSource(source);
        return new SqlStatement[] { stmt };
    }

    /**
     * OracleDatabaseV2 rolls back to the logged SXML, or drops the object.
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
}
