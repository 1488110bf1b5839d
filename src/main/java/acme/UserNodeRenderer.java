package acme;

import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * A class to help drawing tree nodes
 */
public class UserNodeRenderer extends DefaultTreeCellRenderer implements ImportTask {

   /**
    * Fixed at construction and passed to every row colour choice.
    */
   private final boolean zebraStripes; // passed on to the row color choice

   /**
    * Default constructor
    */
   public UserNodeRenderer(boolean striped) {
      super();
      zebraStripes = striped;
   }

   /**
    * Render the node as a decorated label
    * 
    * @param tree
    *           the parent tree to which this cell belongs
    * @param value
    *           the tree node
    * @param selected
    *           is the node itself selected?
    * @param expanded
    *           the node's expansion state
    * @param leaf
    *           is the node a leaf?
    * @param row
    *           the current row within the tree
    * @param hasFocus
    *           does the node have focus
    */
   @Override
   public Component getTreeCellRendererComponent(JTree tree,
                                                 Object value,
                                                 boolean selected,
                                                 boolean expanded,
                                                 boolean leaf,
                                                 int row,
                                                 boolean hasFocus) {

      // default painting
      super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
      // Trace output only; it has no effect on rendering.
      CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[user node rnd ]  ", "getTableCellRendererComponent()");
      CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[user node rnd ]  ", "- isSelected: " + selected);
      CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[user node rnd ]  ", "- expanded  : " + expanded);
      CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[user node rnd ]  ", "- leaf      : " + leaf);
      CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[user node rnd ]  ", "- row       : " + row);
      CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[user node rnd ]  ", "- hasFocus  : " + hasFocus);

      // object-specific highlighting
      UserNodeData item = (UserNodeData) (((FilterableTreeNode) value).getUserObject());
      // The special-node status, set by the type and id rules in TreeNodeUtils, changes only the
      // icon.
      boolean specialColor = TreeNodeUtils.isSpecialNode(item);

      short nature = item.getType();
      boolean active = item.isActive();
      boolean autoLoaded = item.isReadOnly();
      String linkText = item.toString();
      String uniqueKey = item.plainUniqueId();
      // A new component is built on every call and is the one displayed, so its state does not
      // carry over between rows.
      LinkHolder comp = new LinkHolder(linkText, uniqueKey, false);
      // now add more visual decorations
      ElementIconLoader.setTreeIcon(comp, nature, expanded, active, autoLoaded, specialColor);
      this.setBackgroundNonSelectionColor(TreeRowPainter.rowColor(item, selected, zebraStripes));
      comp.setBackground(TreeRowPainter.rowColor(item, selected, zebraStripes));

      // the decorated label is returned instead of this renderer
      return comp;
   }
}
