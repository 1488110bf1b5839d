/*
 * Shows a session's asset tree with the assets of a new build preselected, and lets a permitted
 * user link the checked assets to the campaign session. The constructor builds a warning label and
 * initialises the tree in one of two modes depending on permission 747 and the disabled flag. It
 * then selects and filters the build's nodes and lays out the panel. submit links the checked
 * assets and optionally wipes and presets the session's results after a yes/no question. It then
 * refreshes the content panel and re-expands the session node in the campaign tree.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Panel setting the assets available for a session.
 */
public class SessionAssetsPanel extends BasePanel implements TreeSpecHost
{
   private ControlBar      buttonPanel;
   protected TreePanelFactory treeFactory;
   private boolean            showingOnlySelectedNodes = false;

   public SessionAssetsPanel(ResultsTabsPanel resultsPanel, String className, FilterableTreeNode rootNode, Hashtable numericIndex, Hashtable nodeIndex, Node xmlNewBuild, boolean disabled)
   {
      super(resultsPanel);

      CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[disp sess ass ]  ", "disp panel list constructed");

      // The control bar is kept in the buttonPanel field, so getButtonPanel returns it.
      buttonPanel = new ControlBar(0L + 2L, this);
      // The label text is HTML: style rules scaled to the configured scale and font size, wrapped
      // around a localised prompt.
      String asset           = "<html><head>" + CStyleUtils.scaleCss(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize,
         "   <style TYPE=\"text/css\">\n" +
         "      BODY {background: #ffffff; color: black; font-size:11pt; font-family: sans-serif;}\n" +
         "      .highlight_green     {font-weight:bold; color:#449A42}\n" +
         "      .highlight_red       {font-weight:bold; color:#C71D15}\n" +
         "      .highlight_blue      {font-weight:bold; color:#148AC8}\n" +
         "      .highlight_orange    {font-weight:bold; color:#C66516}\n" +
         "      .highlight_grey      {font-weight:bold; color:#62727A}\n" +
         "      .highlight_lightgrey {font-weight:bold; color:#8B9BA3}\n" +
         "      .highlight_yellow    {font-weight:bold; color:#E8CA00}\n" +
         "   </style>\n") + "</head><body>" + AppSettings.localization.getTerm("label.Set_available_assets_for_the_session") + "</body></html>";

      JLabel requestLabel    = new JLabel(asset);

      requestLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 6, 0));
      requestLabel.setIcon(com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon("WARNING"));

      JPanel requestPanel    = new JPanel(new BorderLayout());
      requestPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 8, 0));
      requestPanel.add(requestLabel, BorderLayout.NORTH);

      treeFactory = new TreePanelFactory(this);

      // The same check decides, at the end of the constructor, whether the button bar is added;
      // without the permission, or when disabled, the tree starts in mode 3 and no buttons appear.
      if (AppSettings.hasPermission(747) && !disabled)
         treeFactory.init((short)4, rootNode, numericIndex, nodeIndex);
      else
         treeFactory.init((short)3, rootNode, numericIndex, nodeIndex);

      Vector buildTreeNodes      = new Vector();
      // Each "object" element of the build XML supplies an "id" attribute, which is turned into a
      // unique node id with type 37 and looked up in the tree's index; ids not present in the tree
      // are skipped, and a non-numeric id makes Integer.parseInt throw.
      NodeList xmlBuildTreeNodes = CXmlDocumentFactory.getNodeObjListFromXPath(xmlNewBuild, "object");

      for (int i = 0; i < xmlBuildTreeNodes.getLength(); i++) {
         String buildNodeId = NodeInfo2.uniqueIdFor((short)37, Integer.parseInt(xmlBuildTreeNodes.item(i).getAttributes().getNamedItem("id").getNodeValue()));
         FilterableTreeNode buildTreeNode = (FilterableTreeNode)treeFactory.getNodeIndex().get(buildNodeId);

         if (buildTreeNode != null)
            buildTreeNodes.add(buildTreeNode);
      }

      // Marks all found nodes with select state 2 in one call.
      treeFactory.setNodesSelectState(buildTreeNodes, (short)2);

      // select the new build item
      if (treeFactory.getTreeLayout().getSelectionToggle() != null)
      {
         // When the tree layout has a selection toggle, it is switched on and the filter is
         // applied through it; otherwise the filter is applied directly.
         treeFactory.getTreeLayout().getSelectionToggle().setSelected(true);
         PanelNavigator.applySelectedNodesFilterToggle(this,
            treeFactory.getTreeLayout().getSelectionToggle());
      }
      else
         PanelNavigator.applySelectedNodesFilter(this, true);

      // Auto-expands the whole tree only when fewer nodes were preselected than the configured
      // maximum: with a maximum of 50, 49 nodes expand and 50 do not.
      if (buildTreeNodes.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded())
         treeFactory.expandAllFromRoot();
      mainPanel = new JPanel(new BorderLayout());
      mainPanel.setBorder(AppContext.cellBorder);
      mainPanel.add(requestPanel, BorderLayout.NORTH);
      mainPanel.add(treeFactory.getPanel(), BorderLayout.CENTER);

      if (AppSettings.hasPermission(747) && !disabled)
         mainPanel.add(buttonPanel.getButtonPanel(), BorderLayout.SOUTH);
   }

   @Override
   public ControlBar getButtonPanel()
   {
      return buttonPanel;
   }

   @Override
   public void submit()
   {
      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[disp sess ass ]  ", "submit pressed");

      NodeInfo2 sessTree     = (NodeInfo2)getParentPanel().getTreeTableNode().getUserObject();
      // Collects the checked node ids of type 37, the same type used for preselection, and links
      // them to the session whose id comes from the parent panel's tree node.
      Vector inserted        = treeFactory.getCheckedIdsOfType((short)37);
      int succeeded          = ServiceLocator.getInserter().linkAssetsToCampaignSession(inserted,
         sessTree.getId() + "");

      // A count mismatch is traced and submit returns early, skipping the reset question and the
      // refresh below.
      if (succeeded != inserted.size())
      {
         CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[disp sess ass ]  ", "number of inserted rows: " + succeeded + " - should be " + inserted.size() + " !!!");
         return;
      }

      // optionally reset the results of the session
      if (((SessionResultsPanel)parentPanel).getToolbar().getRunButton().isEnabled())
      {
         // Only a return of 0 proceeds; the options array lists the yes label first.
         int result = CUtils.showQuestionNoYesMessage(mainPanel, AppSettings.localization.getTerm("warning.title.Reset_testcases"),
            AppSettings.localization.getTerm("warning.content.Reset_all_results"), null, 3,
            new Object[] {AppSettings.localization.getTerm("button.yes"), AppSettings.localization.getTerm("button.no")});

         if (result == 0)
         {
            // The two deletions are independent: a -1 from either is traced but does not stop the
            // preset step.
            if (ServiceLocator.getDeleter().deleteTestResultsOfSession(sessTree.getId() + "") == -1)
               CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[thread utils  ]  ",
                  "couldn't delete test results from campaign!");

            if (ServiceLocator.getDeleter().deleteTestcaseResultsOfSession(sessTree.getId() + "") == -1)
               CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[thread utils  ]  ",
                  "couldn't delete testcase results from campaign!");

            Vector attachments = ((SessionResultsPanel)parentPanel).getAttributeVector();

            // Presets the session's testcases and tests using the parent panel's attribute vector
            // and the asset ids just linked.
            com.zenrano.xstudio_agent.SessionRunner.presetTestcasesAndTests(sessTree.getId(), attachments, inserted);
         }
      }

      // Runs whether or not the reset was chosen, and is followed by expanding the session's node,
      // looked up by its unique id in the campaign index.
      AppSettings.contentPanel.refresh();

      String ni = sessTree.getUniqueId();
      FilterableTreeNode nt = (FilterableTreeNode)AppSettings.getCampaignNodeIndex().get(ni);

      AppSettings.contentPanel.getCampaignTree().getTreeFactory().expandNode(nt);
   }

   @Override
   public boolean getShowingOnlySelectedNodes()
   {
      return showingOnlySelectedNodes;
   }

   @Override
   public ObjectTreeManager getTreeFactory()
   {
      return treeFactory;
   }

   @Override
   public void setSelectedColumns(Vector columns)
   {
   }

   @Override
   public void setShowingOnlySelectedNodes(boolean show)
   {
      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[disp sess ass ]  ", "setting showing only selected nodes to " + show + "...");

      // Only stores the flag that getShowingOnlySelectedNodes returns; the tree is not filtered
      // here.
      showingOnlySelectedNodes = show;
   }
}
