/*
 * Shares the program's state through public static fields that any code reads and writes directly,
 * with no instances involved. A few methods add behavior on top of the fields. hasPermission and
 * its two aliases test a right id against the rights pair stored by setPermissionChecker. The
 * model getters of most trees ask ServiceLocator's tree manager to load a tree when its field is
 * still null, then return that field. setTraceLevel turns a level name or number into traceLevel,
 * getThirdPartyLibraries builds a name and version list from the class path once, and the static
 * initializer and refreshHalfYear compute the half-year window.
 */
package acme;

import com.zenrano.xcommon.CConnectionFactory;
import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CMailFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.conf_properties.CApplicationConfProperties;
import com.zenrano.xcommon.conf_properties.CBugTrackingConfProperties;
import com.zenrano.xcommon.conf_properties.CPluginConfProperties;
import com.zenrano.xcommon.conf_properties.CRequirementConfProperties;
import com.zenrano.xcommon.conf_properties.CSsoConfProperties;
import com.zenrano.xcommon.conf_properties.CUserPreferencesConfProperties;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.network.CCometRestBackend;
import com.zenrano.xcommon.utils.network.CLocalFileFactory;
import com.zenrano.xcommon.utils.network.CSmbFactory;
import com.zenrano.xstudio.gui.EventTimeListener;
import com.zenrano.xstudio.gui.MainFrame;
import com.zenrano.xtrigger.ITrigger;
import java.awt.Font;
import java.awt.event.AWTEventListener;
import java.io.File;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;
import javax.net.ssl.SSLSocketFactory;
import javax.swing.JFrame;
import javax.swing.border.Border;

/**
 * Global settings and state of the running program (desktop client, REST server and agent), all
 * static: the configuration read at startup (CStudioMain, ApiServlet.init), the logged-in user and
 * the rights the login loads (LoginScreen), the current project and selections, the shared caches
 * and indexes of the trees, fonts and borders, and the main window parts.
 * Members hold what the startup code assigns; collections nobody assigns are created empty here
 * because their readers use them directly.
 */
public class AppSettings
{
    /**
     * Fields without an initializer start at Java's defaults (0, false or null) and keep them
     * until some code assigns them; the fields created here, such as the vectors and tables below,
     * are non-null from class load on.
     */
    public static short abortedStatusCode;
    public static KeepAliveThread[] bugTrackingKeepAliveThreads;
    public static short activeTabIndex;
    public static int activeTabInnerIndex;
    public static Font adsFont;
    public static String adsParameter;
    public static String agentHost;
    public static String agentId;
    public static Vector<Integer> allowedProjectIds = new Vector<>();
    /**
     * setAllowedRoles replaces this reference rather than filling the vector, so any code that
     * kept the earlier vector goes on reading that earlier object.
     */
    public static Vector<String> allowedRoles = new Vector<>();
    public static String appName = "XStudio"; // the default title, replaced by app.title (CStudioMain.applyAppTitle)
    public static CApplicationConfProperties applicationConf;
    public static CApplicationConfProperties applicationConfig;
    public static CApplicationConfProperties applicationConfigBackup;
    public static int approvedRequirementCount;
    /**
     * Raw Hashtable and Vector fields carry no element types: the compiler checks nothing that is
     * put in, and each reader must cast to the type the writer stored or fail with
     * ClassCastException at run time.
     */
    public static Hashtable defectOsIdsByName = new Hashtable();
    public static int attachmentCount;
    public static Hashtable calendarNodeIndex;
    public static Vector attachmentList = new Vector();
    /**
     * getCalendarTreeModel returns this field as it is, without the load-on-null step the other
     * tree model getters use, so it stays null until assigned.
     */
    public static FilterableTreeNode calendarTreeModel;
    public static Vector attachmentNames = new Vector();
    public static Font bigBoldFont;
    public static Font biggerPlainFont;
    public static int blockedCount;
    public static short blockedStatusCode;
    public static HashMap userTreeChangedTypes = new HashMap();
    public static boolean bugDirty;
    public static Hashtable assetNodeIndex;
    public static FilterableTreeNode assetTreeModel;
    public static Vector bugNames = new Vector();
    public static Hashtable osNamesById;
    public static CBugTrackingConfProperties bugTrackingConf;
    public static CBugTrackingConfProperties bugTrackingConfig;
    public static CBugTrackingConfProperties bugTrackingConfigBackup;
    public static String buildCodeOne;
    public static String buildCodeThree;
    public static String buildCodeTwo;
    public static Hashtable testSearchIndex;
    public static Vector buildList = new Vector();
    public static Vector buildNames = new Vector();
    public static Hashtable requirementTypeNamesById = new Hashtable();
    public static boolean cacheDirty;
    public static Vector campaignChoices = new Vector();
    public static int campaignCount;
    public static Hashtable campaignFilters = new Hashtable();
    public static Hashtable specificationNodeIndex;
    public static Vector campaignList = new Vector();
    public static FilterableTreeNode specificationTreeModel;
    public static Vector campaignNames = new Vector();
    public static Hashtable testTypeAliasesById;
    public static int campaignTreeReload;
    public static short cancelledStatusCode;
    public static Border cellBorder;
    /**
     * The only font set when the class loads, taken from the shared style constant; every other
     * Font field here is null until assigned, so drawing code cannot use them before then.
     */
    public static Font chartBigLabelsFont = IConstantsStyle.FONT_CHART_BIG_LABELS;
    public static int chartCount;
    public static Font chartLabelsFont;
    public static KeepAliveScheduler[] requirementKeepAliveThreads;
    public static int sutTreeTabIndex;
    public static int closedItemCount;
    public static HashMap documentTreeChangedTypes = new HashMap();
    public static int columnCount;
    public static Hashtable calendarSearchIndex;
    public static Vector columnNames = new Vector();
    public static Hashtable titleIdsByName;
    public static File configFile;
    public static boolean configurationExportMode;
    public static CConnectionFactory[] connectionFactories;
    public static CConnectionFactory connectionFactory;
    public static int connectorIndexBugTrackingIntegrated;
    public static String copyrightNotice;
    public static Border coreBorder;
    public static int coverageTabIndex;
    public static int coveredRequirementCount;
    public static Hashtable defectPlatformIdsByName = new Hashtable();
    public static String currentBuildName;
    public static String currentCampaignName;
    public static String currentUserProfile;
    public static String currentPluginName;
    public static String currentProjectName;
    public static String currentServerName;
    public static ResultsTabsPanel currentSession;
    public static String currentUserName;
    public static String currentUserId;
    public static Vector customFieldNames = new Vector();
    public static int databaseTypeCode;
    public static Vector datasetChoices = new Vector();
    public static int datasetCount;
    public static Hashtable agentNodeIndex;
    public static Vector datasetList = new Vector();
    public static FilterableTreeNode agentTreeModel;
    public static Vector datasetNames = new Vector();
    public static Hashtable datasetNotes = new Hashtable();
    public static int decimalPlaces;
    public static Font defaultFont;
    public static int attachmentsStorageType;
    public static int defaultRunType;
    public static int defaultTraceType;
    public static int defaultViewType;
    public static int defectImpactTabIndex;
    public static int defectNumbersInTestTree;
    public static int defectTreeReload;
    public static int defectsTabIndex;
    public static Font descFont;
    public static Border dialogBorder;
    public static int disabledUserCount;
    public static boolean discussionEnabled;
    public static int displaySetting;
    public static int documentFolderTabIndex;
    public static int draftRequirementCount;
    public static int duplicateBugCount;
    public static boolean enableAutoRefresh;
    public static int enabledUserCount;
    public static int enabledUserCountInt;
    public static int errorCount;
    public static int executionDetailsTabIndex;
    public static Hashtable executionFilters = new Hashtable();
    public static int projectTreeTabIndex;
    public static ProtocolThread protocolThread;
    public static int failedCount;
    public static short failedStatusCode;
    public static int fieldCount;
    public static Hashtable sqlReportSearchIndex;
    public static Vector fieldNames = new Vector();
    public static HashMap projectTreeChangedTypes = new HashMap();
    public static Vector filterNames = new Vector();
    public static Vector filterStates = new Vector();
    public static Vector filterValues = new Vector();
    public static boolean forScreen;
    public static boolean forceReload;
    public static int forceReloadItems;
    public static int forceReloadTree;
    // last divider locations of the tree/sub-panel splits (TreeFactoryImpl2), kept by their listeners; 300 until the user moves one
    public static Integer sessionDividerLocation = 300;
    /**
     * Each divider location is a boxed Integer starting at 300, which lies outside the -128 to 127
     * range Java guarantees to cache, so these must be compared with equals, not ==.
     */
    public static Integer campaignTestsDividerLocation = 300;
    public static Integer treeDividerLocation = 300;
    public static Integer selectionDividerLocation = 300;
    public static boolean fullMode;
    public static HashMap globalProperties;
    public static int groupCount;
    public static Hashtable requirementSearchIndex;
    public static Vector groupList = new Vector();
    public static Hashtable groupLookup;
    public static Hashtable userCountryIds;
    public static Hashtable countryIdsByName;
    // the window of a category's design progress (CategoryPanel): the last six months, up to the end of today
    public static String halfYearEnd;
    public static String halfYearStart;
    static {
        // Static initializers run in text order, after the fields declared above them; neither
        // half-year field has an initializer of its own, so the values computed here stand until
        // the next refreshHalfYear call.
        refreshHalfYear();
    }
    public static boolean hasChanges;
    public static Border headerBorder;
    public static boolean hideEmpty;
    public static int historyLimit;
    public static Font hugeBoldFont;
    public static Font hugePlainFont;
    public static int specificationTreeTabIndex;
    public static LauncherCheckThread launcherCheckThread;
    public static short inProgressStatusCode;
    public static String infoArgument;
    public static Border innerBorder;
    public static boolean interactiveMode;
    public static boolean isDirty;
    public static boolean isOffline;
    public static boolean isReady;
    public static boolean isTrialMode;
    public static int itemCount;
    public static int iterationCount;
    public static Hashtable projectNodeIndex;
    public static Vector iterationList = new Vector();
    public static FilterableTreeNode projectTreeModel;
    public static Vector iterationNames = new Vector();
    public static int keywordCount;
    public static Hashtable sutSearchIndex;
    public static Vector<Integer> keywordNames = new Vector<>();
    public static Hashtable consentIdsByName;
    public static Border labelBorder;
    public static Font labelFont;
    public static Vector labelNames = new Vector();
    public static long lastActivityTime;
    public static File lastExportDirectory;
    public static long lastSaveTime;
    public static String lastSearchText;
    public static int lastSyncTime;
    public static int lastUpdateTime;
    public static boolean lazyTabLoading;
    public static short ldapMode;
    public static int lineCount;
    public static int loadStateCV;
    public static int loadStateCoverage;
    public static int loadStateEV;
    public static int loadStateEW;
    public static int loadStateEX;
    public static int loadStateEY;
    public static int loadStateFA;
    public static int loadStateFB;
    public static int loadStateFC;
    public static int loadStateFD;
    public static int loadStateFE;
    public static int loadStateFH;
    public static int loadStateProject;
    public static int loadStateR;
    public static int loadStateRequirement;
    public static int loadStateRequirements;
    public static int loadStateRun;
    public static int loadStateRuns;
    public static int loadStateSE;
    public static int loadStateSpec;
    public static int loadStateSpecifications;
    public static int loadStateSut;
    public static int loadStateTests;
    public static int loadStateUser;
    public static boolean loadTreeInMainThread;
    public static int dashboardTabIndex;
    public static CLocalFileFactory localFileFactory;
    public static CLocalization localization = new CLocalization("XSTUDIO", "en", "US"); // English until the login loads the user's language
    public static int defectTreeTabIndex;
    public static File logFile;
    public static Hashtable sqlReportNodeIndex;
    public static FilterableTreeNode sqlReportTreeModel;
    public static Vector logNames = new Vector();
    public static boolean loggedIn;
    public static CMailFactory mailFactory;
    /**
     * A single EventTimeListener is created when the class loads, so every reader gets this same
     * instance rather than a new one.
     */
    public static AWTEventListener activityListener = new EventTimeListener();
    public static int maxLineLength;
    /** The time tag the data is read at; 10 is the tag of the latest data. */
    public static int currentTimetagId = 10;
    /** The name of the time tag the data is read at (currentTimetagId). */
    public static String currentTimetagName = "LATEST";
    public static short maxStepIndex;
    public static int maxTimestamp;
    public static int menuCount;
    public static Hashtable assetSearchIndex;
    public static Vector menuNames = new Vector();
    public static Hashtable titleNamesById;
    public static short minStepIndex;
    public static int minTimestamp;
    public static KeepAliveThread2 restKeepAliveThread;
    public static Hashtable nodesByUniqueId = new Hashtable();
    public static short nonApplicableStatusCode;
    public static Font normalBoldFont;
    public static Font normalBoldItalicFont;
    public static Font normalCodeFont;
    public static Font normalItalicFont;
    public static Font normalPlainFont;
    public static int notRunCount;
    public static short notRunStatusCode;
    public static int openBugCount;
    public static int openItemCount;
    public static int userTreeTabIndex;
    public static Hashtable operatingSystems = new Hashtable();
    public static Hashtable optionsMap = new Hashtable();
    public static int pageCount;
    public static int pageSize;
    public static Border panelBorder;
    public static Vector paramNames = new Vector();
    public static int passedCount;
    public static short passedStatusCode;
    public static String pendingMessage;
    public static Object pendingOperation;
    public static short pendingStatusCode;
    public static int pendingTestCount;
    public static int assetTreeTabIndex;
    public static Hashtable platforms = new Hashtable();
    public static HashMap sutTreeChangedTypes = new HashMap();
    public static CPluginConfProperties pluginConfig;
    public static int pluginCount;
    public static boolean pluginDirty;
    public static Hashtable agentSearchIndex;
    public static Vector pluginList = new Vector();
    public static Hashtable pluginLookup;
    public static Hashtable<String,String> pluginVersions = new Hashtable<String,String>();
    public static int precision;
    public static AutoLogoutThread autoLogoutThread;
    public static HashMap assetTreeChangedTypes = new HashMap();
    public static Vector projectChoices = new Vector();
    public static Hashtable projectSearchIndex;
    public static Hashtable projectLookup;
    public static Vector<Integer> projectNames = new Vector<>();
    public static Hashtable userNamesById;
    public static int projectTabIndex;
    public static Border properties;
    public static int agentTreeTabIndex;
    public static boolean readOnlyMode;
    public static Vector requirementTypeIds = new Vector();
    /**
     * Unlike requirementTypeIds above, this vector is not created here and is null until assigned,
     * so readers must check for null before iterating.
     */
    public static Vector<Integer> testTypeIds;
    public static int redoCount;
    public static int rejectedBugCount;
    public static int reloadMode;
    public static HashMap requirementTreeChangedTypes = new HashMap();
    public static int reportCount;
    public static Hashtable defectNodeIndex;
    public static Vector reportList = new Vector();
    public static FilterableTreeNode defectTreeModel;
    public static Hashtable defectSearchIndex;
    public static Vector<Integer> reportNames = new Vector<>();
    public static Hashtable platformIdsByName;
    public static HashMap testTreeChangedTypes = new HashMap();
    public static CRequirementConfProperties requirementConf;
    public static CRequirementConfProperties requirementConfig;
    public static CRequirementConfProperties requirementConfigBackup;
    public static Hashtable requirementFilters = new Hashtable();
    public static Hashtable dashboardSearchIndex;
    public static Vector requirementList = new Vector();
    public static int requirementLoadState;
    public static Vector requirementNames = new Vector();
    public static Hashtable requirementNodeCache;
    public static Hashtable osIdsByName;
    public static Hashtable requirementTestCache;
    public static int requirementTreeReload;
    public static int resolvedBugCount;
    public static CCometRestBackend restBackend;
    public static Hashtable campaignNodeIndex;
    public static Vector resultList = new Vector();
    public static FilterableTreeNode campaignTreeModel;
    public static Vector resultNames = new Vector();
    public static int campaignTreeTabIndex;
    public static int retryCount;
    public static boolean roleDirty;
    public static Hashtable specificationSearchIndex;
    public static Vector roleList = new Vector();
    public static Hashtable roleLookup;
    public static Hashtable userWeekendDays;
    public static Hashtable consentNamesById;
    public static JFrame rootFrame;
    public static int rowCount;
    public static boolean runDirty;
    public static Hashtable testNodeIndex;
    public static Vector runList = new Vector();
    public static FilterableTreeNode testTreeModel;
    public static Vector runNames = new Vector();
    public static Hashtable testTypeColorsById;
    public static int requirementTreeTabIndex;
    /**
     * Both scale factors start at 1.0, so any size multiplied by them is left unchanged until they
     * are set; for example 12 times 1.0 stays 12.
     */
    public static float scaleX = 1.0F;
    public static float scaleY = 1.0F;
    public static int screenDpi;
    public static int screenshotCount;
    public static Vector scriptChoices = new Vector();
    public static int scriptCount;
    public static boolean scriptDirty;
    public static Hashtable requirementNodeIndex;
    public static FilterableTreeNode requirementTreeModel;
    public static Vector scriptNames = new Vector();
    public static Hashtable platformNamesById;
    public static String selectedBugText;
    public static String selectedCampaignText;
    public static short[] bugTrackingDatabaseTypes;
    public static int selectedDetailsTab;
    public static int selectedDetailsTabIndex;
    public static int selectedMainTabIndex;
    public static int selectedOverloadingTabIndex;
    public static String selectedPluginText;
    public static String selectedProjectText;
    public static String selectedRequirementText;
    public static Vector<Integer> selectedRequirements = new Vector<>();
    public static String selectedResultText;
    public static int selectedResultsTabIndex;
    public static String selectedRoleText;
    public static String selectedRunText;
    public static int selectedScheduleTabIndex;
    public static String selectedScriptText;
    public static int selectedStatisticsTab;
    public static Vector<Integer> selectedSteps = new Vector<>();
    public static int selectedTabIndex;
    public static String selectedTestCaseText;
    public static String selectedTestPlanText;
    /**
     * Replaced as a whole by setSelectedTests; hasFullAccess does not read it, so any folder
     * filtering for non-admin users has to consult this vector separately.
     */
    public static Vector<Integer> selectedTests = new Vector<>();
    public static String selectedUserText;
    public static URL serverUrl;
    public static String serverUrlText;
    public static HashMap sessionAttributes;
    public static Vector sessionList;
    public static boolean showColumnHeaders;
    public static boolean showDetails;
    public static boolean showFilters;
    public static boolean showGrid;
    public static boolean showGridLines;
    public static boolean showHelp;
    public static boolean showIcons;
    public static boolean showRowNumbers;
    public static boolean requirementsEnabled = true; // the requirement module is on unless the requirement check fails (the client only ever clears it)
    public static boolean bugTrackingEnabled = true; // the defect module is on unless the bug-tracking check finds "None" or fails (the client only ever clears it)
    public static boolean showTooltips;
    public static String simpleSequentialViewLabel;
    public static int skippedCount;
    public static short skippedStatusCode;
    public static Font smallBoldFont;
    public static Font smallItalicFont;
    public static Font smallPlainFont;
    public static CSmbFactory smbFactory;
    public static boolean sortAscending;
    public static Vector sortNames = new Vector();
    public static TreeMap sortedLabels;
    /**
     * Created empty with natural key ordering; because the map is raw, the keys put in must be
     * mutually Comparable or put throws ClassCastException, and iteration follows key order, not
     * insertion order.
     */
    public static TreeMap sortedProjects = new TreeMap();
    public static TreeMap sortedRoles = new TreeMap();
    public static TreeMap sortedTags;
    public static TreeMap sortedUsers = new TreeMap();
    public static int spareIndexBE;
    public static int spareIndexBG;
    public static int spareIndexBH;
    public static int spareIndexBM;
    public static int spareIndexBO;
    public static int spareIndexBP;
    public static int spareIndexBQ;
    public static int spareIndexBR;
    public static int spareIndexBx;
    public static int spareIndexBz;
    public static Hashtable spareTableFx;
    public static Hashtable specificationFilters = new Hashtable();
    public static int specificationLoadState;
    public static int specificationTreeReload;
    public static int sprintTabIndex;
    public static int sqlReportsTabIndex;
    public static SSLSocketFactory sslFactory;
    public static CSsoConfProperties ssoConfigBackup;
    public static short ssoMode;
    public static String startMessage;
    public static long lastActivityMillis;
    public static NavigationHistory navigationHistory;
    public static String stepByStepViewLabel;
    public static HashMap campaignTreeChangedTypes = new HashMap(); // item types changed since the campaign tree was last refreshed
    public static Vector stepChoices = new Vector();
    public static int stepCount;
    public static Hashtable sutNodeIndex;
    public static Vector stepList = new Vector();
    public static FilterableTreeNode sutTreeModel;
    public static Vector stepNames = new Vector();
    public static Hashtable assetTypeNamesById = new Hashtable();
    public static int stepTreeLoadState;
    public static int sutTreeReload;
    public static int testTreeTabIndex;
    public static Border tabBorder;
    public static int tabCount;
    public static Font tabFont;
    public static Vector tabNames = new Vector();
    public static Border tabbedPaneBorder;
    public static KeepAliveThread3 databaseKeepAliveThread;
    public static Border tabsBorder;
    public static String tabularStepViewLabel;
    public static String tabularTestCaseViewLabel;
    public static Vector tagNames = new Vector();
    public static int taskTabIndex;
    public static File tempDir;
    public static HashMap specificationTreeChangedTypes = new HashMap();
    public static Vector testCaseChoices = new Vector();
    public static Hashtable userNodeIndex;
    public static Vector testCaseList = new Vector();
    public static FilterableTreeNode userTreeModel;
    public static Vector testCaseNames = new Vector();
    /**
     * The only search index created empty when the class loads; every other search index field
     * here starts null.
     */
    public static Hashtable userSearchIndex = new Hashtable();
    public static int testCaseTreeLoadState;
    public static Hashtable testFilters = new Hashtable();
    public static int testLoadState;
    public static Vector testPlanChoices = new Vector();
    public static boolean testPlanDirty;
    public static Hashtable dashboardNodeIndex;
    public static FilterableTreeNode dashboardTreeModel;
    public static Vector testPlanNames = new Vector();
    public static int testTreeReload;
    public static int testcaseTabIndex;
    public static int timeoutCount;
    public static Hashtable titleNames = new Hashtable();
    public static MainFrame contentPanel;
    public static int totalCount;
    /**
     * Starts at 1, the position setTraceLevel gives to "error" in its name list, and stays there
     * until setTraceLevel or other code changes it.
     */
    public static short traceLevel = 1;
    public static FilterableTreeNode treeDatastore;
    public static FreeConnectionsThread freeConnectionsThread;
    public static Hashtable treeNodesByKey = new Hashtable();
    public static int treeSortMode;
    public static String treeStepViewLabel;
    public static ITrigger trigger;
    public static Hashtable typeColors = new Hashtable();
    public static Vector typeIds = new Vector();
    public static Hashtable typeNames = new Hashtable();
    public static int uncoveredRequirementCount;
    public static int undoCount;
    public static short unknownStatusCode;
    public static short unsetIndex;
    public static HashMap defectTreeChangedTypes = new HashMap();
    public static boolean userDirty;
    public static Hashtable documentSearchIndex;
    public static Vector userList = new Vector();
    public static int userLoadState;
    public static Hashtable userLookup;
    public static Hashtable countryNamesById;
    public static CUserPreferencesConfProperties userPreferences;
    public static Hashtable<String,String> userSessions;
    public static Vector variableChoices = new Vector();
    public static int variableCount;
    public static Hashtable documentNodeIndex;
    public static Vector variableList = new Vector();
    public static FilterableTreeNode documentTreeModel;
    public static Vector variableNames = new Vector();
    public static Hashtable assetTypeIdsByName = new Hashtable();
    public static String currentUserNodeKey;
    public static int versionCount;
    public static Hashtable campaignSearchIndex;
    public static Vector versionList = new Vector();
    public static Vector versionNames = new Vector();
    public static Hashtable testTypeNamesById;
    public static Font veryBigBoldFont;
    public static Font veryBigPlainFont;
    public static Font verySmallBoldFont;
    public static Font verySmallPlainFont;
    public static RefreshThreadPool viewSettings;
    public static short[] requirementDatabaseTypes;
    public static int warningCount;
    public static short warningStatusCode;
    public static Border wideBorder;
    public static File workingDir;
    public static String workingDirPath;
    public static int documentTreeTabIndex;

    /** Action rights of the logged-in user (ids on both sides of the ":" of the rights list). */
    private static DelimitedIdPair permissionChecker;
    private static FilterableTreeNode defectTreeRoot;
    private static Hashtable specificationIndex;
    private static FilterableTreeNode sutModel;
    private static String systemReport;
    private static FilterableTreeNode testModel;
    private static List thirdPartyLibraries;
    private static String treeRootName;
    private static FilterableTreeNode usersTree;

    /** Sets the design progress window from today (CategoryPanel calls it before each read). */
    static void refreshHalfYear()
    {
        // Both bounds are derived from this single Calendar reading, so they agree on what today
        // is even if the method runs across midnight.
        Calendar lNow = CCalendarUtils.getTimezonedInstance();
        // The end is formatted before the copy is shifted; the appended time puts the last second
        // of today inside the window.
        halfYearEnd = CCalendarUtils.calendarToSimpleString(lNow) + " 23:59:59";
        // Cloning keeps lNow itself unshifted; add then moves only the copy back six months.
        Calendar lHalfYearAgo = (Calendar) lNow.clone();
        // Calendar.add clamps the day to the length of the target month: on the 31st of a month
        // whose counterpart six months earlier has 30 days, the start becomes the 30th.
        lHalfYearAgo.add(Calendar.MONTH, -6);
        // The start string carries no time part, unlike the end; it is the date text
        // calendarToSimpleString makes from the shifted copy.
        halfYearStart = CCalendarUtils.calendarToSimpleString(lHalfYearAgo);
    }

    /**
     * True when the rights the login granted (setPermissionChecker) contain the given action right
     * id. Before the login no right is granted.
     */
    public static boolean hasPermission(int pRightId)
    {
        // The field is read once into a local, so the null check and the containsId call work on
        // the same object even if setPermissionChecker replaces it in between.
        DelimitedIdPair lRights = permissionChecker;
        // Short-circuit evaluation reaches containsId only with a non-null pair; after
        // setPermissionChecker(null) every id answers false again.
        return lRights != null && lRights.containsId(pRightId);
    }

    public static boolean hasRight(int pRightId)
    {
        // Delegates to hasPermission, so hasRight, isFunctionAllowed and hasPermission always give
        // the same answer for the same id.
        return hasPermission(pRightId);
    }

    public static boolean isFunctionAllowed(int pRightId)
    {
        // The same delegation as hasRight; a change to the rule belongs in hasPermission, where
        // all three checks meet.
        return hasPermission(pRightId);
    }

    /**
     * The login stores the user's profile name in currentUserProfile ("-" when the user has no
     * profile); the administrator is the user with the "admin" profile.
     */
    public static boolean isAdmin()
    {
        // The literal is the receiver, so a null profile yields false instead of a
        // NullPointerException; case is ignored, so "Admin" and "ADMIN" both count, while the
        // no-profile marker "-" does not.
        return "admin".equalsIgnoreCase(currentUserProfile);
    }

    /**
     * The administrator sees every folder; the other users only the folders in selectedTests.
     */
    public static boolean hasFullAccess()
    {
        // The answer depends only on the profile: selectedTests is not read here, so an admin with
        // an empty folder list still gets true, and a non-admin gets false however many folders
        // the list holds.
        return isAdmin();
    }

    public static void setPermissionChecker(DelimitedIdPair pRights)
    {
        // Stores the caller's object itself; passing null takes every right away, since
        // hasPermission then answers false for any id.
        permissionChecker = pRights;
    }

    public static void setAllowedRoles(Vector<String> pRoles)
    {
        // The caller's vector replaces the field; readers use allowedRoles directly, so the
        // argument must not be null.
        allowedRoles = pRoles;
    }

    /** The id of the logged-in user (read back as currentUserId) and its node key in the user trees (currentUserNodeKey). */
    public static void setCurrentUser(String pUserId)
    {
        // The id is stored before it is parsed, so a non-numeric or null id sets currentUserId and
        // then throws NumberFormatException from parseInt, leaving currentUserNodeKey at its
        // earlier value.
        currentUserId = pUserId;
        // The key is built from the fixed type code 12 and the parsed id; for the id "42" the call
        // is uniqueIdFor(12, 42).
        currentUserNodeKey = NodeInfo2.uniqueIdFor((short) 12, Integer.parseInt(pUserId));
    }

    /** Folders the user may read, own folders and inherited ones included. */
    public static void setSelectedTests(Vector<Integer> pFolderIds)
    {
        // The field holds the caller's vector itself, not a copy, so later additions or removals
        // by the caller show through in selectedTests.
        selectedTests = pFolderIds;
    }

    public static void setSelectedSteps(Vector<Integer> pIds)
    {
        // Replaces selectedSteps with the caller's vector, shared rather than copied, as the other
        // selection setters do.
        selectedSteps = pIds;
    }

    public static void setSelectedRequirements(Vector<Integer> pIds)
    {
        // The same rule as setSelectedSteps: the caller's vector becomes selectedRequirements, and
        // later changes to it show through.
        selectedRequirements = pIds;
    }

    /** The trace level as the configuration holds it: a level's name ("None", "Error", "Warning", "Info", "Details") or its number. */
    public static void setTraceLevel(String pLevel)
    {
        // Names match after trimming and lowercasing, and the list position becomes the level: "
        // Warning " gives 2 and "details" gives 4. Anything not in the list falls to parseShort,
        // so "3" gives 3, while "verbose" throws NumberFormatException and null throws
        // NullPointerException, both leaving traceLevel unchanged.
        int lIndex = java.util.Arrays.asList("none", "error", "warning", "info", "details").indexOf(pLevel.trim().toLowerCase());
        // A numeric string is stored as given, with no range check against the five names, so "7"
        // sets 7 and "-1" sets -1.
        traceLevel = (lIndex >= 0) ? (short) lIndex : Short.parseShort(pLevel.trim());
    }

    public static FilterableTreeNode getUserTreeModel()
    {
        // the user tree is loaded with the Users tab; the dialogs that pick users or teams
        // (folder and company creation...) may be opened before it
        if (userTreeModel == null) {
            // The field is read again after this call, so the getter returns whatever the load
            // assigned, or null if it assigned nothing.
            ServiceLocator.getTreeManager().loadUserTreeInMainThread();
        }
        return userTreeModel;
    }

    public static FilterableTreeNode getTestTreeModel()
    {
        // the test tree is loaded with its tab; the dialogs and views that link to it may come first.
        // The agent (no grid) has no tab that keeps it current: its dialogs read the tree as it is now
        if (testTreeModel == null || !showGrid) {
            // With showGrid false this runs on every call, not only when the field is null, so
            // each call pays for a load before the field is returned.
            ServiceLocator.getTreeManager().loadTestTree(false);
        }
        return testTreeModel;
    }

    public static FilterableTreeNode getSutTreeModel()
    {
        // the SUT tree is loaded with the SUTs tab; the defect view's "Found in" tab may come first
        if (sutTreeModel == null) {
            // The same load-on-null pattern as getUserTreeModel: after the call, the field is
            // returned as it stands, null included.
            ServiceLocator.getTreeManager().loadSutTreeInMainThread();
        }
        return sutTreeModel;
    }

    public static Hashtable getCampaignNodeIndex()
    {
        // Returns the field with no loading step, so it can be null in cases where
        // getCampaignTreeModel would have started a load.
        return campaignNodeIndex;
    }

    public static FilterableTreeNode getCampaignTreeModel()
    {
        // the campaign tree is loaded with its tab; the dialogs and views that link to it may come first
        if (campaignTreeModel == null) {
            // Runs only while the model is null; once the field is assigned, later calls return it
            // without reloading.
            ServiceLocator.getTreeManager().loadCampaignTree(false);
        }
        return campaignTreeModel;
    }

    public static FilterableTreeNode getDefectTreeModel()
    {
        // the defect tree is loaded with its tab; the dialogs and views that link to it may come first.
        // The agent (no grid) has no tab that keeps it current: its dialogs read the tree as it is now
        if (defectTreeModel == null || !showGrid) {
            // As in getTestTreeModel, a false showGrid forces this load on every call, not only
            // when the model is missing.
            ServiceLocator.getTreeManager().loadDefectTree(false, false);
        }
        return defectTreeModel;
    }

    public static FilterableTreeNode getSpecificationTreeModel()
    {
        // the specification tree is loaded with its tab; the dialogs and views that link to it may come first
        if (specificationTreeModel == null) {
            // The load happens only while the field is null; after that this getter never reloads,
            // so the model stays as it is until other code replaces the field.
            ServiceLocator.getTreeManager().loadSpecTree();
        }
        return specificationTreeModel;
    }

    public static Hashtable getTestNodeIndex()
    {
        // No loading step here, unlike getTestTreeModel: the result is the field as it stands,
        // null included.
        return testNodeIndex;
    }

    public static FilterableTreeNode getRequirementTreeModel()
    {
        // the requirement tree is loaded with its tab; the dialogs and views that link to it may come first
        if (requirementTreeModel == null) {
            ServiceLocator.getTreeManager().loadRequirementTree();
        }
        return requirementTreeModel;
    }

    public static Hashtable getRequirementNodeIndex()
    {
        return requirementNodeIndex;
    }

    public static FilterableTreeNode getAgentTreeModel()
    {
        // the agent tree is loaded with its tab; the dialogs and views that link to it may come first
        if (agentTreeModel == null) {
            ServiceLocator.getTreeManager().loadAgentTree(false);
        }
        return agentTreeModel;
    }

    public static FilterableTreeNode getAssetTreeModel()
    {
        // the asset tree is loaded with its tab; the dialogs and views that link to it may come first
        if (assetTreeModel == null) {
            ServiceLocator.getTreeManager().loadAssetTree();
        }
        return assetTreeModel;
    }

    public static Hashtable getSpecificationNodeIndex()
    {
        return specificationNodeIndex;
    }

    public static Hashtable getDefectNodeIndex()
    {
        return defectNodeIndex;
    }

    public static String getCurrentUserNodeKey()
    {
        // Set by setCurrentUser from the parsed user id; null until a setCurrentUser call has
        // completed without an exception.
        return currentUserNodeKey;
    }

    public static Hashtable getRequirementSearchIndex()
    {
        return requirementSearchIndex;
    }

    public static Hashtable getSpecificationSearchIndex()
    {
        return specificationSearchIndex;
    }

    public static Hashtable getSutNodeIndex()
    {
        return sutNodeIndex;
    }

    public static Hashtable getTestSearchIndex()
    {
        return testSearchIndex;
    }

    public static Hashtable getAssetNodeIndex()
    {
        return assetNodeIndex;
    }

    public static FilterableTreeNode getDocumentTreeModel()
    {
        // the document tree is loaded with its tab; the dialogs and views that link to it may come first
        if (documentTreeModel == null) {
            ServiceLocator.getTreeManager().loadDocumentTree();
        }
        return documentTreeModel;
    }

    public static FilterableTreeNode getSqlReportTreeModel()
    {
        // the SQL report tree is loaded with its tab; the dialogs and views that link to it may come first
        if (sqlReportTreeModel == null) {
            ServiceLocator.getTreeManager().loadSqlReportTree();
        }
        return sqlReportTreeModel;
    }

    /** the index of the agent tree (see getAgentTreeModel) */
    public static Hashtable getAgentNodeIndex()
    {
        return agentNodeIndex;
    }

    public static FilterableTreeNode getCalendarTreeModel()
    {
        return calendarTreeModel;
    }

    public static FilterableTreeNode getProjectTreeModel()
    {
        // the project tree is loaded with its tab; the dialogs and views that link to it may come first
        if (projectTreeModel == null) {
            // The project tree load takes three flags, all false here; like the other loading
            // getters, it runs only while projectTreeModel is null.
            ServiceLocator.getTreeManager().loadProjectTree(false, false, false);
        }
        return projectTreeModel;
    }

    public static Hashtable getUserNodeIndex()
    {
        return userNodeIndex;
    }

    public static Hashtable getProjectNodeIndex()
    {
        return projectNodeIndex;
    }

    public static Hashtable getDocumentNodeIndex()
    {
        return documentNodeIndex;
    }

    public static Hashtable getSqlReportNodeIndex()
    {
        return sqlReportNodeIndex;
    }

    public static FilterableTreeNode getUsersTree()
    {
        return usersTree;
    }

    public static Hashtable getDefectSearchIndex()
    {
        return defectSearchIndex;
    }

    public static FilterableTreeNode getDefectTreeRoot()
    {
        return defectTreeRoot;
    }

    public static Hashtable getSutSearchIndex()
    {
        return sutSearchIndex;
    }

    public static FilterableTreeNode getTestModel()
    {
        return testModel;
    }

    public static Hashtable getSpecificationIndex()
    {
        return specificationIndex;
    }

    public static Hashtable getDashboardSearchIndex()
    {
        return dashboardSearchIndex;
    }

    public static String getTreeRootName()
    {
        return treeRootName;
    }

    public static FilterableTreeNode getSutModel()
    {
        return sutModel;
    }

    public static List getThirdPartyLibraries()
    {
        // Built on the first call only; later calls return the same list, so class path changes
        // after that first call are not reflected.
        if (thirdPartyLibraries == null) {
            // the libraries the program runs with: the jars of its class path (name-version.jar)
            thirdPartyLibraries = new java.util.ArrayList();
            // A missing java.class.path property becomes "", which split turns into one empty
            // entry; its file name is empty, does not end in .jar, and is skipped, which leaves an
            // empty list.
            String[] lEntries = System.getProperty("java.class.path", "").split(java.io.File.pathSeparator);
            for (int i = 0; i < lEntries.length; i++) {
                // getName drops the directory part, so "lib/foo-bar-1.2.jar" becomes
                // "foo-bar-1.2.jar"; the suffix test below is case-sensitive, so directories, zip
                // files and "X.JAR" are all skipped.
                String lFileName = new java.io.File(lEntries[i]).getName();
                if (!lFileName.endsWith(".jar")) {
                    continue;
                }
                // Removes the four characters of ".jar" to leave the base name.
                String lName = lFileName.substring(0, lFileName.length() - 4);
                String lVersion = "";
                // The lazy first group takes the shortest prefix followed by a hyphen and a digit:
                // "foo-bar-1.2" splits into "foo-bar" and "1.2", and "foo-2.0-beta" into "foo" and
                // "2.0-beta". A name with no hyphen-digit part, such as "foo", keeps the whole
                // name and an empty version.
                java.util.regex.Matcher lMatcher = java.util.regex.Pattern.compile("^(.+?)-(\\d[^-]*(-.*)?)$").matcher(lName);
                if (lMatcher.matches()) {
                    lName = lMatcher.group(1);
                    lVersion = lMatcher.group(2);
                }
                // Each class path jar gets one entry, in class path order, so a jar listed twice
                // appears twice; the third argument is the constant "jar" for every entry.
                thirdPartyLibraries.add(new LibraryInfo(lName, lVersion, "jar"));
            }
        }
        // The same list object goes to every caller, so a caller that adds or removes entries
        // changes what later callers see.
        return thirdPartyLibraries;
    }

    public static String getSystemReport()
    {
        return systemReport;
    }
}
