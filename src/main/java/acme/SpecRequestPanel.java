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

/**
 * Panel displaying the tree of specifications, with the ones linked to the current item selected.
 * 
 * <ul>Job functions:
 * <li>- build a tree with all specifications and highlight the selected ones</li>
 * </ul>
 */
@SuppressWarnings("unchecked")
public class SpecRequestPanel extends BasePanel implements
		TreeNodeSource,
		TreeHost2, CoverageSection {

	/**
	 * the button panel; never assigned, the constructor uses a local one
	 */
	private ControlBar buttonPanel;
	
	/**
	 * the tree of specifications
	 */
	protected RequirementTreeFactory treeBuilder;
	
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
	 * the ids of the requirements linked when the panel was built
	 */
	private final Vector selectedIds;

	/**
	 * the number of linked objects read in the constructor
	 */
	private int nodeCount = 0;
	
	/**
	 * the main constructor
	 * @param parentPanel the parent panel
	 * @param itemName the name of the item (unused)
	 * @param rootNode the root of the tree of requirements
	 * @param requirements the node listing the linked objects
	 * @param documentCatId the category identifiers
	 * @param documentCatNames the category names 
	 */
	public SpecRequestPanel(
			ResultsTabsPanel parentPanel,
			String itemName,
			FilterableTreeNode rootNode,
			Node requirements,
			Hashtable documentCatId,
			Hashtable documentCatNames
	) {
		// The parent panel is kept by the base class and later used by submit to read the current
		// item id.
		super(parentPanel);
		
		CTraceUtils.trace(
				(short) 4, 
				AppContext.traceLevel, 
				true, 
				"[disp spec req ]  ", 
				"disp panel list constructed" 
				);
		
		// This local bar is the one placed in the panel; the buttonPanel field stays null.
		ControlBar controlBar = new ControlBar(0L + 2L, this);
		
		this.treeBuilder = new RequirementTreeFactory(this);
		// The tree is read-only, so the selection can only change through selectNodes and the
		// tree's own checkboxes.
		this.treeBuilder.setReadOnly(true);
		this.treeBuilder.build(
				(short) 3,
				rootNode,
				documentCatId,
				documentCatNames
				);
		
		Vector selectedTreeNodes = new Vector();

		this.selectedIds = new Vector();
		
		NodeList nodeList = CXmlDocumentFactory.getNodeObjListFromXPath(requirements, "object");
		nodeCount = nodeList.getLength();
		for (int i = 0; i < nodeCount; i++) {
			// Every "object" element must carry a numeric id attribute; a missing attribute or a
			// non-numeric value throws here and the panel is never built.
			String requirementId = nodeList.item(i).getAttributes().getNamedItem("id").getNodeValue();
			int requirementIdInt = Integer.parseInt(requirementId);
			String nodeKey = NodeInfo2.uniqueIdFor((short) 4, requirementIdInt);
			// All linked ids are recorded, even those with no node in the tree, so submit can tell
			// which original links were removed.
			selectedIds.add(requirementIdInt);
			FilterableTreeNode node = (FilterableTreeNode) treeBuilder.getNodeIndex().get(nodeKey);
			// Linked requirements absent from the tree are skipped silently rather than failing
			// the build.
			if (node != null) {
		        selectedTreeNodes.add(node);
			}
		}
        treeBuilder.setNodesSelectState(selectedTreeNodes, (short) 2);
        
        treeBuilder.getTreeLayout().getRootNode().setSelected(true);
        PanelNavigator.applySelectedNodesFilterToggle(this, treeBuilder.getTreeLayout().getRootNode());
        // Auto-expansion only happens below the configured limit; with a limit of 50, 49 linked
        // nodes expand the whole tree and 50 leave it collapsed.
        if (selectedTreeNodes.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
            treeBuilder.expandAll();
        }
        
        this.panel = new JPanel(new BorderLayout());
        this.panel.setBorder(AppContext.cellBorder);
        this.panel.add(this.treeBuilder.getPanel(), BorderLayout.CENTER);
        this.panel.add(controlBar.getButtonPanel(), BorderLayout.SOUTH);
		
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
    public Vector getItems() {
        return columns;
    }

    @Override
    public int getLevel() {
        // Returns the count of linked objects read at construction, not a tree depth.
        return nodeCount;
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
    public void setShowingOnlySelectedNodes(boolean show) {
		CTraceUtils.trace(
				(short) 3, 
				AppContext.traceLevel, 
				true, 
				"[disp spec req ]  ", 
				"setting showing only selected nodes to " + show + "..." 
				);
        showingOnlySelectedNodes = show;
    }

    @Override
    public void setItems(Vector items) {
        columns = items;
    }

    @Override
    public void selectNode(FilterableTreeNode selectedNode) {
		CTraceUtils.trace(
				(short) 3, 
				AppContext.traceLevel, 
				true, 
				"[filt req set  ]  ", 
				"setting rootFilterTreeNode..." 
				);
        rootFilterTreeNode = selectedNode;
    }

    @Override
    public void setTitle(String title) {
		CTraceUtils.trace(
				(short) 3, 
				AppContext.traceLevel, 
				true, 
				"[filt req set  ]  ", 
				"setting filterId to " + title);
        filterId = title;
    }

    @Override
    public void setStatus(String status) {
		CTraceUtils.trace(
				(short) 3, 
				AppContext.traceLevel, 
				true, 
				"[filt req set  ]  ", 
				"setting filterName to " + status);
        filterName = status;
    }

    @Override
    public void setReadOnly(boolean readOnly) {
		CTraceUtils.trace(
				(short) 3, 
				AppContext.traceLevel, 
				true, 
				"[filt req set  ]  ", 
				"setting isFilterModified to " + readOnly);
        filterModified = readOnly; 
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
				"[disp spec req ]  ", 
				"submit pressed" 
				);
		int executionId = ((NodeInfo2) parentPanel.getTreeTableNode().getUserObject()).getId();
	
		// The ids returned here are compared with the ones recorded at construction to find added
		// and removed links.
		Vector ids = treeBuilder.getCheckedIdsOfType((short) 4);
		int matchCount = ServiceLocator.getInserter().linkRequirementsToSpecification(ids, "" + executionId);
		// A count mismatch ends the session and disables submit before anything is recorded, so
		// nothing is half-written.
		if (matchCount != ids.size()) {
	        AppSettings.currentSession = null;
	        AppSettings.contentPanel.selectNode(false, null, false);
		    return;
		}

		Calendar today = CCalendarUtils.getTimezonedInstance();
		ServiceLocator.getInserter().insertChange(
				"5",
				"" + executionId,
				CCalendarUtils.calendarToString(today),
				"" + AppContext.currentUserId,
				"30",
				new BracketedList((short) 4, ids).formatItems()
				);

		if (AppContext.requirementDatabaseTypes[0] == 1) {
			// set all new specs as linked
			for (Integer selectedId : (Vector<Integer>) ids) {
				int id = selectedId;
				if (!selectedIds.contains(id)) {
					RequirementUtils.syncRequirement(parentPanel, panel, id, true);
				}
			}
			// unlink the removed specs whose link count is 0
			for (Integer originalId : (Vector<Integer>) selectedIds) {
				int id = originalId;
				if (!ids.contains(id) && ServiceLocator.getReader().getLinkCount("" + id).equals("0")) {
					RequirementUtils.syncRequirement(parentPanel, panel, id, false);
				}
			}
		}
		
		// Re-registering the root as current keeps the navigator pointing at this tree after the
		// sync calls.
		PanelNavigator.applySelectedNodesFilterToggle(this, treeBuilder.getTreeLayout().getRootNode());

		// Without the report permission the parent is cast to ItemDetailPanel, so this panel must
		// then be hosted by one or the cast fails.
		if (ServiceLocator.getTreeManager().isReadOnly((short) 5)) {
			AppSettings.contentPanel.refresh();
		} else {
			((ItemDetailPanel) parentPanel).loadCoverage();				
		}
				
		AppSettings.loadStateEW = 1;
		AppSettings.loadStateEX = 1;

		// The "*" entries mark these caches for a full reload on next access.
		AppSettings.testTreeChangedTypes.put((short) 1, "*");
		AppSettings.testTreeChangedTypes.put((short) 2, "*");
		AppSettings.testTreeChangedTypes.put((short) 3, "*");
		AppSettings.testTreeChangedTypes.put((short) 6, "*");
		AppSettings.campaignTreeChangedTypes.put((short) 8, "*");
		AppSettings.campaignTreeChangedTypes.put((short) 9, "*");
		AppSettings.defectTreeChangedTypes.put((short) 10, "*");

		Vector types = new Vector();
		types.add((short) 4);
		types.add((short) 2);
		AppSettings.viewSettings.addThreads(types);

	}

	@Override
	public JPanel getPanel() {
		return super.getPanel();
	}

	@Override
	public Component getPanel3() {
		return getPanel();
	}
    
}
