/*
 * Lets a user choose which tests belong to a campaign from a checkable test tree, and saves that
 * choice. The constructor reads the campaign's current test ids from the filter XML into
 * formerTestIds, builds the tree through TreeFactoryImpl2, and checks the nodes that match those
 * ids. submit() reads the checked test ids, offers to add implicit parent and child tests, and
 * asks for confirmation when tests were removed. It then writes an ordered list in which former
 * tests keep their old order and new tests follow. Finally it marks new tests as not executed on
 * each session of the campaign, deletes deprecated results and refreshes the main tree.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio_agent.SessionRunner;

import java.awt.BorderLayout;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CampaignTestsPanel extends BasePanel implements TreeSpecHost {
    private ControlBar toolbar;
    protected TreeFactoryImpl2 treeFactory;
    private boolean showingOnlySelectedNodes = false;

    /**
     * Test ids as Integers, in the order the filter XML lists them; submit() uses this order as
     * the base for the saved order.
     */
    private final Vector formerTestIds;

    public CampaignTestsPanel(ResultsTabsPanel pparent, String filterName, FilterableTreeNode root, Hashtable properties, Hashtable hcolumns, Node filterNode, boolean showingResults) {
        super(pparent);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[disp camp cont]  ", "disp panel list constructed");
        long buttonsRequired;
        buttonsRequired = 2L;
        ControlBar controlBar = new ControlBar(buttonsRequired, this);

        // Ids come from the id attribute of object elements matched by the path //object/@id;
        // parseInt throws if an id is not an integer.
        NodeList nl = CXmlDocumentFactory.getNodeObjListFromXPath(filterNode, "//object/@id");
        formerTestIds = new Vector();
        for (int i = 0; i < nl.getLength(); i++) {
            formerTestIds.add(Integer.parseInt(nl.item(i).getNodeValue()));
        }
        treeFactory = new TreeFactoryImpl2(this);
        treeFactory.setSelectStateMode(true);
        // With permission 706 and outside results display, the tree is built in a different first
        // mode and the button bar is added below; otherwise the panel is display-only.
        if (AppContext.hasPermission(706) && !showingResults)
        {
            treeFactory.buildTree((short) 9, (short) 8, (short) 7, root, properties, hcolumns);
        } else {
            treeFactory.buildTree((short) 2, (short) 8, (short) 7, root, properties, hcolumns);
        }
        Vector checkedNodes = new Vector();

        // Unlike the first query, this one uses a relative path from filterNode; each id is turned
        // into a node key, and ids with no node in the tree are skipped while staying in
        // formerTestIds.
        nl = CXmlDocumentFactory.getNodeObjListFromXPath(filterNode, "object");
        for (int i = 0; i < nl.getLength(); i++) {
            String key = NodeInfo2.uniqueIdFor((short) 6, Integer.parseInt(nl.item(i).getAttributes().getNamedItem("id").getNodeValue()));
            FilterableTreeNode node = (FilterableTreeNode) treeFactory.getNodeIndex().get(key);
            if (node != null) {
                checkedNodes.add(node);
            }
        }
        // Checks the nodes found above, so the tree opens with the campaign's current tests
        // selected.
        treeFactory.setNodesSelectState(checkedNodes, (short) 2);
        // Only a CampaignResultsPanel parent receives the category nodes of the built tree.
        if (pparent instanceof CampaignResultsPanel) {
            ((CampaignResultsPanel) pparent).setItems(treeFactory.getCategoryNodes(true));
        }

        // The root checkbox is selected first, and PanelNavigator then applies the selected-nodes
        // filter toggle using that checkbox.
        treeFactory.getTreeLayout().getRootCheckBox().setSelected(true);

        PanelNavigator.applySelectedNodesFilterToggle(this, treeFactory.getTreeLayout().getRootCheckBox());

        // Expands the whole tree only when fewer nodes are checked than the configured maximum, so
        // large selections start collapsed.
        if (checkedNodes.size() < AppContext.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
            treeFactory.expandAllFromRoot();
        }

        // build containing panel
        panel = new JPanel(new BorderLayout());
        panel.setBorder(AppSettings.cellBorder);

        panel.add(treeFactory.getPanel(), BorderLayout.CENTER);
        // Same condition as the tree mode above, so the button bar is shown only in the editable
        // mode.
        if (AppContext.hasPermission(706) &&
                !showingResults) {
            panel.add(controlBar.getButtonPanel(), BorderLayout.SOUTH);
        }
    }

    public ControlBar getToolbar() {
        return toolbar;
    }

    /**
     * Saves the checked tests as the campaign's test list. It stops without saving when nothing is
     * checked, when the removal confirmation returns true, or when the insert count differs from
     * the list size.
     */
    @Override
    public void submit() {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[disp camp cont]  ", "submit pressed");

        NodeInfo2 ni = (NodeInfo2) getParentPanel().getTreeTableNode().getUserObject();

        // Stays -1 when the parent is not a CampaignResultsPanel; that value is still passed to
        // the deletion of deprecated results below.
        int campaignId = -1;
        if (parentPanel instanceof CampaignResultsPanel) {
            campaignId = ((CampaignResultsPanel) parentPanel).getCampaignId();
        } else {
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[disp camp cont]  ", "parent is not a campaign");
        }

        Vector checkedNodes = treeFactory.getCheckedIdsOfType((short) 6);
        // An empty selection shows a localized error and returns before anything is written.
        if (checkedNodes.size() == 0) {
            CUtils.showErrorMessage(panel, AppContext.localization.getTerm("error.title.Missing_selection"), AppContext.localization.getTerm("error.content._Missing_selection", "element.test"), AppContext.localization.getTerm("error.resolution._Select_item", "element.some_tests", "element.tests"), JOptionPane.OK_OPTION);
            return;
        }

        // handle implicit parents / children
        Vector implicitParentsToAdd = ErrorHandler2.askAddParentTests(panel, checkedNodes);
        Vector implicitChildrenToAdd = ErrorHandler2.askAddChildTests(panel, checkedNodes);

        // A null answer means nothing is added; the appended ids may repeat ids already checked,
        // and the ordering below drops those repeats.
        if (implicitParentsToAdd != null) {
            checkedNodes.addAll(implicitParentsToAdd);
        }

        if (implicitChildrenToAdd != null) {
            checkedNodes.addAll(implicitChildrenToAdd);
        }


        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[disp camp cont]  ", "former ordered list of tests: " + formerTestIds);
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[disp camp cont]  ", "new list of tests: " + checkedNodes);

        /** check if some tests were removed from the campaign:
         *  - then ask for confirmation for deletion
         */
        Vector deselectedTests = CUtils.vectorMinus(formerTestIds, checkedNodes);
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[disp camp cont]  ", "-> old tests that are not present anymore: " + deselectedTests);
        // The check only runs for a CampaignResultsPanel parent; for other parents, removed tests
        // are saved without a prompt.
        if (deselectedTests.size() > 0) {
            if (parentPanel instanceof CampaignResultsPanel) {
                // When confirmDeleteResults returns true, submit returns and nothing is written.
                if (ErrorHandler2.confirmDeleteResults(panel, deselectedTests, campaignId)) {
                    return;
                }
            }
        }


        /** update the session/campaign test group statement with given ids
         *  => re-arrange tests in the given order:
         *  1. search where formerTests are needed in the new list (checkedNodes)
         *  2. add new tests at the end
         */
        Vector orderedList = new Vector();
        // Example: former ids [5, 3, 9] and checked ids [9, 12, 5] give [5, 9] after step 1,
        // leaving checkedNodes as [12]; step 2 then gives [5, 9, 12].
        if (formerTestIds != null) {
            for (int i = 0; i < formerTestIds.size(); i++) {
                Integer testId = (Integer) formerTestIds.get(i);
                if (checkedNodes.contains(testId)) {
                    if (!orderedList.contains(testId)) {
                        orderedList.add(testId);
                    }
                    // Removing the id here means that, after this loop, checkedNodes holds only
                    // the ids that were not former tests; step 2 and newlyAddedTests rely on this.
                    // removeElement drops only the first match.
                    checkedNodes.removeElement(testId);
                }
            }
        }
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[disp camp cont]  ", "-> step1: copy the former tests with their original order: " + orderedList);
        // The contains check keeps ids that appear twice in checkedNodes from being added twice.
        for (int i = 0; i < checkedNodes.size(); i++) {
            Integer testId = (Integer) checkedNodes.get(i);
            if (!orderedList.contains(testId)) {
                orderedList.add(testId);
            }
        }
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[disp camp cont]  ", "-> step2: add the newly added tests: " + orderedList);

        // pass the check to the DB engine
        int rowsInserted = ServiceLocator.getInserter().affectCampaignTests(orderedList, "" + ni.getId());
        // When the count differs, submit returns after the trace, so no session presetting, result
        // deletion or refresh happens.
        if (rowsInserted != orderedList.size()) {
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel crt camp]  ", "number of inserted rows: " + rowsInserted + " - should be " + orderedList.size() + " !!!");
            return;
        }


        /** if new tests have been added, mark them as not executed for existing sessions
         */
        Vector newlyAddedTests = CUtils.vectorMinus(checkedNodes, formerTestIds);
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[disp camp cont]  ", "-> newly added tests: " + newlyAddedTests);
        // newlyAddedTests is taken from checkedNodes, which at this point holds only ids added by
        // this submit.
        if (newlyAddedTests.size() > 0) {
            if (parentPanel instanceof CampaignResultsPanel) {
                Vector campaignIdsAsVector = new Vector();
                campaignIdsAsVector.add("" + campaignId);
                // The keys of the map read from the response are cast to Integer and used as
                // session ids; each session gets the new tests preset as not executed.
                String responseDBUser = ServiceLocator.getReader().findSessionsFor(campaignIdsAsVector);
                LinkedHashMap lh = ErrorHandler2.readIdToNameLinkedFromXml(responseDBUser);

                Vector keys = new Vector(lh.keySet());
                for (int i = 0; i < keys.size(); i++) {
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[disp camp cont]  ", "    * presetting new tests on session " + keys.get(i));
                    SessionRunner.presetAllTestsNotExecuted(((Integer) keys.get(i)).intValue(), newlyAddedTests);
                }
            }
        }

        int nbResultsDeletedForSession = ServiceLocator.getDeleter().deleteDeprecatedResultsOfCampaign("" + campaignId);
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[disp camp cont]  ", "" + nbResultsDeletedForSession + " results deleted");
        // The main content panel is refreshed before the campaign node is looked up by its unique
        // id and expanded again.
        AppSettings.contentPanel.refresh();
        String key = ni.getUniqueId();
        FilterableTreeNode mySessionNode = (FilterableTreeNode) AppContext.getCampaignNodeIndex().get(key);

        ObjectTreeManager tf = AppSettings.contentPanel.getTreePanel().getTreeFactory();
        tf.expandNode(mySessionNode);
    }

    @Override
    public boolean getShowingOnlySelectedNodes() {
        return showingOnlySelectedNodes;
    }

    @Override
    public ObjectTreeManager getTreeFactory() {
        return treeFactory;
    }

    /**
     * Column selection has no effect on this panel.
     */
    @Override
    public void setSelectedColumns(Vector columnVector) {
    }

    /**
     * Only stores the flag that getShowingOnlySelectedNodes returns; it does not change the tree
     * itself.
     */
    @Override
    public void setShowingOnlySelectedNodes(boolean b) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[disp camp cont]  ",
                "setting showing only selected nodes to " + b + "...");
        showingOnlySelectedNodes = b;
    }


}
