/*
 * Builds and keeps a document tree-table. buildTree wires a DocumentTreeModel rooted at the given
 * node into a FactTable with per-column widths, renderers and, when not loaded, editors, then
 * wraps it in a scroll pane under a FilterPanel toolbar. Before the table exists, propagateStats
 * walks the tree bottom-up and stores a document count on each node's DocumentNodeData.
 * setSelectStateAll pushes one select state down a subtree, while updateSelectState derives a
 * parent's state from its direct children. getTreeLayout and the assembled panel are only
 * meaningful after buildTree has run.
 */
package acme;

import com.zenrano.xcommon.ui.CScrollPane;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.DocumentTreePanel;

import java.awt.BorderLayout;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class DocumentFolderMover extends ObjectTreeManager implements ImportTask
{
	/**
	 * Created anew and attached to the tree on each buildTree call, built with the same context
	 * given to the constructor.
	 */
	public TreeExpansionTracker2 expansionListener;

	/**
	 * Only stores the host; the model, table and panels are created later by buildTree, which must
	 * be called before the tree is shown.
	 */
	public DocumentFolderMover(TreeSpecHost spec)
	{
        context = spec;
	}
    
    /**
     * builds tree
     */
    public void buildTree(short treeNodeType, FilterableTreeNode root, Hashtable nodeIndex, Hashtable failedSearchIndex)
    {
        // Delegates with an empty allowed-types vector rather than null, so renderers and editors
        // that receive it get a real collection.
        this.buildTree(treeNodeType, new Vector(), root, nodeIndex, failedSearchIndex);
    }
    
    /**
     * builds tree
     */
    public void buildTree(short treeNodeType, Vector allowedNodeTypes, FilterableTreeNode root, Hashtable nodeIndex, Hashtable failedSearchIndex)
    {
        // Passes null for the extra node types; RadioCellRenderer and ActionEditor then receive
        // null for that argument.
        this.buildTree(treeNodeType, allowedNodeTypes, root, null, nodeIndex, failedSearchIndex);
    }
    
    /**
     * builds tree
     */
    public void buildTree(short treeNodeType, Vector allowedNodeTypes, FilterableTreeNode root, Vector extraNodeTypes, Hashtable nodeIndex, Hashtable failedSearchIndex)
    {
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[doc tree fact ]  ", "   > building tree...");
        
        // These inherited fields are shared with the rest of the manager, so later calls such as
        // getTreeLayout see the values from the most recent build.
        this.rootType = treeNodeType;
        this.allowedTypes = allowedNodeTypes;
        this.rootNode = root;
        this.extraTypes = extraNodeTypes;
        this.nodeIndex = nodeIndex;
        this.searchIndex = failedSearchIndex;
        this.treeAccess = new DocumentTreeModel(rootType);
        // The comparator is bound to the same model it is installed on, so it must be created
        // after treeAccess.
        treeAccess.setNodeHandler(new TreeNodeComparator4((DocumentTreeModel)treeAccess));
        ((DocumentTreeModel)treeAccess).setRoot(rootNode);
        // Counts are computed before the FactTable exists, so the first paint already shows them.
        this.propagateStats(rootNode);
        this.treeView = new FactTable(treeAccess, this);
        // A root type of 0 allows several disjoint row ranges to be selected; every other type
        // allows a single contiguous range only.
        if(rootType == 0) treeView.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        else treeView.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        treeView.getTableHeader().setReorderingAllowed(false);
        treeView.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        // The width arrays are indexed by column, so each must hold at least getColumnCount
        // entries or the loop fails with an index error.
        for(int i=0;i<treeAccess.getColumnCount();i++)
        {
            treeView.getColumnModel().getColumn(i).setPreferredWidth(((DocumentTreeModel)treeAccess).getPreferredWidths()[i]);
            treeView.getColumnModel().getColumn(i).setMinWidth(((DocumentTreeModel)treeAccess).getMinimumWidths()[i]);
            treeView.getColumnModel().getColumn(i).setMaxWidth(((DocumentTreeModel)treeAccess).getMaximumWidths()[i]);
        }
        
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[doc tree fact ]  ", "setting renderer for the tree...");
        // The loaded flag is passed to the painter, cell renderer and column renderers so they can
        // draw the loaded variant; the same flag chooses the viewport background below.
        treeView.getTree().setUI(new TreeRowPainter((short)10, loaded));
        treeView.getTree().setCellRenderer(new DocumentTreeCellRenderer(loaded));
        expansionListener=new TreeExpansionTracker2(context);
    	treeView.getTree().addTreeExpansionListener(expansionListener);
        
        // setup renderers and editors for the columns of the tree
        for(int i=0;i<treeAccess.getColumnCount();i++)
        {
            Class typ=((DocumentTreeModel)treeAccess).getRendererClasses()[i];
            if(typ!=null)
            {
                CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[doc tree fact ]  ", "setting renderer for column "+i+"...");
                // Renderer classes are matched by identity; a column whose class is none of these
                // four keeps the table's default renderer.
                if(typ==CheckboxCellRenderer.class) 
            	{
            		treeView.getColumnModel().getColumn(i).setCellRenderer(new CheckboxCellRenderer(treeView, loaded));
            	}
            	else	if(typ==CheckboxTableRendererVariant.class) 
            	{
            		treeView.getColumnModel().getColumn(i).setCellRenderer(new CheckboxTableRendererVariant(treeView, loaded));
            	}
            	else if(typ==StatsCellRenderer14.class) treeView.getColumnModel().getColumn(i).setCellRenderer(new StatsCellRenderer14(treeView, (DocumentTreeModel)treeAccess, loaded));
                else if(typ==RadioCellRenderer.class) treeView.getColumnModel().getColumn(i).setCellRenderer(new RadioCellRenderer(treeView, allowedNodeTypes, this, extraNodeTypes, loaded));
            }
            // Editors are installed only when the tree is not loaded, so in the loaded case every
            // column stays read-only through these editors.
            if(!loaded)
            {
                typ=((DocumentTreeModel)treeAccess).getEditorClasses()[i];
                if(typ!=null)
                {
                    CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[doc tree fact ]  ", "setting editor for column "+i+"...");
                    if(typ==CheckBoxCellEditor.class) treeView.getColumnModel().getColumn(i).setCellEditor(new CheckBoxCellEditor(treeView, this));
                    else if(typ==CheckboxCellEditor2.class) treeView.getColumnModel().getColumn(i).setCellEditor(new CheckboxCellEditor2(treeView, this));
                    else if(typ==ActionEditor.class) treeView.getColumnModel().getColumn(i).setCellEditor(new ActionEditor(treeView, allowedNodeTypes, this, extraNodeTypes, loaded));
                }
            }
        }        
                
        //define model attached to the panel
        scrollPane = new CScrollPane(AppContext.scaleX, treeView);
        scrollPane.getViewport().setBackground(TreeRowPainter.backgroundColor(loaded));
        
        //build tree views (button flags per toolbar slot)
        long[] treeButtonsState=new long[25];
        // Each slot is a bit set built by adding distinct powers of two to zero, so the sums equal
        // bitwise ORs; slot 0 ends as 11 (1+2+8) and slot 16 as 512.
        treeButtonsState[0]+=1L;
        treeButtonsState[0]+=2L;
        treeButtonsState[0]+=8L;
        treeButtonsState[16]+=512L;
	    // Slot 24 gets bit 1 only for a root type of 2, and slot 1 gets bit 64 only when the host
	    // is a DocumentTreePanel.
	    if(rootType == 2) {  treeButtonsState[24]+=1L; }
	    if(context instanceof DocumentTreePanel)  {  treeButtonsState[1]+=64L; }
        panelState = new FilterPanel(context, treeButtonsState, (short)10, searchIndex);
        
        // assemble subcomponents into tree panel
        panel = new JPanel(new BorderLayout());
        panel.setBorder(AppContext.dialogBorder);
        // The FilterPanel's component sits above the scrolled table in the border layout.
        panel.add(panelState.b(), BorderLayout.NORTH);
        panel.add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * recursively propagates stats for documents nodes which are folders
     * @param node the root node 
     */
    public void propagateStats(FilterableTreeNode node)
    {
        // Runs post-order: children are finished first, so a folder can read its child folders'
        // already stored counts.
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[doc tree fact ]  ", "recursively propagating (ascending) stats for node "+getNodePath(node)+"...");
        
        int fc=0;
        DocumentNodeData root=(DocumentNodeData)node.getUserObject();
        short type=root.getType();
        
        // Nodes of type 30 get no count and their children are not visited.
        if(type==30)
        {
        	return;
        }
        
        // recurse all children   
        Enumeration enumeration1=node.children();
        while(enumeration1.hasMoreElements())
        {
            propagateStats((FilterableTreeNode)enumeration1.nextElement());
        }

        enumeration1=node.children();
        while(enumeration1.hasMoreElements())
        {
            DocumentNodeData inst2=(DocumentNodeData)((FilterableTreeNode)enumeration1.nextElement()).getUserObject();
            // Only types 3 and 1 accumulate; any other type ends with a count of 0. Example: a
            // type-3 node with two type-30 children and a type-3 child holding 4 stores 6.
            if(type==3 || type==1)
            {
                switch(inst2.getType())
                {
                    case 3:
                        fc+=inst2.getNbDocuments();
                        break;
                    case 30:
                    	fc++;
                    	break;
                }
            }
        }
        if(root!=null) root.setNbDocuments(fc);
    
    }
    
	/**
     * Sets the select state of a node and all its descendants to a given state.
     */
    @Override
    public void setSelectStateAll(FilterableTreeNode tmp, short state)
    {
        // Pre-order: the node is updated before its children, and every descendant gets the same
        // state regardless of its current value.
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[doc tree fact ]  ", "recursively setting node select state all for \""+tmp.getUserObject()+"\" with state "+DocumentNodeData.selectStateName(state)+"...");
        
        ((DocumentNodeData)tmp.getUserObject()).setSelectState(state);
        for(Enumeration elements = tmp.children();elements.hasMoreElements();)
        {
        	setSelectStateAll((FilterableTreeNode)elements.nextElement(), state);
        }
    }
    
    @Override
    public void updateSelectState(FilterableTreeNode tmp)
    {
        // Looks only at direct children, so callers walking upward must call it level by level
        // from the changed node to the root.
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[doc tree fact ]  ", "checking node select state for "+tmp.getUserObject()+"...");
        
        DocumentNodeData inst=(DocumentNodeData)tmp.getUserObject();
        boolean isChecked=false;
        boolean isEmpty=false;
        for(Enumeration elements = tmp.children(); elements.hasMoreElements();)
        {
            DocumentNodeData target=(DocumentNodeData)((FilterableTreeNode)elements.nextElement()).getUserObject();
            switch(target.getSelectState())
            {
                case 1:
                    isChecked=true;
                    break;
                case 2:
                    isEmpty=true;
                    break;
                case 3:
                    isChecked=true;
                    isEmpty=true;
                    break;
                default:
                    CTraceUtils.trace((short)2, AppSettings.traceLevel, true, "[doc tree fact ]  ", "state not identified");
            }
            // Once both flags are set the result can only be 3, so the remaining children are
            // skipped.
            if(isChecked && isEmpty)
            {
            	break;
            }
        }
        // Children all in state 1 give 1, all in state 2 give 2; a mix, any child in 3, or no
        // children at all gives 3. Unrecognised child states are traced and ignored.
        if(isChecked && !isEmpty)
        {
        	inst.setSelectState((short)1);
        }
        else if(!isChecked && isEmpty)
        {
        	inst.setSelectState((short)2);
        }
        else
        {
        	inst.setSelectState((short)3);
        }
    }
	
	@Override
	public FilterPanel getTreeLayout()
	{
		// Holds the FilterPanel created by buildTree.
		return panelState;
	}

    @Override
    public short getDefaultType()
    {
        // Matches the type value 10 passed to TreeRowPainter and FilterPanel in buildTree.
        return 10;
    }
}
