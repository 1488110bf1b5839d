/*
 * Builds a tree-table view of a tree of FilterableTreeNode nodes that carry DefectTreeNode data,
 * and wraps it in a panel that may have a toolbar. The buildTree overloads fill in defaults and
 * reach the six-argument version, which stores its arguments in inherited fields. It then rolls
 * counts up the tree with propagateStatsUp and creates a ColumnLayout model and a FactTable over
 * it. It installs per-column renderers and editors, builds context-menu masks and assembles the
 * scroll pane and panel. Each call replaces the model, table, scroll pane and panel of the one
 * before. Root types 5 and 6 make the view read-only, so no cell editors are installed.
 * setSelectStateAll pushes one select state down a subtree, and updateSelectState derives a node's
 * state from its direct children.
 */
package acme;

import com.zenrano.xcommon.ui.CScrollPane;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.DefectTreePanel;

import java.awt.BorderLayout;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class DefectTreeFactory extends ObjectTreeManager implements ImportTask
{
    // the column layout, table and toolbar of this tree, also held as the base class treeAccess,
    // treeView and panelState
    private ColumnLayout model;
    private FactTable table;
    private FilterPanel toolbar;
    /**
     * Set only when the context is a DefectTreePanel or ObjectListPanel2. Otherwise buildTree
     * leaves it untouched, so it stays null or keeps a handler from an earlier build.
     */
    public TreeExpansionHandler expansionListener;

    /**
     * Only stores the host. Nothing is built until one of the buildTree overloads is called.
     */
    public DefectTreeFactory(TreeSpecHost p_context)
    {
        context = p_context;
    }

    /**
     * Delegates with a new empty Vector of allowed types.
     */
    public void buildTree(short p_rootType, FilterableTreeNode p_rootNode, Hashtable p_nodeIndex, Hashtable p_searchIndex)
    {
        buildTree(p_rootType, new Vector(), p_rootNode, p_nodeIndex, p_searchIndex);
    }

    /**
     * Delegates with null extra types, which reach RadioCellRenderer and ActionEditor unchanged.
     */
    public void buildTree(short p_rootType, Vector p_allowedTypes, FilterableTreeNode p_rootNode, Hashtable p_nodeIndex, Hashtable p_searchIndex)
    {
        buildTree(p_rootType, p_allowedTypes, p_rootNode, null, p_nodeIndex, p_searchIndex);
    }

    /**
     * The only overload that does the work. It overwrites every inherited tree field, so the
     * indexes and root passed in are the ones the new model and toolbar use.
     */
    public void buildTree(short p_rootType, Vector p_allowedTypes, FilterableTreeNode p_rootNode, Vector p_extraTypes, Hashtable p_nodeIndex, Hashtable p_searchIndex)
    {
        String me = "[dfct tree fact]  ";
        CTraceUtils.trace((short)3, AppContext.traceLevel, true, me, "   > building tree...");

        rootType = p_rootType;
        allowedTypes = p_allowedTypes;
        rootNode = p_rootNode;
        extraTypes = p_extraTypes;
        nodeIndex = p_nodeIndex;
        searchIndex = p_searchIndex;
        // readOnly also picks the row painter, the cell renderers and the scroll pane background,
        // besides blocking editors further down.
        readOnly =  (p_rootType == 5
		    || p_rootType == 6);

        // Totals are rolled up right after the model takes the root and before FactTable is
        // created, so the table is built over nodes whose counts are already final.
        treeAccess = model = new ColumnLayout(rootType);
        model.setNodeHandler(new TreeNodeComparator5(model));
        model.setRootNode(rootNode);
        
        // recursively propagate (ascending) stats for node
        propagateStatsUp(rootNode);

        treeView = table = new FactTable(model, this);

        // Only root type 3 allows several separate row ranges to be selected. Every other root
        // type allows one contiguous range.
        if (p_rootType == 3)
            table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        else table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

        table.getTableHeader().setReorderingAllowed(false);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

        // The width arrays are read by column index, so each must have at least getColumnCount
        // entries.
        for (int i = 0; i < model.getColumnCount(); i++)
        {
            table.getColumnModel().getColumn(i).setPreferredWidth(model.getPreferredWidths()[i]);
            table.getColumnModel().getColumn(i).setMinWidth(model.getMinimumWidths()[i]);
            table.getColumnModel().getColumn(i).setMaxWidth(model.getMaximumWidths()[i]);
        }

        CTraceUtils.trace((short)4, AppContext.traceLevel, true, me, "setting renderer for the tree...");

        // Type 9 is the same code getDefaultType returns and the one passed to FilterPanel.
        table.getTree().setUI(new TreeRowPainter((short)9, readOnly));
        // Both branches install the same renderer. They differ only in the listener: these two
        // host types get a tree expansion handler, and any other host gets mouse and motion
        // handling on the table itself.
        if(( context instanceof DefectTreePanel) || ( context instanceof ObjectListPanel2)) 
        {
        	table.getTree().setCellRenderer(new TreeNodeRenderer2(readOnly));
        	expansionListener = new TreeExpansionHandler(context);
            table.getTree().addTreeExpansionListener(expansionListener);
        }
        else
        {
        	table.getTree().setCellRenderer(new TreeNodeRenderer2(readOnly));
        	TreeMouseHandler mouseHandler = new TreeMouseHandler(this);
        	table.addMouseListener(mouseHandler);
        	table.addMouseMotionListener(mouseHandler);
        }
        // Renderers are matched by exact class identity. A null entry or a class not listed here
        // leaves the table's default renderer on that column.
        for (int i = 0; i < model.getColumnCount(); i++)
        {
            Class rendererClass = model.getRendererClasses()[i];
            if (rendererClass != null)
            {
                CTraceUtils.trace((short)4, AppContext.traceLevel, true, me, "setting renderer for column " + i + "...");

                // Only this renderer receives selectStateMode, an inherited field that buildTree
                // does not set.
                if (rendererClass == CheckboxCellRenderer.class)
                    table.getColumnModel().getColumn(i).setCellRenderer(new CheckboxCellRenderer(table, readOnly, selectStateMode));
                else if (rendererClass == CheckboxTableRendererVariant.class)
                    table.getColumnModel().getColumn(i).setCellRenderer(new CheckboxTableRendererVariant(table, readOnly));
                else if (rendererClass == PriorCellRenderer2.class)
                    table.getColumnModel().getColumn(i).setCellRenderer(new PriorCellRenderer2(table, model, readOnly));
                else if (rendererClass == PriorityCellRenderer2.class)
                    table.getColumnModel().getColumn(i).setCellRenderer(new PriorityCellRenderer2(table, model, readOnly));
                else if (rendererClass == IdsCellRenderer.class)
                    table.getColumnModel().getColumn(i).setCellRenderer(new IdsCellRenderer(table, readOnly));
                else if (rendererClass == RightsCellRenderer.class)
                    table.getColumnModel().getColumn(i).setCellRenderer(new RightsCellRenderer(table, model, readOnly));
                else if (rendererClass == RadioCellRenderer.class)
                    table.getColumnModel().getColumn(i).setCellRenderer(new RadioCellRenderer(table, allowedTypes, this, extraTypes, readOnly));
            }

            // In read-only trees the editor classes are never read, so every cell keeps the
            // table's default editor.
            if (!readOnly)
            {
                Class editorClass = model.getEditorClasses()[i];
                if (editorClass != null)
                {
                    CTraceUtils.trace((short)4, AppContext.traceLevel, true, me, "setting editor for column " + i + "...");

                    if (editorClass == CheckBoxCellEditor.class)
                        table.getColumnModel().getColumn(i).setCellEditor(new CheckBoxCellEditor(table, this));
                    else if (editorClass == CheckboxCellEditor2.class)
                        table.getColumnModel().getColumn(i).setCellEditor(new CheckboxCellEditor2(table, this));
                    else if (editorClass == ActionEditor.class)
                        table.getColumnModel().getColumn(i).setCellEditor(new ActionEditor(table, allowedTypes, this, extraTypes, readOnly));
                }
            }
        }

        scrollPane = new CScrollPane(AppContext.scaleX, table);
        scrollPane.getViewport().setBackground(TreeRowPainter.backgroundColor(readOnly));

        // one bit mask of context menu entries per group
        long listContextMenus[] = new long[25];
        // Adding to a zero entry sets bits, so group 0 ends as 1 + 2 + 8 = 11. Adding acts like OR
        // here only because each value is added once.
        listContextMenus[0] = listContextMenus[0] + 1L;
        listContextMenus[0] = listContextMenus[0] + 2L;
        listContextMenus[0] = listContextMenus[0] + 8L;
        listContextMenus[16] = listContextMenus[16] + 512L;

        // Group 1 gets value 4 only when the first bug tracking database type is one of the nine
        // listed codes and the root type is 3 or 5.
        if(((AppContext.bugTrackingDatabaseTypes[0] == 1)
            || (AppContext.bugTrackingDatabaseTypes[0] == 13)
            || (AppContext.bugTrackingDatabaseTypes[0] == 10)
            || (AppContext.bugTrackingDatabaseTypes[0] == 11)
            || (AppContext.bugTrackingDatabaseTypes[0] == 14)
            || (AppContext.bugTrackingDatabaseTypes[0] == 12)
            || (AppContext.bugTrackingDatabaseTypes[0] == 5)
            || (AppContext.bugTrackingDatabaseTypes[0] == 8)
            || (AppContext.bugTrackingDatabaseTypes[0] == 15))
            && ((p_rootType == 3)
                || (p_rootType == 5)))

            listContextMenus[1] = listContextMenus[1] + 4L;

        // Root types 1, 2 and 5 get value 1 in group 24.
        if ((p_rootType == 1)
            || (p_rootType == 2)
            || (p_rootType == 5))
            listContextMenus[24] = listContextMenus[24] + 1L;

        // With root type 3, a DefectTreePanel host and database type 1, group 1 holds 4 + 64 = 68.
        if ((context instanceof DefectTreePanel) && (AppContext.bugTrackingDatabaseTypes[0] == 1))
            listContextMenus[1] = listContextMenus[1] + 64L;

        // The toolbar exists when the grid is shown (the client) and in the defect chooser of the
        // manual launchers' bug generation screens (LinkDefectsPanel), which uses it in the agent
        // too. Otherwise getTreeLayout returns whatever toolbar was set before, possibly null.
        if (AppSettings.showGrid || context instanceof LinkDefectsPanel)
        {
            // The toolbar takes the menu masks and the search index passed to buildTree. Root type
            // 5 keeps its toolbar but without the filter bar.
            panelState = toolbar = new FilterPanel(context, listContextMenus, (short)9, p_searchIndex);
            if (p_rootType == 5) toolbar.hideFilterBar();
        }
        // A new panel is made on each build. Callers holding the previous one keep showing the old
        // table.
        panel = new JPanel(new BorderLayout());

        panel.setBorder(AppSettings.dialogBorder);
        // Same condition as the toolbar creation, so the toolbar added here is the one made in
        // this call.
        if (AppSettings.showGrid || context instanceof LinkDefectsPanel)
        {
            panel.add(toolbar.getToolbar(), BorderLayout.NORTH);
        }
        panel.add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * Computes totals bottom-up. The children are rolled up first, so their own totals are final
     * before they are summed. A type 10 node is treated as a leaf: its children are not visited
     * and its stored counts are kept. Any other node has its defect and test counts overwritten,
     * and they become 0 when it has no children.
     */
    public void propagateStatsUp(FilterableTreeNode p_parent)
    {
        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[dfct tree fact]  ",
            "recursively propagating (ascending) stats for node " + getNodePath(p_parent) + "...");

        int nbDefectsTmp = 0;
        int nbTestsTmp = 0;

        DefectTreeNode data = (DefectTreeNode)p_parent.getUserObject();
        short typeTmp = data.getType();

        if (typeTmp != 10)
        {
            Enumeration childs = p_parent.children();
            while (childs.hasMoreElements())
            {
                FilterableTreeNode aChild = (FilterableTreeNode)childs.nextElement();
                propagateStatsUp(aChild);
            }
            // New arrays are made for each node, with sizes from the DefectDataSource level
            // tables. Each child's count arrays must be at least that long.
            int tabTmp[] = new int[DefectDataSource.LEVELS_LONG.length];
            int tab2Tmp[] = new int[DefectDataSource.LEVELS_ALT.length];
            int tab3Tmp[] = new int[DefectDataSource.LEVELS_SHORT.length];
            Enumeration children = p_parent.children();
            while (children.hasMoreElements())
            {
                FilterableTreeNode child = (FilterableTreeNode)children.nextElement();
                DefectTreeNode childData = (DefectTreeNode)child.getUserObject();
                // Coverage is summed from every child whatever its type. For example, children
                // holding 4 and 1 give the parent 5.
                nbTestsTmp += childData.getCoverageCount();
                // Defects are counted only under nodes of type 1, 2 or 3. Children of type 2 or 3 add
                // their subtotal, and each type 10 child adds one. For example, children with
                // totals 2 and 3 plus one type 10 child give 6.
                if ((typeTmp == 3) || (typeTmp == 1) || (typeTmp == 2))
                {
                    switch (childData.getType())
                    {
                        case 2:
                        case 3:
                            nbDefectsTmp += childData.getDefectCount();
                            break;
                        case 10:
                            nbDefectsTmp++;
                            break;
                    }
                }
                // The per-level arrays are summed and stored only when either statistics flag is
                // on. Otherwise the node keeps its existing arrays and only the two scalar counts
                // change.
                if ((AppContext.applicationConfigBackup.statisticsDefectsOnRootNodeEnabled)
                    || (AppContext.applicationConfigBackup.statisticsDefectsOnFolderNodesEnabled))
                {
                    for(int i = 0; i < DefectDataSource.LEVELS_LONG.length; i++)
                        tabTmp[i] = tabTmp[i] + childData.getStateCounts()[i];
                    for(int i = 0; i < DefectDataSource.LEVELS_ALT.length; i++)
                        tab2Tmp[i] = tab2Tmp[i] + childData.getSeverityCounts()[i];
                    for(int i = 0; i < DefectDataSource.LEVELS_SHORT.length; i++)
                        tab3Tmp[i] = tab3Tmp[i] + childData.getPriorityCounts()[i];
                }
            }
            if (data != null)
            {
                data.setDefectCount(nbDefectsTmp);
                data.setTestCount(nbTestsTmp);
                if ((AppContext.applicationConfigBackup.statisticsDefectsOnRootNodeEnabled)
                    || (AppContext.applicationConfigBackup.statisticsDefectsOnFolderNodesEnabled))
                {
                    data.setStateCounts(tabTmp);
                    data.setSeverityCounts(tab2Tmp);
                    data.setPriorityCounts(tab3Tmp);
                }
            }
        }
    }

    /**
     * Sets the state on the node first and then on its whole subtree, depth first. A parent above
     * p_parent is not updated, and updateSelectState exists for that.
     */
    @Override
    public void setSelectStateAll(FilterableTreeNode p_parent, short p_state)
    {
        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[dfct tree fact]  ",
            "recursively setting node select state all for \"" + p_parent.getUserObject()
            + "\" with state " + DefectTreeNode.selectStateName(p_state) + "...");

        ((DefectTreeNode)p_parent.getUserObject()).setSelectState(p_state);
        Enumeration children = p_parent.children();
        while (children.hasMoreElements())
        {
            setSelectStateAll((FilterableTreeNode)children.nextElement(), p_state);
        }
    }

    /**
     * Looks only at direct children and does not recurse. If every child is 1 the result is 1, and
     * if every child is 2 the result is 2. Any mix, any child in state 3, or no recognised child
     * at all gives 3. For example, children 1 and 2 give 3, and a node with no children gets 3.
     */
    @Override
    public void updateSelectState(FilterableTreeNode p_node)
    {
        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[dfct tree fact]  ",
            "checking node select state for " + p_node.getUserObject() + "...");

        DefectTreeNode data = (DefectTreeNode)p_node.getUserObject();
        boolean unchecked = false;
        boolean checked = false;

        Enumeration children = p_node.children();
        while (children.hasMoreElements())
        {
            DefectTreeNode _data = (DefectTreeNode)((FilterableTreeNode)children.nextElement()).getUserObject();
            switch (_data.getSelectState())
            {
                case 1:
                    checked = true;
                    break;
                case 2:
                    unchecked = true;
                    break;
                case 3:
                    unchecked = true;
                    checked = true;
                    break;
                default:
                    // An unknown state is logged and otherwise ignored, so it does not change the
                    // outcome.
                    CTraceUtils.trace((short)2, AppContext.traceLevel, true, "[dfct tree fact]  ", "state not identified");
                    break;
            }
            // Once both flags are set the result can only be 3, so the remaining children are
            // skipped.
            if (unchecked && checked) break;
        }
        if (unchecked == true && checked == false)
            data.setSelectState((short)2);
        else if (unchecked == false && checked == true)
            data.setSelectState((short)1);
        else
            data.setSelectState((short)3);
    }

    @Override
    public FilterPanel getTreeLayout()
    {
        return toolbar;
    }

    /**
     * 9 matches the type given to TreeRowPainter and FilterPanel in buildTree.
     */
    @Override
    public short getDefaultType()
    {
        return  9;
    }

}
