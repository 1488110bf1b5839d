/*
 * Builds and manages a tree-table of asset elements with a filter toolbar above it. build stores
 * its type and index arguments in inherited fields, wraps the root in column metadata, and
 * computes per-node counts bottom-up with propagateStats. It then creates the table, the tree
 * painter, the expansion listener and per-column renderers and editors chosen by class, and
 * finally assembles the scroll pane, toolbar and panel. setSelectStateAll pushes one select state
 * down a subtree. updateSelectState derives a node's state from its direct children.
 */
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


public class TreePanelFactory extends ObjectTreeManager implements ImportTask { 

	/**
	 * Null until build runs; build then creates it and registers it as the tree's expansion
	 * listener.
	 */
	public TreeExpansionTracker6 expansionListener;
	// the filter toolbar of this tree
	private FilterPanel state;
	
	/**
	 * Only stores the host. The table, toolbar and panel exist only after init or build has run.
	 */
	public TreePanelFactory(TreeSpecHost host) {
		context = host;
	}

	public void init(short rootObjectType, FilterableTreeNode rootNode, Hashtable indexCurrent, Hashtable indexPrevious) {
		init(rootObjectType, new Vector(), rootNode, indexCurrent, indexPrevious);
	}

	public void init(short rootObjectType, Vector allowedTypes, FilterableTreeNode rootNode, Hashtable indexCurrent, Hashtable indexPrevious) {
		// Passes null for the excluded types. The one-argument-shorter init overload also passes
		// an empty allowed-types vector.
		build(rootObjectType, allowedTypes, rootNode, null, indexCurrent, indexPrevious);
	}

	public void build(
			short 		rootObjectType,
			Vector 		allowedTypes,
			FilterableTreeNode 		rootNode,
			Vector 		excludedTypes,
			Hashtable 	indexCurrent,
			Hashtable 	indexPrevious)
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[ass tree fact ]  ", "   > building tree...");

		this.rootType = rootObjectType;
		this.allowedTypes = allowedTypes;
		this.rootNode = rootNode;
		this.extraTypes = excludedTypes;
		this.nodeIndex = indexCurrent;
		this.searchIndex = indexPrevious;

		treeAccess = new AssetTreeColumns(rootObjectType);
		treeAccess.setComparator(new NodeComparator((AssetTreeColumns) treeAccess));
		treeAccess.setRoot(rootNode);

		// Counts are computed before the table is created, so the first rendering already shows
		// them.
		propagateStats(this.rootNode);

		treeView = new FactTable(treeAccess, this);
		// Root type 0 allows several separate row ranges to be selected. Every other root type
		// limits selection to one contiguous range.
		if (rootObjectType == 0) {
			
			treeView.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		}
		else {
			
			treeView.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		}
		
		treeView.getTableHeader().setReorderingAllowed(false);
		treeView.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		for (int i = 0; i < treeAccess.getColumnCount(); i++) {
			
			// The three width arrays are indexed by column, so each needs at least getColumnCount
			// entries.
			treeView.getColumnModel().getColumn(i).setPreferredWidth(((AssetTreeColumns) treeAccess).getPreferredWidths()[i]);
			treeView.getColumnModel().getColumn(i).setMinWidth(((AssetTreeColumns) treeAccess).getMinimumWidths()[i]);
			treeView.getColumnModel().getColumn(i).setMaxWidth(((AssetTreeColumns) treeAccess).getMaximumWidths()[i]);
		}

		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[ass tree fact ]  ", "setting renderer for the tree...");
		treeView.getTree().setUI(new TreeRowPainter((short) 12, readOnly));
		treeView.getTree().setCellRenderer(new TreeNodeRenderer3(readOnly));

		expansionListener = new TreeExpansionTracker6(this.context);
		treeView.getTree().addTreeExpansionListener(expansionListener);

		for (int i = 0; i < treeAccess.getColumnCount(); i++) {

			
			// Renderer classes are matched by identity against four known types. Any other
			// non-null class leaves the column on the table's default renderer.
			Class classRenderer = ((AssetTreeColumns) treeAccess).getRendererClasses()[i];
			if (classRenderer != null) {
				CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[ass tree fact ]  ", "setting renderer for column " + i + "...");
			
				if (classRenderer == StatsCellRenderer13.class) {
					treeView.getColumnModel().getColumn(i).setCellRenderer(new StatsCellRenderer13(treeView, treeAccess, readOnly));
				}
				else if (classRenderer == CheckboxTableRendererVariant.class) {
					treeView.getColumnModel().getColumn(i).setCellRenderer(new CheckboxTableRendererVariant(treeView, readOnly));
				}
				else if (classRenderer == CheckboxRenderer.class) {
					treeView.getColumnModel().getColumn(i).setCellRenderer(new CheckboxRenderer(treeView, readOnly));
				}
				else if (classRenderer == RadioCellRenderer.class) {
					treeView.getColumnModel().getColumn(i).setCellRenderer(new RadioCellRenderer(treeView, allowedTypes, this, excludedTypes, readOnly));
				}
			}

			
			// Editors are installed only when the tree is editable, so read-only columns get no
			// custom editor.
			if (!readOnly) {
			
				Class  classEditor = ((AssetTreeColumns) treeAccess).getEditorClasses()[i];
				if (classEditor != null) {
					CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[ass tree fact ]  ", "setting editor for column " + i + "...");
					
					if (classEditor == CheckBoxCellEditor.class) {
						treeView.getColumnModel().getColumn(i).setCellEditor(new CheckBoxCellEditor(treeView, this));
					}
					else if (classEditor == CheckboxCellEditor2.class) {
						treeView.getColumnModel().getColumn(i).setCellEditor(new CheckboxCellEditor2(treeView, this));
					}
					else if (classEditor == ActionEditor.class) {
						treeView.getColumnModel().getColumn(i).setCellEditor(new ActionEditor(treeView, allowedTypes, this, excludedTypes, readOnly));
					}
				}
			}
		}

		scrollPane = new CScrollPane(AppSettings.scaleX, treeView);
		scrollPane.getViewport().setBackground(TreeRowPainter.backgroundColor(readOnly));

		// filter panel option flags
		long[] states = new long[25];
		// Flags are summed per slot: slot 0 ends at 1+2+8 = 11, slot 16 at 512, and slot 24 at 1
		// only for root types 4 and 2.
		states[0] += 1L;
		states[0] += 2L;
		states[0] += 8L;
		states[16] += 512L;
		if (rootObjectType == 4 || rootObjectType == 2) {
			
			states[24] += 1L;
		}
		// Slot 1 gets 64 only when the host is an AssetTreeContainer.
		if (this.context instanceof com.zenrano.xstudio.gui.AssetTreeContainer) {
			
			states[1] += 64L;
		}

		state = new FilterPanel(this.context, states, (short) 12, searchIndex);
		
		panel = new JPanel(new BorderLayout());
		panel.setBorder(AppSettings.dialogBorder);
		panel.add(state.getToolBar(), BorderLayout.NORTH);
		panel.add(scrollPane, BorderLayout.CENTER);
	}
	
	/**
	 * Works in post-order, so every child's count is final before its parent reads it. Nodes of
	 * type 37 or 38 return without changing their own count. For a parent of type 1 or 3, each
	 * type-3 child adds its own count and each type-37 or type-38 child adds one. For example,
	 * type-3 children with counts 2 and 3 plus one type-37 child give 6. Parents of any other type
	 * are set to 0.
	 */
	public void propagateStats(FilterableTreeNode node) {
		
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[ass tree fact ]  ", "recursively propagating (ascending) stats for node " + getNodePath(node) + "...");
		
		int count = 0;
		
		AssetElement elementParent = (AssetElement) node.getUserObject();
		short objectType = elementParent.getType();

		if (objectType == 37 || objectType == 38) {
			return;
		}
		
		Enumeration children = node.children();
		while (children.hasMoreElements()) {
			propagateStats((FilterableTreeNode) children.nextElement());
		}
		
		children = node.children();
		while (children.hasMoreElements()) {
			AssetElement childElement = (AssetElement) ((FilterableTreeNode) children.nextElement()).getUserObject();
			if (objectType == 3 || objectType == 1) {
				switch (childElement.getType()) {
				
				case 3:
					count = count + childElement.getCount();
					break;
				
				case 37:
				case 38:
					count++;
					break;
				}
			}
		}
		
		if (elementParent != null) {
			elementParent.setCount(count);
		}
	}

	@Override
	public void setSelectStateAll(FilterableTreeNode node, short selectStateNew) {
CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[ass tree fact ]  ", "recursively setting node select state all for \"" + node.getUserObject() + "\" with state " + AssetElement.selectStateName(selectStateNew) + "...");
		((AssetElement) node.getUserObject()).setSelectState(selectStateNew);

		Enumeration children = node.children();
		while (children.hasMoreElements()) {
			setSelectStateAll((FilterableTreeNode) children.nextElement(), selectStateNew);
		}
	}
	
	@Override
	public void updateSelectState(FilterableTreeNode node) {
// Reads only direct children. State 1 marks a child with nothing selected, 2 a fully selected
// child, and 3 a mixed child; the scan stops once both kinds have been seen. All children in state
// 2 gives 2 and all in state 1 gives 1. A mix, any child in state 3, or no children at all gives
// 3. Unknown child states are traced and otherwise ignored.
CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[ass tree fact ]  ", "checking node select state for " + node.getUserObject() + "...");

		AssetElement element = (AssetElement) node.getUserObject();
		
		boolean selectNone = false;
		boolean selectAll = false;

		Enumeration enumChildren = node.children();
		while (enumChildren.hasMoreElements()) {
			
			FilterableTreeNode childNode = (FilterableTreeNode) enumChildren.nextElement();
			
			switch (((AssetElement) childNode.getUserObject()).getSelectState()) {
			
			case 1:
				selectNone = true;
				break;
			
			case 2:
				selectAll = true;
				break;
			
			case 3:
				selectAll = true;
				selectNone = true;
				break;
				
			default:
				CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[ass tree fact ]  ", "state not identified");
			}
			
			if (selectAll && selectNone) {
				break;
			}
		}
		
		if (selectAll && !selectNone) {
			element.setSelectState((short) 2);
		}
		else if (!selectAll && selectNone) {
			element.setSelectState((short) 1);
		}
		else {
			element.setSelectState((short) 3);
		}
	}

	@Override
	public FilterPanel getTreeLayout() {
		return state;
	}

	@Override
	public short getDefaultType() {
		// Matches the type 12 that build passes to TreeRowPainter and FilterPanel.
		return 12;
	}
}
