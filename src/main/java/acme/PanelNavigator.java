package acme;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.conf_properties.CUserPreferencesConfProperties;
import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.CStudioMain;
import com.zenrano.xstudio.gui.IconDialog;
import com.zenrano.xstudio.gui.LoginScreen;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.util.Calendar;
import java.util.Hashtable;
import javax.swing.ProgressMonitor;
import javax.swing.Timer;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.DashboardTrackTreeContainer;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import javax.swing.UIManager;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import javax.swing.JToggleButton;
import java.util.Vector;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import javax.swing.tree.TreePath;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.JFrame;
import java.awt.Container;
import com.zenrano.xcommon.utils.CTextUtils;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import javax.swing.JFileChooser;
import com.zenrano.xagent.launcher.runner.CRunner;
import com.zenrano.xcommon.CFileWriter;
import com.zenrano.xcommon.type.CMutableBoolean;
import javax.swing.JOptionPane;
import com.zenrano.xagent.launcher.CManualLauncher;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.filter.CExcelFilter;
import java.awt.event.ActionListener;
import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import javax.servlet.http.HttpSession;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import com.zenrano.xstudio.gui.UndoRedoListener;
import com.zenrano.xstudio.gui.MainFrame;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import javax.swing.SwingUtilities;
import javax.swing.text.AbstractDocument;

// Static application actions: exit and log-off, saving of the window layout preferences,
// usage rate checks and the dialog windows of the application.
public class PanelNavigator implements ImportTask, IConstants, IConstantsThread
{
  /** result-tampering dialog opened by TamperResultEditor (one at a time) */
  public static ModifyResultDialog dialog;
  /** execution details window of the progress renderers, reused once created */
  public static ExecutionDetailsFrame detailsFrame;
  /** the main frame's dashboard task tree, handed over when the main frame builds its tabs */
  private static com.zenrano.xstudio.gui.DashboardTaskTreeContainer dashboardTaskTree;
  private static IconDialog window1;
  private static IconDialog window2;
  private static IconDialog window3;
  private static IconDialog window4;
  private static IconDialog window5;
  private static IconDialog window6;
  private static IconDialog window7;
  private static IconDialog window8;
  private static IconDialog window9;
  private static IconDialog window10;
  private static IconDialog window11;
  private static IconDialog window12;
  private static IconDialog window13;
  private static IconDialog window14;
  private static IconDialog window15;
  private static IconDialog window16;
  private static IconDialog window17;
  private static IconDialog window18;
  private static IconDialog window19;
  private static IconDialog window20;
  private static IconDialog window21;
  private static IconDialog window22;
  private static IconDialog window23;
  private static IconDialog window24;
  private static IconDialog window25;
  private static IconDialog window26;
  private static IconDialog window27;
  private static IconDialog window28;
  private static IconDialog window29;
  private static IconDialog window30;
  private static IconDialog window31;
  private static IconDialog window32;
  private static IconDialog window33;
  private static IconDialog window34;
  private static IconDialog window35;
  private static IconDialog window36;
  private static IconDialog window37;
  private static IconDialog window38;
  private static IconDialog window39;
  private static IconDialog window40;
  private static IconDialog window41;
  private static IconDialog window42;
  private static IconDialog window43;
  private static IconDialog window44;
  private static IconDialog window45;
  private static IconDialog window46;
  private static IconDialog window47;
  private static IconDialog window48;
  private static IconDialog window49;
  private static IconDialog window50;
  private static IconDialog window51;
  private static IconDialog window52;
  private static IconDialog window53;
  private static IconDialog window54;
  private static IconDialog window55;
  private static IconDialog window56;
  private static IconDialog window57;
  private static IconDialog window58;
  private static IconDialog window59;
  private static IconDialog window60;
  private static IconDialog window61;
  private static IconDialog window62;
  private static IconDialog window63;
  private static IconDialog window64;
  private static IconDialog window65;
  private static IconDialog window66;
  private static IconDialog window67;
  private static IconDialog window68;
  private static IconDialog window69;
  private static IconDialog window70;
  private static IconDialog window71;
  private static IconDialog window72;
  private static IconDialog window73;
  private static IconDialog window74;
  private static IconDialog window75;
  private static IconDialog window76;
  private static IconDialog window77;
  private static IconDialog window78;
  private static IconDialog window79;
  private static IconDialog window80;
  private static IconDialog window81;
  private static IconDialog window82;
  private static IconDialog window83;
  private static IconDialog window84;
  private static IconDialog window85;
  private static IconDialog window86;
  private static IconDialog window87;
  private static IconDialog window88;
  private static IconDialog window89;
  private static IconDialog window90;
  private static IconDialog window91;
  private static IconDialog window92;
  private static IconDialog window93;
  private static IconDialog window94;
  private static IconDialog window95;
  private static IconDialog window96;
  private static IconDialog window97;
  private static IconDialog window98;
  private static IconDialog window99;
  private static IconDialog window100;
  private static IconDialog window101;
  private static IconDialog window102;
  private static IconDialog window103;
  private static IconDialog window104;
  private static IconDialog window105;
  private static IconDialog window106;
  private static IconDialog window107;
  private static IconDialog window108, window109, window110, window111, window112, window113, window114, window115, window116, window117;
  private static IconDialog window118;
  private static IconDialog window119;
  private static IconDialog window120;
  private static IconDialog window121;
  private static IconDialog window122;
  private static IconDialog window123;
  private static IconDialog window124;
  private static IconDialog window125;
  private static IconDialog window126;
  private static IconDialog window127;
  private static IconDialog window128;
  private static IconDialog window129;
  private static IconDialog window130;
  private static IconDialog window131;
  private static IconDialog window132;
  private static IconDialog window133;
  private static IconDialog window134;
  private static IconDialog window135;
  private static IconDialog window136;
  private static IconDialog window137;
  private static IconDialog window138;
  private static IconDialog window139;
  private static IconDialog window140;
  private static IconDialog window141;
  private static IconDialog window142;
  private static IconDialog window143;
  private static IconDialog window144;
  private static IconDialog window145;
  private static IconDialog window146;
  private static IconDialog window147;
  private static IconDialog window148;
  private static IconDialog window149;
  private static IconDialog window150;
  private static IconDialog window151;
  private static IconDialog window152;
  private static IconDialog window153;
  private static IconDialog window154;
  private static IconDialog window155;
  private static IconDialog window156;
  private static IconDialog window157;
  private static IconDialog window158;
  private static IconDialog window159;
  private static IconDialog window160;
  private static IconDialog window161;
  private static IconDialog window162;
  private static IconDialog window163;
  private static IconDialog window164;
  private static IconDialog window165;
  private static IconDialog window166;
  private static IconDialog window167;
  private static IconDialog window168;
  private static IconDialog window169;
  private static IconDialog window170;
  private static IconDialog window171;
  private static IconDialog window172;
  private static IconDialog window173;
  private static IconDialog window174;
  private static IconDialog dataImportFrame;
  private static IconDialog window176;
  private static IconDialog window177;
  private static IconDialog window178;
  private static IconDialog window179;
  private static IconDialog window180;
  /**
   * The dialog fields are static and shared by all callers. A show method overwrites its field,
   * and the matching dispose method acts on whatever the field holds at that moment.
   */
  private static IconDialog windowRiskAnalysis;
  private static IconDialog windowManualRisk;
  private static IconDialog window183;
  private static IconDialog window184;
  /**
   * Each background job (filter, import, update) keeps a progress monitor, a thread state and a
   * timer in static fields. The three thread states are created once when the class loads and are
   * shared by all callers.
   */
  protected static ProgressMonitor filterProgressMonitor;
  protected static FilterThread filterTask;
  protected static FilterThread filterThread;
  protected static CThreadState filterThreadState = new CThreadState("filter", (short) 1);
  protected static Timer filterTimer;
  protected static ProgressMonitor importProgressMonitor;
  protected static CThread importThread;
  protected static CThreadState importThreadState = new CThreadState("import", (short) 1);
  protected static Timer importTimer;
  protected static ProgressMonitor updateProgressMonitor;
  protected static ProgressUpdater updateTask;
  protected static SchemaPatchThread schemaPatchThread;
  protected static CThreadState updateThreadState = new CThreadState("update", (short) 1);
  protected static Timer updateTimer;
  private static Hashtable hashtable1 = new Hashtable();
  private static Hashtable hashtable2 = new Hashtable();
  private static Hashtable hashtable3 = new Hashtable();
  private static Hashtable hashtable4 = new Hashtable();
  private static Hashtable hashtable5 = new Hashtable();
  private static CreateExploratorySessionPanel createExploratorySessionPanel;
  public static ModifyResultDialog modifyResultDialog;
  public static ExecutionDetailsFrame executionDetails;

  public static void exitApplication(boolean exitJvm, boolean savePreferences)
  {
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "exiting...");

    // This is set first, before any cleanup step, and exitApplication never restores it.
    AppContext.enableAutoRefresh = false;

    // clean up the GUI components:
    if (!AppSettings.isTrialMode)
    {
      // This runs only outside trial mode. A failure is traced and not rethrown, so the
      // preference, audit and delete steps still run.
      try
      {
        ErrorHandler2.initTempFolder();
      }
      catch (Exception exception)
      {
        CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[actions       ]  ", "couldn't cleanup GUI components !");
      }
    }

    // save the user preferences:
    if (savePreferences)
    {
      // Each exit step has its own try block, so one failing step never skips the later ones or
      // the System.exit below.
      try
      {
        String preferences = ServiceLocator.getReader().getPreferences(AppSettings.currentUserId);

        // A null preferences string means nothing is saved at all. Otherwise the trimmed text and
        // version number build the properties that saveUserPreferences overwrites with the current
        // layout.
        if (preferences != null)
        {
          String trimmedPreferences = preferences.trim();
          saveUserPreferences(new CUserPreferencesConfProperties(
            AppContext.currentUserId,
            trimmedPreferences));
        }
      }
      catch (Exception exception)
      {
        CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[actions       ]  ", "couldn't save user preferences !");
      }
    }

    // log the disconnection event:
    try
    {
      // The disconnection is only logged when a non-blank version number is set. A null or
      // whitespace-only value skips the audit call.
      if ((AppContext.currentUserId != null) && (AppContext.currentUserId.trim().length() > 0))
      {
        Calendar calendar = CCalendarUtils.getTimezonedInstance();
        ServiceLocator.getInserter().insertChange("12",
          AppContext.currentUserId, CCalendarUtils.calendarToString(calendar),
          "" + AppContext.currentUserId, "126", "");
      }
    }
    catch (Exception exception)
    {
      CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[actions       ]  ", "couldn't log the disconnection !");
    }

    // delete the private trust store:
    try
    {
      // AppContext.tempDir is deleted even when savePreferences is false. A failure is only
      // traced.
      CFileUtils.deleteFile(AppContext.tempDir);
    }
    catch (Exception exception)
    {
      CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[actions       ]  ", "couldn't delete the private trust store !");
    }

    // When exitJvm is false the method returns with the JVM still running, after the same cleanup
    // steps.
    if (exitJvm)
    {
      System.exit(0);
    }
  }

  public static void saveUserPreferences(CUserPreferencesConfProperties properties)
  {
    // Every value is read before any setter runs. If a read throws (getLocationOnScreen throws
    // when the root frame is not showing), the properties stay untouched and saveProperties is
    // never reached.
    try
    {
      // values to change:
      Point point = AppContext.rootFrame.getLocationOnScreen();
      Dimension dimension = AppContext.rootFrame.getSize();
      int sutDividerLocation = AppContext.contentPanel.getSutSplitPane()
                                     .getDividerLocation();
      int requirementDividerLocation = AppContext.contentPanel.getRequirementSplitPane()
                                     .getDividerLocation();
      int specificationDividerLocation = AppContext.contentPanel.getSpecificationSplitPane()
                                     .getDividerLocation();
      int testDividerLocation = AppContext.contentPanel.getTestSplitPane()
                                     .getDividerLocation();
      int campaignDividerLocation = AppContext.contentPanel.getCampaignSplitPane()
                                      .getDividerLocation();
      int defectDividerLocation = AppContext.contentPanel.getDefectSplitPane()
                                      .getDividerLocation();
      int projectDividerLocation = AppContext.contentPanel.getProjectSplitPane()
                                      .getDividerLocation();
      int userDividerLocation = AppContext.contentPanel.getUserSplitPane()
                                      .getDividerLocation();
      int agentDividerLocation = AppContext.contentPanel.getAgentSplitPane()
                                      .getDividerLocation();
      int documentDividerLocation = AppContext.contentPanel.getDocumentSplitPane()
                                      .getDividerLocation();
      int sqlReportDividerLocation = AppContext.contentPanel.getSqlReportSplitPane()
                                      .getDividerLocation();
      // The default ids and launcher names come from applicationConfigBackup rather than from the
      // live panes, unlike the layout values above.
      int defaultSutId = AppContext.applicationConfigBackup.defaultSutId;
      int defaultUserId = AppContext.applicationConfigBackup.defaultUserId;
      int defaultAgentId = AppContext.applicationConfigBackup.defaultAgentId;
      String defaultForcedLauncherLauncherName = AppContext.applicationConfigBackup.defaultForcedLauncherLauncherName;
      String defaultForcedLauncherConfigurationName = AppContext.applicationConfigBackup.defaultForcedLauncherConfigurationName;

      // saving:
      properties.setLastLocationX((int) point.getX());
      // Point and Dimension hold int values behind double getters, so these casts lose nothing.
      properties.setLastLocationY((int) point.getY());
      properties.setLastDimensionWidth((int) dimension.getWidth());
      properties.setLastDimensionHeight((int) dimension.getHeight());
      properties.setLastDividerLocationSut(sutDividerLocation);
      properties.setLastDividerLocationRequirement(requirementDividerLocation);
      properties.setLastDividerLocationSpecification(specificationDividerLocation);
      properties.setLastDividerLocationTest(testDividerLocation);
      properties.setLastDividerLocationCampaign(campaignDividerLocation);
      properties.setLastDividerLocationDefect(defectDividerLocation);
      properties.setLastDividerLocationProject(projectDividerLocation);
      properties.setLastDividerLocationUser(userDividerLocation);
      properties.setLastDividerLocationAgent(agentDividerLocation);
      properties.setLastDividerLocationDocument(documentDividerLocation);
      properties.setLastDividerLocationSqlReport(sqlReportDividerLocation);
      properties.setDefaultSutId(defaultSutId);
      properties.setDefaultUserId(defaultUserId);
      properties.setDefaultAgentId(defaultAgentId);
      properties.setDefaultForcedLauncherLauncherName(defaultForcedLauncherLauncherName);
      properties.setDefaultForcedLauncherConfigurationName(defaultForcedLauncherConfigurationName);

      properties.saveProperties();
    }
    catch (Exception exception)
    {
      // errors are ignored: saving the preferences must not interrupt the caller
    }
  }

  public static void logOff()
  {
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "logging off...");

    // When the main frame is not visible, logOff does nothing: no listener removal, no audit
    // event, no login screen.
    if (CStudioMain.getMainFrame()
                   .isVisible())
    {
      // remove the global AWT event listener:
      Toolkit.getDefaultToolkit()
             .removeAWTEventListener(AppContext.activityListener);

      // dispose the main frame:
      CStudioMain.getMainFrame()
                 .dispose();
      Calendar calendar = CCalendarUtils.getTimezonedInstance();
      // Unlike in exitApplication, this audit call has no try block. An exception here propagates,
      // and the login screen below is not built.
      ServiceLocator.getInserter().insertChange("12",
        AppContext.currentUserId, CCalendarUtils.calendarToString(calendar),
        "" + AppContext.currentUserId, "126", "");

      // show the login screen:
      LoginScreen loginScreen = new LoginScreen();

      // The GUI is built before the screen is registered with CStudioMain.
      loginScreen.buildLoginGui();
      CStudioMain.setLoginScreen(loginScreen);
    }
  }

  public static void checkUsageRate()
  {
    // The interval is 1 * 60 * 60 * 1000 = 3,600,000 ms, one hour. For example, with lastSaveTime
    // at 0 the check first runs once the current time passes 3,600,000. The comparison is strict,
    // so exactly one hour later does not yet trigger it.
    if ((AppContext.lastSaveTime + 1 * 60 * 60 * 1000) < CCalendarUtils.getCurrentTimeMillis())
    {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "checking usage rate...");

      long usageRate = ServiceLocator.getReader().getActivityPoints();

      // The limit is exclusive: a rate of exactly 280 takes the else branch. lastSaveTime is only
      // moved forward here, so while the rate stays at or below 280, every call after the hour has
      // passed queries the rate again.
      if (usageRate > 280L)
      {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ",
          "usage rate = " + usageRate + " points / " + 280);
        // The timestamp is updated before the invite is shown, so the invite appears at most once
        // per hour even if showing it fails.
        AppContext.lastSaveTime = CCalendarUtils.getCurrentTimeMillis();

        showSupportInvite();
      }
      else
      {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ",
          "usage rate = " + usageRate + " points / " + 280);
      }
    }
  }

  public static void showRiskAnalysis(RiskFieldPanel riskItemCore, short riskValue1, short riskValue2, short riskValue3, short riskValue4)
  {
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "performing risk analysis...");

    RiskPanel riskPanel = new RiskPanel(riskItemCore.getFormPanel(), riskValue1, riskValue2, riskValue3, riskValue4);

    // A new dialog replaces the static reference on every call. An earlier risk analysis dialog is
    // not disposed here and can no longer be reached through this field.
    windowRiskAnalysis = new IconDialog();
    showDialog(windowRiskAnalysis, riskPanel,
      AppContext.localization.getTerm("window_title.Risk_analysis"));
  }

  public static void disposeRiskAnalysis()
  {
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing risk analysis...");
    // This throws NullPointerException if showRiskAnalysis has never been called. It only disposes
    // the most recently shown dialog.
    windowRiskAnalysis.dispose();
  }

  public static void showManualRiskSetting(RiskFieldPanel riskItemCore, int risk)
  {
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "setting manually the risk...");

    RiskLimitPanel riskLimitPanel = new RiskLimitPanel(riskItemCore.getFormPanel(),
        risk);

    // Each call replaces windowManualRisk, so disposeManualRiskSetting reaches only the latest
    // dialog.
    windowManualRisk = new IconDialog();
    showDialog(windowManualRisk, riskLimitPanel,
      AppContext.localization.getTerm("window_title.Risk_manual_setting"));
  }

  public static void disposeManualRiskSetting()
  {
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing the smanual set of the risk...");
    // This throws NullPointerException when showManualRiskSetting has not run before.
    windowManualRisk.dispose();
  }

  public static void showImportFromXml()
  {
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "importing data from XML...");

    ImportXmlPanel importXmlPanel = new ImportXmlPanel();

    dataImportFrame = new IconDialog();
    // The action bar's default button is passed along with the panel, unlike the risk dialogs,
    // which use the overload without one.
    showDialog(dataImportFrame, importXmlPanel,
      AppContext.localization.getTerm("window_title.Import_from_XML"), importXmlPanel.getActionBar()
                                                                                     .getDefaultButton());
  }

  public static void disposeImportFromXml()
  {
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing import data from XML...");
    // This fails with NullPointerException if showImportFromXml has not run, and it closes only
    // the last import dialog shown.
    dataImportFrame.dispose();
  }


    private static IconDialog defaultDialog;

    private static IconDialog filterReqAttributesWindow;

    private static IconDialog deleteDialog2;

    /** parent of the schema update progress. **/
    private static IconDialog schemaUpdateFrame;

    // excel support 
    private static IconDialog excelImportFrame;

    private static IconDialog internationalizationFrame;

    private static IconDialog purgeFrame;

    private static IconDialog modelsFrame;

    private static IconDialog glossariesFrame;

    protected static ProgressMonitor progressMonitor;

    /** Import worker thread. **/
    protected static CThread workerThread;

    protected static Timer        refreshTimer;

    protected static ProgressMonitor exportProgressMonitor;

    protected static SchemaUpdateThread currentView;

    protected static SchemaPatchThread connectionMonitor;

    protected static CThreadState monitorState;

    protected static Timer refreshTimer2;

    public static ModifyResultDialog importSession;

    public static ExecutionDetailsFrame importTracker;

    /**
     * Import data from an XML file into the data store.
     *
     * @param dataType type of the data to import
     * @param xmlFile file to read
     * @param algo import algorithm
     * @param create creation flag passed to the import job
     */
    public static void importXmlFile(short dataType,File xmlFile, short algo,boolean create)
    {
        // A file that is empty or contains only whitespace is reported as missing, not as badly
        // formatted.
        String sResult = CFileUtils.FileToString(xmlFile, "UTF-8");
        // null checkings....
        if (sResult.trim().length() <= 0) {
            CUtils.showErrorMessage(AppSettings.rootFrame,
                                    AppSettings.localization.getTerm("error.title.Missing_file"),
                                    AppSettings.localization.getTerm
                                    ("error.content._Missing_file","XML"),
                                    0);
            return;
        }
        // create XML doc from string.. we cannot directly read xmlFile yet,
        // since it might include BOM (byte-order-mark)...
        Document d = CXmlDocumentFactory.createXMLDoc(sResult = CXmlDocumentFactory.removeBOMIfAnyFromXmlContent(sResult));
        if (d == null) {
            CUtils.showErrorMessage(AppSettings.rootFrame,
                                    AppSettings.localization.getTerm("error.title.Invalid_format"),
                                    AppSettings.localization.getTerm("error.content._Invalid_file_format","XML"),
                                    AppSettings.localization.getTerm("error.resolution.Check_your_xml_file"),
                                    0);
            return;
        }
        // adapt root Node & tag name with data type...
        Node rootNode = null;
        NodeList nodes = null;
        // Any dataType other than 2, 3 or 4 leaves nodes null, so the method shows the invalid
        // format error and returns before any job, monitor or timer is created.
        switch (dataType) {
            case 2 :
                rootNode  = CXmlDocumentFactory.getNodeFromXPath(d,"requirements");
                // An XPath starting with // searches the whole document, not only below rootNode.
                // The count therefore covers every requirement element in the file, and it is used
                // only as the progress maximum.
                nodes     = CXmlDocumentFactory.getNodeObjListFromXPath(rootNode,"//requirement");
                break;
            case 3 :
                rootNode  = CXmlDocumentFactory.getNodeFromXPath(d,"specifications");
                nodes     = CXmlDocumentFactory.getNodeObjListFromXPath(rootNode,"//specification");
                break;
            case 4 :
                rootNode  = CXmlDocumentFactory.getNodeFromXPath(d,"testplans");
                nodes     = CXmlDocumentFactory.getNodeObjListFromXPath(rootNode,"//test");
                break;
        }
        // basic checks.
        if (nodes == null) {
            CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,
                                    "[actions       ]  ","Maybe the XML provided does not match the expected type !?");
            CUtils.showErrorMessage(AppSettings.rootFrame,
                                    AppSettings.localization.getTerm("error.title.Invalid_format"),
                                    AppSettings.localization.getTerm("error.content._Invalid_file_format","XML"),
                                    AppSettings.localization.getTerm("error.resolution.Check_your_xml_file"),
                                    0);
            return;
        }
        int nodsRnge = nodes.getLength();
        CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,
                                "[actions       ]  ","nb node to read: "+nodsRnge);
        // create progress monitoring.
        UIManager.put("ProgressMonitor.progressText",AppSettings.localization.getTerm("window_title.Data_import"));
        // UIManager.put changes process-wide defaults, so every later option pane and progress
        // monitor uses this text and minimum size. It must run before the monitor pops up.
        UIManager.put("OptionPane.minimumSize",new CDimension(AppSettings.scaleX,400,110));
        importProgressMonitor = new ProgressMonitor(dataImportFrame,
                                                      AppSettings.localization.getTerm("label.reading")+"...",
                                                      "",0,nodsRnge);
        // Both delays are set to zero so the monitor appears at once. Otherwise it would wait for
        // the ProgressMonitor defaults before deciding whether to show.
        importProgressMonitor.setMillisToDecideToPopup(0);
        importProgressMonitor.setMillisToPopup(0);
        // create import job...
        switch (dataType) {
            // Only 2, 3 or 4 can reach this switch, because other types returned earlier. This
            // switch therefore always assigns workerThread.
            case 2 : workerThread = new RequirementImportThread (importThreadState,rootNode,algo,create); break;
            case 3 : workerThread = new TestLinkImportThread    (importThreadState,rootNode,algo,create); break;
            case 4 : workerThread = new TestImportThread2       (importThreadState,rootNode,algo,create); break;
        }
        
        // create import tracker refreshment process...
        refreshTimer = new Timer(200, null);
        ThreadProgressUpdater pu2;
        refreshTimer.addActionListener(pu2 = new ThreadProgressUpdater(refreshTimer,importProgressMonitor,workerThread,importThreadState));
        // run both threads.
        synchronized(importThreadState) {
            importThreadState.setState((short) 2);
            importThreadState.notify( );
        }
        workerThread.start();
        refreshTimer.start( );
    }

    /**
     * Shows the import from Excel screen.
     */
    public static void showExcelImportScreen()
    {
        CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[actions       ]  ","importing data from Excel...");
        ExcelImportPanel editor = new ExcelImportPanel();

        // A new dialog is created on every call. The dispose method below acts only on the most
        // recent one.
        excelImportFrame = new IconDialog();
        showDialog(excelImportFrame,
                   editor,
                   AppSettings.localization.getTerm("window_title.Import_from_Excel"),
                                 editor.getButtons().getDefaultButton() // add buttons at the bottom.
                   );
    }

    /**
     * Dispose import data from Excel display.
     */
    public static void disposeExcelImportScreen()
    {
        CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[actions       ]  ","disposing import data from Excel...");
        // Precondition is that showExcelImportScreen has run, because the field is null until
        // then.
        excelImportFrame.dispose();
    }

    /**
     * Returns as soon as the worker is started. No latch is handed over, so a caller of this
     * method has no handle to wait for the end of the import.
     */
    public static void startDataImport(short dataMap, File f,int offset,short algo)
    {
        startDataImportAsync(dataMap, f, offset, algo, null);
    }

    /**
     * The latch is passed to the job unchanged, and the method itself returns right after starting
     * the worker and the timer.
     */
    public static void startDataImportAsync(short dataMap, File f,int offset,short algo,CountDownLatch cdl)
    {
        // rowCount is both the progress maximum and the row count handed to the job, so both agree
        // on how many rows the import covers.
        int rowCount = ImportTaskUtils.countUsefulRows(f,offset);

        // create progress monitoring.
        UIManager.put("ProgressMonitor.progressText",AppSettings.localization.getTerm("window_title.Data_import"));
        UIManager.put("OptionPane.minimumSize",new CDimension(AppSettings.scaleX,400,110));
        // The Excel import screen is the parent of this monitor, so this import is expected to be
        // started from that screen.
        importProgressMonitor = new ProgressMonitor(excelImportFrame,
                                                      AppSettings.localization.getTerm("label.reading")+"...",
                                                      "",0,rowCount);
        importProgressMonitor.setMillisToDecideToPopup(0);
        importProgressMonitor.setMillisToPopup(0);


        // Codes 20 to 25 build jobs without the algo argument. Every job receives rowCount and the
        // latch as given, and the latch may be null.
        // Each code runs the thread whose worker imports that kind (1 SUTs, 2 requirements, 3 specifications,
        // 4 tests, 6 defects, 7 assets, 8 glossary terms, 9 users, 20-25 links), as its import.excel.* status shows.
        switch (dataMap) {
            case 1 :
                workerThread = new ImportThread6(importThreadState, f, offset, rowCount, algo, cdl);
                break;
            case 2  : workerThread = new ImportThread7(importThreadState,f,offset,rowCount,algo,cdl); break;
            case 3  : workerThread = new ImportThread(importThreadState,f,offset,rowCount,algo,cdl); break;
            case 4  : workerThread = new ImportThread3(importThreadState,f,offset,rowCount,algo,cdl); break;
            case 6  : workerThread = new BugLatchImportThread(importThreadState,f,offset,rowCount,algo,cdl); break;
            case 7  : workerThread = new ImportContext(importThreadState,f,offset,rowCount,algo,cdl); break;
            case 8  : workerThread = new LatchImportThread(importThreadState,f,offset,rowCount,algo,cdl); break;
            case 9  : workerThread = new ImportWorkerThread(importThreadState, f, offset, rowCount,algo,cdl); break;
            case 20 : workerThread = new ImportThread5(importThreadState,f,offset,rowCount,cdl); break;
            case 21 : workerThread = new ImportThread4(importThreadState,f,offset,rowCount,cdl); break;
            case 22 : workerThread = new SpecsImportJob(importThreadState,f,offset,rowCount,cdl); break;
            case 23 : workerThread = new ImportThread9(importThreadState,f,offset,rowCount,cdl); break;
            case 24 : workerThread = new ImportThread2(importThreadState,f,offset,rowCount,cdl); break;
            case 25 : workerThread = new ImportContext2(importThreadState,f,offset,rowCount,cdl); break;
        }
        // create import tracker refreshment process...
        refreshTimer = new Timer(200, null);
        ThreadProgressUpdater pu;
        refreshTimer.addActionListener(pu = new ThreadProgressUpdater(refreshTimer,importProgressMonitor,workerThread,importThreadState));
        // run both threads.
        synchronized(importThreadState) {
            importThreadState.setState((short) 2);
            importThreadState.notify( );
        }
        workerThread.start();
        refreshTimer.start( );
    }

    /**
     * Run schema update on model.
     *
     * @param classes items to update
     * @param model model number
     */
    public static void runSchemaUpdate(String[] classes, int model)
    {
        // create progress monitoring.
        int max = classes.length;
        // The model number is turned into text so it can fill the localized window title.
        UIManager.put("ProgressMonitor.progressText",AppSettings.localization.getTerm("window_title._Schema_update",""+model));
        UIManager.put("OptionPane.minimumSize",new CDimension(AppSettings.scaleX,400,110));
        exportProgressMonitor = new ProgressMonitor(schemaUpdateFrame,
                                            AppSettings.localization.getTerm("label.updating")+"...",
                                            "",0,max);
        exportProgressMonitor.setMillisToDecideToPopup(0);
        exportProgressMonitor.setMillisToPopup(0);
        
        // Each call replaces the static monitor, timer and thread fields shared with
        // runSchemaPatch. An earlier run keeps going, but these fields no longer point at it.
        currentView = new SchemaUpdateThread(monitorState,classes, model);
        refreshTimer2 = new Timer(200, null);
        ProgressUpdater pu5;
        refreshTimer2.addActionListener(pu5 = new ProgressUpdater(refreshTimer2,exportProgressMonitor,currentView,monitorState));
        // run both threads.
        synchronized(monitorState) {
            monitorState.setState((short) 2);
            monitorState.notify( );
        }
        currentView.start();
        refreshTimer2.start( );
    }

    /**
     * Run schema patching on model.
     *
     * @param model model number
     */
    public static void runSchemaPatch(int model)
    {
        // create progress monitoring.
        int max = 100;
        UIManager.put("ProgressMonitor.progressText",AppSettings.localization.getTerm("window_title._Schema_update",""+model));
        UIManager.put("OptionPane.minimumSize",new CDimension(AppSettings.scaleX,400,110));
        exportProgressMonitor = new ProgressMonitor(schemaUpdateFrame,
                                            AppSettings.localization.getTerm("label.patching")+"...",
                                            "",0,max);
        exportProgressMonitor.setMillisToDecideToPopup(0);
        exportProgressMonitor.setMillisToPopup(0);
        
        // Uses the same monitorState, exportProgressMonitor and refreshTimer2 as runSchemaUpdate,
        // so starting a patch overwrites whatever a running update had stored there.
        connectionMonitor = new SchemaPatchThread(monitorState, model);
        refreshTimer2 = new Timer(200, null);
        ProgressUpdater pu5;
        refreshTimer2.addActionListener(pu5 = new ProgressUpdater(refreshTimer2,exportProgressMonitor,connectionMonitor,monitorState));
        // run both threads.
        synchronized(monitorState) {
            monitorState.setState((short) 2);
            monitorState.notify( );
        }
        connectionMonitor.start();
        refreshTimer2.start( );
    }

    public static void showPurgeScreen()
    {
        CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[actions       ]  ","showing purge screen...");
        DeleteOldDataPanel editor = new DeleteOldDataPanel();

        purgeFrame = new IconDialog();
        showDialog(purgeFrame,
                   editor,
                   AppSettings.localization.getTerm("window_title.Cleanup"),
                   editor.getButtons().getDefaultButton() // add buttons at the bottom.
                   );
    }

    /**
     * Dispose purge screen.
     */
    public static void disposePurgeScreen()
    {
        CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[actions       ]  ","disposing purge screen...");
        // Precondition is that showPurgeScreen has run, because the field is null until then.
        purgeFrame.dispose();
    }

    public static void showModelsScreen()
    {
        CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[actions       ]  ","showing models screen...");
        ModelsImportPanel editor = new ModelsImportPanel();

        modelsFrame = new IconDialog();
        showDialog(modelsFrame,
                   editor,
                   AppSettings.localization.getTerm("window_title.Available_models"),
                   editor.getButtonBar().getDefaultButton() // add buttons at the bottom.
                   );
    }

    /**
     * Dispose available models.
     */
    public static void disposeModelsScreen()
    {
        CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[actions       ]  ","disposing models screen...");
        // Precondition is that showModelsScreen has run, because the field is null until then.
        modelsFrame.dispose();
    }

    public static void showGlossariesScreen()
    {
        CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[actions       ]  ","showing glossaries screen...");

        GlossaryImportPanel editor = new GlossaryImportPanel();
        glossariesFrame = new IconDialog();
        showDialog(glossariesFrame,
                editor,
                AppSettings.localization.getTerm("window_title.Available_glossaries"),
                editor.getBottomBar().getDefaultButton() // add buttons at the bottom.
                );
    }

    public static void disposeGlossariesScreen()
    {
        CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[actions       ]  ","disposing glossaries screen...");
        // Precondition is that showGlossariesScreen has run, because the field is null until then.
        glossariesFrame.dispose();
    }

    /**
     * Changes application settings: the settings dialog is created once, then shown again.
     */
    public static void showAppSettings()
    {
        CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[actions       ]  ","changing application settings...");
        if (CStudioMain.settingsScreen == null) {
            SettingsDialog settings = new SettingsDialog(CStudioMain.class);
            settings.buildDialog();
            CStudioMain.setSettingsScreen(settings);
        } else {
            // Showing the existing dialog again keeps whatever state it had when it was last
            // closed.
            CStudioMain.settingsScreen.getDialog().setVisible(true);
        }
    }

    /**
     * Changes per-users preferences.
     *
     */
    public static void showUserPreferences()
    {
        CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[actions       ]  ","changing user preferences settings...");
        // Unlike the application settings, the preferences dialog is built anew on every call.
        DialogOwner editor = new DialogOwner(CStudioMain.class);
        editor.buildDialog(); // create dialog.
        CStudioMain.setPreferencesScreen(editor); // display dialog.
    }

    /**
     * Set native internationalization.
     *  
     */
    public static void showInternationalizationScreen(){
        CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[actions       ]  ","changing internationalization settings...");

        TabbedCountryPanel tcountryEditor = new TabbedCountryPanel();
        internationalizationFrame = new IconDialog();
        showDialog(internationalizationFrame,
        		tcountryEditor, 
        		AppSettings.localization.getTerm("window_title.Internationalization"), 
                tcountryEditor.getFooter().getDefaultButton());
    }

    /**
     * Disposes internationalization settings.
     * 
     */
    public static void disposeInternationalizationScreen(){
        CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[actions       ]  ","disposing internationalization...");
        // Precondition is that showInternationalizationScreen has run, because the field is null
        // until then.
        internationalizationFrame.dispose();
    }

    public static void showAboutBox( ) {
        CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[actions       ]  ","displaying about box...");
        AboutDialog about = new AboutDialog();
    }

    /**
     * Refresh dashboard tracks: reload.
     */
    public static void refreshDashboardTracks(DashboardTrackTreeContainer vm)
    {
        CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[actions       ]  ","refreshing dashboard tracks...");
        vm.reload();
    }

    private static com.zenrano.xstudio.gui.IconDialog guiPanel;

    private static com.zenrano.xstudio.gui.IconDialog copySutDialog;

    protected static FilterThread pdfReport;

    /**
     * These fields hold only one filter run at a time. A new call to applyPresetFilter overwrites
     * the monitor, worker and timer references.
     */
    protected static FilterThread currentTask;

    /**
     * threadState is never assigned in this class, so it must be set before applyPresetFilter
     * runs. Otherwise the synchronized block throws NullPointerException.
     */
    protected static CThreadState threadState;

    /**
     * Keeps the dashboard task tree the main frame has just built (MainFrame.buildGui).
     */
    public static void setDashboard(com.zenrano.xstudio.gui.DashboardTaskTreeContainer pDashboardTaskTree) {
        dashboardTaskTree = pDashboardTaskTree;
    }

    /**
     * The instanceof chain is tested top to bottom, and the first match wins. A subtype must sit
     * above its supertype, or it takes the supertype's branch. Top-level trees are reloaded
     * through the toolbar panel, and embedded sub-trees through their owner panel. An unknown type
     * is only traced at level 2, and nothing is reloaded.
     */
    public static void refreshTree(TreeSpecHost node) {
        if (node instanceof com.zenrano.xstudio.gui.DashboardTaskTreeContainer) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ",
                    "refreshing dashboard task tree...");
            AppSettings.contentPanel.initDashboardTaskTree();
        } else if (node instanceof com.zenrano.xstudio.gui.UserTreeContainer) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing user tree...");
            AppSettings.contentPanel.refreshUserTreeSelected();
        } else if (node instanceof com.zenrano.xstudio.gui.SutTreeContainer) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing sut tree...");
            AppSettings.contentPanel.refreshSutTreeSelected();
        } else if (node instanceof com.zenrano.xstudio.gui.AgentTreePanel) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing agent tree...");
            AppSettings.contentPanel.refreshAgentTreeSelected();
        } else if (node instanceof com.zenrano.xstudio.gui.DocumentTreePanel) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing document tree...");
            AppSettings.contentPanel.refreshDocumentTreeSelected();
        }  else if (node instanceof com.zenrano.xstudio.gui.RequirementTreeContainer) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing req tree...");
            // The trigger runs before the reload. Any result other than 1 is only traced at level
            // 1, and the reload still happens.
            if (AppSettings.trigger != null) {
              if (AppSettings.trigger.onRequirementsTreeRefreshed().getResult() != 1) {
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[main          ]  ", "trigger.onRequirementsTreeRefreshed() returned a failure!");
                }
            }
            AppSettings.contentPanel.refreshRequirementTreeSelected();
        } else if (node instanceof com.zenrano.xstudio.gui.SpecTreeContainer) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing spec tree...");
            AppSettings.contentPanel.refreshSpecificationTreeSelected();
        } else if (node instanceof com.zenrano.xstudio.gui.TestTreeContainer) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing test tree...");
            if (AppSettings.trigger != null) {
              if (AppSettings.trigger.onTestsTreeRefreshed().getResult() != 1) {
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[main          ]  ", "trigger.onTestsTreeRefreshed() returned a failure!");
                }
            }
            AppSettings.contentPanel.refreshTestTreeSelected();
        } else if (node instanceof com.zenrano.xstudio.gui.CampaignTreePanel) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing campaign tree...");
            AppSettings.contentPanel.refreshCampaignTreeSelected();
        } else if (node instanceof com.zenrano.xstudio.gui.ProjectTreePanel) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing project tree...");
            AppSettings.contentPanel.refreshProjectTreeSelected();
        } else if (node instanceof com.zenrano.xstudio.gui.DefectTreePanel) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing defect tree...");
            if (AppSettings.trigger != null) {
              if (AppSettings.trigger.onBugsTreeRefreshed().getResult() != 1) {
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[main          ]  ", "trigger.onBugsTreeRefreshed() returned a failure!");
                }
            }
            AppSettings.contentPanel.reloadDefectTree();
        } else if (node instanceof com.zenrano.xstudio.gui.SqlReportTreeContainer) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing sql report tree...");
            AppSettings.contentPanel.refreshSqlReportTreeSelected();
        } else if (node instanceof com.zenrano.xstudio.gui.AssetTreeContainer) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing asset tree...");
            AppSettings.contentPanel.refreshAssetTreeSelected();
    	} else if (node instanceof SutTreeDisplayPanel) {
            // The owner panel decides what gets reloaded. An owner that is neither type is only
            // traced.
            if (((SutTreeDisplayPanel) node).getOwnerPanel() instanceof ItemDetailPanel) {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing spec - sut tree...");
                ((ItemDetailPanel) ((SutTreeDisplayPanel) node).getOwnerPanel()).loadCoverage();
            } else if (((SutTreeDisplayPanel) node).getOwnerPanel() instanceof ProjectSettings) {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing test - sut tree...");
                ((ProjectSettings) ((SutTreeDisplayPanel) node).getOwnerPanel()).reloadCoverage();
            } else {
                CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[actions       ]  ",
                        "undetermined sub-tree container ! " + node);
            }
        } else if (node instanceof SelectableTreePanel2) {
            if (((SelectableTreePanel2) node).getOwnerPanel() instanceof MainWindow) {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing sut - spec tree...");
                ((MainWindow) ((SelectableTreePanel2) node).getOwnerPanel()).refreshCoverageTab();
            } else {
                CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[actions       ]  ",
                        "undetermined sub-tree container ! " + node);
            }
        } else if (node instanceof SutTestPanel) {
            if (((SutTestPanel) node).getOwnerPanel() instanceof MainWindow) {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing sut - test tree...");
                ((MainWindow) ((SutTestPanel) node).getOwnerPanel()).refreshCoverageTab();
            } else if (((SutTestPanel) node).getOwnerPanel() instanceof RequirementTabsPanel) {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing req - test tree...");
                if (((SutTestPanel) node).getOwnerPanel() instanceof RequirementTabsPanel) {
                    ((RequirementTabsPanel) ((SutTestPanel) node).getOwnerPanel()).loadCoverage();
                } else if (((SutTestPanel) node).getOwnerPanel() instanceof RequirementDetailsPanel) {
                    ((RequirementDetailsPanel) ((SutTestPanel) node).getOwnerPanel()).refreshCoverage();
                } else if (((SutTestPanel) node).getOwnerPanel() instanceof RequirementDetailsPanel3) {
                    ((RequirementDetailsPanel3) ((SutTestPanel) node).getOwnerPanel()).refresh();
                }
            } else {
                CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[actions       ]  ",
                        "undetermined sub-tree container ! " + node);
            }
        } else if (node instanceof SutTreePanel2) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing sut - req tree...");
            ((MainWindow) ((SutTreePanel2) node).getOwnerPanel()).refreshCoverageTab();
        } else if (node instanceof RequirementTreePanel) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing req - sut tree...");
            if (((RequirementTreePanel) node).getOwnerPanel() instanceof RequirementTabsPanel) {
                ((RequirementTabsPanel) ((RequirementTreePanel) node).getOwnerPanel()).loadCoverage();
            } else if (((RequirementTreePanel) node).getOwnerPanel() instanceof RequirementDetailsPanel) {
                    ((RequirementDetailsPanel) ((RequirementTreePanel) node).getOwnerPanel()).refreshCoverage();
            	} else if (((RequirementTreePanel) node).getOwnerPanel() instanceof RequirementDetailsPanel3) {
            		((RequirementDetailsPanel3) ((RequirementTreePanel) node).getOwnerPanel()).refresh();
            }
        } else if (node instanceof ReqSpecTreePanel) {
        	CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing req - spec tree...");
            if (((ReqSpecTreePanel) node).getOwnerPanel() instanceof RequirementTabsPanel) {
                ((RequirementTabsPanel) ((ReqSpecTreePanel) node).getOwnerPanel()).loadCoverage();
            } else if (((ReqSpecTreePanel) node).getOwnerPanel() instanceof RequirementDetailsPanel) {
                ((RequirementDetailsPanel) ((ReqSpecTreePanel) node).getOwnerPanel()).refreshCoverage();
        	} else if (((ReqSpecTreePanel) node).getOwnerPanel() instanceof RequirementDetailsPanel3) {
        		((RequirementDetailsPanel3) ((ReqSpecTreePanel) node).getOwnerPanel()).refresh();
        	}
        } else if (node instanceof SpecRequestPanel) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing spec - req tree...");
            ((ItemDetailPanel) ((SpecRequestPanel) node).getOwnerPanel()).loadCoverage();
        } else if (node instanceof FilterTreePanel) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing spec - test tree...");
            ((ItemDetailPanel) ((FilterTreePanel) node).getOwnerPanel()).loadCoverage();
        } else if (node instanceof AuthTreePanel) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing test - user tree...");
            ((ProjectSettings) ((AuthTreePanel) node).getOwnerPanel()).reloadAuthor();
        } else if (node instanceof TestSpecPanel) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing test - spec tree...");
            ((ProjectSettings) ((TestSpecPanel) node).getOwnerPanel()).reloadCoverage();
        } else if (node instanceof SelectedNodesPanel) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing test - req tree...");
            // An owner that is neither ProjectSettings nor Campaign is left as is, with no trace.
            ResultsTabsPanel gui = ((SelectedNodesPanel) node).getOwnerPanel();
            if (gui instanceof ProjectSettings) {
                ((ProjectSettings) gui).reloadCoverage();
            } else if (gui instanceof Campaign) {
                ((Campaign) gui).refreshTreeSelection();
            }
        } else if (node instanceof TestDependencyPanel) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ",
                    "refreshing test - dependencies tree...");
            // Direction 1 reloads the "from" tree and 2 the "to" tree. Any other value does
            // nothing.
            if (((TestDependencyPanel) node).getLevel() == 1) {
                ((DependenciesPanel) ((TestDependencyPanel) node).getParentBasePanel()).refreshFromTree();
            } else if (((TestDependencyPanel) node).getLevel() == 2) {
                ((DependenciesPanel) ((TestDependencyPanel) node).getParentBasePanel()).refreshToTree();
            }
        } else if (node instanceof SelectableTreePanel3) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing defect - test tree...");
            ResultsTabsPanel gui = ((SelectableTreePanel3) node).getOwnerPanel();
            if (gui instanceof DefectDetailPanel) {
                ((DefectDetailPanel) gui).refresh();
            } else if (gui instanceof DefectDetailsPanel) {
                ((DefectDetailsPanel) gui).loadImpact();
            } else if (gui instanceof DefectDetailPanel) {
                ((DefectDetailPanel) gui).refresh();
            }
        } else if (node instanceof ListDisplayPanel2) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing defect - campaign tree...");
            ResultsTabsPanel gui = ((ListDisplayPanel2) node).getOwnerPanel();
            if (gui instanceof Campaign) {
                ((Campaign) gui).reloadDetails();
            }
        } else if (node instanceof CampaignTestsPanel) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing campaign - test tree...");
            ((CampaignResultsPanel) ((CampaignTestsPanel) node).getOwnerPanel()).refreshContent();
        } else if (node instanceof SessionDisplayPanel2) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ",
                    "refreshing session - all results trees...");
            ((Campaign) ((SessionDisplayPanel2) node).getOwnerPanel()).refreshTreeSelection();
        } else if (node instanceof TestCaseEditorPanel) {
            // The procedure is read again from the database by the testcase panel holding it. Any
            // other owner (creation, copy and read-only views) is only traced.
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing testcase - step tree...");
            ResultsTabsPanel gui = ((TestCaseEditorPanel) node).getOwnerPanel();
            if (gui instanceof TestcaseDetailsPanel) {
                ((TestcaseDetailsPanel) gui).reloadProcedure();
            } else if (gui instanceof CaseNode) {
                ((CaseNode) gui).reloadProcedure();
            }
        } else if (node instanceof SubSessionPanel) {
            // This branch and the next three only trace. No tree is reloaded for these containers.
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing campaign tree...");
        } else if (node instanceof SubCasePanel) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing test tree...");
        } else if (node instanceof UserRightsPanel) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing right tree...");
        } else if (node instanceof FilterConfPanel) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "(NOT) refreshing filter tree...");
        } else {
            CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[actions       ]  ",
                    "undetermined tree container ! " + node);
        }
    }

    /**
     * Expands tree
     */
    public static void expandAllNodes(TreeSpecHost node) {
        // The expand, collapse and expand-except helpers do nothing when the node or its tree
        // factory is null.
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "expanding all nodes...");
        if ((node != null) && (node.getTreeFactory() != null)) {
            node.getTreeFactory().expandAllTree(true);
        }
    }

    /**
     * Expands tree excepted for testcases nodes
     */
    public static void expandAllNodesExceptTestcases(TreeSpecHost node) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ",
                "expanding all nodes excepted for testcases...");
        if ((node != null) && (node.getTreeFactory() != null)) {
            node.getTreeFactory().expandNonLeaves(true);
        }
    }

    public static void collapseAllNodes(TreeSpecHost node) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "collapsing all nodes...");
        if ((node != null) && (node.getTreeFactory() != null)) {
            node.getTreeFactory().collapseAll();
        }
    }

    /**
     * The spec tree is refreshed only when the specification lifecycle setting is on. The
     * dashboard tree, the tracks and the session flush go through mainFrame after all the trees.
     */
    public static void refreshAllTrees(MainFrame mainFrame) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "refreshing all trees...");

        // Each call goes through refreshTree. A getter that returns a type not in its chain only
        // produces a trace.
        refreshTree(AppSettings.contentPanel.getTestTree());

        if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
            refreshTree(AppSettings.contentPanel.getSpecificationTree());
        }

        refreshTree(AppSettings.contentPanel.getRequirementTree());
        refreshTree(AppSettings.contentPanel.getSutTree());
        refreshTree(AppSettings.contentPanel.getCampaignTree());
        refreshTree(AppSettings.contentPanel.getDefectTree());
        refreshTree(AppSettings.contentPanel.getProjectTree());
        refreshTree(AppSettings.contentPanel.getUserTree());
        refreshTree(AppSettings.contentPanel.getAssetTree());
        refreshTree(AppSettings.contentPanel.getAgentTree());
        refreshTree(AppSettings.contentPanel.getDocumentTree());
        refreshTree(AppSettings.contentPanel.getSqlReportTree());

        mainFrame.initDashboardTaskTree();

        mainFrame.initPublicTracks();
        mainFrame.initPrivateTracks();
        mainFrame.flushSession();
    }

    /**
     * node must be non-null and have a tree factory with a TreeTableModel2 model. There is no null
     * check here.
     */
    public static void applySelectedNodesFilter(TreeSpecHost node, boolean isActivated) {
        ObjectTreeManager treeFactory = node.getTreeFactory();
        TreeTableModel2 model = (TreeTableModel2) treeFactory.getTreeView().getModel();

        if (isActivated) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ",
                    "hiding all non-selected "
                            +    "(manual selection AND preset filter) nodes...");

            // The node flag is set before the model filter is applied, so the flag already holds
            // the new value when filtering runs.
            node.setShowingOnlySelectedNodes(true);
            model.applyFilter(new ResultFilter());
        } else {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing all nodes...");

            node.setShowingOnlySelectedNodes(false);
            model.clearFilter();
        }
        // Stats are recomputed only for test trees. refreshModel runs last so the view redraws
        // after the filter and the stats change.
        if (treeFactory instanceof TreeFactoryImpl2) {
            ((TreeFactoryImpl2) treeFactory).refreshStats();
        }
        treeFactory.refreshModel();
    }

    /**
     * A null toggle leaves the filter unchanged, but stats and the model are still refreshed.
     */
    public static void applySelectedNodesFilterToggle(TreeSpecHost node, JToggleButton applySelectedItemsFilter) {
        ObjectTreeManager treeFactory = node.getTreeFactory();
        TreeTableModel2 model = (TreeTableModel2) treeFactory.getTreeView().getModel();

        if (applySelectedItemsFilter != null) {
            if (applySelectedItemsFilter.isSelected()) {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ",
                        "hiding all non-selected "
                                +    "(manual selection AND preset filter) nodes...");
                // The button text names the opposite action. While filtering, it offers "show
                // all".
                applySelectedItemsFilter.setText(FilterPanel.SHOW_ALL_ITEMS_LABEL);

                node.setShowingOnlySelectedNodes(true);
                model.applyFilter(new ResultFilter());
            } else {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing all nodes...");
                applySelectedItemsFilter.setText(FilterPanel.showSelectedOnlyLabel);

                node.setShowingOnlySelectedNodes(false);
                model.clearFilter();
            }
        }
        if (treeFactory instanceof TreeFactoryImpl2) {
            ((TreeFactoryImpl2) treeFactory).refreshStats();
        }
        treeFactory.refreshModel();
    }

    /**
     * Table variant: only the table model filter changes, and nothing else is refreshed. A null
     * toggle makes this a no-op. The three methods below follow the same rule.
     */
    public static void toggleUnselectedNodesTest(TestDetailPanel node, JToggleButton applySelectedItemsFilter) {
        ObjectTableModel tableModel = node.getSelection().getTable().getModel();

        if (applySelectedItemsFilter != null) {
            if (applySelectedItemsFilter.isSelected()) {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "hiding all non-selected nodes...");

                applySelectedItemsFilter.setText(FilterPanel.SHOW_ALL_ITEMS_LABEL);

                tableModel.applyFilter(true);
            } else {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing all nodes...");

                applySelectedItemsFilter.setText(FilterPanel.showSelectedOnlyLabel);

                tableModel.applyFilter(false);
            }
        }
    }

    public static void toggleUnselectedNodesExplanation(ExplanationDetailPanel node, JToggleButton applySelectedItemsFilter) {
        ObjectTableModel tableModel = node.getSelection().getTable().getModel();

        if (applySelectedItemsFilter != null) {
            if (applySelectedItemsFilter.isSelected()) {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "hiding all non-selected nodes...");

                applySelectedItemsFilter.setText(FilterPanel.SHOW_ALL_ITEMS_LABEL);

                tableModel.applyFilter(true);
            } else {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing all nodes...");

                applySelectedItemsFilter.setText(FilterPanel.showSelectedOnlyLabel);

                tableModel.applyFilter(false);
            }
        }
    }

    public static void toggleUnselectedNodesParamCombination(ParamCombinationPanel node, JToggleButton applySelectedItemsFilter) {
        ObjectTableModel tableModel = node.getTable().getTable().getModel();

        if (applySelectedItemsFilter != null) {
            if (applySelectedItemsFilter.isSelected()) {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "hiding all non-selected nodes...");

                applySelectedItemsFilter.setText(FilterPanel.SHOW_ALL_ITEMS_LABEL);

                tableModel.applyFilter(true);
            } else {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing all nodes...");

                applySelectedItemsFilter.setText(FilterPanel.showSelectedOnlyLabel);

                tableModel.applyFilter(false);
            }
        }
    }

    public static void toggleUnselectedNodesParams(ParamsDisplayPanel node, JToggleButton applySelectedItemsFilter) {
        ObjectTableModel tableModel = node.getParamTable().getTable().getModel();

        if (applySelectedItemsFilter != null) {
            if (applySelectedItemsFilter.isSelected()) {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "hiding all non-selected nodes...");

                applySelectedItemsFilter.setText(FilterPanel.SHOW_ALL_ITEMS_LABEL);

                tableModel.applyFilter(true);
            } else {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing all nodes...");

                applySelectedItemsFilter.setText(FilterPanel.showSelectedOnlyLabel);

                tableModel.applyFilter(false);
            }
        }
    }

    /**
     * The flag lives in AppSettings, so it affects every project tree view, not only the caller's.
     */
    public static void setTestFilterEnabled(ProjectTreeFactory pojo, boolean enabled) {
        AppSettings.hideEmpty = enabled;
        AppSettings.contentPanel.refreshProjectTreeSelected();
    }

    /**
     * The flag is global in the same way as in setTestFilterEnabled.
     */
    public static void setSpecFilterEnabled(ProjectTreeFactory pojo, boolean enabled) {
        AppSettings.showDetails = enabled;
        AppSettings.contentPanel.refreshProjectTreeSelected();
    }

    /**
     * The defect tree is always reloaded, whichever node is passed. Embedded defect lists also
     * reload their owner panel.
     */
    public static void applyContainerFilter(TreeSpecHost node, boolean enabled) {
        AppSettings.forceReload = enabled;
        AppSettings.contentPanel.refreshDefectTreeKeeping(false);
        // The main defect tree needs nothing beyond the reload above. An unrecognised owner inside
        // ListDisplayPanel2 is skipped with no trace.
        if (!(node instanceof com.zenrano.xstudio.gui.DefectTreePanel)) {
            if (node instanceof ListDisplayPanel2) {
                ResultsTabsPanel gui = ((ListDisplayPanel2) node).getOwnerPanel();
                if (gui instanceof RequirementTabsPanel) {
                    ((RequirementTabsPanel) gui).loadDefects();
                } else if (gui instanceof ItemDetailPanel) {
                    ((ItemDetailPanel) gui).loadDefects();
                } else if (gui instanceof ProjectSettings) {
                    ((ProjectSettings) gui).reloadDefects();
                } else if (gui instanceof Campaign) {
                    ((Campaign) gui).reloadDetails();
                } else if (gui instanceof MainWindow) {
                    ((MainWindow) gui).refreshDefects();
                }
            } else {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[actions       ]  ", "unknown conainer");
            }
        }
    }

    /**
     * operator is compared with localized combobox terms, so callers must pass the localized
     * string, not a fixed keyword.
     */
    public static void applyPresetFilter(TreeHost2 node, boolean enabled, String operator) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ",
                "checking nodes matching preset " + "filter test (" + operator + ")...");

        if (enabled) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "filter enabled");

            FilterableTreeNode root = node.getTreeFactory().getRootNode();
            FilterableTreeNode oracleRoot = node.getSelectedNode();

            if (root == null) {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[actions       ]  ",
                        "null root test tree node !!!");
            } else if (oracleRoot == null) {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[actions       ]  ",
                        "null root filter tree node !!!");
            } else {
                // The root user object is cast to TestNode. A tree whose root holds anything else
                // throws ClassCastException. Its test count becomes the progress maximum.
                int nbTestcases = ((TestNode) root.getUserObject()).getNbTests();

                // UIManager.put changes global Swing defaults. Every ProgressMonitor and option
                // pane created later uses this text and minimum size.
                UIManager.put("ProgressMonitor.progressText", "Test tree filtering");
                UIManager.put(
                        "OptionPane.minimumSize", new CDimension(AppSettings.scaleX, 400,
                        110));
                // With 0 tests, the minimum equals the maximum. The monitor is still created.
                progressMonitor = new ProgressMonitor(node.getPanel3(), "Filtering...", "", 0, nbTestcases);
                // Both delays are 0, so the monitor may pop up at once instead of after Swing's
                // default wait.
                progressMonitor.setMillisToDecideToPopup(0);
                progressMonitor.setMillisToPopup(0);

                // Blocks the calling thread for 200 ms before the worker is built. On the event
                // thread, the UI stalls for that time.
                CUtils.sleep(200L);

                // an AND combination with no nodes of this type falls back to OR
                if ((operator.equals(AppSettings.localization.getTerm("combobox.AND")))
                        && (node.getTreeFactory().getCheckedIdsOfType((short) 6).size() == 0)) {
                    operator = AppSettings.localization.getTerm("combobox.OR");
                }

                // The worker gets the shared threadState, so the worker and the progress listener
                // see the same state object.
                pdfReport = new FilterThread(node, threadState, root, oracleRoot, operator);
                // javax.swing.Timer fires on the event thread every 200 ms. The listener gets the
                // timer, monitor, worker and state, so progress updates run on that thread.
                filterTimer = new Timer(200, null);
                ThreadProgressListener taskPerformer = new ThreadProgressListener(node, filterTimer, progressMonitor,
                        pdfReport, threadState);
                filterTimer.addActionListener(taskPerformer);

                // The state is set and notify is called while holding the lock, as Object.notify
                // requires. Otherwise it throws IllegalMonitorStateException. notify wakes only
                // one waiting thread.
                synchronized (threadState) {
                    threadState.setState((short) 2);
                    threadState.notify();
                }

                // The worker starts before the timer, so the first tick already finds it running.
                pdfReport.start();
                filterTimer.start();
            }
        } else {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "filter disabled");

            // Disabling resets every node under the root to status 1. The model is then refreshed
            // so the tree shows the reset.
            node.getTreeFactory().setFilterStateAll(node.getTreeFactory().getRootNode(), (short) 1);
            node.getTreeFactory().refreshModel();
        }
    }

    /**
     * Holds the step editor opened by showAddStep. No dispose method in this class closes it.
     */
    private static com.zenrano.xstudio.gui.IconDialog customFieldDialog;

    private static com.zenrano.xstudio.gui.IconDialog parameterEditWindow;

    private static com.zenrano.xstudio.gui.IconDialog checkEditWindow;

    private static com.zenrano.xstudio.gui.IconDialog attributeWindow;

    private static com.zenrano.xstudio.gui.IconDialog mainWindow;

    private static com.zenrano.xstudio.gui.IconDialog searchWindow;

    private static com.zenrano.xstudio.gui.IconDialog filterTestWindow;

    private static com.zenrano.xstudio.gui.IconDialog filterReqWindow;

    private static com.zenrano.xstudio.gui.IconDialog searchNameWindow;

    private static com.zenrano.xstudio.gui.IconDialog filterTestNameWindow;

    private static com.zenrano.xstudio.gui.IconDialog filterReqNameWindow;

    private static com.zenrano.xstudio.gui.IconDialog previewWindow;

    private static com.zenrano.xstudio.gui.IconDialog helpWindow;

    private static com.zenrano.xstudio.gui.IconDialog testplanChooserWindow;

    private static com.zenrano.xstudio.gui.IconDialog sutReportChooserWindow;

    private static com.zenrano.xstudio.gui.IconDialog requirementReportChooserWindow;

    /**
     * Holds the specification report chooser, not a column picker. It is closed by
     * disposeSpecificationReportChooser.
     */
    private static com.zenrano.xstudio.gui.IconDialog columnsPickerWindow;

    /**
     * Holds the task report chooser, and is closed by disposeTaskReportChooser.
     */
    private static com.zenrano.xstudio.gui.IconDialog columnsFilterWindow;

    /**
     * Shared by both defect report chooser entry points, so disposeDefectReportChooser closes
     * whichever of them was opened last.
     */
    private static com.zenrano.xstudio.gui.IconDialog columnsFilterMapWindow;

    /**
     * Shared by the three defect choosers (campaign session, exploratory session and bug
     * generation), and closed by disposeDefectChooser.
     */
    private static com.zenrano.xstudio.gui.IconDialog auditLogWindow;

    /**
     * Holds the SUT filter settings dialog.
     */
    private static com.zenrano.xstudio.gui.IconDialog expressionEditWindow;

    private static com.zenrano.xstudio.gui.IconDialog requirementSettingsWindow;

    /**
     * Holds the specification filter settings dialog.
     */
    private static com.zenrano.xstudio.gui.IconDialog parameterAddWindow;

    /**
     * Holds the defect filter settings dialog.
     */
    private static com.zenrano.xstudio.gui.IconDialog checkAddWindow;

    private static com.zenrano.xstudio.gui.IconDialog assetSettingsWindow;

    private static com.zenrano.xstudio.gui.IconDialog attachmentWindow;

    /**
     * Holds the requirement search dialog opened by searchRequirements.
     */
    private static com.zenrano.xstudio.gui.IconDialog deleteDialogCp;

    public static void showTestplanChooser(
            ResultsTabsPanel context
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing individual testplan chooser..."
            );
        ReportPanel2 chooser;
        
        chooser = new ReportPanel2(context);
        // The chooser is built before any dialog exists, so it can abort first. When it does, no
        // dialog is shown and the field keeps its previous value. A later dispose call would then
        // act on that older dialog, or find null if none was ever opened.
        if (!chooser.isCancelled()) {
            testplanChooserWindow = new com.zenrano.xstudio.gui.IconDialog();
            PanelNavigator.showDialog(
                testplanChooserWindow,
                chooser,
                AppSettings.localization.getTerm("window_title.Testplan_chooser"),
                chooser.getControlBar().getDefaultButton()
                );
        }
    }

    /**
     * Call this only after showTestplanChooser has opened a dialog. Until then the field is null,
     * and dispose throws a NullPointerException.
     */
    public static void disposeTestplanChooser(
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "disposing individual testplan chooser..."
            );
        testplanChooserWindow.dispose();
    }

    public static void showSutReportChooser(
            ResultsTabsPanel context
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing sut report chooser..."
            );
        ReportFormPanel2 chooser;
        
        chooser = new ReportFormPanel2(context);
        // This follows the same abort rule as showTestplanChooser. An aborted chooser leaves
        // sutReportChooserWindow unchanged.
        if (!chooser.isCancelled()) {
            sutReportChooserWindow = new com.zenrano.xstudio.gui.IconDialog();
            PanelNavigator.showDialog(
                sutReportChooserWindow,
                chooser,
                AppSettings.localization.getTerm("window_title.Report_chooser"),
                chooser.getButtonBar().getDefaultButton()
                );
        }
    }

    public static void disposeSutReportChooser(
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "disposing sut report chooser..."
            );
        sutReportChooserWindow.dispose();
    }

    public static void showRequirementReportChooser(
            ResultsTabsPanel context
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing requirement report chooser..."
            );
        ReportPanel chooser;
        
        chooser = new ReportPanel(context);
        // An aborted chooser leaves requirementReportChooserWindow unchanged.
        if (!chooser.isCancelled()) {
            requirementReportChooserWindow = new com.zenrano.xstudio.gui.IconDialog();
            PanelNavigator.showDialog(
                requirementReportChooserWindow,
                chooser,
                AppSettings.localization.getTerm("window_title.Report_chooser"),
                chooser.getButtons().getDefaultButton()
                );
        }
    }

    public static void disposeRequirementReportChooser(
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "disposing requirement report chooser..."
            );
        requirementReportChooserWindow.dispose();
    }

    public static void showSpecificationReportChooser(
            ResultsTabsPanel context
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing specification report chooser..."
            );
        ReportFormPanel chooser;
        
        chooser = new ReportFormPanel(context);
        // An aborted chooser leaves columnsPickerWindow unchanged.
        if (!chooser.isDestinationCancelled()) {
            columnsPickerWindow = new com.zenrano.xstudio.gui.IconDialog();
            PanelNavigator.showDialog(
                columnsPickerWindow,
                chooser,
                AppSettings.localization.getTerm("window_title.Report_chooser"),
                chooser.getButtonPanel().getDefaultButton()
                );
        }
    }

    public static void disposeSpecificationReportChooser(
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "disposing specification report chooser..."
            );
        columnsPickerWindow.dispose();
    }

    public static void showTaskReportChooser(
            ResultsTabsPanel context
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing task report chooser..."
            );
        ReportCreationPanel chooser;
        
        chooser = new ReportCreationPanel(context);
        // An aborted chooser leaves columnsFilterWindow unchanged.
        if (!chooser.isCancelled()) {
            columnsFilterWindow = new com.zenrano.xstudio.gui.IconDialog();
            PanelNavigator.showDialog(
                columnsFilterWindow,
                chooser,
                AppSettings.localization.getTerm("window_title.Report_chooser"),
                chooser.getButtonPanel().getDefaultButton()
                );
        }
    }

    public static void disposeTaskReportChooser(
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "disposing task report chooser..."
            );
        columnsFilterWindow.dispose();
    }

    public static void showDefectReportChooser(
            ResultsTabsPanel context
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing defect report chooser..."
            );
        ReportGenerationPanel chooser;
        
        chooser = new ReportGenerationPanel(context);
        // An aborted chooser leaves columnsFilterMapWindow unchanged.
        if (!chooser.isCancelled()) {
            columnsFilterMapWindow = new com.zenrano.xstudio.gui.IconDialog();
            PanelNavigator.showDialog(
                columnsFilterMapWindow,
                chooser,
                AppSettings.localization.getTerm("window_title.Report_chooser"),
                chooser.getButtons().getDefaultButton()
                );
        }
    }

    /**
     * This is the same chooser as showDefectReportChooser, built from a defect list instead of a
     * results tab. Both write the same field, so only the most recent one can be disposed.
     */
    public static void showDefectReportChooserFromContext(
            DefectSearchPanel context
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing defect report chooser..."
            );
        ReportGenerationPanel chooser;
        
        chooser = new ReportGenerationPanel(context);
        if (!chooser.isCancelled()) {
            columnsFilterMapWindow = new com.zenrano.xstudio.gui.IconDialog();
            PanelNavigator.showDialog(
                columnsFilterMapWindow,
                chooser,
                AppSettings.localization.getTerm("window_title.Report_chooser"),
                chooser.getButtons().getDefaultButton()
                );
        }
    }

    /**
     * This closes the dialog from whichever defect report chooser method ran last. The field is
     * null if neither has shown a dialog.
     */
    public static void disposeDefectReportChooser(
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "disposing defect report chooser..."
            );
        columnsFilterMapWindow.dispose();
    }

    /**
     * Unlike the report choosers, the panel has no abort check here, so the dialog is always
     * created and shown.
     */
    public static void showDefectChooserForCampaign(
            SessionDisplayPanel2 sessionPanel
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing defect chooser (CDispPanel_CampaignSessionContent)..."
            );
        LinkedDefectsPanel chooser;
        
        chooser = new LinkedDefectsPanel(sessionPanel);
        auditLogWindow = new com.zenrano.xstudio.gui.IconDialog();
        // This uses the seven-argument showDialog overload. The two flags and the trailing null
        // are passed the same way as in showDefectChooserForExploratory.
        PanelNavigator.showDialog(
            auditLogWindow,
            chooser,
            AppSettings.localization.getTerm("window_title.Defects_chooser"),
            false,
            false,
            chooser.getButtonsPanel().getDefaultButton(),
            null
            );
    }

    public static void showDefectChooserForExploratory(
            CreateExploratorySessionPanel sessionPanel
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing defect chooser (CPanel_RunExploratorySession)..."
            );
        DefectLinkPanel chooser;
        
        chooser = new DefectLinkPanel(sessionPanel);
        auditLogWindow = new com.zenrano.xstudio.gui.IconDialog();
        PanelNavigator.showDialog(
            auditLogWindow,
            chooser,
            AppSettings.localization.getTerm("window_title.Defects_chooser"),
            false,
            false,
            chooser.getButtonPanel().getDefaultButton(),
            null
            );
    }

    /**
     * Of the three defect choosers, this one alone passes true as the first flag to showDialog.
     * The rest of the call is the same.
     */
    public static void showDefectChooserForBugGeneration(
            LauncherStatus launcher
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing defect chooser (CPanel_GenerateBugs)..."
            );
        LinkDefectsPanel chooser;
        
        chooser = new LinkDefectsPanel(launcher);
        auditLogWindow = new com.zenrano.xstudio.gui.IconDialog();
        PanelNavigator.showDialog(
            auditLogWindow,
            chooser,
            AppSettings.localization.getTerm("window_title.Defects_chooser"),
            true,
            false,
            chooser.getButtonBar().getDefaultButton(),
            null
            );
    }

    /**
     * All three defect choosers share auditLogWindow, so this closes only the most recently opened
     * one.
     */
    public static void disposeDefectChooser(
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "disposing defect chooser..."
            );
        auditLogWindow.dispose();
    }

    /**
     * idx and node are handed unchanged to the revision panel, which decides how they select the
     * attachment.
     */
    public static void showAttachmentRevisions(
            AttachmentsPanel attachmentsPanel,
            int idx,
            Node node
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing attachment revisions..."
            );
        AttachmentRevisionPanel revisionPanel;
        
        revisionPanel = new AttachmentRevisionPanel(attachmentsPanel, idx, node);
        attachmentWindow = new com.zenrano.xstudio.gui.IconDialog();
        // The preferred size is set on the dialog before showDialog receives it. The width and
        // height given are 450 and 350, passed together with AppSettings.scaleX.
        attachmentWindow.setPreferredSize(new CDimension(AppSettings.scaleX, 450, 350));
        // This uses the overload that takes a default button argument, given as null here.
        PanelNavigator.showDialog(
            attachmentWindow,
            revisionPanel,
            AppSettings.localization.getTerm("window_title.Attachment_revisions"),
            null
            );
    }

    public static void showSearchChooser(
            SearchActions caller,
            short actionType
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing search chooser..."
            );
        SearchFilterPanel filterPanel;

        // actionType is passed through unchanged to the filter panel.
        filterPanel = new SearchFilterPanel(caller, actionType);
        searchWindow = new com.zenrano.xstudio.gui.IconDialog();
        PanelNavigator.showDialog(
            searchWindow,
            filterPanel,
            AppSettings.localization.getTerm("window_title.Search_chooser"),
            filterPanel.getButtons().getDefaultButton()
            );
    }

    public static void disposeSearchChooser(
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "disposing search chooser..."
            );
        searchWindow.dispose();
    }

    public static void showFilterTestChooser(
            FilterConfPanel caller
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing filter test chooser..."
            );
        FilterChoicePanel2 chooser;

        // The caller is a FilterConfPanel, the same panel type that
        // showFilterTestAttributesSettings builds.
        chooser = new FilterChoicePanel2(caller);
        filterTestWindow = new com.zenrano.xstudio.gui.IconDialog();
        PanelNavigator.showDialog(
            filterTestWindow,
            chooser,
            AppSettings.localization.getTerm("window_title.Filter_chooser"),
            chooser.getButtonPanel().getDefaultButton()
            );
    }

    public static void disposeFilterTestChooser(
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "disposing filter test chooser..."
            );
        filterTestWindow.dispose();
    }

    public static void showFilterReqChooser(
            FilterPanel2 caller
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing filter req chooser..."
            );
        FilterChoicePanel chooser;

        chooser = new FilterChoicePanel(caller);
        filterReqWindow = new com.zenrano.xstudio.gui.IconDialog();
        PanelNavigator.showDialog(
            filterReqWindow,
            chooser,
            AppSettings.localization.getTerm("window_title.Filter_chooser"),
            chooser.getFooter().getDefaultButton()
            );
    }

    public static void disposeFilterReqChooser(
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "disposing filter req chooser..."
            );
        filterReqWindow.dispose();
    }

    public static void showSearchNameChooser(
            SearchActions caller,
            String title
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing search name chooser..."
            );
        FilterNameChoosePanel chooser;

        chooser = new FilterNameChoosePanel(caller, title);
        searchNameWindow = new com.zenrano.xstudio.gui.IconDialog();
        PanelNavigator.showDialog(
            searchNameWindow,
            chooser,
            AppSettings.localization.getTerm("window_title.Name_chooser"),
            chooser.getButtons().getDefaultButton()
            );
    }

    public static void disposeSearchNameChooser(
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "disposing search name chooser..."
            );
        searchNameWindow.dispose();
    }

    public static void showFilterTestNameChooser(
            SearchActions caller
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing filter test name chooser..."
            );
        NameFilterPanel chooser;

        chooser = new NameFilterPanel(caller);
        filterTestNameWindow = new com.zenrano.xstudio.gui.IconDialog();
        PanelNavigator.showDialog(
            filterTestNameWindow,
            chooser,
            AppSettings.localization.getTerm("window_title.Name_chooser"),
            chooser.getButtonBar().getDefaultButton()
            );
    }

    public static void disposeFilterTestNameChooser(
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "disposing filter test name chooser..."
            );
        filterTestNameWindow.dispose();
    }

    public static void showFilterReqNameChooser(
            SearchActions caller
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing filter req name chooser..."
            );
        FilterNamePanel chooser;

        chooser = new FilterNamePanel(caller);
        filterReqNameWindow = new com.zenrano.xstudio.gui.IconDialog();
        PanelNavigator.showDialog(
            filterReqNameWindow,
            chooser,
            AppSettings.localization.getTerm("window_title.Name_chooser"),
            chooser.getControlBar().getDefaultButton()
            );
    }

    public static void disposeFilterReqNameChooser(
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "disposing filter req name chooser..."
            );
        filterReqNameWindow.dispose();
    }

    public static void showFilterTestAttributesSettings(
            TreeHost2 host
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing filter test attributes settings..."
            );
        FilterConfPanel caller;

        caller = new FilterConfPanel(host);
        defaultDialog = new com.zenrano.xstudio.gui.IconDialog();
        defaultDialog.setPreferredSize(new CDimension(AppSettings.scaleX, 550, 350));
        PanelNavigator.showDialog(
            defaultDialog,
            caller,
            AppSettings.localization.getTerm("window_title.filter_testattribute_settings"),
            caller.getFooter().getDefaultButton()
            );
    }

    /**
     * The dialog is always closed. The button is re-enabled only when flag is true. When flag is
     * false, filterPanel is never read, so it may be null.
     */
    public static void disposeFilterTestAttributesSettings(
            boolean flag,
            FilterPanel filterPanel
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "disposing filter test attributes settings..."
            );
        // The dialog is closed before the button is re-enabled, so the button cannot reopen the
        // settings while this dialog is still open.
        defaultDialog.dispose();
        if (flag) {
            filterPanel.getTestAttributesButton().setEnabled(true);
        }
    }

    public static void showFilterReqAttributesSettings(
            TreeHost2 host
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing filter req attributes settings..."
            );
        FilterPanel2 caller;

        caller = new FilterPanel2(host);
        filterReqAttributesWindow = new com.zenrano.xstudio.gui.IconDialog();
        filterReqAttributesWindow.setPreferredSize(new CDimension(AppSettings.scaleX, 550, 350));
        PanelNavigator.showDialog(
            filterReqAttributesWindow,
            caller,
            AppSettings.localization.getTerm("window_title.filter_reqattribute_settings"),
            caller.getStatusBar().getDefaultButton()
            );
    }

    /**
     * The dialog is always closed. When flag is false, filterPanel is never read and may be null.
     */
    public static void disposeFilterReqAttributesSettings(
            boolean flag,
            FilterPanel filterPanel
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "disposing filter req attributes settings..."
            );
        filterReqAttributesWindow.dispose();
        if (flag) {
            filterPanel.getReqAttributesButton().setEnabled(true);
        }
    }

    public static void showFilterSutSettings(
            TreeNodeSource source
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing filter SUT settings..."
            );
        SutFilterPanel caller;

        caller = new SutFilterPanel(source);
        expressionEditWindow = new com.zenrano.xstudio.gui.IconDialog();
        // The SUT, requirement, specification, defect and asset settings dialogs all request 550
        // by 650. The attribute settings dialogs request 550 by 350.
        expressionEditWindow.setPreferredSize(new CDimension(AppSettings.scaleX, 550, 650));
        PanelNavigator.showDialog(
            expressionEditWindow,
            caller,
            AppSettings.localization.getTerm("window_title.filter_sut_settings"),
            caller.getControlBar().getDefaultButton()
            );
    }

    /**
     * The dialog is always closed. When flag is false, context is never read and may be null.
     */
    public static void disposeFilterSutSettings(
            boolean flag,
            FilterPanel context
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "disposing filter SUT settings..."
            );
        expressionEditWindow.dispose();
        if (flag) {
            context.getSutSettingsButton().setEnabled(true);
        }
    }

    public static void showFilterReqSettings(
            TreeNodeSource context
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing filter Req settings..."
            );
        FilterRequestPanel settingsPanel;
        
        settingsPanel = new FilterRequestPanel(context);
        requirementSettingsWindow = new com.zenrano.xstudio.gui.IconDialog();
        requirementSettingsWindow.setPreferredSize(new CDimension(AppSettings.scaleX, 550, 650));
        PanelNavigator.showDialog(
            requirementSettingsWindow,
            settingsPanel,
            AppSettings.localization.getTerm("window_title.filter_requirement_settings"),
            settingsPanel.getButtons().getDefaultButton()
            );
    }

    /**
     * The dialog is always closed. When flag is false, filterPanel is never read and may be null.
     */
    public static void disposeFilterReqSettings(
            boolean flag,
            FilterPanel filterPanel
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "disposing filter Req settings..."
            );
        requirementSettingsWindow.dispose();
        if (flag) {
            filterPanel.getReqSettingsButton().setEnabled(true);
        }
    }

    public static void showFilterSpecSettings(
            TreeNodeSource source
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing filter Spec settings..."
            );
        FilterSpecPanel settingsPanel;
        
        settingsPanel = new FilterSpecPanel(source);
        parameterAddWindow = new com.zenrano.xstudio.gui.IconDialog();
        parameterAddWindow.setPreferredSize(new CDimension(AppSettings.scaleX, 550, 650));
        PanelNavigator.showDialog(
            parameterAddWindow,
            settingsPanel,
            AppSettings.localization.getTerm("window_title.filter_specification_settings"),
            settingsPanel.getButtonBar().getDefaultButton()
            );
    }

    /**
     * This closes parameterAddWindow, which holds the specification filter settings dialog. When
     * flag is false, filterPanel is never read and may be null.
     */
    public static void disposeFilterSpecSettings(
            boolean flag,
            FilterPanel filterPanel
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "disposing filter Spec settings..."
            );
        parameterAddWindow.dispose();
        if (flag) {
            filterPanel.getSpecSettingsButton().setEnabled(true);
        }
    }

    public static void showFilterDefectSettings(
            TreeNodeSource source
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing filter Defect settings..."
            );
        FilterDefinitionPanel settingsPanel;
        
        settingsPanel = new FilterDefinitionPanel(source);
        checkAddWindow = new com.zenrano.xstudio.gui.IconDialog();
        checkAddWindow.setPreferredSize(new CDimension(AppSettings.scaleX, 550, 650));
        PanelNavigator.showDialog(
            checkAddWindow,
            settingsPanel,
            AppSettings.localization.getTerm("window_title.filter_defect_settings"),
            settingsPanel.getButtonPanel().getDefaultButton()
            );
    }

    /**
     * This closes checkAddWindow, which holds the defect filter settings dialog. When flag is
     * false, context is never read and may be null.
     */
    public static void disposeFilterDefectSettings(
            boolean flag,
            FilterPanel context
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "disposing filter Defect settings..."
            );
        checkAddWindow.dispose();
        if (flag) {
            context.getDefectSettingsButton().setEnabled(true);
        }
    }

    public static void showFilterAssetSettings(
            TreeNodeSource source
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing filter Asset settings..."
            );
        AssetFilterPanel settingsPanel;
        
        settingsPanel = new AssetFilterPanel(source);
        assetSettingsWindow = new com.zenrano.xstudio.gui.IconDialog();
        assetSettingsWindow.setPreferredSize(new CDimension(AppSettings.scaleX, 550, 650));
        PanelNavigator.showDialog(
            assetSettingsWindow,
            settingsPanel,
            AppSettings.localization.getTerm("window_title.filter_asset_settings"),
            settingsPanel.getButtons().getDefaultButton()
            );
    }

    /**
     * The dialog is always closed. When flag is false, context is never read and may be null.
     */
    public static void disposeFilterAssetSettings(
            boolean flag,
            FilterPanel context
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "disposing filter Asset settings..."
            );
        assetSettingsWindow.dispose();
        if (flag) {
            context.getAssetSettingsButton().setEnabled(true);
        }
    }

    public static void showAddTestExpression(
            ObjectTreeManager manager
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing add test expression..."
            );
        ExpressionEditPanel2 editPanel;
        
        editPanel = new ExpressionEditPanel2(manager);
        deleteDialog2 = new com.zenrano.xstudio.gui.IconDialog();
        PanelNavigator.showDialog(
            deleteDialog2,
            editPanel,
            AppSettings.localization.getTerm("window_title.Expression_editing"),
            editPanel.getButtonBar().getDefaultButton()
            );
    }

    public static void disposeAddTestExpression(
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "disposing add test expression..."
            );
        deleteDialog2.dispose();
    }

    public static void showAddReqExpression(
            ObjectTreeManager manager
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing add req expression..."
            );
        ExpressionEditPanel editPanel;
        
        editPanel = new ExpressionEditPanel(manager);
        deleteDialog2 = new com.zenrano.xstudio.gui.IconDialog();
        PanelNavigator.showDialog(
            deleteDialog2,
            editPanel,
            AppSettings.localization.getTerm("window_title.Expression_editing"),
            editPanel.getButtonBar().getDefaultButton()
            );
    }

    public static void disposeAddReqExpression(
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "disposing add req expression..."
            );
        deleteDialog2.dispose();
    }

    public static void showAddStep(
            ObjectTreeManager manager
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing add step..."
            );
        AbstractDialogPanel editPanel;
        
        // Both branches below assign the panel, so this initial null is always replaced. Both
        // panel types are AbstractDialogPanel, which lets the showDialog call stay the same on
        // either path.
        editPanel = null;
        // the rich-text editor is used only when enabled and the ZENRANO_ALM entry is present
        if (AppSettings.applicationConfigBackup.isRichTextOnTestcaseProcedureEnabled()
                && (AppSettings.pluginVersions.get("ZENRANO_ALM") != null)
                ) {
            editPanel = new StepEditPanel(manager);
        }
        else {
            editPanel = new StepEditorPanel(manager);
        }
        stepEditWindow = new com.zenrano.xstudio.gui.IconDialog();
        PanelNavigator.showDialog(
            stepEditWindow,
            editPanel,
            AppSettings.localization.getTerm("window_title.Step_editing"),
            editPanel.getButtonBar().getDefaultButton()
            );
    }

    public static void showAddParameter(
            ObjectTreeManager manager
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing add parameter..."
            );
        AbstractDialogPanel editPanel;
        
        editPanel = null;
        // This is the same condition as in showAddStep and showAddCheck. Keeping all three
        // identical makes the step, parameter and check editors switch editor type together.
        if (AppSettings.applicationConfigBackup.isRichTextOnTestcaseProcedureEnabled()
                && (AppSettings.pluginVersions.get("ZENRANO_ALM") != null)
                ) {
            editPanel = new ParameterEditPanel2(manager);
        }
        else {
            editPanel = new ParameterEditPanel(manager);
        }
        parameterEditWindow = new com.zenrano.xstudio.gui.IconDialog();
        PanelNavigator.showDialog(
            parameterEditWindow,
            editPanel,
            AppSettings.localization.getTerm("window_title.Parameter_editing"),
            editPanel.getButtonBar().getDefaultButton()
            );
    }

    public static void showAddCheck(
            ObjectTreeManager manager
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing add check..."
            );
        AbstractDialogPanel editPanel;

        editPanel = null;
        // This is the same condition as in showAddStep and showAddParameter.
        if (AppSettings.applicationConfigBackup.isRichTextOnTestcaseProcedureEnabled()
                && (AppSettings.pluginVersions.get("ZENRANO_ALM") != null)
                ) {
            editPanel = new CheckEditorPanel(manager);
        }
        else {
            editPanel = new CheckEditPanel(manager);
        }
        checkEditWindow = new com.zenrano.xstudio.gui.IconDialog();
        PanelNavigator.showDialog(
            checkEditWindow,
            editPanel,
            AppSettings.localization.getTerm("window_title.Check_editing"),
            editPanel.getButtonBar().getDefaultButton()
            );
    }

    /**
     * This builds the label lists and saved filters, then shows the requirement search dialog. It
     * uses no abort check and has no matching dispose method in this class.
     */
    public static void searchRequirements(
            RootNodeTabPanel panel
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "search requirements..."
            );
        Vector statuses;
        Vector priorities;
        Vector risks;
        CriteriaSearchPanel searchPanel;
        Node filtersNode;
        
        // Statuses, priorities and risks are each built the same way. Every entry of a
        // SizeConstants array is converted with shortValue and mapped to its label, in array
        // order. An empty array gives an empty list.
        statuses = new Vector();
        for (int i = 0; i < SizeConstants.SMALL_SIZES.length; i++) {
            statuses.add(RequirementUtils.getStatusName(SizeConstants.SMALL_SIZES[i].shortValue()));
        }
        priorities = new Vector();
        for (int i = 0; i < SizeConstants.MEDIUM_SIZES.length; i++) {
            priorities.add(RequirementUtils.getPriorityName(SizeConstants.MEDIUM_SIZES[i].shortValue()));
        }
        risks = new Vector();
        for (int i = 0; i < SizeConstants.LARGE_SIZES.length; i++) {
            risks.add(RequirementUtils.getRiskName(SizeConstants.LARGE_SIZES[i].shortValue()));
        }
        // The configuration XML is parsed into a DOM document, and its first child becomes the
        // filters node. If the document has no child node, getFirstChild returns null and the
        // search panel receives null.
        filtersNode = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getConfigXml((short)4, false, 0, 0)).getFirstChild();
        searchPanel = new CriteriaSearchPanel(panel, statuses, priorities, risks, filtersNode);
        deleteDialogCp = new com.zenrano.xstudio.gui.IconDialog();
        // At 1280 by 780, this is the largest preferred size requested in this class.
        deleteDialogCp.setPreferredSize(new CDimension(AppSettings.scaleX, 1280, 780));
        // This uses the three-argument showDialog overload, so no default button is given for this
        // dialog.
        PanelNavigator.showDialog(
            deleteDialogCp,
            searchPanel,
            AppSettings.localization.getTerm("window_title._Search", "element.requirements")
            );
    }

    private static IconDialog stepEditWindow;

    private static IconDialog forcedLauncherWindow;

    private static IconDialog chooseLauncherFrame;

    private static IconDialog defectDialog;

    private static IconDialog columnsPickerDialog;

    private static IconDialog specificationSearchWindow;

    private static IconDialog taskSearchWindow;

    private static IconDialog testSearchWindow;

    private static IconDialog popupDialog;

    private static IconDialog auxiliaryDialog;

    private static IconDialog secondaryDialog;

    private static IconDialog extraDialog;

    private static IconDialog modalDialog;

    private static IconDialog editorDialog;

    private static IconDialog viewerDialog;

    private static IconDialog chooserDialog;

    private static IconDialog wizardDialog;

    private static IconDialog detailDialog;

    private static IconDialog optionsDialog;

    public static void searchSpecifications(RootNodeTabPanel parentPanel) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "search specifications...");
        // The label vectors are built in array order, so position i in v1 names defaultLevels[i]
        // and position i in v2 names fallbackLevels[i]. Reordering either loop changes which code
        // each label stands for.
        Vector v1 = new Vector();
        for (int i = 0; i < PriorityLevels.defaultLevels.length; i++) {
            v1.add(ReportStatusPriority.getStatusName(PriorityLevels.defaultLevels[i].shortValue()));
        }
        Vector v2 = new Vector();
        for (int i2 = 0; i2 < PriorityLevels.fallbackLevels.length; i2++) {
            v2.add(ReportStatusPriority.getPriorityName(PriorityLevels.fallbackLevels[i2].shortValue()));
        }
        Node layout = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getLayoutXml((short) 5, false, 0, 0)).getFirstChild();
        SpecificationSearchPanel panel = new SpecificationSearchPanel(parentPanel, v1, v2, layout);
        specificationSearchWindow = new IconDialog();
        specificationSearchWindow.setPreferredSize(new CDimension(AppSettings.scaleX, 1280, 780));
        showDialog(specificationSearchWindow, panel, AppSettings.localization.getTerm("window_title._Search", "element.specifications"));
    }

    public static void searchTasks(RootNodeTabPanel parentPanel) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "search tasks...");
        Node layout = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getLayoutXml((short) 27, false, 0, 0)).getFirstChild();
        SearchPanel panel = new SearchPanel(parentPanel, layout);
        taskSearchWindow = new IconDialog();
        taskSearchWindow.setPreferredSize(new CDimension(AppSettings.scaleX, 1280, 780));
        showDialog(taskSearchWindow, panel, AppSettings.localization.getTerm("window_title._Search", "element.tasks"));
    }

    public static void searchTests(RootNodeTabPanel parentPanel) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "search tests...");
        // statuses and prefixedCodes are filled positionally from IndexTables, so index i of each
        // vector matches element i of its source array.
        Vector statuses = new Vector();
        for (int i = 0; i < IndexTables.statusCodes.length; i++) {
            statuses.add(TestStatusUtils.getStatusName(IndexTables.statusCodes[i].shortValue()));
        }
        Vector versions = new Vector();
        // Test type names are added in the key enumeration order of testTypeNamesById, with no sorting
        // here. The panel receives them in whatever order that enumeration yields.
        Enumeration en = AppSettings.testTypeNamesById.keys();
        while (en.hasMoreElements()) {
            versions.add(AppSettings.testTypeNamesById.get(en.nextElement()));
        }
        Vector prefixedCodes = new Vector();
        for (int i2 = 0; i2 < IndexTables.prefixedCodes.length; i2++) {
            prefixedCodes.add(TestStatusUtils.toPrefixedKey(IndexTables.prefixedCodes[i2].shortValue()));
        }
        // Two separate layouts are loaded, one for tests and one for testcases. The panel takes
        // them as distinct arguments, so their order in the constructor call matters.
        Node tests = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getLayoutXml((short) 6, false, 0, 0)).getFirstChild();
        Node testcases = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getLayoutXml((short) 7, false, 0, 0)).getFirstChild();
        TestSearchPanel panel = new TestSearchPanel(parentPanel, statuses, versions, prefixedCodes, tests, testcases);
        testSearchWindow = new IconDialog();
        testSearchWindow.setPreferredSize(new CDimension(AppSettings.scaleX, 1280, 780));
        showDialog(testSearchWindow, panel, AppSettings.localization.getTerm("window_title._Search", "element.tests"));
    }

    public static void searchDefects(RootNodeTabPanel rootPanel) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "search defects...");
        Node assignedToXml = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getDefectAssigneesXml()).getFirstChild();
        Node reporterXml = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getDefectReportersXml()).getFirstChild();
        Node foundInXml = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getDefectFoundInSutsXml()).getFirstChild();
        Node fixedInXml = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getDefectFixedInSutsXml()).getFirstChild();
        // The three label vectors run parallel to LEVELS_LONG, LEVELS_ALT and LEVELS_SHORT. Each
        // uses its own label function, so swapping a source array gives wrong labels without any
        // error.
        Vector statuses = new Vector();
        for (int i = 0; i < NumericValues.LEVELS_LONG.length; i++) {
            statuses.add(ReportFieldUtils.statusLabel(NumericValues.LEVELS_LONG[i].shortValue()));
        }
        Vector severities = new Vector();
        for (int i2 = 0; i2 < NumericValues.LEVELS_ALT.length; i2++) {
            severities.add(ReportFieldUtils.severityLabel(NumericValues.LEVELS_ALT[i2].shortValue()));
        }
        Vector priorities = new Vector();
        for (int i3 = 0; i3 < NumericValues.LEVELS_SHORT.length; i3++) {
            priorities.add(ReportFieldUtils.priorityLabel(NumericValues.LEVELS_SHORT[i3].shortValue()));
        }
        Node layout = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getLayoutXml((short) 10, false, 0, 0)).getFirstChild();
        DefectSearchPanel panel = new DefectSearchPanel(rootPanel, assignedToXml, reporterXml, foundInXml, fixedInXml, statuses, severities, priorities, layout);
        defectDialog = new IconDialog();
        defectDialog.setPreferredSize(new CDimension(AppSettings.scaleX, 1280, 780));
        showDialog(defectDialog, panel, AppSettings.localization.getTerm("window_title._Search", "element.defects"), false, false);
    }

    public static void showColumnsPicker(FilterProvider parent, Vector selections, Vector optDati, Vector indTest, Vector useful, Vector defs, Vector cellRend, Vector prefWidths, Vector maxWidths, Vector indxs, Vector labels, Vector filter, Vector columnFilters, Vector colTypes, Vector keys, Vector sorts, Vector allNodes, Vector tooltips) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "show add/remove optional columns...");
        ColumnPickerPanel panel = new ColumnPickerPanel(parent, selections, optDati, indTest, useful, defs, cellRend, prefWidths, maxWidths, indxs, labels, filter, columnFilters, colTypes, keys, sorts, allNodes, tooltips);
        columnsPickerDialog = new IconDialog();
        showDialog(columnsPickerDialog, panel, AppSettings.localization.getTerm("window_title.Columns_picker"), true, false);
    }

    public static void disposeColumnsPicker() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing add/remove optional columns...");
        columnsPickerDialog.dispose();
    }

    public static void showColumnsFilter(TreeSource parent, Vector indx, Vector standard, Vector textFields) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "filter columns...");
        DisplayColumnPicker panel = new DisplayColumnPicker(parent, indx, standard, textFields);
        columnsFilterWindow = new IconDialog();
        showDialog(columnsFilterWindow, panel, AppSettings.localization.getTerm("window_title.Columns_filter"), true, false);
    }

    public static void disposeColumnsFilter() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing filter columns...");
        columnsFilterWindow.dispose();
    }

    public static void showColumnsFilterMap(MetricsSessionPanel parent, LinkedHashMap labels, short indTest, short rowId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "filter columns...");
        ColumnPickerPanel2 panel = new ColumnPickerPanel2(parent, labels, indTest, rowId);
        columnsFilterMapWindow = new IconDialog();
        showDialog(columnsFilterMapWindow, panel, AppSettings.localization.getTerm("window_title.Columns_filter"), true, false);
    }

    public static void disposeColumnsFilterMap() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing filter columns...");
        columnsFilterMapWindow.dispose();
    }

    public static void showAuditLog() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing audit log...");
        Node layout = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getAuditLogXml()).getFirstChild();
        AuditSearchPanel panel = new AuditSearchPanel(layout);
        auditLogWindow = new IconDialog();
        auditLogWindow.setPreferredSize(new CDimension(AppSettings.scaleX, 1280, 780));
        showDialog(auditLogWindow, panel, AppSettings.localization.getTerm("window_title.Audit_log"), false, false);
    }

    private static IconDialog signDialogWindow;

    private static IconDialog checkSignDialogWindow;

    private static IconDialog reportDialog;

    private static IconDialog previewHtmlWindow;

    public static void showSignatureLog() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing signature log...");
        Node layout = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getSignatureLogXml()).getFirstChild();
        SearchPanel2 panel = new SearchPanel2(layout);
        reportDialog = new IconDialog();
        reportDialog.setPreferredSize(new CDimension(AppSettings.scaleX, 1280, 780));
        showDialog(reportDialog, panel, AppSettings.localization.getTerm("window_title.Signature_log"), false, false);
    }

    public static void showSignatureDialog(TreeNodeActions parent) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing signature dialog...");
        SignItemPanel panel = new SignItemPanel(parent);
        signDialogWindow = new IconDialog();
        signDialogWindow.setPreferredSize(new CDimension(AppSettings.scaleX, 650, 290));
        showDialog(signDialogWindow, panel, AppSettings.localization.getTerm("window_title.Digital_signing"), false, false);
    }

    public static void disposeSignatureDialog() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing signature dialog...");
        signDialogWindow.dispose();
    }

    public static void showCheckSignatureDialog(TreeNodeActions parent) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing check signature dialog...");
        CheckSignaturePanel panel = new CheckSignaturePanel(parent);
        checkSignDialogWindow = new IconDialog();
        checkSignDialogWindow.setPreferredSize(new CDimension(AppSettings.scaleX, 470, 190));
        showDialog(checkSignDialogWindow, panel, AppSettings.localization.getTerm("window_title.Digital_signing"), false, false);
    }

    public static void disposeCheckSignatureDialog() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing check signature dialog...");
        checkSignDialogWindow.dispose();
    }


    /**
     * Acts on the tree's current selection. The user object is cast to NodeInfo2 before the type
     * test, so a node must be selected and must hold that class. Only type 14 opens the editor.
     * Any other type just logs at trace level 2 and returns.
     */
    public static void showEditOperator(ObjectTreeManager parent) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing edit operator...");
        FilterableTreeNode selected = parent.getSelectedNode();
        if (((NodeInfo2) selected.getUserObject()).getType() == 14) {
            OperatorEditPanel panel = new OperatorEditPanel(parent, selected);
            guiPanel = new IconDialog();
            showDialog(guiPanel, panel, AppSettings.localization.getTerm("window_title.Operator_editing"), panel.getButtonBar().getDefaultButton());
            return;
        }
        CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[actions       ]  ", "type not identified...");
    }

    public static void disposeEditOperator() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing edit operator...");
        guiPanel.dispose();
    }

    public static void showEditPassword(String parent, String oldPw) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing editor password...");
        PasswordEditPanel panel = new PasswordEditPanel(parent, oldPw);
        mainWindow = new IconDialog();
        // 0 is the Swing DO_NOTHING_ON_CLOSE value, so the title-bar close does not dismiss this
        // dialog. It stays open until disposeEditPassword runs.
        mainWindow.setDefaultCloseOperation(0);
        mainWindow.setPreferredSize(new CDimension(AppSettings.scaleX, 515, 150));
        showDialog(mainWindow, panel, AppSettings.localization.getTerm("window_title.Edit_password"), true, true, panel.getButtonPanel().getDefaultButton(), panel.getPasswordForm().getItem(1).getComponent());
    }

    public static void disposeEditPassword() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing edit password...");
        mainWindow.dispose();
    }

    /**
     * The cast to ExpressionNodeData comes before the type test, so the selection must already
     * hold that class. The test only admits type 15.
     */
    public static void showEditTestExpression(ObjectTreeManager parent) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing edit test expression...");
        FilterableTreeNode selected = parent.getSelectedNode();
        ExpressionNodeData expNode = (ExpressionNodeData) selected.getUserObject();
        if (expNode.getType() == 15) {
            ExpressionEditPanel2 panel = new ExpressionEditPanel2(parent, expNode.getExpression());
            // The test-expression and requirement-expression editors share deleteDialog2. Opening
            // one replaces the reference to the other.
            deleteDialog2 = new IconDialog();
            showDialog(deleteDialog2, panel, AppSettings.localization.getTerm("window_title.Expression_editing"), panel.getButtonBar().getDefaultButton());
            return;
        }
        CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[actions       ]  ", "type not identified...");
    }

    public static void showEditReqExpression(ObjectTreeManager parent) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing edit req expression...");
        FilterableTreeNode selected = parent.getSelectedNode();
        ExpressionNodeData expNode = (ExpressionNodeData) selected.getUserObject();
        if (expNode.getType() == 15) {
            ExpressionEditPanel panel = new ExpressionEditPanel(parent, expNode.getExpression());
            deleteDialog2 = new IconDialog();
            showDialog(deleteDialog2, panel, AppSettings.localization.getTerm("window_title.Expression_editing"), panel.getButtonBar().getDefaultButton());
            return;
        }
        CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[actions       ]  ", "type not identified...");
    }

    /**
     * The cast to StepTreeNodeData happens before the check, so a non-step user object fails with
     * a ClassCastException rather than reaching the trace below. Only type 16 opens the step
     * editor.
     */
    public static void showEditStep(ObjectTreeManager parent) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing edit step...");
        FilterableTreeNode selected = parent.getSelectedNode();
        StepTreeNodeData stepNode = (StepTreeNodeData) selected.getUserObject();
        if (stepNode.getType() == 16) {
            AbstractDialogPanel panel2 = null;
            // the rich-text editor is used only when enabled and the ZENRANO_ALM plugin is present
            if (AppContext.applicationConfigBackup.isRichTextOnTestcaseProcedureEnabled() && AppContext.pluginVersions.get("ZENRANO_ALM") != null) {
                panel2 = new StepEditPanel(parent, stepNode.getValue());
            } else {
                panel2 = new StepEditorPanel(parent, stepNode.getValue());
            }
            stepEditWindow = new IconDialog();
            showDialog(stepEditWindow, panel2, AppSettings.localization.getTerm("window_title.Step_editing"), panel2.getButtonBar().getDefaultButton());
            return;
        }
        CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[actions       ]  ", "type not identified...");
    }

    public static void disposeEditStep() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing add step...");
        stepEditWindow.dispose();
    }

    /**
     * Same pattern as showEditStep, but only type 18 is accepted.
     */
    public static void showEditParameter(ObjectTreeManager parent) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing edit parameter...");
        FilterableTreeNode selected = parent.getSelectedNode();
        StepTreeNodeData paramNode = (StepTreeNodeData) selected.getUserObject();
        if (paramNode.getType() == 18) {
            AbstractDialogPanel panel2 = null;
            // The rich-text parameter panel needs the same two conditions as the step editor: the
            // setting enabled and the ZENRANO_ALM plugin entry present.
            if (AppSettings.applicationConfigBackup.isRichTextOnTestcaseProcedureEnabled() && AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
                panel2 = new ParameterEditPanel2(parent, paramNode.getValue());
            } else {
                panel2 = new ParameterEditPanel(parent, paramNode.getValue());
            }
            parameterEditWindow = new IconDialog();
            showDialog(parameterEditWindow, panel2, AppSettings.localization.getTerm("window_title.Parameter_editing"), panel2.getButtonBar().getDefaultButton());
            return;
        }
        CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[actions       ]  ", "type not identified...");
    }

    public static void disposeEditParameter() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing add parameter...");
        parameterEditWindow.dispose();
    }

    /**
     * Same pattern as showEditStep, but only type 20 is accepted.
     */
    public static void showEditCheck(ObjectTreeManager parent) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing edit check...");
        FilterableTreeNode selected = parent.getSelectedNode();
        StepTreeNodeData checkNode = (StepTreeNodeData) selected.getUserObject();
        if (checkNode.getType() == 20) {
            AbstractDialogPanel panel2 = null;
            // The same two conditions as the step and parameter editors choose between the two
            // check panels.
            if (AppSettings.applicationConfigBackup.isRichTextOnTestcaseProcedureEnabled() && AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
                panel2 = new CheckEditorPanel(parent, checkNode.getValue());
            } else {
                panel2 = new CheckEditPanel(parent, checkNode.getValue());
            }
            checkEditWindow = new IconDialog();
            showDialog(checkEditWindow, panel2, AppSettings.localization.getTerm("window_title.Check_editing"), panel2.getButtonBar().getDefaultButton());
            return;
        }
        CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[actions       ]  ", "type not identified...");
    }

    public static void disposeEditCheck() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing add check...");
        checkEditWindow.dispose();
    }

    /**
     * Only type 16 nodes move. Any other type returns before refreshModel, so the tree is not
     * refreshed or reselected in that case.
     */
    public static void moveStepUp(ObjectTreeManager parent) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "moving step up (tree)...");
        FilterableTreeNode selected = parent.getSelectedNode();
        StepTreeNodeData newSel = (StepTreeNodeData) selected.getUserObject();
        if (newSel.getType() != 16) {
            return;
        }
        FilterableTreeNode parentNode = (FilterableTreeNode) selected.getParent();
        int oldIndex = parentNode.getIndex(selected);
        // The first-child guard keeps oldIndex - 1 from becoming -1. For three children with the
        // selection at index 1, the node is inserted at index 0.
        if (parentNode.getChildCount() > 1 && !parentNode.getFirstChild().equals(selected)) {
            parentNode.insert(selected, oldIndex - 1);
        }
        // Refresh and reselection run even when the guard blocked the move. The selection is
        // therefore reapplied to the same node after the model is refreshed.
        parent.refreshModel();
        ThreadSafeTreeUtils.invokeLaterSelectTreePath(parent, new TreePath(selected.getPath()));
    }

    /**
     * Mirror of moveStepUp, with the same rule that only type 16 nodes move.
     */
    public static void moveStepDown(ObjectTreeManager parent) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "moving  step down (tree)...");
        FilterableTreeNode selected = parent.getSelectedNode();
        StepTreeNodeData newSel = (StepTreeNodeData) selected.getUserObject();
        if (newSel.getType() != 16) {
            return;
        }
        FilterableTreeNode parentNode = (FilterableTreeNode) selected.getParent();
        int oldIndex = parentNode.getIndex(selected);
        // The last-child guard keeps oldIndex + 1 inside the child list. For three children with
        // the selection at index 1, the insert targets index 2.
        if (parentNode.getChildCount() > 1 && !parentNode.getLastChild().equals(selected)) {
            parentNode.insert(selected, oldIndex + 1);
        }
        parent.refreshModel();
        ThreadSafeTreeUtils.invokeLaterSelectTreePath(parent, new TreePath(selected.getPath()));
    }

    private static IconDialog dependencyGraphWindow;

    /**
     * The nodes and links XML are fetched once and used both for cycle detection and for the
     * panel. The cycle ids therefore always come from the exact graph the panel draws.
     */
    public static DependencyGraphPanel buildDependencyGraph(boolean singleEntityDependencies) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "building dependency graph...");
        Node nodesXml = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getDependencyNodesXml()).getFirstChild();
        Node linksXml = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getDependencyLinksXml()).getFirstChild();
        TestDependencyGraph gb = new TestDependencyGraph(nodesXml, linksXml);
        // The cycle ids are found before the panel is built because the panel constructor takes
        // them as an argument.
        Vector cyclicNodes = gb.findCycleIds();
        return new DependencyGraphPanel(nodesXml, linksXml, cyclicNodes, singleEntityDependencies);
    }

    public static void showDependencyGraph(boolean singleEntityDependencies) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing dependency graph...");
        // The dialog is assigned before the graph is built. If building fails, the field still
        // points at a dialog that was never shown, and disposeDependencyGraph would close that
        // one.
        dependencyGraphWindow = new IconDialog();
        DependencyGraphPanel panel = buildDependencyGraph(singleEntityDependencies);
        showDialog(dependencyGraphWindow, panel, AppSettings.localization.getTerm("label.Dependencies_graph"), true, false, null, null);
    }

    public static void disposeDependencyGraph() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing dependency graph...");
        dependencyGraphWindow.dispose();
    }

    public static void chooseForcedLauncher(ResultsTabsPanel rootPanel) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "choose forced launcher...");
        LauncherSelectionPanel panel = new LauncherSelectionPanel(rootPanel, true);
        // A configured default launcher name preselects the first field of the configuration form.
        // When it is null, the field keeps whatever the panel set on construction.
        if (AppSettings.applicationConfigBackup.defaultForcedLauncherConfigurationName != null) {
            panel.getConfigurationForm().getComboBoxes()[0].setSelectedItem(AppSettings.applicationConfigBackup.defaultForcedLauncherConfigurationName);
        }
        forcedLauncherWindow = new IconDialog();
        showDialog(forcedLauncherWindow, panel, AppSettings.localization.getTerm("window_title.Forced_launcher_chooser"));
    }

    public static void disposeForcedLauncher() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing choose forced launcher...");
        forcedLauncherWindow.dispose();
    }

    public static void chooseSelfServiceTests(ResultsTabsPanel rootPanel) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "choose forced launcher...");
        TestSelectionPanel panel = new TestSelectionPanel(rootPanel, true);
        chooseLauncherFrame = new IconDialog();
        chooseLauncherFrame.setPreferredSize(new CDimension(AppSettings.scaleX, 800, 500));
        showDialog(chooseLauncherFrame, panel, AppSettings.localization.getTerm("window_title.Self_service_tests_chooser"));
    }

    private static IconDialog createCompanyWindow;

    private static IconDialog checkSignatureWindow;

    private static IconDialog launcherWindow;

    private static IconDialog createCategoryWindow;

    private static IconDialog createFolderWindow;

    private static IconDialog sessionFrame;

    private static IconDialog createUserWindow;

    private static IconDialog runTestFrame;

    private static IconDialog categoryDialog;

    private static Hashtable cacheOne = new Hashtable();

    private static Hashtable cacheTwo = new Hashtable();

    private static Hashtable cacheThree = new Hashtable();

    private static Hashtable cacheFour = new Hashtable();

    private static Hashtable cacheFive = new Hashtable();

    /**
     * Only valid after the choose launcher dialog has been created, since the field is null until
     * then.
     */
    public static void disposeChooseLauncher()
    {
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing choose forced launcher..." );
        chooseLauncherFrame.dispose();
    }

    /**
     * A dialog opens only for a TestDetailsPanel, and only when the run panel produced a core. The
     * field then holds the latest dialog, which is the one disposeRunTest closes.
     */
    public static void showRunTestDialog( ResultsTabsPanel ee, boolean forcedLauncher )
    {
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[actions       ]  ", "showing run test dialog box..." );

        if( ee instanceof TestDetailsPanel )
        {
            RunTestPanel runTestPanel = new RunTestPanel( (TestDetailsPanel)ee, forcedLauncher );
            if( runTestPanel.getCore() != null )
            {
                runTestFrame = new IconDialog();
                runTestFrame.setIconImages( CStudioMain.getCompanyIcons( true ) );
                showDialog( runTestFrame, runTestPanel, AppSettings.localization.getTerm("window_title.Run_test"), false, false, runTestPanel.getButtonBar().getDefaultButton(), null );
            }
        }
        else if( ee instanceof TestcaseDetailsPanel )
        {

        }
    }

    /**
     * Requires a prior showRunTestDialog call that opened a dialog.
     */
    public static void disposeRunTest()
    {
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing run test..." );
        runTestFrame.dispose();
    }

    /**
     * The defect dialog is kept in categoryDialog and uses the run test window title. Other panel
     * types open nothing.
     */
    public static void showRunDefectDialog( ResultsTabsPanel ee, boolean forcedLauncher )
    {
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[actions       ]  ", "showing run defect dialog box..." );

        if( ee instanceof DefectDetailsPanel )
        {
            RunTestPanel2 runDefectPanel = new RunTestPanel2( ee, forcedLauncher );
            if( runDefectPanel.getCore() != null )
            {
                categoryDialog = new IconDialog();
                categoryDialog.setIconImages( CStudioMain.getCompanyIcons( true ) );
                showDialog( categoryDialog, runDefectPanel, AppSettings.localization.getTerm("window_title.Run_test"), false, false, runDefectPanel.getButtonBar().getDefaultButton(), null );
            }
        }
    }

    /**
     * Requires a prior showRunDefectDialog call that opened a dialog.
     */
    public static void disposeRunDefect()
    {
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing run defect..." );
        categoryDialog.dispose();
    }

    /**
     * Starts, resumes or restarts the session of the campaign shown in resultsPanel. A forced
     * launcher is chosen by the user first, and runNotExecutedOnly is passed to the session
     * unchanged.
     */
    public static void startCampaignSession( final SessionResultsPanel resultsPanel, boolean forcedLauncher, boolean runNotExecutedOnly )
    {
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[actions       ]  ", "starting campaign session (forced launcher=" + forcedLauncher + ")..." );
        resultsPanel.setHasResults( forcedLauncher );
        resultsPanel.setHasDiscussion( false );

        Vector categoryVector = null;
        Vector elementIdVector = null;
        Vector valueVector = null;

        if( forcedLauncher )
        {
            chooseForcedLauncher( (ResultsTabsPanel)resultsPanel );

            // chooseForcedLauncher leaves the chosen launcher in the last filter. A null or empty
            // value ends the call here, after the results and discussion flags have already been
            // set.
            if( resultsPanel.getLastFilter() == null || resultsPanel.getLastFilter().length() == 0 )
            {
                return;
            }

            // Any launcher other than these five manual ones shows the automation buttons; the
            // manual ones hide them.
            if( !resultsPanel.getLastFilter().equals( "manual.jar" ) &&
                !resultsPanel.getLastFilter().equals( "simple_manual.jar" ) &&
                !resultsPanel.getLastFilter().equals( "tabular_manual.jar" ) &&
                !resultsPanel.getLastFilter().equals( "tabular_step_manual.jar" ) &&
                !resultsPanel.getLastFilter().equals( "tree_step_manual.jar" ) )
            {
                if( (resultsPanel.getToolbar().getAutomationButton()) != null )
                {
                    resultsPanel.getToolbar().getAutomationButton().setVisible( true );
                }
                if( (resultsPanel.getToolbar().getAutomationOptionsButton()) != null )
                {
                    resultsPanel.getToolbar().getAutomationOptionsButton().setVisible( true );
                }
            }
            else
            {
                if( (resultsPanel.getToolbar().getAutomationButton()) != null )
                {
                    resultsPanel.getToolbar().getAutomationButton().setVisible( false );
                }
                if( (resultsPanel.getToolbar().getAutomationOptionsButton()) != null )
                {
                    resultsPanel.getToolbar().getAutomationOptionsButton().setVisible( false );
                }
            }

            if( resultsPanel.getLastFilter().equals( "tabular_manual.jar" ) ||
                resultsPanel.getLastFilter().equals( "tabular_step_manual.jar" ) ||
                resultsPanel.getLastFilter().equals( "tree_step_manual.jar" ) )
            {
                if( (resultsPanel.getToolbar().getManualViewButton()) != null )
                {
                    resultsPanel.getToolbar().getManualViewButton().setVisible( true );
                }
                if( (resultsPanel.getToolbar().getManualOptionsButton()) != null )
                {
                    resultsPanel.getToolbar().getManualOptionsButton().setVisible( true );
                }
            }
            else
            {
                if( (resultsPanel.getToolbar().getManualViewButton()) != null )
                {
                    resultsPanel.getToolbar().getManualViewButton().setVisible( true );
                }
                if( (resultsPanel.getToolbar().getManualOptionsButton()) != null )
                {
                    resultsPanel.getToolbar().getManualOptionsButton().setVisible( true );
                }
            }

            // A forced or remembered launcher runs as a single category. It uses one placeholder
            // node, wraps the launcher under id -1 with an empty name, and uses the last sort as
            // its configuration.
            categoryVector = new Vector();
            categoryVector.add( new FilterableTreeNode() );
            elementIdVector = new Vector();
            elementIdVector.add( new AgentEntry (-1, "", resultsPanel.getLastFilter()));
            valueVector = new Vector();
            valueVector.add( new Configuration (-1, "", resultsPanel.getLastSort()) );
        }
        else if( resultsPanel.getLastFilter() != null && resultsPanel.getLastFilter().length() > 0 )
        {
            categoryVector = new Vector();
            categoryVector.add( new FilterableTreeNode() );
            elementIdVector = new Vector();
            elementIdVector.add( new AgentEntry (-1, "", resultsPanel.getLastFilter()));
            valueVector = new Vector();
            valueVector.add( new Configuration (-1, "", resultsPanel.getLastSort()) );
        }
        else
        {
            // Without a launcher, the panel's own per-category vectors are used as they are.
            categoryVector = resultsPanel.getAgentList();
            elementIdVector = resultsPanel.getAttributeVector();
            valueVector = resultsPanel.getParamVector();
        }

        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[actions       ]  ", "- nb real categories : " + categoryVector.size() );
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[actions       ]  ", "- category           : " + elementIdVector );
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[actions       ]  ", "- configuration      : " + valueVector );
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[actions       ]  ", "- only not executed  : " + runNotExecutedOnly);

        // The three vectors are parallel, one entry per category. If their sizes differ, nothing
        // runs and a missing configuration error is shown. For example, three categories with
        // three attributes but only two parameter sets fail here.
        if( elementIdVector.size() == categoryVector.size() &&
            valueVector.size() == categoryVector.size() )
        {
            CampaignNode node = (CampaignNode)resultsPanel.getTreeTableNode().getUserObject();
            String uid = node.getUniqueId();
            int cycleId = node.getId();
            String sessionType = resultsPanel.getSessionType();
            NodeList agentList = CXmlDocumentFactory.getNodeObjListFromXPath( resultsPanel.getSessionNode(), "object" );

            // For session type "2", the other agents are removed and the change is audited only
            // when the current project name is one of the session's agent ids.
            if( sessionType.equals( "2" ) )
            {
                boolean found = false;
                for( int i = 0; i < agentList.getLength(); i++ )
                {
                    Node agentNode = agentList.item(i);
                    // Every object node needs an id attribute. getNamedItem returns null when it
                    // is absent, and the chained call then fails.
                    String agentId = agentNode.getAttributes().getNamedItem("id").getNodeValue();
                    if( agentId.equals( AppSettings.currentProjectName) )
                    {
                        found = true;
                        break;
                    }
                }

                if( found )
                {
                    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[actions       ]  ", "Removing all the other agents from the instance table..." );
                    // A negative result is only traced; the audit event is written only on
                    // success.
                    if( ServiceLocator.getDeleter().deleteNotPickedInstances( cycleId + "", AppSettings.currentProjectName ) >= 0 )
                    {
                        Calendar now = CCalendarUtils.getTimezonedInstance();
                        // Integer.parseInt requires currentProjectName to be a decimal integer
                        // string. Otherwise a NumberFormatException is thrown after the agents
                        // have already been removed.
                        ServiceLocator.getInserter().insertChange( "9", cycleId + "", CCalendarUtils.calendarToString(now), "10", "67", NodeInfo2.bracketedIdFor( (short)24, Integer.parseInt( AppSettings.currentProjectName ) ) );
                    }
                    else
                    {
                        CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[thread utils  ]  ", "Couldn't remove the other agents from the pool!" );
                    }
                }
            }
            else if( sessionType.equals( "0" ) )
            {
                // Session type "0" switches the session's agent to the current project name. As
                // above, only a non-negative result is audited.
                if( ServiceLocator.getUpdater().switchToAgent( cycleId + "", AppSettings.currentProjectName ) >= 0 )
                {
                    Calendar now = CCalendarUtils.getTimezonedInstance();
                    ServiceLocator.getInserter().insertChange( "9", cycleId + "", CCalendarUtils.calendarToString(now), "10", "67", NodeInfo2.bracketedIdFor( (short)24, Integer.parseInt( AppSettings.currentProjectName ) ) );
                }
                else
                {
                    CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[thread utils  ]  ", "Couldn't switch the agent!" );
                }
            }

            // Removing or switching agents changes the session's agent set on the server, so the
            // list is reloaded from there. Other session types keep the list read from the session
            // node.
            if( sessionType.equals( "2" ) || sessionType.equals( "0" ) )
            {
                Node parentNode = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getSessionAgentsXml( cycleId + "" )).getFirstChild();
                agentList = CXmlDocumentFactory.getNodeObjListFromXPath( parentNode, "object" );
            }

            // status "1" arms a new session, "3" resumes it and "4" restarts it
            String status = ServiceLocator.getReader().getSessionStatus( "" + cycleId );
            if( status.equalsIgnoreCase( "1" ) )
            {
                CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[actions       ]  ", "Arming the session [CS_" + cycleId + "] for execution..." );
                // Arming resets every agent of the session to status 1, which the trace calls
                // INITIALIZED, and then sets the session status to 5.
                for( int i = 0; i < agentList.getLength(); i++ )
                {
                    Node agentNode = agentList.item(i);
                    String agentId = agentNode.getAttributes().getNamedItem("id").getNodeValue();
                    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[actions       ]  ", "(re)initializing agent " + agentId + "'s status to INITIALIZED..." );
                    ServiceLocator.getUpdater().setCampaignSessionAgentStatus( node.getId(), agentId, (short)1 );
                }
                ServiceLocator.getUpdater().setCampaignSessionStatus( cycleId, (short)5 );

                TreeFactory campaignSession;

                Callback campaignSessionThread;
                // Sessions with monitoring pair CampaignSession2 with AutoRefreshTimer, and the
                // others pair DefaultCampaignSession with DefaultRefreshScheduler. The casts
                // depend on this pairing.
                if( resultsPanel.hasMonitoring() )
                {
                    campaignSession = new CampaignSession2( cycleId, elementIdVector, valueVector, true, false, forcedLauncher, AppSettings.serverUrl, AppSettings.currentProjectName, false, null, runNotExecutedOnly );
                    campaignSessionThread = new AutoRefreshTimer( (CampaignSession2) campaignSession );
                }
                else
                {
                    campaignSession = new CampaignSession( cycleId, elementIdVector, valueVector, true, false, forcedLauncher, AppSettings.serverUrl, AppSettings.currentProjectName, false, null, runNotExecutedOnly );
                    campaignSessionThread = new RefreshScheduler2( (CampaignSession) campaignSession );
                }

                // All five per-session objects are stored under the campaign uid before anything
                // starts. Pause, stop, resume and restart find them by the same key.
                cacheOne.put( uid, campaignSession );
                cacheTwo.put( uid, campaignSessionThread );
                ProgressTracker progressTracker = new ProgressTracker( campaignSession, resultsPanel.getProgressBar(), resultsPanel.getToolbar() );
                progressTracker.getProgressBar().setVisible( true );
                cacheThree.put( uid, progressTracker );
                CampaignProgressDetails progressDetails = new CampaignProgressDetails( campaignSession, resultsPanel, false );
                cacheFour.put( uid, progressDetails );
                JFrame progressFrame = new JFrame();
                PanelNavigator navigator = new PanelNavigator();
                progressFrame.addWindowListener( new ToggleOnCloseListener( navigator, resultsPanel.getToolbar().getDetailsToggle() ) );
                progressFrame.setTitle( NodeInfo2.bracketedIdFor((short)9, cycleId ) + ": " + AppSettings.localization.getTerm("window_title.Test_campaign_details") );
                progressFrame.setIconImages( CStudioMain.getCompanyIcons( true ) );
                progressFrame.getContentPane().add( progressDetails.getCore() );
                progressFrame.pack();
                progressFrame.setLocationRelativeTo( null );
                // The frame's visibility and the details toggle follow the same setting, so they
                // start out in agreement.
                progressFrame.setVisible( AppSettings.applicationConfigBackup.isShowRealtimeProgressDetails() );
                resultsPanel.getToolbar().getDetailsToggle().setSelected( AppSettings.applicationConfigBackup.isShowRealtimeProgressDetails() );
                cacheFive.put( uid, progressFrame );
                // The session is initialized before its scheduler executes and before the tracker
                // starts, so both see an initialized session.
                campaignSession.start();
                campaignSessionThread.execute();
                progressTracker.start();
            }
            else
            {
                CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[actions       ]  ", "restarting or resuming a campaign session executed from xstudio..." );
                // Any status other than "1" reuses the cached session. When no entry exists for
                // this uid, the full set of objects is built and cached as in the arming branch,
                // but nothing is started until the status checks below.
                TreeFactory campaignSession = (TreeFactory)cacheOne.get( uid );
                if( campaignSession == null )
                {
                    Callback campaignSessionThread;
                    if( resultsPanel.hasMonitoring() )
                    {
                        campaignSession = new CampaignSession2( cycleId, elementIdVector, valueVector, true, false, forcedLauncher, AppSettings.serverUrl, AppSettings.currentProjectName, false, null, runNotExecutedOnly );
                        campaignSessionThread = new AutoRefreshTimer( (CampaignSession2) campaignSession );
                    }
                    else
                    {
                        campaignSession = new CampaignSession( cycleId, elementIdVector, valueVector, true, false, forcedLauncher, AppSettings.serverUrl, AppSettings.currentProjectName, false, null, runNotExecutedOnly );
                        campaignSessionThread = new RefreshScheduler2( (CampaignSession) campaignSession );
                    }
                    cacheOne.put( uid, campaignSession );
                    cacheTwo.put( uid, campaignSessionThread );
                    ProgressTracker progressTracker = new ProgressTracker( campaignSession, resultsPanel.getProgressBar(), resultsPanel.getToolbar() );
                    progressTracker.getProgressBar().setVisible( true );
                    cacheThree.put( uid, progressTracker );
                    CampaignProgressDetails progressDetails = new CampaignProgressDetails( campaignSession, resultsPanel, false );
                    cacheFour.put( uid, progressDetails );
                    JFrame progressFrame = new JFrame();
                    PanelNavigator navigator = new PanelNavigator();
                    progressFrame.addWindowListener( new ToggleOnCloseListener( navigator, resultsPanel.getToolbar().getDetailsToggle() ) );
                    progressFrame.setTitle( NodeInfo2.bracketedIdFor((short)9, cycleId ) + ": " + AppSettings.localization.getTerm("window_title.Test_campaign_details") );
                    progressFrame.setIconImages( CStudioMain.getCompanyIcons( true ) );
                    progressFrame.getContentPane().add( progressDetails.getCore() );
                    progressFrame.pack();
                    progressFrame.setLocationRelativeTo( null );
                    progressFrame.setVisible( AppSettings.applicationConfigBackup.isShowRealtimeProgressDetails() );
                    resultsPanel.getToolbar().getDetailsToggle().setSelected( AppSettings.applicationConfigBackup.isShowRealtimeProgressDetails() );
                    cacheFive.put( uid, progressFrame );
                }

                // Reset the status of the agents initialized in the current
                // session
                for( int i = 0; i < agentList.getLength(); i++ )
                {
                    Node agentNode = agentList.item(i);
                    String agentId = agentNode.getAttributes().getNamedItem("id").getNodeValue();
                    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[actions       ]  ", "(re)initializing agent " + agentId + "'s status to INITIALIZED..." );
                    ServiceLocator.getUpdater().setCampaignSessionAgentStatus( node.getId(), agentId, (short)1 );
                }

                // Only "3" and "4" start the session again. Any other status leaves the agents
                // reset to status 1 and starts nothing.
                if( status.equalsIgnoreCase( "3" ) )
                {
                    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[actions       ]  ", "resuming a campaign session executed from xstudio..." );
                    Callback campaignSessionThread = (Callback)cacheTwo.get( uid );
                    ProgressTracker progressTracker = (ProgressTracker)cacheThree.get( uid );
                    CampaignProgressDetails progressDetails = (CampaignProgressDetails)cacheFour.get( uid );
                    JFrame progressFrame = (JFrame)cacheFive.get( uid );
                    campaignSession.start();
                    campaignSessionThread.execute();
                    progressTracker.start();
                }
                else if( status.equalsIgnoreCase( "4" ) )
                {
                    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[actions       ]  ", "restarting a campaign session executed from xstudio..." );
                    // Restart sets the session status back to 5, the same value used when arming.
                    // It then replaces every cached object except the frame with a fresh one.
                    ServiceLocator.getUpdater().setCampaignSessionStatus( cycleId, (short)5 );

                    Callback campaignSessionThread;
                    if( resultsPanel.hasMonitoring() )
                    {
                        campaignSession = new CampaignSession2( cycleId, elementIdVector, valueVector, true, false, forcedLauncher, AppSettings.serverUrl, AppSettings.currentProjectName, false, null, runNotExecutedOnly );
                        campaignSessionThread = new AutoRefreshTimer( (CampaignSession2) campaignSession );
                    }
                    else
                    {
                        campaignSession = new CampaignSession( cycleId, elementIdVector, valueVector, true, false, forcedLauncher, AppSettings.serverUrl, AppSettings.currentProjectName, false, null, runNotExecutedOnly );
                        campaignSessionThread = new RefreshScheduler2( (CampaignSession) campaignSession );
                    }
                    cacheOne.put( uid, campaignSession );
                    cacheTwo.put( uid, campaignSessionThread );
                    ProgressTracker progressTracker = new ProgressTracker( campaignSession, resultsPanel.getProgressBar(), resultsPanel.getToolbar() );
                    cacheThree.put( uid, progressTracker );
                    CampaignProgressDetails progressDetails = new CampaignProgressDetails( campaignSession, resultsPanel, false );
                    cacheFour.put( uid, progressDetails );
                    // Restart keeps the cached frame and swaps its content. The removeAll is
                    // needed, otherwise the old details view would stay next to the new one. This
                    // lookup relies on a frame being cached for this uid, which the block above
                    // ensures.
                    JFrame progressFrame = (JFrame)cacheFive.get( uid );
                    progressFrame.getContentPane().removeAll();
                    progressFrame.getContentPane().add( progressDetails.getCore() );
                    progressFrame.setVisible( AppSettings.applicationConfigBackup.isShowRealtimeProgressDetails() );
                    resultsPanel.getToolbar().getDetailsToggle().setSelected( AppSettings.applicationConfigBackup.isShowRealtimeProgressDetails() );
                    campaignSession.start();
                    campaignSessionThread.execute();
                    progressTracker.start();
                }
            }
            // Prefixing an empty string turns the id into text so it can be compared with the
            // project name. This step runs whatever the session status was.
            String monitoringAgentId = "" + resultsPanel.getMonitoringAgentId();
            if( monitoringAgentId.equals( AppSettings.currentProjectName ) )
            {
                Vector agentIds = new Vector();
                Vector agentNames = new Vector();
                // Ids and names are added in the same order, so index i in both vectors refers to
                // the same host. Each node must carry both an id and a name attribute.
                NodeList hostList = CXmlDocumentFactory.getNodeObjListFromXPath( resultsPanel.getAgentNode(), "object" );
                for( int i = 0; i < hostList.getLength(); i++ )
                {
                    Node hostNode = hostList.item(i);
                    agentIds.add( hostNode.getAttributes().getNamedItem("id").getNodeValue() );
                    agentNames.add( hostNode.getAttributes().getNamedItem("name").getNodeValue() );
                }
                new ServerMonitorThread( cycleId + "", agentIds, agentNames ).start();
            }
        }
        else
        {
            CUtils.showErrorMessage( null, AppSettings.localization.getTerm("error.title.Invalid_session"), AppSettings.localization.getTerm("error.content.Missing_conf"), 0 );
        }
    }

    /**
     * Pausing needs a cached session for the campaign uid; without one, the call is only traced.
     */
    public static void pauseCampaignSession( SessionResultsPanel resultsPanel )
    {
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[actions       ]  ", "pausing global test campaign..." );
        String uid = ((CampaignNode)resultsPanel.getTreeTableNode().getUserObject()).getUniqueId();
        TreeFactory campaignSession = (TreeFactory)cacheOne.get( uid );
        if( campaignSession != null )
        {
            campaignSession.pause();
        }
        else
        {
            CTraceUtils.trace((short)2, AppSettings.traceLevel, true, "[actions       ]  ", "session factory does not exist !" );
        }
    }

    /**
     * With a cached session, stopping is left to that session. Without one, the session status is
     * set to 4 directly, and every agent still in status 1 is set to 10, which the trace describes
     * as a request to terminate the remote agent.
     */
    public static void stopCampaignSession( SessionResultsPanel resultsPanel )
    {
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[actions       ]  ", "stopping global test campaign..." );
        CampaignNode node = (CampaignNode)resultsPanel.getTreeTableNode().getUserObject();
        String uid = node.getUniqueId();
        TreeFactory campaignSession = (TreeFactory)cacheOne.get( uid );
        if( campaignSession != null )
        {
            campaignSession.stop();
        }
        else
        {
            CTraceUtils.trace((short)2, AppSettings.traceLevel, true, "[actions       ]  ", "session factory does not exist !" );
            ServiceLocator.getUpdater().setCampaignSessionStatus( node.getId(), (short)4 );

            Node parentNode = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getSessionAgentsXml( "" + node.getId() )).getFirstChild();
            NodeList agentList = CXmlDocumentFactory.getNodeObjListFromXPath( parentNode, "object" );
            for( int i = 0; i < agentList.getLength(); i++ )
            {
                Node agentNode = agentList.item(i);
                String agentId = agentNode.getAttributes().getNamedItem("id").getNodeValue();
                String status = ServiceLocator.getReader().getAgentStatus( node.getId() + "", agentId );
                // Agents in any other status are left unchanged.
                if( status.equals( "1" ) )
                {
                    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[actions       ]  ", "SENDING A REQUEST TO TERMINATE TO REMOTE AGENT " + agentId + "..." );
                    ServiceLocator.getUpdater().setCampaignSessionAgentStatus( node.getId(), agentId, (short)10 );
                }
            }
            // The toolbar is refreshed only on this path, after the statuses have been written.
            AppSettings.contentPanel.refresh();
        }
    }

	private static IconDialog supportInviteWindow ;

	private static IconDialog sutDialog ;

	private static IconDialog agentDialog ;

	private static IconDialog requirementDialog;

	private static IconDialog specificationDialog;

	private static IconDialog testDialog;

	private static IconDialog testcaseDialog;

	private static IconDialog reusableTestcaseDialog ;

	private static IconDialog campaignDialog ;

	private static IconDialog kalistickCampaignDialog ;

	private static IconDialog exploratorySessionDialog ;

	private static IconDialog campaignSessionDialog ;

	private static IconDialog createProcessWindow ;

	private static IconDialog createHardDiskWindow ;

	private static IconDialog createOidWindow ;

	private static IconDialog paramDialogAlt;

	//--------------------------------------
	//   * methods
	//--------------------------------------

	//****************************************************
	//         Methods - self-services
	//****************************************************
	public static void startSelfServiceSession(SessionResultsPanel ee, boolean hasMonitoring)
	{
		// Arms a self-service campaign session for the chosen test cases and configurations, or
		// rebuilds it if it is already cached, then opens its real-time details window.
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "starting self-service campaign session...");

		ee.setHasResults(hasMonitoring);
		ee.setHasDiscussion(true);

		ee.getAgentList();
		Vector attributeVector = ee.getAttributeVector();
		Vector paramVector = ee.getParamVector();

		// The cast requires ee to be a ResultsTabsPanel as well as a SessionResultsPanel. The test
		// cases are read only after the choice is made. An empty choice or an empty configuration
		// list ends the call without any message.
		chooseSelfServiceTests((ResultsTabsPanel) ee);
		Vector testcases = ee.getAgentsList();
		if (testcases == null || testcases.size() == 0)
			return;
		Vector configurations = ee.getConfigurationList();
		if (configurations == null || configurations.size() == 0)
			return;

		Vector tempVector = new Vector();
		Vector agentsList = new Vector();
		Vector progressInstances = new Vector();

		// Keeps only the agents whose id is in the chosen configurations, and takes the parameter
		// at the same index, so paramVector must be at least as long as attributeVector.
		// Vector.contains uses equals, so the ids and the configuration entries must be of the
		// same type. Example: agents with ids 1, 2, 3 and configurations {1, 3} give agentsList
		// [agent 1, agent 3] and progressInstances [paramVector[0], paramVector[2]].
		for (int i=0;i<attributeVector.size();i++)
		{
			AgentEntry oneAgent = (AgentEntry)attributeVector.get(i);
			if (configurations.contains(oneAgent.getId())){
				tempVector.add(new FilterableTreeNode());
				agentsList.add(oneAgent);
				progressInstances.add(paramVector.get(i));
			}
		}

		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "- nb real categories : " + tempVector.size());
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "- category           : " + agentsList);
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "- configuration      : " + progressInstances);

		if ((agentsList.size() == tempVector.size()) && (progressInstances.size() == tempVector.size()))
		{

			// The tree node's user object must be a CampaignNode. Its unique id keys the caches,
			// while the numeric session id goes to the database and the window title.
			CampaignNode mySession = (CampaignNode)ee.getTreeTableNode().getUserObject();

			String unique = mySession.getUniqueId();
			int sessionId = mySession.getId();
			// The current project name must parse as a decimal int, otherwise
			// NumberFormatException is thrown before anything is written to the database.
			int agentId = Integer.parseInt(AppSettings.currentProjectName);

			// cacheOne holding this unique id is what marks a session as armed. The first call
			// assigns the agent and builds a new details window. Later calls take the restart
			// branch, which skips the agent assignment and reuses the cached window. Every early
			// return below comes before cacheOne is filled, so a failed call arms the session
			// again the next time.
			if (!cacheOne.containsKey(unique))
			{
				CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "Arming the self-service session from session [CS_" + sessionId + "] for execution...");

				int rowUpdated = ServiceLocator.getInserter().ensureAgentAssociated("" + mySession.getId() , agentId , false);

				// A count of zero or less means the assignment wrote nothing. The user sees the
				// SQL error and the session stays unarmed.
				if (rowUpdated <= 0){
					CTraceUtils.trace((short) 1,AppSettings.traceLevel,true, "[panel mrg sess]  " , "SQL error: check SQL access to the database !");
					ErrorHandler2.showSqlAccessError();
					return;
				}
				CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[panel mrg sess]  " , "agents affected: " + agentId);

				// check the self-service sessions table
				if (ServiceLocator.getReader().countRows("table_ss" , "campaign_session_id" ,
						"" + sessionId , "user_id" , AppSettings.currentUserId ,
						"agent_id" , AppSettings.currentProjectName ) > 0){
					CTraceUtils.trace((short) 1,AppSettings.traceLevel,true, "[panel crt camp]  " , "A self-service session already exists with those parameters! continuing...");
				}	else  {
					// A row is looked up by session id, with currentUserId in user_id and
					// currentProjectName in agent_id. When such a row exists, no test cases are
					// inserted. Only a newly created row with a positive id receives them.
					int idx = ServiceLocator.getInserter().insertSelfServiceSession("" + sessionId , AppSettings.currentUserId , AppSettings.currentProjectName);
					if (idx > 0) {

						int insertedRows = ServiceLocator.getInserter().insertSelfServiceTests(testcases , "" + idx);
						// Each test case must produce one row. A short count shows the SQL error
						// and returns before the session is cached.
						if (insertedRows != testcases.size())  {
							CTraceUtils.trace((short) 1,AppSettings.traceLevel,true, "[panel crt camp]  " , "number of inserted rows: " + insertedRows + " - should be " + testcases.size() + " !!!");
							ErrorHandler2.showSqlAccessError();
							return;
						}

					}
				}

				TreeFactory newCampaign ;
				Callback newTimer2 ;
				// The panel's own monitoring flag picks CampaignSession2 with AutoRefreshTimer, or
				// CampaignSession with RefreshScheduler2. The hasMonitoring argument only reaches
				// the constructor and the results flag.
				if (ee.hasMonitoring()) {

					newCampaign = new CampaignSession2(sessionId,
							agentsList,
							progressInstances,
							true,
							false,
							hasMonitoring,
							AppContext.serverUrl,
							AppContext.currentProjectName,
							true, testcases , false);

					newTimer2 = new AutoRefreshTimer((CampaignSession2) newCampaign);
					cacheOne.put(unique , newCampaign);
					cacheTwo.put(unique , newTimer2);
				}
				else{
					newCampaign = new CampaignSession(sessionId,
							agentsList,
							progressInstances,
							true,
							false,
							hasMonitoring,
							AppContext.serverUrl,
							AppContext.currentProjectName,
							true, testcases , false);

					newTimer2 = new RefreshScheduler2((CampaignSession) newCampaign);
					cacheOne.put(unique , newCampaign);
					cacheTwo.put(unique , newTimer2);

				}

				ProgressTracker newTracker = new ProgressTracker(newCampaign,
						ee.getProgressBar(),
						ee.getToolbar());

				newTracker.getProgressBar().setVisible(true);
				cacheThree.put(unique , newTracker);


				CampaignProgressDetails newDetails = new CampaignProgressDetails(newCampaign, ee , false);
				cacheFour.put(unique , newDetails);

				JFrame newFrame = new JFrame();
				// ToggleOnCloseListener is an inner class, so a throwaway PanelNavigator instance
				// is created to enclose it from this static method.
				newFrame.addWindowListener(new ToggleOnCloseListener(new PanelNavigator(),
				ee.getToolbar().getDetailsToggle()));

				newFrame.setTitle(NodeInfo2.bracketedIdFor((short) 9, sessionId) + ": " + AppSettings.localization.getTerm("window_title.Test_campaign_details"));
				newFrame.setIconImages(CStudioMain.getCompanyIcons(true));
				newFrame.getContentPane().add(newDetails.getCore());
				newFrame.pack();
				newFrame.setLocationRelativeTo(null);
				// The window's visibility and the details toggle both follow the saved real-time
				// details setting, so they start out in agreement.
				newFrame.setVisible(AppSettings.applicationConfigBackup.isShowRealtimeProgressDetails());
				ee.getToolbar().getDetailsToggle().setSelected(AppSettings.applicationConfigBackup
				.isShowRealtimeProgressDetails());

				cacheFive.put(unique , newFrame);

				// The details view, tracker and window are all built on the session before
				// initialize runs. The refresh timer and the tracker start only after it.
				newCampaign.start();

				newTimer2.execute();
				newTracker.start();

			} else {

				// No agent assignment on restart, since it was done when the session was first
				// armed.
				CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "restarting a self-service session executed from xstudio...");

				// restart
				TreeFactory previousCampaign = (TreeFactory)cacheOne.get(unique);

				if (ServiceLocator.getReader().countRows("table_ss" , "campaign_session_id" , "" + sessionId , "user_id" , AppSettings.currentUserId , "agent_id" , AppSettings.currentProjectName ) > 0) {
					CTraceUtils.trace((short) 1,AppSettings.traceLevel,true, "[panel crt camp]  " , "A self-service session already exists with those parameters! continuing...");
				} else {
					int idx = ServiceLocator.getInserter().insertSelfServiceSession("" + sessionId , AppSettings.currentUserId , AppSettings.currentProjectName);
					if (idx > 0) {

					int rowUpdated = ServiceLocator.getInserter().insertSelfServiceTests(testcases , "" + idx);
					if (rowUpdated != testcases.size()) {
							CTraceUtils.trace((short) 1,AppSettings.traceLevel,true, "[panel crt camp]  " , "number of inserted rows: " + rowUpdated + " - should be " + testcases.size() + " !!!");
							ErrorHandler2.showSqlAccessError();
							return;
						}
					}
				}

				TreeFactory newCampaign ;
				Callback newTimer2 ;
				if (ee.hasMonitoring()) {
					// Each restart replaces the session, timer, tracker and details in the caches,
					// so the earlier objects are no longer reachable through them.
					newCampaign = new CampaignSession2(sessionId,
							agentsList,
							progressInstances,
							true,
							false,
							hasMonitoring,
							AppContext.serverUrl,
							AppContext.currentProjectName,
							true, testcases , false);
					newTimer2 = new AutoRefreshTimer((CampaignSession2) newCampaign);
					cacheOne.put(unique , newCampaign);
					cacheTwo.put(unique , newTimer2);

				}
				else{
					newCampaign = new CampaignSession(sessionId,
							agentsList,
							progressInstances,
							true,
							false,
							hasMonitoring,
							AppSettings.serverUrl,
							AppSettings.currentProjectName,
							true, testcases , false);
					newTimer2 = new RefreshScheduler2((CampaignSession) newCampaign);
					cacheOne.put(unique , newCampaign);
					cacheTwo.put(unique , newTimer2);

				}



				ProgressTracker newTracker = new ProgressTracker(newCampaign,
						ee.getProgressBar(),
						ee.getToolbar());
				cacheThree.put(unique , newTracker);


				CampaignProgressDetails newDetails = new CampaignProgressDetails(newCampaign, ee, false);
				cacheFour.put(unique , newDetails);

				// This frame was stored in the same pass as the cacheOne entry on the first run,
				// so it is present here. Only its content is swapped. Title, size, position and
				// close listener stay as set on the first run.
				JFrame newFrame = (JFrame)cacheFive.get(unique);
				newFrame.getContentPane().removeAll();
				newFrame.getContentPane().add(newDetails.getCore());
				newFrame.setVisible(AppSettings.applicationConfigBackup
						.isShowRealtimeProgressDetails());
				ee.getToolbar().getDetailsToggle().setSelected(AppSettings.applicationConfigBackup
						.isShowRealtimeProgressDetails());

				newCampaign.start();

				newTimer2.execute();
				newTracker.start();
			}

			// the session runs on the current agent: register its objects as a new context
			if (("" + ee.getMonitoringAgentId()).equals(AppSettings.currentProjectName))
			{
				Vector iDs = new Vector();
				Vector names = new Vector();

				NodeList myList = CXmlDocumentFactory.getNodeObjListFromXPath(ee.getAgentNode(), "object");
				for (int i=0;i<myList.getLength();i++)
				{
					Node item = myList.item(i);
					// getNamedItem returns null for a missing attribute, so every object element
					// must carry both id and name, or this throws NullPointerException. iDs and
					// names stay index-aligned.
					iDs.add(item.getAttributes().getNamedItem("id").getNodeValue());
					names.add(item.getAttributes().getNamedItem("name").getNodeValue());
				}
				ServerMonitorThread context = new ServerMonitorThread("" + sessionId, iDs, names);
				context.start();
			}
			return;
		}
		else
		{
			CUtils.showErrorMessage(null,
					AppSettings.localization.getTerm("error.title.Invalid_session"),
					AppSettings.localization.getTerm("error.content.Missing_conf"), 0);
			return;
		}
	}

	// shows the cached details window, or builds a new one when none is cached
	public static void showCampaignDetails(SessionResultsPanel aEE)
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "showing test campaign details...");
		CampaignNode mySession = (CampaignNode)aEE.getTreeTableNode().getUserObject();
		String unique = mySession.getUniqueId();

		JFrame newFrame = (JFrame)cacheFive.get(unique);

		if (newFrame != null) {
			newFrame.setVisible(true);
		} else {

			CTraceUtils.trace((short) 2,AppSettings.traceLevel,true, "[actions       ]  " , "session factory does not exist !");

			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "Details are not in the cache -> generating the progress details...");

			Vector attributeVector = aEE.getAttributeVector();
			Vector paramVector = aEE.getParamVector();
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "- category      : " + attributeVector);
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "- configuration : " + paramVector);

			int sessionId = mySession.getId();
			TreeFactory newCampaign ;

			if (aEE.hasMonitoring()) {
				// Built from the panel's full, unfiltered vectors, with the editable flag in the
				// slot the start path fills with hasMonitoring, and with no test cases. This
				// session is not initialized or started here. It only feeds the history shown in
				// the window.
				newCampaign = new CampaignSession2(sessionId,
						attributeVector,
						paramVector,
						true,
						false,
						aEE.isEditable(),
						AppSettings.serverUrl,
						AppSettings.currentProjectName,
						false, null , false);
			}
			else{
				newCampaign = new CampaignSession(sessionId,
						attributeVector,
						paramVector,
						true,
						false,
						aEE.isEditable(),
						AppSettings.serverUrl,
						AppSettings.currentProjectName,
						false, null , false);
			}
			CampaignProgressDetails newDetails = new CampaignProgressDetails(newCampaign, aEE, true);

			Vector history = new Vector();
			Vector userIds = new Vector();
			// history and userIds go in empty, and whatever assignUsers puts in them is what
			// loadHistory receives.
			newCampaign.collectResults(history, userIds);

			newDetails.loadHistory(userIds, history);
			newDetails.refreshServers();

			// This frame is not stored in cacheFive, so each call for an uncached session opens
			// another window, and hideCampaignDetails cannot find it.
			newFrame = new JFrame();
			newFrame.addWindowListener(new ToggleOnCloseListener(new PanelNavigator(),
					aEE.getToolbar().getDetailsToggle()));

			newFrame.setTitle(NodeInfo2.bracketedIdFor((short) 9, sessionId) + ": " + AppSettings.localization.getTerm("window_title.Test_campaign_details"));
			newFrame.setIconImages(CStudioMain.getCompanyIcons(true));
			newFrame.getContentPane().add(newDetails.getCore());
			newFrame.pack();
			newFrame.setLocationRelativeTo(null);
			// Shown unconditionally, unlike the start path, which follows the saved setting.
			newFrame.setVisible(true);
		}

	}

	public static void hideCampaignDetails(SessionResultsPanel aEE)
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "hiding test campaign details...");
		String unique = ((CampaignNode)aEE.getTreeTableNode().getUserObject()).getUniqueId();

		// Hiding keeps the frame in cacheFive, so showCampaignDetails can show the same window
		// again.
		JFrame newFrame = (JFrame)cacheFive.get(unique);
		if (newFrame != null) {
			newFrame.setVisible(false);
		} else {
			CTraceUtils.trace((short) 2,AppSettings.traceLevel,true, "[actions       ]  " , "session factory does not exist !");
		}

	}

	// always builds fresh progress details, without looking at the cache
	public static CampaignProgressDetails getCampaignDetailsForCharts(SessionResultsPanel aEE)
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "getting test campaign details for charts...");
		CampaignNode mySession = (CampaignNode)aEE.getTreeTableNode().getUserObject();
		mySession.getUniqueId();

			CTraceUtils.trace((short) 2,AppSettings.traceLevel,true, "[actions       ]  " , "session factory does not exist !");

			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "Details are not in the cache -> generating the progress details...");

			Vector attributeVector = aEE.getAttributeVector();
			Vector paramVector = aEE.getParamVector();
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "- category      : " + attributeVector);
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "- configuration : " + paramVector);

			int sessionId = mySession.getId();
			TreeFactory newCampaign ;

			if (aEE.hasMonitoring()) {
				newCampaign = new CampaignSession2(sessionId,
						attributeVector,
						paramVector,
						true,
						false,
						aEE.isEditable(),
						AppSettings.serverUrl,
						AppSettings.currentProjectName,
						false, null , false);
			}
			else{
				newCampaign = new CampaignSession(sessionId,
						attributeVector,
						paramVector,
						true,
						false,
						aEE.isEditable(),
						AppSettings.serverUrl,
						AppSettings.currentProjectName,
						false, null , false);
			}
			// Nothing built here is cached or placed in a window, and the caller holds the only
			// reference to the returned details.
			CampaignProgressDetails newDetails = new CampaignProgressDetails(newCampaign, aEE, true);

			Vector history = new Vector();
			Vector userIds = new Vector();
			newCampaign.collectResults(history, userIds);

			newDetails.loadHistory(userIds, history);
			newDetails.refreshServers();
		return newDetails;
	}

	//****************************************************
	//         Methods - html preview
	//****************************************************
	public static void previewHtml(Container parentPanel, String content)
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "previewing html...");
		HtmlPreviewPanel myHelp = new HtmlPreviewPanel(content);

		// init dialog
		//--------------------------------------------------------
		previewHtmlWindow = new IconDialog();

		// Each call replaces previewHtmlWindow with a new dialog, so a second preview opened
		// before disposing leaves the first one out of reach of disposePreviewHtml.
		showDialog(previewHtmlWindow, myHelp, AppSettings.localization.getTerm("window_title.Html_preview"), myHelp.getButtons().getDefaultButton
				());
	}

	//****************************************************
	public static void disposePreviewHtml()
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "disposing preview html...");
		// Disposes only the dialog from the latest previewHtml call. Called before any preview,
		// the field is null and this throws NullPointerException. The other dispose methods below
		// follow the same rule for their own dialogs.
		previewHtmlWindow.dispose();
	}

	//****************************************************
	//         Methods - help
	//****************************************************
	public static void showHelp(Container parentPanel, String content)
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "showing help...");
		HelpPanel myHelp = new HelpPanel(content);

		// init dialog
		//--------------------------------------------------------
		checkSignatureWindow = new IconDialog();
		//scale
		checkSignatureWindow.setPreferredSize(new CDimension(AppSettings.scaleX, 860,700));

		// The help dialog is kept in checkSignatureWindow, the field that disposeHelp disposes.
		showDialog(checkSignatureWindow, myHelp, AppSettings.localization.getTerm("window_title.Help"), myHelp.getButtonBar().getDefaultButton
				());
	}

	//****************************************************
	public static void disposeHelp()
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "disposing help...");
		checkSignatureWindow.dispose();
	}

	//****************************************************
	//         Methods - support invite
	//****************************************************
	public static void showSupportInvite()
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "showing support invite...");
		SupportPanel myPanel = new SupportPanel();

		// init dialog
		//---------------------------------------------
		supportInviteWindow = new IconDialog();

		showDialog(supportInviteWindow, myPanel, AppSettings.localization.getTerm("window_title.Support_invite"), myPanel.getButtonBar
				().getDefaultButton());
	}

	//****************************************************
	public static void disposeSupportInvite()
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "disposing support invite...");
		supportInviteWindow.dispose();
	}

	//****************************************************
	//         Methods - create objects within a tab panel
	//****************************************************

	//****************************************************
	public static void showCreateCompanyDialog(RootNodeTabPanel parentPanel, short fromWhichButton)
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "showing create company dialog box...");

		CreateCompanyPanel myPanel = new CreateCompanyPanel(parentPanel, fromWhichButton);

		// init dialog
		//--------------------------------------------------------
		createCompanyWindow = new IconDialog();
		//scale
		createCompanyWindow.setPreferredSize(new CDimension(AppSettings.scaleX, 860,700));

		showDialog(createCompanyWindow, myPanel, AppSettings.localization.getTerm("window_title.Create_company") , false, false, myPanel.getButtons().getDefaultButton(), myPanel.getDetailsForm().getItem(0).getComponent());
	}

	//****************************************************
	public static void disposeCreateCompany()
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "disposing create company...");
		createCompanyWindow.dispose();
	}

	//****************************************************
	//****************************************************
	public static void showCreateCategoryDialog(RootNodeTabPanel parentPanel, short fromWhichButton)
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "showing create category dialog box...");
		CategoryCreationPanel myPanel = new CategoryCreationPanel(parentPanel, fromWhichButton);

		// init dialog
		//--------------------------------------------------------
		createCategoryWindow = new IconDialog();
		//scale
		createCategoryWindow.setPreferredSize(new CDimension(AppSettings.scaleX, 860,700));

		showDialog(createCategoryWindow, myPanel, AppSettings.localization.getTerm("window_title.Create_category") , false, false, myPanel.getButtonBar().getDefaultButton(), myPanel.getDetailsForm().getItem(0).getComponent());
	}

	//****************************************************
	public static void disposeCreateCategory()
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "disposing create category...");
		createCategoryWindow.dispose();
	}

	//****************************************************
	//****************************************************
	public static void showCreateProcessDialog(MemoryProcessPanel parentPanel)
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "showing create process dialog box...");
		CreateCategoryPanel2 myPanel = new CreateCategoryPanel2(parentPanel);

		// init dialog
		//--------------------------------------------------------
		createProcessWindow = new IconDialog();

		showDialog(createProcessWindow, myPanel, AppSettings.localization.getTerm("window_title.Create_process") , false, false, myPanel.getButtonBar().getDefaultButton(), myPanel.getForm().getItem(0).getComponent());
	}

	//****************************************************
	public static void disposeCreateProcess()
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "disposing create process...");
		createProcessWindow.dispose();
	}

	//****************************************************
	//****************************************************
	public static void showCreateHardDiskDialog(HardDiskListPanel parentPanel)
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "showing create hard disk dialog box...");
		CreateCategoryPanel myPanel = new CreateCategoryPanel(parentPanel);

		// init dialog
		//--------------------------------------------------------
		createHardDiskWindow = new IconDialog();

		showDialog(createHardDiskWindow, myPanel, AppSettings.localization.getTerm("window_title.Create_process") , false, false, myPanel.getButtons().getDefaultButton(), myPanel.getForm().getItem(0).getComponent());
	}

	//****************************************************
	public static void disposeCreateHardDisk()
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "disposing create hard disk...");
		createHardDiskWindow.dispose();
	}

	//****************************************************
	//****************************************************
	public static void showCreateOidDialog(GraphFeaturePanel parentPanel)
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "showing create oid dialog box...");
		CreateCategoryPanel3 myPanel = new CreateCategoryPanel3(parentPanel);

		// init dialog
		//--------------------------------------------------------
		createOidWindow = new IconDialog();

		showDialog(createOidWindow, myPanel, AppSettings.localization.getTerm("window_title.Create_oid") , false, false, myPanel.getButtonBar().getDefaultButton(), myPanel.getFormPanel().getItem(0).getComponent());
	}

	//****************************************************
	public static void disposeCreateOid()
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "disposing create oid...");
		createOidWindow.dispose();
	}

	//****************************************************
	public static void showCreateFolderDialog(ResultsTabsPanel parentPanel, short fromWhichButton)
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "showing create folder dialog box...");
		CreateFolderPanel myPanel = new CreateFolderPanel(parentPanel, fromWhichButton);
		// init dialog
		//--------------------------------------------------------
		createFolderWindow = new IconDialog();
		//scale
		createFolderWindow.setPreferredSize(new CDimension(AppSettings.scaleX, 860,700));

		showDialog(createFolderWindow, myPanel, AppSettings.localization.getTerm("window_title.Create_folder") , false, false, myPanel.getButtonPanel().getDefaultButton(), myPanel.getDetailsForm().getItem(0).getComponent());
	}

	//****************************************************
	public static void disposeCreateFolder()
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "disposing create folder...");
		createFolderWindow.dispose();
	}

	//****************************************************
	//****************************************************
	public static void showCreateUserDialog(FolderDetailsPanel parentPanel)
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "showing create user dialog box...");
		ParentPanel myPanel = new ParentPanel(parentPanel);

		// init dialog
		//--------------------------------------------------------
		createUserWindow = new IconDialog();
		//scale
		createUserWindow.setPreferredSize(new CDimension(AppSettings.scaleX, 860,700));

		showDialog(createUserWindow, myPanel, AppSettings.localization.getTerm("window_title.Create_user") , false, false, myPanel.getButtonPanel().getDefaultButton(), myPanel.getDetailsForm().getItem(0).getComponent());
	}

	//****************************************************
	public static void disposeCreateUser()
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "disposing create user...");
		createUserWindow.dispose();
	}

	//****************************************************
	public static void showRegisterLdapUsersDialog(FolderDetailsPanel parentPanel)
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "showing register LDAP user dialog box...");
		LdapUserRegisterPanel myPanel = new LdapUserRegisterPanel(parentPanel);

		// init dialog
		//--------------------------------------------------------
	    paramDialogAlt= new IconDialog();
		//scale for ldap users
		paramDialogAlt.setPreferredSize(new CDimension(AppSettings.scaleX, 860,800));

		// Unlike the other create dialogs, no default button or first-field focus component is
		// passed.
		showDialog(paramDialogAlt, myPanel, AppSettings.localization.getTerm("window_title.Register_LDAP_users") , false, false);
	}

	//****************************************************
	public static void disposeRegisterLdapUsers()
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "disposing register LDAP user...");
		paramDialogAlt.dispose();
	}

	private static com.zenrano.xstudio.gui.IconDialog userGroupDialog;

	private static com.zenrano.xstudio.gui.IconDialog syncDefectDialog;

	private static com.zenrano.xstudio.gui.IconDialog createDefectDialog;

	private static com.zenrano.xstudio.gui.IconDialog createDefectDialog2;

	private static com.zenrano.xstudio.gui.IconDialog campaignDefectDialog;

	private static com.zenrano.xstudio.gui.IconDialog linkDefectDialog;

	private static com.zenrano.xstudio.gui.IconDialog editDefectDialog;

	private static com.zenrano.xstudio.gui.IconDialog createScheduleDialog;

	private static com.zenrano.xstudio.gui.IconDialog addAttributeDialog;

	private static com.zenrano.xstudio.gui.IconDialog addParamDialog;

	private static com.zenrano.xstudio.gui.IconDialog addCustomFieldDialog;

	private static com.zenrano.xstudio.gui.IconDialog createConfDialog;

	private static com.zenrano.xstudio.gui.IconDialog createUserProfileDialog;

	private static com.zenrano.xstudio.gui.IconDialog createMonitoringConfDialog;

	private static com.zenrano.xstudio.gui.IconDialog createProjectDialog;

	private static com.zenrano.xstudio.gui.IconDialog copyDialog;

	private static com.zenrano.xstudio.gui.IconDialog createSprintDialog;

	private static com.zenrano.xstudio.gui.IconDialog editDialogAlt;

	private static com.zenrano.xstudio.gui.IconDialog assetDialog;

	private static com.zenrano.xstudio.gui.IconDialog addReusableTestcaseDialog;

	private static com.zenrano.xstudio.gui.IconDialog absenceDialogAlt;

	/**
	 * The main, worker and job activities each have their own progress monitor, thread state and
	 * timer, and are tracked separately.
	 */
	protected static ProgressMonitor mainProgressMonitor;

	protected static ThreadProgressUpdater mainTask;

	protected static CThread mainTaskThread;

	protected static CThreadState mainThreadState;

	protected static Timer mainTimer;

	protected static ProgressMonitor workerProgressMonitor;

	protected static CThreadState workerThreadState;

	protected static Timer workerTimer;

	protected static ProgressMonitor jobProgressMonitor;

	protected static ThreadProgressUpdater jobTask;

	protected static CThread jobTaskThread;

	protected static CThreadState jobThreadState;

	protected static Timer jobTimer;

	/**
	 * The navigator model and view are public static, so any class can reach them without an
	 * instance of this class.
	 */
	public static ModifyResultDialog navigatorModel;

	public static ExecutionDetailsFrame navigatorView;

	/**
	 * 	Shows a create user group dialog.
	 */
	public static void showCreateUserGroup( FolderDetailsPanel folderPanel )
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"showing create user group dialog box..." );
		
		CreateUserGroupPanel panel = new CreateUserGroupPanel( folderPanel );
		
		userGroupDialog = new com.zenrano.xstudio.gui.IconDialog();
		userGroupDialog.setPreferredSize(
			new CDimension( AppContext.scaleX, 860, 800 ) );
			PanelNavigator.showDialog( userGroupDialog, panel,
			AppContext.localization.getTerm( "window_title.Create_user_group" ),
			false, false, panel.getButtonPanel().getDefaultButton(),
			panel.getDetailsPanel().getItem(0).getComponent() );
	}

	public static void disposeCreateUserGroup()
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"disposing create user group..." );

		userGroupDialog.dispose();
	}

	/**
	 * 	Shows a create sut dialog.
	 */
	public static void showCreateSut( FolderDetailsPanel folderPanel )
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"showing create sut dialog box..." );
		
		SutCreatePanel panel = new SutCreatePanel( folderPanel );
		
		sutDialog = new com.zenrano.xstudio.gui.IconDialog();
		sutDialog.setPreferredSize(
			new CDimension( AppContext.scaleX, 860, 700 ) );
			PanelNavigator.showDialog( sutDialog, panel,
			AppContext.localization.getTerm( "window_title.Create_sut" ),
			false, false, panel.getControlBar().getDefaultButton(),
			panel.getDetailsForm().getItem( 0 ).getComponent() );
	}

	public static void disposeCreateSut()
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"disposing create sut..." );

		sutDialog.dispose();
	}

	/**
	 * 	Shows a create agent dialog.
	 */
	public static void showCreateAgent( FolderDetailsPanel folderPanel )
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"showing create agent dialog box..." );
		
		CreateAgentPanel panel = new CreateAgentPanel( folderPanel );
		
		agentDialog = new com.zenrano.xstudio.gui.IconDialog();
		agentDialog.setPreferredSize(
			new CDimension( AppContext.scaleX, 860, 700 ) );
			PanelNavigator.showDialog( agentDialog, panel,
			AppContext.localization.getTerm( "window_title.Create_agent" ),
			false, false, panel.getButtonBar().getDefaultButton(),
			panel.getForm().getItem(0).getComponent() );
	}

	public static void disposeCreateAgent()
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"disposing create agent..." );

		agentDialog.dispose();
	}

	/**
	 * 	Shows a create sql report dialog.
	 */
	public static void showCreateSqlReport( FolderDetailsPanel folderPanel )
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"showing create sql report dialog box..." );
		
		CreateSqlReportPanel panel = new CreateSqlReportPanel( folderPanel );
		
		// The SQL report dialog is kept in editDialogAlt. disposeCreateSqlReport closes whatever
		// that field holds.
		editDialogAlt = new com.zenrano.xstudio.gui.IconDialog();
		editDialogAlt.setPreferredSize(
			new CDimension( AppContext.scaleX, 860, 700 ) );
			PanelNavigator.showDialog( editDialogAlt, panel,
			AppContext.localization.getTerm( "window_title.Create_sql_report" ),
			false, false, panel.getControlBar().getDefaultButton(),
			panel.getFormPanel().getItem( 0 ).getComponent() );
	}

	public static void disposeCreateSqlReport()
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"disposing create sql report..." );

		editDialogAlt.dispose();
	}

	/**
	 * 	Shows a create asset dialog.
	 */
	public static void showCreateAsset( FolderDetailsPanel folderPanel )
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"showing create asset dialog box..." );
		
		CreateAssetPanel panel = new CreateAssetPanel( folderPanel );
		
		assetDialog = new com.zenrano.xstudio.gui.IconDialog();
		assetDialog.setPreferredSize(
			new CDimension( AppContext.scaleX, 860, 700 ) );
			PanelNavigator.showDialog( assetDialog, panel,
			AppContext.localization.getTerm( "window_title.Create_asset" ),
			false, false, panel.getButtonPanel().getDefaultButton(),
			panel.getFormPanel().getItem(0).getComponent() );
	}

	public static void disposeCreateAsset()
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"disposing create asset..." );

		assetDialog.dispose();
	}

	/**
	 * 	Shows a create requirement dialog.
	 */
	public static void showCreateRequirement( ResultsTabsPanel basePanel )
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"showing create requirement dialog box..." );

		// Picks how a requirement is created, based on the first entry of
		// AppContext.requirementDatabaseTypes. A value with no case shows nothing and opens nothing.
		switch ( AppContext.requirementDatabaseTypes[ 0 ] )
		{
			case 1:
			{
				RequirementCreatePanel panel = new RequirementCreatePanel( basePanel );
				
				// All requirement dialog branches share requirementDialog. Each case reaches into
				// its own panel type for the default button and the tab that gets initial focus:
				// tab 2 here, tab 0 in case 2, tab 1 in case 10.
				requirementDialog = new com.zenrano.xstudio.gui.IconDialog();
				requirementDialog.setPreferredSize(
					new CDimension( AppContext.scaleX, 860, 800 ) );
					PanelNavigator.showDialog( requirementDialog, panel,
					AppContext.localization.getTerm( "window_title.Create_requirement" ),
					false, false, panel.getButtons().getDefaultButton(),
					panel.getForm().getItem( 2 ).getComponent() );
				break;
			}

			case 2:
			{
				CreateRequirementPanel panel = new CreateRequirementPanel( basePanel );

				requirementDialog = new com.zenrano.xstudio.gui.IconDialog();
				requirementDialog.setPreferredSize(
					new CDimension( AppContext.scaleX, 860, 800 ) );
					PanelNavigator.showDialog( requirementDialog, panel,
					AppContext.localization.getTerm( "window_title.Create_requirement" ),
					false, false, panel.getButtons().getDefaultButton(),
					panel.getForm().getItem(0).getComponent() );
				break;
			}
			case 6:
			case 13:
			
			{
				// The browser branches cast basePanel to FolderDetailsPanel, so they need a folder
				// panel as caller. Any other ResultsTabsPanel throws ClassCastException. String.replace
				// swaps every "project_id" in the URL template for the escaped project value. For
				// example, "...?pid=project_id" with project "42" becomes "...?pid=42".
				String projectId = ((FolderDetailsPanel) basePanel).getDetailsPanel().getFieldPanel().getItemValue( 0 );

				CUtils.openBrowser( AppContext.requirementConfigBackup.urlNewRequirement[ 0 ]
					.replace( "project_id", CTextUtils.escapeURLString( projectId ) ) );
					break;
			}
			case 10:
			{
				// When the requirement link is synchronous, the requirement is created through an
				// in-application dialog. Otherwise the external tool's page is opened with the
				// project substituted, the same way as cases 6 and 13.
				if ( AppContext.requirementConfigBackup.isSynchronous( 0 ) )
				{
					CreateRequirementExternalPanel panel = new CreateRequirementExternalPanel( basePanel );
					
					requirementDialog = new com.zenrano.xstudio.gui.IconDialog();
					requirementDialog.setPreferredSize(
						new CDimension( AppContext.scaleX, 860, 800 ) );
						PanelNavigator.showDialog( requirementDialog, panel,
						AppContext.localization.getTerm( "window_title.Create_requirement" ),
						true, false, panel.getButtonPanel().getDefaultButton(),
						panel.getForm().getItem(1).getComponent() );
				}
				else
				{
					String projectId = ((FolderDetailsPanel) basePanel).getDetailsPanel().getFieldPanel().getItemValue( 0 );

					CUtils.openBrowser( AppContext.requirementConfigBackup.urlNewRequirement[ 0 ]
						.replace( "project_id", CTextUtils.escapeURLString( projectId ) ) );
				}
				break;
			}
			case 16:
			{
				// Unlike cases 6, 13 and 10, this case takes project value index 1 instead of 0.
				String projectId = ((FolderDetailsPanel) basePanel).getDetailsPanel().getFieldPanel().getItemValue( 1 );

				CUtils.openBrowser( AppContext.requirementConfigBackup.urlNewRequirement[ 0 ]
					.replace( "project_id", CTextUtils.escapeURLString( projectId ) ) );
					break;
			}
			case 8:
			{
				// The template is opened unchanged. No project value is substituted here.
				CUtils.openBrowser( AppContext.requirementConfigBackup.urlNewRequirement[ 0 ] );
				break;
			}
		}
	}

	public static void disposeCreateRequirement()
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"disposing create requirement..." );

		requirementDialog.dispose();
	}

	/**
	 * 	Shows a create specification dialog.
	 */
	public static void showCreateSpecification( ResultsTabsPanel basePanel )
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"showing create specification dialog box..." );
		
		CreateSpecificationPanel panel = new CreateSpecificationPanel( basePanel );

		specificationDialog = new com.zenrano.xstudio.gui.IconDialog();
		specificationDialog.setPreferredSize(
			new CDimension( AppContext.scaleX, 860, 800 ) );
			PanelNavigator.showDialog( specificationDialog, panel,
			AppContext.localization.getTerm( "window_title.Create_specification" ),
			false, false, panel.getButtonPanel().getDefaultButton(),
			panel.getForm().getItem(1).getComponent() );
	}

	public static void disposeCreateSpecification()
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"disposing create specification..." );

		specificationDialog.dispose();
	}

	/**
	 * 	Shows a create test dialog.
	 */
	public static void showCreateTest( ResultsTabsPanel basePanel )
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"showing create test dialog box..." );
		
		CreateTestPanel panel = new CreateTestPanel( basePanel );
		
		testDialog = new com.zenrano.xstudio.gui.IconDialog();
		testDialog.setPreferredSize(
			new CDimension( AppContext.scaleX, 860, 800 ) );
			PanelNavigator.showDialog( testDialog, panel,
			AppContext.localization.getTerm( "window_title.Create_test" ),
			false, false, panel.getButtonPanel().getDefaultButton(),
			panel.getDetailsForm().getItem(0).getComponent() );
	}

	public static void disposeCreateTest()
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"disposing create test..." );

		testDialog.dispose();
	}

	/**
	 * 	Shows a create testcase dialog.
	 */
	public static void showCreateTestcase( ResultsTabsPanel basePanel )
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"showing create testcase dialog box..." );
		
		CreateTestcasePanel panel = new CreateTestcasePanel( basePanel );
		
		testcaseDialog = new com.zenrano.xstudio.gui.IconDialog();
		testcaseDialog.setPreferredSize(
			new CDimension( AppContext.scaleX, 860, 800 ) );
			PanelNavigator.showDialog( testcaseDialog, panel,
			AppContext.localization.getTerm( "window_title.Create_testcase" ),
			false, false, panel.getActionBar().getDefaultButton(),
			panel.getDetailsForm().getItem(1).getComponent() );
	}

	public static void disposeCreateTestcase()
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"disposing create testcase..." );

		testcaseDialog.dispose();
	}

	/**
	 * 	Shows a create reusable testcase dialog.
	 */
	public static void showCreateReusableTestcase( ResultsTabsPanel basePanel )
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"showing create reusable testcase dialog box..." );
		
		CreateReusableTestcasePanel panel = new CreateReusableTestcasePanel( basePanel );
		
		reusableTestcaseDialog = new com.zenrano.xstudio.gui.IconDialog();
		reusableTestcaseDialog.setPreferredSize(
			new CDimension( AppContext.scaleX, 860, 800 ) );
			PanelNavigator.showDialog( reusableTestcaseDialog, panel,
			AppContext.localization.getTerm( "window_title.Create_reusable_testcase" ),
			false, false, panel.getButtonPanel().getDefaultButton(),
			panel.getForm().getItem(1).getComponent() );
	}

	public static void disposeCreateReusableTestcase()
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"disposing create reusable testcase..." );

		reusableTestcaseDialog.dispose();
	}

	/**
	 * 	Shows an add reusable testcase dialog.
	 */
	public static void showAddReusableTestcase( ResultsTabsPanel basePanel )
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"showing add reusable testcase dialog box..." );
		
		AddReusableTestcasePanel panel = new AddReusableTestcasePanel( basePanel );
		
		addReusableTestcaseDialog = new com.zenrano.xstudio.gui.IconDialog();
		addReusableTestcaseDialog.setPreferredSize(
			new CDimension( AppContext.scaleX, 860, 800 ) );
			PanelNavigator.showDialog( addReusableTestcaseDialog, panel,
			AppContext.localization.getTerm( "window_title.Add_reusable_testcase" ),
			false, false, panel.getButtonBar().getDefaultButton(),
			panel.getForm().getItem( 0 ).getComponent() );
	}

	public static void disposeAddReusableTestcase()
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"disposing add reusable testcase..." );

		addReusableTestcaseDialog.dispose();
	}

	/**
	 * 	Shows a convert to reusable testcase dialog.
	 */
	public static void showConvertToReusableTestcase( ResultsTabsPanel basePanel )
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"showing convert to reusable testcase dialog box..." );
		
		AddReusableTestcasePanel2 panel = new AddReusableTestcasePanel2( basePanel );
		
		// The convert dialog is kept in absenceDialogAlt, and disposeConvertToReusableTestcase
		// closes that same field.
		absenceDialogAlt = new com.zenrano.xstudio.gui.IconDialog();
		absenceDialogAlt.setPreferredSize(
			new CDimension( AppContext.scaleX, 860, 700 ) );
			PanelNavigator.showDialog( absenceDialogAlt, panel,
			AppContext.localization.getTerm( "window_title.Convert_to_reusable_testcase" ),
			false, false, panel.getButtonBar().getDefaultButton(),
			panel.getDetailsPanel().getItem( 1 ).getComponent() );
	}

	public static void disposeConvertToReusableTestcase()
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"disposing convert to reusable testcase..." );

		absenceDialogAlt.dispose();
	}

	/**
	 * 	Shows a create campaign dialog.
	 */
	public static void showCreateCampaign( FolderDetailsPanel folderPanel )
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"showing create campaign dialog box..." );
		
		CreateCampaignPanel2 panel = new CreateCampaignPanel2( folderPanel );
		
		campaignDialog = new com.zenrano.xstudio.gui.IconDialog();
		campaignDialog.setPreferredSize(
			new CDimension( AppContext.scaleX, 860, 700 ) );
			PanelNavigator.showDialog( campaignDialog, panel,
			AppContext.localization.getTerm( "window_title.Create_campaign" ),
			false, false, panel.getControlBar().getDefaultButton(),
			panel.getDetailsForm().getItem(0).getComponent() );
	}

	public static void disposeCreateCampaign()
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"disposing create campaign..." );

		campaignDialog.dispose();
	}

	/**
	 * 	Shows a create campaign from Kalistick dialog.
	 */
	public static void showCreateKalistickCampaign( FolderDetailsPanel folderPanel )
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"showing create Kalistick campaign dialog box..." );

		JFileChooser chooser = new JFileChooser();
		chooser.setCurrentDirectory( AppContext.workingDir );
		if ( chooser.showOpenDialog( folderPanel.getCore() )
			== JFileChooser.APPROVE_OPTION )
		{
			File selectedFile =  chooser.getSelectedFile();
			// Remembering the parent folder makes the next file chooser open in the same
			// directory.
			AppContext.workingDir = selectedFile.getParentFile();
			
			Hashtable<Integer, Boolean> disableStatuses = new Hashtable();
			Hashtable<Integer, Integer> agents = new Hashtable();

			// separator starts as null, so the detection below always runs. Whichever of "," and
			// ";" splits the whole file into more pieces wins, and a tie goes to ";". For example,
			// "1,a,b;c" gives 3 comma pieces against 2 semicolon pieces, so "," is used. Neither
			// character is special in a regular expression, so split treats it literally.
			String separator = null;
			// The whole file is read into a string only to detect the separator. The file is then
			// read again line by line below.
			String initContainer = CFileUtils.FileToString( selectedFile );
			// auto-detect file format when unknown
			if ( separator == null )
			{
				if ( initContainer.split( "," ).length
					> initContainer.split( ";" ).length )
				{
					separator = "," ;
				}
				else
				{
					separator = ";" ;
				}
			}

			try
			{
				BufferedReader rd = new BufferedReader( new InputStreamReader( 
					new FileInputStream( selectedFile ), "UTF-8" ) );

				while ( true )
				{
					String _line = rd.readLine();

					System.out.println( "new line: " + _line );

					// Reading stops at end of file or at the first line of 5 characters or fewer.
					// Any lines after such a short line are never read.
					if ( ( _line == null ) || ( _line.length() <= 5 ) )
					{
						rd.close();
						break;
					}

					// Only columns 0, 3 and 4 are used: the testcase reference, the status and the
					// agent number. A line with fewer than 5 columns, or a non-numeric reference
					// or agent, throws and is skipped, so a text header line is simply dropped.
					String[] _argTab = _line.split( separator );
					try
					{
						int testcaseRef = Integer.parseInt( CTextUtils.unDoubleQuote( _argTab[ 0 ] ) );
						// Only the exact status "invalid" (after unDoubleQuote) marks the testcase
						// as disabled. Any other text leaves it enabled.
						boolean disableStatus =
							CTextUtils.unDoubleQuote( _argTab[ 3 ] ).equals( "invalid" );
						int agent = Integer.parseInt( CTextUtils.unDoubleQuote( _argTab[ 4 ] ) );
					
						// Both maps are keyed by testcase reference. If a reference appears twice,
						// the later line overwrites the earlier values.
						disableStatuses.put( testcaseRef, disableStatus );
						agents.put( testcaseRef, agent );
					}
					catch ( Exception ex_ )
					{
						// format issue!
						System.out.println( "format issue!" );
					}
				}
			}
			catch ( FileNotFoundException ex )
			{
				// file not found exception...
				System.out.println( "file not found exception: " + selectedFile.getName() );
			}
			catch ( IOException ex )
			{
				// io exception...
				System.out.println( "io exception: " + selectedFile.getName() );
			}
			catch ( Exception ex )
			{
				// unexpected issue!
				System.out.println( "unexpected issue!" );
			}
			
			// The dialog is shown even when reading failed. In that case the maps hold only the
			// lines parsed before the failure, possibly none.
			CreateCampaignPanel panel = new CreateCampaignPanel( folderPanel,
				disableStatuses, agents );

			kalistickCampaignDialog = new com.zenrano.xstudio.gui.IconDialog();
			// This uses the shorter showDialog form with no flags, and no preferred size is set
			// here.
			PanelNavigator.showDialog( kalistickCampaignDialog, panel,
				AppContext.localization.getTerm( "window_title.Create_kalistick_campaign" ),
				panel.getButtonBar().getDefaultButton(), panel.getDetailsForm().getItem(0).getComponent() );
		}



	}

	public static void disposeCreateKalistickCampaign()
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"disposing create Kalistick campaign..." );

		kalistickCampaignDialog.dispose();
	}

	/**
	 * 	Shows a create exploratory session dialog.
	 */
	public static void showCreateExploratorySession( FolderDetailsPanel folderPanel )
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"showing create campaign dialog box..." );
		
		ExplorerModule panel = new ExplorerModule( folderPanel );
		
		exploratorySessionDialog = new com.zenrano.xstudio.gui.IconDialog();
		exploratorySessionDialog.setPreferredSize(
			new CDimension( AppContext.scaleX, 860, 700 ) );
			PanelNavigator.showDialog( exploratorySessionDialog, panel,
			AppContext.localization.getTerm( "window_title.Create_exploratory_session" ),
			true, false, panel.getControlBar().getDefaultButton(),
			panel.annex6Panel().getItem( 0 ).getComponent() );
	}

	public static void disposeCreateExploratorySession()
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"disposing create campaign..." );

		exploratorySessionDialog.dispose();
	}

	/**
	 * 	Shows a create campaign session dialog.
	 */
	public static void showCreateCampaignSession( CampaignResultsPanel campaignPanel )
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"showing create campaign session dialog box..." );
		
		CreateCampaignSessionPanel panel = new CreateCampaignSessionPanel( campaignPanel );

		// The dialog is only built when the panel has a core. Otherwise nothing is shown, and
		// campaignSessionDialog keeps its previous dialog, which disposeCreateCampaignSession
		// would then close.
		if ( panel.getCore() != null )
		{
			campaignSessionDialog = new com.zenrano.xstudio.gui.IconDialog();
			campaignSessionDialog.setPreferredSize(
				new CDimension( AppContext.scaleX, 900, 700 ) );
				PanelNavigator.showDialog( campaignSessionDialog, panel,
				AppContext.localization.getTerm( "window_title.Create_campaign_session" ),
				false, false, panel.getFooterPanel().getDefaultButton(),
				panel.getDetailsForm().getItem(0).getComponent() );
		}
	}

	public static void disposeCreateCampaignSession()
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"disposing create campaign session..." );

		campaignSessionDialog.dispose();
	}

	/**
	 * 	Shows a create defect dialog.
	 */
	public static void showCreateDefect( ResultsTabsPanel basePanel )
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"showing create defect dialog box..." );

		String message = "";
		String title = null;

		// Picks how a defect is created, based on the first entry of AppContext.bugTrackingDatabaseTypes.
		// Some values open an in-application dialog and others open a browser on the configured
		// new-bug URL. A value with no case does nothing.
		switch ( AppContext.bugTrackingDatabaseTypes[ 0 ] )
		{
			case 1:
			{
				CreateDefectPanel3 panel = new CreateDefectPanel3( basePanel );

				// Every defect dialog branch stores into syncDefectDialog. Showing a second defect
				// dialog replaces the reference, so only the most recent one can be disposed
				// through this field.
				syncDefectDialog = new com.zenrano.xstudio.gui.IconDialog();
				syncDefectDialog.setPreferredSize(
					new CDimension( AppContext.scaleX, 860, 800 ) );
					PanelNavigator.showDialog( syncDefectDialog, panel,
					AppContext.localization.getTerm( "window_title.Create_defect" ),
					false, false, panel.getButtonPanel().getDefaultButton(),
					panel.getDetailsPanel().getItem(1).getComponent() );
				break;
			}
			
			case 2:
			{
				CreateDefectPanel panel = new CreateDefectPanel( basePanel );

				syncDefectDialog = new com.zenrano.xstudio.gui.IconDialog();
				syncDefectDialog.setPreferredSize(
					new CDimension( AppContext.scaleX, 860, 800 ) );
					PanelNavigator.showDialog( syncDefectDialog, panel,
					AppContext.localization.getTerm( "window_title.Create_defect" ),
					false, false, panel.getButtonPanel().getDefaultButton(),
					panel.getForm().getItem(0).getComponent() );
				break;
			}

			case 5:
			{
				// The new-bug URL is opened as configured, with no project substitution.
				CUtils.openBrowser( AppContext.bugTrackingConfigBackup.urlNewBug[ 0 ] );
				break;
			}
			
			case 6:
			case 13:
			{
				String project_id_encoded = ((FolderDetailsPanel) basePanel).getDetailsPanel().getFieldPanel().getItemValue( 0 );

				CUtils.openBrowser( AppContext.bugTrackingConfigBackup.urlNewBug[ 0 ].
					replace( "project_id", CTextUtils.escapeURLString( project_id_encoded ) ) );
				break;
			}

			case 10:
			case 15:
			{
				// When the bug tracker link is synchronous, the defect is created in an
				// in-application dialog. Otherwise the tracker's page is opened with project value
				// 0 substituted.
				if ( AppContext.bugTrackingConfigBackup.isSynchronous( 0 ) )
				{
					CreateExternalDefectPanel panel = new CreateExternalDefectPanel( basePanel );

					syncDefectDialog = new com.zenrano.xstudio.gui.IconDialog();
					syncDefectDialog.setPreferredSize(
						new CDimension( AppContext.scaleX, 860, 800 ) );
						PanelNavigator.showDialog( syncDefectDialog, panel,
						AppContext.localization.getTerm( "window_title.Create_defect" ),
						true, false, panel.getButtons().getDefaultButton(),
						panel.getDetails().getItem(1).getComponent() );
				}
				else
				{
					String project_id_encoded = ((FolderDetailsPanel) basePanel).getDetailsPanel().getFieldPanel().getItemValue( 0 );

					CUtils.openBrowser( AppContext.bugTrackingConfigBackup.urlNewBug[ 0 ].
						replace( "project_id", CTextUtils.escapeURLString( project_id_encoded ) ) );
				}
				break;
			}

			case 16:
			{
				String project_id_encoded = ((FolderDetailsPanel) basePanel).getDetailsPanel().getFieldPanel().getItemValue( 1 );

				CUtils.openBrowser( AppContext.bugTrackingConfigBackup.urlNewBug[ 0 ].
					replace( "project_id", CTextUtils.escapeURLString( project_id_encoded ) ) );
				break;
			}
			
			case 11:
			{
				String project_id = ((FolderDetailsPanel) basePanel).getDetailsPanel().getFieldPanel().getItemValue( 0 );

				// Here the project value must parse as an integer, or Integer.parseInt throws. The
				// connector's getProjectIndex maps it to the number put in the URL. Only
				// "=project_id" is replaced, so the same word elsewhere in the URL stays. For
				// example, "new.php?project_id=project_id" with index 7 becomes
				// "new.php?project_id=7".
				int project_id_encoded = ((MantisBugTracker)
					ServiceLocator.getBugTrackingEngine( 0 )).getRootProjectId( Integer.parseInt( project_id ) );

				CUtils.openBrowser( AppContext.bugTrackingConfigBackup.urlNewBug[ 0 ].
					replace( "=project_id", "=" + project_id_encoded ) );
				break;
			}
			
			case 14:
			{
				String project_id = ((FolderDetailsPanel) basePanel).getDetailsPanel().getFieldPanel().getItemValue( 0 );

				// Same as the case above, but through a different connector class. The connector
				// registered at index 0 must be of that class, or the cast throws
				// ClassCastException.
				int project_id_encoded = ((MantisConnector)
					ServiceLocator.getBugTrackingEngine( 0 )).findRootProject( Integer.parseInt( project_id ) );

				CUtils.openBrowser( AppContext.bugTrackingConfigBackup.urlNewBug[ 0 ].
					replace( "=project_id", "=" + project_id_encoded ) );
				break;
			}
			
			case 4:
			case 7:
			case 8:
			case 9:
			case 12:
			{
				// These values all use project value index 1 and the plain "project_id"
				// replacement.
				String project_id_encoded = ((FolderDetailsPanel) basePanel).getDetailsPanel().getFieldPanel().getItemValue( 1 );

				CUtils.openBrowser( AppContext.bugTrackingConfigBackup.urlNewBug[ 0 ].
					replace( "project_id", CTextUtils.escapeURLString( project_id_encoded ) ) );
				break;
			}
			
			case 3:
			{
				String project_id_encoded = ((FolderDetailsPanel) basePanel).getDetailsPanel().getFieldPanel().getItemValue( 0 );

				// Like the integer cases, this replaces only "=project_id", but it inserts the
				// escaped project string itself rather than a looked-up index.
				CUtils.openBrowser( AppContext.bugTrackingConfigBackup.urlNewBug[ 0 ].
					replace( "=project_id", "=" + CTextUtils.escapeURLString( project_id_encoded ) ) );
				break;
			}
		}
	}

    private static com.zenrano.xstudio.gui.IconDialog toolDialog;

    protected static ProgressMonitor taskProgressMonitor;

    protected static Timer timer;

    // ---- Open IconDialog windows related actions ----

    // --- Defects
    public static void disposeSyncDefectDialog()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
                "[actions       ]  ", "disposing create defect...");
        // Closes the most recently opened synchronous defect dialog, whichever create path opened
        // it.
        syncDefectDialog.dispose();
    }

    /**
     * Open a new browser window on the new bug page
     * from where we will be able to create a defect
     */
    public static void openNewBugPage(RootNodeTabPanel currentTabPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
                "[actions       ]  ", "showing create defect dialog box...");

        // Only 4 opens the new-bug page here. Every other value leaves this action without effect.
        switch (AppContext.bugTrackingDatabaseTypes[0])
        {
            case 4:
                // The first configured new-bug URL is opened unchanged, with no project
                // substitution.
                String sBrowserPageURL = AppContext.bugTrackingConfigBackup.urlNewBug[0];
                CUtils.openBrowser(sBrowserPageURL);
                break;
        }
    }

    /**
     * Create a defect for the selected failed tests, either in a dialog box
     * or on the new bug page of the bug tracker
     */
    public static void createDefectsFromFailedTests(SessionDisplayPanel2 sdp)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
                "[actions       ]  ", "showing create defects dialog box...");

        Vector selectedNodes = sdp.getResultsTree().getSelectedNodes();
        int totalAgentsForRootNode = sdp.getMaxInstances();
        int executionId = sdp.getSessionId();
        int agentId = sdp.getSelectedAgent();
        int agentInstance = sdp.getSelectedInstance();

        Hashtable h = new Hashtable();
        Vector v = new Vector();
        Hashtable hPrjts = new Hashtable();
        String sSelectedProject = "";

        // Selected info
        Object selectedItem = null;

        // A null selection only leaves a trace. A non-null but empty selection still goes on, with
        // an empty id list.
        if (selectedNodes != null)
        {
            Vector<Integer> vSelectedIds = new Vector<Integer>();
            int nSelectedNodes = selectedNodes.size();
            for (int i = 0; i < nSelectedNodes; i++)
            {
                // Every selected node must be a NodeInfo2 carrying a NodeInfo2; any other node
                // type fails the cast.
                FilterableTreeNode currentTN = (FilterableTreeNode)selectedNodes.get(i);
                NodeInfo2 ni = (NodeInfo2)currentTN.getUserObject();
                vSelectedIds.add(ni.getId());
            }
            // Cases 3 to 14 in this list choose a project and open the tracker page. 1 and 2 open
            // an in-application dialog. 10 and 15 choose between a dialog and the browser,
            // depending on synchronous mode. 5 opens the configured page unchanged. Other values
            // do nothing.
            switch (AppContext.bugTrackingDatabaseTypes[0])
            {
                case 3:
                case 4:
                case 6:
                case 7:
                case 8:
                case 9:
                case 11:
                case 12:
                case 13:
                case 14:
                    Enumeration extDefEnum = ServiceLocator.getBugTrackingEngine(0).getProjectIssues().elements();
                    while(extDefEnum.hasMoreElements())
                    {
                        LabeledItem li = (LabeledItem)extDefEnum.nextElement();
                        String projectName = li.label;
                        String projectId = "";
                        // The id put into the URL depends on the tracker value. It can be the
                        // item's value, its label, its index, or a root project looked up from the
                        // index. For 12 no branch matches, so the id stays empty and the
                        // placeholder is replaced by an empty string.
                        if(AppContext.bugTrackingDatabaseTypes[0] == 7)
                        {
                            projectId = li.value;
                        }
                        else if(AppContext.bugTrackingDatabaseTypes[0] == 8)
                        {
                            projectId = li.value;
                        }
                        else if(AppContext.bugTrackingDatabaseTypes[0] == 4)
                        {
                            projectId = li.label;
                        }
                        else if(AppContext.bugTrackingDatabaseTypes[0] == 6
                                || AppContext.bugTrackingDatabaseTypes[0] == 10
                                || AppContext.bugTrackingDatabaseTypes[0] == 13)
                        {
                            projectId = "" + li.index;
                        }
                        else if(AppContext.bugTrackingDatabaseTypes[0] == 3)
                        {
                            projectId = li.value;
                        }
                        else if(AppContext.bugTrackingDatabaseTypes[0] == 11)
                        {
                        	projectId = "" + ((MantisBugTracker)ServiceLocator.getBugTrackingEngine(0)).getRootProjectId(li.index);
                        }
                        else if(AppContext.bugTrackingDatabaseTypes[0] == 14)
                        {
                        	projectId = "" + ((MantisConnector)ServiceLocator.getBugTrackingEngine(0)).findRootProject(li.index);
                        }
                        else if(AppContext.bugTrackingDatabaseTypes[0] == 9)
                        {
                        	projectId = "" + li.index;
                        }
                        v.add(projectName);
                        // Hashtable rejects null keys and values, so a project whose label or
                        // chosen id is null throws a NullPointerException here. Two projects with
                        // the same label share one entry, and the later id wins. Both labels still
                        // appear in the list, so either choice opens the later project.
                        hPrjts.put(projectName, projectId);
                    }

                    // ---- Init GUI ----
                    Dimension d;
                    // With several projects the user picks one, with the first preselected. A
                    // single project is taken without asking. With none, the create-defect dialog
                    // is disposed and the method returns without opening anything.
                    if(v.size() > 1)
                    {
                        String[] projects = new String[v.size()];
                        for(int i = 0; i < v.size(); i++)
                        {
                            projects[i] = (String)v.get(i);
                        }
                        sSelectedProject = (String)JOptionPane
                                                  .showInputDialog(
                                                          null,
                                                          AppContext.localization.getTerm("element.Project") + ":",
                                                          AppContext.localization.getTerm("info.title.Select_dest_project"),
                                                          JOptionPane.QUESTION_MESSAGE,
                                                          null,
                                                          projects,
                                                          projects[0]);

                    }
                    else if(v.size() == 1)
                    {
                        sSelectedProject = (String)v.get(0);
                    }
                    else
                    {
                        disposeCreateDefectDialog();
                        return;
                    }

                    // showInputDialog returns null when the user cancels or closes the chooser.
                    // Nothing is opened in that case.
                    if(sSelectedProject == null)
                    {
                        return;
                    }


                    // For 3, 11 and 14 only the "=project_id" text is replaced, so the "=" is kept
                    // and a bare "project_id" elsewhere in the URL is left alone. Other values
                    // replace every "project_id". With "?project_id=project_id", the plain form
                    // gives "?5=5" and this form gives "?project_id=5".
                    if(AppContext.bugTrackingDatabaseTypes[0] != 3 &&
                       AppContext.bugTrackingDatabaseTypes[0] != 11 &&
                       AppContext.bugTrackingDatabaseTypes[0] != 14)
                    {
                        CUtils.openBrowser(
                                AppContext.bugTrackingConfigBackup.urlNewBug[0].replace(
                                    "project_id",
                                    CTextUtils.escapeURLString((String)hPrjts.get(sSelectedProject))));
                    }
                    else
                    {
                        CUtils.openBrowser(
                                AppContext.bugTrackingConfigBackup.urlNewBug[0].replace(
                                    "=project_id",
                                    "=" + CTextUtils.escapeURLString((String)hPrjts.get(sSelectedProject))));
                    }

                    // The notice is shown after the browser is asked to open the page, in both
                    // substitution branches.
                    JOptionPane.showMessageDialog(
                        null,
                        AppContext.localization.getTerm("warning.content.Must_link_with_third_party_systems"),
                        AppContext.localization.getTerm("window_title.Create_defect"),
                        JOptionPane.INFORMATION_MESSAGE);
                    break;
                case 1:
                    TreeHost th = new TreeHost(
                        sdp,
                        vSelectedIds,
                        totalAgentsForRootNode,
                        executionId,
                        agentId,
                        agentInstance);
                    // The static field keeps only the latest dialog, so disposeCreateDefectDialog
                    // always closes the one opened most recently.
                    createDefectDialog2 = new com.zenrano.xstudio.gui.IconDialog();
                    d = new CDimension(AppContext.scaleX, 860, 800);
                    createDefectDialog2.setPreferredSize(d);
                    showDialog(createDefectDialog2,
                            th,
                            AppContext.localization.getTerm("window_title.Create_defect"),
                            true,
                            true,
                            th.getControlBar().getDefaultButton(),
                            null);
                    break;
                case 2:
                    SprintTabHost ftdp = new SprintTabHost(
                        sdp,
                        vSelectedIds,
                        totalAgentsForRootNode,
                        executionId,
                        agentId,
                        agentInstance);
                    createDefectDialog2 = new com.zenrano.xstudio.gui.IconDialog();
                    d = new CDimension(AppContext.scaleX, 860, 800);
                    createDefectDialog2.setPreferredSize(d);
                    showDialog(createDefectDialog2,
                            ftdp,
                            AppContext.localization.getTerm("window_title.Create_defect"),
                            true,
                            true,
                            ftdp.getButtonPanel().getDefaultButton(),
                            null);
                    break;
                case 5:
                    String sBrowserPageURL = AppContext.bugTrackingConfigBackup.urlNewBug[0];
                    CUtils.openBrowser(sBrowserPageURL);
                    // The configured URL is opened as is, with no project chosen and no
                    // substitution.
                    JOptionPane.showMessageDialog(
                        null,
                        AppContext.localization.getTerm("warning.content.Must_link_with_third_party_systems"),
                        AppContext.localization.getTerm("window_title.Create_defect"),
                        JOptionPane.INFORMATION_MESSAGE);
                    break;
                case 10:
                case 15:
                    extDefEnum = ServiceLocator.getBugTrackingEngine(0).getProjectIssues().elements();
                    while(extDefEnum.hasMoreElements())
                    {
                        LabeledItem li = (LabeledItem)extDefEnum.nextElement();
                        String projectName = li.label;
                        // For 10 and 15 the project id is always the item index.
                        String projectId = "" + li.index;
                        v.add(projectName);
                        hPrjts.put(projectName, projectId);
                    }

                    if(v.size() > 1)
                    {
                        String[] projects = new String[v.size()];
                        for(int i = 0; i < v.size(); i++)
                        {
                            projects[i] = (String)v.get(i);
                        }
                        sSelectedProject = (String)JOptionPane
                                                  .showInputDialog(
                                                          null,
                                                          AppContext.localization.getTerm("element.Project") + ":",
                                                          AppContext.localization.getTerm("info.title.Select_dest_project"),
                                                          JOptionPane.QUESTION_MESSAGE,
                                                          null,
                                                          projects,
                                                          projects[0]);

                    }
                    else if(v.size() == 1)
                    {
                        sSelectedProject = (String)v.get(0);
                    }
                    else
                    {
                        disposeCreateDefectDialog();
                        return;
                    }

                    if(sSelectedProject == null)
                    {
                        return;
                    }

                    // A synchronous tracker gets an in-application creation panel. Otherwise the
                    // tracker's new-bug page is opened in the browser, and the user is told to
                    // link it back by hand.
                    if(AppContext.bugTrackingConfigBackup.isSynchronous(0))
                    {
                        CreateExternalDefectPanel cupp = new CreateExternalDefectPanel(
                            sdp,
                            sSelectedProject);
                        // The panel receives the execution, the selected test ids and the step
                        // taken from the session display. The campaign path sets none of these.
                        cupp.setExecutionId(executionId);
                        cupp.setSelectedIds(vSelectedIds);
                        cupp.setStepId(agentId);
                        cupp.setStepIndex(agentInstance);

                        // ---- Defects dialog ----
                        syncDefectDialog = new com.zenrano.xstudio.gui.IconDialog();
                        d = new CDimension(AppContext.scaleX, 860, 800);
                        syncDefectDialog.setPreferredSize(d);
                        showDialog(syncDefectDialog,
                                cupp,
                                AppContext.localization.getTerm("window_title.Create_defect"),
                                true,
                                false,
                                cupp.getButtons().getDefaultButton(),
                                cupp.getDetails().getItem(1).getComponent());
                    }
                    else
                    {
                        CUtils.openBrowser(
                            AppContext.bugTrackingConfigBackup.urlNewBug[0].replace(
                                "project_id",
                                CTextUtils.escapeURLString((String)hPrjts.get(sSelectedProject))));
                        JOptionPane.showMessageDialog(
                            null,
                            AppContext.localization.getTerm("warning.content.Must_link_with_third_party_systems"),
                            AppContext.localization.getTerm("window_title.Create_defect"),
                            JOptionPane.INFORMATION_MESSAGE);
                    }

                    break;
                default:
                    break;
            }
        }
        else
        {
            CTraceUtils.trace((short) 2, AppContext.traceLevel, true,
                    "[actions       ]  ", "no failed test selected");
        }
    }

    public static void disposeCreateDefectDialog()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
                "[actions       ]  ", "disposing create defect from campaign session content...");
        createDefectDialog2.dispose();
    }

    /**
     * Create a defect from a session, either in a dialog box
     * or on the new bug page of the bug tracker
     */
    public static void createDefectsFromCampaign(CreateExploratorySessionPanel cesp)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
                "[actions       ]  ", "showing create defects dialog box...");

        // The run count is used as the execution id for the created defect.
        int executionId = cesp.getRunCount();
        int sessionId = cesp.getSessionId();

        Hashtable h = new Hashtable();
        Vector v = new Vector();
        Hashtable hPrjts = new Hashtable();
        String sSelectedProject = "";

        switch (AppContext.bugTrackingDatabaseTypes[0])
        {
            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
            case 9:
            case 11:
            case 12:
            case 13:
                Enumeration extDefEnum = ServiceLocator.getBugTrackingEngine(0).getProjectIssues().elements();
                while(extDefEnum.hasMoreElements())
                {
                    LabeledItem li = (LabeledItem)extDefEnum.nextElement();
                    String projectName = li.label;
                    String projectId = "";
                    if(AppContext.bugTrackingDatabaseTypes[0] == 7)
                    {
                        projectId = li.value;
                    }
                    else if(AppContext.bugTrackingDatabaseTypes[0] == 8)
                    {
                        projectId = li.value;
                    }
                    else if(AppContext.bugTrackingDatabaseTypes[0] == 4)
                    {
                        projectId = li.label;
                    }
                    else if(AppContext.bugTrackingDatabaseTypes[0] == 6
                            || AppContext.bugTrackingDatabaseTypes[0] == 10
                            || AppContext.bugTrackingDatabaseTypes[0] == 13)
                    {
                        projectId = "" + li.index;
                    }
                    else if(AppContext.bugTrackingDatabaseTypes[0] == 3)
                    {
                        // Concatenation turns a null value into the text "null". In the
                        // failed-test path the value is assigned as is, so a null there reaches
                        // the Hashtable.
                        projectId = "" + li.value;
                    }
                    else if(AppContext.bugTrackingDatabaseTypes[0] == 11)
                    {
                    	projectId = "" + ((MantisBugTracker)ServiceLocator.getBugTrackingEngine(0)).getRootProjectId(li.index);
                    }
                    else if(AppContext.bugTrackingDatabaseTypes[0] == 14)
                    {
                    	projectId = "" + ((MantisConnector)ServiceLocator.getBugTrackingEngine(0)).findRootProject(li.index);
                    }
                    else if(AppContext.bugTrackingDatabaseTypes[0] == 9)
                    {
                    	projectId = "" + li.index;
                    }
                    v.add(projectName);
                    hPrjts.put(projectName, projectId);
                }

                // ---- Init GUI ----
                Dimension d;
                if(v.size() > 1)
                {
                    String[] projects = new String[v.size()];
                    for(int i = 0; i < v.size(); i++)
                    {
                        projects[i] = (String)v.get(i);
                    }
                    sSelectedProject = (String)JOptionPane
                                              .showInputDialog(
                                                      null,
                                                      AppContext.localization.getTerm("element.Project") + ":",
                                                      AppContext.localization.getTerm("info.title.Select_dest_project"),
                                                      JOptionPane.QUESTION_MESSAGE,
                                                      null,
                                                      projects,
                                                      projects[0]);

                }
                else if(v.size() == 1)
                {
                    sSelectedProject = (String)v.get(0);
                }
                else
                {
                    // An empty project list disposes the campaign dialog rather than the
                    // create-defect one.
                    disposeExploratoryDefectDialog();
                    return;
                }

                if(sSelectedProject == null)
                {
                    return;
                }

                // Same rule as the failed-test path. For 3, 11 and 14 only "=project_id" is
                // replaced, so a parameter named project_id keeps its name. Every other value
                // replaces every occurrence of "project_id" in the URL.
                if(AppContext.bugTrackingDatabaseTypes[0] != 3 &&
                   AppContext.bugTrackingDatabaseTypes[0] != 11 &&
                   AppContext.bugTrackingDatabaseTypes[0] != 14)
                {
                    CUtils.openBrowser(
                            AppContext.bugTrackingConfigBackup.urlNewBug[0].replace(
                                "project_id",
                                CTextUtils.escapeURLString((String)hPrjts.get(sSelectedProject))));
                }
                else
                {
                    CUtils.openBrowser(
                            AppContext.bugTrackingConfigBackup.urlNewBug[0].replace(
                                "=project_id",
                                "=" + CTextUtils.escapeURLString((String)hPrjts.get(sSelectedProject))));
                }

                JOptionPane.showMessageDialog(
                    null,
                    AppContext.localization.getTerm("warning.content.Must_link_with_third_party_systems"),
                    AppContext.localization.getTerm("window_title.Create_defect"),
                    JOptionPane.INFORMATION_MESSAGE);
                break;
            case 1:
                DefectCreatePanel dcp = new DefectCreatePanel(cesp, sessionId, executionId);
                // Cases 1 and 2 share campaignDefectDialog, which disposeExploratoryDefectDialog
                // closes.
                campaignDefectDialog = new com.zenrano.xstudio.gui.IconDialog();
                d = new CDimension(AppContext.scaleX, 860, 800);
                campaignDefectDialog.setPreferredSize(d);
                showDialog(campaignDefectDialog,
                        dcp,
                        AppContext.localization.getTerm("window_title.Create_defect"),
                        true,
                        true,
                        dcp.getButtonPanel().getDefaultButton(),
                        null);
                break;
            case 2:
                CreateDefectPanel4 sdfp = new CreateDefectPanel4(cesp, sessionId, executionId);
                campaignDefectDialog = new com.zenrano.xstudio.gui.IconDialog();
                d = new CDimension(AppContext.scaleX, 860, 800);
                campaignDefectDialog.setPreferredSize(d);
                showDialog(campaignDefectDialog,
                        sdfp,
                        AppContext.localization.getTerm("window_title.Create_defect"),
                        true,
                        true,
                        sdfp.getControlBar().getDefaultButton(),
                        null);
                break;
            case 10:
            case 15:
                extDefEnum = ServiceLocator.getBugTrackingEngine(0).getProjectIssues().elements();
                while(extDefEnum.hasMoreElements())
                {
                    LabeledItem li = (LabeledItem)extDefEnum.nextElement();
                    String projectName = li.label;
                    String projectId = "" + li.index;
                    v.add(projectName);
                    hPrjts.put(projectName, projectId);
                }

                if(v.size() > 1)
                {
                    String[] projects = new String[v.size()];
                    for(int i = 0; i < v.size(); i++)
                    {
                        projects[i] = (String)v.get(i);
                    }
                    sSelectedProject = (String)JOptionPane
                                              .showInputDialog(
                                                      null,
                                                      AppContext.localization.getTerm("element.Project") + ":",
                                                      AppContext.localization.getTerm("info.title.Select_dest_project"),
                                                      JOptionPane.QUESTION_MESSAGE,
                                                      null,
                                                      projects,
                                                      projects[0]);

                }
                else if(v.size() == 1)
                {
                    sSelectedProject = (String)v.get(0);
                }
                else
                {
                    disposeExploratoryDefectDialog();
                    return;
                }

                if(sSelectedProject == null)
                {
                    return;
                }

                if(AppContext.bugTrackingConfigBackup.isSynchronous(0))
                {
                    // Unlike the failed-test path, only the session panel and the project name are
                    // passed. No execution, ids or step are set.
                    CreateExternalDefectPanel cupp = new CreateExternalDefectPanel(
                        cesp,
                        sSelectedProject);

                    // ---- Defects dialog ----
                    syncDefectDialog = new com.zenrano.xstudio.gui.IconDialog();
                    d = new CDimension(AppContext.scaleX, 860, 800);
                    syncDefectDialog.setPreferredSize(d);
                    showDialog(syncDefectDialog,
                            cupp,
                            AppContext.localization.getTerm("window_title.Create_defect"),
                            true,
                            false,
                            cupp.getButtons().getDefaultButton(),
                            cupp.getDetails().getItem(1).getComponent());
                }
                else
                {
                    CUtils.openBrowser(
                        AppContext.bugTrackingConfigBackup.urlNewBug[0].replace(
                            "project_id",
                            CTextUtils.escapeURLString((String)hPrjts.get(sSelectedProject))));
                    JOptionPane.showMessageDialog(
                        null,
                        AppContext.localization.getTerm("warning.content.Must_link_with_third_party_systems"),
                        AppContext.localization.getTerm("window_title.Create_defect"),
                        JOptionPane.INFORMATION_MESSAGE);
                }

                break;
            case 16:
                extDefEnum = ServiceLocator.getBugTrackingEngine(0).getProjectIssues().elements();
                while(extDefEnum.hasMoreElements())
                {
                    LabeledItem li = (LabeledItem)extDefEnum.nextElement();
                    String projectName = li.label;
                    // For 16 the label itself is the id that goes into the URL.
                    String projectId = "" + li.label;
                    v.add(projectName);
                    hPrjts.put(projectName, projectId);
                }

                if(v.size() > 1)
                {
                    String[] projects = new String[v.size()];
                    for(int i = 0; i < v.size(); i++)
                    {
                        projects[i] = (String)v.get(i);
                    }
                    sSelectedProject = (String)JOptionPane
                                              .showInputDialog(
                                                      null,
                                                      AppContext.localization.getTerm("element.Project") + ":",
                                                      AppContext.localization.getTerm("info.title.Select_dest_project"),
                                                      JOptionPane.QUESTION_MESSAGE,
                                                      null,
                                                      projects,
                                                      projects[0]);

                }
                else if(v.size() == 1)
                {
                    sSelectedProject = (String)v.get(0);
                }
                else
                {
                    disposeExploratoryDefectDialog();
                    return;
                }

                if(sSelectedProject == null)
                {
                    return;
                }

                if(AppContext.bugTrackingConfigBackup.isSynchronous(0))
                {
                    CreateExternalDefectPanel cupp = new CreateExternalDefectPanel(
                        cesp,
                        sSelectedProject);

                    // ---- Defects dialog ----
                    syncDefectDialog = new com.zenrano.xstudio.gui.IconDialog();
                    d = new CDimension(AppContext.scaleX, 860, 800);
                    syncDefectDialog.setPreferredSize(d);
                    showDialog(syncDefectDialog,
                            cupp,
                            AppContext.localization.getTerm("window_title.Create_defect"),
                            true,
                            false,
                            cupp.getButtons().getDefaultButton(),
                            cupp.getDetails().getItem(1).getComponent());
                }
                else
                {
                    CUtils.openBrowser(
                        AppContext.bugTrackingConfigBackup.urlNewBug[0].replace(
                            "project_id",
                            CTextUtils.escapeURLString((String)hPrjts.get(sSelectedProject))));
                    JOptionPane.showMessageDialog(
                        null,
                        AppContext.localization.getTerm("warning.content.Must_link_with_third_party_systems"),
                        AppContext.localization.getTerm("window_title.Create_defect"),
                        JOptionPane.INFORMATION_MESSAGE);
                }

                break;
            case 5:
                String sBrowserPageURL = AppContext.bugTrackingConfigBackup.urlNewBug[0];
                CUtils.openBrowser(sBrowserPageURL);
                JOptionPane.showMessageDialog(
                    null,
                    AppContext.localization.getTerm("warning.content.Must_link_with_third_party_systems"),
                    AppContext.localization.getTerm("window_title.Create_defect"),
                    JOptionPane.INFORMATION_MESSAGE);
                break;
            default:
                break;
        }
    }

    public static void disposeExploratoryDefectDialog()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
                "[actions       ]  ", "disposing create defect from exploratory session...");
        campaignDefectDialog.dispose();
    }

    /**
     * Export a session and its attachments to an XML file for third-party
     * treatment, then run the configured export script on that file
     */
    public static void exportSessionForThirdParty(Campaign c)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
                "[actions       ]  ", "exporting session for third-party treatment...");

        int sessionId = c.getSessionId();

        // The destination folder must exist, the session folder is created if needed
        String exportDestinationFolderPath =
            AppContext.applicationConfigBackup.getBatchFailedTestXmlExportDestinationFolder();
        // Without the configured destination folder nothing is written and no trace is emitted.
        if(!(new File(exportDestinationFolderPath)).exists())
        {
            return;
        }
        String sessionDestinationFolderPath =
                exportDestinationFolderPath + "/session_" + sessionId;
        File sessionDestinationFolder = new File(sessionDestinationFolderPath);
        // mkdirs is attempted only when the folder is missing. If creation fails the export stops
        // silently, with no trace.
        if(!sessionDestinationFolder.exists() && !sessionDestinationFolder.mkdirs())
        {
            return;
        }

        StringBuffer resultsXMLData = new StringBuffer();
        resultsXMLData.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
        // The export root records the current time and AppContext.currentBuildName as author.
        resultsXMLData.append("<export date=\"" + CCalendarUtils.getCurrentTime() + "\" " +
                                                "author=\"" + AppContext.currentBuildName + "\">\n");
        // The session XML is requested with currentTimetagId passed as the second argument, as text.
        resultsXMLData.append(ServiceLocator.getCampaignXmlBuilder().getSessionXml("" + sessionId,
                                                                 "" + AppSettings.currentTimetagId));
        resultsXMLData.append("</export>\n");

        // Save the list to an XML file
        File exportFile = new File(sessionDestinationFolderPath +
                                       "/batch_xml_export.xml");
        // The file is written before any attachment download, so it exists even if a download
        // later fails.
        CFileWriter.write(exportFile, resultsXMLData.toString());

        // Download any attachment referenced in the XML data
        String attachmentsSearchPath = "//attachment";
        // The attachment list is read from the in-memory XML text, not from the file just written.
        // Both hold the same content.
        NodeList attachments = CXmlDocumentFactory
                                   .getNodeObjListFromXPath(
                                       CXmlDocumentFactory.createXMLDoc(resultsXMLData.toString()),
                                       attachmentsSearchPath);
        for(int k = 0; k < attachments.getLength(); k++)
        {
            Node currentAttachmentNode = attachments.item(k);
            // The type of the parent node
            String parentNodeType = currentAttachmentNode.getParentNode()
                                        .getNodeName();
            // The parent element name decides the table the attachments are fetched from.
            short parentShortType = NodeInfo2.parseType(parentNodeType);

            // The id of the current item is stored in the attachment node
            String parentNodeId = currentAttachmentNode.getAttributes()
                                      .getNamedItem("id").getNodeValue();
            CMutableBoolean successFlag = new CMutableBoolean(true);
            try
            {
                ServiceLocator.getReader().downloadAttachments(
                    NodeInfo2.tableName(parentShortType),
                    parentNodeId,
                    false,
                    sessionDestinationFolderPath,
                    parentNodeType + parentNodeId + "_",
                    successFlag);
            }
            catch(Exception exc)
            {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                        "[actions       ]  ", "couldn't download attachment");
                // Any failure stops the whole export, including the script run. The XML file and
                // the attachments already downloaded stay in the session folder.
                return;
            }
        }

        // Execute the configured script on the exported XML file
        String scriptPath = AppContext.applicationConfigBackup.getBatchFailedTestXmlExportScriptPath();
        // A blank or whitespace-only script path skips execution. The XML file and attachments are
        // still exported.
        if(scriptPath.trim().length() > 0)
        {
            // Replace the %path_xml_file% parameter with the quoted path of the exported XML file
            scriptPath = scriptPath.
                replace("%path_xml_file%",
                    CFileUtils.quoteFilePath(sessionDestinationFolderPath +
                                                 "/batch_xml_export.xml"));

            // The script runs with the session folder as its directory, so relative paths in the
            // script resolve next to the exported files.
            CRunner runner = new CRunner(
                "[" + scriptPath + "]",
                scriptPath,
                sessionDestinationFolder);
            int returnCode = 2;

            returnCode = runner.requestAction((short) 0, (short) -2);
            // Only a result of 2 counts as failure. Any other return code is reported as success.
            if(returnCode == 2)
            {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                        "[actions       ]  ",
                        "Script execution \"" + scriptPath + "\" failed!");
            }
            else
            {
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
                        "[actions       ]  ",
                        "Script execution \"" + scriptPath + "\" succeeded");
            }
        }
        else
        {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
                    "[actions       ]  ", "No script to execute");
        }
    }

    private static IconDialog addAbsenceDialog;

    private static IconDialog addHolidayDialog;

    private static IconDialog addTimetagDialog;

    private static IconDialog createTrackDialog;

    private static IconDialog chartsChooserDialog;

    private static IconDialog addConfFormDialog;

    private static IconDialog specDialog;

    private static IconDialog editAttributeDialog;

    private static IconDialog editParamDialog;

    /**
     * Starts defect creation from the manual launcher. Values 1 and 2 open an in-application
     * dialog. Value 5 fills the URL template directly. 3, 4, 6 to 16 first resolve a destination
     * project, then either open a dialog (10, 15 and 16 when synchronous) or open the filled URL
     * in the browser. Any other value does nothing.
     */
    public static void showCreateDefectFromLauncher(CManualLauncher launcher, int selectedId, int testId, int executionId, int instanceId, String description, String stepsToReproduce)
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing create defect dialog box from manual launcher...");

        @SuppressWarnings("rawtypes")
        Hashtable h = new Hashtable();

        Vector v = new Vector();

        Hashtable h2 = new Hashtable();

        String currentDataPath = "";

        // Template of the first configured tracker. The browser branches fill it or replace
        // placeholders in it.
        String url = AppSettings.bugTrackingConfigBackup.urlNewBug[0];

        // the value selects the defect tracking system in use
        switch (AppContext.bugTrackingDatabaseTypes[0])
        {
            case 1:
                CreateDefectPanel2 addDefectPanel2 = new CreateDefectPanel2(selectedId, testId, executionId, instanceId, description, stepsToReproduce);
                createDefectDialog = new IconDialog();
                createDefectDialog.setPreferredSize(new CDimension(AppSettings.scaleX, 860, 800));
                showDialog(createDefectDialog, addDefectPanel2, AppSettings.localization.getTerm("window_title.Create_defect"), true, false, addDefectPanel2.getControlBar().getDefaultButton(), null);
                break;

            case 2:
                TabContainer integratedDefectManager = new TabContainer(selectedId, testId, executionId, instanceId);
                createDefectDialog = new IconDialog();
                createDefectDialog.setPreferredSize(new CDimension(AppSettings.scaleX, 860, 800));
                showDialog(createDefectDialog, integratedDefectManager, AppSettings.localization.getTerm("window_title.Create_defect"), true, false, integratedDefectManager.getButtonPanel().getDefaultButton(), null);
                break;

            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
            case 9:
            case 11:
            case 12:
            case 13:
            case 14:
                Enumeration e2 = ServiceLocator.getBugTrackingEngine(0).getProjectIssues().elements();
                while (e2.hasMoreElements())
                {
                    LabeledItem labeledItem = (LabeledItem) e2.nextElement();
                    String projectName = labeledItem.label;
                    String tmp = "";
                    // Each tracker value takes its project key from a different part of the item:
                    // 3, 7 and 8 use value, 4 uses label, 6, 9 and 13 use index, and 11 and 14 ask
                    // the connector for the root project of the index. For 12 no branch matches,
                    // so the key stays an empty string.
                    if (AppSettings.bugTrackingDatabaseTypes[0] == 7)
                    {
                        tmp = labeledItem.value;
                    } else if (AppSettings.bugTrackingDatabaseTypes[0] == 8)
                    {
                        tmp = labeledItem.value;
                    } else if (AppSettings.bugTrackingDatabaseTypes[0] == 4)
                    {
                        tmp = labeledItem.label;
                    } else if (AppSettings.bugTrackingDatabaseTypes[0] == 6 ||
                            AppSettings.bugTrackingDatabaseTypes[0] == 10 ||
                            AppSettings.bugTrackingDatabaseTypes[0] == 13)
                    {
                        tmp = "" + labeledItem.index;
                    } else if (AppSettings.bugTrackingDatabaseTypes[0] == 3)
                    {
                        tmp = "" + labeledItem.value;
                    } else if (AppSettings.bugTrackingDatabaseTypes[0] == 11)
                    {
                        // With value 11 the service in slot 0 must be a MantisBugTracker, and with
                        // 14 a MantisConnector. Otherwise these casts throw ClassCastException.
                        tmp = "" + ((MantisBugTracker) ServiceLocator.getBugTrackingEngine(0)).getRootProjectId(labeledItem.index);
                    } else if (AppSettings.bugTrackingDatabaseTypes[0] == 14)
                    {
                        tmp = "" + ((MantisConnector) ServiceLocator.getBugTrackingEngine(0)).findRootProject(labeledItem.index);
                    }
                    else if ( AppSettings.bugTrackingDatabaseTypes[0] == 9)
                    {
                        tmp = "" + labeledItem.index;
                    }

                    v.add(projectName);
                    // If two projects share a label, v lists that label twice but h2 keeps only
                    // the key of the later one. Both entries in the chooser then lead to the same
                    // project.
                    h2.put(projectName, tmp);
                }

                String projectLabel = null;
                // With several projects the user picks one, and the first in getProjects order is
                // preselected. A single project is taken without asking.
                if (v.size() > 1)
                {
                    String[] labels = new String[v.size()];
                    for (int i = 0; i < v.size(); i++)
                    {
                        labels[i] = (String) v.get(i);
                    }
                    projectLabel = (String) JOptionPane.showInputDialog(null, AppSettings.localization.getTerm("element.Project") + ":", AppSettings.localization.getTerm("info.title.Select_dest_project"), JOptionPane.QUESTION_MESSAGE, null, labels, labels[0]);
                } else if (v.size() == 1)
                {
                    projectLabel = (String) v.get(0);
                } else
                {
                    // With no projects there is nothing to file against: any open create-defect
                    // dialog is closed and no URL is opened.
                    disposeCreateDefect();
                    return;
                }

                // A cancelled chooser returns null, and the method stops without opening the
                // browser.
                if (projectLabel == null) return;

                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "opening third-aprty URL to create a new issue:");
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "- urlCreateBug (before) : " + url);
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "- projectKey            : " + h2.get(projectLabel));
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "- defectDescription     : " + description);
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "- defectStepsToReproduce: " + stepsToReproduce);

                // The key passed here may be empty (value 12, see above). The result is logged
                // with its length before it is opened.
                url = ReportFieldUtils.fillUrlTemplate(AppSettings.bugTrackingDatabaseTypes[0], url, (String) h2.get(projectLabel), description, stepsToReproduce);

                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "- urlCreateBug          : " + url);
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "- length                : " + url.length());

                CUtils.openBrowser(url);
                JOptionPane.showMessageDialog(null, AppSettings.localization.getTerm("warning.content.Must_link_with_third_party_systems"), AppSettings.localization.getTerm("window_title.Create_defect"), JOptionPane.INFORMATION_MESSAGE);
                break;

            case 5:
                // Every occurrence of the literal tokens bug_description and step_to_reproduce in
                // the template is replaced. The description is reduced to plain text and the steps
                // to Trac formatting. Both are URI-escaped so their text cannot break the query
                // string.
                url = url.replace("bug_description", CTextUtils.escapeURIParameters(CConversionUtils.pseudoHtmlToPlainTextFormatting(description)));
                url = url.replace("step_to_reproduce", CTextUtils.escapeURIParameters(CConversionUtils.pseudoHtmlToTracFormatting(stepsToReproduce)));
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[actions       ]  ", "URL length: "+ url.length());
                CUtils.openBrowser(url);
                JOptionPane.showMessageDialog(null, AppSettings.localization.getTerm("warning.content.Must_link_with_third_party_systems"), AppSettings.localization.getTerm("window_title.Create_defect"), JOptionPane.INFORMATION_MESSAGE);
                break;

            case 10:
            case 15:
                Enumeration e3 = ServiceLocator.getBugTrackingEngine(0).getProjectIssues().elements();
                while (e3.hasMoreElements())
                {
                    LabeledItem labeledItem = (LabeledItem) e3.nextElement();
                    String projectName = labeledItem.label;
                    // Key is the project index as text, e.g. index 42 gives "42".
                    String tmp = "" + labeledItem.index;
                    v.add(projectName);
                    h2.put(projectName, tmp);
                }

                projectLabel = null;
                if (v.size() > 1)
                {
                    String[] labels = new String[v.size()];
                    for (int i = 0; i < v.size(); i++)
                    {
                        labels[i] = (String) v.get(i);
                    }
                    projectLabel = (String) JOptionPane.showInputDialog(null, AppSettings.localization.getTerm("element.Project") + ":", AppSettings.localization.getTerm("info.title.Select_dest_project"), JOptionPane.QUESTION_MESSAGE, null, labels, labels[0]);
                } else if (v.size() == 1)
                {
                    projectLabel = (String) v.get(0);
                } else
                {
                    disposeCreateDefect();
                    return;
                }

                if (projectLabel == null) return;

                // In synchronous mode the defect is created through the in-application panel. The
                // break below skips the browser path entirely.
                if (AppSettings.bugTrackingConfigBackup.isSynchronous(0))
                {
                    CreateExternalDefectPanel createExternalDefectPanel = new CreateExternalDefectPanel(launcher, projectLabel, description, stepsToReproduce);
                    // The panel takes a list of selected ids, so the single selectedId is wrapped
                    // in a one-element Vector.
                    Vector execIds = new Vector();
                    execIds.add(Integer.valueOf(selectedId));
                    createExternalDefectPanel.setExecutionId(executionId);
                    createExternalDefectPanel.setSelectedIds(execIds);
                    createExternalDefectPanel.setInstanceId(instanceId);
                    syncDefectDialog = new IconDialog();
                    syncDefectDialog.setPreferredSize(new CDimension(AppSettings.scaleX, 860, 800));
                    // Initial focus goes to field 1 of the details form, and the default button
                    // comes from the panel's button bar.
                    showDialog(syncDefectDialog, createExternalDefectPanel, AppSettings.localization.getTerm("window_title.Create_defect"), true, false, createExternalDefectPanel.getButtons().getDefaultButton(), createExternalDefectPanel.getDetails().getItem(1).getComponent());
                    break;
                }

                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "opening third-aprty URL to create a new issue:");
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "- urlCreateBug (before) : " + url);
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "- projectKey            : " + h2.get(projectLabel));
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "- defectDescription     : " + description);
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "- defectStepsToReproduce: " + stepsToReproduce);

                url = ReportFieldUtils.fillUrlTemplate(AppSettings.bugTrackingDatabaseTypes[0], url, (String) h2.get(projectLabel), description, stepsToReproduce);

                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "- urlCreateBug          : " + url);
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "- length                : " + url.length());

                CUtils.openBrowser(url);
                JOptionPane.showMessageDialog(null, AppSettings.localization.getTerm("warning.content.Must_link_with_third_party_systems"), AppSettings.localization.getTerm("window_title.Create_defect"), JOptionPane.INFORMATION_MESSAGE);
                break;

            case 16:
                Enumeration e4 = ServiceLocator.getBugTrackingEngine(0).getProjectIssues().elements();
                while (e4.hasMoreElements())
                {
                    LabeledItem labeledItem = (LabeledItem) e4.nextElement();
                    String projectName = labeledItem.label;
                    // For value 16 the project key is the label itself.
                    String tmp = "" + labeledItem.label;
                    v.add(projectName);
                    h2.put(projectName, tmp);
                }

                projectLabel = null;
                if (v.size() > 1)
                {
                    String[] labels = new String[v.size()];
                    for (int i = 0; i < v.size(); i++)
                    {
                        labels[i] = (String) v.get(i);
                    }
                    projectLabel = (String) JOptionPane.showInputDialog(null, AppSettings.localization.getTerm("element.Project") + ":", AppSettings.localization.getTerm("info.title.Select_dest_project"), JOptionPane.QUESTION_MESSAGE, null, labels, labels[0]);
                } else if (v.size() == 1)
                {
                    projectLabel = (String) v.get(0);
                } else
                {
                    disposeCreateDefect();
                    return;
                }

                if (projectLabel == null) return;

                // Same synchronous rule as for 10 and 15: the panel replaces the browser URL.
                if (AppSettings.bugTrackingConfigBackup.isSynchronous(0))
                {
                    CreateExternalDefectPanel createExternalDefectPanel = new CreateExternalDefectPanel(launcher, projectLabel, description, stepsToReproduce);
                    Vector execIds = new Vector();
                    execIds.add(Integer.valueOf(selectedId));
                    createExternalDefectPanel.setExecutionId(executionId);
                    createExternalDefectPanel.setSelectedIds(execIds);
                    createExternalDefectPanel.setInstanceId(instanceId);
                    syncDefectDialog = new IconDialog();
                    syncDefectDialog.setPreferredSize(new CDimension(AppSettings.scaleX, 860, 800));
                    showDialog(syncDefectDialog, createExternalDefectPanel, AppSettings.localization.getTerm("window_title.Create_defect"), true, false, createExternalDefectPanel.getButtons().getDefaultButton(), createExternalDefectPanel.getDetails().getItem(1).getComponent());
                    break;
                }

                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "opening third-aprty URL to create a new issue:");
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "- urlCreateBug (before) : " + url);
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "- projectKey            : " + h2.get(projectLabel));
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "- defectDescription     : " + description);
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "- defectStepsToReproduce: " + stepsToReproduce);

                url = ReportFieldUtils.fillUrlTemplate(AppSettings.bugTrackingDatabaseTypes[0], url, (String) h2.get(projectLabel), description, stepsToReproduce);

                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "- urlCreateBug          : " + url);
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "- length                : " + url.length());

                CUtils.openBrowser(url);
                JOptionPane.showMessageDialog(null, AppSettings.localization.getTerm("warning.content.Must_link_with_third_party_systems"), AppSettings.localization.getTerm("window_title.Create_defect"), JOptionPane.INFORMATION_MESSAGE);
                break;

            default:
                break;
        }
    }

    public static void disposeCreateDefect()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing create defect from manual launcher...");
        // Checks for null and visibility, so this may be called before the dialog was ever shown
        // or after it was closed. It is also reached when no project exists.
        if (createDefectDialog != null && createDefectDialog.isVisible()) createDefectDialog.dispose();
    }

    public static void showLinkDefect(int selectedId, int testId, int executionId, int instanceId)
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing link defect dialog box from manual launcher...");
        LinkDefectPanel linkDefectPanel = new LinkDefectPanel(selectedId, testId, executionId, instanceId);
        linkDefectDialog = new IconDialog();
        showDialog(linkDefectDialog, linkDefectPanel, AppSettings.localization.getTerm("window_title.Link_defect"), true, false, linkDefectPanel.getButtonBar().getDefaultButton(), null);
    }

    public static void disposeLinkDefect()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing link defect from manual launcher...");
        // The field is dereferenced directly, so this is valid only after showLinkDefect has set
        // it.
        linkDefectDialog.dispose();
    }

    public static void showEditDefect(String bugId, ResultsTabsPanel element, CManualLauncher launcher, int executionId, int startingStepIndex, int runId, int testPlanId)
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing edit defect dialog box from manual launcher...");
        short defectType = ServiceLocator.getReader().getDefectType(bugId);
        // Defect types 1 and 2 are treated as common when the defect node is fetched. Every other
        // type is not.
        boolean isCommon = defectType == 1 || defectType == 2;

        // The recent-items limit is passed as a string, e.g. 10 becomes "10".
        Node bugNode = ServiceLocator.getReader().getDefectNode(bugId, isCommon, AppSettings.localization, "" + AppSettings.currentTimetagId, AppSettings.applicationConfigBackup.isDefectExternalIdEditionEnabled());
        DefectEditPanel defectEditPanel = new DefectEditPanel(element, null, bugNode, true);
        defectEditPanel.setLauncher(launcher, testPlanId);
        editDefectDialog = new IconDialog();
        showDialog(editDefectDialog, defectEditPanel, AppSettings.localization.getTerm("window_title.Edit_defect"), false, false, null, null);
    }

    public static void disposeEditDefect()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing edit defect from manual launcher...");
        // Valid only after showEditDefect has set the field.
        editDefectDialog.dispose();
    }

    public static void showGenerateSpecifications(FolderDetailsPanel panel)
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing generate specifications dialog box...");
        GenerateSpecificationPanel generateSpecificationPanel = new GenerateSpecificationPanel(panel);
        specDialog = new IconDialog();
        showDialog(specDialog, generateSpecificationPanel, AppSettings.localization.getTerm("window_title.Generate_specifications"), false, false, generateSpecificationPanel.getButtons().getDefaultButton(), null);
    }

    public static void disposeGenerateSpecifications()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing generate specifications...");
        // Valid only after showGenerateSpecifications has set the field.
        specDialog.dispose();
    }

    public static void showGenerateTests(FolderDetailsPanel panel)
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing generate tests dialog box...");
        GenerateTestPanel generateTestPanel = new GenerateTestPanel(panel);
        // The generate-tests dialog is kept in editAttributeDialog. disposeGenerateTests disposes
        // this same field, so the two must stay paired.
        editAttributeDialog = new IconDialog();
        showDialog(editAttributeDialog, generateTestPanel, AppSettings.localization.getTerm("window_title.Generate_tests"), false, false, generateTestPanel.getButtonPanel().getDefaultButton(), null);
    }

    public static void disposeGenerateTests()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing generate tests...");
        // Disposes whatever showGenerateTests last stored in editAttributeDialog.
        editAttributeDialog.dispose();
    }

    public static void showGenerateTestcases(TabbedOwner panel)
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing generate testcases dialog box...");

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "generating testcases from exploratory session...");
        String title = ((NodeInfo2) panel.getTreeTableNode().getUserObject()).getName();
        String notes = panel.getDetailsView().getPriority();
        // Test cases come from the session notes. Notes that yield no statements produce no
        // dialog.
        TestCaseParser tcParser = new TestCaseParser(notes);
        Vector statement = tcParser.parse();
        // On an empty parse only the error is shown and editParamDialog keeps its previous value.
        // disposeGenerateTestcases would then act on that older dialog.
        if (statement.size() == 0)
        {
            CUtils.showErrorMessage(panel.getCore(), AppSettings.localization.getTerm("error.title.Operation_impossible"), AppSettings.localization.getTerm("error.content.Notes_not_written_in_PDNL"), AppSettings.localization.getTerm("error.resolution.Write_notes_in_PDNL"), 2);
            return;
        }

        GenerateTestPanel2 newPanel = new GenerateTestPanel2(panel, "", title, statement);
        // The generate-testcases dialog is kept in editParamDialog, which disposeGenerateTestcases
        // disposes.
        editParamDialog = new IconDialog();
        editParamDialog.setPreferredSize(new CDimension(AppSettings.scaleX, 800, 700));
        showDialog(editParamDialog, newPanel, AppSettings.localization.getTerm("window_title.Generate_testcases"), false, false, newPanel.getButtonBar().getDefaultButton(), null);
    }

    public static void disposeGenerateTestcases()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing generate testcases...");
        editParamDialog.dispose();
    }

    public static void showCreateSchedule(CampaignResultsPanel panel)
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing create schedule dialog box...");
        CreateSchedulePanel createSchedulePanel = new CreateSchedulePanel(panel);
        // With a null core no dialog is built, and createScheduleDialog keeps whatever it held
        // before. disposeCreateSchedule then reaches that older dialog or null.
        if (createSchedulePanel.getCore() != null)
        {
            createScheduleDialog = new IconDialog();
            createScheduleDialog.setPreferredSize(new CDimension(AppSettings.scaleX, 900, 700));
            // Initial focus goes to the first field of the schedule form.
            showDialog(createScheduleDialog, createSchedulePanel, AppSettings.localization.getTerm("window_title.Create_schedule"), false, false, createSchedulePanel.getButtonBar().getDefaultButton(), createSchedulePanel.getDetailsForm().getItem(0).getComponent());
        }
    }

    public static void disposeCreateSchedule()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing create schedule...");
        // Valid only after showCreateSchedule has actually shown a dialog.
        createScheduleDialog.dispose();
    }

    public static void showAddAttribute(PanelContext panel)
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing add attribute dialog box...");
        CreateAttributePanel createAttributePanel = new CreateAttributePanel(panel);
        addAttributeDialog = new IconDialog();
        showDialog(addAttributeDialog, createAttributePanel, AppSettings.localization.getTerm("window_title.Create_attribute"), true, false, createAttributePanel.getButtonBar().getDefaultButton(), createAttributePanel.getFormView().getItem(0).getComponent());
    }

    public static void disposeAddAttribute()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing add attribute...");
        // Valid only after showAddAttribute has set the field.
        addAttributeDialog.dispose();
    }

    public static void showAddParam(PanelContext panel)
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing add param dialog box...");
        CreateParamPanel2 createParamPanel2 = new CreateParamPanel2(panel);
        addParamDialog = new IconDialog();
        showDialog(addParamDialog, createParamPanel2, AppSettings.localization.getTerm("window_title.Create_param"), true, false, createParamPanel2.getButtonPanel().getDefaultButton(), createParamPanel2.getFormPanel().getItem(0).getComponent());
    }

    public static void disposeAddParam()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing add param...");
        // Valid only after showAddParam has set the field.
        addParamDialog.dispose();
    }

    public static void showAddCustomField(BasePanel panel, short extensionOwnerType)
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing add customfield dialog box...");
        CreateCustomFieldPanel createCustomFieldPanel = new CreateCustomFieldPanel(panel, extensionOwnerType);
        addCustomFieldDialog = new IconDialog();
        addCustomFieldDialog.setPreferredSize(new CDimension(AppSettings.scaleX, 650, 400));
        // Unlike the other dialogs, this one is shown without a default button or initial focus
        // component.
        showDialog(addCustomFieldDialog, createCustomFieldPanel, AppSettings.localization.getTerm("window_title.Create_custom_field"), false, false);
    }

    public static void disposeAddCustomField()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing add custom field...");
        // Valid only after showAddCustomField has set the field.
        addCustomFieldDialog.dispose();
    }

    public static void showAddAbsence(ParentView panel)
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing add absence dialog box...");
        CreateAbsencePanel createAbsencePanel = new CreateAbsencePanel(panel);
        addAbsenceDialog = new IconDialog();
        showDialog(addAbsenceDialog, createAbsencePanel, AppSettings.localization.getTerm("window_title.Create_absence"), false, false, createAbsencePanel.getButtonPanel().getDefaultButton(), null);
    }

    public static void disposeAddAbsence()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing add absence...");
        // Valid only after showAddAbsence has set the field.
        addAbsenceDialog.dispose();
    }

    public static void showAddHoliday(TabbedCountryPanel panel)
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing add holiday dialog box...");
        CreateHolidayPanel createHolidayPanel = new CreateHolidayPanel(panel);
        addHolidayDialog = new IconDialog();
        showDialog(addHolidayDialog, createHolidayPanel, AppSettings.localization.getTerm("window_title.Create_holiday"), true, false, createHolidayPanel.getButtonBar().getDefaultButton(), null);
    }

    public static void disposeAddHoliday()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing add holiday...");
        // Valid only after showAddHoliday has set the field.
        addHolidayDialog.dispose();
    }

	private static IconDialog			editAttributeDialogWindow;

	private static IconDialog			editParamDialogWindow;

	private static IconDialog			editAbsenceDialog;

	private static IconDialog			editHolidayDialog;

	private static IconDialog			editCustomFieldDialog;

	private static IconDialog			deleteDialog;

	private static IconDialog			moveUserDialog;

	private static IconDialog			moveUserGroupDialog;

	private static IconDialog			moveSutDialog;

	private static IconDialog			moveAgentDialog;

	private static IconDialog			moveSqlReportDialog;

	private static IconDialog			moveAssetDialog;

	private static IconDialog			moveRequirementDialog;

	private static IconDialog			moveSpecificationDialog;

	private static IconDialog			moveTestDialog;

	private static IconDialog			moveReusableTestcaseDialog;

	private static IconDialog			moveCampaignDialog;

	private static IconDialog			moveExploratorySessionDialog;

	private static IconDialog			moveDefectDialog;

	private static IconDialog			moveProjectDialog;

	private static IconDialog			copyRequirementDialog;

	private static IconDialog			copySpecificationDialog;

	private static IconDialog			copyTestDialog;

	private static IconDialog			copyTestcaseDialog;

	private static IconDialog			copyReusableTestcaseDialog;

	private static IconDialog			copyFolderDialog;

	private static IconDialog			copyCampaignDialog;

	private static IconDialog			copyCampaignSessionDialog;

	private static IconDialog			copyUserProfileDialog;

	/**
	 * Opens a dialog only when at least one table row is selected. Each call replaces
	 * editAttributeDialogWindow, so only the newest dialog can be disposed.
	 */
	public static void showEditAttributeDialog(PanelContext panel)
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing edit attribute dialog box...");

		// cannot edit if there is nothing selected...
		if(panel.getSelection().getTable().getSelectedCount() > 0)
		{
			CreateAttributePanel2 panel2 = new CreateAttributePanel2(panel);

			editAttributeDialogWindow = new IconDialog();
			showDialog(editAttributeDialogWindow, panel2, AppContext.localization.getTerm("window_title.Edit_attribute"), true, false, panel2.getButtons().getDefaultButton(), panel2.getForm().getItem(0).getComponent());
		}
	}

	/**
	 * Call this only after showEditAttributeDialog has built a dialog. The field is null before
	 * the first one, and a show with an empty selection leaves the previous dialog in place.
	 */
	public static void disposeEditAttributeDialog()
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing edit attribute...");

		editAttributeDialogWindow.dispose();
	}

	public static void showEditParamDialog(PanelContext panel)
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing edit param dialog box...");

		// cannot edit if there is nothing selected...
		if(panel.getSelection().getTable().getSelectedCount() > 0)
		{
			CreateParamPanel panel2 = new CreateParamPanel(panel);

			editParamDialogWindow = new IconDialog();
			showDialog(editParamDialogWindow, panel2, AppSettings.localization.getTerm("window_title.Edit_param"), true, false, panel2.getControlBar().getDefaultButton(), panel2.getForm().getItem(0).getComponent());
		}
	}

	/**
	 * Same rule as disposeEditAttributeDialog: it needs a preceding show that found a selected
	 * row.
	 */
	public static void disposeEditParamDialog()
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing edit param...");

		editParamDialogWindow.dispose();
	}

	public static void showEditCustomFieldDialog(BasePanel panel, short msgId)
	{
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing edit custom field dialog box...");

        // cannot edit if there is nothing selected...
        if(((CustomFieldsPanel) panel).getTreeTable().getTable().getSelectedCount() > 0)
        {
        	CustomFieldEditPanel panel2 = new CustomFieldEditPanel(panel, msgId);

	        editCustomFieldDialog = new IconDialog();
	        showDialog(editCustomFieldDialog, panel2, AppSettings.localization.getTerm("window_title.Edit_custom_field"), false, false, panel2.getButtons().getDefaultButton(), panel2.getForm().getItem(0).getComponent());
        }
    }

	/**
	 * Needs a preceding showEditCustomFieldDialog that found a selected row; otherwise the field
	 * is null or an earlier dialog.
	 */
	public static void disposeEditCustomFieldDialog()
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing edit custom field...");

		editCustomFieldDialog.dispose();
	}

	public static void showEditAbsenceDialog(ParentView panel)
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing edit absence dialog box...");

		// cannot edit if there is nothing selected...
		if(panel.getContent().getTable().getSelectedCount() > 0)
		{
			AbsenceEditPanel panel2 = new AbsenceEditPanel(panel);

			editAbsenceDialog = new IconDialog();
			// Focus is handed to form field 1, not field 0 as in the attribute and param dialogs.
			showDialog(editAbsenceDialog, panel2, AppSettings.localization.getTerm("window_title.Edit_absence"), false, false, panel2.getButtonPanel().getDefaultButton(), panel2.getFormPanel().getItem(1).getComponent());
		}
	}

	public static void disposeEditAbsenceDialog()
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing edit absence...");

		editAbsenceDialog.dispose();
	}

	public static void showEditHolidayDialog(TabbedCountryPanel panel)
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing edit holiday dialog box...");

		// cannot edit if there is nothing selected...
		if(panel.getHolidayForm().getTable().getSelectedCount() > 0)
		{
			HolidayEditPanel panel2 = new HolidayEditPanel(panel);

			editHolidayDialog = new IconDialog();
			// Focus is handed to form field 2 of the holiday form.
			showDialog(editHolidayDialog, panel2, AppContext.localization.getTerm("window_title.Edit_holiday"), true, false, panel2.getButtons().getDefaultButton(), panel2.getForm().getItem(2).getComponent());
		}
	}

	public static void disposeEditHolidayDialog()
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing edit holiday...");

		editHolidayDialog.dispose();
	}

	public static void createAttachment(AttachmentsPanel panel)
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "creating attachment...");

		JFileChooser chooser = new JFileChooser();
		chooser.setCurrentDirectory(AppContext.workingDir);

		if(chooser.showOpenDialog(panel.getParentWindow()) == JFileChooser.APPROVE_OPTION)
		{
			File file = chooser.getSelectedFile();
			// Remembers the chosen file's folder so the next chooser opens there. Nothing changes
			// when the chooser is cancelled.
			AppContext.workingDir = file.getParentFile();

			// Only an approved choice reaches the panel. A cancelled chooser adds nothing.
			panel.addFile(file);
		}
	}

	/**
	 * Same flow as createAttachment, but the chooser is parented to the panel's core and the file
	 * goes in as a tree node.
	 */
	public static void createAttachmentFromTree(FolderDetailsPanel panel)
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "creating attachment...");

		JFileChooser chooser = new JFileChooser();
		chooser.setCurrentDirectory(AppContext.workingDir);

		if(chooser.showOpenDialog(panel.getCore()) == JFileChooser.APPROVE_OPTION)
		{
			File file = chooser.getSelectedFile();
			AppContext.workingDir = file.getParentFile();

			panel.insertFileNode(file);
		}
	}

	public static void showCreateProjectDialog(FolderDetailsPanel panel)
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing create project dialog box...");

		CreateProjectPanel panel2 = new CreateProjectPanel(panel);

		createProjectDialog = new IconDialog();
		// Fixed preferred size of 860 by 700, given together with AppContext.scaleX.
		createProjectDialog.setPreferredSize(new CDimension(AppContext.scaleX, 860, 700));
		showDialog(createProjectDialog, panel2, AppSettings.localization.getTerm("window_title.Create_project"), false, false, panel2.getButtonBar().getDefaultButton(), panel2.getForm().getItem(1).getComponent());
	}

	public static void disposeCreateProject()
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing create project...");

		createProjectDialog.dispose();
	}

	public static void showCreateTaskDialog(ResultsTabsPanel panel)
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing create task dialog box...");

		// No selection or core check here, so a dialog is always opened and copyDialog is always
		// replaced.
		CreateTaskPanel panel2 = new CreateTaskPanel(panel);

		copyDialog = new IconDialog();
		copyDialog.setPreferredSize(new CDimension(AppContext.scaleX, 860, 700));
		showDialog(copyDialog, panel2, AppSettings.localization.getTerm("window_title.Create_task"), false, false, panel2.getButtonPanel().getDefaultButton(), panel2.getFormPanel().getItem(1).getComponent());
	}

	public static void disposeCreateTask()
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing create task...");

		copyDialog.dispose();
	}

	public static void showCreateSprintDialog(MainWindow2 panel)
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing create sprint dialog box...");

		CreateSprintPanel panel2 = new CreateSprintPanel(panel);

		createSprintDialog = new IconDialog();
		createSprintDialog.setPreferredSize(new CDimension(AppContext.scaleX, 860, 700));
		showDialog(createSprintDialog, panel2, AppSettings.localization.getTerm("window_title.Create_sprint"), false, false, panel2.getControlBar().getDefaultButton(), panel2.getForm().getItem(1).getComponent());
	}

	public static void disposeCreateSprint()
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing create sprint...");

		createSprintDialog.dispose();
	}

	public static void showCreateConfDialog(ConfigurationPanel panel, int subSystem, String country)
	{
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing create conf dialog box...");

        CreateConfigPanel panel2 = new CreateConfigPanel(panel, subSystem, country, false);
        // A panel whose getCore() is null gets no dialog, and createConfDialog keeps its earlier
        // value for disposeCreateConf.
        if(panel2.getCore() != null)
        {
	       	createConfDialog = new IconDialog();
	       	showDialog(createConfDialog, panel2, AppContext.localization.getTerm("window_title.Create_configuration"), true, false, panel2.getButtons().getDefaultButton(), null);
        }
    }

	public static void disposeCreateConf()
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing create conf...");

		createConfDialog.dispose();
	}

	public static void showCreateUserProfileDialog(UserRightsPanel panel)
	{
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing create user profile dialog box...");

        // The three user profile dialogs build the same UserCreatePanel and differ only in the
        // mode value passed here (1 here, 2 for copy, 3 for edit).
        UserCreatePanel panel2 = new UserCreatePanel(panel, (short) 1);
        // A panel whose getCore() is null opens no dialog and leaves createUserProfileDialog as it
        // was.
        if(panel2.getCore() != null)
        {
	       	createUserProfileDialog = new IconDialog();
	       	createUserProfileDialog.setPreferredSize(new CDimension(AppContext.scaleX, 860, 700));
	       	showDialog(createUserProfileDialog, panel2, AppContext.localization.getTerm("window_title.Create_user_profile"), false, false, panel2.getButtonPanel().getDefaultButton(), null);
        }
    }

	public static void disposeCreateUserProfile()
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing create user profile...");

		createUserProfileDialog.dispose();
	}

	public static void showCopyUserProfileDialog(UserRightsPanel panel)
	{
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing copy user profile dialog box...");

        UserCreatePanel panel2 = new UserCreatePanel(panel, (short) 2);
        if(panel2.getCore() != null)
        {
	       	copyUserProfileDialog = new IconDialog();
	       	showDialog(copyUserProfileDialog, panel2, AppContext.localization.getTerm("window_title.Copy_user_profile"), false, false, panel2.getButtonPanel().getDefaultButton(), null);
        }
    }

	public static void disposeCopyUserProfile()
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing copy user profile...");

		copyUserProfileDialog.dispose();
	}

	public static void showEditUserProfileDialog(UserRightsPanel panel)
	{
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing edit user profile dialog box...");

        // The edit mode is stored in attributeWindow, not in a field of its own.
        UserCreatePanel panel2 = new UserCreatePanel(panel, (short) 3);
        if(panel2.getCore() != null)
        {
	       	attributeWindow = new IconDialog();
	       	showDialog(attributeWindow, panel2, AppContext.localization.getTerm("window_title.Edit_user_profile"), false, false, panel2.getButtonPanel().getDefaultButton(), null);
        }
    }

	/**
	 * Needs a preceding showEditUserProfileDialog whose panel had a core; otherwise the field is
	 * null or an earlier dialog.
	 */
	public static void disposeEditUserProfile()
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing edit user profile...");

		attributeWindow.dispose();
	}

	public static void showAddConfFormDialog(FormTabsPanel panel)
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing add conf form dialog box...");

		AddConfigurationPanel panel2 = new AddConfigurationPanel(panel, false);
		if(panel2.getCore() != null)
		{
			addConfFormDialog = new IconDialog();
			showDialog(addConfFormDialog, panel2, AppContext.localization.getTerm("window_title.Add_configuration_form"), true, false, panel2.getButtonPanel().getDefaultButton(), null);
		}
	}

	public static void disposeAddConfForm()
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing add conf form...");

		addConfFormDialog.dispose();
	}

	/**
	 * Acts directly on the panel's selected form, with no dialog and no confirmation.
	 */
	public static void removeConfForm(FormTabsPanel panel)
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "removing conf form...");

		panel.removeCurrentGroup();
	}

	/**
	 * Same panel class as showAddConfFormDialog but built with true instead of false. The result
	 * lands in the same field, so disposeAddConfForm closes it.
	 */
	public static void showAddConfDialog(FormTabsPanel panel)
	{
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing add conf dialog box...");

        AddConfigurationPanel panel2 = new AddConfigurationPanel(panel, true);
        if(panel2.getCore() != null)
        {
	       	addConfFormDialog = new IconDialog();
	       	showDialog(addConfFormDialog, panel2, AppContext.localization.getTerm("window_title.Add_configuration_form"), true, false, panel2.getButtonPanel().getDefaultButton(), null);
        }
    }

	public static void showCreateMonitoringConfDialog(ConfigSelectPanel configuration)
	{
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing create monitoring conf dialog box...");

        ConfigCreatePanel panel = new ConfigCreatePanel(configuration, false);
        if(panel.getCore() != null)
        {
	        createMonitoringConfDialog = new IconDialog();
	        showDialog(createMonitoringConfDialog, panel, AppContext.localization.getTerm("window_title.Create_monitoring_configuration"), false, false, panel.getButtonPanel().getDefaultButton(), null);
        }
    }

	public static void disposeCreateMonitoringConf()
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing create monitoring conf...");

		createMonitoringConfDialog.dispose();
	}

  /**
   * Differs from showCreateConfDialog only in passing true to CreateConfigPanel. It reuses
   * createConfDialog and disposeCreateConf.
   */
  public static void showCopyConfDialog(ConfigurationPanel panel, int subSystem, String country)
  {
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing copy conf dialog box...");

    CreateConfigPanel panel2 = new CreateConfigPanel(panel, subSystem, country, true);
    if(panel2.getCore() != null)
    {
	    createConfDialog = new IconDialog();
	    showDialog(createConfDialog, panel2, AppContext.localization.getTerm("window_title.Create_configuration"), true, false, panel2.getButtons().getDefaultButton(), null);
	  }
  }

  /**
   * Reuses createMonitoringConfDialog, so disposeCreateMonitoringConf also closes this copy
   * dialog.
   */
  public static void showCopyMonitoringConfDialog(ConfigSelectPanel configuration)
  {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing copy conf dialog box...");

      ConfigCreatePanel panel = new ConfigCreatePanel(configuration, true);
      if(panel.getCore() != null)
      {
        createMonitoringConfDialog = new IconDialog();
        showDialog(createMonitoringConfDialog, panel, AppContext.localization.getTerm("window_title.Create_configuration"), false, false, panel.getButtonPanel().getDefaultButton(), null);
      }
  }

  public static void showCopySutDialog(MainWindow panel)
  {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing copy sut dialog box...");

      // Built without a getCore() check, so a dialog is always opened and copySutDialog is always
      // replaced.
      CopySutPanel panel2 = new CopySutPanel(panel);

      copySutDialog = new IconDialog();
      showDialog(copySutDialog, panel2, AppContext.localization.getTerm("window_title.Copy_sut"), false, false, panel2.getButtonPanel().getDefaultButton(), null);
  }

  /*
   * CopyHelper's copy methods, run from the copy dialogs' submit, call these after reporting a
   * failed insert: the copy stops and the dialog that started it is closed.
   */
  public static void rollbackSut()
  {
      disposeCopySut();
  }

  public static void rollbackRequirement()
  {
      disposeCopyRequirement();
  }

  public static void rollbackSpecification()
  {
      disposeCopySpecification();
  }

  public static void rollbackTest()
  {
      disposeCopyTest();
  }

  public static void rollbackTestcase()
  {
      disposeCopyTestcase();
  }

  public static void rollbackReusable()
  {
      disposeCopyReusableTestcase();
  }

  public static void rollbackCampaign()
  {
      disposeCopyCampaign();
  }

  public static void rollbackExecutionSession()
  {
      disposeCopyCampaignSession();
  }

  public static void rollbackSessionRecord()
  {
      disposeCopySchedule();
  }

  public static void disposeCopySut()
  {
	  CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing copy sut...");

	  copySutDialog.dispose();
  }

  public static void showCopyRequirementDialog(TreeTableNodeHolder panel)
  {
	  CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing copy requirement dialog box...");

	  CopyRequirementPanel panel2 = new CopyRequirementPanel(panel);

	  copyRequirementDialog = new IconDialog();
	  showDialog(copyRequirementDialog, panel2, AppContext.localization.getTerm("window_title.Copy_requirement"), false, false, panel2.getButtonPanel().getDefaultButton(), null);
  }

  public static void disposeCopyRequirement()
  {
	  CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing copy requirement...");

	  copyRequirementDialog.dispose();
  }

  public static void showCopySpecificationDialog(ItemDetailPanel panel)
  {
	  CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing copy specification dialog box...");

	  CopySpecificationPanel panel2 = new CopySpecificationPanel(panel);

	  copySpecificationDialog = new IconDialog();
	  showDialog(copySpecificationDialog, panel2, AppContext.localization.getTerm("window_title.Copy_specification"), false, false, panel2.getButtons().getDefaultButton(), null);
  }

  public static void disposeCopySpecification()
  {
	  CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing copy speciciation...");

	  copySpecificationDialog.dispose();
  }

  public static void showCopyTestDialog(TestDetailsPanel panel)
  {
	  CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing copy test dialog box...");

	  CopyTestPanel2 panel2 = new CopyTestPanel2(panel);

	  copyTestDialog = new IconDialog();
	  showDialog(copyTestDialog, panel2, AppContext.localization.getTerm("window_title.Copy_test"), false, false, panel2.getButtons().getDefaultButton(), null);
  }

  public static void disposeCopyTest()
  {
	  CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing copy test...");

	  copyTestDialog.dispose();
  }

  public static void showCopyTestcaseDialog(TestcaseDetailsPanel panel)
  {
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing copy testcase dialog box...");

    CopyTestcasePanel2 panel2 = new CopyTestcasePanel2(panel);
    if(panel2.getCore() != null)
    {
      copyTestcaseDialog = new IconDialog();
      showDialog(copyTestcaseDialog, panel2, AppContext.localization.getTerm("window_title.Copy_testcase"), false, false, panel2.getControlBar().getDefaultButton(), null);
    }
    else
    {
      // Cleared when no dialog is built, so disposeCopyTestcase skips the dispose instead of
      // closing an earlier dialog or dereferencing null.
      copyTestcaseDialog = null;
    }
  }

  public static void disposeCopyTestcase()
  {
	  CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing copy testcase...");

    // After a show that built no dialog the field is null, and this check turns the dispose into a
    // no-op.
    if(copyTestcaseDialog != null)
    {
      copyTestcaseDialog.dispose();
    }
  }

  public static void showCopyReusableTestcaseDialog(CaseNode panel)
  {
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing copy reusable testcase dialog box...");

    CopyTestcasePanel panel2 = new CopyTestcasePanel(panel);
    if(panel2.getCore() != null)
    {
      copyReusableTestcaseDialog = new IconDialog();
      showDialog(copyReusableTestcaseDialog, panel2, AppContext.localization.getTerm("window_title.Copy_reusable_testcase"), false, false, panel2.getButtonPanel().getDefaultButton(), null);
    }
    else
    {
      // Cleared for the same reason as in showCopyTestcaseDialog, so the matching dispose can tell
      // no dialog was opened.
      copyReusableTestcaseDialog = null;
    }
  }

  public static void disposeCopyReusableTestcase()
  {
	  CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing copy reusable testcase...");

    if(copyReusableTestcaseDialog != null)
    {
      copyReusableTestcaseDialog.dispose();
    }
  }

  /**
   * The type value is passed through to CopyTestPanel unchanged. The folder dialog is always
   * opened.
   */
  public static void showCopyFolderDialog(FolderDetailsPanel panel, short type)
  {
	  CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing copy folder dialog box...");

	  CopyTestPanel panel2 = new CopyTestPanel(panel, type);

	  copyFolderDialog = new IconDialog();
	  showDialog(copyFolderDialog, panel2, AppContext.localization.getTerm("window_title.Copy_folder"), false, false, panel2.getButtons().getDefaultButton(), null);
  }

  public static void disposeCopyFolder()
  {
	  CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing copy folder...");

	  copyFolderDialog.dispose();
  }

  public static void showCopyCampaignDialog(CampaignResultsPanel panel)
  {
	  CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing copy campaign dialog box...");

	  CopyCampaignPanel panel2 = new CopyCampaignPanel(panel);

	  copyCampaignDialog = new IconDialog();
	  showDialog(copyCampaignDialog, panel2, AppContext.localization.getTerm("window_title.Copy_campaign"), false, false, panel2.getButtonBar().getDefaultButton(), null);
  }

  public static void disposeCopyCampaign()
  {
	  CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing copy campaign...");

	  copyCampaignDialog.dispose();
  }

  public static void showCopyCampaignSessionDialog(SessionResultsPanel session)
  {
	  CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing copy campaign session dialog box...");

	  // All three lists are read from the session before the check, and their sizes are logged so
	  // a rejected session can be traced.
	  Vector realCategories = session.getAgentList();
	  Vector categories = session.getAttributeVector();
	  Vector configurations = session.getParamVector();
	  
	  CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "- nb real categories : " + realCategories.size());
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "- category           : " + categories);
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "- configuration      : " + configurations);
	  	  
	  // every real category needs both a category and a configuration
	  if(categories.size() == realCategories.size() && configurations.size() == realCategories.size())
	  {
	  	  CopyCampaignSessionPanel panel2 = new CopyCampaignSessionPanel(session);
	  	  copyCampaignSessionDialog = new IconDialog();

	  	  // This dialog alone uses 900 by 600 instead of the 860 by 700 used by the create
	  	  // dialogs.
	  	  copyCampaignSessionDialog.setPreferredSize(new CDimension(AppContext.scaleX, 900, 600));
	  	  showDialog(copyCampaignSessionDialog, panel2, AppContext.localization.getTerm("window_title.Copy_campaign_session"), false, false, panel2.getButtonBar().getDefaultButton(), null);
		}
		else
		{
			// The null parent means the message is not tied to any window.
			// copyCampaignSessionDialog is left unchanged here.
			CUtils.showErrorMessage(null, AppContext.localization.getTerm("error.title.Invalid_session"), AppContext.localization.getTerm("error.content.Missing_conf"), JOptionPane.ERROR_MESSAGE);	
		}
	}

  public static void disposeCopyCampaignSession()
  {
	  CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing copy campaign session...");

	  // Call this only after a show that passed the size check. Otherwise the field is null or
	  // still refers to an earlier dialog.
	  copyCampaignSessionDialog.dispose();
  }

	private static IconDialog		moveFolderDialog;

	private static IconDialog		moveTaskDialog;

	private static IconDialog		copyScheduleDialog;

	private static IconDialog		mergeCampaignSessionsDialog;

	private static IconDialog		generateResidualTestsDialog;

	private static IconDialog		emptyFolderDialog;

	private static IconDialog		deleteCompanyDialog;

	private static IconDialog		deleteCategoryDialog;

	private static IconDialog		folderDeleteDialog;

	private static IconDialog		runSqlDialog;

	private static IconDialog		runPhysicalDialog;

	private static IconDialog		runResultsDialog;

	private static IconDialog		historyDialog;

	private static IconDialog		folderDialog;

	private static IconDialog		agentDeleteDialog;

	private static IconDialog		assetDeleteDialog;

	private static IconDialog		integrityDialog;

	private static IconDialog		scanPhysicalTestsDialog;

	private static IconDialog		scanPhysicalTestsResultsDialog;

	private static IconDialog		runSqlReportWindow;

	private static CreateExploratorySessionPanel	configHolder;

	public static void showCopySchedule(ScheduleItemTabs core) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing copy schedule dialog box...");
		
		Vector categories = core.getConfigCategories();
		Vector configs = core.getConfigItems();

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "- category           : " + categories);
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "- configuration      : " + configs);

		// Categories and configuration items are read as parallel lists. If their sizes differ,
		// only the error is shown and no dialog is created, so copyScheduleDialog keeps its
		// previous value.
		if (categories.size() != configs.size()) {
			CUtils.showErrorMessage(null, AppSettings.localization.getTerm("error.title.Invalid_schedule"), 
					AppSettings.localization.getTerm("error.content.Missing_conf"), JOptionPane.ERROR_MESSAGE);
			
		} else {
			CopySchedulePanel ui = new CopySchedulePanel(core);
			
			copyScheduleDialog = new IconDialog();
			// The base size is 800 by 600, passed to CDimension together with AppSettings.scaleX.
			copyScheduleDialog.setPreferredSize(new CDimension(AppSettings.scaleX, 800, 600));
			showDialog(copyScheduleDialog, ui, AppSettings.localization.getTerm("window_title.Copy_schedule"),
					false, false, ui.getActionBar().getOkButton(), null);
		}
	}

	public static void disposeCopySchedule() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing copy schedule...");
		copyScheduleDialog.dispose();
	}

	public static void showMergeCampaignSessions(Campaign core) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing merge campaign sessions dialog box...");
		MergeCampaignSessionsPanel ui = new MergeCampaignSessionsPanel(core);
		mergeCampaignSessionsDialog = new IconDialog();
		showDialog(mergeCampaignSessionsDialog, ui, AppSettings.localization.getTerm("window_title.Merge_campaign_sessions"),
				false, false, ui.getButtonBar().getOkButton(), null);
	}

	public static void disposeMergeCampaignSessions() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing merge campaign sessions...");
		mergeCampaignSessionsDialog.dispose();
	}

	public static void showGenerateResidualTests(Campaign core) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing generate residual tests campaign session dialog box...");
		CopyCampaignSessionPanel2 ui = new CopyCampaignSessionPanel2(core);
		generateResidualTestsDialog = new IconDialog();
		showDialog(generateResidualTestsDialog, ui, AppSettings.localization.getTerm("window_title.Generate_residual_tests_campaign"),
				false, false, ui.getButtonBar().getOkButton(), null);
	}

	public static void disposeGenerateResidualTests() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing generate residual tests campaign...");
		generateResidualTestsDialog.dispose();
	}

	public static void importData(Campaign core) {
		CExcelFilter excelFilter = new CExcelFilter();
		JFileChooser jfc = new JFileChooser(new File("data"));
		jfc.addChoosableFileFilter(excelFilter);
		jfc.setFileFilter(excelFilter);
		// This replaces the "data" directory given to the constructor, so the chooser opens in the
		// last used folder.
		jfc.setCurrentDirectory(AppSettings.workingDir);
		int returnVal = jfc.showOpenDialog(core.getCore());
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File taskFile = jfc.getSelectedFile();
			// Storing the parent folder makes the next file chooser open where this file was
			// picked.
			AppSettings.workingDir = taskFile.getParentFile();
			// The row count is both the maximum of the progress monitor and the end index given to
			// ImportingThread, which starts at 0. The bar's range therefore matches the rows the
			// worker is asked to process; for 120 counted rows the monitor runs from 0 to 120.
			int progress = ImportTaskUtils.countUsefulRows(taskFile, 0);
			System.out.println("- - - - - progress: " + progress);

			// init progress monitor
			UIManager.put("ProgressMonitor.progressText", AppSettings.localization.getTerm("window_title.Data_import"));
			UIManager.put("OptionPane.minimumSize", new CDimension(AppContext.scaleX, 400, 110));
			importProgressMonitor = new ProgressMonitor(excelImportFrame, 
					AppSettings.localization.getTerm("label.reading") + "...", "", 0, progress);
			// Both delays are 0 so the monitor pops up at once instead of first estimating how
			// long the work will take.
			importProgressMonitor.setMillisToDecideToPopup(0);
			importProgressMonitor.setMillisToPopup(0);
			
			workerThread = new ImportingThread(importThreadState, core.getSessionId() , taskFile, 0, progress, null);
			// The timer is created with no listener because ThreadProgressUpdater takes the timer
			// itself as an argument, so the listener can only be built once the timer exists. The
			// listener is added before start(), so no tick is lost. The timer fires every 200 ms.
			refreshTimer = new Timer(200, null);

			ActionListener refreshTask = new ThreadProgressUpdater(
					refreshTimer, importProgressMonitor, workerThread,
					importThreadState);
			refreshTimer.addActionListener(refreshTask);

			// The state is changed while holding the lock on importThreadState because notify()
			// requires the caller to own that monitor; without the synchronized block it throws
			// IllegalMonitorStateException. importThreadState is never assigned in this class, so
			// it must be set before importData runs, or the synchronized statement throws
			// NullPointerException.
			synchronized (importThreadState) {
				// The state is set before workerThread.start(), so the worker sees it from its
				// first check onward.
				importThreadState.setState((short) 2);
				importThreadState.notify();
			}

			// The worker is started before the timer, so the first refresh already sees a running
			// thread.
			workerThread.start();
			refreshTimer.start();
		}
	}

	public static void showMoveFolder(ResultsTabsPanel caller, short initialState, boolean fromDetails) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing move folder dialog box...");

		MoveFolderPanel ui = new MoveFolderPanel(caller, initialState, fromDetails);
		moveFolderDialog = new IconDialog();
		showDialog(moveFolderDialog, ui, AppSettings.localization.getTerm("window_title.Move_folder"),
				ui.getButtonBar().getOkButton());
	}

	public static void disposeMoveFolder() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing move folder...");
		moveFolderDialog.dispose();
	}

	public static void showMoveUser(ResultsTabsPanel core) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing move user dialog box...");

		MoveUserPanel ui = new MoveUserPanel(core);
		moveUserDialog = new IconDialog();
		showDialog(moveUserDialog, ui, AppSettings.localization.getTerm("window_title.Move_user"), ui.getButtons().getOkButton());
	}

	public static void disposeMoveUser() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing move user...");
		moveUserDialog.dispose();
	}

	public static void showMoveUserGroup(TreeTableNodeWrapper core) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing move user group dialog box...");

		MoveUserGroupPanel ui = new MoveUserGroupPanel(core);
		moveUserGroupDialog = new IconDialog();
		showDialog(moveUserGroupDialog, ui, AppSettings.localization.getTerm("window_title.Move_user_group"), ui.getButtonBar().getOkButton());
	}

	public static void disposeMoveUserGroup() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing move user group...");
		moveUserGroupDialog.dispose();
	}

	public static void showMoveSut(MainWindow core) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing move Sut dialog box...");

		MoveSutPanel ui = new MoveSutPanel(core);
		moveSutDialog = new IconDialog();
		showDialog(moveSutDialog, ui, AppSettings.localization.getTerm("window_title.Move_sut"), ui.getButtonPanel().getOkButton());
	}

	public static void disposeMoveSut() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing move Sut...");
		moveSutDialog.dispose();
	}

	public static void showMoveAgent(ItemDetailPanel3 core) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing move Agent dialog box...");

		MoveAgentPanel ui = new MoveAgentPanel(core);
		moveAgentDialog = new IconDialog();
		showDialog(moveAgentDialog, ui, AppSettings.localization.getTerm("window_title.Move_agent"), ui.getButtonBar().getOkButton());
	}

	public static void disposeMoveAgent() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing move Agent...");
		moveAgentDialog.dispose();
	}

	public static void showMoveSqlReport(ItemDetailsPanel3 core) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing move sql report dialog box...");

		MoveSqlReportPanel ui = new MoveSqlReportPanel(core);
		moveSqlReportDialog = new IconDialog();
		showDialog(moveSqlReportDialog, ui, AppSettings.localization.getTerm("window_title.Move_sql_report"),
				ui.getButtonPanel().getOkButton());
	}

	public static void disposeMoveSqlReport() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing move sql report...");
		moveSqlReportDialog.dispose();
	}

	public static void showMoveAsset(ObjectDetailsPanel core) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing move asset dialog box...");

		MoveAssetPanel ui = new MoveAssetPanel(core);
		moveAssetDialog = new IconDialog();
		showDialog(moveAssetDialog, ui, AppSettings.localization.getTerm("window_title.Move_asset"), ui.getButtonBar().getOkButton());
	}

	public static void disposeMoveAsset() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing move asset...");
		moveAssetDialog.dispose();
	}

	public static void showMoveRequirement(TreeTableNodeHolder core) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing move test dialog box...");

		MoveRequirementsPanel ui = new MoveRequirementsPanel(core);
		moveRequirementDialog = new IconDialog();
		showDialog(moveRequirementDialog, ui, AppSettings.localization.getTerm("window_title.Move_requirement"), 
				ui.getButtons().getOkButton());
	}

	public static void disposeMoveRequirement() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing move requirement...");
		moveRequirementDialog.dispose();
	}

	public static void showMoveSpecification(ItemDetailPanel core) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing move test dialog box...");

		MoveSpecificationPanel ui = new MoveSpecificationPanel(core);
		moveSpecificationDialog = new IconDialog();
		showDialog(moveSpecificationDialog, ui, AppSettings.localization.getTerm("window_title.Move_specification"), 
				ui.getButtonPanel().getOkButton());
	}

	public static void disposeMoveSpecification() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing move specification...");
		moveSpecificationDialog.dispose();
	}

	public static void showMoveTest(TestDetailsPanel core) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing move test dialog box...");

		MoveTestsPanel ui = new MoveTestsPanel(core);
		moveTestDialog = new IconDialog();
		showDialog(moveTestDialog, ui, AppSettings.localization.getTerm("window_title.Move_test"), 
				ui.getButtonPanel().getOkButton());
	}

	public static void disposeMoveTest() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing move test...");
		moveTestDialog.dispose();
	}

	public static void showMoveReusableTestcase(CaseNode core) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing move reusable testcase dialog box...");

		MoveReusableTestcasePanel ui = new MoveReusableTestcasePanel(core);
		moveReusableTestcaseDialog = new IconDialog();
		showDialog(moveReusableTestcaseDialog, ui, AppSettings.localization.getTerm("window_title.Move_reusable_testcase"), 
				ui.getButtonBar().getOkButton());
	}

	public static void disposeMoveReusableTestcase() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing move reusable testcase...");
		moveReusableTestcaseDialog.dispose();
	}

	public static void showMoveCampaign(CampaignResultsPanel core) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing move campaign dialog box...");

		MoveCampaignPanel ui = new MoveCampaignPanel(core);
		moveCampaignDialog = new IconDialog();
		showDialog(moveCampaignDialog, ui, AppSettings.localization.getTerm("window_title.Move_campaign"), ui.getButtons().getOkButton());
	}

	public static void disposeMoveCampaign() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing move campaign...");
		moveCampaignDialog.dispose();
	}

	public static void showMoveExploratorySession(TabbedOwner core) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing move exploratory session dialog box...");
	
		MoveToFolderPanel ui = new MoveToFolderPanel(core);
		moveExploratorySessionDialog = new IconDialog();
		showDialog(moveExploratorySessionDialog, ui, AppSettings.localization.getTerm("window_title.Move_exploratory_session"), 
				ui.getButtonPanel().getOkButton());
	}

	public static void disposeMoveExploratorySession() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing move exploratory session...");
		moveExploratorySessionDialog.dispose();
	}

	public static void showMoveDefect(TreeTableNodeProvider core) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing move Defect dialog box...");

		MoveDefectPanel ui = new MoveDefectPanel(core);
		moveDefectDialog = new IconDialog();
		showDialog(moveDefectDialog, ui, AppSettings.localization.getTerm("window_title.Move_defect"), ui.getButtons().getOkButton());
	}

	public static void disposeMoveDefect() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing move defect...");
		moveDefectDialog.dispose();
	}

	public static void showMoveProject(MainWindow2 core) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing move Project dialog box...");

		MoveProjectPanel ui = new MoveProjectPanel(core);
		moveProjectDialog = new IconDialog();
		showDialog(moveProjectDialog, ui, AppSettings.localization.getTerm("window_title.Move_project"), ui.getButtons().getOkButton());
	}

	public static void disposeMoveProject() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing move project...");
		moveProjectDialog.dispose();
	}

	public static void showMoveTask(TabbedDetailsPanel core) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing move Task dialog box...");

		MoveTaskPanel ui = new MoveTaskPanel(core);
		moveTaskDialog = new IconDialog();
		showDialog(moveTaskDialog, ui, AppSettings.localization.getTerm("window_title.Move_task"), ui.getButtons().getOkButton());
	}

	public static void disposeMoveTask() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing move task...");
		moveTaskDialog.dispose();
	}

	public static void showEmptyFolder(ResultsTabsPanel caller, short initialState, boolean fromDetails) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing empty folder dialog box...");

		EmptyFolderPanel ui = new EmptyFolderPanel(caller, initialState, fromDetails);
		emptyFolderDialog = new IconDialog();
		showDialog(emptyFolderDialog, ui, AppSettings.localization.getTerm("window_title.Empty_folder"),
				ui.getButtonBar().getOkButton());
	}

	public static void disposeEmptyFolder() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing empty folder...");
		emptyFolderDialog.dispose();
	}

	public static void showRunExploratorySession(TabbedOwner core) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing run exploratory session dialog box...");

		// configHolder is kept in a static field so stopExploratorySession can submit it later. It
		// is assigned even when getCore() returns null and no dialog opens, so a later stop still
		// goes through submit().
		configHolder = new CreateExploratorySessionPanel(core);
		// The dialog and its close listener are only created when the panel has a core; otherwise
		// nothing is shown, but configHolder still holds the new panel.
		if (configHolder.getCore() != null) {
			integrityDialog = new IconDialog();
			// DialogCloseAdapter is an inner class and needs an enclosing PanelNavigator instance;
			// this instance exists only to create it.
			PanelNavigator navigator = new PanelNavigator();
			// The listener is attached before showDialog so that closing the window reaches
			// configHolder.
			integrityDialog.addWindowListener(new DialogCloseAdapter(navigator, configHolder));
			// The base size is 1152 by 768, passed to CDimension with AppSettings.scaleX like the
			// other sized dialogs.
			integrityDialog.setPreferredSize(new CDimension(AppSettings.scaleX, 1152, 768));
			
			showDialog(integrityDialog, configHolder, AppSettings.localization.getTerm("window_title.Run_exploratory_session"),
					false, false);
		}
	}

	public static void disposeRunTest2() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing run test...");
		
		// Unlike the other dispose methods, this one does nothing when the dialog was never
		// created or is no longer visible.
		if (integrityDialog != null && integrityDialog.isVisible()) {
			integrityDialog.dispose();
		}
	}

	public static void stopExploratorySession(TabbedOwner core) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "stopping exploratory session...");
		// configHolder is assigned only by showRunExploratorySession and never cleared here, so
		// the else branch runs only before that method's first call.
		if (configHolder != null) {
			configHolder.submit();
			
		} else {
			// With no holder, the session status is set directly through the updater, and the
			// toolbar is refreshed to show it.
			ServiceLocator.getUpdater().setExploratorySessionStatus(core.getItemId(), (short) 4);
			
			AppSettings.contentPanel.refresh();
		}
	}

	public static void showScanPhysicalTests(CategoryPanel core) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing scan physical tests dialog box...");

		RunTestPanel4 ui = new RunTestPanel4(core);
		// When getCore() returns null, no dialog is created and scanPhysicalTestsDialog keeps its
		// previous dialog or null. disposeScanPhysicalTests then acts on that value.
		if (ui.getCore() != null) {
			scanPhysicalTestsDialog = new IconDialog();
			showDialog(scanPhysicalTestsDialog, ui, AppSettings.localization.getTerm("window_title.Scan_physical_tests"),
					false, false);
		}
	}

	public static void disposeScanPhysicalTests() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing scan physical tests...");
		scanPhysicalTestsDialog.dispose();
	}

	public static void showScanPhysicalTestsResults(RunTestPanel4 core) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing scan physical tests resultsdialog box...");

		ScanImportPanel ui = new ScanImportPanel(core);
		// When getCore() returns null, no dialog is created and the field keeps its previous
		// value, which disposeScanPhysicalTestsResults then uses.
		if (ui.getCore() != null) {
			scanPhysicalTestsResultsDialog = new IconDialog();
			// The base size is 860 by 800, scaled the same way as the other sized dialogs.
			scanPhysicalTestsResultsDialog.setPreferredSize(new CDimension(AppSettings.scaleX, 860, 800));

			showDialog(scanPhysicalTestsResultsDialog, ui, AppSettings.localization.getTerm("window_title.Scan_physical_tests_results"), 
					false, false);
		}
	}

	public static void disposeScanPhysicalTestsResults() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing scan physical tests...");
		scanPhysicalTestsResultsDialog.dispose();
	}

	public static void showRunSqlReport(ItemDetailsPanel3 core) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing run SQL report dialog box...");

		SqlReportPanel ui = new SqlReportPanel(core);
		// When getCore() returns null, runSqlReportWindow keeps its previous value, and
		// disposeRunSqlReport acts on that.
		if (ui.getCore() != null) {
			runSqlReportWindow = new IconDialog();
			
			showDialog(runSqlReportWindow, ui, AppSettings.localization.getTerm("window_title.Run_test"), false, false);
		}
	}

	public static void disposeRunSqlReport() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing run SQL report...");
		runSqlReportWindow.dispose();
	}

	public static void showDeleteCompany(TabbedItemPanel core, short initialState) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing delete company dialog box...");

		DeleteCompanyPanel ui = new DeleteCompanyPanel(core, initialState);
		deleteCompanyDialog = new IconDialog();
		showDialog(deleteCompanyDialog, ui, AppSettings.localization.getTerm("window_title.Delete_company"),
				ui.getButtons().getDeleteButton());
	}

	public static void disposeDeleteCompany() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing delete company...");
		deleteCompanyDialog.dispose();
	}

	public static void showDeleteCategory(CategoryPanel core) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing delete category dialog box...");

		DeleteCategoryPanel ui = new DeleteCategoryPanel(core);
		deleteCategoryDialog = new IconDialog();
		showDialog(deleteCategoryDialog, ui, AppSettings.localization.getTerm("window_title.Delete_category"), ui.getButtonBar().getDeleteButton());
	}

	public static void disposeDeleteCategory() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing delete category...");
		deleteCategoryDialog.dispose();
	}

    private static com.zenrano.xstudio.gui.IconDialog iconDialog;

    private static com.zenrano.xstudio.gui.IconDialog secondIconDialog;

    private static com.zenrano.xstudio.gui.IconDialog thirdIconDialog;

    private static com.zenrano.xstudio.gui.IconDialog fourthIconDialog;

    private static com.zenrano.xstudio.gui.IconDialog fifthIconDialog;

    private static com.zenrano.xstudio.gui.IconDialog sixthIconDialog;

    private static com.zenrano.xstudio.gui.IconDialog seventhIconDialog;

    private static com.zenrano.xstudio.gui.IconDialog eighthIconDialog;

    private static com.zenrano.xstudio.gui.IconDialog ninthIconDialog;

    private static com.zenrano.xstudio.gui.IconDialog tenthIconDialog;

    protected static ThreadProgressUpdater progressTask;

    protected static CThread progressWorker;

    protected static ProgressMonitor otherProgressMonitor;

    protected static CThread actionsWorker;

    public static CThreadState navigatorState;

    /**
     * Every show method in this section follows the same order: trace, build the confirmation
     * panel around the caller's owner, create a fresh IconDialog, store it in the section's static
     * field, then pass dialog, panel, title and default button to showDialog. The field is
     * assigned before showDialog runs, so the matching dispose method can reach the dialog as soon
     * as it is on screen.
     */
    public static void showDeleteFolderDialog(FolderDetailsPanel owner, short itemKindFolder)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete folder dialog box...");

        // The folder kind from the caller is handed to the panel unchanged; nothing here checks
        // its value.
        DeleteFolderPanel panel = new DeleteFolderPanel(owner, itemKindFolder);
        // A new dialog is built on every call and overwrites the previous reference without
        // closing it. Only the dialog from the latest call can be closed through
        // disposeDeleteFolder.
        deleteDialog2 = new com.zenrano.xstudio.gui.IconDialog();
        // The title comes from the localization table under a "window_title." key, one key per
        // object kind. The default-button accessor differs between panel classes (getButtons,
        // getButtonBar, getButtonPanel, getActionPanel), so it has to match the panel type used in
        // each section.
        showDialog(deleteDialog2, panel, AppContext.localization.getTerm("window_title.Delete_folder"), panel.getButtons().getDefaultButton());
    }

    /**
     * Closes the dialog stored by the most recent showDeleteFolderDialog call. Call it only after
     * a show: the static field starts out null, and dispose would then throw NullPointerException.
     */
    public static void disposeDeleteFolder()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete folder...");

        // The field is not cleared after dispose, so it keeps pointing at the closed dialog until
        // the next show replaces it.
        deleteDialog2.dispose();
    }

    // -----------------------------------------------------------------------------

    // User...
    private static com.zenrano.xstudio.gui.IconDialog userDeleteDialog;

    /**
     * The delete-user dialog lives in userDeleteDialog, and disposeDeleteUser closes it through
     * that same field.
     */
    public static void showDeleteUserDialog(ResultsTabsPanel aDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete user dialog box...");

        DeleteUserPanel panel = new DeleteUserPanel(aDetailsPanel);
        userDeleteDialog = new com.zenrano.xstudio.gui.IconDialog();
        showDialog(userDeleteDialog, panel, AppContext.localization.getTerm("window_title.Delete_user"), panel.getButtonBar().getDefaultButton());
    }

    public static void disposeDeleteUser()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete user...");

        userDeleteDialog.dispose();
    }

    /**
     * This section keeps the delete-user-preferences dialog in runSqlDialog.
     * disposeDeleteUserPreferences closes it through that same field, so both methods must go on
     * using it together.
     */
    public static void showDeleteUserPreferencesDialog(DialogOwner aDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete user preferences dialog box...");

        DeletePreferencesPanel panel = new DeletePreferencesPanel(aDetailsPanel);
        runSqlDialog = new com.zenrano.xstudio.gui.IconDialog();
        showDialog(runSqlDialog, panel, AppContext.localization.getTerm("window_title.Delete_user_preferences"), panel.getButtonBar().getDefaultButton());
    }

    /**
     * Closes whatever runSqlDialog holds, which is the dialog from the latest
     * showDeleteUserPreferencesDialog call.
     */
    public static void disposeDeleteUserPreferences()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete user preferences...");

        runSqlDialog.dispose();
    }

    /**
     * The delete-user-profile dialog is stored in runPhysicalDialog and closed through it by
     * disposeDeleteUserProfile.
     */
    public static void showDeleteUserProfileDialog(UserRightsPanel aDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete user profile dialog box...");

        DeleteUserProfilePanel panel = new DeleteUserProfilePanel(aDetailsPanel);
        runPhysicalDialog = new com.zenrano.xstudio.gui.IconDialog();
        showDialog(runPhysicalDialog, panel, AppContext.localization.getTerm("window_title.Delete_user_profile"), panel.getButtons().getDefaultButton());
    }

    public static void disposeDeleteUserProfile()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete user profile...");

        runPhysicalDialog.dispose();
    }

    /**
     * The delete-user-group dialog is stored in runResultsDialog; disposeDeleteUserGroup depends
     * on that field.
     */
    public static void showDeleteUserGroupDialog(TreeTableNodeWrapper owner)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete user group dialog box...");

        DeleteUserGroupPanel panel = new DeleteUserGroupPanel(owner);
        runResultsDialog = new com.zenrano.xstudio.gui.IconDialog();
        showDialog(runResultsDialog, panel, AppContext.localization.getTerm("window_title.Delete_user_group"), panel.getButtons().getDefaultButton());
    }

    public static void disposeDeleteUserGroup()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete user group...");

        runResultsDialog.dispose();
    }

    /**
     * The owner here is a MainWindow rather than a details panel. The dialog is stored in
     * scanPhysicalTestsDialog, which disposeDeleteSut reads.
     */
    public static void showDeleteSutDialog(MainWindow aDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete sut dialog box...");

        DeleteSutPanel panel = new DeleteSutPanel(aDetailsPanel);
        scanPhysicalTestsDialog = new com.zenrano.xstudio.gui.IconDialog();
        showDialog(scanPhysicalTestsDialog, panel, AppContext.localization.getTerm("window_title.Delete_sut"), panel.getButtons().getDefaultButton());
    }

    public static void disposeDeleteSut()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete sut...");

        scanPhysicalTestsDialog.dispose();
    }

    /**
     * The delete-project dialog is stored in scanPhysicalTestsResultsDialog, which
     * disposeDeleteProject reads.
     */
    public static void showDeleteProjectDialog(ProjectDetailPanel aDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete project dialog box...");

        DeleteProjectPanel panel = new DeleteProjectPanel(aDetailsPanel);
        scanPhysicalTestsResultsDialog = new com.zenrano.xstudio.gui.IconDialog();
        showDialog(scanPhysicalTestsResultsDialog, panel, AppContext.localization.getTerm("window_title.Delete_project"), panel.getButtonPanel().getDefaultButton());
    }

    public static void disposeDeleteProject()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete project...");

        scanPhysicalTestsResultsDialog.dispose();
    }

    // -----------------------------------------------------------------------------

    // Task
    private static com.zenrano.xstudio.gui.IconDialog taskDeleteDialog;

    public static void showDeleteTaskDialog(TabbedDetailsPanel aDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete task dialog box...");

        DeleteTaskPanel panel = new DeleteTaskPanel(aDetailsPanel);
        taskDeleteDialog = new com.zenrano.xstudio.gui.IconDialog();
        showDialog(taskDeleteDialog, panel, AppContext.localization.getTerm("window_title.Delete_task"), panel.getButtons().getDefaultButton());
    }

    public static void disposeDeleteTask()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete task...");

        taskDeleteDialog.dispose();
    }

    /**
     * The sprint section uses deleteDialog, and the folder section uses deleteDialog2. The two are
     * separate fields, so a sprint dialog and a folder dialog can be open at the same time without
     * replacing each other.
     */
    public static void showDeleteSprintDialog(SprintTabs aDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete sprint dialog box...");

        DeleteSprintPanel panel = new DeleteSprintPanel(aDetailsPanel);
        deleteDialog = new com.zenrano.xstudio.gui.IconDialog();
        showDialog(deleteDialog, panel, AppContext.localization.getTerm("window_title.Delete_sprint"), panel.getControlBar().getDefaultButton());
    }

    public static void disposeDeleteSprint()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete sprint...");

        deleteDialog.dispose();
    }

    /**
     * The agent panel is built from an ItemDetailPanel3 owner. The SQL report section below takes
     * an ItemDetailsPanel3, which is a different type.
     */
    public static void showDeleteAgentDialog(ItemDetailPanel3 anAgentDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete agent dialog box...");

        DeleteAgentPanel panel = new DeleteAgentPanel(anAgentDetailsPanel);
        agentDeleteDialog = new com.zenrano.xstudio.gui.IconDialog();
        showDialog(agentDeleteDialog, panel, AppContext.localization.getTerm("window_title.Delete_agent"), panel.getButtons().getDefaultButton());
    }

    public static void disposeDeleteAgent()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete agent...");

        agentDeleteDialog.dispose();
    }

    // -----------------------------------------------------------------------------

    // SQL Report...
    private static com.zenrano.xstudio.gui.IconDialog sqlReportDeleteDialog;

    public static void showDeleteSqlReportDialog(ItemDetailsPanel3 owner)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete sql report dialog box...");

        DeleteSqlReportPanel panel = new DeleteSqlReportPanel(owner);
        sqlReportDeleteDialog = new com.zenrano.xstudio.gui.IconDialog();
        showDialog(sqlReportDeleteDialog, panel, AppContext.localization.getTerm("window_title.Delete_sql_report"), panel.getButtons().getDefaultButton());
    }

    public static void disposeDeleteSqlReport()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete sql report...");

        sqlReportDeleteDialog.dispose();
    }

    public static void showDeleteAssetDialog(ObjectDetailsPanel aDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete asset dialog box...");

        DeleteAssetPanel panel = new DeleteAssetPanel(aDetailsPanel);
        assetDeleteDialog = new com.zenrano.xstudio.gui.IconDialog();
        showDialog(assetDeleteDialog, panel, AppContext.localization.getTerm("window_title.Delete_asset"), panel.getButtonBar().getDefaultButton());
    }

    public static void disposeDeleteAsset()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete asset...");

        assetDeleteDialog.dispose();
    }

    // -----------------------------------------------------------------------------

    // Requirement...
    private static com.zenrano.xstudio.gui.IconDialog requirementDeleteDialog;

    /**
     * The delete-requirement panel is built from a TreeTableNodeHolder rather than a details
     * panel.
     */
    public static void showDeleteRequirementDialog(TreeTableNodeHolder aDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete requirement dialog box...");

        DeleteRequirementPanel panel = new DeleteRequirementPanel(aDetailsPanel);
        requirementDeleteDialog = new com.zenrano.xstudio.gui.IconDialog();
        showDialog(requirementDeleteDialog, panel, AppContext.localization.getTerm("window_title.Delete_requirement"), panel.getButtons().getDefaultButton());
    }

    public static void disposeDeleteRequirement()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete requirement...");

        requirementDeleteDialog.dispose();
    }

    // -----------------------------------------------------------------------------

    // Specification...
    private static com.zenrano.xstudio.gui.IconDialog specificationDeleteDialog;

    public static void showDeleteSpecificationDialog(ItemDetailPanel aDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete specification dialog box...");

        DeleteSpecPanel panel = new DeleteSpecPanel(aDetailsPanel);
        specificationDeleteDialog = new com.zenrano.xstudio.gui.IconDialog();
        showDialog(specificationDeleteDialog, panel, AppContext.localization.getTerm("window_title.Delete_specification"), panel.getButtons().getDefaultButton());
    }

    public static void disposeDeleteSpecification()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete specification...");

        specificationDeleteDialog.dispose();
    }

    // -----------------------------------------------------------------------------

    // Test...
    private static com.zenrano.xstudio.gui.IconDialog testDeleteDialog;

    public static void showDeleteTestDialog(TestDetailsPanel aDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete test dialog box...");

        DeleteTestPanel panel = new DeleteTestPanel(aDetailsPanel);
        testDeleteDialog = new com.zenrano.xstudio.gui.IconDialog();
        showDialog(testDeleteDialog, panel, AppContext.localization.getTerm("window_title.Delete_test"), panel.getButtonBar().getDefaultButton());
    }

    public static void disposeDeleteTest()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete test...");

        testDeleteDialog.dispose();
    }

    // -----------------------------------------------------------------------------

    // Testcase...
    private static com.zenrano.xstudio.gui.IconDialog testcaseDeleteDialog;

    /**
     * The owner is a ResultsTabsPanel. The reusable-testcase section below takes a CaseNode
     * instead, and it stores its dialog in a separate field.
     */
    public static void showDeleteTestcaseDialog(ResultsTabsPanel aDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete testcase dialog box...");

        DeleteTestcasesPanel panel = new DeleteTestcasesPanel(aDetailsPanel);
        testcaseDeleteDialog = new com.zenrano.xstudio.gui.IconDialog();
        showDialog(testcaseDeleteDialog, panel, AppContext.localization.getTerm("window_title.Delete_testcase"), panel.getControlBar().getDefaultButton());
    }

    public static void disposeDeleteTestcase()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete testcase...");

        testcaseDeleteDialog.dispose();
    }

    // -----------------------------------------------------------------------------

    // Reusable Testcase...
    private static com.zenrano.xstudio.gui.IconDialog reusableTestcaseDeleteDialog;

    /**
     * The reusable-testcase dialog is kept apart from testcaseDeleteDialog, so the two sections do
     * not overwrite each other.
     */
    public static void showDeleteReusableTestcaseDialog(CaseNode aDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete reusabletestcase dialog box...");

        DeleteReusableTestcasePanel panel = new DeleteReusableTestcasePanel(aDetailsPanel);
        reusableTestcaseDeleteDialog = new com.zenrano.xstudio.gui.IconDialog();
        showDialog(reusableTestcaseDeleteDialog, panel, AppContext.localization.getTerm("window_title.Delete_reusable_testcase"), panel.getButtonBar().getDefaultButton());
    }

    public static void disposeDeleteReusableTestcase()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete reusable testcase...");

        reusableTestcaseDeleteDialog.dispose();
    }

    // -----------------------------------------------------------------------------

    // Campaign...
    private static com.zenrano.xstudio.gui.IconDialog campaignDeleteDialog;

    public static void showDeleteCampaignDialog(CampaignResultsPanel aDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete campaign dialog box...");

        DeleteCampaignPanel panel = new DeleteCampaignPanel(aDetailsPanel);
        campaignDeleteDialog = new com.zenrano.xstudio.gui.IconDialog();
        showDialog(campaignDeleteDialog, panel, AppContext.localization.getTerm("window_title.Delete_campaign"), panel.getButtonPanel().getDefaultButton());
    }

    public static void disposeDeleteCampaign()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete campaign...");

        campaignDeleteDialog.dispose();
    }

    // -----------------------------------------------------------------------------

    // Exploratory Session
    private static com.zenrano.xstudio.gui.IconDialog exploratorySessionDeleteDialog;

    /**
     * The exploratory-session and campaign-session sections use separate fields, so each dispose
     * method closes only its own kind of dialog.
     */
    public static void showDeleteExploratorySessionDialog(TabbedOwner aDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete exploratory session dialog box...");

        DeleteSessionsPanel panel = new DeleteSessionsPanel(aDetailsPanel);
        exploratorySessionDeleteDialog = new com.zenrano.xstudio.gui.IconDialog();
        showDialog(exploratorySessionDeleteDialog, panel, AppContext.localization.getTerm("window_title.Delete_exploratory_session"), panel.getButtonBar().getDefaultButton());
    }

    public static void disposeDeleteExploratorySession()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete exploratory session...");

        exploratorySessionDeleteDialog.dispose();
    }

    // -----------------------------------------------------------------------------

    // Campaign Session
    private static com.zenrano.xstudio.gui.IconDialog campaignSessionDeleteDialog;

    public static void showDeleteCampaignSessionDialog(SessionResultsPanel aDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete campaign session dialog box...");

        DeleteCampaignSessionPanel panel = new DeleteCampaignSessionPanel(aDetailsPanel);
        campaignSessionDeleteDialog = new com.zenrano.xstudio.gui.IconDialog();
        showDialog(campaignSessionDeleteDialog, panel, AppContext.localization.getTerm("window_title.Delete_campaign_session"), panel.getButtonBar().getDefaultButton());
    }

    public static void disposeDeleteCampaignSession()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete campaign session...");

        campaignSessionDeleteDialog.dispose();
    }

    // -----------------------------------------------------------------------------

    // Defect...
    private static com.zenrano.xstudio.gui.IconDialog defectDeleteDialog;

    public static void showDeleteDefectDialog(TreeTableNodeProvider aDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete defect dialog box...");

        DeleteDefectPanel panel = new DeleteDefectPanel(aDetailsPanel);
        defectDeleteDialog = new com.zenrano.xstudio.gui.IconDialog();
        showDialog(defectDeleteDialog, panel, AppContext.localization.getTerm("window_title.Delete_defect"), panel.getButtonBar().getDefaultButton());
    }

    public static void disposeDeleteDefect()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete defect...");

        defectDeleteDialog.dispose();
    }

    // -----------------------------------------------------------------------------

    // Schedule...
    private static com.zenrano.xstudio.gui.IconDialog scheduleDeleteDialog;

    public static void showDeleteScheduleDialog(ScheduleItemTabs aDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete schedule dialog box...");

        DeleteSchedulePanel panel = new DeleteSchedulePanel(aDetailsPanel);
        scheduleDeleteDialog = new com.zenrano.xstudio.gui.IconDialog();
        // The schedule panel exposes its default button through getActionPanel rather than a
        // button bar.
        showDialog(scheduleDeleteDialog, panel, AppContext.localization.getTerm("window_title.Delete_schedule"), panel.getActionPanel().getDefaultButton());
    }

    public static void disposeDeleteSchedule()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete schedule...");

        scheduleDeleteDialog.dispose();
    }

    // -----------------------------------------------------------------------------

    // Attribute...
    private static com.zenrano.xstudio.gui.IconDialog attributeDeleteDialog;

    /**
     * The trace is written on every call, even when no dialog ends up being opened.
     */
    public static void showDeleteAttributeDialog(PanelContext aDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete attribute dialog box...");

        // only open the dialog when something is selected
        if (aDetailsPanel.getSelection().getTable().getSelectedCount() > 0)
        {
            DeleteAttributePanel panel = new DeleteAttributePanel(aDetailsPanel);
            attributeDeleteDialog = new com.zenrano.xstudio.gui.IconDialog();
            showDialog(attributeDeleteDialog, panel, AppContext.localization.getTerm("window_title.Delete_attribute"), panel.getButtons().getDefaultButton());
        }
    }

    /**
     * Closes the dialog stored by the last showDeleteAttributeDialog call that passed the
     * selection check.
     */
    public static void disposeDeleteAttribute()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete attribute...");

        attributeDeleteDialog.dispose();
    }

    // -----------------------------------------------------------------------------

    // Custom Field...
    private static com.zenrano.xstudio.gui.IconDialog customFieldDeleteDialog;

    /**
     * Precondition: the panel must actually be a ParentConfigPanel, because the selection check
     * below casts it; any other BasePanel throws ClassCastException. The item kind is passed to
     * the panel unchanged.
     */
    public static void showDeleteCustomFieldDialog(BasePanel aDetailsPanel, short itemKind)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete custom field dialog box...");

        // No dialog is created when no row is selected in the panel's tree table, and
        // customFieldDeleteDialog is left as it was.
        if (((ParentConfigPanel) aDetailsPanel).getTreeTable().getTable().getSelectedCount() > 0)
        {
            DeleteCustomFieldPanel panel = new DeleteCustomFieldPanel(aDetailsPanel, itemKind);
            customFieldDeleteDialog = new com.zenrano.xstudio.gui.IconDialog();
            showDialog(customFieldDeleteDialog, panel, AppContext.localization.getTerm("window_title.Delete_custom_field"), panel.getButtonBar().getDefaultButton());
        }
    }

    /**
     * Closes the custom-field dialog only if one was opened; a show call that found no selection
     * stores nothing.
     */
    public static void disposeDeleteCustomField()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete custom field...");

        customFieldDeleteDialog.dispose();
    }

    // -----------------------------------------------------------------------------

    // Param...
    private static com.zenrano.xstudio.gui.IconDialog paramDeleteDialog;

    public static void showDeleteParamDialog(PanelContext aDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete param dialog box...");

        // The same guard as for attributes: the selection is read through getSelection on the
        // PanelContext, and a count of 0 opens nothing.
        if (aDetailsPanel.getSelection().getTable().getSelectedCount() > 0)
        {
            DeleteParamPanel panel = new DeleteParamPanel(aDetailsPanel);
            paramDeleteDialog = new com.zenrano.xstudio.gui.IconDialog();
            showDialog(paramDeleteDialog, panel, AppContext.localization.getTerm("window_title.Delete_param"), panel.getButtonBar().getDefaultButton());
        }
    }

    public static void disposeDeleteParam()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete param...");

        paramDeleteDialog.dispose();
    }

    // -----------------------------------------------------------------------------

    // Absence...
    private static com.zenrano.xstudio.gui.IconDialog absenceDeleteDialog;

    public static void showDeleteAbsenceDialog(ParentView aDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete absence dialog box...");

        // Here the selection is read from the table returned by getContent. With no selected row,
        // absenceDeleteDialog is not reassigned.
        if (aDetailsPanel.getContent().getTable().getSelectedCount() > 0)
        {
            DeleteAbsencePanel panel = new DeleteAbsencePanel(aDetailsPanel);
            absenceDeleteDialog = new com.zenrano.xstudio.gui.IconDialog();
            showDialog(absenceDeleteDialog, panel, AppContext.localization.getTerm("window_title.Delete_absence"), panel.getButtons().getDefaultButton());
        }
    }

    public static void disposeDeleteAbsence()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete absence...");

        absenceDeleteDialog.dispose();
    }

    // -----------------------------------------------------------------------------

    // Holiday...
    private static com.zenrano.xstudio.gui.IconDialog holidayDeleteDialog;

    public static void showDeleteHolidayDialog(TabbedCountryPanel aDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete holiday dialog box...");

        // The selection is taken from the holiday form's table. A count of 0 skips the dialog and
        // leaves holidayDeleteDialog unchanged.
        if (aDetailsPanel.getHolidayForm().getTable().getSelectedCount() > 0)
        {
            DeleteConfirmPanel2 panel = new DeleteConfirmPanel2(aDetailsPanel);
            holidayDeleteDialog = new com.zenrano.xstudio.gui.IconDialog();
            showDialog(holidayDeleteDialog, panel, AppContext.localization.getTerm("window_title.Delete_holiday"), panel.getButtons().getDefaultButton());
        }
    }

    public static void disposeDeleteHoliday()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete holiday...");

        holidayDeleteDialog.dispose();
    }

    // -----------------------------------------------------------------------------

    private static com.zenrano.xstudio.gui.IconDialog attachmentDeleteDialog;

    /**
     * The three attachment show methods below all store their dialog in attachmentDeleteDialog.
     * Opening any one of them replaces the reference held by the others.
     */
    public static void showDeleteAttachmentDialog(AttachmentsPanel aDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete attachment dialog box for a regular dispPanel...");

        DeleteAttachmentPanel panel = new DeleteAttachmentPanel(aDetailsPanel);
        attachmentDeleteDialog = new com.zenrano.xstudio.gui.IconDialog();
        showDialog(attachmentDeleteDialog, panel, AppContext.localization.getTerm("window_title.Delete_attachment"), panel.getButtonBar().getDefaultButton());
    }

    // -----------------------------------------------------------------------------

    public static void showDeleteAttachmentForTestcaseExecutionDialog(AttachmentsPanel aDetailsPanel, FilterableTreeNode treeNode)
    {
        // This variant passes the tree node to the panel as a second constructor argument. The
        // other two attachment variants use the one-argument constructor.
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete attachment dialog box for a testcase execution dispPanel...");

        DeleteAttachmentPanel panel = new DeleteAttachmentPanel(aDetailsPanel, treeNode);
        attachmentDeleteDialog = new com.zenrano.xstudio.gui.IconDialog();
        showDialog(attachmentDeleteDialog, panel, AppContext.localization.getTerm("window_title.Delete_attachment"), panel.getButtonBar().getDefaultButton());
    }

    // -----------------------------------------------------------------------------

    public static void showDeleteItemAttachmentDialog(ItemDetailsPanel aDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete attachment dialog box...");

        // The owner here is an ItemDetailsPanel rather than an AttachmentsPanel, but the dialog
        // shares the attachment title key and field.
        DeleteAttachmentPanel panel = new DeleteAttachmentPanel(aDetailsPanel);
        attachmentDeleteDialog = new com.zenrano.xstudio.gui.IconDialog();
        showDialog(attachmentDeleteDialog, panel, AppContext.localization.getTerm("window_title.Delete_attachment"), panel.getButtonBar().getDefaultButton());
    }

    /**
     * Closes whichever attachment dialog was opened most recently, whichever of the three show
     * methods created it.
     */
    public static void disposeDeleteAttachment()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete attribute...");

        attachmentDeleteDialog.dispose();
    }

    // -----------------------------------------------------------------------------

    // Process...
    private static com.zenrano.xstudio.gui.IconDialog processDeleteDialog;

    public static void showDeleteProcessDialog(MemoryProcessPanel aDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete process dialog box...");

        DeleteProcessPanel panel = new DeleteProcessPanel(aDetailsPanel);
        processDeleteDialog = new com.zenrano.xstudio.gui.IconDialog();
        showDialog(processDeleteDialog, panel, AppContext.localization.getTerm("window_title.Delete_process"), panel.getButtonPanel().getDefaultButton());
    }

    public static void disposeDeleteProcess()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete process...");

        processDeleteDialog.dispose();
    }

    // -----------------------------------------------------------------------------

    // HardDisk...
    private static com.zenrano.xstudio.gui.IconDialog hardDiskDeleteDialog;

    /**
     * The hard-disk section uses the general DeleteConfirmPanel instead of a panel class of its
     * own.
     */
    public static void showDeleteHardDiskDialog(HardDiskListPanel aDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete hard disk dialog box...");

        DeleteConfirmPanel panel = new DeleteConfirmPanel(aDetailsPanel);
        hardDiskDeleteDialog = new com.zenrano.xstudio.gui.IconDialog();
        showDialog(hardDiskDeleteDialog, panel, AppContext.localization.getTerm("window_title.Delete_hard_disk"), panel.getButtonPanel().getDefaultButton());
    }

    public static void disposeDeleteHardDisk()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete hard disk...");

        hardDiskDeleteDialog.dispose();
    }

    // -----------------------------------------------------------------------------

    private static com.zenrano.xstudio.gui.IconDialog deleteOidDialog;

    /**
     * The dialog is stored in deleteOidDialog like the others, and it is replaced on every call.
     */
    public static void showDeleteOidDialog(GraphFeaturePanel aDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete oid dialog box...");

        DeleteOidPanel panel = new DeleteOidPanel(aDetailsPanel);
        deleteOidDialog = new com.zenrano.xstudio.gui.IconDialog();
        showDialog(deleteOidDialog, panel, AppContext.localization.getTerm("window_title.Delete_oid"), panel.getButtonPanel().getDefaultButton());
    }

	private static IconDialog deleteConfigDialog;

	private static IconDialog deleteMonitoringConfigDialog;

	private static IconDialog deleteTimetagDialog;

	private static IconDialog storeAndFreezeDialog;

	private static IconDialog auditWindow;

	private static IconDialog chartDialog;

	private static IconDialog columnsFilterMapDialog;

	protected static CThread progressThread;

	protected static Timer progressTimer;

	protected static ThreadProgressUpdater timerListener;

	/**
	 * Each dispose method needs its matching show to have run first. The field starts null, so
	 * disposing earlier throws NullPointerException. After several shows, only the latest dialog
	 * is disposed.
	 */
	public static void disposeDefectDialog() {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete oid...");
		deleteOidDialog.dispose();
	}

	public static void showDeleteConfiguration(ConfigurationPanel panel, int standAloneId, String expression) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ","showing delete configuration dialog box...");
		DeleteConfigurationPanel2 panel22 = new DeleteConfigurationPanel2(panel, standAloneId, expression);
		deleteConfigDialog = new IconDialog();
		showDialog(deleteConfigDialog, panel22, AppContext.localization.getTerm("window_title.Delete_configuration"), panel22.getButtonBar().getDefaultButton());
	}

	public static void disposeDeleteConfiguration() {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete configuration...");
		deleteConfigDialog.dispose();
	}

	public static void showDeleteMonitoringConfiguration(ConfigSelectPanel panel) {		
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete monitoring configuration dialog box...");
		DeleteConfigurationPanel panel3 = new DeleteConfigurationPanel(panel);
		deleteMonitoringConfigDialog = new IconDialog();
		showDialog(deleteMonitoringConfigDialog, panel3, AppContext.localization.getTerm("window_title.Delete_monitorig_configuration"), panel3.getControlBar().getDefaultButton());
	}

	public static void disposeDeleteMonitoringConfiguration() {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete monitoring configuration...");
		deleteMonitoringConfigDialog.dispose();
	}

	public static void showStoreAndFreezeReport(ResultsTabsPanel panel, File file) {		
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing store and freeze report dialog box...");
		StoreAndFreezePanel panel3 = new StoreAndFreezePanel(panel, file);
		storeAndFreezeDialog = new IconDialog();
		showDialog(storeAndFreezeDialog, panel3, AppContext.localization.getTerm("window_title.Store_and_freeze_report"), panel3.getButtons().getDefaultButton());
	}

	public static void disposeStoreAndFreezeReport() {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing store and freeze report...");
		storeAndFreezeDialog.dispose();
	}

	public static void moveRowToBegin(OrderPanel panel) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "moving row to begin...");
		panel.moveSelectedToTop();
	}

	public static void moveRowUp(OrderPanel panel) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "moving row up...");
		panel.moveSelectedUp();
	}

	public static void moveRowDown(OrderPanel panel) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "moving row down...");
		panel.moveSelectedDown();
	}

	public static void moveRowToEnd(OrderPanel panel) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "moving row to end...");
		panel.moveSelectedToBottom();
	}

	public static void moveRowToBegin(TestOrderPanel panel) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "moving row to begin...");
		panel.moveSelectedToTop();
	}

	public static void moveRowUp(TestOrderPanel panel) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "moving row up...");
		panel.moveSelectedUp();
	}

	public static void moveRowDown(TestOrderPanel panel) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "moving row down...");
		panel.moveSelectedDown();
	}

	public static void moveRowToEnd(TestOrderPanel panel) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "moving row to end...");
		panel.moveSelectedToBottom();
	}

	public static void showAddTimetagDialog() {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing add timetag dialog box...");
		CreateTimeTagPanel panel = new CreateTimeTagPanel();
		addTimetagDialog = new IconDialog();
		// Enter fires the button bar's default button. The first form panel gets the component
		// passed for focus when the dialog opens.
		showDialog(addTimetagDialog, panel, AppSettings.localization.getTerm("window_title.Create_timetag"), true, false, panel.getButtons().getDefaultButton(), panel.getForm().getItem(0).getComponent());
	}

	public static void disposeAddTimetag() {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing add timetag...");
		addTimetagDialog.dispose();
	}

	public static void showDeleteTimetagDialog() {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete timetag dialog box...");
		DeleteAttributePanel2 deleteAttributePanel2 = new DeleteAttributePanel2();
		deleteTimetagDialog = new IconDialog();
		showDialog(deleteTimetagDialog, deleteAttributePanel2, AppContext.localization.getTerm("window_title.Delete_timetag"), deleteAttributePanel2.getButtonPanel().getDefaultButton());
	}

	public static void disposeDeleteTimetag() {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete user...");
		deleteTimetagDialog.dispose();
	}

	public static void showCreateTrackDialog(DashboardTrackTreeContainer container, short containerType) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing create track dialog box for type "+containerType);
		CreateTrackPanel2 trackPanel2 = new CreateTrackPanel2(container, containerType);
		createTrackDialog = new IconDialog();
		showDialog(createTrackDialog, trackPanel2, AppContext.localization.getTerm("window_title.Create_track"), true, false, trackPanel2.getButtonBar().getDefaultButton(), trackPanel2.getNameForm().getItem(0).getComponent());
	}

	public static void disposeCreateTrack() {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing create track...");
		createTrackDialog.dispose();
	}

	public static void showCreateTrackSelectChartsDialog(DashboardTrackTreeContainer container, short containerType, String filter, NodeInfo2 miniTree) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing create track select charts dialog box for type "+containerType);
		CreateTrackPanel createTrackPanel = new CreateTrackPanel(container, containerType, filter, miniTree);
		chartsChooserDialog = new IconDialog();
		// The footer serves both as the default button and as the component given focus on open.
		showDialog(chartsChooserDialog, createTrackPanel, AppContext.localization.getTerm("window_title.Charts_chooser"), true, false, createTrackPanel.getFooter().getDefaultButton(), createTrackPanel.getFooter().getDefaultButton());
	}

	public static void disposeCreateTrackSelectCharts() {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing create track select charts...");
		chartsChooserDialog.dispose();
	}

	/**
	 * Removes a track only if both lookups succeed. The cache must find the id, which is not -1,
	 * and the updater must give a position of 0 or more. If either fails, the method returns
	 * silently and writes no audit entry. The lookups use the global variants when the container
	 * has no tree id, and the tree-scoped variants otherwise.
	 */
	public static void deleteTrack(ReportTrackPanel panel) {
		int trackId;
		int position;
		int result;
		
		trackId  = panel.getDepth();
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "deleting track "+trackId+"...");
		DashboardTrackTreeContainer container = panel.getGuiModel();
		position = panel.getLevel();
		
		result = -1;
		if (container.getTreeId() == null) {
			result = ServiceLocator.getDeleter().deletePublicTrack(""+trackId);
		} else {
			result = ServiceLocator.getDeleter().deletePrivateTrack(""+trackId);
		}
		if (result != -1) {
			result = -1;
			if (container.getTreeId() == null) {
				result = ServiceLocator.getUpdater().decreasePublicTrackPositions(""+position);
			} else {
				result = ServiceLocator.getUpdater().decreasePrivateTrackPositions(""+position, container.getTreeId());
			}
			if (result >= 0) {
				// The audit entry is written only after the container has dropped the track. It
				// records the id, a timezoned timestamp, the current version number and the former
				// position.
				container.removeTrack(trackId);
				Calendar instance = CCalendarUtils.getTimezonedInstance();
				ServiceLocator.getInserter().insertChange("43", ""+trackId, CCalendarUtils.calendarToString(instance), ""+AppSettings.currentUserId, "110", "at index "+position);
			}
		}
	}

	/**
	 * Swaps this track with the one the reader reports for its position. This track takes
	 * position-1 and the other takes position. For example, from 3 this track goes to 2 and the
	 * other to 3. Position 0 is left unchanged.
	 */
	public static void moveTrackLeft(ReportTrackPanel panel) {
		int trackId;
		int position;
		DashboardTrackTreeContainer container;
		trackId = panel.getDepth();
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "moving track "+trackId+" to the left...");
		container = panel.getGuiModel();
		position = panel.getLevel();
		if (position > 0) {
			// The in-memory order changes before the stored positions. A failure in the service
			// calls below leaves the container already reordered.
			container.moveTrackUp(trackId);
			if (container.getTreeId() == null) {
				String uppertrackId = ServiceLocator.getReader().findTrackAtPosition(""+position);
				ServiceLocator.getUpdater().updateTrackPosition(""+trackId, ""+(position-1));
				ServiceLocator.getUpdater().updateTrackPosition(""+uppertrackId, ""+position);
				((ReportTrackPanel) container.getTrackPanels().get(trackId)).setLevel(position-1);
				((ReportTrackPanel) container.getTrackPanels().get(Integer.parseInt(uppertrackId))).setLevel(position);
			} else {
				String uppertrackId2 = ServiceLocator.getReader().findTrackAtPositionIn(""+position, container.getTreeId());
				ServiceLocator.getUpdater().updatePrivateTrackPosition(""+trackId, ""+(position-1));
				ServiceLocator.getUpdater().updatePrivateTrackPosition(""+uppertrackId2, ""+position);
				((ReportTrackPanel) container.getTrackPanels().get(trackId)).setLevel(position-1);
				((ReportTrackPanel) container.getTrackPanels().get(Integer.parseInt(uppertrackId2))).setLevel(position);
			}
		}
	}

	/**
	 * Mirror of moveTrackLeft. This track takes position+1 and the track found after it takes
	 * position. For example, from 2 this track goes to 3 and the other to 2. No bound is checked
	 * before moving.
	 */
	public static void moveTrackRight(ReportTrackPanel panel) {
		int trackId;
		int position;				
		DashboardTrackTreeContainer container;
		trackId = panel.getDepth();
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "moving track "+trackId+" to the right...");
		container = panel.getGuiModel();
		position = panel.getLevel();
		if (container.getTreeId() == null) {
			container.moveTrackDown(trackId);
			String lowerTrackId = ServiceLocator.getReader().findTrackAfterPosition(""+position);
			ServiceLocator.getUpdater().updateTrackPosition(""+trackId, ""+(position+1));
			ServiceLocator.getUpdater().updateTrackPosition(""+lowerTrackId, ""+position);
			((ReportTrackPanel) container.getTrackPanels().get(trackId)).setLevel(position+1);
			((ReportTrackPanel) container.getTrackPanels().get(Integer.parseInt(lowerTrackId))).setLevel(position);
		} else {
			container.moveTrackDown(trackId);
			String lowerTrackId2 = ServiceLocator.getReader().findTrackAfterPositionIn(""+position, container.getTreeId());
			ServiceLocator.getUpdater().updatePrivateTrackPosition(""+trackId, ""+(position+1));
			ServiceLocator.getUpdater().updatePrivateTrackPosition(""+lowerTrackId2, ""+position);
			((ReportTrackPanel) container.getTrackPanels().get(trackId)).setLevel(position+1);
			((ReportTrackPanel) container.getTrackPanels().get(Integer.parseInt(lowerTrackId2))).setLevel(position);
		}
	}

	/**
	 * categoryId must parse as an int. The key (short) 2 plus that id must be present in
	 * categoryFilters, or the cast result is null and getUserObject() throws NullPointerException.
	 */
	public static void updateCategoryStats(Hashtable categoryFilters, String categoryId) {			
		String expression1, expression3;
		FilterableTreeNode rootNode2;
		TestNode rootNode3;
		int maxOrder, minOrder, size;

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "updating stats for category "+categoryId+"...");
		rootNode2 = (FilterableTreeNode) categoryFilters.get(NodeInfo2.uniqueIdFor((short) 2, Integer.parseInt(categoryId)));
		rootNode3 = (TestNode) rootNode2.getUserObject();
		size = rootNode3.getNbTestcases();
		minOrder = rootNode3.getMinOrder();				
		maxOrder = rootNode3.getMaxOrder();				
		
		// The timestamp is taken once so the lookup and the write below use the same value.
		expression3 = CCalendarUtils.calendarToSimpleString(CCalendarUtils.getTimezonedInstance());
		
		expression1 = ServiceLocator.getReader().getCategoryStatsXml(""+categoryId, expression3);
		if (expression1.length() > 0) {
			ServiceLocator.getUpdater().updateCategoryStats(""+categoryId, expression1, expression3, ""+size, ""+maxOrder, ""+minOrder);
		} else {
			ServiceLocator.getInserter().insertCategoryStats(""+categoryId, expression3, ""+size, ""+maxOrder, ""+minOrder);
		}
		
	}

	/**
	 * The instanceof test is false only for null, so a null panel does nothing. Otherwise the
	 * current panel's expanded ids are passed on before its calendar is refreshed.
	 */
	public static void setTreeSortAscending(TaskPanel panel) {
		if (panel instanceof TaskPanel) {
			Vector result2 = panel.getTreeFactory().getExpandedNodeIds();
			ResultsTabsPanel panel3 = panel.getOwnerPanel();
			if (panel3 instanceof UserTabsPanel) {
				((UserTabsPanel) panel3).setSelectedItems(result2);
				// Must be set before refreshCalendar() so the refresh reads it. This method writes
				// 1 and setTreeSortDescending writes 2. AbsencesPanel uses minStepIndex and
				// RootNodeTabPanel uses maxStepIndex.
				AppContext.minStepIndex = 1;
				((UserTabsPanel) panel3).refreshCalendar();
			} else if (panel3 instanceof RootNodeTabPanel) {
				((RootNodeTabPanel) panel3).setExpandedNodes(result2);
				AppContext.maxStepIndex = 1;
				((RootNodeTabPanel) panel3).refreshCalendar();
			} 
		}
	}

	public static void setTreeSortDescending(TaskPanel panel) {
		if (panel instanceof TaskPanel) {
			Vector result2 = panel.getTreeFactory().getExpandedNodeIds();
			ResultsTabsPanel panel3 = panel.getOwnerPanel();
			if (panel3 instanceof UserTabsPanel) {
				((UserTabsPanel) panel3).setSelectedItems(result2);
				AppContext.minStepIndex = 2;
				((UserTabsPanel) panel3).refreshCalendar();
			} else if (panel3 instanceof RootNodeTabPanel) {
				((RootNodeTabPanel) panel3).setExpandedNodes(result2);
				AppContext.maxStepIndex = 2;
				((RootNodeTabPanel) panel3).refreshCalendar();
			} 
		}
	}

	/**
	 * Passes the expanded ids first, then moves the period. AbsencesPanel and RootNodeTabPanel go to
	 * the previous one. Other panel types are ignored.
	 */
	public static void expandTreeNodes(TaskPanel panel) {
		if (panel instanceof TaskPanel) {
			Vector result2 = panel.getTreeFactory().getExpandedNodeIds();
			ResultsTabsPanel panel3 = panel.getOwnerPanel();
			if (panel3 instanceof UserTabsPanel) {
				((UserTabsPanel) panel3).setSelectedItems(result2);
				((UserTabsPanel) panel3).goPrevious();
			} else if (panel3 instanceof RootNodeTabPanel) {
				((RootNodeTabPanel) panel3).setExpandedNodes(result2);
				((RootNodeTabPanel) panel3).showPreviousCalendarPeriod();
				
			} 
		}
	}

	/**
	 * Same as expandTreeNodes with the direction reversed: AbsencesPanel and RootNodeTabPanel go to
	 * the next period.
	 */
	public static void collapseTreeNodes(TaskPanel panel) {
		if (panel instanceof TaskPanel) {
			Vector result2 = panel.getTreeFactory().getExpandedNodeIds();
			ResultsTabsPanel panel3 = panel.getOwnerPanel();
			if (panel3 instanceof UserTabsPanel) {
				((UserTabsPanel) panel3).setSelectedItems(result2);
				((UserTabsPanel) panel3).goNext();
			} else if (panel3 instanceof RootNodeTabPanel) {
				((RootNodeTabPanel) panel3).setExpandedNodes(result2);
				((RootNodeTabPanel) panel3).showNextCalendarPeriod();
			} 
		}
	}

	public static void updateIntegratedDefectStats(int connectorId, short trackCategory, short trackType, String trackName, String filename) {			
		String expression2, expression1;
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "updating integrated defect stats for container "+trackName+", container type "+trackCategory+" and type "+trackType+"...");
		expression2 = ServiceLocator.getReader().getContainerXml(trackType, trackName);
		// The container XML is written to standard output on every call.
		System.out.println("- - - - xmlContent = "+expression2);
		expression1 = ServiceLocator.getReader().getIntegratedDefectXml(connectorId, trackCategory, trackType, trackName, filename);
		if (expression1.length()>0) {
			ServiceLocator.getUpdater().updateDefectContainerStats(connectorId, trackCategory, trackType, trackName, expression1, filename, expression2);
		} else {
			ServiceLocator.getInserter().insertDefectContainerStats(connectorId, trackCategory, trackType, trackName, filename, expression2);
		}
	}

	public static void updateExternalDefectStats(int connectorId, short trackCategory, short trackType, String trackName, String filename) {			
		String expression2, expression3, expression1;
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "updating external defect stats for container "+trackName+", container type "+trackCategory+" and type "+trackType+"...");
		// The cleaned name is used only for the connector query. The stored record stays keyed by
		// the raw trackName.
		expression3 = CTextUtils.rereplaceForbiddenCharacters(trackName);
		
		expression2 = ServiceLocator.getBugTrackingEngine(connectorId).formatValue(trackType, expression3);
		expression1 = ServiceLocator.getReader().getIntegratedDefectXml(connectorId, trackCategory, trackType, trackName, filename);
		if (expression1.length()>0) {
			ServiceLocator.getUpdater().updateDefectContainerStats(connectorId, trackCategory, trackType, trackName, expression1, filename, expression2);
		} else {
			ServiceLocator.getInserter().insertDefectContainerStats(connectorId, trackCategory, trackType, trackName, filename, expression2);
		}
	}

	public static void updateDefectHistory(int connectorId, short trackType, ArrayList folders, String filename) {			
		int folder;
		String expression3, expression4;
		// folders must be non-empty and hold an Integer first. That first folder keys the stored
		// record even when the history covers several folders.
		folder = ((Integer) folders.get(0)).intValue();
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "updating defect history type "+trackType+" for connector "+connectorId+" folder "+folder+" from folder(s) "+folders+"...");
		expression3 = null;
		
		// The value of bugTrackingDatabaseTypes for this connector picks the history source. 1 asks the
		// reader with the whole folder list. The listed values ask the connector's bug-tracking
		// engine with the first folder only. Any other value, such as 2 or 14, leaves expression3
		// null and returns without writing. A connectorId outside the array throws
		// ArrayIndexOutOfBoundsException.
		switch (AppContext.bugTrackingDatabaseTypes[connectorId]) {
		case 1:
			expression3 = ServiceLocator.getReader().getDefectHistoryXml(connectorId, trackType, folders);
			break;
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 15:
		case 16:
			expression3  = ServiceLocator.getBugTrackingEngine(connectorId).buildStatsXml(connectorId, trackType, folder);
			break;
		default:
			break;
		}
		if (expression3 == null) {
			return;
		}
		// Upsert: a non-empty existing XML means a record exists and is updated through the log
		// service; an empty string means none exists and one is inserted through the audit
		// service. The same rule holds in every update method below. A null return throws
		// NullPointerException here.
		expression4 = ServiceLocator.getReader().getDefectHistoryXmlFor(connectorId, trackType, folder, filename);
		if (expression4.length()>0) {
			ServiceLocator.getUpdater().updateDefectFolderStats(connectorId, trackType, folder, expression4, filename, expression3);
		} else {
			ServiceLocator.getInserter().insertDefectFolderStats(connectorId, trackType, folder, filename, expression3);
		}
	}

	public static void updateSutStats(short trackCategory, int trackId, String trackName) {			
		String expression3, expression4;
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "updating SUT stats for item "+trackId+"...");
		expression3 = ServiceLocator.getReader().getSutBaseXml(trackCategory, trackId);
		expression4 = ServiceLocator.getReader().getSutXml(trackCategory, trackId, trackName);
		if (expression4.length()>0) {
			ServiceLocator.getUpdater().updateSutContainerStats(trackCategory, trackId, expression4, trackName, expression3);
		} else {
			ServiceLocator.getInserter().insertSutStats(trackCategory, trackId, trackName, expression3);
		}
	}

	public static void updateSutStatsFromSession(HttpSession session, short trackCategory, int trackId, String trackName) {			
		String expression3, expression4;
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "updating SUT stats for item "+trackId+"...");
		expression3 = ServiceLocator.getReader().getSutXmlFromSession(session, trackCategory, trackId);
		expression4 = ServiceLocator.getReader().getSutXml(trackCategory, trackId, trackName);
		if (expression4.length()>0) {
			ServiceLocator.getUpdater().updateSutContainerStats(trackCategory, trackId, expression4, trackName, expression3);
		} else {
			ServiceLocator.getInserter().insertSutStats(trackCategory, trackId, trackName, expression3);
		}
	}

	public static void updateDefectStatsForSut(int connectorId, short trackType, String trackName, String filename) {			
		String expression3, expression4;
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "updating defect stats for SUT "+trackName+" and type "+trackType+"...");
		expression3 = ServiceLocator.getReader().getSutDefectBase(trackType, trackName);
		expression4 = ServiceLocator.getReader().getSutDefectXml(connectorId, trackType, trackName, filename);
		if (expression4.length()>0) {
			ServiceLocator.getUpdater().updateSutDefectStats(connectorId, trackType, trackName, expression4, filename, expression3);
		} else {
			ServiceLocator.getInserter().insertSutDefectStats(connectorId, trackType, trackName, filename, expression3);
		}
	}

	public static void updateSprintVelocity(String date, String sprintId) {			
		String expression3, expression1;
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "updating velocity of sprint "+date+"...");
		
		expression3 = ServiceLocator.getReader().getSprintVelocityXml(date, sprintId);
		
		// The base is fetched even when no record exists, because the insert branch needs it as
		// well.
		expression1 = ServiceLocator.getReader().getSprintBase(date);
		
		if (expression3.length()>0) {
			ServiceLocator.getUpdater().updateDefectSprintStats(date, expression3, sprintId, expression1);
		} else {
			ServiceLocator.getInserter().insertSprintStats(date, sprintId, expression1);
		}
	}

	public static void refreshNextItemStats() {	
		String result2;
		PageEntry result;
		result = AppContext.navigationHistory.goForward();
		if (result != null) {
			result2 = NodeInfo2.idFromUniqueId(result.getNode().getUniqueId());
			// A null id, or one already in the "Z_" form, is replaced by "Z_" plus the page
			// number. For example, page 4 becomes "Z_4". When there is no next page, nothing is
			// selected.
			if (result2 == null || result2.startsWith("Z_")) {
				result2 = "Z_"+result.getPageNumber();
			}
			selectItem(result2, false);
		}
	}

	public static void refreshPreviousItemStats() {
		String result2;
		PageEntry result;
		result = AppContext.navigationHistory.goBack();
		if (result != null) {
			result2 = NodeInfo2.idFromUniqueId(result.getNode().getUniqueId());
			// Same replacement as for the next page. When there is no previous page, nothing is
			// selected.
			if (result2 == null || result2.startsWith("Z_")) {
				result2 = "Z_"+result.getPageNumber();
			}
			selectItem(result2, false);
		}
	}

	public static void showDatabaseIntegrityVerification() {			
		int result;
		result = DatabaseSetup.checkDatabaseIntegrity(null);
		// Only a result of 2 counts as a failure; every other value shows the OK message. The
		// paths are shown only when both integrity files are non-null and exist on disk.
		if (result == 2) {
			if (DatabaseSetup.theoreticalIntegrityFile != null && DatabaseSetup.theoreticalIntegrityFile.exists() && DatabaseSetup.measuredIntegrityFile != null && DatabaseSetup.measuredIntegrityFile.exists()) {
				JOptionPane.showMessageDialog(AppContext.rootFrame, AppContext.localization.getTerm("info.content.Database_ko_with_path", DatabaseSetup.theoreticalIntegrityFile.getAbsolutePath(), DatabaseSetup.measuredIntegrityFile.getAbsolutePath()), AppContext.localization.getTerm("info.title.Database_integrity_verification"), JOptionPane.ERROR_MESSAGE);
			} else {
				JOptionPane.showMessageDialog(AppContext.rootFrame, AppContext.localization.getTerm("info.content.Database_ko"), AppContext.localization.getTerm("info.title.Database_integrity_verification"), JOptionPane.ERROR_MESSAGE);
			}
		} else {
			JOptionPane.showMessageDialog(AppContext.rootFrame, AppContext.localization.getTerm("info.content.Database_ok"), AppContext.localization.getTerm("info.title.Database_integrity_verification"), JOptionPane.INFORMATION_MESSAGE);
		}
	}

	public static void showDialog(JDialog dialog, Object panel, String titre) {
		showDialog(dialog, panel, titre, null);
	}

	public static void showDialog(JDialog dialog, Object panel, String titre, JButton button) {
		showDialog(dialog, panel, titre, button, null);
	}

	public static void showDialog(JDialog dialog, Object panel, String titre, JButton button, JComponent comp3) {
		showDialog(dialog, panel, titre, true, false, button, comp3);
	}

	public static void showDialog(JDialog dialog, Object panel, String titre, boolean modal, boolean alwaysOnTop) {
		showDialog(dialog, panel, titre, modal, alwaysOnTop, null, null);
	}

	/**
	 * The shorter overloads funnel into this one with modal true, alwaysOnTop false and
	 * AppContext.rootFrame as the parent. Only the five-argument form without buttons leaves both
	 * button and focus component null.
	 */
	public static void showDialog(JDialog dialog, Object panel, String titre, boolean modal, boolean alwaysOnTop, JButton button, JComponent comp3) {
		showDialog(dialog, panel, titre, modal, alwaysOnTop, button, comp3, AppContext.rootFrame);
	}

	/**
	 * Applies settings, attaches the content, sizes, places and shows the dialog. The steps run in
	 * a fixed order: pack() needs the content already added, setLocationRelativeTo() centres using
	 * the packed size, and setVisible() comes last so the dialog first appears at its final size
	 * and place. When modal is true, setVisible(true) blocks until the dialog is hidden, so
	 * repaint() and validate() below run only after that.
	 */
	public static void showDialog(JDialog dialog, Object panel, String titre, boolean modal, boolean alwaysOnTop, JButton button, JComponent comp3, Component rootFrame) {
		
		dialog.setModal(modal);
		dialog.setTitle(titre);
		dialog.setAlwaysOnTop(alwaysOnTop);
				
		dialog.getContentPane().setLayout(new BorderLayout());
		
		// Only these four content kinds are added; any other object leaves the centre empty. The
		// checks run in this order and the first match wins, so an object that is both a BasePanel
		// and a JPanel is added through getPanel().
		if (panel instanceof ResultsTabsPanel) {
			dialog.getContentPane().add(((ResultsTabsPanel) panel).getCore(), "Center");
		} else if (panel instanceof BasePanel) {
			dialog.getContentPane().add(((BasePanel) panel).getPanel(), "Center");
		} else if (panel instanceof JPanel) {
			dialog.getContentPane().add((JPanel) panel, "Center");
		} else if (panel instanceof JScrollPane) {
			dialog.getContentPane().add((JScrollPane) panel, "Center");
		}
		
		// Each call adds a new listener, and every caller here passes a fresh IconDialog, so each
		// dialog gets at most one listener. A null comp3 adds none.
		if (comp3 != null) {
			DialogManager navigator = new DialogManager();
			dialog.addWindowListener(new FocusOnOpenListener(navigator, comp3));
		}
		
		dialog.pack();
		
		// The default button fires on Enter anywhere in the dialog. A null button leaves none set.
		if (button != null) {
			dialog.getRootPane().setDefaultButton(button);
		}
		
		dialog.setLocationRelativeTo(rootFrame);
						
		dialog.setVisible(true);
		
		dialog.repaint();
		
		dialog.validate();
		
	}

    /**
     * Counts the work units for categories, defect folders and steps first, so the progress
     * monitor is sized before the worker starts.
     */
    public static void startCategoryStats() {
		// prepare the thread GUI and start it
		NodeList categoryObjList = CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getCategoriesXml()).getFirstChild(), "category");
		int catCount = categoryObjList.getLength(); // monitor progress for categories
		int allFoldersCount = 0; // monitor progress for defects
		Vector foldersForProdsL = new Vector();
		int fLen;

		// Both statistics methods bound their loops by nbConnectors and read one bugTrackingDatabaseTypes
		// entry per connector. Values that match no case add nothing.
		for (int index = 0; index < AppSettings.bugTrackingConfigBackup.nbConnectors; index++) {
			switch (AppSettings.bugTrackingDatabaseTypes[index]) {
			case 1:
				foldersForProdsL.add("0");
				// Each connector adds one progress unit per defect status for every entry
				// collected so far, including earlier connectors. For example, with 3 statuses a
				// first connector of type 1 adds 3 * 1 = 3.
				allFoldersCount += NumericValues.LEVELS_LONG.length*foldersForProdsL.size();
				break;
			case 10:
			case 13:
			case 11:
			case 12:
			case 6:
			case 3:
			case 4:
			case 5:
			case 7:
			case 9:
			case 8:
			case 14:
			case 16:
			case 15:
				Document xmlDoc = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getBugTrackingEngine(index).getTitle());
				NodeList foldersForTestsO = CXmlDocumentFactory.getNodeObjListFromXPath(xmlDoc.getFirstChild(), "//project");
				for (int i = 0; i < foldersForTestsO.getLength(); i++)
					foldersForProdsL.add(foldersForTestsO.item(i).getAttributes().getNamedItem("name").getNodeValue());
				// The cumulative list size plus one is multiplied by the status count. For
				// example, after one type-1 connector and 2 project names the list holds 3, so
				// fLen = 4 and 3 statuses add 12.
				fLen = foldersForProdsL.size() + 1;
				allFoldersCount += NumericValues.LEVELS_LONG.length*fLen;
				break;
			}
		}

		int stepOff = 0;
		ServiceLocator.getTreeManager().loadSutTreeInMainThread();
		Enumeration nodeEnum;
		FilterableTreeNode stepNode;
		SutNodeData stepNodeData;
		Vector allStepsL = new Vector();
		int allStepsCount;

		// Kept ahead of the scan below, which reads getNbSuts from each step node.
		SutTreePanel.propagateStatsStatic(AppSettings.sutTreeModel);

		nodeEnum = AppSettings.getSutNodeIndex().elements();
		while (nodeEnum.hasMoreElements()) {
			stepNode = (FilterableTreeNode) nodeEnum.nextElement();
			stepNodeData = (SutNodeData)stepNode.getUserObject();
			// Only steps with at least one SUT are counted and handed to the thread, one progress
			// unit each.
			if (stepNodeData.getNbSuts() > 0) {
				allStepsL.add(new Integer(stepNodeData.getId()));
				stepOff++;
			}
		}
		// The monitor maximum is the sum of the three sources. For example, 4 categories, 15
		// defect units and 2 steps give 21.
		allStepsCount = catCount + allFoldersCount + stepOff;

		final ProgressMonitor progMon = new ProgressMonitor(null, null, "", 0, allStepsCount);
		progMon.setMillisToDecideToPopup(0); // show dlg right away
		progMon.setMillisToPopup(0); // show dlg right away

		// objects required by the thread
        CThreadState tst = new CThreadState("UPDATE STATISTICS CAT", (short) 1);
		StatisticsThread loadGen = new StatisticsThread(tst, categoryObjList, foldersForProdsL, connectorFolderIds(), allStepsL);

		// start the GUI updater, then start the worker
		final Timer timer = new Timer(200, null);
		// The updater runs on the event thread every 200 ms and receives the timer itself.
		timer.addActionListener(new ThreadProgressUpdater(timer, progMon, loadGen, tst));
		// The state is set and notified while holding tst's monitor, because Object.notify throws
		// IllegalMonitorStateException without it. It also happens before loadGen.start(), so the
		// worker never sees the earlier state.
		synchronized (tst) {
			tst.setState((short) 2);
			tst.notify();
		}
		loadGen.start();
		timer.start();
	}

	/**
	 * Starts the statistics thread without a progress dialog. Unlike startCategoryStats, it passes
	 * the project ids of each connector.
	 */
	public static void collectStats() {
		// Registered listeners are cleared before any statistics are prepared.
		ApiServlet.activeListeners.removeAllElements();

		System.out.println("\n");
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread stats  ]  ", "- preparation for categorie's stats...");
		NodeList cats = CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getCategoriesXml()).getFirstChild(), "category");

		System.out.println("\n");
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread stats  ]  ", "- preparation for defect's stats (XStudio)...");
		Vector<String> foldersForProdsL = new Vector<String>();

		for (int j = 0; j < AppSettings.bugTrackingConfigBackup.nbConnectors; j++) {
			switch (AppSettings.bugTrackingDatabaseTypes[j]) {
			case 1:
				foldersForProdsL.add("0");
				break;
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 15:
			case 16:
				Document xmlDoc = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getBugTrackingEngine(j).getTitle());
				NodeList foldersForTestsO = CXmlDocumentFactory.getNodeObjListFromXPath(xmlDoc.getFirstChild(), "//project");
				for (int i = 0; i < foldersForTestsO.getLength(); i++) {
					foldersForProdsL.add(foldersForTestsO.item(i).getAttributes().getNamedItem("name").getNodeValue());
				}
				break;
			}
		}
		
		HashMap connectorFolderIdsHashmap = connectorFolderIds();

		System.out.println("**** connectorFolderIdsHashmap = " + connectorFolderIdsHashmap);

		System.out.println("\n");
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread stats  ]  ", "- preparation for sut's stats...");

		// Unlike startCategoryStats, every SUT id is passed here, with no filter on getNbSuts.
		Vector allStepsL = CConversionUtils.xmlObjectsToIntegerVector(ServiceLocator.getReader().getSutsXml(), "id");
		System.out.println("- - - - sutIds = " + allStepsL);
		// With a null thread state no progress monitor or timer follows, and this method returns
		// while the thread is still running.
		StatisticsThread loadGen = new StatisticsThread(null, cats, foldersForProdsL, connectorFolderIdsHashmap, allStepsL);
		loadGen.start();

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread stats  ]  ", "- returning from CActions's thread starts...");
	}

	/**
	 * The defect folder ids of each bug-tracking connector, keyed by the connector's index: the
	 * lookup the statistics thread reads (an ArrayList of Integer at every index).
	 */
	private static HashMap connectorFolderIds() {
		System.out.println("\n");
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread stats  ]  ", "- preparation for defect's stats (XStudio.web)...");
		HashMap descendantFolderIdsHashmap = new HashMap();
		HashMap<Integer, ArrayList<Integer>> connectorFolderIdsHashmap = new HashMap<Integer, ArrayList<Integer>>();
		ArrayList<Integer> folderIds = new ArrayList<Integer>();

		for (int j = 0; j < AppSettings.bugTrackingConfigBackup.nbConnectors; j++) {
			// A fresh list per connector keeps entries apart. Connector types that match no case
			// still get an empty list at put.
			folderIds = new ArrayList<Integer>();
			System.out.println("- - - - - CONNECTOR: " + ReportFieldUtils.connectorTypeName(j));
			switch (AppSettings.bugTrackingDatabaseTypes[j]) {
			case 1:
				descendantFolderIdsHashmap = ServiceLocator.getEstimateCalculator().getDescendantFolderIdsByFolder();
				// If the map has no entry for key 7, the add below throws NullPointerException
				// outside any catch, and the whole method stops. The list read here is modified in
				// place.
				folderIds = (ArrayList<Integer>) descendantFolderIdsHashmap.get(7);
				folderIds.add(new Integer(7));
				break;
			case 10:
			case 13:
			case 11:
			case 6:
			case 3:
			case 4:
			case 5:
			case 7:
			case 9:
			case 8:
			case 16:
			case 15:
			case 12:
			// A missing id attribute or a non-numeric id is printed. The connector keeps the ids
			// parsed before the failure.
			try {
				Document xmlDoc = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getBugTrackingEngine(j).getTitle());
				NodeList foldersForTestsO = CXmlDocumentFactory.getNodeObjListFromXPath(xmlDoc.getFirstChild(), "//project");
				for (int i = 0; i < foldersForTestsO.getLength(); i++) {
					folderIds.add(Integer.parseInt(foldersForTestsO.item(i).getAttributes().getNamedItem("id").getNodeValue()));
				}
			} catch (Exception e) { e.printStackTrace(); }
			break;
			}
			// Every connector index gets an entry, keyed by its position in bugTrackingDatabaseTypes.
			connectorFolderIdsHashmap.put(j, folderIds);
		}
		
		// Only the map from the last type-1 connector remains here.
		System.out.println("**** descendantFolderIdsHashmap = " + descendantFolderIdsHashmap);
		return connectorFolderIdsHashmap;
	}

	/**
	 * Invokes undo command depending on where the focus is.
	 */
	public static void undo(Object ofTheEditorWhereToCallUndo) {
		// Arguments of any other type are ignored.
		if (ofTheEditorWhereToCallUndo instanceof PseudoHtmlEditor) {
			((PseudoHtmlEditor)ofTheEditorWhereToCallUndo).getUndoHandler().undo();
		} else if (ofTheEditorWhereToCallUndo instanceof StepEditorPanel) {
			StepEditorPanel theEApp = (StepEditorPanel)ofTheEditorWhereToCallUndo;
			AbstractDocument theDoc = (AbstractDocument)theEApp.getFocusedPane().getDocument();
			try {
				// Only the first undoable edit listener is used. No listener or one of another
				// class ends in the catch, and nothing is undone.
				UndoRedoListener theUEL = (UndoRedoListener)theDoc.getUndoableEditListeners()[0];
				theUEL.undo();
			} catch (Exception e) {
				System.err.println("no undoableEditListener detected!");
			}
		}
	}

	/**
	 * Invokes redo command depending on where the focus is.
	 */
	public static void redo(Object ofTheEditorWhereToCallUndo) {
		if (ofTheEditorWhereToCallUndo instanceof PseudoHtmlEditor) {
			((PseudoHtmlEditor)ofTheEditorWhereToCallUndo).getUndoHandler().redo();
		} else if (ofTheEditorWhereToCallUndo instanceof StepEditorPanel) {
			StepEditorPanel theEApp = (StepEditorPanel)ofTheEditorWhereToCallUndo;
			AbstractDocument theDoc = (AbstractDocument)theEApp.getFocusedPane().getDocument();
			try {
				// Same rule as undo: the first listener must be an UndoRedoListener, or the redo
				// is skipped with a message.
				UndoRedoListener theUEL = (UndoRedoListener)theDoc.getUndoableEditListeners()[0];
				theUEL.redo();
			} catch (Exception e) {
				System.err.println("no undoableEditListener detected!");
			}
		}
	}

	/**
	 * @return the cache
	 */
	public static Hashtable getCache() { return cacheFive; }

	/**
	 * Selects, in the given tree, the node of the object with the given id (the plain id, or the
	 * unique id of NodeInfo2.getUniqueId) and scrolls it into view. A selected node that already
	 * holds this id stays selected; else the tree is searched breadth-first, so of two objects
	 * sharing the id the one nearest the root (e.g. a category before a test) is taken.
	 *
	 * @param pTree JTree of the browser tree
	 * @param pId String id of the object to select
	 */
	public static void selectNode(JTree pTree, String pId) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "selecting node " + pId + " in tree...");

		TreePath lSelectedPath = pTree.getSelectionPath();
		if (lSelectedPath != null && holdsId(lSelectedPath.getLastPathComponent(), pId)) {
			pTree.scrollPathToVisible(lSelectedPath);
			return;
		}
		// A model whose root is not a DefaultMutableTreeNode cannot be walked here.
		if (!(pTree.getModel().getRoot() instanceof DefaultMutableTreeNode)) {
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[actions       ]  ", "cannot walk the tree to select node " + pId + " !!!");
			return;
		}
		Enumeration lNodes = ((DefaultMutableTreeNode) pTree.getModel().getRoot()).breadthFirstEnumeration();
		while (lNodes.hasMoreElements()) {
			DefaultMutableTreeNode lNode = (DefaultMutableTreeNode) lNodes.nextElement();
			if (holdsId(lNode, pId)) {
				TreePath lPath = new TreePath(lNode.getPath());
				pTree.setSelectionPath(lPath);
				pTree.scrollPathToVisible(lPath);
				return;
			}
		}
		CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[actions       ]  ", "no node " + pId + " found in the tree !!!");
	}

	/**
	 * @return true when the tree node holds the object with the given plain or unique id
	 */
	private static boolean holdsId(Object pNode, String pId) {
		if (!(pNode instanceof DefaultMutableTreeNode)) return false;
		Object lUserObject = ((DefaultMutableTreeNode) pNode).getUserObject();
		if (!(lUserObject instanceof NodeInfo2)) return false;
		NodeInfo2 lInfo = (NodeInfo2) lUserObject;
		return pId.equals(lInfo.getId() + "") || pId.equals(lInfo.getUniqueId());
	}

	/**
	 * Makes the given preferences the ones of the connected user and applies them over the
	 * settings in use (AppSettings.applicationConfigBackup), as the preferences screen does.
	 *
	 * @param pPreferences CUserPreferencesConfProperties the user's preferences
	 */
	public static void apply(CUserPreferencesConfProperties pPreferences) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "applying the preferences of the user...");
		AppSettings.userPreferences = pPreferences;
		DialogManager.applyPreferences();
	}

	/**
	 * expand the given node and select it
	 *
	 * @param theTree
	 * @param node
	 */
	public static void expandTreeNode(ObjectTreeManager theTree, FilterableTreeNode node) { expandTreeNode(theTree, node, true); }

	/**
	 * expand the given node and possibly permanent selecting it
	 *
	 * @param tree ObjectTreeManager
	 * @param node FilterableTreeNode
	 * @param select boolean
	 */
	public static void expandTreeNode(ObjectTreeManager tree, FilterableTreeNode node, boolean select) {
		TreePath path = new TreePath(node.getPath());
		boolean kbSelectHere = select;

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[tree fact     ]  ", "expanding tree node \""+path+"\"...");

		// Only the ancestors are expanded, so the node itself stays collapsed and is just made
		// visible.
		tree.expandPathWithParents(path.getParentPath());

		Rectangle nodeRect = tree.getTreeView().getTree().getPathBounds(path);
		// JTree.getPathBounds returns null when the path is not showing. In that case nothing is
		// selected or clicked and the failure is only traced.
		if (nodeRect != null) {
			// Queued on the event thread, so it runs after this method has selected the path and
			// sent the press.
			SwingUtilities.invokeLater(new NodeActionTask(node, tree, kbSelectHere));

			tree.getTreeView().getTree().setSelectionPath(path);

			int tweak = 0;
			// The press lands at the centre of the row. For example, bounds x=20, y=36, w=80, h=18
			// give (60, 45). tweak is 0, so no offset is added.
			int x = nodeRect.x + nodeRect.width / 2;
			int y = nodeRect.y + nodeRect.height / 2 + tweak;

			// The event's source is the tree view, but the coordinates come from the inner JTree's
			// bounds.
			MouseEvent me = new MouseEvent(tree.getTreeView(), MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), MouseEvent.BUTTON1_MASK, x, y, 1, false);

			MouseListener[] mla = tree.getTreeView().getMouseListeners();
			// The press is handed straight to each listener instead of being posted to the event
			// queue, so the listeners run synchronously here.
			for (int i = 0; i < mla.length; i++) mla[i].mousePressed(me);
		} else {
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[srch tree list]  ", "cannot find bounds of the node to select !!!");
		}
	}

	/**
	 * selects the object with the given unique id and traces the selection change
	 *
	 * @param theId needed to select the object
	 */
	public static void selectItem(String theId) { selectItem(theId, true); }

	/**
	 * selects the object
	 *
	 * @param theId needed to select the object
	 * @param traceSelectioChange boolean true if we want to trace the selection change
	 */
	public static void selectItem(String theId, boolean traceSelectioChange) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[toolbar       ]  ", "forced display of " + theId + " (traceChange="+traceSelectioChange+")");

		Object theObject = null;
		String theId_cropped = "";

		try{
			// Every prefix ends with "_", so no key matches two branches and the order of these
			// tests carries no meaning. For example, "SC_7" fails startsWith("S_") and "TC_7"
			// fails startsWith("T_").
			if (theId.startsWith("SU_")) {
				// "SU_42" crops to "42", so the node id is uniqueIdFor(11, 42). A non-numeric
				// remainder throws NumberFormatException, and the catch below reports it as an
				// invalid id.
				theId_cropped = theId.substring("SU_".length(), theId.length());
				String theUid = NodeInfo2.uniqueIdFor((short) 11, Integer.parseInt(theId_cropped));
				AppSettings.contentPanel.smartRefreshTrees((short) 2, false, theUid, traceSelectioChange);
			} else if (theId.startsWith("CM_")) {
				theId_cropped = theId.substring("CM_".length(), theId.length());
				String theUid = NodeInfo2.uniqueIdFor((short) 13, Integer.parseInt(theId_cropped));
				AppSettings.contentPanel.smartRefreshTrees((short) 2, false, theUid, traceSelectioChange);
			} else if (theId.startsWith("R_")) {
				theId_cropped = theId.substring("R_".length(), theId.length());
				String theUid = NodeInfo2.uniqueIdFor((short) 4, Integer.parseInt(theId_cropped));
				AppSettings.contentPanel.smartRefreshTrees((short) 4, false, theUid, traceSelectioChange);
			} else if (theId.startsWith("S_")) {
				theId_cropped = theId.substring("S_".length(), theId.length());
				String theUid = NodeInfo2.uniqueIdFor((short) 5, Integer.parseInt(theId_cropped));
				AppSettings.contentPanel.smartRefreshTrees((short) 5, false, theUid, traceSelectioChange);
			} else if (theId.startsWith("CT_")) {
				theId_cropped = theId.substring("CT_".length(), theId.length());
				String theUid = NodeInfo2.uniqueIdFor((short) 2, Integer.parseInt(theId_cropped));
				AppSettings.contentPanel.smartRefreshTrees((short) 7, false, theUid, traceSelectioChange);
			} else if (theId.startsWith("T_")) {
				theId_cropped = theId.substring("T_".length(), theId.length());
				String theUid = NodeInfo2.uniqueIdFor((short) 6, Integer.parseInt(theId_cropped));
				AppSettings.contentPanel.smartRefreshTrees((short) 7, false, theUid, traceSelectioChange);

				FilterableTreeNode theTN2Refresh = (FilterableTreeNode) AppSettings.contentPanel.getTestTree().getTreeFactory().getNodeIndex().get(theUid);
				if (theTN2Refresh != null) {
					AppSettings.contentPanel.getTestTree().getTreeFactory().onNodeChanged(theTN2Refresh);
				}
			} else if (theId.startsWith("TC_")) {
				// Here the cropped value is a test case id. The owning test's id is read from the
				// returned XML, so two unique ids are built: the test in the main tree and the
				// test case in the detail tree.
				theId_cropped = theId.substring("TC_".length(), theId.length());
				String theXMLToRead = ServiceLocator.getReader().getTestcaseXml(theId_cropped);
				Document xmlDoc = CXmlDocumentFactory.createXMLDoc(theXMLToRead);
				int theTestId = CXmlDocumentFactory.getNodeIntegerValueFromXPath(xmlDoc.getFirstChild(), "object/@id");

				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[toolbar       ]  ", "forced display of test " + theTestId);

				String theXTUID = NodeInfo2.uniqueIdFor((short) 6, theTestId);
				String theXRTRUID = NodeInfo2.uniqueIdFor((short) 7, Integer.parseInt(theId_cropped));
				AppSettings.contentPanel.smartRefreshTrees((short) 7, false, theXTUID, traceSelectioChange);

				FilterableTreeNode theTN2Refresh = (FilterableTreeNode) AppSettings.contentPanel.getTestTree().getTreeFactory().getNodeIndex().get(theXTUID);
				if (theTN2Refresh != null) {
					AppSettings.contentPanel.getTestTree().getTreeFactory().onNodeChanged(theTN2Refresh);

					// select the matching entry in the detail panel
					TreeFactoryImpl2 theFact = (TreeFactoryImpl2) AppSettings.contentPanel.getTestTree().getTreeFactory();
					// The detail entry is selected only when both the test node and the detail
					// node are indexed. Otherwise only the test is shown.
					theTN2Refresh = (FilterableTreeNode) theFact.getSubNodeIndex().get(theXRTRUID);
					if (theTN2Refresh != null) {
						ThreadSafeTreeUtils.selectTreeNodeOnThread(theFact.getDetailPanel().getTreeFactory(), theXRTRUID, false, traceSelectioChange);
					}
				}
			} else if (theId.startsWith("C_")) {
				theId_cropped = theId.substring("C_".length(), theId.length());
				String theUid = NodeInfo2.uniqueIdFor((short) 8, Integer.parseInt(theId_cropped));
				AppSettings.contentPanel.smartRefreshTrees((short) 8, false, theUid, traceSelectioChange);
			} else if (theId.startsWith("SC_")) {
				theId_cropped = theId.substring("SC_".length(), theId.length());
				String theUid = NodeInfo2.uniqueIdFor((short) 25, Integer.parseInt(theId_cropped));
				AppSettings.contentPanel.smartRefreshTrees((short) 8, false, theUid, traceSelectioChange);
			} else if (theId.startsWith("US_")) {
				theId_cropped = theId.substring("US_".length(), theId.length());
				String theUid = NodeInfo2.uniqueIdFor((short) 12, Integer.parseInt(theId_cropped));
				AppSettings.contentPanel.smartRefreshTrees((short) 1, false, theUid, traceSelectioChange);
			} else if (theId.startsWith("UG_")) {
				theId_cropped = theId.substring("UG_".length(), theId.length());
				String theUid = NodeInfo2.uniqueIdFor((short) 33, Integer.parseInt(theId_cropped));
				AppSettings.contentPanel.smartRefreshTrees((short) 1, false, theUid, traceSelectioChange);
			} else if (theId.startsWith("DO_")) {
				theId_cropped = theId.substring("DO_".length(), theId.length());
				String theUid = NodeInfo2.uniqueIdFor((short) 30, Integer.parseInt(theId_cropped));
				AppSettings.contentPanel.smartRefreshTrees((short) 10, false, theUid, traceSelectioChange);
			} else if (theId.startsWith("AG_")) {
				theId_cropped = theId.substring("AG_".length(), theId.length());
				String theUid = NodeInfo2.uniqueIdFor((short) 24, Integer.parseInt(theId_cropped));
				AppSettings.contentPanel.smartRefreshTrees((short) 3, false, theUid, traceSelectioChange);
			} else if (theId.startsWith("ES_")) {
				theId_cropped = theId.substring("ES_".length(), theId.length());
				String theUid = NodeInfo2.uniqueIdFor((short) 35, Integer.parseInt(theId_cropped));
				AppSettings.contentPanel.smartRefreshTrees((short) 8, false, theUid, traceSelectioChange);
			} else if (theId.startsWith("CS_")) {
				theId_cropped = theId.substring("CS_".length(), theId.length());
				String theUid = NodeInfo2.uniqueIdFor((short) 9, Integer.parseInt(theId_cropped));
				AppSettings.contentPanel.smartRefreshTrees((short) 8, false, theUid, traceSelectioChange);
			} else if (theId.startsWith("D_")) {
				theId_cropped = theId.substring("D_".length(), theId.length());
				String theUid = NodeInfo2.uniqueIdFor((short) 10, Integer.parseInt(theId_cropped));
				AppSettings.contentPanel.smartRefreshTrees((short) 9, false, theUid, traceSelectioChange);
			} else if (theId.startsWith("PR_")) {
				theId_cropped = theId.substring("PR_".length(), theId.length());
				String theUid = NodeInfo2.uniqueIdFor((short) 26, Integer.parseInt(theId_cropped));
				AppSettings.contentPanel.smartRefreshTrees((short) 6, false, theUid, traceSelectioChange);
			} else if (theId.startsWith("SP_")) {
				theId_cropped = theId.substring("SP_".length(), theId.length());
				String theUid = NodeInfo2.uniqueIdFor((short) 28, Integer.parseInt(theId_cropped));
				AppSettings.contentPanel.smartRefreshTrees((short) 6, false, theUid, traceSelectioChange);
			} else if (theId.startsWith("TA_")) {
				theId_cropped = theId.substring("TA_".length(), theId.length());
				String theUid = NodeInfo2.uniqueIdFor((short) 27, Integer.parseInt(theId_cropped));
				AppSettings.contentPanel.smartRefreshTrees((short) 6, false, theUid, traceSelectioChange);
			} else if (theId.startsWith("SR_")) {
				theId_cropped = theId.substring("SR_".length(), theId.length());
				String theUid = NodeInfo2.uniqueIdFor((short) 34, Integer.parseInt(theId_cropped));
				AppSettings.contentPanel.smartRefreshTrees((short) 11, false, theUid, traceSelectioChange);
			} else if (theId.startsWith("A_")) {
				theId_cropped = theId.substring("A_".length(), theId.length());
				String theUid = NodeInfo2.uniqueIdFor((short) 37, Integer.parseInt(theId_cropped));
				AppSettings.contentPanel.smartRefreshTrees((short) 12, false, theUid, traceSelectioChange);
			} else if (theId.startsWith("RT_")) {
				theId_cropped = theId.substring("RT_".length(), theId.length());
				String theUid = NodeInfo2.uniqueIdFor((short) 38, Integer.parseInt(theId_cropped));
				AppSettings.contentPanel.smartRefreshTrees((short) 12, false, theUid, traceSelectioChange);
			} else if (theId.startsWith("RS_")) {
				theId_cropped = theId.substring("RS_".length(), theId.length());
				String theUid = NodeInfo2.uniqueIdFor((short) 39, Integer.parseInt(theId_cropped));
				AppSettings.contentPanel.smartRefreshTrees((short) 12, false, theUid, traceSelectioChange);
			} else if (theId.startsWith("RC_")) {
				theId_cropped = theId.substring("RC_".length(), theId.length());
				String theUid = NodeInfo2.uniqueIdFor((short) 40, Integer.parseInt(theId_cropped));
				AppSettings.contentPanel.smartRefreshTrees((short) 12, false, theUid, traceSelectioChange);
			} else if (theId.startsWith("FL_")) { // folder
				theId_cropped = theId.substring("FL_".length(), theId.length());
				String theUid = NodeInfo2.uniqueIdFor((short) 3, Integer.parseInt(theId_cropped));
				// The tree to display is looked up per folder instead of being fixed by the
				// prefix.
				short theFactoryTypeId = ServiceLocator.getTreeManager().getItemType(theId_cropped);
				AppSettings.contentPanel.smartRefreshTrees(theFactoryTypeId, false, theUid, traceSelectioChange);
			} else if (theId.startsWith("Z_")) {
				theId_cropped = theId.substring("Z_".length(), theId.length());
				// "Z_4" selects the root of tree type 4, whose unique id is rootIdPrefix(1)
				// followed by 4. Values outside 1..12 match no case and do nothing, without an
				// error. A non-numeric suffix goes to the catch below.
				short theTreeType = Short.parseShort(theId_cropped);

				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[toolbar       ]  ", "forced display of root - tree type " + ErrorHandler2.getObjectTypeName(theTreeType));
				// the root node's unique id is the root prefix followed by the tree type
				switch(theTreeType) {
				case 1:
					AppSettings.contentPanel.smartRefreshTrees(theTreeType, false, NodeInfo2.typeName((short) 1)+1, traceSelectioChange);
					break;
				case 2:
					AppSettings.contentPanel.smartRefreshTrees(theTreeType, false, NodeInfo2.typeName((short) 1)+2, traceSelectioChange);
					break;
				case 3:
					AppSettings.contentPanel.smartRefreshTrees(theTreeType, false, NodeInfo2.typeName((short) 1)+3, traceSelectioChange);
					break;
				case 4:
					AppSettings.contentPanel.smartRefreshTrees(theTreeType, false, NodeInfo2.typeName((short) 1)+4, traceSelectioChange);
					break;
				case 5:
					AppSettings.contentPanel.smartRefreshTrees(theTreeType, false, NodeInfo2.typeName((short) 1)+5, traceSelectioChange);
					break;
				case 6:
					AppSettings.contentPanel.smartRefreshTrees(theTreeType, false, NodeInfo2.typeName((short) 1)+6, traceSelectioChange);
					break;
				case 7:
					AppSettings.contentPanel.smartRefreshTrees(theTreeType, false, NodeInfo2.typeName((short) 1)+7, traceSelectioChange);
					break;
				case 8:
					AppSettings.contentPanel.smartRefreshTrees(theTreeType, false, NodeInfo2.typeName((short) 1)+8, traceSelectioChange);
					break;
				case 9:
					AppSettings.contentPanel.smartRefreshTrees(theTreeType, false, NodeInfo2.typeName((short) 1)+9, traceSelectioChange);
					break;
				case 10:
					AppSettings.contentPanel.smartRefreshTrees(theTreeType, false, NodeInfo2.typeName((short) 1)+10, traceSelectioChange);
					break;
				case 11:
					AppSettings.contentPanel.smartRefreshTrees(theTreeType, false, NodeInfo2.typeName((short) 1)+11, traceSelectioChange);
					break;
				case 12:
					AppSettings.contentPanel.smartRefreshTrees(theTreeType, false, NodeInfo2.typeName((short) 1)+12, traceSelectioChange);
					break;
				}
			} else {
				FilterableTreeNode requiredNode;
				Enumeration enumBug;
				
				// The defect search runs only when the first selected column is 10 or 6. The
				// requirement search below tests requirementDatabaseTypes instead. Keys are compared
				// case-insensitively against getExternalKey, the first match wins, and the tab is
				// switched before its node is selected.
				if (AppSettings.bugTrackingDatabaseTypes[0] == 10 || AppSettings.bugTrackingDatabaseTypes[0] == 6) {
					// unknown prefix: look for the id in the bug collection
					CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[actions       ]  ", "unrecognized prefix! searching for a JIRA bug...");
					requiredNode = null;
					enumBug = AppSettings.getDefectNodeIndex().elements();
					while (enumBug.hasMoreElements()) {
						requiredNode = (FilterableTreeNode) enumBug.nextElement();
						DefectTreeNode isNode = (DefectTreeNode) requiredNode.getUserObject();
						if (theId.equalsIgnoreCase(isNode.getExternalId())) {
							CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[actions       ]  ", "found a JIRA bug...");
							AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.defectTreeTabIndex);
							ThreadSafeTreeUtils.selectTreeNodeOnThread(AppSettings.contentPanel.getDefectTree().getTreeFactory(), isNode.getUniqueId(), false, traceSelectioChange);
							return;
						}
					}
				}

				if (AppSettings.requirementDatabaseTypes[0] == 10 || AppSettings.requirementDatabaseTypes[0] == 6) {
					// unknown prefix: look for the id in the requirement collection
					CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[actions       ]  ", "unrecognized prefix! searching for a JIRA requirement...");
					requiredNode = null;
					Enumeration enumReq = AppSettings.getDashboardSearchIndex().elements();
					while (enumReq.hasMoreElements()) {
						requiredNode = (FilterableTreeNode) enumReq.nextElement();
						RequirementNode isNode = (RequirementNode) requiredNode.getUserObject();
						if (theId.equalsIgnoreCase(isNode.getExternalId())) {
							CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[actions       ]  ", "found a JIRA requirement...");
							AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.requirementTreeTabIndex);
							ThreadSafeTreeUtils.selectTreeNodeOnThread(AppSettings.contentPanel.getRequirementTree().getTreeFactory(), isNode.getUniqueId(), false, traceSelectioChange);
							return;
						}
					}
				}

				// Reached only when no prefix matched and neither search returned.
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[toolbar       ]  ", "Invalid prefix!");
				CUtils.showErrorMessage(AppSettings.contentPanel.getContainer(), AppSettings.localization.getTerm("error.title.Invalid_id"), AppSettings.localization.getTerm("error.content.Incorrect_id", theId), JOptionPane.ERROR_MESSAGE);
			}
		} catch (Exception e) {
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[toolbar       ]  ", "Exception while trying to select the item!");
			CUtils.showErrorMessage(AppSettings.contentPanel.getContainer(), AppSettings.localization.getTerm("error.title.Invalid_id"), AppSettings.localization.getTerm("error.content.Incorrect_id", theId), JOptionPane.ERROR_MESSAGE);
			return;
		}
	}
}
