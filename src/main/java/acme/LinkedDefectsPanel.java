/*
 * Lets the user choose the defects linked to test executions of a campaign session. The
 * constructor works out, once, the executions of the tests selected in the session's results tree
 * on its selected agent instance. It then builds a defect tree from a copy of the report model and
 * checks the defects already linked to those executions. submit sends the checked defect ids, with
 * those execution ids, to the inserter and refreshes the session results; cancel only disposes the
 * chooser. Every id list read from the server is parsed by idsOf.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;
import java.awt.BorderLayout;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import org.w3c.dom.NodeList;

/**
 * Defect chooser of a campaign session's results: links the checked defects to the executions of
 * the tests selected in the results tree, on the selected agent instance. The campaign session
 * counterpart of DefectLinkPanel (exploratory sessions) and LinkDefectsPanel (manual launcher).
 */
public class LinkedDefectsPanel extends ResultsTabsPanel implements TreeSpecHost
{
    protected DefectTreeFactory defectTree;
    private final ControlBar buttonsPanel;
    private boolean showingOnlySelectedNodes = false;
    private final SessionDisplayPanel2 sessionPanel;
    /** the executions the defects are linked to */
    private final Vector executionIds;

    public LinkedDefectsPanel(final SessionDisplayPanel2 sessionPanel)
    {
        super(null);
        this.sessionPanel = sessionPanel;

        // the executions of the selected tests on the selected agent instance
        Vector lTestIds = new Vector();
        // getSelectedNodes may return null, which leaves the test id list empty; otherwise each
        // node's NodeInfo2 id becomes an Integer.
        Vector lSelectedNodes = sessionPanel.getResultsTree().getSelectedNodes();
        if (lSelectedNodes != null)
        {
            for (int i = 0; i < lSelectedNodes.size(); i++)
            {
                lTestIds.add(Integer.valueOf(((NodeInfo2) ((FilterableTreeNode) lSelectedNodes.get(i)).getUserObject()).getId()));
            }
        }
        // The ids are sent as strings. The execution ids are fixed here, so submit acts on the
        // tree selection made when the panel opened.
        executionIds = idsOf(ServiceLocator.getReader().getTestExecutionsOnAgentInstanceXml("" + sessionPanel.getSessionId(), lTestIds,
            "" + sessionPanel.getSelectedAgent(), "" + sessionPanel.getSelectedInstance()));

        buttonsPanel = new ControlBar(0L + 1L + 2L, this);

        // The defect tree is built from a copy of the freshly loaded report model.
        ServiceLocator.getTreeManager().refresh(true);
        // The tree manager is refreshed before AppSettings.defectTreeModel is read, and the copied
        // tree, not the model, is indexed and handed to the factory.
        FilterableTreeNode lBareTree = ObjectTreeManager.copyTree((short) 9, AppSettings.defectTreeModel);
        Hashtable lNodeIndex = new Hashtable();
        Hashtable lSearchIndex = new Hashtable();
        ObjectTreeManager.indexTree(lBareTree, lNodeIndex, lSearchIndex);
        defectTree = new DefectTreeFactory(this);
        defectTree.buildTree((short) 1, lBareTree, lNodeIndex, lSearchIndex);

        // the defects already linked to these executions are checked
        Vector lConnIndexes = new Vector();
        // The connection index list holds the single value 0.
        lConnIndexes.add(Integer.valueOf(0));
        // With no executions the query is skipped and no defect starts checked.
        Vector lLinkedIds = executionIds.isEmpty() ? new Vector() : idsOf(ServiceLocator.getReader().getDefectsOfTestExecutionsXml(executionIds, lConnIndexes));
        Vector lLinkedNodes = new Vector();
        for (int i = 0; i < lLinkedIds.size(); i++)
        {
            // Linked ids are looked up with the same type code 10 that submit uses to read the
            // checked ids; an id with no node in this tree is skipped.
            FilterableTreeNode lNode = (FilterableTreeNode) defectTree.getNodeIndex().get(NodeInfo2.uniqueIdFor((short) 10, ((Integer) lLinkedIds.get(i)).intValue()));
            if (lNode != null)
            {
                lLinkedNodes.add(lNode);
            }
        }
        defectTree.setNodesSelectState(lLinkedNodes, (short) 2);
        defectTree.getTreeLayout().getRootNode().setSelected(true);
        PanelNavigator.applySelectedNodesFilterToggle(this, defectTree.getTreeLayout().getRootNode());
        // Full expansion happens only while the linked nodes stay below the configured maximum.
        // With a maximum of 50, for example, 49 linked nodes expand the tree and 50 do not.
        if (lLinkedNodes.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded())
        {
            defectTree.expandAll();
        }

        JTabbedPane lPane = new JTabbedPane();
        lPane.setFont(AppSettings.normalPlainFont);
        lPane.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
        lPane.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        lPane.addTab(AppSettings.localization.getTerm("label.Linked_defects"), null, defectTree.getPanel(),
            AppSettings.localization.getTerm("tooltip.item._link_to", "element.some_defects"));

        core = new JPanel(new BorderLayout());
        core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        core.add(lPane, BorderLayout.CENTER);
        core.add(buttonsPanel.getButtonPanel(), BorderLayout.SOUTH);
    }

    /** the ids of a &lt;list&gt;&lt;object id=".."/&gt;&lt;/list&gt; document, as Integers */
    private static Vector idsOf(String pXml)
    {
        Vector lIds = new Vector();
        // The XPath takes the id attribute of every object element under the list root. An empty
        // list gives an empty Vector, and a non-numeric id makes parseInt throw
        // NumberFormatException.
        NodeList lNodes = CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(pXml), "list/object/@id");
        for (int i = 0; i < lNodes.getLength(); i++)
        {
            lIds.add(Integer.valueOf(Integer.parseInt(lNodes.item(i).getNodeValue())));
        }
        return lIds;
    }

    @Override
    public void cancel()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel dfct ch ]  ", "cancel pressed");
        PanelNavigator.disposeDefectChooser();
    }

    /**
     * Replaces the defects linked to the executions by the checked ones; the results are shown
     * again once the links are stored.
     */
    @Override
    public void submit()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel dfct ch ]  ", "submit pressed");

        Vector lDefectIds = defectTree.getCheckedIdsOfType((short) 10);
        // Only a result of exactly -1 counts as a failure; then a restart is proposed and the
        // chooser stays open.
        if (ServiceLocator.getInserter().linkDefectsToExecution(0, lDefectIds, executionIds) == -1)
        {
            ErrorHandler2.promptRestartOnSqlError();
            return;
        }

        // The results are reloaded for the agent and instance selected at this moment, and only
        // then is the chooser disposed.
        sessionPanel.refreshResults(sessionPanel.getSelectedAgent(), sessionPanel.getSelectedInstance());
        PanelNavigator.disposeDefectChooser();
    }

    @Override
    public ObjectTreeManager getTreeFactory()
    {
        return defectTree;
    }

    @Override
    public void setSelectedColumns(Vector selectedColumns) {}

    @Override
    public boolean getShowingOnlySelectedNodes()
    {
        return showingOnlySelectedNodes;
    }

    @Override
    public void setShowingOnlySelectedNodes(boolean showingOnlySelectedNodes)
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel dfct ch ]  ", "setting showing only selected nodes...");
        // This only records the flag.
        this.showingOnlySelectedNodes = showingOnlySelectedNodes;
    }

    public ControlBar getButtonsPanel()
    {
        return buttonsPanel;
    }
}
