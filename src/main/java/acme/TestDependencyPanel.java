/*
 * Shows the tests a test depends on as a selectable tree inside a mainPanel. The constructor
 * builds a TreeFactoryImpl2 in select-state mode and marks as selected each test listed under the
 * given XML node. It then turns on and applies the selection toggle and expands the tree when few
 * tests are preselected. As a TreeNodeSource and TreeHost2, the panel also keeps simple state that
 * callers set and read back: the selected node, title, status, read-only flag, item columns and
 * the show-only-selected flag.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TestDependencyPanel extends BasePanel implements TreeNodeSource, TreeHost2
{
  
  protected TreeFactoryImpl2 treeManager;
  private boolean showOnlySelected = false;
  private final short level;
  private final BasePanel parentPanel;
  protected FilterableTreeNode selectedNode;
  protected String label;
  protected String hint;
  /**
   * isEditable returns this value unchanged, so it reports whatever was last passed to
   * setReadOnly.
   */
  protected boolean readOnly;
  private Vector columns;
  
  public TestDependencyPanel(BasePanel parent, String rootNodeLabel, FilterableTreeNode treeRoot,
    Node nodeWithDependencies, short level, Hashtable idTable, Hashtable nameTable)
  {
    // When permission 611 is held, the parent's tabs panel is also cast to TestDetailsPanel below;
    // a tabs panel of any other type then throws ClassCastException.
    super(parent.getTabsPanel());
    this.level = level;
    parentPanel = parent;
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp test dep ]  ", "disp panel list constructed");
    treeManager = new TreeFactoryImpl2(this);
    treeManager.setSelectStateMode(true);
    // Mode 3 (check boxes) is used only when permission 611 is held and the test is not frozen
    // (freeze status 0). Otherwise the tree is built with mode 2.
    if(AppContext.hasPermission(611)
      && ((TestDetailsPanel)parent.getTabsPanel()).item.getFreezeStatus() == 0)
    {
      treeManager.buildTree((short) 3, (short) -1, (short) -1, treeRoot, idTable, nameTable);
    }
    else
    {
      treeManager.buildTree((short) 2, (short) -1, (short) -1, treeRoot, idTable, nameTable);
    }
    Vector preselectedNodes = new Vector();
    // Each "object" child carries an integer id attribute, which is turned into a type 6 unique id
    // and looked up in the tree's index. Ids with no matching node are skipped. A missing or
    // non-numeric id attribute throws.
    NodeList nodes = CXmlDocumentFactory.getNodeObjListFromXPath(nodeWithDependencies, "object");
    for(int i=0; i < nodes.getLength(); i++)
    {
      String uid = NodeInfo2.uniqueIdFor((short) 6, Integer.parseInt(nodes.item(i).getAttributes().getNamedItem("id").getNodeValue()));
      FilterableTreeNode selectedTest = (FilterableTreeNode) treeManager.getNodeIndex().get(uid);
      if(selectedTest != null)
      {
        preselectedNodes.add(selectedTest);
      }
    }
    // All found nodes get select state 2 in one call, after the loop has collected them.
    treeManager.setNodesSelectState(preselectedNodes, (short) 2);
    // The toggle is switched on before it is handed with this panel to PanelNavigator, so the
    // state applied is the on state.
    treeManager.getTreeLayout().getSelectionToggle().setSelected(true);
    PanelNavigator.applySelectedNodesFilterToggle(this, treeManager.getTreeLayout().getSelectionToggle());
    // This counts preselected nodes, not all ids. With a limit of 20, 19 preselected tests expand
    // the tree and 20 do not.
    if(preselectedNodes.size() < AppContext.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded())
    {
      treeManager.expandAll();
    }

    {
      mainPanel = new JPanel(new BorderLayout());
      mainPanel.setBorder(AppSettings.wideBorder);
      mainPanel.add(treeManager.getPanel(), BorderLayout.CENTER);
    }
  }
  
  @Override
  public boolean getShowingOnlySelectedNodes()
  {
    return showOnlySelected;
  }
  
  @Override
  public FilterableTreeNode getSelectedNode()
  {
    return selectedNode;
  }
  
  @Override
  public String getProjectName()
  {
    return label;
  }
  
  @Override
  public String getPath()
  {
    return hint;
  }
  
  @Override
  public boolean isEditable()
  {
    return readOnly;
  }
  
  @Override
  public ObjectTreeManager getTreeFactory()
  {
    return treeManager;
  }
  
  @Override
  public void setSelectedColumns(Vector v)
  {
  }

  public short getLevel()
  {
    return level;
  }

  public BasePanel getParentBasePanel()
  {
    return parentPanel;
  }

  @Override
  public Vector getItems()
  {
    // Returns the Vector last passed to setItems, or null before any call.
    return columns;
  }
  
  @Override
  public void selectNode(FilterableTreeNode node)
  {
    selectedNode = node;
  }
  
  @Override
  public void setTitle(String value)
  {
    label = value;
  }
  
  @Override
  public void setStatus(String value)
  {
    hint = value;
  }
  
  @Override
  public void setReadOnly( boolean value)
  {
    readOnly = value;
  }
  
  @Override
  public void setShowingOnlySelectedNodes( boolean value)
  {
    // This only stores the flag; no filtering of the tree happens here.
    showOnlySelected = value;
  }
  
  @Override
  public void setItems(Vector v)
  {
    columns = v;
  }

  @Override
  public Component getPanel3()
  {
    return super.getPanel();
  }
  
}
