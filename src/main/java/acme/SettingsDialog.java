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
   private XmlFormPanel      databaseTab;                 // Database Form
   private XmlFormPanel      notificationsTab;            // SMTP Form
   private XmlFormPanel      ldapTab;                     // LDAP Form
   private XmlFormPanel      snmpTab;                     // SNMP Form
   private XmlFormPanel      riskTab;                     // Risk Weight Form
   private XmlFormPanel      visualsTab;                  // Company Branding Form
   private XmlFormPanel      terminologyTab;              // Terminology Form
   private XmlFormPanel      advancedTab;                 // advanced Admin Form
   private XmlFormPanel      miscTab;                     // general Admin Form
   private XmlFormPanel      attachmentsTab;              // Attachments Form
   private XmlFormPanel      requirementsTab;             // Requirements Form
   private XmlFormPanel      bugTrackingTab;              // Bug Tracking Form
   private XmlFormPanel      kalistickCoverityTab;        // Kalistick/Coverity Form
   private XmlFormPanel      cometTab;                    // Comet Form
   private XmlFormPanel      guiTab;                      // interface Admin Form
   private XmlFormPanel      treeColumnsTab;              // Tree Columns Form
   private XmlFormPanel      metricsTab;                  // Metrics Form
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

      databaseTab = new XmlFormPanel(null, databaseDescription, databaseForm, "Database");

   //* Notifications Panel
      Node notificationsForm = CXmlDocumentFactory.createXMLDoc("<form>" + formTexts.smtpForm + "</form>").getFirstChild();
      String notificationsDescription = "<html>The following settings are used by the system to send all the" +
                                        " <b>email notifications</b>.<br/>Check your company email settings (in your mailer options" +
                                        " - Outlook, Notes, Thunderbird, etc.) and provide the same.<br/><br/></html>";

      notificationsTab = new XmlFormPanel(null, notificationsDescription, notificationsForm, "Notifications");

   //* LDAP Panel
      Node ldapForm = CXmlDocumentFactory.createXMLDoc("<form>" + formTexts.ldapForm + "</form>").getFirstChild();
      String ldapDescription = "<html>The following settings are used by the system to connect to your <b>LDAP/Active Directory</b> service.<br/>" +
                               "This allows the users to login with their centralized login/password (rather than using the integrated" +
                               " authentication mechanism).<br/><br/></html>";

       ldapTab = new XmlFormPanel(null, ldapDescription, ldapForm, "LDAP/Active Directory");

   //* SNMP Panel
      Node snmpForm = CXmlDocumentFactory.createXMLDoc("<form>" + formTexts.snmpForm + "</form>").getFirstChild();
      String snmpDescription = "<html>The following settings are used by the system to retrieve real-time information (CPU consumption," +
                               " RAM usage etc.) about some<br/>specific resources (servers, hardware devices etc.)" +
                               " on the network while tests are being executed.<br/><br/></html>";

       snmpTab = new XmlFormPanel(null, snmpDescription, snmpForm, "SNMP");

   //* Risk Weight Panel
      String riskWeightForm = "<form>" + formTexts.riskWeightForm + "</form>";
      URL prob = ImportTask.class.getClassLoader().getResource("resources/icons/RiskAnalysisFormula.png");
      Node riskForm = CXmlDocumentFactory.createXMLDoc(riskWeightForm).getFirstChild();
      String riskDescription = "<html>The following settings are used by the system to calculate the probability (P) of the risk when performing a risk analysis.<br/><br/>" +
                               "<img src=\"" + prob + "\"/><br/><br/></html>";

       riskTab = new XmlFormPanel(null, riskDescription, riskForm, "Risk Analysis");

   //* Company Branding Panel
      Node companyBrandingForm = CXmlDocumentFactory.createXMLDoc("<form>" + formTexts.companyBrandingForm + "</form>").getFirstChild();
      String companyBrandingDescription = "<html>The following settings are used to customize the visuals in "
                                          + "XStudio.<br/><br/></html>";
      visualsTab = new XmlFormPanel(null, companyBrandingDescription, companyBrandingForm, "Visuals");

   //* Terminology Panel
      Node terminologyForm = CXmlDocumentFactory.createXMLDoc("<form>" + formTexts.terminologyForm + "</form>").getFirstChild();
      String terminologyDescription = "<html>The following settings are used to customize the terminology used in "
                                          + "XStudio.<br/><br/></html>";
      terminologyTab = new XmlFormPanel(null, terminologyDescription, terminologyForm, "Terminology");

   //* Attachments Panel
      Node attachmentsForm = CXmlDocumentFactory.createXMLDoc("<form>" + formTexts.attachmentsForm + "</form>").getFirstChild();
      String attachmentsDescription = "<html>The following settings are used by the system to know where to store all the attachments.<br/>" +
                                  "If you do not expect to store a large number of attachments just keep the default <code>Database</code> option.<br/>" +
                                  "If you expect a lot of files to be stored (or very big files), then you should opt for one of the available " +
                                  "File System-oriented storage.<br/><br/></html>";
      attachmentsTab = new XmlFormPanel(null, attachmentsDescription, attachmentsForm, "Attachments");
      ((ComboBoxFormItem)attachmentsTab.getItem(70).getComponent()).updateDependentFields();

   //* General Panel
      Node generalForm = CXmlDocumentFactory.createXMLDoc("<form>" + formTexts.generalForm + "</form>").getFirstChild();
      String generalDescription = "<html></html>";

      miscTab = new XmlFormPanel(null, generalDescription, generalForm, "Miscellaneous");

   //* Advanced Panel
      Node proForm = CXmlDocumentFactory.createXMLDoc("<form>" + formTexts.behaviourForm + "</form>").getFirstChild();
      String proDescription = "<html>The following settings are used to tune the system. Only for experts!<br/><br/></html>";

      advancedTab = new XmlFormPanel(null, proDescription, proForm, "Advanced");

   //* Requirements Panel
      Node requirementsForm = CXmlDocumentFactory.createXMLDoc("<form>" + formTexts.requirementConnectorForms[0] + "</form>").getFirstChild();
      String requirementsDescription = "<html>If you are not using the <code>Integrated</code> Requirement Management module," +
                                       " the following settings will define how to connect to the third-party system.<br/>" +
                                       "You can click on the individual help buttons to" +
                                       " get more details on each parameter.<br/><br/></html>";

      requirementsTab = new XmlFormPanel(null, requirementsDescription, requirementsForm, "Connectors/Requirements");
      ((ComboBoxFormItem)requirementsTab.getItem(1).getComponent()).updateDependentFields();


      if(((ComboBoxFormItem)requirementsTab.getItem(137).getComponent()).isEnabled())
      {
         ((ComboBoxFormItem)requirementsTab.getItem(137).getComponent()).updateDependentFields();
      }


   //* Bug-Tracking Panel
      Node bugTrackingForm = CXmlDocumentFactory.createXMLDoc("<form>" + formTexts.bugTrackingConnectorForms[0] + "</form>").getFirstChild();
      String bugTrackingDescription = "<html>If you are not using the integrated Bug-Tracking Management module," +
                                      " the following settings will define how to connect to the third-party system.<br/>" +
                                      "You can click on the individual help buttons to" +
                                      " get more details on each parameter.<br/><br/></html>";
      bugTrackingTab = new XmlFormPanel(null, bugTrackingDescription, bugTrackingForm, "Connectors/Bug-Tracking");
      ((ComboBoxFormItem)bugTrackingTab.getItem(1).getComponent()).updateDependentFields();


      if(((ComboBoxFormItem)bugTrackingTab.getItem(138).getComponent()).isEnabled())
      {
         ((ComboBoxFormItem)bugTrackingTab.getItem(138).getComponent()).updateDependentFields();
      }


   //* Kalistick/Coverity Panel
      Node kalistickForm = CXmlDocumentFactory.createXMLDoc("<form>" + formTexts.kalistickForm + "</form>").getFirstChild();
      String kalistickDescription = "<html>The following settings will define how to interface with Kalistick/Coverity Test Advisor (if relevant).<br/><br/></html>";
      kalistickCoverityTab = new XmlFormPanel(null, kalistickDescription, kalistickForm, "Connectors/Kalistick/Coverity Test Advisor");

   //* Comet Panel
      Node cometForm = CXmlDocumentFactory.createXMLDoc("<form>" + formTexts.cometForm + "</form>").getFirstChild();
      String cometDescription = "<html>The following settings will define how to interface with Comet AI Prioritization (if relevant).<br/><br/></html>";
      cometTab = new XmlFormPanel(null, cometDescription, cometForm, "Connectors/Comet AI Prioritization");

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

      guiTab = new XmlFormPanel(null, interfaceDescription, interfaceForm, "Server Preferences/GUI");

   //* Tree Columns Panel
      Node treeColumnsForm = CXmlDocumentFactory.createXMLDoc("<form>" + formTexts.treeDisplayForm + "</form>").getFirstChild();
      String treeColumnsDescription = "<html>The following settings are used to show or hide specific columns" +
                                    " in the trees of "
                                          + "XStudio.<br/><br/></html>";

      treeColumnsTab = new XmlFormPanel(null, treeColumnsDescription, treeColumnsForm, "Server Preferences/Tree Columns");

   //* Metrics Panel
      Node metricsForm = CXmlDocumentFactory.createXMLDoc("<form>" + formTexts.coverageForm + "</form>").getFirstChild();
      String metricsDescription = "<html>The following settings are used to activate or not certain metrics (that may be impacting the global performance) on the GUI of "
                                  + "XStudio.<br/><br/></html>";

      metricsTab = new XmlFormPanel(null, metricsDescription, metricsForm, "Server Preferences/Optional Metrics");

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
      HeaderLabel header = new HeaderLabel("Server Settings");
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
            if (!AppContext.requirementConf.requirementSelection.equals(requirementSelection))
            {
               AppContext.isOffline = true;
               AppContext.hasChanges = requirementSelection.equals("Integrated");
            }
            if (bugJarPathMandatory && !new File("jdbc/" + bugJarPath).exists() && !new File("build/lib/" + bugJarPath).exists())
            {
               CUtils.showErrorMessage(null, "Wrong path",
                                       AppContext.localization.getTerm("error.content._Missing_file",
                                                                       "&lt;xstudio_install_dir&gt;/xstudio/jdbc/" + bugJarPath),
                                       AppContext.localization.getTerm("error.resolution.Set_valid_jdbc_driver"), 0);
               return;
            }
            if (!AppContext.bugTrackingConf.bugTrackingSelection.equals(bugTrackingSelection))
            {
               AppContext.loggedIn = true;
            }

         //** Refill application properties
            AppContext.appConfFile.setDatabaseType(databaseType);
            AppContext.appConfFile.setJarPath(jarPath);
            AppContext.appConfFile.setClassPath(classPath);
            AppContext.appConfFile.setServer(server);
            AppContext.appConfFile.setName(databaseName);
            AppContext.appConfFile.setTemplate(template);
            AppContext.appConfFile.setUsername(username);
            AppContext.appConfFile.setPassword(password);
            AppContext.appConfFile.setAcceptAnyCertificate(acceptAnyCertificate.equalsIgnoreCase("1"));
            AppContext.appConfFile.setCertificate(certificate);
            AppContext.appConfFile.setMaxNumberConnections(Integer.parseInt(maxNumberConnections));
            AppContext.appConfFile.setMysqlSortCollation(mysqlSortCollation);
            AppContext.appConfFile.setSshTunnelingEnabled(sshTunnelingEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setSshTunnelingServer(sshTunnelingServer);
            AppContext.appConfFile.setSshTunnelingUseXStudioLoginUsernamePassword(sshTunnelingUseLoginCredentials.equalsIgnoreCase("1"));
            AppContext.appConfFile.setSshTunnelingUsername(sshTunnelingUsername);
            AppContext.appConfFile.setSshTunnelingPassword(sshTunnelingPassword);
            AppContext.appConfFile.setSshTunnelingPort(Integer.parseInt(sshTunnelingPort));
            AppContext.appConfFile.setSshTunnelingSourcePort(Integer.parseInt(sshTunnelingSourcePort));
            AppContext.appConfFile.setSshTunnelingDestinationPort(Integer.parseInt(sshTunnelingDestinationPort));
            AppContext.appConfFile.setRestApiBaseUrl(restApiBaseUrl);
            AppContext.appConfFile.setRestApiDefaultUsername(restApiDefaultUsername);
            AppContext.appConfFile.setRestApiDefaultPassword(restApiDefaultPassword);
            AppContext.appConfFile.setSmtpHost(smtpHost);
            AppContext.appConfFile.setSmtpPort(smtpPort);
            AppContext.appConfFile.setSmtpUsername(smtpUsername);
            AppContext.appConfFile.setSmtpPassword(smtpPassword);
            AppContext.appConfFile.setSmtpFrom(smtpFrom);
            AppContext.appConfFile.setSmtpSecureConnection(smtpSecureConnection);
            AppContext.appConfFile.setSmtpCertificate(smtpCertificate);
            AppContext.appConfFile.setEmailNotificationPerFailedTestcaseEnabled(notifyPerFailedTestcase.equalsIgnoreCase("1"));
            AppContext.appConfFile.setEmailNotificationOnlyOnStatusChangeEnabled(notifyOnlyOnStatusChange.equalsIgnoreCase("1"));
            AppContext.appConfFile.setLdapEnabled(ldapEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setLdapRoot(ldapRoot);
            AppContext.appConfFile.setLdapUserFilter(ldapUserFilter);
            AppContext.appConfFile.setLdapNameAttribute(ldapNameAttribute);
            AppContext.appConfFile.setLdapEmailAttribute(ldapEmailAttribute);
            AppContext.appConfFile.setLdapConnectionUsername(ldapConnectionUsername);
            AppContext.appConfFile.setLdapConnectionPassword(ldapConnectionPassword);
            AppContext.appConfFile.setLdapConnectionUrl(ldapConnectionUrl);
            AppContext.appConfFile.setLdapFollowReferral(ldapFollowReferral.equalsIgnoreCase("1"));
            AppContext.appConfFile.setLdapCertificate(ldapCertificate);
            AppContext.appConfFile.setSnmpCommunityName(snmpCommunityName);
            AppContext.appConfFile.setSnmpVersion(snmpVersion);
            AppContext.appConfFile.setRiskProbabilityUsageWeight(Integer.parseInt(riskUsageWeight));
            AppContext.appConfFile.setRiskProbabilityComplexityWeight(Integer.parseInt(riskComplexityWeight));
            AppContext.appConfFile.setRiskProbabilityMaturityWeight(Integer.parseInt(riskMaturityWeight));
            AppContext.appConfFile.setRiskLimitMaximum(Integer.parseInt(riskLimitMaximum));
            AppContext.appConfFile.setRiskLimitHigh(Integer.parseInt(riskLimitHigh));
            AppContext.appConfFile.setRiskLimitModerate(Integer.parseInt(riskLimitModerate));
            AppContext.appConfFile.setCompanySplashscreen(companySplashscreen);
            AppContext.appConfFile.setCompanyLogo(companyLogo);
            AppContext.appConfFile.setCompanyIcon(companyIcon);
            AppContext.appConfFile.setCompanyIntroPage(companyIntroPage);
            AppContext.appConfFile.setAppTitle(appTitle);
            AppContext.appConfFile.setReportDocxHeader(reportDocxHeader);
            AppContext.appConfFile.setTerminologySut(terminologySut);
            AppContext.appConfFile.setTerminologyRequirement(terminologyRequirement);
            AppContext.appConfFile.setTerminologySpecification(terminologySpecification);
            AppContext.appConfFile.setTerminologyBug(terminologyBug);
            AppContext.appConfFile.setTerminologyAgent(terminologyAgent);
            AppContext.appConfFile.setTerminologyComment(terminologyComment);
            AppContext.appConfFile.setTerminologyRequirementStatusNew(requirementStatusNew);
            AppContext.appConfFile.setTerminologyRequirementStatusAck(requirementStatusAck);
            AppContext.appConfFile.setTerminologyRequirementStatusApproved(requirementStatusApproved);
            AppContext.appConfFile.setTerminologySpecificationStatusNew(specificationStatusNew);
            AppContext.appConfFile.setTerminologySpecificationStatusAck(specificationStatusAck);
            AppContext.appConfFile.setTerminologySpecificationStatusApproved(specificationStatusApproved);
            AppContext.appConfFile.setTerminologyTestStatusNew(testStatusNew);
            AppContext.appConfFile.setTerminologyTestStatusAck(testStatusAck);
            AppContext.appConfFile.setTerminologyTestStatusApproved(testStatusApproved);
            AppContext.appConfFile.setTerminologyCampaignSessionStatusNew(campaignSessionStatusNew);
            AppContext.appConfFile.setTerminologyCampaignSessionStatusAck(campaignSessionStatusAck);
            AppContext.appConfFile.setTerminologyCampaignSessionStatusApproved(campaignSessionStatusApproved);
            AppContext.appConfFile.setTerminologyDefectStatusNew(defectStatusNew);
            AppContext.appConfFile.setTerminologyDefectStatusAssigned(defectStatusAssigned);
            AppContext.appConfFile.setTerminologyDefectStatusAck(defectStatusAck);
            AppContext.appConfFile.setTerminologyDefectStatusResolved(defectStatusResolved);
            AppContext.appConfFile.setTerminologyDefectStatusClosed(defectStatusClosed);
            AppContext.appConfFile.setTerminologySprintStatusNew(sprintStatusNew);
            AppContext.appConfFile.setTerminologySprintStatusRunning(sprintStatusRunning);
            AppContext.appConfFile.setTerminologySprintStatusFinished(sprintStatusFinished);
            AppContext.appConfFile.setAttachmentsStorageType(attachmentsStorageType);
            AppContext.appConfFile.setAttachmentsTestExecutionAttachmentMaxSize(Integer.parseInt(testExecutionAttachmentMaxSize));
            AppContext.appConfFile.setAttachmentsStandardAttachmentMaxSize(Integer.parseInt(standardAttachmentMaxSize));
            AppContext.appConfFile.setAttachmentsFileSystemPath(attachmentsFileSystemPath);
            AppContext.appConfFile.setAttachmentsFileSystemUsername(attachmentsFileSystemUsername);
            AppContext.appConfFile.setAttachmentsFileSystemPassword(attachmentsFileSystemPassword);
            AppContext.appConfFile.setRichTextVerificationEnabled(richTextVerificationEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setSpellCheckerEnabled(spellCheckerEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setTestplanAutocompletionEnabled(testplanAutocompletionEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setDefectSubmissionEnabled(defectSubmissionEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setNotImplementedTestcaseNotificationEnabled(notImplementedTestcaseNotificationEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setDefectExternalIdEditionEnabled(defectExternalIdEditionEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setDefaultReadyForManualRun(defaultReadyForManualRun.equalsIgnoreCase("1"));
            AppContext.appConfFile.setDefaultReadyForAutomatedRun(defaultReadyForAutomatedRun.equalsIgnoreCase("1"));
            AppContext.appConfFile.setSubmitButtonFirst(submitButtonFirst.equalsIgnoreCase("1"));
            AppContext.appConfFile.setAutoSubmitEnabled(autoSubmitEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setRememberLastUserInLoginScreen(rememberLastUserInLoginScreen.equalsIgnoreCase("1"));
            AppContext.appConfFile.setLogoutTimeout(Integer.parseInt(logoutTimeout));
            AppContext.appConfFile.setDatesReferenceTimezone(datesReferenceTimezone);
            AppContext.appConfFile.setDailyProcessScheduleTime(dailyProcessScheduleTime);
            AppContext.appConfFile.setServletTraceLevel(servletTraceLevel);
            AppContext.appConfFile.setSpecificationInLifecycleEnabled(specificationInLifecycleEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setTriggerImplementation(triggerImplementation);
            AppContext.appConfFile.setModelsAndGlossariesRepositoryUrl(modelsAndGlossariesRepositoryUrl);
            AppContext.appConfFile.setTimeoutKeepaliveApplication(Integer.parseInt(timeoutKeepaliveApplication));
            AppContext.appConfFile.setTimeoutKeepaliveBug(Integer.parseInt(timeoutKeepaliveBug));
            AppContext.appConfFile.setTimeoutKeepaliveRequirement(Integer.parseInt(timeoutKeepaliveRequirement));
            AppContext.appConfFile.setTimeoutRealtimeProgressDetails(Integer.parseInt(timeoutRealtimeProgressDetails));
            AppContext.appConfFile.setIgnoreNotExecutableInProgressAndQuality(ignoreNotExecutableInProgressAndQuality.equalsIgnoreCase("1"));
            AppContext.appConfFile.setNotExecutableSignificantResultInHistory(notExecutableSignificantResultInHistory.equalsIgnoreCase("1"));
            AppContext.appConfFile.setNotExecutableSignificantResultInSteps(notExecutableSignificantResultInSteps.equalsIgnoreCase("1"));
            AppContext.appConfFile.setNotExecutableSignificantResultInTestcases(notExecutableSignificantResultInTestcases.equalsIgnoreCase("1"));
            AppContext.appConfFile.setSessionExportForScriptingEnabled(sessionExportForScriptingEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setSessionExportDestinationFolder(sessionExportDestinationFolder);
            AppContext.appConfFile.setSessionExportScriptPath(sessionExportScriptPath);
            AppContext.appConfFile.setOfflineModeEnabled(offlineModeEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setCheckConnectorRequirementServerSettings(checkConnectorRequirementServerSettings.equalsIgnoreCase("1"));
            AppContext.appConfFile.setCheckConnectorBugTrackingServerSettings(checkConnectorBugTrackingServerSettings.equalsIgnoreCase("1"));
            AppContext.appConfFile.setOneLinkOnSutTriggersCoverage(oneLinkOnSutTriggersCoverage.equalsIgnoreCase("1"));
            AppContext.appConfFile.setOneLinkOnRequirementTriggersCoverage(oneLinkOnRequirementTriggersCoverage.equalsIgnoreCase("1"));
            AppContext.appConfFile.setOneLinkOnSpecificationTriggersCoverage(oneLinkOnSpecificationTriggersCoverage.equalsIgnoreCase("1"));
            AppContext.appConfFile.setSessionRerunAuthorized(sessionRerunAuthorized.equalsIgnoreCase("1"));
            AppContext.appConfFile.setManualSessionRerunAuthorized(manualSessionRerunAuthorized.equalsIgnoreCase("1"));
            AppContext.appConfFile.setEverySingleStepInitializedToNotExecuted(everySingleStepInitializedToNotExecuted.equalsIgnoreCase("1"));
            AppContext.appConfFile.setCommentsMandatoryWithManualTesting(commentsMandatoryWithManualTesting.equalsIgnoreCase("1"));
            AppContext.appConfFile.setCommentsTemplate(commentsTemplate);
            AppContext.appConfFile.setAssistantGenerationBugsWithManualTestingEnabled(assistantGenerationBugsWithManualTesting.equalsIgnoreCase("1"));
            AppContext.appConfFile.setBugsMandatoryForFailedTestsWithManualTesting(bugsMandatoryForFailedTestsWithManualTesting.equalsIgnoreCase("1"));
            AppContext.appConfFile.setPreferredLoadingMethod(preferredLoadingMethod);
            AppContext.appConfFile.setMaxNumberFailedAuthentication(Integer.parseInt(maxNumberFailedAuthentication));
            AppContext.appConfFile.setPasswordMinimumCharacterMaxNumber(Integer.parseInt(passwordMinimumCharacterMaxNumber));
            AppContext.appConfFile.setPasswordMustIncludeUppercaseCharacter(passwordMustIncludeUppercase.equalsIgnoreCase("1"));
            AppContext.appConfFile.setPasswordMustIncludeLowercaseCharacter(passwordMustIncludeLowercase.equalsIgnoreCase("1"));
            AppContext.appConfFile.setPasswordMustIncludeSpecialCharacter(passwordMustIncludeSpecial.equalsIgnoreCase("1"));
            AppContext.appConfFile.setPasswordMustIncludeNumberCharacter(passwordMustIncludeNumber.equalsIgnoreCase("1"));
            AppContext.appConfFile.setPasswordNonIdentical(Integer.parseInt(passwordNonIdentical));
            AppContext.appConfFile.setPasswordExpirationDelay(Integer.parseInt(passwordExpirationDelay));
            AppContext.appConfFile.setDowngradePolicyReqImpactSpecEnabled(downgradeReqImpactSpecEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setDowngradePolicyReqImpactTestEnabled(downgradeReqImpactTestEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setDowngradePolicySpecImpactTestEnabled(downgradeSpecImpactTestEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setDowngradePolicyTestImpactTestcaseEnabled(downgradeTestImpactTestcaseEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setDowngradePolicySpecStatusUpdatedTo(downgradeSpecStatusUpdatedTo);
            AppContext.appConfFile.setDowngradePolicyTestStatusUpdatedTo(downgradeTestStatusUpdatedTo);
            AppContext.appConfFile.setDowngradePolicyTestcaseIsAuthoredDisabled(downgradeTestcaseIsAuthoredDisabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setDowngradePolicyTestcaseIsDevelopedDisabled(downgradeTestcaseIsDevelopedDisabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setUpdatePolicyReqImpactSpecEnabled(updateReqImpactSpecEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setUpdatePolicyReqImpactTestEnabled(updateReqImpactTestEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setUpdatePolicySpecImpactTestEnabled(updateSpecImpactTestEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setUpdatePolicyTestImpactTestcaseEnabled(updateTestImpactTestcaseEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setUpdatePolicySpecStatusUpdatedTo(updateSpecStatusUpdatedTo);
            AppContext.appConfFile.setUpdatePolicyTestStatusUpdatedTo(updateTestStatusUpdatedTo);
            AppContext.appConfFile.setUpdatePolicyTestcaseIsAuthoredDisabled(updateTestcaseIsAuthoredDisabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setUpdatePolicyTestcaseIsDevelopedDisabled(updateTestcaseIsDevelopedDisabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setCoverageRequirementStatusEnabled(coverageRequirementStatusEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setCoverageRequirementStatusNewPercent(Integer.parseInt(coverageRequirementStatusNewPercent));
            AppContext.appConfFile.setCoverageRequirementStatusAckPercent(Integer.parseInt(coverageRequirementStatusAckPercent));
            AppContext.appConfFile.setCoverageRequirementStatusApprovedPercent(Integer.parseInt(coverageRequirementStatusApprovedPercent));
            AppContext.appConfFile.setCoverageRequirementPriorityEnabled(coverageRequirementPriorityEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setCoverageRequirementPriorityLowWeight(Integer.parseInt(coverageRequirementPriorityLowWeight));
            AppContext.appConfFile.setCoverageRequirementPriorityNormalWeight(Integer.parseInt(coverageRequirementPriorityNormalWeight));
            AppContext.appConfFile.setCoverageRequirementPriorityHighWeight(Integer.parseInt(coverageRequirementPriorityHighWeight));
            AppContext.appConfFile.setCoverageSpecificationStatusEnabled(coverageSpecificationStatusEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setCoverageSpecificationStatusNewPercent(Integer.parseInt(coverageSpecificationStatusNewPercent));
            AppContext.appConfFile.setCoverageSpecificationStatusAckPercent(Integer.parseInt(coverageSpecificationStatusAckPercent));
            AppContext.appConfFile.setCoverageSpecificationStatusApprovedPercent(Integer.parseInt(coverageSpecificationStatusApprovedPercent));
            AppContext.appConfFile.setCoverageSpecificationPriorityEnabled(coverageSpecificationPriorityEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setCoverageSpecificationPriorityLowWeight(Integer.parseInt(coverageSpecificationPriorityLowWeight));
            AppContext.appConfFile.setCoverageSpecificationPriorityNormalWeight(Integer.parseInt(coverageSpecificationPriorityNormalWeight));
            AppContext.appConfFile.setCoverageSpecificationPriorityHighWeight(Integer.parseInt(coverageSpecificationPriorityHighWeight));
            AppContext.appConfFile.setCoverageTestStatusAndExecutabilityEnabled(coverageTestStatusAndExecutabilityEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setCoverageTestStatusNewPercent(Integer.parseInt(coverageTestStatusNewPercent));
            AppContext.appConfFile.setCoverageTestStatusAckPercent(Integer.parseInt(coverageTestStatusAckPercent));
            AppContext.appConfFile.setCoverageTestStatusApprovedPercent(Integer.parseInt(coverageTestStatusApprovedPercent));
            AppContext.appConfFile.setKalistickIntegrationEnabled(kalistickIntegrationEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setKalistickUrlStart(kalistickUrlStart);
            AppContext.appConfFile.setKalistickUrlStop(kalistickUrlStop);
            AppContext.appConfFile.setKalistickUrlAddCookie(kalistickUrlAddCookie);
            AppContext.appConfFile.setCometIntegrationEnabled(cometIntegrationEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setCometRestApiUrl(cometRestApiUrl);
            AppContext.appConfFile.setCometRestApiKey(cometRestApiKey);

         //** Refill requirement properties
            AppContext.requirementConfFile.setRequirementSelection(requirementSelection, 0);
            AppContext.requirementConfFile.setAuthentication(requirementAuthentication, 0);
            AppContext.requirementConfFile.setUsername(requirementUsername, 0);
            AppContext.requirementConfFile.setPassword(requirementPassword, 0);
            AppContext.requirementConfFile.setSynchronous(requirementSynchronous.equalsIgnoreCase("1"), 0);
            AppContext.requirementConfFile.setUrlPattern(requirementUrlPattern, 0);
            AppContext.requirementConfFile.setUrlNewRequirement(requirementUrlNewRequirement, 0);
            AppContext.requirementConfFile.setUrlXmlRpcServer(requirementUrlXmlRpcServer, 0);
            AppContext.requirementConfFile.setUrlXmlRpcServerPostfixIssues(requirementUrlXmlRpcServerPostfixIssues, 0);
            AppContext.requirementConfFile.setUrlXmlRpcServerPostfixProjects(requirementUrlXmlRpcServerPostfixProjects, 0);
            AppContext.requirementConfFile.setFilterProjects(requirementFilterProjects, 0);
            AppContext.requirementConfFile.setFilterIssueTypes(requirementFilterIssueTypes, 0);
            AppContext.requirementConfFile.setFilterStatus(requirementFilterStatus, 0);
            AppContext.requirementConfFile.setFilterCustomArgument(requirementFilterCustomArgument, 0);
            AppContext.requirementConfFile.setCustomFields(requirementCustomFields, 0);
            AppContext.requirementConfFile.setAcceptAnyCertificate(requirementAcceptAnyCertificate.equalsIgnoreCase("1"), 0);
            AppContext.requirementConfFile.setCertificate(requirementCertificate, 0);
            AppContext.requirementConfFile.setColorsStatus(requirementColorsStatus, 0);
            AppContext.requirementConfFile.setColorsPriority(requirementColorsPriority, 0);

         //** Refill bug-tracking properties
            AppContext.bugTrackingConfFile.setBugTrackingSelection(bugTrackingSelection, 0);
            AppContext.bugTrackingConfFile.setJarPath(bugJarPath, 0);
            AppContext.bugTrackingConfFile.setClassPath(bugClassPath, 0);
            AppContext.bugTrackingConfFile.setServer(bugServer, 0);
            AppContext.bugTrackingConfFile.setName(bugName, 0);
            AppContext.bugTrackingConfFile.setTemplate(bugTemplate, 0);
            AppContext.bugTrackingConfFile.setAuthentication(bugAuthentication, 0);
            AppContext.bugTrackingConfFile.setUsername(bugUsername, 0);
            AppContext.bugTrackingConfFile.setPassword(bugPassword, 0);
            AppContext.bugTrackingConfFile.setSynchronous(bugSynchronous.equalsIgnoreCase("1"), 0);
            AppContext.bugTrackingConfFile.setUrlPattern(bugUrlPattern, 0);
            AppContext.bugTrackingConfFile.setUrlNewBug(bugUrlNewBug, 0);
            AppContext.bugTrackingConfFile.setUrlXmlRpcServer(bugUrlXmlRpcServer, 0);
            AppContext.bugTrackingConfFile.setUrlXmlRpcServerPostfixIssues(bugUrlXmlRpcServerPostfixIssues, 0);
            AppContext.bugTrackingConfFile.setUrlXmlRpcServerPostfixProjects(bugUrlXmlRpcServerPostfixProjects, 0);
            AppContext.bugTrackingConfFile.setFilterProjects(bugFilterProjects, 0);
            AppContext.bugTrackingConfFile.setFilterIssueTypes(bugFilterIssueTypes, 0);
            AppContext.bugTrackingConfFile.setFilterStatus(bugFilterStatus, 0);
            AppContext.bugTrackingConfFile.setFilterCustomArgument(bugFilterCustomArgument, 0);
            AppContext.bugTrackingConfFile.setCustomFields(bugCustomFields, 0);
            AppContext.bugTrackingConfFile.setEncoding(bugEncoding, 0);
            AppContext.bugTrackingConfFile.setAcceptAnyCertificate(bugAcceptAnyCertificate.equalsIgnoreCase("1"), 0);
            AppContext.bugTrackingConfFile.setCertificate(bugCertificate, 0);
            AppContext.bugTrackingConfFile.setColorsStatus(bugColorsStatus, 0);
            AppContext.bugTrackingConfFile.setColorsSeverity(bugColorsSeverity, 0);
            AppContext.bugTrackingConfFile.setColorsPriority(bugColorsPriority, 0);
            AppContext.bugTrackingConfFile.setShowPlatformField(bugShowPlatformField.equalsIgnoreCase("1"), 0);
            AppContext.bugTrackingConfFile.setShowOsField(bugShowOsField.equalsIgnoreCase("1"), 0);
            AppContext.bugTrackingConfFile.setShowFixTargetDateField(bugShowFixTargetDateField.equalsIgnoreCase("1"), 0);
            AppContext.bugTrackingConfFile.setShowFixTargetVersionField(bugShowFixTargetVersionField.equalsIgnoreCase("1"), 0);
            AppContext.bugTrackingConfFile.setShowFixPatchesField(bugShowFixPatchesField.equalsIgnoreCase("1"), 0);

         //** Refill server preferences
            AppContext.appConfFile.setMaxNumberSelectedNodesAutoExpanded(Integer.parseInt(maxNumberSelectedNodesAutoExpanded));
            AppContext.appConfFile.setMaxAgeCompletedItemsInDashboard(Integer.parseInt(maxAgeCompletedItemsInDashboard));
            AppContext.appConfFile.setMaxResultsItemsAutoGenerated(Integer.parseInt(maxResultsItemsAutoGenerated));
            AppContext.appConfFile.setDefaultTestcaseProcedureEditor(defaultTestcaseProcedureEditor);
            AppContext.appConfFile.setRichTextOnTestcaseProcedureEnabled(richTextOnTestcaseProcedureEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setGridEditorAutowrapEnabled(gridEditorAutowrapEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setIdInTreesEnabled(idInTreesEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setTreesPreferredSortType(treesPreferredSortType);
            AppContext.appConfFile.setShowRealtimeProgressDetails(showRealtimeProgressDetails.equalsIgnoreCase("1"));
            AppContext.appConfFile.setAutomaticallyCloseRealtimeProgressDetails(automaticallyCloseRealtimeProgressDetails.equalsIgnoreCase("1"));
            AppContext.appConfFile.setExpandAllButtonEnabled(expandAllButtonEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setHorizontallyScrollableTablesEnabled(horizontallyScrollableTablesEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setDefaultSutAutomaticallySelectedInGUI(defaultSutAutomaticallySelectedInGui.equalsIgnoreCase("1"));
            AppContext.appConfFile.setDefaultUserAutomaticallySelectedInGUI(defaultUserAutomaticallySelectedInGui.equalsIgnoreCase("1"));
            AppContext.appConfFile.setDefaultAgentAutomaticallySelectedInGUI(defaultAgentAutomaticallySelectedInGui.equalsIgnoreCase("1"));
            AppContext.appConfFile.setDefaultRichTextHeight(Integer.parseInt(defaultRichTextHeight));
            AppContext.appConfFile.setDescriptionRichTextSutHeight(Integer.parseInt(descriptionRichTextSutHeight));
            AppContext.appConfFile.setIntroductionRichTextSutHeight(Integer.parseInt(introductionRichTextSutHeight));
            AppContext.appConfFile.setConclusionRichTextSutHeight(Integer.parseInt(conclusionRichTextSutHeight));
            AppContext.appConfFile.setDescriptionRichTextReqHeight(Integer.parseInt(descriptionRichTextReqHeight));
            AppContext.appConfFile.setDescriptionRichTextSpecHeight(Integer.parseInt(descriptionRichTextSpecHeight));
            AppContext.appConfFile.setDescriptionRichTextTestHeight(Integer.parseInt(descriptionRichTextTestHeight));
            AppContext.appConfFile.setDescriptionRichTextTestcaseHeight(Integer.parseInt(descriptionRichTextTestcaseHeight));
            AppContext.appConfFile.setDescriptionRichTextBugHeight(Integer.parseInt(descriptionRichTextBugHeight));
            AppContext.appConfFile.setStepToReproduceRichTextBugHeight(Integer.parseInt(stepToReproduceRichTextBugHeight));
            AppContext.appConfFile.setDashboardBugToFixSorting(dashboardBugToFixSorting);
            AppContext.appConfFile.setDashboardBugToVerifySorting(dashboardBugToVerifySorting);
            AppContext.appConfFile.setCoverageInSutTreeEnabled(coverageInSutTreeEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setCoverageNumbersInSutTreeEnabled(coverageNumbersInSutTreeEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setQualityInSutTreeEnabled(qualityInSutTreeEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setQualityNumbersInSutTreeEnabled(qualityNumbersInSutTreeEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setSutNumbersInSutTreeEnabled(sutNumbersInSutTreeEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setCoverageInRequirementTreeEnabled(coverageInRequirementTreeEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setCoverageNumbersInRequirementTreeEnabled(coverageNumbersInRequirementTreeEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setRequirementNumbersInRequirementTreeEnabled(requirementNumbersInRequirementTreeEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setCoverageInSpecificationTreeEnabled(coverageInSpecificationTreeEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setCoverageNumbersInSpecificationTreeEnabled(coverageNumbersInSpecificationTreeEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setSpecificationNumbersInSpecificationTreeEnabled(specificationNumbersInSpecificationTreeEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setTestNumbersInTestTreeEnabled(testNumbersInTestTreeEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setTestcaseNumbersInTestTreeEnabled(testcaseNumbersInTestTreeEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setDefectNumbersInTestTreeEnabled(defectNumbersInTestTreeEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setProgressInCampaignTreeEnabled(progressInCampaignTreeEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setProgressNumbersInCampaignTreeEnabled(progressNumbersInCampaignTreeEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setResultInCampaignTreeEnabled(resultInCampaignTreeEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setResultNumbersInCampaignTreeEnabled(resultNumbersInCampaignTreeEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setCampaignNumbersInCampaignTreeEnabled(campaignNumbersInCampaignTreeEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setCampaignSessionNumbersInCampaignTreeEnabled(campaignSessionNumbersInCampaignTreeEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setExploratorySessionNumbersInCampaignTreeEnabled(exploratorySessionNumbersInCampaignTreeEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setDefectNumbersInDefectTreeEnabled(defectNumbersInDefectTreeEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setTestNumbersInDefectTreeEnabled(testNumbersInDefectTreeEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setProjectNumbersInProjectTreeEnabled(projectNumbersInProjectTreeEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setSprintNumbersInProjectTreeEnabled(sprintNumbersInProjectTreeEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setTaskNumbersInProjectTreeEnabled(taskNumbersInProjectTreeEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setUserNumbersInUserTreeEnabled(userNumbersInUserTreeEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setAssetNumbersInAssetTreeEnabled(assetNumbersInAssetTreeEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setAgentNumbersInAgentTreeEnabled(agentNumbersInAgentTreeEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setAttachmentNumbersInAttachmentTreeEnabled(attachmentNumbersInAttachmentTreeEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setSqlReportNumbersInSqlReportTreeEnabled(sqlReportNumbersInSqlReportTreeEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setCoverageOnRootNodeEnabled(coverageOnRootNodeEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setCoverageOnCategoryNodeEnabled(coverageOnCategoryNodeEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setCoverageOnFolderNodeEnabled(coverageOnFolderNodeEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setResultsTestcasesOnRootNodeEnabled(resultsTestcasesOnRootNodeEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setResultsTestcasesOnCategoryNodeEnabled(resultsTestcasesOnCategoryNodeEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setResultsTestcasesOnFolderNodeEnabled(resultsTestcasesOnFolderNodeEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setResultsStepsOnRootNodeEnabled(resultsStepsOnRootNodeEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setResultsStepsOnCategoryNodeEnabled(resultsStepsOnCategoryNodeEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setResultsStepsOnFolderNodeEnabled(resultsStepsOnFolderNodeEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setResultsComparisonsOnRootNodeEnabled(resultsComparisonsOnRootNodeEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setResultsComparisonsOnFolderNodeEnabled(resultsComparisonsOnFolderNodeEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setStatisticsRequirementsOnRootNodeEnabled(statisticsRequirementsOnRootNodeEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setStatisticsRequirementsOnFolderNodesEnabled(statisticsRequirementsOnFolderNodesEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setStatisticsSpecificationsOnRootNodeEnabled(statisticsSpecificationsOnRootNodeEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setStatisticsSpecificationsOnFolderNodesEnabled(statisticsSpecificationsOnFolderNodesEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setStatisticsTestsOnRootNodeEnabled(statisticsTestsOnRootNodeEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setStatisticsTestsOnCategoryNodesEnabled(statisticsTestsOnCategoryNodesEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setStatisticsTestsOnFolderNodesEnabled(statisticsTestsOnFolderNodesEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setStatisticsDefectsOnRootNodeEnabled(statisticsDefectsOnRootNodeEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setStatisticsDefectsOnFolderNodesEnabled(statisticsDefectsOnFolderNodesEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setStatisticsDefectsOnSutNodesEnabled(statisticsDefectsOnSutNodesEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setStatisticsDefectsProgressionOnRootNodeEnabled(statisticsDefectsProgressionOnRootNodeEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setStatisticsDefectsProgressionOnFolderNodesEnabled(statisticsDefectsProgressionOnFolderNodesEnabled.equalsIgnoreCase("1"));
            AppContext.appConfFile.setStatisticsDefectsProgressionOnSutNodesEnabled(statisticsDefectsProgressionOnSutNodesEnabled.equalsIgnoreCase("1"));

         //** Save and reload the configurations
            AppContext.appConfFile.saveProperties();
            AppContext.applicationConf = new CApplicationConfProperties(AppContext.appConfFile.getProperties().clone());
            AppContext.requirementConfFile.saveProperties();
            AppContext.requirementConf = new CRequirementConfProperties(AppContext.requirementConfFile.getProperties().clone());
            AppContext.bugTrackingConfFile.saveProperties();
            AppContext.bugTrackingConf = new CBugTrackingConfProperties(AppContext.bugTrackingConfFile.getProperties().clone());
            SettingsReloader.reload();

            AppContext.databaseTypeCode = 1;
            if (AppContext.appConfFile.getDatabaseType().equals("Oracle"))
            {
               AppContext.databaseTypeCode = 2;
            }
            if (AppContext.appConfFile.getDatabaseType().equals("SQLServer"))
            {
               AppContext.databaseTypeCode = 3;
            }
            if (AppContext.appConfFile.getDatabaseType().equals("MariaDB"))
            {
               AppContext.databaseTypeCode = 4;
            }
            CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[main          ]  ",
                              "Database type: " + AppContext.databaseTypeCode + " (1=MySql, 2=Oracle, 3=SQLServer, 4=MariaDB)");
            CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[main          ]  ",
                              "*** If the service stops there it is because you're using a wrong version of Java (only Java 7, 8, or 9 are supported)!");
            AppContext.mailFactory = new CMailFactory(AppContext.mainFrame, smtpHost, smtpPort, smtpFrom, smtpUsername, smtpPassword,
                                                      smtpSecureConnection.equals("SSL"), smtpSecureConnection.equals("TLS"),
                                                      AppContext.traceLevel >= 4);
            auditChangedSettings();

            if (appClass == CStudioMain.class)
            {
               System.err.println("- - - - XStudio: checking app settings");
               CStudioMain.checkApplicationSettings();
            }
            else if (appClass == AgentMain.class)
            {
               System.err.println("- - - - XAgent: checking app settings");
               AgentMain.checkApplicationSettings();
            }

         //** Mark the trees as outdated
            AppContext.defectTreeReload = 1;
            AppContext.campaignTreeReload = 1;
            AppContext.testTreeReload = 1;
            if (AppContext.appConfFile.isSpecificationInLifecycleEnabled())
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

            JOptionPane.showMessageDialog(AppContext.mainFrame,
                  AppContext.localization.getTerm("info.content.Copy_exported_conf_to_server",
                        new File(absolutePath + "/" + "xstudio.conf").toString() + ", "
                        + new File(absolutePath + "/" + "requirement.conf").toString() + ", "
                        + new File(absolutePath + "/" + "bugtracking.conf").toString()),
                  AppContext.localization.getTerm("info.title.Configuration_successfully_saved"),
                  JOptionPane.INFORMATION_MESSAGE);
            auditChangedSettings();
            SessionCloser.close(true, true);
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
      Vector<XmlFormPanel> allTabs = new Vector<XmlFormPanel>();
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
      for(XmlFormPanel tab: allTabs)
      {
         for(FormItem item: (HashSet<FormItem>) tab.getModifiedValues())
         {
               if((ServiceRegistry.getAuditService() != null) && (AppContext.currentVersionNumber != null))
            {
               ServiceRegistry.getAuditService().log("0", "0", CCalendarUtils.calendarToString(date),
                       AppContext.currentVersionNumber,
                       "72",
                       "[" + tab.getName2() + "] " + item.getLabel().getText()
                       + " : " + item.getText2()+ " --> " + item.getStringValue());
            }
            else if(ServiceRegistry.getAuditService() != null)
            {
               ServiceRegistry.getAuditService().log("0", "0", CCalendarUtils.calendarToString(date),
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

            CTraceUtils.trace((short)3, AppContext.traceLevel, true,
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

            CTraceUtils.trace((short)3, AppContext.traceLevel, true,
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
            CTraceUtils.trace((short)3, AppContext.traceLevel, true,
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

            CTraceUtils.trace((short)3, AppContext.traceLevel, true,
                              "[thread utils  ]  ",
                              "result (0=success; -1=failure): " + apply);
         }
         AppContext.loggedIn = false;
      }
   }

} //** End of class SettingsDialog
