/*
 * Turns a filter XML document into an expression tree shown in a tree table with a search toolbar,
 * all wrapped in one panel. buildTree creates the model and fills the root and its descendants
 * from nested "object" elements through populateNode. It then sets up the table, tree renderer,
 * selection listener, scroll pane and toolbar. Each component is kept both in a field of this
 * class and in the matching base class field. validateNode walks a built tree and reports the
 * first node whose child count breaks its type's rule.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.ui.CScrollPane;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds the filter tree table together with its scroll pane and toolbar.
 */
public class FilterTreeFactory extends ObjectTreeManager
	implements ImportTask {
	// the model, table, toolbar and panel of this tree, also held as the base class treeAccess,
	// treeView, panelState and panel
	private FilterTreeModel treeModel;
	private FactTable treeTable;
	private FilterPanel toolbar;
	private JPanel mainPanel;

	public FilterTreeFactory(TreeSpecHost context) {
		super();
		this.context = context;
	}

	public void build(short treeType, Node filter) {

		// Starts with an empty vector, which buildTree hands on to the selection listener.
		build(treeType, new Vector(), filter);
	}

	public void build(short treeType, Vector leafFilters, Node filter) {

		// No scheduled-objects node is given, so the selection listener receives null for it.
		buildTree(treeType, leafFilters, filter, null);
	}

	public void buildTree(short treeType, Vector alienCreatedAssets, Node filter,
			FilterableTreeNode scheduledObjects) {

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
				"[filt tree fact]  ", "   > building tree...");

		treeAccess = treeModel = new FilterTreeModel(treeType);
		treeModel.setNodeHandler(new NodeNameComparator(treeModel));

		rootNode = (FilterableTreeNode) treeModel.getRoot();
		rootNode.setUserObject(
				XmlNodeDecoder.parseFilterData(filter));

		// Both indexes are replaced before populateNode, so registerNode fills fresh tables and a
		// rebuild drops every entry from the previous filter.
		nodeIndex = new Hashtable();
		searchIndex = new Hashtable();
		populateNode(filter, rootNode);

		// initialization of the table
		treeView = treeTable = new FactTable(treeModel, this);
		treeTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		treeTable.getTableHeader().setReorderingAllowed(false);
		treeTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

		// setting column layout
		for (int i = 0; i < treeModel.getColumnCount(); i++) {
			treeTable.getColumnModel().getColumn(i).setPreferredWidth(
				treeModel.getPreferredWidths()[i]);
			treeTable.getColumnModel().getColumn(i).setMinWidth(
				treeModel.getMinimumWidths()[i]);
			treeTable.getColumnModel().getColumn(i).setMaxWidth(
				treeModel.getMaximumWidths()[i]);
		}

		// setting UI, renderer and selection listener for the tree
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
				"[filt tree fact]  ", "setting renderer for the tree...");
		treeTable.getTree().setUI(new TreeRowPainter((short) 13));
		treeTable.getTree().setCellRenderer(new FilterNodeRenderer());
		treeTable.getTree().addTreeSelectionListener(new FilterTreeSelectionListener(
			treeTable.getTree(), this, alienCreatedAssets, scheduledObjects));

		// tracing renderer/editor for other columns
		for (int i = 0; i < treeModel.getColumnCount(); i++) {
			if (treeModel.getRendererClasses()[i] != null) {
				CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
						"[filt tree fact]  ", "setting renderer for column " + i + "...");
			}
			if (treeModel.getEditorClasses()[i] != null) {
				CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
						"[filt tree fact]  ", "setting editor for column " + i + "...");
			}
		}

		// scroll pane
		scrollPane = new CScrollPane(AppSettings.scaleX, treeTable);
		scrollPane.getViewport().setBackground(TreeRowPainter.backgroundColor(false));

		// tool panel
		long[] flags = new long[25];

		// Each slot sums distinct powers of two, each added once, which equals OR-ing them.
		// flags[0] ends at 1+2+8 = 11, flags[2] at 1+2+4+8+4096+8192 = 12303, flags[16] at 512,
		// and every other slot stays 0.
		flags[0] += 1L;
		flags[0] += 2L;
		flags[0] += 8L;

		flags[16] += 512L;

		flags[2] += 1L;
		flags[2] += 2L;
		flags[2] += 4L;
		flags[2] += 8L;
		flags[2] += 4096L;
		flags[2] += 8192L;

		panelState = toolbar = new FilterPanel(this.context, this, flags, (short) 13, searchIndex);

		panel = mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(AppSettings.dialogBorder);
		mainPanel.add(toolbar.getToolbar(), BorderLayout.NORTH);
		mainPanel.add(scrollPane, BorderLayout.CENTER);
	}

	/**
	 * Recursively adds the "object" children of the given XML node under the tree node.
	 */
	public void populateNode(Node root, FilterableTreeNode node) {

		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
				"[filt tree fact]  ", "recursively populating filter tree for node " +
				getNodePath(node) + "...");
		// The node is registered before its children, so the indexes fill depth-first with each
		// parent before its children and siblings in document order.
		registerNode(node);

		// Only the direct "object" children of this XML node are read; deeper ones are reached
		// through the recursive call below.
		NodeList nodeList = CXmlDocumentFactory.getNodeObjListFromXPath(root, "object");
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node nodeXml = nodeList.item(i);
			ExpressionNodeData expr = XmlNodeDecoder.
					parseFilterData(nodeXml);
			FilterableTreeNode newNode = new FilterableTreeNode(expr);
			node.add(newNode);

			populateNode(nodeXml, newNode);
		}
	}

	/**
	 * Recursively checks that every node has a valid number of children.
	 * @return boolean
	 */
	public boolean validateNode(FilterableTreeNode node) {

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
				"[filt tree fact]  ", "recursively checking tree node " + node + "...");

		ExpressionNodeData exp = (ExpressionNodeData) node.getUserObject();
		int nbOfChild = node.getChildCount();

		// Types and operators not matched here carry no child-count rule, but their children are
		// still checked by the loop below.
		switch (exp.getType()) {
			case 1:

				if (nbOfChild == 0) {

					CUtils.showErrorMessage(mainPanel,
							AppSettings.localization.getTerm("error.title.Invalid_filter"),
							AppSettings.localization.getTerm("error.content.Filter_empty"),
							AppSettings.localization.getTerm("error.resolution.Add_operator_or_expression"),
							JOptionPane.OK_OPTION);

					return false;
				}
				break;

			case 14:

				int operatorKind = exp.getModel().getOperator();
				switch (operatorKind) {
					case 0:

						if (nbOfChild == 0) {

							CUtils.showErrorMessage(mainPanel, AppSettings.localization.getTerm("error.title.Invalid_filter"),
									AppSettings.localization.getTerm("error.content.Filter_and_empty"),
									AppSettings.localization.getTerm("error.resolution.Add_operator_or_expression"), JOptionPane.OK_OPTION);

							return false;
						}
						break;

					case 1:

						if (nbOfChild == 0) {

							CUtils.showErrorMessage(mainPanel, AppSettings.localization.getTerm("error.title.Invalid_filter"),
									AppSettings.localization.getTerm("error.content.Filter_or_empty"),
									AppSettings.localization.getTerm("error.resolution.Add_operator_or_expression"), JOptionPane.OK_OPTION);

							return false;
						}
						break;

					case 2:

						// Operator 2 needs exactly one child, so both zero and two children fail
						// with the Filter_not_empty message.
						if (nbOfChild != 1) {

							CUtils.showErrorMessage(mainPanel, AppSettings.localization.getTerm("error.title.Invalid_filter"),
									AppSettings.localization.getTerm("error.content.Filter_not_empty"),
									AppSettings.localization.getTerm("error.resolution.Add_operator_or_expression"), JOptionPane.OK_OPTION);

							return false;
						}
						break;
				}
				break;

			case 15:

				if (nbOfChild > 0) {

					CUtils.showErrorMessage(mainPanel, AppSettings.localization.getTerm("error.title.Invalid_filter"),
							AppSettings.localization.getTerm("error.content.Filter_expression_leaf"),
							AppSettings.localization.getTerm("error.resolution.Ensure_expression_is_leaf"), JOptionPane.OK_OPTION);

					return false;
				}
				break;
		}

		// Children are checked only after the node itself passes. The first failing descendant
		// stops the walk, so one call shows at most one error dialog.
		for (int i = 0; i < nbOfChild; i++) {

			if (!validateNode((FilterableTreeNode) node.getChildAt(i))) {
				return false;
			}
		}

		return true;
	}

	@Override
	public FilterPanel getTreeLayout() {

		// Null until buildTree has run.
		return toolbar;
	}

	@Override
	public TreeSpecHost getTreeModelRef() {

		return context;
	}

}
