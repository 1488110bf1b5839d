/*
 * Lets the user move the requirements selected in the main tree into one folder, picked from a
 * read-only copy of the requirement tree. The constructor collects the ids and names of the
 * selected nodes of type 4 into two parallel vectors. It also builds a label, the copied and
 * indexed picker tree and a button bar. submit skips each requirement whose name clashes in the
 * destination and moves the rest, recording a change entry for each moved one. It then notifies
 * the trigger, refreshes the main tree, expands the destination, reports clashes and disposes the
 * panel.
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

public class MoveRequirementsPanel extends ResultsTabsPanel implements TreeSpecHost {

    /**
     * Button bar built with this panel as its owner; its panel forms the south of core and is
     * emptied by cleanup.
     */
    private final ControlBar buttons;
    private final RequirementTreeFactory treePanel;
    /**
     * Field initializers run after the super constructor, so treeTableNode has already been set by
     * ResultsTabsPanel when this cast runs.
     */
    private final RequirementNode nodeData = (RequirementNode)treeTableNode.getUserObject();
    /**
     * Parallel vectors of strings: entry i of requirementIds and entry i of requirementNames
     * describe the same requirement, and submit indexes both with the same counter.
     */
    private final Vector requirementIds;
    private final Vector requirementNames;
    
    public MoveRequirementsPanel(TreeTableNodeHolder parent) {
        super(parent.getTreeTableNode());
        
        this.buttons = new ControlBar(0L + 1L + 2L,
                this);
        // The selection is read once here, so later selection changes in the main tree do not
        // change what submit moves.
        Vector selectedNodes = AppSettings.contentPanel.getTreePanel().getTreeFactory().getSelectedNodes();
        requirementIds = new Vector();
        requirementNames = new Vector();
        for (int i = 0; i < selectedNodes.size(); i++) {
            RequirementNode ui = (RequirementNode) ((FilterableTreeNode)selectedNodes.get(i)).getUserObject();
            // Only nodes of type 4 are kept; selected nodes of other types are dropped silently,
            // and if none is of type 4 both vectors stay empty and submit moves nothing.
            if (ui.getType() == 4) {
                requirementIds.add("" + ui.getId());
                requirementNames.add("" + ui.getName());
            } 
        }
        // HTML label that explains the move and lists the collected ids as formatted by
        // NodeInfo2.formatIdList.
        JLabel action = new JLabel("<html><body>"
                                   + AppContext.localization.getTerm("label._Move_multiple_items_into_a_single_container",
                                                                     "element.requirements",
                                                                     "element.folder") + ".<br><br/>"
                                   + AppContext.localization.getTerm("label._about_to_be_moved",
                                                                     "element.Requirements") + ":<br/>"
                                   + NodeInfo2.formatIdList(requirementIds,
                                                            (short) 4) + "<br/><br/>"
                                   + AppContext.localization.getTerm("label.Please_select_a_destination_folder") + ":<br/>"
                                   + "</body></html>");
        action.setFont(AppContext.normalPlainFont);
        action.setBorder(AppContext.cellBorder);
        treePanel = new RequirementTreeFactory(this);
        treePanel.setReadOnly(true);
        // Holds the single value (short) 3, handed to build together with the copied tree.
        Vector visibleNodes = new Vector();
        visibleNodes.add(Short.valueOf((short) 3));
        // The picker is built from copyTree's result rather than from the shared model; indexTree
        // fills nodeTable and treeTable from that copy and must run before build, which receives
        // them.
        FilterableTreeNode rootNode = ObjectTreeManager.copyTree((short) 4,
                                                           AppContext.getRequirementTreeModel());
        Hashtable nodeTable = new Hashtable();
        Hashtable treeTable = new Hashtable();
        ObjectTreeManager.indexTree(rootNode, nodeTable, treeTable);
        treePanel.build((short) 2,
                        visibleNodes,
                        rootNode,
                        nodeTable,
                        treeTable);
        // Called after build, so the picker tree exists when CopyHelper expands it for this
        // panel's node.
        CopyHelper.expandNode(treePanel, treeTableNode);
        this.core = new JPanel(new BorderLayout());
        core.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
        core.add(action, BorderLayout.NORTH);
        core.add(treePanel.getPanel(), BorderLayout.CENTER);
        core.add(buttons.getButtonPanel(), BorderLayout.SOUTH);
        
    }

    @Override
    public void cleanup() {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
                "[panel mov req ]  ", "disposing all internal components of CPanel_MoveRequirement...");
        // Empties the picker and button panels; cancel and submit call this before disposing the
        // panel.
        treePanel.getPanel().removeAll();
        buttons.getButtonPanel().removeAll();
    }

    @Override
    public void cancel() {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
                "[panel mov req ]  ", "cancel pressed");
        // Cleanup runs before the navigator disposes the panel, so the components are emptied
        // first.
        cleanup();
        PanelNavigator.disposeMoveRequirement();
    }

    @Override
    public void submit() {
        
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
                "[panel mov req ]  ", "submit pressed");
        
        int i = 0;
        String werror = "";
        String whead = "";
        // A null choice shows a missing-selection error and, unlike every other path, leaves the
        // panel open for another try.
        FilterableTreeNode node = this.treePanel.getChosenNode();
        if (node != null) {
            RequirementNode ui = (RequirementNode) node.getUserObject();
            // A chosen node with id 0 counts as no folder: an error is shown, but the panel is
            // still cleaned up and disposed afterwards.
            int nFolderId = ui.getId();
            String myFullName = ui.getName();
            // badItemsId collects name clashes, movedItemsId the ids moved, and goodItemsId the
            // ids whose move call returned a negative index.
            Vector badItemsId = new Vector();
            Vector goodItemsId = new Vector();
            Vector movedItemsId = new Vector();
            
            if (nFolderId != 0) {
            
                int nIndex = -1;
                
                // The value of requirementDatabaseTypes[0] selects which table and name column to check for
                // duplicates; any other value moves nothing, but the trigger and the tree refresh
                // still run.
                switch(AppContext.requirementDatabaseTypes[0]) {
                    
                    case 1:

                        for (i = 0; i < this.requirementIds.size(); i++) {
                            // A count above zero means a requirement with the same name already
                            // sits in the destination folder; that item stays where it is and is
                            // listed as bad.
                            if (ServiceLocator.getReader().countMatching("table_req_int",
                                                                                 "requirement_name",
                                                                                 (String)this.requirementNames.get(i),
                                                                                 "folder_id",
                                                                                 ""+nFolderId)>0) {
                                badItemsId.add(this.requirementIds.get(i));
                            } else {
                                nIndex = ServiceLocator.getUpdater().moveRequirementToFolder((String)this.requirementIds.get(i),
                                                                                               "" + nFolderId);
                                // A non-negative index means the move took effect; the change
                                // record then carries "4", the item id, the current time, the user
                                // id, "90" and the bracketed folder id followed by the folder
                                // name.
                                if (nIndex >= 0) {
                                    movedItemsId.add(this.requirementIds.get(i));
                                    Calendar cal = CCalendarUtils.getTimezonedInstance();
                                    ServiceLocator.getInserter().insertChange("4",
                                                                             (String)this.requirementIds.get(i),
                                                                             CCalendarUtils.calendarToString(cal),
                                                                             ""+AppContext.currentUserId,
                                                                             "90",
                                                                             NodeInfo2.bracketedIdFor((short) 3,
                                                                                                      nFolderId) + " " + myFullName);
                                } else {
                                    goodItemsId.add(this.requirementIds.get(i));
                                }
                            }
                        }   // for
                        
                        break;

                    case 2:

                        for (i = 0; i < this.requirementIds.size(); i++) {
                            // In this branch the stored requirement name is compared against the
                            // external_id column of table_req_generic rather than a name column.
                            if (ServiceLocator.getReader().countMatching("table_req_generic",
                                                                                 "external_id",
                                                                                 (String)this.requirementNames.get(i),
                                                                                 "folder_id",
                                                                                 ""+nFolderId)>0) {
                                badItemsId.add(this.requirementIds.get(i));
                            } else {
                                // This branch looks up the index with the loop item's id, so each
                                // iteration passes its own id.
                                nIndex = ServiceLocator.getUpdater().moveRequirementGenericToFolder((String)this.requirementIds.get(i),
                                                                                       "" + nFolderId);
                                if (nIndex >= 0) {
                                    movedItemsId.add(this.requirementIds.get(i));
                                    Calendar cal = CCalendarUtils.getTimezonedInstance();
                                    ServiceLocator.getInserter().insertChange("4",
                                                                             (String)this.requirementIds.get(i),
                                                                             CCalendarUtils.calendarToString(cal),
                                                                             ""+AppContext.currentUserId,
                                                                             "90",
                                                                             NodeInfo2.bracketedIdFor((short) 3,
                                                                                                      nFolderId) + " " + myFullName);
                                } else {
                                    goodItemsId.add(this.requirementIds.get(i));
                                }
                            }
                        }   // for
                        
                        break;

                    default:
                        break;

                }   // switch
                
                // Inform the trigger that the requirements were moved to a folder.
                if (AppContext.trigger != null) {
                    // The trigger gets only the ids of the requirements that were actually
                    // moved; a failure result is only traced.
                    Vector ivIds = CConversionUtils.vectorStringToVectorInt(movedItemsId);
                    // The call is made even when no item moved, in which case the converted list
                    // comes from an empty vector; any result other than 1 counts as failure.
                    if (AppContext.trigger.onRequirementsMoved(ivIds, nFolderId).getResult() != 1) {
                        CTraceUtils.trace((short) 1, AppContext.traceLevel, true,
                                "[main          ]  ", "trigger.onRequirementsMoved() returned a failure!");
                    }
                }
                
                // Refresh the requirement tree.
                AppSettings.contentPanel.refresh();
                // The destination node is looked up in the main requirement index by the unique id
                // built from type 3 and the folder id; the lookup follows refresh, so it reads the
                // index as refresh left it.
                String myUniqueId = NodeInfo2.uniqueIdFor((short) 3,
                                                          nFolderId);
                FilterableTreeNode myNode = (FilterableTreeNode) AppContext.getRequirementNodeIndex().get(myUniqueId);
                AppSettings.contentPanel.getTreePanel().getTreeFactory().expandNode(myNode);
                
                // All clashing items are reported in one error listing their formatted ids; moved
                // items are not reported.
                if (badItemsId.size() > 0) {
                    werror = AppContext.localization.getTerm("error.title.Operation_impossible");
                    whead = AppContext.localization.getTerm("error.content._Following_items_not_moved_name",
                                                            "element.requirements",
                                                            NodeInfo2.formatIdList(badItemsId,
                                                                                   (short) 4));
                    CUtils.showErrorMessage(this.core,
                                            werror,
                                            whead,
                                            AppContext.localization.getTerm("error.resolution._Rename_and_move", "element.requirements"),
                                            2);
                }
                
                if (goodItemsId.size() > 0) {
                }
            
            } else {
                // Reached when the chosen folder id is 0; the message matches the one shown for a
                // null choice.
                whead = AppContext.localization.getTerm("error.content._Missing_selection", "element.folder");
                CUtils.showErrorMessage(core,
                                        AppContext.localization.getTerm("error.title.Missing_selection"),
                                        whead,
                                        AppContext.localization.getTerm("error.resolution._Select_item",
                                                                        "element.a_folder",
                                                                        "element.requirements"),
                                        0);
            }
            
            // Runs for every non-null choice, whether or not anything moved, so the panel closes
            // after an error too.
            cleanup();
            
            PanelNavigator.disposeMoveRequirement();
        
        } else {
        
            // No node chosen in the picker: the error is shown and no cleanup or dispose follows.
            whead = AppContext.localization.getTerm("error.content._Missing_selection", "element.folder");
            CUtils.showErrorMessage(core,
                                    AppContext.localization.getTerm("error.title.Missing_selection"),
                                    whead,
                                    AppContext.localization.getTerm("error.resolution._Select_item",
                                                                    "element.a_folder",
                                                                    "element.requirements"),
                                    0);
        
        }   // end if
        
    }   // end submit

	@Override
	public ObjectTreeManager getTreeFactory() {
		// Returns the picker tree, so callers of this host work on the copied tree rather than the
		// main one.
		return treePanel;
	}

	/**
	 * The host's column selection and selected-only filtering are not supported here: both setters
	 * ignore their input, and the getter always reports false.
	 */
	@Override
	public void setSelectedColumns(Vector columnList) {
	}

	@Override
	public boolean getShowingOnlySelectedNodes() {
		return false;
	}

	@Override
	public void setShowingOnlySelectedNodes(boolean showingOnlySelectedNodes) {
	}

	/**
	 * Exposes the button bar built in the constructor.
	 */
	public ControlBar getButtons() {
		return buttons;
	}

}
