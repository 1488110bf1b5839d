/*
 * Tree cell renderer that lets DefaultTreeCellRenderer prepare the label and then applies the
 * application font. It picks the icon from the node's SpecNode type, status, expansion state,
 * sprint membership and special flag, and sets the non-selection background from TreeRowPainter.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class ProjectNodeRenderer extends DefaultTreeCellRenderer implements ImportTask {
   private final boolean highlighted;
   
   public ProjectNodeRenderer(boolean highlighted) {
      super();
      this.highlighted = highlighted; 
   }

   @Override
   public Component getTreeCellRendererComponent(
      JTree tree, Object value, boolean isSelected,
      boolean expanded, boolean leaf, int row,
      boolean hasFocus)
   {
      // The default renderer sets text, selection colors and a default icon; the font, icon and
      // background set afterwards override them.
      super.getTreeCellRendererComponent(
         tree, value, isSelected, expanded, leaf, row, hasFocus);

      setFont(AppContext.normalPlainFont);
      CTraceUtils.trace(
         (short) 4,
         AppContext.traceLevel,
         true,
         "[proj node rnd ]  ",
         "getTableCellRendererComponent()");

      CTraceUtils.trace(
         (short) 4,
         AppContext.traceLevel,
         true,
         "[proj node rnd ]  ",
         "- isSelected: " + isSelected);

      CTraceUtils.trace(
         (short) 4,
         AppContext.traceLevel,
         true,
         "[proj node rnd ]  ",
         "- expanded  : " + expanded);

      CTraceUtils.trace(
         (short) 4,
         AppContext.traceLevel,
         true,
         "[proj node rnd ]  ",
         "- leaf      : " + leaf);

      CTraceUtils.trace(
         (short) 4,
         AppContext.traceLevel,
         true,
         "[proj node rnd ]  ",
         "- row       : " + row);

      CTraceUtils.trace(
         (short) 4,
         AppContext.traceLevel,
         true,
         "[proj node rnd ]  ",
         "- hasFocus  : " + hasFocus);

      // get object node
      FilterableTreeNode node =  (FilterableTreeNode) value;
      // value must be a FilterableTreeNode holding a SpecNode, otherwise the casts throw
      // ClassCastException.
      SpecNode specNode = (SpecNode) node.getUserObject();
      
      // set tree icon
      boolean isSpecial = TreeNodeUtils.isSpecialNode(specNode);
      
      // The icon depends on node type, status, expansion, whether the node is outside a sprint
      // (negated inASprint) and whether TreeNodeUtils marks it special.
      ElementIconLoader.setTreeIcon(
         this,
         specNode.getNodeType(),
         specNode.getStatus(),
         expanded,
         !specNode.inASprint,
         false,
         isSpecial,
         (short) 0,
         false);

      // renderer
      setBackgroundNonSelectionColor(
    		  TreeRowPainter.rowColor(
               specNode, isSelected, highlighted));

      // return cell
      return (this);
  }
}
