package acme;

import com.zenrano.xcommon.ui.CScrollPane;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * Tree-table factory whose default and filter type is 17; nodes carry ProgressNodeData with select
 * states.
 */
public class TreeFactory2 extends ObjectTreeManager implements ImportTask {
	// the model, table, toolbar and panel of this tree, also held as the base class treeAccess,
	// treeView, panelState and panel
	private ColumnModel tableModel;
	private FactTable treeTable;
	private FilterPanel headerPanel;
	private JPanel mainPanel;

	/**
	 * Create an instance of this class<br/>
	 * <br/>
	 * 
	 * @param p_context
	 *            the calling object
	 */
	public TreeFactory2(TreeSpecHost p_context) {
		context = p_context;
	}

	// init the tree: the set specified is used as root node
	public void buildTree(short p_type, FilterableTreeNode p_start, Hashtable p_nodeIndex, Hashtable p_searchIndex) {
		buildTree(p_type, new Vector(), p_start, p_nodeIndex, p_searchIndex);
	}

	public void buildTree(short p_type, Vector p_allowedTypes, FilterableTreeNode p_start, Hashtable p_nodeIndex, Hashtable p_searchIndex) {
		buildTree(p_type, p_allowedTypes, p_start, null, p_nodeIndex, p_searchIndex);
	}

	public void buildTree(short p_type, Vector p_allowedTypes, FilterableTreeNode p_start, FilterableTreeNode p_extraTypes, Hashtable p_nodeIndex, Hashtable p_searchIndex) {

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[agnt tree fact]  ", "   > building tree...");

		// setup internal members
		this.rootType = p_type;
		this.rootNode = p_start;
		this.allowedTypes = p_allowedTypes;
		// Assigns the field to itself; p_extraTypes goes only to the selection handler.
		this.extraTypes = this.extraTypes;
		this.nodeIndex = p_nodeIndex;
		this.searchIndex = p_searchIndex;

		// create table model
		this.treeAccess = this.tableModel = new ColumnModel(p_type);
		this.tableModel.setComparator(new NodeComparator2(this.tableModel));
		this.tableModel.setRoot(p_start);

		// edit some features of the JTable
		treeView = treeTable = new FactTable(this.tableModel, this);
		treeTable.getTree().setRootVisible(false);
		treeTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		treeTable.getTableHeader().setReorderingAllowed(false);
		treeTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

		// set column sizes
		for (int l = 0; l < this.tableModel.getColumnCount(); l++) {
			// The model's width arrays must have at least getColumnCount entries.
			treeTable.getColumnModel().getColumn(l).setPreferredWidth(this.tableModel.getPreferredWidths()[l]);
			treeTable.getColumnModel().getColumn(l).setMinWidth(this.tableModel.getMinimumWidths()[l]);
			treeTable.getColumnModel().getColumn(l).setMaxWidth(this.tableModel.getMaximumWidths()[l]);
		}

		// set renderers for the tree
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[dshb tree fact]  ", "setting renderer for the tree...");
		treeTable.getTree().setUI(new TreeRowPainter((short) 17, readOnly));
		treeTable.getTree().setCellRenderer(new AlternateRowRenderer(readOnly));

		// create selection handler
		TreeSelectionHandler listener = new TreeSelectionHandler(treeTable.getTree(), this.context, p_allowedTypes, p_extraTypes);
		treeTable.getTree().addTreeSelectionListener(listener);
		treeTable.getTree().addTreeExpansionListener(listener);

		// edit some features of the JTable: column renderers
		for (int l = 0; l < this.tableModel.getColumnCount(); l++) {
			if (this.tableModel.getRendererClasses()[l] != null) {
				CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[dshb tree fact]  ", "setting renderer for column " + l + "...");
				if (this.tableModel.getRendererClasses()[l] == (CheckboxCellRenderer.class))
					treeTable.getColumnModel().getColumn(l).setCellRenderer(new CheckboxCellRenderer(treeTable, readOnly));
				else if (this.tableModel.getRendererClasses()[l] == (TreeNodeCellRenderer.class))
					treeTable.getColumnModel().getColumn(l).setCellRenderer(new TreeNodeCellRenderer(treeTable, this.tableModel, readOnly));
				else if (this.tableModel.getRendererClasses()[l] == (PercentCellRenderer2.class))
					treeTable.getColumnModel().getColumn(l).setCellRenderer(new PercentCellRenderer2(treeTable, readOnly));
			}
		}

		// create scroll pane for side-scrolling when columns are displayed
		scrollPane = new CScrollPane(AppContext.scaleX, treeTable);
		scrollPane.getViewport().setBackground(TreeRowPainter.backgroundColor(readOnly));

		// create filter panel to be placed on top of the tree manager object
		long[] filterFlags = new long[25];
		// Flags are added per slot; slot 0 gets 1+2+8 = 11 and slot 16 gets 512.
		filterFlags[0] += 1L;
		filterFlags[0] += 2L;
		filterFlags[0] += 8L;
		filterFlags[16] += 512L;
		panelState = headerPanel = new FilterPanel(this.context, filterFlags, (short) 17, p_searchIndex);

		// create and setup the panel containing the tree & filter panel
		panel = mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(AppContext.dialogBorder);
		mainPanel.add(headerPanel.getRootPanel(), BorderLayout.NORTH);
		mainPanel.add(scrollPane, BorderLayout.CENTER);
	}

	/**
	 * Sets the flag on the node and every descendant, depth first.
	 */
	@Override
	public void setSelectStateAll(FilterableTreeNode p_node, short p_flag) {

		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[dshb tree fact]  ", "recursively setting node select state all for \"" + p_node.getUserObject() + "\" with state " + ProgressNodeData.selectStateName(p_flag) + "...");

		// set the value for the target node
		((ProgressNodeData) p_node.getUserObject()).setSelectState(p_flag);

		// set the value recursively for all node children
		Enumeration childNodes = p_node.children();
		while (childNodes.hasMoreElements())
			setSelectStateAll((FilterableTreeNode) childNodes.nextElement(), p_flag);
	}

	@Override
	public void updateSelectState(FilterableTreeNode p_nodeCombo) {

		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[dshb tree fact]  ", "checking node select state for " + p_nodeCombo.getUserObject() + "...");

		// get the user object for the target node
		ProgressNodeData targetNodeCombo = (ProgressNodeData) p_nodeCombo.getUserObject();

		// loop through children to check whether all children nodes are selected or not
		boolean hasUnselectedChildren = false;
		boolean hasSelectedChildren = false;
		Enumeration childNodes = p_nodeCombo.children();
		// The loop exits early once both kinds are seen, since the result can only be state 3.
		while (childNodes.hasMoreElements()) {
			FilterableTreeNode childNode = (FilterableTreeNode) childNodes.nextElement();
			switch (((ProgressNodeData) childNode.getUserObject()).getSelectState()) {
				case 1:
					hasUnselectedChildren = true;
					break;
				case 2:
					hasSelectedChildren = true;
					break;
				case 3:
					hasUnselectedChildren = true;
					hasSelectedChildren = true;
					break;
				default:
					CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[dshb tree fact]  ", "state not identified");
			}
			if (hasUnselectedChildren && hasSelectedChildren)
				break;
		}

		// select the target node if and only if all children nodes are selected
		// deselect target node otherwise
		if (hasUnselectedChildren && !hasSelectedChildren)
			targetNodeCombo.setSelectState((short) 1);
		else if (!hasUnselectedChildren && hasSelectedChildren)
			targetNodeCombo.setSelectState((short) 2);
		else
			targetNodeCombo.setSelectState((short) 3);
	}

	@Override
	public FilterPanel getTreeLayout() {
		return headerPanel;
	}

	@Override
	public short getDefaultType() {
		return 17;
	}
}
