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

// Static application actions: exit and log-off, saving of the window layout preferences,
// usage rate checks and the dialog windows of the application.
public class PanelNavigator implements ImportTask, IConstants, IConstantsThread
{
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
  protected static FilterTask filterTask;
  protected static FilterThread filterThread;
  protected static CThreadState filterThreadState = new CThreadState("filter", (short) 1);
  protected static Timer filterTimer;
  protected static ProgressMonitor importProgressMonitor;
  protected static CThread importThread;
  protected static CThreadState importThreadState = new CThreadState("import", (short) 1);
  protected static Timer importTimer;
  protected static ProgressMonitor updateProgressMonitor;
  protected static UpdateTask updateTask;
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
    if (!AppContext.isTrialMode)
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
        String preferences = ServiceRegistry.getConfigService().getPreferences(AppContext.currentVersionNumber);

        // A null preferences string means nothing is saved at all. Otherwise the trimmed text and
        // version number build the properties that saveUserPreferences overwrites with the current
        // layout.
        if (preferences != null)
        {
          String trimmedPreferences = preferences.trim();
          saveUserPreferences(new CUserPreferencesConfProperties(
            AppContext.currentVersionNumber,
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
      if ((AppContext.currentVersionNumber != null) && (AppContext.currentVersionNumber.trim().length() > 0))
      {
        Calendar calendar = CCalendarUtils.getTimezonedInstance();
        ServiceRegistry.getAuditService().logEvent("12",
          AppContext.currentVersionNumber, CCalendarUtils.calendarToString(calendar),
          "" + AppContext.currentVersionNumber, "126", "");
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
      int sutDividerLocation = AppContext.toolbarPanel.getSutPane()
                                     .getDividerLocation();
      int requirementDividerLocation = AppContext.toolbarPanel.getRequirementPane()
                                     .getDividerLocation();
      int specificationDividerLocation = AppContext.toolbarPanel.getSpecificationPane()
                                     .getDividerLocation();
      int testDividerLocation = AppContext.toolbarPanel.getTestPane()
                                     .getDividerLocation();
      int campaignDividerLocation = AppContext.toolbarPanel.getCampaignPane()
                                      .getDividerLocation();
      int defectDividerLocation = AppContext.toolbarPanel.getDefectPane()
                                      .getDividerLocation();
      int projectDividerLocation = AppContext.toolbarPanel.getProjectPane()
                                      .getDividerLocation();
      int userDividerLocation = AppContext.toolbarPanel.getUserPane()
                                      .getDividerLocation();
      int agentDividerLocation = AppContext.toolbarPanel.getAgentPane()
                                      .getDividerLocation();
      int documentDividerLocation = AppContext.toolbarPanel.getDocumentPane()
                                      .getDividerLocation();
      int sqlReportDividerLocation = AppContext.toolbarPanel.getSqlReportPane()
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
             .removeAWTEventListener(AppContext.mainWindow);

      // dispose the main frame:
      CStudioMain.getMainFrame()
                 .dispose();
      Calendar calendar = CCalendarUtils.getTimezonedInstance();
      // Unlike in exitApplication, this audit call has no try block. An exception here propagates,
      // and the login screen below is not built.
      ServiceRegistry.getAuditService().logEvent("12",
        AppContext.currentVersionNumber, CCalendarUtils.calendarToString(calendar),
        "" + AppContext.currentVersionNumber, "126", "");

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

      long usageRate = ServiceRegistry.getConfigService().getUsageRate();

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

  public static void showRiskAnalysis(RiskItemCore riskItemCore, short riskValue1, short riskValue2, short riskValue3, short riskValue4)
  {
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "performing risk analysis...");

    RiskPanel riskPanel = new RiskPanel(riskItemCore.getItem(), riskValue1, riskValue2, riskValue3, riskValue4);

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

  public static void showManualRiskSetting(RiskItemCore riskItemCore, int risk)
  {
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "setting manually the risk...");

    RiskLimitPanel riskLimitPanel = new RiskLimitPanel(riskItemCore.getItem(),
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

}
