/*
 * Tree cell renderer for nodes that wrap a RequirementNode. DefaultTreeCellRenderer first sets up
 * the text and state, and this class then replaces the font, the icon and the background
 * non-selection colour, using the node's type, status, freeze status and special flag. The mode
 * flag is handed to TreeRowPainter, so two renderer instances can colour the same row differently.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class FilterTreeCellRenderer extends DefaultTreeCellRenderer implements ImportTask {
   private final boolean mode;

   public FilterTreeCellRenderer(boolean _mode) {
      super();
      mode = _mode;
   }

   @Override
   public Component getTreeCellRendererComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row, boolean hasFocus) {

      // The superclass call must come first, because the setters below overwrite what it
      // configured.
      super.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, hasFocus);
      setFont(AppSettings.normalPlainFont);

      CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[req node rnd  ]  ", "getTableCellRendererComponent()");
      CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[req node rnd  ]  ", "- isSelected: " + isSelected);
      CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[req node rnd  ]  ", "- expanded  : " + expanded);
      CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[req node rnd  ]  ", "- leaf      : " + leaf);
      CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[req node rnd  ]  ", "- row       : " + row);
      CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[req node rnd  ]  ", "- hasFocus  : " + hasFocus);

      FilterableTreeNode ftn = (FilterableTreeNode)value;
      // value must be a FilterableTreeNode whose user object is a RequirementNode, or these casts
      // throw ClassCastException.
      RequirementNode requirementNode = (RequirementNode)(ftn.getUserObject());
      
      boolean isSpecial = TreeNodeUtils.isSpecialNode(requirementNode);
      
      ElementIconLoader.setTreeIcon(this, requirementNode.getType(), requirementNode.getStatus(), expanded, true, false, isSpecial, requirementNode.getFreezeStatus(), false);
      this.setBackgroundNonSelectionColor(TreeRowPainter.rowColor(requirementNode, isSelected, mode));

      return this;
   }


}
