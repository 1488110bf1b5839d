/*
 * Shows a checkbox tree in a dialog panel so the user can pick columns, and hands the checked ids
 * back to a listening TreeSpecHost. The constructor copies and builds the campaign tree for mode 8
 * and indexes it. It then checks the nodes whose ids are keys of the initial map, and decides
 * whether to filter to selected nodes and how far to expand. Submit reads the checked ids of type
 * columnIndex, passes them to the listener and closes the chooser. Cancel closes it without
 * notifying the listener.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.Vector;

import javax.swing.JPanel;

public class ColumnPickerPanel2 extends BasePanel implements TreeSpecHost {
  private final TreeSpecHost listener;
  /**
   * Only the Integer keys of this map are read, as node ids; its values are not used.
   */
  private final LinkedHashMap selectedIds;
  private final short mode;
  private final short columnIndex;
  ObjectTreeManager treeFactory;
  private final ControlBar buttonPanel;
  
  public ColumnPickerPanel2(TreeSpecHost theListener, LinkedHashMap initielSelecteds, short theMode, short theColumnIndex) {
    super(null);
    CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[disp col pick ]  ", "disp panel list constructed");
    listener = theListener;
    selectedIds = initielSelecteds;
    mode = theMode;
    columnIndex = theColumnIndex;
    
    // The sum 1 + 2 = 3 is passed as the button state value for the control bar.
    long myButtonStates = 0L + 1L + 2L;
    buttonPanel = new ControlBar(myButtonStates, this);
       
    FilterableTreeNode parentNode = null;
    Hashtable nodesTable = new Hashtable();
    Hashtable spNodesTable = new Hashtable();
    // Only mode 8 creates treeFactory. The rest of the constructor and onSubmit call through it,
    // so callers are expected to pass mode 8.
    switch(mode) {
      case 8:
      parentNode = ObjectTreeManager.copyTree((short) 8, AppSettings.getCampaignTreeModel());
      treeFactory = new CampTreeFactory(this);
      treeFactory.setSelectStateMode(true);
      ((CampTreeFactory)treeFactory).build((short) 6, parentNode, nodesTable, spNodesTable);
      break;
    }
    ObjectTreeManager.indexTree(parentNode, nodesTable, spNodesTable);
    //assign selected nodes
    Vector selectedNodes = new Vector();
    // Each key is turned into an index key through uniqueIdFor with type 9. Ids that have no node
    // in the factory's index are skipped, so selectedNodes can be shorter than the map.
    Set oKeySet = initielSelecteds.keySet();
    Iterator keys = oKeySet.iterator();
    while(keys.hasNext()) {
      int theNodeId = ((Integer)keys.next()).intValue();
      String x = NodeInfo2.uniqueIdFor((short) 9, theNodeId);
      FilterableTreeNode amplodiade = (FilterableTreeNode)treeFactory.getNodeIndex().get(x);
      if(amplodiade!= null) selectedNodes.add(amplodiade);
    }
    treeFactory.setNodesSelectState(selectedNodes, (short) 2 );
    
    // With a selection, the tree starts filtered to selected nodes and is expanded only when the
    // selection is smaller than the configured auto-expand limit. For example, with a limit of 50,
    // 10 selected nodes expand and 60 do not. With no selection, the total indexed node count is
    // compared to the same limit instead.
    if(selectedNodes.size() > 0) {
        treeFactory.getTreeLayout().getSelectedOnlyCheckBox().setSelected(true);
        PanelNavigator.applySelectedNodesFilterToggle(this, treeFactory.getTreeLayout().getSelectedOnlyCheckBox());
        if (selectedNodes.size() < AppContext.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
            treeFactory.expandAllFromRoot();
        }
    } else {
        if(nodesTable.size() < AppContext.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
            treeFactory.expandAll();
        }
    }
    mainPanel = new JPanel(new BorderLayout());
    mainPanel.setBorder(AppSettings.cellBorder);
    mainPanel.add(treeFactory.getPanel(), java.awt.BorderLayout.CENTER);
    mainPanel.add(buttonPanel.getButtonPanel(), java.awt.BorderLayout.SOUTH);
    
  }

  @Override
  public ControlBar getButtonPanel() {
    return buttonPanel;
  }

  @Override
  public void onCancel() {
    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[disp col pick ]  ", "cancel pressed");
    PanelNavigator.disposeColumnsFilterMap();
  }
  
  @Override
  public void onSubmit() {
    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[disp col pick ]  ", "submit pressed");
    Vector selColumns = null;
    // For any mode other than 8, selColumns stays null and null is what the listener receives.
    switch(mode) {
      case 8:
      selColumns = treeFactory.getCheckedIdsOfType(columnIndex);
      break;
    }
    listener.setSelectedColumns(selColumns);
    PanelNavigator.disposeColumnsFilterMap();
  }
  
  @Override
  public ObjectTreeManager getTreeFactory() {
    return treeFactory;
  }
  
  @Override
  public void setSelectedColumns(java.util.Vector nuCols) {
  }
  
  @Override
  public boolean getShowingOnlySelectedNodes() {
      return false;
  }
  
  @Override
  public void setShowingOnlySelectedNodes(boolean showingOnlySelectedNodes) {
      
  }
  
}
