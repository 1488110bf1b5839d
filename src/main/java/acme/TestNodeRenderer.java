/*
 * Renders tree rows for test nodes. It first lets the default renderer configure itself, then
 * builds a LinkHolder from the node's label and plain unique id. The holder gets an icon chosen
 * from the node's type, status, freeze status, expansion state and special-node flag, and is
 * returned as the row's component. The row background comes from the shared row painter, which
 * receives the constructor flag as its third argument.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class TestNodeRenderer extends DefaultTreeCellRenderer implements ImportTask {
    
   private final boolean colorByStatus;
   
   public TestNodeRenderer(boolean colorizeByStatus) {
      colorByStatus = colorizeByStatus;
   }
   
   
   @Override
   public Component getTreeCellRendererComponent(JTree tree, Object value, boolean isSelected, boolean isExpanded, boolean isLeaf, int row, boolean hasFocus) {

      // Gives default functionality: set background and foreground colors.
      super.getTreeCellRendererComponent(tree, value, isSelected, isExpanded, isLeaf, row, hasFocus);
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[test node rnd ]  ", "getTableCellRendererComponent()");
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[test node rnd ]  ", "- isSelected: " + isSelected);
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[test node rnd ]  ", "- expanded  : " + isExpanded);
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[test node rnd ]  ", "- leaf      : " + isLeaf);
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[test node rnd ]  ", "- row       : " + row);
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[test node rnd ]  ", "- hasFocus  : " + hasFocus);

      // Every value given to this renderer must be a FilterableTreeNode holding a TestNode, or the
      // casts throw.
      TestNode testData = (TestNode) ((FilterableTreeNode)value).getUserObject();
      boolean isSyntheticNode = TreeNodeUtils.isSpecialNode(testData);

      short type = testData.getType();
      short state = testData.getStatus();
      short priority = testData.getFreezeStatus();


      // Set the icon accordingly.
      LinkHolder nodeIcon = new LinkHolder(testData.toString(), testData.plainUniqueId(), false);
      ElementIconLoader.setTreeIcon(nodeIcon, type, state, isExpanded, true, false, isSyntheticNode, priority, false);
      Color backg = TreeRowPainter.rowColor(testData, isSelected, colorByStatus);
      // This sets the non-selection background on the default renderer itself, not on the returned
      // holder.
      this.setBackgroundNonSelectionColor(backg);
      
      return nodeIcon;
   }
}
