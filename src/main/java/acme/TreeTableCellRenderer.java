package acme;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;

/**
 * A tree painted as one table column: the tree keeps the table's full height and is shifted up for
 * each row, so only that row shows in the cell.
 */
public class TreeTableCellRenderer extends JTree
	implements TableCellRenderer {
	protected int rowIndex;
   protected Border cellBorder;
   final FactTable container;

   public TreeTableCellRenderer(FactTable r, TreeModel model) {
      super(model);
       container=r;
   }

   /**
    * updateUI is overridden to set the colors of the Tree's renderer
    * to match that of the table.
    */
   public void updateUI() {
      super.updateUI();
      // Make the tree's cell renderer use the table's cell selection
      // colors.
      TreeCellRenderer tcr = getCellRenderer();
      if (tcr instanceof DefaultTreeCellRenderer) {
         DefaultTreeCellRenderer dtcr = ((DefaultTreeCellRenderer)tcr);
         dtcr.setTextSelectionColor(UIManager.getColor
               ("Table.selectionForeground"));
         dtcr.setBackgroundSelectionColor(UIManager.getColor
               ("Table.selectionBackground"));
      }
   }

   /**
    * Sets the row height of the tree, and forwards the row height to
    * the table.
    */
   public void setRowHeight(int rowHeight) {
      if (rowHeight > 0) {
         super.setRowHeight(rowHeight);
         // Copies the height to the table only when it differs, which stops the two from setting
         // each other in a loop; values of zero or below are ignored.
         if (container != null && container.getRowHeight() != rowHeight) {
             container.setRowHeight(getRowHeight());
         }
      }
   }

   /**
    * This is overridden to set the height to match that of the JTable.
    */
   public void setBounds(int x, int y, int w, int h) {
      // Height is forced to the table's height so every row exists in the tree's paint area.
      super.setBounds(x, 0, w, container.getHeight());
   }

   /**
    * Subclassed to translate the graphics such that the row being
    * rendered will be drawn at 0,0.
    */
   public void paint(Graphics g) {
	  // Moves row rowIndex to y 0. Example: row 3 at height 16 shifts up 48 pixels.
	  g.translate(0, -rowIndex * getRowHeight());
      super.paint(g);
      // Draw the Table border if we have it.
      if (cellBorder != null) {
         cellBorder.paintBorder(this, g, 0, rowIndex * getRowHeight(),
               getWidth(), getRowHeight());
      }
   }

   public Component getTableCellRendererComponent(JTable table,
         Object value,
         boolean isSelected,
         boolean hasFocus,
         int row, int column) {
      Color back;
      Color fore;
      if (isSelected) {
         back = table.getSelectionBackground();
         fore = table.getSelectionForeground();
      }
      else {
         back = table.getBackground();
         fore = table.getForeground();
      }
      // Update the row that this component will be drawn in.
      this.rowIndex = row;
      setBackground(back);
      TreeCellRenderer tcr = getCellRenderer();
      if(tcr instanceof DefaultTreeCellRenderer) {
         DefaultTreeCellRenderer dtcr = ((DefaultTreeCellRenderer)tcr);
         // Every row uses the leaf icon, whatever its node type.
         dtcr.setIcon(dtcr.getLeafIcon());
         if (isSelected) {
            dtcr.setTextSelectionColor(fore);
            dtcr.setBackgroundSelectionColor(back);
         }
         else {
            dtcr.setTextNonSelectionColor(fore);
            dtcr.setBackgroundNonSelectionColor(back);
         }
      }
      return this;
   }
}
