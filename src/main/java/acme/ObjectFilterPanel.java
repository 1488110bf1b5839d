/*
 * Shows a read-only requirement tree in which the requirements listed under an XML steps node
 * start out selected. On submit it links the checked requirements to the requirement that
 * treeTable's node refers to. The constructor builds the tree through RequirementTreeFactory,
 * passing 3 when permission 413 is held and 5 otherwise. It then marks the listed nodes, ticks the
 * selected-only checkbox, and adds the button bar only when that permission is held. The other
 * members are interface accessors that store and return values in plain fields.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ObjectFilterPanel extends BasePanel

	implements TreeNodeSource, TreeHost2, CoverageSection {

	private ControlBar buttonPanel;

	protected RequirementTreeFactory treeFactory;

	/**
	 * These four fields only back the interface getters and setters below; nothing else in this
	 * class reads them.
	 */
	protected FilterableTreeNode rootFilterTreeNode;
	protected String filterId;
	protected String filterName;
	protected boolean filterModified;

// configuration parameters
	private boolean showingOnlySelectedNodes = false;

	private Vector selectedNodes;
	/**
	 * Holds the number of object elements in steps, including those not found in the tree;
	 * getLevel() returns it.
	 */
	private int nodeCount = 0;	// number of objects included in filter

	public ObjectFilterPanel(
		ResultsTabsPanel parent,
		String title,
		FilterableTreeNode treeNode,
		Node steps,
		Hashtable fields,
		Hashtable statuses
	) {
		super(parent);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp req req  ]  ", "disp panel list constructed");

		// the button bar is only kept locally, the buttonPanel field stays unset
		ControlBar controlBar = new ControlBar(0L + 2L, this);

		// build requirement tree
		treeFactory = new RequirementTreeFactory(this);
		treeFactory.setReadOnly(true);
		if (AppSettings.hasPermission(413)) {
			treeFactory.build(
				(short) 3,
				treeNode,
				fields,
				statuses
			);
		} else {
			treeFactory.build(
				(short) 5,
				treeNode,
				fields,
				statuses
			);
		}

		Vector selectedNodes = new Vector();
		// The relative path "object" picks the direct object children of steps, and each id is
		// turned into a type-4 unique id to find its node in the factory's index.
		NodeList steps2 = CXmlDocumentFactory.getNodeObjListFromXPath(steps, "object");
		nodeCount = steps2.getLength();
		for (int i = 0; i < nodeCount; i++) {
			String stepId = steps2.item(i).getAttributes().getNamedItem("id").getNodeValue();
			String stepUniqueId = NodeInfo2.uniqueIdFor((short) 4, Integer.parseInt(stepId));
			FilterableTreeNode treeNode2 = (FilterableTreeNode) treeFactory.getNodeIndex().get(stepUniqueId);

			// Ids with no node in the tree are skipped, so fewer nodes may be selected than
			// nodeCount says.
			if (treeNode2 != null) {
				selectedNodes.add(treeNode2);
			}
		}
		treeFactory.setNodesSelectState(selectedNodes, (short) 2);
		// The checkbox is ticked first and then passed, together with this panel, to
		// applySelectedNodesFilterToggle.
		treeFactory.getTreeLayout().getSelectCheckBox().setSelected(true);
		PanelNavigator.applySelectedNodesFilterToggle(this, treeFactory.getTreeLayout().getSelectCheckBox());

		// expand carefully
		if (selectedNodes.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
			treeFactory.expandAll();
		}

// package panel
		panel = new JPanel(new BorderLayout());
		panel.setBorder(AppSettings.cellBorder);
		panel.add(treeFactory.getPanel(), BorderLayout.CENTER);
		if (AppSettings.hasPermission(413)) {
			panel.add(controlBar.getButtonPanel(), BorderLayout.SOUTH);
		}
	}

	@Override
	public boolean getShowingOnlySelectedNodes() {
		return showingOnlySelectedNodes;
	}

	@Override
	public ObjectTreeManager getTreeFactory() {
		return treeFactory;
	}

	/**
	 * Left empty; this panel ignores column choices.
	 */
	@Override
	public void setSelectedColumns(final Vector selectedColumns) {
	}

	@Override
	public ControlBar getButtonPanel() {
		return buttonPanel;
	}

	@Override
	public Vector getItems() {
		return selectedNodes;
	}

	@Override
	public int getLevel() {
		return nodeCount;
	}

	@Override
	public FilterableTreeNode getSelectedNode() {
		return rootFilterTreeNode;
	}

	@Override
	public String getProjectName() {
		// Returns the text last passed to setTitle, or null before that.
		return filterId;
	}

	@Override
	public String getPath() {
		// Returns the text last passed to setStatus, or null before that.
		return filterName;
	}

	@Override
	public boolean isEditable() {
		// Returns the flag last passed to setReadOnly, or false before that.
		return filterModified;
	}

	@Override
	public void setShowingOnlySelectedNodes(final boolean showingOnlySelectedNodes) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp req req  ]  ", "setting showing only selected nodes to " + showingOnlySelectedNodes + "...");
		this.showingOnlySelectedNodes = showingOnlySelectedNodes;
	}

	@Override
	public void setItems(final Vector selectedNodes) {
		this.selectedNodes = selectedNodes;
	}

	@Override
	public void selectNode(final FilterableTreeNode rootFilterTreeNode) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[filt req set  ]  ", "setting rootFilterTreeNode...");
		this.rootFilterTreeNode = rootFilterTreeNode;
	}

	@Override
	public void setTitle(String text) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[filt req set  ]  ", "setting filterId to " + text);

		filterId = text;
	}

	@Override
	public void setStatus(String text) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[filt req set  ]  ", "setting filterName to " + text);

		filterName = text;
	}

	@Override
	public void setReadOnly(boolean isReadOnly) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[filt req set  ]  ", "setting isFilterModified to " + isReadOnly);

		filterModified = isReadOnly;
	}

	@Override
	public void submit() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp req req  ]  ", "submit pressed");

// check node has not been deleted in the meantime
		int nodeId = ((NodeInfo2) treeTable.getTreeTableNode().getUserObject()).getId();
		if (!TreeNodeUtils.checkNodeExistsByType((short) 4, (short) 4, "" + nodeId)) {
			AppSettings.currentSession = null;
			AppContext.contentPanel.selectNode(false, null, false);
			return;
		}

		Vector requirementIds = treeFactory.getCheckedIdsOfType((short) 4);
		// remove(Object) with an Integer removes that value rather than an index, so the node is
		// never linked to itself.
		requirementIds.remove(new Integer(nodeId));
		int checkedRequirements = ServiceLocator.getInserter().linkRequirementRelations(0, requirementIds, "" + nodeId);
		// A count other than the number of ids is handled like a deleted node, and no audit entry
		// is written.
		if (checkedRequirements != requirementIds.size()) {
			AppSettings.currentSession = null;
			AppContext.contentPanel.selectNode(false, null, false);
			return;
		}

// submit event to audit log
		Calendar now = CCalendarUtils.getTimezonedInstance();

		// The audit entry records action "33" for the node, with the linked ids formatted by
		// BracketedList.
		ServiceLocator.getInserter().insertChange(
			"4",
			"" + nodeId,
			CCalendarUtils.calendarToString(now),
			"" + AppSettings.currentUserId,
			"33",
			new BracketedList((short) 4, requirementIds).formatItems()
		);

		// The filter is reapplied and the content panel refreshed so the new links show.
		PanelNavigator.applySelectedNodesFilterToggle(this, treeFactory.getTreeLayout().getSelectCheckBox());
		AppSettings.contentPanel.refresh();
	}


//============================================================================
// Interface CoverageSection
//============================================================================

	@Override
	public Component getPanel3() {
		return super.getPanel();
	}

}

// eof "ObjectFilterPanel.java"
