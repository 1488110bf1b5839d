/*
 * Hosts an agent-selection tree for the campaign-session creation panel. The constructor builds
 * the tree through an AgentTreeFactory, choosing the build mode by whether a ZENRANO_ALM entry
 * exists in AppContext.pluginVersions. It then tries to preselect either the configured default
 * agent or the current agent. When preselection succeeds, the tree's NbInstances toggle is
 * switched on, applied through PanelNavigator, and the tree is expanded from the root. Otherwise
 * the whole tree is expanded only while the id index is below the configured auto-expand limit.
 * The TreeSpecHost methods hand out the same factory and always report the selected-only flag as
 * false.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

class AgentTreeHost implements TreeSpecHost {
	private final AgentTreeFactory treeBuilder;
	final CreateCampaignSessionPanel owner;

	public AgentTreeHost(final CreateCampaignSessionPanel owner, final FilterableTreeNode primaryNode, final Hashtable primaryObjectIds, final Hashtable primaryObjectNames) {
		this.owner = owner;
		// The factory receives this host, so it must be created before any build or selection call
		// below.
		this.treeBuilder = new AgentTreeFactory(this);
		
		int index = 0;

		if (AppContext.pluginVersions.get("ZENRANO_ALM") != null) {
			// With the ZENRANO_ALM plugin present, the tree is built in mode 5 over the caller's
			// primary node and id/name indexes.
			this.treeBuilder.buildTree((short) 5, primaryNode, primaryObjectIds, primaryObjectNames);
			// Preselection of the configured default agent needs both a positive defaultAgentId
			// and the automatic-selection flag; otherwise the current agent is tried instead.
			if (AppSettings.applicationConfigBackup.defaultAgentId > 0 && AppSettings.applicationConfigBackup.defaultAgentAutomaticallySelectedInGUI) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt sess]  ", "pre-selecting agent " + AppSettings.applicationConfigBackup.defaultAgentId + "...");
				// The agent id is passed as a decimal string. A true result means the node was
				// found and handled, which triggers the filter-and-expand path.
				if (ErrorHandler2.disableAgentNode(this.treeBuilder, "" + AppSettings.applicationConfigBackup.defaultAgentId)) {
					this.treeBuilder.getTreeLayout().getNbInstances().setSelected(true);
					PanelNavigator.applySelectedNodesFilterToggle(this, this.treeBuilder.getTreeLayout().getNbInstances());
					this.treeBuilder.expandAllFromRoot();
				} else if (primaryObjectIds.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded())
					this.treeBuilder.expandAll();
			} else if (ErrorHandler2.disableCurrentAgent(this.treeBuilder)) {
				this.treeBuilder.getTreeLayout().getNbInstances().setSelected(true);
				PanelNavigator.applySelectedNodesFilterToggle(this, this.treeBuilder.getTreeLayout().getNbInstances());
				this.treeBuilder.expandAllFromRoot();
			} else if (primaryObjectIds.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded())
				this.treeBuilder.expandAll();
		} else
			if (AppContext.pluginVersions.get("ZENRANO_ALM") != null) {
				this.treeBuilder.buildTree((short) 2, primaryNode, primaryObjectIds, primaryObjectNames);
				if (AppSettings.applicationConfigBackup.defaultAgentId > 0 && AppSettings.applicationConfigBackup.defaultAgentAutomaticallySelectedInGUI) {
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt sess]  ", "pre-selecting agent " + AppSettings.applicationConfigBackup.defaultAgentId + "...");
					if (ErrorHandler2.disableAgentNode(this.treeBuilder, "" + AppSettings.applicationConfigBackup.defaultAgentId)) {
						this.treeBuilder.getTreeLayout().getNbInstances().setSelected(true);
						PanelNavigator.applySelectedNodesFilterToggle(this, this.treeBuilder.getTreeLayout().getNbInstances());
						this.treeBuilder.expandAllFromRoot();
					} else if (primaryObjectIds.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded())
						this.treeBuilder.expandAll();
				} else if (ErrorHandler2.disableCurrentAgent(this.treeBuilder)) {
					this.treeBuilder.getTreeLayout().getNbInstances().setSelected(true);
					PanelNavigator.applySelectedNodesFilterToggle(this, this.treeBuilder.getTreeLayout().getNbInstances());
					this.treeBuilder.expandAllFromRoot();
				} else if (primaryObjectIds.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded())
					this.treeBuilder.expandAll();
			} else {
				// Without the plugin, the build passes one carried object type, code 24, and uses
				// mode 7.
				final Vector carriedObjectTypes = new Vector();
				carriedObjectTypes.add(Short.valueOf((short) 24));
				this.treeBuilder.buildTree((short) 7, carriedObjectTypes, primaryNode, primaryObjectIds, primaryObjectNames);
				if (AppSettings.applicationConfigBackup.defaultAgentId > 0 && AppSettings.applicationConfigBackup.defaultAgentAutomaticallySelectedInGUI) {
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt sess]  ", "pre-selecting agent " + AppSettings.applicationConfigBackup.defaultAgentId + "...");
					// This branch uses enableAgentNode rather than disableAgentNode and never
					// switches on the NbInstances toggle. It expands the whole tree only when the
					// call returns false and the id count is under the limit.
					if (!ErrorHandler2.enableAgentNode(this.treeBuilder, "" + AppSettings.applicationConfigBackup.defaultAgentId)) {
						if (primaryObjectIds.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded())
							this.treeBuilder.expandAll();
					}
				} else if (!ErrorHandler2.enableCurrentAgent(this.treeBuilder))
					if (primaryObjectIds.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded())
						this.treeBuilder.expandAll();
			}
	}

	/**
	 * The visible component is owned by the factory, so it reflects the last buildTree call made
	 * in the constructor.
	 */
	public JPanel getPanel() {
		return this.treeBuilder.getPanel();
	}

	@Override
	public void setSelectedColumns(Vector set) {
	}

	@Override
	public ObjectTreeManager getTreeFactory() {
		return this.treeBuilder;
	}

	@Override
	public boolean getShowingOnlySelectedNodes() {
		// Always false, and the matching setter below discards its argument, so callers cannot
		// switch this host to selected-only display.
		return false;
	}

	@Override
	public void setShowingOnlySelectedNodes(boolean set) {
	}
}
