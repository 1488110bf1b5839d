package acme;
import com.zenrano.xcommon.utils.CSqlUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import com.zenrano.xcommon.utils.CConversionUtils;
import java.util.Vector;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import java.util.Calendar;
import com.zenrano.xcommon.CXmlDocumentFactory;
import org.w3c.dom.NodeList;
import java.util.List;
import com.zenrano.xcommon.type.descriptor.CCustomFieldValueDescriptor;
import java.util.Enumeration;
import java.util.ArrayList;
import org.w3c.dom.Document;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xagent.launcher.CExecutionStep;
import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xstudio_agent.ExecutionStepXml;
import java.util.HashMap;
import org.w3c.dom.Node;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Statement;
import java.sql.Types;
import javax.swing.JOptionPane;
import oracle.jdbc.OracleCallableStatement;
import com.zenrano.xcommon.utils.CFileUtils;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.utils.network.CLocalFileFactory;
import java.io.IOException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import java.io.FileInputStream;
import java.io.InputStream;
import javax.servlet.http.Part;

/**
 * 
 * This class is responsible to insert all kind of data in acme's database.
 * It makes calls to the <code> executeInsert </code>
 * method to perform inserts.
 * 
 */
public class DatabaseInserter implements BugTrackerConnector, SqlScriptRunner, AttachmentSql {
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
                        AppContext.traceLevel,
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
                        AppContext.traceLevel,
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
                        AppContext.traceLevel,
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
                        AppContext.traceLevel,
                        true,
                        "[thread utils  ]  ",
                        "copying campaign session details from "
                                + campaignSessionId + "...");

        int result = ServiceLocator
                .getInserter()
                .copyEntryWithOverrides(
                        "table_sess",
                        "user_id, campaign_id, sut_id, campaign_session_name, campaign_session_startDate, campaign_session_stopDate, campaign_session_status, schedule_id, introduction, conclusion, on_parent_failed, on_parent_unknown, monitoring_id, monitoring_conf_id, pick, locked, context",
                        "campaign_session_id", campaignSessionId, overrides,
                        "campaign_session_id");

        if (result == -1) {
            CTraceUtils
                    .trace(
                            (short) 3,
                            AppContext.traceLevel,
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
                        AppContext.traceLevel,
                        true,
                        "[thread utils  ]  ",
                        "copying agents from " + oldCampaignSessionId + " to "
                                + newCampaignSessionId + "...");

        int result = ServiceLocator
                .getInserter()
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
                            AppContext.traceLevel,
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
                        AppContext.traceLevel,
                        true,
                        "[thread utils  ]  ",
                        "copying configuration from " + oldCampaignSessionId
                                + " to " + newCampaignSessionId + "...");

        int result = ServiceLocator.getInserter().copyEntry(
                "table_sess_conf",
                "campaign_session_id, conf_id, category_id",
                "campaign_session_id", oldCampaignSessionId,
                newCampaignSessionId);

        if (result == -1) {
            CTraceUtils
                    .trace(
                            (short) 3,
                            AppContext.traceLevel,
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
                AppContext.traceLevel, true, "[thread utils  ]  ",
                "copying boolean attributes from " + oldCampaignSessionId + " to "
                        + newCampaignSessionId + "...");

        int result = ServiceLocator.getInserter().copyEntry(
                "table_sess_attr_boolean",
                "campaign_session_id, test_id, attr_boolean_id, value",
                "campaign_session_id", oldCampaignSessionId,
                newCampaignSessionId);

        if (result == -1) {
            CTraceUtils.trace((short) 3,
                AppContext.traceLevel, true, "[thread utils  ]  ",
                    "couldn't copy entry in table...");
            return -1;
        }

        return result;
    }

    public int copySessionIntegerAttributes(int oldCampaignSessionId,
            int newCampaignSessionId) {
        CTraceUtils.trace((short) 3,
                AppContext.traceLevel, true, "[thread utils  ]  ",
                "copying integer attributes from " + oldCampaignSessionId + " to "
                        + newCampaignSessionId + "...");

        int result = ServiceLocator.getInserter().copyEntry(
                "table_sess_attr_integer",
                "campaign_session_id, test_id, attr_integer_id, value",
                "campaign_session_id", oldCampaignSessionId,
                newCampaignSessionId);

        if (result == -1) {
            CTraceUtils.trace((short) 3,
                AppContext.traceLevel, true, "[thread utils  ]  ",
                    "couldn't copy entry in table...");
            return -1;
        }

        return result;
    }

    public int copySessionStringAttributes(int oldCampaignSessionId,
            int newCampaignSessionId) {
        CTraceUtils.trace((short) 3,
                AppContext.traceLevel, true, "[thread utils  ]  ",
                "copying string attributes from " + oldCampaignSessionId + " to "
                        + newCampaignSessionId + "...");

        int result = ServiceLocator.getInserter().copyEntry(
                "table_sess_attr_string",
                "campaign_session_id, test_id, attr_string_id, value",
                "campaign_session_id", oldCampaignSessionId,
                newCampaignSessionId);

        if (result == -1) {
            CTraceUtils.trace((short) 3,
                AppContext.traceLevel, true, "[thread utils  ]  ",
                    "couldn't copy entry in table...");
            return -1;
        }

        return result;
    }

    public int copySessionBooleanParams(int oldCampaignSessionId,
            int newCampaignSessionId) {
        CTraceUtils.trace((short) 3,
                AppContext.traceLevel, true, "[thread utils  ]  ",
                "copying boolean params from " + oldCampaignSessionId + " to "
                        + newCampaignSessionId + "...");

        int result = ServiceLocator.getInserter().copyEntry(
                "table_sess_param_boolean",
                "campaign_session_id, param_boolean_id, value",
                "campaign_session_id", oldCampaignSessionId,
                newCampaignSessionId);

        if (result == -1) {
            CTraceUtils.trace((short) 3,
                AppContext.traceLevel, true, "[thread utils  ]  ",
                    "couldn't copy entry in table...");
            return -1;
        }

        return result;
    }

    public int copySessionIntegerParams(int oldCampaignSessionId,
            int newCampaignSessionId) {
        CTraceUtils.trace((short) 3,
                AppContext.traceLevel, true, "[thread utils  ]  ",
                "copying integer params from " + oldCampaignSessionId + " to "
                        + newCampaignSessionId + "...");

        int result = ServiceLocator.getInserter().copyEntry(
                "table_sess_param_integer",
                "campaign_session_id, param_integer_id, value",
                "campaign_session_id", oldCampaignSessionId,
                newCampaignSessionId);

        if (result == -1) {
            CTraceUtils.trace((short) 3,
                AppContext.traceLevel, true, "[thread utils  ]  ",
                    "couldn't copy entry in table...");
            return -1;
        }

        return result;
    }

    public int copySessionStringParams(int oldCampaignSessionId,
            int newCampaignSessionId) {
        CTraceUtils.trace((short) 3,
                AppContext.traceLevel, true, "[thread utils  ]  ",
                "copying string params from " + oldCampaignSessionId + " to "
                        + newCampaignSessionId + "...");

        int result = ServiceLocator.getInserter().copyEntry(
                "table_sess_param_string",
                "campaign_session_id, param_string_id, value",
                "campaign_session_id", oldCampaignSessionId,
                newCampaignSessionId);

        if (result == -1) {
            CTraceUtils.trace((short) 3,
                AppContext.traceLevel, true, "[thread utils  ]  ",
                    "couldn't copy entry in table...");
            return -1;
        }

        return result;
    }

    public int copySessionAssets(int oldCampaignSessionId,
            int newCampaignSessionId) {
        CTraceUtils.trace((short) 3,
                AppContext.traceLevel, true, "[thread utils  ]  ",
                "copying assets from " + oldCampaignSessionId + " to "
                        + newCampaignSessionId + "...");

        int result = ServiceLocator.getInserter().copyEntry(
                "table_sess_asset",
                "campaign_session_id, asset_id", "campaign_session_id",
                oldCampaignSessionId, newCampaignSessionId);

        if (result == -1) {
            CTraceUtils.trace((short) 3,
                AppContext.traceLevel, true, "[thread utils  ]  ",
                    "couldn't copy entry in table...");
            return -1;
        }

        return result;
    }

    public int copySessionCcEmails(int oldCampaignSessionId,
            int newCampaignSessionId) {
        CTraceUtils.trace((short) 3,
                AppContext.traceLevel, true, "[thread utils  ]  ",
                "copying ccemails from " + oldCampaignSessionId + " to "
                        + newCampaignSessionId + "...");

        int result = ServiceLocator.getInserter().copyEntry(
                "table_sess_ccemails",
                "campaign_session_id, user_id", "campaign_session_id",
                oldCampaignSessionId, newCampaignSessionId);

        if (result == -1) {
            CTraceUtils.trace((short) 3,
                AppContext.traceLevel, true, "[thread utils  ]  ",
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
                AppContext.traceLevel, true, "[thread utils  ]  ",
                "copying schedule details from " + scheduleId + "...");

        int result = ServiceLocator
                .getInserter()
                .copyEntryWithOverrides(
                        "table_sch",
                        "user_id, campaign_id, sut_id, schedule_name, schedule_description, schedule_nextStartDate, schedule_enabled, schedule_every, schedule_at, on_parent_failed, on_parent_unknown, monitoring_id, monitoring_conf_id, pick",
                        "schedule_id", scheduleId, overrides, "schedule_id");
        if (result == -1) {
            CTraceUtils
                    .trace(
                            (short) 3,
                            AppContext.traceLevel,
                            true,
                            "[thread utils  ]  ",
                            "couldn't copy entry in table...");
            return -1;
        }

        return result;
    }

    public int copyScheduleConfiguration(int oldScheduleId, int newScheduleId) {
        CTraceUtils.trace((short) 3,
                AppContext.traceLevel, true, "[thread utils  ]  ",
                "copying configuration from " + oldScheduleId + " to "
                        + newScheduleId + "...");

        int result = ServiceLocator.getInserter().copyEntry(
                "table_sch_conf",
                "schedule_id, conf_id, category_id",
                "schedule_id", oldScheduleId, newScheduleId);

        if (result == -1) {
            CTraceUtils.trace((short) 3,
                AppContext.traceLevel, true, "[thread utils  ]  ",
                    "couldn't copy entry in table...");
            return -1;
        }

        return result;
    }

    public int copyScheduleBooleanAttributes(int oldCampaignSessionId,
            int newCampaignSessionId) {
        CTraceUtils.trace((short) 3,
                AppContext.traceLevel, true, "[thread utils  ]  ",
                "copying boolean attributes from " + oldCampaignSessionId + " to "
                        + newCampaignSessionId + "...");

        int result = ServiceLocator.getInserter().copyEntry(
                "table_sch_attr_boolean",
                "schedule_id, test_id, attr_boolean_id, value",
                "schedule_id", oldCampaignSessionId,
                newCampaignSessionId);

        if (result == -1) {
            CTraceUtils.trace((short) 3,
                AppContext.traceLevel, true, "[thread utils  ]  ",
                    "couldn't copy entry in table...");
            return -1;
        }

        return result;
    }

    public int copyScheduleIntegerAttributes(int oldCampaignSessionId,
            int newCampaignSessionId) {
        CTraceUtils.trace((short) 3,
                AppContext.traceLevel, true, "[thread utils  ]  ",
                "copying integer attributes from " + oldCampaignSessionId + " to "
                        + newCampaignSessionId + "...");

        int result = ServiceLocator.getInserter().copyEntry(
                "table_sch_attr_integer",
                "schedule_id, test_id, attr_integer_id, value",
                "schedule_id", oldCampaignSessionId,
                newCampaignSessionId);

        if (result == -1) {
            CTraceUtils.trace((short) 3,
                AppContext.traceLevel, true, "[thread utils  ]  ",
                    "couldn't copy entry in table...");
            return -1;
        }

        return result;
    }

    public int copyScheduleStringAttributes(int oldCampaignSessionId,
            int newCampaignSessionId) {
        CTraceUtils.trace((short) 3,
                AppContext.traceLevel, true, "[thread utils  ]  ",
                "copying string attributes from " + oldCampaignSessionId + " to "
                        + newCampaignSessionId + "...");

        int result = ServiceLocator.getInserter().copyEntry(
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

        int result = ServiceLocator.getInserter().copyEntry(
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

        int result = ServiceLocator.getInserter().copyEntry(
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

        int result = ServiceLocator.getInserter().copyEntry(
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

        int result = ServiceLocator.getInserter().copyEntry(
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
        CTraceUtils.trace((short) 3, AppContext.traceLevel,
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
                        AppContext.traceLevel,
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
                        AppContext.traceLevel,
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
                        AppContext.traceLevel,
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
                        AppContext.traceLevel,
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

    public int tagExploratorySession(String dataId, String tagId) {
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
                        AppContext.traceLevel,
                        true,
                        "[thread utils  ]  ",
                        "moving timetag LATEST to data_id=" + dataId + " for "
                                + keyFieldName + "=" + keyFieldValue + "...");

        ServiceLocator.getDeleter().deleteTimetagsByReference(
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

    public int moveExploratorySessionTag(String exploratorySessionId, String dataId) {
        return moveLatestTag("table_expl", "expl_id", exploratorySessionId, dataId);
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

        ServiceLocator.getDeleter().deleteCaseTimetags(caseId);

        return tagData("table_case", dataId, "10");
    }

    public int moveRcaseTag(String rcaseId, String dataId) {
        CTraceUtils.trace((short) 3,
                AppSettings.traceLevel, true, "[thread utils  ]  ",
                "moving timetag LATEST to data_id=" + dataId + " for rcase_id="
                        + rcaseId + "...");

        ServiceLocator.getDeleter().deleteRcaseTimetags(rcaseId);

        return tagData("table_rcase", dataId, "10");
    }

    private static String numericValue(String value) {
        if (value == null) {
            throw new NumberFormatException("null");
        }
        return String.valueOf(Long.parseLong(value.trim()));
    }


	public int addLinks(String linkTableName, String tableName, String fieldNameRef, String idRef, String fieldNameAdder, Vector idAdders)
	{
		if (tableName!=null)
		{
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
					"affecting add "+fieldNameAdder+"="+idAdders+" to "+fieldNameRef+"="+idRef+"...");

			int returnValue= -1;
			if (idAdders.size()>0)
			{
				if (true)
				{
					String insertQuery;
	
					insertQuery= CSqlUtils.computeStatement(
						"INSERT INTO #link_table_name# "+
						"(#reference_field_name#, #target_field_name#) "+
						"SELECT #reference_field_value#, lid "+
						"FROM "+
						"( " +
						"      SELECT #target_field_name# AS lid " +
						"     FROM #target_table_name# " +
						"      WHERE #target_fields_value# " +
						"     ) tmp_left "+
						"     LEFT JOIN "+
						"     ( "+
						"      SELECT #target_field_name# AS rid " +
						"     FROM #link_table_name# " +
						"      WHERE #reference_field_name# = #reference_field_value# " +
						"     ) tmp_right "+
						"     ON tmp_left.lid = tmp_right.rid "+
						"WHERE tmp_right.rid IS NULL",
						new String[][]{
								{ "#link_table_name#", linkTableName },
								{ "#target_table_name#", tableName },
								{ "#reference_field_name#", fieldNameRef },
								{ "#reference_field_value#", idRef },
								{ "#target_field_name#", fieldNameAdder },
								{ "#target_fields_value#",
									CConversionUtils.splitVectorIntegerToMultipleInClause
									(AppSettings.activeTabIndex,
											idAdders, fieldNameAdder, false)
								}
						});
	
					Vector vv= new Vector();
					vv.addElement(insertQuery);
	
					returnValue= executeBatchUpdate((short) 2, vv);
	
					if (returnValue != idAdders.size())
					{
						CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ",
								"insert result = "+returnValue);
					}
					if (returnValue < 0)
					{
						return returnValue;
					}
	
					if (true)
					{
						// enable into tag(link_id);
	
						String insertTag = CSqlUtils.computeStatement(
								"INSERT INTO #link_table_name#_tag "+
								"(link_id, tag_id) "+
								"SELECT link_id, 10"+
								" FROM #link_table_name# "+
								"WHERE #reference_field_name# = #reference_field_value# "+
								"AND #target_fields_value#",
								new String[][]{
										{ "#link_table_name#", linkTableName },
										{ "#reference_field_name#", fieldNameRef },
										{ "#reference_field_value#", idRef },
										{ "#target_field_name#", fieldNameAdder },
										{ "#target_fields_value#",
											CConversionUtils.splitVectorIntegerToMultipleInClause
											(AppSettings.activeTabIndex,
													idAdders, fieldNameAdder, false)
										}
								});
	
						vv= new Vector();
						vv.addElement(insertTag);
	
						returnValue= executeBatchUpdate((short) 2, vv);
	
						if (returnValue != idAdders.size())
						{
							CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ",
									"tag result = "+returnValue);
						}
					}
				}
			}
			return idAdders.size();
		} else {
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
					"affecting add "+fieldNameAdder+"="+idAdders+" to "+fieldNameRef+"="+idRef+"...");

			int returnValue= -1;
			if (idAdders.size()>0)
			{
				if (true)
				{
					Vector queryStrings= new Vector();
	
					if (AppContext.activeTabIndex == 1
							|| AppSettings.activeTabIndex == 4)
					{
						queryStrings= CSqlUtils.computeMultipleStatement(
								("INSERT INTO #link_table_name# "+
										"(#reference_field_name#, #target_field_name#) "+
										"SELECT #reference_field_value#, lid "+
										"FROM "+
										"(" +
										" #LOOP_START#"+
										" SELECT #target_fields_value# AS lid "+
										"#LOOP_STOP#" +
										"     ) tmp_left "+
										"     LEFT JOIN "+
										"     ( "+
										"      SELECT #target_field_name# AS rid " +
										"     FROM #link_table_name# " +
										"      WHERE #reference_field_name# = #reference_field_value# " +
										"     ) tmp_right "+
										"     ON tmp_left.lid = tmp_right.rid "+
										"WHERE tmp_right.rid IS NULL").
								replaceAll("#link_table_name#", linkTableName).
								replaceAll("#reference_field_name#", fieldNameRef).
								replaceAll("#target_field_name#", fieldNameAdder).
								replaceAll("#reference_field_value#", idRef),
								"#target_fields_value#",
								idAdders, "UNION"
						);
					} else
						if (AppContext.activeTabIndex == 2)
						{
							queryStrings= CSqlUtils.computeMultipleStatement(
									("INSERT INTO #link_table_name# "+
											"(#reference_field_name#, #target_field_name#) "+
											"SELECT #reference_field_value#, lid "+
											"FROM "+
											"(" +
											" #LOOP_START#"+
											" SELECT #target_fields_value# AS lid "+
											"FROM DUAL "+
											"#LOOP_STOP#" +
											"     ) tmp_left "+
											"     LEFT JOIN "+
											"     ( "+
											"      SELECT #target_field_name# AS rid " +
											"     FROM #link_table_name# " +
											"      WHERE #reference_field_name# = #reference_field_value# " +
											"     ) tmp_right "+
											"     ON tmp_left.lid = tmp_right.rid "+
											"WHERE tmp_right.rid IS NULL").
									replaceAll("#link_table_name#", linkTableName).
									replaceAll("#reference_field_name#", fieldNameRef).
									replaceAll("#target_field_name#", fieldNameAdder).
									replaceAll("#reference_field_value#", idRef),
									"#target_fields_value#",
									idAdders, "UNION ALL"
							);
						} else
							if (AppContext.activeTabIndex == 3)
							{
								queryStrings= CSqlUtils.computeMultipleStatement(
										("INSERT INTO #link_table_name# "+
												"(#reference_field_name#, #target_field_name#) "+
												"SELECT #reference_field_value#, lid "+
												"FROM "+
												"(" +
												" #LOOP_START#"+
												" SELECT #target_fields_value# AS lid "+
												"#LOOP_STOP#" +
												"     ) tmp_left "+
												"     LEFT JOIN "+
												"     ( "+
												"      SELECT #target_field_name# AS rid " +
												"     FROM #link_table_name# " +
												"      WHERE #reference_field_name# = #reference_field_value# " +
												"     ) tmp_right "+
												"     ON tmp_left.lid = tmp_right.rid "+
												"WHERE tmp_right.rid IS NULL").
										replaceAll("#link_table_name#", linkTableName).
										replaceAll("#reference_field_name#", fieldNameRef).
										replaceAll("#target_field_name#", fieldNameAdder).
										replaceAll("#reference_field_value#", idRef),
										"#target_fields_value#",
										idAdders, "UNION ALL"
								);					
							}
				
					returnValue= executeBatchUpdate((short) 2, queryStrings);
	
					if (returnValue != idAdders.size())
					{
						CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ",
								"insert result = "+returnValue);
					}
					if (returnValue < 0)
					{
						return returnValue;
					}
	
					if (true)
					{
						// enable into tag(link_id);
	
						String insertTag = CSqlUtils.computeStatement(
								"INSERT INTO #link_table_name#_tag "+
								"(link_id, tag_id) "+
								"SELECT link_id, 10"+
								" FROM #link_table_name# "+
								"WHERE #reference_field_name# = #reference_field_value# "+
								"AND #target_fields_value#",
								new String[][]{
										{ "#link_table_name#", linkTableName },
										{ "#reference_field_name#", fieldNameRef },
										{ "#reference_field_value#", idRef },
										{ "#target_field_name#", fieldNameAdder },
										{ "#target_fields_value#",
											CConversionUtils.splitVectorIntegerToMultipleInClause
											(AppSettings.activeTabIndex,
													idAdders, fieldNameAdder, false)
										}
								});
	
						Vector vv= new Vector();
						vv.addElement(insertTag);
	
						returnValue= executeBatchUpdate((short) 2, vv);
	
						if (returnValue != idAdders.size())
						{
							CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ",
									"tag result = "+returnValue);
						}
					}
				}
			}
			return idAdders.size();
		}
	}
	
	public int addIndexedLinks(String fieldNameIndex, String idIndex, String linkTableName, String tableName, String fieldNameRef, String idRef, String fieldNameAdder, Vector idAdders)
	{
		if (tableName!=null)
		{
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
					"affecting add "+fieldNameAdder+"="+idAdders+" to "+fieldNameRef+"="+idRef+"...");

			int returnValue= -1;
			if (idAdders.size()>0)
			{
				if (true)
				{
					String insertQuery;

					// create into index(link_id)
					insertQuery= CSqlUtils.computeStatement(
						"INSERT INTO #link_table_name# "+
						"(#reference_field_name#, #target_field_name#, #index_field_name#) "+
						"SELECT #reference_field_value#, lid, #index_field_value# "+
						"FROM "+
						"( " +
						"      SELECT #target_field_name# AS lid " +
						"     FROM #target_table_name# " +
						"      WHERE #target_fields_value# " +
						"     ) tmp_left "+
						"     LEFT JOIN "+
						"     ( "+
						"      SELECT #target_field_name# AS rid " +
						"     FROM #link_table_name# " +
						"      WHERE #reference_field_name# = #reference_field_value# " +
						"      AND #index_field_name# = #index_field_value# " +
						"     ) tmp_right "+
						"     ON tmp_left.lid = tmp_right.rid "+
						"WHERE tmp_right.rid IS NULL",
						new String[][]{
								{ "#link_table_name#", linkTableName },
								{ "#target_table_name#", tableName },
								{ "#reference_field_name#", fieldNameRef },
								{ "#reference_field_value#", idRef },
								{ "#target_field_name#", fieldNameAdder },
								{ "#target_fields_value#",
									CConversionUtils.splitVectorIntegerToMultipleInClause
									(AppSettings.activeTabIndex,
											idAdders, fieldNameAdder, false)
								},
								{ "#index_field_name#", fieldNameIndex },
								{ "#index_field_value#", idIndex },
						});
					System.out.println("- - -  create mising links: "+insertQuery);

					Vector vv= new Vector();
					vv.addElement(insertQuery);

					returnValue= executeBatchUpdate((short) 2, vv);

					if (returnValue != idAdders.size())
					{
						CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ",
								"insert result = "+returnValue);
					}
					if (returnValue < 0)
					{
						return returnValue;
					}

					if (true)
					{
						// enable into tag(link_id);

						String insertTag = CSqlUtils.computeStatement(
								"INSERT INTO #link_table_name#_tag "+
								"(link_id, tag_id) "+
								"SELECT link_id, 10"+
								" FROM #link_table_name# "+
								"WHERE #reference_field_name# = #reference_field_value# "+
								"AND #index_field_name# = #index_field_value#"+
								" AND #target_fields_value#",
								new String[][]{
										{ "#link_table_name#", linkTableName },
										{ "#reference_field_name#", fieldNameRef },
										{ "#reference_field_value#", idRef },
										{ "#target_field_name#", fieldNameAdder },
										{ "#target_fields_value#",
											CConversionUtils.splitVectorIntegerToMultipleInClause
											(AppSettings.activeTabIndex,
													idAdders, fieldNameAdder, false)
										},
										{ "#index_field_name#", fieldNameIndex },
										{ "#index_field_value#", idIndex },
								});
						System.out.println("- - -  enable mising links: "+insertTag);

						vv= new Vector();
						vv.addElement(insertTag);

						returnValue= executeBatchUpdate((short) 2, vv);

						if (returnValue != idAdders.size())
						{
							CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ",
									"tag result = "+returnValue);
						}
					}
				}
			}
			return idAdders.size();
		} else {
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
					"affecting add external "+fieldNameAdder+"="+idAdders+" to "+fieldNameRef+"="+idRef+"...");
			
			int returnValue= -1;
			if (idAdders.size()>0)
			{
				if (true)
				{
					Vector queryStrings= new Vector();

					if (AppContext.activeTabIndex == 1
							|| AppSettings.activeTabIndex == 4)
					{
						queryStrings= CSqlUtils.computeMultipleStatement(
								("INSERT INTO #link_table_name# "+
										"(#reference_field_name#, #target_field_name#, #index_field_name#) "+
										"SELECT #reference_field_value#, lid, #index_field_value# "+
										"FROM "+
										"(" +
										" #LOOP_START#"+
										" SELECT #target_fields_value# AS lid "+
										"#LOOP_STOP#" +
										"     ) tmp_left "+
										"     LEFT JOIN "+
										"     ( "+
										"      SELECT #target_field_name# AS rid " +
										"     FROM #link_table_name# " +
										"      WHERE #reference_field_name# = #reference_field_value# " +
										"      AND #index_field_name# = #index_field_value# "+
										"     ) tmp_right "+
										"     ON tmp_left.lid = tmp_right.rid "+
										"WHERE tmp_right.rid IS NULL").
								replaceAll("#link_table_name#", linkTableName).
								replaceAll("#reference_field_name#", fieldNameRef).
								replaceAll("#target_field_name#", fieldNameAdder).
								replaceAll("#reference_field_value#", idRef).
								replaceAll("#index_field_name#", fieldNameIndex).
								replaceAll("#index_field_value#", idIndex),
								"#target_fields_value#",
								idAdders, "UNION"
						);
					} else
						if (AppContext.activeTabIndex == 2)
						{
							queryStrings= CSqlUtils.computeMultipleStatement(
									("INSERT INTO #link_table_name# "+
											"(#reference_field_name#, #target_field_name#, #index_field_name#) "+
											"SELECT #reference_field_value#, lid, #index_field_value# "+
											"FROM "+
											"(" +
											" #LOOP_START#"+
											" SELECT #target_fields_value# AS lid "+
											"FROM DUAL "+
											"#LOOP_STOP#" +
											"     ) tmp_left "+
											"     LEFT JOIN "+
											"     ( "+
											"      SELECT #target_field_name# AS rid " +
											"     FROM #link_table_name# " +
											"      WHERE #reference_field_name# = #reference_field_value# " +
											"      AND #index_field_name# = #index_field_value# "+
											"     ) tmp_right "+
											"     ON tmp_left.lid = tmp_right.rid "+
											"WHERE tmp_right.rid IS NULL").
									replaceAll("#link_table_name#", linkTableName).
									replaceAll("#reference_field_name#", fieldNameRef).
									replaceAll("#target_field_name#", fieldNameAdder).
									replaceAll("#reference_field_value#", idRef).
									replaceAll("#index_field_name#", fieldNameIndex).
									replaceAll("#index_field_value#", idIndex),
									"#target_fields_value#",
									idAdders, "UNION ALL"
							);
						} else
							if (AppContext.activeTabIndex == 3)
							{
								queryStrings= CSqlUtils.computeMultipleStatement(
										("INSERT INTO #link_table_name# "+
												"(#reference_field_name#, #target_field_name#, #index_field_name#) "+
												"SELECT #reference_field_value#, lid, #index_field_value# "+
												"FROM "+
												"(" +
												" #LOOP_START#"+
												" SELECT #target_fields_value# AS lid "+
												"#LOOP_STOP#" +
												"     ) tmp_left "+
												"     LEFT JOIN "+
												"     ( "+
												"      SELECT #target_field_name# AS rid " +
												"     FROM #link_table_name# " +
												"      WHERE #reference_field_name# = #reference_field_value# " +
												"      AND #index_field_name# = #index_field_value# "+
												"     ) tmp_right "+
												"     ON tmp_left.lid = tmp_right.rid "+
												"WHERE tmp_right.rid IS NULL").
										replaceAll("#link_table_name#", linkTableName).
										replaceAll("#reference_field_name#", fieldNameRef).
										replaceAll("#target_field_name#", fieldNameAdder).
										replaceAll("#reference_field_value#", idRef).
										replaceAll("#index_field_name#", fieldNameIndex).
										replaceAll("#index_field_value#", idIndex),
										"#target_fields_value#",
										idAdders, "UNION ALL"
								);					
							}
				
					returnValue= executeBatchUpdate((short) 2, queryStrings);

					if (returnValue != idAdders.size())
					{
						CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ",
								"insert result = "+returnValue);
					}
					if (returnValue < 0)
					{
						return returnValue;
					}

					if (true)
					{
						// enable into tag(link_id);

						String insertTag = CSqlUtils.computeStatement(
								"INSERT INTO #link_table_name#_tag "+
								"(link_id, tag_id) "+
								"SELECT link_id, 10"+
								" FROM #link_table_name# "+
								"WHERE #reference_field_name# = #reference_field_value# "+
								"AND #index_field_name# = #index_field_value#"+
								" AND #target_fields_value#",
								new String[][]{
										{ "#link_table_name#", linkTableName },
										{ "#reference_field_name#", fieldNameRef },
										{ "#reference_field_value#", idRef },
										{ "#target_field_name#", fieldNameAdder },
										{ "#target_fields_value#",
											CConversionUtils.splitVectorIntegerToMultipleInClause
											(AppSettings.activeTabIndex,
													idAdders, fieldNameAdder, false)
										},
										{ "#index_field_name#", fieldNameIndex },
										{ "#index_field_value#", idIndex },
								});

						Vector vv= new Vector();
						vv.addElement(insertTag);

						returnValue= executeBatchUpdate((short) 2, vv);

						if (returnValue != idAdders.size())
						{
							CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ",
									"tag result = "+returnValue);
						}
					}
				}
			}
			return idAdders.size();
		}
	}

	public int addDoubleIndexedLinks(String fieldNameIndex1, String idIndex1, String fieldNameIndex2, String idIndex2, String linkTableName, String tableName, String fieldNameRef, String idRef, String fieldNameAdder, Vector idAdders)
	{
		if (tableName!=null)
		{
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
					"affecting add "+fieldNameAdder+"="+idAdders+" to "+fieldNameRef+"="+idRef+"...");

			int returnValue= -1;
			if (idAdders.size()>0)
			{
				if (true)
				{
					String insertQuery;

					insertQuery= CSqlUtils.computeStatement(
							"INSERT INTO #link_table_name# "+
							"(#reference_field_name#, #target_field_name#, #index_field_name1#, #index_field_name2#) "+
							"SELECT #reference_field_value#, lid, #index_field_value1#, #index_field_value2# "+
							"FROM "+
							"( " +
							"      SELECT #target_field_name# AS lid " +
							"     FROM #target_table_name# " +
							"      WHERE #target_fields_value# " +
							"     ) tmp_left "+
							"     LEFT JOIN "+
							"     ( "+
							"      SELECT #target_field_name# AS rid " +
							"     FROM #link_table_name# " +
							"      WHERE #reference_field_name# = #reference_field_value# " +
							"      AND #index_field_name1# = #index_field_value1# "+
							"      AND #index_field_name2# = #index_field_value2# "+
							"     ) tmp_right "+
							"     ON tmp_left.lid = tmp_right.rid "+
							"WHERE tmp_right.rid IS NULL",
							new String[][]{
									{ "#link_table_name#", linkTableName },
									{ "#target_table_name#", tableName },
									{ "#reference_field_name#", fieldNameRef },
									{ "#reference_field_value#", idRef },
									{ "#target_field_name#", fieldNameAdder },
									{ "#target_fields_value#",
										CConversionUtils.splitVectorIntegerToMultipleInClause
										(AppSettings.activeTabIndex,
												idAdders, fieldNameAdder, false)
									},
									{ "#index_field_name1#", fieldNameIndex1 },
									{ "#index_field_value1#", idIndex1 },
									{ "#index_field_name2#", fieldNameIndex2 },
									{ "#index_field_value2#", idIndex2 },
							});

					Vector vv= new Vector();
					vv.addElement(insertQuery);

					returnValue= executeBatchUpdate((short) 2, vv);

					if (returnValue != idAdders.size())
					{
						CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ",
								"insert result = "+returnValue);
					}
					if (returnValue < 0)
					{
						return returnValue;
					}

					if (true)
					{
						// enable into tag(link_id);

						String insertTag = CSqlUtils.computeStatement(
								"INSERT INTO #link_table_name#_tag "+
								"(link_id, tag_id) "+
								"SELECT link_id, 10"+
								" FROM #link_table_name# "+
								"WHERE #reference_field_name# = #reference_field_value# "+
								"AND #target_fields_value#",
								new String[][]{
										{ "#link_table_name#", linkTableName },
										{ "#reference_field_name#", fieldNameRef },
										{ "#reference_field_value#", idRef },
										{ "#target_field_name#", fieldNameAdder },
										{ "#target_fields_value#",
											CConversionUtils.splitVectorIntegerToMultipleInClause
											(AppSettings.activeTabIndex,
													idAdders, fieldNameAdder, false)
										}
								});

						vv= new Vector();
						vv.addElement(insertTag);

						returnValue= executeBatchUpdate((short) 2, vv);

						if (returnValue != idAdders.size())
						{
							CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ",
									"tag result = "+returnValue);
						}
					}
				}
			}
			return idAdders.size();
		} else {
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
					"affecting add "+fieldNameAdder+"="+idAdders+" to "+fieldNameRef+"="+idRef+"...");

			int returnValue= -1;
			if (idAdders.size()>0)
			{
				if (true)
				{
					Vector queryStrings= new Vector();

					if (AppSettings.activeTabIndex == 1
							|| AppSettings.activeTabIndex == 4)
					{
						queryStrings= CSqlUtils.computeMultipleStatement(
								("INSERT INTO #link_table_name# "+
										"(#reference_field_name#, #target_field_name#, #index_field_name1#, #index_field_name2#) "+
										"SELECT #reference_field_value#, lid, #index_field_value1#, #index_field_value2# "+
										"FROM "+
										"(" +
										" #LOOP_START#"+
										" SELECT #target_fields_value# AS lid "+
										"#LOOP_STOP#" +
										"     ) tmp_left "+
										"     LEFT JOIN "+
										"     ( "+
										"      SELECT #target_field_name# AS rid " +
										"     FROM #link_table_name# " +
										"      WHERE #reference_field_name# = #reference_field_value# " +
										"      AND #index_field_name1# = #index_field_value1# "+
										"      AND #index_field_name2# = #index_field_value2# "+
										"     ) tmp_right "+
										"     ON tmp_left.lid = tmp_right.rid "+
										"WHERE tmp_right.rid IS NULL").
								replaceAll("#link_table_name#", linkTableName).
								replaceAll("#reference_field_name#", fieldNameRef).
								replaceAll("#target_field_name#", fieldNameAdder).
								replaceAll("#reference_field_value#", idRef).
								replaceAll("#index_field_name1#", fieldNameIndex1).
								replaceAll("#index_field_value1#", idIndex1).
								replaceAll("#index_field_name2#", fieldNameIndex2).
								replaceAll("#index_field_value2#", idIndex2),								
								"#target_fields_value#",
								idAdders, "UNION"
						);
					} else
						if (AppContext.activeTabIndex == 2)
						{
							queryStrings= CSqlUtils.computeMultipleStatement(
									("INSERT INTO #link_table_name# "+
											"(#reference_field_name#, #target_field_name#, #index_field_name1#, #index_field_name2#) "+
											"SELECT #reference_field_value#, lid, #index_field_value1#, #index_field_value2# "+
											"FROM "+
											"(" +
											" #LOOP_START#"+
											" SELECT #target_fields_value# AS lid "+
											"FROM DUAL "+
											"#LOOP_STOP#" +
											"     ) tmp_left "+
											"     LEFT JOIN "+
											"     ( "+
											"      SELECT #target_field_name# AS rid " +
											"     FROM #link_table_name# " +
											"      WHERE #reference_field_name# = #reference_field_value# " +
											"      AND #index_field_name1# = #index_field_value1# "+
											"      AND #index_field_name2# = #index_field_value2# "+
											"     ) tmp_right "+
											"     ON tmp_left.lid = tmp_right.rid "+
											"WHERE tmp_right.rid IS NULL").
									replaceAll("#link_table_name#", linkTableName).
									replaceAll("#reference_field_name#", fieldNameRef).
									replaceAll("#target_field_name#", fieldNameAdder).
									replaceAll("#reference_field_value#", idRef).
									replaceAll("#index_field_name1#", fieldNameIndex1).
									replaceAll("#index_field_value1#", idIndex1).
									replaceAll("#index_field_name2#", fieldNameIndex2).
									replaceAll("#index_field_value2#", idIndex2),									
									"#target_fields_value#",
									idAdders, "UNION ALL"
							);
						} else
							if (AppContext.activeTabIndex == 3)
							{
								queryStrings= CSqlUtils.computeMultipleStatement(
										("INSERT INTO #link_table_name# "+
												"(#reference_field_name#, #target_field_name#, #index_field_name1#, #index_field_name2#) "+
												"SELECT #reference_field_value#, lid, #index_field_value1#, #index_field_value2# "+
												"FROM "+
												"(" +
												" #LOOP_START#"+
												" SELECT #target_fields_value# AS lid "+
												"#LOOP_STOP#" +
												"     ) tmp_left "+
												"     LEFT JOIN "+
												"     ( "+
												"      SELECT #target_field_name# AS rid " +
												"     FROM #link_table_name# " +
												"      WHERE #reference_field_name# = #reference_field_value# " +
												"      AND #index_field_name1# = #index_field_value1# "+
												"      AND #index_field_name2# = #index_field_value2# "+
												"     ) tmp_right "+
												"     ON tmp_left.lid = tmp_right.rid "+
												"WHERE tmp_right.rid IS NULL").
										replaceAll("#link_table_name#", linkTableName).
										replaceAll("#reference_field_name#", fieldNameRef).
										replaceAll("#target_field_name#", fieldNameAdder).
										replaceAll("#reference_field_value#", idRef).
										replaceAll("#index_field_name1#", fieldNameIndex1).
										replaceAll("#index_field_value1#", idIndex1).
										replaceAll("#index_field_name2#", fieldNameIndex2).
										replaceAll("#index_field_value2#", idIndex2),									
										"#target_fields_value#",
										idAdders, "UNION ALL"
								);					
							}
				
					returnValue= executeBatchUpdate((short) 2, queryStrings);

					if (returnValue != idAdders.size())
					{
						CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ",
								"insert result = "+returnValue);
					}
					if (returnValue < 0)
					{
						return returnValue;
					}

					if (true)
					{
						// enable into tag(link_id);

						String insertTag = CSqlUtils.computeStatement(
								"INSERT INTO #link_table_name#_tag "+
								"(link_id, tag_id) "+
								"SELECT link_id, 10"+
								" FROM #link_table_name# "+
								"WHERE #reference_field_name# = #reference_field_value# "+
								"AND #target_fields_value#",
								new String[][]{
										{ "#link_table_name#", linkTableName },
										{ "#reference_field_name#", fieldNameRef },
										{ "#reference_field_value#", idRef },
										{ "#target_field_name#", fieldNameAdder },
										{ "#target_fields_value#",
											CConversionUtils.splitVectorIntegerToMultipleInClause
											(AppSettings.activeTabIndex,
													idAdders, fieldNameAdder, false)
										}
								});

						Vector vv= new Vector();
						vv.addElement(insertTag);

						returnValue= executeBatchUpdate((short) 2, vv);

						if (returnValue != idAdders.size())
						{
							CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ",
									"tag result = "+returnValue);
						}
					}
				}
			}
			return idAdders.size();
		}
	}

	/**
	 * Replaces the stored links between a sut and some requirements of the connection 0
	 * @param requirementIds references of the requirements to link to the sut
	 * @param sutRefId reference of the sut
	 */
	public int linkRequirementsToSut(Vector requirementIds, String sutRefId) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "affecting requirements " + requirementIds + " to sut " + sutRefId + "...");
		ServiceLocator.getDeleter().deleteLinksByIndexAndReference("conn_index", "0", "table_sut_req", "sut_id", sutRefId);
		return insertSutRequirementLink(0, requirementIds, sutRefId);
	}

	/**
	 * Replaces the stored links between a requirement and some specifications
	 * @param specificationIds references of the specifications to link to the requirement
	 * @param requirementId reference of the requirement
	 */
	public int linkSpecificationsToRequirement(Vector specificationIds, String requirementId) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "affecting specifications " + specificationIds + " to requirement " + requirementId + "...");
		ServiceLocator.getDeleter().deleteLinksByIndexAndReference("conn_index", "0", "table_req_spec", "requirement_id", requirementId);
		return insertRequirementSpecLink(0, specificationIds, requirementId);
	}

	/**
	 * Replaces the stored links between some tests and a particular specification
	 * @param testIds references of the tests to link to the specification
	 * @param specificationId reference of the specification
	 */
	public int linkTestsToSpecification(Vector testIds, String specificationId) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "affecting tests " + testIds + " to specification " + specificationId + "...");
		ServiceLocator.getDeleter().deleteLinksByReference("table_spec_test", "specification_id", specificationId);
		return insertSpecificationTestLink(testIds, specificationId);
	}

	/**
	 * Replaces the stored links between some tests and a particular requirement
	 * @param testIds references of the tests to link to the requirement
	 * @param requirementId reference of the requirement
	 */
	public int linkTestsToRequirement(Vector testIds, String requirementId) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "affecting tests " + testIds + " to requirement " + requirementId + "...");
		ServiceLocator.getDeleter().deleteLinksByIndexAndReference("conn_index", "0", "table_req_test", "requirement_id", requirementId);
		return insertRequirementTestLink(0, testIds, requirementId);
	}

	/**
	 * Replaces the stored links between some specifications and a particular test
	 * @param specificationIds references of the specifications to link to the test
	 * @param testId reference of the test
	 */
	public int linkSpecificationsToTest(Vector specificationIds, String testId) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "affecting specifications " + specificationIds + " to test " + testId + "...");
		ServiceLocator.getDeleter().deleteLinksByReference("table_spec_test", "test_id", testId);
		return insertTestSpecificationLink(specificationIds, testId);
	}

	/**
	 * Replaces the stored links between some requirements and a particular specification
	 * @param requirementIds references of the requirements to link to the specification
	 * @param specificationId reference of the specification
	 */
	public int linkRequirementsToSpecification(Vector requirementIds, String specificationId) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "affecting requirements " + requirementIds + " to specification " + specificationId + "...");
		ServiceLocator.getDeleter().deleteLinksByIndexAndReference("conn_index", "0", "table_req_spec", "specification_id", specificationId);
		return insertSpecRequirementLink(0, requirementIds, specificationId);
	}
	

	/**
	 * Replaces the stored links between some requirements and a particular test
	 * @param requirementIds references of the requirements to link to the test
	 * @param testId reference of the test
	 */
	public int linkRequirementsToTest(Vector requirementIds, String testId) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "affecting requirements " + requirementIds + " to test " + testId + "...");
		ServiceLocator.getDeleter().deleteLinksByIndexAndReference("conn_index", "0", "table_req_test", "test_id", testId);
		return insertTestRequirementLink(0, requirementIds, testId);
	}

	/**
	 * Replaces the stored links between some suts and a particular requirement
	 * @param sutIds references of the suts to link to the requirement
	 * @param requirementId reference of the requirement
	 */
	public int linkSutsToRequirement(Vector sutIds, String requirementId) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "affecting suts " + sutIds + " to requirement " + requirementId + "...");
		ServiceLocator.getDeleter().deleteLinksByIndexAndReference("conn_index", "0", "table_sut_req", "requirement_id", requirementId);
		return insertRequirementSutLink(0, sutIds, requirementId);
	}

	/**
	 * Replaces the stored links between some assets and a particular test
	 * @param assetIds references of the assets to link to the test
	 * @param testId reference of the test
	 */
	public int linkAssetsToTest(Vector assetIds, String testId) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "affecting assets " + assetIds + " to test " + testId + "...");
		ServiceLocator.getDeleter().deleteLinksByReference("table_test_asset", "test_id", testId);
		return insertTestAssetLink(assetIds, testId);
	}

	/**
	 * Replaces the stored links between some assets and a particular campaign session
	 * @param assetIds references of the assets to link to the campaign session
	 * @param campaignSessionId reference of the campaign session
	 */
	public int linkAssetsToCampaignSession(Vector assetIds, String campaignSessionId) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "affecting assets " + assetIds + " to campaign session " + campaignSessionId + "...");
		ServiceLocator.getDeleter().deleteLinksByReference("table_sess_asset", "campaign_session_id", campaignSessionId);
		return insertCampaignSessionAssetLink(assetIds, campaignSessionId);
	}

	/**
	 * Replaces the stored links between requirements
	 * @param connIndex connection index whose existing links of the requirement are cleared
	 * @param requirementIds references of the requirements to link to the requirement
	 * @param requirementRef reference of the requirement
	 */
	public int linkRequirementRelations(int connIndex, Vector requirementIds, String requirementRef) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "affecting relationships " + requirementIds + " to requirement " + requirementRef + "...");
		ServiceLocator.getDeleter().deleteLinksByIndexAndReference("conn_index", connIndex + "", "table_req_req", "requirement_id", requirementRef);
		ServiceLocator.getDeleter().deleteLinksByIndexAndReference("conn_index2", connIndex + "", "table_req_req", "requirement_id2", requirementRef);
		return insertRequirementRelation(0, 0, requirementIds, requirementRef);
	}

	/**
	 * Replaces the stored links between specifications
	 * @param referencedSpecIds references of the specifications to link to the specification
	 * @param specReference reference of the specification
	 */
	public int linkSpecificationRelations(Vector referencedSpecIds, String specReference) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "affecting relationships " + referencedSpecIds + " to specification " + specReference + "...");
		ServiceLocator.getDeleter().deleteLinksByReference("table_spec_spec", "specification_id", specReference);
		ServiceLocator.getDeleter().deleteLinksByReference("table_spec_spec", "specification_id2", specReference);
		return insertSpecificationRelation(referencedSpecIds, specReference);
	}

	// the requirement table depends on the kind of connection: 1 integrated, 2 generic, else external
	public int insertSutRequirementLink(int cacheIndex, Vector requirementIds, String sutRefId) {
		if (AppSettings.requirementDatabaseTypes[cacheIndex] == 1) {
			return addIndexedLinks("conn_index", cacheIndex + "", "table_sut_req",
					"table_req_int", "sut_id", sutRefId, "requirement_id", requirementIds);
		} else if (AppSettings.requirementDatabaseTypes[cacheIndex] == 2) {
			return addIndexedLinks("conn_index", cacheIndex + "", "table_sut_req",
					"table_req_generic", "sut_id", sutRefId, "requirement_id", requirementIds);
		} else {
			return addIndexedLinks("conn_index", cacheIndex + "", "table_sut_req",
					null, "sut_id", sutRefId, "requirement_id", requirementIds);
		}
	}

	public int insertRequirementSpecLink(int cacheIndex, Vector specReferences, String requirementId) {
		return addIndexedLinks("conn_index", cacheIndex + "", "table_req_spec",
				"table_spec", "requirement_id", requirementId, "specification_id", specReferences);
	}

	public int insertSpecificationTestLink(Vector testRefsToLink, String specRef) {
		return addLinks("table_spec_test", "table_test", "specification_id", specRef, "test_id", testRefsToLink);
	}

	
	public int insertRequirementTestLink(int cacheIndex, Vector testRefsToLink, String requirementRefId) {
		return addIndexedLinks("conn_index", cacheIndex + "", "table_req_test",
				"table_test", "requirement_id", requirementRefId, "test_id", testRefsToLink);
	}

	public int insertTestAssetLink(Vector assetIdsToLink, String testRef) {
		return addLinks("table_test_asset", "table_asset", "test_id", testRef, "asset_id", assetIdsToLink);
	}

	public int insertCampaignSessionAssetLink(Vector assetIdsToLink, String campaignSessionReference) {
		return addLinks("table_sess_asset", "table_asset", "campaign_session_id", campaignSessionReference, "asset_id", assetIdsToLink);
	}

	public int insertTestSpecificationLink(Vector specRefsToLink, String testRef) {
		return addLinks("table_spec_test", "table_spec", "test_id", testRef, "specification_id", specRefsToLink);
	}

	public int insertSpecRequirementLink(int cacheIndex, Vector requirementRefsToLink, String specRef) {
		if (AppSettings.requirementDatabaseTypes[cacheIndex] == 1) {
			return addIndexedLinks("conn_index", cacheIndex + "", "table_req_spec",
					"table_req_int", "specification_id", specRef, "requirement_id", requirementRefsToLink);
		} else if (AppSettings.requirementDatabaseTypes[cacheIndex] == 2) {
			return addIndexedLinks("conn_index", cacheIndex + "", "table_req_spec",
					"table_req_generic", "specification_id", specRef, "requirement_id", requirementRefsToLink);
		} else {
			return addIndexedLinks("conn_index", cacheIndex + "", "table_req_spec",
					null, "specification_id", specRef, "requirement_id", requirementRefsToLink);
		}
	}

	public int insertTestRequirementLink(int cacheIndex, Vector requirementRefsToLink, String testRef) {
		if (AppSettings.requirementDatabaseTypes[cacheIndex] == 1) {
			System.out.println("- - - - integrated");
			return addIndexedLinks("conn_index", cacheIndex + "", "table_req_test",
					"table_req_int", "test_id", testRef, "requirement_id", requirementRefsToLink);
		} else if (AppSettings.requirementDatabaseTypes[cacheIndex] == 2) {
			System.out.println("- - - - generic");
			return addIndexedLinks("conn_index", cacheIndex + "", "table_req_test",
					"table_req_generic", "test_id", testRef, "requirement_id", requirementRefsToLink);
		} else {
			System.out.println("- - - - external: " + AppSettings.requirementDatabaseTypes[cacheIndex]);
			return addIndexedLinks("conn_index", cacheIndex + "", "table_req_test",
					null, "test_id", testRef, "requirement_id", requirementRefsToLink);
		}
	}

	public int insertRequirementSutLink(int cacheIndex, Vector referencedSuts, String referencedRequirement) {
		return addIndexedLinks("conn_index", cacheIndex + "", "table_sut_req",
				"table_sut", "requirement_id", referencedRequirement, "sut_id", referencedSuts);
	}

	public int insertRequirementRelation(int cacheIndex1, int cacheIndex2, Vector referencedRequirementIds, String requirementRef) {
		return addDoubleIndexedLinks("conn_index", cacheIndex1 + "", "conn_index2", cacheIndex2 + "",
				"table_req_req", null, "requirement_id", requirementRef, "requirement_id2", referencedRequirementIds);
	}

	public int insertSpecificationRelation(Vector referencedSpecifications, String specificationRef) {
		return addLinks("table_spec_spec", null, "specification_id", specificationRef, "specification_id2", referencedSpecifications);
	}

	

	
	
	
	/**
	 * Inserts a scanning job on a category.
	 */
	public int createScanningJob(String categoryId, String confId, String agentId) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting scanning job on category " + categoryId + "...");
		String request =
				CSqlUtils.computeStatement("INSERT INTO table_scanning_job (category_id, conf_id, agent_id, scanning_job_status) VALUES (#category_id#, #conf_id#, #agent_id#, 5)",
				new String[][]{{"#category_id#", categoryId}, {"#conf_id#", confId}, {"#agent_id#", agentId}});
		return executeInsert((short) 1, request, "scanning_job_id");
	}

	public int createCompany(String companyName) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting company " + companyName + "...");
		String request =
				CSqlUtils.computeStatement("INSERT INTO table_company (company_name) VALUES (#company_name#)",
				new String[][]{{"#company_name#", "'" + SqlQueryBuilder.escapeSqlValue(companyName) + "'"}});
		return executeInsert((short) 1, request, "company_id");
	}

	public int createCategory(String categoryName, String categoryEnvDesc, String categoryJarName) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting category " + categoryName + "...");
		String request = CSqlUtils.computeStatement("INSERT INTO table_category (category_name, category_envDesc, category_jarName) VALUES (#category_name#, #category_description#, #category_launcher#)", new String[][]{{"#category_name#", "'" + SqlQueryBuilder.escapeSqlValue(categoryName) + "'"}, {"#category_description#", "'" + SqlQueryBuilder.escapeSqlValue(categoryEnvDesc) + "'"}, {"#category_launcher#", "'" + SqlQueryBuilder.escapeSqlValue(categoryJarName) + "'"}});
		return executeInsert((short) 1, request, "category_id");
	}

	public int createUser(String folderId, String userName, String userPassword, String userLocal, String userEmail, String userTitle, String userEnabled, String userCountryId, String userLdap, String userLdapDn) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting user " + userName + " in folder " + folderId + "...");
		String request =
				CSqlUtils.computeStatement("INSERT INTO table_user (user_name, folder_id, user_password, user_local, user_email, title_id, user_enabled, country_id, ldap, ldap_dn, preferences) VALUES (#user_name#, #folder_id#, #user_password#, #user_local#, #user_email#, #title_id#, #user_enabled#, #country_id#, #ldap#, #ldap_dn#, '')",
				new String[][]{{"#user_name#", "'" + SqlQueryBuilder.escapeSqlValue(userName) + "'"}, {"#user_password#", "'" + SqlQueryBuilder.escapeSqlValue(userPassword) + "'"}, {"#folder_id#", folderId}, {"#user_local#", "'" + SqlQueryBuilder.escapeSqlValue(userLocal) + "'"}, {"#user_email#", "'" + SqlQueryBuilder.escapeSqlValue(userEmail) + "'"}, {"#title_id#", "'" + SqlQueryBuilder.escapeSqlValue(userTitle) + "'"}, {"#user_enabled#", userEnabled}, {"#country_id#", "'" + SqlQueryBuilder.escapeSqlValue(userCountryId) + "'"}, {"#ldap#",userLdap}, {"#ldap_dn#", "'" + SqlQueryBuilder.escapeSqlValue(userLdapDn) + "'"}});
		return executeInsert((short) 1, request, "user_id");
	}

	public int createUserProfile(String profileName, String profileVisibility) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting user profile " + profileName + "...");
		String request =
				CSqlUtils.computeStatement("INSERT INTO table_userprofile (userprofile_name, rights) VALUES (#userprofile_name#, #rights#)",
				new String[][]{{"#userprofile_name#", "'" + SqlQueryBuilder.escapeSqlValue(profileName) + "'"}, {"#rights#", "'" + profileVisibility + "'"}});
		return executeInsert((short) 1, request, "userprofile_id");
	}

	public int createUserGroup(String folderId, String groupName) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting user group " + groupName + " in folder " + folderId + "...");
		String request =
				CSqlUtils.computeStatement("INSERT INTO table_usergroup (usergroup_name, folder_id)VALUES (#usergroup_name#, #folder_id#)",
				new String[][]{{"#usergroup_name#", "'" + SqlQueryBuilder.escapeSqlValue(groupName) + "'"}, {"#folder_id#", folderId}});
		return executeInsert((short) 1, request, "usergroup_id");
	}

	public int createSut(String folderId, String sutName) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting sut " + sutName + " in folder " + folderId + "...");
		String request =
				CSqlUtils.computeStatement("INSERT INTO table_sut (sut_name, folder_id) VALUES (#sut_name#, #folder_id#)",
				new String[][]{{"#sut_name#", "'" + SqlQueryBuilder.escapeSqlValue(sutName) + "'"}, {"#folder_id#", folderId}});
		return executeInsert((short) 1, request, "sut_id");
	}

	public int createSutData(String sutId, String sutVersion, String sutStartDate, String sutStopDate, String sutDescription, String sutIntroduction, String sutConclusion, String sutRevision, String sutCoverage) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting sut content for sut " + sutId + "...");
		System.out.println("- - - - sutStartDate = " + CSqlUtils.dateTime(sutStartDate, AppSettings.activeTabIndex));
		System.out.println("- - - - sutStopDate = " + CSqlUtils.dateTime(sutStopDate, AppSettings.activeTabIndex));
		Calendar nowTimeZoned = CCalendarUtils.getTimezonedInstance();
		String request =
				CSqlUtils.computeStatement("INSERT INTO table_sut_data (sut_id, sut_version, start_date, stop_date, sut_description, date_submitted, revision, coverage, introduction, conclusion) VALUES (#sut_id#, #sut_version#, #sut_start_date#, #sut_stop_date#, #sut_description#, #date_submitted#, #revision#, #coverage#, #introduction#, #conclusion#)",
				new String[][]{{"#sut_id#", sutId}, {"#sut_version#", "'" + SqlQueryBuilder.escapeSqlValue(sutVersion) + "'"}, {"#sut_start_date#", CSqlUtils.dateTime(sutStartDate, AppSettings.activeTabIndex)}, {"#sut_stop_date#", CSqlUtils.dateTime(sutStopDate, AppSettings.activeTabIndex)}, {"#sut_description#", "'" + SqlQueryBuilder.escapeSqlValue(sutDescription) + "'"}, {"#introduction#", "'" + SqlQueryBuilder.escapeSqlValue(sutIntroduction) + "'"}, {"#conclusion#", "'" + SqlQueryBuilder.escapeSqlValue(sutConclusion) + "'"},
				{"#date_submitted#", CSqlUtils.dateTime(CCalendarUtils.calendarToString(nowTimeZoned), AppSettings.activeTabIndex)}, {"#revision#", sutRevision}, {"#coverage#", sutCoverage}});
		return executeInsert((short) 1, request, "data_id");
	}

	public int createAgent(String folderId, String agentName, String agentOs, String agentDescription) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting agent " + agentName + " " + agentOs + " in folder " + folderId + "...");
		String request =
				CSqlUtils.computeStatement("INSERT INTO table_agent (agent_name, agent_os, agent_description, folder_id) VALUES (#agent_name#, #agent_os#, #agent_description#, #folder_id#)",
				new String[][]{{"#agent_name#", "'" + SqlQueryBuilder.escapeSqlValue(agentName) + "'"}, {"#agent_os#", "'" + SqlQueryBuilder.escapeSqlValue(agentOs) + "'"}, {"#agent_description#", "'" + SqlQueryBuilder.escapeSqlValue(agentDescription) + "'"}, {"#folder_id#", folderId}});
		return executeInsert((short) 1, request, "agent_id");
	}

	public int createDefinition(String definitionName, String definitionDescription) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting definition " + definitionName + "...");
		String request =
				CSqlUtils.computeStatement("INSERT INTO table_definition (definition_name, definition_description) VALUES (#definition_name#, #definition_description#)",
				new String[][]{{"#definition_name#", "'" + SqlQueryBuilder.escapeSqlValue(definitionName) + "'"}, {"#definition_description#", "'" + SqlQueryBuilder.escapeSqlValue(definitionDescription) + "'"}});
		return executeInsert((short) 1, request, "definition_id");
	}

	public int createSqlReport(String folderId, String sqlReportName) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting sql report " + sqlReportName + " in folder " + folderId + "...");
		String request =
				CSqlUtils.computeStatement("INSERT INTO table_sqlreport (sqlreport_name, folder_id) VALUES (#sqlreport_name#, #folder_id#)",
				new String[][]{{"#sqlreport_name#", "'" + SqlQueryBuilder.escapeSqlValue(sqlReportName) + "'"}, {"#folder_id#", folderId}});
		return executeInsert((short) 1, request, "sqlreport_id");
	}

	public int createSqlReportData(String sqlReportId, String query, String sqlReportRevision) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting sql report content for sql report " + sqlReportId + "...");
		Calendar nowTimeZoned = CCalendarUtils.getTimezonedInstance();
		String request =
				CSqlUtils.computeStatement("INSERT INTO table_sqlreport_data (sqlreport_id, query, date_submitted, revision) VALUES (#sqlreport_id#, #query#, #date_submitted#, #revision#)",
				new String[][]{{"#sqlreport_id#", sqlReportId}, {"#query#", "'" + SqlQueryBuilder.escapeSqlValue(query) + "'"}, {"#date_submitted#", CSqlUtils.dateTime(CCalendarUtils.calendarToString(nowTimeZoned), AppSettings.activeTabIndex)}, {"#revision#", sqlReportRevision}});
		return executeInsert((short) 1, request, "data_id");
	}

	public int createAsset(String folderId, String assetName) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting asset " + assetName + " in folder " + folderId + "...");
		String request =
				CSqlUtils.computeStatement("INSERT INTO table_asset (asset_name, folder_id) VALUES (#asset_name#, #folder_id#)",
				new String[][]{{"#asset_name#", "'" + SqlQueryBuilder.escapeSqlValue(assetName) + "'"}, {"#folder_id#", folderId}});
		return executeInsert((short) 1, request, "asset_id");
	}

	public int createAssetData(String assetId, String assetTypeId, String assetDescription, String assetCost, String assetCostUnit, String assetRevision) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting asset content for asset " + assetId + "...");
		Calendar nowTimeZoned = CCalendarUtils.getTimezonedInstance();
		String request =
				CSqlUtils.computeStatement("INSERT INTO table_asset_data (asset_id, asset_type_id, asset_description, cost, cost_unit, date_submitted, revision) VALUES (#asset_id#, #asset_type_id#, #asset_description#, #cost#, #cost_unit#, #date_submitted#, #revision#)",
				new String[][]{{"#asset_id#", assetId}, {"#asset_type_id#", assetTypeId}, {"#asset_description#", "'" + SqlQueryBuilder.escapeSqlValue(assetDescription) + "'"}, {"#cost#", assetCost}, {"#cost_unit#", assetCostUnit}, {"#date_submitted#", CSqlUtils.dateTime(CCalendarUtils.calendarToString(nowTimeZoned), AppSettings.activeTabIndex)}, {"#revision#", assetRevision}});
		return executeInsert((short) 1, request, "data_id");
	}

	public int createGenericRequirement(String requirementExternalId, String folderId) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting requirement " + requirementExternalId + " in folder " + folderId + "...");
		String request = CSqlUtils.computeStatement("INSERT INTO table_req_generic (folder_id, external_id) VALUES (#folder_id#, #external_id#)", new String[][]{{"#external_id#", "'" + SqlQueryBuilder.escapeSqlValue(requirementExternalId) + "'"}, {"#folder_id#", folderId}});
		return executeInsert((short) 1, request, "requirement_id");
	}

	public int createIntegratedRequirement(String folderId, String requirementExternalId) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting requirement " + requirementExternalId + " in folder " + folderId + "...");
		String request =
				CSqlUtils.computeStatement("INSERT INTO table_req_int (folder_id, requirement_name) VALUES (#folder_id#, #requirement_name#)",
				new String[][]{{"#requirement_name#", "'" + SqlQueryBuilder.escapeSqlValue(requirementExternalId) + "'"}, {"#folder_id#", folderId}});
		return executeInsert((short) 1, request, "requirement_id");
	}

	public int createRequirementData(String requirementId, String requirementDescription, String requirementType, String requirementPriority, String requirementStatus, String requirementCoverage, String requirementRevision) {
		return createRequirementData(requirementId, requirementDescription, requirementType, requirementPriority, requirementStatus, requirementCoverage, "0", "0", "0", "0", "0", requirementRevision);
	}

	public int createRequirementData(String requirementId, String requirementDescription,
			String requirementType, String requirementPriority, String requirementStatus,
			String requirementCoverage, String requirementRiskUsage, String requirementRiskComplexity,
			String requirementRiskMaturity, String requirementRiskImpact, String requirementRisk,
			String requirementRevision) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting requirement content for requirement " + requirementId + "...");
		Calendar nowTimeZoned = CCalendarUtils.getTimezonedInstance();
		if (AppSettings.activeTabIndex == 1 || AppSettings.activeTabIndex == 4 || AppSettings.activeTabIndex == 3) {
			String request =
					CSqlUtils.computeStatement("INSERT INTO table_req_int_data (requirement_id, requirement_description, type, priority, status, date_submitted, revision, coverage, risk_usage, risk_complexity, risk_maturity, risk_impact, risk) VALUES (#requirement_id#, #requirement_description#, #type#, #priority#, #status#, #date_submitted#, #revision#, #coverage#, #risk_usage#, #risk_complexity#, #risk_maturity#, #risk_impact#, #risk#)",
					new String[][]{{"#requirement_id#", requirementId}, {"#requirement_description#", "'" + SqlQueryBuilder.escapeSqlValue(requirementDescription) + "'"}, {"#type#", requirementType}, {"#priority#", requirementPriority}, {"#status#", requirementStatus}, {"#coverage#", requirementCoverage}, {"#risk_usage#", requirementRiskUsage}, {"#risk_complexity#", requirementRiskComplexity}, {"#risk_maturity#", requirementRiskMaturity}, {"#risk_impact#", requirementRiskImpact}, {"#risk#", requirementRisk}, {"#date_submitted#", CSqlUtils.dateTime(CCalendarUtils.calendarToString(nowTimeZoned), AppSettings.activeTabIndex)}, {"#revision#", requirementRevision}});
			return executeInsert((short) 1, request, "data_id");
		} else if (AppContext.activeTabIndex == 2) {
			// the description is passed separately and bound to the '?' placeholder
			String request =
					CSqlUtils.computeStatement("INSERT INTO table_req_int_data (requirement_id, requirement_description, type, priority, status, date_submitted, revision, coverage, risk_usage, risk_complexity, risk_maturity, risk_impact, risk) VALUES (#requirement_id#, ?, #type#, #priority#, #status#, #date_submitted#, #revision#, #coverage#, #risk_usage#, #risk_complexity#, #risk_maturity#, #risk_impact#, #risk#)",
					new String[][]{{"#requirement_id#", requirementId}, {"#type#", requirementType}, {"#priority#", requirementPriority}, {"#status#", requirementStatus}, {"#coverage#", requirementCoverage}, {"#risk_usage#", requirementRiskUsage}, {"#risk_complexity#", requirementRiskComplexity}, {"#risk_maturity#", requirementRiskMaturity}, {"#risk_impact#", requirementRiskImpact}, {"#risk#", requirementRisk}, {"#date_submitted#", CSqlUtils.dateTime(CCalendarUtils.calendarToString(nowTimeZoned), AppSettings.activeTabIndex)}, {"#revision#", requirementRevision}});
			return executeInsertWithClob((short) 1, request, "data_id", CTextUtils.removeInvisibleCharacters(requirementDescription));
		} else {
			return -1;
		}
	}

	public int createSpecification(String folderId, String specificationName) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting specification " + specificationName + " in folder " + folderId + "...");
		String request =
				CSqlUtils.computeStatement("INSERT INTO table_spec (folder_id, specification_name) VALUES (#folder_id#, #specification_name#)",
				new String[][]{{"#specification_name#", "'" + SqlQueryBuilder.escapeSqlValue(specificationName) + "'"}, {"#folder_id#", folderId}});
		return executeInsert((short) 1, request, "specification_id");
	}

	/////////////////////////////////////////////////////////////////
	////////////////////////////// INSERTS //////////////////////////
	/////////////////////////////////////////////////////////////////


	// --- SPECIFICATION
	// ------------------------------------------------------------------

	public int insertSpecificationContent(
		String pSpecificationId,
		String pIsFormal,
		String pDescription,
		String pPriorityId,
		String pStatusId,
		String pRevision,
		String pCoverage) {
		CTraceUtils.trace((short)3, AppContext.traceLevel, true,
						  "[thread utils  ]  ",
						  "inserting specification content for specification " + pSpecificationId + "...");

		Calendar _calendar = CCalendarUtils.getTimezonedInstance();
		int _succInsert = -1;
		
		if (AppSettings.activeTabIndex == 1 ||
			AppSettings.activeTabIndex == 4 ||
			AppSettings.activeTabIndex == 3) {
			_succInsert = executeInsert((short) 1,
								 		CSqlUtils.computeStatement(
								 		"INSERT INTO " + "table_spec_data "
								 			+ "(" 
								 			+ "specification_id, "
								 			+ "specification_isFormal, "
								 			+ "specification_description, "
								 			+ "priority, "
								 			+ "status, "
								 			+ "date_submitted, "
								 			+ "revision, "
								 			+ "coverage"
								 			+ ") VALUES ("
								 			+ "#specification_id#," +
								 			" #specification_isFormal#," +
								 			" #specification_description#," +
								 			" #priority#," +
								 			" #status#," +
								 			" #date_submitted#," +
								 			" #revision#," +
								 			" #coverage#)", new String[][] {
											{ "#specification_id#", pSpecificationId },
											{ "#specification_description#", "'" + SqlQueryBuilder.escapeSqlValue(pDescription) + "'" },
											{ "#specification_isFormal#", pIsFormal },
											{ "#priority#", pPriorityId },
											{ "#status#", pStatusId },
											{ "#date_submitted#", CSqlUtils.dateTime(CCalendarUtils.calendarToString(_calendar), AppSettings.activeTabIndex) },
											{"#revision#", pRevision},
											{ "#coverage#", pCoverage } }), "data_id");
		} else if (AppSettings.activeTabIndex == 2) {
			_succInsert = executeInsertWithClob((short) 1,
								 		CSqlUtils.computeStatement(
								 		"INSERT INTO " + "table_spec_data "
								 			+ "(" 
								 			+ "specification_id, "
								 			+ "specification_isFormal, "
								 			+ "specification_description, "
								 			+ "priority, "
								 			+ "status, "
								 			+ "date_submitted, "
								 			+ "revision, "
								 			+ "coverage"
								 			+ ") VALUES ("
								 			+ "#specification_id#," +
								 			" #specification_isFormal#," +
								 			" ? ," +
								 			" #priority#," +
								 			" #status#," +
								 			" #date_submitted#," +
								 			" #revision#," +
								 			" #coverage#)", new String[][] {
											{ "#specification_id#", pSpecificationId },
											{ "#specification_isFormal#", pIsFormal },
											{ "#priority#", pPriorityId },
											{ "#status#", pStatusId },
											{ "#date_submitted#", CSqlUtils.dateTime(CCalendarUtils.calendarToString(_calendar), AppSettings.activeTabIndex) },
											{"#revision#", pRevision},
											{ "#coverage#", pCoverage } }),
											"data_id",
											CTextUtils.removeInvisibleCharacters(pDescription));
		}
		
		return _succInsert;
	}


	// --- ATTRIBUTE
	// ------------------------------------------------------------------

	public int insertBooleanAttribute(String pObjectName, String pName, String pValue) {
		CTraceUtils.trace((short)3, AppContext.traceLevel, true,
						  "[thread utils  ]  ",
						  "inserting attribute " + pName + "...");

		String _primaryKey = "";
		String _dataFieldName = "";
		String _sboolFieldsFieldName = "";
		
		if (pObjectName.contains("boolean")) {
			_primaryKey = "attr_boolean_id";
			_dataFieldName = "attr_boolean_name";
			_sboolFieldsFieldName = "dynamic";
		}

		String _pquery = "INSERT INTO #table_name# (#field1_name#, #field2_name#) VALUES (#field1_value#, #field2_value#)";

		return executeInsert((short) 1,
			CSqlUtils.computeStatement(_pquery, new String[][] {
				{ "#table_name#", SqlQueryBuilder.escapeSqlValue(pObjectName) },
				{ "#field1_name#", _dataFieldName },
				{ "#field2_name#", _sboolFieldsFieldName },
				{ "#field1_value#", "'" + SqlQueryBuilder.escapeSqlValue(pName) + "'" },
				{ "#field2_value#", pValue } }), _primaryKey);
	}

	public int insertTypedAttribute(
			String pObjectName, String pName, String pValue, String pNormalValues) {
		CTraceUtils.trace((short)3, AppContext.traceLevel, true,
						  "[thread utils  ]  ",
						  "inserting attribute " + pName + "...");

		String _primaryKey = "";
		String _dataFieldName = "";
		String _sboolFieldsFieldName = "";
		String _sboolFieldsFieldNameNV = "";
		
		if (pObjectName.contains("integer")) {
			_primaryKey = "attr_integer_id";
			_dataFieldName = "attr_integer_name";
			_sboolFieldsFieldName = "dynamic";
			_sboolFieldsFieldNameNV = "attr_integer_normal_values";
		} else if (pObjectName.contains("string")) {
			_primaryKey = "attr_string_id";
			_dataFieldName = "attr_string_name";
			_sboolFieldsFieldName = "dynamic";
			_sboolFieldsFieldNameNV = "attr_string_normal_values";
		}

		String _pquery = "INSERT INTO #table_name# (#field1_name#, #field2_name#, #field3_name#) VALUES (#field1_value#, #field2_value#, #field3_value#)";

		return executeInsert((short) 1,
			CSqlUtils.computeStatement(_pquery, new String[][] {
				{ "#table_name#", SqlQueryBuilder.escapeSqlValue(pObjectName) },
				{ "#field1_name#", _dataFieldName },
				{ "#field2_name#", _sboolFieldsFieldName },
				{ "#field3_name#", _sboolFieldsFieldNameNV },
				{ "#field1_value#", "'" + SqlQueryBuilder.escapeSqlValue(pName) + "'" },
				{ "#field2_value#", pValue },
				{ "#field3_value#", "'" + SqlQueryBuilder.escapeSqlValue(pNormalValues) + "'" } }), _primaryKey);
	}


	// --- PARAM
	// ------------------------------------------------------------------

	public int insertBooleanParam(String pObjectName, String pName) {
		CTraceUtils.trace((short)3, AppContext.traceLevel, true,
						  "[thread utils  ]  ",
						  "inserting param " + pName + "...");

		String _primaryKey = "";
		String _dataFieldName = "";
		
		if (pObjectName.contains("boolean")) {
			_primaryKey = "param_boolean_id";
			_dataFieldName = "param_boolean_name";
		}

		String _pquery = "INSERT INTO #table_name# (#field1_name#) VALUES (#field1_value#)";

		return executeInsert((short) 1,
			CSqlUtils.computeStatement(_pquery, new String[][] {
				{ "#table_name#", SqlQueryBuilder.escapeSqlValue(pObjectName) },
				{ "#field1_name#", _dataFieldName },
				{ "#field1_value#", "'" + SqlQueryBuilder.escapeSqlValue(pName) + "'" } }), _primaryKey);
	}

	public int insertTypedParam(
			String pObjectName, String pName, String pNormalValues, String pInvalidValues) {
		CTraceUtils.trace((short)3, AppContext.traceLevel, true,
						  "[thread utils  ]  ",
						  "inserting attribute " + pName + "...");

		String _primaryKey = "";
		String _dataFieldName = "";
		String _sboolFieldsFieldName = "";
		String _sboolFieldsFieldNameIV = "";
		
		if (pObjectName.contains("boolean")) {
			_primaryKey = "param_boolean_id";
			_dataFieldName = "param_boolean_name";
			_sboolFieldsFieldName = "param_boolean_normal_values";
			_sboolFieldsFieldNameIV = "param_boolean_invalid_values";
		} else if (pObjectName.contains("integer")) {
			_primaryKey = "param_integer_id";
			_dataFieldName = "param_integer_name";
			_sboolFieldsFieldName = "param_integer_normal_values";
			_sboolFieldsFieldNameIV = "param_integer_invalid_values";
		} else if (pObjectName.contains("string")) {
			_primaryKey = "param_string_id";
			_dataFieldName = "param_string_name";
			_sboolFieldsFieldName = "param_string_normal_values";
			_sboolFieldsFieldNameIV = "param_string_invalid_values";
		}

		String _pquery = "INSERT INTO #table_name# (#field1_name#, #field2_name#, #field3_name#) VALUES (#field1_value#, #field2_value#, #field3_value#)";

		return executeInsert((short) 1,
			CSqlUtils.computeStatement(_pquery, new String[][] {
				{ "#table_name#", SqlQueryBuilder.escapeSqlValue(pObjectName) },
				{ "#field1_name#", _dataFieldName },
				{ "#field2_name#", _sboolFieldsFieldName },
				{ "#field3_name#", _sboolFieldsFieldNameIV },
				{ "#field1_value#", "'" + SqlQueryBuilder.escapeSqlValue(pName) + "'" },
				{ "#field2_value#", "'" + SqlQueryBuilder.escapeSqlValue(pNormalValues) + "'" },
				{ "#field3_value#", "'" + SqlQueryBuilder.escapeSqlValue(pInvalidValues) + "'" } }), _primaryKey);
	}


	// --- CUSTOM FIELD
	// ------------------------------------------------------------------

	public int insertBooleanCustomField(
			String pObjectName, String pSourceType, String pName, String pDefaultValue, String pPosition) {
		CTraceUtils.trace((short)3, AppSettings.traceLevel, true,
						  "[thread utils  ]  ",
						  "inserting custom field " + pName + "...");

		String _primaryKey = "";
		String _dataFieldName = "";
		String _sboolFieldsFieldName = "";
		String _sDefValuFieldName = "";
		String _position = "";
		
		if (pObjectName.contains("boolean")) {
			_primaryKey = "cust_boolean_id";
			_dataFieldName = "cust_boolean_source_type";
			_sboolFieldsFieldName = "cust_boolean_name";
			_sDefValuFieldName = "cust_boolean_default_value";
			_position = "position";
		}

		String _pquery = "INSERT INTO #table_name# ("
			+ "#field1_name#, "
			+ "#field2_name#, "
			+ "#field3_name#, "
			+ "#field4_name#) VALUES (#field1_value#, "
			+ "#field2_value#, "
			+ "#field3_value#, "
			+ "#field4_value#)";

		return executeInsert((short) 1,
			CSqlUtils.computeStatement(_pquery, new String[][] {
				{ "#table_name#", SqlQueryBuilder.escapeSqlValue(pObjectName) },
				{ "#field1_name#", _dataFieldName },
				{ "#field2_name#", _sboolFieldsFieldName },
				{ "#field3_name#", _sDefValuFieldName },
				{ "#field4_name#", _position },
				{ "#field1_value#", pSourceType },
				{ "#field2_value#", "'" + SqlQueryBuilder.escapeSqlValue(pName) + "'" },
				{ "#field3_value#", "'" + SqlQueryBuilder.escapeSqlValue(pDefaultValue) + "'" },
				{ "#field4_value#", pPosition } }), _primaryKey);
	}

	public int insertTypedCustomField(
			String pObjectName, String pSourceType, String pName, String pIsMandatory, String pDefaultValue, String pPosition) {
		CTraceUtils.trace((short)3, AppSettings.traceLevel, true,
						  "[thread utils  ]  ",
						  "inserting custom field " + pName + "...");

		String _primaryKey = "";
		String _dataFieldName = "";
		String _sboolFieldsFieldName = "";
		String _sboolFieldsFieldNameM = "";
		String _sDefValuFieldName = "";
		String _position = "";
		
		if (pObjectName.contains("html")) {
			_primaryKey = "cust_html_id";
			_dataFieldName = "cust_html_source_type";
			_sboolFieldsFieldName = "cust_html_name";
			_sboolFieldsFieldNameM = "cust_html_mandatory";
			_sDefValuFieldName = "cust_html_default_value";
			_position = "position";
		} else if (pObjectName.contains("integer")) {
			_primaryKey = "cust_integer_id";
			_dataFieldName = "cust_integer_source_type";
			_sboolFieldsFieldName = "cust_integer_name";
			_sboolFieldsFieldNameM = "cust_integer_mandatory";
			_sDefValuFieldName = "cust_integer_default_value";
			_position = "position";
		} else if (pObjectName.contains("string")) {
			_primaryKey = "cust_string_id";
			_dataFieldName = "cust_string_source_type";
			_sboolFieldsFieldName = "cust_string_name";
			_sboolFieldsFieldNameM = "cust_string_mandatory";
			_sDefValuFieldName = "cust_string_default_value";
			_position = "position";
		}

		String _pquery = "INSERT INTO #table_name# ("
			+ "#field1_name#, "
			+ "#field2_name#, "
			+ "#field3_name#, "
			+ "#field4_name#, "
			+ "#field5_name#) VALUES (#field1_value#, "
			+ "#field2_value#, "
			+ "#field3_value#, "
			+ "#field4_value#, "
			+ "#field5_value#)";

		return executeInsert((short) 1,
			CSqlUtils.computeStatement(_pquery, new String[][] {
				{ "#table_name#", SqlQueryBuilder.escapeSqlValue(pObjectName) },
				{ "#field1_name#", _dataFieldName },
				{ "#field2_name#", _sboolFieldsFieldName },
				{ "#field3_name#", _sboolFieldsFieldNameM },
				{ "#field4_name#", _sDefValuFieldName },
				{ "#field5_name#", _position },
				{ "#field1_value#", pSourceType },
				{ "#field2_value#", "'" + SqlQueryBuilder.escapeSqlValue(pName) + "'" },
				{ "#field3_value#", pIsMandatory },
				{ "#field4_value#", "'" + SqlQueryBuilder.escapeSqlValue(pDefaultValue) + "'" },
				{ "#field5_value#", pPosition } }), _primaryKey);
	}

	public int insertChoiceCustomField(
			String pObjectName, String pSourceType, String pName, String pPossibleValues,
			String pDefaultValue, String pMultChoices, String pPosition) {
		CTraceUtils.trace((short)3, AppSettings.traceLevel, true,
						  "[thread utils  ]  ",
						  "inserting custom field " + pName + "...");

		String _primaryKey = "";
		String _dataFieldName = "";
		String _sboolFieldsFieldName = "";
		String _sboolFieldsFieldNameM = "";
		String _sDefValuFieldName = "";
		String _sboolFieldsFieldNameC = "";
		String _position = "";
		
		if (pObjectName.contains("choice")) {
			_primaryKey = "cust_choice_id";
			_dataFieldName = "cust_choice_source_type";
			_sboolFieldsFieldName = "cust_choice_name";
			_sboolFieldsFieldNameM = "cust_choice_possible_values";
			_sDefValuFieldName = "cust_choice_default_value";
			_sboolFieldsFieldNameC = "cust_choice_multiple_choices";
			_position = "position";
		}

		String _pquery = "INSERT INTO #table_name# ("
			+ "#field1_name#, "
			+ "#field2_name#, "
			+ "#field3_name#, "
			+ "#field4_name#, "
			+ "#field5_name#, "
			+ "#field6_name#) VALUES (#field1_value#, "
			+ "#field2_value#, "
			+ "#field3_value#, "
			+ "#field4_value#, "
			+ "#field5_value#, "
			+ "#field6_value#)";

		return executeInsert((short) 1,
			CSqlUtils.computeStatement(_pquery, new String[][] {
				{ "#table_name#", SqlQueryBuilder.escapeSqlValue(pObjectName) },
				{ "#field1_name#", _dataFieldName },
				{ "#field2_name#", _sboolFieldsFieldName },
				{ "#field3_name#", _sboolFieldsFieldNameM },
				{ "#field4_name#", _sDefValuFieldName },
				{ "#field5_name#", _sboolFieldsFieldNameC },
				{ "#field6_name#", _position },
				{ "#field1_value#", pSourceType },
				{ "#field2_value#", "'" + SqlQueryBuilder.escapeSqlValue(pName) + "'" },
				{ "#field3_value#", "'" + SqlQueryBuilder.escapeSqlValue(pPossibleValues) + "'" }, 
				{ "#field4_value#", "'" + SqlQueryBuilder.escapeSqlValue(pDefaultValue) + "'" },
				{ "#field5_value#", pMultChoices },
				{ "#field6_value#", pPosition } }), _primaryKey);
	}


	public int insertCustomFieldDefaultValues(String pObjectName, String pTableName, String pCustId, String pDefValue, boolean pIsReusable) {
		CTraceUtils.trace((short)3, AppSettings.traceLevel, true,
						  "[thread utils  ]  ",
						  "inserting custom field " + pCustId + " default value to all objects with value " + pDefValue + "...");

		String _pquery = "INSERT INTO table_cust_#type#_value (cust_#type#_id, source_id, value, reusable) "+
			"   ( " +
			"    SELECT #cust_id#, data_id, #cust_default_value#, #reusable# "+
			"    FROM table_#table#_data " +
			"   )";
		_pquery = _pquery.replaceAll("#type#", pObjectName).replaceFirst("#cust_id#", pCustId).
				replaceFirst("#cust_default_value#", "'" + SqlQueryBuilder.escapeSqlValue(pDefValue) + "'").
				replaceFirst("#table#", pTableName).replaceFirst("#reusable#", pIsReusable?"1":"0");
		
		System.out.println("- - - - - QUERY = "+_pquery);

		return executeInsert(
				(short) 1,
				_pquery, null);
	}


	public int upsertCustomFieldValue(
			String pTypeCode, int pFieldId, String pDataId, String pValue, boolean pIsReusable) {
		CTraceUtils.trace((short)3,
						  AppContext.traceLevel,
						  true,
						  "[thread utils  ]  ",
						  "inserting custom field " + pFieldId + " of type " + pTypeCode +
							" to source " + pDataId + " with value " + pValue +
							" (resusable=" + pIsReusable + ")...");

		String _pquery = "";
		// CUSTOM FIELDS DATA
		if (AppSettings.activeTabIndex == 1 ||
			AppSettings.activeTabIndex == 4) {
			_pquery = "INSERT INTO table_cust_#type#_value "
				+ "VALUES (#cust_id#, #source_id#, #value#, #reusable#) "
				+ "ON DUPLICATE KEY UPDATE value=VALUES(value)";
			_pquery = _pquery.replaceFirst("#reusable#", pIsReusable
				? "1"
				: "0"); 
		} else if (AppSettings.activeTabIndex == 2) {
			_pquery = "MERGE INTO table_cust_#type#_value ttarget "
				+ "USING ( "
				+ "\t     SELECT #cust_id# AS custid, #source_id# AS sourceid, #value# AS val, #reusable# AS rusable "
				+ "       FROM dual " 
				+ "      ) tsource "
				+ "ON (tsource.custid = ttarget.cust_#type#_id AND tsource.sourceid = ttarget.source_id AND tsource.rusable = ttarget.reusable) WHEN MATCHED THEN "
				+ "  UPDATE SET value = #value# WHEN NOT MATCHED THEN "
				+ "  INSERT (cust_#type#_id, source_id, value, reusable) VALUES (tsource.custid, tsource.sourceid, tsource.val, tsource.rusable)";
			_pquery = _pquery.replaceFirst("#reusable#", pIsReusable
				? "1"
				: "0");
		} else if (AppContext.activeTabIndex == 3) {
			ServiceLocator.getDeleter().deleteCustomFieldValues(pTypeCode, "" + pFieldId, pDataId, pIsReusable);
			_pquery = "INSERT INTO table_cust_#type#_value "
				+ "VALUES (#cust_id#, #source_id#, #value#, #reusable#)";
			_pquery = _pquery.replaceFirst("#reusable#", pIsReusable
				? "1"
				: "0");
		}

		return executeInsert(
			(short) 1,
			CSqlUtils.computeStatement(
				_pquery.replaceAll("#type#", pTypeCode), new String[][] {
					{ "#cust_id#", "" + pFieldId },
					{ "#source_id#", pDataId },
					{ "#value#", "'" + SqlQueryBuilder.escapeSqlValue(pValue) + "'" }
				}), null);
	}


	public int copyCustomFieldValues(String pSourceTypeCode, String pTypeCode, String pDataId, String pCopyDataId) {
		CTraceUtils.trace((short)3,
						  AppContext.traceLevel,
						  true,
						  "[thread utils  ]  ",
						  "copying custom field values of type " + pTypeCode +
							" from data " + pDataId + " to " + pCopyDataId + "...");

		String _pquery = "";
		// CUSTOM FIELDS DATA
		if (AppSettings.activeTabIndex == 1 ||
			AppSettings.activeTabIndex == 4) {
			_pquery = "INSERT INTO table_cust_#type#_value (cust_#type#_id, source_id, value) "
				+ "   ( "
				+ "    SELECT table_cust_#type#_value.cust_#type#_id, #copy_data_id#, value "
				+ "    FROM table_cust_#type#, table_cust_#type#_value "
				+ "    WHERE table_cust_#type#.cust_#type#_id = table_cust_#type#_value.cust_#type#_id "
				+ "    AND table_cust_#type#.cust_#type#_source_type = #source_type# "
				+ "    AND source_id = #source_data_id# "
				+ "   ) ON DUPLICATE KEY UPDATE value=VALUES(value)";
		} else if (AppContext.activeTabIndex == 3) {
			_pquery = "INSERT INTO table_cust_#type#_value (cust_#type#_id, source_id, value) "
				+ "    SELECT table_cust_#type#_value.cust_#type#_id, #copy_data_id#, value "
				+ "    FROM table_cust_#type#, table_cust_#type#_value "
				+ "    WHERE table_cust_#type#.cust_#type#_id = table_cust_#type#_value.cust_#type#_id "
				+ "    AND table_cust_#type#.cust_#type#_source_type = #source_type# "
				+ "    AND source_id = #source_data_id# ";
		} else if (AppSettings.activeTabIndex == 2) {
			_pquery = "MERGE INTO table_cust_#type#_value ttarget "
				+ "USING ( "
				+ "    SELECT table_cust_#type#_value.cust_#type#_id AS custid, #copy_data_id# AS sourceid, value AS val "
				+ "    FROM table_cust_#type#, table_cust_#type#_value "
				+ "    WHERE table_cust_#type#.cust_#type#_id = table_cust_#type#_value.cust_#type#_id "
				+ "    AND table_cust_#type#.cust_#type#_source_type = #source_type# "
				+ "    AND source_id = #source_data_id# "
				+ "   ) tsource "
				+ "ON (tsource.custid = ttarget.cust_#type#_id AND tsource.sourceid = ttarget.source_id) WHEN MATCHED THEN "
				+ "  UPDATE SET value = tsource.val WHEN NOT MATCHED THEN "
				+ "  INSERT (cust_#type#_id, source_id, value) VALUES (tsource.custid, tsource.sourceid, tsource.val)";
		}

		return executeInsert(
			(short) 1,
			_pquery.replaceAll("#type#", pTypeCode)
				.replaceAll("#source_type#", pSourceTypeCode)
				.replaceAll("#copy_data_id#", pCopyDataId)
				.replaceAll(
					"#source_data_id#", pDataId), null);
	}


	// --- TEST
	// ------------------------------------------------------------------

	public int insertTest(String pTestName, String pEstimatedTime, String pAuthId, String pDevId, String pFolderId) {
		CTraceUtils.trace((short)3, AppSettings.traceLevel, true,
						  "[thread utils  ]  ",
						  "inserting test " + pTestName + " in folder " + pFolderId + "...");

		return executeInsert((short) 1,
								 		CSqlUtils.computeStatement(
								 		"INSERT INTO " + "table_test "
								 			+ "(" 
								 			+ "author_id, "
								 			+ "folder_id, "
								 			+ "test_name, "
								 			+ "test_estimatedTime, "
								 			+ "developer_id"
								 			+ ") VALUES ("
								 			+ "#author_id#," +
								 			" #folder_id#," +
								 			" #test_name#," +
								 			" #test_estimatedTime#," +
								 			" #developer_id#)", new String[][] {
											{ "#test_name#", "'" + SqlQueryBuilder.escapeSqlValue(pTestName) + "'" },
											{ "#test_estimatedTime#", "'" + SqlQueryBuilder.escapeSqlValue(pEstimatedTime) + "'"},
											{ "#author_id#", pAuthId },
											{ "#developer_id#", pDevId },
											{ "#folder_id#", pFolderId } }), "test_id");

	}


	// --- TEST CONTENT
	// ------------------------------------------------------------------

	public int insertTestContent(
											String pTestId,
											String pStatusId,
											String pExecutabilityId,
											String pTypeId,
											String pPriorityId,
											String pPath,
											String pDescription,
											String pPrereqs,
											String pAddInfo,
											String pAssetRuleId,
											String pGherkinEnabled,
											String pGherkinTemplate,
											String pRevision) {
		CTraceUtils.trace((short)3, AppSettings.traceLevel, true,
						  "[thread utils  ]  ",
						  "inserting test content for test " + pTestId + "...");

		Calendar _calendar = CCalendarUtils.getTimezonedInstance();
		int _succInsert = -1;
		
		if (AppSettings.activeTabIndex == 1 ||
			AppSettings.activeTabIndex == 4||
			AppSettings.activeTabIndex == 3) {
			_succInsert = executeInsert((short) 1,
										 		CSqlUtils.computeStatement(
										 		"INSERT INTO " + "table_test_data "
										 			+ "(" 
										 			+ "test_id, "
										 			+ "test_description, "
										 			+ "test_priority, "
										 			+ "test_canonicalPath, "
										 			+ "test_prerequisites, "
										 			+ "additional_info, "
										 			+ "date_submitted, "
										 			+ "revision, "
										 			+ "asset_rule, "
										 			+ "status, "
										 			+ "executability, "
										 			+ "test_type_id, "
										 			+ "gherkin_enabled, "
										 			+ "gherkin_template"
							 			+ ") VALUES ("
										 			+ "#test_id#," +
										 			" #test_description#," +
										 			" #test_priority#," +
										 			" #test_canonicalPath#," +
										 			" #test_prerequisites#," +
										 			" #additional_info#," +
										 			" #date_submitted#," +
										 			" #revision#," +
										 			" #asset_rule#," +
										 			" #status#," +
										 			" #executability#," +
										 			" #test_type_id#," +
										 			" #gherkin_enabled#," +
										 			" #gherkin_template#)", new String[][] {
													{ "#test_id#", pTestId },
													{ "#test_priority#", pPriorityId },
													{ "#test_canonicalPath#", "'" + SqlQueryBuilder.escapeSqlValue(pPath) + "'" },
													{ "#test_description#", "'" + SqlQueryBuilder.escapeSqlValue(pDescription) + "'" },
													{ "#test_prerequisites#", "'" + SqlQueryBuilder.escapeSqlValue(pPrereqs) + "'" },
													{ "#additional_info#", "'" + SqlQueryBuilder.escapeSqlValue(pAddInfo) + "'" },
													{ "#date_submitted#", CSqlUtils.dateTime(CCalendarUtils.calendarToString(_calendar), AppSettings.activeTabIndex) },
													{ "#asset_rule#", pAssetRuleId },
													{ "#status#", pStatusId },
													{ "#executability#", pExecutabilityId },
													{ "#test_type_id#", pTypeId },
													{ "#gherkin_enabled#", pGherkinEnabled },
													{ "#gherkin_template#", "'" + SqlQueryBuilder.escapeSqlValue(pGherkinTemplate) + "'" },
													{"#revision#", pRevision} }), "data_id");
		} else if (AppSettings.activeTabIndex == 2) {
			_succInsert = executeFunctionInsert((short) 1,
										CSqlUtils.computeStatement(
										 		"INSERT INTO " + "table_test_data "
										 			+ "(" 
										 			+ "test_id, "
										 			+ "test_description, "
										 			+ "test_priority, "
										 			+ "test_canonicalPath, "
										 			+ "test_prerequisites, "
										 			+ "additional_info, "
										 			+ "date_submitted, "
										 			+ "revision, "
										 			+ "asset_rule, "
										 			+ "status, "
										 			+ "executability, "
										 			+ "test_type_id, "
										 			+ "gherkin_enabled, "
										 			+ "gherkin_template"
							 			+ ") VALUES ("
										 			+ "#test_id#," +
										 			" ? ," +
										 			" #test_priority#," +
										 			" #test_canonicalPath#," +
										 			" ? ," +
										 			" ? ," +
										 			" #date_submitted#," +
										 			" #revision#," +
										 			" #asset_rule#," +
										 			" #status#," +
										 			" #executability#," +
										 			" #test_type_id#," +
										 			" #gherkin_enabled#," +
										 			" ?)", new String[][] {
													{ "#test_id#", pTestId },
													{ "#test_priority#", pPriorityId },
													{ "#test_canonicalPath#", "'" + SqlQueryBuilder.escapeSqlValue(pPath) + "'" },
													{ "#date_submitted#", CSqlUtils.dateTime(CCalendarUtils.calendarToString(_calendar), AppSettings.activeTabIndex) },
													{ "#asset_rule#", pAssetRuleId },
													{ "#status#", pStatusId },
													{ "#executability#", pExecutabilityId },
													{ "#test_type_id#", pTypeId },
													{ "#gherkin_enabled#", pGherkinEnabled },
													{"#revision#", pRevision} }), "data_id",
													CTextUtils.removeInvisibleCharacters(pDescription),
													CTextUtils.removeInvisibleCharacters(pPrereqs),
													CTextUtils.removeInvisibleCharacters(pAddInfo),
													CTextUtils.removeInvisibleCharacters(pGherkinTemplate));
		}
		
		return _succInsert;
	}

	public int insertTestUrl(String pDataId, String pUrl) {
		CTraceUtils.trace((short)3, AppSettings.traceLevel, true,
						  "[thread utils  ]  ",
						  "inserting test related url for test content " + pDataId + "...");

		return executeInsert((short) 1,
								 		CSqlUtils.computeStatement(
								 		"INSERT INTO " + "table_test_url "
								 			+ "(" 
								 			+ "test_data_id, "
								 			+ "url"
								 			+ ") VALUES ("
								 			+ "#test_data_id#," +
								 			" #url#)", new String[][] {
											{ "#test_data_id#", pDataId },
											{ "#url#", "'" + SqlQueryBuilder.escapeSqlValue(pUrl) + "'"}}), "url_id");

	}


	// --- TEST CASE
	// ------------------------------------------------------------------

	public int insertTestCase(
			String pTestCaseIndex,
			String pTestCaseName,
			String pTestCaseDevelCompl,
			String pTestCaseAuthCompl,
			String pTestId) {
		CTraceUtils.trace((short)3, AppSettings.traceLevel, true,
						  "[thread utils  ]  ",
						  "inserting testcase " + pTestCaseName + " in test " + pTestId + "...");

		return executeInsert((short) 1,
								 		CSqlUtils.computeStatement(
								 		"INSERT INTO " + "table_case "
								 			+ "(" 
								 			+ "test_id, "
								 			+ "testcase_index, "
								 			+ "testcase_name, "
								 			+ "testcase_dev_completed, "
								 			+ "testcase_auth_completed, "
								 			+ "reusable, "
								 			+ "rcase_id"
							 			+ ") VALUES ("
										 			+ "#test_id#," +
										 			" #testcase_index#," +
										 			" #testcase_name#," +
										 			" #testcase_dev_completed#," +
										 			" #testcase_auth_completed#," +
										 			" 0," +
										 			" 0)", new String[][] {
													{ "#testcase_index#", pTestCaseIndex },
													{ "#testcase_name#", "'" + SqlQueryBuilder.escapeSqlValue(pTestCaseName) + "'" },
													{ "#testcase_dev_completed#", pTestCaseDevelCompl},
													{ "#testcase_auth_completed#", pTestCaseAuthCompl},
													{ "#test_id#", pTestId } }), "case_id");
	}

    /**
     * Inserts a testcase of its own (not linked to a reusable testcase) at index dataIndex of test
     * testId; completed and specificCompleted are its dev and auth completion flags ("0"/"1").
     * Returns the new case id, or -1 on an sql error.
     */
    public int insertTestcase(String dataIndex, String name, String completed,
            String specificCompleted, String testId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
                "inserting testcase " + name + " in test " + testId + "...");
        int returnValue = -1;
        Connection conn = null;
        PreparedStatement st = null;
        ResultSet rs = null;
        try {
            conn = AppContext.connectionFactory.getConnection();
            st = conn.prepareStatement("INSERT INTO table_case (test_id, testcase_index, testcase_name, testcase_dev_completed, testcase_auth_completed, reusable) VALUES (?, ?, ?, ?, ?, 0)",
                    Statement.RETURN_GENERATED_KEYS);
            st.setInt(1, Integer.parseInt(testId.trim()));
            st.setInt(2, Integer.parseInt(dataIndex.trim()));
            // a missing name is stored empty, as escapeSqlValue stores it for the other inserts
            st.setString(3, name == null ? "" : name);
            st.setInt(4, Integer.parseInt(completed.trim()));
            st.setInt(5, Integer.parseInt(specificCompleted.trim()));
            st.executeUpdate();
            rs = st.getGeneratedKeys();
            if (rs.next()) {
                returnValue = rs.getInt(1);
            }
        } catch (SQLException ex) {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "couldn't insert testcase " + name + ": " + ex.getMessage());
            returnValue = -1;
        } finally {
            try {
                if (rs != null) rs.close();
                if (st != null) st.close();
            } catch (SQLException se) {
                returnValue = -1;
            }
            AppContext.connectionFactory.freeConnection(conn);
        }
        return returnValue;
    }

    public int insertTestcase(String dataIndex, String name, String completed,
            String specificCompleted, String testId, String rcaseId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
                "inserting testcase " + name + " in test " + testId + " linked to reusable testcase " + rcaseId + "...");
        String stmt = CSqlUtils.computeStatement("INSERT INTO table_case (test_id, testcase_index, testcase_name, testcase_dev_completed, testcase_auth_completed, reusable, rcase_id) VALUES (#test_id#, #testcase_index#, #testcase_name#, #testcase_dev_completed#, #testcase_auth_completed#, 1, #rcase_id#)",
                new String [][] {{"#testcase_index#", dataIndex},
                                 {"#testcase_name#", "'" + SqlQueryBuilder.escapeSqlValue(name) + "'"},
                                 {"#testcase_dev_completed#", completed},
                                 {"#testcase_auth_completed#", specificCompleted},
                                 {"#test_id#", testId},
                                 {"#rcase_id#", rcaseId}});

        return executeInsert((short) 1, stmt, "case_id");
    }

    public int insertReusableTestcase(String folderId, String name, String completed, String specificCompleted) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
                "inserting reusbale testcase " + name + "...");
        String stmt = CSqlUtils.computeStatement("INSERT INTO table_rcase (folder_id, rcase_name, rcase_dev_completed, rcase_auth_completed) VALUES (#folder_id#, #rcase_name#, #rcase_dev_completed#, #rcase_auth_completed#)",
                new String [][] {  {"#folder_id#", folderId},
                                   {"#rcase_name#", "'" + SqlQueryBuilder.escapeSqlValue(name) + "'"},
                                   {"#rcase_dev_completed#", completed},
                                   {"#rcase_auth_completed#", specificCompleted}});

        return executeInsert((short) 1, stmt, "rcase_id");
    }

    public int insertTestcaseContent(String tableName, String steps, String description,
                                     String additionalInfo, String editorType, String revision) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
                "inserting testcase content...");
        String stmt =  "";
        Calendar cal = CCalendarUtils.getTimezonedInstance();

        if ((AppSettings.activeTabIndex != 1) && (AppSettings.activeTabIndex != 4)) {
            if (AppContext.activeTabIndex == 2) {
                // the texts are bound to the "?" placeholders
                stmt = CSqlUtils.computeStatement("INSERT INTO #table_name# (testcase_steps, testcase_description, additional_info, editor_type, date_submitted, revision) VALUES (? , ? , ? , #editor_type#, #date_submitted#, #revision#)"
                        .replace("#table_name#", tableName), new String[][]{
                            {"#editor_type#", editorType},
                            {"#date_submitted#", CSqlUtils.dateTime(CCalendarUtils.calendarToString(cal), AppSettings.activeTabIndex)},
                            {"#revision#", revision}});
                return executeFunctionInsert((short) 1, stmt, "data_id",
                                     CTextUtils.removeInvisibleCharacters(steps),
                                     CTextUtils.removeInvisibleCharacters(description),
                                     CTextUtils.removeInvisibleCharacters(additionalInfo));
            }
            if (AppSettings.activeTabIndex == 3) {
                stmt = CSqlUtils.computeStatement("INSERT INTO #table_name# (testcase_steps, testcase_description, additional_info, editor_type, date_submitted, revision) VALUES (#testcase_steps#, #testcase_description#, #additional_info#, #editor_type#, #date_submitted#, #revision#)"
                        .replace("#table_name#", tableName), new String[][]{
                            {"#testcase_steps#", "'" + SqlQueryBuilder.escapeSqlValue(steps) + "'"},
                            {"#testcase_description#", "'" + SqlQueryBuilder.escapeSqlValue(description) + "'"},
                            {"#additional_info#", "'" + SqlQueryBuilder.escapeSqlValue(additionalInfo) + "'"},
                            {"#editor_type#", editorType},
                            {"#date_submitted#", CSqlUtils.dateTime(CCalendarUtils.calendarToString(cal), AppSettings.activeTabIndex)},
                            {"#revision#", revision}});
                return executeInsert((short) 1, stmt, "data_id");
            }
            return -1;
        }

        stmt = CSqlUtils.computeStatement("INSERT INTO #table_name# (testcase_steps, testcase_description, additional_info, editor_type, date_submitted, revision) VALUES (#testcase_steps#, #testcase_description#, #additional_info#, #editor_type#, #date_submitted#, #revision#) ON DUPLICATE KEY UPDATE testcase_description=VALUES(testcase_description)"
                .replace("#table_name#", tableName), new String[][]{
                    {"#testcase_steps#", "'" + SqlQueryBuilder.escapeSqlValue(steps) + "'"},
                    {"#testcase_description#", "'" + SqlQueryBuilder.escapeSqlValue(description) + "'"},
                    {"#additional_info#", "'" + SqlQueryBuilder.escapeSqlValue(additionalInfo) + "'"},
                    {"#editor_type#", editorType},
                    {"#date_submitted#", CSqlUtils.dateTime(CCalendarUtils.calendarToString(cal), AppSettings.activeTabIndex)},
                    {"#revision#", revision}});
        return executeInsert((short) 1, stmt, "data_id");
    }

    public int affectTestcaseContent(String caseId, String dataId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
                "affecting testcase content " + dataId + " to testcase " + caseId + "...");
        String stmt = CSqlUtils.computeStatement("INSERT INTO table_case_case_data VALUES (#case_id#, #data_id#)",
                new String [][] {  {"#data_id#", dataId},
                                   {"#case_id#", caseId}});

        return executeInsert((short) 1, stmt, "case_id");
    }

    public int affectReusableTestcaseContent(String rcaseId, String dataId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
                "affecting reusable testcase content " + dataId + " to reusable testcase " + rcaseId + "...");
        String stmt = CSqlUtils.computeStatement("INSERT INTO table_rcase_rcase_data VALUES (#rcase_id#, #data_id#)",
                new String [][] {  {"#data_id#", dataId},
                                   {"#rcase_id#", rcaseId}});
        return executeInsert((short) 1, stmt, "rcase_id");
    }

    public int reaffectTestcaseContent(String caseId, String dataId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
                "reaffecting testcase content " + dataId + " to testcase " + caseId + "...");
        NodeList caseIdsList = CXmlDocumentFactory.getNodeObjListFromXPath(
                CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getTestcaseObjectsXml(caseId)),
                "//object/@id");
        Vector caseIds = new Vector();

        for(int i = 0; i < caseIdsList.getLength(); i++) {
            caseIds.add(Integer.parseInt(caseIdsList.item(i).getNodeValue()));
        }

        int caseId_int = Integer.parseInt(caseId);

        if(!(caseIds.contains(caseId_int))) {
            caseIds.add(caseId_int);
        }

        Vector stmts = new Vector();

        if ((AppSettings.activeTabIndex != 1) && (AppSettings.activeTabIndex != 4)) {
            if (AppContext.activeTabIndex == 2) {
                stmts =  CSqlUtils.computeMultipleStatement("INSERT ALL #LOOP_START#INTO table_case_case_data VALUES (#case_id#, #data_id#)#LOOP_STOP# SELECT * FROM dual",
                                              "#data_id#", dataId, "#case_id#", caseIds, " ");
            } else if (AppContext.activeTabIndex == 3) {
                stmts =  CSqlUtils.computeMultipleStatement("INSERT INTO table_case_case_data #LOOP_START#SELECT #case_id#, #data_id# #LOOP_STOP#",
                                              "#data_id#", dataId, "#case_id#", caseIds, "UNION ALL ");
            }
        } else {
            stmts =  CSqlUtils.computeMultipleStatement("INSERT INTO table_case_case_data VALUES #LOOP_START#(#case_id#, #data_id#)#LOOP_STOP#",
                                          "#data_id#", dataId, "#case_id#", caseIds, ",");
        }

        return executeBatchUpdate((short) 2, stmts);
    }

    public int reaffectReusableTestcaseContent(String rcaseId, String dataId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
                "reaffecting reusable testcase content " + dataId + " to testcase " + rcaseId + "...");
        Vector rcaseIds = new Vector();
        rcaseIds.add(Integer.parseInt(rcaseId));

        Vector stmts = new Vector();

        if ((AppSettings.activeTabIndex != 1) && (AppSettings.activeTabIndex != 4)) {
            if (AppContext.activeTabIndex == 2) {
                stmts =  CSqlUtils.computeMultipleStatement("INSERT ALL #LOOP_START#INTO table_rcase_rcase_data VALUES (#rcase_id#, #data_id#)#LOOP_STOP# SELECT * FROM dual",
                                              "#data_id#", dataId, "#rcase_id#", rcaseIds, " ");
            } else if (AppContext.activeTabIndex == 3) {
                stmts =  CSqlUtils.computeMultipleStatement("INSERT INTO table_rcase_rcase_data #LOOP_START#SELECT #rcase_id#, #data_id# #LOOP_STOP#",
                                              "#data_id#", dataId, "#rcase_id#", rcaseIds, "UNION ALL ");
            }
        } else {
            stmts =  CSqlUtils.computeMultipleStatement("INSERT INTO table_rcase_rcase_data VALUES #LOOP_START#(#rcase_id#, #data_id#)#LOOP_STOP#",
                                          "#data_id#", dataId, "#rcase_id#", rcaseIds, ",");
        }

        return executeBatchUpdate((short) 2, stmts);
    }

    public int addTestcaseStringParam(String caseId, String paramId, String paramValue) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
                "affecting testcase to string param " + paramId + " with value \"" + paramValue + "\"...");
        String stmt = CSqlUtils.computeStatement("INSERT INTO table_case_param_string VALUES (#case_id#, #param_id#, #param_value#)",
                new String [][] {  {"#case_id#", caseId},
                                   {"#param_id#", paramId},
                                   {"#param_value#", "'" + SqlQueryBuilder.escapeSqlValue(paramValue) + "'"}});

        return executeInsert((short) 1, stmt, "case_id");
    }

    public int addTestcaseIntegerParam(String testcaseId, String paramId, String paramValue) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
                "affecting testcase to integer param " + paramId + " with value \"" + paramValue + "\"...");
        String stmt = CSqlUtils.computeStatement("INSERT INTO table_case_param_integer VALUES (#case_id#, #param_id#, #param_value#)",
                new String [][] {  {"#case_id#", testcaseId},
                                   {"#param_id#", paramId},
                                   {"#param_value#", "'" + SqlQueryBuilder.escapeSqlValue(paramValue) + "'"}});

        return executeInsert((short) 1, stmt, "case_id");
    }

    public int addTestcaseBooleanParam(String testcaseId, String paramId, String paramValue) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
                "affecting testcase to boolean param " + paramId + " with value \"" + paramValue + "\"...");

        if (paramValue.equalsIgnoreCase("true")) {
            paramValue = "1";
        } else {
            paramValue = "0";
        }

        String stmt = CSqlUtils.computeStatement("INSERT INTO table_case_param_boolean VALUES (#case_id#, #param_id#, #param_value#)",
                new String [][] {  {"#case_id#", testcaseId},
                                   {"#param_id#", paramId},
                                   {"#param_value#", "'" + SqlQueryBuilder.escapeSqlValue(paramValue) + "'"}});

        return executeInsert((short) 1, stmt, "case_id");
    }

    public int insertExploratorySession(String name, String sut_id, String tester_id, String folder_id) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
                "inserting exploratory session " + name + " in folder " + folder_id + "...");
        String stmt = CSqlUtils.computeStatement("INSERT INTO table_expl (expl_name, folder_id, sut_id, tester_id, status) VALUES (#expl_name#, #folder_id#, #sut_id#, #tester_id#, 1)",
                new String [][] {  {"#expl_name#", "'" + SqlQueryBuilder.escapeSqlValue(name) + "'"},
                                   {"#sut_id#", sut_id},
                                   {"#tester_id#", tester_id},
                                   {"#folder_id#", folder_id}});
        return executeInsert((short) 1, stmt, "expl_id");
    }

    public int insertExplContent(String explId, String priority, String charter,
            String notes, String percentSetup, String percentExec, String percentReport,
            String percentOther, String cumulRuntime, String revision) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
                "inserting expl content for expl " + explId + "...");
        String stmt =  "";
        Calendar cal = CCalendarUtils.getTimezonedInstance();

        if (  (AppSettings.activeTabIndex != 1)
            &&(AppSettings.activeTabIndex != 4)
            &&(AppSettings.activeTabIndex != 3)
           ){
            if (AppSettings.activeTabIndex == 2) {
                // charter and notes are bound to the "?" placeholders
                stmt =  (CSqlUtils.computeStatement("INSERT INTO table_expl_data (expl_id, priority, charter, notes, percent_setup, percent_exec, percent_report, percent_other, cumul_runtime, date_submitted, revision) VALUES (#expl_id#, #priority#, ? , ? , #percent_setup#, #percent_exec#, #percent_report#, #percent_other#, #cumul_runtime#, #date_submitted#, #revision#)",
                        new String [][] {{"#expl_id#", explId},
                                         {"#priority#", priority},
                                         {"#percent_setup#", percentSetup},
                                         {"#percent_exec#", percentExec},
                                         {"#percent_report#", percentReport},
                                         {"#percent_other#", percentOther},
                                         {"#cumul_runtime#", cumulRuntime},
                                         {"#date_submitted#", CSqlUtils.dateTime(CCalendarUtils.calendarToString(cal), AppSettings.activeTabIndex)},
                                         {"#revision#", revision}
                                         }));
                return executeInsertWithClobPair((short) 1, stmt, "data_id",
                                     CTextUtils.removeInvisibleCharacters(charter),
                                     CTextUtils.removeInvisibleCharacters(notes));
            }
            return -1;
        }

        stmt =  (CSqlUtils.computeStatement("INSERT INTO table_expl_data (expl_id, priority, charter, notes, percent_setup, percent_exec, percent_report, percent_other, cumul_runtime, date_submitted, revision) VALUES (#expl_id#, #priority#, #charter#, #notes#, #percent_setup#, #percent_exec#, #percent_report#, #percent_other#, #cumul_runtime#, #date_submitted#, #revision#)",
                new String [][] {{"#expl_id#", explId},
                                 {"#priority#", priority},
                                 {"#charter#", "'" + SqlQueryBuilder.escapeSqlValue(charter) + "'"},
                                 {"#notes#", "'" + SqlQueryBuilder.escapeSqlValue(notes) + "'"},
                                 {"#percent_setup#", percentSetup},
                                 {"#percent_exec#", percentExec},
                                 {"#percent_report#", percentReport},
                                 {"#percent_other#", percentOther},
                                 {"#cumul_runtime#", cumulRuntime},
                                 {"#date_submitted#", CSqlUtils.dateTime(CCalendarUtils.calendarToString(cal), AppSettings.activeTabIndex)},
                                 {"#revision#", revision}
                                 }));
        return executeInsert((short) 1, stmt, "data_id");
    }

    public int insertFolder(String name, String folderId, String description) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
                "inserting folder " + name + " in folder " + folderId + "...");
        String stmt = CSqlUtils.computeStatement("INSERT INTO table_folder (folder_id_2, folder_name, category_id, company_id, project_id, folder_description) VALUES (#folder_id#, #folder_name#, 1, 1, 1, #folder_description#)",
                new String [][] {  {"#folder_name#", "'" + SqlQueryBuilder.escapeSqlValue(name) + "'"},
                                   {"#folder_id#", folderId},
                                   {"#folder_description#", "'" + SqlQueryBuilder.escapeSqlValue(description) + "'"}});

        return executeInsert((short) 1, stmt, "folder_id");
    }

    public int insertCategoryFolder(String name, String folderId, String categoryId, String description) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
                "inserting folder " + name + " in category " + categoryId + "...");
        String stmt = CSqlUtils.computeStatement("INSERT INTO table_folder (folder_id_2, folder_name, category_id, company_id, project_id, folder_description) VALUES (#folder_id#, #folder_name#, #category_id#, 1, 1, #folder_description#)",
                new String [][] {  {"#folder_name#", "'" + SqlQueryBuilder.escapeSqlValue(name) + "'"},
                                   {"#folder_id#", folderId},
                                   {"#category_id#", categoryId},
                                   {"#folder_description#", "'" + SqlQueryBuilder.escapeSqlValue(description) + "'"}});

        return executeInsert((short) 1, stmt, "folder_id");
    }

    public int insertCompanyFolder(String name, String folderId, String companyId, String description) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
                "inserting folder " + name + " in company " + companyId + "...");
        String stmt = CSqlUtils.computeStatement("INSERT INTO table_folder (folder_id_2, folder_name, category_id, company_id, project_id, folder_description) VALUES (#folder_id#, #folder_name#, 1, #company_id#, 1, #folder_description#)",
                new String [][] {  {"#folder_name#", "'" + SqlQueryBuilder.escapeSqlValue(name) + "'"},
                                   {"#folder_id#", folderId},
                                   {"#company_id#", companyId},
                                   {"#folder_description#", "'" + SqlQueryBuilder.escapeSqlValue(description) + "'"}});

        return executeInsert((short) 1, stmt, "folder_id");
    }

    public int insertProjectFolder(String name, String folderId, String projectId, String description) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
                "inserting project (" + projectId + ") folder " + name + " in folder " + folderId + "...");
        String stmt = CSqlUtils.computeStatement("INSERT INTO table_folder (folder_id_2, folder_name, category_id, company_id, project_id, folder_description) VALUES (#folder_id#, #folder_name#, 1, 1, #project_id#, #folder_description#)",
                new String [][] {  {"#folder_name#", "'" + SqlQueryBuilder.escapeSqlValue(name) + "'"},
                                   {"#folder_id#", folderId},
                                   {"#project_id#", projectId},
                                   {"#folder_description#", "'" + SqlQueryBuilder.escapeSqlValue(description) + "'"}});

        return executeInsert((short) 1, stmt, "folder_id");
    }

	public int insertSprintStats(String sprintId, String date, String stat){
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
				"inserting sprint stats for sprint " + sprintId + "...");
		String stmt = CSqlUtils.computeStatement("INSERT INTO table_sprint_stat (sprint_id, date_submitted, stat) VALUES (#sprint_id#, #date_submitted#, #stat#)",
                new String [][] {
                         {"#sprint_id#", sprintId},
						 {"#date_submitted#", CSqlUtils.dateTime(date, AppSettings.activeTabIndex)},
                         {"#stat#", "'" + SqlQueryBuilder.escapeSqlValue(stat) + "'"},
                         });
	    return executeInsert((short) 1, stmt, "sprint_id");
	}

    public int insertCampaign(String name, String folderId, String description, String firstCampaignSessionType) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
                "inserting campaign " + name + " in folder " + folderId + "...");
        String stmt = CSqlUtils.computeStatement("INSERT INTO table_camp (folder_id, campaign_name, campaign_description, parallel_execution) VALUES (#folder_id#, #campaign_name#, #campaign_description#, #parallel_execution#)",
                new String [][] {  {"#campaign_name#", "'" + SqlQueryBuilder.escapeSqlValue(name) + "'"},
                                   {"#folder_id#", folderId},
                                   {"#campaign_description#", "'" + SqlQueryBuilder.escapeSqlValue(description) + "'"},
                                   {"#parallel_execution#", firstCampaignSessionType}}
                );
        return executeInsert((short) 1, stmt, "campaign_id");
    }

    public int insertCampaignSessionAgentStatus(String campaignSessionId, String agentId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
                "inserting campaign session " + campaignSessionId + " agent " + agentId + "...");

        String stmt = "";
        if (  (AppSettings.activeTabIndex != 1)
            &&(AppSettings.activeTabIndex != 4)
           ){
            if (AppSettings.activeTabIndex == 2) {
                stmt = "MERGE INTO table_sess_agent_status ttarget USING (     SELECT #campaign_session_id# AS csid, #agent_id# AS aid, 1 AS st     FROM dual     ) tsource ON (tsource.csid = ttarget.campaign_session_id AND tsource.aid = ttarget.agent_id) WHEN NOT MATCHED THEN    INSERT (campaign_session_id, agent_id, campaign_session_agent_status) VALUES (tsource.csid, tsource.aid, tsource.st)";
            } else if (AppContext.activeTabIndex == 3) {
                // nothing to insert when the agent is already attached to the session
                if (ServiceLocator.getReader().getSessionAgentStatus(campaignSessionId, agentId).length() != 0) {
                    return 0;
                }
                stmt = "INSERT INTO table_sess_agent_status VALUES (#campaign_session_id#, #agent_id#, 1)";
            }
        } else {
            stmt = "INSERT IGNORE INTO table_sess_agent_status VALUES (#campaign_session_id#, #agent_id#, DEFAULT)";
        }

        stmt = CSqlUtils.computeStatement(stmt, new String [][] {{"#campaign_session_id#", campaignSessionId}, {"#agent_id#", agentId}});

        return executeInsert((short) 1, stmt, (String) null);
    }

    public int affectCampaignTests(Vector tests, String userGroupId){
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
                "affecting campaign tests " + tests + " to user group " + userGroupId + "...");
        // delete existing campaign tests if any
        if(ServiceLocator.getDeleter().deleteCampaignTests(userGroupId) == -1){
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "couldn't delete tests...");
            return -1;
        }

        return insertCampaignTests(tests, userGroupId);
    }

    public int insertCampaignTests(Vector tests, String campaignId) {
        return insertCampaignTestsAt(tests, campaignId, 0);
    }

    public int insertCampaignTestsAt(Vector tests, String campaignId, int position) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
                "inserting campaing tests " + tests + " in campaign " + campaignId + "...");

        Hashtable positions = new Hashtable();
        for(int i = 0; i < tests.size(); i++){
            positions.put(tests.get(i), position + i);
        }
        Vector stmts = new Vector();

        if (  (AppSettings.activeTabIndex != 1)&&(AppSettings.activeTabIndex != 4)) {
            if (AppSettings.activeTabIndex == 3) {
                stmts = CSqlUtils.computeMultipleStatement("INSERT INTO table_test_camp (campaign_id, test_id, position) #LOOP_START#SELECT #campaign_id#, #test_id#, #position# #LOOP_STOP#",
                                                 "#campaign_id#", campaignId, "#test_id#", "#position#", positions, "UNION ALL ");
                return executeBatchUpdate((short) 2, stmts);
            }
            if (AppSettings.activeTabIndex == 2) {
                stmts = CSqlUtils.computeMultipleStatement("INSERT ALL  #LOOP_START#INTO table_test_camp VALUES (#campaign_id#, #test_id#, #position#)#LOOP_STOP# SELECT * FROM dual",
                                                 "#campaign_id#", campaignId, "#test_id#", "#position#", positions, " ");
                return executeBatchUpdate((short) 2, stmts);
            }
            return -1;
        }

        stmts =  CSqlUtils.computeMultipleStatement("INSERT INTO table_test_camp  (campaign_id, test_id, position) VALUES #LOOP_START#(#campaign_id#, #test_id#, #position#)#LOOP_STOP#",
                                          "#campaign_id#", campaignId, "#test_id#", "#position#", positions, ",");
        return executeBatchUpdate((short) 2, stmts);
    }

    public int removeCampaignTests(Vector tests, String campaignId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "removing campaing tests " + tests + " from campaign " + campaignId + "...");

        if (ServiceLocator.getDeleter().deleteTestsFromCampaign(tests, campaignId) == -1) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "couldn't delete tests...");
            return -1;
        }

        return 0;
    }

    public int insertSelfServiceTests(Vector tests, String selfServiceId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting tests " + tests + " in self-service " + selfServiceId + "...");

        Vector multipleStatement = new Vector();

        if (AppContext.activeTabIndex == 1 || AppContext.activeTabIndex == 4) {
            multipleStatement = CSqlUtils.computeMultipleStatement("INSERT INTO table_ss_test (selfservice_id, test_id) VALUES #LOOP_START#(#selfservice_id#, #test_id#)#LOOP_STOP#", "#selfservice_id#", selfServiceId, "#test_id#", tests, ",");
        }else if (AppSettings.activeTabIndex == 3) {
            multipleStatement = CSqlUtils.computeMultipleStatement("INSERT INTO table_ss_test (selfservice_id, test_id) #LOOP_START#SELECT #selfservice_id#, #test_id# #LOOP_STOP#", "#selfservice_id#", selfServiceId, "#test_id#", tests, "UNION ALL ");
        }else if (AppSettings.activeTabIndex == 2) {
            multipleStatement = CSqlUtils.computeMultipleStatement("INSERT ALL  #LOOP_START#INTO table_ss_test VALUES (#selfservice_id#, #test_id#)#LOOP_STOP# SELECT * FROM dual", "#selfservice_id#", selfServiceId, "#test_id#", tests, " ");
        }else{
            return -1;
        }

        return this.executeBatchUpdate((short) 2, multipleStatement);
    }

    public int insertMonitoringResults(List monitoringResults, String monitorId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting monitoring results for monitor " + monitorId + "...");

        if (monitoringResults.size() > 0) {
            Calendar timeOfSession = CCalendarUtils.getTimezonedInstance();
            Vector multipleStatement = new Vector();

            if (AppContext.activeTabIndex == 1 || AppContext.activeTabIndex == 4) {
                multipleStatement = CSqlUtils.computeMultipleStatementMonitoring("INSERT INTO table_monitored_results VALUES #LOOP_START#(#monitor_id#, #timestamp#, #class#, #subclass#, #value#)#LOOP_STOP#".replace("#timestamp#", "" + timeOfSession.getTimeInMillis()).replace("#monitor_id#", monitorId), monitoringResults, ",", AppSettings.activeTabIndex);
            } else if (AppSettings.activeTabIndex == 2) {
                multipleStatement = CSqlUtils.computeMultipleStatementMonitoring("INSERT ALL #LOOP_START#INTO table_monitored_results VALUES (#monitor_id#, #timestamp#, #class#, #subclass#, #value#)#LOOP_STOP# SELECT * FROM dual".replace("#timestamp#", "" + timeOfSession.getTimeInMillis()).replace("#monitor_id#", monitorId), monitoringResults, " ", AppSettings.activeTabIndex);
            } else if (AppSettings.activeTabIndex == 3) {
                multipleStatement = CSqlUtils.computeMultipleStatementMonitoring("INSERT INTO table_monitored_results (monitor_id, timestamp, class, subclass, value) #LOOP_START#SELECT #monitor_id#, #timestamp#, #class#, #subclass#, #value# #LOOP_STOP#".replace("#timestamp#", "" + timeOfSession.getTimeInMillis()).replace("#monitor_id#", monitorId), monitoringResults, "UNION ALL ", AppSettings.activeTabIndex);
            }
            return this.executeBatchUpdate((short) 2, multipleStatement);
        }

        return 0;
    }

    public int setSessionCcEmails(Vector ccEmails, String campaignSessionId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "affecting cc emails " + ccEmails + " to campaign session " + campaignSessionId + "...");

        if (ServiceLocator.getDeleter().deleteSessionCcEmails(campaignSessionId) == -1) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "couldn't delete ccemails...");
            return -1;
        }

        if (ccEmails.size() > 0) {
            return insertSessionCcEmails(ccEmails, campaignSessionId);
        } else {
            return 0;
        }
    }

    public int insertSessionCcEmails(Vector ccEmails, String campaignSessionId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting ccemails " + ccEmails + " in campaign session " + campaignSessionId + "...");

        Vector multipleStatement = new Vector();
        if (AppContext.activeTabIndex == 1 || AppContext.activeTabIndex == 4) {
            multipleStatement = CSqlUtils.computeMultipleStatement("INSERT INTO table_sess_ccemails VALUES #LOOP_START#(#campaign_session_id#, #user_id#)#LOOP_STOP#", "#campaign_session_id#", campaignSessionId, "#user_id#", ccEmails, ",");
        }else if (AppSettings.activeTabIndex == 2) {
            multipleStatement = CSqlUtils.computeMultipleStatement("INSERT ALL #LOOP_START#INTO table_sess_ccemails VALUES (#campaign_session_id#, #user_id#)#LOOP_STOP# SELECT * FROM dual", "#campaign_session_id#", campaignSessionId, "#user_id#", ccEmails, " ");
        }else if (AppSettings.activeTabIndex == 3) {
            multipleStatement = CSqlUtils.computeMultipleStatement("INSERT INTO table_sess_ccemails #LOOP_START#SELECT #campaign_session_id#, #user_id# #LOOP_STOP#", "#campaign_session_id#", campaignSessionId, "#user_id#", ccEmails, "UNION ALL ");
        }

        return this.executeBatchUpdate((short) 2, multipleStatement);
    }

    public int setScheduleCcEmails(Vector ccEmails, String scheduleId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "affecting cc emails " + ccEmails + " to schedule " + scheduleId + "...");

        if (ServiceLocator.getDeleter().deleteScheduleCcEmails(scheduleId) == -1) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "couldn't delete ccemails...");
            return -1;
        }

        return insertScheduleCcEmails(ccEmails, scheduleId);
    }

    public int insertScheduleCcEmails(Vector ccEmails, String schedule) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting ccemails " + ccEmails + " to schedule " + schedule + "...");

        Vector multipleStatement = new Vector();
        if (AppContext.activeTabIndex == 1 || AppContext.activeTabIndex == 4) {
            multipleStatement = CSqlUtils.computeMultipleStatement("INSERT INTO table_sch_ccemails VALUES #LOOP_START#(#schedule_id#, #user_id#)#LOOP_STOP#", "#schedule_id#", schedule, "#user_id#", ccEmails, ",");
        }else if (AppSettings.activeTabIndex == 2) {
            multipleStatement = CSqlUtils.computeMultipleStatement("INSERT ALL #LOOP_START#INTO table_sch_ccemails VALUES (#schedule_id#, #user_id#)#LOOP_STOP# SELECT * FROM dual", "#schedule_id#", schedule, "#user_id#", ccEmails, " ");
        }else if (AppSettings.activeTabIndex == 3) {
            multipleStatement = CSqlUtils.computeMultipleStatement("INSERT INTO table_sch_ccemails #LOOP_START#SELECT #schedule_id#, #user_id# #LOOP_STOP#", "#schedule_id#", schedule, "#user_id#", ccEmails, "UNION ALL ");
        }

        return this.executeBatchUpdate((short) 2, multipleStatement);
    }

    public int setDefectCcEmails(Vector ccEmails, String defectId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "affecting cc emails " + ccEmails + " to defect " + defectId + "...");

        if (ServiceLocator.getDeleter().deleteDefectCcEmails(defectId) == -1) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "couldn't delete ccemails...");
            return -1;
        }

        return insertDefectCcEmails(ccEmails, defectId);
    }

    public int insertDefectCcEmails(Vector ccEmails, String defectId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting ccemails " + ccEmails + " to defect " + defectId + "...");

        Vector multipleStatement = new Vector();
        if (AppContext.activeTabIndex == 1 || AppContext.activeTabIndex == 4) {
            multipleStatement = CSqlUtils.computeMultipleStatement("INSERT INTO table_def_int_ccemails VALUES #LOOP_START#(#defect_id#, #user_id#)#LOOP_STOP#", "#defect_id#", defectId, "#user_id#", ccEmails, ",");
        }else if (AppSettings.activeTabIndex == 2) {
            multipleStatement = CSqlUtils.computeMultipleStatement("INSERT ALL  #LOOP_START#INTO table_def_int_ccemails VALUES (#defect_id#, #user_id#)#LOOP_STOP# SELECT * FROM dual", "#defect_id#", defectId, "#user_id#", ccEmails, " ");
        }else if (AppSettings.activeTabIndex == 3) {
            multipleStatement = CSqlUtils.computeMultipleStatement("INSERT INTO table_def_int_ccemails #LOOP_START#SELECT #defect_id#, #user_id# #LOOP_STOP#", "#defect_id#", defectId, "#user_id#", ccEmails, "UNION ALL ");
        }

        return this.executeBatchUpdate((short) 2, multipleStatement);
    }

    public int insertSessionConfigurations(Hashtable conf_values, String campaignSessionId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting configurations " + conf_values + " in campaign session " + campaignSessionId + "...");

        if (conf_values.size() > 0) {
            Vector multipleStatements = new Vector();

            if (AppSettings.activeTabIndex == 1 || AppSettings.activeTabIndex == 4) {
                multipleStatements = SqlQueryBuilder.buildLoopQueriesWithIntValues("INSERT INTO table_sess_conf VALUES #LOOP_START#(#campaign_session_id#, #conf_id#, #category_id#)#LOOP_STOP#", "#campaign_session_id#", campaignSessionId, "#category_id#", "#conf_id#", conf_values, ",");
            }else if (AppSettings.activeTabIndex == 2) {
                multipleStatements = SqlQueryBuilder.buildLoopQueriesWithIntValues("INSERT ALL #LOOP_START#INTO table_sess_conf VALUES (#campaign_session_id#, #conf_id#, #category_id#)#LOOP_STOP# SELECT * FROM dual", "#campaign_session_id#", campaignSessionId, "#category_id#", "#conf_id#", conf_values, " ");
            }else if (AppSettings.activeTabIndex == 3) {
                multipleStatements = SqlQueryBuilder.buildLoopQueriesWithIntValues("INSERT INTO table_sess_conf #LOOP_START#SELECT #campaign_session_id#, #conf_id#, #category_id# #LOOP_STOP#", "#campaign_session_id#", campaignSessionId, "#category_id#", "#conf_id#", conf_values, "UNION ALL ");
            }

            return this.executeBatchUpdate((short) 2, multipleStatements);
        }

        return 0;
    }

    public int insertSessionBooleanAttributes(Hashtable attr_values, String campaignSessionId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting boolean attributes " + attr_values + " in campaign session " + campaignSessionId + "...");

        Vector multipleStatements = new Vector();
        if (AppSettings.activeTabIndex == 1 || AppSettings.activeTabIndex == 4) {
            multipleStatements = SqlQueryBuilder.buildNestedLoopQueries("INSERT INTO table_sess_attr_boolean VALUES #LOOP_START#(#campaign_session_id#, #test_id#, #attribute_id#, #attribute_value#)#LOOP_STOP#", "#campaign_session_id#", campaignSessionId, "#test_id#", "#attribute_id#", "#attribute_value#", attr_values, ",");
        }else if (AppSettings.activeTabIndex == 2) {
            multipleStatements = SqlQueryBuilder.buildNestedLoopQueries("INSERT ALL #LOOP_START#INTO table_sess_attr_boolean VALUES (#campaign_session_id#, #test_id#, #attribute_id#, #attribute_value#)#LOOP_STOP# SELECT * FROM dual", "#campaign_session_id#", campaignSessionId, "#test_id#", "#attribute_id#", "#attribute_value#", attr_values, " ");
        }else if (AppSettings.activeTabIndex == 3) {
            multipleStatements = SqlQueryBuilder.buildNestedLoopQueries("INSERT INTO table_sess_attr_boolean #LOOP_START#SELECT #campaign_session_id#, #test_id#, #attribute_id#, #attribute_value# #LOOP_STOP#", "#campaign_session_id#", campaignSessionId, "#test_id#", "#attribute_id#", "#attribute_value#", attr_values, "UNION ALL ");
        }

        System.out.println("- - - - multipleStatement = " + multipleStatements);

        return this.executeBatchUpdate((short) 2, multipleStatements);
    }

    public int insertSessionIntegerAttributes(Hashtable attr_values, String campaignSessionId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting integer attributes " + attr_values + " in campaign session " + campaignSessionId + "...");

        Vector multipleStatements = new Vector();
        if (AppSettings.activeTabIndex == 1 || AppSettings.activeTabIndex == 4) {
            multipleStatements = SqlQueryBuilder.buildNestedLoopQueries("INSERT INTO table_sess_attr_integer VALUES #LOOP_START#(#campaign_session_id#, #test_id#, #attribute_id#, '#attribute_value#')#LOOP_STOP#", "#campaign_session_id#", campaignSessionId, "#test_id#", "#attribute_id#", "#attribute_value#", attr_values, ",");
        }else if (AppSettings.activeTabIndex == 2) {
            multipleStatements = SqlQueryBuilder.buildNestedLoopQueries("INSERT ALL #LOOP_START#INTO table_sess_attr_integer VALUES (#campaign_session_id#, #test_id#, #attribute_id#, '#attribute_value#')#LOOP_STOP# SELECT * FROM dual", "#campaign_session_id#", campaignSessionId, "#test_id#", "#attribute_id#", "#attribute_value#", attr_values, " ");
        }else if (AppSettings.activeTabIndex == 3) {
            multipleStatements = SqlQueryBuilder.buildNestedLoopQueries("INSERT INTO table_sess_attr_integer #LOOP_START#SELECT #campaign_session_id#, #test_id#, #attribute_id#, '#attribute_value#' #LOOP_STOP#", "#campaign_session_id#", campaignSessionId, "#test_id#", "#attribute_id#", "#attribute_value#", attr_values, "UNION ALL ");
        }

        return this.executeBatchUpdate((short) 2, multipleStatements);
    }

    public int insertSessionStringAttributes(Hashtable attr_values, String campaignSessionId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting string attributes " + attr_values + " in campaign session " + campaignSessionId + "...");

        Vector multipleStatements = new Vector();
        if (AppSettings.activeTabIndex == 1 || AppSettings.activeTabIndex == 4) {
            multipleStatements = SqlQueryBuilder.buildNestedLoopQueries("INSERT INTO table_sess_attr_string VALUES #LOOP_START#(#campaign_session_id#, #test_id#, #attribute_id#, '#attribute_value#')#LOOP_STOP#", "#campaign_session_id#", campaignSessionId, "#test_id#", "#attribute_id#", "#attribute_value#", attr_values, ",");
        } else if (AppSettings.activeTabIndex == 2) {
            multipleStatements = SqlQueryBuilder.buildNestedLoopQueries("INSERT ALL #LOOP_START#INTO table_sess_attr_string VALUES (#campaign_session_id#, #test_id#, #attribute_id#, '#attribute_value#')#LOOP_STOP# SELECT * FROM dual", "#campaign_session_id#", campaignSessionId, "#test_id#", "#attribute_id#", "#attribute_value#", attr_values, " ");
        } else if (AppSettings.activeTabIndex == 3) {
            multipleStatements = SqlQueryBuilder.buildNestedLoopQueries("INSERT INTO table_sess_attr_string #LOOP_START#SELECT #campaign_session_id#, #test_id#, #attribute_id#, '#attribute_value#' #LOOP_STOP#", "#campaign_session_id#", campaignSessionId, "#test_id#", "#attribute_id#", "#attribute_value#", attr_values, "UNION ALL ");
        }

        return this.executeBatchUpdate((short) 2, multipleStatements);
    }

    public int insertScheduleBooleanAttributes(Hashtable attr_values, String scheduleId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting boolean attributes " + attr_values + " in schedule " + scheduleId + "...");

        Vector multipleStatements = new Vector();
        if (AppSettings.activeTabIndex == 1 || AppSettings.activeTabIndex == 4) {
            multipleStatements = SqlQueryBuilder.buildNestedLoopQueries("INSERT INTO table_sch_attr_boolean VALUES #LOOP_START#(#schedule_id#, #test_id#, #attribute_id#, #attribute_value#)#LOOP_STOP#", "#schedule_id#", scheduleId, "#test_id#", "#attribute_id#", "#attribute_value#", attr_values, ",");
        }else if (AppSettings.activeTabIndex == 2) {
            multipleStatements = SqlQueryBuilder.buildNestedLoopQueries("INSERT ALL #LOOP_START#INTO table_sch_attr_boolean VALUES (#schedule_id#, #test_id#, #attribute_id#, #attribute_value#)#LOOP_STOP# SELECT * FROM dual", "#schedule_id#", scheduleId, "#test_id#", "#attribute_id#", "#attribute_value#", attr_values, " ");
        }else if (AppSettings.activeTabIndex == 3) {
            multipleStatements = SqlQueryBuilder.buildNestedLoopQueries("INSERT INTO table_sch_attr_boolean #LOOP_START#SELECT #schedule_id#, #test_id#, #attribute_id#, #attribute_value# #LOOP_STOP#", "#schedule_id#", scheduleId, "#test_id#", "#attribute_id#", "#attribute_value#", attr_values, "UNION ALL ");
        }

        return this.executeBatchUpdate((short) 2, multipleStatements);
    }

    public int insertScheduleIntegerAttributes(Hashtable attr_values, String scheduleId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting integer attributes " + attr_values + " in schedule " + scheduleId + "...");

        Vector multipleStatements = new Vector();
        if (AppSettings.activeTabIndex == 1 || AppSettings.activeTabIndex == 4) {
            multipleStatements = SqlQueryBuilder.buildNestedLoopQueries("INSERT INTO table_sch_attr_integer VALUES #LOOP_START#(#schedule_id#, #test_id#, #attribute_id#, '#attribute_value#')#LOOP_STOP#", "#schedule_id#", scheduleId, "#test_id#", "#attribute_id#", "#attribute_value#", attr_values, ",");
        }else if (AppSettings.activeTabIndex == 2) {
            multipleStatements = SqlQueryBuilder.buildNestedLoopQueries("INSERT ALL #LOOP_START#INTO table_sch_attr_integer VALUES (#schedule_id#, #test_id#, #attribute_id#, '#attribute_value#')#LOOP_STOP# SELECT * FROM dual", "#schedule_id#", scheduleId, "#test_id#", "#attribute_id#", "#attribute_value#", attr_values, " ");
        }else if (AppSettings.activeTabIndex == 3) {
            multipleStatements = SqlQueryBuilder.buildNestedLoopQueries("INSERT INTO table_sch_attr_integer #LOOP_START#SELECT #schedule_id#, #test_id#, #attribute_id#, '#attribute_value#' #LOOP_STOP#", "#schedule_id#", scheduleId, "#test_id#", "#attribute_id#", "#attribute_value#", attr_values, "UNION ALL ");
        }

        return this.executeBatchUpdate((short) 2, multipleStatements);
    }

    public int insertScheduleStringAttributes(Hashtable attr_values, String scheduleId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting string attributes " + attr_values + " in schedule " + scheduleId + "...");

        Vector multipleStatements = new Vector();
        if (AppSettings.activeTabIndex == 1 || AppSettings.activeTabIndex == 4) {
            multipleStatements = SqlQueryBuilder.buildNestedLoopQueries("INSERT INTO table_sch_attr_string VALUES #LOOP_START#(#schedule_id#, #test_id#, #attribute_id#, '#attribute_value#')#LOOP_STOP#", "#schedule_id#", scheduleId, "#test_id#", "#attribute_id#", "#attribute_value#", attr_values, ",");
        }else if(AppSettings.activeTabIndex == 2) {
            multipleStatements = SqlQueryBuilder.buildNestedLoopQueries("INSERT ALL #LOOP_START#INTO table_sch_attr_string VALUES (#schedule_id#, #test_id#, #attribute_id#, '#attribute_value#')#LOOP_STOP# SELECT * FROM dual", "#schedule_id#", scheduleId, "#test_id#", "#attribute_id#", "#attribute_value#", attr_values, " ");
        }else if (AppSettings.activeTabIndex == 3) {
            multipleStatements = SqlQueryBuilder.buildNestedLoopQueries("INSERT INTO table_sch_attr_string #LOOP_START#SELECT #schedule_id#, #test_id#, #attribute_id#, '#attribute_value#' #LOOP_STOP#", "#schedule_id#", scheduleId, "#test_id#", "#attribute_id#", "#attribute_value#", attr_values, "UNION ALL ");
        }

        return this.executeBatchUpdate((short) 2, multipleStatements);
    }

    public int insertSessionBooleanParams(Hashtable params_values, String campaignSessionId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting boolean params " + params_values + " in campaign session " + campaignSessionId + "...");

        Vector multipleStatements = new Vector();
        if (AppSettings.activeTabIndex == 1 || AppSettings.activeTabIndex == 4) {
            multipleStatements = SqlQueryBuilder.buildLoopQueries("INSERT INTO table_sess_param_boolean VALUES #LOOP_START#(#campaign_session_id#, #param_id#, #param_value#)#LOOP_STOP#", "#campaign_session_id#", campaignSessionId, "#param_id#", "#param_value#", params_values, ",");
        }else if (AppSettings.activeTabIndex == 2) {
            multipleStatements = SqlQueryBuilder.buildLoopQueries("INSERT ALL #LOOP_START#INTO table_sess_param_boolean VALUES (#campaign_session_id#, #param_id#, #param_value#)#LOOP_STOP# SELECT * FROM dual", "#campaign_session_id#", campaignSessionId, "#param_id#", "#param_value#", params_values, " ");
        }else if (AppSettings.activeTabIndex == 3) {
            multipleStatements = SqlQueryBuilder.buildLoopQueries("INSERT INTO table_sess_param_boolean #LOOP_START#SELECT #campaign_session_id#, #param_id#, #param_value# #LOOP_STOP#", "#campaign_session_id#", campaignSessionId, "#param_id#", "#param_value#", params_values, "UNION ALL ");
        }

        return this.executeBatchUpdate((short) 2, multipleStatements);
    }

	/**
	 * Inserts all the integer parameters into the given session.
	 */
	public int insertSessionIntegerParams(Hashtable params, String campaign_session_id)
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting integer params " + params + " in campaign session " + campaign_session_id + "..."); 
		
		Vector queries = new Vector();
		
		if ((AppContext.activeTabIndex == 1) || (AppContext.activeTabIndex == 4)) 
		{
			String template = "INSERT INTO table_sess_param_integer VALUES #LOOP_START#(#campaign_session_id#, #param_id#, '#param_value#')#LOOP_STOP#";
			queries = SqlQueryBuilder.buildLoopQueries(template, "#campaign_session_id#", campaign_session_id, "#param_id#", "#param_value#", params, ",");
		} 
		else if (AppSettings.activeTabIndex == 2) 
		{
			String template = "INSERT ALL #LOOP_START#INTO table_sess_param_integer VALUES (#campaign_session_id#, #param_id#, '#param_value#')#LOOP_STOP# SELECT * FROM dual";
			queries = SqlQueryBuilder.buildLoopQueries(template, "#campaign_session_id#", campaign_session_id, "#param_id#", "#param_value#", params, " ");
		} 
		else if (AppContext.activeTabIndex == 3) 
		{
			String template = "INSERT INTO table_sess_param_integer #LOOP_START#SELECT #campaign_session_id#, #param_id#, '#param_value#' #LOOP_STOP#";
			queries = SqlQueryBuilder.buildLoopQueries(template, "#campaign_session_id#", campaign_session_id, "#param_id#", "#param_value#", params, "UNION ALL ");
		}
		
		return executeBatchUpdate((short) 2, queries);
	}

	/**
	 * Inserts all the string parameters into the given session.
	 */
	public int insertSessionStringParams(Hashtable params, String campaign_session_id)
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting string params " + params + " in campaign session " + campaign_session_id + "..."); 
		
		Vector queries = new Vector();
		
		if ((AppContext.activeTabIndex == 1) || (AppContext.activeTabIndex == 4)) 
		{
			String template = "INSERT INTO table_sess_param_string VALUES #LOOP_START#(#campaign_session_id#, #param_id#, '#param_value#')#LOOP_STOP#";
			queries = SqlQueryBuilder.buildLoopQueries(template, "#campaign_session_id#", campaign_session_id, "#param_id#", "#param_value#", params, ",");
		} 
		else if (AppSettings.activeTabIndex == 2) 
		{
			String template = "INSERT ALL #LOOP_START#INTO table_sess_param_string VALUES (#campaign_session_id#, #param_id#, '#param_value#')#LOOP_STOP# SELECT * FROM dual";
			queries = SqlQueryBuilder.buildLoopQueries(template, "#campaign_session_id#", campaign_session_id, "#param_id#", "#param_value#", params, " ");
		} 
		else if (AppSettings.activeTabIndex == 3)
		{
			String template = "INSERT INTO table_sess_param_string #LOOP_START#SELECT #campaign_session_id#, #param_id#, '#param_value#' #LOOP_STOP#";
			queries = SqlQueryBuilder.buildLoopQueries(template, "#campaign_session_id#", campaign_session_id, "#param_id#", "#param_value#", params, "UNION ALL ");
		}
		
		return executeBatchUpdate((short) 2, queries);
	}
	
	/**
	 * Inserts all the boolean parameters into the given schedule.
	 */
	public int insertScheduleBooleanParams(Hashtable params, String schedule_id)
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting boolean params " + params + " in schedule " + schedule_id + "..."); 

		
		Vector queries = new Vector();
		
		if ((AppSettings.activeTabIndex == 1) || (AppSettings.activeTabIndex == 4)) 
		{
			String template = "INSERT INTO table_sch_param_boolean VALUES #LOOP_START#(#schedule_id#, #param_id#, #param_value#)#LOOP_STOP#";
			queries = SqlQueryBuilder.buildLoopQueries(template, "#schedule_id#", schedule_id, "#param_id#", "#param_value#", params, ",");
		} 
		else if (AppSettings.activeTabIndex == 2) 
		{
			String template = "INSERT ALL #LOOP_START#INTO table_sch_param_boolean VALUES (#schedule_id#, #param_id#, #param_value#)#LOOP_STOP# SELECT * FROM dual";
			queries = SqlQueryBuilder.buildLoopQueries(template, "#schedule_id#", schedule_id, "#param_id#", "#param_value#", params, " ");
		} 
		else if (AppSettings.activeTabIndex == 3)
		{ 
			String template = "INSERT INTO table_sch_param_boolean #LOOP_START#SELECT #schedule_id#, #param_id#, #param_value# #LOOP_STOP#";
			queries = SqlQueryBuilder.buildLoopQueries(template, "#schedule_id#", schedule_id, "#param_id#", "#param_value#", params, "UNION ALL ");
		}
		
		return executeBatchUpdate((short) 2, queries);
	}

	/**
	 * Inserts all the integer parameters into the given schedule.
	 */
	public int insertScheduleIntegerParams(Hashtable params, String schedule_id)
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting integer params " + params + " in schedule " + schedule_id + "..."); 
		
		Vector queries = new Vector();
		
		if ((AppSettings.activeTabIndex == 1) || (AppSettings.activeTabIndex == 4)) 
		{
			String template = "INSERT INTO table_sch_param_integer VALUES #LOOP_START#(#schedule_id#, #param_id#, '#param_value#')#LOOP_STOP#";
			queries = SqlQueryBuilder.buildLoopQueries(template, "#schedule_id#", schedule_id, "#param_id#", "#param_value#", params, ",");
		} 
		else if (AppSettings.activeTabIndex == 2) 
		{
			String template = "INSERT ALL #LOOP_START#INTO table_sch_param_integer VALUES (#schedule_id#, #param_id#, '#param_value#')#LOOP_STOP# SELECT * FROM dual";
			queries = SqlQueryBuilder.buildLoopQueries(template, "#schedule_id#", schedule_id, "#param_id#", "#param_value#", params, " ");
		} 
		else if (AppSettings.activeTabIndex == 3) 
		{
			String template = "INSERT INTO table_sch_param_integer #LOOP_START#SELECT #schedule_id#, #param_id#, '#param_value#' #LOOP_STOP#";
			queries = SqlQueryBuilder.buildLoopQueries(template, "#schedule_id#", schedule_id, "#param_id#", "#param_value#", params, "UNION ALL ");
		} 
		
		return executeBatchUpdate((short) 2, queries);
	}

	/**
	 * Inserts all the string parameters into the given schedule.
	 */
	public int insertScheduleStringParams(Hashtable params, String schedule_id)
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting string params " + params + " in schedule " + schedule_id + "..."); 
		
		Vector queries = new Vector();
		
		if ((AppSettings.activeTabIndex == 1) || (AppSettings.activeTabIndex == 4)) 
		{
			String template = "INSERT INTO table_sch_param_string VALUES #LOOP_START#(#schedule_id#, #param_id#, '#param_value#')#LOOP_STOP#";
			queries = SqlQueryBuilder.buildLoopQueries(template, "#schedule_id#", schedule_id, "#param_id#", "#param_value#", params, ",");
		} 
		else if (AppSettings.activeTabIndex == 2) 
		{
			String template = "INSERT ALL #LOOP_START#INTO table_sch_param_string VALUES (#schedule_id#, #param_id#, '#param_value#')#LOOP_STOP# SELECT * FROM dual";
			queries = SqlQueryBuilder.buildLoopQueries(template, "#schedule_id#", schedule_id, "#param_id#", "#param_value#", params, " ");
		} 
		else if (AppSettings.activeTabIndex == 3) 
		{
			String template = "INSERT INTO table_sch_param_string #LOOP_START#SELECT #schedule_id#, #param_id#, '#param_value#' #LOOP_STOP#";
			queries = SqlQueryBuilder.buildLoopQueries(template, "#schedule_id#", schedule_id, "#param_id#", "#param_value#", params, "UNION ALL ");
		} 
		
		return executeBatchUpdate((short) 2, queries);
	}

	/**
	 * Inserts all the configurations into the given schedule.
	 */
	public int insertScheduleConfigurations(Hashtable conf_ids_to_categories_ids, String schedule_id)
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting configurations " + conf_ids_to_categories_ids + " in schedule " + schedule_id + "..."); 
		
		Vector queries = new Vector();
		if ((AppSettings.activeTabIndex == 1) || (AppSettings.activeTabIndex == 4)) 
		{
			String template = "INSERT INTO table_sch_conf VALUES #LOOP_START#(#schedule_id#, #conf_id#, #category_id#)#LOOP_STOP#";
			queries = SqlQueryBuilder.buildLoopQueriesWithIntValues(template, "#schedule_id#", schedule_id, "#category_id#", "#conf_id#", conf_ids_to_categories_ids, ",");
		} 
		else if (AppSettings.activeTabIndex == 2) 
		{
			String template = "INSERT ALL #LOOP_START#INTO table_sch_conf VALUES (#schedule_id#, #conf_id#, #category_id#)#LOOP_STOP# SELECT * FROM dual";
			queries = SqlQueryBuilder.buildLoopQueriesWithIntValues(template, "#schedule_id#", schedule_id, "#category_id#", "#conf_id#", conf_ids_to_categories_ids, " ");
		} 
		else if (AppSettings.activeTabIndex == 3) 
		{
			String template = "INSERT INTO table_sch_conf #LOOP_START#SELECT #schedule_id#, #conf_id#, #category_id# #LOOP_STOP#"; 
			queries = SqlQueryBuilder.buildLoopQueriesWithIntValues(template, "#schedule_id#", schedule_id, "#category_id#", "#conf_id#", conf_ids_to_categories_ids, "UNION ALL ");
		} 
		
		return executeBatchUpdate((short) 2, queries);
	}
	
	/**
	 * Inserts a test filter.
	 */
	public int insertTestFilter(String filter_name, String filter_data)
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting test filter " + filter_name + "..."); 
		
		String statement = "INSERT INTO table_filter_test (filter_description, filter_data) VALUES (#filter_name#, #filter_data#)";
		statement = CSqlUtils.computeStatement(statement, new String[][] {
				{ "#filter_name#", "'" + SqlQueryBuilder.escapeSqlValue(filter_name) + "'" },
				{ "#filter_data#", "'" + SqlQueryBuilder.escapeSqlValue(filter_data) + "'" },
		});

		return executeInsert((short) 1, statement, "filter_id"); 
	}

	/**
	 * Inserts a filter into the req filter table.
	 */
	public int insertRequirementFilter(String filter_name, String filter_data)
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting req filter " + filter_name + "..."); 
		
		String statement = "INSERT INTO table_filter_req (filter_description, filter_data) VALUES (#filter_name#, #filter_data#)";
		statement = CSqlUtils.computeStatement(statement, new String[][] {
				{ "#filter_name#", "'" + SqlQueryBuilder.escapeSqlValue(filter_name) + "'" },
				{ "#filter_data#", "'" + SqlQueryBuilder.escapeSqlValue(filter_data) + "'" },
		});

		return executeInsert((short) 1, statement, "filter_id"); 
	}

	/**
	 * Inserts a search.
	 */
	public int insertSearch(String search_name, String type, String search_data)
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting search " + search_name + "..."); 
		
		String statement = "INSERT INTO table_search (search_name, type, search_data) VALUES (#search_name#, #search_type#, #search_data#)";
		statement = CSqlUtils.computeStatement(statement, new String[][] {
				{ "#search_name#", "'" + SqlQueryBuilder.escapeSqlValue(search_name) + "'" },
				{ "#search_type#", type },
				{ "#search_data#", "'" + SqlQueryBuilder.escapeSqlValue(search_data) + "'" },	
		});

		return executeInsert((short) 1,statement, "search_id"); 
	}
	
	/**
	 * Inserts the custom field values for the given search id.
	 */
	public int insertSearchCustomFields(String search_id, Vector customfields) 
	{
		return insertSearchCustomFieldsWithConditions(search_id, customfields, null);
	}
	
	/**
	 * Replaces the custom field values of the given search id, and also inserts the condition values if given.
	 */
	public int insertSearchCustomFieldsWithConditions(String search_id, Vector customFields, Vector conditionCustomFields) 
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting search " + search_id + " custom fields conditions " + customFields + " and " + conditionCustomFields);
		
		// first, delete the custom fields
		if (ServiceLocator.getDeleter().deleteSearchCustomFields(search_id) < 0) 
		{
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "couldn't delete custom fields...");
			return -1;
		}
		
		int failures = 0;
		Hashtable stringValues = new Hashtable();
		Hashtable integerValues = new Hashtable();
		Hashtable booleanValues = new Hashtable();
		Hashtable htmlValues = new Hashtable();
		Hashtable choiceValues = new Hashtable();

		// first distribute the fields into the different categories
		Enumeration customfieldsEnum = customFields.elements();
		while (customfieldsEnum.hasMoreElements()) 
		{
			CCustomFieldValueDescriptor descriptor = (CCustomFieldValueDescriptor) customfieldsEnum.nextElement();
			switch (descriptor.type)
			{
			case 1:
				stringValues.put(descriptor.id, descriptor.valueField.getStringValue());
				break;
				
			case 2:
				integerValues.put(descriptor.id, descriptor.valueField.getStringValue());
				break;
				
			case 3:
				booleanValues.put(descriptor.id, descriptor.valueField.getStringValue());
				break;
				
			case 4:
				htmlValues.put(descriptor.id, descriptor.valueField.getStringValue());
				break;
				
			case 5:
				choiceValues.put(descriptor.id, descriptor.valueField.getStringValue());
				break;
			}
		}
		
		// insert the custom field values into the database
		if (insertCustomFieldValues(search_id, "cust_string", stringValues, true) < 0) 
		{
			failures++;
		}
		
		if (insertCustomFieldValues(search_id, "cust_integer", integerValues, false) < 0) 
		{
			failures++;
		}
		
		if (insertCustomFieldValues(search_id, "cust_boolean", booleanValues, false) < 0) 
		{
			failures++;
		}
		
		if (insertCustomFieldValues(search_id, "cust_html", htmlValues, true) < 0) 
		{
			failures++;
		}
		
		if (insertCustomFieldValues(search_id, "cust_choice", choiceValues, true) < 0) 
		{
			failures++;
		}
		
		// condition values are only inserted when they are given
		if (conditionCustomFields != null)
		{
			Hashtable conditionStringValues = new Hashtable();
			Hashtable conditionIntegerValues = new Hashtable();
			Hashtable conditionBooleanValues = new Hashtable();
			Hashtable conditionHtmlValues = new Hashtable();
			Hashtable conditionChoiceValues = new Hashtable();
			
			// first distribute the fields into the different categories
			customfieldsEnum = conditionCustomFields.elements();
			while (customfieldsEnum.hasMoreElements()) 
			{
				CCustomFieldValueDescriptor descriptor = (CCustomFieldValueDescriptor) customfieldsEnum.nextElement();
				switch (descriptor.type)
				{
				case 1:
					conditionStringValues.put(descriptor.id, descriptor.valueField.getStringValue());
					break;
					
				case 2:
					conditionIntegerValues.put(descriptor.id, descriptor.valueField.getStringValue());
					break;
					
				case 3:
					conditionBooleanValues.put(descriptor.id, descriptor.valueField.getStringValue());
					break;
					
				case 4:
					conditionHtmlValues.put(descriptor.id, descriptor.valueField.getStringValue());
					break;
					
				case 5:
					conditionChoiceValues.put(descriptor.id, descriptor.valueField.getStringValue());
					break;
				}
			}
			
			// conditions for custom fields were given, insert them
			if (insertCustomFieldValues(search_id, "cust_string", conditionStringValues, true) < 0) 
			{
				failures++;
			}
			
			if (insertCustomFieldValues(search_id, "cust_integer", conditionIntegerValues, false) < 0) 
			{
				failures++;
			}
			
			if (insertCustomFieldValues(search_id, "cust_boolean", conditionBooleanValues, false) < 0) 
			{
				failures++;
			}
			
			if (insertCustomFieldValues(search_id, "cust_html", conditionHtmlValues, true) < 0) 
			{
				failures++;
			}
		
			if (insertCustomFieldValues(search_id, "cust_choice", conditionChoiceValues, true) < 0) 
			{
				failures++;
			}		
		}
		
		return failures > 0 ? -1 : 1;	
	}
	
	/**
	 * Inserts the given custom field values of one type for the given search.
	 */
	private int insertCustomFieldValues(String search_id, String table, Hashtable customfieldvalues, boolean quotedValues) 
	{
		Vector queries = new Vector();
		
		String surround = quotedValues ? "'" : "";
		
		if (customfieldvalues.size() > 0) 
		{
			if ((AppSettings.activeTabIndex == 1) || (AppSettings.activeTabIndex == 4))
			{
				String template = "INSERT INTO table_search_#table# VALUES #LOOP_START#(#search_id#, ##table#_id#, #surround##value##surround#)#LOOP_STOP#";
				template = template.replace("#table#", table).replaceAll("#surround#", surround);
				queries = SqlQueryBuilder.buildLoopQueries(template, "#search_id#", search_id, "#" + table + "_id#", "#value#", customfieldvalues, ",");
			} 
			else if (AppSettings.activeTabIndex == 2) 
			{
				String template = "INSERT ALL  #LOOP_START#INTO table_search_#table# VALUES (#search_id#, ##table#_id#, #surround##value##surround#)#LOOP_STOP# SELECT * FROM dual";
				template = template.replace("#table#", table).replaceAll("#surround#", surround);
				queries = SqlQueryBuilder.buildLoopQueries(template, "#search_id#", search_id, "#" + table + "_id#", "#value#", customfieldvalues, " ");
			} 
			else if (AppSettings.activeTabIndex == 3) 
			{ 
				String template = "INSERT INTO table_search_#table# #LOOP_START#SELECT #search_id#, ##table#_id#, #surround##value##surround# #LOOP_STOP#";
				template = template.replace("#table#", table).replaceAll("#surround#", surround);
				queries = SqlQueryBuilder.buildLoopQueries(template, "#search_id#", search_id, "#" + table + "_id#", "#value#", customfieldvalues, "UNION ALL ");
			}

			return executeBatchUpdate((short) 2, queries);
		}
		return 1; // everything went OK
	}

	/**
	 * Inserts a message.
	 */
	public int insertMessage(String type, String id, String date_submitted, String user_id, String message)
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting message on " + type + " " + id + "..."); 
		
		if (message == null) 
		{
			message = "";
		} 
		else if (message.length() >= 8192) 
		{
			message = CTextUtils.left(message, 8192);
		}	
		
		String statement = "INSERT INTO table_comment (type, id, date_submitted, user_id, message)VALUES (#type#, #id#, #date_submitted#, #user_id#, #message#)";
		statement = CSqlUtils.computeStatement(statement, new String[][] {
				{ "#type#", type },
				{ "#id#", id },
				{ "#date_submitted#", CSqlUtils.dateTime(date_submitted, AppSettings.activeTabIndex) },
				{ "#user_id#", user_id },
				{ "#message#", "'" + SqlQueryBuilder.escapeSqlValue(message) + "'" }
		});
		
		return executeInsert((short) 1, statement, "id");
	}

	/**
	 * Inserts several identical messages given an identifier (type) and  a vector of identifiers (ids).
	 */
	public int insertMessages(String type, Vector ids, String date_submitted, String user_id, String message)
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting message on " + type + " " + ids + "..."); 
		
		if (message == null) 
		{
			message = "";
		} 
		else if (message.length() >= 8192) 
		{
			message = CTextUtils.left(message, 8192);
		}
		
		if ((ids != null) && (ids.size() > 0)) 
		{
			Vector queries = new Vector();
			
			if ((AppSettings.activeTabIndex == 1) || (AppSettings.activeTabIndex == 4)) 
			{
				String template = "INSERT INTO table_comment (type, id, date_submitted, user_id, message) VALUES #LOOP_START#(#type#, #id#, #date_submitted#, #user_id#, #message#)#LOOP_STOP#";
				template = template.replaceAll("#type#", type);
				template = template.replaceAll("#date_submitted#", CSqlUtils.dateTime(date_submitted, AppSettings.activeTabIndex));
				template = template.replaceAll("#user_id#", user_id);	
				template = template.replace("#message#", "'" + SqlQueryBuilder.escapeSqlValue(message) + "'");

				queries = CSqlUtils.computeMultipleStatement(template, "#id#",ids, ",");
			} 
			else if (AppSettings.activeTabIndex == 2) 
			{
				String template = "INSERT ALL #LOOP_START#INTO table_comment (type, id, date_submitted, user_id, message) VALUES (#type#, #id#, #date_submitted#, #user_id#, #message#)#LOOP_STOP# SELECT * FROM dual";
				template = template.replaceAll("#type#", type);
				template = template.replaceAll("#date_submitted#", CSqlUtils.dateTime(date_submitted, AppSettings.activeTabIndex));
				template = template.replaceAll("#user_id#", user_id);	
				template = template.replace("#message#", "'" + SqlQueryBuilder.escapeSqlValue(message) + "'");

				queries = CSqlUtils.computeMultipleStatement(template, "#id#",ids, " ");
			} 
			else if (AppSettings.activeTabIndex == 3) 
			{
				String template = "INSERT INTO table_comment (type, id, date_submitted, user_id, message) #LOOP_START#SELECT #type#, #id#, #date_submitted#, #user_id#, #message# #LOOP_STOP#";
				template = template.replaceAll("#type#", type);
				template = template.replaceAll("#date_submitted#", CSqlUtils.dateTime(date_submitted, AppSettings.activeTabIndex));
				template = template.replaceAll("#user_id#", user_id);	
				template = template.replace("#message#", "'" + SqlQueryBuilder.escapeSqlValue(message) + "'");

				queries = CSqlUtils.computeMultipleStatement(template, "#id#",ids, "UNION ALL ");
			}

			return executeBatchUpdate((short) 2, queries);
		} 
		else 
		{
			return 0; // we didn't insert any row but it's not a problem
		}
	}

	/**
	 * Inserts the given tracking information.
	 */
	public int insertChange(String type, String id, String date_submitted, String user_id, String action, String information)
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting change on " + type + " " + id + "..."); 
		
		if (information == null) 
		{
			information = "";
		} 
		
		else if (information.length() >= 254) 
		{
			information = CTextUtils.left(information, 254);
		};	
		
		String statement = "INSERT INTO table_change (type, id, date_submitted, user_id, action, information)VALUES (#type#, #id#, #date_submitted#, #user_id#, #action#, #information#)";
		statement = CSqlUtils.computeStatement(statement, new String[][] {
				{ "#type#", type },
				{ "#id#", id },
				{ "#date_submitted#", CSqlUtils.dateTime(date_submitted, AppSettings.activeTabIndex) },
				{ "#user_id#", user_id },
				{ "#action#", action },
				{ "#information#", "'" + SqlQueryBuilder.escapeSqlValue(information) + "'" }
		});
		
		return executeInsert((short) 1, statement, "id");
	}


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
            if (AppSettings.activeTabIndex == 1 || AppSettings.activeTabIndex == 4) {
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
     * insert one change per id, the information of the change at index i being informations(i)
     * ("" when the vector holds none for that index, as the REST delete handlers pass)
     */
    public int insertChanges(String changeType, Vector changeIds, Vector informations, String dateSubmitted, String userId, String action) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "inserting changes on " + changeType + " " + changeIds + "...");
        if (changeIds == null || changeIds.size() == 0)
            return 0;
        if (informations == null || informations.size() == 0)
            return insertChanges(changeType, changeIds, dateSubmitted, userId, action, "");

        int lResult = 0;
        for (int i = 0; i < changeIds.size(); i++) {
            String lInformation = i < informations.size() && informations.get(i) != null ? "" + informations.get(i) : "";
            if (insertChange(changeType, "" + changeIds.get(i), dateSubmitted, userId, action, lInformation) < 0)
                lResult = -1;
        }
        return lResult;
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
        if (ServiceLocator.getDeleter().deleteSprintDevelopers(sprintId) == -1) {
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
        if (ServiceLocator.getDeleter().deleteSprintTasks(sprintId) == -1) {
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
        if (ServiceLocator.getDeleter().deleteUsergroupFolders(userGroupId) == -1) {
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
        if (ServiceLocator.getDeleter().deleteUsergroupRequirementFolders(userGroupId, connectorIndex) == -1) {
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
        if (ServiceLocator.getDeleter().deleteUsergroupDefectFolders(userGroupId, connectorIndex) == -1) {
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


	/**
	 * Add defect external folders that will become "default folders"
	 * to a given user group for a given TM connector index.
	 *
	 * @param folderIds a vector of folder IDs to add.
	 * @param userGroupId id of the user group.
	 * @param connectorIndex the TM connector index.
	 *
	 * @return the result of the batch update, 0 when there is nothing to add.
	 */
	public int insertDefectExternalFoldersToUserGroup(Vector folderIds, String userGroupId, String connectorIndex) {

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "affecting add defect external folders "+folderIds+" to user group "+userGroupId+" on connectorIndex "+connectorIndex+"...");
		// An empty vector returns 0 before any id is parsed, so a bad userGroupId or
		// connectorIndex is only caught when there are folders to add.
		if(folderIds.size()>0) {
			userGroupId = toSqlId(userGroupId);
			connectorIndex = toSqlId(connectorIndex);
			// If activeTabIndex is not 1, 2, 3 or 4, sqls stays empty and the empty batch is
			// passed to executeBatchUpdate.
			Vector sqls = new Vector();
			// activeTabIndex selects the SQL dialect: 2 uses Oracle's INSERT ALL, 3 an INSERT ... SELECT ... UNION ALL, 1 and 4 a multi-row VALUES
			if(AppContext.activeTabIndex!=1 && AppContext.activeTabIndex!=4) {
				if(AppContext.activeTabIndex==2) {
					// connectorIndex is the same in every row, so it is substituted once in the
					// template before the loop expansion; only #usergroup_id# and #folder_id# are
					// left for computeMultipleStatement.
					sqls = CSqlUtils.computeMultipleStatement(
									("INSERT ALL #LOOP_START#" +
									"INTO table_usergroup_def_folder VALUES (#usergroup_id#, #conn_index#, #folder_id#)" +
									"#LOOP_STOP#" +
									" SELECT * FROM dual").replaceFirst("#conn_index#", connectorIndex),
									"#usergroup_id#", userGroupId,
									"#folder_id#", folderIds,
									" ");
				} else if(AppContext.activeTabIndex==3) {
					sqls = CSqlUtils.computeMultipleStatement(
									"INSERT INTO table_usergroup_def_folder #LOOP_START#SELECT #usergroup_id#, #conn_index#, #folder_id# #LOOP_STOP#"
									.replaceFirst("#conn_index#", connectorIndex),
									"#usergroup_id#", userGroupId,
									"#folder_id#", folderIds,
									"UNION ALL ");
				}
			} else {
				sqls = CSqlUtils.computeMultipleStatement(
								("INSERT INTO table_usergroup_def_folder VALUES "+
								"#LOOP_START#(#usergroup_id#, #conn_index#, #folder_id#)#LOOP_STOP#").replaceFirst("#conn_index#", connectorIndex),
								"#usergroup_id#", userGroupId,
								"#folder_id#", folderIds,
								",");
			}
			int res = 0;
			try {
				// Any exception from the batch is swallowed, and res stays 0, so a failure looks
				// the same as the empty-input result.
				res = executeBatchUpdate((short) 2, sqls);
			} catch (Exception e) {};
			return res;
		}
		return 0;
	}

	/**
	 * Add user groups to a given folder.
	 *
	 * @param userGroupIds a vector of user group IDs to add.
	 * @param folderId the folder ID.
	 *
	 * @return the result of the batch update, 0 when there is nothing to add.
	 */
	public int addUserGroupsToFolder(Vector userGroupIds, String folderId) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "affecting add user group "+userGroupIds+" to folder "+folderId+"...");
		if(userGroupIds.size()>0) {
			folderId = toSqlId(folderId);

			Vector sqls = new Vector();
			// Same dialect switch as in insertDefectExternalFoldersToUserGroup: 2 for INSERT ALL,
			// 3 for SELECT ... UNION ALL, 1 and 4 for a multi-row VALUES list.
			if(AppContext.activeTabIndex!=1 && AppContext.activeTabIndex!=4) {
				if(AppContext.activeTabIndex==2) {
					sqls = CSqlUtils.computeMultipleStatement(
									"INSERT ALL #LOOP_START#" +
									"INTO table_usergroup_folder VALUES (#usergroup_id#, #folder_id#)" +
									"#LOOP_STOP#" +
									" SELECT * FROM dual",
									"#folder_id#", folderId,
									"#usergroup_id#", userGroupIds,
									" ");
				} else if(AppContext.activeTabIndex==3) {
					sqls = CSqlUtils.computeMultipleStatement(
									"INSERT INTO table_usergroup_folder #LOOP_START#SELECT #usergroup_id#, #folder_id# #LOOP_STOP#",
									"#folder_id#", folderId,
									"#usergroup_id#", userGroupIds,
									"UNION ALL ");
				}
			} else {
				sqls = CSqlUtils.computeMultipleStatement(
								"INSERT INTO table_usergroup_folder VALUES "+
								"#LOOP_START#(#usergroup_id#, #folder_id#)#LOOP_STOP#",
								"#folder_id#", folderId,
								"#usergroup_id#", userGroupIds,
								",");
			}
			int res = 0;
			try {
				res = executeBatchUpdate((short) 2, sqls);
			} catch (Exception e) {};
			return res;
		}
		return 0;
	}

	/**
	 * Copy rights from a given source folder, to a given destination folder.
	 *
	 * @param sourceFolderId the source folder ID.
	 * @param destFolderId the destination folder ID.
	 *
	 * @return the result of the insert.
	 */
	public int addUserGroupsFromParentFolder(String sourceFolderId, String destFolderId) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "affecting add user group from parent folder "+sourceFolderId+" to folder "+destFolderId+"...");
		// usergroup_folder
		String sql = "INSERT INTO table_usergroup_folder(usergroup_id, folder_id)" +
					" SELECT usergroup_id, #folder_id#" +
					" FROM table_usergroup_folder WHERE folder_id=#parent_folder_id#";
		// Both ids go through toSqlId before substitution, so a non-numeric id throws here instead
		// of reaching the database.
		sql = sql.replaceFirst("#folder_id#", toSqlId(destFolderId));
		sql = sql.replaceFirst("#parent_folder_id#", toSqlId(sourceFolderId));
		// Every group with rights on the source folder gets the same rights on the destination
		// folder; the method does not check for rows that already exist there.
		return executeInsert((short) 1, sql, (String) null);
	}

	/**
	 * Copy rights from companies to a given folder.
	 *
	 * @param companyId the company id
	 * @param folderId the folder id.
	 *
	 * @return the result of the insert.
	 */
	public int addUserGroupsFromCompany(String companyId, String folderId) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "affecting add user group from company "+companyId+" to folder "+folderId+"...");
		// usergroup_folder<-usergroup_company
		String sql = "INSERT INTO table_usergroup_folder(usergroup_id, folder_id)" +
					" SELECT usergroup_id, #folder_id#" +
					" FROM table_usergroup_company WHERE company_id=#company_id#";
		sql = sql.replaceFirst("#folder_id#", toSqlId(folderId));
		sql = sql.replaceFirst("#company_id#", toSqlId(companyId));
		return executeInsert((short) 1, sql, (String) null);
	}

	public int addUserGroupsFromCategories(String categoryId, String folderId) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "affecting add user group from categoryId "+categoryId+" to folder "+folderId+"...");
		// usergroup_folder<-usergroup_category
		String sql = "INSERT INTO table_usergroup_folder(usergroup_id, folder_id)" +
					" SELECT usergroup_id, #folder_id#" +
					" FROM table_usergroup_category WHERE category_id=#category_id#";
		sql = sql.replaceFirst("#folder_id#", toSqlId(folderId));
		sql = sql.replaceFirst("#category_id#", toSqlId(categoryId));
		return executeInsert((short) 1, sql, (String) null);
	}

	public int replaceCompaniesOfUserGroup(Vector companyIds, String userGroupId) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "affecting companies "+companyIds+" to user group "+userGroupId+"...");

		// The old links are deleted before the new ones are added, so if the add fails afterwards
		// the group keeps no companies at all.
		if(ServiceLocator.getDeleter().deleteUsergroupCompanies(userGroupId)==-1) {
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "couldn't delete companies...");
			return -1;
		}

		// An empty companyIds vector clears every company of the group and returns 0.
		return addCompaniesToUserGroup(companyIds, userGroupId);
	}

	public int addCompaniesToUserGroup(Vector companyIds, String userGroupId) {

		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "affecting add companies "+companyIds+" to user group "+userGroupId+"...");
		if(companyIds.size()>0) {
			userGroupId = toSqlId(userGroupId);

			Vector sqls = new Vector();
			if(AppContext.activeTabIndex!=1 && AppContext.activeTabIndex!=4) {
				if(AppContext.activeTabIndex==2) {
					sqls = CSqlUtils.computeMultipleStatement(
									"INSERT ALL #LOOP_START#" +
									"INTO table_usergroup_company VALUES (#usergroup_id#, #company_id#)" +
									"#LOOP_STOP#" +
									" SELECT * FROM dual",
									"#usergroup_id#", userGroupId,
									"#company_id#", companyIds,
									" ");
				} else if(AppContext.activeTabIndex==3) {
					sqls = CSqlUtils.computeMultipleStatement(
									"INSERT INTO table_usergroup_company #LOOP_START#SELECT #usergroup_id#, #company_id# #LOOP_STOP#",
									"#usergroup_id#", userGroupId,
									"#company_id#", companyIds,
									"UNION ALL ");
				}
			} else {
				sqls = CSqlUtils.computeMultipleStatement(
								"INSERT INTO table_usergroup_company VALUES "+
								"#LOOP_START#(#usergroup_id#, #company_id#)#LOOP_STOP#",
								"#usergroup_id#", userGroupId,
								"#company_id#", companyIds,
								",");
			}
			int res = 0;
			try {
				res = executeBatchUpdate((short) 2, sqls);
			} catch (Exception e) {};
			return res;
		}
		return 0;
	}

	public int addUserGroupsToCompany(Vector userGroupIds, String companyId) {
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "affecting add user group "+userGroupIds+" to company "+companyId+"...");
		if(userGroupIds.size()>0) {
			companyId = toSqlId(companyId);

			Vector sqls = new Vector();
			if(AppContext.activeTabIndex!=1 && AppContext.activeTabIndex!=4) {
				if(AppContext.activeTabIndex==2) {
					sqls = CSqlUtils.computeMultipleStatement(
									"INSERT ALL #LOOP_START#" +
									"INTO table_usergroup_company VALUES (#usergroup_id#, #company_id#)" +
									"#LOOP_STOP#" +
									" SELECT * FROM dual",
									"#company_id#", companyId,
									"#usergroup_id#", userGroupIds,
									" ");
				} else if(AppContext.activeTabIndex==3) {
					sqls = CSqlUtils.computeMultipleStatement(
									"INSERT INTO table_usergroup_company #LOOP_START#SELECT #usergroup_id#, #company_id# #LOOP_STOP#",
									"#company_id#", companyId,
									"#usergroup_id#", userGroupIds,
									"UNION ALL ");
				}
			} else {
				sqls = CSqlUtils.computeMultipleStatement(
								"INSERT INTO table_usergroup_company VALUES "+
								"#LOOP_START#(#usergroup_id#, #company_id#)#LOOP_STOP#",
								"#company_id#", companyId,
								"#usergroup_id#", userGroupIds,
								",");
			}
			int res = 0;
			try {
				res = executeBatchUpdate((short) 2, sqls);
			} catch (Exception e) {};
			return res;
		}
		return 0;
	}

	public int replaceCategoriesOfUserGroup(Vector categoryIds, String userGroupId) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "affecting categories "+categoryIds+" to user group "+userGroupId+"...");

		// This works like replaceCompaniesOfUserGroup: a failure after the delete leaves the group
		// with no categories.
		if(ServiceLocator.getDeleter().deleteUsergroupCategories(userGroupId)==-1) {
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "couldn't delete categories...");
			return -1;
		}

		return addCategoriesToUserGroup(categoryIds, userGroupId);
	}

	public int addCategoriesToUserGroup(Vector categoryIds, String userGroupId) {
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "affecting add categories "+categoryIds+" to user group "+userGroupId+"...");
		if(categoryIds.size()>0) {
			userGroupId = toSqlId(userGroupId);
			Vector sqls = new Vector();
			if(AppContext.activeTabIndex!=1 && AppContext.activeTabIndex!=4) {
				if(AppContext.activeTabIndex==2) {
					sqls = CSqlUtils.computeMultipleStatement(
									"INSERT ALL #LOOP_START#" +
									"INTO table_usergroup_category VALUES (#usergroup_id#, #category_id#)" +
									"#LOOP_STOP#" +
									" SELECT * FROM dual",
									"#usergroup_id#", userGroupId,
									"#category_id#", categoryIds,
									" ");
				} else if(AppContext.activeTabIndex==3) {
					sqls = CSqlUtils.computeMultipleStatement(
									"INSERT INTO table_usergroup_category #LOOP_START#SELECT #usergroup_id#, #category_id# #LOOP_STOP#",
									"#usergroup_id#", userGroupId,
									"#category_id#", categoryIds,
									"UNION ALL ");
				}
			} else {
				sqls = CSqlUtils.computeMultipleStatement(
								"INSERT INTO table_usergroup_category VALUES "+
								"#LOOP_START#(#usergroup_id#, #category_id#)#LOOP_STOP#",
								"#usergroup_id#", userGroupId,
								"#category_id#", categoryIds,
								",");
			}
			int res = 0;
			try {
				res = executeBatchUpdate((short) 2, sqls);
			} catch (Exception e) {};
			return res;
		}
		return 0;
	}

	public int addUserGroupsToCategory(Vector userGroupIds, String categoryId) {
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "affecting add user group "+userGroupIds+" to category "+categoryId+"...");
		if(userGroupIds.size()>0) {
			categoryId = toSqlId(categoryId);

			Vector sqls = new Vector();
			if(AppContext.activeTabIndex!=1 && AppContext.activeTabIndex!=4) {
				if(AppContext.activeTabIndex==2) {
					sqls = CSqlUtils.computeMultipleStatement(
									"INSERT ALL #LOOP_START#" +
									"INTO table_usergroup_category VALUES (#usergroup_id#, #category_id#)" +
									"#LOOP_STOP#" +
									" SELECT * FROM dual",
									"#category_id#", categoryId,
									"#usergroup_id#", userGroupIds,
									" ");
				} else if(AppContext.activeTabIndex==3) {
					sqls = CSqlUtils.computeMultipleStatement(
									"INSERT INTO table_usergroup_category #LOOP_START#SELECT #usergroup_id#, #category_id# #LOOP_STOP#",
									"#category_id#", categoryId,
									"#usergroup_id#", userGroupIds,
									"UNION ALL ");
				}
			} else {
				sqls = CSqlUtils.computeMultipleStatement(
								"INSERT INTO table_usergroup_category VALUES "+
								"#LOOP_START#(#usergroup_id#, #category_id#)#LOOP_STOP#",
								"#category_id#", categoryId,
								"#usergroup_id#", userGroupIds,
								",");
			}
			int res = 0;
			try {
				res = executeBatchUpdate((short) 2, sqls);
			} catch (Exception e) {};
			return res;
		}
		return 0;
	}

	public int attachDefectToCampaignSessions(int connIndex, Vector cIds, String testId, String defectId) {
		return attachDefectToCampaignSessions(connIndex, cIds, testId, defectId, true);
	}

	public int attachDefectToCampaignSessions(int connIndex, Vector cIds, String testId, String defectId, boolean insertCache) {

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "affecting defect "+defectId+" to campaign session "+cIds+" / test "+testId+"...");

		// With insertCache false, existing defect links are kept and the new ones are added on top
		// of them.
		if(insertCache==true) {
			if(ServiceLocator.getDeleter().deleteCampaignSessionsOfTestDefect(connIndex, testId, defectId)==-1) {
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "couldn't delete campaign sessions...");
				return -1;
			}
		}

		if(cIds.size()>0) {

			// Execution ids from all listed sessions are gathered first and attached in one call,
			// so either the whole set is attached or, on a parse failure, none of it is.
			Vector contentTestExecs = new Vector<Integer>();
			for(Enumeration e = cIds.elements();e.hasMoreElements();) {
				int cId = ((Integer)e.nextElement()).intValue();
				try {
					// testId goes through string concatenation here, so a null testId becomes the
					// text "null".
					Document xmlDoc = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getTestExecutionsOfCampaignSession(""+cId, ""+testId));
					NodeList list = CXmlDocumentFactory.getNodeObjListFromXPath(xmlDoc.getFirstChild(), "object");
					for(int i=0;i<list.getLength();i++) {
						contentTestExecs.add(Integer.valueOf(Integer.parseInt(list.item(i).getAttributes().getNamedItem("id").getNodeValue())));
					}
				} catch (NumberFormatException nfe) {
					// A non-numeric execution id returns 0 and attaches nothing, but the earlier
					// delete has already run when insertCache is true.
					return 0;
				}
			}
			return addTestExecutionsToDefect(connIndex, contentTestExecs, defectId);
		}
		return 0;
	}

	public int addTestExecutionsToDefect(int connIndex, Vector deIds, String defectId) {

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "affecting add test execution "+deIds+" to defect "+defectId+"...");
		if(deIds.size()>0) {
			defectId = toSqlId(defectId);
			// table_test_exec_def
			if(AppContext.activeTabIndex!=1 && AppContext.activeTabIndex!=4) {
				if(AppContext.activeTabIndex==3) {
					Vector<Integer> defectIds = new Vector<Integer>();
					// defectId has already been through toSqlId, so this parse cannot fail on
					// format, but it can still overflow int for ids above 2147483647.
					defectIds.add(Integer.valueOf(Integer.parseInt(defectId)));
					ServiceLocator.getDeleter().deleteTestExecDefectLinks(connIndex, deIds, defectIds);
					// Rows for this defect and these executions are deleted first because this
					// dialect has no insert-if-absent form here; the delete result is ignored, so
					// a failed delete can still let the insert hit duplicates.
					return executeBatchUpdate((short) 2, CSqlUtils.computeMultipleStatement(
									"INSERT INTO table_test_exec_def #LOOP_START#SELECT #defect_id#, #test_exec_id#, #conn_index# #LOOP_STOP#"
									.replaceFirst("#conn_index#", ""+connIndex),
									"#defect_id#", defectId,
									"#test_exec_id#", deIds,
									"UNION ALL "));
				}
				if(AppContext.activeTabIndex==2) {
					boolean failed = false;
					// Each execution gets its own MERGE so an existing defect/execution pair is
					// skipped instead of duplicated; one failing row does not stop the loop, and
					// the method then reports -1 for the whole set.
					for(int i=0;i<deIds.size();i++) {
						// replaceAll treats defectId as a replacement string; this is fine only
						// because toSqlId leaves nothing but digits and an optional minus sign.
						if(executeInsert((short) 1, ("MERGE INTO table_test_exec_def ttarget USING ( " +
										"    SELECT #defect_id# AS did, #test_exec_id# AS teid " +
										"    FROM dual " +
										"    ) tsource ON (tsource.did = ttarget.defect_id AND tsource.teid = ttarget.test_exec_id) WHEN NOT MATCHED THEN " +
										"   INSERT (defect_id, test_exec_id, conn_index) VALUES (tsource.did, tsource.teid, #conn_index#)")
										.replaceAll("#defect_id#", defectId)
										.replaceAll("#test_exec_id#", ""+deIds.get(i))
										.replaceFirst("#conn_index#", ""+connIndex), (String) null) < 0) {
							failed = true;
						}
					}
					// On success this returns the number of executions handled, not the number of
					// rows actually inserted, since matched pairs insert nothing.
					return failed ? -1 : deIds.size();
				}
				// Any dialect index other than 1, 2, 3 or 4 lands here and nothing is written.
				return -1;
			}
			// Dialects 1 and 4 use INSERT IGNORE, so pairs that already exist are silently
			// skipped.
			return executeBatchUpdate((short) 2, CSqlUtils.computeMultipleStatement(
							"INSERT IGNORE INTO table_test_exec_def VALUES #LOOP_START#(#defect_id#, #test_exec_id#, #conn_index#)#LOOP_STOP#"
							.replaceFirst("#conn_index#", ""+connIndex),
							"#defect_id#", defectId,
							"#test_exec_id#", deIds,
							","));
		}
		return 0;
	}
	public int replaceDefectAssignees(Vector assignedToIds, String defectId) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "affecting users "+assignedToIds+" as assignedTo of defect "+defectId+"...");

		// Deletion goes first, and a -1 from it stops the call before any assignee is written.
		if(ServiceLocator.getDeleter().deleteDefectAssignedTo(defectId)==-1) {
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "couldn't delete assignedTo...");
			return -1;
		}

		return addDefectAssignees(assignedToIds, defectId);
	}

	public int addDefectAssignees(Vector assignedToIds, String defectId) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "affecting users "+assignedToIds+" as assignedTo of defect "+defectId+"...");

		if(assignedToIds.size()>0) {
			defectId = toSqlId(defectId);
			Vector sqls = new Vector();
			if(AppContext.activeTabIndex!=1 && AppContext.activeTabIndex!=4) {
				if(AppContext.activeTabIndex==2) {
					sqls = CSqlUtils.computeMultipleStatement(
									"INSERT ALL #LOOP_START#" +
									"INTO table_def_int_assigned_to VALUES (#defect_id#, #assigned_to#)" +
									"#LOOP_STOP#" +
									" SELECT * FROM dual",
									"#defect_id#", defectId,
									"#assigned_to#", assignedToIds,
									" ");
				} else if(AppContext.activeTabIndex==3) {
					sqls = CSqlUtils.computeMultipleStatement(
									"INSERT INTO table_def_int_assigned_to #LOOP_START#SELECT #defect_id#, #assigned_to# #LOOP_STOP#",
									"#defect_id#", defectId,
									"#assigned_to#", assignedToIds,
									"UNION ALL ");
				}
			} else {
				sqls = CSqlUtils.computeMultipleStatement(
								"INSERT INTO table_def_int_assigned_to VALUES "+
								"#LOOP_START#(#defect_id#, #assigned_to#)#LOOP_STOP#",
								"#defect_id#", defectId,
								"#assigned_to#", assignedToIds,
								",");
			}
			// Unlike the user group methods, exceptions from this batch are not caught and reach
			// the caller.
			return executeBatchUpdate((short) 2, sqls);
		}
		return 0;
	}


	/**
	 * Inserts new discussion notification items.
	 *
	 * @param userIds the ids of the users.
	 * @param type Type.
	 * @param objId Id of object in discussions.
	 *
	 * @return the result of the batch update, 0 when there are no users.
	 */
	public int addDiscussionNotifications(Vector userIds, String type, String objId) {
		// type and objId are parsed here for the trace message before the size check, so malformed
		// values throw even when userIds is empty.
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "affecting users "+userIds+" to be notified on discussion "+NodeInfo2.bracketedIdFor(Short.parseShort(type), Integer.parseInt(objId))+"...");

		if(userIds.size()>0) {
			type = toSqlId(type);
			objId = toSqlId(objId);
			Vector sqls = new Vector();
			if(AppContext.activeTabIndex!=1 && AppContext.activeTabIndex!=4) {
				if(AppContext.activeTabIndex==2) {
					// String.replace substitutes every occurrence of #type# and #id#, which keeps
					// the same values on every generated row.
					sqls = CSqlUtils.computeMultipleStatement(
									("INSERT ALL #LOOP_START#" +
									"INTO table_comment_notif (type, id, user_id) VALUES (#type#, #id#, #user_ids#)" +
									"#LOOP_STOP#" +
									" SELECT * FROM dual").replace("#type#", type).replace("#id#", objId),
									"#user_ids#", userIds,
									" ");
				} else if(AppContext.activeTabIndex==3) {
					sqls = CSqlUtils.computeMultipleStatement(
									"INSERT INTO table_comment_notif (type, id, user_id) #LOOP_START#SELECT #type#, #id#, #user_ids# #LOOP_STOP#"
									.replace("#type#", type).replace("#id#", objId),
									"#user_ids#", userIds,
									"UNION ALL ");
				}
			} else {
				sqls = CSqlUtils.computeMultipleStatement(
								("INSERT INTO table_comment_notif (type, id, user_id) VALUES "+
								"#LOOP_START#(#type#, #id#, #user_ids#)#LOOP_STOP#").replace("#type#", type).replace("#id#", objId),
								"#user_ids#", userIds,
								",");
			}
			System.out.println("- - - - end 1 insertDiscussionNotifications()");
			return executeBatchUpdate((short) 2, sqls);
		}
		System.out.println("- - - - end 2 insertDiscussionNotifications()");
		return 0;
	}

	public int replaceProjectManagers(Vector parentUserIds, String projectId) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "affecting managers "+parentUserIds+" to project "+projectId+"...");

		// If the delete fails, the call stops with -1 and the existing managers stay in place.
		if(ServiceLocator.getDeleter().deleteProjectManagers(projectId)==-1) {
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "couldn't delete managers...");
			return -1;
		}

		return addProjectManagers(parentUserIds, projectId);
	}

	public int addProjectManagers(Vector uIds, String projectId) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "affecting add managers "+uIds+" to project "+projectId+"...");

		if(uIds.size()>0) {
			projectId = toSqlId(projectId);
			Vector sqls = new Vector();
			if(AppContext.activeTabIndex!=1 && AppContext.activeTabIndex!=4) {
				if(AppContext.activeTabIndex==2) {
					sqls = CSqlUtils.computeMultipleStatement(
									"INSERT ALL #LOOP_START#" +
									"INTO table_project_manager VALUES (#project_id#, #manager_id#)" +
									"#LOOP_STOP#" +
									" SELECT * FROM dual",
									"#project_id#", projectId,
									"#manager_id#", uIds,
									" ");
				} else if(AppContext.activeTabIndex==3) {
					sqls = CSqlUtils.computeMultipleStatement(
									"INSERT INTO table_project_manager #LOOP_START#SELECT #project_id#, #manager_id# #LOOP_STOP#",
									"#project_id#", projectId,
									"#manager_id#", uIds,
									"UNION ALL ");
				}
			} else {
				sqls = CSqlUtils.computeMultipleStatement(
								"INSERT INTO table_project_manager VALUES "+
								"#LOOP_START#(#project_id#, #manager_id#)#LOOP_STOP#",
								"#project_id#", projectId,
								"#manager_id#", uIds,
								",");
			}
			return executeBatchUpdate((short) 2, sqls);
		}
		return 0;
	}




	public int replaceTestParents(Vector parentTestIds, String testId) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "affecting tests "+parentTestIds+" as parents of test "+testId+"...");

		// The current parents are removed before addParentTests runs, so if that call fails the
		// test has no parents.
		if(ServiceLocator.getDeleter().deleteTestParents(testId)==-1) {
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "couldn't delete tests...");
			return -1;
		}

		return addParentTests(parentTestIds, testId);
	}

	/**
	 * Returns the numeric form of an id to be written into an SQL statement.
	 *
	 * @param id the id.
	 *
	 * @return the id as a number literal.
	 */
	private static String toSqlId(String id) {
		// Parsing to long and printing back means only plain decimal integers reach the SQL text:
		// " 042 " becomes "42", while anything non-numeric, empty or past the long range throws
		// NumberFormatException, and a null id throws NullPointerException.
		return Long.toString(Long.parseLong(id.trim()));
	}
	/**
	* create Tests dependencies structure
	* @param testsId test to link to
	* @param scheme_id test id to link parent tests to
	* @return number of created structure
	*/
	public int addParentTests(Vector<String> testsId,
									  String scheme_id)
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[thread utils  ]  ",
					"affecting add tests " + testsId + " as parents of test " + scheme_id + "...");
			
		if(testsId.size() <= 0)
			return 0;
		
		Vector<String> orderedQueryVector = new Vector<String>();
		
		if( AppSettings.activeTabInnerIndex != 1 &&
			AppSettings.activeTabInnerIndex != 4)
		{			
			if( AppSettings.activeTabInnerIndex == 2)
			{
				// Oracle INSERT ALL :
				// INSERT ALL
				// INTO table_test_dependencies (test_id, dependsFromTest_id) VALUES (scheme_id, testsId0)
				// INTO table_test_dependencies (test_id, dependsFromTest_id) VALUES (scheme_id, testsId1)
				// INTO table_test_dependencies (test_id, dependsFromTest_id) VALUES (scheme_id, testsId2)
				// INTO table_test_dependencies (test_id, dependsFromTest_id) VALUES (scheme_id, testsId3)
				// SELECT * FROM dual
				orderedQueryVector = CSqlUtils.computeMultipleStatement("INSERT ALL #LOOP_START#INTO table_test_dependencies (test_id, dependsFromTest_id) VALUES (#test_id#, #tests_id#) #LOOP_STOP# SELECT * FROM dual",
						   "#test_id#",scheme_id,
						   "#tests_id#",testsId," ");			
			}
			else if( AppSettings.activeTabInnerIndex == 3)
			{			
				// SQL SERVER UNION :
				// INSERT INTO table_test_dependencies (test_id, dependsFromTest_id)
				// SELECT scheme_id, testsId0 UNION ALL
				// SELECT scheme_id, testsId1 UNION ALL
				// SELECT scheme_id, testsId2
				orderedQueryVector = CSqlUtils.computeMultipleStatement("INSERT INTO table_test_dependencies (test_id, dependsFromTest_id) #LOOP_START#SELECT #test_id#, #tests_id# #LOOP_STOP#",
						   "#test_id#",scheme_id,
						   "#tests_id#",testsId,"UNION ALL ");
			}
		}
		else
		{
			// MYSQL/H2 INSERT :
			// INSERT INTO table_test_dependencies (test_id, dependsFromTest_id) VALUES
			// (scheme_id, testsId0), (scheme_id, testsId1), (scheme_id, testsId2);
			orderedQueryVector = CSqlUtils.computeMultipleStatement("INSERT INTO table_test_dependencies (test_id, dependsFromTest_id) VALUES #LOOP_START#(#test_id#, #tests_id#)#LOOP_STOP#",
					  										   "#test_id#",scheme_id,
					  										   "#tests_id#",testsId,",");	
			
		}
		
		return executeBatchUpdate((short) 2, orderedQueryVector);
	}
	
	/**
	* create Tests dependencies structure
	* @param testsId tests to link to
	* @param scheme_id test id to link child tests to
	* @return number of created structure
	*/
	public int replaceChildTests(Vector<String> testsId,
										 String scheme_id)
	{				
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[thread utils  ]  ",
				"affecting tests " + testsId + " as childs of test " + scheme_id + "...");
		
		//Reset previous child tests of this test
		int returnValue = ServiceLocator.getDeleter().deleteTestChilds(scheme_id);
					
		if( returnValue == -1)
		{						
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[thread utils  ]  ",
					"couldn't delete tests...");
							
			return -1;
		}
		
		return addChildTests(testsId, scheme_id);
	}
	
	/**
	* Add dependencies structure
	* @param testsId tests to link to
	* @param scheme_id test id to link child tests to
	* @return number of created structure
	*/
	public int addChildTests(Vector<String> testsId,
								     String scheme_id)
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[thread utils  ]  ",
				"affecting add tests " + testsId + " as childs of test " + scheme_id + "...");
		
		if(testsId.size() <= 0)
			return 0;
		
		Vector<String> orderedQueryVector = new Vector<String>();
		
		if( AppSettings.activeTabInnerIndex != 1 &&
			AppSettings.activeTabInnerIndex != 4)
		{
			if( AppSettings.activeTabInnerIndex == 2)
			{
				//Oracle INSERT ALL :
				//INSERT ALL
				//INTO table_test_dependencies (test_id, dependsFromTest_id) VALUES (schemes_id1, test_id_1)
				//INTO table_test_dependencies (test_id, dependsFromTest_id) VALUES (schemes_id2, test_id_1)
				//INTO table_test_dependencies (test_id, dependsFromTest_id) VALUES (schemes_id3, test_id_1)
				//INTO table_test_dependencies (test_id, dependsFromTest_id) VALUES (schemes_id4, test_id_1)
				//SELECT * FROM dual				
				orderedQueryVector = CSqlUtils.computeMultipleStatement("INSERT ALL #LOOP_START#INTO table_test_dependencies (test_id, dependsFromTest_id) VALUES (#tests_id#, #test_id#)#LOOP_STOP# SELECT * FROM dual",
						   "#test_id#",scheme_id,
						   "#tests_id#",testsId," ");			
			}
			else if( AppSettings.activeTabInnerIndex == 3)
			{			
				//SQL SERVER UNION :
				//INSERT INTO table_test_dependencies (test_id, dependsFromTest_id)
				//SELECT schemes_id1, test_id_1 UNION ALL 
				//SELECT schemes_id2, test_id_1 UNION ALL 
				//SELECT schemes_id3, test_id_1 UNION ALL 
				//SELECT schemes_id4, test_id_1				
				orderedQueryVector = CSqlUtils.computeMultipleStatement("INSERT INTO table_test_dependencies (test_id, dependsFromTest_id)#LOOP_START#SELECT #tests_id#, #test_id# #LOOP_STOP#",
						   "#test_id#",scheme_id,
						   "#tests_id#",testsId,"UNION ALL ");
			}
		}
		else
		{
			//MYSQL/H2 INSERT :
			//INSERT INTO table_test_dependencies (test_id, dependsFromTest_id) VALUES 
			//(schemes_id1, test_id_1), (schemes_id2, test_id_1), (schemes_id3, test_id_1), (schemes_id4, test_id_1)
			orderedQueryVector = CSqlUtils.computeMultipleStatement("INSERT INTO table_test_dependencies (test_id, dependsFromTest_id) VALUES #LOOP_START#(#tests_id#, #test_id#)#LOOP_STOP#",
																	   "#test_id#",scheme_id,
																	   "#tests_id#",testsId,",");		
		}
		
		return executeBatchUpdate((short) 2, orderedQueryVector);
	}
	
	/**
	* link defects to execution
	* @param indexOfXdefTable connection index stored with the links
	* @param defectsId vector to add (links to)
	* @param executionsId vector to add (links to)
	* @return number of created links
	*/
	public int linkDefectsToExecution(int indexOfXdefTable,
									  Vector<String> defectsId,
									  Vector<String> executionsId)
	{				
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[thread utils  ]  ",
				"linking defects " + defectsId + " to test execution " + executionsId + " (index=" + indexOfXdefTable + ")...");
		
		//Reset previous defects linked to these executions
		if( executionsId.size() > 0)
		{
			int returnValue = ServiceLocator.getDeleter().deleteDefectsLinkedToTestExecutions(indexOfXdefTable,
					 																	executionsId);
								
			if( returnValue == -1)
			{			
				CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[thread utils  ]  ",
						"couldn't delete test execution defects...");
								
				return -1;
			}
		}
		
		if(defectsId.size() <= 0)
			return 0;
		
		System.out.println("- - - -  SQL QUERY = " + "INSERT IGNORE INTO table_test_exec_def VALUES #LOOP_START#(#defect_id#, #test_exec_id#, #conn_index#)#LOOP_STOP#".replaceFirst("#conn_index#", ""+indexOfXdefTable));
		
		Vector<String> orderedQueryVector = new Vector<String>();
		
		if( AppSettings.activeTabInnerIndex != 1 &&
			AppSettings.activeTabInnerIndex != 4)
		{
			if( AppSettings.activeTabInnerIndex == 3)
			{			
				ServiceLocator.getDeleter().deleteTestExecDefectLinks(indexOfXdefTable, executionsId, defectsId);				
	
				//SQL SERVER
				//INSERT INTO table_test_exec_def 
				//SELECT defectId1, execId1, connIndex UNION ALL SELECT defectId1, execId2, connIndex UNION ALL 
				//SELECT defectId2, execId1, connIndex UNION ALL SELECT defectId2, execId2, connIndex
				orderedQueryVector = CSqlUtils.computeMultipleStatement("INSERT INTO table_test_exec_def #LOOP_START#SELECT #defect_id#, #test_exec_id#, #conn_index# #LOOP_STOP#".replaceFirst("#conn_index#", ""+indexOfXdefTable),
																				   "#test_exec_id#",executionsId,
																				   "#defect_id#",defectsId,"UNION ALL ");
			}
			else if( AppSettings.activeTabInnerIndex == 2)
			{
				int result = 0;				
				
				// One MERGE per defect/execution pair
				for(int i=0;i<defectsId.size();i++)
				{
					for(int j=0;j<executionsId.size();j++)
					{						
						int iterationResult = this.executeInsert((short) 1,
								  								 "MERGE INTO table_test_exec_def ttarget USING (     SELECT #defect_id# AS did, #test_exec_id# AS teid     FROM dual     ) tsource ON (tsource.did = ttarget.defect_id AND tsource.teid = ttarget.test_exec_id) WHEN NOT MATCHED THEN    INSERT (defect_id, test_exec_id, conn_index) VALUES (tsource.did, tsource.teid, #conn_index#)".replaceAll("#test_exec_id#", executionsId.get(j)+"").replaceAll("#defect_id#", defectsId.get(i)+"").replaceFirst("#conn_index#", ""+indexOfXdefTable),
								  								 (String) null);
						
						if(iterationResult < 0)
							result = -1;
					}
				}
				
				if(result == -1)
					return -1;
				
				return defectsId.size()*executionsId.size();
			}
			else
				return -1;
		}
		else
		{
			//MYSQL INSERT :
			//INSERT IGNORE INTO table_test_exec_def VALUES 
			//(defectId1, execId1, connIndex), (defectId1, execId2, connIndex), (defectId2, execId1, connIndex)
			orderedQueryVector = CSqlUtils.computeMultipleStatement("INSERT IGNORE INTO table_test_exec_def VALUES #LOOP_START#(#defect_id#, #test_exec_id#, #conn_index#)#LOOP_STOP#".replaceFirst("#conn_index#", ""+indexOfXdefTable),
																	"#test_exec_id#",executionsId,
																	"#defect_id#",defectsId,",");
		}
		
		return executeBatchUpdate((short) 2, orderedQueryVector);
	}
	
	/**
	* link defects to exploratory session
	* @param indexOfXdefTable connection index stored with the links
	* @param defectsId vector to add (links to)
	* @param explId vector to add (links to)
	* @return number of created links
	*/
	public int linkDefectsToExploratorySession(int indexOfXdefTable,
											   Vector<String> defectsId,
											   Vector<String> explId)
	{				
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[thread utils  ]  ",
				"linking defects " + defectsId + " to exploratory session " + explId + "...");
		
		//Reset previous defects linked to these exploratory sessions
		int returnValue = ServiceLocator.getDeleter().deleteDefectsLinkedToExplSessions(indexOfXdefTable,
				 																explId);
					
		if( returnValue == -1)
		{			
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[thread utils  ]  ",
					"couldn't delete exploratory sessions defects...");
							
			return -1;
		}
		
		if(defectsId.size() <= 0)
			return 0;
		
		Vector<String> orderedQueryVector = new Vector<String>();
		
		if( AppSettings.activeTabInnerIndex != 1 &&
			AppSettings.activeTabInnerIndex != 4)
		{
			if( AppSettings.activeTabInnerIndex == 3)
			{			
				ServiceLocator.getDeleter().deleteDefectExplLinks(indexOfXdefTable, defectsId, explId);
				
				//SQL SERVER
				//INSERT INTO table_def_expl 
				//SELECT defectId1, explId1, connIndex UNION ALL SELECT defectId1, explId2, connIndex UNION ALL 
				//SELECT defectId2, explId1, connIndex UNION ALL SELECT defectId2, explId2, connIndex
				orderedQueryVector = CSqlUtils.computeMultipleStatement("INSERT INTO table_def_expl #LOOP_START#SELECT #defect_id#, #expl_id#, #conn_index# #LOOP_STOP#".replaceFirst("#conn_index#", ""+indexOfXdefTable),
																				   "#expl_id#",explId,
																				   "#defect_id#",defectsId,"UNION ALL ");
			}
			else if( AppSettings.activeTabInnerIndex == 2)
			{
				int result = 0;
				
				// One MERGE per defect/session pair
				for(int i=0;i<defectsId.size();i++)
				{
					for(int j=0;j<explId.size();j++)
					{						
						int iterationResult = this.executeInsert((short) 1,
								  								 "MERGE INTO table_def_expl ttarget USING (     SELECT #defect_id# AS did, #expl_id# AS eid, #conn_index# AS iid     FROM dual     ) tsource ON (tsource.did = ttarget.defect_id AND tsource.eid = ttarget.expl_id AND tsource.iid = ttarget.conn_index) WHEN NOT MATCHED THEN    INSERT (defect_id, expl_id, conn_index) VALUES (tsource.did, tsource.eid, tsource.iid)".replaceAll("#expl_id#", explId.get(j)+"").replaceAll("#defect_id#", defectsId.get(i)+"").replaceFirst("#conn_index#", ""+indexOfXdefTable),
								  								 (String) null);
						
						if(iterationResult < 0)
							result = -1;
					}
				}
				
				if(result == -1)
					return -1;
				
				return defectsId.size()*explId.size();
			}
			else
				return -1;
		}
		else
		{
			//MYSQL INSERT :
			//INSERT IGNORE INTO table_def_expl VALUES 
			//(defectId1, explId1, connIndex), (defectId1, explId2, connIndex), (defectId2, explId1, connIndex)
			orderedQueryVector = CSqlUtils.computeMultipleStatement("INSERT IGNORE INTO table_def_expl VALUES #LOOP_START#(#defect_id#, #expl_id#, #conn_index#)#LOOP_STOP#".replaceFirst("#conn_index#", ""+indexOfXdefTable),
																	"#expl_id#",explId,
																	"#defect_id#",defectsId,",");
		}
		
		return executeBatchUpdate((short) 2, orderedQueryVector);
	}
	
	/**
	* Set user group access to folders, companies and categories
	* @param userGroupId group id to set access for
	* @param foldersId folders the group gets access to
	* @param companiesId companies the group gets access to
	* @param categoriesId categories the group gets access to
	* @return number of created structure
	*/
	public int setUserGroupAccess(String userGroupId,
										  Vector<String> foldersId,
										  Vector<String> companiesId,
										  Vector<String> categoriesId)
	{		
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[thread utils  ]  ",
				"affecting access rights " + foldersId + " to user group " + userGroupId + "...");
		
		//Reset previous access rights of this user group
		int result = ServiceLocator.getDeleter().deleteUsergroupFolderAccess(userGroupId);
		
		if( result == -1)
		{
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[thread utils  ]  ",
					"couldn't delete user group members...");
							
			return -1;
		}
		
		int insertSuccessCount = 0;
		
		if(foldersId.size() > 0)
		{
			Vector<String> orderedQueryVector = new Vector<String>();
			
			if( AppSettings.activeTabInnerIndex != 1 &&
				AppSettings.activeTabInnerIndex != 4)
			{
				if( AppSettings.activeTabInnerIndex == 2)
				{
					orderedQueryVector = CSqlUtils.computeMultipleStatement("INSERT ALL #LOOP_START#INTO table_usergroup_folder VALUES (#usergroup_id#, #folder_id#)#LOOP_STOP# SELECT * FROM dual",
																			   "#usergroup_id#",userGroupId,
																			   "#folder_id#",foldersId," ");		
				}
				else if( AppSettings.activeTabInnerIndex == 3)
				{
					orderedQueryVector = CSqlUtils.computeMultipleStatement("INSERT INTO table_usergroup_folder #LOOP_START#SELECT #usergroup_id#, #folder_id# #LOOP_STOP#",
																				   "#usergroup_id#",userGroupId,
																				   "#folder_id#",foldersId,"UNION ALL ");			
				}
			}
			else
			{
				orderedQueryVector = CSqlUtils.computeMultipleStatement("INSERT INTO table_usergroup_folder VALUES #LOOP_START#(#usergroup_id#, #folder_id#)#LOOP_STOP#",
																			     "#usergroup_id#",userGroupId,
																			     "#folder_id#",foldersId,",");			
			}

			insertSuccessCount += executeBatchUpdate((short) 2, orderedQueryVector);
		}		

		if(companiesId.size() > 0)
		{
			Vector<String> orderedQueryVector = new Vector<String>();
			
			if( AppSettings.activeTabInnerIndex != 1 &&
				AppSettings.activeTabInnerIndex != 4)
			{
				if( AppSettings.activeTabInnerIndex == 2)
				{
					orderedQueryVector = CSqlUtils.computeMultipleStatement("INSERT ALL #LOOP_START#INTO table_usergroup_company VALUES (#usergroup_id#, #company_id#)#LOOP_STOP# SELECT * FROM dual",
							   "#usergroup_id#",userGroupId,
							   "#company_id#",companiesId," ");		
				}
				else if( AppSettings.activeTabInnerIndex == 3)
				{
					orderedQueryVector = CSqlUtils.computeMultipleStatement("INSERT INTO table_usergroup_company #LOOP_START#SELECT #usergroup_id#, #company_id# #LOOP_STOP#",
							   "#usergroup_id#",userGroupId,
							   "#company_id#",companiesId,"UNION ALL ");			
				}
			}
			else
			{				
				orderedQueryVector = CSqlUtils.computeMultipleStatement("INSERT INTO table_usergroup_company VALUES #LOOP_START#(#usergroup_id#, #company_id#)#LOOP_STOP#",
						     										    "#usergroup_id#",userGroupId,
						     										    "#company_id#",companiesId,",");
			}		
			
			insertSuccessCount += executeBatchUpdate((short) 2, orderedQueryVector);
		}

		if(categoriesId.size() > 0)
		{
			Vector<String> orderedQueryVector = new Vector<String>();
			
			if( AppSettings.activeTabInnerIndex != 1 &&
				AppSettings.activeTabInnerIndex != 4)
			{
				if( AppSettings.activeTabInnerIndex == 2)
				{
					orderedQueryVector = CSqlUtils.computeMultipleStatement("INSERT ALL #LOOP_START#INTO table_usergroup_category VALUES (#usergroup_id#, #category_id#)#LOOP_STOP# SELECT * FROM dual",
							   "#usergroup_id#",userGroupId,
							   "#category_id#",categoriesId," ");		
				}
				else if( AppSettings.activeTabInnerIndex == 3)
				{
					orderedQueryVector = CSqlUtils.computeMultipleStatement("INSERT INTO table_usergroup_category #LOOP_START#SELECT #usergroup_id#, #category_id# #LOOP_STOP#",
							   "#usergroup_id#",userGroupId,
							   "#category_id#",categoriesId,"UNION ALL ");			
				}
			}
			else
			{
				orderedQueryVector = CSqlUtils.computeMultipleStatement("INSERT INTO table_usergroup_category VALUES #LOOP_START#(#usergroup_id#, #category_id#)#LOOP_STOP#",
																		"#usergroup_id#",userGroupId,
																		"#category_id#",categoriesId,",");			
			}

			insertSuccessCount += executeBatchUpdate((short) 2, orderedQueryVector);
		}
		
		return insertSuccessCount;
	}
	
	/**
	* Set campaign session-agent correspondency
	* @param sessionId campaign session id
	* @param instanceIndexes agent id and instance index
	* @param instanceSyncTypes agent id and sync type
	* @return number of created structure, -2 if the user cancelled
	*/
	public int setCampaignSessionAgents(String sessionId,
										Hashtable<Integer, Integer> instanceIndexes,
										Hashtable<Integer, Short> instanceSyncTypes,
										boolean shareInstance,
										boolean askForConfirmation)
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[thread utils  ]  ",
				"affecting agents " + instanceIndexes + " to campaign session " + sessionId + "...");
		
		// Confirmation for list modification
		if(askForConfirmation)
		{
			int response = CUtils.showQuestionNoYesMessage(AppSettings.rootFrame,
					   				  AppSettings.localization.getTerm("warning.title.Data_will_be_erase"),
															  AppSettings.localization.getTerm("warning.content.You_will_loose_former_results"),
															  AppSettings.localization.getTerm("warning.question.Confirm_choice_results_erased"),
															  3,
															  new Object[] { AppSettings.localization.getTerm("button.yes"),
															  				 AppSettings.localization.getTerm("button.no")});			
			
			if(response != 0)
			{
				/* Modification aborted */					
				if(response == 1)
					return -2;
				if(response == -1)
					return -2;
				
				return -2;
			}			
		}		
		
		//Reset previous agents of this campaign session
		int result = ServiceLocator.getDeleter().deleteInstancesOfSession(sessionId);
		
		if( result == -1)
		{
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[thread utils  ]  ",
					"couldn't delete session agents...");
							
			return -1;
		}
		
		return addSessionAgents(sessionId,
								instanceIndexes,
								instanceSyncTypes,
								shareInstance);
	}
	
	/**
	* Delete agents from a campaign session
	* @param sessionId campaign session id
	* @param agentIds agents to remove
	* @return number of removed agents, -2 if the user cancelled
	*/
	public int deleteSessionAgents(String sessionId,
								   Vector<String> agentIds,
								   boolean askForConfirmation)
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[thread utils  ]  ",
				"deleting agents " + agentIds + " from campaign session " + sessionId + "...");
		
		if(agentIds.size() <= 0)
			return 0;
		
		// Confirmation for list modification
		if(askForConfirmation)
		{
			int response = CUtils.showQuestionNoYesMessage(AppSettings.rootFrame,
					   				  AppSettings.localization.getTerm("warning.title.Data_will_be_erase"),
															  AppSettings.localization.getTerm("warning.content.You_will_loose_former_results"),
															  AppSettings.localization.getTerm("warning.question.Confirm_choice_results_erased"),
															  3,
															  new Object[] { AppSettings.localization.getTerm("button.yes"),
															  				 AppSettings.localization.getTerm("button.no")});			
			
			if(response != 0)
			{
				/* Modification aborted */					
				if(response == 1)
					return -2;
				if(response == -1)
					return -2;
				
				return -2;
			}			
		}		
		
		int returnValue = ServiceLocator.getDeleter().deleteInstancesOfAgents(sessionId, agentIds);
					
		if( returnValue < 0)
		{
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[thread utils  ]  ",
					"couldn't delete all session agents");
							
			return -1;
		}
		
		return agentIds.size();
	}
	
	/**
	* Add campaign session-agent correspondency
	* @param sessionId campaign session id
	* @param instanceIndexes agent id and instance index
	* @param instanceSyncTypes agent id and sync type
	* @return number of created structure
	*/
	public int addSessionAgents(String sessionId,
								Hashtable<Integer, Integer> instanceIndexes,
								Hashtable<Integer, Short> instanceSyncTypes,
								boolean shareInstance)
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[thread utils  ]  ",
				"adding agents " + instanceIndexes + " to campaign session " + sessionId + "...");
		
		int insertSuccessCount = 0;
		
		if(instanceIndexes.size() > 0)
		{
			Vector<String> orderedQueryVector = new Vector<String>();
			
			if( AppSettings.activeTabInnerIndex != 1 &&
				AppSettings.activeTabInnerIndex != 4)
			{
				if( AppSettings.activeTabInnerIndex == 2)
				{
					orderedQueryVector = CSqlUtils.computeMultipleStatementToAffectSessionAgents("INSERT ALL #LOOP_START#INTO table_instance (campaign_session_id, agent_id, instance_index, sync_type, any_agent) VALUES (#campaign_session_id#, #agent_id#, #instance_index#, #sync_type#, #any_agent#)#LOOP_STOP# SELECT * FROM dual",
																								   "#campaign_session_id#",sessionId,
																								   "#agent_id#","#instance_index#",instanceIndexes,"#sync_type#",instanceSyncTypes,"#any_agent#",shareInstance," ");			
				}
				else if( AppSettings.activeTabInnerIndex == 3)
				{
					orderedQueryVector = CSqlUtils.computeMultipleStatementToAffectSessionAgents("INSERT INTO table_instance (campaign_session_id, agent_id, instance_index, sync_type, any_agent) #LOOP_START#SELECT #campaign_session_id#, #agent_id#, #instance_index#, #sync_type#, #any_agent# #LOOP_STOP#",
							   "#campaign_session_id#",sessionId,
							   "#agent_id#","#instance_index#",instanceIndexes,"#sync_type#",instanceSyncTypes,"#any_agent#",shareInstance,"UNION ALL ");			
				}
			}
			else
			{
				orderedQueryVector = CSqlUtils.computeMultipleStatementToAffectSessionAgents("INSERT INTO table_instance (campaign_session_id, agent_id, instance_index, sync_type, any_agent) VALUES #LOOP_START#(#campaign_session_id#, #agent_id#, #instance_index#, #sync_type#, #any_agent#)#LOOP_STOP#",
																						 "#campaign_session_id#",sessionId,
																						 "#agent_id#","#instance_index#",instanceIndexes,"#sync_type#",instanceSyncTypes,"#any_agent#",shareInstance,",");			
			}

			insertSuccessCount += executeBatchUpdate((short) 2, orderedQueryVector);
		}
		
		return insertSuccessCount;
	}
	
	/**
	* Associate an agent to a campaign session if not already associated
	* @param campaignSessionId campaign session id
	* @param agentId agent id
	* @param shareInstance any agent flag
	*/
	public int ensureAgentAssociated(String campaignSessionId,
									 int agentId,
									 boolean shareInstance)
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[thread utils  ]  ",
				"ensuring agent " + agentId + " is associated to campaign session " + campaignSessionId + "...");
		
		int returnValue = ServiceLocator.getReader().countRows("table_instance",
									 														 "campaign_session_id",campaignSessionId,
									 														 "agent_id",""+agentId);
		
		//Associate the agent if no association exists yet
		if( returnValue <= 0)
		{
			Hashtable<Integer,Integer> listToAssociateWithSession = new Hashtable<Integer,Integer>();
			
			listToAssociateWithSession.put(agentId, 1);
			
			Hashtable<Integer,Short> syncIndexes = new Hashtable<Integer,Short>();
			
			syncIndexes.put(agentId, (short) 0);			
			
			return addSessionAgents(campaignSessionId,
					 									 listToAssociateWithSession,
					 									 syncIndexes,
					 									 shareInstance);
		}
		
		return 1;
	}
	
	/**
	* Set schedule agents
	* @param scheduleId schedule id
	* @param agentsCount agents id and count
	* @param agentSyncTypes agents id and sync type
	* @param anyAgent any agent flag
	* @return number of created structure
	*/
	public int setScheduleAgents(String scheduleId,
							  Hashtable<String, Integer> agentsCount,
							  Hashtable<String, Short> agentSyncTypes,
							  boolean anyAgent)
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[thread utils  ]  ",
				"affecting agents " + agentsCount + " to schedule " + scheduleId + "...");
		
		//Reset previous agents of this schedule
		int result = ServiceLocator.getDeleter().deleteScheduleAgents(scheduleId);
		
		if( result == -1)
		{
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[thread utils  ]  ",
					"couldn't delete schedule agents...");
							
			return -1;
		}
		
		if(agentsCount.size() > 0)
		{
			Vector<String> orderedQueryVector = new Vector<String>();
			
			if( AppSettings.activeTabInnerIndex != 1 &&
				AppSettings.activeTabInnerIndex != 4)
			{
				if( AppSettings.activeTabInnerIndex == 2)
				{
					orderedQueryVector = CSqlUtils.computeMultipleStatementToAffectScheduleAgents("INSERT ALL #LOOP_START#INTO table_sch_agent VALUES (#schedule_id#, #agent_id#, #nb_instance#, #sync_type#, #any_agent#)#LOOP_STOP# SELECT * FROM dual",
																								   "#schedule_id#",scheduleId,
																								   "#agent_id#","#nb_instance#",agentsCount,
																								   "#sync_type#",agentSyncTypes,
																								   "#any_agent#",anyAgent," ");			
				}
				else if( AppSettings.activeTabInnerIndex == 3)
				{
					orderedQueryVector = CSqlUtils.computeMultipleStatementToAffectScheduleAgents("INSERT INTO table_sch_agent #LOOP_START#SELECT #schedule_id#, #agent_id#, #nb_instance#, #sync_type#, #any_agent# #LOOP_STOP#",
							   "#schedule_id#",scheduleId,
							   "#agent_id#","#nb_instance#",agentsCount,
							   "#sync_type#",agentSyncTypes,
							   "#any_agent#",anyAgent,"UNION ALL ");			
				}
			}
			else
			{
				orderedQueryVector = CSqlUtils.computeMultipleStatementToAffectScheduleAgents("INSERT INTO table_sch_agent VALUES #LOOP_START#(#schedule_id#, #agent_id#, #nb_instance#, #sync_type#, #any_agent#)#LOOP_STOP#",
																							   "#schedule_id#",scheduleId,
																							   "#agent_id#","#nb_instance#",agentsCount,
																							   "#sync_type#",agentSyncTypes,
																							   "#any_agent#",anyAgent,",");			
			}

			return executeBatchUpdate((short) 2, 
									  orderedQueryVector);
		}

		return 0;
	}
	
	/**
	* Set instance sync id for a category
	* @param instanceName Instance to set to
	* @param category category to set
	* @param syncId id of sync to set
	*/
	public synchronized int insertInstanceSync(String instanceName,
											   String category,
											   String syncId)
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[thread utils  ]  ",
				"update instance " + instanceName + " category " + category + " to sync id " + syncId + "...");
		
		return executeInsertCore((short) 1,
						  		 CSqlUtils.computeStatement("INSERT INTO table_sync VALUES (#instance_id#, #category_id#, #sync_id#)",new String[][]{	{"#instance_id#", instanceName},
																				    												    			{"#category_id#", category},
																															{"#sync_id#", syncId}	}),
						  		 "instance_id",
						  		 true,
						  		 true);		
	}

    /**
     * Replaces the boolean attributes of a test.
     * @param boolean_attributes The attributes to be attributed
     * @param test_id The test id
     * @return the update result, 0 if there is nothing to insert, -1 if the old attributes couldn't be deleted
     */
    public int addTestBooleanAttributes(Hashtable boolean_attributes, String test_id) {
        Vector queries;
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ","affecting boolean attributes " + boolean_attributes + " to test " + test_id + "...");

        if (ServiceLocator.getDeleter().deleteTestBooleanAttributes(test_id) == -1) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ","couldn't delete boolean attr...");
            return -1;
        }

        if (boolean_attributes.size() > 0) {
            queries = new Vector();
            if(AppSettings.activeTabIndex==1 || AppSettings.activeTabIndex==4) {
                queries = SqlQueryBuilder.buildLoopQueries("INSERT INTO table_test_attr_boolean VALUES #LOOP_START#(#test_id#, #attr_boolean_id#, #test_attr_boolean#)#LOOP_STOP#", "#test_id#", test_id, "#attr_boolean_id#", "#test_attr_boolean#", boolean_attributes, ",");
            } else {
                if(AppSettings.activeTabIndex==2) {
                    queries = SqlQueryBuilder.buildLoopQueries("INSERT ALL #LOOP_START#INTO table_test_attr_boolean VALUES (#test_id#, #attr_boolean_id#, #test_attr_boolean#)#LOOP_STOP# SELECT * FROM dual", "#test_id#", test_id, "#attr_boolean_id#", "#test_attr_boolean#", boolean_attributes, " ");
                }
                else if(AppSettings.activeTabIndex==3) {
                    queries = SqlQueryBuilder.buildLoopQueries("INSERT INTO table_test_attr_boolean #LOOP_START#SELECT #test_id#, #attr_boolean_id#, #test_attr_boolean# #LOOP_STOP#","#test_id#", test_id, "#attr_boolean_id#", "#test_attr_boolean#", boolean_attributes, "UNION ALL ");
                }
            }
            return executeBatchUpdate((short) 2, queries);
        }
        return 0;
    }

    /**
     * Replaces the integer attributes of a test.
     * @param integer_attributes The attributes to be attributed
     * @param test_id The test id
     * @return the update result, 0 if there is nothing to insert, -1 if the old attributes couldn't be deleted
     */
    public int addTestIntegerAttributes(Hashtable integer_attributes, String test_id) {
        Vector queries;
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ","affecting integer attributes " + integer_attributes + " to test " + test_id + "...");

        if (ServiceLocator.getDeleter().deleteTestIntegerAttributes(test_id) == -1) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ","couldn't delete integer attr...");
            return -1;
        }

        if (integer_attributes.size() > 0) {
            queries = new Vector();
            if(AppSettings.activeTabIndex==1 || AppSettings.activeTabIndex==4) {
                queries = SqlQueryBuilder.buildLoopQueries("INSERT INTO table_test_attr_integer VALUES #LOOP_START#(#test_id#, #attr_integer_id#, '#test_attr_integer#')#LOOP_STOP#", "#test_id#", test_id, "#attr_integer_id#", "#test_attr_integer#", integer_attributes, ",");
            } else {
                if(AppSettings.activeTabIndex==2) {
                    queries = SqlQueryBuilder.buildLoopQueries("INSERT ALL #LOOP_START#INTO table_test_attr_integer VALUES (#test_id#, #attr_integer_id#, '#test_attr_integer#')#LOOP_STOP# SELECT * FROM dual", "#test_id#", test_id, "#attr_integer_id#", "#test_attr_integer#", integer_attributes, " ");
                }
                else if(AppSettings.activeTabIndex==3) {
                    queries = SqlQueryBuilder.buildLoopQueries("INSERT INTO table_test_attr_integer #LOOP_START#SELECT #test_id#, #attr_integer_id#, '#test_attr_integer#' #LOOP_STOP#","#test_id#", test_id, "#attr_integer_id#", "#test_attr_integer#", integer_attributes, "UNION ALL ");
                }
            }
            return executeBatchUpdate((short) 2, queries);
        }
        return 0;
    }

    /**
     * Replaces the string attributes of a test.
     * @param string_attributes The attributes to be attributed
     * @param test_id The test id
     * @return the update result, 0 if there is nothing to insert, -1 if the old attributes couldn't be deleted
     */
    public int addTestStringAttributes(Hashtable string_attributes, String test_id) {
        Vector queries;
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ","affecting string attributes " + string_attributes + " to test " + test_id + "...");

        if (ServiceLocator.getDeleter().deleteTestStringAttributes(test_id) == -1) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ","couldn't delete string attr...");
            return -1;
        }

        if (string_attributes.size() > 0) {
            queries = new Vector();
            if(AppSettings.activeTabIndex==1 || AppSettings.activeTabIndex==4) {
                queries = SqlQueryBuilder.buildLoopQueries("INSERT INTO table_test_attr_string VALUES #LOOP_START#(#test_id#, #attr_string_id#, '#test_attr_string#')#LOOP_STOP#", "#test_id#", test_id, "#attr_string_id#", "#test_attr_string#", string_attributes, ",");
            } else {
                if(AppSettings.activeTabIndex==2) {
                    queries = SqlQueryBuilder.buildLoopQueries("INSERT ALL #LOOP_START#INTO table_test_attr_string VALUES (#test_id#, #attr_string_id#, '#test_attr_string#')#LOOP_STOP# SELECT * FROM dual", "#test_id#", test_id, "#attr_string_id#", "#test_attr_string#", string_attributes, " ");
                }
                else if(AppSettings.activeTabIndex==3) {
                    queries = SqlQueryBuilder.buildLoopQueries("INSERT INTO table_test_attr_string #LOOP_START#SELECT #test_id#, #attr_string_id#, '#test_attr_string#' #LOOP_STOP#","#test_id#", test_id, "#attr_string_id#", "#test_attr_string#", string_attributes, "UNION ALL ");
                }
            }
            return executeBatchUpdate((short) 2, queries);
        }
        return 0;
    }

    /**
     * Replaces the monitored servers of a campaign session.
     * @param campaign_session_id The campaign session id
     * @param monitored_servers The monitored server ids
     * @return the update result, 0 if there is nothing to insert, -1 if the old monitors couldn't be deleted
     */
    public int assignMonitorsToCampaign(String campaign_session_id, Vector monitored_servers) {
        Vector queries;
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ","affecting monitored servers " + monitored_servers + " to campaign session " + campaign_session_id + "...");

        if (ServiceLocator.getDeleter().deleteSessionMonitoredServers(campaign_session_id) == -1) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ","couldn't delete session monitored servers...");
            return -1;
        }
        
        if (monitored_servers.size() > 0) {
            queries = new Vector();
            if(AppSettings.activeTabIndex==1 || AppSettings.activeTabIndex==4) {
                String query = "INSERT INTO table_monitor (campaign_session_id, monitored_id) VALUES #LOOP_START#(#campaign_session_id#, #monitored_id#)#LOOP_STOP#";
                queries = CSqlUtils.computeMultipleStatement(
                    query,
                    "#campaign_session_id#",
                    campaign_session_id,
                    "#monitored_id#",
                    monitored_servers,
                    ","
                );
            } else {
                if(AppSettings.activeTabIndex==2) {
                    String query = "INSERT ALL #LOOP_START#INTO table_monitor (campaign_session_id, monitored_id) VALUES (#campaign_session_id#, #monitored_id#)#LOOP_STOP# SELECT * FROM dual";
                    queries = CSqlUtils.computeMultipleStatement(
                        query,
                        "#campaign_session_id#",
                        campaign_session_id,
                        "#monitored_id#",
                        monitored_servers,
                        " "
                    );
                 }
                 else if(AppSettings.activeTabIndex==3) {
                    String query = "INSERT INTO table_monitor (campaign_session_id, monitored_id) #LOOP_START#SELECT #campaign_session_id#, #monitored_id# #LOOP_STOP#";
                    queries = CSqlUtils.computeMultipleStatement(
                        query,
                        "#campaign_session_id#",
                        campaign_session_id,
                        "#monitored_id#",
                        monitored_servers,
                        "UNION ALL "
                    );
                 }
            }
            return executeBatchUpdate((short) 2, queries);
        }
        return 0;
    }

    /**
     * Replaces the monitored servers of a schedule.
     * @param schedule_id The schedule id
     * @param monitored_servers The monitored server ids
     * @return the update result, 0 if there is nothing to insert, -1 if the old monitors couldn't be deleted
     */
    public int assignMonitorsToSchedule(String schedule_id, Vector monitored_servers) {
        Vector queries;
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ","affecting monitored servers " + monitored_servers + " to schedule " + schedule_id + "...");

        if (ServiceLocator.getDeleter().deleteScheduleMonitoredServers(schedule_id) == -1) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ","couldn't delete schedule monitored servers...");
            return -1;
        }
        
        if (monitored_servers.size() > 0) {
            queries = new Vector();
            if(AppSettings.activeTabIndex==1 || AppSettings.activeTabIndex==4) {
                String query = "INSERT INTO table_sch_monitored VALUES #LOOP_START#(#schedule_id#, #monitored_id#)#LOOP_STOP#";
                queries = CSqlUtils.computeMultipleStatement(
                    query,
                    "#schedule_id#",
                    schedule_id,
                    "#monitored_id#",
                    monitored_servers,
                    ","
                );
            } else {
                if(AppSettings.activeTabIndex==2) {
                    String query = "INSERT ALL #LOOP_START#INTO table_sch_monitored VALUES (#schedule_id#, #monitored_id#)#LOOP_STOP# SELECT * FROM dual";
                    queries = CSqlUtils.computeMultipleStatement(
                        query,
                        "#schedule_id#",
                        schedule_id,
                        "#monitored_id#",
                        monitored_servers,
                        " "
                    );
                 }
                 else if(AppSettings.activeTabIndex==3) {
                    String query = "INSERT INTO table_sch_monitored #LOOP_START#SELECT #schedule_id#, #monitored_id# #LOOP_STOP#";
                    queries = CSqlUtils.computeMultipleStatement(
                        query,
                        "#schedule_id#",
                        schedule_id,
                        "#monitored_id#",
                        monitored_servers,
                        "UNION ALL "
                    );
                 }
            }
            return executeBatchUpdate((short) 2, queries);
        }
        return 0;
    }      

    /**
     * Saves in DB table_test_attr_string a test string attribute
     * @param test_id
     * @param attribute_id
     * @param attribute_value
     * @return
     */

    public int addTestStringAttribute(String test_id, String attribute_id, String attribute_value) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ","affecting test to string attribute " + attribute_id + " with value \"" + attribute_value + "\"...");

        attribute_value = SqlQueryBuilder.escapeSqlValue(attribute_value);

        int result = executeInsert(
            (short) 1,
            CSqlUtils.computeStatement(
                "INSERT INTO table_test_attr_string " +
                "VALUES (#test_id#, #attribute_id#, #attribute_value#)",
                new String[][] {            
                    { "#test_id#",       test_id },
                    { "#attribute_id#", attribute_id },
                    { "#attribute_value#", "'" + attribute_value + "'" }
                }
            ),
            "test_id"
        );

        return result;
    }

    /**
     * Saves in DB table_test_attr_integer a test integer attribute
     * @param test_id
     * @param attribute_id
     * @param attribute_value
     * @return
     */

    public int addTestIntegerAttribute(String test_id, String attribute_id, String attribute_value) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ","affecting test to integer attribute " + attribute_id + " with value \"" + attribute_value + "\"...");

        attribute_value = SqlQueryBuilder.escapeSqlValue(attribute_value);

        int result = executeInsert(
            (short) 1,
            CSqlUtils.computeStatement(
                "INSERT INTO table_test_attr_integer " +
                "VALUES (#test_id#, #attribute_id#, #attribute_value#)",
                new String[][] {            
                    { "#test_id#",       test_id },
                    { "#attribute_id#", attribute_id },
                    { "#attribute_value#", "'" + attribute_value + "'" }
                }
            ),
            "test_id"
        );

        return result;
    }

    /**
     * Saves in DB table_test_attr_boolean a test boolean attribute
     * @param test_id
     * @param attribute_id
     * @param attribute_value
     * @return
     */

    public int addTestBooleanAttribute(String test_id, String attribute_id, String attribute_value) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ","affecting test to boolean attribute " + attribute_id + " with value \"" + attribute_value + "\"...");

        attribute_value = (attribute_value.equalsIgnoreCase("true") ? "1" : "0");                    // converts "true" into 1
        attribute_value = SqlQueryBuilder.escapeSqlValue(attribute_value);

        int result = executeInsert(
            (short) 1,
            CSqlUtils.computeStatement(
                "INSERT INTO table_test_attr_boolean " +
                "VALUES (#test_id#, #attribute_id#, #attribute_value#)",
                new String[][] {            
                    { "#test_id#",       test_id },
                    { "#attribute_id#", attribute_id },
                    { "#attribute_value#", "'" + attribute_value + "'" }
                }
            ),
            "test_id"
        );

        return result;
    }

    /**
     * Replaces the boolean attributes of an exploratory session.
     * @param boolean_attributes The attributes to be attributed
     * @param expl_id The exploratory session id
     * @return the update result, 0 if there is nothing to insert, -1 if the old attributes couldn't be deleted
     */
    public int addExplorationBooleanAttributes(Hashtable boolean_attributes, String expl_id) {
        Vector queries;
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ","affecting boolean attributes " + boolean_attributes + " to exploratory session " + expl_id + "...");

        if (ServiceLocator.getDeleter().deleteExplBooleanAttributes(expl_id) == -1) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ","couldn't delete boolean attr...");
            return -1;
        }

        if (boolean_attributes.size() > 0) {
            queries = new Vector();
            if(AppSettings.activeTabIndex==1 || AppSettings.activeTabIndex==4) {
                queries = SqlQueryBuilder.buildLoopQueries("INSERT INTO table_expl_attr_boolean VALUES #LOOP_START#(#expl_id#, #attr_boolean_id#, #expl_attr_boolean#)#LOOP_STOP#", "#expl_id#", expl_id, "#attr_boolean_id#", "#expl_attr_boolean#", boolean_attributes, ",");
            } else {
                if(AppSettings.activeTabIndex==2) {
                    queries = SqlQueryBuilder.buildLoopQueries("INSERT ALL #LOOP_START#INTO table_expl_attr_boolean VALUES (#expl_id#, #attr_boolean_id#, #expl_attr_boolean#)#LOOP_STOP# SELECT * FROM dual", "#expl_id#", expl_id, "#attr_boolean_id#", "#expl_attr_boolean#", boolean_attributes, " ");
                }
                else if(AppSettings.activeTabIndex==3) {
                    queries = SqlQueryBuilder.buildLoopQueries("INSERT INTO table_expl_attr_boolean #LOOP_START#SELECT #expl_id#, #attr_boolean_id#, #expl_attr_boolean# #LOOP_STOP#","#expl_id#", expl_id, "#attr_boolean_id#", "#expl_attr_boolean#", boolean_attributes, "UNION ALL ");
                }
            }
            return executeBatchUpdate((short) 2, queries);
        }
        return 0;
    }

    /**
     * Replaces the integer attributes of an exploratory session.
     * @param integer_attributes The attributes to be attributed
     * @param expl_id The exploratory session id
     * @return the update result, 0 if there is nothing to insert, -1 if the old attributes couldn't be deleted
     */
    public int addExplorationIntegerAttributes(Hashtable integer_attributes, String expl_id) {
        Vector queries;
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ","affecting integer attributes " + integer_attributes + " to exploratory session " + expl_id + "...");

        if (ServiceLocator.getDeleter().deleteExplIntegerAttributes(expl_id) == -1) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ","couldn't delete integer attr...");
            return -1;
        }

        if (integer_attributes.size() > 0) {
            queries = new Vector();
            if(AppSettings.activeTabIndex==1 || AppSettings.activeTabIndex==4) {
                queries = SqlQueryBuilder.buildLoopQueries("INSERT INTO table_expl_attr_integer VALUES #LOOP_START#(#expl_id#, #attr_integer_id#, '#expl_attr_integer#')#LOOP_STOP#", "#expl_id#", expl_id, "#attr_integer_id#", "#expl_attr_integer#", integer_attributes, ",");
            } else {
                if(AppSettings.activeTabIndex==2) {
                    queries = SqlQueryBuilder.buildLoopQueries("INSERT ALL #LOOP_START#INTO table_expl_attr_integer VALUES (#expl_id#, #attr_integer_id#, '#expl_attr_integer#')#LOOP_STOP# SELECT * FROM dual", "#expl_id#", expl_id, "#attr_integer_id#", "#expl_attr_integer#", integer_attributes, " ");
                }
                else if(AppSettings.activeTabIndex==3) {
                    queries = SqlQueryBuilder.buildLoopQueries("INSERT INTO table_expl_attr_integer #LOOP_START#SELECT #expl_id#, #attr_integer_id#, '#expl_attr_integer#' #LOOP_STOP#","#expl_id#", expl_id, "#attr_integer_id#", "#expl_attr_integer#", integer_attributes, "UNION ALL ");
                }
            }
            return executeBatchUpdate((short) 2, queries);
        }
        return 0;
    }

    /**
     * Replaces the string attributes of an exploratory session.
     * @param string_attributes The attributes to be attributed
     * @param expl_id The exploratory session id
     * @return the update result, 0 if there is nothing to insert, -1 if the old attributes couldn't be deleted
     */
    public int addExplorationStringAttributes(Hashtable string_attributes, String expl_id) {
        Vector queries;
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ","affecting string attributes " + string_attributes + " to exploratory session " + expl_id + "...");

        if (ServiceLocator.getDeleter().deleteExplStringAttributes(expl_id) == -1) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ","couldn't delete string attr...");
            return -1;
        }

        if (string_attributes.size() > 0) {
            queries = new Vector();
            if(AppSettings.activeTabIndex==1 || AppSettings.activeTabIndex==4) {
                queries = SqlQueryBuilder.buildLoopQueries("INSERT INTO table_expl_attr_string VALUES #LOOP_START#(#expl_id#, #attr_string_id#, '#expl_attr_string#')#LOOP_STOP#", "#expl_id#", expl_id, "#attr_string_id#", "#expl_attr_string#", string_attributes, ",");
            } else {
                if(AppSettings.activeTabIndex==2) {
                    queries = SqlQueryBuilder.buildLoopQueries("INSERT ALL #LOOP_START#INTO table_expl_attr_string VALUES (#expl_id#, #attr_string_id#, '#expl_attr_string#')#LOOP_STOP# SELECT * FROM dual", "#expl_id#", expl_id, "#attr_string_id#", "#expl_attr_string#", string_attributes, " ");
                }
                else if(AppSettings.activeTabIndex==3) {
                    queries = SqlQueryBuilder.buildLoopQueries("INSERT INTO table_expl_attr_string #LOOP_START#SELECT #expl_id#, #attr_string_id#, '#expl_attr_string#' #LOOP_STOP#","#expl_id#", expl_id, "#attr_string_id#", "#expl_attr_string#", string_attributes, "UNION ALL ");
                }
            }
            return executeBatchUpdate((short) 2, queries);
        }
        return 0;
    }

    /**
     * Saves in DB table_expl_attr_string a exploratory string attribute
     * @param expl_id
     * @param attribute_id
     * @param attribute_value
     * @return
     */

    public int addExplorationStringAttribute(String expl_id, String attribute_id, String attribute_value) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ","affecting exploratory session to string attribute " + attribute_id + " with value \"" + attribute_value + "\"...");

        attribute_value = SqlQueryBuilder.escapeSqlValue(attribute_value);

        int result = executeInsert(
            (short) 1,
            CSqlUtils.computeStatement(
                "INSERT INTO table_expl_attr_string " +
                "VALUES (#expl_id#, #attribute_id#, #attribute_value#)",
                new String[][] {            
                    { "#expl_id#", expl_id },
                    { "#attribute_id#", attribute_id },
                    { "#attribute_value#", "'" + attribute_value + "'" }
                }
            ),
            "expl_id"
        );

        return result;
    }

    /**
     * Saves in DB table_expl_attr_integer a exploratory integer attribute
     * @param expl_id
     * @param attribute_id
     * @param attribute_value
     * @return
     */

    public int addExplorationIntegerAttribute(String expl_id, String attribute_id, String attribute_value) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ","affecting exploratory session to integer attribute " + attribute_id + " with value \"" + attribute_value + "\"...");

        attribute_value = SqlQueryBuilder.escapeSqlValue(attribute_value);

        int result = executeInsert(
            (short) 1,
            CSqlUtils.computeStatement(
                "INSERT INTO table_expl_attr_integer " +
                "VALUES (#expl_id#, #attribute_id#, #attribute_value#)",
                new String[][] {            
                    { "#expl_id#",       expl_id },
                    { "#attribute_id#", attribute_id },
                    { "#attribute_value#", "'" + attribute_value + "'" }
                }
            ),
            "expl_id"
        );

        return result;
    }

    /**
     * Saves in DB table_expl_attr_boolean a exploratory boolean attribute
     * @param expl_id
     * @param attribute_id
     * @param attribute_value
     * @return
     */

    public int addExplorationBooleanAttribute(String expl_id, String attribute_id, String attribute_value) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ","affecting exploratory session to boolean attribute " + attribute_id + " with value \"" + attribute_value + "\"...");

        attribute_value = (attribute_value.equalsIgnoreCase("true") ? "1" : "0");                    // converts "true" into 1
        attribute_value = SqlQueryBuilder.escapeSqlValue(attribute_value);

        int result = executeInsert(
            (short) 1,
            CSqlUtils.computeStatement(
                "INSERT INTO table_expl_attr_boolean " +
                "VALUES (#expl_id#, #attribute_id#, #attribute_value#)",
                new String[][] {            
                    { "#expl_id#",       expl_id },
                    { "#attribute_id#", attribute_id },
                    { "#attribute_value#", "'" + attribute_value + "'" }
                }
            ),
            "expl_id"
        );

        return result;
    }

/************************************************************* TESTCASE *****************************************************************************************/

    /**
     * Replaces the boolean parameters of a testcase.
     * @param boolean_params The parameters to be attributed
     * @param case_id The testcase id
     * @return the update result, 0 if there is nothing to insert, -1 if the old parameters couldn't be deleted
     */
    public int addTestCaseBooleanParams(Hashtable boolean_params, String case_id) {
        Vector queries;
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ","affecting boolean params " + boolean_params + " to testcase " + case_id + "...");

        if (ServiceLocator.getDeleter().deleteCaseBooleanParams(case_id) == -1) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ","couldn't delete boolean param...");
            return -1;
        }

        if (boolean_params.size() > 0) {
            queries = new Vector();
            if(AppSettings.activeTabIndex==1 || AppSettings.activeTabIndex==4) {
                queries = SqlQueryBuilder.buildLoopQueries("INSERT INTO table_case_param_boolean VALUES #LOOP_START#(#case_id#, #param_boolean_id#, #testcase_param_boolean#)#LOOP_STOP#", "#case_id#", case_id, "#param_boolean_id#", "#testcase_param_boolean#", boolean_params, ",");
            } else {
                if(AppSettings.activeTabIndex==2) {
                    queries = SqlQueryBuilder.buildLoopQueries("INSERT ALL #LOOP_START#INTO table_case_param_boolean VALUES (#case_id#, #param_boolean_id#, #testcase_param_boolean#)#LOOP_STOP# SELECT * FROM dual", "#case_id#", case_id, "#param_boolean_id#", "#testcase_param_boolean#", boolean_params, " ");
                }
                else if(AppSettings.activeTabIndex==3) {
                    queries = SqlQueryBuilder.buildLoopQueries("INSERT INTO table_case_param_boolean #LOOP_START#SELECT #case_id#, #param_boolean_id#, #testcase_param_boolean# #LOOP_STOP#","#case_id#", case_id, "#param_boolean_id#", "#testcase_param_boolean#", boolean_params, "UNION ALL ");
                }
            }
            return executeBatchUpdate((short) 2, queries);
        }
        return 0;
    }

    /**
     * Replaces the integer parameters of a testcase.
     * @param integer_params The parameters to be attributed
     * @param case_id The testcase id
     * @return the update result, 0 if there is nothing to insert, -1 if the old parameters couldn't be deleted
     */
    public int addTestCaseIntegerParams(Hashtable integer_params, String case_id) {
        Vector queries;
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ","affecting integer params " + integer_params + " to testcase " + case_id + "...");

        if (ServiceLocator.getDeleter().deleteCaseIntegerParams(case_id) == -1) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ","couldn't delete integer param...");
            return -1;
        }

        if (integer_params.size() > 0) {
            queries = new Vector();
            if(AppSettings.activeTabIndex==1 || AppSettings.activeTabIndex==4) {
                queries = SqlQueryBuilder.buildLoopQueries("INSERT INTO table_case_param_integer VALUES #LOOP_START#(#case_id#, #param_integer_id#, '#testcase_param_integer#')#LOOP_STOP#", "#case_id#", case_id, "#param_integer_id#", "#testcase_param_integer#", integer_params, ",");
            } else {
                if(AppSettings.activeTabIndex==2) {
                    queries = SqlQueryBuilder.buildLoopQueries("INSERT ALL #LOOP_START#INTO table_case_param_integer VALUES (#case_id#, #param_integer_id#, '#testcase_param_integer#')#LOOP_STOP# SELECT * FROM dual", "#case_id#", case_id, "#param_integer_id#", "#testcase_param_integer#", integer_params, " ");
                }
                else if(AppSettings.activeTabIndex==3) {
                    queries = SqlQueryBuilder.buildLoopQueries("INSERT INTO table_case_param_integer #LOOP_START#SELECT #case_id#, #param_integer_id#, '#testcase_param_integer#' #LOOP_STOP#","#case_id#", case_id, "#param_integer_id#", "#testcase_param_integer#", integer_params, "UNION ALL ");
                }
            }
            return executeBatchUpdate((short) 2, queries);
        }
        return 0;
    }

/************************************************************* TESTCASE *****************************************************************************************/


    /**
     * saves a set of string parameters to a test case.
     *
     * @param stringParams a hashtable containing param_string_id <-> string
     * value
     * @param testcaseId The identifier of the test case
     * @return 0 if there is no parameter to save, the result of the batch update otherwise, -1 if the old parameters couldn't be deleted
     */
    public int replaceStringParams(Hashtable stringParams, String testcaseId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "affecting string params " + stringParams + " to testcase " + testcaseId + "...");
        // remove existing parameters for this testcase
        int deleteResult = ServiceLocator.getDeleter().deleteCaseStringParams(testcaseId);

        if (deleteResult == -1) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "couldn't delete string param...");
            return -1;
        }

        // if there are string parameters, build a query to save them in table_case_param_string
        if (stringParams.size() > 0) {

            Vector statements = new Vector();

            if (((AppSettings.activeTabIndex == 1) || (AppSettings.activeTabIndex == 4))) {
                statements = SqlQueryBuilder.buildLoopQueries("INSERT INTO table_case_param_string VALUES #LOOP_START#(#case_id#, #param_string_id#, '#testcase_param_string#')#LOOP_STOP#",
                                                          "#case_id#", testcaseId, "#param_string_id#", "#testcase_param_string#", stringParams, ",");
            }
            else if (AppContext.activeTabIndex == 2) {

                statements = SqlQueryBuilder.buildLoopQueries(
                    "INSERT ALL #LOOP_START#"
                    + "INTO table_case_param_string "
                    + "VALUES (#case_id#, #param_string_id#, '#testcase_param_string#')"
                    + "#LOOP_STOP#"
                    + " SELECT * FROM dual",
                    "#case_id#", testcaseId, "#param_string_id#", "#testcase_param_string#", stringParams, " ");

            }
            else if (AppSettings.activeTabIndex == 3) {

                statements = SqlQueryBuilder.buildLoopQueries(
                    "INSERT INTO table_case_param_string "
                    + "#LOOP_START#"
                    + "SELECT #case_id#, #param_string_id#, '#testcase_param_string#' "
                    + "#LOOP_STOP#",
                    "#case_id#", testcaseId, "#param_string_id#", "#testcase_param_string#", stringParams, "UNION ALL ");

            }

            return executeBatchUpdate((short) 2, statements);
        }
        else {
            return 0;
        }
    }

    /**
     * inserts a new campaign session in the database.
     *
     * @param name the campaign session name
     * @param campaignId the campaign
     * @param userId the user that is inserting
     * @param sutId The subject under test id
     * @param scheduleId if null the session won't be linked to any schedule
     * @param parentFailedOption what to do with the session if the parent
     * gives FAILED
     * @param parentUnknownOption what to do with the session if the parent
     * gives UNKNOWN
     * @param monitoringAgentId the monitoring agent id
     * @param monitoringConfId monitoring configuration for the current campaign
     * @param pick the pick value
     * @return the id of the campaign session
     */
    public int insertCampaignSession(String name, String campaignId, String userId, String sutId, String scheduleId, String parentFailedOption, String parentUnknownOption, String monitoringAgentId, String monitoringConfId, String pick) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting campaing session " + name + "...");

        int sessionId = -1;

        if (scheduleId == null) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting campaing session in campaign id " + campaignId + "...");
            sessionId = executeInsert((short) 1, CSqlUtils.computeStatement(
                    "INSERT INTO table_sess (user_id, campaign_id, sut_id, campaign_session_name, "
                    + "                        campaign_session_startDate, campaign_session_stopDate, campaign_session_status, schedule_id, introduction, conclusion, "
                    + "                        on_parent_failed, on_parent_unknown, monitoring_id, monitoring_conf_id, pick) "
                    + "VALUES (#user_id#, #campaign_id#, #sut_id#, #campaign_session_name#, "
                    + "        NULL, NULL, #campaign_session_status#, NULL, NULL, NULL, "
                    + "        #parent_failed_option#, #parent_unknown_option#, #monitoring_agent_id#, #monitoring_conf_id#, #pick#)",
                new String[][]{
                    {"#campaign_session_name#", "'" + SqlQueryBuilder.escapeSqlValue(name) + "'"},
                    {"#campaign_id#", campaignId},
                    {"#user_id#", userId},
                    {"#sut_id#", sutId},
                    {"#campaign_session_status#", "'1'"},
                    {"#parent_failed_option#", parentFailedOption},
                    {"#parent_unknown_option#", parentUnknownOption},
                    {"#monitoring_agent_id#", monitoringAgentId},
                    {"#monitoring_conf_id#", monitoringConfId},
                    {"#pick#", pick}}), "campaign_session_id");
        }
        else {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting campaing session in schedule id " + scheduleId + "...");
            sessionId = executeInsert((short) 1, CSqlUtils.computeStatement(
                    "INSERT INTO table_sess (user_id, campaign_id, sut_id, campaign_session_name, "
                    + "                        campaign_session_startDate, campaign_session_stopDate, campaign_session_status, schedule_id, introduction, conclusion, "
                    + "                        on_parent_failed, on_parent_unknown, monitoring_id, monitoring_conf_id, pick) "
                    + "VALUES (#user_id#, #campaign_id#, #sut_id#,  #campaign_session_name#, "
                    + "        NULL, NULL, #campaign_session_status#, #schedule_id#, NULL, NULL, "
                    + "        #parent_failed_option#, #parent_unknown_option#, #monitoring_agent_id#, #monitoring_conf_id#, #pick#)",
                new String[][]{
                    {"#campaign_session_name#", "'" + SqlQueryBuilder.escapeSqlValue(name) + "'"},
                    {"#campaign_id#", campaignId},
                    {"#schedule_id#", scheduleId},
                    {"#user_id#", userId},
                    {"#sut_id#", sutId},
                    {"#campaign_session_status#", "'1'"},
                    {"#parent_failed_option#", parentFailedOption},
                    {"#parent_unknown_option#", parentUnknownOption},
                    {"#monitoring_agent_id#", monitoringAgentId},
                    {"#monitoring_conf_id#", monitoringConfId},
                    {"#pick#", pick}}), "campaign_session_id");
        }

        if (sessionId > 0) {
            SqlQueryBuilder.sendCometTestCycle(sutId, sessionId);
        }

        return sessionId;
    }

    /**
     * inserts a new schedule in the database.
     *
     * @param name the schedule name
     * @param description the schedule description
     * @param nextStartDate the next date the campaign should be run at
     * @param campaignId the campaign id
     * @param userId the user that is inserting
     * @param enabled whether the schedule is enabled
     * @param every the frequency
     * @param at the hour
     * @param sutId The subject under test id
     * @param parentFailedOption what to do with the campaign if the parent
     * gives FAILED
     * @param parentUnknownOption what to do with the campaign if the parent
     * gives UNKNOWN
     * @param monitoringAgentId the monitoring agent id
     * @param monitoringConfId monitoring configuration for the current campaign
     * @param pick the pick value
     * @return the id of the new schedule
     */
    public int insertSchedule(String name, String description, String nextStartDate, String campaignId, String userId, String enabled,
                              String every, String at, String sutId, String parentFailedOption, String parentUnknownOption, String monitoringAgentId, String monitoringConfId, String pick) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting schedule " + name + " in campaign " + campaignId + "...");
        return executeInsert((short) 1, CSqlUtils.computeStatement(
                "INSERT INTO table_sch (schedule_name, schedule_description, schedule_nextStartDate,"
                + "                        campaign_id, user_id, schedule_enabled, schedule_every,"
                + "                        schedule_at, sut_id,"
                + "                        on_parent_failed, on_parent_unknown, monitoring_id, monitoring_conf_id, pick) "
                + "VALUES (#schedule_name#, #schedule_description#, #schedule_nextStartDate#, "
                + "        #campaign_id#, #user_id#, #schedule_enabled#, #schedule_every#, "
                + "        #schedule_at#, #sut_id#, "
                + "        #parent_failed_option#, #parent_unknown_option#, #monitoring_agent_id#, #monitoring_conf_id#, #pick#)",
            new String[][]{
                {"#schedule_name#", "'" + SqlQueryBuilder.escapeSqlValue(name) + "'"},
                {"#schedule_description#", "'" + SqlQueryBuilder.escapeSqlValue(description) + "'"},
                {"#schedule_nextStartDate#", CSqlUtils.dateTime(nextStartDate, AppSettings.activeTabIndex)},
                {"#schedule_enabled#", enabled},
                {"#schedule_every#", "'" + SqlQueryBuilder.escapeSqlValue(every) + "'"},
                {"#schedule_at#", "'" + SqlQueryBuilder.escapeSqlValue(at) + "'"},
                {"#campaign_id#", campaignId},
                {"#user_id#", userId},
                {"#sut_id#", sutId},
                {"#parent_failed_option#", parentFailedOption},
                {"#parent_unknown_option#", parentUnknownOption},
                {"#monitoring_agent_id#", monitoringAgentId},
                {"#monitoring_conf_id#", monitoringConfId},
                {"#pick#", pick}}), "schedule_id");
    }

    /**
     * inserts a self service session in the database
     *
     * @param campaignSessionId the id of the campaign session that is used for
     * running the self service testcase
     * @param userId the user that creates the self-service session
     * @param agentId the agent id
     * @return the id of the new self-service session
     */
    public int insertSelfServiceSession(String campaignSessionId, String userId, String agentId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting self-service session for session " + campaignSessionId + "...");
        return executeInsert((short) 1, CSqlUtils.computeStatement("INSERT INTO table_ss (campaign_session_id, user_id, agent_id) VALUES (#campaign_session_id#, #user_id#, #agent_id#)",
                new String[][]{{"#campaign_session_id#", campaignSessionId},
                    {"#user_id#", userId},
                    {"#agent_id#", agentId}}), "selfservice_id");
    }

    /**
     * insert a generic defect
     *
     * @param name the external id of the defect
     * @param folderId the id of the folder that will contain the new defect
     * @return the id of the new defect
     */
    public int insertGenericDefect(String name, String folderId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting defect " + name + " in folder " + folderId + "...");

        return executeInsert((short) 1, CSqlUtils.computeStatement("INSERT INTO table_def_generic (folder_id, external_id) VALUES (#folder_id#, #external_id#)",
                new String[][]{{"#external_id#", name},
                    {"#folder_id#", folderId}}), "defect_id");
    }

    /**
     * insert an internal defect and its assignees
     *
     * @param name the defect name.
     * @param folderId the id of the folder that will contain the new defect
     * @param user the reporter of the defect
     * @param assigned_to the users the defect is assigned to
     * @return the id of the new defect, -1 in case of error
     */
    public int insertDefectWithAssignees(String name, String folderId, String user, Vector assigned_to) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting defect " + name + " in folder " + folderId + "...");

        int defectId = executeInsert((short) 1, CSqlUtils.computeStatement("INSERT INTO table_def_int (folder_id, defect_name, reporter) VALUES (#folder_id#, #defect_name#, #reporter#)",
                new String[][]{{"#defect_name#", "'" + SqlQueryBuilder.escapeSqlValue(name) + "'"},
                    {"#folder_id#", folderId},
                    {"#reporter#", user}}), "defect_id");

        if (defectId < 0) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "couldn't create defect...");
            return -1;
        }

        Vector statements = new Vector();

        if (((AppSettings.activeTabIndex == 1) || (AppSettings.activeTabIndex == 4))) {
            statements = CSqlUtils.computeMultipleStatement("INSERT INTO table_def_int_assigned_to VALUES #LOOP_START#(#defect_id#, #assigned_to#)#LOOP_STOP#",
                    "#defect_id#", "" + defectId, "#assigned_to#", assigned_to, ",");
        }
        else if (AppSettings.activeTabIndex == 2) {

            statements = CSqlUtils.computeMultipleStatement(
                    "INSERT ALL #LOOP_START#"
                    + "INTO table_def_int_assigned_to "
                    + "VALUES (#defect_id#, #assigned_to#)"
                    + "#LOOP_STOP#"
                    + " SELECT * FROM dual",
                    "#defect_id#", "" + defectId, "#assigned_to#", assigned_to, " ");

        }
        else if (AppSettings.activeTabIndex == 3) {

            statements = CSqlUtils.computeMultipleStatement(
                    "INSERT INTO table_def_int_assigned_to "
                    + "#LOOP_START#"
                    + "SELECT #defect_id#, #assigned_to# "
                    + "#LOOP_STOP#",
                    "#defect_id#", "" + defectId, "#assigned_to#", assigned_to, "UNION ALL ");

        }

        // link the assignees to the defect
        if (executeBatchUpdate((short) 2, statements) < 0) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "couldn't associate assigned to to the defect...");
            return -1;
        }

        return defectId;
    }

    /**
     * insert defect data
     *
     * @param defectId the id of the defect
     * @param description Description of the defect
     * @param priority the priority
     * @param severity the severity
     * @param status Current status of the defect
     * @param step_to_reproduce the steps to reproduce
     * @param repro the reproducibility
     * @param platform The platform where the defect is observed
     * @param os operating system
     * @param target_date The targeted fix date, may be null or "NULL"
     * @param target_release The targeted fix version
     * @param completion Completion of the fix
     * @param fix_type Type of fix
     * @param fix_description Description of the fix
     * @param patch_path the fix patches
     * @param revision the revision
     * @return the id of the associated data - returns -1 if an error occurs
     */
    public int insertDefectData(String defectId, String description, String priority, String severity, String status,
                                String step_to_reproduce, String repro, String platform, String os, String target_date, String target_release,
                                String completion, String fix_type, String fix_description, String patch_path, String revision) {

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting defect content for defect " + defectId + "...");

        Calendar submissionDate = CCalendarUtils.getTimezonedInstance();

        if (((AppSettings.activeTabIndex == 1) || (AppSettings.activeTabIndex == 4))) {
            return executeInsert((short) 1, CSqlUtils.computeStatement(
                    "INSERT INTO table_def_int_data (defect_id, defect_description, priority, severity, status, "
                    + "                                step_to_reproduce, reproducibility, platform_id, os_id, fix_target_date, fix_target_version, completion_percentage, "
                    + "                                fix_type, fix_description, fix_patches, date_submitted, revision) "
                    + "VALUES (#defect_id#, #defect_description#, #priority#, #severity#, #status#, "
                    + "        #step_to_reproduce#, #reproducibility#, #platform_id#, #os_id#, #fix_target_date#, #fix_target_version#, #completion#, "
                    + "        #fix_type#, #fix_description#, #fix_patches#, #date_submitted#, #revision#)",
                    new String[][]{{"#defect_id#", defectId},
                        {"#defect_description#", "'" + SqlQueryBuilder.escapeSqlValue(description) + "'"},
                        {"#priority#", priority},
                        {"#severity#", severity},
                        {"#status#", status},
                        {"#step_to_reproduce#", "'" + SqlQueryBuilder.escapeSqlValue(step_to_reproduce) + "'"},
                        {"#reproducibility#", repro},
                        {"#platform_id#", platform},
                        {"#os_id#", os},
                        {"#fix_target_date#", target_date == null || (target_date != null && target_date.equals("NULL")) ? "NULL" : CSqlUtils.dateTime(target_date, AppSettings.activeTabIndex)},
                        {"#fix_target_version#", "'" + SqlQueryBuilder.escapeSqlValue(target_release) + "'"},
                        {"#completion#", completion},
                        {"#fix_type#", "'" + SqlQueryBuilder.escapeSqlValue(fix_type) + "'"},
                        {"#fix_description#", "'" + SqlQueryBuilder.escapeSqlValue(fix_description) + "'"},
                        {"#fix_patches#", "'" + SqlQueryBuilder.escapeSqlValue(patch_path) + "'"},
                        {"#date_submitted#", CSqlUtils.dateTime(CCalendarUtils.calendarToString(submissionDate), AppSettings.activeTabIndex)},
                        {"#revision#", revision}}), "data_id");
        }
        else if (AppSettings.activeTabIndex == 2) {

            return executeFunctionInsert((short) 1, CSqlUtils.computeStatement(
                    "INSERT INTO table_def_int_data (defect_id, defect_description, priority, severity, status, "
                    + "                                step_to_reproduce, reproducibility, platform_id, os_id, fix_target_date, fix_target_version, completion_percentage, "
                    + "                                fix_type, fix_description, fix_patches, date_submitted, revision) "
                    + "VALUES (#defect_id#, ? , #priority#, #severity#, #status#, "
                    + "        ? , #reproducibility#, #platform_id#, #os_id#, #fix_target_date#, #fix_target_version#, #completion#, "
                    + "        #fix_type#, ? , #fix_patches#, #date_submitted#, #revision#)",
                    new String[][]{{"#defect_id#", defectId},
                        {"#priority#", priority},
                        {"#severity#", severity},
                        {"#status#", status},
                        {"#reproducibility#", repro},
                        {"#platform_id#", platform},
                        {"#os_id#", os},
                        {"#fix_target_date#", target_date == null || (target_date != null && target_date.equals("NULL")) ? "NULL" : CSqlUtils.dateTime(target_date, AppSettings.activeTabIndex)},
                        {"#fix_target_version#", "'" + SqlQueryBuilder.escapeSqlValue(target_release) + "'"},
                        {"#completion#", completion},
                        {"#fix_type#", "'" + SqlQueryBuilder.escapeSqlValue(fix_type) + "'"},
                        {"#fix_patches#", "'" + SqlQueryBuilder.escapeSqlValue(patch_path) + "'"},
                        {"#date_submitted#", CSqlUtils.dateTime(CCalendarUtils.calendarToString(submissionDate), AppSettings.activeTabIndex)},
                        {"#revision#", revision}}), "data_id", CTextUtils.removeInvisibleCharacters(description),
                    CTextUtils.removeInvisibleCharacters(step_to_reproduce), CTextUtils.removeInvisibleCharacters(fix_description));
        }
        else if (AppSettings.activeTabIndex == 3) {

            return executeInsert((short) 1, CSqlUtils.computeStatement(
                    "INSERT INTO table_def_int_data (defect_id, defect_description, priority, severity, status, "
                    + "                                step_to_reproduce, reproducibility, platform_id, os_id, fix_target_date, fix_target_version, completion_percentage, "
                    + "                                fix_type, fix_description, fix_patches, date_submitted, revision) "
                    + "VALUES (#defect_id#, #defect_description#, #priority#, #severity#, #status#, "
                    + "        #step_to_reproduce#, #reproducibility#, #platform_id#, #os_id#, #fix_target_date#, #fix_target_version#, #completion#, "
                    + "        #fix_type#, #fix_description#, #fix_patches#, #date_submitted#, #revision#)",
                    new String[][]{{"#defect_id#", defectId},
                        {"#defect_description#", "'" + SqlQueryBuilder.escapeSqlValue(description) + "'"},
                        {"#priority#", priority},
                        {"#severity#", severity},
                        {"#status#", status},
                        {"#step_to_reproduce#", "'" + SqlQueryBuilder.escapeSqlValue(step_to_reproduce) + "'"},
                        {"#reproducibility#", repro},
                        {"#platform_id#", platform},
                        {"#os_id#", os},
                        {"#fix_target_date#", target_date == null || (target_date != null && target_date.equals("NULL")) ? "NULL" : CSqlUtils.dateTime(target_date, AppSettings.activeTabIndex)},
                        {"#fix_target_version#", "'" + SqlQueryBuilder.escapeSqlValue(target_release) + "'"},
                        {"#completion#", completion},
                        {"#fix_type#", "'" + SqlQueryBuilder.escapeSqlValue(fix_type) + "'"},
                        {"#fix_description#", "'" + SqlQueryBuilder.escapeSqlValue(fix_description) + "'"},
                        {"#fix_patches#", "'" + SqlQueryBuilder.escapeSqlValue(patch_path) + "'"},
                        {"#date_submitted#", CSqlUtils.dateTime(CCalendarUtils.calendarToString(submissionDate), AppSettings.activeTabIndex)},
                        {"#revision#", revision}}), "data_id");
        }
        else {
            return -1;
        }
    }

    /**
     * saves in the database an execution result for a list of testcases
     *
     * @param campaignSessionId the campaign session id
     * @param caseIds the testcase ids
     * @param instanceId the instance id
     * @param timestamp the timestamp of the updates
     * @param code the result code
     * @param notify if true, the execution message is reset too
     * @param executorId the executor id
     * @return the result of the batch update when one is used, -1 otherwise
     */
    synchronized public int saveExecutionResults(int campaignSessionId, Vector caseIds, int instanceId, long timestamp, short code, boolean notify, String executorId) {

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "insert status " + CUtils.resultToUserString(code) + " for campaign session " + campaignSessionId + " testcases " + caseIds + " instance " + instanceId + " at " + timestamp + " from " + executorId + "...");

        String message = "";
        Vector statements = new Vector();

        if (notify) {

            if (((AppSettings.activeTabIndex == 1) || (AppSettings.activeTabIndex == 4))) {
                return executeBatchUpdate((short) 2, CSqlUtils.computeMultipleStatement(
                            ("INSERT INTO table_exec (campaign_session_id, case_id, testcase_exec_result, testcase_exec_message, timestamp, instance_id, executor_id) "
                            + "VALUES #LOOP_START#(#campaign_session_id#, #case_id#, #testcase_exec_result#, '<message></message>', #timestamp#, #instance_id#, #executor_id#)#LOOP_STOP# "
                            + "ON DUPLICATE KEY UPDATE testcase_exec_result=VALUES(testcase_exec_result), "
                            + "                        testcase_exec_message=VALUES(testcase_exec_message), "
                            + "                        timestamp=VALUES(timestamp), "
                            + "                        executor_id=VALUES(executor_id)")
                            .replace("#campaign_session_id#", "" + campaignSessionId)
                            .replace("#timestamp#", "" + timestamp)
                            .replace("#instance_id#", "" + instanceId)
                            .replace("#testcase_exec_result#", "" + code)
                            .replace("#executor_id#", executorId),
                        "#case_id#", caseIds, ","));
            }
            else if (AppSettings.activeTabIndex == 2) {

                for (int i = 0; i < caseIds.size(); i++) {

                    executeInsert((short) 1, CSqlUtils.computeStatement(
                            "MERGE INTO table_exec ttarget "
                            + "USING ( "
                            + "\t    SELECT #campaign_session_id# AS csid, #case_id# AS cid, #instance_id# AS iid "
                            + "       FROM dual "
                            + "      ) tsource "
                            + "ON (tsource.csid = ttarget.campaign_session_id AND tsource.cid = ttarget.case_id AND tsource.iid = ttarget.instance_id) "
                            + "WHEN MATCHED THEN "
                            + "  UPDATE SET ttarget.testcase_exec_result = #testcase_exec_result#, "
                            + "             ttarget.testcase_exec_message = '<message></message>', "
                            + "             ttarget.timestamp = #timestamp#, "
                            + "             ttarget.executor_id = #executor_id# "
                            + "WHEN NOT MATCHED THEN "
                            + "  INSERT (campaign_session_id, case_id, testcase_exec_result, testcase_exec_message, timestamp, instance_id, executor_id) "
                            + "VALUES (#campaign_session_id#, #case_id#, #testcase_exec_result#, '<message></message>', #timestamp#, #instance_id#, #executor_id#)",
                        new String[][]{{"#campaign_session_id#", "" + campaignSessionId},
                            {"#timestamp#", "" + timestamp},
                            {"#instance_id#", "" + instanceId},
                            {"#testcase_exec_result#", "" + code},
                            {"#executor_id#", executorId},
                            {"#case_id#", "" + caseIds.get(i)}}), null);
                }

            }
            else if (AppSettings.activeTabIndex == 3) {

                Vector x_campaignSessionIds = new Vector();
                x_campaignSessionIds.add(campaignSessionId);

                Vector x_instanceIds = new Vector();
                x_instanceIds.add(instanceId);

                ServiceLocator.getDeleter().deleteCampaignSessionExecLinks(x_campaignSessionIds, caseIds, x_instanceIds);

                return executeBatchUpdate((short) 2, CSqlUtils.computeMultipleStatement(
                        ("INSERT INTO table_exec (campaign_session_id, case_id, testcase_exec_result, testcase_exec_message, timestamp, instance_id, executor_id) "
                        + "#LOOP_START#"
                        + "SELECT #campaign_session_id#, #case_id#, #testcase_exec_result#, '<message></message>', #timestamp#, #instance_id#, #executor_id# "
                        + "#LOOP_STOP#")
                        .replace("#campaign_session_id#", "" + campaignSessionId)
                        .replace("#timestamp#", "" + timestamp)
                        .replace("#instance_id#", "" + instanceId)
                        .replace("#testcase_exec_result#", "" + code)
                        .replace("#executor_id#", executorId),
                    "#case_id#", caseIds, "UNION ALL "));
            }
        }
        else {

            if (((AppSettings.activeTabIndex == 1) || (AppSettings.activeTabIndex == 4))) {
                return executeBatchUpdate((short) 2, CSqlUtils.computeMultipleStatement(
                            ("INSERT INTO table_exec (campaign_session_id, case_id, testcase_exec_result, testcase_exec_message, timestamp, instance_id, executor_id) "
                            + "VALUES #LOOP_START#(#campaign_session_id#, #case_id#, #testcase_exec_result#, '<message></message>', #timestamp#, #instance_id#, #executor_id#)#LOOP_STOP# "
                            + "ON DUPLICATE KEY UPDATE testcase_exec_result=VALUES(testcase_exec_result), "
                            + "                        timestamp=VALUES(timestamp), "
                            + "                        executor_id=VALUES(executor_id)")
                            .replace("#campaign_session_id#", "" + campaignSessionId)
                            .replace("#timestamp#", "" + timestamp)
                            .replace("#instance_id#", "" + instanceId)
                            .replace("#testcase_exec_result#", "" + code)
                            .replace("#executor_id#", executorId),
                        "#case_id#", caseIds, ","));
            }
            else if (AppSettings.activeTabIndex == 2) {

                for (int i = 0; i < caseIds.size(); i++) {

                    executeInsert((short) 1, CSqlUtils.computeStatement(
                            "MERGE INTO table_exec ttarget "
                            + "USING ( "
                            + "\t    SELECT #campaign_session_id# AS csid, #case_id# AS cid, #instance_id# AS iid "
                            + "       FROM dual "
                            + "      ) tsource "
                            + "ON (tsource.csid = ttarget.campaign_session_id AND tsource.cid = ttarget.case_id AND tsource.iid = ttarget.instance_id) "
                            + "WHEN MATCHED THEN "
                            + "  UPDATE SET ttarget.testcase_exec_result = #testcase_exec_result#, "
                            + "             ttarget.timestamp = #timestamp#, "
                            + "             ttarget.executor_id = #executor_id# "
                            + "WHEN NOT MATCHED THEN "
                            + "  INSERT (campaign_session_id, case_id, testcase_exec_result, testcase_exec_message, timestamp, instance_id, executor_id) "
                            + "VALUES (#campaign_session_id#, #case_id#, #testcase_exec_result#, '<message></message>', #timestamp#, #instance_id#, #executor_id#)",
                        new String[][]{{"#campaign_session_id#", "" + campaignSessionId},
                            {"#timestamp#", "" + timestamp},
                            {"#instance_id#", "" + instanceId},
                            {"#testcase_exec_result#", "" + code},
                            {"#executor_id#", executorId},
                            {"#case_id#", "" + caseIds.get(i)}}), null);
                }
            }
            else if (AppSettings.activeTabIndex == 3) {

                String currentStatus;

                for (int i = 0; i < caseIds.size(); i++) {

                    int tcid = ((Integer) caseIds.get(i)).intValue();

                    currentStatus = ServiceLocator.getReader().getExecutionResult("" + campaignSessionId, "" + tcid, "" + instanceId);

                    if (currentStatus.length() == 0) {

                        executeInsert((short) 1, CSqlUtils.computeStatement(
                                "INSERT INTO table_exec (campaign_session_id, case_id, testcase_exec_result, testcase_exec_message, timestamp, instance_id, executor_id) "
                                + "VALUES (#campaign_session_id#, #case_id#, #testcase_exec_result#, '<message></message>', #timestamp#, #instance_id#, #executor_id#)",
                            new String[][]{{"#campaign_session_id#", "" + campaignSessionId},
                                {"#timestamp#", "" + timestamp},
                                {"#instance_id#", "" + instanceId},
                                {"#testcase_exec_result#", "" + code},
                                {"#executor_id#", executorId},
                                {"#case_id#", "" + caseIds.get(i)}}), null);
                    }
                    else {
                        ServiceLocator.getUpdater().updateCampaignSessionTestcaseResult("" + campaignSessionId, "" + tcid, "" + instanceId, "" + code, "" + timestamp, executorId);
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Insert a list of defects.
     * 
     * @param connIndex database connection index
     * @param testExecId test execution id
     * @param defects list of defects
     */
    public int addDefectsToTestExecution(int connIndex, String testExecId, Vector defects) {
        // Trace level 3: the message is built and logged only when the configured trace level
        // permits.
        CTraceUtils
                .trace(
                        (short) 3,
                        AppContext.traceLevel,
                        true,
                        "[thread utils  ]  ",
                        "inserting defect "
                                + defects
                                + " on test execution "
                                + testExecId
                                + "...");

        // If the tab index is not 1 to 4, this stays empty and the batch below runs no statements.
        Vector<String> sqls = new Vector<String>();

        // The execution id is written unquoted into the statement, so a value that is not an
        // integer returns -1 before any SQL is built or run.
        String testExecIdValue = toSqlInteger(testExecId);
        if (testExecIdValue == null) {
            return -1;
        }

        // MySQL
        if ((AppSettings.activeTabIndex == 1)
                || (AppSettings.activeTabIndex == 4)) {
            // The connection index is substituted before the loop is expanded. Because the loop
            // body holds the only occurrence, every generated row carries it; substituting after
            // expansion with replaceFirst would fill only the first row.
            String genericSQL = "INSERT INTO table_test_exec_def VALUES #LOOP_START#(#defect_id#, #test_exec_id#, #conn_index#)#LOOP_STOP#";
            // Rows are joined with "," so they form one multi-row VALUES list.
            sqls = CSqlUtils.computeMultipleStatement(genericSQL.replaceFirst(
                    "#conn_index#", "" + connIndex), "#test_exec_id#",
                    testExecIdValue, "#defect_id#", defects, ",");
        } else if (AppSettings.activeTabIndex == 2) {
            String genericSQL = "INSERT ALL #LOOP_START#INTO table_test_exec_def VALUES (#defect_id#, #test_exec_id#, #conn_index#)#LOOP_STOP# SELECT * FROM dual";
            // Oracle has no multi-row VALUES, so each row becomes its own INTO clause joined by a
            // space. The trailing SELECT from dual is required to complete an INSERT ALL.
            sqls = CSqlUtils.computeMultipleStatement(genericSQL.replaceFirst(
                    "#conn_index#", "" + connIndex), "#test_exec_id#",
                    testExecIdValue, "#defect_id#", defects, " ");
        } else if (AppSettings.activeTabIndex == 3) {
            String genericSQL = "INSERT INTO table_test_exec_def #LOOP_START#SELECT #defect_id#, #test_exec_id#, #conn_index# #LOOP_STOP#";
            // SQL Server form: each row is a SELECT, and the rows are chained with "UNION ALL ".
            sqls = CSqlUtils.computeMultipleStatement(genericSQL.replaceFirst(
                    "#conn_index#", "" + connIndex), "#test_exec_id#",
                    testExecIdValue, "#defect_id#", defects, "UNION ALL ");
        }

        // Executing
        return executeBatchUpdate((short) 2, sqls);
    }

    /**
     * Return the given value as an integer SQL literal, or null if it is not
     * an integer.
     */
    private static String toSqlInteger(String value) {
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        // Accepts only an optional minus sign followed by digits, after trimming. For example, "
        // 42 " gives "42", while "4.2", "" and "abc" give null. The result is pasted into SQL text
        // as-is, so anything non-numeric must be refused here.
        return trimmed.matches("-?\\d+") ? trimmed : null;
    }

    /**
     * Insert a test case execution result with execution steps.
     * 
     * @param sessionId session ID
     * @param caseId case ID
     * @param instanceId instance ID
     * @param returnStatus return status
     * @param timestamp timestamp
     * @param executorId executor ID
     */
    public synchronized int saveTestcaseResult(int sessionId, int caseId,
            int instanceId, CReturnStatus returnStatus, long timestamp,
            String executorId) {
        // The method is synchronized so that the Oracle and SQL Server look-up-then-insert paths
        // cannot interleave on this instance and create two rows for the same session, case and
        // instance.
        CTraceUtils
                .trace(
                        (short) 3,
                        AppContext.traceLevel,
                        true,
                        "[thread utils  ]  ",
                        "setting campaign session "
                                + sessionId
                                + " testcase "
                                + caseId
                                + " instance "
                                + instanceId
                                + " result to "
                                + CUtils.resultToString(returnStatus
                                        .getResult()) + " at " + timestamp
                                + " from " + executorId + "...");

        // Converting execution step
        Vector executionSteps = returnStatus.getExecutionSteps();

        // The stored message is an XML document: a header, one element per execution step in list
        // order, then a footer. An empty step list still yields header plus footer.
        StringBuffer resultMessage = new StringBuffer();
        resultMessage.append(ExecutionStepXml.getMessageStartTag());

        for (int i = 0; i < executionSteps.size(); i++) {
            resultMessage.append(ExecutionStepXml
                    .stepToXml((CExecutionStep) executionSteps.elementAt(i)));
        }
        resultMessage.append(ExecutionStepXml.getMessageEndTag());

        // This is null when the executor id is not an integer. It is checked only on the insert
        // paths; the update paths pass the raw executorId string instead.
        String executorIdValue = toSqlInteger(executorId);

        // MySQL
        if ((AppSettings.activeTabIndex == 1)
                || (AppSettings.activeTabIndex == 4)) {
            // Returns before any write, so an invalid executor id leaves the table unchanged.
            if (executorIdValue == null) {
                return -1;
            }

            // ON DUPLICATE KEY UPDATE makes this an upsert on the table's unique key. Saving the
            // same session, case and instance again overwrites the result, message, timestamp and
            // executor rather than failing.
            return executeInsertUnlogged(
                    (short) 1,
                    CSqlUtils.computeStatement(
                            "INSERT INTO table_exec (campaign_session_id, case_id, testcase_exec_result, testcase_exec_message, timestamp, instance_id, executor_id) VALUES (#campaign_session_id#, #case_id#, #testcase_exec_result#, #testcase_exec_message#, #timestamp#, #instance_id#, #executor_id#) ON DUPLICATE KEY UPDATE testcase_exec_result=VALUES(testcase_exec_result),                         testcase_exec_message=VALUES(testcase_exec_message),                         timestamp=VALUES(timestamp),                         executor_id=VALUES(executor_id)",
                            new String[][] {
                                    {
                                            "#campaign_session_id#",
                                            "" + sessionId
                                    },
                                    {
                                            "#case_id#",
                                            "" + caseId
                                    },
                                    {
                                            "#testcase_exec_message#",
                                            "'"
                                                    + SqlQueryBuilder
                                                            .escapeSqlValue(resultMessage
                                                                    .toString())
                                                    + "'"
                                    },
                                    {
                                            "#testcase_exec_result#",
                                            "" + returnStatus.getResult()
                                    },
                                    {
                                            "#timestamp#",
                                            "" + timestamp
                                    },
                                    {
                                            "#instance_id#",
                                            "" + instanceId
                                    },
                                    {
                                            "#executor_id#",
                                            executorIdValue
                                    }
                            }), "testcase_exec_id", false);
        }
        // Oracle
        else if (AppSettings.activeTabIndex == 2) {
            // verify if a testcase exec with the same conditions already exist
            String testcaseExecId = ServiceLocator.getReader().findTestcaseExecId("" + sessionId,
                    "" + caseId, "" + instanceId);

            // No testcase exec exists, so create it
            if (testcaseExecId.length() == 0) {
                // Checked only when a new row is needed; an existing row is updated even when the
                // executor id is not numeric.
                if (executorIdValue == null) {
                    return -1;
                }
                // Only this branch binds the message through the "?" placeholder as a separate
                // value, with invisible characters removed, instead of inlining an escaped
                // literal. That lets a long message pass without being limited by
                // statement-literal size.
                return executeInsertWithClobCore(
                        (short) 1,
                        CSqlUtils
                                .computeStatement(
                                        "INSERT INTO table_exec (campaign_session_id, case_id, testcase_exec_result, testcase_exec_message, timestamp, instance_id, executor_id) VALUES (#campaign_session_id#, #case_id#, #testcase_exec_result#, ?, #timestamp#, #instance_id#, #executor_id#)",
                                        new String[][] {
                                                {
                                                        "#campaign_session_id#",
                                                        "" + sessionId
                                                },
                                                {
                                                        "#case_id#",
                                                        "" + caseId
                                                },
                                                {
                                                        "#testcase_exec_result#",
                                                        "" + returnStatus.getResult()
                                                },
                                                {
                                                        "#timestamp#",
                                                        "" + timestamp
                                                },
                                                {
                                                        "#instance_id#",
                                                        "" + instanceId
                                                },
                                                {
                                                        "#executor_id#",
                                                        executorIdValue
                                                }
                                        }),
                        "testcase_exec_id", false,
                        CTextUtils.removeInvisibleCharacters(resultMessage
                                .toString()));
            }
            // Already existing, just update the existing one
            else {
                // The update passes the message and the values as strings. The executor id is not
                // validated on this path.
                ServiceLocator.getUpdater().updateTestcaseExecResult(
                        testcaseExecId,
                        "" + resultMessage.toString(),
                        "" + returnStatus.getResult(),
                        ""+ timestamp,
                        executorId);

                // The id found by the lookup is returned as the row id. Integer.parseInt throws
                // NumberFormatException if the lookup returns non-numeric text.
                return Integer.parseInt(testcaseExecId);
            }
        }
        // MS SQL Server
        else if (AppSettings.activeTabIndex == 3) {
            // verify if a testcase exec with the same conditions already exist
            String testcaseExecId = ServiceLocator.getReader().findTestcaseExecId("" + sessionId,
                    "" + caseId, "" + instanceId);

            // No testcase exec exists, so create it
            if (testcaseExecId.length() == 0) {
                if (executorIdValue == null) {
                    return -1;
                }
                // On SQL Server the message is inlined as a single-quoted literal after escaping,
                // like the MySQL branch, and is not bound as a parameter.
                return executeInsertUnlogged(
                        (short) 1,
                        CSqlUtils
                                .computeStatement(
                                        "INSERT INTO table_exec (campaign_session_id, case_id, testcase_exec_result, testcase_exec_message, timestamp, instance_id, executor_id) VALUES (#campaign_session_id#, #case_id#, #testcase_exec_result#, #testcase_exec_message#, #timestamp#, #instance_id#, #executor_id#)",
                                        new String[][] {
                                                {
                                                        "#campaign_session_id#",
                                                        "" + sessionId
                                                },
                                                {
                                                        "#case_id#",
                                                        "" + caseId
                                                },
                                                {
                                                        "#testcase_exec_message#",
                                                        "'"
                                                                + SqlQueryBuilder
                                                                        .escapeSqlValue(resultMessage
                                                                                .toString())
                                                                + "'"
                                                },
                                                {
                                                        "#testcase_exec_result#",
                                                        "" + returnStatus.getResult()
                                                },
                                                {
                                                        "#timestamp#",
                                                        "" + timestamp
                                                },
                                                {
                                                        "#instance_id#",
                                                        "" + instanceId
                                                },
                                                {
                                                        "#executor_id#",
                                                        executorIdValue
                                                }
                                        }), "testcase_exec_id", false);
            }
            // Already existing, just update the existing one
            else {
                ServiceLocator.getUpdater().updateTestcaseExecResult(
                        testcaseExecId,
                        "" + resultMessage.toString(),
                        "" + returnStatus.getResult(),
                        "" + timestamp,
                        executorId);

                // Same as the Oracle branch: a non-numeric found id makes parseInt throw.
                return Integer.parseInt(testcaseExecId);
            }
        }

        // Reached only for an unrecognised tab index; nothing is written.
        return -1;
    }

    /**
     * Insert a test execution result.
     * 
     * @param sessionId session ID
     * @param testId test script ID
     * @param instanceId instance ID
     * @param result result
     * @param timestamp timestamp
     */
    public synchronized int saveTestResult(int sessionId, int testId,
            int instanceId, short result, long timestamp) {
        CTraceUtils
                .trace(
                        (short) 3,
                        AppContext.traceLevel,
                        true,
                        "[thread utils  ]  ",
                        "setting campaign session "
                                + sessionId
                                + " test "
                                + testId
                                + " instance "
                                + instanceId
                                + " result to "
                                + CUtils.resultToString(result)
                                + " at " + timestamp + "...");

        // MySQL
        int testExecId = -1;
        // testExecId stays -1 if no branch matches, which also suppresses the notification below.
        if ((AppSettings.activeTabIndex == 1)
                || (AppSettings.activeTabIndex == 4)) {
            // Insert
            testExecId = executeInsertUnlogged(
                    (short) 1,
                    CSqlUtils.computeStatement(
                            "INSERT INTO table_test_exec (campaign_session_id, test_id, test_exec_result, timestamp, instance_id) VALUES (#campaign_session_id#, #test_id#, #test_exec_result#, #timestamp#, #instance_id#) ON DUPLICATE KEY UPDATE test_exec_result=VALUES(test_exec_result),                         timestamp=VALUES(timestamp)",
                            new String[][] {
                                    {
                                            "#campaign_session_id#",
                                            "" + sessionId
                                    },
                                    {
                                            "#test_id#",
                                            "" + testId
                                    },
                                    {
                                            "#test_exec_result#",
                                            "" + result
                                    },
                                    {
                                            "#timestamp#",
                                            "" + timestamp
                                    },
                                    {
                                            "#instance_id#",
                                            "" + instanceId
                                    }
                            }), "test_exec_id",
                    false);
        }
        // Oracle
        else if (AppSettings.activeTabIndex == 2) {
            // verify if a test exec with the same conditions already exist
            String testcaseExecId = ServiceLocator.getReader().findTestExecId("" + sessionId,
                    "" + testId, "" + instanceId);

            // No test exec exists, so create it
            if (testcaseExecId.length() == 0) {
                // Insert
                testExecId = executeInsertUnlogged(
                        (short) 1,
                        CSqlUtils.computeStatement(
                                "INSERT INTO table_test_exec (campaign_session_id, test_id, test_exec_result, timestamp, instance_id) VALUES (#campaign_session_id#, #test_id#, #test_exec_result#, #timestamp#, #instance_id#)",
                                new String[][] {
                                        {
                                                "#campaign_session_id#",
                                                "" + sessionId
                                        },
                                        {
                                                "#test_id#",
                                                "" + testId
                                        },
                                        {
                                                "#test_exec_result#",
                                                "" + result
                                        },
                                        {
                                                "#timestamp#",
                                                "" + timestamp
                                        },
                                        {
                                                "#instance_id#",
                                                "" + instanceId
                                        }
                                }), "test_exec_id",
                        false);
            }
            // Already existing, just update the existing one
            else {
                // Only the result and timestamp are updated; the row keeps its session, test and
                // instance.
                ServiceLocator.getUpdater().updateTestExecResult(testcaseExecId,
                        "" + result,
                        ""+ timestamp);
                // Reuses the existing row's id so the caller sees the same id as for a fresh
                // insert.
                testExecId = Integer.parseInt(testcaseExecId);
            }
        }
        // SQL Server
        else if (AppSettings.activeTabIndex == 3) {
            // verify if a test exec with the same conditions already exist
            String testcaseExecId = ServiceLocator.getReader().findTestExecId("" + sessionId,
                    "" + testId, "" + instanceId);

            // No test exec exists, so create it
            if (testcaseExecId.length() == 0) {
                // Insert
                testExecId = executeInsertUnlogged(
                        (short) 1,
                        CSqlUtils.computeStatement(
                                "INSERT INTO table_test_exec (campaign_session_id, test_id, test_exec_result, timestamp, instance_id) VALUES (#campaign_session_id#, #test_id#, #test_exec_result#, #timestamp#, #instance_id#)",
                                new String[][] {
                                        {
                                                "#campaign_session_id#",
                                                "" + sessionId
                                        },
                                        {
                                                "#test_id#",
                                                "" + testId
                                        },
                                        {
                                                "#test_exec_result#",
                                                "" + result
                                        },
                                        {
                                                "#timestamp#",
                                                "" + timestamp
                                        },
                                        {
                                                "#instance_id#",
                                                "" + instanceId
                                        }
                                }), "test_exec_id", false);
            }
            // Already existing, just update the existing one
            else {
                ServiceLocator.getUpdater().updateTestExecResult(testcaseExecId,
                        "" + result,
                        "" + timestamp);
                testExecId = Integer.parseInt(testcaseExecId);
            }
        }

        // Propagating the new result
        if (testExecId > 0) {
            // A notification is sent only when a row was inserted or found (id above zero), so a
            // failed insert is never broadcast.
            SqlQueryBuilder.sendCometTestResult(sessionId, testId, result, false);
        }

        // Returning result
        return testExecId;
    }

    /**
     * Insert a set of testcase results
     * 
     * @param sessionId session ID
     * @param caseIds testcase IDs
     * @param result result
     * @param message message stored with each result
     * @param timestamp timestamp
     */
    public int insertTestcaseResults(int sessionId, Vector caseIds,
            short result, String message, long timestamp) {
        CTraceUtils
                .trace(
                        (short) 3,
                        AppContext.traceLevel,
                        true,
                        "[thread utils  ]  ",
                        "inserting some testcase results on campaign session "
                                + sessionId
                                + " to "
                                + CUtils.resultToString(result)
                                + " at "
                                + timestamp
                                + " on all instances...");

        // Nothing to insert
        if (caseIds.size() == 0) {
            // An empty id list returns 1 without touching the database, because an empty IN clause
            // would produce invalid SQL.
            return 1;
        }

        // Cross-joins the session's instances, so every selected case gets one row per instance of
        // the session. DISTINCT drops duplicate case and instance pairs that arise when a test
        // appears more than once in the campaign.
        return executeInsertCore(
                (short) 1,
                CSqlUtils
                        .computeStatement(
                                "INSERT INTO table_exec (campaign_session_id, case_id, testcase_exec_result, testcase_exec_message, timestamp, instance_id) SELECT #campaign_session_id#, cid, #testcase_exec_result#, #testcase_exec_message#, #timestamp#, iid FROM (       SELECT DISTINCT case_id AS cid, instance_id AS iid       FROM table_sess, table_test_camp, table_case, table_instance       WHERE table_sess.campaign_session_id=#campaign_session_id#       AND table_sess.campaign_id=table_test_camp.campaign_id       AND table_test_camp.test_id=table_case.test_id       AND table_instance.campaign_session_id=#campaign_session_id#       AND #case_ids#      ) tmp",
                                new String[][] {
                                        {
                                                "#campaign_session_id#",
                                                "" + sessionId
                                        },
                                        {
                                                "#testcase_exec_result#",
                                                "" + result
                                        },
                                        {
                                                "#testcase_exec_message#",
                                                "'"
                                                        + SqlQueryBuilder
                                                                .escapeSqlValue(message)
                                                        + "'"
                                        },
                                        {
                                                "#timestamp#",
                                                "" + timestamp
                                        },
                                        {
                                                "#case_ids#",
                                                CConversionUtils
                                                        .splitVectorIntegerToMultipleInClause(
                                                                AppContext.activeTabIndex,
                                                                caseIds,
                                                                "case_id",
                                                                false)
                                        }
                                }), null, false, true);
    }

    /**
     * Insert a set of testcase results
     * 
     * @param sessionId session ID
     * @param caseIds testcase IDs
     * @param result result
     * @param message message stored with each result
     * @param timestamp timestamp
     * @param instanceId instance ID
     */
    public int insertTestcaseResultsOnInstance(int sessionId, Vector caseIds,
            short result, String message, long timestamp, int instanceId) {
        CTraceUtils
                .trace(
                        (short) 3,
                        AppContext.traceLevel,
                        true,
                        "[thread utils  ]  ",
                        "inserting some testcase results on campaign session "
                                + sessionId
                                + " to "
                                + CUtils.resultToString(result)
                                + " at "
                                + timestamp
                                + " on instance " + instanceId + " ...");

        // Nothing to insert
        if (caseIds.size() == 0) {
            // An empty list returns 1 with no write, as in the all-instances variant.
            return 1;
        }

        // Adding on the current instance
        return executeInsertCore(
                (short) 1,
                CSqlUtils.computeStatement("INSERT INTO table_exec (campaign_session_id, case_id, testcase_exec_result, testcase_exec_message, timestamp, instance_id) SELECT #campaign_session_id#, cid, #testcase_exec_result#, #testcase_exec_message#, #timestamp#, #instance_id# FROM (       SELECT DISTINCT case_id AS cid       FROM table_sess, table_test_camp, table_case       WHERE table_sess.campaign_session_id=#campaign_session_id#       AND table_sess.campaign_id=table_test_camp.campaign_id       AND table_test_camp.test_id=table_case.test_id       AND #case_ids#      ) tmp",
                        new String[][] 
                                {
                                    {
                                        "#campaign_session_id#",
                                        "" + sessionId
                                    },
                                    {
                                        "#testcase_exec_result#",
                                        "" + result
                                    },
                                    {
                                        "#testcase_exec_message#",
                                        "'" + SqlQueryBuilder.escapeSqlValue(message) + "'"
                                    },
                                    {
                                        "#timestamp#",
                                        "" + timestamp
                                    },
                                    {
                                        "#instance_id#",
                                        "" + instanceId
                                    },
                                    {
                                        "#case_ids#",
                                        CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.activeTabIndex, caseIds, "case_id", false)
                                    }
                            }), null, false, true);
    }

    /**
     * Insert a set of testcase results on specific agents
     * 
     * @param sessionId session ID
     * @param caseIds testcase IDs
     * @param agentIds agent IDs
     * @param result result
     * @param message message stored with each result
     * @param timestamp timestamp
     */
    public int insertTestcaseResultsOnAgents(int sessionId, Vector caseIds,
            Vector agentIds, short result, String message, long timestamp) {
        CTraceUtils
                .trace(
                        (short) 3,
                        AppContext.traceLevel,
                        true,
                        "[thread utils  ]  ",
                        "inserting some testcase results on campaign session "
                                + sessionId
                                + " on agents "
                                + agentIds
                                + " to "
                                + CUtils.resultToString(result)
                                + " at "
                                + timestamp
                                + " on all instances...");

        // Nothing to insert
        if (caseIds.size() == 0) {
            // The early return tests only caseIds; agentIds may still be empty.
            return 1;
        }

        // Same as the all-instances insert, further restricted by an agent_id IN clause on the
        // joined rows. An empty agent list is not checked here.
        return executeInsertCore(
                (short) 1,
                CSqlUtils
                        .computeStatement(
                                "INSERT INTO table_exec (campaign_session_id, case_id, testcase_exec_result, testcase_exec_message, timestamp, instance_id) SELECT #campaign_session_id#, cid, #testcase_exec_result#, #testcase_exec_message#, #timestamp#, iid FROM (       SELECT DISTINCT case_id AS cid, instance_id AS iid       FROM table_sess, table_test_camp, table_case, table_instance       WHERE table_sess.campaign_session_id=#campaign_session_id#       AND table_sess.campaign_id=table_test_camp.campaign_id       AND table_test_camp.test_id=table_case.test_id       AND table_instance.campaign_session_id=#campaign_session_id#       AND #case_ids#       AND #agent_ids#      ) tmp",
                                new String[][] {
                                        {
                                                "#campaign_session_id#",
                                                "" + sessionId
                                        },
                                        {
                                                "#testcase_exec_result#",
                                                "" + result
                                        },
                                        {
                                                "#testcase_exec_message#",
                                                "'"
                                                        + SqlQueryBuilder
                                                                .escapeSqlValue(message)
                                                        + "'"
                                        },
                                        {
                                                "#timestamp#",
                                                "" + timestamp
                                        },
                                        {
                                                "#case_ids#",
                                                CConversionUtils
                                                        .splitVectorIntegerToMultipleInClause(
                                                                AppSettings.activeTabIndex,
                                                                caseIds,
                                                                "case_id",
                                                                false)
                                        },
                                        {
                                                "#agent_ids#",
                                                CConversionUtils
                                                        .splitVectorIntegerToMultipleInClause(
                                                                AppSettings.activeTabIndex,
                                                                agentIds,
                                                                "agent_id",
                                                                false)
                                        }
                                        }), null, false, true);
    }

    /**
     * Insert a set of testcase results with a comment for each testcase
     * 
     * @param sessionId session ID
     * @param caseIds testcase IDs
     * @param comments comments by testcase ID
     * @param instanceId instance ID
     * @param result result
     * @param timestamp timestamp
     */
    public int insertTestcaseResultsWithComments(int sessionId, Vector caseIds,
            HashMap comments, int instanceId, short result, long timestamp) {
        CTraceUtils
                .trace(
                        (short) 3,
                        AppContext.traceLevel,
                        true,
                        "[thread utils  ]  ",
                        "inserting some testcase results and comments on campaign session "
                                + sessionId
                                + " to "
                                + CUtils.resultToString(result)
                                + " at "
                                + timestamp + "...");

        // Nothing to insert
        if (caseIds.size() == 0) {
            return 1;
        }

        // Convert Hashmap key (always an Integer value)
        Hashtable commentsTable = new Hashtable();
        // The map is rebuilt keyed by the case id as a String, in caseIds order, because the
        // multi-statement builder takes a Hashtable.
        for (Iterator i = caseIds.iterator(); i.hasNext();) {

            int caseIdInt = ((Integer) i.next()).intValue();
            // The int is autoboxed, so the lookup matches only Integer keys in the comments map. A
            // case with no entry yields a null comment.
            String comment = (String) comments.get(caseIdInt);

            // A null comment makes Hashtable.put throw NullPointerException, so every case id
            // needs a comment.
            commentsTable.put("" + caseIdInt, comment);
        }

        // Building main SQL
        Vector sqls = new Vector();
        // Stays empty when the tab index is unrecognised, and the batch then runs nothing.
        String genericSQL = "";

        // MySQL
        if ((AppSettings.activeTabIndex == 1)
                || (AppSettings.activeTabIndex == 4)) {
            // The fixed values are substituted first. Only #case_id# and #testcase_exec_message#
            // remain for per-row expansion from the table, with rows joined by ",".
            genericSQL = "INSERT INTO table_exec (campaign_session_id, case_id, testcase_exec_result, testcase_exec_message, timestamp, instance_id) VALUES #LOOP_START#(#campaign_session_id#, #case_id#, #testcase_exec_result#, #testcase_exec_message#, #timestamp#, #instance_id#)#LOOP_STOP#";

            sqls = CSqlUtils
                    .computeMultipleStatement(
                             CSqlUtils
                                    .computeStatement(
                                        genericSQL,
                                        new String[][] 
                                                {
                                                    {
                                                         "#campaign_session_id#",
                                                         "" + sessionId
                                                    },
                                                    {
                                                         "#testcase_exec_result#",
                                                         "" + result
                                                    },
                                                    {
                                                         "#timestamp#",
                                                         "" + timestamp
                                                    },
                                                    {
                                                         "#instance_id#",
                                                         "" + instanceId
                                                    }
                                             }),
                          "#case_id#", "#testcase_exec_message#", commentsTable,
                                        ",", AppSettings.activeTabIndex);
        }
        // Oracle
        else if (AppSettings.activeTabIndex == 2) {
            // Oracle INSERT ALL form. Each row is an INTO clause separated by a space and closed
            // by the SELECT from dual.
            genericSQL = "INSERT ALL #LOOP_START#INTO table_exec (campaign_session_id, case_id, testcase_exec_result, testcase_exec_message, timestamp, instance_id) VALUES (#campaign_session_id#, #case_id#, #testcase_exec_result#, #testcase_exec_message#, #timestamp#, #instance_id#)#LOOP_STOP# SELECT * FROM dual";

            sqls = CSqlUtils
                    .computeMultipleStatement(
                            CSqlUtils
                                    .computeStatement(
                                            genericSQL,
                                            new String[][] 
                                                    {
                                                        {
                                                            "#campaign_session_id#",
                                                            "" + sessionId
                                                        },
                                                        {
                                                            "#testcase_exec_result#",
                                                            "" + result
                                                        },
                                                        {
                                                            "#timestamp#",
                                                            "" + timestamp
                                                        },
                                                        {
                                                            "#instance_id#",
                                                            "" + instanceId
                                                        }
                                             }),
                       "#case_id#", "#testcase_exec_message#", commentsTable,
                                        " ", AppSettings.activeTabIndex);
        }
        // MSSQL
        else if (AppSettings.activeTabIndex == 3) {
            // SQL Server form, with per-row SELECTs chained by "UNION ALL ".
            genericSQL = "INSERT INTO table_exec (campaign_session_id, case_id, testcase_exec_result, testcase_exec_message, timestamp, instance_id) #LOOP_START#SELECT #campaign_session_id#, #case_id#, #testcase_exec_result#, #testcase_exec_message#, #timestamp#, #instance_id# #LOOP_STOP#";

            sqls = CSqlUtils
                    .computeMultipleStatement(
                             CSqlUtils
                                    .computeStatement(
                                        genericSQL,
                                        new String[][] 
                                              {
                                                    {
                                                       "#campaign_session_id#",
                                                       "" + sessionId
                                                    },
                                                    {
                                                       "#testcase_exec_result#",
                                                       "" + result
                                                    },
                                                    {
                                                       "#timestamp#",
                                                       "" + timestamp
                                                    },
                                                    {
                                                       "#instance_id#",
                                                       "" + instanceId
                                                    }
                                              }),
                           "#case_id#", "#testcase_exec_message#",
                           commentsTable, "UNION ALL ",
                                        AppSettings.activeTabIndex);
        }

        // Executing
        return executeBatchUpdate((short) 2, sqls);
    }

    /**
     * Insert a set of test results.
     * 
     * @param sessionId session ID
     * @param testIds test script IDs
     * @param result result
     * @param timestamp timestamp
     */
    public int insertTestResults(int sessionId, Vector testIds, short result,
            long timestamp) {
        CTraceUtils
                .trace(
                        (short) 3,
                        AppContext.traceLevel,
                        true,
                        "[thread utils  ]  ",
                        "inserting some test results on campaign session "
                                + sessionId
                                + " to "
                                + CUtils.resultToString(result)
                                + " at "
                                + timestamp
                                + " on all instances...");

        // Nothing to insert
        if (testIds.size() == 0) {
            // An empty list returns 1 without a query; an empty IN clause would be invalid.
            return 1;
        }

        // Writes one row per selected test and per instance of the session. No key column is
        // requested, so no generated id is read back.
        return executeInsertUnlogged(
                (short) 1,
                CSqlUtils
                        .computeStatement(
                                "INSERT INTO table_test_exec (campaign_session_id, test_id, test_exec_result, timestamp, instance_id) SELECT #campaign_session_id#, tid, #test_exec_result#, #timestamp#, iid FROM (       SELECT DISTINCT test_id AS tid, instance_id AS iid       FROM table_sess, table_test_camp, table_instance       WHERE table_sess.campaign_session_id=#campaign_session_id#       AND table_sess.campaign_id=table_test_camp.campaign_id       AND table_instance.campaign_session_id=#campaign_session_id#       AND #test_ids#      ) tmp",
                                new String[][] {
                                        {
                                                "#campaign_session_id#",
                                                "" + sessionId
                                        },
                                        {
                                                "#test_exec_result#",
                                                "" + result
                                        },
                                        {
                                                "#timestamp#",
                                                "" + timestamp
                                        },
                                        {
                                                "#test_ids#",
                                                CConversionUtils
                                                        .splitVectorIntegerToMultipleInClause(
                                                                AppSettings.activeTabIndex,
                                                                testIds,
                                                                "test_id",
                                                                false)
                                        }
                                }), (String) null, false);
    }

    /**
     * Insert a set of test results.
     * 
     * @param sessionId session ID
     * @param testIds test script IDs
     * @param result result
     * @param timestamp timestamp
     * @param instanceId instance ID
     */
    public int insertTestResultsOnInstance(int sessionId, Vector testIds,
            short result, long timestamp, int instanceId) {

        CTraceUtils
                .trace(
                        (short) 3,
                        AppContext.traceLevel,
                        true,
                        "[thread utils  ]  ",
                        "inserting some test results on campaign session "
                                + sessionId
                                + " to "
                                + CUtils.resultToString(result)
                                + " at "
                                + timestamp
                                + " on instance "
                                + instanceId
                                + "...");

        // Nothing to insert
        if (testIds.size() == 0) {
            return 1;
        }

        // Only the given instance is used, so there is one row per distinct test with no instance
        // join.
        return executeInsertUnlogged(
                (short) 1,
                CSqlUtils
                        .computeStatement(
                                "INSERT INTO table_test_exec (campaign_session_id, test_id, test_exec_result, timestamp, instance_id) SELECT #campaign_session_id#, tid, #test_exec_result#, #timestamp#, #instance_id# FROM (       SELECT DISTINCT test_id AS tid       FROM table_sess, table_test_camp       WHERE table_sess.campaign_session_id=#campaign_session_id#       AND table_sess.campaign_id=table_test_camp.campaign_id       AND #test_ids#      ) tmp",
                                new String[][] {
                                        {
                                                "#campaign_session_id#",
                                                "" + sessionId
                                        },
                                        {
                                                "#test_exec_result#",
                                                "" + result
                                        },
                                        {
                                                "#timestamp#",
                                                "" + timestamp
                                        },
                                        {
                                                "#instance_id#",
                                                "" + instanceId
                                        },
                                        {
                                                "#test_ids#",
                                                CConversionUtils
                                                        .splitVectorIntegerToMultipleInClause(
                                                                AppSettings.activeTabIndex,
                                                                testIds,
                                                                "test_id",
                                                                false)
                                        }
                                }), (String) null, false);
    }

    /**
     * Insert a set of test results on specific agents.
     * 
     * @param sessionId session ID
     * @param testIds test script IDs
     * @param agentIds agent IDs
     * @param result result
     * @param timestamp timestamp
     */
    public int insertTestResultsOnAgents(int sessionId, Vector testIds,
            Vector agentIds, short result, long timestamp) {
        CTraceUtils
                .trace(
                        (short) 3,
                        AppContext.traceLevel,
                        true,
                        "[thread utils  ]  ",
                        "inserting some test results on campaign session "
                                + sessionId
                                + " to "
                                + CUtils.resultToString(result)
                                + " at "
                                + timestamp
                                + " on all instances...");

        // Nothing to insert
        if (testIds.size() == 0) {
            return 1;
        }

        // Like insertTestResults, but with an added agent_id IN clause. The early return checks
        // testIds only.
        return executeInsertUnlogged(
                (short) 1,
                CSqlUtils
                        .computeStatement(
                                "INSERT INTO table_test_exec (campaign_session_id, test_id, test_exec_result, timestamp, instance_id) SELECT #campaign_session_id#, tid, #test_exec_result#, #timestamp#, iid FROM (       SELECT DISTINCT test_id AS tid, instance_id AS iid       FROM table_sess, table_test_camp, table_instance       WHERE table_sess.campaign_session_id=#campaign_session_id#       AND table_sess.campaign_id=table_test_camp.campaign_id       AND table_instance.campaign_session_id=#campaign_session_id#       AND #test_ids#       AND #agent_ids#      ) tmp",
                                new String[][] {
                                        {
                                                "#campaign_session_id#",
                                                "" + sessionId
                                        },
                                        {
                                                "#test_exec_result#",
                                                "" + result
                                        },
                                        {
                                                "#timestamp#",
                                                "" + timestamp
                                        },
                                        {
                                                "#test_ids#",
                                                CConversionUtils
                                                        .splitVectorIntegerToMultipleInClause(
                                                                AppSettings.activeTabIndex,
                                                                testIds,
                                                                "test_id",
                                                                false)
                                        },
                                        {
                                                "#agent_ids#",
                                                CConversionUtils
                                                        .splitVectorIntegerToMultipleInClause(
                                                                AppSettings.activeTabIndex,
                                                                agentIds,
                                                                "agent_id",
                                                                false)
                                        }
                                }), (String) null, false);
    }

   /** Link every defect of an existing test instance to a new test execution.
      @param  testId       test identifier.
      @param  instanceId   test instance identifier.
      @param  execId       new test execution identifier.
      @return  result of the insert; -1 for an unsupported database type.
   **/
   public int copyDefectsToExecution(
      String testId,
      String instanceId,
      String execId
   )
   { CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ",
       "copying defects from test " + testId + " instance " + instanceId + " to new test execution " + execId + "...");
     if ((AppSettings.activeTabIndex == 1) || (AppSettings.activeTabIndex == 4))
     { return executeInsertUnlogged(
         (short) 1,
         CSqlUtils.computeStatement (
          "INSERT IGNORE INTO table_test_exec_def (" + 
          "    SELECT defect_id, '#test_exec_id#' AS test_exec_id, conn_index" + 
          "    FROM table_test_exec, table_test_exec_def" + 
          "    WHERE table_test_exec.test_exec_id=table_test_exec_def.test_exec_id" + 
          "    AND test_id=#test_id#" + 
          "    AND instance_id=#instance_id# )",
          new String[][] {
            {"#test_id#", testId},
            {"#instance_id#", instanceId},
            {"#test_exec_id#", execId}
          }),
        (String)null, false);
     }
     if (AppContext.activeTabIndex == 2)
     { return executeInsertUnlogged(
         (short) 1,
         CSqlUtils.computeStatement (
          "MERGE INTO table_test_exec_def ttarget USING (" +
          "        SELECT defect_id AS did, '#test_exec_id#' AS teid, conn_index AS iid" +
          "        FROM table_test_exec, table_test_exec_def" +
          "        WHERE table_test_exec.test_exec_id=table_test_exec_def.test_exec_id" +
          "        AND test_id=#test_id#" +
          "        AND instance_id=#instance_id#" +
          "        ) tsource ON (tsource.did = ttarget.defect_id AND tsource.teid = ttarget.test_exec_id AND tsource.iid = ttarget.conn_index)" +
          " WHEN NOT MATCHED THEN" +
          "    INSERT (defect_id, test_exec_id, conn_index) VALUES (tsource.did, tsource.teid, tsource.iid)",
          new String[][] {
            {"#test_id#", testId},
            {"#instance_id#", instanceId},
            {"#test_exec_id#", execId}
          }),
        (String)null, false);
     }
     if (AppContext.activeTabIndex == 3)
     { int nb_errors = 0;
       Vector testIds = new Vector();
       testIds.add(Integer.valueOf(Integer.parseInt(testId)));
       Vector instanceIds = new Vector();
       instanceIds.add(Integer.valueOf(Integer.parseInt(instanceId)));
       for (int i = 0; i < AppContext.bugTrackingConfigBackup.nbConnectors; i++)
       { String data = ServiceLocator.getReader().getTestInstanceDefects(testIds, instanceIds);
         Document doc = CXmlDocumentFactory.createXMLDoc(data);
         Node defectResultsRoot = doc.getFirstChild();
         Vector defectIds = new Vector();
         NodeList nl = CXmlDocumentFactory.getNodeObjListFromXPath(defectResultsRoot, "object");
         for (int k = 0; k < nl.getLength(); k++)
         { defectIds.add(Integer.valueOf(Integer.parseInt(nl.item(k).getAttributes().getNamedItem("id").getNodeValue())));
         }
         if (defectIds.size() > 0)
         { nb_errors += executeBatchUpdateCore(
             (short) 2,
             CSqlUtils.computeMultipleStatement (
              "INSERT INTO table_test_exec_def (defect_id, test_exec_id, conn_index) #LOOP_START#SELECT #defect_id#, #test_exec_id#, #conn_index# #LOOP_STOP#".
               replaceFirst("#conn_index#", ""+i),
              "#test_exec_id#", execId,
              "#defect_id#", defectIds,
              "UNION ALL "), false);
         }
        }
      return nb_errors;
     }
     return -1;
   }

   /** Link all defects of several instances of an existing test to a new test execution.
      @param  testId       test identifier.
      @param  instanceIds  test instance identifiers.
      @param  execId       new test execution identifier.
      @return  result of the insert; -1 for an unsupported database type.
   **/
   public int copyDefectsFromInstances(
      String testId,
      Vector instanceIds,
      String execId
   )
   { CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ",
       "copying defects from test " + testId + " instances " + instanceIds + " to new test execution " + execId + "...");
     if ((AppSettings.activeTabIndex == 1) || (AppSettings.activeTabIndex == 4))
     { return executeInsertUnlogged(
         (short) 1,
         CSqlUtils.computeStatement (
          "INSERT IGNORE INTO table_test_exec_def (" + 
          "    SELECT defect_id, '#test_exec_id#' AS test_exec_id, conn_index" + 
          "    FROM table_test_exec, table_test_exec_def" + 
          "    WHERE table_test_exec.test_exec_id=table_test_exec_def.test_exec_id" + 
          "    AND test_id=#test_id#" + 
          "    AND #instance_ids# )",
          new String[][] {
            {"#test_id#", testId},
            {"#instance_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, instanceIds, "instance_id", false)},
            {"#test_exec_id#", execId}
          }),
        (String)null, false);
     }
     if (AppContext.activeTabIndex == 2)
     { return executeInsertUnlogged(
         (short) 1,
         CSqlUtils.computeStatement (
          "MERGE INTO table_test_exec_def ttarget USING (" +
          "        SELECT defect_id AS did, '#test_exec_id#' AS teid, conn_index AS iid" +
          "        FROM table_test_exec, table_test_exec_def" +
          "        WHERE table_test_exec.test_exec_id=table_test_exec_def.test_exec_id" +
          "        AND test_id=#test_id#" +
          "        AND #instance_ids#" +
          "        ) tsource ON (tsource.did = ttarget.defect_id AND tsource.teid = ttarget.test_exec_id AND tsource.iid = ttarget.conn_index)" +
          " WHEN NOT MATCHED THEN" +
          "    INSERT (defect_id, test_exec_id, conn_index) VALUES (tsource.did, tsource.teid, tsource.iid)",
          new String[][] {
            {"#test_id#", testId},
            {"#instance_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, instanceIds, "instance_id", false)},
            {"#test_exec_id#", execId}
          }),
        (String)null, false);
     }
     if (AppContext.activeTabIndex == 3)
     { int nb_errors = 0;
       Vector testIds = new Vector();
       testIds.add(Integer.valueOf(Integer.parseInt(testId)));
       for (int i = 0; i < AppContext.bugTrackingConfigBackup.nbConnectors; i++)
       { String data = ServiceLocator.getReader().getTestInstanceDefects(testIds, instanceIds);
         Document doc = CXmlDocumentFactory.createXMLDoc(data);
         Node defectResultsRoot = doc.getFirstChild();
         Vector defectIds = new Vector();
         NodeList nl = CXmlDocumentFactory.getNodeObjListFromXPath(defectResultsRoot, "object");
         for (int k = 0; k < nl.getLength(); k++)
         { defectIds.add(Integer.valueOf(Integer.parseInt(nl.item(k).getAttributes().getNamedItem("id").getNodeValue())));
         }
         if (defectIds.size() > 0)
         { nb_errors += executeBatchUpdateCore(
             (short) 2,
             CSqlUtils.computeMultipleStatement (
              "INSERT INTO table_test_exec_def (defect_id, test_exec_id, conn_index) #LOOP_START#SELECT #defect_id#, #test_exec_id#, #conn_index# #LOOP_STOP#".
               replaceFirst("#conn_index#", ""+i),
              "#test_exec_id#", execId,
              "#defect_id#", defectIds,
              "UNION ALL "), false);
         }
       }
      return nb_errors;
     }
     return -1;
   }

   // Category statistics.

   /** Insert category stats.
      @param  categoryId         category id.
      @param  dateSubmitted      date_submitted.
      @param  nbCases            nb_cases.
      @param  nbCasesDeveloped   nb_cases_developed.
      @param  nbCasesAuthored    nb_cases_authored.
      @return  result of the insert.
   **/
   public int insertCategoryStats (
      String categoryId,
      String dateSubmitted,
      String nbCases,
      String nbCasesDeveloped,
      String nbCasesAuthored
   )
   { CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ",
       "inserting category stats for category " + categoryId + "...");
     int statId = executeInsert (
      (short) 1,
      CSqlUtils.computeStatement (
       "INSERT INTO table_category_stat (category_id, date_submitted," +
       "                                  nb_cases, nb_cases_developed, nb_cases_authored)" +
       " VALUES (#category_id#, #date_submitted#, #nb_cases#, #nb_cases_developed#, #nb_cases_authored#)",
        new String[][] {
         {"#category_id#", categoryId},
         {"#date_submitted#", CSqlUtils.dateTime(dateSubmitted, AppContext.activeTabIndex)},
         {"#nb_cases#", nbCases},
         {"#nb_cases_developed#", nbCasesDeveloped},
         {"#nb_cases_authored#", nbCasesAuthored}
       }),
       "category_id");
     return statId;
   }

   // Defect backup statistics.

   /** Insert defect stats.
      @param  connNum    connector number.
      @param  type       container type.
      @param  defectType defect type.
      @param  source     container identifier.
      @param  dateSubmitted      date_submitted.
      @param  stat       statistics.
      @return  result of the insert.
   **/
   public int insertDefectContainerStats (
      int connNum,
      short type,
      short defectType,
      String source,
      String dateSubmitted,
      String stat
   )
   { CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ",
       "inserting defect container stats for container " + type + " source=" + source + "...");
     int statId = executeInsert (
      (short) 1,
      CSqlUtils.computeStatement (
       "INSERT INTO table_def_stat (database_type, container_type, type, container, date_submitted, stat)" +
       " VALUES (#database_type#, #container_type#, #type#, #container#, #date_submitted#, #stat#)",
        new String[][] {
         {"#database_type#", ""+(AppContext.bugTrackingDatabaseTypes[connNum])},
         {"#container_type#", ""+type},
         {"#type#", ""+defectType},
         {"#container#", "'" + SqlQueryBuilder.escapeSqlValue(source) + "'"},
         {"#date_submitted#", CSqlUtils.dateTime(dateSubmitted, AppContext.activeTabIndex)},
         {"#stat#", "'" + SqlQueryBuilder.escapeSqlValue(stat) + "'"}
       }),
       "entry_id");
     return statId;
   }

   /** Insert defect folder stats.
      @param  connNum    connector number.
      @param  defectType defect type.
      @param  folderId   folder identifier.
      @param  dateSubmitted      date_submitted.
      @param  stat       statistics.
      @return  result of the insert.
   **/
   public int insertDefectFolderStats (
      int connNum,
      short defectType,
      int folderId,
      String dateSubmitted,
      String stat
   )
   { CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ",
       "inserting defect container stats for folder " + folderId + "...");
     int statId = executeInsert (
      (short) 1,
      CSqlUtils.computeStatement (
       "INSERT INTO table_def_hist (conn_index, type, folder_id, date_submitted, stat)" +
       " VALUES (#conn_index#, #type#, #folder_id#, #date_submitted#, #stat#)",
        new String[][] {
         {"#conn_index#", ""+connNum},
         {"#type#", ""+defectType},
         {"#folder_id#", ""+folderId},
         {"#date_submitted#", CSqlUtils.dateTime(dateSubmitted, AppContext.activeTabIndex)},
         {"#stat#", "'" + SqlQueryBuilder.escapeSqlValue(stat) + "'"}
       }),
       "entry_id");
     return statId;
   }

   // SUT backup statistics.

   /** Insert SUT container stats.
      @param  type       container type.
      @param  id         container identifier.
      @param  dateSubmitted      date_submitted.
      @param  stat       statistics.
      @return  result of the insert.
   **/
   public int insertSutStats (
      short type,
      int id,
      String dateSubmitted,
      String stat
   )
   { CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ",
       "inserting SUT container stats for type " + type + " source=" + id + "...");
     int statId = executeInsert (
      (short) 1,
      CSqlUtils.computeStatement (
       "INSERT INTO table_sut_stat (type, id, date_submitted, stat)" +
       " VALUES (#type#, #id#, #date_submitted#, #stat#)",
        new String[][] {
         {"#type#", ""+type},
         {"#id#", ""+id},
         {"#date_submitted#", CSqlUtils.dateTime(dateSubmitted, AppContext.activeTabIndex)},
         {"#stat#", "'" + SqlQueryBuilder.escapeSqlValue(stat) + "'"}
       }),
       "entry_id");
     return statId;
   }

   /** Insert SUT defect stats.
      @param  connNum    connector number.
      @param  type       defect type.
      @param  sutId      SUT identifier.
      @param  dateSubmitted      date_submitted.
      @param  stat       statistics.
      @return  result of the insert.
   **/
   public int insertSutDefectStats (
      int connNum,
      short type,
      String sutId,
      String dateSubmitted,
      String stat
   )
   { CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ",
       "inserting sut defect stats for SUT " + sutId + "...");
     int statId = executeInsert (
      (short) 1,
      CSqlUtils.computeStatement (
       "INSERT INTO table_sut_def_stat (database_type, type, sut_id, date_submitted, stat)" +
       " VALUES (#database_type#, #type#, #sut_id#, #date_submitted#, #stat#)",
        new String[][] {
         {"#database_type#", ""+(AppContext.bugTrackingDatabaseTypes[connNum])},
         {"#type#", ""+type},
         {"#sut_id#", "'" + SqlQueryBuilder.escapeSqlValue(sutId) +"'"},
         {"#date_submitted#", CSqlUtils.dateTime(dateSubmitted, AppContext.activeTabIndex)},
         {"#stat#", "'" + SqlQueryBuilder.escapeSqlValue(stat) + "'"}
       }),
       "entry_id");
     return statId;
   }

   /** Link a defect of a given type to a set of SUTs, deleting previous links first.
      @param  type           defect type.
      @param  defectId       defect identifier.
      @param  sutIds         SUT identifiers.
      @return  result of the insert; -1 for error.
   **/
   public int linkDefectsToSuts(short type, String defectId, Vector sutIds)
   { return linkDefectsToSuts(type, defectId, sutIds, true);
   }

   /** Link a defect of a given type to a set of SUTs.
      @param  type           defect type.
      @param  defectId       defect identifier.
      @param  sutIds         SUT identifiers.
      @param  deleteFirst    delete previous links first.
      @return  result of the insert; -1 for error.
   **/
   public int linkDefectsToSuts(short type, String defectId, Vector sutIds, boolean deleteFirst)
   { CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ",
       "linking defects (" + type + ") " + defectId + " to SUTs " + sutIds + "...");
     // delete the defect's previous SUT links
     if ( (deleteFirst) && (ServiceLocator.getDeleter().deleteDefectSuts(type, defectId) == -1) )
     { CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ",
         "couldn't delete defect suts...");
       return -1;
     }
     if (sutIds.size() > 0)
     { if ((AppContext.activeTabIndex == 1) || (AppContext.activeTabIndex == 4))
       { return executeBatchUpdate(
           (short) 2,
           CSqlUtils.computeMultipleStatement (
            "INSERT IGNORE INTO table_def_int_sut VALUES #LOOP_START#(#type#, #defect_id#, #sut_id#)#LOOP_STOP#".
             replace("#type#", type+""),
            "#defect_id#", defectId,
            "#sut_id#", sutIds,
            ","));
       }
       if (AppContext.activeTabIndex == 2)
       { int error = 0;
         for (int i = 0; i < sutIds.size(); i++)
         { int newId = executeInsert(
             (short) 1,
             // Avoid duplicates
             ("MERGE INTO table_def_int_sut ttarget USING (" +
              "     SELECT #type# AS tid, #defect_id# AS did, #sut_id# AS sid" +
              "     FROM dual" +
              "     ) tsource ON (tsource.tid = ttarget.type AND tsource.did = ttarget.defect_id AND tsource.sid = ttarget.sut_id)" +
              " WHEN NOT MATCHED THEN" +
              "    INSERT (type, defect_id, sut_id) VALUES (tsource.tid, tsource.did, tsource.sid)").replaceAll("#type#", "" + type).
             replaceAll("#defect_id#", defectId).
             replaceAll("#sut_id#", "" + (sutIds.get(i))),
             (String)null);
           if (newId < 0)
           { error = 1;
           }
         }
         if (error != 0)
         { return -1;
         }
         return sutIds.size();
       }
       if (AppContext.activeTabIndex == 3)
       { Vector defectIds = new Vector();
         defectIds.add(Integer.valueOf(Integer.parseInt(defectId)));
         Vector types = new Vector();
         types.add(Integer.valueOf(type));
         ServiceLocator.getDeleter().deleteTypeDefectSutLinks(types, defectIds, sutIds);
         int nb_errors = executeBatchUpdate(
           (short) 2,
           CSqlUtils.computeMultipleStatement (
            "INSERT INTO table_def_int_sut #LOOP_START#SELECT #type#, #defect_id#, #sut_id# #LOOP_STOP#".
             replace("#type#", type+""),
            "#defect_id#", defectId,
            "#sut_id#", sutIds,
            "UNION ALL "));
         return nb_errors;
       }
       return -1;
     }
     return 0;
   }

   /** Link a set of defects of a given type to one SUT.
      @param  type           defect type.
      @param  sutId          SUT identifier.
      @param  defectIds      defect identifiers.
      @return  result of the insert; -1 for error.
   **/
   public int linkDefectsToSut(short type, String sutId, Vector defectIds)
   { CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ",
       "linking defects (" + type + ") " + defectIds + " to SUT " + sutId + "...");
     if (defectIds.size() > 0)
     { if ((AppContext.activeTabIndex == 1) || (AppContext.activeTabIndex == 4))
       { return executeBatchUpdate(
           (short) 2,
           CSqlUtils.computeMultipleStatement (
            "INSERT IGNORE INTO table_def_int_sut VALUES #LOOP_START#(#type#, #defect_id#, #sut_id#)#LOOP_STOP#".
             replace("#type#", type+""),
            "#sut_id#", sutId,
            "#defect_id#", defectIds,
            ","));
       }
       if (AppContext.activeTabIndex == 2)
       { int error = 0;
         for (int i = 0; i < defectIds.size(); i++)
         { int newId = executeInsert(
             (short) 1,
             // Avoid duplicates
             ("MERGE INTO table_def_int_sut ttarget USING (" +
              "     SELECT #type# AS tid, #defect_id# AS did, #sut_id# AS sid" +
              "     FROM dual" +
              "     ) tsource ON (tsource.tid = ttarget.type AND tsource.did = ttarget.defect_id AND tsource.sid = ttarget.sut_id)" +
              " WHEN NOT MATCHED THEN" +
              "    INSERT (type, defect_id, sut_id) VALUES (tsource.tid, tsource.did, tsource.sid)").replaceAll("#type#", "" + type).
             replaceAll("#sut_id#", sutId).
             replaceAll("#defect_id#", "" + (defectIds.get(i))),
             (String)null);
           if (newId < 0)
           { error = 1;
           }
         }
         if (error != 0)
         { return -1;
         }
         return defectIds.size();
       }
       if (AppSettings.activeTabIndex == 3)
       { Vector sutIds = new Vector();
         sutIds.add(Integer.valueOf(Integer.parseInt(sutId)));
         Vector types = new Vector();
         types.add(Integer.valueOf(type));
         ServiceLocator.getDeleter().deleteTypeDefectSutLinks(types, defectIds, sutIds);
         return executeBatchUpdate(
           (short) 2,
           CSqlUtils.computeMultipleStatement (
            "INSERT INTO table_def_int_sut #LOOP_START#SELECT #type#, #defect_id#, #sut_id# #LOOP_STOP#".
             replace("#type#", type+""),
            "#sut_id#", sutId,
            "#defect_id#", defectIds,
            "UNION ALL "));
       }
       return -1;
     }
     return 0;
   }

   /** Manage defect to exploratory session links.
      @param  connNum          connector number.
      @param  defectId         defect identifier.
      @param  exploratoryIds   exploratory identifiers.
      @param deleteFirst        if true, deletes previous links.
      @return  result of the insert; -1 for error.
   **/
   public int linkDefectsToExploratorySessions(int connNum, String defectId, Vector exploratoryIds, boolean deleteFirst)
   { CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ",
       "linking defects " + defectId + " to exploratory sessions " + exploratoryIds + "...");
     // delete the defect's previous exploratory session links
     if ( (deleteFirst) && (ServiceLocator.getDeleter().deleteDefectExplSessions(connNum, defectId) == -1) )
     { CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ",
         "couldn't delete defect exploratory sessions...");
       return -1;
     }
     if (exploratoryIds.size() > 0)
     { if ((AppContext.activeTabIndex == 1) || (AppContext.activeTabIndex == 4))
       { return executeBatchUpdate(
           (short) 2,
           CSqlUtils.computeMultipleStatement (
            "INSERT IGNORE INTO table_def_expl VALUES #LOOP_START#(#defect_id#, #expl_id#, #conn_index#)#LOOP_STOP#".
             replaceFirst("#conn_index#", ""+connNum),
            "#defect_id#", defectId,
            "#expl_id#", exploratoryIds,
            ","));
       }
       if (AppContext.activeTabIndex == 2)
       { int error = 0;
         for (int i = 0; i < exploratoryIds.size(); i++)
         { int newId = executeInsert(
             (short) 1,
             // Avoid duplicates
             ("MERGE INTO table_def_expl ttarget USING (" +
              "     SELECT #defect_id# AS did, #expl_id# AS eid, #conn_index# AS iid" +
              "     FROM dual" +
              "     ) tsource ON (tsource.did = ttarget.defect_id AND tsource.eid = ttarget.expl_id AND tsource.iid = ttarget.conn_index)" +
              " WHEN NOT MATCHED THEN" +
              "    INSERT (defect_id, expl_id, conn_index) VALUES (tsource.did, tsource.eid, tsource.iid)").replaceAll("#defect_id#", defectId).
             replaceAll("#expl_id#", "" + (exploratoryIds.get(i))).
             replaceFirst("#conn_index#", ""+connNum),
             (String)null);
           if (newId < 0)
           { error = 1;
           }
         }
         if (error != 0)
         { return -1;
         }
         return exploratoryIds.size();
       }
       if (AppSettings.activeTabIndex == 3)
       { Vector defectIds = new Vector();
         defectIds.add(Integer.valueOf(Integer.parseInt(defectId)));
         ServiceLocator.getDeleter().deleteDefectExplLinks(connNum, defectIds, exploratoryIds);
         return executeBatchUpdate(
           (short) 2,
           CSqlUtils.computeMultipleStatement (
            "INSERT INTO table_def_expl #LOOP_START#SELECT #defect_id#, #expl_id#, #conn_index# #LOOP_STOP#".
             replaceFirst("#conn_index#", ""+connNum),
            "#defect_id#", defectId,
            "#expl_id#", exploratoryIds,
            "UNION ALL "));
       }
       return -1;
     }
     return 0;
   }

   /** Create new channel.
      @param  name  name.
      @param  description  description.
      @return  result of the insert.
   **/
   public int createChannel(String name, String description)
   { CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ",
       "creating channel " + name + " with description " + description + "...");
     int channelId = executeInsert (
      (short) 1,
      CSqlUtils.computeStatement (
       "INSERT INTO table_channel (channel_name, channel_description) VALUES (#channel_name#, #channel_description#)",
        new String[][] {
         {"#channel_name#", "'" + SqlQueryBuilder.escapeSqlValue(name) + "'"},
         {"#channel_description#", "'" + SqlQueryBuilder.escapeSqlValue(description) + "'"}
      }),
       "channel_id");
     return channelId;
   }

   /** Create new page.
      @param  name  name.
      @param  path  path.
      @return  result of the insert.
   **/
   public int createPage(String name, String path)
   { CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ",
       "creating page " + name + " with path " + path + "...");
     int pageId = executeInsert (
      (short) 1,
      CSqlUtils.computeStatement (
       "INSERT INTO table_page (page_name, path) VALUES (#page_name#, #path#)",
        new String[][] {
         {"#page_name#", "'" + SqlQueryBuilder.escapeSqlValue(name) + "'"},
         {"#path#", "'" + SqlQueryBuilder.escapeSqlValue(path) + "'"}
      }),
       "page_id");
     return pageId;
   }

   /** Link a channel to a set of pages.
      @param  channelId          channel identifier.
      @param  pageIds            page identifiers.
      @return  result of the insert; -1 for error.
   **/
   public int linkChannelToPages(String channelId, Vector pageIds)
   { CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ",
       "linking channel " + channelId + " to pages " + pageIds + "...");
     // delete the channel's previous page links
     if ( ServiceLocator.getDeleter().deleteChannelPages(channelId) == -1) 
     { CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ",
         "couldn't delete channel pages...");
       return -1;
     }
     if (pageIds.size() > 0)
     { if ((AppContext.activeTabIndex == 1) || (AppContext.activeTabIndex == 4))
       { return executeBatchUpdate(
           (short) 2,
           CSqlUtils.computeMultipleStatement (
            "INSERT IGNORE INTO table_channel_page (channel_id, page_id, page_index) VALUES #LOOP_START#(#channel_id#, #page_id#, #auto_counter#)#LOOP_STOP#",
            "#channel_id#", channelId,
            "#page_id#", pageIds,
            ","));
       }
       if (AppSettings.activeTabIndex == 2)
       { int error = 0;
         for (int i = 0; i < pageIds.size(); i++)
         { int newId = executeInsert(
             (short) 1,
             // Avoid duplicates
             ("MERGE INTO table_channel_page ttarget USING (" +
              "     SELECT #channel_id# AS did, #page_id# AS eid" +
              "     FROM dual" +
              "     ) tsource ON (tsource.did = ttarget.channel_id AND tsource.eid = ttarget.page_id)" +
              " WHEN NOT MATCHED THEN" +
              "    INSERT (channel_id, page_id, page_index) VALUES (tsource.did, tsource.eid, #auto_counter#)").replaceAll("#channel_id#", channelId).
             replaceAll("#page_id#", "" + (pageIds.get(i))).
             replaceAll("#auto_counter#", ""+(i+1)),
             (String)null);
           if (newId < 0)
           { error = 1;
           }
         }
         if (error != 0)
         { return -1;
         }
         return pageIds.size();
       }
       if (AppSettings.activeTabIndex == 3)
       { Vector channelIds = new Vector();
         channelIds.add(Integer.valueOf(Integer.parseInt(channelId)));
         return executeBatchUpdate(
           (short) 2,
           CSqlUtils.computeMultipleStatement (
            "INSERT INTO table_channel_page (channel_id, page_id, page_index) #LOOP_START#SELECT #channel_id#, #page_id#, #auto_counter# #LOOP_STOP#",
            "#channel_id#", channelId,
            "#page_id#", pageIds,
            "UNION ALL "));
       }
       return -1;
     }
     return 0;
   }

   /** Insert statement.
      @param  statementType   type of statement.
      @param  statementDescription   description.
      @param  statementHelp   help text.
      @return  result of the insert.
   **/
   public int insertStatement (
      String statementType,
      String statementDescription,
      String statementHelp
   )
   { CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ",
       "inserting statement " + statementType + " " + statementDescription + " (" + statementHelp + ")...");
     int statId = executeInsert (
      (short) 1,
      CSqlUtils.computeStatement (
       "INSERT INTO table_statement (statement_type, statement_description, statement_help)" +
       " VALUES (#statement_type#, #statement_description#, #statement_help#)",
        new String[][] {
         {"#statement_type#", ""+statementType},
         {"#statement_description#", "'" + SqlQueryBuilder.escapeSqlValue(statementDescription) + "'"},
         {"#statement_help#", "'" + SqlQueryBuilder.escapeSqlValue(statementHelp) + "'"}
       }),
       "statement_id");
     return statId;
   }

    public int removeAndInsertTestStatements(Vector vecStatementIds, String testId) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "affecting statements " + vecStatementIds + " to test " + testId + "...");
        if (ServiceLocator.getDeleter().deleteTestStatements(testId) == -1) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "couldn't delete statements...");
            return -1;
        }
        return insertTestStatements(vecStatementIds, testId);
    }

    public int insertTestStatements(Vector vecStatementIds, String testId) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "inserting statements " + vecStatementIds + " in test " + testId + "...");
        
        if (AppContext.activeTabIndex == 1 || AppContext.activeTabIndex == 2
                || AppContext.activeTabIndex == 3 || AppContext.activeTabIndex == 4) {
            return executeInsertTestStatements(vecStatementIds, testId);
        }
        
        return -1;
    }

    private int executeInsertTestStatements(Vector vecStatementIds, String testId) {
        DatabaseSetup.setStudioVisible(true);
        int returnValue = 0;
        Connection conn = null;
        PreparedStatement stInsertQuery = null;
        try {
            conn = AppContext.connectionFactory.getConnection();
            CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "executing query FUNCTION_INSERTMULTIPLE...");
            stInsertQuery = conn.prepareStatement("INSERT INTO table_test_statement (test_id, statement_id) VALUES (?, ?)");
            for (int i = 0; i < vecStatementIds.size(); i++) {
                stInsertQuery.setString(1, testId);
                stInsertQuery.setObject(2, vecStatementIds.get(i));
                returnValue += stInsertQuery.executeUpdate();
            }
        } catch (SQLException ex) {
            String msg = ex.getMessage() == null ? "" : ex.getMessage().trim();
            if (msg.length() == 0) {
                msg = ex.toString();
            }
            returnValue = -1;
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + msg);
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "Statements: " + vecStatementIds + ", test: " + testId);
            if (ex instanceof SQLIntegrityConstraintViolationException) {
                CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "the item being edited very likely does not exist anymore");
                CUtils.showErrorMessage(AppContext.rootFrame, 
                                    AppContext.localization.getTerm("warning.title.missing_object"), 
                                    AppContext.localization.getTerm("warning.content.object_does_not_exist"), 
                                    JOptionPane.WARNING_MESSAGE);
            } else {
                ex.printStackTrace();
                ErrorHandler2.promptRestartOnSqlError();
            }
        } catch (Exception ex) {
            returnValue = -1;
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
            ex.printStackTrace();
            ErrorHandler2.promptRestartOnSqlError();
        } finally {
            if (stInsertQuery != null) {
                try {
                    stInsertQuery.close();
                } catch (SQLException lException) {
                    returnValue = -1;
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + lException.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }
        }
        AppContext.connectionFactory.freeConnection(conn);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "result (id inserted, nb of rows inserted etc.): " + returnValue);
        DatabaseSetup.setStudioVisible(false);
        return returnValue;
    }

    /**
     * Links a test result of a merged session to what the source test execution had: the defects
     * linked to the result of the test on the source instance are linked to the new result too.
     * The source execution is found by test and source instance (an instance belongs to one session).
     */
    public int linkTestResult(String testId, String instanceId, String testExecId) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "linking test " + testId + " instance " + instanceId + " to test result " + testExecId + "...");

        Vector vecInstanceIds = new Vector();
        vecInstanceIds.add(instanceId);
        return executeLinkTestResult(testId, vecInstanceIds, testExecId);
    }

    /**
     * Links one test result of a merged session to the results of the test on all the given source
     * instances: their defects are linked to the new result, each defect and index once.
     */
    public int linkTestResultToInstances(String testId, Vector vecInstanceIds, String testExecId) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "linking test " + testId + " instances " + vecInstanceIds + " to test result " + testExecId + "...");

        if (vecInstanceIds == null || vecInstanceIds.size() == 0) {
            return 0;
        }
        return executeLinkTestResult(testId, vecInstanceIds, testExecId);
    }

    private int executeLinkTestResult(String testId, Vector vecInstanceIds, String testExecId) {
        DatabaseSetup.setStudioVisible(true);
        int returnValue = 0;
        Connection conn = null;
        PreparedStatement stInsertQuery = null;
        try {
            conn = AppContext.connectionFactory.getConnection();
            CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "executing query FUNCTION_INSERTMULTIPLE...");
            stInsertQuery = conn.prepareStatement("INSERT INTO table_test_exec_def (defect_id, test_exec_id, conn_index) SELECT DISTINCT d.defect_id, ?, d.conn_index FROM table_test_exec_def d, table_test_exec e WHERE d.test_exec_id=e.test_exec_id AND e.test_id=? AND e.instance_id=? AND e.test_exec_id<>? AND NOT EXISTS (SELECT 1 FROM table_test_exec_def x WHERE x.defect_id=d.defect_id AND x.test_exec_id=? AND x.conn_index=d.conn_index)");
            for (int i = 0; i < vecInstanceIds.size(); i++) {
                stInsertQuery.setInt(1, Integer.parseInt(testExecId));
                stInsertQuery.setInt(2, Integer.parseInt(testId));
                stInsertQuery.setInt(3, Integer.parseInt("" + vecInstanceIds.get(i)));
                stInsertQuery.setInt(4, Integer.parseInt(testExecId));
                stInsertQuery.setInt(5, Integer.parseInt(testExecId));
                returnValue += stInsertQuery.executeUpdate();
            }
        } catch (SQLException ex) {
            String msg = ex.getMessage() == null ? "" : ex.getMessage().trim();
            if (msg.length() == 0) {
                msg = ex.toString();
            }
            returnValue = -1;
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + msg);
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "Test: " + testId + ", instances: " + vecInstanceIds + ", test result: " + testExecId);
            ex.printStackTrace();
            ErrorHandler2.promptRestartOnSqlError();
        } catch (Exception ex) {
            returnValue = -1;
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
            ex.printStackTrace();
            ErrorHandler2.promptRestartOnSqlError();
        } finally {
            if (stInsertQuery != null) {
                try {
                    stInsertQuery.close();
                } catch (SQLException lException) {
                    returnValue = -1;
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + lException.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }
        }
        AppContext.connectionFactory.freeConnection(conn);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "result (id inserted, nb of rows inserted etc.): " + returnValue);
        DatabaseSetup.setStudioVisible(false);
        return returnValue;
    }

    public int executeInsert(short functionType, String query, String returningValue) {
        return executeInsertUnlogged(functionType, query, returningValue, true);
    }

    public int executeInsertUnlogged(short functionType, String query, String returningValue, boolean displayBusyStudio) {
        return executeInsertCore(functionType, query, returningValue, displayBusyStudio, false);
    }

    
    
    public int executeInsertCore(short functionType, String query, String returningValue, boolean displayBusyStudio, boolean ignoreSqlException) {

        /**
         * if SQL Insert
         *     returning value == null: returns 123 (dummy id of inserted element)
         *     if no error and returning value == columnName: returns the id of the inserted value (using "SELECT LAST_INSERT_ID();" or "SELECT SCOPE_IDENTITY();")
         * 
         * if PLSQL function
         *     returning value == null: returns 123456 (temporary id of inserted element)
         *     if no error and returning value != null: returns the id of the inserted value in column $returning value (using "RETURNING" statement)
         */
        
        if (displayBusyStudio) {
            DatabaseSetup.setStudioVisible(true);
        }
        
        int returnValue = 0;
        
        Connection conn = null;
        Statement stInsertQuery = null;
        OracleCallableStatement stFunctionInsert = null;
        ResultSet rs = null;
        
        try {
            conn = AppContext.connectionFactory.getConnection();
            
            switch (functionType) {
                case 1:
                    
                    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "executing query FUNCTION_INSERT...");
                    
                    if (AppSettings.activeTabIndex == 2) {
                        
                        query = query.replaceFirst("\\x28DEFAULT", "(NULL");

                        // returning value provided
                        if (returningValue != null) {
                            query = "BEGIN " + query + " RETURNING " + returningValue + " INTO ?; END;";
                            stFunctionInsert = (OracleCallableStatement)conn.prepareCall(query);
                            stFunctionInsert.registerOutParameter(1, java.sql.Types.NUMERIC);
                            stFunctionInsert.execute();
                            returnValue = stFunctionInsert.getInt(1);

                        } // no returning value provided
                        else {
                            stInsertQuery = conn.createStatement();
                            stInsertQuery.executeUpdate(query);
                            returnValue = 123456;
                        }
                        
                    } else if(AppContext.activeTabIndex == 1 || AppContext.activeTabIndex == 4) {
                        stInsertQuery = conn.createStatement();
                        int inserted = stInsertQuery.executeUpdate(query);
                        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "inserted: " + inserted);
                        if (inserted < 1) {
                            CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "Query: " + query);
                        } else {                        
                            if (returningValue == null) {
                                returnValue = 123;
                            } else {
                                rs = stInsertQuery.executeQuery("SELECT LAST_INSERT_ID();");
                                if (rs.next()) {
                                    returnValue = rs.getInt(1);
                                }
                            }  
                        }
                        
                    } else if (AppSettings.activeTabIndex == 3) {
                        
                        query = query.replaceFirst("\\x28DEFAULT", "(NULL");
                        stInsertQuery = conn.createStatement();
                        if(stInsertQuery.executeUpdate(query) < 1) {
                            CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "Query: " + query);
                        } else {
                            if(returningValue == null) {
                                returnValue = 123;
                            } else {
                                rs = stInsertQuery.executeQuery("SELECT SCOPE_IDENTITY();");
                                if (rs.next()) {
                                    returnValue = rs.getInt(1);
                                }
                            }
                        }
                    }

                    break;

            }
            
            // - - - close resultset
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException ex) {
                    returnValue = -1;
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + ex.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }
            
            // - - - close sqlquery
            if (stFunctionInsert != null) {
                try {
                    stFunctionInsert.close();
                } catch (SQLException se) {
                    returnValue = -1;
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + se.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }
            
            // - - - close sqlquery
            if (stInsertQuery != null) {
                try {
                    stInsertQuery.close();
                } catch (SQLException se) {
                    returnValue = -1;
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + se.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }
            
        } catch (SQLException ex) {
            returnValue = -1;
            if (returningValue == null && ignoreSqlException) {
                CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[thread utils  ]  ", "Ignoring SQLException (probably a duplicate)...");
                returnValue = 123;
            } else {
                CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException1: " + ex.getMessage());
                CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "Query: " + query);
                if (ex instanceof SQLIntegrityConstraintViolationException) {
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "the item being edited very likely does not exist anymore");
                    if (!ignoreSqlException) {
                        CUtils.showErrorMessage(AppContext.rootFrame, 
                                            AppContext.localization.getTerm("warning.title.missing_object"), 
                                            AppContext.localization.getTerm("warning.content.object_does_not_exist"), 
                                            JOptionPane.WARNING_MESSAGE);
                    }
                } else {
                    System.out.println("- - - - printing stack trace...");
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            
            // Trace error
            returnValue = -1;
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
            ex.printStackTrace();
            ErrorHandler2.promptRestartOnSqlError();
            
        } finally {
            
            System.out.println("- - - finally() executeSQLQuery() 1");
            if (rs != null) {
                try {
                    System.out.println("- - - closing resultset...");
                    rs.close();
                } catch (SQLException ex) {
                    returnValue = -1;
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException2: " + ex.getMessage());
                    AppContext.connectionFactory.getPool().releaseAllFreeConnections();
                }
            }
            System.out.println("- - - finally() executeSQLQuery() 2");
            
            if (stFunctionInsert != null) {
                try {
                    System.out.println("- - - closing connection 1...");
                    stFunctionInsert.close();
                } catch (SQLException lException) {
                    returnValue = -1;
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException3: " + lException.getMessage());
                    AppContext.connectionFactory.getPool().releaseAllFreeConnections();
                }
            }
            System.out.println("- - - finally() executeSQLQuery() 3");
            if (stInsertQuery != null) {
                try {
                    System.out.println("- - - closing connection 2...");
                    stInsertQuery.close();
                } catch (SQLException lException) {
                    returnValue = -1;
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException4: " + lException.getMessage());
                    AppContext.connectionFactory.getPool().releaseAllFreeConnections();
                }
            }
        }
        System.out.println("- - - cleanup() executeSQLQuery()");
        AppContext.connectionFactory.freeConnection(conn);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "result (id inserted, nb of rows inserted etc.): " + returnValue);
        if (displayBusyStudio) {
            DatabaseSetup.setStudioVisible(false);
        }
        System.out.println("- - - executeSQLQuery() returning " + returnValue);
        return returnValue;
    }
    
    public int executeUpdateSql(String sqlquery, boolean displayBusyStudio, boolean ignoreSqlException) {
        if (displayBusyStudio) {
            DatabaseSetup.setStudioVisible(true);
        }
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "executing query " + sqlquery);
            
        int returnValue = 0;
        
        Connection conn = null;
        Statement stInsertQuery = null;
        
        try {
            conn = AppContext.connectionFactory.getConnection();
            
            CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "executing query FUNCTION_INSERT...");

            if (AppSettings.activeTabIndex == 2) {
                String query = sqlquery.replaceFirst("\\x28DEFAULT", "(NULL");
                stInsertQuery = conn.createStatement();
                stInsertQuery.executeUpdate(query);
                returnValue = 123456;
            } else if(AppContext.activeTabIndex == 1 || AppContext.activeTabIndex == 4) {
                stInsertQuery = conn.createStatement();
                int inserted = stInsertQuery.executeUpdate(sqlquery);
                CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "inserted: " + inserted);
                returnValue = inserted;
            } else if (AppSettings.activeTabIndex == 3) {
                String query = sqlquery.replaceFirst("\\x28DEFAULT", "(NULL");
                stInsertQuery = conn.createStatement();
                int inserted = stInsertQuery.executeUpdate(query);
                CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "inserted: " + inserted);
                returnValue = inserted;
            }
            
            if (stInsertQuery != null) {
                try {
                    stInsertQuery.close();
                } catch (SQLException se) {
                    returnValue = -1;
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + se.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }
            
        } catch (SQLException ex) {
            returnValue = -1;
            CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[thread utils  ]  ", "Ignoring SQLException (probably a duplicate)...");
            returnValue = 123;
            
        } catch (Exception ex) {
            
            // Trace error
            returnValue = -1;
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
            ex.printStackTrace();
            ErrorHandler2.promptRestartOnSqlError();
            
        } finally {
            
            if (stInsertQuery != null) {
                try {
                    stInsertQuery.close();
                } catch (SQLException lException) {
                    returnValue = -1;
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + lException.getMessage());
                    AppContext.connectionFactory.getPool().releaseAllFreeConnections();
                }
            }
        }
        AppContext.connectionFactory.freeConnection(conn);
        
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "result (id inserted, nb of rows inserted etc.): " + returnValue);
        if (displayBusyStudio) {
            DatabaseSetup.setStudioVisible(false);
        }
        
        return returnValue;
    }
    
    public int executeBatchUpdate(short functionType, Vector vecUpdates) {
        return executeBatchUpdateCore(functionType, vecUpdates, true);
    }
    
    /**
     * @return Number of updated rows, or -1 on error
     */
    public int executeBatchUpdateCore(short functionType, Vector vecUpdates, boolean displayBusyStudio) {
        if (displayBusyStudio) {
            
            DatabaseSetup.setStudioVisible(true);
        }
        
        int returnValue = 0;
        
        Connection conn = null;
        Statement stInsertQuery = null;
        
        try {
            conn = AppContext.connectionFactory.getConnection();
            
            stInsertQuery = conn.createStatement();
            
            switch (functionType) {
                
                case 2:
                    
                    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "executing query FUNCTION_INSERTMULTIPLE...");
                    
                    for (int i = 0; i < vecUpdates.size(); i++) {
                        String query = (String) vecUpdates.get(i);

                        int inserted = stInsertQuery.executeUpdate(query);

                        returnValue += inserted;
                    }
                    
                    break;
            }
            
            // - - - close sqlquery
            if (stInsertQuery != null) {
                try {
                    stInsertQuery.close();
                } catch (SQLException se) {
                    returnValue = -1;
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + se.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }
            
        } catch (SQLException ex) {
            String msg = ex.getMessage() == null ? "" : ex.getMessage().trim();
            if (msg.length() == 0) {
                msg = ex.toString();
            }
            returnValue = -1;
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + msg);
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "Query: " + vecUpdates);
            if (ex instanceof SQLIntegrityConstraintViolationException) {
                CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "the item being edited very likely does not exist anymore");
                CUtils.showErrorMessage(AppContext.rootFrame, 
                                    AppContext.localization.getTerm("warning.title.missing_object"), 
                                    AppContext.localization.getTerm("warning.content.object_does_not_exist"), 
                                    JOptionPane.WARNING_MESSAGE);
            } else {
                ex.printStackTrace();
                ErrorHandler2.promptRestartOnSqlError();
            }
        } catch (Exception ex) {
            
            // Trace error
            returnValue = -1;
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
            ex.printStackTrace();
            ErrorHandler2.promptRestartOnSqlError();
            
        } finally {
            
            if (stInsertQuery != null) {
                try {
                    stInsertQuery.close();
                } catch (SQLException lException) {
                    returnValue = -1;
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + lException.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }
        }
        
        AppContext.connectionFactory.freeConnection(conn);
            
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "result (id inserted, nb of rows inserted etc.): " + returnValue);
        if (displayBusyStudio) {
            DatabaseSetup.setStudioVisible(false);
        }
        
        return returnValue;
    }

    @Override
    public int executeInsertReturningSequence(short functionType, String query, String sequenceName, boolean displayBusyStudio) {
        
        if (displayBusyStudio) {
            DatabaseSetup.setStudioVisible(true);
        }
        
        int returnValue = 0;
        
        Connection conn = null;
        Statement stInsertQuery = null;
        ResultSet rs = null;
        
        try {
            conn = AppContext.connectionFactory.getConnection();
            
            switch (functionType) {
                case 1:
                    
                    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "executing query FUNCTION_INSERT...");
                    
                    stInsertQuery = conn.createStatement();
                    if(stInsertQuery.executeUpdate(query) < 1) {
                        break;
                    }
                    rs = stInsertQuery.executeQuery("SELECT " + sequenceName + ".currval AS val FROM DUAL");
                    if (rs.next()) {
                        returnValue = rs.getInt(1);
                    }               
                    break;

            }
            
            // - - - close resultset
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException ex) {
                    returnValue = -1;
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + ex.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }
            
            if (stInsertQuery != null) {
                try {
                    stInsertQuery.close();
                } catch (SQLException se) {
                    returnValue = -1;
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + se.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }
            
        } catch (SQLException ex) {
            returnValue = -1;
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + ex.getMessage());
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "Query: " + query);
            if (ex instanceof SQLIntegrityConstraintViolationException) {
                CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "the item being edited very likely does not exist anymore");
                CUtils.showErrorMessage(AppContext.rootFrame, 
                                    AppContext.localization.getTerm("warning.title.missing_object"), 
                                    AppContext.localization.getTerm("warning.content.object_does_not_exist"), 
                                    JOptionPane.WARNING_MESSAGE);
            } else {
                ex.printStackTrace();
                ErrorHandler2.promptRestartOnSqlError();
            }
        } catch (Exception ex) {
            
            // Trace error
            returnValue = -1;
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
            ex.printStackTrace();
            ErrorHandler2.promptRestartOnSqlError();
            
        } finally {
            
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException ex) {
                    returnValue = -1;
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + ex.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }
            if (stInsertQuery != null) {
                try {
                    stInsertQuery.close();
                } catch (SQLException lException) {
                    returnValue = -1;
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + lException.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }
        }
        
        AppContext.connectionFactory.freeConnection(conn);
            
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "result (id inserted, nb of rows inserted etc.): " + returnValue);
        if (displayBusyStudio) {
            DatabaseSetup.setStudioVisible(false);
        }
        return returnValue;
    }

    public int executeInsertWithClob(short functionType, String query, String returningValue, String clobValue) {
        return executeInsertWithClobCore(functionType, query, returningValue, true, clobValue);
    }
    
    public int executeInsertWithClobCore(short functionType, String query, String returningValue, boolean displayBusyStudio, String clobValue) {
        if (displayBusyStudio) {
            DatabaseSetup.setStudioVisible(true);
        }
        
        int returnValue = 0;
        
        Connection conn = null;
        OracleCallableStatement stFunctionInsert = null;
        
        try {
            conn = AppContext.connectionFactory.getConnection();
            
            switch (functionType) {
                case 1:
                    
                    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "executing query FUNCTION_INSERT...");
                    query = query.replaceFirst("\\x28DEFAULT", "(NULL");
                    
                    // returning value provided
                    if (returningValue != null) {
                        
                        query = "BEGIN " + query + " RETURNING " + returningValue + " INTO ?; END;";
                        stFunctionInsert = (OracleCallableStatement)conn.prepareCall(query);        
                        
                        stFunctionInsert.registerOutParameter(2, Types.NUMERIC);
                        stFunctionInsert.setClob(1, SqlQueryBuilder.createClob(conn, clobValue));
                         
                        stFunctionInsert.execute();
                        
                        returnValue = stFunctionInsert.getInt(2);
                        
                    }
                    // no returning value provided
                    else {
                        stFunctionInsert = (OracleCallableStatement)conn.prepareCall(query);
                        stFunctionInsert.setClob(1, SqlQueryBuilder.createClob(conn, clobValue));
                        stFunctionInsert.executeUpdate(query);
                        returnValue = 123456;
                    }
                    
                    break;

            }
            
            // - - - close sqlquery
            if (stFunctionInsert != null) {
                try {
                    stFunctionInsert.close();
                } catch (SQLException se) {
                    returnValue = -1;
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + se.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }
            
        } catch (SQLException ex) {
            returnValue = -1;
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + ex.getMessage());
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "Query: " + query);
            if (ex instanceof SQLIntegrityConstraintViolationException) {
                CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "the item being edited very likely does not exist anymore");
                CUtils.showErrorMessage(AppContext.rootFrame, 
                                    AppContext.localization.getTerm("warning.title.missing_object"), 
                                    AppContext.localization.getTerm("warning.content.object_does_not_exist"), 
                                    JOptionPane.WARNING_MESSAGE);
            } else {
                ex.printStackTrace();
                ErrorHandler2.promptRestartOnSqlError();
            }
        } catch (Exception ex) {
            
            // Trace error
            returnValue = -1;
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
            ex.printStackTrace();
            ErrorHandler2.promptRestartOnSqlError();
            
        } finally {
            
            if (stFunctionInsert != null) {
                try {
                    stFunctionInsert.close();
                } catch (SQLException lException) {
                    returnValue = -1;
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + lException.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }
        }
        AppContext.connectionFactory.freeConnection(conn);
        
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "result (id inserted, nb of rows inserted etc.): " + returnValue);
        if (displayBusyStudio) {
            DatabaseSetup.setStudioVisible(false);
        }
        return returnValue;
    }

    @Override
    public int executeInsertWithClobPair(short functionType, String query, String returningValue, String clobValueCommon, String clobValueSpecific) {
        return executeFunctionInsert(functionType, query, returningValue, true, clobValueCommon, clobValueSpecific);
    }


    public int executeFunctionInsert(short iInsertType, String sBaseQuery2, String sAutoIncrementColumn, boolean bUseProgramBar, String sClob1, String sClob2) {
        if (bUseProgramBar)
            DatabaseSetup.setStudioVisible(true);

        int result = 0;
        Connection squalConnection = null;
        OracleCallableStatement st = null;

        try {
            squalConnection = AppSettings.connectionFactory.getConnection();

            switch (iInsertType) {
                case 1:
                    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "executing query FUNCTION_INSERT...");

                    // replace the first DEFAULT value with NULL
                    sBaseQuery2 = sBaseQuery2.replaceFirst("\\x28DEFAULT", "(NULL");

                    if (sAutoIncrementColumn != null) {
                        // The query is wrapped in an anonymous PL/SQL block so that RETURNING ...
                        // INTO can hand back the generated key. With two CLOB binds the RETURNING
                        // "?" is the third parameter; the index must stay one past the CLOB count.
                        sBaseQuery2 = "BEGIN " + sBaseQuery2 + " RETURNING " + sAutoIncrementColumn + " INTO ?; END;";
                        st = (OracleCallableStatement) squalConnection.prepareCall(sBaseQuery2);
                        // register the output parameter
                        st.registerOutParameter(3, java.sql.Types.NUMERIC);

                        // set the input parameters
                        st.setClob(1, SqlQueryBuilder.createClob(squalConnection, sClob1));
                        st.setClob(2, SqlQueryBuilder.createClob(squalConnection, sClob2));

                        st.execute();
                        // The generated key is read as an int; a NUMERIC value beyond the int
                        // range will not fit.
                        result = st.getInt(3);
                    } else {
                        st = (OracleCallableStatement) squalConnection.prepareCall(sBaseQuery2);
                        st.setClob(1, SqlQueryBuilder.createClob(squalConnection, sClob1));
                        st.setClob(2, SqlQueryBuilder.createClob(squalConnection, sClob2));
                        // executeUpdate(String) runs the text directly and not the prepared call
                        // with its bound CLOBs; the row count is thrown away and 123456 is
                        // returned as a flag that means the insert went through without a key.
                        st.executeUpdate(sBaseQuery2);

                        // 123456 only says "no error, no key"; callers must not take it for an id
                        // or a row count.
                        result = 123456;
                    }
                    break;

                default:
                    break;
            }

            // The statement is closed here and again in finally; a close that fails on either pass
            // sets the result to -1 even when the insert itself worked.
            if (st != null)
                try {
                    st.close();
                } catch (SQLException e) {
                    result = -1;
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }

        } catch (SQLException s) {
            result = -1;
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + s.getMessage());
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "Query: " + sBaseQuery2);
            // A constraint violation is shown to the user as a missing object and does not prompt
            // a restart; every other SQL error prompts for a restart.
            if (s instanceof SQLIntegrityConstraintViolationException) {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "the item being edited very likely does not exist anymore");
                CUtils.showErrorMessage(AppContext.rootFrame, AppContext.localization.getTerm("warning.title.missing_object"), AppContext.localization.getTerm("warning.content.object_does_not_exist"), 2);
            } else {
                s.printStackTrace();
                ErrorHandler2.promptRestartOnSqlError();
            }
        } catch (Exception e) {
            result = -1;
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
            e.printStackTrace();
            ErrorHandler2.promptRestartOnSqlError();
        } finally {
            if (st != null)
                try {
                    st.close();
                } catch (SQLException e) {
                    result = -1;
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }
        }

        // The connection is freed after the finally block, so it is freed on both the success and
        // the error paths; it may be null when getConnection failed.
        AppSettings.connectionFactory.freeConnection(squalConnection);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "result (id inserted, nb of rows inserted etc.): " + result);

        // The progress display is hidden only when this call showed it, so nested callers that
        // pass false keep their own display.
        if (bUseProgramBar)
            DatabaseSetup.setStudioVisible(false);

        return result;
    }

    /**
     * This form always shows the progress display; the key, when one is returned, comes back
     * through parameter 4.
     */
    public int executeFunctionInsert(short iInsertType, String sBaseQuery2, String sAutoIncrementColumn, String sClob1, String sClob2, String sClob3) {
        return this.executeFunctionInsert(iInsertType, sBaseQuery2, sAutoIncrementColumn, true, sClob1, sClob2, sClob3);
    }

    public int executeFunctionInsert(short iInsertType, String sBaseQuery2, String sAutoIncrementColumn, boolean bUseProgramBar, String sClob1, String sClob2, String sClob3) {
        if (bUseProgramBar)
            DatabaseSetup.setStudioVisible(true);

        int result = 0;
        Connection squalConnection = null;
        OracleCallableStatement st = null;

        try {
            squalConnection = AppSettings.connectionFactory.getConnection();

            switch (iInsertType) {
                case 1:
                    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "executing query FUNCTION_INSERT...");

                    // replace the first DEFAULT value with NULL
                    sBaseQuery2 = sBaseQuery2.replaceFirst("\\x28DEFAULT", "(NULL");

                    if (sAutoIncrementColumn != null) {
                        sBaseQuery2 = "BEGIN " + sBaseQuery2 + " RETURNING " + sAutoIncrementColumn + " INTO ?; END;";
                        st = (OracleCallableStatement) squalConnection.prepareCall(sBaseQuery2);
                        // register the output parameter
                        st.registerOutParameter(4, java.sql.Types.NUMERIC);

                        // set the input parameters
                        st.setClob(1, SqlQueryBuilder.createClob(squalConnection, sClob1));
                        st.setClob(2, SqlQueryBuilder.createClob(squalConnection, sClob2));
                        st.setClob(3, SqlQueryBuilder.createClob(squalConnection, sClob3));

                        st.execute();
                        result = st.getInt(4);
                    } else {
                        st = (OracleCallableStatement) squalConnection.prepareCall(sBaseQuery2);
                        st.setClob(1, SqlQueryBuilder.createClob(squalConnection, sClob1));
                        st.setClob(2, SqlQueryBuilder.createClob(squalConnection, sClob2));
                        st.setClob(3, SqlQueryBuilder.createClob(squalConnection, sClob3));
                        st.executeUpdate(sBaseQuery2);

                        result = 123456;
                    }
                    break;

                default:
                    break;
            }

            if (st != null)
                try {
                    st.close();
                } catch (SQLException e) {
                    result = -1;
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }

        } catch (SQLException s) {
            result = -1;
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + s.getMessage());
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "Query: " + sBaseQuery2);
            if (s instanceof SQLIntegrityConstraintViolationException) {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "the item being edited very likely does not exist anymore");
                CUtils.showErrorMessage(AppContext.rootFrame, AppContext.localization.getTerm("warning.title.missing_object"), AppContext.localization.getTerm("warning.content.object_does_not_exist"), 2);
            } else {
                s.printStackTrace();
                ErrorHandler2.promptRestartOnSqlError();
            }
        } catch (Exception e) {
            result = -1;
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
            e.printStackTrace();
            ErrorHandler2.promptRestartOnSqlError();
        } finally {
            if (st != null)
                try {
                    st.close();
                } catch (SQLException e) {
                    result = -1;
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }
        }

        AppSettings.connectionFactory.freeConnection(squalConnection);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "result (id inserted, nb of rows inserted etc.): " + result);

        if (bUseProgramBar)
            DatabaseSetup.setStudioVisible(false);

        return result;
    }

    /**
     * This form always shows the progress display; the key, when one is returned, comes back
     * through parameter 5.
     */
    public int executeFunctionInsert(short iInsertType, String sBaseQuery2, String sAutoIncrementColumn, String sClob1, String sClob2, String sClob3, String sClob4) {
        return this.executeFunctionInsert(iInsertType, sBaseQuery2, sAutoIncrementColumn, true, sClob1, sClob2, sClob3, sClob4);
    }

    public int executeFunctionInsert(short iInsertType, String sBaseQuery2, String sAutoIncrementColumn, boolean bUseProgramBar, String sClob1, String sClob2, String sClob3, String sClob4) {
        if (bUseProgramBar)
            DatabaseSetup.setStudioVisible(true);

        int result = 0;
        Connection squalConnection = null;
        OracleCallableStatement st = null;

        try {
            squalConnection = AppSettings.connectionFactory.getConnection();

            switch (iInsertType) {
                case 1:
                    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "executing query FUNCTION_INSERT...");

                    // replace the first DEFAULT value with NULL
                    sBaseQuery2 = sBaseQuery2.replaceFirst("\\x28DEFAULT", "(NULL");

                    if (sAutoIncrementColumn != null) {
                        sBaseQuery2 = "BEGIN " + sBaseQuery2 + " RETURNING " + sAutoIncrementColumn + " INTO ?; END;";
                        st = (OracleCallableStatement) squalConnection.prepareCall(sBaseQuery2);
                        // register the output parameter
                        st.registerOutParameter(5, java.sql.Types.NUMERIC);

                        // set the input parameters
                        st.setClob(1, SqlQueryBuilder.createClob(squalConnection, sClob1));
                        st.setClob(2, SqlQueryBuilder.createClob(squalConnection, sClob2));
                        st.setClob(3, SqlQueryBuilder.createClob(squalConnection, sClob3));
                        st.setClob(4, SqlQueryBuilder.createClob(squalConnection, sClob4));

                        st.execute();
                        result = st.getInt(5);
                    } else {
                        st = (OracleCallableStatement) squalConnection.prepareCall(sBaseQuery2);
                        st.setClob(1, SqlQueryBuilder.createClob(squalConnection, sClob1));
                        st.setClob(2, SqlQueryBuilder.createClob(squalConnection, sClob2));
                        st.setClob(3, SqlQueryBuilder.createClob(squalConnection, sClob3));
                        st.setClob(4, SqlQueryBuilder.createClob(squalConnection, sClob4));
                        st.executeUpdate(sBaseQuery2);

                        result = 123456;
                    }
                    break;

                default:
                    break;
            }

            if (st != null)
                try {
                    st.close();
                } catch (SQLException e) {
                    result = -1;
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }

        } catch (SQLException s) {
            result = -1;
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + s.getMessage());
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "Query: " + sBaseQuery2);
            if (s instanceof SQLIntegrityConstraintViolationException) {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "the item being edited very likely does not exist anymore");
                CUtils.showErrorMessage(AppContext.rootFrame, AppContext.localization.getTerm("warning.title.missing_object"), AppContext.localization.getTerm("warning.content.object_does_not_exist"), 2);
            } else {
                s.printStackTrace();
                ErrorHandler2.promptRestartOnSqlError();
            }
        } catch (Exception e) {
            result = -1;
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
            e.printStackTrace();
            ErrorHandler2.promptRestartOnSqlError();
        } finally {
            if (st != null)
                try {
                    st.close();
                } catch (SQLException e) {
                    result = -1;
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }
        }

        AppSettings.connectionFactory.freeConnection(squalConnection);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "result (id inserted, nb of rows inserted etc.): " + result);

        if (bUseProgramBar)
            DatabaseSetup.setStudioVisible(false);

        return result;
    }

    /**
     * Builds the schema from create_96.sql and then fills it from init_96.sql, using the script
     * folder chosen by the active tab. Returns 0 on success and -1 when a script is missing or
     * empty or an SQL step fails; statements that already ran are not undone.
     */
    public int initDatabase() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "initializing database...");

        String scriptLanguage = "mysql";

        // Tab 2 is Oracle, 3 is MSSQL and 4 is MariaDB; any other index falls back to MySQL.
        if (AppSettings.activeTabIndex == 2) {
            scriptLanguage = "oracle";
        } else if (AppSettings.activeTabIndex == 3) {
            scriptLanguage = "mssql";
        } else if (AppSettings.activeTabIndex == 4) {
            scriptLanguage = "mariadb";
        }

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "scripts relative path: " + scriptLanguage);

        File sqlChainForCreation;
        String sqlChainForCreationString;

        // create
        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "current location: " + (new File(".")).getAbsolutePath());

        // In trial mode the scripts are read from the server URL and not from disk; a fetch
        // failure other than a malformed URL shows up only as a null string below.
        if (AppContext.isTrialMode) {
            try {
                sqlChainForCreationString = CFileUtils.remoteFileToString((new URL(AppSettings.serverUrl, "xstudio/db_scripts/" + scriptLanguage + "/create_96.sql")));
            } catch (MalformedURLException ignored) {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "xstudio/db_scripts/" + scriptLanguage + "/create_96.sql not found (Exception) !!!");
                return -1;   // something is wrong
            }
        } else {
            // Three folders are tried in order, and the first one that exists wins; the last one
            // is checked again just below, so a miss anywhere ends with -1.
            sqlChainForCreation = new File("webapps/zenrano/xstudio/db_scripts/" + scriptLanguage + "/create_96.sql");

            if (!sqlChainForCreation.exists()) {
                sqlChainForCreation = new File("db_scripts/" + scriptLanguage + "/create_96.sql");
                if (!sqlChainForCreation.exists())
                    sqlChainForCreation = new File("sql_scripts/xstudio/" + scriptLanguage + "/create_96.sql");
            }


            if (!sqlChainForCreation.exists()) {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "create_96.sql not found !!!");
                return -1;   // something is wrong
            }

            sqlChainForCreationString = CFileUtils.FileToString(sqlChainForCreation);
        }

        if (sqlChainForCreationString == null) {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "create_96.sql empty !!!");
            return -1;
        }

        Vector<String> sqlResultCreation = new Vector<>();
        // Splitting on every ";" also splits semicolons that sit inside string literals or
        // comments; the script must keep them only where the block handling below puts the pieces
        // back together.
        String[] xmlCreation = sqlChainForCreationString.split(";");

        // init
        File sqlChainForInit;
        String sqlChainForInitString;

        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "current location: " + (new File(".")).getAbsolutePath());

        if (AppContext.isTrialMode) {
            try {
                sqlChainForInitString = CFileUtils.remoteFileToString((new URL(AppSettings.serverUrl, "xstudio/db_scripts/" + scriptLanguage + "/init_96.sql")));
            } catch (MalformedURLException ignored) {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "xstudio/db_scripts/" + scriptLanguage + "/init_96.sql not found (Exception) !!!");
                return -1;   // something is wrong
            }
        } else {
            sqlChainForInit = new File("webapps/zenrano/xstudio/db_scripts/" + scriptLanguage + "/init_96.sql");
            if (!sqlChainForInit.exists()) {
                sqlChainForInit = new File("db_scripts/" + scriptLanguage + "/init_96.sql");
                if (!sqlChainForInit.exists())
                    sqlChainForInit = new File("sql_scripts/xstudio/" + scriptLanguage + "/init_96.sql");
            }

            if (!sqlChainForInit.exists()) {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "init_96.sql not found !!!");
                return -1;   // something is wrong
            }

            sqlChainForInitString = CFileUtils.FileToString(sqlChainForInit);
        }

        if (sqlChainForInitString == null) {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "init_96.sql empty !!!");
            return -1;
        }

        String[] xmlInit = sqlChainForInitString.split(";");

        int result = 0;
        Connection squalConnection = null;
        Statement st = null;

        boolean mustUseStoredProcedureSyntax = false;
        StringBuffer sbStoredProcedureChunk = null;


        // get the commands from the file
        try {
            boolean sendItem;
            String current;

            // create
            for (int i = 0; i < xmlCreation.length; i++) {
                sendItem = true;

                current = xmlCreation[i].trim();

                // Only a chunk whose trimmed text starts with "--" is skipped, and the whole chunk
                // goes with it, including any statement that follows the comment line before the
                // next ";".
                if (!current.startsWith("--")) {
                    if (current.startsWith("PROMPT")) {
                        int index = current.indexOf("...");

                        // When "..." is absent, indexOf gives -1 and the substring starts at 2,
                        // dropping "PR"; an index of 0 also keeps almost the whole chunk, which is
                        // why both cases are reported.
                        current = current.substring(index + 3);
                        if (index <= 0)
                            System.err.println(" >>>>>> individual invalid query after truncate: " + current);
                    } else if (current.startsWith("CREATE OR REPLACE TRIGGER")) {
                        mustUseStoredProcedureSyntax = true;
                        sbStoredProcedureChunk = new StringBuffer();
                        sbStoredProcedureChunk.append(current + ";");
                        sendItem = false;
                    } else if (mustUseStoredProcedureSyntax && !current.startsWith("/")) {
                        sbStoredProcedureChunk.append(current + ";");
                        sendItem = false;
                    } else if (mustUseStoredProcedureSyntax && current.startsWith("/")) {
                        mustUseStoredProcedureSyntax = false;

                        // send the collected block, then handle the "/" line again
                        current = sbStoredProcedureChunk.toString();
                        // Step back one index so the closing "/" chunk is read again on the next
                        // pass, where it falls to the lone "/" branch and is dropped; the
                        // collected block is sent on this pass with the trailing ";" that each
                        // append adds.
                        i--;
                    } else if (!mustUseStoredProcedureSyntax && current.equals("/")) {
                        sendItem = false;
                    } else if (!mustUseStoredProcedureSyntax && current.startsWith("/")) {
                        // A chunk that starts with "/" but has more after it, such as "/\nCREATE
                        // ...", opens a new block; the text after the slash becomes its first
                        // piece, and every following chunk is held back until the next "/" chunk.
                        mustUseStoredProcedureSyntax = true;
                        sbStoredProcedureChunk = new StringBuffer();

                        sbStoredProcedureChunk.append(current.substring(1).trim() + ";");
                        sendItem = false;
                    }

                    // Chunks that are empty after trimming are dropped, which covers the empty
                    // tail after the final ";".
                    if (sendItem && current.length() > 0)
                        sqlResultCreation.add(current);
                }
            }


            // init
            Vector<String> sqlResultInit = new Vector<>();
            // Every chunk is read, as in the create loop; the empty tail after the final ";" is
            // dropped by the length check below.
            for (int i = 0; i < xmlInit.length; i++) {
                sendItem = true;

                current = xmlInit[i].trim();

                if (!current.startsWith("--")) {
                    if (current.startsWith("PROMPT")) {
                        int index = current.indexOf("...");

                        current = current.substring(index + 3);
                        if (index <= 0)
                            System.err.println(" >>>>>> individual invalid query after truncate: " + current);
                    }

                    if (sendItem && current.length() > 0)
                        sqlResultInit.add(current);
                }
            }


            squalConnection = AppSettings.connectionFactory.getConnection();

            // Each statement is executed and committed as the connection's settings decide;
            // stopping partway leaves a half-built schema, because nothing here rolls back.
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "DO NOT INTERRUPT THIS TASK !!!");

            DatabaseSetup.setStudioVisible(true);
            // create
            for (String sResult : sqlResultCreation) {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "> create: ");
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", sResult);

                // A new statement is opened and closed for each command; when an exception is
                // thrown, the open one is closed by finally.
                st = squalConnection.createStatement();
                st.executeUpdate(sResult);
                st.close();
            }

            // init
            for (String sResult : sqlResultInit) {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "> init: ");
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", sResult);

                st = squalConnection.createStatement();
                st.executeUpdate(sResult);
                st.close();
            }

            DatabaseSetup.setStudioVisible(false);


            if (st != null)
                try {
                    st.close();
                } catch (SQLException e) {
                    result = -1;
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }

        } catch (SQLException s) {
            result = -1;
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + s.getMessage());
            if (s instanceof SQLIntegrityConstraintViolationException) {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "the item being edited very likely does not exist anymore");
                CUtils.showErrorMessage(AppSettings.rootFrame, AppSettings.localization.getTerm("warning.title.missing_object"), AppSettings.localization.getTerm("warning.content.object_does_not_exist"), 2);
            } else {
                s.printStackTrace();
                ErrorHandler2.promptRestartOnSqlError();
            }
        } catch (Exception e) {
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
            e.printStackTrace();
            ErrorHandler2.promptRestartOnSqlError();
        } finally {
            if (st != null)
                try {
                    st.close();
                } catch (SQLException e) {
                    result = -1;
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }
        }

        AppSettings.connectionFactory.freeConnection(squalConnection);
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "result (id inserted, nb of rows inserted etc.): " + result);


        // The progress display is hidden again here because the one inside the try is skipped when
        // an exception is thrown.
        DatabaseSetup.setStudioVisible(false);

        return result;
    }

	/**
	 * Steps the schema one version at a time from current_version up to 96, running the update
	 * script and then the patch for each step. A current_version above 95 runs no step. A failure
	 * does not stop the loop, so later steps still run. The user sees one combined error dialog at
	 * the end.
	 */
	public int upgradeDatabase(int current_version) {
		int ret_val = 0;
		boolean update_failure = false;
		boolean patch_failure = false;
		CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "updating database from version " + current_version + " to " + 96 + "...");
		for (int version=current_version; version<=95; version++) {
			// AppContext.showTooltips is used as a completion flag that the statement executor
			// sets when it finishes. It is cleared before each script so that the wait loop below
			// blocks until this step's run ends. AppContext.showHelp is then read as that run's
			// success flag. If the flag is never set, the wait never ends.
			AppContext.showTooltips = false;
			if (runUpdateScript(version) < 0) {
				update_failure = true;
				ret_val = -1;
			}
			while (!AppContext.showTooltips) {
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "waiting for the update " + version + "->" + (version+1) + " to finish...");
				CUtils.sleep(500L);
			}
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "update " + version + "->" + (version+1) + " finished");
			// The extra pause after the completion flag is set gives the executor time to publish
			// its result in showHelp before it is read.
			CUtils.sleep(800);
			if (!AppContext.showHelp) {
				update_failure = true;
				ret_val = -1;
			}

			AppContext.showTooltips = false;
			// ret_val is overwritten here, so an update failure recorded just above is not kept in
			// it. The failure flags still track both kinds of failure for the final dialog.
			ret_val = runPatchScript(version);
			if (ret_val < 0) {
				patch_failure = true;
				ret_val = -1;
			}
			while (!AppContext.showTooltips) {
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "waiting for the patch " + version + "->" + (version+1) + " to finish...");
				CUtils.sleep(500L);
			}
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "update " + version + "->" + (version+1) + " finished");
			CUtils.sleep(800);
			if (!AppContext.showHelp) {
				patch_failure = true;
				ret_val = -1;
			}
		}
		
		CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "update of the database finished!");

		if (update_failure == true || patch_failure == true) {
			CUtils.showErrorMessage(AppContext.rootFrame, 
					AppContext.localization.getTerm("warning.title.database_to_be_upgraded"),
					AppContext.localization.getTerm("error.content.Database_update_failed"),
					AppContext.localization.getTerm("error.resolution.Send_integrity_files"),
					0);
		}
		
		// The result reflects only the last patch step and its showHelp check, not every step.
		return ret_val;
	}
	
	/**
	 * Runs the update script that takes the schema from old_version to old_version+1. It returns
	 * -1 if the script cannot be found, fetched or read, and 0 once the statements have been
	 * handed to the executor. It does not wait for them to finish.
	 */
	public int runUpdateScript(int old_version) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "- updating database from version " + old_version + " to " + (old_version+1) + "...");
		// Any tab index other than 2, 3 or 4 falls back to the mysql scripts.
		String type = "mysql";
		// Replace current application type (that is used for server update) by the one of the actual database that is going to be upgraded
		// => 1 - mysql; 2 - oracle; 3 - mssql; 4 - mariadb
		if (AppSettings.activeTabIndex == 2)
			type = "oracle";
		else if (AppSettings.activeTabIndex == 3)
			type = "mssql";
		else if (AppContext.activeTabIndex == 4)
			type = "mariadb";
		
		String file_url_in_trial_mode = null;
		String response_descr = null;
		CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "current location: " + new File(".").getAbsolutePath());
		if (AppContext.isTrialMode) {	// trial version => the script is fetched from the server
			try {
				// The path is resolved against AppContext.serverUrl. For example, old_version 12
				// with type oracle gives xstudio/db_scripts/oracle/update_12_13.sql.
				file_url_in_trial_mode = "xstudio/db_scripts/" + type + "/update_" + old_version + "_" + (old_version+1) + ".sql";
				response_descr = CFileUtils.remoteFileToString(new URL(AppContext.serverUrl, file_url_in_trial_mode));
			} catch (MalformedURLException ex) {
				CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "xstudio/db_scripts/" + type + "/update_" + old_version + "_" + (old_version+1) + ".sql not found (Exception) !!!");
				return -1;
			}
		}
		else {	// server version => the script is searched on the local disk
			// The candidate folders are tried in a fixed order and the first one that exists wins.
			// The last resort searches recursively from the parent directory for the file name
			// inside a folder named after the type.
			File update_file = new File("webapps/zenrano/xstudio/db_scripts/" + type + "/update_" + old_version + "_" + (old_version+1) + ".sql");
			if (!update_file.exists()) {
				update_file = new File("../webapps/zenrano/xstudio/db_scripts/" + type + "/update_" + old_version + "_" + (old_version+1) + ".sql");
				if (!update_file.exists()) {
					update_file = new File("db_scripts/" + type + "/update_" + old_version + "_" + (old_version+1) + ".sql");
					if (!update_file.exists()) {
						update_file = new File("sql_scripts/xstudio/" + type + "/update_" + old_version + "_" + (old_version+1) + ".sql");
						if (!update_file.exists()) {
							update_file = new File("/usr/local/tomcat/webapps/zenrano/xstudio/db_scripts/" + type + "/update_" + old_version + "_" + (old_version+1) + ".sql");
							if (!update_file.exists()) {
								update_file = new File(type + "/update_" + old_version + "_" + (old_version+1) + ".sql");
								if (!update_file.exists())
									update_file = CFileUtils.search(new File(".."), "update_" + old_version + "_" + (old_version+1) + ".sql", type);
							}
						}
					}
				}
			}
			
			// This check covers the result of the search as well as the fixed paths.
			if (!update_file.exists()) {
				CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "update_" + old_version + "_" + (old_version+1) + ".sql not found !!!");
				return -1;
			}
			
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "update script found: " + update_file.getAbsolutePath());
			response_descr = CFileUtils.FileToString(update_file);
		}

		if (response_descr == null) {
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "update_" + old_version + "_" + (old_version+1) + ".sql is empty !!!");
			return -1;
		}

		// Splitting on every ";" assumes no statement has a semicolon inside a literal or a
		// procedure body. Otherwise that statement is cut into pieces.
		String[] queries = response_descr.split(";");
		PanelNavigator.runSchemaUpdate(queries, old_version);
		return 0;
	}
	
	/**
	 * The patch is applied through PanelNavigator. This method always returns 0, so patch failures
	 * show up only through the showHelp flag in upgradeDatabase.
	 */
	public int runPatchScript(int old_version) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "- patching database from version " + old_version + " to " + (old_version+1) + "...");
		PanelNavigator.runSchemaPatch(old_version);
		return 0;
	}
		
	public String uploadAndImport(HttpSession session, HttpServletRequest request, String file_name, int file_size, short project_option, short input_format, short db_conflict) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "uploading data file name=" + file_name + " size=" + file_size + " type=" + project_option + " format=" + input_format + " conflictResolution=" + db_conflict + "...");
		String temp_folder = System.getProperty("java.io.tmpdir");
		String temp_file_name = temp_folder + "/" + file_name;
		File file = new File(temp_file_name);
		// file_name comes from the request and is joined to the temp folder unchanged. This check
		// must run before createNewFile, or a name that climbs out of the temp folder would create
		// a file elsewhere first.
		if (!isInsideFolder(new File(temp_folder), file)) {
			return JsonApiHelper.errorResponse("Couldn't create destination file");
		}
		
		try {
			// An existing file of the same name is reused rather than refused. The upload below
			// then writes into it.
			if (file.createNewFile()) {
				System.out.println("destination file created");
			} else {
				System.out.println("destination file already exists");
			}
		} catch (IOException e1) {
			return JsonApiHelper.errorResponse("Couldn't create destination file");
		}

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "destination file: " + file.getAbsolutePath());
		CLocalFileFactory file_factory = new CLocalFileFactory(temp_folder);
		
		// Only a return value of exactly 1 counts as success. On any other value the partly
		// written temp file is deleted before the error is returned.
		if (file_factory.uploadFile_API(request, file_name) != 1) {
			file_factory.deleteFile(file.getAbsolutePath());
			return JsonApiHelper.errorResponse("Couldn't upload the excel file");
		}
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "destination file upload OK");
		
		int total_rows;
		String error_message = "";
		
		// XLS files
		if (input_format == 1) {
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "starting import from Excel...");
			int starting_row = 0;
			// The row count is computed once from sheet 0 and passed to whichever importer is
			// chosen. Every branch starts at row 0.
			total_rows = ImportTaskUtils.countUsefulRows(file, 0);
			
			// project_option picks the importer class. Each branch runs its import synchronously,
			// deletes the temp file, and returns a summary built from four counters of that
			// importer. The summary is computed twice, once for the trace and once for the return,
			// so it must not change state. The default branch returns without deleting the
			// uploaded file.
			switch (project_option) {
				case 1: {
					// Session attributes are cast without checks. A missing timetag_id becomes the
					// text "null" through string concatenation, not a null reference.
					TermImportThread thread = new TermImportThread(file, starting_row, total_rows, db_conflict, (String) session.getAttribute("user_id"), (Vector) session.getAttribute("team_ids"), (CLocalization) session.getAttribute("localization"), session.getAttribute("timetag_id") + "");
					thread.runImport();
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "returning " + JsonApiHelper.importSummaryResponse(thread.linksCreated, thread.linksFailed, thread.updatedCount, thread.errorCount));
					file_factory.deleteFile(file.getAbsolutePath());
					return JsonApiHelper.importSummaryResponse(thread.linksCreated, thread.linksFailed, thread.updatedCount, thread.errorCount);
				}
				
				case 2: {
					ExcelImportThread thread = new ExcelImportThread(file, starting_row, total_rows, db_conflict, (String) session.getAttribute("user_id"), (Vector) session.getAttribute("team_ids"), (CLocalization) session.getAttribute("localization"), session.getAttribute("timetag_id") + "");
					thread.importSheet();
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "returning " + JsonApiHelper.importSummaryResponse(thread.createdCount, thread.errorCount, thread.contentCount, thread.linkErrorCount));
					file_factory.deleteFile(file.getAbsolutePath());
					return JsonApiHelper.importSummaryResponse(thread.createdCount, thread.errorCount, thread.contentCount, thread.linkErrorCount);
				}
				
				case 3: {
					TermImportThread2 thread = new TermImportThread2(file, starting_row, total_rows, db_conflict, (String) session.getAttribute("user_id"), (Vector) session.getAttribute("team_ids"), (CLocalization) session.getAttribute("localization"), session.getAttribute("timetag_id") + "");
					thread.importRows();
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "returning " + JsonApiHelper.importSummaryResponse(thread.insertedCount, thread.failedCount, thread.updatedCount, thread.skippedCount));
					file_factory.deleteFile(file.getAbsolutePath());
					return JsonApiHelper.importSummaryResponse(thread.insertedCount, thread.failedCount, thread.updatedCount, thread.skippedCount);
				}
				
				case 4: {
					ImportThread8 thread = new ImportThread8(file, starting_row, total_rows, db_conflict, (String) session.getAttribute("user_id"), (Vector) session.getAttribute("team_ids"), (CLocalization) session.getAttribute("localization"), session.getAttribute("timetag_id") + "");
					thread.runImport();
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "returning " + JsonApiHelper.importSummaryResponse(thread.linksCreated, thread.linkFailures, thread.importedRows, thread.errorCount));
					file_factory.deleteFile(file.getAbsolutePath());
					return JsonApiHelper.importSummaryResponse(thread.linksCreated, thread.linkFailures, thread.importedRows, thread.errorCount);
				}
				
				case 5: {
					StepImportThread thread = new StepImportThread(file, starting_row, total_rows, db_conflict, (String) session.getAttribute("user_id"), (Vector) session.getAttribute("team_ids"), (CLocalization) session.getAttribute("localization"), session.getAttribute("timetag_id") + "");
					thread.importRows();
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "returning " + JsonApiHelper.importSummaryResponse(thread.insertedCount, thread.insertFailedCount, thread.updatedCount, thread.updateFailedCount));
					file_factory.deleteFile(file.getAbsolutePath());
					return JsonApiHelper.importSummaryResponse(thread.insertedCount, thread.insertFailedCount, thread.updatedCount, thread.updateFailedCount);
				}
				
				case 6: {
					SpecificationImporter importer = new SpecificationImporter(file, starting_row, total_rows, db_conflict, (String) session.getAttribute("user_id"), (Vector) session.getAttribute("team_ids"), (CLocalization) session.getAttribute("localization"), session.getAttribute("timetag_id") + "");
					importer.importSpecifications();
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "returning " + JsonApiHelper.importSummaryResponse(importer.insertedCount, importer.failedCount, importer.updatedCount, importer.versionLogFailures));
					file_factory.deleteFile(file.getAbsolutePath());
					return JsonApiHelper.importSummaryResponse(importer.insertedCount, importer.failedCount, importer.updatedCount, importer.versionLogFailures);
				}
				
				case 7: {
					TestImportThread importer = new TestImportThread(file, starting_row, total_rows, db_conflict, (String) session.getAttribute("user_id"), (Vector) session.getAttribute("team_ids"), (CLocalization) session.getAttribute("localization"), session.getAttribute("timetag_id") + "");
					importer.importSheet();
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "returning " + JsonApiHelper.importSummaryResponse(importer.createdCount, importer.errorCount, importer.completedCount, importer.failedUpdateCount));
					file_factory.deleteFile(file.getAbsolutePath());
					return JsonApiHelper.importSummaryResponse(importer.createdCount, importer.errorCount, importer.completedCount, importer.failedUpdateCount);
				}
				
				case 8: {
					DefectImportJob importer = new DefectImportJob(file, starting_row, total_rows, db_conflict, (String) session.getAttribute("user_id"), (Vector) session.getAttribute("team_ids"), (CLocalization) session.getAttribute("localization"), session.getAttribute("timetag_id") + "");
					importer.runImport();
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "returning " + JsonApiHelper.importSummaryResponse(importer.insertedCount, importer.failedCount, importer.linkedCount, importer.skippedCount));
					file_factory.deleteFile(file.getAbsolutePath());
					return JsonApiHelper.importSummaryResponse(importer.insertedCount, importer.failedCount, importer.linkedCount, importer.skippedCount);
				}
				
				case 9: {
					RequirementImporter importer = new RequirementImporter(file, starting_row, total_rows, db_conflict, (String) session.getAttribute("user_id"), (Vector) session.getAttribute("team_ids"), (CLocalization) session.getAttribute("localization"), session.getAttribute("timetag_id") + "");
					importer.runImport();
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "returning " + JsonApiHelper.importSummaryResponse(importer.insertCount, importer.errorCount, importer.versionCount, importer.updateFailures));
					file_factory.deleteFile(file.getAbsolutePath());
					return JsonApiHelper.importSummaryResponse(importer.insertCount, importer.errorCount, importer.versionCount, importer.updateFailures);
				}

				case 10: {
					ExcelImportThread2 importer = new ExcelImportThread2(file, starting_row, total_rows, db_conflict, (String) session.getAttribute("user_id"), (Vector) session.getAttribute("team_ids"), (CLocalization) session.getAttribute("localization"), session.getAttribute("timetag_id") + "");
					importer.importRows();
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "returning " + JsonApiHelper.importSummaryResponse(importer.linkedCount, importer.failedLinks, importer.importedCount, importer.skippedCount));
					file_factory.deleteFile(file.getAbsolutePath());
					return JsonApiHelper.importSummaryResponse(importer.linkedCount, importer.failedLinks, importer.importedCount, importer.skippedCount);
				}
				
				case 20: {
					ExcelImportTask importer = new ExcelImportTask(file, starting_row, total_rows, db_conflict, (String) session.getAttribute("user_id"), (Vector) session.getAttribute("team_ids"), (CLocalization) session.getAttribute("localization"), session.getAttribute("timetag_id") + "");
					importer.importRows();
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "returning " + JsonApiHelper.importSummaryResponse(importer.linksCreated, importer.linksFailed, importer.unusedCount, importer.reserved));
					file_factory.deleteFile(file.getAbsolutePath());
					return JsonApiHelper.importSummaryResponse(importer.linksCreated, importer.linksFailed, importer.unusedCount, importer.reserved);
				}
				
				case 21: {
					SheetImporter importer = new SheetImporter(file, starting_row, total_rows, db_conflict, (String) session.getAttribute("user_id"), (Vector) session.getAttribute("team_ids"), (CLocalization) session.getAttribute("localization"), session.getAttribute("timetag_id") + "");
					importer.importRows();
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "returning " + JsonApiHelper.importSummaryResponse(importer.linksCreated, importer.linkFailures, importer.rowsSkipped, importer.sheetsSeen));
					file_factory.deleteFile(file.getAbsolutePath());
					return JsonApiHelper.importSummaryResponse(importer.linksCreated, importer.linkFailures, importer.rowsSkipped, importer.sheetsSeen);
				}
				
				case 22: {
					UserImporter importer = new UserImporter(file, starting_row, total_rows, db_conflict, (String) session.getAttribute("user_id"), (Vector) session.getAttribute("team_ids"), (CLocalization) session.getAttribute("localization"), session.getAttribute("timetag_id") + "");
					importer.importRows();
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "returning " + JsonApiHelper.importSummaryResponse(importer.createdFolderCount, importer.errorCount, importer.createdUserCount, importer.failedCount));
					file_factory.deleteFile(file.getAbsolutePath());
					return JsonApiHelper.importSummaryResponse(importer.createdFolderCount, importer.errorCount, importer.createdUserCount, importer.failedCount);
				}
				
				case 23: {
					SpreadsheetImporter2 importer = new SpreadsheetImporter2(file, starting_row, total_rows, db_conflict, (String) session.getAttribute("user_id"), (Vector) session.getAttribute("team_ids"), (CLocalization) session.getAttribute("localization"), session.getAttribute("timetag_id") + "");
					importer.importRows();
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "returning " + JsonApiHelper.importSummaryResponse(importer.linksCreated, importer.linksFailed, importer.skippedCount, importer.errorCount));
					file_factory.deleteFile(file.getAbsolutePath());
					return JsonApiHelper.importSummaryResponse(importer.linksCreated, importer.linksFailed, importer.skippedCount, importer.errorCount);
				}
				
				case 24: {
					SpreadsheetImporter importer = new SpreadsheetImporter(file, starting_row, total_rows, db_conflict, (String) session.getAttribute("user_id"), (Vector) session.getAttribute("team_ids"), (CLocalization) session.getAttribute("localization"), session.getAttribute("timetag_id") + "");
					importer.importSheet();
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "returning " + JsonApiHelper.importSummaryResponse(importer.successCount, importer.failureCount, importer.skippedCount, importer.warningCount));
					file_factory.deleteFile(file.getAbsolutePath());
					return JsonApiHelper.importSummaryResponse(importer.successCount, importer.failureCount, importer.skippedCount, importer.warningCount);
				}
				
				case 25: {
					SpreadsheetImportThread importer = new SpreadsheetImportThread(file, starting_row, total_rows, db_conflict, (String) session.getAttribute("user_id"), (Vector) session.getAttribute("team_ids"), (CLocalization) session.getAttribute("localization"), session.getAttribute("timetag_id") + "");
					importer.importFromSpreadsheet();
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "returning " + JsonApiHelper.importSummaryResponse(importer.insertedCount, importer.failureCount, importer.versionCount, importer.versionFailureCount));
					file_factory.deleteFile(file.getAbsolutePath());
					return JsonApiHelper.importSummaryResponse(importer.insertedCount, importer.failureCount, importer.versionCount, importer.versionFailureCount);
				}
				
				default: {
					return JsonApiHelper.errorResponse("Wrong import type: " + project_option);
				}
			}
		}
		
		// XML Documents
		else if (input_format == 2) {
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "starting import from XML...");
			
			//	parsing the uploaded XML file
			Document doc = CXmlDocumentFactory.createXMLDoc(CXmlDocumentFactory.removeBOMIfAnyFromXmlContent(CFileUtils.FileToString(file, "UTF-8")));
			Node project_root_node = null;
			
			switch (project_option) {
				case 2: {
					project_root_node = CXmlDocumentFactory.getNodeFromXPath(doc, "requirements");
					RequirementImporter2 importer = new RequirementImporter2(project_root_node, db_conflict, false, (String) session.getAttribute("user_id"), (Vector) session.getAttribute("team_ids"), (CLocalization) session.getAttribute("localization"), session.getAttribute("timetag_id") + "");
					importer.runImport();
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "returning " + JsonApiHelper.importSummaryResponse(importer.insertedCount, importer.errorCount, importer.contentUpdatedCount, importer.syncErrorCount));
					file_factory.deleteFile(file.getAbsolutePath());
					return JsonApiHelper.importSummaryResponse(importer.insertedCount, importer.errorCount, importer.contentUpdatedCount, importer.syncErrorCount);
				}
				
				case 3: {
					project_root_node = CXmlDocumentFactory.getNodeFromXPath(doc, "specifications");
					SpecificationImportThread importer = new SpecificationImportThread(project_root_node, db_conflict, false, (String) session.getAttribute("user_id"), (Vector) session.getAttribute("team_ids"), (CLocalization) session.getAttribute("localization"), session.getAttribute("timetag_id") + "");
					importer.importAll();
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "returning " + JsonApiHelper.importSummaryResponse(importer.successCount, importer.errorCount, importer.insertedContentCount, importer.failedSyncCount));
					file_factory.deleteFile(file.getAbsolutePath());
					return JsonApiHelper.importSummaryResponse(importer.successCount, importer.errorCount, importer.insertedContentCount, importer.failedSyncCount);
				}
				
				case 4: {
					project_root_node = CXmlDocumentFactory.getNodeFromXPath(doc, "testplans");
					TestImporter importer = new TestImporter(project_root_node, db_conflict, false, (String) session.getAttribute("user_id"), (Vector) session.getAttribute("team_ids"), (CLocalization) session.getAttribute("localization"), session.getAttribute("timetag_id") + "");
					importer.importAll();
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "returning " + JsonApiHelper.importSummaryResponse(importer.successCount, importer.errorCount, importer.contentCount, importer.syncErrorCount));
					file_factory.deleteFile(file.getAbsolutePath());
					return JsonApiHelper.importSummaryResponse(importer.successCount, importer.errorCount, importer.contentCount, importer.syncErrorCount);
				}
				
				default: {
					return JsonApiHelper.errorResponse("Wrong import type: " + project_option);
				}
			}
		}
		
		else {
			return JsonApiHelper.errorResponse("Wrong import format: " + input_format);
		}
	}
	
	/**
	 * Returns true only when file's canonical path lies strictly below folder's canonical path.
	 * Comparing canonical forms resolves ".." segments and symbolic links, so a name like "../x"
	 * that escapes the folder is rejected. The separator is appended before the prefix test so
	 * that "/tmp" does not also accept "/tmpfoo/x". Any IOException while resolving counts as
	 * outside.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath();
			String path = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	 
	public  String importPackageFromUrl(HttpSession session, HttpServletRequest request, 
			String uploadUrl, short importType, short excelVersion, short conflictResolution_ID){
		URL finalUrl = null;
		try {
			finalUrl = new URL(uploadUrl);
		} catch (MalformedURLException e) {
			CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[thread utils  ]  ","invalid URL ");
			return JsonApiHelper.errorResponse("invalid URL!");
		}
		String fullname = CFileUtils.getFilenameOutOfAPath(uploadUrl, '/');

		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ","uploading package file name="+fullname+" type="+importType+" format="+excelVersion+" conflictResolution="+conflictResolution_ID+"...");
		String tempPath = System.getProperty("java.io.tmpdir");
		String destinationPath = tempPath+"/"+fullname;
		File destinationFile = new File(destinationPath);
		if (!isInsideFolder(new File(tempPath), destinationFile)){
			CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[thread utils  ]  ","invalid file name ");
			return JsonApiHelper.errorResponse("invalid file name!");
		}
		try {
			if (destinationFile.createNewFile()){
				System.out.println("destination file created");
			}else{
				System.out.println("destination file already exists");	
			}
			} catch (IOException e) { 
				return  (JsonApiHelper.errorResponse("Couldn't create destination file"));
			}
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ","destination file: "+destinationFile.getAbsolutePath());
		if (! CFileUtils.downloadFile(finalUrl, destinationFile)){
			CFileUtils.deleteFile(destinationFile);
			return  (JsonApiHelper.errorResponse("Couldn't download the excel file"));			
		}else{
			CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ","destination file upload OK");
		}
		String sFileEncoding="";
		if (excelVersion== 1){
			CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ","starting import from Excel...");
			int numberOfRows = ImportTaskUtils.countUsefulRows(destinationFile, 0);
			switch (importType){
			case 2:
				RequirementImporter request_thread = 
					new RequirementImporter(destinationFile, 0, numberOfRows, conflictResolution_ID,
						(String)session.getAttribute("user_id"), (Vector)session.getAttribute("team_ids"),
						(CLocalization)session.getAttribute("localization"),"" + session.getAttribute("timetag_id"));
				request_thread.runImport();
				CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ","returning "+
					JsonApiHelper.importSummaryResponse(request_thread.insertCount , request_thread.errorCount, 
						request_thread.versionCount, request_thread.updateFailures));
				CFileUtils.deleteFile(destinationFile);
				return (JsonApiHelper.importSummaryResponse(
						request_thread.insertCount , request_thread.errorCount, 
						request_thread.versionCount, request_thread.updateFailures));

			case 3:
				SpecificationImporter specification_thread = 
					new SpecificationImporter(destinationFile, 0, numberOfRows, conflictResolution_ID,
							(String)session.getAttribute("user_id"), (Vector)session.getAttribute("team_ids"),
							(CLocalization)session.getAttribute("localization"),"" + session.getAttribute("timetag_id"));
				specification_thread.importSpecifications();
				CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ","returning "+
						JsonApiHelper.importSummaryResponse(
								specification_thread.insertedCount, specification_thread.failedCount, 
								specification_thread.updatedCount, specification_thread.versionLogFailures));
				CFileUtils.deleteFile(destinationFile);
				return JsonApiHelper.importSummaryResponse(
						specification_thread.insertedCount, specification_thread.failedCount, 
						specification_thread.updatedCount, specification_thread.versionLogFailures);
			case 4:
				TestImportThread importTest = 
					new TestImportThread(destinationFile,0, numberOfRows, conflictResolution_ID,
						(String)session.getAttribute("user_id"), (Vector)session.getAttribute("team_ids"),
						(CLocalization)session.getAttribute("localization"),"" + session.getAttribute("timetag_id"));
				importTest.importSheet();
				CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ","returning "+
					JsonApiHelper.importSummaryResponse(importTest.createdCount, importTest.errorCount,
						importTest.completedCount, importTest.failedUpdateCount));
				CFileUtils.deleteFile(destinationFile);
				return JsonApiHelper.importSummaryResponse(importTest.createdCount, importTest.errorCount,
						importTest.completedCount, importTest.failedUpdateCount);

			case 8:
					TermImportThread2 importDefinition = 
						new TermImportThread2(destinationFile, 0, numberOfRows, conflictResolution_ID,
							(String)session.getAttribute("user_id"), (Vector)session.getAttribute("team_ids"),
							(CLocalization)session.getAttribute("localization"),"" + session.getAttribute("timetag_id"));
					importDefinition.importRows();
					CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ","returning "+
						JsonApiHelper.importSummaryResponse(
								importDefinition.insertedCount, importDefinition.failedCount, 
								importDefinition.updatedCount, importDefinition.skippedCount));
					CFileUtils.deleteFile(destinationFile);
					return JsonApiHelper.importSummaryResponse(
							importDefinition.insertedCount, importDefinition.failedCount, 
							importDefinition.updatedCount, importDefinition.skippedCount);
			case 21: 
				TermImportThread term_linker_thread = 
					new TermImportThread(destinationFile, 0, numberOfRows, conflictResolution_ID,
						(String)session.getAttribute("user_id"), (Vector)session.getAttribute("team_ids"),
						(CLocalization)session.getAttribute("localization"),"" + session.getAttribute("timetag_id"));
				term_linker_thread.runImport();
				CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ","returning "+
					JsonApiHelper.importSummaryResponse(
							term_linker_thread.linksCreated , term_linker_thread.linksFailed, 
							term_linker_thread.updatedCount, term_linker_thread.errorCount));
				CFileUtils.deleteFile(destinationFile);
				return JsonApiHelper.importSummaryResponse(
						term_linker_thread.linksCreated , term_linker_thread.linksFailed, 
						term_linker_thread.updatedCount, term_linker_thread.errorCount);
			case 22: 
				ExcelImportThread2 excel_linker_thread = 
					new ExcelImportThread2(destinationFile, 0, numberOfRows, conflictResolution_ID,
					(String)session.getAttribute("user_id"), (Vector)session.getAttribute("team_ids"),
					(CLocalization)session.getAttribute("localization"),"" + session.getAttribute("timetag_id"));
				excel_linker_thread.importRows();
				CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ","returning "+
						JsonApiHelper.importSummaryResponse(
								excel_linker_thread.linkedCount, excel_linker_thread.failedLinks, 
								excel_linker_thread.importedCount, excel_linker_thread.skippedCount));
				CFileUtils.deleteFile(destinationFile);
				return JsonApiHelper.importSummaryResponse(
						excel_linker_thread.linkedCount, excel_linker_thread.failedLinks, 
						excel_linker_thread.importedCount, excel_linker_thread.skippedCount);
			case 23: 
				SpreadsheetImporter2 sheet_linker_thread = 
				new SpreadsheetImporter2(destinationFile, 0, numberOfRows, conflictResolution_ID,
					(String)session.getAttribute("user_id"), (Vector)session.getAttribute("team_ids"),
					(CLocalization)session.getAttribute("localization"),"" + session.getAttribute("timetag_id"));
				sheet_linker_thread.importRows();
				CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ","returning "+
						JsonApiHelper.importSummaryResponse(
								sheet_linker_thread.linksCreated, sheet_linker_thread.linksFailed, 
								sheet_linker_thread.skippedCount,sheet_linker_thread.errorCount));
				CFileUtils.deleteFile(destinationFile);
				return JsonApiHelper.importSummaryResponse(
						sheet_linker_thread.linksCreated, sheet_linker_thread.linksFailed, 
						sheet_linker_thread.skippedCount,sheet_linker_thread.errorCount);
			case 24: 
				ImportThread8 spec_linker_thread8 = 
				new ImportThread8(destinationFile, 0, numberOfRows, conflictResolution_ID,
					(String)session.getAttribute("user_id"), (Vector)session.getAttribute("team_ids"),
					(CLocalization)session.getAttribute("localization"),"" + session.getAttribute("timetag_id"));
				spec_linker_thread8.runImport();
				CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ","returning "+
					JsonApiHelper.importSummaryResponse(
							spec_linker_thread8.linksCreated, spec_linker_thread8.linkFailures, 
							spec_linker_thread8.importedRows,spec_linker_thread8.errorCount));
				CFileUtils.deleteFile(destinationFile);
				return JsonApiHelper.importSummaryResponse(
						spec_linker_thread8.linksCreated, spec_linker_thread8.linkFailures, 
						spec_linker_thread8.importedRows,spec_linker_thread8.errorCount);
			case 25: 
				SheetImporter sheet_linker_thread8 = 
				new SheetImporter(destinationFile, 0, numberOfRows, conflictResolution_ID,
					(String)session.getAttribute("user_id"), (Vector)session.getAttribute("team_ids"),
					(CLocalization)session.getAttribute("localization"),"" + session.getAttribute("timetag_id"));
				sheet_linker_thread8.importRows();
				CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ","returning "+
					JsonApiHelper.importSummaryResponse(
							sheet_linker_thread8.linksCreated, sheet_linker_thread8.linkFailures, 
							sheet_linker_thread8.rowsSkipped,sheet_linker_thread8.sheetsSeen));
				CFileUtils.deleteFile(destinationFile);
				return JsonApiHelper.importSummaryResponse(
						sheet_linker_thread8.linksCreated, sheet_linker_thread8.linkFailures, 
						sheet_linker_thread8.rowsSkipped,sheet_linker_thread8.sheetsSeen);
			default:
				return (JsonApiHelper.errorResponse("Wrong import type: "+ importType));
			}         
		}else{
			return (JsonApiHelper.errorResponse("Wrong import format: "+ excelVersion ));
		}
	}
	
	 
	public  String importUploadedData(HttpSession session, HttpServletRequest request, 
			int type, String fileName, int size, short importFormat) {
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ","uploading data file name="+fileName+" size="+size+" format="+importFormat+"...");
		String tempPath = System.getProperty("java.io.tmpdir");
		String destinationPath = tempPath+"/"+fileName;
		File destinationFile = new File(destinationPath);
		if (!isInsideFolder(new File(tempPath), destinationFile)){
			CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[thread utils  ]  ","invalid file name ");
			return (JsonApiHelper.errorResponse("invalid file name!"));
		}
		try {
			if (destinationFile.createNewFile()){
				System.out.println("destination file created");
			}else{
				System.out.println("destination file already exists");	
			}
		} catch (IOException e) { 
			
			return (JsonApiHelper.errorResponse("Couldn't create destination file"));
		}
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ","destination file: "+destinationFile.getAbsolutePath());
		CLocalFileFactory localFactory = new CLocalFileFactory(tempPath);
		int result = 0;
		result = localFactory.uploadFile_API(request, fileName); 
		if (result != 1){
			localFactory.deleteFile(destinationFile.getAbsolutePath());
			return (JsonApiHelper.errorResponse("Couldn't upload the excel file"));
		}else{
			CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ","destination file upload OK");
		}
		if (importFormat == 1){
			CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ","starting import from Excel...");
			int numberOfRows = ImportTaskUtils.countUsefulRows(destinationFile, 0);	
			String userNodeId = ""+AgentResolver.resolveSessionAgent(session);
			System.out.println( "- - - - instanciating CThreadImporting_XLS_Results_API...");
			ThreadedXlsImportTask thread = 
				new ThreadedXlsImportTask(type, destinationFile, 0, numberOfRows,
						(String)session.getAttribute("user_id"), userNodeId,
						(CLocalization)session.getAttribute("localization"),"" + session.getAttribute("timetag_id"));
			System.out.println( "- - - - parsing...");
			thread.importRows();
			CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ","returning "+
				JsonApiHelper.importSummaryResponse(
						thread.importedTestcases, thread.failedRows, 0,0));
			localFactory.deleteFile(destinationFile.getAbsolutePath());
			return (JsonApiHelper.importSummaryResponse(thread.importedTestcases, thread.failedRows, 0, 0));
		}else{
			return (JsonApiHelper.errorResponse("Wrong import format: "+ importFormat));
		} 
	}
	
	
	public  int createAttachment(
		HttpSession session, HttpServletRequest request, String table_name, String id_name, String id, String attachment_name, 
		int maxLen, boolean is_hidden){
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ","uploading "+table_name+" "+id+" attachment "+attachment_name+"...");

		int attachment_id = -1;
		int temp_id = -1;
		String query = null;
		Calendar sys_date = CCalendarUtils.getTimezonedInstance();
		// storage 2 keeps the attachment content on the SMB share, 3 in the local file system, any other storage keeps it in the database
		switch (AppContext.attachmentsStorageType){
		case 2:
		case 3:
			if ((AppContext.attachmentsStorageType == 2) ? AppContext.smbFactory != null : AppContext.localFileFactory != null){
				CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ","creating attachment in the " + ((AppContext.attachmentsStorageType == 2) ? "SMB" : "local") + " file system...");
				query = CSqlUtils.computeStatement("INSERT INTO #table_name# (#id_name#, attachment_name, locked_by, hidden) VALUES (#id#, #attachment_name#, #locked_by#, #hidden#)", 
						new String[][]{
						{"#table_name#", table_name+"_attach"},
						{"#id_name#", id_name},
						{"#id#", id},
						{"#attachment_name#", "'"+SqlQueryBuilder.escapeSqlValue(attachment_name)+"'"},
						{"#locked_by#", "NULL"},
						{"#hidden#",((is_hidden)?"1":"0")}
				});
				attachment_id = executeInsert((short)1, query, "attachment_id");
				if (attachment_id<=0){
					return -1;
				}else{
					String file_name = NodeInfo2.prefixForTable(table_name)+attachment_id+"_"+attachment_name+"_r1";
					int smb_result = (AppContext.attachmentsStorageType == 2) ? AppContext.smbFactory.uploadFile_API(request, file_name) : AppContext.localFileFactory.uploadFile_API(request, file_name);
					if (smb_result == 1){
						String author_id = ""+session.getAttribute("user_id");
						query = CSqlUtils.computeStatement("INSERT INTO #table_name# (attachment_id, attachment_data, date_submitted, size_data, author_id, revision, storage) VALUES (#attachment_id#, '', #date_submitted#, #size_data#, #author_id#, #revision#, #storage#)", new String[][]{
								{"#table_name#", table_name+"_attach_data"},
								{"#attachment_id#", ""+attachment_id},
								{"#date_submitted#", CSqlUtils.dateTime(CCalendarUtils.calendarToString(sys_date), AppContext.activeTabIndex)},
								{"#size_data#", ""+maxLen},
								{"#author_id#", author_id},
								{"#revision#", "1"},
								{"#storage#",AppContext.attachmentsStorageType+""},
						});
						if (executeInsert((short)1, query, "attachment_id")<=0){
							return -1;
						}
					}else{
						Vector ids = new Vector();
						int to_remove = attachment_id;
						ids.add(Integer.valueOf(to_remove));
						ServiceLocator.getDeleter().deleteAttachments(ids, table_name);
						CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[thread utils  ]  ","attachment not uploaded because of some networking issue!");
						return -1;
					}
				}
			}else{
				CTraceUtils.trace((short)2, AppContext.traceLevel, true, "[thread utils  ]  ","Null samba factory!");
			}
		break;
		default:
				query = CSqlUtils.computeStatement(
					"INSERT INTO #table_name# (#id_name#, attachment_name, locked_by, hidden) VALUES (#id#, #attachment_name#, #locked_by#, #hidden#)", 
					new String[][]{
					{"#table_name#", table_name+"_attach"},
					{"#id_name#", id_name},
					{"#id#", id},
					{"#attachment_name#", "'"+SqlQueryBuilder.escapeSqlValue(attachment_name)+"'"},
					{"#locked_by#", "NULL"},
					{"#hidden#",((is_hidden)?"1":"0")}
				});
				attachment_id = executeInsert((short)1, query, "attachment_id");
				if (attachment_id<=0){
					return -1;
				}else{
					int data_result = -1;
					String itemString = ""+session.getAttribute("user_id");
					CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ","creating attachment "+attachment_id+" in the database...");
					Connection conn = null;
					PreparedStatement query_st = null;
						try {
							query = CSqlUtils.computeStatement("INSERT INTO #table_name# (attachment_id, attachment_data, date_submitted, size_data, author_id, revision, storage) VALUES (#attachment_id#, ?, #date_submitted#, #size_data#, #author_id#, #revision#, #storage#)", 
									new String[][]{
									{"#table_name#", table_name+"_attach_data"},
									{"#attachment_id#", ""+attachment_id},
									{"#date_submitted#", CSqlUtils.dateTime(CCalendarUtils.calendarToString(sys_date), AppContext.activeTabIndex)},
									{"#size_data#", ""+maxLen},
									{"#author_id#", itemString},
									{"#revision#", "1"},
									{"#storage#",AppContext.attachmentsStorageType+""},
							});
							conn = AppContext.connectionFactory.getConnection();
							query_st = conn.prepareStatement(query);
							data_result = uploadAttachmentFromRequest(query_st, request, maxLen);
							System.out.println( "- - - - d1");
								if (data_result < 0) {
									AppContext.connectionFactory.freeConnection(conn);
									return -1;
								}
						}catch (Exception e) {
							DatabaseSetup.setStudioVisible(false);
							CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[thread utils  ]  ","Exception: "+e.getMessage());
							AppContext.connectionFactory.freeConnection(conn);
							return -1;
						}
						AppContext.connectionFactory.freeConnection(conn);
				}
		}
		int audit_result = ServiceLocator.getInserter()
		      .tagAttachment(table_name, ""+attachment_id, "1", "10");
		if (audit_result < 0){
			return audit_result;
		}
		return attachment_id;
	}
	
	// used when uploading a file from a servlet request
	public int uploadAttachmentFromRequest(PreparedStatement preparedStatement, HttpServletRequest request, int file_size) {
		System.out.println("- - - - e1");
		InputStream is = null;
		int result = -1;
		
		try {
			CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "executing prepared statement for uploading attachment...");
			
			Part filePart = request.getPart("file");
			if (filePart != null) {
				String contentDispositionHeader = filePart.getHeader("content-disposition");
				try {
					String attachman_name = contentDispositionHeader.substring(contentDispositionHeader.indexOf("filename=\"")).split("\"")[1];
					CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", "- attachment name           : " + attachman_name);
				} catch (Exception e_) {
				}
				
				CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", "- attachment size (passed)  : " + file_size);
				CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", "- attachment size (measured): " + filePart.getSize());
				CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", "- attachment type           : " + filePart.getContentType());
			}
			
			CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "getting part's stream...");
			is = filePart.getInputStream(); // input stream of the upload file
			
			CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "setting stream's as binary...");
			preparedStatement.setBinaryStream(1, is, filePart.getSize()); // offer uploaded content as parameter binary type
			
			CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "executing prepared statement...");
			result = preparedStatement.executeUpdate(); // int result = 1 -> success; result = -1 -> error
			if (is != null) {
				try {
					is.close();
				} catch (IOException ioe) {
					result = -1;
					CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + ioe.getMessage());
				}
			}
			if (preparedStatement != null) {
				try	 {
					preparedStatement.close();
				} catch (SQLException se) {
					result = -1;
					CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + se.getMessage());
				}
			}
		} catch (SQLException se) {
			result = -1;
			CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException !!!");
			CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[thread utils  ]  ", "> CreateEngine: executeSQLPreparedStatement_API(PreparedStatement preparedStatement, HttpServletRequest request, int size)");
			
			if (   (se.getMessage().indexOf("socket write error") >= 0)
				|| (se.getMessage().indexOf("Connection reset by peer") >= 0)) {
				CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[thread utils  ]  ", "attachment not uploaded because it exceeds the limit set by the database server configuration > [check the database server]");
			} else {
				if (se instanceof SQLIntegrityConstraintViolationException) {
					CTraceUtils.trace((short)1,AppSettings.traceLevel, true, "[thread utils  ]  ", "the item being edited very likely does not exist anymore");
					// inform the user that the item does not (or no longer) exists
					CUtils.showErrorMessage(AppSettings.rootFrame
						, AppContext.localization.getTerm("warning.title.missing_object")
						, AppContext.localization.getTerm("warning.content.object_does_not_exist")
						, 2);
				} else {
					se.printStackTrace();
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
		} catch (Exception e) {
			CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ioe) {
					result = -1;
					CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + ioe.getMessage());
				}
			}
			if (preparedStatement != null) {
				try	 {
					preparedStatement.close();
				} catch (SQLException se) {
					result = -1;
					CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + se.getMessage());
				}
			}
		}
		return result;
	}
	
	public int uploadAttachmentFile(PreparedStatement preparedStatement, File file) {
		DatabaseSetup.setStudioVisible(true);
		
		FileInputStream fis = null;
		int result = -1;
		
		try {
			CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[thread utils  ]  ", "executing prepared statement for uploading attachment...");
			CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", "- attachment name: " + file.getName());
			CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", "- attachment size: " + file.length());
			
			fis = new FileInputStream(file); // input stream for the upload file
			CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", "setting stream's as binary...");
			CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", "- attachment size: " + fis.available());
			// set stream to parameter binary type
			preparedStatement.setBinaryStream(1, fis, fis.available()); // offer uploaded content as parameter binary type
			
			CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", "executing prepared statement...");
			result = preparedStatement.executeUpdate(); // int result = 1 -> success; result = -1 -> error
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ioe) {
					result = -1;
					CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + ioe.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
			if (preparedStatement != null) {
				try	 {
					preparedStatement.close();
				} catch (SQLException se) {
					result = -1;
					CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + se.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
		} catch (SQLException se) {
			result = -1;
			CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException !!!");
			CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[thread utils  ]  ", "> CreateEngine: executeSQLPreparedStatement(PreparedStatement preparedStatement, File file)");
			
			if (   (se.getMessage().indexOf("socket write error") >= 0)
					|| (se.getMessage().indexOf("Connection reset by peer") >= 0)) {
				ErrorHandler2.showSqlFileSizeError();
				CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[thread utils  ]  ", "file not uploaded because it exceeds the limit set by the database server configuration: " + file.length() + " > [check the database server]");
			} else {
				if (se instanceof SQLIntegrityConstraintViolationException) {
					CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[thread utils  ]  ", "the item being edited very likely does not exist anymore");
					// inform the user that the item does not (or no longer) exists
					CUtils.showErrorMessage(AppSettings.rootFrame
						, AppContext.localization.getTerm("warning.title.missing_object")
						, AppContext.localization.getTerm("warning.content.object_does_not_exist")
						, 2);
				} else {
					se.printStackTrace();
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
		} catch (Exception e) {
			CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
			e.printStackTrace();
			ErrorHandler2.promptRestartOnSqlError();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ioe) {
					result = -1;
					CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + ioe.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
			if (preparedStatement != null) {
				try	 {
					preparedStatement.close();
				} catch (SQLException se) {
					result = -1;
					CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + se.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
		}
		
		DatabaseSetup.setStudioVisible(false);
		
		return result;
	}
	
	public int uploadTwoAttachmentFiles(PreparedStatement preparedStatement, File text_token, File blob_token) {
		DatabaseSetup.setStudioVisible(true);
		
		FileInputStream fis1 = null;
		FileInputStream fis2 = null;
		int result = -1;
		
		try {
			CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[sql query eng ]  ", "executing prepared statement for uploading attachment...");
			fis1 = new FileInputStream(text_token);
			preparedStatement.setBinaryStream(1, fis1, fis1.available()); // offer uploaded content as parameter binary type
			fis2 = new FileInputStream(blob_token);
			preparedStatement.setBinaryStream(2, fis2, fis2.available()); // offer uploaded content as parameter binary type
			
			result = preparedStatement.executeUpdate(); // int result = 1 -> success; result = -1 -> error
			if (fis1 != null) {
				try {
					fis1.close();
				} catch (IOException ioe) {
					result = -1;
					CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + ioe.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
			if (fis2 != null) {
				try {
					fis2.close();
				} catch (IOException ioe) {
					result = -1;
					CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + ioe.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
			if (preparedStatement != null) {
				try {
					preparedStatement.close();
				} catch (SQLException se) {
					result = -1;
					CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + se.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
		} catch (SQLException se) {
			result = -1;
			CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException !!!");
			CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[thread utils  ]  ", "> CreateEngine: executeSQLPreparedStatement2(PreparedStatement preparedStatement, File file1, File file2)");
			
			if (   (se.getMessage().indexOf("socket write error") >= 0)
					|| (se.getMessage().indexOf("Connection reset by peer") >= 0)) {
				ErrorHandler2.showSqlFileSizeError();
				CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[thread utils  ]  ", "file not uploaded because it exceeds the limit set by the database server configuration: " + text_token.length() + "/" + blob_token.length() + " > [check the database server]");
			} else {
				if (se instanceof SQLIntegrityConstraintViolationException) {
					CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[thread utils  ]  ", "the item being edited very likely does not exist anymore");
					// inform the user that the item does not (or no longer) exists
					CUtils.showErrorMessage(AppSettings.rootFrame
						, AppContext.localization.getTerm("warning.title.missing_object")
						, AppContext.localization.getTerm("warning.content.object_does_not_exist")
						, 2);
				} else {
					se.printStackTrace();
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
		} catch (Exception e) {
			CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
			e.printStackTrace();
			ErrorHandler2.promptRestartOnSqlError();
		} finally {
			if (fis1 != null) {
				try {
					fis1.close();
				} catch (IOException ioe) {
					result = -1;
					CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + ioe.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
			if (fis2 != null) {
				try {
					fis2.close();
				} catch (IOException ioe) {
					result = -1;
					CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + ioe.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
			if (preparedStatement != null) {
				try {
					preparedStatement.close();
				} catch (SQLException se) {
					result = -1;
					CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + se.getMessage());
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
		}
		
		DatabaseSetup.setStudioVisible(false);
		
		return result;
	}
	
	/**
	 * 
	 * @param version							[Short]		| version
	 * @param type								[String]	| type
	 * @param id								[String]	| id
	 * @param date_submitted					[String]	| date_submitted
	 * @param user_id							[String]	| user_id
	 * @param user_name							[String]	| user_name
	 * @param title_name						[String]	| title_name
	 * @param text_token						[String]	| text_token
	 * @param blob_token_theOptionalFile		[File]		| blob_token
	 * @param consent_name						[String]	| consent_name
	 * @param usergroup_names					[String]	| usergroup_names
	 * @param details							[String]	| details
	 * @param revision							[String]	| revision
	 * @param digest							[String]	| digest
	 * @param blob_token_theTempFileToSign		[File]		| encrypted
	 * @return the update count, or -1 on error
	 */
	public int createSignature(short version, String type, String id, String date_submitted, String user_id, String user_name, String title_name, String text_token, File blob_token_theOptionalFile, String consent_name, String usergroup_names, String details, String revision, String digest, File blob_token_theTempFileToSign) {
		int result = -1;
		
		CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[thread utils  ]  ",
				"creating signature on " + NodeInfo2.uniqueIdFor(Short.parseShort(type), Integer.parseInt(id)) + " ...");
		Connection sql_connection = null;
		Object sql_statement = null;
		PreparedStatement preparedStatement;
		
		try {
			if (blob_token_theOptionalFile != null) {
				String query2 = CSqlUtils.computeStatement("INSERT INTO table_signature (version, type, id, date_submitted, user_id, user_name, title_name, text_token, blob_token, consent_name, usergroup_names, details, revision, digest, encrypted) VALUES (#version#, #type#, #id#, #date_submitted#, #user_id#, #user_name#, #title_name#, #text_token#, ?, #consent_name#, #usergroup_names#, #details#, #revision#, #digest#, ?)"
					, new String[][]{{"#version#", "" + version},
						{"#type#", type},
						{"#id#", id},
						{"#date_submitted#", CSqlUtils.dateTime(date_submitted, AppContext.activeTabIndex)},
						// text fields are escaped before being quoted
						{"#user_id#", "'" + SqlQueryBuilder.escapeSqlValue(user_id) + "'"},
						{"#user_name#", "'" + SqlQueryBuilder.escapeSqlValue(user_name) + "'"},
						{"#title_name#", "'" + SqlQueryBuilder.escapeSqlValue(title_name) + "'"},
						{"#text_token#", "'" + SqlQueryBuilder.escapeSqlValue(text_token) + "'"},
						{"#consent_name#", "'" + SqlQueryBuilder.escapeSqlValue(consent_name) + "'"},
						{"#usergroup_names#", "'" + SqlQueryBuilder.escapeSqlValue(usergroup_names) + "'"},
						{"#details#", "'" + SqlQueryBuilder.escapeSqlValue(details) + "'"},
						{"#revision#", "'" + SqlQueryBuilder.escapeSqlValue(revision) + "'"},
						{"#digest#", "'" + SqlQueryBuilder.escapeSqlValue(digest) + "'"}
					});
				sql_connection = AppSettings.connectionFactory.getConnection();
				preparedStatement = sql_connection.prepareStatement(query2);
				DatabaseSetup.setStudioVisible(true);
				result = uploadTwoAttachmentFiles(preparedStatement, blob_token_theOptionalFile, blob_token_theTempFileToSign);
				DatabaseSetup.setStudioVisible(false);
			} else {
				String query2 = CSqlUtils.computeStatement("INSERT INTO table_signature (version, type, id, date_submitted, user_id, user_name, title_name, text_token, blob_token, consent_name, usergroup_names, details, revision, digest, encrypted) VALUES (#version#, #type#, #id#, #date_submitted#, #user_id#, #user_name#, #title_name#, #text_token#, '', #consent_name#, #usergroup_names#, #details#, #revision#, #digest#, ?)"
					, new String[][]{{"#version#", "" + version},
						{"#type#", type},
						{"#id#", id},
						{"#date_submitted#", CSqlUtils.dateTime(date_submitted, AppContext.activeTabIndex)},
						// text fields are escaped before being quoted
						{"#user_id#", "'" + SqlQueryBuilder.escapeSqlValue(user_id) + "'"},
						{"#user_name#", "'" + SqlQueryBuilder.escapeSqlValue(user_name) + "'"},
						{"#title_name#", "'" + SqlQueryBuilder.escapeSqlValue(title_name) + "'"},
						{"#text_token#", "'" + SqlQueryBuilder.escapeSqlValue(text_token) + "'"},
						{"#consent_name#", "'" + SqlQueryBuilder.escapeSqlValue(consent_name) + "'"},
						{"#usergroup_names#", "'" + SqlQueryBuilder.escapeSqlValue(usergroup_names) + "'"},
						{"#details#", "'" + SqlQueryBuilder.escapeSqlValue(details) + "'"},
						{"#revision#", "'" + SqlQueryBuilder.escapeSqlValue(revision) + "'"},
						{"#digest#", "'" + SqlQueryBuilder.escapeSqlValue(digest) + "'"}
					});
				sql_connection = AppSettings.connectionFactory.getConnection();
				preparedStatement = sql_connection.prepareStatement(query2);
				DatabaseSetup.setStudioVisible(true);
				result = uploadAttachmentFile(preparedStatement, blob_token_theTempFileToSign);
				DatabaseSetup.setStudioVisible(false);
			}
		} catch (Exception e) {
			DatabaseSetup.setStudioVisible(false);
			CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[thread utils  ]  ", "Exception: " + e.getMessage());
			AppSettings.connectionFactory.freeConnection(sql_connection);
			return -1;
		}
		AppSettings.connectionFactory.freeConnection(sql_connection);
		
		return result;
	}
	
	/**
	 * 
	 * @param version							[Short]		| version
	 * @param type								[String]	| type
	 * @param id								[String]	| id
	 * @param date_submitted					[String]	| date_submitted
	 * @param user_id							[String]	| user_id
	 * @param user_name							[String]	| user_name
	 * @param title_name						[String]	| title_name
	 * @param text_token						[String]	| text_token
	 * @param blob_token_theOptionalFile		[File]		| blob_token
	 * @param consent_name						[String]	| consent_name
	 * @param usergroup_names					[String]	| usergroup_names
	 * @param details							[String]	| details
	 * @param revision							[String]	| revision
	 * @param digest							[String]	| digest
	 * @param blob_token_theTempFileToSign		[File]		| encrypted
	 * @return the update count, or -1 on error
	 */
	public int createSignatureEncoded(short version, String type, String id, String date_submitted, String user_id, String user_name, String title_name, String text_token, File blob_token_theOptionalFile, String consent_name, String usergroup_names, String details, String revision, String digest, File blob_token_theTempFileToSign) {
		int result = -1;
		
		CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[thread utils  ]  ",
				"creating signature on " + NodeInfo2.uniqueIdFor(Short.parseShort(type), Integer.parseInt(id)) + " ...");
		Connection sql_connection = null;
		Object sql_statement = null;
		PreparedStatement preparedStatement;
		
		try {
			if (blob_token_theOptionalFile != null) {
				String query2 = CSqlUtils.computeStatement("INSERT INTO table_signature (version, type, id, date_submitted, user_id, user_name, title_name, text_token, blob_token, consent_name, usergroup_names, details, revision, digest, encrypted) VALUES (#version#, #type#, #id#, #date_submitted#, #user_id#, #user_name#, #title_name#, #text_token#, ?, #consent_name#, #usergroup_names#, #details#, #revision#, #digest#, ?)"
					, new String[][]{{"#version#", "" + version},
						{"#type#", type},
						{"#id#", id},
						{"#date_submitted#", CSqlUtils.dateTime(date_submitted, AppContext.activeTabIndex)},
						// text fields are escaped before being quoted
						{"#user_id#", "'" + SqlQueryBuilder.escapeSqlValue(user_id) + "'"},
						{"#user_name#", "'" + SqlQueryBuilder.escapeSqlValue(user_name) + "'"},
						{"#title_name#", "'" + SqlQueryBuilder.escapeSqlValue(title_name) + "'"},
						{"#text_token#", "'" + SqlQueryBuilder.escapeSqlValue(CConversionUtils.byteArrayToByteArrayString(Base64Codec.toBytes(text_token))) + "'"},
						{"#consent_name#", "'" + SqlQueryBuilder.escapeSqlValue(consent_name) + "'"},
						{"#usergroup_names#", "'" + SqlQueryBuilder.escapeSqlValue(usergroup_names) + "'"},
						{"#details#", "'" + SqlQueryBuilder.escapeSqlValue(details) + "'"},
						{"#revision#", "'" + SqlQueryBuilder.escapeSqlValue(revision) + "'"},
						{"#digest#", "'" + SqlQueryBuilder.escapeSqlValue(digest) + "'"}
					});
				sql_connection = AppSettings.connectionFactory.getConnection();
				preparedStatement = sql_connection.prepareStatement(query2);
				DatabaseSetup.setStudioVisible(true);
				result = uploadTwoAttachmentFiles(preparedStatement, blob_token_theOptionalFile, blob_token_theTempFileToSign);
				DatabaseSetup.setStudioVisible(false);
			} else {
				String query2 = CSqlUtils.computeStatement("INSERT INTO table_signature (version, type, id, date_submitted, user_id, user_name, title_name, text_token, blob_token, consent_name, usergroup_names, details, revision, digest, encrypted) VALUES (#version#, #type#, #id#, #date_submitted#, #user_id#, #user_name#, #title_name#, #text_token#, '', #consent_name#, #usergroup_names#, #details#, #revision#, #digest#, ?)"
					, new String[][]{{"#version#", "" + version},
						{"#type#", type},
						{"#id#", id},
						{"#date_submitted#", CSqlUtils.dateTime(date_submitted, AppContext.activeTabIndex)},
						// text fields are escaped before being quoted
						{"#user_id#", "'" + SqlQueryBuilder.escapeSqlValue(user_id) + "'"},
						{"#user_name#", "'" + SqlQueryBuilder.escapeSqlValue(user_name) + "'"},
						{"#title_name#", "'" + SqlQueryBuilder.escapeSqlValue(title_name) + "'"},
						{"#text_token#", "'" + SqlQueryBuilder.escapeSqlValue(CConversionUtils.byteArrayToByteArrayString(Base64Codec.toBytes(text_token))) + "'"},
						{"#consent_name#", "'" + SqlQueryBuilder.escapeSqlValue(consent_name) + "'"},
						{"#usergroup_names#", "'" + SqlQueryBuilder.escapeSqlValue(usergroup_names) + "'"},
						{"#details#", "'" + SqlQueryBuilder.escapeSqlValue(details) + "'"},
						{"#revision#", "'" + SqlQueryBuilder.escapeSqlValue(revision) + "'"},
						{"#digest#", "'" + SqlQueryBuilder.escapeSqlValue(digest) + "'"}
					});
				sql_connection = AppSettings.connectionFactory.getConnection();
				preparedStatement = sql_connection.prepareStatement(query2);
				DatabaseSetup.setStudioVisible(true);
				result = uploadAttachmentFile(preparedStatement, blob_token_theTempFileToSign);
				DatabaseSetup.setStudioVisible(false);
			}
		} catch (Exception e) {
			DatabaseSetup.setStudioVisible(false);
			CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[thread utils  ]  ", "Exception: " + e.getMessage());
			AppSettings.connectionFactory.freeConnection(sql_connection);
			return -1;
		}
		AppSettings.connectionFactory.freeConnection(sql_connection);
		
		return result;
	}

	/**
	 * Uploads an attachment file to the server
	 * 
	 * Attachments are stored in two tables:
	 * 
	 * 				[table_name]_attach
	 * 						|				
	 * 						| attachment_id ---- attachment_id
	 *  				  data_id
	 * 				[table_name]_attach_data
	 * 
	 * Returns the attachment id, or a negative value on failure
	 */
	public int uploadAttachment(final String table_name, final String id_name, final String id, final File att, boolean hidden) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "uploading " + table_name + " " + id + " attachment " + att + "...");
		
		int ret = -1;
		int attachment_id = -1;
		int data_id = -1;
		
		if (AppSettings.applicationConfigBackup.getAttachmentsStandardAttachmentMaxSize() != 0 && att.length() > AppSettings.applicationConfigBackup.getAttachmentsStandardAttachmentMaxSize()) {
			DatabaseSetup.showErrorDialog(AppSettings.localization.getTerm("error.title.Operation_forbidden"), AppSettings.localization.getTerm("error.content.File_too_big"), AppSettings.localization.getTerm("error.resolution.Select_smaller_file_or_increase_the_limit"));
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "attachment not uploaded because it exceeds the limit set by the server configuration: " + att.length() + " > " + AppSettings.applicationConfigBackup.getAttachmentsStandardAttachmentMaxSize() + " (bytes)");
		} else if (att.exists()) {
			Calendar now = CCalendarUtils.getTimezonedInstance();
			
			switch (AppContext.attachmentsStorageType) {
	    		case 2:
	    		case 3:
	    			if ((AppContext.attachmentsStorageType == 2) ? AppContext.smbFactory != null : AppContext.localFileFactory != null) {
	    				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "creating attachment in the " + ((AppContext.attachmentsStorageType == 2) ? "SMB" : "local") + " file system...");
	    				
	    				String attachment_insert = CSqlUtils.computeStatement(
	    						"INSERT INTO #table_name# (#id_name#, attachment_name, locked_by, hidden) VALUES (#id#, #attachment_name#, #locked_by#, #hidden#)", 
	    						new String[][]
	    						 				{
	    										   {"#table_name#", table_name + "_attach"},
	    										   {"#id_name#", id_name},
	    										   {"#id#", id},
	    										   {"#attachment_name#", "'" + SqlQueryBuilder.escapeSqlValue(att.getName()) + "'"},
	    										   {"#locked_by#", "NULL"},
	    										   {"#hidden#", hidden ? "1" : "0"}
	    						 				}
	    				);
	    				attachment_id = executeInsert((short) 1, attachment_insert, "attachment_id");
	    				
						if (attachment_id > 0) {
							DatabaseSetup.setStudioVisible(true);
							String fileName = NodeInfo2.prefixForTable(table_name) + attachment_id + "_" + att.getName() + "_r" + "1";
							short filesize = (AppSettings.attachmentsStorageType == 2) ? AppSettings.smbFactory.uploadFile(att, fileName) : AppSettings.localFileFactory.uploadFile(att, fileName);
							DatabaseSetup.setStudioVisible(false);
							
							if (filesize == 1) {
	    						String author_id = (AppSettings.currentUserId != null && AppSettings.currentUserId.length() > 0) ? AppSettings.currentUserId : "10";
								
	    						String attachment_data_insert = CSqlUtils.computeStatement(
			    						"INSERT INTO #table_name# (attachment_id, attachment_data, date_submitted, size_data, author_id, revision, storage) VALUES (#attachment_id#, '', #date_submitted#, #size_data#, #author_id#, #revision#, #storage#)", 
			    						new String[][]
		    						 			 				{
													 			  {"#table_name#", table_name + "_attach_data"},
													 			  {"#attachment_id#", attachment_id + ""},
													 			  {"#date_submitted#", CSqlUtils.dateTime(CCalendarUtils.calendarToString(now), AppSettings.activeTabIndex)},
													 			  {"#size_data#", att.length() + ""},
													 			  {"#author_id#", author_id},
													 			  {"#revision#", "1"},
													 			  {"#storage#", AppSettings.attachmentsStorageType + ""}
		    						 				}
	    						);
			    				data_id = executeInsert((short) 1, attachment_data_insert, "attachment_id");
			    				
								if (data_id <= 0) return -1;
							} else {
								DatabaseSetup.showErrorDialog(AppSettings.localization.getTerm("error.title.Operation_impossible"), AppSettings.localization.getTerm("error.content.Smb_upload_failed"), AppSettings.localization.getTerm("error.content.Smb_file_system_not_available"));
								Vector ids = new Vector();
								ids.add(new Integer(attachment_id));
								ServiceLocator.getDeleter().deleteAttachments(ids, table_name);
								CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "attachment not uploaded because of some networking issue!");
								return -1;
							}
						} else {
							return -1;
						}	
	    			} else {
	    				CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ", "Null samba factory!");
	    			}
	    			break;
	    		default:
	    			String attachment_insert = CSqlUtils.computeStatement(
    						"INSERT INTO #table_name# (#id_name#, attachment_name, locked_by, hidden) VALUES (#id#, #attachment_name#, #locked_by#, #hidden#)", 
    						new String[][]
    						 				{
    										   {"#table_name#", table_name + "_attach"},
    										   {"#id_name#", id_name},
    										   {"#id#", id},
    										   {"#attachment_name#", "'" + SqlQueryBuilder.escapeSqlValue(att.getName()) + "'"},
    										   {"#locked_by#", "NULL"},
    										   {"#hidden#", hidden ? "1" : "0"}
    						 				}
    				);
    				attachment_id = executeInsert((short) 1, attachment_insert, "attachment_id");
    				
					if (attachment_id <= 0) {
						return -1;
					} else {
						String author_id = (AppSettings.currentUserId != null && AppSettings.currentUserId.length() > 0) ? AppSettings.currentUserId : "10";
						
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "creating attachment " + attachment_id + " in the database...");
						// the file contents are bound to a prepared statement parameter
						Connection localConnection 	= null;
						PreparedStatement	statement 	= null;
								
						try
						{ 
							String sql = CSqlUtils.computeStatement(
		    						"INSERT INTO #table_name# (attachment_id, attachment_data, date_submitted, size_data, author_id, revision, storage) VALUES (#attachment_id#, ?, #date_submitted#, #size_data#, #author_id#, #revision#, #storage#)", 
		    						new String[][]
	    						 			 				{
												 			  {"#table_name#", table_name + "_attach_data"},
												 			  {"#attachment_id#", attachment_id + ""},
												 			  {"#date_submitted#", CSqlUtils.dateTime(CCalendarUtils.calendarToString(now), AppSettings.activeTabIndex)},
												 			  {"#size_data#", att.length() + ""},
												 			  {"#author_id#", author_id},
												 			  {"#revision#", "1"},
												 			  {"#storage#", AppSettings.attachmentsStorageType + ""}
	    						 				}
		    				);
							
							localConnection = AppSettings.connectionFactory.getConnection();
							// the insert is done with the READ_COMMITTED isolation level
							int currentIsolationLevel = localConnection.getTransactionIsolation();
							if(currentIsolationLevel != Connection.TRANSACTION_READ_COMMITTED)
							{
								CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "current isolation level: " + currentIsolationLevel+ " (1=READ_UNCOMMITTED, 2=READ_COMMITTED, 4=REPEATABLE_READ, 8=SERIALIZABLE)");
								CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "setting isolation level to READ_COMMITTED...");
								localConnection.setTransactionIsolation(java.sql.Connection.TRANSACTION_READ_COMMITTED);
							}
							statement = localConnection.prepareStatement(sql);
							//This is the method that stores the file in the currently active statement
							DatabaseSetup.setStudioVisible(true);
							uploadAttachmentFile(statement, att);
							DatabaseSetup.setStudioVisible(false);
							if(currentIsolationLevel != Connection.TRANSACTION_READ_COMMITTED)
							{
								CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "setting back isolation level to " + currentIsolationLevel + " (1=READ_UNCOMMITTED, 2=READ_COMMITTED, 4=REPEATABLE_READ, 8=SERIALIZABLE)...");
								localConnection.setTransactionIsolation(currentIsolationLevel);
							}
						}catch (Exception e) {
							DatabaseSetup.setStudioVisible(false);
							CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "Exception: " + e.getMessage());
							AppSettings.connectionFactory.freeConnection(localConnection);
							return -1;
						}
						AppSettings.connectionFactory.freeConnection(localConnection);          
					}
					break;
	    	}
			
			// we then set the attachment's time tag
			ret = tagAttachment(table_name, attachment_id + "", "1", "10");
		} else {
			CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ", "attachment " + att + " does not exist or empty");
		}
		if (ret < 0) {
			return ret;
		} else {
			return attachment_id;
		}
	}

	/**
	 * Commit an attachment (upload a new version for an already uploaded attachment)
	 *
	 */
	public int commitAttachment(String table_name, String attachment_id, File att, String new_revision) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "committing " + table_name + " attachment " + att + "...");
		int ret = -1;
		int data_id = -1;
		
		if (AppSettings.applicationConfigBackup.getAttachmentsStandardAttachmentMaxSize() != 0 && att.length() > AppSettings.applicationConfigBackup.getAttachmentsStandardAttachmentMaxSize()) {
			DatabaseSetup.showErrorDialog(AppSettings.localization.getTerm("error.title.Operation_forbidden"), AppSettings.localization.getTerm("error.content.File_too_big"), AppSettings.localization.getTerm("error.resolution.Select_smaller_file_or_increase_the_limit"));
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "attachment not uploaded because it exceeds the limit set by the server configuration: " + att.length() + " > " + AppSettings.applicationConfigBackup.getAttachmentsStandardAttachmentMaxSize() + " (bytes)");
		} else {
			if (att.exists()) {
				Calendar now = CCalendarUtils.getTimezonedInstance();
				String author_id = (AppSettings.currentUserId != null && AppSettings.currentUserId.length() > 0) ? AppSettings.currentUserId : "10";
				
				switch (AppSettings.attachmentsStorageType) {
		    		case 2:
		    		case 3:
		    			if ((AppSettings.attachmentsStorageType == 2) ? AppContext.smbFactory != null : AppContext.localFileFactory != null) {
		    				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "creating attachment " + attachment_id + " in the " + ((AppSettings.attachmentsStorageType == 2) ? "SMB" : "local") + " file system...");
		    				
		    				String fileName = NodeInfo2.prefixForTable(table_name) + attachment_id + "_" + att.getName() + "_r" + new_revision;
		    				if (AppSettings.attachmentsStorageType == 2) {
		    					AppSettings.smbFactory.uploadFile(att, fileName);
		    				} else {
		    					AppSettings.localFileFactory.uploadFile(att, fileName);
		    				}
		    				
		    				String attachment_data_insert = CSqlUtils.computeStatement(
		    						"INSERT INTO #table_name# (attachment_id, attachment_data, date_submitted, size_data, author_id, revision, storage) VALUES (#attachment_id#, '', #date_submitted#, #size_data#, #author_id#, #revision#, #storage#)", 
		    						new String[][]
	    						 				{
	    										   {"#table_name#", table_name + "_attach_data"},
	    										   {"#attachment_id#", attachment_id + ""},
	    										   {"#date_submitted#", CSqlUtils.dateTime(CCalendarUtils.calendarToString(now), AppSettings.activeTabIndex)},
	    										   {"#size_data#", att.length() + ""},
	    										   {"#author_id#", author_id},
	    										   {"#revision#", new_revision},
	    										   {"#storage#", AppSettings.attachmentsStorageType + ""}
	    						 				}
		    				);
		    				data_id = executeInsert((short) 1, attachment_data_insert, "attachment_id");
		    				
							if (data_id <= 0) return -1;
		    			} else {
		    				CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ", "Null samba factory!");
		    			}
		    			break;
		    		default:
		    			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "creating attachment " + attachment_id + " in the database...");
						// the file contents are bound to a prepared statement parameter
						Connection localConnection 	= null;
						PreparedStatement	statement 	= null;
								
						try
						{ 
							String sql = CSqlUtils.computeStatement(
		    						"INSERT INTO #table_name# (attachment_id, attachment_data, date_submitted, size_data, author_id, revision, storage) VALUES (#attachment_id#, ?, #date_submitted#, #size_data#, #author_id#, #revision#, #storage#)", 
		    						new String[][]
	    						 			 				{
												 			  {"#table_name#", table_name + "_attach_data"},
												 			  {"#attachment_id#", attachment_id + ""},
												 			  {"#date_submitted#", CSqlUtils.dateTime(CCalendarUtils.calendarToString(now), AppSettings.activeTabIndex)},
												 			  {"#size_data#", att.length() + ""},
												 			  {"#author_id#", author_id},
												 			  {"#revision#", new_revision},
												 			  {"#storage#", AppSettings.attachmentsStorageType + ""}
	    						 				}
		    				);
							
							localConnection = AppSettings.connectionFactory.getConnection();
							// the insert is done with the READ_COMMITTED isolation level
							int currentIsolationLevel = localConnection.getTransactionIsolation();
							if(currentIsolationLevel != Connection.TRANSACTION_READ_COMMITTED)
							{
								CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "current isolation level: " + currentIsolationLevel+ " (1=READ_UNCOMMITTED, 2=READ_COMMITTED, 4=REPEATABLE_READ, 8=SERIALIZABLE)");
								CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "setting isolation level to READ_COMMITTED...");
								localConnection.setTransactionIsolation(java.sql.Connection.TRANSACTION_READ_COMMITTED);
							}
							statement = localConnection.prepareStatement(sql);
							//This is the method that stores the file in the currently active statement
							uploadAttachmentFile(statement, att);
							if(currentIsolationLevel != Connection.TRANSACTION_READ_COMMITTED)
							{
								CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "setting back isolation level to " + currentIsolationLevel + " (1=READ_UNCOMMITTED, 2=READ_COMMITTED, 4=REPEATABLE_READ, 8=SERIALIZABLE)...");
								localConnection.setTransactionIsolation(currentIsolationLevel);
							}
						}catch (Exception e) {
							CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "Exception: " + e.getMessage());
						}
						AppSettings.connectionFactory.freeConnection(localConnection);          
				}
				
				// we then set the attachment's time tag
				ServiceLocator.getUpdater().lockAttachment(table_name, attachment_id + "", null);
				ret = tagAttachment(table_name, attachment_id + "", new_revision, "10");
			} else {
				CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ", "attachment " + att + " does not exist or empty");
			}
		}
		return ret;
	}

	/**
	 * Copies an attachment to another item
	 */
	public int copyAttachment(final String table_name, final String id_name, final String id, final String attachment_id) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "copying attachment " + attachment_id + "...");
		int ret = -1;
		
		switch (AppSettings.activeTabIndex) {
			case 1:
			case 4:
			case 3:
				String sql = CSqlUtils.computeStatement(
						"INSERT INTO #table_name#_attach (#id_name#, attachment_name, locked_by, hidden)" +
								"    SELECT #parent_id#, attachment_name, locked_by, hidden" + 
								"    FROM #table_name#_attach" +
								"    WHERE attachment_id=#attachment_id#", 
						new String[][]
						 				{
										   {"#table_name#", table_name},
										   {"#id_name#", id_name},
										   {"#attachment_id#", attachment_id},
										   {"#parent_id#", id}
						 				}
				);
				ret = executeInsert((short) 1, sql, "attachment_id");
				break;
				
			case 2:
				String sequence_name = table_name.substring(table_name.indexOf("_") + 1) + "_attach";
				
				sql = CSqlUtils.computeStatement(
						"INSERT INTO #table_name#_attach (#id_name#, attachment_name, locked_by, hidden)" +
						"    SELECT #parent_id#, attachment_name, locked_by, hidden" + 
						"    FROM #table_name#_attach" +
						"    WHERE attachment_id=#attachment_id#", 
						new String[][]
						 				{
										   {"#table_name#", table_name},
										   {"#id_name#", id_name},
										   {"#attachment_id#", attachment_id},
										   {"#parent_id#", id}
						 				}
				);
				ret = executeInsertReturningSequence((short) 1, sql, "SEQ_" + sequence_name, false);
				break;
		}
		
		return ret;
	}

	/**
	 * Functions that copy an attachment contents from an existing attachment
	 * (this will work as well with the database as with the file system)
	 */
	public int copyAttachmentContents(final String table_name, final String id, final String old_attachment_id) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "copying attachment contents of attachment " + old_attachment_id + "...");
		int ret = -1;
		
		switch (AppSettings.activeTabIndex) {
			case 1:
			case 4:
			case 3:
				ret = executeInsert((short) 1, CSqlUtils.computeStatement(
						copyAttachmentSql, 
						new String[][]
						 				{
										   {"#table_name#", table_name},
										   {"#attachment_id#", old_attachment_id},
										   {"#copied_attachment_id#", id},

						 				}
				), "data_id");
				break;
				
			case 2:
				String sequence_name = table_name.substring(table_name.indexOf("_") + 1) + "_attach_data";

				ret = executeInsertReturningSequence((short) 1, CSqlUtils.computeStatement(
						copyAttachmentSql, 
						new String[][]
						 				{
										   {"#table_name#", table_name},
										   {"#attachment_id#", old_attachment_id},
										   {"#copied_attachment_id#", id},

						 				}
				), "SEQ_" + sequence_name, false);
				break;
		}
		
		// if an error occured during insert
		if (ret < 0) {
			ErrorHandler2.showSqlAccessError();
			return -1;		
		}
		
		
		// and get the original attachment file name, and revision index
		String sql = CSqlUtils.computeStatement(
			"SELECT attachment_name, revision, storage FROM #table_name#_attach, #table_name#_attach_data, #table_name#_attach_data_tag WHERE #table_name#_attach.attachment_id=#attachment_id# AND #table_name#_attach.attachment_id=#table_name#_attach_data.attachment_id AND #table_name#_attach_data.data_id=#table_name#_attach_data_tag.data_id AND #table_name#_attach_data_tag.tag_id=#current_timetag_id#".replaceAll("#current_timetag_id#", AppSettings.currentTimetagId + ""), 
			new String[][]
				{
 					   {"#table_name#", table_name},
					   {"#attachment_id#", old_attachment_id},
				}
		);
		Document doc = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().executeSqlToXml((short) 570, sql, "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><objects>", "</objects>"));
		String file_name = CXmlDocumentFactory.getNodeStringValueFromXPath(doc, "//object/@name");
		int revision = CXmlDocumentFactory.getNodeIntegerValueFromXPath(doc, "//object/@revision");

		
		int storage_location = CXmlDocumentFactory.getNodeIntegerValueFromXPath(doc, "//object/@storage");
		
		if(storage_location == 2 || storage_location == 3) {
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "downloading " + table_name + " attachment " + old_attachment_id + " from the " + ((storage_location == 2) ? "SMB" : "local") + " file system...");
		    
			if ((storage_location == 2) ? AppContext.smbFactory != null : AppContext.localFileFactory != null) {
				String fileName = NodeInfo2.prefixForTable(table_name) + old_attachment_id + "_" + file_name + "_r" + revision;
	    		String newFileName = NodeInfo2.prefixForTable(table_name) + id + "_" + file_name + "_r" + "1";
	    		
				try {
					if (((storage_location == 2) ? AppSettings.smbFactory.copyFile(fileName, newFileName) : AppSettings.localFileFactory.copyFile(fileName, newFileName)) != 1) {
						CUtils.showErrorMessage(AppSettings.contentPanel.getContainer(), AppSettings.localization.getTerm("error.title.Operation_impossible"), AppSettings.localization.getTerm("error.content.Smb_file_system_not_available"), AppSettings.localization.getTerm("error.resolution.Check_file_system_settings"), 0);
						return -1;
					}
				} catch(Exception e) {
					CUtils.showErrorMessage(AppSettings.contentPanel.getContainer(), AppSettings.localization.getTerm("error.title.Operation_impossible"), AppSettings.localization.getTerm("error.content.Smb_file_system_not_available"), AppSettings.localization.getTerm("error.resolution.Check_file_system_settings"), 0);
					return -1;
				}
			} else {
				CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ", "Null samba factory!");
			}
		}
		
		// and put the item next to the given time tag
		if (tagAttachment(table_name, id, "1", "10") <= 0) {
			ErrorHandler2.showSqlAccessError();
			return -1;
		}
		
		return ret;
	}
}
