package acme;

import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Overloads default cell renderer for the report tree:
 * <p/>
 * - adds an icon depending on the node type
 * - rows colors depend on the node
 */

public class ReportTreeCellRenderer extends DefaultTreeCellRenderer implements ImportTask {

   /**
    * Passed to TreeRowPainter to decide whether rows alternate colors.
    */
   private final boolean alternateColors;

   public ReportTreeCellRenderer(boolean alternateColors) {
      this.alternateColors = alternateColors;
   }

   /**
    * Configures the renderer based on whether or not the specified row is
    * expanded, if it's a leaf node, and whether or not the row has focus!
    */
   @Override
   public Component getTreeCellRendererComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
      // Must run first: it sets text and default colors, and the font, icon and background set
      // below override them.
      super.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, hasFocus);
      setFont(AppSettings.normalPlainFont);

      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[rep node rnd  ]  ", "getTableCellRendererComponent()");
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[rep node rnd  ]  ", "- isSelected: " + isSelected);
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[rep node rnd  ]  ", "- expanded  : " + expanded);
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[rep node rnd  ]  ", "- leaf      : " + leaf);
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[rep node rnd  ]  ", "- row       : " + row);
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[rep node rnd  ]  ", "- hasFocus  : " + hasFocus);

      // Every tree value must be a FilterableTreeNode wrapping a ReportNode, otherwise the casts
      // throw.
      ReportNode node = (ReportNode) ((FilterableTreeNode) value).getUserObject();
      TreeNodeUtils.isSpecialNode(node);

      /// ICON

      ElementIconLoader.setTreeIcon(this, node.getNodeType(), expanded);

      // BACKGROUND COLOR

      setBackgroundNonSelectionColor(TreeRowPainter.rowColor(node, isSelected, alternateColors));

      // The same instance is returned for every cell. Each call rewrites its icon, font and
      // colors, so no state carries over between rows.
      return this;
   }


}
