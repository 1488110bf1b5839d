package com.zenrano.xstudio.gui;

import acme.ControlBar;
import acme.FilterPanel;
import acme.IntroPanel;
import acme.MainMenuBuilder;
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

/**
 * Main window controller: checks for updates at construction, shows a progress window while the
 * trees load, then lays out the banner, sidebar tabs and result legend in buildGui.
 */
public class MainFrame implements ImportTask, IConstantsStyle, ChangeListener {

    Hashtable registry = new Hashtable();

    DashboardTaskTreeContainer dashboardTaskTree;
    DashboardTrackTreeContainer dashboardFirstPanel;
    DashboardTrackTreeContainer dashboardSecondPanel;

    JTabbedPane contentTabs;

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

    public ResultsTabsPanel sutsIntro;
    public ResultsTabsPanel requirementsIntro;
    public ResultsTabsPanel specificationsIntro;
    public ResultsTabsPanel testsIntro;
    public ResultsTabsPanel campaignSplitState;
    public ResultsTabsPanel defectSplitState;
    public ResultsTabsPanel projectsIntro;
    public ResultsTabsPanel usersIntro;
    public ResultsTabsPanel assetsIntro;
    public ResultsTabsPanel agentsIntro;
    public ResultsTabsPanel documentsIntro;
    public ResultsTabsPanel sqlReportsIntro;

    private ArrayList dashboardNodes;
    private final Container container;

    private MainMenuBuilder frameHelper;
    private JMenuBar menuBar;
    private JPanel leftPanel;
    private JPanel bannerPanel;

    public JPanel sideBarPanel;
    private FilterPanel dashboardModel;

    private JTabbedPane tabbedPane;

    private JPanel legendPanel;
    private static JLabel titleLabel;

    HashMap inactiveTabIcons = new HashMap();
    HashMap activeTabIcons = new HashMap();

    /**
     * Both stay -1 until buildGui adds the Dashboard tab, and then both hold that tab's index.
     */
    private int initialTabIndex = -1;
    private int lastTabIndex = -1;

    JProgressBar progressBar;
    JFrame frame;

    public MainFrame(Container container) {
        // Everything up to the assignment of container runs first, so a mandatory-update exit
        // happens before any window is built.
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "constructing main frame...");

        // Any failure here (no network, bad XML, a missing node) is swallowed, so startup always
        // goes on to the progress window.
        try {
            // Offline mode skips both remote fetches.
            if( !AppSettings.applicationConfigBackup.isOfflineModeEnabled() ) {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "getting latest.xml...");

                String latestVersion = CFileUtils.remoteFileToString(new URL("https://www.vendor.example/update/latest.xml"), 3500);

                Node xStudioNode = null;

                // A null result means the fetch failed. The three build codes then keep their
                // previous values and the version prompt is skipped.
                if( latestVersion != null ) {
                    xStudioNode = CXmlDocumentFactory.createXMLDoc(latestVersion).getFirstChild();
                    AppSettings.buildCodeOne = CXmlDocumentFactory.getNodeStringValueFromXPath(xStudioNode, "//object[@type='price_xstudio_professional']");
                    AppSettings.buildCodeTwo = CXmlDocumentFactory.getNodeStringValueFromXPath(xStudioNode, "//object[@type='price_xstudio_business']");
                    AppSettings.buildCodeThree = CXmlDocumentFactory.getNodeStringValueFromXPath(xStudioNode, "//object[@type='price_xstudio_enterprise']");
                }

                // Only administrators get the new-version prompt.
                if( latestVersion != null && xStudioNode != null && AppSettings.isAdmin() ) {
                    String version = CXmlDocumentFactory.getNodeStringValueFromXPath(xStudioNode, "//object[@type='version']");
                    boolean mandatory = Boolean.parseBoolean(CXmlDocumentFactory.getNodeStringValueFromXPath(xStudioNode, "//object[@type='mandatory']"));

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "latest version detected from the web: " + version);

                    // No prompt if the running build string contains 'b', 'a' or 'd', or if it
                    // already equals the advertised version, ignoring case.
                    if( ("12sp21 build#15829-269".indexOf("b") < 0) && ("12sp21 build#15829-269".indexOf("a") < 0) && ("12sp21 build#15829-269".indexOf("d") < 0) && !version.equalsIgnoreCase("12sp21 build#15829-269") ) {
                        if( mandatory ) {
                            CUtils.showErrorMessage(AppSettings.rootFrame, AppSettings.localization.getTerm("info.title.New_mandatory_version_available"), AppSettings.localization.getTerm("info.content.New_mandatory_version_available", version), 2);
                            // A mandatory update shows its message and then exits the application.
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
                // The body returned by this fetch is not used.
                CFileUtils.remoteFileToString(appUrl, 3000);
            }
            else {
                CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[mainframe     ]  ", "offline mode");
            }
        }
        catch(Throwable t) {
            // do nothing
        }

        this.container = container;

        // The range 0..100 is ignored while the bar is indeterminate. It only animates.
        progressBar = new JProgressBar(0, 100);
        progressBar.setIndeterminate(true);
        progressBar.setStringPainted(true);
        progressBar.setFont(AppSettings.biggerPlainFont);
        progressBar.setForeground(COLOR_BARCHART_PROGRESS_GOOD);

        frame = new JFrame();

        // Undecorated, always-on-top utility window centred on the screen. It holds only the
        // progress bar.
        frame.setType(Window.Type.UTILITY);
        frame.setUndecorated(true);
        frame.setPreferredSize(new CDimension(AppSettings.scaleX, 350, 32));
        frame.getContentPane().add(progressBar);
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setAlwaysOnTop(true);
        frame.setVisible(true);

        // Loading continues on the worker. The constructor returns with only the progress window
        // shown.
        new TreeLoadWorker(this).execute();
    }

    /**
     * Builds the whole main layout into container, then disposes the splash window if one is
     * given. A null splash is allowed.
     */
    public void buildGui(SplashScreen splash) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "building gui...");

        frameHelper = new MainMenuBuilder(this);

        menuBar = frameHelper.getMenuBar();

        leftPanel = new JPanel(new BorderLayout());
        leftPanel.add(menuBar);

        bannerPanel = new JPanel(new BorderLayout());

        // The ControlBar banner is added only when none of these six plugin keys is present. A
        // single one is enough to hide it.
        if( AppSettings.pluginVersions.get("ZENRANO_ALM") == null && AppSettings.pluginVersions.get("SUPPORT_SILVER") == null && AppSettings.pluginVersions.get("SUPPORT_GOLD") == null && AppSettings.pluginVersions.get("SUPPORT_PLATINUM") == null && AppSettings.pluginVersions.get("NO_AD") == null && AppSettings.pluginVersions.get("QALMED_LICENSE") == null ) {
            // Falls back to the fixed text when currentPluginName is empty.
            ControlBar controlBar = new ControlBar(0L + 64L, null, AppSettings.currentPluginName.length() > 0 ? AppSettings.currentPluginName : "[no email configured]");
            controlBar.getButtonPanel().setBackground(Color.white);

            JPanel emailPanel = new JPanel(new BorderLayout());
            emailPanel.setOpaque(true);
            emailPanel.setBackground(Color.white);
            emailPanel.add(controlBar.getButtonPanel(), BorderLayout.WEST);

            bannerPanel.add(emailPanel, BorderLayout.CENTER);
        }

        bannerPanel.add(leftPanel, BorderLayout.SOUTH);

        // Each slot is a bit mask built from powers of two. Slot 0 = 256+512+1024 = 1792, slot 16
        // = 1024, slot 21 = 1+2+4 = 7, and every other slot stays 0.
        long[] colors = new long[25];

        colors[0] += 256L;
        colors[0] += 512L;
        colors[0] += 1024L;

        colors[16] += 1024L;

        colors[21] += 1L;
        colors[21] += 2L;
        colors[21] += 4L;

        dashboardModel = new FilterPanel(this, colors, buildSearchIdHelp());

        dashboardModel.getLegendPanel().setOpaque(false);

        JPanel legendWrapperPanel = new JPanel(new BorderLayout());
        legendWrapperPanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 1, 2));
        legendWrapperPanel.setBackground(COLOR_DARK_BLUE);
        legendWrapperPanel.add(dashboardModel.getLegendPanel());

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

        contentTabs = new JTabbedPane();
        contentTabs.setTabPlacement(JTabbedPane.TOP);
        contentTabs.setAlignmentX(0.5F);
        contentTabs.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 0));
        contentTabs.setOpaque(true);
        contentTabs.setBackground(COLOR_WORKBENCH_BACKGROUND);

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[mainframe     ]  ", "fetching intro panels...");

        sutsIntro = new IntroPanel();
        requirementsIntro = new IntroPanel();
        specificationsIntro = new IntroPanel();
        testsIntro = new IntroPanel();
        campaignSplitState = new IntroPanel();
        defectSplitState = new IntroPanel();
        projectsIntro = new IntroPanel();
        usersIntro = new IntroPanel();
        assetsIntro = new IntroPanel();
        agentsIntro = new IntroPanel();
        documentsIntro = new IntroPanel();
        sqlReportsIntro = new IntroPanel();

        // Every addTab below, separators included, takes the next index. A tab skipped for lack of
        // permission takes none, so every later index shifts down.
        int index = 0;

        // Collects the indices of the disabled spacer and separator tabs and is passed to the
        // sidebar UI.
        Vector sidebarIndices = new Vector();

        CSideBarTabbedPaneUI sideBarTabbedPaneUI = new CSideBarTabbedPaneUI(sidebarIndices, AppSettings.scaleX);

        tabbedPane = new JTabbedPane(SwingConstants.LEFT);
        tabbedPane.setUI(sideBarTabbedPaneUI);
        sideBarTabbedPaneUI.removeBorderAroundTabbedPane();
        tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        tabbedPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        // Index 0 is an empty, disabled spacer, so the first usable tab is at index 1.
        tabbedPane.addTab(null, null, null, "");

        sidebarIndices.add(index);

        tabbedPane.setEnabledAt(index++, false);

        tabbedPane.addTab(null, ElementIconLoader.getPreloadedIcon("DASHBOARD_SELECTED_SIDEBAR"), createTabbedPane(dashboardTaskTree, dashboardFirstPanel, dashboardSecondPanel, contentTabs), AppSettings.localization.getTerm("element.Dashboard"));

        // Both icon maps are keyed by tab index. Only selectable tabs get an entry, never the
        // separators.
        inactiveTabIcons.put(index, ElementIconLoader.getPreloadedIcon("DASHBOARD_SIDEBAR"));
        activeTabIcons.put(index, ElementIconLoader.getPreloadedIcon("DASHBOARD_SELECTED_SIDEBAR"));

        initialTabIndex = index;
        lastTabIndex = index;

        // Receives the Dashboard's tab index. This is always 1, and the tab is selected at the end
        // of the build.
        AppSettings.loadedItems = index++;

        PanelNavigator.setDashboard(dashboardTaskTree);
        // The Dashboard tree starts inactive even though its tab is selected first.
        dashboardTaskTree.getTreeFactory().setActive(false);

        // A separator is a disabled tab with only an icon. It still uses up an index.
        tabbedPane.addTab(null, ElementIconLoader.getPreloadedIcon("SIDEBAR_SEPARATOR"), null, "");

        sidebarIndices.add(index);

        tabbedPane.setEnabledAt(index++, false);

        // Each domain tab below exists only when the user holds the matching permission code. Its
        // index is stored in the AppSettings field assigned on the index++ line.
        if( AppSettings.hasPermission(300) ) {
            tabbedPane.addTab(null, ElementIconLoader.getPreloadedIcon("SUT_SIDEBAR"), createTreePanel(sutTree, mainSplitPane, sutsIntro), AppSettings.localization.getTerm("element.Suts"));

            inactiveTabIcons.put(index, ElementIconLoader.getPreloadedIcon("SUT_SIDEBAR"));
            activeTabIcons.put(index, ElementIconLoader.getPreloadedIcon("SUT_SELECTED_SIDEBAR"));

            // Example: with only the Dashboard before it, the SUT tab gets index 3 (spacer 0,
            // Dashboard 1, separator 2).
            AppSettings.closeRequests = index++;
        }

        if( AppSettings.hasPermission(400) ) {
            tabbedPane.addTab(null, ElementIconLoader.getPreloadedIcon("REQUIREMENT_SIDEBAR"), createTreePanel(requirementTree, detailSplitPane, requirementsIntro), AppSettings.localization.getTerm("element.Requirements"));

            inactiveTabIcons.put(index, ElementIconLoader.getPreloadedIcon("REQUIREMENT_SIDEBAR"));
            activeTabIcons.put(index, ElementIconLoader.getPreloadedIcon("REQUIREMENT_SELECTED_SIDEBAR"));

            AppSettings.savedItems = index++;
        }

        // Specifications need both this lifecycle option and permission 500.
        if( AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled() ) {
            if( AppSettings.hasPermission(500) ) {
                tabbedPane.addTab(null, ElementIconLoader.getPreloadedIcon("SPECIFICATION_SIDEBAR"), createTreePanel(specificationTree, reqSplit, specificationsIntro), AppSettings.localization.getTerm("element.Specifications"));

                inactiveTabIcons.put(index, ElementIconLoader.getPreloadedIcon("SPECIFICATION_SIDEBAR"));
                activeTabIcons.put(index, ElementIconLoader.getPreloadedIcon("SPECIFICATION_SELECTED_SIDEBAR"));

                AppSettings.importedItems = index++;
            }
        }

        if( AppSettings.hasPermission(600) ) {
            tabbedPane.addTab(null, ElementIconLoader.getPreloadedIcon("TEST_SIDEBAR"), createTreePanel(testTree, assetSplitPane, testsIntro), AppSettings.localization.getTerm("element.Tests"));

            inactiveTabIcons.put(index, ElementIconLoader.getPreloadedIcon("TEST_SIDEBAR"));
            activeTabIcons.put(index, ElementIconLoader.getPreloadedIcon("TEST_SELECTED_SIDEBAR"));

            AppSettings.syncCount = index++;
        }

        if( AppSettings.hasPermission(700) ) {
            tabbedPane.addTab(null, ElementIconLoader.getPreloadedIcon("CAMPAIGN_SIDEBAR"), createTreePanel(campaignTree, campaignSplitPane, campaignSplitState), AppSettings.localization.getTerm("element.Campaigns"));

            inactiveTabIcons.put(index, ElementIconLoader.getPreloadedIcon("CAMPAIGN_SIDEBAR"));
            activeTabIcons.put(index, ElementIconLoader.getPreloadedIcon("CAMPAIGN_SELECTED_SIDEBAR"));

            AppSettings.retryAttempts = index++;
        }

        // Defects need both showToolbar and permission 800.
        if( AppSettings.showToolbar ) {
            if( AppSettings.hasPermission(800) ) {
                tabbedPane.addTab(null, ElementIconLoader.getPreloadedIcon("DEFECT_SIDEBAR"), createTreePanel(defectTree, defectSplitPane, defectSplitState), AppSettings.localization.getTerm("element.Defects"));

                inactiveTabIcons.put(index, ElementIconLoader.getPreloadedIcon("DEFECT_SIDEBAR"));
                activeTabIcons.put(index, ElementIconLoader.getPreloadedIcon("DEFECT_SELECTED_SIDEBAR"));

                AppSettings.lockCount = index++;
            }
        }

        // The second separator is always added, even when no tab sits between it and the first.
        tabbedPane.addTab(null, ElementIconLoader.getPreloadedIcon("SIDEBAR_SEPARATOR"), null, "");

        sidebarIndices.add(index);

        tabbedPane.setEnabledAt(index++, false);

        if( AppSettings.hasPermission(1100) ) {
            tabbedPane.addTab(null, ElementIconLoader.getPreloadedIcon("PROJECT_SIDEBAR"), createTreePanel(projectTree, documentSplitPane, projectsIntro), AppSettings.localization.getTerm("element.Projects"));

            inactiveTabIcons.put(index, ElementIconLoader.getPreloadedIcon("PROJECT_SIDEBAR"));
            activeTabIcons.put(index, ElementIconLoader.getPreloadedIcon("PROJECT_SELECTED_SIDEBAR"));

            AppSettings.exportedItems = index++;
        }

        if( AppSettings.hasPermission(200) ) {
            tabbedPane.addTab(null, ElementIconLoader.getPreloadedIcon("USER_SIDEBAR"), createTreePanel(userTree, userSplitPane, usersIntro), AppSettings.localization.getTerm("element.Users"));

            inactiveTabIcons.put(index, ElementIconLoader.getPreloadedIcon("USER_SIDEBAR"));
            activeTabIcons.put(index, ElementIconLoader.getPreloadedIcon("USER_SELECTED_SIDEBAR"));

            AppSettings.openRequests = index++;
        }

        if( AppSettings.hasPermission(1400) ) {
            tabbedPane.addTab(null, ElementIconLoader.getPreloadedIcon("ASSET_SIDEBAR"), createTreePanel(assetTree, assetSplitPane2, assetsIntro), AppSettings.localization.getTerm("element.Assets"));

            inactiveTabIcons.put(index, ElementIconLoader.getPreloadedIcon("ASSET_SIDEBAR"));
            activeTabIcons.put(index, ElementIconLoader.getPreloadedIcon("ASSET_SELECTED_SIDEBAR"));

            AppSettings.pendingUpdates = index++;
        }

        if( AppSettings.hasPermission(1000) ) {
            tabbedPane.addTab(null, ElementIconLoader.getPreloadedIcon("AGENT_SIDEBAR"), createTreePanel(agentTree, agentsSplit, agentsIntro), AppSettings.localization.getTerm("element.Agents"));

            inactiveTabIcons.put(index, ElementIconLoader.getPreloadedIcon("AGENT_SIDEBAR"));
            activeTabIcons.put(index, ElementIconLoader.getPreloadedIcon("AGENT_SELECTED_SIDEBAR"));

            AppSettings.readErrors = index++;
        }

        if( AppSettings.hasPermission(1200) ) {
            tabbedPane.addTab(null, ElementIconLoader.getPreloadedIcon("DOCUMENT_SIDEBAR"), createTreePanel(documentTree, agentSplitPane, documentsIntro), AppSettings.localization.getTerm("element.Documents"));

            inactiveTabIcons.put(index, ElementIconLoader.getPreloadedIcon("DOCUMENT_SIDEBAR"));
            activeTabIcons.put(index, ElementIconLoader.getPreloadedIcon("DOCUMENT_SELECTED_SIDEBAR"));

            AppSettings.writeErrors = index++;
        }

        // SQL reports also require the ZENRANO_ALM plugin key. This is the same key that hides the
        // banner above.
        if( AppSettings.hasPermission(1300) && AppSettings.pluginVersions.get("ZENRANO_ALM") != null ) {
            tabbedPane.addTab(null, ElementIconLoader.getPreloadedIcon("SQLREPORT_SIDEBAR"), createTreePanel(sqlReportTree, sqlReportSplitPane, sqlReportsIntro), AppSettings.localization.getTerm("element.Sql_reports"));

            inactiveTabIcons.put(index, ElementIconLoader.getPreloadedIcon("SQLREPORT_SIDEBAR"));
            activeTabIcons.put(index, ElementIconLoader.getPreloadedIcon("SQLREPORT_SELECTED_SIDEBAR"));

            AppSettings.sqlReportsTabIndex = index++;
        }

        logNavigationTargets();

        // The Dashboard is selected before the listener is attached, so this first selection does
        // not reach stateChanged.
        tabbedPane.setSelectedIndex(AppSettings.loadedItems);
        tabbedPane.addChangeListener(this);

        sideBarPanel = new JPanel(new BorderLayout());
        sideBarPanel.setBackground(COLOR_SIDEBAR_BACKGROUND);
        sideBarPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        sideBarPanel.add(legendWrapperPanel, BorderLayout.NORTH);
        sideBarPanel.add(tabbedPane, BorderLayout.CENTER);

        legendPanel = new JPanel();
        legendPanel.setLayout(new BoxLayout(legendPanel, BoxLayout.X_AXIS));
        legendPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 5));
        legendPanel.setBackground(COLOR_SIDEBAR_BACKGROUND);

        // titleLabel is static, so each buildGui call replaces the label shared by every instance.
        titleLabel = new JLabel();
        titleLabel.setFont(AppSettings.verySmallPlainFont);
        titleLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        // Shows the connection string as raw text inside HTML markup.
        titleLabel.setText("<html><head>" + CStyleUtils.scaleCss(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize, "   <style TYPE=\"text/css\">\n      BODY {font-size:11pt; font-family: Helvetica, Arial, sans-serif;}\n   </style>\n") + "</head>" +
                "<body><b>URL</b>: " + AppSettings.applicationConfigBackup.getConnectionString() + "</body></html>");
        titleLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        titleLabel.setBackground(COLOR_SIDEBAR_BACKGROUND);
        titleLabel.setForeground(COLOR_DARK_BLUE);

        // Each legend entry is preceded by a scaled spacer: 32 before the first entry and 4
        // between entries.
        legendPanel.add(Box.createRigidArea(new CDimension(AppSettings.scaleX, 32, 0)));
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
        legendPanel.add(titleLabel);

        // Any earlier layout on container is replaced. Banner goes north, sidebar in the centre,
        // legend south.
        container.setLayout(new BorderLayout());
        container.add(bannerPanel, BorderLayout.NORTH);
        container.add(sideBarPanel, BorderLayout.CENTER);
        container.add(legendPanel, BorderLayout.SOUTH);

        // The splash is disposed only after the layout is attached, so it stays on screen for the
        // whole build.
        if( splash != null ) {
            splash.getWindow().dispose();
            splash = null;
        }
    }

}
