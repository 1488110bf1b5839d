/*
 * Lets the user check nodes of type 10 in a copy of the defect tree and hands the choice back to a
 * TreeNodeSource. The constructor copies and indexes the tree model, builds a checkable tree from
 * it, and places it above a cancel and submit button bar in the inherited core panel. submit gives
 * the checked nodes to the source through setItems and then closes through PanelNavigator with
 * true. cancel closes with false and leaves the source unchanged. The remaining overrides only
 * store or return plain fields.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class FilterDefinitionPanel extends ResultsTabsPanel implements TreeHost2, TreeSpecHost {

	private final TreeNodeSource treeNodeSource;
	private boolean showingOnlySelectedNodes = false;	
	
	protected FilterableTreeNode rootFilterTreeNode;
	protected String filterId, filterName;
	protected boolean filterModified;
		
	private final DefectTreeFactory filterTreePanel;
	
	private final ControlBar buttonPanel;

	public FilterDefinitionPanel(TreeNodeSource treeNodeSource) {
		
		super();
		
		this.treeNodeSource = treeNodeSource;
		
		// button flags: cancel and submit
		buttonPanel = new ControlBar(0L + 1L + 2L, this);

		// real tree
	    FilterableTreeNode rootTreeNode = ObjectTreeManager.copyTree((short) 9, AppSettings.getDefectTreeModel());
	    
	    // create indexes
	    Hashtable byId = new Hashtable();
	    Hashtable byPath = new Hashtable();
	    // indexTree fills the id and path tables for the copied tree, and buildTree receives them
	    // together with that same root.
	    ObjectTreeManager.indexTree(rootTreeNode, byId, byPath);

	    Vector filterOnTypes = new Vector();
	    // Type 10 is the only filter type offered, the same type that submit collects with
	    // getCheckedNodesOfType.
	    filterOnTypes.add(Short.valueOf((short) 10));
	    
	    filterTreePanel = new DefectTreeFactory(this);
	    filterTreePanel.setSelectStateMode(true);
	    filterTreePanel.buildTree((short) 1, filterOnTypes, rootTreeNode, byId, byPath);

		// core is a field inherited from ResultsTabsPanel.
		core = new JPanel();
		core.setLayout(new BorderLayout());
		core.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		core.add(filterTreePanel.getPanel(), BorderLayout.CENTER);
		core.add(buttonPanel.getButtonPanel(), BorderLayout.SOUTH);
	}
	
	@Override
	public boolean getShowingOnlySelectedNodes() {
    	return showingOnlySelectedNodes;
    }

	@Override
	public ObjectTreeManager getTreeFactory() {
		return filterTreePanel;
	}
	
	@Override
	public void setSelectedColumns(Vector columnNames) {
	}

	@Override
	public void setShowingOnlySelectedNodes(boolean showingOnlySelectedNodes) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[filt def set  ]  ", "setting showing only selected nodes to " + showingOnlySelectedNodes + "...");
		this.showingOnlySelectedNodes = showingOnlySelectedNodes;
   }
	
	public ControlBar getButtonPanel() {
	    return buttonPanel;
	}
	
	@Override
	public void cancel() {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[filt def set  ]  ", "cancel pressed");
		// Cancel closes with false and the tree layout of the source's own factory, leaving the
		// source's items untouched.
		PanelNavigator.disposeFilterDefectSettings(false, treeNodeSource.getTreeFactory().getTreeLayout());
	}

	@Override
	public void submit() {

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[filt def set  ]  ", "submit pressed");
		
		Vector selectedNodes = filterTreePanel.getCheckedNodesOfType((short) 10);

		// When nothing is checked or the result is null, submit neither updates the source nor
		// closes, so the panel stays open.
		if (selectedNodes != null && selectedNodes.size() > 0) {
			treeNodeSource.setItems(selectedNodes);
			PanelNavigator.disposeFilterDefectSettings(true, treeNodeSource.getTreeFactory().getTreeLayout());
		}
	}

	@Override
	public FilterableTreeNode getSelectedNode() {
		return rootFilterTreeNode;
	}
	
	/**
	 * getProjectName, getPath and isEditable return the values stored by setTitle, setStatus and
	 * setReadOnly, in that pairing.
	 */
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
	public void selectNode(FilterableTreeNode node) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[filt def set  ]  ", "setting rootFilterTreeNode...");
		rootFilterTreeNode = node;
	}
	
	@Override
	public void setTitle(String filterId) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[filt def set  ]  ", "setting filterId to " + filterId);
		this.filterId = filterId;
	}

	@Override
	public void setStatus(String filterName) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[filt def set  ]  ", "setting filterName to " + filterName);
		this.filterName = filterName;
	}
	
	@Override
	public void setReadOnly(boolean filterModified) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[filt def set  ]  ", "setting isFilterModified to " + filterModified);
		this.filterModified = filterModified;
	}

	@Override
	public Component getPanel3() {
		return super.getCore();
	}
} // EOF FilterDefinitionPanel
