package liquibase.changelog.visitor;

import liquibase.Scope;
import liquibase.change.Change;
import liquibase.changelog.ChangeSet;
import liquibase.changelog.DatabaseChangeLog;
import liquibase.database.Database;
import liquibase.exception.DatabaseException;
import liquibase.executor.Executor;
import liquibase.executor.ExecutorService;
import liquibase.ext.ora.abstractplsqlobject.AbstractCommonPlSqlChange;
import liquibase.ext.ora.abstractsxmlobject.AbstractCommonSxmlChange;
import liquibase.ext.ora.statement.LogOracleSyncStatement;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.actionlogging.ActionLogTableManager;
import oracle.dbtools.raptor.liquibase.util.LbUtils;

/**
 * OracleDatabaseV2 logs the actions of the extension changes it runs. This listener logs the
 * changes that changelog-sync marks as ran without running them: one "--skipped" row each, which
 * a later rollback only deletes.
 */
public class OracleActionChangeListener extends AbstractChangeExecListener implements ChangeLogSyncListener {

    /** One per run: its constructor creates the log table, which changelog-sync-sql prints. */
    private ActionLogTableManager actionLog;

    /**
     * The row is written through the current executor, so changelog-sync-sql prints it, and
     * committed, as Liquibase rolls back what is pending when it releases its lock. Failures are
     * logged, the change set stays marked.
     */
    @Override
    public void markedRan(ChangeSet changeSet, DatabaseChangeLog databaseChangeLog, Database database) {
        boolean logged = false;
        try {
            for (Change change : changeSet.getChanges()) {
                if (!(change instanceof AbstractCommonSxmlChange) && !(change instanceof AbstractCommonPlSqlChange)) {
                    continue;
                }
                if (actionLog == null) {
                    actionLog = new ActionLogTableManager(database);
                }
                logged = true;
                Executor executor = Scope.getCurrentScope().getSingleton(ExecutorService.class).getExecutor("jdbc", database);
                for (SqlStatement statement : change.generateStatements(database)) {
                    LogOracleSyncStatement logStatement = new LogOracleSyncStatement();
                    logStatement.setSource(actionLog.getActionLogSql(statement, "--skipped"));
                    executor.execute(logStatement);
                }
            }
            if (logged) {
                database.commit();
            }
        } catch (DatabaseException e) {
            LbUtils.log(e, OracleActionChangeListener.class);
        }
    }
}
