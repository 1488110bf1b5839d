/*
 * Shows a confirmation panel that lists what is about to be deleted. On submit it deletes either
 * attachment rows of the current item or selected nodes of the main tree. The constructor decides
 * the path: the ItemDetailsPanel one sets treeNode, so buildUi collects the selected tree nodes of
 * type 30. The AttachmentsPanel ones set pendingNode, so buildUi takes ids and versions from that
 * panel's table model. submit deletes through ServiceLocator, writes a change record on success
 * and updates the tree or the list. It then empties the button panel and asks PanelNavigator to
 * dispose the panel; cancel does only those last two steps.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel confirming the deletion of attachments or documents.
 */
public class DeleteAttachmentPanel extends ResultsTabsPanel {

    /**
     * Built in buildUi with this panel passed in; cleanup empties its button panel.
     */
    private ControlBar                 buttonBar;
    /**
     * Set only by the ItemDetailsPanel constructor; when it is non-null, buildUi and submit work
     * on the main tree's selection.
     */
    private ItemDetailsPanel           treeNode;
    /**
     * Set only by the AttachmentsPanel constructors; when it is non-null, submit deletes
     * documentIds and then refreshes this panel's list.
     */
    private AttachmentsPanel pendingNode;
    /**
     * Ids of the selected type-30 nodes, kept as strings. Filled only when treeNode is set, and
     * turned back into integers in submit.
     */
    private Vector<String>             attachmentIds;
    /**
     * Names in the same order as attachmentIds; its Vector string form becomes the detail of the
     * change record.
     */
    private Vector<String>             attachmentNames;
    private Vector<Integer>            documentIds;
    /**
     * Read from the attachments model with argument 1; its Vector string form becomes the change
     * record's detail after a document deletion.
     */
    private Vector<Integer>            documentVersions;

    /**
     * Constructor for deleting the selected tree nodes.
     *
     * @param parent     the details panel
     */
    public DeleteAttachmentPanel(final ItemDetailsPanel parent) {
        // The caller's tree-table node becomes treeTableNode. submit reads its NodeInfo2 for the
        // owner's type and id.
        super(parent.getTreeTableNode());
        this.treeNode = parent;
        buildUi();
    }

    /**
     * Constructor for attachment box.
     *
     * @param parent     the attachments panel
     */
    public DeleteAttachmentPanel(final AttachmentsPanel parent) {
        // Same as above, but the node comes through the attachments panel's parent context.
        super(parent.getParentContext().getTreeTableNode());
        this.pendingNode = parent;
        buildUi();
    }

    /**
     * Constructor for attachment box with an explicit node.
     *
     * @param parent     an AttachmentsPanel
     * @param node      the tree node
     */
    public DeleteAttachmentPanel(final AttachmentsPanel parent, final FilterableTreeNode node) {
        // The given node's user object must be a NodeInfo2, because submit casts it.
        super(node);
        this.pendingNode = parent;
        buildUi();
    }

    public void buildUi() {
        // cancel and submit buttons
        buttonBar = new ControlBar(0L + 1L + 2L, this);

        //get their name(s)
        if (treeNode != null) {
            // The selection is read when the panel is built, not when submit is pressed, so later
            // selection changes do not alter what gets deleted.
            final Vector<?> treeNodes = AppSettings.contentPanel.getTreePanel().getTreeFactory().getSelectedNodes();
            attachmentIds  = new Vector<String>();
            attachmentNames  = new Vector<String>();
            for (int i = 0; i < treeNodes.size(); i++) {
                final FilterableTreeNode currentNode = (FilterableTreeNode) treeNodes.get(i);
                final DocumentNodeData temp = (DocumentNodeData) currentNode.getUserObject();
                // Nodes of any other type are skipped silently; with no matching node both vectors
                // stay empty and the label lists nothing for them.
                if (temp.getType() == 30) {
                    attachmentIds.add("" + temp.getId());
                    attachmentNames.add("" + temp.getName());
                }
            }
        }

        if (pendingNode != null) {
            documentIds = pendingNode.getMainTree().getModel().getIds();
            documentVersions = pendingNode.getMainTree().getModel().getVersions(1);
        }

        final String header = AppSettings.localization.getTerm(
            "warning.question._Delete_confirmation", "element.the_documents");
        final String bold = AppSettings.localization.getTerm("label._about_to_be_deleted", "element.Documents");
        // The inline stylesheet goes through scaleCss with the horizontal scale and the configured
        // font size before it is placed in the HTML head.
        final String css = CStyleUtils.scaleCss(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize,
           "   <style TYPE=\"text/css\">\n      BODY"
             + " {font-size:13pt; font-family: Helvetica, Arial, sans-serif;}\n   </style>\n");

        // Both id lists are appended to the HTML. Normally only one is filled, since each
        // constructor path sets a different one.
        final JLabel deleteLabel  = new JLabel("<html><head>"
             + css + "</head><body>"
             + header
             + "<br><br/>"
             + bold
             + ":<br/>"
            + NodeInfo2.formatIdList(attachmentIds, (short) -1)
            + NodeInfo2.formatIdList(CConversionUtils.vectorIntToVectorString(documentIds), (short) -1)
             + "</body></html>");

        // core is the inherited content panel: the message at the top and the buttons at the
        // bottom.
        core = new JPanel(new BorderLayout());
        core.setBorder(
               BorderFactory.createEmptyBorder(6, 6, 6, 6));
        core.add(deleteLabel, BorderLayout.NORTH);
        core.add(buttonBar.getButtonPanel(), BorderLayout.SOUTH);

    }

    /**
     * Implementation of the Cleanable interface.
     */
    @Override
    public void cleanup() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel
             , true
              , "[panel del att ]  "
              , "disposing all internal components of CPanel_DeleteAttachment...");
        // Only the button panel is emptied; the label stays in core.
        buttonBar.getButtonPanel().removeAll();
    }

    /**
     * Pressing the cancel button closes the panel without deleting anything.
     */
    @Override
    public void cancel() {
        // Nothing is deleted and no change is recorded; cleanup then dispose is the same ending
        // that submit uses.
        CTraceUtils.trace((short) 3, AppSettings.traceLevel
             , true
              , "[panel del att ]  "
              , "cancel pressed");
        //cleanup
        cleanup();
        //return
        PanelNavigator.disposeDeleteAttachment();
    }

    /**
     * Deletes the documents or tree nodes.
     */
    @Override
    public void submit() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel
             , true
              , "[panel del att ]  "
              , "submit pressed");

        //delete document
        if (pendingNode != null) {
            // With an empty id list the deletion and refresh are skipped, but the panel still
            // closes at the end of submit.
            if (documentIds.size() > 0) {
                // The owner's NodeInfo2 supplies the table name passed to the deleter, and the
                // type and id used in the change record.
                final NodeInfo2 data = (NodeInfo2) treeTableNode.getUserObject();
                final short selectionType = data.getType();

                final String tableName = NodeInfo2.tableName(selectionType);
                // A negative result skips the change record, yet the list below is still detached
                // and refreshed.
                final int index = ServiceLocator.getDeleter().deleteAttachments(documentIds, tableName);
                if (index >= 0) {
                    final Calendar cal = CCalendarUtils.getTimezonedInstance();
                    // Arguments are the owner type, owner id, current time as a string, user id,
                    // action code "92", and the versions in Vector form, such as "[1, 3]".
                    ServiceLocator.getInserter()
                        .insertChange("" + selectionType
                              , "" + data.getId()
                              , CCalendarUtils.calendarToString(cal)
                              , "" + AppSettings.currentUserId
                              , "92"
                              , "" + documentVersions);
                }
                // For type 50 (a testcase execution's list) the attachments are read again from the
                // database.
                if (data.getType() == 50) {
                    pendingNode.refreshAttachments(data.getType());
                }
                else {
                    // For types other than 50, detachFromParent runs before the refresh; for type
                    // 50 only the refresh runs.
                    pendingNode.detachFromParent(data.getType());
                    pendingNode.refreshAttachments(data.getType());
                }
            }
        }

        //delete tree node(s)
        if (treeNode != null) {
            final NodeInfo2 data = (NodeInfo2) treeTableNode.getUserObject();
            final short selectionType = data.getType();
            // The string ids gathered in buildUi are converted back to integers and deleted from
            // the fixed table "table_folder".
            final Vector<Integer> vIds = CConversionUtils.vectorStringToVectorInt(attachmentIds);
            final int idx = ServiceLocator.getDeleter().deleteAttachments(vIds, "table_folder");
            // Only exactly -1 counts as failure here, unlike the >= 0 test on the attachments
            // path.
            if (idx != -1) {
                // When the tree manager for type 10 is enabled, removal goes through the
                // toolbar; otherwise each node is removed from the tree one at a time.
                if (ServiceLocator.getTreeManager().isReadOnly((short) 10)) {
                    AppSettings.contentPanel.removeSelectedItems();
                }
                else {
                    FilterableTreeNode nodeGoingAway;
                    FilterableTreeNode refreshedNode;
                    String uniqueId;
                    String uniqueIdRefreshed;
                    for (int i = 0; i < attachmentIds.size(); i++) {
                        // Each id gets its type-30 key and is looked up in documentNodeIndex. That
                        // node's own unique id then drives a second lookup, and the second node is
                        // removed from the tree manager and from its parent.
                        uniqueId = NodeInfo2.uniqueIdFor((short) 30, Integer.parseInt(attachmentIds.get(i)));
                        nodeGoingAway = (FilterableTreeNode) AppSettings.documentNodeIndex.get(uniqueId);
                        uniqueIdRefreshed = ((NodeInfo2) nodeGoingAway.getUserObject()).getUniqueId();
                        refreshedNode = (FilterableTreeNode) AppSettings.documentNodeIndex.get(uniqueIdRefreshed);
                        ServiceLocator.getTreeManager().removeNode((short) 10, refreshedNode);
                        refreshedNode.removeFromParent();
                    }
                    // One refresh after the loop covers every removed node.
                    AppSettings.contentPanel.refresh();
                }
                // A single change record is written for the owner, with the deleted names in
                // Vector form, such as "[a.txt, b.txt]".
                final Calendar cal = CCalendarUtils.getTimezonedInstance();
                ServiceLocator.getInserter()
                    .insertChange("" + selectionType
                        , "" + data.getId()
                        , CCalendarUtils.calendarToString(cal)
                        , "" + AppSettings.currentUserId
                        , "92"
                        , ""  + attachmentNames);
            }
        }


        //cleanup
        cleanup();
        //return
        PanelNavigator.disposeDeleteAttachment();
    }

    /**
     * @return the button bar for this panel.
     */
    public ControlBar getButtonBar() {
        return buttonBar;
    }

}
