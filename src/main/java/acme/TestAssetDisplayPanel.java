/*
 * Panel that shows a tree for one test, marks the nodes of type 37 listed in xmlAssetList, and
 * lets the user pick the rule under which the test needs them. The constructor reads the stored
 * rule, builds the header labels and rule combo, and builds the tree in mode 4 or 3 depending on
 * permission 624 and isReadOnly. It then marks the listed nodes, applies the selected-nodes filter
 * and lays out the content. submit links the checked nodes to the test, and if the rule changed it
 * writes a new test revision, moves the test tag to it and logs the change. Finally it refreshes
 * the content panel and expands the test's node.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TestAssetDisplayPanel extends BasePanel implements TreeSpecHost {

   private ControlBar buttonBar;
   /**
    * User object of the parent panel's tree-table node, captured once in the constructor. Its id
    * keys the stored rule lookup.
    */
   private final NodeInfo2 nodeData;

   protected TreePanelFactory      treeFactory;

   /**
    * Starts false and is read and written only through the TreeSpecHost accessors at the end of
    * the class.
    */
   private boolean showingOnlySelectedNodes = false;

   /**
    * The combo index doubles as the rule code: submit compares the selected index with
    * currentRule, so item i must hold the term for rule i.
    */
   private final JComboBox ruleCombo;
   private short currentRule = 0;


   public TestAssetDisplayPanel(ResultsTabsPanel parentPanel, String label, FilterableTreeNode rootNode, Hashtable completeNodeIndex, Hashtable completeEdgeIndex, Node xmlAssetList, boolean isReadOnly) {

      super(parentPanel);

      CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[disp test ass ]  ", "disp panel list constructed");

      nodeData = (NodeInfo2) parentPanel.getTreeTableNode().getUserObject();

      // Holds the panel's buttons and is added to the layout only in the editable case at the end
      // of the constructor.
      ControlBar locationBar = new ControlBar(0L + 2L, this);

      // The stored rule is read as a config value keyed by the test id. A value that is not a
      // short makes parseShort throw out of the constructor.
      currentRule = Short.parseShort(ServiceLocator.getReader().getConfigValue("" + nodeData.getId()));

      // Items are added at indices 0 to 4 in rule order, so the combo index equals the rule code.
      // setSelectedItem then selects the item matching the term for currentRule.
      Vector    comboItems  = new Vector();
                comboItems.add(0, LocalizedTermUtils.getAssetRuleTerm((short) 0));
                comboItems.add(1, LocalizedTermUtils.getAssetRuleTerm((short) 1));
                comboItems.add(2, LocalizedTermUtils.getAssetRuleTerm((short) 2));
                comboItems.add(3, LocalizedTermUtils.getAssetRuleTerm((short) 3));
                comboItems.add(4, LocalizedTermUtils.getAssetRuleTerm((short) 4));

      ruleCombo                = new JComboBox(comboItems);
      ruleCombo.setEnabled(!isReadOnly);
      ruleCombo.setSelectedItem(LocalizedTermUtils.getAssetRuleTerm(currentRule));

      // Both labels embed the same stylesheet, scaled by CStyleUtils to the screen scale and font
      // size. Only their body text differs.
      JLabel top3Label         = new JLabel("<html><head>" + CStyleUtils.scaleCss(AppContext.scaleX, AppContext.applicationConfigBackup.fontSize,
                                            "   <style TYPE=\"text/css\">\n      BODY {background: #ffffff; color: black; font-size:11pt; font-family: sans-serif;}\n      .highlight_green     {font-weight:bold; color:#449A42}\n      .highlight_red       {font-weight:bold; color:#C71D15}\n      .highlight_blue      {font-weight:bold; color:#148AC8}\n      .highlight_orange    {font-weight:bold; color:#C66516}\n      .highlight_grey      {font-weight:bold; color:#62727A}\n      .highlight_lightgrey {font-weight:bold; color:#8B9BA3}\n      .highlight_yellow    {font-weight:bold; color:#E8CA00}\n   </style>\n") + "</head>" +
                                            "<body>" + AppSettings.localization.getTerm("label.Set_required_assets_for_this_test") + "</body></html>");
                top3Label.setBorder(BorderFactory.createEmptyBorder(0, 4, 6, 0));

                top3Label.setIcon(ElementIconLoader.getPreloadedIcon("WARNING"));


      JLabel middle2Label      = new JLabel("<html><head>" + CStyleUtils.scaleCss(AppContext.scaleX, AppContext.applicationConfigBackup.fontSize,
                                            "   <style TYPE=\"text/css\">\n      BODY {background: #ffffff; color: black; font-size:11pt; font-family: sans-serif;}\n      .highlight_green     {font-weight:bold; color:#449A42}\n      .highlight_red       {font-weight:bold; color:#C71D15}\n      .highlight_blue      {font-weight:bold; color:#148AC8}\n      .highlight_orange    {font-weight:bold; color:#C66516}\n      .highlight_grey      {font-weight:bold; color:#62727A}\n      .highlight_lightgrey {font-weight:bold; color:#8B9BA3}\n      .highlight_yellow    {font-weight:bold; color:#E8CA00}\n   </style>\n") + "</head><body>" +
                                            AppSettings.localization.getTerm("label.Condition_to_have_this_test_executed") + ":</body></html>");
                middle2Label.setBorder(BorderFactory.createEmptyBorder(5, 4, 0, 0));

      // The rule caption sits above the combo in an indented panel, which goes to the west of the
      // top panel, below the warning label.
      JPanel     indentPanel   = new JPanel(new BorderLayout());

                indentPanel.add(middle2Label, BorderLayout.NORTH);
                indentPanel.add(ruleCombo, BorderLayout.SOUTH);

                indentPanel.setBorder(BorderFactory.createEmptyBorder(0, 6, 4, 0));

      JPanel     topPanel      = new JPanel(new BorderLayout());
                topPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 8, 0));

                topPanel.add(top3Label, BorderLayout.NORTH);
                topPanel.add(indentPanel, BorderLayout.WEST);


      treeFactory         = new TreePanelFactory(this);

      // The tree is editable (init mode 4) only with permission 624 on a writable panel, otherwise
      // it uses mode 3. The same test later decides whether the button bar is shown.
      if (AppContext.hasPermission(624) && !isReadOnly) {

         treeFactory.init((short) 4,  rootNode, completeNodeIndex, completeEdgeIndex);

      } else {

         treeFactory.init((short) 3,       rootNode, completeNodeIndex, completeEdgeIndex);
      }


      // Each "object" node's id attribute becomes a type-37 unique id that is looked up in the
      // tree's node index. Ids with no node in the tree are skipped without notice. A missing or
      // non-numeric id attribute throws from the constructor.
      Vector           subsetNodes  = new Vector();
      NodeList         assetNodes   = CXmlDocumentFactory.getNodeObjListFromXPath(xmlAssetList, "object");
      FilterableTreeNode      subsetNode   = null;
      String           nodeUniqueId = null;

      for (int i = 0; i < assetNodes.getLength(); i++) {

         nodeUniqueId = NodeInfo2.uniqueIdFor((short) 37, Integer.parseInt(assetNodes.item(i).getAttributes().getNamedItem("id").getNodeValue()));
         subsetNode   = (FilterableTreeNode)treeFactory.getNodeIndex().get(nodeUniqueId);

         if (subsetNode != null) {

            subsetNodes.add(subsetNode);
         }
      }

      // All matched nodes get select state 2 in one call, before the filter below is applied.
      treeFactory.setNodesSelectState(subsetNodes, (short) 2);

      // When the tree layout has a selection checkbox, it is ticked and the filter is applied
      // through the toggle handler. Without one, the filter is applied directly with true.
      if (treeFactory.getTreeLayout().getSelectionBox() != null) {

         treeFactory.getTreeLayout().getSelectionBox().setSelected(true);
         PanelNavigator.applySelectedNodesFilterToggle(this, treeFactory.getTreeLayout().getSelectionBox());

      } else {

         PanelNavigator.applySelectedNodesFilter(this, true);
      }

      //-------------------------------------------------------------------------------------------------
      // autoexpand when fewer nodes than the configured maximum are selected
      //-------------------------------------------------------------------------------------------------

      if (subsetNodes.size() < AppContext.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {

         // The threshold counts only the listed nodes found in the tree, not the whole index, so a
         // large tree with few linked nodes is still expanded from the root.
         treeFactory.expandAllFromRoot();
      }

      contentPanel = new JPanel(new BorderLayout());
      contentPanel.setBorder(AppContext.cellBorder);

      contentPanel.add(topPanel, BorderLayout.NORTH);
      contentPanel.add(treeFactory.getPanel(), BorderLayout.CENTER);

      if (AppContext.hasPermission(624) && !isReadOnly) {

         contentPanel.add(locationBar.getButtonPanel(), BorderLayout.SOUTH);
      }
   }

   //**************************************************************************
   // Getters for controlled variables

   @Override
   public ControlBar getButtonBar() {

      return buttonBar;
   }

   //**************************************************************************

   @Override
   public void submit() {

      // Links every checked type-37 id to the test in one call. If the returned row count differs
      // from the number of ids, the method stops after a trace, skipping the rule change, refresh
      // and expansion.
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[disp test ass ]  ", "submit pressed");

      // This local shadows the field and is re-read from the parent panel at submit time.
      NodeInfo2 nodeData = (NodeInfo2) getParentPanel().getTreeTableNode().getUserObject();
      String    testId   = nodeData.getId()+"";

      Vector    selectedNodes        = treeFactory.getCheckedIdsOfType((short) 37);
      int       nrOfSelectedChildren = ServiceLocator.getInserter().linkAssetsToTest(selectedNodes, testId);

      if (nrOfSelectedChildren != selectedNodes.size()) {

         CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[disp test ass ]  ", "number of inserted rows: " + nrOfSelectedChildren + " - should be " + selectedNodes.size() + " !!!");
         return;
      }


      //-------------------------------------------------------------------------------------------------

      short localNewRule = (short) ruleCombo.getSelectedIndex();

      if (currentRule != localNewRule) {

         CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[disp test ass ]  ", "modifying the test asset rule from \"" + LocalizedTermUtils.getAssetRuleTerm(currentRule) + "\" to \"" + LocalizedTermUtils.getAssetRuleTerm(localNewRule) + "\"...");

         // When the latest revision does not parse as an int, the revision falls back to 1, so the
         // new content is written as revision 2.
         int version = 1;

         try {

            version = Integer.parseInt(ServiceLocator.getReader().latestTestRevision(testId));

         } catch (NumberFormatException fe) {        // recovering exception

            version = 1;
         }

         // The rest of the test content is copied from the parent's details and scope panels, so
         // the new revision carries their current values plus the new rule. parent must be a
         // ProjectSettings for these casts to succeed.
         String description        = ((ProjectSettings) parent).getDetailsPanel().getPriorityCode();
         String qualitySummaryHtml = ((ProjectSettings) parent).getDetailsPanel().getFolderId();
         String qualitySummaryText = ((ProjectSettings) parent).getDetailsPanel().getParentId();

         String testCompRule       = ((ProjectSettings) parent).getDetailsPanel().getDescription();
         String execCompRule       = ((ProjectSettings) parent).getDetailsPanel().getType();
         String autoRequirements   = ((ProjectSettings) parent).getDetailsPanel().getStatus();
         String qualityRequirements= ((ProjectSettings) parent).getDetailsPanel().getSpecText1();
         String testFilter         = ((ProjectSettings) parent).getDetailsPanel().getSpecText2();
         String batchTestFilter    = ((ProjectSettings) parent).getScopePanel().getValue2();
         String testResultFilter   = ((ProjectSettings) parent).getScopePanel().getValue1();

         int newVersion = ServiceLocator.getInserter().insertTestContent(testId, description, qualitySummaryHtml, qualitySummaryText, testCompRule, execCompRule,
                                                               batchTestFilter, testResultFilter, autoRequirements,
                                                               localNewRule + "", qualityRequirements, testFilter, (version + 1) + "");
         // A result of zero or less clears the current session and the content panel's selection,
         // and returns without moving the tag or logging.
         if (newVersion <= 0) {

            AppSettings.currentSession = null;
            AppContext.contentPanel.selectNode(false, null, false);
            return;
         }

         // A result of zero or less returns with the new revision already written, and skips the
         // log entry, refresh and expansion.
         if (ServiceLocator.getInserter().moveTestTag(testId, newVersion+"") <= 0) {

            return;
         }

         Calendar nowCal = CCalendarUtils.getTimezonedInstance();

         // The log text reads "old term --> new term", e.g. the term for rule 0, then " --> ",
         // then the term for rule 3.
         ServiceLocator.getInserter().insertChange("6", testId+"", CCalendarUtils.calendarToString(nowCal), AppSettings.currentUserId+"",
                                          "29", LocalizedTermUtils.getAssetRuleTerm(currentRule) + " --> " + LocalizedTermUtils.getAssetRuleTerm(localNewRule));
      }

      //-------------------------------------------------------------------------------------------------

      AppSettings.contentPanel.refresh();

      // The test's node is looked up by unique id in the test node index and expanded in the main
      // tree. This also runs when the rule was unchanged.
      String parentUniqueId = nodeData.getUniqueId();
      FilterableTreeNode parentTreeNode = (FilterableTreeNode) AppContext.getTestNodeIndex().get(parentUniqueId);

      AppContext.contentPanel.getTreePanel().getTreeFactory().expandNode(parentTreeNode);
   }

   @Override
   public boolean getShowingOnlySelectedNodes() {

      return showingOnlySelectedNodes;
   }


   @Override
   public ObjectTreeManager getTreeFactory() {

      return treeFactory;
   }


   @Override
   public void setSelectedColumns(Vector newSelectedColumns) {

   }


   @Override
   public void setShowingOnlySelectedNodes(boolean newShowingOnlySelectedNodes) {

      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[disp test ass ]  ", "setting showing only selected nodes to " + newShowingOnlySelectedNodes + "...");
      this.showingOnlySelectedNodes = newShowingOnlySelectedNodes;
   }
}
