/*
 * Tree cell renderer for nodes that wrap an ActionRule. After DefaultTreeCellRenderer prepares the
 * cell, it applies the normal plain font, an icon chosen from the rule's type, and a row
 * background from TreeRowPainter. The mode flag fixed at construction is passed to TreeRowPainter
 * for every row.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class NodeTreeCellRenderer extends DefaultTreeCellRenderer implements ImportTask {
   private final boolean mode;

   public NodeTreeCellRenderer(boolean _mode) {
      super();
      mode = _mode;
   }

   @Override
   public Component getTreeCellRendererComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row, boolean hasFocus) {

      // Called first so that the settings below replace the defaults it sets.
      super.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, hasFocus);
      setFont(AppSettings.normalPlainFont);

      CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[rght node rnd ]  ", "getTableCellRendererComponent()");
      CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[rght node rnd ]  ", "- isSelected: " + isSelected);
      CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[rght node rnd ]  ", "- expanded  : " + expanded);
      CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[rght node rnd ]  ", "- leaf      : " + leaf);
      CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[rght node rnd ]  ", "- row       : " + row);
      CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[rght node rnd ]  ", "- hasFocus  : " + hasFocus);

      FilterableTreeNode treeNode = (FilterableTreeNode) value;
      // The node's user object must be an ActionRule, or this cast throws ClassCastException.
      ActionRule actionRule = (ActionRule) treeNode.getUserObject();
      short type = actionRule.getType();
      short iconType = actionRule.getIconType();

      // nodes of type 21 take their icon from the icon type
      if (type == 21) {
         ElementIconLoader.setTreeIcon(this, iconType, expanded);
      } else {
         ElementIconLoader.setTreeIcon(this, type, expanded);
      }
      // Only the non-selection background is replaced; selected rows keep the superclass selection
      // colour.
      this.setBackgroundNonSelectionColor(TreeRowPainter.rowColor(actionRule, isSelected, mode));

      return this;
   }

}
