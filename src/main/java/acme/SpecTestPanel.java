/*
 * Shows a selectable tree inside a bordered mainPanel. The constructor builds a ColumnTreeFactory
 * in select-state mode with type 8 from the given root and id and name tables, and expands it when
 * it is small. As a TreeSpecHost it always reports false for showing only selected nodes and
 * ignores column selection.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

public class SpecTestPanel extends BasePanel implements TreeSpecHost
{

  private ControlBar detailsForm;
  protected ColumnTreeFactory treeManager;

  public SpecTestPanel(ResultsTabsPanel parent, String rootNodeLabel, FilterableTreeNode treeRoot, Hashtable idTable, Hashtable nameTable)
  {
    super(parent);
    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[disp spec test]  ", "disp panel list constructed");
    treeManager = new ColumnTreeFactory(this);
    treeManager.setSelectStateMode(true);

    treeManager.buildTree((short) 8, treeRoot, idTable, nameTable);
    // The check is a strict less-than. With a limit of 50, 49 ids expand the tree and 50 leave it
    // collapsed.
    if(idTable.size() < AppContext.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded())
    {
      treeManager.expandAll();
    }

    {
      mainPanel = new JPanel(new BorderLayout());
      mainPanel.setBorder(AppContext.panelBorder);
      mainPanel.add(treeManager.getPanel(), BorderLayout.CENTER);
    }
  }

  @Override
  public boolean getShowingOnlySelectedNodes()
  {
    return false;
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

  public ControlBar getForm()
  {
    return detailsForm;
  }

  @Override
  public void setShowingOnlySelectedNodes(boolean showOnlySelected)
  {
    // This only traces the request; getShowingOnlySelectedNodes keeps returning false.
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[disp spec test]  ", "setting showing only selected nodes to " + showOnlySelected + "...");
  }
}
