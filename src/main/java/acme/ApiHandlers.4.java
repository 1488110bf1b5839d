package acme;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.conf_properties.CConfPropertiesUtils;
import com.zenrano.xcommon.conf_properties.CUserPreferencesConfProperties;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import java.util.HashMap;
import java.util.Vector;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ApiHandlers implements ImportTask, DefectQuerySupport, DefectDataSource, IConstants, IConstantsStyle, IConstantsThread {

    /**
     * Builds the user preferences form and returns it as JSON.
     */
    public static String buildPreferencesForm(HttpSession session) {
        PreferencesFormBuilder builder = new PreferencesFormBuilder(session);
        StringBuffer xml = new StringBuffer();
        xml.append("<form>");
        xml.append("<formItem type=\"tab\" name=\"Connectors\" description=\"\"/>");
        xml.append("<formItem nbConnectors=\"" + AppContext.requirementConfigBackup.nbConnectors + "\" key=\"requirement_connectors\" type=\"subtab\" name=\"Requirements\" description=\"The following settings may overload the server settings used to integrate with the third-party system(s)<br/>You can click on the individual help buttons to get more details on each parameter.\"/>");
        for (int i = 0; i < AppContext.requirementConfigBackup.nbConnectors; i++) {
            xml.append("<formItem type=\"subsubtab\" connectorIndex=\"" + i + "\" name=\"Requirement Connector #" + (i + 1) + "\" description=\"Requirement Connector #" + (i + 1) + " user preferences\"/>");
            xml.append(builder.requirementSections[i]);
        }
        xml.append("<formItem nbConnectors=\"" + AppContext.bugTrackingConfigBackup.nbConnectors + "\" key=\"bugtracking_connectors\" type=\"subtab\" name=\"Bug-Tracking\" description=\"The following settings may overload the server settings used to integrate with to the third-party system(s)<br/>You can click on the individual help buttons to get more details on each parameter.\"/>");
        for (int i = 0; i < AppContext.bugTrackingConfigBackup.nbConnectors; i++) {
            xml.append("<formItem type=\"subsubtab\" connectorIndex=\"" + i + "\" name=\"Bug-Tracking Connector #" + (i + 1) + "\" description=\"Bug-tracking Connector #" + (i + 1) + " user preferences\"/>");
            xml.append(builder.bugTrackingSections[i]);
        }
        xml.append("<formItem type=\"tab\" name=\"GUI\" description=\"The following settings are used to customize the GUI of XStudio.\"/>");
        xml.append(builder.generalSettingsXml);
        xml.append("<formItem type=\"tab\" name=\"Tree Columns\" description=\"The following settings are used to show or hide specific columns in the trees of XStudio.\"/>");
        xml.append(builder.treeSettingsXml);
        xml.append("<formItem type=\"tab\" name=\"Optional Metrics\" description=\"The following settings are used to activate or not certain metrics (that may be impacting the global performance) on the GUI of XStudio.\"/>");
        xml.append(builder.statisticsSettingsXml);
        xml.append("</form>");
        return CConversionUtils.xmlToJson(xml.toString());
    }

    /**
     * Saves the user preferences submitted from the settings form.
     */
    public static String saveUserPreferences(HttpSession session, HttpServletRequest request) {
        String jsonFormContent = SessionUtils.readRequestBody(request);
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{COMMON        }  ", "New user preferences jsonFormContent received");
        int nbConnectorsRequirement = 1;
        try {
            nbConnectorsRequirement = Integer.parseInt(SessionUtils.getSubtabAttribute(jsonFormContent, "Connectors", "Requirements", "nbConnectors"));
        } catch (NumberFormatException e) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{COMMON        }  ", "couldn't find nbConnectors");
        }
        if (nbConnectorsRequirement != AppContext.requirementConfigBackup.nbConnectors) {
            nbConnectorsRequirement = AppContext.requirementConfigBackup.nbConnectors;
        }
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{COMMON        }  ", "nbConnectorsRequirement=" + nbConnectorsRequirement);
        String[] requirement_user_based_settings_enabled = new String[nbConnectorsRequirement];
        String[] requirement_user_specific_username = new String[nbConnectorsRequirement];
        String[] requirement_user_specific_password = new String[nbConnectorsRequirement];
        String[] requirement_projects = new String[nbConnectorsRequirement];
        String[] requirement_issuetypes = new String[nbConnectorsRequirement];
        String[] requirement_status = new String[nbConnectorsRequirement];
        String[] requirement_custom_argument = new String[nbConnectorsRequirement];
        String[] requirement_custom_fields = new String[nbConnectorsRequirement];
        // once a connector is missing from the form, the following ones are stored one index lower
        int requirementOffset = 0;
        int connIndex = 0, newConnIndex = 0;
        for (connIndex = 0; connIndex < AppContext.requirementConfigBackup.nbConnectors + 1; connIndex++) {
            newConnIndex = connIndex + requirementOffset;
            if (newConnIndex < AppContext.requirementConfigBackup.nbConnectors) {
                CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "{COMMON        }  ", "connIndex=" + connIndex + " index= " + newConnIndex);
                if (SessionUtils.getSubSubTabItemValue(jsonFormContent, "Connectors", "Requirements", connIndex, 121, "value") == null) {
                    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "{COMMON        }  ", "setting offset = -1");
                    requirementOffset = -1;
                    continue;
                }
                requirement_user_based_settings_enabled[newConnIndex] = SessionUtils.getSubSubTabItemValue(jsonFormContent, "Connectors", "Requirements", connIndex, 121, "value") != null && SessionUtils.getSubSubTabItemValue(jsonFormContent, "Connectors", "Requirements", connIndex, 121, "value").equals("Server + user (non-empty settings below will override the server settings)") ? "1" : "0";
                requirement_user_specific_username[newConnIndex] = SessionUtils.getSubSubTabItemValue(jsonFormContent, "Connectors", "Requirements", connIndex, 7, "value") == null ? "" : SessionUtils.getSubSubTabItemValue(jsonFormContent, "Connectors", "Requirements", connIndex, 7, "value");
                requirement_user_specific_password[newConnIndex] = SessionUtils.getSubSubTabItemValue(jsonFormContent, "Connectors", "Requirements", connIndex, 8, "value") == null ? "" : SessionUtils.getSubSubTabItemValue(jsonFormContent, "Connectors", "Requirements", connIndex, 8, "value");
                requirement_projects[newConnIndex] = SessionUtils.getSubSubTabItemValue(jsonFormContent, "Connectors", "Requirements", connIndex, 12, "value") == null ? "" : SessionUtils.getSubSubTabItemValue(jsonFormContent, "Connectors", "Requirements", connIndex, 12, "value");
                requirement_issuetypes[newConnIndex] = SessionUtils.getSubSubTabItemValue(jsonFormContent, "Connectors", "Requirements", connIndex, 13, "value") == null ? "" : SessionUtils.getSubSubTabItemValue(jsonFormContent, "Connectors", "Requirements", connIndex, 13, "value");
                requirement_status[newConnIndex] = SessionUtils.getSubSubTabItemValue(jsonFormContent, "Connectors", "Requirements", connIndex, 14, "value") == null ? "" : SessionUtils.getSubSubTabItemValue(jsonFormContent, "Connectors", "Requirements", connIndex, 14, "value");
                requirement_custom_argument[newConnIndex] = SessionUtils.getSubSubTabItemValue(jsonFormContent, "Connectors", "Requirements", connIndex, 328, "value") == null ? "" : SessionUtils.getSubSubTabItemValue(jsonFormContent, "Connectors", "Requirements", connIndex, 328, "value");
                requirement_custom_fields[newConnIndex] = SessionUtils.getSubSubTabItemValue(jsonFormContent, "Connectors", "Requirements", connIndex, 329, "value") == null ? "" : SessionUtils.getSubSubTabItemValue(jsonFormContent, "Connectors", "Requirements", connIndex, 329, "value");
            }
        }
        int nbConnectorsBugtracking = 1;
        try {
            nbConnectorsBugtracking = Integer.parseInt(SessionUtils.getSubtabAttribute(jsonFormContent, "Connectors", "Bug-Tracking", "nbConnectors"));
        } catch (NumberFormatException e) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{COMMON        }  ", "couldn't find nbConnectors");
        }
        if (nbConnectorsBugtracking != AppContext.bugTrackingConfigBackup.nbConnectors) {
            nbConnectorsBugtracking = AppContext.bugTrackingConfigBackup.nbConnectors;
        }
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{COMMON        }  ", "nbConnectorsBugtracking=" + nbConnectorsBugtracking);
        String[] bugtracking_user_based_settings_enabled = new String[nbConnectorsBugtracking];
        String[] bugtracking_user_specific_username = new String[nbConnectorsBugtracking];
        String[] bugtracking_user_specific_password = new String[nbConnectorsBugtracking];
        String[] bugtracking_projects = new String[nbConnectorsBugtracking];
        String[] bugtracking_issuetypes = new String[nbConnectorsBugtracking];
        String[] bugtracking_status = new String[nbConnectorsBugtracking];
        String[] bugtracking_custom_argument = new String[nbConnectorsBugtracking];
        String[] bugtracking_custom_fields = new String[nbConnectorsBugtracking];
        int bugTrackingOffset = 0;
        for (connIndex = 0; connIndex < AppContext.bugTrackingConfigBackup.nbConnectors + 1; connIndex++) {
            newConnIndex = connIndex + bugTrackingOffset;
            if (newConnIndex < AppContext.bugTrackingConfigBackup.nbConnectors) {
                CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "{COMMON        }  ", "connIndex=" + connIndex + " index= " + newConnIndex);
                if (SessionUtils.getSubSubTabItemValue(jsonFormContent, "Connectors", "Bug-Tracking", connIndex, 122, "value") == null) {
                    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "{COMMON        }  ", "setting offset = -1");
                    bugTrackingOffset = -1;
                    continue;
                }
                bugtracking_user_based_settings_enabled[newConnIndex] = SessionUtils.getSubSubTabItemValue(jsonFormContent, "Connectors", "Bug-Tracking", connIndex, 122, "value") != null && SessionUtils.getSubSubTabItemValue(jsonFormContent, "Connectors", "Bug-Tracking", connIndex, 122, "value").equals("Server + user (non-empty settings below will override the server settings)") ? "1" : "0";
                bugtracking_user_specific_username[newConnIndex] = SessionUtils.getSubSubTabItemValue(jsonFormContent, "Connectors", "Bug-Tracking", connIndex, 7, "value") == null ? "" : SessionUtils.getSubSubTabItemValue(jsonFormContent, "Connectors", "Bug-Tracking", connIndex, 7, "value");
                bugtracking_user_specific_password[newConnIndex] = SessionUtils.getSubSubTabItemValue(jsonFormContent, "Connectors", "Bug-Tracking", connIndex, 8, "value") == null ? "" : SessionUtils.getSubSubTabItemValue(jsonFormContent, "Connectors", "Bug-Tracking", connIndex, 8, "value");
                bugtracking_projects[newConnIndex] = SessionUtils.getSubSubTabItemValue(jsonFormContent, "Connectors", "Bug-Tracking", connIndex, 12, "value") == null ? "" : SessionUtils.getSubSubTabItemValue(jsonFormContent, "Connectors", "Bug-Tracking", connIndex, 12, "value");
                bugtracking_issuetypes[newConnIndex] = SessionUtils.getSubSubTabItemValue(jsonFormContent, "Connectors", "Bug-Tracking", connIndex, 13, "value") == null ? "" : SessionUtils.getSubSubTabItemValue(jsonFormContent, "Connectors", "Bug-Tracking", connIndex, 13, "value");
                bugtracking_status[newConnIndex] = SessionUtils.getSubSubTabItemValue(jsonFormContent, "Connectors", "Bug-Tracking", connIndex, 14, "value") == null ? "" : SessionUtils.getSubSubTabItemValue(jsonFormContent, "Connectors", "Bug-Tracking", connIndex, 14, "value");
                bugtracking_custom_argument[newConnIndex] = SessionUtils.getSubSubTabItemValue(jsonFormContent, "Connectors", "Bug-Tracking", connIndex, 328, "value") == null ? "" : SessionUtils.getSubSubTabItemValue(jsonFormContent, "Connectors", "Bug-Tracking", connIndex, 328, "value");
                bugtracking_custom_fields[newConnIndex] = SessionUtils.getSubSubTabItemValue(jsonFormContent, "Connectors", "Bug-Tracking", connIndex, 329, "value") == null ? "" : SessionUtils.getSubSubTabItemValue(jsonFormContent, "Connectors", "Bug-Tracking", connIndex, 329, "value");
            }
        }
        String mainPanel = SessionUtils.getTabItemValue(jsonFormContent, "GUI", 37, "value");
        String sortTables = SessionUtils.getTabItemValue(jsonFormContent, "GUI", 47, "value");
        String rightClick = SessionUtils.getTabItemValue(jsonFormContent, "GUI", 58, "value");
        String colorLines = SessionUtils.getTabItemValue(jsonFormContent, "GUI", 36, "value");
        String frFR = SessionUtils.getTabItemValue(jsonFormContent, "GUI", 48, "value");
        String oneSession = SessionUtils.getTabItemValue(jsonFormContent, "GUI", 38, "value");
        String oneSessionUndoRedo = SessionUtils.getTabItemValue(jsonFormContent, "GUI", 22, "value");
        String addThread = SessionUtils.getTabItemValue(jsonFormContent, "GUI", 240, "value");
        String copyHtml = SessionUtils.getTabItemValue(jsonFormContent, "GUI", 35, "value");
        String showTestCaseStatusDiv = SessionUtils.getTabItemValue(jsonFormContent, "GUI", 146, "value");
        String testCaseFilterLevel = SessionUtils.getTabItemValue(jsonFormContent, "GUI", 69, "value");
        String editCommonFields = SessionUtils.getTabItemValue(jsonFormContent, "GUI", 59, "value");
        String runclickopendefect = SessionUtils.getTabItemValue(jsonFormContent, "GUI", 144, "value");
        String runclickopencasedefect = SessionUtils.getTabItemValue(jsonFormContent, "GUI", 167, "value");
        String enable_defect_execution_mode_queries = SessionUtils.getTabItemValue(jsonFormContent, "GUI", 168, "value");
        String bugdelauth = SessionUtils.getTabItemValue(jsonFormContent, "GUI", 156, "value");
        String testdelauth = SessionUtils.getTabItemValue(jsonFormContent, "GUI", 157, "value");
        String autologin = SessionUtils.getTabItemValue(jsonFormContent, "GUI", 202, "value");
        String logoutafter = SessionUtils.getTabItemValue(jsonFormContent, "GUI", 203, "value");
        String product_list_on_delete = SessionUtils.getTabItemValue(jsonFormContent, "GUI", 158, "value");
        String project_list_on_delete = SessionUtils.getTabItemValue(jsonFormContent, "GUI", 159, "value");
        String campaign_list_on_delete = SessionUtils.getTabItemValue(jsonFormContent, "GUI", 160, "value");
        String testcase_list_on_delete = SessionUtils.getTabItemValue(jsonFormContent, "GUI", 161, "value");
        String testinstance_list_on_delete = SessionUtils.getTabItemValue(jsonFormContent, "GUI", 162, "value");
        String defect_list_on_delete = SessionUtils.getTabItemValue(jsonFormContent, "GUI", 163, "value");
        String no_left_join = SessionUtils.getTabItemValue(jsonFormContent, "GUI", 251, "value");
        String guiOption252 = SessionUtils.getTabItemValue(jsonFormContent, "GUI", 252, "value");
        String language = SessionUtils.getTabItemValue(jsonFormContent, "GUI", 145, "value");
        String fontSize = PreferencesFormBuilder.fontSizeValue(SessionUtils.getTabItemValue(jsonFormContent, "GUI", 120, "value")) + "";
        String percentTab = SessionUtils.getTabItemValue(jsonFormContent, "GUI", 123, "value");
        String uni_autosave = SessionUtils.getTabItemValue(jsonFormContent, "Tree Columns", 93, "value");
        String uni_copypaste = SessionUtils.getTabItemValue(jsonFormContent, "Tree Columns", 94, "value");
        String uni_numbering = SessionUtils.getTabItemValue(jsonFormContent, "Tree Columns", 28, "value");
        String uni_alldescrref = SessionUtils.getTabItemValue(jsonFormContent, "Tree Columns", 95, "value");
        String uni_refprogress = SessionUtils.getTabItemValue(jsonFormContent, "Tree Columns", 96, "value");
        String uni_alltraceabillity = SessionUtils.getTabItemValue(jsonFormContent, "Tree Columns", 97, "value");
        String uni_alldescription = SessionUtils.getTabItemValue(jsonFormContent, "Tree Columns", 98, "value");
        String uni_design = SessionUtils.getTabItemValue(jsonFormContent, "Tree Columns", 99, "value");
        String uni_acceptancecriteria = SessionUtils.getTabItemValue(jsonFormContent, "Tree Columns", 100, "value");
        String uni_limitation = SessionUtils.getTabItemValue(jsonFormContent, "Tree Columns", 101, "value");
        String uni_external_test_cases = SessionUtils.getTabItemValue(jsonFormContent, "Tree Columns", 102, "value");
        String uni_expected_final_test_version = SessionUtils.getTabItemValue(jsonFormContent, "Tree Columns", 103, "value");
        String uni_products = SessionUtils.getTabItemValue(jsonFormContent, "Tree Columns", 104, "value");
        String uni_project_creation = SessionUtils.getTabItemValue(jsonFormContent, "Tree Columns", 149, "value");
        String uni_release_dates = SessionUtils.getTabItemValue(jsonFormContent, "Tree Columns", 74, "value");
        String uni_names = SessionUtils.getTabItemValue(jsonFormContent, "Tree Columns", 105, "value");
        String uni_descriptions = SessionUtils.getTabItemValue(jsonFormContent, "Tree Columns", 75, "value");
        String uni_history = SessionUtils.getTabItemValue(jsonFormContent, "Tree Columns", 106, "value");
        String uni_external_requirements = SessionUtils.getTabItemValue(jsonFormContent, "Tree Columns", 107, "value");
        String uni_references = SessionUtils.getTabItemValue(jsonFormContent, "Tree Columns", 108, "value");
        String uni_expected_final_version = SessionUtils.getTabItemValue(jsonFormContent, "Tree Columns", 109, "value");
        String uni_integrity = SessionUtils.getTabItemValue(jsonFormContent, "Tree Columns", 110, "value");
        String uni_deactivate_bug_tracking = SessionUtils.getTabItemValue(jsonFormContent, "Tree Columns", 150, "value");
        String uni_refresh_creator_executor = SessionUtils.getTabItemValue(jsonFormContent, "Tree Columns", 111, "value");
        String uni_deactivate_requirement = SessionUtils.getTabItemValue(jsonFormContent, "Tree Columns", 112, "value");
        String uni_deactivate_status_conversion = SessionUtils.getTabItemValue(jsonFormContent, "Tree Columns", 113, "value");
        String uni_nbrecordsperpage = SessionUtils.getTabItemValue(jsonFormContent, "Tree Columns", 114, "value");
        String uni_column_115 = SessionUtils.getTabItemValue(jsonFormContent, "Tree Columns", 115, "value");
        String uni_column_116 = SessionUtils.getTabItemValue(jsonFormContent, "Tree Columns", 116, "value");
        String uni_column_117 = SessionUtils.getTabItemValue(jsonFormContent, "Tree Columns", 117, "value");
        String uni_column_118 = SessionUtils.getTabItemValue(jsonFormContent, "Tree Columns", 118, "value");
        String opt_time = SessionUtils.getTabItemValue(jsonFormContent, "Optional Metrics", 44, "value");
        String opt_images = SessionUtils.getTabItemValue(jsonFormContent, "Optional Metrics", 45, "value");
        String opt_highest_version = SessionUtils.getTabItemValue(jsonFormContent, "Optional Metrics", 46, "value");
        String opt_nb_public_campaigns = SessionUtils.getTabItemValue(jsonFormContent, "Optional Metrics", 53, "value");
        String opt_nb_campaigns = SessionUtils.getTabItemValue(jsonFormContent, "Optional Metrics", 54, "value");
        String opt_nb_fully_executed = SessionUtils.getTabItemValue(jsonFormContent, "Optional Metrics", 55, "value");
        String opt_nb_partially_executed = SessionUtils.getTabItemValue(jsonFormContent, "Optional Metrics", 50, "value");
        String opt_nb_abort = SessionUtils.getTabItemValue(jsonFormContent, "Optional Metrics", 51, "value");
        String opt_coverage = SessionUtils.getTabItemValue(jsonFormContent, "Optional Metrics", 52, "value");
        String opt_nb_scenarios = SessionUtils.getTabItemValue(jsonFormContent, "Optional Metrics", 56, "value");
        String opt_nb_proposals = SessionUtils.getTabItemValue(jsonFormContent, "Optional Metrics", 57, "value");
        String opt_nb_multiscenarios = SessionUtils.getTabItemValue(jsonFormContent, "Optional Metrics", 84, "value");
        String opt_reference_list = SessionUtils.getTabItemValue(jsonFormContent, "Optional Metrics", 85, "value");
        String opt_nb_exec_batch = SessionUtils.getTabItemValue(jsonFormContent, "Optional Metrics", 86, "value");
        String opt_nb_broken_steps_dependency = SessionUtils.getTabItemValue(jsonFormContent, "Optional Metrics", 87, "value");
        String opt_nb_descendants_cases = SessionUtils.getTabItemValue(jsonFormContent, "Optional Metrics", 88, "value");
        String opt_nb_linked_defects = SessionUtils.getTabItemValue(jsonFormContent, "Optional Metrics", 89, "value");
        String opt_nb_linked_defect_campaigns = SessionUtils.getTabItemValue(jsonFormContent, "Optional Metrics", 90, "value");
        String opt_nb_attached_files = SessionUtils.getTabItemValue(jsonFormContent, "Optional Metrics", 91, "value");
        String opt_clone = SessionUtils.getTabItemValue(jsonFormContent, "Optional Metrics", 92, "value");
        String opt_test_case_status_statistics = SessionUtils.getTabItemValue(jsonFormContent, "Optional Metrics", 139, "value");
        String opt_prerequisites = SessionUtils.getTabItemValue(jsonFormContent, "Optional Metrics", 151, "value");
        String opt_requirements_not_covered = SessionUtils.getTabItemValue(jsonFormContent, "Optional Metrics", 152, "value");
        String opt_nb_external_test_cases = SessionUtils.getTabItemValue(jsonFormContent, "Optional Metrics", 153, "value");
        System.out.println("");
        CUserPreferencesConfProperties userPreferencesConfProperties = new CUserPreferencesConfProperties(session.getAttribute("user_id") + "", mainPanel, sortTables, rightClick, colorLines, frFR, oneSession, oneSessionUndoRedo, addThread, copyHtml, showTestCaseStatusDiv, testCaseFilterLevel, editCommonFields, language, fontSize, percentTab, runclickopendefect, runclickopencasedefect, enable_defect_execution_mode_queries, bugdelauth, testdelauth, autologin, logoutafter, product_list_on_delete, project_list_on_delete, campaign_list_on_delete, testcase_list_on_delete, testinstance_list_on_delete, defect_list_on_delete, no_left_join, guiOption252, uni_autosave, uni_copypaste, uni_numbering, uni_alldescrref, uni_refprogress, uni_alltraceabillity, uni_alldescription, uni_design, uni_acceptancecriteria, uni_limitation, uni_external_test_cases, uni_expected_final_test_version, uni_products, uni_project_creation, uni_release_dates, uni_names, uni_descriptions, uni_history, uni_external_requirements, uni_references, uni_expected_final_version, uni_integrity, uni_deactivate_bug_tracking, uni_refresh_creator_executor, uni_deactivate_requirement, uni_deactivate_status_conversion, uni_nbrecordsperpage, uni_column_115, uni_column_116, uni_column_117, uni_column_118, opt_time, opt_images, opt_highest_version, opt_nb_public_campaigns, opt_nb_campaigns, opt_nb_fully_executed, opt_nb_partially_executed, opt_nb_abort, opt_coverage, opt_nb_scenarios, opt_nb_proposals, opt_nb_multiscenarios, opt_reference_list, opt_nb_exec_batch, opt_nb_broken_steps_dependency, opt_nb_descendants_cases, opt_nb_linked_defects, opt_nb_linked_defect_campaigns, opt_nb_attached_files, opt_clone, opt_test_case_status_statistics, opt_prerequisites, opt_requirements_not_covered, opt_nb_external_test_cases,
                requirement_user_based_settings_enabled, requirement_user_specific_username, requirement_user_specific_password, requirement_projects, requirement_issuetypes, requirement_status, requirement_custom_argument, requirement_custom_fields, bugtracking_user_based_settings_enabled, bugtracking_user_specific_username, bugtracking_user_specific_password, bugtracking_projects, bugtracking_issuetypes,
                bugtracking_status, bugtracking_custom_argument, bugtracking_custom_fields);
        PanelNavigator.apply(userPreferencesConfProperties);
        userPreferencesConfProperties.saveProperties();
        return SessionUtils.successResponse();
    }

    /**
     * Resets the stored user preferences of the current user.
     */
    public static String clearUserPreferences(HttpSession session) {
        String userId = session.getAttribute("user_id") + "";
        ServiceRegistry.getLogService().clearSettings(userId, "");
        return SessionUtils.successResponse();
    }

    /**
     * Removes the requirement connector at the given index: deletes its links and shifts
     * the indexed requirement settings of every user's preferences down by one.
     */
    public static String deleteConnector(HttpSession session, String connectorIndex) {
        short connectorRequirementSerialNumber = 0;
        if (connectorIndex != null && connectorIndex.trim().length() > 0) {
            String invalid = SessionUtils.validateInt("connectorIndex", connectorIndex);
            if (invalid != null) {
                return invalid;
            }
            connectorRequirementSerialNumber = Short.parseShort(connectorIndex);
        }
        int deleteLinksResult = ServiceRegistry.getCacheService().removeLinks(connectorRequirementSerialNumber);
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{STANDARD      }  ", "Deleted " + deleteLinksResult + " links from former requirement connector at index " + connectorIndex + "...");
        int decrementRequirements = 0;
        if (AppContext.visibleColumns.length > connectorRequirementSerialNumber + 1) {
            decrementRequirements = ServiceRegistry.getLogService().decrementReferences(connectorRequirementSerialNumber);
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{STANDARD      }  ", "Decremented " + decrementRequirements + " indexes");
        }
        if (deleteLinksResult < 0) {
            return SessionUtils.valueResponse(deleteLinksResult, "deleted_links");
        }
        if (decrementRequirements < 0) {
            return SessionUtils.valueResponse(decrementRequirements, "decremented_references");
        }
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{STANDARD      }  ", "Number of requirement connector: " + AppContext.requirementConfigBackup.nbConnectors + " ==> " + (AppContext.requirementConfigBackup.nbConnectors - 1));
        Vector idsOfUsersWithProperties = CConversionUtils.xmlListToIntegerVector(ServiceRegistry.getConfigService().listXml(), "id");
        for (int i = 0; i < idsOfUsersWithProperties.size(); i++) {
            int id = (Integer) idsOfUsersWithProperties.get(i);
            CUserPreferencesConfProperties userPreferencesConfProperties = null;
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{STANDARD      }  ", "=================================> " + id + " <========================================");
            String properties = ServiceRegistry.getConfigService().getConfigValue(id + "");
            if (properties != null) {
                properties = properties.trim();
                if (properties.length() > 0) {
                    userPreferencesConfProperties = new CUserPreferencesConfProperties(id + "", properties);
                    adjustRequirementEntries(userPreferencesConfProperties, AppContext.requirementConfigBackup.nbConnectors);
                    int nbRequirementConnectorsValue = AppContext.requirementConfigBackup.nbConnectors - 1;
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{STANDARD      }  ", "New number of requirement connector: " + nbRequirementConnectorsValue);
                    String[] propertyNames = new String[]{
                        "thirdparty.requirement.user_based_settings.enabled",
                        "thirdparty.requirement.database.connection.username",
                        "thirdparty.requirement.database.connection.password",
                        "thirdparty.requirement.filter.projects",
                        "thirdparty.requirement.filter.issuetypes",
                        "thirdparty.requirement.filter.status",
                        "thirdparty.requirement.filter.custom_argument",
                        "thirdparty.requirement.custom_fields"
                    };
                    for (int j = 0; j < propertyNames.length; j++) {
                        String oldProp = propertyNames[j];
                        userPreferencesConfProperties.getProperties().remove(CConfPropertiesUtils.getIndexedPropertyName(oldProp, connectorRequirementSerialNumber));
                        for (int k = connectorRequirementSerialNumber + 1; k < AppContext.requirementConfigBackup.nbConnectors; k++) {
                            String oldIndexedPropertyName = CConfPropertiesUtils.getIndexedPropertyName(oldProp, k);
                            String newIndexedPropertyName = CConfPropertiesUtils.getIndexedPropertyName(oldProp, k - 1);
                            String value = userPreferencesConfProperties.getProperties().getProperty(oldIndexedPropertyName);
                            userPreferencesConfProperties.getProperties().remove(oldIndexedPropertyName);
                            userPreferencesConfProperties.getProperties().setProperty(newIndexedPropertyName, value);
                        }
                    }
                    userPreferencesConfProperties.saveProperties();
                }
            }
        }
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{STANDARD      }  ", "=================================> finished <========================================");
        ApiServlet.sessionAttributes = new HashMap<>();
        ApiServlet.requestCache = new HashMap<>();
        ApiServlet.tokenMap = new HashMap<>();
        return "{\"result\":\"success\",\"deleted_links\":" + deleteLinksResult + ",\"decremented_references\":" + decrementRequirements + "}";
    }
}
