/*
 * Lets the user pick a destination folder in a tree of assets, then moves the currently selected
 * type-37 assets into it. The constructor records the selected ids and names, builds an
 * explanatory label and an indexed asset tree, and opens that tree at the caller's node. submit
 * skips any asset whose name already exists in the target folder and moves the rest through the
 * updater. It logs a change record for each success, refreshes and expands the main tree, and
 * shows one error listing the name clashes. If no node is chosen, it shows an error and leaves the
 * panel open. Otherwise it empties the tree and button panels and asks PanelNavigator to dispose
 * the panel.
 */
package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;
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
 * Move several assets into a single folder.
 *
 */

public class MoveAssetPanel extends ResultsTabsPanel implements TreeSpecHost {

    // Action buttons
    private final ControlBar    buttonBar;
    // Move to.
    private final TreePanelFactory treePanel;
    /**
     * The user object of the caller's tree-table node, cast to AssetElement, so that node must
     * hold one.
     */
    private final AssetElement  selectedItem;
    // Item to be moved.
    private final Vector<String> itemIds, itemNames;

    /**
     * Constructor.
     *
     * @param dpCaller   the JPanel that called this and that will be called once the
     *                    move process has completed.
     */
    public MoveAssetPanel(final ObjectDetailsPanel dpCaller) {
         // The caller's node becomes treeTableNode, which the next cast and the expand step both
         // read.
         super(dpCaller.getTreeTableNode());
        final JLabel text;

        // Throws ClassCastException if the caller's node does not hold an AssetElement.
        selectedItem = (AssetElement)treeTableNode.getUserObject();

        // cancel and submit buttons
        buttonBar = new ControlBar(0L + 1L + 2L, this);

        //get their name(s)
        final Vector<?> treeNodes = AppSettings.contentPanel.getTreePanel().getTreeFactory().getSelectedNodes();
        // The selection is read once here, so selection changes made while the panel is open do
        // not alter what submit moves.
        itemIds = new Vector<String>();
        itemNames = new Vector<String>();
        for (int i = 0; i < treeNodes.size(); i++) {
            final FilterableTreeNode currentNode = (FilterableTreeNode) treeNodes.get(i);
            final AssetElement temp = (AssetElement) currentNode.getUserObject();
            // Only type-37 nodes are collected. itemIds and itemNames stay aligned by index, which
            // submit relies on to pair each id with its name for the clash check.
            if (temp.getType() == 37) {
                itemIds.add("" + temp.getId());
                itemNames.add("" + temp.getName());
            }
        }

        // The ids are formatted with type 37 inside the HTML so the user sees which assets will
        // move.
        text = new JLabel("<html><body>"
            + AppSettings.localization.getTerm("label._Move_multiple_items_into_a_single_container", "element.assets", "element.folder")
            + ".<br><br/>"
            + AppSettings.localization.getTerm("label._about_to_be_moved", "element.Assets")
            + ":<br/>"
            + NodeInfo2.formatIdList(itemIds, (short) 37)
             + "<br/><br/>"
            + AppSettings.localization.getTerm("label.Please_select_a_destination_folder")
            + ":<br/></body></html>");
        text.setFont(AppSettings.normalPlainFont);
        text.setBorder(AppSettings.cellBorder);

        //targets
        treePanel = new TreePanelFactory(this);
        // The tree panel gets a one-entry list holding 3, the same type code submit uses for the
        // destination folder's key and change detail.
        final Vector<Short> treeData = new Vector<Short>();
        treeData.add(Short.valueOf((short) 3));
        final FilterableTreeNode treeModel  = ObjectTreeManager.copyTree((short) 12, AppSettings.getAssetTreeModel());
        final Hashtable tableBtwnTreeModNNodeId = new Hashtable();
        final Hashtable tableBtwnNodeTypeAndNodeId = new Hashtable();
        // indexTree fills both tables from the model before init receives all three.
        ObjectTreeManager.indexTree(treeModel, tableBtwnTreeModNNodeId, tableBtwnNodeTypeAndNodeId);

        //set tree panel
        treePanel.init(
                        (short) 1,
                        treeData,
                        treeModel,
                        tableBtwnTreeModNNodeId,
                        tableBtwnNodeTypeAndNodeId
                        );

        // Expand location node.
        CopyHelper.expandNode(treePanel, treeTableNode);

        // core holds the label on top, the destination tree in the middle and the buttons at the
        // bottom.
        core = new JPanel(new BorderLayout());
        core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        core.add(text, BorderLayout.NORTH);
        core.add(treePanel.getPanel(), BorderLayout.CENTER);
        core.add(buttonBar.getButtonPanel(), BorderLayout.SOUTH);

    }

    /**
     * Cleanup.
     */
    @Override
    public void cleanup() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel
             , true
              , "[panel mov ass ]  "
              , "disposing all internal components of CPanel_MoveAsset...");

        // Both the tree panel and the button panel are emptied before the panel is disposed.
        treePanel.getPanel().removeAll();
        buttonBar.getButtonPanel().removeAll();
    }

    /**
     * Interface method.
     * Handle cancel.
     */
    @Override
    public void cancel() {
        // Nothing is moved and no change is recorded; the panel is cleaned up and disposed.
        CTraceUtils.trace((short) 3, AppSettings.traceLevel
             , true
              , "[panel mov ass ]  "
              , "cancel pressed");
        cleanup();
        PanelNavigator.disposeMoveAsset();
    }

    /**
     * Interface method.
     * Moves the assets into the chosen folder.
     */
    @Override
    public void submit() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel
             , true
              , "[panel mov ass ]  "
              , "submit pressed");

        //put in error messages
        final Vector<String> noPermission = new Vector<String>();
        // Collects ids whose move call returned a negative code.
        final Vector<String> noDelete = new Vector<String>();
        boolean failed = false;
        String bug = "";
        int RETURN_CODE;

        // null when the user has not chosen any node in the destination tree.
        final FilterableTreeNode toParentNode = treePanel.getChosenNode();
        if (toParentNode != null) {
            final AssetElement data = (AssetElement) toParentNode.getUserObject();
            final int targetFolderId = data.getId();
            final String targetParentName = data.getName();
            // A chosen node with id 0 shows the same missing-selection error as no choice at all.
            // The method then goes on to clean up and close the panel.
            if (targetFolderId != 0) {
                String errorMsg, errorMsg3, title;
                //process each asset that is being moved into new folder
                for (int i = 0; i<itemIds.size(); i++) {
                    //make sure name doesn't exist to new folder yet
                    RETURN_CODE = ServiceLocator.getReader().countMatches("table_asset", "asset_name", itemNames.get(i), "folder_id", "" + targetFolderId);
                    // The move goes ahead only if the count is zero or less. For example, moving
                    // an asset named "plan" into folder 12 that already holds a "plan" gives 1, so
                    // its id goes to noPermission instead.
                    if (RETURN_CODE <= 0) {
                        //ok, move new assets to new folder
                        RETURN_CODE = ServiceLocator.getUpdater().moveAssetToFolder(itemIds.get(i), "" +targetFolderId);
                        // A result of zero or more counts as a successful move and is logged.
                        if (RETURN_CODE >= 0) {
                            final Calendar cal = CCalendarUtils.getTimezonedInstance();
                            // The change detail is the folder's bracketed type-3 id, a space, then
                            // its name.
                            ServiceLocator.getInserter()
                                .insertChange("37"
                                  , "" + itemIds.get(i)
                                  , CCalendarUtils.calendarToString(cal)
                                  , "" + AppSettings.currentUserId
                                  , "90"
                                  , NodeInfo2.bracketedIdFor((short) 3, targetFolderId) + " " + targetParentName);
                        }
                        else {
                            //error
                            noDelete.add(itemIds.get(i));
                        }
                    }
                    else {
                        //an item with the same name already exists in the target folder
                        noPermission.add(itemIds.get(i));
                    }
                }

                // The refresh runs once after the loop, even when no asset was moved.
                AppContext.contentPanel.refresh();
                //refresh data at source target
                final String folderKey = NodeInfo2.uniqueIdFor((short) 3, targetFolderId);
                // The folder key, built from type 3 and the target id, finds the folder node in
                // the asset index so the main tree can expand it.
                final FilterableTreeNode targetNode = (FilterableTreeNode) AppSettings.getAssetNodeIndex().get(folderKey);
                AppSettings.contentPanel.getTreePanel().getTreeFactory().expandNode(targetNode);

                //send error messages, if any
                if (noPermission.size() > 0) {
                    // All name clashes go into one message, with their ids formatted as type 37.
                    errorMsg = AppSettings.localization.getTerm("error.content._Following_items_not_moved_name", "element.assets", NodeInfo2.formatIdList(noPermission, (short) 37));
                    title = AppSettings.localization.getTerm("error.title.Operation_impossible");
                    errorMsg3 = AppSettings.localization.getTerm("error.resolution._Rename_and_move", "element.assets");
                    CUtils.showErrorMessage(core, title, errorMsg, errorMsg3, 2);
                }
                else if (noDelete.size() > 0) {
                }
            }
            else {
                String errorMsg, errorMsg3, title;
                title = AppSettings.localization.getTerm("error.title.Missing_selection");
                errorMsg = AppSettings.localization.getTerm("error.content._Missing_selection", "element.folder");
                errorMsg3 = AppSettings.localization.getTerm("error.resolution._Select_item", "element.a_folder", "element.assets");
                CUtils.showErrorMessage(core, title, errorMsg, errorMsg3, 0);
            }
        }
        else { //there is no chosen destination
            // No destination was chosen, so the user is told to pick a folder.
            final String title = AppSettings.localization.getTerm("error.title.Missing_selection");
            final String errorMsg = AppSettings.localization.getTerm("error.content._Missing_selection", "element.folder");
            final String errorMsg3 = AppSettings.localization.getTerm("error.resolution._Select_item", "element.a_folder", "element.assets");
            CUtils.showErrorMessage(core, title, errorMsg, errorMsg3, 0);
            // Returning here skips cleanup and disposal, so the panel stays open for the user to
            // pick a folder and submit again.
            return;
        }
        //cleanup
        cleanup();
        PanelNavigator.disposeMoveAsset();
    }

    //implement interface method
    @Override
    public ObjectTreeManager getTreeFactory() {
        // TreeSpecHost callers get the destination tree panel built in the constructor.
        return treePanel;
    }

    /**
     *
     vecCols is not used for this panel
     */
    @Override
    public void setSelectedColumns(final Vector vecCols) {
    }

    /**
     * Indicates whether only selected nodes are displayed.
     * Not used in this type of panel
     * @return true if only selected nodes are being displayed.
     */
    @Override
    public boolean getShowingOnlySelectedNodes() {
        // Always false; the matching setter ignores its argument.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setShowingOnlySelectedNodes(final boolean showingOnlySelectedNodes) {
        // not used
    }

    /**
     * @return the button bar for this panel.
     */
    public ControlBar getButtonBar() {
        return buttonBar;
    }

}
