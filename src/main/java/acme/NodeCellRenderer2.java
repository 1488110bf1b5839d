/*
 * Renders one table cell: the default renderer fills in the text and selection look, then the
 * requirement node behind the row supplies the background color and a risk icon chosen from its
 * parent id. The color comes from TreeRowPainter.rowColor with the highlight flag fixed at
 * construction.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class NodeCellRenderer2 extends DefaultTableCellRenderer
      implements ImportTask, IConstantsStyle
{
   public FactTable model;
   private final boolean          highlight;



   ///----------------------------------------------------------------------

   public NodeCellRenderer2 (FactTable model,
                             BeanTreeTableModel columnInfo, boolean highlight)
   {
      this.model     = model;
      this.highlight = highlight;
   }



   ///----------------------------------------------------------------------

   @Override
   public Component   getTableCellRendererComponent (JTable table,
                                                     Object value,
                                                     boolean isSelected,
                                                     boolean hasFocus,
                                                     int row, int column)
   {
      // Runs first so the default renderer sets text and selection colors from value; the lines
      // below then override the text for -1 and the background.
      super.getTableCellRendererComponent (
         table,value,isSelected,hasFocus,row,column);

      CTraceUtils.trace ((short) 4,
                         AppContext.traceLevel,
                         false,
                         "[prior cell rnd]  ",
                         "getTableCellRendererComponent()");
      CTraceUtils.trace ((short) 4,
                         AppContext.traceLevel,
                         false,
                         "[prior cell rnd]  ",
                         "- isSelected: " + isSelected);
      CTraceUtils.trace ((short) 4,
                         AppContext.traceLevel,
                         false,
                         "[prior cell rnd]  ",
                         "- hasFocus  : " + hasFocus);
      CTraceUtils.trace ((short) 4,
                         AppContext.traceLevel,
                         false,
                         "[prior cell rnd]  ",
                         "- row       : " + row);
      CTraceUtils.trace ((short) 4,
                         AppContext.traceLevel,
                         false,
                         "[prior cell rnd]  ",
                         "- column    : " + column);
      // Column 0 of the model at this row index must hold a FilterableTreeNode whose user object
      // is a RequirementNode; anything else fails with ClassCastException.
      FilterableTreeNode       n =(FilterableTreeNode)model.getValueAt (row,0);
      RequirementNode obj=(RequirementNode)n.getUserObject ();
      CTraceUtils.trace ((short) 4,
                         AppContext.traceLevel,
                         false,
                         "[prior cell rnd]  ",
                         "- node      : " + obj.getTypedLabel ());

      Color color = TreeRowPainter.rowColor (obj, isSelected, this.highlight);

      if (obj.getType () == 3)
      {
      }
      // value must be a non-null Integer, since null fails when unboxed for the comparison; a -1
      // is shown as empty text instead of "-1".
      Integer val = (Integer)value;
      if (val == -1)
      {
         setValue ("");
      }

      com.zenrano.xstudio.gui.ElementIconLoader.setRiskIcon
            (this, obj.getParentId ());
      // Set last, replacing the background the default renderer chose; rowColor already receives
      // isSelected.
      setBackground (color);
      return (this);
   }
}
