package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Panel in which the user selects the users of a sprint and their availability.
 */
public class NodeSelectionPanel extends BasePanel implements TreeSpecHost {

	private ControlBar toolbar;
	protected UserTreeFact tree;
	private boolean showingOnlySelectedNodes = false;

	/**
	 * Builds the user tree from the given nodes, re-selects the users already in the sprint with
	 * their stored availability and expands the tree when the selection is small.
	 */
	public NodeSelectionPanel(final ResultsTabsPanel parent, String title, FilterableTreeNode rootNode, Hashtable levelFlags, Hashtable selectionStatuses, org.w3c.dom.Node sprintXml) {
		super(parent);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp sprn dev ]  ", "disp panel list constructed");

		/* Initialize the control bar (kept local, the field is not assigned): */
		long selectionType = 0L + 2L;
		// The bar calls back into this panel, so it must be created before the tree; the toolbar
		// field stays null, so getControlBar() returns null.
		ControlBar submitBar = new ControlBar(selectionType, this);

		/* Load the user tree that will be used to associate the users to the sprint: */
		tree = new UserTreeFact(this);
		// Function 1157 picks the tree mode and also decides below whether the submit buttons are
		// added.
		if (AppSettings.isFunctionAllowed(1157))
			tree.build((short) 9, rootNode, levelFlags, selectionStatuses);
		else
			tree.build((short) 10, rootNode, levelFlags, selectionStatuses);

		// selection time 1: collect the nodes matching the various <user> nodes:

		Vector vecSelectedNodesForSprint = new Vector<>();
		Vector vecAvailabilities = new Vector<>();

		org.w3c.dom.NodeList selectedUsers = CXmlDocumentFactory.getNodeObjListFromXPath(sprintXml, "user");
		// Each user element must carry an integer "id" and a short "availability"; a missing
		// attribute or a non-number throws and aborts construction.
		for (int i = 0; i < selectedUsers.getLength(); i++) {
			// Get the current User Node:
			org.w3c.dom.Node nodeUser = selectedUsers.item(i);

			// Build the "uniqueId" for it:
			String accessKey = nodeUser.getAttributes().getNamedItem("id").getNodeValue();
			// Users get key type 12, which must match how the tree indexes its nodes or no user is
			// found.
			String uniqueId  = NodeInfo2.uniqueIdFor((short) 12, Integer.parseInt(accessKey));

			// Get the "FilterableTreeNode" that "looks like" the "User" node above:
			FilterableTreeNode matchingUserNode = (FilterableTreeNode)tree.getNodeIndex().get(uniqueId);

			// Get the Sprint Availability for this "User":
			String availability = nodeUser.getAttributes().getNamedItem("availability").getNodeValue();
			// Availability is parsed before the null check, so a bad value throws even for a user
			// missing from the tree.
			short  availabilityOfCurrentNode = Short.parseShort(availability);

			// Add the "FilterableTreeNode" "looking like" the "User" node above:
			if (matchingUserNode != null) {
				// Both vectors grow together, so index i of one always pairs with index i of the
				// other.
				vecSelectedNodesForSprint.add(matchingUserNode);
				vecAvailabilities.add(Short.valueOf(availabilityOfCurrentNode));
			}
		}

		// selection time 2: select the collected nodes in the tree:
		tree.setNodesSelectState(vecSelectedNodesForSprint, (short) 2);
		// Must follow selectNodes and receive the same vector, since availabilities are matched to
		// nodes by position.
		tree.setAvailabilities(vecSelectedNodesForSprint, vecAvailabilities);

		tree.getTreeLayout().getSelectionToggle().setSelected(true);
		// Ticking the box alone does not filter the view; this refresh applies it.
		PanelNavigator.applySelectedNodesFilterToggle(this, tree.getTreeLayout().getSelectionToggle());

		// Expand the tree if the selection is small enough:
		if (vecSelectedNodesForSprint.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
			// The comparison is strict, so a selection exactly at the configured limit stays
			// collapsed.
			tree.expandAll();
		}

		// generate the final panel:
		mainPanel = new JPanel(new BorderLayout());
		// Only the tree is always shown; without function 1157 the panel is read-only, with no
		// submit buttons.
		mainPanel.setBorder(AppContext.cellBorder);
		mainPanel.add(tree.getPanel(), BorderLayout.CENTER);
		if (AppSettings.isFunctionAllowed(1157))
			mainPanel.add(submitBar.getButtonPanel(), BorderLayout.SOUTH);
	}

	@Override
	public boolean getShowingOnlySelectedNodes() {
		// Set only through setShowingOnlySelectedNodes; starts as false.
		return showingOnlySelectedNodes;
	}

	@Override
	public ObjectTreeManager getTreeFactory() {
		return tree;
	}

	@Override
	public void setSelectedColumns(Vector vecColumns) {
		// Not used in this panel.
	}

	@Override
	public ControlBar getControlBar() {
		// Always null here, because the constructor keeps its bar in a local variable.
		return toolbar;
	}

	@Override
	public void setShowingOnlySelectedNodes(boolean showOnlySelected) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp sprn dev ]  ", "setting showing only selected nodes to " + showOnlySelected + "...");

		// Set the flag:
		this.showingOnlySelectedNodes = showOnlySelected;
	}

	@Override
	public void onSubmit() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp sprn dev ]  ", "submit pressed");

		// ======== 1. Save the results in the DB: ===========================
		int idSprint = ((NodeInfo2)this.parentPanel.getTreeTableNode().getUserObject()).getId();

		// Get the list of selected "user" nodes:
		Hashtable vecNewlySelectedSprintUserNodes = tree.getAvailabilities();

		// Writes the whole selection for the sprint; the parent panel's node must hold a
		// NodeInfo2.
		int howManyUpdates = ServiceLocator.getInserter().affectDevelopersToSprint(""+idSprint, vecNewlySelectedSprintUserNodes);
		// Unless every selected node was written, the audit entry and all refreshes are skipped.
		if (howManyUpdates != vecNewlySelectedSprintUserNodes.size()) return;

		// ======== 2. Access Audit: =========================================
		java.util.Calendar currentTime = CCalendarUtils.getTimezonedInstance();
		// Logged only after a complete update, stamped with the current time in the configured
		// time zone.
		ServiceLocator.getInserter().insertChange("28", ""+idSprint, CCalendarUtils.calendarToString(currentTime), ""+AppSettings.currentUserId, "43", "");

		// ======== 3. Refresh the selection view: ===========================
		PanelNavigator.applySelectedNodesFilterToggle(this, tree.getTreeLayout().getSelectionToggle());

		// clear DB results cache:
		ServiceLocator.getTreeManager().loadCalendarTree();

		// Refresh Sprint Details Panel:
		((SprintTabs)this.parentPanel).reloadDetails();
		((SprintTabs)this.parentPanel).refreshBacklog();
		((SprintTabs)this.parentPanel).refreshVelocity();
	}
}
