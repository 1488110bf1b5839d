package acme;

import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.LoginScreen;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides an API to interact with xStudio REST API.
 */
public class XStudioRestApi implements ImportTask, IConstantsResults {

    /**
     * Shared by every request method and replaced on each call to authenticate, so authenticate
     * must run first. Until then each send helper throws inside its try block on the null client,
     * traces the exception and returns null, so callers see a plain failure.
     */
    public static XStudioRestClient client = null;

    //////////////////////////////////////////////////////////////////
    // Global REST methods ///////////////////////////////////////////
    //////////////////////////////////////////////////////////////////

    /**
     * Check the compatibility of the database schema.<br>
     * REST API call:<br>
     * <code>checkDatabaseSchemaCompatibility()</code>
     *
     * @return 1 if the server answered, 2 otherwise.
     */
    public static short checkDatabaseSchemaCompatibility() {
        String _json = sendGetRequest("checkDatabaseSchemaCompatibility", "");
        // Uses the same 1 = answered, 2 = failed convention as parseStatusCode. The body of the
        // response is not inspected.
        return _json != null ? (short) 1 : (short) 2;
    }

    //////////////////////////////////////////////////////////////////
    // Import - TIMETAGS /////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////

    /**
     * Return all timetags linked to a user.<br>
     * REST API call:<br>
     * <code>getAllTimetags()</code>
     *
     * @return a JSON array with all timetags linked to a user.
     */
    public static String getAllTimetags() {
        return sendGetRequest("getAllTimetags", "");
    }

    //////////////////////////////////////////////////////////////////
    // Import - DATABASE /////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////

    /**
     * Get the latest modification time for the current database.<br>
     * REST API call:<br>
     * <code>getDatabaseLatestTime()</code>
     *
     * @return the latest modification time, or 0 on failure.
     */
    public static long getDatabaseLatestTime() {
        String json = sendGetRequest("getDatabaseLatestTime", "");
        if (json != null) {
            // The response is parsed outside any try, and getLong throws if "databaseLatestTime"
            // is missing. A malformed body therefore reaches the caller as a JSONException, while
            // 0 only covers a null response. The same pattern applies to every getter below that
            // builds a JSONObject directly.
            JSONObject jsonObj = new JSONObject(json);
            return jsonObj.getLong("databaseLatestTime");
        }
        return 0;
    }

    //////////////////////////////////////////////////////////////////
    // Import - FOLDER TREE //////////////////////////////////////////
    //////////////////////////////////////////////////////////////////

    /**
     * Return the entire folder tree structure.<br>
     * REST API call:<br>
     * <code>getFolderTreeStructure()</code>
     *
     * @return a JSON array with all folder linked to the campaign tree.
     */
    public static String getFolderTreeStructure() {
        return sendGetRequest("getFolderTreeStructure", "");
    }

    //////////////////////////////////////////////////////////////////
    // Import - CATEGORIES ///////////////////////////////////////////
    //////////////////////////////////////////////////////////////////

    /**
     * Returns the jar name of a Junit category.<br>
     * REST API call:<br>
     * <code>getCategoryJarName(idCategory)</code>
     *
     * @param idCategory The category identifier.
     * @return the JSON response, or null on failure.
     */
    public static String getCategoryJarName(String idCategory) {
        // Each value is URI-escaped before being added to the query, and every parameter string
        // starts with "&" as the send helpers expect.
        String json = sendGetRequest("getCategoryJarName", "&categoryId=" + CTextUtils.escapeURIParameters(idCategory));
        return json;
    }

    public static String getCategoryTestsWithCanonicalPath(String idCategory) {
        return sendGetRequest("getCategoryTestsWithCanonicalPath", "&categoryId=" + CTextUtils.escapeURIParameters(idCategory));
    }

    //////////////////////////////////////////////////////////////////
    // Import - CONFIGURATIONS ///////////////////////////////////////
    //////////////////////////////////////////////////////////////////

    /**
     * Return all parameters of a configuration.<br>
     * REST API call:<br>
     * <code>getConfigurationContent(confId)</code>
     *
     * @param idConfiguration The configuration idenfier.
     * @return a JSON object with all parameters of a configuration (each key is the parameter name with also the attribute between brackets, if any).
     */
    public static String getConfigurationContent(String idConfiguration) {
        return sendGetRequest("getConfigurationContent", "&confId=" + CTextUtils.escapeURIParameters(idConfiguration));
    }

    //////////////////////////////////////////////////////////////////
    // Import - CUSTOM FIELDS ////////////////////////////////////////
    //////////////////////////////////////////////////////////////////

    /**
     * Return the boolean custom fields for SUT entities related to the SUT specified by idSut.<br>
     * REST API call:<br>
     * <code>_getSutBooleanCustomFields(idSut)</code>
     *
     * @param idSut The SUT identifier.
     * @return a JSON array with all custom fields.
     */
    public static String getSutBooleanCustomFields(String idSut) {
        return sendGetRequest("_getSutBooleanCustomFields", "&sutId=" + CTextUtils.escapeURIParameters(idSut));
    }

    /**
     * Return the integer custom fields for SUT entities related to the SUT specified by idSut.<br>
     * REST API call:<br>
     * <code>_getSutIntegerCustomFields(idSut)</code>
     *
     * @param idSut The SUT identifier.
     * @return a JSON array with all custom fields.
     */
    public static String getSutIntegerCustomFields(String idSut) {
        return sendGetRequest("_getSutIntegerCustomFields", "&sutId=" + CTextUtils.escapeURIParameters(idSut));
    }

    /**
     * Return the string custom fields for SUT entities related to the SUT specified by idSut.<br>
     * REST API call:<br>
     * <code>_getSutStringCustomFields(idSut)</code>
     *
     * @param idSut The SUT identifier.
     * @return a JSON array with all custom fields.
     */
    public static String getSutStringCustomFields(String idSut) {
        return sendGetRequest("_getSutStringCustomFields", "&sutId=" + CTextUtils.escapeURIParameters(idSut));
    }

    /**
     * Return the HTML custom fields for SUT entities related to the SUT specified by idSut.<br>
     * REST API call:<br>
     * <code>_getSutHtmlCustomFields(idSut)</code>
     *
     * @param idSut The SUT identifier.
     * @return a JSON array with all custom fields.
     */
    public static String getSutHtmlCustomFields(String idSut) {
        return sendGetRequest("_getSutHtmlCustomFields", "&sutId=" + CTextUtils.escapeURIParameters(idSut));
    }

    /**
     * Return the string-choice custom fields for SUT entities related to the SUT specified by idSut.<br>
     * REST API call:<br>
     * <code>_getSutStringChoiceCustomFields(idSut)</code>
     *
     * @param idSut The SUT identifier.
     * @return a JSON array with all custom fields.
     */
    public static String getSutStringChoiceCustomFields(String idSut) {
        return sendGetRequest("_getSutStringChoiceCustomFields", "&sutId=" + CTextUtils.escapeURIParameters(idSut));
    }

    //////////////////////////////////////////////////////////////////
    // Import - TESTS ////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////

    /**
     * Return the list of all test types.<br>
     * REST API call:<br>
     * <code>getTestTypes()</code>
     *
     * @return a JSON array with all test types.
     */
    public static String getTestTypes() {
        return sendGetRequest("getTestTypes", "");
    }

    /**
     * Return the number of tests.<br>
     * REST API call:<br>
     * <code>getNbTests()</code>
     *
     * @return the number of tests.
     */
    public static int getNbTests() {
        String json = sendGetRequest("getNbTests", "");
        if (json != null) {
            JSONObject jsonObj = new JSONObject(json);
            // 0 is returned both for a null response and for a real count of zero.
            return jsonObj.getInt("nbTests");
        }
        return 0;
    }

    /**
     * Return the estimated time of a test.<br>
     * REST API call:<br>
     * <code>getTestEstimatedTime(testId)</code>
     *
     * @param idTest The id of the test.
     * @return the estimated time of the test, or 0 on failure.
     */
    public static long getTestEstimatedTime(String idTest) {
        String json = sendGetRequest("getTestEstimatedTime", "&testId=" + CTextUtils.escapeURIParameters(idTest));
        if (json != null) {
            JSONObject jsonObj = new JSONObject(json);
            return jsonObj.getLong("estimatedTime");
        }
        return 0;
    }

    /**
     * Return the dependencies of tests.<br>
     * REST API call:<br>
     * <code>getTestDependencies()</code>
     *
     * @return a JSON array of the dependencies.
     */
    public static String getTestDependencies() {
        return sendGetRequest("getTestDependencies", "");
    }

    /**
     * Return the assets of tests.<br>
     * REST API call:<br>
     * <code>getTestAssets(testIds)</code>
     *
     * @param idTests The tests ids.
     * @return a JSON array of the assets.
     */
    public static String getTestAssets(String idTests) {
        return sendGetRequest("getTestAssets", "&testIds=" + CTextUtils.escapeURIParameters(idTests));
    }

    /**
     * Return the assets rule of a list of tests.<br>
     * REST API call:<br>
     * <code>getTestAssetRule(testIds)</code>
     *
     * @param idTests The tests ids.
     * @return a JSON array of the asset rules.
     */
    public static String getTestAssetRule(String idTests) {
        return sendGetRequest("getTestAssetRule", "&testIds=" + CTextUtils.escapeURIParameters(idTests));
    }

    //////////////////////////////////////////////////////////////////
    // Import - SCANNING JOBS ////////////////////////////////////////
    //////////////////////////////////////////////////////////////////

    /**
     * Return the description of the first available armed scanning job for the given agent.<br>
     * REST API call:<br>
     * <code>getFirstAvailableArmedScanningJob(agentId)</code>
     *
     * @param idAgent The id of the agent.
     * @return a JSON object containing the description of the scanning job.
     */
    public static String getFirstAvailableArmedScanningJob(String idAgent) {
        return sendGetRequest("getFirstAvailableArmedScanningJob", "&agentId=" + CTextUtils.escapeURIParameters(idAgent));
    }

    //////////////////////////////////////////////////////////////////
    // Import - RUN //////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////

    /**
     * Run all standard armed sessions assigned to this agent.<br>
     * REST API call:<br>
     * <code>_runAllStandardArmedSessions(agentId)</code>
     *
     * @param idAgent The id of the agent.
     * @return a JSON object containing the description of the sessions.
     */
    public static String runAllStandardArmedSessions(String idAgent) {
        String json = sendGetRequest("_runAllStandardArmedSessions", "&agentId=" + CTextUtils.escapeURIParameters(idAgent));
        return json;
    }

    /**
     * Detect the first available schedule for the given agent.<br>
     * REST API call:<br>
     * <code>_detectFirstAvailableSchedule(agentId)</code>
     *
     * @param idAgent The agent identifier.
     * @return a JSON object containing the description of the schedule.
     */
    public static String detectFirstAvailableSchedule(String idAgent) {
        String json = sendGetRequest("_detectFirstAvailableSchedule", "&agentId=" + CTextUtils.escapeURIParameters(idAgent));
        return json;
    }

    //////////////////////////////////////////////////////////////////
    // Import - SESSIONS /////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////

    /**
     * Get the details of a (non-frozen) session.<br>
     * REST API call:<br>
     * <code>getSessionDetails(sessionId,frozen)</code>
     *
     * @param idSession The session id.
     * @return The details of the session.
     */
    public static String getSessionDetails(String idSession) {
        // The frozen flag is always sent as false, so only the non-frozen details are requested.
        return sendGetRequest("getSessionDetails", "&sessionId=" + CTextUtils.escapeURIParameters(idSession) + "&frozen=" + "false");
    }

    /**
     * Get the configurations of a session.<br>
     * REST API call:<br>
     * <code>getSessionConfigurations(sessionId)</code>
     *
     * @param idSession The session id.
     * @return The configurations of the session.
     */
    public static String getSessionConfigurations(String idSession) {
        return sendGetRequest("getSessionConfigurations", "&sessionId=" + CTextUtils.escapeURIParameters(idSession));
    }

    /**
     * Get the details of a SUT for a session.<br>
     * REST API call:<br>
     * <code>getSessionSutDetails(sessionId)</code>
     *
     * @param idSession The session id.
     * @return The details of the SUT of the session.
     */
    public static String getSessionSutDetails(String idSession) {
        return sendGetRequest("getSessionSutDetails", "&sessionId=" + CTextUtils.escapeURIParameters(idSession));
    }

    /**
     * Get the monitored servers of a session.<br>
     * REST API call:<br>
     * <code>getSessionMonitoredServers(sessionId)</code>
     *
     * @param idSession The session id.
     * @return The monitored servers of the session.
     */
    public static String getSessionMonitoredServers(String idSession) {
        return sendGetRequest("getSessionMonitoredServers", "&sessionId=" + CTextUtils.escapeURIParameters(idSession));
    }

    /**
     * Get the execution options of a session.<br>
     * REST API call:<br>
     * <code>getSessionExecutionOptions(sessionId)</code>
     *
     * @param idSession The session id.
     * @return The execution options of the session.
     */
    public static String getSessionExecutionOptions(String idSession) {
        return sendGetRequest("getSessionExecutionOptions", "&sessionId=" + CTextUtils.escapeURIParameters(idSession));
    }

    /**
     * Get the instances of a session for an agent.<br>
     * REST API call:<br>
     * <code>getSessionInstances(sessionId,agentId)</code>
     *
     * @param idSession The session id.
     * @param idAgent The agent id.
     * @return The instances of the session for the agent.
     */
    public static String getSessionInstances(String idSession, String idAgent) {
        return sendGetRequest("getSessionInstances", "&sessionId=" + CTextUtils.escapeURIParameters(idSession) + "&agentId=" + CTextUtils.escapeURIParameters(idAgent));
    }

    public static String getSessionTestcaseExecutionAttachments(String idSession, String idsTestcases) {
        return sendGetRequest("getSessionTestcaseExecutionAttachments", "&sessionId=" + CTextUtils.escapeURIParameters(idSession) + "&testcaseIds=" + CTextUtils.escapeURIParameters(idsTestcases));
    }

    /**
     * Get the monitoring status of a session for an agent.<br>
     * REST API call:<br>
     * <code>getSessionMonitoring(sessionId,agentId)</code>
     *
     * @param idSession The session id.
     * @param idAgent The agent id.
     * @return true if the agent is monitoring the session.
     */
    public static boolean isSessionMonitoringAgent(String idSession, String idAgent) {
        String json = sendGetRequest("getSessionMonitoring", "&sessionId=" + CTextUtils.escapeURIParameters(idSession) + "&agentId=" + CTextUtils.escapeURIParameters(idAgent));
        if (json != null) {
            JSONObject jsonObj = new JSONObject(json);
            // The boolean is read directly, with no check of a "result" field. A missing key
            // throws JSONException to the caller, and a null response gives false.
            return jsonObj.getBoolean("monitoringAgent");
        }
        return false;
    }

    /**
     * Get the monitor id of a session for a monitored server.<br>
     * REST API call:<br>
     * <code>getSessionMonitorId(sessionId,monitoredServerId)</code>
     *
     * @param idSession The session id.
     * @param idMonitoredServer The monitored server id.
     * @return The monitor id.
     */
    public static int getSessionMonitorId(String idSession, String idMonitoredServer) {
        String json = sendGetRequest("getSessionMonitorId", "&sessionId=" + CTextUtils.escapeURIParameters(idSession) + "&monitoredServerId=" + CTextUtils.escapeURIParameters(idMonitoredServer));
        return parseIdResult(json);
    }

    /**
     * Get the state of a session.<br>
     * REST API call:<br>
     * <code>getSessionState(sessionId)</code>
     *
     * @param idSession The session id.
     * @return the state of the session as a string.
     */
    public static String getSessionState(String idSession) {
        String json = sendGetRequest("getSessionState", "&sessionId=" + CTextUtils.escapeURIParameters(idSession));
        if (json != null) {
            JSONObject jsonObj = new JSONObject(json);
            // Returns null only when there is no response. A response without "status" throws.
            return jsonObj.getString("status");
        }
        return null;
    }

    /**
     * Get the state of a session for an agent.<br>
     * REST API call:<br>
     * <code>getSessionAgentState(sessionId,agentId)</code>
     *
     * @param idSession The session id.
     * @param idAgent The agent id.
     * @return the state of the session as a string.
     */
    public static String getSessionAgentState(String idSession, String idAgent) {
        String json = sendGetRequest("getSessionAgentState", "&sessionId=" + CTextUtils.escapeURIParameters(idSession) + "&agentId=" + CTextUtils.escapeURIParameters(idAgent));
        if (json != null) {
            JSONObject jsonObj = new JSONObject(json);
            return jsonObj.getString("status");
        }
        return null;
    }

    /**
     * Get the name of a session.<br>
     * REST API call:<br>
     * <code>getSessionName(sessionId)</code>
     *
     * @param idSession The session id.
     * @return the session name.
     */
    public static String getSessionName(String idSession) {
        String json = sendGetRequest("getSessionName", "&sessionId=" + CTextUtils.escapeURIParameters(idSession));
        if (json != null) {
            JSONObject jsonObj = new JSONObject(json);
            return jsonObj.getString("name");
        }
        return null;
    }

    /**
     * Get the operator name of a session.<br>
     * REST API call:<br>
     * <code>getSessionOperatorName(sessionId)</code>
     *
     * @param idSession The session id.
     * @return the operator name of the session.
     */
    public static String getSessionOperatorName(String idSession) {
        String json = sendGetRequest("getSessionOperatorName", "&sessionId=" + CTextUtils.escapeURIParameters(idSession));
        if (json != null) {
            JSONObject jsonObj = new JSONObject(json);
            return jsonObj.getString("operatorName");
        }
        return null;
    }

    /**
     * Get the operator email of a session.<br>
     * REST API call:<br>
     * <code>getSessionOperatorEmail(sessionId)</code>
     *
     * @param idSession The session id.
     * @return the operator email of the session.
     */
    public static String getSessionOperatorEmail(String idSession) {
        String json = sendGetRequest("getSessionOperatorEmail", "&sessionId=" + CTextUtils.escapeURIParameters(idSession));
        if (json != null) {
            JSONObject jsonObj = new JSONObject(json);
            return jsonObj.getString("operatorEmail");
        }
        return null;
    }

    /**
     * Get the follower emails of a session.<br>
     * REST API call:<br>
     * <code>getSessionFollowerEmails(sessionId)</code>
     *
     * @param idSession The session id.
     * @return The follower emails of the session.
     */
    public static String getSessionFollowerEmails(String idSession) {
        return sendGetRequest("getSessionFollowerEmails", "&sessionId=" + CTextUtils.escapeURIParameters(idSession));
    }

    /**
     * Get the attachments of a session.<br>
     * REST API call:<br>
     * <code>getSessionAttachments(sessionId)</code>
     *
     * @param idSession The session id.
     * @return The attachments of the session.
     */
    public static String getSessionAttachments(String idSession) {
        return sendGetRequest("getSessionAttachments", "&sessionId=" + CTextUtils.escapeURIParameters(idSession));
    }

    /**
     * Get the assets of a session.<br>
     * REST API call:<br>
     * <code>getSessionAssets(sessionId)</code>
     *
     * @param idSession The session id.
     * @return The assets of the session.
     */
    public static String getSessionAssets(String idSession) {
        return sendGetRequest("getSessionAssets", "&sessionId=" + CTextUtils.escapeURIParameters(idSession));
    }

    /**
     * Get the tests for a session.<br>
     * REST API call:<br>
     * <code>_getTestsFromSession(sessionId,isScheduled)</code>
     *
     * @param idSession The session id.
     * @param isScheduled Is a scheduled session ? 1 if it is a scheduled session.
     * @return The tests for the session.
     */
    public static String getTestsFromSession(String idSession, String isScheduled) {
        return sendGetRequest("_getTestsFromSession", "&sessionId=" + CTextUtils.escapeURIParameters(idSession) + "&isScheduled=" + CTextUtils.escapeURIParameters(isScheduled));
    }

    /**
     * Get the tests for a session and a category.<br>
     * REST API call:<br>
     * <code>_getTestsFromSessionAndCategory(sessionId,categoryId,isScheduled)</code>
     *
     * @param idSession The session id.
     * @param idCategory The category id.
     * @param isScheduled Is a scheduled session ? 1 if it is a scheduled session.
     * @return The tests for the session.
     */
    public static String getTestsFromSessionAndCategory(String idSession, String idCategory, String isScheduled) {
        return sendGetRequest("_getTestsFromSessionAndCategory", "&sessionId=" + CTextUtils.escapeURIParameters(idSession) + "&categoryId=" + CTextUtils.escapeURIParameters(idCategory) + "&isScheduled=" + CTextUtils.escapeURIParameters(isScheduled));
    }

    /**
     * Get the testcase stats of a category for a session and a given instance.<br>
     * REST API call:<br>
     * <code>getInstanceTestcasesStats(sessionId,categoryIds,agentId,instanceIndex)</code>
     *
     * @param idSession The session id.
     * @param idCategories The categories ids.
     * @param idAgent The agent id.
     * @param instanceIndex The instance index.
     * @return The testcases stats of a category and an instance for a session.
     */
    public static String getInstanceTestcasesStats(String idSession, String idCategories, String idAgent, String instanceIndex) {
        return sendGetRequest("getInstanceTestcasesStats", "&sessionId=" + CTextUtils.escapeURIParameters(idSession) + "&categoryIds=" + CTextUtils.escapeURIParameters(idCategories) + "&agentId=" + CTextUtils.escapeURIParameters(idAgent) + "&instanceIndex=" + CTextUtils.escapeURIParameters(instanceIndex));
    }

    /**
     * Get the test prerequisites and descriptions of a session.<br>
     * REST API call:<br>
     * <code>getSessionTestPrerequisitesAndDescriptions(sessionId)</code>
     *
     * @param idSession The session id.
     * @return The test prerequisites and descriptions of the session.
     */
    public static String getSessionTestPrerequisitesAndDescriptions(String idSession) {
        return sendGetRequest("getSessionTestPrerequisitesAndDescriptions", "&sessionId=" + CTextUtils.escapeURIParameters(idSession));
    }

    /**
     * Get the test Canonical Paths and additional infos of a session.<br>
     * REST API call:<br>
     * <code>getSessionTestCanonicalPathsAndAdditionalInfos(sessionId)</code>
     *
     * @param idSession The session id.
     * @return The test canonical paths and additional infos of the session.
     */
    public static String getSessionTestCanonicalPathsAndAdditionalInfos(String idSession) {
        return sendGetRequest("getSessionTestCanonicalPathsAndAdditionalInfos", "&sessionId=" + CTextUtils.escapeURIParameters(idSession));
    }

    /**
     * Get the attachments for each test of a session.<br>
     * REST API call:<br>
     * <code>getSessionTestAttachments(sessionId)</code>
     *
     * @param idSession The session id.
     * @return All the test attachments of the session.
     */
    public static String getSessionTestAttachments(String idSession) {
        return sendGetRequest("getSessionTestAttachments", "&sessionId=" + CTextUtils.escapeURIParameters(idSession));
    }

    /**
     * Get the assets for each test of a session.<br>
     * REST API call:<br>
     * <code>getSessionTestAssets(sessionId)</code>
     *
     * @param idSession The session id.
     * @return All the test assets of the session.
     */
    public static String getSessionTestAssets(String idSession) {
        return sendGetRequest("getSessionTestAssets", "&sessionId=" + CTextUtils.escapeURIParameters(idSession));
    }

    /**
     * Get all test's bugs related to a session.<br>
     * REST API call:<br>
     * <code>getSessionTestBugsInOtherSessions(sessionId)</code>
     *
     * @param kind The kind of bugs wanted (not sent to the server).
     * @param idSession The session id.
     * @return All the test's bugs in other sessions.
     */
    public static String getSessionTestBugsInOtherSessions(int kind, String idSession) {
        return sendGetRequest("getSessionTestBugsInOtherSessions", "&sessionId=" + CTextUtils.escapeURIParameters(idSession));
    }

    /**
     * Get all test's bugs related to a session.<br>
     * REST API call:<br>
     * <code>getSessionTestBugsInCurrentSession(sessionId)</code>
     *
     * @param kind The kind of bugs wanted (not sent to the server).
     * @param idSession The session id.
     * @return All the test's bugs in the current session.
     */
    public static String getSessionTestBugsInCurrentSession(int kind, String idSession) {
        return sendGetRequest("getSessionTestBugsInCurrentSession", "&sessionId=" + CTextUtils.escapeURIParameters(idSession));
    }

    /**
     * Get the agents of a session.<br>
     * REST API call:<br>
     * <code>getSessionAgents(sessionId)</code>
     *
     * @param idSession The session id.
     * @return The agents of the session.
     */
    public static String getSessionAgents(String idSession) {
        return sendGetRequest("getSessionAgents", "&sessionId=" + CTextUtils.escapeURIParameters(idSession));
    }

    /**
     * Get the agents of a session.<br>
     * REST API call:<br>
     * <code>getSessionAgents(sessionId,currentAgentId)</code>
     *
     * @param idSession The session id.
     * @param currentAgentId The current agent id.
     * @return The agents of the session.
     */
    public static String getSessionAgentsForAgent(String idSession, String currentAgentId) {
        // Uses the same server command as getSessionAgents and only adds agentId to the query.
        return sendGetRequest("getSessionAgents", "&sessionId=" + CTextUtils.escapeURIParameters(idSession) + "&agentId=" + CTextUtils.escapeURIParameters(currentAgentId));
    }

    /**
     * Get the testcases results of a session.<br>
     * REST API call:<br>
     * <code>getSessionTestcasesResults(sessionId)</code>
     *
     * @param idSession The session id.
     * @return The testcases results of the session.
     */
    public static String getSessionTestcasesResults(String idSession) {
        return sendGetRequest("getSessionTestcasesResults", "&sessionId=" + CTextUtils.escapeURIParameters(idSession));
    }

    /**
     * Get the testcase execution id for a session, testcase, instance.<br>
     * REST API call:<br>
     * <code>getSessionTestcaseExecutionId(sessionId,testcaseId,instanceId)</code>
     *
     * @param idSession The session id.
     * @param idTestcase The testcase id.
     * @param idInstance The instance id.
     * @return The testcase execution id.
     */
    public static int getSessionTestcaseExecutionId(String idSession, String idTestcase, String idInstance) {
        String json = sendGetRequest("getSessionTestcaseExecutionId", "&sessionId=" + CTextUtils.escapeURIParameters(idSession) + "&testcaseId=" + CTextUtils.escapeURIParameters(idTestcase) + "&instanceId=" + CTextUtils.escapeURIParameters(idInstance));
        return parseIdResult(json);
    }

    /**
     * Retrieve the test consolidation result.<br>
     * REST API call:<br>
     * <code>getSessionTestConsolidationStatus(sessionId,instanceId,testId)</code>
     *
     * @param idSession The session id.
     * @param idAgent The instance id.
     * @param idTest The test id.
     * @return the status of the consolidation, or -1 on error.
     */
    public static short getSessionTestConsolidationResult(String idSession, String idAgent, String idTest) {
        String json = sendGetRequest("getSessionTestConsolidationStatus", "&sessionId=" + CTextUtils.escapeURIParameters(idSession) + "&instanceId=" + CTextUtils.escapeURIParameters(idAgent) + "&testId=" + CTextUtils.escapeURIParameters(idTest));
        // The server command is getSessionTestConsolidationStatus, and the value is read from the
        // "testResult" key. The id passed as idAgent is sent as "instanceId".
        return parseShortResult(json, "testResult");
    }

    /**
     * Get the edited test boolean custom fields of a session.<br>
     * REST API call:<br>
     * <code>_getSessionTestsBooleanCustomFields(sessionId)</code>
     *
     * @param idSession The session id.
     * @return the edited test boolean custom fields of a session.
     */
    public static String getSessionTestsBooleanCustomFields(String idSession) {
        return sendGetRequest("_getSessionTestsBooleanCustomFields", "&sessionId=" + CTextUtils.escapeURIParameters(idSession));
    }

    /**
     * Get the edited test integer custom fields of a session.<br>
     * REST API call:<br>
     * <code>_getSessionTestsIntegerCustomFields(sessionId)</code>
     *
     * @param idSession The session id.
     * @return the edited test integer custom fields of a session.
     */
    public static String getSessionTestsIntegerCustomFields(String idSession) {
        return sendGetRequest("_getSessionTestsIntegerCustomFields", "&sessionId=" + CTextUtils.escapeURIParameters(idSession));
    }

    /**
     * Get the edited test string custom fields of a session.<br>
     * REST API call:<br>
     * <code>_getSessionTestsStringCustomFields(sessionId)</code>
     *
     * @param idSession The session id.
     * @return the edited test string custom fields of a session.
     */
    public static String getSessionTestsStringCustomFields(String idSession) {
        return sendGetRequest("_getSessionTestsStringCustomFields", "&sessionId=" + CTextUtils.escapeURIParameters(idSession));
    }

    /**
     * Get the edited test html custom fields of a session.<br>
     * REST API call:<br>
     * <code>_getSessionTestsHtmlCustomFields(sessionId)</code>
     *
     * @param idSession The session id.
     * @return the edited test html custom fields of a session.
     */
    public static String getSessionTestsHtmlCustomFields(String idSession) {
        return sendGetRequest("_getSessionTestsHtmlCustomFields", "&sessionId=" + CTextUtils.escapeURIParameters(idSession));
    }

    /**
     * Get the edited test stringChoice custom fields of a session.<br>
     * REST API call:<br>
     * <code>_getSessionTestsStringChoiceCustomFields(sessionId)</code>
     *
     * @param idSession The session id.
     * @return the edited test stringChoice custom fields of a session.
     */
    public static String getSessionTestsStringChoiceCustomFields(String idSession) {
        return sendGetRequest("_getSessionTestsStringChoiceCustomFields", "&sessionId=" + CTextUtils.escapeURIParameters(idSession));
    }

    /**
     * Get the edited testcase boolean custom fields of a session.<br>
     * REST API call:<br>
     * <code>_getSessionTestcasesBooleanCustomFields(sessionId)</code>
     *
     * @param idSession The session id.
     * @return the edited testcase boolean custom fields of a session.
     */
    public static String getSessionTestcasesBooleanCustomFields(String idSession) {
        return sendGetRequest("_getSessionTestcasesBooleanCustomFields", "&sessionId=" + CTextUtils.escapeURIParameters(idSession));
    }

    /**
     * Get the edited testcase integer custom fields of a session.<br>
     * REST API call:<br>
     * <code>_getSessionTestcasesIntegerCustomFields(sessionId)</code>
     *
     * @param idSession The session id.
     * @return the edited testcase integer custom fields of a session.
     */
    public static String getSessionTestcasesIntegerCustomFields(String idSession) {
        return sendGetRequest("_getSessionTestcasesIntegerCustomFields", "&sessionId=" + CTextUtils.escapeURIParameters(idSession));
    }

    /**
     * Get the edited testcase string custom fields of a session.<br>
     * REST API call:<br>
     * <code>_getSessionTestcasesStringCustomFields(sessionId)</code>
     *
     * @param idSession The session id.
     * @return the edited testcase string custom fields of a session.
     */
    public static String getSessionTestcasesStringCustomFields(String idSession) {
        return sendGetRequest("_getSessionTestcasesStringCustomFields", "&sessionId=" + CTextUtils.escapeURIParameters(idSession));
    }

    /**
     * Get the edited testcase html custom fields of a session.<br>
     * REST API call:<br>
     * <code>_getSessionTestcasesHtmlCustomFields(sessionId)</code>
     *
     * @param idSession The session id.
     * @return the edited testcase html custom fields of a session.
     */
    public static String getSessionTestcasesHtmlCustomFields(String idSession) {
        return sendGetRequest("_getSessionTestcasesHtmlCustomFields", "&sessionId=" + CTextUtils.escapeURIParameters(idSession));
    }

    /**
     * Get the edited testcase stringChoice custom fields of a session.<br>
     * REST API call:<br>
     * <code>_getSessionTestcasesStringChoiceCustomFields(sessionId)</code>
     *
     * @param idSession The session id.
     * @return the edited testcase stringChoice custom fields of a session.
     */
    public static String getSessionTestcasesStringChoiceCustomFields(String idSession) {
        return sendGetRequest("_getSessionTestcasesStringChoiceCustomFields", "&sessionId=" + CTextUtils.escapeURIParameters(idSession));
    }

    /**
     * Get the descriptions, the steps and the editor types of the testcases of a session.<br>
     * REST API call:<br>
     * <code>getSessionTestcaseDescriptionsAndStepsAndEditorTypes(sessionId)</code>
     *
     * @param idSession The session id.
     * @return the descriptions, the steps and the editor types of the testcases of a session.
     */
    public static String getSessionTestcaseDescriptionsAndStepsAndEditorTypes(String idSession) {
        return sendGetRequest("getSessionTestcaseDescriptionsAndStepsAndEditorTypes", "&sessionId=" + CTextUtils.escapeURIParameters(idSession));
    }

    /**
     * Get additional infos of the testcases of a session.<br>
     * REST API call:<br>
     * <code>getSessionTestcaseAdditionalInfos(sessionId)</code>
     *
     * @param idSession The session id.
     * @return the additional infos of the testcases of a session.
     */
    public static String getSessionTestcaseAdditionalInfos(String idSession) {
        return sendGetRequest("getSessionTestcaseAdditionalInfos", "&sessionId=" + CTextUtils.escapeURIParameters(idSession));
    }

    /**
     * Get the attachments of a testcases of a session.<br>
     * REST API call:<br>
     * <code>_getSessionTestcaseAttachments(sessionId)</code>
     *
     * @param idSession The session id.
     * @return the attachments of the testcases of a session.
     */
    public static String getSessionTestcaseAttachments(String idSession) {
        return sendGetRequest("_getSessionTestcaseAttachments", "&sessionId=" + CTextUtils.escapeURIParameters(idSession));
    }

    /**
     * Get the test attribute values of a session.<br>
     * REST API call:<br>
     * <code>getSessionTestAttributeValues(sessionId)</code>
     *
     * @param idSession The session id.
     * @return the test attribute values of a session.
     */
    public static String getSessionTestAttributeValues(String idSession) {
        return sendGetRequest("getSessionTestAttributeValues", "&sessionId=" + CTextUtils.escapeURIParameters(idSession));
    }

    /**
     * Get the test attribute values of a scheduled session.<br>
     * REST API call:<br>
     * <code>getScheduledSessionTestAttributeValues(sessionId)</code>
     *
     * @param idSchedule The schedule id.
     * @return the test attribute values of a scheduled session.
     */
    public static String getScheduledSessionTestAttributeValues(String idSchedule) {
        // The schedule id is sent under the "sessionId" parameter name that the server command
        // expects.
        return sendGetRequest("getScheduledSessionTestAttributeValues", "&sessionId=" + CTextUtils.escapeURIParameters(idSchedule));
    }

    /**
     * Get the testcase param values of a session.<br>
     * REST API call:<br>
     * <code>getSessionTestcaseParamValues(sessionId)</code>
     *
     * @param idSession The session id.
     * @return the testcase param values of a session.
     */
    public static String getSessionTestcaseParamValues(String idSession) {
        return sendGetRequest("getSessionTestcaseParamValues", "&sessionId=" + CTextUtils.escapeURIParameters(idSession));
    }

    /**
     * Get the testcase param values of a scheduled session.<br>
     * REST API call:<br>
     * <code>getScheduledSessionTestcaseParamValues(sessionId)</code>
     *
     * @param idSchedule The schedule id.
     * @return the testcase param values of a scheduled session.
     */
    public static String getScheduledSessionTestcaseParamValues(String idSchedule) {
        // The schedule id is sent as "sessionId", as in getScheduledSessionTestAttributeValues.
        return sendGetRequest("getScheduledSessionTestcaseParamValues", "&sessionId=" + CTextUtils.escapeURIParameters(idSchedule));
    }

    //////////////////////////////////////////////////////////////////
    // Import - SCHEDULES ////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////

    /**
     * Get the configurations of a schedule.<br>
     * REST API call:<br>
     * <code>getScheduleConfigurations(scheduleId)</code>
     *
     * @param idSchedule The schedule id.
     * @return The configurations of the schedule.
     */
    public static String getScheduleConfigurations(String idSchedule) {
        return sendGetRequest("getScheduleConfigurations", "&scheduleId=" + CTextUtils.escapeURIParameters(idSchedule));
    }

    /**
     * Get the execution options of a schedule.<br>
     * REST API call:<br>
     * <code>getScheduleExecutionOptions(scheduleId)</code>
     *
     * @param idSchedule The schedule id.
     * @return The execution options of the schedule.
     */
    public static String getScheduleExecutionOptions(String idSchedule) {
        return sendGetRequest("getScheduleExecutionOptions", "&scheduleId=" + CTextUtils.escapeURIParameters(idSchedule));
    }

    /**
     * Get the agents of a schedule.<br>
     * REST API call:<br>
     * <code>getScheduleAgents(scheduleId)</code>
     *
     * @param idSchedule The schedule id.
     * @return The agents of the schedule.
     */
    public static String getScheduleAgents(String idSchedule) {
        return sendGetRequest("getScheduleAgents", "&scheduleId=" + CTextUtils.escapeURIParameters(idSchedule));
    }

    /**
     * Get the monitored servers of a schedule.<br>
     * REST API call:<br>
     * <code>getScheduleMonitoredServers(scheduleId)</code>
     *
     * @param idSchedule The schedule id.
     * @return The monitored servers of the schedule.
     */
    public static String getScheduleMonitoredServers(String idSchedule) {
        return sendGetRequest("getScheduleMonitoredServers", "&scheduleId=" + CTextUtils.escapeURIParameters(idSchedule));
    }

    /**
     * Get the monitoring configuration of a schedule.<br>
     * REST API call:<br>
     * <code>getScheduleMonitoringConfiguration(scheduleId)</code>
     *
     * @param idSchedule The schedule id.
     * @return The monitoring configuration of the schedule.
     */
    public static String getScheduleMonitoringConfiguration(String idSchedule) {
        return sendGetRequest("getScheduleMonitoringConfiguration", "&scheduleId=" + CTextUtils.escapeURIParameters(idSchedule));
    }

    /**
     * Get the dynamic attributes of a schedule.<br>
     * REST API call:<br>
     * <code>getScheduleDynamicAttributes(scheduleId)</code>
     *
     * @param idSchedule The schedule id.
     * @return The dynamic attributes of the schedule.
     */
    public static String getScheduleDynamicAttributes(String idSchedule) {
        return sendGetRequest("getScheduleDynamicAttributes", "&scheduleId=" + CTextUtils.escapeURIParameters(idSchedule));
    }

    /**
     * Get the dynamic params of a schedule.<br>
     * REST API call:<br>
     * <code>getScheduleParams(scheduleId)</code>
     *
     * @param idSchedule The schedule id.
     * @return The dynamic params of the schedule.
     */
    public static String getScheduleParams(String idSchedule) {
        return sendGetRequest("getScheduleParams", "&scheduleId=" + CTextUtils.escapeURIParameters(idSchedule));
    }

    /**
     * Get the follower emails of a schedule.<br>
     * REST API call:<br>
     * <code>getScheduleFollowerEmails(scheduleId)</code>
     *
     * @param idSchedule The schedule id.
     * @return The follower emails of the schedule.
     */
    public static String getScheduleFollowerEmails(String idSchedule) {
        return sendGetRequest("getScheduleFollowerEmails", "&scheduleId=" + CTextUtils.escapeURIParameters(idSchedule));
    }

    //////////////////////////////////////////////////////////////////
    // Import - INSTANCE CATEGORY ////////////////////////////////////
    //////////////////////////////////////////////////////////////////

    /**
     * Retrieve the testcases of an instance category for a given status.<br>
     * REST API call:<br>
     * <code>getSessionTestcasesWithStatus(sessionId,categoryId,instanceId,status)</code>
     *
     * @param idSession The session id.
     * @param idCategory The category id.
     * @param idInstance The instance id.
     * @param status The status.
     * @return the testcases of an instance category for a given status.
     */
    public static String getSessionTestcasesWithStatus(String idSession, String idCategory, String idInstance, String status) {
        return sendGetRequest("getSessionTestcasesWithStatus", "&sessionId=" + CTextUtils.escapeURIParameters(idSession) + "&categoryId=" + CTextUtils.escapeURIParameters(idCategory) + "&instanceId=" + CTextUtils.escapeURIParameters(idInstance) + "&status=" + CTextUtils.escapeURIParameters(status));
    }

    //////////////////////////////////////////////////////////////////
    // Import - INSTANCE /////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////

    /**
     * Check if an instance category is ready for consolidation.<br>
     * REST API call:<br>
     * <code>isInstanceCategoryReady(sessionId,categoryId,instanceId)</code>
     *
     * @param idSession The session id.
     * @param idCategory The category id.
     * @param idInstance The instance id.
     * @return true if ready to be consolidated.
     */
    public static boolean isInstanceCategoryReady(String idSession, String idCategory, String idInstance) {
        String json = sendGetRequest("isInstanceCategoryReady", "&sessionId=" + CTextUtils.escapeURIParameters(idSession) + "&categoryId=" + CTextUtils.escapeURIParameters(idCategory) + "&instanceId=" + CTextUtils.escapeURIParameters(idInstance));
        return parseBooleanResult(json, "ready");
    }

    /**
     * Check if a category is ready for consolidation.<br>
     * REST API call:<br>
     * <code>areAllInstanceCategoryReady(sessionId,categoryId,testId,totalNbInstances)</code>
     *
     * @param idSession The session id.
     * @param idCategory The category id.
     * @param idTest The test id.
     * @param nbTotalInstances The total number of instances.
     * @return true if ready to be consolidated.
     */
    public static boolean areAllInstanceCategoryReady(String idSession, String idCategory, String idTest, String nbTotalInstances) {
        String json = sendGetRequest("areAllInstanceCategoryReady", "&sessionId=" + CTextUtils.escapeURIParameters(idSession) + "&categoryId=" + CTextUtils.escapeURIParameters(idCategory) + "&testId=" + CTextUtils.escapeURIParameters(idTest) + "&totalNbInstances=" + CTextUtils.escapeURIParameters(nbTotalInstances));
        return parseBooleanResult(json, "ready");
    }

    //////////////////////////////////////////////////////////////////
    // Import - USERS ////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////

    /**
     * Get the number of enabled users.<br>
     * REST API call:<br>
     * <code>getNbEnabledUSers()</code>
     *
     * @return the number of enabled users.
     */
    public static int getNbEnabledUsers() {
        // The command name keeps the server's spelling "getNbEnabledUSers", which differs in case
        // from this method's name.
        String json = sendGetRequest("getNbEnabledUSers", "");
        if (json != null) {
            JSONObject jsonObj = new JSONObject(json);
            return jsonObj.getInt("nbEnabledUsers");
        }
        return 0;
    }

    /**
     * Get the number of users.<br>
     * REST API call:<br>
     * <code>getNbUsers()</code>
     *
     * @return the number of users.
     */
    public static int getNbUsers() {
        String json = sendGetRequest("getNbUsers", "");
        if (json != null) {
            JSONObject jsonObj = new JSONObject(json);
            return jsonObj.getInt("nbUsers");
        }
        return 0;
    }

    //////////////////////////////////////////////////////////////////
    // Agents - GET //////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////

    /**
     * Get the agent id from the agent name.<br>
     * REST API call:<br>
     * <code>getAgentId(name)</code>
     *
     * @param agentName The agent name.
     * @return the agent id or -1 in case of error.
     */
    public static int getAgentId(String agentName) {
        // -1 is returned only for a null response. A body without an integer "id" throws instead.
        String json = sendGetRequest("getAgentId", "&name=" + CTextUtils.escapeURIParameters(agentName));
        if (json != null) {
            JSONObject jsonObj = new JSONObject(json);
            return jsonObj.getInt("id");
        }
        return -1;
    }

    /**
     * Get the agent name from the agent id.<br>
     * REST API call:<br>
     * <code>getAgentName(idAgent)</code>
     *
     * @param idAgent The agent id.
     * @return the agent name.
     */
    public static String getAgentName(String idAgent) {
        String json = sendGetRequest("getAgentName", "&agentId=" + CTextUtils.escapeURIParameters(idAgent));
        if (json != null) {
            JSONObject jsonObj = new JSONObject(json);
            return jsonObj.getString("agentName");
        }
        return null;
    }

    //////////////////////////////////////////////////////////////////
    // Agents - POST /////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////

    /**
     * Authenticate a username/password against the database.<br>
     * REST API call:<br>
     * <code>authenticate(username,password,userLanguage)</code>
     *
     * @param base_url Defines the base url of the REST API.
     * @param username Defines the username to connect with.
     * @param password Defines the password to be used.
     * @return the OK result code if the authentication is successful, the abort result code otherwise.
     */
    public static short authenticate(String base_url, String username, String password) {
        client = new XStudioRestClient(base_url, username, password);
        // The same credentials go both to the client constructor and into the query string. The
        // language is always sent as en_US.
        String _json = sendPostRequest("authenticate", "&username=" + CTextUtils.escapeURIParameters(username) + "&password=" + CTextUtils.escapeURIParameters(password) + "&userLanguage=" + "en_US", "");
        // Only a null response, meaning no answer or an exception, triggers this banner. A
        // response that arrives but reports a "failure" result is rejected below.
        boolean lAuthenticated = _json != null;
        if (_json == null) {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "+-----------------------------------------------------------+");
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "| IMPOSSIBLE TO CONNECT TO THE REST API SERVER !!!          |");
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "+-----------------------------------------------------------+");
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "| Please check the 4 following parameters in xstudio.conf:  |");
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "| - rest_api.base_url                                       |");
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "| - rest_api.default_username                               |");
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "| - rest_api.default_password                               |");
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "+-----------------------------------------------------------+");
        } else {
            // the user of the answer becomes the current user (the results the agent stores are his)
            try {
                JSONObject lAnswer = new JSONObject(_json);
                if (lAnswer.has("result") && "failure".equalsIgnoreCase("" + lAnswer.get("result"))) {
                    lAuthenticated = false;
                } else if (lAnswer.has("userId")) {
                    LoginScreen.loadUser("" + lAnswer.get("userId"));
                }
            } catch (JSONException e) {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "unexpected authentication answer: " + _json);
            }
        }
        // These result codes come from ResultCodes, not the 1/2 convention used by
        // parseStatusCode.
        return lAuthenticated ? DatabaseSetup.RESULT_OK : DatabaseSetup.RESULT_ABORT;
    }

    /**
     * Upload a tree attachment.<br>
     * REST API call:<br>
     * <code>uploadAttachment(treeType,attachmentName,nodeType,nodeId)</code>
     *
     * @param nodeId The root tree folder id.
     * @param file The file to upload.
     * @return 1 if OK.
     */
    public static short uploadTreeAttachment(String nodeId, File file) {
        // Passes fixed tree and node type codes through unchanged. This differs from
        // uploadFolderAttachment only in the node type.
        return uploadAttachment("8", "50", nodeId, file);
    }

    /**
     * Upload a folder attachment.<br>
     * REST API call:<br>
     * <code>uploadAttachment(treeType,attachmentName,nodeType,nodeId)</code>
     *
     * @param nodeId The tree description folder id.
     * @param file The file to upload.
     * @return 1 if OK.
     */
    public static short uploadFolderAttachment(String nodeId, File file) {
        return uploadAttachment("8", "9", nodeId, file);
    }

    /**
     * Upload an attachment to a node of a tree.<br>
     * REST API call:<br>
     * <code>uploadAttachment(treeType,attachmentName,nodeType,nodeId)</code>
     *
     * @param _treeType The tree type.
     * @param _nodeType The node type.
     * @param _nodeId The node id.
     * @param file The file to upload.
     * @return 1 if OK.
     */
    public static short uploadAttachment(String _treeType, String _nodeType, String _nodeId, File file) {
        // The attachment name sent to the server is always the file's own name, not its path.
        String _json = sendPostFileRequest("uploadAttachment", "&treeType=" + CTextUtils.escapeURIParameters(_treeType) + "&attachmentName=" + CTextUtils.escapeURIParameters(file.getName()) + "&nodeType=" + CTextUtils.escapeURIParameters(_nodeType) + "&nodeId=" + CTextUtils.escapeURIParameters(_nodeId), file);
        return parseStatusCode(_json);
    }

    /**
     * Update a test estimated time.<br>
     * REST API call:<br>
     * <code>updateTestEstimatedTime(testId,estimatedTime)</code>
     *
     * @param idTest The test id.
     * @param estimatedTime The new estimated time for the test.
     * @return 1 if OK.
     */
    public static short updateTestEstimatedTime(String idTest, long estimatedTime) {
        // The long is added to the query without escaping; its decimal digits and optional leading
        // minus need none.
        String _json = sendPostRequest("updateTestEstimatedTime", "&testId=" + CTextUtils.escapeURIParameters(idTest) + "&estimatedTime=" + estimatedTime, "");
        return parseStatusCode(_json);
    }

    /**
     * Create a new testcase.<br>
     * REST API call:<br>
     * <code>createTestcase(idTest,jsonData)</code>
     *
     * @param idTest The test id.
     * @param jsonData The test data of the new testcase.
     * @return the new testcase id.
     */
    public static int createTestcase(String idTest, String jsonData) {
        String _json = sendPostRequest("createTestcase", "&testId=" + CTextUtils.escapeURIParameters(idTest), jsonData);
        return parseIdResult(_json);
    }

    /**
     * Update the status of a scanning job.<br>
     * REST API call:<br>
     * <code>_updateScanningJob(scanningJobId,scanningJobStatus,jsonData)</code>
     *
     * @param idScanningJob The scanning job id.
     * @param scanningJobStatus The scanning job status.
     * @param jsonData The json scanning job result.
     * @return 1 if OK.
     */
    public static short updateScanningJob(String idScanningJob, String scanningJobStatus, String jsonData) {
        String _json = sendPostRequest("_updateScanningJob", "&scanningJobId=" + CTextUtils.escapeURIParameters(idScanningJob) + "&scanningJobStatus=" + CTextUtils.escapeURIParameters(scanningJobStatus), jsonData);
        return parseStatusCode(_json);
    }

    /**
     * Create a session.<br>
     * REST API call:<br>
     * <code>createSession(campaignId,sutId,jsonData,_scheduleId,_parentFailedRule,_parentUnknownRule,_monitorAgentId,_monitoringId,_pick)</code>
     *
     * @param idCampaign The campaign id.
     * @param idSUT The SUT id.
     * @param jsonData The json data.
     * @param idSchedule The schedule id or null.
     * @param parentFailedRule The parent failed rule or null.
     * @param parentUnknownRule The parent unknown rule or null.
     * @param monitoringAgentId The monitoring agent id or null.
     * @param monitoringConfigurationId The monitoring configuration id or null.
     * @param pick The pick value or null.
     * @return the new session id, or -1 on error.
     */
    public static int createSession(String idCampaign, String idSUT, String jsonData, String idSchedule, String parentFailedRule, String parentUnknownRule, String monitoringAgentId, String monitoringConfigurationId, String pick) {
        // Each optional parameter is left out entirely when null. An empty string is still sent as
        // an empty value, so null and "" reach the server differently.
        String _json = sendPostRequest("createSession", "&campaignId=" + CTextUtils.escapeURIParameters(idCampaign) + "&sutId=" + CTextUtils.escapeURIParameters(idSUT) + (idSchedule != null ? "&scheduleId=" + CTextUtils.escapeURIParameters(idSchedule) : "") + (parentFailedRule != null ? "&parentFailedRule=" + CTextUtils.escapeURIParameters(parentFailedRule) : "") + (parentUnknownRule != null ? "&parentUnknownRule=" + CTextUtils.escapeURIParameters(parentUnknownRule) : "") + (monitoringAgentId != null ? "&monitoringAgentId=" + CTextUtils.escapeURIParameters(monitoringAgentId) : "") + (monitoringConfigurationId != null ? "&monitoringConfigurationId=" + CTextUtils.escapeURIParameters(monitoringConfigurationId) : "") + (pick != null ? "&pick=" + CTextUtils.escapeURIParameters(pick) : ""), jsonData);
        return parseIdResult(_json);
    }

    /**
     * Update the state of a Session.<br>
     * REST API call:<br>
     * <code>updateSessionState(sessionId, state)</code>
     *
     * @param idSession The session id.
     * @param state The state of the Session.
     * @return 1 if OK.
     */
    public static short updateSessionState(String idSession, String state) {
        String _json = sendPostRequest("updateSessionState", "&sessionId=" + CTextUtils.escapeURIParameters(idSession) + "&state=" + CTextUtils.escapeURIParameters(state), "");
        return parseStatusCode(_json);
    }

    /**
     * Update the agent state of a Session.<br>
     * REST API call:<br>
     * <code>updateSessionAgentState(sessionId, agentId, state)</code>
     *
     * @param idSession The session id.
     * @param idAgent The agent id.
     * @param state The state of the Session Agent.
     * @return 1 if OK.
     */
    public static short updateSessionAgentState(String idSession, String idAgent, String state) {
        String _json = sendPostRequest("updateSessionAgentState", "&sessionId=" + CTextUtils.escapeURIParameters(idSession) + "&agentId=" + CTextUtils.escapeURIParameters(idAgent) + "&state=" + CTextUtils.escapeURIParameters(state), "");
        return parseStatusCode(_json);
    }

    /**
     * Update the generated SUT of a Session.<br>
     * REST API call:<br>
     * <code>updateSessionGeneratedSut(sessionId,originalSutId, sutName, sutVersion)</code>
     *
     * @param idSession The session id.
     * @param idOriginalSut The original SUT id.
     * @param sutName The SUT name.
     * @param sutVersion The SUT version.
     * @return the id returned by the server, or -1 on error.
     */
    public static int updateSessionGeneratedSut(String idSession, String idOriginalSut, String sutName, String sutVersion) {
        String _json = sendPostRequest("updateSessionGeneratedSut", "&sessionId=" + CTextUtils.escapeURIParameters(idSession) + "&originalSutId=" + CTextUtils.escapeURIParameters(idOriginalSut) + "&sutName=" + CTextUtils.escapeURIParameters(sutName) + "&sutVersion=" + CTextUtils.escapeURIParameters(sutVersion), "");
        return parseIdResult(_json);
    }

    /**
     * Insert an agent in a session.<br>
     * REST API call:<br>
     * <code>insertSessionAgent(sessionId,agentId)</code>
     *
     * @param idSession The session id.
     * @param idAgent The agent id.
     * @return 1 if OK.
     */
    public static short insertSessionAgent(String idSession, String idAgent) {
        String _json = sendPostRequest("insertSessionAgent", "&sessionId=" + CTextUtils.escapeURIParameters(idSession) + "&agentId=" + CTextUtils.escapeURIParameters(idAgent), "");
        return parseStatusCode(_json);
    }

    /**
     * Update the number of agent instances.<br>
     * REST API call:<br>
     * <code>updateSessionAgents(sessionId,agentIds,nbInstances,synchronizations,anyAgent)</code>
     *
     * @param idSession The session id.
     * @param idAgents The agent ids.
     * @param nbInstances The number of agent instances.
     * @param synchronizations The synchronization identifiers.
     * @param anyAgent Is it in Any Agent mode.
     * @return 1 if OK.
     */
    public static short updateSessionAgents(String idSession, String idAgents, String nbInstances, String synchronizations, String anyAgent) {
        String _json = sendPostRequest("updateSessionAgents", "&sessionId=" + CTextUtils.escapeURIParameters(idSession) + "&agentIds=" + CTextUtils.escapeURIParameters(idAgents) + "&nbInstances=" + CTextUtils.escapeURIParameters(nbInstances) + "&synchronizations=" + CTextUtils.escapeURIParameters(synchronizations) + "&pick=" + CTextUtils.escapeURIParameters(anyAgent), "");
        return parseStatusCode(_json);
    }

    /**
     * Update the session configuration.<br>
     * REST API call:<br>
     * <code>updateSessionConfigurations(sessionId,categoryIds,configurationIds)</code>
     *
     * @param idSession The session id.
     * @param idCategories The category ids.
     * @param idConfigurations The configuration ids.
     * @return the number of configuration inserted.
     */
    public static int updateSessionConfigurations(String idSession, String idCategories, String idConfigurations) {
        String _json = sendPostRequest("updateSessionConfigurations", "&sessionId=" + CTextUtils.escapeURIParameters(idSession) + "&categoryIds=" + CTextUtils.escapeURIParameters(idCategories) + "&configurationIds=" + CTextUtils.escapeURIParameters(idConfigurations), "");
        // Returns the count under "insertedConfigurations", or -1 on any failure.
        return parseIntResult(_json, "insertedConfigurations");
    }

    /**
     * Update the session monitored servers.<br>
     * REST API call:<br>
     * <code>updateSessionMonitoredServers(sessionId,idMonitoredServers)</code>
     *
     * @param idSession The session id.
     * @param idMonitoredServers The monitored servers ids.
     * @return 1 if OK.
     */
    public static short updateSessionMonitoredServers(String idSession, String idMonitoredServers) {
        String _json = sendPostRequest("updateSessionMonitoredServers", "&sessionId=" + CTextUtils.escapeURIParameters(idSession) + "&monitoredServerIds=" + CTextUtils.escapeURIParameters(idMonitoredServers), "");
        return parseStatusCode(_json);
    }

    /**
     * Insert a monitoring result.<br>
     * REST API call:<br>
     * <code>insertMonitoringResults(monitorId,jsonData)</code>
     *
     * @param idSession The monitor id.
     * @param jsonData The monitoring data.
     * @return the number of inserted monitoring results.
     */
    public static int insertMonitoringResults(String idSession, String jsonData) {
        String _json = sendPostRequest("insertMonitoringResults", "&monitorId=" + CTextUtils.escapeURIParameters(idSession), jsonData);
        // The id passed as idSession is sent to the server as "monitorId".
        return parseIntResult(_json, "nbResultsInserted");
    }

    /**
     * Insert a session follower for multiple sessions.<br>
     * REST API call:<br>
     * <code>updateSessionsFollowers(sessionIds,followerIds)</code>
     *
     * @param idSessions The session ids.
     * @param idFollowers The follower ids.
     * @return 1 if OK.
     */
    public static short updateSessionsFollowers(String idSessions, String idFollowers) {
        String _json = sendPostRequest("updateSessionsFollowers", "&sessionIds=" + CTextUtils.escapeURIParameters(idSessions) + "&followerIds=" + CTextUtils.escapeURIParameters(idFollowers), "");
        return parseStatusCode(_json);
    }

    /**
     * Insert a testcase result.<br>
     * REST API call:<br>
     * <code>insertSessionTestcaseResult(sessionId,testcaseId,instanceId,result,timestamp,jsonMessages)</code>
     *
     * @param idSession The session id.
     * @param idTestcase The testcase id.
     * @param idInstance The instance id.
     * @param result The result of the testcase (int).
     * @param jsonMessages The messages of the testcase.
     * @param idParent The execution timestamp.
     * @return the testcase execution id.
     */
    public static int insertSessionTestcaseResult(String idSession, String idTestcase, String idInstance, String result, String jsonMessages, String idParent) {

        // These lines print to standard output on every call, whatever the trace level. The
        // jsonMessages body is printed in full.
        System.out.println("- - - - insertSessionTestcaseResult on testcase " + idTestcase);

        System.out.println("- - * URL : " + "&sessionId=" + CTextUtils.escapeURIParameters(idSession) + "&testcaseId=" + CTextUtils.escapeURIParameters(idTestcase) + "&instanceId=" + CTextUtils.escapeURIParameters(idInstance) + "&result=" + CTextUtils.escapeURIParameters(result) + "&timestamp=" + CTextUtils.escapeURIParameters(idParent));
        System.out.println("- - * jsonMessages : " + jsonMessages);

        // The value passed as idParent is sent as the "timestamp" parameter.
        String _json = sendPostRequest("insertSessionTestcaseResult", "&sessionId=" + CTextUtils.escapeURIParameters(idSession) + "&testcaseId=" + CTextUtils.escapeURIParameters(idTestcase) + "&instanceId=" + CTextUtils.escapeURIParameters(idInstance) + "&result=" + CTextUtils.escapeURIParameters(result) + "&timestamp=" + CTextUtils.escapeURIParameters(idParent), jsonMessages);
        return parseIdResult(_json);
    }

    /**
     * Insert or replace a session test result.<br>
     * REST API call:<br>
     * <code>insertSessionTestResult(sessionId, testId, instanceId, status, timestamp)</code>
     *
     * @param idSession The session id.
     * @param idTest The test id.
     * @param idInstance The instance id.
     * @param status The result of the session test.
     * @param timestamp The execution timestamp.
     * @return the inserted or updated testcase result id.
     */
    public static int insertSessionTestResult(String idSession, String idTest, String idInstance, String status, String timestamp) {
        String _json = sendPostRequest("insertSessionTestResult", "&sessionId=" + CTextUtils.escapeURIParameters(idSession) + "&testId=" + CTextUtils.escapeURIParameters(idTest) + "&instanceId=" + CTextUtils.escapeURIParameters(idInstance) + "&result=" + CTextUtils.escapeURIParameters(status) + "&timestamp=" + CTextUtils.escapeURIParameters(timestamp), "");
        return parseIdResult(_json);
    }

    /**
     * Insert a session attributes.<br>
     * REST API call:<br>
     * <code>insertSessionAttributes(sessionId,jsonData)</code>
     *
     * @param idSession The session id.
     * @param jsonData The attributes data.
     * @return 1 if OK.
     */
    public static short insertSessionAttributes(String idSession, String jsonData) {
        String _json = sendPostRequest("insertSessionAttributes", "&sessionId=" + CTextUtils.escapeURIParameters(idSession), jsonData);
        return parseStatusCode(_json);
    }

    /**
     * Insert a session params.<br>
     * REST API call:<br>
     * <code>insertSessionParams(sessionId,jsonData)</code>
     *
     * @param idSession The session id.
     * @param jsonData The params data.
     * @return 1 if OK.
     */
    public static short insertSessionParams(String idSession, String jsonData) {
        String _json = sendPostRequest("insertSessionParams", "&sessionId=" + CTextUtils.escapeURIParameters(idSession), jsonData);
        return parseStatusCode(_json);
    }

    /**
     * Set the date if null.<br>
     * REST API call:<br>
     * <code>_setDateIfNull(id,date,tableName,idFieldName,dateFieldName)</code>
     *
     * @param id The row id.
     * @param date The new date.
     * @param tableName The table name.
     * @param idFieldName The id field name.
     * @param dateFieldName The date field name.
     * @return 1 if OK.
     */
    public static short setDateIfNull(String id, String date, String tableName, String idFieldName, String dateFieldName) {
        String _json = sendPostRequest("_setDateIfNull", "&id=" + CTextUtils.escapeURIParameters(id) + "&date=" + CTextUtils.escapeURIParameters(date) + "&tableName=" + CTextUtils.escapeURIParameters(tableName) + "&idFieldName=" + CTextUtils.escapeURIParameters(idFieldName) + "&dateFieldName=" + CTextUtils.escapeURIParameters(dateFieldName), "");
        return parseStatusCode(_json);
    }

    /**
     * Set a date for a raw of a table.<br>
     * REST API call:<br>
     * <code>_setDate(id,date,tableName,idFieldName,dateFieldName)</code>
     *
     * @param id The row id.
     * @param date The new date.
     * @param tableName The table name.
     * @param idFieldName The id field name.
     * @param dateFieldName The date field name.
     * @return 1 if OK.
     */
    public static short setDate(String id, String date, String tableName, String idFieldName, String dateFieldName) {
        String _json = sendPostRequest("_setDate", "&id=" + CTextUtils.escapeURIParameters(id) + "&date=" + CTextUtils.escapeURIParameters(date) + "&tableName=" + CTextUtils.escapeURIParameters(tableName) + "&idFieldName=" + CTextUtils.escapeURIParameters(idFieldName) + "&dateFieldName=" + CTextUtils.escapeURIParameters(dateFieldName), "");
        return parseStatusCode(_json);
    }

    /**
     * Insert the instance category synchronisation id.<br>
     * REST API call:<br>
     * <code>insertInstanceCategorySyncId(instanceId,categoryId,syncId)</code>
     *
     * @param idInstance The instance id.
     * @param idCategory The category id.
     * @param syncId The synchronisation id.
     * @return 1 if OK.
     */
    public static int insertInstanceCategorySyncId(String idInstance, String idCategory, String syncId) {
        // Declared int but returns parseStatusCode's 1 for success or 2 for failure, not a count.
        String _json = sendPostRequest("insertInstanceCategorySyncId", "&instanceId=" + CTextUtils.escapeURIParameters(idInstance) + "&categoryId=" + CTextUtils.escapeURIParameters(idCategory) + "&syncId=" + CTextUtils.escapeURIParameters(syncId), "");
        return parseStatusCode(_json);
    }

    /**
     * Delete old synchronisations ids of an instance for a category.<br>
     * REST API call:<br>
     * <code>deleteInstanceSyncId(instanceId,categoryId)</code>
     *
     * @param idInstance The instance id.
     * @param idCategory The category id.
     * @return the number of deleted rows.
     */
    public static int deleteInstanceSyncId(String idInstance, String idCategory) {
        String _json = sendPostRequest("deleteInstanceSyncId", "&instanceId=" + CTextUtils.escapeURIParameters(idInstance) + "&categoryId=" + CTextUtils.escapeURIParameters(idCategory), "");
        return parseIntResult(_json, "nbDelete");
    }

    /**
     * Delete a self service.<br>
     * REST API call:<br>
     * <code>deleteSelfService(sessionId,agentId,userId)</code>
     *
     * @param idSession The session id.
     * @param idAgent The agent id.
     * @param idUser The user id.
     * @return 1 if OK.
     */
    public static int deleteSelfService(String idSession, String idAgent, String idUser) {
        String _json = sendPostRequest("deleteSelfService", "&sessionId=" + CTextUtils.escapeURIParameters(idSession) + "&agentId=" + CTextUtils.escapeURIParameters(idAgent) + "&userId=" + CTextUtils.escapeURIParameters(idUser), "");
        // Also returns the 1/2 status code even though the method is declared int.
        return parseStatusCode(_json);
    }

    //////////////////////////////////////////////////////////////////
    // Agents - UPDATE ///////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////

    /**
     * Create a new agent.<br>
     * REST API call:<br>
     * <code>createAgentAuto(name,os)</code>
     *
     * @param name The agent name.
     * @param os The agent operating system.
     * @return the new id of agent.
     */
    public static String createAgentAuto(String name, String os) {
        String json = sendPostRequest("createAgentAuto", "&name=" + CTextUtils.escapeURIParameters(name) + "&os=" + CTextUtils.escapeURIParameters(os), "");
        if (json != null) {
            JSONObject jsonObj = new JSONObject(json);
            // The numeric id is returned as text; for example, 42 becomes "42". A response without
            // an integer "id" throws rather than returning null.
            return "" + jsonObj.getInt("id");
        }
        return null;
    }

    /**
     * Update the agent last keepalive date and time.<br>
     * REST API call:<br>
     * <code>updateAgentLastKeepalive(agentId,lastKeepaliveDateTime)</code>
     *
     * @param idAgent The agent id.
     * @param lastKeepaliveDateTime The last keep alive datetime.
     * @return 1 if OK.
     */
    public static short updateAgentLastKeepalive(String idAgent, String lastKeepaliveDateTime) {
        String _json = sendPostRequest("updateAgentLastKeepalive", "&agentId=" + CTextUtils.escapeURIParameters(idAgent) + "&lastKeepaliveDateTime=" + CTextUtils.escapeURIParameters(lastKeepaliveDateTime), "");
        return parseStatusCode(_json);
    }

    /**
     * Update the agent last work date and time.<br>
     * REST API call:<br>
     * <code>updateAgentLastWork(agentId,lastWorkDateTime)</code>
     *
     * @param idAgent The agent id.
     * @param lastWorkDateTime The last work datetime.
     * @return 1 if OK.
     */
    public static short updateAgentLastWork(String idAgent, String lastWorkDateTime) {
        String _json = sendPostRequest("updateAgentLastWork", "&agentId=" + CTextUtils.escapeURIParameters(idAgent) + "&lastWorkDateTime=" + CTextUtils.escapeURIParameters(lastWorkDateTime), "");
        return parseStatusCode(_json);
    }

    //////////////////////////////////////////////////////////////////
    // PRIVATE - METHODS /////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////

    private static String sendGetRequest(String commandName, String params) {
        // session state polling is not traced on success
        boolean verbose = true;
        // This is a substring match, so any command whose name contains one of these two strings
        // is also kept out of the trace on success. Failures and exceptions are still traced at
        // level 1 whatever this flag says.
        if (commandName.contains("getSessionAgentState") || commandName.contains("getSessionState")) {
            verbose = false;
        }
        if (verbose) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", ">>>>>> [REST/GET ] " + commandName + "()");
        }
        try {
            // The command name goes first as "?command=..." and every caller's params must start
            // with "&". For example, "getSessionName" with "&sessionId=12" gives
            // "?command=getSessionName&sessionId=12".
            String response = client.sendGet("?command=" + commandName + params);
            if (response != null) {
                if (verbose) {
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", ">>>>>> [REST/GET ] " + commandName + "() success: " + response);
                }
            } else {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", ">>>>>> [REST/GET ] " + commandName + "() Failure!");
            }
            return response;
        } catch (Exception ex) {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", ">>>>>> [REST/GET ] " + commandName + "() Exception: " + ex);
        }
        return null;
    }

    private static String sendPostRequest(String commandName, String params, String jsonData) {
        // keepalive and last work updates are not traced on success
        boolean verbose = true;
        // The match is case-insensitive and by substring, so it covers both
        // updateAgentLastKeepalive and updateAgentLastWork, which are sent often. Failures are
        // still traced.
        if (commandName.toLowerCase().contains("keepalive") || commandName.toLowerCase().contains("lastwork")) {
            verbose = false;
        }
        if (verbose) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", ">>>>>> [REST/POST] " + commandName + "()");
        }
        try {
            String response = client.sendPost("?command=" + commandName + params, jsonData);
            if (response != null) {
                if (verbose) {
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", ">>>>>> [REST/POST] " + commandName + "() success: " + response);
                }
            } else {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", ">>>>>> [REST/POST] " + commandName + "() Failure!");
            }
            return response;
        } catch (Exception ex) {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", ">>>>>> [REST/POST] " + commandName + "() Exception: " + ex);
        }
        return null;
    }

    private static String sendPostFileRequest(String commandName, String params, File file) {
        boolean verbose = true;
        // Unlike sendPostRequest, this match is case-sensitive ("KeepAlive", "LastWork"). The only
        // command shown going through here, uploadAttachment, matches neither, so its uploads are
        // always traced.
        if (commandName.contains("KeepAlive") || commandName.contains("LastWork")) {
            verbose = false;
        }
        if (verbose) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", ">>>>>> [REST/POST] " + commandName + "()");
        }
        try {
            String response = client.uploadFile("?command=" + commandName + params, file);
            if (response != null) {
                if (verbose) {
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", ">>>>>> [REST/POST] " + commandName + "() success: " + response);
                }
            } else {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", ">>>>>> [REST/POST] " + commandName + "() Failure!");
            }
            return response;
        } catch (Exception ex) {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", ">>>>>> [REST/POST] " + commandName + "() Exception: " + ex);
        }
        return null;
    }

    /**
     * Any failure gives -1: no response, a body that is not JSON, a "result" other than "success",
     * or a missing or non-integer key. A server value of -1 looks the same as a failure. The int
     * is narrowed to short, so values outside -32768..32767 wrap; for example, 70000 becomes 4464.
     */
    private static short parseShortResult(String json, String key) {
        if (json == null) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", ">>>>>> null json! return code different than 200 or 201 received!");
            return -1;
        }
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", ">>>>>> json content: " + json);
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(json);
        } catch (JSONException err) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", ">>>>>> invalid json!");
            return -1;
        }
        // This read is outside the try, so if the "result" key is missing the JSONException goes
        // up to the caller instead of being turned into -1. The same holds in the other parse
        // helpers.
        String status = jsonObj.getString("result");
        if (status == null) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", ">>>>>> no result in json!");
            return -1;
        }
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", ">>>>>> " + status);
        // The comparison ignores case, so "SUCCESS" and "Success" are both accepted. Any other
        // value is treated as failure even when the key is present.
        if (status.equalsIgnoreCase("success")) {
            try {
                return (short) jsonObj.getInt(key);
            } catch (JSONException err) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * Returns the integer stored under key only when "result" is "success", and -1 in every other
     * case. Callers that return counts (insertedConfigurations, nbResultsInserted, nbDelete)
     * therefore report -1, not 0, on failure.
     */
    private static int parseIntResult(String json, String key) {
        if (json == null) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", ">>>>>> null json! return code different than 200 or 201 received!");
            return -1;
        }
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", ">>>>>> json content: " + json);
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(json);
        } catch (JSONException err) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", ">>>>>> invalid json!");
            return -1;
        }
        String status = jsonObj.getString("result");
        if (status == null) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", ">>>>>> no result in json!");
            return -1;
        }
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", ">>>>>> " + status);
        if (status.equalsIgnoreCase("success")) {
            try {
                return jsonObj.getInt(key);
            } catch (JSONException err) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * On failure this returns false, the same as a real "false" from the server. Readiness checks
     * built on it cannot tell "not ready" from "request failed".
     */
    private static boolean parseBooleanResult(String json, String key) {
        if (json == null) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", ">>>>>> null json! return code different than 200 or 201 received!");
            return false;
        }
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", ">>>>>> json content: " + json);
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(json);
        } catch (JSONException err) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", ">>>>>> invalid json!");
            return false;
        }
        String status = jsonObj.getString("result");
        if (status == null) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", ">>>>>> no result in json!");
            return false;
        }
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", ">>>>>> " + status);
        if (status.equalsIgnoreCase("success")) {
            try {
                return jsonObj.getBoolean(key);
            } catch (JSONException err) {
                return false;
            }
        }
        return false;
    }

    // returns 1 when the response reports success, 2 otherwise
    private static short parseStatusCode(String json) {
        if (json == null) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", ">>>>>> null json! return code different than 200 or 201 received!");
            return 2;
        }
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", ">>>>>> json content: " + json);
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(json);
        } catch (JSONException err) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", ">>>>>> invalid json!");
            return 2;
        }
        String status = jsonObj.getString("result");
        if (status == null) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", ">>>>>> no result in json!");
            return 2;
        }
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", ">>>>>> " + status);
        if (status.equalsIgnoreCase("success")) {
            return 1;
        }
        return 2;
    }

    /**
     * Ids are read from the "id" key with parseIntResult's rules, so -1 means no id was obtained.
     */
    private static int parseIdResult(String json) {
        return parseIntResult(json, "id");
    }
}
