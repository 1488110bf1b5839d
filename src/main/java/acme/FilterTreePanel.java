/*
 * Shows a read-only requirement tree for the test selected in the parent panel, with the
 * requirements already linked to that test checked. On submit it stores the new set of checked
 * requirements as that test's links. The constructor builds the tree through
 * RequirementTreeFactory, reads the preselected ids from the "object" elements of the given XML
 * node, checks the matching tree nodes and keeps the ids in selectedIds. submit compares the
 * checked ids with selectedIds to decide which requirements to sync, so selectedIds must stay as
 * loaded. The interface accessors pair up over shared fields: setTitle and getProjectName hold
 * filterId, setStatus and getPath hold filterName, setReadOnly and isEditable hold filterModified,
 * and selectNode and getSelectedNode hold rootFilterNode.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FilterTreePanel
    extends BasePanel
    implements TreeNodeSource, TreeHost2, CoverageSection
{
    private ControlBar actionBar;
    protected RequirementTreeFactory treeFactory;
    protected FilterableTreeNode rootFilterNode;
    protected String filterId;
    protected String filterName;
    protected boolean filterModified;
    private boolean showingOnlySelectedNodes = false;
    /**
     * Set through setItems and returned by getItems.
     */
    private Vector selectedColumns;
    /**
     * Filled once in the constructor; submit compares it against the checked ids to find added and
     * removed requirements.
     */
    private final Vector selectedIds;
    /**
     * Number of "object" elements in the constructor's XML input, reported by getLevel.
     */
    private int nodeCount = 0;

    public FilterTreePanel(ResultsTabsPanel parentPanel, String targetNodeName,
                           FilterableTreeNode rootNode, Hashtable nodeIndex,
                           Hashtable targetNodeSet, Node expandedNodeIds)
    {
        super(parentPanel);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true,
                          "[disp test req ]  ", "disp panel list constructed");
        long actionBarId = 0L;

        // The bar id works out to 2 (0 plus 2).
        actionBarId += 2L;
        final ControlBar actionBar = new ControlBar(actionBarId, this);

        treeFactory = new RequirementTreeFactory(this);
        treeFactory.setReadOnly(true);
        // Permission 621 picks build mode 3, otherwise mode 5; the factory is read-only in both
        // branches.
        if(AppContext.hasPermission(621))
        {
            treeFactory.build((short) 3, rootNode, nodeIndex, targetNodeSet);
        }
        else
        {
            treeFactory.setReadOnly(true);
            treeFactory.build((short) 5, rootNode, nodeIndex, targetNodeSet);
        }
        Vector initialNodeList = new Vector();

        selectedIds = new Vector();
        // Each "object" element is expected to carry a numeric "id" attribute; a missing attribute
        // or a non-numeric value makes the loop throw.
        NodeList selectedObjectNodes = CXmlDocumentFactory.getNodeObjListFromXPath(expandedNodeIds, "object");
        nodeCount = selectedObjectNodes.getLength();
        int nodeIdx = 0;
        int lastIndex = selectedObjectNodes.getLength();

        for(nodeIdx = 0; nodeIdx < lastIndex; nodeIdx++)
        {
            Node parentNode = selectedObjectNodes.item(nodeIdx);
            NamedNodeMap nodeAttrs = parentNode.getAttributes();
            Node idAttr = nodeAttrs.getNamedItem("id");
            int nodeId = Integer.parseInt(idAttr.getNodeValue());
            // The id becomes the tree index key for node type 4, the same type that submit later
            // collects with getCheckedIdsOfType.
            String nodeKey = NodeInfo2.uniqueIdFor((short) 4, nodeId);

            // Recorded even when no tree node has this key, so submit treats the id as previously
            // linked.
            selectedIds.add(nodeId);
            FilterableTreeNode node = (FilterableTreeNode)(treeFactory.getNodeIndex().get(
                nodeKey));

            if(node != null)
            {
                initialNodeList.add(node);
            }
        }
        // Only ids found in the index are checked, with select state 2.
        treeFactory.setNodesSelectState(initialNodeList, (short) 2);
        treeFactory.getTreeLayout().getRootCheckBox().setSelected(true);
        // The root checkbox is selected before it is passed to the toggle together with this
        // panel.
        PanelNavigator.applySelectedNodesFilterToggle(this, treeFactory.getTreeLayout().getRootCheckBox());
        // Auto-expands only small selections. With 3 found nodes and a configured limit of 10, the
        // tree is expanded from the root; at 10 or more it stays as built. The count covers found
        // nodes, not all ids.
        if(initialNodeList.size()
        < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded())
        {
            treeFactory.expandAllFromRoot();
        }
        mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(AppContext.cellBorder);
        mainPanel.add(treeFactory.getPanel(), BorderLayout.CENTER);
        // The action bar's buttons appear only with the same permission 621 that chose the build
        // mode.
        if(AppContext.hasPermission(621))
        {
            mainPanel.add(actionBar.getButtonPanel(), BorderLayout.SOUTH);
        }
    }

    @Override
    public boolean getShowingOnlySelectedNodes()
    {
        return showingOnlySelectedNodes;
    }

    @Override
    public ObjectTreeManager getTreeFactory()
    {
        return treeFactory;
    }

    @Override
    public void setSelectedColumns(Vector selectedColumns)
    {
    }

    @Override
    public ControlBar getActionBar()
    {
        return actionBar;
    }

    @Override
    public Vector getItems()
    {
        return selectedColumns;
    }

    @Override
    public int getLevel()
    {
        return nodeCount;
    }

    @Override
    public FilterableTreeNode getSelectedNode()
    {
        return rootFilterNode;
    }

    @Override
    public String getProjectName()
    {
        return filterId;
    }

    @Override
    public String getPath()
    {
        return filterName;
    }

    @Override
    public boolean isEditable()
    {
        return filterModified;
    }

    @Override
    public void setShowingOnlySelectedNodes(boolean showingOnlySelectedNodes)
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
                          "[disp test req ]  ",
                          "setting showing only selected nodes to "
                          + showingOnlySelectedNodes + "...");
        this.showingOnlySelectedNodes = showingOnlySelectedNodes;
    }

    @Override
    public void setItems(Vector items) { this.selectedColumns = items; }

    @Override
    public void selectNode(FilterableTreeNode targetNode)
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
                          "[filt req set  ]  ", "setting rootFilterTreeNode...");
        this.rootFilterNode = targetNode;
    }

    @Override
    public void setTitle(String filterId)
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
                          "[filt req set  ]  ", "setting filterId to " + filterId);
        this.filterId = filterId;
    }

    @Override
    public void setStatus(String filterName)
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
                          "[filt req set  ]  ",
                          "setting filterName to " + filterName);
        this.filterName = filterName;
    }

    @Override
    public void setReadOnly(boolean filterModified)
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
                          "[filt req set  ]  ",
                          "setting isFilterModified to " + filterModified);
        this.filterModified = filterModified;
    }

    @Override
    public void submit()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
                          "[disp test req ]  ", "submit pressed");
        // The test id comes from the parent panel's selected tree-table node; this local shadows
        // the filterId field.
        int filterId = ((NodeInfo2)parentPanel.getTreeTableNode().getUserObject())
                                         .getId();
        // Takes only the currently checked type-4 ids, the same node type as the ids collected in
        // the constructor.
        Vector finalNodeIds = treeFactory.getCheckedIdsOfType((short) 4);
        int updatedCount = ServiceLocator.getInserter().linkRequirementsToTest(finalNodeIds,
                                                                   "" + filterId);

        // If the inserter reports a linked count that differs from the number of ids sent (for
        // example 4 for 5 checked), the current session is cleared and the content panel is reset.
        // Nothing further runs in that case: no change record, sync or refresh.
        if(updatedCount != finalNodeIds.size())
        {
            AppSettings.currentSession = null;
            AppSettings.contentPanel.selectNode(false, null, false);

            return;
        }
        Calendar requestTime = CCalendarUtils.getTimezonedInstance();

        // The change record carries the test id, the current timezoned time, the user id and the
        // bracketed list of checked ids.
        ServiceLocator.getInserter().insertChange(
            "6", "" + filterId,
            CCalendarUtils.calendarToString(requestTime),
            "" + AppSettings.currentUserId,
            "30",
            new BracketedList((short) 4, finalNodeIds).formatItems());
        // The sync pass runs only when the first configured requirement database type is 1.
        // Example: with loaded ids {1, 2} and checked ids {2, 3}, 3 is synced as added, 1 is
        // synced as removed if its test count reads "0", and 2 is left alone.
        if(AppContext.requirementDatabaseTypes[0] == 1)
        {
            // sync requirements added to the selection
            for(Integer nodeId : (Vector<Integer>)finalNodeIds)
            {
                int id = nodeId.intValue();

                if(!selectedIds.contains(id))
                {
                    RequirementUtils.syncRequirement(parentPanel, mainPanel, id, true);
                }
            }
            // sync requirements removed from the selection
            for(Integer nodeId2 : (Vector<Integer>)selectedIds)
            {
                int id2 = nodeId2.intValue();

                if(!finalNodeIds.contains(id2))
                {
                    // A removed id is synced only when its linked test count reads "0". Any other value
                    // leaves it unsynced.
                    if(ServiceLocator.getReader().getRequirementTestCount(
                        "" + id2).equals("0"))
                    {
                        RequirementUtils.syncRequirement(parentPanel, mainPanel, id2, false);
                    }
                }
            }
        }
        // The filter toggle is reapplied so the tree view follows the new checked set.
        PanelNavigator.applySelectedNodesFilterToggle(this, treeFactory.getTreeLayout().getRootCheckBox());
        // In the else branch parentPanel must be a ProjectSettings, or the cast throws
        // ClassCastException.
        if(ServiceLocator.getTreeManager().isReadOnly((short) 7))
        {
            AppSettings.contentPanel.refresh();
        }
        else
        {
            ((ProjectSettings)parentPanel).reloadCoverage();
        }
        // After the refresh, both load-state flags are set to 1 and node types 4 and 2 are handed
        // to addThreads.
        AppSettings.loadStateEW = 1;
        AppContext.loadStateRun = 1;
        Vector selectedTypes = new Vector();

        selectedTypes.add(Short.valueOf((short) 4));
        selectedTypes.add(Short.valueOf((short) 2));
        AppContext.viewSettings.addThreads(selectedTypes);
    }

    @Override
    public Component getPanel3() { return super.getPanel(); }
}
