package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Class for defining a user value by choice
 */
public class UserDefinitionPanel extends BasePanel implements
		TreeSpecHost {

	/** the action bar */
	private ControlBar actionBar;

	/** the tree factory */
	protected UserTreeFact treeFactory;

	/** whether showing only selected nodes */
	private boolean showingOnlySelectedNodes = false;

	/** the reporter */
	private String reporter;

	/**
	 * Constructs a new instance
	 * @param parent
	 * @param name
	 * @param rootNode
	 * @param selectedId
	 * @param leelooDallas1
	 * @param leelooDallas2
	 */
	public UserDefinitionPanel(ResultsTabsPanel parent, String name,
			FilterableTreeNode rootNode, int selectedId,
			Hashtable leelooDallas1, Hashtable leelooDallas2) {

		super(parent);
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
				"[disp def usr  ]  ", "disp panel list constructed");
		
		// The bar is constructed and kept for getActionBar.
		actionBar = new ControlBar(0L + 2L, this);

		// create node factory
		treeFactory = new UserTreeFact(this);
		Vector topLevelTypes = new Vector();
		// Only type 12 nodes form the top level of the user tree.
		topLevelTypes.add(Short.valueOf((short) 12));
		treeFactory.build((short) 7, topLevelTypes, rootNode, leelooDallas1,
				leelooDallas2);

		// expand the node that corresponds to selected id
		String nodeId = NodeInfo2.uniqueIdFor((short) 12,
				selectedId);
		FilterableTreeNode currentNode = (FilterableTreeNode) treeFactory
				.getNodeIndex().get(nodeId);
		
		// A null or foreign node here means the selected user is not visible to the current user;
		// the panel still opens, but reporter stays null and the first change is logged from
		// "null".
		try {
			NodeInfo2 describedNodeData = (NodeInfo2) currentNode.getUserObject();
			reporter = describedNodeData.getName();
			describedNodeData.setChoiceState(true);
	
			treeFactory.setChosenNode(currentNode);
			treeFactory.expandToNode(currentNode);
		}
		catch (Exception e) {
			CTraceUtils.trace((short) 2, AppContext.traceLevel, true,
					"[disp def usr  ]  ", "object not visible with current access rights");
		}

		// create form panel / details of user definition
		mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(AppContext.cellBorder);
		mainPanel.add(treeFactory.getPanel(), BorderLayout.CENTER);
	}

	/**
	 * Gets whether the panel is showing a subset of all attributes
	 * 
	 * @return <code>true</code> if the definition is showing a subset of the
	 *         attributes, otherwise <code>false</code>
	 */
	@Override
	public boolean getShowingOnlySelectedNodes() {
		return showingOnlySelectedNodes;
	}

	/**
	 * @see TreeSpecHost#getTreeFactory()
	 */
	@Override
	public ObjectTreeManager getTreeFactory() {
		return treeFactory;
	}

	/**
	 * @see TreeSpecHost#setSelectedColumns(java.util.Vector)
	 */
	@Override
	public void setSelectedColumns(Vector newSelectedColumns) {
		// nothing to do
	}

	/**
	 * Sets whether the definition is showing a subset of all the attributes
	 * @param showingOnlySelectedNodesParam <code>true</code> to show only
	 *                                      selected nodes,
	 *                                      <code>false</code> to show all nodes
	 */
	@Override
	public void setShowingOnlySelectedNodes(boolean showingOnlySelectedNodesParam) {

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
				"[disp def usr  ]  ", "setting showing only selected nodes to " + showingOnlySelectedNodesParam + "...");
		
		showingOnlySelectedNodes = showingOnlySelectedNodesParam;
	}

	/**
	 * Gets the action bar
	 * @return the action bar
	 */
	@Override
	public ControlBar getActionBar() {
		return actionBar;
	}

	/**
	 * Submits the chosen user
	 */
	@Override
	public void submit() {

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
				"[disp def usr  ]  ", "submit pressed");
		
		NodeInfo2 originNodeData = (NodeInfo2) parentPanel.getTreeTableNode()
			.getUserObject();
		String verySpecialId = ""
			+ originNodeData.getId();
		String name = ""
			+ originNodeData.getName();
		
		String errorMsg = null;
		
		FilterableTreeNode selectedNode = treeFactory.getChosenNode();
		if (selectedNode != null) {

			UserNodeData value = (UserNodeData) selectedNode
					.getUserObject();
			
			String userId = ""
					+ value.getId();
				
			// A positive count means the reporter row was updated; only then is the change audited
			// and mailed.
			if (ServiceLocator.getUpdater().updateDefectReporter(verySpecialId, userId) > 0) {

				String updatedReporter = ServiceLocator.getReader().getUserName(userId);
				Vector info = new Vector();
				
				// mail and audit
				Calendar systemTimeWide4AuditAndNoTimezoneSemantics = CCalendarUtils.getTimezonedInstance();
				ServiceLocator.getInserter().insertChange("10", 
						"" + verySpecialId, 
						CCalendarUtils.calendarToString(systemTimeWide4AuditAndNoTimezoneSemantics),
						"" + AppSettings.currentUserId, "81", reporter + " --> " + updatedReporter);
				info.add("Reporter: " + reporter + " --> " + updatedReporter);
				// Updating the cached reporter keeps the next change's "before" value correct
				// without reopening the panel.
				reporter = updatedReporter;

				// Mail goes out only when notifications are not limited to status changes; it runs
				// on its own thread so the UI does not wait.
				if (!AppContext.applicationConfigBackup.isEmailNotificationOnlyOnStatusChangeEnabled()) {
					String reporterEmail = ServiceLocator.getReader().getReporterEmail("" + verySpecialId);							
					new DefectEmailThread(CCalendarUtils.calendarToString(systemTimeWide4AuditAndNoTimezoneSemantics), info, reporterEmail, AppSettings.currentBuildName).start();
				}
			} else {

				// When the update failed because the item is gone, the defect tree is reloaded; if
				// it still exists the failure is silently ignored.
				if (!TreeNodeUtils.checkNodeExistsByType((short) 9, 
						(short) 10, verySpecialId)) {

					AppSettings.currentSession = null;
					AppSettings.contentPanel.refreshDefectTreeKeeping(false);
					return;
				}
			}
		} else {

			CUtils.showErrorMessage(
					mainPanel,
					AppContext.localization
							.getTerm("error.title.Missing_selection"),
					AppContext.localization
							.getTerm("error.content._Missing_selection",
									"element.user"),
					AppContext.localization
							.getTerm("error.resolution._Select_item",
									"element.a_user", "element.users"),
					0);
			return;
		}
	}
}
