/*
 * Builds a tree table, a FactTable over a ProjectTreeModel, from a prepared root node and indexes,
 * and provides recursive walks over the SpecNode user objects. Each shorter buildTree overload
 * forwards to the next, filling in empty vectors and null extra types, until the seven-argument
 * version runs. That version stores its inputs in inherited fields and rolls counts up the tree
 * before creating the table. It then sets selection mode, column widths, renderers and editors,
 * with no editors for type 4, and builds the scroll pane and filter panel. The other methods push
 * select states down, derive a parent's state from its children, and collect or write back
 * progress and assignee values for selected type 27 nodes.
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

public class ProjectTreeFactory extends ObjectTreeManager implements ImportTask
{
	/**
	 * Null until buildTree adds it to the tree.
	 */
	public TreeExpansionTracker3		expansionListener;
	
	private boolean			loaded2			= false;
	private boolean			expanded2		= false;
	
	/**
	 * Column list from the last buildTree. The shorter overloads pass an empty Vector.
	 */
	private Vector			selectedColumns;
	
	public ProjectTreeFactory(TreeSpecHost context)
	{
		// The inherited context is later passed to the expansion listener and the filter panel.
		this.context= context;
	}
	
	
	
	// no column selection
	public void buildTree(short type, FilterableTreeNode rootNode, Hashtable nodeIndex, Hashtable allEntriesIndex)
	{
		buildTree(type, new Vector(), rootNode, nodeIndex, allEntriesIndex);
	}
	
	// with column selection
	public void buildTree(short type, Vector selectedColumns, FilterableTreeNode rootNode, Hashtable nodeIndex, Hashtable allEntriesIndex)
	{
		buildTree(type, selectedColumns, new Vector(), rootNode, nodeIndex, allEntriesIndex);
	}
	
	// with column selection + criteria for selection
	public void buildTree(short type, Vector selectedColumns, Vector allowedNodeTypes, FilterableTreeNode rootNode, Hashtable nodeIndex, Hashtable allEntriesIndex)
	{
		buildTree(type, selectedColumns, allowedNodeTypes, rootNode, null, nodeIndex, allEntriesIndex);
	}
	
	
	// with column selection + criteria for selection
	public void buildTree(short type, Vector selectedColumns, Vector allowedNodeTypes, FilterableTreeNode rootNode, Vector extraNodeTypes, Hashtable nodeIndex, Hashtable allEntriesIndex)
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[proj tree fact]  ", "   > building tree...");
		// Stored first so that getProgress and the other root-based walks can use rootNode after
		// building.
		this.rootType= type;
		this.allowedTypes= allowedNodeTypes;
		this.rootNode= rootNode;
		this.extraTypes= extraNodeTypes;
		this.nodeIndex= nodeIndex;
		this.searchIndex= allEntriesIndex;
		this.selectedColumns= selectedColumns;
		
		// type 4: no cell editors are installed
		this.loaded= (type == 4 ? true : false);
		
		
//	setup the table model
		treeAccess= new ProjectTreeModel(type, selectedColumns);
		// The comparator wraps this same model instance, and setRoot then gives the model its
		// tree.
		treeAccess.setNodeHandler(new TreeItemComparator((ProjectTreeModel) treeAccess));
		
		// set the tree root
		treeAccess.setRoot(rootNode);
		
		// Counts are rolled up before the FactTable exists, so the first paint shows totals and
		// not zeros.
		this.propagateStats(rootNode);
		
// create and set the table as the main component (as has a scroller)
		treeView= new FactTable(treeAccess, this);
		
		// Type 0 allows several separate row ranges to be selected. Every other type allows one
		// contiguous range.
		switch (type)
		{
		  	case 0:
		  		treeView.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		  		break;
		  		
		  	default:
		  		treeView.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		  		break;
		}
		
		// prevent the column reorder
		treeView.getTableHeader().setReorderingAllowed(false);
		
		// set the column default behavior
		treeView.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		
		// set the table column default widths
		for (int i= 0; i < treeAccess.getColumnCount(); i++)
		{
			// The model's width arrays are indexed by column, so each needs at least
			// getColumnCount entries.
			treeView.getColumnModel().getColumn(i).setPreferredWidth(((ProjectTreeModel) treeAccess).getPreferredWidths()[i]);
			treeView.getColumnModel().getColumn(i).setMinWidth(((ProjectTreeModel) treeAccess).getMinimumWidths()[i]);
			treeView.getColumnModel().getColumn(i).setMaxWidth(((ProjectTreeModel) treeAccess).getMaximumWidths()[i]);
		}
		
// set tree's node renderers
		// set the renderer for the tree (special look of the tree cells)
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[proj tree fact]  ", "setting renderer for the tree...");
		// Both the painter and the renderer get loaded, which is true only for type 4.
		treeView.getTree().setUI(new TreeRowPainter((short) 6, loaded));
		treeView.getTree().setCellRenderer(new ProjectNodeRenderer(loaded));
		
		// add the expansion live listener
		expansionListener= new TreeExpansionTracker3(context);
		// The listener receives the context, not this factory.
		treeView.getTree().addTreeExpansionListener(expansionListener);
// END tree nodes renderers
		
	
// set the table column renderers and editors
		Class editorClass;
		Class rendererClass;
		
		for (int i= 0; i < treeAccess.getColumnCount(); i++)
		{
//	set the column's renderer
			rendererClass= ((ProjectTreeModel) treeAccess).getRendererClasses()[i];
			// Classes are matched by identity, so a subclass or an unlisted class leaves the
			// column's default renderer.
			if (rendererClass != null)
			{
				CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[proj tree fact]  ", "setting renderer for column " + i + "...");
				if (rendererClass == CheckboxCellRenderer.class)
				{
					treeView.getColumnModel().getColumn(i).setCellRenderer(new CheckboxCellRenderer(treeView, loaded));
				}
				else if (rendererClass == CheckboxTableRendererVariant.class)
				{
					treeView.getColumnModel().getColumn(i).setCellRenderer(new CheckboxTableRendererVariant(treeView, loaded));
				}
				else if (rendererClass == StatsCellRenderer3.class)
				{
					treeView.getColumnModel().getColumn(i).setCellRenderer(new StatsCellRenderer3(treeView, treeAccess, loaded));
				}
				else if (rendererClass == RadioCellRenderer.class)
				{
					// The radio renderer is the only renderer that receives the allowed and extra
					// node types and this factory.
					treeView.getColumnModel().getColumn(i).setCellRenderer(new RadioCellRenderer(treeView, allowedNodeTypes, this, extraNodeTypes, loaded));
				}
				else if (rendererClass == PercentCellRenderer3.class)
				{
					treeView.getColumnModel().getColumn(i).setCellRenderer(new PercentCellRenderer3(treeView, loaded));
				}
				else if (rendererClass == RowColorCellRenderer.class)
				{
					treeView.getColumnModel().getColumn(i).setCellRenderer(new RowColorCellRenderer(treeView, loaded));
				}
			}
			
//	set the column's editor
			if (! loaded)
			{
				// Editors are installed only when loaded is false, which is every type except 4.
				editorClass= ((ProjectTreeModel) treeAccess).getEditorClasses()[i];
				if (editorClass != null)
				{
					CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[proj tree fact]  ", "setting editor for column " + i + "...");
					if (editorClass == CheckBoxCellEditor.class)
					{
						treeView.getColumnModel().getColumn(i).setCellEditor(new CheckBoxCellEditor(treeView, this));
					}
					else if (editorClass == CheckboxCellEditor2.class)
					{
						treeView.getColumnModel().getColumn(i).setCellEditor(new CheckboxCellEditor2(treeView, this));
					}
					else if (editorClass == ActionEditor.class)
					{
						treeView.getColumnModel().getColumn(i).setCellEditor(new ActionEditor(treeView, allowedNodeTypes, this, extraNodeTypes, loaded));
					}
					else if (editorClass == PercentCellEditor.class)
					{
						treeView.getColumnModel().getColumn(i).setCellEditor(new PercentCellEditor(treeView, this, loaded));
					}
					else if (editorClass == PercentCellEditor2.class)
					{
						treeView.getColumnModel().getColumn(i).setCellEditor(new PercentCellEditor2(treeView, this, loaded));
					}
					else
					{
						// A non-null class that matches none of the listed editors clears the
						// editor. A null class leaves the column's current editor.
						treeView.getColumnModel().getColumn(i).setCellEditor(null);
					}
				}
			}
		}
		
		
		
// the tree's components panel
		scrollPane= new CScrollPane(AppContext.scaleX,treeView);
		// The viewport background is chosen from the same loaded flag as the rows.
		scrollPane.getViewport().setBackground(TreeRowPainter.backgroundColor(loaded));
		
		
// create tree state
		long[] treePrefs= new long[25];
		
		// All 25 slots start at zero and each addition is a distinct power of two, so each line
		// sets one bit. Slot 0 ends at 11 (1+2+8).
		treePrefs[0]+= 1L;
		treePrefs[0]+= 2L;
		treePrefs[0]+= 8L;
		treePrefs[16]+= 512L;
		
		if (type == 0)
		{
			// Type 0 adds 3 (1+2) to slot 1.
			treePrefs[1]+= 1L;
			treePrefs[1]+= 2L;
		}
		
		if ((type == 3) || (type == 2) || (type == 4))
			{
			// Types 2, 3 and 4 set bit 1 in slot 24.
			treePrefs[24]+= 1L;
			}
		
		if (this.context instanceof com.zenrano.xstudio.gui.ProjectTreePanel)
		{
			// When the context is a ProjectTreePanel, slot 1 gains 64. For type 0 it becomes 67.
			treePrefs[1]+= 64L;
		}
		
		
// set the default state
		panelState= new FilterPanel(this.context, treePrefs, (short) 6, allEntriesIndex);
		
		
		
// panel definition (the complete panel)
		panel= new JPanel(new BorderLayout());
		// The filter panel's toolbar sits above the scrolling table.
		panel.setBorder(AppSettings.dialogBorder);
		panel.add(panelState.getToolbar(), BorderLayout.NORTH);
		panel.add(scrollPane, BorderLayout.CENTER);
	}
	
	
	
	/**
	 * Works post-order: each child subtree is finished before this node sums its children, so
	 * totals roll up from the leaves.
	 */
	public void propagateStats(FilterableTreeNode rootNode)
	{
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[proj tree fact]  ", "recursively propagating (ascending) stats for node " + getNodePath(rootNode) + "...");
		
		int nbProjects= 0;
		int nbTasks= 0;
		int nbSprints= 0;
		
		// Every node's user object is expected to be a SpecNode.
		SpecNode node= (SpecNode) rootNode.getUserObject();
		short nodeType= node.getType();
		
//	nodes of type 27 and 28 are only counted by their parent
		if ((nodeType != 27) && (nodeType != 28))
		{
			Enumeration children= rootNode.children();
			while (children.hasMoreElements())
			{
				propagateStats((FilterableTreeNode) children.nextElement());
			}
			
//		sum up the children's counts
			children= rootNode.children();
			// A second, fresh enumeration is used because the recursion loop above consumed the
			// first one.
			while (children.hasMoreElements())
			{
				SpecNode childNode= (SpecNode) ((FilterableTreeNode) children.nextElement()).getUserObject();
				
				// Only parents of type 26, 3, 29 or 1 count their children. For other types the
				// counts stay 0 and zeros are still written.
				if ((nodeType == 26) || (nodeType == 3) || (nodeType == 29) || (nodeType == 1))
				{
					switch (childNode.getType())
					{
						// A type 26 child adds one project plus its own task and sprint totals.
						// Example: children of type 26 (4 tasks, 1 sprint), 27 and 28 give
						// projects 1, tasks 5, sprints 2.
						case 26:
							nbProjects++;
							nbTasks+= childNode.getNbTasks();
							nbSprints+= childNode.getNbSprints();
							break;
						
						case 3:
						// Types 3 and 29 pass their rolled-up counts through without counting
						// themselves.
						case 29:
							nbProjects+= childNode.getNbProjects();
							nbTasks+= childNode.getNbTasks();
							nbSprints+= childNode.getNbSprints();
							break;
						
						case 27:
							nbTasks++;
							break;
						
						case 28:
							nbSprints++;
							break;
					}
				}
			}
			
//		each node is aware of its own stat, a set is needed
			if (node != null)
			{
				// Values are overwritten, not added, so a repeat run after the tree changes gives
				// fresh totals.
				node.setNbProjects(nbProjects);
				node.setNbTasks(nbTasks);
				node.setNbSprints(nbSprints);
			}
		}
	}
	
	
	
// methods
	@Override
	public void setSelectStateAll(FilterableTreeNode rootNode, short state)
	{
		// Sets the state on this node, then pre-order on every descendant. Parents of rootNode are
		// not re-aggregated.
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[proj tree fact]  ", "recursively setting node select state all for \"" + rootNode.getUserObject() + "\" with state " + SpecNode.selectStateName(state) + "...");
		
		((SpecNode) rootNode.getUserObject()).setSelectState(state);
		Enumeration children= rootNode.children();
		while (children.hasMoreElements())
		{
			setSelectStateAll((FilterableTreeNode) children.nextElement(), state);
		}
	}
	
	
	
	@Override
	public void updateSelectState(FilterableTreeNode node)
	{
		// Uses only the direct children. All in state 2 gives 2, all in 1 gives 1, and any mix or
		// any child in 3 gives 3. A node with no children, or whose children are all in unlisted
		// states, also gets 3.
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[proj tree fact]  ", "checking node select state for " + node.getUserObject() + "...");
		SpecNode nodeInfo= (SpecNode) node.getUserObject();
		
		boolean nodeHasSelectedState= false;
		boolean nodeHasUnselectedState= false;
		
		Enumeration children= node.children();
		while (children.hasMoreElements())
		{
			FilterableTreeNode childNode= (FilterableTreeNode) children.nextElement();
			SpecNode childNodeInfo= (SpecNode) childNode.getUserObject();
			switch (childNodeInfo.getSelectState())
			{
				case 2:
				  	nodeHasSelectedState= true;
				  	break;
				  	
				case 1:
					nodeHasUnselectedState= true;
					break;
				  	
				case 3:
					nodeHasSelectedState= true;
					nodeHasUnselectedState= true;
					break;
				  	
				default:
					CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[proj tree fact]  ", "state not identified");
					break;
			}
			
			// Once both flags are set the result is fixed at 3, so the loop stops early.
			if (nodeHasSelectedState && nodeHasUnselectedState)
			{
				break;
			}
		}
		
		if (nodeHasSelectedState && (! nodeHasUnselectedState))
		{
			nodeInfo.setSelectState((short) 2);
		}
		else if ((! nodeHasSelectedState) && nodeHasUnselectedState)
		{
			nodeInfo.setSelectState((short) 1);
		}
		else
		{
			nodeInfo.setSelectState((short) 3);
		}
	}
	
	
	
	public Hashtable getProgress()
	{
		return collectProgress(rootNode);
	}
	
	
	
	/**
	 * Each call builds a new table of id to progress for this subtree and merges the children's
	 * tables into it. If an id appears twice, the later child wins. Keys are read back as Integer.
	 */
	public Hashtable collectProgress(FilterableTreeNode rootNode)
	{
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[user tree fact]  ", "recursively getting progress for checked nodes from \"" + rootNode.getUserObject() + "...");
		
		Hashtable progressIndex= new Hashtable();
		SpecNode node= (SpecNode) rootNode.getUserObject();
		
		if (node.getType() == 27)
		{
			if (node.getSelectState() == 2)
			{
				// Only type 27 nodes in state 2 contribute, but every type is still walked, so
				// deep matches are found.
				progressIndex.put(node.getId(), new Integer(node.getProgress()));
			}
		}
		
		Enumeration children= rootNode.children();
		while (children.hasMoreElements())
		{
			Hashtable childProgressIndex= collectProgress((FilterableTreeNode) children.nextElement());
			Enumeration childEntries= childProgressIndex.keys();
			
			while (childEntries.hasMoreElements())
			{
				Integer entry= (Integer) childEntries.nextElement();
				progressIndex.put(entry, (Integer) childProgressIndex.get(entry));
			}
		}
		
		return progressIndex;
	}
	
	
	
	public Hashtable getAssignedTo()
	{
		return collectAssignedTo(rootNode);
	}
	
	
	
	public Hashtable collectAssignedTo(FilterableTreeNode rootNode)
	{
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[user tree fact]  ", "recursively getting assignedTo for checked nodes from \"" + rootNode.getUserObject() + "...");
		
		Hashtable userIndex= new Hashtable();
		SpecNode node= (SpecNode) rootNode.getUserObject();
		
		if (node.getType() == 27)
		{
			if (node.getSelectState() == 2)
			{
				// An assignee of 0 is stored as -1. Example: 7 stays 7 and 0 becomes -1.
				userIndex.put(node.getId(), new Integer((node.getAssignedTo() == 0 ? -1 : node.getAssignedTo())));
			}
		}
		
		Enumeration children= rootNode.children();
		while (children.hasMoreElements())
		{
			Hashtable childProgressIndex= collectAssignedTo((FilterableTreeNode) children.nextElement());
			Enumeration childEntries= childProgressIndex.keys();
			
			while (childEntries.hasMoreElements())
			{
				Integer entry= (Integer) childEntries.nextElement();
				userIndex.put(entry, (Integer) childProgressIndex.get(entry));
			}
		}
		
		return userIndex;
	}
	
	
	
	public Vector getCheckedNodes2()
	{
		return collectCheckedNodes(rootNode);
	}
	
	
	
	/**
	 * Same walk as collectProgress, but it returns the SpecNode objects in pre-order: each node
	 * before its descendants, and siblings in child order.
	 */
	public Vector collectCheckedNodes(FilterableTreeNode rootNode)
	{
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[user tree fact]  ", "recursively getting progress for checked nodes from \"" + rootNode.getUserObject() + "...");
		
		Vector nodes= new Vector();
		SpecNode node= (SpecNode) rootNode.getUserObject();
		
// only selected nodes of type 27 are collected
		if (node.getType() == 27)
		{
			if (node.getSelectState() == 2)
			{
				nodes.add(node);
			}
		}
		
		Enumeration children= rootNode.children();
		while (children.hasMoreElements())
		{
			Vector childNodes= collectCheckedNodes((FilterableTreeNode) children.nextElement());
			
			for (int i= 0; i < childNodes.size(); i++)
			{
				nodes.add(childNodes.get(i));
			}
		}
		
		return nodes;
	}
	
	
	
	/**
	 * The vectors are parallel. Short entry i of progressList goes to node i, so progressList
	 * needs at least as many entries as nodeObjects. Each element must be a FilterableTreeNode
	 * holding a SpecNode.
	 */
	public void setNodeProgress(Vector nodeObjects, Vector progressList)
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[tree fact     ]  ", "setting node vector progress...");
		
		for (int i= 0; i < nodeObjects.size(); i++)
		{
			SpecNode node= (SpecNode) ((FilterableTreeNode) nodeObjects.get(i)).getUserObject();
			
			node.setProgress(((Short) progressList.get(i)).shortValue());
		}
	}
	
	
	
	/**
	 * Same parallel rule with Integer entries. Values, including -1, are written as given.
	 */
	public void setNodeAssignedTo(Vector nodeObjects, Vector assignedToList)
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[tree fact     ]  ", "setting node vector assignedTo...");
		
		for (int i= 0; i < nodeObjects.size(); i++)
		{
			SpecNode node= (SpecNode) ((FilterableTreeNode) nodeObjects.get(i)).getUserObject();
			
			node.setAssignedTo(((Integer) assignedToList.get(i)).intValue());
		}
	}
	
	
	
	@Override
	public FilterPanel getTreeLayout()
	{
		return panelState;
	}
	
	
	
	public Vector getSelectedColumns()
	{
		// Returns the same Vector instance that was passed to buildTree.
		return selectedColumns;
	}



	@Override
	public short getDefaultType() 
	{
		// Matches the 6 passed to TreeRowPainter and FilterPanel in buildTree.
		return 6;
	}
}
