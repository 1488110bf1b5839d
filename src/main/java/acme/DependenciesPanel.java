/*
 * Edits which tests the selected test depends on, in two tabs. Each tab holds a
 * TestDependencyPanel over a fresh tree from the shared test tree model, seeded with the reader's
 * "from" or "to" dependency XML for this one test id. submit stores the checked type-6 ids from
 * both trees in fields, minus the test's own id. saveDependencies then writes them and, only if
 * every row is written, logs a change and rebuilds both trees. Afterwards submit reloads the from
 * and to test XML into a TestDependencyGraph and opens the graph view if it reports any cycle ids.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.w3c.dom.Document;

public class DependenciesPanel extends BasePanel {
    private ControlBar actionBar;
    /**
     * The test being edited, read once from the parent's tree-table node; every dependency query
     * and save uses its id.
     */
    private final TestNode selectedItem;
    final JTabbedPane tabs;
    TestDependencyPanel fromTree;
    TestDependencyPanel toTree;
    /**
     * submittedId, fromIds and toIds are set by submit and read by saveDependencies, so
     * saveDependencies needs submit to have run first.
     */
    private int submittedId;
    private Vector fromIds;
    private Vector toIds;


    public DependenciesPanel(ResultsTabsPanel newModel) {
        super(newModel);

        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[disp test dep ]  ", "disp panel list constructed");
        selectedItem = (TestNode)newModel.getTreeTableNode().getUserObject();


        long mode = 0L + 2L;
        actionBar = new ControlBar(mode,this);


        // Both trees must exist before buildTabs runs, because it adds fromTree.getPanel() and
        // toTree.getPanel() to the tabs.
        fromTree = buildFromTree();
        toTree = buildToTree();

        tabs = buildTabs();
        tabs.setBorder(AppSettings.cellBorder);


        panel = new JPanel(new BorderLayout());
        panel.setBorder(AppSettings.cellBorder);

        panel.add(tabs, BorderLayout.CENTER);

        // Without permission 611 the panel shows only the tabs and has no submit bar.
        if (AppSettings.hasPermission(611))
            panel.add(actionBar.getButtonPanel(), BorderLayout.SOUTH);

    }


    private JTabbedPane buildTabs() {
        JTabbedPane tabs = new JTabbedPane();
        tabs.setFont(AppSettings.normalPlainFont);
       tabs.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
        tabs.setBorder(AppSettings.cellBorder);
        tabs.addTab(AppSettings.localization.getTerm("titled_border.From"), null, fromTree.getPanel(),AppSettings.localization.getTerm("tooltip.item._get","label.from_tests"));

        tabs.addTab(AppSettings.localization.getTerm("titled_border.To"), null, toTree.getPanel(),AppSettings.localization.getTerm("tooltip.item._get","label.to_tests"));
        return tabs;
    }



    /**
     * Wraps the test id in a one-element Vector for the reader. It builds a new root with copyTree
     * and new node and sub-node indexes, so this tab has its own tree. It passes the document's
     * first child as the dependency data, with mode 1. It assigns fromTree as well as returning
     * it.
     */
    private TestDependencyPanel buildFromTree() {
        Vector deps = new Vector();
        deps.add(Integer.valueOf(selectedItem.getId()));
        Document fromDeps = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getFromDependenciesXml(deps));
        FilterableTreeNode root = ObjectTreeManager.copyTree((short) 7, AppSettings.getTestTreeModel());
        Hashtable treeNodeIndex = new Hashtable();
        Hashtable subNodeIndex = new Hashtable();
        ObjectTreeManager.indexTree(root, treeNodeIndex, subNodeIndex);
        fromTree=  new TestDependencyPanel(this, null, root, fromDeps.getFirstChild(), (short) 1,treeNodeIndex, subNodeIndex);

        return fromTree;
    }


    /**
     * Mirrors buildFromTree, using getToDependenciesXml and mode 2, and assigns toTree.
     */
    private TestDependencyPanel buildToTree() {
        Vector deps = new Vector();
        deps.add(Integer.valueOf(selectedItem.getId()));
        Document toDeps = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getToDependenciesXml(deps));
        FilterableTreeNode toRoot = ObjectTreeManager.copyTree((short) 7, AppSettings.getTestTreeModel());
        Hashtable toTreeNodeIndex = new Hashtable();
        Hashtable toSubNodeIndex = new Hashtable();
        ObjectTreeManager.indexTree(toRoot, toTreeNodeIndex, toSubNodeIndex);
        toTree =  new TestDependencyPanel(this, null, toRoot, toDeps.getFirstChild(),(short) 2, toTreeNodeIndex, toSubNodeIndex);

        return toTree;
    }

    /**
     * Reads the select-all checkbox before the tree is replaced, copies that state onto the new
     * tree's checkbox and reapplies the filter toggle. This way a rebuild keeps whether only
     * selected nodes are shown. The tab update runs later on the event thread through
     * TabRefreshTask16.
     */
    public void refreshFromTree() {
        boolean selectAllValue = ((TreeFactoryImpl2)fromTree.getTreeFactory()).getTreeLayout().getSelectAllCheckBox().isSelected();
        fromTree = buildFromTree();
        ((TreeFactoryImpl2)fromTree.getTreeFactory()).getTreeLayout().getSelectAllCheckBox().setSelected(selectAllValue);
        PanelNavigator.applySelectedNodesFilterToggle(fromTree, ((TreeFactoryImpl2)fromTree.getTreeFactory()).getTreeLayout().getSelectAllCheckBox());
        SwingUtilities.invokeLater(new TabRefreshTask16(this));
    }

    /**
     * Same steps as refreshFromTree for the "to" tree, with the tab update deferred through
     * RefreshTabRunnable.
     */
    public void refreshToTree() {

        boolean selectAllValue = ((TreeFactoryImpl2)toTree.getTreeFactory()).getTreeLayout().getSelectAllCheckBox().isSelected();
        toTree = buildToTree();
        ((TreeFactoryImpl2)toTree.getTreeFactory()).getTreeLayout().getSelectAllCheckBox().setSelected(selectAllValue);
        PanelNavigator.applySelectedNodesFilterToggle(toTree, ((TreeFactoryImpl2)toTree.getTreeFactory()).getTreeLayout().getSelectAllCheckBox());
        SwingUtilities.invokeLater(new RefreshTabRunnable(this));
    }


    @Override
    public ControlBar getActionPanel() {
        return actionBar;
    }



    @Override
    public void submit() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp test dep ]  ", "submit pressed");
        submittedId = selectedItem.getId();

        // Only checked nodes of type 6 are collected; other checked node types are ignored.
        fromIds = fromTree.getTreeFactory().getCheckedIdsOfType((short) 6);
        toIds = toTree.getTreeFactory().getCheckedIdsOfType((short) 6);

        // remove the test that is the subject of the properties pages
        fromIds.remove(new Integer(submittedId));
        toIds.remove(new Integer(submittedId));

        // Saving comes before the cycle check, so the graph is built from what was just written. A
        // cycle does not undo the save; it only opens the graph view.
        saveDependencies();

        // now we have to verify that neither tree contain circular dependencies
        Document oldFromXml = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getFromTestsXml());
        Document oldToXml = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getToTestsXml());

        TestDependencyGraph graph = new TestDependencyGraph(oldFromXml.getFirstChild(), oldToXml.getFirstChild());
        Vector cycleIds = graph.findCycleIds();

        // Counts ids in the returned vector; any non-empty result, for example two ids on one
        // loop, opens the graph.
        int noOfCycles = cycleIds.size();

        if (noOfCycles > 0) {
            PanelNavigator.showDependencyGraph(true);
        }
    }


    public void saveDependencies() {
        // The counts returned by both writes must add up to the number of ids sent. For example, 2
        // parents and 3 children need fromCount + toCount == 5; anything else takes the failure
        // branch.
        int fromCount = ServiceLocator.getInserter().replaceTestParents(fromIds, "" + submittedId);
        int toCount = ServiceLocator.getInserter().replaceChildTests(toIds, "" + submittedId);
        if ((fromCount + toCount) == (fromIds.size() + toIds.size())) {
            Calendar currentDate = CCalendarUtils.getTimezonedInstance();
            String saveDate = CCalendarUtils.calendarToString(currentDate);
            ServiceLocator.getInserter().insertChange("6", "" + submittedId, saveDate, "" + AppSettings.currentUserId, "60", "");
        } else {
            // When the counts don't match, the session is cleared and the content panel selection
            // reset, and the method returns without refreshing the trees.
            AppSettings.currentSession = null;
            AppContext.contentPanel.selectNode(false, null, false);
            return;
        }

        // The filter toggles are applied to the current trees, then both trees are rebuilt, and
        // the refresh methods reapply the toggle on the new ones.
        PanelNavigator.applySelectedNodesFilterToggle(fromTree, ((TreeFactoryImpl2)fromTree.getTreeFactory()).getTreeLayout().getSelectAllCheckBox());
        PanelNavigator.applySelectedNodesFilterToggle(toTree, ((TreeFactoryImpl2) toTree.getTreeFactory()).getTreeLayout().getSelectAllCheckBox());

        refreshFromTree();
        refreshToTree();

    }

}
