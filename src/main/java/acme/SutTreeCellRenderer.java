package acme;

import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Basic renderer class for the SUT tree nodes, setting font, icon and background color.
 */

public class SutTreeCellRenderer extends DefaultTreeCellRenderer implements ImportTask
{

  private final boolean useStatusColors;


  /**
   * Constructor
   *
   * @param useStatusColors Passed on to {@link TreeRowPainter#rowColor TreeRowPainter.rowColor()}
   *           when computing the non-selection background color
   */
  public SutTreeCellRenderer(boolean useStatusColors)
  {
    this.useStatusColors = useStatusColors;
  }


  /**
   * An overriding of the original getTreeCellRendererComponent()-method specifying the font
   * and icon for every each node <br>displayed in the SUT tree
   *
   * @param jtree            {@link javax.swing.JTree JTree} containing the cell to be rendered
   * @param origTreeTableUserObject The tree node to be rendered
   * @param selected         If the node is currently selected
   * @param expanded         If the node is currently displayed <i>open</i>, i.e.
   *                with its children listed below the node itself.
   * @param leaf             If the node is <i>childless</i>
   * @param row              Row in the tree
   * @param hasFocus         If the node has the focus
   * @return The Component instance processed by the method
   */
  @Override
  public Component getTreeCellRendererComponent(JTree jtree, Object origTreeTableUserObject,
                                                boolean selected, boolean expanded,
                                                boolean leaf, int row, boolean hasFocus)
  {
    // The superclass call sets the default label state first; font, icon and background below
    // override it.
    super.getTreeCellRendererComponent(jtree, origTreeTableUserObject, selected, expanded, leaf, row, hasFocus);
    this.setFont(AppSettings.normalPlainFont);
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sut node rnd  ]  ", "getTableCellRendererComponent()");
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sut node rnd  ]  ", "- isSelected: " + selected);
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sut node rnd  ]  ", "- expanded  : " + expanded);
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sut node rnd  ]  ", "- leaf      : " + leaf);
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sut node rnd  ]  ", "- row       : " + row);
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sut node rnd  ]  ", "- hasFocus  : " + hasFocus);
    // Each tree value must be a FilterableTreeNode whose user object is a SutNodeData, or the
    // casts fail.
    SutNodeData data = (SutNodeData) ((FilterableTreeNode)origTreeTableUserObject).getUserObject();
    boolean special = TreeNodeUtils.isSpecialNode(data);
    ElementIconLoader.setTreeIcon(this, data.getType(), (short) -1, expanded, true, false, special, data.getFreezeStatus(), false);
    // background color when not selected
    this.setBackgroundNonSelectionColor(TreeRowPainter.rowColor(data, selected, this.useStatusColors));
    return this;
  }
}
