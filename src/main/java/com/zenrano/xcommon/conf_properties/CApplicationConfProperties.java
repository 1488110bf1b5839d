/*
 * Holds every setting twice: as a typed variable, and as a string entry in the properties map that
 * getProperties exposes and saveProperties writes. Loading runs from properties to variables
 * through readVariablesFromProperties, whose readString, readBoolean and readInt fall back to a
 * default when a key is missing, and readInt also clears the valid flag when a number can't be
 * parsed. Each setter changes its variable and then its key through put, keeping the two in step
 * one key at a time, while updatePropertiesFromVariables rewrites every key from the variables at
 * once. Public fields that callers assign directly reach the map only through
 * updatePropertiesFromVariables, and a later readVariablesFromProperties replaces them with the
 * stored values.
 */
package com.zenrano.xcommon.conf_properties;

import com.zenrano.xcommon.CSortedProperties;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.io.File;
import java.net.URL;
import java.util.Properties;

/**
 * Settings of the application, read from and written to xstudio.conf: a plain java.util.Properties
 * file (key=value lines). Every setting has one key and one variable; booleans are written "1" or
 * "0", numbers in decimal. A key missing from the file takes its default value.
 * <p>
 * The file holds the server settings (database, SMTP, LDAP, SNMP, risk, branding, terminology,
 * attachments, behaviour, policies, coverage, integrations), the default GUI preferences
 * (addServerPreferences) and the user-level GUI state (zoom, font size, window geometry, divider
 * locations, default SUT/user/agent), which CUserPreferencesConfProperties overrides per user.
 * <p>
 * The settings screens change the variables through the setters, which also update the
 * properties, then call saveProperties() to write the file back.
 */
public class CApplicationConfProperties
{
    /**
     * Null only after a file or URL failed to load; put and updatePropertiesFromVariables create
     * an empty map on their first write, so a setter call after a failed load makes getProperties
     * non-null.
     */
    private CSortedProperties properties = null;

    /**
     * File the properties are saved to; null when they were loaded from a URL or built in memory.
     */
    private String propertiesFilePath = null;

    /**
     * Cleared when a value of the file can't be parsed.
     */
    private boolean valid = true;

    /**
     * Each initializer below equals the default that readVariablesFromProperties passes for the
     * same key, except for the rich-text heights. So a key missing from a loaded file and a file
     * that never loaded usually give the same value.
     */
    public String databaseType = "MySQL";
    public String jarPath = "";
    public String classPath = "";
    public String server = "";
    public String name = "";
    public String template = "";
    public String username = "";
    /**
     * Public fields such as server, name and username can be read and assigned directly by other
     * classes. Private ones such as this one change only through their setter, so their map entry
     * always follows the variable, apart from a null passed to a setter.
     */
    private String password = "";
    public boolean acceptAnyCertificate = false;
    private String certificate = "";
    /**
     * Parsed by readInt: "32" gives 32, a blank value gives 64 and leaves the valid flag alone,
     * and "3x2" gives 64 and makes isValid return false.
     */
    private int maxNumberConnections = 64;
    private String mysqlSortCollation = "";
    private boolean sshTunnelingEnabled = false;
    public String sshTunnelingServer = "";
    private boolean sshTunnelingUseXStudioLoginUsernamePassword = false;
    private String sshTunnelingUsername = "";
    private String sshTunnelingPassword = "";
    /**
     * The SSH ports are numbers, so the same readInt rules apply; 22 is used for a missing, blank
     * or unparseable value.
     */
    private int sshTunnelingPort = 22;
    private int sshTunnelingSourcePort = 0;
    private int sshTunnelingDestinationPort = 0;
    public String restApiBaseUrl = "";
    private String restApiDefaultUsername = "";
    private String restApiDefaultPassword = "";
    private String smtpHost = "";
    /**
     * Kept as a string, unlike the SSH ports, so a non-numeric SMTP port is stored as written and
     * never affects isValid; a blank line in the file gives "", not "25".
     */
    private String smtpPort = "25";
    private String smtpUsername = "";
    private String smtpPassword = "";
    private String smtpFrom = "";
    private String smtpSecureConnection = "None";
    private String smtpCertificate = "";
    private boolean emailNotificationPerFailedTestcaseEnabled = false;
    private boolean emailNotificationOnlyOnStatusChangeEnabled = false;
    private boolean ldapEnabled = false;
    private String ldapRoot = "";
    private String ldapUserFilter = "";
    private String ldapConnectionUsername = "";
    private String ldapConnectionPassword = "";
    private String ldapConnectionUrl = "";
    private String ldapNameAttribute = "";
    private String ldapEmailAttribute = "";
    private boolean ldapFollowReferral = false;
    private String ldapCertificate = "";
    private String snmpCommunityName = "";
    private String snmpVersion = "Version 2";
    private int riskProbabilityUsageWeight = 0;
    private int riskProbabilityComplexityWeight = 0;
    private int riskProbabilityMaturityWeight = 0;
    private int riskLimitMaximum = 0;
    private int riskLimitHigh = 0;
    private int riskLimitModerate = 0;
    private String companySplashscreen = "";
    private String companyLogo = "";
    private String companyIcon = "";
    private String companyIntroPage = "";
    private String appTitle = "";
    private String reportDocxHeader = "";
    /**
     * The six base terminology entries default to "-", while the status terminology entries below
     * default to "".
     */
    public String terminologySut = "-";
    public String terminologyRequirement = "-";
    public String terminologySpecification = "-";
    public String terminologyBug = "-";
    public String terminologyAgent = "-";
    public String terminologyComment = "-";
    public String terminologyRequirementStatusNew = "";
    public String terminologyRequirementStatusAck = "";
    public String terminologyRequirementStatusApproved = "";
    public String terminologySpecificationStatusNew = "";
    public String terminologySpecificationStatusAck = "";
    public String terminologySpecificationStatusApproved = "";
    public String terminologyTestStatusNew = "";
    public String terminologyTestStatusAck = "";
    public String terminologyTestStatusApproved = "";
    public String terminologyCampaignSessionStatusNew = "";
    public String terminologyCampaignSessionStatusAck = "";
    public String terminologyCampaignSessionStatusApproved = "";
    public String terminologyDefectStatusNew = "";
    public String terminologyDefectStatusAssigned = "";
    public String terminologyDefectStatusAck = "";
    public String terminologyDefectStatusResolved = "";
    public String terminologyDefectStatusClosed = "";
    public String terminologySprintStatusNew = "";
    public String terminologySprintStatusRunning = "";
    public String terminologySprintStatusFinished = "";
    /**
     * Storage type and the settings screen's choices are plain strings compared nowhere in this
     * class; any trimmed text read from the file is kept.
     */
    private String attachmentsStorageType = "Database";
    private String attachmentsFileSystemPath = "";
    private String attachmentsFileSystemUsername = "";
    private String attachmentsFileSystemPassword = "";
    private int attachmentsTestExecutionAttachmentMaxSize = 0;
    private int attachmentsStandardAttachmentMaxSize = 0;
    private boolean richTextVerificationEnabled = false;
    private boolean spellCheckerEnabled = false;
    private boolean testplanAutocompletionEnabled = false;
    private boolean defectSubmissionEnabled = false;
    private boolean notImplementedTestcaseNotificationEnabled = false;
    private boolean defectExternalIdEditionEnabled = false;
    /**
     * Public, and also backed by isDefaultReadyForManualRun and its setter; only the setter
     * updates the map at once.
     */
    public boolean defaultReadyForManualRun = false;
    public boolean defaultReadyForAutomatedRun = false;
    private boolean submitButtonFirst = false;
    private boolean autoSubmitEnabled = false;
    private boolean rememberLastUserInLoginScreen = false;
    private int logoutTimeout = 0;
    private String datesReferenceTimezone = "GMT";
    private String dailyProcessScheduleTime = "";
    private String servletTraceLevel = "Info";
    public boolean specificationInLifecycleEnabled = false;
    private String triggerImplementation = "";
    private String modelsAndGlossariesRepositoryUrl = "";
    private int timeoutKeepaliveApplication = 0;
    private int timeoutKeepaliveBug = 0;
    private int timeoutKeepaliveRequirement = 0;
    private int timeoutRealtimeProgressDetails = 0;
    private boolean ignoreNotExecutableInProgressAndQuality = false;
    private boolean notExecutableSignificantResultInHistory = false;
    public boolean notExecutableSignificantResultInSteps = false;
    public boolean notExecutableSignificantResultInTestcases = false;
    private boolean sessionExportForScriptingEnabled = false;
    private String sessionExportDestinationFolder = "";
    private String sessionExportScriptPath = "";
    private boolean offlineModeEnabled = false;
    public boolean checkConnectorRequirementServerSettings = false;
    public boolean checkConnectorBugTrackingServerSettings = false;
    private boolean oneLinkOnSutTriggersCoverage = false;
    private boolean oneLinkOnRequirementTriggersCoverage = false;
    private boolean oneLinkOnSpecificationTriggersCoverage = false;
    private boolean sessionRerunAuthorized = false;
    private boolean manualSessionRerunAuthorized = false;
    private boolean everySingleStepInitializedToNotExecuted = false;
    private boolean commentsMandatoryWithManualTesting = false;
    public String commentsTemplate = "";
    private boolean assistantGenerationBugsWithManualTestingEnabled = false;
    private boolean bugsMandatoryForFailedTestsWithManualTesting = false;
    /**
     * The default is a full display text; readString keeps any other value from the file, trimmed.
     */
    public String preferredLoadingMethod = "Per tab (each tab is loaded when needed)";
    private int maxNumberFailedAuthentication = 0;
    private int passwordMinimumCharacterMaxNumber = 0;
    private boolean passwordMustIncludeUppercaseCharacter = false;
    private boolean passwordMustIncludeLowercaseCharacter = false;
    private boolean passwordMustIncludeSpecialCharacter = false;
    private boolean passwordMustIncludeNumberCharacter = false;
    private int passwordNonIdentical = 0;
    private int passwordExpirationDelay = 0;
    public boolean downgradePolicyReqImpactSpecEnabled = false;
    public boolean downgradePolicyReqImpactTestEnabled = false;
    public boolean downgradePolicySpecImpactTestEnabled = false;
    public boolean downgradePolicyTestImpactTestcaseEnabled = false;
    /**
     * The downgrade and update policies each pair four impact switches with two "updated to"
     * strings and two disabling switches, each stored under its own key.
     */
    public String downgradePolicySpecStatusUpdatedTo = "Not updated";
    public String downgradePolicyTestStatusUpdatedTo = "Not updated";
    public boolean downgradePolicyTestcaseIsAuthoredDisabled = false;
    public boolean downgradePolicyTestcaseIsDevelopedDisabled = false;
    public boolean updatePolicyReqImpactSpecEnabled = false;
    public boolean updatePolicyReqImpactTestEnabled = false;
    public boolean updatePolicySpecImpactTestEnabled = false;
    public boolean updatePolicyTestImpactTestcaseEnabled = false;
    public String updatePolicySpecStatusUpdatedTo = "Not updated";
    public String updatePolicyTestStatusUpdatedTo = "Not updated";
    public boolean updatePolicyTestcaseIsAuthoredDisabled = false;
    public boolean updatePolicyTestcaseIsDevelopedDisabled = false;
    private boolean coverageRequirementStatusEnabled = false;
    private int coverageRequirementStatusNewPercent = 0;
    private int coverageRequirementStatusAckPercent = 0;
    private int coverageRequirementStatusApprovedPercent = 0;
    private boolean coverageRequirementPriorityEnabled = false;
    private int coverageRequirementPriorityLowWeight = 0;
    private int coverageRequirementPriorityNormalWeight = 0;
    private int coverageRequirementPriorityHighWeight = 0;
    private boolean coverageSpecificationStatusEnabled = false;
    private int coverageSpecificationStatusNewPercent = 0;
    private int coverageSpecificationStatusAckPercent = 0;
    private int coverageSpecificationStatusApprovedPercent = 0;
    private boolean coverageSpecificationPriorityEnabled = false;
    private int coverageSpecificationPriorityLowWeight = 0;
    private int coverageSpecificationPriorityNormalWeight = 0;
    private int coverageSpecificationPriorityHighWeight = 0;
    private boolean coverageTestStatusAndExecutabilityEnabled = false;
    private int coverageTestStatusNewPercent = 0;
    private int coverageTestStatusAckPercent = 0;
    private int coverageTestStatusApprovedPercent = 0;
    private boolean kalistickIntegrationEnabled = false;
    private String kalistickUrlStart = "";
    private String kalistickUrlStop = "";
    private String kalistickUrlAddCookie = "";
    private boolean cometIntegrationEnabled = false;
    private String cometRestApiUrl = "";
    private String cometRestApiKey = "";
    /**
     * GUI preference defaults (10 expanded nodes, 100 generated result items) are the ones
     * addServerPreferences leaves in place for a null argument on a fresh map.
     */
    private int maxNumberSelectedNodesAutoExpanded = 10;
    private int maxAgeCompletedItemsInDashboard = 0;
    private int maxResultsItemsAutoGenerated = 100;
    private String defaultTestcaseProcedureEditor = "Tree";
    private boolean richTextOnTestcaseProcedureEnabled = false;
    private boolean gridEditorAutowrapEnabled = false;
    private boolean idInTreesEnabled = false;
    public String treesPreferredSortType = "Per name";
    private boolean showRealtimeProgressDetails = false;
    private boolean automaticallyCloseRealtimeProgressDetails = false;
    private boolean expandAllButtonEnabled = false;
    private boolean horizontallyScrollableTablesEnabled = false;
    public boolean defaultSutAutomaticallySelectedInGUI = false;
    public boolean defaultUserAutomaticallySelectedInGUI = false;
    public boolean defaultAgentAutomaticallySelectedInGUI = false;
    /**
     * Starts at 0, while readVariablesFromProperties uses 80 for a missing key; the description
     * heights likewise start at 0 against 150, and the steps-to-reproduce height at 0 against 100.
     * The 0 values last only when no properties were loaded.
     */
    public int defaultRichTextHeight = 0;
    public int descriptionRichTextSutHeight = 0;
    public int introductionRichTextSutHeight = 0;
    public int conclusionRichTextSutHeight = 0;
    public int descriptionRichTextReqHeight = 0;
    public int descriptionRichTextSpecHeight = 0;
    public int descriptionRichTextTestHeight = 0;
    public int descriptionRichTextTestcaseHeight = 0;
    public int descriptionRichTextBugHeight = 0;
    public int stepToReproduceRichTextBugHeight = 0;
    private String dashboardBugToFixSorting = "Per priority then status";
    private String dashboardBugToVerifySorting = "Per priority then status";
    public boolean coverageInSutTreeEnabled = false;
    public boolean coverageNumbersInSutTreeEnabled = false;
    public boolean qualityInSutTreeEnabled = false;
    public boolean qualityNumbersInSutTreeEnabled = false;
    public boolean sutNumbersInSutTreeEnabled = false;
    public boolean coverageInRequirementTreeEnabled = false;
    public boolean coverageNumbersInRequirementTreeEnabled = false;
    public boolean requirementNumbersInRequirementTreeEnabled = false;
    public boolean coverageInSpecificationTreeEnabled = false;
    public boolean coverageNumbersInSpecificationTreeEnabled = false;
    public boolean specificationNumbersInSpecificationTreeEnabled = false;
    public boolean testNumbersInTestTreeEnabled = false;
    public boolean testcaseNumbersInTestTreeEnabled = false;
    public boolean defectNumbersInTestTreeEnabled = false;
    public boolean progressInCampaignTreeEnabled = false;
    public boolean progressNumbersInCampaignTreeEnabled = false;
    public boolean resultInCampaignTreeEnabled = false;
    public boolean resultNumbersInCampaignTreeEnabled = false;
    public boolean campaignNumbersInCampaignTreeEnabled = false;
    public boolean campaignSessionNumbersInCampaignTreeEnabled = false;
    public boolean exploratorySessionNumbersInCampaignTreeEnabled = false;
    public boolean defectNumbersInDefectTreeEnabled = false;
    public boolean testNumbersInDefectTreeEnabled = false;
    public boolean projectNumbersInProjectTreeEnabled = false;
    public boolean sprintNumbersInProjectTreeEnabled = false;
    public boolean taskNumbersInProjectTreeEnabled = false;
    public boolean userNumbersInUserTreeEnabled = false;
    public boolean assetNumbersInAssetTreeEnabled = false;
    public boolean agentNumbersInAgentTreeEnabled = false;
    public boolean attachmentNumbersInAttachmentTreeEnabled = false;
    public boolean sqlReportNumbersInSqlReportTreeEnabled = false;
    public boolean coverageOnRootNodesEnabled = false;
    public boolean coverageOnCategoryNodesEnabled = false;
    public boolean coverageOnFolderNodesEnabled = false;
    public boolean resultsTestcasesOnRootNodesEnabled = false;
    public boolean resultsTestcasesOnCategoryNodesEnabled = false;
    public boolean resultsTestcasesOnFolderNodesEnabled = false;
    public boolean resultsStepsOnRootNodesEnabled = false;
    public boolean resultsStepsOnCategoryNodesEnabled = false;
    public boolean resultsStepsOnFolderNodesEnabled = false;
    public boolean resultsComparisonsOnRootNodesEnabled = false;
    public boolean resultsComparisonsOnFolderNodesEnabled = false;
    public boolean statisticsRequirementsOnRootNodeEnabled = false;
    public boolean statisticsRequirementsOnFolderNodesEnabled = false;
    public boolean statisticsSpecificationsOnRootNodeEnabled = false;
    public boolean statisticsSpecificationsOnFolderNodesEnabled = false;
    public boolean statisticsTestsOnRootNodeEnabled = false;
    public boolean statisticsTestsOnCategoryNodesEnabled = false;
    public boolean statisticsTestsOnFolderNodesEnabled = false;
    public boolean statisticsDefectsOnRootNodeEnabled = false;
    public boolean statisticsDefectsOnFolderNodesEnabled = false;
    public boolean statisticsDefectsOnSutNodesEnabled = false;
    public boolean statisticsDefectsProgressionOnRootNodeEnabled = false;
    public boolean statisticsDefectsProgressionOnFolderNodesEnabled = false;
    public boolean statisticsDefectsProgressionOnSutNodesEnabled = false;
    /**
     * No setter in this class writes the zoom, font size, window location, dimension or divider
     * keys. After assigning these public fields, callers need updatePropertiesFromVariables before
     * saveProperties for the change to reach the file.
     */
    public int zoom = 0;
    public int fontSize = 0;
    /**
     * Private and without a setter, so its value comes only from the loaded properties, "Ask" when
     * the key is absent.
     */
    private String downloadAlreadyExistingFilesDefaultMode = "Ask";
    public int lastLocationX = 10;
    public int lastLocationY = 10;
    public int lastDimensionWidth = 1280;
    public int lastDimensionHeight = 800;
    public int lastDividerLocationSut = 300;
    public int lastDividerLocationRequirement = 300;
    public int lastDividerLocationSpecification = 300;
    public int lastDividerLocationTest = 300;
    public int lastDividerLocationCampaign = 300;
    public int lastDividerLocationDefect = 300;
    public int lastDividerLocationProject = 300;
    public int lastDividerLocationUser = 300;
    public int lastDividerLocationAgent = 300;
    public int lastDividerLocationAsset = 300;
    public int lastDividerLocationDocument = 300;
    public int lastDividerLocationSqlReport = 300;
    /**
     * -1 is the default for all three default IDs; setDefaultSutId and its two siblings also write
     * the key.
     */
    public int defaultSutId = -1;
    public int defaultUserId = -1;
    public int defaultAgentId = -1;
    /**
     * Public with no setter; like zoom, the value reaches the map only through
     * updatePropertiesFromVariables.
     */
    public String defaultForcedLauncherLauncherName = "";
    public String defaultForcedLauncherConfigurationName = "";

    /**
     * Loads the properties from a file (e.g. "xstudio.conf", relative to the working directory).
     * When the file can't be read, getProperties() returns null.
     */
    public CApplicationConfProperties(String pPropertiesFilePath)
    {
        // The path is stored even when loading fails, so saveProperties still targets this file
        // and writes whatever the setters have put into the map by then.
        propertiesFilePath = pPropertiesFilePath;
        // When this yields null, readVariablesFromProperties is skipped and every variable keeps
        // its field initializer.
        properties = CConfPropertiesUtils.loadProperties(new File(pPropertiesFilePath));
        if (properties != null)
        {
            // Only keys present in the file are in the map at this point; keys left out are not
            // added until updatePropertiesFromVariables runs.
            readVariablesFromProperties();
        }
    }

    /**
     * Loads the properties from a URL (web start / remote codebase). A file: URL can be saved back;
     * any other can't. When the URL can't be read, getProperties() returns null.
     */
    public CApplicationConfProperties(URL pPropertiesUrl)
    {
        // Resolved before loading, so the save target is set whether or not the URL's contents can
        // be read.
        propertiesFilePath = CConfPropertiesUtils.getFilePath(pPropertiesUrl);
        // A null result here has the same effect as in the file constructor: the variables keep
        // their initializers and isValid returns false.
        properties = CConfPropertiesUtils.loadProperties(pPropertiesUrl);
        if (properties != null)
        {
            readVariablesFromProperties();
        }
    }

    /**
     * Builds the settings from a copy of properties already loaded (no file attached).
     */
    public CApplicationConfProperties(Properties pProperties)
    {
        // A fresh map is filled from the argument instead of wrapping it, so later setters change
        // this copy and leave the caller's Properties alone.
        properties = new CSortedProperties();
        if (pProperties != null)
        {
            // With a null argument the map stays empty and every variable takes its default.
            properties.putAll(pProperties);
        }
        // Always runs here, unlike in the file and URL constructors, so getProperties is never
        // null afterwards and isValid depends only on number parsing. No file path is set, so
        // saveProperties only traces until setPropertiesFilePath is called.
        readVariablesFromProperties();
    }

    /**
     * Builds the server settings from the values of the settings screen, in its order (booleans
     * as "1"/"0", numbers as text). A null value leaves the default. The GUI preferences are added
     * by addServerPreferences; no file is attached until setPropertiesFilePath.
     */
    public CApplicationConfProperties(String pDatabaseType,
            String pJarPath,
            String pClassPath,
            String pServer,
            String pName,
            String pTemplate,
            String pUsername,
            String pPassword,
            String pAcceptAnyCertificate,
            String pCertificate,
            String pMaxNumberConnections,
            String pMysqlSortCollation,
            String pSshTunnelingEnabled,
            String pSshTunnelingServer,
            String pSshTunnelingUseXStudioLoginUsernamePassword,
            String pSshTunnelingUsername,
            String pSshTunnelingPassword,
            String pSshTunnelingPort,
            String pSshTunnelingSourcePort,
            String pSshTunnelingDestinationPort,
            String pRestApiBaseUrl,
            String pRestApiDefaultUsername,
            String pRestApiDefaultPassword,
            String pSmtpHost,
            String pSmtpPort,
            String pSmtpUsername,
            String pSmtpPassword,
            String pSmtpFrom,
            String pSmtpSecureConnection,
            String pSmtpCertificate,
            String pEmailNotificationPerFailedTestcaseEnabled,
            String pEmailNotificationOnlyOnStatusChangeEnabled,
            String pLdapEnabled,
            String pLdapRoot,
            String pLdapUserFilter,
            String pLdapConnectionUsername,
            String pLdapConnectionPassword,
            String pLdapConnectionUrl,
            String pLdapNameAttribute,
            String pLdapEmailAttribute,
            String pLdapFollowReferral,
            String pLdapCertificate,
            String pSnmpCommunityName,
            String pSnmpVersion,
            String pRiskProbabilityUsageWeight,
            String pRiskProbabilityComplexityWeight,
            String pRiskProbabilityMaturityWeight,
            String pRiskLimitMaximum,
            String pRiskLimitHigh,
            String pRiskLimitModerate,
            String pCompanySplashscreen,
            String pCompanyLogo,
            String pCompanyIcon,
            String pCompanyIntroPage,
            String pAppTitle,
            String pReportDocxHeader,
            String pTerminologySut,
            String pTerminologyRequirement,
            String pTerminologySpecification,
            String pTerminologyBug,
            String pTerminologyAgent,
            String pTerminologyComment,
            String pTerminologyRequirementStatusNew,
            String pTerminologyRequirementStatusAck,
            String pTerminologyRequirementStatusApproved,
            String pTerminologySpecificationStatusNew,
            String pTerminologySpecificationStatusAck,
            String pTerminologySpecificationStatusApproved,
            String pTerminologyTestStatusNew,
            String pTerminologyTestStatusAck,
            String pTerminologyTestStatusApproved,
            String pTerminologyCampaignSessionStatusNew,
            String pTerminologyCampaignSessionStatusAck,
            String pTerminologyCampaignSessionStatusApproved,
            String pTerminologyDefectStatusNew,
            String pTerminologyDefectStatusAssigned,
            String pTerminologyDefectStatusAck,
            String pTerminologyDefectStatusResolved,
            String pTerminologyDefectStatusClosed,
            String pTerminologySprintStatusNew,
            String pTerminologySprintStatusRunning,
            String pTerminologySprintStatusFinished,
            String pAttachmentsStorageType,
            String pAttachmentsFileSystemPath,
            String pAttachmentsFileSystemUsername,
            String pAttachmentsFileSystemPassword,
            String pAttachmentsTestExecutionAttachmentMaxSize,
            String pAttachmentsStandardAttachmentMaxSize,
            String pRichTextVerificationEnabled,
            String pSpellCheckerEnabled,
            String pTestplanAutocompletionEnabled,
            String pDefectSubmissionEnabled,
            String pNotImplementedTestcaseNotificationEnabled,
            String pDefectExternalIdEditionEnabled,
            String pDefaultReadyForManualRun,
            String pDefaultReadyForAutomatedRun,
            String pSubmitButtonFirst,
            String pAutoSubmitEnabled,
            String pRememberLastUserInLoginScreen,
            String pLogoutTimeout,
            String pDatesReferenceTimezone,
            String pDailyProcessScheduleTime,
            String pServletTraceLevel,
            String pSpecificationInLifecycleEnabled,
            String pTriggerImplementation,
            String pModelsAndGlossariesRepositoryUrl,
            String pTimeoutKeepaliveApplication,
            String pTimeoutKeepaliveBug,
            String pTimeoutKeepaliveRequirement,
            String pTimeoutRealtimeProgressDetails,
            String pIgnoreNotExecutableInProgressAndQuality,
            String pNotExecutableSignificantResultInHistory,
            String pNotExecutableSignificantResultInSteps,
            String pNotExecutableSignificantResultInTestcases,
            String pSessionExportForScriptingEnabled,
            String pSessionExportDestinationFolder,
            String pSessionExportScriptPath,
            String pOfflineModeEnabled,
            String pCheckConnectorRequirementServerSettings,
            String pCheckConnectorBugTrackingServerSettings,
            String pOneLinkOnSutTriggersCoverage,
            String pOneLinkOnRequirementTriggersCoverage,
            String pOneLinkOnSpecificationTriggersCoverage,
            String pSessionRerunAuthorized,
            String pManualSessionRerunAuthorized,
            String pEverySingleStepInitializedToNotExecuted,
            String pCommentsMandatoryWithManualTesting,
            String pCommentsTemplate,
            String pAssistantGenerationBugsWithManualTestingEnabled,
            String pBugsMandatoryForFailedTestsWithManualTesting,
            String pPreferredLoadingMethod,
            String pMaxNumberFailedAuthentication,
            String pPasswordMinimumCharacterMaxNumber,
            String pPasswordMustIncludeUppercaseCharacter,
            String pPasswordMustIncludeLowercaseCharacter,
            String pPasswordMustIncludeSpecialCharacter,
            String pPasswordMustIncludeNumberCharacter,
            String pPasswordNonIdentical,
            String pPasswordExpirationDelay,
            String pDowngradePolicyReqImpactSpecEnabled,
            String pDowngradePolicyReqImpactTestEnabled,
            String pDowngradePolicySpecImpactTestEnabled,
            String pDowngradePolicyTestImpactTestcaseEnabled,
            String pDowngradePolicySpecStatusUpdatedTo,
            String pDowngradePolicyTestStatusUpdatedTo,
            String pDowngradePolicyTestcaseIsAuthoredDisabled,
            String pDowngradePolicyTestcaseIsDevelopedDisabled,
            String pUpdatePolicyReqImpactSpecEnabled,
            String pUpdatePolicyReqImpactTestEnabled,
            String pUpdatePolicySpecImpactTestEnabled,
            String pUpdatePolicyTestImpactTestcaseEnabled,
            String pUpdatePolicySpecStatusUpdatedTo,
            String pUpdatePolicyTestStatusUpdatedTo,
            String pUpdatePolicyTestcaseIsAuthoredDisabled,
            String pUpdatePolicyTestcaseIsDevelopedDisabled,
            String pCoverageRequirementStatusEnabled,
            String pCoverageRequirementStatusNewPercent,
            String pCoverageRequirementStatusAckPercent,
            String pCoverageRequirementStatusApprovedPercent,
            String pCoverageRequirementPriorityEnabled,
            String pCoverageRequirementPriorityLowWeight,
            String pCoverageRequirementPriorityNormalWeight,
            String pCoverageRequirementPriorityHighWeight,
            String pCoverageSpecificationStatusEnabled,
            String pCoverageSpecificationStatusNewPercent,
            String pCoverageSpecificationStatusAckPercent,
            String pCoverageSpecificationStatusApprovedPercent,
            String pCoverageSpecificationPriorityEnabled,
            String pCoverageSpecificationPriorityLowWeight,
            String pCoverageSpecificationPriorityNormalWeight,
            String pCoverageSpecificationPriorityHighWeight,
            String pCoverageTestStatusAndExecutabilityEnabled,
            String pCoverageTestStatusNewPercent,
            String pCoverageTestStatusAckPercent,
            String pCoverageTestStatusApprovedPercent,
            String pKalistickIntegrationEnabled,
            String pKalistickUrlStart,
            String pKalistickUrlStop,
            String pKalistickUrlAddCookie,
            String pCometIntegrationEnabled,
            String pCometRestApiUrl,
            String pCometRestApiKey)
    {
        // Starts from an empty map. put drops null arguments, so before the last two calls the map
        // holds only the keys whose argument was non-null.
        properties = new CSortedProperties();
        // A null type leaves the key absent, and readVariablesFromProperties then falls back to
        // the same default as the field initializer.
        put("database.type", pDatabaseType);
        put("database.driver.jar_path", pJarPath);
        put("database.driver.class_path", pClassPath);
        put("database.server", pServer);
        put("database.name", pName);
        put("database.connection.template", pTemplate);
        put("database.username", pUsername);
        put("database.password", pPassword);
        put("database.accept_any_certificate", pAcceptAnyCertificate);
        put("database.certificate", pCertificate);
        // Stored raw: " 32 " goes in as is, readInt trims and parses it to 32, and
        // updatePropertiesFromVariables rewrites the key as "32".
        put("database.max_number_connections", pMaxNumberConnections);
        put("database.mysql.sort_collation", pMysqlSortCollation);
        // Boolean arguments arrive as text and are stored untouched; their conversion happens in
        // readBoolean through CConfPropertiesUtils.stringToBoolean.
        put("ssh.tunneling.enabled", pSshTunnelingEnabled);
        put("ssh.tunneling.server", pSshTunnelingServer);
        put("ssh.tunneling.use.login.credentials", pSshTunnelingUseXStudioLoginUsernamePassword);
        put("ssh.tunneling.username", pSshTunnelingUsername);
        put("ssh.tunneling.password", pSshTunnelingPassword);
        put("ssh.tunneling.port", pSshTunnelingPort);
        put("ssh.tunneling.source.port", pSshTunnelingSourcePort);
        put("ssh.tunneling.destination.port", pSshTunnelingDestinationPort);
        put("rest.api.base.url", pRestApiBaseUrl);
        put("rest.api.default.username", pRestApiDefaultUsername);
        put("rest.api.default.password", pRestApiDefaultPassword);
        put("smtp.host", pSmtpHost);
        put("smtp.port", pSmtpPort);
        put("smtp.username", pSmtpUsername);
        put("smtp.password", pSmtpPassword);
        put("smtp.from", pSmtpFrom);
        put("smtp.secure.connection", pSmtpSecureConnection);
        put("smtp.certificate", pSmtpCertificate);
        put("email.notification.per.failed.testcase.enabled", pEmailNotificationPerFailedTestcaseEnabled);
        put("email.notification.only.on.status.change.enabled", pEmailNotificationOnlyOnStatusChangeEnabled);
        put("ldap.enabled", pLdapEnabled);
        put("ldap.root", pLdapRoot);
        put("ldap.user.filter", pLdapUserFilter);
        put("ldap.connection.username", pLdapConnectionUsername);
        put("ldap.connection.password", pLdapConnectionPassword);
        put("ldap.connection.url", pLdapConnectionUrl);
        put("ldap.name.attribute", pLdapNameAttribute);
        put("ldap.email.attribute", pLdapEmailAttribute);
        put("ldap.follow.referral", pLdapFollowReferral);
        put("ldap.certificate", pLdapCertificate);
        put("snmp.community.name", pSnmpCommunityName);
        put("snmp.version", pSnmpVersion);
        // The six risk values are numbers: text that isn't a decimal integer becomes 0 on the
        // re-read and makes isValid return false.
        put("risk.probability.usage.weight", pRiskProbabilityUsageWeight);
        put("risk.probability.complexity.weight", pRiskProbabilityComplexityWeight);
        put("risk.probability.maturity.weight", pRiskProbabilityMaturityWeight);
        put("risk.limit.maximum", pRiskLimitMaximum);
        put("risk.limit.high", pRiskLimitHigh);
        put("risk.limit.moderate", pRiskLimitModerate);
        put("company.splashscreen", pCompanySplashscreen);
        put("company.logo", pCompanyLogo);
        put("company.icon", pCompanyIcon);
        put("company.intro.page", pCompanyIntroPage);
        put("app.title", pAppTitle);
        put("report.docx.header", pReportDocxHeader);
        // Terminology arguments left null fall back to "-" for the six base terms and to "" for
        // the status terms.
        put("terminology.sut", pTerminologySut);
        put("terminology.requirement", pTerminologyRequirement);
        put("terminology.specification", pTerminologySpecification);
        put("terminology.bug", pTerminologyBug);
        put("terminology.agent", pTerminologyAgent);
        put("terminology.comment", pTerminologyComment);
        put("terminology.requirement.status.new", pTerminologyRequirementStatusNew);
        put("terminology.requirement.status.ack", pTerminologyRequirementStatusAck);
        put("terminology.requirement.status.approved", pTerminologyRequirementStatusApproved);
        put("terminology.specification.status.new", pTerminologySpecificationStatusNew);
        put("terminology.specification.status.ack", pTerminologySpecificationStatusAck);
        put("terminology.specification.status.approved", pTerminologySpecificationStatusApproved);
        put("terminology.test.status.new", pTerminologyTestStatusNew);
        put("terminology.test.status.ack", pTerminologyTestStatusAck);
        put("terminology.test.status.approved", pTerminologyTestStatusApproved);
        put("terminology.campaign.session.status.new", pTerminologyCampaignSessionStatusNew);
        put("terminology.campaign.session.status.ack", pTerminologyCampaignSessionStatusAck);
        put("terminology.campaign.session.status.approved", pTerminologyCampaignSessionStatusApproved);
        put("terminology.defect.status.new", pTerminologyDefectStatusNew);
        put("terminology.defect.status.assigned", pTerminologyDefectStatusAssigned);
        put("terminology.defect.status.ack", pTerminologyDefectStatusAck);
        put("terminology.defect.status.resolved", pTerminologyDefectStatusResolved);
        put("terminology.defect.status.closed", pTerminologyDefectStatusClosed);
        put("terminology.sprint.status.new", pTerminologySprintStatusNew);
        put("terminology.sprint.status.running", pTerminologySprintStatusRunning);
        put("terminology.sprint.status.finished", pTerminologySprintStatusFinished);
        put("attachments.storage.type", pAttachmentsStorageType);
        put("attachments.file.system.path", pAttachmentsFileSystemPath);
        put("attachments.file.system.username", pAttachmentsFileSystemUsername);
        put("attachments.file.system.password", pAttachmentsFileSystemPassword);
        // The attachment size limits are parsed as int, so "99999999999" overflows
        // Integer.parseInt, is replaced by 0 and clears the valid flag.
        put("attachments.test.execution.attachment.max.size", pAttachmentsTestExecutionAttachmentMaxSize);
        put("attachments.standard.attachment.max.size", pAttachmentsStandardAttachmentMaxSize);
        put("rich.text.verification.enabled", pRichTextVerificationEnabled);
        put("spell.checker.enabled", pSpellCheckerEnabled);
        put("testplan.autocompletion.enabled", pTestplanAutocompletionEnabled);
        put("defect.submission.enabled", pDefectSubmissionEnabled);
        put("not.implemented.testcase.notification.enabled", pNotImplementedTestcaseNotificationEnabled);
        put("defect.external.id.edition.enabled", pDefectExternalIdEditionEnabled);
        put("default.ready.for.manual.run", pDefaultReadyForManualRun);
        put("default.ready.for.automated.run", pDefaultReadyForAutomatedRun);
        put("submit.button.first", pSubmitButtonFirst);
        put("auto.submit.enabled", pAutoSubmitEnabled);
        put("remember.last.user.in.login.screen", pRememberLastUserInLoginScreen);
        // Like every numeric argument, an empty string counts as missing here and gives the
        // default 0 without affecting isValid.
        put("logout.timeout", pLogoutTimeout);
        put("dates.reference.timezone", pDatesReferenceTimezone);
        put("daily.process.schedule.time", pDailyProcessScheduleTime);
        put("servlet.trace.level", pServletTraceLevel);
        put("specification.in.lifecycle.enabled", pSpecificationInLifecycleEnabled);
        put("trigger.implementation", pTriggerImplementation);
        put("models.and.glossaries.repository.url", pModelsAndGlossariesRepositoryUrl);
        put("timeout.keepalive.application", pTimeoutKeepaliveApplication);
        put("timeout.keepalive.bug", pTimeoutKeepaliveBug);
        put("timeout.keepalive.requirement", pTimeoutKeepaliveRequirement);
        put("timeout.realtime.progress.details", pTimeoutRealtimeProgressDetails);
        put("ignore.not.executable.in.progress.and.quality", pIgnoreNotExecutableInProgressAndQuality);
        put("not.executable.significant.result.in.history", pNotExecutableSignificantResultInHistory);
        put("not.executable.significant.result.in.steps", pNotExecutableSignificantResultInSteps);
        put("not.executable.significant.result.in.testcases", pNotExecutableSignificantResultInTestcases);
        put("session.export.for.scripting.enabled", pSessionExportForScriptingEnabled);
        put("session.export.destination.folder", pSessionExportDestinationFolder);
        put("session.export.script.path", pSessionExportScriptPath);
        put("offline.mode.enabled", pOfflineModeEnabled);
        put("check.connector.requirement.server.settings", pCheckConnectorRequirementServerSettings);
        put("check.connector.bug.tracking.server.settings", pCheckConnectorBugTrackingServerSettings);
        put("one.link.on.sut.triggers.coverage", pOneLinkOnSutTriggersCoverage);
        put("one.link.on.requirement.triggers.coverage", pOneLinkOnRequirementTriggersCoverage);
        put("one.link.on.specification.triggers.coverage", pOneLinkOnSpecificationTriggersCoverage);
        put("session.rerun.authorized", pSessionRerunAuthorized);
        put("manual.session.rerun.authorized", pManualSessionRerunAuthorized);
        put("every.single.step.initialized.to.not.executed", pEverySingleStepInitializedToNotExecuted);
        put("comments.mandatory.with.manual.testing", pCommentsMandatoryWithManualTesting);
        put("comments.template", pCommentsTemplate);
        put("assistant.generation.bugs.with.manual.testing.enabled", pAssistantGenerationBugsWithManualTestingEnabled);
        put("bugs.mandatory.for.failed.tests.with.manual.testing", pBugsMandatoryForFailedTestsWithManualTesting);
        // Strings such as the loading method are taken as given, trimmed only on the re-read; the
        // screen's text must match whatever readers of preferredLoadingMethod compare it with.
        put("preferred.loading.method", pPreferredLoadingMethod);
        put("max.number.failed.authentication", pMaxNumberFailedAuthentication);
        put("password.minimum.character.max.number", pPasswordMinimumCharacterMaxNumber);
        put("password.must.include.uppercase.character", pPasswordMustIncludeUppercaseCharacter);
        put("password.must.include.lowercase.character", pPasswordMustIncludeLowercaseCharacter);
        put("password.must.include.special.character", pPasswordMustIncludeSpecialCharacter);
        put("password.must.include.number.character", pPasswordMustIncludeNumberCharacter);
        put("password.non.identical", pPasswordNonIdentical);
        put("password.expiration.delay", pPasswordExpirationDelay);
        put("downgrade.policy.req.impact.spec.enabled", pDowngradePolicyReqImpactSpecEnabled);
        put("downgrade.policy.req.impact.test.enabled", pDowngradePolicyReqImpactTestEnabled);
        put("downgrade.policy.spec.impact.test.enabled", pDowngradePolicySpecImpactTestEnabled);
        put("downgrade.policy.test.impact.testcase.enabled", pDowngradePolicyTestImpactTestcaseEnabled);
        put("downgrade.policy.spec.status.updated.to", pDowngradePolicySpecStatusUpdatedTo);
        put("downgrade.policy.test.status.updated.to", pDowngradePolicyTestStatusUpdatedTo);
        put("downgrade.policy.testcase.is.authored.disabled", pDowngradePolicyTestcaseIsAuthoredDisabled);
        put("downgrade.policy.testcase.is.developed.disabled", pDowngradePolicyTestcaseIsDevelopedDisabled);
        put("update.policy.req.impact.spec.enabled", pUpdatePolicyReqImpactSpecEnabled);
        put("update.policy.req.impact.test.enabled", pUpdatePolicyReqImpactTestEnabled);
        put("update.policy.spec.impact.test.enabled", pUpdatePolicySpecImpactTestEnabled);
        put("update.policy.test.impact.testcase.enabled", pUpdatePolicyTestImpactTestcaseEnabled);
        put("update.policy.spec.status.updated.to", pUpdatePolicySpecStatusUpdatedTo);
        put("update.policy.test.status.updated.to", pUpdatePolicyTestStatusUpdatedTo);
        put("update.policy.testcase.is.authored.disabled", pUpdatePolicyTestcaseIsAuthoredDisabled);
        put("update.policy.testcase.is.developed.disabled", pUpdatePolicyTestcaseIsDevelopedDisabled);
        put("coverage.requirement.status.enabled", pCoverageRequirementStatusEnabled);
        put("coverage.requirement.status.new.percent", pCoverageRequirementStatusNewPercent);
        put("coverage.requirement.status.ack.percent", pCoverageRequirementStatusAckPercent);
        put("coverage.requirement.status.approved.percent", pCoverageRequirementStatusApprovedPercent);
        put("coverage.requirement.priority.enabled", pCoverageRequirementPriorityEnabled);
        put("coverage.requirement.priority.low.weight", pCoverageRequirementPriorityLowWeight);
        put("coverage.requirement.priority.normal.weight", pCoverageRequirementPriorityNormalWeight);
        put("coverage.requirement.priority.high.weight", pCoverageRequirementPriorityHighWeight);
        put("coverage.specification.status.enabled", pCoverageSpecificationStatusEnabled);
        put("coverage.specification.status.new.percent", pCoverageSpecificationStatusNewPercent);
        put("coverage.specification.status.ack.percent", pCoverageSpecificationStatusAckPercent);
        put("coverage.specification.status.approved.percent", pCoverageSpecificationStatusApprovedPercent);
        put("coverage.specification.priority.enabled", pCoverageSpecificationPriorityEnabled);
        put("coverage.specification.priority.low.weight", pCoverageSpecificationPriorityLowWeight);
        put("coverage.specification.priority.normal.weight", pCoverageSpecificationPriorityNormalWeight);
        put("coverage.specification.priority.high.weight", pCoverageSpecificationPriorityHighWeight);
        put("coverage.test.status.and.executability.enabled", pCoverageTestStatusAndExecutabilityEnabled);
        put("coverage.test.status.new.percent", pCoverageTestStatusNewPercent);
        put("coverage.test.status.ack.percent", pCoverageTestStatusAckPercent);
        put("coverage.test.status.approved.percent", pCoverageTestStatusApprovedPercent);
        put("kalistick.integration.enabled", pKalistickIntegrationEnabled);
        put("kalistick.url.start", pKalistickUrlStart);
        put("kalistick.url.stop", pKalistickUrlStop);
        put("kalistick.url.add.cookie", pKalistickUrlAddCookie);
        put("comet.integration.enabled", pCometIntegrationEnabled);
        put("comet.rest.api.url", pCometRestApiUrl);
        put("comet.rest.api.key", pCometRestApiKey);
        // Turns the raw screen strings into typed variables, filling defaults for absent keys and
        // flagging unparseable numbers.
        readVariablesFromProperties();
        // Writes every key back from the variables, so the map ends complete and normalized. For
        // example, "abc" for "smtp.port" stays "abc" because it is a string setting, while "abc"
        // for "logout.timeout" becomes "0". The GUI preference and user-state keys are added too,
        // with their defaults, since this constructor takes none of them.
        updatePropertiesFromVariables();
    }

    /**
     * Sets the default GUI preferences (general GUI settings, tree columns and metrics) from the
     * values of the settings screen, in its order. A null value leaves the current one.
     */
    public void addServerPreferences(String pMaxNumberSelectedNodesAutoExpanded,
            String pMaxAgeCompletedItemsInDashboard,
            String pMaxResultsItemsAutoGenerated,
            String pDefaultTestcaseProcedureEditor,
            String pRichTextOnTestcaseProcedureEnabled,
            String pGridEditorAutowrapEnabled,
            String pIdInTreesEnabled,
            String pTreesPreferredSortType,
            String pShowRealtimeProgressDetails,
            String pAutomaticallyCloseRealtimeProgressDetails,
            String pExpandAllButtonEnabled,
            String pHorizontallyScrollableTablesEnabled,
            String pDefaultSutAutomaticallySelectedInGUI,
            String pDefaultUserAutomaticallySelectedInGUI,
            String pDefaultAgentAutomaticallySelectedInGUI,
            String pDefaultRichTextHeight,
            String pDescriptionRichTextSutHeight,
            String pIntroductionRichTextSutHeight,
            String pConclusionRichTextSutHeight,
            String pDescriptionRichTextReqHeight,
            String pDescriptionRichTextSpecHeight,
            String pDescriptionRichTextTestHeight,
            String pDescriptionRichTextTestcaseHeight,
            String pDescriptionRichTextBugHeight,
            String pStepToReproduceRichTextBugHeight,
            String pDashboardBugToFixSorting,
            String pDashboardBugToVerifySorting,
            String pCoverageInSutTreeEnabled,
            String pCoverageNumbersInSutTreeEnabled,
            String pQualityInSutTreeEnabled,
            String pQualityNumbersInSutTreeEnabled,
            String pSutNumbersInSutTreeEnabled,
            String pCoverageInRequirementTreeEnabled,
            String pCoverageNumbersInRequirementTreeEnabled,
            String pRequirementNumbersInRequirementTreeEnabled,
            String pCoverageInSpecificationTreeEnabled,
            String pCoverageNumbersInSpecificationTreeEnabled,
            String pSpecificationNumbersInSpecificationTreeEnabled,
            String pTestNumbersInTestTreeEnabled,
            String pTestcaseNumbersInTestTreeEnabled,
            String pDefectNumbersInTestTreeEnabled,
            String pProgressInCampaignTreeEnabled,
            String pProgressNumbersInCampaignTreeEnabled,
            String pResultInCampaignTreeEnabled,
            String pResultNumbersInCampaignTreeEnabled,
            String pCampaignNumbersInCampaignTreeEnabled,
            String pCampaignSessionNumbersInCampaignTreeEnabled,
            String pExploratorySessionNumbersInCampaignTreeEnabled,
            String pDefectNumbersInDefectTreeEnabled,
            String pTestNumbersInDefectTreeEnabled,
            String pProjectNumbersInProjectTreeEnabled,
            String pSprintNumbersInProjectTreeEnabled,
            String pTaskNumbersInProjectTreeEnabled,
            String pUserNumbersInUserTreeEnabled,
            String pAssetNumbersInAssetTreeEnabled,
            String pAgentNumbersInAgentTreeEnabled,
            String pAttachmentNumbersInAttachmentTreeEnabled,
            String pSqlReportNumbersInSqlReportTreeEnabled,
            String pCoverageOnRootNodeEnabled,
            String pCoverageOnCategoryNodeEnabled,
            String pCoverageOnFolderNodeEnabled,
            String pResultsTestcasesOnRootNodeEnabled,
            String pResultsTestcasesOnCategoryNodeEnabled,
            String pResultsTestcasesOnFolderNodeEnabled,
            String pResultsStepsOnRootNodeEnabled,
            String pResultsStepsOnCategoryNodeEnabled,
            String pResultsStepsOnFolderNodeEnabled,
            String pResultsComparisonsOnRootNodeEnabled,
            String pResultsComparisonsOnFolderNodeEnabled,
            String pStatisticsRequirementsOnRootNodeEnabled,
            String pStatisticsRequirementsOnFolderNodesEnabled,
            String pStatisticsSpecificationsOnRootNodeEnabled,
            String pStatisticsSpecificationsOnFolderNodesEnabled,
            String pStatisticsTestsOnRootNodeEnabled,
            String pStatisticsTestsOnCategoryNodesEnabled,
            String pStatisticsTestsOnFolderNodesEnabled,
            String pStatisticsDefectsOnRootNodeEnabled,
            String pStatisticsDefectsOnFolderNodesEnabled,
            String pStatisticsDefectsOnSutNodesEnabled,
            String pStatisticsDefectsProgressionOnRootNodeEnabled,
            String pStatisticsDefectsProgressionOnFolderNodesEnabled,
            String pStatisticsDefectsProgressionOnSutNodesEnabled)
    {
        // put ignores a null argument, so the key keeps its current value, and the re-read below
        // keeps the current variable in step with it.
        put("max.number.selected.nodes.auto.expanded", pMaxNumberSelectedNodesAutoExpanded);
        put("max.age.completed.items.in.dashboard", pMaxAgeCompletedItemsInDashboard);
        put("max.results.items.auto.generated", pMaxResultsItemsAutoGenerated);
        put("default.testcase.procedure.editor", pDefaultTestcaseProcedureEditor);
        put("rich.text.on.testcase.procedure.enabled", pRichTextOnTestcaseProcedureEnabled);
        put("grid.editor.autowrap.enabled", pGridEditorAutowrapEnabled);
        put("id.in.trees.enabled", pIdInTreesEnabled);
        put("trees.preferred.sort.type", pTreesPreferredSortType);
        put("show.realtime.progress.details", pShowRealtimeProgressDetails);
        put("automatically.close.realtime.progress.details", pAutomaticallyCloseRealtimeProgressDetails);
        put("expand.all.button.enabled", pExpandAllButtonEnabled);
        put("horizontally.scrollable.tables.enabled", pHorizontallyScrollableTablesEnabled);
        put("default.sut.automatically.selected.in.gui", pDefaultSutAutomaticallySelectedInGUI);
        put("default.user.automatically.selected.in.gui", pDefaultUserAutomaticallySelectedInGUI);
        put("default.agent.automatically.selected.in.gui", pDefaultAgentAutomaticallySelectedInGUI);
        // The height arguments are parsed by readInt on the re-read; an absent key gives 80 for
        // the default height and 150 or 100 for the others.
        put("default.rich.text.height", pDefaultRichTextHeight);
        put("description.rich.text.sut.height", pDescriptionRichTextSutHeight);
        put("introduction.rich.text.sut.height", pIntroductionRichTextSutHeight);
        put("conclusion.rich.text.sut.height", pConclusionRichTextSutHeight);
        put("description.rich.text.req.height", pDescriptionRichTextReqHeight);
        put("description.rich.text.spec.height", pDescriptionRichTextSpecHeight);
        put("description.rich.text.test.height", pDescriptionRichTextTestHeight);
        put("description.rich.text.testcase.height", pDescriptionRichTextTestcaseHeight);
        put("description.rich.text.bug.height", pDescriptionRichTextBugHeight);
        put("step.to.reproduce.rich.text.bug.height", pStepToReproduceRichTextBugHeight);
        put("dashboard.bug.to.fix.sorting", pDashboardBugToFixSorting);
        put("dashboard.bug.to.verify.sorting", pDashboardBugToVerifySorting);
        put("coverage.in.sut.tree.enabled", pCoverageInSutTreeEnabled);
        put("coverage.numbers.in.sut.tree.enabled", pCoverageNumbersInSutTreeEnabled);
        put("quality.in.sut.tree.enabled", pQualityInSutTreeEnabled);
        put("quality.numbers.in.sut.tree.enabled", pQualityNumbersInSutTreeEnabled);
        put("sut.numbers.in.sut.tree.enabled", pSutNumbersInSutTreeEnabled);
        put("coverage.in.requirement.tree.enabled", pCoverageInRequirementTreeEnabled);
        put("coverage.numbers.in.requirement.tree.enabled", pCoverageNumbersInRequirementTreeEnabled);
        put("requirement.numbers.in.requirement.tree.enabled", pRequirementNumbersInRequirementTreeEnabled);
        put("coverage.in.specification.tree.enabled", pCoverageInSpecificationTreeEnabled);
        put("coverage.numbers.in.specification.tree.enabled", pCoverageNumbersInSpecificationTreeEnabled);
        put("specification.numbers.in.specification.tree.enabled", pSpecificationNumbersInSpecificationTreeEnabled);
        put("test.numbers.in.test.tree.enabled", pTestNumbersInTestTreeEnabled);
        put("testcase.numbers.in.test.tree.enabled", pTestcaseNumbersInTestTreeEnabled);
        put("defect.numbers.in.test.tree.enabled", pDefectNumbersInTestTreeEnabled);
        put("progress.in.campaign.tree.enabled", pProgressInCampaignTreeEnabled);
        put("progress.numbers.in.campaign.tree.enabled", pProgressNumbersInCampaignTreeEnabled);
        put("result.in.campaign.tree.enabled", pResultInCampaignTreeEnabled);
        put("result.numbers.in.campaign.tree.enabled", pResultNumbersInCampaignTreeEnabled);
        put("campaign.numbers.in.campaign.tree.enabled", pCampaignNumbersInCampaignTreeEnabled);
        put("campaign.session.numbers.in.campaign.tree.enabled", pCampaignSessionNumbersInCampaignTreeEnabled);
        put("exploratory.session.numbers.in.campaign.tree.enabled", pExploratorySessionNumbersInCampaignTreeEnabled);
        put("defect.numbers.in.defect.tree.enabled", pDefectNumbersInDefectTreeEnabled);
        put("test.numbers.in.defect.tree.enabled", pTestNumbersInDefectTreeEnabled);
        put("project.numbers.in.project.tree.enabled", pProjectNumbersInProjectTreeEnabled);
        put("sprint.numbers.in.project.tree.enabled", pSprintNumbersInProjectTreeEnabled);
        put("task.numbers.in.project.tree.enabled", pTaskNumbersInProjectTreeEnabled);
        put("user.numbers.in.user.tree.enabled", pUserNumbersInUserTreeEnabled);
        put("asset.numbers.in.asset.tree.enabled", pAssetNumbersInAssetTreeEnabled);
        put("agent.numbers.in.agent.tree.enabled", pAgentNumbersInAgentTreeEnabled);
        put("attachment.numbers.in.attachment.tree.enabled", pAttachmentNumbersInAttachmentTreeEnabled);
        put("sql.report.numbers.in.sql.report.tree.enabled", pSqlReportNumbersInSqlReportTreeEnabled);
        // Keys read "root.node" or "category.node" while the matching fields end in "Nodes";
        // readVariablesFromProperties and updatePropertiesFromVariables pair them as listed.
        put("coverage.on.root.node.enabled", pCoverageOnRootNodeEnabled);
        put("coverage.on.category.node.enabled", pCoverageOnCategoryNodeEnabled);
        put("coverage.on.folder.node.enabled", pCoverageOnFolderNodeEnabled);
        put("results.testcases.on.root.node.enabled", pResultsTestcasesOnRootNodeEnabled);
        put("results.testcases.on.category.node.enabled", pResultsTestcasesOnCategoryNodeEnabled);
        put("results.testcases.on.folder.node.enabled", pResultsTestcasesOnFolderNodeEnabled);
        put("results.steps.on.root.node.enabled", pResultsStepsOnRootNodeEnabled);
        put("results.steps.on.category.node.enabled", pResultsStepsOnCategoryNodeEnabled);
        put("results.steps.on.folder.node.enabled", pResultsStepsOnFolderNodeEnabled);
        put("results.comparisons.on.root.node.enabled", pResultsComparisonsOnRootNodeEnabled);
        put("results.comparisons.on.folder.node.enabled", pResultsComparisonsOnFolderNodeEnabled);
        put("statistics.requirements.on.root.node.enabled", pStatisticsRequirementsOnRootNodeEnabled);
        put("statistics.requirements.on.folder.nodes.enabled", pStatisticsRequirementsOnFolderNodesEnabled);
        put("statistics.specifications.on.root.node.enabled", pStatisticsSpecificationsOnRootNodeEnabled);
        put("statistics.specifications.on.folder.nodes.enabled", pStatisticsSpecificationsOnFolderNodesEnabled);
        put("statistics.tests.on.root.node.enabled", pStatisticsTestsOnRootNodeEnabled);
        put("statistics.tests.on.category.nodes.enabled", pStatisticsTestsOnCategoryNodesEnabled);
        put("statistics.tests.on.folder.nodes.enabled", pStatisticsTestsOnFolderNodesEnabled);
        put("statistics.defects.on.root.node.enabled", pStatisticsDefectsOnRootNodeEnabled);
        put("statistics.defects.on.folder.nodes.enabled", pStatisticsDefectsOnFolderNodesEnabled);
        put("statistics.defects.on.sut.nodes.enabled", pStatisticsDefectsOnSutNodesEnabled);
        put("statistics.defects.progression.on.root.node.enabled", pStatisticsDefectsProgressionOnRootNodeEnabled);
        put("statistics.defects.progression.on.folder.nodes.enabled", pStatisticsDefectsProgressionOnFolderNodesEnabled);
        put("statistics.defects.progression.on.sut.nodes.enabled", pStatisticsDefectsProgressionOnSutNodesEnabled);
        // Re-reads every variable from the map, not just the ones passed here. A public field
        // assigned directly since the last write, such as zoom or lastLocationX, is replaced by
        // the value its key holds. valid is also reset and rechecked against all numbers.
        readVariablesFromProperties();
        // Writes all keys back, so the values just put come out trimmed and, for numbers and
        // booleans, in their normalized form.
        updatePropertiesFromVariables();
    }

    /**
     * Reads every variable from the properties; a missing key gives the default value.
     */
    void readVariablesFromProperties()
    {
        // Reset first so that a re-read over corrected values clears an earlier failure; any
        // readInt below that still fails clears it again.
        valid = true;
        // readString returns an empty value as it is: only an absent key gives the default, while
        // a "database.type=" line gives "".
        databaseType = readString("database.type", "MySQL");
        jarPath = readString("database.driver.jar_path", "");
        classPath = readString("database.driver.class_path", "");
        server = readString("database.server", "");
        name = readString("database.name", "");
        template = readString("database.connection.template", "");
        username = readString("database.username", "");
        password = readString("database.password", "");
        // A present key is converted by CConfPropertiesUtils.stringToBoolean; only an absent key
        // takes the default false.
        acceptAnyCertificate = readBoolean("database.accept_any_certificate", false);
        certificate = readString("database.certificate", "");
        // A blank value gives 64 with valid unchanged, while "6x4" gives 64 and sets valid to
        // false.
        maxNumberConnections = readInt("database.max_number_connections", 64);
        mysqlSortCollation = readString("database.mysql.sort_collation", "");
        sshTunnelingEnabled = readBoolean("ssh.tunneling.enabled", false);
        sshTunnelingServer = readString("ssh.tunneling.server", "");
        // The key name differs from the field name; the setter and updatePropertiesFromVariables
        // use the same "ssh.tunneling.use.login.credentials" key.
        sshTunnelingUseXStudioLoginUsernamePassword = readBoolean("ssh.tunneling.use.login.credentials", false);
        sshTunnelingUsername = readString("ssh.tunneling.username", "");
        sshTunnelingPassword = readString("ssh.tunneling.password", "");
        sshTunnelingPort = readInt("ssh.tunneling.port", 22);
        sshTunnelingSourcePort = readInt("ssh.tunneling.source.port", 0);
        sshTunnelingDestinationPort = readInt("ssh.tunneling.destination.port", 0);
        restApiBaseUrl = readString("rest.api.base.url", "");
        restApiDefaultUsername = readString("rest.api.default.username", "");
        restApiDefaultPassword = readString("rest.api.default.password", "");
        smtpHost = readString("smtp.host", "");
        // Read as a string, so a blank value yields "" rather than "25".
        smtpPort = readString("smtp.port", "25");
        smtpUsername = readString("smtp.username", "");
        smtpPassword = readString("smtp.password", "");
        smtpFrom = readString("smtp.from", "");
        smtpSecureConnection = readString("smtp.secure.connection", "None");
        smtpCertificate = readString("smtp.certificate", "");
        emailNotificationPerFailedTestcaseEnabled = readBoolean("email.notification.per.failed.testcase.enabled", false);
        emailNotificationOnlyOnStatusChangeEnabled = readBoolean("email.notification.only.on.status.change.enabled", false);
        ldapEnabled = readBoolean("ldap.enabled", false);
        ldapRoot = readString("ldap.root", "");
        ldapUserFilter = readString("ldap.user.filter", "");
        ldapConnectionUsername = readString("ldap.connection.username", "");
        ldapConnectionPassword = readString("ldap.connection.password", "");
        ldapConnectionUrl = readString("ldap.connection.url", "");
        ldapNameAttribute = readString("ldap.name.attribute", "");
        ldapEmailAttribute = readString("ldap.email.attribute", "");
        ldapFollowReferral = readBoolean("ldap.follow.referral", false);
        ldapCertificate = readString("ldap.certificate", "");
        snmpCommunityName = readString("snmp.community.name", "");
        snmpVersion = readString("snmp.version", "Version 2");
        riskProbabilityUsageWeight = readInt("risk.probability.usage.weight", 0);
        riskProbabilityComplexityWeight = readInt("risk.probability.complexity.weight", 0);
        riskProbabilityMaturityWeight = readInt("risk.probability.maturity.weight", 0);
        riskLimitMaximum = readInt("risk.limit.maximum", 0);
        riskLimitHigh = readInt("risk.limit.high", 0);
        riskLimitModerate = readInt("risk.limit.moderate", 0);
        companySplashscreen = readString("company.splashscreen", "");
        companyLogo = readString("company.logo", "");
        companyIcon = readString("company.icon", "");
        companyIntroPage = readString("company.intro.page", "");
        appTitle = readString("app.title", "");
        reportDocxHeader = readString("report.docx.header", "");
        // The base terminology entries fall back to "-" and the status entries from here on to "".
        terminologySut = readString("terminology.sut", "-");
        terminologyRequirement = readString("terminology.requirement", "-");
        terminologySpecification = readString("terminology.specification", "-");
        terminologyBug = readString("terminology.bug", "-");
        terminologyAgent = readString("terminology.agent", "-");
        terminologyComment = readString("terminology.comment", "-");
        terminologyRequirementStatusNew = readString("terminology.requirement.status.new", "");
        terminologyRequirementStatusAck = readString("terminology.requirement.status.ack", "");
        terminologyRequirementStatusApproved = readString("terminology.requirement.status.approved", "");
        terminologySpecificationStatusNew = readString("terminology.specification.status.new", "");
        terminologySpecificationStatusAck = readString("terminology.specification.status.ack", "");
        terminologySpecificationStatusApproved = readString("terminology.specification.status.approved", "");
        terminologyTestStatusNew = readString("terminology.test.status.new", "");
        terminologyTestStatusAck = readString("terminology.test.status.ack", "");
        terminologyTestStatusApproved = readString("terminology.test.status.approved", "");
        terminologyCampaignSessionStatusNew = readString("terminology.campaign.session.status.new", "");
        terminologyCampaignSessionStatusAck = readString("terminology.campaign.session.status.ack", "");
        terminologyCampaignSessionStatusApproved = readString("terminology.campaign.session.status.approved", "");
        terminologyDefectStatusNew = readString("terminology.defect.status.new", "");
        terminologyDefectStatusAssigned = readString("terminology.defect.status.assigned", "");
        terminologyDefectStatusAck = readString("terminology.defect.status.ack", "");
        terminologyDefectStatusResolved = readString("terminology.defect.status.resolved", "");
        terminologyDefectStatusClosed = readString("terminology.defect.status.closed", "");
        terminologySprintStatusNew = readString("terminology.sprint.status.new", "");
        terminologySprintStatusRunning = readString("terminology.sprint.status.running", "");
        terminologySprintStatusFinished = readString("terminology.sprint.status.finished", "");
        attachmentsStorageType = readString("attachments.storage.type", "Database");
        attachmentsFileSystemPath = readString("attachments.file.system.path", "");
        attachmentsFileSystemUsername = readString("attachments.file.system.username", "");
        attachmentsFileSystemPassword = readString("attachments.file.system.password", "");
        attachmentsTestExecutionAttachmentMaxSize = readInt("attachments.test.execution.attachment.max.size", 0);
        attachmentsStandardAttachmentMaxSize = readInt("attachments.standard.attachment.max.size", 0);
        richTextVerificationEnabled = readBoolean("rich.text.verification.enabled", false);
        spellCheckerEnabled = readBoolean("spell.checker.enabled", false);
        testplanAutocompletionEnabled = readBoolean("testplan.autocompletion.enabled", false);
        defectSubmissionEnabled = readBoolean("defect.submission.enabled", false);
        notImplementedTestcaseNotificationEnabled = readBoolean("not.implemented.testcase.notification.enabled", false);
        defectExternalIdEditionEnabled = readBoolean("defect.external.id.edition.enabled", false);
        defaultReadyForManualRun = readBoolean("default.ready.for.manual.run", false);
        defaultReadyForAutomatedRun = readBoolean("default.ready.for.automated.run", false);
        submitButtonFirst = readBoolean("submit.button.first", false);
        autoSubmitEnabled = readBoolean("auto.submit.enabled", false);
        rememberLastUserInLoginScreen = readBoolean("remember.last.user.in.login.screen", false);
        logoutTimeout = readInt("logout.timeout", 0);
        datesReferenceTimezone = readString("dates.reference.timezone", "GMT");
        dailyProcessScheduleTime = readString("daily.process.schedule.time", "");
        servletTraceLevel = readString("servlet.trace.level", "Info");
        specificationInLifecycleEnabled = readBoolean("specification.in.lifecycle.enabled", false);
        triggerImplementation = readString("trigger.implementation", "");
        modelsAndGlossariesRepositoryUrl = readString("models.and.glossaries.repository.url", "");
        timeoutKeepaliveApplication = readInt("timeout.keepalive.application", 0);
        timeoutKeepaliveBug = readInt("timeout.keepalive.bug", 0);
        timeoutKeepaliveRequirement = readInt("timeout.keepalive.requirement", 0);
        timeoutRealtimeProgressDetails = readInt("timeout.realtime.progress.details", 0);
        ignoreNotExecutableInProgressAndQuality = readBoolean("ignore.not.executable.in.progress.and.quality", false);
        notExecutableSignificantResultInHistory = readBoolean("not.executable.significant.result.in.history", false);
        // This field and the next are public; readers that use them directly see the value as of
        // the last read or assignment.
        notExecutableSignificantResultInSteps = readBoolean("not.executable.significant.result.in.steps", false);
        notExecutableSignificantResultInTestcases = readBoolean("not.executable.significant.result.in.testcases", false);
        // The three session export values are returned by getters named
        // isBatchFailedTestXmlExportEnabled, getBatchFailedTestXmlExportDestinationFolder and
        // getBatchFailedTestXmlExportScriptPath.
        sessionExportForScriptingEnabled = readBoolean("session.export.for.scripting.enabled", false);
        sessionExportDestinationFolder = readString("session.export.destination.folder", "");
        sessionExportScriptPath = readString("session.export.script.path", "");
        offlineModeEnabled = readBoolean("offline.mode.enabled", false);
        checkConnectorRequirementServerSettings = readBoolean("check.connector.requirement.server.settings", false);
        checkConnectorBugTrackingServerSettings = readBoolean("check.connector.bug.tracking.server.settings", false);
        oneLinkOnSutTriggersCoverage = readBoolean("one.link.on.sut.triggers.coverage", false);
        oneLinkOnRequirementTriggersCoverage = readBoolean("one.link.on.requirement.triggers.coverage", false);
        oneLinkOnSpecificationTriggersCoverage = readBoolean("one.link.on.specification.triggers.coverage", false);
        sessionRerunAuthorized = readBoolean("session.rerun.authorized", false);
        manualSessionRerunAuthorized = readBoolean("manual.session.rerun.authorized", false);
        everySingleStepInitializedToNotExecuted = readBoolean("every.single.step.initialized.to.not.executed", false);
        commentsMandatoryWithManualTesting = readBoolean("comments.mandatory.with.manual.testing", false);
        commentsTemplate = readString("comments.template", "");
        assistantGenerationBugsWithManualTestingEnabled = readBoolean("assistant.generation.bugs.with.manual.testing.enabled", false);
        bugsMandatoryForFailedTestsWithManualTesting = readBoolean("bugs.mandatory.for.failed.tests.with.manual.testing", false);
        preferredLoadingMethod = readString("preferred.loading.method", "Per tab (each tab is loaded when needed)");
        maxNumberFailedAuthentication = readInt("max.number.failed.authentication", 0);
        // Stored under "password.minimum.character.max.number" and returned by
        // getPasswordMinimumCharacterNumber.
        passwordMinimumCharacterMaxNumber = readInt("password.minimum.character.max.number", 0);
        passwordMustIncludeUppercaseCharacter = readBoolean("password.must.include.uppercase.character", false);
        passwordMustIncludeLowercaseCharacter = readBoolean("password.must.include.lowercase.character", false);
        passwordMustIncludeSpecialCharacter = readBoolean("password.must.include.special.character", false);
        passwordMustIncludeNumberCharacter = readBoolean("password.must.include.number.character", false);
        passwordNonIdentical = readInt("password.non.identical", 0);
        passwordExpirationDelay = readInt("password.expiration.delay", 0);
        downgradePolicyReqImpactSpecEnabled = readBoolean("downgrade.policy.req.impact.spec.enabled", false);
        downgradePolicyReqImpactTestEnabled = readBoolean("downgrade.policy.req.impact.test.enabled", false);
        downgradePolicySpecImpactTestEnabled = readBoolean("downgrade.policy.spec.impact.test.enabled", false);
        downgradePolicyTestImpactTestcaseEnabled = readBoolean("downgrade.policy.test.impact.testcase.enabled", false);
        downgradePolicySpecStatusUpdatedTo = readString("downgrade.policy.spec.status.updated.to", "Not updated");
        downgradePolicyTestStatusUpdatedTo = readString("downgrade.policy.test.status.updated.to", "Not updated");
        downgradePolicyTestcaseIsAuthoredDisabled = readBoolean("downgrade.policy.testcase.is.authored.disabled", false);
        downgradePolicyTestcaseIsDevelopedDisabled = readBoolean("downgrade.policy.testcase.is.developed.disabled", false);
        updatePolicyReqImpactSpecEnabled = readBoolean("update.policy.req.impact.spec.enabled", false);
        updatePolicyReqImpactTestEnabled = readBoolean("update.policy.req.impact.test.enabled", false);
        updatePolicySpecImpactTestEnabled = readBoolean("update.policy.spec.impact.test.enabled", false);
        updatePolicyTestImpactTestcaseEnabled = readBoolean("update.policy.test.impact.testcase.enabled", false);
        updatePolicySpecStatusUpdatedTo = readString("update.policy.spec.status.updated.to", "Not updated");
        updatePolicyTestStatusUpdatedTo = readString("update.policy.test.status.updated.to", "Not updated");
        updatePolicyTestcaseIsAuthoredDisabled = readBoolean("update.policy.testcase.is.authored.disabled", false);
        updatePolicyTestcaseIsDevelopedDisabled = readBoolean("update.policy.testcase.is.developed.disabled", false);
        coverageRequirementStatusEnabled = readBoolean("coverage.requirement.status.enabled", false);
        coverageRequirementStatusNewPercent = readInt("coverage.requirement.status.new.percent", 0);
        coverageRequirementStatusAckPercent = readInt("coverage.requirement.status.ack.percent", 0);
        coverageRequirementStatusApprovedPercent = readInt("coverage.requirement.status.approved.percent", 0);
        coverageRequirementPriorityEnabled = readBoolean("coverage.requirement.priority.enabled", false);
        coverageRequirementPriorityLowWeight = readInt("coverage.requirement.priority.low.weight", 0);
        coverageRequirementPriorityNormalWeight = readInt("coverage.requirement.priority.normal.weight", 0);
        coverageRequirementPriorityHighWeight = readInt("coverage.requirement.priority.high.weight", 0);
        coverageSpecificationStatusEnabled = readBoolean("coverage.specification.status.enabled", false);
        coverageSpecificationStatusNewPercent = readInt("coverage.specification.status.new.percent", 0);
        coverageSpecificationStatusAckPercent = readInt("coverage.specification.status.ack.percent", 0);
        coverageSpecificationStatusApprovedPercent = readInt("coverage.specification.status.approved.percent", 0);
        coverageSpecificationPriorityEnabled = readBoolean("coverage.specification.priority.enabled", false);
        coverageSpecificationPriorityLowWeight = readInt("coverage.specification.priority.low.weight", 0);
        coverageSpecificationPriorityNormalWeight = readInt("coverage.specification.priority.normal.weight", 0);
        coverageSpecificationPriorityHighWeight = readInt("coverage.specification.priority.high.weight", 0);
        coverageTestStatusAndExecutabilityEnabled = readBoolean("coverage.test.status.and.executability.enabled", false);
        coverageTestStatusNewPercent = readInt("coverage.test.status.new.percent", 0);
        coverageTestStatusAckPercent = readInt("coverage.test.status.ack.percent", 0);
        coverageTestStatusApprovedPercent = readInt("coverage.test.status.approved.percent", 0);
        kalistickIntegrationEnabled = readBoolean("kalistick.integration.enabled", false);
        kalistickUrlStart = readString("kalistick.url.start", "");
        kalistickUrlStop = readString("kalistick.url.stop", "");
        kalistickUrlAddCookie = readString("kalistick.url.add.cookie", "");
        cometIntegrationEnabled = readBoolean("comet.integration.enabled", false);
        cometRestApiUrl = readString("comet.rest.api.url", "");
        cometRestApiKey = readString("comet.rest.api.key", "");
        // From here on are the GUI preferences that addServerPreferences sets; their defaults (10,
        // 100, "Tree") match the field initializers.
        maxNumberSelectedNodesAutoExpanded = readInt("max.number.selected.nodes.auto.expanded", 10);
        maxAgeCompletedItemsInDashboard = readInt("max.age.completed.items.in.dashboard", 0);
        maxResultsItemsAutoGenerated = readInt("max.results.items.auto.generated", 100);
        defaultTestcaseProcedureEditor = readString("default.testcase.procedure.editor", "Tree");
        richTextOnTestcaseProcedureEnabled = readBoolean("rich.text.on.testcase.procedure.enabled", false);
        gridEditorAutowrapEnabled = readBoolean("grid.editor.autowrap.enabled", false);
        idInTreesEnabled = readBoolean("id.in.trees.enabled", false);
        treesPreferredSortType = readString("trees.preferred.sort.type", "Per name");
        showRealtimeProgressDetails = readBoolean("show.realtime.progress.details", false);
        automaticallyCloseRealtimeProgressDetails = readBoolean("automatically.close.realtime.progress.details", false);
        expandAllButtonEnabled = readBoolean("expand.all.button.enabled", false);
        horizontallyScrollableTablesEnabled = readBoolean("horizontally.scrollable.tables.enabled", false);
        defaultSutAutomaticallySelectedInGUI = readBoolean("default.sut.automatically.selected.in.gui", false);
        defaultUserAutomaticallySelectedInGUI = readBoolean("default.user.automatically.selected.in.gui", false);
        defaultAgentAutomaticallySelectedInGUI = readBoolean("default.agent.automatically.selected.in.gui", false);
        // These height defaults (80, 150, 100) apply only when the map was loaded or built; they
        // differ from the 0 field initializers.
        defaultRichTextHeight = readInt("default.rich.text.height", 80);
        descriptionRichTextSutHeight = readInt("description.rich.text.sut.height", 150);
        introductionRichTextSutHeight = readInt("introduction.rich.text.sut.height", 150);
        conclusionRichTextSutHeight = readInt("conclusion.rich.text.sut.height", 150);
        descriptionRichTextReqHeight = readInt("description.rich.text.req.height", 150);
        descriptionRichTextSpecHeight = readInt("description.rich.text.spec.height", 150);
        descriptionRichTextTestHeight = readInt("description.rich.text.test.height", 150);
        descriptionRichTextTestcaseHeight = readInt("description.rich.text.testcase.height", 150);
        descriptionRichTextBugHeight = readInt("description.rich.text.bug.height", 150);
        stepToReproduceRichTextBugHeight = readInt("step.to.reproduce.rich.text.bug.height", 100);
        dashboardBugToFixSorting = readString("dashboard.bug.to.fix.sorting", "Per priority then status");
        dashboardBugToVerifySorting = readString("dashboard.bug.to.verify.sorting", "Per priority then status");
        coverageInSutTreeEnabled = readBoolean("coverage.in.sut.tree.enabled", false);
        coverageNumbersInSutTreeEnabled = readBoolean("coverage.numbers.in.sut.tree.enabled", false);
        qualityInSutTreeEnabled = readBoolean("quality.in.sut.tree.enabled", false);
        qualityNumbersInSutTreeEnabled = readBoolean("quality.numbers.in.sut.tree.enabled", false);
        sutNumbersInSutTreeEnabled = readBoolean("sut.numbers.in.sut.tree.enabled", false);
        coverageInRequirementTreeEnabled = readBoolean("coverage.in.requirement.tree.enabled", false);
        coverageNumbersInRequirementTreeEnabled = readBoolean("coverage.numbers.in.requirement.tree.enabled", false);
        requirementNumbersInRequirementTreeEnabled = readBoolean("requirement.numbers.in.requirement.tree.enabled", false);
        coverageInSpecificationTreeEnabled = readBoolean("coverage.in.specification.tree.enabled", false);
        coverageNumbersInSpecificationTreeEnabled = readBoolean("coverage.numbers.in.specification.tree.enabled", false);
        specificationNumbersInSpecificationTreeEnabled = readBoolean("specification.numbers.in.specification.tree.enabled", false);
        testNumbersInTestTreeEnabled = readBoolean("test.numbers.in.test.tree.enabled", false);
        testcaseNumbersInTestTreeEnabled = readBoolean("testcase.numbers.in.test.tree.enabled", false);
        defectNumbersInTestTreeEnabled = readBoolean("defect.numbers.in.test.tree.enabled", false);
        progressInCampaignTreeEnabled = readBoolean("progress.in.campaign.tree.enabled", false);
        progressNumbersInCampaignTreeEnabled = readBoolean("progress.numbers.in.campaign.tree.enabled", false);
        resultInCampaignTreeEnabled = readBoolean("result.in.campaign.tree.enabled", false);
        resultNumbersInCampaignTreeEnabled = readBoolean("result.numbers.in.campaign.tree.enabled", false);
        campaignNumbersInCampaignTreeEnabled = readBoolean("campaign.numbers.in.campaign.tree.enabled", false);
        campaignSessionNumbersInCampaignTreeEnabled = readBoolean("campaign.session.numbers.in.campaign.tree.enabled", false);
        exploratorySessionNumbersInCampaignTreeEnabled = readBoolean("exploratory.session.numbers.in.campaign.tree.enabled", false);
        defectNumbersInDefectTreeEnabled = readBoolean("defect.numbers.in.defect.tree.enabled", false);
        testNumbersInDefectTreeEnabled = readBoolean("test.numbers.in.defect.tree.enabled", false);
        projectNumbersInProjectTreeEnabled = readBoolean("project.numbers.in.project.tree.enabled", false);
        sprintNumbersInProjectTreeEnabled = readBoolean("sprint.numbers.in.project.tree.enabled", false);
        taskNumbersInProjectTreeEnabled = readBoolean("task.numbers.in.project.tree.enabled", false);
        userNumbersInUserTreeEnabled = readBoolean("user.numbers.in.user.tree.enabled", false);
        assetNumbersInAssetTreeEnabled = readBoolean("asset.numbers.in.asset.tree.enabled", false);
        agentNumbersInAgentTreeEnabled = readBoolean("agent.numbers.in.agent.tree.enabled", false);
        attachmentNumbersInAttachmentTreeEnabled = readBoolean("attachment.numbers.in.attachment.tree.enabled", false);
        sqlReportNumbersInSqlReportTreeEnabled = readBoolean("sql.report.numbers.in.sql.report.tree.enabled", false);
        // Fields named "...RootNodesEnabled" and "...CategoryNodesEnabled" read singular "node"
        // keys; the key string is what the file must hold.
        coverageOnRootNodesEnabled = readBoolean("coverage.on.root.node.enabled", false);
        coverageOnCategoryNodesEnabled = readBoolean("coverage.on.category.node.enabled", false);
        coverageOnFolderNodesEnabled = readBoolean("coverage.on.folder.node.enabled", false);
        resultsTestcasesOnRootNodesEnabled = readBoolean("results.testcases.on.root.node.enabled", false);
        resultsTestcasesOnCategoryNodesEnabled = readBoolean("results.testcases.on.category.node.enabled", false);
        resultsTestcasesOnFolderNodesEnabled = readBoolean("results.testcases.on.folder.node.enabled", false);
        resultsStepsOnRootNodesEnabled = readBoolean("results.steps.on.root.node.enabled", false);
        resultsStepsOnCategoryNodesEnabled = readBoolean("results.steps.on.category.node.enabled", false);
        resultsStepsOnFolderNodesEnabled = readBoolean("results.steps.on.folder.node.enabled", false);
        resultsComparisonsOnRootNodesEnabled = readBoolean("results.comparisons.on.root.node.enabled", false);
        resultsComparisonsOnFolderNodesEnabled = readBoolean("results.comparisons.on.folder.node.enabled", false);
        statisticsRequirementsOnRootNodeEnabled = readBoolean("statistics.requirements.on.root.node.enabled", false);
        statisticsRequirementsOnFolderNodesEnabled = readBoolean("statistics.requirements.on.folder.nodes.enabled", false);
        statisticsSpecificationsOnRootNodeEnabled = readBoolean("statistics.specifications.on.root.node.enabled", false);
        statisticsSpecificationsOnFolderNodesEnabled = readBoolean("statistics.specifications.on.folder.nodes.enabled", false);
        statisticsTestsOnRootNodeEnabled = readBoolean("statistics.tests.on.root.node.enabled", false);
        statisticsTestsOnCategoryNodesEnabled = readBoolean("statistics.tests.on.category.nodes.enabled", false);
        statisticsTestsOnFolderNodesEnabled = readBoolean("statistics.tests.on.folder.nodes.enabled", false);
        statisticsDefectsOnRootNodeEnabled = readBoolean("statistics.defects.on.root.node.enabled", false);
        statisticsDefectsOnFolderNodesEnabled = readBoolean("statistics.defects.on.folder.nodes.enabled", false);
        statisticsDefectsOnSutNodesEnabled = readBoolean("statistics.defects.on.sut.nodes.enabled", false);
        statisticsDefectsProgressionOnRootNodeEnabled = readBoolean("statistics.defects.progression.on.root.node.enabled", false);
        statisticsDefectsProgressionOnFolderNodesEnabled = readBoolean("statistics.defects.progression.on.folder.nodes.enabled", false);
        statisticsDefectsProgressionOnSutNodesEnabled = readBoolean("statistics.defects.progression.on.sut.nodes.enabled", false);
        // From here on is user-level GUI state. Neither addServerPreferences nor the screen
        // constructor writes these keys, so they keep their defaults unless the map already holds
        // them.
        zoom = readInt("zoom", 0);
        fontSize = readInt("font.size", 0);
        downloadAlreadyExistingFilesDefaultMode = readString("download.already.existing.files.default.mode", "Ask");
        lastLocationX = readInt("last.location.x", 10);
        lastLocationY = readInt("last.location.y", 10);
        lastDimensionWidth = readInt("last.dimension.width", 1280);
        lastDimensionHeight = readInt("last.dimension.height", 800);
        lastDividerLocationSut = readInt("last.divider.location.sut", 300);
        lastDividerLocationRequirement = readInt("last.divider.location.requirement", 300);
        lastDividerLocationSpecification = readInt("last.divider.location.specification", 300);
        lastDividerLocationTest = readInt("last.divider.location.test", 300);
        lastDividerLocationCampaign = readInt("last.divider.location.campaign", 300);
        lastDividerLocationDefect = readInt("last.divider.location.defect", 300);
        lastDividerLocationProject = readInt("last.divider.location.project", 300);
        lastDividerLocationUser = readInt("last.divider.location.user", 300);
        lastDividerLocationAgent = readInt("last.divider.location.agent", 300);
        lastDividerLocationAsset = readInt("last.divider.location.asset", 300);
        lastDividerLocationDocument = readInt("last.divider.location.document", 300);
        lastDividerLocationSqlReport = readInt("last.divider.location.sql.report", 300);
        // -1 is the default for all three IDs when the key is missing or not a number.
        defaultSutId = readInt("default.sut.id", -1);
        defaultUserId = readInt("default.user.id", -1);
        defaultAgentId = readInt("default.agent.id", -1);
        defaultForcedLauncherLauncherName = readString("default.forced.launcher.launcher.name", "");
        // Last read; because valid was reset at the top, isValid now reflects only the values
        // parsed in this pass.
        defaultForcedLauncherConfigurationName = readString("default.forced.launcher.configuration.name", "");
    }

    /**
     * Writes every variable into the properties, so that the properties hold every key (the
     * defaults included) before they are shown or saved.
     */
    public void updatePropertiesFromVariables()
    {
        // Creates the map when loading failed, so after this call getProperties is non-null and
        // isValid depends only on the valid flag.
        if (properties == null)
        {
            properties = new CSortedProperties();
        }
        // String variables pass through nonNull before setProperty, whose Hashtable storage can't
        // take a null value. Public string fields may hold null after a direct assignment or a
        // setter call with null.
        properties.setProperty("database.type", CConfPropertiesUtils.nonNull(databaseType));
        properties.setProperty("database.driver.jar_path", CConfPropertiesUtils.nonNull(jarPath));
        properties.setProperty("database.driver.class_path", CConfPropertiesUtils.nonNull(classPath));
        properties.setProperty("database.server", CConfPropertiesUtils.nonNull(server));
        properties.setProperty("database.name", CConfPropertiesUtils.nonNull(name));
        properties.setProperty("database.connection.template", CConfPropertiesUtils.nonNull(template));
        properties.setProperty("database.username", CConfPropertiesUtils.nonNull(username));
        properties.setProperty("database.password", CConfPropertiesUtils.nonNull(password));
        // Booleans go through CConfPropertiesUtils.booleanToString, the same encoding the boolean
        // setters use, so a value written here reads back the same through readBoolean.
        properties.setProperty("database.accept_any_certificate", CConfPropertiesUtils.booleanToString(acceptAnyCertificate));
        properties.setProperty("database.certificate", CConfPropertiesUtils.nonNull(certificate));
        // Integers use Integer.toString, so -1 becomes "-1" and 64 becomes "64", both of which
        // readInt parses back unchanged.
        properties.setProperty("database.max_number_connections", Integer.toString(maxNumberConnections));
        properties.setProperty("database.mysql.sort_collation", CConfPropertiesUtils.nonNull(mysqlSortCollation));
        properties.setProperty("ssh.tunneling.enabled", CConfPropertiesUtils.booleanToString(sshTunnelingEnabled));
        properties.setProperty("ssh.tunneling.server", CConfPropertiesUtils.nonNull(sshTunnelingServer));
        properties.setProperty("ssh.tunneling.use.login.credentials", CConfPropertiesUtils.booleanToString(sshTunnelingUseXStudioLoginUsernamePassword));
        properties.setProperty("ssh.tunneling.username", CConfPropertiesUtils.nonNull(sshTunnelingUsername));
        properties.setProperty("ssh.tunneling.password", CConfPropertiesUtils.nonNull(sshTunnelingPassword));
        properties.setProperty("ssh.tunneling.port", Integer.toString(sshTunnelingPort));
        properties.setProperty("ssh.tunneling.source.port", Integer.toString(sshTunnelingSourcePort));
        properties.setProperty("ssh.tunneling.destination.port", Integer.toString(sshTunnelingDestinationPort));
        properties.setProperty("rest.api.base.url", CConfPropertiesUtils.nonNull(restApiBaseUrl));
        properties.setProperty("rest.api.default.username", CConfPropertiesUtils.nonNull(restApiDefaultUsername));
        properties.setProperty("rest.api.default.password", CConfPropertiesUtils.nonNull(restApiDefaultPassword));
        properties.setProperty("smtp.host", CConfPropertiesUtils.nonNull(smtpHost));
        // smtpPort is a string, so it goes through nonNull instead of Integer.toString.
        properties.setProperty("smtp.port", CConfPropertiesUtils.nonNull(smtpPort));
        properties.setProperty("smtp.username", CConfPropertiesUtils.nonNull(smtpUsername));
        properties.setProperty("smtp.password", CConfPropertiesUtils.nonNull(smtpPassword));
        properties.setProperty("smtp.from", CConfPropertiesUtils.nonNull(smtpFrom));
        properties.setProperty("smtp.secure.connection", CConfPropertiesUtils.nonNull(smtpSecureConnection));
        properties.setProperty("smtp.certificate", CConfPropertiesUtils.nonNull(smtpCertificate));
        properties.setProperty("email.notification.per.failed.testcase.enabled", CConfPropertiesUtils.booleanToString(emailNotificationPerFailedTestcaseEnabled));
        properties.setProperty("email.notification.only.on.status.change.enabled", CConfPropertiesUtils.booleanToString(emailNotificationOnlyOnStatusChangeEnabled));
        properties.setProperty("ldap.enabled", CConfPropertiesUtils.booleanToString(ldapEnabled));
        properties.setProperty("ldap.root", CConfPropertiesUtils.nonNull(ldapRoot));
        properties.setProperty("ldap.user.filter", CConfPropertiesUtils.nonNull(ldapUserFilter));
        properties.setProperty("ldap.connection.username", CConfPropertiesUtils.nonNull(ldapConnectionUsername));
        properties.setProperty("ldap.connection.password", CConfPropertiesUtils.nonNull(ldapConnectionPassword));
        properties.setProperty("ldap.connection.url", CConfPropertiesUtils.nonNull(ldapConnectionUrl));
        properties.setProperty("ldap.name.attribute", CConfPropertiesUtils.nonNull(ldapNameAttribute));
        properties.setProperty("ldap.email.attribute", CConfPropertiesUtils.nonNull(ldapEmailAttribute));
        properties.setProperty("ldap.follow.referral", CConfPropertiesUtils.booleanToString(ldapFollowReferral));
        properties.setProperty("ldap.certificate", CConfPropertiesUtils.nonNull(ldapCertificate));
        properties.setProperty("snmp.community.name", CConfPropertiesUtils.nonNull(snmpCommunityName));
        properties.setProperty("snmp.version", CConfPropertiesUtils.nonNull(snmpVersion));
        properties.setProperty("risk.probability.usage.weight", Integer.toString(riskProbabilityUsageWeight));
        properties.setProperty("risk.probability.complexity.weight", Integer.toString(riskProbabilityComplexityWeight));
        properties.setProperty("risk.probability.maturity.weight", Integer.toString(riskProbabilityMaturityWeight));
        properties.setProperty("risk.limit.maximum", Integer.toString(riskLimitMaximum));
        properties.setProperty("risk.limit.high", Integer.toString(riskLimitHigh));
        properties.setProperty("risk.limit.moderate", Integer.toString(riskLimitModerate));
        properties.setProperty("company.splashscreen", CConfPropertiesUtils.nonNull(companySplashscreen));
        properties.setProperty("company.logo", CConfPropertiesUtils.nonNull(companyLogo));
        properties.setProperty("company.icon", CConfPropertiesUtils.nonNull(companyIcon));
        properties.setProperty("company.intro.page", CConfPropertiesUtils.nonNull(companyIntroPage));
        properties.setProperty("app.title", CConfPropertiesUtils.nonNull(appTitle));
        properties.setProperty("report.docx.header", CConfPropertiesUtils.nonNull(reportDocxHeader));
        properties.setProperty("terminology.sut", CConfPropertiesUtils.nonNull(terminologySut));
        properties.setProperty("terminology.requirement", CConfPropertiesUtils.nonNull(terminologyRequirement));
        properties.setProperty("terminology.specification", CConfPropertiesUtils.nonNull(terminologySpecification));
        properties.setProperty("terminology.bug", CConfPropertiesUtils.nonNull(terminologyBug));
        properties.setProperty("terminology.agent", CConfPropertiesUtils.nonNull(terminologyAgent));
        properties.setProperty("terminology.comment", CConfPropertiesUtils.nonNull(terminologyComment));
        properties.setProperty("terminology.requirement.status.new", CConfPropertiesUtils.nonNull(terminologyRequirementStatusNew));
        properties.setProperty("terminology.requirement.status.ack", CConfPropertiesUtils.nonNull(terminologyRequirementStatusAck));
        properties.setProperty("terminology.requirement.status.approved", CConfPropertiesUtils.nonNull(terminologyRequirementStatusApproved));
        properties.setProperty("terminology.specification.status.new", CConfPropertiesUtils.nonNull(terminologySpecificationStatusNew));
        properties.setProperty("terminology.specification.status.ack", CConfPropertiesUtils.nonNull(terminologySpecificationStatusAck));
        properties.setProperty("terminology.specification.status.approved", CConfPropertiesUtils.nonNull(terminologySpecificationStatusApproved));
        properties.setProperty("terminology.test.status.new", CConfPropertiesUtils.nonNull(terminologyTestStatusNew));
        properties.setProperty("terminology.test.status.ack", CConfPropertiesUtils.nonNull(terminologyTestStatusAck));
        properties.setProperty("terminology.test.status.approved", CConfPropertiesUtils.nonNull(terminologyTestStatusApproved));
        properties.setProperty("terminology.campaign.session.status.new", CConfPropertiesUtils.nonNull(terminologyCampaignSessionStatusNew));
        properties.setProperty("terminology.campaign.session.status.ack", CConfPropertiesUtils.nonNull(terminologyCampaignSessionStatusAck));
        properties.setProperty("terminology.campaign.session.status.approved", CConfPropertiesUtils.nonNull(terminologyCampaignSessionStatusApproved));
        properties.setProperty("terminology.defect.status.new", CConfPropertiesUtils.nonNull(terminologyDefectStatusNew));
        properties.setProperty("terminology.defect.status.assigned", CConfPropertiesUtils.nonNull(terminologyDefectStatusAssigned));
        properties.setProperty("terminology.defect.status.ack", CConfPropertiesUtils.nonNull(terminologyDefectStatusAck));
        properties.setProperty("terminology.defect.status.resolved", CConfPropertiesUtils.nonNull(terminologyDefectStatusResolved));
        properties.setProperty("terminology.defect.status.closed", CConfPropertiesUtils.nonNull(terminologyDefectStatusClosed));
        properties.setProperty("terminology.sprint.status.new", CConfPropertiesUtils.nonNull(terminologySprintStatusNew));
        properties.setProperty("terminology.sprint.status.running", CConfPropertiesUtils.nonNull(terminologySprintStatusRunning));
        properties.setProperty("terminology.sprint.status.finished", CConfPropertiesUtils.nonNull(terminologySprintStatusFinished));
        properties.setProperty("attachments.storage.type", CConfPropertiesUtils.nonNull(attachmentsStorageType));
        properties.setProperty("attachments.file.system.path", CConfPropertiesUtils.nonNull(attachmentsFileSystemPath));
        properties.setProperty("attachments.file.system.username", CConfPropertiesUtils.nonNull(attachmentsFileSystemUsername));
        properties.setProperty("attachments.file.system.password", CConfPropertiesUtils.nonNull(attachmentsFileSystemPassword));
        properties.setProperty("attachments.test.execution.attachment.max.size", Integer.toString(attachmentsTestExecutionAttachmentMaxSize));
        properties.setProperty("attachments.standard.attachment.max.size", Integer.toString(attachmentsStandardAttachmentMaxSize));
        properties.setProperty("rich.text.verification.enabled", CConfPropertiesUtils.booleanToString(richTextVerificationEnabled));
        properties.setProperty("spell.checker.enabled", CConfPropertiesUtils.booleanToString(spellCheckerEnabled));
        properties.setProperty("testplan.autocompletion.enabled", CConfPropertiesUtils.booleanToString(testplanAutocompletionEnabled));
        properties.setProperty("defect.submission.enabled", CConfPropertiesUtils.booleanToString(defectSubmissionEnabled));
        properties.setProperty("not.implemented.testcase.notification.enabled", CConfPropertiesUtils.booleanToString(notImplementedTestcaseNotificationEnabled));
        properties.setProperty("defect.external.id.edition.enabled", CConfPropertiesUtils.booleanToString(defectExternalIdEditionEnabled));
        properties.setProperty("default.ready.for.manual.run", CConfPropertiesUtils.booleanToString(defaultReadyForManualRun));
        properties.setProperty("default.ready.for.automated.run", CConfPropertiesUtils.booleanToString(defaultReadyForAutomatedRun));
        properties.setProperty("submit.button.first", CConfPropertiesUtils.booleanToString(submitButtonFirst));
        properties.setProperty("auto.submit.enabled", CConfPropertiesUtils.booleanToString(autoSubmitEnabled));
        properties.setProperty("remember.last.user.in.login.screen", CConfPropertiesUtils.booleanToString(rememberLastUserInLoginScreen));
        properties.setProperty("logout.timeout", Integer.toString(logoutTimeout));
        properties.setProperty("dates.reference.timezone", CConfPropertiesUtils.nonNull(datesReferenceTimezone));
        properties.setProperty("daily.process.schedule.time", CConfPropertiesUtils.nonNull(dailyProcessScheduleTime));
        properties.setProperty("servlet.trace.level", CConfPropertiesUtils.nonNull(servletTraceLevel));
        properties.setProperty("specification.in.lifecycle.enabled", CConfPropertiesUtils.booleanToString(specificationInLifecycleEnabled));
        properties.setProperty("trigger.implementation", CConfPropertiesUtils.nonNull(triggerImplementation));
        properties.setProperty("models.and.glossaries.repository.url", CConfPropertiesUtils.nonNull(modelsAndGlossariesRepositoryUrl));
        properties.setProperty("timeout.keepalive.application", Integer.toString(timeoutKeepaliveApplication));
        properties.setProperty("timeout.keepalive.bug", Integer.toString(timeoutKeepaliveBug));
        properties.setProperty("timeout.keepalive.requirement", Integer.toString(timeoutKeepaliveRequirement));
        properties.setProperty("timeout.realtime.progress.details", Integer.toString(timeoutRealtimeProgressDetails));
        properties.setProperty("ignore.not.executable.in.progress.and.quality", CConfPropertiesUtils.booleanToString(ignoreNotExecutableInProgressAndQuality));
        properties.setProperty("not.executable.significant.result.in.history", CConfPropertiesUtils.booleanToString(notExecutableSignificantResultInHistory));
        properties.setProperty("not.executable.significant.result.in.steps", CConfPropertiesUtils.booleanToString(notExecutableSignificantResultInSteps));
        properties.setProperty("not.executable.significant.result.in.testcases", CConfPropertiesUtils.booleanToString(notExecutableSignificantResultInTestcases));
        properties.setProperty("session.export.for.scripting.enabled", CConfPropertiesUtils.booleanToString(sessionExportForScriptingEnabled));
        properties.setProperty("session.export.destination.folder", CConfPropertiesUtils.nonNull(sessionExportDestinationFolder));
        properties.setProperty("session.export.script.path", CConfPropertiesUtils.nonNull(sessionExportScriptPath));
        properties.setProperty("offline.mode.enabled", CConfPropertiesUtils.booleanToString(offlineModeEnabled));
        properties.setProperty("check.connector.requirement.server.settings", CConfPropertiesUtils.booleanToString(checkConnectorRequirementServerSettings));
        properties.setProperty("check.connector.bug.tracking.server.settings", CConfPropertiesUtils.booleanToString(checkConnectorBugTrackingServerSettings));
        properties.setProperty("one.link.on.sut.triggers.coverage", CConfPropertiesUtils.booleanToString(oneLinkOnSutTriggersCoverage));
        properties.setProperty("one.link.on.requirement.triggers.coverage", CConfPropertiesUtils.booleanToString(oneLinkOnRequirementTriggersCoverage));
        properties.setProperty("one.link.on.specification.triggers.coverage", CConfPropertiesUtils.booleanToString(oneLinkOnSpecificationTriggersCoverage));
        properties.setProperty("session.rerun.authorized", CConfPropertiesUtils.booleanToString(sessionRerunAuthorized));
        properties.setProperty("manual.session.rerun.authorized", CConfPropertiesUtils.booleanToString(manualSessionRerunAuthorized));
        properties.setProperty("every.single.step.initialized.to.not.executed", CConfPropertiesUtils.booleanToString(everySingleStepInitializedToNotExecuted));
        properties.setProperty("comments.mandatory.with.manual.testing", CConfPropertiesUtils.booleanToString(commentsMandatoryWithManualTesting));
        properties.setProperty("comments.template", CConfPropertiesUtils.nonNull(commentsTemplate));
        properties.setProperty("assistant.generation.bugs.with.manual.testing.enabled", CConfPropertiesUtils.booleanToString(assistantGenerationBugsWithManualTestingEnabled));
        properties.setProperty("bugs.mandatory.for.failed.tests.with.manual.testing", CConfPropertiesUtils.booleanToString(bugsMandatoryForFailedTestsWithManualTesting));
        properties.setProperty("preferred.loading.method", CConfPropertiesUtils.nonNull(preferredLoadingMethod));
        properties.setProperty("max.number.failed.authentication", Integer.toString(maxNumberFailedAuthentication));
        properties.setProperty("password.minimum.character.max.number", Integer.toString(passwordMinimumCharacterMaxNumber));
        properties.setProperty("password.must.include.uppercase.character", CConfPropertiesUtils.booleanToString(passwordMustIncludeUppercaseCharacter));
        properties.setProperty("password.must.include.lowercase.character", CConfPropertiesUtils.booleanToString(passwordMustIncludeLowercaseCharacter));
        properties.setProperty("password.must.include.special.character", CConfPropertiesUtils.booleanToString(passwordMustIncludeSpecialCharacter));
        properties.setProperty("password.must.include.number.character", CConfPropertiesUtils.booleanToString(passwordMustIncludeNumberCharacter));
        properties.setProperty("password.non.identical", Integer.toString(passwordNonIdentical));
        properties.setProperty("password.expiration.delay", Integer.toString(passwordExpirationDelay));
        properties.setProperty("downgrade.policy.req.impact.spec.enabled", CConfPropertiesUtils.booleanToString(downgradePolicyReqImpactSpecEnabled));
        properties.setProperty("downgrade.policy.req.impact.test.enabled", CConfPropertiesUtils.booleanToString(downgradePolicyReqImpactTestEnabled));
        properties.setProperty("downgrade.policy.spec.impact.test.enabled", CConfPropertiesUtils.booleanToString(downgradePolicySpecImpactTestEnabled));
        properties.setProperty("downgrade.policy.test.impact.testcase.enabled", CConfPropertiesUtils.booleanToString(downgradePolicyTestImpactTestcaseEnabled));
        properties.setProperty("downgrade.policy.spec.status.updated.to", CConfPropertiesUtils.nonNull(downgradePolicySpecStatusUpdatedTo));
        properties.setProperty("downgrade.policy.test.status.updated.to", CConfPropertiesUtils.nonNull(downgradePolicyTestStatusUpdatedTo));
        properties.setProperty("downgrade.policy.testcase.is.authored.disabled", CConfPropertiesUtils.booleanToString(downgradePolicyTestcaseIsAuthoredDisabled));
        properties.setProperty("downgrade.policy.testcase.is.developed.disabled", CConfPropertiesUtils.booleanToString(downgradePolicyTestcaseIsDevelopedDisabled));
        properties.setProperty("update.policy.req.impact.spec.enabled", CConfPropertiesUtils.booleanToString(updatePolicyReqImpactSpecEnabled));
        properties.setProperty("update.policy.req.impact.test.enabled", CConfPropertiesUtils.booleanToString(updatePolicyReqImpactTestEnabled));
        properties.setProperty("update.policy.spec.impact.test.enabled", CConfPropertiesUtils.booleanToString(updatePolicySpecImpactTestEnabled));
        properties.setProperty("update.policy.test.impact.testcase.enabled", CConfPropertiesUtils.booleanToString(updatePolicyTestImpactTestcaseEnabled));
        properties.setProperty("update.policy.spec.status.updated.to", CConfPropertiesUtils.nonNull(updatePolicySpecStatusUpdatedTo));
        properties.setProperty("update.policy.test.status.updated.to", CConfPropertiesUtils.nonNull(updatePolicyTestStatusUpdatedTo));
        properties.setProperty("update.policy.testcase.is.authored.disabled", CConfPropertiesUtils.booleanToString(updatePolicyTestcaseIsAuthoredDisabled));
        properties.setProperty("update.policy.testcase.is.developed.disabled", CConfPropertiesUtils.booleanToString(updatePolicyTestcaseIsDevelopedDisabled));
        properties.setProperty("coverage.requirement.status.enabled", CConfPropertiesUtils.booleanToString(coverageRequirementStatusEnabled));
        properties.setProperty("coverage.requirement.status.new.percent", Integer.toString(coverageRequirementStatusNewPercent));
        properties.setProperty("coverage.requirement.status.ack.percent", Integer.toString(coverageRequirementStatusAckPercent));
        properties.setProperty("coverage.requirement.status.approved.percent", Integer.toString(coverageRequirementStatusApprovedPercent));
        properties.setProperty("coverage.requirement.priority.enabled", CConfPropertiesUtils.booleanToString(coverageRequirementPriorityEnabled));
        properties.setProperty("coverage.requirement.priority.low.weight", Integer.toString(coverageRequirementPriorityLowWeight));
        properties.setProperty("coverage.requirement.priority.normal.weight", Integer.toString(coverageRequirementPriorityNormalWeight));
        properties.setProperty("coverage.requirement.priority.high.weight", Integer.toString(coverageRequirementPriorityHighWeight));
        properties.setProperty("coverage.specification.status.enabled", CConfPropertiesUtils.booleanToString(coverageSpecificationStatusEnabled));
        properties.setProperty("coverage.specification.status.new.percent", Integer.toString(coverageSpecificationStatusNewPercent));
        properties.setProperty("coverage.specification.status.ack.percent", Integer.toString(coverageSpecificationStatusAckPercent));
        properties.setProperty("coverage.specification.status.approved.percent", Integer.toString(coverageSpecificationStatusApprovedPercent));
        properties.setProperty("coverage.specification.priority.enabled", CConfPropertiesUtils.booleanToString(coverageSpecificationPriorityEnabled));
        properties.setProperty("coverage.specification.priority.low.weight", Integer.toString(coverageSpecificationPriorityLowWeight));
        properties.setProperty("coverage.specification.priority.normal.weight", Integer.toString(coverageSpecificationPriorityNormalWeight));
        properties.setProperty("coverage.specification.priority.high.weight", Integer.toString(coverageSpecificationPriorityHighWeight));
        properties.setProperty("coverage.test.status.and.executability.enabled", CConfPropertiesUtils.booleanToString(coverageTestStatusAndExecutabilityEnabled));
        properties.setProperty("coverage.test.status.new.percent", Integer.toString(coverageTestStatusNewPercent));
        properties.setProperty("coverage.test.status.ack.percent", Integer.toString(coverageTestStatusAckPercent));
        properties.setProperty("coverage.test.status.approved.percent", Integer.toString(coverageTestStatusApprovedPercent));
        properties.setProperty("kalistick.integration.enabled", CConfPropertiesUtils.booleanToString(kalistickIntegrationEnabled));
        properties.setProperty("kalistick.url.start", CConfPropertiesUtils.nonNull(kalistickUrlStart));
        properties.setProperty("kalistick.url.stop", CConfPropertiesUtils.nonNull(kalistickUrlStop));
        properties.setProperty("kalistick.url.add.cookie", CConfPropertiesUtils.nonNull(kalistickUrlAddCookie));
        properties.setProperty("comet.integration.enabled", CConfPropertiesUtils.booleanToString(cometIntegrationEnabled));
        properties.setProperty("comet.rest.api.url", CConfPropertiesUtils.nonNull(cometRestApiUrl));
        properties.setProperty("comet.rest.api.key", CConfPropertiesUtils.nonNull(cometRestApiKey));
        // The GUI preference keys are written even when the map came from the screen constructor,
        // which adds their defaults to the file.
        properties.setProperty("max.number.selected.nodes.auto.expanded", Integer.toString(maxNumberSelectedNodesAutoExpanded));
        properties.setProperty("max.age.completed.items.in.dashboard", Integer.toString(maxAgeCompletedItemsInDashboard));
        properties.setProperty("max.results.items.auto.generated", Integer.toString(maxResultsItemsAutoGenerated));
        properties.setProperty("default.testcase.procedure.editor", CConfPropertiesUtils.nonNull(defaultTestcaseProcedureEditor));
        properties.setProperty("rich.text.on.testcase.procedure.enabled", CConfPropertiesUtils.booleanToString(richTextOnTestcaseProcedureEnabled));
        properties.setProperty("grid.editor.autowrap.enabled", CConfPropertiesUtils.booleanToString(gridEditorAutowrapEnabled));
        properties.setProperty("id.in.trees.enabled", CConfPropertiesUtils.booleanToString(idInTreesEnabled));
        properties.setProperty("trees.preferred.sort.type", CConfPropertiesUtils.nonNull(treesPreferredSortType));
        properties.setProperty("show.realtime.progress.details", CConfPropertiesUtils.booleanToString(showRealtimeProgressDetails));
        properties.setProperty("automatically.close.realtime.progress.details", CConfPropertiesUtils.booleanToString(automaticallyCloseRealtimeProgressDetails));
        properties.setProperty("expand.all.button.enabled", CConfPropertiesUtils.booleanToString(expandAllButtonEnabled));
        properties.setProperty("horizontally.scrollable.tables.enabled", CConfPropertiesUtils.booleanToString(horizontallyScrollableTablesEnabled));
        properties.setProperty("default.sut.automatically.selected.in.gui", CConfPropertiesUtils.booleanToString(defaultSutAutomaticallySelectedInGUI));
        properties.setProperty("default.user.automatically.selected.in.gui", CConfPropertiesUtils.booleanToString(defaultUserAutomaticallySelectedInGUI));
        properties.setProperty("default.agent.automatically.selected.in.gui", CConfPropertiesUtils.booleanToString(defaultAgentAutomaticallySelectedInGUI));
        properties.setProperty("default.rich.text.height", Integer.toString(defaultRichTextHeight));
        properties.setProperty("description.rich.text.sut.height", Integer.toString(descriptionRichTextSutHeight));
        properties.setProperty("introduction.rich.text.sut.height", Integer.toString(introductionRichTextSutHeight));
        properties.setProperty("conclusion.rich.text.sut.height", Integer.toString(conclusionRichTextSutHeight));
        properties.setProperty("description.rich.text.req.height", Integer.toString(descriptionRichTextReqHeight));
        properties.setProperty("description.rich.text.spec.height", Integer.toString(descriptionRichTextSpecHeight));
        properties.setProperty("description.rich.text.test.height", Integer.toString(descriptionRichTextTestHeight));
        properties.setProperty("description.rich.text.testcase.height", Integer.toString(descriptionRichTextTestcaseHeight));
        properties.setProperty("description.rich.text.bug.height", Integer.toString(descriptionRichTextBugHeight));
        properties.setProperty("step.to.reproduce.rich.text.bug.height", Integer.toString(stepToReproduceRichTextBugHeight));
        properties.setProperty("dashboard.bug.to.fix.sorting", CConfPropertiesUtils.nonNull(dashboardBugToFixSorting));
        properties.setProperty("dashboard.bug.to.verify.sorting", CConfPropertiesUtils.nonNull(dashboardBugToVerifySorting));
        properties.setProperty("coverage.in.sut.tree.enabled", CConfPropertiesUtils.booleanToString(coverageInSutTreeEnabled));
        properties.setProperty("coverage.numbers.in.sut.tree.enabled", CConfPropertiesUtils.booleanToString(coverageNumbersInSutTreeEnabled));
        properties.setProperty("quality.in.sut.tree.enabled", CConfPropertiesUtils.booleanToString(qualityInSutTreeEnabled));
        properties.setProperty("quality.numbers.in.sut.tree.enabled", CConfPropertiesUtils.booleanToString(qualityNumbersInSutTreeEnabled));
        properties.setProperty("sut.numbers.in.sut.tree.enabled", CConfPropertiesUtils.booleanToString(sutNumbersInSutTreeEnabled));
        properties.setProperty("coverage.in.requirement.tree.enabled", CConfPropertiesUtils.booleanToString(coverageInRequirementTreeEnabled));
        properties.setProperty("coverage.numbers.in.requirement.tree.enabled", CConfPropertiesUtils.booleanToString(coverageNumbersInRequirementTreeEnabled));
        properties.setProperty("requirement.numbers.in.requirement.tree.enabled", CConfPropertiesUtils.booleanToString(requirementNumbersInRequirementTreeEnabled));
        properties.setProperty("coverage.in.specification.tree.enabled", CConfPropertiesUtils.booleanToString(coverageInSpecificationTreeEnabled));
        properties.setProperty("coverage.numbers.in.specification.tree.enabled", CConfPropertiesUtils.booleanToString(coverageNumbersInSpecificationTreeEnabled));
        properties.setProperty("specification.numbers.in.specification.tree.enabled", CConfPropertiesUtils.booleanToString(specificationNumbersInSpecificationTreeEnabled));
        properties.setProperty("test.numbers.in.test.tree.enabled", CConfPropertiesUtils.booleanToString(testNumbersInTestTreeEnabled));
        properties.setProperty("testcase.numbers.in.test.tree.enabled", CConfPropertiesUtils.booleanToString(testcaseNumbersInTestTreeEnabled));
        properties.setProperty("defect.numbers.in.test.tree.enabled", CConfPropertiesUtils.booleanToString(defectNumbersInTestTreeEnabled));
        properties.setProperty("progress.in.campaign.tree.enabled", CConfPropertiesUtils.booleanToString(progressInCampaignTreeEnabled));
        properties.setProperty("progress.numbers.in.campaign.tree.enabled", CConfPropertiesUtils.booleanToString(progressNumbersInCampaignTreeEnabled));
        properties.setProperty("result.in.campaign.tree.enabled", CConfPropertiesUtils.booleanToString(resultInCampaignTreeEnabled));
        properties.setProperty("result.numbers.in.campaign.tree.enabled", CConfPropertiesUtils.booleanToString(resultNumbersInCampaignTreeEnabled));
        properties.setProperty("campaign.numbers.in.campaign.tree.enabled", CConfPropertiesUtils.booleanToString(campaignNumbersInCampaignTreeEnabled));
        properties.setProperty("campaign.session.numbers.in.campaign.tree.enabled", CConfPropertiesUtils.booleanToString(campaignSessionNumbersInCampaignTreeEnabled));
        properties.setProperty("exploratory.session.numbers.in.campaign.tree.enabled", CConfPropertiesUtils.booleanToString(exploratorySessionNumbersInCampaignTreeEnabled));
        properties.setProperty("defect.numbers.in.defect.tree.enabled", CConfPropertiesUtils.booleanToString(defectNumbersInDefectTreeEnabled));
        properties.setProperty("test.numbers.in.defect.tree.enabled", CConfPropertiesUtils.booleanToString(testNumbersInDefectTreeEnabled));
        properties.setProperty("project.numbers.in.project.tree.enabled", CConfPropertiesUtils.booleanToString(projectNumbersInProjectTreeEnabled));
        properties.setProperty("sprint.numbers.in.project.tree.enabled", CConfPropertiesUtils.booleanToString(sprintNumbersInProjectTreeEnabled));
        properties.setProperty("task.numbers.in.project.tree.enabled", CConfPropertiesUtils.booleanToString(taskNumbersInProjectTreeEnabled));
        properties.setProperty("user.numbers.in.user.tree.enabled", CConfPropertiesUtils.booleanToString(userNumbersInUserTreeEnabled));
        properties.setProperty("asset.numbers.in.asset.tree.enabled", CConfPropertiesUtils.booleanToString(assetNumbersInAssetTreeEnabled));
        properties.setProperty("agent.numbers.in.agent.tree.enabled", CConfPropertiesUtils.booleanToString(agentNumbersInAgentTreeEnabled));
        properties.setProperty("attachment.numbers.in.attachment.tree.enabled", CConfPropertiesUtils.booleanToString(attachmentNumbersInAttachmentTreeEnabled));
        properties.setProperty("sql.report.numbers.in.sql.report.tree.enabled", CConfPropertiesUtils.booleanToString(sqlReportNumbersInSqlReportTreeEnabled));
        properties.setProperty("coverage.on.root.node.enabled", CConfPropertiesUtils.booleanToString(coverageOnRootNodesEnabled));
        properties.setProperty("coverage.on.category.node.enabled", CConfPropertiesUtils.booleanToString(coverageOnCategoryNodesEnabled));
        properties.setProperty("coverage.on.folder.node.enabled", CConfPropertiesUtils.booleanToString(coverageOnFolderNodesEnabled));
        properties.setProperty("results.testcases.on.root.node.enabled", CConfPropertiesUtils.booleanToString(resultsTestcasesOnRootNodesEnabled));
        properties.setProperty("results.testcases.on.category.node.enabled", CConfPropertiesUtils.booleanToString(resultsTestcasesOnCategoryNodesEnabled));
        properties.setProperty("results.testcases.on.folder.node.enabled", CConfPropertiesUtils.booleanToString(resultsTestcasesOnFolderNodesEnabled));
        properties.setProperty("results.steps.on.root.node.enabled", CConfPropertiesUtils.booleanToString(resultsStepsOnRootNodesEnabled));
        properties.setProperty("results.steps.on.category.node.enabled", CConfPropertiesUtils.booleanToString(resultsStepsOnCategoryNodesEnabled));
        properties.setProperty("results.steps.on.folder.node.enabled", CConfPropertiesUtils.booleanToString(resultsStepsOnFolderNodesEnabled));
        properties.setProperty("results.comparisons.on.root.node.enabled", CConfPropertiesUtils.booleanToString(resultsComparisonsOnRootNodesEnabled));
        properties.setProperty("results.comparisons.on.folder.node.enabled", CConfPropertiesUtils.booleanToString(resultsComparisonsOnFolderNodesEnabled));
        properties.setProperty("statistics.requirements.on.root.node.enabled", CConfPropertiesUtils.booleanToString(statisticsRequirementsOnRootNodeEnabled));
        properties.setProperty("statistics.requirements.on.folder.nodes.enabled", CConfPropertiesUtils.booleanToString(statisticsRequirementsOnFolderNodesEnabled));
        properties.setProperty("statistics.specifications.on.root.node.enabled", CConfPropertiesUtils.booleanToString(statisticsSpecificationsOnRootNodeEnabled));
        properties.setProperty("statistics.specifications.on.folder.nodes.enabled", CConfPropertiesUtils.booleanToString(statisticsSpecificationsOnFolderNodesEnabled));
        properties.setProperty("statistics.tests.on.root.node.enabled", CConfPropertiesUtils.booleanToString(statisticsTestsOnRootNodeEnabled));
        properties.setProperty("statistics.tests.on.category.nodes.enabled", CConfPropertiesUtils.booleanToString(statisticsTestsOnCategoryNodesEnabled));
        properties.setProperty("statistics.tests.on.folder.nodes.enabled", CConfPropertiesUtils.booleanToString(statisticsTestsOnFolderNodesEnabled));
        properties.setProperty("statistics.defects.on.root.node.enabled", CConfPropertiesUtils.booleanToString(statisticsDefectsOnRootNodeEnabled));
        properties.setProperty("statistics.defects.on.folder.nodes.enabled", CConfPropertiesUtils.booleanToString(statisticsDefectsOnFolderNodesEnabled));
        properties.setProperty("statistics.defects.on.sut.nodes.enabled", CConfPropertiesUtils.booleanToString(statisticsDefectsOnSutNodesEnabled));
        properties.setProperty("statistics.defects.progression.on.root.node.enabled", CConfPropertiesUtils.booleanToString(statisticsDefectsProgressionOnRootNodeEnabled));
        properties.setProperty("statistics.defects.progression.on.folder.nodes.enabled", CConfPropertiesUtils.booleanToString(statisticsDefectsProgressionOnFolderNodesEnabled));
        properties.setProperty("statistics.defects.progression.on.sut.nodes.enabled", CConfPropertiesUtils.booleanToString(statisticsDefectsProgressionOnSutNodesEnabled));
        // The user-state keys are written too, which is how direct assignments to zoom, the
        // location and the dividers reach the map before a save.
        properties.setProperty("zoom", Integer.toString(zoom));
        properties.setProperty("font.size", Integer.toString(fontSize));
        properties.setProperty("download.already.existing.files.default.mode", CConfPropertiesUtils.nonNull(downloadAlreadyExistingFilesDefaultMode));
        properties.setProperty("last.location.x", Integer.toString(lastLocationX));
        properties.setProperty("last.location.y", Integer.toString(lastLocationY));
        properties.setProperty("last.dimension.width", Integer.toString(lastDimensionWidth));
        properties.setProperty("last.dimension.height", Integer.toString(lastDimensionHeight));
        properties.setProperty("last.divider.location.sut", Integer.toString(lastDividerLocationSut));
        properties.setProperty("last.divider.location.requirement", Integer.toString(lastDividerLocationRequirement));
        properties.setProperty("last.divider.location.specification", Integer.toString(lastDividerLocationSpecification));
        properties.setProperty("last.divider.location.test", Integer.toString(lastDividerLocationTest));
        properties.setProperty("last.divider.location.campaign", Integer.toString(lastDividerLocationCampaign));
        properties.setProperty("last.divider.location.defect", Integer.toString(lastDividerLocationDefect));
        properties.setProperty("last.divider.location.project", Integer.toString(lastDividerLocationProject));
        properties.setProperty("last.divider.location.user", Integer.toString(lastDividerLocationUser));
        properties.setProperty("last.divider.location.agent", Integer.toString(lastDividerLocationAgent));
        properties.setProperty("last.divider.location.asset", Integer.toString(lastDividerLocationAsset));
        properties.setProperty("last.divider.location.document", Integer.toString(lastDividerLocationDocument));
        properties.setProperty("last.divider.location.sql.report", Integer.toString(lastDividerLocationSqlReport));
        properties.setProperty("default.sut.id", Integer.toString(defaultSutId));
        properties.setProperty("default.user.id", Integer.toString(defaultUserId));
        properties.setProperty("default.agent.id", Integer.toString(defaultAgentId));
        properties.setProperty("default.forced.launcher.launcher.name", CConfPropertiesUtils.nonNull(defaultForcedLauncherLauncherName));
        // After this call the map holds every key that readVariablesFromProperties reads, plus any
        // other key it already had.
        properties.setProperty("default.forced.launcher.configuration.name", CConfPropertiesUtils.nonNull(defaultForcedLauncherConfigurationName));
    }

    /**
     * @return the properties, or null when the file couldn't be loaded.
     */
    public CSortedProperties getProperties()
    {
        // Returns the live map, not a copy. Changes made through it bypass the variables until
        // readVariablesFromProperties runs, and saveProperties writes them as they are.
        return properties;
    }

    public void setPropertiesFilePath(String pPropertiesFilePath)
    {
        // Only the save target changes; nothing is reloaded from the new path.
        propertiesFilePath = pPropertiesFilePath;
    }

    /**
     * Writes the properties to the file they were loaded from (or the one given by
     * setPropertiesFilePath).
     */
    public void saveProperties()
    {
        // The path is null after the Properties or screen-values constructors until
        // setPropertiesFilePath is called, and after the URL constructor when
        // CConfPropertiesUtils.getFilePath gave null.
        if (propertiesFilePath == null)
        {
            CTraceUtils.trace((short) 1, (short) 3, true, "[conf props    ]  ", "no file to save the application properties to!");
            return;
        }
        // Writes the map as it stands. Public fields assigned directly are included only if
        // updatePropertiesFromVariables ran after the assignment.
        CConfPropertiesUtils.saveProperties(properties, propertiesFilePath, "application configuration");
    }

    /**
     * @return true when the file was loaded and all its values could be parsed.
     */
    public boolean isValid()
    {
        // Both conditions must hold: a file that loaded but held "abc" for a number gives false,
        // and so does a file that never loaded, even with no parse errors.
        return (properties != null) && valid;
    }

    /**
     * @return true when no database has been set yet (first start: empty server and database
     *         name).
     */
    public boolean isVirgin()
    {
        // Both values are trimmed first: server "  " with name "" gives true, while server "db1"
        // with name "" gives false.
        return (server.trim().length() == 0) && (name.trim().length() == 0);
    }

    /**
     * @return the connection template in which "database_server" and "database_name" are replaced
     *         by the server and the database name.
     */
    public String getConnectionString()
    {
        // Passes the stored template, server and name as they are, so a blank template or name
        // reaches CConfPropertiesUtils.fillConnectionTemplate unchanged.
        return CConfPropertiesUtils.fillConnectionTemplate(template, server, name);
    }

    public String getDatabaseType()
    {
        return databaseType;
    }

    public String getJarPath()
    {
        return jarPath;
    }

    public String getClassPath()
    {
        return classPath;
    }

    public String getServer()
    {
        return server;
    }

    public String getName()
    {
        return name;
    }

    public String getTemplate()
    {
        return template;
    }

    public String getUsername()
    {
        return username;
    }

    public String getPassword()
    {
        // Returned as it was read, which means trimmed by readString or as given to setPassword.
        return password;
    }

    public boolean isAcceptAnyCertificate()
    {
        return acceptAnyCertificate;
    }

    public String getCertificate()
    {
        return certificate;
    }

    public int getMaxNumberConnections()
    {
        // Returns the parsed value, which is the default 64 whenever the file's value was blank or
        // unparseable.
        return maxNumberConnections;
    }

    public String getMysqlSortCollation()
    {
        return mysqlSortCollation;
    }

    public boolean isSshTunnelingEnabled()
    {
        return sshTunnelingEnabled;
    }

    public String getSshTunnelingServer()
    {
        return sshTunnelingServer;
    }

    public boolean isSshTunnelingUseXStudioLoginUsernamePassword()
    {
        return sshTunnelingUseXStudioLoginUsernamePassword;
    }

    public String getSshTunnelingUsername()
    {
        return sshTunnelingUsername;
    }

    public String getSshTunnelingPassword()
    {
        return sshTunnelingPassword;
    }

    public int getSshTunnelingPort()
    {
        return sshTunnelingPort;
    }

    public int getSshTunnelingSourcePort()
    {
        return sshTunnelingSourcePort;
    }

    public int getSshTunnelingDestinationPort()
    {
        return sshTunnelingDestinationPort;
    }

    public String getRestApiBaseUrl()
    {
        return restApiBaseUrl;
    }

    public String getRestApiDefaultUsername()
    {
        return restApiDefaultUsername;
    }

    public String getRestApiDefaultPassword()
    {
        return restApiDefaultPassword;
    }

    public String getSmtpHost()
    {
        return smtpHost;
    }

    /**
     * Returned as text; callers that need a number parse it themselves.
     */
    public String getSmtpPort()
    {
        return smtpPort;
    }

    public String getSmtpUsername()
    {
        return smtpUsername;
    }

    public String getSmtpPassword()
    {
        return smtpPassword;
    }

    public String getSmtpFrom()
    {
        return smtpFrom;
    }

    public String getSmtpSecureConnection()
    {
        return smtpSecureConnection;
    }

    public String getSmtpCertificate()
    {
        return smtpCertificate;
    }

    public boolean isEmailNotificationPerFailedTestcaseEnabled()
    {
        return emailNotificationPerFailedTestcaseEnabled;
    }

    public boolean isEmailNotificationOnlyOnStatusChangeEnabled()
    {
        return emailNotificationOnlyOnStatusChangeEnabled;
    }

    public boolean isLdapEnabled()
    {
        return ldapEnabled;
    }

    public String getLdapRoot()
    {
        return ldapRoot;
    }

    public String getLdapUserFilter()
    {
        return ldapUserFilter;
    }

    public String getLdapConnectionUsername()
    {
        return ldapConnectionUsername;
    }

    public String getLdapConnectionPassword()
    {
        return ldapConnectionPassword;
    }

    public String getLdapConnectionUrl()
    {
        return ldapConnectionUrl;
    }

    public String getLdapNameAttribute()
    {
        return ldapNameAttribute;
    }

    public String getLdapEmailAttribute()
    {
        return ldapEmailAttribute;
    }

    public boolean isLdapFollowReferral()
    {
        return ldapFollowReferral;
    }

    public String getLdapCertificate()
    {
        return ldapCertificate;
    }

    public String getSnmpCommunityName()
    {
        return snmpCommunityName;
    }

    public String getSnmpVersion()
    {
        return snmpVersion;
    }

    public int getRiskProbabilityUsageWeight()
    {
        return riskProbabilityUsageWeight;
    }

    public int getRiskProbabilityComplexityWeight()
    {
        return riskProbabilityComplexityWeight;
    }

    public int getRiskProbabilityMaturityWeight()
    {
        return riskProbabilityMaturityWeight;
    }

    public int getRiskLimitMaximum()
    {
        return riskLimitMaximum;
    }

    public int getRiskLimitHigh()
    {
        return riskLimitHigh;
    }

    public int getRiskLimitModerate()
    {
        return riskLimitModerate;
    }

    public String getCompanySplashscreen()
    {
        return companySplashscreen;
    }

    public String getCompanyLogo()
    {
        return companyLogo;
    }

    public String getCompanyIcon()
    {
        return companyIcon;
    }

    public String getCompanyIntroPage()
    {
        return companyIntroPage;
    }

    public String getAppTitle()
    {
        return appTitle;
    }

    public String getReportDocxHeader()
    {
        return reportDocxHeader;
    }

    public String getAttachmentsStorageType()
    {
        return attachmentsStorageType;
    }

    public String getAttachmentsFileSystemPath()
    {
        return attachmentsFileSystemPath;
    }

    public String getAttachmentsFileSystemUsername()
    {
        return attachmentsFileSystemUsername;
    }

    public String getAttachmentsFileSystemPassword()
    {
        return attachmentsFileSystemPassword;
    }

    public int getAttachmentsTestExecutionAttachmentMaxSize()
    {
        return attachmentsTestExecutionAttachmentMaxSize;
    }

    public int getAttachmentsStandardAttachmentMaxSize()
    {
        return attachmentsStandardAttachmentMaxSize;
    }

    public boolean isRichTextVerificationEnabled()
    {
        return richTextVerificationEnabled;
    }

    public boolean isSpellCheckerEnabled()
    {
        return spellCheckerEnabled;
    }

    public boolean isTestplanAutocompletionEnabled()
    {
        return testplanAutocompletionEnabled;
    }

    public boolean isDefectSubmissionEnabled()
    {
        return defectSubmissionEnabled;
    }

    public boolean isNotImplementedTestcaseNotificationEnabled()
    {
        return notImplementedTestcaseNotificationEnabled;
    }

    public boolean isDefectExternalIdEditionEnabled()
    {
        return defectExternalIdEditionEnabled;
    }

    public boolean isDefaultReadyForManualRun()
    {
        return defaultReadyForManualRun;
    }

    public boolean isDefaultReadyForAutomatedRun()
    {
        return defaultReadyForAutomatedRun;
    }

    public boolean isSubmitButtonFirst()
    {
        return submitButtonFirst;
    }

    public boolean isAutoSubmitEnabled()
    {
        return autoSubmitEnabled;
    }

    public boolean isRememberLastUserInLoginScreen()
    {
        return rememberLastUserInLoginScreen;
    }

    public int getLogoutTimeout()
    {
        return logoutTimeout;
    }

    public String getDatesReferenceTimezone()
    {
        return datesReferenceTimezone;
    }

    public String getDailyProcessScheduleTime()
    {
        return dailyProcessScheduleTime;
    }

    public String getServletTraceLevel()
    {
        return servletTraceLevel;
    }

    public boolean isSpecificationInLifecycleEnabled()
    {
        return specificationInLifecycleEnabled;
    }

    public String getTriggerImplementation()
    {
        return triggerImplementation;
    }

    public String getModelsAndGlossariesRepositoryUrl()
    {
        return modelsAndGlossariesRepositoryUrl;
    }

    public int getTimeoutKeepaliveApplication()
    {
        return timeoutKeepaliveApplication;
    }

    public int getTimeoutKeepaliveBug()
    {
        return timeoutKeepaliveBug;
    }

    public int getTimeoutKeepaliveRequirement()
    {
        return timeoutKeepaliveRequirement;
    }

    public int getTimeoutRealtimeProgressDetails()
    {
        return timeoutRealtimeProgressDetails;
    }

    /**
     * Named with a "does" prefix, unlike the other boolean getters, but it returns the
     * "ignore.not.executable.in.progress.and.quality" setting the same way.
     */
    public boolean doesIgnoreNotExecutableInProgressAndQuality()
    {
        return ignoreNotExecutableInProgressAndQuality;
    }

    public boolean isNotExecutableSignificantResultInHistory()
    {
        return notExecutableSignificantResultInHistory;
    }

    public boolean isNotExecutableSignificantResultInSteps()
    {
        return notExecutableSignificantResultInSteps;
    }

    public boolean isNotExecutableSignificantResultInTestcases()
    {
        return notExecutableSignificantResultInTestcases;
    }

    /**
     * Returns the value read from or set under "session.export.for.scripting.enabled", changed
     * through setSessionExportForScriptingEnabled.
     */
    public boolean isBatchFailedTestXmlExportEnabled()
    {
        return sessionExportForScriptingEnabled;
    }

    /**
     * Returns the "session.export.destination.folder" value.
     */
    public String getBatchFailedTestXmlExportDestinationFolder()
    {
        return sessionExportDestinationFolder;
    }

    /**
     * Returns the "session.export.script.path" value.
     */
    public String getBatchFailedTestXmlExportScriptPath()
    {
        return sessionExportScriptPath;
    }

    public boolean isOfflineModeEnabled()
    {
        return offlineModeEnabled;
    }

    public boolean isCheckConnectorRequirementServerSettings()
    {
        return checkConnectorRequirementServerSettings;
    }

    public boolean isCheckConnectorBugTrackingServerSettings()
    {
        return checkConnectorBugTrackingServerSettings;
    }

    public boolean isOneLinkOnSutTriggersCoverage()
    {
        return oneLinkOnSutTriggersCoverage;
    }

    public boolean isOneLinkOnRequirementTriggersCoverage()
    {
        return oneLinkOnRequirementTriggersCoverage;
    }

    public boolean isOneLinkOnSpecificationTriggersCoverage()
    {
        return oneLinkOnSpecificationTriggersCoverage;
    }

    public boolean isSessionRerunAuthorized()
    {
        return sessionRerunAuthorized;
    }

    public boolean isManualSessionRerunAuthorized()
    {
        return manualSessionRerunAuthorized;
    }

    public boolean isEverySingleStepInitializedToNotExecuted()
    {
        return everySingleStepInitializedToNotExecuted;
    }

    public boolean isCommentsMandatoryWithManualTesting()
    {
        return commentsMandatoryWithManualTesting;
    }

    public String getCommentsTemplate()
    {
        return commentsTemplate;
    }

    public boolean isAssistantGenerationBugsWithManualTestingEnabled()
    {
        return assistantGenerationBugsWithManualTestingEnabled;
    }

    public boolean isBugsMandatoryForFailedTestsWithManualTesting()
    {
        return bugsMandatoryForFailedTestsWithManualTesting;
    }

    public String getPreferredLoadingMethod()
    {
        return preferredLoadingMethod;
    }

    public int getMaxNumberFailedAuthentication()
    {
        return maxNumberFailedAuthentication;
    }

    /**
     * Returns the int stored under "password.minimum.character.max.number", changed through
     * setPasswordMinimumCharacterMaxNumber.
     */
    public int getPasswordMinimumCharacterNumber()
    {
        return passwordMinimumCharacterMaxNumber;
    }

    public boolean isPasswordMustIncludeUppercaseCharacter()
    {
        return passwordMustIncludeUppercaseCharacter;
    }

    public boolean isPasswordMustIncludeLowercaseCharacter()
    {
        return passwordMustIncludeLowercaseCharacter;
    }

    public boolean isPasswordMustIncludeSpecialCharacter()
    {
        return passwordMustIncludeSpecialCharacter;
    }

    public boolean isPasswordMustIncludeNumberCharacter()
    {
        return passwordMustIncludeNumberCharacter;
    }

    public int getPasswordNonIdentical()
    {
        return passwordNonIdentical;
    }

    public int getPasswordExpirationDelay()
    {
        return passwordExpirationDelay;
    }

    /**
     * The policy getters use a "get" prefix for booleans; each returns its public field, which may
     * also be assigned directly.
     */
    public boolean getDowngradePolicyReqImpactSpecEnabled()
    {
        return downgradePolicyReqImpactSpecEnabled;
    }

    public boolean getDowngradePolicyReqImpactTestEnabled()
    {
        return downgradePolicyReqImpactTestEnabled;
    }

    public boolean getDowngradePolicySpecImpactTestEnabled()
    {
        return downgradePolicySpecImpactTestEnabled;
    }

    public boolean getDowngradePolicyTestImpactTestcaseEnabled()
    {
        return downgradePolicyTestImpactTestcaseEnabled;
    }

    public String getDowngradePolicySpecStatusUpdatedTo()
    {
        return downgradePolicySpecStatusUpdatedTo;
    }

    public String getDowngradePolicyTestStatusUpdatedTo()
    {
        return downgradePolicyTestStatusUpdatedTo;
    }

    public boolean getDowngradePolicyTestcaseIsAuthoredDisabled()
    {
        return downgradePolicyTestcaseIsAuthoredDisabled;
    }

    public boolean getDowngradePolicyTestcaseIsDevelopedDisabled()
    {
        return downgradePolicyTestcaseIsDevelopedDisabled;
    }

    public boolean getUpdatePolicyReqImpactSpecEnabled()
    {
        return updatePolicyReqImpactSpecEnabled;
    }

    public boolean getUpdatePolicyReqImpactTestEnabled()
    {
        return updatePolicyReqImpactTestEnabled;
    }

    public boolean getUpdatePolicySpecImpactTestEnabled()
    {
        return updatePolicySpecImpactTestEnabled;
    }

    public boolean getUpdatePolicyTestImpactTestcaseEnabled()
    {
        return updatePolicyTestImpactTestcaseEnabled;
    }

    public String getUpdatePolicySpecStatusUpdatedTo()
    {
        return updatePolicySpecStatusUpdatedTo;
    }

    public String getUpdatePolicyTestStatusUpdatedTo()
    {
        return updatePolicyTestStatusUpdatedTo;
    }

    public boolean getUpdatePolicyTestcaseIsAuthoredDisabled()
    {
        return updatePolicyTestcaseIsAuthoredDisabled;
    }

    public boolean getUpdatePolicyTestcaseIsDevelopedDisabled()
    {
        return updatePolicyTestcaseIsDevelopedDisabled;
    }

    public boolean isCoverageRequirementStatusEnabled()
    {
        return coverageRequirementStatusEnabled;
    }

    public int getCoverageRequirementStatusNewPercent()
    {
        return coverageRequirementStatusNewPercent;
    }

    public int getCoverageRequirementStatusAckPercent()
    {
        return coverageRequirementStatusAckPercent;
    }

    public int getCoverageRequirementStatusApprovedPercent()
    {
        return coverageRequirementStatusApprovedPercent;
    }

    public boolean isCoverageRequirementPriorityEnabled()
    {
        return coverageRequirementPriorityEnabled;
    }

    public int getCoverageRequirementPriorityLowWeight()
    {
        return coverageRequirementPriorityLowWeight;
    }

    public int getCoverageRequirementPriorityNormalWeight()
    {
        return coverageRequirementPriorityNormalWeight;
    }

    public int getCoverageRequirementPriorityHighWeight()
    {
        return coverageRequirementPriorityHighWeight;
    }

    public boolean isCoverageSpecificationStatusEnabled()
    {
        return coverageSpecificationStatusEnabled;
    }

    public int getCoverageSpecificationStatusNewPercent()
    {
        return coverageSpecificationStatusNewPercent;
    }

    public int getCoverageSpecificationStatusAckPercent()
    {
        return coverageSpecificationStatusAckPercent;
    }

    public int getCoverageSpecificationStatusApprovedPercent()
    {
        return coverageSpecificationStatusApprovedPercent;
    }

    public boolean isCoverageSpecificationPriorityEnabled()
    {
        return coverageSpecificationPriorityEnabled;
    }

    public int getCoverageSpecificationPriorityLowWeight()
    {
        return coverageSpecificationPriorityLowWeight;
    }

    public int getCoverageSpecificationPriorityNormalWeight()
    {
        return coverageSpecificationPriorityNormalWeight;
    }

    public int getCoverageSpecificationPriorityHighWeight()
    {
        return coverageSpecificationPriorityHighWeight;
    }

    public boolean isCoverageTestStatusAndExecutabilityEnabled()
    {
        return coverageTestStatusAndExecutabilityEnabled;
    }

    public int getCoverageTestStatusNewPercent()
    {
        return coverageTestStatusNewPercent;
    }

    public int getCoverageTestStatusAckPercent()
    {
        return coverageTestStatusAckPercent;
    }

    public int getCoverageTestStatusApprovedPercent()
    {
        return coverageTestStatusApprovedPercent;
    }

    public boolean isKalistickIntegrationEnabled()
    {
        return kalistickIntegrationEnabled;
    }

    public String getKalistickUrlStart()
    {
        return kalistickUrlStart;
    }

    public String getKalistickUrlStop()
    {
        return kalistickUrlStop;
    }

    public String getKalistickUrlAddCookie()
    {
        return kalistickUrlAddCookie;
    }

    public boolean isCometIntegrationEnabled()
    {
        return cometIntegrationEnabled;
    }

    public String getCometRestApiUrl()
    {
        return cometRestApiUrl;
    }

    public String getCometRestApiKey()
    {
        return cometRestApiKey;
    }

    public int getMaxNumberSelectedNodesAutoExpanded()
    {
        return maxNumberSelectedNodesAutoExpanded;
    }

    public int getMaxAgeCompletedItemsInDashboard()
    {
        return maxAgeCompletedItemsInDashboard;
    }

    public int getMaxResultsItemsAutoGenerated()
    {
        return maxResultsItemsAutoGenerated;
    }

    public String getDefaultTestcaseProcedureEditor()
    {
        return defaultTestcaseProcedureEditor;
    }

    public boolean isRichTextOnTestcaseProcedureEnabled()
    {
        return richTextOnTestcaseProcedureEnabled;
    }

    public boolean isGridEditorAutowrapEnabled()
    {
        return gridEditorAutowrapEnabled;
    }

    public boolean isIdInTreesEnabled()
    {
        return idInTreesEnabled;
    }

    public String getTreesPreferredSortType()
    {
        return treesPreferredSortType;
    }

    public boolean isShowRealtimeProgressDetails()
    {
        return showRealtimeProgressDetails;
    }

    public boolean isAutomaticallyCloseRealtimeProgressDetails()
    {
        return automaticallyCloseRealtimeProgressDetails;
    }

    public boolean isExpandAllButtonEnabled()
    {
        return expandAllButtonEnabled;
    }

    public boolean isHorizontallyScrollableTablesEnabled()
    {
        return horizontallyScrollableTablesEnabled;
    }

    public boolean isDefaultSutAutomaticallySelectedInGUI()
    {
        return defaultSutAutomaticallySelectedInGUI;
    }

    public boolean isDefaultUserAutomaticallySelectedInGUI()
    {
        return defaultUserAutomaticallySelectedInGUI;
    }

    public boolean isDefaultAgentAutomaticallySelectedInGUI()
    {
        return defaultAgentAutomaticallySelectedInGUI;
    }

    public String getDashboardBugToFixSorting()
    {
        return dashboardBugToFixSorting;
    }

    public String getDashboardBugToVerifySorting()
    {
        return dashboardBugToVerifySorting;
    }

    /**
     * zoom is also a public field; this getter returns whatever was last read or assigned.
     */
    public int getZoom()
    {
        return zoom;
    }

    public int getFontSize()
    {
        return fontSize;
    }

    public String getDownloadAlreadyExistingFilesDefaultMode()
    {
        // Only reading the file sets this value; no setter in this class changes it.
        return downloadAlreadyExistingFilesDefaultMode;
    }

    /**
     * Each setter assigns the variable first and then the key. With a null string the variable
     * becomes null, but put skips the key, so the map keeps the old value and the next
     * readVariablesFromProperties brings it back.
     */
    public void setDatabaseType(String pValue)
    {
        databaseType = pValue;
        // The new value is in the map at once but reaches the file only when saveProperties is
        // called.
        put("database.type", pValue);
    }

    public void setJarPath(String pValue)
    {
        jarPath = pValue;
        put("database.driver.jar_path", pValue);
    }

    public void setClassPath(String pValue)
    {
        classPath = pValue;
        put("database.driver.class_path", pValue);
    }

    /**
     * server and name feed isVirgin and getConnectionString, which read the variables, not the
     * map.
     */
    public void setServer(String pValue)
    {
        server = pValue;
        put("database.server", pValue);
    }

    public void setName(String pValue)
    {
        name = pValue;
        put("database.name", pValue);
    }

    public void setTemplate(String pValue)
    {
        template = pValue;
        put("database.connection.template", pValue);
    }

    public void setUsername(String pValue)
    {
        username = pValue;
        put("database.username", pValue);
    }

    public void setPassword(String pValue)
    {
        password = pValue;
        put("database.password", pValue);
    }

    /**
     * Boolean setters encode through CConfPropertiesUtils.booleanToString, matching
     * updatePropertiesFromVariables, so the key never disagrees with a later full rewrite.
     */
    public void setAcceptAnyCertificate(boolean pValue)
    {
        acceptAnyCertificate = pValue;
        put("database.accept_any_certificate", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setCertificate(String pValue)
    {
        certificate = pValue;
        put("database.certificate", pValue);
    }

    /**
     * Int setters write Integer.toString of the value; no range is checked, so 0 or a negative
     * count is stored as given.
     */
    public void setMaxNumberConnections(int pValue)
    {
        maxNumberConnections = pValue;
        put("database.max_number_connections", Integer.toString(pValue));
    }

    public void setMysqlSortCollation(String pValue)
    {
        mysqlSortCollation = pValue;
        put("database.mysql.sort_collation", pValue);
    }

    public void setSshTunnelingEnabled(boolean pValue)
    {
        sshTunnelingEnabled = pValue;
        put("ssh.tunneling.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setSshTunnelingServer(String pValue)
    {
        sshTunnelingServer = pValue;
        put("ssh.tunneling.server", pValue);
    }

    public void setSshTunnelingUseXStudioLoginUsernamePassword(boolean pValue)
    {
        sshTunnelingUseXStudioLoginUsernamePassword = pValue;
        put("ssh.tunneling.use.login.credentials", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setSshTunnelingUsername(String pValue)
    {
        sshTunnelingUsername = pValue;
        put("ssh.tunneling.username", pValue);
    }

    public void setSshTunnelingPassword(String pValue)
    {
        sshTunnelingPassword = pValue;
        put("ssh.tunneling.password", pValue);
    }

    /**
     * Any int is accepted, including values outside the port range; the stored text is parsed back
     * unchanged by readInt.
     */
    public void setSshTunnelingPort(int pValue)
    {
        sshTunnelingPort = pValue;
        put("ssh.tunneling.port", Integer.toString(pValue));
    }

    public void setSshTunnelingSourcePort(int pValue)
    {
        sshTunnelingSourcePort = pValue;
        put("ssh.tunneling.source.port", Integer.toString(pValue));
    }

    public void setSshTunnelingDestinationPort(int pValue)
    {
        sshTunnelingDestinationPort = pValue;
        put("ssh.tunneling.destination.port", Integer.toString(pValue));
    }

    public void setRestApiBaseUrl(String pValue)
    {
        restApiBaseUrl = pValue;
        put("rest.api.base.url", pValue);
    }

    public void setRestApiDefaultUsername(String pValue)
    {
        restApiDefaultUsername = pValue;
        put("rest.api.default.username", pValue);
    }

    public void setRestApiDefaultPassword(String pValue)
    {
        restApiDefaultPassword = pValue;
        put("rest.api.default.password", pValue);
    }

    public void setSmtpHost(String pValue)
    {
        smtpHost = pValue;
        put("smtp.host", pValue);
    }

    /**
     * Takes a string, so any text is stored; readInt never sees this key.
     */
    public void setSmtpPort(String pValue)
    {
        smtpPort = pValue;
        put("smtp.port", pValue);
    }

    public void setSmtpUsername(String pValue)
    {
        smtpUsername = pValue;
        put("smtp.username", pValue);
    }

    public void setSmtpPassword(String pValue)
    {
        smtpPassword = pValue;
        put("smtp.password", pValue);
    }

    public void setSmtpFrom(String pValue)
    {
        smtpFrom = pValue;
        put("smtp.from", pValue);
    }

    public void setSmtpSecureConnection(String pValue)
    {
        smtpSecureConnection = pValue;
        put("smtp.secure.connection", pValue);
    }

    public void setSmtpCertificate(String pValue)
    {
        smtpCertificate = pValue;
        put("smtp.certificate", pValue);
    }

    public void setEmailNotificationPerFailedTestcaseEnabled(boolean pValue)
    {
        emailNotificationPerFailedTestcaseEnabled = pValue;
        put("email.notification.per.failed.testcase.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setEmailNotificationOnlyOnStatusChangeEnabled(boolean pValue)
    {
        emailNotificationOnlyOnStatusChangeEnabled = pValue;
        put("email.notification.only.on.status.change.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setLdapEnabled(boolean pValue)
    {
        ldapEnabled = pValue;
        put("ldap.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setLdapRoot(String pValue)
    {
        ldapRoot = pValue;
        put("ldap.root", pValue);
    }

    public void setLdapUserFilter(String pValue)
    {
        ldapUserFilter = pValue;
        put("ldap.user.filter", pValue);
    }

    public void setLdapConnectionUsername(String pValue)
    {
        ldapConnectionUsername = pValue;
        put("ldap.connection.username", pValue);
    }

    public void setLdapConnectionPassword(String pValue)
    {
        ldapConnectionPassword = pValue;
        put("ldap.connection.password", pValue);
    }

    public void setLdapConnectionUrl(String pValue)
    {
        ldapConnectionUrl = pValue;
        put("ldap.connection.url", pValue);
    }

    public void setLdapNameAttribute(String pValue)
    {
        ldapNameAttribute = pValue;
        put("ldap.name.attribute", pValue);
    }

    public void setLdapEmailAttribute(String pValue)
    {
        ldapEmailAttribute = pValue;
        put("ldap.email.attribute", pValue);
    }

    public void setLdapFollowReferral(boolean pValue)
    {
        ldapFollowReferral = pValue;
        put("ldap.follow.referral", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setLdapCertificate(String pValue)
    {
        ldapCertificate = pValue;
        put("ldap.certificate", pValue);
    }

    public void setSnmpCommunityName(String pValue)
    {
        snmpCommunityName = pValue;
        put("snmp.community.name", pValue);
    }

    public void setSnmpVersion(String pValue)
    {
        snmpVersion = pValue;
        put("snmp.version", pValue);
    }

    public void setRiskProbabilityUsageWeight(int pValue)
    {
        riskProbabilityUsageWeight = pValue;
        put("risk.probability.usage.weight", Integer.toString(pValue));
    }

    public void setRiskProbabilityComplexityWeight(int pValue)
    {
        riskProbabilityComplexityWeight = pValue;
        put("risk.probability.complexity.weight", Integer.toString(pValue));
    }

    public void setRiskProbabilityMaturityWeight(int pValue)
    {
        riskProbabilityMaturityWeight = pValue;
        put("risk.probability.maturity.weight", Integer.toString(pValue));
    }

    public void setRiskLimitMaximum(int pValue)
    {
        riskLimitMaximum = pValue;
        put("risk.limit.maximum", Integer.toString(pValue));
    }

    public void setRiskLimitHigh(int pValue)
    {
        riskLimitHigh = pValue;
        put("risk.limit.high", Integer.toString(pValue));
    }

    public void setRiskLimitModerate(int pValue)
    {
        riskLimitModerate = pValue;
        put("risk.limit.moderate", Integer.toString(pValue));
    }

    public void setCompanySplashscreen(String pValue)
    {
        companySplashscreen = pValue;
        put("company.splashscreen", pValue);
    }

    public void setCompanyLogo(String pValue)
    {
        companyLogo = pValue;
        put("company.logo", pValue);
    }

    public void setCompanyIcon(String pValue)
    {
        companyIcon = pValue;
        put("company.icon", pValue);
    }

    public void setCompanyIntroPage(String pValue)
    {
        companyIntroPage = pValue;
        put("company.intro.page", pValue);
    }

    public void setAppTitle(String pValue)
    {
        appTitle = pValue;
        put("app.title", pValue);
    }

    public void setReportDocxHeader(String pValue)
    {
        reportDocxHeader = pValue;
        put("report.docx.header", pValue);
    }

    /**
     * The terminology setters store exactly the text given, and readString trims it on the next
     * read.
     */
    public void setTerminologySut(String pValue)
    {
        terminologySut = pValue;
        put("terminology.sut", pValue);
    }

    public void setTerminologyRequirement(String pValue)
    {
        terminologyRequirement = pValue;
        put("terminology.requirement", pValue);
    }

    public void setTerminologySpecification(String pValue)
    {
        terminologySpecification = pValue;
        put("terminology.specification", pValue);
    }

    public void setTerminologyBug(String pValue)
    {
        terminologyBug = pValue;
        put("terminology.bug", pValue);
    }

    public void setTerminologyAgent(String pValue)
    {
        terminologyAgent = pValue;
        put("terminology.agent", pValue);
    }

    public void setTerminologyComment(String pValue)
    {
        terminologyComment = pValue;
        put("terminology.comment", pValue);
    }

    public void setTerminologyRequirementStatusNew(String pValue)
    {
        terminologyRequirementStatusNew = pValue;
        put("terminology.requirement.status.new", pValue);
    }

    public void setTerminologyRequirementStatusAck(String pValue)
    {
        terminologyRequirementStatusAck = pValue;
        put("terminology.requirement.status.ack", pValue);
    }

    public void setTerminologyRequirementStatusApproved(String pValue)
    {
        terminologyRequirementStatusApproved = pValue;
        put("terminology.requirement.status.approved", pValue);
    }

    public void setTerminologySpecificationStatusNew(String pValue)
    {
        terminologySpecificationStatusNew = pValue;
        put("terminology.specification.status.new", pValue);
    }

    public void setTerminologySpecificationStatusAck(String pValue)
    {
        terminologySpecificationStatusAck = pValue;
        put("terminology.specification.status.ack", pValue);
    }

    public void setTerminologySpecificationStatusApproved(String pValue)
    {
        terminologySpecificationStatusApproved = pValue;
        put("terminology.specification.status.approved", pValue);
    }

    public void setTerminologyTestStatusNew(String pValue)
    {
        terminologyTestStatusNew = pValue;
        put("terminology.test.status.new", pValue);
    }

    public void setTerminologyTestStatusAck(String pValue)
    {
        terminologyTestStatusAck = pValue;
        put("terminology.test.status.ack", pValue);
    }

    public void setTerminologyTestStatusApproved(String pValue)
    {
        terminologyTestStatusApproved = pValue;
        put("terminology.test.status.approved", pValue);
    }

    public void setTerminologyCampaignSessionStatusNew(String pValue)
    {
        terminologyCampaignSessionStatusNew = pValue;
        put("terminology.campaign.session.status.new", pValue);
    }

    public void setTerminologyCampaignSessionStatusAck(String pValue)
    {
        terminologyCampaignSessionStatusAck = pValue;
        put("terminology.campaign.session.status.ack", pValue);
    }

    public void setTerminologyCampaignSessionStatusApproved(String pValue)
    {
        terminologyCampaignSessionStatusApproved = pValue;
        put("terminology.campaign.session.status.approved", pValue);
    }

    public void setTerminologyDefectStatusNew(String pValue)
    {
        terminologyDefectStatusNew = pValue;
        put("terminology.defect.status.new", pValue);
    }

    public void setTerminologyDefectStatusAssigned(String pValue)
    {
        terminologyDefectStatusAssigned = pValue;
        put("terminology.defect.status.assigned", pValue);
    }

    public void setTerminologyDefectStatusAck(String pValue)
    {
        terminologyDefectStatusAck = pValue;
        put("terminology.defect.status.ack", pValue);
    }

    public void setTerminologyDefectStatusResolved(String pValue)
    {
        terminologyDefectStatusResolved = pValue;
        put("terminology.defect.status.resolved", pValue);
    }

    public void setTerminologyDefectStatusClosed(String pValue)
    {
        terminologyDefectStatusClosed = pValue;
        put("terminology.defect.status.closed", pValue);
    }

    public void setTerminologySprintStatusNew(String pValue)
    {
        terminologySprintStatusNew = pValue;
        put("terminology.sprint.status.new", pValue);
    }

    public void setTerminologySprintStatusRunning(String pValue)
    {
        terminologySprintStatusRunning = pValue;
        put("terminology.sprint.status.running", pValue);
    }

    public void setTerminologySprintStatusFinished(String pValue)
    {
        terminologySprintStatusFinished = pValue;
        put("terminology.sprint.status.finished", pValue);
    }

    public void setAttachmentsStorageType(String pValue)
    {
        attachmentsStorageType = pValue;
        put("attachments.storage.type", pValue);
    }

    public void setAttachmentsFileSystemPath(String pValue)
    {
        attachmentsFileSystemPath = pValue;
        put("attachments.file.system.path", pValue);
    }

    public void setAttachmentsFileSystemUsername(String pValue)
    {
        attachmentsFileSystemUsername = pValue;
        put("attachments.file.system.username", pValue);
    }

    public void setAttachmentsFileSystemPassword(String pValue)
    {
        attachmentsFileSystemPassword = pValue;
        put("attachments.file.system.password", pValue);
    }

    public void setAttachmentsTestExecutionAttachmentMaxSize(int pValue)
    {
        attachmentsTestExecutionAttachmentMaxSize = pValue;
        put("attachments.test.execution.attachment.max.size", Integer.toString(pValue));
    }

    public void setAttachmentsStandardAttachmentMaxSize(int pValue)
    {
        attachmentsStandardAttachmentMaxSize = pValue;
        put("attachments.standard.attachment.max.size", Integer.toString(pValue));
    }

    public void setRichTextVerificationEnabled(boolean pValue)
    {
        richTextVerificationEnabled = pValue;
        put("rich.text.verification.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setSpellCheckerEnabled(boolean pValue)
    {
        spellCheckerEnabled = pValue;
        put("spell.checker.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setTestplanAutocompletionEnabled(boolean pValue)
    {
        testplanAutocompletionEnabled = pValue;
        put("testplan.autocompletion.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setDefectSubmissionEnabled(boolean pValue)
    {
        defectSubmissionEnabled = pValue;
        put("defect.submission.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setNotImplementedTestcaseNotificationEnabled(boolean pValue)
    {
        notImplementedTestcaseNotificationEnabled = pValue;
        put("not.implemented.testcase.notification.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setDefectExternalIdEditionEnabled(boolean pValue)
    {
        defectExternalIdEditionEnabled = pValue;
        put("defect.external.id.edition.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setDefaultReadyForManualRun(boolean pValue)
    {
        defaultReadyForManualRun = pValue;
        put("default.ready.for.manual.run", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setDefaultReadyForAutomatedRun(boolean pValue)
    {
        defaultReadyForAutomatedRun = pValue;
        put("default.ready.for.automated.run", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setSubmitButtonFirst(boolean pValue)
    {
        submitButtonFirst = pValue;
        put("submit.button.first", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setAutoSubmitEnabled(boolean pValue)
    {
        autoSubmitEnabled = pValue;
        put("auto.submit.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setRememberLastUserInLoginScreen(boolean pValue)
    {
        rememberLastUserInLoginScreen = pValue;
        put("remember.last.user.in.login.screen", CConfPropertiesUtils.booleanToString(pValue));
    }

    /**
     * Stored in decimal; 0 is also the default when the key is absent.
     */
    public void setLogoutTimeout(int pValue)
    {
        logoutTimeout = pValue;
        put("logout.timeout", Integer.toString(pValue));
    }

    public void setDatesReferenceTimezone(String pValue)
    {
        datesReferenceTimezone = pValue;
        put("dates.reference.timezone", pValue);
    }

    public void setDailyProcessScheduleTime(String pValue)
    {
        dailyProcessScheduleTime = pValue;
        put("daily.process.schedule.time", pValue);
    }

    public void setServletTraceLevel(String pValue)
    {
        servletTraceLevel = pValue;
        put("servlet.trace.level", pValue);
    }

    public void setSpecificationInLifecycleEnabled(boolean pValue)
    {
        specificationInLifecycleEnabled = pValue;
        put("specification.in.lifecycle.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setTriggerImplementation(String pValue)
    {
        triggerImplementation = pValue;
        put("trigger.implementation", pValue);
    }

    public void setModelsAndGlossariesRepositoryUrl(String pValue)
    {
        modelsAndGlossariesRepositoryUrl = pValue;
        put("models.and.glossaries.repository.url", pValue);
    }

    public void setTimeoutKeepaliveApplication(int pValue)
    {
        timeoutKeepaliveApplication = pValue;
        put("timeout.keepalive.application", Integer.toString(pValue));
    }

    public void setTimeoutKeepaliveBug(int pValue)
    {
        timeoutKeepaliveBug = pValue;
        put("timeout.keepalive.bug", Integer.toString(pValue));
    }

    public void setTimeoutKeepaliveRequirement(int pValue)
    {
        timeoutKeepaliveRequirement = pValue;
        put("timeout.keepalive.requirement", Integer.toString(pValue));
    }

    public void setTimeoutRealtimeProgressDetails(int pValue)
    {
        timeoutRealtimeProgressDetails = pValue;
        put("timeout.realtime.progress.details", Integer.toString(pValue));
    }

    public void setIgnoreNotExecutableInProgressAndQuality(boolean pValue)
    {
        ignoreNotExecutableInProgressAndQuality = pValue;
        put("ignore.not.executable.in.progress.and.quality", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setNotExecutableSignificantResultInHistory(boolean pValue)
    {
        notExecutableSignificantResultInHistory = pValue;
        put("not.executable.significant.result.in.history", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setNotExecutableSignificantResultInSteps(boolean pValue)
    {
        notExecutableSignificantResultInSteps = pValue;
        put("not.executable.significant.result.in.steps", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setNotExecutableSignificantResultInTestcases(boolean pValue)
    {
        notExecutableSignificantResultInTestcases = pValue;
        put("not.executable.significant.result.in.testcases", CConfPropertiesUtils.booleanToString(pValue));
    }

    /**
     * This setter and the two after it feed the getters named isBatchFailedTestXmlExportEnabled
     * and getBatchFailedTestXmlExport....
     */
    public void setSessionExportForScriptingEnabled(boolean pValue)
    {
        sessionExportForScriptingEnabled = pValue;
        put("session.export.for.scripting.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setSessionExportDestinationFolder(String pValue)
    {
        sessionExportDestinationFolder = pValue;
        put("session.export.destination.folder", pValue);
    }

    public void setSessionExportScriptPath(String pValue)
    {
        sessionExportScriptPath = pValue;
        put("session.export.script.path", pValue);
    }

    public void setOfflineModeEnabled(boolean pValue)
    {
        offlineModeEnabled = pValue;
        put("offline.mode.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setCheckConnectorRequirementServerSettings(boolean pValue)
    {
        checkConnectorRequirementServerSettings = pValue;
        put("check.connector.requirement.server.settings", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setCheckConnectorBugTrackingServerSettings(boolean pValue)
    {
        checkConnectorBugTrackingServerSettings = pValue;
        put("check.connector.bug.tracking.server.settings", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setOneLinkOnSutTriggersCoverage(boolean pValue)
    {
        oneLinkOnSutTriggersCoverage = pValue;
        put("one.link.on.sut.triggers.coverage", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setOneLinkOnRequirementTriggersCoverage(boolean pValue)
    {
        oneLinkOnRequirementTriggersCoverage = pValue;
        put("one.link.on.requirement.triggers.coverage", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setOneLinkOnSpecificationTriggersCoverage(boolean pValue)
    {
        oneLinkOnSpecificationTriggersCoverage = pValue;
        put("one.link.on.specification.triggers.coverage", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setSessionRerunAuthorized(boolean pValue)
    {
        sessionRerunAuthorized = pValue;
        put("session.rerun.authorized", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setManualSessionRerunAuthorized(boolean pValue)
    {
        manualSessionRerunAuthorized = pValue;
        put("manual.session.rerun.authorized", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setEverySingleStepInitializedToNotExecuted(boolean pValue)
    {
        everySingleStepInitializedToNotExecuted = pValue;
        put("every.single.step.initialized.to.not.executed", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setCommentsMandatoryWithManualTesting(boolean pValue)
    {
        commentsMandatoryWithManualTesting = pValue;
        put("comments.mandatory.with.manual.testing", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setCommentsTemplate(String pValue)
    {
        commentsTemplate = pValue;
        put("comments.template", pValue);
    }

    public void setAssistantGenerationBugsWithManualTestingEnabled(boolean pValue)
    {
        assistantGenerationBugsWithManualTestingEnabled = pValue;
        put("assistant.generation.bugs.with.manual.testing.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setBugsMandatoryForFailedTestsWithManualTesting(boolean pValue)
    {
        bugsMandatoryForFailedTestsWithManualTesting = pValue;
        put("bugs.mandatory.for.failed.tests.with.manual.testing", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setPreferredLoadingMethod(String pValue)
    {
        preferredLoadingMethod = pValue;
        put("preferred.loading.method", pValue);
    }

    public void setMaxNumberFailedAuthentication(int pValue)
    {
        maxNumberFailedAuthentication = pValue;
        put("max.number.failed.authentication", Integer.toString(pValue));
    }

    /**
     * Writes the key that getPasswordMinimumCharacterNumber's field is read from.
     */
    public void setPasswordMinimumCharacterMaxNumber(int pValue)
    {
        passwordMinimumCharacterMaxNumber = pValue;
        put("password.minimum.character.max.number", Integer.toString(pValue));
    }

    public void setPasswordMustIncludeUppercaseCharacter(boolean pValue)
    {
        passwordMustIncludeUppercaseCharacter = pValue;
        put("password.must.include.uppercase.character", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setPasswordMustIncludeLowercaseCharacter(boolean pValue)
    {
        passwordMustIncludeLowercaseCharacter = pValue;
        put("password.must.include.lowercase.character", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setPasswordMustIncludeSpecialCharacter(boolean pValue)
    {
        passwordMustIncludeSpecialCharacter = pValue;
        put("password.must.include.special.character", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setPasswordMustIncludeNumberCharacter(boolean pValue)
    {
        passwordMustIncludeNumberCharacter = pValue;
        put("password.must.include.number.character", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setPasswordNonIdentical(int pValue)
    {
        passwordNonIdentical = pValue;
        put("password.non.identical", Integer.toString(pValue));
    }

    public void setPasswordExpirationDelay(int pValue)
    {
        passwordExpirationDelay = pValue;
        put("password.expiration.delay", Integer.toString(pValue));
    }

    public void setDowngradePolicyReqImpactSpecEnabled(boolean pValue)
    {
        downgradePolicyReqImpactSpecEnabled = pValue;
        put("downgrade.policy.req.impact.spec.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setDowngradePolicyReqImpactTestEnabled(boolean pValue)
    {
        downgradePolicyReqImpactTestEnabled = pValue;
        put("downgrade.policy.req.impact.test.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setDowngradePolicySpecImpactTestEnabled(boolean pValue)
    {
        downgradePolicySpecImpactTestEnabled = pValue;
        put("downgrade.policy.spec.impact.test.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setDowngradePolicyTestImpactTestcaseEnabled(boolean pValue)
    {
        downgradePolicyTestImpactTestcaseEnabled = pValue;
        put("downgrade.policy.test.impact.testcase.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    /**
     * The "updated to" strings are stored as given and compared nowhere in this class; "Not
     * updated" is the default a missing key gives.
     */
    public void setDowngradePolicySpecStatusUpdatedTo(String pValue)
    {
        downgradePolicySpecStatusUpdatedTo = pValue;
        put("downgrade.policy.spec.status.updated.to", pValue);
    }

    public void setDowngradePolicyTestStatusUpdatedTo(String pValue)
    {
        downgradePolicyTestStatusUpdatedTo = pValue;
        put("downgrade.policy.test.status.updated.to", pValue);
    }

    public void setDowngradePolicyTestcaseIsAuthoredDisabled(boolean pValue)
    {
        downgradePolicyTestcaseIsAuthoredDisabled = pValue;
        put("downgrade.policy.testcase.is.authored.disabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setDowngradePolicyTestcaseIsDevelopedDisabled(boolean pValue)
    {
        downgradePolicyTestcaseIsDevelopedDisabled = pValue;
        put("downgrade.policy.testcase.is.developed.disabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setUpdatePolicyReqImpactSpecEnabled(boolean pValue)
    {
        updatePolicyReqImpactSpecEnabled = pValue;
        put("update.policy.req.impact.spec.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setUpdatePolicyReqImpactTestEnabled(boolean pValue)
    {
        updatePolicyReqImpactTestEnabled = pValue;
        put("update.policy.req.impact.test.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setUpdatePolicySpecImpactTestEnabled(boolean pValue)
    {
        updatePolicySpecImpactTestEnabled = pValue;
        put("update.policy.spec.impact.test.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setUpdatePolicyTestImpactTestcaseEnabled(boolean pValue)
    {
        updatePolicyTestImpactTestcaseEnabled = pValue;
        put("update.policy.test.impact.testcase.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setUpdatePolicySpecStatusUpdatedTo(String pValue)
    {
        updatePolicySpecStatusUpdatedTo = pValue;
        put("update.policy.spec.status.updated.to", pValue);
    }

    public void setUpdatePolicyTestStatusUpdatedTo(String pValue)
    {
        updatePolicyTestStatusUpdatedTo = pValue;
        put("update.policy.test.status.updated.to", pValue);
    }

    public void setUpdatePolicyTestcaseIsAuthoredDisabled(boolean pValue)
    {
        updatePolicyTestcaseIsAuthoredDisabled = pValue;
        put("update.policy.testcase.is.authored.disabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setUpdatePolicyTestcaseIsDevelopedDisabled(boolean pValue)
    {
        updatePolicyTestcaseIsDevelopedDisabled = pValue;
        put("update.policy.testcase.is.developed.disabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setCoverageRequirementStatusEnabled(boolean pValue)
    {
        coverageRequirementStatusEnabled = pValue;
        put("coverage.requirement.status.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setCoverageRequirementStatusNewPercent(int pValue)
    {
        coverageRequirementStatusNewPercent = pValue;
        put("coverage.requirement.status.new.percent", Integer.toString(pValue));
    }

    public void setCoverageRequirementStatusAckPercent(int pValue)
    {
        coverageRequirementStatusAckPercent = pValue;
        put("coverage.requirement.status.ack.percent", Integer.toString(pValue));
    }

    public void setCoverageRequirementStatusApprovedPercent(int pValue)
    {
        coverageRequirementStatusApprovedPercent = pValue;
        put("coverage.requirement.status.approved.percent", Integer.toString(pValue));
    }

    public void setCoverageRequirementPriorityEnabled(boolean pValue)
    {
        coverageRequirementPriorityEnabled = pValue;
        put("coverage.requirement.priority.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setCoverageRequirementPriorityLowWeight(int pValue)
    {
        coverageRequirementPriorityLowWeight = pValue;
        put("coverage.requirement.priority.low.weight", Integer.toString(pValue));
    }

    public void setCoverageRequirementPriorityNormalWeight(int pValue)
    {
        coverageRequirementPriorityNormalWeight = pValue;
        put("coverage.requirement.priority.normal.weight", Integer.toString(pValue));
    }

    public void setCoverageRequirementPriorityHighWeight(int pValue)
    {
        coverageRequirementPriorityHighWeight = pValue;
        put("coverage.requirement.priority.high.weight", Integer.toString(pValue));
    }

    public void setCoverageSpecificationStatusEnabled(boolean pValue)
    {
        coverageSpecificationStatusEnabled = pValue;
        put("coverage.specification.status.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setCoverageSpecificationStatusNewPercent(int pValue)
    {
        coverageSpecificationStatusNewPercent = pValue;
        put("coverage.specification.status.new.percent", Integer.toString(pValue));
    }

    public void setCoverageSpecificationStatusAckPercent(int pValue)
    {
        coverageSpecificationStatusAckPercent = pValue;
        put("coverage.specification.status.ack.percent", Integer.toString(pValue));
    }

    public void setCoverageSpecificationStatusApprovedPercent(int pValue)
    {
        coverageSpecificationStatusApprovedPercent = pValue;
        put("coverage.specification.status.approved.percent", Integer.toString(pValue));
    }

    public void setCoverageSpecificationPriorityEnabled(boolean pValue)
    {
        coverageSpecificationPriorityEnabled = pValue;
        put("coverage.specification.priority.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setCoverageSpecificationPriorityLowWeight(int pValue)
    {
        coverageSpecificationPriorityLowWeight = pValue;
        put("coverage.specification.priority.low.weight", Integer.toString(pValue));
    }

    public void setCoverageSpecificationPriorityNormalWeight(int pValue)
    {
        coverageSpecificationPriorityNormalWeight = pValue;
        put("coverage.specification.priority.normal.weight", Integer.toString(pValue));
    }

    public void setCoverageSpecificationPriorityHighWeight(int pValue)
    {
        coverageSpecificationPriorityHighWeight = pValue;
        put("coverage.specification.priority.high.weight", Integer.toString(pValue));
    }

    public void setCoverageTestStatusAndExecutabilityEnabled(boolean pValue)
    {
        coverageTestStatusAndExecutabilityEnabled = pValue;
        put("coverage.test.status.and.executability.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setCoverageTestStatusNewPercent(int pValue)
    {
        coverageTestStatusNewPercent = pValue;
        put("coverage.test.status.new.percent", Integer.toString(pValue));
    }

    public void setCoverageTestStatusAckPercent(int pValue)
    {
        coverageTestStatusAckPercent = pValue;
        put("coverage.test.status.ack.percent", Integer.toString(pValue));
    }

    public void setCoverageTestStatusApprovedPercent(int pValue)
    {
        coverageTestStatusApprovedPercent = pValue;
        put("coverage.test.status.approved.percent", Integer.toString(pValue));
    }

    public void setKalistickIntegrationEnabled(boolean pValue)
    {
        kalistickIntegrationEnabled = pValue;
        put("kalistick.integration.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setKalistickUrlStart(String pValue)
    {
        kalistickUrlStart = pValue;
        put("kalistick.url.start", pValue);
    }

    public void setKalistickUrlStop(String pValue)
    {
        kalistickUrlStop = pValue;
        put("kalistick.url.stop", pValue);
    }

    public void setKalistickUrlAddCookie(String pValue)
    {
        kalistickUrlAddCookie = pValue;
        put("kalistick.url.add.cookie", pValue);
    }

    public void setCometIntegrationEnabled(boolean pValue)
    {
        cometIntegrationEnabled = pValue;
        put("comet.integration.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setCometRestApiUrl(String pValue)
    {
        cometRestApiUrl = pValue;
        put("comet.rest.api.url", pValue);
    }

    public void setCometRestApiKey(String pValue)
    {
        cometRestApiKey = pValue;
        put("comet.rest.api.key", pValue);
    }

    /**
     * From here on the setters cover the GUI preferences that addServerPreferences also sets in
     * bulk.
     */
    public void setMaxNumberSelectedNodesAutoExpanded(int pValue)
    {
        maxNumberSelectedNodesAutoExpanded = pValue;
        put("max.number.selected.nodes.auto.expanded", Integer.toString(pValue));
    }

    public void setMaxAgeCompletedItemsInDashboard(int pValue)
    {
        maxAgeCompletedItemsInDashboard = pValue;
        put("max.age.completed.items.in.dashboard", Integer.toString(pValue));
    }

    public void setMaxResultsItemsAutoGenerated(int pValue)
    {
        maxResultsItemsAutoGenerated = pValue;
        put("max.results.items.auto.generated", Integer.toString(pValue));
    }

    public void setDefaultTestcaseProcedureEditor(String pValue)
    {
        defaultTestcaseProcedureEditor = pValue;
        put("default.testcase.procedure.editor", pValue);
    }

    public void setRichTextOnTestcaseProcedureEnabled(boolean pValue)
    {
        richTextOnTestcaseProcedureEnabled = pValue;
        put("rich.text.on.testcase.procedure.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setGridEditorAutowrapEnabled(boolean pValue)
    {
        gridEditorAutowrapEnabled = pValue;
        put("grid.editor.autowrap.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setIdInTreesEnabled(boolean pValue)
    {
        idInTreesEnabled = pValue;
        put("id.in.trees.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setTreesPreferredSortType(String pValue)
    {
        treesPreferredSortType = pValue;
        put("trees.preferred.sort.type", pValue);
    }

    public void setShowRealtimeProgressDetails(boolean pValue)
    {
        showRealtimeProgressDetails = pValue;
        put("show.realtime.progress.details", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setAutomaticallyCloseRealtimeProgressDetails(boolean pValue)
    {
        automaticallyCloseRealtimeProgressDetails = pValue;
        put("automatically.close.realtime.progress.details", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setExpandAllButtonEnabled(boolean pValue)
    {
        expandAllButtonEnabled = pValue;
        put("expand.all.button.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setHorizontallyScrollableTablesEnabled(boolean pValue)
    {
        horizontallyScrollableTablesEnabled = pValue;
        put("horizontally.scrollable.tables.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setDefaultSutAutomaticallySelectedInGUI(boolean pValue)
    {
        defaultSutAutomaticallySelectedInGUI = pValue;
        put("default.sut.automatically.selected.in.gui", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setDefaultUserAutomaticallySelectedInGUI(boolean pValue)
    {
        defaultUserAutomaticallySelectedInGUI = pValue;
        put("default.user.automatically.selected.in.gui", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setDefaultAgentAutomaticallySelectedInGUI(boolean pValue)
    {
        defaultAgentAutomaticallySelectedInGUI = pValue;
        put("default.agent.automatically.selected.in.gui", CConfPropertiesUtils.booleanToString(pValue));
    }

    /**
     * Setting a height also fixes its key in the map, so the 80, 150 or 100 read defaults no
     * longer apply to it.
     */
    public void setDefaultRichTextHeight(int pValue)
    {
        defaultRichTextHeight = pValue;
        put("default.rich.text.height", Integer.toString(pValue));
    }

    public void setDescriptionRichTextSutHeight(int pValue)
    {
        descriptionRichTextSutHeight = pValue;
        put("description.rich.text.sut.height", Integer.toString(pValue));
    }

    public void setIntroductionRichTextSutHeight(int pValue)
    {
        introductionRichTextSutHeight = pValue;
        put("introduction.rich.text.sut.height", Integer.toString(pValue));
    }

    public void setConclusionRichTextSutHeight(int pValue)
    {
        conclusionRichTextSutHeight = pValue;
        put("conclusion.rich.text.sut.height", Integer.toString(pValue));
    }

    public void setDescriptionRichTextReqHeight(int pValue)
    {
        descriptionRichTextReqHeight = pValue;
        put("description.rich.text.req.height", Integer.toString(pValue));
    }

    public void setDescriptionRichTextSpecHeight(int pValue)
    {
        descriptionRichTextSpecHeight = pValue;
        put("description.rich.text.spec.height", Integer.toString(pValue));
    }

    public void setDescriptionRichTextTestHeight(int pValue)
    {
        descriptionRichTextTestHeight = pValue;
        put("description.rich.text.test.height", Integer.toString(pValue));
    }

    public void setDescriptionRichTextTestcaseHeight(int pValue)
    {
        descriptionRichTextTestcaseHeight = pValue;
        put("description.rich.text.testcase.height", Integer.toString(pValue));
    }

    public void setDescriptionRichTextBugHeight(int pValue)
    {
        descriptionRichTextBugHeight = pValue;
        put("description.rich.text.bug.height", Integer.toString(pValue));
    }

    public void setStepToReproduceRichTextBugHeight(int pValue)
    {
        stepToReproduceRichTextBugHeight = pValue;
        put("step.to.reproduce.rich.text.bug.height", Integer.toString(pValue));
    }

    public void setDashboardBugToFixSorting(String pValue)
    {
        dashboardBugToFixSorting = pValue;
        put("dashboard.bug.to.fix.sorting", pValue);
    }

    public void setDashboardBugToVerifySorting(String pValue)
    {
        dashboardBugToVerifySorting = pValue;
        put("dashboard.bug.to.verify.sorting", pValue);
    }

    public void setCoverageInSutTreeEnabled(boolean pValue)
    {
        coverageInSutTreeEnabled = pValue;
        put("coverage.in.sut.tree.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setCoverageNumbersInSutTreeEnabled(boolean pValue)
    {
        coverageNumbersInSutTreeEnabled = pValue;
        put("coverage.numbers.in.sut.tree.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setQualityInSutTreeEnabled(boolean pValue)
    {
        qualityInSutTreeEnabled = pValue;
        put("quality.in.sut.tree.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setQualityNumbersInSutTreeEnabled(boolean pValue)
    {
        qualityNumbersInSutTreeEnabled = pValue;
        put("quality.numbers.in.sut.tree.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setSutNumbersInSutTreeEnabled(boolean pValue)
    {
        sutNumbersInSutTreeEnabled = pValue;
        put("sut.numbers.in.sut.tree.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setCoverageInRequirementTreeEnabled(boolean pValue)
    {
        coverageInRequirementTreeEnabled = pValue;
        put("coverage.in.requirement.tree.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setCoverageNumbersInRequirementTreeEnabled(boolean pValue)
    {
        coverageNumbersInRequirementTreeEnabled = pValue;
        put("coverage.numbers.in.requirement.tree.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setRequirementNumbersInRequirementTreeEnabled(boolean pValue)
    {
        requirementNumbersInRequirementTreeEnabled = pValue;
        put("requirement.numbers.in.requirement.tree.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setCoverageInSpecificationTreeEnabled(boolean pValue)
    {
        coverageInSpecificationTreeEnabled = pValue;
        put("coverage.in.specification.tree.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setCoverageNumbersInSpecificationTreeEnabled(boolean pValue)
    {
        coverageNumbersInSpecificationTreeEnabled = pValue;
        put("coverage.numbers.in.specification.tree.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setSpecificationNumbersInSpecificationTreeEnabled(boolean pValue)
    {
        specificationNumbersInSpecificationTreeEnabled = pValue;
        put("specification.numbers.in.specification.tree.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setTestNumbersInTestTreeEnabled(boolean pValue)
    {
        testNumbersInTestTreeEnabled = pValue;
        put("test.numbers.in.test.tree.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setTestcaseNumbersInTestTreeEnabled(boolean pValue)
    {
        testcaseNumbersInTestTreeEnabled = pValue;
        put("testcase.numbers.in.test.tree.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setDefectNumbersInTestTreeEnabled(boolean pValue)
    {
        defectNumbersInTestTreeEnabled = pValue;
        put("defect.numbers.in.test.tree.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setProgressInCampaignTreeEnabled(boolean pValue)
    {
        progressInCampaignTreeEnabled = pValue;
        put("progress.in.campaign.tree.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setProgressNumbersInCampaignTreeEnabled(boolean pValue)
    {
        progressNumbersInCampaignTreeEnabled = pValue;
        put("progress.numbers.in.campaign.tree.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setResultInCampaignTreeEnabled(boolean pValue)
    {
        resultInCampaignTreeEnabled = pValue;
        put("result.in.campaign.tree.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setResultNumbersInCampaignTreeEnabled(boolean pValue)
    {
        resultNumbersInCampaignTreeEnabled = pValue;
        put("result.numbers.in.campaign.tree.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setCampaignNumbersInCampaignTreeEnabled(boolean pValue)
    {
        campaignNumbersInCampaignTreeEnabled = pValue;
        put("campaign.numbers.in.campaign.tree.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setCampaignSessionNumbersInCampaignTreeEnabled(boolean pValue)
    {
        campaignSessionNumbersInCampaignTreeEnabled = pValue;
        put("campaign.session.numbers.in.campaign.tree.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setExploratorySessionNumbersInCampaignTreeEnabled(boolean pValue)
    {
        exploratorySessionNumbersInCampaignTreeEnabled = pValue;
        put("exploratory.session.numbers.in.campaign.tree.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setDefectNumbersInDefectTreeEnabled(boolean pValue)
    {
        defectNumbersInDefectTreeEnabled = pValue;
        put("defect.numbers.in.defect.tree.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setTestNumbersInDefectTreeEnabled(boolean pValue)
    {
        testNumbersInDefectTreeEnabled = pValue;
        put("test.numbers.in.defect.tree.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setProjectNumbersInProjectTreeEnabled(boolean pValue)
    {
        projectNumbersInProjectTreeEnabled = pValue;
        put("project.numbers.in.project.tree.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setSprintNumbersInProjectTreeEnabled(boolean pValue)
    {
        sprintNumbersInProjectTreeEnabled = pValue;
        put("sprint.numbers.in.project.tree.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setTaskNumbersInProjectTreeEnabled(boolean pValue)
    {
        taskNumbersInProjectTreeEnabled = pValue;
        put("task.numbers.in.project.tree.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setUserNumbersInUserTreeEnabled(boolean pValue)
    {
        userNumbersInUserTreeEnabled = pValue;
        put("user.numbers.in.user.tree.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setAssetNumbersInAssetTreeEnabled(boolean pValue)
    {
        assetNumbersInAssetTreeEnabled = pValue;
        put("asset.numbers.in.asset.tree.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setAgentNumbersInAgentTreeEnabled(boolean pValue)
    {
        agentNumbersInAgentTreeEnabled = pValue;
        put("agent.numbers.in.agent.tree.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setAttachmentNumbersInAttachmentTreeEnabled(boolean pValue)
    {
        attachmentNumbersInAttachmentTreeEnabled = pValue;
        put("attachment.numbers.in.attachment.tree.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setSqlReportNumbersInSqlReportTreeEnabled(boolean pValue)
    {
        sqlReportNumbersInSqlReportTreeEnabled = pValue;
        put("sql.report.numbers.in.sql.report.tree.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    /**
     * The setter is named after the singular key "coverage.on.root.node.enabled" and sets the
     * field coverageOnRootNodesEnabled; the next eight setters follow the same pairing.
     */
    public void setCoverageOnRootNodeEnabled(boolean pValue)
    {
        coverageOnRootNodesEnabled = pValue;
        put("coverage.on.root.node.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setCoverageOnCategoryNodeEnabled(boolean pValue)
    {
        coverageOnCategoryNodesEnabled = pValue;
        put("coverage.on.category.node.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setCoverageOnFolderNodeEnabled(boolean pValue)
    {
        coverageOnFolderNodesEnabled = pValue;
        put("coverage.on.folder.node.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setResultsTestcasesOnRootNodeEnabled(boolean pValue)
    {
        resultsTestcasesOnRootNodesEnabled = pValue;
        put("results.testcases.on.root.node.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setResultsTestcasesOnCategoryNodeEnabled(boolean pValue)
    {
        resultsTestcasesOnCategoryNodesEnabled = pValue;
        put("results.testcases.on.category.node.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setResultsTestcasesOnFolderNodeEnabled(boolean pValue)
    {
        resultsTestcasesOnFolderNodesEnabled = pValue;
        put("results.testcases.on.folder.node.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setResultsStepsOnRootNodeEnabled(boolean pValue)
    {
        resultsStepsOnRootNodesEnabled = pValue;
        put("results.steps.on.root.node.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setResultsStepsOnCategoryNodeEnabled(boolean pValue)
    {
        resultsStepsOnCategoryNodesEnabled = pValue;
        put("results.steps.on.category.node.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setResultsStepsOnFolderNodeEnabled(boolean pValue)
    {
        resultsStepsOnFolderNodesEnabled = pValue;
        put("results.steps.on.folder.node.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setResultsComparisonsOnRootNodeEnabled(boolean pValue)
    {
        resultsComparisonsOnRootNodesEnabled = pValue;
        put("results.comparisons.on.root.node.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setResultsComparisonsOnFolderNodeEnabled(boolean pValue)
    {
        resultsComparisonsOnFolderNodesEnabled = pValue;
        put("results.comparisons.on.folder.node.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setStatisticsRequirementsOnRootNodeEnabled(boolean pValue)
    {
        statisticsRequirementsOnRootNodeEnabled = pValue;
        put("statistics.requirements.on.root.node.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setStatisticsRequirementsOnFolderNodesEnabled(boolean pValue)
    {
        statisticsRequirementsOnFolderNodesEnabled = pValue;
        put("statistics.requirements.on.folder.nodes.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setStatisticsSpecificationsOnRootNodeEnabled(boolean pValue)
    {
        statisticsSpecificationsOnRootNodeEnabled = pValue;
        put("statistics.specifications.on.root.node.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setStatisticsSpecificationsOnFolderNodesEnabled(boolean pValue)
    {
        statisticsSpecificationsOnFolderNodesEnabled = pValue;
        put("statistics.specifications.on.folder.nodes.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setStatisticsTestsOnRootNodeEnabled(boolean pValue)
    {
        statisticsTestsOnRootNodeEnabled = pValue;
        put("statistics.tests.on.root.node.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setStatisticsTestsOnCategoryNodesEnabled(boolean pValue)
    {
        statisticsTestsOnCategoryNodesEnabled = pValue;
        put("statistics.tests.on.category.nodes.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setStatisticsTestsOnFolderNodesEnabled(boolean pValue)
    {
        statisticsTestsOnFolderNodesEnabled = pValue;
        put("statistics.tests.on.folder.nodes.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setStatisticsDefectsOnRootNodeEnabled(boolean pValue)
    {
        statisticsDefectsOnRootNodeEnabled = pValue;
        put("statistics.defects.on.root.node.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setStatisticsDefectsOnFolderNodesEnabled(boolean pValue)
    {
        statisticsDefectsOnFolderNodesEnabled = pValue;
        put("statistics.defects.on.folder.nodes.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setStatisticsDefectsOnSutNodesEnabled(boolean pValue)
    {
        statisticsDefectsOnSutNodesEnabled = pValue;
        put("statistics.defects.on.sut.nodes.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setStatisticsDefectsProgressionOnRootNodeEnabled(boolean pValue)
    {
        statisticsDefectsProgressionOnRootNodeEnabled = pValue;
        put("statistics.defects.progression.on.root.node.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setStatisticsDefectsProgressionOnFolderNodesEnabled(boolean pValue)
    {
        statisticsDefectsProgressionOnFolderNodesEnabled = pValue;
        put("statistics.defects.progression.on.folder.nodes.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    public void setStatisticsDefectsProgressionOnSutNodesEnabled(boolean pValue)
    {
        statisticsDefectsProgressionOnSutNodesEnabled = pValue;
        put("statistics.defects.progression.on.sut.nodes.enabled", CConfPropertiesUtils.booleanToString(pValue));
    }

    /**
     * The three ID setters are the only user-state setters; -1 is the stored default.
     */
    public void setDefaultSutId(int pValue)
    {
        defaultSutId = pValue;
        put("default.sut.id", Integer.toString(pValue));
    }

    public void setDefaultUserId(int pValue)
    {
        defaultUserId = pValue;
        put("default.user.id", Integer.toString(pValue));
    }

    public void setDefaultAgentId(int pValue)
    {
        defaultAgentId = pValue;
        put("default.agent.id", Integer.toString(pValue));
    }

    /**
     * Shared by the screen constructor, addServerPreferences and every setter, so all of them
     * follow the same null and missing-map rules.
     */
    private void put(String pKey, String pValue)
    {
        // A null value is dropped, not stored as a removal; the key keeps any earlier value.
        if (pValue == null)
        {
            return;
        }
        // Creates the map on first write when loading failed or nothing was built yet.
        if (properties == null)
        {
            properties = new CSortedProperties();
        }
        // setProperty replaces any earlier value under the same key, so duplicate puts keep only
        // the last one.
        properties.setProperty(pKey, pValue);
    }

    /**
     * Shared reader for all string settings; only a missing key falls back to pDefault.
     */
    private String readString(String pKey, String pDefault)
    {
        // A null map, after a failed load, is handled as if every key were missing.
        String lValue = (properties == null) ? null : properties.getProperty(pKey);
        // Leading and trailing spaces are removed, so " db1 " reads as "db1", while an empty or
        // all-space value reads as "".
        return (lValue == null) ? pDefault : lValue.trim();
    }

    /**
     * Shared reader for all boolean settings.
     */
    private boolean readBoolean(String pKey, boolean pDefault)
    {
        String lValue = (properties == null) ? null : properties.getProperty(pKey);
        // The raw value goes to CConfPropertiesUtils.stringToBoolean untrimmed; only an absent key
        // returns pDefault.
        return (lValue == null) ? pDefault : CConfPropertiesUtils.stringToBoolean(lValue);
    }

    /**
     * Shared reader for all int settings; it is the only reader that can clear the valid flag.
     */
    private int readInt(String pKey, int pDefault)
    {
        String lValue = (properties == null) ? null : properties.getProperty(pKey);
        // An empty or all-space value counts as missing: the default is returned and valid is left
        // as it was.
        if ((lValue == null) || (lValue.trim().length() == 0))
        {
            return pDefault;
        }
        try
        {
            // Trimming first lets " 42 " parse as 42; Integer.parseInt accepts a leading sign, so
            // "-1" gives -1.
            return Integer.parseInt(lValue.trim());
        }
        catch (NumberFormatException e)
        {
            // The trace names the key and the raw value, such as "invalid number for
            // logout.timeout: 5m".
            CTraceUtils.trace((short) 1, (short) 3, true, "[conf props    ]  ", "invalid number for " + pKey + ": " + lValue);
            // Cleared here and set back to true only by the next readVariablesFromProperties, so
            // one bad number makes isValid false until the map is corrected and re-read.
            valid = false;
            // The default replaces the bad value, so the next updatePropertiesFromVariables
            // overwrites the bad text in the map with it.
            return pDefault;
        }
    }
}
