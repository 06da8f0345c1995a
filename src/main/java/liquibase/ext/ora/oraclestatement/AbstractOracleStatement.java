package liquibase.ext.ora.oraclestatement;

import liquibase.changelog.ChangeSet;
import liquibase.statement.AbstractSqlStatement;

/**
 * A statement of the Oracle extension: one object, its type, owner and source text, and the
 * change set it came from. Statements built outside a change set have no file, which
 * OracleDatabaseV2 reads as "built-in log object".
 */
public abstract class AbstractOracleStatement extends AbstractSqlStatement {
    private String id = null;
    private String author = null;
    private String file = null;
    private String objectName = null;
    private String objectType = null;
    private String ownerName = null;
    private String source = null;
    // The script generators compare the source type in upper case, so it is never left null.
    private String sourceType = "STRING";
    private Boolean replaceIfExists = null;
    // Extension statements run through the script runner, which is where their actions are logged.
    private boolean useScriptRunner = true;

    /**
     * Takes id, author and file path from the change set; a null change set leaves them null.
     */
    public void setOrigin(ChangeSet changeSet) {
        if (changeSet != null) {
            id = changeSet.getId();
            author = changeSet.getAuthor();
            file = changeSet.getFilePath();
        }
    }

    public String getId() {
        return id;
    }

    public String getAuthor() {
        return author;
    }

    public String getFile() {
        return file;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setObjectOwner(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public Boolean getReplaceIfExists() {
        return replaceIfExists;
    }

    public void setReplaceIfExists(Boolean replaceIfExists) {
        this.replaceIfExists = replaceIfExists;
    }

    public boolean useScriptRunner() {
        return useScriptRunner;
    }

    public void setUseScriptRunner(boolean useScriptRunner) {
        this.useScriptRunner = useScriptRunner;
    }

    /**
     * For example "changelog.xml::1::me TABLE EMP".
     */
    @Override
    public String toString() {
        return file + "::" + id + "::" + author + " " + objectType + " " + objectName;
    }
}
