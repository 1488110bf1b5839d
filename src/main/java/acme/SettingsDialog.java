package acme;

import com.zenrano.xcommon.CMailFactory;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.conf_properties.CApplicationConfProperties;
import com.zenrano.xcommon.conf_properties.CBugTrackingConfProperties;
import com.zenrano.xcommon.conf_properties.CRequirementConfProperties;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.CStudioMain;
import com.zenrano.xstudio.gui.IconDialog;
import com.zenrano.xstudio.patch.CPatch_DeleteDefectLinks;
import com.zenrano.xstudio.patch.CPatch_DeleteRequirementLinks;
import com.zenrano.xstudio.patch.CPatch_DisableSpecificationTree;
import com.zenrano.xstudio.patch.CPatch_EnableSpecificationTree;

import java.awt.BorderLayout;
import java.io.File;
import java.net.URL;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.w3c.dom.Node;

/**
 *
 * The class is the dialog containing all the administration Settings.
 *
 */
public class SettingsDialog implements ImportTask
{
//** Variables
   private final Class       appClass;                    // class for main application
   private final JDialog     dialog;                      // resulting dialog
   private FormPanel      databaseTab;                 // Database Form
   private FormPanel      notificationsTab;            // SMTP Form
   private FormPanel      ldapTab;                     // LDAP Form
   private FormPanel      snmpTab;                     // SNMP Form
   private FormPanel      riskTab;                     // Risk Weight Form
   private FormPanel      visualsTab;                  // Company Branding Form
   private FormPanel      terminologyTab;              // Terminology Form
   private FormPanel      advancedTab;                 // advanced Admin Form
   private FormPanel      miscTab;                     // general Admin Form
   private FormPanel      attachmentsTab;              // Attachments Form
   private FormPanel      requirementsTab;             // Requirements Form
   private FormPanel      bugTrackingTab;              // Bug Tracking Form
   private FormPanel      kalistickCoverityTab;        // Kalistick/Coverity Form
   private FormPanel      cometTab;                    // Comet Form
   private FormPanel      guiTab;                      // interface Admin Form
   private FormPanel      treeColumnsTab;              // Tree Columns Form
   private FormPanel      metricsTab;                  // Metrics Form
   private final SettingsForm formTexts;                    // texts of forms

//**********************************************************************************************************************
//** Constructor

   /**
   *
   * Constructs a new <code>SettingsDialog</code>.
   *
   * @param appClass          the class for the main application
   *
   */
   public SettingsDialog(Class appClass)
   {
      this.appClass = appClass;

   //** Create base Dialog
      dialog = new IconDialog(false);
      dialog.setTitle("Application Settings");

      formTexts = new SettingsForm();

   }


//**********************************************************************************************************************
//** Dialog Components

   /**
   *
   * Builds the dialog's GUI to display all the settings.
   *
   */
   public void buildDialog()
   {
   //** Initialize parent dialog
      dialog.getContentPane().setLayout(new BorderLayout());
      dialog.addWindowListener(new FrameCloseListener(this));

   //** General Toolbar
      ControlBar controlBar = new ControlBar(0L + 1L + 2L, this);

   //** Build Panels
   //* Database Panel
      Node databaseForm = CXmlDocumentFactory.createXMLDoc("<form>" + formTexts.databaseConfigForm + "</form>").getFirstChild();
      String databaseDescription = "<html>The following settings are used by the system to internally communicate with" +
                                   " the database server.<br/>You can click on the individual help buttons to" +
                                   " get more details on each parameter.<br/><br/></html>";

      databaseTab = new FormPanel(null, databaseDescription, databaseForm, "Database");

   //* Notifications Panel
      Node notificationsForm = CXmlDocumentFactory.createXMLDoc("<form>" + formTexts.smtpForm + "</form>").getFirstChild();
      String notificationsDescription = "<html>The following settings are used by the system to send all the" +
                                        " <b>email notifications</b>.<br/>Check your company email settings (in your mailer options" +
                                        " - Outlook, Notes, Thunderbird, etc.) and provide the same.<br/><br/></html>";

      notificationsTab = new FormPanel(null, notificationsDescription, notificationsForm, "Notifications");

   //* LDAP Panel
      Node ldapForm = CXmlDocumentFactory.createXMLDoc("<form>" + formTexts.ldapForm + "</form>").getFirstChild();
      String ldapDescription = "<html>The following settings are used by the system to connect to your <b>LDAP/Active Directory</b> service.<br/>" +
                               "This allows the users to login with their centralized login/password (rather than using the integrated" +
                               " authentication mechanism).<br/><br/></html>";

       ldapTab = new FormPanel(null, ldapDescription, ldapForm, "LDAP/Active Directory");

   //* SNMP Panel
      Node snmpForm = CXmlDocumentFactory.createXMLDoc("<form>" + formTexts.snmpForm + "</form>").getFirstChild();
      String snmpDescription = "<html>The following settings are used by the system to retrieve real-time information (CPU consumption," +
                               " RAM usage etc.) about some<br/>specific resources (servers, hardware devices etc.)" +
                               " on the network while tests are being executed.<br/><br/></html>";

       snmpTab = new FormPanel(null, snmpDescription, snmpForm, "SNMP");

   //* Risk Weight Panel
      String riskWeightForm = "<form>" + formTexts.riskWeightForm + "</form>";
      URL prob = ImportTask.class.getClassLoader().getResource("resources/icons/RiskAnalysisFormula.png");
      Node riskForm = CXmlDocumentFactory.createXMLDoc(riskWeightForm).getFirstChild();
      String riskDescription = "<html>The following settings are used by the system to calculate the probability (P) of the risk when performing a risk analysis.<br/><br/>" +
                               "<img src=\"" + prob + "\"/><br/><br/></html>";

       riskTab = new FormPanel(null, riskDescription, riskForm, "Risk Analysis");

   //* Company Branding Panel
      Node companyBrandingForm = CXmlDocumentFactory.createXMLDoc("<form>" + formTexts.companyBrandingForm + "</form>").getFirstChild();
      String companyBrandingDescription = "<html>The following settings are used to customize the visuals in "
                                          + "XStudio.<br/><br/></html>";
      visualsTab = new FormPanel(null, companyBrandingDescription, companyBrandingForm, "Visuals");

   //* Terminology Panel
      Node terminologyForm = CXmlDocumentFactory.createXMLDoc("<form>" + formTexts.terminologyForm + "</form>").getFirstChild();
      String terminologyDescription = "<html>The following settings are used to customize the terminology used in "
                                          + "XStudio.<br/><br/></html>";
      terminologyTab = new FormPanel(null, terminologyDescription, terminologyForm, "Terminology");

   //* Attachments Panel
      Node attachmentsForm = CXmlDocumentFactory.createXMLDoc("<form>" + formTexts.attachmentsForm + "</form>").getFirstChild();
      String attachmentsDescription = "<html>The following settings are used by the system to know where to store all the attachments.<br/>" +
                                  "If you do not expect to store a large number of attachments just keep the default <code>Database</code> option.<br/>" +
                                  "If you expect a lot of files to be stored (or very big files), then you should opt for one of the available " +
                                  "File System-oriented storage.<br/><br/></html>";
      attachmentsTab = new FormPanel(null, attachmentsDescription, attachmentsForm, "Attachments");
      ((ComboBoxFormItem)attachmentsTab.getItem(70).getCore()).updateDependentFields();

   //* General Panel
      Node generalForm = CXmlDocumentFactory.createXMLDoc("<form>" + formTexts.generalForm + "</form>").getFirstChild();
      String generalDescription = "<html></html>";

      miscTab = new FormPanel(null, generalDescription, generalForm, "Miscellaneous");

   //* Advanced Panel
      Node proForm = CXmlDocumentFactory.createXMLDoc("<form>" + formTexts.behaviourForm + "</form>").getFirstChild();
      String proDescription = "<html>The following settings are used to tune the system. Only for experts!<br/><br/></html>";

      advancedTab = new FormPanel(null, proDescription, proForm, "Advanced");

   //* Requirements Panel
      Node requirementsForm = CXmlDocumentFactory.createXMLDoc("<form>" + formTexts.requirementConnectorForms[0] + "</form>").getFirstChild();
      String requirementsDescription = "<html>If you are not using the <code>Integrated</code> Requirement Management module," +
                                       " the following settings will define how to connect to the third-party system.<br/>" +
                                       "You can click on the individual help buttons to" +
                                       " get more details on each parameter.<br/><br/></html>";

      requirementsTab = new FormPanel(null, requirementsDescription, requirementsForm, "Connectors/Requirements");
      ((ComboBoxFormItem)requirementsTab.getItem(1).getCore()).updateDependentFields();


      if(((ComboBoxFormItem)requirementsTab.getItem(137).getCore()).isEnabled())
      {
         ((ComboBoxFormItem)requirementsTab.getItem(137).getCore()).updateDependentFields();
      }


   //* Bug-Tracking Panel
      Node bugTrackingForm = CXmlDocumentFactory.createXMLDoc("<form>" + formTexts.bugTrackingConnectorForms[0] + "</form>").getFirstChild();
      String bugTrackingDescription = "<html>If you are not using the integrated Bug-Tracking Management module," +
                                      " the following settings will define how to connect to the third-party system.<br/>" +
                                      "You can click on the individual help buttons to" +
                                      " get more details on each parameter.<br/><br/></html>";
      bugTrackingTab = new FormPanel(null, bugTrackingDescription, bugTrackingForm, "Connectors/Bug-Tracking");
      ((ComboBoxFormItem)bugTrackingTab.getItem(1).getCore()).updateDependentFields();


      if(((ComboBoxFormItem)bugTrackingTab.getItem(138).getCore()).isEnabled())
      {
         ((ComboBoxFormItem)bugTrackingTab.getItem(138).getCore()).updateDependentFields();
      }


   //* Kalistick/Coverity Panel
      Node kalistickForm = CXmlDocumentFactory.createXMLDoc("<form>" + formTexts.kalistickForm + "</form>").getFirstChild();
      String kalistickDescription = "<html>The following settings will define how to interface with Kalistick/Coverity Test Advisor (if relevant).<br/><br/></html>";
      kalistickCoverityTab = new FormPanel(null, kalistickDescription, kalistickForm, "Connectors/Kalistick/Coverity Test Advisor");

   //* Comet Panel
      Node cometForm = CXmlDocumentFactory.createXMLDoc("<form>" + formTexts.cometForm + "</form>").getFirstChild();
      String cometDescription = "<html>The following settings will define how to interface with Comet AI Prioritization (if relevant).<br/><br/></html>";
      cometTab = new FormPanel(null, cometDescription, cometForm, "Connectors/Comet AI Prioritization");

      JTabbedPane connectorTab = new JTabbedPane();
      connectorTab.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
      connectorTab.add("Requirements", requirementsTab.getRootPanel());
      connectorTab.add("Bug-Tracking", bugTrackingTab.getRootPanel());
      connectorTab.add("Kalistick/Coverity Test Advisor", kalistickCoverityTab.getRootPanel());
      connectorTab.add("Comet AI Prioritization", cometTab.getRootPanel());

   //* Interface Panel
      Node interfaceForm = CXmlDocumentFactory.createXMLDoc("<form>" + formTexts.displayForm + "</form>").getFirstChild();
      String interfaceDescription = "<html>The following settings are used to customize the GUI of "
                                          + "XStudio.<br/><br/></html>";

      guiTab = new FormPanel(null, interfaceDescription, interfaceForm, "Server Preferences/GUI");

   //* Tree Columns Panel
      Node treeColumnsForm = CXmlDocumentFactory.createXMLDoc("<form>" + formTexts.treeDisplayForm + "</form>").getFirstChild();
      String treeColumnsDescription = "<html>The following settings are used to show or hide specific columns" +
                                    " in the trees of "
                                          + "XStudio.<br/><br/></html>";

      treeColumnsTab = new FormPanel(null, treeColumnsDescription, treeColumnsForm, "Server Preferences/Tree Columns");

   //* Metrics Panel
      Node metricsForm = CXmlDocumentFactory.createXMLDoc("<form>" + formTexts.coverageForm + "</form>").getFirstChild();
      String metricsDescription = "<html>The following settings are used to activate or not certain metrics (that may be impacting the global performance) on the GUI of "
                                  + "XStudio.<br/><br/></html>";

      metricsTab = new FormPanel(null, metricsDescription, metricsForm, "Server Preferences/Optional Metrics");

      JTabbedPane tab = new JTabbedPane();
      tab.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
      tab.add("GUI", guiTab.getRootPanel());
      tab.add("Tree Columns", treeColumnsTab.getRootPanel());
      tab.add("Optional Metrics", metricsTab.getRootPanel());

      JLabel serverPrefsDescriptionLabel = new JLabel("<html><b>WARNING</b>: <u>if you're running the fat client</u> do NOT edit this section. Your changes in this section will be ignored.<br/>"
                                                      + "Instead, modify your <b>User Preferences</b>.<br/></html>");
      serverPrefsDescriptionLabel.setBorder(BorderFactory.createEmptyBorder(6, 5, 6, 5));

      JPanel serverPrefs = new JPanel(new BorderLayout());
      serverPrefs.add(serverPrefsDescriptionLabel, BorderLayout.NORTH);
      serverPrefs.add(tab, BorderLayout.CENTER);

 //* Global SettingsPanel
      HeaderBar header = new HeaderBar("Server Settings");
      JTabbedPane settingsTab = new JTabbedPane();
      settingsTab.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
      settingsTab.add("Database", databaseTab.getRootPanel());
      settingsTab.add("Notifications", notificationsTab.getRootPanel());
      settingsTab.add("LDAP/Active Directory", ldapTab.getRootPanel());
      settingsTab.add("SNMP", snmpTab.getRootPanel());
      settingsTab.add("Risk Analysis", riskTab.getRootPanel());
      settingsTab.add("Visuals", visualsTab.getRootPanel());
      settingsTab.add("Terminology", terminologyTab.getRootPanel());
      settingsTab.add("Attachments", attachmentsTab.getRootPanel());
      settingsTab.add("Miscellaneous", miscTab.getRootPanel());
      settingsTab.add("Advanced", advancedTab.getRootPanel());
      settingsTab.add("Connectors", connectorTab);
      settingsTab.add("Server Preferences", serverPrefs);

      JPanel centerPanel = new JPanel(new BorderLayout());
      centerPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
      centerPanel.add(settingsTab, BorderLayout.CENTER);

   //* Build Settings Panel
      JPanel settingsPanel = new JPanel(new BorderLayout());
      settingsPanel.add(header.getLabel(), BorderLayout.NORTH);
      settingsPanel.add(centerPanel, BorderLayout.CENTER);
      settingsPanel.add(controlBar.getButtonPanel(), BorderLayout.SOUTH);
      settingsPanel.setPreferredSize(new CDimension(1.0F, 1200, 930));
      settingsPanel.setMaximumSize(new CDimension(1.0F, 1200, 930));

   //* Add panel and paint properly
      dialog.getContentPane().add(settingsPanel, BorderLayout.CENTER);

   //** Show
      dialog.pack();
      dialog.setLocationRelativeTo(null);
      dialog.toFront();
      dialog.setVisible(true);
      dialog.repaint();
      dialog.validate();

   }


   /**
   *
   * Returns the updated dialog's GUI to display all the settings.
   *
   */
   public JDialog getDialog()
   {
      return dialog;

   } //** End of getDialog(void) method


//**********************************************************************************************************************
//** Behaviours

   /**
   *
   * Saves all the settings to the local configuration files, or exports them
   * to a chosen folder when running in configuration export mode.
   *
   */
   public void saveSettings()
   {
   //* DATABASE
   // SERVER SETTINGS
      String databaseType = databaseTab.getItemValue(33);
      String jarPath = databaseTab.getItemValue(1);
      String classPath = databaseTab.getItemValue(2);
      String server = databaseTab.getItemValue(3);
      String databaseName = databaseTab.getItemValue(4);
      String template = databaseTab.getItemValue(5);
      String username = databaseTab.getItemValue(6);
      String password = databaseTab.getItemValue(7);
      String acceptAnyCertificate = databaseTab.getItemValue(262);
      String certificate = databaseTab.getItemValue(263);
      String maxNumberConnections = databaseTab.getItemValue(49);
      String mysqlSortCollation = databaseTab.getItemValue(269);

   // SSH TUNNELING
      String sshTunnelingEnabled = databaseTab.getItemValue(210);
      String sshTunnelingServer = databaseTab.getItemValue(211);
      String sshTunnelingUseLoginCredentials = databaseTab.getItemValue(239);
      String sshTunnelingUsername = databaseTab.getItemValue(212);
      String sshTunnelingPassword = databaseTab.getItemValue(213);
      String sshTunnelingPort = databaseTab.getItemValue(243);
      String sshTunnelingSourcePort = databaseTab.getItemValue(214);
      String sshTunnelingDestinationPort = databaseTab.getItemValue(215);

   // REST API
      String restApiBaseUrl = databaseTab.getItemValue(301);
      String restApiDefaultUsername = databaseTab.getItemValue(302);
      String restApiDefaultPassword = databaseTab.getItemValue(303);

   //* SMTP SERVER SETTINGS
      String smtpHost = notificationsTab.getItemValue(8);
      String smtpPort = notificationsTab.getItemValue(9);
      String smtpUsername = notificationsTab.getItemValue(10);
      String smtpPassword = notificationsTab.getItemValue(11);
      String smtpFrom = notificationsTab.getItemValue(12);
      String smtpSecureConnection = notificationsTab.getItemValue(17);
      String smtpCertificate = notificationsTab.getItemValue(148);
      String notifyPerFailedTestcase = notificationsTab.getItemValue(21);
      String notifyOnlyOnStatusChange = notificationsTab.getItemValue(23);

   //* LDAP/ACTIVE DIRECTORY SETTINGS
      String ldapEnabled = ldapTab.getItemValue(1);
      String ldapConnectionUrl = ldapTab.getItemValue(2);
      String ldapRoot = ldapTab.getItemValue(3);
      String ldapUserFilter = ldapTab.getItemValue(4);
      String ldapNameAttribute = ldapTab.getItemValue(39);
      String ldapEmailAttribute = ldapTab.getItemValue(5);
      String ldapConnectionUsername = ldapTab.getItemValue(6);
      String ldapConnectionPassword = ldapTab.getItemValue(7);
      String ldapFollowReferral = ldapTab.getItemValue(68);
      String ldapCertificate = ldapTab.getItemValue(129);

   //* SNMP SETTINGS
      String snmpCommunityName = snmpTab.getItemValue(60);
      String snmpVersion = snmpTab.getItemValue(61);

   //* RISK WEIGHTS SETTINGS
      String riskUsageWeight = riskTab.getItemValue(77);
      String riskComplexityWeight = riskTab.getItemValue(78);
      String riskMaturityWeight = riskTab.getItemValue(79);
      String riskLimitMaximum = riskTab.getItemValue(80);
      String riskLimitHigh = riskTab.getItemValue(81);
      String riskLimitModerate = riskTab.getItemValue(82);

   //* VISUALS SETTINGS
      String companySplashscreen = visualsTab.getItemValue(42);
      String companyLogo = visualsTab.getItemValue(14);
      String companyIcon = visualsTab.getItemValue(40);
      String companyIntroPage = visualsTab.getItemValue(155);
      String appTitle = visualsTab.getItemValue(41);
      String reportDocxHeader = visualsTab.getItemValue(128);

   //* Terminology settings
      String terminologySut = terminologyTab.getItemValue(170);
      String terminologyRequirement = terminologyTab.getItemValue(171);
      String terminologySpecification = terminologyTab.getItemValue(172);
      String terminologyBug = terminologyTab.getItemValue(175);
      String terminologyAgent = terminologyTab.getItemValue(176);
      String terminologyComment = terminologyTab.getItemValue(177);

   //* Status terminology settings
      String requirementStatusNew = terminologyTab.getItemValue(272);
      String requirementStatusAck = terminologyTab.getItemValue(273);
      String requirementStatusApproved = terminologyTab.getItemValue(274);
      String specificationStatusNew = terminologyTab.getItemValue(275);
      String specificationStatusAck = terminologyTab.getItemValue(276);
      String specificationStatusApproved = terminologyTab.getItemValue(277);
      String testStatusNew = terminologyTab.getItemValue(278);
      String testStatusAck = terminologyTab.getItemValue(279);
      String testStatusApproved = terminologyTab.getItemValue(280);
      String campaignSessionStatusNew = terminologyTab.getItemValue(297);
      String campaignSessionStatusAck = terminologyTab.getItemValue(298);
      String campaignSessionStatusApproved = terminologyTab.getItemValue(299);
      String defectStatusNew = terminologyTab.getItemValue(281);
      String defectStatusAssigned = terminologyTab.getItemValue(282);
      String defectStatusAck = terminologyTab.getItemValue(283);
      String defectStatusResolved = terminologyTab.getItemValue(284);
      String defectStatusClosed =  terminologyTab.getItemValue(285);
      String sprintStatusNew = terminologyTab.getItemValue(286);
      String sprintStatusRunning = terminologyTab.getItemValue(287);
      String sprintStatusFinished = terminologyTab.getItemValue(288);

   //* ATTACHMENT SETTINGS
      String attachmentsStorageType = attachmentsTab.getItemValue(70);
      String testExecutionAttachmentMaxSize = attachmentsTab.getItemValue(126);
      String standardAttachmentMaxSize = attachmentsTab.getItemValue(127);
      String attachmentsFileSystemPath = attachmentsTab.getItemValue(71);
      String attachmentsFileSystemUsername = attachmentsTab.getItemValue(72);
      String attachmentsFileSystemPassword = attachmentsTab.getItemValue(73);

   //* MISC SETTINGS
      String richTextVerificationEnabled = miscTab.getItemValue(43);
      String spellCheckerEnabled = miscTab.getItemValue(25);

      String submitButtonFirst  = miscTab.getItemValue(143);
      String autoSubmitEnabled  = miscTab.getItemValue(332);
      String rememberLastUserInLoginScreen  = miscTab.getItemValue(244);
      String logoutTimeout  = miscTab.getItemValue(245);

      String testplanAutocompletionEnabled = miscTab.getItemValue(13);
      String defectSubmissionEnabled = miscTab.getItemValue(16);
      String notImplementedTestcaseNotificationEnabled = miscTab.getItemValue(15);
      String defectExternalIdEditionEnabled = miscTab.getItemValue(254);

      String defaultReadyForManualRun = miscTab.getItemValue(135);
      String defaultReadyForAutomatedRun = miscTab.getItemValue(136);

      String datesReferenceTimezone = miscTab.getItemValue(165);

      String dailyProcessScheduleTime = miscTab.getItemValue(236);

   //* PRO OPTIONS SETTINGS
      String servletTraceLevel = advancedTab.getItemValue(300);

      String specificationInLifecycleEnabled = advancedTab.getItemValue(24);
      String triggerImplementation = advancedTab.getItemValue(253);
      String modelsAndGlossariesRepositoryUrl = advancedTab.getItemValue(255);

      String timeoutKeepaliveApplication = advancedTab.getItemValue(62);
      String timeoutKeepaliveBug = advancedTab.getItemValue(63);
      String timeoutKeepaliveRequirement = advancedTab.getItemValue(64);

      String timeoutRealtimeProgressDetails = advancedTab.getItemValue(67);
      String ignoreNotExecutableInProgressAndQuality = advancedTab.getItemValue(76);
      String notExecutableSignificantResultInHistory = advancedTab.getItemValue(147);
      String notExecutableSignificantResultInSteps = advancedTab.getItemValue(314);
      String notExecutableSignificantResultInTestcases = advancedTab.getItemValue(315);

      String sessionExportForScriptingEnabled = advancedTab.getItemValue(18);
      String sessionExportDestinationFolder = advancedTab.getItemValue(19);
      String sessionExportScriptPath = advancedTab.getItemValue(20);

      String offlineModeEnabled = advancedTab.getItemValue(119);
      String checkConnectorRequirementServerSettings = advancedTab.getItemValue(124);
      String checkConnectorBugTrackingServerSettings = advancedTab.getItemValue(125);

      String oneLinkOnSutTriggersCoverage = advancedTab.getItemValue(140);
      String oneLinkOnRequirementTriggersCoverage = advancedTab.getItemValue(141);
      String oneLinkOnSpecificationTriggersCoverage = advancedTab.getItemValue(142);

      String sessionRerunAuthorized = advancedTab.getItemValue(261);
      String manualSessionRerunAuthorized = advancedTab.getItemValue(154);
      String everySingleStepInitializedToNotExecuted = advancedTab.getItemValue(241);
      String commentsMandatoryWithManualTesting = advancedTab.getItemValue(164);
      String commentsTemplate = advancedTab.getItemValue(201);
      String assistantGenerationBugsWithManualTesting = advancedTab.getItemValue(237);
      String bugsMandatoryForFailedTestsWithManualTesting =  advancedTab.getItemValue(238);
      String preferredLoadingMethod = advancedTab.getItemValue(166);

      String maxNumberFailedAuthentication = advancedTab.getItemValue(204);

      String passwordMinimumCharacterMaxNumber = advancedTab.getItemValue(264);
      String passwordMustIncludeUppercase = advancedTab.getItemValue(265);
      String passwordMustIncludeLowercase = advancedTab.getItemValue(266);
      String passwordMustIncludeSpecial = advancedTab.getItemValue(267);
      String passwordMustIncludeNumber = advancedTab.getItemValue(268);
      String passwordNonIdentical = advancedTab.getItemValue(270);
      String passwordExpirationDelay = advancedTab.getItemValue(271);

      String downgradeReqImpactSpecEnabled = advancedTab.getItemValue(304);
      String downgradeReqImpactTestEnabled = advancedTab.getItemValue(305);
      String downgradeSpecImpactTestEnabled = advancedTab.getItemValue(306);
      String downgradeTestImpactTestcaseEnabled = advancedTab.getItemValue(322);
      String downgradeSpecStatusUpdatedTo = advancedTab.getItemValue(307);
      String downgradeTestStatusUpdatedTo = advancedTab.getItemValue(308);
      String downgradeTestcaseIsAuthoredDisabled = advancedTab.getItemValue(323);
      String downgradeTestcaseIsDevelopedDisabled = advancedTab.getItemValue(324);

      String updateReqImpactSpecEnabled = advancedTab.getItemValue(309);
      String updateReqImpactTestEnabled = advancedTab.getItemValue(310);
      String updateSpecImpactTestEnabled = advancedTab.getItemValue(311);
      String updateTestImpactTestcaseEnabled = advancedTab.getItemValue(325);
      String updateSpecStatusUpdatedTo = advancedTab.getItemValue(312);
      String updateTestStatusUpdatedTo = advancedTab.getItemValue(313);
      String updateTestcaseIsAuthoredDisabled = advancedTab.getItemValue(326);
      String updateTestcaseIsDevelopedDisabled = advancedTab.getItemValue(327);

      String coverageRequirementStatusEnabled = advancedTab.getItemValue(216);
      String coverageRequirementStatusNewPercent = advancedTab.getItemValue(217);
      String coverageRequirementStatusAckPercent = advancedTab.getItemValue(218);
      String coverageRequirementStatusApprovedPercent = advancedTab.getItemValue(219);

      String coverageRequirementPriorityEnabled = advancedTab.getItemValue(228);
      String coverageRequirementPriorityLowWeight = advancedTab.getItemValue(229);
      String coverageRequirementPriorityNormalWeight = advancedTab.getItemValue(230);
      String coverageRequirementPriorityHighWeight = advancedTab.getItemValue(231);

      String coverageSpecificationStatusEnabled = advancedTab.getItemValue(220);
      String coverageSpecificationStatusNewPercent = advancedTab.getItemValue(221);
      String coverageSpecificationStatusAckPercent = advancedTab.getItemValue(222);
      String coverageSpecificationStatusApprovedPercent = advancedTab.getItemValue(223);

      String coverageSpecificationPriorityEnabled = advancedTab.getItemValue(232);
      String coverageSpecificationPriorityLowWeight = advancedTab.getItemValue(233);
      String coverageSpecificationPriorityNormalWeight = advancedTab.getItemValue(234);
      String coverageSpecificationPriorityHighWeight = advancedTab.getItemValue(235);

      String coverageTestStatusAndExecutabilityEnabled = advancedTab.getItemValue(224);
      String coverageTestStatusNewPercent = advancedTab.getItemValue(225);
      String coverageTestStatusAckPercent = advancedTab.getItemValue(226);
      String coverageTestStatusApprovedPercent = advancedTab.getItemValue(227);

   //* REQUIREMENTS SETTINGS
      String requirementSelection = requirementsTab.getItemValue(1);
      String requirementAuthentication = requirementsTab.getItemValue(137);
      String requirementUsername = requirementsTab.getItemValue(7);
      boolean requirementUsernameMandatory = requirementsTab.isItemFlagged(7);
      String requirementPassword = requirementsTab.getItemValue(8);
      String requirementSynchronous = requirementsTab.getItemValue(300);
      String requirementUrlPattern = requirementsTab
                                     .getItemValue(9);
      boolean urlPatternMandatory = requirementsTab.isItemFlagged(9);
      String requirementUrlNewRequirement = requirementsTab.getItemValue(10);
      boolean urlNewRequirementMandatory = requirementsTab.isItemFlagged(10);
      String requirementUrlXmlRpcServer = requirementsTab.getItemValue(11);
      boolean urlXmlRpcServerMandatory = requirementsTab.isItemFlagged(11);
      String requirementUrlXmlRpcServerPostfixIssues = requirementsTab.getItemValue(330);
      boolean urlXmlRpcServerPostfixIssuesMandatory = requirementsTab.isItemFlagged(330);
      String requirementUrlXmlRpcServerPostfixProjects = requirementsTab.getItemValue(331);
      boolean urlXmlRpcServerPostfixProjectsMandatory = requirementsTab.isItemFlagged(331);
      String requirementFilterProjects = requirementsTab.getItemValue(12);
      boolean filterProjectsMandatory = requirementsTab.isItemFlagged(12);
      String requirementFilterIssueTypes = requirementsTab.getItemValue(13);
      boolean filterIssueTypesMandatory = requirementsTab.isItemFlagged(13);
      String requirementFilterStatus = requirementsTab.getItemValue(14);
      boolean filterStatusMandatory = requirementsTab.isItemFlagged(14);
      String requirementFilterCustomArgument = requirementsTab.getItemValue(328);
      boolean filterCustomArgumentMandatory = requirementsTab.isItemFlagged(328);

      String requirementCustomFields = requirementsTab.getItemValue(329);
      boolean customFieldsMandatory = requirementsTab.isItemFlagged(329);

      String requirementAcceptAnyCertificate = requirementsTab.getItemValue(131);
      String requirementCertificate = requirementsTab.getItemValue(132);

      String requirementColorsStatus = requirementsTab.getItemValue(249);
      String requirementColorsPriority = requirementsTab.getItemValue(250);

   //* BUG-TRACKING SETTINGS
      String bugTrackingSelection = bugTrackingTab.getItemValue(1);

      String bugJarPath = bugTrackingTab.getItemValue(2);
      boolean bugJarPathMandatory = bugTrackingTab.isItemFlagged(2);
      String bugClassPath = bugTrackingTab.getItemValue(3);
      boolean bugClassPathMandatory = bugTrackingTab.isItemFlagged(3);
      String bugServer = bugTrackingTab.getItemValue(4);
      boolean bugServerMandatory = bugTrackingTab.isItemFlagged(4);
      String bugName = bugTrackingTab.getItemValue(5);
      boolean bugNameMandatory = bugTrackingTab.isItemFlagged(5);
      String bugTemplate = bugTrackingTab.getItemValue(6);
      boolean bugTemplateMandatory = bugTrackingTab.isItemFlagged(6);

      String bugAuthentication = bugTrackingTab.getItemValue(138);
      String bugUsername = bugTrackingTab.getItemValue(7);
      boolean bugUsernameMandatory = bugTrackingTab.isItemFlagged(7);
      String bugPassword = bugTrackingTab.getItemValue(8);
      String bugSynchronous = bugTrackingTab.getItemValue(300);
      String bugUrlPattern = bugTrackingTab.getItemValue(9);
      boolean bugUrlPatternMandatory = bugTrackingTab.isItemFlagged(9);

      String bugUrlNewBug = bugTrackingTab.getItemValue(10);
      boolean bugUrlNewBugMandatory = bugTrackingTab.isItemFlagged(10);
      String bugUrlXmlRpcServer = bugTrackingTab.getItemValue(11);
      boolean bugUrlXmlRpcServerMandatory = bugTrackingTab.isItemFlagged(11);
      String bugUrlXmlRpcServerPostfixIssues = bugTrackingTab.getItemValue(330);
      boolean bugUrlXmlRpcServerPostfixIssuesMandatory = bugTrackingTab.isItemFlagged(330);
      String bugUrlXmlRpcServerPostfixProjects = bugTrackingTab.getItemValue(331);
      boolean bugUrlXmlRpcServerPostfixProjectsMandatory = bugTrackingTab.isItemFlagged(331);
      String bugFilterProjects = bugTrackingTab.getItemValue(12);
      boolean bugFilterProjectsMandatory = bugTrackingTab.isItemFlagged(12);
      String bugFilterIssueTypes = bugTrackingTab.getItemValue(13);
      boolean bugFilterIssueTypesMandatory = bugTrackingTab.isItemFlagged(13);
      String bugFilterStatus = bugTrackingTab.getItemValue(14);
      boolean bugFilterStatusMandatory = bugTrackingTab.isItemFlagged(14);
      String bugFilterCustomArgument = bugTrackingTab.getItemValue(328);
      boolean bugFilterCustomArgumentMandatory = bugTrackingTab.isItemFlagged(328);

      String bugCustomFields = bugTrackingTab.getItemValue(329);
      boolean bugCustomFieldsMandatory = bugTrackingTab.isItemFlagged(329);

      String bugEncoding = bugTrackingTab.getItemValue(242);

      String bugAcceptAnyCertificate = bugTrackingTab.getItemValue(133);
      String bugCertificate = bugTrackingTab.getItemValue(134);

      String bugColorsStatus = bugTrackingTab.getItemValue(246);
      String bugColorsSeverity = bugTrackingTab.getItemValue(247);
      String bugColorsPriority = bugTrackingTab.getItemValue(248);

      String bugShowPlatformField = bugTrackingTab.getItemValue(256);
      String bugShowOsField = bugTrackingTab.getItemValue(257);
      String bugShowFixTargetDateField = bugTrackingTab.getItemValue(258);
      String bugShowFixTargetVersionField = bugTrackingTab.getItemValue(259);
      String bugShowFixPatchesField = bugTrackingTab.getItemValue(260);

   //* KALISTICK/COVERITY TEST ADVISOR SETTINGS
      String kalistickIntegrationEnabled = kalistickCoverityTab.getItemValue(30);
      String kalistickUrlStart = kalistickCoverityTab.getItemValue(31);
      String kalistickUrlStop = kalistickCoverityTab.getItemValue(32);
      String kalistickUrlAddCookie = kalistickCoverityTab.getItemValue(34);

   //* COMET SETTINGS
      String cometIntegrationEnabled = cometTab.getItemValue(319);
      String cometRestApiUrl = cometTab.getItemValue(320);
      String cometRestApiKey = cometTab.getItemValue(321);

   //* GUI SETTINGS
      String maxNumberSelectedNodesAutoExpanded = guiTab.getItemValue(37);
      String maxAgeCompletedItemsInDashboard = guiTab.getItemValue(47);
      String maxResultsItemsAutoGenerated = guiTab.getItemValue(58);

      String defaultTestcaseProcedureEditor = guiTab.getItemValue(36);
      String richTextOnTestcaseProcedureEnabled = guiTab.getItemValue(48);

      String gridEditorAutowrapEnabled = guiTab.getItemValue(38);
      String idInTreesEnabled = guiTab.getItemValue(22);
      String treesPreferredSortType = guiTab.getItemValue(240);

      String showRealtimeProgressDetails = guiTab.getItemValue(35);
      String automaticallyCloseRealtimeProgressDetails = guiTab.getItemValue(146);

      String expandAllButtonEnabled = guiTab.getItemValue(69);
      String horizontallyScrollableTablesEnabled = guiTab.getItemValue(59);

      String defaultSutAutomaticallySelectedInGui = guiTab.getItemValue(144);
      String defaultUserAutomaticallySelectedInGui = guiTab.getItemValue(167);
      String defaultAgentAutomaticallySelectedInGui = guiTab.getItemValue(168);

      String defaultRichTextHeight = guiTab.getItemValue(156);
      String descriptionRichTextSutHeight = guiTab.getItemValue(157);
      String introductionRichTextSutHeight = guiTab.getItemValue(202);
      String conclusionRichTextSutHeight = guiTab.getItemValue(203);
      String descriptionRichTextReqHeight = guiTab.getItemValue(158);
      String descriptionRichTextSpecHeight = guiTab.getItemValue(159);
      String descriptionRichTextTestHeight = guiTab.getItemValue(160);
      String descriptionRichTextTestcaseHeight = guiTab.getItemValue(161);
      String descriptionRichTextBugHeight = guiTab.getItemValue(162);
      String stepToReproduceRichTextBugHeight = guiTab.getItemValue(163);

      String dashboardBugToFixSorting = guiTab.getItemValue(251);
      String dashboardBugToVerifySorting = guiTab.getItemValue(252);

   //* TREE COLUMNS SETTINGS
      String coverageInSutTreeEnabled = treeColumnsTab.getItemValue(93);
      String coverageNumbersInSutTreeEnabled = treeColumnsTab.getItemValue(94);

      String qualityInSutTreeEnabled = treeColumnsTab.getItemValue(28);
      String qualityNumbersInSutTreeEnabled = treeColumnsTab.getItemValue(95);

      String sutNumbersInSutTreeEnabled = treeColumnsTab.getItemValue(96);

      String coverageInRequirementTreeEnabled = treeColumnsTab.getItemValue(97);
      String coverageNumbersInRequirementTreeEnabled = treeColumnsTab.getItemValue(98);
      String requirementNumbersInRequirementTreeEnabled = treeColumnsTab.getItemValue(99);

      String coverageInSpecificationTreeEnabled = treeColumnsTab.getItemValue(100);
      String coverageNumbersInSpecificationTreeEnabled = treeColumnsTab.getItemValue(101);
      String specificationNumbersInSpecificationTreeEnabled = treeColumnsTab.getItemValue(102);

      String testNumbersInTestTreeEnabled = treeColumnsTab.getItemValue(103);
      String testcaseNumbersInTestTreeEnabled = treeColumnsTab.getItemValue(104);

      String defectNumbersInTestTreeEnabled = treeColumnsTab.getItemValue(149);

      String progressInCampaignTreeEnabled = treeColumnsTab.getItemValue(74);
      String progressNumbersInCampaignTreeEnabled = treeColumnsTab.getItemValue(105);
      String resultInCampaignTreeEnabled = treeColumnsTab.getItemValue(75);
      String resultNumbersInCampaignTreeEnabled = treeColumnsTab.getItemValue(106);
      String campaignNumbersInCampaignTreeEnabled = treeColumnsTab.getItemValue(107);
      String campaignSessionNumbersInCampaignTreeEnabled = treeColumnsTab.getItemValue(108);
      String exploratorySessionNumbersInCampaignTreeEnabled = treeColumnsTab.getItemValue(109);

      String defectNumbersInDefectTreeEnabled = treeColumnsTab.getItemValue(110);
      String testNumbersInDefectTreeEnabled = treeColumnsTab.getItemValue(150);

      String projectNumbersInProjectTreeEnabled = treeColumnsTab.getItemValue(111);
      String sprintNumbersInProjectTreeEnabled = treeColumnsTab.getItemValue(112);
      String taskNumbersInProjectTreeEnabled = treeColumnsTab.getItemValue(113);

      String userNumbersInUserTreeEnabled = treeColumnsTab.getItemValue(114);
      String assetNumbersInAssetTreeEnabled = treeColumnsTab.getItemValue(115);
      String agentNumbersInAgentTreeEnabled = treeColumnsTab.getItemValue(116);
      String attachmentNumbersInAttachmentTreeEnabled = treeColumnsTab.getItemValue(117);
      String sqlReportNumbersInSqlReportTreeEnabled = treeColumnsTab.getItemValue(118);

   //* METRICS SETTINGS
   // * COVERAGE
      String coverageOnRootNodeEnabled = metricsTab.getItemValue(44);
      String coverageOnCategoryNodeEnabled = metricsTab.getItemValue(45);
      String coverageOnFolderNodeEnabled = metricsTab.getItemValue(46);

   // * RESULTS
      String resultsTestcasesOnRootNodeEnabled = metricsTab.getItemValue(53);
      String resultsTestcasesOnCategoryNodeEnabled = metricsTab.getItemValue(54);
      String resultsTestcasesOnFolderNodeEnabled = metricsTab.getItemValue(55);

      String resultsStepsOnRootNodeEnabled = metricsTab.getItemValue(50);
      String resultsStepsOnCategoryNodeEnabled = metricsTab.getItemValue(51);
      String resultsStepsOnFolderNodeEnabled = metricsTab.getItemValue(52);

      String resultsComparisonsOnRootNodeEnabled = metricsTab.getItemValue(56);
      String resultsComparisonsOnFolderNodeEnabled = metricsTab.getItemValue(57);

   // * STATISTICS
      String statisticsRequirementsOnRootNodeEnabled = metricsTab.getItemValue(84);
      String statisticsRequirementsOnFolderNodesEnabled = metricsTab.getItemValue(85);

      String statisticsSpecificationsOnRootNodeEnabled = metricsTab.getItemValue(86);
      String statisticsSpecificationsOnFolderNodesEnabled = metricsTab.getItemValue(87);

      String statisticsTestsOnRootNodeEnabled = metricsTab.getItemValue(88);
      String statisticsTestsOnCategoryNodesEnabled = metricsTab.getItemValue(89);
      String statisticsTestsOnFolderNodesEnabled = metricsTab.getItemValue(90);

      String statisticsDefectsOnRootNodeEnabled = metricsTab.getItemValue(91);
      String statisticsDefectsOnFolderNodesEnabled = metricsTab.getItemValue(92);
      String statisticsDefectsOnSutNodesEnabled = metricsTab.getItemValue(139);

      String statisticsDefectsProgressionOnRootNodeEnabled = metricsTab.getItemValue(151);
      String statisticsDefectsProgressionOnFolderNodesEnabled = metricsTab.getItemValue(152);
      String statisticsDefectsProgressionOnSutNodesEnabled = metricsTab.getItemValue(153);

   //* Check Mandatory Fields first
      if (jarPath.length() != 0 && classPath.length() != 0 && server.length() != 0 && databaseName.length() != 0
            && template.length() != 0 && username.length() != 0 && smtpHost.length() != 0 && smtpPort.length() != 0
            && (!urlPatternMandatory || requirementUrlPattern.length() != 0)
            && (!urlNewRequirementMandatory || requirementUrlNewRequirement.length() != 0)
            && (!urlXmlRpcServerMandatory || requirementUrlXmlRpcServer.length() != 0)
            && (!bugJarPathMandatory || bugJarPath.length() != 0)
            && (!bugClassPathMandatory || bugClassPath.length() != 0)
            && (!bugServerMandatory || bugServer.length() != 0)
            && (!bugNameMandatory || bugName.length() != 0)
            && (!bugTemplateMandatory || bugTemplate.length() != 0)
            && (!bugUrlPatternMandatory || bugUrlPattern.length() != 0)
            && (!bugUrlNewBugMandatory || bugUrlNewBug.length() != 0)
            && (!bugUrlXmlRpcServerMandatory || bugUrlXmlRpcServer.length() != 0))
      {
         if (!AppContext.configurationExportMode)
         {
         //** Verify that referenced files exist
            if (!new File("jdbc/" + jarPath).exists() && !new File("build/lib/" + jarPath).exists())
            {
               CUtils.showErrorMessage(null, "Wrong path",
                                       AppContext.localization.getTerm("error.content._Missing_file",
                                                                       "&lt;xstudio_install_dir&gt;/xstudio/jdbc/" + jarPath),
                                       AppContext.localization.getTerm("error.resolution.Set_valid_jdbc_driver"), 0);
               return;
            }
            if (companySplashscreen.length() > 0 && !new File("../visuals/" + companySplashscreen).exists()
                  && !new File(System.getProperty("java.io.tmpdir") + "/visuals/" + companySplashscreen).exists())
            {
               CUtils.showErrorMessage(null, "Wrong filename",
                                       "The company splashscreen file name (" + companySplashscreen + ") does not refer to an existing file",
                                       "Please, check that the company splashscreen exists in {Install dir}/visuals/", 0);
            }
            if (companyLogo.length() > 0 && !new File("../visuals/" + companyLogo).exists()
                  && !new File(System.getProperty("java.io.tmpdir") + "/visuals/" + companyLogo).exists())
            {
               CUtils.showErrorMessage(null, "Wrong filename",
                                       "The company logo file name (" + companyLogo + ") does not refer to an existing file",
                                       "Please, check that the company logo exists in {Install dir}/visuals/", 0);
            }
            if (companyIcon.length() > 0 && !new File("../visuals/" + companyIcon).exists()
                  && !new File(System.getProperty("java.io.tmpdir") + "/visuals/" + companyIcon).exists())
            {
               CUtils.showErrorMessage(null, "Wrong filename",
                                       "The company icon file name (" + companyIcon + ") does not refer to an existing file",
                                       "Please, check that the company icon exists in {Install dir}/visuals/", 0);
            }
            if (companyIntroPage.length() > 0 && !new File("../visuals/" + companyIntroPage).exists()
                  && !new File(System.getProperty("java.io.tmpdir") + "/visuals/" + companyIntroPage).exists())
            {
               CUtils.showErrorMessage(null, "Wrong filename",
                                       "The company intro page file name (" + companyIntroPage + ") does not refer to an existing file",
                                       "Please, check that the company intro page exists in {Install dir}/visuals/", 0);
            }
            if (sessionExportForScriptingEnabled.equalsIgnoreCase("1"))
            {
               File file = new File(sessionExportDestinationFolder);
               if (!file.exists() || !file.isDirectory())
               {
                  CUtils.showErrorMessage(null, "Wrong path",
                                          "If the feature \"<b>session export for scripting</b>\" is enabled, a valid \"<b>session export destination folder</b>\" must be provided.<br/>The currently specified folder do not refer to an existing folder",
                                          "Please, check that the path exists and points to an existing folder", 0);
                  return;
               }
            }

         //** Detect changes requiring patches
            if (AppContext.applicationConf.isSpecificationInLifecycleEnabled() && specificationInLifecycleEnabled.equalsIgnoreCase("0"))
            {
               AppContext.cacheDirty = true;
            }
            if (!AppContext.applicationConf.isSpecificationInLifecycleEnabled() && specificationInLifecycleEnabled.equalsIgnoreCase("1"))
            {
               AppContext.sortAscending = true;
            }
            if (!AppContext.requirementConf.requirementSelection[0].equals(requirementSelection))
            {
               AppContext.isOffline = true;
               AppContext.hasChanges = requirementSelection.equals("Integrated");
            }
            if (bugJarPathMandatory && !new File("jdbc/" + bugJarPath).exists() && !new File("build/lib/" + bugJarPath).exists())
            {
               CUtils.showErrorMessage(null, "Wrong path",
                                       AppSettings.localization.getTerm("error.content._Missing_file",
                                                                       "&lt;xstudio_install_dir&gt;/xstudio/jdbc/" + bugJarPath),
                                       AppContext.localization.getTerm("error.resolution.Set_valid_jdbc_driver"), 0);
               return;
            }
            if (!AppContext.bugTrackingConf.bugTrackingSelection[0].equals(bugTrackingSelection))
            {
               AppContext.loggedIn = true;
            }

         //** Refill application properties
            AppSettings.applicationConfig.setDatabaseType(databaseType);
            AppSettings.applicationConfig.setJarPath(jarPath);
            AppSettings.applicationConfig.setClassPath(classPath);
            AppSettings.applicationConfig.setServer(server);
            AppSettings.applicationConfig.setName(databaseName);
            AppSettings.applicationConfig.setTemplate(template);
            AppSettings.applicationConfig.setUsername(username);
            AppSettings.applicationConfig.setPassword(password);
            AppSettings.applicationConfig.setAcceptAnyCertificate(acceptAnyCertificate.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setCertificate(certificate);
            AppSettings.applicationConfig.setMaxNumberConnections(Integer.parseInt(maxNumberConnections));
            AppSettings.applicationConfig.setMysqlSortCollation(mysqlSortCollation);
            AppSettings.applicationConfig.setSshTunnelingEnabled(sshTunnelingEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setSshTunnelingServer(sshTunnelingServer);
            AppSettings.applicationConfig.setSshTunnelingUseXStudioLoginUsernamePassword(sshTunnelingUseLoginCredentials.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setSshTunnelingUsername(sshTunnelingUsername);
            AppSettings.applicationConfig.setSshTunnelingPassword(sshTunnelingPassword);
            AppSettings.applicationConfig.setSshTunnelingPort(Integer.parseInt(sshTunnelingPort));
            AppSettings.applicationConfig.setSshTunnelingSourcePort(Integer.parseInt(sshTunnelingSourcePort));
            AppSettings.applicationConfig.setSshTunnelingDestinationPort(Integer.parseInt(sshTunnelingDestinationPort));
            AppSettings.applicationConfig.setRestApiBaseUrl(restApiBaseUrl);
            AppSettings.applicationConfig.setRestApiDefaultUsername(restApiDefaultUsername);
            AppSettings.applicationConfig.setRestApiDefaultPassword(restApiDefaultPassword);
            AppSettings.applicationConfig.setSmtpHost(smtpHost);
            AppSettings.applicationConfig.setSmtpPort(smtpPort);
            AppSettings.applicationConfig.setSmtpUsername(smtpUsername);
            AppSettings.applicationConfig.setSmtpPassword(smtpPassword);
            AppSettings.applicationConfig.setSmtpFrom(smtpFrom);
            AppSettings.applicationConfig.setSmtpSecureConnection(smtpSecureConnection);
            AppSettings.applicationConfig.setSmtpCertificate(smtpCertificate);
            AppSettings.applicationConfig.setEmailNotificationPerFailedTestcaseEnabled(notifyPerFailedTestcase.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setEmailNotificationOnlyOnStatusChangeEnabled(notifyOnlyOnStatusChange.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setLdapEnabled(ldapEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setLdapRoot(ldapRoot);
            AppSettings.applicationConfig.setLdapUserFilter(ldapUserFilter);
            AppSettings.applicationConfig.setLdapNameAttribute(ldapNameAttribute);
            AppSettings.applicationConfig.setLdapEmailAttribute(ldapEmailAttribute);
            AppSettings.applicationConfig.setLdapConnectionUsername(ldapConnectionUsername);
            AppSettings.applicationConfig.setLdapConnectionPassword(ldapConnectionPassword);
            AppSettings.applicationConfig.setLdapConnectionUrl(ldapConnectionUrl);
            AppSettings.applicationConfig.setLdapFollowReferral(ldapFollowReferral.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setLdapCertificate(ldapCertificate);
            AppSettings.applicationConfig.setSnmpCommunityName(snmpCommunityName);
            AppSettings.applicationConfig.setSnmpVersion(snmpVersion);
            AppSettings.applicationConfig.setRiskProbabilityUsageWeight(Integer.parseInt(riskUsageWeight));
            AppSettings.applicationConfig.setRiskProbabilityComplexityWeight(Integer.parseInt(riskComplexityWeight));
            AppSettings.applicationConfig.setRiskProbabilityMaturityWeight(Integer.parseInt(riskMaturityWeight));
            AppSettings.applicationConfig.setRiskLimitMaximum(Integer.parseInt(riskLimitMaximum));
            AppSettings.applicationConfig.setRiskLimitHigh(Integer.parseInt(riskLimitHigh));
            AppSettings.applicationConfig.setRiskLimitModerate(Integer.parseInt(riskLimitModerate));
            AppSettings.applicationConfig.setCompanySplashscreen(companySplashscreen);
            AppSettings.applicationConfig.setCompanyLogo(companyLogo);
            AppSettings.applicationConfig.setCompanyIcon(companyIcon);
            AppSettings.applicationConfig.setCompanyIntroPage(companyIntroPage);
            AppSettings.applicationConfig.setAppTitle(appTitle);
            AppSettings.applicationConfig.setReportDocxHeader(reportDocxHeader);
            AppSettings.applicationConfig.setTerminologySut(terminologySut);
            AppSettings.applicationConfig.setTerminologyRequirement(terminologyRequirement);
            AppSettings.applicationConfig.setTerminologySpecification(terminologySpecification);
            AppSettings.applicationConfig.setTerminologyBug(terminologyBug);
            AppSettings.applicationConfig.setTerminologyAgent(terminologyAgent);
            AppSettings.applicationConfig.setTerminologyComment(terminologyComment);
            AppSettings.applicationConfig.setTerminologyRequirementStatusNew(requirementStatusNew);
            AppSettings.applicationConfig.setTerminologyRequirementStatusAck(requirementStatusAck);
            AppSettings.applicationConfig.setTerminologyRequirementStatusApproved(requirementStatusApproved);
            AppSettings.applicationConfig.setTerminologySpecificationStatusNew(specificationStatusNew);
            AppSettings.applicationConfig.setTerminologySpecificationStatusAck(specificationStatusAck);
            AppSettings.applicationConfig.setTerminologySpecificationStatusApproved(specificationStatusApproved);
            AppSettings.applicationConfig.setTerminologyTestStatusNew(testStatusNew);
            AppSettings.applicationConfig.setTerminologyTestStatusAck(testStatusAck);
            AppSettings.applicationConfig.setTerminologyTestStatusApproved(testStatusApproved);
            AppSettings.applicationConfig.setTerminologyCampaignSessionStatusNew(campaignSessionStatusNew);
            AppSettings.applicationConfig.setTerminologyCampaignSessionStatusAck(campaignSessionStatusAck);
            AppSettings.applicationConfig.setTerminologyCampaignSessionStatusApproved(campaignSessionStatusApproved);
            AppSettings.applicationConfig.setTerminologyDefectStatusNew(defectStatusNew);
            AppSettings.applicationConfig.setTerminologyDefectStatusAssigned(defectStatusAssigned);
            AppSettings.applicationConfig.setTerminologyDefectStatusAck(defectStatusAck);
            AppSettings.applicationConfig.setTerminologyDefectStatusResolved(defectStatusResolved);
            AppSettings.applicationConfig.setTerminologyDefectStatusClosed(defectStatusClosed);
            AppSettings.applicationConfig.setTerminologySprintStatusNew(sprintStatusNew);
            AppSettings.applicationConfig.setTerminologySprintStatusRunning(sprintStatusRunning);
            AppSettings.applicationConfig.setTerminologySprintStatusFinished(sprintStatusFinished);
            AppSettings.applicationConfig.setAttachmentsStorageType(attachmentsStorageType);
            AppSettings.applicationConfig.setAttachmentsTestExecutionAttachmentMaxSize(Integer.parseInt(testExecutionAttachmentMaxSize));
            AppSettings.applicationConfig.setAttachmentsStandardAttachmentMaxSize(Integer.parseInt(standardAttachmentMaxSize));
            AppSettings.applicationConfig.setAttachmentsFileSystemPath(attachmentsFileSystemPath);
            AppSettings.applicationConfig.setAttachmentsFileSystemUsername(attachmentsFileSystemUsername);
            AppSettings.applicationConfig.setAttachmentsFileSystemPassword(attachmentsFileSystemPassword);
            AppSettings.applicationConfig.setRichTextVerificationEnabled(richTextVerificationEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setSpellCheckerEnabled(spellCheckerEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setTestplanAutocompletionEnabled(testplanAutocompletionEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setDefectSubmissionEnabled(defectSubmissionEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setNotImplementedTestcaseNotificationEnabled(notImplementedTestcaseNotificationEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setDefectExternalIdEditionEnabled(defectExternalIdEditionEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setDefaultReadyForManualRun(defaultReadyForManualRun.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setDefaultReadyForAutomatedRun(defaultReadyForAutomatedRun.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setSubmitButtonFirst(submitButtonFirst.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setAutoSubmitEnabled(autoSubmitEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setRememberLastUserInLoginScreen(rememberLastUserInLoginScreen.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setLogoutTimeout(Integer.parseInt(logoutTimeout));
            AppSettings.applicationConfig.setDatesReferenceTimezone(datesReferenceTimezone);
            AppSettings.applicationConfig.setDailyProcessScheduleTime(dailyProcessScheduleTime);
            AppSettings.applicationConfig.setServletTraceLevel(servletTraceLevel);
            AppSettings.applicationConfig.setSpecificationInLifecycleEnabled(specificationInLifecycleEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setTriggerImplementation(triggerImplementation);
            AppSettings.applicationConfig.setModelsAndGlossariesRepositoryUrl(modelsAndGlossariesRepositoryUrl);
            AppSettings.applicationConfig.setTimeoutKeepaliveApplication(Integer.parseInt(timeoutKeepaliveApplication));
            AppSettings.applicationConfig.setTimeoutKeepaliveBug(Integer.parseInt(timeoutKeepaliveBug));
            AppSettings.applicationConfig.setTimeoutKeepaliveRequirement(Integer.parseInt(timeoutKeepaliveRequirement));
            AppSettings.applicationConfig.setTimeoutRealtimeProgressDetails(Integer.parseInt(timeoutRealtimeProgressDetails));
            AppSettings.applicationConfig.setIgnoreNotExecutableInProgressAndQuality(ignoreNotExecutableInProgressAndQuality.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setNotExecutableSignificantResultInHistory(notExecutableSignificantResultInHistory.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setNotExecutableSignificantResultInSteps(notExecutableSignificantResultInSteps.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setNotExecutableSignificantResultInTestcases(notExecutableSignificantResultInTestcases.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setSessionExportForScriptingEnabled(sessionExportForScriptingEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setSessionExportDestinationFolder(sessionExportDestinationFolder);
            AppSettings.applicationConfig.setSessionExportScriptPath(sessionExportScriptPath);
            AppSettings.applicationConfig.setOfflineModeEnabled(offlineModeEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setCheckConnectorRequirementServerSettings(checkConnectorRequirementServerSettings.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setCheckConnectorBugTrackingServerSettings(checkConnectorBugTrackingServerSettings.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setOneLinkOnSutTriggersCoverage(oneLinkOnSutTriggersCoverage.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setOneLinkOnRequirementTriggersCoverage(oneLinkOnRequirementTriggersCoverage.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setOneLinkOnSpecificationTriggersCoverage(oneLinkOnSpecificationTriggersCoverage.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setSessionRerunAuthorized(sessionRerunAuthorized.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setManualSessionRerunAuthorized(manualSessionRerunAuthorized.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setEverySingleStepInitializedToNotExecuted(everySingleStepInitializedToNotExecuted.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setCommentsMandatoryWithManualTesting(commentsMandatoryWithManualTesting.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setCommentsTemplate(commentsTemplate);
            AppSettings.applicationConfig.setAssistantGenerationBugsWithManualTestingEnabled(assistantGenerationBugsWithManualTesting.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setBugsMandatoryForFailedTestsWithManualTesting(bugsMandatoryForFailedTestsWithManualTesting.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setPreferredLoadingMethod(preferredLoadingMethod);
            AppSettings.applicationConfig.setMaxNumberFailedAuthentication(Integer.parseInt(maxNumberFailedAuthentication));
            AppSettings.applicationConfig.setPasswordMinimumCharacterMaxNumber(Integer.parseInt(passwordMinimumCharacterMaxNumber));
            AppSettings.applicationConfig.setPasswordMustIncludeUppercaseCharacter(passwordMustIncludeUppercase.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setPasswordMustIncludeLowercaseCharacter(passwordMustIncludeLowercase.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setPasswordMustIncludeSpecialCharacter(passwordMustIncludeSpecial.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setPasswordMustIncludeNumberCharacter(passwordMustIncludeNumber.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setPasswordNonIdentical(Integer.parseInt(passwordNonIdentical));
            AppSettings.applicationConfig.setPasswordExpirationDelay(Integer.parseInt(passwordExpirationDelay));
            AppSettings.applicationConfig.setDowngradePolicyReqImpactSpecEnabled(downgradeReqImpactSpecEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setDowngradePolicyReqImpactTestEnabled(downgradeReqImpactTestEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setDowngradePolicySpecImpactTestEnabled(downgradeSpecImpactTestEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setDowngradePolicyTestImpactTestcaseEnabled(downgradeTestImpactTestcaseEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setDowngradePolicySpecStatusUpdatedTo(downgradeSpecStatusUpdatedTo);
            AppSettings.applicationConfig.setDowngradePolicyTestStatusUpdatedTo(downgradeTestStatusUpdatedTo);
            AppSettings.applicationConfig.setDowngradePolicyTestcaseIsAuthoredDisabled(downgradeTestcaseIsAuthoredDisabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setDowngradePolicyTestcaseIsDevelopedDisabled(downgradeTestcaseIsDevelopedDisabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setUpdatePolicyReqImpactSpecEnabled(updateReqImpactSpecEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setUpdatePolicyReqImpactTestEnabled(updateReqImpactTestEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setUpdatePolicySpecImpactTestEnabled(updateSpecImpactTestEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setUpdatePolicyTestImpactTestcaseEnabled(updateTestImpactTestcaseEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setUpdatePolicySpecStatusUpdatedTo(updateSpecStatusUpdatedTo);
            AppSettings.applicationConfig.setUpdatePolicyTestStatusUpdatedTo(updateTestStatusUpdatedTo);
            AppSettings.applicationConfig.setUpdatePolicyTestcaseIsAuthoredDisabled(updateTestcaseIsAuthoredDisabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setUpdatePolicyTestcaseIsDevelopedDisabled(updateTestcaseIsDevelopedDisabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setCoverageRequirementStatusEnabled(coverageRequirementStatusEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setCoverageRequirementStatusNewPercent(Integer.parseInt(coverageRequirementStatusNewPercent));
            AppSettings.applicationConfig.setCoverageRequirementStatusAckPercent(Integer.parseInt(coverageRequirementStatusAckPercent));
            AppSettings.applicationConfig.setCoverageRequirementStatusApprovedPercent(Integer.parseInt(coverageRequirementStatusApprovedPercent));
            AppSettings.applicationConfig.setCoverageRequirementPriorityEnabled(coverageRequirementPriorityEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setCoverageRequirementPriorityLowWeight(Integer.parseInt(coverageRequirementPriorityLowWeight));
            AppSettings.applicationConfig.setCoverageRequirementPriorityNormalWeight(Integer.parseInt(coverageRequirementPriorityNormalWeight));
            AppSettings.applicationConfig.setCoverageRequirementPriorityHighWeight(Integer.parseInt(coverageRequirementPriorityHighWeight));
            AppSettings.applicationConfig.setCoverageSpecificationStatusEnabled(coverageSpecificationStatusEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setCoverageSpecificationStatusNewPercent(Integer.parseInt(coverageSpecificationStatusNewPercent));
            AppSettings.applicationConfig.setCoverageSpecificationStatusAckPercent(Integer.parseInt(coverageSpecificationStatusAckPercent));
            AppSettings.applicationConfig.setCoverageSpecificationStatusApprovedPercent(Integer.parseInt(coverageSpecificationStatusApprovedPercent));
            AppSettings.applicationConfig.setCoverageSpecificationPriorityEnabled(coverageSpecificationPriorityEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setCoverageSpecificationPriorityLowWeight(Integer.parseInt(coverageSpecificationPriorityLowWeight));
            AppSettings.applicationConfig.setCoverageSpecificationPriorityNormalWeight(Integer.parseInt(coverageSpecificationPriorityNormalWeight));
            AppSettings.applicationConfig.setCoverageSpecificationPriorityHighWeight(Integer.parseInt(coverageSpecificationPriorityHighWeight));
            AppSettings.applicationConfig.setCoverageTestStatusAndExecutabilityEnabled(coverageTestStatusAndExecutabilityEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setCoverageTestStatusNewPercent(Integer.parseInt(coverageTestStatusNewPercent));
            AppSettings.applicationConfig.setCoverageTestStatusAckPercent(Integer.parseInt(coverageTestStatusAckPercent));
            AppSettings.applicationConfig.setCoverageTestStatusApprovedPercent(Integer.parseInt(coverageTestStatusApprovedPercent));
            AppSettings.applicationConfig.setKalistickIntegrationEnabled(kalistickIntegrationEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setKalistickUrlStart(kalistickUrlStart);
            AppSettings.applicationConfig.setKalistickUrlStop(kalistickUrlStop);
            AppSettings.applicationConfig.setKalistickUrlAddCookie(kalistickUrlAddCookie);
            AppSettings.applicationConfig.setCometIntegrationEnabled(cometIntegrationEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setCometRestApiUrl(cometRestApiUrl);
            AppSettings.applicationConfig.setCometRestApiKey(cometRestApiKey);

         //** Refill requirement properties
            AppSettings.requirementConfig.setRequirementSelection(requirementSelection, 0);
            AppSettings.requirementConfig.setAuthentication(requirementAuthentication, 0);
            AppSettings.requirementConfig.setUsername(requirementUsername, 0);
            AppSettings.requirementConfig.setPassword(requirementPassword, 0);
            AppSettings.requirementConfig.setSynchronous(requirementSynchronous.equalsIgnoreCase("1"), 0);
            AppSettings.requirementConfig.setUrlPattern(requirementUrlPattern, 0);
            AppSettings.requirementConfig.setUrlNewRequirement(requirementUrlNewRequirement, 0);
            AppSettings.requirementConfig.setUrlXmlRpcServer(requirementUrlXmlRpcServer, 0);
            AppSettings.requirementConfig.setUrlXmlRpcServerPostfixIssues(requirementUrlXmlRpcServerPostfixIssues, 0);
            AppSettings.requirementConfig.setUrlXmlRpcServerPostfixProjects(requirementUrlXmlRpcServerPostfixProjects, 0);
            AppSettings.requirementConfig.setFilterProjects(requirementFilterProjects, 0);
            AppSettings.requirementConfig.setFilterIssueTypes(requirementFilterIssueTypes, 0);
            AppSettings.requirementConfig.setFilterStatus(requirementFilterStatus, 0);
            AppSettings.requirementConfig.setFilterCustomArgument(requirementFilterCustomArgument, 0);
            AppSettings.requirementConfig.setCustomFields(requirementCustomFields, 0);
            AppSettings.requirementConfig.setAcceptAnyCertificate(requirementAcceptAnyCertificate.equalsIgnoreCase("1"), 0);
            AppSettings.requirementConfig.setCertificate(requirementCertificate, 0);
            AppSettings.requirementConfig.setColorsStatus(requirementColorsStatus, 0);
            AppSettings.requirementConfig.setColorsPriority(requirementColorsPriority, 0);

         //** Refill bug-tracking properties
            AppSettings.bugTrackingConfig.setBugTrackingSelection(bugTrackingSelection, 0);
            AppSettings.bugTrackingConfig.setJarPath(bugJarPath, 0);
            AppSettings.bugTrackingConfig.setClassPath(bugClassPath, 0);
            AppSettings.bugTrackingConfig.setServer(bugServer, 0);
            AppSettings.bugTrackingConfig.setName(bugName, 0);
            AppSettings.bugTrackingConfig.setTemplate(bugTemplate, 0);
            AppSettings.bugTrackingConfig.setAuthentication(bugAuthentication, 0);
            AppSettings.bugTrackingConfig.setUsername(bugUsername, 0);
            AppSettings.bugTrackingConfig.setPassword(bugPassword, 0);
            AppSettings.bugTrackingConfig.setSynchronous(bugSynchronous.equalsIgnoreCase("1"), 0);
            AppSettings.bugTrackingConfig.setUrlPattern(bugUrlPattern, 0);
            AppSettings.bugTrackingConfig.setUrlNewBug(bugUrlNewBug, 0);
            AppSettings.bugTrackingConfig.setUrlXmlRpcServer(bugUrlXmlRpcServer, 0);
            AppSettings.bugTrackingConfig.setUrlXmlRpcServerPostfixIssues(bugUrlXmlRpcServerPostfixIssues, 0);
            AppSettings.bugTrackingConfig.setUrlXmlRpcServerPostfixProjects(bugUrlXmlRpcServerPostfixProjects, 0);
            AppSettings.bugTrackingConfig.setFilterProjects(bugFilterProjects, 0);
            AppSettings.bugTrackingConfig.setFilterIssueTypes(bugFilterIssueTypes, 0);
            AppSettings.bugTrackingConfig.setFilterStatus(bugFilterStatus, 0);
            AppSettings.bugTrackingConfig.setFilterCustomArgument(bugFilterCustomArgument, 0);
            AppSettings.bugTrackingConfig.setCustomFields(bugCustomFields, 0);
            AppSettings.bugTrackingConfig.setEncoding(bugEncoding, 0);
            AppSettings.bugTrackingConfig.setAcceptAnyCertificate(bugAcceptAnyCertificate.equalsIgnoreCase("1"), 0);
            AppSettings.bugTrackingConfig.setCertificate(bugCertificate, 0);
            AppSettings.bugTrackingConfig.setColorsStatus(bugColorsStatus, 0);
            AppSettings.bugTrackingConfig.setColorsSeverity(bugColorsSeverity, 0);
            AppSettings.bugTrackingConfig.setColorsPriority(bugColorsPriority, 0);
            AppSettings.bugTrackingConfig.setShowPlatformField(bugShowPlatformField.equalsIgnoreCase("1"), 0);
            AppSettings.bugTrackingConfig.setShowOsField(bugShowOsField.equalsIgnoreCase("1"), 0);
            AppSettings.bugTrackingConfig.setShowFixTargetDateField(bugShowFixTargetDateField.equalsIgnoreCase("1"), 0);
            AppSettings.bugTrackingConfig.setShowFixTargetVersionField(bugShowFixTargetVersionField.equalsIgnoreCase("1"), 0);
            AppSettings.bugTrackingConfig.setShowFixPatchesField(bugShowFixPatchesField.equalsIgnoreCase("1"), 0);

         //** Refill server preferences
            AppSettings.applicationConfig.setMaxNumberSelectedNodesAutoExpanded(Integer.parseInt(maxNumberSelectedNodesAutoExpanded));
            AppSettings.applicationConfig.setMaxAgeCompletedItemsInDashboard(Integer.parseInt(maxAgeCompletedItemsInDashboard));
            AppSettings.applicationConfig.setMaxResultsItemsAutoGenerated(Integer.parseInt(maxResultsItemsAutoGenerated));
            AppSettings.applicationConfig.setDefaultTestcaseProcedureEditor(defaultTestcaseProcedureEditor);
            AppSettings.applicationConfig.setRichTextOnTestcaseProcedureEnabled(richTextOnTestcaseProcedureEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setGridEditorAutowrapEnabled(gridEditorAutowrapEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setIdInTreesEnabled(idInTreesEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setTreesPreferredSortType(treesPreferredSortType);
            AppSettings.applicationConfig.setShowRealtimeProgressDetails(showRealtimeProgressDetails.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setAutomaticallyCloseRealtimeProgressDetails(automaticallyCloseRealtimeProgressDetails.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setExpandAllButtonEnabled(expandAllButtonEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setHorizontallyScrollableTablesEnabled(horizontallyScrollableTablesEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setDefaultSutAutomaticallySelectedInGUI(defaultSutAutomaticallySelectedInGui.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setDefaultUserAutomaticallySelectedInGUI(defaultUserAutomaticallySelectedInGui.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setDefaultAgentAutomaticallySelectedInGUI(defaultAgentAutomaticallySelectedInGui.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setDefaultRichTextHeight(Integer.parseInt(defaultRichTextHeight));
            AppSettings.applicationConfig.setDescriptionRichTextSutHeight(Integer.parseInt(descriptionRichTextSutHeight));
            AppSettings.applicationConfig.setIntroductionRichTextSutHeight(Integer.parseInt(introductionRichTextSutHeight));
            AppSettings.applicationConfig.setConclusionRichTextSutHeight(Integer.parseInt(conclusionRichTextSutHeight));
            AppSettings.applicationConfig.setDescriptionRichTextReqHeight(Integer.parseInt(descriptionRichTextReqHeight));
            AppSettings.applicationConfig.setDescriptionRichTextSpecHeight(Integer.parseInt(descriptionRichTextSpecHeight));
            AppSettings.applicationConfig.setDescriptionRichTextTestHeight(Integer.parseInt(descriptionRichTextTestHeight));
            AppSettings.applicationConfig.setDescriptionRichTextTestcaseHeight(Integer.parseInt(descriptionRichTextTestcaseHeight));
            AppSettings.applicationConfig.setDescriptionRichTextBugHeight(Integer.parseInt(descriptionRichTextBugHeight));
            AppSettings.applicationConfig.setStepToReproduceRichTextBugHeight(Integer.parseInt(stepToReproduceRichTextBugHeight));
            AppSettings.applicationConfig.setDashboardBugToFixSorting(dashboardBugToFixSorting);
            AppSettings.applicationConfig.setDashboardBugToVerifySorting(dashboardBugToVerifySorting);
            AppSettings.applicationConfig.setCoverageInSutTreeEnabled(coverageInSutTreeEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setCoverageNumbersInSutTreeEnabled(coverageNumbersInSutTreeEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setQualityInSutTreeEnabled(qualityInSutTreeEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setQualityNumbersInSutTreeEnabled(qualityNumbersInSutTreeEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setSutNumbersInSutTreeEnabled(sutNumbersInSutTreeEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setCoverageInRequirementTreeEnabled(coverageInRequirementTreeEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setCoverageNumbersInRequirementTreeEnabled(coverageNumbersInRequirementTreeEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setRequirementNumbersInRequirementTreeEnabled(requirementNumbersInRequirementTreeEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setCoverageInSpecificationTreeEnabled(coverageInSpecificationTreeEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setCoverageNumbersInSpecificationTreeEnabled(coverageNumbersInSpecificationTreeEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setSpecificationNumbersInSpecificationTreeEnabled(specificationNumbersInSpecificationTreeEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setTestNumbersInTestTreeEnabled(testNumbersInTestTreeEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setTestcaseNumbersInTestTreeEnabled(testcaseNumbersInTestTreeEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setDefectNumbersInTestTreeEnabled(defectNumbersInTestTreeEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setProgressInCampaignTreeEnabled(progressInCampaignTreeEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setProgressNumbersInCampaignTreeEnabled(progressNumbersInCampaignTreeEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setResultInCampaignTreeEnabled(resultInCampaignTreeEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setResultNumbersInCampaignTreeEnabled(resultNumbersInCampaignTreeEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setCampaignNumbersInCampaignTreeEnabled(campaignNumbersInCampaignTreeEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setCampaignSessionNumbersInCampaignTreeEnabled(campaignSessionNumbersInCampaignTreeEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setExploratorySessionNumbersInCampaignTreeEnabled(exploratorySessionNumbersInCampaignTreeEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setDefectNumbersInDefectTreeEnabled(defectNumbersInDefectTreeEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setTestNumbersInDefectTreeEnabled(testNumbersInDefectTreeEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setProjectNumbersInProjectTreeEnabled(projectNumbersInProjectTreeEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setSprintNumbersInProjectTreeEnabled(sprintNumbersInProjectTreeEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setTaskNumbersInProjectTreeEnabled(taskNumbersInProjectTreeEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setUserNumbersInUserTreeEnabled(userNumbersInUserTreeEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setAssetNumbersInAssetTreeEnabled(assetNumbersInAssetTreeEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setAgentNumbersInAgentTreeEnabled(agentNumbersInAgentTreeEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setAttachmentNumbersInAttachmentTreeEnabled(attachmentNumbersInAttachmentTreeEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setSqlReportNumbersInSqlReportTreeEnabled(sqlReportNumbersInSqlReportTreeEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setCoverageOnRootNodeEnabled(coverageOnRootNodeEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setCoverageOnCategoryNodeEnabled(coverageOnCategoryNodeEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setCoverageOnFolderNodeEnabled(coverageOnFolderNodeEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setResultsTestcasesOnRootNodeEnabled(resultsTestcasesOnRootNodeEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setResultsTestcasesOnCategoryNodeEnabled(resultsTestcasesOnCategoryNodeEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setResultsTestcasesOnFolderNodeEnabled(resultsTestcasesOnFolderNodeEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setResultsStepsOnRootNodeEnabled(resultsStepsOnRootNodeEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setResultsStepsOnCategoryNodeEnabled(resultsStepsOnCategoryNodeEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setResultsStepsOnFolderNodeEnabled(resultsStepsOnFolderNodeEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setResultsComparisonsOnRootNodeEnabled(resultsComparisonsOnRootNodeEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setResultsComparisonsOnFolderNodeEnabled(resultsComparisonsOnFolderNodeEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setStatisticsRequirementsOnRootNodeEnabled(statisticsRequirementsOnRootNodeEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setStatisticsRequirementsOnFolderNodesEnabled(statisticsRequirementsOnFolderNodesEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setStatisticsSpecificationsOnRootNodeEnabled(statisticsSpecificationsOnRootNodeEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setStatisticsSpecificationsOnFolderNodesEnabled(statisticsSpecificationsOnFolderNodesEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setStatisticsTestsOnRootNodeEnabled(statisticsTestsOnRootNodeEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setStatisticsTestsOnCategoryNodesEnabled(statisticsTestsOnCategoryNodesEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setStatisticsTestsOnFolderNodesEnabled(statisticsTestsOnFolderNodesEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setStatisticsDefectsOnRootNodeEnabled(statisticsDefectsOnRootNodeEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setStatisticsDefectsOnFolderNodesEnabled(statisticsDefectsOnFolderNodesEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setStatisticsDefectsOnSutNodesEnabled(statisticsDefectsOnSutNodesEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setStatisticsDefectsProgressionOnRootNodeEnabled(statisticsDefectsProgressionOnRootNodeEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setStatisticsDefectsProgressionOnFolderNodesEnabled(statisticsDefectsProgressionOnFolderNodesEnabled.equalsIgnoreCase("1"));
            AppSettings.applicationConfig.setStatisticsDefectsProgressionOnSutNodesEnabled(statisticsDefectsProgressionOnSutNodesEnabled.equalsIgnoreCase("1"));

         //** Save and reload the configurations
            AppSettings.applicationConfig.saveProperties();
            AppSettings.applicationConf = new CApplicationConfProperties(AppSettings.applicationConfig.getProperties().clone());
            AppSettings.requirementConfig.saveProperties();
            AppSettings.requirementConf = new CRequirementConfProperties(AppSettings.requirementConfig.getProperties().clone());
            AppSettings.bugTrackingConfig.saveProperties();
            AppSettings.bugTrackingConf = new CBugTrackingConfProperties(AppSettings.bugTrackingConfig.getProperties().clone());
            SettingsReloader.reload();

            AppContext.databaseTypeCode = 1;
            if (AppSettings.applicationConfig.getDatabaseType().equals("Oracle"))
            {
               AppContext.databaseTypeCode = 2;
            }
            if (AppSettings.applicationConfig.getDatabaseType().equals("SQLServer"))
            {
               AppContext.databaseTypeCode = 3;
            }
            if (AppSettings.applicationConfig.getDatabaseType().equals("MariaDB"))
            {
               AppContext.databaseTypeCode = 4;
            }
            CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[main          ]  ",
                              "Database type: " + AppContext.databaseTypeCode + " (1=MySql, 2=Oracle, 3=SQLServer, 4=MariaDB)");
            CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[main          ]  ",
                              "*** If the service stops there it is because you're using a wrong version of Java (only Java 7, 8, or 9 are supported)!");
            AppSettings.mailFactory = new CMailFactory(AppSettings.rootFrame, smtpHost, smtpPort, smtpFrom, smtpUsername, smtpPassword,
                                                      smtpSecureConnection.equals("SSL"), smtpSecureConnection.equals("TLS"),
                                                      AppContext.traceLevel >= 4);
            auditChangedSettings();

            if (appClass == CStudioMain.class)
            {
               System.err.println("- - - - XStudio: checking app settings");
               CStudioMain.checkApplicationSettings();
            }
            else if (appClass == AgentLauncher.class)
            {
               System.err.println("- - - - XAgent: checking app settings");
               AgentLauncher.checkApplicationSettings();
            }

         //** Mark the trees as outdated
            AppContext.defectTreeReload = 1;
            AppContext.campaignTreeReload = 1;
            AppContext.testTreeReload = 1;
            if (AppSettings.applicationConfig.isSpecificationInLifecycleEnabled())
            {
               AppContext.specificationTreeReload = 1;
            }
            AppContext.requirementTreeReload = 1;
            AppContext.sutTreeReload = 1;
         }
         else
         {
         //** Export the configuration files to a folder
            JFileChooser chooser = new JFileChooser();
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            chooser.setDialogTitle(AppContext.localization.getTerm("info.title.Select_dest_folder_export_conf_file"));
            chooser.setCurrentDirectory(AppContext.lastExportDirectory);
            if (chooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION)
            {
               return;
            }
            String absolutePath = chooser.getSelectedFile().getAbsolutePath();
            AppContext.lastExportDirectory = new File(absolutePath);

            CApplicationConfProperties properties = new CApplicationConfProperties(databaseType, jarPath, classPath, server,
                  databaseName, template, username, password, acceptAnyCertificate, certificate, maxNumberConnections,
                  mysqlSortCollation, sshTunnelingEnabled, sshTunnelingServer, sshTunnelingUseLoginCredentials,
                  sshTunnelingUsername, sshTunnelingPassword, sshTunnelingPort, sshTunnelingSourcePort,
                  sshTunnelingDestinationPort, restApiBaseUrl, restApiDefaultUsername, restApiDefaultPassword, smtpHost,
                  smtpPort, smtpUsername, smtpPassword, smtpFrom, smtpSecureConnection, smtpCertificate,
                  notifyPerFailedTestcase, notifyOnlyOnStatusChange, ldapEnabled, ldapRoot, ldapUserFilter,
                  ldapConnectionUsername, ldapConnectionPassword, ldapConnectionUrl, ldapNameAttribute, ldapEmailAttribute,
                  ldapFollowReferral, ldapCertificate, snmpCommunityName, snmpVersion, riskUsageWeight,
                  riskComplexityWeight, riskMaturityWeight, riskLimitMaximum, riskLimitHigh, riskLimitModerate,
                  companySplashscreen, companyLogo, companyIcon, companyIntroPage, appTitle, reportDocxHeader,
                  terminologySut, terminologyRequirement, terminologySpecification, terminologyBug, terminologyAgent,
                  terminologyComment, requirementStatusNew, requirementStatusAck, requirementStatusApproved,
                  specificationStatusNew, specificationStatusAck, specificationStatusApproved, testStatusNew,
                  testStatusAck, testStatusApproved, campaignSessionStatusNew, campaignSessionStatusAck,
                  campaignSessionStatusApproved, defectStatusNew, defectStatusAssigned, defectStatusAck,
                  defectStatusResolved, defectStatusClosed, sprintStatusNew, sprintStatusRunning, sprintStatusFinished,
                  attachmentsStorageType, attachmentsFileSystemPath, attachmentsFileSystemUsername,
                  attachmentsFileSystemPassword, testExecutionAttachmentMaxSize, standardAttachmentMaxSize,
                  richTextVerificationEnabled, spellCheckerEnabled, testplanAutocompletionEnabled,
                  defectSubmissionEnabled, notImplementedTestcaseNotificationEnabled, defectExternalIdEditionEnabled,
                  defaultReadyForManualRun, defaultReadyForAutomatedRun, submitButtonFirst, autoSubmitEnabled,
                  rememberLastUserInLoginScreen, logoutTimeout, datesReferenceTimezone, dailyProcessScheduleTime,
                  servletTraceLevel, specificationInLifecycleEnabled, triggerImplementation,
                  modelsAndGlossariesRepositoryUrl, timeoutKeepaliveApplication, timeoutKeepaliveBug,
                  timeoutKeepaliveRequirement, timeoutRealtimeProgressDetails, ignoreNotExecutableInProgressAndQuality,
                  notExecutableSignificantResultInHistory, notExecutableSignificantResultInSteps,
                  notExecutableSignificantResultInTestcases, sessionExportForScriptingEnabled,
                  sessionExportDestinationFolder, sessionExportScriptPath, offlineModeEnabled,
                  checkConnectorRequirementServerSettings, checkConnectorBugTrackingServerSettings,
                  oneLinkOnSutTriggersCoverage, oneLinkOnRequirementTriggersCoverage,
                  oneLinkOnSpecificationTriggersCoverage, sessionRerunAuthorized, manualSessionRerunAuthorized,
                  everySingleStepInitializedToNotExecuted, commentsMandatoryWithManualTesting, commentsTemplate,
                  assistantGenerationBugsWithManualTesting, bugsMandatoryForFailedTestsWithManualTesting,
                  preferredLoadingMethod, maxNumberFailedAuthentication, passwordMinimumCharacterMaxNumber,
                  passwordMustIncludeUppercase, passwordMustIncludeLowercase, passwordMustIncludeSpecial,
                  passwordMustIncludeNumber, passwordNonIdentical, passwordExpirationDelay,
                  downgradeReqImpactSpecEnabled, downgradeReqImpactTestEnabled, downgradeSpecImpactTestEnabled,
                  downgradeTestImpactTestcaseEnabled, downgradeSpecStatusUpdatedTo, downgradeTestStatusUpdatedTo,
                  downgradeTestcaseIsAuthoredDisabled, downgradeTestcaseIsDevelopedDisabled, updateReqImpactSpecEnabled,
                  updateReqImpactTestEnabled, updateSpecImpactTestEnabled, updateTestImpactTestcaseEnabled,
                  updateSpecStatusUpdatedTo, updateTestStatusUpdatedTo, updateTestcaseIsAuthoredDisabled,
                  updateTestcaseIsDevelopedDisabled, coverageRequirementStatusEnabled,
                  coverageRequirementStatusNewPercent, coverageRequirementStatusAckPercent,
                  coverageRequirementStatusApprovedPercent, coverageRequirementPriorityEnabled,
                  coverageRequirementPriorityLowWeight, coverageRequirementPriorityNormalWeight,
                  coverageRequirementPriorityHighWeight, coverageSpecificationStatusEnabled,
                  coverageSpecificationStatusNewPercent, coverageSpecificationStatusAckPercent,
                  coverageSpecificationStatusApprovedPercent, coverageSpecificationPriorityEnabled,
                  coverageSpecificationPriorityLowWeight, coverageSpecificationPriorityNormalWeight,
                  coverageSpecificationPriorityHighWeight, coverageTestStatusAndExecutabilityEnabled,
                  coverageTestStatusNewPercent, coverageTestStatusAckPercent, coverageTestStatusApprovedPercent,
                  kalistickIntegrationEnabled, kalistickUrlStart, kalistickUrlStop, kalistickUrlAddCookie,
                  cometIntegrationEnabled, cometRestApiUrl, cometRestApiKey);
            properties.addServerPreferences(maxNumberSelectedNodesAutoExpanded, maxAgeCompletedItemsInDashboard,
                  maxResultsItemsAutoGenerated, defaultTestcaseProcedureEditor, richTextOnTestcaseProcedureEnabled,
                  gridEditorAutowrapEnabled, idInTreesEnabled, treesPreferredSortType, showRealtimeProgressDetails,
                  automaticallyCloseRealtimeProgressDetails, expandAllButtonEnabled, horizontallyScrollableTablesEnabled,
                  defaultSutAutomaticallySelectedInGui, defaultUserAutomaticallySelectedInGui,
                  defaultAgentAutomaticallySelectedInGui, defaultRichTextHeight, descriptionRichTextSutHeight,
                  introductionRichTextSutHeight, conclusionRichTextSutHeight, descriptionRichTextReqHeight,
                  descriptionRichTextSpecHeight, descriptionRichTextTestHeight, descriptionRichTextTestcaseHeight,
                  descriptionRichTextBugHeight, stepToReproduceRichTextBugHeight, dashboardBugToFixSorting,
                  dashboardBugToVerifySorting, coverageInSutTreeEnabled, coverageNumbersInSutTreeEnabled,
                  qualityInSutTreeEnabled, qualityNumbersInSutTreeEnabled, sutNumbersInSutTreeEnabled,
                  coverageInRequirementTreeEnabled, coverageNumbersInRequirementTreeEnabled,
                  requirementNumbersInRequirementTreeEnabled, coverageInSpecificationTreeEnabled,
                  coverageNumbersInSpecificationTreeEnabled, specificationNumbersInSpecificationTreeEnabled,
                  testNumbersInTestTreeEnabled, testcaseNumbersInTestTreeEnabled, defectNumbersInTestTreeEnabled,
                  progressInCampaignTreeEnabled, progressNumbersInCampaignTreeEnabled, resultInCampaignTreeEnabled,
                  resultNumbersInCampaignTreeEnabled, campaignNumbersInCampaignTreeEnabled,
                  campaignSessionNumbersInCampaignTreeEnabled, exploratorySessionNumbersInCampaignTreeEnabled,
                  defectNumbersInDefectTreeEnabled, testNumbersInDefectTreeEnabled, projectNumbersInProjectTreeEnabled,
                  sprintNumbersInProjectTreeEnabled, taskNumbersInProjectTreeEnabled, userNumbersInUserTreeEnabled,
                  assetNumbersInAssetTreeEnabled, agentNumbersInAgentTreeEnabled,
                  attachmentNumbersInAttachmentTreeEnabled, sqlReportNumbersInSqlReportTreeEnabled,
                  coverageOnRootNodeEnabled, coverageOnCategoryNodeEnabled, coverageOnFolderNodeEnabled,
                  resultsTestcasesOnRootNodeEnabled, resultsTestcasesOnCategoryNodeEnabled,
                  resultsTestcasesOnFolderNodeEnabled, resultsStepsOnRootNodeEnabled, resultsStepsOnCategoryNodeEnabled,
                  resultsStepsOnFolderNodeEnabled, resultsComparisonsOnRootNodeEnabled,
                  resultsComparisonsOnFolderNodeEnabled, statisticsRequirementsOnRootNodeEnabled,
                  statisticsRequirementsOnFolderNodesEnabled, statisticsSpecificationsOnRootNodeEnabled,
                  statisticsSpecificationsOnFolderNodesEnabled, statisticsTestsOnRootNodeEnabled,
                  statisticsTestsOnCategoryNodesEnabled, statisticsTestsOnFolderNodesEnabled,
                  statisticsDefectsOnRootNodeEnabled, statisticsDefectsOnFolderNodesEnabled,
                  statisticsDefectsOnSutNodesEnabled, statisticsDefectsProgressionOnRootNodeEnabled,
                  statisticsDefectsProgressionOnFolderNodesEnabled, statisticsDefectsProgressionOnSutNodesEnabled);
            properties.setPropertiesFilePath(absolutePath + "/" + "xstudio.conf");
            properties.saveProperties();

            CRequirementConfProperties requirementProperties = new CRequirementConfProperties(new String[]{requirementSelection},
                  new String[]{requirementAuthentication}, new String[]{requirementUsername}, new String[]{requirementPassword},
                  new String[]{requirementSynchronous}, new String[]{requirementUrlPattern},
                  new String[]{requirementUrlNewRequirement}, new String[]{requirementUrlXmlRpcServer},
                  new String[]{requirementUrlXmlRpcServerPostfixIssues}, new String[]{requirementUrlXmlRpcServerPostfixProjects},
                  new String[]{requirementFilterProjects}, new String[]{requirementFilterIssueTypes},
                  new String[]{requirementFilterStatus}, new String[]{requirementFilterCustomArgument},
                  new String[]{requirementCustomFields}, new String[]{requirementAcceptAnyCertificate},
                  new String[]{requirementCertificate}, new String[]{requirementColorsStatus},
                  new String[]{requirementColorsPriority});
            requirementProperties.setPropertiesFilePath(absolutePath + "/" + "requirement.conf");
            requirementProperties.saveProperties();

            CBugTrackingConfProperties bugTrackingProperties = new CBugTrackingConfProperties(new String[]{bugTrackingSelection},
                  new String[]{bugJarPath}, new String[]{bugClassPath}, new String[]{bugServer}, new String[]{bugName},
                  new String[]{bugTemplate}, new String[]{bugAuthentication}, new String[]{bugUsername},
                  new String[]{bugPassword}, new String[]{bugSynchronous}, new String[]{bugUrlPattern},
                  new String[]{bugUrlNewBug}, new String[]{bugUrlXmlRpcServer}, new String[]{bugUrlXmlRpcServerPostfixIssues},
                  new String[]{bugUrlXmlRpcServerPostfixProjects}, new String[]{bugFilterProjects},
                  new String[]{bugFilterIssueTypes}, new String[]{bugFilterStatus}, new String[]{bugFilterCustomArgument},
                  new String[]{bugCustomFields}, new String[]{bugEncoding}, new String[]{bugAcceptAnyCertificate},
                  new String[]{bugCertificate}, new String[]{bugColorsStatus}, new String[]{bugColorsSeverity},
                  new String[]{bugColorsPriority}, new String[]{bugShowPlatformField}, new String[]{bugShowOsField},
                  new String[]{bugShowFixTargetDateField}, new String[]{bugShowFixTargetVersionField},
                  new String[]{bugShowFixPatchesField});
            bugTrackingProperties.setPropertiesFilePath(absolutePath + "/" + "bugtracking.conf");
            bugTrackingProperties.saveProperties();

            JOptionPane.showMessageDialog(AppSettings.rootFrame,
                  AppContext.localization.getTerm("info.content.Copy_exported_conf_to_server",
                        new File(absolutePath + "/" + "xstudio.conf").toString() + ", "
                        + new File(absolutePath + "/" + "requirement.conf").toString() + ", "
                        + new File(absolutePath + "/" + "bugtracking.conf").toString()),
                  AppContext.localization.getTerm("info.title.Configuration_successfully_saved"),
                  JOptionPane.INFORMATION_MESSAGE);
            auditChangedSettings();
            PanelNavigator.exitApplication(true, true);
         }
         return;
      }
      CUtils.showErrorMessage(null, "Missing entry", "One or several mandatory input have been left empty",
                              "Please, check that all the mandatory input are filled", 0);
   }

   /**
    * Adds audit for changed options
   */
   private void auditChangedSettings()
   {
   //** Get variables
      Vector<FormPanel> allTabs = new Vector<FormPanel>();
      allTabs.add(databaseTab);
      allTabs.add(notificationsTab);
      allTabs.add(ldapTab);
      allTabs.add(snmpTab);
      allTabs.add(riskTab);
      allTabs.add(visualsTab);
      allTabs.add(attachmentsTab);
      allTabs.add(miscTab);
      allTabs.add(advancedTab);
      allTabs.add(requirementsTab);
      allTabs.add(bugTrackingTab);
      allTabs.add(kalistickCoverityTab);
      allTabs.add(cometTab);
      allTabs.add(guiTab);
      allTabs.add(treeColumnsTab);
      allTabs.add(metricsTab);
     //**** Add to AuditService
      Calendar date = CCalendarUtils.getTimezonedInstance();
      for(FormPanel tab: allTabs)
      {
         for(FormField item: (HashSet<FormField>) tab.getModifiedValues())
         {
               if((ServiceLocator.getInserter() != null) && (AppSettings.currentUserId != null))
            {
               ServiceLocator.getInserter().insertChange("0", "0", CCalendarUtils.calendarToString(date),
                       AppContext.currentUserId,
                       "72",
                       "[" + tab.getName2() + "] " + item.getLabel().getText()
                       + " : " + item.getText2()+ " --> " + item.getStringValue());
            }
            else if(ServiceLocator.getInserter() != null)
            {
               ServiceLocator.getInserter().insertChange("0", "0", CCalendarUtils.calendarToString(date),
                                             "10", "72",
                                             "[" + tab.getName2() + "] " + item.getLabel().getText()
                                            + " : " + item.getText2()+ " --> " + item.getStringValue());
            }
         }
      }
   }
//**********************************************************************************************************************
//** Dispose

   /**
   *
   * Disposes the displayed information dialog.
   *
   **/
   public void disposeDialog()
   {
      dialog.dispose();

   } //** End of disposeDialog(void) method


  //**********************************************************************************************************************
  //** PATCHES

   /**
    * Apply patches on settings changes
    */
   public void applyPatches()
   {
      CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[main          ]  ", "Applying automatic patches because of settings changes...");
      int apply;

   //** Specification tree disabled
      if(AppContext.cacheDirty)
      {
         String body = "<u>IMPORTANT</u>: It seems you decided to disable the specification tree.<br/><br/>"
                 +"The system can now try to create automatically all the direct links<br/>"
                 + "between requirements and tests based on the current relationships between"
                 + "<br/>requirements, specifications and tests." + "<br/>"
                 + "All your former links between requirements and specifications or between "
                 + "specifications and tests<br/>will become obsolete and "
                 +"<b><font color=\"#ff0000\">will be deleted</font></b> by the system to cleanup the database!<br/>";

         Object option[] = new Object[]
         {
            AppContext.localization.getTerm("button.yes"), AppContext.localization.getTerm("button.no")
         };

         Object question = "Are you sure you want to continue?<br/><br/>"
                 +"If the system was already configured with specifications disabled (or if you're not so sure), "
                 + "press <b>No</b><br/>";

         if(CUtils.showQuestionNoYesMessage(null, "Relationships", body, question, JOptionPane.QUESTION_MESSAGE, option) == 0)
         {
            apply = new CPatch_DisableSpecificationTree().apply();
            apply = (apply < 0)? -1:apply;

            CTraceUtils.trace((short)3, AppSettings.traceLevel, true,
                              "[thread utils  ]  ",
                              "result (0=success; -1=failure): " + apply);
         }

         AppContext.cacheDirty = false;
      }

 //** Specification tree enabled
      if(AppContext.sortAscending)
      {
         String body = "<u>IMPORTANT</u>: It seems you decided to enable the specification tree.<br/><br/>"
                 + "This means that all your former direct coverage between requirements and tests"
                 + "<br/>will become obsolete and "
                 +"<b><font color=\"#ff0000\">will be deleted</font></b> by the system to cleanup the database!"
                 + "<br/>"
                 + "You will need to rebuild your coverage through direct links between requirements, specifications and tests.<br/>";

         Object option[] = new Object[]
         {
            AppContext.localization.getTerm("button.yes"), AppContext.localization.getTerm("button.no")
         };

         Object question = "Are you sure you want to continue?<br/><br/>"
                 +"If the system was already configured with specifications enabled (or if you're not so sure), "
                 + "press <b>No</b><br/>";

         if(CUtils.showQuestionNoYesMessage(null, "Relationships", body, question, JOptionPane.QUESTION_MESSAGE, option) == 0)
         {
            apply = new CPatch_EnableSpecificationTree().apply();
            apply = (apply < 0)? -1:apply;

            CTraceUtils.trace((short)3, AppSettings.traceLevel, true,
                              "[thread utils  ]  ",
                              "result (0=success; -1=failure): " + apply);
         }

         AppContext.sortAscending = false;
      }

    //** IF: REQUIREMENTS CONNECTOR changed
      if(AppContext.isOffline)
      {
         String body = "<u>IMPORTANT</u>: It seems you decided to change the source of your requirements.<br/><br/>"
                 + "This means that all your former relationships between SUTs and requirements or between requirements and specifications"
                 + "<br/>or between requirements and tests will become obsolete and "
                 +"<b><font color=\"#ff0000\">will be deleted</font></b> by the system to cleanup the database!";


         Object question = "Are you sure you want to continue?<br/><br/>"
                 +"If you did not change the source of the requirements (or if you're not so sure), " + "press <b>No</b><br/>";

         Object option[] = new Object[]
         {
            AppContext.localization.getTerm("button.yes"), AppContext.localization.getTerm("button.no")
         };

         if(CUtils.showQuestionNoYesMessage(null, "Requirements source", body, question, JOptionPane.QUESTION_MESSAGE, option) == 0)
         {
            apply = new CPatch_DeleteRequirementLinks(AppContext.hasChanges).apply();
            apply = (apply < 0)? -1:apply;
            CTraceUtils.trace((short)3, AppSettings.traceLevel, true,
                    "[thread utils  ]  ",
                    "result (0=success; -1=failure): " + apply);
         }
         AppContext.isOffline = false;

      }
      //** IF: BUGS CONNECTOR changed
      if(AppContext.loggedIn)
      {
         String body = "<u>IMPORTANT</u>: It seems you you Decided to change the source of your bugs.<br/><br/>"
                 + "This means that all your former relationships between bugs and test executions"
                 + "<br/>will become obsolete and "
                 +"<b><font color=\"#ff0000\">will be deleted</font></b> by the system to cleanup the database!";


         Object question = "Are you sure you want to continue?<br/><br/>"
                 +"If you did not change the source of the bugs (or if you're not so sure), " + "press <b>No</b><br/>";

         Object option[] = new Object[]
         {
            AppContext.localization.getTerm("button.yes"), AppContext.localization.getTerm("button.no")
         };

         if(CUtils.showQuestionNoYesMessage(null, "Bugs source", body, question, JOptionPane.QUESTION_MESSAGE, option) == 0)
         {
            apply = new CPatch_DeleteDefectLinks().apply();
            apply = (apply < 0)? -1:apply;

            CTraceUtils.trace((short)3, AppSettings.traceLevel, true,
                              "[thread utils  ]  ",
                              "result (0=success; -1=failure): " + apply);
         }
         AppContext.loggedIn = false;
      }
   }

} //** End of class SettingsDialog
