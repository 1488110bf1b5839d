/*
 * Action that, by a fixed short code, passes the host FilterPanel's current selection to the
 * matching PanelNavigator delete call. Each branch casts currentSelection to the type that call
 * expects, so a selection of another type throws ClassCastException. Codes 7 and 30 instead test
 * the type, and do nothing when neither expected type matches. Codes not in the switch do nothing.
 * host.currentSelection is read when the action fires, not when it is built.
 */
package acme;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * listens to toolbar actions when showing item.
 * Each code opens the delete dialog of the item view that shows it.
 */
class ToolbarAction extends AbstractAction {

    /**
     * Fixed at construction; it chooses the branch in actionPerformed.
     */
    private final short actionCode;
    final FilterPanel host;

    /**
     * constructor.
     *
     * @param actionCode action code constant
     */
    public ToolbarAction(final FilterPanel host, final short actionCode) {
        super();
        this.host = host;
        this.actionCode = actionCode;
    }


    public void actionPerformed(final ActionEvent ev) {
        switch (actionCode) {
            case 2:
                PanelNavigator.showDeleteCategory((CategoryPanel) host.currentSelection);
                break;
            case 3:
                // Codes 3 and 13 also pass host.mode, read when the action fires.
                PanelNavigator.showDeleteFolderDialog((FolderDetailsPanel) host.currentSelection, host.mode);
                break;
            case 4:
                PanelNavigator.showDeleteRequirementDialog((TreeTableNodeHolder) host.currentSelection);
                break;
            case 5:
                PanelNavigator.showDeleteAttachmentDialog((AttachmentsPanel) host.currentSelection);
                break;
            case 6:
                PanelNavigator.showDeleteItemAttachmentDialog((ItemDetailsPanel) host.currentSelection);
                break;
            case 7:
                // Code 7 chooses between a specification delete and an agent delete by the
                // selection's runtime type, checked in that order.
                if (host.currentSelection instanceof ItemDetailPanel) {
                    PanelNavigator.showDeleteSpecificationDialog((ItemDetailPanel) host.currentSelection);
                } else if (host.currentSelection instanceof ItemDetailPanel3) {
                    PanelNavigator.showDeleteAgentDialog((ItemDetailPanel3) host.currentSelection);
                }
                break;
            case 8:
                PanelNavigator.showDeleteCampaignSessionDialog((Campaign) host.currentSelection);
                break;
            case 9:
                PanelNavigator.showDeleteTestDialog((TestDetailsPanel) host.currentSelection);
                break;
            case 10:
                PanelNavigator.showDeleteScheduleDialog((ScheduleItemTabs) host.currentSelection);
                break;
            case 11:
                PanelNavigator.showDeleteTaskDialog((TabbedDetailsPanel) host.currentSelection);
                break;
            case 12:
                PanelNavigator.showDeleteCampaignDialog((CampaignResultsPanel) host.currentSelection);
                break;
            case 13:
                PanelNavigator.showDeleteCompany((TabbedItemPanel) host.currentSelection, host.mode);
                break;
            case 24:
                // Codes 24 and 33 both call showDeleteTestcaseDialog, each with its own cast of
                // the selection.
                PanelNavigator.showDeleteTestcaseDialog((TestcaseDetailsPanel) host.currentSelection);
                break;
            case 25:
                PanelNavigator.showDeleteDefectDialog((TreeTableNodeProvider) host.currentSelection);
                break;
            case 27:
                PanelNavigator.showDeleteSutDialog((MainWindow) host.currentSelection);
                break;
            case 28:
                PanelNavigator.showDeleteUserDialog((UserTabsPanel) host.currentSelection);
                break;
            case 30:
                // Code 30 tries SprintTabs first, then TreeTableNodeWrapper, so an object matching
                // both goes to the sprint dialog.
                if (host.currentSelection instanceof SprintTabs) {
                    PanelNavigator.showDeleteSprintDialog((SprintTabs) host.currentSelection);
                } else if (host.currentSelection instanceof TreeTableNodeWrapper) {
                    PanelNavigator.showDeleteUserGroupDialog((TreeTableNodeWrapper) host.currentSelection);
                }
                break;
            case 33:
                PanelNavigator.showDeleteTestcaseDialog((ReleaseContext) host.currentSelection);
                break;
            // Any other code, such as 1 or 26, does nothing.
            default:
                break;
        }
    }

}
