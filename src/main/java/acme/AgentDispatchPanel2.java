/*
 * Lets the user choose which agents a campaign session runs on and how, then saves that choice
 * through the service layer. Without the plugin entry the constructor builds a single-agent tree
 * and preselects the agent id read from selectedObjectsElement. With the entry, each listed agent
 * found in the tree is marked with its instance count and synchronization, and an execute-on group
 * of three buttons is shown. itemStateChanged hides the tree while the any-agent button is
 * selected. submit fills id-keyed tables, updates the execution mode only when it changed, stores
 * the agents, records a change entry and refreshes the content panel.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This panel manages all the agents which can be associated to a new session.
 *
 */
public class AgentDispatchPanel2 extends BasePanel
         implements TreeSpecHost, ItemListener {

   /**
    * Built with 2L and this panel as host; its button panel is shown only with permission 755,
    * though getControlBar hands it out in every case.
    */
   private final ControlBar refreshPanel;

   /**
    * The three target buttons share one ButtonGroup, so at most one is selected at a time; this
    * one hides the tree in itemStateChanged and selects the any-agent path in submit.
    */
   private final IconRadioButton anyAgentButton;
   private final IconRadioButton allAgentsButton;
   private final IconRadioButton firstAvailableButton;
   /**
    * Mode string given to the constructor; it picks the initially selected button and is compared
    * with the mode computed in submit, which calls the updater only when the two differ.
    */
   private final String executionMode;

   protected AgentTreeFactory treeFactory;
   private boolean showingOnlySelected = false;

   public AgentDispatchPanel2(ResultsTabsPanel hostPanel, String title, FilterableTreeNode filterableRootTreeNode,
                             Hashtable resultStatesToSelect, Hashtable expandedNodes, Node selectedObjectsElement, String execXmlContent
           )
   {
      super(hostPanel);

      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp sch agt  ]  ", "disp panel list constructed");

      this.executionMode = execXmlContent;

      refreshPanel = new ControlBar(
                2L,
                this);

      ButtonGroup executionTarget = new ButtonGroup();

      anyAgentButton = new IconRadioButton(
               AppSettings.localization.getTerm("label.Any_agent"));
      anyAgentButton.setEnabled(true);
      anyAgentButton.setContentAreaFilled(false);
      executionTarget.add(anyAgentButton);

      allAgentsButton = new IconRadioButton(
               AppSettings.localization.getTerm("label.All_agents_in_the_pool"));
      allAgentsButton.setEnabled(true);
      allAgentsButton.setContentAreaFilled(false);
      executionTarget.add(allAgentsButton);

      firstAvailableButton = new IconRadioButton(
               AppSettings.localization.getTerm("label.First_available_agent_in_the_pool"));
      firstAvailableButton.setEnabled(true);
      firstAvailableButton.setContentAreaFilled(false);
      executionTarget.add(firstAvailableButton);

      // Three rows and one column stack the buttons inside a titled border; the panel is added to
      // the content only when the plugin entry is present.
      JPanel targetSelectionPanel = new JPanel(new GridLayout(3, 1));
      targetSelectionPanel.setBorder(BorderFactory.createTitledBorder(
               " " + AppContext.localization.getTerm("label.Execute_on") + " "));
      targetSelectionPanel.add(anyAgentButton);
      targetSelectionPanel.add(allAgentsButton);
      targetSelectionPanel.add(firstAvailableButton);

      // Both operands test the same key, so this branch runs exactly when the ZENRANO_ALM plugin is
      // absent and builds a single-selection tree.
      if ((AppSettings.pluginVersions.get("ZENRANO_ALM") == null)
              && (AppSettings.pluginVersions.get("ZENRANO_ALM") == null))
      {
         treeFactory = new AgentTreeFactory(this);

         // The single-selection tree is built for node type 24 only, the same type used below to
         // form the agent's unique id.
         Vector typesToBuild = new Vector();
         typesToBuild.add(Short.valueOf((short) 24));

         // Permission 755 picks build mode 7 instead of 8; the same check later decides whether
         // the control bar is shown.
         if (AppSettings.hasPermission(755)) {
            treeFactory.buildTree((short) 7,
               typesToBuild, filterableRootTreeNode, resultStatesToSelect, expandedNodes);
         } else {
            treeFactory.buildTree((short) 8,
               typesToBuild, filterableRootTreeNode, resultStatesToSelect, expandedNodes);
         }

         // retrieve agent under test of current session
         int agentId = -1;
         // If the XPath value does not parse as an integer, agentId stays -1; any id of 0 or less
         // leaves the tree without a preselected agent.
         try {
            agentId = Integer.parseInt(
               CXmlDocumentFactory.getNodeStringValueFromXPath(selectedObjectsElement, "object/@id"));
         } catch (NumberFormatException nfe) {
            // nothing to do --> agent was not found
         }

         // if session agent found --> select the session agent
         if (agentId > 0) {
            // The unique id built from type 24 and the agent id is the key of the factory's node
            // index; an agent not in the index yields null here.
            String agentTreeNodeUid = NodeInfo2.uniqueIdFor((short) 24, agentId);
            FilterableTreeNode agentTreeNode =
                    (FilterableTreeNode)treeFactory.getNodeIndex().get(agentTreeNodeUid);

            // A null node makes getUserObject throw, so the catch turns an agent missing from the
            // tree into a trace instead of ending the constructor.
            try {
               NodeInfo2 agt = (NodeInfo2) agentTreeNode.getUserObject();
               agt.setChoiceState(true);
               treeFactory.selectNode(agentTreeNode, false);
               treeFactory.expandToNode(agentTreeNode);
            } catch (Exception e) {
               // exception detected --> agent does not exist in the
               // current set of results of the agent tab
               CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[disp sch agt  ]  ", "object not visible with current access rights");
            }
         }
      } else { // agent selection can be multiple

         treeFactory = new AgentTreeFactory(this);

         // Build mode depends on permission 755 and on the plugin entry in AppContext: 5 with
         // both, 2 with the permission only, 4 with the entry only, 1 with neither.
         if (AppSettings.hasPermission(755)) {
            if (AppContext.pluginVersions.get("ZENRANO_ALM") != null) {
               treeFactory.buildTree((short) 5,
                  filterableRootTreeNode, resultStatesToSelect, expandedNodes);
            } else {
               treeFactory.buildTree((short) 2,
                  filterableRootTreeNode, resultStatesToSelect, expandedNodes);
            }
         } else {
            if (AppContext.pluginVersions.get("ZENRANO_ALM") != null) {
               treeFactory.buildTree((short) 4,
                  filterableRootTreeNode, resultStatesToSelect, expandedNodes);
            } else {
               treeFactory.buildTree((short) 1,
                  filterableRootTreeNode, resultStatesToSelect, expandedNodes);
            }
         }

         // Parallel vectors: index i of each describes the same agent, and the three factory calls
         // below rely on that.
         Vector selectedAgents = new Vector();
         Vector nbInstancesOfAgents = new Vector();
         Vector synchronizationOfAgents = new Vector();

         // Every object element is expected to carry numeric id, nbInstances and synchronization
         // attributes, because they are parsed with no catch and a failure ends the constructor.
         NodeList nl = CXmlDocumentFactory.getNodeObjListFromXPath(selectedObjectsElement, "object");

         for (int i=0; i<nl.getLength(); i++) {

            Node n = nl.item(i);
            String uid = NodeInfo2.uniqueIdFor(
                     (short) 24,
                     Integer.parseInt(n.getAttributes().getNamedItem("id").getNodeValue()));
            FilterableTreeNode node =
                    ((FilterableTreeNode)treeFactory.getNodeIndex().get(uid));

            int nbInstances =
                    Integer.parseInt(n.getAttributes().getNamedItem("nbInstances").getNodeValue());
            short synchronization =
                    Short.parseShort(n.getAttributes().getNamedItem("synchronization").getNodeValue());

            // Objects whose id has no node in the index are dropped, and all three vectors grow
            // together, so they stay aligned.
            if (node != null) {
               selectedAgents.add(node);
               nbInstancesOfAgents.add(nbInstances);
               synchronizationOfAgents.add(synchronization);
            }
         }

         // Marks each collected node with select state 2, then stores each node's instance count
         // and synchronization from the same position.
         treeFactory.setNodesSelectState(selectedAgents, (short) 2);
         treeFactory.setNodeNbInstances(selectedAgents, nbInstancesOfAgents);
         treeFactory.setNodeSynchronization(selectedAgents, synchronizationOfAgents);

         treeFactory.getTreeLayout().getSelectionCheckBox().setSelected(true);
         PanelNavigator.applySelectedNodesFilterToggle(this,
                 treeFactory.getTreeLayout().getSelectionCheckBox());

         // Expands the whole tree only when fewer agents are selected than the configured limit;
         // with a limit of 20, 5 selected agents expand it and 20 do not.
         if (selectedAgents.size()
                 < AppContext.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded())
         {
            treeFactory.expandAllFromRoot();
         }

      }

      contentPanel = new JPanel(new BorderLayout());
      contentPanel.setBorder(AppContext.cellBorder);

      // The execute-on choice is shown only when the ZENRANO_ALM plugin is present.
      if (AppContext.pluginVersions.get("ZENRANO_ALM") != null) {
         contentPanel.add(targetSelectionPanel, BorderLayout.NORTH);
      }

      contentPanel.add(treeFactory.getPanel(), BorderLayout.CENTER);
      if (AppSettings.hasPermission(755)) {
         contentPanel.add(refreshPanel.getButtonPanel(), BorderLayout.SOUTH);
      }

      // Listeners go on before the initial setSelected calls, so selecting the stored mode fires
      // itemStateChanged and sets the tree's visibility: "0" hides it, "1" or "2" shows it.
      anyAgentButton.addItemListener(this);
      allAgentsButton.addItemListener(this);
      firstAvailableButton.addItemListener(this);

      // At most one of these is true; a mode other than "0", "1" or "2" leaves all three
      // unselected and the tree visible, and execXmlContent must not be null.
      anyAgentButton.setSelected(execXmlContent.equals("0"));
      allAgentsButton.setSelected(execXmlContent.equals("1"));
      firstAvailableButton.setSelected(execXmlContent.equals("2"));
   }

   /**
    * When true, only the selected nodes are show in the tree.
    *
    * @return a boolean value
    */
   @Override
   public boolean getShowingOnlySelectedNodes() {
      return showingOnlySelected;
   }

   /**
    * Retrieve the SCT tree path factory
    *
    * @return the tree factory
    */
   @Override
   public ObjectTreeManager getTreeFactory() {
      return treeFactory;
   }

   @Override
   public void setSelectedColumns(Vector v) {
   }

   /**
    * Specify whether only the selected nodes will be shown
    * in the tree.
    *
    * @param b boolean value
    */
   @Override
   public void setShowingOnlySelectedNodes(boolean b) {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp sch agt  ]  ", "setting showing only selected nodes to " + b + "...");
      showingOnlySelected = b;
   }

   @Override
   public ControlBar getControlBar() {
      return this.refreshPanel;
   }

   @Override
   public void submit() {

      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp sch agt  ]  ", "submit pressed");

      // The node shown in the inherited treeTable supplies the session id, used as idOpe in every
      // service call below.
      NodeInfo2 agt = (NodeInfo2)
               treeTable.getTreeTableNode().getUserObject();
      String idOpe = "" + agt.getId();

      // Both tables are keyed by agent id and hold an instance count and a synchronization value;
      // each path below fills them or shows an error and returns.
      Hashtable selectedObjectsIds = new Hashtable();
      Hashtable synchronizationOfSelectedObjects = new Hashtable();

      // True when any-agent is the chosen target: it skips the tree-checked path, yields mode "0"
      // and is passed on to addSessionAgents.
      boolean in = anyAgentButton.isSelected();

      // With the plugin entry present and another target chosen, both tables come straight from
      // the tree factory; an empty one shows the missing-selection error and ends submit without
      // saving.
      if ((AppSettings.pluginVersions.get("ZENRANO_ALM") != null)
          && !in) {

         selectedObjectsIds = treeFactory.getNbInstances();
         if (selectedObjectsIds.size() == 0) {
            CUtils.showErrorMessage(this.contentPanel,
               AppContext.localization.getTerm("error.title.Missing_selection"),
               AppSettings.localization.getTerm("error.content._Missing_selection", "element.agent"),
               AppSettings.localization.getTerm("error.resolution._Select_item", "element.an_agent", "element.agents"),
               0);
            return;
         }

         synchronizationOfSelectedObjects = treeFactory.getSynchronization();
         if (synchronizationOfSelectedObjects.size() == 0) {
            CUtils.showErrorMessage(this.contentPanel,
               AppContext.localization.getTerm("error.title.Missing_selection"),
               AppSettings.localization.getTerm("error.content._Missing_selection", "element.agent"),
               AppSettings.localization.getTerm("error.resolution._Select_item", "element.an_agent", "element.agents"),
               0);
            return;
         }

      } else if ((AppSettings.pluginVersions.get("ZENRANO_ALM") != null) && !in) { // multiple selection

         Vector selectedAgents = treeFactory.getCheckedIdsOfType((short) 24);
         if (selectedAgents.size() == 0) {
            CUtils.showErrorMessage(this.contentPanel,
               AppContext.localization.getTerm("error.title.Missing_selection"),
               AppSettings.localization.getTerm("error.content._Missing_selection", "element.agent"),
               AppSettings.localization.getTerm("error.resolution._Select_item", "element.an_agent", "element.agents"),
               0);
            return;
         }

         for (int i=0; i<selectedAgents.size(); i++) {
            selectedObjectsIds.put(selectedAgents.get(i), 1);
            synchronizationOfSelectedObjects.put(selectedAgents.get(i), (short) 0);
         }

      } else { // single agent selection

         // Otherwise the tree's selected node, if any, becomes the only agent, with one instance
         // and synchronization 0.
         FilterableTreeNode selectedNodeOfTree = treeFactory.getSelectedNode();

         if (selectedNodeOfTree != null) { // single selection

            AgentNodeData s = (AgentNodeData) selectedNodeOfTree.getUserObject();

            selectedObjectsIds.put(s.getId(), 1);
            synchronizationOfSelectedObjects.put(s.getId(), (short) 0);

         } else if (!in) {
            CUtils.showErrorMessage(this.contentPanel,
               AppContext.localization.getTerm("error.title.Missing_selection"),
               AppSettings.localization.getTerm("error.content._Missing_selection", "element.agent"),
               AppSettings.localization.getTerm("error.resolution._Select_item", "element.an_agent", "element.agents"),
               0);
            return;
         } else { // whole agent set
            // With any-agent chosen and no node selected, the current project name parsed as an
            // integer becomes the single key, so a non-numeric name throws NumberFormatException.
            selectedObjectsIds.put(Integer.parseInt(AppSettings.currentProjectName), 1);
            synchronizationOfSelectedObjects.put(Integer.parseInt(AppSettings.currentProjectName), (short) 0);
         }
      }

      // Mode follows the selected button: any-agent gives "0", all agents "1", first available "2"
      // with the plugin entry and "1" without it; with no button selected it stays empty.
      String execMode = "";
      if (in) {
         execMode = "0";
      } else if (allAgentsButton.isSelected()) {
         execMode = "1";
      } else if (firstAvailableButton.isSelected()) {
         if (AppContext.pluginVersions.get("ZENRANO_ALM") != null) {
            execMode = "2";
         } else {
            execMode = "1";
         }
      }

      if (!execMode.equals(this.executionMode)) {

         int retCode = ServiceLocator.getUpdater().updateCampaignSessionPick(idOpe, execMode);

         // If the update reports 0 or less and TreeNodeUtils finds no node for idOpe with types 8
         // and 25, the current session is cleared, the content panel deselects and submit returns
         // before storing agents.
         if ((retCode <= 0)
                  && (!TreeNodeUtils.checkNodeExistsByType(
                  (short) 8,
                  (short) 25,
                  idOpe)))
         {
            AppContext.currentSession = null;
            AppSettings.contentPanel.selectNode(false, null, false);
            return;
         }
      }

      // update selected agents
      int result = ServiceLocator.getInserter().addSessionAgents(
              idOpe,
              selectedObjectsIds,
              synchronizationOfSelectedObjects,
              in);

      // A positive result records a change entry with codes "25" and "67", the timezone-adjusted
      // current time, the user id and the stored agent ids formatted for type 24.
      if (result > 0) {

         Calendar c = CCalendarUtils.getTimezonedInstance();
         ServiceLocator.getInserter().insertChange(
               "25",
               idOpe,
               CCalendarUtils.calendarToString(c),
               "" + AppSettings.currentUserId, // userName
               "67",
               NodeInfo2.formatIdList(new Vector(selectedObjectsIds.keySet()), (short) 24));

         // update GUI
         AppSettings.contentPanel.refresh();
      }

      AppSettings.contentPanel.refresh();

   }

   @Override
   public void itemStateChanged(ItemEvent e) {
      // Only SELECTED events act; the DESELECTED event the group sends for the previous button is
      // ignored, so each switch sets visibility once.
      if (e.getStateChange() == ItemEvent.SELECTED) {
         if (e.getSource() == anyAgentButton) {
            treeFactory.getPanel().setVisible(false);
         } else {
            treeFactory.getPanel().setVisible(true);
         }
      }
   }
}
