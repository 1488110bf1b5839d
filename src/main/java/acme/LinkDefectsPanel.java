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

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Link several defects to a test case/set.
 * 
 */
public class LinkDefectsPanel extends ResultsTabsPanel implements TreeSpecHost {

    protected DefectTreeFactory defectTree;
    //button bar
    private final ControlBar buttonBar;
    private boolean showingOnlySelected = false;
    private final Vector<Integer> defectIds;
    private final LauncherStatus source;

    /**
     * Basic Constructor
     *
     * @param testDetailsPanel    the panel that called this and that will be called once the
     *                      linking process has completed.
     */
    public LinkDefectsPanel(final LauncherStatus testDetailsPanel) {
        this.source = testDetailsPanel;
        // The same ids are used to build the XML here and are sent again in
        // getTestExecutionsOnInstanceXml on submit, so both reflect the selection at open time.
        final Vector<?> nodes = testDetailsPanel.getState().getSelectedNodes();
        defectIds = new Vector<Integer>();
        for (int i = 0; i < nodes.size(); i++) {
            final FilterableTreeNode currentNode = (FilterableTreeNode) nodes.get(i);
            final TestNode temp = (TestNode) currentNode.getUserObject();
            defectIds.add(Integer.valueOf(temp.getId()));
        }

       // the defects (of connector 0) already linked to the executions of these tests on this
       // instance, which submit links again with the ones ticked
       final Vector<Integer> vctElements = new Vector<Integer>();
       vctElements.add(Integer.valueOf(0));

       final String xml = ServiceLocator.getReader().getDefectsOfTestExecutionsXml(AgentResolver.readIdList(ServiceLocator.getReader()
           .getTestExecutionsOnInstanceXml("" + testDetailsPanel.getPort(), defectIds, "" + testDetailsPanel.getPid())), vctElements);

       final Document doc = CXmlDocumentFactory.createXMLDoc(xml);
       final Node root = doc.getFirstChild();

        // cancel and submit buttons
        buttonBar = new ControlBar(0L + 1L + 2L, this);

        // Busy is set to true here and is not reset anywhere in this class.
        ServiceLocator.getTreeManager().refresh(true);

        final FilterableTreeNode defectModel  = ObjectTreeManager.copyTree((short) 9, AppSettings.defectTreeModel);
        final Hashtable tableBtwnTreeModNNodeId = new Hashtable();
        final Hashtable tableBtwnNodeTypeAndNodeId = new Hashtable();

        ObjectTreeManager.indexTree(defectModel, tableBtwnTreeModNNodeId, tableBtwnNodeTypeAndNodeId);

        defectTree = new DefectTreeFactory(this);
        defectTree.buildTree(
              (short) 1
            , defectModel
            , tableBtwnTreeModNNodeId
            , tableBtwnNodeTypeAndNodeId);

        //preselect here...
        final NodeList ndProducts;
        Vector<FilterableTreeNode> selectedTestNodes = new Vector<FilterableTreeNode>();
        FilterableTreeNode temp;
        String nodeName;
        // If nothing is linked yet, nothing is preselected and the tree still opens.
        ndProducts = CXmlDocumentFactory.getNodeObjListFromXPath(root, "object");
        for (int i = 0; i < ndProducts.getLength(); i++) {
            //need to select these
            nodeName = NodeInfo2.uniqueIdFor((short) 10, Integer.parseInt(ndProducts.item(i).getAttributes().getNamedItem("id").getNodeValue()));
            temp = (FilterableTreeNode) defectTree.getNodeIndex().get(nodeName);
            // Ids not in the copied tree, for example filtered out, are skipped quietly.
            if (temp != null) {
               selectedTestNodes.add(temp);
            }
        }

        defectTree.setNodesSelectState(selectedTestNodes, (short) 2);

        //activate edit results toggle
        defectTree.getTreeLayout().getSelectionToggle().setSelected(true);
        //set focus to toggle
        PanelNavigator.applySelectedNodesFilterToggle(this, defectTree.getTreeLayout().getSelectionToggle());

        // Expand all nodes if number of selected nodes is fewer than max number expanded nodes.
        if (selectedTestNodes.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
            defectTree.expandAll();
        }

        //tabs
        final JTabbedPane tabs = new JTabbedPane();
        tabs.setFont(AppSettings.normalPlainFont);
        tabs.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
        tabs.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        tabs.addTab(AppSettings.localization.getTerm("label.Linked_defects")
        , null
        , defectTree.getPanel()
        , AppSettings.localization.getTerm("tooltip.item._link_to", "element.some_defects"));

        core = new JPanel(new BorderLayout());
        core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        core.add(tabs, BorderLayout.CENTER);
        core.add(buttonBar.getButtonPanel(), BorderLayout.SOUTH);
    }

    /** Interface method. */
    @Override
    public void cancel() {
         CTraceUtils.trace((short) 3, AppSettings.traceLevel
         , true
          , "[panel dfct ch ]  "
          , "cancel pressed");
         PanelNavigator.disposeDefectChooser();
    }

    //Interface method.
    @Override
    public void submit() {
         CTraceUtils.trace((short) 3, AppSettings.traceLevel
         , true
          , "[panel dfct ch ]  "
          , "submit pressed");

        //extract info
        final Vector<Integer> selectedDefectIds = defectTree.getCheckedIdsOfType((short) 10);

        final String xml = ServiceLocator.getReader().getTestExecutionsOnInstanceXml("" + source.getPort(), defectIds,  source.getPid() + "");

        final Document doc = CXmlDocumentFactory.createXMLDoc(xml);

        final Vector<Integer> notLinkedObjects = new Vector<Integer>();
        // Each id attribute of a list/object element in the reply counts as an object that is not
        // linked and goes to updateLinks.
        final NodeList ndObjects = CXmlDocumentFactory.getNodeObjListFromXPath(doc, "list/object/@id");
        Node nnn;
        for (int i = 0; i < ndObjects.getLength(); i++) {
            nnn = ndObjects.item(i);
            notLinkedObjects.add(Integer.valueOf(Integer.parseInt(nnn.getNodeValue())));
        }

        final int RETURN_CODE =
        ServiceLocator.getInserter().linkDefectsToExecution(
        0,
        (Vector) selectedDefectIds,
        (Vector) notLinkedObjects);
        // -1 is treated as a database error: the user is asked to restart and the panel stays
        // open.
        if (RETURN_CODE == -1) {
        ErrorHandler2.promptRestartOnSqlError();
        }
        else {
            // The caller is stopped only on success, before the link panel closes.
            source.stop();
            //return
            PanelNavigator.disposeDefectChooser();
        }
    }

    //implement interface method
    @Override
    public ObjectTreeManager getTreeFactory() {
        return defectTree;
    }

    /**
     * Interface method.
     * Not used for this panel.
     * @param vCol      .
     */
    @Override
    public void setSelectedColumns(final Vector vCol) {
    }

    /**
     * Indicates whether only selected nodes are displayed.
     * @return true if only selected nodes are being displayed.
     */
    @Override
    public boolean getShowingOnlySelectedNodes() {
        return showingOnlySelected;
    }

    /**
     * @return the button bar for this panel.
     */
    public ControlBar getButtonBar() {
        return buttonBar;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setShowingOnlySelectedNodes(final boolean showingOnlySelectedNodes) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel crt camp]  ", "setting showing only selected nodes...");
        showingOnlySelected = showingOnlySelectedNodes;
    }
}
