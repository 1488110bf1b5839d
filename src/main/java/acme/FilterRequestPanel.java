package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * This class allows the user to select one or several nodes in a tree,
 * with buttons to cancel and submit.
 */
public class FilterRequestPanel extends ResultsTabsPanel implements TreeHost2, TreeSpecHost {

	private final TreeNodeSource parent;
	private boolean showingOnlySelected = false;
	protected FilterableTreeNode rootNode;
	protected String filterId;
	protected String filterName;
	protected boolean modified;
	private final RequirementTreeFactory treeFactory;
	private final ControlBar buttons;

	/**
	 * Constructs a FilterRequestPanel based on a parent object.
	 */
	public FilterRequestPanel(TreeNodeSource _panelChooser) {
		// The parent receives the checked nodes and owns the tree layout that close acts on.
		parent = _panelChooser;
		// combined button flags
		buttons = new ControlBar(//
				0L + 1L + 2L, this);

		// The root is built and indexed before build() uses the two tables filled by indexTree.
		FilterableTreeNode head = ObjectTreeManager.copyTree((short) 4, AppSettings.getRequirementTreeModel());
		Hashtable v1 = new Hashtable();
		Hashtable v2 = new Hashtable();
		ObjectTreeManager.indexTree(head, v1, v2);
		Vector rootTypes = new Vector();
		rootTypes.add(Short.valueOf((short) 4));
		treeFactory = new RequirementTreeFactory(this);
		// Nodes show check boxes, so submit can read the checked nodes.
		treeFactory.setSelectStateMode(true);
		treeFactory.build(//
				(short) 3, rootTypes, head, v1, v2);
		core = new JPanel();
		core.setLayout(new BorderLayout());
		core.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		core.add(treeFactory.getPanel(), BorderLayout.CENTER);
		core.add(buttons.getButtonPanel(), BorderLayout.SOUTH);
	}

	public TreeNodeSource getParent() {
		return parent;
	}

	@Override
	public boolean getShowingOnlySelectedNodes() {
		return showingOnlySelected;
	}

	@Override
	public ObjectTreeManager getTreeFactory() {
		return treeFactory;
	}

	@Override
	public void setSelectedColumns(Vector selectedColumns) {
		// Nothing to do here.
	}

	@Override
	public void setShowingOnlySelectedNodes(boolean b) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[filt req set  ]  ", //
				"setting showing only selected nodes to " + b + "...");
		this.showingOnlySelected = b;
	}

	public ControlBar getButtons() {
		return buttons;
	}

	/*------------------------------------- Listeners for the panel buttons */
	/**
	 * This method is called when the user presses Cancel.
	 * In that case, we go back without modification.
	 */
	@Override
	public void cancel() {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[filt req set  ]  ", "cancel pressed");
		PanelNavigator.disposeFilterReqSettings(false, //
				parent.getTreeFactory().getTreeLayout());
	}

	/**
	 * This method is called when the user presses Submit.
	 * In that case, we store the checked nodes in the parent.
	 */
	@Override
	public void submit() {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[filt req set  ]  ", "submit pressed");
		Vector nodes = treeFactory.getCheckedNodesOfType((short) 4);
		// If nothing is checked, submit does nothing and the panel stays open.
		if (nodes != null && nodes.size() > 0) {
			parent.setItems(nodes);
			// true tells the navigator that the panel was confirmed, unlike cancel, which passes
			// false.
			PanelNavigator.disposeFilterReqSettings(true, parent.getTreeFactory().getTreeLayout());
		}
	}

	/*------------------------------------ Set and get variables of filters */
	@Override
	public FilterableTreeNode getSelectedNode() {
		return rootNode;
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
		return modified;
	}

	@Override
	public void selectNode(FilterableTreeNode filterNode) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[filt req set  ]  ", "setting rootFilterTreeNode...");
		this.rootNode = filterNode;
	}

	@Override
	public void setTitle(String projectName) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[filt req set  ]  ", "setting filterId to " + projectName);
		this.filterId = projectName;
	}

	@Override
	public void setStatus(String filterName) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[filt req set  ]  ", "setting filterName to " + filterName);
		this.filterName = filterName;
	}

	@Override
	public void setReadOnly(boolean isFilterModified) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[filt req set  ]  ", "setting isFilterModified to " + isFilterModified);
		this.modified = isFilterModified;
	}

	@Override
	public Component getPanel3() {
		return super.getCore();
	}

}
