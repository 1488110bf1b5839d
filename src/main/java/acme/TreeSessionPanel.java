/*
 * Builds the agent tree shown when running tests for a session, and preselects an agent where
 * possible. The constructor picks a build mode from two things: whether a plugin version is
 * registered under the checked key, and whether the owner forces a launcher. It then tries to mark
 * the configured default agent, or else the current agent, through ErrorHandler2 helpers. As a
 * TreeSpecHost it hands out the tree factory and its panel, while column selection and the
 * selected-nodes state are ignored.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

class TreeSessionPanel implements TreeSpecHost
{
    private final AgentTreeFactory treeBuilder;
    final RunTestPanel owner;

    public TreeSessionPanel(RunTestPanel owner, FilterableTreeNode currSessionNode, Hashtable excludedTestcases, Hashtable excludedExecs)
    {
        this.owner = owner;

        treeBuilder = new AgentTreeFactory(this);


        // The build mode and the enable-or-disable helpers depend on whether the ZENRANO_ALM plugin
        // is present.
        if (AppContext.pluginVersions.get("ZENRANO_ALM") != null)
        {
            if (owner.forcedLauncher)
            {
                treeBuilder.buildTree((short) 4, currSessionNode, excludedTestcases, excludedExecs);
            } else
            {
                treeBuilder.buildTree((short) 5, currSessionNode, excludedTestcases, excludedExecs);
            }

            // The default agent is used only when its id is positive and automatic selection is
            // enabled; otherwise the current agent is tried.
            if (AppSettings.applicationConfigBackup.defaultAgentId > 0 && AppSettings.applicationConfigBackup.defaultAgentAutomaticallySelectedInGUI)
            {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt sess]  ", "pre-selecting agent " + AppSettings.applicationConfigBackup.defaultAgentId + "...");
                if (ErrorHandler2.disableAgentNode(treeBuilder, "" + AppSettings.applicationConfigBackup.defaultAgentId))
                {
                    // When the agent helper succeeds, the instances toggle is switched on and
                    // applied through PanelNavigator, then the tree is expanded from the root.
                    treeBuilder.getTreeLayout().getNbInstances().setSelected(true);
                    PanelNavigator.applySelectedNodesFilterToggle(this, treeBuilder.getTreeLayout().getNbInstances());
                    treeBuilder.expandAllFromRoot();
                } else if (excludedTestcases.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded())
                {
                    treeBuilder.expandAll();
                }
            } else if (ErrorHandler2.disableCurrentAgent(treeBuilder))
            {
                treeBuilder.getTreeLayout().getNbInstances().setSelected(true);
                PanelNavigator.applySelectedNodesFilterToggle(this, treeBuilder.getTreeLayout().getNbInstances());
                treeBuilder.expandAllFromRoot();
            } else if (excludedTestcases.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded())
            {
                treeBuilder.expandAll();
            }
        } else
        {
            // Without the plugin, the tree is built with a vector holding the single agent type
            // 24, using modes 7 and 8.
            final Vector activatedAgentTypes = new Vector();
            activatedAgentTypes.add(Short.valueOf((short) 24));

            if (owner.forcedLauncher)
            {
                treeBuilder.buildTree((short) 8, activatedAgentTypes, currSessionNode, excludedTestcases, excludedExecs);
            } else
            {
                treeBuilder.buildTree((short) 7, activatedAgentTypes, currSessionNode, excludedTestcases, excludedExecs);
            }

            if (AppSettings.applicationConfigBackup.defaultAgentId > 0 && AppSettings.applicationConfigBackup.defaultAgentAutomaticallySelectedInGUI)
            {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt sess]  ", "pre-selecting agent " + AppSettings.applicationConfigBackup.defaultAgentId + "...");
                // In this branch a successful enable leaves the tree as built; only a failed one
                // can lead to expanding it, under the same limit.
                if (ErrorHandler2.enableAgentNode(treeBuilder, "" + AppSettings.applicationConfigBackup.defaultAgentId))
                {
                } else if (excludedTestcases.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded())
                {
                    treeBuilder.expandAll();
                }
            } else if (ErrorHandler2.enableCurrentAgent(treeBuilder))
            {
            } else if (excludedTestcases.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded())
            {
                treeBuilder.expandAll();
            }
        }
    }

    @Override
    public void setSelectedColumns(Vector columns)
    {
    }

    /**
     * @see acme.TreeSpecHost#getShowingOnlySelectedNodes()
     */
    @Override
    public boolean getShowingOnlySelectedNodes()
    {
        // Always false, and the setter ignores its argument, so this host never reports the
        // selected-nodes state as on.
        return false;
    }

    /**
     * @see acme.TreeSpecHost#setShowingOnlySelectedNodes(boolean)
     */
    @Override
    public void setShowingOnlySelectedNodes(boolean newState)
    {
    }

    public JPanel getPanel()
    {
        return treeBuilder.getPanel();
    }

    /**
     * @see acme.TreeSpecHost#getTreeFactory()
     */
    @Override
    public ObjectTreeManager getTreeFactory()
    {
        return treeBuilder;
    }
}
