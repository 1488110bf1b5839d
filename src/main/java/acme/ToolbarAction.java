package acme;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * listens to toolbar actions when showing item.
 */
class ToolbarAction extends AbstractAction {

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
        // Each code requires host.currentSelection to be the matching panel type, or the cast
        // throws ClassCastException. Codes not listed do nothing.
        switch (actionCode) {
            case 2:
                PanelNavigator.showCategory((CategoryPanel) host.currentSelection);
                break;
            case 3:
                PanelNavigator.showFolder((FolderDetailsPanel) host.currentSelection, host.mode);
                break;
            case 4:
                PanelNavigator.showTreeNode((TreeTableNodeHolder) host.currentSelection);
                break;
            case 5:
                PanelNavigator.showAttachments((AttachmentsPanel) host.currentSelection);
                break;
            case 6:
                PanelNavigator.showItemDetails((ItemDetailsPanel) host.currentSelection);
                break;
            case 7:
                // Codes 7 and 30 accept either of two panel types; any other selection is ignored.
                if (host.currentSelection instanceof ItemDetailPanel) {
                    PanelNavigator.showItemDetail((ItemDetailPanel) host.currentSelection);
                } else if (host.currentSelection instanceof ItemDetailPanel3) {
                    PanelNavigator.showItemDetail3((ItemDetailPanel3) host.currentSelection);
                }
                break;
            case 8:
                PanelNavigator.showCampaign((Campaign) host.currentSelection);
                break;
            case 9:
                PanelNavigator.showTestDetail((TestDetailsPanel) host.currentSelection);
                break;
            case 10:
                PanelNavigator.showScheduleItem((ScheduleItemTabs) host.currentSelection);
                break;
            case 11:
                PanelNavigator.showTabbedDetails((TabbedDetailsPanel) host.currentSelection);
                break;
            case 12:
                PanelNavigator.showCampaignResults((CampaignResultsPanel) host.currentSelection);
                break;
            case 13:
                PanelNavigator.showTabbedItem((TabbedItemPanel) host.currentSelection, host.mode);
                break;
            case 24:
                PanelNavigator.showTestcaseDetail((TestcaseDetailsPanel) host.currentSelection);
                break;
            case 25:
                PanelNavigator.showTreeNodeProvider((TreeTableNodeProvider) host.currentSelection);
                break;
            case 27:
                PanelNavigator.showMainWindow((MainWindow) host.currentSelection);
                break;
            case 28:
                PanelNavigator.showCalendar((CalendarPanel) host.currentSelection);
                break;
            case 30:
                if (host.currentSelection instanceof SprintTabs) {
                    PanelNavigator.showSprint((SprintTabs) host.currentSelection);
                } else if (host.currentSelection instanceof TreeTableNodeWrapper) {
                    PanelNavigator.showTreeNodeWrapper((TreeTableNodeWrapper) host.currentSelection);
                }
                break;
            case 33:
                PanelNavigator.showReleaseContext((ReleaseContext) host.currentSelection);
                break;
            default:
                break;
        }
    }

}
