/*
 * Shows the selected defects above a separately built folder tree, and on submit moves each defect
 * into the chosen folder. The constructor gathers defect ids and names from the main tree's
 * selection into two parallel vectors. Submit walks those vectors by index and puts each defect
 * into one of three lists: name clash, moved, or not moved. Each moved defect gets a history
 * entry. Then submit calls the trigger with the moved ids, reloads the tree, expands the
 * destination and reports name clashes. Cancel and a submit with a picked folder node both run
 * cleanup and then dispose the panel through PanelNavigator.
 */
package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * An instance of MoveDefectPanel allows using the folder tree to re-parent
 * defects.
 */
public class MoveDefectPanel extends ResultsTabsPanel implements TreeSpecHost {

    /** The panel buttons */
    private final ControlBar buttons;

    /** Folder tree */
    private final DefectTreeFactory folderTree;

    /** The user object of the tree table node */
    private final DefectTreeNode nodeData = (DefectTreeNode) treeTableNode.getUserObject();

    /** A vector of strings containing the ids of the moved defects */
    private final Vector movedIds;

    /** A vector of strings containing the names of the moved defects */
    private final Vector movedNames;

    /**
     * Constructor
     * @param source the provider of the tree table node
     */
    public MoveDefectPanel(final TreeTableNodeProvider source) {
        // The source's tree table node becomes the node this panel is based on.
        super(source.getTreeTableNode());

        final long WANTED_BUTTONS = 3L;
        buttons = new ControlBar(WANTED_BUTTONS, this);

        // retrieve the defects that have been moved
        final Vector selectedNodes = AppSettings.contentPanel.getTreePanel().getTreeFactory().getSelectedNodes();
        movedIds = new Vector();
        movedNames = new Vector();
        // Only nodes whose type is 10 are kept, and each id is added with its name, so index i
        // refers to the same defect in both vectors.
        for (int i = 0; i < selectedNodes.size(); i++) {
            final DefectTreeNode nodeProperties = (DefectTreeNode) ((FilterableTreeNode) selectedNodes.get(i)).getUserObject();
            if (nodeProperties.getType() == 10) {
                movedIds.add("" + nodeProperties.getId());
                movedNames.add("" + nodeProperties.getName());
            }
        }

        // The HTML message lists the defects about to be moved, formatted by
        // NodeInfo2.formatIdList.
        JLabel messageLabel = new JLabel("<html><body>" + AppSettings.localization.getTerm(
                "label._Move_multiple_items_into_a_single_container",
                "element.defects", "element.folder") + ".<br><br/>" + AppSettings.localization.getTerm(
                "label._about_to_be_moved", "element.Defects") + ":<br/>" + NodeInfo2.formatIdList(movedIds,
                (short) 10) + "<br/><br/>" + AppSettings.localization.getTerm("label.Please_select_a_destination_folder") + ":<br/></body></html>");
        messageLabel.setFont(AppSettings.normalPlainFont);
        messageLabel.setBorder(AppSettings.cellBorder);

        // build folder tree
        folderTree = new DefectTreeFactory(this);
        // Holds the single junction type passed to buildTree.
        final Vector allowedJunctions = new Vector();
        allowedJunctions.add(Short.valueOf((short) 3));
        // indexTree fills two fresh Hashtables from the copied root, and buildTree gets those, so
        // the picker has its own model and index tables.
        final FilterableTreeNode newRoot = ObjectTreeManager.copyTree((short) 9,
            AppContext.getDefectTreeModel());
        final Hashtable newModel = new Hashtable();
        final Hashtable newIndex = new Hashtable();
        ObjectTreeManager.indexTree(newRoot, newModel, newIndex);
        folderTree.buildTree((short) 4, allowedJunctions, newRoot, newModel, newIndex);
        // Expands the picker to this panel's tree table node.
        CopyHelper.expandNode(folderTree, treeTableNode);

        // build layout
        final JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        mainPanel.add(messageLabel, BorderLayout.NORTH);
        mainPanel.add(folderTree.getPanel(), BorderLayout.CENTER);
        mainPanel.add(buttons.getButtonPanel(), BorderLayout.SOUTH);
        // core is the inherited component this panel shows; submit also uses it as the parent of
        // its error dialogs.
        core = mainPanel;
    }

    /**
     * Removes the components of the folder tree and button panels.
     */
    @Override
    public void cleanup() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel mov dfct]  ", "disposing all internal components of CPanel_MoveDefect...");
        // Empties both sub-panels; cancel and submit both call this before disposing the panel.
        folderTree.getPanel().removeAll();
        buttons.getButtonPanel().removeAll();
    }

    /**
     * Responds to the Cancel button press. Tells the controlling component to remove this panel.
     */
    @Override
    public void cancel() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel mov dfct]  ", "cancel pressed");
        // Components are removed before PanelNavigator disposes the panel.
        this.cleanup();
        PanelNavigator.disposeMoveDefect();
    }

    /**
     * Moves the defects into the selected folder, logs the moves into the
     * history and calls the trigger if one is set.
     */
    @Override
    public void submit() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel mov dfct]  ", "submit pressed");
        // Each moved defect ends up in exactly one of these three lists.
        final Vector alreadyExisting = new Vector();
        final Vector wentToBigFolder = new Vector();
        final Vector actuallyMoved = new Vector();

        // grab the selected node
        FilterableTreeNode selectedNode = folderTree.getChosenNode();
        // With no node picked, the error is shown and the panel stays open.
        if (selectedNode != null) {
            final DefectTreeNode nodeData = (DefectTreeNode) selectedNode.getUserObject();
            final int requirementId = nodeData.getId();
            final String requirementName = nodeData.getName();
            // A folder id of 0 gets the same missing-selection error, but unlike a null pick the
            // panel then closes.
            if (requirementId != 0) {
                int index = -1;
                // bugTrackingDatabaseTypes[0] chooses the table checked for name clashes. Any other value
                // moves nothing, yet the trigger still runs and the tree still reloads.
                switch (AppSettings.bugTrackingDatabaseTypes[0]) {
                    // For each defect, a name already present in the target folder puts it in
                    // alreadyExisting without moving it. Otherwise a move result of zero or more
                    // counts as moved and writes a history entry naming the folder's bracketed id
                    // and name; a negative result goes to wentToBigFolder.
                    case 1:
                        for (int i = 0; i < movedIds.size(); i++) {
                            if (ServiceLocator.getReader().countRows("table_def_int", "defect_name",
                                (String) movedNames.get(i), "folder_id",
                                "" + requirementId) > 0) alreadyExisting.add(movedIds.get(i));
                            else if (ServiceLocator.getUpdater().moveDefectIntegratedToFolder((String) movedIds.get(i),
                                "" + requirementId) >= 0) {
                                actuallyMoved.add(movedIds.get(i));
                                // Taken per defect, so each history entry has its own timestamp.
                                final Calendar sysDateCal = CCalendarUtils.getTimezonedInstance();
                                ServiceLocator.getRequirementXmlBuilder().insertHistory("10",
                                    (String) movedIds.get(i),
                                    CCalendarUtils.calendarToString(sysDateCal),
                                    "" + AppSettings.currentUserId,
                                    "90", NodeInfo2.bracketedIdFor((short) 3,
                                        requirementId) + " " + requirementName);
                            } else wentToBigFolder.add(movedIds.get(i));
                        }
                        break;
                    // Same flow as the first case, but the clash check compares the defect name
                    // with external_id in the generic table.
                    case 2:
                        for (int i = 0; i < movedIds.size(); i++) {
                            if (ServiceLocator.getReader().countRows("table_def_generic", "external_id",
                                (String) movedNames.get(i), "folder_id",
                                "" + requirementId) > 0) alreadyExisting.add(movedIds.get(i));
                            else if (ServiceLocator.getUpdater().moveDefectGenericToFolder((String) movedIds.get(i),
                                "" + requirementId) >= 0) {
                                actuallyMoved.add(movedIds.get(i));
                                final Calendar sysDateCal = CCalendarUtils.getTimezonedInstance();
                                ServiceLocator.getRequirementXmlBuilder().insertHistory("10",
                                    (String) movedIds.get(i),
                                    CCalendarUtils.calendarToString(sysDateCal),
                                    "" + AppSettings.currentUserId,
                                    "90", NodeInfo2.bracketedIdFor((short) 3,
                                        requirementId) + " " + requirementName);
                            } else wentToBigFolder.add(movedIds.get(i));
                        }
                        break;
                    default:
                        break;
                }
                // run trigger
                if (AppSettings.trigger != null) {
                    // The trigger receives only the ids of the defects that were actually
                    // moved.
                    final Vector defectIdsAsInts = CConversionUtils.vectorStringToVectorInt(actuallyMoved);
                    // Any result other than 1 is only traced; the reload and reporting below still
                    // run.
                    if (AppSettings.trigger.onBugsMoved(defectIdsAsInts, requirementId).getResult() != 1) {
                        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                            "[main          ]  ", "trigger.onBugsMoved() returned a failure!");
                    }
                }

                // reload the tree and expand the destination folder
                AppSettings.contentPanel.refresh();
                // Looked up again in the main defect index after refresh, because the picked node
                // belongs to the picker's own tree.
                final String newId = NodeInfo2.uniqueIdFor((short) 3, requirementId);
                selectedNode = (FilterableTreeNode) AppSettings.getDefectNodeIndex().get(newId);
                AppSettings.contentPanel.getTreePanel().getTreeFactory().expandNode(selectedNode);
                // Only name clashes are reported here, in one dialog listing their ids.
                if (alreadyExisting.size() > 0) {
                    String errTitle = AppSettings.localization.getTerm("error.title.Operation_impossible");
                    String errContent = AppSettings.localization.getTerm("error.content._Following_items_not_moved_name",
                        "element.defects", NodeInfo2.formatIdList(alreadyExisting, (short) 10));
                    String errResolution = AppSettings.localization.getTerm(
                        "error.resolution._Rename_and_move", "element.defects");
                    CUtils.showErrorMessage(core, errTitle, errContent, errResolution, 2);
                }
                if (wentToBigFolder.size() > 0) {
                    // defects that could not be moved are not reported
                }
            } else {
                String errTitle = AppSettings.localization.getTerm("error.title.Missing_selection");
                String errContent = AppSettings.localization.getTerm("error.content._Missing_selection", "element.folder");
                String errResolution = AppSettings.localization.getTerm("error.resolution._Select_item", "element.a_folder", "element.defects");
                CUtils.showErrorMessage(core, errTitle, errContent, errResolution, 0);
            }
            // close panel
            this.cleanup();
            // Reached for any picked node, including the zero-id case after its error.
            PanelNavigator.disposeMoveDefect();
        } else {
            String errTitle = AppSettings.localization.getTerm("error.title.Missing_selection");
            String errContent = AppSettings.localization.getTerm("error.content._Missing_selection", "element.folder");
            String errResolution = AppSettings.localization.getTerm("error.resolution._Select_item", "element.a_folder", "element.defects");
            CUtils.showErrorMessage(core, errTitle, errContent, errResolution, 0);
        }
    }

    /**
     * @see TreeSpecHost#getTreeFactory
     */
    @Override
    public ObjectTreeManager getTreeFactory() {
        // Returns the picker's tree factory, not the main tree's.
        return folderTree;
    }

    /**
     * @see TreeSpecHost#setSelectedColumns
     */
    @Override
    public void setSelectedColumns(final Vector newColumns) {
        // Ignores the columns passed in.
        ;
    }

    /**
     * @see TreeSpecHost#getShowingOnlySelectedNodes
     */
    @Override
    public boolean getShowingOnlySelectedNodes() {
        // Always false, and the setter ignores its argument, so this panel never switches to
        // showing only selected nodes.
        return false;
    }

    /**
     * Exposes the button bar built in the constructor.
     */
    public ControlBar getButtons() {
        return buttons;
    }

    /**
     * @see TreeSpecHost#setShowingOnlySelectedNodes
     */
    @Override
    public void setShowingOnlySelectedNodes(final boolean newStatus) {
        ;
    }

}
