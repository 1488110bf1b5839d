/*
 * Shows a tree of SUT nodes for one defect, in mode 1 ("Found in") or mode 2 ("Fixed in"). The
 * constructor builds the tree, checks the SUT ids it was given and applies the selected-nodes
 * filter. When the panel is not editable, submit sends the checked SUT names to the link call and
 * writes a change record from the previous selection to the new one. It can also send an email,
 * and it then reapplies the filter. fromVersions carries the previous selection between submits,
 * and the button bar is shown only in the non-editable case where submit acts.
 */
package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class DefectSutDisplayPanel extends BasePanel implements TreeSpecHost {

    private ControlBar buttonPanel;

    protected SutTreePanel treeFactory;

    /**
     * Only stored and returned through the getter; nothing in this class reads it to change the
     * tree.
     */
    private boolean showingOnlySelectedNodes = false;

    // 1: found in, 2: fixed in
    private final short sutMode;
    /**
     * When true, the tree is built with build mode 8, no button bar is added and submit does
     * nothing. When false, mode 1 is used and the button bar is added.
     */
    private final boolean editable;

    /**
     * Starts as the defectIds argument and is replaced by the checked names after each submit that
     * writes a change record. Each change entry therefore shows the previous submit's selection on
     * its left side.
     */
    private Vector fromVersions;

    public DefectSutDisplayPanel(ResultsTabsPanel parent,
                              String tabName,
                              FilterableTreeNode rootTreeNode,
                              Vector sutIds, Vector defectIds,
                              Hashtable nodeMap, Hashtable indexMap,
                              short sutMode,
                              boolean editable) {

        super(parent);

        this.sutMode = sutMode;
        this.editable = editable;

        fromVersions = defectIds;


        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp def sut  ]  ", "disp panel list constructed");

        // The control bar is created for every panel, but its button panel is placed in the layout
        // only when the panel is not editable.
        ControlBar controlBar = new ControlBar(0L + 2L, this);
        this.buttonPanel = controlBar;

        this.treeFactory = new SutTreePanel(this);

        this.treeFactory.setSelectStateMode(true);

        // Only node type 11 is passed to build, and the same type is used below to form unique ids
        // and, in submit, to read checked names.
        Vector types = new Vector();
        types.add(Short.valueOf((short) 11));

        // Both modes build, preselect and filter the tree the same way. Any sutMode other than 1
        // or 2 skips all of this, so build is never called.
        if (sutMode == 1) {
            if (editable) {
                this.treeFactory.build((short) 8, types, rootTreeNode, nodeMap, indexMap);
            } else {
                this.treeFactory.build((short) 1, types, rootTreeNode, nodeMap, indexMap);
            }


            Vector items = new Vector();

            for (int i = 0; i < sutIds.size(); i++) {

                // Each entry of sutIds must be an Integer or the cast throws. An id whose unique
                // id is not in the node index is skipped without notice, so items may be shorter
                // than sutIds.
                String uniqueId = NodeInfo2.uniqueIdFor((short) 11, ((Integer) sutIds.get(i)).intValue());
                FilterableTreeNode node = (FilterableTreeNode) treeFactory.getNodeIndex().get(uniqueId);
                if (node != null) {
                    items.add(node);
                }
            }

            // Gives the gathered nodes select state 2, then marks the stats panel selected before
            // handing it to the filter toggle.
            this.treeFactory.setNodesSelectState(items, (short) 2);
            this.treeFactory.getTreeLayout().getStatsPanel().setSelected(true);
            PanelNavigator.applySelectedNodesFilterToggle(this, this.treeFactory.getTreeLayout().getStatsPanel());
            // Expansion needs the count strictly below the configured maximum: with a limit of 20,
            // 19 matched nodes expand the whole tree and 20 do not.
            if (items.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
                this.treeFactory.expandAll();
            }
        }
        else if (sutMode == 2) {
            if (editable) {
                this.treeFactory.build((short) 8, types, rootTreeNode, nodeMap, indexMap);
            } else {
                this.treeFactory.build((short) 1, types, rootTreeNode, nodeMap, indexMap);
            }


            Vector items = new Vector();

            for (int i = 0; i < sutIds.size(); i++) {

                String uniqueId = NodeInfo2.uniqueIdFor((short) 11, ((Integer) sutIds.get(i)).intValue());
                FilterableTreeNode node = (FilterableTreeNode) treeFactory.getNodeIndex().get(uniqueId);
                if (node != null) {
                    items.add(node);
                }
            }

            this.treeFactory.setNodesSelectState(items, (short) 2);
            this.treeFactory.getTreeLayout().getStatsPanel().setSelected(true);
            PanelNavigator.applySelectedNodesFilterToggle(this, this.treeFactory.getTreeLayout().getStatsPanel());
            if (items.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
                this.treeFactory.expandAll();
            }
        }
        // The tree fills the centre; the button bar goes south only in the non-editable case.
        this.panel = new JPanel(new BorderLayout());
        this.panel.setBorder(AppSettings.cellBorder);
        this.panel.add(this.treeFactory.getPanel(), BorderLayout.CENTER);
        if (!editable) {
            this.panel.add(controlBar.getButtonPanel(), BorderLayout.SOUTH);
        }
    }

    @Override
    public boolean getShowingOnlySelectedNodes() {
        return showingOnlySelectedNodes;
    }

    @Override
    public ObjectTreeManager getTreeFactory() {
        return treeFactory;
    }

    @Override
    public void setSelectedColumns(Vector columns) {
    }

    @Override
    public void setShowingOnlySelectedNodes(boolean showingOnlySelectedNodes) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp def sut  ]  ", "setting showing only selected nodes to " + showingOnlySelectedNodes + "...");
        this.showingOnlySelectedNodes = showingOnlySelectedNodes;
    }

    @Override
    public ControlBar getActionPanel() {
        return buttonPanel;
    }

    @Override
    public void submit() {

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp def sut  ]  ", "submit pressed");

        if (!editable) {

            // The model's current node must hold a NodeInfo2 as user object, or the cast throws.
            final NodeInfo2 presentTreeNode = (NodeInfo2) model.getTreeTableNode().getUserObject();

            // Both values become strings by concatenation, so a null name gives the text null
            // rather than throwing.
            final String defectId = "" + presentTreeNode.getId();
            final String defectName = "" + presentTreeNode.getName();


            // Stays -1 unless a link call runs; the check after both branches depends on this.
            int result = -1;

            Vector toVersions;
            if (sutMode == 1) {
                // The checked names are read twice. selectedSuts goes to the link call, while
                // toVersions feeds the change text and becomes the next fromVersions.
                final Vector selectedSuts = treeFactory.getCheckedNodeNames((short) 11);
                toVersions = treeFactory.getCheckedNodeNames((short) 11);
                // With no checked node, the user sees an error dialog and submit returns before
                // linking, recording or emailing anything.
                if (selectedSuts.size() <= 0) {
                    CUtils.showErrorMessage(panel,
                            AppSettings.localization.getTerm("error.title.Missing_selection"),
                            AppSettings.localization.getTerm("error.content._Missing_selection", "element.sut"),
                            AppSettings.localization.getTerm("error.resolution._Select_item", "element.a_sut", "element.suts"),
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // The first argument carries the mode: 1 here, 2 in the other branch.
                result = ServiceLocator.getInserter().linkDefectsToSuts((short) 1, defectId, selectedSuts);
                if (result != selectedSuts.size()) {
                }
            } else {
                final Vector selectedSuts = treeFactory.getCheckedNodeNames((short) 11);
                toVersions = treeFactory.getCheckedNodeNames((short) 11);
                if (selectedSuts.size() <= 0) {
                    CUtils.showErrorMessage(panel,
                            AppSettings.localization.getTerm("error.title.Missing_selection"),
                            AppSettings.localization.getTerm("error.content._Missing_selection", "element.sut"),
                            AppSettings.localization.getTerm("error.resolution._Select_item", "element.a_sut", "element.suts"),
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
                result = ServiceLocator.getInserter().linkDefectsToSuts((short) 2, defectId, selectedSuts);
                if (result != selectedSuts.size()) {
                }
            }

            // Only a link result other than -1 leads to the change record, the email and the
            // refilter.
            if (result != -1) {

                Vector emailContent = new Vector();
                // One timestamp is shared by the change record and the email.
                Calendar cal = CCalendarUtils.getTimezonedInstance();
                if (sutMode == 1) {
                    // The change text joins both vectors' toString forms, for example [a, b] -->
                    // [a, c]. The branches differ only in the code passed after the user id and in
                    // the email label.
                    ServiceLocator.getInserter().insertChange("10", "" + defectId, CCalendarUtils.calendarToString(cal),
                                                                                                                                 "" + AppSettings.currentUserId, "74",
                                                                                                                                 "" + fromVersions + " --> " + toVersions);
                    emailContent.add("Found in: " + fromVersions + " --> " + toVersions);
                } else {
                    ServiceLocator.getInserter().insertChange("10", "" + defectId, CCalendarUtils.calendarToString(cal),
                                                                                                                                 "" + AppSettings.currentUserId, "75",
                                                                                                                                 "" + fromVersions + " --> " + toVersions);
                    emailContent.add("Fixed in: " + fromVersions + " --> " + toVersions);
                }

                // From here on, the new selection is the baseline for the next submit in this
                // panel.
                fromVersions = toVersions;

                // Email is sent only when the status-change-only setting is off. The thread is
                // started and not joined, so submit does not wait for it.
                if (!AppSettings.applicationConfigBackup.isEmailNotificationOnlyOnStatusChangeEnabled()) {
                    final String emailAddress = ServiceLocator.getReader().getEmailAddress(defectId);
                    new DefectEmailThread(CCalendarUtils.calendarToString(cal), emailContent, emailAddress, AppSettings.currentBuildName).start();
                }

                // Reapplies the stats-panel filter toggle after the links change, in the same
                // order as the constructor.
                this.treeFactory.getTreeLayout().getStatsPanel().setSelected(true);
                PanelNavigator.applySelectedNodesFilterToggle(this, this.treeFactory.getTreeLayout().getStatsPanel());

            }
        }
    }
}
