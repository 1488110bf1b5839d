/*
 * Lets the user pick tests for a self-service session. The test ids come from a
 * SessionResultsPanel parent and are shown in a TreeFactoryImpl2 over a new tree from the test
 * tree model. Each id found as a type-6 node is selected, select-all is turned on with its filter
 * applied and the toolbar hidden. submit closes the chooser and, for a SessionResultsPanel parent,
 * sends back the checked test ids and the ids of checked or partial type-2 nodes. The remaining
 * overrides only store or return fields.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
* This class is the one used when opening a set of self-service tests.
*/
public class TestSelectionPanel extends ResultsTabsPanel
    implements TreeNodeSource, TreeHost2 {
  protected ControlBar continueButton;
  protected TreeFactoryImpl2 testTree;
  private boolean showingOnlySelectedNodes = false;
  Vector testIds;
  ResultsTabsPanel parentPanel;
  protected FilterableTreeNode selectedNode;
  protected String title;
  protected String subtitle;
  protected boolean autoExpand;
  private Vector columns;

  public TestSelectionPanel(ResultsTabsPanel parentPanel,
                            boolean continueButtonInd) {
    super();
    this.parentPanel = parentPanel;

    if (continueButtonInd) {
        // Built only when continueButtonInd is true, with its submit button relabelled "continue";
        // otherwise continueButton stays null and is never added.
        continueButton = new ControlBar(0L + 1L + 2L, this);
        continueButton.getSubmitButton().setText(AppContext.localization.getTerm("button.continue"));
    }

    // set up the tree
    testIds = ((SessionResultsPanel) parentPanel).getTestObjects();
    testTree = new TreeFactoryImpl2(this);
    testTree.setSelectStateMode(true);

    // Repeat counts are parsed from the same test ids and attached to the tree after buildTree.
    HashMap repeatCounts = ErrorHandler2.parseSelfServiceDescriptors(testIds);

    FilterableTreeNode rootNode = ObjectTreeManager.copyTree((short) 7, AppSettings.getTestTreeModel());
    Hashtable treeNodeIndex = new Hashtable(), subNodeIndex = new Hashtable();
    ObjectTreeManager.indexTree(rootNode, treeNodeIndex, subNodeIndex);

    testTree.buildTree((short) 4, (short) -1, (short) -1, rootNode,
                       treeNodeIndex, subNodeIndex);
    testTree.setSelfServiceData(repeatCounts);

    Vector selectedNodes = new Vector();

    for (int i = 0; i < testIds.size(); i++) {
      // Each test id must be an Integer; it becomes a type-6 unique id looked up in the tree's
      // node index, and ids with no node are skipped.
      String uniqueId = NodeInfo2.uniqueIdFor((short) 6,
                                             ((Integer) testIds.get(i)).intValue());

      FilterableTreeNode foundNode = (FilterableTreeNode) testTree.getNodeIndex().get(uniqueId);

      if (null != foundNode) {
        selectedNodes.add(foundNode);
      }
    }

    testTree.setNodesSelectState(selectedNodes, (short) 2);
    // Select-all is ticked before the toggle is applied, so the chooser opens showing only the
    // selected tests.
    testTree.getTreeLayout().getSelectAllCheckBox().setSelected(true);
    PanelNavigator.applySelectedNodesFilterToggle(this,
                                         testTree.getTreeLayout().getSelectAllCheckBox());
    testTree.getTreeLayout().getToolbar().setVisible(false);

    // Expands the tree only when fewer nodes were selected than the configured maximum for
    // auto-expansion.
    if (selectedNodes.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
        testTree.expandAll();
    }

    JLabel labelPanel =null;

    if (parentPanel instanceof SessionResultsPanel)
    {
        labelPanel = new JLabel();
        labelPanel.setBorder(BorderFactory.createEmptyBorder(0,0,10,0));
        labelPanel.setText(AppSettings.localization.getTerm("label.Self_service_tests_selection"));
    }
    // core is the panel that getPanel3 returns through getCore.
    core = new JPanel(new BorderLayout());
    core.setBorder(BorderFactory.createEmptyBorder(8,8,8,8));

    if (labelPanel!=null)
        core.add(labelPanel, BorderLayout.NORTH);
    core.add(testTree.getPanel(), BorderLayout.CENTER);
    if (continueButtonInd)
        core.add(continueButton.getButtonPanel(), BorderLayout.SOUTH);

  }

  @Override
  public void cancel() {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel risk    ]  ",
                      "canceling...");
    PanelNavigator.disposeChooseLauncher();

  }

  @Override
  public void submit() {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel risk    ]  ",
                      "submitting...");
    PanelNavigator.disposeChooseLauncher();

    // Only a SessionResultsPanel parent receives the checked tests (its agents list, the tests the
    // self-service session runs) and the categories holding them (its configuration list, whose
    // agents run them). For any other parent, submit just closes the chooser.
    if (parentPanel instanceof SessionResultsPanel) {
      Vector agentNodes = testTree.getCheckedNodesOfType((short) 6);
      Vector agentIds = new Vector();

      // The agents list gets the ids of checked type-6 nodes, which are the tests.
      for (FilterableTreeNode node : (Vector<FilterableTreeNode>) agentNodes) {
        agentIds.add(Integer.valueOf(((NodeInfo2) node.getUserObject()).getId()));
      }

      ((SessionResultsPanel) parentPanel).setAgentsList(agentIds);

      // get the categories of the selected tests
      Vector selectedTestNodes = testTree.getCheckedOrPartialNodesOfType((short) 2);
      Vector selectedTestIds = new Vector();

      for (FilterableTreeNode node : (Vector<FilterableTreeNode>) selectedTestNodes) {
        selectedTestIds.add(Integer.valueOf(((NodeInfo2) node.getUserObject()).getId()));
      }

      ((SessionResultsPanel) parentPanel).setConfigurationList(selectedTestIds);
    }
  }

  @Override
  public boolean getShowingOnlySelectedNodes() {
    return showingOnlySelectedNodes;
  }

  @Override
  public FilterableTreeNode getSelectedNode() {
    return selectedNode;
  }

  /**
   * getProjectName returns the value given to setTitle, and getPath the value given to setStatus.
   */
  @Override
  public String getProjectName() {
    return title;
  }

  @Override
  public String getPath() {
    return subtitle;
  }

  @Override
  public boolean isEditable() {
    return autoExpand;
  }

  @Override
  public ObjectTreeManager getTreeFactory() {
    return testTree;
  }

  @Override
  public void setSelectedColumns(Vector columnIds) {
  }

  @Override
  public Vector getItems() {
    return columns;
  }

  @Override
  public void selectNode(FilterableTreeNode node) {
    selectedNode = node;
  }

  @Override
  public void setTitle(String titleIn) {
    title = titleIn;
  }

  @Override
  public void setStatus(String statusIn) {
    subtitle = statusIn;
  }

  /**
   * The value is stored in autoExpand and returned by isEditable; nothing else in this class reads
   * it.
   */
  @Override
  public void setReadOnly(boolean readOnlyIn) {
    autoExpand = readOnlyIn;
  }

  @Override
  public void setShowingOnlySelectedNodes(boolean valueIn) {
    showingOnlySelectedNodes = valueIn;
  }

  @Override
  public void setItems(Vector columnsIn) {
    columns = columnsIn;
  }

  @Override
  public Component getPanel3() {
    return super.getCore();
  }
}
