package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ApiHandlers
    implements ImportTask, DefectQuerySupport, DefectDataSource, IConstants, IConstantsStyle, IConstantsThread {

    public static String getCompany(HttpSession httpSession, String companyIdParam) {

        // Company ID check/parse
        String errorMsg = SessionUtils.validateInt("companyId", companyIdParam);
        if (errorMsg != null) {
            return errorMsg;
        }

        // Retrieve the company record
        String xmlResponse = ServiceRegistry.getConfigService().getRecordXml(
            "table_company", "company", companyIdParam);

        // Return the XML from this service as JSON
        return CConversionUtils.xmlToJson(xmlResponse);
    }

    /**
     * Create a company.
     *
     * @param httpSession
     * @param httpRequest
     * @return The new company's ID.
     */
    public static String createCompany(HttpSession httpSession, HttpServletRequest httpRequest) {

        String userRight =SessionUtils.validateRight(httpSession, 101);
        if(userRight != null) {
            return userRight;
        }

        // Find the teams of this user
        Vector LeaderTeamIds = getTeamIds(httpSession);

        // Without a team the user cannot create a company
        if (LeaderTeamIds == null || LeaderTeamIds.size() == 0) {
            //trace
            CTraceUtils.trace((short) 1, TraceSettings.XGUI_LEVEL_MGR_ERROR, true,
                  "[disp test res ]  ", "Error trying to extract teamId!");
            return SessionUtils.errorResponse("This user must first be assigned to one or several teams " +
                                              "before (s)he can create companies !");
        }

        // Create company item from "httpRequest"
        String companyJson = SessionUtils.readRequestBody(httpRequest);
        String companyName = SessionUtils.getFormItemValue(companyJson, 0);
        // The company name is taken from form item 0 of the request body.
        int companyId = ServiceRegistry.getAuditService().insertCompany(companyName);

        // Insert access rights all the teams!
        int count = ServiceRegistry.getAuditService()
            .insertCompanyAccessRights(LeaderTeamIds, companyId + "");
        // A count mismatch is only traced, not returned as an error. The company stays created
        // even if some teams did not get rights.
        if (count != LeaderTeamIds.size()) {
            CTraceUtils.trace((short) 1, TraceSettings.XGUI_LEVEL_MGR_ERROR, true,
                  "{STANDARD      }  ", "number of inserted access rights: " + count + " - should be " +
                                    LeaderTeamIds.size() + " !!!");
        }

        // Notification and other api requests from other pages to update
        Calendar cal = CCalendarUtils.getTimezonedInstance();
        ServiceRegistry.getAuditService().insertEvent("13",
                             companyId + "", CCalendarUtils.calendarToString(cal), httpSession.getAttribute("user_id") + "",
                             "1", companyName);

        // Register updated timestamps in memory
        ApiServlet.tokenMap.put((short) 2, CCalendarUtils.getCurrentTimeMillisUTC());
        ApiServlet.tokenMap.put((short) 1, CCalendarUtils.getCurrentTimeMillisUTC());

        return SessionUtils.idResponse(companyId);
    }

    /**
     * Update a company.
     *
     * @param httpSession
     * @param httpRequest
     * @return
     */
    public static String updateCompany(HttpSession httpSession, HttpServletRequest httpRequest) {

        String userRight =SessionUtils.validateRight(httpSession, 101);
        if(userRight != null) {
            return userRight;
        }

        // Retrieve json payload and ID from the request
        String companyJson = SessionUtils.readRequestBody(httpRequest);
        int companyId = SessionUtils.getFormItemIntValue(companyJson, 0);

        // Get former version to find out what has been updated
        Hashtable formerValuesTable = SessionUtils.getFormValuesMap(
            getCompanyJson(httpSession, companyId + ""));
        // The former state is read back through getCompanyJson and parsed as form values. An empty
        // result means there is nothing to diff against, so the update is refused before any
        // write.
        if (formerValuesTable == null || formerValuesTable.size() == 0) {
            return SessionUtils.errorResponse("Wrong format in old names and values");
        }

        // Get updated data from Web Form
        Hashtable updatedValuesTable = SessionUtils.getFormValuesMap(companyJson);
        if (updatedValuesTable == null || updatedValuesTable.size() == 0) {
            return SessionUtils.errorResponse("Wrong format in new names and values");
        }

        // Check for changes
        CLocalization loc = (CLocalization) httpSession.getAttribute("localization");
        String trTextKey = loc.getTerm(("label.Name"));
        // Change detection compares values under the localized label, not a fixed field name, so
        // both maps must be keyed with the session's language terms. If the key is missing from
        // the former map, this throws NullPointerException.
        boolean textChanged = !formerValuesTable.get(trTextKey).equals(updatedValuesTable.get(trTextKey));

        // Push changes to DB & insert a new change set
        if (textChanged) {
            // 1) Update the company
            // NB: this fails if a change cannot be done -> no change set!
            String companyName = (String) updatedValuesTable.get(trTextKey);
            // The record is written before the change set. If this write fails, the method returns
            // early, so no change set exists for an update that did not happen.
            int error = ServiceRegistry.getLogService().updateCompany(companyId + "", companyName);
            if (error < 0) {
                return SessionUtils.resultResponse(error, "Couldn't update the company");
            }

            //2) insert change set record in DB
            error = ErrorHandler2.recordChanges(formerValuesTable, updatedValuesTable,
                                                     CCalendarUtils.getTimezonedInstance(), "13",
                                                     companyId + "", httpSession.getAttribute("user_id") + "",
                                                     (CLocalization) httpSession.getAttribute("localization"));
            if (error < 0) {
                return SessionUtils.resultResponse(error, "Couldn't insert changes");
            }

            // Register updated timestamps in memory
            ApiServlet.tokenMap.put((short) 2, CCalendarUtils.getCurrentTimeMillisUTC());
            ApiServlet.tokenMap.put((short) 1, CCalendarUtils.getCurrentTimeMillisUTC());
        }

        // All OK
        return SessionUtils.resultResponse(1);
    }

    /**
     * Delete companies.
     *
     * @param httpSession
     * @param companyIdsParam
     */
    public static String deleteCompanies(HttpSession httpSession, String companyIdsParam) {

        //company Ids are mandatory
        Vector companyIds = CConversionUtils.delimitedStringToStringVector(companyIdsParam, ",");
        // Ids are validated before rights are checked, so malformed input gets a format error even
        // from a user without delete rights.
        String errorMsg = SessionUtils.validateIntegerList("companyIds", companyIds);
        if (errorMsg != null) {
            return errorMsg;
        }

        // Check access rights
        String userRight =SessionUtils.validateRight(httpSession, 130);
        if(userRight != null) {
            return userRight;
        }

        int res = ServiceRegistry.getCacheService().deleteCompanies(companyIds);
        // A negative result means the delete failed. In that case no events are logged and no
        // tokens are refreshed, but the code is still returned to the caller.
        if (res >= 0) {
            // Notification and other api requests from other pages to update
            Calendar cal = CCalendarUtils.getTimezonedInstance();
            // One event is logged per deleted id with action code "110". The empty vector is
            // passed as the second list argument.
            ServiceRegistry.getAuditService().insertEvents("13", companyIds, new Vector(),
                                 CCalendarUtils.calendarToString(cal), httpSession.getAttribute("user_id") + "",
                                 "110");

            // Register updated timestamps in memory
            ApiServlet.tokenMap.put((short) 2, CCalendarUtils.getCurrentTimeMillisUTC());
            ApiServlet.tokenMap.put((short) 1, CCalendarUtils.getCurrentTimeMillisUTC());
        }

        // Return the result
        return SessionUtils.resultResponse(res);
    }

    public static String getCategory(HttpSession httpSession, String categoryIdParam) {

        // category ID mandatory
        String errorMsg = SessionUtils.validateInt("categoryId", categoryIdParam);
        if (errorMsg != null) {
            return errorMsg;
        }

        //retrieve the category
        String xmlResponse = ServiceRegistry.getConfigService().getCategoryXml(
            categoryIdParam,(CLocalization) httpSession.getAttribute("localization"));

        //return the XML from this service as JSON
        return CConversionUtils.xmlToJson(xmlResponse);
    }

    public static String getCategoryJarName(HttpSession session, String categoryId) {

        // category ID mandatory
        String errorMsg = SessionUtils.validateInt("categoryId", categoryId);
        if (errorMsg != null) {
            return errorMsg;
        }

        //retrieve the jar name of the category
        String jarName = ServiceRegistry.getConfigService().getJarName(categoryId);
        // A jar name counts as valid only if it contains a dot after the first character, so ""
        // and ".jar" are both rejected.
        if (jarName == null || jarName.length() <= 0 || jarName.indexOf(".") <= 0) {
            return SessionUtils.errorResponse("Couldn't find jar name for category "+categoryId+"!");
        }
        // The jar name is inserted into the JSON without escaping, so a quote or backslash inside
        // it would corrupt the response.
        return "{\"result\":\"success\",\"jarName\":\""+jarName+"\"}";
    }

    public static String getCategoryData(HttpSession session, String categoryId) {
        // category ID mandatory
        String errorMsg = SessionUtils.validateInt("categoryId", categoryId);
        if (errorMsg != null) {
            return errorMsg;
        }

        // The service output is returned unchanged, without the XML-to-JSON conversion that
        // getCategory applies.
        return ServiceRegistry.getConfigService().getCategoryData(categoryId);
    }

    public static String getCategoryTranslated(HttpSession session, String categoryId) {

        // category ID mandatory
        String errorMsg = SessionUtils.validateInt("categoryId", categoryId);
        if (errorMsg != null) {
            return errorMsg;
        }

        CLocalization loc = (CLocalization) session.getAttribute("localization");
        return ServiceRegistry.getConfigService().getLocalizedCategory(categoryId, loc);
    }

    public static String getCategories(HttpSession httpSession) {

        //retrieve all categories
        String xmlResponse = ServiceRegistry.getConfigService().getCategoriesXml(
            (CLocalization) httpSession.getAttribute("localization"));

        //return the XML from this service as JSON
        return CConversionUtils.xmlToJson(xmlResponse);
    }

    public static String getCategoryTable(HttpSession httpSession, String categoryIdParam) {

        // category ID mandatory
        String errorMsg = SessionUtils.validateInt("categoryId", categoryIdParam);
        if (errorMsg != null) {
            return errorMsg;
        }

        //retrieve the category record
        String xmlResponse = ServiceRegistry.getConfigService().getRecordXml(
            "table_category", "category", categoryIdParam);

        //return the XML from this service as JSON
        return CConversionUtils.xmlToJson(xmlResponse);
    }

    /**
     * Create a category.
     *
     * @param httpSession
     * @param httpRequest
     * @return The new category's ID.
     */
    public static String createCategory(HttpSession httpSession, HttpServletRequest httpRequest) {

        String userRight =SessionUtils.validateRight(httpSession, 102);
        if(userRight != null) {
            return userRight;
        }

        // Find the teams of this user
        Vector LeaderTeamIds = getTeamIds(httpSession);

        // Without a team the user cannot create a category
        if (LeaderTeamIds == null || LeaderTeamIds.size() == 0) {
            //trace
            CTraceUtils.trace((short) 1, TraceSettings.XGUI_LEVEL_MGR_ERROR, true,
                  "[disp test res ]  ", "Error trying to extract teamId!");
            return SessionUtils.errorResponse("This user must first be assigned to one or several teams " +
                                              "before (s)he can create categories !");
        }

        // Create category item from "httpRequest"
        String categoryJson = SessionUtils.readRequestBody(httpRequest);
        String categoryName = SessionUtils.getFormItemValue(categoryJson, 0);
        // The description is read with findFormItemContent, while name and launcher use
        // getFormItemValue.
        String categoryDesc = SessionUtils.findFormItemContent(categoryJson, 1);
        String categoryLauncher = SessionUtils.getFormItemValue(categoryJson, 2);

        int categoryId = ServiceRegistry.getAuditService().insertCategory(categoryName, categoryDesc, categoryLauncher);

        // Insert access rights for all the teams!
        int count = ServiceRegistry.getAuditService()
            .insertCategoryAccessRights(LeaderTeamIds, categoryId + "");
        if (count != LeaderTeamIds.size()) {
            CTraceUtils.trace((short) 1, TraceSettings.XGUI_LEVEL_MGR_ERROR, true,
                  "{STANDARD      }  ", "number of inserted access rights: " + count + " - should be " +
                                    LeaderTeamIds.size() + " !!!");
        }

        // Notification and other api requests from other pages to update
        Calendar cal = CCalendarUtils.getTimezonedInstance();
        ServiceRegistry.getAuditService().insertEvent("2",
                             categoryId + "", CCalendarUtils.calendarToString(cal), httpSession.getAttribute("user_id") + "",
                             "1", categoryName);

        // Register updated timestamps in memory
        ApiServlet.tokenMap.put((short) 7, CCalendarUtils.getCurrentTimeMillisUTC());

        return SessionUtils.idResponse(categoryId);
    }

    /**
     * Update a category.
     *
     * @param httpSession
     * @param httpRequest
     * @return
     */
    public static String updateCategory(HttpSession httpSession, HttpServletRequest httpRequest) {

        String userRight =SessionUtils.validateRight(httpSession, 102);
        if(userRight != null) {
            return userRight;
        }

        // Retrieve json payload and ID from the request
        String categoryJson = SessionUtils.readRequestBody(httpRequest);
        int categoryId = SessionUtils.getFormItemIntValue(categoryJson, 0);

        // Get former version to find out what has been updated
        Hashtable formerValuesTable = SessionUtils.getFormValuesMap(getCategory(httpSession, categoryId + ""));
        if (formerValuesTable == null || formerValuesTable.size() == 0) {
            return SessionUtils.errorResponse("Wrong format in old names and values");
        }

        // Get updated data from Web Form
        Hashtable updatedValuesTable = SessionUtils.getFormValuesMap(categoryJson);
        if (updatedValuesTable == null || updatedValuesTable.size() == 0) {
            return SessionUtils.errorResponse("Wrong format in new names and values");
        }

        // Check for changes
        CLocalization loc = (CLocalization) httpSession.getAttribute("localization");
        String trTextKey = loc.getTerm("label.Name");
        String trDescKey = loc.getTerm("label.Description");
        String trLaunKey = loc.getTerm("label.Launcher");
        // Any of name, description or launcher changing triggers a full update of all three fields
        // at once.
        boolean textChanged = !formerValuesTable.get(trTextKey).equals(updatedValuesTable.get(trTextKey)) ||
                              !formerValuesTable.get(trDescKey).equals(updatedValuesTable.get(trDescKey)) ||
                              !formerValuesTable.get(trLaunKey).equals(updatedValuesTable.get(trLaunKey));

        // Push changes to DB & insert a new change set
        if (textChanged) {
            // 1) Update the category
            // NB: this fails if a change cannot be done -> no change set!
            String categoryName = (String) updatedValuesTable.get(trTextKey);
            String categoryDesc = (String) updatedValuesTable.get(trDescKey);
            String categoryLaun = (String) updatedValuesTable.get(trLaunKey);
            int error = ServiceRegistry.getLogService().updateCategory(
                categoryId + "", categoryName, categoryDesc, categoryLaun);
            if (error < 0) {
                return SessionUtils.resultResponse(error, "Couldn't update the category");
            }

            //2) insert change set record in DB
            error = ErrorHandler2.recordChanges(formerValuesTable, updatedValuesTable,
                                                     CCalendarUtils.getTimezonedInstance(), "2",
                                                     categoryId + "", httpSession.getAttribute("user_id") + "",
                                                     (CLocalization) httpSession.getAttribute("localization"));
            if (error < 0) {
                return SessionUtils.resultResponse(error, "Couldn't insert changes");
            }

            // Register updated timestamps in memory
            ApiServlet.tokenMap.put((short) 7, CCalendarUtils.getCurrentTimeMillisUTC());
        }

        // All OK
        return SessionUtils.resultResponse(1);
    }

    /**
     * Delete categories.
     *
     * @param httpSession
     * @param categoryIdsParam
     */
    public static String deleteCategories(HttpSession httpSession, String categoryIdsParam) {

        //category Ids are mandatory
        Vector categoryIds = CConversionUtils.delimitedStringToStringVector(categoryIdsParam, ",");
        String errorMsg = SessionUtils.validateIntegerList("categoryIds", categoryIds);
        if (errorMsg != null) {
            return errorMsg;
        }

        // Check access rights to delete
        String userRight =SessionUtils.validateRight(httpSession, 131);
        if(userRight != null) {
            return userRight;
        }

        int res = ServiceRegistry.getCacheService().deleteCategories(categoryIds);
        if (res >= 0) {
            // Notification and other api requests from other pages to update
            Calendar cal = CCalendarUtils.getTimezonedInstance();
            ServiceRegistry.getAuditService().insertEvents("2", categoryIds, new Vector(),
                                 CCalendarUtils.calendarToString(cal), httpSession.getAttribute("user_id") + "",
                                 "110");

            // Register updated timestamps in memory
            ApiServlet.tokenMap.put((short) 7, CCalendarUtils.getCurrentTimeMillisUTC());
        }

        // Return the result
        return SessionUtils.resultResponse(res);
    }

    public static String buildTestReport(String testResultId) {

        //retrieve test results and transform into Vectors
        StringBuffer testReport = new StringBuffer();

        //build test res vector
        Vector testResVector = new Vector();
        testResVector.add(Short.valueOf((short) 1));
        testResVector.add(Short.valueOf((short) 2));
        testResVector.add(Short.valueOf((short) 6));
        testResVector.add(Short.valueOf((short) 0));
        testResVector.add(Short.valueOf((short) 4));

        //build testcase res vector
        Vector testcaseResVector = new Vector();
        testcaseResVector.add(Short.valueOf((short) 1));
        testcaseResVector.add(Short.valueOf((short) 2));
        testcaseResVector.add(Short.valueOf((short) 3));
        testcaseResVector.add(Short.valueOf((short) 0));
        // Testcase statuses set the order of testcaseResults and of each "data" array in
        // perSession and perDay. All three sections loop over this vector, so adding or removing a
        // status changes every one of them.
        testcaseResVector.add(Short.valueOf((short) 4));

        String jsonTestReportString = ServiceRegistry.getConfigService().getTestReportXml(testResultId);
        // Each of the three XML reports is parsed once, and its root node is then queried many
        // times. XPath counts therefore cost one query per status, plus one per status for each
        // session and for each day.
        Node jsonReportXmlNode11 = CXmlDocumentFactory.createXMLDoc(jsonTestReportString).getFirstChild();
        String jsonTestcaseReportString = ServiceRegistry.getConfigService().getTestcaseReportXml(testResultId);
        Node jsonTestcaseReportNode = CXmlDocumentFactory.createXMLDoc(jsonTestcaseReportString).getFirstChild();
        String jsonDailyFeedbackString = ServiceRegistry.getConfigService().getDailyReportXml(testResultId);
        Node jsonDailyReportNode = CXmlDocumentFactory.createXMLDoc(jsonDailyFeedbackString).getFirstChild();

        // Build testResults section
        StringBuffer testResults = new StringBuffer();
        testResults.append("\"dataProvider\": [");
        // The report asks for these five test statuses, in this order; each one becomes one entry
        // of testResults.dataProvider, and a status with no matches still shows up with count 0.
        for (int i = 0; i < testResVector.size(); i++) {
            short testResult = ((Short) testResVector.get(i)).shortValue();
            int testCount = (int) CXmlDocumentFactory.getNodeIntegerValueFromXPath(
                jsonReportXmlNode11, "count(//test[@status=\'" + testResult + "\'])"
            );
            testResults.append("{\"result\": \"" + TestNode.resultToJsonCode(testResult) + "\",");
            testResults.append("\"count\": " + testCount + "}");
            // Separators go between entries only, never after the last one, because a trailing
            // comma would make the JSON invalid. For five statuses the output looks like
            // [{...},{...},{...},{...},{...}].
            if (i < (testResVector.size() - 1)) {
                testResults.append(",");
            }
        }
        testResults.append("]");

        // Build testcaseResults
        StringBuffer testcaseResults = new StringBuffer();
        testcaseResults.append("\"dataProvider\": [");
        for (int i = 0; i < testcaseResVector.size(); i++) {
            short testCaseResult = ((Short) testcaseResVector.get(i)).shortValue();
            int testCaseCount = (int) CXmlDocumentFactory.getNodeIntegerValueFromXPath(
                jsonTestcaseReportNode, "count(//testcase[@status=\'" + testCaseResult + "\'])"
            );
            testcaseResults.append("{\"result\": \"" + TestNode.resultToJsonCode(testCaseResult) + "\",");
            testcaseResults.append("\"count\": " + testCaseCount + "}");
            if (i < (testcaseResVector.size() - 1)) {
                testcaseResults.append(",");
            }
        }
        testcaseResults.append("]");

        Vector sessionIds = new Vector();
        NodeList sessionNodes = CXmlDocumentFactory.getNodeObjListFromXPath(
            jsonTestcaseReportNode, "campaignsession/@id"
        );
        for (int i = 0; i < sessionNodes.getLength(); i++) {
            Node sessionNode = sessionNodes.item(i);
            // Session ids are parsed as integers, so a non-numeric id attribute throws
            // NumberFormatException and the whole report fails. The order of sessions in the
            // output follows document order.
            int sessionId = Integer.parseInt(sessionNode.getNodeValue());
            sessionIds.add(sessionId);
        }

        // Per session:
        StringBuffer perSession = new StringBuffer();
        perSession.append("\"dataProvider\": [");
        for (int i = 0; i < sessionIds.size(); i++) {
            int sessionId = ((Integer) sessionIds.get(i)).intValue();
            perSession.append("{\"sessionId\": \"" + sessionId + "\",");
            perSession.append("\"data\": [");
            for (int j = 0; j < testcaseResVector.size(); j++) {
                short testcaseRes = ((Short) testcaseResVector.get(j)).shortValue();
                // This count is scoped to one campaignsession element. For example, session 7 with
                // status 2 uses count(campaignsession[@id='7']/testcase[@status='2']).
                int testcaseCount = (int) CXmlDocumentFactory.getNodeIntegerValueFromXPath(
                    jsonTestcaseReportNode, "count(campaignsession[@id='" + sessionId + "']/testcase[@status=\'" + testcaseRes + "\'])"
                );
                // Each per-session entry is a one-key object keyed by the status JSON code, not a
                // single object holding all statuses.
                perSession.append("{\"" + TestNode.resultToJsonCode(testcaseRes)+ "\": " + testcaseCount + "}" );
                if (j < (testcaseResVector.size() - 1)) {
                    perSession.append(",");
                }
            }
            perSession.append("]}");
            if (i < (sessionIds.size() - 1)) {
                perSession.append(",");
            }
        }
        perSession.append("]");

        Vector timestampVector = new Vector();
        NodeList tsNodes = CXmlDocumentFactory.getNodeObjListFromXPath(
            jsonDailyReportNode, "timestamp/@value"
        );
        for (int i = 0; i < tsNodes.getLength(); i++) {
            Node tsNode = tsNodes.item(i);
            // Timestamps are epoch milliseconds. The raw long value is used to match in XPath,
            // while the formatted date string is used only for display.
            long ts = Long.parseLong(tsNode.getNodeValue());
            timestampVector.add(ts);
        }

        // Per day (aka. timestamp):
        StringBuffer perDay = new StringBuffer();
        perDay.append("\"dataProvider\": [");
        for (int i = 0; i < timestampVector.size(); i++) {
            long ts = ((Long) timestampVector.get(i)).longValue();
            // Two timestamps that fall on the same day still give two separate entries with the
            // same date label, since they are never grouped here.
            perDay.append("{\"timestamp\": \"" + CCalendarUtils.millisTimeToDateSimpleString(ts) + "\",");
            perDay.append("\"data\": [");
            for (int j = 0; j < testcaseResVector.size(); j++) {
                short testcaseRes = ((Short) testcaseResVector.get(j)).shortValue();
                int testcaseCount = (int) CXmlDocumentFactory.getNodeIntegerValueFromXPath(
                    jsonDailyReportNode, "count(timestamp[@value='" + ts + "']/testcase[@status=\'" + testcaseRes + "\'])"
                );
                perDay.append("{\"" + TestNode.resultToJsonCode(testcaseRes)+ "\": " + testcaseCount + "}" );
                if (j < (testcaseResVector.size() - 1)) {
                    perDay.append(",");
                }
            }
            perDay.append("]}");
            if (i < (timestampVector.size() - 1)) {
                perDay.append(",");
            }
        }
        perDay.append("]");


        // Build report from each section
        testReport.append("{");
        testReport.append("\"testResults\": {" + testResults.toString() + "},");
        testReport.append("\"testcaseResults\": {" + testcaseResults.toString() + "},");
        testReport.append("\"perSession\": {" + perSession.toString() + "},");
        testReport.append("\"perDay\": {" + perDay.toString() + "}");
        testReport.append("}");

        return testReport.toString();
    }

}
