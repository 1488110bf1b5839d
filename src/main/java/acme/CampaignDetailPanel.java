/*
 * Shows a campaign's details in an editable form with a button bar, and on submit saves the edited
 * name and description and keeps the tree and the audit trail in step. The constructor records the
 * loaded name and description (form items 1 and 2) so that submit can tell which of them changed.
 * Submit stops first on missing mandatory fields and then on a name clash in the parent folder,
 * and only then calls the updater. After a successful update, a rename either refreshes the status
 * or re-sorts the node in the local tree model, and each changed field gets one audit entry of the
 * form "old --> new". If the update changes no rows and the campaign node no longer exists, the
 * session and the selection are cleared.
 */
package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.JPanel;

import org.w3c.dom.Node;

/**
 * CampaignDetailPanel
 *      campaign details panel
 *
 */
public class CampaignDetailPanel extends BasePanel {

    // ================================================================================
    // Attributes
    // ================================================================================

    /**
     * buttonBar - reference to the panel's button bar
     */
    private ControlBar buttonBar;

	/**
	 * editor - a pointer to the campaign details
	 */
	private final FormPanel editor;

    /**
     * name
     */
    private String originalName = "";

    /**
     * description
     */
    private String originalDescription = "";


    // ================================================================================
    // Constructors
    // ================================================================================

    /**
     * Constructor
     *
     * @param parent                the parent that spawned the panel (result pages)
     * @param xmlData               the node object xml definition
     * @param values                the item values xml
     */
    public CampaignDetailPanel(ResultsTabsPanel parent, String xmlData, Node values)  {

        super(parent);

        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp camp det ]  ", "disp panel list constructed");

        // button bar
        ControlBar buttonPanel = new ControlBar(2L, this);
        buttonBar = buttonPanel;

        // editor form
        editor = new FormPanel(parent, xmlData, values);


        contentPanel = new JPanel(new BorderLayout());
        contentPanel.setBorder(AppContext.cellBorder);

        contentPanel.add(editor.getRootPanel(), BorderLayout.CENTER);

        // The button bar is shown only with permission 704 and when the parent campaign's freeze
        // status is 0; the cast requires the parent to be a CampaignResultsPanel, or a
        // ClassCastException is thrown.
        if (AppSettings.hasPermission(704) && ((CampaignResultsPanel)parent).campaign.getFreezeStatus() == 0)
            contentPanel.add(buttonPanel.getButtonPanel(), BorderLayout.SOUTH);


        // The snapshot is taken after the form is built from values, so submit compares the edits
        // against what was loaded; submit reads the same indexes, with item 0 as the id.
        originalName = editor.getItemValue(1);
        originalDescription = editor.getItemValue(2);
    }


    // ================================================================================
    // Accessors
    // ================================================================================

    /**
     * getControlBar
     * @return ControlBar  a reference to the panel's button bar
     */
    public ControlBar getControlBar() {
        // buttonBar is assigned in the constructor.
        return buttonBar;
    }


    // ================================================================================
    // Mutators
    // ================================================================================

    /**
     * submit
     */
    public void submit() {

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp camp det ]  ", "submit pressed");

        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[disp def det  ]  ", "checking if all non-read-only and mandatory fields were filled...");

        // The Vector's toString gives "[Name, Owner]" and the brackets are stripped, so two
        // missing fields show as a count of 2 and "<b>Name, Owner</b>" in the plural message,
        // while one field uses the singular message.
        Vector missingFields = editor.getMissingMandatoryFields();

        if (missingFields.size() > 0) {

            CUtils.showErrorMessage(contentPanel,
                    AppSettings.localization.getTerm("error.title.Operation_impossible"),
                    missingFields.size() == 1 ?
                            AppSettings.localization.getTerm("error.content._Mandatory_field_has_not_been_filled", "<b>" + CTextUtils.removeLeadingAndEndingBrackets(missingFields + "")) + "</b>" :
                            AppSettings.localization.getTerm("error.content._Mandatory_fields_have_not_been_filled", missingFields.size() + "", "<b>" + CTextUtils.removeLeadingAndEndingBrackets(missingFields + "")) + "</b>",
                    AppSettings.localization.getTerm("error.resolution.Ensure_all_mandatory_fileds_are_filled"),
                    0);

            // Returning here skips every database read and write.
            return;
        }

        String itemId = editor.getItemValue(0);
        String name = editor.getItemValue(1);
        String description = editor.getItemValue(2);

        // The folder id comes from the tree parent of this panel's node, whose user object must be
        // a NodeInfo2; the next check passes the name, this folder id and the campaign's own id to
        // countWhere, and any count above zero is treated as a clash.
        NodeInfo2 parentNode = (NodeInfo2)(((FilterableTreeNode) getParentPanel().getTreeTableNode().getParent()).getUserObject());

        // check if the campaign does not already exist in the folder
        if (ServiceLocator.getReader().countWhere("table_camp", "campaign_name", name, "folder_id", parentNode.getId() + "", "campaign_id", itemId) > 0) {

            CUtils.showErrorMessage(contentPanel,
                    AppContext.localization.getTerm("error.title.Invalid_name"),
                    AppContext.localization.getTerm("error.content.Item_already_exists"),
                    AppSettings.localization.getTerm("error.resolution.Set_name_not_already_in_use"),
                    0);

            return;
        }

        // The result is a row count: above zero means success, and anything else falls to the
        // existence check below.
        int i = ServiceLocator.getUpdater().updateCampaignDetails(itemId, name, description);

        if (i > 0) {

            // update success

            if (!name.equals(originalName)) {

                // When the tree manager reports type 8 as read-only, only the status is refreshed
                // and the tree model is not edited locally.
                if (ServiceLocator.getTreeManager().isReadOnly((short) 8)) {
                    AppSettings.contentPanel.refreshStatus();
                }
                else {

                    System.err.println("===> modifying the model locally to update an existing node...");

                    // parseInt throws NumberFormatException if item 0 is not numeric.
                    Integer campId = Integer.parseInt(itemId);

                    String nodeId = NodeInfo2.uniqueIdFor((short) 8, campId);
                    // The node is found by the same unique key that NodeInfo2.uniqueIdFor builds
                    // for tree nodes, so the campaign must already be in campaignNodeIndex.
                    FilterableTreeNode selNode = (FilterableTreeNode) AppSettings.campaignNodeIndex.get(nodeId);

                    // rename the node and re-insert it at its sorted position
                    ((CampaignNode) selNode.getUserObject()).setName(name);

                    FilterableTreeNode parent = (FilterableTreeNode) selNode.getParent();
                    // The node is detached before its new index is computed, so insertIndex works
                    // only on its siblings and finds the sorted slot for the new name.
                    selNode.removeFromParent();
                    parent.insert(selNode, TreeNodeUtils.insertIndex(parent, name, (short) 8));

                    ServiceLocator.getTreeManager();
                    // The re-inserted node is announced to TreeNotifier as an added node.
                    TreeNotifier.addNode((short) 8, selNode);

                    AppSettings.contentPanel.refreshButtons();
                }

                // invalidate caches possibly referencing the name
                AppContext.sutTreeChangedTypes.put((short)11, "*");
                AppContext.testTreeChangedTypes.put((short)1, "*");
                AppContext.testTreeChangedTypes.put((short)2, "*");
                AppContext.testTreeChangedTypes.put((short)3, "*");
                AppContext.testTreeChangedTypes.put((short)6, "*");
                AppSettings.defectTreeChangedTypes.put((short)10, "*");
            }

            // One timestamp is shared by both audit entries, so a change to the name and the
            // description together is logged with the same time.
            Calendar today = CCalendarUtils.getTimezonedInstance();

            // record the campaign name change in the audit trail
            if (!name.equals(originalName)) {

                // The detail text joins the old and new names, for example "Alpha --> Beta".
                ServiceLocator.getInserter().insertChange(
                        "8",
                        itemId,
                        CCalendarUtils.calendarToString(today),
                        AppSettings.currentUserId + "",
                        "15",
                        originalName + " --> " + name);
            }

            // record the campaign description change in the audit trail
            if (!description.equals(originalDescription)) {

                // This check is separate from the name check, so editing both fields writes two
                // audit rows, with codes "15" and "16".
                ServiceLocator.getInserter().insertChange(
                        "8",
                        itemId,
                        CCalendarUtils.calendarToString(today),
                        AppSettings.currentUserId + "",
                        "16",
                        originalDescription+ " --> " + description);
            }

        } else {

            // This only runs when the update changed no rows; if the campaign still exists, the
            // method ends with no message.
            if (! TreeNodeUtils.checkNodeExistsByType((short) 8, (short) 8, itemId)) {
                AppSettings.currentSession = null;
                AppSettings.contentPanel.selectNode(false, null, false);
                return;
            }
        }
    }


    /**
     * refresh
     *      cleans up the editor's date choosers
     */
    public void refresh() {

        if (editor != null)
            editor.cleanupDateChoosers();
    }


    /**
     * Returns the collection of modified attributes
     *
     * @return Collection the collection of modified attributes
     */
    public HashSet getModifiedValues() {

        // A new set is built on each call, so callers can change it without touching the editor's
        // own collection.
        HashSet<Operand> values = new HashSet<Operand>();

            // append the modifications from the editor
            values.addAll(editor.getModifiedValues());

        return values;
    }


    /**
     * Clears all pending edit
     */
    public void clearModified() {
        // This clears the editor's record of modified values, so getModifiedValues then reflects
        // only later edits.
        editor.clearModified();
    }
}
