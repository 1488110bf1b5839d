/*
 * Panel that moves the SUTs selected in the main tree into one folder picked from a read-only SUT
 * tree. The constructor gathers the type 11 selections into three parallel vectors and lays out an
 * explanatory label, the tree and a ControlBar button row. submit walks those vectors, checks each
 * item with the reader's countMatches, moves it with the updater and records an audit entry when
 * the move result is non-negative. Both submit and cancel end by clearing the child panels through
 * cleanup and closing the panel via PanelNavigator.disposeMoveSut.
 */
package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MoveSutPanel extends ResultsTabsPanel implements TreeSpecHost
{
  private final ControlBar buttonPanel;
  private final SutTreePanel treePanel;

  /**
   * Field initializers run after the superclass constructor returns, so treeTableNode must already
   * be set by ResultsTabsPanel when this cast runs.
   */
  private final SutNodeData nodeData = (SutNodeData) treeTableNode.getUserObject();
  private final Vector itemNames;
  private final Vector itemIds;
  private final Vector itemPaths;

  public MoveSutPanel(MainWindow fe)
  {
    super(fe.getTreeTableNode());

    final long magicLong = 0L + 1L + 2L;
    this.buttonPanel = new ControlBar(magicLong, this);

    // collect the SUTs among the selected nodes of the main tree
    Vector nodes = AppSettings.contentPanel.getTreePanel().getTreeFactory().getSelectedNodes();
    // The three vectors share indexes: entry i of itemNames, itemIds and itemPaths holds the id,
    // the name and the version of the same selected node, as strings.
    this.itemNames = new Vector();
    this.itemIds = new Vector();
    this.itemPaths = new Vector();
    FilterableTreeNode tn;
    for (int i = 0; i < nodes.size(); i++)
    {
      tn = (FilterableTreeNode) nodes.get(i);
      SutNodeData nd = (SutNodeData) tn.getUserObject();
      // Only nodes of type 11 are collected and other selected nodes are skipped, so the vectors
      // may be empty.
      if (nd.getType() == 11)
      {
        this.itemNames.add("" + nd.getId());
        this.itemIds.add("" + nd.getName());
        this.itemPaths.add("" + nd.getVersion());
      }
    }
    // Wrapped in html tags so the br tags become line breaks in the JLabel; the listed ids come
    // from itemNames.
    JLabel lab = new JLabel("<html><body>" + AppSettings.localization.getTerm("label._Move_multiple_items_into_a_single_container", //
        "element.suts", "element.folder") + "." + //
        "<br><br/>" + AppSettings.localization.getTerm("label._about_to_be_moved", "element.Suts") + ":<br/>" + //
        NodeInfo2.formatIdList(this.itemNames, (short) 11)
        + "<br/><br/>" + AppSettings.localization.getTerm("label.Please_select_a_destination_folder") + ":<br/></body></html>");
    lab.setFont(AppSettings.normalPlainFont);
    lab.setBorder(AppSettings.cellBorder);

    // create tree panel in compact mode
    this.treePanel = new SutTreePanel(this);
    this.treePanel.setReadOnly(true);
    Vector nodeTypes = new Vector();
    nodeTypes.add(Short.valueOf((short) 3));
    FilterableTreeNode ftn = ObjectTreeManager.copyTree((short) 2,
        AppContext.getSutTreeModel());
    Hashtable nodeIndex = new Hashtable();
    Hashtable nodeIndex2 = new Hashtable();
    // Fills both index tables from the copied tree before build, which receives them.
    ObjectTreeManager.indexTree(ftn, nodeIndex, nodeIndex2);
    this.treePanel.build((short) 4, nodeTypes, ftn, nodeIndex, nodeIndex2);
    CopyHelper.expandNode(this.treePanel, this.treeTableNode);

    // now compose
    this.core = new JPanel(new BorderLayout());
    this.core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    this.core.add(lab, BorderLayout.NORTH);
    this.core.add(this.treePanel.getPanel(), BorderLayout.CENTER);
    this.core.add(this.buttonPanel.getButtonPanel(), BorderLayout.SOUTH);
  }

  @Override
  public void setSelectedColumns(Vector selectedColumns)
  {
  }

  @Override
  public ObjectTreeManager getTreeFactory()
  {
    return this.treePanel;
  }

  @Override
  public void cleanup()
  {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel mov sut ]  ",
        "disposing all internal components of CPanel_MoveSut...");
    this.treePanel.getPanel().removeAll();
    this.buttonPanel.getButtonPanel().removeAll();
  }

  @Override
  public void cancel()
  {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel mov sut ]  ", "cancel pressed");
    this.cleanup();
    PanelNavigator.disposeMoveSut();
  }

  @Override
  public void submit()
  {
    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel mov sut ]  ", "submit pressed");

    // fetch selected target node id
    String targetId = "";
    // Stays 0 when no destination is selected, which sends the method to the missing-selection
    // branch.
    int targetIdInt = 0;
    FilterableTreeNode ftn = this.treePanel.getSelectedNode();
    if (ftn != null)
    {
      SutNodeData nd = (SutNodeData) ftn.getUserObject();
      targetIdInt = nd.getId();
      targetId = nd.getName();
    }

    Vector sutNotMoved = new Vector();
    Vector sutMoved = new Vector();
    if (targetIdInt != 0)
    {
      for (int i = 0; i < this.itemNames.size(); i++)
      {
        // A positive count puts the item on the not-moved list instead of moving it, and the error
        // shown afterwards suggests renaming.
        int cnt = ServiceLocator.getReader().countMatches((String) this.itemIds.get(i),
            (String) this.itemPaths.get(i), "" + targetIdInt);
        if (cnt > 0)
        {
          // item cannot be moved
          sutNotMoved.add(this.itemNames.get(i));
        }
        else
        {
          int sutState = ServiceLocator.getUpdater().moveSutToFolder((String) this.itemNames.get(i), "" + targetIdInt);
          // A non-negative result is logged as a change entry with the current user, a timezoned
          // timestamp and the bracketed target id followed by its name; negative results are
          // gathered in sutMoved.
          if (sutState >= 0)
          {
            // audit the move
            Calendar cal = CCalendarUtils.getTimezonedInstance();
            ServiceLocator.getInserter().insertChange("11", (String) this.itemNames.get(i),
                CCalendarUtils.calendarToString(cal), "" + AppSettings.currentUserId,
                "90", //
                NodeInfo2.bracketedIdFor((short) 3, targetIdInt) + " " + targetId);
          }
          else
          {
            sutMoved.add(this.itemNames.get(i));
          }
        }
      }

      // refresh the tree and the target node
      AppSettings.contentPanel.refresh();
      // After the content panel refresh, the target node is looked up in the SUT node index by its
      // unique id and then refreshed on its own.
      String nodeKey = NodeInfo2.uniqueIdFor((short) 3, targetIdInt);
      FilterableTreeNode updNode = (FilterableTreeNode) AppSettings.getSutNodeIndex().get(nodeKey);
      AppSettings.contentPanel.getTreePanel().getTreeFactory().refreshNode(updNode);

      // error if not everything has been moved
      if (sutNotMoved.size() > 0)
        CUtils.showErrorMessage(
            this.core,
            AppSettings.localization.getTerm("error.title.Operation_impossible"),
            AppSettings.localization.getTerm("error.content._Following_items_not_moved_name", //
                "element.suts", NodeInfo2.formatIdList(sutNotMoved, (short) 11)),
            AppSettings.localization.getTerm("error.resolution._Rename_and_move", "element.suts"),
            2);

      if (sutMoved.size() > 0)
        ;
    }
    else
      CUtils.showErrorMessage(this.core, AppSettings.localization.getTerm("error.title.Missing_selection"),
          AppSettings.localization.getTerm("error.content._Missing_selection", "element.folder"),
          AppSettings.localization.getTerm("error.resolution._Select_item", "element.a_folder", "element.suts"),
          0);

    // close the panel
    this.cleanup();
    // Runs on every path, including after the missing-selection error, so the panel closes after
    // one submit.
    PanelNavigator.disposeMoveSut();
  }

  @Override
  public boolean getShowingOnlySelectedNodes()
  {
    return false;
  }

  @Override
  public void setShowingOnlySelectedNodes(boolean flag)
  {
  }

  public ControlBar getButtonPanel()
  {
    return this.buttonPanel;
  }

}
