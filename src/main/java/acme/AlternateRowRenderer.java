package acme;

import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders the node column of the planning calendar tree (users, folders, projects, sprints): the
 * node's name with the icon of its type, on the row colour TreeRowPainter paints for it.
 */
public class AlternateRowRenderer extends DefaultTreeCellRenderer implements ImportTask {

   /** passed on to the row colour choice, like the TreeRowPainter of the same tree */
   private final boolean readOnly;

   public AlternateRowRenderer(boolean readOnly) {
      super();
      this.readOnly = readOnly;
   }

   @Override
   public Component getTreeCellRendererComponent(JTree tree,
                                                 Object value,
                                                 boolean selected,
                                                 boolean expanded,
                                                 boolean leaf,
                                                 int row,
                                                 boolean hasFocus) {

      super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
      // Runs for every painted row on each repaint, so this trace repeats once per row.
      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[cal node rnd  ]  ", "getTreeCellRendererComponent() row " + row);

      // Every node of this tree must be a FilterableTreeNode holding a NodeInfo2 or null; any
      // other value throws ClassCastException here.
      NodeInfo2 item = (NodeInfo2) ((FilterableTreeNode) value).getUserObject();
      // A node with no user object keeps the plain label the super call just prepared.
      if (item == null) {
         return this;
      }
      setFont(AppSettings.normalPlainFont);
      LinkHolder comp = new LinkHolder(item.toString(), item.plainUniqueId(), false);
      ElementIconLoader.setTreeIcon(comp, item.getType(), expanded);
      setBackgroundNonSelectionColor(TreeRowPainter.rowColor(item, selected, readOnly));

      // the decorated label is shown instead of this renderer
      return comp;
   }
}
