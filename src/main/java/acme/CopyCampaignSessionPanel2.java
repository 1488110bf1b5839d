/*
 * Builds a dialog panel that creates a residual campaign from the campaign sessions selected in
 * the main tree. The constructor lays out two tabs: a destination-folder picker built on an
 * indexed copy of the campaign tree, and an options tab of ten rule check boxes. On submit, the
 * panel collects the selected session ids and folds the checked rules into a bit mask. It then
 * derives a campaign name that is unique within the destination folder and passes everything to
 * CampaignUtils.createResidualCampaign. Both cancel and a successful submit call cleanup and then
 * PanelNavigator.disposeGenerateResidualTests.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class CopyCampaignSessionPanel2 extends ResultsTabsPanel implements CampaignOps {
    private final CampaignPanelView campaignPanelView;
    private final ControlBar buttonBar;
    private TreeCheckBox notSuccessfulRule;
    private TreeCheckBox successRule;
    private TreeCheckBox failureRule;
    private TreeCheckBox unknownRule;
    private TreeCheckBox notExecutedRule;
    private TreeCheckBox notExecutableRule;
    private TreeCheckBox failedAtLeastOnceRule;
    private TreeCheckBox unknownAtLeastOnceRule;
    private TreeCheckBox neverSuccessfulRule;
    private TreeCheckBox neverExecutedRule;

    /**
     * Each rule check box adds its own power of two, from 1 up to 512, so any combination of the
     * ten fits in a short (at most 1023). Submit resets the mask to 0 before adding, so the value
     * always reflects only the boxes checked at that moment.
     */
    private short ruleMask = 0;
    /**
     * Holds the session results panel this dialog was opened from; its tree node also becomes this
     * panel's node through the super call.
     */
    SessionResultsPanel sourceNode;

    public CopyCampaignSessionPanel2(SessionResultsPanel s) {
        super(s.getTreeTableNode());

        sourceNode = s;
        NodeInfo2 campaignNode = (NodeInfo2)this.treeTableNode.getUserObject();

        buttonBar = new ControlBar(0L + 1L + 2L, this);

        UniqueNameGenerator reader = ServiceLocator.getReader();
        // Maps the source panel's parent id to a campaign folder id, which the destination view
        // receives together with the tree.
        String parentId = reader.getCampaignFolderId(s.getParentId());

        // Copy and index the tree used to pick the destination folder
        FilterableTreeNode dataTree = ObjectTreeManager.copyTree((short) 8, AppSettings.getCampaignTreeModel());
        // indexTree fills both tables from the copied tree, and the view is given the tree and
        // both tables together.
        Hashtable indexTable = new Hashtable();
        Hashtable pathTable = new Hashtable();
        ObjectTreeManager.indexTree(dataTree, indexTable, pathTable);
        campaignPanelView = new CampaignPanelView(this, dataTree, indexTable, pathTable, parentId);

        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.setFont(AppSettings.normalPlainFont);
        tabbedPane.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
        tabbedPane.setBorder(AppSettings.panelBorder);
        tabbedPane.addTab(AppSettings.localization.getTerm("label.Destination_folder"), null, campaignPanelView.getPanel(), AppSettings.localization.getTerm("tooltip.item._set","label.the_destination_folder"));
        tabbedPane.addTab(AppSettings.localization.getTerm("label.Options"), null, buildRulesPanel(), AppSettings.localization.getTerm("tooltip.item._set","label.some_options"));

        // core is inherited from ResultsTabsPanel; the tabs fill the center and the buttons sit
        // along the bottom edge.
        core = new JPanel(new BorderLayout());
        core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        core.add(tabbedPane, BorderLayout.CENTER);
        core.add(buttonBar.getButtonPanel(), BorderLayout.SOUTH);

        core.setPreferredSize(new CDimension(AppSettings.scaleX, 600, 500));
    }


    private JPanel buildRulesPanel() {
        // The panel on which everything is placed
        JPanel holder = new JPanel(new BorderLayout());
        holder.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        JPanel topPart = new JPanel(new BorderLayout());

        JPanel content = new JPanel(new BorderLayout());

        // One check box per rule selecting the tests to include
        JPanel rulesPanel = new JPanel(new GridLayout(0, 1));
        rulesPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(5, 5, 5, 5),
                BorderFactory.createTitledBorder(" " + AppSettings.localization.getTerm("label.Rules_defining_which_tests_to_include") + " ")));

        // The rule fields are assigned only here, and the constructor calls this while building
        // the tabs, so submit always finds them set. All ten start unchecked; submitting without
        // checking any sends a mask of 0.
        notSuccessfulRule = new TreeCheckBox(AppSettings.localization.getTerm("label.Generate_rules.Latest_results_not_successful"), false);
        successRule = new TreeCheckBox(AppSettings.localization.getTerm("label.Generate_rules.Latest_results_success"), false);
        failureRule = new TreeCheckBox(AppSettings.localization.getTerm("label.Generate_rules.Latest_results_failure"), false);
        unknownRule = new TreeCheckBox(AppSettings.localization.getTerm("label.Generate_rules.Latest_results_unknown"), false);
        notExecutedRule = new TreeCheckBox(AppSettings.localization.getTerm("label.Generate_rules.Latest_results_not_executed"), false);
        notExecutableRule = new TreeCheckBox(AppSettings.localization.getTerm("label.Generate_rules.Latest_results_not_executable"), false);
        failedAtLeastOnceRule = new TreeCheckBox(AppSettings.localization.getTerm("label.Generate_rules.Failed_at_least_once"), false);
        unknownAtLeastOnceRule = new TreeCheckBox(AppSettings.localization.getTerm("label.Generate_rules.Unknown_at_least_once"), false);
        neverSuccessfulRule = new TreeCheckBox(AppSettings.localization.getTerm("label.Generate_rules.Never_been_successful"), false);
        neverExecutedRule = new TreeCheckBox(AppSettings.localization.getTerm("label.Generate_rules.Never_been_executed"), false);

        rulesPanel.add(notSuccessfulRule);
        rulesPanel.add(successRule);
        rulesPanel.add(failureRule);
        rulesPanel.add(unknownRule);
        rulesPanel.add(notExecutedRule);
        rulesPanel.add(notExecutableRule);
        rulesPanel.add(failedAtLeastOnceRule);
        rulesPanel.add(unknownAtLeastOnceRule);
        rulesPanel.add(neverSuccessfulRule);
        rulesPanel.add(neverExecutedRule);

        content.add(rulesPanel, BorderLayout.CENTER);
        topPart.add(content, BorderLayout.NORTH);

        holder.add(topPart, BorderLayout.CENTER);
        return holder;
    }


    @Override
    public void cleanup() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel res camp]  ", "disposing all internal components of CPanel_CopyCampaignSession...");

        // Empties the picker tree panel and the button panel; cancel and a successful submit both
        // run this before the dialog is disposed.
        campaignPanelView.getTreeFactory().getPanel().removeAll();
        buttonBar.getButtonPanel().removeAll();
    }

    @Override
    public void cancel() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel res camp]  ", "cancel pressed");
        cleanup();
        PanelNavigator.disposeGenerateResidualTests();
    }

    @Override
    public void submit() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel res camp]  ", "submit pressed");

        // Null when no destination node is chosen, which leads to the missing-selection error at
        // the end of submit.
        FilterableTreeNode node = campaignPanelView.getTreeFactory().getChosenNode();

        if (node != null) {
            // Assumes the chosen node's user object is a CampaignNode; its id is the folder that
            // receives the new campaign.
            int destinationFolderId = ((CampaignNode)node.getUserObject()).getId();
            // Sessions come from the main tree's current selection, not from the source panel.
            // Only nodes of type 9 are kept, and their ids are stored as strings. If none match,
            // the list stays empty and submit still goes on.
            Vector selectedNodes = AppSettings.contentPanel.getTreePanel().getTreeFactory().getSelectedNodes();
            Vector sessionIds = new Vector();

            for (int i = 0; i < selectedNodes.size(); i++) {
                CampaignNode campaignNode = (CampaignNode)((FilterableTreeNode) selectedNodes.get(i)).getUserObject();
                if (campaignNode.getType() == 9) {
                    sessionIds.add(campaignNode.getId() + "");
                }
            }

            // rebuild the mask from the current selection on every submit
            ruleMask = 0;
            if (notSuccessfulRule.isSelected()) {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel res camp]  ", "rule: LATEST_RESULTS_NOT_SUCCESSFUL");
                // Adds 1, the lowest bit. For example, with failure (4) and never executed (512)
                // also checked, the mask ends up as 1 + 4 + 512 = 517.
                ruleMask++;
            }
            if (successRule.isSelected()) {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel res camp]  ", "rule: LATEST_RESULTS_SUCCESS");
                ruleMask += 2;
            }
            if (failureRule.isSelected()) {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel res camp]  ", "rule: LATEST_RESULTS_FAILURE");
                ruleMask += 4;
            }
            if (unknownRule.isSelected()) {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel res camp]  ", "rule: LATEST_RESULTS_UNKNOWN");
                ruleMask += 8;
            }
            if (notExecutedRule.isSelected()) {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel res camp]  ", "rule: LATEST_RESULTS_NOT_EXECUTED");
                ruleMask += 16;
            }
            if (notExecutableRule.isSelected()) {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel res camp]  ", "rule: LATEST_RESULTS_NOT_EXECUTABLE");
                ruleMask += 32;
            }
            if (failedAtLeastOnceRule.isSelected()) {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel res camp]  ", "rule: FAILED_AT_LEAST_ONCE");
                ruleMask += 64;
            }
            if (unknownAtLeastOnceRule.isSelected()) {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel res camp]  ", "rule: UNKNOWN_AT_LEAST_ONCE");
                ruleMask += 128;
            }
            if (neverSuccessfulRule.isSelected()) {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel res camp]  ", "rule: NEVER_BEEN_SUCCESSFUL");
                ruleMask += 256;
            }
            if (neverExecutedRule.isSelected()) {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel res camp]  ", "rule: NEVER_BEEN_EXECUTED");
                ruleMask += 512;
            }

            String newName;
            String newDescription;
            Vector campaignIds = new Vector();

            // Maps each session to its campaign id through the reader and keeps every campaign
            // once, in first-seen order. Sessions 5 and 7 that both belong to campaign 3 give [3].
            // A campaign id that is not numeric makes new Integer throw NumberFormatException.
            for (int i = 0; i < sessionIds.size(); i++) {
                System.err.println("campaign ids = " + campaignIds);
                String campaignId = ServiceLocator.getReader().getSessionCampaignId((String) sessionIds.get(i));
                if (!campaignIds.contains(new Integer(campaignId))) {
                    campaignIds.add(new Integer(campaignId));
                }
            }
            // Uses the Vector's text form, so two campaigns give a name such as "residual [3, 4]".
            // The name is then limited to 128 characters.
            newName = "residual " + campaignIds;
            newName = CTextUtils.left(newName, 128);
            // When the folder already holds a campaign with this name, makeNewName gets a base cut
            // to 113 characters. This leaves 15 of the 128 characters for whatever it adds.
            if (ServiceLocator.getReader().countRecords("table_camp", "campaign_name", newName,
                            "folder_id", destinationFolderId + "") > 0) {
                newName = UniqueNameGenerator.makeNewName("table_camp", "campaign_name", "folder_id",
                        CTextUtils.left(newName, 113), destinationFolderId);
            }
            // Lists the session ids in the same bracketed form, for example "[5, 7]".
            newDescription = "Residual campaign automatically generated from campaign sessions " + sessionIds;

            // The busy cursor is switched on just before the create call and off right after it.
            DatabaseSetup.setStudioVisibleWithCursor(true, core);
            int campaignId = CampaignUtils.createResidualCampaign(newName, newDescription, destinationFolderId, sessionIds, ruleMask);
            DatabaseSetup.setStudioVisibleWithCursor(false, core);

            // Any result of 0 or less leaves the dialog open, with no refresh and no cleanup.
            if (campaignId > 0) {
                AppSettings.contentPanel.refresh();
                // Built with type 8, the same type used for the copied campaign tree. The refresh
                // above runs first so that the new campaign can appear in the node index; it is
                // selected only if the index holds it.
                String treeId = NodeInfo2.uniqueIdFor((short) 8, campaignId);

                if ((FilterableTreeNode) AppSettings.getCampaignNodeIndex().get(treeId) != null) {
                    ThreadSafeTreeUtils.selectTreeNode(AppSettings.contentPanel.getTreePanel().getTreeFactory(), treeId, false);
                }

                cleanup();
                PanelNavigator.disposeGenerateResidualTests();
            }
        }
        else {
            // Shown when no destination folder is chosen; the panel stays open so the user can
            // pick one and submit again.
            CUtils.showErrorMessage(core,
              AppSettings.localization.getTerm("error.title.Missing_selection"),
              AppSettings.localization.getTerm("error.content._Missing_selection", "element.campaign_session"),
              AppContext.localization.getTerm("error.resolution._Select_item", "element.a_folder", "element.campaigns"),
              0);
        }
    }


    /**
     * Exposes the same button bar the constructor placed at the bottom of core.
     */
    public ControlBar getButtonBar() {
        return buttonBar;
    }
}
