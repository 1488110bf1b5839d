/*
 * Draws tree rows of asset elements. The default label rendering runs first; then the font, icon
 * and unselected background are replaced using the node's AssetElement. At trace level 4 every
 * argument of each call is logged.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class TreeNodeRenderer3 extends DefaultTreeCellRenderer
      implements
         ImportTask
{
   /**
    * creates a new tree node renderer for asset elements,
    *    with alternate row colors if needed.
    */
   public TreeNodeRenderer3(boolean alternateColors)
   {
      super();

      this.alternateColors = alternateColors;
   }

   /**
    * returns a prepared tree cell component for the specified
    *    tree node.
    */
   public Component getTreeCellRendererComponent(JTree tree,
                                                 Object treeNode,
                                                 boolean isSelected,
                                                 boolean expanded,
                                                 boolean leaf,
                                                 int row,
                                                 boolean hasFocus)
   {
      // The superclass sets text, selection colors and default icons. The lines below override
      // parts of that result, so this call must come first.
      super.getTreeCellRendererComponent(tree, treeNode, isSelected, expanded,
                                         leaf, row, hasFocus);

      // The same renderer instance is returned for every cell, so font, icon and background are
      // set again on each call instead of carrying over from the previous row.
      setFont(AppSettings.normalPlainFont);

      CTraceUtils.trace((short) 4,
                        AppSettings.traceLevel,
                        true,
                        "[ass node rnd  ]  ",
                        "getTableCellRendererComponent()");

      CTraceUtils.trace((short) 4,
                        AppSettings.traceLevel,
                        true,
                        "[ass node rnd  ]  ",
                        "- isSelected: " + isSelected);

      CTraceUtils.trace((short) 4,
                        AppSettings.traceLevel,
                        true,
                        "[ass node rnd  ]  ",
                        "- expanded  : " + expanded);

      CTraceUtils.trace((short) 4,
                        AppSettings.traceLevel,
                        true,
                        "[ass node rnd  ]  ",
                        "- leaf      : " + leaf);

      CTraceUtils.trace((short) 4,
                        AppSettings.traceLevel,
                        true,
                        "[ass node rnd  ]  ",
                        "- row       : " + row);

      CTraceUtils.trace((short) 4,
                        AppSettings.traceLevel,
                        true,
                        "[ass node rnd  ]  ",
                        "- hasFocus  : " + hasFocus);

      // Every node must be a FilterableTreeNode holding an AssetElement; anything else raises a
      // ClassCastException.
      FilterableTreeNode filterableTreeNode = (FilterableTreeNode)treeNode;
      AssetElement element = (AssetElement)filterableTreeNode.getUserObject();


      // The icon depends on the element's type and state and on whether the row is expanded.
      ElementIconLoader.setTreeIcon(this,
                                   element.getType(),
                                   element.getState(),
                                   expanded);


      // The color is computed from the element, the selection flag and alternateColors, and is
      // used while the row is not selected.
      setBackgroundNonSelectionColor
         (TreeRowPainter.rowColor(element, isSelected, alternateColors));

      return this;
   }


   /**
    * Fixed at construction and forwarded to TreeRowPainter.rowColor for every row.
    */
   private final boolean alternateColors;

}
