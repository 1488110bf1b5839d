package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * SelectionTreePanel2
 *      generates a tree panel where some nodes are pre-selected
 *
 */
public class SelectionTreePanel2 extends BasePanel implements TreeNodeSource, CoverageSection {

    // ================================================================================
    // Attributes
    // ================================================================================
    private boolean showingOnlySelectedNodes = false;
    private ControlBar toolbar;                         // reference to the button bar
    protected ColumnTreeFactory treeFactory;            //reference to the tree factory used to build the structure
    private Vector selectedColumns;                     // a reference to the columns selected
    private int nodeCount = 0;                          // number of object entries in the xml node

    // ================================================================================
    // Constructors
    // ================================================================================

    /**
     * SelectionTreePanel2 constructor
     * @param parent            the parent window panel (result tabs panel)
     * @param xmlData           the node object xml definition
     * @param root              the root node of a filterable tree model
     * @param xmlNode           the xml node listing the objects to select
     * @param nodeIndex         the node index
     * @param subNodeIndex      the sub-node index
     */
    public SelectionTreePanel2(ResultsTabsPanel parent, String xmlData, FilterableTreeNode root, Node xmlNode, Hashtable nodeIndex, Hashtable subNodeIndex) {

        super(parent);

        // The trace is emitted only when the configured trace level allows level 4.
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp spec spec]  ", "disp panel list constructed");

        // button bar
        ControlBar buttonPanel = new ControlBar(2L, this);

        // selection tree
        treeFactory = new ColumnTreeFactory(this);
        // Select-state mode must be set before build so the built nodes carry a selection state.
        treeFactory.setSelectStateMode(true);


        // The build mode depends on permission 513, the same permission that later decides whether
        // the button bar is shown.
        if (AppSettings.hasPermission(513))

            treeFactory.buildTree((short) 3, root, nodeIndex, subNodeIndex);

        else
            treeFactory.buildTree((short) 5, root, nodeIndex, subNodeIndex);

        Vector selectedNodes = new Vector();

        NodeList nl = CXmlDocumentFactory.getNodeObjListFromXPath(xmlNode, "object");
        // Also returned by getLevel, so it counts every object entry read, including ids that
        // match no tree node.
        nodeCount = nl.getLength();

        for (int i=0; i<nodeCount; i++)  {

            Node theChild = nl.item(i);
            NamedNodeMap theAttr = theChild.getAttributes();

            // A missing or non-numeric id attribute throws here and aborts construction.
            String id = NodeInfo2.uniqueIdFor((short) 5, Integer.parseInt(theAttr.getNamedItem("id").getNodeValue()));

            FilterableTreeNode node = (FilterableTreeNode) treeFactory.getNodeIndex().get(id);
            // Ids with no node in the index, for example objects hidden from the tree, are skipped
            // silently.
            if (node != null)
                selectedNodes.add(node);
        }

        // The tree must be fully built before this, since nodes are looked up in the index filled
        // by build.
        treeFactory.setNodesSelectState(selectedNodes, (short) 2);

        treeFactory.getTreeLayout().getSelectAllCheckBox().setSelected(true);

        PanelNavigator.applySelectedNodesFilterToggle(this, treeFactory.getTreeLayout().getSelectAllCheckBox());


        // The whole tree is expanded only when fewer nodes are selected than the configured limit;
        // at or above it the tree stays collapsed.
        if (selectedNodes.size() < AppContext.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded())
            treeFactory.expandAllFromRoot();


        contentPanel = new JPanel(new BorderLayout());
        contentPanel.setBorder(AppContext.cellBorder);

        contentPanel.add(treeFactory.getPanel(), BorderLayout.CENTER);

        // Without permission 513 the panel is read-only and the button bar is never added.
        if (AppSettings.hasPermission(513))
            contentPanel.add(buttonPanel.getButtonPanel(), BorderLayout.SOUTH);
    }


    // ================================================================================
    // Accessors
    // ================================================================================

    /**
     *  getShowingOnlySelectedNodes
     *  returns the state of the 'isSelected' switch
     *
     * @return boolean  the current value of the 'isSelected' switch
     */
    public boolean getShowingOnlySelectedNodes() {
        return (showingOnlySelectedNodes);
    }


    /**
     * getTreeFactory
     * @return ObjectTreeManager    returns the tree factory
     */
    public ObjectTreeManager getTreeFactory() {
        return treeFactory;
    }


    /**
     * setSelectedColumns
     *
     * @param Vector selectedColumns  ignored
     */
    public void setSelectedColumns (Vector selectedColumns) {

    }


    /**
     * getControlBar
     * @return ControlBar  a reference to the panel's button bar
     */
    public ControlBar getControlBar() {
        // The toolbar field is never assigned in this class, so this returns null unless a
        // subclass sets it.
        return toolbar;
    }


    /**
     * getItems
     * @return Vector selectedColumns  a vector of booleans indicating which columns are selected
     */
    public Vector getItems() {
        return selectedColumns;
    }


    /**
     *  getLevel
     *  returns the number of object entries read from the xml node
     *
     * @return int  number of object entries
     */
    public int getLevel() {
        return(nodeCount);
    }


    // ================================================================================
    // Mutators
    // ================================================================================

    /**
     * setShowingOnlySelectedNodes
     *
     * @param boolean state      state value for the 'isSelected' switch
     */
    public void setShowingOnlySelectedNodes(boolean state) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp spec spec]  ", "setting showing only selected nodes to " + state + "...");
        showingOnlySelectedNodes = state;
    }


    /**
     * setItems
     * @param Vector columns  the selected columns
     */
    public void setItems (Vector columns) {

        selectedColumns = columns;
    }


    /**
     * submit
     *      checks that the node and the selected nodes still exist and
     *      records the selection in the audit trail
     */
    public void submit() {

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp spec spec]  ", "submit pressed");

        // The id of the object this panel belongs to, taken from the tree node of the parent
        // results panel.
        int thisId = ((NodeInfo2) parentPanel.getTreeTableNode().getUserObject()).getId();

        // If the object was deleted meanwhile, the session is dropped and submit disabled instead
        // of logging.
        if (!TreeNodeUtils.checkNodeExistsByType((short) 5, (short) 5, "" + thisId)) {
            AppSettings.currentSession = null;
            AppContext.contentPanel.selectNode(false, null, false);
            return;
        }

        Vector selectedNodeIDs = treeFactory.getCheckedIdsOfType((short)5);

        // The object's own id is removed so it is neither checked nor logged as one of its
        // selected children.
        selectedNodeIDs.remove(new Integer(thisId));

        // check if all child objects still exist, if not return
        if (ServiceLocator.getInserter().linkSpecificationRelations(selectedNodeIDs, "" + thisId) != selectedNodeIDs.size()) {
            AppSettings.currentSession = null;
            AppContext.contentPanel.selectNode(false, null, false);
            return;
        }

        Calendar today = CCalendarUtils.getTimezonedInstance();

        // logs the operation in the audit trail
        ServiceLocator.getInserter().insertChange("5", "" + thisId, CCalendarUtils.calendarToString(today), "" + AppSettings.currentUserId, "33", new BracketedList((short) 5, selectedNodeIDs).formatItems());

        PanelNavigator.applySelectedNodesFilterToggle(this, treeFactory.getTreeLayout().getSelectAllCheckBox());

        AppSettings.contentPanel.refresh();
    }
}
