/*
 * Builds a tree-table view of user nodes with a filter toolbar, and keeps per-node user counts and
 * selection states consistent across the hierarchy. build stores the caller's root node, caches
 * and type vectors in inherited fields. It then sums user counts bottom-up, creates the table and
 * picks renderers and editors per column from the model's class arrays. Finally it wraps the table
 * in a scroll pane and panel. The remaining methods walk FilterableTreeNode children recursively:
 * one pushes a select state down, one derives a parent's state from its children, and one gathers
 * availabilities of checked nodes. build must run before getAvailabilities or getTreeLayout, since
 * rootNode and panelState are only assigned there.
 */
package acme;

import com.zenrano.xcommon.ui.CScrollPane;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.UserTreeContainer;

import java.awt.BorderLayout;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class UserTreeFact extends ObjectTreeManager implements ImportTask {
	/**
	 * Assigned only when build runs with a UserTreeContainer context; otherwise it stays null.
	 */
	public TreeExpansionTracker5 expansionListener;

	/**
	 * Only records the host; no view exists until build is called.
	 */
	public UserTreeFact(TreeSpecHost p) {
		context=p;
	}

	/**
	 * Delegates with an empty allowed-types vector.
	 */
	public void build(short root_type, FilterableTreeNode chart, Hashtable chart_cache, Hashtable panel_cache) {
		build(root_type,new Vector(),chart,chart_cache,panel_cache);
	}

	/**
	 * Delegates with no second type vector.
	 */
	public void build(short root_type, Vector types, FilterableTreeNode chart, Hashtable chart_cache, Hashtable panel_cache) {
		build(root_type,types,chart,null,chart_cache,panel_cache);
	}

	public void build(short root_type, Vector types, FilterableTreeNode chart, Vector types2, Hashtable chart_cache, Hashtable panel_cache) {
		CTraceUtils.trace((short)3,AppSettings.traceLevel,true,"[user tree fact]  ","   > building tree...");
		rootType=root_type;
		allowedTypes=types;
		rootNode=chart;
		extraTypes=types2;
		nodeIndex=chart_cache;
		searchIndex=panel_cache;
		// Root types 7, 8 and 10 set loaded, which is passed to the painter, renderers and
		// background colour and makes the loop below skip installing cell editors.
		loaded=(root_type==7 || root_type==8 || root_type==10);
		treeAccess=new UserTreeTableModel(root_type);
		treeAccess.setComparator(new NodeComparator5((UserTreeTableModel)treeAccess));
		treeAccess.setRoot(rootNode);
		// Counts are computed before the table is created so the first render already shows
		// totals.
		propagateStats(rootNode);
		treeView=new FactTable(treeAccess,this);
		// Only root type 5 allows several disjoint selected ranges; every other type allows one
		// contiguous range.
		if (root_type==5) treeView.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		else treeView.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		treeView.getTableHeader().setReorderingAllowed(false);
		treeView.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		
		// The model's preferred, minimum and maximum width arrays are indexed by column and must
		// hold at least getColumnCount entries.
		for(int i=0;i<treeAccess.getColumnCount();i++) {
			treeView.getColumnModel().getColumn(i).setPreferredWidth(((UserTreeTableModel)treeAccess).getPreferredWidths()[i]);
			treeView.getColumnModel().getColumn(i).setMinWidth(((UserTreeTableModel)treeAccess).getMinimumWidths()[i]);
			treeView.getColumnModel().getColumn(i).setMaxWidth(((UserTreeTableModel)treeAccess).getMaximumWidths()[i]);
		}
		CTraceUtils.trace((short)4,AppSettings.traceLevel,true,"[user tree fact]  ","setting renderer for the tree...");
		treeView.getTree().setUI(new TreeRowPainter((short)1,loaded));
		// Container hosts get tree expansion tracking; other hosts get mouse and motion handling
		// on the table instead.
		if(context instanceof UserTreeContainer) {
			treeView.getTree().setCellRenderer(new UserNodeRenderer2(loaded));
			expansionListener=new TreeExpansionTracker5(context);
			treeView.getTree().addTreeExpansionListener(expansionListener);
		} else {
			treeView.getTree().setCellRenderer(new UserNodeRenderer(loaded));
			TreeMouseHandler handler=new TreeMouseHandler(this);
			treeView.addMouseListener(handler);
			treeView.addMouseMotionListener(handler);
		}
		for(int i=0;i<treeAccess.getColumnCount();i++) {
				// Classes are matched by identity, so a null or unlisted class leaves the table's
				// default renderer for that column.
				Class cls=((UserTreeTableModel)treeAccess).getRendererClasses()[i];
				if (cls!=null) {
					CTraceUtils.trace((short)4,AppSettings.traceLevel,true,"[user tree fact]  ","setting renderer for column "+i+"...");
					if (cls==CheckboxCellRenderer.class) 
						treeView.getColumnModel().getColumn(i).setCellRenderer(new CheckboxCellRenderer(treeView,loaded));
					else if (cls==EditableCellRenderer.class) 
						treeView.getColumnModel().getColumn(i).setCellRenderer(new EditableCellRenderer(treeView,loaded));
					else if (cls==ColumnRendererG.class) 
						treeView.getColumnModel().getColumn(i).setCellRenderer(new ColumnRendererG(treeView,loaded));
					else if (cls==CheckboxTableRendererVariant.class)
						treeView.getColumnModel().getColumn(i).setCellRenderer(new CheckboxTableRendererVariant(treeView,loaded));
					else if (cls==RadioCellRenderer.class)
						treeView.getColumnModel().getColumn(i).setCellRenderer(new RadioCellRenderer(treeView,types,this,types2,loaded));
					else if (cls==StatsCellRenderer.class)
						treeView.getColumnModel().getColumn(i).setCellRenderer(new StatsCellRenderer(treeView,treeAccess,loaded));
					else if (cls==SelectedOnlyRenderer.class)
						treeView.getColumnModel().getColumn(i).setCellRenderer(new SelectedOnlyRenderer(treeView,treeAccess,loaded));
					else if (cls==CheckEditor.class)
						treeView.getColumnModel().getColumn(i).setCellRenderer(new CheckEditor(treeView));
				}
			// Editors are only installed when loaded is false.
			if (!loaded) {
				Class editorClass=((UserTreeTableModel)treeAccess).getEditorClasses()[i]; 
				if (editorClass!=null) {
					CTraceUtils.trace((short)4,AppSettings.traceLevel,true,"[user tree fact]  ","setting editor for column "+i+"...");
					if (editorClass==CheckBoxCellEditor.class)
						treeView.getColumnModel().getColumn(i).setCellEditor(new CheckBoxCellEditor(treeView,this));
					else if (editorClass==CheckboxCellEditor4.class)
						treeView.getColumnModel().getColumn(i).setCellEditor(new CheckboxCellEditor4(treeView,this));
					else if (editorClass==CheckboxCellEditor.class)
						treeView.getColumnModel().getColumn(i).setCellEditor(new CheckboxCellEditor(treeView,this));
					else if (editorClass==CheckboxCellEditor2.class)
						treeView.getColumnModel().getColumn(i).setCellEditor(new CheckboxCellEditor2(treeView,this));
					else if (editorClass==ActionEditor.class)
						treeView.getColumnModel().getColumn(i).setCellEditor(new ActionEditor(treeView,types,this,types2,loaded));
					else if (editorClass==PercentCellEditor3.class)
						treeView.getColumnModel().getColumn(i).setCellEditor(new PercentCellEditor3(treeView,this,loaded));
				}
			}
		}
		scrollPane=new CScrollPane(AppSettings.scaleX,treeView);
		scrollPane.getViewport().setBackground(TreeRowPainter.backgroundColor(loaded));
		// option bit words passed to the filter panel
		long[] options=new long[25];
		// Each += adds a distinct bit to a zero-initialised word, so it acts as a bitwise OR; word
		// 0 ends as 1+2+8 = 11.
		options[0]+=1L;
		options[0]+=2L;
		options[0]+=8L;
		options[16]+=512L;
		// Root types 5, 6, 7 and any type above 10 leave word 24 at zero.
		if (root_type==0 || root_type==1 || root_type==3 || root_type==4 ||
		    root_type==2 || root_type==8 || root_type==9 || root_type==10)
			options[24]+=1L;
		if(context instanceof UserTreeContainer) options[1]+=64L;
		panelState=new FilterPanel(context,options,(short)1,searchIndex);
		// Toolbar above, scrolling table filling the rest.
		panel=new JPanel(new BorderLayout());
		panel.setBorder(AppContext.dialogBorder);
		panel.add(panelState.getToolBar(),BorderLayout.NORTH);
		panel.add(scrollPane,BorderLayout.CENTER);
	}

	/**
	 * Post-order walk: children are finished before the parent sums them. Type 12 children add 1,
	 * types 3, 13 and 33 add their own stored count, other types add nothing. For example, a node
	 * with two type-12 children and a type-3 child holding 4 gets 6.
	 */
	public void propagateStats(FilterableTreeNode node) {
		CTraceUtils.trace((short)4,AppSettings.traceLevel,true,"[user tree fact]  ","recursively propagating (ascending) stats for node "+getNodePath(node)+"...");
		Enumeration children;
		FilterableTreeNode child;
		int total;
		UserNodeData cur,attr;
		int type;

		total=0;
		// The user object is dereferenced here, so every node reached must carry a non-null
		// UserNodeData despite the later null check.
		cur=(UserNodeData)node.getUserObject();
		type=cur.getType();
		// Type 12 nodes keep their own count and their subtrees are not visited.
		if(type!=12) {
			children=node.children();
			while(children.hasMoreElements()) {
				child=(FilterableTreeNode)children.nextElement();
				propagateStats(child);
			}
			// A fresh enumeration is needed because the first one was consumed by the recursion
			// loop.
			children=node.children();
			while(children.hasMoreElements()) {
				child=(FilterableTreeNode)children.nextElement();
				attr=(UserNodeData)child.getUserObject();
				switch(attr.getType()) {
					case 3: case 13: case 33:
						total+=attr.getNbUsers(); break;
					case 12:
						total+=1; break;
				}
			}
			if (cur!=null) cur.setNbUsers(total);
		}
	}

	// reflect on children
	@Override
	public void setSelectStateAll(FilterableTreeNode node, short state) {
		// Pre-order: the node is set first, then every descendant receives the same state.
		CTraceUtils.trace((short)4,AppSettings.traceLevel,true,"[user tree fact]  ","recursively setting node select state all for \"" +node.getUserObject()+"\" with state "+UserNodeData.selectStateName(state)+"...");
		Enumeration children;
		
		((UserNodeData)node.getUserObject()).setSelectState(state);

		children=node.children();
		while(children.hasMoreElements()) setSelectStateAll((FilterableTreeNode)children.nextElement(),state);
	}

	// reflect on parent
	@Override
	public void updateSelectState(FilterableTreeNode node) {
		// Looks only at direct children, so when several levels change, callers must apply it from
		// the lowest changed node upward.
		CTraceUtils.trace((short)4,AppSettings.traceLevel,true,"[user tree fact]  ","checking node select state for "+node.getUserObject()+"...");
		boolean checked,unchecked;
		UserNodeData attr;
		FilterableTreeNode child;
		Enumeration children;

		unchecked=false;
		checked=false;
		attr=(UserNodeData)node.getUserObject();
		children=node.children();
		while(children.hasMoreElements()) {
			child=(FilterableTreeNode)children.nextElement();
			// State 1 marks an unchecked child, 2 a checked one and 3 a mixed one; any other value
			// is logged and ignored.
			switch(((UserNodeData)child.getUserObject()).getSelectState()) {
				case 1: 	unchecked=true; break;
				case 2: 	checked=true; break;
				case 3: 	checked=true; unchecked=true; break;
				default: 	CTraceUtils.trace((short)2,AppSettings.traceLevel,true,"[user tree fact]  ","state not identified");
			}
			// Once both flags are set the result is mixed, so the remaining children need not be
			// read.
			if(checked && unchecked) break;
		}
		// All children 2 gives 2, all 1 gives 1, and a mixture gives 3. A node with no children,
		// or whose children all had unknown states, also gets 3.
		if(checked && !unchecked) attr.setSelectState((short)2);
		else if (!checked && unchecked) attr.setSelectState((short)1);
		else attr.setSelectState((short)3);
	}

	public Hashtable getAvailabilities() {
		// Starts the walk at the root assigned by build.
		return collectAvailabilities(rootNode);
	}

	// reflect on children
	public Hashtable collectAvailabilities(FilterableTreeNode node) {
		// The map is keyed by node id and holds availability, both as Integer. A node is included
		// only when it is type 12 with select state 2. Children's maps are merged into it, so a
		// repeated id keeps the value from the later child.
		CTraceUtils.trace((short)3,AppSettings.traceLevel,true,"[user tree fact]  ","recursively getting availabilities for checked nodes from \""+node.getUserObject()+"...");
		Hashtable attrs;
		Enumeration children;
		Enumeration keys;
		UserNodeData object;
		Hashtable branch;
		Integer loop;

		attrs=new Hashtable();
		object=(UserNodeData)node.getUserObject();
		if(object.getType()==12 && object.getSelectState()==2) {
			attrs.put(new Integer(object.getId()),new Integer(object.getAvailability()));
		}
		children=node.children();
		while(children.hasMoreElements()) {
			branch=collectAvailabilities((FilterableTreeNode)children.nextElement());
			keys=branch.keys();
			while(keys.hasMoreElements()) {
				loop=(Integer)keys.nextElement();
				attrs.put(loop,(Integer)branch.get(loop));
			}
		}
		return attrs;
	}

	/**
	 * nodes and availabilities are parallel vectors. Each availability element must be a Short,
	 * and the second vector needs at least as many entries as the first, or the cast or the get
	 * call throws.
	 */
	public void setAvailabilities(Vector nodes, Vector availabilities) {
		CTraceUtils.trace((short)3,AppSettings.traceLevel,true,"[tree fact     ]  ","setting node vector availability...");
		for(int i=0;i<nodes.size();i++) {
			((UserNodeData)((FilterableTreeNode)nodes.get(i)).getUserObject()).setAvailability(((Short)availabilities.get(i)).shortValue());
		}
	}

	@Override
	public FilterPanel getTreeLayout() {
		// Null until build has run.
		return panelState;
	}

	@Override
	public short getDefaultType() {
		return 1;
	}
}
