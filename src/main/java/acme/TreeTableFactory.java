package acme;

import com.zenrano.xcommon.ui.CScrollPane;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.SqlReportTreeContainer;

import java.awt.BorderLayout;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * Filterable and multi-selectable tree.
 */
public class TreeTableFactory extends ObjectTreeManager implements ImportTask {
    // the column model of this tree, also held as the base class treeAccess
    private ColumnIds myModel;
    
    public TreeExpansionTracker expansionListener;
        
    /**
	 * Constructor.
     * @param context the Manager's context
	 */
	public TreeTableFactory(TreeSpecHost context) {
		super();
		// build reads context for the expansion tracker, the filter panel and the
		// SqlReportTreeContainer check, so it must be set first.
		this.context = context;
    }
	
    /**
     * Build all that's needed for a multi-selectable or not & filterable, tree
     * @param rootType : the type of node the tree is rooted with
     * @param rootNode : the node the tree is rooted with
     * @param nodeIndex : a hashtable indexing all nodes from the rootNode
     * @param searchIndex : a hashtable indexing all nodes for searching purpose
     */
    public void build(short rootType, FilterableTreeNode rootNode, Hashtable nodeIndex, Hashtable searchIndex) {
        
        // Passes an empty vector, not null, as allowedTypes.
        this.build(rootType, new Vector(), rootNode, nodeIndex, searchIndex);
    }   
    
    /**
     * Build all that's needed for a multi-selectable or not & filterable, tree
     * @param rootType : the type of node the tree is rooted with
     * @param allowedTypes : the list of allowed types of items that can be selected in the tree 
     * @param rootNode : the node the tree is rooted with
     * @param nodeIndex : a hashtable indexing all nodes from the rootNode
     * @param searchIndex : a hashtable indexing all nodes for searching purpose
     */
    public void build(short rootType, Vector allowedTypes, FilterableTreeNode rootNode,
        Hashtable nodeIndex, Hashtable searchIndex) {
        
        // extraTypes is passed as null.
        this.build(rootType, allowedTypes, rootNode, null, nodeIndex, searchIndex);        
    }   
    
    /**
     * Build all that's needed for a multi-selectable or not & filterable, tree
     * @param rootType, the type of node the tree is rooted with
     * @param allowedTypes the list of allowed types of items that can be selected in the tree 
     * @param extraTypes the list of types that can be assigned in addition to the (regular) type of each record
     * @param rootNode the node the tree is rooted with
     * @param searchIndex a hashtable indexing all nodes for searching purpose
     * @param nodeIndex a hashtable indexing all nodes from the rootNode
     */
    public void build(short rootType, Vector allowedTypes, FilterableTreeNode rootNode,
        Vector extraTypes, Hashtable nodeIndex, Hashtable searchIndex) {
        
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
            "[rep tree fact ]  ", "   > building tree...");
        
        this.rootType = rootType;
        this.allowedTypes = allowedTypes;
		this.rootNode = rootNode;
        this.extraTypes = extraTypes;
        this.nodeIndex = nodeIndex;
        this.searchIndex = searchIndex;
        
        // treeAccess and myModel point to the same ColumnIds, so either name reaches the same
        // model.
        treeAccess = myModel = new ColumnIds(rootType);
        myModel.setNodeHandler(new TreeNodeComparator6(myModel));
        myModel.setRoot(rootNode);
        
        // Counts are computed once, before the table exists; later changes to the tree are not
        // counted unless propagateStats is called again.
        propagateStats(this.rootNode);
        
        // Build the content of the table, from the model
        treeView = new FactTable(myModel, this);
        
        // Set the selection state: multiple or single interval selection
        if (rootType == 0) {
            // Only rootType 0 allows several separate ranges of rows; every other root type limits
            // selection to one contiguous range.
            treeView.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        } else {
            treeView.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        }
        treeView.getTableHeader().setReorderingAllowed(false);
        treeView.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);        
        
        // Set column width
        for (int i=0; i<myModel.getColumnCount(); i++) {	
            // The width arrays are indexed by column, so each needs at least getColumnCount()
            // entries.
            treeView.getColumnModel().getColumn(i).setPreferredWidth(myModel.getPreferredWidths()[i]);
            treeView.getColumnModel().getColumn(i).setMinWidth(myModel.getMinimumWidths()[i]);
            treeView.getColumnModel().getColumn(i).setMaxWidth(myModel.getMaximumWidths()[i]); 
        }
        
        // Set the renderer only for the tree
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
            "[rep tree fact ]  ", "setting renderer for the tree...");
        // These take loaded by value, so it must be set before build; changing it afterwards
        // leaves them unchanged.
        treeView.getTree().setUI(new TreeRowPainter((short)11, loaded));
        ReportTreeCellRenderer renderer = new ReportTreeCellRenderer(loaded);
        treeView.getTree().setCellRenderer(renderer);
        expansionListener = new TreeExpansionTracker(this.context);
        treeView.getTree().addTreeExpansionListener(expansionListener);
        
        // Set the renderers and, unless loaded, the editors for the columns
        for (int i=0; i<myModel.getColumnCount(); i++) {
            
            // A null entry, or a renderer class other than the three below, is ignored and the
            // column keeps its default renderer.
            Class rendererClass = myModel.getRendererClasses()[i];
            if (rendererClass != null) {
                
                CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
                    "[rep tree fact ]  ", "setting renderer for column " + i + "...");
                
                if (rendererClass == TreeNodeCellRenderer2.class) {
                    treeView.getColumnModel().getColumn(i).setCellRenderer(new TreeNodeCellRenderer2(treeView, myModel, loaded));
                } else if (rendererClass == CheckboxTableRendererVariant.class) {
                    treeView.getColumnModel().getColumn(i).setCellRenderer(new CheckboxTableRendererVariant(treeView, loaded));
                } else if (rendererClass == RadioCellRenderer.class) {
                    treeView.getColumnModel().getColumn(i).setCellRenderer(new RadioCellRenderer(treeView, allowedTypes, this, extraTypes, loaded));
                }
            }
            
            // When loaded, no editor is installed here, so columns keep the table's default
            // editors.
            if (!loaded) {
                
                Class editorClass = myModel.getEditorClasses()[i];
                if (editorClass != null) {
                    
                    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
                        "[rep tree fact ]  ", "setting editor for column " + i + "...");
                    
                    if (editorClass == CheckBoxCellEditor.class) {
                        treeView.getColumnModel().getColumn(i).setCellEditor(new CheckBoxCellEditor(treeView, this));
                    } else if (editorClass == CheckboxCellEditor2.class) {
                        treeView.getColumnModel().getColumn(i).setCellEditor(new CheckboxCellEditor2(treeView, this));
                    } else if (editorClass == ActionEditor.class) {
                        treeView.getColumnModel().getColumn(i).setCellEditor(new ActionEditor(treeView, allowedTypes, this, extraTypes, loaded));
                    }
                    
                } // editor for that column not to be defined
                
            } // not loaded
            
        }
        
        // Set scroll pane having the tree table as the viewport view
        scrollPane = new CScrollPane(AppSettings.scaleX, treeView);
        scrollPane.getViewport().setBackground(TreeRowPainter.backgroundColor(loaded));

        // Create the layout manager for the panel GUI itself...
        long[] input = new long[25];
        
        // Each entry of a new long array starts at zero and the added values are distinct powers
        // of two, so these additions act as bit flags; input[0] ends up as 11.
        input[0] += 1L;
        input[0] += 2L;
        input[0] += 8L;
        
        input[16] += 512L;
        
        if (rootType == 2) {
            // Only rootType 2 sets this flag.
            input[24] += 1L;
        }
        
        // Set layout management for non fixed columns
        if (context instanceof SqlReportTreeContainer) {
            // Only set when the context is a SqlReportTreeContainer.
            input[1] += 64L;
        }
        
        panelState = new FilterPanel(context, input,
            (short) 11, searchIndex);

        panel = new JPanel(new BorderLayout());
        panel.setBorder(AppSettings.dialogBorder);
        panel.add(panelState.getPanel(), BorderLayout.NORTH);
        panel.add(scrollPane, BorderLayout.CENTER);
    }
    
    
    /**
     * Update the cumulative statistics for each node.
     * @param node : tree node to propagate the statistics up
     */
    public void propagateStats(FilterableTreeNode node) {
        
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
            "[rep tree fact ]  ", "recursively propagating (ascending) stats for node "
            + getNodePath(node) + "...");
 
        // Stays zero for node types other than 3 and 1, so those nodes have their count reset to
        // zero.
        int countsToAdd = 0;
        
        // Every node in the tree must carry a ReportNode, or the cast throws ClassCastException.
        ReportNode rn = (ReportNode)node.getUserObject();
        // Nodes of type 34 are neither recursed into nor updated, so their stored count is left as
        // is.
        short mType = rn.getType();
        
        // ignore report leaves
        if (mType != 34) {
            
            // n) recurse for all children down
            {
                // Children are processed first so their own counts are current before this node
                // sums them.
                Enumeration children = node.children();
                
                while (children.hasMoreElements()) {
                    FilterableTreeNode nextNode = (FilterableTreeNode) children.nextElement();
                    propagateStats(nextNode);
                }
            }
            
            // n-1) list as many items as there are children
            Enumeration children = node.children();    
            
            // Example: a type 3 node with two type 34 children and a type 3 child holding 5 gets 2
            // + 5 = 7. Type 1 children add nothing.
            while (children.hasMoreElements()) {
                FilterableTreeNode nextNode = (FilterableTreeNode) children.nextElement();
                ReportNode n = (ReportNode)nextNode.getUserObject();
                
                // only nodes of type 3 or 1 count the objects under them
                if ((mType == 3) || (mType == 1)) {
                    
                    int type = n.getType();
                    switch (type) {
                        
                        case 34:
                            countsToAdd++;
                            break;
                            
                        case 3:
                            countsToAdd += n.getNbSqlReports();
                            break;
                            
                        default: // nothing to be done
                            break;
                    }
                }
                
            }
            
            // n-2) update the node consequently
            if (rn != null) {
                rn.setNbSqlReports(countsToAdd);
            }
        }
    }

    
    /**
     * Switch the select state of all nodes to the given value.
     * @param node : the tree node to change states
     */
    @Override
    public void setSelectStateAll(FilterableTreeNode node, short mode) {
        
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
            "[rep tree fact ]  ", "recursively setting node select state all for \""
            + node.getUserObject() + "\" with state " + ReportNode.selectStateName(mode) + "...");
 
        // a) set the select state for the current node
        ReportNode n = (ReportNode)node.getUserObject();
        // Sets this node and every descendant, parent before children; ancestors are not updated
        // here.
        n.setSelectState(mode);
        
        // b) list as many items as there are children
        Enumeration children = node.children();    
        
        while (children.hasMoreElements()) {
            FilterableTreeNode nextNode = (FilterableTreeNode) children.nextElement();
            
            // recurse for all children down
            setSelectStateAll(nextNode, mode);
        }
    }
    
    
    /**
     * Update the select state for the given node according to its children.
     * @param node : the node to be updated
     */
    @Override
    public void updateSelectState(FilterableTreeNode node) {
        
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
            "[rep tree fact ]  ", "checking node select state for "
            + node.getUserObject() + "...");
        
        boolean unchecked = false;
        boolean checked = false;
        
        ReportNode n = (ReportNode)node.getUserObject();
        
        // list as many items as there are children
        Enumeration children = node.children();    
        
        while (children.hasMoreElements()) {
            
            FilterableTreeNode nextNode = (FilterableTreeNode) children.nextElement();
            
            ReportNode m = (ReportNode)nextNode.getUserObject();
            // Unrecognised states are only traced and change neither flag.
            switch (m.getSelectState()) {
                
                case 1:
                    
                    unchecked = true;
                    break;
                
                case 2:
                
                    checked =true;
                    break;
                
                case 3:
                    
                    checked = true;
                    unchecked = true;
                    break;
                
                default:
                    
                    CTraceUtils.trace((short) 2, AppSettings.traceLevel, true,
                        "[rep tree fact ]  ", "state not identified");
            }
            
            if (checked && unchecked) {
                // Once both flags are set the result is 3 whatever the remaining children hold.
                break;
            }                
        }
        // A node with no children, or with only unrecognised child states, ends up as 3.
        if (checked && !unchecked) {
            n.setSelectState((short) 2);
        } else if (!checked && unchecked) {
            n.setSelectState((short) 1);
        } else {
            n.setSelectState((short) 3);
        }
    }

    
    /**
     * Return the component's toolbar.
     * @return the filter panel holding the toolbar controls
     */
    @Override
    public FilterPanel getTreeLayout() {
        
        // panelState is assigned by build.
        return panelState;
    }
    
    @Override
    public short getDefaultType() {
        
        // Same value as the (short) 11 passed to TreeRowPainter and FilterPanel in build.
        return 11;
    }      
}
