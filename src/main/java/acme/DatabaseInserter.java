package acme;
import com.zenrano.xcommon.utils.CSqlUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
 * 
 * This class is responsible to insert all kind of data in acme's database.
 * It makes calls to the <code> executeInsert </code>
 * method to perform inserts.
 * 
 */
public class DatabaseInserter implements BugTrackerConnector, SqlScriptRunner {
    /**
      * Copies the row whose key column equals keyValue into a new row in the
      * same table, with the key column set to newKeyValue.
      */
    public int copyEntry(String tableName, String fieldsName, // same columns
            // names, delimited by commas
            String keyName, int keyValue, int newKeyValue) {

        CTraceUtils
                .trace(
                        (short) 3,
                        AppSettings.traceLevel,
                        true,
                        "[thread utils  ]  ",
                        "copying entry from " + tableName + " with id "
                                + keyValue + " to " + newKeyValue + "...");

        return executeInsert(
                (short) 1,
                "INSERT INTO "
                        + tableName
                        + "("
                        + fieldsName
                        + ") SELECT "
                        + fieldsName.replace(keyName, "'" + newKeyValue + "'")
                        + " FROM " + tableName + " WHERE " + keyName + " = "
                        + keyValue, null);
    }

    public int copyEntryWithReplacements(String tableName, String fieldsName,
            // same columns
            // names,
            // delimited by commas
            String keyName, int keyValue, int newKeyValue,
            String fieldToReplace, String replaceValue) {

        CTraceUtils
                .trace(
                        (short) 3,
                        AppSettings.traceLevel,
                        true,
                        "[thread utils  ]  ",
                        "copying entry from " + tableName + " with id "
                                + keyValue + " to " + newKeyValue + "...");

        return executeInsert(
                (short) 1,
                "INSERT INTO "
                        + tableName
                        + "("
                        + fieldsName
                        + ") SELECT "
                        + fieldsName.replace(keyName, "'" + newKeyValue + "'")
                                .replace(fieldToReplace, replaceValue)
                        + " FROM " + tableName + " WHERE " + keyName + " = "
                        + keyValue, null);
    }

    public int copyEntryWithOverrides(String tableName, String fieldsName, // same
            // columns
            // names,
            // delimited by commas
            String keyName, int keyValue, Hashtable overrides,
            String returnedName /* can be null */) {

        CTraceUtils
                .trace(
                        (short) 3,
                        AppSettings.traceLevel,
                        true,
                        "[thread utils  ]  ",
                        "copying entry from " + tableName + " with id "
                                + keyValue + "...");

        String newFields = "SELECT " + fieldsName;

        Set allFields = overrides.keySet();
        Iterator it = allFields.iterator();

        while (it.hasNext()) {
            String oneFieldName = (String) it.next();
            CharSequence oneFieldValue = (CharSequence) overrides.get(oneFieldName);

            newFields = newFields.replace(oneFieldName, oneFieldValue);
        }

        return executeInsert((short) 1, "INSERT INTO "
                + tableName + "(" + fieldsName + ") " + newFields + " FROM "
                + tableName + " WHERE " + keyName + " = " + keyValue,
                returnedName);
    }

    /**
     * Copies a campaign session row, replacing the given fields.
     */
    public int copyCampaignSession(int campaignSessionId, Hashtable overrides) {
        CTraceUtils
                .trace(
                        (short) 3,
                        AppSettings.traceLevel,
                        true,
                        "[thread utils  ]  ",
                        "copying campaign session details from "
                                + campaignSessionId + "...");

        int result = ServiceRegistry
                .getAuditService()
                .copyEntryWithOverrides(
                        "table_sess",
                        "user_id, campaign_id, sut_id, campaign_session_name, campaign_session_startDate, campaign_session_stopDate, campaign_session_status, schedule_id, introduction, conclusion, on_parent_failed, on_parent_unknown, monitoring_id, monitoring_conf_id, pick, locked, context",
                        "campaign_session_id", campaignSessionId, overrides,
                        "campaign_session_id");

        if (result == -1) {
            CTraceUtils
                    .trace(
                            (short) 3,
                            AppSettings.traceLevel,
                            true,
                            "[thread utils  ]  ",
                            "couldn't copy entry in table...");
            return -1;
        }

        return result;
    }

    public int copyCampaignAgents(int oldCampaignSessionId,
            int newCampaignSessionId) {
        CTraceUtils
                .trace(
                        (short) 3,
                        AppSettings.traceLevel,
                        true,
                        "[thread utils  ]  ",
                        "copying agents from " + oldCampaignSessionId + " to "
                                + newCampaignSessionId + "...");

        int result = ServiceRegistry
                .getAuditService()
                .copyEntryWithReplacements(
                        "table_sess_agent_status",
                        "campaign_session_id, agent_id, campaign_session_agent_status",
                        "campaign_session_id", oldCampaignSessionId,
                        newCampaignSessionId,
                        "campaign_session_agent_status", "1");

        if (result == -1) {
            CTraceUtils
                    .trace(
                            (short) 3,
                            AppSettings.traceLevel,
                            true,
                            "[thread utils  ]  ",
                            "couldn't copy entry in table...");
            return -1;
        }

        return result;
    }

    public int copySessionConfiguration(int oldCampaignSessionId,
            int newCampaignSessionId) {
        CTraceUtils
                .trace(
                        (short) 3,
                        AppSettings.traceLevel,
                        true,
                        "[thread utils  ]  ",
                        "copying configuration from " + oldCampaignSessionId
                                + " to " + newCampaignSessionId + "...");

        int result = ServiceRegistry.getAuditService().copyEntry(
                "table_sess_conf",
                "campaign_session_id, conf_id, category_id",
                "campaign_session_id", oldCampaignSessionId,
                newCampaignSessionId);

        if (result == -1) {
            CTraceUtils
                    .trace(
                            (short) 3,
                            AppSettings.traceLevel,
                            true,
                            "[thread utils  ]  ",
                            "couldn't copy entry in table...");
            return -1;
        }

        return result;
    }

    public int copySessionBooleanAttributes(int oldCampaignSessionId,
            int newCampaignSessionId) {
        CTraceUtils.trace((short) 3,
                AppSettings.traceLevel, true, "[thread utils  ]  ",
                "copying boolean attributes from " + oldCampaignSessionId + " to "
                        + newCampaignSessionId + "...");

        int result = ServiceRegistry.getAuditService().copyEntry(
                "table_sess_attr_boolean",
                "campaign_session_id, test_id, attr_boolean_id, value",
                "campaign_session_id", oldCampaignSessionId,
                newCampaignSessionId);

        if (result == -1) {
            CTraceUtils.trace((short) 3,
                AppSettings.traceLevel, true, "[thread utils  ]  ",
                    "couldn't copy entry in table...");
            return -1;
        }

        return result;
    }

    public int copySessionIntegerAttributes(int oldCampaignSessionId,
            int newCampaignSessionId) {
        CTraceUtils.trace((short) 3,
                AppSettings.traceLevel, true, "[thread utils  ]  ",
                "copying integer attributes from " + oldCampaignSessionId + " to "
                        + newCampaignSessionId + "...");

        int result = ServiceRegistry.getAuditService().copyEntry(
                "table_sess_attr_integer",
                "campaign_session_id, test_id, attr_integer_id, value",
                "campaign_session_id", oldCampaignSessionId,
                newCampaignSessionId);

        if (result == -1) {
            CTraceUtils.trace((short) 3,
                AppSettings.traceLevel, true, "[thread utils  ]  ",
                    "couldn't copy entry in table...");
            return -1;
        }

        return result;
    }

    public int copySessionStringAttributes(int oldCampaignSessionId,
            int newCampaignSessionId) {
        CTraceUtils.trace((short) 3,
                AppSettings.traceLevel, true, "[thread utils  ]  ",
                "copying string attributes from " + oldCampaignSessionId + " to "
                        + newCampaignSessionId + "...");

        int result = ServiceRegistry.getAuditService().copyEntry(
                "table_sess_attr_string",
                "campaign_session_id, test_id, attr_string_id, value",
                "campaign_session_id", oldCampaignSessionId,
                newCampaignSessionId);

        if (result == -1) {
            CTraceUtils.trace((short) 3,
                AppSettings.traceLevel, true, "[thread utils  ]  ",
                    "couldn't copy entry in table...");
            return -1;
        }

        return result;
    }

    public int copySessionBooleanParams(int oldCampaignSessionId,
            int newCampaignSessionId) {
        CTraceUtils.trace((short) 3,
                AppSettings.traceLevel, true, "[thread utils  ]  ",
                "copying boolean params from " + oldCampaignSessionId + " to "
                        + newCampaignSessionId + "...");

        int result = ServiceRegistry.getAuditService().copyEntry(
                "table_sess_param_boolean",
                "campaign_session_id, param_boolean_id, value",
                "campaign_session_id", oldCampaignSessionId,
                newCampaignSessionId);

        if (result == -1) {
            CTraceUtils.trace((short) 3,
                AppSettings.traceLevel, true, "[thread utils  ]  ",
                    "couldn't copy entry in table...");
            return -1;
        }

        return result;
    }

    public int copySessionIntegerParams(int oldCampaignSessionId,
            int newCampaignSessionId) {
        CTraceUtils.trace((short) 3,
                AppSettings.traceLevel, true, "[thread utils  ]  ",
                "copying integer params from " + oldCampaignSessionId + " to "
                        + newCampaignSessionId + "...");

        int result = ServiceRegistry.getAuditService().copyEntry(
                "table_sess_param_integer",
                "campaign_session_id, param_integer_id, value",
                "campaign_session_id", oldCampaignSessionId,
                newCampaignSessionId);

        if (result == -1) {
            CTraceUtils.trace((short) 3,
                AppSettings.traceLevel, true, "[thread utils  ]  ",
                    "couldn't copy entry in table...");
            return -1;
        }

        return result;
    }

    public int copySessionStringParams(int oldCampaignSessionId,
            int newCampaignSessionId) {
        CTraceUtils.trace((short) 3,
                AppSettings.traceLevel, true, "[thread utils  ]  ",
                "copying string params from " + oldCampaignSessionId + " to "
                        + newCampaignSessionId + "...");

        int result = ServiceRegistry.getAuditService().copyEntry(
                "table_sess_param_string",
                "campaign_session_id, param_string_id, value",
                "campaign_session_id", oldCampaignSessionId,
                newCampaignSessionId);

        if (result == -1) {
            CTraceUtils.trace((short) 3,
                AppSettings.traceLevel, true, "[thread utils  ]  ",
                    "couldn't copy entry in table...");
            return -1;
        }

        return result;
    }

    public int copySessionAssets(int oldCampaignSessionId,
            int newCampaignSessionId) {
        CTraceUtils.trace((short) 3,
                AppSettings.traceLevel, true, "[thread utils  ]  ",
                "copying assets from " + oldCampaignSessionId + " to "
                        + newCampaignSessionId + "...");

        int result = ServiceRegistry.getAuditService().copyEntry(
                "table_sess_asset",
                "campaign_session_id, asset_id", "campaign_session_id",
                oldCampaignSessionId, newCampaignSessionId);

        if (result == -1) {
            CTraceUtils.trace((short) 3,
                AppSettings.traceLevel, true, "[thread utils  ]  ",
                    "couldn't copy entry in table...");
            return -1;
        }

        return result;
    }

    public int copySessionCcEmails(int oldCampaignSessionId,
            int newCampaignSessionId) {
        CTraceUtils.trace((short) 3,
                AppSettings.traceLevel, true, "[thread utils  ]  ",
                "copying ccemails from " + oldCampaignSessionId + " to "
                        + newCampaignSessionId + "...");

        int result = ServiceRegistry.getAuditService().copyEntry(
                "table_sess_ccemails",
                "campaign_session_id, user_id", "campaign_session_id",
                oldCampaignSessionId, newCampaignSessionId);

        if (result == -1) {
            CTraceUtils.trace((short) 3,
                AppSettings.traceLevel, true, "[thread utils  ]  ",
                    "couldn't copy entry in table...");
            return -1;
        }

        return result;
    }

    /**
     * Copies a schedule row, replacing the given fields.
     */
    public int copySchedule(int scheduleId, Hashtable overrides) {
        CTraceUtils.trace((short) 3,
                AppSettings.traceLevel, true, "[thread utils  ]  ",
                "copying schedule details from " + scheduleId + "...");

        int result = ServiceRegistry
                .getAuditService()
                .copyEntryWithOverrides(
                        "table_sch",
                        "user_id, campaign_id, sut_id, schedule_name, schedule_description, schedule_nextStartDate, schedule_enabled, schedule_every, schedule_at, on_parent_failed, on_parent_unknown, monitoring_id, monitoring_conf_id, pick",
                        "schedule_id", scheduleId, overrides, "schedule_id");
        if (result == -1) {
            CTraceUtils
                    .trace(
                            (short) 3,
                            AppSettings.traceLevel,
                            true,
                            "[thread utils  ]  ",
                            "couldn't copy entry in table...");
            return -1;
        }

        return result;
    }

    public int copyScheduleConfiguration(int oldScheduleId, int newScheduleId) {
        CTraceUtils.trace((short) 3,
                AppSettings.traceLevel, true, "[thread utils  ]  ",
                "copying configuration from " + oldScheduleId + " to "
                        + newScheduleId + "...");

        int result = ServiceRegistry.getAuditService().copyEntry(
                "table_sch_conf",
                "schedule_id, conf_id, category_id",
                "schedule_id", oldScheduleId, newScheduleId);

        if (result == -1) {
            CTraceUtils.trace((short) 3,
                AppSettings.traceLevel, true, "[thread utils  ]  ",
                    "couldn't copy entry in table...");
            return -1;
        }

        return result;
    }

    public int copyScheduleBooleanAttributes(int oldCampaignSessionId,
            int newCampaignSessionId) {
        CTraceUtils.trace((short) 3,
                AppSettings.traceLevel, true, "[thread utils  ]  ",
                "copying boolean attributes from " + oldCampaignSessionId + " to "
                        + newCampaignSessionId + "...");

        int result = ServiceRegistry.getAuditService().copyEntry(
                "table_sch_attr_boolean",
                "schedule_id, test_id, attr_boolean_id, value",
                "schedule_id", oldCampaignSessionId,
                newCampaignSessionId);

        if (result == -1) {
            CTraceUtils.trace((short) 3,
                AppSettings.traceLevel, true, "[thread utils  ]  ",
                    "couldn't copy entry in table...");
            return -1;
        }

        return result;
    }

    public int copyScheduleIntegerAttributes(int oldCampaignSessionId,
            int newCampaignSessionId) {
        CTraceUtils.trace((short) 3,
                AppSettings.traceLevel, true, "[thread utils  ]  ",
                "copying integer attributes from " + oldCampaignSessionId + " to "
                        + newCampaignSessionId + "...");

        int result = ServiceRegistry.getAuditService().copyEntry(
                "table_sch_attr_integer",
                "schedule_id, test_id, attr_integer_id, value",
                "schedule_id", oldCampaignSessionId,
                newCampaignSessionId);

        if (result == -1) {
            CTraceUtils.trace((short) 3,
                AppSettings.traceLevel, true, "[thread utils  ]  ",
                    "couldn't copy entry in table...");
            return -1;
        }

        return result;
    }

    public int copyScheduleStringAttributes(int oldCampaignSessionId,
            int newCampaignSessionId) {
        CTraceUtils.trace((short) 3,
                AppSettings.traceLevel, true, "[thread utils  ]  ",
                "copying string attributes from " + oldCampaignSessionId + " to "
                        + newCampaignSessionId + "...");

        int result = ServiceRegistry.getAuditService().copyEntry(
                "table_sch_attr_string",
                "schedule_id, test_id, attr_string_id, value",
                "schedule_id", oldCampaignSessionId,
                newCampaignSessionId);

        if (result == -1) {
            CTraceUtils.trace((short) 3,
                AppSettings.traceLevel, true, "[thread utils  ]  ",
                    "couldn't copy entry in table...");
            return -1;
        }

        return result;
    }

    public int copyScheduleBooleanParams(int oldCampaignSessionId,
            int newCampaignSessionId) {
        CTraceUtils.trace((short) 3,
                AppSettings.traceLevel, true, "[thread utils  ]  ",
                "copying boolean params from " + oldCampaignSessionId + " to "
                        + newCampaignSessionId + "...");

        int result = ServiceRegistry.getAuditService().copyEntry(
                "table_sch_param_boolean",
                "schedule_id, param_boolean_id, value", "schedule_id",
                oldCampaignSessionId, newCampaignSessionId);

        if (result == -1) {
            CTraceUtils.trace((short) 3,
                AppSettings.traceLevel, true, "[thread utils  ]  ",
                    "couldn't copy entry in table...");
            return -1;
        }

        return result;
    }

    public int copyScheduleIntegerParams(int oldCampaignSessionId,
            int newCampaignSessionId) {
        CTraceUtils.trace((short) 3,
                AppSettings.traceLevel, true, "[thread utils  ]  ",
                "copying integer params from " + oldCampaignSessionId + " to "
                        + newCampaignSessionId + "...");

        int result = ServiceRegistry.getAuditService().copyEntry(
                "table_sch_param_integer",
                "schedule_id, param_integer_id, value", "schedule_id",
                oldCampaignSessionId, newCampaignSessionId);

        if (result == -1) {
            CTraceUtils.trace((short) 3,
                AppSettings.traceLevel, true, "[thread utils  ]  ",
                    "couldn't copy entry in table...");
            return -1;
        }

        return result;
    }

    public int copyScheduleStringParams(int oldCampaignSessionId,
            int newCampaignSessionId) {
        CTraceUtils.trace((short) 3,
                AppSettings.traceLevel, true, "[thread utils  ]  ",
                "copying string params from " + oldCampaignSessionId + " to "
                        + newCampaignSessionId + "...");

        int result = ServiceRegistry.getAuditService().copyEntry(
                "table_sch_param_string",
                "schedule_id, param_string_id, value", "schedule_id",
                oldCampaignSessionId, newCampaignSessionId);

        if (result == -1) {
            CTraceUtils.trace((short) 3,
                AppSettings.traceLevel, true, "[thread utils  ]  ",
                    "couldn't copy entry in table...");
            return -1;
        }

        return result;
    }

    public int copyScheduleCcEmails(int oldCampaignSessionId,
            int newCampaignSessionId) {
        CTraceUtils.trace((short) 3,
                AppSettings.traceLevel, true, "[thread utils  ]  ",
                "copying ccemails from " + oldCampaignSessionId + " to "
                        + newCampaignSessionId + "...");

        int result = ServiceRegistry.getAuditService().copyEntry(
                "table_sch_ccemails", "schedule_id, user_id", "schedule_id",
                oldCampaignSessionId, newCampaignSessionId);

        if (result == -1) {
            CTraceUtils.trace((short) 3,
                AppSettings.traceLevel, true, "[thread utils  ]  ",
                    "couldn't copy entry in table...");
            return -1;
        }

        return result;
    }

    public int insertTreeFilter(String filterName, String filterData,
            String treeId) {
        CTraceUtils.trace((short) 3,
                AppSettings.traceLevel, true, "[thread utils  ]  ",
                "inserting tree filter " + filterName + "...");

        String finalStatement = CSqlUtils.computeStatement(
                "INSERT INTO table_filter_tree "
                        + "(filter_description, filter_data, tree_type) "
                        + "VALUES " + "(#filter_description#, #filter_data#, #tree_type#)",
                new String[][] {
                    { "#filter_description#", "'" + SqlQueryBuilder.escapeSqlValue(filterName) + "'" },
                    { "#filter_data#", "'" + SqlQueryBuilder.escapeSqlValue(filterData) + "'" },
                    { "#tree_type#", treeId } });

        return executeInsert((short) 1, finalStatement,
                "filter_id");
    }

    public int insertTag(String tagName) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel,
                true, "[thread utils  ]  ", "inserting timetag " + tagName + "...");

        String finalStatement = CSqlUtils.computeStatement(
                "INSERT INTO table_tag " + "(tag_name) VALUES "
                        + "(#tag_name#)",
                new String[][] { { "#tag_name#", "'" + SqlQueryBuilder.escapeSqlValue(tagName) + "'" } });

        return executeInsert((short) 1, finalStatement,
                "tag_id");
    }

    public int tagAllLatestContents(String tableName, String keyFieldName,
            String tagId) {
        CTraceUtils
                .trace(
                        (short) 3,
                        AppSettings.traceLevel,
                        true,
                        "[thread utils  ]  ",
                        "inserting timetag "
                                + (String) AppSettings.sortedTags.get(Integer.valueOf(Integer.parseInt(tagId)))
                                + " to all latest contents on " + tableName
                                + "...");

        String finalStatement = CSqlUtils
                .computeStatement(
                        "INSERT INTO #table_name#_data_tag "
                        + "SELECT data_id, #tag_id# "
                        + "FROM #table_name#_data, "
                        + "  ( "
                        + "    SELECT #reference_field_name#, MAX(revision) AS rev"
                        + "    FROM #table_name#_data " + "    GROUP BY #reference_field_name# " + "  ) tmp1 "
                        + "WHERE #table_name#_data.#reference_field_name#=tmp1.#reference_field_name# "
                        + "AND #table_name#_data.revision=tmp1.rev ",
                        new String[][] { { "#table_name#", tableName },
                                { "#reference_field_name#", keyFieldName },
                                { "#tag_id#", tagId } });

        return executeInsert((short) 1, finalStatement, null);
    }

    public int tagLatestCaseContents(String tagId) {
        CTraceUtils
                .trace(
                        (short) 3,
                        AppSettings.traceLevel,
                        true,
                        "[thread utils  ]  ",
                        "inserting timetag "
                                + (String) AppSettings.sortedTags.get(Integer.valueOf(Integer.parseInt(tagId)))
                                + " to all latest contents on table_case...");

        String finalStatement = CSqlUtils
                .computeStatement(
                        "INSERT INTO table_case_data_tag "
                        + "SELECT DISTINCT table_case_data.data_id, #tag_id# "
                        + "FROM table_case_case_data, table_case_data, "
                        + "  ( "
                        + "    SELECT table_case_case_data.case_id, MAX(revision) AS rev"
                        + "    FROM table_case_case_data, table_case_data "
                        + "    WHERE table_case_case_data.data_id = table_case_data.data_id"
                        + "    GROUP BY case_id "
                        + "  ) tmp1 "
                        + "WHERE table_case_case_data.data_id=table_case_data.data_id "
                        + "AND table_case_case_data.case_id=tmp1.case_id "
                        + "AND table_case_data.revision=tmp1.rev",
                        new String[][] { { "#tag_id#", tagId } });

        return executeInsert((short) 1, finalStatement, null);
    }

    public int tagLatestRcaseContents(String tagId) {
        CTraceUtils.trace(
                        (short) 3,
                        AppSettings.traceLevel,
                        true,
                        "[thread utils  ]  ",
                        "inserting timetag "
                                + (String) AppSettings.sortedTags.get(Integer.valueOf(Integer.parseInt(tagId)))
                                + " to all latest contents on table_rcase...");

        String finalStatement = CSqlUtils
                .computeStatement(
                        "INSERT INTO table_rcase_data_tag "
                        + "SELECT DISTINCT table_rcase_data.data_id, #tag_id# "
                        + "FROM table_rcase_rcase_data, table_rcase_data, "
                        + "  ( "
                        + "    SELECT table_rcase_rcase_data.rcase_id, MAX(revision) AS rev"
                        + "    FROM table_rcase_rcase_data, table_rcase_data "
                        + "    WHERE table_rcase_rcase_data.data_id = table_rcase_data.data_id"
                        + "    GROUP BY rcase_id "
                        + "  ) tmp1 "
                        + "WHERE table_rcase_rcase_data.data_id=table_rcase_data.data_id "
                        + "AND table_rcase_rcase_data.rcase_id=tmp1.rcase_id "
                        + "AND table_rcase_data.revision=tmp1.rev",
                        new String[][] { { "#tag_id#", tagId } });

        return executeInsert((short) 1, finalStatement, null);
    }

    public int tagAttachment(String tableName, String attachmentId,
            String revision, String tagId) {
        CTraceUtils.trace((short) 3,
                AppSettings.traceLevel, true, "[thread utils  ]  ",
                "inserting timetag "
                        + (String) AppSettings.sortedTags.get(Integer.valueOf(Integer.parseInt(tagId)))
                        + " to the attachment " + attachmentId
                        + " revision " + revision + "...");

        String finalStatement = CSqlUtils
                .computeStatement(
                        "INSERT INTO #table_name#_attach_data_tag (data_id, tag_id) "
                        + "SELECT data_id, #tag_id# "
                        + "FROM #table_name#_attach_data " + "WHERE attachment_id=#attachment_id# "
                        + "AND revision=#revision#",
                        new String[][] { { "#table_name#", tableName },
                                { "#attachment_id#", numericValue(attachmentId) },
                                { "#revision#", numericValue(revision) },
                                { "#tag_id#", tagId } });

        return executeInsert((short) 1, finalStatement, null);
    }

    public int tagData(String tableName, String dataId, String tagId) {
        CTraceUtils.trace((short) 3,
                AppSettings.traceLevel, true, "[thread utils  ]  ",
                "inserting timetag "
                        + (String) AppSettings.sortedTags.get(Integer.valueOf(Integer.parseInt(tagId)))
                        + " to data_id=" + dataId + " on " + tableName
                        + "...");

        String finalStatement = CSqlUtils
                .computeStatement(
                        "INSERT INTO #table_name#_data_tag (data_id, tag_id) "
                        + "VALUES (#data_id#, #tag_id#)",
                        new String[][] { { "#table_name#", tableName },
                                { "#data_id#", numericValue(dataId) },
                                { "#tag_id#", tagId } });

        return executeInsert((short) 1, finalStatement,
                null);
    }

    public int tagDataWithFlags(String tableName, String dataId, String tagId) {
        CTraceUtils.trace((short) 3,
                AppSettings.traceLevel, true, "[thread utils  ]  ",
                "inserting timetag "
                        + (String) AppSettings.sortedTags.get(Integer.valueOf(Integer.parseInt(tagId)))
                        + " to data_id=" + dataId + " on " + tableName
                        + "...");

        String finalStatement = CSqlUtils
            .computeStatement(
                    "INSERT INTO #table_name#_data_tag (data_id, tag_id) "
                    + "VALUES (#data_id#, #tag_id#)",
                    new String[][] { { "#table_name#", tableName },
                            { "#data_id#", numericValue(dataId) },
                            { "#tag_id#", tagId } });

        return executeInsertCore((short) 1, finalStatement,
                null, true, true);
    }

    public int tagAllLatestLinks(String tableName, String tagId) {
        CTraceUtils
                .trace(
                        (short) 3,
                        AppSettings.traceLevel,
                        true,
                        "[thread utils  ]  ",
                        "inserting timetag "
                                + (String) AppSettings.sortedTags.get(Integer.valueOf(Integer.parseInt(tagId)))
                                + " to all latest links on " + tableName
                                + "...");

        // tag 10 is the LATEST tag
        String finalStatement = CSqlUtils
                .computeStatement(
                        "INSERT INTO #table_name#_tag (link_id, tag_id) "
                        + "SELECT link_id, #tag_id# " + "FROM " + "  ( "
                        + "    SELECT link_id" + "    FROM #table_name#_tag "
                        + "    WHERE tag_id = 10" + "   ) tmp1",
                        new String[][] { { "#table_name#", tableName },
                                { "#tag_id#", tagId } });

        return executeInsert((short) 1, finalStatement, null);
    }

    public int tagSut(String dataId, String tagId) {
        return tagData("table_sut", dataId, tagId);
    }

    public int tagRequirement(String dataId, String tagId) {
        return tagData("table_req_int", dataId, tagId);
    }

    public int tagSpecification(String dataId, String tagId) {
        return tagData("table_spec", dataId, tagId);
    }

    public int tagTest(String dataId, String tagId) {
        return tagData("table_test", dataId, tagId);
    }

    public int tagDefect(String dataId, String tagId) {
        return tagData("table_def_int", dataId, tagId);
    }

    public int tagExplanation(String dataId, String tagId) {
        return tagData("table_expl", dataId, tagId);
    }

    public int tagSqlReport(String dataId, String tagId) {
        return tagData("table_sqlreport", dataId, tagId);
    }

    public int tagAsset(String dataId, String tagId) {
        return tagData("table_asset", dataId, tagId);
    }

    public int tagCase(String dataId, String tagId) {
        return tagDataWithFlags("table_case", dataId, tagId);
    }

    public int tagRcase(String dataId, String tagId) {
        return tagDataWithFlags("table_rcase", dataId, tagId);
    }

    public int moveLatestTag(String tableName, String keyFieldName,
            String keyFieldValue, String dataId) {
        CTraceUtils
                .trace(
                        (short) 3,
                        AppSettings.traceLevel,
                        true,
                        "[thread utils  ]  ",
                        "moving timetag LATEST to data_id=" + dataId + " for "
                                + keyFieldName + "=" + keyFieldValue + "...");

        ServiceRegistry.getCacheService().removeLatestTag(
                tableName, keyFieldName, keyFieldValue);

        return tagData(tableName, dataId, "10");
    }

    public int moveSutTag(String sutId, String dataId) {
        return moveLatestTag("table_sut", "sut_id", sutId, dataId);
    }

    public int moveRequirementTag(String requirementId, String dataId) {
        return moveLatestTag("table_req_int", "requirement_id", requirementId, dataId);
    }

    public int moveSpecificationTag(String specificationId, String dataId) {
        return moveLatestTag("table_spec", "specification_id", specificationId, dataId);
    }

    public int moveTestTag(String testId, String dataId) {
        return moveLatestTag("table_test", "test_id", testId, dataId);
    }

    public int moveDefectTag(String defectId, String dataId) {
        return moveLatestTag("table_def_int", "defect_id", defectId, dataId);
    }

    public int moveExplanationTag(String explanationId, String dataId) {
        return moveLatestTag("table_expl", "expl_id", explanationId, dataId);
    }

    public int moveSqlReportTag(String sqlReportId, String dataId) {
        return moveLatestTag("table_sqlreport", "sqlreport_id", sqlReportId, dataId);
    }

    public int moveAssetTag(String assetId, String dataId) {
        return moveLatestTag("table_asset", "asset_id", assetId, dataId);
    }

    public int moveCaseTag(String caseId, String dataId) {
        CTraceUtils.trace((short) 3,
                AppSettings.traceLevel, true, "[thread utils  ]  ",
                "moving timetag LATEST to data_id=" + dataId + " for case_id="
                        + caseId + "...");

        ServiceRegistry.getCacheService().removeLatestCaseTag(caseId);

        return tagData("table_case", dataId, "10");
    }

    public int moveRcaseTag(String rcaseId, String dataId) {
        CTraceUtils.trace((short) 3,
                AppSettings.traceLevel, true, "[thread utils  ]  ",
                "moving timetag LATEST to data_id=" + dataId + " for rcase_id="
                        + rcaseId + "...");

        ServiceRegistry.getCacheService().removeLatestRcaseTag(rcaseId);

        return tagData("table_rcase", dataId, "10");
    }

    private static String numericValue(String value) {
        if (value == null) {
            throw new NumberFormatException("null");
        }
        return String.valueOf(Long.parseLong(value.trim()));
    }

}
