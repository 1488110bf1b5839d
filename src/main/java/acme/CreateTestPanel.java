/*
 * Builds a tabbed form for creating a test inside a folder and, on submit, validates the input and
 * writes the test, its content record, a tag, the form values and any asset links through the
 * inserter from ServiceLocator. The constructor works out the target folder from the panel it was
 * opened from, builds two XML-defined forms, three separately copied and indexed trees (author,
 * developer, assets) and a condition combo box, and lays them out as five tabs above the button
 * bar. After a successful insert chain, submit either refreshes the test tree from the server or
 * inserts a node into the local model, marks other trees as changed and logs the creation. cancel,
 * the success path of submit and each of its insert failures call cleanup and then
 * PanelNavigator.disposeCreateTest in that order; validation failures return and leave the panel
 * open.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.w3c.dom.Node;

public class CreateTestPanel extends ResultsTabsPanel
{
   private final ControlBar buttonPanel;
   private final FormPanel detailsForm;
   private final FormPanel scopeForm;
   private final TestTreePanel authorTree;
   private final TreeTableHost developerTree;
   private final TreePanel assetsTree;
   private final JComboBox conditionCombo;
   /**
    * Stays -1 when the base panel is neither a folder panel nor a test panel, and is then passed
    * as "-1" to the name check and to insertTest.
    */
   private int folderId = -1;


   public CreateTestPanel(ResultsTabsPanel baseTestPanel)
   {
      super(baseTestPanel.getTreeTableNode());

      // From a folder panel the folder is the node itself; from a test panel it is the parent of
      // the test's node, so the new test goes into the same folder as the test being shown.
      if (baseTestPanel instanceof FolderDetailsPanel)
         folderId = ((NodeInfo2) treeTableNode.getUserObject()).getId();
      else if (baseTestPanel instanceof TestDetailsPanel)
         folderId = ((NodeInfo2) ((FilterableTreeNode) ((TestDetailsPanel) baseTestPanel).getTreeTableNode().getParent()).
               getUserObject()).getId();

      String buf;
      Node n;

      buttonPanel = new ControlBar(0L + 1L + 2L, this);

      // The formItem ids are the keys submit reads back with getItemValue: 0 name, 13 type, 10
      // status, 1 priority, 2 canonical path, 3 additional info, 4 duration. Defaults are type 1,
      // status 10, priority 4 on a 0 to 10 slider and a duration of "1s"; only the name is
      // mandatory and capped at 128 characters. The help strings go through escapeAttributeString
      // so quotes in them cannot end the attribute early, and the custom field items from the
      // reader are appended inside the same form element.
      buf = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
            "<form>" +
            "<formItem type=\"string\"                 id=\"0\"  name=\"" + AppSettings.localization.getTerm("label.Name") + "\" value=\"\"   readOnly=\"false\" mandatory=\"true\" maxLength=\"128\"/>" +
            "<formItem type=\"test_type\"              id=\"13\" name=\"" + AppSettings.localization.getTerm("label.Type") + "\" value=\"1\"  readOnly=\"false\" mandatory=\"false\"/>" +
            "<formItem type=\"slider_status_generic\"  id=\"10\" name=\"" + AppSettings.localization.getTerm("label.Status") + "\" value=\"10\" parameters=\"" + TestStatusUtils.getStatusLabel((short) 10) + "\" readOnly=\"false\"/>" +
            "<formItem type=\"slider\"                 id=\"1\"  name=\"" + AppSettings.localization.getTerm("label.Priority") + "\" value=\"4\"  readOnly=\"false\" min=\"0\" max=\"10\"/>" +
            "<formItem type=\"file_browser\"           id=\"2\"  name=\"" + AppSettings.localization.getTerm("label.Canonical_path") + "\" value=\"\"   readOnly=\"false\" helpString=\"" + CTextUtils.escapeAttributeString(AppSettings.localization.getTerm("info.content.canonical_path")) + "\" maxLength=\"255\"/>" +
            "<formItem type=\"string\"                 id=\"3\"  name=\"" + AppSettings.localization.getTerm("label.Additional_info") + "\" value=\"\"   readOnly=\"false\"/>" +
            "<formItem type=\"duration\"               id=\"4\"  name=\"" + AppSettings.localization.getTerm("label.Average_Time") + "\" value=\"1s\" readOnly=\"false\" helpString=\"" + CTextUtils.escapeAttributeString(AppSettings.localization.getTerm("info.content.duration_format")) + "\"/>" +
            ServiceLocator.getReader().getCustomFieldFormItems((short) 6, false, -1, 0, true) +
            "</form>";
      // The XML declaration is not a DOM child, so the first child of the document is the form
      // element itself.
      n = CXmlDocumentFactory.createXMLDoc(buf).getFirstChild();
      ErrorHandler2.sortFormItemsByPosition(n);
      detailsForm = new FormPanel(this, null, n);
      // Ids 20 and 21 are read back in submit as the prerequisites and the description; both are
      // HTML fields opened in edit mode.
      buf = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
            "<form>" +
            "<formItem type=\"html\" id=\"20\" name=\"" + AppSettings.localization.getTerm("label.Prerequisites") + "\" value=\"\" readOnly=\"false\" mode=\"edit\"/>" +
            "<formItem type=\"html\" id=\"21\" name=\"" + AppSettings.localization.getTerm("label.Description") + "\" value=\"\" readOnly=\"false\" mode=\"edit\"/>" +
            "</form>";
      n = CXmlDocumentFactory.createXMLDoc(buf).getFirstChild();
      scopeForm = new FormPanel(this, null, n);

      // Each tree gets its own copy of the shared user tree model with its own id and name
      // indexes, so a choice made in the author tab does not move the selection in the developer
      // tab.
      final FilterableTreeNode authorNode = ObjectTreeManager.copyTree((short) 1, AppSettings.getUserTreeModel());
      final Hashtable authorIdIndex = new Hashtable(), authorNameIndex = new Hashtable();
      ObjectTreeManager.indexTree(authorNode, authorIdIndex, authorNameIndex);
      authorTree = new TestTreePanel(this, authorNode, authorIdIndex, authorNameIndex);
      final FilterableTreeNode developerNode = ObjectTreeManager.copyTree((short) 1, AppSettings.getUserTreeModel());
      final Hashtable developerIdIndex = new Hashtable(), developerNameIndex = new Hashtable();
      ObjectTreeManager.indexTree(developerNode, developerIdIndex, developerNameIndex);

      developerTree = new TreeTableHost(this, developerNode, developerIdIndex, developerNameIndex);

      // The position of each term is its rule code: submit stores
      // conditionCombo.getSelectedIndex() as the condition, so reordering these adds would change
      // the stored values. For example, selecting the third entry stores condition 2.
      final Vector conditionTerms = new Vector();
      conditionTerms.add(0, LocalizedTermUtils.getAssetRuleTerm((short) 0));
      conditionTerms.add(1, LocalizedTermUtils.getAssetRuleTerm((short) 1));
      conditionTerms.add(2, LocalizedTermUtils.getAssetRuleTerm((short) 2));
      conditionTerms.add(3, LocalizedTermUtils.getAssetRuleTerm((short) 3));
      conditionTerms.add(4, LocalizedTermUtils.getAssetRuleTerm((short) 4));
      conditionCombo = new JComboBox(conditionTerms);
      // Selects the rule 0 term, so a test created without touching the combo is stored with
      // condition 0.
      conditionCombo.setSelectedItem(LocalizedTermUtils.getAssetRuleTerm((short) 0));

      // Both labels carry the same inline stylesheet, scaled by AppSettings.scaleX and the
      // configured font size before it is embedded in the HTML.
      JLabel label = new JLabel("<html><head>" +
            (CStyleUtils.scaleCss(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize,
                  "   <style TYPE=\"text/css\">\n" +
                        "      BODY {background: #ffffff; color: black; font-size:11pt; font-family: sans-serif;}\n" +
                        "      .highlight_green     {font-weight:bold; color:#449A42}\n" +
                        "      .highlight_red       {font-weight:bold; color:#C71D15}\n" +
                        "      .highlight_blue      {font-weight:bold; color:#148AC8}\n" +
                        "      .highlight_orange    {font-weight:bold; color:#C66516}\n" +
                        "      .highlight_grey      {font-weight:bold; color:#62727A}\n" +
                        "      .highlight_lightgrey {font-weight:bold; color:#8B9BA3}\n" +
                        "      .highlight_yellow    {font-weight:bold; color:#E8CA00}\n" +
                        "   </style>\n")) +
            "</head><body>" + AppSettings.localization.getTerm("label.Set_required_assets_for_this_test") + "</body></html>"
      );
      label.setBorder(BorderFactory.createEmptyBorder(0, 4, 6, 0));
      label.setIcon(ElementIconLoader.getPreloadedIcon("WARNING"));

      JLabel _label = new JLabel("<html><head>" +
            (CStyleUtils.scaleCss(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize,
                  "   <style TYPE=\"text/css\">\n" +
                        "      BODY {background: #ffffff; color: black; font-size:11pt; font-family: sans-serif;}\n" +
                        "      .highlight_green     {font-weight:bold; color:#449A42}\n" +
                        "      .highlight_red       {font-weight:bold; color:#C71D15}\n" +
                        "      .highlight_blue      {font-weight:bold; color:#148AC8}\n" +
                        "      .highlight_orange    {font-weight:bold; color:#C66516}\n" +
                        "      .highlight_grey      {font-weight:bold; color:#62727A}\n" +
                        "      .highlight_lightgrey {font-weight:bold; color:#8B9BA3}\n" +
                        "      .highlight_yellow    {font-weight:bold; color:#E8CA00}\n" +
                        "   </style>\n")) +
            "</head><body>" + AppSettings.localization.getTerm("label.Condition_to_have_this_test_executed") + ":</body></html>"
      );

      _label.setBorder(BorderFactory.createEmptyBorder(5, 4, 0, 0));

      JPanel _panel = new JPanel(new BorderLayout());
      _panel.add(_label, "North");
      _panel.add(conditionCombo, "South");
      _panel.setBorder(BorderFactory.createEmptyBorder(0, 6, 4, 0));

      JPanel panel = new JPanel(new BorderLayout());
      panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 8, 0));
      panel.add(label, "North");
      panel.add(_panel, "West");

      // The asset tree is copied from the asset model rather than the user model; submit later
      // collects the checked ids of type 37 from it.
      final FilterableTreeNode assetsNode = ObjectTreeManager.copyTree((short) 12, AppSettings.getAssetTreeModel());
      final Hashtable assetsIdIndex = new Hashtable(), assetsNameIndex = new Hashtable();
      ObjectTreeManager.indexTree(assetsNode, assetsIdIndex, assetsNameIndex);
      assetsTree = new TreePanel(this, assetsNode, assetsIdIndex, assetsNameIndex);

      JPanel assetsPanel = new JPanel(new BorderLayout());
      assetsPanel.add(panel, "North");
      assetsPanel.add(assetsTree.getPanel(), "Center");

      // Tabs are added in display order: Details, Scope, Author, Developer, Assets.
      final JTabbedPane pane = new JTabbedPane();
      pane.setFont(AppSettings.normalPlainFont);
      pane.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
      pane.setBorder(AppSettings.panelBorder);
      pane.addTab(AppSettings.localization.getTerm("label.Details"), ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"),
            detailsForm.getRootPanel(), AppSettings.localization.getTerm("tooltip.item._set", "label.some_details"));
      pane.addTab(AppSettings.localization.getTerm("label.Scope"), null, scopeForm.getRootPanel(),
            AppSettings.localization.getTerm("tooltip.item._set", "label.the_scope"));
      pane.addTab(AppSettings.localization.getTerm("label.Author"), null, authorTree.getPanel(),
            AppSettings.localization.getTerm("tooltip.item._set", "label.the_author"));
      pane.addTab(AppSettings.localization.getTerm("label.Developer"), null, developerTree.getPanel(),
            AppSettings.localization.getTerm("tooltip.item._set", "label.the_developer"));
      pane.addTab(AppSettings.localization.getTerm("element.Assets"), null, assetsPanel,
            AppSettings.localization.getTerm("tooltip.item._set", "element.the_assets"));

      // core is the inherited content panel; the tab pane fills it and the button bar sits at the
      // bottom.
      core = new JPanel(new BorderLayout());
      core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
      core.add(pane, "Center");
      core.add(buttonPanel.getButtonPanel(), "South");
   }

   @Override
   public void cleanup()
   {
      // Only empties the Swing containers of the forms, the three trees and the button bar; the
      // fields themselves keep their references.
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt test]  ", "disposing all internal components of CPanel_CreateTest...");

      detailsForm.getRootPanel().removeAll();
      scopeForm.getRootPanel().removeAll();
      authorTree.getTreeFactory().getPanel().removeAll();
      developerTree.getTreeFactory().getPanel().removeAll();
      assetsTree.getTreeFactory().getPanel().removeAll();
      buttonPanel.getButtonPanel().removeAll();
   }

   @Override
   public void cancel()
   {
      // Nothing has been written at this point, so closing the panel discards the input.
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt test]  ", "cancel pressed");
      cleanup();
      PanelNavigator.disposeCreateTest();
   }

   @Override
   public void submit()
   {
      int testId, testCallId, insertedAssets;
      short condition;
      String name, status, priority, type, authorId, developerId, prerequisites, description, statistics, canonicalPath, additionalInfo;
      long duration;
      FilterableTreeNode node;
      UserNodeData user;

      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt test]  ", "submit pressed");

      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp def det  ]  ", "checking if all non-read-only and mandatory fields were filled...");

      // For example, two missing fields printing as "[Name, Status]" are shown as "Name, Status"
      // in bold with the plural message; a single one uses the singular message.
      Vector missingFields = detailsForm.getMissingMandatoryFields();

      if (missingFields.size() > 0)
      {
         CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Operation_impossible"),
               missingFields.size() == 1 ?
                     AppSettings.localization.getTerm("error.content._Mandatory_field_has_not_been_filled", "<b>" + CTextUtils.removeLeadingAndEndingBrackets(missingFields + "")) + "</b>" :
                     AppSettings.localization.getTerm("error.content._Mandatory_fields_have_not_been_filled", missingFields.size() + "", "<b>" + CTextUtils.removeLeadingAndEndingBrackets(missingFields + "")) + "</b>",
               AppSettings.localization.getTerm("error.resolution.Ensure_all_mandatory_fileds_are_filled"),
               0
         );
         return;
      }

      // we need to check that name is valid ... [i.e. not empty and there is no other test with same name in the folder]
      name = detailsForm.getItemValue(0);
      // An empty name is rejected on its own, with a name-specific message, even though the
      // mandatory check runs first.
      if (name.length() == 0)
      {
         CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Invalid_name"),
               AppSettings.localization.getTerm("error.content.Empty_name"),
               AppSettings.localization.getTerm("error.resolution.Set_valid_name"),
               0
         );
         return;
      }
      // Uniqueness is per folder: countRecords matches both test_name and folder_id, so the same
      // name is allowed in a different folder.
      if (ServiceLocator.getReader().countRecords("table_test", "test_name", name, "folder_id", folderId + "") > 0)
      {
         CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Invalid_name"),
               AppSettings.localization.getTerm("error.content.Item_already_exists"),
               AppSettings.localization.getTerm("error.resolution.Set_name_not_already_in_use"),
               0
         );
         return;
      }
      // retrieve test attributes
      status = detailsForm.getItemValue(10);
      priority = detailsForm.getItemValue(1);
      type = detailsForm.getItemValue(13);
      canonicalPath = detailsForm.getItemValue(2);
      additionalInfo = detailsForm.getItemValue(3);
      // A negative duration ends submit here with no message and the panel left open.
      duration = CCalendarUtils.durationStringToMillisTime(detailsForm.getItemValue(4));
      if (duration < 0) return;
      // retrieve test-call attributes
      prerequisites = scopeForm.getItemValue(20);
      description = scopeForm.getItemValue(21);
      // retrieve the ids of author & developer of current assignation...
      node = authorTree.getTreeFactory().getChosenNode();
      statistics = "";

      // The author is required: without a chosen author node nothing is written and the else
      // branch at the end shows a missing selection error.
      if (node != null)
      {
         user = (UserNodeData) node.getUserObject();
         authorId = "" + user.getId();

         // The developer is optional; the literal string "NULL" is sent to insertTest when none is
         // chosen.
         developerId = "NULL";//default value
         node = developerTree.getTreeFactory().getChosenNode();
         if (node != null)
         {
            user = (UserNodeData) node.getUserObject();
            developerId = "" + user.getId();
         }

         // The duration goes in as milliseconds, e.g. the default "1s" becomes "1000". A result of
         // zero or less is treated as a database failure.
         testId = ServiceLocator.getInserter().insertTest(name, duration + "", authorId, developerId, folderId + "");
         if (testId <= 0)
         {
            ErrorHandler2.promptRestartOnSqlError();
            cleanup();
            PanelNavigator.disposeCreateTest();
            return;
         }

         // The combo index becomes the stored condition code, matching the order of
         // conditionTerms.
         condition = (short) conditionCombo.getSelectedIndex();
         testCallId = ServiceLocator.getInserter().insertTestContent(testId + "", status, "0", type, priority, canonicalPath, description, prerequisites, additionalInfo, condition + "", "0", "", "1");

         if (testCallId <= 0)
         {
            ErrorHandler2.promptRestartOnSqlError();
            cleanup();
            PanelNavigator.disposeCreateTest();
            return;
         }

         // Tags the new content record, not the test, so it uses testCallId.
         if (ServiceLocator.getInserter().tagTest(testCallId + "", "10") <= 0)
         {
            ErrorHandler2.promptRestartOnSqlError();
            cleanup();
            PanelNavigator.disposeCreateTest();
            return;
         }

         // Writes the details form values keyed by the content id; a result of zero or less closes
         // the panel like the other insert failures.
         if (ErrorHandler2.sendFormValues(detailsForm, testCallId + "", false) <= 0)
         {
            ErrorHandler2.promptRestartOnSqlError();
            cleanup();
            PanelNavigator.disposeCreateTest();
            return;
         }

         //now take care of the assets
         Vector v = assetsTree.getTreeFactory().getCheckedIdsOfType((short) 37);
         if (v.size() > 0)
         {
            insertedAssets = ServiceLocator.getInserter().linkAssetsToTest(v, testId + "");
            // A count mismatch is reported as a database error and closes the panel, although the
            // test is already saved; the caches, local model and activity log are not updated.
            if (insertedAssets != v.size())
            {
               CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt test]  ", "number of inserted assets: " + insertedAssets + " - should be " + v.size() + " !!!");
               ErrorHandler2.promptRestartOnSqlError();
               cleanup();
               PanelNavigator.disposeCreateTest();
               return;
            }
         }

         // are there any triggers to execute ?
         if (AppSettings.trigger != null && AppSettings.trigger.onTestCreated(testId, name, Short.parseShort(status), Short.parseShort(priority), Short.parseShort(type)).getResult() != 1)
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[main          ]  ", "trigger.onTestCreated() returned a failure!");

         // ========================================================
         // add the entry in the runtime model + update the indexes
         // ========================================================
         if (ServiceLocator.getTreeManager().isReadOnly((short) 7))//download from the server...
         {
            AppSettings.contentPanel.refreshTestTreeSelected();//download from the server & insert node
         }
         else// modify the model locally...
         {
            System.err.println("===> modifying the model locally to insert a new node...");
            // instanciate the TestNode
            TestNode tn = new TestNode((short) 6, testId, name, (short) -1, new HashMap(), 0, Short.parseShort(priority), new ArrayList(), (short) 0, (short) 10, (short) 0, Integer.parseInt(type));

            tn.setNbTestcases(0);
            // Each statistics array is one-hot: for example, if the chosen status sits at index 2
            // of IndexTables.STATUSES, the field array is all zeros except slot 2 set to 1. A
            // value not found leaves the whole array at zero. The arrays are only filled when at
            // least one of the three statistics options is enabled.
            if (AppSettings.applicationConfigBackup.statisticsTestsOnRootNodeEnabled || AppSettings.applicationConfigBackup.statisticsTestsOnCategoryNodesEnabled ||
                  AppSettings.applicationConfigBackup.statisticsTestsOnFolderNodesEnabled)
            {
               int[] oneInt = new int[IndexTables.STATUSES.length];
               int newIndex = Arrays.asList(IndexTables.STATUSES).indexOf(Short.parseShort(status));
               if (newIndex >= 0) oneInt[newIndex] = 1;
               tn.setFieldIndexes(oneInt);

               oneInt = new int[IndexTables.PRIORITIES.length];
               newIndex = Arrays.asList(IndexTables.PRIORITIES).indexOf(Short.parseShort(priority));
               if (newIndex >= 0) oneInt[newIndex] = 1;
               tn.setGroupIndexes(oneInt);

               // The type statistics are sized and indexed by AppSettings.testTypeIds, not by a
               // type table.
               oneInt = new int[AppSettings.testTypeIds.size()];
               newIndex = AppSettings.testTypeIds.indexOf(Integer.parseInt(type));
               if (newIndex >= 0) oneInt[newIndex] = 1;
               tn.setDefectIndexes(oneInt);

               // Slot 0 of the counters is set to 1 so the new node counts as one test in the
               // totals.
               oneInt = new int[IndexTables.COUNTERS.length];
               oneInt[0] = 1;
               tn.setExtraIndexes(oneInt);
            }

            FilterableTreeNode tn2 = new FilterableTreeNode(tn);
            // The folder node is assumed to be in testNodeIndex; a missing entry would throw at insert.
            // The insert index keeps the children ordered by name.
            FilterableTreeNode n = (FilterableTreeNode) AppSettings.testNodeIndex.get(NodeInfo2.uniqueIdFor((short) 3, folderId));
            n.insert(tn2, TreeNodeUtils.insertIndex(n, name, (short) 6));

            ServiceLocator.getTreeManager();
            // Announces the inserted node for tree type 7 after it has been placed under its
            // folder.
            TreeNotifier.addNode((short) 7, tn2);

            // Selects the new test by its unique id so it is shown right after the panel closes.
            AppSettings.contentPanel.selectNode(false, NodeInfo2.uniqueIdFor((short) 6, testId), true);
         }

         // Marks other trees as changed with "*" so they reload; the requirement tree types are
         // only marked when specification-in-lifecycle is disabled.
         if (!AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled())
         {
            AppSettings.requirementTreeChangedTypes.put((short) 1, "*");
            AppSettings.requirementTreeChangedTypes.put((short) 3, "*");
            AppSettings.requirementTreeChangedTypes.put((short) 4, "*");
         }
         AppSettings.specificationTreeChangedTypes.put((short) 5, "*");
         AppSettings.campaignTreeChangedTypes.put((short) 8, "*");
         AppSettings.defectTreeChangedTypes.put((short) 10, "*");
         AppSettings.assetTreeChangedTypes.put((short) 38, "*");

         // add to the activity log
         Calendar cal = CCalendarUtils.getTimezonedInstance();
         ServiceLocator.getInserter().insertChange("6", testId + "", CCalendarUtils.calendarToString(cal), AppSettings.currentUserId + "", "1", name);

         // Runs for both the server refresh and the local insert paths, closing the panel only
         // after everything above has been written.
         cleanup();
         PanelNavigator.disposeCreateTest();
      }
      else
         CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Missing_selection"),
               AppSettings.localization.getTerm("error.content._Missing_selection", "element.user"),
               AppSettings.localization.getTerm("error.resolution._Select_item", "element.a_user", "element.users"),
               0
         );
   }

   /**
    * Exposes the button bar built in the constructor.
    */
   public ControlBar getButtonPanel()
   {
      return buttonPanel;
   }

   /**
    * Exposes the details form so its values can be read outside this panel.
    */
   public FormPanel getDetailsForm()
   {
      return detailsForm;
   }
}
