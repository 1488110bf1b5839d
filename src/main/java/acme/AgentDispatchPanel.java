/*
 * Lets a user choose which agents a session runs on and how an agent is picked (any agent, all
 * agents in the pool, or the first available one), then writes the changes back when submit is
 * called. The constructor builds three radio buttons and an agent tree, preselects the agents
 * listed in the given XML node and records their ids in formerAgentIds. submit reads the tree,
 * compares the new ids with formerAgentIds and sends only the differences. Depending on a plugin
 * check, the tree is either a multi-selection that carries per-agent instance and synchronization
 * values or a single chosen node. itemStateChanged hides the tree while the any-agent button is
 * selected.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AgentDispatchPanel extends BasePanel implements TreeSpecHost, ItemListener {

    /**
     * The three buttons share one ButtonGroup, so at most one is selected at a time; submit turns
     * the selected one into a pick code.
     */
    private IconRadioButton anyButton;
    private IconRadioButton allButton;
    private IconRadioButton firstButton;
    /**
     * Kept only to be passed to SessionRunner.presetTestcasesAndTestsForAgents when submit adds
     * agents.
     */
    private final Vector sessionAgents, sessionAgentTypes;
    /**
     * Pick code the session had when the panel was built; submit sends a new pick only when it
     * differs from this. It must not be null, because the constructor calls equals on it.
     */
    private final String pickValue;

    public AgentDispatchPanel(final ResultsTabsPanel baseParent, String sessionId2, FilterableTreeNode root, Hashtable rootAgentsByType, Hashtable rootAgentsById,
                              Node object, Vector sessionAgents, Vector sessionAgentTypes, String pick, boolean readOnly) {
        super(baseParent);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp sess agt ]  ", "disp panel list constructed");

        this.sessionAgents = sessionAgents;
        this.sessionAgentTypes = sessionAgentTypes;
        this.pickValue = pick;

        __footerBar = new ControlBar(2L, this);

        // build radio buttons
        final ButtonGroup radioGroup = new ButtonGroup();

        anyButton = new IconRadioButton(AppSettings.localization.getTerm("label.Any_agent"));
        // In readOnly mode the buttons are disabled but still show the stored pick.
        anyButton.setEnabled(!readOnly);
        anyButton.setContentAreaFilled(false);
        radioGroup.add(anyButton);
        allButton = new IconRadioButton(AppSettings.localization.getTerm("label.All_agents_in_the_pool"));
        allButton.setEnabled(!readOnly);
        allButton.setContentAreaFilled(false);
        radioGroup.add(allButton);
        firstButton = new IconRadioButton(AppSettings.localization.getTerm("label.First_available_agent_in_the_pool"));
        firstButton.setEnabled(!readOnly);
        firstButton.setContentAreaFilled(false);
        radioGroup.add(firstButton);

        final JPanel choicesPanel = new JPanel(new GridLayout(3, 1));
        choicesPanel.setBorder(BorderFactory.createTitledBorder(" " + AppSettings.localization.getTerm("label.Execute_on") + " "));
        choicesPanel.add(anyButton);
        choicesPanel.add(allButton);
        choicesPanel.add(firstButton);
        final JPanel panelChoices = new JPanel(new FlowLayout(FlowLayout.LEADING));
        panelChoices.add(choicesPanel);
        panelChoices.add(Box.createHorizontalGlue());

        // build tree
        if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null || AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
            // The tree shows the agents of the pool. The build mode depends on permission 743, on
            // readOnly and on the ZENRANO_ALM plugin.
            treeFactory = new AgentTreeFactory(this);

            if (AppSettings.hasPermission(743)  &&  !readOnly) {
                if (AppContext.pluginVersions.get("ZENRANO_ALM") != null) {
                    treeFactory.buildTree((short) 5, root, rootAgentsByType, rootAgentsById);
                } else {
                    treeFactory.buildTree((short) 2, root, rootAgentsByType, rootAgentsById);
                }
            } else {
                if (AppContext.pluginVersions.get("ZENRANO_ALM") != null) {
                    treeFactory.buildTree((short) 4, root, rootAgentsByType, rootAgentsById);
                } else {
                    treeFactory.buildTree((short) 1, root, rootAgentsByType, rootAgentsById);
                }
            }

            // initialize the selection
            Vector nodesToSelect = new Vector();
            // nodesToSelect, nbInstances2 and synchronization are filled together, so entry i of
            // each belongs to the same tree node. The three setNode calls below rely on that
            // alignment.
            Vector nbInstances2 = new Vector();
            Vector synchronization = new Vector();
            // formerAgentIds receives every id in the XML, including ids that have no tree node.
            // Because such ids can never be checked, they always end up in submit's delete list.
            formerAgentIds = new Vector();
            NodeList nodes = CXmlDocumentFactory.getNodeObjListFromXPath(object, "object");
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                // Each object element must carry numeric id, nbInstances and synchronization
                // attributes. A missing attribute or a non-numeric value throws out of the
                // constructor.
                final int agentId = Integer.parseInt(node.getAttributes().getNamedItem("id").getNodeValue());
                // Tree nodes are looked up in the factory's node index by a unique id built from
                // the type code 24 and the agent id.
                final String uid = NodeInfo2.uniqueIdFor((short) 24, agentId);
                final FilterableTreeNode inode = (FilterableTreeNode) treeFactory.getNodeIndex().get(uid);
                formerAgentIds.add(agentId);
                int nbInstances = Integer.parseInt(node.getAttributes().getNamedItem("nbInstances").getNodeValue());
                final short synchronization2 = Short.parseShort(node.getAttributes().getNamedItem("synchronization").getNodeValue());
                // agents missing from the tree are skipped
                if (inode != null) {
                    nodesToSelect.add(inode);
                    nbInstances2.add(nbInstances);
                    synchronization.add(synchronization2);
                }
            }
            treeFactory.setNodesSelectState(nodesToSelect, (short) 2);
            treeFactory.setNodeNbInstances(nodesToSelect, nbInstances2);
            treeFactory.setNodeSynchronization(nodesToSelect, synchronization);
            treeFactory.getTreeLayout().getRootCheckBox().setSelected(true);

            PanelNavigator.applySelectedNodesFilterToggle(this, treeFactory.getTreeLayout().getRootCheckBox());

            // expand the tree only when the selection is small enough
            if (nodesToSelect.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
                // The comparison is strict: with a configured limit of 50, 49 preselected agents
                // expand the whole tree and 50 leave it collapsed.
                treeFactory.expandAllFromRoot();
            }

        } else {
            treeFactory = new AgentTreeFactory(this);

            Vector types = new Vector();
            // Only the type code 24 is passed, the same code used to build agent node ids.
            types.add((short) 24);
            if (AppSettings.hasPermission(743)  && !readOnly) {
                treeFactory.buildTree((short) 7, types, root, rootAgentsByType, rootAgentsById);
            } else {
                treeFactory.buildTree((short) 8, types, root, rootAgentsByType, rootAgentsById);
            }

            // preselect the agent given in the XML, if any
            int agentId = -1;
            try {
                // A missing or non-numeric id attribute leaves agentId at -1, and the check below
                // then skips it, as it does any id that is zero or negative.
                agentId = Integer.parseInt(CXmlDocumentFactory.getNodeStringValueFromXPath(object, "object/@id"));
            } catch (NumberFormatException e) {
                // no agent to preselect
            }
            // In this layout formerAgentIds holds at most one id, the preselected agent.
            formerAgentIds = new Vector();
            if (agentId > 0) {
                formerAgentIds.add(agentId);
                final String uid = NodeInfo2.uniqueIdFor((short) 24, agentId);
                final FilterableTreeNode inode = (FilterableTreeNode) treeFactory.getNodeIndex().get(uid);
                // If the agent has no node in the index, inode is null and the resulting
                // NullPointerException lands in this catch, where it is traced as an access-rights
                // case. The agent still stays in formerAgentIds.
                try {
                    ((NodeInfo2) inode.getUserObject()).setChoiceState(true);
                    treeFactory.expandToNode(inode);
                    treeFactory.selectNode(inode, false);
                } catch (Exception e) {
                    CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[disp sess agt ]  ", "object not visible with current access rights");
                }
            }
        }

        // The choices panel is added only when the plugin entry is present, and the footer bar
        // only with permission 743. The tree panel is always placed in the center.
        mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(AppSettings.cellBorder);
        if (AppContext.pluginVersions.get("ZENRANO_ALM") != null) {
            mainPanel.add(panelChoices, BorderLayout.NORTH);
        }
        mainPanel.add(treeFactory.getPanel(), BorderLayout.CENTER);
        if (AppSettings.hasPermission(743)) {
            mainPanel.add(__footerBar.getButtonPanel(), BorderLayout.SOUTH);
        }

        // Listeners are attached before the initial setSelected calls below. A stored pick of "0"
        // therefore fires a SELECTED event that hides the tree at once. In readOnly mode no
        // listener is attached, so the tree stays visible.
        if (!readOnly) {
            anyButton.addItemListener(this);
            allButton.addItemListener(this);
            firstButton.addItemListener(this);
        }

        // A pick code outside 0 to 2 leaves every button unselected.
        anyButton.setSelected(pickValue.equals("0"));
        allButton.setSelected(pickValue.equals("1"));
        firstButton.setSelected(pickValue.equals("2"));
    }

    /** Former selected agents (before pressing the 'Submit' button). */
    private Vector formerAgentIds;

    /** Tree of the agents to choose from. */
    protected AgentTreeFactory treeFactory;

    @Override
    public void submit() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp sess agt ]  ", "submit pressed");

        // The session id comes from the node currently open in the parent panel, not from the
        // constructor's sessionId2 argument.
        final NodeInfo2 userObject = (NodeInfo2) parentPanel.getTreeTableNode().getUserObject();
        final String sessionId2 = "" + userObject.getId();
        // Both tables map an agent id to its value. The key set of nbInstances2 later becomes the
        // new agent id list.
        Hashtable nbInstances2 = new Hashtable();
        Hashtable synchronization = new Hashtable();

        // Any-agent mode needs no agent selection, and the agent update at the end of submit is
        // skipped for it.
        final boolean anyAgent = anyButton.isSelected();
        if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null  &&  !anyAgent) {
            // In the multi-selection layout both tables come straight from the tree. If either is
            // empty, submit stops with a missing-selection error and nothing is saved.
            nbInstances2 = treeFactory.getNbInstances();
            if (nbInstances2.size() == 0) {
                CUtils.showErrorMessage(mainPanel, AppSettings.localization.getTerm("error.title.Missing_selection"),
                        AppSettings.localization.getTerm("error.content._Missing_selection", "element.agent"),
                        AppSettings.localization.getTerm("error.resolution._Select_item", "element.an_agent", "element.agents"), 0);
                return;
            }
            synchronization = treeFactory.getSynchronization();
            if (synchronization.size() == 0) {
                CUtils.showErrorMessage(mainPanel, AppSettings.localization.getTerm("error.title.Missing_selection"),
                        AppSettings.localization.getTerm("error.content._Missing_selection", "element.agent"),
                        AppSettings.localization.getTerm("error.resolution._Select_item", "element.an_agent", "element.agents"), 0);
                return;
            }
        } else if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null  &&  !anyAgent) {
            final Vector selItemIds = treeFactory.getCheckedIdsOfType((short) 24);
            if (selItemIds.size() == 0) {
                CUtils.showErrorMessage(mainPanel, AppSettings.localization.getTerm("error.title.Missing_selection"),
                        AppSettings.localization.getTerm("error.content._Missing_selection", "element.agent"),
                        AppSettings.localization.getTerm("error.resolution._Select_item", "element.an_agent", "element.agents"), 0);
                return;
            }
            for (int i = 0; i < selItemIds.size(); i++) {
                nbInstances2.put(selItemIds.get(i), 1);
                synchronization.put(selItemIds.get(i), (short) 0);
            }
        } else {
            // In the single-choice layout the chosen node, if there is one, becomes the only
            // agent, with one instance and synchronization 0.
            FilterableTreeNode chosen = treeFactory.getChosenNode();
            if (chosen != null) {
                AgentNodeData agent = (AgentNodeData) chosen.getUserObject();
                Integer nbInstances = 1;
                nbInstances2.put(agent.getId(), nbInstances);
                synchronization.put(agent.getId(), (short) 0);

            } else {
                if (!anyAgent) {
                    CUtils.showErrorMessage(mainPanel, AppSettings.localization.getTerm("error.title.Missing_selection"),
                            AppSettings.localization.getTerm("error.content._Missing_selection", "element.agent"),
                            AppSettings.localization.getTerm("error.resolution._Select_item", "element.an_agent", "element.agents"), 0);
                    return;
                } else {
                    nbInstances2.put(Integer.parseInt(AppSettings.currentProjectName), 1);
                    synchronization.put(Integer.parseInt(AppSettings.currentProjectName), (short) 0);

                }
            }
        }

        // Pick codes are 0=ANY, 1=ALL, 2=FIRST. Without the ZENRANO_ALM plugin, FIRST is stored as
        // 1. If no button is selected, pick stays "" and differs from any stored value.
        String pick = "";
        if (anyAgent) {
            pick = "0";
        } else if (allButton.isSelected()) {
            pick = "1";
        } else if (firstButton.isSelected()) {
            // For example, with firstButton selected and no plugin entry, pick is "1". A stored
            // pick of "1" then counts as unchanged, and no update is sent.
            if (AppContext.pluginVersions.get("ZENRANO_ALM") != null) {
                pick = "2";
            } else {
                pick = "1";
            }
        }

        // The updater is called only when the pick has changed.
        if (!pick.equals(pickValue)) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp sess agt ]  ", "***** Pick changed: " + pickValue + " --> " + pick + " (0=ANY, 1=ALL, 2=FIRST)");
            int oResult = ServiceLocator.getUpdater().updateCampaignSessionPick(sessionId2, pick);

            // If the update returns 0 and TreeNodeUtils.checkNodeExistsByType reports false for
            // the session, the current session and the content selection are cleared. Submit then
            // ends before any agent is changed.
            if (oResult == 0  &&  !(TreeNodeUtils.checkNodeExistsByType((short) 8, (short) 9, sessionId2))) {
                AppSettings.currentSession = null;
                AppSettings.contentPanel.selectNode(false, null, false);
                return;
            }
        }

        // update the session agents to match the new selection
        if (!anyAgent) {
            System.out.println("-------------------------------------------");
            System.out.println("---------------MODIF AGENTS------------");
            System.out.println("-------------------------------------------");
            // The new ids are the key set of nbInstances2, so each agent appears at most once.
            // Their order follows the Hashtable and carries no meaning.
            Vector newAgentIds = new Vector(nbInstances2.keySet());
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp sess agt ]  ", "***** Former selected agent: " + formerAgentIds);
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp sess agt ]  ", "***** new selected agent   : " + newAgentIds);

            // Agents present in both lists are neither deleted nor re-added, so their stored
            // results stay as they are.
            Vector commonAgentIds = CUtils.vectorIntersection(formerAgentIds, newAgentIds);
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp sess agt ]  ", "***** commonAgents         : " + commonAgentIds);

            // For example, with formerAgentIds [3, 5] and new ids [5, 7], the lists traced as
            // deleted and added agents are [3] and [7]. Both are computed against the ids read
            // when the panel was built.
            Vector agentsIds2Delete = CUtils.vectorMinus(formerAgentIds, newAgentIds);
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp sess agt ]  ", "***** deletedAgents        : " + agentsIds2Delete);
            Vector agentsIds2Add = CUtils.vectorMinus(newAgentIds, formerAgentIds);
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp sess agt ]  ", "***** addedAgents          : " + agentsIds2Add);

            // REMOVE agents that have been REMOVED from the dispatch list
            if (agentsIds2Delete.size() > 0) {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp sess agt ]  ", "==> deleting agents: " + agentsIds2Delete + " from session " + sessionId2 + "...");
                // Deletion runs before addition. Its result is only traced, so a failed deletion,
                // or one cancelled by the user (-2), does not stop the additions below.
                int oResult = ServiceLocator.getInserter().deleteSessionAgents(sessionId2, agentsIds2Delete, true);
                if (oResult >= 0) {
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp sess agt ]  ", "==> deletion succeeded");
                } else if (oResult == -2) {
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp sess agt ]  ", "==> deletion cancelled by user!");
                } else {
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp sess agt ]  ", "==> deletion FAILED!");
                }
            }

            // ADD agents that have been ADDED to the dispatch list
            if (agentsIds2Add.size() > 0) {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp sess agt ]  ", "==> adding agents: " + agentsIds2Add + " to session " + sessionId2 + "...");
                Hashtable newNbInstances = new Hashtable();
                Hashtable newSynchro = new Hashtable();

                // Instance and synchronization values are sent only for the added agents. Changed
                // values for agents kept from before are not written by this method.
                Iterator iterator = agentsIds2Add.iterator();
                while (iterator.hasNext()) {
                    Integer agtId = (Integer) iterator.next();
                    newNbInstances.put(agtId, nbInstances2.get(agtId));
                    newSynchro.put(agtId, synchronization.get(agtId));
                }
                // anyAgent is always false on this path.
                int oResult2 = ServiceLocator.getInserter().addSessionAgents(sessionId2, newNbInstances, newSynchro, anyAgent);
                // A failed add returns before the change record and the refresh, whereas a failed
                // deletion does not return.
                if (oResult2 < 0) {
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp sess agt ]  ", "==> adding FAILED!");
                    return;
                } else {
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp sess agt ]  ", "==> adding succeeded");

                    // Pre-set agents results on session tests
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp sess agt ]  ", "==> pre-settings results on the newly added agents...");
                    // Results are preset only for the newly added agents, using the session agent
                    // lists given to the constructor.
                    com.zenrano.xstudio_agent.SessionRunner.presetTestcasesAndTestsForAgents(Integer.parseInt(sessionId2), sessionAgents, sessionAgentTypes, agentsIds2Add);
                }
            }

            // The change entry holds the current timezoned time, the current user and the full new
            // agent id list, not just the difference.
            Calendar cal = CCalendarUtils.getTimezonedInstance();
            ServiceLocator.getInserter().insertChange("9",
                    sessionId2, CCalendarUtils.calendarToString(cal),
                    AppSettings.currentUserId+"",
                    "67",
                    new BracketedList((short) 24, new Vector(nbInstances2.keySet())).formatItems());

            AppSettings.contentPanel.refresh();

        } else {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp sess agt ]  ", "***** do NOT update agents (switching to ANY), keeping existing results as they are...");
        }

    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // Only SELECTED events are handled. The DESELECTED event fired for the previously selected
        // button is ignored, so the tree's visibility follows the newly selected button.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            if (e.getSource() == anyButton) {
                treeFactory.getPanel().setVisible(false);
            } else {
                treeFactory.getPanel().setVisible(true);
            }
        }
    }

    @Override
    public boolean getShowingOnlySelectedNodes() {
        return __showingOnlySelectedNodes;
    }

    @Override
    public ObjectTreeManager getTreeFactory() {
        return treeFactory;
    }

    @Override
    public void setSelectedColumns(Vector cols) {
    }

    @Override
    public ControlBar getBottomBar() {
        return __footerBar;
    }

    @Override
    public void setShowingOnlySelectedNodes(boolean showOnly) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp sess agt ]  ", "setting showing only selected nodes to " + showOnly + "...");
        __showingOnlySelectedNodes = showOnly;
    }

    /**
     * Footer buttons, shown only to users with permission 743.
     */
    private final ControlBar __footerBar;

    private boolean __showingOnlySelectedNodes = false;
}
