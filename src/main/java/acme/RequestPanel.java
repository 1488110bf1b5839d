/*
 * Shows the test tree read-only with the tests already linked to an item checked, and on submit
 * stores the checked tests as that item's links. The constructor builds the tree, checks the nodes
 * named in the XML link list, and adds the button bar only for users with permission 411. submit
 * takes the item id from the parent panel's tree node and stores the links. When the first
 * requirement database type is 1, it also records a change and syncs the requirement. It then
 * either refreshes the content panel or patches the cached requirement node in place, and finally
 * flags the test, campaign and defect trees for reloading. The other setters and getters only
 * store and return values for the tree interfaces.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Panel displaying a tree of tests, with the ones linked to the current item selected.
 * 
 * <ul>Job functions:
 * <li>- build a tree and highlight the selected nodes</li>
 * </ul>
 */
@SuppressWarnings("unchecked")
public class RequestPanel extends BasePanel  implements
		TreeNodeSource,
		TreeHost2, CoverageSection {
	
	/**
	 * the button panel; never assigned, the constructor uses a local one
	 */
	private ControlBar buttonPanel;
	
	/**
	 * the tree of tests
	 */
	protected TreeFactoryImpl2 treeBuilder;

	/**
	 * whether or not we are showing only the selected nodes, by default false
	 */
	private boolean showingOnlySelectedNodes = false;

	/**
	 * the root filter tree node
	 */
	protected FilterableTreeNode rootFilterTreeNode;

	/**
	 * the filter id
	 */
	protected String filterId;

	/**
	 * the filter name
	 */
	protected String filterName;

	/**
	 * whether the filter has been modified
	 */
	protected boolean filterModified;

	/**
	 * the items set through setItems
	 */
	private Vector columns;

	/**
	 * the number of linked objects read in the constructor
	 */
	private int nodeCount = 0;

	/**
	 * 
	 * @param parentPanel the parent panel
	 * @param itemName the name of the item (unused)
	 * @param truncatedTestExecution the root of the tree to display
	 * @param documentCatId the category identifiers
	 * @param documentCatNames the category names 
	 * @param doc the node listing the linked objects
	 */
	public RequestPanel(
			ResultsTabsPanel parentPanel,
			String itemName,
			FilterableTreeNode truncatedTestExecution,
			Hashtable documentCatId,
			Hashtable documentCatNames,
			Node doc
			) {
		super(parentPanel);

		CTraceUtils.trace(
				(short) 4, 
				AppContext.traceLevel, 
				true, 
				"[disp req test ]  ", 
				"disp panel list constructed" 
				);
		
		// Created for every user, but laid out further down only when permission 411 is held.
		ControlBar controlBar = new ControlBar(0L + 2L, this);

		this.treeBuilder = new TreeFactoryImpl2(this);		
		this.treeBuilder.setReadOnly(true);

		// Permission 411 selects build mode 3, otherwise mode 2; all other arguments are the same
		// in both calls.
		if (AppSettings.hasPermission(411)) {
			treeBuilder.buildTree(
					(short) 3, 
					(short) -1, 
					(short) -1,
					truncatedTestExecution,
					documentCatId,
					documentCatNames);
		} else {
			treeBuilder.buildTree(
					(short) 2, 
					(short) -1, 
					(short) -1,
					truncatedTestExecution,
					documentCatId,
					documentCatNames);
		}

		Vector betterWaysToPerformTheRequest = new Vector();
		NodeList nodeList = CXmlDocumentFactory.getNodeObjListFromXPath(doc, "object");
		// Counts every linked object in the XML, including those with no node in this tree;
		// getLevel returns this count.
		nodeCount = nodeList.getLength();
		for (int i = 0; i < nodeCount; i++) {
			String executionId = nodeList.item(i).getAttributes().getNamedItem("id").getNodeValue();
			// Type-6 keys match the test nodes in the tree's index; ids with no match stay
			// unchecked.
			String nodeKey = NodeInfo2.uniqueIdFor((short) 6, Integer.parseInt(executionId));
			FilterableTreeNode node = (FilterableTreeNode) treeBuilder.getNodeIndex().get(nodeKey);
			if (node != null) {
				betterWaysToPerformTheRequest.add(node);
			}
		}
		treeBuilder.setNodesSelectState(betterWaysToPerformTheRequest, (short) 2);
		
        treeBuilder.getTreeLayout().getRootNode().setSelected(true);
        PanelNavigator.applySelectedNodesFilterToggle(this, treeBuilder.getTreeLayout().getRootNode());
        // Expands only below the configured threshold: 5 linked tests against a maximum of 20
        // expand every node, while 20 or more leave the tree collapsed.
        if (betterWaysToPerformTheRequest.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
            treeBuilder.expandAll();
        }
        
        this.panel = new JPanel(new BorderLayout());
        this.panel.setBorder(AppSettings.cellBorder);
        this.panel.add(this.treeBuilder.getPanel(), BorderLayout.CENTER);
        // Without permission 411 the tree is shown with no button bar.
        if (AppSettings.hasPermission(411)) {
	        this.panel.add(controlBar.getButtonPanel(), BorderLayout.SOUTH);
        }

    }

    @Override
    public boolean getShowingOnlySelectedNodes() {
        return showingOnlySelectedNodes;
    }

    @Override
    public ObjectTreeManager getTreeFactory() {
        return treeBuilder;
    }

    @Override
    public void setSelectedColumns(Vector selectedColumns) {}

    @Override
    public ControlBar getButtonPanel() {
        return buttonPanel;
    }

    @Override
    public FilterableTreeNode getSelectedNode() {
        return rootFilterTreeNode;
    }

    @Override
    public String getProjectName() {
        return filterId;
    }
    
    @Override
    public String getPath() {
        return filterName;
    }
    
    @Override
    public boolean isEditable() {
        return filterModified;
    }

    @Override
    public Vector getItems() {
        return columns;
    }

    @Override
    public int getLevel() {
        // Returns the count of linked objects read at construction, not a tree depth.
        return nodeCount;
    }

    @Override
    public void setShowingOnlySelectedNodes(boolean show) {
		CTraceUtils.trace(
				(short) 3, 
				AppContext.traceLevel, 
				true, 
				"[disp req test ]  ", 
				"setting showing only selected nodes to " + show + "..." 
				);
        showingOnlySelectedNodes = show;
    }

    @Override
    public void selectNode(FilterableTreeNode selectedNode) {
		CTraceUtils.trace(
				(short) 3, 
				AppContext.traceLevel, 
				true, 
				"[disp req test ]  ", 
				"setting rootFilterTreeNode..." 
				);
        // Stored as rootFilterTreeNode and returned by getSelectedNode.
        rootFilterTreeNode = selectedNode;
    }

    @Override
    public void setTitle(String title) {
		CTraceUtils.trace(
				(short) 3, 
				AppContext.traceLevel, 
				true, 
				"[disp req test ]  ", 
				"setting filterId to " + title);
        // Stored as filterId and returned by getProjectName.
        filterId = title;
    }

    @Override
    public void setStatus(String status) {
		CTraceUtils.trace(
				(short) 3, 
				AppContext.traceLevel, 
				true, 
				"[disp req test ]  ", 
				"setting filterName to " + status);
        // Stored as filterName and returned by getPath.
        filterName = status;
    }

    @Override
    public void setReadOnly(boolean readOnly) {
		CTraceUtils.trace(
				(short) 3, 
				AppContext.traceLevel, 
				true, 
				"[disp req test ]  ", 
				"setting isFilterModified to " + readOnly);
        // Stored as filterModified and returned by isEditable.
        filterModified = readOnly; 
    }

    @Override
    public void setItems(Vector items) {
        columns = items;
    }
    
	/**
	 * submit the selection 
	 */
	@Override
	public void submit() {
		CTraceUtils.trace(
				(short) 3, 
				AppContext.traceLevel, 
				true, 
				"[disp req test ]  ", 
				"submit pressed" 
				);
		// The item id comes from the tree table node the parent currently holds, whose user object
		// must be a NodeInfo2.
		int executionId = ((NodeInfo2) parentPanel.getTreeTableNode().getUserObject()).getId();

		// If no type-4 node exists for this id, the current session is cleared and the content
		// panel is deselected before anything is written.
		if (!TreeNodeUtils.checkNodeExistsByType((short) 4, (short) 4, "" + executionId)) {
	        AppSettings.currentSession = null;
	        AppSettings.contentPanel.selectNode(false, null, false);
			return;
		}

		Vector ids = treeBuilder.getCheckedIdsOfType((short) 6);
		int count = ServiceLocator.getInserter().linkTestsToRequirement(ids, "" + executionId);
		// A count that differs from the number of checked ids is handled like a missing item:
		// clear and return without the change record, sync or reload flags.
		if (count != ids.size()) {
	        AppSettings.currentSession = null;
	        AppSettings.contentPanel.selectNode(false, null, false);
			return;
		}

		// Stays -1 unless the sync branch runs, and the local update below uses that value to
		// decide whether to overwrite the level.
		short oldStatus = -1;
		if (AppSettings.requirementDatabaseTypes[0] == 1) {
			
			Calendar today = CCalendarUtils.getTimezonedInstance();
			// Records the change with the linked test ids formatted as a bracketed list of type 6.
			ServiceLocator.getInserter().insertChange(
					"4",
					"" + executionId,
					CCalendarUtils.calendarToString(today),
					"" + AppSettings.currentUserId,
					"40",
					new BracketedList((short) 6, ids).formatItems()
					);
			
			// count > 0 tells the sync whether at least one test is now linked.
			oldStatus = RequirementUtils.syncRequirement(parentPanel, panel, executionId, count > 0);

		}

		// Reapplies the only-selected-nodes filter toggle so the tree view follows the new checked
		// set.
		PanelNavigator.applySelectedNodesFilterToggle(this, treeBuilder.getTreeLayout().getRootNode());

		// A read-only type-4 tree is reloaded through the content panel; otherwise the cached node
		// is patched in place.
		if (ServiceLocator.getTreeManager().isReadOnly((short) 4)) {
			AppSettings.contentPanel.refresh();
		} else {
			System.err.println("===> modifying the model locally to update an existing node...");
			// The item must already be in requirementNodeIndex; a missing entry throws NullPointerException
			// on the next line.
			FilterableTreeNode requirement = (FilterableTreeNode) AppSettings.requirementNodeIndex.get(NodeInfo2.uniqueIdFor((short) 4, executionId));
			RequirementNode requirementData = (RequirementNode) requirement.getUserObject();
			if (oldStatus != -1) {
				requirementData.setLevel(oldStatus);
			}
			// Copies ids into a new list, so later changes to the checked-id vector do not reach
			// the node.
			requirementData.specOrTestIds = new ArrayList(ids);
			requirementData.setNbSpecifications(count);
			// The score is the priority weight times the level, so weight 3 and level 2 give 6. It
			// runs after setLevel so that the synced level is used.
			requirementData.setScore(RequirementUtils.getPriorityCoverageWeight(requirementData.getPriority()) * requirementData.getLevel());

			ServiceLocator.getTreeManager();
			// Hands the patched node to TreeNotifier before the content panel refresh.
			TreeNotifier.addNode((short) 4, requirement);

			AppSettings.contentPanel.refresh();
		}

		AppSettings.loadStateEW = 1;
		// Puts "*" under each listed type key in the test, campaign and defect change tables, on
		// both update paths.
		AppSettings.testTreeChangedTypes.put((short) 1, "*");
		AppSettings.testTreeChangedTypes.put((short) 2, "*");
		AppSettings.testTreeChangedTypes.put((short) 3, "*");
		AppSettings.testTreeChangedTypes.put((short) 6, "*");
		AppSettings.campaignTreeChangedTypes.put((short) 8, "*");
		AppSettings.campaignTreeChangedTypes.put((short) 9, "*");
		AppSettings.defectTreeChangedTypes.put((short) 10, "*");

		Vector types = new Vector();
		types.add((short) 2);
		// Queues a view thread for type 2 only, after all the flags are set.
		AppSettings.viewSettings.addThreads(types);

	}

	@Override
	public JPanel getPanel() {
		return super.getPanel();
	}

	@Override
	public Component getPanel3() {
		// Returns the same panel as getPanel, the one built in the constructor.
		return getPanel();
	}
	
}
