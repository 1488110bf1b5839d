package acme;
import com.zenrano.xcommon.utils.CSqlUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * insert queries
 */
public class DatabaseInserter
        implements BugTrackerConnector, SqlScriptRunner {


    /**
     * insert one or multiple change
     */
    public int insertChanges(String changeType, Vector changeIds, String dateSubmitted, String userId, String action, String information) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "inserting change on " + changeType + " " + changeIds + "...");

        // check information
        if (information == null)
            information = "";
        else if (information.length() >= 254)
            information = CTextUtils.left(information, 254);

        if (changeIds != null && changeIds.size() > 0) {
            Vector statements = new Vector();

            // multi-row values syntax : INSERT INTO table_change (type, id, date_submitted, user_id, action, information) VALUES (...)
            if (AppContext.activeTabIndex == 1 || AppContext.activeTabIndex == 4) {
                statements = CSqlUtils.computeMultipleStatement(
                        "INSERT INTO table_change (type, id, date_submitted, user_id, action, information) " +
                                "VALUES #LOOP_START#(#type#, #id#, #date_submitted#, #user_id#, #action#, #information#)#LOOP_STOP#"
                                .replaceAll("#type#", changeType)
                                .replaceAll("#date_submitted#", CSqlUtils.dateTime(dateSubmitted, AppContext.activeTabIndex))
                                .replaceAll("#user_id#", userId)
                                .replaceAll("#action#", action)
                                .replaceAll("#information#", "'" + SqlQueryBuilder.escapeSqlValue(information) + "'"),
                        "#id#", changeIds,
                        ","
                );
            }

            // Oracle select syntax : INSERT ALL (...) SELECT * FROM dual
            else if (AppContext.activeTabIndex == 2) {
                statements = CSqlUtils.computeMultipleStatement(
                        ("INSERT ALL #LOOP_START#" +
                                "INTO table_change (type, id, date_submitted, user_id, action, information) " +
                                "VALUES (#type#, #id#, #date_submitted#, #user_id#, #action#, #information#)" +
                                "#LOOP_STOP# SELECT * FROM dual")
                                .replaceAll("#type#", changeType)
                                .replaceAll("#date_submitted#", CSqlUtils.dateTime(dateSubmitted, AppContext.activeTabIndex))
                                .replaceAll("#user_id#", userId)
                                .replaceAll("#action#", action)
                                .replaceAll("#information#", "'" + SqlQueryBuilder.escapeSqlValue(information) + "'"),
                        "#id#", changeIds,
                        " "
                );
            }

            // union syntax : INSERT INTO table_change (type, id, date_submitted, user_id, action, information) SELECT (...) UNION ALL
            else if (AppContext.activeTabIndex == 3) {
                statements = CSqlUtils.computeMultipleStatement(
                        "INSERT INTO table_change (type, id, date_submitted, user_id, action, information) " +
                                "#LOOP_START#SELECT #type#, #id#, #date_submitted#, #user_id#, #action#, #information# #LOOP_STOP#"
                                .replaceAll("#type#", changeType)
                                .replaceAll("#date_submitted#", CSqlUtils.dateTime(dateSubmitted, AppContext.activeTabIndex))
                                .replaceAll("#user_id#", userId)
                                .replaceAll("#action#", action)
                                .replaceAll("#information#", "'" + SqlQueryBuilder.escapeSqlValue(information) + "'"),
                        "#id#", changeIds,
                        "UNION ALL "
                );
            }

            // execute the query
            return executeBatchUpdate((short) 2, statements);

        } else return 0;
    }

    /**
     * insert one or multiple change
     */
    public int insertChangesFromList(String changeType, ArrayList changeIdsList, String dateSubmitted, String userId, String action, String information) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "inserting change on " + changeType + " " + changeIdsList + "...");
        if (changeIdsList != null) {
            Vector<String> changeIds = new Vector<>(changeIdsList);
            return insertChanges(changeType, changeIds, dateSubmitted, userId, action, information);
        } else return 0;
    }

    /**
     * insert one or multiple change, for changes needing a specific description
     */
    public int insertChangesWithInfos(String changeType, Vector changeIds, Vector changeInfos, String dateSubmitted, String userId, String action) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "inserting change on type=" + changeType + " ids=" + changeIds + " infos=" + changeInfos + " ...");
        int resultCount = 0;
        if (changeIds != null) {
            for (int i = 0; i < changeIds.size(); i++) {
                String changeId = (String) changeIds.get(i);
                String information = "";
                try {
                    information = (String) changeInfos.get(i);
                } catch (ArrayIndexOutOfBoundsException ignore) {
                }
                // check information
                if (information == null)
                    information = "";
                else if (information.length() >= 254)
                    information = CTextUtils.left(information, 254);
                resultCount += insertChange(changeType, changeId, dateSubmitted, userId, action, information);
            }
            return resultCount;
        } else return 0;
    }

    /**
     * insert a new configuration
     */
    public int insertConfiguration(String jarName, String confName, String confData) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "inserting configuration on " + jarName + " " + confName + "...");
        String query = CSqlUtils.computeStatement("INSERT INTO table_conf (jar_name, conf_name, conf_data) VALUES (#jar_name#, #conf_name#, #conf_data#)",
                new String[][]{
                        {"#jar_name#", "'" + SqlQueryBuilder.escapeSqlValue(jarName) + "'"},
                        {"#conf_name#", "'" + SqlQueryBuilder.escapeSqlValue(confName) + "'"},
                        {"#conf_data#", "'" + SqlQueryBuilder.escapeSqlValue(confData) + "'"}
                }
        );

        return executeInsert((short) 1, query, "conf_id");
    }

    /**
     * insert a new monitoring configuration
     */
    public int insertMonitoringConfiguration(String confName, String confData) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "inserting monitoring configuration " + confName + "...");
        String query = CSqlUtils.computeStatement(
                "INSERT INTO table_monitoring_conf (monitoring_conf_name, monitoring_conf_data) VALUES (#conf_name#, #conf_data#)",
                new String[][]{
                        {"#conf_name#", "'" + SqlQueryBuilder.escapeSqlValue(confName) + "'"},
                        {"#conf_data#", "'" + SqlQueryBuilder.escapeSqlValue(confData) + "'"}
                }
        );
        return executeInsert((short) 1, query, "monitoring_conf_id");
    }

    /**
     * insert a new project
     */
    public int insertProject(String folderId, String projectName, String projectDescription, String projectFocusRatio) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "inserting project " + projectName + " in folder " + folderId + "...");
        String query = CSqlUtils.computeStatement("INSERT INTO table_project (folder_id, project_name, project_description, focus_ratio) VALUES (#folder_id#, #project_name#, #project_description#, #focus_ratio#)",
                new String[][]{
                        {"#project_name#", "'" + SqlQueryBuilder.escapeSqlValue(projectName) + "'"},
                        {"#project_description#", "'" + SqlQueryBuilder.escapeSqlValue(projectDescription) + "'"},
                        {"#focus_ratio#", projectFocusRatio},
                        {"#folder_id#", folderId}
                }
        );
        return executeInsert((short) 1, query, "project_id");
    }

    /**
     * insert a new task
     */
    public int insertTask(String folderId, String taskName, String taskDescription, String taskPriority, String taskEstimated) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "inserting task " + taskName + " in folder " + folderId + "...");
        String query = CSqlUtils.computeStatement("INSERT INTO table_task (folder_id, task_name, task_description, priority, estimated) VALUES (#folder_id#, #task_name#, #task_description#, #priority#, #estimated#)",
                new String[][]{
                        {"#task_name#", "'" + SqlQueryBuilder.escapeSqlValue(taskName) + "'"},
                        {"#task_description#", "'" + SqlQueryBuilder.escapeSqlValue(taskDescription) + "'"},
                        {"#folder_id#", folderId},
                        {"#priority#", taskPriority},
                        {"#estimated#", taskEstimated}
                }
        );
        return executeInsert((short) 1, query, "task_id");
    }

    /**
     * insert a new sprint
     */
    public int insertSprint(String projectId, String sprintName, String sprintDescription, String sprintStatusId, String sprintStartDate, String sprintStopDate) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "inserting sprint " + sprintName + " in project " + projectId + "...");
        String query = CSqlUtils.computeStatement("INSERT INTO table_sprint (sprint_name, sprint_description, status, start_date, stop_date, project_id) VALUES (#sprint_name#, #sprint_description#, #status#, #start_date#, #stop_date#, #project_id#)",
                new String[][]{
                        {"#sprint_name#", "'" + SqlQueryBuilder.escapeSqlValue(sprintName) + "'"},
                        {"#sprint_description#", "'" + SqlQueryBuilder.escapeSqlValue(sprintDescription) + "'"},
                        {"#status#", sprintStatusId},
                        {"#start_date#", CSqlUtils.dateTime(sprintStartDate, AppContext.activeTabIndex)},
                        {"#stop_date#", CSqlUtils.dateTime(sprintStopDate, AppContext.activeTabIndex)},
                        {"#project_id#", projectId}
                }
        );
        return executeInsert((short) 1, query, "sprint_id");
    }

    /**
     * insert a shared track
     */
    public int insertPublicTrack(String trackName, String trackPositionId, String treeTypeId, String targetTypeId, String targetId, String chartIds) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "inserting public track " + trackName + "...");
        String query = CSqlUtils.computeStatement("INSERT INTO table_track (track_name, track_position, target_type, target_id, chart_ids, tree_type) VALUES (#track_name#, #track_position#, #target_type#, #target_id#, #chart_ids#, #tree_type#)",
                new String[][]{
                        {"#track_name#", "'" + SqlQueryBuilder.escapeSqlValue(trackName) + "'"},
                        {"#track_position#", trackPositionId},
                        {"#tree_type#", treeTypeId},
                        {"#target_type#", targetTypeId},
                        {"#target_id#", targetId},
                        {"#chart_ids#", "'" + SqlQueryBuilder.escapeSqlValue(chartIds) + "'"}
                }
        );
        return executeInsert((short) 1, query, "track_id");
    }

    /**
     * insert a private track
     */
    public int insertPrivateTrack(String userId, String trackName, String trackPositionId, String treeTypeId, String targetTypeId, String targetId, String chartIds) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "inserting private track " + trackName + "...");
        String query = CSqlUtils.computeStatement("INSERT INTO table_private_track (track_name, track_position, target_type, target_id, chart_ids, user_id, tree_type) VALUES (#track_name#, #track_position#, #target_type#, #target_id#, #chart_ids#, #user_id#, #tree_type#)",
                new String[][]{
                        {"#track_name#", "'" + SqlQueryBuilder.escapeSqlValue(trackName) + "'"},
                        {"#track_position#", trackPositionId},
                        {"#tree_type#", treeTypeId},
                        {"#target_type#", targetTypeId},
                        {"#target_id#", targetId},
                        {"#chart_ids#", "'" + SqlQueryBuilder.escapeSqlValue(chartIds) + "'"},
                        {"#user_id#", userId}
                }
        );
        return executeInsert((short) 1, query, "track_id");
    }

    /**
     * insert an absence
     */
    public int insertAbsence(String userId, String typeId, String startDate, String stopDate, String comments, String statusId) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "inserting absence from " + startDate + " to " + stopDate + "...");
        String query = CSqlUtils.computeStatement("INSERT INTO table_absence (user_id, type, start_date, stop_date, comments, status) VALUES (#user_id#, #type#, #start_date#, #stop_date#, #comments#, #status#)",
                new String[][]{
                        {"#user_id#", userId},
                        {"#type#", typeId},
                        {"#start_date#", CSqlUtils.dateTime(startDate, AppContext.activeTabIndex)},
                        {"#stop_date#", CSqlUtils.dateTime(stopDate, AppContext.activeTabIndex)},
                        {"#comments#", "'" + SqlQueryBuilder.escapeSqlValue(comments) + "'"},
                        {"#status#", statusId}
                }
        );
        return executeInsert((short) 1, query, "absence_id");
    }

    /**
     * insert an holiday
     */
    public int insertHoliday(String countryId, String startDate, String stopDate, String comments) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "inserting holiday from " + startDate + " to " + stopDate + "...");
        String query = CSqlUtils.computeStatement("INSERT INTO table_holiday (country_id, start_date, stop_date, comments) VALUES (#country_id#, #start_date#, #stop_date#, #comments#)",
                new String[][]{
                        {"#country_id#", "'" + SqlQueryBuilder.escapeSqlValue(countryId) + "'"},
                        {"#start_date#", CSqlUtils.dateTime(startDate, AppContext.activeTabIndex)},
                        {"#stop_date#", CSqlUtils.dateTime(stopDate, AppContext.activeTabIndex)},
                        {"#comments#", "'" + SqlQueryBuilder.escapeSqlValue(comments) + "'"}
                }
        );
        return executeInsert((short) 1, query, "holiday_id");
    }

    /**
     * insert a new role for an user
     */
    public int insertUserRole(String userId, String profileId, String teamId) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "inserting user " + userId + " role as profile " + profileId + " on team " + teamId + "...");
        // build query
        String query = CSqlUtils.computeStatement("INSERT INTO table_user_role (user_id, usergroup_id, userprofile_id) VALUES (#user_id#, #usergroup_id#, #userprofile_id#)",
                new String[][]{
                        {"#user_id#", "'" + SqlQueryBuilder.escapeSqlValue(userId) + "'"},
                        {"#userprofile_id#", "'" + SqlQueryBuilder.escapeSqlValue(profileId) + "'"},
                        {"#usergroup_id#", "'" + SqlQueryBuilder.escapeSqlValue(teamId) + "'"}
                }
        );
        System.out.println("- - - - QUERY=" + query);
        int res = executeInsert((short) 1, query, (String) null);
        System.out.println("- - - - result = " + res);
        return res;
    }

    /**
     * insert a new role for multiple users with the same profile and team
     */
    public int insertUsersRoles(Vector userIds, String profileId, String teamId) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "inserting users " + userIds + " role with profile " + profileId + " on team " + teamId + "...");
        Vector statements = new Vector();

        // multi-row values syntax : INSERT INTO (...) VALUES (...)
        if (AppContext.activeTabIndex == 1 || AppContext.activeTabIndex == 4)
            statements = CSqlUtils.computeMultipleStatement(
                    "INSERT INTO table_user_role VALUES #LOOP_START#(#user_id#, #usergroup_id#, #userprofile_id#)#LOOP_STOP#"
                            .replaceFirst("#usergroup_id#", teamId)
                            .replaceFirst("#userprofile_id#", profileId),
                    "#user_id#", userIds,
                    ","
            );

            // Oracle select syntax : INSERT ALL (...) SELECT * FROM dual
        else if (AppContext.activeTabIndex == 2) statements = CSqlUtils.computeMultipleStatement(
                "INSERT ALL #LOOP_START#INTO table_user_role VALUES (#user_id#, #usergroup_id#, #userprofile_id#)#LOOP_STOP# SELECT * FROM dual"
                        .replaceFirst("#usergroup_id#", teamId)
                        .replaceFirst("#userprofile_id#", profileId),
                "#user_id#", userIds,
                " "
        );

        // union syntax : INSERT INTO (...) SELECT (...) UNION ALL
        else if (AppContext.activeTabIndex == 3) statements = CSqlUtils.computeMultipleStatement(
                "INSERT INTO table_user_role #LOOP_START#SELECT #user_id#, #usergroup_id#, #userprofile_id# #LOOP_STOP#"
                        .replaceFirst("#usergroup_id#", teamId)
                        .replaceFirst("#userprofile_id#", profileId),
                "#user_id#", userIds,
                "UNION ALL "
        );

        return executeBatchUpdate((short) 2, statements);
    }

    public int affectDevelopersToSprint(String sprintId, Hashtable devIds) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "affecting developers " + devIds + " to sprint " + sprintId + "...");

        // delete existing developers for this sprint
        if (ServiceLocator.getCacheService().deleteSprintDevelopers(sprintId) == -1) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "couldn't delete developers...");
            return -1;
        } else if (devIds.size() > 0) {
            Vector statements = new Vector();

            // multi-row values syntax : INSERT INTO (...) VALUES (...)
            if (AppContext.activeTabIndex == 1 || AppContext.activeTabIndex == 4)
                statements = SqlQueryBuilder.buildLoopQueriesWithIntValues(
                        "INSERT INTO table_sprint_developer VALUES #LOOP_START#(#sprint_id#, #user_id#, #availability#)#LOOP_STOP#",
                        "#sprint_id#", sprintId,
                        "#user_id#", "#availability#", devIds,
                        ","
                );

                // Oracle select syntax : INSERT ALL (...) SELECT * FROM dual
            else if (AppContext.activeTabIndex == 2) statements = SqlQueryBuilder.buildLoopQueriesWithIntValues(
                    "INSERT ALL #LOOP_START#INTO table_sprint_developer VALUES (#sprint_id#, #user_id#, #availability#)#LOOP_STOP# SELECT * FROM dual",
                    "#sprint_id#", sprintId,
                    "#user_id#", "#availability#", devIds,
                    " "
            );

            // union syntax : INSERT INTO (...) SELECT (...) UNION ALL
            else if (AppContext.activeTabIndex == 3) statements = SqlQueryBuilder.buildLoopQueriesWithIntValues(
                    "INSERT INTO table_sprint_developer #LOOP_START#SELECT #sprint_id#, #user_id#, #availability# #LOOP_STOP#",
                    "#sprint_id#", sprintId,
                    "#user_id#", "#availability#", devIds,
                    "UNION ALL "
            );
            return executeBatchUpdate((short) 2, statements);
        } else return 0;
    }

    public int affectTasksToSprint(String sprintId, Hashtable taskIds, Hashtable users) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "affecting tasks " + taskIds + "/" + users + " to sprint " + sprintId + "...");

        // delete existing tasks for this sprint
        if (ServiceLocator.getCacheService().deleteSprintTasks(sprintId) == -1) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "couldn't delete tasks...");
            return -1;
        } else if (taskIds.size() > 0) {
            Vector statements = new Vector();

            // multi-row values syntax : INSERT INTO (...) VALUES (...)
            if (AppContext.activeTabIndex == 1 || AppContext.activeTabIndex == 4)
                statements = SqlQueryBuilder.buildLoopQueriesWithTwoValues(
                        "INSERT INTO table_sprint_task VALUES #LOOP_START#(#sprint_id#, #task_id#, #progress#, #assigned_to#)#LOOP_STOP#",
                        "#sprint_id#", sprintId,
                        "#task_id#", "#progress#", taskIds,
                        "#assigned_to#", users,
                        ","
                );

                // Oracle select syntax : INSERT ALL (...) SELECT * FROM dual
            else if (AppContext.activeTabIndex == 2) statements = SqlQueryBuilder.buildLoopQueriesWithTwoValues(
                    "INSERT ALL #LOOP_START#INTO table_sprint_task VALUES (#sprint_id#, #task_id#, #progress#, #assigned_to#)#LOOP_STOP# SELECT * FROM dual",
                    "#sprint_id#", sprintId,
                    "#task_id#", "#progress#", taskIds,
                    "#assigned_to#", users,
                    " "
            );

            // union syntax : INSERT INTO (...) SELECT (...) UNION ALL
            else if (AppContext.activeTabIndex == 3) statements = SqlQueryBuilder.buildLoopQueriesWithTwoValues(
                    "INSERT INTO table_sprint_task #LOOP_START#SELECT #sprint_id#, #task_id#, #progress#, #assigned_to# #LOOP_STOP#",
                    "#sprint_id#", sprintId,
                    "#task_id#", "#progress#", taskIds,
                    "#assigned_to#", users,
                    "UNION ALL "
            );
            return executeBatchUpdate((short) 2, statements);
        } else return 0;
    }

    /**
     * affect folders to user group in table_usergroup_folder
     * delete previous rows for this user group
     */
    public int affectFoldersToUserGroup(Vector foldersIds, String userGroupId) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "affecting folders " + foldersIds + " to user group " + userGroupId + "...");
        if (ServiceLocator.getCacheService().deleteUserGroupFolders(userGroupId) == -1) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "couldn't delete folders...");
            return -1;
        } else return addFoldersToUserGroup(foldersIds, userGroupId);
    }

    /**
     * affect folders to user group in table_usergroup_req_folder
     * delete previous rows for this user group using current connector
     */
    public int affectRequirementExternalFolders(Vector foldersIds, String userGroupId, String connectorIndex) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "affecting requirement external folders " + foldersIds + " to user group " + userGroupId + " on connectorIndex " + connectorIndex + "...");
        if (ServiceLocator.getCacheService().deleteUserGroupRequirementFolders(userGroupId, connectorIndex) == -1) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "couldn't delete folders...");
            return -1;
        } else return addRequirementFoldersToUserGroup(foldersIds, userGroupId, connectorIndex);
    }

    /**
     * affect bug external folders to user group
     * delete previous rows for this user group using current connector
     */
    public int affectBugExternalFolders(Vector foldersIds, String userGroupId, String connectorIndex) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "affecting bug external folders " + foldersIds + " to user group " + userGroupId + " on connectorIndex " + connectorIndex + "...");
        if (ServiceLocator.getCacheService().deleteUserGroupBugFolders(userGroupId, connectorIndex) == -1) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "couldn't delete folders...");
            return -1;
        } else return insertDefectExternalFoldersToUserGroup(foldersIds, userGroupId, connectorIndex);
    }

    /**
     * re affect new folders to user group in table_usergroup_folder
     */
    public int addFoldersToUserGroup(Vector foldersIds, String userGroupId) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "affecting add folders " + foldersIds + " to user group " + userGroupId + "...");
        if (foldersIds.size() > 0) {
            Vector statements = new Vector();

            // multi-row values syntax : INSERT INTO (...) VALUES (...)
            if (AppContext.activeTabIndex == 1 || AppContext.activeTabIndex == 4) statements = CSqlUtils.computeMultipleStatement(
                    "INSERT INTO table_usergroup_folder VALUES #LOOP_START#(#usergroup_id#, #folder_id#)#LOOP_STOP#",
                    "#usergroup_id#", userGroupId,
                    "#folder_id#", foldersIds,
                    ","
            );

            // Oracle select syntax : INSERT ALL (...) SELECT * FROM dual
            else if (AppContext.activeTabIndex == 2) statements = CSqlUtils.computeMultipleStatement(
                    "INSERT ALL #LOOP_START#INTO table_usergroup_folder VALUES (#usergroup_id#, #folder_id#)#LOOP_STOP# SELECT * FROM dual",
                    "#usergroup_id#", userGroupId,
                    "#folder_id#", foldersIds,
                    " "
            );

            // union syntax : INSERT INTO (...) SELECT (...) UNION ALL
            else if (AppContext.activeTabIndex == 3) statements = CSqlUtils.computeMultipleStatement(
                    "INSERT INTO table_usergroup_folder #LOOP_START#SELECT #usergroup_id#, #folder_id# #LOOP_STOP#",
                    "#usergroup_id#", userGroupId,
                    "#folder_id#", foldersIds,
                    "UNION ALL "
            );

            // execute queries
            int nbChanged = 0;
            try {
                nbChanged = executeBatchUpdate((short) 2, statements);
            } catch (Exception ignore) {
            }
            return nbChanged;
        } else return 0;
    }

    /**
     * re affect new folders to user group in table_usergroup_req_folder
     */
    public int addRequirementFoldersToUserGroup(Vector foldersIds, String userGroupId, String connectorIndex) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "affecting add requirement external folders " + foldersIds + " to user group " + userGroupId + " on connectorIndex " + connectorIndex + "...");
        if (foldersIds.size() > 0) {
            Vector statements = new Vector();

            // multi-row values syntax : INSERT INTO (...) VALUES (...)
            if (AppContext.activeTabIndex == 1 || AppContext.activeTabIndex == 4) statements = CSqlUtils.computeMultipleStatement(
                    "INSERT INTO table_usergroup_req_folder VALUES #LOOP_START#(#usergroup_id#, #conn_index#, #folder_id#)#LOOP_STOP#"
                            .replaceFirst("#conn_index#", connectorIndex),
                    "#usergroup_id#", userGroupId,
                    "#folder_id#", foldersIds,
                    ","
            );

            // Oracle select syntax : INSERT ALL (...) SELECT * FROM dual
            else if (AppContext.activeTabIndex == 2) statements = CSqlUtils.computeMultipleStatement(
                    "INSERT ALL #LOOP_START#INTO table_usergroup_req_folder VALUES (#usergroup_id#, #conn_index#, #folder_id#)#LOOP_STOP# SELECT * FROM dual"
                            .replaceFirst("#conn_index#", connectorIndex),
                    "#usergroup_id#", userGroupId,
                    "#folder_id#", foldersIds,
                    " "
            );

            // union syntax : INSERT INTO (...) SELECT (...) UNION ALL
            else if (AppContext.activeTabIndex == 3) statements = CSqlUtils.computeMultipleStatement(
                    "INSERT INTO table_usergroup_req_folder #LOOP_START#SELECT #usergroup_id#, #conn_index#, #folder_id# #LOOP_STOP#"
                            .replaceFirst("#conn_index#", connectorIndex),
                    "#usergroup_id#", userGroupId,
                    "#folder_id#", foldersIds,
                    "UNION ALL "
            );

            // execute queries
            int nbChanged = 0;
            try {
                nbChanged = executeBatchUpdate((short) 2, statements);
            } catch (Exception ignore) {
            }
            return nbChanged;
        } else return 0;
    }

}
