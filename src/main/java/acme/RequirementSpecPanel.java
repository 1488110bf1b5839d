/*
 * Shows a tree of specifications, preselects those already linked to a requirement, and on submit
 * stores the checked set as that requirement's links. The constructor builds the tree from the
 * given root, marks each linked object still present in the tree, and switches the view to
 * selected nodes only. onSubmit first checks that the requirement still exists, then links the
 * checked type-5 nodes and stops if the count differs. When the first requirement database type is
 * 1, it writes an audit entry and synchronises coverage. Unless the requirement tree is read-only,
 * it then updates the cached requirement node in place. Finally it flags several specification and
 * test tree types for reloading.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RequirementSpecPanel extends BasePanel implements
CoverageSection {
	/** Buttons.
	 * */
	private ControlBar buttons;
	
	/** Available specifications.
	 * */
	protected CopyTreeFactory treeView;
	
	/**
	 * Whether only the selected nodes are displayed.
	 * */
	private boolean showingOnlySelectedNodes = false;

	/**
	 * Number of linked objects.
	 * */
	private int nodeCount = 0;

	/** Constructor.
	 * */
	public RequirementSpecPanel(final ResultsTabsPanel previous,
                                final String titleText, 
                                final FilterableTreeNode rootNode,
                                final Node linkedElements,
                                final Hashtable assignments,
                                final Hashtable openIssues) { 
		super(previous);
		
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[disp req spec ]  ", "disp panel list constructed");
		// Buttons.
		final ControlBar controlBar = buttons = new ControlBar(0L + 2L, this);

		// Specification packages.
		treeView = new CopyTreeFactory(this);
	    treeView.setSelectStateMode(true);
		treeView.buildTree((short) 3, rootNode, assignments, openIssues);
		
		final Vector selectedNodes = new Vector();
		// Each "object" element must carry a numeric "id" attribute. A missing attribute or a
		// non-numeric value throws here, and the panel is not built.
		final NodeList nodeSet = CXmlDocumentFactory.getNodeObjListFromXPath(linkedElements, "object");
		// nodeCount counts every linked object, including the dead links dropped below.
		nodeCount = nodeSet.getLength();
		for (int index = 0; index < nodeCount; index++) {
		     // The id becomes the tree's unique key for type 5 and is looked up in the node index
		     // filled by buildTree. Ids with no node in the index are skipped.
		     final String uniqueId = NodeInfo2.uniqueIdFor(
		    	 (short) 5, Integer.parseInt(nodeSet.item(index).getAttributes().getNamedItem("id").getNodeValue()));
		     final FilterableTreeNode liveNode = (FilterableTreeNode)
		         treeView.getNodeIndex().get(uniqueId);
		   
		     // Dead link check.
		     if (liveNode != null) 
		    	  selectedNodes.add(liveNode);
		}
		
		// Show only these elements.
		treeView.setNodesSelectState(selectedNodes, (short) 2);
		// The radio button is selected before the filter toggle is applied, so the tree opens
		// showing only the selected nodes.
		treeView.getTreeLayout().getRadioButton().setSelected(true);
	    PanelNavigator.applySelectedNodesFilterToggle(this, treeView.getTreeLayout().getRadioButton());
		
		// If the number of displayed nodes is not very large just expand all of them.
		if (selectedNodes.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) 
		    treeView.expandAllFromRoot();
		
		mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(AppSettings.cellBorder);
        mainPanel.add(treeView.getPanel(), "Center");
        mainPanel.add(controlBar.getButtonPanel(), "South");
	}
	
	@Override
	public boolean getShowingOnlySelectedNodes() {
       return showingOnlySelectedNodes; 
	}
	
	@Override
	public ObjectTreeManager getTreeFactory() {
	       return treeView;
	}
	
	/**
	 * Column selection has no effect on this panel.
	 */
	@Override
	public void setSelectedColumns(final Vector cols) {
	}
	
	@Override
	public ControlBar getButtons() {
	       return buttons;
	}
	
	@Override
	public int getLevel() {
	       return nodeCount;
	}
	
	 /*
     * Toggles between viewing of all nodes and only selected ones.
     * */
    @Override
    public void setShowingOnlySelectedNodes(final boolean flag) {
    	CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[disp req spec ]  ",
    	           "setting showing only selected nodes to " + flag + "...");
    	showingOnlySelectedNodes = flag;
    }
    
    @Override
    public void onSubmit() {
    	CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[disp req spec ]  ", "submit pressed");
    	// The requirement id comes from the user object of holder's tree-table node and is passed
    	// as a string to every call below.
    	final int id = ((NodeInfo2) holder.getTreeTableNode().getUserObject()).getId();
    				
		// Check the existence of the requirement. 
		if (!TreeNodeUtils.checkNodeExistsByType((short) 4, (short) 4, "" + id)) {
		    	// If the requirement has vanished, the current session is cleared and the node
		    	// deselected, and the method returns before any link is written.
		    	AppSettings.currentSession = null;
		    	AppSettings.contentPanel.selectNode(false, null, false);
		     
		    	return;
		}
		
     	// Get checked specifications.
     	final Vector checkedNodes = treeView.getCheckedNodesOfType((short) 5);
     	
     	// Count the matching links.
     	final int matchCount = ServiceLocator.getInserter().linkSpecificationsToRequirement(checkedNodes, "" + id);
     	// When the number of links made differs from the number of nodes checked, the same reset
     	// happens and nothing is audited or updated. An empty selection gives 0 == 0 and
     	// continues.
     	if (matchCount != checkedNodes.size()) {
	    	AppSettings.currentSession = null;
	    	AppSettings.contentPanel.selectNode(false, null, false);
     		
	    	return;
     	}

		// status stays -1 unless coverage is synchronised below, and -1 tells the local update to
		// keep the node's current level.
		short status = -1;
        if (AppSettings.requirementDatabaseTypes[0] == 1) {
	        // Record in audit table.
	        final Calendar now = CCalendarUtils.getTimezonedInstance();
	        // The audit entry carries the requirement id, the current time, the user id and the
	        // checked nodes formatted as a bracketed list.
	        ServiceLocator.getInserter().insertChange(
	     	     "4",
	     	        "" + id, 
	     	        CCalendarUtils.calendarToString(now),
	     	        "" + AppSettings.currentUserId,
	     	        "20",
	     	        (new BracketedList((short) 5, checkedNodes)).formatItems());

     	  // Synchronize the coverage status.
     	  status = RequirementUtils.syncRequirement(holder, mainPanel, id, matchCount > 0);
     	}
	
	    PanelNavigator.applySelectedNodesFilterToggle(this, treeView.getTreeLayout().getRadioButton());

	    // In read-only mode only the buttons are reset. Otherwise the cached node is updated in
	    // place, so the tree shows the new links.
	    if (ServiceLocator.getTreeManager().isReadOnly((short) 4)) {
	    	 AppContext.contentPanel.resetButtons();
	    }
	    else {
        System.err.println("===> modifying the model locally to update an existing node...");
		
	    	final FilterableTreeNode liveNode = (FilterableTreeNode) 
	         AppContext.requirementNodeIndex.get(NodeInfo2.uniqueIdFor((short) 4, id));
	    	// The cached node must exist, because its user object is read without a null check.
	    	final RequirementNode liveInfo = (RequirementNode) liveNode.getUserObject();
	    	if (status != -1)
	    		liveInfo.setLevel(status);
	    	liveInfo.specOrTestIds = new ArrayList(checkedNodes);
	        liveInfo.setNbSpecifications(matchCount);
	        // The score is computed after setLevel, so it uses the new level. For example, a
	        // weight of 3 and a level of 2 give 6.0.
	        liveInfo.setScore((double) (RequirementUtils.getPriorityCoverageWeight(liveInfo.getPriority()) * liveInfo.getLevel()));

       // Flags, size and weight are reset to zero before TreeNotifier.addNode republishes the
       // node.
       liveInfo.setFlags((short) 0);
	
       // Initialize derived data fields.
       liveInfo.setSize(0L);
       liveInfo.setWeight(0.0);
	
       ServiceLocator.getTreeManager();
       TreeNotifier.addNode((short) 4, liveNode);

       AppSettings.contentPanel.refresh();
	    }
    
	    // Reload tree.
	    AppSettings.loadStateEW = 1;

	    // Force tree reloading.
	    AppSettings.specificationTreeChangedTypes.put((short) 1, "*");
	    AppSettings.specificationTreeChangedTypes.put((short) 3, "*");
	    AppSettings.specificationTreeChangedTypes.put((short) 5, "*");
	    AppSettings.testTreeChangedTypes.put((short) 1, "*");
	    AppSettings.testTreeChangedTypes.put((short) 2, "*"); 
	    AppSettings.testTreeChangedTypes.put((short) 3, "*");
	    AppSettings.testTreeChangedTypes.put((short) 6, "*");
	    final Vector allowedTypes = new Vector();  
	    allowedTypes.add(Short.valueOf((short) 2));
	    AppContext.viewSettings.addThreads(allowedTypes);
    }
}
