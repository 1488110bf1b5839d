/*
 * Confirms and performs the deletion of the campaigns selected in the main tree, not just the node
 * this panel was opened on. The constructor collects the ids and names of selected type-8 nodes
 * into parallel vectors and lists them in an HTML warning. submit loads each campaign's
 * unscheduled sessions and its schedules, then deletes the campaigns. After that it updates the
 * tree either by a refresh or by removing nodes locally, resets dependent load states, and writes
 * audit rows for each campaign and its children. Cancel and submit both end with cleanup and
 * PanelNavigator.disposeDeleteCampaign.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.type.descriptor.CNameAndIdArrayDescriptor;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DeleteCampaignPanel extends ResultsTabsPanel {



    // ===================================================================================================
    // Members

    private final Vector selectedNodes;
    /**
     * campaignIds holds ids as strings and campaignNames holds the name at the same index. Both
     * cover only the selected nodes whose type is 8.
     */
    private final Vector campaignIds;
    private final Vector campaignNames;
    private final ControlBar buttonPanel;
    /**
     * Field initializers run after the super constructor has set treeTableNode, so this reads this
     * panel's own node. The cast throws ClassCastException if that node's user object is not a
     * CampaignNode.
     */
    private final CampaignNode nodeData = ((CampaignNode) treeTableNode.getUserObject());


    // ===================================================================================================
    // Constructor

    public DeleteCampaignPanel(CampaignResultsPanel panel) {
        super(panel.getTreeTableNode());

        // Controls:
        // ========
        buttonPanel = new ControlBar(0L + 1L + 2L, this);

        // Determine what is getting deleted:
        // =================================
        selectedNodes = AppSettings.contentPanel.getTreePanel().getTreeFactory().getSelectedNodes();
        campaignIds = new Vector();
        campaignNames = new Vector();
        // Each selected node's user object is cast to CampaignNode before its type is checked, and
        // only type 8 is kept. For example, three selected nodes of which two have type 8 yield
        // two ids and two names.
        for (int i = 0; i < selectedNodes.size(); i++) {
            CampaignNode campaignNode = (CampaignNode)((FilterableTreeNode)selectedNodes.get(i)).getUserObject();
            if (campaignNode.getType() == 8) {
                campaignIds.add("" + campaignNode.getId());
                campaignNames.add(campaignNode.getName());
            }
        }

        // Layout, main panel, separator:
        // ==============================
        JLabel label = new JLabel(
                "<html>" +
                        "<head>" +
                            CStyleUtils.scaleCss(AppSettings.scaleX,
                                                 AppContext.applicationConfigBackup.fontSize,
                                                 "   <style TYPE=\"text/css\">\n" +
                                                 "      BODY {font-size:13pt; font-family: Helvetica, Arial, sans-serif;}\n" +
                                                 "   </style>\n") +
                        "</head>" +
                        "<body>" + AppSettings.localization.getTerm("warning.question._Delete_confirmation", "element.the_campaigns") + "<br><br/>" +
                                   AppSettings.localization.getTerm("label._about_to_be_deleted", "element.Campaigns") + ":" +
                                   "<br/>" + NodeInfo2.formatIdList(campaignIds, (short) 8) + "</body>"
                        + "</html>"
        );
        // The warning label shows the collected ids formatted by NodeInfo2.formatIdList, with its
        // CSS scaled by scaleX and the configured font size.
        core = new JPanel(new BorderLayout());
        core.setBorder(BorderFactory.createEmptyBorder(6,6,6,6));
        core.add(label,                                   BorderLayout.NORTH);
        core.add(buttonPanel.getButtonPanel(), BorderLayout.SOUTH);
    }


    // ===================================================================================================
    // Methods

    @Override
    public void cleanup() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del camp]  ", "disposing all internal components of CPanel_DeleteCampaign...");

        // Dispose panels:
        // ==============
        buttonPanel.getButtonPanel().removeAll();
    }


    // ===================================================================================================
    // Event handlers

    @Override
    public void cancel() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del camp]  ", "cancel pressed");

        cleanup();
        PanelNavigator.disposeDeleteCampaign();
    }


    @Override
    public void submit() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del camp]  ", "submit pressed");

        // Collect the sessions of these campaigns that are not part of a schedule:
        // ========================================================================
        HashMap campSessSchedSessMap = null;
        // Both maps are read before deleteCampaigns runs and are used only after it, for the audit
        // rows. The unscheduled-session query is chosen by active tab index: 1 or 4 use
        // ISNULL(schedule_id), and 2 or 3 use IS NULL. In both, #campaign_ids# is replaced by the
        // IN clause built from campaignIds.
        if (AppContext.activeTabIndex == 1 || AppContext.activeTabIndex == 4) {
            // The audit loop looks entries up by Integer campaign id and reads a
            // CNameAndIdArrayDescriptor whose idArray lists the child ids.
            campSessSchedSessMap = ServiceLocator.getTreeManager().loadMap((short) 1003, "SELECT table_camp.campaign_id, table_camp.campaign_name, campaign_session_id FROM table_sess, table_camp WHERE table_sess.campaign_id=table_camp.campaign_id AND ISNULL(schedule_id) AND #campaign_ids# ORDER BY campaign_id, campaign_session_name, campaign_session_startDate".replaceFirst("#campaign_ids#", CConversionUtils.splitVectorStringToMultipleInClause(AppSettings.activeTabIndex, this.campaignIds, "table_camp.campaign_id")));
        } else if (AppContext.activeTabIndex == 2 || AppContext.activeTabIndex == 3) {
            campSessSchedSessMap = ServiceLocator.getTreeManager().loadMap((short) 1003, "SELECT table_camp.campaign_id, table_camp.campaign_name, campaign_session_id FROM table_sess, table_camp WHERE table_sess.campaign_id=table_camp.campaign_id AND schedule_id IS NULL AND #campaign_ids# ORDER BY campaign_id, campaign_session_name, campaign_session_startDate".replaceFirst("#campaign_ids#", CConversionUtils.splitVectorStringToMultipleInClause(AppSettings.activeTabIndex, this.campaignIds, "table_camp.campaign_id")));
        }

        // Collect the schedules of these campaigns:
        // =========================================
        HashMap campSchedSchedMap = ServiceLocator.getTreeManager().loadMap((short) 1003, "SELECT table_camp.campaign_id, table_camp.campaign_name, schedule_id FROM table_sch, table_camp WHERE table_sch.campaign_id=table_camp.campaign_id AND #campaign_ids# ORDER BY campaign_id, schedule_name".replaceFirst("#campaign_ids#", CConversionUtils.splitVectorStringToMultipleInClause(AppSettings.activeTabIndex, this.campaignIds, "table_camp.campaign_id")));

        // delete the campaigns
        if (ServiceLocator.getDeleter().deleteCampaigns(campaignIds) != -1) {
            // remove the item from the result set
            if (ServiceLocator.getTreeManager().isReadOnly((short) 8)) {
                // model was refreshed
                AppSettings.contentPanel.refresh();
            } else {
                // When the type-8 manager is read-only, a refresh alone updates the tree;
                // otherwise the model is edited by hand first.
                System.err.println("===> modifying the model locally to delete a node...");
                FilterableTreeNode sn;
                FilterableTreeNode tn;
                // The loop walks every selected node and removes its counterpart from the tree
                // manager and from its parent, then one refresh follows.
                for (Iterator it = selectedNodes.iterator(); it.hasNext(); ) {
                    sn = (FilterableTreeNode) it.next();
                    // The lookup goes through the unique id, so tn is the node held in
                    // campaignNodeIndex, and that node is removed rather than sn itself.
                    tn = (FilterableTreeNode) AppSettings.campaignNodeIndex.get((((NodeInfo2) sn.getUserObject()).getUniqueId()));
                    ServiceLocator.getTreeManager().removeNode((short) 8, tn);
                    tn.removeFromParent();
                }
                AppSettings.contentPanel.refresh();
            }

            // mark the dependent caches as invalid:
            // =====================================
            AppContext.loadStateEW = 1;
            AppSettings.loadStateFC = 1;
            AppSettings.defectTreeChangedTypes.put((short) 10, "*");
            AppSettings.testTreeChangedTypes.put((short) 1, "*");
            AppSettings.testTreeChangedTypes.put((short) 2, "*");
            AppSettings.testTreeChangedTypes.put((short) 3, "*");
            AppSettings.testTreeChangedTypes.put((short) 6, "*");
            Vector vecClasses = new Vector();
            vecClasses.add(Short.valueOf((short) 7));
            vecClasses.add(Short.valueOf((short) 2));
            AppSettings.viewSettings.addThreads(vecClasses);

        // Loop only on the schedule at the campaign level, no deletion of sessions per se:
        // ================================================================================
        String originalCampaignId;
        String originalCampaignName;
        CNameAndIdArrayDescriptor sessDesc;
        CNameAndIdArrayDescriptor schedDesc;
        // The audit entries are written only when the delete succeeded.
        for (int i = 0; i < campaignIds.size(); i++) {
            // Ids and names share indexes, so position i names the same campaign in both vectors.
            originalCampaignId   = (String)campaignIds.get(i);
            originalCampaignName = (String)campaignNames.get(i);
            if (originalCampaignName == null) originalCampaignName = "";
            // A null name becomes empty, and a name of 254 or more characters is cut by
            // CTextUtils.left to 254 before it is audited.
            if (originalCampaignName.length() >= 254) originalCampaignName = CTextUtils.left(originalCampaignName, 254);

            // audit this change
            Calendar now = CCalendarUtils.getTimezonedInstance();
            // One audit row is written per campaign with the codes "8" and "110". The same
            // timestamp is reused for that campaign's session and schedule rows.
            ServiceLocator.getInserter().insertChange("8",
                                                    originalCampaignId,
                                                    CCalendarUtils.calendarToString(now),
                                                    "" + AppContext.currentUserId,
                                                    "110",
                                                    originalCampaignName);
            // are there related sessions?
            if ((sessDesc = (CNameAndIdArrayDescriptor) campSessSchedSessMap.get(Integer.parseInt(originalCampaignId))) != null) {
                // For example, campaign "12" with unscheduled sessions 40 and 41 gets one
                // insertChanges call with code "9", ids [40, 41] and the text "Due to parent
                // campaign [C_12] deletion". parseInt turns "12" into the Integer key 12.
                ServiceLocator.getInserter().insertChanges("9",
                                                   new Vector(sessDesc.idArray),
                                                   CCalendarUtils.calendarToString(now),
                                                   "" + AppContext.currentUserId,
                                                   "110",
                                                   "Due to parent campaign [C_" + originalCampaignId + "] deletion");
            }
            // are there related schedules?
            if ((schedDesc = (CNameAndIdArrayDescriptor) campSchedSchedMap.get(Integer.parseInt(originalCampaignId))) != null) {
                // Schedules are audited the same way with code "25". A campaign with no entry in
                // either map gets only its own row.
                ServiceLocator.getInserter().insertChanges("25",
                                                   new Vector(schedDesc.idArray),
                                                   CCalendarUtils.calendarToString(now),
                                                   "" + AppContext.currentUserId,
                                                   "110",
                                                   "Due to parent campaign [C_" + originalCampaignId + "] deletion");
            }
        }
        }

        // go back to the main panel:
        // =========================
        cleanup();
        // Runs after either outcome of the delete, so the panel closes after every submit.
        PanelNavigator.disposeDeleteCampaign();
    }


    // ===================================================================================================
    // Getters

    public ControlBar getButtonPanel() {
        return buttonPanel;
    }
}
