/*
 * Builds a non-modal dialog from XML form fragments supplied by PreferencesFormBuilder. There is
 * one FormPanel per requirement connector and one per bug-tracking connector, each in nested tabs,
 * next to GUI, tree-columns and metrics forms. buildDialog must run before doSubmit, because it
 * creates the forms that doSubmit reads. doSubmit reads each form item by numeric id into a
 * CUserPreferencesConfProperties, then stores and saves it. It then resets the application config
 * backup from the server config, applies the preferences and disposes the dialog. doCancel only
 * disposes.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.conf_properties.CApplicationConfProperties;
import com.zenrano.xcommon.conf_properties.CUserPreferencesConfProperties;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.IconDialog;

import java.awt.BorderLayout;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.w3c.dom.Node;

/**
 *
 * The class is the dialog containing the preferences of the connected user: the user's own
 * settings for each requirement and bug-tracking connector, and the GUI, tree columns and metrics
 * settings overriding the server ones. The form fragments come from PreferencesFormBuilder; the
 * values are read back by item id, in the order CUserPreferencesConfProperties takes them (the
 * same order the REST API uses, ApiHandlers.saveUserPreferences).
 *
 */
public class DialogOwner implements ImportTask
{
//** Variables
   /** text of the connector "Settings" choice that lets the user's settings override the server's */
   private static final String USE_SERVER_AND_USER_SETTINGS = "Server + user (non-empty settings below will override the server settings)";

   private final Class                  appClass;          // class for main application
   /**
    * Created in the constructor, filled and shown by buildDialog, and disposed by close.
    */
   private final JDialog                dialog;            // resulting dialog
   /**
    * Created once in the constructor. The lengths of its section arrays fix how many connector
    * forms buildDialog creates, and therefore the array lengths doSubmit builds.
    */
   private final PreferencesFormBuilder formTexts;         // texts of forms
   /**
    * Stays null until buildDialog runs. Index i holds connector number i + 1.
    */
   private FormPanel[]                  requirementTabs;   // one form per requirement connector
   private FormPanel[]                  bugTrackingTabs;   // one form per bug-tracking connector
   private FormPanel                    guiTab;            // GUI Form
   private FormPanel                    treeColumnsTab;    // Tree Columns Form
   private FormPanel                    metricsTab;        // Metrics Form

//**********************************************************************************************************************
//** Constructor

   /**
   *
   * Constructs a new <code>DialogOwner</code>.
   *
   * @param appClass          the class for the main application
   *
   */
   public DialogOwner(Class appClass)
   {
      this.appClass = appClass;

   //** Create base Dialog
      dialog = new IconDialog(false);
      dialog.setTitle(AppSettings.localization.getTerm("window_title.User_preferences"));
      // Being non-modal, setVisible in buildDialog returns at once instead of blocking the caller.
      dialog.setModal(false);

   //** Form texts from the current preferences
      formTexts = new PreferencesFormBuilder();
   }

//**********************************************************************************************************************
//** GUI

   /**
   *
   * Builds and shows the dialog.
   *
   */
   public void buildDialog()
   {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[user prefs    ]  ", "building user preferences dialog...");

   //** Initialize parent dialog
      dialog.getContentPane().setLayout(new BorderLayout());
      dialog.addWindowListener(new WindowCloseListener2(this));

   //** General Toolbar
      ControlBar controlBar = new ControlBar(0L + 1L + 2L, this);

   //** Build Panels
   //* Requirements connectors
      JTabbedPane requirementsTab = new JTabbedPane();
      requirementsTab.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
      // If there are no sections, the tab pane is empty and doSubmit passes zero-length connector
      // arrays.
      requirementTabs = new FormPanel[formTexts.requirementSections.length];
      for (int i = 0; i < requirementTabs.length; i++)
      {
         // Wrapping the fragment in a single form element gives the XML one root even when the
         // fragment holds several sibling elements. getFirstChild returns that form element.
         Node requirementForm = CXmlDocumentFactory.createXMLDoc("<form>" + formTexts.requirementSections[i] + "</form>").getFirstChild();
         // Numbers shown to the user are 1-based: index 0 becomes "Requirement Connector #1" with
         // the path "Connectors/Requirements/1".
         requirementTabs[i] = new FormPanel(null, "Requirement Connector #" + (i + 1) + " user preferences", requirementForm, "Connectors/Requirements/" + (i + 1));
         requirementsTab.add("Requirement Connector #" + (i + 1), requirementTabs[i].getRootPanel());
      }

   //* Bug-Tracking connectors
      JTabbedPane bugTrackingTab = new JTabbedPane();
      bugTrackingTab.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
      bugTrackingTabs = new FormPanel[formTexts.bugTrackingSections.length];
      for (int i = 0; i < bugTrackingTabs.length; i++)
      {
         Node bugTrackingForm = CXmlDocumentFactory.createXMLDoc("<form>" + formTexts.bugTrackingSections[i] + "</form>").getFirstChild();
         // This uses the same 1-based numbering and wrapping as the requirement forms, under the
         // "Connectors/Bug-Tracking" path.
         bugTrackingTabs[i] = new FormPanel(null, "Bug-tracking Connector #" + (i + 1) + " user preferences", bugTrackingForm, "Connectors/Bug-Tracking/" + (i + 1));
         bugTrackingTab.add("Bug-Tracking Connector #" + (i + 1), bugTrackingTabs[i].getRootPanel());
      }

      // Holds the two connector tab panes as its own sub-tabs, so connector forms sit two tab
      // levels deep.
      JTabbedPane connectorTab = new JTabbedPane();
      connectorTab.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
      connectorTab.add("Requirements", requirementsTab);
      connectorTab.add("Bug-Tracking", bugTrackingTab);

   //* Interface Panel
      Node interfaceForm = CXmlDocumentFactory.createXMLDoc("<form>" + formTexts.generalSettingsXml + "</form>").getFirstChild();
      String interfaceDescription = "<html>The following settings are used to customize the GUI of XStudio.<br/><br/></html>";
      guiTab = new FormPanel(null, interfaceDescription, interfaceForm, "GUI");

   //* Tree Columns Panel
      Node treeColumnsForm = CXmlDocumentFactory.createXMLDoc("<form>" + formTexts.treeSettingsXml + "</form>").getFirstChild();
      String treeColumnsDescription = "<html>The following settings are used to show or hide specific columns in the trees of XStudio.<br/><br/></html>";
      treeColumnsTab = new FormPanel(null, treeColumnsDescription, treeColumnsForm, "Tree Columns");

   //* Metrics Panel
      Node metricsForm = CXmlDocumentFactory.createXMLDoc("<form>" + formTexts.statisticsSettingsXml + "</form>").getFirstChild();
      String metricsDescription = "<html>The following settings are used to activate or not certain metrics (that may be impacting the global performance) on the GUI of XStudio.<br/><br/></html>";
      metricsTab = new FormPanel(null, metricsDescription, metricsForm, "Optional Metrics");

   //* Preferences Panel
      HeaderBar header = new HeaderBar("User Preferences");
      JTabbedPane preferencesTab = new JTabbedPane();
      preferencesTab.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
      preferencesTab.add("Connectors", connectorTab);
      preferencesTab.add("GUI", guiTab.getRootPanel());
      preferencesTab.add("Tree Columns", treeColumnsTab.getRootPanel());
      preferencesTab.add("Optional Metrics", metricsTab.getRootPanel());

      JPanel centerPanel = new JPanel(new BorderLayout());
      centerPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
      centerPanel.add(preferencesTab, BorderLayout.CENTER);

   //* Build Preferences Panel
      JPanel preferencesPanel = new JPanel(new BorderLayout());
      preferencesPanel.add(header.getLabel(), BorderLayout.NORTH);
      preferencesPanel.add(centerPanel, BorderLayout.CENTER);
      preferencesPanel.add(controlBar.getButtonPanel(), BorderLayout.SOUTH);
      // The preferred and maximum sizes get the same CDimension, so pack sizes the dialog to it.
      preferencesPanel.setPreferredSize(new CDimension(1.0F, 1200, 930));
      preferencesPanel.setMaximumSize(new CDimension(1.0F, 1200, 930));

   //* Add panel and paint properly
      dialog.getContentPane().add(preferencesPanel, BorderLayout.CENTER);

   //** Show
      dialog.pack();
      // With a null argument, Swing centers the dialog on the screen.
      dialog.setLocationRelativeTo(null);
      dialog.toFront();
      dialog.setVisible(true);
      dialog.repaint();
      dialog.validate();
   }

   /**
   *
   * Returns the dialog showing the preferences.
   *
   */
   public JDialog getDialog()
   {
      return dialog;
   }

//**********************************************************************************************************************
//** Behaviours

   /**
   *
   * Saves the preferences of the connected user, applies them and closes the dialog.
   *
   */
   public void doSubmit()
   {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[user prefs    ]  ", "submit pressed");

   //* CONNECTORS SETTINGS (a form per connector, in connector order)
      int nbRequirementConnectors = requirementTabs.length;
      // Eight parallel arrays with one slot per connector, indexed like requirementTabs.
      String[] requirementUserBasedSettingsEnabled = new String[nbRequirementConnectors];
      String[] requirementUserSpecificUsername = new String[nbRequirementConnectors];
      String[] requirementUserSpecificPassword = new String[nbRequirementConnectors];
      String[] requirementProjects = new String[nbRequirementConnectors];
      String[] requirementIssueTypes = new String[nbRequirementConnectors];
      String[] requirementStatus = new String[nbRequirementConnectors];
      String[] requirementCustomArgument = new String[nbRequirementConnectors];
      String[] requirementCustomFields = new String[nbRequirementConnectors];
      for (int i = 0; i < nbRequirementConnectors; i++)
      {
         // The result is "1" only when the choice text equals USE_SERVER_AND_USER_SETTINGS
         // exactly. Any other text, or null, gives "0".
         requirementUserBasedSettingsEnabled[i] = USE_SERVER_AND_USER_SETTINGS.equals(requirementTabs[i].getItemValue(121)) ? "1" : "0";
         // valueOrEmpty turns a null item into "", so the connector arrays hold no nulls.
         requirementUserSpecificUsername[i] = valueOrEmpty(requirementTabs[i].getItemValue(7));
         requirementUserSpecificPassword[i] = valueOrEmpty(requirementTabs[i].getItemValue(8));
         requirementProjects[i] = valueOrEmpty(requirementTabs[i].getItemValue(12));
         requirementIssueTypes[i] = valueOrEmpty(requirementTabs[i].getItemValue(13));
         requirementStatus[i] = valueOrEmpty(requirementTabs[i].getItemValue(14));
         requirementCustomArgument[i] = valueOrEmpty(requirementTabs[i].getItemValue(328));
         requirementCustomFields[i] = valueOrEmpty(requirementTabs[i].getItemValue(329));
      }

      int nbBugTrackingConnectors = bugTrackingTabs.length;
      String[] bugTrackingUserBasedSettingsEnabled = new String[nbBugTrackingConnectors];
      String[] bugTrackingUserSpecificUsername = new String[nbBugTrackingConnectors];
      String[] bugTrackingUserSpecificPassword = new String[nbBugTrackingConnectors];
      String[] bugTrackingProjects = new String[nbBugTrackingConnectors];
      String[] bugTrackingIssueTypes = new String[nbBugTrackingConnectors];
      String[] bugTrackingStatus = new String[nbBugTrackingConnectors];
      String[] bugTrackingCustomArgument = new String[nbBugTrackingConnectors];
      String[] bugTrackingCustomFields = new String[nbBugTrackingConnectors];
      for (int i = 0; i < nbBugTrackingConnectors; i++)
      {
         // The settings choice here is item 122 instead of 121. The other item ids match the
         // requirement forms.
         bugTrackingUserBasedSettingsEnabled[i] = USE_SERVER_AND_USER_SETTINGS.equals(bugTrackingTabs[i].getItemValue(122)) ? "1" : "0";
         bugTrackingUserSpecificUsername[i] = valueOrEmpty(bugTrackingTabs[i].getItemValue(7));
         bugTrackingUserSpecificPassword[i] = valueOrEmpty(bugTrackingTabs[i].getItemValue(8));
         bugTrackingProjects[i] = valueOrEmpty(bugTrackingTabs[i].getItemValue(12));
         bugTrackingIssueTypes[i] = valueOrEmpty(bugTrackingTabs[i].getItemValue(13));
         bugTrackingStatus[i] = valueOrEmpty(bugTrackingTabs[i].getItemValue(14));
         bugTrackingCustomArgument[i] = valueOrEmpty(bugTrackingTabs[i].getItemValue(328));
         bugTrackingCustomFields[i] = valueOrEmpty(bugTrackingTabs[i].getItemValue(329));
      }

   //* GUI, TREE COLUMNS and METRICS SETTINGS (item ids of the PreferencesFormBuilder fragments)
      int[] guiIds = {37, 47, 58, 36, 48, 38, 22, 240, 35, 146, 69, 59};
      // Array lengths must match the indexes used in the constructor call below: 12 here for gui,
      // and 15 for gui2. A shorter array would throw ArrayIndexOutOfBoundsException there.
      int[] guiIds2 = {144, 167, 168, 156, 157, 202, 203, 158, 159, 160, 161, 162, 163, 251, 252};
      // This array has 31 ids, read as tree[0] to tree[30]. The metric ids that follow number 24,
      // read as metrics[0] to metrics[23].
      int[] treeColumnIds = {93, 94, 28, 95, 96, 97, 98, 99, 100, 101, 102, 103, 104, 149, 74, 105, 75, 106, 107, 108, 109, 110, 150, 111, 112, 113, 114, 115, 116, 117, 118};
      int[] metricIds = {44, 45, 46, 53, 54, 55, 50, 51, 52, 56, 57, 84, 85, 86, 87, 88, 89, 90, 91, 92, 139, 151, 152, 153};

      // Unlike the connector values, these are not passed through valueOrEmpty.
      String[] gui = readItems(guiTab, guiIds);
      // Zoom, font size and percentTab are read apart from the id arrays because their constructor
      // arguments fall between the gui and gui2 groups.
      String zoom = guiTab.getItemValue(145);
      // The selected text goes through fontSizeValue, and concatenation with "" turns the result
      // into its string form.
      String fontSize = PreferencesFormBuilder.fontSizeValue(guiTab.getItemValue(120)) + "";
      String percentTab = guiTab.getItemValue(123);
      String[] gui2 = readItems(guiTab, guiIds2);
      String[] tree = readItems(treeColumnsTab, treeColumnIds);
      String[] metrics = readItems(metricsTab, metricIds);

      // Arguments are positional: user id, the gui values, zoom, fontSize, percentTab, gui2, tree,
      // metrics, then the eight requirement arrays and the eight bug-tracking arrays.
      CUserPreferencesConfProperties userPreferences = new CUserPreferencesConfProperties(AppSettings.currentUserId,
            gui[0], gui[1], gui[2], gui[3], gui[4], gui[5], gui[6], gui[7], gui[8], gui[9], gui[10], gui[11],
            zoom, fontSize, percentTab,
            gui2[0], gui2[1], gui2[2], gui2[3], gui2[4], gui2[5], gui2[6], gui2[7], gui2[8], gui2[9], gui2[10], gui2[11], gui2[12], gui2[13], gui2[14],
            tree[0], tree[1], tree[2], tree[3], tree[4], tree[5], tree[6], tree[7], tree[8], tree[9], tree[10], tree[11], tree[12], tree[13], tree[14], tree[15],
            tree[16], tree[17], tree[18], tree[19], tree[20], tree[21], tree[22], tree[23], tree[24], tree[25], tree[26], tree[27], tree[28], tree[29], tree[30],
            metrics[0], metrics[1], metrics[2], metrics[3], metrics[4], metrics[5], metrics[6], metrics[7], metrics[8], metrics[9], metrics[10], metrics[11],
            metrics[12], metrics[13], metrics[14], metrics[15], metrics[16], metrics[17], metrics[18], metrics[19], metrics[20], metrics[21], metrics[22], metrics[23],
            requirementUserBasedSettingsEnabled, requirementUserSpecificUsername, requirementUserSpecificPassword, requirementProjects,
            requirementIssueTypes, requirementStatus, requirementCustomArgument, requirementCustomFields,
            bugTrackingUserBasedSettingsEnabled, bugTrackingUserSpecificUsername, bugTrackingUserSpecificPassword, bugTrackingProjects,
            bugTrackingIssueTypes, bugTrackingStatus, bugTrackingCustomArgument, bugTrackingCustomFields);

   //* Store, then re-apply the preferences over a fresh copy of the server settings
      AppSettings.userPreferences = userPreferences;
      // The new object is put in AppSettings before it is saved.
      userPreferences.saveProperties();
      // The clone gives the backup its own property table, so later writes to the backup leave
      // applicationConfig's table untouched. It is rebuilt before applyPreferences runs.
      AppSettings.applicationConfigBackup = new CApplicationConfProperties((Properties) AppSettings.applicationConfig.getProperties().clone());
      DialogManager.applyPreferences();

      // The dialog closes only after the preferences have been saved and applied.
      close();
   }

   /**
   *
   * Closes the dialog without saving.
   *
   */
   public void doCancel()
   {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[user prefs    ]  ", "cancel pressed");
      close();
   }

   /**
   *
   * Disposes the dialog.
   *
   */
   public void close()
   {
      // Only disposes; nothing is read from the forms or saved.
      dialog.dispose();
   }

   /**
    * Values of the given items of a form, in the order of the ids.
    */
   private static String[] readItems(FormPanel form, int[] ids)
   {
      // Result slot i holds the value of item ids[i]; for example, ids {93, 94} gives the values
      // of items 93 and 94 in that order.
      String[] values = new String[ids.length];
      for (int i = 0; i < ids.length; i++)
      {
         values[i] = form.getItemValue(ids[i]);
      }
      return values;
   }

   /**
    * Maps null to "" and returns any other value unchanged.
    */
   private static String valueOrEmpty(String value)
   {
      return (value == null) ? "" : value;
   }
}
