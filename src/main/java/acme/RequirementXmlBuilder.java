package acme;

import java.util.Vector;

/**
 * 
 * The ServiceLocator's requirement xml builder (getRequirementXmlBuilder()). Its callers (the
 * creation, move and detail panels) use it as the insert engine: it is the DatabaseInserter, and
 * each method below hands on to the engine's own method.
 * 
 */
public class RequirementXmlBuilder extends DatabaseInserter {

    /**
     * history entries: one row of table_change (type, id, date, user, action, information)
     */
    public int insertHistory(String type, String id, String date_submitted, String user_id, String action, String information) {
        // insertHistory, addHistoryEntry and logEvent are the same call: one table_change row
        // through insertChange, with its result returned as is.
        return insertChange(type, id, date_submitted, user_id, action, information);
    }

    /**
     * Same as insertHistory.
     */
    public int addHistoryEntry(String type, String id, String date_submitted, String user_id, String action, String information) {
        return insertChange(type, id, date_submitted, user_id, action, information);
    }

    /**
     * Same as insertHistory.
     */
    public int logEvent(String type, String id, String date_submitted, String user_id, String action, String information) {
        return insertChange(type, id, date_submitted, user_id, action, information);
    }

    /**
     * one history entry per id, with the information at the same index
     */
    public int addHistoryEntries(String changeType, Vector changeIds, Vector changeInfos, String dateSubmitted, String userId, String action) {
        // The two vectors pair by index, e.g. ids [5, 7] with infos [a, b] give two entries: 5
        // with a, 7 with b.
        return insertChangesWithInfos(changeType, changeIds, changeInfos, dateSubmitted, userId, action);
    }

    /**
     * users and their roles
     */
    public int insertUser(String folderId, String userName, String userPassword, String userLocal, String userEmail, String userTitle, String userEnabled, String userCountryId, String userLdap, String userLdapDn) {
        // Arguments go to createUser unchanged and in the same order; its result is returned as
        // is.
        return createUser(folderId, userName, userPassword, userLocal, userEmail, userTitle, userEnabled, userCountryId, userLdap, userLdapDn);
    }

    public int addRole(String userId, String profileId, String teamId) {
        return insertUserRole(userId, profileId, teamId);
    }

    /**
     * project folders and their access rights
     */
    public int insertFolder(String name, String folderId, String projectId, String description) {
        return insertProjectFolder(name, folderId, projectId, description);
    }

    public int insertFolderRights(Vector userGroupIds, String folderId) {
        return addUserGroupsToFolder(userGroupIds, folderId);
    }

    /**
     * sql report revisions: the new query row (the caller then moves the LATEST tag onto it by
     * moveSqlReportTag)
     */
    public int insertSqlQuery(String sqlReportId, String query, String sqlReportRevision) {
        // Only the query row is written here; the LATEST tag stays where it was until
        // moveSqlReportTag runs.
        return createSqlReportData(sqlReportId, query, sqlReportRevision);
    }

    /**
     * reusable testcase revisions: the new content row (the caller then links it to the reusable
     * testcase by reaffectReusableTestcaseContent and moves the LATEST tag onto it by moveRcaseTag)
     */
    public int insertRevision(String tableName, String steps, String description,
                              String additionalInfo, String editorType, String revision) {
        // Only the content row is written; linking and tagging are left to the caller.
        return insertTestcaseContent(tableName, steps, description, additionalInfo, editorType, revision);
    }
}
