/*
 * Builds a panel that confirms the deletion of companies selected in the user or SUT tree, then
 * performs it on submit. The constructor takes the current selection of the tree chosen by
 * nodeType, keeps the qualifying company nodes as parallel id and name lists, and shows the ids in
 * an HTML label above the button bar. submit passes the ids to the deleter. Only when the deleter
 * does not return -1 does it reload user groups, update the tree, write "*" into the change maps
 * of the other trees and record the change. Both cancel and submit end with cleanup and then
 * dispose the panel through PanelNavigator.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.LoginScreen;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * panel confirming the deletion of the selected companies
 */

public class DeleteCompanyPanel extends ResultsTabsPanel
{
    // ================================================================================
    // implementation
    // ================================================================================
    private final ControlBar buttons;
    private final NodeInfo2 nodeInfo;
    /**
     * Each kept company id is stored as a string at the same index as its name in companyNames;
     * both lists are filled once in the constructor and passed together to the change record in
     * submit.
     */
    private final Vector companyIds;  // company ids to remove
    private final Vector companyNames;  // company names to remove
    /**
     * Selection taken at construction from the user tree (nodeType 1) or the SUT tree (nodeType
     * 2). When submit edits the model locally, it walks this whole list, including nodes the
     * constructor did not keep as companies.
     */
    private final Vector selectedNodes;
    /**
     * Chooses both where the selection comes from and which branch of submit updates the views;
     * values other than 1 and 2 get no tree branch in submit.
     */
    private final short nodeType;

    /**
     * initialize dialog and construct field list
     */
    public DeleteCompanyPanel(
            final TabbedItemPanel tabbedItemPanel,
            final short nodeType)
    {
        super(tabbedItemPanel.getTreeTableNode());

        nodeInfo = (NodeInfo2) treeTableNode.getUserObject();

        // ================================================================================
        // store list of selections for later use
        // ================================================================================
        this.nodeType = nodeType;
        buttons = new ControlBar(0L + 1L + 2L, this);

        switch (nodeType)
        {
            case 1:
                selectedNodes = AppSettings.contentPanel.getUserTree().getTreeFactory().getSelectedNodes();
                break;

            case 2:
                selectedNodes = AppSettings.contentPanel.getSutTree().getTreeFactory().getSelectedNodes();
                break;

            default:
                selectedNodes = null;
                break;
        }

        // ================================================================================
        // keep only company nodes that can be deleted
        // ================================================================================
        companyIds = new Vector();
        companyNames = new Vector();

        // Only nodes of type 13 whose id is not 10 are kept. For example, selecting three type-13
        // nodes with ids 4, 10 and 7 gives companyIds ["4","7"] and the two matching names.
        for (int i = 0; i < selectedNodes.size(); i++)
        {
            final NodeInfo2 userObject = (NodeInfo2) ((FilterableTreeNode) selectedNodes.get(i)).getUserObject();

            if (userObject.getType() == 13 &&
                    userObject.getId() != 10)
            {
                // Ids are turned into strings by concatenation with an empty string, the form that
                // deleteCompanies and the change record receive.
                companyIds.add("" + userObject.getId());
                companyNames.add(userObject.getName());
            }
        }

        // ================================================================================
        // create header description of dialog
        // ================================================================================
        final JLabel label = new JLabel(
                "<html><head>" +
                        CStyleUtils.scaleCss(
                                AppSettings.scaleX,
                                AppSettings.applicationConfigBackup.fontSize,
                                "   <style TYPE=\"text/css\">\n" +
                                        "      BODY {font-size:13pt; font-family: Helvetica, Arial, sans-serif;}\n" +
                                        "   </style>\n") +
                        "</head><body>" +

                        AppSettings.localization.getTerm(
                                "warning.question._Delete_confirmation",
                                "element.the_companies") + "<br><br/>" +

                        AppSettings.localization.getTerm(
                                "label._about_to_be_deleted",
                                "element.Companies") +
                        ":<br/>" +
                        NodeInfo2.formatIdList(companyIds, (short) 13) +
                        "</body></html>");

        // core is the content area inherited from ResultsTabsPanel: the confirmation text sits at
        // the top and the button bar at the bottom, inside a 6-pixel empty margin.
        core = new JPanel(new BorderLayout());
        core.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        core.add(label, BorderLayout.NORTH);
        core.add(buttons.getButtonPanel(), BorderLayout.SOUTH);
    }

    /**
     * cleans up content of panel
     */
    @Override
    public void cleanup()
    {
        CTraceUtils.trace(
                (short) 3, AppSettings.traceLevel, true,
                "[panel del comp]  ",
                "disposing all internal components of CPanel_DeleteCompany...");

        // Only the button bar's children are removed here; the label stays in core.
        buttons.getButtonPanel().removeAll();
    }

    /**
     * action to be performed if user presses CANCEL button
     */
    @Override
    public void cancel()
    {
        CTraceUtils.trace(
                (short) 3, AppSettings.traceLevel, true,
                "[panel del comp]  ", "cancel pressed");

        // cleanup runs before disposeDeleteCompany, the same order that submit uses.
        cleanup();
        PanelNavigator.disposeDeleteCompany();
    }

    /**
     * action to be performed if user presses SUBMIT button
     * <p/>
     * deletes the selected companies and refreshes the views
     */
    @Override
    public void submit()
    {
        CTraceUtils.trace(
                (short) 3, AppSettings.traceLevel, true,
                "[panel del comp]  ", "submit pressed");

        // A result of -1 skips the refresh and cache updates, and the deletion is not logged
        // below.
        if (ServiceLocator.getDeleter().deleteCompanies(companyIds) != -1)
        {
            // User groups are reloaded right after a successful delete, before either tree is
            // touched.
            LoginScreen.loadUserGroups();

            if (nodeType == 1)
            {
                // If the tree manager reports the user tree as read-only, the selected part is
                // refreshed as a whole. Otherwise each selected node is removed from the tree
                // manager and from its parent in the model, and the view is refreshed locally.
                if (ServiceLocator.getTreeManager().isReadOnly((short) 1))
                    AppSettings.contentPanel.refreshUserTreeSelected();
                else
                {
                    System.err.println("===> modifying the model locally to delete a node...");
                    for (final FilterableTreeNode node : (Vector<FilterableTreeNode>) selectedNodes)
                    {
                        // Looking a node up by its unique id in userNodeIndex gives the model's
                        // own node rather than the tree's view node. A missing entry would throw.
                        final FilterableTreeNode targetNode = (FilterableTreeNode)
                                AppSettings.userNodeIndex.get(
                                        ((NodeInfo2) node.getUserObject()).getUniqueId());
                        ServiceLocator.getTreeManager().removeNode((short) 1, targetNode);
                        targetNode.removeFromParent();
                    }
                    AppSettings.contentPanel.refreshUserTreeLocal();
                }

                // "*" is stored under each listed type in the change maps of the requirement,
                // specification, test, campaign and defect trees; the SUT branch below sets
                // exactly the same keys.
                AppSettings.requirementTreeChangedTypes.put((short) 1, "*");
                AppSettings.requirementTreeChangedTypes.put((short) 3, "*");
                AppSettings.requirementTreeChangedTypes.put((short) 4, "*");

                AppSettings.specificationTreeChangedTypes.put((short) 1, "*");
                AppSettings.specificationTreeChangedTypes.put((short) 3, "*");
                AppSettings.specificationTreeChangedTypes.put((short) 5, "*");

                AppSettings.testTreeChangedTypes.put((short) 1, "*");
                AppSettings.testTreeChangedTypes.put((short) 2, "*");
                AppSettings.testTreeChangedTypes.put((short) 3, "*");
                AppSettings.testTreeChangedTypes.put((short) 6, "*");

                AppSettings.campaignTreeChangedTypes.put((short) 1, "*");
                AppSettings.campaignTreeChangedTypes.put((short) 3, "*");
                AppSettings.campaignTreeChangedTypes.put((short) 8, "*");
                AppSettings.campaignTreeChangedTypes.put((short) 9, "*");

                AppSettings.defectTreeChangedTypes.put((short) 10, "*");

                // This branch sets loadStateEW, whereas the SUT branch sets loadStateEV; both set
                // loadStateFE to 1.
                AppSettings.loadStateFE = 1;
                AppSettings.loadStateEW = 1;

                // The user branch passes types 2 and 9 to addThreads; the SUT branch passes 9 and
                // 1.
                final Vector visibleTypes = new Vector();
                visibleTypes.add((short) 2);
                visibleTypes.add((short) 9);
                AppSettings.viewSettings.addThreads(visibleTypes);
            }
            else if (nodeType == 2)
            {
                // Mirrors the user branch, but it checks and edits tree 2, looks nodes up in
                // sutNodeIndex and calls the SUT refresh methods.
                if (ServiceLocator.getTreeManager().isReadOnly((short) 2))
                    AppSettings.contentPanel.refreshSutTreeSelected();
                else
                {
                    System.err.println("===> modifying the model locally to delete a node...");
                    for (final FilterableTreeNode node : (Vector<FilterableTreeNode>) selectedNodes)
                    {
                        // For nodeType 2, nodes are looked up in sutNodeIndex (the SUT tree's).
                        final FilterableTreeNode targetNode = (FilterableTreeNode)
                                AppSettings.sutNodeIndex.get(
                                        ((NodeInfo2) node.getUserObject()).getUniqueId());
                        ServiceLocator.getTreeManager().removeNode((short) 2, targetNode);
                        targetNode.removeFromParent();
                    }
                    AppSettings.contentPanel.refreshSutTreeLocal();
                }

                AppSettings.requirementTreeChangedTypes.put((short) 1, "*");
                AppSettings.requirementTreeChangedTypes.put((short) 3, "*");
                AppSettings.requirementTreeChangedTypes.put((short) 4, "*");

                AppSettings.specificationTreeChangedTypes.put((short) 1, "*");
                AppSettings.specificationTreeChangedTypes.put((short) 3, "*");
                AppSettings.specificationTreeChangedTypes.put((short) 5, "*");

                AppSettings.testTreeChangedTypes.put((short) 1, "*");
                AppSettings.testTreeChangedTypes.put((short) 2, "*");
                AppSettings.testTreeChangedTypes.put((short) 3, "*");
                AppSettings.testTreeChangedTypes.put((short) 6, "*");

                AppSettings.campaignTreeChangedTypes.put((short) 1, "*");
                AppSettings.campaignTreeChangedTypes.put((short) 3, "*");
                AppSettings.campaignTreeChangedTypes.put((short) 8, "*");
                AppSettings.campaignTreeChangedTypes.put((short) 9, "*");

                AppSettings.defectTreeChangedTypes.put((short) 10, "*");

                AppSettings.loadStateFE = 1;
                AppSettings.loadStateEV = 1;

                final Vector visibleTypes = new Vector();
                visibleTypes.add((short) 9);
                visibleTypes.add((short) 1);
                AppSettings.viewSettings.addThreads(visibleTypes);
            }

        // The record's timestamp comes from a time-zone adjusted calendar, formatted as a string.
        final Calendar timezonedInstance = CCalendarUtils.getTimezonedInstance();
        // The deletion is logged with type "13" and the ids and names gathered in the constructor,
        // only when the delete succeeded.
        ServiceLocator.getInserter().insertChangesWithInfos(
                "13",
                companyIds,
                companyNames,
                CCalendarUtils.calendarToString(timezonedInstance),
                "" + AppSettings.currentUserId,
                "110");
        }

        // Runs whether or not the delete succeeded, so a failed delete also closes the panel.
        cleanup();
        PanelNavigator.disposeDeleteCompany();
    }

    // ============================================================
    // accessors
    // ============================================================
    public ControlBar getButtons()
    {
        return buttons;
    }
}
