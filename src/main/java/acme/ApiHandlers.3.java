package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.conf_properties.CApplicationConfProperties;
import com.zenrano.xcommon.conf_properties.CBugTrackingConfProperties;
import com.zenrano.xcommon.conf_properties.CConfPropertiesUtils;
import com.zenrano.xcommon.conf_properties.CRequirementConfProperties;
import com.zenrano.xcommon.conf_properties.CSsoConfProperties;
import com.zenrano.xcommon.conf_properties.CUserPreferencesConfProperties;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.patch.CPatch_DisableSpecificationTree;
import com.zenrano.xstudio.patch.CPatch_EnableSpecificationTree;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ApiHandlers implements IApiConstants, IServletConstants, IWebConstants, IConstants, IConstantsStyle, IConstantsThread {

    // --- Server Settings Update (single-page form) ---

    /**
     * Reads the form content sent with the request and writes the server, requirement,
     * bug-tracking and SSO configuration files. Only the admin user may do this.
     */
    @SuppressWarnings("unchecked")
    public static String updateServerSettings(HttpSession session, HttpServletRequest request) {
        // A missing user_id becomes the string "null" and is refused. Only the session whose id
        // renders as "10" may continue.
        if (!("" + session.getAttribute("user_id")).equals("10")) {
            return JsonApiHelper.forbiddenResponse("Only admin can update server settings");
        }

        // The localization is used only for the missing-driver error messages further down.
        CLocalization loc = (CLocalization) session.getAttribute("localization");
        String body = JsonApiHelper.readRequestBody(request);
        // the form content holds passwords, so only its size is traced
        CTraceUtils.trace((short) 3, ServerSettings.traceLevel, true, "{COMMON        }  ", "jsonFormContent length = " + (body == null ? 0 : body.length()));

        // ---- Helper: read tab item value ----
        java.util.function.BiFunction<String, Integer, String> tv = (tab, id) -> JsonApiHelper.getTabItemValue(body, tab, id, "value");
        java.util.function.BiFunction<String, Integer, String> cv = (tab, id) -> JsonApiHelper.getTabItemValue(body, tab, id, "content");

        // ---- Database ----
        String defaultProfile = tv.apply("Database", 33);
        String existingJdbcDriverFile = tv.apply("Database", 1);
        String existingJdbcDriverClassName = tv.apply("Database", 2);
        String serverName = tv.apply("Database", 3);
        String existingJdbcPort = tv.apply("Database", 4);
        String existingJdbcDatabaseName = tv.apply("Database", 5);
        String existingJdbcUserName = tv.apply("Database", 6);
        String existingJdbcPassword = tv.apply("Database", 7);
        String keystoreFileName = tv.apply("Database", 262);
        String keystorePassword = cv.apply("Database", 263);
        String jdbcTimeout = tv.apply("Database", 49);
        String jdbcPooling = tv.apply("Database", 269);
        String jdbcDriverFile = tv.apply("Database", 210);
        String jdbcDriverClassname = tv.apply("Database", 211);
        String jdbcPort = tv.apply("Database", 239);
        String jdbcDatabaseType = tv.apply("Database", 212);
        String jdbcProtocol = tv.apply("Database", 213);
        String jdbcDatabaseName = tv.apply("Database", 243);
        String jdbcUserName = tv.apply("Database", 214);
        String jdbcPassword = tv.apply("Database", 215);
        String jdbcMaxActive = tv.apply("Database", 301);
        String jdbcMaxIdle = tv.apply("Database", 302);
        String jdbcMaxWait = tv.apply("Database", 303);

        // ---- Notifications ----
        String enableMailService = tv.apply("Notifications", 8);
        String mailHost = tv.apply("Notifications", 9);
        String mailPort = tv.apply("Notifications", 10);
        String mailTls = tv.apply("Notifications", 11);
        String mailUsername = tv.apply("Notifications", 12);
        String mailPassword = tv.apply("Notifications", 17);
        String mailBodyHeader = cv.apply("Notifications", 148);
        String mailAdmin = tv.apply("Notifications", 21);
        String mailSenderPrefix = tv.apply("Notifications", 23);

        // ---- LDAP ----
        String ldapServer = tv.apply("LDAP/Active Directory", 1);
        String ldapPort = tv.apply("LDAP/Active Directory", 2);
        String ldapSecurity = tv.apply("LDAP/Active Directory", 3);
        String ldapType = tv.apply("LDAP/Active Directory", 4);
        String ldapDomain = tv.apply("LDAP/Active Directory", 39);
        String ldapUserName = tv.apply("LDAP/Active Directory", 5);
        String ldapPassword = tv.apply("LDAP/Active Directory", 6);
        String ldapDomain2 = tv.apply("LDAP/Active Directory", 7);
        String ldapLimitUsers = tv.apply("LDAP/Active Directory", 68);
        String ldapAuthorizedUsers = cv.apply("LDAP/Active Directory", 129);

        // ---- SNMP ----
        String snmpHost = tv.apply("SNMP", 60);
        String snmpPort = tv.apply("SNMP", 61);

        // ---- Risk Analysis ----
        String posDugua = tv.apply("Risk Analysis", 77);
        String negDugua = tv.apply("Risk Analysis", 78);
        String posAct = tv.apply("Risk Analysis", 79);
        String negAct = tv.apply("Risk Analysis", 80);
        String posTime = tv.apply("Risk Analysis", 81);
        String negTime = tv.apply("Risk Analysis", 82);

        // ---- Visuals ----
        String interfaceState = tv.apply("Visuals", 42);
        String enterpriseLogo = tv.apply("Visuals", 14);
        String portalActiveImage = tv.apply("Visuals", 40);
        String companyLogo = tv.apply("Visuals", 155);
        String heroImage = tv.apply("Visuals", 41);
        String message = tv.apply("Visuals", 128);

        // ---- Terminology ----
        String usr = tv.apply("Terminology", 170), prj = tv.apply("Terminology", 171), cpg = tv.apply("Terminology", 172);
        String ts = tv.apply("Terminology", 175), sts = tv.apply("Terminology", 176), exs = tv.apply("Terminology", 177);
        String lcy = tv.apply("Terminology", 272), fcs = tv.apply("Terminology", 273), ins = tv.apply("Terminology", 274);
        String tcn = tv.apply("Terminology", 275), tcs = tv.apply("Terminology", 276), acn = tv.apply("Terminology", 277);
        String acp = tv.apply("Terminology", 278), acf = tv.apply("Terminology", 279), ass = tv.apply("Terminology", 280);
        String rpt = tv.apply("Terminology", 297), cmp = tv.apply("Terminology", 298), pvw = tv.apply("Terminology", 299);
        String dsh = tv.apply("Terminology", 281), cfg = tv.apply("Terminology", 282), log = tv.apply("Terminology", 283);
        String adm = tv.apply("Terminology", 284), vpn = tv.apply("Terminology", 285), reg = tv.apply("Terminology", 286);
        String apg = tv.apply("Terminology", 287), drp = tv.apply("Terminology", 288);

        // ---- Attachments ----
        String maxFileSize = tv.apply("Attachments", 70);
        String allowedExt = tv.apply("Attachments", 126);
        String deniedExt = tv.apply("Attachments", 127);
        String globalQuota = tv.apply("Attachments", 71);
        String quotaDisabled = tv.apply("Attachments", 72);
        String indexConn = tv.apply("Attachments", 73);

        // ---- Miscellaneous ----
        String datePattern = tv.apply("Miscellaneous", 43);
        String historyLines = tv.apply("Miscellaneous", 25);
        String execLines = tv.apply("Miscellaneous", 143);
        String publicDefined = tv.apply("Miscellaneous", 332);
        String mailFilterTemplate = tv.apply("Miscellaneous", 244);
        String mailFilterEntryRow = tv.apply("Miscellaneous", 245);
        String seleniumCmd = tv.apply("Miscellaneous", 13);
        String commentMinLen = tv.apply("Miscellaneous", 16);
        String commentMaxLen = tv.apply("Miscellaneous", 15);
        String maxAttachments = tv.apply("Miscellaneous", 254);
        String qualityObj = tv.apply("Miscellaneous", 135);
        String sessionCmd = tv.apply("Miscellaneous", 136);
        String maxCacheSize = tv.apply("Miscellaneous", 165);
        String encoding = tv.apply("Miscellaneous", 236);

        // ---- Advanced ----
        String sessionExportEnabled = tv.apply("Advanced", 300);
        String sessionExportFolder = tv.apply("Advanced", 24);
        String disableSpecForExec = tv.apply("Advanced", 253);
        String specInScmEnabled = tv.apply("Advanced", 255);
        String httpProxy = tv.apply("Advanced", 62);
        String httpsProxy = tv.apply("Advanced", 63);
        String ftpProxy = tv.apply("Advanced", 64);
        String noProxyHosts = tv.apply("Advanced", 67);
        String proxyCredentials = tv.apply("Advanced", 76);
        String proxyPassword = tv.apply("Advanced", 147);
        String softProxy = tv.apply("Advanced", 314);
        String ideaStepUse = tv.apply("Advanced", 315);
        String actionStep = tv.apply("Advanced", 18);
        String expectedStep = tv.apply("Advanced", 19);
        String status = tv.apply("Advanced", 20);
        String authorizedUsers = tv.apply("Advanced", 119);
        String statusHistory = tv.apply("Advanced", 124);
        String maxSearchResults = tv.apply("Advanced", 125);
        String ldapSearchBase = tv.apply("Advanced", 140);
        String ldapUserFilter = tv.apply("Advanced", 141);
        String ldapGroupFilter = tv.apply("Advanced", 142);
        String spsImplementation = tv.apply("Advanced", 261);
        String sessionPoolMax = tv.apply("Advanced", 154);
        String maxValuesDropdown = tv.apply("Advanced", 241);
        String sessionQueueWait = tv.apply("Advanced", 164);
        String backupEmailEnabled = tv.apply("Advanced", 201);
        String backupEmail = tv.apply("Advanced", 237);
        String backupEmails = tv.apply("Advanced", 238);
        String regressionRerun = tv.apply("Advanced", 166);
        String bugWorkflowImpl = tv.apply("Advanced", 204);
        String maxRows = tv.apply("Advanced", 264);
        String maxCols = tv.apply("Advanced", 265);
        String treeColNum = tv.apply("Advanced", 266);
        String treeColId = tv.apply("Advanced", 267);
        String treeColParent = tv.apply("Advanced", 268);
        String treeColTid = tv.apply("Advanced", 270);
        String treeColPath = tv.apply("Advanced", 271);
        String maxLogFiles = tv.apply("Advanced", 304);
        String logFileSize = tv.apply("Advanced", 305);
        String sessionCookieSettings = tv.apply("Advanced", 306);
        String multiSessionsId = tv.apply("Advanced", 322);
        String invalidateSessionId = tv.apply("Advanced", 307);
        String terminateSessionId = tv.apply("Advanced", 308);
        String multiSessionsRv = tv.apply("Advanced", 323);
        String invalidateSessionRv = tv.apply("Advanced", 324);
        String displaySessionEndMsg = tv.apply("Advanced", 309);
        String defaultTerminationMsg = tv.apply("Advanced", 310);
        String defaultLogoutDelay = tv.apply("Advanced", 311);
        String displaySessionEndMsgRv = tv.apply("Advanced", 325);
        String terminationRedirectPage = tv.apply("Advanced", 312);
        String defaultLogoutDelayRv = tv.apply("Advanced", 313);
        String allowAttachmentDelete = tv.apply("Advanced", 326);
        String defaultAttachDeleteDelay = tv.apply("Advanced", 327);
        String resultTypeEnabled = tv.apply("Advanced", 216);
        String resultTypeFilter = tv.apply("Advanced", 217);
        String userHistoryEnabled = tv.apply("Advanced", 218);
        String userHistoryFilter = tv.apply("Advanced", 219);
        String paramProfiles = tv.apply("Advanced", 228);
        String masterParams = tv.apply("Advanced", 229);
        String projects = tv.apply("Advanced", 230);
        String librariesHeap = tv.apply("Advanced", 231);
        String execSummaryEnabled = tv.apply("Advanced", 220);
        String execSummaryFilter = tv.apply("Advanced", 221);
        String execSummaryOrder = tv.apply("Advanced", 222);
        String usCmdLegendOnly = tv.apply("Advanced", 223);
        String gvEnabled = tv.apply("Advanced", 232);
        String gvNotifyFail = tv.apply("Advanced", 233);
        String gvViewPrefEnabled = tv.apply("Advanced", 234);
        String gvExactMulti = tv.apply("Advanced", 235);
        String sessionValuesEnabled = tv.apply("Advanced", 224);
        String sessionOverride = tv.apply("Advanced", 225);
        String replaceAtUpson = tv.apply("Advanced", 226);
        String sessionsSdeEnabled = tv.apply("Advanced", 227);

        // ==================== ENUMERATED CONNECTOR FIELDS ====================

        // REQUIREMENT CONNECTORS TAB
        CTraceUtils.trace((short) 3, ServerSettings.traceLevel, true, "{COMMON        }  ", "------------------------------");
        CTraceUtils.trace((short) 3, ServerSettings.traceLevel, true, "{COMMON        }  ", "REQUIREMENTS CONNECTORS");
        // The default of 1 is kept when the attribute is absent or not a number, so the arrays
        // always have at least one slot. A negative parsed value would make the array allocation
        // throw.
        int nbConnectors = 1;
        try {
            nbConnectors = Integer.parseInt(JsonApiHelper.getSubtabAttribute(body, "Connectors", "Requirements", "nbConnectors"));
        } catch (NumberFormatException e) {
            CTraceUtils.trace((short) 1, ServerSettings.traceLevel, true, "{COMMON        }  ", "couldn't find nbConnectors");
        }
        CTraceUtils.trace((short) 3, ServerSettings.traceLevel, true, "{COMMON        }  ", "nbConnectorsRequirement=" + nbConnectors);
        String[] c_connectorList = new String[nbConnectors];
        String[] connectorType = new String[nbConnectors];
        String[] databasePort = new String[nbConnectors];
        String[] databaseHost = new String[nbConnectors];
        String[] databaseType = new String[nbConnectors];
        String[] username = new String[nbConnectors];
        String[] password = new String[nbConnectors];
        String[] remoteHost = new String[nbConnectors];
        String[] productId = new String[nbConnectors];
        String[] projectId = new String[nbConnectors];
        String[] projectKeys = new String[nbConnectors];
        String[] chartHost = new String[nbConnectors];
        String[] chartPort = new String[nbConnectors];
        String[] vcsAction = new String[nbConnectors];
        String[] userFilter = new String[nbConnectors];
        String[] issueTypes = new String[nbConnectors];
        String[] appConfig = new String[nbConnectors];
        String[] issueStatus = new String[nbConnectors];
        String[] customFields = new String[nbConnectors];
        boolean[] hostAndProjectEnabled = new boolean[nbConnectors];
        boolean[] usernameAndPassordEnabled = new boolean[nbConnectors];
        boolean[] passwordEnabled = new boolean[nbConnectors];
        boolean[] projectIdEnabled = new boolean[nbConnectors];
        boolean[] productIdEnabled = new boolean[nbConnectors];
        boolean[] vcsActionEnabled = new boolean[nbConnectors];
        boolean[] userFilterEnabled = new boolean[nbConnectors];
        boolean[] chartHostAndPortEnabled = new boolean[nbConnectors];
        boolean[] projectKeysEnabled = new boolean[nbConnectors];
        boolean[] issueTypesEnabled = new boolean[nbConnectors];
        boolean[] appConfigEnabled = new boolean[nbConnectors];

        // a missing connector entry shifts the following ones back by one slot
        int offset = 0;
        // The loop runs one slot past nbConnectors on purpose. When an entry has no connector name
        // (item 1 is null), offset becomes -1 and every later entry is stored one slot lower. So
        // one gap in the sent indices still fills slots 0..nbConnectors-1. For example, with
        // nbConnectors = 2 and entries at connIndex 1 and 2 (connIndex 0 absent), they land in
        // slots 0 and 1. Once set, the offset never returns to 0, so only the first gap is
        // absorbed.
        for (int connIndex = 0; connIndex < nbConnectors + 1; connIndex++) {
            int index = connIndex + offset;
            CTraceUtils.trace((short) 4, ServerSettings.traceLevel, true, "{COMMON        }  ", "connIndex=" + connIndex + " index= " + index);
            // A null item 1 marks a missing entry. Every other field of that connIndex is skipped,
            // and all arrays keep their default null/false in the slot that is not filled.
            if (JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Requirements", connIndex, 1, "value") == null) {
                CTraceUtils.trace((short) 4, ServerSettings.traceLevel, true, "{COMMON        }  ", "setting offset = -1");
                offset = -1;
            } else {
                c_connectorList[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Requirements", connIndex, 1, "value");
                connectorType[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Requirements", connIndex, 137, "value");
                databasePort[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Requirements", connIndex, 7, "value");
                databaseHost[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Requirements", connIndex, 8, "value");
                databaseType[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Requirements", connIndex, 300, "value");
                username[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Requirements", connIndex, 9, "value");
                password[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Requirements", connIndex, 10, "value");
                remoteHost[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Requirements", connIndex, 11, "value");
                productId[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Requirements", connIndex, 330, "value");
                projectId[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Requirements", connIndex, 331, "value");
                projectKeys[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Requirements", connIndex, 12, "value");
                chartHost[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Requirements", connIndex, 13, "value");
                chartPort[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Requirements", connIndex, 14, "value");
                vcsAction[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Requirements", connIndex, 328, "value");
                userFilter[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Requirements", connIndex, 329, "value");
                issueTypes[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Requirements", connIndex, 131, "value");
                appConfig[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Requirements", connIndex, 132, "content");
                issueStatus[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Requirements", connIndex, 249, "value");
                customFields[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Requirements", connIndex, 250, "value");

                // These flags decide which fields the mandatory-field check further down requires
                // for this connector. They are matched by exact, case-sensitive display name, so a
                // renamed connector label silently turns the checks off.
                hostAndProjectEnabled[index] = c_connectorList[index].equals("JIRA (XML-RPC)") || c_connectorList[index].equals("JIRA (REST)") || c_connectorList[index].equals("VersionOne") || c_connectorList[index].equals("Redmine (REST)") || c_connectorList[index].equals("GitLab (REST)");
                usernameAndPassordEnabled[index] = c_connectorList[index].equals("Generic") || c_connectorList[index].equals("JIRA (XML-RPC)") || c_connectorList[index].equals("JIRA (REST)") || c_connectorList[index].equals("VersionOne") || c_connectorList[index].equals("Redmine (REST)") || c_connectorList[index].equals("GitLab (REST)");
                // Every requirement-connector flag except the username, issue-type and app-config
                // ones mirrors hostAndProjectEnabled, so adding a connector to that list makes all
                // of those fields mandatory at once.
                passwordEnabled[index] = hostAndProjectEnabled[index];
                projectIdEnabled[index] = hostAndProjectEnabled[index];
                productIdEnabled[index] = hostAndProjectEnabled[index];
                vcsActionEnabled[index] = hostAndProjectEnabled[index];
                userFilterEnabled[index] = hostAndProjectEnabled[index];
                chartHostAndPortEnabled[index] = hostAndProjectEnabled[index];
                projectKeysEnabled[index] = hostAndProjectEnabled[index];
                issueTypesEnabled[index] = c_connectorList[index].equals("JIRA (REST)");
                appConfigEnabled[index] = c_connectorList[index].equals("JIRA (REST)");
            }
        }
        CTraceUtils.trace((short) 3, ServerSettings.traceLevel, true, "{STANDARD      }  ", "Number of requirement connector: " + ServerSettings.requirementConfigBackup.nbConnectors + " ==> " + nbConnectors);
        // Runs only when connectors were added, compared with the count loaded at startup. Each
        // stored user-preference entry gets default values for the new indices, so per-user
        // lookups on those indices find a key. A reduced count leaves the user preferences
        // untouched.
        if (nbConnectors > ServerSettings.requirementConfigBackup.nbConnectors) {
            Vector v = CConversionUtils.xmlListToIntegerVector(ServiceRegistry.getConfigService().getAll(), "id");
            for (int idx = 0; idx < v.size(); idx++) {
                int n = ((Integer) v.get(idx)).intValue();
                CTraceUtils.trace((short) 3, ServerSettings.traceLevel, true, "{STANDARD      }  ", "=================================> " + n + " <========================================");
                CUserPreferencesConfProperties tmp_UserPreferences_Prop = null;
                String tmpPref = ServiceRegistry.getConfigService().getConfigValue("" + n);
                // Entries with a null or blank stored value have no preferences file to extend and
                // are skipped.
                if (tmpPref == null) continue;
                tmpPref = tmpPref.trim();
                if (tmpPref.length() <= 0) continue;
                tmp_UserPreferences_Prop = new CUserPreferencesConfProperties("" + n, tmpPref);
                // Existing entries are adjusted against the old connector count before the new
                // indices are appended.
                adjustRequirementEntries(tmp_UserPreferences_Prop, ServerSettings.requirementConfigBackup.nbConnectors);
                int nbConn = nbConnectors;
                CTraceUtils.trace((short) 3, ServerSettings.traceLevel, true, "{STANDARD      }  ", "New number of requirement connector: " + nbConn);
                String[] propName = new String[]{"thirdparty.requirement.user_based_settings.enabled","thirdparty.requirement.database.connection.username","thirdparty.requirement.database.connection.password","thirdparty.requirement.filter.projects","thirdparty.requirement.filter.issuetypes","thirdparty.requirement.filter.status","thirdparty.requirement.filter.custom_argument","thirdparty.requirement.custom_fields",};
                for (int i = 0; i < propName.length; i++) {
                    // Only indices from the old count up to, but not including, the new count are
                    // written. Going from 2 to 4 connectors writes indices 2 and 3 for each
                    // property name.
                    for (int j = ServerSettings.requirementConfigBackup.nbConnectors; j < nbConn; j++) {
                        String nameToUse = CConfPropertiesUtils.getIndexedPropertyName(propName[i], j);
                        // The enabled flag gets "0" so per-user settings start off for a new
                        // connector. Every other property gets an empty string.
                        if (propName[i].equals("thirdparty.requirement.user_based_settings.enabled")) {
                            tmp_UserPreferences_Prop.getProperties().setProperty(nameToUse, "0");
                            continue;
                        }
                        tmp_UserPreferences_Prop.getProperties().setProperty(nameToUse, "");
                    }
                }
                // The file is saved once per user after all property names are filled, not once
                // per property.
                tmp_UserPreferences_Prop.saveProperties();
            }
            CTraceUtils.trace((short) 3, ServerSettings.traceLevel, true, "{STANDARD      }  ", "=================================> finished <========================================");
        }

        // BUGTRACKING CONNECTORS TAB
        CTraceUtils.trace((short) 3, ServerSettings.traceLevel, true, "{COMMON        }  ", "------------------------------");
        CTraceUtils.trace((short) 3, ServerSettings.traceLevel, true, "{COMMON        }  ", "BUGTRACKING CONNECTORS");
        // As for requirements, an unreadable count falls back to one bug-tracking connector.
        int nbConnectorsBT = 1;
        try {
            nbConnectorsBT = Integer.parseInt(JsonApiHelper.getSubtabAttribute(body, "Connectors", "Bug-Tracking", "nbConnectors"));
        } catch (NumberFormatException e) {
            CTraceUtils.trace((short) 1, ServerSettings.traceLevel, true, "{COMMON        }  ", "couldn't find nbConnectors");
        }
        CTraceUtils.trace((short) 3, ServerSettings.traceLevel, true, "{COMMON        }  ", "nbConnectorsBugtracking=" + nbConnectorsBT);
        String[] bt_connectorList = new String[nbConnectorsBT];
        String[] driverFile = new String[nbConnectorsBT];
        String[] className = new String[nbConnectorsBT];
        String[] platformName = new String[nbConnectorsBT];
        String[] serverNameBT = new String[nbConnectorsBT];
        String[] serverPortBT = new String[nbConnectorsBT];
        String[] additionalConnectionString = new String[nbConnectorsBT];
        String[] databaseNameBT = new String[nbConnectorsBT];
        String[] usernameBT = new String[nbConnectorsBT];
        String[] passwordBT = new String[nbConnectorsBT];
        String[] remoteHostBT = new String[nbConnectorsBT];
        String[] productIdBT = new String[nbConnectorsBT];
        String[] projectIdBT = new String[nbConnectorsBT];
        String[] vcsActionBT = new String[nbConnectorsBT];
        String[] userFilterBT = new String[nbConnectorsBT];
        String[] projectKeysBT = new String[nbConnectorsBT];
        String[] chartHostBT = new String[nbConnectorsBT];
        String[] chartPortBT = new String[nbConnectorsBT];
        String[] issueTypesBT = new String[nbConnectorsBT];
        String[] customObjectBT = new String[nbConnectorsBT];
        String[] appConfigBT = new String[nbConnectorsBT];
        String[] issueStatusBT = new String[nbConnectorsBT];
        String[] customFieldsBT = new String[nbConnectorsBT];
        String[] folderPathBT = new String[nbConnectorsBT];
        String[] settingsAuthFileBT = new String[nbConnectorsBT];
        String[] authFileBT = new String[nbConnectorsBT];
        boolean[] isDriverAndAuthEnabled = new boolean[nbConnectorsBT];
        boolean[] isClassAndAuthEnabled = new boolean[nbConnectorsBT];
        boolean[] isDatabaseAndAuthEnabled = new boolean[nbConnectorsBT];
        boolean[] isConnectionStringAndAuthEnabled = new boolean[nbConnectorsBT];
        boolean[] isAuthFileAndAuthEnabled = new boolean[nbConnectorsBT];
        boolean[] hostAndProjectEnabledBT = new boolean[nbConnectorsBT];
        boolean[] usernameAndPassordEnabledBT = new boolean[nbConnectorsBT];
        boolean[] userFilterEnabledBT = new boolean[nbConnectorsBT];
        boolean[] appConfigEnabledBT = new boolean[nbConnectorsBT];
        boolean[] chartHostAndPortEnabledBT = new boolean[nbConnectorsBT];
        boolean[] isAppConfigAndFileEnabled = new boolean[nbConnectorsBT];
        boolean[] productIdEnabledBT = new boolean[nbConnectorsBT];
        boolean[] projectKeysEnabledBT = new boolean[nbConnectorsBT];
        boolean[] issueTypesEnabledBT = new boolean[nbConnectorsBT];
        boolean[] customFieldsEnabledBT = new boolean[nbConnectorsBT];
        boolean[] isAppConfigAndFolderEnabled = new boolean[nbConnectorsBT];
        String[] projectXPathBT = new String[nbConnectorsBT];
        String[] obtenirUrlBT = new String[nbConnectorsBT];
        String[] executerUrlBT = new String[nbConnectorsBT];
        String[] criteriaBT = new String[nbConnectorsBT];
        String[] operatorBT = new String[nbConnectorsBT];

        int offsetBT = 0;
        // Same gap handling as the requirement loop: one missing entry shifts the later ones back
        // by one slot, and the extra iteration reads the last one.
        for (int connIndex = 0; connIndex < nbConnectorsBT + 1; connIndex++) {
            int index = connIndex + offsetBT;
            CTraceUtils.trace((short) 4, ServerSettings.traceLevel, true, "{COMMON        }  ", "connIndex=" + connIndex + " index= " + index);
            if (JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 1, "value") == null) {
                CTraceUtils.trace((short) 4, ServerSettings.traceLevel, true, "{COMMON        }  ", "setting offset = -1");
                offsetBT = -1;
            } else {
                bt_connectorList[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 1, "value");
                driverFile[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 2, "value");
                className[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 3, "value");
                platformName[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 4, "value");
                serverNameBT[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 5, "value");
                serverPortBT[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 6, "value");
                additionalConnectionString[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 138, "value");
                databaseNameBT[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 7, "value");
                usernameBT[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 8, "value");
                passwordBT[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 300, "value");
                remoteHostBT[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 9, "value");
                productIdBT[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 10, "value");
                projectIdBT[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 11, "value");
                vcsActionBT[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 330, "value");
                userFilterBT[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 331, "value");
                projectKeysBT[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 12, "value");
                chartHostBT[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 13, "value");
                chartPortBT[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 14, "value");
                issueTypesBT[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 328, "value");
                customObjectBT[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 329, "value");
                appConfigBT[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 242, "value");
                issueStatusBT[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 133, "value");
                customFieldsBT[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 134, "content");
                folderPathBT[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 246, "value");
                settingsAuthFileBT[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 247, "value");
                authFileBT[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 248, "value");

                // For the two SQL-based connectors, one test drives all five
                // driver/class/database/connection-string/auth-file flags. These flags require the
                // driver-file, class, platform, server and port fields in the check below, and the
                // driver-file existence test as well.
                isDriverAndAuthEnabled[index] = bt_connectorList[index].equals("Mantis (SQL)") || bt_connectorList[index].equals("Bugzilla (SQL)");
                isClassAndAuthEnabled[index] = isDriverAndAuthEnabled[index];
                isDatabaseAndAuthEnabled[index] = isDriverAndAuthEnabled[index];
                isConnectionStringAndAuthEnabled[index] = isDriverAndAuthEnabled[index];
                isAuthFileAndAuthEnabled[index] = isDriverAndAuthEnabled[index];
                // Each of these lists is matched by exact display name. A connector absent from a
                // list has the corresponding fields treated as optional.
                hostAndProjectEnabledBT[index] = bt_connectorList[index].equals("Mantis (SQL)") || bt_connectorList[index].equals("Mantis (SOAP)") || bt_connectorList[index].equals("Bugzilla (SQL)") || bt_connectorList[index].equals("Bugzilla (XML-RPC)") || bt_connectorList[index].equals("Trac") || bt_connectorList[index].equals("JIRA (XML-RPC)") || bt_connectorList[index].equals("JIRA (REST)") || bt_connectorList[index].equals("Clearquest") || bt_connectorList[index].equals("VersionOne") || bt_connectorList[index].equals("QC") || bt_connectorList[index].equals("Redmine (REST)") || bt_connectorList[index].equals("YouTrack (REST)") || bt_connectorList[index].equals("GitLab (REST)");
                usernameAndPassordEnabledBT[index] = bt_connectorList[index].equals("Generic") || bt_connectorList[index].equals("Mantis (SQL)") || bt_connectorList[index].equals("Mantis (SOAP)") || bt_connectorList[index].equals("Mantis (REST)") || bt_connectorList[index].equals("Bugzilla (SQL)") || bt_connectorList[index].equals("Bugzilla (XML-RPC)") || bt_connectorList[index].equals("Trac") || bt_connectorList[index].equals("JIRA (XML-RPC)") || bt_connectorList[index].equals("JIRA (REST)") || bt_connectorList[index].equals("Clearquest") || bt_connectorList[index].equals("VersionOne") || bt_connectorList[index].equals("QC") || bt_connectorList[index].equals("Redmine (REST)") || bt_connectorList[index].equals("YouTrack (REST)") || bt_connectorList[index].equals("GitLab (REST)");
                userFilterEnabledBT[index] = bt_connectorList[index].equals("Mantis (SQL)") || bt_connectorList[index].equals("Mantis (SOAP)") || bt_connectorList[index].equals("Mantis (REST)") || bt_connectorList[index].equals("Bugzilla (SQL)") || bt_connectorList[index].equals("Bugzilla (XML-RPC)") || bt_connectorList[index].equals("Trac") || bt_connectorList[index].equals("JIRA (XML-RPC)") || bt_connectorList[index].equals("JIRA (REST)") || bt_connectorList[index].equals("Clearquest") || bt_connectorList[index].equals("VersionOne") || bt_connectorList[index].equals("QC") || bt_connectorList[index].equals("Redmine (REST)") || bt_connectorList[index].equals("YouTrack (REST)") || bt_connectorList[index].equals("GitLab (REST)");
                appConfigEnabledBT[index] = bt_connectorList[index].equals("Mantis (SOAP)") || bt_connectorList[index].equals("Mantis (REST)") || bt_connectorList[index].equals("Bugzilla (XML-RPC)") || bt_connectorList[index].equals("Trac") || bt_connectorList[index].equals("JIRA (XML-RPC)") || bt_connectorList[index].equals("JIRA (REST)") || bt_connectorList[index].equals("Clearquest") || bt_connectorList[index].equals("VersionOne") || bt_connectorList[index].equals("QC") || bt_connectorList[index].equals("Redmine (REST)") || bt_connectorList[index].equals("YouTrack (REST)") || bt_connectorList[index].equals("GitLab (REST)");
                chartHostAndPortEnabledBT[index] = bt_connectorList[index].equals("Mantis (SOAP)") || bt_connectorList[index].equals("Mantis (REST)") || bt_connectorList[index].equals("Bugzilla (XML-RPC)") || bt_connectorList[index].equals("Trac") || bt_connectorList[index].equals("JIRA (XML-RPC)") || bt_connectorList[index].equals("JIRA (REST)") || bt_connectorList[index].equals("Clearquest") || bt_connectorList[index].equals("VersionOne") || bt_connectorList[index].equals("QC") || bt_connectorList[index].equals("Redmine (REST)") || bt_connectorList[index].equals("YouTrack (REST)") || bt_connectorList[index].equals("GitLab (REST)");
                isAppConfigAndFileEnabled[index] = bt_connectorList[index].equals("Mantis (SOAP)") || bt_connectorList[index].equals("Mantis (REST)") || bt_connectorList[index].equals("Bugzilla (XML-RPC)") || bt_connectorList[index].equals("Trac") || bt_connectorList[index].equals("JIRA (XML-RPC)") || bt_connectorList[index].equals("JIRA (REST)") || bt_connectorList[index].equals("Clearquest") || bt_connectorList[index].equals("VersionOne") || bt_connectorList[index].equals("QC") || bt_connectorList[index].equals("Redmine (REST)") || bt_connectorList[index].equals("YouTrack (REST)") || bt_connectorList[index].equals("GitLab (REST)");
                productIdEnabledBT[index] = bt_connectorList[index].equals("Mantis (SQL)") || bt_connectorList[index].equals("Mantis (SOAP)") || bt_connectorList[index].equals("Mantis (REST)") || bt_connectorList[index].equals("Bugzilla (SQL)") || bt_connectorList[index].equals("Bugzilla (XML-RPC)") || bt_connectorList[index].equals("Trac") || bt_connectorList[index].equals("JIRA (XML-RPC)") || bt_connectorList[index].equals("JIRA (REST)") || bt_connectorList[index].equals("Clearquest") || bt_connectorList[index].equals("VersionOne") || bt_connectorList[index].equals("QC") || bt_connectorList[index].equals("Redmine (REST)") || bt_connectorList[index].equals("YouTrack (REST)") || bt_connectorList[index].equals("GitLab (REST)");
                projectKeysEnabledBT[index] = bt_connectorList[index].equals("JIRA (XML-RPC)") || bt_connectorList[index].equals("JIRA (REST)") || bt_connectorList[index].equals("Clearquest") || bt_connectorList[index].equals("VersionOne") || bt_connectorList[index].equals("QC") || bt_connectorList[index].equals("Redmine (REST)") || bt_connectorList[index].equals("YouTrack (REST)") || bt_connectorList[index].equals("GitLab (REST)");
                issueTypesEnabledBT[index] = bt_connectorList[index].equals("Mantis (SOAP)") || bt_connectorList[index].equals("Mantis (REST)") || bt_connectorList[index].equals("Bugzilla (XML-RPC)") || bt_connectorList[index].equals("JIRA (XML-RPC)") || bt_connectorList[index].equals("JIRA (REST)") || bt_connectorList[index].equals("Clearquest") || bt_connectorList[index].equals("VersionOne") || bt_connectorList[index].equals("QC") || bt_connectorList[index].equals("Redmine (REST)") || bt_connectorList[index].equals("YouTrack (REST)") || bt_connectorList[index].equals("GitLab (REST)");
                customFieldsEnabledBT[index] = bt_connectorList[index].equals("JIRA (REST)");
                isAppConfigAndFolderEnabled[index] = bt_connectorList[index].equals("JIRA (REST)");
                // These five fields are read for every present entry whatever the connector type,
                // unlike the flags above.
                projectXPathBT[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 256, "value");
                obtenirUrlBT[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 257, "value");
                executerUrlBT[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 258, "value");
                criteriaBT[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 259, "value");
                operatorBT[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "Bug-Tracking", connIndex, 260, "value");
            }
        }

        // SSO CONNECTORS TAB
        CTraceUtils.trace((short) 3, ServerSettings.traceLevel, true, "{COMMON        }  ", "------------------------------");
        CTraceUtils.trace((short) 3, ServerSettings.traceLevel, true, "{COMMON        }  ", "SSO CONNECTORS");
        // SSO defaults to 0 connectors, unlike the other two tabs, so a missing count produces
        // empty arrays and an SSO file with no entries.
        int nbConnectorsSso = 0;
        try {
            nbConnectorsSso = Integer.parseInt(JsonApiHelper.getSubtabAttribute(body, "Connectors", "SSO", "nbConnectors"));
        } catch (NumberFormatException e) {
            CTraceUtils.trace((short) 1, ServerSettings.traceLevel, true, "{COMMON        }  ", "couldn't find nbConnectors");
        }
        CTraceUtils.trace((short) 3, ServerSettings.traceLevel, true, "{COMMON        }  ", "nbConnectorsSso=" + nbConnectorsSso);
        String[] ssoConnectorList = new String[nbConnectorsSso];
        String[] ssoKey = new String[nbConnectorsSso];
        String[] ssoSecret = new String[nbConnectorsSso];
        String[] ssoCallback = new String[nbConnectorsSso];
        boolean[] ssoKeyEnabled = new boolean[nbConnectorsSso];

        int offsetSso = 0;
        // Same gap handling as the other connector loops.
        for (int connIndex = 0; connIndex < nbConnectorsSso + 1; connIndex++) {
            int index = connIndex + offsetSso;
            CTraceUtils.trace((short) 4, ServerSettings.traceLevel, true, "{COMMON        }  ", "connIndex=" + connIndex + " index=" + index);
            if (JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "SSO", connIndex, 1, "value") == null) {
                CTraceUtils.trace((short) 4, ServerSettings.traceLevel, true, "{COMMON        }  ", "setting offset = -1");
                offsetSso = -1;
            } else {
                ssoConnectorList[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "SSO", connIndex, 1, "value");
                ssoKey[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "SSO", connIndex, 9, "value");
                ssoSecret[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "SSO", connIndex, 10, "value");
                ssoCallback[index] = JsonApiHelper.getSubSubTabItemValue(body, "Connectors", "SSO", connIndex, 11, "value");
                // Only the listed providers require a key. Any other name passes the check with an
                // empty key.
                ssoKeyEnabled[index] = ssoConnectorList[index].equals("CAS") || ssoConnectorList[index].equals("SAML 2.0") || ssoConnectorList[index].equals("Generic OAuth 2.0") || ssoConnectorList[index].equals("Google v2") || ssoConnectorList[index].equals("GitHub") || ssoConnectorList[index].equals("Facebook") || ssoConnectorList[index].equals("LinkedIn v2") || ssoConnectorList[index].equals("Generic OAuth 1.0") || ssoConnectorList[index].equals("Twitter") || ssoConnectorList[index].equals("Yahoo") || ssoConnectorList[index].equals("Generic OpenID Connect") || ssoConnectorList[index].equals("Apple") || ssoConnectorList[index].equals("Azure Active Directory v2") || ssoConnectorList[index].equals("Google OpenId Connect");
            }
        }
        CTraceUtils.trace((short) 3, ServerSettings.traceLevel, true, "{STANDARD      }  ", "Number of sso connector: " + ServerSettings.ssoConfigBackup.nbConnectors + " ==> " + nbConnectorsSso);

        // SERVER PREFERENCES
        CTraceUtils.trace((short) 3, ServerSettings.traceLevel, true, "{COMMON        }  ", "------------------------------");
        CTraceUtils.trace((short) 3, ServerSettings.traceLevel, true, "{COMMON        }  ", "SERVER PREFERENCES");

        // ---- Coverity ----
        String covH = tv.apply("Coverity Test Advisor", 30), covD = tv.apply("Coverity Test Advisor", 31);
        String covP = tv.apply("Coverity Test Advisor", 32), covT = tv.apply("Coverity Test Advisor", 34);

        // ---- Comet ----
        String cometS = tv.apply("Comet AI Prioritization", 319), cometE = tv.apply("Comet AI Prioritization", 320);
        String cometH = tv.apply("Comet AI Prioritization", 321);

        // ---- GUI ----
        String guiInt = tv.apply("GUI", 37), guiPopup = tv.apply("GUI", 47), guiDate = tv.apply("GUI", 58);
        String guiSearchRows = tv.apply("GUI", 36), guiSearchCols = tv.apply("GUI", 48), guiSearchCrit = tv.apply("GUI", 38);
        String guiStyle = tv.apply("GUI", 22), guiKeyword = tv.apply("GUI", 240), guiPager = tv.apply("GUI", 35);
        String guiLaunchClose = tv.apply("GUI", 146), guiLogs = tv.apply("GUI", 69), guiLegacy = tv.apply("GUI", 59);
        String guiOpt1 = tv.apply("GUI", 144), guiOpt2 = tv.apply("GUI", 167), guiOpt3 = tv.apply("GUI", 168);
        String guiOpt4 = tv.apply("GUI", 156), guiOpt5 = tv.apply("GUI", 157), guiSortSpec = tv.apply("GUI", 202);
        String guiFilterGen = tv.apply("GUI", 203), guiSortRef = tv.apply("GUI", 158), guiFilterRef = tv.apply("GUI", 159);
        String guiSortSteps = tv.apply("GUI", 160), guiFilterSteps = tv.apply("GUI", 161), guiSortCamp = tv.apply("GUI", 162);
        String guiFilterCamp = tv.apply("GUI", 163), guiFirstCust = tv.apply("GUI", 251), guiLastCust = tv.apply("GUI", 252);

        // ---- Tree Columns ----
        String tcP = tv.apply("Tree Columns", 93), tcM = tv.apply("Tree Columns", 94), tcDn = tv.apply("Tree Columns", 28);
        String tcAl = tv.apply("Tree Columns", 95), tcDp = tv.apply("Tree Columns", 96), tcEx = tv.apply("Tree Columns", 97);
        String tcPs = tv.apply("Tree Columns", 98), tcDt = tv.apply("Tree Columns", 99), tcSc = tv.apply("Tree Columns", 100);
        String tcVc = tv.apply("Tree Columns", 101), tcVrg = tv.apply("Tree Columns", 102), tcC1 = tv.apply("Tree Columns", 103);
        String tcC2 = tv.apply("Tree Columns", 104), tcCr = tv.apply("Tree Columns", 149), tcTs = tv.apply("Tree Columns", 74);
        String tcSts = tv.apply("Tree Columns", 105), tcAlRg = tv.apply("Tree Columns", 75), tcSec = tv.apply("Tree Columns", 106);
        String tcRb = tv.apply("Tree Columns", 107), tcLv = tv.apply("Tree Columns", 108), tcPr = tv.apply("Tree Columns", 109);
        String tcQuo = tv.apply("Tree Columns", 110), tcPro = tv.apply("Tree Columns", 150), tcBug = tv.apply("Tree Columns", 111);
        String tcBurn = tv.apply("Tree Columns", 112), tcDal = tv.apply("Tree Columns", 113), tcL1 = tv.apply("Tree Columns", 114);
        String tcL2 = tv.apply("Tree Columns", 115), tcPri = tv.apply("Tree Columns", 116), tcDrft = tv.apply("Tree Columns", 117);
        String tcRpr = tv.apply("Tree Columns", 118);

        // ---- Optional Metrics ----
        String omMn = tv.apply("Optional Metrics", 44), omTr = tv.apply("Optional Metrics", 45), omTs = tv.apply("Optional Metrics", 46);
        String omDu = tv.apply("Optional Metrics", 53), omAc = tv.apply("Optional Metrics", 54), omTm = tv.apply("Optional Metrics", 55);
        String omRm = tv.apply("Optional Metrics", 50), omRr = tv.apply("Optional Metrics", 51), omRs = tv.apply("Optional Metrics", 52);
        String omCp = tv.apply("Optional Metrics", 56), omCs = tv.apply("Optional Metrics", 57), omBm = tv.apply("Optional Metrics", 84);
        String omBr = tv.apply("Optional Metrics", 85), omBs = tv.apply("Optional Metrics", 86), omBb = tv.apply("Optional Metrics", 87);
        String omBd = tv.apply("Optional Metrics", 88), omSm = tv.apply("Optional Metrics", 89), omSr = tv.apply("Optional Metrics", 90);
        String omSs = tv.apply("Optional Metrics", 91), omSb = tv.apply("Optional Metrics", 92), omBry = tv.apply("Optional Metrics", 139);
        String omSd = tv.apply("Optional Metrics", 151), omPm = tv.apply("Optional Metrics", 152), omPr = tv.apply("Optional Metrics", 153);

        // Same user-preference extension as for requirement connectors, for the bug-tracking
        // property names. It only runs when the bug-tracking connector count grew.
        if (nbConnectorsBT > ServerSettings.bugTrackingConfigBackup.nbConnectors) {
            CTraceUtils.trace((short) 3, ServerSettings.traceLevel, true, "{STANDARD      }  ", "Number of bug connector: " + ServerSettings.bugTrackingConfigBackup.nbConnectors + " ==> " + nbConnectorsBT);
            Vector v = CConversionUtils.xmlListToIntegerVector(ServiceRegistry.getConfigService().getAll(), "id");
            for (int idx = 0; idx < v.size(); idx++) {
                int n = ((Integer) v.get(idx)).intValue();
                CTraceUtils.trace((short) 3, ServerSettings.traceLevel, true, "{STANDARD      }  ", "=================================> " + n + " <========================================");
                CUserPreferencesConfProperties tmp_UserPreferences_Prop = null;
                String tmpPref = ServiceRegistry.getConfigService().getConfigValue("" + n);
                if (tmpPref == null) continue;
                tmpPref = tmpPref.trim();
                if (tmpPref.length() <= 0) continue;
                tmp_UserPreferences_Prop = new CUserPreferencesConfProperties("" + n, tmpPref);
                adjustBugtrackingEntries(tmp_UserPreferences_Prop, ServerSettings.bugTrackingConfigBackup.nbConnectors);
                int nbConn = nbConnectorsBT;
                CTraceUtils.trace((short) 3, ServerSettings.traceLevel, true, "{STANDARD      }  ", "New number of bug connector: " + nbConn);
                String[] propName = new String[]{"thirdparty.bugtracking.user_based_settings.enabled","thirdparty.bugtracking.database.connection.username","thirdparty.bugtracking.database.connection.password","thirdparty.bugtracking.filter.projects","thirdparty.bugtracking.filter.issuetypes","thirdparty.bugtracking.filter.status","thirdparty.bugtracking.filter.custom_argument","thirdparty.bugtracking.custom_fields",};
                for (int i = 0; i < propName.length; i++) {
                    // For example, growing from 1 to 3 bug-tracking connectors writes indices 1
                    // and 2 for each property.
                    for (int j = ServerSettings.bugTrackingConfigBackup.nbConnectors; j < nbConn; j++) {
                        String nameToUse = CConfPropertiesUtils.getIndexedPropertyName(propName[i], j);
                        if (propName[i].equals("thirdparty.bugtracking.user_based_settings.enabled")) {
                            tmp_UserPreferences_Prop.getProperties().setProperty(nameToUse, "0");
                            continue;
                        }
                        tmp_UserPreferences_Prop.getProperties().setProperty(nameToUse, "");
                    }
                }
                tmp_UserPreferences_Prop.saveProperties();
            }
            CTraceUtils.trace((short) 3, ServerSettings.traceLevel, true, "{STANDARD      }  ", "=================================> finished <========================================");
        }

        // ---- Validation: mandatory fields ----
        if (existingJdbcDriverFile.length() == 0 || existingJdbcDriverClassName.length() == 0 || serverName.length() == 0 || existingJdbcPort.length() == 0
                || existingJdbcDatabaseName.length() == 0 || existingJdbcUserName.length() == 0 || enableMailService.length() == 0 || mailHost.length() == 0) {
            return JsonApiHelper.errorResponse("One or several mandatory inputs have been left empty. Please, check that all the mandatory input are filled");
        }

        // Slots at or beyond the shift made by a gap may still hold null strings. The length
        // checks rely on each flagged field having been filled.
        for (int i = 0; i < nbConnectors; i++) {
            if ((usernameAndPassordEnabled[i] && username[i].length() == 0) || (passwordEnabled[i] && password[i].length() == 0) || (projectIdEnabled[i] && remoteHost[i].length() == 0)) {
                return JsonApiHelper.errorResponse("One or several mandatory inputs have been left empty. Please, check that all the mandatory input are filled");
            }
        }
        // This uses the bug-tracking flags in the same way as the requirement loop, field by
        // field: a flag set means its paired field must be non-empty.
        for (int i = 0; i < nbConnectorsBT; i++) {
            if ((isDriverAndAuthEnabled[i] && driverFile[i].length() == 0) || (isClassAndAuthEnabled[i] && className[i].length() == 0) || (isDatabaseAndAuthEnabled[i] && platformName[i].length() == 0) || (isConnectionStringAndAuthEnabled[i] && serverNameBT[i].length() == 0) || (isAuthFileAndAuthEnabled[i] && serverPortBT[i].length() == 0) || (usernameAndPassordEnabledBT[i] && remoteHostBT[i].length() == 0) || (userFilterEnabledBT[i] && productIdBT[i].length() == 0) || (appConfigEnabledBT[i] && projectIdBT[i].length() == 0)) {
                return JsonApiHelper.errorResponse("One or several mandatory inputs have been left empty. Please, check that all the mandatory input are filled");
            }
        }
        for (int i = 0; i < nbConnectorsSso; i++) {
            if (ssoKeyEnabled[i] && ssoKey[i].length() == 0) {
                return JsonApiHelper.errorResponse("One or several mandatory inputs have been left empty. Please, check that all the mandatory input are filled");
            }
        }

        // ---- Validation: JDBC driver file ----
        String tomcatRoot = System.getProperty("catalina.base");
        System.out.println("Tomcat base: " + tomcatRoot);
        // The driver must resolve to a location under WEB-INF of the deployed application. That
        // keeps a relative name like "../x.jar" from pointing elsewhere.
        File webInfFolder = new File(tomcatRoot + "/webapps/zenrano/WEB-INF/");
        File tmpFile = new File(tomcatRoot + "/webapps/zenrano/WEB-INF/" + existingJdbcDriverFile);
        System.out.println("Testing existance of App JDBC driver: " + tmpFile.getAbsolutePath());
        // The driver file must both sit inside WEB-INF and exist. Otherwise nothing is written and
        // the localized missing-file error is returned.
        if (!isInsideFolder(webInfFolder, tmpFile) || !tmpFile.exists()) {
            return JsonApiHelper.errorResponse(loc.getTerm("error.content._Missing_file", tmpFile.getAbsolutePath()) + "<br/>" + loc.getTerm("error.resolution.Set_valid_jdbc_driver"));
        }
        // When actionStep is "1", expectedStep is taken as a folder path that must already exist
        // as a directory, or the request is rejected.
        if (actionStep.equalsIgnoreCase("1")) {
            tmpFile = new File(expectedStep);
            if (!tmpFile.exists() || !tmpFile.isDirectory()) {
                return JsonApiHelper.errorResponse("If the feature \"<b>session export for scripting</b>\" is enabled, a valid \"<b>session export destination folder</b>\" must be provided.<br/>The currently specified folder do not refer to an existing folder");
            }
        }
        // The value read as sessionExportFolder toggles the specification tree only when it
        // differs from the current application setting: "0" disables the tree if it is enabled,
        // "1" enables it if it is disabled. The patch runs before any configuration file is
        // written.
        if (ServerSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled() && sessionExportFolder.equalsIgnoreCase("0")) {
            CTraceUtils.trace((short) 3, ServerSettings.traceLevel, true, "{COMMON        }  ", "------------------------------");
            CTraceUtils.trace((short) 3, ServerSettings.traceLevel, true, "{COMMON        }  ", "DISABLE SPECIFICATION TREE");
            CPatch_DisableSpecificationTree p = new CPatch_DisableSpecificationTree();
            // A negative result from the patch aborts the update, and the configuration files keep
            // their previous contents.
            if (p.apply() < 0) {
                return JsonApiHelper.errorResponse("DISABLE SPECIFICATIONS TREE: AN ERROR OCCURED!");
            }
        }
        if (!ServerSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled() && sessionExportFolder.equalsIgnoreCase("1")) {
            CTraceUtils.trace((short) 3, ServerSettings.traceLevel, true, "{COMMON        }  ", "------------------------------");
            CTraceUtils.trace((short) 3, ServerSettings.traceLevel, true, "{COMMON        }  ", "ENABLE SPECIFICATION TREE");
            CPatch_EnableSpecificationTree p = new CPatch_EnableSpecificationTree();
            if (p.apply() < 0) {
                return JsonApiHelper.errorResponse("ENABLE SPECIFICATIONS TREE: AN ERROR OCCURED!");
            }
        }
        // A driver path is built for every bug-tracking connector, but only those with the SQL
        // flag set are checked for containment and existence.
        for (int i = 0; i < nbConnectorsBT; i++) {
            tmpFile = new File(tomcatRoot + "/webapps/zenrano/WEB-INF/" + driverFile[i]);
            System.out.println("Testing existance of BugTracking JDBC driver: " + tmpFile.getAbsolutePath());
            if (isDriverAndAuthEnabled[i] && (!isInsideFolder(webInfFolder, tmpFile) || !tmpFile.exists())) {
                return JsonApiHelper.errorResponse(loc.getTerm("error.content._Missing_file", tmpFile.getAbsolutePath()) + "<br/>" + loc.getTerm("error.resolution.Set_valid_jdbc_driver"));
            }
        }

        // ---- File operations ----
        CTraceUtils.trace((short) 3, ServerSettings.traceLevel, true, "{STANDARD      }  ", "We are in: " + new File(".").getAbsolutePath());
        File acmeXstudioPropFile = new File(tomcatRoot + "/webapps/zenrano/xstudio.conf");
        File acmeReqPropFile = new File(tomcatRoot + "/webapps/zenrano/requirement.conf");
        File acmeBugPropFile = new File(tomcatRoot + "/webapps/zenrano/bugtracking.conf");
        File acmeSsoPropFile = new File(tomcatRoot + "/webapps/zenrano/sso.conf");
        File acmeXstudioDirPropFile = new File(tomcatRoot + "/webapps/zenrano/xstudio/xstudio.conf");
        File acmeReqDirPropFile = new File(tomcatRoot + "/webapps/zenrano/xstudio/requirement.conf");
        File acmeBugDirPropFile = new File(tomcatRoot + "/webapps/zenrano/xstudio/bugtracking.conf");
        File acmeSsoDirPropFile = new File(tomcatRoot + "/webapps/zenrano/xstudio/sso.conf");
        // Each backup name carries the current time, so earlier backups are never overwritten.
        // Each name calls getCurrentTime separately, so the four names may differ if the clock
        // ticks between calls.
        File acmePropBackupFile0 = new File(tomcatRoot + "/webapps/zenrano/xstudio_backup_" + CCalendarUtils.getCurrentTime() + ".conf");
        File acmeReqPropBackupFile0 = new File(tomcatRoot + "/webapps/zenrano/requirement_backup_" + CCalendarUtils.getCurrentTime() + ".conf");
        File acmeBugPropBackupFile0 = new File(tomcatRoot + "/webapps/zenrano/bugtracking_backup_" + CCalendarUtils.getCurrentTime() + ".conf");
        File acmeSsoPropBackupFile0 = new File(tomcatRoot + "/webapps/zenrano/sso_backup_" + CCalendarUtils.getCurrentTime() + ".conf");
        File acmePropCopyFile = new File("/root/conf/zenrano/xstudio.conf");
        File acmeReqPropCopyFile = new File("/root/conf/zenrano/requirement.conf");
        File acmeBugPropCopyFile = new File("/root/conf/zenrano/bugtracking.conf");
        File acmeSsoPropCopyFile = new File("/root/conf/zenrano/sso.conf");
        File acmePropDirCopyFile = new File("/root/conf/zenrano/xstudio/xstudio.conf");
        File acmeReqPropDirCopyFile = new File("/root/conf/zenrano/xstudio/requirement.conf");
        File acmeBugPropDirCopyFile = new File("/root/conf/zenrano/xstudio/bugtracking.conf");
        File acmeSsoPropDirCopyFile = new File("/root/conf/zenrano/xstudio/sso.conf");

        // The arguments are positional and must follow the constructor's parameter order exactly.
        // Their order here differs from the order the fields were read in, for example the LDAP
        // port comes after ldapDomain2.
        CApplicationConfProperties acmePropFile = new CApplicationConfProperties(
                defaultProfile, existingJdbcDriverFile, existingJdbcDriverClassName, serverName, existingJdbcPort,
                existingJdbcDatabaseName, existingJdbcUserName, existingJdbcPassword, keystoreFileName, keystorePassword, jdbcTimeout, jdbcPooling, jdbcDriverFile, jdbcDriverClassname, jdbcPort, jdbcDatabaseType, jdbcProtocol, jdbcDatabaseName, jdbcUserName,
                jdbcPassword, jdbcMaxActive, jdbcMaxIdle, jdbcMaxWait,
        enableMailService, mailHost, mailPort, mailTls,
                mailUsername, mailPassword, mailBodyHeader, mailAdmin, mailSenderPrefix,
        ldapServer, ldapSecurity, ldapType, ldapPassword, ldapDomain2, ldapPort, ldapDomain, ldapUserName, ldapLimitUsers, ldapAuthorizedUsers,
                snmpHost, snmpPort,
                posDugua, negDugua, posAct, negAct, posTime, negTime,
        interfaceState, enterpriseLogo, portalActiveImage, companyLogo, heroImage, message,
        usr, prj, cpg, ts, sts, exs, lcy, fcs, ins, tcn, tcs, acn, acp,
                acf, ass, rpt, cmp, pvw, dsh, cfg, log, adm, vpn, reg, apg, drp,
        maxFileSize, globalQuota, quotaDisabled, indexConn, allowedExt, deniedExt,
        datePattern, historyLines, seleniumCmd, commentMinLen, commentMaxLen, maxAttachments, qualityObj, sessionCmd, execLines, publicDefined, mailFilterTemplate, mailFilterEntryRow, maxCacheSize, encoding,
        sessionExportEnabled, sessionExportFolder, disableSpecForExec, specInScmEnabled,
                httpProxy, httpsProxy, ftpProxy, noProxyHosts, proxyCredentials, proxyPassword, softProxy, ideaStepUse,
        actionStep, expectedStep, status, authorizedUsers,
        statusHistory, maxSearchResults, ldapSearchBase, ldapUserFilter, ldapGroupFilter, spsImplementation, sessionPoolMax, maxValuesDropdown,
        sessionQueueWait, backupEmailEnabled, backupEmail, backupEmails, regressionRerun, bugWorkflowImpl, maxRows, maxCols,
        treeColNum, treeColId, treeColParent, treeColTid, treeColPath, maxLogFiles, logFileSize, sessionCookieSettings,
        multiSessionsId, invalidateSessionId, terminateSessionId, multiSessionsRv, invalidateSessionRv, displaySessionEndMsg, defaultTerminationMsg, defaultLogoutDelay,
        displaySessionEndMsgRv, terminationRedirectPage, defaultLogoutDelayRv, allowAttachmentDelete, defaultAttachDeleteDelay, resultTypeEnabled, resultTypeFilter, userHistoryEnabled,
        userHistoryFilter, paramProfiles, masterParams, projects, librariesHeap, execSummaryEnabled, execSummaryFilter, execSummaryOrder,
        usCmdLegendOnly, gvEnabled, gvNotifyFail, gvViewPrefEnabled, gvExactMulti, sessionValuesEnabled, sessionOverride, replaceAtUpson, sessionsSdeEnabled,
        covH, covD, covP, covT,
                cometS, cometE, cometH);

        // The GUI, tree-column and optional-metric values go in through a second call because they
        // are part of the same application file.
        acmePropFile.addServerPreferences(
                guiInt, guiPopup, guiDate, guiSearchRows, guiSearchCols, guiSearchCrit, guiStyle, guiKeyword, guiPager, guiLaunchClose, guiLogs, guiLegacy, guiOpt1,
                guiOpt2, guiOpt3, guiOpt4, guiOpt5, guiSortSpec, guiFilterGen, guiSortRef, guiFilterRef, guiSortSteps, guiFilterSteps, guiSortCamp, guiFilterCamp, guiFirstCust, guiLastCust,
                tcP, tcM, tcDn, tcAl, tcDp, tcEx, tcPs, tcDt, tcSc, tcVc, tcVrg, tcC1, tcC2,
                tcCr, tcTs, tcSts, tcAlRg, tcSec, tcRb, tcLv, tcPr, tcQuo, tcPro, tcBug, tcBurn, tcDal, tcL1, tcL2, tcPri, tcDrft, tcRpr,
                omMn, omTr, omTs, omDu, omAc, omTm, omRm, omRr, omRs, omCp, omCs, omBm, omBr,
                omBs, omBb, omBd, omSm, omSr, omSs, omSb, omBry, omSd, omPm, omPr);

        // Each file is backed up before it is overwritten. The order is backup, set path, save,
        // repeated for the application, requirement, bug-tracking and SSO files.
        CFileUtils.copyFileToFile(acmeXstudioPropFile, acmePropBackupFile0, true);
        acmePropFile.setPropertiesFilePath(acmeXstudioPropFile.getAbsolutePath());
        acmePropFile.saveProperties();
        CTraceUtils.trace((short) 3, ServerSettings.traceLevel, true, "{COMMON        }  ", "generating requirement properties file...");
        CTraceUtils.trace((short) 3, ServerSettings.traceLevel, true, "{COMMON        }  ", "thirdPartyRequirementSelection=" + new Vector(Arrays.asList(c_connectorList)));
        // The arrays are passed whole, including any trailing null slots left by a gap in the sent
        // entries.
        CRequirementConfProperties acmeReqProperties = new CRequirementConfProperties(
                c_connectorList, connectorType, databasePort, databaseHost, databaseType,
        username, password, remoteHost, productId,
        projectId, projectKeys, chartHost, chartPort,
        vcsAction, userFilter, issueTypes,
        appConfig, issueStatus, customFields);
        CTraceUtils.trace((short) 3, ServerSettings.traceLevel, true, "{COMMON        }  ", "requirementProperties=" + acmeReqProperties);
        CFileUtils.copyFileToFile(acmeReqPropFile, acmeReqPropBackupFile0, true);
        acmeReqProperties.setPropertiesFilePath(acmeReqPropFile.getAbsolutePath());
        acmeReqProperties.saveProperties();
        CTraceUtils.trace((short) 3, ServerSettings.traceLevel, true, "{COMMON        }  ", "generating bug-tracking properties file...");
        CTraceUtils.trace((short) 3, ServerSettings.traceLevel, true, "{COMMON        }  ", "thirdPartyBugTrackingSelection=" + new Vector(Arrays.asList(bt_connectorList)));
        CBugTrackingConfProperties acmeBugProperties = new CBugTrackingConfProperties(
                bt_connectorList, driverFile, className, platformName, serverNameBT,
        serverPortBT, additionalConnectionString,
        databaseNameBT, usernameBT, passwordBT,
        remoteHostBT, productIdBT, projectIdBT,
        vcsActionBT, userFilterBT,
        projectKeysBT, chartHostBT, chartPortBT,
        issueTypesBT, customObjectBT, appConfigBT,
        issueStatusBT, customFieldsBT, folderPathBT,
        settingsAuthFileBT, authFileBT, projectXPathBT,
        obtenirUrlBT, executerUrlBT,
        criteriaBT, operatorBT);

        CTraceUtils.trace((short) 3, ServerSettings.traceLevel, true, "{COMMON        }  ", "bugTrackingProperties=" + acmeBugProperties);
        CFileUtils.copyFileToFile(acmeBugPropFile, acmeBugPropBackupFile0, true);
        acmeBugProperties.setPropertiesFilePath(acmeBugPropFile.getAbsolutePath());
        acmeBugProperties.saveProperties();
        CTraceUtils.trace((short) 3, ServerSettings.traceLevel, true, "{COMMON        }  ", "generating sso properties file...");
        CTraceUtils.trace((short) 3, ServerSettings.traceLevel, true, "{COMMON        }  ", "thirdPartySsoSelection=" + new Vector(Arrays.asList(ssoConnectorList)));
        CSsoConfProperties acmeSsoProperties = new CSsoConfProperties(
                ssoConnectorList, ssoKey, ssoSecret, ssoCallback);
        CTraceUtils.trace((short) 3, ServerSettings.traceLevel, true, "{COMMON        }  ", "ssoProperties=" + acmeSsoProperties);
        CFileUtils.copyFileToFile(acmeSsoPropFile, acmeSsoPropBackupFile0, true);
        acmeSsoProperties.setPropertiesFilePath(acmeSsoPropFile.getAbsolutePath());
        acmeSsoProperties.saveProperties();
        // The servlet's session, request and token maps are replaced with empty ones. This only
        // happens after all four files have been saved, so cached state built from the old
        // settings is dropped.
        ApiServlet.sessionAttributes = new HashMap<>();
        ApiServlet.requestCache = new HashMap<>();
        ApiServlet.tokenMap = new HashMap<>();
        // copy all properties files to /root/conf/zenrano
        CFileUtils.copyFileToFile(acmeXstudioPropFile, acmePropCopyFile, true);
        CFileUtils.copyFileToFile(acmeReqPropFile, acmeReqPropCopyFile, true);
        CFileUtils.copyFileToFile(acmeBugPropFile, acmeBugPropCopyFile, true);
        CFileUtils.copyFileToFile(acmeSsoPropFile, acmeSsoPropCopyFile, true);
        CFileUtils.copyFileToFile(acmeXstudioDirPropFile, acmePropDirCopyFile, true);
        CFileUtils.copyFileToFile(acmeReqDirPropFile, acmeReqPropDirCopyFile, true);
        CFileUtils.copyFileToFile(acmeBugDirPropFile, acmeBugPropDirCopyFile, true);
        CFileUtils.copyFileToFile(acmeSsoDirPropFile, acmeSsoPropDirCopyFile, true);

        // The flag is set only after every write and copy has returned, so other code never sees
        // it on a rejected request.
        ApiServlet.settingsUpdated = true;
        return JsonApiHelper.successResponse();
    }

    /**
     * The check is true only when the file's canonical path starts with the folder's canonical
     * path plus a separator. The separator stops a sibling such as "WEB-INF2" from matching
     * "WEB-INF". Canonical paths resolve ".." and links first.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String folderPath = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(folderPath);
        } catch (java.io.IOException e) {
            return false;
        }
    }
}
