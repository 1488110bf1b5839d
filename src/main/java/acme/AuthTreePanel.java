/*
 * Builds a Swing panel around a user tree and, on submit, sends the folder held by the parent
 * panel together with the chosen tree node to updateTestAuthor. The constructor builds the tree
 * through UserTreeFact with build code 6 or 7, depending on permission 608 and the readOnly flag.
 * It then preselects and expands to the node for the given group id, and adds the control bar only
 * in the editable case. submit reads the chosen node back from that same tree factory, sends the
 * update, logs a change entry and refreshes the content panel. With no chosen node it shows an
 * error and changes nothing.
 */
package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Tree-based selection panel.
 */
public class AuthTreePanel extends BasePanel implements TreeSpecHost {

    //members
    // model
    /**
     * buttons panel
     */
    private ControlBar buttons;
    /**
     * holds panel tree
     */
    protected UserTreeFact treeFactory;
    /**
     * Set by setShowingOnlySelectedNodes and returned by its getter; nothing else in this class
     * reads it.
     */
    private boolean showingOnlySelectedNodes = false;
    /**
     * Group whose node is preselected; it stays -1 until the constructor sets it, and submit looks
     * up a group label only when it is above 0.
     */
    int groupId = -1;


    /**
     * Constructor, builds the tree panel.
     *
     * @param parent parent panel
     */
    public AuthTreePanel(final ResultsTabsPanel parent, final String title, final FilterableTreeNode rootNode, final int gId,
                         final Hashtable indexedNodes, final Hashtable indexedNodes2, boolean readOnly) {

        super(parent);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[disp test auth]  ", "disp panel list constructed");

        groupId = gId;

        //set items control bar
        final ControlBar controlBar = new ControlBar(2L, this);
        //set up tree tree
        treeFactory = new UserTreeFact(this);
        // Only nodes of type 12 are selectable, the same type used below to build the id of the
        // node to preselect.
        final Vector selectableNodeTypes1 = new Vector();
        selectableNodeTypes1.add(Short.valueOf((short) 12));

        // The same permission and readOnly test also decides, further down, whether the control
        // bar is added, so the build code and the buttons stay in step.
        if (AppContext.hasPermission(608) && !readOnly) {
            treeFactory.build((short) 6, selectableNodeTypes1, rootNode, indexedNodes, indexedNodes2);
        } else {
            treeFactory.build((short) 7, selectableNodeTypes1, rootNode, indexedNodes, indexedNodes2);
        }
        final String mainIdStr1;
        FilterableTreeNode nodeToSelect;

        mainIdStr1 = NodeInfo2.uniqueIdFor((short) 12, gId);
        try {
            // When the index has no entry for this id, the lookup gives null and the next line
            // throws; the catch then only traces, leaving the tree with no chosen node while the
            // panel is still built.
            nodeToSelect = (FilterableTreeNode) treeFactory.getNodeIndex().get(mainIdStr1);
            ((NodeInfo2) nodeToSelect.getUserObject()).setChoiceState(true);
            // Setting the choice state, the chosen node and the expansion together means submit
            // finds this node through getChosenNode even if the user changes nothing.
            treeFactory.setChosenNode(nodeToSelect);
            treeFactory.expandToNode(nodeToSelect);
        } catch (Exception ex) {
            CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[disp test auth]  ", "object not visible with current access rights");
        }

        //put everything together
        panel = new JPanel(new BorderLayout());
        panel.setBorder(AppSettings.cellBorder);
        panel.add(treeFactory.getPanel(), BorderLayout.CENTER);
        // Read-only viewers, and users without permission 608, get the tree alone with no control
        // bar.
        if (AppContext.hasPermission(608) && !readOnly) {
            panel.add(controlBar.getButtonPanel(), BorderLayout.SOUTH);
        }

    }

    /**
     * overrides abstract one.
     */
    public boolean getShowingOnlySelectedNodes() {
        return showingOnlySelectedNodes;
    }


    public ObjectTreeManager getTreeFactory() {
        return treeFactory;
    }

    /**
     * overrides abstract one.
     */
    public void setShowingOnlySelectedNodes(final boolean bool) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[disp test auth]  ", "setting showing only selected nodes to " + bool + "...");
        showingOnlySelectedNodes = bool;
    }

    /**
     * Column selection does not apply to this panel, so the call is ignored.
     */
    public void setSelectedColumns(final Vector cols) {
    }

    /**
     * basic panel button actions redefinition
     */
    public ControlBar getButtons() {
        return buttons;
    }

    public void submit() {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[disp test auth]  ", "submit pressed");

        // get the group
        final NodeInfo2 folderNodeData = (NodeInfo2) parent.getTreeTableNode().getUserObject();
        // Ids become strings by concatenation with an empty string because the calls below take
        // them as text.
        final String folderId = "" + folderNodeData.getId();

        //    get the group label
        String folderLabel = "";
        // With the default -1 or a zero group id the label stays empty, so the logged text then
        // starts with " --> ".
        if (groupId > 0) {
            final String gGroupId = "" + groupId;
            folderLabel = ServiceLocator.getReader().getUserGroupName(gGroupId);
        }

        FilterableTreeNode selectedNode = null;
        UserNodeData selectedNodeObject = null;
        String selectedNodeId = null;
        String selectedNodeLabel = null;

        // The chosen node comes from the tree factory, so it is the constructor's preselection
        // unless the user picked another node.
        selectedNode = treeFactory.getChosenNode();
        if (selectedNode != null) {
            selectedNodeObject = (UserNodeData) selectedNode.getUserObject();
            selectedNodeId = "" + selectedNodeObject.getId();
        } else {
            CUtils.showErrorMessage(panel,
                    AppSettings.localization.getTerm("error.title.Missing_selection"),
                    AppSettings.localization.getTerm("error.content._Missing_selection", "element.user"),
                    AppSettings.localization.getTerm("error.resolution._Select_item", "element.a_user", "element.users"),
                    0);
            // Returning here means no update and no log entry when nothing is chosen.
            return;
        }

        // Only a positive result counts as success and leads to logging and refresh.
        final int n = ServiceLocator.getUpdater().updateTestAuthor(
                folderId,
                selectedNodeId);

        // log
        if (n > 0) {
            // The label is fetched only after a successful update; for example, group label G and
            // fetched label U give the log text "G --> U".
            selectedNodeLabel = ServiceLocator.getReader().getUserGroupName(selectedNodeId);
            // timestamp
            final Calendar ts = CCalendarUtils.getTimezonedInstance();
            // The change record is stamped with the current time from the timezoned calendar,
            // rendered as a string.
            final String time = CCalendarUtils.calendarToString(ts);
            // log details
            ServiceLocator.getInserter().insertChange(
                    "6",
                    "" + folderId,
                    time,
                    "" + AppSettings.currentUserId,
                    "80",
                    folderLabel + " --> " + selectedNodeLabel);
            // The content panel is refreshed only after the change has been logged.
            AppSettings.contentPanel.refresh();
        } else if (!TreeNodeUtils.checkNodeExistsByType(
                (short) 7,
                (short) 6,
                folderId)) {
            // When the update reported nothing and the existence check for folderId fails, the
            // current session is cleared and the content panel's selection is reset.
            AppSettings.currentSession = null;
            AppContext.contentPanel.selectNode(false, null, false);

        }

    }

}
