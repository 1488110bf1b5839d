/*
 * Turns each domain edit into one SQL UPDATE: a method fills a #token# template with table, key
 * and new values, with text values passed through SqlQueryBuilder.escapeSqlValue and wrapped in
 * single quotes and ids or numbers inserted bare, then hands the string to executeUpdate.
 * executeUpdate borrows a pooled connection, runs the statement, frees the connection and returns
 * the row count or -1. Folder moves read scope XML through ServiceLocator's reader and push
 * category, company and project ids down the subtree. The static partition helpers test each
 * folder for a name clash, move the rest through the updater and log a change row, while
 * AppContext.activeTabIndex picks the SQL dialect where syntax differs.
 */
package acme;

import com.zenrano.xagent.launcher.CExecutionStep;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.thread.CThreadUtils;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CSqlUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio_agent.ExecutionStepXml;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.Part;

import oracle.jdbc.OracleCallableStatement;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * keeps no fields, so any instance can run any method; each executeUpdate call borrows and frees
 * its own connection, so methods that issue several statements, such as a folder move and its
 * subtree pass, run them on separately borrowed connections rather than as one unit in this code.
 */
public class DbUpdateUtils implements ImportTask
{
    /**
     * closes the numbering gap above last_conn_index on the requirement side: every conn_index
     * greater than it drops by one in table_sut_req, table_req_spec, table_req_test, table_req_req
     * and table_usergroup_req_folder, and table_req_req also shifts conn_index2. Example: with
     * indexes 0, 1, 2, 3 and last_conn_index 1, rows at 2 and 3 become 1 and 2, while rows at 0
     * and 1 are left as they are. Returns the sum of the six results, where a failed statement
     * contributes -1 and the remaining statements still run.
     */
    public int decrementConnIndexes(int last_conn_index)
    {
        int returnedValue = 0;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "decrementing requirement conn_index > " + last_conn_index + "...");
        // replaceFirst fills the table name and the bound once each, while replaceAll is needed
        // for the column name because it appears three times in the template; the bound is an int,
        // so no $ or backslash can reach replaceFirst's replacement string.
        query = "UPDATE #table_name# SET #field_name# = #field_name#-1 WHERE #field_name# > #conn_index#".replaceFirst("#table_name#", "table_sut_req").replaceAll("#field_name#", "conn_index").replaceFirst("#conn_index#", "" + last_conn_index);
        // each statement is run and counted separately, so rows from earlier tables stay shifted
        // even if a later table's update fails.
        returnedValue += this.executeUpdate((short)1, query);
        query = "UPDATE #table_name# SET #field_name# = #field_name#-1 WHERE #field_name# > #conn_index#".replaceFirst("#table_name#", "table_req_spec").replaceAll("#field_name#", "conn_index").replaceFirst("#conn_index#", "" + last_conn_index);
        returnedValue += this.executeUpdate((short)1, query);
        query = "UPDATE #table_name# SET #field_name# = #field_name#-1 WHERE #field_name# > #conn_index#".replaceFirst("#table_name#", "table_req_test").replaceAll("#field_name#", "conn_index").replaceFirst("#conn_index#", "" + last_conn_index);
        returnedValue += this.executeUpdate((short)1, query);
        query = "UPDATE #table_name# SET #field_name# = #field_name#-1 WHERE #field_name# > #conn_index#".replaceFirst("#table_name#", "table_req_req").replaceAll("#field_name#", "conn_index").replaceFirst("#conn_index#", "" + last_conn_index);
        returnedValue += this.executeUpdate((short)1, query);
        // table_req_req holds a second index column, conn_index2, which is shifted with the same
        // rule so both of its index columns follow the new numbering.
        query = "UPDATE #table_name# SET #field_name# = #field_name#-1 WHERE #field_name# > #conn_index#".replaceFirst("#table_name#", "table_req_req").replaceAll("#field_name#", "conn_index2").replaceFirst("#conn_index#", "" + last_conn_index);
        returnedValue += this.executeUpdate((short)1, query);
        query = "UPDATE #table_name# SET #field_name# = #field_name#-1 WHERE #field_name# > #conn_index#".replaceFirst("#table_name#", "table_usergroup_req_folder").replaceAll("#field_name#", "conn_index").replaceFirst("#conn_index#", "" + last_conn_index);
        returnedValue += this.executeUpdate((short)1, query);
        
        // the total mixes row counts with any -1 results, e.g. 3 rows, 2 rows and one failure give
        // 3 + 2 - 1 = 4.
        return returnedValue;
    }
    
    /**
     * defect-side counterpart of decrementConnIndexes: shifts conn_index down by one, for every
     * row above last_conn_index, in table_test_exec_def, table_def_expl,
     * table_usergroup_def_folder and table_def_hist. Example: last_conn_index 0 turns indexes 1
     * and 2 into 0 and 1. Returns the summed results of the four statements.
     */
    public int decrementBugConnIndexes(int last_conn_index)
    {
        int returnedValue = 0;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "decrementing bug conn_index > " + last_conn_index + "...");
        query = "UPDATE #table_name# SET #field_name# = #field_name#-1 WHERE #field_name# > #conn_index#".replaceFirst("#table_name#", "table_test_exec_def").replaceAll("#field_name#", "conn_index").replaceFirst("#conn_index#", "" + last_conn_index);
        returnedValue += this.executeUpdate((short)1, query);
        query = "UPDATE #table_name# SET #field_name# = #field_name#-1 WHERE #field_name# > #conn_index#".replaceFirst("#table_name#", "table_def_expl").replaceAll("#field_name#", "conn_index").replaceFirst("#conn_index#", "" + last_conn_index);
        returnedValue += this.executeUpdate((short)1, query);
        query = "UPDATE #table_name# SET #field_name# = #field_name#-1 WHERE #field_name# > #conn_index#".replaceFirst("#table_name#", "table_usergroup_def_folder").replaceAll("#field_name#", "conn_index").replaceFirst("#conn_index#", "" + last_conn_index);
        returnedValue += this.executeUpdate((short)1, query);
        query = "UPDATE #table_name# SET #field_name# = #field_name#-1 WHERE #field_name# > #conn_index#".replaceFirst("#table_name#", "table_def_hist").replaceAll("#field_name#", "conn_index").replaceFirst("#conn_index#", "" + last_conn_index);
        returnedValue += this.executeUpdate((short)1, query);

        return returnedValue;
    }
    
    /**
     * stamps date_field_name on the row whose field_name column equals id, but only while that
     * date is still NULL, so repeated calls keep the first date written. The date text is
     * formatted by CSqlUtils.dateTime for the active dialect. Returns the row count, 0 when the
     * date was already set, or -1 without any SQL when the tab index matches neither branch.
     */
    public int setDateIfNotSet(int id, String dateTime, String table_name, String field_name, String date_field_name)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "setting " + id + " date (if not yet set)...");
        // dialects 1 and 4 use the ISNULL(column) function form; this test reads
        // AppSettings.activeTabIndex, while the second test and the date formatting read
        // AppContext.activeTabIndex.
        if (AppSettings.activeTabIndex == 1 || AppSettings.activeTabIndex == 4)
        {
            // the reference value is the int id turned into text, so it goes in bare; table and
            // column names come straight from the caller and are not quoted.
            query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value# AND ISNULL(#field_name#)";
            query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", table_name},
                                                                    {"#reference_field_name#", field_name},
                                                                    {"#reference_field_value#", "" + id},
                                                                    {"#field_name#", date_field_name},
                                                                    {"#field_value#", CSqlUtils.dateTime(dateTime, AppContext.activeTabIndex)}});
            returnedValue = this.executeUpdate((short)1, query);
        }
        else
        if (AppContext.activeTabIndex == 2 || AppContext.activeTabIndex == 3)
        {
            // dialects 2 and 3 use the standard column IS NULL predicate; any other tab index
            // leaves returnedValue at -1 and no statement runs.
            query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value# AND #field_name# IS NULL";
            query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", table_name},
                                                                    {"#reference_field_name#", field_name},
                                                                    {"#reference_field_value#", "" + id},
                                                                    {"#field_name#", date_field_name},
                                                                    {"#field_value#", CSqlUtils.dateTime(dateTime, AppContext.activeTabIndex)}});
            returnedValue = this.executeUpdate((short)1, query);
        }

        return returnedValue;
    }
    
    /**
     * unconditional sibling of setDateIfNotSet: overwrites date_field_name whatever it holds and
     * runs in every dialect. Example: setDate(12, ts, table, "x_id", "d") yields UPDATE table SET
     * d = <ts formatted by CSqlUtils.dateTime> WHERE x_id = 12. Returns the row count or -1.
     */
    public int setDate(int id, String dateTime, String table_name, String field_name, String date_field_name)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "setting " + id + " date...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", table_name},
                                                                {"#reference_field_name#", field_name},
                                                                {"#reference_field_value#", "" + id},
                                                                {"#field_name#", date_field_name},
                                                                {"#field_value#", CSqlUtils.dateTime(dateTime, AppContext.activeTabIndex)}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }
    
    /**
     * stores read_info_features for one table_user row. user_id is inserted verbatim, so it must
     * already be a SQL literal such as 42, while the features text is escaped and quoted. Example:
     * ("42", "a,b") gives UPDATE table_user SET read_info_features = 'a,b' WHERE user_id = 42 when
     * escaping leaves the text unchanged.
     */
    public int setReadInfoFeatures(String user_id, String read_info_features)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "setting read info features " + read_info_features + " for user " + user_id + "...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_user"},
                                                                {"#reference_field_name#", "user_id"},
                                                                {"#reference_field_value#", user_id},
                                                                {"#field_name#", "read_info_features"},
                                                                {"#field_value#", "'" + SqlQueryBuilder.escapeSqlValue(read_info_features) + "'"}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * sets sut_id on one table_sess row; both the session id and sut_id go in verbatim, so each
     * must be a ready literal such as 5 or NULL. It writes the same table, key and column as
     * updateCampaignSessionSut.
     */
    public int setCampaignSessionSut(String campaign_session_id, String sut_id)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "setting campaign session " + campaign_session_id + " sut...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_sess"},
                                                                {"#reference_field_name#", "campaign_session_id"},
                                                                {"#reference_field_value#", campaign_session_id},
                                                                {"#field_name#", "sut_id"},
                                                                {"#field_value#", sut_id}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * writes test_exec_result and timestamp on the table_test_exec row with the given
     * test_exec_id. All three values are inserted verbatim, so the caller must pass ready SQL
     * literals; a timestamp that needs quotes must arrive already quoted.
     */
    public int updateTestExecResult(String test_exec_id, String test_exec_result, String timestamp)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "updating test execution " + test_exec_id + " result...");
        query = "UPDATE #table_name# SET #field1_name# = #field1_value#,     #field2_name# = #field2_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_test_exec"},
                                                                {"#reference_field_name#", "test_exec_id"},
                                                                {"#reference_field_value#", test_exec_id},
                                                                {"#field1_name#", "test_exec_result"},
                                                                {"#field1_value#", test_exec_result},
                                                                {"#field2_name#", "timestamp"},
                                                                {"#field2_value#", timestamp}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * updates four columns of one table_exec row keyed by testcase_exec_id. Only
     * testcase_exec_message is escaped and quoted; result, timestamp and executor_id go in
     * verbatim, so they must already be valid literals. Returns the row count or -1.
     */
    public int updateTestcaseExecResult(String testcase_exec_id, String testcase_exec_message, String testcase_exec_result, String timestamp, String executor_id)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "updating testcase execution " + testcase_exec_id + " result...");
        query = "UPDATE #table_name# SET #field1_name# = #field1_value#,     #field2_name# = #field2_value#,     #field3_name# = #field3_value#,     #field4_name# = #field4_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_exec"},
                                                                {"#reference_field_name#", "testcase_exec_id"},
                                                                {"#reference_field_value#", testcase_exec_id},
                                                                {"#field1_name#", "testcase_exec_message"},
                                                                {"#field1_value#", "'" + SqlQueryBuilder.escapeSqlValue(testcase_exec_message) + "'"},
                                                                {"#field2_name#", "testcase_exec_result"},
                                                                {"#field2_value#", testcase_exec_result},
                                                                {"#field3_name#", "timestamp"},
                                                                {"#field3_value#", timestamp},
                                                                {"#field4_name#", "executor_id"},
                                                                {"#field4_value#", executor_id}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * targets one table_exec row through a three-part key: campaign_session_id, case_id and
     * instance_id must all match, so a testcase run several times in a session is updated per
     * instance. Sets result, timestamp and executor_id verbatim and leaves the message column
     * alone; updateCampaignSessionTestcaseMessage writes that.
     */
    public int updateCampaignSessionTestcaseResult(String campaign_session_id, String case_id, String instance_id, String testcase_exec_result, String timestamp, String executor_id)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "updating campaign session " + campaign_session_id + " testcase " + case_id + " instance " + instance_id + " result...");
        query = "UPDATE #table_name# SET #field1_name# = #field1_value#,     #field2_name# = #field2_value#,     #field3_name# = #field3_value# WHERE #reference_field1_name# = #reference_field1_value# AND #reference_field2_name# = #reference_field2_value# AND #reference_field3_name# = #reference_field3_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_exec"},
                                                                {"#reference_field1_name#", "campaign_session_id"},
                                                                {"#reference_field1_value#", campaign_session_id},
                                                                {"#reference_field2_name#", "case_id"},
                                                                {"#reference_field2_value#", case_id},
                                                                {"#reference_field3_name#", "instance_id"},
                                                                {"#reference_field3_value#", instance_id},
                                                                {"#field1_name#", "testcase_exec_result"},
                                                                {"#field1_value#", testcase_exec_result},
                                                                {"#field2_name#", "timestamp"},
                                                                {"#field2_value#", timestamp},
                                                                {"#field3_name#", "executor_id"},
                                                                {"#field3_value#", executor_id}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * stores a positive estimated duration in table_test.test_estimatedTime; the long is turned
     * into text and inserted bare.
     */
    public int setTestEstimatedTime(String test_id, long test_estimatedTime)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "setting test " + test_id + " estimated time...");
        // non-positive estimates are refused before any SQL: e.g. 0 or -5 logs at level 1 and
        // returns 1 without touching table_test.
        if (test_estimatedTime <= 0)
        {
            CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[thread utils  ]  ", "couldn't set test " + test_id + " estimated time using value " + test_estimatedTime);

            return 1;
        }
        
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_test"},
                                                                {"#reference_field_name#", "test_id"},
                                                                {"#reference_field_value#", test_id},
                                                                {"#field_name#", "test_estimatedTime"},
                                                                {"#field_value#", "" + test_estimatedTime}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * sets or clears locked_by on an attachment row whose table is built from the prefix, e.g.
     * prefix "table_folder" gives table_folder_attach. attachment_id goes in verbatim.
     */
    public int lockAttachment(String table_prefix, String attachment_id, String locked_by)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "locking " + table_prefix + " attachment " + attachment_id + "...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        // a null locked_by becomes the SQL keyword NULL, which clears the lock; any other value is
        // inserted bare, so it must be an id literal.
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", table_prefix + "_attach"},
                                                                {"#reference_field_name#", "attachment_id"},
                                                                {"#reference_field_value#", attachment_id},
                                                                {"#field_name#", "locked_by"},
                                                                {"#field_value#", locked_by == null ? "NULL" : locked_by}});

        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * renames an attachment, always in table_folder_attach, unlike lockAttachment, which takes the
     * table prefix from the caller. The name is escaped and quoted; attachment_id goes in
     * verbatim.
     */
    public int updateAttachmentDetails(String attachment_id, String attachment_name)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update attachment " + attachment_id + " details...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_folder_attach"},
                                                                {"#reference_field_name#", "attachment_id"},
                                                                {"#reference_field_value#", attachment_id},
                                                                {"#field_name#", "attachment_name"},
                                                                {"#field_value#", "'" + SqlQueryBuilder.escapeSqlValue(attachment_name) + "'"}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    // folders whose name already exists in the destination are not moved; the others are moved and logged, or reported as failed
    public static void partitionFoldersByFolderName(String user_id, Vector matchingFolderIds, Vector unmatchingFolderIds, Vector searchedIds, Vector searchedFolderNames, String searchedFolderName, String errorMessage)
    {
        // n holds first the clash count from the reader and then the move result from the updater;
        // both tests below read the same variable, so each assignment must come before its test.
        int n = -1;
        
        // searchedIds and searchedFolderNames are read in parallel: index i of both describes one
        // folder, so the names vector must be at least as long as the ids vector. An empty ids
        // vector leaves both output vectors untouched.
        for (int i = 0; i < searchedIds.size(); ++i)
        {
            // counts folders in table_folder with folder i's name whose folder_id_2 equals the
            // destination, the column moveFolder writes; any positive count means the move would
            // create a second sibling with that name.
            n = ServiceLocator.getReader().countItemsByName("table_folder", "folder_name", (String)searchedFolderNames.get(i), "folder_id_2", searchedFolderName);
            if (n > 0)
            {
                matchingFolderIds.add(searchedIds.get(i));
            }
            else
            {
                // a result of 0 or more counts as moved; this class's moveFolder returns -1 when
                // its first update or a subtree update fails.
                n = ServiceLocator.getUpdater().moveFolder((String)searchedIds.get(i), searchedFolderName);
                if (n >= 0)
                {
                    Calendar cal = CCalendarUtils.getTimezonedInstance();
                    String cal_string = CCalendarUtils.calendarToString(cal);
                    // records the move as a change for the folder, stamped with the current
                    // timezoned time and carrying the destination's bracketed name followed by
                    // errorMessage; continue then skips the unmatching list, so a moved folder
                    // lands in neither output vector.
                    ServiceLocator.getInserter().insertChange("3", (String)searchedIds.get(i), cal_string, user_id, "90", NodeInfo2.bracketedNameFor((short)3, searchedFolderName) + " " + errorMessage);
                    
                    continue;
                }

                // only folders that had no clash and whose move failed arrive here. Example: ids
                // [10, 11, 12] where 10 clashes, 11 moves and 12's move returns -1 end as matching
                // [10] and unmatching [12].
                unmatchingFolderIds.add(searchedIds.get(i));
            }
        }
    }

    /**
     * same three-way split as the name variant, but the clash check compares against
     * searchedFolderId and the move goes through moveProjectFolder, which in this class takes only
     * the project id from the destination and resets category and company to 1. The change row
     * uses the bracketed name of kind 29.
     */
    public static void partitionFoldersByFolderId(String user_id, Vector matchingFolderIds, Vector unmatchingFolderIds, Vector searchedIds, Vector searchedFolderNames, String searchedFolderId, String errorMessage)
    {
        int n = -1;
        
        for (int i = 0; i < searchedIds.size(); ++i)
        {
            // a clash is any folder with the same name whose folder_id_2 equals the destination
            // id; concatenating with an empty string only makes the value a String.
            n = ServiceLocator.getReader().countItemsByName("table_folder", "folder_name", (String)searchedFolderNames.get(i), "folder_id_2", "" + searchedFolderId);
            if (n > 0)
            {
                matchingFolderIds.add(searchedIds.get(i));
            }
            else
            {
                // as with the other helpers, a negative move result sends the id to
                // unmatchingFolderIds, and a clash sends it to matchingFolderIds without a move.
                n = ServiceLocator.getUpdater().moveProjectFolder((String)searchedIds.get(i), "" + searchedFolderId);
                if (n >= 0)
                {
                    Calendar cal = CCalendarUtils.getTimezonedInstance();
                    String cal_string = CCalendarUtils.calendarToString(cal);
                    ServiceLocator.getInserter().insertChange("3", (String)searchedIds.get(i), cal_string, user_id, "90", NodeInfo2.bracketedNameFor((short)29, searchedFolderId) + " " + errorMessage);
                    
                    continue;
                }

                unmatchingFolderIds.add(searchedIds.get(i));
            }
        }
    }

    /**
     * moves folders under a category, skipping names that already exist in that category's scope.
     * type_id is handed to moveFolderToCategory, which in this class accepts only 4, 5, 7 and 9
     * and returns -1 for any other value, so with such a type every folder without a clash ends in
     * unmatchingFolderIds.
     */
    public static void partitionFoldersByCategory(String user_id, Vector matchingFolderIds, Vector unmatchingFolderIds, short type_id, Vector searchedIds, Vector searchedFolderNames, String searchedCategoryId, String errorMessage)
    {
        int n = -1;
        
        for (int i = 0; i < searchedIds.size(); ++i)
        {
            // the clash check is scoped twice: folder_id_2 must be "5" and category_id must be the
            // target category, so same-named folders in other categories do not block the move.
            n = ServiceLocator.getReader().countItemsByNameAndScope("table_folder", "folder_name", (String)searchedFolderNames.get(i), "folder_id_2", "5", "category_id", "" + searchedCategoryId);
            if (n > 0)
            {
                matchingFolderIds.add(searchedIds.get(i));
            }
            else
            {
                n = ServiceLocator.getUpdater().moveFolderToCategory((String)searchedIds.get(i), "" + searchedCategoryId, type_id);
                if (n >= 0)
                {
                    Calendar cal = CCalendarUtils.getTimezonedInstance();
                    String cal_string = CCalendarUtils.calendarToString(cal);
                    // the change row carries the bracketed name of the category, kind 2, followed
                    // by errorMessage.
                    ServiceLocator.getInserter().insertChange("3", (String)searchedIds.get(i), cal_string, user_id, "90", NodeInfo2.bracketedNameFor((short)2, searchedCategoryId) + " " + errorMessage);
                    
                    continue;
                }

                unmatchingFolderIds.add(searchedIds.get(i));
            }
        }
    }

    /**
     * company counterpart of the category helper: company_type_id selects both the scope value of
     * the clash check and the type handed to moveFolderToCompany.
     */
    public static void partitionFoldersByCompanyType(String user_id, Vector matchingFolderIds, Vector unmatchingFolderIds, short company_type_id, Vector searchedIds, Vector searchedFolderNames, String searchedCompanyId, String errorMessage)
    {
        int n = -1;
        
        for (int i = 0; i < searchedIds.size(); ++i)
        {
            // n starts at 1 so that a company_type_id other than 1 or 2 counts as a clash: every
            // folder then goes to matchingFolderIds and nothing is moved.
            n = 1;
            if (company_type_id == 2)
            {
                // the folder_id_2 scope value used here equals company_type_id, the same value
                // moveFolderToCompany writes for types 1 and 2, and the company_id column is also
                // matched.
                n = ServiceLocator.getReader().countItemsByNameAndScope("table_folder", "folder_name", (String)searchedFolderNames.get(i), "folder_id_2", "2", "company_id", "" + searchedCompanyId);
            }
            else
            if (company_type_id == 1)
            {
                n = ServiceLocator.getReader().countItemsByNameAndScope("table_folder", "folder_name", (String)searchedFolderNames.get(i), "folder_id_2", "1", "company_id", "" + searchedCompanyId);
            }
            if (n > 0)
            {
                matchingFolderIds.add(searchedIds.get(i));
            }
            else
            {
                // in this class moveFolderToCompany re-parents the folder and sets company_id on
                // it and on every folder in its tree, returning -1 on the first failure.
                n = ServiceLocator.getUpdater().moveFolderToCompany((String)searchedIds.get(i), "" + searchedCompanyId, company_type_id);
                if (n >= 0)
                {
                    Calendar cal = CCalendarUtils.getTimezonedInstance();
                    String cal_string = CCalendarUtils.calendarToString(cal);
                    ServiceLocator.getInserter().insertChange("3", (String)searchedIds.get(i), cal_string, user_id, "90", NodeInfo2.bracketedNameFor((short)13, searchedCompanyId) + " " + errorMessage);
                    
                    continue;
                }

                unmatchingFolderIds.add(searchedIds.get(i));
            }
        }
    }

    /**
     * project counterpart: checks names among folders whose folder_id_2 is "10" and whose
     * project_id is the target, then calls moveProjectFolderToProject; this class's version of
     * that method always writes folder_id_2 = 10, the same scope the check reads.
     */
    public static void partitionFoldersByProject(String user_id, Vector matchingFolderIds, Vector unmatchingFolderIds, short type_id, Vector searchedIds, Vector searchedFolderNames, String searchedProjectId, String errorMessage)
    {
        int n = -1;
        
        for (int i = 0; i < searchedIds.size(); ++i)
        {
            n = ServiceLocator.getReader().countItemsByNameAndScope("table_folder", "folder_name", (String)searchedFolderNames.get(i), "folder_id_2", "10", "project_id", "" + searchedProjectId);
            if (n > 0)
            {
                matchingFolderIds.add(searchedIds.get(i));
            }
            else
            {
                n = ServiceLocator.getUpdater().moveProjectFolderToProject((String)searchedIds.get(i), "" + searchedProjectId, type_id);
                if (n >= 0)
                {
                    Calendar cal = CCalendarUtils.getTimezonedInstance();
                    String cal_string = CCalendarUtils.calendarToString(cal);
                    // the change row uses the bracketed project name, kind 26, followed by
                    // errorMessage.
                    ServiceLocator.getInserter().insertChange("3", (String)searchedIds.get(i), cal_string, user_id, "90", NodeInfo2.bracketedNameFor((short)26, searchedProjectId) + " " + errorMessage);
                    
                    continue;
                }

                unmatchingFolderIds.add(searchedIds.get(i));
            }
        }
    }

    /**
     * moves folders back to the root of their unit type and records a fixed "root folder" change
     * text; unlike the other helpers it takes no destination and no error message.
     */
    public static void partitionFoldersByType(String user_id, Vector matchingFolderIds, Vector unmatchingFolderIds, short unit_type_id, Vector searchedIds, Vector searchedFolderNames)
    {
        int n = -1;
        
        for (int i = 0; i < searchedIds.size(); ++i)
        {
            // n starts at 1, so a unit_type_id outside 1 to 12 counts as a clash and every folder
            // lands in matchingFolderIds unmoved.
            n = 1;
            // maps the unit type to the folder_id_2 value of its root before the name check, e.g.
            // unit type 3 looks under "8" and unit type 4 under "3"; for types 3 to 6 and 8 to 12
            // these values equal the ones this class's moveFolderToRoot writes.
            switch (unit_type_id)
            {
                case 1:
                    n = ServiceLocator.getReader().countItemsByName("table_folder", "folder_name", (String)searchedFolderNames.get(i), "folder_id_2", "1");
                    break;
                case 2:
                    n = ServiceLocator.getReader().countItemsByName("table_folder", "folder_name", (String)searchedFolderNames.get(i), "folder_id_2", "2");
                    break;
                case 3:
                    n = ServiceLocator.getReader().countItemsByName("table_folder", "folder_name", (String)searchedFolderNames.get(i), "folder_id_2", "8");
                    break;
                case 4:
                    n = ServiceLocator.getReader().countItemsByName("table_folder", "folder_name", (String)searchedFolderNames.get(i), "folder_id_2", "3");
                    break;
                case 5:
                    n = ServiceLocator.getReader().countItemsByName("table_folder", "folder_name", (String)searchedFolderNames.get(i), "folder_id_2", "4");
                    break;
                case 6:
                    n = ServiceLocator.getReader().countItemsByName("table_folder", "folder_name", (String)searchedFolderNames.get(i), "folder_id_2", "9");
                    break;
                case 7:
                    n = ServiceLocator.getReader().countItemsByName("table_folder", "folder_name", (String)searchedFolderNames.get(i), "folder_id_2", "5");
                    break;
                case 8:
                    n = ServiceLocator.getReader().countItemsByName("table_folder", "folder_name", (String)searchedFolderNames.get(i), "folder_id_2", "6");
                    break;
                case 9:
                    n = ServiceLocator.getReader().countItemsByName("table_folder", "folder_name", (String)searchedFolderNames.get(i), "folder_id_2", "7");
                    break;
                case 10:
                    n = ServiceLocator.getReader().countItemsByName("table_folder", "folder_name", (String)searchedFolderNames.get(i), "folder_id_2", "11");
                    break;
                case 11:
                    n = ServiceLocator.getReader().countItemsByName("table_folder", "folder_name", (String)searchedFolderNames.get(i), "folder_id_2", "12");
                    break;
                case 12:
                    n = ServiceLocator.getReader().countItemsByName("table_folder", "folder_name", (String)searchedFolderNames.get(i), "folder_id_2", "13");
            }
            if (n > 0)
            {
                matchingFolderIds.add(searchedIds.get(i));
            }
            else
            {
                // this class's moveFolderToRoot handles only types 3 to 6 and 8 to 12 and returns
                // -1 for 1, 2 and 7, so with that implementation a folder of those types without a
                // clash ends in unmatchingFolderIds.
                n = ServiceLocator.getUpdater().moveFolderToRoot((String)searchedIds.get(i), unit_type_id);
                if (n >= 0)
                {
                    Calendar cal = CCalendarUtils.getTimezonedInstance();
                    String cal_string = CCalendarUtils.calendarToString(cal);
                    // the change text is the fixed phrase "root folder" rather than a bracketed
                    // destination name.
                    ServiceLocator.getInserter().insertChange("3", (String)searchedIds.get(i), cal_string, user_id, "90", "root folder");
                    
                    continue;
                }

                unmatchingFolderIds.add(searchedIds.get(i));
            }
        }
    }

    /**
     * re-parents folder_id under dst_folder_id and makes the folder and its tree inherit the
     * destination's category, company and project. Returns the last statement's result: -1 when
     * the parent update fails, when a subtree update fails, or otherwise the final row count.
     */
    public int moveFolder(String folder_id, String dst_folder_id)
    {
        int returnedValue = 0;
        String query = "";
        Document xmlDoc = null;
        Node nodeDoc = null;
        String category_id = "1";
        String company_id = "1";
        String project_id = "1";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "moving folder " + folder_id + " to folder " + dst_folder_id + "...");
        // the destination's context XML is parsed and its first child searched; it must contain
        // object elements named category, company and project whose value attributes give the
        // scope to inherit.
        xmlDoc = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getFolderContextXml(dst_folder_id));
        nodeDoc = xmlDoc.getFirstChild();
        // each chain dereferences the XPath result and its value attribute directly, so a missing
        // object or attribute ends in an exception thrown to the caller rather than a -1 return.
        category_id = CXmlDocumentFactory.getNodeFromXPath(nodeDoc, "object[@name='category']").getAttributes().getNamedItem("value").getNodeValue();
        company_id = CXmlDocumentFactory.getNodeFromXPath(nodeDoc, "object[@name='company']").getAttributes().getNamedItem("value").getNodeValue();
        project_id = CXmlDocumentFactory.getNodeFromXPath(nodeDoc, "object[@name='project']").getAttributes().getNamedItem("value").getNodeValue();
        // first statement: sets the new parent and all three scope ids on the moved folder itself.
        // Example: moving folder 40 into 7 whose context gives category 3, company 1, project 1
        // yields SET folder_id_2 = 7, category_id = 3, company_id = 1, project_id = 1 WHERE
        // folder_id = 40.
        query = "UPDATE #table_name# SET #field1_name# = #field1_value#,     #field2_name# = #field2_value#,     #field3_name# = #field3_value#,     #field4_name# = #field4_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_folder"},
                                                                {"#reference_field_name#", "folder_id"},
                                                                {"#reference_field_value#", "" + folder_id},
                                                                {"#field1_name#", "folder_id_2"},
                                                                {"#field1_value#", "" + dst_folder_id},
                                                                {"#field2_name#", "category_id"},
                                                                {"#field2_value#", category_id},
                                                                {"#field3_name#", "company_id"},
                                                                {"#field3_value#", company_id},
                                                                {"#field4_name#", "project_id"},
                                                                {"#field4_value#", project_id}});
        returnedValue = this.executeUpdate((short)1, query);

        // the subtree pass is skipped when the parent update failed, so no listed folder is
        // rescoped under an unchanged parent.
        if (returnedValue == -1)
        {
            return returnedValue;
        }

        // the folder tree XML for the moved folder is read after its own update; every object
        // element of type folder in it is rescoped with the same three ids.
        String path = ServiceLocator.getReader().getFolderTreeXml(folder_id, true);
        xmlDoc = CXmlDocumentFactory.createXMLDoc(path);
        nodeDoc = xmlDoc.getFirstChild();
        NodeList nodeObjList = CXmlDocumentFactory.getNodeObjListFromXPath(nodeDoc, "object[@type='folder']");

        // the loop stops at the first -1, leaving the remaining folders with their old scope; with
        // an empty list the parent update's row count, e.g. 1, is returned.
        for (int i = 0; i < nodeObjList.getLength(); i++)
        {
            Node node = nodeObjList.item(i);
            // each node must have an id attribute; its value goes into the WHERE clause verbatim.
            String id = node.getAttributes().getNamedItem("id").getNodeValue();
            query = "UPDATE #table_name# SET #field1_name# = #field1_value#,     #field2_name# = #field2_value#,     #field3_name# = #field3_value# WHERE #reference_field_name# = #reference_field_value#";
            query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_folder"},
                                                                    {"#reference_field_name#", "folder_id"},
                                                                    {"#reference_field_value#", "" + id},
                                                                    {"#field1_name#", "category_id"},
                                                                    {"#field1_value#", category_id},
                                                                    {"#field2_name#", "company_id"},
                                                                    {"#field2_value#", company_id},
                                                                    {"#field3_name#", "project_id"},
                                                                    {"#field3_value#", project_id}});
            returnedValue = this.executeUpdate((short)1, query);

            if (returnedValue == -1)
            {
                break;
            }
        }

        return returnedValue;
    }

    /**
     * moves a project folder under dst_folder_id and keeps only the destination's project:
     * category_id and company_id are forced to 1 on the folder and on every folder in its tree.
     * Returns -1 on the first failed update, otherwise the last row count.
     */
    public int moveProjectFolder(String folder_id, String dst_folder_id)
    {
        int returnedValue = 0;
        String query = "";
        Document xmlDoc = null;
        Node nodeDoc = null;
        String project_id = "1";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "moving project folder " + folder_id + " to project folder " + dst_folder_id + "...");
        xmlDoc = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getFolderContextXml(dst_folder_id));
        nodeDoc = xmlDoc.getFirstChild();
        // only the project object of the destination context is read, so the context need not
        // provide category or company values here.
        project_id = CXmlDocumentFactory.getNodeFromXPath(nodeDoc, "object[@name='project']").getAttributes().getNamedItem("value").getNodeValue();
        query = "UPDATE #table_name# SET #field1_name# = #field1_value#,     #field2_name# = #field2_value#,     #field3_name# = #field3_value#,     #field4_name# = #field4_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_folder"},
                                                                {"#reference_field_name#", "folder_id"},
                                                                {"#reference_field_value#", "" + folder_id},
                                                                {"#field1_name#", "folder_id_2"},
                                                                {"#field1_value#", "" + dst_folder_id},
                                                                {"#field2_name#", "category_id"},
                                                                {"#field2_value#", "1"},
                                                                {"#field3_name#", "company_id"},
                                                                {"#field3_value#", "1"},
                                                                {"#field4_name#", "project_id"},
                                                                {"#field4_value#", project_id}});
        returnedValue = this.executeUpdate((short)1, query);

        // no subtree update runs when the folder's own update failed.
        if (returnedValue == -1)
        {
            return returnedValue;
        }

        String path = ServiceLocator.getReader().getFolderTreeXml(folder_id, true);
        xmlDoc = CXmlDocumentFactory.createXMLDoc(path);
        nodeDoc = xmlDoc.getFirstChild();
        // every folder listed in the moved folder's tree gets category 1, company 1 and the
        // destination project.
        NodeList nodeObjList = CXmlDocumentFactory.getNodeObjListFromXPath(nodeDoc, "object[@type='folder']");

        for (int i = 0; i < nodeObjList.getLength(); i++)
        {
            Node node = nodeObjList.item(i);
            String id = node.getAttributes().getNamedItem("id").getNodeValue();
            query = "UPDATE #table_name# SET #field1_name# = #field1_value#,     #field2_name# = #field2_value#,     #field3_name# = #field3_value# WHERE #reference_field_name# = #reference_field_value#";
            query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_folder"},
                                                                    {"#reference_field_name#", "folder_id"},
                                                                    {"#reference_field_value#", "" + id},
                                                                    {"#field1_name#", "category_id"},
                                                                    {"#field1_value#", "1"},
                                                                    {"#field2_name#", "company_id"},
                                                                    {"#field2_value#", "1"},
                                                                    {"#field3_name#", "project_id"},
                                                                    {"#field3_value#", project_id}});
            returnedValue = this.executeUpdate((short)1, query);

            if (returnedValue == -1)
            {
                break;
            }
        }

        return returnedValue;
    }

    /**
     * attaches a folder directly to a company: dst_folder_id is the company id, not a folder id,
     * and dst_folder_type_id picks the folder_id_2 root value. Category and project become 1 on
     * the folder and on its whole tree.
     */
    public int moveFolderToCompany(String folder_id, String dst_folder_id, short dst_folder_type_id)
    {
        int returnedValue = 0;
        String query = "";
        Document xmlDoc = null;
        Node nodeDoc = null;

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "moving folder " + folder_id + " to company " + dst_folder_id + "...");
        int folder_type_id = -1;

        // only company types 1 and 2 are accepted, each mapping to the same folder_id_2 value; any
        // other type leaves folder_type_id at -1 and the method returns -1 without SQL.
        switch (dst_folder_type_id)
        {
            case 1:
                folder_type_id = 1;
                break;
            case 2:
                folder_type_id = 2;
        }
        if (folder_type_id != -1)
        {
            query = "UPDATE #table_name# SET #field1_name# = #field1_value#,     #field2_name# = #field2_value#,     #field3_name# = #field3_value#,     #field4_name# = #field4_value# WHERE #reference_field_name# = #reference_field_value#";
            // folder_id_2 receives the root value chosen above, while company_id receives
            // dst_folder_id verbatim.
            query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_folder"},
                                                                    {"#reference_field_name#", "folder_id"},
                                                                    {"#reference_field_value#", folder_id},
                                                                    {"#field1_name#", "folder_id_2"},
                                                                    {"#field1_value#", "" + folder_type_id},
                                                                    {"#field2_name#", "category_id"},
                                                                    {"#field2_value#", "1"},
                                                                    {"#field3_name#", "company_id"},
                                                                    {"#field3_value#", dst_folder_id},
                                                                    {"#field4_name#", "project_id"},
                                                                    {"#field4_value#", "1"}});
            returnedValue = this.executeUpdate((short)1, query);

            // a failed parent update returns at once, leaving the tree unchanged.
            if (returnedValue == -1)
            {
                return returnedValue;
            }

            String path = ServiceLocator.getReader().getFolderTreeXml(folder_id, true);
            xmlDoc = CXmlDocumentFactory.createXMLDoc(path);
            nodeDoc = xmlDoc.getFirstChild();
            NodeList nodeObjList = CXmlDocumentFactory.getNodeObjListFromXPath(nodeDoc, "object[@type='folder']");

            // each subtree folder gets the new company id and category and project reset to 1; the
            // first failure stops the loop and its -1 is returned.
            for (int i = 0; i < nodeObjList.getLength(); i++)
            {
                Node node = nodeObjList.item(i);
                String id = node.getAttributes().getNamedItem("id").getNodeValue();
                query = "UPDATE #table_name# SET #field1_name# = #field1_value#,     #field2_name# = #field2_value#,     #field3_name# = #field3_value# WHERE #reference_field_name# = #reference_field_value#";
                query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_folder"},
                                                                        {"#reference_field_name#", "folder_id"},
                                                                        {"#reference_field_value#", "" + id},
                                                                        {"#field1_name#", "category_id"},
                                                                        {"#field1_value#", "1"},
                                                                        {"#field2_name#", "company_id"},
                                                                        {"#field2_value#", dst_folder_id},
                                                                        {"#field3_name#", "project_id"},
                                                                        {"#field3_value#", "1"}});
                returnedValue = this.executeUpdate((short)1, query);

                if (returnedValue == -1)
                {
                    break;
                }
            }

            return returnedValue;
        }

        // reached only for unsupported company types.
        return -1;
    }

    /**
     * attaches a folder directly to a category: dst_folder_id is stored as category_id and
     * dst_folder_type_id picks the folder_id_2 root value. Company and project are reset to 1 on
     * the folder and its tree.
     */
    public int moveFolderToCategory(String folder_id, String dst_folder_id, short dst_folder_type_id)
    {
        int returnedValue = 0;
        String query = "";
        Document xmlDoc = null;
        Node nodeDoc = null;

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "moving folder " + folder_id + " to category " + dst_folder_id + "...");
        int folder_type_id = -1;

        // accepted types map 4 to 3, 5 to 4, 7 to 5 and 9 to 7; any other type leaves -1 and the
        // method returns -1 without touching the database. Example: type 7 writes folder_id_2 = 5.
        switch (dst_folder_type_id)
        {
            case 4:
                folder_type_id = 3;
                break;
            case 5:
                folder_type_id = 4;
                break;
            case 7:
                folder_type_id = 5;
                break;
            case 9:
                folder_type_id = 7;
        }
        if (folder_type_id != -1)
        {
            query = "UPDATE #table_name# SET #field1_name# = #field1_value#,     #field2_name# = #field2_value#,     #field3_name# = #field3_value#,     #field4_name# = #field4_value# WHERE #reference_field_name# = #reference_field_value#";
            query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_folder"},
                                                                    {"#reference_field_name#", "folder_id"},
                                                                    {"#reference_field_value#", folder_id},
                                                                    {"#field1_name#", "folder_id_2"},
                                                                    {"#field1_value#", "" + folder_type_id},
                                                                    {"#field2_name#", "category_id"},
                                                                    {"#field2_value#", dst_folder_id},
                                                                    {"#field3_name#", "company_id"},
                                                                    {"#field3_value#", "1"},
                                                                    {"#field4_name#", "project_id"},
                                                                    {"#field4_value#", "1"}});
            returnedValue = this.executeUpdate((short)1, query);

            // as in the other moves, a failed parent update returns before the subtree is read.
            if (returnedValue == -1)
            {
                return returnedValue;
            }

            String path = ServiceLocator.getReader().getFolderTreeXml(folder_id, true);
            xmlDoc = CXmlDocumentFactory.createXMLDoc(path);
            nodeDoc = xmlDoc.getFirstChild();
            NodeList nodeObjList = CXmlDocumentFactory.getNodeObjListFromXPath(nodeDoc, "object[@type='folder']");

            // every folder in the moved folder's tree receives the new category_id; the loop stops
            // at the first -1.
            for (int i = 0; i < nodeObjList.getLength(); i++)
            {
                Node node = nodeObjList.item(i);
                String id = node.getAttributes().getNamedItem("id").getNodeValue();
                query = "UPDATE #table_name# SET #field1_name# = #field1_value#,     #field2_name# = #field2_value#,     #field3_name# = #field3_value# WHERE #reference_field_name# = #reference_field_value#";
                query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_folder"},
                                                                        {"#reference_field_name#", "folder_id"},
                                                                        {"#reference_field_value#", "" + id},
                                                                        {"#field1_name#", "category_id"},
                                                                        {"#field1_value#", dst_folder_id},
                                                                        {"#field2_name#", "company_id"},
                                                                        {"#field2_value#", "1"},
                                                                        {"#field3_name#", "project_id"},
                                                                        {"#field3_value#", "1"}});
                returnedValue = this.executeUpdate((short)1, query);

                if (returnedValue == -1)
                {
                    break;
                }
            }

            return returnedValue;
        }

        return -1;
    }

    /**
     * attaches a folder directly to a project: folder_id_2 is always set to 10 and project_id to
     * dst_folder_id, with category and company reset to 1 on the folder and on every folder in its
     * tree. Returns -1 on the first failure, otherwise the last row count.
     */
    public int moveProjectFolderToProject(String folder_id, String dst_folder_id, short dst_folder_type_id)
    {
        int returnedValue = 0;
        String query = "";
        Document xmlDoc = null;
        Node nodeDoc = null;

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "moving project folder " + folder_id + " to project " + dst_folder_id + "...");
        int folder_type_id = 10;
        if (folder_type_id != -1)
        {
            query = "UPDATE #table_name# SET #field1_name# = #field1_value#,     #field2_name# = #field2_value#,     #field3_name# = #field3_value#,     #field4_name# = #field4_value# WHERE #reference_field_name# = #reference_field_value#";
            // dst_folder_id goes into project_id verbatim, so it must be a numeric literal.
            query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_folder"},
                                                                    {"#reference_field_name#", "folder_id"},
                                                                    {"#reference_field_value#", folder_id},
                                                                    {"#field1_name#", "folder_id_2"},
                                                                    {"#field1_value#", "" + folder_type_id},
                                                                    {"#field2_name#", "category_id"},
                                                                    {"#field2_value#", "1"},
                                                                    {"#field3_name#", "company_id"},
                                                                    {"#field3_value#", "1"},
                                                                    {"#field4_name#", "project_id"},
                                                                    {"#field4_value#", dst_folder_id}});
            returnedValue = this.executeUpdate((short)1, query);

            if (returnedValue == -1)
            {
                return returnedValue;
            }

            String path = ServiceLocator.getReader().getFolderTreeXml(folder_id, true);
            xmlDoc = CXmlDocumentFactory.createXMLDoc(path);
            nodeDoc = xmlDoc.getFirstChild();
            NodeList nodeObjList = CXmlDocumentFactory.getNodeObjListFromXPath(nodeDoc, "object[@type='folder']");

            // subtree folders take the new project id; the first failure stops the loop and is
            // returned.
            for (int i = 0; i < nodeObjList.getLength(); i++)
            {
                Node node = nodeObjList.item(i);
                String id = node.getAttributes().getNamedItem("id").getNodeValue();
                query = "UPDATE #table_name# SET #field1_name# = #field1_value#,     #field2_name# = #field2_value#,     #field3_name# = #field3_value# WHERE #reference_field_name# = #reference_field_value#";
                query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_folder"},
                                                                        {"#reference_field_name#", "folder_id"},
                                                                        {"#reference_field_value#", "" + id},
                                                                        {"#field1_name#", "category_id"},
                                                                        {"#field1_value#", "1"},
                                                                        {"#field2_name#", "company_id"},
                                                                        {"#field2_value#", "1"},
                                                                        {"#field3_name#", "project_id"},
                                                                        {"#field3_value#", dst_folder_id}});
                returnedValue = this.executeUpdate((short)1, query);

                if (returnedValue == -1)
                {
                    break;
                }
            }

            return returnedValue;
        }

        return -1;
    }

    /**
     * returns a folder to the root of its type: folder_id_2 becomes the root value for
     * src_folder_type_id and all three scope ids become 1. Unlike the other moves, only the folder
     * itself is updated; folders in its tree keep their scope.
     */
    public int moveFolderToRoot(String folder_id, short src_folder_type_id)
    {
        int returnedValue = 0;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "moving folder " + folder_id + " to root folder...");
        int folder_type_id = -1;

        // supported types map 3 to 8, 4 to 3, 5 to 4, 6 to 9, 8 to 6, 9 to 7, 10 to 11, 11 to 12
        // and 12 to 13; types 1, 2 and 7 and any other value fall through and return -1. Example:
        // type 4 writes folder_id_2 = 3.
        switch (src_folder_type_id)
        {
            case 3:
                folder_type_id = 8;
                break;
            case 4:
                folder_type_id = 3;
                break;
            case 5:
                folder_type_id = 4;
                break;
            case 6:
                folder_type_id = 9;
                break;
            case 8:
                folder_type_id = 6;
                break;
            case 9:
                folder_type_id = 7;
                break;
            case 10:
                folder_type_id = 11;
                break;
            case 11:
                folder_type_id = 12;
                break;
            case 12:
                folder_type_id = 13;
        }
        if (folder_type_id != -1)
        {
            query = "UPDATE #table_name# SET #field1_name# = #field1_value#,     #field2_name# = #field2_value#,     #field3_name# = #field3_value#,     #field4_name# = #field4_value# WHERE #reference_field_name# = #reference_field_value#";
            query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_folder"},
                                                                    {"#reference_field_name#", "folder_id"},
                                                                    {"#reference_field_value#", folder_id},
                                                                    {"#field1_name#", "folder_id_2"},
                                                                    {"#field1_value#", "" + folder_type_id},
                                                                    {"#field2_name#", "category_id"},
                                                                    {"#field2_value#", "1"},
                                                                    {"#field3_name#", "company_id"},
                                                                    {"#field3_value#", "1"},
                                                                    {"#field4_name#", "project_id"},
                                                                    {"#field4_value#", "1"}});
            returnedValue = this.executeUpdate((short)1, query);

            return returnedValue;
        }

        return -1;
    }

    /**
     * sets folder_id on one table_user row; both user_id and dst_folder_id are inserted verbatim,
     * so both must be numeric literals. Returns the row count, 0 if the user does not exist.
     */
    public int moveUserToFolder(String user_id, String dst_folder_id)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "moving user " + user_id + " to folder " + dst_folder_id + "...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_user"},
                                                                {"#reference_field_name#", "user_id"},
                                                                {"#reference_field_value#", user_id},
                                                                {"#field_name#", "folder_id"},
                                                                {"#field_value#", dst_folder_id}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * same single-column folder move for table_usergroup, keyed by usergroup_id; both ids go in
     * verbatim.
     */
    public int moveUserGroupToFolder(String usergroup_id, String dst_folder_id)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "moving user group " + usergroup_id + " to folder " + dst_folder_id + "...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_usergroup"},
                                                                {"#reference_field_name#", "usergroup_id"},
                                                                {"#reference_field_value#", usergroup_id},
                                                                {"#field_name#", "folder_id"},
                                                                {"#field_value#", dst_folder_id}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * renames a user group; the name is escaped and quoted, the id inserted verbatim. Example:
     * ("3", "QA") gives UPDATE table_usergroup SET usergroup_name = 'QA' WHERE usergroup_id = 3
     * for text with no special characters.
     */
    public int updateUserGroupDetails(String usergroup_id, String usergroup_name)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update user group " + usergroup_id + " details...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_usergroup"},
                                                                {"#reference_field_name#", "usergroup_id"},
                                                                {"#reference_field_value#", usergroup_id},
                                                                {"#field_name#", "usergroup_name"},
                                                                {"#field_value#", "'" + SqlQueryBuilder.escapeSqlValue(usergroup_name) + "'"}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * updates a profile's name and rights string together in table_userprofile; both text values
     * are escaped and quoted, so rights is stored as one opaque string.
     */
    public int updateUserProfileDetails(String userprofile_id, String userprofile_name, String rights)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update user profile " + userprofile_id + " details...");
        query = "UPDATE #table_name# SET #field1_name# = #field1_value#,     #field2_name# = #field2_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_userprofile"},
                                                                {"#reference_field_name#", "userprofile_id"},
                                                                {"#reference_field_value#", userprofile_id},
                                                                {"#field1_name#", "userprofile_name"},
                                                                {"#field1_value#", "'" + SqlQueryBuilder.escapeSqlValue(userprofile_name) + "'"},
                                                                {"#field2_name#", "rights"},
                                                                {"#field2_value#", "'" + SqlQueryBuilder.escapeSqlValue(rights) + "'"}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * overwrites six user columns in one statement; every value, including country_id and
     * title_id, is escaped and quoted, so they are stored and compared as text literals.
     */
    public int updateUserDetails(String user_id, String user_name, String user_local, String user_email, String user_enabled, String country_id, String title_id)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update user " + user_id + " details...");
        // a null user_enabled defaults to "1" before quoting; other null arguments are passed to
        // escapeSqlValue unchanged.
        if (user_enabled == null) user_enabled = "1";
        query = "UPDATE #table_name# SET #field1_name# = #field1_value#,     #field2_name# = #field2_value#,     #field3_name# = #field3_value#,     #field4_name# = #field4_value#,     #field5_name# = #field5_value#,     #field6_name# = #field6_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_user"},
                                                                {"#reference_field_name#", "user_id"},
                                                                {"#reference_field_value#", user_id},
                                                                {"#field1_name#", "user_name"},
                                                                {"#field1_value#", "'" + SqlQueryBuilder.escapeSqlValue(user_name) + "'"},
                                                                {"#field2_name#", "user_local"},
                                                                {"#field2_value#", "'" + SqlQueryBuilder.escapeSqlValue(user_local) + "'"},
                                                                {"#field3_name#", "user_email"},
                                                                {"#field3_value#", "'" + SqlQueryBuilder.escapeSqlValue(user_email) + "'"},
                                                                {"#field4_name#", "user_enabled"},
                                                                {"#field4_value#", "'" + SqlQueryBuilder.escapeSqlValue(user_enabled) + "'"},
                                                                {"#field5_name#", "country_id"},
                                                                {"#field5_value#", "'" + SqlQueryBuilder.escapeSqlValue(country_id) + "'"},
                                                                {"#field6_name#", "title_id"},
                                                                {"#field6_value#", "'" + SqlQueryBuilder.escapeSqlValue(title_id) + "'"}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * like updateUserDetails but also writes user_password, password_date and last_passwords in
     * the same statement, so profile and password change together or not at all.
     */
    public int updateUserDetailsWithPassword(String user_id, String user_name, String user_password, String user_local, String user_email, String user_enabled, String country_id, String title_id, String password_date, String last_passwords)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update user " + user_id + " details (incl. password)...");
        // same null default for user_enabled as in updateUserDetails.
        if (user_enabled == null) user_enabled = "1";
        query = "UPDATE #table_name# SET #field1_name# = #field1_value#,     #field2_name# = #field2_value#,     #field3_name# = #field3_value#,     #field4_name# = #field4_value#,     #field5_name# = #field5_value#,     #field6_name# = #field6_value#,     #field7_name# = #field7_value#,     #field8_name# = #field8_value#,     #field9_name# = #field9_value# WHERE #reference_field_name# = #reference_field_value#";
        // password_date is formatted by CSqlUtils.dateTime for the active dialect instead of being
        // quoted; the password and last_passwords strings are stored as given after escaping.
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_user"},
                                                                {"#reference_field_name#", "user_id"},
                                                                {"#reference_field_value#", user_id},
                                                                {"#field1_name#", "user_name"},
                                                                {"#field1_value#", "'" + SqlQueryBuilder.escapeSqlValue(user_name) + "'"},
                                                                {"#field2_name#", "user_password"},
                                                                {"#field2_value#", "'" + SqlQueryBuilder.escapeSqlValue(user_password) + "'"},
                                                                {"#field3_name#", "user_local"},
                                                                {"#field3_value#", "'" + SqlQueryBuilder.escapeSqlValue(user_local) + "'"},
                                                                {"#field4_name#", "user_email"},
                                                                {"#field4_value#", "'" + SqlQueryBuilder.escapeSqlValue(user_email) + "'"},
                                                                {"#field5_name#", "user_enabled"},
                                                                {"#field5_value#", "'" + SqlQueryBuilder.escapeSqlValue(user_enabled) + "'"},
                                                                {"#field6_name#", "country_id"},
                                                                {"#field6_value#", "'" + SqlQueryBuilder.escapeSqlValue(country_id) + "'"},
                                                                {"#field7_name#", "title_id"},
                                                                {"#field7_value#", "'" + SqlQueryBuilder.escapeSqlValue(title_id) + "'"},
                                                                {"#field8_name#", "password_date"},
                                                                {"#field8_value#", CSqlUtils.dateTime(password_date, AppContext.activeTabIndex)},
                                                                {"#field9_name#", "last_passwords"},
                                                                {"#field9_value#", "'" + SqlQueryBuilder.escapeSqlValue(last_passwords) + "'"}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * stores the user's LDAP distinguished name as an escaped, quoted string; user_id goes in
     * verbatim.
     */
    public int updateUserLdapDn(String user_id, String ldap_dn)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update user " + user_id + " LDAP dn...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_user"},
                                                                {"#reference_field_name#", "user_id"},
                                                                {"#reference_field_value#", user_id},
                                                                {"#field_name#", "ldap_dn"},
                                                                {"#field_value#", "'" + SqlQueryBuilder.escapeSqlValue(ldap_dn) + "'"}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * writes the password, its date and the last_passwords list in one statement, leaving the
     * other user columns untouched; password_date goes through CSqlUtils.dateTime.
     */
    public int updateUserPassword(String user_id, String user_password, String password_date, String last_passwords)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update user " + user_id + " password...");
        query = "UPDATE #table_name# SET #field1_name# = #field1_value#,     #field2_name# = #field2_value#,     #field3_name# = #field3_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_user"},
                                                                {"#reference_field_name#", "user_id"},
                                                                {"#reference_field_value#", user_id},
                                                                {"#field1_name#", "user_password"},
                                                                {"#field1_value#", "'" + SqlQueryBuilder.escapeSqlValue(user_password) + "'"},
                                                                {"#field2_name#", "password_date"},
                                                                {"#field2_value#", CSqlUtils.dateTime(password_date, AppContext.activeTabIndex)},
                                                                {"#field3_name#", "last_passwords"},
                                                                {"#field3_value#", "'" + SqlQueryBuilder.escapeSqlValue(last_passwords) + "'"}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * replaces a user's icon with the uploaded file from the request. The statement is prepared
     * here, parameter 2 bound to user_id, and uploadAttachment binds parameter 1, executes and
     * closes it. Returns 0 after a non-negative upload result, -1 otherwise; a user_id matching no
     * row still gives 0.
     */
    public int updateUserPhoto(HttpSession session, HttpServletRequest request, String user_id)
    {
        int returnedValue = -1;
        Connection conn = null;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "updating user " + user_id + " photo...");
        try
        {
            // the connection is taken directly from the factory instead of through executeUpdate,
            // because the icon must be bound as a binary stream.
            conn = AppContext.connectionFactory.getConnection();
            query = "UPDATE table_user SET icon = ? WHERE user_id = ?";
            PreparedStatement preparedStatement = conn.prepareStatement(query);
            // user_id is bound as a string parameter, so unlike the template methods it needs no
            // quoting; it is set before the upload call because uploadAttachment only binds
            // parameter 1.
            preparedStatement.setString(2, user_id);

            // uploadAttachment owns the statement from here on: it executes and closes it, while
            // the connection stays with this method and is freed below.
            returnedValue = this.uploadAttachment(preparedStatement, request);
            if (returnedValue < 0)
            {
                // a negative upload result frees the connection and returns -1 at once.
                AppContext.connectionFactory.freeConnection(conn);
                return -1;
            }
        }
        catch (Exception e)
        {
            // any exception while preparing or binding switches setStudioVisible off, logs the
            // message, frees the connection and returns -1.
            DatabaseSetup.setStudioVisible(false);
            CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[thread utils  ]  ", "Exception: " + e.getMessage());
            AppContext.connectionFactory.freeConnection(conn);

            return -1;
        }
        AppContext.connectionFactory.freeConnection(conn);

        // success returns 0, not the row count.
        return 0;
    }

    /**
     * clears the photo by setting icon to NULL on the table_user row; user_id goes in verbatim.
     */
    public int deleteUserPhoto(String user_id)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "delete user " + user_id + " photo...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_user"},
                                                                {"#reference_field_name#", "user_id"},
                                                                {"#reference_field_value#", user_id},
                                                                {"#field_name#", "icon"},
                                                                {"#field_value#", "NULL"}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * sets user_enabled as an escaped, quoted string, the same form updateUserDetails writes.
     */
    public int updateUserEnabled(String user_id, String user_enabled)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update user " + user_id + " enabled...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_user"},
                                                                {"#reference_field_name#", "user_id"},
                                                                {"#reference_field_value#", user_id},
                                                                {"#field_name#", "user_enabled"},
                                                                {"#field_value#", "'" + SqlQueryBuilder.escapeSqlValue(user_enabled) + "'"}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * stores the preferences text of one user. Dialects 1, 3 and 4 inline it as an escaped
     * literal; dialect 2 binds it as a CLOB through executeUpdateWithClob; any other index runs
     * nothing and returns -1.
     */
    public int updateUserPreferences(String user_id, String preferences)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update user " + user_id + " preferences...");
        // this test reads AppContext.activeTabIndex, while the CLOB branch below tests
        // AppSettings.activeTabIndex.
        if (AppContext.activeTabIndex == 1 || AppContext.activeTabIndex == 4 || AppContext.activeTabIndex == 3)
        {
            query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
            query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_user"},
                                                                     {"#reference_field_name#", "user_id"},
                                                                     {"#reference_field_value#", user_id},
                                                                     {"#field_name#", "preferences"},
                                                                     {"#field_value#", "'" + SqlQueryBuilder.escapeSqlValue(preferences) + "'"}});
            returnedValue = this.executeUpdate((short)1, query);
        }
        else
        if (AppSettings.activeTabIndex == 2)
        {
            // the template keeps a ? where the value would be, so the one remaining placeholder is
            // the CLOB bound at index 1.
            query = "UPDATE #table_name# SET #field_name# = ? WHERE #reference_field_name# = #reference_field_value#";
            query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_user"},
                                                                     {"#reference_field_name#", "user_id"},
                                                                     {"#reference_field_value#", user_id},
                                                                     {"#field_name#", "preferences"}});
            // executeUpdateWithClob casts the statement to OracleCallableStatement, so this branch
            // needs the Oracle driver.
            returnedValue = this.executeUpdateWithClob((short)1, query, preferences);
        }

        return returnedValue;
    }

    /**
     * replaces the weekend days of a country; unlike most lookups, country_id is escaped and
     * quoted in the WHERE clause, so it is compared as text.
     */
    public int updateCountryWeekends(String country_id, String days)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update country " + country_id + " weekends with " + days + "...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_weekend"},
                                                                {"#reference_field_name#", "country_id"},
                                                                {"#reference_field_value#", "'" + SqlQueryBuilder.escapeSqlValue(country_id) + "'"},
                                                                {"#field_name#", "days"},
                                                                {"#field_value#", "'" + SqlQueryBuilder.escapeSqlValue(days) + "'"}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * renames a SUT; the name is escaped and quoted, sut_id inserted verbatim. Example: ("7",
     * "Lab") gives UPDATE table_sut SET sut_name = 'Lab' WHERE sut_id = 7 for text with no special
     * characters.
     */
    public int updateSutName(String sut_id, String sut_name)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update sut " + sut_id + " name...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_sut"},
                                                                {"#reference_field_name#", "sut_id"},
                                                                {"#reference_field_value#", sut_id},
                                                                {"#field_name#", "sut_name"},
                                                                {"#field_value#", "'" + SqlQueryBuilder.escapeSqlValue(sut_name) + "'"}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * renames a saved SQL report in table_sqlreport; same quoting rules as the other rename
     * methods.
     */
    public int updateSqlReportName(String sqlreport_id, String sqlreport_name)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update sql report " + sqlreport_id + " name...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_sqlreport"},
                                                                {"#reference_field_name#", "sqlreport_id"},
                                                                {"#reference_field_value#", sqlreport_id},
                                                                {"#field_name#", "sqlreport_name"},
                                                                {"#field_value#", "'" + SqlQueryBuilder.escapeSqlValue(sqlreport_name) + "'"}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * overwrites an agent's name, OS and description together; all three are escaped and quoted,
     * and agent_id goes in verbatim.
     */
    public int updateAgentDetails(String agent_id, String agent_name, String agent_os, String agent_description)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update agent " + agent_id + " details...");
        query = "UPDATE #table_name# SET #field1_name# = #field1_value#,     #field2_name# = #field2_value#,     #field3_name# = #field3_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_agent"},
                                                                {"#reference_field_name#", "agent_id"},
                                                                {"#reference_field_value#", agent_id},
                                                                {"#field1_name#", "agent_name"},
                                                                {"#field1_value#", "'" + SqlQueryBuilder.escapeSqlValue(agent_name) + "'"},
                                                                {"#field2_name#", "agent_os"},
                                                                {"#field2_value#", "'" + SqlQueryBuilder.escapeSqlValue(agent_os) + "'"},
                                                                {"#field3_name#", "agent_description"},
                                                                {"#field3_value#", "'" + SqlQueryBuilder.escapeSqlValue(agent_description) + "'"}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * stores the last user name seen for an agent as an escaped, quoted string.
     */
    public int updateAgentLastUserName(String agent_id, String last_user_name)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update agent " + agent_id + " last user name...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_agent"},
                                                                {"#reference_field_name#", "agent_id"},
                                                                {"#reference_field_value#", agent_id},
                                                                {"#field_name#", "last_user_name"},
                                                                {"#field_value#", "'" + SqlQueryBuilder.escapeSqlValue(last_user_name) + "'"}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * last_keepalive is inserted verbatim, so the caller must pass a complete SQL literal or
     * expression for that column.
     */
    public int updateAgentLastKeepalive(String agent_id, String last_keepalive)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update agent " + agent_id + " last keepalive...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_agent"},
                                                                {"#reference_field_name#", "agent_id"},
                                                                {"#reference_field_value#", agent_id},
                                                                {"#field_name#", "last_keepalive"},
                                                                {"#field_value#", last_keepalive}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * last_work is likewise inserted verbatim, with no quoting or date formatting.
     */
    public int updateAgentLastWork(String agent_id, String last_work)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update agent " + agent_id + " last work...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_agent"},
                                                                {"#reference_field_name#", "agent_id"},
                                                                {"#reference_field_value#", agent_id},
                                                                {"#field_name#", "last_work"},
                                                                {"#field_value#", last_work}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * renames a company in table_company; company_id goes in verbatim and the name is escaped and
     * quoted.
     */
    public int updateCompanyName(String company_id, String company_name)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update company " + company_id + " details...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_company"},
                                                                {"#reference_field_name#", "company_id"},
                                                                {"#reference_field_value#", company_id},
                                                                {"#field_name#", "company_name"},
                                                                {"#field_value#", "'" + SqlQueryBuilder.escapeSqlValue(company_name) + "'"}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * overwrites a category's name, environment description and jar name in one statement; all
     * three are escaped and quoted.
     */
    public int updateCategoryDetails(String category_id, String category_name, String category_envDesc, String category_jarName)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update category " + category_id + " details...");
        query = "UPDATE #table_name# SET #field1_name# = #field1_value#,     #field2_name# = #field2_value#,     #field3_name# = #field3_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_category"},
                                                                {"#reference_field_name#", "category_id"},
                                                                {"#reference_field_value#", category_id},
                                                                {"#field1_name#", "category_name"},
                                                                {"#field1_value#", "'" + SqlQueryBuilder.escapeSqlValue(category_name) + "'"},
                                                                {"#field2_name#", "category_envDesc"},
                                                                {"#field2_value#", "'" + SqlQueryBuilder.escapeSqlValue(category_envDesc) + "'"},
                                                                {"#field3_name#", "category_jarName"},
                                                                {"#field3_value#", "'" + SqlQueryBuilder.escapeSqlValue(category_jarName) + "'"}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * rewrites one dated statistics row of a category: the row is found by category_id and the old
     * date date_submitted1, then moved to date_submitted with new counts. Example: passing the
     * same date twice only refreshes the three counts. The counts go in verbatim and must be
     * numeric literals.
     */
    public int updateCategoryStats(String category_id, String date_submitted1, String date_submitted, String nb_cases, String nb_cases_developed, String nb_cases_authored)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update category " + category_id + " stats...");
        query = "UPDATE #table_name# SET #field1_name# = #field1_value#,     #field2_name# = #field2_value#,     #field3_name# = #field3_value#,     #field4_name# = #field4_value# WHERE #reference_field1_name# = #reference_field1_value# AND #reference_field2_name# = #reference_field2_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_category_stat"}, {"#reference_field1_name#", "category_id"}, {"#reference_field1_value#", category_id},
                                                                {"#reference_field2_name#", "date_submitted"}, {"#reference_field2_value#", CSqlUtils.dateTime(date_submitted1, AppContext.activeTabIndex)},
                                                                {"#field1_name#", "date_submitted"},
                                                                {"#field1_value#", CSqlUtils.dateTime(date_submitted, AppContext.activeTabIndex)},
                                                                {"#field2_name#", "nb_cases"},
                                                                {"#field2_value#", nb_cases},
                                                                {"#field3_name#", "nb_cases_developed"},
                                                                {"#field3_value#", nb_cases_developed},
                                                                {"#field4_name#", "nb_cases_authored"},
                                                                {"#field4_value#", nb_cases_authored}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * updates one defect statistics row found by the tracker database type, container type, type,
     * container name and old date, moving it to the new date with a new stat string. Both dates go
     * through CSqlUtils.dateTime.
     */
    public int updateDefectContainerStats(int database_type_id, short container_type, short type, String container, String date_submitted1, String date_submitted, String stat)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update defect container " + container + " stats...");
        query = "UPDATE #table_name# SET #field1_name# = #field1_value#,     #field2_name# = #field2_value# WHERE #reference_field1_name# = #reference_field1_value# AND #reference_field2_name# = #reference_field2_value# AND #reference_field3_name# = #reference_field3_value# AND #reference_field4_name# = #reference_field4_value# AND #reference_field5_name# = #reference_field5_value#";
        // database_type_id indexes AppContext.bugTrackingDatabaseTypes, so it must lie within that
        // array; the stored and matched value is the entry, not the index.
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_def_stat"},
                                                                {"#reference_field1_name#", "database_type"},
                                                                {"#reference_field1_value#", "" + AppContext.bugTrackingDatabaseTypes[database_type_id]},
                                                                {"#reference_field2_name#", "container_type"},
                                                                {"#reference_field2_value#", "" + container_type},
                                                                {"#reference_field3_name#", "type"},
                                                                {"#reference_field3_value#", "" + type},
                                                                {"#reference_field4_name#", "container"},
                                                                {"#reference_field4_value#", "'" + SqlQueryBuilder.escapeSqlValue(container) + "'"},
                                                                {"#reference_field5_name#", "date_submitted"},
                                                                {"#reference_field5_value#", CSqlUtils.dateTime(date_submitted1, AppContext.activeTabIndex)},
                                                                {"#field1_name#", "date_submitted"},
                                                                {"#field1_value#", CSqlUtils.dateTime(date_submitted, AppContext.activeTabIndex)},
                                                                {"#field2_name#", "stat"},
                                                                {"#field2_value#", "'" + SqlQueryBuilder.escapeSqlValue(stat) + "'"}});
        // in dialect 2, an empty container turns each = '' in the built statement into IS NULL, so
        // the container test becomes container IS NULL. Dialect 2 is also the one that sends
        // preferences through the Oracle CLOB call, and Oracle stores empty strings as NULL, so =
        // '' would match no row. container must not be null here, since its length is read.
        if (AppContext.activeTabIndex == 2 && container.length() == 0)
        {
            query = query.replaceAll("= ''", "IS NULL");
        }
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * updates a defect history row keyed by conn_index, type, folder_id and the old date; the
     * numeric arguments are turned into text and inserted bare, the stat string is escaped and
     * quoted.
     */
    public int updateDefectFolderStats(int conn_index, short type, int folder_id, String date_submitted1, String date_submitted, String stat)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update defect folder " + folder_id + " stats...");
        query = "UPDATE #table_name# SET #field1_name# = #field1_value#,     #field2_name# = #field2_value# WHERE #reference_field1_name# = #reference_field1_value# AND #reference_field2_name# = #reference_field2_value# AND #reference_field3_name# = #reference_field3_value# AND #reference_field4_name# = #reference_field4_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_def_hist"},
                                                                {"#reference_field1_name#", "conn_index"},
                                                                {"#reference_field1_value#", "" + conn_index},
                                                                {"#reference_field2_name#", "type"},
                                                                {"#reference_field2_value#", "" + type},
                                                                {"#reference_field3_name#", "folder_id"},
                                                                {"#reference_field3_value#", "" + folder_id},
                                                                {"#reference_field4_name#", "date_submitted"},
                                                                {"#reference_field4_value#", CSqlUtils.dateTime(date_submitted1, AppContext.activeTabIndex)},
                                                                {"#field1_name#", "date_submitted"},
                                                                {"#field1_value#", CSqlUtils.dateTime(date_submitted, AppContext.activeTabIndex)},
                                                                {"#field2_name#", "stat"},
                                                                {"#field2_value#", "'" + SqlQueryBuilder.escapeSqlValue(stat) + "'"}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * moves a SUT statistics row from date_submitted1 to date_submitted and replaces its stat
     * text; the row is keyed by type and id as well.
     */
    public int updateSutContainerStats(short type, int id, String date_submitted1, String date_submitted, String stat)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update SUT container " + id + " stats...");
        query = "UPDATE #table_name# SET #field1_name# = #field1_value#,     #field2_name# = #field2_value# WHERE #reference_field1_name# = #reference_field1_value# AND #reference_field2_name# = #reference_field2_value# AND #reference_field3_name# = #reference_field3_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_sut_stat"},
                                                                {"#reference_field1_name#", "type"},
                                                                {"#reference_field1_value#", "" + type},
                                                                {"#reference_field2_name#", "id"},
                                                                {"#reference_field2_value#", "" + id},
                                                                {"#reference_field3_name#", "date_submitted"},
                                                                {"#reference_field3_value#", CSqlUtils.dateTime(date_submitted1, AppContext.activeTabIndex)},
                                                                {"#field1_name#", "date_submitted"},
                                                                {"#field1_value#", CSqlUtils.dateTime(date_submitted, AppContext.activeTabIndex)},
                                                                {"#field2_name#", "stat"},
                                                                {"#field2_value#", "'" + SqlQueryBuilder.escapeSqlValue(stat) + "'"}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * SUT-defect statistics counterpart: the key adds the tracker database type from
     * AppContext.bugTrackingDatabaseTypes and a quoted sut_id, so database_type_id must be a valid
     * index there.
     */
    public int updateSutDefectStats(int database_type_id, short type, String sut_id, String date_submitted1, String date_submitted, String stat)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update SUT defect " + sut_id + " stats...");
        query = "UPDATE #table_name# SET #field1_name# = #field1_value#,     #field2_name# = #field2_value# WHERE #reference_field1_name# = #reference_field1_value# AND #reference_field2_name# = #reference_field2_value# AND #reference_field3_name# = #reference_field3_value# AND #reference_field4_name# = #reference_field4_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_sut_def_stat"},
                                                                {"#reference_field1_name#", "database_type"},
                                                                {"#reference_field1_value#", "" + AppContext.bugTrackingDatabaseTypes[database_type_id]},
                                                                {"#reference_field2_name#", "type"},
                                                                {"#reference_field2_value#", "" + type},
                                                                {"#reference_field3_name#", "sut_id"},
                                                                {"#reference_field3_value#", "'" + SqlQueryBuilder.escapeSqlValue(sut_id) + "'"},
                                                                {"#reference_field4_name#", "date_submitted"},
                                                                {"#reference_field4_value#", CSqlUtils.dateTime(date_submitted1, AppContext.activeTabIndex)},
                                                                {"#field1_name#", "date_submitted"},
                                                                {"#field1_value#", CSqlUtils.dateTime(date_submitted, AppContext.activeTabIndex)},
                                                                {"#field2_name#", "stat"},
                                                                {"#field2_value#", "'" + SqlQueryBuilder.escapeSqlValue(stat) + "'"}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * sets a schedule's enabled flag, period and time; schedule_enabled goes in verbatim while
     * every and at are escaped and quoted.
     */
    public int updateScheduleConf(String schedule_id, String schedule_enabled, String schedule_every, String schedule_at)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update schedule " + schedule_id + " conf...");
        query = "UPDATE #table_name# SET #field1_name# = #field1_value#,     #field2_name# = #field2_value#,     #field3_name# = #field3_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_sch"},
                                                                {"#reference_field_name#", "schedule_id"},
                                                                {"#reference_field_value#", schedule_id},
                                                                {"#field1_name#", "schedule_enabled"},
                                                                {"#field1_value#", schedule_enabled},
                                                                {"#field2_name#", "schedule_every"},
                                                                {"#field2_value#", "'" + SqlQueryBuilder.escapeSqlValue(schedule_every) + "'"},
                                                                {"#field3_name#", "schedule_at"},
                                                                {"#field3_value#", "'" + SqlQueryBuilder.escapeSqlValue(schedule_at) + "'"}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * assigns a schedule's operator by writing user_id verbatim into table_sch.
     */
    public int updateScheduleOperator(String schedule_id, String user_id)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update schedule " + schedule_id + " operator...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_sch"},
                                                                {"#reference_field_name#", "schedule_id"},
                                                                {"#reference_field_value#", schedule_id},
                                                                {"#field_name#", "user_id"},
                                                                {"#field_value#", user_id}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * sets the SUT of a schedule; sut_id is inserted verbatim, so NULL clears it.
     */
    public int updateScheduleSut(String schedule_id, String sut_id)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update schedule " + schedule_id + " sut...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_sch"},
                                                                {"#reference_field_name#", "schedule_id"},
                                                                {"#reference_field_value#", schedule_id},
                                                                {"#field_name#", "sut_id"},
                                                                {"#field_value#", sut_id}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * overwrites a folder's name and description together; folder_id goes in verbatim.
     */
    public int updateFolderDetails(String folder_id, String folder_name, String folder_description)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update folder " + folder_id + " details...");
        query = "UPDATE #table_name# SET #field1_name# = #field1_value#,     #field2_name# = #field2_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_folder"},
                                                                {"#reference_field_name#", "folder_id"},
                                                                {"#reference_field_value#", folder_id},
                                                                {"#field1_name#", "folder_name"},
                                                                {"#field1_value#", "'" + SqlQueryBuilder.escapeSqlValue(folder_name) + "'"},
                                                                {"#field2_name#", "folder_description"},
                                                                {"#field2_value#", "'" + SqlQueryBuilder.escapeSqlValue(folder_description) + "'"}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * sets author_id on a test row; both ids go in verbatim.
     */
    public int updateTestAuthor(String test_id, String author_id)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update test " + test_id + " author...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_test"},
                                                                {"#reference_field_name#", "test_id"},
                                                                {"#reference_field_value#", test_id},
                                                                {"#field_name#", "author_id"},
                                                                {"#field_value#", author_id}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * sets developer_id on a test row, with the same verbatim ids as updateTestAuthor.
     */
    public int updateTestDeveloper(String test_id, String developer_id)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update test " + test_id + " developer...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_test"},
                                                                {"#reference_field_name#", "test_id"},
                                                                {"#reference_field_value#", test_id},
                                                                {"#field_name#", "developer_id"},
                                                                {"#field_value#", developer_id}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * records a scanning job's status and output text; both are escaped and quoted, so output of
     * any length goes into the inline SQL.
     */
    public int updateScanningJob(String scanning_job_id, String scanning_job_status, String scanning_job_output)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update scanning job " + scanning_job_id + "...");
        query = "UPDATE #table_name# SET #field1_name# = #field1_value#,     #field2_name# = #field2_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_scanning_job"},
                                                                {"#reference_field_name#", "scanning_job_id"},
                                                                {"#reference_field_value#", scanning_job_id},
                                                                {"#field1_name#", "scanning_job_status"},
                                                                {"#field1_value#", "'" + SqlQueryBuilder.escapeSqlValue(scanning_job_status) + "'"},
                                                                {"#field2_name#", "scanning_job_output"},
                                                                {"#field2_value#", "'" + SqlQueryBuilder.escapeSqlValue(scanning_job_output) + "'"}});

        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * renames a boolean attribute and sets its dynamic flag; the name is quoted, dynamic goes in
     * verbatim.
     */
    public int updateBooleanAttribute(String attr_boolean_id, String attr_boolean_name, String dynamic)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update boolean attribute " + attr_boolean_id + "...");
        query = "UPDATE #table_name# SET #field1_name# = #field1_value#,     #field2_name# = #field2_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_attr_boolean"},
                                                                {"#reference_field_name#", "attr_boolean_id"},
                                                                {"#reference_field_value#", attr_boolean_id},
                                                                {"#field1_name#", "attr_boolean_name"},
                                                                {"#field1_value#", "'" + SqlQueryBuilder.escapeSqlValue(attr_boolean_name) + "'"},
                                                                {"#field2_name#", "dynamic"},
                                                                {"#field2_value#", dynamic}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * integer attribute variant: adds the normal-values text, escaped and quoted, to the name and
     * dynamic flag.
     */
    public int updateIntegerAttribute(String attr_integer_id, String attr_integer_name, String dynamic, String attr_integer_normal_values)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update integer attribute " + attr_integer_id + "...");
        query = "UPDATE #table_name# SET #field1_name# = #field1_value#,     #field2_name# = #field2_value#,     #field3_name# = #field3_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_attr_integer"},
                                                                {"#reference_field_name#", "attr_integer_id"},
                                                                {"#reference_field_value#", attr_integer_id},
                                                                {"#field1_name#", "attr_integer_name"},
                                                                {"#field1_value#", "'" + SqlQueryBuilder.escapeSqlValue(attr_integer_name) + "'"},
                                                                {"#field2_name#", "dynamic"},
                                                                {"#field2_value#", dynamic},
                                                                {"#field3_name#", "attr_integer_normal_values"},
                                                                {"#field3_value#", "'" + SqlQueryBuilder.escapeSqlValue(attr_integer_normal_values) + "'"}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * string attribute variant with the same three columns as the integer one, in
     * table_attr_string.
     */
    public int updateStringAttribute(String attr_string_id, String attr_string_name, String dynamic, String attr_string_normal_values)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update string attribute " + attr_string_id + "...");
        query = "UPDATE #table_name# SET #field1_name# = #field1_value#,     #field2_name# = #field2_value#,     #field3_name# = #field3_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_attr_string"},
                                                                {"#reference_field_name#", "attr_string_id"},
                                                                {"#reference_field_value#", attr_string_id},
                                                                {"#field1_name#", "attr_string_name"},
                                                                {"#field1_value#", "'" + SqlQueryBuilder.escapeSqlValue(attr_string_name) + "'"},
                                                                {"#field2_name#", "dynamic"},
                                                                {"#field2_value#", dynamic},
                                                                {"#field3_name#", "attr_string_normal_values"},
                                                                {"#field3_value#", "'" + SqlQueryBuilder.escapeSqlValue(attr_string_normal_values) + "'"}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * renames a boolean parameter; it has no value ranges, so only the name column is written.
     */
    public int updateBooleanParam(String param_boolean_id, String param_boolean_name)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update boolean param " + param_boolean_id + "...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_param_boolean"},
                                                                {"#reference_field_name#", "param_boolean_id"},
                                                                {"#reference_field_value#", param_boolean_id},
                                                                {"#field_name#", "param_boolean_name"},
                                                                {"#field_value#", "'" + SqlQueryBuilder.escapeSqlValue(param_boolean_name) + "'"}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * integer parameter update: name, normal values and invalid values are all escaped and quoted
     * text.
     */
    public int updateIntegerParam(String param_integer_id, String param_integer_name, String param_integer_normal_values, String param_integer_invalid_values)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update integer param " + param_integer_id + "...");
        query = "UPDATE #table_name# SET #field1_name# = #field1_value#,     #field2_name# = #field2_value#,     #field3_name# = #field3_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_param_integer"},
                                                                {"#reference_field_name#", "param_integer_id"},
                                                                {"#reference_field_value#", param_integer_id},
                                                                {"#field1_name#", "param_integer_name"},
                                                                {"#field1_value#", "'" + SqlQueryBuilder.escapeSqlValue(param_integer_name) + "'"},
                                                                {"#field2_name#", "param_integer_normal_values"},
                                                                {"#field2_value#", "'" + SqlQueryBuilder.escapeSqlValue(param_integer_normal_values) + "'"},
                                                                {"#field3_name#", "param_integer_invalid_values"},
                                                                {"#field3_value#", "'" + SqlQueryBuilder.escapeSqlValue(param_integer_invalid_values) + "'"}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * string parameter counterpart of updateIntegerParam in table_param_string.
     */
    public int updateStringParam(String param_string_id, String param_string_name, String param_string_normal_values, String param_string_invalid_values)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update string param " + param_string_id + "...");
        query = "UPDATE #table_name# SET #field1_name# = #field1_value#,     #field2_name# = #field2_value#,     #field3_name# = #field3_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_param_string"},
                                                                {"#reference_field_name#", "param_string_id"},
                                                                {"#reference_field_value#", param_string_id},
                                                                {"#field1_name#", "param_string_name"},
                                                                {"#field1_value#", "'" + SqlQueryBuilder.escapeSqlValue(param_string_name) + "'"},
                                                                {"#field2_name#", "param_string_normal_values"},
                                                                {"#field2_value#", "'" + SqlQueryBuilder.escapeSqlValue(param_string_normal_values) + "'"},
                                                                {"#field3_name#", "param_string_invalid_values"},
                                                                {"#field3_value#", "'" + SqlQueryBuilder.escapeSqlValue(param_string_invalid_values) + "'"}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * updates a boolean custom field's name, default value and position; the default is quoted
     * text, while position goes in verbatim and must be numeric.
     */
    public int updateBooleanCustomField(String cust_boolean_id, String cust_boolean_name, String cust_boolean_default_value, String position)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update boolean custom field " + cust_boolean_id + "...");
        query = "UPDATE #table_name# SET #field1_name# = #field1_value#,     #field2_name# = #field2_value#,     #field3_name# = #field3_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_cust_boolean"},
                                                                {"#reference_field_name#", "cust_boolean_id"},
                                                                {"#reference_field_value#", cust_boolean_id},
                                                                {"#field1_name#", "cust_boolean_name"},
                                                                {"#field1_value#", "'" + SqlQueryBuilder.escapeSqlValue(cust_boolean_name) + "'"},
                                                                {"#field2_name#", "cust_boolean_default_value"},
                                                                {"#field2_value#", "'" + SqlQueryBuilder.escapeSqlValue(cust_boolean_default_value) + "'"},
                                                                {"#field3_name#", "position"},
                                                                {"#field3_value#", position}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * integer custom field: mandatory and position go in verbatim, while name and default value
     * are escaped and quoted, so the default is stored as text.
     */
    public int updateIntegerCustomField(String cust_integer_id, String cust_integer_name, String cust_integer_mandatory, String cust_integer_default_value, String position)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update integer custom field " + cust_integer_id + "...");
        query = "UPDATE #table_name# SET #field1_name# = #field1_value#,     #field2_name# = #field2_value#,     #field3_name# = #field3_value#,     #field4_name# = #field4_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_cust_integer"},
                                                                {"#reference_field_name#", "cust_integer_id"},
                                                                {"#reference_field_value#", cust_integer_id},
                                                                {"#field1_name#", "cust_integer_name"},
                                                                {"#field1_value#", "'" + SqlQueryBuilder.escapeSqlValue(cust_integer_name) + "'"},
                                                                {"#field2_name#", "cust_integer_mandatory"},
                                                                {"#field2_value#", cust_integer_mandatory},
                                                                {"#field3_name#", "cust_integer_default_value"},
                                                                {"#field3_value#", "'" + SqlQueryBuilder.escapeSqlValue(cust_integer_default_value) + "'"},
                                                                {"#field4_name#", "position"},
                                                                {"#field4_value#", position}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * string custom field, same column pattern as the integer one in table_cust_string.
     */
    public int updateStringCustomField(String cust_string_id, String cust_string_name, String cust_string_mandatory, String cust_string_default_value, String position)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update string custom field " + cust_string_id + "...");
        query = "UPDATE #table_name# SET #field1_name# = #field1_value#,     #field2_name# = #field2_value#,     #field3_name# = #field3_value#,     #field4_name# = #field4_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_cust_string"},
                                                                {"#reference_field_name#", "cust_string_id"},
                                                                {"#reference_field_value#", cust_string_id},
                                                                {"#field1_name#", "cust_string_name"},
                                                                {"#field1_value#", "'" + SqlQueryBuilder.escapeSqlValue(cust_string_name) + "'"},
                                                                {"#field2_name#", "cust_string_mandatory"},
                                                                {"#field2_value#", cust_string_mandatory},
                                                                {"#field3_name#", "cust_string_default_value"},
                                                                {"#field3_value#", "'" + SqlQueryBuilder.escapeSqlValue(cust_string_default_value) + "'"},
                                                                {"#field4_name#", "position"},
                                                                {"#field4_value#", position}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * HTML custom field, same pattern again; the default HTML is escaped and quoted like any other
     * text.
     */
    public int updateHtmlCustomField(String cust_html_id, String cust_html_name, String cust_html_mandatory, String cust_html_default_value, String position)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update html custom field " + cust_html_id + "...");
        query = "UPDATE #table_name# SET #field1_name# = #field1_value#,     #field2_name# = #field2_value#,     #field3_name# = #field3_value#,     #field4_name# = #field4_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_cust_html"},
                                                                {"#reference_field_name#", "cust_html_id"},
                                                                {"#reference_field_value#", cust_html_id},
                                                                {"#field1_name#", "cust_html_name"},
                                                                {"#field1_value#", "'" + SqlQueryBuilder.escapeSqlValue(cust_html_name) + "'"},
                                                                {"#field2_name#", "cust_html_mandatory"},
                                                                {"#field2_value#", cust_html_mandatory},
                                                                {"#field3_name#", "cust_html_default_value"},
                                                                {"#field3_value#", "'" + SqlQueryBuilder.escapeSqlValue(cust_html_default_value) + "'"},
                                                                {"#field4_name#", "position"},
                                                                {"#field4_value#", position}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * choice custom field: possible values and default are quoted text, while the multiple-choices
     * flag and position go in verbatim.
     */
    public int updateChoiceCustomField(String cust_choice_id, String cust_choice_name, String cust_choice_possible_values, String cust_choice_default_value, String cust_choice_multiple_choices, String position)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update choice custom field " + cust_choice_id + "...");
        query = "UPDATE #table_name# SET #field1_name# = #field1_value#,     #field2_name# = #field2_value#,     #field3_name# = #field3_value#,     #field4_name# = #field4_value#,     #field5_name# = #field5_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_cust_choice"},
                                                                {"#reference_field_name#", "cust_choice_id"},
                                                                {"#reference_field_value#", cust_choice_id},
                                                                {"#field1_name#", "cust_choice_name"},
                                                                {"#field1_value#", "'" + SqlQueryBuilder.escapeSqlValue(cust_choice_name) + "'"},
                                                                {"#field2_name#", "cust_choice_possible_values"},
                                                                {"#field2_value#", "'" + SqlQueryBuilder.escapeSqlValue(cust_choice_possible_values) + "'"},
                                                                {"#field3_name#", "cust_choice_default_value"},
                                                                {"#field3_value#", "'" + SqlQueryBuilder.escapeSqlValue(cust_choice_default_value) + "'"},
                                                                {"#field4_name#", "cust_choice_multiple_choices"},
                                                                {"#field4_value#", cust_choice_multiple_choices},
                                                                {"#field5_name#", "position"},
                                                                {"#field5_value#", position}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * overwrites an absence's type, dates, comments and status; both dates go through
     * CSqlUtils.dateTime, comments are quoted, and type and status go in verbatim.
     */
    public int updateAbsenceDetails(String absence_id, String type, String startdate, String stopdate, String comments, String status)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update absence details " + absence_id + "...");
        query = "UPDATE #table_name# SET #field1_name# = #field1_value#,     #field2_name# = #field2_value#,     #field3_name# = #field3_value#,     #field4_name# = #field4_value#,     #field5_name# = #field5_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_absence"},
                                                                {"#reference_field_name#", "absence_id"},
                                                                {"#reference_field_value#", absence_id},
                                                                {"#field1_name#", "type"},
                                                                {"#field1_value#", type},
                                                                {"#field2_name#", "start_date"},
                                                                {"#field2_value#", CSqlUtils.dateTime(startdate, AppContext.activeTabIndex)},
                                                                {"#field3_name#", "stop_date"},
                                                                {"#field3_value#", CSqlUtils.dateTime(stopdate, AppContext.activeTabIndex)},
                                                                {"#field4_name#", "comments"},
                                                                {"#field4_value#", "'" + SqlQueryBuilder.escapeSqlValue(comments) + "'"},
                                                                {"#field5_name#", "status"},
                                                                {"#field5_value#", status}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * holiday version: start and stop dates go through CSqlUtils.dateTime and comments are quoted.
     */
    public int updateHolidayDetails(String holiday_id, String startdate, String stopdate, String comments)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update holiday details " + holiday_id + "...");
        query = "UPDATE #table_name# SET #field1_name# = #field1_value#,     #field2_name# = #field2_value#,     #field3_name# = #field3_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_holiday"},
                                                                {"#reference_field_name#", "holiday_id"},
                                                                {"#reference_field_value#", holiday_id},
                                                                {"#field1_name#", "start_date"},
                                                                {"#field1_value#", CSqlUtils.dateTime(startdate, AppContext.activeTabIndex)},
                                                                {"#field2_name#", "stop_date"},
                                                                {"#field2_value#", CSqlUtils.dateTime(stopdate, AppContext.activeTabIndex)},
                                                                {"#field3_name#", "comments"},
                                                                {"#field3_value#", "'" + SqlQueryBuilder.escapeSqlValue(comments) + "'"}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * sets external_id on a generic requirement; the value is inserted verbatim, unlike
     * updateDefectExternalId, which quotes it, so a text id must arrive already quoted.
     */
    public int updateRequirementGeneric(String requirement_id, String external_id)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update requirement generic " + requirement_id + " details...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_req_generic"},
                                                                {"#reference_field_name#", "requirement_id"},
                                                                {"#reference_field_value#", requirement_id},
                                                                {"#field_name#", "external_id"},
                                                                {"#field_value#", external_id}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * renames a requirement in table_req_int; same quoting as the other renames.
     */
    public int updateRequirementName(String requirement_id, String requirement_name)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update requirement " + requirement_id + " name...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_req_int"},
                                                                {"#reference_field_name#", "requirement_id"},
                                                                {"#reference_field_value#", requirement_id},
                                                                {"#field_name#", "requirement_name"},
                                                                {"#field_value#", "'" + SqlQueryBuilder.escapeSqlValue(requirement_name) + "'"}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * renames a specification in table_spec.
     */
    public int updateSpecificationName(String specification_id, String specification_name)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update specification " + specification_id + " name...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_spec"},
                                                                {"#reference_field_name#", "specification_id"},
                                                                {"#reference_field_value#", specification_id},
                                                                {"#field_name#", "specification_name"},
                                                                {"#field_value#", "'" + SqlQueryBuilder.escapeSqlValue(specification_name) + "'"}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * renames an integrated defect in table_def_int.
     */
    public int updateDefectName(String defect_id, String defect_name)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update defect " + defect_id + " name...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_def_int"},
                                                                {"#reference_field_name#", "defect_id"},
                                                                {"#reference_field_value#", defect_id},
                                                                {"#field_name#", "defect_name"},
                                                                {"#field_value#", "'" + SqlQueryBuilder.escapeSqlValue(defect_name) + "'"}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * closing_date is written as an escaped, quoted string, not through CSqlUtils.dateTime, so it
     * must already be in a form the column accepts.
     */
    public int updateDefectClosingDate(String defect_id, String closing_date)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update defect " + defect_id + " closing date...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_def_int"},
                                                                {"#reference_field_name#", "defect_id"},
                                                                {"#reference_field_value#", defect_id},
                                                                {"#field_name#", "closing_date"},
                                                                {"#field_value#", "'" + SqlQueryBuilder.escapeSqlValue(closing_date) + "'"}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * sets an integrated defect's external_id as quoted text.
     */
    public int updateDefectExternalId(String defect_id, String external_id)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update defect " + defect_id + " external id...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_def_int"},
                                                                {"#reference_field_name#", "defect_id"},
                                                                {"#reference_field_value#", defect_id},
                                                                {"#field_name#", "external_id"},
                                                                {"#field_value#", "'" + SqlQueryBuilder.escapeSqlValue(external_id) + "'"}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * renames an asset in table_asset.
     */
    public int updateAssetName(String asset_id, String asset_name)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update asset " + asset_id + " name...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_asset"},
                                                                {"#reference_field_name#", "asset_id"},
                                                                {"#reference_field_value#", asset_id},
                                                                {"#field_name#", "asset_name"},
                                                                {"#field_value#", "'" + SqlQueryBuilder.escapeSqlValue(asset_name) + "'"}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * replaces a definition's description with escaped, quoted text.
     */
    public int updateDefinitionDescription(String definition_id, String definition_description)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update definition " + definition_id + " description...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_definition"},
                                                                {"#reference_field_name#", "definition_id"},
                                                                {"#reference_field_value#", definition_id},
                                                                {"#field_name#", "definition_description"},
                                                                {"#field_value#", "'" + SqlQueryBuilder.escapeSqlValue(definition_description) + "'"}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * overwrites a project's name, description and focus ratio; focus_ratio goes in verbatim and
     * must be a numeric literal such as 0.8.
     */
    public int updateProjectDetails(String project_id, String project_name, String project_description, String focus_ratio)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update project " + project_id + " details...");
        query = "UPDATE #table_name# SET #field1_name# = #field1_value#,     #field2_name# = #field2_value#,     #field3_name# = #field3_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_project"},
                                                                {"#reference_field_name#", "project_id"},
                                                                {"#reference_field_value#", project_id},
                                                                {"#field1_name#", "project_name"},
                                                                {"#field1_value#", "'" + SqlQueryBuilder.escapeSqlValue(project_name) + "'"},
                                                                {"#field2_name#", "project_description"},
                                                                {"#field2_value#", "'" + SqlQueryBuilder.escapeSqlValue(project_description) + "'"},
                                                                {"#field3_name#", "focus_ratio"},
                                                                {"#field3_value#", focus_ratio}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * updates a task's name, description, priority and estimate; priority and estimated go in
     * verbatim.
     */
    public int updateTaskDetails(String task_id, String task_name, String task_description, String priority, String estimated)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update task " + task_id + " details...");
        query = "UPDATE #table_name# SET #field1_name# = #field1_value#,     #field2_name# = #field2_value#,     #field3_name# = #field3_value#,     #field4_name# = #field4_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_task"},
                                                                {"#reference_field_name#", "task_id"},
                                                                {"#reference_field_value#", task_id},
                                                                {"#field1_name#", "task_name"},
                                                                {"#field1_value#", "'" + SqlQueryBuilder.escapeSqlValue(task_name) + "'"},
                                                                {"#field2_name#", "task_description"},
                                                                {"#field2_value#", "'" + SqlQueryBuilder.escapeSqlValue(task_description) + "'"},
                                                                {"#field3_name#", "priority"},
                                                                {"#field3_value#", priority},
                                                                {"#field4_name#", "estimated"},
                                                                {"#field4_value#", estimated}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * updates a sprint's name, description, status and dates; status goes in verbatim, and the
     * dates go through CSqlUtils.dateTime for the active dialect.
     */
    public int updateSprintDetails(String sprint_id, String sprint_name, String sprint_description, String status, String startdate, String stopdate)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update sprint " + sprint_id + " details...");
        query = "UPDATE #table_name# SET #field1_name# = #field1_value#,     #field2_name# = #field2_value#,     #field3_name# = #field3_value#,     #field4_name# = #field4_value#,     #field5_name# = #field5_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_sprint"},
                                                                {"#reference_field_name#", "sprint_id"},
                                                                {"#reference_field_value#", sprint_id},
                                                                {"#field1_name#", "sprint_name"},
                                                                {"#field1_value#", "'" + SqlQueryBuilder.escapeSqlValue(sprint_name) + "'"},
                                                                {"#field2_name#", "sprint_description"},
                                                                {"#field2_value#", "'" + SqlQueryBuilder.escapeSqlValue(sprint_description) + "'"},
                                                                {"#field3_name#", "status"},
                                                                {"#field3_value#", status},
                                                                {"#field4_name#", "start_date"},
                                                                {"#field4_value#", CSqlUtils.dateTime(startdate, AppContext.activeTabIndex)},
                                                                {"#field5_name#", "stop_date"},
                                                                {"#field5_value#", CSqlUtils.dateTime(stopdate, AppContext.activeTabIndex)}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * moves a sprint statistics row from date_submitted1 to date_submitted and replaces its stat
     * text; sprint_id goes in verbatim.
     */
    public int updateDefectSprintStats(String sprint_id, String date_submitted1, String date_submitted, String stat)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update defect sprint " + sprint_id + " stats...");
        query = "UPDATE #table_name# SET #field1_name# = #field1_value#,     #field2_name# = #field2_value# WHERE #reference_field1_name# = #reference_field1_value# AND #reference_field2_name# = #reference_field2_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_sprint_stat"},
                                                                {"#reference_field1_name#", "sprint_id"},
                                                                {"#reference_field1_value#", sprint_id},
                                                                {"#reference_field2_name#", "date_submitted"},
                                                                {"#reference_field2_value#", CSqlUtils.dateTime(date_submitted1, AppContext.activeTabIndex)},
                                                                {"#field1_name#", "date_submitted"},
                                                                {"#field1_value#", CSqlUtils.dateTime(date_submitted, AppContext.activeTabIndex)},
                                                                {"#field2_name#", "stat"},
                                                                {"#field2_value#", "'" + SqlQueryBuilder.escapeSqlValue(stat) + "'"}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * overwrites a schedule's name and description together.
     */
    public int updateScheduleDetails(String schedule_id, String schedule_name, String schedule_description)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update schedule " + schedule_id + " details...");
        query = "UPDATE #table_name# SET #field1_name# = #field1_value#,     #field2_name# = #field2_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_sch"},
                                                                {"#reference_field_name#", "schedule_id"},
                                                                {"#reference_field_value#", schedule_id},
                                                                {"#field1_name#", "schedule_name"},
                                                                {"#field1_value#", "'" + SqlQueryBuilder.escapeSqlValue(schedule_name) + "'"},
                                                                {"#field2_name#", "schedule_description"},
                                                                {"#field2_value#", "'" + SqlQueryBuilder.escapeSqlValue(schedule_description) + "'"}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * renames a test in table_test.
     */
    public int updateTestName(String test_id, String test_name)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update test " + test_id + " name...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_test"},
                                                                {"#reference_field_name#", "test_id"},
                                                                {"#reference_field_value#", test_id},
                                                                {"#field_name#", "test_name"},
                                                                {"#field_value#", "'" + SqlQueryBuilder.escapeSqlValue(test_name) + "'"}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * writes averageTime into the same test_estimatedTime column setTestEstimatedTime uses, but
     * verbatim and without the positive-value check.
     */
    public int updateTestAverageTime(String test_id, String averageTime)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update test " + test_id + " average time...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_test"},
                                                                {"#reference_field_name#", "test_id"},
                                                                {"#reference_field_value#", test_id},
                                                                {"#field_name#", "test_estimatedTime"},
                                                                {"#field_value#", averageTime}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * sets a test data row's executability flag verbatim.
     */
    public int updateTestDataExecutability(String data_id, String executability)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update test data " + data_id + " executability...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_test_data"},
                                                                {"#reference_field_name#", "data_id"},
                                                                {"#reference_field_value#", data_id},
                                                                {"#field_name#", "executability"},
                                                                {"#field_value#", executability}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * sets both completion flags of a testcase in one statement; both go in verbatim.
     */
    public int updateTestcaseDevAuthCompleted(String case_id, String testcase_dev_completed, String testcase_auth_completed)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update testcase " + case_id + " name...");
        query = "UPDATE #table_name# SET #field1_name# = #field1_value#,     #field2_name# = #field2_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_case"},
                                                                {"#reference_field_name#", "case_id"},
                                                                {"#reference_field_value#", case_id},
                                                                {"#field1_name#", "testcase_dev_completed"},
                                                                {"#field1_value#", testcase_dev_completed},
                                                                {"#field2_name#", "testcase_auth_completed"},
                                                                {"#field2_value#", testcase_auth_completed}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * updates a testcase's index, name and both completion flags; only the name is quoted, and
     * testcase_index must be a numeric literal.
     */
    public int updateTestcaseName(String case_id, String testcase_index, String testcase_name, String testcase_dev_completed, String testcase_auth_completed)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update testcase " + case_id + " name...");
        query = "UPDATE #table_name# SET #field1_name# = #field1_value#,     #field2_name# = #field2_value#,     #field3_name# = #field3_value#,     #field4_name# = #field4_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_case"},
                                                                {"#reference_field_name#", "case_id"},
                                                                {"#reference_field_value#", case_id},
                                                                {"#field1_name#", "testcase_index"},
                                                                {"#field1_value#", testcase_index},
                                                                {"#field2_name#", "testcase_name"},
                                                                {"#field2_value#", "'" + SqlQueryBuilder.escapeSqlValue(testcase_name) + "'"},
                                                                {"#field3_name#", "testcase_dev_completed"},
                                                                {"#field3_value#", testcase_dev_completed},
                                                                {"#field4_name#", "testcase_auth_completed"},
                                                                {"#field4_value#", testcase_auth_completed}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * reusable-testcase counterpart, in table_rcase, without an index column.
     */
    public int updateReusableTestcaseName(String rcase_id, String rcase_name, String rcase_dev_completed, String rcase_auth_completed)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update reusable testcase " + rcase_id + " name...");
        query = "UPDATE #table_name# SET #field1_name# = #field1_value#,     #field2_name# = #field2_value#,     #field3_name# = #field3_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_rcase"},
                                                                {"#reference_field_name#", "rcase_id"},
                                                                {"#reference_field_value#", rcase_id},
                                                                {"#field1_name#", "rcase_name"},
                                                                {"#field1_value#", "'" + SqlQueryBuilder.escapeSqlValue(rcase_name) + "'"},
                                                                {"#field2_name#", "rcase_dev_completed"},
                                                                {"#field2_value#", rcase_dev_completed},
                                                                {"#field3_name#", "rcase_auth_completed"},
                                                                {"#field3_value#", rcase_auth_completed}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * sets only the authoring-completed flag of a testcase.
     */
    public int updateTestcaseAuthCompleted(String case_id, String authCompleted)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update testcase authCompleted " + case_id + "...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_case"},
                                                                {"#reference_field_name#", "case_id"},
                                                                {"#reference_field_value#", case_id},
                                                                {"#field_name#", "testcase_auth_completed"},
                                                                {"#field_value#", authCompleted}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * sets only the development-completed flag of a testcase.
     */
    public int updateTestcaseDevCompleted(String case_id, String devCompleted)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update testcase devCompleted " + case_id + "...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_case"},
                                                                {"#reference_field_name#", "case_id"},
                                                                {"#reference_field_value#", case_id},
                                                                {"#field_name#", "testcase_dev_completed"},
                                                                {"#field_value#", devCompleted}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * renames an exploratory session in table_expl.
     */
    public int updateExploratorySessionName(String expl_id, String expl_name)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update exploratory session " + expl_id + " name...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_expl"},
                                                                {"#reference_field_name#", "expl_id"},
                                                                {"#reference_field_value#", expl_id},
                                                                {"#field_name#", "expl_name"},
                                                                {"#field_value#", "'" + SqlQueryBuilder.escapeSqlValue(expl_name) + "'"}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * assigns an exploratory session's tester by writing tester_id verbatim.
     */
    public int updateExploratorySessionTester(String expl_id, String tester_id)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update exploratory session " + expl_id + " tester...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_expl"},
                                                                {"#reference_field_name#", "expl_id"},
                                                                {"#reference_field_value#", expl_id},
                                                                {"#field_name#", "tester_id"},
                                                                {"#field_value#", tester_id}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * sets an exploratory session's SUT verbatim.
     */
    public int updateExploratorySessionSut(String expl_id, String sut_id)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update exploratory session " + expl_id + " sut...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_expl"},
                                                                {"#reference_field_name#", "expl_id"},
                                                                {"#reference_field_value#", expl_id},
                                                                {"#field_name#", "sut_id"},
                                                                {"#field_value#", sut_id}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * overwrites a campaign's name and description together.
     */
    public int updateCampaignDetails(String campaign_id, String campaign_name, String campaign_description)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update campaign " + campaign_id + " details...");
        query = "UPDATE #table_name# SET #field1_name# = #field1_value#,     #field2_name# = #field2_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_camp"},
                                                                {"#reference_field_name#", "campaign_id"},
                                                                {"#reference_field_value#", campaign_id},
                                                                {"#field1_name#", "campaign_name"},
                                                                {"#field1_value#", "'" + SqlQueryBuilder.escapeSqlValue(campaign_name) + "'"},
                                                                {"#field2_name#", "campaign_description"},
                                                                {"#field2_value#", "'" + SqlQueryBuilder.escapeSqlValue(campaign_description) + "'"}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * updates a campaign session's name, introduction, conclusion and context as quoted text, and
     * its status verbatim.
     */
    public int updateCampaignSessionDetails(String campaign_session_id, String campaign_session_name, String introduction, String conclusion, String context, String status)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update campaign session " + campaign_session_id + " details...");
        query = "UPDATE #table_name# SET #field1_name# = #field1_value#,     #field2_name# = #field2_value#,     #field3_name# = #field3_value#,     #field4_name# = #field4_value#,     #field5_name# = #field5_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_sess"},
                                                                {"#reference_field_name#", "campaign_session_id"},
                                                                {"#reference_field_value#", campaign_session_id},
                                                                {"#field1_name#", "campaign_session_name"},
                                                                {"#field1_value#", "'" + SqlQueryBuilder.escapeSqlValue(campaign_session_name) + "'"},
                                                                {"#field2_name#", "introduction"},
                                                                {"#field2_value#", "'" + SqlQueryBuilder.escapeSqlValue(introduction) + "'"},
                                                                {"#field3_name#", "conclusion"},
                                                                {"#field3_value#", "'" + SqlQueryBuilder.escapeSqlValue(conclusion) + "'"},
                                                                {"#field4_name#", "context"},
                                                                {"#field4_value#", "'" + SqlQueryBuilder.escapeSqlValue(context) + "'"},
                                                                {"#field5_name#", "status"},
                                                                {"#field5_value#", status}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * rebuilds the whole message column of one table_exec row from newMessages: a start tag, one
     * XML fragment per step from ExecutionStepXml.stepToXml, then an end tag. Each element must be
     * a CExecutionStep or the cast throws; an empty vector stores just the start and end tags.
     */
    public int updateCampaignSessionTestcaseMessage(int campaign_session_id, int case_id, int instance_id, Vector newMessages)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update campaign session " + campaign_session_id + " testcase " + case_id + " instance " + instance_id + " message...");
        // the buffer replaces any earlier message rather than appending to it, so callers pass the
        // complete step list each time.
        StringBuffer _sbuffer = new StringBuffer();

        _sbuffer.append(ExecutionStepXml.getMessageStartTag());
        for (int i = 0; i < newMessages.size(); ++i)
        {
            CExecutionStep step = (CExecutionStep)newMessages.elementAt(i);
            _sbuffer.append(ExecutionStepXml.stepToXml(step));
        }
        _sbuffer.append(ExecutionStepXml.getMessageEndTag());

        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field1_name# = #reference_field1_value# AND #reference_field2_name# = #reference_field2_value# AND #reference_field3_name# = #reference_field3_value#";
        // the int keys are turned into text and inserted bare; the XML text is escaped and quoted
        // as one literal.
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_exec"},
                                                                {"#reference_field1_name#", "campaign_session_id"},
                                                                {"#reference_field1_value#", "" + campaign_session_id},
                                                                {"#reference_field2_name#", "case_id"},
                                                                {"#reference_field2_value#", "" + case_id},
                                                                {"#reference_field3_name#", "instance_id"},
                                                                {"#reference_field3_value#", "" + instance_id},
                                                                {"#field_name#", "testcase_exec_message"},
                                                                {"#field_value#", "'" + SqlQueryBuilder.escapeSqlValue(_sbuffer.toString()) + "'"}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * sets a campaign's parallel_execution flag verbatim.
     */
    public int updateCampaignParallelExecution(String parallel_execution, String campaign_id)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update campaign " + campaign_id + " with parallelExecution set to " + parallel_execution + "...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_camp"},
                                                                {"#reference_field_name#", "campaign_id"},
                                                                {"#reference_field_value#", campaign_id},
                                                                {"#field_name#", "parallel_execution"},
                                                                {"#field_value#", parallel_execution}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * assigns the operator of a campaign session by writing user_id verbatim.
     */
    public int updateCampaignSessionOperator(String campaign_session_id, String user_id)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update campaign session " + campaign_session_id + " operator...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_sess"},
                                                                {"#reference_field_name#", "campaign_session_id"},
                                                                {"#reference_field_value#", campaign_session_id},
                                                                {"#field_name#", "user_id"},
                                                                {"#field_value#", user_id}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * sets a session's SUT; same table, key and column as setCampaignSessionSut.
     */
    public int updateCampaignSessionSut(String campaign_session_id, String sut_id)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update campaign session " + campaign_session_id + " sut...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_sess"},
                                                                {"#reference_field_name#", "campaign_session_id"},
                                                                {"#reference_field_value#", campaign_session_id},
                                                                {"#field_name#", "sut_id"},
                                                                {"#field_value#", sut_id}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * writes the status column of table_sess, which is not the campaign_session_status column
     * setCampaignSessionStatus writes.
     */
    public int updateCampaignSessionStatus(String campaign_session_id, String status)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update campaign session " + campaign_session_id + " status...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_sess"},
                                                                {"#reference_field_name#", "campaign_session_id"},
                                                                {"#reference_field_value#", campaign_session_id},
                                                                {"#field_name#", "status"},
                                                                {"#field_value#", status}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * stores the pick value of a campaign session verbatim.
     */
    public int updateCampaignSessionPick(String campaign_session_id, String pick)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update campaign session " + campaign_session_id + " pick...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_sess"},
                                                                {"#reference_field_name#", "campaign_session_id"},
                                                                {"#reference_field_value#", campaign_session_id},
                                                                {"#field_name#", "pick"},
                                                                {"#field_value#", pick}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * schedule counterpart of updateCampaignSessionPick, in table_sch.
     */
    public int updateSchedulePick(String schedule_id, String pick)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update schedule " + schedule_id + " pick...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_sch"},
                                                                {"#reference_field_name#", "schedule_id"},
                                                                {"#reference_field_value#", schedule_id},
                                                                {"#field_name#", "pick"},
                                                                {"#field_value#", pick}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * stores both parent-outcome rules of a schedule verbatim in one statement.
     */
    public int updateScheduleParentRules(String schedule_id, String onParentFailed, String onParentUnknown)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update schedule " + schedule_id + " parent rules...");
        query = "UPDATE #table_name# SET #field1_name# = #field1_value#,     #field2_name# = #field2_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_sch"},
                                                                {"#reference_field_name#", "schedule_id"},
                                                                {"#reference_field_value#", schedule_id},
                                                                {"#field1_name#", "on_parent_failed"},
                                                                {"#field1_value#", onParentFailed},
                                                                {"#field2_name#", "on_parent_unknown"},
                                                                {"#field2_value#", onParentUnknown}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * campaign-session counterpart of updateScheduleParentRules, in table_sess.
     */
    public int updateCampaignSessionParentRules(String campaign_session_id, String onParentFailed, String onParentUnknown)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update campaign session " + campaign_session_id + " parent rules...");
        query = "UPDATE #table_name# SET #field1_name# = #field1_value#,     #field2_name# = #field2_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_sess"},
                                                                {"#reference_field_name#", "campaign_session_id"},
                                                                {"#reference_field_value#", campaign_session_id},
                                                                {"#field1_name#", "on_parent_failed"},
                                                                {"#field1_value#", onParentFailed},
                                                                {"#field2_name#", "on_parent_unknown"},
                                                                {"#field2_value#", onParentUnknown}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * writes the numeric state into campaign_session_status; CThreadUtils.stateToString is used
     * only for the trace text.
     */
    public int setCampaignSessionStatus(int campaign_session_id, short state_id)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "setting campaign session " + campaign_session_id + " status to " + CThreadUtils.stateToString(state_id) + "...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_sess"},
                                                                {"#reference_field_name#", "campaign_session_id"},
                                                                {"#reference_field_value#", "" + campaign_session_id},
                                                                {"#field_name#", "campaign_session_status"},
                                                                {"#field_value#", "" + state_id}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * updates one row of table_sess_agent_status keyed by both session and agent; agent_id goes in
     * verbatim after the empty-string concatenation, so it must be numeric.
     */
    public int setCampaignSessionAgentStatus(int campaign_session_id, String agent_id, short state_id)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "setting campaign session " + campaign_session_id + " agent " + agent_id + " status to " + CThreadUtils.stateToString(state_id) + "...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field1_name# = #reference_field1_value# AND #reference_field2_name# = #reference_field2_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_sess_agent_status"},
                                                                {"#reference_field1_name#", "campaign_session_id"},
                                                                {"#reference_field1_value#", "" + campaign_session_id},
                                                                {"#reference_field2_name#", "agent_id"},
                                                                {"#reference_field2_value#", "" + agent_id},
                                                                {"#field_name#", "campaign_session_agent_status"},
                                                                {"#field_value#", "" + state_id}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * reassigns every table_instance row of the session to agent_id, since the only key is
     * campaign_session_id; the result is the number of instances switched.
     */
    public int switchToAgent(String campaign_session_id, String agent_id)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "switching to agent " + agent_id + " on campaign session " + campaign_session_id + "...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_instance"},
                                                                {"#reference_field_name#", "campaign_session_id"},
                                                                {"#reference_field_value#", "" + campaign_session_id},
                                                                {"#field_name#", "agent_id"},
                                                                {"#field_value#", agent_id}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * writes the numeric state into the status column of table_expl; the string form is only
     * traced.
     */
    public int setExploratorySessionStatus(int expl_id, short state_id)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "setting exploratory session " + expl_id + " status to " + CThreadUtils.stateToString(state_id) + "...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_expl"},
                                                                {"#reference_field_name#", "expl_id"},
                                                                {"#reference_field_value#", "" + expl_id},
                                                                {"#field_name#", "status"},
                                                                {"#field_value#", "" + state_id}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * sets external_id on a generic defect verbatim, unlike updateDefectExternalId for integrated
     * defects, which quotes it.
     */
    public int updateDefectGenericDetails(String defect_id, String external_id)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update defect generic " + defect_id + " details...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_def_generic"},
                                                                {"#reference_field_name#", "defect_id"},
                                                                {"#reference_field_value#", defect_id},
                                                                {"#field_name#", "external_id"},
                                                                {"#field_value#", external_id}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * reporter is inserted verbatim, so it must be an id literal.
     */
    public int updateDefectReporter(String defect_id, String reporter)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update defect " + defect_id + " reporter...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_def_int"},
                                                                {"#reference_field_name#", "defect_id"},
                                                                {"#reference_field_value#", defect_id},
                                                                {"#field_name#", "reporter"},
                                                                {"#field_value#", reporter}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * replaces a saved search's data with escaped, quoted text.
     */
    public int updateSearchContent(String search_id, String search_data)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update search " + search_id + " content...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_search"},
                                                                {"#reference_field_name#", "search_id"},
                                                                {"#reference_field_value#", search_id},
                                                                {"#field_name#", "search_data"},
                                                                {"#field_value#", "'" + SqlQueryBuilder.escapeSqlValue(search_data) + "'"}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * renames a saved search.
     */
    public int updateSearchName(String search_id, String search_name)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update search " + search_id + " name...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_search"},
                                                                {"#reference_field_name#", "search_id"},
                                                                {"#reference_field_value#", search_id},
                                                                {"#field_name#", "search_name"},
                                                                {"#field_value#", "'" + SqlQueryBuilder.escapeSqlValue(search_name) + "'"}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * replaces a test filter's data string.
     */
    public int updateFilterTestContent(String filter_id, String filter_data)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update filter test " + filter_id + " content...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_filter_test"},
                                                                {"#reference_field_name#", "filter_id"},
                                                                {"#reference_field_value#", filter_id},
                                                                {"#field_name#", "filter_data"},
                                                                {"#field_value#", "'" + SqlQueryBuilder.escapeSqlValue(filter_data) + "'"}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * writes filter_description, which serves as the test filter's name.
     */
    public int updateFilterTestName(String filter_id, String filter_description)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update filter test " + filter_id + " name...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_filter_test"},
                                                                {"#reference_field_name#", "filter_id"},
                                                                {"#reference_field_value#", filter_id},
                                                                {"#field_name#", "filter_description"},
                                                                {"#field_value#", "'" + SqlQueryBuilder.escapeSqlValue(filter_description) + "'"}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * replaces a requirement filter's data string.
     */
    public int updateFilterReqContent(String filter_id, String filter_data)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update filter req " + filter_id + " content...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_filter_req"},
                                                                {"#reference_field_name#", "filter_id"},
                                                                {"#reference_field_value#", filter_id},
                                                                {"#field_name#", "filter_data"},
                                                                {"#field_value#", "'" + SqlQueryBuilder.escapeSqlValue(filter_data) + "'"}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * writes filter_description of a requirement filter.
     */
    public int updateFilterReqName(String filter_id, String filter_description)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update filter req " + filter_id + " name...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_filter_req"},
                                                                {"#reference_field_name#", "filter_id"},
                                                                {"#reference_field_value#", filter_id},
                                                                {"#field_name#", "filter_description"},
                                                                {"#field_value#", "'" + SqlQueryBuilder.escapeSqlValue(filter_description) + "'"}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * generic lock switch: the caller names the table and key column, and the locked column
     * receives locked_value verbatim, so the value must be a literal the column accepts and the
     * key column must exist in that table.
     */
    public int updateFreezeStatus(String table_name, String reference_field_name, String item_id, String locked_value)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update freeze status of " + table_name + "." + reference_field_name + "=" + item_id + " to " + locked_value + "...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", table_name},
                                                                {"#reference_field_name#", reference_field_name},
                                                                {"#reference_field_value#", item_id},
                                                                {"#field_name#", "locked"},
                                                                {"#field_value#", locked_value}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * generic external-id setter for any table with an external_id column; id_name is the key
     * column and external_id is escaped and quoted.
     */
    public int setExternalId(String external_id, int id, String table_name, String id_name)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "setting external id " + external_id + " to item with id " + id + " in table " + table_name + "...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", table_name},
                                                                {"#reference_field_name#", id_name},
                                                                {"#reference_field_value#", "" + id},
                                                                {"#field_name#", "external_id"},
                                                                {"#field_value#", "'" + SqlQueryBuilder.escapeSqlValue(external_id) + "'"}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * moves a SUT to another folder by writing folder_id verbatim; no scope columns are touched,
     * unlike the folder moves above.
     */
    public int moveSutToFolder(String sut_id, String folder_id)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "moving sut " + sut_id + " to folder " + folder_id + "...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_sut"},
                                                                {"#reference_field_name#", "sut_id"},
                                                                {"#reference_field_value#", sut_id},
                                                                {"#field_name#", "folder_id"},
                                                                {"#field_value#", folder_id}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * same single-column folder move for an agent.
     */
    public int moveAgentToFolder(String agent_id, String folder_id)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "moving agent " + agent_id + " to folder " + folder_id + "...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_agent"},
                                                                {"#reference_field_name#", "agent_id"},
                                                                {"#reference_field_value#", agent_id},
                                                                {"#field_name#", "folder_id"},
                                                                {"#field_value#", folder_id}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * same single-column folder move for a saved SQL report.
     */
    public int moveSqlReportToFolder(String sqlreport_id, String folder_id)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "moving sql report " + sqlreport_id + " to folder " + folder_id + "...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_sqlreport"},
                                                                {"#reference_field_name#", "sqlreport_id"},
                                                                {"#reference_field_value#", sqlreport_id},
                                                                {"#field_name#", "folder_id"},
                                                                {"#field_value#", folder_id}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * moves a document, stored in table_folder_attach, to another folder.
     */
    public int moveDocumentToFolder(String attachment_id, String folder_id)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "moving document " + attachment_id + " to folder " + folder_id + "...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_folder_attach"},
                                                                {"#reference_field_name#", "attachment_id"},
                                                                {"#reference_field_value#", attachment_id},
                                                                {"#field_name#", "folder_id"},
                                                                {"#field_value#", folder_id}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * moves an asset to another folder.
     */
    public int moveAssetToFolder(String asset_id, String folder_id)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "moving asset " + asset_id + " to folder " + folder_id + "...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_asset"},
                                                                {"#reference_field_name#", "asset_id"},
                                                                {"#reference_field_value#", asset_id},
                                                                {"#field_name#", "folder_id"},
                                                                {"#field_value#", folder_id}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * moves an integrated requirement, in table_req_int, to another folder.
     */
    public int moveRequirementToFolder(String requirement_id, String folder_id)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "moving requirement " + requirement_id + " to folder " + folder_id + "...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_req_int"},
                                                                {"#reference_field_name#", "requirement_id"},
                                                                {"#reference_field_value#", requirement_id},
                                                                {"#field_name#", "folder_id"},
                                                                {"#field_value#", folder_id}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * moves a generic requirement, in table_req_generic; the trace text is the same as for
     * integrated requirements.
     */
    public int moveRequirementGenericToFolder(String requirement_id, String folder_id)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "moving requirement " + requirement_id + " to folder " + folder_id + "...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_req_generic"},
                                                                {"#reference_field_name#", "requirement_id"},
                                                                {"#reference_field_value#", requirement_id},
                                                                {"#field_name#", "folder_id"},
                                                                {"#field_value#", folder_id}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * moves a specification to another folder.
     */
    public int moveSpecificationToFolder(String specification_id, String folder_id)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "moving specification " + specification_id + " to folder " + folder_id + "...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_spec"},
                                                                {"#reference_field_name#", "specification_id"},
                                                                {"#reference_field_value#", specification_id},
                                                                {"#field_name#", "folder_id"},
                                                                {"#field_value#", folder_id}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * moves a project to another folder.
     */
    public int moveProjectToFolder(String project_id, String folder_id)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "moving project " + project_id + " to folder " + folder_id + "...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_project"},
                                                                {"#reference_field_name#", "project_id"},
                                                                {"#reference_field_value#", project_id},
                                                                {"#field_name#", "folder_id"},
                                                                {"#field_value#", folder_id}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * moves a task to another folder.
     */
    public int moveTaskToFolder(String task_id, String folder_id)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "moving task " + task_id + " to folder " + folder_id + "...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_task"},
                                                                {"#reference_field_name#", "task_id"},
                                                                {"#reference_field_value#", task_id},
                                                                {"#field_name#", "folder_id"},
                                                                {"#field_value#", folder_id}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * moves a test to another folder.
     */
    public int moveTestToFolder(String test_id, String folder_id)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "moving test " + test_id + " to folder " + folder_id + "...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_test"},
                                                                {"#reference_field_name#", "test_id"},
                                                                {"#reference_field_value#", test_id},
                                                                {"#field_name#", "folder_id"},
                                                                {"#field_value#", folder_id}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * moves a reusable testcase to another folder.
     */
    public int moveReusableTestcaseToFolder(String rcase_id, String folder_id)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "moving reusable testcase " + rcase_id + " to folder " + folder_id + "...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_rcase"},
                                                                {"#reference_field_name#", "rcase_id"},
                                                                {"#reference_field_value#", rcase_id},
                                                                {"#field_name#", "folder_id"},
                                                                {"#field_value#", folder_id}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * moves a campaign to another folder.
     */
    public int moveCampaignToFolder(String campaign_id, String folder_id)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "moving campaign " + campaign_id + " to folder " + folder_id + "...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_camp"},
                                                                {"#reference_field_name#", "campaign_id"},
                                                                {"#reference_field_value#", campaign_id},
                                                                {"#field_name#", "folder_id"},
                                                                {"#field_value#", folder_id}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * moves an exploratory session to another folder.
     */
    public int moveExploratorySessionToFolder(String expl_id, String folder_id)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "moving exploratory session " + expl_id + " to folder " + folder_id + "...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_expl"},
                                                                {"#reference_field_name#", "expl_id"},
                                                                {"#reference_field_value#", expl_id},
                                                                {"#field_name#", "folder_id"},
                                                                {"#field_value#", folder_id}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * moves an integrated defect to another folder.
     */
    public int moveDefectIntegratedToFolder(String defect_id, String folder_id)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "moving defect integrated " + defect_id + " to folder " + folder_id + "...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_def_int"},
                                                                {"#reference_field_name#", "defect_id"},
                                                                {"#reference_field_value#", defect_id},
                                                                {"#field_name#", "folder_id"},
                                                                {"#field_value#", folder_id}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * moves a generic defect to another folder.
     */
    public int moveDefectGenericToFolder(String defect_id, String folder_id)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "moving defect generic" + defect_id + " to folder " + folder_id + "...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_def_generic"},
                                                                {"#reference_field_name#", "defect_id"},
                                                                {"#reference_field_value#", defect_id},
                                                                {"#field_name#", "folder_id"},
                                                                {"#field_value#", folder_id}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * closes the gap after a public track is removed: every track_position above
     * reference_position drops by one. Example: positions 1 to 4 with reference 2 become 1, 2, 2,
     * 3, leaving the old position 2 for the caller to handle.
     */
    public int decreasePublicTrackPositions(String reference_position)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "decreasing public track positions from " + reference_position + "...");
        // String.replace substitutes literally, not as a regex; reference_position goes in
        // verbatim and must be numeric.
        query = "UPDATE table_track SET track_position = track_position-1 WHERE track_position > #reference_position#".replace("#reference_position#", reference_position);
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * private-track counterpart: the shift is limited to rows of user_id, so other users'
     * positions stay as they are.
     */
    public int decreasePrivateTrackPositions(String reference_position, String user_id)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "decreasing private track positions from " + reference_position + "...");
        // both values are substituted verbatim, so user_id must be a numeric literal.
        query = "UPDATE table_private_track SET track_position = track_position-1 WHERE track_position > #reference_position# AND user_id=#user_id#".replace("#reference_position#", reference_position).replace("#user_id#", user_id);
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * sets a public track's position verbatim; it does not shift other tracks, so callers keep
     * positions consistent themselves.
     */
    public int updateTrackPosition(String track_id, String track_position)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update track " + track_id + " with position " + track_position + "...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_track"},
                                                                {"#reference_field_name#", "track_id"},
                                                                {"#reference_field_value#", track_id},
                                                                {"#field_name#", "track_position"},
                                                                {"#field_value#", track_position}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * sets a private track's position, in table_private_track.
     */
    public int updatePrivateTrackPosition(String track_id, String track_position)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "update track " + track_id + " with position " + track_position + "...");
        query = "UPDATE #table_name# SET #field_name# = #field_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_private_track"},
                                                                {"#reference_field_name#", "track_id"},
                                                                {"#reference_field_value#", track_id},
                                                                {"#field_name#", "track_position"},
                                                                {"#field_value#", track_position}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * renames a channel and replaces its description; both are escaped and quoted.
     */
    public int updateChannel(String channel_id, String channel_name, String channel_description)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "updating channel " + channel_id + " with name " + channel_name + " and description " + channel_description + "...");
        query = "UPDATE #table_name# SET #field1_name# = #field1_value#,     #field2_name# = #field2_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_channel"},
                                                                {"#reference_field_name#", "channel_id"},
                                                                {"#reference_field_value#", channel_id},
                                                                {"#field1_name#", "channel_name"},
                                                                {"#field1_value#", "'" + SqlQueryBuilder.escapeSqlValue(channel_name) + "'"},
                                                                {"#field2_name#", "channel_description"},
                                                                {"#field2_value#", "'" + SqlQueryBuilder.escapeSqlValue(channel_description) + "'"}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * updates a statement's type verbatim and its description and help as quoted text.
     */
    public int updateStatement(String statement_id, String statement_type, String statement_description, String statement_help)
    {
        int returnedValue = -1;
        String query = "";

        CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "updating statement " + statement_id + "...");
        query = "UPDATE #table_name# SET #field1_name# = #field1_value#,     #field2_name# = #field2_value#,     #field3_name# = #field3_value# WHERE #reference_field_name# = #reference_field_value#";
        query = CSqlUtils.computeStatement(query, new String[][]{{"#table_name#", "table_statement"},
                                                                {"#reference_field_name#", "statement_id"},
                                                                {"#reference_field_value#", statement_id},
                                                                {"#field1_name#", "statement_type"},
                                                                {"#field1_value#", statement_type},
                                                                {"#field2_name#", "statement_description"},
                                                                {"#field2_value#", "'" + SqlQueryBuilder.escapeSqlValue(statement_description) + "'"},
                                                                {"#field3_name#", "statement_help"},
                                                                {"#field3_value#", "'" + SqlQueryBuilder.escapeSqlValue(statement_help) + "'"}});
        returnedValue = this.executeUpdate((short)1, query);

        return returnedValue;
    }

    /**
     * runs one SQL string on a connection borrowed from AppContext.connectionFactory and frees it
     * after success and after every caught failure. Returns the JDBC update count, e.g. 1 for one
     * keyed row and 0 when the key matches nothing; -1 on any caught failure; and 0 when queryType
     * is not 1, since the switch then runs nothing.
     */
    public int executeUpdate(short queryType, String sqlRequest)
    {
        // setStudioVisible is switched on here and off at the end; the catches do not return
        // early, so it is switched off after failures too.
        DatabaseSetup.setStudioVisible(true);

        int result = 0;

        Connection conn = null;
        Statement st = null;

        try
        {
            conn = AppContext.connectionFactory.getConnection();
            st = conn.createStatement();

            // only queryType 1 is handled; the statement is still created and closed for other
            // values.
            switch (queryType)
            {
                case 1: // FUNCTION_UPDATE

                    CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "executing query FUNCTION_UPDATE...");

                    // Statement.executeUpdate returns the number of rows changed by the UPDATE.
                    result  = st.executeUpdate(sqlRequest);
            }

            // the statement is closed here and again in finally; JDBC defines closing an already
            // closed Statement as having no effect, so the second close matters only when an
            // exception skipped this one.
            if (st != null)
            {
                try
                {
                    st.close();
                }
                catch (SQLException exc)
                {
                    // a close failure turns even a successful update into -1 and prompts a
                    // restart.
                    result = -1;

                    CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + exc.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }
        }
        catch (SQLException exc)
        {
            // every SQL failure is logged together with the full query text to help find the
            // failing statement.
            result = -1;

            CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + exc.getMessage());
            CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[thread utils  ]  ", "Query: " + sqlRequest);
            // integrity violations show a localized warning dialog of type 2 instead of the stack
            // trace and restart prompt; the log line reads this as the edited item no longer
            // existing.
            if (exc instanceof SQLIntegrityConstraintViolationException)
            {
                CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[thread utils  ]  ", "the item being edited very likely does not exist anymore");
                CUtils.showErrorMessage(AppSettings.rootFrame, AppSettings.localization.getTerm("warning.title.missing_object"), AppSettings.localization.getTerm("warning.content.object_does_not_exist"), 2);
            }
            else
            {
                exc.printStackTrace();
                ErrorHandler2.promptRestartOnSqlError();
            }
        }
        catch (Exception exc)
        {
            // any other exception, reported as a lost connection, sets -1, prints its stack trace
            // and prompts a restart.
            result = -1;
            CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
            exc.printStackTrace();
            ErrorHandler2.promptRestartOnSqlError();
        }
        finally
        {
            if (st != null)
            {
                try
                {
                    st.close();
                }
                catch (SQLException exc)
                {
                    result = -1;

                    CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + exc.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }
        }

        // conn may still be null here when getConnection threw; it is handed to freeConnection
        // either way.
        AppContext.connectionFactory.freeConnection(conn);
        // the result is traced at level 4 before being returned.
        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[thread utils  ]  ", "result (id inserted, nb of rows inserted etc.): " + result);
        DatabaseSetup.setStudioVisible(false);

        return result;
    }

    /**
     * variant of executeUpdate for a statement with one ? that receives a CLOB at index 1, built
     * by SqlQueryBuilder.createClob on the same connection. Error handling and return values match
     * executeUpdate.
     */
    public int executeUpdateWithClob(short queryType, String sqlRequest, String clob)
    {
        DatabaseSetup.setStudioVisible(true);

        int result = 0;

        Connection conn = null;
        OracleCallableStatement st = null;

        try
        {
            conn = AppContext.connectionFactory.getConnection();

            switch (queryType)
            {
                case 1: // FUNCTION_UPDATE

                    CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "executing query FUNCTION_UPDATE...");

                    // the result of prepareCall is cast to OracleCallableStatement, so the
                    // connection must come from the Oracle driver; another driver fails the cast,
                    // the generic catch reports a lost connection and -1 is returned.
                    st = (OracleCallableStatement)conn.prepareCall(sqlRequest);
                    // the CLOB is created on conn, the connection that executes the statement, and
                    // bound before executeUpdate runs.
                    st.setClob(1, SqlQueryBuilder.createClob(conn, clob));
                    result  = st.executeUpdate();
            }

            // as in executeUpdate, the statement is closed both here and in finally; st stays null
            // for a queryType other than 1, so nothing is closed then.
            if (st != null)
            {
                try
                {
                    st.close();
                }
                catch (SQLException exc)
                {
                    result = -1;

                    CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + exc.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }
        }
        catch (SQLException exc)
        {
            result = -1;

            CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + exc.getMessage());
            CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[thread utils  ]  ", "Query: " + sqlRequest);
            // integrity violations again produce the missing-object warning dialog rather than a
            // restart prompt.
            if (exc instanceof SQLIntegrityConstraintViolationException)
            {
                CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[thread utils  ]  ", "the item being edited very likely does not exist anymore");
                CUtils.showErrorMessage(AppSettings.rootFrame, AppSettings.localization.getTerm("warning.title.missing_object"), AppSettings.localization.getTerm("warning.content.object_does_not_exist"), 2);
            }
            else
            {
                exc.printStackTrace();
                ErrorHandler2.promptRestartOnSqlError();
            }
        }
        catch (Exception exc)
        {
            result = -1;
            CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
            exc.printStackTrace();
            ErrorHandler2.promptRestartOnSqlError();
        }
        finally
        {
            if (st != null)
            {
                try
                {
                    st.close();
                }
                catch (SQLException exc)
                {
                    result = -1;

                    CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + exc.getMessage());
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }
        }

        // the connection goes back to the factory after every caught outcome.
        AppContext.connectionFactory.freeConnection(conn);
        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[thread utils  ]  ", "result (id inserted, nb of rows inserted etc.): " + result);
        DatabaseSetup.setStudioVisible(false);

        return result;
    }

    /**
     * streams the request's "file" part into parameter 1 of the caller's prepared statement,
     * executes it, and closes both the stream and the statement, so the caller must not reuse the
     * statement afterwards but still owns its connection. Returns the row count, or -1 on SQL and
     * close failures; other exceptions are logged and leave result as it was, -1 if the update
     * never ran.
     */
    public int uploadAttachment(PreparedStatement preparedStatement, HttpServletRequest request)
    {
        // writes a fixed marker line to standard output on every call, outside the trace system.
        System.out.println("- - - - e1");
        int result = -1;
        InputStream attachmentFileStream = null;

        try
        {
            CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", "executing prepared statement for uploading attachment...");
            // Servlet getPart needs a multipart/form-data request; otherwise it throws, and the
            // generic catch logs a lost connection and -1 is returned.
            Part part0 = request.getPart("file");
            // the details below are only traced; a missing part skips them.
            if (part0 != null)
            {
                String h = part0.getHeader("content-disposition");
                try
                {
                    // extracts the file name for the trace: for content-disposition form-data;
                    // name="file"; filename="a.png", substring from filename=" gives
                    // filename="a.png", splitting on double quotes gives [filename=, a.png] and
                    // index 1 is a.png. Any failure, such as a header without filename, is
                    // ignored.
                    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "- attachment name           : " + h.substring(h.indexOf("filename=\"")).split("\"")[1]);
                }
                catch (Exception exc)
                {}
                CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "- attachment size (measured): " + part0.getSize());
                CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[thread utils  ]  ", "- attachment type           : " + part0.getContentType());
            }
            CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", "getting part's stream...");
            // a request without a "file" part reaches this line with part0 null; the resulting
            // exception goes to the generic catch and -1 is returned without touching the
            // database.
            attachmentFileStream = part0.getInputStream();
            CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", "setting stream's as binary...");
            // binds parameter 1 to the stream with the part's measured size as a long length, so
            // the driver reads that many bytes when the statement runs.
            preparedStatement.setBinaryStream(1, attachmentFileStream, part0.getSize());
            // send it
            CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[thread utils  ]  ", "executing prepared statement...");
            // the row count of the prepared UPDATE becomes the result, e.g. 1 for an existing user
            // and 0 when user_id matches nothing.
            result = preparedStatement.executeUpdate();
            // the stream is closed here and again in finally; under the Closeable contract,
            // closing an already closed stream has no effect.
            if (attachmentFileStream != null)
            {
                try
                {
                    attachmentFileStream.close();
                }
                catch (IOException exc)
                {
                    // a failure to close the stream turns the result into -1 even after a
                    // successful update.
                    result = -1;

                    CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + exc.getMessage());
                }
            }

            // closing here releases the statement the caller prepared; finally repeats the close
            // for paths that skipped this one.
            if (preparedStatement != null)
            {
                try
                {
                    preparedStatement.close();
                }
                catch (SQLException exc)
                {
                    result = -1;

                    CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + exc.getMessage());
                }
            }
        }
        catch (SQLException exc)
        {
            result = -1;

            CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException !!!");
            CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[thread utils  ]  ", "> CreateEngine: executeSQLPreparedStatement_API(PreparedStatement preparedStatement, HttpServletRequest request, int size)");
            // messages about a socket write error or a connection reset by peer are logged as an
            // upload exceeding the database server's size limit, with no dialog and no restart
            // prompt.
            if (exc.getMessage().indexOf("socket write error")>=0 || exc.getMessage().indexOf("Connection reset by peer")>=0)
            {
                CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[thread utils  ]  ", "attachment not uploaded because it exceeds the limit set by the database server configuration > [check the database server]");
            }
            else
            if (exc instanceof SQLIntegrityConstraintViolationException)
            {
                CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[thread utils  ]  ", "the item being edited very likely does not exist anymore");
                CUtils.showErrorMessage(AppSettings.rootFrame, AppSettings.localization.getTerm("warning.title.missing_object"), AppSettings.localization.getTerm("warning.content.object_does_not_exist"), 2);
            }
            else
            {
                exc.printStackTrace();
                ErrorHandler2.promptRestartOnSqlError();
            }
        }
        catch (Exception exc)
        {
            // unlike executeUpdate, other exceptions here only log and print the stack trace: no
            // restart prompt, and result is not reset.
            CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
            exc.printStackTrace();
        }
        finally
        {
            // finally closes the stream and the statement on every path, so they are released even
            // when execution failed.
            if (attachmentFileStream != null)
            {
                try
                {
                    attachmentFileStream.close();
                }
                catch (IOException exc)
                {
                    result = -1;

                    CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + exc.getMessage());
                }
            }

            if (preparedStatement != null)
            {
                try
                {
                    preparedStatement.close();
                }
                catch (SQLException exc)
                {
                    result = -1;

                    CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[thread utils  ]  ", "SQLException: " + exc.getMessage());
                }
            }
        }

        return result;
    }
}
