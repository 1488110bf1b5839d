/*
 * Builds the content of the main window and keeps the per-element trees in its sidebar tabs up to
 * date. The constructor reads remote update documents unless offline mode is on, shows a small
 * progress window and starts TreeLoadWorker with this instance. buildGui then fills the given
 * container with a banner, a sidebar of tabs and a result legend, and stores each tab's index in
 * AppSettings. There is one dashboard tab, plus one tab per element type that the permissions and
 * settings allow. The refresh methods rebuild one tree each, keeping expansions, column widths and
 * selection, and put it into its split pane or in place of the tab's glue placeholder. The
 * smartRefresh methods choose between first load, database reload, local-model reload, waiting for
 * a background load, or plain reselection, driven by load states and changed-type maps in
 * AppSettings and AppContext; stateChanged starts them when a sidebar tab is selected, and builds
 * dashboard sub-tabs on demand.
 */
package com.zenrano.xstudio.gui;

import acme.AppContext;

import acme.ControlBar;
import acme.FilterPanel;
import acme.IntroPanel;
import acme.MainMenu;
import acme.AppSettings;
import acme.ImportTask;
import acme.PanelNavigator;
import acme.ResultsTabsPanel;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.ui.CSideBarTabbedPaneUI;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Window;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Node;
import acme.DatabaseSetup;
import acme.FilterableTreeNode;
import acme.ThreadSafeTreeUtils;
import acme.TreeSpecHost;
import com.zenrano.xcommon.ui.CSplitPaneUI;
import java.awt.event.KeyEvent;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import acme.TreeFactoryImpl2;
import acme.ObjectTreeManager;
import javax.swing.Icon;
import javax.swing.SwingUtilities;
import acme.ErrorHandler2;
import acme.ServiceLocator;
import javax.swing.event.ChangeEvent;
import acme.NodeInfo2;

/**
 * Implementing ChangeListener lets one stateChanged serve both the sidebar tabbedPane and the
 * dashboard contentTabs, which it tells apart by the event source. The COLOR_ and FONT_ constants
 * used unqualified in this class come in through the implemented interfaces.
 */
public class MainFrame implements ImportTask, IConstantsStyle, ChangeListener {

    Hashtable registry = new Hashtable();

    /**
     * The three dashboard containers are created lazily by initDashboardTaskTree, initPublicTracks
     * and initPrivateTracks. stateChanged drops them and sets them to null each time the dashboard
     * tab is selected again, so any of them may be null when read. The two track containers are
     * only ever created when the ALM plugin key is present in AppSettings.pluginVersions.
     */
    DashboardTaskTreeContainer dashboardTaskTree;
    DashboardTrackTreeContainer dashboardFirstPanel;
    DashboardTrackTreeContainer dashboardSecondPanel;

    /**
     * Sub-tabs of the dashboard, in the order My tasks, public tracks, private tracks.
     * createTabbedPane fills this pane and registers this class as its listener. Its selected
     * index is mirrored in AppSettings.pendingTestCount and used later to rebuild the same
     * sub-tab.
     */
    JTabbedPane contentTabs;

    /**
     * One container per element tree. Each stays null until a refresh method or smartRefreshTrees
     * builds it, and every rebuild assigns a new object to the field. Callers should therefore
     * fetch a tree through its getter each time, rather than keep a reference across refreshes.
     */
    SutTreeContainer sutTree;
    RequirementTreeContainer requirementTree;
    SpecTreeContainer specificationTree;
    TestTreeContainer testTree;
    CampaignTreePanel campaignTree;
    DefectTreePanel defectTree;
    ProjectTreePanel projectTree;
    UserTreeContainer userTree;
    AssetTreeContainer assetTree;
    AgentTreePanel agentTree;
    DocumentTreePanel documentTree;
    SqlReportTreeContainer sqlReportTree;

    /**
     * Each split pane shows one tree on the left and its item panel on the right. The pairing set
     * in buildGui is: mainSplitPane SUTs, detailSplitPane requirements, reqSplit specifications,
     * assetSplitPane tests, campaignSplitPane campaigns, defectSplitPane defects,
     * documentSplitPane projects, userSplitPane users, assetSplitPane2 assets, agentsSplit agents,
     * agentSplitPane documents, sqlReportSplitPane SQL reports. The split getters follow this
     * pairing.
     */
    JSplitPane mainSplitPane;
    JSplitPane detailSplitPane;
    JSplitPane reqSplit;
    JSplitPane assetSplitPane;
    JSplitPane campaignSplitPane;
    JSplitPane defectSplitPane;
    JSplitPane documentSplitPane;
    JSplitPane userSplitPane;
    JSplitPane assetSplitPane2;
    JSplitPane agentsSplit;
    JSplitPane agentSplitPane;
    JSplitPane sqlReportSplitPane;

    /**
     * Item panels shown to the right of each tree. buildGui starts every one as an IntroPanel, and
     * createTreePanel puts its core component in the split. refreshPropertyPanel can later show
     * another panel's core in a split without changing these fields.
     */
    public ResultsTabsPanel sutPanel;
    public ResultsTabsPanel requirementPanel;
    public ResultsTabsPanel specificationPanel;
    public ResultsTabsPanel testPanel;
    public ResultsTabsPanel campaignPanel;
    public ResultsTabsPanel defectPanel;
    public ResultsTabsPanel projectPanel;
    public ResultsTabsPanel userPanel;
    public ResultsTabsPanel assetPanel;
    public ResultsTabsPanel agentPanel;
    public ResultsTabsPanel documentPanel;
    public ResultsTabsPanel reportPanel;

    private ArrayList dashboardNodes;
    /**
     * The caller's container. buildGui replaces its layout with a BorderLayout and fills it, and
     * getContainer hands it back.
     */
    private final Container container;

    /**
     * MainMenu is built with this instance and supplies the menu bar. buildGui puts the menu bar
     * inside leftPanel, which in turn sits at the bottom of bannerPanel.
     */
    private MainMenu frameHelper;
    private JMenuBar menuBar;
    private JPanel leftPanel;
    private JPanel bannerPanel;

    public JPanel sideBarPanel;
    /**
     * FilterPanel built in buildGui from the colors array and the search-id help HTML. Only its
     * legend panel is placed in the window here; getToolPanel hands out the whole object.
     */
    private FilterPanel dashboardModel;
    /**
     * Created on the first call of getVersionPanel, which buildGui makes when it assembles the
     * legend wrapper.
     */
    private VersionPanel versionPanel;

    /**
     * Left-hand sidebar. Index 0 is always an empty disabled tab and index 1 the dashboard, so a
     * selected index of 0 or below never stands for an element. getTreePanel, getBasePanel,
     * selectNode and refresh all return early on such an index.
     */
    private JTabbedPane tabbedPane;

    private JPanel legendPanel;
    /**
     * Static, so every MainFrame shares it. buildGui creates it and fills it with the connection
     * string.
     */
    private static JLabel titleLabel;

    /**
     * Icon maps keyed by the tab index, autoboxed to Integer. The blank tab and the separators are
     * never put in them, so get returns null for those indices; if such an index were passed to
     * setIconAt, it would clear that tab's icon.
     */
    HashMap inactiveTabIcons = new HashMap();
    HashMap activeTabIcons = new HashMap();

    /**
     * initialTabIndex is the tab currently showing its active icon. selectTab and stateChanged
     * give that tab its inactive icon, give the new tab its active one, and then store the new
     * index here. lastTabIndex keeps the last index stateChanged saw. Both start at -1, and
     * buildGui sets them to the dashboard index before any listener is attached.
     */
    private int initialTabIndex = -1;
    private int lastTabIndex = -1;

    /**
     * Progress window shown by the constructor while loading goes on; the frame field keeps the
     * window reachable after the constructor returns.
     */
    JProgressBar progressBar;
    JFrame frame;

    public MainFrame(Container container) {
        // The remote work comes before any window is created: unless offline mode is on, the
        // update documents are read first. Only after that is the progress window shown and
        // TreeLoadWorker started. buildGui is a separate, later call.
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "constructing main frame...");

        try {
            // With offline mode enabled, no remote file is read and the only effect is a trace
            // line.
            if( !AppSettings.applicationConfigBackup.isOfflineModeEnabled() ) {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "getting latest.xml...");

                // This read and the parsing below sit inside a catch of Throwable that does
                // nothing. A failed connection or an unparsable answer therefore just skips the
                // update information, and the constructor goes on to build the progress window.
                String latestVersion = CFileUtils.remoteFileToString(new URL("https://www.vendor.example/update/latest.xml"), 3500);

                Node xStudioNode = null;

                // A null answer leaves AppSettings.buildCodeOne, buildCodeTwo and buildCodeThree
                // as they were. Otherwise each one is replaced by an XPath value read from the
                // first child of the parsed document.
                if( latestVersion != null ) {
                    xStudioNode = CXmlDocumentFactory.createXMLDoc(latestVersion).getFirstChild();
                    AppSettings.buildCodeOne = CXmlDocumentFactory.getNodeStringValueFromXPath(xStudioNode, "//object[@type='price_xstudio_professional']");
                    AppSettings.buildCodeTwo = CXmlDocumentFactory.getNodeStringValueFromXPath(xStudioNode, "//object[@type='price_xstudio_business']");
                    AppSettings.buildCodeThree = CXmlDocumentFactory.getNodeStringValueFromXPath(xStudioNode, "//object[@type='price_xstudio_enterprise']");
                }

                // Only an administrator, as AppSettings.isAdmin reports, goes on to the version
                // check, and only when the document was read and has a first child.
                if( latestVersion != null && xStudioNode != null && AppSettings.isAdmin() ) {
                    String version = CXmlDocumentFactory.getNodeStringValueFromXPath(xStudioNode, "//object[@type='version']");
                    boolean mandatory = Boolean.parseBoolean(CXmlDocumentFactory.getNodeStringValueFromXPath(xStudioNode, "//object[@type='mandatory']"));

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "latest version detected from the web: " + version);

                    if( ("12sp21 build#15829-269".indexOf("b") < 0) && ("12sp21 build#15829-269".indexOf("a") < 0) && ("12sp21 build#15829-269".indexOf("d") < 0) && !version.equalsIgnoreCase("12sp21 build#15829-269") ) {
                        if( mandatory ) {
                            CUtils.showErrorMessage(AppSettings.rootFrame, AppSettings.localization.getTerm("info.title.New_mandatory_version_available"), AppSettings.localization.getTerm("info.content.New_mandatory_version_available", version), 2);
                            PanelNavigator.exitApplication(true, true);
                        }
                        else {
                            CUtils.showErrorMessage(AppSettings.rootFrame, AppSettings.localization.getTerm("info.title.New_version_available"), AppSettings.localization.getTerm("info.content.New_version_available", version), 1);
                        }
                    }
                }

                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "getting 12sp21.xml...");

                URL appUrl = new URL("https://www.vendor.example/update/12sp21.xml");

                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "getting app version xml: https://www.vendor.example/update/12sp21.xml");
                CFileUtils.remoteFileToString(appUrl, 3000);
            }
            else {
                CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[mainframe     ]  ", "offline mode");
            }
        }
        catch(Throwable t) {
            // do nothing
        }

        // The final field gets its only assignment here, after the update check; buildGui and
        // getContainer rely on it.
        this.container = container;

        // The range is 0 to 100, but indeterminate mode animates without using a value.
        // setStringPainted asks the bar to paint its string, which no shown code sets.
        progressBar = new JProgressBar(0, 100);
        progressBar.setIndeterminate(true);
        progressBar.setStringPainted(true);
        progressBar.setFont(AppSettings.biggerPlainFont);
        progressBar.setForeground(COLOR_BARCHART_PROGRESS_GOOD);

        // An undecorated utility window that stays on top. pack sizes it to the CDimension built
        // from AppSettings.scaleX with 350 by 32, and setLocationRelativeTo(null) centers it on
        // the screen. Packing has to come before centering, because centering uses the window's
        // current size.
        frame = new JFrame();

        frame.setType(Window.Type.UTILITY);
        frame.setUndecorated(true);
        frame.setPreferredSize(new CDimension(AppSettings.scaleX, 350, 32));
        frame.getContentPane().add(progressBar);
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setAlwaysOnTop(true);
        frame.setVisible(true);

        // TreeLoadWorker receives this instance. The constructor does not wait for it and returns
        // right after starting it.
        new TreeLoadWorker(this).execute();
    }

    public void buildGui(SplashScreen splash) {
        // buildGui needs dashboardTaskTree to be built already, because its tree factory is called
        // without a null check when the dashboard tab is added. The other trees may still be null;
        // their tabs then get a glue placeholder, which the refresh methods replace later.
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "building gui...");

        frameHelper = new MainMenu(this);

        menuBar = frameHelper.getMenuBar();

        // Added without a constraint, the menu bar lands in the CENTER of the BorderLayout.
        leftPanel = new JPanel(new BorderLayout());
        leftPanel.add(menuBar);

        bannerPanel = new JPanel(new BorderLayout());

        // The ControlBar banner appears only when none of the six plugin keys is in
        // AppSettings.pluginVersions; any one of them hides it. The ControlBar text falls back to
        // a fixed notice when currentPluginName is empty.
        if( AppSettings.pluginVersions.get("ZENRANO_ALM") == null && AppSettings.pluginVersions.get("SUPPORT_SILVER") == null && AppSettings.pluginVersions.get("SUPPORT_GOLD") == null && AppSettings.pluginVersions.get("SUPPORT_PLATINUM") == null && AppSettings.pluginVersions.get("NO_AD") == null && AppSettings.pluginVersions.get("QALMED_LICENSE") == null ) {
            ControlBar controlBar = new ControlBar(0L + 64L, null, AppSettings.currentPluginName.length() > 0 ? AppSettings.currentPluginName : "[no email configured]");
            controlBar.getButtonPanel().setBackground(Color.white);

            JPanel emailPanel = new JPanel(new BorderLayout());
            emailPanel.setOpaque(true);
            emailPanel.setBackground(Color.white);
            emailPanel.add(controlBar.getButtonPanel(), BorderLayout.WEST);

            bannerPanel.add(emailPanel, BorderLayout.CENTER);
        }

        // leftPanel, which holds the menu bar, goes to SOUTH. With the banner present the menu
        // sits under it; without the banner, bannerPanel holds only the menu.
        bannerPanel.add(leftPanel, BorderLayout.SOUTH);

        // Each += adds to a slot that starts at 0, so the sums are: slot 0 = 256 + 512 + 1024 =
        // 1792, slot 16 = 1024, slot 21 = 1 + 2 + 4 = 7. The other 22 of the 25 slots stay 0, and
        // the array goes to FilterPanel as it is.
        long[] colors = new long[25];

        colors[0] += 256L;
        colors[0] += 512L;
        colors[0] += 1024L;

        colors[16] += 1024L;

        colors[21] += 1L;
        colors[21] += 2L;
        colors[21] += 4L;

        dashboardModel = new FilterPanel(this, colors, buildSearchIdHelp());

        // The legend panel is made non-opaque, so the dark blue background of its wrapper shows
        // through it.
        dashboardModel.getLegendPanel().setOpaque(false);

        // Wrapper with an empty border of 2 px at the top, 1 px at the bottom and 2 px on the
        // right. FilterPanel's legend goes in CENTER and the version panel in SOUTH.
        JPanel legendWrapperPanel = new JPanel(new BorderLayout());
        legendWrapperPanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 1, 2));
        legendWrapperPanel.setBackground(COLOR_DARK_BLUE);
        legendWrapperPanel.add(dashboardModel.getLegendPanel());
        // the timetag box under the bar: the timetag its delete key deletes
        legendWrapperPanel.add(getVersionPanel(), BorderLayout.SOUTH);

        // All twelve split panes are created empty here. createTreePanel configures one only when
        // its tree already exists, so the pane of a tree built later is set up at that time.
        mainSplitPane = new JSplitPane();
        detailSplitPane = new JSplitPane();
        reqSplit = new JSplitPane();
        assetSplitPane = new JSplitPane();
        campaignSplitPane = new JSplitPane();
        defectSplitPane = new JSplitPane();
        documentSplitPane = new JSplitPane();
        userSplitPane = new JSplitPane();
        assetSplitPane2 = new JSplitPane();
        agentsSplit = new JSplitPane();
        agentSplitPane = new JSplitPane();
        sqlReportSplitPane = new JSplitPane();

        // Dashboard sub-tab pane with a 6 px left margin. createTabbedPane fills it when the
        // dashboard tab is added below.
        contentTabs = new JTabbedPane();
        contentTabs.setTabPlacement(JTabbedPane.TOP);
        contentTabs.setAlignmentX(0.5F);
        contentTabs.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 0));
        contentTabs.setOpaque(true);
        contentTabs.setBackground(COLOR_WORKBENCH_BACKGROUND);

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "fetching intro panels...");

        // Every item panel starts as an IntroPanel. They are created before the tabs because
        // createTreePanel puts their core component in the right half of each split.
        sutPanel = new IntroPanel();
        requirementPanel = new IntroPanel();
        specificationPanel = new IntroPanel();
        testPanel = new IntroPanel();
        campaignPanel = new IntroPanel();
        defectPanel = new IntroPanel();
        projectPanel = new IntroPanel();
        userPanel = new IntroPanel();
        assetPanel = new IntroPanel();
        agentPanel = new IntroPanel();
        documentPanel = new IntroPanel();
        reportPanel = new IntroPanel();

        // index counts the tabs as they are added, so every tab index depends on which permissions
        // and settings are on. Each index is stored in AppSettings only when its tab is actually
        // added. Example with every permission, specifications in the lifecycle, bug tracking and
        // the ALM key: 0 blank, 1 dashboard, 2 separator, SUT 3, requirements 4, specifications 5,
        // tests 6, campaigns 7, defects 8, separator 9, projects 10, users 11, assets 12, agents
        // 13, documents 14, SQL reports 15.
        int index = 0;

        // Collects the indices of the tabs that are not element tabs: the blank tab and the two
        // separators, which are 0, 2 and 9 in the full example. The Vector is handed to
        // CSideBarTabbedPaneUI before any index is added to it.
        Vector sidebarIndices = new Vector();

        CSideBarTabbedPaneUI sideBarTabbedPaneUI = new CSideBarTabbedPaneUI(sidebarIndices, AppSettings.scaleX);

        // Tabs sit on the left, and they scroll instead of wrapping when they do not fit.
        tabbedPane = new JTabbedPane(SwingConstants.LEFT);
        tabbedPane.setUI(sideBarTabbedPaneUI);
        sideBarTabbedPaneUI.removeBorderAroundTabbedPane();
        tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        tabbedPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        // An empty, disabled first tab with an empty tooltip. It pushes the dashboard to index 1,
        // which is why index 0 never stands for an element.
        tabbedPane.addTab(null, null, null, "");

        sidebarIndices.add(index);

        tabbedPane.setEnabledAt(index++, false);

        // Tabs carry no title; the tooltip holds the localized element name. stateChanged
        // identifies the selected tab by comparing that tooltip with the same localized terms, so
        // the two places must use the same terms. The dashboard tab starts with its selected icon
        // because it is the tab selected below.
        tabbedPane.addTab(null, ElementIconLoader.getPreloadedIcon("DASHBOARD_SELECTED_SIDEBAR"), createTabbedPane(dashboardTaskTree, dashboardFirstPanel, dashboardSecondPanel, contentTabs), AppSettings.localization.getTerm("element.Dashboard"));

        inactiveTabIcons.put(index, ElementIconLoader.getPreloadedIcon("DASHBOARD_SIDEBAR"));
        activeTabIcons.put(index, ElementIconLoader.getPreloadedIcon("DASHBOARD_SELECTED_SIDEBAR"));

        initialTabIndex = index;
        lastTabIndex = index;

        // Post-increment: the dashboard gets index 1 and index moves on to 2.
        AppSettings.dashboardTabIndex = index++;

        // PanelNavigator is given the dashboard container, and its tree factory is then marked
        // inactive. dashboardTaskTree must be non-null at this point.
        PanelNavigator.setDashboard(dashboardTaskTree);
        dashboardTaskTree.getTreeFactory().setActive(false);

        // Separator tab: an icon only, no component and an empty tooltip, disabled so it cannot be
        // selected by clicking.
        tabbedPane.addTab(null, ElementIconLoader.getPreloadedIcon("SIDEBAR_SEPARATOR"), null, "");

        sidebarIndices.add(index);

        tabbedPane.setEnabledAt(index++, false);

        // Every element tab goes through the same steps: add the tab with a tree panel or a glue
        // placeholder, store both icons under the current index, save the index in AppSettings,
        // and advance. Without the permission none of this happens, and that element's AppSettings
        // index keeps whatever value it had before.
        if( AppSettings.hasPermission(300) ) {
            tabbedPane.addTab(null, ElementIconLoader.getPreloadedIcon("SUT_SIDEBAR"), createTreePanel(sutTree, mainSplitPane, sutPanel), AppSettings.localization.getTerm("element.Suts"));

            inactiveTabIcons.put(index, ElementIconLoader.getPreloadedIcon("SUT_SIDEBAR"));
            activeTabIcons.put(index, ElementIconLoader.getPreloadedIcon("SUT_SELECTED_SIDEBAR"));

            AppSettings.sutTreeTabIndex = index++;
        }

        // Requirements need permission 400; their tree goes into detailSplitPane.
        if( AppSettings.hasPermission(400) ) {
            tabbedPane.addTab(null, ElementIconLoader.getPreloadedIcon("REQUIREMENT_SIDEBAR"), createTreePanel(requirementTree, detailSplitPane, requirementPanel), AppSettings.localization.getTerm("element.Requirements"));

            inactiveTabIcons.put(index, ElementIconLoader.getPreloadedIcon("REQUIREMENT_SIDEBAR"));
            activeTabIcons.put(index, ElementIconLoader.getPreloadedIcon("REQUIREMENT_SELECTED_SIDEBAR"));

            AppSettings.requirementTreeTabIndex = index++;
        }

        // Specifications need both the lifecycle setting and permission 500. If either is missing,
        // the tab is not added, and the tests tab takes the index the specifications tab would
        // have had.
        if( AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled() ) {
            if( AppSettings.hasPermission(500) ) {
                tabbedPane.addTab(null, ElementIconLoader.getPreloadedIcon("SPECIFICATION_SIDEBAR"), createTreePanel(specificationTree, reqSplit, specificationPanel), AppSettings.localization.getTerm("element.Specifications"));

                inactiveTabIcons.put(index, ElementIconLoader.getPreloadedIcon("SPECIFICATION_SIDEBAR"));
                activeTabIcons.put(index, ElementIconLoader.getPreloadedIcon("SPECIFICATION_SELECTED_SIDEBAR"));

                AppSettings.specificationTreeTabIndex = index++;
            }
        }

        // Tests use assetSplitPane; the assets tab further down uses assetSplitPane2.
        if( AppSettings.hasPermission(600) ) {
            tabbedPane.addTab(null, ElementIconLoader.getPreloadedIcon("TEST_SIDEBAR"), createTreePanel(testTree, assetSplitPane, testPanel), AppSettings.localization.getTerm("element.Tests"));

            inactiveTabIcons.put(index, ElementIconLoader.getPreloadedIcon("TEST_SIDEBAR"));
            activeTabIcons.put(index, ElementIconLoader.getPreloadedIcon("TEST_SELECTED_SIDEBAR"));

            AppSettings.testTreeTabIndex = index++;
        }

        // Campaigns need permission 700 and use campaignSplitPane.
        if( AppSettings.hasPermission(700) ) {
            tabbedPane.addTab(null, ElementIconLoader.getPreloadedIcon("CAMPAIGN_SIDEBAR"), createTreePanel(campaignTree, campaignSplitPane, campaignPanel), AppSettings.localization.getTerm("element.Campaigns"));

            inactiveTabIcons.put(index, ElementIconLoader.getPreloadedIcon("CAMPAIGN_SIDEBAR"));
            activeTabIcons.put(index, ElementIconLoader.getPreloadedIcon("CAMPAIGN_SELECTED_SIDEBAR"));

            AppSettings.campaignTreeTabIndex = index++;
        }

        // Defects need both bugTrackingEnabled and permission 800.
        if( AppSettings.bugTrackingEnabled ) {
            if( AppSettings.hasPermission(800) ) {
                tabbedPane.addTab(null, ElementIconLoader.getPreloadedIcon("DEFECT_SIDEBAR"), createTreePanel(defectTree, defectSplitPane, defectPanel), AppSettings.localization.getTerm("element.Defects"));

                inactiveTabIcons.put(index, ElementIconLoader.getPreloadedIcon("DEFECT_SIDEBAR"));
                activeTabIcons.put(index, ElementIconLoader.getPreloadedIcon("DEFECT_SELECTED_SIDEBAR"));

                AppSettings.defectTreeTabIndex = index++;
            }
        }

        // Second separator, after the trees of the test lifecycle; its index joins sidebarIndices
        // as well.
        tabbedPane.addTab(null, ElementIconLoader.getPreloadedIcon("SIDEBAR_SEPARATOR"), null, "");

        sidebarIndices.add(index);

        tabbedPane.setEnabledAt(index++, false);

        // Projects need permission 1100 and are placed in documentSplitPane.
        if( AppSettings.hasPermission(1100) ) {
            tabbedPane.addTab(null, ElementIconLoader.getPreloadedIcon("PROJECT_SIDEBAR"), createTreePanel(projectTree, documentSplitPane, projectPanel), AppSettings.localization.getTerm("element.Projects"));

            inactiveTabIcons.put(index, ElementIconLoader.getPreloadedIcon("PROJECT_SIDEBAR"));
            activeTabIcons.put(index, ElementIconLoader.getPreloadedIcon("PROJECT_SELECTED_SIDEBAR"));

            AppSettings.projectTreeTabIndex = index++;
        }

        // Users need permission 200 and use userSplitPane.
        if( AppSettings.hasPermission(200) ) {
            tabbedPane.addTab(null, ElementIconLoader.getPreloadedIcon("USER_SIDEBAR"), createTreePanel(userTree, userSplitPane, userPanel), AppSettings.localization.getTerm("element.Users"));

            inactiveTabIcons.put(index, ElementIconLoader.getPreloadedIcon("USER_SIDEBAR"));
            activeTabIcons.put(index, ElementIconLoader.getPreloadedIcon("USER_SELECTED_SIDEBAR"));

            AppSettings.userTreeTabIndex = index++;
        }

        // Assets need permission 1400 and are placed in assetSplitPane2.
        if( AppSettings.hasPermission(1400) ) {
            tabbedPane.addTab(null, ElementIconLoader.getPreloadedIcon("ASSET_SIDEBAR"), createTreePanel(assetTree, assetSplitPane2, assetPanel), AppSettings.localization.getTerm("element.Assets"));

            inactiveTabIcons.put(index, ElementIconLoader.getPreloadedIcon("ASSET_SIDEBAR"));
            activeTabIcons.put(index, ElementIconLoader.getPreloadedIcon("ASSET_SELECTED_SIDEBAR"));

            AppSettings.assetTreeTabIndex = index++;
        }

        // Agents use agentsSplit, which getAgentSplitPane returns. The similarly named
        // agentSplitPane holds documents.
        if( AppSettings.hasPermission(1000) ) {
            tabbedPane.addTab(null, ElementIconLoader.getPreloadedIcon("AGENT_SIDEBAR"), createTreePanel(agentTree, agentsSplit, agentPanel), AppSettings.localization.getTerm("element.Agents"));

            inactiveTabIcons.put(index, ElementIconLoader.getPreloadedIcon("AGENT_SIDEBAR"));
            activeTabIcons.put(index, ElementIconLoader.getPreloadedIcon("AGENT_SELECTED_SIDEBAR"));

            AppSettings.agentTreeTabIndex = index++;
        }

        // Documents need permission 1200 and are placed in agentSplitPane.
        if( AppSettings.hasPermission(1200) ) {
            tabbedPane.addTab(null, ElementIconLoader.getPreloadedIcon("DOCUMENT_SIDEBAR"), createTreePanel(documentTree, agentSplitPane, documentPanel), AppSettings.localization.getTerm("element.Documents"));

            inactiveTabIcons.put(index, ElementIconLoader.getPreloadedIcon("DOCUMENT_SIDEBAR"));
            activeTabIcons.put(index, ElementIconLoader.getPreloadedIcon("DOCUMENT_SELECTED_SIDEBAR"));

            AppSettings.documentTreeTabIndex = index++;
        }

        // SQL reports also require the ZENRANO_ALM plugin key. This is the same key that hides the
        // banner above.
        if( AppSettings.hasPermission(1300) && AppSettings.pluginVersions.get("ZENRANO_ALM") != null ) {
            // The SQL report tree goes into sqlReportSplitPane, with reportPanel on the right.
            tabbedPane.addTab(null, ElementIconLoader.getPreloadedIcon("SQLREPORT_SIDEBAR"), createTreePanel(sqlReportTree, sqlReportSplitPane, reportPanel), AppSettings.localization.getTerm("element.Sql_reports"));

            inactiveTabIcons.put(index, ElementIconLoader.getPreloadedIcon("SQLREPORT_SIDEBAR"));
            activeTabIcons.put(index, ElementIconLoader.getPreloadedIcon("SQLREPORT_SELECTED_SIDEBAR"));

            AppSettings.sqlReportsTabIndex = index++;
        }

        // Traces the stored index of every element, including the elements whose tab was not added
        // and which therefore keep an older value.
        logNavigationTargets();

        // The dashboard is selected before this instance is registered as a listener. This first
        // selection therefore does not reach stateChanged, which would otherwise drop and rebuild
        // the dashboard.
        tabbedPane.setSelectedIndex(AppSettings.dashboardTabIndex);
        tabbedPane.addChangeListener(this);

        // Sidebar area: the legend wrapper on top, and the sidebar tabs filling the rest.
        sideBarPanel = new JPanel(new BorderLayout());
        sideBarPanel.setBackground(COLOR_SIDEBAR_BACKGROUND);
        sideBarPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        sideBarPanel.add(legendWrapperPanel, BorderLayout.NORTH);
        sideBarPanel.add(tabbedPane, BorderLayout.CENTER);

        // Bottom strip laid out left to right: the result legend labels, then the connection
        // label.
        legendPanel = new JPanel();
        legendPanel.setLayout(new BoxLayout(legendPanel, BoxLayout.X_AXIS));
        legendPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 5));
        legendPanel.setBackground(COLOR_SIDEBAR_BACKGROUND);

        // Shows the connection string after a bold label, as right-aligned HTML. Its CSS is scaled
        // the same way as the legend labels.
        titleLabel = new JLabel();
        titleLabel.setFont(AppSettings.verySmallPlainFont);
        titleLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        // CStyleUtils.scaleCss receives the scale factor and the configured font size along with
        // an 11pt CSS block, so the HTML text follows the display scaling.
        titleLabel.setText("<html><head>" + CStyleUtils.scaleCss(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize, "   <style TYPE=\"text/css\">\n      BODY {font-size:11pt; font-family: Helvetica, Arial, sans-serif;}\n   </style>\n") + "</head>" +
                "<body><b>URL</b>: " + AppSettings.applicationConfigBackup.getConnectionString() + "</body></html>");
        titleLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        titleLabel.setBackground(COLOR_SIDEBAR_BACKGROUND);
        titleLabel.setForeground(COLOR_DARK_BLUE);

        // A 32-unit rigid gap comes before the first label, and a 4-unit gap before each following
        // one. All gaps are CDimension values built with AppSettings.scaleX.
        legendPanel.add(Box.createRigidArea(new CDimension(AppSettings.scaleX, 32, 0)));
        // Each legend label pairs a bold short code with its localized meaning, and uses the
        // matching result color as its background.
        legendPanel.add(createLabel("<html><head>" + CStyleUtils.scaleCss(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize, "   <style TYPE=\"text/css\">\n      BODY {font-size:11pt; font-family: Helvetica, Arial, sans-serif;}\n   </style>\n") + "</head>" +
                "<body><b>S</b>=" + AppSettings.localization.getTerm("label.Success") + "</body></html>", COLOR_RESULT_SUCCESS));

        legendPanel.add(Box.createRigidArea(new CDimension(AppSettings.scaleX, 4, 0)));
        legendPanel.add(createLabel("<html><head>" + CStyleUtils.scaleCss(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize, "   <style TYPE=\"text/css\">\n      BODY {font-size:11pt; font-family: Helvetica, Arial, sans-serif;}\n   </style>\n") + "</head>" +
                "<body><b>F</b>=" + AppSettings.localization.getTerm("label.Failure") + "</body></html>", COLOR_RESULT_FAILURE));

        legendPanel.add(Box.createRigidArea(new CDimension(AppSettings.scaleX, 4, 0)));
        legendPanel.add(createLabel("<html><head>" + CStyleUtils.scaleCss(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize, "   <style TYPE=\"text/css\">\n      BODY {font-size:11pt; font-family: Helvetica, Arial, sans-serif;}\n   </style>\n") + "</head>" +
                "<body><b>NE</b>=" + AppSettings.localization.getTerm("label.Not_executed") + "</body></html>", COLOR_RESULT_NOT_EXECUTED));

        legendPanel.add(Box.createRigidArea(new CDimension(AppSettings.scaleX, 4, 0)));
        legendPanel.add(createLabel("<html><head>" + CStyleUtils.scaleCss(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize, "   <style TYPE=\"text/css\">\n      BODY {font-size:11pt; font-family: Helvetica, Arial, sans-serif;}\n   </style>\n") + "</head>" +
                "<body><b>NA</b>=" + AppSettings.localization.getTerm("label.Not_executable") + "</body></html>", COLOR_RESULT_NOT_EXECUTABLE));

        legendPanel.add(Box.createRigidArea(new CDimension(AppSettings.scaleX, 4, 0)));
        legendPanel.add(createLabel("<html><head>" + CStyleUtils.scaleCss(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize, "   <style TYPE=\"text/css\">\n      BODY {font-size:11pt; font-family: Helvetica, Arial, sans-serif;}\n   </style>\n") + "</head>" +
                "<body><b>I</b>=" + AppSettings.localization.getTerm("label.Indefinite") + "</body></html>", COLOR_RESULT_INDEFINITE));

        legendPanel.add(Box.createRigidArea(new CDimension(AppSettings.scaleX, 4, 0)));
        legendPanel.add(createLabel("<html><head>" + CStyleUtils.scaleCss(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize, "   <style TYPE=\"text/css\">\n      BODY {font-size:11pt; font-family: Helvetica, Arial, sans-serif;}\n   </style>\n") + "</head>" +
                "<body><b>U</b>=" + AppSettings.localization.getTerm("label.Unknown") + "</body></html>", COLOR_RESULT_UNKNOWN));

        legendPanel.add(Box.createRigidArea(new CDimension(AppSettings.scaleX, 4, 0)));
        legendPanel.add(createLabel("<html><head>" + CStyleUtils.scaleCss(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize, "   <style TYPE=\"text/css\">\n      BODY {font-size:11pt; font-family: Helvetica, Arial, sans-serif;}\n   </style>\n") + "</head>" +
                "<body><b>I</b>=" + AppSettings.localization.getTerm("label.Info") + "</body></html>", COLOR_RESULT_INFO));

        legendPanel.add(Box.createRigidArea(new CDimension(AppSettings.scaleX, 4, 0)));
        // The connection label is added last, so it ends the row after the result labels.
        legendPanel.add(titleLabel);

        // Any earlier layout of the container is replaced. The banner goes to NORTH, the sidebar
        // to CENTER where it takes the spare space, and the legend to SOUTH.
        container.setLayout(new BorderLayout());
        container.add(bannerPanel, BorderLayout.NORTH);
        container.add(sideBarPanel, BorderLayout.CENTER);
        container.add(legendPanel, BorderLayout.SOUTH);

        // The splash window is disposed only after the container is filled, and a null splash is
        // allowed. Setting the parameter to null only affects this method's local copy.
        if( splash != null ) {
            splash.getWindow().dispose();
            splash = null;
        }
    }



    private JLabel createLabel(String t, Color bg) {
        // Opaque, so the result color is painted. The maximum size keeps BoxLayout from stretching
        // the label along the row. The border is 2 times AppSettings.scaleX, cut to an int: a
        // scale of 1.5 gives 3 px, and 1.25 gives 2 px.
        JLabel result = new JLabel(t);
        result.setFont(FONT_SMALL_PLAIN);
        result.setBackground(bg);
        result.setForeground(COLOR_VERY_VERY_DARK_GREY);
        result.setOpaque(true);
        result.setMaximumSize(new CDimension(AppSettings.scaleX, 100, 14));
        result.setBorder(BorderFactory.createEmptyBorder((int)(2 * AppSettings.scaleX), (int)(2 * AppSettings.scaleX), (int)(2 * AppSettings.scaleX), (int)(2 * AppSettings.scaleX)));
        return result;
    }

    private JTabbedPane createTabbedPane(DashboardTaskTreeContainer taskTree, DashboardTrackTreeContainer tracks1, DashboardTrackTreeContainer tracks2, JTabbedPane projectTabbedPane) {

        // Rebuilds the dashboard sub-tabs in the given pane and returns that same pane. The tab
        // order is always My tasks, then public tracks, then private tracks. A missing track
        // container gets a glue placeholder when the ALM key is present; without that key its tab
        // is left out, so the pane may hold a single tab.
        JPanel p0 = new JPanel(new BorderLayout());
        // Without a task tree or tree factory, My tasks gets an empty panel with no border.
        if (taskTree != null && taskTree.getTreeFactory() != null) {
            p0.add(taskTree.getTreeFactory().getPanel(), BorderLayout.CENTER);
            p0.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        }

        // tracks : public
        JScrollPane sp1 = null;
        // Track panels are wrapped in scroll panes with a unit increment of 16. One scroll step
        // then moves 16 px instead of the scroll bar's default of 1.
        if (tracks1 != null) {
            JPanel p2 = new JPanel(new BorderLayout());
            p2.add(tracks1.getPanel(), BorderLayout.CENTER);
            p2.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
    
            sp1 = new JScrollPane(p2);
            sp1.getVerticalScrollBar().setUnitIncrement(16);
            sp1.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        }
        
        // tracks : private
        JScrollPane sp2 = null;
        if (tracks2 != null) {
            JPanel p3 = new JPanel(new BorderLayout());
            p3.add(tracks2.getPanel(), BorderLayout.CENTER);
            p3.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
    
            sp2 = new JScrollPane(p3);
            sp2.getVerticalScrollBar().setUnitIncrement(16);
            sp2.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        }

        // The listener is taken off while the tabs are removed and re-added. removeAll and the
        // first addTab change the selection, and would otherwise call stateChanged in the middle
        // of the rebuild. Removing a listener that was never added throws nothing, so the catch is
        // only a guard.
        try {
            projectTabbedPane.removeChangeListener(this);
        }
        catch (Exception ex) {
        }

        // rebuild the tabs
        projectTabbedPane.removeAll();
        // Tab titles are localized terms, and stateChanged matches the same terms to decide which
        // sub-tab to build.
        projectTabbedPane.addTab(AppSettings.localization.getTerm("label.My_tasks"), p0);
        if (sp1 != null) {
            projectTabbedPane.addTab(AppSettings.localization.getTerm("label.Public_tracks"), sp1);
        }
        else if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
            projectTabbedPane.addTab(AppSettings.localization.getTerm("label.Public_tracks"), Box.createGlue());
        }
        if (sp2 != null) {
            projectTabbedPane.addTab(AppSettings.localization.getTerm("label.My_private_tracks"), sp2);
        }
        else if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
            projectTabbedPane.addTab(AppSettings.localization.getTerm("label.My_private_tracks"), Box.createGlue());
        }
    
        // The listener is back before the selection is restored. If the restored sub-tab holds a
        // glue placeholder, stateChanged therefore builds it.
        projectTabbedPane.addChangeListener(this);

        try {
            // AppSettings.pendingTestCount holds the last selected sub-tab. An index outside the
            // tabs makes setSelectedIndex throw IndexOutOfBoundsException, which is swallowed and
            // leaves the first tab selected. Example: a value of 2 when the ALM key is absent and
            // only My tasks exists.
            projectTabbedPane.setSelectedIndex(AppSettings.pendingTestCount);
        }
        catch (Exception ex) {
        }

        return projectTabbedPane;
    }

    private JComponent createTreePanel(TreeContainerBase treeContainer, JSplitPane treeSplit, ResultsTabsPanel intro) {
        // Returns the configured split pane wrapped in a panel when the container and its tree
        // factory exist, and a glue placeholder otherwise. Box.createGlue returns a Box.Filler,
        // and the smartRefresh methods read a Filler in a tab as never loaded. The placeholder is
        // therefore part of the loading logic, not just an empty view.
        if (treeContainer != null && treeContainer.getTreeFactory() != null) {
            JPanel tree = new JPanel(new BorderLayout());

            // The same split pane object is used every time for a given tree. Building the panel
            // again replaces the left and right components and reapplies the settings on that same
            // pane.
            treeSplit.setLeftComponent(treeContainer.getTreeFactory().getPanel());
            treeSplit.setRightComponent(intro.getCore());
            treeSplit.setOneTouchExpandable(true);
            // Divider width is 15 times the scale, truncated: a scaleX of 1.25 gives 18 px, and
            // 2.0 gives 30 px.
            treeSplit.setDividerSize((int)(15 * AppSettings.scaleX));
            treeSplit.setContinuousLayout(true);

            // The custom UI is installed after the properties are set; it also receives the scale
            // factor.
            treeSplit.setUI(new CSplitPaneUI(AppSettings.scaleX));

            // -1 means no stored location, so the split keeps its own default.
            int dividerLocation = -1;

            // The stored divider position is chosen by container type, and the first matching
            // instanceof wins. An unknown type only traces an error and keeps -1.
            if (treeContainer instanceof SutTreeContainer) {
                dividerLocation = AppSettings.applicationConfigBackup.lastDividerLocationSut;
            }
            else if (treeContainer instanceof RequirementTreeContainer) {
                dividerLocation = AppSettings.applicationConfigBackup.lastDividerLocationRequirement;
            }
            else if (treeContainer instanceof SpecTreeContainer) {
                dividerLocation = AppSettings.applicationConfigBackup.lastDividerLocationSpecification;
            }
            else if (treeContainer instanceof TestTreeContainer) {
                dividerLocation = AppSettings.applicationConfigBackup.lastDividerLocationTest;
            }
            else if (treeContainer instanceof CampaignTreePanel) {
                dividerLocation = AppSettings.applicationConfigBackup.lastDividerLocationCampaign;
            }
            else if (treeContainer instanceof DefectTreePanel) {
                dividerLocation = AppSettings.applicationConfigBackup.lastDividerLocationDefect;
            }
            else if (treeContainer instanceof ProjectTreePanel) {
                dividerLocation = AppSettings.applicationConfigBackup.lastDividerLocationProject;
            }
            else if (treeContainer instanceof UserTreeContainer) {
                dividerLocation = AppSettings.applicationConfigBackup.lastDividerLocationUser;
            }
            else if (treeContainer instanceof AgentTreePanel) {
                dividerLocation = AppSettings.applicationConfigBackup.lastDividerLocationAgent;
            }
            else if (treeContainer instanceof DocumentTreePanel) {
                dividerLocation = AppSettings.applicationConfigBackup.lastDividerLocationDocument;
            }
            else if (treeContainer instanceof SqlReportTreeContainer) {
                dividerLocation = AppSettings.applicationConfigBackup.lastDividerLocationSqlReport;
            }
            else if (treeContainer instanceof AssetTreeContainer) {
                dividerLocation = AppSettings.applicationConfigBackup.lastDividerLocationAsset;
            }
            else {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[mainframe     ]  ", "invalid tree container !");
            }

            // The int overload of setDividerLocation takes pixels, so a stored 300 places the
            // divider 300 px from the left edge.
            if (dividerLocation != -1) {
                treeSplit.setDividerLocation(dividerLocation);
            }

            // Bindings in this input map apply whenever focus is anywhere inside the split, such
            // as in the tree itself. Overriding them here is therefore what leaves the arrow keys
            // to the tree.
            InputMap im = treeSplit.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

            // the up/down keys must not move the divider
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "none");
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "none");

            // A 7 px left margin separates the tree from the sidebar tabs.
            tree.add(treeSplit, BorderLayout.CENTER);
            tree.setBorder(BorderFactory.createEmptyBorder(0, 7, 0, 0));

            return tree;
        }
        else {
            // Box.Filler is a JComponent, so this cast always succeeds.
            return (JComponent)Box.createGlue();
        }
    }

    /**
     * The tree getters return the current field, which is null before the tree is built and a new
     * object after every refresh.
     */
    public UserTreeContainer getUserTree() {
        return userTree;
    }

    public AgentTreePanel getAgentTree() {
        return agentTree;
    }

    public DocumentTreePanel getDocumentTree() {
        return documentTree;
    }

    public SutTreeContainer getSutTree() {
        return sutTree;
    }

    public RequirementTreeContainer getRequirementTree() {
        return requirementTree;
    }

    public SpecTreeContainer getSpecificationTree() {
        return specificationTree;
    }

    public ProjectTreePanel getProjectTree() {
        return projectTree;
    }

    public TestTreeContainer getTestTree() {
        return testTree;
    }

    public CampaignTreePanel getCampaignTree() {
        return campaignTree;
    }

    public DefectTreePanel getDefectTree() {
        return defectTree;
    }

    public SqlReportTreeContainer getSqlReportTree() {
        return sqlReportTree;
    }

    public AssetTreeContainer getAssetTree() {
        return assetTree;
    }

    /**
     * The split getters return the pane paired with each tree in buildGui. Some field names differ
     * from the tree they hold: requirements live in detailSplitPane, specifications in reqSplit,
     * tests in assetSplitPane, projects in documentSplitPane and documents in agentSplitPane.
     */
    public JSplitPane getUserSplitPane() {
        return userSplitPane;
    }

    /**
     * Agents live in agentsSplit. agentSplitPane, which getDocumentSplitPane returns, holds the
     * document tree.
     */
    public JSplitPane getAgentSplitPane() {
        return agentsSplit;
    }

    public JSplitPane getSqlReportSplitPane() {
        return sqlReportSplitPane;
    }

    public JSplitPane getSutSplitPane() {
        return mainSplitPane;
    }

    public JSplitPane getRequirementSplitPane() {
        return detailSplitPane;
    }

    public JSplitPane getSpecificationSplitPane() {
        return reqSplit;
    }

    public JSplitPane getDocumentSplitPane() {
        return agentSplitPane;
    }

    public JSplitPane getCampaignSplitPane() {
        return campaignSplitPane;
    }

    public JSplitPane getDefectSplitPane() {
        return defectSplitPane;
    }

    public JSplitPane getProjectSplitPane() {
        return documentSplitPane;
    }

    public JSplitPane getTestSplitPane() {
        return assetSplitPane;
    }

    public JSplitPane getAssetSplitPane() {
        return assetSplitPane2;
    }

    public Container getContainer() {
        return container;
    }

    public void refreshPropertyPanel(JSplitPane splitPane, ResultsTabsPanel mp) {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "Refreshing property panel with " + mp + "...");

        // The panel becomes AppSettings.currentSession before it is shown in the split.
        AppSettings.currentSession = mp;

        // The divider position is read before setRightComponent and written back after it, so the
        // swap does not move the divider from where the user left it. revalidate then lays out the
        // new component.
        int l = splitPane.getDividerLocation();

        splitPane.setRightComponent(mp.getCore());
        splitPane.setDividerLocation(l);
        splitPane.revalidate();
    }

    private void refreshLeftTree(JSplitPane splitPane, TreeSpecHost tx) {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "Refreshing left tabbed pane...");

        // A null split stands for the dashboard: its tab, at index 1 because the blank tab is at
        // 0, gets the task tree panel directly.
        if (splitPane == null) {
            tabbedPane.setComponentAt(1, dashboardTaskTree.getTreePanel());
            tabbedPane.revalidate();
        }
        else {
            // For a tree tab only the left component changes, and the divider is restored the same
            // way as in refreshPropertyPanel.
            int l = splitPane.getDividerLocation();

            splitPane.setLeftComponent(tx.getTreeFactory().getPanel());
            splitPane.setDividerLocation(l);
            splitPane.revalidate();
        }
    }

    // requirements
    public void refreshRequirementTreeSelected() {
        // Rebuilds from the database (fromLocalModel false) and keeps the current selection.
        refreshRequirementTreeNode(true, null, false);
    }

    public void refreshRequirementTreeLocal() {
        // Same as the method above, but the new tree is built from the local model.
        refreshRequirementTreeNode(true, null, true);
    }

    public void refreshRequirementTree(boolean reselectPreviouslySelectedNode) {
        refreshRequirementTreeNode(reselectPreviouslySelectedNode, null, false);
    }

    /**
     * Three cases. An existing tree is rebuilt in place and swapped into detailSplitPane. With no
     * tree and a positive tab index, the tree is built and put in place of the tab's placeholder.
     * With no tree and an index of 0 or below, for instance when permission 400 is missing, the
     * tree is built but never shown, so requirementTree is still non-null afterwards. A non-null
     * uniqueIdToSelect always wins over reselection.
     */
    public void refreshRequirementTreeNode(boolean reselectPreviouslySelectedNode, String uniqueIdToSelect, boolean fromLocalModel) {
        if (requirementTree != null) {
          CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "refreshing req tree...");
          CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- reselectPreviouslySelectedNode = " + reselectPreviouslySelectedNode);
          CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- uniqueIdToSelect               = " + uniqueIdToSelect);
          CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- fromLocalModel                 = " + fromLocalModel);

            // setStudioVisible(true) and setStudioVisible(false) bracket every build, and each
            // path sets it back to false before returning normally.
            DatabaseSetup.setStudioVisible(true);

            // Expanded node ids are read from the old tree before it is discarded, then applied to
            // the new tree.
            Vector expansions = requirementTree.getTreeFactory().getExpandedNodeIds();

            String selectedUniqueId = null;
            String selectedUniqueIdParentNode = null;
            // With reselection, the selected id and its parent's id are remembered. Any exception
            // while reading the parent, for example when nothing is selected, is swallowed and
            // leaves the parent id null.
            if (reselectPreviouslySelectedNode) {
                selectedUniqueId = requirementTree.getTreeFactory().getSelectedNodeId();
                try {
                    FilterableTreeNode tn = (FilterableTreeNode)requirementTree.getTreeFactory().getSelectedNode().getParent();
                    if (tn != null) {
                        selectedUniqueIdParentNode = ((NodeInfo2)(tn.getUserObject())).getUniqueId();
                    }
                }
                catch (Exception ex) {
                }
            }
            else {
                // Without reselection, the parent of the given id is looked up in the old tree's
                // node index. If the id is missing there, the lookup fails and the parent stays
                // null.
                if (uniqueIdToSelect != null) {
                    selectedUniqueId = uniqueIdToSelect;
                    try {
                        FilterableTreeNode tn = (FilterableTreeNode)((FilterableTreeNode)requirementTree.getTreeFactory().getNodeIndex().get(uniqueIdToSelect)).getParent();
                        if (tn != null) {
                            selectedUniqueIdParentNode = ((NodeInfo2)(tn.getUserObject())).getUniqueId();
                        }
                    }
                    catch (Exception ex) {
                    }
                }
            }

            // collapsedNodes holds what getColumnWidths returns, and it is put back on the new
            // tree below.
            ArrayList collapsedNodes = requirementTree.getTreeFactory().getColumnWidths();

            // The old tree's panel is emptied before the new container is made, so the discarded
            // tree no longer shows any component.
            requirementTree.getTreeFactory().getPanel().removeAll();
            // The new container is built from the database, or from the local model when
            // fromLocalModel is true.
            requirementTree = new RequirementTreeContainer(this, fromLocalModel);

            requirementTree.getTreeFactory().expandNodeList(expansions);
            requirementTree.getTreeFactory().setColumnWidths(collapsedNodes);

            // grantFolderAccess runs after the new tree exists and before it is shown, the same
            // order that each rebuild path uses.
            LoginScreen.grantFolderAccess();
            refreshLeftTree(detailSplitPane, requirementTree);

            // Example: the selected node X under parent P has been deleted. With reselection and
            // no id, selectTreeNode finds no X in the new index, finds P, and selects P's first
            // child, or P itself when P has no children. With an id, that id is selected directly
            // and the requirement tab is brought to the front.
            if (reselectPreviouslySelectedNode && (uniqueIdToSelect == null)) {
                selectTreeNode(requirementTree.getTreeFactory(), selectedUniqueId, selectedUniqueIdParentNode);
            }
            else {
                if (uniqueIdToSelect != null) {
                    ThreadSafeTreeUtils.selectTreeNode(requirementTree.getTreeFactory(), uniqueIdToSelect, false);
                    // AppSettings.requirementTreeTabIndex is used as the index of the requirement tab here and
                    // below.
                    selectTab(AppSettings.requirementTreeTabIndex);
                }
            }

            DatabaseSetup.setStudioVisible(false);
        }
        else {
            // No tree yet: it is built and shown only when the requirement tab exists.
            if (AppSettings.requirementTreeTabIndex > 0) {
              CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "initializing req tree...");

                DatabaseSetup.setStudioVisible(true);

                requirementTree = new RequirementTreeContainer(this, fromLocalModel);

                LoginScreen.grantFolderAccess();

                // setComponentAt swaps the tab's glue placeholder for the real split panel. From
                // then on, the smartRefresh placeholder test no longer finds a Box.Filler in that
                // tab.
                tabbedPane.setComponentAt(AppSettings.requirementTreeTabIndex, createTreePanel(requirementTree, detailSplitPane, requirementPanel));
                tabbedPane.revalidate();

                // The parent is read from the new tree. If the id is not in its index, the lookup
                // throws and is swallowed, the parent stays null, and selectTreeNode falls back to
                // the first child of the root.
                String selectedUniqueIdParentNode = null;
                if (uniqueIdToSelect != null) {
                    try {
                        FilterableTreeNode tn = (FilterableTreeNode)((FilterableTreeNode)requirementTree.getTreeFactory().getNodeIndex().get(uniqueIdToSelect)).getParent();
                        if (tn != null) {
                            selectedUniqueIdParentNode = ((NodeInfo2)(tn.getUserObject())).getUniqueId();
                        }
                    }
                    catch (Exception ex) {
                    }

                    selectTreeNode(requirementTree.getTreeFactory(), uniqueIdToSelect, selectedUniqueIdParentNode);
                    selectTab(AppSettings.requirementTreeTabIndex);
                }

                DatabaseSetup.setStudioVisible(false);
            }
            else {
                if (AppSettings.requirementTreeTabIndex <= 0) {
                  CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "initializing req tree...");

                    DatabaseSetup.setStudioVisible(true);

                    // Built without a tab, so requirementTree becomes non-null but is shown
                    // nowhere.
                    requirementTree = new RequirementTreeContainer(this, fromLocalModel);

                    LoginScreen.grantFolderAccess();

                    DatabaseSetup.setStudioVisible(false);
                }
            }
        }
    }

    // sql reports
    public void refreshSqlReportTreeSelected() {
        refreshSqlReportTreeNode(true, null, false);
    }

    public void refreshSqlReportTreeLocal() {
        refreshSqlReportTreeNode(true, null, true);
    }

    public void refreshSqlReportTree(boolean reselectPreviouslySelectedNode) {
        refreshSqlReportTreeNode(reselectPreviouslySelectedNode, null, false);
    }

    /**
     * Same rebuild as the requirement tree, for the SQL report tree. AppSettings.sqlReportsTabIndex
     * serves as its tab index, and no tree is built when that index is not positive.
     */
    public void refreshSqlReportTreeNode(boolean reselectPreviouslySelectedNode, String uniqueIdToSelect, boolean fromLocalModel) {
        if (sqlReportTree != null) {
          CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "refreshing sql report tree...");
          CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- reselectPreviouslySelectedNode = " + reselectPreviouslySelectedNode);
          CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- uniqueIdToSelect               = " + uniqueIdToSelect);
          CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- fromLocalModel                 = " + fromLocalModel);

            DatabaseSetup.setStudioVisible(true);

            Vector expansions = sqlReportTree.getTreeFactory().getExpandedNodeIds();

            String selectedUniqueId = null;
            String selectedUniqueIdParentNode = null;
            if (reselectPreviouslySelectedNode) {
                selectedUniqueId = sqlReportTree.getTreeFactory().getSelectedNodeId();
                try {
                    FilterableTreeNode tn = (FilterableTreeNode)sqlReportTree.getTreeFactory().getSelectedNode().getParent();
                    if (tn != null) {
                        selectedUniqueIdParentNode = ((NodeInfo2)(tn.getUserObject())).getUniqueId();
                    }
                }
                catch (Exception ex) {
                }
            }
            else {
                if (uniqueIdToSelect != null) {
                    selectedUniqueId = uniqueIdToSelect;
                    try {
                        FilterableTreeNode tn = (FilterableTreeNode)((FilterableTreeNode)sqlReportTree.getTreeFactory().getNodeIndex().get(uniqueIdToSelect)).getParent();
                        if (tn != null) {
                            selectedUniqueIdParentNode = ((NodeInfo2)(tn.getUserObject())).getUniqueId();
                        }
                    }
                    catch (Exception ex) {
                    }
                }
            }

            ArrayList collapsedNodes = sqlReportTree.getTreeFactory().getColumnWidths();

            // The discarded container's panel is emptied first, and then sqlReportTree points to
            // the new container. Anything still holding the old container only sees an empty
            // panel.
            sqlReportTree.getTreeFactory().getPanel().removeAll();
            sqlReportTree = new SqlReportTreeContainer(this, fromLocalModel);

            sqlReportTree.getTreeFactory().expandNodeList(expansions);
            sqlReportTree.getTreeFactory().setColumnWidths(collapsedNodes);

            LoginScreen.grantFolderAccess();
            // sqlReportSplitPane keeps its divider; only the tree panel on the left is replaced.
            refreshLeftTree(sqlReportSplitPane, sqlReportTree);

            if (reselectPreviouslySelectedNode && (uniqueIdToSelect == null)) {
                selectTreeNode(sqlReportTree.getTreeFactory(), selectedUniqueId, selectedUniqueIdParentNode);
            }
            else {
                if (uniqueIdToSelect != null) {
                    ThreadSafeTreeUtils.selectTreeNode(sqlReportTree.getTreeFactory(), uniqueIdToSelect, false);
                    selectTab(AppSettings.sqlReportsTabIndex);
                }
            }

            DatabaseSetup.setStudioVisible(false);
        }
        else {
            if (AppSettings.sqlReportsTabIndex > 0) {
              CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "initializing sql report tree...");

                DatabaseSetup.setStudioVisible(true);

                sqlReportTree = new SqlReportTreeContainer(this, fromLocalModel);

                LoginScreen.grantFolderAccess();

                // Replaces the tab's placeholder with the configured split. createTreePanel
                // reapplies the stored SQL report divider location as it does so.
                tabbedPane.setComponentAt(AppSettings.sqlReportsTabIndex, createTreePanel(sqlReportTree, sqlReportSplitPane, reportPanel));
                tabbedPane.revalidate();

                String selectedUniqueIdParentNode = null;
                if (uniqueIdToSelect != null) {
                    try {
                        FilterableTreeNode tn = (FilterableTreeNode)((FilterableTreeNode)sqlReportTree.getTreeFactory().getNodeIndex().get(uniqueIdToSelect)).getParent();
                        if (tn != null) {
                            selectedUniqueIdParentNode = ((NodeInfo2)(tn.getUserObject())).getUniqueId();
                        }
                    }
                    catch (Exception ex) {
                    }

                    selectTreeNode(sqlReportTree.getTreeFactory(), uniqueIdToSelect, selectedUniqueIdParentNode);
                    selectTab(AppSettings.sqlReportsTabIndex);
                }

                DatabaseSetup.setStudioVisible(false);
            }
        }
    }

    // assets
    public void refreshAssetTreeSelected() {
        refreshAssetTreeNode(true, null, false);
    }

    public void refreshAssetTreeLocal() {
        refreshAssetTreeNode(true, null, true);
    }

    public void refreshAssetTree(boolean reselectPreviouslySelectedNode) {
        refreshAssetTreeNode(reselectPreviouslySelectedNode, null, false);
    }

    /**
     * Same rebuild as the requirement tree, for the asset tree. AppSettings.assetTreeTabIndex serves
     * as its tab index.
     */
    public void refreshAssetTreeNode(boolean reselectPreviouslySelectedNode, String uniqueIdToSelect, boolean fromLocalModel) {
        if (assetTree != null) {
          CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "refreshing asset tree...");
          CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- reselectPreviouslySelectedNode = " + reselectPreviouslySelectedNode);
          CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- uniqueIdToSelect               = " + uniqueIdToSelect);
          CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- fromLocalModel                 = " + fromLocalModel);

            DatabaseSetup.setStudioVisible(true);

            // Node ids are carried over rather than node objects, because the old nodes belong to
            // the container about to be replaced.
            Vector expansions = assetTree.getTreeFactory().getExpandedNodeIds();

            String selectedUniqueId = null;
            String selectedUniqueIdParentNode = null;
            if (reselectPreviouslySelectedNode) {
                selectedUniqueId = assetTree.getTreeFactory().getSelectedNodeId();
                try {
                    FilterableTreeNode tn = (FilterableTreeNode)assetTree.getTreeFactory().getSelectedNode().getParent();
                    if (tn != null) {
                        selectedUniqueIdParentNode = ((NodeInfo2)(tn.getUserObject())).getUniqueId();
                    }
                }
                catch (Exception ex) {
                }
            }
            else {
                if (uniqueIdToSelect != null) {
                    selectedUniqueId = uniqueIdToSelect;
                    try {
                        FilterableTreeNode tn = (FilterableTreeNode)((FilterableTreeNode)assetTree.getTreeFactory().getNodeIndex().get(uniqueIdToSelect)).getParent();
                        if (tn != null) {
                            selectedUniqueIdParentNode = ((NodeInfo2)(tn.getUserObject())).getUniqueId();
                        }
                    }
                    catch (Exception ex) {
                    }
                }
            }

            ArrayList collapsedNodes = assetTree.getTreeFactory().getColumnWidths();

            assetTree.getTreeFactory().getPanel().removeAll();
            assetTree = new AssetTreeContainer(this, fromLocalModel);

            assetTree.getTreeFactory().expandNodeList(expansions);
            assetTree.getTreeFactory().setColumnWidths(collapsedNodes);

            LoginScreen.grantFolderAccess();
            // assetSplitPane2 holds the asset tree; assetSplitPane belongs to the test tree.
            refreshLeftTree(assetSplitPane2, assetTree);

            if (reselectPreviouslySelectedNode && (uniqueIdToSelect == null)) {
                selectTreeNode(assetTree.getTreeFactory(), selectedUniqueId, selectedUniqueIdParentNode);
            }
            else {
                if (uniqueIdToSelect != null) {
                    ThreadSafeTreeUtils.selectTreeNode(assetTree.getTreeFactory(), uniqueIdToSelect, false);
                    selectTab(AppContext.assetTreeTabIndex);
                }
            }

            DatabaseSetup.setStudioVisible(false);
        }
        else {
            if (AppSettings.assetTreeTabIndex > 0) {
              CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "initializing asset tree...");

                DatabaseSetup.setStudioVisible(true);

                assetTree = new AssetTreeContainer(this, fromLocalModel);

                LoginScreen.grantFolderAccess();

                // The asset placeholder is replaced only when the asset tab exists, which needs
                // permission 1400.
                tabbedPane.setComponentAt(AppSettings.assetTreeTabIndex, createTreePanel(assetTree, assetSplitPane2, assetPanel));
                tabbedPane.revalidate();

                String selectedUniqueIdParentNode = null;
                if (uniqueIdToSelect != null) {
                    try {
                        FilterableTreeNode tn = (FilterableTreeNode)((FilterableTreeNode)assetTree.getTreeFactory().getNodeIndex().get(uniqueIdToSelect)).getParent();
                        if (tn != null) {
                            selectedUniqueIdParentNode = ((NodeInfo2)(tn.getUserObject())).getUniqueId();
                        }
                    }
                    catch (Exception ex) {
                    }

                    selectTreeNode(assetTree.getTreeFactory(), uniqueIdToSelect, selectedUniqueIdParentNode);
                    selectTab(AppContext.assetTreeTabIndex);
                }

                DatabaseSetup.setStudioVisible(false);
            }
        }
    }

    // users
    public void refreshUserTreeSelected() {
        refreshUserTreeNode(true, null, false);
    }

    public void refreshUserTreeLocal() {
        refreshUserTreeNode(true, null, true);
    }

    public void refreshUserTree(boolean reselectPreviouslySelectedNode) {
        refreshUserTreeNode(reselectPreviouslySelectedNode, null, false);
    }

    /**
     * Same rebuild as the requirement tree, for the user tree. AppSettings.userTreeTabIndex serves as
     * its tab index.
     */
    public void refreshUserTreeNode(boolean reselectPreviouslySelectedNode, String uniqueIdToSelect, boolean fromLocalModel) {
        if (userTree != null) {
          CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "refreshing user tree...");
          CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- reselectPreviouslySelectedNode = " + reselectPreviouslySelectedNode);
          CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- uniqueIdToSelect               = " + uniqueIdToSelect);
          CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- fromLocalModel                 = " + fromLocalModel);

            DatabaseSetup.setStudioVisible(true);

            // Only node ids and column widths are carried across the rebuild; the old container
            // itself is dropped.
            Vector expansions = userTree.getTreeFactory().getExpandedNodeIds();

            String selectedUniqueId = null;
            String selectedUniqueIdParentNode = null;
            if (reselectPreviouslySelectedNode) {
                selectedUniqueId = userTree.getTreeFactory().getSelectedNodeId();
                try {
                    FilterableTreeNode tn = (FilterableTreeNode)userTree.getTreeFactory().getSelectedNode().getParent();
                    if (tn != null) {
                        selectedUniqueIdParentNode = ((NodeInfo2)(tn.getUserObject())).getUniqueId();
                    }
                }
                catch (Exception ex) {
                }
            }
            else {
                if (uniqueIdToSelect != null) {
                    selectedUniqueId = uniqueIdToSelect;
                    try {
                        FilterableTreeNode tn = (FilterableTreeNode)((FilterableTreeNode)userTree.getTreeFactory().getNodeIndex().get(uniqueIdToSelect)).getParent();
                        if (tn != null) {
                            selectedUniqueIdParentNode = ((NodeInfo2)(tn.getUserObject())).getUniqueId();
                        }
                    }
                    catch (Exception ex) {
                    }
                }
            }

            ArrayList collapsedNodes = userTree.getTreeFactory().getColumnWidths();

            userTree.getTreeFactory().getPanel().removeAll();
            userTree = new UserTreeContainer(this, fromLocalModel);

            userTree.getTreeFactory().expandNodeList(expansions);
            userTree.getTreeFactory().setColumnWidths(collapsedNodes);

            LoginScreen.grantFolderAccess();
            // userSplitPane keeps its divider position while the tree panel on the left is
            // swapped.
            refreshLeftTree(userSplitPane, userTree);

            if (reselectPreviouslySelectedNode && (uniqueIdToSelect == null)) {
                selectTreeNode(userTree.getTreeFactory(), selectedUniqueId, selectedUniqueIdParentNode);
            }
            else {
                if (uniqueIdToSelect != null) {
                    ThreadSafeTreeUtils.selectTreeNode(userTree.getTreeFactory(), uniqueIdToSelect, false);
                    selectTab(AppContext.userTreeTabIndex);
                }
            }

            DatabaseSetup.setStudioVisible(false);
        }
        else {
            if (AppSettings.userTreeTabIndex > 0) {
              CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "initializing user tree...");

                DatabaseSetup.setStudioVisible(true);

                userTree = new UserTreeContainer(this, fromLocalModel);

                LoginScreen.grantFolderAccess();

                // With permission 200 the user tab exists, and its placeholder becomes the tree
                // split here.
                tabbedPane.setComponentAt(AppSettings.userTreeTabIndex, createTreePanel(userTree, userSplitPane, userPanel));
                tabbedPane.revalidate();

                String selectedUniqueIdParentNode = null;
                if (uniqueIdToSelect != null) {
                    try {
                        FilterableTreeNode tn = (FilterableTreeNode)((FilterableTreeNode)userTree.getTreeFactory().getNodeIndex().get(uniqueIdToSelect)).getParent();
                        if (tn != null) {
                            selectedUniqueIdParentNode = ((NodeInfo2)(tn.getUserObject())).getUniqueId();
                        }
                    }
                    catch (Exception ex) {
                    }

                    selectTreeNode(userTree.getTreeFactory(), uniqueIdToSelect, selectedUniqueIdParentNode);
                    selectTab(AppContext.userTreeTabIndex);
                }

                DatabaseSetup.setStudioVisible(false);
            }
        }
    }

	public void refreshSpecificationTreeSelected() {
		// The same three wrappers as for the other trees: Selected rebuilds from the database and
		// keeps the selection, and Local rebuilds from the local model.
		this.refreshSpecificationTree(true, null, false);
	}

	public void refreshSpecificationTreeLocal() {
		this.refreshSpecificationTree(true, null, true);
	}

	public void refreshSpecificationTree(boolean reselectPreviouslySelectedNode) {
		this.refreshSpecificationTree(reselectPreviouslySelectedNode, null, false);
	}

	public JPanel mainPanel;

	HashMap dataCache = new HashMap<>();

	HashMap stateCache = new HashMap<>();

	// suts
	public void refreshSutTreeSelected() {
		refreshSutTree(true, null, false);
	}

	public void refreshSutTreeLocal() {
		refreshSutTree(true, null, true);
	}

	/*
	 * Names the folder and group dialogs use to refresh one tree after they changed it: each
	 * rebuilds that tree from the server model and keeps the current selection.
	 */
	public void refreshUsers() { refreshUserTreeSelected(); }

	public void refreshSuts() { refreshSutTreeSelected(); }

	public void refreshAgents() { refreshAgentTreeSelected(); }

	public void refreshRequirements() { refreshRequirementTreeSelected(); }

	public void refreshSpecifications() { refreshSpecificationTreeSelected(); }

	public void refreshProjects() { refreshProjectTreeSelected(); }

	public void refreshTests() { refreshTestTreeSelected(); }

	public void refreshCampaigns() { refreshCampaignTreeSelected(); }

	/**
	 * Defects reach the same reselecting database rebuild through reloadDefectTree.
	 */
	public void refreshDefects() { reloadDefectTree(); }

	public void refreshDocuments() { refreshDocumentTreeSelected(); }

	public void refreshSqlReports() { refreshSqlReportTreeSelected(); }

	public void refreshAssets() { refreshAssetTreeSelected(); }

	/*
	 * The names the item panels use for the calls above. After a change saved on the server
	 * (tree manager not real time) they rebuild the tree of the selected tab; after a change
	 * made in the local model they rebuild that model's tree from it.
	 */
	public void reload() { refresh(); }
	public void updateState() { refresh(); }
	public void reloadModel() { refresh(); }
	public void refreshStatus() { refresh(); }
	public void refreshCalendar() { refresh(); }
	public void reloadExplorerTree() { refresh(); }
	public void resetButtons() { refresh(); }
	public void markReportObsolete() { refresh(); }
	public void closeInconsistentTabs() { refresh(); }
	public void V() { refresh(); }
	public void deleteOnServer() { refresh(); }
	public void deleteNodesOnServer() { refresh(); }
	public void removeSelectedItems() { refresh(); }
	public void reloadSprints() { refresh(); }
	/**
	 * From here on, the aliases refresh a fixed tree instead of the selected tab's tree.
	 * refreshSprints uses projects; getOnParentUnknown, reloadTrees, addNode, showResultsView and
	 * setRunEnabled use campaigns; commit uses agents; the profile and absence refreshes use
	 * users; refreshAttachments uses documents; refreshDefinitionView uses tests. The toolbar
	 * resets call the per-tree methods above.
	 */
	public void refreshSprints() { refreshProjectTreeSelected(); }
	public void getOnParentUnknown() { refreshCampaignTreeSelected(); }
	public void reloadTrees() { refreshCampaignTreeSelected(); }
	public void addNode() { refreshCampaignTreeSelected(); }
	public void showResultsView() { refreshCampaignTreeSelected(); }
	public void setRunEnabled(boolean reselectPreviouslySelectedNode) { refreshCampaignTree(reselectPreviouslySelectedNode); }
	public void commit() { refreshAgentTreeSelected(); }
	public void refreshProfiles() { refreshUserTreeSelected(); }
	public void refreshUserProfiles() { refreshUserTreeSelected(); }
	public void refreshAbsences() { refreshUserTreeSelected(); }
	public void refreshAttachments() { refreshDocumentTreeSelected(); }
	public void refreshDefinitionView() { refreshTestTreeSelected(); }
	/**
	 * refreshFilter and reset, like refreshButtons, updateExplorerTree, finishLocalDelete and
	 * reloadTreeLocal below, rebuild from the local model (fromLocalModel true) instead of the
	 * database.
	 */
	public void refreshFilter() { refreshTestTreeLocal(); }
	public void reset() { refreshTestTreeLocal(); }
	public void refreshButtons() { refreshCampaignTreeLocal(); }
	public void updateExplorerTree() { refreshCampaignTreeLocal(); }
	public void finishLocalDelete() { refreshProjectTreeLocal(); }
	public void reloadTreeLocal() { refreshProjectTreeLocal(); }
	public void resetRequirementsToolbar() { refreshRequirements(); }
	public void resetSpecificationsToolbar() { refreshSpecifications(); }
	public void resetSutsToolbar() { refreshSuts(); }
	public void resetTestsToolbar() { refreshTests(); }
	public void resetCampaignsToolbar() { refreshCampaigns(); }
	public void resetBugsToolbar() { refreshDefects(); }
	public void resetProjectsToolbar() { refreshProjects(); }

	/*
	 * Called after the panel's node was found gone (AppSettings.currentSession already cleared):
	 * the tree of the selected tab is rebuilt, as selectNode(false, null, false) does elsewhere.
	 */
	public void setActive(boolean reselectPreviouslySelectedNode) { selectNode(reselectPreviouslySelectedNode, null, false); }
	public void setAutoExecutionActive(boolean reselectPreviouslySelectedNode) { selectNode(reselectPreviouslySelectedNode, null, false); }
	public void setRefreshEnabled(boolean reselectPreviouslySelectedNode) { selectNode(reselectPreviouslySelectedNode, null, false); }
	public void k(boolean reselectPreviouslySelectedNode) { selectNode(reselectPreviouslySelectedNode, null, false); }

	// A campaign root panel reads the test counts from the run model: the test tree is rebuilt first.
	public void configure(boolean reselectPreviouslySelectedNode, String uniqueIdToSelect, boolean fromLocalModel) { refreshTestTree(reselectPreviouslySelectedNode, uniqueIdToSelect, fromLocalModel); }

	/*
	 * The sidebar trees and the main tabs under the names the item panels use.
	 */
	public TreeSpecHost getTreeHost() { return getTreePanel(); }
	/**
	 * All four return getTreePanel, which is null on the dashboard, on separators, and for a tab
	 * whose tree is not built yet.
	 */
	public TreeSpecHost getCurrentPanel() { return getTreePanel(); }
	public TreeSpecHost getCurrentTreeHost() { return getTreePanel(); }
	public TreeSpecHost getActivePanel() { return getTreePanel(); }
	/**
	 * These getters return the field as it is at the moment of the call, so they can be null until
	 * the tree is built.
	 */
	public AssetTreeContainer getAssetsPanel() { return getAssetTree(); }
	public CampaignTreePanel getCampaignTreePanel() { return getCampaignTree(); }
	public CampaignTreePanel getRunPanel() { return getCampaignTree(); }
	public CampaignTreePanel getCampaignsPanel() { return getCampaignTree(); }
	public TestTreeContainer getTestTreePanel() { return getTestTree(); }
	public TestTreeContainer getTestsPanel() { return getTestTree(); }
	public TestTreeContainer getCategoryTreePanel() { return getTestTree(); }
	public SutTreeContainer getSutsPanel() { return getSutTree(); }
	public SutTreeContainer getCompanyTreePanel() { return getSutTree(); }
	public SpecTreeContainer getSpecificationsPanel() { return getSpecificationTree(); }
	public RequirementTreeContainer getRequirementsPanel() { return getRequirementTree(); }
	/**
	 * getTabs returns the sidebar tabbedPane, not the dashboard sub-tabs.
	 */
	public JTabbedPane getTabs() { return getMainTabs(); }

	/**
	 * Differs from the requirement rebuild in two ways. The no-tree branch is an else-if, so
	 * nothing is built when the SUT tab is absent. The split and tree passed to refreshLeftTree
	 * are read through AppSettings.contentPanel instead of this instance's fields; they are the
	 * same objects only when contentPanel is this MainFrame.
	 */
	public void refreshSutTree(boolean reselectPreviouslySelectedNode, String uniqueIdToSelect, boolean fromLocalModel) {
		if (sutTree != null)
		{
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "refreshing sut tree...");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- reselectPreviouslySelectedNode = " + reselectPreviouslySelectedNode);
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- uniqueIdToSelect               = " + uniqueIdToSelect);
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- fromLocalModel                 = " + fromLocalModel);
			DatabaseSetup.setStudioVisible(true);

			// Ids are kept rather than node objects, because the nodes belong to the tree about to
			// be discarded.
			Vector expandedIds = sutTree.getTreeFactory().getExpandedNodeIds();
			String selectedJNodeUniqueId = null;
			String selectedJNodeParentUniqueId = null;
			
			if (reselectPreviouslySelectedNode) {
				selectedJNodeUniqueId = sutTree.getTreeFactory().getSelectedNodeId();
				try {
					FilterableTreeNode parentJNode = (FilterableTreeNode) sutTree.getTreeFactory().getSelectedNode().getParent();
					if (parentJNode != null) selectedJNodeParentUniqueId = ((NodeInfo2) parentJNode.getUserObject()).getUniqueId();
				} catch (Exception unableToGetSelectedNode) {}
			} else {
				if (uniqueIdToSelect != null) {
					selectedJNodeUniqueId = uniqueIdToSelect;
					try {
						// The node index maps unique ids to nodes. A missing id gives null, the
						// getParent call that follows throws, and the exception is swallowed.
						FilterableTreeNode nodeToSelect = (FilterableTreeNode) sutTree.getTreeFactory().getNodeIndex().get(uniqueIdToSelect);
						FilterableTreeNode nodeToSelectParent = (FilterableTreeNode) nodeToSelect.getParent();
						if (nodeToSelectParent != null) selectedJNodeParentUniqueId = ((NodeInfo2) nodeToSelectParent.getUserObject()).getUniqueId();
					} catch (Exception unableToGetSelectedNode) {}
				}
			}

			ArrayList columnWidths = sutTree.getTreeFactory().getColumnWidths();
			sutTree.getTreeFactory().getPanel().removeAll();
		
			// MainFrame.this is simply this here, since the method is not in an inner class.
			sutTree = new SutTreeContainer(MainFrame.this, fromLocalModel);
			sutTree.getTreeFactory().expandNodeList(expandedIds);
			sutTree.getTreeFactory().setColumnWidths(columnWidths);
			
			LoginScreen.grantFolderAccess();					
			MainFrame.this.refreshLeftTree(AppSettings.contentPanel.mainSplitPane, AppSettings.contentPanel.sutTree);
			// Reselection applies only when no explicit id is given. An explicit id is selected
			// directly, and the SUT tab is brought forward through selectTab, which does not start
			// another refresh.
			if (reselectPreviouslySelectedNode && uniqueIdToSelect == null) {
				this.selectTreeNode(sutTree.getTreeFactory(), selectedJNodeUniqueId, selectedJNodeParentUniqueId);
			} else {
				if (uniqueIdToSelect != null) {
					ThreadSafeTreeUtils.selectTreeNode(sutTree.getTreeFactory(), uniqueIdToSelect, false);
					selectTab(AppSettings.sutTreeTabIndex);
				}
			}
			
			DatabaseSetup.setStudioVisible(false);
		}
		else if (AppSettings.sutTreeTabIndex > 0)
		{
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "initializing sut tree...");
			DatabaseSetup.setStudioVisible(true);
			sutTree = new SutTreeContainer(this, fromLocalModel);
			LoginScreen.grantFolderAccess();
			// The SUT tab exists only with permission 300, and its placeholder is replaced by the
			// split.
			tabbedPane.setComponentAt(AppSettings.sutTreeTabIndex, createTreePanel(sutTree, mainSplitPane, sutPanel));
			tabbedPane.revalidate();
			String selectedJNodeParentUniqueId = null;
			if (uniqueIdToSelect != null) {
				try {
					FilterableTreeNode nodeToSelect = (FilterableTreeNode) sutTree.getTreeFactory().getNodeIndex().get(uniqueIdToSelect);
					FilterableTreeNode nodeToSelectParent = (FilterableTreeNode) nodeToSelect.getParent();
					if (nodeToSelectParent != null) selectedJNodeParentUniqueId = ((NodeInfo2) nodeToSelectParent.getUserObject()).getUniqueId();
				} catch (Exception unableToGetSelectedNode) {}
				this.selectTreeNode(sutTree.getTreeFactory(), uniqueIdToSelect, selectedJNodeParentUniqueId);
				selectTab(AppSettings.sutTreeTabIndex);
			}
			DatabaseSetup.setStudioVisible(false);
		}
	}

	public void refreshAgentTreeSelected() {
		this.refreshAgentTree(true, null, false);
	}

	public void refreshAgentTreeLocal() {
		this.refreshAgentTree(true, null, true);
	}

	public void refreshAgentTree(boolean reselectPreviouslySelectedNode) {
		this.refreshAgentTree(reselectPreviouslySelectedNode, null, false);
	}

	/**
	 * The agent rebuild follows the same steps as the SUT tree. Again, the split and tree given to
	 * refreshLeftTree are read from AppSettings.contentPanel.
	 */
	public void refreshAgentTree(boolean reselectPreviouslySelectedNode, String uniqueIdToSelect, boolean fromLocalModel) {
		if (agentTree != null)
		{
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "refreshing agent tree...");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- reselectPreviouslySelectedNode = " + reselectPreviouslySelectedNode);
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- uniqueIdToSelect               = " + uniqueIdToSelect);
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- fromLocalModel                 = " + fromLocalModel);
			DatabaseSetup.setStudioVisible(true);

			Vector expandedIds = agentTree.getTreeFactory().getExpandedNodeIds();
			String selectedJNodeUniqueId = null;
			String selectedJNodeParentUniqueId = null;
			
			if (reselectPreviouslySelectedNode) {
				selectedJNodeUniqueId = agentTree.getTreeFactory().getSelectedNodeId();
				try {
					FilterableTreeNode parentJNode = (FilterableTreeNode) agentTree.getTreeFactory().getSelectedNode().getParent();
					if (parentJNode != null) selectedJNodeParentUniqueId = ((NodeInfo2) parentJNode.getUserObject()).getUniqueId();
				} catch (Exception unableToGetSelectedNode) {}
			} else {
				if (uniqueIdToSelect != null) {
					selectedJNodeUniqueId = uniqueIdToSelect;
					try {
						FilterableTreeNode nodeToSelect = (FilterableTreeNode) agentTree.getTreeFactory().getNodeIndex().get(uniqueIdToSelect);
						FilterableTreeNode nodeToSelectParent = (FilterableTreeNode) nodeToSelect.getParent();
						if (nodeToSelectParent != null) selectedJNodeParentUniqueId = ((NodeInfo2) nodeToSelectParent.getUserObject()).getUniqueId();
					} catch (Exception unableToGetSelectedNode) {}
				}
			}

			ArrayList columnWidths = agentTree.getTreeFactory().getColumnWidths();
			agentTree.getTreeFactory().getPanel().removeAll();
		
			// The new container is built before its tree factory gets the saved expansions and
			// widths; those calls need the new factory.
			agentTree = new AgentTreePanel(MainFrame.this, fromLocalModel);
			agentTree.getTreeFactory().expandNodeList(expandedIds);
			agentTree.getTreeFactory().setColumnWidths(columnWidths);
			
			LoginScreen.grantFolderAccess();
			// agentsSplit is the split paired with agents in buildGui.
			MainFrame.this.refreshLeftTree(AppSettings.contentPanel.agentsSplit, AppSettings.contentPanel.agentTree);

			if (reselectPreviouslySelectedNode && uniqueIdToSelect == null) {
				this.selectTreeNode(agentTree.getTreeFactory(), selectedJNodeUniqueId, selectedJNodeParentUniqueId);
			} else {
				if (uniqueIdToSelect != null) {
					ThreadSafeTreeUtils.selectTreeNode(agentTree.getTreeFactory(), uniqueIdToSelect, false);
					selectTab(AppSettings.agentTreeTabIndex);
				}
			}
			
			DatabaseSetup.setStudioVisible(false);
		}
		else if (AppSettings.agentTreeTabIndex > 0)
		{
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "initializing agent tree...");
			DatabaseSetup.setStudioVisible(true);
			agentTree = new AgentTreePanel(this, fromLocalModel);
			LoginScreen.grantFolderAccess();
			// Without permission 1000 the agent tab does not exist, the index test fails, and no
			// tree is built.
			tabbedPane.setComponentAt(AppSettings.agentTreeTabIndex, createTreePanel(agentTree, agentsSplit, agentPanel));
			tabbedPane.revalidate();
			String selectedJNodeParentUniqueId = null;
			if (uniqueIdToSelect != null) {
				try {
					FilterableTreeNode nodeToSelect = (FilterableTreeNode) agentTree.getTreeFactory().getNodeIndex().get(uniqueIdToSelect);
					FilterableTreeNode nodeToSelectParent = (FilterableTreeNode) nodeToSelect.getParent();
					if (nodeToSelectParent != null) selectedJNodeParentUniqueId = ((NodeInfo2) nodeToSelectParent.getUserObject()).getUniqueId();
				} catch (Exception unableToGetSelectedNode) {}
				this.selectTreeNode(agentTree.getTreeFactory(), uniqueIdToSelect, selectedJNodeParentUniqueId);
				selectTab(AppSettings.agentTreeTabIndex);
			}
			DatabaseSetup.setStudioVisible(false);
		}
	}

	public void refreshDocumentTreeSelected() {
		this.refreshDocumentTree(true, null, false);
	}

	public void refreshDocumentTreeLocal() {
		this.refreshDocumentTree(true, null, true);
	}

	public void refreshDocumentTree(boolean reselectPreviouslySelectedNode) {
		this.refreshDocumentTree(reselectPreviouslySelectedNode, null, false);
	}

	/**
	 * The document rebuild. Its split is agentSplitPane, the pane that buildGui paired with
	 * documents.
	 */
	public void refreshDocumentTree(boolean reselectPreviouslySelectedNode, String uniqueIdToSelect, boolean fromLocalModel) {
		if (documentTree != null)
		{
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "refreshing document tree...");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- reselectPreviouslySelectedNode = " + reselectPreviouslySelectedNode);
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- uniqueIdToSelect               = " + uniqueIdToSelect);
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- fromLocalModel                 = " + fromLocalModel);
			DatabaseSetup.setStudioVisible(true);

			Vector expandedIds = documentTree.getTreeFactory().getExpandedNodeIds();
			String selectedJNodeUniqueId = null;
			String selectedJNodeParentUniqueId = null;
			
			if (reselectPreviouslySelectedNode) {
				selectedJNodeUniqueId = documentTree.getTreeFactory().getSelectedNodeId();
				try {
					FilterableTreeNode parentJNode = (FilterableTreeNode) documentTree.getTreeFactory().getSelectedNode().getParent();
					if (parentJNode != null) selectedJNodeParentUniqueId = ((NodeInfo2) parentJNode.getUserObject()).getUniqueId();
				} catch (Exception unableToGetSelectedNode) {}
			} else {
				if (uniqueIdToSelect != null) {
					selectedJNodeUniqueId = uniqueIdToSelect;
					try {
						FilterableTreeNode nodeToSelect = (FilterableTreeNode) documentTree.getTreeFactory().getNodeIndex().get(uniqueIdToSelect);
						FilterableTreeNode nodeToSelectParent = (FilterableTreeNode) nodeToSelect.getParent();
						if (nodeToSelectParent != null) selectedJNodeParentUniqueId = ((NodeInfo2) nodeToSelectParent.getUserObject()).getUniqueId();
					} catch (Exception unableToGetSelectedNode) {}
				}
			}

			ArrayList columnWidths = documentTree.getTreeFactory().getColumnWidths();
			documentTree.getTreeFactory().getPanel().removeAll();
		
			// The new document container replaces the field; the saved ids and widths are applied
			// to it next.
			documentTree = new DocumentTreePanel(MainFrame.this, fromLocalModel);
			documentTree.getTreeFactory().expandNodeList(expandedIds);
			documentTree.getTreeFactory().setColumnWidths(columnWidths);
			
			LoginScreen.grantFolderAccess();
			MainFrame.this.refreshLeftTree(AppSettings.contentPanel.agentSplitPane, AppSettings.contentPanel.documentTree);

			if (reselectPreviouslySelectedNode && uniqueIdToSelect == null) {
				this.selectTreeNode(documentTree.getTreeFactory(), selectedJNodeUniqueId, selectedJNodeParentUniqueId);
			} else {
				if (uniqueIdToSelect != null) {
					ThreadSafeTreeUtils.selectTreeNode(documentTree.getTreeFactory(), uniqueIdToSelect, false);
					selectTab(AppContext.documentTreeTabIndex);
				}
			}
			
			DatabaseSetup.setStudioVisible(false);
		}
		else if (AppSettings.documentTreeTabIndex > 0)
		{
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "initializing document tree...");
			DatabaseSetup.setStudioVisible(true);
			documentTree = new DocumentTreePanel(this, fromLocalModel);
			LoginScreen.grantFolderAccess();
			// Replaces the documents tab's placeholder with the tree split in agentSplitPane.
			tabbedPane.setComponentAt(AppSettings.documentTreeTabIndex, createTreePanel(documentTree, agentSplitPane, documentPanel));
			
			tabbedPane.revalidate();
			String selectedJNodeParentUniqueId = null;
			if (uniqueIdToSelect != null) {
				try {
					FilterableTreeNode nodeToSelect = (FilterableTreeNode) documentTree.getTreeFactory().getNodeIndex().get(uniqueIdToSelect);
					FilterableTreeNode nodeToSelectParent = (FilterableTreeNode) nodeToSelect.getParent();
					if (nodeToSelectParent != null) selectedJNodeParentUniqueId = ((NodeInfo2) nodeToSelectParent.getUserObject()).getUniqueId();
				} catch (Exception unableToGetSelectedNode) {}
				this.selectTreeNode(documentTree.getTreeFactory(), uniqueIdToSelect, selectedJNodeParentUniqueId);
				selectTab(AppContext.documentTreeTabIndex);
			}
			DatabaseSetup.setStudioVisible(false);
		}
	}

	/**
	 * Three cases as for requirements: rebuild, build into the tab when it exists, or build
	 * without a tab. The specification tab exists only with both the lifecycle setting and
	 * permission 500, so the last case also covers a lifecycle without specifications.
	 */
	public void refreshSpecificationTree(boolean reselectPreviouslySelectedNode, String uniqueIdToSelect, boolean fromLocalModel) {
		if (specificationTree != null)
		{			
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "refreshing spec tree...");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- reselectPreviouslySelectedNode = " + reselectPreviouslySelectedNode);
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- uniqueIdToSelect               = " + uniqueIdToSelect);
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- fromLocalModel                 = " + fromLocalModel);
			DatabaseSetup.setStudioVisible(true);

			Vector expandedIds = specificationTree.getTreeFactory().getExpandedNodeIds();
			String selectedJNodeUniqueId = null;
			String selectedJNodeParentUniqueId = null;
			
			if (reselectPreviouslySelectedNode) {
				selectedJNodeUniqueId = specificationTree.getTreeFactory().getSelectedNodeId();
				try {
					FilterableTreeNode parentJNode = (FilterableTreeNode) specificationTree.getTreeFactory().getSelectedNode().getParent();
					if (parentJNode != null) selectedJNodeParentUniqueId = ((NodeInfo2) parentJNode.getUserObject()).getUniqueId();
				} catch (Exception unableToGetSelectedNode) {}
			} else {
				if (uniqueIdToSelect != null) {
					selectedJNodeUniqueId = uniqueIdToSelect;
					try {
						FilterableTreeNode nodeToSelect = (FilterableTreeNode) specificationTree.getTreeFactory().getNodeIndex().get(uniqueIdToSelect);
						FilterableTreeNode nodeToSelectParent = (FilterableTreeNode) nodeToSelect.getParent();
						if (nodeToSelectParent != null) selectedJNodeParentUniqueId = ((NodeInfo2) nodeToSelectParent.getUserObject()).getUniqueId();
					} catch (Exception unableToGetSelectedNode) {}
				}
			}

			ArrayList columnWidths = specificationTree.getTreeFactory().getColumnWidths();
			specificationTree.getTreeFactory().getPanel().removeAll();
		
			specificationTree = new SpecTreeContainer(MainFrame.this, fromLocalModel);
			specificationTree.getTreeFactory().expandNodeList(expandedIds);
			specificationTree.getTreeFactory().setColumnWidths(columnWidths);
			
			LoginScreen.grantFolderAccess();		
			// reqSplit is the split that buildGui paired with specifications.
			MainFrame.this.refreshLeftTree(AppSettings.contentPanel.reqSplit, AppSettings.contentPanel.specificationTree);			

			if (reselectPreviouslySelectedNode && uniqueIdToSelect == null) {
				this.selectTreeNode(specificationTree.getTreeFactory(), selectedJNodeUniqueId, selectedJNodeParentUniqueId);
			} else {
				if (uniqueIdToSelect != null) {
					ThreadSafeTreeUtils.selectTreeNode(specificationTree.getTreeFactory(), uniqueIdToSelect, false);
					selectTab(AppSettings.specificationTreeTabIndex);
				}
			}
			
			DatabaseSetup.setStudioVisible(false);
		}
		else if (AppSettings.specificationTreeTabIndex > 0)
		{
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "initializing spec tree...");
			DatabaseSetup.setStudioVisible(true);
			specificationTree = new SpecTreeContainer(this, fromLocalModel);
			LoginScreen.grantFolderAccess();
			// The specification placeholder becomes the split with specificationPanel on the
			// right.
			tabbedPane.setComponentAt(AppSettings.specificationTreeTabIndex, createTreePanel(specificationTree, reqSplit, specificationPanel));
			tabbedPane.revalidate();
			String selectedJNodeParentUniqueId = null;
			if (uniqueIdToSelect != null) {
				try {
					FilterableTreeNode nodeToSelect = (FilterableTreeNode) specificationTree.getTreeFactory().getNodeIndex().get(uniqueIdToSelect);
					FilterableTreeNode nodeToSelectParent = (FilterableTreeNode) nodeToSelect.getParent();
					if (nodeToSelectParent != null) selectedJNodeParentUniqueId = ((NodeInfo2) nodeToSelectParent.getUserObject()).getUniqueId();
				} catch (Exception unableToGetSelectedNode) {}
				this.selectTreeNode(specificationTree.getTreeFactory(), uniqueIdToSelect, selectedJNodeParentUniqueId);
				selectTab(AppSettings.specificationTreeTabIndex);
			}
			DatabaseSetup.setStudioVisible(false);
		}
		else if (AppSettings.specificationTreeTabIndex <= 0)
		{
			// no specification tab: the tree is still built, but not shown
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "initializing spec tree...");
			DatabaseSetup.setStudioVisible(true);
			specificationTree = new SpecTreeContainer(this, fromLocalModel);
			LoginScreen.grantFolderAccess();
			DatabaseSetup.setStudioVisible(false);
		}
	}

	public void refreshProjectTreeSelected() {
		this.refreshProjectTree(true, null, false);
	}

	public void refreshProjectTreeLocal() {
		this.refreshProjectTree(true, null, true);
	}

	public void refreshProjectTree(boolean reselectPreviouslySelectedNode) {
		this.refreshProjectTree(reselectPreviouslySelectedNode, null, false);
	}

	/**
	 * The project rebuild; projects live in documentSplitPane.
	 */
	public void refreshProjectTree(boolean reselectPreviouslySelectedNode, String uniqueIdToSelect, boolean fromLocalModel) {
		if (projectTree != null)
		{
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "refreshing project tree...");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- reselectPreviouslySelectedNode = " + reselectPreviouslySelectedNode);
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- uniqueIdToSelect               = " + uniqueIdToSelect);
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- fromLocalModel                 = " + fromLocalModel);
			DatabaseSetup.setStudioVisible(true);

			Vector expandedIds = projectTree.getTreeFactory().getExpandedNodeIds();
			String selectedJNodeUniqueId = null;
			String selectedJNodeParentUniqueId = null;
			
			if (reselectPreviouslySelectedNode) {
				selectedJNodeUniqueId = projectTree.getTreeFactory().getSelectedNodeId();
				try {
					FilterableTreeNode parentJNode = (FilterableTreeNode) projectTree.getTreeFactory().getSelectedNode().getParent();
					if (parentJNode != null) selectedJNodeParentUniqueId = ((NodeInfo2) parentJNode.getUserObject()).getUniqueId();
				} catch (Exception unableToGetSelectedNode) {}
			} else {
				if (uniqueIdToSelect != null) {
					selectedJNodeUniqueId = uniqueIdToSelect;
					try {
						FilterableTreeNode nodeToSelect = (FilterableTreeNode) projectTree.getTreeFactory().getNodeIndex().get(uniqueIdToSelect);
						FilterableTreeNode nodeToSelectParent = (FilterableTreeNode) nodeToSelect.getParent();
						if (nodeToSelectParent != null) selectedJNodeParentUniqueId = ((NodeInfo2) nodeToSelectParent.getUserObject()).getUniqueId();
					} catch (Exception unableToGetSelectedNode) {}
				}
			}

			ArrayList columnWidths = projectTree.getTreeFactory().getColumnWidths();
			projectTree.getTreeFactory().getPanel().removeAll();
		
			projectTree = new ProjectTreePanel(MainFrame.this, fromLocalModel);
			projectTree.getTreeFactory().expandNodeList(expandedIds);
			projectTree.getTreeFactory().setColumnWidths(columnWidths);
			
			LoginScreen.grantFolderAccess();		
			// documentSplitPane keeps its divider while the project tree panel is swapped in.
			MainFrame.this.refreshLeftTree(AppSettings.contentPanel.documentSplitPane, AppSettings.contentPanel.projectTree);						

			if (reselectPreviouslySelectedNode && uniqueIdToSelect == null) {
				this.selectTreeNode(projectTree.getTreeFactory(), selectedJNodeUniqueId, selectedJNodeParentUniqueId);
			} else {
				if (uniqueIdToSelect != null) {
					ThreadSafeTreeUtils.selectTreeNode(projectTree.getTreeFactory(), uniqueIdToSelect, false);
					selectTab(AppSettings.projectTreeTabIndex);
				}
			}
			
			DatabaseSetup.setStudioVisible(false);
		}
		else if (AppSettings.projectTreeTabIndex > 0)
		{
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "initializing project tree...");
			DatabaseSetup.setStudioVisible(true);
			projectTree = new ProjectTreePanel(this, fromLocalModel);
			LoginScreen.grantFolderAccess();
			// Projects need permission 1100 for their tab, so only then is the placeholder
			// replaced.
			tabbedPane.setComponentAt(AppSettings.projectTreeTabIndex, createTreePanel(projectTree, documentSplitPane, projectPanel));
			tabbedPane.revalidate();
			String selectedJNodeParentUniqueId = null;
			if (uniqueIdToSelect != null) {
				try {
					FilterableTreeNode nodeToSelect = (FilterableTreeNode) projectTree.getTreeFactory().getNodeIndex().get(uniqueIdToSelect);
					FilterableTreeNode nodeToSelectParent = (FilterableTreeNode) nodeToSelect.getParent();
					if (nodeToSelectParent != null) selectedJNodeParentUniqueId = ((NodeInfo2) nodeToSelectParent.getUserObject()).getUniqueId();
				} catch (Exception unableToGetSelectedNode) {}
				this.selectTreeNode(projectTree.getTreeFactory(), uniqueIdToSelect, selectedJNodeParentUniqueId);
				selectTab(AppSettings.projectTreeTabIndex);
			}
			DatabaseSetup.setStudioVisible(false);
		}
	}

	public void refreshTestTreeSelected() {
		this.refreshTestTree(true, null, false);
	}

	public void refreshTestTreeLocal() {
		this.refreshTestTree(true, null, true);
	}

	public void refreshTestTree(boolean reselectPreviouslySelectedNode) {
		this.refreshTestTree(reselectPreviouslySelectedNode, null, false);
	}

	/**
	 * The test rebuild restores the selection itself, before the tree is shown. It also restores
	 * the selection of the detail panel that TreeFactoryImpl2 exposes. Unlike the other trees, an
	 * explicit id is applied after the reselection rather than instead of it.
	 */
	public void refreshTestTree(boolean reselectPreviouslySelectedNode, String uniqueIdToSelect, boolean fromLocalModel) {
		if (testTree != null)
		{
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "refreshing test tree...");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- reselectPreviouslySelectedNode = " + reselectPreviouslySelectedNode);
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- uniqueIdToSelect               = " + uniqueIdToSelect);
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "- fromLocalModel                 = " + fromLocalModel);
			DatabaseSetup.setStudioVisible(true);
			// Expanded ids are captured before the old test tree is replaced.
			Vector expandedIds = testTree.getTreeFactory().getExpandedNodeIds();
			String selectedJNodeUniqueId = null;
			String selectedJNodeParentUniqueId = null;
			// The detail panel selection is read through AppSettings.contentPanel's test tree, not
			// through this field, and is restored after the rebuild.
			String seletedTestSetDetailNodeUniqueId = null;
			
			if (reselectPreviouslySelectedNode) {
				selectedJNodeUniqueId = testTree.getTreeFactory().getSelectedNodeId();
				try {
					FilterableTreeNode parentJNode = (FilterableTreeNode) testTree.getTreeFactory().getSelectedNode().getParent();
					if (parentJNode != null) selectedJNodeParentUniqueId = ((NodeInfo2) parentJNode.getUserObject()).getUniqueId();
				} catch (Exception unableToGetSelectedNode) {}
				if (testTree instanceof TestTreeContainer) {
					seletedTestSetDetailNodeUniqueId = ((TreeFactoryImpl2) (AppSettings.contentPanel.getTestTree().getTreeFactory())).getDetailPanel().getTreeFactory().getSelectedNodeId();
				}
			} else {
				if (uniqueIdToSelect != null) {
					selectedJNodeUniqueId = uniqueIdToSelect;
					try {
						FilterableTreeNode nodeToSelect = (FilterableTreeNode) testTree.getTreeFactory().getNodeIndex().get(uniqueIdToSelect);
						FilterableTreeNode nodeToSelectParent = (FilterableTreeNode) nodeToSelect.getParent();
						if (nodeToSelectParent != null) selectedJNodeParentUniqueId = ((NodeInfo2) nodeToSelectParent.getUserObject()).getUniqueId();
					} catch (Exception unableToGetSelectedNode) {}
					if (testTree instanceof TestTreeContainer) {
						seletedTestSetDetailNodeUniqueId = ((TreeFactoryImpl2) (AppSettings.contentPanel.getTestTree().getTreeFactory())).getDetailPanel().getTreeFactory().getSelectedNodeId();
					}
				}
			}

			// Column widths are taken before the old panel is emptied, then set on the new tree.
			ArrayList columnWidths = testTree.getTreeFactory().getColumnWidths();
			testTree.getTreeFactory().getPanel().removeAll();
			testTree = new TestTreeContainer(MainFrame.this, fromLocalModel);
			testTree.getTreeFactory().expandNodeList(expandedIds);
			testTree.getTreeFactory().setColumnWidths(columnWidths);
			
			// The previous node is looked up in the new index. When found, it is selected and
			// onNodeChanged is called with the new node object.
			if (selectedJNodeUniqueId != null) {
				if (testTree.getTreeFactory().getNodeIndex().get(selectedJNodeUniqueId) != null) {
					ThreadSafeTreeUtils.selectTreeNode(testTree.getTreeFactory(), selectedJNodeUniqueId, false);
					FilterableTreeNode selectedJNode = (FilterableTreeNode) testTree.getTreeFactory().getNodeIndex().get(selectedJNodeUniqueId);
					testTree.getTreeFactory().onNodeChanged(selectedJNode);
				} else {
					// the node is gone: fall back to the first child of its former parent, or the parent itself
					if (selectedJNodeParentUniqueId != null) {
						if (testTree.getTreeFactory().getNodeIndex().get(selectedJNodeParentUniqueId) != null) {
							FilterableTreeNode selectedParentJNode = (FilterableTreeNode) testTree.getTreeFactory().getNodeIndex().get(selectedJNodeParentUniqueId);
							FilterableTreeNode selectedJNode = null;
							// Fallback: the first child of the old parent, if there is one;
							// onNodeChanged is called for it only when its NodeInfo2 type is 6.
							// With no child, the parent itself is selected without onNodeChanged.
							// When the parent is gone too, this step selects nothing.
							if (selectedParentJNode.getChildCount() > 0) selectedJNode = (FilterableTreeNode) selectedParentJNode.getChildAt(0);
							if (selectedJNode != null) {
								String nodeUniqueId = ((NodeInfo2) selectedJNode.getUserObject()).getUniqueId();
								ThreadSafeTreeUtils.selectTreeNode(testTree.getTreeFactory(), nodeUniqueId, false);
								if (((NodeInfo2) selectedJNode.getUserObject()).getType() == 6) {
									testTree.getTreeFactory().onNodeChanged(selectedJNode);
								}
							} else {
								ThreadSafeTreeUtils.selectTreeNode(testTree.getTreeFactory(), ((NodeInfo2) selectedParentJNode.getUserObject()).getUniqueId(), false);
							}
						}
					}
				}
			}
			if (seletedTestSetDetailNodeUniqueId != null) {
				if (AppSettings.contentPanel.getTestTree().getTreeFactory().nodeIndex.get(seletedTestSetDetailNodeUniqueId) != null) {
					ThreadSafeTreeUtils.selectTreeNode(((TreeFactoryImpl2) testTree.getTreeFactory()).getDetailPanel().getTreeFactory(), seletedTestSetDetailNodeUniqueId, false);
				}
			}
			
			// Here grantFolderAccess and the split swap come after the selection, the reverse of
			// the order used for the other trees.
			LoginScreen.grantFolderAccess();
			MainFrame.this.refreshLeftTree(AppSettings.contentPanel.assetSplitPane, AppSettings.contentPanel.testTree);

			// An explicit id is then selected with no fallback parent, so a missing id falls back
			// to the first child of the root; the tests tab is brought to the front.
			if (uniqueIdToSelect != null) {
				this.selectTreeNode(testTree.getTreeFactory(), uniqueIdToSelect, null);
				selectTab(AppSettings.testTreeTabIndex);
			}
			
			DatabaseSetup.setStudioVisible(false);
		}
		else if (AppSettings.testTreeTabIndex > 0)
		{
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "initializing test tree...");
			DatabaseSetup.setStudioVisible(true);
			testTree = new TestTreeContainer(this, fromLocalModel);
			LoginScreen.grantFolderAccess();
			// Tests need permission 600 for their tab; the placeholder is replaced by the split in
			// assetSplitPane.
			tabbedPane.setComponentAt(AppSettings.testTreeTabIndex, createTreePanel(testTree, assetSplitPane, testPanel));
			tabbedPane.revalidate();
			String selectedJNodeParentUniqueId = null;
			if (uniqueIdToSelect != null) {
				try {
					FilterableTreeNode nodeToSelect = (FilterableTreeNode) testTree.getTreeFactory().getNodeIndex().get(uniqueIdToSelect);
					FilterableTreeNode nodeToSelectParent = (FilterableTreeNode) nodeToSelect.getParent();
					if (nodeToSelectParent != null) selectedJNodeParentUniqueId = ((NodeInfo2) nodeToSelectParent.getUserObject()).getUniqueId();
				} catch (Exception unableToGetSelectedNode) {}
				this.selectTreeNode(testTree.getTreeFactory(), uniqueIdToSelect, selectedJNodeParentUniqueId);
				selectTab(AppSettings.testTreeTabIndex);
			}

			DatabaseSetup.setStudioVisible(false);
		}
	}

	public void refreshCampaignTreeSelected() {
		this.refreshCampaignTree(true, null, false);
	}

	public void refreshCampaignTreeLocal() {
		this.refreshCampaignTree(true, null, true);
	}

	public void refreshCampaignTree(boolean reselectPreviouslySelectedNode) {
		this.refreshCampaignTree(reselectPreviouslySelectedNode, null, false);
	}

	private ArrayList dashboardColumnWidths;

	/**
	 * Rebuilds the campaign tree while keeping expanded nodes, column widths and, if asked, the
	 * selection. When no tree exists yet it is created and placed in the campaign tab, but only if
	 * that tab index (AppSettings.campaignTreeTabIndex) is above 0.
	 */
	public void refreshCampaignTree(boolean reselectPreviouslySelectedNode, String uniqueIdToSelect, boolean fromLocalModel) 
	{
		if (this.campaignTree != null)
		{
			CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true,
					"[mainframe     ]  ", "refreshing campaign tree...");
			CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true,
					"[mainframe     ]  ", "- reselectPreviouslySelectedNode = " + reselectPreviouslySelectedNode );
			CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true,
					"[mainframe     ]  ", "- uniqueIdToSelect               = " + uniqueIdToSelect );
			CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true,
					"[mainframe     ]  ", "- fromLocalModel                 = " + fromLocalModel );

			DatabaseSetup.setStudioVisible( true );

			// Expanded ids and column widths are captured from the old tree before
			// this.campaignTree is reassigned.
			Vector expandedNodeList = this.campaignTree.getTreeFactory().getExpandedNodeIds();
			String selectedId = null;
			String selectedParentId = null;

			if (reselectPreviouslySelectedNode) 
			{
				selectedId = this.campaignTree.getTreeFactory().getSelectedNodeId();
				try 
				{
					FilterableTreeNode n = (FilterableTreeNode)this.campaignTree.getTreeFactory().getSelectedNode().getParent();
					if (n != null)
					{ 
						selectedParentId = ((NodeInfo2)n.getUserObject()).getUniqueId();
					}
				} 
				catch (Exception ex)
				{
					// do nothing
				}
			} 
			else
			{
				if ( uniqueIdToSelect != null) 
				{
					selectedId = uniqueIdToSelect;
					try 
					{
						FilterableTreeNode n = (FilterableTreeNode)((FilterableTreeNode)this.campaignTree.getTreeFactory().getNodeIndex().get(uniqueIdToSelect)).getParent();
						if (n != null)
						{ 
							selectedParentId = ((NodeInfo2)n.getUserObject()).getUniqueId();
						}
					} 
					catch (Exception ex)
					{
						// do nothing
					}
				}
			}

			ArrayList columnWidths = this.campaignTree.getTreeFactory().getColumnWidths();

			// The old campaign panel is emptied first, so it shows nothing once the new container
			// replaces it.
			this.campaignTree.getTreeFactory().getPanel().removeAll();
			this.campaignTree = new CampaignTreePanel(this, fromLocalModel);
			this.campaignTree.getTreeFactory().expandNodeList(expandedNodeList);
			this.campaignTree.getTreeFactory().setColumnWidths(columnWidths);

			LoginScreen.grantFolderAccess();
			// campaignSplitPane keeps its divider while the new tree panel goes in.
			refreshLeftTree(campaignSplitPane, campaignTree);

			if (reselectPreviouslySelectedNode && uniqueIdToSelect == null)
			{
				selectTreeNode(this.campaignTree.getTreeFactory(), selectedId, selectedParentId);
			}
			else if (uniqueIdToSelect != null)
			{
				ThreadSafeTreeUtils.selectTreeNode(this.campaignTree.getTreeFactory(), uniqueIdToSelect, false);
				selectTab( AppSettings.campaignTreeTabIndex);
			}
			
			DatabaseSetup.setStudioVisible( false );
		}
		else 
		{
			if (AppSettings.campaignTreeTabIndex > 0) 
			{
				CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true,
						"[mainframe     ]  ", "initializing campaign tree...");

				DatabaseSetup.setStudioVisible( true );
				this.campaignTree = new CampaignTreePanel(this, fromLocalModel);
				LoginScreen.grantFolderAccess();
				this.tabbedPane.setComponentAt( AppSettings.campaignTreeTabIndex, createTreePanel(this.campaignTree, this.campaignSplitPane, this.campaignPanel) );
				this.tabbedPane.revalidate();

				// In this branch selectedId holds the parent's id. selectTreeNode uses it as the
				// fallback when uniqueIdToSelect is not found.
				String selectedId = null;
				if (uniqueIdToSelect != null)
				{
					try 
					{
						FilterableTreeNode n = (FilterableTreeNode)((FilterableTreeNode)this.campaignTree.getTreeFactory().getNodeIndex().get(uniqueIdToSelect)).getParent();
						if (n != null)
						{ 
							selectedId = ((NodeInfo2)n.getUserObject()).getUniqueId();
						}
					} 
					catch (Exception ex)
					{
						// do nothing
					}
					selectTreeNode(this.campaignTree.getTreeFactory(), uniqueIdToSelect, selectedId);
					selectTab( AppSettings.campaignTreeTabIndex);
				}
				
				DatabaseSetup.setStudioVisible( false );
			}
		}
	}

	/**
	 * Reload defect tree
	 */
	public void reloadDefectTree() 
	{
		this.refreshDefectTree(true, null, false);
	}

	/**
	 * Reload defect tree from local model
	 */
	public void reloadDefectTreeFromLocal() 
	{
		this.refreshDefectTree(true, null, true);
	}

	/**
	 * Refresh defect tree
	 * @param reselectPreviouslySelectedNode
	 */
	public void refreshDefectTreeKeeping(boolean reselectPreviouslySelectedNode) 
	{
		this.refreshDefectTree(reselectPreviouslySelectedNode, null, false);
	}

	/**
	 * Refresh defect tree
	 * @param reselectPreviouslySelectedNode
	 * @param uniqueIdToSelect
	 * @param fromLocalModel
	 */
	public void refreshDefectTree(boolean reselectPreviouslySelectedNode, String uniqueIdToSelect, boolean fromLocalModel) 
	{
		// Same rebuild as the campaign tree, for defects in defectSplitPane. The defect tab exists
		// only with bug tracking enabled and permission 800, so without them no tree is created
		// here.
		if (this.defectTree != null)
		{
			CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true,
					"[mainframe     ]  ", "refreshing defect tree...");
			CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true,
					"[mainframe     ]  ", "- reselectPreviouslySelectedNode = " + reselectPreviouslySelectedNode );
			CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true,
					"[mainframe     ]  ", "- uniqueIdToSelect               = " + uniqueIdToSelect );
			CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true,
					"[mainframe     ]  ", "- fromLocalModel                 = " + fromLocalModel );

			DatabaseSetup.setStudioVisible( true );

			Vector expandedNodeList = this.defectTree.getTreeFactory().getExpandedNodeIds();
			String selectedId = null;
			String selectedParentId = null;

			if (reselectPreviouslySelectedNode) 
			{
				selectedId = this.defectTree.getTreeFactory().getSelectedNodeId();
				try 
				{
					FilterableTreeNode n = (FilterableTreeNode)this.defectTree.getTreeFactory().getSelectedNode().getParent();
					if (n != null)
					{ 
						selectedParentId = ((NodeInfo2)n.getUserObject()).getUniqueId();
					}
				} 
				catch (Exception ex)
				{
					// do nothing
				}
			} 
			else
			{
				if ( uniqueIdToSelect != null) 
				{
					selectedId = uniqueIdToSelect;
					try 
					{
						FilterableTreeNode n = (FilterableTreeNode)((FilterableTreeNode)this.defectTree.getTreeFactory().getNodeIndex().get(uniqueIdToSelect)).getParent();
						if (n != null)
						{ 
							selectedParentId = ((NodeInfo2)n.getUserObject()).getUniqueId();
						}
					} 
					catch (Exception ex)
					{
						// do nothing
					}
				}
			}

			ArrayList columnWidths = this.defectTree.getTreeFactory().getColumnWidths();

			// The defect container is replaced after its expansions and widths are saved.
			this.defectTree.getTreeFactory().getPanel().removeAll();
			this.defectTree = new DefectTreePanel(this, fromLocalModel);
			this.defectTree.getTreeFactory().expandNodeList(expandedNodeList);
			this.defectTree.getTreeFactory().setColumnWidths(columnWidths);

			LoginScreen.grantFolderAccess();
			refreshLeftTree(defectSplitPane, defectTree);

			if (reselectPreviouslySelectedNode && uniqueIdToSelect == null)
			{
				selectTreeNode(this.defectTree.getTreeFactory(), selectedId, selectedParentId);
			}
			else if (uniqueIdToSelect != null)
			{
				ThreadSafeTreeUtils.selectTreeNode(this.defectTree.getTreeFactory(), uniqueIdToSelect, false);
				selectTab( AppSettings.defectTreeTabIndex);
			}
			
			DatabaseSetup.setStudioVisible( false );
		}
		else 
		{
			if (AppSettings.defectTreeTabIndex > 0) 
			{
				CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true,
						"[mainframe     ]  ", "initializing defect tree...");

				DatabaseSetup.setStudioVisible( true );
				this.defectTree = new DefectTreePanel(this, fromLocalModel);
				LoginScreen.grantFolderAccess();
				this.tabbedPane.setComponentAt( AppSettings.defectTreeTabIndex, createTreePanel(this.defectTree, this.defectSplitPane, this.defectPanel) );
				this.tabbedPane.revalidate();

				// As in the campaign branch, selectedId is the parent's id, used as the fallback.
				String selectedId = null;
				if (uniqueIdToSelect != null)
				{
					try 
					{
						FilterableTreeNode n = (FilterableTreeNode)((FilterableTreeNode)this.defectTree.getTreeFactory().getNodeIndex().get(uniqueIdToSelect)).getParent();
						if (n != null)
						{ 
							selectedId = ((NodeInfo2)n.getUserObject()).getUniqueId();
						}
					} 
					catch (Exception ex)
					{
						// do nothing
					}
					selectTreeNode(this.defectTree.getTreeFactory(), uniqueIdToSelect, selectedId);
					selectTab( AppSettings.defectTreeTabIndex);
				}
				
				DatabaseSetup.setStudioVisible( false );
			}
		}
	}

	/**
	 * Shows the busy indicator for the duration of the tree manager flush.
	 */
	public void flushSession() 
	{
		DatabaseSetup.setStudioVisible( true );
		ServiceLocator.getTreeManager().loadCalendarTree();
		DatabaseSetup.setStudioVisible( false );
	}

	/**
	 * Init dashboard task tree
	 */
	public void initDashboardTaskTree() 
	{
		// Builds a new task tree, selects its root and expands all nodes. It then reapplies the
		// column widths that stateChanged saved before dropping the previous tree; on the first
		// build they are null and the defaults stay. The tab content is swapped later:
		// FirstTabLoader is queued with invokeLater and runs after this method returns.
		CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true,
				"[mainframe     ]  ", "initializing dashboard task tree...");

		DatabaseSetup.setStudioVisible( true );

		this.dashboardTaskTree = new DashboardTaskTreeContainer(this);
		this.dashboardTaskTree.getTreeFactory().selectRoot(false);
		this.dashboardTaskTree.getTreeFactory().expandAll();
		if (this.dashboardColumnWidths != null)
		{
			this.dashboardTaskTree.getTreeFactory().setColumnWidths(this.dashboardColumnWidths);
		}

		DatabaseSetup.setStudioVisible( false );

		SwingUtilities.invokeLater(new FirstTabLoader(this));
	}

	/**
	 * Init first panel of dashboard tracks tree
	 */
	public void initPublicTracks() 
	{
		// check plugin ALM
		if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) 
		{
			// Does nothing without the ALM key, which is also when the track sub-tabs are absent.
			// The public container is built with a null user id, and the private one below with
			// AppSettings.currentUserId. Each method queues its own follow-up with invokeLater.
			CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true,
					"[mainframe     ]  ", "initializing public tracks...");

			DatabaseSetup.setStudioVisible( true );

			this.dashboardFirstPanel = new DashboardTrackTreeContainer(this, null);

			DatabaseSetup.setStudioVisible( false );
			SwingUtilities.invokeLater(new SecondTabLoader(this));
		}
	}

	/**
	 * Init second panel of dashboard tracks tree
	 */
	public void initPrivateTracks() 
	{
		// check plugin ALM
		if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) 
		{
			// After the private tracks are built, DashboardTabUpdater is queued rather than a
			// track loader.
			CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true,
					"[mainframe     ]  ", "initializing private tracks...");

			DatabaseSetup.setStudioVisible( true );

			this.dashboardSecondPanel = new DashboardTrackTreeContainer(this, AppSettings.currentUserId);

			DatabaseSetup.setStudioVisible( false );
			SwingUtilities.invokeLater(new DashboardTabUpdater(this));
		}
	}

	/**
	 * Selects a node, with fallbacks; a null id does nothing. Example: id X is not in the index
	 * and default P is there with children C1 and C2, so C1 is selected. If P has no children, P
	 * itself is selected. If P is null or missing, the first child of the root is selected, or,
	 * when the root is empty, the id made from NodeInfo2.typeName((short) 1) and the root's getId.
	 */
	private void selectTreeNode(ObjectTreeManager tree, String treeSelectionUniqueId, String defaultSelectionUniqueId)
	{
		if (treeSelectionUniqueId != null)
		{
			// Presence is checked in the node index before selecting, so ThreadSafeTreeUtils is
			// only asked for ids the tree holds, except in the last root case.
			if ( tree.getNodeIndex().get(treeSelectionUniqueId) != null ) 
			{
				ThreadSafeTreeUtils.selectTreeNode(tree, treeSelectionUniqueId, false);
			}
			else 
			{
				if (defaultSelectionUniqueId != null && tree.getNodeIndex().get(defaultSelectionUniqueId) != null) 
				{
					FilterableTreeNode parentNode = (FilterableTreeNode)tree.getNodeIndex().get(defaultSelectionUniqueId);
					
					// select first child node
					FilterableTreeNode childNode1 = null;
					if (parentNode.getChildCount() > 0)
					{
						childNode1 = (FilterableTreeNode)parentNode.getChildAt(0);
					}
					if (childNode1 != null) 
					{
						ThreadSafeTreeUtils.selectTreeNode(tree, ((NodeInfo2)childNode1.getUserObject()).getUniqueId(), false);
					}
					else 
					{
						ThreadSafeTreeUtils.selectTreeNode(tree, ((NodeInfo2)parentNode.getUserObject()).getUniqueId(), false);
					}
				}
				else 
				{
					FilterableTreeNode parentNode = tree.getRootNode();
					
					// select first child node
					FilterableTreeNode childNode1 = null;
					if (parentNode.getChildCount() > 0)
					{
						childNode1 = (FilterableTreeNode)parentNode.getChildAt(0);
					}
					if (childNode1 != null) 
					{
						ThreadSafeTreeUtils.selectTreeNode(tree, ((NodeInfo2)childNode1.getUserObject()).getUniqueId(), false);
					}
					else 
					{
						ThreadSafeTreeUtils.selectTreeNode(tree, NodeInfo2.typeName( (short) 1 ) + ((NodeInfo2) tree.getRootNode().getUserObject()).getId(), false);
					}
				}
			}
		}
	}

	public JTabbedPane getMainTabs() 
	{
		return this.tabbedPane;
	}

	/**
	 * Returns the FilterPanel built in buildGui; it is null before buildGui runs.
	 */
	public FilterPanel getToolPanel()
	{
		return this.dashboardModel;
	}

	/**
	 * The timetag combo panel, built on first use from the timetags known at that time.
	 */
	public VersionPanel getVersionPanel()
	{
		// Created lazily on the first call. buildGui makes that call, so later callers get the
		// same instance.
		if (this.versionPanel == null)
			this.versionPanel = new VersionPanel();
		return this.versionPanel;
	}

	/**
	 * Returns HTML for the search-id help: a heading, then a table with one row per object type,
	 * giving its localized name and its id prefix followed by <id>. The angle brackets are escaped
	 * as &lt; and &gt; so that they show as text. The table_th and table_td classes only take
	 * effect if whatever renders this HTML defines them.
	 */
	private String buildSearchIdHelp()
	{
		StringBuffer sb = new StringBuffer();		
		sb.append("<h1>" + AppSettings.localization.getTerm("label.searchIdHelpDescription") + ":</h1><br>");
		sb.append("<table>");
				
		sb.append("<tr><th class=\"table_th\">" + AppSettings.localization.getTerm("label.objectTypeToSearch") + "</th>  <th class=\"table_th\">" + AppSettings.localization.getTerm("label.Syntax") + "</th></tr>");
		
		// Twenty-five rows follow, each with a prefix of one to two letters and an underscore.
		sb.append("<tr><td class=\"table_td\">" + AppSettings.localization.getTerm("element.Folder") + "</td><td class=\"table_td\"><code>" + "FL_" + "&lt;id&gt;</code></td></tr>");
		sb.append("<tr><td class=\"table_td\">" + AppSettings.localization.getTerm("element.Sut") + "</td><td class=\"table_td\"><code>" + "SU_" + "&lt;id&gt;</code></td></tr>");
		sb.append("<tr><td class=\"table_td\">" + AppSettings.localization.getTerm("element.Requirement") + "</td><td class=\"table_td\"><code>" + "R_" + "&lt;id&gt;</code></td></tr>");
		sb.append("<tr><td class=\"table_td\">" + AppSettings.localization.getTerm("element.Specification") + "</td><td class=\"table_td\"><code>" + "S_" + "&lt;id&gt;</code></td></tr>");
		sb.append("<tr><td class=\"table_td\">" + AppSettings.localization.getTerm("element.Test") + "</td><td class=\"table_td\"><code>" + "T_" + "&lt;id&gt;</code></td></tr>");
		sb.append("<tr><td class=\"table_td\">" + AppSettings.localization.getTerm("element.Testcase") + "</td><td class=\"table_td\"><code>" + "TC_" + "&lt;id&gt;</code></td></tr>"); 		
		sb.append("<tr><td class=\"table_td\">" + AppSettings.localization.getTerm("element.Campaign") + "</td><td class=\"table_td\"><code>" + "C_" + "&lt;id&gt;</code></td></tr>");
		sb.append("<tr><td class=\"table_td\">" + AppSettings.localization.getTerm("element.Campaign_session") + "</td><td class=\"table_td\"><code>" + "CS_" + "&lt;id&gt;</code></td></tr>");
		sb.append("<tr><td class=\"table_td\">" + AppSettings.localization.getTerm("element.Exploratory_session") + "</td><td class=\"table_td\"><code>" + "ES_" + "&lt;id&gt;</code></td></tr>");
		sb.append("<tr><td class=\"table_td\">" + AppSettings.localization.getTerm("element.Defect") + "</td><td class=\"table_td\"><code>" + "D_" + "&lt;id&gt;</code></td></tr>");
		sb.append("<tr><td class=\"table_td\">" + AppSettings.localization.getTerm("element.Task") + "</td><td class=\"table_td\"><code>" + "TA_" + "&lt;id&gt;</code></td></tr>");
		sb.append("<tr><td class=\"table_td\">" + AppSettings.localization.getTerm("element.User") + "</td><td class=\"table_td\"><code>" + "US_" + "&lt;id&gt;</code></td></tr>");
		sb.append("<tr><td class=\"table_td\">" + AppSettings.localization.getTerm("element.User_group") + "</td><td class=\"table_td\"><code>" + "UG_" + "&lt;id&gt;</code></td></tr>");
		sb.append("<tr><td class=\"table_td\">" + AppSettings.localization.getTerm("element.Schedule") + "</td><td class=\"table_td\"><code>" + "SC_" + "&lt;id&gt;</code></td></tr>");
		sb.append("<tr><td class=\"table_td\">" + AppSettings.localization.getTerm("element.Agent") + "</td><td class=\"table_td\"><code>" + "AG_" + "&lt;id&gt;</code></td></tr>");
		sb.append("<tr><td class=\"table_td\">" + AppSettings.localization.getTerm("element.Document") + "</td><td class=\"table_td\"><code>" + "DO_" + "&lt;id&gt;</code></td></tr>");
		sb.append("<tr><td class=\"table_td\">" + AppSettings.localization.getTerm("element.Project") + "</td><td class=\"table_td\"><code>" + "PR_" + "&lt;id&gt;</code></td></tr>");
		sb.append("<tr><td class=\"table_td\">" + AppSettings.localization.getTerm("element.Sprint") + "</td><td class=\"table_td\"><code>" + "SP_" + "&lt;id&gt;</code></td></tr>");
		sb.append("<tr><td class=\"table_td\">" + AppSettings.localization.getTerm("element.Category") + "</td><td class=\"table_td\"><code>" + "CT_" + "&lt;id&gt;</code></td></tr>");
		sb.append("<tr><td class=\"table_td\">" + AppSettings.localization.getTerm("element.Company") + "</td><td class=\"table_td\"><code>" + "CM_" + "&lt;id&gt;</code></td></tr>");
		sb.append("<tr><td class=\"table_td\">" + AppSettings.localization.getTerm("element.Sql_report") + "</td><td class=\"table_td\"><code>" + "SR_" + "&lt;id&gt;</code></td></tr>");
		sb.append("<tr><td class=\"table_td\">" + AppSettings.localization.getTerm("element.Asset") + "</td><td class=\"table_td\"><code>" + "A_" + "&lt;id&gt;</code></td></tr>");
		sb.append("<tr><td class=\"table_td\">" + AppSettings.localization.getTerm("element.Reusable_testcase") + "</td><td class=\"table_td\"><code>" + "RT_" + "&lt;id&gt;</code></td></tr>");
		sb.append("<tr><td class=\"table_td\">" + AppSettings.localization.getTerm("element.Reusable_step") + "</td><td class=\"table_td\"><code>" + "RS_" + "&lt;id&gt;</code></td></tr>");
		sb.append("<tr><td class=\"table_td\">" + AppSettings.localization.getTerm("element.Reusable_check") + "</td><td class=\"table_td\"><code>" + "RC_" + "&lt;id&gt;</code></td></tr>");
				
		sb.append("</table>");
		
		return sb.toString();
	}

	private void logNavigationTargets() 
	{
		// Uses the fixed levels 4 and 3 instead of AppSettings.traceLevel, so whether these lines
		// appear does not depend on the configured level. Indices of tabs that were not added show
		// whatever AppSettings held before.
		CTraceUtils.trace( (short) 4, (short) 3, true,
				"[mainframe     ]  ", "---> Dashboard:" + AppSettings.dashboardTabIndex);
		CTraceUtils.trace( (short) 4, (short) 3, true,
				"[mainframe     ]  ", "---> SUT:      " + AppSettings.sutTreeTabIndex);
		CTraceUtils.trace( (short) 4, (short) 3, true,
				"[mainframe     ]  ", "---> Req:      " + AppSettings.requirementTreeTabIndex);
		CTraceUtils.trace( (short) 4, (short) 3, true,
				"[mainframe     ]  ", "---> Spec:     " + AppSettings.specificationTreeTabIndex);
		CTraceUtils.trace( (short) 4, (short) 3, true,
				"[mainframe     ]  ", "---> Test:     " + AppSettings.testTreeTabIndex);
		CTraceUtils.trace( (short) 4, (short) 3, true,
				"[mainframe     ]  ", "---> Campaign: " + AppSettings.campaignTreeTabIndex);
		CTraceUtils.trace( (short) 4, (short) 3, true,
				"[mainframe     ]  ", "---> Bug:      " + AppSettings.defectTreeTabIndex);
		CTraceUtils.trace( (short) 4, (short) 3, true,
				"[mainframe     ]  ", "---> Proj:     " + AppSettings.projectTreeTabIndex);
		CTraceUtils.trace( (short) 4, (short) 3, true,
				"[mainframe     ]  ", "---> User:     " + AppSettings.userTreeTabIndex);
		CTraceUtils.trace( (short) 4, (short) 3, true,
				"[mainframe     ]  ", "---> Asset:    " + AppSettings.assetTreeTabIndex);
		CTraceUtils.trace( (short) 4, (short) 3, true,
				"[mainframe     ]  ", "---> Agent:    " + AppSettings.agentTreeTabIndex);
		CTraceUtils.trace( (short) 4, (short) 3, true,
				"[mainframe     ]  ", "---> Doc:      " + AppSettings.documentTreeTabIndex);
		CTraceUtils.trace( (short) 4, (short) 3, true,
				"[mainframe     ]  ", "---> Sql:      " + AppSettings.sqlReportsTabIndex);
	}

	/**
	 * Selects a sidebar tab without running stateChanged. Listeners are removed first, so the
	 * selection change starts no tree refresh, and afterwards only this instance is added back.
	 * Example: with tab 1 active, selectTab(4) gives tab 1 its inactive icon and tab 4 its active
	 * icon, and sets initialTabIndex to 4.
	 */
	public void selectTab(int index) 
	{
		CUtils.removeAllListeners( tabbedPane );
		tabbedPane.setSelectedIndex( index );
		tabbedPane.setIconAt( this.initialTabIndex, (Icon)this.inactiveTabIcons.get(this.initialTabIndex) );
		tabbedPane.setIconAt( index, (Icon)this.activeTabIcons.get(index));
		this.initialTabIndex = index;
		// Only this listener is restored; any other listener that removeAllListeners removed is
		// not.
		tabbedPane.addChangeListener(this);
	}

	/**
	 * Reacts to a tab change in the main tabbed pane or in the dashboard sub-tabs.
	 * <BR><BR>
	 * Selecting a main tab swaps the tab icons and refreshes the matching tree. Selecting a dashboard
	 * sub-tab that only holds a placeholder builds its content.
	 */
	@Override
	public void stateChanged(ChangeEvent e) {

		// The source decides the path: the sidebar tabs or the dashboard sub-tabs.
		JTabbedPane pane = (JTabbedPane) e.getSource();

		if (pane == tabbedPane) {
			// Icons are swapped first, with initialTabIndex as the previously active tab, before
			// any tree work is done.
			lastTabIndex = tabbedPane.getSelectedIndex();
			tabbedPane.setIconAt(initialTabIndex, (Icon) inactiveTabIcons.get(initialTabIndex));
			tabbedPane.setIconAt(lastTabIndex, (Icon) activeTabIcons.get(lastTabIndex));
			initialTabIndex = lastTabIndex;

			// -- determine the selected tab
			String tabLabel = pane.getToolTipTextAt(lastTabIndex);

			// The tooltip is the tab's identity. It is compared with the same localized terms
			// buildGui used, so a tab whose tooltip matches none of them, such as a separator, is
			// only traced.
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "======> Tab " + tabLabel + " selected");
			CTraceUtils.flush((short) 1);

			// Selecting the dashboard always rebuilds it. The current containers are dropped, and
			// the task tree's column widths are saved first in dashboardColumnWidths so that
			// initDashboardTaskTree can put them back.
			if (tabLabel.equals(AppSettings.localization.getTerm("element.Dashboard"))) {
				if (dashboardTaskTree != null) {
					dashboardColumnWidths = dashboardTaskTree.getTreeFactory().getColumnWidths();
					dashboardTaskTree.getTreeFactory().getPanel().removeAll();
					dashboardTaskTree = null;
				}
				// Track containers are disposed of only when the ALM key is present; without it
				// they are left as they are.
				if (dashboardFirstPanel != null && AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
					dashboardFirstPanel.dispose();
					dashboardFirstPanel = null;
				}
				if (dashboardSecondPanel != null && AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
					dashboardSecondPanel.dispose();
					dashboardSecondPanel = null;
				}
				// Every dashboard sub-tab is reset to a glue placeholder. Box.createGlue yields a
				// Box.Filler, which is what the instanceof checks use to tell an unbuilt tab from
				// a built one. Without the track tabs (ZENRANO_ALM) only "My tasks" is there.
				for (int i = 0; i < contentTabs.getTabCount(); i++) {
					contentTabs.setComponentAt(i, Box.createGlue());
				}

				// rebuild the previously selected dashboard sub-tab
				if (AppSettings.pendingTestCount == 0) {
					initDashboardTaskTree();
				}
				else if (AppSettings.pendingTestCount == 1) {
					initPublicTracks();
				}
				else if (AppSettings.pendingTestCount == 2) {
					initPrivateTracks();
				}

				contentTabs.setSelectedIndex(AppSettings.pendingTestCount);
				// The return skips the trace of the sidebar contents below.
				return;
			}
			else if (tabLabel.equals(AppSettings.localization.getTerm("element.Suts"))) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "refresh sut");
				// The numbers are the type codes of smartRefreshTrees: users 1, SUTs 2, agents 3,
				// requirements 4, specifications 5, projects 6, tests 7, campaigns 8, defects 9,
				// documents 10, SQL reports 11, assets 12.
				refreshTree((short) 2);
			}
			else if (tabLabel.equals(AppSettings.localization.getTerm("element.Requirements"))) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "refresh req");
				refreshTree((short) 4);
			}
			else if (tabLabel.equals(AppSettings.localization.getTerm("element.Specifications"))) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "refresh spec");
				refreshTree((short) 5);
			}
			else if (tabLabel.equals(AppSettings.localization.getTerm("element.Tests"))) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "refresh test");
				refreshTree((short) 7);
			}
			else if (tabLabel.equals(AppSettings.localization.getTerm("element.Campaigns"))) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "refresh camp");
				refreshTree((short) 8);
			}
			else if (tabLabel.equals(AppSettings.localization.getTerm("element.Defects"))) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "refresh def");
				refreshTree((short) 9);
			}
			else if (tabLabel.equals(AppSettings.localization.getTerm("element.Projects"))) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "refresh proj");
				refreshTree((short) 6);
			}
			else if (tabLabel.equals(AppSettings.localization.getTerm("element.Users"))) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "refresh user");
				refreshTree((short) 1);
			}
			else if (tabLabel.equals(AppSettings.localization.getTerm("element.Assets"))) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "refresh asset");
				refreshTree((short) 12);
			}
			else if (tabLabel.equals(AppSettings.localization.getTerm("element.Agents"))) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "refresh agent");
				refreshTree((short) 3);
			}
			else if (tabLabel.equals(AppSettings.localization.getTerm("element.Documents"))) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "refresh doc");
				refreshTree((short) 10);
			}
			else if (tabLabel.equals(AppSettings.localization.getTerm("element.Sql_reports"))) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "refresh report");
				refreshTree((short) 11);
			}
			else {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "refresh ???");
			}
			// Traces the sidebar contents after an element refresh; the dashboard path returned
			// before reaching this point.
			ResultsTabsPanel.printTabbedPanecontent(tabbedPane);
		}
		else if (pane == contentTabs) {
			// Only events from the dashboard sub-tab pane reach this branch.
			int selectedIndex = pane.getSelectedIndex();

			AppSettings.pendingTestCount = selectedIndex;    // remember the selected dashboard sub-tab

			if (selectedIndex >= 0) {
				// Only a sub-tab that still holds its Box.Filler placeholder is built; a built
				// sub-tab is shown as it is.
				if (pane.getComponentAt(selectedIndex) instanceof Box.Filler) {
					String selected = pane.getTitleAt(selectedIndex);
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "======> " + selected + " sub-tab selected");
					// Listeners are off only while the init call itself runs. The work it queues
					// with invokeLater runs after the listener is added back below.
					CUtils.removeAllListeners(pane);
					if (selected.equals(AppSettings.localization.getTerm("label.My_tasks"))) {
						initDashboardTaskTree();
					}
					else if (selected.equals(AppSettings.localization.getTerm("label.Public_tracks"))) {
						initPublicTracks();
					}
					else if (selected.equals(AppSettings.localization.getTerm("label.My_private_tracks"))) {
						initPrivateTracks();
					}
					pane.addChangeListener(this);
				}
			}
		}
 }

	/**
	 * Refreshes the trees for the given element type, reselecting the current node.
	 */
	public void refreshTree(short typeToRefresh) {
		// Reselects the current node, passes no id, and sets the last flag (forceExpand) to true.
		smartRefreshTrees(typeToRefresh, true, null, true);
	}

	public void refreshTreeReselect(short typeToRefresh, boolean refreshReselectNode) {
		// Like refreshTree, but the caller chooses whether to reselect.
		smartRefreshTrees(typeToRefresh, refreshReselectNode, null, true);
	}

	/**
	 * The tree container of the selected sidebar tab, or null on the dashboard (and before the
	 * tree of the tab has been built).
	 */
	public TreeSpecHost getTreePanel() {
		// The dashboard at index 1 and the separators match no element index, so they fall through
		// to null; a matching tab whose tree is not built yet also gives null.
		int selectedIndex = tabbedPane.getSelectedIndex();
		if (selectedIndex <= 0) {
			return null;
		}
		if (selectedIndex == AppSettings.sutTreeTabIndex) {
			return sutTree;
		} else if (selectedIndex == AppSettings.requirementTreeTabIndex) {
			return requirementTree;
		} else if (selectedIndex == AppSettings.specificationTreeTabIndex) {
			return specificationTree;
		} else if (selectedIndex == AppSettings.testTreeTabIndex) {
			return testTree;
		} else if (selectedIndex == AppSettings.campaignTreeTabIndex) {
			return campaignTree;
		} else if (selectedIndex == AppSettings.defectTreeTabIndex) {
			return defectTree;
		} else if (selectedIndex == AppSettings.projectTreeTabIndex) {
			return projectTree;
		} else if (selectedIndex == AppSettings.userTreeTabIndex) {
			return userTree;
		} else if (selectedIndex == AppSettings.assetTreeTabIndex) {
			return assetTree;
		} else if (selectedIndex == AppSettings.agentTreeTabIndex) {
			return agentTree;
		} else if (selectedIndex == AppSettings.documentTreeTabIndex) {
			return documentTree;
		} else if (selectedIndex == AppSettings.sqlReportsTabIndex) {
			return sqlReportTree;
		}
		return null;
	}

	/**
	 * The item panel shown beside the tree of the selected sidebar tab, or null on the dashboard.
	 */
	public ResultsTabsPanel getBasePanel() {
		// Returns these public fields as they are at the time of the call; buildGui sets each one
		// to an IntroPanel.
		int selectedIndex = tabbedPane.getSelectedIndex();
		if (selectedIndex <= 0) {
			return null;
		}
		if (selectedIndex == AppSettings.sutTreeTabIndex) {
			return sutPanel;
		} else if (selectedIndex == AppSettings.requirementTreeTabIndex) {
			return requirementPanel;
		} else if (selectedIndex == AppSettings.specificationTreeTabIndex) {
			return specificationPanel;
		} else if (selectedIndex == AppSettings.testTreeTabIndex) {
			return testPanel;
		} else if (selectedIndex == AppSettings.campaignTreeTabIndex) {
			return campaignPanel;
		} else if (selectedIndex == AppSettings.defectTreeTabIndex) {
			return defectPanel;
		} else if (selectedIndex == AppSettings.projectTreeTabIndex) {
			return projectPanel;
		} else if (selectedIndex == AppSettings.userTreeTabIndex) {
			return userPanel;
		} else if (selectedIndex == AppSettings.assetTreeTabIndex) {
			return assetPanel;
		} else if (selectedIndex == AppSettings.agentTreeTabIndex) {
			return agentPanel;
		} else if (selectedIndex == AppSettings.documentTreeTabIndex) {
			return documentPanel;
		} else if (selectedIndex == AppSettings.sqlReportsTabIndex) {
			return reportPanel;
		}
		return null;
	}

	/**
	 * Rebuilds the tree of the selected sidebar tab (from its local model when fromLocalModel is
	 * true) and selects uniqueIdToSelect in it, as the refresh of that tree does; nothing is done on
	 * the dashboard.
	 */
	public void selectNode(boolean reselectPreviouslySelectedNode, String uniqueIdToSelect, boolean fromLocalModel) {
		// The element indices are tested in the order the tabs are added in buildGui, and the
		// first match wins.
		int selectedIndex = tabbedPane.getSelectedIndex();
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "selecting " + uniqueIdToSelect + " in the tree of tab " + selectedIndex + "...");
		if (selectedIndex <= 0) {
			return;
		}
		if (selectedIndex == AppSettings.sutTreeTabIndex) {
			refreshSutTree(reselectPreviouslySelectedNode, uniqueIdToSelect, fromLocalModel);
		} else if (selectedIndex == AppSettings.requirementTreeTabIndex) {
			refreshRequirementTreeNode(reselectPreviouslySelectedNode, uniqueIdToSelect, fromLocalModel);
		} else if (selectedIndex == AppSettings.specificationTreeTabIndex) {
			refreshSpecificationTree(reselectPreviouslySelectedNode, uniqueIdToSelect, fromLocalModel);
		} else if (selectedIndex == AppSettings.testTreeTabIndex) {
			refreshTestTree(reselectPreviouslySelectedNode, uniqueIdToSelect, fromLocalModel);
		} else if (selectedIndex == AppSettings.campaignTreeTabIndex) {
			refreshCampaignTree(reselectPreviouslySelectedNode, uniqueIdToSelect, fromLocalModel);
		} else if (selectedIndex == AppSettings.defectTreeTabIndex) {
			refreshDefectTree(reselectPreviouslySelectedNode, uniqueIdToSelect, fromLocalModel);
		} else if (selectedIndex == AppSettings.projectTreeTabIndex) {
			refreshProjectTree(reselectPreviouslySelectedNode, uniqueIdToSelect, fromLocalModel);
		} else if (selectedIndex == AppSettings.userTreeTabIndex) {
			refreshUserTreeNode(reselectPreviouslySelectedNode, uniqueIdToSelect, fromLocalModel);
		} else if (selectedIndex == AppSettings.assetTreeTabIndex) {
			refreshAssetTreeNode(reselectPreviouslySelectedNode, uniqueIdToSelect, fromLocalModel);
		} else if (selectedIndex == AppSettings.agentTreeTabIndex) {
			refreshAgentTree(reselectPreviouslySelectedNode, uniqueIdToSelect, fromLocalModel);
		} else if (selectedIndex == AppSettings.documentTreeTabIndex) {
			refreshDocumentTree(reselectPreviouslySelectedNode, uniqueIdToSelect, fromLocalModel);
		} else if (selectedIndex == AppSettings.sqlReportsTabIndex) {
			refreshSqlReportTreeNode(reselectPreviouslySelectedNode, uniqueIdToSelect, fromLocalModel);
		}
	}

	/**
	 * Rebuilds the tree of the selected sidebar tab from the database and keeps its selection.
	 * The tab indices are the ones buildGui stored in AppSettings; the dashboard and separators
	 * have no tree, so nothing is done for them.
	 */
	public void refresh() {
		// Calls the reselecting database rebuild for whichever element the selected index matches.
		// The SUT case calls refreshSutTree(true, null, false) directly, which is what
		// refreshSutTreeSelected does.
		int selectedIndex = tabbedPane.getSelectedIndex();
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "refreshing the tree of tab " + selectedIndex + "...");
		if (selectedIndex <= 0) {
			return;
		}
		if (selectedIndex == AppSettings.sutTreeTabIndex) {
			refreshSutTree(true, null, false);
		} else if (selectedIndex == AppSettings.requirementTreeTabIndex) {
			refreshRequirementTreeSelected();
		} else if (selectedIndex == AppSettings.specificationTreeTabIndex) {
			refreshSpecificationTreeSelected();
		} else if (selectedIndex == AppSettings.testTreeTabIndex) {
			refreshTestTreeSelected();
		} else if (selectedIndex == AppSettings.campaignTreeTabIndex) {
			refreshCampaignTreeSelected();
		} else if (selectedIndex == AppSettings.defectTreeTabIndex) {
			reloadDefectTree();
		} else if (selectedIndex == AppSettings.projectTreeTabIndex) {
			refreshProjectTreeSelected();
		} else if (selectedIndex == AppSettings.userTreeTabIndex) {
			refreshUserTreeSelected();
		} else if (selectedIndex == AppSettings.assetTreeTabIndex) {
			refreshAssetTreeSelected();
		} else if (selectedIndex == AppSettings.agentTreeTabIndex) {
			refreshAgentTreeSelected();
		} else if (selectedIndex == AppSettings.documentTreeTabIndex) {
			refreshDocumentTreeSelected();
		} else if (selectedIndex == AppSettings.sqlReportsTabIndex) {
			refreshSqlReportTreeSelected();
		}
	}

	/**
	 * Refreshes the tree of the given element type; trees whose coverage or quality figures are shown in it are refreshed first.
	 */
	public void smartRefreshTrees(short typeToRefresh, boolean refreshReselectNode, String uniqueIdToSelect, boolean forceExpand) {
		// Some trees show figures computed from others, so those are refreshed first. Example for
		// code 2 with coverageInSutTreeEnabled and specifications in the lifecycle: case 2 calls
		// code 4, which calls code 5, which calls code 7. The work is done in the order test tree,
		// specification tree, requirement tree, SUT tree, with no reselection and no id for the
		// dependencies. After each dependency, a tree that is still missing is built with the
		// one-argument constructor.
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "~~~~~~> smartRefreshAllNecessaryTrees " + ErrorHandler2.getObjectTypeName(typeToRefresh) + " (reselect=" + refreshReselectNode + " uniqueId=" + uniqueIdToSelect + " traceChange=" + forceExpand + ")");
		switch (typeToRefresh) {
			case 1:
				smartRefreshUserTree(refreshReselectNode, uniqueIdToSelect, forceExpand);
				break;

			case 2:
				// Without any SUT coverage or quality flag, the requirement tree still goes
				// through smartRefreshReqTree, with no reselection.
				if (AppSettings.applicationConfigBackup.coverageInSutTreeEnabled || AppSettings.applicationConfigBackup.coverageNumbersInSutTreeEnabled || AppSettings.applicationConfigBackup.qualityInSutTreeEnabled || AppSettings.applicationConfigBackup.qualityNumbersInSutTreeEnabled) {
					smartRefreshTrees((short) 4, false, null, false);
					if (requirementTree == null || requirementTree.getTreeFactory() == null) {
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "------> smartRefreshReqTree (+real rendering)");
						requirementTree = new RequirementTreeContainer(this);
					}
				}
				else {
					smartRefreshReqTree(false, null, forceExpand);
				}

				smartRefreshSutTree(refreshReselectNode, uniqueIdToSelect, forceExpand);
				break;

			case 3:
				// Agents here and SQL reports in case 11 skip the smart logic: the id and
				// forceExpand are dropped, and the plain refresh rebuilds from the database.
				refreshAgentTree(refreshReselectNode);
				break;

			case 4:
				// With specifications in the lifecycle, requirements depend on the specification
				// tree; without them they depend directly on the test tree. The flags checked add
				// the requirement-tree coverage options to the SUT ones.
				if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
					if (AppSettings.applicationConfigBackup.coverageInSutTreeEnabled || AppSettings.applicationConfigBackup.coverageNumbersInSutTreeEnabled || AppSettings.applicationConfigBackup.qualityInSutTreeEnabled || AppSettings.applicationConfigBackup.qualityNumbersInSutTreeEnabled || AppSettings.applicationConfigBackup.coverageInRequirementTreeEnabled || AppSettings.applicationConfigBackup.coverageNumbersInRequirementTreeEnabled) {
						smartRefreshTrees((short) 5, false, null, false);
						if (specificationTree == null || specificationTree.getTreeFactory() == null) {
							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "------> smartRefreshSpecTree (+real rendering)");
							specificationTree = new SpecTreeContainer(this);
						}
					}
					else {
						smartRefreshSpecTree(false, null, forceExpand);
					}
				}
				else {
					// Without specifications, the else branch refreshes the test tree with the
					// caller's reselect flag, whereas case 2 passes false for its dependency.
					if (AppSettings.applicationConfigBackup.coverageInSutTreeEnabled || AppSettings.applicationConfigBackup.coverageNumbersInSutTreeEnabled || AppSettings.applicationConfigBackup.qualityInSutTreeEnabled || AppSettings.applicationConfigBackup.qualityNumbersInSutTreeEnabled || AppSettings.applicationConfigBackup.coverageInRequirementTreeEnabled || AppSettings.applicationConfigBackup.coverageNumbersInRequirementTreeEnabled) {
						smartRefreshTrees((short) 7, false, null, false);
						if (testTree == null || testTree.getTreeFactory() == null) {
							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "------> smartRefreshTestTree (+real rendering)");
							testTree = new TestTreeContainer(this);
							}
					}
					else {
						smartRefreshTestTree(refreshReselectNode, null, forceExpand);
					}
				}

				smartRefreshReqTree(refreshReselectNode, uniqueIdToSelect, forceExpand);
				break;

			case 5:
				// Specifications depend on the test tree when any SUT, requirement or
				// specification coverage or quality flag is on.
				if (AppSettings.applicationConfigBackup.coverageInSutTreeEnabled || AppSettings.applicationConfigBackup.coverageNumbersInSutTreeEnabled || AppSettings.applicationConfigBackup.qualityInSutTreeEnabled || AppSettings.applicationConfigBackup.qualityNumbersInSutTreeEnabled || AppSettings.applicationConfigBackup.coverageInRequirementTreeEnabled || AppSettings.applicationConfigBackup.coverageNumbersInRequirementTreeEnabled || AppSettings.applicationConfigBackup.coverageInSpecificationTreeEnabled || AppSettings.applicationConfigBackup.coverageNumbersInSpecificationTreeEnabled) {
					smartRefreshTrees((short) 7, false, null, false);
					if (testTree == null || testTree.getTreeFactory() == null) {
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "------> smartRefreshTestTree (+real rendering)");
						testTree = new TestTreeContainer(this);
					}
				}
				else {
					smartRefreshTestTree(refreshReselectNode, null, forceExpand);
				}
				smartRefreshSpecTree(refreshReselectNode, uniqueIdToSelect, forceExpand);
				break;

			case 6:
				smartRefreshProjectTree(refreshReselectNode, uniqueIdToSelect, forceExpand);
				break;

			case 7:
				smartRefreshTestTree(refreshReselectNode, uniqueIdToSelect, forceExpand);
				break;

			case 8:
				smartRefreshCampaignTree(refreshReselectNode, uniqueIdToSelect, forceExpand);
				break;

			case 9:
				smartRefreshDefectTree(refreshReselectNode, uniqueIdToSelect, forceExpand);
				break;

			case 10:
				smartRefreshDocumentTree(refreshReselectNode, uniqueIdToSelect, forceExpand);
				break;

			case 11:
				refreshSqlReportTree(refreshReselectNode);
				break;

			case 12:
				smartRefreshAssetTree(refreshReselectNode, uniqueIdToSelect, forceExpand);
				break;

			// Unknown codes, 0 included, do nothing.
			default:
				break;
		}
	}

	/**
	 * Chooses how to bring the requirement tree up to date. The branches are tested in order: tab
	 * index not positive, tab still a placeholder, database reload wanted (state 1 or a pending
	 * refresh for code 4), local model ready (state 2), model still loading, or plain reselection.
	 * Every reload branch resets loadStateFB to 0 and replaces requirementTreeChangedTypes, so the next call falls
	 * through to the selection branch unless something sets the state again.
	 */
	private void smartRefreshReqTree(final boolean reselect, final String uniqueId, final boolean traceChange) 
	{
		
		// The tooltip at the requirement index is read before the branches; the placeholder test
		// compares it with the localized requirements term.
		String tabTitle = tabbedPane.getToolTipTextAt(AppSettings.requirementTreeTabIndex);
		
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","------> smartRefreshReqTree  (reselect=" + reselect + " uniqueId=" + uniqueId + " traceChange=" + traceChange + ")");

		// no requirement tab index: load the tree from DB
		// ------------------------------------------------
		if (AppSettings.requirementTreeTabIndex <= 0) {  
			
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","**************** INITIALIZE REQUIREMENT (INTERNAL NEED)************************" );
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","(notLoadedTree) refreshing Requirement tree from DB...");
			// cancelThreads((short) 4) comes before each database reload, but not before a
			// local-model reload, which uses what the background load produced.
			AppSettings.viewSettings.cancelThreads((short) 4);
			// reselect is false on this first load, so the given id is selected, or nothing when
			// the id is null.
			refreshRequirementTreeNode(false,uniqueId, false);				
			AppSettings.loadStateFB = 0;
			AppSettings.requirementTreeChangedTypes = new HashMap();
		}

		else if (tabbedPane.getComponentAt(AppSettings.requirementTreeTabIndex) instanceof Box.Filler &&
				 tabTitle.equals(AppSettings.localization.getTerm("element.Requirements")) &&
		   		 AppSettings.requirementTreeModel == null  ) {
			
			// tab still holds its placeholder and no model is loaded yet: load the tree from DB
			// ---------------------------------------------------------------------------------
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","**************** INITIALIZE REQUIREMENT ************************" );
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","(notLoadedTree) refreshing Requirement tree from DB...");
			AppSettings.viewSettings.cancelThreads((short) 4);
			refreshRequirementTreeNode(false,uniqueId, false);				
			AppSettings.loadStateFB = 0;
			AppSettings.requirementTreeChangedTypes = new HashMap();
					
		}
		
		// refresh from DB
		// ---------------
		else if (AppSettings.loadStateFB == 1 ||
				 AppSettings.viewSettings.hasPrioritaryThread((short) 4)) {
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","**************** REFRESH DB REQUIREMENT ************************" );
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","[tagRefreshReqTree] refreshing Requirement tree from DB...");
			AppSettings.viewSettings.cancelThreads((short) 4);
			refreshRequirementTreeNode(true,uniqueId, false);				
			AppSettings.loadStateFB = 0;
			AppSettings.requirementTreeChangedTypes = new HashMap();
		}		
		
		// cached...
		else if (AppSettings.loadStateFB == 2) {
			
			// refresh from local model
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","**************** REFRESH LOCAL REQUIREMENT ************************" );
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","[tagRefreshReqTree] refreshing Requirement tree from local model...");
			refreshRequirementTreeNode(true,uniqueId, true);
			AppSettings.loadStateFB = 0;
			AppSettings.requirementTreeChangedTypes = new HashMap();
			
		}
		
		else if (AppSettings.loadStateFB == 0 &&
				 this.requirementTree ==null && 
				 AppSettings.requirementTreeModel != null ) {
			
			// tree not created yet but its model is loading: wait a few seconds for the loading thread
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","**************** REFRESH REQUIREMENT (thread not ready yet) ************************" );
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","[tagRefreshReqTree] refreshing REQ tree (thread running but not ready yet)...");
			// Bounded wait: resumeIndex is checked as 1, 2 and so on up to 9 before each sleep,
			// and the test 10 < 10 ends the loop. That is at most 9 sleeps of 500 ms, about 4.5 s,
			// and the loop ends earlier once loadStateFB reaches 2.
			int resumeIndex = 1;
			while (AppSettings.loadStateFB != 2 && resumeIndex++<10){ 
				System.out.print(".");
				CUtils.sleep(500L);
			}
			System.out.println();

			// After the wait, a model that became ready is used. Otherwise the loading threads are
			// cancelled and the tree is built from the database.
			if (AppSettings.loadStateFB == 2) {
				CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","[tagRefreshReqTree] the thread terminated, refreshing REQ tree from local model...");
				refreshRequirementTreeNode(true,uniqueId, true);
				AppSettings.loadStateFB = 0;
				AppSettings.requirementTreeChangedTypes = new HashMap();
			}
			else { 
				CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","[tagRefreshReqTree] the thread did not terminate under timeout limit, refreshing REQ tree from DB...");
				AppSettings.viewSettings.cancelThreads((short) 4);
				refreshRequirementTreeNode(true,uniqueId, false);				
				AppSettings.loadStateFB = 0;
				AppSettings.requirementTreeChangedTypes = new HashMap();
			}
		}
		
		else {
			
			// refresh the selected node only if the cache holds an entry for it
			// ------------------------------------------------------------------
			if (reselect) {
				
				// re-select the current selected node...
				// -------------------------------------
				if (this.requirementTree!=null && this.requirementTree.getSelectedNode() != null) {
					
					try {

						// The selected node is reselected on a thread only when
						// requirementTreeChangedTypes has an entry for its type; the map is then
						// replaced and the tab is brought forward. Any exception is traced and
						// leaves the tree as it was.
						NodeInfo2 nodeInfo = ((NodeInfo2)this.requirementTree.getSelectedNode().getUserObject());
						if (AppSettings.requirementTreeChangedTypes.get(nodeInfo.getType()) != null) {
							CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","**************** RESELECT NODE REQUIREMENT ************************" );
							CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","[tagRefreshReqNode] refreshing node \"" + nodeInfo + "\" in Requirement tree from DB...");
							ThreadSafeTreeUtils.selectTreeNodeOnThread(this.requirementTree.getTreeFactory(),nodeInfo.getUniqueId(), false, traceChange);
							AppSettings.requirementTreeChangedTypes = new HashMap();

							// select the requirement tab
							CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","**************** SELECT REQ TAB INDEX ************************" );
							selectTab(AppSettings.requirementTreeTabIndex);	
						}
						else
							CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","[tagRefreshReqNode] refreshing node \"" + nodeInfo + "\" in Requirement tree not necessary...");
					}
					catch (Exception e) {
						CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","[tagRefreshReqNode] refreshing node impossible...");
					}
				}
				
			}
	
			// simply select uniqueId instead of current
			// ------------------------------------------
			else if (uniqueId != null) {			
				CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","**************** SELECT NODE REQUIREMENT ************************" );
				// Selects the given id in the current tree without rebuilding it.
				ThreadSafeTreeUtils.selectTreeNodeOnThread(this.requirementTree.getTreeFactory(),uniqueId, false, traceChange);
				AppSettings.requirementTreeChangedTypes = new HashMap();

				// select the requirement tab
				CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","**************** SELECT REQ TAB INDEX ************************" );
				selectTab(AppSettings.requirementTreeTabIndex);	
			}		
		}
	}

	/**
	 * Specification counterpart of smartRefreshReqTree. It keys on IMPORT_TAB, loadStateFA,
	 * specificationTreeModel, specificationTreeChangedTypes and refresh code 5, with the same branch order and the same
	 * reset of state and cache after each reload.
	 */
	private void smartRefreshSpecTree(final boolean reselect, final String uniqueId, final boolean traceChange) 
	{
		
		// The specification index is 0 or below when the lifecycle setting or permission 500 is
		// off; the first branch then builds the tree without a tab.
		String tabTitle = tabbedPane.getToolTipTextAt(AppSettings.specificationTreeTabIndex);
		
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","------> smartRefreshSpecTree  (reselect=" + reselect + " uniqueId=" + uniqueId + " traceChange=" + traceChange + ")");

		// no specification tab index: load the tree from DB
		// --------------------------------------------------
		if (AppSettings.specificationTreeTabIndex <= 0) {  
			
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","**************** INITIALIZE SPECIFICATION (INTERNAL NEED)************************" );
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","(notLoadedTree) refreshing Specification tree from DB...");
			// Specification loading threads, code 5, are cancelled before the database build.
			AppSettings.viewSettings.cancelThreads((short) 5);
			refreshSpecificationTree(false,uniqueId, false);				
			AppSettings.loadStateFA = 0;
			AppSettings.specificationTreeChangedTypes = new HashMap();
		}

		else if (tabbedPane.getComponentAt(AppSettings.specificationTreeTabIndex) instanceof Box.Filler &&
				 tabTitle.equals(AppSettings.localization.getTerm("element.Specifications")) &&
		   		 AppSettings.specificationTreeModel == null  ) {
			
			// tab still holds its placeholder and no model is loaded yet: load the tree from DB
			// ---------------------------------------------------------------------------------
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","**************** INITIALIZE SPECIFICATION ************************" );
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","(notLoadedTree) refreshing Spec tree from DB...");
			AppSettings.viewSettings.cancelThreads((short) 5);
			refreshSpecificationTree(false,uniqueId, false);				
			AppSettings.loadStateFA = 0;
			AppSettings.specificationTreeChangedTypes = new HashMap();
					
		}
		
		// refresh from DB
		// ---------------
		else if (AppSettings.loadStateFA == 1 ||
				 AppSettings.viewSettings.hasPrioritaryThread((short) 5)) {
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","**************** REFRESH DB SPECIFICATION ************************" );
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","[tagRefreshSpecTree] refreshing Specification tree from DB...");
			AppSettings.viewSettings.cancelThreads((short) 5);
			refreshSpecificationTree(true,uniqueId, false);				
			AppSettings.loadStateFA = 0;
			AppSettings.specificationTreeChangedTypes = new HashMap();
		}		
		
		// cached...
		else if (AppSettings.loadStateFA == 2) {
			
			// refresh from local model
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","**************** REFRESH LOCAL SPECIFICATION ************************" );
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","[tagRefreshSpecTree] refreshing Specification tree from local model...");
			refreshSpecificationTree(true,uniqueId, true);
			AppSettings.loadStateFA = 0;
			AppSettings.specificationTreeChangedTypes = new HashMap();
			
		}

		else if (AppSettings.loadStateFA == 0 &&
				 this.specificationTree ==null && 
				 AppSettings.specificationTreeModel != null ) {
			
			// tree not created yet but its model is loading: wait a few seconds for the loading thread
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","**************** REFRESH SPECIFICATION (thread not ready yet) ************************" );
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","[tagRefreshSpecTree] refreshing SPEC tree (thread running but not ready yet)...");
			// The same wait of at most nine half-second sleeps as for requirements, this time
			// watching loadStateFA.
			int resumeIndex = 1;
			while (AppSettings.loadStateFA != 2 && resumeIndex++<10){ 
				System.out.print(".");
				CUtils.sleep(500L);
			}
			System.out.println();

			if (AppSettings.loadStateFA == 2) {
				CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","[tagRefreshSpecTree] the thread terminated, refreshing SPEC tree from local model...");
					refreshSpecificationTree(true,uniqueId, true);
					AppSettings.loadStateFA = 0;
					AppSettings.specificationTreeChangedTypes = new HashMap();
			}
			else { 
				CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","[tagRefreshSpecTree] the thread did not terminate under timeout limit, refreshing SPEC tree from DB...");
				AppSettings.viewSettings.cancelThreads((short) 5);
				refreshSpecificationTree(true,uniqueId, false);				
				AppSettings.loadStateFA = 0;
				AppSettings.specificationTreeChangedTypes = new HashMap();
			}
		}
		
		else {
			
		  // refresh the selected node only if the cache holds an entry for it
		  // ------------------------------------------------------------------
		  if (reselect) {
				
				// re-select the current selected node...
				// -------------------------------------
				if (this.specificationTree!=null && this.specificationTree.getSelectedNode() != null) {
					
					try {
						
						// An exception while reading the selection is traced as impossible, and
						// nothing else changes.
						NodeInfo2 nodeInfo = ((NodeInfo2)this.specificationTree.getSelectedNode().getUserObject());
						if (AppSettings.specificationTreeChangedTypes.get(nodeInfo.getType()) != null) {
							CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","**************** RESELECT NODE SPEC ************************" );
							CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","[tagRefreshSpecNode] refreshing node \"" + nodeInfo + "\" in Spec tree from DB...");
							ThreadSafeTreeUtils.selectTreeNodeOnThread(this.specificationTree.getTreeFactory(),nodeInfo.getUniqueId(), false, traceChange);
							AppSettings.specificationTreeChangedTypes = new HashMap();
	
							// select the specification tab
							CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","**************** SELECT SPEC TAB INDEX ************************" );
							selectTab(AppSettings.specificationTreeTabIndex);	
						}
						else
							CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","[tagRefreshSpecNode] refreshing node \"" + nodeInfo + "\" in Spec tree not necessary...");
					}
					catch (Exception e) {
						CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","[tagRefreshSpecNode] refreshing node impossible...");
					}
				}
				
			}
			
	
			// simply select uniqueId instead of current
			// ------------------------------------------
			else if (uniqueId != null) {			
				CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","**************** SELECT NODE SPEC ************************" );
				// Selects the given id in the existing specification tree, then clears the
				// changed-type map and shows the tab.
				ThreadSafeTreeUtils.selectTreeNodeOnThread(this.specificationTree.getTreeFactory(),uniqueId, false, traceChange);
				AppSettings.specificationTreeChangedTypes = new HashMap();
	
				// select the specification tab
				CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","**************** SELECT SPEC TAB INDEX ************************" );
				selectTab(AppSettings.specificationTreeTabIndex);	
			}
		}
	}

	/**
	 * SUT version of the smart refresh, driven by loadStateEW, sutTreeModel, sutTreeChangedTypes
	 * and code 2. It has no branch for a non-positive tab index.
	 */
	private void smartRefreshSutTree(boolean refreshReselectNode, String uniqueIdToSelect, boolean forceExpand) {

		String currentLabel = null;

		// AppSettings.sutTreeTabIndex is used as the index of the tab checked for the SUT label.
		currentLabel = this.tabbedPane.getToolTipTextAt(AppSettings.sutTreeTabIndex);
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "------> smartRefreshSutTree (reselect=" + refreshReselectNode + " uniqueId=" + uniqueIdToSelect + " traceChange=" + forceExpand + ")");

		// First load happens only when the tab still holds its placeholder, carries the SUT label
		// and sutTreeModel is null. The first argument of loadSutTree is false only on this path.
		if (this.tabbedPane.getComponentAt(AppSettings.sutTreeTabIndex) instanceof Box.Filler && currentLabel.equals(AppSettings.localization.getTerm("element.Suts")) && AppSettings.sutTreeModel == null) {
				// the SUT tab was never loaded: build the tree from the DB
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** INITIALIZE SUT ************************");
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "(notLoadedTree) refreshing SUT tree from DB...");

				// cancelThreads((short) 2) stops SUT loading threads before the first database
				// build.
				AppSettings.viewSettings.cancelThreads((short) 2);
				refreshSutTree(false, uniqueIdToSelect, false);

				// Each load path ends by setting loadStateEW to 0 and clearing sutTreeChangedTypes. A
				// later call then takes the reselect or select branch unless the state is raised
				// again.
				AppSettings.loadStateEW = 0;
				AppSettings.sutTreeChangedTypes = new HashMap();
		}
		else if (AppSettings.loadStateEW == 1 || AppSettings.viewSettings.hasPrioritaryThread((short) 2)) {
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** REFRESH DB SUT ************************");

			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshSutTree] refreshing SUT tree from DB...");

			AppSettings.viewSettings.cancelThreads((short) 2);
			refreshSutTree(true, uniqueIdToSelect, false);

			AppSettings.loadStateEW = 0;
			AppSettings.sutTreeChangedTypes = new HashMap();
		}
		else if (AppSettings.loadStateEW == 2) {
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** REFRESH LOCAL SUT ************************");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshSutTree] refreshing SUT tree from local model...");

			refreshSutTree(true, uniqueIdToSelect, true);    // from the local model, not the DB

			AppSettings.loadStateEW = 0;
			AppSettings.sutTreeChangedTypes = new HashMap();
		}
		else if (AppSettings.loadStateEW == 0 && sutTree == null && AppSettings.sutTreeModel != null) {    // the model is loading but the SUT tree is not built yet

			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** REFRESH SUT (thread not ready yet) ************************");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshSutTree] refreshing SUT tree (thread running but not ready yet)...");

			// wait a few seconds for the local model, else load from the DB
			int msec = 500;
			int maxSeconds = 5;
			// maxTimes = (1000 / 500) * 5 = 10, and i counts from 1 with a post-increment test, so
			// the loop sleeps at most 9 times, 4.5 s rather than the full 5 s.
			int maxTimes = (1000 / msec) * maxSeconds, i = 1;
			while (AppSettings.loadStateEW != 2 && i++ < maxTimes) {
				System.out.print(".");
				CUtils.sleep(msec);
			}
			System.out.println();

			if (AppSettings.loadStateEW == 2) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshSutTree] the thread terminated, refreshing SUT tree from local model...");

				refreshSutTree(true, uniqueIdToSelect, true);

				AppSettings.loadStateEW = 0;
				AppSettings.sutTreeChangedTypes = new HashMap();
			}
			else {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshSutTree] the thread did not terminate under timeout limit, refreshing SUT tree from DB...");
				AppSettings.viewSettings.cancelThreads((short) 2);

				refreshSutTree(true, uniqueIdToSelect, false);

				AppSettings.loadStateEW = 0;
				AppSettings.sutTreeChangedTypes = new HashMap();
			}
		}
		else if (refreshReselectNode) {
			// Reselection happens only when sutTreeChangedTypes lists the type of the selected
			// node.
			if (sutTree != null && sutTree.getSelectedNode() != null) {
				try {
					NodeInfo2 selectedNode = (NodeInfo2) sutTree.getSelectedNode().getUserObject();
					// A node is refreshed only when its type has an entry in sutTreeChangedTypes;
					// otherwise the tree is left as is.
					if (AppSettings.sutTreeChangedTypes.get(selectedNode.getType()) != null) {
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** RESELECT NODE SUT ************************");
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshSutNode] refreshing node \"" + selectedNode + "\" in Sut tree from DB...");

						ThreadSafeTreeUtils.selectTreeNodeOnThread(sutTree.getTreeFactory(), selectedNode.getUniqueId(), false, forceExpand);

						AppSettings.sutTreeChangedTypes = new HashMap();

						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** SELECT SUT TAB INDEX ************************");
						selectTab(AppSettings.sutTreeTabIndex);
					}
					else {
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshSutNode] refreshing node \"" + selectedNode + "\" in Sut tree not necessary...");
					}

				}
				catch (Exception e) {
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshSutNode] refreshing node impossible...");
				}
			}
		}
		else if (uniqueIdToSelect != null) {
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** SELECT NODE SUT ************************");
			// The id is selected in the existing tree; no rebuild happens on this path.
			ThreadSafeTreeUtils.selectTreeNodeOnThread(sutTree.getTreeFactory(), uniqueIdToSelect, false, forceExpand);

			AppSettings.sutTreeChangedTypes = new HashMap();

			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** SELECT SUT TAB INDEX ************************");
			selectTab(AppSettings.sutTreeTabIndex);
		}
	}

	/**
	 * Test counterpart of the other smart refresh methods. It keys on SYNC_TAB, loadStateFC,
	 * testTreeModel, testTreeChangedTypes and refresh code 7. Unlike them, it has no leading branch for a
	 * non-positive tab index.
	 */
	public void  smartRefreshTestTree(final boolean reselect, final String uniqueId, final boolean traceChange) 
	{
		
		String tabTitle = tabbedPane.getToolTipTextAt(AppSettings.testTreeTabIndex);
		
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","------> smartRefreshTestTree  (reselect=" + reselect + " uniqueId=" + uniqueId + " traceChange=" + traceChange + ")");

		// tab still holds its placeholder and no model is loaded yet: load the tree from DB
		// ---------------------------------------------------------------------------------
		if (tabbedPane.getComponentAt(AppSettings.testTreeTabIndex) instanceof Box.Filler &&
			tabTitle.equals(AppSettings.localization.getTerm("element.Tests")) &&
			AppSettings.testTreeModel == null  ) {
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","**************** INITIALIZE TEST ************************" );
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","(notLoadedTree) refreshing Test tree from DB...");
			// Test loading threads, code 7, are cancelled before the first database build, which
			// does not reselect.
			AppSettings.viewSettings.cancelThreads((short) 7);
			refreshTestTree(false,uniqueId, false);				
			AppSettings.loadStateFC = 0;
			AppSettings.testTreeChangedTypes = new HashMap();
		}

		// refresh from DB
		// ---------------
		else if (AppSettings.loadStateFC == 1 ||
				 AppSettings.viewSettings.hasPrioritaryThread((short) 7)) {
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","**************** REFRESH DB TEST ************************" );
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","[tagRefreshTestTree] refreshing Test tree from DB...");
			// Database rebuild with reselection, after the test threads are cancelled.
			AppSettings.viewSettings.cancelThreads((short) 7);
			refreshTestTree(true,uniqueId, false);				
			AppSettings.loadStateFC = 0;
			AppSettings.testTreeChangedTypes = new HashMap();
		}		
		
		// cached...
		// ---------
		else if (AppSettings.loadStateFC == 2) {
			
			// refresh from local model
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","**************** REFRESH LOCAL TEST ************************" );
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","[tagRefreshTestTree] refreshing Test tree from local model...");
				// A local-model rebuild that keeps the selection.
				refreshTestTree(true,uniqueId, true);
				AppSettings.loadStateFC = 0;
				AppSettings.testTreeChangedTypes = new HashMap();
		}
		
		else if (AppSettings.loadStateFC == 0 &&
				 this.testTree ==null && 
				 AppSettings.testTreeModel != null ) {
			
			// tree not created yet but its model is loading: wait a few seconds for the loading thread
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","**************** REFRESH TEST (thread not ready yet) ************************" );
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","[tagRefreshTestTree] refreshing TEST tree (thread running but not ready yet)...");
			// The same count as the other waits: at most nine sleeps of 500 ms on loadStateFC.
			int resumeIndex = 1;
			while (AppSettings.loadStateFC != 2 && resumeIndex++<10) { 
				System.out.print(".");
				CUtils.sleep(500L);
			}
			System.out.println();

			if (AppSettings.loadStateFC == 2) {
					CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","[tagRefreshTestTree] the thread terminated, refreshing TEST tree from local model...");
					refreshTestTree(true,uniqueId, true);
					AppSettings.loadStateFC = 0;
					AppSettings.testTreeChangedTypes = new HashMap();
			}
			else { 
				CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","[tagRefreshTestTree] the thread did not terminate under timeout limit, refreshing TEST tree from DB...");
				AppSettings.viewSettings.cancelThreads((short) 7);
				refreshTestTree(true,uniqueId, false);				
				AppSettings.loadStateFC = 0;
				AppSettings.testTreeChangedTypes = new HashMap();
			}
		}
		
		else {
		
			// refresh the selected node only if the cache holds an entry for it
			// ------------------------------------------------------------------
			if (reselect) {
				
				// re-select the current selected node...
				// -------------------------------------
				if (this.testTree !=null && this.testTree.getSelectedNode() != null) {
					
					try {
						// The selected test node is reselected only when testTreeChangedTypes
						// holds its type.
						NodeInfo2 nodeInfo = ((NodeInfo2)this.testTree.getSelectedNode().getUserObject());
						if (AppSettings.testTreeChangedTypes.get(nodeInfo.getType()) != null) {
							CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","**************** RESELECT NODE TEST ************************" );
							CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","[tagRefreshTestNode] refreshing node \"" + nodeInfo + "\" in Test tree from DB...");
							ThreadSafeTreeUtils.selectTreeNodeOnThread(this.testTree.getTreeFactory(),nodeInfo.getUniqueId(), false, traceChange);
							AppSettings.testTreeChangedTypes = new HashMap();
	
							// select the test tab
							CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","**************** SELECT TEST TAB INDEX ************************" );
							selectTab(AppSettings.testTreeTabIndex);						
						}
						else
							CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","[tagRefreshTestNode] refreshing node \"" + nodeInfo + "\" in Test tree not necessary...");
					}
					catch (Exception e) {
						CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","[tagRefreshTestNode] refreshing node impossible...");
					}
				}	
		
			}
	
			// simply select uniqueId instead of current
			// ------------------------------------------
			else if (uniqueId != null) {			
				CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","**************** SELECT NODE TEST ************************" );
	
				// Selects the given id in the existing test tree and then shows the tests tab.
				ThreadSafeTreeUtils.selectTreeNodeOnThread(this.testTree.getTreeFactory(),uniqueId, false, traceChange);
				AppSettings.testTreeChangedTypes = new HashMap();
	
				// select the test tab
				CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel         ]  ","**************** SELECT TEST TAB INDEX ************************" );
				selectTab(AppSettings.testTreeTabIndex);
			}
		}
	}

	// Load states: 0 = nothing pending, 1 = reload from DB needed, 2 = model loaded by the background thread
	private void smartRefreshCampaignTree(boolean ondemand, String filter, boolean forceChange) {
		// The outer test is the negation of the first-load test. It holds when the tab no longer
		// has a placeholder, when the tooltip differs from the campaigns term, or when a campaign
		// model exists; only when none of these holds does the final else build the tree from the
		// database. Here ondemand acts as reselect, filter is the id to select, and forceChange is
		// passed on to selectTreeNodeOnThread.
		String disabledTip = tabbedPane.getToolTipTextAt(AppSettings.campaignTreeTabIndex);
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "------> smartRefreshCampaignTree"+"  (reselect="+ondemand+" uniqueId="+filter+" traceChange="+forceChange+")");
		if (!(tabbedPane.getComponentAt(AppSettings.campaignTreeTabIndex) instanceof Box.Filler) || !disabledTip.equals(AppSettings.localization.getTerm("element.Campaigns")) || AppSettings.campaignTreeModel != null) {
			// A database reload wins over a ready local model, as in the other trees.
			if (AppSettings.loadStateFD == 1 || (AppSettings.viewSettings.hasPrioritaryThread((short) 8))) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** REFRESH DB CAMPAIGN ************************");
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshCampaignTree] refreshing Campaign tree from DB...");
				AppSettings.viewSettings.cancelThreads((short) 8);
				refreshCampaignTree(true, filter, false);
				AppSettings.loadStateFD = 0;
				AppSettings.campaignTreeChangedTypes = new HashMap();
			} else if (AppSettings.loadStateFD == 2) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** REFRESH LOCAL CAMPAIGN ************************");
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshCampaignTree] refreshing Campaign tree from local model...");
				refreshCampaignTree(true, filter, true);
				AppSettings.loadStateFD = 0;
				AppSettings.campaignTreeChangedTypes = new HashMap();
			} else if (AppSettings.loadStateFD == 0 && campaignTree == null && AppSettings.campaignTreeModel != null) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** REFRESH CAMPAIGN (thread not ready yet) ************************");
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshCampaignTree] refreshing CAMPAIGN tree (thread running but not ready yet)...");
				// wtAttempt counts like the other waits: at most 9 sleeps.
				int wtAttempt = 1;
				while (AppSettings.loadStateFD != 2 && wtAttempt++ < 10) {  // if thread did not complete in about 5s refresh from DB
					System.out.print(".");
					CUtils.sleep(500L);
				}
				System.out.println();
				if (AppSettings.loadStateFD == 2) {
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshCampaignTree] the thread terminated, refreshing CAMPAIGN tree from local model...");
					refreshCampaignTree(true, filter, true);
					AppSettings.loadStateFD = 0;
					AppSettings.campaignTreeChangedTypes = new HashMap();
				} else {
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshCampaignTree] the thread did not terminate under timeout limit, refreshing CAMPAIGN tree from DB...");
					AppSettings.viewSettings.cancelThreads((short) 8);
					refreshCampaignTree(true, filter, false);
					AppSettings.loadStateFD = 0;
					AppSettings.campaignTreeChangedTypes = new HashMap();
				}
			} else if (ondemand) {
				if (campaignTree != null && campaignTree.getSelectedNode() != null) {
					try {
						NodeInfo2 node = (NodeInfo2) campaignTree.getSelectedNode().getUserObject();
						// Reselection on a thread happens only when campaignTreeChangedTypes lists
						// the type of the selected node.
						if (AppSettings.campaignTreeChangedTypes.get(node.getType()) != null) {
							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** RESELECT NODE CAMPAIGN ************************");
							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshCampaignNode] refreshing node \"" + node + "\" in Campaign tree from DB...");
							ThreadSafeTreeUtils.selectTreeNodeOnThread(campaignTree.getTreeFactory(), node.getUniqueId(), false, forceChange);
							AppSettings.campaignTreeChangedTypes = new HashMap();
							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** SELECT CAMPAIGN TAB INDEX ************************");
							selectTab(AppSettings.campaignTreeTabIndex);
						} else {
							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshCampaignNode] refreshing node \"" + node + "\" in Campaign tree not necessary...");
						}
					} catch (Exception e) {
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshCampaignNode] refreshing node impossible...");
					}
				}
			} else if (filter != null) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** SELECT NODE CAMPAIGN ************************");
				// Selects the given id in the existing campaign tree without rebuilding it.
				ThreadSafeTreeUtils.selectTreeNodeOnThread(campaignTree.getTreeFactory(), filter, false, forceChange);
				AppSettings.campaignTreeChangedTypes = new HashMap();
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** SELECT CAMPAIGN TAB INDEX ************************");
				selectTab(AppSettings.campaignTreeTabIndex);
			}
		} else {
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** INITIALIZE CAMPAIGN ************************");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "(notLoadedTree) refreshing Campaign tree from DB...");
			// First load: campaign loading threads, code 8, are cancelled and the tree is built
			// from the database without reselection.
			AppSettings.viewSettings.cancelThreads((short) 8);
			refreshCampaignTree(false, filter, false);
			AppSettings.loadStateFD = 0;
			AppSettings.campaignTreeChangedTypes = new HashMap();
		}
	}

	/**
	 * Defect counterpart of smartRefreshCampaignTree. It uses tab index defectTreeTabIndex, state
	 * loadStateFE, report type 9 and defectTreeChangedTypes, with the same order of checks.
	 */
	private void smartRefreshDefectTree(boolean ondemand, String filter, boolean forceChange) {
		// The outer test is the same as in the campaign tree: anything other than a placeholder
		// tab with the defects tooltip and no defect model goes to the refresh branches.
		String disabledTip = tabbedPane.getToolTipTextAt(AppSettings.defectTreeTabIndex);
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "------> smartRefreshDefectTree"+"  (reselect="+ondemand+" uniqueId="+filter+" traceChange="+forceChange+")");
		if (!(tabbedPane.getComponentAt(AppSettings.defectTreeTabIndex) instanceof Box.Filler) || !disabledTip.equals(AppSettings.localization.getTerm("element.Defects")) || AppSettings.defectTreeModel != null) {
			if (AppSettings.loadStateFE == 1 || (AppSettings.viewSettings.hasPrioritaryThread((short) 9))) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** REFRESH DB DEFECT ************************");
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshDefectTree] refreshing Defect tree from DB...");
				// Defect threads, code 9, are cancelled before the database rebuild.
				AppSettings.viewSettings.cancelThreads((short) 9);
				refreshDefectTree(true, filter, false);
				AppSettings.loadStateFE = 0;
				AppSettings.defectTreeChangedTypes = new HashMap();
			} else if (AppSettings.loadStateFE == 2) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** REFRESH LOCAL DEFECT ************************");
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshDefectTree] refreshing Defect tree from local model...");
				refreshDefectTree(true, filter, true);
				AppSettings.loadStateFE = 0;
				AppSettings.defectTreeChangedTypes = new HashMap();
			} else if (AppSettings.loadStateFE == 0 && defectTree == null && AppSettings.defectTreeModel != null) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** REFRESH DEFECT (thread not ready yet) ************************");
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshDefectTree] refreshing DEFECT tree (thread running but not ready yet)...");
				int wtAttempt = 1;
				while (AppSettings.loadStateFE != 2 && wtAttempt++ < 10) {  // if thread did not complete in about 5s refresh from DB
					System.out.print(".");
					CUtils.sleep(500L);
				}
				System.out.println();
				if (AppSettings.loadStateFE == 2) {
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshDefectTree] the thread terminated, refreshing DEFECT tree from local model...");
					refreshDefectTree(true, filter, true);
					AppSettings.loadStateFE = 0;
					AppSettings.defectTreeChangedTypes = new HashMap();
				} else {
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshDefectTree] the thread did not terminate under timeout limit, refreshing DEFECT tree from DB...");
					AppSettings.viewSettings.cancelThreads((short) 9);
					refreshDefectTree(true, filter, false);
					AppSettings.loadStateFE = 0;
					AppSettings.defectTreeChangedTypes = new HashMap();
				}
			} else if (ondemand) {
				if (defectTree != null && defectTree.getSelectedNode() != null) {
					try {
						NodeInfo2 node = (NodeInfo2) defectTree.getSelectedNode().getUserObject();
						// The defect node is reselected only when its type is present in
						// defectTreeChangedTypes.
						if (AppSettings.defectTreeChangedTypes.get(node.getType()) != null) {
							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** RESELECT NODE DEFECT ************************");
							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshDefectNode] refreshing node \"" + node + "\" in Defect tree from DB...");
							ThreadSafeTreeUtils.selectTreeNodeOnThread(defectTree.getTreeFactory(), node.getUniqueId(), false, forceChange);
							AppSettings.defectTreeChangedTypes = new HashMap();
							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** SELECT DEFECT TAB INDEX ************************");
							selectTab(AppSettings.defectTreeTabIndex);
						} else {
							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshDefectNode] refreshing node \"" + node + "\" in Defect tree not necessary...");
						}
					} catch (Exception e) {
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshDefectNode] refreshing node impossible...");
					}
				}
			} else if (filter != null) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** SELECT NODE DEFECT ************************");
				ThreadSafeTreeUtils.selectTreeNodeOnThread(defectTree.getTreeFactory(), filter, false, forceChange);
				AppSettings.defectTreeChangedTypes = new HashMap();
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** SELECT DEFECT TAB INDEX ************************");
				selectTab(AppSettings.defectTreeTabIndex);
			}
		} else {
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** INITIALIZE DEFECT ************************");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "(notLoadedTree) refreshing Defect tree from DB...");
			AppSettings.viewSettings.cancelThreads((short) 9);
			// First defect load, after the code 9 threads are cancelled, with no reselection.
			refreshDefectTree(false, filter, false);
			AppSettings.loadStateFE = 0;
			AppSettings.defectTreeChangedTypes = new HashMap();
		}
	}

 /**
  * Project counterpart of smartRefreshCampaignTree. It uses tab index projectTreeTabIndex, state
  * loadStateProject, report type 6 and projectTreeChangedTypes, with the same order of checks.
  */
 private void smartRefreshProjectTree(boolean ondemand, String filter, boolean forceChange) {
		// Projects follow the same pattern, with loadStateProject and code 6.
		String disabledTip = tabbedPane.getToolTipTextAt(AppSettings.projectTreeTabIndex);
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "------> smartRefreshProjectTree"+"  (reselect="+ondemand+" uniqueId="+filter+" traceChange="+forceChange+")");
		if (!(tabbedPane.getComponentAt(AppSettings.projectTreeTabIndex) instanceof Box.Filler) || !disabledTip.equals(AppSettings.localization.getTerm("element.Projects")) || AppSettings.projectTreeModel != null) {
			// A database reload comes first when state 1 is set or a priority thread for code 6
			// exists.
			if (AppSettings.loadStateProject == 1 || (AppSettings.viewSettings.hasPrioritaryThread((short) 6))) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** REFRESH DB PROJECT ************************");
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshProjectTree] refreshing Project tree from DB...");
				AppSettings.viewSettings.cancelThreads((short) 6);
				refreshProjectTree(true, filter, false);
				AppSettings.loadStateProject = 0;
				AppSettings.projectTreeChangedTypes = new HashMap();
			} else if (AppSettings.loadStateProject == 2) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** REFRESH LOCAL PROJECT ************************");
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshProjectTree] refreshing Project tree from local model...");
				refreshProjectTree(true, filter, true);
				AppSettings.loadStateProject = 0;
				AppSettings.projectTreeChangedTypes = new HashMap();
			} else if (AppSettings.loadStateProject == 0 && projectTree == null && AppSettings.projectTreeModel != null) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** REFRESH PROJECT (thread not ready yet) ************************");
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshProjectTree] refreshing Project tree (thread running but not ready yet)...");
				int wtAttempt = 1;
				// Same bounded wait as the campaign tree: at most 9 sleeps of 500 ms, about 4.5 s,
				// ending early only when loadStateProject reaches 2.
				while (AppSettings.loadStateProject != 2 && wtAttempt++ < 10) {  // if thread did not complete in about 5s refresh from DB
					System.out.print(".");
					CUtils.sleep(500L);
				}
				System.out.println();
				if (AppSettings.loadStateProject == 2) {
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshProjectTree] the thread terminated, refreshing PROJECT tree from local model...");
					refreshProjectTree(true, filter, true);
					AppSettings.loadStateProject = 0;
					AppSettings.projectTreeChangedTypes = new HashMap();
				} else {
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshProjectTree] the thread did not terminate under timeout limit, refreshing PROJECT tree from DB...");
					AppSettings.viewSettings.cancelThreads((short) 6);
					refreshProjectTree(true, filter, false);
					AppSettings.loadStateProject = 0;
					AppSettings.projectTreeChangedTypes = new HashMap();
				}
			} else if (ondemand) {
				if (projectTree != null && projectTree.getSelectedNode() != null) {
					try {
						NodeInfo2 node = (NodeInfo2) projectTree.getSelectedNode().getUserObject();
						// The project node is reselected only when its type is present in
						// projectTreeChangedTypes.
						if (AppSettings.projectTreeChangedTypes.get(node.getType()) != null) {
							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** RESELECT NODE PROJECT ************************");
							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshProjectNode] refreshing node \"" + node + "\" in Project tree from DB...");
							ThreadSafeTreeUtils.selectTreeNodeOnThread(projectTree.getTreeFactory(), node.getUniqueId(), false, forceChange);
							AppSettings.projectTreeChangedTypes = new HashMap();
							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** SELECT PROJECT TAB INDEX ************************");
							selectTab(AppSettings.projectTreeTabIndex);
						} else {
							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshProjectNode] refreshing node \"" + node + "\" in Project tree not necessary...");
						}
					} catch (Exception e) {
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "[tagRefreshProjectNode] refreshing node impossible...");
					}
				}
			} else if (filter != null) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** SELECT NODE PROJECT ************************");
				ThreadSafeTreeUtils.selectTreeNodeOnThread(projectTree.getTreeFactory(), filter, false, forceChange);
				AppSettings.projectTreeChangedTypes = new HashMap();
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** SELECT PROJECT TAB INDEX ************************");
				selectTab(AppSettings.projectTreeTabIndex);
			}
		} else {
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "**************** INITIALIZE PROJECT ************************");
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "(notLoadedTree) refreshing Project tree from DB...");
			AppSettings.viewSettings.cancelThreads((short) 6);
			// First project load from the database, without reselection.
			refreshProjectTree(false, filter, false);
			AppSettings.loadStateProject = 0;
			AppSettings.projectTreeChangedTypes = new HashMap();
		}
	}

	/**
	 * Refreshes the user tree, from the database or from the local model,
	 * or reselects a node in it
	 */
	private void smartRefreshUserTree(boolean forceRefresh,
			String useNodeUniqueIdAfterLoad, boolean refreshNodes) {
		// The tooltip at the user tab index is what the first-load test compares with the
		// localized users term.
		String tabName = tabbedPane.getToolTipTextAt(AppContext.userTreeTabIndex);
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ",
				"------> smartRefreshUserTree  (reselect="
				+ forceRefresh + " uniqueId="
				+ useNodeUniqueIdAfterLoad + " traceChange=" + refreshNodes
				+ ")");
		// The tree counts as never built only when its tab still holds a Box.Filler placeholder,
		// the tab tooltip equals the localized "element.Users" term, and AppContext.userTreeModel
		// is null. Every other state falls through to the refresh branches below.
		if (tabbedPane.getComponentAt(AppContext.userTreeTabIndex) instanceof Box.Filler
				&& tabName.equals(AppContext.localization.getTerm("element.Users"))
				&& AppContext.userTreeModel == null) {
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  "
					, "**************** INITIALIZE USER ************************");
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  "
					, "(notLoadedTree) refreshing User tree from DB...");
			AppSettings.viewSettings.cancelThreads((short) 1);
			// The first load does not reselect; it only selects the given id, if there is one.
			refreshUserTreeNode(false, useNodeUniqueIdAfterLoad, false);
			// Each path that reloads the tree resets loadStateEV to 0 and replaces userTreeChangedTypes with
			// an empty map, so the next call starts from a clean state.
			AppContext.loadStateEV = 0;
			AppContext.userTreeChangedTypes = new HashMap();
		} else {
			// A state of 1, or the tree manager asking for a database refresh, takes priority
			// over a state of 2. A pending database reload therefore wins over a local-model
			// reload.
			if (AppContext.loadStateEV == 1
					|| AppSettings.viewSettings.hasPrioritaryThread((short) 1)) {
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ",
						"**************** REFRESH DB USER ************************");
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ",
						"[tagRefreshUserTree] refreshing User tree from DB...");
				AppSettings.viewSettings.cancelThreads((short) 1);
				refreshUserTreeNode(true, useNodeUniqueIdAfterLoad, false);
				AppContext.loadStateEV = 0;
				AppContext.userTreeChangedTypes = new HashMap();
			} else if (AppContext.loadStateEV == 2) {
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ",
						"**************** REFRESH LOCAL USER ************************");
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ",
						"[tagRefreshUserTree] refreshing User tree from local model...");
				refreshUserTreeNode(true, useNodeUniqueIdAfterLoad, true);
				AppContext.loadStateEV = 0;
				AppContext.userTreeChangedTypes = new HashMap();
			} else {
				if (AppContext.loadStateEV == 0
						&& userTree == null
						&& AppContext.userTreeModel != null) {
					// Not enough to get the model, lets see if we used an
					// opened thread
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ",
							"**************** REFRESH USER (thread not ready yet) ************************");
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ",
							"[tagRefreshUserTree] refreshing USER tree (thread running but not ready yet)...");
					// nLoop counts like the other waits: at most 9 sleeps of 500 ms before falling
					// back to the database.
					int nLoop = 1;
					while (AppContext.loadStateEV != 2
							&& nLoop++ < 10) {
						System.out.print(".");
						// poll until the loading thread has completed
						CUtils.sleep(500);
					}
					System.out.println();
					if (AppContext.loadStateEV == 2) {
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
								"[panel         ]  ",
								"[tagRefreshUserTree] the thread terminated, refreshing USER tree from local model...");
						refreshUserTreeNode(true,
								useNodeUniqueIdAfterLoad, true);
						AppContext.loadStateEV = 0;
						AppContext.userTreeChangedTypes = new HashMap();
					} else {
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
								"[panel         ]  ",
								"[tagRefreshUserTree] the thread did not terminate under timeout limit, refreshing USER tree from DB...");
						AppContext.viewSettings
								.cancelThreads((short) 1);
						refreshUserTreeNode(true, useNodeUniqueIdAfterLoad,
								false);
						AppContext.loadStateEV = 0;
						AppContext.userTreeChangedTypes = new HashMap();
					}
				} else if (forceRefresh == true) {
					if (userTree != null
							&& userTree.getSelectedNode() != null){
						try {
                            // The selected node's NodeInfo2 type is the key looked up in
                            // userTreeChangedTypes.
                            NodeInfo2 currentNode = (NodeInfo2) userTree
                                                    .getSelectedNode().getUserObject();
							// The node is reselected only when userTreeChangedTypes has an entry for the
							// node's type. Otherwise the refresh is only traced as unnecessary.
							if (AppContext.userTreeChangedTypes.get(currentNode.getType()) != null) {
								CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
										"[panel         ]  ",
										"**************** RESELECT NODE USER ************************");
								CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
										"[panel         ]  ",
										"[tagRefreshUserNode] refreshing node \""
												+ currentNode
												+ "\" in User tree from DB...");
							    ThreadSafeTreeUtils.selectTreeNodeOnThread(userTree.getTreeFactory(),
					                                      currentNode.getUniqueId(),false, refreshNodes);
							    
								AppContext.userTreeChangedTypes = new HashMap();
								CTraceUtils.trace((short) 3, AppSettings.traceLevel,
										true, "[panel         ]  ",
										"**************** SELECT USER TAB INDEX ************************");
								// After a reselect, the tab at index AppContext.userTreeTabIndex is
								// brought to the front.
								selectTab(AppSettings.userTreeTabIndex);
							} else {
				                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
				            				"[panel         ]  ", "[tagRefreshUserNode] refreshing node \""+currentNode+"\" in User tree not necessary...");
							}
						} catch (Exception e){
	                        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
	            				"[panel         ]  ", "[tagRefreshUserNode] refreshing node impossible...");
						}
					}
				} else if (useNodeUniqueIdAfterLoad != null) {
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ",
							"**************** SELECT NODE USER ************************");
					
			         // Selects the given id in the existing user tree; no rebuild is done.
			         ThreadSafeTreeUtils.selectTreeNodeOnThread(userTree.getTreeFactory(),
			                            useNodeUniqueIdAfterLoad,false, refreshNodes);
					
					AppContext.userTreeChangedTypes = new HashMap();
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ",
							"**************** SELECT USER TAB INDEX ************************");
					selectTab(AppSettings.userTreeTabIndex);
				}
			}
		}
	}

	/**
	 * Refreshes the asset tree, from the database or from the local model,
	 * or reselects a node in it
	 */
	private void smartRefreshAssetTree(boolean forceRefresh,
			String useNodeUniqueIdAfterLoad, boolean refreshNodes) {
		// Asset version of the user refresh, using loadStateFH, assetTreeModel and code 12.
		String tabName = tabbedPane.getToolTipTextAt(AppContext.assetTreeTabIndex);
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ",
				"------> smartRefreshAssetTree  (reselect="
				+ forceRefresh + " uniqueId="
				+ useNodeUniqueIdAfterLoad + " traceChange=" + refreshNodes
				+ ")");
		// This mirrors the user-tree check, using tab index AppContext.assetTreeTabIndex, the
		// localized "element.Assets" term and AppContext.assetTreeModel.
		if (tabbedPane.getComponentAt(AppContext.assetTreeTabIndex) instanceof Box.Filler
				&& tabName.equals(AppContext.localization.getTerm("element.Assets"))
				&& AppContext.assetTreeModel == null) {
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  "
					, "**************** INITIALIZE ASSET ************************");
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  "
					, "(notLoadedTree) refreshing Asset tree from DB...");
			AppSettings.viewSettings.cancelThreads((short) 12);
			// This is the first asset load, with view settings invalidated just before it. Every
			// asset reload resets loadStateFH to 0 and replaces assetTreeChangedTypes.
			refreshAssetTreeNode(false, useNodeUniqueIdAfterLoad, false);
			AppContext.loadStateFH = 0;
			AppContext.assetTreeChangedTypes = new HashMap();
		} else {
			if (AppContext.loadStateFH == 1
					|| AppSettings.viewSettings.hasPrioritaryThread((short) 12)) {
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ",
						"**************** REFRESH DB ASSET ************************");
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ",
						"[tagRefreshAssetTree] refreshing Asset tree from DB...");
				AppSettings.viewSettings.cancelThreads((short) 12);
				// Database rebuild with reselection, after the code 12 threads are cancelled.
				refreshAssetTreeNode(true, useNodeUniqueIdAfterLoad, false);
				AppContext.loadStateFH = 0;
				AppContext.assetTreeChangedTypes = new HashMap();
			} else if (AppContext.loadStateFH == 2) {
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ",
						"**************** REFRESH LOCAL ASSET ************************");
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ",
						"[tagRefreshAssetTree] refreshing Asset tree from local model...");
				refreshAssetTreeNode(true, useNodeUniqueIdAfterLoad, true);
				AppContext.loadStateFH = 0;
				AppContext.assetTreeChangedTypes = new HashMap();
			} else {
				if (AppContext.loadStateFH == 0
						&& assetTree == null && AppContext.assetTreeModel != null) {
					// Not enough to get the model, lets see if we used an
					// opened thread
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ",
							"**************** REFRESH ASSET (thread not ready yet) ************************");
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ",
							"[tagRefreshAssetTree] refreshing ASSET tree (thread running but not ready yet)...");
					// At most 9 sleeps of 500 ms while watching loadStateFH.
					int nLoop = 1;
					while (AppContext.loadStateFH != 2
							&& nLoop++ < 10) {
						System.out.print(".");
						// poll until the loading thread has completed
						CUtils.sleep(500);
					}
					System.out.println();
					if (AppContext.loadStateFH == 2) {
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
								"[panel         ]  ",
								"[tagRefreshAssetTree] the thread terminated, refreshing ASSET tree from local model...");
						refreshAssetTreeNode(true, useNodeUniqueIdAfterLoad,
								true);
						AppContext.loadStateFH = 0;
						AppContext.assetTreeChangedTypes = new HashMap();
					} else {
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
								"[panel         ]  ",
								"[tagRefreshAssetTree] the thread did not terminate under timeout limit, refreshing ASSET tree from DB...");
						AppSettings.viewSettings
								.cancelThreads((short) 12);
						refreshAssetTreeNode(true, useNodeUniqueIdAfterLoad,
								false);
						AppContext.loadStateFH = 0;
						AppContext.assetTreeChangedTypes = new HashMap();
					}
				} else if (forceRefresh == true) {
					// reselect the current node if its type is in the cache
					if (assetTree != null
							&& assetTree.getSelectedNode() != null) {
						try {
                            // The selected asset node's type decides whether it is reselected.
                            NodeInfo2 currentNode = (NodeInfo2) assetTree
                                                    .getSelectedNode().getUserObject();
							// The selected asset node is reselected only if assetTreeChangedTypes holds an
							// entry for its type.
							if (AppContext.assetTreeChangedTypes.get(currentNode.getType()) != null) {
								CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
										"[panel         ]  ",
										"**************** RESELECT NODE ASSET ************************");
								CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
										"[panel         ]  ",
										"[tagRefreshAssetNode] refreshing node \""
												+ currentNode
												+ "\" in Asset tree from DB...");
				                ThreadSafeTreeUtils.selectTreeNodeOnThread(assetTree.getTreeFactory(),
				                        currentNode.getUniqueId(),false, refreshNodes);

								AppContext.assetTreeChangedTypes = new HashMap();
								CTraceUtils.trace((short) 3, AppSettings.traceLevel,
										true, "[panel         ]  ",
										"**************** SELECT ASSET TAB INDEX ************************");
								selectTab(AppSettings.assetTreeTabIndex);
							} else {
								CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
										"[panel         ]  ",
										"[tagRefreshAssetNode] refreshing node \""+currentNode+"\" in Asset tree not necessary...");
							}
						} catch (Exception e){
	                        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
	            				"[panel         ]  ", "[tagRefreshAssetNode] refreshing node impossible...");
						}
					}
				} else if (useNodeUniqueIdAfterLoad != null) {
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ",
							"**************** SELECT NODE ASSET ************************");
					// This selects the requested id in the existing asset tree, then clears
					// assetTreeChangedTypes and shows the asset tab.
					ThreadSafeTreeUtils.selectTreeNodeOnThread(assetTree.getTreeFactory(),
                                            useNodeUniqueIdAfterLoad,false, refreshNodes);
					AppContext.assetTreeChangedTypes = new HashMap();
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ",
							"**************** SELECT ASSET TAB INDEX ************************");
					selectTab(AppSettings.assetTreeTabIndex);
				}
			}
		}
	}

	/**
	 * Refreshes the document tree, from the database or from the local model,
	 * or reselects a node in it
	 */
	private void smartRefreshDocumentTree(boolean forceRefresh,
			String useNodeUniqueIdAfterLoad, boolean refreshNodes) {
		// Document version of the user refresh, with loadStateEY, documentTreeModel and code 10.
		String tabName = tabbedPane.getToolTipTextAt(AppContext.documentTreeTabIndex);
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ",
				"------> smartRefreshDocumentTree  (reselect="
				+ forceRefresh + " uniqueId="
				+ useNodeUniqueIdAfterLoad + " traceChange=" + refreshNodes
				+ ")");
		// This is the same first-load test for documents: tab index AppContext.documentTreeTabIndex, the
		// localized "element.Documents" term and a null AppContext.documentTreeModel.
		if (tabbedPane.getComponentAt(AppContext.documentTreeTabIndex) instanceof Box.Filler
				&& tabName.equals(AppContext.localization.getTerm("element.Documents"))
				&& AppContext.documentTreeModel == null) {
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  "
					,
					"**************** INITIALIZE DOCUMENT ************************");
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  "
					, "(notLoadedTree) refreshing Document tree from DB...");
			AppSettings.viewSettings.cancelThreads((short) 10);
			// Every document reload resets loadStateEY to 0 and replaces documentTreeChangedTypes. View
			// settings are invalidated only on the database paths.
			refreshDocumentTree(false, useNodeUniqueIdAfterLoad, false);
			AppContext.loadStateEY = 0;
			AppContext.documentTreeChangedTypes = new HashMap();
		} else {
			if (AppContext.loadStateEY == 1
					|| AppSettings.viewSettings.hasPrioritaryThread((short) 10)) {
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ",
						"**************** REFRESH DB DOCUMENT ************************");
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ",
						"[tagRefreshDocumentTree] refreshing Document tree from DB...");
				AppSettings.viewSettings.cancelThreads((short) 10);
				// Database rebuild with reselection, after the code 10 threads are cancelled.
				refreshDocumentTree(true, useNodeUniqueIdAfterLoad, false);
				AppContext.loadStateEY = 0;
				AppContext.documentTreeChangedTypes = new HashMap();
			} else if (AppContext.loadStateEY == 2) {
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ",
						"**************** REFRESH LOCAL DOCUMENT ************************");
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ",
						"[tagRefreshDocumentTree] refreshing Document tree from local model...");
				refreshDocumentTree(true, useNodeUniqueIdAfterLoad, true);
				AppContext.loadStateEY = 0;
				AppContext.documentTreeChangedTypes = new HashMap();
			} else {
				if (AppContext.loadStateEY == 0
						&& documentTree == null
						&& AppContext.documentTreeModel != null) {
					// Not enough to get the model, lets see if we used an
					// opened thread
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ",
							"**************** REFRESH DOCUMENT (thread not ready yet) ************************");
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ",
							"[tagRefreshDocumentTree] refreshing DOCUMENT tree (thread running but not ready yet)...");
					// The same bounded wait of at most 4.5 s on loadStateEY.
					int nLoop = 1;
					while (AppContext.loadStateEY != 2
							&& nLoop++ < 10) {
						System.out.print(".");
						// poll until the loading thread has completed
						CUtils.sleep(500);
					}
					System.out.println();
					if (AppContext.loadStateEY == 2) {
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
								"[panel         ]  ",
								"[tagRefreshDocumentTree] the thread terminated, refreshing DOCUMENT tree from local model...");
						refreshDocumentTree(true,
								useNodeUniqueIdAfterLoad, true);
						AppContext.loadStateEY = 0;
						AppContext.documentTreeChangedTypes = new HashMap();
					} else {
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
								"[panel         ]  ",
								"[tagRefreshDocumentTree] the thread did not terminate under timeout limit, refreshing DOCUMENT tree from DB...");
						AppSettings.viewSettings
								.cancelThreads((short) 10);
						refreshDocumentTree(true,
								useNodeUniqueIdAfterLoad, false);
						AppContext.loadStateEY = 0;
						AppContext.documentTreeChangedTypes = new HashMap();
					}
				} else if (forceRefresh == true) {
					if (documentTree != null
							&& documentTree.getSelectedNode() != null) {
						try {
                            // The selected document node's type is the key checked in
                            // documentTreeChangedTypes.
                            NodeInfo2 currentNode = (NodeInfo2) documentTree
                                                    .getSelectedNode().getUserObject();
							// The selected document node is reselected only if documentTreeChangedTypes has an
							// entry for its type.
							if (AppContext.documentTreeChangedTypes.get(currentNode.getType()) != null) {
								CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
										"[panel         ]  ",
										"**************** RESELECT NODE DOCUMENT ************************");
								CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
										"[panel         ]  ",
										"[tagRefreshDocumentNode] refreshing node \""+currentNode+"\" in Document tree from DB..." );
							    
					            ThreadSafeTreeUtils.selectTreeNodeOnThread(documentTree.getTreeFactory(),
					                                      currentNode.getUniqueId(),false, refreshNodes);
					                   
								AppContext.documentTreeChangedTypes = new HashMap();
								CTraceUtils.trace((short) 3, AppSettings.traceLevel,
										true, "[panel         ]  ",
										"**************** SELECT DOCUMENT TAB INDEX ************************");
								selectTab(AppSettings.documentTreeTabIndex);
							} else {
				                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
				            				"[panel         ]  ", "[tagRefreshDocumentNode] refreshing node \""+currentNode+"\" in Document tree not necessary...");
							}
						} catch (Exception e){
	                        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
	                				"[panel         ]  ", "[tagRefreshDocumentNode] refreshing node impossible...");
						}
					}
				} else if (useNodeUniqueIdAfterLoad != null) {
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ",
							"**************** SELECT NODE DOCUMENT ************************");
			        // This selects the requested id in the existing document tree, then clears
			        // documentTreeChangedTypes and shows the document tab.
			        ThreadSafeTreeUtils.selectTreeNodeOnThread(documentTree.getTreeFactory(),
                                            useNodeUniqueIdAfterLoad,false, refreshNodes);
					AppContext.documentTreeChangedTypes = new HashMap();
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel         ]  ",
							"**************** SELECT DOCUMENT TAB INDEX ************************");
					selectTab(AppSettings.documentTreeTabIndex);
				}
			}
		}
	}
}
